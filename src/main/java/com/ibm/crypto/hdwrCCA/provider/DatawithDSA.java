/*
 * Implements a DSA signature engine that keeps every message byte in memory and hands them to the
 * hardware layer in one call. engineInitSign or engineInitVerify sets the mode, stores the key's
 * token and empties the buffer. The engineUpdate overloads append bytes to a growing array.
 * engineSign or engineVerify then passes the whole buffer, with the stored token, to a new Crypto
 * object and empties the buffer again, so the same key can serve the next message. Parameters are
 * not supported, and every trace call runs only when a Debug instance exists.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

/*
 * Signature engine that signs and verifies buffered data with DSA
 * using CCA key tokens.
 */

public class DatawithDSA extends java.security.SignatureSpi {

    /*#########################################################*
    * Symbolic Type Definitions                                *
    *##########################################################*/

    private static final int MODE_NONE=0;
    /**
     * The mode values index modeNames, so they must stay 0, 1 and 2 in the order of the array
     * built in the static initializer.
     */
    private static final int MODE_SIGN=1;
    private static final int MODE_VERIFY=2;

    /**
     * Each init sets only the token for its own mode; the other one keeps whatever an earlier init
     * stored.
     */
    private byte[] privateToken, publicToken;
    private int mode=MODE_NONE;

    private static final String[] modeNames;


    // For engineSign and engineVerify
    private int bufferedLength=0;
    /**
     * Starts at 256 bytes and grows by at least BUFFER_INCREMENT whenever an update would fill it.
     */
    private byte[] buffer=new byte[BUFFER_INCREMENT];
    
    private static final int BUFFER_INCREMENT=0x100;



    /*#########################################################*
    * Debugging parameters                                     *
    *##########################################################*/

// DEBUG BEGIN

   private static Debug debug;
   private static String debugClass;

// DEBUG END

    /*#########################################################*
    * Constructors and Initializers                            *
    *##########################################################*/
    
    public DatawithDSA() 
         throws java.security.NoSuchAlgorithmException,
               java.security.NoSuchProviderException
    {
      // The constructor does no setup; keys and buffer state come from the init methods.
      if (debug!=null) debug.entry(Debug.TYPE_FINE,debugClass,strings[18]);


      if (debug!=null) debug.exit(Debug.TYPE_FINE,debugClass,strings[14]);
    }

    /*#########################################################*
    * API Public Methods                                       *
    *##########################################################*/


    @Override
    protected Object engineGetParameter(String param) 
      throws UnsupportedOperationException  {
      
      if (debug!=null) {
         debug.entry(Debug.TYPE_FINE,debugClass,strings[11],param);
         debug.text(Debug.TYPE_PUBLIC,debugClass,strings[24],strings[2]);
      }

      throw new UnsupportedOperationException();
    }


    @Override
    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
      if (debug!=null) debug.entry(Debug.TYPE_FINE,debugClass,strings[6],key);
    
      // Only the hardware private key type carries a CCA token, so any other PrivateKey is
      // rejected and the key is included in the message.
      if (!(key instanceof DSAPrivateHWKey)) {
         if (debug!=null) debug.text(Debug.TYPE_PUBLIC,debugClass,
             strings[31],strings[16]+key+strings[4]);

         throw new InvalidKeyException(strings[3]+key);
      }

      mode=MODE_SIGN;
      DSAPrivateHWKey hwKey=(DSAPrivateHWKey) key;
      privateToken=hwKey.getToken();

      // Drops any bytes buffered under an earlier init, so a new signature covers only data added
      // after this call.
      bufferedLength=0;

