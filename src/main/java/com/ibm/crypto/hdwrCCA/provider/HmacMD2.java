/*
 * Computes an HMAC with a 16-byte block: the key is fitted to one block and XORed with 0x36 and
 * 0x5c to form inner and outer pads, message bytes go into one MessageDigest after the inner pad,
 * and the final step hashes the outer pad followed by the inner result. engineInit must run before
 * any update, since it builds the pads and resets the digest. engineDoFinal returns the tag and
 * leaves the object ready for a new message under the same key, while engineReset drops a partial
 * message. All methods share the digest, both pads and the needsIpad flag, and trace through an
 * optional logger configured from a string table built when the class loads.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.SecretKey;

public final class HmacMD2 extends MacSpi implements Cloneable {
	/**
	 * One digest instance serves three uses: hashing an over-long key, the inner hash and the
	 * outer hash.
	 */
	private MessageDigest digest;
	private byte[] ipad;
	private byte[] opad;
	/**
	 * True while the inner pad has not yet been fed for the current message, so a freshly reset
	 * digest stays empty until the first update or doFinal.
	 */
	private boolean needsIpad = true;
	/**
	 * Block size equals digest size here, so a hashed long key fills the key block exactly and
	 * needs no padding.
	 */
	private static final int blockSize = 16;
	private static final int digestSize = 16;
	private static Debug debug;
	private static String debugTag;
	/**
	 * Filled once by the static initializer; every message, key format and algorithm name in this
	 * class is looked up by index in this table.
	 */
	private static final String[] strings;

	public HmacMD2() {
		try {
			if (debug != null)
				debug.entry(Debug.TYPE_FINE, debugTag, strings[26]);
			try {
				// The digest chosen depends on whether a provider looked up by name is installed;
				// either branch requests one algorithm and provider pair from the table.
				if (Security.getProvider(strings[9]) == null)
					digest = MessageDigest.getInstance(
							strings[4], strings[15]);
				else
					digest = MessageDigest.getInstance(
							strings[3], strings[1]);
			} catch (NoSuchAlgorithmException ex) {
				if (debug != null)
					debug.exception(Debug.TYPE_PUBLIC, debugTag,
							strings[18], ex);
				// A missing algorithm or provider surfaces as an unchecked RuntimeException that
				// carries only the original message.
				throw new RuntimeException(ex.getMessage());
			} catch (NoSuchProviderException ex) {
				if (debug != null)
					debug.exception(Debug.TYPE_PUBLIC, debugTag,
							strings[18], ex);
				throw new RuntimeException(ex.getMessage());
			}
			ipad = new byte[blockSize];
			opad = new byte[blockSize];
			IBMJCECCA.ensureInitialized();
			if (debug != null)
				debug.exit(Debug.TYPE_FINE, debugTag, strings[18]);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	protected int engineGetMacLength() {
		try {
			try {
				if (debug != null) {
					debug.entry(Debug.TYPE_FINE, debugTag, strings[11]);
					debug.exit(Debug.TYPE_FINE, debugTag, strings[16],
							digest.getDigestLength());
				}
				// The MAC is as long as the digest output, because the tag is the outer hash
				// itself.
				return digest.getDigestLength();
			} catch (RuntimeException ex) {
				throw wrapException(ex);
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	protected void engineInit(Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		try {
			try {
				if (debug != null)
					debug.entry(Debug.TYPE_FINE, debugTag, strings[20],
							key, params);
				if (key == null) {
					InvalidKeyException ike = new InvalidKeyException(
							strings[10]);
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, debugTag,
								strings[14], ike);
						debug.exit(Debug.TYPE_PUBLIC, debugTag,
								strings[14]);
					}
					throw ike;
				}
				if (!(key instanceof SecretKey)) {
					InvalidKeyException ike = new InvalidKeyException(
							strings[17]);
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, debugTag,
								strings[14], ike);
						debug.exit(Debug.TYPE_PUBLIC, debugTag,
								strings[14]);
					}
					throw ike;
				}
				// Only keys whose format matches the expected name, compared case-insensitively,
				// are accepted; a null or empty encoding is rejected just below.
				if (!key.getFormat().equalsIgnoreCase(strings[0])) {
					InvalidKeyException ike = new InvalidKeyException(
							strings[7]);
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, debugTag,
								strings[14], ike);
						debug.exit(Debug.TYPE_PUBLIC, debugTag,
								strings[14]);
					}
					throw ike;
				}
				byte key_data[] = key.getEncoded();
				if (key_data == null || key_data.length == 0) {
					if (debug != null)
						debug.text(Debug.TYPE_PUBLIC, debugTag,
								strings[14], strings[2]);
					throw new InvalidKeyException(strings[8]);
				}
				// Resetting first empties the digest, so hashing a long key is not mixed with
				// bytes from an earlier message, and needsIpad is re-armed.
				engineReset();
				// A key longer than one block is replaced by its hash, for example 20 bytes become
				// 16.
				if (key_data.length > blockSize)
					key_data = digest.digest(key_data);
				byte key_block[] = null;
				// Shorter keys are zero-padded to the block: a 5-byte key keeps bytes 0 to 4,
				// bytes 5 to 15 become 0, and those positions end up as 0x36 in ipad and 0x5c in
				// opad.
				if (key_data.length == blockSize) {
					key_block = key_data;
				} else {
					key_block = new byte[blockSize];
					System.arraycopy(key_data, 0, key_block, 0,
							key_data.length);
					for (int i = key_data.length; i < blockSize; i++)
						key_block[i] = 0;
				}
				for (int i = 0; i < blockSize; i++) {
					ipad[i] = (byte) (key_block[i] ^ 0x36);
					opad[i] = (byte) (key_block[i] ^ 0x5c);
				}
				// Both working buffers are overwritten with zeros so the fitted key does not
				// linger in them; key_block is cleared separately only when it is a distinct
				// array.
				for (int i = 0; i < key_data.length; i++)
					key_data[i] = 0;
				if (key_block != key_data) {
					for (int i = 0; i < key_block.length; i++)
						key_block[i] = 0;
				}
				key_data = null;
				key_block = null;
				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag, strings[14]);
			} catch (InvalidKeyException ex) {
				throw wrapException(ex);
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	protected void engineUpdate(byte input) {
		try {
			try {
				if (debug != null)
					debug.entry(Debug.TYPE_FINE, debugTag, strings[25],
							new Byte(input));
				try {
					// The inner pad is fed once per message, before its first data byte.
					if (needsIpad) {
						digest.update(ipad);
						needsIpad = false;
					}
				} catch (RuntimeException ex) {
					throw wrapException(ex);
				}
				try {
					digest.update(input);
					if (debug != null)
						debug.exit(Debug.TYPE_FINE, debugTag,
								strings[6]);
				} catch (RuntimeException ex) {
					throw wrapException(ex);
				}
			} catch (RuntimeException ex) {
				throw wrapException(ex);
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	protected void engineUpdate(byte input[], int offset, int len) {
		try {
			if (debug != null) {
				debug.entry(Debug.TYPE_FINE, debugTag, strings[6]);
			}
			try {
				if (needsIpad) {
					digest.update(ipad);
					needsIpad = false;
				}
			} catch (RuntimeException ex) {
				throw wrapException(ex);
			}
			try {
				digest.update(input, offset, len);
				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag, strings[6]);
			} catch (RuntimeException ex) {
				throw wrapException(ex);
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	protected byte[] engineDoFinal() {
		try {
			try {
				if (debug != null)
					debug.entry(Debug.TYPE_FINE, debugTag, strings[22]);
				try {
					// With no prior update the inner pad is fed here, so an empty message still
					// yields H(opad || H(ipad)); otherwise the flag is re-armed for the next
					// message.
					if (needsIpad)
						digest.update(ipad);
					else
						needsIpad = true;
				} catch (RuntimeException ex) {
					throw wrapException(ex);
				}
				// digest() returns the inner hash and resets the digest, and the outer hash over
				// opad and that inner hash resets it again, which is why no explicit reset is
				// needed afterward.
				byte hash[] = digest.digest();
				digest.update(opad);
				hash = digest.digest(hash);
				try {
					if (debug != null)
						debug.exit(Debug.TYPE_FINE, debugTag,
								strings[21], hash);
				} catch (RuntimeException ex) {
					throw wrapException(ex);
				}
			return hash;
			} catch (RuntimeException ex) {
				throw wrapException(ex);
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	protected void engineReset() {
		try {
			try {
				if (debug != null)
					debug.entry(Debug.TYPE_FINE, debugTag, strings[5]);
				try {
					digest.reset();
					// Re-arming the flag keeps it consistent with the now empty digest.
					needsIpad = true;
					if (debug != null)
						debug.exit(Debug.TYPE_FINE, debugTag,
								strings[12]);
				} catch (RuntimeException ex) {
					throw wrapException(ex);
				}
			} catch (RuntimeException ex) {
				throw wrapException(ex);
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	public Object clone() {
		try {
			HmacMD2 clone = null;
			if (debug != null)
				debug.entry(Debug.TYPE_FINE, debugTag, strings[23]);
			try {
				clone = (HmacMD2) super.clone();
				// The digest, pads and flag are copied so that the clone and the original can
				// continue separate messages without affecting each other.
				clone.digest = (MessageDigest) digest.clone();
				clone.ipad = ipad.clone();
				clone.opad = opad.clone();
				clone.needsIpad = needsIpad;
			} catch (CloneNotSupportedException ex) {
				if (debug != null)
					debug.exit(Debug.TYPE_FINE, debugTag,
							strings[24], clone);
			}
			return clone;
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Returns the exception unchanged; callers throw the result.
	 */
	private static Exception wrapException(Exception exception) {
		return exception;
	}

	private static <T extends Throwable> RuntimeException rethrow(
			Throwable throwable) throws T {
		// The cast to the type parameter is unchecked and erased, so any Throwable, checked ones
		// included, propagates unchanged without a throws clause.
		throw (T) throwable;
	}

	static {
		// Decode the string table: each blob holds length-prefixed chunks.
		String as[] = new String[27];
		int j = 0;
		String s = "ck\037\003b\177\006\027eB-\014\177KL\021B)_4@Z\021O&O{J\\_M\003|nz\003|nz\013TD/EzKgTY-X\014TD/EzK`AN)Xq\026zO1\014rAG\\K<\014y[FE\012*I4|tf\025zO1\014q@V^N!Bs\016\\B\012-AdZL\003b\177\006\024zO1\014y[FE\012&C`\016WT\012&YxB\022TD/EzKrT^\005MwbP_M<D\013TD/EzKgTY-X'RE%\002}LX\037I:UdZZ\037B,[fmvp\0048^{X\\UO:\002\\CTRg\014\036\012TD/EzK|_C<\003b\177\006\022TD/EzKrT^\005MwbP_M<D\027zO1\014y[FE\012*I4O\025bO+^qZ~TS\007yG)OYj\007\007YN?^Wmt\012TD/EzK|_C<\015TD/EzKq^l!BuB\015TD/EzKq^l!BuB\005RF'Bq\005RF'Bq";
		int length = s.length();
		// The first chunk's length is supplied here. After each chunk, the character at the
		// following position holds the next chunk's length, and pos++ at the top of the loop steps
		// past it.
		int chunkLength = 3;
		int pos = -1;
		int seed = 122;
		boolean lastBlob = false;
		while (true) {
			pos++;
			char ca[] = s.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 50;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 110;
					break;
				case 5:
					mask = 84;
					break;
				default:
					mask = 79;
					break;
				}
				// Each character is XORed with seed XOR a mask selected by its index mod 7.
				ca[index] = (char) (ca[index] ^ (seed ^ mask));
				index++;
			} while (index < ca.length);
			// Entries are filled in order of appearance across both blobs.
			as[j++] = new String(ca).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = s.charAt(pos);
				continue;
			}
			// After the first blob ends, the second is processed with its own seed and first
			// length, and the loop stops once that one is exhausted.
			if (lastBlob)
				break;
			s = "5%N$\033*\001 /H9\020\007\030&H.8\013f";
			length = s.length();
			chunkLength = 12;
			pos = -1;
			seed = 27;
			lastBlob = true;
		}
		strings = as;
		// The logger and tag are set only after the table is complete, because both come from it;
		// tracing elsewhere runs only when debug is non-null.
		debug = Debug.getInstance(strings[19]);
		debugTag = strings[13];
	}

}
