/*
 * Keeps a PBES2 ciphertext in serializable form: the constructor copies the sealed bytes and pulls
 * salt, iteration count and IV out of the spec, and getParameterSpec rebuilds an equivalent spec
 * for unsealing.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.io.Serializable;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Bytes sealed by KeyProtector2.seal, with the salt, iteration count and AES IV that unseal them.
 */
final class SealedTokenForKeyProtectorS2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] encryptedToken;
    private final byte[] salt;
    private final int iterationCount;
    private final byte[] iv;

    SealedTokenForKeyProtectorS2(byte[] encryptedToken, PBEParameterSpec spec) {
        this.encryptedToken = encryptedToken.clone();
        this.salt = spec.getSalt();
        this.iterationCount = spec.getIterationCount();
        // The spec must carry an IvParameterSpec; without one this cast or getIV call throws.
        this.iv = ((IvParameterSpec) spec.getParameterSpec()).getIV();
    }

    PBEParameterSpec getParameterSpec() {
        return new PBEParameterSpec(salt, iterationCount, new IvParameterSpec(iv));
    }

    byte[] getEncryptedToken() {
        // A copy, so callers cannot change the stored ciphertext.
        return encryptedToken.clone();
    }
}
