package com.ibm.crypto.hdwrCCA.provider;

/**
 * A mode with a feedback register set from an IV.
 */
interface FeedbackCipher {

	/** The mode's name (as in a transformation: "CBC", "CFB", ...). */
	String getFeedback();

	/** Sets the feedback register back to the IV. */
	void reset();
}
