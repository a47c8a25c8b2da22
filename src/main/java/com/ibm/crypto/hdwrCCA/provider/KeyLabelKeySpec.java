package com.ibm.crypto.hdwrCCA.provider;

import java.security.spec.KeySpec;

/**
 * A key known by its label: the key record the card keeps under that label (CKDS or PKDS).
 */
public class KeyLabelKeySpec implements KeySpec {

	private final String label;

	public KeyLabelKeySpec(String label) {
		this.label = label;
	}

	/** The label as given. */
	public String getLabelString() {
		return label;
	}

	/** The label in the platform's native charset, padded with blanks to 64 bytes. */
	public byte[] getLabelBytes() {
		return LabelUtils.padLabel(label.getBytes(ByteStringCodec.nativeCharset), ByteStringCodec.nativeCharset);
	}
}
