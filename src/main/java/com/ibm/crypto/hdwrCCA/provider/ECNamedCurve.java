package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.Arrays;

/**
 * The named curves the card knows, by name, other names and OID: the NIST prime curves (CCA curve type
 * prime) and the Brainpool curves (curve type Brainpool). Their domain parameters are the JDK's own (SunEC's
 * curve table); a curve SunEC does not list is left out.
 */
final class ECNamedCurve {

	/** The CCA curve types, with their code in key tokens and key value structures. */
	enum CurveType {
		NISTPRIME((byte) 0), BRAINPOOL((byte) 1);

		private final byte code;

		CurveType(byte code) {
			this.code = code;
		}

		byte getCode() {
			return code;
		}

		/** The curve type of a code; null for a code the card does not use. */
		static CurveType fromCode(byte code) {
			for (CurveType type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			return null;
		}
	}

	/** Each curve: its standard name, OID and other names (prime curves before Brainpool, by size). */
	private static final String[][] CURVES = {
			{ "secp192r1", "1.2.840.10045.3.1.1", "NIST P-192", "prime192v1" },
			{ "secp224r1", "1.3.132.0.33", "NIST P-224" },
			{ "secp256r1", "1.2.840.10045.3.1.7", "NIST P-256", "prime256v1" },
			{ "secp384r1", "1.3.132.0.34", "NIST P-384" },
			{ "secp521r1", "1.3.132.0.35", "NIST P-521" },
			{ "brainpoolP160r1", "1.3.36.3.3.2.8.1.1.1" },
			{ "brainpoolP192r1", "1.3.36.3.3.2.8.1.1.3" },
			{ "brainpoolP224r1", "1.3.36.3.3.2.8.1.1.5" },
			{ "brainpoolP256r1", "1.3.36.3.3.2.8.1.1.7" },
			{ "brainpoolP320r1", "1.3.36.3.3.2.8.1.1.9" },
			{ "brainpoolP384r1", "1.3.36.3.3.2.8.1.1.11" },
			{ "brainpoolP512r1", "1.3.36.3.3.2.8.1.1.13" } };

	/** The domain parameters of CURVES[i] (null where SunEC has none). */
	private static final ECParameterSpec[] SPECS = new ECParameterSpec[CURVES.length];

	static {
		for (int i = 0; i < CURVES.length; i++) {
			try {
				AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC", "SunEC");
				parameters.init(new ECGenParameterSpec(CURVES[i][1]));
				SPECS[i] = parameters.getParameterSpec(ECParameterSpec.class);
			} catch (GeneralSecurityException e) {
				SPECS[i] = null;
			}
		}
	}

	private ECNamedCurve() {
	}

	/** The index of a curve by any of its names or its dotted OID; -1 if none. */
	private static int find(String name) {
		for (int i = 0; name != null && i < CURVES.length; i++) {
			if (SPECS[i] != null && Arrays.stream(CURVES[i]).anyMatch(name::equalsIgnoreCase)) {
				return i;
			}
		}
		return -1;
	}

	/** The index of the curve of these parameters (compared by value); -1 if none. */
	private static int find(ECParameterSpec spec) {
		for (int i = 0; spec != null && i < CURVES.length; i++) {
			ECParameterSpec known = SPECS[i];
			if (known != null && known.getCurve().equals(spec.getCurve()) && known.getGenerator().equals(spec.getGenerator())
					&& known.getOrder().equals(spec.getOrder()) && known.getCofactor() == spec.getCofactor()) {
				return i;
			}
		}
		return -1;
	}

	/** The prime curve of a size in bits (as KeyPairGenerator.initialize(int) asks); null if none. */
	static String getCurveNameForKeySize(int keySize) {
		for (int i = 0; i < CURVES.length; i++) {
			if (SPECS[i] != null && getCurveType(CURVES[i][0]) == CurveType.NISTPRIME && size(i) == keySize) {
				return CURVES[i][0];
			}
		}
		return null;
	}

	/** The curve type of a named curve; null if the name is none the card knows. */
	static CurveType getCurveType(String name) {
		int i = find(name);
		return i < 0 ? null : CURVES[i][0].startsWith("brainpool") ? CurveType.BRAINPOOL : CurveType.NISTPRIME;
	}

	/** The standard name of the curve of these parameters; null if they are no named curve the card knows. */
	static String getCurveName(ECParameterSpec spec) {
		int i = find(spec);
		return i < 0 ? null : CURVES[i][0];
	}

	/** The size in bits of a named curve (its field); -1 if the name is none the card knows. */
	static int getKeySize(String name) {
		int i = find(name);
		return i < 0 ? -1 : size(i);
	}

	/** The OID of the named curve of these parameters; null if they are no named curve. */
	static ObjectIdentifier getOid(ECParameterSpec spec) {
		int i = find(spec);
		if (i < 0) {
			return null;
		}
		try {
			return new ObjectIdentifier(Arrays.stream(CURVES[i][1].split("\\.")).mapToInt(Integer::parseInt).toArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The DER encoding of an OID (namedCurve of X9.62 ECParameters). */
	static byte[] encodeOid(ObjectIdentifier oid) throws IOException {
		DerOutputStream out = new DerOutputStream();
		out.putOID(oid);
		return out.toByteArray();
	}

	/** The parameters of a named curve, by one of its names or its dotted OID; null if none. */
	static ECParameterSpec getParameterSpec(String nameOrOid) {
		int i = find(nameOrOid);
		return i < 0 ? null : SPECS[i];
	}

	/** The parameters of the named curve of a curve type and size (as a CCA token gives them); null if none. */
	static ECParameterSpec getParameterSpec(CurveType type, int size) {
		for (int i = 0; i < CURVES.length; i++) {
			if (SPECS[i] != null && getCurveType(CURVES[i][0]) == type && size(i) == size) {
				return SPECS[i];
			}
		}
		return null;
	}

	private static int size(int i) {
		return SPECS[i].getCurve().getField().getFieldSize();
	}
}
