package com.ibm.crypto.hdwrCCA.provider;

import java.io.Serializable;

import javax.crypto.spec.PBEParameterSpec;

/**
 * Bytes sealed by KeyProtector.sealBytes, with the salt and iteration count that unseal them. It is
 * serialized inside the key store entries that RACFInputStream writes.
 */
final class SealedTokenForKeyProtector implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] encryptedBytes;
    private final byte[] salt;
    private final int iterationCount;

    SealedTokenForKeyProtector(byte[] encryptedBytes, PBEParameterSpec spec) {
        this.encryptedBytes = encryptedBytes.clone();
        this.salt = spec.getSalt();
        this.iterationCount = spec.getIterationCount();
    }

    PBEParameterSpec getParameterSpec() {
        return new PBEParameterSpec(salt, iterationCount);
    }

    byte[] getEncryptedBytes() {
        return encryptedBytes.clone();
    }
}
