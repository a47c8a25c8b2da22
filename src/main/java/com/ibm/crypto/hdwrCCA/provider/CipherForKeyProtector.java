package com.ibm.crypto.hdwrCCA.provider;

import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;

/**
 * A Cipher over the provider's own CipherSpi, made without a provider look-up: KeyProtector and
 * KeyProtector2 seal keys with it (SealedObject takes a Cipher). The provider must be the registered
 * IBMJCECCA, whose code source the JDK checks against this class's.
 */
final class CipherForKeyProtector extends Cipher {

    CipherForKeyProtector(CipherSpi cipherSpi, Provider provider, String transformation) {
        super(cipherSpi, provider, transformation);
    }
}
