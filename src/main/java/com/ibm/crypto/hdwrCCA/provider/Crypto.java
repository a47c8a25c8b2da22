package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.Map;

/**
 * Digital signatures on the card: Digital Signature Generate (CSNDDSG) with a private key (an internal
 * token or a PKDS label of up to 64 bytes, Latin-1) and Digital Signature Verify (CSNDDSV) with a public
 * key token. The data is a digest (isHash) or the data to sign as given; the name is the digest's standard
 * name. A failed verb throws JCECCARuntimeException with the card's return and reason codes.
 */
final class Crypto {

	/** The signature algorithms, with the rule-array keyword of the verbs. */
	enum Algorithm {
		/** RSA, PKCS #1 v1.5: a digest is signed as its DER DigestInfo. */
		RSA("PKCS-1.1"),
		/** DSA (DSS): the 20-byte hash is signed as given; the card's signature is r and s, 20 bytes each. */
		DSA("DSS"),
		/** ECDSA: the hash field is signed as given; the signature is r || s. */
		ECDSA("ECDSA");

		final String rule;

		Algorithm(String rule) {
			this.rule = rule;
		}
	}

	/** The largest signature: a 4096-bit RSA modulus. */
	private static final int SIGNATURE_FIELD = 512;

	/** DigestInfo of each digest without the digest value (RFC 8017, 9.2, note 1). */
	private static final Map<String, String> DIGEST_INFO = Map.of(
			"MD2", "3020300c06082a864886f70d020205000410",
			"MD5", "3020300c06082a864886f70d020505000410",
			"SHA-1", "3021300906052b0e03021a05000414",
			"SHA-224", "302d300d06096086480165030402040500041c",
			"SHA-256", "3031300d060960864801650304020105000420",
			"SHA-384", "3041300d060960864801650304020205000430",
			"SHA-512", "3051300d060960864801650304020305000440");

