package com.ibm.crypto.hdwrCCA.provider;

import java.security.spec.KeySpec;

/**
 * A password and the name of the algorithm it is for: the key specification of a PKCS5Key.
 */
public class PKCS5KeySpec implements KeySpec {

    private final char[] password;
    private final String algorithm;

    public PKCS5KeySpec(char[] password, String algorithm) {
        this.password = password == null ? null : password.clone();
        this.algorithm = algorithm;
    }

    /** A copy of the password, or null when there is none. */
    public char[] getPassword() {
        return password == null ? null : password.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
