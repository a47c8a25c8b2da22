package com.ibm.crypto.hdwrCCA.provider;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher or a mode over one (the mode classes embed a block cipher through their setEmbeddedCipher).
 * encrypt and decrypt take whole blocks (the CFB and OFB modes also a partial last segment).
 */
abstract class SymmetricCipher {

	/** The JDK's own ECB cipher for the clear key last used, by Cipher.ENCRYPT_MODE / DECRYPT_MODE. */
	private final Cipher[] ecb = new Cipher[3];

	private byte[] ecbKey;

	abstract int getBlockSize();

	/** The IV (the mode's own array), or null where there is none. */
	abstract byte[] getIV();

	abstract void initKey(Key key) throws InvalidKeyException;

	abstract void initKeyAndParams(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException;

	abstract void encrypt(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws IllegalBlockSizeException;

	abstract void decrypt(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws IllegalBlockSizeException;

	/**
	 * The block primitive of the clear-key block ciphers: whole blocks in ECB by the JDK's own cipher
	 * (SunJCE, named so that this provider never reaches itself).
	 */
	final void ecb(int opmode, String algorithm, byte[] key, byte[] in, int inOff, int inLen, byte[] out, int outOff)
			throws IllegalBlockSizeException {
		try {
			if (key != ecbKey) {
				ecb[Cipher.ENCRYPT_MODE] = ecb[Cipher.DECRYPT_MODE] = null;
				ecbKey = key;
			}
			if (ecb[opmode] == null) {
				Cipher c = Cipher.getInstance(algorithm + "/ECB/NoPadding", "SunJCE");
				c.init(opmode, new SecretKeySpec(key, algorithm));
				ecb[opmode] = c;
			}
			ecb[opmode].doFinal(in, inOff, inLen, out, outOff);
		} catch (IllegalBlockSizeException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new ProviderException(e);
		}
	}
}
