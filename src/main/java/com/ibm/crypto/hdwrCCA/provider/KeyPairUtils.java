package com.ibm.crypto.hdwrCCA.provider;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

/**
 * The card's work on key pairs (PKA keys): key token build (CSNDPKB), key generate (CSNDPKG), import of a
 * key in the clear (CSNDPKI), public key extract (CSNDPKX) and PKDS key records (CSNDKRC, CSNDKRD). Set up
 * with initialize (size, random, attributes, label), then: generate a pair (buildKeyToken, generateKeyToken,
 * toKeyPair), find the pair stored under a label (generateKeyPair), bring a key in the clear onto the card
 * (generatePrivateHWKey), or build a public key token (buildPublicKeyToken). Labels are Latin-1, up to 64
 * bytes (padded with blanks). A failed verb throws JCECCARuntimeException with the card's return and reason
 * codes.
 */
final class KeyPairUtils {

	enum KeyPairAlgorithm {
		RSA, DSA, EC
	}

	/** The largest PKA key token. */
	private static final int TOKEN_FIELD = 3500;

	private int keySize;
	private RSAKeyHWAttributes attributes;
	private byte[] label;

	/**
	 * Sets up an RSA key pair: the modulus size (512 to 4096 bits; 0 for a key found by its label), the
	 * attributes of the private key (type 0 stored in the PKDS under the label, 2 a token) and the label.
	 * The card draws its own random numbers: random is not used.
	 */
	void initialize(int keySize, java.security.SecureRandom random, RSAKeyHWAttributes attributes, byte[] label) {
		if (keySize != 0 && (keySize < 512 || keySize > 4096)) {
			throw new InvalidParameterException("RSA modulus size " + keySize + " is not from 512 to 4096 bits");
		}
		this.keySize = keySize;
		this.attributes = attributes;
		this.label = label;
	}

	/** The skeleton token of the key pair set up (no template key is used for RSA). */
	byte[] buildKeyToken(Key template) {
		if (dsaParameters != null) {
			return buildDsaKeyToken();
		}
		if (curveType != null) return tokenBuild("ECC-PAIR" + usageKeyword(ecAttributes),
				ecKeyValues(curveType, keySize, new byte[0]));
		return tokenBuild(rsaRules(), rsaKeyValues(BigInteger.valueOf(65537), new BigInteger[0]));
	}

