/*
 * Supplies random bytes to the Java security framework as a SecureRandomSpi by calling a hardware
 * cryptographic service through the HIKM native interface. The constructor prepares the native
 * wrapper and a rule array. engineNextBytes then requests output block by block: it uses the
 * CSNBRNGLJ call when HardwareCapabilities reports support for it, and otherwise the CSNBRNGJ call
 * with an 8-byte buffer, and it copies the results into the caller's array. Return code, reason
 * code and exit-data holders are instance fields that every call reuses, which is why the
 * generating method is synchronized. Seeding is ignored, seed generation is refused, and all trace
 * text comes from a table built in the static initializer.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.SecureRandomSpi;

public final class SecureRandom extends SecureRandomSpi {

	static final long serialVersionUID = 3710442104357176287L;

	/**
	 * Tracer obtained in the static initializer; when it is null, every trace block in the class
	 * is skipped, and those blocks only read state.
	 */
	private static Debug debug;
	private static String className;

	/**
	 * Holders that the native calls write their return and reason codes into; they are shared
	 * across calls and checked after each one.
	 */
	private hikmNativeInteger returnCode = new hikmNativeInteger(0);
	private hikmNativeInteger reasonCode = new hikmNativeInteger(0);
	/**
	 * Exit-data buffer handed to every native call together with exitDataLength, which starts at
	 * zero.
	 */
	private byte[] exitData = new byte[4];
	private hikmNativeInteger exitDataLength = new hikmNativeInteger(0);
	/**
	 * Scratch buffer sized to whole blocks; engineNextBytes rebuilds it on every call and keeps it
	 * afterwards.
	 */
	private byte[] temp;

	/**
	 * Encoded from a table string in the constructor and passed unchanged to both native calls.
	 */
	byte[] ruleArray = null;
	private HIKM hikm;

	/**
	 * Creates a new random number generator.
	 */
	public SecureRandom() {
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, className, decodedStrings[0]);
		}

		// Each instance owns its own native wrapper, which only the synchronized engineNextBytes
		// uses.
		hikm = new HIKM();
		ruleArray = ByteStringCodec.encodeString(decodedStrings[8]);

		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, className, decodedStrings[39]);
		}
	}

	/**
	 * Creates a new random number generator. The seed is ignored.
	 * 
	 * @param seed
	 *            the seed, not used
	 */
	public SecureRandom(byte[] seed) {
		// Delegates to the no-argument constructor, so the seed has no effect on the output.
		this();
	}

	/**
	 * Seeding is not supported; the call is only traced.
	 * 
	 * @param seed
	 *            the seed, not used
	 */
	@Override
	public synchronized void engineSetSeed(byte[] seed) {
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, className, decodedStrings[25], seed);
			debug.text(Debug.TYPE_PUBLIC, className, decodedStrings[19],
					decodedStrings[20]);
			debug.exit(Debug.TYPE_FINE, className, decodedStrings[19]);
		}
		return;
	}

	/**
	 * Generates random bytes and places them in the specified byte array.
	 * 
	 * @param bits
	 *            the byte array in which to place the random bytes
	 */
	@Override
	public synchronized void engineNextBytes(byte[] bits)
			throws InternalError, RuntimeException {
		if (debug != null)
			debug.entry(Debug.TYPE_FINE, className, decodedStrings[37],
					(bits == null ? decodedStrings[43] : new Integer(
							bits.length)), bits);

		// A null array is reported as InternalError before any allocation or native work happens.
		if (bits == null)
			throw new InternalError(decodedStrings[6]);

		boolean is4096RNGLSupported = HardwareCapabilities
				.getIs4096RNGLSupported();
		int blocksize = 0;
		// With long-output support, each native call can return up to 8192 bytes; otherwise each
		// call fills the 8-byte output buffer.
		if (is4096RNGLSupported) {
			blocksize = 8192;
		} else
			blocksize = 8;
		// Rounds up to whole blocks: 20 bytes with a blocksize of 8 gives two full blocks plus one
		// partial block, so three native calls and a 24-byte temp. An empty array gives zero
		// blocks and no native calls.
		int numBlocks = (bits.length) / blocksize;
		if (((bits.length) % blocksize) > 0)
			numBlocks++;

		// temp holds whole blocks so that the 8-byte path can write a full block even when the
		// caller's array ends mid-block; the excess is dropped at the final copy.
		this.temp = new byte[numBlocks * blocksize];
		byte[] output = new byte[blocksize];

		int bytesLeft = bits.length;
		for (int i = 0; i < numBlocks; i++) {
			if (is4096RNGLSupported) {
				hikmNativeInteger lengthOutput = null;
				// Only the last block can be short: for 10000 bytes the first call asks for 8192,
				// leaving 1808, and the second call reallocates output to exactly 1808 bytes so
				// that the buffer matches the requested length.
				if (bytesLeft >= blocksize) {
					lengthOutput = new hikmNativeInteger(blocksize);
				} else {
					output = new byte[bytesLeft];
					lengthOutput = new hikmNativeInteger(bytesLeft);
				}

				try {
					if (null != debug) {
						String exitDataText = null;
						String ruleArrayText = null;
						Base64Encoder encoder = new Base64Encoder();
						exitDataText = "\n" + encoder.encodeBuffer(exitData);
						ruleArrayText = "\n" + encoder.encodeBuffer(ruleArray);
						StringBuilder logData = new StringBuilder();
						logData.append(decodedStrings[30])
								.append(returnCode.getValue()).append(decodedStrings[14])
								.append(reasonCode.getValue())
								.append(decodedStrings[21])
								.append(exitDataLength.getValue())
								.append(decodedStrings[12]).append(exitDataText)
								.append(decodedStrings[5]).append(ruleArrayText)
								.append(decodedStrings[16])
								.append(lengthOutput.getValue()).append("\n");
						debug.text(Debug.TYPE_FINEST, className, decodedStrings[32], logData
								.toString());
					}

					// Result codes land in the shared holders and the bytes land in output; a
					// failure is detected from returnCode after the try block, not by an
					// exception.
					hikm.CSNBRNGLJ(returnCode, reasonCode, exitDataLength,
							exitData, new hikmNativeInteger(1), ruleArray,
							new hikmNativeInteger(0), new byte[0],
							lengthOutput, output);
					
					if (debug != null) {
						debug.text(Debug.TYPE_FINE, className,
								decodedStrings[32], decodedStrings[28]
										+ returnCode.getValue() + decodedStrings[17]
										+ reasonCode.getValue());
					}

					if (null != debug) {
						String exitDataText = null;
						Base64Encoder encoder = new Base64Encoder();
						exitDataText = "\n" + encoder.encodeBuffer(exitData);
						StringBuilder logData = new StringBuilder();
						logData.append(decodedStrings[3])
								.append(returnCode.getValue()).append(decodedStrings[15])
								.append(reasonCode.getValue())
								.append(decodedStrings[4])
								.append(exitDataLength.getValue())
								.append(decodedStrings[1]).append(exitDataText)
								.append(decodedStrings[36])
								.append(lengthOutput.getValue())
								.append("\n");
						debug.text(Debug.TYPE_FINEST, className, decodedStrings[32], logData
								.toString());
					}
				} catch (IllegalArgumentException iex) {
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, className,
								decodedStrings[32], iex);
					}
					// An IllegalArgumentException from the native layer is wrapped as an unchecked
					// RuntimeException that carries its text.
					throw new RuntimeException(decodedStrings[34] + iex);
				}

				// Any non-zero return code aborts the whole request with JCECCARuntimeException
				// carrying both codes; bits stays untouched because the copy into it happens only
				// after all blocks succeed.
				if (returnCode.getValue() != 0) {
					if (debug != null)
						debug.text(Debug.TYPE_PUBLIC, className,
								decodedStrings[32], decodedStrings[18]
										+ returnCode.getValue() + decodedStrings[33] + reasonCode.getValue());
					throw new JCECCARuntimeException(
							1,
							decodedStrings[38],
							decodedStrings[22] + returnCode.getValue() + decodedStrings[2]
									+ reasonCode.getValue(), returnCode.getValue(),
							reasonCode.getValue());
				}
				// bytesLeft falls by the length holder's value as read after the call, and that
				// decides whether the next block is full or short.
				bytesLeft -= lengthOutput.getValue();
			} else {

				try {
					if (null != debug) {

						String exitDataText = null;
						String ruleArrayText = null;
						Base64Encoder encoder = new Base64Encoder();
						exitDataText = "\n" + encoder.encodeBuffer(exitData);
						ruleArrayText = "\n" + encoder.encodeBuffer(ruleArray);
						StringBuilder logData = new StringBuilder();
						logData.append(decodedStrings[41])
								.append(returnCode.getValue()).append(decodedStrings[15])
								.append(reasonCode.getValue())
								.append(decodedStrings[4])
								.append(exitDataLength.getValue())
								.append(decodedStrings[1]).append(exitDataText)
								.append(decodedStrings[24]).append(ruleArrayText)
								.append("\n");
						debug.text(Debug.TYPE_FINEST, className,
								decodedStrings[32], logData.toString());
					}

					// This call takes no length argument; it fills output, which is never resized
					// on this path.
					hikm.CSNBRNGJ(returnCode, reasonCode, exitDataLength,
							exitData, ruleArray, output);
					
					if (debug != null) {
						debug.text(Debug.TYPE_FINE, className,
								decodedStrings[32], decodedStrings[10]
										+ returnCode.getValue() + decodedStrings[45]
										+ reasonCode.getValue());
					}

					if (null != debug) {

						String exitDataText = null;
						Base64Encoder encoder = new Base64Encoder();
						exitDataText = "\n" + encoder.encodeBuffer(exitData);
						StringBuilder logData = new StringBuilder();
						logData.append(decodedStrings[27])
								.append(returnCode.getValue()).append(decodedStrings[15])
								.append(reasonCode.getValue())
								.append(decodedStrings[4])
								.append(exitDataLength.getValue())
								.append(decodedStrings[1]).append(exitDataText)
								.append("\n");
						debug.text(Debug.TYPE_FINEST, className,
								decodedStrings[32], logData.toString());
					}

				} catch (IllegalArgumentException iex) {
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, className,
								decodedStrings[32], iex);
					}
					throw new RuntimeException(decodedStrings[13] + iex);
				}

				// Same failure rule as the long path: a non-zero return code stops the loop before
				// this block is copied.
				if (returnCode.getValue() != 0) {
					if (debug != null)
						debug.text(Debug.TYPE_PUBLIC, className,
								decodedStrings[32], decodedStrings[42]
										+ returnCode.getValue() + decodedStrings[2] + reasonCode.getValue());
					throw new JCECCARuntimeException(
							1, decodedStrings[9],
							decodedStrings[44] + returnCode.getValue() + decodedStrings[2]
									+ reasonCode.getValue(), returnCode.getValue(),
							reasonCode.getValue());
				}
			}
			// Each block lands at offset i * blocksize; a short final block on the long path still
			// fits, because it is the last block.
			System.arraycopy(output, 0, this.temp, i * blocksize, output.length);
		}
		// Only bits.length bytes leave temp, which trims the padding of a partial final block.
		System.arraycopy(this.temp, 0, bits, 0, bits.length);

		if (debug != null)
			debug.exit(Debug.TYPE_FINE, className, decodedStrings[32], bits.length);
	}

	/**
	 * Seed generation is not supported; always throws
	 * UnsupportedOperationException.
	 * 
	 * @param numBytes
	 *            the number of bytes requested
	 */
	@Override
	public byte[] engineGenerateSeed(int numBytes) throws UnsupportedOperationException {

		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, className, decodedStrings[11], new Integer(
					numBytes));
			debug.text(Debug.TYPE_PUBLIC, className, decodedStrings[29], decodedStrings[35]);
		}

		// Reached on every call after optional tracing; no hardware call is made.
		throw new UnsupportedOperationException(decodedStrings[26]);
	}

	private static final String[] decodedStrings;

	static {
		// Table of 46 slots filled in order by the loop below; the constructor, the methods and
		// the assignments at the end index into it.
		String[] strings = new String[46];
		int count = 0;
		String encoded = "\002\011'\017\032|\0230\002 \025\005\016}L!\002\001ma5\0150\033H$a\017}L6\037\011j.?L'\025\014|{q \022?\0128:W\006\035&d\025\035m1$\030~Z\032|5$\036*Z\013v%4LyZ\025}L!\002\001ma5\0150\033Hu$?\0130\022H$a\016[\0361\026\0159 #\036%\003H$a\026%\004!Z\012`54L%\010\032x8q\0057Z\006l-=\014\002\011'\017\032|\0230\002 \025\005\010\003-\012>'Taq\010\022?\0128:W\006\033\026\022?\0128:W\006\033L6\037\034l3?L'\025\014|{q\0224\002#\023\006|\0064\002!\010\011m$\002\011!\036\016}L!\002\001ma5\0150\033H$a\021\022?\0128:W\006\033L\"\033\001u$5Vd\020}L6\037\011j.?L'\025\014|alL\020}L6\037\011j.?L'\025\014|alL\030[\036%\024\014v,q\0021\027\012|3q\000!\024\017m)qQd\017}L6\037\011j.?L'\025\014|{q\037\022?\0128:W\006\035&d\034\011p-4\010hZ\032|5$\036*Z\013v%4Vd\0154\002#\023\006|\0224\030\027\037\015}-\"\011!\036\001w&q\0057Z\006v5q\0371\012\030v3%\011 AHm)4L7\037\015}a8\037d\023\017w.#\011 \025}L!\002\001ma5\0150\033Hu$?\0130\022H$a1\003\015*\036\007ta\037\031)\030\015ka\026\011*\037\032x54L\010\025\006~a7\015-\026\015}mq\036!\016\035k/q\017+\036\015#a";
		int encodedLength = encoded.length();
		// The first chunk is 12 characters long; after each chunk, the next character of the block
		// gives the length of the following chunk.
		char chunkLength = '\f';
		int pos = -1;
		// the strings are stored in two encoded blocks, each a sequence of
		// length-prefixed chunks
		boolean secondBlock = false;
		while (true) {
			pos++;
			// pos is advanced before reading so that it steps past the length character of the
			// previous chunk, or to 0 from the starting value of -1.
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				// Each character is XORed with a key chosen by its position within the chunk
				// modulo 7, and that key is itself XORed with 4; for position 0 this is 85 ^ 4 =
				// 81.
				switch (j % 7) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 126;
					break;
				case 4:
					key = 108;
					break;
				case 5:
					key = 29;
					break;
				default:
					key = 69;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ 4));
			}
			// Interned, so equal table strings share one instance.
			strings[count++] = new String(chars).intern();
			// When pos reaches the end of the first block, decoding switches to the second block;
			// after the second block the loop ends.
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			encoded = "2\003)T\001{,\177\0176\003\030m.\177\004 \015\032Z\002\020B4\010\007o(5\0116T;|\"$\036!(\011w%>\001\010[\012+\010\0059|q\0154\002#\023\006|\0224\030\027\037\015}C6\011*\037\032x54?!\037\0149(\"L*\025\03492$\0344\025\032m$5L&\003Hm)4L'\033\032}f\"L6\033\006}.<L*\017\005{$#L#\037\006|30\030+\010\037\022?\0128:W\006\033L+\017\034i4%Vd\010\015m4#\002d\031\007}$qQd\027\022?\0128:W\006\035&d\010\015m4#\002d\031\007}$kL\0224\002#\023\006|\0064\002!\010\011m$\002\011!\036\037\022?\0128:W\006\035&d\023\006i4%Vd\010\015m4#\002d\031\007}$qQd\0079\0103\010+Z\000\0174\002#\023\006|\0174\02408\021m$\"\017}L6\037\011j.?L'\025\014|{q\022\022?\0128:W\006\035&d\034\011p-4\010~Z \"\011!\036H~$?\0116\033\034p.?L-\011Hw.%L7\017\030i.#\030!\036\030[\036%\024\014v,q\0021\027\012|3q\000!\024\017m)qQd\0174\002#\023\006|\0174\02408\021m$\"\011\022?\0128:W\006\035&\014\002\011'\017\032|\0230\002 \025\005\014\002\011'\017\032|\0230\002 \025\005\036\022?\0128:W\006\033L-\024\030l5kL6\037\034l3?L'\025\014|alL\036\022?\0128:W\006\033L\"\033\001u$5@d\010\015m4#\002d\031\007}$kL\004?\031(\026,\003\015*\036\007ta\037\031)\030\015ka\026\011*\037\032x54L\"\033\001u$5@d\010\015m4#\002d\031\007}$kL\017}L6\037\011j.?L'\025\014|{q";
			encodedLength = encoded.length();
			// The first chunk of the second block is 44 characters long.
			chunkLength = ',';
			pos = -1;
		}

		decodedStrings = strings;
		// debug and className are set only after the table is complete, because both come from it.
		debug = Debug.getInstance(decodedStrings[31]);
		className = decodedStrings[23];

	}
}
