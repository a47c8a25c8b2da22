package com.ibm.crypto.hdwrCCA.provider;

/**
 * An optional block of a TR-31 key block: its two-character ID and its data (printable ASCII; empty for a
 * block that has only its header). The ID is checked where the block is used, not here.
 */
public class TR31OptionalDataBlock {

	private final String optDataID;

	private final String optData;

	/** A block of that ID and data; null data is taken as none (""). */
	public TR31OptionalDataBlock(String optDataID, String optData) {
		this.optDataID = optDataID;
		this.optData = optData == null ? "" : optData;
	}

	public String getOptDataID() {
		return optDataID;
	}

	public String getOptData() {
		return optData;
	}

	/** The block as two lines, ID and data, each indented by indentLevel levels of two blanks. */
	public String toString(int indentLevel) {
		String indent = "  ".repeat(Math.max(0, indentLevel));
		return indent + "Optional data block ID: " + optDataID + "\n" + indent + "Optional data: " + optData;
	}

	@Override
	public String toString() {
		return toString(0);
	}
}
