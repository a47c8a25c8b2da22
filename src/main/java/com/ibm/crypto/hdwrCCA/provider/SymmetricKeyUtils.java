package com.ibm.crypto.hdwrCCA.provider;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * The card's work on symmetric key tokens: building skeleton tokens (CSNBKTB), generating key-encrypting
 * key pairs (CSNBKGN, key form OPEX), storing, reading and deleting key records in the CKDS (CSNBKRC, CSNBKRW,
 * CSNBKRR2, CSNBKRD), and wrapping keys for export and import (CSNDSYX and CSNDSYI2 with AESKW, CSNBKTR2;
 * CSNBKEX and CSNBKIM). A failed verb throws JCECCARuntimeException with the card's return and reason codes.
 */
final class SymmetricKeyUtils {

	private SymmetricKeyUtils() {
	}

	/**
	 * Stores the token of a CCA-token key in the CKDS under a label (a generated label when the label is
	 * null or empty) and returns the label, for the key's {@code fromLabel}.
	 */
	static String storeUnderLabel(SecretKey key, String label) throws InvalidKeyException {
		byte[] token = tokenOf(key);
		if (label == null || label.isEmpty()) {
			label = LabelUtils.generateLabel();
		}
		byte[] cardLabel = cardLabel(label);
		HIKM hikm = new HIKM();
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		hikm.CSNBKRCJ(rc, rsn, new hikmNativeInteger(0), new byte[0], cardLabel);
		check("CSNBKRC", rc, rsn);
		hikm.CSNBKRWJ(rc, rsn, new hikmNativeInteger(0), new byte[0], token, cardLabel);
		check("CSNBKRW", rc, rsn);
		return label;
	}

