/*
 * Carries a failed verb's return and reason codes; for example, KeyPairUtils.check gives the
 * message "CSNDPKG: return code 8, reason code 2" with the codes 8 and 2.
 */
package com.ibm.crypto.hdwrCCA.provider;

/**
 * A CCA verb that answered with a non-zero return code.
 */
public class JCECCARuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int returnCode;
	private final int reasonCode;

	public JCECCARuntimeException(int type, String method, String message, int returnCode, int reasonCode) {
		super(method + ": " + message);
		this.returnCode = returnCode;
		this.reasonCode = reasonCode;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public int getReasonCode() {
		return reasonCode;
	}
}
