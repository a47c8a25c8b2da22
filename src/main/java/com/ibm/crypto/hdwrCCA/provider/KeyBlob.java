package com.ibm.crypto.hdwrCCA.provider;

/**
 * A key-encrypting key pair from the card: the token of the key kept here, and its paired token,
 * enciphered under a key-encrypting key for the other system.
 */
final class KeyBlob {

	private final byte[] keyToken;

	private final byte[] pairedToken;

	KeyBlob(byte[] keyToken, byte[] pairedToken) {
		this.keyToken = keyToken.clone();
		this.pairedToken = pairedToken.clone();
	}

	/** A copy of the token of the key kept here. */
	byte[] getKeyToken() {
		return keyToken.clone();
	}

	/** A copy of the paired token. */
	byte[] getPairedToken() {
		return pairedToken.clone();
	}
}
