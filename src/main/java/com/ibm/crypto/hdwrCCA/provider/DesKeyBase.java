package com.ibm.crypto.hdwrCCA.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * The DES-family block cipher (8-byte blocks) with a clear key: its key set-up checks a DES key (format RAW,
 * 8 bytes) and keeps its bytes; DesKeyValidator sets up a DESede key (24 bytes) instead.
 */
class DesKeyBase extends SymmetricCipher {

	/** The bytes of the key set, or null. */
	byte[] keyBytes;

	@Override
	void initKey(Key key) throws InvalidKeyException {
		if (key == null || !"DES".equalsIgnoreCase(key.getAlgorithm()) || !"RAW".equalsIgnoreCase(key.getFormat())
				|| key.getEncoded() == null || key.getEncoded().length != 8) {
			throw new InvalidKeyException("A clear DES key (format RAW, 8 bytes) is needed");
		}
		keyBytes = key.getEncoded();
	}

	@Override
	void initKeyAndParams(Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
		initKey(key);
	}

	@Override
	int getBlockSize() {
		return 8;
	}

	@Override
	byte[] getIV() {
		return null;
	}

	@Override
	void encrypt(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws IllegalBlockSizeException {
		ecb(Cipher.ENCRYPT_MODE, keyBytes.length == 8 ? "DES" : "DESede", keyBytes, in, inOff, inLen, out, outOff);
	}

	@Override
	void decrypt(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws IllegalBlockSizeException {
		ecb(Cipher.DECRYPT_MODE, keyBytes.length == 8 ? "DES" : "DESede", keyBytes, in, inOff, inLen, out, outOff);
	}
}
