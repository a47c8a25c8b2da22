package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

/**
 * This class implements the parameter set used with Password-Based Encryption
 * (PBE).
 */
public final class PBEParameters extends AlgorithmParametersSpi {
	// The salt
	private byte[] salt;

	// The iteration count
	private int iterationCount;

	private static Debug debug;

	private static String debugName;

	// Decoded string table
	private static final String[] strings;

	static {
		String[] tmp = new String[21];
		int count = 0;

		// Encoded strings, each chunk preceded by its length
		String data = "6\006jkD\031adG>\"B\003$uI?%YW$\0256\006jkD\031adG>\"B\003$uI?%YW$ cH9>]\035kdR//\015\035edG'.Y\010v6U:.NMgzG98\012sH-\"C\010MxO>\016sH-\"C\010Pyu>9D\003c%_H+;]\037kfT#*Y\010$fG8*@\010psTj8]\010g\177@#(L\031myH\016sH-\"C\010Pyu>9D\003c\027_H<*A\004`6O>._\014p\177I$kN\002qxR\"|G<*UCgd_:?BCwfC)e}/AFG8*@\010psT\031;H\016\020sH-\"C\010CsR\017%N\002`sB\020sH-\"C\010CsR\017%N\002`sB\012sH-\"C\010MxO>#s^>9LM`wR+kL\013psTj?E\010$Fd\017k]\014vwK/?H\037w\0126\006jk^\014hb\034j\026sH-\"C\010CsR\032*_\014isR/9~\035au(Fd\017k]\014vwK/?H\037$sH)$I\004jq\006#8\015\003kb\006+k~(UCc\004\010h-uI'eD\017i8E82]\031k8N.<_.GW\010:9B\033mrC8e}/AFG8*@\010psT9\007~B=9n.E\026sH-\"C\010CsR\032*_\014isR/9~\035au%Fd\017k]\014vwK/?H\037$sH)$I\004jq\006\"*^ManR8*\015\011ebG";
		int dataLength = data.length();
		int chunkLength = 21;
		int index = -1;
		int key = 34;
		boolean secondTable = false;

		while (true) {
			char[] s = data.substring(++index, index + chunkLength).toCharArray();
			int pos = 0;

			// Shift every character, at least the first one.
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 52;
					break;

				case 1:
					mask = 4;
					break;

				case 2:
					mask = 104;
					break;

				case 3:
					mask = 105;
					break;

				case 4:
					mask = 15;
					break;

				case 5:
					mask = 79;
					break;

				default:
					mask = 38;
					break;
				}

				s[pos] = (char) (s[pos] ^ (key ^ mask));
				pos++;
			} while (pos < s.length);

			tmp[count++] = new String(s).intern();

			if ((index += chunkLength) < dataLength) {
				chunkLength = data.charAt(index);
				continue;
			}

			if (secondTable)
				break;

