package com.ibm.crypto.hdwrCCA.provider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Signature SHA1withRSA: a SHA-1 digest signed on the card with RSA (PKCS #1 v1.5).
 */
public final class SHA1withRSA extends RSASignature {

    public SHA1withRSA() throws NoSuchAlgorithmException, NoSuchProviderException {
        super("IBMJCECCA", "IBMJCECCA", "SHA-1");
    }
}
