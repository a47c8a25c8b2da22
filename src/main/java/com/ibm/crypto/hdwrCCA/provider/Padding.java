package com.ibm.crypto.hdwrCCA.provider;

import javax.crypto.ShortBufferException;

/**
 * A block padding scheme.
 */
interface Padding {

	/** Pads the len data bytes at buf[offset..] up to a whole block; returns the number of bytes added. */
	int pad(byte[] buf, int offset, int len) throws ShortBufferException;

	/** Writes len bytes of padding, each of value len, at in[off..]. */
	void padWithLen(byte[] in, int off, int len) throws ShortBufferException;

	/** The index in buf where the padding of buf[offset..offset+len) starts, or -1 when it is not valid. */
	int unpad(byte[] buf, int offset, int len);

	/** The number of padding bytes that len data bytes take. */
	int padLength(int len);
}
