package com.ibm.crypto.hdwrCCA.provider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Signature SHA512withRSA: a SHA-512 digest signed on the card with RSA (PKCS #1 v1.5).
 */
public final class SHA512withRSA extends RSASignature {

    public SHA512withRSA() throws NoSuchAlgorithmException, NoSuchProviderException {
        super("IBMJCECCA", "IBMJCECCA", "SHA-512");
    }
}
