package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgIdRSA;
import com.ibm.security.x509.X509Key;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Security;

/**
  The RSA public key, as defined in PKCS #1.
 */

final class RSAPublicKey extends X509Key implements java.security.interfaces.RSAPublicKey, Serializable {

    static final long serialVersionUID = 5424059953276639461L;

    private BigInteger modulus;
    private BigInteger publicExponent;
    private byte[] token;

    // Debug info
    private static Debug debug;
    private static String className;
    private static final String[] strings = hdwrCCAStringDecrypt();

    static {
	debug = Debug.getInstance(strings[13]);
	className = strings[8];
    }

    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent)
	throws java.security.InvalidKeyException, 
	java.lang.InternalError
      {

	if (debug != null) {
		debug.entry(Debug.TYPE_PUBLIC,
			className,
			strings[3],
			modulus,
			publicExponent);
	}
	KeyPairUtils	keyPairUtils = new KeyPairUtils();
        this.algid = new AlgIdRSA();
	this.modulus = modulus;
	this.publicExponent = publicExponent;

	try {
	    DerValue [] elements = new DerValue[2];

	    elements[0] = new DerValue(DerValue.tag_Integer, 
				       modulus.toByteArray());
	    elements[1] = new DerValue(DerValue.tag_Integer, 
				       publicExponent.toByteArray());

	    DerOutputStream out = new DerOutputStream();
	    out.putSequence(elements);
	    this.key  = out.toByteArray();

	    encode();
	} catch (IOException e) {
		if (debug != null) {
			debug.exception(Debug.TYPE_PUBLIC,
				className,
				strings[3],
				e);
		}
	    throw new InvalidKeyException(strings[0] + e.getMessage());
	}

	try {
            keyPairUtils.initialize(this.modulus.bitLength(),null,null,null);
	} catch (InvalidParameterException e) {
		if (debug != null) {
			debug.exception(Debug.TYPE_PUBLIC,
				className,
				strings[3],
				e);
		}
	    throw new java.lang.InternalError(strings[18]);
	}

        this.token = keyPairUtils.buildPublicKeyToken(this);
	 if (debug != null) {
		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[3]);
	}
    }


    public RSAPublicKey(byte[] encodedkey)
	throws java.security.InvalidKeyException, 
	java.lang.InternalError
      {

	if (debug != null) {
		debug.entry(Debug.TYPE_PUBLIC,
			className,
			strings[20],
			encodedkey);
	}


	KeyPairUtils	keyPairUtils = new KeyPairUtils();
	this.decode(encodedkey);

	try {
 	    keyPairUtils.initialize(this.getModulus().bitLength(),null,null,null);
	} catch (InvalidParameterException e) {
		if (debug != null) {
			debug.exception(Debug.TYPE_PUBLIC,
				className,
				strings[3],
				e);
		}
	    throw new java.lang.InternalError(strings[7]);
	}
 
        this.token = keyPairUtils.buildPublicKeyToken(this);
	 if (debug != null) {
		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[3]);
	}
    }

    /**
       Returns the modulus.
       @return  the modulus.
    */
    public BigInteger getModulus()
      {
	BigInteger	mod = this.modulus;
	 if (debug != null) {
		debug.entry(Debug.TYPE_PUBLIC,
			className,
			strings[10]);
		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[5],mod);
	}
	return mod;
      }

    /**
       Returns the public exponent.
       @return  the public exponent.
    */
    public BigInteger getPublicExponent()
      {
	if (debug != null) {
		debug.entry(Debug.TYPE_PUBLIC,
			className,
			strings[14]);
		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[9],publicExponent);
	}
	return this.publicExponent;
      }

    /**
     * Returns the key token built for this public key.
     *
     * @return the key token.
     */

    public byte[] getToken() {
	if (debug != null) {
		debug.entry(Debug.TYPE_PUBLIC,
			className,
			strings[23]);

		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[17],token);
	}

	return token;
    }

    public String toString() {
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC,
				className,
				strings[2]);
		}
	StringBuffer str = null;
	if (Security.getProvider(strings[22]) != null ||
	    Security.getProvider(strings[6]) != null){
	    str = new StringBuffer(strings[21]);
	} else{
	    str = new StringBuffer(strings[16]);
	}
		if (debug != null) {
			debug.exit(Debug.TYPE_PUBLIC,
				className,
				strings[19]);
		}
	return str.append(strings[15] + modulus.toString() + strings[11] + 
			publicExponent.toString() + "\n").toString();
    }

    /**
     * Parses the key.
     */
    protected void parseKeyBits() throws InvalidKeyException
      {
	if (debug != null) {
	  debug.entry(Debug.TYPE_PUBLIC,
		      className,
		      strings[12]);
	}

	try {
	    DerInputStream	in = new DerInputStream(key);
	    DerValue[]		seq = in.getSequence(2);

	    modulus = seq[0].getInteger();
	    publicExponent = seq[1].getInteger();
	    
	} catch (Exception e) {
		if (debug != null) {
			debug.exception(Debug.TYPE_PUBLIC,
				className,
				strings[4],
				e);
		}
	    throw new InvalidKeyException(strings[1] + e.getMessage());
	}
	if (debug != null) {
		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[4]);
	}
      }

    static private String[] hdwrCCAStringDecrypt(){
	String[] strings = new String[24];
	int idx = 0;
	idx = decryptStringBlock("", 22, 92, strings, idx);
	decryptStringBlock("", 9, 62, strings, idx);
	return strings;
    }

    /*
     * Decodes one block of XOR-encoded strings into strings, starting at idx.
     * After the first string, each string is preceded by a char holding its length.
     */
    static private int decryptStringBlock(String s, int limit, int key, String[] strings, int idx){
	int offset = 0, lastOffset = s.length();
	char[] strChar;
	while (true) {
		strChar = s.substring(offset,offset + limit).toCharArray();
	    	for(int c = 0 ; c < strChar.length ; c++){
			int charShift;
			switch (c%7){
				case 0: { charShift=62; break; }
				case 1: { charShift=60; break; }
				case 2: { charShift=88; break; }
				case 3: { charShift=63; break; }
				case 4: { charShift=50; break; }
				case 5: { charShift=96; break; }
				default: { charShift=57;  break; }
			}
			strChar[c] = (char)(strChar[c] ^ (key ^ charShift));
		}
		strings[idx++] = new String(strChar).intern();
		offset+=limit;
		if (offset >= lastOffset)
			return idx;
		limit = s.charAt(offset++);
	}
    }
}
