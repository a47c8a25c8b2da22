/*
 * Converts between elliptic-curve key specs and key objects for a hardware-backed provider,
 * through the four KeyFactorySpi engine methods. Public keys come from an X.509 encoding, a curve
 * point with parameters, or label bytes parsed into a key. Private keys come from a PKCS#8
 * encoding, a clear scalar imported into a hardware token, a label, or an existing token spec.
 * engineGetKeySpec reverses these according to the key's type byte, and engineTranslateKey reuses
 * engineGeneratePrivate to import private keys from elsewhere. Every method shares the static
 * string table, logger and source name that the static initializer sets up, and logs only when the
 * logger is non-null.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.crypto.pkcs11impl.provider.PKCS11PrivateKey;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class ECKeyFactory extends KeyFactorySpi {
   /**
    * Source name passed to every Debug call; the static initializer assigns it last, from the
    * decoded string table.
    */
   private static String logSource;
   /**
    * Logger looked up in the static initializer; when it is null tracing is off, which is why each
    * call site tests it first.
    */
   private static Debug debug;
   /**
    * Table of 41 strings filled by the static initializer and used for log text and exception
    * messages; each index is a fixed position in the decoded output, so changing the decoding
    * order changes which text every call site gets.
    */
   private static final String[] strings;

   /**
    * Accepts three spec kinds and rejects all others with InvalidKeySpecException. Checked
    * exceptions from the key constructors and the parser are rewrapped as InvalidKeySpecException
    * with the original as cause, because that is the only checked type the KeyFactory contract
    * lets this method throw.
    */
   @Override
   protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
      try {
         if (debug != null) {
            debug.entry(Debug.TYPE_FINE, logSource, strings[30], keySpec);
         }

         // The DER SubjectPublicKeyInfo bytes go straight to ECPublicKey's byte-array constructor,
         // which does the parsing.
         if (keySpec instanceof X509EncodedKeySpec) {
            byte[] encoded = ((X509EncodedKeySpec)keySpec).getEncoded();
            ECPublicKey key = new ECPublicKey(encoded);
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[24], strings[31]);
               debug.exit(Debug.TYPE_FINE, logSource, strings[24], key);
            }

            return key;
         } else if (keySpec instanceof ECPublicKeySpec) {
            // Point W and the curve parameters are taken from the spec and validated by the
            // ECPublicKey constructor, which can throw InvalidParameterSpecException.
            ECPoint w = ((ECPublicKeySpec)keySpec).getW();
            ECParameterSpec params = ((ECPublicKeySpec)keySpec).getParams();
            ECPublicKey publicKey = new ECPublicKey(w, params);
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[24], strings[9]);
               debug.exit(Debug.TYPE_FINE, logSource, strings[24], publicKey);
            }

            return publicKey;
         } else if (!(keySpec instanceof KeyLabelKeySpec)) {
            InvalidKeySpecException e = new InvalidKeySpecException(strings[0]);
            if (debug != null) {
               debug.exception(Debug.TYPE_PUBLIC, logSource, strings[24], e);
               debug.exit(Debug.TYPE_FINE, logSource, strings[24]);
            }

            throw e;
         } else {
            // The label is decoded with the codec's native charset and then re-encoded as
            // ISO-8859-1, one byte per character, so the parser receives single-byte text whatever
            // the spec's raw encoding was; characters above U+00FF become '?'.
            String label = new String(((KeyLabelKeySpec)keySpec).getLabelBytes(), ByteStringCodec.nativeCharset);
            byte[] labelBytes = label.getBytes(StandardCharsets.ISO_8859_1);
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[24], strings[37]);
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[24], strings[4] + label);
            }

            // The public key is recovered by parsing the re-encoded label bytes; a parse failure
            // reaches the InvalidKeyException handler below.
            ECPublicKey publicKey = KeyBlobCodec.parsePublicKey(labelBytes);
            if (debug != null) {
               debug.exit(Debug.TYPE_FINE, logSource, strings[24], publicKey);
            }

            return publicKey;
         }
      } catch (InvalidParameterSpecException e) {
         // The cause's message is appended to the table prefix so the caller sees the underlying
         // reason, and the cause itself is chained.
         InvalidKeySpecException keySpecException = new InvalidKeySpecException(strings[25] + e.getMessage(), e);
         if (debug != null) {
            debug.exception(Debug.TYPE_PUBLIC, logSource, strings[24], e);
            debug.exception(Debug.TYPE_PUBLIC, logSource, strings[24], keySpecException);
            debug.exit(Debug.TYPE_FINE, logSource, strings[24]);
         }

         throw keySpecException;
      } catch (InvalidKeyException e) {
         InvalidKeySpecException keySpecException = new InvalidKeySpecException(strings[39] + e.getMessage(), e);
         if (debug != null) {
            debug.exception(Debug.TYPE_PUBLIC, logSource, strings[24], e);
            debug.exception(Debug.TYPE_PUBLIC, logSource, strings[24], keySpecException);
            debug.exit(Debug.TYPE_FINE, logSource, strings[24]);
         }

         throw keySpecException;
      }
   }

   /**
    * Builds a hardware private key from one of four spec kinds. Each path gives the key an
    * attribute type byte, and engineGetKeySpec later uses that byte to decide which specs the key
    * can be turned back into.
    */
   @Override
   protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
      if (debug != null) {
         debug.entry(Debug.TYPE_FINE, logSource, strings[36], keySpec);
      }

      try {
         // PKCS#8 branch: the encoded bytes are handed to the ECPrivateHWKey byte constructor,
         // which parses them.
         if (keySpec instanceof PKCS8EncodedKeySpec) {
            byte[] encoded = ((PKCS8EncodedKeySpec)keySpec).getEncoded();
            ECPrivateHWKey privateKey = new ECPrivateHWKey(encoded);
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[10], strings[35]);
               debug.exit(Debug.TYPE_FINE, logSource, strings[10], privateKey);
            }

            return privateKey;
         } else {
            // Clear-scalar branch. The public point is derived as W = s·G on the spec's curve
            // because the key token is built from both the public and private halves.
            if (keySpec instanceof ECPrivateKeySpec) {
               if (debug != null) {
                  debug.text(Debug.TYPE_PUBLIC, logSource, strings[10], strings[32]);
               }

               BigInteger s = ((ECPrivateKeySpec)keySpec).getS();
               ECParameterSpec params = ((ECPrivateKeySpec)keySpec).getParams();
               ECPoint w = EcMath.scalarMultiply(s, params.getGenerator(), params.getCurve());
               ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(w, params);
               // Type 2 marks a key imported from a clear scalar; engineGetKeySpec requires
               // exactly this type before it will export an ECPrivateKeySpec again.
               ECHWKeyAttributes attributes = new ECHWKeyAttributes((byte)2, ECHWKeyAttributes.DEFAULT_USAGE);
               // The external token is built first and then imported through KeyPairUtils to get
               // the internal token; the key keeps both, and engineGetKeySpec hands out the
               // external one for non-label keys.
               byte[] externalToken = KeyBlobCodec.buildKeyToken(publicKeySpec, (ECPrivateKeySpec)keySpec, attributes);
               KeyPairUtils keyPairUtils = new KeyPairUtils();
               byte[] internalToken = keyPairUtils.importExternalToken(externalToken, KeyPairUtils.KeyPairAlgorithm.EC);
               ECPrivateHWKey privateKey = new ECPrivateHWKey(externalToken, internalToken, params, attributes);
               if (debug != null) {
                  debug.exit(Debug.TYPE_FINE, logSource, strings[10], privateKey);
               }

               return privateKey;
            }

            // Label branch: type 0 marks a key that refers to a label, the only type
            // engineGetKeySpec turns back into a KeyLabelKeySpec.
            if (keySpec instanceof KeyLabelKeySpec) {
               if (debug != null) {
                  debug.text(Debug.TYPE_PUBLIC, logSource, strings[10], strings[8]);
               }

               ECHWKeyAttributes attributes = new ECHWKeyAttributes((byte)0, ECHWKeyAttributes.DEFAULT_USAGE);
               String label = new String(((KeyLabelKeySpec)keySpec).getLabelBytes(), ByteStringCodec.nativeCharset);
               // Re-encoding with the codec's Latin-1 charset gives one byte per character, the
               // same single-byte form the public-key label path parses.
               byte[] labelBytes = label.getBytes(ByteStringCodec.latin1Charset);
               if (debug != null) {
                  debug.text(Debug.TYPE_PUBLIC, logSource, strings[10], strings[5] + label);
               }

               // The label is parsed as a public key only to obtain the curve parameters; the
               // private key stores the label bytes themselves as its token.
               ECPublicKey publicKey = KeyBlobCodec.parsePublicKey(labelBytes);
               ECPrivateHWKey privateKey = new ECPrivateHWKey(labelBytes, publicKey.getParams(), attributes);
               if (debug != null) {
                  debug.exit(Debug.TYPE_FINE, logSource, strings[10], privateKey);
               }

               return privateKey;
            } else if (keySpec instanceof ECPrivateHWKeySpec) {
               if (debug != null) {
                  debug.text(Debug.TYPE_PUBLIC, logSource, strings[10], strings[13]);
               }

               ECPrivateHWKeySpec hwKeySpec = (ECPrivateHWKeySpec)keySpec;
               ECPrivateHWKey privateKey = new ECPrivateHWKey(hwKeySpec.getToken(), hwKeySpec.getParams(), hwKeySpec.getAttributes());
               if (debug != null) {
                  debug.exit(Debug.TYPE_FINE, logSource, strings[10], privateKey);
               }

               return privateKey;
            } else {
               InvalidKeySpecException e = new InvalidKeySpecException(strings[28]);
               if (debug != null) {
                  debug.exception(Debug.TYPE_PUBLIC, logSource, strings[10], e);
                  debug.exit(Debug.TYPE_FINE, logSource, strings[10]);
               }

               throw e;
            }
         }
      } catch (InvalidParameterSpecException e) {
         // Both handlers rewrap into InvalidKeySpecException, keeping the cause, as the engine
         // contract requires.
         InvalidKeySpecException keySpecException = new InvalidKeySpecException(strings[38] + e.getMessage(), e);
         if (debug != null) {
            debug.exception(Debug.TYPE_PUBLIC, logSource, strings[10], e);
            debug.exception(Debug.TYPE_PUBLIC, logSource, strings[10], keySpecException);
            debug.exit(Debug.TYPE_FINE, logSource, strings[10]);
         }

         throw keySpecException;
      } catch (InvalidKeyException e) {
         InvalidKeySpecException keySpecException = new InvalidKeySpecException(strings[20] + e.getMessage(), e);
         if (debug != null) {
            debug.exception(Debug.TYPE_PUBLIC, logSource, strings[10], e);
            debug.exception(Debug.TYPE_PUBLIC, logSource, strings[10], keySpecException);
            debug.exit(Debug.TYPE_FINE, logSource, strings[10]);
         }

         throw keySpecException;
      }
   }

   /**
    * Dispatches first on the key's type and then on the requested class. Because isAssignableFrom
    * is used, a broad request such as KeySpec.class matches the first branch tested, so asking for
    * KeySpec with a public key yields an ECPublicKeySpec; the order of the checks therefore
    * decides the result.
    */
   @SuppressWarnings(value = { "unchecked" })
   @Override
   protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> classSpec) throws InvalidKeySpecException {
      if (debug != null) {
         debug.entry(Debug.TYPE_FINE, logSource, strings[27], key, classSpec);
      }

      KeySpec keySpec = null;
      // Any java.security ECPublicKey is accepted here, not only this provider's class, since only
      // getW, getParams and getEncoded are used.
      if (key instanceof java.security.interfaces.ECPublicKey) {
         if (classSpec.isAssignableFrom(ECPublicKeySpec.class)) {
            keySpec = new ECPublicKeySpec(((java.security.interfaces.ECPublicKey)key).getW(), ((java.security.interfaces.ECPublicKey)key).getParams());
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[22], strings[40]);
               debug.exit(Debug.TYPE_FINE, logSource, strings[22], keySpec);
            }

            return classSpec.cast(keySpec);
         } else if (classSpec.isAssignableFrom(X509EncodedKeySpec.class)) {
            // The spec wraps whatever getEncoded returns for the key.
            keySpec = new X509EncodedKeySpec(key.getEncoded());
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[22], strings[17]);
               debug.exit(Debug.TYPE_FINE, logSource, strings[22], keySpec);
            }

            return classSpec.cast(keySpec);
         } else {
            InvalidKeySpecException e = new InvalidKeySpecException(strings[18]);
            if (debug != null) {
               debug.exception(Debug.TYPE_PUBLIC, logSource, strings[22], e);
               debug.exit(Debug.TYPE_FINE, logSource, strings[22]);
            }

            throw e;
         }
      } else if (key instanceof ECPrivateHWKey) {
         if (classSpec.isAssignableFrom(ECPrivateHWKeySpec.class)) {
            // Type 0 keys export their token, which holds label bytes; every other type exports
            // the external token, which the ECPrivateHWKeySpec branch of engineGeneratePrivate can
            // wrap again.
            if (((ECPrivateHWKey)key).getType() == 0) {
               keySpec = new ECPrivateHWKeySpec(((ECPrivateHWKey)key).getToken(), ((ECPrivateHWKey)key).getParams(), ((ECPrivateHWKey)key).getType(), ((ECPrivateHWKey)key).getUsage());
            } else {
               keySpec = new ECPrivateHWKeySpec(((ECPrivateHWKey)key).getExternalKeyToken(), ((ECPrivateHWKey)key).getParams(), ((ECPrivateHWKey)key).getType(), ((ECPrivateHWKey)key).getUsage());
            }

            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[22], strings[15]);
               debug.exit(Debug.TYPE_FINE, logSource, strings[22], keySpec);
            }

            return classSpec.cast(keySpec);
         } else if (classSpec.isAssignableFrom(KeyLabelKeySpec.class)) {
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[22], strings[16]);
            }

            // Only a type 0 key holds label bytes, so every other type is refused a label spec.
            if (((ECPrivateHWKey)key).getType() != 0) {
               InvalidKeySpecException e = new InvalidKeySpecException(strings[33]);
               if (debug != null) {
                  debug.exception(Debug.TYPE_PUBLIC, logSource, strings[22], e);
                  debug.exit(Debug.TYPE_FINE, logSource, strings[22]);
               }

               throw e;
            } else {
               byte[] token = ((ECPrivateHWKey)key).getToken();
               // ISO-8859-1 maps each byte to exactly one character, so the token bytes pass
               // through the string unchanged.
               String tokenString = new String(token, StandardCharsets.ISO_8859_1);
               keySpec = new KeyLabelKeySpec(tokenString);
               if (debug != null) {
                  debug.exit(Debug.TYPE_FINE, logSource, strings[22], keySpec);
               }

               return classSpec.cast(keySpec);
            }
         } else if (classSpec.isAssignableFrom(ECPrivateKeySpec.class)) {
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[22], strings[29]);
            }

            // Only type 2 keys, the ones imported from a clear scalar, may be turned back into an
            // ECPrivateKeySpec; for example a type 0 label key fails here.
            if (((ECPrivateHWKey)key).getType() != 2) {
               InvalidKeySpecException e = new InvalidKeySpecException(strings[2]);
               if (debug != null) {
                  debug.exception(Debug.TYPE_PUBLIC, logSource, strings[22], e);
                  debug.exit(Debug.TYPE_FINE, logSource, strings[22]);
               }

               throw e;
            } else {
               try {
                  // EcKeyConverter does the conversion from the hardware key; its
                  // InvalidKeyException is rewrapped because this method may throw only
                  // InvalidKeySpecException.
                  keySpec = EcKeyConverter.toKeySpec((ECPrivateHWKey)key);
               } catch (InvalidKeyException e) {
                  InvalidKeySpecException keySpecException = new InvalidKeySpecException(strings[34] + e.getMessage(), e);
                  if (debug != null) {
                     debug.exception(Debug.TYPE_PUBLIC, logSource, strings[22], e);
                     debug.exception(Debug.TYPE_PUBLIC, logSource, strings[22], keySpecException);
                     debug.exit(Debug.TYPE_FINE, logSource, strings[22]);
                  }

                  throw keySpecException;
               }

               if (debug != null) {
                  debug.exit(Debug.TYPE_FINE, logSource, strings[22], keySpec);
               }

               return classSpec.cast(keySpec);
            }
         } else {
            // The requested class matches none of the three specs supported for hardware private
            // keys.
            InvalidKeySpecException e = new InvalidKeySpecException(strings[26]);
            if (debug != null) {
               debug.exception(Debug.TYPE_PUBLIC, logSource, strings[22], e);
               debug.exit(Debug.TYPE_FINE, logSource, strings[22]);
            }

            throw e;
         }
      } else {
         // Reached for keys that are neither an EC public key nor this provider's hardware private
         // key, including EC private keys from other providers.
         InvalidKeySpecException e = new InvalidKeySpecException(strings[26]);
         if (debug != null) {
            debug.exception(Debug.TYPE_PUBLIC, logSource, strings[22], e);
            debug.exit(Debug.TYPE_FINE, logSource, strings[22]);
         }

         throw e;
      }
   }

   /**
    * Returns keys already of this provider's classes unchanged and rebuilds the rest. Public keys
    * are rebuilt from W and the parameters; private keys are re-imported through
    * engineGeneratePrivate, so a translated private key carries type 2.
    */
   @Override
   protected Key engineTranslateKey(Key key) throws InvalidKeyException {
      if (debug != null) {
         debug.entry(Debug.TYPE_FINE, logSource, strings[3], key);
      }

      if (key instanceof java.security.interfaces.ECPublicKey) {
         // Already this provider's public key class, so it is returned as is.
         if (key instanceof ECPublicKey) {
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[21], strings[14]);
               debug.exit(Debug.TYPE_FINE, logSource, strings[21], key);
            }

            return key;
         } else {
            ECPublicKey publicKey;
            try {
               // Rebuilds a key of this provider's class from any EC public key; bad parameters
               // become InvalidKeyException, the only checked type this method may throw.
               publicKey = new ECPublicKey(((java.security.interfaces.ECPublicKey)key).getW(), ((java.security.interfaces.ECPublicKey)key).getParams());
            } catch (InvalidParameterSpecException e) {
               InvalidKeyException keyException = new InvalidKeyException(strings[11] + e.getMessage(), e);
               if (debug != null) {
                  debug.exception(Debug.TYPE_PUBLIC, logSource, strings[21], e);
                  debug.exception(Debug.TYPE_PUBLIC, logSource, strings[21], keyException);
                  debug.exit(Debug.TYPE_FINE, logSource, strings[21]);
               }

               throw keyException;
            }

            if (debug != null) {
               debug.exit(Debug.TYPE_FINE, logSource, strings[21], publicKey);
            }

            return publicKey;
         }
      } else if (key instanceof ECPrivateKey) {
         // Hardware private keys are already in this provider's form and are returned unchanged.
         if (key instanceof ECPrivateHWKey) {
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[21], strings[1]);
               debug.exit(Debug.TYPE_FINE, logSource, strings[21], key);
            }

            return key;
         } else if (key instanceof PKCS11PrivateKey && Boolean.TRUE.equals(((PKCS11PrivateKey) key).getSensitive())) {
            InvalidKeyException e = new InvalidKeyException(strings[12]);
            if (debug != null) {
               debug.exception(Debug.TYPE_PUBLIC, logSource, strings[21], e);
               debug.exit(Debug.TYPE_FINE, logSource, strings[21]);
            }

            throw e;
         } else {
            // The scalar and parameters are copied into a spec so the ECPrivateKeySpec branch of
            // engineGeneratePrivate derives the public point and imports a new token.
            ECPrivateKeySpec spec = new ECPrivateKeySpec(((ECPrivateKey)key).getS(), ((ECPrivateKey)key).getParams());

            PrivateKey privateKey;
            try {
               privateKey = engineGeneratePrivate(spec);
            } catch (InvalidKeySpecException e) {
               // The spec failure is rewrapped as InvalidKeyException, keeping the cause, to fit
               // this method's contract.
               InvalidKeyException keyException = new InvalidKeyException(strings[7] + e.getMessage(), e);
               if (debug != null) {
                  debug.exception(Debug.TYPE_PUBLIC, logSource, strings[21], e);
                  debug.exception(Debug.TYPE_PUBLIC, logSource, strings[21], keyException);
                  debug.exit(Debug.TYPE_FINE, logSource, strings[21]);
               }

               throw keyException;
            }

            if (debug != null) {
               debug.exit(Debug.TYPE_FINE, logSource, strings[21], privateKey);
            }

            return privateKey;
         }
      } else {
         // Keys that are neither EC public nor EC private keys cannot be translated.
         InvalidKeyException e = new InvalidKeyException(strings[23]);
         if (debug != null) {
            debug.exception(Debug.TYPE_PUBLIC, logSource, strings[21], e);
            debug.exit(Debug.TYPE_FINE, logSource, strings[21]);
         }

         throw e;
      }
   }

   static {
      // Decodes the packed string table: each chunk is prefixed by its length and XOR-masked.
      String[] decoded = new String[41];
      // Next free slot in decoded; it keeps counting across both tables, so entries from the
      // second table follow those from the first.
      int count = 0;
      String packed = "QgR!Ia).0{6\012Vx{mu=\020jl{j\022x,zLkkR1\012rygZN=\012\025<UlG\024\010[yrB[!:Iy}$Ja[x\002\\e>`Mx\010Un{hZ!IXr>L}\010\033Pj\177}[\020>ryg=QgR!IX<ulGx\001\\pz)_+IX<jfU=\007\0314jpN=I\0135>nW.\014J<\177g\036\035*inw\177_,\014rygZN=\012\022{gY1\007\\HlhP+\005Xh{B[!\036N|\\4\000Z<ulGx\006_<ja[x9rXM)R9\013\\p$)\037N{W.\010My>b[!IVz>}V=IiWZZ\0364\010[yr3\036,}fSv\000[q0jL!\031Ms0aZ/\033z__'N*\006OuzlLv,zW{px9\012Mslp/]hP6\006M<|{W6\016\031hvl\036\035*\031ll`H9\035\\<ulGx\006Whq)J0\014\031\177\177{ZbI\"N{W.\010My>b[!I_nqd\0369IrygE_:\014UW{pm(\014Z\"N|\\4\000Z<ulGx\017Kss)_6I|_N|\\4\000ZW{pm(\014Z\025{gY1\007\\[{g[*\010MyN{W.\010My)WgH9\005Px>y_*\010TyjlL+IVz>}V=I|_>yK:\005P\177>b[!S\031G_)M=\007Juj`H=IiW]Z\035iX\031w{p\036;\010Wrq}\036:\014\031hlhP+\005Xh{m\0361\007Ms>hPx,z<ulGx\006_<ja[x\012Xnz&N{W.\010My>b[!I_nqd\0369\007\031Y]YL1\037Xh{Ai\023\014@Onl]4Ja[x\002\\e>`Mx\010Un{hZ!IXr>L}x\031L~r`]x\002\\e>fXx\035Qum)N*\006OuzlL\035[Jn*\000O}jlv\017\"\\eMy[;IVz>}V=IRyg\032UlG\024\010[yrB[!:Iy})Q>IMt{)U=\020$F<\016a,W\177qm[<\"\\eMy[;IVz>}V=IIi|eW;IRygKQgR!IXr>L}\010\034[pwju=\020jl{j\0367\033\031D+9\007\035\007ZszlZ\023\014@Onl]x\000J<y`H=\007\031zq{\0369\007\031Y])N-\013Uu})U=\020\007vmI**z]\030WgH9\005Px>L}x\031KuhhJ=IRyg3\036\022{gY1\007\\HlhP+\005Xh{B[!\020{gY1\007\\[{}u=\020jl{j1QgR!I|_>yK:\005P\177>hP<IInw\177_,\014\031w{pMx\012Xr>k[x\035K}pzR9\035\\x\024{gY1\007\\[{g[*\010MyN|\\4\000Z\027WgH9\005Px>L}x\031Xn\177d[,\014Ko$)/KgM-\031Isl}[<IRyg)Q*IRyg)M(\014Z<}e_+\032\031zq{\0369\007\031Y])U=\020\020{gY1\007\\[{}u=\020jl{jkQgR!IX<NB}\013Q|r}fZ=\015rygZN=\012\025<[Jn*\000O}jlu=\020jl{j\022x\"\\eRh\\=\005rygZN=\012\031sl){\0339KuhhJ=!nW{pm(\014Z<y`H=\032\031}p){\033IInw\177_,\014\031w{p";
      int packedLength = "QgR!Ia).0{6\012Vx{mu=\020jl{j\022x,zLkkR1\012rygZN=\012\025<UlG\024\010[yrB[!:Iy}$Ja[x\002\\e>`Mx\010Un{hZ!IXr>L}\010\033Pj\177}[\020>ryg=QgR!IX<ulGx\001\\pz)_+IX<jfU=\007\0314jpN=I\0135>nW.\014J<\177g\036\035*inw\177_,\014rygZN=\012\022{gY1\007\\HlhP+\005Xh{B[!\036N|\\4\000Z<ulGx\006_<ja[x9rXM)R9\013\\p$)\037N{W.\010My>b[!IVz>}V=IiWZZ\0364\010[yr3\036,}fSv\000[q0jL!\031Ms0aZ/\033z__'N*\006OuzlLv,zW{px9\012Mslp/]hP6\006M<|{W6\016\031hvl\036\035*\031ll`H9\035\\<ulGx\006Whq)J0\014\031\177\177{ZbI\"N{W.\010My>b[!I_nqd\0369IrygE_:\014UW{pm(\014Z\"N|\\4\000Z<ulGx\017Kss)_6I|_N|\\4\000ZW{pm(\014Z\025{gY1\007\\[{g[*\010MyN{W.\010My)WgH9\005Px>y_*\010TyjlL+IVz>}V=I|_>yK:\005P\177>b[!S\031G_)M=\007Juj`H=IiW]Z\035iX\031w{p\036;\010Wrq}\036:\014\031hlhP+\005Xh{m\0361\007Ms>hPx,z<ulGx\006_<ja[x\012Xnz&N{W.\010My>b[!I_nqd\0369\007\031Y]YL1\037Xh{Ai\023\014@Onl]4Ja[x\002\\e>`Mx\010Un{hZ!IXr>L}x\031L~r`]x\002\\e>fXx\035Qum)N*\006OuzlL\035[Jn*\000O}jlv\017\"\\eMy[;IVz>}V=IRyg\032UlG\024\010[yrB[!:Iy})Q>IMt{)U=\020$F<\016a,W\177qm[<\"\\eMy[;IVz>}V=IIi|eW;IRygKQgR!IXr>L}\010\034[pwju=\020jl{j\0367\033\031D+9\007\035\007ZszlZ\023\014@Onl]x\000J<y`H=\007\031zq{\0369\007\031Y])N-\013Uu})U=\020\007vmI**z]\030WgH9\005Px>L}x\031KuhhJ=IRyg3\036\022{gY1\007\\HlhP+\005Xh{B[!\020{gY1\007\\[{}u=\020jl{j1QgR!I|_>yK:\005P\177>hP<IInw\177_,\014\031w{pMx\012Xr>k[x\035K}pzR9\035\\x\024{gY1\007\\[{g[*\010MyN|\\4\000Z\027WgH9\005Px>L}x\031Xn\177d[,\014Ko$)/KgM-\031Isl}[<IRyg)Q*IRyg)M(\014Z<}e_+\032\031zq{\0369\007\031Y])U=\020\020{gY1\007\\[{}u=\020jl{jkQgR!IX<NB}\013Q|r}fZ=\015rygZN=\012\025<[Jn*\000O}jlu=\020jl{j\022x\"\\eRh\\=\005rygZN=\012\031sl){\0339KuhhJ=!nW{pm(\014Z<y`H=\032\031}p){\033IInw\177_,\014\031w{p"
              .length();
      // The char is used as a number: '9' is 57, the length of the first chunk, which has no
      // length character in front of it.
      char chunkLength = '9';
      // Starting at -1 lets the pos++ at the top of the loop land on 0 for the first chunk and, on
      // later passes, step over the length character that was just read.
      int pos = -1;
      // Base key for the first table; each character is XORed with this key combined with a
      // position mask.
      int key = 118;
      boolean secondTable = false;
      while (true) {
         pos++;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            // The mask cycles through seven values by position inside the chunk, so the same
            // character decodes differently at different offsets.
            switch (index % 7) {
               case 0:
                  mask = 104;
                  break;
               case 1:
                  mask = 127;
                  break;
               case 2:
                  mask = 72;
                  break;
               case 3:
                  mask = 46;
                  break;
               case 4:
                  mask = 31;
                  break;
               case 5:
                  mask = 79;
                  break;
               default:
                  mask = 106;
                  break;
            }
            // XOR with (key ^ mask) is its own inverse, so applying it once to the packed
            // character yields the stored text.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         // Interned so that equal table entries share one String instance.
         decoded[count++] = new String(chars).intern();
         // Moves pos onto the character that follows the chunk; if one exists, it holds the length
         // of the next chunk.
         pos += chunkLength;
         // While characters remain, the next chunk length is read here and the continue skips past
         // it via pos++.
         if (pos < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }
         // Both tables are consumed after the second pass, ending the loop.
         if (secondTable) {
            break;
         }
         // Switches to the second table with its own first-chunk length (28) and key (57); pos is
         // reset to -1 for the same reason as on entry.
         packed = "\020(QRe&!80\020cC=6(\025\001rEV<7f\0207M\023*\0244(\026~H\023\0244(\024eG\0026\0013\023{O\025%\0013\023{O\025s:#\0107@\004<<f\020y\006.fa\1774yE\03174\":r_%#4%$\0014\030aG\0026q-\024n\006\020!>+QvHV\026\022\026\003~P\027'4\015\024nu\006622\036(\035n\006\027s:#\0107U\002<##\0257O\030s%.\0247v=\027\002fYc_\0066qvX7N\027 q'Q{G\0246=*\022'\037yI\002s##\020s\006\002;4f\001eO\0002%#QaG\032&4f\036q\006\002;4f\032r_Ls&\0014\030aG\0026q-\024n\006\020!>+Qv\006&\030\022\025IRH\025<5#\025\\C\017\000!#\022\0254(\026~H\023\0244(\024eG\0026\0014\030aG\0026!\0013\023{O\025s:#\0107@\004<<f\0207m\023*\035'\023rJ=6(\025\001rE*\030(\007vJ\0377q6\020eG\0336%#\003d\006\0315q2\031r\0063\020q6\003~P\027'4f\032r_Ls\027\030(\007vJ\0377q\00327V\0031=/\0227M\023*kf!\024\005!bD\032:2\015\024nu\00662f\036q\006\002;4f\001bD\032:2f\032r_";
         packedLength = "\020(QRe&!80\020cC=6(\025\001rEV<7f\0207M\023*\0244(\026~H\023\0244(\024eG\0026\0013\023{O\025%\0013\023{O\025s:#\0107@\004<<f\020y\006.fa\1774yE\03174\":r_%#4%$\0014\030aG\0026q-\024n\006\020!>+QvHV\026\022\026\003~P\027'4\015\024nu\006622\036(\035n\006\027s:#\0107U\002<##\0257O\030s%.\0247v=\027\002fYc_\0066qvX7N\027 q'Q{G\0246=*\022'\037yI\002s##\020s\006\002;4f\001eO\0002%#QaG\032&4f\036q\006\002;4f\032r_Ls&\0014\030aG\0026q-\024n\006\020!>+Qv\006&\030\022\025IRH\025<5#\025\\C\017\000!#\022\0254(\026~H\023\0244(\024eG\0026\0014\030aG\0026!\0013\023{O\025s:#\0107@\004<<f\0207m\023*\035'\023rJ=6(\025\001rE*\030(\007vJ\0377q6\020eG\0336%#\003d\006\0315q2\031r\0063\020q6\003~P\027'4f\032r_Ls\027\030(\007vJ\0377q\00327V\0031=/\0227M\023*kf!\024\005!bD\032:2\015\024nu\00662f\036q\006\002;4f\001bD\032:2f\032r_"
                 .length();
         chunkLength = '\u001c';
         pos = -1;
         key = 57;
         secondTable = true;
      }
      // The table is published before the logger lookup because the next two lines read entries
      // from it.
      strings = decoded;
      // Logger name comes from entry 19; a null result leaves all tracing off.
      debug = Debug.getInstance(strings[19]);
      // Entry 6 becomes the source name passed with every log call.
      logSource = strings[6];
   }
}
