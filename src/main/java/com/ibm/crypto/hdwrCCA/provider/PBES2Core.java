package com.ibm.crypto.hdwrCCA.provider;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * The password-based encryption scheme 2 of PKCS #5 (RFC 8018): a key derived with PBKDF2, then a block
 * cipher in CBC mode; the subclasses name the PRF and the cipher. KeyProtector2 seals with
 * HmacSHA1AndAES_128.
 */
abstract class PBES2Core extends DelegatingCipherSpi {

    PBES2Core(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
        super(algorithm);
    }

    /** PBEWithHmacSHA1AndAES_128: PBKDF2 with HmacSHA1, a 128-bit AES key. */
    static final class HmacSHA1AndAES_128 extends PBES2Core {

        HmacSHA1AndAES_128() throws NoSuchAlgorithmException, NoSuchPaddingException {
            super("PBEWithHmacSHA1AndAES_128");
        }
    }
}
