package com.ibm.crypto.hdwrCCA.provider;

import java.io.Serializable;

/**
 * An int that a HIKM native call reads and writes back (return code, reason code, lengths).
 */
public final class hikmNativeInteger implements Serializable {

	private static final long serialVersionUID = 1L;

	private int value;

	public hikmNativeInteger(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
