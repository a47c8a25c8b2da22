/*
 * Acts as a KeyFactorySpi for DSA keys: it builds private keys from a DSAPrivateHWKeySpec or a
 * KeyLabelKeySpec, builds public keys from a DSAPublicKeySpec or an X.509 encoding, turns keys
 * back into specs, and translates other providers' DSA public keys. A static initializer fills
 * stringTable before any instance exists. Every method takes its trace labels, exception messages
 * and reflected class names from that table by fixed index. engineTranslateKey has no conversion
 * logic of its own; it chains engineGetKeySpec into engineGeneratePublic. Each checked failure
 * leaves as the exception type the KeyFactorySpi contract declares for that method.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Callers reach these protected engine methods through java.security.KeyFactory, which delegates
 * to this SPI.
 */
public class DSAKeyFactory extends KeyFactorySpi {
    
    // ################# STATIC #################

	/** The debugging object used in this class. */
    private static Debug debug;
    
    /** The debugging string used in this class. */
    private static String debugClassName;

    /**
     * Written once by the static initializer and only read afterwards. Each position's meaning is
     * set by the order in which chunks are decoded, so the indices used below depend on that
     * order.
     */
    private static final String[] stringTable;

    static {
        // Decodes the string table from two encoded strings, each split into length-prefixed chunks.
        String[] strings = new String[36];
        // Advances once per decoded chunk, so the Nth chunk across both encoded strings lands at
        // strings[N].
        int index = 0;
        String s = "aang\006K$vng}\004O\004aDlwGKaewHOP@\\H^\032G\006e{lF?e\025}\\yk\013\016\037v/h.#K\011Hnkk\004e\025}\\yk\013\016\027myl}HOP@\\H.\030\\\031rn}kHE\025}9pgl.\003K\011$fz.\006K\031pgl|HOP@\\H.\030[\022hfj.\003K\011$af|HOP@\\H^\032G\006e{lF?e\025}\022aang\006K$vng}\004O\004aDlwDpgl.\003K\011$|yk\013\016\031w/gk\001Z\030a})oHj#E_|l\004G\023Ojp]\030K\023$af|HO\036$W<>Qk\036g`mk\014e\025}\\yk\013\024aang\006K7aal|\011Z\025Tzkb\001M>KaewHOP@\\H.\030[\022hfj.\003K\011$`{.\011\0164WNY|\001X\021pjAY#K\011$gh}HOPojp.\033^\025g/ak\032K\020aang\006K7a{Bk\021}\000alCpgl.\003K\011$|yk\013\016\031w/gk\001Z\030a})oHj#E_{g\036O\004aG^E\015W#tjj.\006A\002$n)E\015W<emlb#K\011W\177lm\022aang\006K$vng}\004O\004aDlw'KaewHOP@\\H.\030[\022hfj.\003K\011$lh`HL\025${{o\006]\034e{lj\024aang\006K7aal|\011Z\025Tzkb\001M\024aang\006K7aal|\011Z\025Tzkb\001M-g`d \001L\035*l{w\030Z\037*gmy\032m3E!y|\007X\031`j{ ,}1OjpH\011M\004k}p\024aang\006K7aal|\011Z\025Tzkb\001M\025aang\006K7aal|\011Z\025T}`x\011Z\025\020aang\006K7a{Bk\021}\000al\015@\\HE\015W6el}a\032WGKaewHOP@\\H^\035L\034mlBk\021}\000al)a\032\016\021j/Q;X\0275jlfj\015J;avZ~\015MPcf\177k\033\016\021$KZOH^\005fc`mHE\025}\022aang\006K$vng}\004O\004aDlw,Pgl.\003K\011$|yk\013\016\021wdljHH\037v/ma\015]Pj`}.\016G\004${ag\033\016\033av\025aang\006K7aal|\011Z\025T}`x\011Z\025%nn\177oF]\025gz{g\034W^w\177lmFvE46L`\013A\024akBk\021}\000al";
        int sLen = s.length();
        // Length of the chunk about to be decoded; only the first chunk's length is fixed here,
        // and every later length is read from the data.
        char delim = 18;
        // Starts at -1 because the loop increments offset before each substring, which also steps
        // over the length character that precedes every later chunk.
        int offset = -1;
        // Mixed into every mask below. With key 93, position 9 (9 % 7 = 2) is XORed with 93 ^ 84 =
        // 9.
        int key = 93;
        boolean secondPart = false;
        while (true) {
            offset++;
            String string = s.substring(offset, offset + delim);
            char[] chars = string.toCharArray();
            int i = 0;
            do {
                // The mask cycles through seven constants by position within the chunk, so equal
                // characters at different positions decode differently. The cycle restarts at 0
                // for each chunk.
                switch (i % 7) {
                case 0:
                    chars[i] ^= (key ^ 89);
                    break;
                case 1:
                    chars[i] ^= (key ^ 82);
                    break;
                case 2:
                    chars[i] ^= (key ^ 84);
                    break;
                case 3:
                    chars[i] ^= (key ^ 83);
                    break;
                case 4:
                    chars[i] ^= (key ^ 53);
                    break;
                case 5:
                    chars[i] ^= (key ^ 115);
                    break;
                default:
                    chars[i] ^= (key ^ 45);
                    break;
                }
                i++;
            } while (i < chars.length);
            // Interning makes equal decoded strings share one instance.
            string = new String(chars).intern();
            strings[index++] = string;
            offset += delim;
            // Trace for the first string: after the 18-character chunk, offset is 18, charAt(18)
            // gives the next chunk's length, and the loop's offset++ moves to 19, where that chunk
            // begins.
            if ( offset < sLen ) {
                delim = s.charAt(offset);
                continue;
            }
            // The loop ends only when the second encoded string is used up; exhausting the first
            // string switches to the second.
            if (secondPart) {
                break;
            }
            // The second encoded string uses another key.
            s = "\014;0rX\023N=?r!\0246\177\031s>7MRO9=;=@RN=s'7U\0263;<8|]\020Av0'+D\006Cv;1%F1o\031}% [\004E<6'|p!m\010!<$U\006I\020\004\0367M!\\=0#22#3\032\001I;&';@\013\002+#01\0326\177\031\003 0X\033O\0236,\001D\027O\032\0236,rG\002I;s6>U\001_x=:&\024\024C-=1h\024\036\014;0r_\027Ux04<Z\035Xx10r@\000M6 93@\027Hbs\037,;0r_\027Ux:&rZ\035Xx2u\026g3\014(&7>]\021\01436,\015\034\000\024\031Q\013j90!=F\013N,;0r_\027Ux %7WRM+806\024\024C*s<!\024\034I1'=7FRMx\027\006\023d\007N4:6\031Q\013\177(66rZ\035^x2;rlG\034a\026;1[\026I<\0300+g\002I;\024==2;Z\027k==0 U\006I\010&7>]\021\020==2;Z\027k='\0367M!\\=0\030\021=#3X\033Hx\027\006\023\024\002Y:?<1\024\031I!iu\031\021=#3X\033Hx\027\006\023\024\002^1%4&QRG=*or\00707\" w1m";
            sLen = s.length();
            // The second string's first chunk is 34 characters and uses key 1, so its case-0 mask
            // is 1 ^ 89 = 88.
            delim = 34;
            offset = -1;
            key = 1;
            secondPart = true;
        }
        stringTable = strings;
        // Set only after the table is complete, because its argument comes from the table.
        debug = Debug.getInstance(stringTable[35]);
        debugClassName = stringTable[13];
    }

