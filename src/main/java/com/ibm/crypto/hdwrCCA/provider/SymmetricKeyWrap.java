package com.ibm.crypto.hdwrCCA.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;

/**
 * The base of the key-wrap ciphers (AESKeyWrap, DESedeKeyWrap): a cipher that only wraps and unwraps keys
 * held by the card under a key-encrypting key of the card. It has no mode, padding, IV or parameters of
 * its own, and it enciphers no data.
 */
abstract class SymmetricKeyWrap extends CipherSpi {

	/** What the cipher was initialized for. */
	enum CipherState {
		UNINITIALIZED, WRAP, UNWRAP
	}

	/** How an unwrapped key is held unless the parameters say otherwise: as a CCA token. */
	static final SymmetricKeyConstants.KeyType DEFAULT_KEY_TYPE = SymmetricKeyConstants.KeyType.PROTECTED;

	/**
	 * Checks the arguments of an init: the mode is WRAP_MODE or UNWRAP_MODE, the key-encrypting key is a key
	 * held by the card (not a clear key), and parameters, if any, are CCAAlgorithmParameterSpec.
	 */
	void validateInitParameters(int opmode, Key key, AlgorithmParameterSpec spec, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.DECRYPT_MODE) {
			throw new UnsupportedOperationException("A key-wrap cipher only wraps and unwraps keys");
		}
		if (opmode != Cipher.WRAP_MODE && opmode != Cipher.UNWRAP_MODE) {
			throw new InvalidParameterException("Not a cipher mode: " + opmode);
		}
		if (key == null) {
			throw new NullPointerException("No key-encrypting key");
		}
		if ("RAW".equals(key.getFormat())) {
			throw new InvalidKeyException("A clear key cannot be a key-encrypting key of the card");
		}
		if (spec != null && !(spec instanceof CCAAlgorithmParameterSpec)) {
			throw new InvalidAlgorithmParameterException("Parameters must be a CCAAlgorithmParameterSpec");
		}
	}

	@Override
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		if (mode != null && !mode.equalsIgnoreCase("ECB")) {
			throw new NoSuchAlgorithmException("A key-wrap cipher has no mode " + mode);
		}
	}

	@Override
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		if (padding != null && !padding.equalsIgnoreCase("NoPadding")) {
			throw new NoSuchPaddingException("A key-wrap cipher has no padding " + padding);
		}
	}

	@Override
	protected byte[] engineGetIV() {
		return null;
	}

	@Override
	protected AlgorithmParameters engineGetParameters() {
		return null;
	}

	@Override
	protected byte[] engineUpdate(byte[] input, int offset, int length) {
		throw new UnsupportedOperationException("A key-wrap cipher only wraps and unwraps keys");
	}

	@Override
	protected int engineUpdate(byte[] input, int offset, int length, byte[] output, int outputOffset) {
		throw new UnsupportedOperationException("A key-wrap cipher only wraps and unwraps keys");
	}

	@Override
	protected byte[] engineDoFinal(byte[] input, int offset, int length) {
		throw new UnsupportedOperationException("A key-wrap cipher only wraps and unwraps keys");
	}

	@Override
	protected int engineDoFinal(byte[] input, int offset, int length, byte[] output, int outputOffset) {
		throw new UnsupportedOperationException("A key-wrap cipher only wraps and unwraps keys");
	}
}