	byte[] sign(byte[] key, byte[] data, int offset, int length, Algorithm algorithm, boolean isHash, String name)
			throws SignatureException {
		byte[] hash = algorithm == Algorithm.DSA ? Arrays.copyOfRange(data, offset, offset + length)
				: input(data, offset, length, isHash, name);
		byte[] keyIdentifier = key.length > 64 ? key : KeyPairUtils.cardLabel(key);
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		hikmNativeInteger signatureLength = new hikmNativeInteger(SIGNATURE_FIELD);
		byte[] signature = new byte[SIGNATURE_FIELD];
		new HIKM().CSNDDSGJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(1),
				KeyPairUtils.field(algorithm.rule), new hikmNativeInteger(keyIdentifier.length), keyIdentifier,
				new hikmNativeInteger(hash.length), hash, signatureLength, new hikmNativeInteger(0), signature);
		KeyPairUtils.check("CSNDDSG", rc, rsn);
		byte[] result = Arrays.copyOf(signature, signatureLength.getValue());
		return algorithm == Algorithm.DSA ? derSignature(result) : result;
	}

	/** Verifies a signature; false where the card finds that it does not verify (return code 4, reason 429). */
	boolean verify(byte[] publicToken, byte[] data, int offset, int length, byte[] signature, int signatureOffset,
			int signatureLength, Algorithm algorithm, boolean isHash, String name) throws SignatureException {
		byte[] given = Arrays.copyOfRange(signature, signatureOffset, signatureOffset + signatureLength);
		byte[] hash;
		if (algorithm == Algorithm.DSA) {
			hash = Arrays.copyOfRange(data, offset, offset + length);
			given = rawSignature(given);
			if (given == null) {
				return false;
			}
		} else {
			hash = input(data, offset, length, isHash, name);
		}
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNDDSVJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(1),
				KeyPairUtils.field(algorithm.rule), new hikmNativeInteger(publicToken.length), publicToken,
				new hikmNativeInteger(hash.length), hash, new hikmNativeInteger(given.length), given);
		if (rc.getValue() == 4 && rsn.getValue() == 429) {
			return false;
		}
		KeyPairUtils.check("CSNDDSV", rc, rsn);
		return true;
	}

	/** The verb's hash field: the DigestInfo of a digest, or the data as given. */
	private static byte[] input(byte[] data, int offset, int length, boolean isHash, String name)
			throws SignatureException {
		byte[] bytes = Arrays.copyOfRange(data, offset, offset + length);
		if (!isHash) {
			return bytes;
		}
		String prefix = DIGEST_INFO.get(name);
		if (prefix == null) {
			throw new SignatureException("No PKCS #1 DigestInfo for the digest " + name);
		}
		byte[] info = new BigInteger(prefix, 16).toByteArray();
		byte[] hash = Arrays.copyOf(info, info.length + length);
		System.arraycopy(bytes, 0, hash, info.length, length);
		return hash;
	}

	/**
	 * Enciphers whole blocks with a key held by the card (a key token, or a CKDS label of 64 bytes in the
	 * card's charset), chained from the IV as the mode keyword says ("CBC"): Symmetric Algorithm Encipher
	 * (CSNBSAE) for AES, Encipher (CSNBENC) for DES and DESede.
	 */
	byte[] encipher(String algorithm, byte[] keyIdentifier, String mode, byte[] iv, byte[] text, int offset, int length) {
		return symmetric(false, algorithm, keyIdentifier, mode, iv, Arrays.copyOfRange(text, offset, offset + length));
	}

	/** Deciphers whole blocks as encipher enciphers them: CSNBSAD for AES, CSNBDEC for DES and DESede. */
	byte[] decipher(String algorithm, byte[] keyIdentifier, String mode, byte[] iv, byte[] text, int offset, int length) {
		return symmetric(true, algorithm, keyIdentifier, mode, iv, Arrays.copyOfRange(text, offset, offset + length));
	}

	/** The verbs' arguments go in CCA's order (HIKM's parameter names do not tell what each position holds). */
	private static byte[] symmetric(boolean decipher, String algorithm, byte[] keyIdentifier, String mode, byte[] iv,
			byte[] in) {
		HIKM hikm = new HIKM();
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		hikmNativeInteger outLength = new hikmNativeInteger(in.length);
		byte[] out = new byte[in.length];
		String verb;
		if (algorithm.equalsIgnoreCase("AES")) {
			// rule array (algorithm, processing rule), key identifier, key parameters, block size, IV, chain data,
			// input text, output text, optional data
			verb = decipher ? "CSNBSAD" : "CSNBSAE";
			byte[] rules = KeyPairUtils.field("AES     " + mode);
			if (decipher) {
				hikm.CSNBSADJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(2), rules,
						new hikmNativeInteger(keyIdentifier.length), keyIdentifier, new hikmNativeInteger(0), new byte[0],
						new hikmNativeInteger(16), new hikmNativeInteger(iv.length), iv, new hikmNativeInteger(32),
						new byte[32], new hikmNativeInteger(in.length), in, outLength, out, new hikmNativeInteger(0),
						new byte[0]);
			} else {
				hikm.CSNBSAEJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(2), rules,
						new hikmNativeInteger(keyIdentifier.length), keyIdentifier, new hikmNativeInteger(0), new byte[0],
						new hikmNativeInteger(16), new hikmNativeInteger(iv.length), iv, new hikmNativeInteger(32),
						new byte[32], new hikmNativeInteger(in.length), in, outLength, out, new hikmNativeInteger(0),
						new byte[0]);
			}
		} else {
			// key identifier, text length, input text, IV, rule array (processing rule), [pad character,]
			// chaining vector, output text
			verb = decipher ? "CSNBDEC" : "CSNBENC";
			byte[] rules = KeyPairUtils.field(mode);
			if (decipher) {
				hikm.CSNBDECJ(rc, rsn, new hikmNativeInteger(0), new byte[0], keyIdentifier, outLength, in, iv,
						new hikmNativeInteger(1), rules, new byte[18], out);
			} else {
				hikm.CSNBENCJ(rc, rsn, new hikmNativeInteger(0), new byte[0], keyIdentifier, outLength, in, iv,
						new hikmNativeInteger(1), rules, new hikmNativeInteger(0), new byte[18], out);
			}
		}
		KeyPairUtils.check(verb, rc, rsn);
		return Arrays.copyOf(out, outLength.getValue());
	}

	// ---- DSA ----

	/** The length of r and of s in the card's DSS signature (a 160-bit q). */
	private static final int DSS_HALF = 20;

	/** The card's DSS signature r || s as the DER SEQUENCE of two INTEGERs. */
	private static byte[] derSignature(byte[] rs) throws SignatureException {
		int half = rs.length / 2;
		try {
			DerOutputStream values = new DerOutputStream();
			values.putInteger(new BigInteger(1, Arrays.copyOf(rs, half)));
			values.putInteger(new BigInteger(1, Arrays.copyOfRange(rs, half, 2 * half)));
			DerOutputStream sequence = new DerOutputStream();
			sequence.write(DerValue.tag_Sequence, values);
			return sequence.toByteArray();
		} catch (IOException e) {
			throw new SignatureException(e.getMessage(), e);
		}
	}

	/** A DSA signature (the DER SEQUENCE of r and s) as the card's r || s; null where r or s is out of range. */
	private static byte[] rawSignature(byte[] signature) throws SignatureException {
		byte[] rs = new byte[2 * DSS_HALF];
		try {
			DerInputStream in = new DerInputStream(signature);
			DerValue[] values = in.getSequence(2);
			if (values.length != 2 || in.available() != 0) {
				throw new IOException("not a SEQUENCE of r and s alone");
			}
			for (int i = 0; i < 2; i++) {
				BigInteger v = values[i].getInteger();
				if (v.signum() <= 0 || v.bitLength() > 8 * DSS_HALF) {
					return null;
				}
				byte[] m = v.toByteArray();
				int n = Math.min(m.length, DSS_HALF);
				System.arraycopy(m, m.length - n, rs, (i + 1) * DSS_HALF - n, n);
			}
		} catch (IOException e) {
			throw new SignatureException("Invalid DSA signature encoding: " + e.getMessage(), e);
		}
		return rs;
	}
}
