package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.spec.AlgorithmParameterSpec;

public class RSAKeyParameterSpec implements AlgorithmParameterSpec {
    private RSAKeyHWAttributes attributes = null;
    private int keySize;
    private byte[] token = null;
    private boolean is4096 = false;
    private int maxKeySize = 2048;
    private static Debug debug;
    private static String debugName;
    private static final String[] strings;

    static {
        String[] decoded = new String[25];
        int count = 0;
        // Two encoded blocks of length-prefixed strings, each XOR-ed with its own key.
        String[] blocks = {"39o08\"-=|\177cl52,|&<}wo\012?9b[)\"\0161&s\023\012\017W[)\"\0159.w})/8*\017fu/!,4s0 :?=06y?{172qu>{)0=x0zo}:%bu?\033t|\" ump:5b0'>$+|ee<+2*(stv{*,4s0 :?=06}9()x2ydl98x0y~+>/x(~q\"{kl|ti8>.!\012\017W0'>$x/\177j){0-/b0.>}>.y}lnlj|b\177l\016?9b\\-984\017bb%5:\02539o09(<?96y?{37(6#`{i\03439o0?2'=|\177cl52,|pb#6}mm$084}\02553rul2.x2ydlkqxm6\177>{o\022>3d}l2.x2ydlh}7.6$\02553rul2.x2ydlkqxm6\177>{o\015?9bQ8//1>cd)(\015?9bQ8//1>cd)(3;3{>%90v?di</2v4rg>\030\036\031rfb#-4<9d>\036\010\034\0239o@-)<59bu>\010-=?\023\012\017W[)\"\0159.w})/8*\017fu/\010?9bD#086\00708ab\017\030\034", "dn8gn\177khna.h,d`\177at7,>\012hn5\014~uYfq$\010hn5\023tgoa\033#+uw\":'mb5gpis|+22k|e}\177$#!,%]X\000gpis/\17787~,\"bd%\"2,gzx5gyi*?'av;cx/9\022id3*;ey/e.3;?*`yas"};
        int[] keys = {113, 38};
        int[] mask = {41, 45, 103, 97, 61, 42, 44};
        for (int block = 0; block < blocks.length; block++) {
            String encoded = blocks[block];
            int length = encoded.length();
            int partLength = '\u0015';
            int pos = -1;
            while (true) {
                pos++;
                char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
                int i = 0;
                do {
                    chars[i] = (char) (chars[i] ^ (keys[block] ^ mask[i % 7]));
                    i++;
                } while (i < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += partLength;
                if (pos >= length) {
                    break;
                }
                partLength = encoded.charAt(pos);
            }
        }
        strings = decoded;
        debug = Debug.getInstance(strings[18]);
        debugName = strings[15];
    }

    /**
     * Constructs a new RSAKeyParameterSpec that specifies the parameters for
     * generating an RSA key pair in the hardware.
     *
     * @param keySize The size of the key.
     * @param mode    The hardware usage mode of the key.  The valid values are
     *                0, 1 and 2.
     *
     * @throws IllegalArgumentException if the mode or the key size is not valid
     */
    public RSAKeyParameterSpec(int keySize, byte mode)
    throws IllegalArgumentException {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, debugName, strings[2], new Integer(keySize), new Byte(mode));
        if ((mode != 0) && (mode != 2) && (mode != 1)) {
            if (debug != null) debug.text(Debug.TYPE_PUBLIC, debugName, strings[2], strings[10]);
            throw new IllegalArgumentException(strings[23]);
        }

            this.is4096 = HardwareCapabilities.getIs4096RNGLSupported();
            if (is4096 == true) {
                this.maxKeySize = 4096;
            }

        if ((keySize < 512) || (keySize > maxKeySize)) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, debugName, strings[2], strings[6] + Integer.toString(maxKeySize));
            throw new IllegalArgumentException(strings[6] + Integer.toString(maxKeySize));
        }
        attributes = new RSAKeyHWAttributes(mode, (byte) 4);
        this.keySize = keySize;
        this.token = null;
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, debugName, strings[2], HardwareCapabilities.getICSFlevel() + strings[4] + is4096);
    }

    /**
     * Constructs a new RSAKeyParameterSpec that specifies the parameters for
     * generating an RSA key pair in the hardware.
     *
     * @param keySize The size of the key.
     * @param mode    The hardware usage mode of the key.  The valid values are
     *                0, 1 and 2.
     * @param form    The allowable use of the key.  The valid values are
     *                3 and 4.
     *
     * @throws IllegalArgumentException if the mode, the form or the key size is not valid
     */
    public RSAKeyParameterSpec(int keySize, byte mode, byte form)
    throws IllegalArgumentException {
        if (debug != null) {
            Object[] objArr = new Object[3];
            objArr[0] = new Integer(keySize);
            objArr[1] = new Byte(mode);
            objArr[2] = new Byte(form);
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[16], objArr);
        }
        if ((mode != 0) && (mode != 2) && (mode != 1)) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, debugName, strings[2], strings[12]);
            throw new IllegalArgumentException(strings[0]);
        }
        if ((form != 3) && (form != 4)) {
            if (debug != null) debug.text(Debug.TYPE_PUBLIC, debugName, strings[2], strings[24]);
            throw new IllegalArgumentException(strings[19]);
        }
            this.is4096 = HardwareCapabilities.getIs4096RNGLSupported();
            if (is4096 == true) {
                this.maxKeySize = 4096;
            }

        if ((keySize < 512) || (keySize > maxKeySize)) {
            if (debug != null) debug.text(Debug.TYPE_PUBLIC, debugName, strings[2], strings[9] + Integer.toString(maxKeySize));
            throw new IllegalArgumentException(strings[6] + Integer.toString(maxKeySize));
        }
        attributes = new RSAKeyHWAttributes(mode, form);
        this.keySize = keySize;
        this.token = null;
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, debugName, strings[2], HardwareCapabilities.getICSFlevel() + strings[22] + is4096);
    }
	
	
	/**
	 * Constructs a new RSAKeyParameterSpec whose token is the bytes of the given label.
	 */
	public RSAKeyParameterSpec(int keySize, byte mode, byte form, String label)
    		throws IllegalArgumentException
    {
      this(keySize, mode, form, label.getBytes(ByteStringCodec.latin1Charset));
    }

    /**
     * Constructs a new RSAKeyParameterSpec that specifies the parameters for
     * generating an RSA key pair in the hardware.
     *
     * @param keySize The size of the key.
     * @param mode    The hardware usage mode of the key.  The valid values are
     *                0, 1 and 2.
     * @param form    The allowable use of the key.  The valid values are
     *                3 and 4.
     * @param token   The token from which to generate a key.  The
     *                maximum length of this byte array is 64 bytes.
     * @deprecated This constructor may be removed.  It is recommended that the
     *                constructor taking a String label parameter be used instead.
     * @throws IllegalArgumentException if the mode, the form, the token or the key size is not valid
     */
    @Deprecated
    public RSAKeyParameterSpec(int keySize, byte mode, byte form, byte[] token)
    throws IllegalArgumentException {
        if (debug != null) {
            Object[] objArr = new Object[4];
            objArr[0] = new Integer(keySize);
            objArr[1] = new Byte(mode);
            objArr[2] = new Byte(form);
            objArr[3] = token;
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[2], objArr);
        }
        if ((mode != 0) && (mode != 2) && (mode != 1)) {
            if (debug != null) debug.text(Debug.TYPE_PUBLIC, debugName, strings[2], strings[10]);
            throw new IllegalArgumentException(strings[23]);
        }
        if ((form != 3) && (form != 4)) {
            if (debug != null) debug.text(Debug.TYPE_PUBLIC, debugName, strings[2], strings[11]);
            throw new IllegalArgumentException(strings[8]);
        }
        if (token != null)
        	if (token.length > 64) {
        	    if (debug != null) debug.text(Debug.TYPE_PUBLIC, debugName, strings[2], strings[3]);
                throw new IllegalArgumentException(strings[5]);
        	}
            this.is4096 = HardwareCapabilities.getIs4096RNGLSupported();
            if (is4096 == true) {
                this.maxKeySize = 4096;
            }
        if ((keySize < 512) || (keySize > maxKeySize)) {
            if (debug != null) debug.text(Debug.TYPE_PUBLIC, debugName, strings[2], strings[6] + Integer.toString(maxKeySize));
            throw new IllegalArgumentException(strings[6] + Integer.toString(maxKeySize));
        }
        attributes = new RSAKeyHWAttributes(mode, form);
        this.keySize = keySize;
        this.token = (token == null) ? null : token.clone();
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, debugName, strings[2], HardwareCapabilities.getICSFlevel() + strings[4] + is4096);
    }

    /**
     * Returns the key properties of the key to be generated.
     *
     * @return the key properties of the key to be generated
     */
    public RSAKeyHWAttributes getAttributes() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[13]);
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[14], attributes);
        }
        return attributes;
    }

    /**
     * Returns the size of the key to generate.
     *
     * @return the size of the key to generate
     */
    public int getKeySize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[1]);
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[20], keySize);
        }
        return keySize;
    }

    /**
     * Returns the token from which the key is to be generated as a byte array.
     * May be null if no token was given.
     *
     * @return the token from which the key is to be generated as a byte array
     */
    public byte[] getToken() {
        byte[] b = null;
        if (token != null) b = token.clone();
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[21]);
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[17], b);
        }
        return b;
    }

    /**
     * Returns the token as a string, or null if no token was given.
     */
    public String getLabelString()
    {
        String s = null;
        if (this.token != null)
        {
            s = new String(this.token, ByteStringCodec.latin1Charset);
        }
        if (debug != null)
        {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[7], s);
        }
        return s;
    }

    
}