	/** Generates the key of a skeleton: in the clear for a token key (type 2), else under the master key. */
	byte[] generateKeyToken(byte[] skeleton) {
		String form;
		if (dsaParameters != null) {
			form = "MASTER";
		} else if (curveType != null) {
			form = ecAttributes.getKeyType() == 2 ? "CLEAR" : "MASTER";
		} else {
			form = attributes.getKeyType() == 2 ? "CLEAR" : attributes.getKeyType() == 0 ? "MASTER" : "RETAIN";
		}
		byte[] token = new byte[TOKEN_FIELD];
		hikmNativeInteger tokenLength = new hikmNativeInteger(TOKEN_FIELD);
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNDPKGJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(1), field(form),
				new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(skeleton.length), skeleton, new byte[64],
				tokenLength, token);
		check("CSNDPKG", rc, rsn);
		return Arrays.copyOf(token, tokenLength.getValue());
	}

	/**
	 * The key pair of a generated token: a token key keeps the token in the clear as its external token and
	 * the imported one as its token; a PKDS key is stored under its label (a generated one if none was given).
	 */
	KeyPair toKeyPair(byte[] token) {
		if (dsaParameters != null) {
			return toDsaKeyPair(token);
		}
		if (curveType != null) return toEcKeyPair(token);
		try {
			PublicKey publicKey = rsaPublicKey(extractPublicKey(token));
			byte[] privateToken;
			byte[] externalToken = null;
			if (attributes.getKeyType() == 2) {
				privateToken = importExternalToken(token, KeyPairAlgorithm.RSA);
				externalToken = token;
			} else {
				privateToken = storeInPkds(token);
			}
			return new KeyPair(publicKey, new RSAPrivateHWKey(privateToken, externalToken, attributes));
		} catch (InvalidKeyException e) {
			throw new ProviderException(e.getMessage(), e);
		}
	}

	/** The key pair stored in the PKDS under a label: its public key, and the private key by the label. */
	KeyPair generateKeyPair(byte[] label) {
		if (dsaParameters != null) {
			return dsaKeyPair(label);
		}
		try {
			byte[] padded = LabelUtils.padLabel(label, ByteStringCodec.latin1Charset);
			return new KeyPair(rsaPublicKey(extractPublicKey(cardLabel(padded))),
					new RSAPrivateHWKey(padded, null, attributes));
		} catch (InvalidKeyException e) {
			throw new ProviderException(e.getMessage(), e);
		}
	}

	/**
	 * Brings an RSA private key in the clear onto the card as a token key: its values (CRT form) and the public
	 * exponent of the public key, in a token in the clear (kept as the key's external token) that is imported.
	 */
	PrivateKey generatePrivateHWKey(PublicKey publicKey, PrivateKey privateKey) throws InvalidKeySpecException {
		if (!(privateKey instanceof RSAPrivateCrtKey) || !(publicKey instanceof java.security.interfaces.RSAPublicKey)) {
			throw new InvalidKeySpecException("Only an RSA private key in CRT form can be brought onto the card");
		}
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) privateKey;
		BigInteger e = ((java.security.interfaces.RSAPublicKey) publicKey).getPublicExponent();
		byte[] external = tokenBuild(rsaRules(), rsaKeyValues(e, new BigInteger[] { key.getModulus(), key.getPrimeP(),
				key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient() }));
		try {
			return new RSAPrivateHWKey(importExternalToken(external, KeyPairAlgorithm.RSA), external, attributes);
		} catch (InvalidKeyException ike) {
			throw new InvalidKeySpecException(ike.getMessage(), ike);
		}
	}

	/** The public key token of an RSA public key, for signature verification. */
	byte[] buildPublicKeyToken(RSAPublicKey key) {
		return tokenBuild("RSA-PUBL", rsaKeyValues(key.getPublicExponent(), new BigInteger[] { key.getModulus() }));
	}

	/** Imports a private key token in the clear: the internal token. */
	byte[] importExternalToken(byte[] externalToken, KeyPairAlgorithm algorithm) {
		byte[] token = new byte[TOKEN_FIELD];
		hikmNativeInteger tokenLength = new hikmNativeInteger(TOKEN_FIELD);
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNDPKIJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(0), new byte[0],
				new hikmNativeInteger(externalToken.length), externalToken, new byte[64], tokenLength, token);
		check("CSNDPKI", rc, rsn);
		return Arrays.copyOf(token, tokenLength.getValue());
	}

	/** Stores a token in the PKDS under the label set up (a generated one if none was given): the label, padded. */
	private byte[] storeInPkds(byte[] token) {
		byte[] padded = LabelUtils.padLabel(label != null ? label
				: LabelUtils.generateLabel().getBytes(ByteStringCodec.latin1Charset), ByteStringCodec.latin1Charset);
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNDKRCJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(0), new byte[0],
				cardLabel(padded), new hikmNativeInteger(token.length), token);
		check("CSNDKRC", rc, rsn);
		return padded;
	}

	/** Deletes the PKDS record of a label. */
	static void deletePKDSEntry(byte[] label) {
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNDKRDJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(1),
				field("LABEL-DL"), cardLabel(LabelUtils.padLabel(label, ByteStringCodec.latin1Charset)));
		check("CSNDKRD", rc, rsn);
	}

	/** The public key token of a private key (a token, or a label as the card takes it). */
	private static byte[] extractPublicKey(byte[] source) {
		byte[] token = new byte[TOKEN_FIELD];
		hikmNativeInteger tokenLength = new hikmNativeInteger(TOKEN_FIELD);
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		new HIKM().CSNDPKXJ(rc, rsn, new hikmNativeInteger(0), new byte[0], new hikmNativeInteger(0), new byte[0],
				new hikmNativeInteger(source.length), source, tokenLength, token);
		check("CSNDPKX", rc, rsn);
		return Arrays.copyOf(token, tokenLength.getValue());
	}

	/** The RSA public key of a public key token: section 0x04, e length at 14, n length at 18, e and n from 20. */
	private static RSAPublicKey rsaPublicKey(byte[] token) throws InvalidKeyException {
		ByteBuffer b = ByteBuffer.wrap(token);
		int e = b.getShort(14), n = b.getShort(18);
		return new RSAPublicKey(new BigInteger(1, Arrays.copyOfRange(token, 20 + e, 20 + e + n)),
				new BigInteger(1, Arrays.copyOfRange(token, 20, 20 + e)));
	}

	/** The rule array of an RSA private key token: RSA-CRT and the key usage (3 SIG-ONLY, 4 KEY-MGMT). */
	private String rsaRules() {
		return "RSA-CRT " + (attributes.getKeyUsage() == 3 ? "SIG-ONLY" : "KEY-MGMT");
	}

	/**
	 * The key value structure of CSNDPKB for RSA: the modulus size set up, the lengths of n, e, 0, p, q, dp,
	 * dq, U, then the values (n, p, q, dp, dq, U as given: none for a skeleton, n alone for a public key).
	 */
	private byte[] rsaKeyValues(BigInteger e, BigInteger[] values) {
		byte[][] v = new byte[7][];
		Arrays.fill(v, new byte[0]);
		v[1] = magnitude(e);
		for (int i = 0; i < values.length; i++) {
			v[i == 0 ? 0 : i + 1] = magnitude(values[i]);
		}
		ByteBuffer b = ByteBuffer.allocate(18 + Arrays.stream(v).mapToInt(x -> x.length).sum());
		b.putShort((short) keySize).putShort((short) v[0].length).putShort((short) v[1].length).putShort((short) 0);
		for (int i = 2; i < 7; i++) {
			b.putShort((short) v[i].length);
		}
		for (byte[] x : v) {
			b.put(x);
		}
		return b.array();
	}

	// ---- EC ----

	private ECNamedCurve.CurveType curveType;
	private ECHWKeyAttributes ecAttributes;

	/**
	 * Sets up an EC key pair: the curve (its CCA curve type and size in bits), the attributes of the private
	 * key (type 0 stored in the PKDS under the label, a generated one if null; 2 a token) and the label. The
	 * card draws its own random numbers: random is not used.
	 */
	void initialize(ECNamedCurve.CurveType curveType, int keySize, java.security.SecureRandom random,
			ECHWKeyAttributes attributes, String label) {
		this.curveType = curveType;
		this.keySize = keySize;
		this.ecAttributes = attributes;
		this.label = label == null ? null : label.getBytes(ByteStringCodec.latin1Charset);
	}

	/** The public key token of an EC public key, for signature verification; the curve must be one the card knows. */
	byte[] buildPublicKeyToken(ECPublicKey key) throws InvalidKeyException {
		ECParameterSpec params = key.getParams();
		ECNamedCurve.CurveType type = ECNamedCurve.getCurveType(ECNamedCurve.getCurveName(params));
		if (type == null) {
			throw new InvalidKeyException("The card knows no named curve of the EC public key's parameters");
		}
		try {
			return tokenBuild("ECC-PUBL", ecKeyValues(type, params.getCurve().getField().getFieldSize(),
					ECParameters.encodePoint(key.getW(), params.getCurve())));
		} catch (IOException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}


	/**
	 * The EC key pair of a generated token: a token key keeps the token in the clear as its external token
	 * and the imported one as its token; a PKDS key is stored under its label (a generated one if none was given).
	 */
	private KeyPair toEcKeyPair(byte[] token) {
		try {
			ECPublicKey publicKey = ecPublicKey(extractPublicKey(token));
			if (ecAttributes.getKeyType() == 2) {
				return new KeyPair(publicKey, new ECPrivateHWKey(token, importExternalToken(token, KeyPairAlgorithm.EC),
						publicKey.getParams(), ecAttributes));
			}
			return new KeyPair(publicKey, new ECPrivateHWKey(storeInPkds(token), publicKey.getParams(), ecAttributes));
		} catch (InvalidKeyException | InvalidParameterSpecException e) {
			throw new ProviderException(e.getMessage(), e);
		}
	}

	/**
	 * The EC public key of a public key token, as KeyBlobCodec.parsePublicKey reads it: curve type at 16, p bits
	 * at 18, Q length at 20, Q from 22.
	 */
	private static ECPublicKey ecPublicKey(byte[] token) throws InvalidKeyException, InvalidParameterSpecException {
		ByteBuffer b = ByteBuffer.wrap(token);
		ECParameterSpec params = ECNamedCurve.getParameterSpec(ECNamedCurve.CurveType.fromCode(token[16]), b.getShort(18));
		if (params == null) {
			throw new InvalidKeyException("The card gave a key on a curve it does not name");
		}
		try {
			return new ECPublicKey(token, ECParameters.decodePoint(Arrays.copyOfRange(token, 22, 22 + b.getShort(20)),
					params.getCurve()), params);
		} catch (IOException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}

	/** The key value structure of CSNDPKB for EC: curve type, 0, p bits, d length 0, Q length, then Q. */
	private static byte[] ecKeyValues(ECNamedCurve.CurveType type, int bits, byte[] q) {
		return ByteBuffer.allocate(8 + q.length).put(type.getCode()).put((byte) 0).putShort((short) bits)
				.putShort((short) 0).putShort((short) q.length).put(q).array();
	}

	/** The usage keyword of a key: SIG-ONLY (3) or KEY-MGMT (4). */
	private static String usageKeyword(KeyHWAttributes attributes) {
		return attributes.getKeyUsage() == 3 ? "SIG-ONLY" : "KEY-MGMT";
	}

	private static byte[] tokenBuild(String rules, byte[] keyValues) {
		byte[] token = new byte[TOKEN_FIELD];
		hikmNativeInteger tokenLength = new hikmNativeInteger(TOKEN_FIELD);
		hikmNativeInteger rc = new hikmNativeInteger(0);
		hikmNativeInteger rsn = new hikmNativeInteger(0);
		hikmNativeInteger none = new hikmNativeInteger(0);
		new HIKM().CSNDPKBJ(rc, rsn, none, new byte[0], new hikmNativeInteger(rules.length() / 8), field(rules),
				new hikmNativeInteger(keyValues.length), keyValues, none, new byte[0], none, new byte[0], none,
				new byte[0], none, new byte[0], none, new byte[0], none, new byte[0], tokenLength, token);
		check("CSNDPKB", rc, rsn);
		return Arrays.copyOf(token, tokenLength.getValue());
	}

	private static byte[] magnitude(BigInteger value) {
		byte[] b = value.toByteArray();
		return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
	}

	/** A label (Latin-1, padded to 64 bytes) as the card takes it: in the card's charset. */
	static byte[] cardLabel(byte[] label) {
		byte[] padded = LabelUtils.padLabel(label, ByteStringCodec.latin1Charset);
		return ByteStringCodec.isStrictCharsets() ? ByteStringCodec.latin1ToNativeChecked(padded) : padded;
	}

	/** Rule-array keywords (8 characters each, blank-padded) in the card's charset. */
	static byte[] field(String rules) {
		return ByteStringCodec.encodeString(String.format("%-" + (rules.length() + 7) / 8 * 8 + "s", rules));
	}

	static void check(String verb, hikmNativeInteger rc, hikmNativeInteger rsn) {
		if (rc.getValue() != 0) {
			throw new JCECCARuntimeException(1, verb, "return code " + rc.getValue() + ", reason code " + rsn.getValue(),
					rc.getValue(), rsn.getValue());
		}
	}

	// ---- DSA ----

	private DSAParameterSpec dsaParameters;
	private DSAKeyHWAttributes dsaAttributes;

	/**
	 * Sets up a DSA key pair: the size of the prime p (512 to 1024 bits, a multiple of 64), the attributes
	 * of the private key (a key stored in the PKDS under the label), the label and the domain parameters.
	 * The card draws its own random numbers: random is not used.
	 */
	void initialize(int keySize, java.security.SecureRandom random, DSAKeyHWAttributes attributes, byte[] label,
			DSAParameterSpec parameters) {
		if (keySize < 512 || keySize > 1024 || keySize % 64 != 0) {
			throw new InvalidParameterException("DSA prime size " + keySize + " is not from 512 to 1024 bits in steps of 64");
		}
		this.keySize = keySize;
		this.dsaAttributes = attributes;
		this.label = label;
		this.dsaParameters = parameters;
	}

	/** The public key token of a DSA public key, for signature verification. */
	byte[] buildPublicKeyToken(DSAPublicKey key) {
		return tokenBuild("DSS-PUBL", dsaKeyValues(key.getY()));
	}

	/** The DSS private key skeleton of the domain parameters set up. */
	private byte[] buildDsaKeyToken() {
		return tokenBuild("DSS-PRIV", dsaKeyValues(null));
	}


	/** The key pair of a generated DSS token, stored in the PKDS under its label (a generated one if none was given). */
	private KeyPair toDsaKeyPair(byte[] token) {
		return dsaKeyPair(extractPublicKey(token), storeInPkds(token));
	}

	/**
	 * The DSA key pair stored in the PKDS under a label, given in the native charset as KeyLabelKeySpec gives
	 * it: its public key, and the private key by the label.
	 */
	private KeyPair dsaKeyPair(byte[] label) {
		byte[] padded = LabelUtils.padLabel(ByteStringCodec.nativeToLatin1(label), ByteStringCodec.latin1Charset);
		return dsaKeyPair(extractPublicKey(cardLabel(padded)), padded);
	}

	/**
	 * The key pair of a DSS public key token (section 0x03: p size in bits at 12, the lengths of p, q, g, y
	 * from 14, then p, q, g, y from 22) and a private key's label.
	 */
	private KeyPair dsaKeyPair(byte[] publicToken, byte[] privateLabel) {
		ByteBuffer b = ByteBuffer.wrap(publicToken);
		BigInteger[] v = new BigInteger[4];
		int at = 22;
		for (int i = 0; i < 4; i++) {
			int length = b.getShort(14 + 2 * i);
			v[i] = new BigInteger(1, Arrays.copyOfRange(publicToken, at, at + length));
			at += length;
		}
		try {
			return new KeyPair(new DSAPublicKey(v[3], v[0], v[1], v[2]),
					new DSAPrivateHWKey(privateLabel, v[0], v[1], v[2], dsaAttributes));
		} catch (InvalidKeyException e) {
			throw new ProviderException(e.getMessage(), e);
		}
	}

	/**
	 * The key value structure of CSNDPKB for DSS: the size of p in bits, the lengths of p, q, g, y, x, then
	 * p, q, g and y (none for a skeleton); x is never given.
	 */
	private byte[] dsaKeyValues(BigInteger y) {
		byte[][] v = { magnitude(dsaParameters.getP()), magnitude(dsaParameters.getQ()), magnitude(dsaParameters.getG()),
				y == null ? new byte[0] : magnitude(y), new byte[0] };
		ByteBuffer b = ByteBuffer.allocate(12 + Arrays.stream(v).mapToInt(x -> x.length).sum());
		b.putShort((short) keySize);
		for (byte[] x : v) {
			b.putShort((short) x.length);
		}
		for (byte[] x : v) {
			b.put(x);
		}
		return b.array();
	}
}
