package com.ibm.crypto.hdwrCCA.provider;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * The card's work on symmetric key tokens: building skeleton tokens (CSNBKTB), generating key-encrypting
 * key pairs (CSNBKGN, key form OPEX), and storing and deleting key records in the CKDS (CSNBKRC, CSNBKRW,
 * CSNBKRD). A failed verb throws JCECCARuntimeException with the card's return and reason codes.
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
		String label;
		if (key instanceof AESKey) {
			label = ((AESKey) key).getLabelString();
		} else if (key instanceof DESKey) {
			label = ((DESKey) key).getLabelString();
		} else if (key instanceof DESedeKey) {
			label = ((DESedeKey) key).getLabelString();
		} else if (key instanceof HMACKey) {
			label = ((HMACKey) key).getLabelString();
		} else {
			throw new InvalidKeyException("not a key of this provider: " + key);
		}
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNBKRDJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(1),
				field("LABEL-DL", 8), cardLabel(label));
		check("CSNBKRD", rc, rsn);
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
