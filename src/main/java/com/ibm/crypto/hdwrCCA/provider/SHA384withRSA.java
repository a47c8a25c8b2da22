package com.ibm.crypto.hdwrCCA.provider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Signature SHA384withRSA: a SHA-384 digest signed on the card with RSA (PKCS #1 v1.5).
 */
public final class SHA384withRSA extends RSASignature {

    public SHA384withRSA() throws NoSuchAlgorithmException, NoSuchProviderException {
        super("IBMJCECCA", "IBMJCECCA", "SHA-384");
    }
}
