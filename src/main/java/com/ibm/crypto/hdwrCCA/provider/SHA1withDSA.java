package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;

/**
 * DSA signing using SHA-1 as the hash function.
 *  
 * 
 */
public class SHA1withDSA extends java.security.SignatureSpi {
    /* Initial state, or set when the update() methods are called */
    private static final int STATE_UNINIT = 0;
    /* initSign() has been called, or reset */
    private static final int STATE_SIGN = 1;
    /* initVerify() has been called, or reset */
    private static final int STATE_VERIFY = 2;

    private int state = STATE_UNINIT;

    /** The message digest engine being used */
    private java.security.MessageDigest digest;

    private static final String[] stateNames;

    private byte[] signToken;

    private byte[] verifyToken;

// Begin Debug Code
    /**
     * Allow for runtime debugging.
     *  
     */
    private static Debug debug;

    private static String debugTag;

//  End Debug Code

    public SHA1withDSA() throws java.security.NoSuchAlgorithmException,
            java.security.NoSuchProviderException {
        super();
// Begin Debug Code
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugTag, strings[26]);
        }
//  End Debug Code
        /**
         * Choose the digest provider according to which providers are installed
         */
        if (java.security.Security.getProvider(strings[5]) != null) {
            digest = java.security.MessageDigest.getInstance(strings[0],
                    strings[3]);
        } else if (java.security.Security.getProvider(strings[7]) != null) {
            digest = java.security.MessageDigest.getInstance(strings[0],
                    strings[8]);
        } else {
            digest = java.security.MessageDigest.getInstance(strings[32],
                    strings[27]);
        }
// Begin Debug Code
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugTag, strings[2]);
        }
//  End Debug Code
    }

    /**
     * Parameters are not supported.
     *  
     */
    protected Object engineGetParameter(String param)
            throws UnsupportedOperationException {
// Begin Debug Code
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugTag, strings[14], param);
            debug.text(Debug.TYPE_PUBLIC, debugTag, strings[1], strings[35]);
        }

//  End Debug Code
        throw new UnsupportedOperationException();
    }

    /**
     * initialize the signature engine for signing. 
     * 
     */
    protected void engineInitSign(java.security.PrivateKey privateKey)
            throws java.security.InvalidKeyException {
// Begin Debug Code
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugTag, strings[13], privateKey);
        }
//  End Debug Code
        if (!(privateKey instanceof DSAPrivateHWKey)) {
// Begin Debug Code                        
            if (debug != null) {
                debug.text(
                        Debug.TYPE_PUBLIC,
                        debugTag,
                        strings[19],
                        new StringBuffer(strings[22]).append(privateKey)
                                .append(strings[4]).toString());
            }
//  End Debug Code
            throw new java.security.InvalidKeyException(strings[30]
                    + privateKey);
        }
        state = STATE_SIGN;
        DSAPrivateHWKey privKey = (DSAPrivateHWKey) privateKey;
        signToken = privKey.getToken();
        digest.reset();
// Begin Debug Code
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugTag, strings[19]);
        }
//  End Debug Code
    }

    /**
     * initialize the signature engine for verification. 
     * 
     * @exception java.security.InvalidKeyException
     *                The given key is the wrong format or is not a valid key.
     */
    protected void engineInitVerify(java.security.PublicKey publicKey)
            throws java.security.InvalidKeyException {
// Begin Debug Code
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugTag, strings[31], publicKey);
        }
//  End Debug Code
        if (publicKey instanceof DSAPublicKey) {
            state = STATE_VERIFY;
            verifyToken = ((DSAPublicKey) publicKey).getToken();
            digest.reset();
        } else if (publicKey instanceof java.security.interfaces.DSAPublicKey) {
            DSAPublicKey pubKey = new DSAPublicKey(publicKey.getEncoded());

            state = STATE_VERIFY;
            verifyToken = pubKey.getToken();
            digest.reset();
        } else {
// Begin Debug Code
            if (debug != null) {
                debug.text(
                        Debug.TYPE_PUBLIC,
                        debugTag,
                        strings[36],
                        new StringBuffer(strings[6]).append(publicKey)
                                .append(strings[17]).toString());
            }
            if (debug != null) {
                debug.exit(Debug.TYPE_FINE, debugTag, strings[36]);
            }

//  End Debug Code
            throw new java.security.InvalidKeyException(strings[38]
                    + publicKey);

        }
// Begin Debug Code
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugTag, strings[36]);
        }
//  End Debug Code
    }

    protected void engineSetParameter(String param, Object value)
            throws UnsupportedOperationException {
// Begin Debug Code
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugTag, strings[18], param, value);
            debug.text(Debug.TYPE_PUBLIC, debugTag, strings[25], strings[16]);
        }
//  End Debug Code
        throw new UnsupportedOperationException();
    }

    protected byte[] engineSign() throws java.security.SignatureException {
// Begin Debug Code
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugTag, strings[37]);
        }
//  End Debug Code
        byte[] digval = digest.digest();

        Crypto crypto = new Crypto();
        byte[] signature = crypto.sign(signToken, digval, 0, digval.length,
                Crypto.Algorithm.DSA, true, new String());
// Begin Debug Code
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugTag, strings[29], signature);
        }
//  End Debug Code
        return signature;
    }

    /**
     * Update the digest with a single byte.
     *  
     * @param b
     *            the next byte to be included
     */
    protected void engineUpdate(byte b) throws java.security.SignatureException {
// Begin Debug Code
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugTag, strings[33], new Byte(b));
        }
