package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DSAParameterGenerator extends AlgorithmParameterGeneratorSpi {
   private int keySize;
   private SecureRandom random;
   private AlgorithmParameters params;
   static final BigInteger hexConstantL;
   static final BigInteger hexConstantK;
   static final BigInteger hexConstantF;
   static final BigInteger hexConstantJ;
   static final BigInteger hexConstantD;
   static final BigInteger hexConstantG;
   static final BigInteger hexConstantH;
   static final BigInteger hexConstantE;
   static final BigInteger hexConstantI;
   // private fields
   private static Debug debug;
   private static String debugSource;

   private static final BigInteger two;
   private static final int qBits = 160;
   private static final BigInteger twoToQBits;
   private static final int primeCertainty = 80;
   private static final String stringTable[];

   public DSAParameterGenerator() {
      this.keySize = 1024;
      if(debug != null) {
         debug.entry(Debug.TYPE_FINE, debugSource, stringTable[19]);
         debug.exit(Debug.TYPE_FINE, debugSource, stringTable[14]);
      }
   }

   protected AlgorithmParameters engineGenerateParameters() {
      if(debug != null) {
         debug.entry(Debug.TYPE_FINE, debugSource, stringTable[31]);
      }
      if(this.params == null) {
         this.generateParams();
      }
      if(debug != null) {
         debug.exit(Debug.TYPE_FINE, debugSource, stringTable[30], this.params);
      }
      return this.params;
   }

   protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
      throws InvalidAlgorithmParameterException {
      if(debug != null) {
         Object[] args = new Object[2];
         args[0] = genParamSpec;
         args[1] = random;
         debug.entry(Debug.TYPE_FINE, debugSource, stringTable[3], args);
      }
      this.random = random;
      this.initFromSpec(genParamSpec);
      if(debug != null) {
         debug.exit(Debug.TYPE_FINE, debugSource, stringTable[34]);
      }
   }

   private void initFromSpec(AlgorithmParameterSpec genParamSpec)
      throws InvalidAlgorithmParameterException {
      if(debug != null) {
         debug.entry(Debug.TYPE_FINE, debugSource, stringTable[10], genParamSpec);
      }
      AlgorithmParameters newParams = null;
      try {
         newParams = AlgorithmParameters.getInstance(stringTable[12]);
         newParams.init(genParamSpec);
      } catch(NoSuchAlgorithmException e) {
         this.params = null;
         if(debug != null) {debug.exit(Debug.TYPE_FINE, debugSource, stringTable[17]);}
         return;
      } catch(InvalidParameterSpecException e) {
         if(debug != null) {
            debug.exception(8192L, debugSource, stringTable[17], e);
         }
         throw new InvalidAlgorithmParameterException();
      }
      this.params = newParams;
      if(debug != null) {debug.exit(Debug.TYPE_FINE, debugSource, stringTable[17]);}
   }

   protected void engineInit(int modlen, SecureRandom random) {
      if(debug != null) {debug.entry(Debug.TYPE_FINE, debugSource, stringTable[34]);}
      this.keySize = modlen;
      this.random = random;
      this.params = null;
      if(debug != null) {debug.exit(Debug.TYPE_FINE, debugSource, stringTable[34]);}
   }

   private BigInteger computeGenerator(BigInteger p, BigInteger q) {
      if(debug != null) {
         Object[] args = new Object[2];
         args[0] = p;
         args[1] = q;
         debug.entry(Debug.TYPE_FINE, debugSource, stringTable[16], args);
      }
      BigInteger h;
      BigInteger g;
      BigInteger pSub1 = p.subtract(BigInteger.ONE);
      BigInteger pSub1Divq = pSub1.divide(q);
      do {
         do {
            h = new BigInteger(p.bitLength(), this.random);
         } while(h.compareTo(p) >= 0 || h.compareTo(BigInteger.ONE) <= 0);
         g = h.multiply(pSub1Divq).mod(p);
      } while(g.compareTo(BigInteger.ONE) == 0);
      if(debug != null) {debug.exit(Debug.TYPE_FINE, debugSource, stringTable[6], g);}
      return g;
   }

   private void initFromValues(BigInteger p, BigInteger q, BigInteger g) {
      if(debug != null) {
         Object[] args = new Object[3];
         args[0] = p;
         args[1] = q;
         args[2] = g;
         debug.entry(Debug.TYPE_FINE, debugSource, stringTable[32], args);
      }
      try {
         this.initFromSpec(new DSAParameterSpec(p, q, g));
      } catch(InvalidAlgorithmParameterException e) {
         if(debug != null) {
            debug.exception(8192L, debugSource, stringTable[28], e);
         }
         throw new RuntimeException(e.toString());
      }
      if(debug != null) {debug.exit(Debug.TYPE_FINE, debugSource, stringTable[28]);}
   }

   private byte[] xorBytes(byte[] a, byte[] b) {
      byte[] xor = new byte[a.length];
      if(debug != null) {
         Object[] args;
         args = new Object[2];
         args[0] = a;
         args[1] = b;
         debug.entry(Debug.TYPE_FINE, debugSource, stringTable[9], args);
      }
      for(int i = 0; i < xor.length; ++i) {xor[i] = (byte)(a[i] ^ b[i]);}
      if(debug != null) {debug.exit(Debug.TYPE_FINE, debugSource, stringTable[0], xor);}
      return xor;
   }

   private void generateParams() {
      if(debug != null) {debug.entry(Debug.TYPE_FINE, debugSource, stringTable[5]);}

      MessageDigest digest;
      BigInteger g, p, q, v, w, x, z, offset;
      BigInteger[] vValues;
      int n, noOfIterations;
      byte[] xOctets, xseedOctets, vOctets, wOctets;

      n = (keySize - 1) / qBits;
      int b = keySize - 1 - (n * qBits);

      BigInteger twoToKeySizeSub1 = two.pow(keySize - 1);
      BigInteger twoToB = two.pow(b);

      while (true) {
         do {
            xseedOctets = new byte[qBits >> 3];
            random.nextBytes(xseedOctets);
            x = new BigInteger(1, xseedOctets);

            try {
               if (Security.getProvider(stringTable[26]) == null)
                  if (Security.getProvider(stringTable[7]) == null)
                     digest = MessageDigest.getInstance(stringTable[27], stringTable[24]);
                  else
                     digest = MessageDigest.getInstance(stringTable[8], stringTable[20]);
               else
                  digest = MessageDigest.getInstance(stringTable[8], stringTable[4]);
            } catch (NoSuchAlgorithmException e) {
               if (debug != null)
                  debug.exception(8192L, debugSource, stringTable[23], e);
               throw new RuntimeException(e.getMessage());
            } catch (NoSuchProviderException e) {
               if (debug != null)
                  debug.exception(8192L, debugSource, stringTable[23], e);
               throw new RuntimeException(e.getMessage());
            }

            digest.update(xseedOctets, 0, xseedOctets.length);
            vOctets = digest.digest();

            w = x.add(BigInteger.ONE).mod(twoToQBits);
            digest.reset();
            wOctets = w.toByteArray();
            digest.update(wOctets, 0, wOctets.length);
            xOctets = digest.digest();

            xOctets = xorBytes(vOctets, xOctets);
            z = new BigInteger(1, xOctets).setBit(0).setBit(qBits-1);
         } while (!z.isProbablePrime(primeCertainty));
         q = z;

         noOfIterations = 0;
         offset = two;

         do {
            vValues = new BigInteger[n + 1];
            v = x.add(offset);
            for (int k = 0; k <= n; k++) {
               vValues[k] = v.add(BigInteger.valueOf(k)).mod(twoToQBits);
            }
            g = vValues[0];
            for (int j = 1; j < n; j++) {
               g = g.add(vValues[j].shiftLeft(j * qBits));
            }
            g = g.add(vValues[n].mod(twoToB).shiftLeft(n * qBits));
            g = g.add(twoToKeySizeSub1);
            v = g.subtract(g.mod(two.multiply(q)).subtract(BigInteger.ONE));

            if (v.compareTo(twoToKeySizeSub1) >= 0 && v.isProbablePrime(primeCertainty)) {
               p = v;
               initFromValues(p, q, computeGenerator(p, q));
               if (debug != null)
                  debug.exit(Debug.TYPE_FINE, debugSource, stringTable[23]);
               return;
            }
            noOfIterations++;
            offset = offset.add(offset).add(BigInteger.valueOf(n)).add(BigInteger.ONE);
         } while (noOfIterations < 4096);
      }
   }

   static {
      String table[] = new String[35];
      int tableIndex = 0;
      String data = "";
      int dataLength = data.length();
      char segmentLength = '\u0003';
      int position = -1;

      // The strings are stored as length-prefixed segments in two encoded blocks;
      // segments of the first block are decoded with key 25, those of the second with key 1.
      l1: while (true) {
         int key = 25;
         position++;
         String segment = data.substring(position, position + segmentLength);
         int block = -1;
         while (true) {
            char[] dataChars = segment.toCharArray();
            int byteIndex = 0;
            do {
               int key1;
               switch (byteIndex % 7) {
                  case 0:  key1 = 0x5B; break;
                  case 1:  key1 = 0x51; break;
                  case 2:  key1 = 0x07; break;
                  case 3:  key1 = 0x14; break;
                  case 4:  key1 = 0x2C; break;
                  case 5:  key1 = 0x39; break;
                  default: key1 = 0x56;
               }
               dataChars[byteIndex] = (char) (dataChars[byteIndex] ^ (key ^ key1));
               byteIndex++;
            } while (byteIndex < dataChars.length);
            String decoded = new String(dataChars).intern();
            switch (block) {
               case 0:
                  table[tableIndex++] = decoded;
                  if ((position += segmentLength) < dataLength) {
                     segmentLength = data.charAt(position);
                     break;
                  }
                  stringTable = table; // all strings have been restored
                  break l1;
               default:
                  table[tableIndex++] = decoded;
                  if ((position += segmentLength) < dataLength) {
                     segmentLength = data.charAt(position);
                     continue l1;
                  }
                  // first block exhausted, switch to the second one
                  data = "";
                  dataLength = data.length();
                  segmentLength = '5';
                  position = -1;
                  break;
            }
            key = 1;
            position++;
            segment = data.substring(position, position + segmentLength);
            block = 0;
         }
      }
      debug = Debug.getInstance(stringTable[22]);
      debugSource = stringTable[33];

      hexConstantD = new BigInteger(stringTable[2], 16);
      hexConstantE = new BigInteger(stringTable[13], 16);
      hexConstantF = new BigInteger(stringTable[18], 16);
      hexConstantG = new BigInteger(stringTable[11], 16);
      hexConstantH = new BigInteger(stringTable[25], 16);
      hexConstantI = new BigInteger(stringTable[29], 16);
      hexConstantJ = new BigInteger(stringTable[1], 16);
      hexConstantK = new BigInteger(stringTable[21], 16);
      hexConstantL = new BigInteger(stringTable[15], 16);
      two = BigInteger.valueOf(2);
      twoToQBits = two.pow(qBits);
   }
}
