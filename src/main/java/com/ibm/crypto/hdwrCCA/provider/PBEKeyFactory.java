package com.ibm.crypto.hdwrCCA.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.PBEKeySpec;

/**
 * SecretKeyFactory "PBE": makes the provider's password keys from their key specifications. A
 * PKCS5DerivedKeySpec gives a PKCS5DerivedKey (PBKDF1 of PKCS #5), a PKCS5KeySpec a PKCS5Key, and a
 * PBEKeySpec or a SecretKeySpec a PBEKey of type "PBE".
 */
public final class PBEKeyFactory extends SecretKeyFactorySpi {

    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof PKCS5DerivedKeySpec) {
            return new PKCS5DerivedKey((PKCS5DerivedKeySpec) keySpec);
        }
        if (keySpec instanceof PKCS5KeySpec) {
            return new PKCS5Key((PKCS5KeySpec) keySpec);
        }
        return new PBEKey(keySpec, "PBE");
    }

    /** A PBEKeySpec holding the password of a PBEKey. */
    protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
        if (key instanceof PBEKey && keySpec.isAssignableFrom(PBEKeySpec.class)) {
            byte[] password = key.getEncoded();
            char[] chars = new char[password.length];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) password[i];
            }
            return new PBEKeySpec(chars);
        }
        throw new InvalidKeySpecException("No " + keySpec.getName() + " for a " + key.getClass().getName());
    }

    /** The provider's own password keys as they are; no others. */
    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        if (key instanceof PBEKey || key instanceof PKCS5Key || key instanceof PKCS5DerivedKey) {
            return key;
        }
        throw new InvalidKeyException("Not a password key of this provider: " + key);
    }
}
