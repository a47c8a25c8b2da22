package com.ibm.crypto.hdwrCCA.provider;

import java.security.InvalidParameterException;

/**
 * The attributes of an EC private key kept by the card: its key type (0 stored in the PKDS under a label,
 * 1 retained in the coprocessor, 2 a key token held by the application) and its key usage (3 signatures
 * only, 4 key management (ECDH) and signatures).
 */
public final class ECHWKeyAttributes implements KeyHWAttributes {

	private static final long serialVersionUID = 1L;

	/** The key usage where none is asked for: signatures only. */
	public static final byte DEFAULT_USAGE = 3;

	private final byte keyType;

	private final byte keyUsage;

	/** Attributes of a key type (0, 1 or 2) and key usage (3 or 4); InvalidParameterException for others. */
	public ECHWKeyAttributes(byte type, byte usage) {
		if (type < 0 || type > 2) {
			throw new InvalidParameterException("The EC key type " + type + " is not 0, 1 or 2");
		}
		if (usage != 3 && usage != 4) {
			throw new InvalidParameterException("The EC key usage " + usage + " is not 3 or 4");
		}
		this.keyType = type;
		this.keyUsage = usage;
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
