package com.ibm.crypto.hdwrCCA.provider;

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
		byte[] hash = input(data, offset, length, isHash, name);
		byte[] keyIdentifier = key.length > 64 ? key : KeyPairUtils.cardLabel(key);
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		hikmNativeInteger signatureLength = new hikmNativeInteger(SIGNATURE_FIELD);
		byte[] signature = new byte[SIGNATURE_FIELD];
		new HIKM().CSNDDSGJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(1),
				KeyPairUtils.field(algorithm.rule), new hikmNativeInteger(keyIdentifier.length), keyIdentifier,
				new hikmNativeInteger(hash.length), hash, signatureLength, new hikmNativeInteger(0), signature);
		KeyPairUtils.check("CSNDDSG", rc, rsn);
		return Arrays.copyOf(signature, signatureLength.getValue());
	}

	/** Verifies a signature; false where the card finds that it does not verify (return code 4, reason 429). */
	boolean verify(byte[] publicToken, byte[] data, int offset, int length, byte[] signature, int signatureOffset,
			int signatureLength, Algorithm algorithm, boolean isHash, String name) throws SignatureException {
		byte[] hash = input(data, offset, length, isHash, name);
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNDDSVJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(1),
				KeyPairUtils.field(algorithm.rule), new hikmNativeInteger(publicToken.length), publicToken,
				new hikmNativeInteger(hash.length), hash, new hikmNativeInteger(signatureLength),
				Arrays.copyOfRange(signature, signatureOffset, signatureOffset + signatureLength));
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
}