      if (debug!=null) debug.exit(Debug.TYPE_FINE,debugClass,strings[31]);
    }


    @Override
    protected void engineInitVerify(java.security.PublicKey key)
      throws InvalidKeyException  {

      if (debug!=null) debug.entry(Debug.TYPE_FINE,debugClass,strings[29],key);

      // DSAPublicKey here is the provider's own class, which exposes a token directly. A key that
      // only implements the standard interface is first rebuilt from its encoded bytes into that
      // class, so keys from other providers can still verify.
      if (key instanceof DSAPublicKey) {
         mode=MODE_VERIFY;
         DSAPublicKey pubKey=(DSAPublicKey) key;
                  
         publicToken=pubKey.getToken();
         bufferedLength=0;
         
      } else if (key instanceof java.security.interfaces.DSAPublicKey) {
         DSAPublicKey pubKey;
         
         pubKey=new DSAPublicKey(key.getEncoded());
         mode=MODE_VERIFY;
         publicToken=pubKey.getToken();

         bufferedLength=0;
      }
      else {
         // Any key that is neither of the two DSA public key types ends up here and is rejected.
         if (debug!=null) debug.text(Debug.TYPE_PUBLIC,debugClass,
             strings[30],strings[26]+key+strings[9]);

         if (debug!=null) debug.exit(Debug.TYPE_FINE,debugClass,strings[30]);

         throw new InvalidKeyException(strings[8]+key);
      }


      if (debug!=null) debug.exit(Debug.TYPE_FINE,debugClass,strings[30]);
    }


    @Override
    protected void engineSetParameter(String param, Object value)
      throws UnsupportedOperationException  {      

      if (debug!=null) {
         debug.entry(Debug.TYPE_FINE,debugClass,strings[7],param, value);
         debug.text(Debug.TYPE_PUBLIC,debugClass,strings[23],strings[17]);
      }

      throw new UnsupportedOperationException();
    }


    @Override
    protected byte[] engineSign() throws java.security.SignatureException  {
      if (debug!=null) debug.entry(Debug.TYPE_FINE,debugClass,strings[5]);

      byte[] signature;
      Crypto crypto;

      crypto = new Crypto();
      // Only bytes 0 to bufferedLength of buffer are signed; the unused tail of the array is never
      // passed. The algorithm, flag and string arguments are fixed for every call.
      signature=crypto.sign(
                privateToken,
                 buffer, 0, bufferedLength,
                 Crypto.Algorithm.DSA, false,
                 new String());
      // Emptying the buffer lets later updates start a fresh message under the same private token.
      bufferedLength=0;


      if (debug!=null) debug.exit(Debug.TYPE_FINE,debugClass,strings[25],signature);

      return signature;
    }


    @Override
    protected void engineUpdate(byte b)
      throws java.security.SignatureException  {

      if (debug!=null) debug.entry(Debug.TYPE_FINE,debugClass,strings[22],new Byte(b));
    
      // Grow the buffer if needed.
      if (buffer.length==bufferedLength+1) {
         byte[] tmp;

         tmp=new byte[bufferedLength+BUFFER_INCREMENT];
         System.arraycopy(buffer, 0, tmp, 0, bufferedLength);
         buffer=tmp;         
      }

      buffer[bufferedLength]=b;
      bufferedLength++;


      if (debug!=null) debug.exit(Debug.TYPE_FINE,debugClass,strings[1]);
    }



    @Override
    protected void engineUpdate(byte[] b, int offset, int length)
      throws java.security.SignatureException  {

      if (debug!=null) {
         Object[] forDebug={b, new Integer(offset), new Integer(length)};
         debug.entry(Debug.TYPE_FINE,debugClass,strings[1],forDebug);
      }

      // Grow the buffer if needed.
      if (buffer.length<=bufferedLength+length) {
         byte[] tmp;

         tmp=new byte[bufferedLength+length+BUFFER_INCREMENT];
         System.arraycopy(buffer, 0, tmp, 0, bufferedLength);
         buffer=tmp;         
      }

      // System.arraycopy throws IndexOutOfBoundsException if offset and length reach outside b,
      // and in that case bufferedLength is left unchanged.
      System.arraycopy(b, offset, buffer, bufferedLength, length);
      bufferedLength+=length;


      if (debug!=null) debug.exit(Debug.TYPE_FINE,debugClass,strings[1]);
    }



    @Override
    protected boolean engineVerify(byte[] sigBytes)
      throws java.security.SignatureException  {

      if (debug!=null) debug.entry(Debug.TYPE_FINE,debugClass,strings[12],sigBytes);
      
      boolean retval;
      Crypto crypto;

      crypto = new Crypto();
      // The whole sigBytes array is checked against the buffered bytes with the stored public
      // token, and Crypto decides the boolean result.
      retval=crypto.verify(
                publicToken,
                 buffer, 0, bufferedLength,
                 sigBytes, 0, sigBytes.length,
                 Crypto.Algorithm.DSA, false,
                 new String());
      // The buffer is reset after verification as well, so the same public token can check another
      // message.
      bufferedLength=0;
      
      if (debug!=null) debug.exit(Debug.TYPE_FINE,debugClass,strings[20],new Boolean(retval));

      return retval;
    }


    @Override
    public String toString() {
      // Builds a prefix, the current mode name and ')'; for example, before any init, modeNames[0]
      // is used and the text returns at once without a newline or exit trace.
      if (debug!=null) debug.entry(Debug.TYPE_FINE,debugClass,strings[13]);
      
      StringBuffer strBuf=new StringBuffer(128);
      strBuf.append(strings[0]);
      strBuf.append(modeNames[mode]);
      strBuf.append(')');
      if (mode==MODE_NONE) {
         return strBuf.toString();
      }
      strBuf.append("\n");

      if (debug!=null) debug.exit(Debug.TYPE_FINE,debugClass,strings[27],strBuf.toString());

      return strBuf.toString();
    }


