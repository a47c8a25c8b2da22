/*
 * Holds an RSA public key as its modulus and public exponent, stored through X509Key as key bits
 * that are a DER SEQUENCE of two INTEGERs, together with a token built by KeyPairUtils. One
 * constructor starts from the two numbers, writes the DER bits itself and calls encode; the other
 * calls decode on an existing encoding and relies on parseKeyBits to fill modulus and
 * publicExponent. Both constructors then size KeyPairUtils from the modulus bit length and build
 * the token from this object, so the two numbers must already be set at that point. Debug and
 * message strings come from the decodeStrings table, which is filled when the class loads.
 */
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
    /**
     * This initializer sits above the static block, so the table is filled before the block reads
     * strings[13] and strings[8].
     */
    private static final String[] strings = decodeStrings();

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
        // encode later writes algid together with key, so algid has to be set before encode runs.
        this.algid = new AlgIdRSA();
	this.modulus = modulus;
	this.publicExponent = publicExponent;

	try {
	    DerValue [] elements = new DerValue[2];

	    // toByteArray gives big-endian two's-complement bytes with a sign byte where needed (128
	    // becomes 0x00 0x80), which is the form a DER INTEGER takes.
	    elements[0] = new DerValue(DerValue.tag_Integer, 
				       modulus.toByteArray());
	    elements[1] = new DerValue(DerValue.tag_Integer, 
				       publicExponent.toByteArray());

	    DerOutputStream out = new DerOutputStream();
	    out.putSequence(elements);
	    this.key  = out.toByteArray();

	    // Only runs after key holds the SEQUENCE, because encode packs the key bits under the
	    // algorithm identifier.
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
            // The size comes from the modulus, so a 2048-bit modulus passes 2048. A rejected size
            // is reported as InternalError rather than InvalidKeyException.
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

        // Passes this object, whose modulus and exponent are already set, so the token is built
        // from the final key values.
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
	// After decode the modulus must be available, because the next step reads it through
	// getModulus.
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
	 if (debug != null) {
		debug.entry(Debug.TYPE_PUBLIC,
			className,
			strings[10]);
		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[5],modulus);
	}
	return this.modulus;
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
	// The prefix of the text depends only on whether either of the two named providers is
	// registered at call time.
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
	// Both numbers are printed in decimal, with a newline at the end.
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

	    // Reads the modulus first and the exponent second, the same order the numeric constructor
	    // writes them.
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

    static private String[] decodeStrings(){
	// Sized for every slot used in this class, whose highest index is 23.
	String[] strings = new String[24];
	int idx = 0;
	// The first string in this block is 22 chars long and the block is XORed with 92; the returned
	// index tells the second block where to continue.
	idx = decodeStringBlock("03EC\005Y\034B\005j\000\001X\000B\005v\021\001N_B\030+\016r\002\002U\001B2W\"NL\020\000\014m\000NW\000\033Z$\010\026\017W\027\034U\013\005\01403E3\033^\011\013\003O\006\027\014\022\001v\020\013w\000\033\"m\027\035\012\005\005p.\001X\020\016\025w\011+\"I)-y&!!*03EC\003S\001\027\014q\020NO\014\030\005$\015\001HE\021\025t\023\001N\021\007\004$\001\027\034\021\012\005$\000\017N\001,\001\017iM\007^\010L\003v\032\036H\012L\010`\024\034\177&#Nt\021\001J\014\006\005vM<o$2\025f\017\007_.\007\031\021\005\005p3\033^\011\013\003A\033\036S\013\007\016p\012\005\005p.\001X\020\016\025w\024h@$\023\033^\011\013\003$\006\026L\012\014\005j\027T\034\014\022\001v\020\013w\000\033\"m\027\035\007\012\004s\021-\177$\021\005\005p3\033^\011\013\003A\033\036S\013\007\016p\013B@i\014\012I\011\027\023>C\01703EC\036I\007\016\011gC\005Y\034h\010\005\005p7\001W\000\014*03EC\003S\001\027\014q\020NO\014\030\005$\015\001HE\021\025t\023\001N\021\007\004$\001\027\034\021\012\005$\000\017N\001\010\026\017W\027\034U\013\005\01403E3\033^\011\013\003O\006\027\031+\"I)-y&!!$1=}E\022\025f\017\007_E\011\005}i", 22, 92, strings, idx);
	decodeStringBlock("I@+KO\033DCC\010gg\022Uc5bn", 9, 62, strings, idx);
	return strings;
    }

    /*
     * Decodes one block of XOR-encoded strings into strings, starting at idx.
     * After the first string, each string is preceded by a char holding its length.
     */
    static private int decodeStringBlock(String s, int limit, int key, String[] strings, int idx){
	int offset = 0, lastOffset = s.length();
	char[] strChar;
	while (true) {
		strChar = s.substring(offset,offset + limit).toCharArray();
	    	// Each char is XORed with key ^ charShift, where charShift cycles through seven values
	    	// by position within the string. For example, position 8 gives 8 % 7 = 1 and so uses
	    	// 60. The cycle restarts for each string.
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
		// With a first string of length 22, offset moves to 22; the char there gives the next
		// length, and the next string starts at 23.
		offset+=limit;
		// The block ends when offset reaches the end of the input, and the method returns the next
		// free slot.
		if (offset >= lastOffset)
			return idx;
		limit = s.charAt(offset++);
	}
    }
}
