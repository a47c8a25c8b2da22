package com.ibm.crypto.hdwrCCA.provider;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * The parameters of an EC key pair generated on the card (KeyPairGenerator "EC"): a named curve, the key
 * type (0 stored in the PKDS under the label, a generated one where none is given; 2 a key token held by the
 * application), the key usage (3 signatures only, 4 key management and signatures) and the label.
 */
public class ECHWKeyParameterSpec implements AlgorithmParameterSpec {

	private final String curveName;

	private final ECHWKeyAttributes attributes;

	private final String label;

	/**
	 * @throws IllegalArgumentException where the type is not 0 or 2, or the usage not 3 or 4
	 */
	public ECHWKeyParameterSpec(String curveName, byte type, byte usage, String label) {
		if (type != 0 && type != 2) {
			throw new IllegalArgumentException("The key type of an EC key pair is 0 (a PKDS label) or 2 (a token)");
		}
		if (usage != 3 && usage != 4) {
			throw new IllegalArgumentException("The key usage is 3 (signatures) or 4 (key management)");
		}
		this.curveName = curveName;
		this.attributes = new ECHWKeyAttributes(type, usage);
		this.label = label;
	}

	/** The curve as an ECGenParameterSpec (the only spec to be had). */
	public <T extends AlgorithmParameterSpec> T getParameterSpec(Class<T> spec) throws InvalidParameterSpecException {
		if (spec.isAssignableFrom(ECGenParameterSpec.class)) {
			return spec.cast(new ECGenParameterSpec(curveName));
		}
		throw new InvalidParameterSpecException("An ECHWKeyParameterSpec gives an ECGenParameterSpec only");
	}

	/** The size of the curve in bits; -1 for a curve the card does not know. */
	public int getKeySize() {
		return ECNamedCurve.getKeySize(curveName);
	}

	public ECHWKeyAttributes getAttributes() {
		return attributes;
	}

	/** The label, or null. */
	public String getLabel() {
		return label;
	}
}
