package com.ibm.crypto.hdwrCCA.provider;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * PBEWithMD5AndTripleDES: DESede/CBC/PKCS5Padding under a key and IV derived from the password and salt
 * with MD5. KeyProtector seals with it.
 */
final class PBEWithMD5AndTripleDESCipher extends DelegatingCipherSpi {

    PBEWithMD5AndTripleDESCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        super("PBEWithMD5AndTripleDES");
    }
}
