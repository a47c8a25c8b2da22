package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.stream.IntStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * This class wraps/unwraps DES and triple-DES keys with a triple-DES wrapping key.
 * @see     javax.crypto.Cipher
 */
public final class DESedeKeyWrap extends SymmetricKeyWrap {

    private static final int BLOCK_SIZE = 8;
    private static final int WRAPPED_KEY_LENGTH = 64;

    private CipherState state = CipherState.UNINITIALIZED; //cipher current state
    private Key wrappingKey = null;                        //wrapping key used for wrap/unwrap operation
    private SymmetricKeyConstants.KeyType keyType = DEFAULT_KEY_TYPE;	           //key-token type [symmetric]
    private String label = null;
    private boolean noCvKEK = false;
    private SymmetricKeyConstants.KeyUsage keyUsage = null;

    private static Debug debug;
    private static String sourceClass;
    private static final String[] strings;

    // decodes the string table of this class
    static {
        String[] decoded = new String[57];
        int count = 0;
        String data = "4/{8\014}q@\015$%c\030&8\032\005\031g\017#--\003\017]S+?<N\003B\0042)>N\010T\0120\036\022!N@\017-+8\004\005BS\006\030\002\005\004U6'$\006\022\001@\020\005\016W\024,8\026\005\024{\030;\0168\032\005\023\005\016W\024,8\026\005\024\177\0106-$\0243Y\007''/\016\\\004b\031\0243@Q\023&}\025%3U\031'}:\005\031C]!<?@\002U]5/0\020\020U\031\003$%c!!@^\022o\036\007@+u6b>0\016@_\023.$q\002\005\020\010,*#\001\020@\030&\022\005\016W\024,8\026\005\024r\021->:3\011J\030\023\005\016W\024,8\026\005\024\177\0106-$\0243Y\007'\012\005\016W\024,8\030\016\011D\0032!g+0\001B\034/8%\005\022C]#/4@\016_\011b\036\022!@Q\021%2#\011\024X\020b-0\022\001]\03068#\023\012\005\016W\024,8\030\016\011D\006$%c\030&8\010$!d<b}q@&#\011@\025'/q\011\023\020\023-)q\011\016Y\011+<=\011\032U\031b;>\022@G\017#-!\011\016W\010)-`2\020\011\0242\011##qP\026\022\032%.\007#3~?\011\024\034\003$%c\015$%c\030&8\032\005\031g\017#-6$%c\030&8\032\005\031g\017#-q\011\023\020\023-)q\001@F\030047\011\005T]!10\023\023\020\022$}%\010\011C]2/>\026\011T\0300\014\005\016W\024,8\004\016\027B\0342\014\005\016W\024,8\004\016\027B\0342+4\010U])8(M\005^\0360$!\024\011^\032b64\031@]\0101)q\002\005\020\034b\031\0243\005T\030b64\031:!@^\022o\036\007@+u6b0$\023\024\020\025#+4@\013U\004b(\"\001\007U]\015\015\016)-`2\020\011\0242@_\017b\022\001?%h-\015\017\005%2\012\005\016W\024,8\006\022\001@/4\010U]5/0\020\020U\031b64\031@Y\016b3>\024@Q]ti|\002\031D\030b8)\024\005B\023#1q\024\017[\030,\022\005\016W\024,8\026\005\024r\021->:3\011J\03025\016G\017#-!\011\016W]#}?\017Ms+b\026\024+@Y\02362q\001@~2o\036\007@\023[\030.8%\017\016\020\011-64\016\"/\016\\\004b<q\023\005S\017')q\013\005I]!<?@\002U]73&\022\001@\015'9\020\005\016W\024,8\026\005\024{\030;\0168\032\005:!@S\021'<#@\013U\004b>0\016\016_\011b?4@\027B\0342-4\004Z\020\0120<!@\001\020\026'$q\010\005\\\031b?(@\024X\030b>0\022\004\010#)`5\007\017q@-5\016G\017#-!\005\004\020\026'$\"@\003Q\023b?4@$u.b2#@$u.'94@\013U\0041}>\016\014I ).d8\020\023\020,$u.b}q@@t2\027\037\035%@\0203\015p\0226@\020]\0274\010U]5/0\020\020U\031b64\031@Y\016b3$\014\014\0114\022Y\015.8\025%3\011##qP\026\022\032%.\0274\010U])8(@\024_]5/0\020@Y\016b3$\014\014(#\011@\025'/q\011\023\020\023-)q\011\016Y\011+<=\011\032U\031b;>\022@E\0235/0\020\020Y\023%\004S$u.9!@^\022o\036\007@+u6b4\"@\025^\0120<!\020\005T]+3%\017@D\025'}\022+$c]-3=\031@\030\0255\011(\020\005\020>\011\031\002I\012\005\016W\024,8\006\022\001@\0104/{8\014}q@\006$%c\030&8";
        int dataLength = "4/{8\014}q@\015$%c\030&8\032\005\031g\017#--\003\017]S+?<N\003B\0042)>N\010T\0120\036\022!N@\017-+8\004\005BS\006\030\002\005\004U6'$\006\022\001@\020\005\016W\024,8\026\005\024{\030;\0168\032\005\023\005\016W\024,8\026\005\024\177\0106-$\0243Y\007''/\016\\\004b\031\0243@Q\023&}\025%3U\031'}:\005\031C]!<?@\002U]5/0\020\020U\031\003$%c!!@^\022o\036\007@+u6b>0\016@_\023.$q\002\005\020\010,*#\001\020@\030&\022\005\016W\024,8\026\005\024r\021->:3\011J\030\023\005\016W\024,8\026\005\024\177\0106-$\0243Y\007'\012\005\016W\024,8\030\016\011D\0032!g+0\001B\034/8%\005\022C]#/4@\016_\011b\036\022!@Q\021%2#\011\024X\020b-0\022\001]\03068#\023\012\005\016W\024,8\030\016\011D\006$%c\030&8\010$!d<b}q@&#\011@\025'/q\011\023\020\023-)q\011\016Y\011+<=\011\032U\031b;>\022@G\017#-!\011\016W\010)-`2\020\011\0242\011##qP\026\022\032%.\007#3~?\011\024\034\003$%c\015$%c\030&8\032\005\031g\017#-6$%c\030&8\032\005\031g\017#-q\011\023\020\023-)q\001@F\030047\011\005T]!10\023\023\020\022$}%\010\011C]2/>\026\011T\0300\014\005\016W\024,8\004\016\027B\0342\014\005\016W\024,8\004\016\027B\0342+4\010U])8(M\005^\0360$!\024\011^\032b64\031@]\0101)q\002\005\020\034b\031\0243\005T\030b64\031:!@^\022o\036\007@+u6b0$\023\024\020\025#+4@\013U\004b(\"\001\007U]\015\015\016)-`2\020\011\0242@_\017b\022\001?%h-\015\017\005%2\012\005\016W\024,8\006\022\001@/4\010U]5/0\020\020U\031b64\031@Y\016b3>\024@Q]ti|\002\031D\030b8)\024\005B\023#1q\024\017[\030,\022\005\016W\024,8\026\005\024r\021->:3\011J\03025\016G\017#-!\011\016W]#}?\017Ms+b\026\024+@Y\02362q\001@~2o\036\007@\023[\030.8%\017\016\020\011-64\016\"/\016\\\004b<q\023\005S\017')q\013\005I]!<?@\002U]73&\022\001@\015'9\020\005\016W\024,8\026\005\024{\030;\0168\032\005:!@S\021'<#@\013U\004b>0\016\016_\011b?4@\027B\0342-4\004Z\020\0120<!@\001\020\026'$q\010\005\\\031b?(@\024X\030b>0\022\004\010#)`5\007\017q@-5\016G\017#-!\005\004\020\026'$\"@\003Q\023b?4@$u.b2#@$u.'94@\013U\0041}>\016\014I ).d8\020\023\020,$u.b}q@@t2\027\037\035%@\0203\015p\0226@\020]\0274\010U]5/0\020\020U\031b64\031@Y\016b3$\014\014\0114\022Y\015.8\025%3\011##qP\026\022\032%.\0274\010U])8(@\024_]5/0\020@Y\016b3$\014\014(#\011@\025'/q\011\023\020\023-)q\011\016Y\011+<=\011\032U\031b;>\022@E\0235/0\020\020Y\023%\004S$u.9!@^\022o\036\007@+u6b4\"@\025^\0120<!\020\005T]+3%\017@D\025'}\022+$c]-3=\031@\030\0255\011(\020\005\020>\011\031\002I\012\005\016W\024,8\006\022\001@\0104/{8\014}q@\006$%c\030&8".length();
        int chunkLength = 8;
        int position = -1;
        int seed = 105;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 56;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            data = "\001:w<\006\031\012& a-V\002\000-tq:\027\016\000\007<0s;5*$/\000<ai\003\007\022&5t9\023\015E\020\021W,\022\014E?1}i\037\032E5tw \030\016\0111yh,\030\016\021<to,\017\004g\020A\032\011\000&m9\032\014!\021\007:\025tj&[*3t\037A\002V\007\00010wi\027I\0161-$<\005\010\0021t,\006&6,\031\004K\033\",7t;vi99:\021\014T\006$= \006}\010\021\014T\006$= \006<\000<ai\035\014\034y1j*\004\020\025 =j.V\002\000-ti<\005\035E61$(V- \0071`,V\002\000-tk/V\035\015='$9\004\006\023=0a;\0227<a*\0359\004&5i,\002\014\027\007$a*\0227<a*\0359\004&5i,\002\014\027\007$a*";
            dataLength = "\001:w<\006\031\012& a-V\002\000-tq:\027\016\000\007<0s;5*$/\000<ai\003\007\022&5t9\023\015E\020\021W,\022\014E?1}i\037\032E5tw \030\016\0111yh,\030\016\021<to,\017\004g\020A\032\011\000&m9\032\014!\021\007:\025tj&[*3t\037A\002V\007\00010wi\027I\0161-$<\005\010\0021t,\006&6,\031\004K\033\",7t;vi99:\021\014T\006$= \006}\010\021\014T\006$= \006<\000<ai\035\014\034y1j*\004\020\025 =j.V\002\000-ti<\005\035E61$(V- \0071`,V\002\000-tk/V\035\015='$9\004\006\023=0a;\0227<a*\0359\004&5i,\002\014\027\007$a*\0227<a*\0359\004&5i,\002\014\027\007$a*".length();
            chunkLength = 21;
            position = -1;
            seed = 93;
        }
        strings = decoded;
        debug = Debug.getInstance(strings[48]);
        sourceClass = strings[2];
    }

    public DESedeKeyWrap() {
	if (debug != null) debug.entry(Debug.TYPE_FINE, sourceClass, strings[1]); 
	IBMJCECCA.ensureInitialized();	
	if (!IBMJCECCA.isClassVerified(this.getClass())) {
	    SecurityException e = new SecurityException(strings[22]);
	    if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[21], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[21]);
            }
            throw e;
        }
	if (debug != null) debug.exit (Debug.TYPE_FINE, sourceClass, strings[21]);
    }

    /**
     * Returns the block size of the cipher.
     */
    @Override
    protected int engineGetBlockSize() {
	if (debug != null) debug.entry(Debug.TYPE_FINE, sourceClass, strings[8]);
        if (debug != null) debug.exit(Debug.TYPE_FINE, sourceClass, strings[29], BLOCK_SIZE);
	return BLOCK_SIZE;
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
	if (debug != null) debug.entry(Debug.TYPE_FINE, sourceClass, strings[9], inputLen);
        if (debug != null) debug.exit(Debug.TYPE_FINE, sourceClass, strings[4], WRAPPED_KEY_LENGTH);
	return WRAPPED_KEY_LENGTH;
    }

    @Override
    protected int engineGetKeySize(Key key) {
	if (debug != null) debug.entry(Debug.TYPE_FINE, sourceClass, strings[32], key);
	int maxAllowedKeyLength = 128;
	try	{
            maxAllowedKeyLength = Cipher.getMaxAllowedKeyLength(strings[46]);
        }
	catch (NoSuchAlgorithmException e) {
            if (debug != null) debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[3], e);
	}
	if (debug != null) debug.exit(Debug.TYPE_FINE, sourceClass, strings[3], maxAllowedKeyLength);
	return maxAllowedKeyLength;
    }

    /**
     * Initializes this cipher with a key and a source of randomness.
     * No cipher parameters are passed in this case;
     * default cipher parameters are used.
     * 
     * @param opmode - the operation mode of this cipher (this is either 
     *        Cipher.WRAP_MODE or Cipher.UNWRAP_MODE)
     * @param key - the wrapping key.         
     * @param random - the source of randomness.
     * @exception InvalidKeyException - if the wrapping key is not a triple-DES key.
     */
    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
	if (debug != null) {
            Object[] args = {opmode, key, random};
            debug.entry(Debug.TYPE_FINE, sourceClass, strings[13], args);
        }

        try {
            validateInitParameters(opmode, key, null, random);
        } catch (InvalidAlgorithmParameterException iape) {
            // algorithm parameters are null here; the exception is ignored
        }

        //check the key instance
	if (!(key instanceof DESedeKey)) {
            InvalidKeyException e = new InvalidKeyException(strings[25]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[13], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[13]);
            }
            throw e;
        }
		  	
	//set cipher state and wrapping key
	state = (opmode == Cipher.WRAP_MODE) ? CipherState.WRAP : CipherState.UNWRAP;
	wrappingKey = key;

        //set default cipher parameters 
        keyType = DEFAULT_KEY_TYPE;
        label = null;
        noCvKEK = false;
        keyUsage = null;

        if (debug != null) debug.exit(Debug.TYPE_FINE, sourceClass, strings[13]);
    }

    /**
     * Initializes this cipher with a key, a set of algorithm parameters, 
     * and a source of randomness.
     * The cipher only supports CCA algorithm parameters.  
     * 
     * @param opmode - the operation mode of this cipher (this is either Cipher.WRAP_MODE or 
     *  Cipher.UNWRAP_MODE)
     * @param key - the wrapping key.          
     * @param spec - the transforming (wrapping key encryption) parameters.  
     * @param random - the source of randomness.
     * @exception InvalidKeyException - the InvalidKeyException
     * @exception InvalidAlgorithmParameterException - the InvalidAlgorithmParameterException
     */
    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec spec, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
	if (debug != null) {
            Object[] args = {opmode, key, spec, random};
            debug.entry(Debug.TYPE_FINE, sourceClass, strings[13], args);
        }

        validateInitParameters(opmode, key, spec, random);
        if (null != spec) {
            checkParameterSpec(opmode, key, spec);
        }

        //check the key instance
	if (!(key instanceof DESedeKey)) {
            InvalidKeyException e = new InvalidKeyException(strings[25]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[13], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[13]);
            }
            throw e;
        }
		  	
	//set cipher state and wrapping key
	state = (opmode == Cipher.WRAP_MODE) ? CipherState.WRAP : CipherState.UNWRAP;
	wrappingKey = key;

        //set base cipher parameters
        keyType = DEFAULT_KEY_TYPE;
        label = null;
        noCvKEK = false;
        keyUsage = null;

        //set cipher parameter values with user specified values
        CCAAlgorithmParameterSpec ccaSpec = (CCAAlgorithmParameterSpec) spec;
        if (ccaSpec != null) {
            //set symmetric key-token type
            keyType = SymmetricKeyConstants.KeyType.fromHwType(ccaSpec.getHwType(), DEFAULT_KEY_TYPE);
            label = ccaSpec.getLabel();
            noCvKEK = ccaSpec.getNoCvKEK();
            keyUsage = ccaSpec.getKeyUsage();
        }

        if (debug != null) debug.exit(Debug.TYPE_FINE, sourceClass, strings[13]);
    }

    /**
     * Initializes this cipher with a key, a set of algorithm parameters, 
     * and a source of randomness.
     * The cipher only supports CCA algorithm parameters.  
     * 
     * @param opmode - the operation mode of this cipher (this is either 
     *        Cipher.WRAP_MODE or Cipher.UNWRAP_MODE)
     * @param key - the wrapping key.          
     * @param params - the transforming (wrapping key encryption) parameters.  
     * @param random - the source of randomness.
     * @exception InvalidKeyException - the InvalidKeyException
     * @exception InvalidAlgorithmParameterException - the InvalidAlgorithmParameterException
     */
    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
	if (debug != null) {
            Object[] args = {opmode, key, params, random};
            debug.entry(Debug.TYPE_FINE, sourceClass, strings[10], args);
        }

	CCAAlgorithmParameterSpec spec = null;
	if (params != null) {
	    try {
                spec = params.getParameterSpec(CCAAlgorithmParameterSpec.class);
            } catch (InvalidParameterSpecException e) {
                InvalidAlgorithmParameterException iape = new InvalidAlgorithmParameterException(strings[12], e);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[13], iape);
                    debug.exit(Debug.TYPE_FINE, sourceClass, strings[13]);
                }
                throw iape;
            }
        }

        validateInitParameters(opmode, key, spec, random);
        if (null != spec) {
            checkParameterSpec(opmode, key, spec);
        }

        //check the key instance
	if (!(key instanceof DESedeKey)) {
            InvalidKeyException e = new InvalidKeyException(strings[54]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[13], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[13]);
            }
            throw e;
        }
		  	
	//set cipher state and wrapping key
	state = (opmode == Cipher.WRAP_MODE) ? CipherState.WRAP : CipherState.UNWRAP;
	wrappingKey = key;

        //set base cipher parameters 
        keyType = DEFAULT_KEY_TYPE;
        label = null;
        noCvKEK = false;
        keyUsage = null;

        //set cipher parameter values with user specified values
        if (spec != null) {
            //set key-token type
            keyType = SymmetricKeyConstants.KeyType.fromHwType(spec.getHwType(), DEFAULT_KEY_TYPE);
            label = spec.getLabel();
            noCvKEK = spec.getNoCvKEK();
            keyUsage = spec.getKeyUsage();
        }

        if (debug != null) debug.exit(Debug.TYPE_FINE, sourceClass, strings[13]);
    }

    /** 
     * Checks a non-null parameter specification against the operation mode.
     * Without the no-CV KEK flag, an unwrapping key usage must be a supported one.
     * With the no-CV KEK flag, the cipher must be in unwrap mode, the key usage must be
     * importer or exporter and no hardware key type may be set.
     *
     * @param opmode mode in which this Cipher instance was initialized
     * @param key the wrapping key to use
     * @param spec the parameter specification to check
     */
    private void checkParameterSpec(int opmode, Key key, AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
        if (debug != null) debug.entry(Debug.TYPE_FINE, sourceClass, strings[56]);
            
        CCAAlgorithmParameterSpec ccaSpec = (CCAAlgorithmParameterSpec) spec;
        boolean paramsNoCvKEK = ccaSpec.getNoCvKEK();
        SymmetricKeyConstants.KeyUsage paramsKeyUsage = ccaSpec.getKeyUsage();
            
        if (false == paramsNoCvKEK) {
            if (opmode == Cipher.UNWRAP_MODE && null != paramsKeyUsage && !SymmetricKeyConstants.KeyUsage.supportedUsages().contains(paramsKeyUsage)) {
                InvalidParameterException e = new InvalidParameterException(strings[47]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[55], e);
                    debug.exit(Debug.TYPE_FINE, sourceClass, strings[55]);
                }
                throw e;
            }
        } else {
            if (opmode != Cipher.UNWRAP_MODE) {
                InvalidParameterException e = new InvalidParameterException(strings[7]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[55], e);
                    debug.exit(Debug.TYPE_FINE, sourceClass, strings[55]);
                }
                throw e;
            }
            if (null == paramsKeyUsage) {
                InvalidParameterException e = new InvalidParameterException(strings[52]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[55], e);
                    debug.exit(Debug.TYPE_FINE, sourceClass, strings[55]);
                }
                throw e;
            }
            if (paramsKeyUsage != SymmetricKeyConstants.KeyUsage.OP_IMPORTER && paramsKeyUsage != SymmetricKeyConstants.KeyUsage.OP_EXPORTER
                ) {
                InvalidParameterException e = new InvalidParameterException(strings[26]);
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[55], e);
                        debug.exit(Debug.TYPE_FINE, sourceClass, strings[55]);
                    }
                    throw e;
                }
            if (ccaSpec.getHwType() != 0) {
                InvalidParameterException e = new InvalidParameterException(strings[43]);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[55], e);
                    debug.exit(Debug.TYPE_PUBLIC, sourceClass, strings[55]);
                }
                throw e;
            }
        }

        if (debug != null) debug.exit(Debug.TYPE_FINE, sourceClass, strings[55]);
    }
    
    /** 
     * Wrap the passed-in key.
     *
     * @param key the key to be wrapped.
     *
     * @return the wrapped key.
     *
     * @exception InvalidKeyException if the key is not a DES or triple-DES key
     *            or has an unsupported format.
     * @exception IllegalStateException  - 
     *            if this cipher has not been initialized for wrapping.
     */
    @Override
    protected byte [] engineWrap(Key key) throws InvalidKeyException {
	if (debug != null) debug.entry(Debug.TYPE_FINE, sourceClass, strings[44], key);

	//check key object
	if (key==null) {
            NullPointerException e = new NullPointerException(strings[40]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[27], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[27]);
            }
            throw e;
        }	

	//check key algorithm (must be 'DES' (single or triple))
        if (!(key instanceof DESKey || key instanceof DESedeKey)) {
            InvalidKeyException e = new InvalidKeyException(strings[5]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[27], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[27]);
            }
            throw e;
        }

        //check unwrapped key format
	if (key.getFormat().equals(strings[11])) {
            InvalidKeyException e = new InvalidKeyException(strings[33]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[27], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[27]);
            }
            throw e;
        }

	//validate & check cipher state
	if (state != CipherState.WRAP) {
            IllegalStateException e = new IllegalStateException(strings[16]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[27], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[27]);
            }
            throw e;
        }
	
	//initiate & wrap raw key token
	String kwAlgorithm = strings[0];
	byte[] wrappingKeyEncoded = wrappingKey.getEncoded();
	byte[] keyEncoded = key.getEncoded();
	if (ByteStringCodec.isAsciiPlatform()) {
	    wrappingKeyEncoded = ByteStringCodec.nativeToLatin1Checked(wrappingKeyEncoded);
	    keyEncoded = ByteStringCodec.nativeToLatin1Checked(keyEncoded);
	}
	byte[] wrappedKey = SymmetricKeyUtils.wrap(kwAlgorithm, keyEncoded, wrappingKeyEncoded);
	
	if (debug != null) debug.exit(Debug.TYPE_FINE, sourceClass, strings[27], wrappedKey);

	return wrappedKey;
    }

    /** 
     * Unwrap the wrapped key to get the clear key.
     *
     * @param wrappedKey bytes of encrypted keyblock
     * @param algorithm algorithm of the wrapped key
     * @param type representing the keytype
     *
     * @return the clear key
     *
     * @exception InvalidKeyException - 
     *                if the algorithm, key type or wrapped key length is not supported.
     * @exception IllegalStateException - 
     *                if this cipher has not been initialized for unwrapping.
     */
    @Override
    protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int type) throws InvalidKeyException {
	if (debug != null) {
            Object[] args = {wrappedKey, algorithm, type};
            debug.entry(Debug.TYPE_FINE, sourceClass, strings[23], args);
        }
    
	//check encoded key
	if (wrappedKey==null) {
            NullPointerException e = new NullPointerException(strings[37]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[24], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[24]);
            }
            throw e;
        }

	//check algorithm
	if (!strings[20].equalsIgnoreCase(algorithm) && 
	    !strings[14].equalsIgnoreCase(algorithm) &&
	    !strings[38].equalsIgnoreCase(algorithm) &&
	    !strings[42].equalsIgnoreCase(algorithm)) {
            InvalidKeyException e = new InvalidKeyException(strings[35]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[24], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[24]);
            }
            throw e;
        }

	//check key type: must be 'SECRET_KEY'
	if (type != Cipher.SECRET_KEY) {
            InvalidKeyException e = new InvalidKeyException(strings[31]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[24], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[24]);
            }
            throw e;
        }		
	
	//check key size: must be WRAPPED_KEY_LENGTH
	if (wrappedKey.length != WRAPPED_KEY_LENGTH) {
            InvalidKeyException e = new InvalidKeyException(strings[28]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[24], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[24]);
            }
            throw e;
        }

	//validate & check cipher state
	if (state != CipherState.UNWRAP) {
            IllegalStateException e = new IllegalStateException(strings[41]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[24], e);
                debug.exit(Debug.TYPE_FINE, sourceClass, strings[24]);
            }
            throw e;
        }

	//initiate & unwrap raw key token
	String kwAlgorithm = strings[45];
	if (keyUsage != null) {
            switch(keyUsage) {
                case OP_CIPHER:
                    kwAlgorithm = strings[34];
                    break;
                case OP_DATA:
                    kwAlgorithm = strings[15];
                    break;
                case OP_EXPORTER:
                    kwAlgorithm = strings[53];
                    break;
                case OP_IMPORTER:
                    kwAlgorithm = strings[17];
                    break;
            }
	}

        byte[] kek = null;
        if (true==noCvKEK) {
            if (null != debug) {
                String message = strings[30];
                debug.text(Debug.TYPE_FINE, sourceClass, strings[24], message);
            }
            kek = SymmetricKeyUtils.deriveBytes(kwAlgorithm, 4, strings[36]);
        }

	byte[] wrappingKeyEncoded = wrappingKey.getEncoded();
	if (ByteStringCodec.isAsciiPlatform()) {
	    wrappingKeyEncoded = ByteStringCodec.nativeToLatin1Checked(wrappingKeyEncoded);
	}

	byte[] unwrappedKey = SymmetricKeyUtils.unwrap(kwAlgorithm, wrappedKey, wrappingKeyEncoded, kek);

        // only data-encryption keys are subjected to this condition:
        // the unwrapped key is rejected when bytes 24 to 31 are all zero
        if ((keyUsage == SymmetricKeyConstants.KeyUsage.OP_CIPHER || keyUsage == SymmetricKeyConstants.KeyUsage.OP_DATA)
            && (strings[46].equalsIgnoreCase(algorithm)
            || strings[51].equalsIgnoreCase(algorithm)
            || strings[50].equalsIgnoreCase(algorithm))) {

            if (IntStream.rangeClosed(24, 31)
                .map(i -> unwrappedKey[i])
                .allMatch(i -> i == 0x00)) {
                JCECCARuntimeException jcere = new JCECCARuntimeException(1,
                    strings[19], strings[49], 0, 0);
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[24], jcere);
                    debug.exit(Debug.TYPE_FINE, sourceClass, strings[24]);
                }
                throw jcere;
            }
        }

	//map raw key token to key object
	SecretKey key;
	if (strings[6].equalsIgnoreCase(algorithm)) {
	    try {
                key = new DESKey(strings[18], unwrappedKey);
                if (keyType == SymmetricKeyConstants.KeyType.CKDS) {
                    String storedLabel = SymmetricKeyUtils.storeUnderLabel(key, label);
                    key = DESKey.fromLabel(storedLabel); // new key instance to reflect label
                }
            } finally {
                Arrays.fill(unwrappedKey, (byte) 0);
            }
        } else {
	    try {
                key = new DESedeKey(strings[39], unwrappedKey);
                if (keyType == SymmetricKeyConstants.KeyType.CKDS) {
                    String storedLabel = SymmetricKeyUtils.storeUnderLabel(key, label);
                    key = DESedeKey.fromLabel(storedLabel); // new key instance to reflect label
                }
            } finally {
                Arrays.fill(unwrappedKey, (byte) 0);
            }
        }
        if (debug != null) debug.exit(Debug.TYPE_FINE, sourceClass, strings[24], key);

	return key;
    }	
}
