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

public class DSAKeyFactory extends KeyFactorySpi {
    
    // ################# STATIC #################

	/** The debugging object used in this class. */
    private static Debug debug;
    
    /** The debugging string used in this class. */
    private static String debugClassName;

    private static final String[] stringTable;

    static {
        // Decodes the string table from two encoded strings, each split into length-prefixed chunks.
        String[] strings = new String[36];
        int index = 0;
        String s = "";
        int sLen = s.length();
        char delim = 18;
        int offset = -1;
        int key = 93;
        boolean secondPart = false;
        while (true) {
            offset++;
            String string = s.substring(offset, offset + delim);
            char[] chars = string.toCharArray();
            int i = 0;
            do {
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
            string = new String(chars).intern();
            strings[index++] = string;
            offset += delim;
            if ( offset < sLen ) {
                delim = s.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second encoded string uses another key.
            s = "";
            sLen = s.length();
            delim = 34;
            offset = -1;
            key = 1;
            secondPart = true;
        }
        stringTable = strings;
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
                privateKey = new DSAPrivateHWKey(((DSAPrivateHWKeySpec) spec).getLabel(),
                		((DSAPrivateHWKeySpec) spec).getDSAParamSpec().getP(),
                		((DSAPrivateHWKeySpec) spec).getDSAParamSpec().getQ(),
                		((DSAPrivateHWKeySpec) spec).getDSAParamSpec().getG(),
                        ((DSAPrivateHWKeySpec) spec).getAttributes());
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[15], privateKey);
                return privateKey;
            } else if (spec instanceof KeyLabelKeySpec) {
            	final DSAParameterSpec paramSpec = new DSAParameterSpec(DSAParameterGenerator.hexConstantD,
            			DSAParameterGenerator.hexConstantE, DSAParameterGenerator.hexConstantF);
            	final DSAKeyHWAttributes tempAttrs = new DSAKeyHWAttributes((byte) 0, (byte) 3);
            	final KeyPairUtils kpu = new KeyPairUtils();
            	final SecureRandom random = new SecureRandom();
            	final byte[] label = ((KeyLabelKeySpec)spec).getLabelBytes();
            	final int bits = 512;
				try {
	        		kpu.initialize(bits, random, tempAttrs, label, paramSpec);
		        } catch (InvalidParameterException e) {
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.exception(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[15], e);
                    throw new InvalidKeySpecException(DSAKeyFactory.stringTable[23]);
		        }

				final KeyPair keyPair = kpu.generateKeyPair(label);
				
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[15], keyPair.getPrivate());
				return keyPair.getPrivate();
            } else {
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.text(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[15], DSAKeyFactory.stringTable[8]);
                throw new InvalidKeySpecException(DSAKeyFactory.stringTable[1]);
            }
        } catch (InvalidKeyException e) {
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
	            	publicKey = new DSAPublicKey(y,p,q,g);
	            	
	                if (DSAKeyFactory.debug != null)
	                    DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[31], publicKey);
					return publicKey;
				} catch (Exception e) {
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.exception(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[14], e);
				}
            } else if (spec instanceof X509EncodedKeySpec) {
            	publicKey = new DSAPublicKey(((X509EncodedKeySpec)spec).getEncoded());
            	
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[11], publicKey);
            	return publicKey;
            } else {
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.text(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[14], DSAKeyFactory.stringTable[4]);
                throw new InvalidKeySpecException(DSAKeyFactory.stringTable[18]);
            }
    	
        } catch (InvalidKeyException e) {
            if (DSAKeyFactory.debug != null)
                DSAKeyFactory.debug.exception(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[14], e);
            throw new InvalidKeySpecException(DSAKeyFactory.stringTable[33] + e);
        }
        
        if (DSAKeyFactory.debug != null)
            DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[12], null);
        return null;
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

    	if (DSAKeyFactory.debug != null) {
        	final Object[] args = { key, keySpec };
            DSAKeyFactory.debug.entry(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[32], args);
    	}
    	
        try {
            if (key instanceof java.security.interfaces.DSAPublicKey) {
                final Class dsaPublicKeySpecClass  = Class.forName(DSAKeyFactory.stringTable[25]);
                final Class x509EncodedKeySpecClass = Class.forName(DSAKeyFactory.stringTable[22]);
                if (dsaPublicKeySpecClass.isAssignableFrom(keySpec)) {
                	final java.security.interfaces.DSAPublicKey dsaPublicKey = (java.security.interfaces.DSAPublicKey)key;
                	final DSAParams dsaParams = dsaPublicKey.getParams();
                	final KeySpec ks1 = new DSAPublicKeySpec(
                			dsaPublicKey.getY(),
                			dsaParams.getP(),
                			dsaParams.getQ(),
                			dsaParams.getG());
					
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[7], ks1);
    				return ks1;
                } else if (x509EncodedKeySpecClass.isAssignableFrom(keySpec)) {
                	final KeySpec ks2 = new X509EncodedKeySpec(key.getEncoded()); 
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[16], ks2);
                	return ks2;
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
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.text(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[7], DSAKeyFactory.stringTable[2]);
                throw new InvalidKeySpecException(DSAKeyFactory.stringTable[6]);
            }
        } catch (ClassNotFoundException e) {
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
            if (key instanceof java.security.interfaces.DSAPublicKey) {
                if (key instanceof DSAPublicKey) {
                    if (DSAKeyFactory.debug != null)
                        DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[9], key);
                    return key;
                }
                final DSAPublicKeySpec keySpec = (DSAPublicKeySpec) this.engineGetKeySpec(key, DSAPublicKeySpec.class);
                final PublicKey publicKey = this.engineGeneratePublic(keySpec);
                
            	if (DSAKeyFactory.debug != null)
            		DSAKeyFactory.debug.exit(Debug.TYPE_FINE, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[3], publicKey);
                return publicKey;
            } else {
                if (DSAKeyFactory.debug != null)
                    DSAKeyFactory.debug.text(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[0], DSAKeyFactory.stringTable[28]);
                throw new InvalidKeySpecException(DSAKeyFactory.stringTable[10]);
            }
    	
        } catch (InvalidKeySpecException e) {
            if (DSAKeyFactory.debug != null)
                DSAKeyFactory.debug.exception(Debug.TYPE_PUBLIC, DSAKeyFactory.debugClassName, DSAKeyFactory.stringTable[0], e);
            throw new InvalidKeyException(DSAKeyFactory.stringTable[27] + e.getMessage());
        }
    }

}
