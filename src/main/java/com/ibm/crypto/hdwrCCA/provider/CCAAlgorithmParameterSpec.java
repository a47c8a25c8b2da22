package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.OAEPParameterSpec;

/**
 * This class specifies the additional parameters for a hardware-protected
 * secret or private key. These parameters include:
 * <ul>
 *   <li>keySize: the length of the key to generate or import</li>
 *   <li>hwType: the hardware protection method for the key material (CKDS, PROTECTED or CLEAR)</li>
 *   <li>label: an optional text string describing the key</li>
 *   <li>wrappingMode: specifies the CCA key-importer wrapping mode</li>
 * </ul>
 */
public class CCAAlgorithmParameterSpec implements AlgorithmParameterSpec {

	private static Debug debug;

	private static String debugName;

	
	/** This constant specifies the CKDS-protected hardware type for the key material */
	public final static byte CKDS              = 0;
	/** This constant specifies the Token-protected hardware type for the key material */
	public final static byte PROTECTED         = 1;

	/** This constant specifies the clear key type for the key material */
	public final static byte CLEAR             = 2;


	/** This constant selects the default key-importer wrapping mode */
	public final static byte WRAPPING_MODE_DEFAULT = 10;

	/** This constant is used to request that the key-importer wrapping mode is to be ECB */
	public final static byte WRAPPING_MODE_ECB     = 11;

	/** This constant is used to request that the key-importer wrapping mode is to be CBC */
	public final static byte WRAPPING_MODE_CBC     = 12;


	private int keySize = 0; // may be left unset (zero)
	private byte hwType = PROTECTED;
	private String label = null;
	private OAEPParameterSpec oaepSpec = null;

	private byte tokenWrappingMode = WRAPPING_MODE_DEFAULT;

	private boolean noCvKek = false;
	
	TR31OptionalDataBlock[] optionalDataBlocks = null;
	
	private SymmetricKeyConstants.KeyUsage keyUsage = null;
	
	private javax.crypto.SecretKey keyEncryptingKey = null; // no default


	/*
	 * Construct a CCAAlgorithmParameterSpec object which may be used for generating
	 * or importing a PROTECTED key.
	 */
	public CCAAlgorithmParameterSpec() { 
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[24]);