			// Continue with the second table
			secondTable = true;
			data = "CB=/E\015uvQo=X\015b3@#/[\033!pB! G\034!qFo\"G\011evGun";
			dataLength = data.length();
			chunkLength = 39;
			index = -1;
			key = 39;
		}

		strings = tmp;
		debug = Debug.getInstance(strings[17]);
		debugName = strings[16];
	}

	/**
	 * Initialize the parameters for PBE with the given algorithm parameter
	 * specification.
	 * 
	 * @param paramSpec
	 *            the algorithm parameter specification
	 * @exception InvalidParameterSpecException
	 *                if the given algorithm parameter specification is inappropriate
	 *                for the initialization of this parameter set. This parameter
	 *                set supports algorithm parameters specified by
	 *                PBEParameterSpec.
	 */
	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {

		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, debugName, strings[11], paramSpec);
		}

		if (!(paramSpec instanceof PBEParameterSpec)) {
			if (debug != null) {
				debug.text(Debug.TYPE_PUBLIC, debugName, strings[11], strings[5]);
			}

			throw new InvalidParameterSpecException(strings[5]);
		}
		this.salt = ((PBEParameterSpec) paramSpec).getSalt().clone();
		this.iterationCount = ((PBEParameterSpec) paramSpec).getIterationCount();

		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, debugName, strings[11]);
		}
	}

	/**
	 * Import the parameters into this PBEParameterSet. The DER encoded
	 * representation is:
	 * 
	 * PBEParameter :: = SEQUENCE { salt Octet String, iterationCount Integer } The
	 * "salt" is the salt whereas the "iterationCount" is the number of iterations
	 * desired.
	 * 
	 * @param params
	 *            the encoded parameters
	 * @exception IOException
	 *                if there is a problem with the parameters
	 */
	protected void engineInit(byte[] params) throws IOException {

		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, debugName, strings[3], params);
		}
		try {
			DerValue derVal = new DerValue(params);
			if (derVal.getTag() != DerValue.tag_Sequence) {

				throw new IOException(strings[15]);
			}
			derVal.getData().reset();
			this.salt = derVal.getData().getOctetString();
			this.iterationCount = derVal.getData().getInteger().intValue();
			// reject trailing encoded data
			if (derVal.getData().available() != 0) {

				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, debugName, strings[11], strings[12]);
				}

				throw new IOException(strings[19]);
			}
		} catch (NumberFormatException ex) {

			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, debugName, strings[11], ex);
			}

			throw new IOException(strings[7]);
		}

		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, debugName, strings[11]);
		}
	}

	/**
	 * Import the parameters into this PBEParameterSet. The DER encoded
	 * representation is:
	 * 
	 * PBEParameter :: = SEQUENCE { salt Octet String, iterationCount Integer } The
	 * "salt" is the salt whereas the "iterationCount" is the number of iterations
	 * desired.
	 * 
	 * @param params
	 *            the encoded parameters
	 * @param decodingMethod
	 *            (ignored) the name of the decoding scheme.
	 * @exception IOException
	 *                if there is a problem with the parameters
	 */
	protected void engineInit(byte[] params, String decodingMethod) throws IOException {

		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, debugName, strings[11], params, decodingMethod);
		}
		engineInit(params);

		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, debugName, strings[11]);
		}
	}

	/**
	 * Returns a (transparent) specification of this PBE parameter set.
	 * 
	 * @param paramSpec
	 *            the specification class in which the parameters should be returned.
	 * @return the specification of this parameter set
	 * @exception InvalidParameterSpecException
	 *                if there is a problem generating the parameters, or if the
	 *                specification class is not supported.
	 */
	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {

		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, debugName, strings[14], paramSpec);
		}
		try {
			Class pbeSpecClass = Class.forName(strings[8]);
			if (pbeSpecClass.isAssignableFrom(paramSpec)) {

				if (debug != null) {
					debug.exit(Debug.TYPE_FINE, debugName, strings[18], new PBEParameterSpec(this.salt, this.iterationCount));
				}
				return new PBEParameterSpec(this.salt, this.iterationCount);
			}
			if (debug != null) {
				debug.text(Debug.TYPE_PUBLIC, debugName, strings[18], strings[2]);
			}

			throw new InvalidParameterSpecException(strings[5]);
		} catch (ClassNotFoundException ex) {

			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, debugName, strings[18], ex);
			}

			throw new InvalidParameterSpecException(strings[20] + ex.getMessage());

		}

	}

	/**
	 * Returns the parameter set in DER-encoded format. The ASN.1 syntax for these
	 * parameters is:
	 * 
	 * PBEParameter ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER }
	 * 
	 * @return the parameter set in DER-encoded format.
	 * @exception IOException
	 *                on encoding errors.
	 */
	protected byte[] engineGetEncoded() throws IOException {

		DerOutputStream out = new DerOutputStream();
		DerOutputStream bytes = new DerOutputStream();
		byte[] encoded = null;

		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, debugName, strings[9]);
		}
		bytes.putOctetString(this.salt);
		bytes.putInteger(BigInteger.valueOf(this.iterationCount));
		out.write(DerValue.tag_Sequence, bytes);
		encoded = out.toByteArray();

		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, debugName, strings[10], encoded);
		}
		return encoded;
	}

	/**
	 * Returns the parameter set in DER-encoded format. The ASN.1 syntax for these
	 * parameters is:
	 * 
	 * PBEParameter ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER }
	 * 
	 * @param encodingMethod
	 *            (ignored) the name of the encoding method.
	 * @return the parameter set in DER-encoded format.
	 * @exception IOException
	 *                on encoding errors.
	 */
	protected byte[] engineGetEncoded(String encodingMethod) throws IOException {

		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, debugName, strings[10], encodingMethod);
		}
		byte[] encoded = engineGetEncoded();

		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, debugName, strings[10], encoded);
		}
		return encoded;
	}

	/**
	 * Returns a formatted string describing the parameters.
	 * 
	 * @return a formatted string describing the parameters.
	 */
	protected String engineToString() {

		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, debugName, strings[6]);
		}
		String result = strings[13];

		Base64Encoder base64 = new Base64Encoder();
		result += base64.encodeBuffer(this.salt);

		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, debugName, strings[4], result + strings[0] + (BigInteger.valueOf(this.iterationCount)).toString() + "\n");
		}

		return result + strings[1] + (BigInteger.valueOf(this.iterationCount)).toString() + "\n";
	}

}
