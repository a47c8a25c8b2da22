package com.ibm.crypto.hdwrCCA.provider;

import java.util.Base64;

/**
 * Encodes a buffer as Base64 lines for the trace output.
 */
final class Base64Encoder {

	String encodeBuffer(byte[] buffer) {
		return Base64.getMimeEncoder().encodeToString(buffer) + "\n";
	}
}
