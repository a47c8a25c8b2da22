package com.ibm.crypto.hdwrCCA.provider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Signature SHA256withRSA: a SHA-256 digest signed on the card with RSA (PKCS #1 v1.5).
 */
public final class SHA256withRSA extends RSASignature {

    public SHA256withRSA() throws NoSuchAlgorithmException, NoSuchProviderException {
        super("IBMJCECCA", "IBMJCECCA", "SHA-256");
    }
}
