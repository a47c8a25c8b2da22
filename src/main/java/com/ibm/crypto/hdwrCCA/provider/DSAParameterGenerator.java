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
   static final BigInteger g1024;
   static final BigInteger q1024;
   static final BigInteger g512;
   static final BigInteger p1024;
   static final BigInteger p512;
   static final BigInteger p768;
   static final BigInteger q768;
   static final BigInteger q512;
   static final BigInteger g768;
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
         if(this.random == null) {this.random = new SecureRandom();}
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
            debug.exception(Debug.TYPE_PUBLIC, debugSource, stringTable[17], e);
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
         g = h.modPow(pSub1Divq, p);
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
            debug.exception(Debug.TYPE_PUBLIC, debugSource, stringTable[28], e);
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
                  debug.exception(Debug.TYPE_PUBLIC, debugSource, stringTable[23], e);
               throw new RuntimeException(e.getMessage());
            } catch (NoSuchProviderException e) {
               if (debug != null)
                  debug.exception(Debug.TYPE_PUBLIC, debugSource, stringTable[23], e);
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
               vValues[k] = new BigInteger(1, digest.digest(v.add(BigInteger.valueOf(k)).mod(twoToQBits).toByteArray()));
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
            offset = offset.add(BigInteger.valueOf(n)).add(BigInteger.ONE);
         } while (noOfIterations < 4096);
      }
   }

   static {
      String table[] = new String[35];
      int tableIndex = 0;
      String data = ":'l\u0100$,)k\000\023wsyz:\000\021}pq+?QF{#q}?PE,'|{:S\026~s*)8\007\023,'.*9\005\020,qy{>S\030\177 ~+<\007\026y{|+8Q\024\177pz+<SBz{{z5Q\025w$)|kV\025)w*\177>\005Fy!*'o\000\025y!,)5\004\023-zx/i\006\024y$.,;\003\026\177 \177(o\014\031zr)+l\001\031){.{5\005\024x y.?\007C}v.|oT\031+u.{o\002Cys*x5\006Bzu-)n\003Aw#~/8\005F\177v.|5\006Fy&{}8\004E,qx,>\000\025{s{+l\004\026vs{,k\003\027z${\177h\007Bys,)?TE)$z,?\005\023~{qzi\004\024wry}:\200$+\177;\015\022,'p{<\007C. ),;PF,!.)<\004\020*wz(iW\020xz*.8PD*!*}i\004E-v),=\015F|#-/;\004\027.'x/k\006\025-{y\1779\002Ey&.(>\001\021|!}{<\007E+rp'4WC+s{,lVDzr,'4\004\025~ ,}9\006E*u{)8\014\022*s\177\012'&yd[E\006,!j\003\021\035P\016%-phGA;'\030\177\177TM<\020!'s}@T*\005-phGA;-:\011\013\012SGve\014\001\011\005\021\000_ \004\010:'lOLT*1\014+&wysR /\033nhV\300'q{;\001\022z{qz>\000\025)q\177}4\002F)&{+;\002\021}r*&h\007\025,{+z9\006Evp\177|>T\031yuxxoPCz&p'=\004\024~{z,i\007C| {\177i\007\024wrx'>\002\031vz~'i\004Ewv~\177lW\024v$)|=TD}t,,nP\026.pz,<\014D{ux|nP\027+u\177)i\001A}s.|h\014C}ux|8\002Fyr\177.=\007F|!-x5\006\031|tq*nS\024z'--;\015\030,sy\1775V\025y#*/?\002A|&)x\003\006\033_({~,hQD,!{(4VB.z-|o\007\026\177'-(o\003A~p~z4\006\024y'{&n\000\025\006\033_]TR./-jhGg*,-llAO=\u0100$\177{<T\020ww,(4W\023+&-}oWC. }}>\003Bww\177|4\002\031vv)xoWF.q){l\015\022){})9V\020-q,.:\015\022yu}/8\014\025xz-|lQ\024z{|xh\003\027~r\177/=\015\021wr**9\014\021yuy,>P\030{!z&<\003\021| \177}k\005\031|pp}n\015Ay'y-n\004\026x#p|8\001\027,z,,5P\020.q){<P\022- {\177;\002\025vs~{l\006\027)r*xl\007\021|w~,k\004F-tz)l\005\021}v{|nVA{$y|hT\030zsq.5\014Awz{zkP\021z#-+4S\020y{z&o\003\026z'p.:W\025zp}(9\005\021{!{|kPC)vq,l\020!'s}@T*\005-phGA;-:\014+&wysR /\033nhV\200t\177&9\002\021-p\177\1774VF{v-{4\004A{{++<\001\027+ y\1774TA)p|*k\005\025.v{*i\003\024wtq-<Q\022+s|,:\004Bv'{+=\006\020-uyxi\002\023+#y)4\005\026v {,h\007\031|w~-=P\021,px(?\006\025{&xzl\007\020.t+*<\003Ezr*{:\014\024,#|\025\006\033_]TR./-jhGg*,-llAO=\011\013\012SGve\014\001\011({\177(=\000\020w$y+?\006\020-!+|?\014\022-{p,l\007E-z|.oS\020zzy}k\000\007*,i\177vc\016\016%-phGA;'\030\177\177TM<\003\021\035P({+zoQ\030{!qx<TC}${&i\005Fwr.*?TBvwz{:\006\023w .+<\004\003\021\035P\005\021\000_ \004\016+&wysR /\036\177a@E<\300qx*:\005A+w).=\000F-s|}h\007Dv&+z5\002E|z*}:Q\021-s++kTC-#-}oP\031z$y'=TAx#{/i\007\023,v,|oVB*r~/:\001\025{v|.<T\025-p+.?\005\031yw,&n\007B+py)<Q\023ytp*9\000\027xs.)9WA\177z|z?\005\022v&p-n\004C~wp+9\002F|#qx<T\022xs}|h\007\023+wy\177h\001D|'}\177<S\026.ux(9S\023~tq->T\023{t,-k\000\022vp},\030'&yd[E\010'&{\177TT*\022)llXE;':m\030'&yd[E\010'&{\177TT*\022)llXE;':m\016+&wysR /\036\177a@E<";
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
               int mask;
               switch (byteIndex % 7) {
                  case 0:  mask = 0x5B; break;
                  case 1:  mask = 0x51; break;
                  case 2:  mask = 0x07; break;
                  case 3:  mask = 0x14; break;
                  case 4:  mask = 0x2C; break;
                  case 5:  mask = 0x39; break;
                  default: mask = 0x56;
               }
               dataChars[byteIndex] = (char) (dataChars[byteIndex] ^ (key ^ mask));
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
                  data = "9?k;DZ:t3tl]L8t8bb_{\024\033~vgBN>>5t;ik\026\0121tt@]#?\"ApC]%;$ig\012?>a|C]\03649r";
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

      p512 = new BigInteger(stringTable[2], 16);
      q512 = new BigInteger(stringTable[13], 16);
      g512 = new BigInteger(stringTable[18], 16);
      p768 = new BigInteger(stringTable[11], 16);
      q768 = new BigInteger(stringTable[25], 16);
      g768 = new BigInteger(stringTable[29], 16);
      p1024 = new BigInteger(stringTable[1], 16);
      q1024 = new BigInteger(stringTable[21], 16);
      g1024 = new BigInteger(stringTable[15], 16);
      two = BigInteger.valueOf(2);
      twoToQBits = two.pow(qBits);
   }
}
