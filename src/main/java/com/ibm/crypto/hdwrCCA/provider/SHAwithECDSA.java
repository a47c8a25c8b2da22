package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.crypto.pkcs11impl.provider.PKCS11PrivateKey;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.InvalidParameterSpecException;

/**
 * ECDSA on the card with a SHA digest: the digest of the data is signed by Digital Signature Generate
 * (CSNDDSG, ECDSA) and verified by Digital Signature Verify (CSNDDSV). The card's signature r || s is given
 * as the DER SEQUENCE { INTEGER r, INTEGER s } of X9.62, as other providers give and take it.
 * Signs with a key of this provider, a sensitive PKCS#11 key whose label names a key in the PKDS, or any
 * other EC private key (brought onto the card as a token key); verifies with any EC public key.
 */
class SHAwithECDSA extends SignatureSpi {

	private final MessageDigest digest;

	private final String algorithm;

	/** The private key: an internal token or a PKDS label. */
	private byte[] token;

	private byte[] publicToken;

	/** The length of r and of s in the card's signature: that of the curve's order. */
	private int length;

	/** An ECDSA signature with a digest (e.g. "SHA1") under its standard name (e.g. "SHA1withECDSA"). */
	SHAwithECDSA(String digestAlgorithm, String algorithm) throws NoSuchAlgorithmException {
		this.digest = MessageDigest.getInstance(digestAlgorithm);
		this.algorithm = algorithm;
	}

	@Override
	protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
		if (key instanceof ECPrivateHWKey) {
			token = ((ECPrivateHWKey) key).getToken();
		} else if (key instanceof PKCS11PrivateKey && key instanceof ECPrivateKey
				&& Boolean.TRUE.equals(((PKCS11PrivateKey) key).getSensitive())) {
			String label = KeyAttributes.isFlagSet((PKCS11PrivateKey) key) ? KeyAttributes.getLabel((PKCS11PrivateKey) key) : null;
			if (label == null) {
				throw new InvalidKeyException("The sensitive PKCS#11 key names no key of the card by its label");
			}
			token = label.getBytes(StandardCharsets.ISO_8859_1);
		} else if (key instanceof ECPrivateKey) {
			token = EcKeyConverter.toHardwareKey((ECPrivateKey) key,
					new ECHWKeyAttributes((byte) 2, ECHWKeyAttributes.DEFAULT_USAGE)).getToken();
		} else {
			throw new InvalidKeyException(algorithm + " signs with an EC private key, not " + key);
		}
		digest.reset();
	}

	@Override
	protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
		if (!(key instanceof java.security.interfaces.ECPublicKey)) {
			throw new InvalidKeyException(algorithm + " verifies with an EC public key, not " + key);
		}
		java.security.interfaces.ECPublicKey ec = (java.security.interfaces.ECPublicKey) key;
		try {
			publicToken = (key instanceof ECPublicKey ? (ECPublicKey) key : new ECPublicKey(ec.getW(), ec.getParams())).getToken();
		} catch (InvalidParameterSpecException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
		length = (ec.getParams().getOrder().bitLength() + 7) / 8;
		digest.reset();
	}

	@Override
	protected void engineUpdate(byte b) {
		digest.update(b);
	}

	@Override
	protected void engineUpdate(byte[] b, int offset, int length) {
		digest.update(b, offset, length);
	}

	/** The digest is signed as it is (no DigestInfo): the data of the verb, not a hash to be wrapped. */
	@Override
	protected byte[] engineSign() throws SignatureException {
		byte[] hash = digest.digest();
		byte[] rs = new Crypto().sign(token, hash, 0, hash.length, Crypto.Algorithm.ECDSA, false, algorithm);
		int half = rs.length / 2;
		try {
			DerOutputStream body = new DerOutputStream();
			body.putInteger(new BigInteger(1, java.util.Arrays.copyOfRange(rs, 0, half)));
			body.putInteger(new BigInteger(1, java.util.Arrays.copyOfRange(rs, half, rs.length)));
			return new DerValue(DerValue.tag_Sequence, body.toByteArray()).toByteArray();
		} catch (IOException e) {
			throw new SignatureException(e.getMessage(), e);
		}
	}

	/** False where r or s is not a number of the order's length; SignatureException where it is not DER. */
	@Override
	protected boolean engineVerify(byte[] signature) throws SignatureException {
		byte[] hash = digest.digest();
		BigInteger[] values = new BigInteger[2];
		try {
			DerInputStream in = new DerInputStream(signature);
			DerValue[] rs = in.getSequence(2);
			if (rs.length != 2 || in.available() != 0) {
				throw new IOException("Not a SEQUENCE of two INTEGERs alone");
			}
			values[0] = rs[0].getInteger();
			values[1] = rs[1].getInteger();
		} catch (IOException e) {
			throw new SignatureException("Invalid encoding of an ECDSA signature: " + e.getMessage(), e);
		}
		byte[] cardSignature = new byte[2 * length];
		for (int i = 0; i < 2; i++) {
			if (values[i].signum() <= 0 || values[i].bitLength() > 8 * length) {
				return false;
			}
			byte[] v = values[i].toByteArray();
			int n = Math.min(v.length, length);
			System.arraycopy(v, v.length - n, cardSignature, (i + 1) * length - n, n);
		}
		return new Crypto().verify(publicToken, hash, 0, hash.length, cardSignature, 0, cardSignature.length, Crypto.Algorithm.ECDSA, false,
				algorithm);
	}

	@Override
	protected void engineSetParameter(String param, Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected Object engineGetParameter(String param) {
		throw new UnsupportedOperationException();
	}
}
