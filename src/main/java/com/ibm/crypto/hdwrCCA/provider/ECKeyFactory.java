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
   private static String logSource;
   private static Debug debug;
   private static final String[] strings;

   @Override
   protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
      try {
         if (debug != null) {
            debug.entry(Debug.TYPE_FINE, logSource, strings[30], keySpec);
         }

         if (keySpec instanceof X509EncodedKeySpec) {
            byte[] encoded = ((X509EncodedKeySpec)keySpec).getEncoded();
            ECPublicKey key = new ECPublicKey(encoded);
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[24], strings[31]);
               debug.exit(Debug.TYPE_FINE, logSource, strings[24], key);
            }

            return key;
         } else if (keySpec instanceof ECPublicKeySpec) {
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
            String label = new String(((KeyLabelKeySpec)keySpec).getLabelBytes(), ByteStringCodec.nativeCharset);
            byte[] labelBytes = label.getBytes(StandardCharsets.ISO_8859_1);
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[24], strings[37]);
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[24], strings[4] + label);
            }

            ECPublicKey publicKey = KeyBlobCodec.parsePublicKey(labelBytes);
            if (debug != null) {
               debug.exit(Debug.TYPE_FINE, logSource, strings[24], publicKey);
            }

            return publicKey;
         }
      } catch (InvalidParameterSpecException e) {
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

   @Override
   protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
      if (debug != null) {
         debug.entry(Debug.TYPE_FINE, logSource, strings[36], keySpec);
      }

      try {
         if (keySpec instanceof PKCS8EncodedKeySpec) {
            byte[] encoded = ((PKCS8EncodedKeySpec)keySpec).getEncoded();
            ECPrivateHWKey privateKey = new ECPrivateHWKey(encoded);
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[10], strings[35]);
               debug.exit(Debug.TYPE_FINE, logSource, strings[10], privateKey);
            }

            return privateKey;
         } else {
            if (keySpec instanceof ECPrivateKeySpec) {
               if (debug != null) {
                  debug.text(Debug.TYPE_PUBLIC, logSource, strings[10], strings[32]);
               }

               BigInteger s = ((ECPrivateKeySpec)keySpec).getS();
               ECParameterSpec params = ((ECPrivateKeySpec)keySpec).getParams();
               ECPoint w = EcMath.scalarMultiply(s, params.getGenerator(), params.getCurve());
               ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(w, params);
               ECHWKeyAttributes attributes = new ECHWKeyAttributes((byte)2, ECHWKeyAttributes.DEFAULT_USAGE);
               byte[] externalToken = KeyBlobCodec.buildKeyToken(publicKeySpec, (ECPrivateKeySpec)keySpec, attributes);
               KeyPairUtils keyPairUtils = new KeyPairUtils();
               byte[] internalToken = keyPairUtils.importExternalToken(externalToken, KeyPairUtils.KeyPairAlgorithm.EC);
               ECPrivateHWKey privateKey = new ECPrivateHWKey(externalToken, internalToken, params, attributes);
               if (debug != null) {
                  debug.exit(Debug.TYPE_FINE, logSource, strings[10], privateKey);
               }

               return privateKey;
            }

            if (keySpec instanceof KeyLabelKeySpec) {
               if (debug != null) {
                  debug.text(Debug.TYPE_PUBLIC, logSource, strings[10], strings[8]);
               }

               ECHWKeyAttributes attributes = new ECHWKeyAttributes((byte)0, ECHWKeyAttributes.DEFAULT_USAGE);
               String label = new String(((KeyLabelKeySpec)keySpec).getLabelBytes(), ByteStringCodec.nativeCharset);
               byte[] publicBase;
               publicBase = label.getBytes(ByteStringCodec.latin1Charset);
               if (debug != null) {
                  debug.text(Debug.TYPE_PUBLIC, logSource, strings[10], strings[5] + label);
               }

               ECPublicKey publicKey = KeyBlobCodec.parsePublicKey(publicBase);
               ECPrivateHWKey privateKey = new ECPrivateHWKey(publicBase, publicKey.getParams(), attributes);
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

   @SuppressWarnings(value = { "unchecked" })
   @Override
   protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> classSpec) throws InvalidKeySpecException {
      if (debug != null) {
         debug.entry(Debug.TYPE_FINE, logSource, strings[27], key, classSpec);
      }

      KeySpec keySpec = null;
      if (key instanceof java.security.interfaces.ECPublicKey) {
         if (classSpec.isAssignableFrom(ECPublicKeySpec.class)) {
            keySpec = new ECPublicKeySpec(((java.security.interfaces.ECPublicKey)key).getW(), ((java.security.interfaces.ECPublicKey)key).getParams());
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[22], strings[40]);
               debug.exit(Debug.TYPE_FINE, logSource, strings[22], keySpec);
            }

            return classSpec.cast(keySpec);
         } else if (classSpec.isAssignableFrom(X509EncodedKeySpec.class)) {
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

            if (((ECPrivateHWKey)key).getType() != 0) {
               InvalidKeySpecException e = new InvalidKeySpecException(strings[33]);
               if (debug != null) {
                  debug.exception(Debug.TYPE_PUBLIC, logSource, strings[22], e);
                  debug.exit(Debug.TYPE_FINE, logSource, strings[22]);
               }

               throw e;
            } else {
               byte[] token = ((ECPrivateHWKey)key).getToken();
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

            if (((ECPrivateHWKey)key).getType() != 2) {
               InvalidKeySpecException e = new InvalidKeySpecException(strings[2]);
               if (debug != null) {
                  debug.exception(Debug.TYPE_PUBLIC, logSource, strings[22], e);
                  debug.exit(Debug.TYPE_FINE, logSource, strings[22]);
               }

               throw e;
            } else {
               try {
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
            InvalidKeySpecException e = new InvalidKeySpecException(strings[26]);
            if (debug != null) {
               debug.exception(Debug.TYPE_PUBLIC, logSource, strings[22], e);
               debug.exit(Debug.TYPE_FINE, logSource, strings[22]);
            }

            throw e;
         }
      } else {
         InvalidKeySpecException e = new InvalidKeySpecException(strings[26]);
         if (debug != null) {
            debug.exception(Debug.TYPE_PUBLIC, logSource, strings[22], e);
            debug.exit(Debug.TYPE_FINE, logSource, strings[22]);
         }

         throw e;
      }
   }

   @Override
   protected Key engineTranslateKey(Key key) throws InvalidKeyException {
      if (debug != null) {
         debug.entry(Debug.TYPE_FINE, logSource, strings[3], key);
      }

      if (key instanceof java.security.interfaces.ECPublicKey) {
         if (key instanceof ECPublicKey) {
            if (debug != null) {
               debug.text(Debug.TYPE_PUBLIC, logSource, strings[21], strings[14]);
               debug.exit(Debug.TYPE_FINE, logSource, strings[21], key);
            }

            return key;
         } else {
            ECPublicKey publicKey;
            try {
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
            ECPrivateKeySpec spec = new ECPrivateKeySpec(((ECPrivateKey)key).getS(), ((ECPrivateKey)key).getParams());

            PrivateKey privateKey;
            try {
               privateKey = engineGeneratePrivate(spec);
            } catch (InvalidKeySpecException e) {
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
      int count = 0;
      String packed = "";
      int packedLength = ""
              .length();
      char chunkLength = '9';
      int pos = -1;
      int key = 118;
      boolean secondTable = false;
      while (true) {
         pos++;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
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
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < packedLength) {
            chunkLength = packed.charAt(pos);
            continue;
         }
         if (secondTable) {
            break;
         }
         packed = "";
         packedLength = ""
                 .length();
         chunkLength = '\u001c';
         pos = -1;
         key = 57;
         secondTable = true;
      }
      strings = decoded;
      debug = Debug.getInstance(strings[19]);
      logSource = strings[6];
   }
}