private static final String[] strings;
// Decodes the string table from two encoded parts, each a sequence of
// length-prefixed chunks.
static {
 // The table has 32 slots, so the two encoded parts together must yield at most 32 chunks.
 String[] tmp=new String[32];
 int count=0;
 String data="&\"\021<\013O\005\000)\0148\\\016\030\006M\014\015\0038\020\022C$\030\011>\015\031\034\030\014-\030\021C\005\015\037,Y\035T\024H\0030\015\\U\004\030\0350\013\010C\025#&\002+Y\035\0065;,\177\011\016O\007\011\031:Y\027C\010H\0029Y\010N\024H\016>\013\030\034Q%H\004,Y\022I\005H\014\177=/gQ\030\0376\017\035R\024H\006:\000\\I\027H\0317\034\\E\020\032\011\012\015\0038\020\022C\"\001\0121\016\015\0038\020\022C8\006\004+*\025A\037\022\015\0038\020\022C\"\015\031\017\030\016G\034\015\031:\013\026&\002+Y\035\0065;,\177\011\011D\035\001\016\177\022\031_KH\030H\004,Y\022I\005H\014\177=/gQ\030\030=\025\025EQ\003\010&\013>(\0150:\177Q\005\002;\034\022\015\0038\020\022C6\015\031\017\030\016G\034\015\031:\013\014\015\0038\020\022C'\015\0376\037\005\010\034\002\014\015\016O\037\017\013,\014+\030\013O\005\000)\0148\011;$\0307\\K\036\014\010\010\034\005:Y\027C\010H\037&\"\021<\013O\005\000)\0148\\R\020\003\010,Y\022IQ\030\014-\030\021C\005\015\037,\013,\014+\030\013O\005\000)\0148\007\006\002\177\024\023B\024\014\015\0038\020\022C'\015\0376\037\005+\013\0022W\025D\034F\016-\000\014R\036F\005;\016\016e2)C/\013\023P\030\014\010-W8G\005\011\0326\015\024b\")\014\015\0038\020\022C$\030\011>\015\031\022\015\0038\020\022C\"\015\031\017\030\016G\034\015\031:\013\022\015\0038\020\022C6\015\031\017\030\016G\034\015\031:\013\012\015\0038\020\022C\"\001\0121\010\034\005:Y\027C\010H\010\034\002\014\015\016O\037\017\007\000\011(\013?e0\020\015\0038\020\022C8\006\004+/\031T\030\016\024";
 int dataLength=data.length();
 int chunkLength=16;
 int pos=-1;
 int key=82;
 boolean lastPart=false;
 while (true) {
  pos++;
  char[] chars=data.substring(pos,pos+chunkLength).toCharArray();
  int idx=0;
  do {
   int mask;
   switch (idx % 7) {
    case 0: mask = 58; break;
    case 1: mask = 63; break;
    case 2: mask = 13; break;
    case 3: mask = 43; break;
    case 4: mask = 46; break;
    case 5: mask = 116; break;
    default: mask = 35;
   }
   // Same XOR scheme as elsewhere in the provider, but with its own masks, a first chunk length of
   // 16, and keys 82 and then 91.
   chars[idx]=(char)(chars[idx]^(key^mask));
   idx++;
  } while (idx<chars.length);
  tmp[count++]=new String(chars).intern();
  pos+=chunkLength;
  if (pos<dataLength) {
   chunkLength=data.charAt(pos);
  } else if (!lastPart) {
   // When the first part runs out, the second part is decoded from its start with a new key; after
   // that the loop ends.
   data="\004\0121\031\033J1\017\015\"&\020]\021\007\035\016\004\0121\031\033J1\017\015\"#\034H\026";
   dataLength=data.length();
   chunkLength=16;
   pos=-1;
   key=91;
   lastPart=true;
  } else {
   break;
  }
 }
 strings=tmp;
 // Array order must match MODE_NONE, MODE_SIGN and MODE_VERIFY, because toString indexes it by
 // mode.
 modeNames=new String[] { strings[19], strings[15], strings[10] };
 // When this returns null, every guarded trace call in the class is skipped.
 debug=Debug.getInstance(strings[28]);
 debugClass=strings[21];
}
}
