package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.spec.KeySpec;

/**
  The key specification for the RSA private key kept in a hardware 
  token.
 */
public class RSAPrivateHWKeySpec implements KeySpec {
    private byte[]	token;
    private RSAKeyHWAttributes attributes = null;

    // Debug info
    private static Debug debug;
    private static String className;
    private static final String[] strings = decodeStrings();

    static {
	debug = Debug.getInstance(strings[3]);
	className = strings[4];
    }
    
    /**
       Creates a RSAPrivateHWKeySpec object for the RSA private key.
       RSA keys are stored in an external RSA token.
       <P>
       
       @param ref the RSA hardware token containing the key information.
       @param source specifies how the key was generated; values other
       than 0, 1 and 2 are treated as 2.
       
       @exception NullPointerException if ref is null.
    */
    public RSAPrivateHWKeySpec(byte[] ref, byte source) 
      {

	if (debug != null) {
		debug.entry(Debug.TYPE_PUBLIC,
			className,
			strings[0],
			ref,new Byte(source));
	}

	token = ref.clone();

	if (!((source == 0) 
	  || (source == 1) 
	  || (source == 2))) {
		source = 2;
	}

	attributes = new RSAKeyHWAttributes(source,(byte) 4);

	if (debug != null) {
		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[0]);
	}

      }

   /**
     * Creates a RSAPrivateHWKeySpec object for the RSA private key.
     * RSA keys are stored in an external RSA token.
     * <P>
     * 
     * @param ref the RSA hardware token containing the key information.
     * @param source specifies how the key was generated; values other
     * than 0, 1 and 2 are treated as 2.
     * @param host specifies whether to store the key as software or on the 
     * hardware; values other than 3 and 4 are treated as 4.
     */
      public RSAPrivateHWKeySpec(byte[] ref, byte source, byte host) 
      {
	if (debug != null) {
		Object s[] = { ref, new Byte(source), new Byte(host)};
		debug.entry(Debug.TYPE_PUBLIC,
			className,
			strings[5],s);
	}

	token = ref.clone();

	if (!((source == 0) 
	  || (source == 1) 
	  || (source == 2))) {
		source = 2;
	}

	if (!((host == 3) 
	  || (host == 4))) {
		host = 4;
	}


	attributes = new RSAKeyHWAttributes(source,host);

	if (debug != null) {
		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[0]);
	}

      }
      

    /**
       Returns the key's token.
       @return  the external key's token. The returned token is a clone
       of the one used when creating the object.
    */
    public byte[] getToken()
      {
	if (debug != null) {
		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[1]);
		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[7],token.clone());
	}

	return token.clone();
      }

    /**
       Returns the key's attributes.
       @return  the key's attributes.
    */
    public RSAKeyHWAttributes getAttributes()
      {
	if (debug != null) {
		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[6]);
		debug.exit(Debug.TYPE_PUBLIC,
			className,
			strings[2],attributes);
	}
	return attributes;
      }

    static private String[] decodeStrings(){
	String[] strings = new String[8];
	int idx = 0;
	idx = decodeStringBlock("(a)B)Dp\033F\015Z\014fc\003a\030w8\010\035W\034F4Fc\024\015\035W\034S/Yt\023P\035f>^\007\022V\037`\030nG3\031]\005<2OkTQ\032k+YiTZ\014e)nE;\034\030`4[o\036W\032<\011~G*@\001d:Yc2e#w\"~v\037Q\023(a)B)Dp\033F\015Z\014fc\003a\030w8", 19, 114, strings, idx);
	decodeStringBlock("U\037T\033g\021<[\030U.v\026\010U\037T\016|\016+\\", 13, 58, strings, idx);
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
	    	for(int c = 0 ; c < strChar.length ; c++){
			int charShift;
			switch (c%7){
				case 0: { charShift=8; break; }
				case 1: { charShift=64; break; }
				case 2: { charShift=26; break; }
				case 3: { charShift=96; break; }
				case 4: { charShift=41; break; }
				case 5: { charShift=95; break; }
				default: { charShift=116;  break; }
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