	/** Deletes the CKDS record that a CKDS-label key names. */
	static void deleteCKDSEntry(SecretKey key) throws InvalidKeyException {
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNBKRDJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(1),
				field("LABEL-DL", 8), cardLabel(labelOf(key)));
		check("CSNBKRD", rc, rsn);
	}

	/** The token stored in the CKDS under the label that a CKDS-label key names (CSNBKRR2). */
	static byte[] extractKeyBytes(SecretKey key) throws InvalidKeyException {
		byte[] token = new byte[725];
		hikmNativeInteger tokenLength = new hikmNativeInteger(token.length);
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNBKRR2(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(0), new byte[0],
				cardLabel(labelOf(key)), tokenLength, token);
		check("CSNBKRR2", rc, rsn);
		return Arrays.copyOf(token, tokenLength.getValue());
	}

	/**
	 * Symmetric Key Export (CSNDSYX): the key that a source identifier names (a token, or a 64-byte label)
	 * wrapped under a transporter key (an AES EXPORTER: token or label) by the rule array's algorithm and
	 * method ("AES     AESKW   ", "DES     AESKW   "). AESKW takes AES keys in variable-length tokens only.
	 */
	static byte[] wrap(int ruleArrayCount, String ruleArray, byte[] sourceKey, byte[] transporterKey) {
		byte[] wrapped = new byte[900];
		hikmNativeInteger wrappedLength = new hikmNativeInteger(wrapped.length);
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNDSYXJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(ruleArrayCount),
				ByteStringCodec.encodeString(ruleArray), new hikmNativeInteger(sourceKey.length), sourceKey,
				new hikmNativeInteger(transporterKey.length), transporterKey, wrappedLength, wrapped);
		check("CSNDSYX", rc, rsn);
		return Arrays.copyOf(wrapped, wrappedLength.getValue());
	}

	/**
	 * Symmetric Key Import2 (CSNDSYI2): the internal token of a key that wrap enciphered, unwrapped under a
	 * transport key (an AES IMPORTER: token or label) by the rule array's algorithm and method.
	 */
	static byte[] unwrap(int ruleArrayCount, String ruleArray, byte[] wrappedKey, byte[] transportKey) {
		byte[] token = new byte[725];
		hikmNativeInteger tokenLength = new hikmNativeInteger(token.length);
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNDSYI2(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(ruleArrayCount),
				ByteStringCodec.encodeString(ruleArray), new hikmNativeInteger(wrappedKey.length), wrappedKey,
				new hikmNativeInteger(transportKey.length), transportKey, new hikmNativeInteger(0), new byte[0],
				tokenLength, token);
		check("CSNDSYI2", rc, rsn);
		return Arrays.copyOf(token, tokenLength.getValue());
	}

	/** Whether a token is a fixed-length AES token (version X'04' at offset 4), which AESKW does not take. */
	static boolean isWrapConversionNeeded(byte[] token) {
		return token.length == 64 && token[4] == 0x04;
	}

	/** The fixed-length AES token reformatted into a variable-length one for AESKW. */
	static byte[] toWrapFormat(byte[] token) {
		return reformat(token);
	}

	/** Whether a token is a variable-length AES token (version X'05' at offset 4), as AESKW imports AES keys. */
	static boolean isUnwrapConversionNeeded(byte[] token) {
		return token.length >= 64 && token[4] == 0x05;
	}

	/** The variable-length AES token reformatted into a fixed-length one, as the provider's AES keys hold. */
	static byte[] fromWrapFormat(byte[] token) {
		return reformat(token);
	}

	/** Key Translate2 (CSNBKTR2) with REFORMAT: an AES token between its fixed-length and variable-length forms. */
	private static byte[] reformat(byte[] token) {
		byte[] out = new byte[725];
		hikmNativeInteger outLength = new hikmNativeInteger(out.length);
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNBKTR2(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(2),
				ByteStringCodec.encodeString("AES     REFORMAT"),
				new hikmNativeInteger(token.length), token, new hikmNativeInteger(0), new byte[0],
				new hikmNativeInteger(0), new byte[0], outLength, out);
		check("CSNBKTR2", rc, rsn);
		return Arrays.copyOf(out, outLength.getValue());
	}

	/**
	 * Key Export (CSNBKEX): the DES or DESede key that a source identifier names (a token, or a 64-byte label)
	 * as a 64-byte external token under an EXPORTER key (token or label); key type TOKEN keeps the source's.
	 */
	static byte[] wrap(String keyType, byte[] sourceKey, byte[] exporterKey) {
		byte[] external = new byte[64];
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNBKEX(rc, rsn, new hikmNativeInteger(0), new byte[0], field(keyType, 8), sourceKey, exporterKey,
				external);
		check("CSNBKEX", rc, rsn);
		return external;
	}

	/**
	 * Key Import (CSNBKIM): the 64-byte internal token of a key in an external token, under an IMPORTER key
	 * (token or label); key type TOKEN takes the external token's. A skeleton target (deriveBytes) gives the
	 * imported token its flags (NO-CV); null for none.
	 */
	static byte[] unwrap(String keyType, byte[] externalToken, byte[] importerKey, byte[] target) {
		byte[] imported = target == null ? new byte[64] : target.clone();
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNBKIM(rc, rsn, new hikmNativeInteger(0), new byte[0], field(keyType, 8), externalToken,
				importerKey, imported);
		check("CSNBKIM", rc, rsn);
		return imported;
	}

	/**
	 * Builds the skeleton of an internal DES DATA token (56, 112 or 168 bits) with the token wrapping mode
	 * asked for (CCAAlgorithmParameterSpec: 11 ECB, 12 enhanced; 10 the card's default), for CSNBKGN's key
	 * type TOKEN.
	 */
	static byte[] createKeyToken(int keySizeBits, byte wrappingMode) {
		String rules = "DES     INTERNAL" + (keySizeBits == 56 ? "SINGLE  " : keySizeBits == 112 ? "DOUBLE  " : "TRIPLE  ");
		if (wrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_ECB) {
			rules += "WRAP-ECB";
		} else if (wrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_CBC) {
			rules += "WRAP-ENH";
		}
		return deriveBytes("DATA    ", rules.length() / 8, rules);
	}

	/** Builds a skeleton token (CSNBKTB) of a key type from rule-array keywords (8 characters each). */
	static byte[] deriveBytes(String keyType, int ruleArrayCount, String ruleArray) {
		byte[] token = new byte[64];
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNBKTB(rc, rsn, new hikmNativeInteger(0), new byte[0], token, field(keyType, 8),
				new hikmNativeInteger(ruleArrayCount), ByteStringCodec.encodeString(ruleArray), new byte[64],
				new hikmNativeInteger(0), new hikmNativeInteger(0), new byte[8], new byte[16], new byte[8],
				new hikmNativeInteger(0), new byte[8], new byte[8]);
		check("CSNBKTB", rc, rsn);
		return token;
	}

	/**
	 * Generates a key pair with CSNBKGN: the kept key of keyType1, and its partner of keyType2 enciphered
	 * under kek2 (a token, or a 64-byte label in the card's charset). Null key-encrypting keys and skeletons
	 * are passed as 64 zero bytes; with key type TOKEN the skeleton gives the key type.
	 */
	static KeyBlob createKeyBlob(String keyForm, String keyLength, String keyType1, String keyType2, byte[] kek1,
			byte[] kek2, byte[] skeleton1, byte[] skeleton2) {
		byte[] generated1 = skeleton1 == null ? new byte[64] : skeleton1.clone();
		byte[] generated2 = skeleton2 == null ? new byte[64] : skeleton2.clone();
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNBKGNJ(rc, rsn, new hikmNativeInteger(0), new byte[0], field(keyForm, 4), field(keyLength, 8),
				field(keyType1, 8), field(keyType2, 8), kek1 == null ? new byte[64] : kek1,
				kek2 == null ? new byte[64] : kek2, generated1, generated2);
		check("CSNBKGN", rc, rsn);
		return new KeyBlob(generated1, generated2);
	}

	/**
	 * Generates a key-encrypting key pair of an algorithm ("AES") and size: the kept key of keyType1 and its
	 * partner of keyType2 enciphered under kek2, from skeletons of that algorithm (the card's fixed-length
	 * tokens; version is the caller's key generate version).
	 */
	static KeyBlob generateKeyBlob(int version, String algorithm, int keyBitLength, String keyType1, String keyType2,
			byte[] kek1, byte[] kek2) {
		String length = "KEYLN" + keyBitLength / 8;
		String rules = String.format("%-8s", algorithm) + "INTERNAL" + String.format("%-8s", length);
		byte[] skeleton1 = deriveBytes(keyType1, 3, rules);
		byte[] skeleton2 = deriveBytes(keyType2, 3, rules.replace("INTERNAL", "EXTERNAL"));
		return createKeyBlob("OPEX", length, "TOKEN", "TOKEN", kek1, kek2, skeleton1, skeleton2);
	}

	private static String labelOf(SecretKey key) throws InvalidKeyException {
		if (key instanceof AESKey) {
			return ((AESKey) key).getLabelString();
		} else if (key instanceof DESKey) {
			return ((DESKey) key).getLabelString();
		} else if (key instanceof DESedeKey) {
			return ((DESedeKey) key).getLabelString();
		} else if (key instanceof HMACKey) {
			return ((HMACKey) key).getLabelString();
		}
		throw new InvalidKeyException("not a key of this provider: " + key);
	}

	private static byte[] tokenOf(SecretKey key) throws InvalidKeyException {
		if (key instanceof AESKey) {
			return ((AESKey) key).getToken();
		} else if (key instanceof DESKey) {
			return ((DESKey) key).getToken();
		} else if (key instanceof DESedeKey) {
			return ((DESedeKey) key).getToken();
		}
		throw new InvalidKeyException("not a key of this provider: " + key);
	}

	/** A label as the card takes it: 64 bytes in the card's charset, padded with blanks. */
	private static byte[] cardLabel(String label) {
		Charset charset = ByteStringCodec.isStrictCharsets() ? ByteStringCodec.nativeCharset : ByteStringCodec.latin1Charset;
		return LabelUtils.padLabel(ByteStringCodec.encodeString(label), charset);
	}

	/** A keyword field: the text padded with blanks to the length, in the card's charset. */
	private static byte[] field(String text, int length) {
		return ByteStringCodec.encodeString(String.format("%-" + length + "s", text));
	}

	private static void check(String verb, hikmNativeInteger rc, hikmNativeInteger rsn) {
		if (rc.getValue() != 0) {
			throw new JCECCARuntimeException(1, verb, "return code " + rc.getValue() + ", reason code " + rsn.getValue(),
					rc.getValue(), rsn.getValue());
		}
	}
}
