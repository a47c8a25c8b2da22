/*
 * Represents a DSA public key in X.509 form that also carries a hardware public key token derived
 * from it. Both constructors first set up the algorithm identifier and key bits. They then
 * configure a KeyPairUtils with the bit length of p and the DSA domain parameters. Only after that
 * do they ask it to build the token from this key, so the object passed in already has its
 * parameters in place. Encoding and parameter failures are rethrown as InvalidKeyException.
 * getParams turns the stored algorithm identifier into DSA parameters, and parseKeyBits reads y
 * back from the DER key bits.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgIdDSA;
import com.ibm.security.x509.X509Key;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Security;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

final class DSAPublicKey extends X509Key implements java.security.interfaces.DSAPublicKey, Serializable {
	private BigInteger y;
	/**
	 * A static counter shared by all instances. Only the byte-array constructor draws from it, so
	 * keys built from y, p, q and g keep id at its default of 0.
	 */
	static int number;
	private byte token[];
	private int id;
	static final long serialVersionUID = 3427401475246011291L;
	private static Debug debug;
	private static String className;
	static private final String[] stringTable;

	static {
		// Builds the string table from the encoded segments, each segment prefixed by its length.
		String[] sa = new String[22];
		int i = 0;
		// The layout matches the other table: a first segment of fixed length, then segments each
		// preceded by a length character, decoded character by character and interned into sa in
		// order.
		String str = "\005\0000#\015{\177,6Qp\024ssa:\002#\023fbaf@1]}yabA1I\024\005\0000#\015|t-:\022#\026loKsQzG)\01412\003p\030Bs8\021\030w\016\004&6\005Z\036\010\021<I>LU\002\022QG.H61&\023o\024j6*6\010\011])o{s,\"<\034-\024k{o0\003z\015}yo;\025t\017JU\000}\001q\022\177\177%6\003-9ZW\021&\023o\024j]$*\0105<\"w\017`x&\014\005\0000S\010kz(0:f\004\007)7\006q>JW\030\010=\007b\021`ra\027\"B]yc#?\030`]bs8iQ\014\005\0000S\010kz(0:f\004\0105<\"w\017`x&\010&6\005W\022bs/\035\005\0000#\015|t-:\022#\026loa6\037`\022msa6\003q\022{,a\010&6\005W\022bs/\011&6\005S\034{w, \011\010\021<I>LU\002\0221\005\0000#\015{\177,6Qp\024ssa<\027#\011asa8\024z]`ea=\036w]<'ss\005l]8&sgQa\024}e\011&6\005S\034{w, \004&6\005Z";
		int n = str.length();
		int len = 33;
		int j = -1;
		int mask = 34;
		int x = -1;
		for (;;) {
			j++;
			String substr = str.substring(j, j + len);
			char[] ca = substr.toCharArray();
			int k = 0;
			do {
				char c = ca[k];
				int y;
				switch (k % 7) {
					case 0:
						y = 99;
						break;
					case 1:
						y = 113;
						break;
					case 2:
						y = 83;
						break;
					case 3:
						y = 33;
						break;
					case 4:
						y = 95;
						break;
					case 5:
						y = 43;
						break;
					default:
						y = 52;
						break;
				}
				ca[k] = (char) (c ^ (mask ^ y));
				k++;
			} while (k < ca.length);
			String intern = new String(ca).intern();
			sa[i++] = intern;
			j += len;
			if (j < n) {
				len = str.charAt(j);
				continue;
			}
			if (x == 0)
				break;
			// Second block of encoded segments, decoded with a different mask
			str = "X[j\031q+\032Qxq\036g\011axU W%<k{";
			n = str.length();
			len = 12;
			j = -1;
			mask = 75;
			x = 0;
		}
		stringTable = sa;
		// The counter starts at zero, so the first key built from bytes gets id 0.
		number = 0;
		debug = Debug.getInstance(stringTable[8]);
		className = stringTable[5];
	}

	public DSAPublicKey(BigInteger y, BigInteger p, BigInteger q, BigInteger g) throws InvalidKeyException {
		if (debug != null) {
			final Object parms[] = {y, p, q, g};
			debug.entry(Debug.TYPE_PUBLIC, className, stringTable[7], parms);
		}
		this.y = y;
		this.algid = new AlgIdDSA(p, q, g);
		KeyPairUtils keyPairUtils = new KeyPairUtils();
		try {
			// The key bits are y wrapped as a DER INTEGER. encode() is called only once both algid
			// and these bits are set.
			this.key = new DerValue(DerValue.tag_Integer, y.toByteArray()).toByteArray();
			this.encode();
		}
		catch (IOException e) {
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, stringTable[7], e);
			throw new InvalidKeyException(stringTable[13] + e.getMessage());
		}
		try {
			DSAParams dsaParams = this.getParams();
			DSAParameterSpec param = new DSAParameterSpec(dsaParams.getP(), dsaParams.getQ(), dsaParams.getG());
			// For example, a 1024-bit p passes 1024 along with the parameter spec read back
			// through getParams.
			keyPairUtils.initialize(p.bitLength(), null, null, null, param);
		}
		catch (InvalidParameterException e) {
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, stringTable[7], e);
			// The parameter failure becomes InvalidKeyException, so callers of the constructor see
			// one checked exception type.
			throw new InvalidKeyException(stringTable[0]);
		}
		this.token = keyPairUtils.buildPublicKeyToken(this);
		if (debug != null) {
			debug.exit(Debug.TYPE_PUBLIC, className, stringTable[7]);
		}
	}

	public DSAPublicKey(byte[] encoded) throws InvalidKeyException {
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, className, stringTable[10], encoded);
		}
		KeyPairUtils keyPairUtils = new KeyPairUtils();
		// The id is taken before decoding, so a key whose decoding fails still uses up a counter
		// value.
		id = number++;
		// Decoding sets algid from the encoding, and the getParams call below depends on that.
		this.decode(encoded);
		try {
			keyPairUtils.initialize(getParams().getP().bitLength(), null, null, null, (DSAParameterSpec) getParams());
		}
		catch (InvalidParameterException e) {
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, stringTable[7], e);
			}
			throw new InvalidKeyException(stringTable[17]);
		}
		this.token = keyPairUtils.buildPublicKeyToken(this);
		if (debug != null) {
			debug.exit(Debug.TYPE_PUBLIC, className, stringTable[7]);
		}
	}

	@Override
	public BigInteger getY() {
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, className, stringTable[19]);
			debug.exit(Debug.TYPE_PUBLIC, className, stringTable[3], y);
		}
		return y;
	}
	/**
	 * Returns the stored array itself, so callers share it with this key.
	 */
	public byte[] getToken() {
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, className, stringTable[14]);
			debug.exit(Debug.TYPE_PUBLIC, className, stringTable[12], token);
		}
		return token;
	}
	@Override
	public DSAParams getParams() {
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, className, stringTable[18]);
		}
		try {
			// An identifier that already implements DSAParams is returned as it is. Otherwise the
			// parameters are converted from its AlgorithmParameters. The result is null when there
			// are none or when the conversion throws.
			if (algid instanceof DSAParams) {
				if (debug != null)
					debug.exit(Debug.TYPE_PUBLIC, className, stringTable[15], algid);
				return (DSAParams) algid;
			}
			else {
				AlgorithmParameters algParams = algid.getAlgParameters();
				if (algParams == null) {
					if (debug != null)
						debug.exit(Debug.TYPE_PUBLIC, className, stringTable[15], null);
					return null;
				}
				DSAParameterSpec params = algParams.getParameterSpec(DSAParameterSpec.class);
				if (debug != null)
					debug.exit(Debug.TYPE_PUBLIC, className, stringTable[15], params);
				return params;
			}
		}
		catch (InvalidParameterSpecException e) {
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, stringTable[15], e);
				debug.exit(Debug.TYPE_PUBLIC, className, stringTable[15], null);
			}
			return null;
		}
	}
	/**
	 * Reads the DER INTEGER in key as y, the inverse of the encoding in the first constructor. A
	 * malformed value becomes InvalidKeyException with the parse message appended.
	 */
	protected void parseKeyBits() throws InvalidKeyException {
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, stringTable[20]);
		try {
			DerInputStream in = new DerInputStream(this.key);
			this.y = in.getInteger();
		}
		catch (IOException e) {
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, stringTable[2], e);
			throw new InvalidKeyException(stringTable[9] + e.getMessage());
		}
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, stringTable[2]);
	}

	@Override
	public String toString() {
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, className, stringTable[6]);
			debug.exit(Debug.TYPE_PUBLIC, className, stringTable[11]);
		}
		// The prefix depends on whether either of two named providers is registered. The rest is y
		// in decimal followed by a newline, so y = 255 prints the prefix, then 255, then a line
		// break.
		if ((Security.getProvider(stringTable[21]) != null) || (Security.getProvider(stringTable[16]) != null))
			return stringTable[4] + y.toString() + "\n";
		else
			return stringTable[1] + y.toString() + "\n";
	}
}