		this.noCvKek = false;
		
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, debugName, strings[24]);
	}


	/*
	 * Construct a CCAAlgorithmParameterSpec object which may be used for generating
	 * or importing the specified keySize using a PROTECTED key.
	 */
	public CCAAlgorithmParameterSpec( int keySize) { 
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[24], new Integer(keySize));

		try { 
			setKeySize(keySize);
			this.noCvKek = false;

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, debugName, strings[24]);
		} 
		catch (InvalidParameterException ip) { throw wrapException(ip); }
	}

	
	/*
	 * Construct a CCAAlgorithmParameterSpec object which may be used for generating
	 * or importing a key of the specified hwType.
	 * Supported hwType values are CKDS, PROTECTED and CLEAR.
	 */
	public CCAAlgorithmParameterSpec( byte hwType) { 
		if (debug != null) {
			String decode = hwTypeName(hwType);
		    debug.entry(Debug.TYPE_PUBLIC, debugName, strings[24], hwType + strings[0] + decode);
		}

		try { 
			setHwType(hwType);
			this.noCvKek = false;

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, debugName, strings[24]);
		} 
		catch (InvalidParameterException ip) { throw wrapException(ip); }
	}

	
	/*
	 * Construct a CCAAlgorithmParameterSpec object which may be used for generating
	 * or importing a key of the specified hwType and generating the specified keySize.
	 * Supported hwType values are CKDS, PROTECTED and CLEAR.
	 */
	public CCAAlgorithmParameterSpec( int keySize, byte hwType) { 
		if (debug != null) {
			String decode = hwTypeName(hwType);
		    debug.entry(Debug.TYPE_PUBLIC, debugName, strings[24], Integer.valueOf(keySize), hwType + strings[0] + decode);
		}

		try { 
			setKeySize(keySize);
			setHwType(hwType);
			this.noCvKek = false;

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, debugName, strings[24]);
		} 
		catch (InvalidParameterException ip) { throw wrapException(ip); }
	}

	
	/*
	 * Construct a CCAAlgorithmParameterSpec object which may be used for generating
	 * or importing a key of the specified hwType and generating the specified keySize and associate the label with the key.
	 * Supported hwType values are CKDS, PROTECTED and CLEAR.
	 */
	public CCAAlgorithmParameterSpec( int keySize, byte hwType, String label) { 
		if (debug != null) {
			String decode = hwTypeName(hwType);
		    debug.entry(Debug.TYPE_PUBLIC, debugName, strings[24], new Object[] { Integer.valueOf(keySize), hwType + strings[0] + decode, label });
		}

		try { 
			setKeySize(keySize);
			setHwType(hwType);
			setLabel(label);
			this.noCvKek = false;

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, debugName, strings[24]);
		} 
		catch (InvalidParameterException ip) { throw wrapException(ip); }
	}

	
	/*
	 * Construct a CCAAlgorithmParameterSpec object which may be used for importing
	 * a key of the specified hwType and associate the label with the key.
	 * Supported hwType values are CKDS, PROTECTED and CLEAR.
	 */
	public CCAAlgorithmParameterSpec( byte hwType, String label) { 
		if (debug != null) {
			String decode = hwTypeName(hwType);
		    debug.entry(Debug.TYPE_PUBLIC, debugName, strings[1], hwType + strings[43] + decode, label);
		}

		try { 
			setHwType(hwType);
			setLabel(label);
			this.noCvKek = false;

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, debugName, strings[24]);
		} 
		catch (InvalidParameterException ip) { throw wrapException(ip); }
	}

	
	/*
	 * Construct a CCAAlgorithmParameterSpec object which may be used for generating
	 * or importing a key of the specified hwType and generating the specified keySize and associate the label with the key.
	 * Supported hwType values are CKDS, PROTECTED and CLEAR.
	 * Supported wrappingMode values are WRAPPING_MODE_DEFAULT, WRAPPING_MODE_ECB and WRAPPING_MODE_CBC.
	 */
	public CCAAlgorithmParameterSpec( int keySize, byte hwType, String label, byte wrappingMode) { 
		if (debug != null) {
			String decode1 = hwTypeName(hwType);
			String decode2 = tokenWrappingModeName(wrappingMode);
		    debug.entry(Debug.TYPE_PUBLIC, debugName, strings[24], new Object[] { Integer.valueOf(keySize), hwType + strings[0] + decode1, label, wrappingMode + strings[0] + decode2 });
		}

		try { 
			setKeySize(keySize);
			setLabel(label);
			setHwType(hwType);
			setTokenWrappingMode(wrappingMode);

			this.noCvKek = false;

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, debugName, strings[24]);
		} 
		catch (InvalidParameterException ip) { throw wrapException(ip); }
	}

	
	/**
	 * Query this parameter specification's key size.
	 * @return the size of the key which will be generated or imported.
	 */
	public int getKeySize() { 

		try {
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, debugName, strings[32], keySize);
		} 
		catch (InvalidParameterException ip) { throw wrapException(ip); }

		return keySize;
	}

	
	/**
	 * Set this parameter specification's key size.
	 * @param keySize the size of the key which will be generated or imported.
	 */
	public void setKeySize( int keySize) { 
		try { 
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[39], Integer.valueOf(keySize));

		this.keySize = keySize;
		}
		catch (InvalidParameterException ip) { throw wrapException(ip); }
	}


	/**
	 * Returns the hardware type for the key to be generated or imported
	 * using these algorithm parameters.
	 * @return the hwType of the key to be generated.
	 * Possible values are CKDS, PROTECTED or CLEAR.
	 */
	public byte getHwType() { 

		if (debug != null) {
			String decode = hwTypeName(hwType);
		    debug.exit(Debug.TYPE_PUBLIC, debugName, strings[3], hwType + strings[0] + decode);
		}

		return this.hwType;
	}


	/**
	 * Set the hardware type for the key; allowed values are CKDS, PROTECTED and CLEAR.
	 * @param hwType the hardware protection type
	 */
	public void setHwType( byte hwType) { 
		if (debug != null) {
			String decode = hwTypeName(hwType);
		    debug.entry(Debug.TYPE_PUBLIC, debugName, strings[13], hwType + strings[0] + decode);
		}
	
		try { 
			if (hwType == PROTECTED ||
				hwType == CKDS      ||  
				hwType == CLEAR) {
				this.hwType = hwType;
			}
			else { 
				InvalidParameterException ip = new InvalidParameterException(strings[27]);

				if (debug != null)
					debug.exception(Debug.TYPE_PUBLIC, debugName, strings[29], ip);

				throw ip;
			}
		} 
		catch (InvalidParameterException ip) { throw wrapException(ip); }
	}


	private static final String hwTypeName(byte hwType) {
		try {
			switch (hwType) {
				case CKDS      : return strings[42];
				case PROTECTED : return strings[45];
				case CLEAR     : return strings[19];
			} 
		}
		catch (InvalidParameterException ip) { throw wrapException(ip); }

		return strings[46];
	}


	/**
	 * Get the label for the generated or imported key.
	 * @return the label text
	 */
	public String getLabel() {
		try {
			if (debug != null) 
				debug.exit(Debug.TYPE_PUBLIC, debugName, strings[2], label);

		} 
		catch (InvalidParameterException ip) { throw wrapException(ip); }
		return label;
	}

	
	/**
	 * Set the label for the key; a non-empty label may be at most 64 characters long.
	 * @param label the label text
	 */
	public void setLabel( String label) {
		if (debug != null) 
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[8], label);

		try {
			if (null != label &&
				!"".equals(label)) { // null and empty labels are accepted as they are
				if (label.length() > 64) {
					InvalidParameterException ip = new InvalidParameterException(strings[33]);

					if (debug != null)
						debug.exception(Debug.TYPE_PUBLIC, debugName, strings[14], ip);

					throw ip;
				}
			}
		}
		catch (InvalidParameterException ip) { throw wrapException(ip); }

		this.label = label;
	}


	/**
	 * Return the CCA token key-importer wrapping mode specified in the AlgorithmParameterSpec.
	 * @return the key wrapping mode
	 */
	public byte getTokenWrappingMode() { 
		if (debug != null) {
			String decode = tokenWrappingModeName(tokenWrappingMode);
			debug.exit(Debug.TYPE_PUBLIC, debugName, strings[34], tokenWrappingMode + strings[0] + decode);
		}

		return tokenWrappingMode;
	}


	/**
	 * Specify the CCA token key-importer wrapping mode.
	 * Allowed values are:
	 * <ul>
	 * <li> WRAPPING_MODE_DEFAULT
	 * <li> WRAPPING_MODE_CBC: the symmetric key is wrapped (encrypted) using CBC mode key wrapping
	 * <li> WRAPPING_MODE_ECB: the symmetric key is wrapped (encrypted) using ECB mode key wrapping
	 * </ul>
	 * @param	wrappingMode		the key wrapping mode allowed for importing the key
	 */
	public void setTokenWrappingMode( byte wrappingMode) throws InvalidParameterException { 
		if (debug != null) {
			String decode = tokenWrappingModeName(wrappingMode);
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[4], wrappingMode + strings[0] + decode);
		}

		try {
			if (wrappingMode == WRAPPING_MODE_DEFAULT) {
				this.tokenWrappingMode = WRAPPING_MODE_DEFAULT;
			}
			else if (wrappingMode == WRAPPING_MODE_CBC) {
				this.tokenWrappingMode = WRAPPING_MODE_CBC;
			}
			else if (wrappingMode == WRAPPING_MODE_ECB) {
				this.tokenWrappingMode = WRAPPING_MODE_ECB;
			}
			else { 
				InvalidParameterException ip = new InvalidParameterException(strings[21]);

				if (debug != null)
					debug.exception(Debug.TYPE_PUBLIC, debugName, strings[6], ip);

				throw ip;
			}
		}
		catch (InvalidParameterException ip) { throw wrapException(ip); }
	}


	private static final String tokenWrappingModeName(byte wrappingMode) {
		try {
			switch (wrappingMode) {
				case CCAAlgorithmParameterSpec.WRAPPING_MODE_CBC     : return strings[44];
				case CCAAlgorithmParameterSpec.WRAPPING_MODE_ECB     : return strings[38];
				case CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT : return strings[12];
			}
		}
		catch (InvalidParameterException ip) { throw wrapException(ip); }
		
		return strings[28];
	}



	/**
	 * Set the optional OAEPParameterSpec for this key.
	 * 
	 * @param oaepSpec the OAEPParameterSpec object
	 */
	public void setOAEPParameterSpec(OAEPParameterSpec oaepSpec) {
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[40], oaepSpec);


		this.oaepSpec = oaepSpec;
	}


	/**
	 * Return the optional OAEPParameterSpec for this key.
	 * 
	 * @return the OAEPParameterSpec object, or null if none was set
	 */
	public OAEPParameterSpec getOAEPParameterSpec() {

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, debugName, strings[15], oaepSpec);

		return oaepSpec;
	}


	/**
	 * Set whether the KEK protecting this key value should have no control vector.
	 * 
	 * @param noCvKek true if the KEK should not have a control vector
	 */
	public void setNoCvKEK(boolean noCvKek) {
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[18], noCvKek);

		this.noCvKek = noCvKek;
	}


	/**
	 * Return whether the KEK protecting this key value should have no control vector.
	 * 
	 * @return true if the KEK should not have a control vector
	 */
    public boolean getNoCvKEK() {
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, debugName, strings[11], noCvKek);
	
		return noCvKek;
    }


	/**
	 * Set the optional data blocks used when generating/creating a key using this specific parameter set
	 * @param	optionalDataBlocks_		the optional data block name/value pairs; copied, null clears them
	 */
	public void setTR31OptionalDataBlocks(TR31OptionalDataBlock[] optionalDataBlocks_) {
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[23], optionalDataBlocks_);

		int optionalDataBlocksLength = 0;

		if (null != optionalDataBlocks_) {
			optionalDataBlocksLength = optionalDataBlocks_.length;
		}

		optionalDataBlocks = new TR31OptionalDataBlock[optionalDataBlocksLength];

		for (int i=0; i<optionalDataBlocksLength; i++) {
			optionalDataBlocks[i] = new TR31OptionalDataBlock(optionalDataBlocks_[i].getOptDataID(), optionalDataBlocks_[i].getOptData());
		}

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, debugName, strings[26]);
	}


	/**
	 * Set the optional data block used when generating/creating a key using this specific parameter set
	 * @param	optionalDataBlock_		the optional data block name/value pair; copied, null clears the blocks
	 */
	public void setTR31OptionalDataBlock(TR31OptionalDataBlock optionalDataBlock_) {
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[22], optionalDataBlock_);

		int optionalDataBlocksLength = 0;

		if (null != optionalDataBlock_) {
			optionalDataBlocksLength = 1;
		}

		optionalDataBlocks = new TR31OptionalDataBlock[optionalDataBlocksLength];

		if (null != optionalDataBlock_) {
			optionalDataBlocks[0] = new TR31OptionalDataBlock(optionalDataBlock_.getOptDataID(), optionalDataBlock_.getOptData());
		}

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, debugName, strings[5]);
	}

	
	/**
	 * Get the optional data blocks for this key value.
	 * @return	a copy of the optional data blocks associated with this key
	 */
	public TR31OptionalDataBlock[] getTR31OptionalDataBlocks() {
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[36]);

		int optionalDataBlocksLength = 0;

		if (null != optionalDataBlocks) {
			optionalDataBlocksLength = optionalDataBlocks.length;
		}

		TR31OptionalDataBlock[] optionalDataBlocks_ = new TR31OptionalDataBlock[optionalDataBlocksLength];

		for (int i=0; i<optionalDataBlocksLength; i++) {
			optionalDataBlocks_[i] = new TR31OptionalDataBlock(optionalDataBlocks[i].getOptDataID(), optionalDataBlocks[i].getOptData());
		}

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, debugName, strings[7], optionalDataBlocks_);

		return optionalDataBlocks_;
	}


	/**
	 * Set the CCA control-vector based usage of this key.
	 * @param	keyUsage		the cv usage requested
	 */
	public void setKeyUsage(SymmetricKeyConstants.KeyUsage keyUsage) {
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[20], keyUsage);

		this.keyUsage = keyUsage;
	}


	/**
	 * Get the custom key-usage control vector settings for this key
	 * @return KeyUsage the usage settings requested
	 */
	public SymmetricKeyConstants.KeyUsage getKeyUsage() {
		if (debug != null) 
			debug.exit(Debug.TYPE_PUBLIC, debugName, strings[35], keyUsage);

		return keyUsage;
	}


	/**
	 * Use a custom KEK for importing or protecting this key.
	 * Only DESede or AES keys are accepted.
	 * 
	 * @param	keyEncryptingKey_		the custom keyEncryptingKey to use for this key object in import/export
	 */
	public void setKey2KeyEncryptingKey(javax.crypto.SecretKey keyEncryptingKey_) {
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[16], keyEncryptingKey_);

		// throws InvalidParameterException if the key is not supported here
		checkKey(keyEncryptingKey_);

		keyEncryptingKey = keyEncryptingKey_;
	}


	/**
	 * Get the custom keyEncryptingKey used for key import/export
	 * @return	SecretKey		the custom keyEncryptingKey to use for this key object in import/export
	 */
	public javax.crypto.SecretKey getKey2KeyEncryptingKey() {
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, debugName, strings[25], keyEncryptingKey);

		return keyEncryptingKey;
	}


	private static final void checkKey(javax.crypto.SecretKey key) {
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, debugName, strings[30], key);

		try {
			if (!(null == key ||
				  key instanceof DESedeKey ||
				  key instanceof AESKey)) {
				InvalidParameterException ip = new InvalidParameterException(strings[41]);

				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, debugName, strings[9], ip);
					debug.exit(Debug.TYPE_PUBLIC, debugName, strings[9]);
				}

				throw ip;
			}
			else if (null != key &&
				     strings[10].equals(key.getFormat())) {
				InvalidParameterException ip = new InvalidParameterException(strings[37]);

				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, debugName, strings[9], ip);
					debug.exit(Debug.TYPE_PUBLIC, debugName, strings[9]);
				}

				throw ip;
			}
			else if (debug != null)
					debug.exit(Debug.TYPE_PUBLIC, debugName, strings[9]);

		}
		catch (InvalidParameterException ip) { throw wrapException(ip); }
	}

	// returns the exception unchanged
	private static InvalidParameterException wrapException(InvalidParameterException ip) { return ip; }

	private static final String[] strings;
	// decodes the string table used for debug output and exception messages
	static {
		String[] strs = new String[47];
		int n = 0;
		String str = "-|5o\031N\022J\016\006\\\010\1778\177'\007k\006\1770f*\036^\025^!n,\010j4\177\003\013Y\002a\011j4\177\007\035o\036}4\024~4\177\033\005P\002c\006y.\032K\016c6F \016^\030~4\177\0338\010VB!\177&\005U\006a\025j;\013y\013b2`\024~4\177\033\005P\002c\006y.\032K\016c6F \016^\031j4\177\0338\010VB!\177&\005U\006a\025j;\013y\013b2`<\010~4\177\003\013Y\002a\010n9n,\001p\002t\003_\020\\\012j4\177\001\005x\021F\024@\007I\024M\016?w3\011~4\177\007\035o\036}4\010~4\177\003\013Y\002a\024j4\177\000+~7]0y.\007^\023h#X?\017X\027~4\177\004\017BUF4r\012\004X\025t!\177&\004\\,h(\007e5|=)x&\012~4\177\001\005x\021F\024@\005N\035N\0168\013~4\177\004\017B2~0l*]Y9no\036T\014h?+8\030Z\027}8e(JV\010i4+\"\037H\023-3no=i&]\001B\001-d*B\025N\020.~!L\004G\033F\0330_\020[\037#u R\034D\013/d\"N\023+ \030\0330_\020[\037#u R\034D\013/d$O\022\030~4\177\0338\010VB!\177&\005U\006a\025j;\013y\013b2`\031~4\177\0338\010VB!\177&\005U\006a\025j;\013y\013b2`<\031N\022J\016\006\\\010\1778\177'\007k\006\1770f*\036^\025^!n,\027j4\177\004\017BUF4r\012\004X\025t!\177&\004\\,h(\031~4\177\0338\010VB!\177&\005U\006a\025j;\013y\013b2`<2Y9no\002Z\025i&j=\017\033\023t!no\007N\024yqi*Jx,I\002'o:i(Y\024H\033/\177Gb#+\014&~&_\007x?`!\005L\011\011~4\177\007\035o\036}4\010n9n,\001p\002t9n>fa\003Y\012#2y6\032O\010#9o8\030x$L\177{=\005M\016i4ya)x&L=l \030R\023e<[.\030Z\012h%n=9K\002n\012j4\177\004\017B4d+n.Lq`*\023\033\013l3n#JV\022~%+-\017\033\006yqf \031OG;e+,\002Z\025l2\177*\030HGa>e(\024j4\177\033\005P\002c\006y.\032K\016c6F \016^\013j4\177\004\017B2~0l*\031j4\177\0338\010VB!\177&\005U\006a\025j;\013y\013b2`<2Lq`*\023\026\002c2y6\032O\016c6+$\017BG`$x;JU\010yqi*JZGn=n.\030\033O_\020\\fJP\002t\003H\022I\012~4\177\004\017B4d+n\024~4\177\000+~7]0y.\007^\023h#X?\017X5Lq`*\023\026\002c2y6\032O\016c6+$\017BG`$x;JY\002-0+\013/h\002i4@*\023\033\010\177qj!Jz\"^\032n6\004N\032O\034\004-|5o\003N\023H";
		int l1 = str.length();
		
		char c1 = 4;
		int k = 4;
		boolean lastPart = false;
		int i = -1;
A3:		for (;;) {
			i++;
			String s1 = str.substring(i, i+c1);
			char[] a1 = s1.toCharArray();
			int j = 0;
			do {
				a1[j] ^= k ^ (0 == j%7 ?  9 :
							  1 == j%7 ?  85 :
							  2 == j%7 ?  15 :
							  3 == j%7 ?  75 :
							  4 == j%7 ? 110 :
							  5 == j%7 ?  63 :
										  99);
				j += 1;
			} while (j < a1.length);
			s1 = (new java.lang.String(a1)).intern();
			strs[n++] = s1;
			i += c1;
			if (i < l1) {
				c1 = str.charAt(i);
				continue;
			}
			if (lastPart) break A3;

			// the second part is decoded with another key
			str = "a?x'\023D\017t)\007D\003\\\0359p5";
			l1 = str.length();
			c1 = 9;
			k = 56;
			i = -1;
			lastPart = true;
		}
		strings = strs;

		debug  = Debug.getInstance(strings[17]);
		debugName = strings[31];
	}

}