//  End Debug Code
        digest.update(b);
// Begin Debug Code
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugTag, strings[24]);
        }
//  End Debug Code
    }

    /**
     * Update the digest with a byte array.
     *  
     * @param buf
     *            the byte buffer
     * @param offset
     *            the offset of the first byte to include
     * @param len
     *            the number of bytes to include
     */
    protected void engineUpdate(byte[] buf, int offset, int len)
            throws java.security.SignatureException {
// Begin Debug Code
        if (debug != null) {
            Object[] objs = new Object[3];
            objs[0] = buf;
            objs[1] = new Integer(offset);
            objs[2] = new Integer(len);
            debug.entry(Debug.TYPE_FINE, debugTag, strings[24], objs);
        }

//  End Debug Code
        digest.update(buf, offset, len);
// Begin Debug Code
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugTag, strings[24]);
        }
//  End Debug Code
    }

    /**
     * Verify the signature.
     *  
     */
    protected boolean engineVerify(byte[] signature)
            throws java.security.SignatureException {
// Begin Debug Code
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugTag, strings[11], signature);
        }
//  End Debug Code
        byte[] digval = digest.digest();

        Crypto crypto = new Crypto();
        boolean success = crypto.verify(verifyToken, digval, 0, digval.length,
                signature, 0, signature.length, Crypto.Algorithm.DSA, true,
                new String());
// Begin Debug Code
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugTag, strings[10], new Boolean(
                    success));
        }
//  End Debug Code
        return success;
    }

    /**
     * Returns a debug string for this object.
     */
    public String toString() {
// Begin Debug Code
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugTag, strings[34]);
        }
//  End Debug Code        
        StringBuffer result = new StringBuffer(128);

        result.append(strings[20]);
        result.append(stateNames[state]);
        result.append(')');
        if (state == STATE_UNINIT) {
            return result.toString();
        }
        result.append("\n");
// Begin Debug Code
        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugTag, strings[12], result
                    .toString());
        }
//  End Debug Code
        return result.toString();
    }

    /**
     * Static global strings
     */

    private static final String[] strings;

    static {
        String[] tmp = new String[39];
        int index = 0;

        // Two encoded tables; each entry is preceded by its length
        String source = "t^3\022Bx\025\006U_,Bb\"\016I[\006Bb\027\035\013t^3^LS\037OR!.\003tC<%\007\177\001OUU\037\007wR+h{KWd\033\031ZN\016\007}\027\026\033U\015\007b\032\012\033Y\012Ur\003tC<\010S~\027OP_\022\007\011nT?%x\177(dW\011nT?%x\177(dW\007Or\005\035xy*\014Bx\025\006U_=Bd\033\011B\014Bx\025\006U_=Bd\033\011B\010Sy!\033IS\005@\016Bx\025\006U_\"I\177\006<R]\005\022Bx\025\006U_,Bb\"\016I[\006Bb\027\035\004t_5!\037t^3^LS\037OR!.\033N\012Ls\001OUUKWw\000\016V_\037Bd\001\030\007\177\001OUU\037\007wR+h{KWc\020\003RYKLs\013\022Bx\025\006U_8Bb\"\016I[\006Bb\027\035\016Bx\025\006U_\"I\177\006<R]\005\023t^3^LS\037OR!.\033\022\030Sw\006\012\033\006qS &}c\010S~\027OP_\022\007\015rX;!rn\"fZ;5~~\014Bx\025\006U_>Wr\023\033^\022Bx\025\006U_8Bb\"\016I[\006Bb\027\035\013t^3^LS\037OR!.\003tC<+Dy\037ARX\006\011u\000\026KN\004\011~\026\030Iy(f8\002\035TL\002Cs\000Ahr*\026a\033\033S~8f\012Bx\025\006U_8Nq\034#iy\006OZ\032/tWR\037IS\035Fb\027OP_\022\007y\024OOR\016\007u\023\035_\000K\020Bx\025\006U_\"I\177\0069^H\002Ao\005t^3B\012\014Bx\025\006U_>Wr\023\033^\010Sy!\033IS\005@\034Ww\000\016V_\037Bd\001OZH\016\007x\035\033\033I\036Wf\035\035O_\017\020Bx\025\006U_\"I\177\0069^H\002Ao";
        int len = source.length();
        char c = '\u0003';
        int i = -1;
        int key = 104;
        boolean secondTable = false;
        while (true) {
            i++;
            char ch[] = source.substring(i, i + c).toCharArray();
            int j = 0;
            do {
                ch[j] ^= key
                        ^ ("\u004f\u007e\u001a\u0007\u0053\u0052\u0003"
                                .charAt(j % 7));
                j++;
            } while (j < ch.length);
            tmp[index++] = new String(ch).intern();
            if ((i += c) < len) {
                c = source.charAt(i);
                continue;
            }
            if (secondTable) {
                break;
            }

            source = ")\023~m>4S%\032w\026\002\022m$1qD\037<9t%3l%\0369o5(:l";
            len = source.length();
            c = '\n';
            i = -1;
            key = 3;
            secondTable = true;
        }
        strings = tmp;
        stateNames = new String[] { strings[23], strings[15], strings[21] };

        debug = Debug.getInstance(strings[9]);
        debugTag = strings[28];
    }
}
