package com.ibm.crypto.hdwrCCA.provider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Signature SHA224withRSA: a SHA-224 digest signed on the card with RSA (PKCS #1 v1.5).
 */
public final class SHA224withRSA extends RSASignature {

    public SHA224withRSA() throws NoSuchAlgorithmException, NoSuchProviderException {
        super("IBMJCECCA", "IBMJCECCA", "SHA-224");
    }
}
