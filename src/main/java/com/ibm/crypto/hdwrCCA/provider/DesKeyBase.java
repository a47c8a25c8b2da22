package com.ibm.crypto.hdwrCCA.provider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The key set-up of a DES-family block cipher: checks a key and keeps its bytes.
 */
abstract class DesKeyBase {

	/** The bytes of the key set, or null. */
	byte[] keyBytes;

	abstract void setKey(Key key) throws InvalidKeyException;

	abstract void setKey(Key key, AlgorithmParameterSpec params) throws InvalidKeyException;
}
