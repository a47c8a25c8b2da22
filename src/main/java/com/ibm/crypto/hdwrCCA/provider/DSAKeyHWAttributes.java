package com.ibm.crypto.hdwrCCA.provider;

import java.security.InvalidParameterException;

/**
 * The attributes of a DSA private key kept by the card: its key type (0 a key stored in the PKDS under a
 * label, 1 a key retained in the coprocessor, 2 a key token held by the application) and its key usage
 * (3 signatures only: a DSA key signs and does nothing else).
 */
public final class DSAKeyHWAttributes implements KeyHWAttributes {

	private static final long serialVersionUID = 1L;

	private final byte keyType;

	private final byte keyUsage;

	public DSAKeyHWAttributes(byte keyType, byte keyUsage) throws InvalidParameterException {
		if (keyType < 0 || keyType > 2) {
			throw new InvalidParameterException("DSA key type " + keyType + " is not 0, 1 or 2");
		}
		if (keyUsage != 3) {
			throw new InvalidParameterException("DSA key usage " + keyUsage + " is not 3 (signatures only)");
		}
		this.keyType = keyType;
		this.keyUsage = keyUsage;
	}

	@Override
	public byte getKeyType() {
		return keyType;
	}

	@Override
	public byte getKeyUsage() {
		return keyUsage;
	}
}
