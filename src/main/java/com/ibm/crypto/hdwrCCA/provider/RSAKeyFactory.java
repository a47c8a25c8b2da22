/*
 * Converts between RSA key specs and keys, passing private material to KeyPairUtils, which every
 * path initializes with a size, two attribute bytes and an optional label before asking it for a
 * key. Public specs become this package's RSAPublicKey, and engineGetKeySpec exports keys back,
 * using toCrtSpec to parse a hardware key's external token into CRT form. engineTranslateKey
 * chains both directions to bring other RSA keys into this provider. Messages, debug method names
 * and helper provider names come from a static string table, and each entry point logs through a
 * shared Debug instance when it is non-null.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.crypto.pkcs11impl.provider.PKCS11PrivateKey;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * This class implements the RSA key factory of this provider.
 */

public final class RSAKeyFactory extends KeyFactorySpi {

   /** Gets a debug instance, by doing Debug.getInstance(...), 
    *  and stores the value here. So now all debug calls will 
    *  go to the class variable which was just instantiated.
    */
   private static Debug debug;
   /**
    * Class name passed to every Debug call; it is read from the string table once the table is
    * built.
    */
   private static String debugClassName;
   /**
    * Table of 44 decoded strings, indexed directly by every method for debug method names,
    * exception messages and the algorithm and provider names passed to KeyFactory.getInstance;
    * entries are read only after the static initializer fills them.
    */
   private static final String[] strings;
   static {
       // Decodes the packed string table: each chunk is preceded by its length
       // and XOR-masked with a per-part key and a rotating mask.
       String[] decoded = new String[44];
       int count = 0;
       // First packed part: its first chunk has the fixed length set just below, and each later
       // chunk is preceded by one char holding that chunk's length.
       String packed = "M\014G(*VlJ\026Q9zVvZ\016]>zMfABG-?E#L\033D8\036q\014B<6Og\0300g\034zVqQ\024U)?\006h]\033\024.*C`\002B\032{\003Z35R#L\020U3)JbL\007\024)2C#S\007Mgz*L\012Q})IeL\025U/?\006Qk#\024-(IuQ\006Q/zOp\030\014[)zOmK\026U16Cg\020]\014S44CD]\026\1778#us]\001\012k\027Z\017)GPQ\005Z\022]\014S44CWJ\003Z.6Gw])Q$#H\020]+;Rf\030\011Q$zUwW\020Q9zSm\\\007F}.Nf\030\016U??J#\003j1u\025]\014S44CD]\014Q/;Rfh\020]+;Rf!L\012Q}1Cz\030\021D89\006jKBU}\021Czt\003V86mfA1D89\020]\014S44CD]\026\1778#us]\001-[\015Ys3Dn\026\001F$*Rl\026\012P*(e@yLD/5Pj\\\007Fs\010uBs\007M\033;EwW\020M\012k\027Z\017)GPQ\005Z m\014G(*VlJ\026Q9ztPyBD/3PbL\007\0246?_#K\022Q>\007P\006C/\031eB%L\012Q}*TjN\003@8zMfABG-?E#Q\021\02435R#K\027D-5Tw]\006-L\012Q})IeL\025U/?\006Qk#\0246?_#^\003W)5Tz\030\013G}4Iw\030\003B<3JbZ\016Q)v\015\024\017\011g#S\007M}<G`L\015F$zRl\030\020Q<>\006wP\007\024\015\021eP\033Z\0246?_\"{\003Z35R#J\007U9zRk]BQ%.CqV\003X}1Cz\030\026[6?H\024]\014S44CD]\014Q/;Rfh\027V13ECw\014X$zG#S\007M}5@#L\033D8z\024#\020\011Q$zRlS\007ZtzNbKBU}1Cz\030\021D89\006tQ\026\\}3Rp\030!f\011zPbT\027Q.\003j1u\"H\027V13E#S\007M})RlJ\007P}/Hg]\020\024)2C#T\003V86\006&v\015\024\017\011g#H\020[+3BfJB@2zTfY\006\024)2C#h)w\016y\036#S\007M\025]\014S44CD]\014Q/;Rfh\020]+;Rf!l\012Q}1Cz\030\012U.zHl\030\007L)?TmY\016\0246?_#L\015_84&L\012Q}1Cz\030\021D89\006jKBU3ztPy2F4,Gw]*c\026?_PH\007W$S\007M})Vf[BR/5K#L\012Q}?^w]\020Z<6\006h]\033\024)5MfV\024]\014S44CD]\014Q/;Rfh\027V13E\011L\015w/.us]\0019l\012Q}?^w]\020Z<6\006h]\033\024)5MfVBP2?U#V\015@}2Io\\B@5?\006h]\033\02444\006wP\007\024>6CbJ;L\012Q}1Cz\030\013G}4CjL\012Q/zGm\0300g\034zVvZ\016]>zMfABZ2(\006bVBf\016\033vqQ\024U)?nTs\007M'L\012Q}1Cz\030\021D89\006jKBU3ztPy2F4,Gw]!F)\021Czk\022Q>-l\012Q}?^w]\020Z<6\006h]\033\024)5MfVB].zHlLB]3ztPyOw\017\016\006eW\020Y,yBG84UjL\013B8zvH{1\027lk\006h]\033\024>;HmW\026\024??\006wJ\003Z.6Gw]\006\030q\014B<6Og\0300g\034zVvZ\016]>zMfAX\024!m\014G(*VlJ\026Q9zMfABG-?E#^\015F}.NjKB_8#=m\014G(*VlJ\026Q9zMfAX\02435R#Y\014\024\017\011g#H\027V13E#S\007M}4Iq\030\003Z}\010uBh\020]+;Rfp5\1778#$L\012Q}1Cz\030\021D89\006jKBU3ztPy2F4,Gw])Q$\011Vf[\022]\014S44CWJ\003Z.6Gw])Q$\035v\015\024.5@wO\003F8ztPyB_8#\006eY\001@2(_9\030";
       int packedLength = packed.length();
       // Length of the first chunk only; after that, the length comes from the char in front of
       // each chunk.
       int chunkLength = ' ';
       // Starts at -1 because the loop increments before each read, and that same increment steps
       // past the length char between chunks.
       int position = -1;
       int key = 18;
       boolean secondPart = false;
       while (true) {
           position++;
           char[] chars = packed.substring(position, position + chunkLength).toCharArray();
           int index = 0;
           do {
               int mask;
               // The mask repeats every 7 chars and is combined with the part key, so with key 18
               // the char at index 0 is XORed with 18 ^ 42 = 56, and the char at index 7 gets the
               // same value again.
               switch (index % 7) {
                   case 0:
                       mask = 42;
                       break;
                   case 1:
                       mask = 112;
                       break;
                   case 2:
                       mask = 38;
                       break;
                   case 3:
                       mask = 79;
                       break;
                   case 4:
                       mask = 72;
                       break;
                   case 5:
                       mask = 52;
                       break;
                   default:
                       mask = 17;
                       break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
           } while (index < chars.length);
           // Chunks are stored in the order they are read, so a chunk's place in the packed text
           // fixes its index in the table.
           decoded[count++] = new String(chars).intern();
           position += chunkLength;
           // Another chunk remains in this part: its length char is read here, and the increment
           // at the top of the loop moves past it.
           if (position < packedLength) {
               chunkLength = packed.charAt(position);
               continue;
           }
           if (secondPart) {
               break;
           }
           // Switches once to the second packed part, which has its own first-chunk length and
           // key; when that part runs out, the loop ends.
           secondPart = true;
           packed = "?^\025zx\004>\030D\003k(&\002+\020\026zj\0308\011\020\015jqT\"\032U\005\011\036_%}|'!\017S";
           packedLength = packed.length();
           chunkLength = '\u001f';
           position = -1;
           key = 64;
       }
       strings = decoded;
       // Must come after the table is filled, because the debug component name and the class name
       // are table entries; every call site checks debug for null, so logging is skipped when no
       // instance is returned.
       debug = Debug.getInstance(strings[15]);
       debugClassName = strings[12];
   }

   /**
    * Builds a public key from one of three spec kinds and refuses the rest. An InvalidKeyException
    * raised while building is rewrapped as InvalidKeySpecException with its message appended,
    * since this method may only throw the latter.
    */
   protected PublicKey engineGeneratePublic(KeySpec spec)
            throws InvalidKeySpecException {
        try {
            if (debug != null) {
                debug.entry(Debug.TYPE_FINE, debugClassName, strings[29], spec);
            }
            if (spec instanceof RSAPublicKeySpec) {
                RSAPublicKey temp = null;
                RSAPublicKeySpec s = (RSAPublicKeySpec) spec;
                // Builds the package's own RSAPublicKey class rather than the interface, so
                // engineTranslateKey later recognizes the result and returns it unchanged.
                temp = new RSAPublicKey(s.getModulus(), s.getPublicExponent());
                if (debug != null) {
                    debug.exit(Debug.TYPE_FINE, debugClassName, strings[20], temp);
                }
                return temp;
            } else if (spec instanceof KeyLabelKeySpec) {
                KeyPairUtils keyPairUtil = new KeyPairUtils();
                RSAKeyHWAttributes rsaAttribsPublicKey=
                    new RSAKeyHWAttributes((byte) 0, (byte) 4);
                byte[]keyLabel=((KeyLabelKeySpec)spec).getLabelString().getBytes(ByteStringCodec.latin1Charset);
                // The label is laid out in a 64-byte buffer filled with spaces and then
                // overwritten from the start, so a label "AB" becomes 'A', 'B' and 62 spaces; a
                // label longer than 64 bytes makes System.arraycopy throw
                // IndexOutOfBoundsException, which is not caught here.
                byte[]label=new byte[64];
                Arrays.fill(label,(byte)' ');
                System.arraycopy(keyLabel,0,label,0,keyLabel.length);
                keyPairUtil.initialize(0, null, rsaAttribsPublicKey, label);
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC,debugClassName,strings[20],strings[23]+new String(label,ByteStringCodec.latin1Charset));
                }
                // Only the public half of the returned pair is handed back.
                KeyPair returnValue= keyPairUtil.generateKeyPair(label);
                if (debug != null) {
                    debug.exit(Debug.TYPE_FINE, debugClassName, strings[20], returnValue.getPublic());
                }
                return returnValue.getPublic();
            } else if (spec instanceof X509EncodedKeySpec) {
                RSAPublicKey temp = null;
                // Any InvalidKeyException from this constructor while it reads the X.509 bytes is
                // rewrapped by the catch below.
                temp = new RSAPublicKey(((X509EncodedKeySpec) spec).getEncoded());
                if (debug != null) {
                    debug.exit(Debug.TYPE_FINE, debugClassName, strings[20], temp);
                }
                return temp;
            } else {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[20], strings[0]);
                    debug.exit(Debug.TYPE_FINE, debugClassName, strings[20]);
                }
                // Every other spec type is refused here, including RSA private specs.
                throw new InvalidKeySpecException(strings[42]);
            }
        } catch (InvalidKeyException ike) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[20], ike);
                debug.exit(Debug.TYPE_FINE, debugClassName, strings[20]);
            }
            // Only the message of the original exception is kept; it is not attached as the cause.
            throw new InvalidKeySpecException(strings[36] + ike.getMessage());
        }
    }

   /**
    * Turns each supported private spec into a key. RSAPrivateCrtKeySpec extends RSAPrivateKeySpec,
    * so this first test separates the hardware, label and PKCS#8 specs, which are handled and
    * returned inside the block, from the two modulus-based specs handled after it.
    */
   protected PrivateKey engineGeneratePrivate(KeySpec spec)
            throws InvalidKeySpecException {
        
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugClassName,strings[25], spec);
        }
        if (!(spec instanceof RSAPrivateCrtKeySpec) &&
                 !(spec instanceof RSAPrivateKeySpec)
                ){
                if (spec instanceof RSAPrivateHWKeySpec) {
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[9], strings[27]);
                    }
                    try {
                        // A hardware spec already carries a token and attributes, so the key is
                        // wrapped directly without KeyPairUtils.
                        return new RSAPrivateHWKey(((RSAPrivateHWKeySpec) spec).getToken(), ((RSAPrivateHWKeySpec) spec).getAttributes());
                    } catch (InvalidKeyException e) {
                        if (debug != null) {
                            debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[9], e);
                        }
                        throw new InvalidKeySpecException(strings[1] + e.getMessage());
                    }
                } else if(spec instanceof KeyLabelKeySpec) {
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC,debugClassName,strings[9],strings[10]);
                    }
                    KeyPairUtils keyPairUtil = new KeyPairUtils();
                    RSAKeyHWAttributes rsaAttribsPrivateKey= 
                        new RSAKeyHWAttributes((byte) 0, (byte) 4);
                    // Unlike the public-key path, the converted label bytes go to initialize and
                    // generateKeyPair as returned, without being copied into a 64-byte
                    // space-filled buffer.
                    byte[] label=ByteStringCodec.nativeToLatin1(((KeyLabelKeySpec)spec).getLabelBytes());
                    keyPairUtil.initialize(0, null, rsaAttribsPrivateKey, label);
                    if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[20], strings[7] + new String(label,ByteStringCodec.latin1Charset));
                    }
                    KeyPair returnValue= keyPairUtil.generateKeyPair(label);
                    if (debug != null) {
                        debug.exit(Debug.TYPE_FINE, debugClassName, strings[9], returnValue.getPrivate());
                    }
                    return returnValue.getPrivate();  
                } else if (spec instanceof PKCS8EncodedKeySpec) {
                    
                    try {
                        // The PKCS#8 bytes are decoded by another KeyFactory whose algorithm and
                        // provider names come from the table; if the algorithm or provider is
                        // missing, the catches below turn that into InvalidKeySpecException.
                        KeyFactory tempKeyFactory = KeyFactory.getInstance(strings[8],strings[5]);
                        PrivateKey key = tempKeyFactory.generatePrivate((PKCS8EncodedKeySpec)spec);
                        BigInteger mod =  ((RSAPrivateKey)key).getModulus();
                        // A public key is built to go with the private one. A CRT key supplies its
                        // own exponent; any other key is paired with 65537, so a PKCS#8 key
                        // holding only a modulus and private exponent gets exponent 65537.
                        BigInteger publicExp = key instanceof RSAPrivateCrtKey ? ((RSAPrivateCrtKey)key).getPublicExponent() : BigInteger.valueOf(65537);
                        PublicKey pubKey = tempKeyFactory.generatePublic(new RSAPublicKeySpec(mod,publicExp));
                        KeyPairUtils keyPairUtil = new KeyPairUtils();
                        RSAKeyHWAttributes rsaAttribs=
                            new RSAKeyHWAttributes((byte) 2, (byte) 4);
                        // Here the size argument is the modulus bit length, for example 2048 for a
                        // 2048-bit modulus; the attribute bytes are 2 and 4 instead of the 0 and 4
                        // used for label lookups, and no label is passed.
                        keyPairUtil.initialize(((RSAPrivateKey)key).getModulus().bitLength(),null,rsaAttribs,null);
                        return keyPairUtil.generatePrivateHWKey(pubKey,key);                
                    } catch (NoSuchAlgorithmException e) {
                        if (debug != null) {
                            debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[9], strings[17]);
                            debug.exit(Debug.TYPE_FINE, debugClassName, strings[9]);
                        }
                        throw new InvalidKeySpecException(strings[18]);
                    } catch (NoSuchProviderException nspe) {
                        if (debug != null) {
                            debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[9], strings[3]);
                            debug.exit(Debug.TYPE_FINE, debugClassName, strings[9]);
                        }
                        throw new InvalidKeySpecException(strings[24]);
                    }
                    
                }
                // Reached only by spec types that match none of the branches above, since each of
                // those branches returns or throws.
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[9], strings[16]);
                    debug.exit(Debug.TYPE_FINE, debugClassName, strings[9]);
                }
                throw new InvalidKeySpecException(strings[14]);
        }

                
                PrivateKey privateKey = null;
                PublicKey publicKey = null;
                BigInteger modulus;

                try {
                    // The CRT check must come first: a CRT spec is also an RSAPrivateKeySpec, so
                    // it would otherwise take the else branch and lose its real public exponent.
                    if (spec instanceof RSAPrivateCrtKeySpec) {
                        if (debug != null) {
                            debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[9], strings[33]);
                        }
                        modulus = ((RSAPrivateCrtKeySpec)spec).getModulus();
                        // CRT specs use a different pair of table entries for algorithm and
                        // provider than the plain and PKCS#8 paths.
                        KeyFactory tempKeyFactory = KeyFactory.getInstance(strings[22],strings[13]);
                        publicKey = tempKeyFactory.generatePublic(new RSAPublicKeySpec(((RSAPrivateCrtKeySpec)spec).getModulus(), ((RSAPrivateCrtKeySpec) spec).getPublicExponent()));
                        privateKey = tempKeyFactory.generatePrivate(spec);
                    } else {
                        if (debug != null) {
                            debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[9], strings[39]);
                        }
                        modulus = ((RSAPrivateKeySpec)spec).getModulus();
                        // A plain private spec carries no public exponent, so 65537 is assumed
                        // when building the matching public key.
                        BigInteger publicExponent = BigInteger.valueOf(65537);
                        KeyFactory tempKeyFactory = KeyFactory.getInstance(strings[8],strings[5]);
                        publicKey = tempKeyFactory.generatePublic(new RSAPublicKeySpec(((RSAPrivateKeySpec)spec).getModulus(), publicExponent));
                        privateKey = tempKeyFactory.generatePrivate(spec);
                    }
                    KeyPairUtils keyPairUtil = new KeyPairUtils();
                    // The size given to initialize comes from the modulus; for a positive modulus,
                    // bitLength counts its significant bits, so a 1024-bit modulus gives 1024.
                    byte[] modulusBytes = modulus.toByteArray();
                    int bitLengthOfModulus = 0;
                    if (modulusBytes[0] > 127)
                         bitLengthOfModulus = modulusBytes.length * 8;
                    else {
                         bitLengthOfModulus = modulus.bitLength();  
                    }
                    RSAKeyHWAttributes rsaAttribsPrivateKey= 
                        new RSAKeyHWAttributes((byte) 2, (byte) 4);
                    keyPairUtil.initialize(bitLengthOfModulus, null, rsaAttribsPrivateKey, null);
                    // Both keys are handed over together, so generatePrivateHWKey receives the
                    // public half along with the private components.
                    return keyPairUtil.generatePrivateHWKey(publicKey, privateKey);          
                } catch (NoSuchAlgorithmException e) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[9], e);
                    }
                    // A failed algorithm or provider lookup keeps only its message in the rethrown
                    // exception.
                    throw new InvalidKeySpecException(strings[41] + e.getMessage());
                } catch (NoSuchProviderException e) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[9], e);
                    }
                    throw new InvalidKeySpecException(strings[1] + e.getMessage());
                }
    }
   /**
    * Exports a key as the requested spec. Each check uses isAssignableFrom in a fixed order, so
    * asking for KeySpec.class yields an RSAPublicKeySpec for a public key and an
    * RSAPrivateHWKeySpec for a hardware private key; private keys of any other class are refused.
    */
   protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec)
            throws InvalidKeySpecException {
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugClassName, strings[4], new Object[]{key, keySpec});
        }
        if (key instanceof java.security.interfaces.RSAPublicKey) {
            if (keySpec.isAssignableFrom(RSAPublicKeySpec.class)) {
                java.security.interfaces.RSAPublicKey pubKey = (java.security.interfaces.RSAPublicKey)key;
                RSAPublicKeySpec temp = new RSAPublicKeySpec(pubKey.getModulus(),
                                    pubKey.getPublicExponent());
                if (debug != null) {
                    debug.exit(Debug.TYPE_FINE, debugClassName, strings[11], temp);
                }
                return keySpec.cast(temp);
            }                    
            else if (keySpec.isAssignableFrom(X509EncodedKeySpec.class)) {
                // The X.509 form reuses the key's own encoding.
                X509EncodedKeySpec temp = new X509EncodedKeySpec(key.getEncoded());
                if (debug != null) {
                    debug.exit(Debug.TYPE_FINE, debugClassName, strings[11], temp);
                }
                return keySpec.cast(temp);
            } else {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[11], strings[37]);
                }
                throw new InvalidKeySpecException(strings[37]);
            }
        } else if (key instanceof RSAPrivateHWKey) {
            // Checked before the CRT form, so the hardware spec wins when the requested class
            // accepts both.
            if (keySpec.isAssignableFrom(RSAPrivateHWKeySpec.class)) {
                RSAPrivateHWKey privKey = (RSAPrivateHWKey) key;
                RSAPrivateHWKeySpec temp = new RSAPrivateHWKeySpec(privKey.getToken(),
                                                             privKey.getType(), privKey.getUsage());
                if (debug != null) {
                    debug.exit(Debug.TYPE_FINE, debugClassName, strings[11], temp);
                }
                return keySpec.cast(temp);
            }
            if (keySpec.isAssignableFrom(RSAPrivateCrtKeySpec.class)) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[11], strings[28]);
                }
                // The CRT form needs the external token parsed; toCrtSpec throws when the key is
                // not type 2 or its token is not in CRT form.
                RSAPrivateCrtKeySpec temp = toCrtSpec((RSAPrivateHWKey)key);
                if (debug != null) {
                    debug.exit(Debug.TYPE_FINE, debugClassName, strings[11], temp);
                }
                return keySpec.cast(temp);
            } else {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[11], strings[37]);
                }
                throw new InvalidKeySpecException(strings[37]);
            }
        } else {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[11], strings[32]);
            }
            // Reached by any key that is neither an RSA public key nor an RSAPrivateHWKey.
            throw new InvalidKeySpecException(strings[38]);
        }
    }

   /**
    * Moves an RSA key into this provider's classes. Keys already of this provider's types are
    * returned unchanged. Other public keys are sent through an RSAPublicKeySpec, and other CRT
    * private keys are rebuilt through an RSAPrivateCrtKeySpec and engineGeneratePrivate, so they
    * pass through generatePrivateHWKey. Each InvalidKeySpecException on the way becomes an
    * InvalidKeyException that keeps the original as its cause.
    */
   protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_FINE, debugClassName, strings[40], key);
        }
        try {
            if (key instanceof java.security.interfaces.RSAPublicKey) {
                if (key instanceof RSAPublicKey) {
                    if (debug != null) {
                        debug.exit(Debug.TYPE_FINE, debugClassName, strings[6], key);
                    }
                    return key;
                }
                // The cast holds because the requested class is RSAPublicKeySpec itself.
                PublicKey temp =  engineGeneratePublic((RSAPublicKeySpec) engineGetKeySpec(key, RSAPublicKeySpec.class));
                if (debug != null) {
                    debug.exit(Debug.TYPE_FINE, debugClassName, strings[6], temp);
                }
                return temp;
            } else if (key instanceof RSAPrivateCrtKey) {
                    if (key instanceof RSAPrivateHWKey) {
                        if (debug != null) {
                            debug.exit(Debug.TYPE_FINE, debugClassName, strings[6], key);
                        }
                        return key;
                    } else {
                        if (key instanceof PKCS11PrivateKey) {
                          // A PKCS#11 key flagged as sensitive is refused before its private
                          // components are read; a null or false flag lets it through, because
                          // Boolean.TRUE.equals returns false for both.
                          if (Boolean.TRUE.equals(((PKCS11PrivateKey)key).getSensitive())) {
                            InvalidKeyException ike = new InvalidKeyException(strings[35]);
                            if (debug != null) {
                                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[6], ike);
                                debug.exit(Debug.TYPE_FINE, debugClassName, strings[6]);
                            }
                            throw ike;
                          }
                        }
                        PrivateKey temp = null;
                        RSAPrivateCrtKey pKey = (RSAPrivateCrtKey)key;
                        // All eight CRT components are copied, so engineGeneratePrivate takes its
                        // CRT branch.
                        temp = engineGeneratePrivate(new RSAPrivateCrtKeySpec(pKey.getModulus(), pKey.getPublicExponent(), pKey.getPrivateExponent(), pKey.getPrimeP(), pKey.getPrimeQ(), pKey.getPrimeExponentP(), pKey.getPrimeExponentQ(), pKey.getCrtCoefficient()));
                        if (debug != null) {
                            debug.exit(Debug.TYPE_FINE, debugClassName, strings[6], temp);
                        }
                        return temp;
                    }
            } else {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, strings[6], strings[37]);
                }
                // Non-CRT private keys and non-RSA keys end up here; the InvalidKeySpecException
                // is caught just below and converted.
                throw new InvalidKeySpecException(strings[37]);
            }
        } catch (InvalidKeySpecException e) {
            InvalidKeyException ike = new InvalidKeyException(strings[2] + e.getMessage(), e);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[6], e);
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[6], ike);
                debug.exit(Debug.TYPE_FINE, debugClassName, strings[6]);
            }
            throw ike;
        }
    }

   // translates an RSAPrivateHWKey back into an RSAPrivateCRTKeySpec     
   private RSAPrivateCrtKeySpec toCrtSpec(RSAPrivateHWKey key) throws InvalidKeySpecException {
       if (debug != null) {
           debug.entry(Debug.TYPE_FINE, debugClassName, strings[43], key);
       }
        RSAPrivateCrtKeySpec spec;
        
        // Only keys of type 2 can be exported; any other type fails before the token is read.
        if (key.getType() != 2) {
           InvalidKeySpecException ikse = new InvalidKeySpecException(strings[21]);
           if (debug != null) {
               debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[30], ikse);
               debug.exit(Debug.TYPE_FINE, debugClassName, strings[30]);
           }
           throw ikse;
        }
        byte[] token = key.getExternalKeyToken();
        // A key that returns no external token cannot be converted.
        if (token == null) {
           InvalidKeySpecException ikse = new InvalidKeySpecException(strings[26]);  
           if (debug != null) {
               debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[30], ikse);
               debug.exit(Debug.TYPE_FINE, debugClassName, strings[30]);
           }
           throw ikse;
        }
        // The byte at offset 8 of the token must equal 0x08 before parsing is tried; a token
        // shorter than 9 bytes throws ArrayIndexOutOfBoundsException here, which is not caught.
        byte crtFlag = token[8];
        if (crtFlag != 0x08) {
           InvalidKeySpecException ikse = new InvalidKeySpecException(strings[34]);
           if (debug != null) {
               debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[30], ikse);
               debug.exit(Debug.TYPE_FINE, debugClassName, strings[30]);
           }
           throw ikse;
        }
        // CrtToken turns the token into a spec. An IOException from it is rewrapped with its cause
        // kept, and a null result also counts as a failure.
        CrtToken tokenConverter = new CrtToken(token, null);
        try {
            spec = tokenConverter.getPrivateCrtKeySpec();
        } catch (IOException e) {
           InvalidKeySpecException ikse = new InvalidKeySpecException(strings[19], e);
           if (debug != null) {
               debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[30], e);
               debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[30], ikse);
               debug.exit(Debug.TYPE_FINE, debugClassName, strings[30]);
           }
           throw ikse;
        }
        if (spec == null) {
           InvalidKeySpecException ikse = new InvalidKeySpecException(strings[31]);
           if (debug != null) {
               debug.exception(Debug.TYPE_PUBLIC, debugClassName, strings[30], ikse);
               debug.exit(Debug.TYPE_FINE, debugClassName, strings[30]);
           }
           throw ikse;
        }        

        if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugClassName, strings[30], spec);
        }
	return spec;
    }
}