    // ################ INSTANCE ################

	/**
     * <p>
     * This is the constructor for this class.
     * </p>
     */
	public DSAKeyFactory() {
		// Every tracing call in the class is guarded by this null check, so no tracing happens
		// when debug holds no object.
		if (DSAKeyFactory.debug != null) {
            DSAKeyFactory.debug.entry(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[17]);
            DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[29]);
        }
	}

	// Internal to generate a private key object from a key spec
    /**
     * <p> This engine method builds a private key object from a 
     * hardware key spec or a key label spec.
     * 
     * @param spec	the keyspec to decode
     * 
     * @exception InvalidKeySpecException If the key spec is invalid in any way.
     */
    @Override
	protected PrivateKey engineGeneratePrivate(final KeySpec spec) throws InvalidKeySpecException {
        try {
            if (DSAKeyFactory.debug != null) {
                DSAKeyFactory.debug.entry(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[21], spec);
            }
            final DSAPrivateHWKey privateKey;
            if (spec instanceof DSAPrivateHWKeySpec) {
                // The label, p, q, g and attributes all come from the spec; nothing here is
                // generated.
                privateKey = new DSAPrivateHWKey(((DSAPrivateHWKeySpec) spec).getLabel(),
                		((DSAPrivateHWKeySpec) spec).getDSAParamSpec().getP(),
                		((DSAPrivateHWKeySpec) spec).getDSAParamSpec().getQ(),
                		((DSAPrivateHWKeySpec) spec).getDSAParamSpec().getG(),
                        ((DSAPrivateHWKeySpec) spec).getAttributes());
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[15], privateKey);
                return privateKey;
            } else if (spec instanceof KeyLabelKeySpec) {
            	// The DSA parameters are the fixed p512, q512 and g512 values from
            	// DSAParameterGenerator rather than anything from the spec. The spec contributes
            	// only the label bytes.
            	final DSAParameterSpec paramSpec = new DSAParameterSpec(DSAParameterGenerator.p512,
            			DSAParameterGenerator.q512, DSAParameterGenerator.g512);
            	final DSAKeyHWAttributes attributes = new DSAKeyHWAttributes((byte) 0, (byte) 3);
            	final KeyPairUtils keyPairUtils = new KeyPairUtils();
            	// A new SecureRandom is created on each call and handed to the generator.
            	final SecureRandom random = new SecureRandom();
            	final byte[] label = ((KeyLabelKeySpec)spec).getLabelBytes();
            	final int bits = 512;
				try {
	        		// initialize has to run before generateKeyPair. A parameter rejection is
	        		// rethrown as InvalidKeySpecException, which is the type this method may
	        		// declare.
	        		keyPairUtils.initialize(bits, random, attributes, label, paramSpec);
		        } catch (InvalidParameterException e) {
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.exception(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[15], e);
                    throw new InvalidKeySpecException(DSAKeyFactory.stringTable[23]);
		        }

				// A key pair is generated under the spec's label. Only the private half is
				// returned, and the public half is dropped.
				final KeyPair keyPair = keyPairUtils.generateKeyPair(label);
				
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[15], keyPair.getPrivate());
				return keyPair.getPrivate();
            } else {
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.text(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[15], DSAKeyFactory.stringTable[8]);
                // Any other spec type, including a null spec (instanceof is false for null), ends
                // here.
                throw new InvalidKeySpecException(DSAKeyFactory.stringTable[1]);
            }
        } catch (InvalidKeyException e) {
            // An InvalidKeyException from the key construction or pair generation is rethrown as
            // InvalidKeySpecException, with the original exception appended to the message.
            if (DSAKeyFactory.debug != null)
                DSAKeyFactory.debug.exception(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[15], e);
            throw new InvalidKeySpecException(DSAKeyFactory.stringTable[34] + e);
        }
    }

	// Internal to generate a public key object
    /**
     * <P>
     * This engine method generates a public key object from a key specification.
     * </P>
     * 
     * @param spec the key specification
     * 
     * @exception InvalidKeySpecException If the key spec is invalid in any way.
     */
    @Override
	protected PublicKey engineGeneratePublic(final KeySpec spec) throws InvalidKeySpecException {
        // Declared final and assigned in exactly one branch before that branch returns.
        final DSAPublicKey publicKey;
        
        if (DSAKeyFactory.debug != null)
            DSAKeyFactory.debug.entry(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[5], spec);
        
        try {
            if (spec instanceof DSAPublicKeySpec) {
            	final DSAPublicKeySpec dsaPublicKeySpec = (DSAPublicKeySpec)spec;
            	final BigInteger p = dsaPublicKeySpec.getP();
            	final BigInteger q = dsaPublicKeySpec.getQ();
            	final BigInteger g = dsaPublicKeySpec.getG();
            	final BigInteger y = dsaPublicKeySpec.getY();

				try {
	            	// The constructor takes y first, then p, q, g, which is a different order from
	            	// DSAPublicKeySpec's getters.
	            	publicKey = new DSAPublicKey(y,p,q,g);
	            	
	                if (DSAKeyFactory.debug != null)
	                    DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[31], publicKey);
					return publicKey;
				} catch (RuntimeException e) {
                    // A runtime failure while building the key becomes an InvalidKeySpecException
                    // with the same message prefix as the outer InvalidKeyException catch.
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.exception(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[14], e);
                    throw new InvalidKeySpecException(DSAKeyFactory.stringTable[33] + e);
				}
            } else if (spec instanceof X509EncodedKeySpec) {
            	// The constructor is given the raw encoded bytes. An InvalidKeyException it throws
            	// goes to the outer catch.
            	publicKey = new DSAPublicKey(((X509EncodedKeySpec)spec).getEncoded());
            	
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[11], publicKey);
            	return publicKey;
            } else {
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.text(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[14], DSAKeyFactory.stringTable[4]);
                // Spec types other than the two above, and null, are rejected.
                throw new InvalidKeySpecException(DSAKeyFactory.stringTable[18]);
            }
    	
        } catch (InvalidKeyException e) {
            // This catch covers only InvalidKeyException. The InvalidKeySpecException thrown in
            // the branches above passes through it unchanged.
            if (DSAKeyFactory.debug != null)
                DSAKeyFactory.debug.exception(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[14], e);
            throw new InvalidKeySpecException(DSAKeyFactory.stringTable[33] + e);
        }
    }

    // Internal to get {Public,Private}KeySpecs from a generic object
    /**
     * <P>
     * This engine method gets public and private key specifications.
     * </P>
     * 
     * @param key the key
     * @param keySpec the key specification type requested 
     * @return key specification
     * @exception InvalidKeySpecException thrown if the key specification requested does not match the key object
     */
    @Override
	protected KeySpec engineGetKeySpec(final Key key, final Class keySpec) throws InvalidKeySpecException {

    	// The argument array is built only when tracing is active.
    	if (DSAKeyFactory.debug != null) {
        	final Object[] args = { key, keySpec };
            DSAKeyFactory.debug.entry(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[32], args);
    	}
    	
        try {
            // Tests the standard interface, so a DSA public key from any provider is accepted, not
            // just this provider's DSAPublicKey.
            if (key instanceof java.security.interfaces.DSAPublicKey) {
                // The spec classes are resolved by name from the table. If a name does not
                // resolve, control jumps to the ClassNotFoundException catch at the end.
                final Class dsaPublicKeySpecClass  = Class.forName(DSAKeyFactory.stringTable[25]);
                final Class x509EncodedKeySpecClass = Class.forName(DSAKeyFactory.stringTable[22]);
                // Succeeds when the requested class is the resolved class or a subclass of it.
                // This check runs before the X.509 check, so a request matching both yields a
                // DSAPublicKeySpec.
                if (dsaPublicKeySpecClass.isAssignableFrom(keySpec)) {
                	final java.security.interfaces.DSAPublicKey dsaPublicKey = (java.security.interfaces.DSAPublicKey)key;
                	final DSAParams dsaParams = dsaPublicKey.getParams();
                	final KeySpec publicKeySpec = new DSAPublicKeySpec(
                			dsaPublicKey.getY(),
                			dsaParams.getP(),
                			dsaParams.getQ(),
                			dsaParams.getG());
					
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[7], publicKeySpec);
    				return publicKeySpec;
                } else if (x509EncodedKeySpecClass.isAssignableFrom(keySpec)) {
                	// Wraps whatever bytes the key's own getEncoded returns, without re-encoding
                	// them.
                	final KeySpec x509KeySpec = new X509EncodedKeySpec(key.getEncoded()); 
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[16], x509KeySpec);
                	return x509KeySpec;
                } else {
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.text(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[7], DSAKeyFactory.stringTable[30]);
                    throw new InvalidKeySpecException(DSAKeyFactory.stringTable[20]);
                }
            } else if (key instanceof DSAPrivateHWKey) {
                final Class dsaPrivateHWKeySpecClass = Class.forName(DSAKeyFactory.stringTable[24]);
        		if (dsaPrivateHWKeySpecClass.isAssignableFrom(keySpec)) {
        			final DSAPrivateHWKey priv = (DSAPrivateHWKey)key;
        			priv.getParams();
        			// Rebuilds the spec from the key's token, its p, q and g, and its type, so
        			// engineGeneratePrivate can construct an equivalent key from it.
        			final DSAPrivateHWKeySpec privSpec = new DSAPrivateHWKeySpec(priv.getToken(),
                            new DSAParameterSpec(priv.getParams().getP(), priv.getParams().getQ(), priv.getParams().getG()), priv.getType());
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[7], privSpec);
        			return privSpec;
                } else {
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.text(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[7], DSAKeyFactory.stringTable[20]);
                    throw new InvalidKeySpecException(DSAKeyFactory.stringTable[20]);
                }
            } else {
                // Neither a DSA public key nor a DSAPrivateHWKey, including a null key.
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.text(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[7], DSAKeyFactory.stringTable[2]);
                throw new InvalidKeySpecException(DSAKeyFactory.stringTable[6]);
            }
        } catch (ClassNotFoundException e) {
            // A failed class lookup is reported as InvalidKeySpecException, with the lookup
            // message appended.
            if (DSAKeyFactory.debug != null)
                DSAKeyFactory.debug.exception(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[7], e);
            throw new InvalidKeySpecException(DSAKeyFactory.stringTable[26] + e.getMessage());
        }
    }

    // Internal to translate a DSA public key into this provider's DSAPublicKey
    /**
     * <P>
     * This engine method translates a DSA public key into a DSAPublicKey object.
     * </P>
     * 
     * @param key the object to do the translation
     * 
     * @return the desired object
     * 
     * @exception InvalidKeyException thrown if it is not possible to get an object of the requested type
     */
    @Override
	protected Key engineTranslateKey(final Key key) throws InvalidKeyException {
    	if (DSAKeyFactory.debug != null)
    		DSAKeyFactory.debug.entry(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[19], key);

        try {
            // Only public keys are translated; private keys of any kind take the else branch.
            if (key instanceof java.security.interfaces.DSAPublicKey) {
                // A key that is already this provider's DSAPublicKey is returned as the same
                // object, not copied.
                if (key instanceof DSAPublicKey) {
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[9], key);
                    return key;
                }
                // Other DSA public keys make a round trip: they are taken apart into y, p, q and g
                // and rebuilt as this provider's key. The cast relies on engineGetKeySpec taking
                // its DSAPublicKeySpec branch for this request.
                final DSAPublicKeySpec keySpec = (DSAPublicKeySpec) this.engineGetKeySpec(key, DSAPublicKeySpec.class);
                final PublicKey publicKey = this.engineGeneratePublic(keySpec);
                
            	if (DSAKeyFactory.debug != null)
            		DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[3], publicKey);
                return publicKey;
            } else {
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.text(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[0], DSAKeyFactory.stringTable[28]);
                // This InvalidKeySpecException is thrown inside the try on purpose. The catch
                // below converts it to the InvalidKeyException this method declares.
                throw new InvalidKeySpecException(DSAKeyFactory.stringTable[10]);
            }
    	
        } catch (InvalidKeySpecException e) {
            // The catch also covers failures from the engineGetKeySpec and engineGeneratePublic
            // calls. Every one of them surfaces as InvalidKeyException carrying the original
            // message.
            if (DSAKeyFactory.debug != null)
                DSAKeyFactory.debug.exception(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[0], e);
            throw new InvalidKeyException(DSAKeyFactory.stringTable[27] + e.getMessage());
        }
    }

}
