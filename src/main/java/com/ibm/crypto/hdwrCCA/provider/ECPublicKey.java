package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.security.x509.AlgorithmId;
import com.ibm.security.x509.X509Key;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.InvalidParameterSpecException;

/**
 * An EC public key: X.509 encoded (id-ecPublicKey with the curve's parameters, the point uncompressed),
 * and, for signature verification on the card, its CCA public key token (the one the card gave, or one built
 * with PKA Key Token Build when first asked for).
 */
public final class ECPublicKey extends X509Key implements java.security.interfaces.ECPublicKey {

	private static final long serialVersionUID = 1L;

	private ECPoint w;

	private ECParameterSpec params;

	private byte[] token;

	/** A key from its X.509 encoding. */
	ECPublicKey(byte[] encoded) throws InvalidKeyException {
		decode(encoded);
	}

	/** A key of a point on a curve. */
	ECPublicKey(ECPoint w, ECParameterSpec params) throws InvalidParameterSpecException {
		this(null, w, params);
	}

	/** A key of a point on a curve, with its public key token (null: built when asked for). */
	ECPublicKey(byte[] token, ECPoint w, ECParameterSpec params) throws InvalidParameterSpecException {
		this.token = token == null ? null : token.clone();
		this.w = w;
		this.params = params;
		algid = new AlgorithmId(AlgorithmId.EC_oid, ECParameters.createAlgorithmParameters(params));
		try {
			key = ECParameters.encodePoint(w, params.getCurve());
		} catch (IOException e) {
			throw new InvalidParameterSpecException(e.getMessage());
		}
	}

	/** Reads the curve from the algorithm identifier and the point from the key bits. */
	@Override
	protected void parseKeyBits() throws IOException, InvalidKeyException {
		AlgorithmParameters parameters = algid.getAlgParameters();
		if (parameters == null) {
			throw new InvalidKeyException("The algorithm identifier has no EC parameters that can be read");
		}
		try {
			params = parameters.getParameterSpec(ECParameterSpec.class);
		} catch (InvalidParameterSpecException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
		w = ECParameters.decodePoint(key, params.getCurve());
	}

	@Override
	public ECPoint getW() {
		return w;
	}

	@Override
	public ECParameterSpec getParams() {
		return params;
	}

	@Override
	public String getAlgorithm() {
		return "EC";
	}

	/** The public key token; InvalidKeyException where the curve is none the card knows. */
	byte[] getToken() throws InvalidKeyException {
		if (token == null) {
			token = new KeyPairUtils().buildPublicKeyToken(this);
		}
		return token.clone();
	}
}
