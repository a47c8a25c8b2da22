package com.ibm.crypto.hdwrCCA.provider;

/**
 * An optional block of a TR-31 key block: its two-character ID and its data.
 */
public class TR31OptionalDataBlock {

	private final String optDataID;

	private final String optData;

	public TR31OptionalDataBlock(String optDataID, String optData) {
		this.optDataID = optDataID;
		this.optData = optData;
	}

	public String getOptDataID() {
		return optDataID;
	}

	public String getOptData() {
		return optData;
	}
}
