/*
 * Converts between label specs and HMACKeys for the one algorithm name a subclass passes in.
 * generateSecret builds the key from the spec's label string, and getKeySpec goes back from an
 * HMACKey to a spec. translateKey accepts only an HMACKey whose algorithm equals that name,
 * ignoring case, and returns it unchanged.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

/**
 * SecretKeyFactory of HMAC keys kept on the card in the CKDS: a KeyLabelKeySpec names the key by its label,
 * and the factory makes the HMACKey of its algorithm for that label.
 */
abstract class AbstractKeyFactory extends SecretKeyFactorySpi {

	private final String algorithm;

	AbstractKeyFactory(String algorithm) {
		this.algorithm = algorithm;
	}

	@Override
	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		if (!(keySpec instanceof KeyLabelKeySpec)) {
			throw new InvalidKeySpecException("KeyLabelKeySpec expected, not " + keySpec);
		}
		try {
			return HMACKey.fromString(algorithm, ((KeyLabelKeySpec) keySpec).getLabelString());
		} catch (InvalidKeyException e) {
			// The InvalidKeyException is rewrapped, keeping its message, because this method may
			// only throw InvalidKeySpecException.
			throw new InvalidKeySpecException(e.getMessage(), e);
		}
	}

	@Override
	protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
		// isAssignableFrom also admits a request for a supertype of KeyLabelKeySpec, such as
		// KeySpec itself.
		if (key instanceof HMACKey && keySpec.isAssignableFrom(KeyLabelKeySpec.class)) {
			try {
				// The label is trimmed of leading and trailing whitespace before it goes into the
				// spec.
				return new KeyLabelKeySpec(((HMACKey) key).getLabelString().trim());
			} catch (InvalidKeyException e) {
				throw new InvalidKeySpecException(e.getMessage(), e);
			}
		}
		throw new InvalidKeySpecException("only a KeyLabelKeySpec of an HMACKey");
	}

	@Override
	protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
		if (key instanceof HMACKey && algorithm.equalsIgnoreCase(key.getAlgorithm())) {
			return key;
		}
		throw new InvalidKeyException("not an " + algorithm + " HMACKey: " + key);
	}
}
