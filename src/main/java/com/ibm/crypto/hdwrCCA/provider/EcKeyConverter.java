/*
 * Converts between software ECPrivateKey objects and ECPrivateHWKey objects in both directions.
 * Going to hardware, it derives the public point from the private scalar and builds a key token
 * through KeyBlobCodec. It imports that token through KeyPairUtils, then either wraps both tokens
 * or stores the internal token under a freshly generated label through HIKM.CSNDKRCJ. Going back,
 * it reads the scalar out of the key's external token and rebuilds a spec or a key through a
 * KeyFactory. The static initializer fills the shared debug, className, tracer and strings fields
 * once, and every method skips tracing when debug is null.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

final class EcKeyConverter
{
  /**
   * Stays null when Debug.getInstance returns null, and every trace call below is guarded by a
   * null check on it.
   */
  private static Debug debug = null;
  private static String className;
  /**
   * Created only when debug is non-null, so the Base64 dumps in storeInPkds are reached only
   * inside debug checks.
   */
  private static Base64Encoder tracer;
  /**
   * Filled with 46 entries by the static initializer; the indexes supply trace names, exception
   * messages and the KeyFactory arguments.
   */
  private static final String[] strings;

  private EcKeyConverter()
  {
  }

  /**
   * Builds a hardware key from a software key: computes Q, packs public and private specs into one
   * token, imports it, then picks the wrapper by attrs.getKeyType().
   */
  static ECPrivateHWKey toHardwareKey(ECPrivateKey key, ECHWKeyAttributes attrs)
    throws InvalidKeyException
  {
    String method = strings[37];
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[28], key, attrs);
    }

    BigInteger privateD = key.getS();
    ECParameterSpec params = key.getParams();
    // The token needs the public half too, so Q is recomputed as d times the curve generator
    // rather than taken from any stored value.
    ECPoint Q = EcMath.scalarMultiply(privateD, params.getGenerator(), params.getCurve());

    ECPublicKeySpec pubSpec = new ECPublicKeySpec(Q, params);
    ECPrivateKeySpec privSpec = new ECPrivateKeySpec(privateD, params);

    byte[] keyToken = KeyBlobCodec.buildKeyToken(pubSpec, privSpec, attrs);

    byte[] internalToken = new KeyPairUtils().importExternalToken(keyToken, KeyPairUtils.KeyPairAlgorithm.EC);
    ECPrivateHWKey hwKey;
    try
    {
      // Type 2 keeps both tokens in the key object, type 0 keeps only the label returned by
      // storeInPkds, and every other value throws.
      switch (attrs.getKeyType()) {
      case 2:
        if (debug != null) {
          debug.text(Debug.TYPE_PUBLIC, className, method, strings[16]);
        }
        hwKey = new ECPrivateHWKey(keyToken, internalToken, params, attrs);
        break;
      case 0:
        if (debug != null) {
          debug.text(Debug.TYPE_PUBLIC, className, method, strings[34]);
        }
        // A failure inside storeInPkds surfaces as an unchecked exception, because the catch below
        // handles only InvalidParameterSpecException.
        byte[] label = storeInPkds(internalToken);
        hwKey = new ECPrivateHWKey(label, params, attrs);
        break;
      case 1:
      default:
        // The InternalError passes through the catch unchanged, since it is not an
        // InvalidParameterSpecException.
        InternalError ie = new InternalError(strings[18] + attrs.getKeyType());
        if (debug != null) {
          debug.exception(Debug.TYPE_PUBLIC, className, method, ie);
          debug.exit(Debug.TYPE_PUBLIC, className, method);
        }
        throw ie;
      }
    }
    catch (InvalidParameterSpecException ie) {
      // A parameter problem raised by either ECPrivateHWKey constructor reaches the caller as an
      // InvalidKeyException that keeps the cause.
      InvalidKeyException ike = new InvalidKeyException(strings[21], ie);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, method, ie);
        debug.exception(Debug.TYPE_PUBLIC, className, method, ike);
        debug.exit(Debug.TYPE_PUBLIC, className, method);
      }
      throw ike;
    }

    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, method, hwKey);
    }

    return hwKey;
  }

  /**
   * Rebuilds a private key spec from the scalar parsed out of the external token, paired with the
   * domain parameters held by hwKey.
   */
  static ECPrivateKeySpec toKeySpec(ECPrivateHWKey hwKey)
    throws InvalidKeyException
  {
    String method = strings[39];
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[29], hwKey);
    }

    byte[] externalTokenByte = hwKey.getExternalKeyToken();

    // Without an external token there is nothing for parseScalar to read, so the method fails
    // before parsing.
    if (externalTokenByte == null) {
      InvalidKeyException ike = new InvalidKeyException(strings[7]);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, method, ike);
        debug.exit(Debug.TYPE_PUBLIC, className, method);
      }
      throw ike;
    }

    BigInteger dValue = parseScalar(externalTokenByte);

    ECPrivateKeySpec keySpec = new ECPrivateKeySpec(dValue, hwKey.getParams());

    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, method, keySpec);
    }

    return keySpec;
  }

  /**
   * Runs toKeySpec, then turns the spec into a provider key, so it fails on the same inputs
   * toKeySpec rejects.
   */
  static ECPrivateKey toPrivateKey(ECPrivateHWKey hwKey)
    throws InvalidKeyException
  {
    String method = strings[27];
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[19], hwKey);
    }

    ECPrivateKeySpec keySpec = toKeySpec(hwKey);

    KeyFactory kf = null;
    try {
      // Both the algorithm and the provider names come from the string table; if either lookup
      // fails, the caller gets an unchecked RuntimeException.
      kf = KeyFactory.getInstance(strings[44], strings[43]);
    } catch (NoSuchProviderException npe) {
      RuntimeException rte = new RuntimeException(strings[33], npe);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, method, npe);
        debug.exception(Debug.TYPE_PUBLIC, className, method, rte);
        debug.exit(Debug.TYPE_PUBLIC, className, method);
      }
      throw rte;
    } catch (NoSuchAlgorithmException nsae) {
      RuntimeException rte = new RuntimeException(strings[17], nsae);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, method, nsae);
        debug.exception(Debug.TYPE_PUBLIC, className, method, rte);
        debug.exit(Debug.TYPE_PUBLIC, className, method);
      }
      throw rte;
    }

    ECPrivateKey privateKey = null;

    // A spec the factory refuses is reported as InvalidKeyException, matching the checked
    // exception this method declares.
    try { privateKey = (ECPrivateKey)kf.generatePrivate(keySpec);
    } catch (InvalidKeySpecException ikse) {
      InvalidKeyException rte = new InvalidKeyException(strings[4], ikse);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, method, ikse);
        debug.exception(Debug.TYPE_PUBLIC, className, method, rte);
        debug.exit(Debug.TYPE_PUBLIC, className, method);
      }
      throw rte;
    }

    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, method, privateKey);
    }

    return privateKey;
  }

  /**
   * Checks three fixed header bytes, then copies the scalar using the offset and length fields at
   * bytes 80 to 83.
   */
  private static BigInteger parseScalar(byte[] token)
    throws InvalidKeyException
  {
    String method = strings[45];
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[5], token);
    }

    BigInteger dValue = null;

    // Each of the three checks at bytes 0, 8 and 12 has its own message; a token too short for
    // these reads throws ArrayIndexOutOfBoundsException instead.
    if (token[0] != 30) {
      InvalidKeyException ike = new InvalidKeyException(strings[22]);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, method, ike);
        debug.exit(Debug.TYPE_PUBLIC, className, method);
      }
      throw ike;
    }

    if (token[8] != 32) {
      InvalidKeyException ike = new InvalidKeyException(strings[6]);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, method, ike);
        debug.exit(Debug.TYPE_PUBLIC, className, method);
      }
      throw ike;
    }

    if (token[12] != 0) {
      InvalidKeyException ike = new InvalidKeyException(strings[15]);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, method, ike);
        debug.exit(Debug.TYPE_PUBLIC, className, method);
      }
      throw ike;
    }

    // Bytes 80-81 hold the offset and bytes 82-83 the length of the private scalar,
    // which starts at byte 84 plus that offset.
    ByteBuffer domainParmOffsetBuffer = ByteBuffer.allocate(2);
    domainParmOffsetBuffer.put(token[80]).put(token[81]);
    // ByteBuffer reads big-endian by default: bytes 0x00,0x10 give offset 16, and with length
    // bytes 0x00,0x20 the 32 scalar bytes come from token[100] to token[131].
    short domainParmOffset = domainParmOffsetBuffer.getShort(0);

    ByteBuffer keyScalarLenBuffer = ByteBuffer.allocate(2);
    keyScalarLenBuffer.put(token[82]).put(token[83]);
    short keyScalarLen = keyScalarLenBuffer.getShort(0);

    // A length field with its top bit set reads as a negative short, and the allocation then
    // throws NegativeArraySizeException.
    byte[] dValueBytes = new byte[keyScalarLen];
    System.arraycopy(token, 84 + domainParmOffset, dValueBytes, 0, keyScalarLen);

    // Signum 1 keeps the value non-negative even when the first byte has its high bit set, so a
    // lone 0xFF byte gives 255, not -1.
    dValue = new BigInteger(1, dValueBytes);

    // Overwrites the temporary copy of the scalar with 32s once the BigInteger holds it; the token
    // array itself is left as it was.
    fillArray(dValueBytes, (byte)32);
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, method);
    }

    return dValue;
  }

  /**
   * Stores the internal token under a new label with CSNDKRCJ and returns that label's bytes, or
   * throws when the call reports a nonzero return code.
   */
  private static byte[] storeInPkds(byte[] internalToken)
  {
    String method = strings[25];
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[2], internalToken);
    }

    byte[] ruleArray = new byte[0];

    // The label field handed to the call is 64 bytes, padded with byte 32 after the generated
    // label.
    byte[] keyLabel = new byte[64];

    byte[] exitData = new byte[0];

    hikmNativeInteger exitDataLength = new hikmNativeInteger(0);

    hikmNativeInteger returnCode = new hikmNativeInteger(0);
    hikmNativeInteger reasonCode = new hikmNativeInteger(0);

    hikmNativeInteger importTokenLength = new hikmNativeInteger(internalToken.length);
    hikmNativeInteger ruleArrayCount = new hikmNativeInteger(0);

    HIKM hkmImpl = new HIKM();

    String importKeyLabel = LabelUtils.generateLabel();
    byte[] importKeyLabelBytes = importKeyLabel.getBytes(ByteStringCodec.latin1Charset);
    // Padding comes first so any bytes after the copied label stay 32; a generated label longer
    // than 64 bytes would make the arraycopy throw.
    fillArray(keyLabel, (byte)32);
    System.arraycopy(importKeyLabelBytes, 0, keyLabel, 0, importKeyLabelBytes.length);
    if (debug != null) {
      debug.text(Debug.TYPE_PUBLIC, className, method, strings[12]);
    }

    // Only in strict mode is keyLabel replaced by the converted array; otherwise the Latin-1 bytes
    // go to the call as they are.
    if (ByteStringCodec.isStrictCharsets()) {
      keyLabel = ByteStringCodec.latin1ToNativeChecked(keyLabel);
    }

    if (null != debug) {
      String exitDataString = "\n" + tracer.encodeBuffer(exitData);
      String keyLabelString = "\n" + tracer.encodeBuffer(keyLabel);
      String tokenString = "\n" + tracer.encodeBuffer(internalToken);

      String tracePreInvokeData = strings[40] + returnCode.getValue() + strings[10] + reasonCode.getValue() + strings[24] + exitDataLength.getValue() + strings[8] + exitDataString + strings[0] + ruleArrayCount.getValue() + strings[9] + keyLabelString + strings[31] + importTokenLength.getValue() + strings[3] + tokenString + "\n";

      debug.text(Debug.TYPE_FINEST, className, method, tracePreInvokeData);
    }

    try
    {
      // The call writes the return and reason codes into the hikmNativeInteger holders, which are
      // checked after it.
      hkmImpl.CSNDKRCJ(returnCode, reasonCode, exitDataLength, exitData, ruleArrayCount, ruleArray, keyLabel, importTokenLength, internalToken);
    }
    catch (IllegalArgumentException iae)
    {
      // An IllegalArgumentException from the call becomes an unchecked RuntimeException whose
      // message includes the original.
      RuntimeException rte = new RuntimeException(strings[32] + iae, iae);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, method, iae);
        debug.exception(Debug.TYPE_PUBLIC, className, method, rte);
        debug.exit(Debug.TYPE_PUBLIC, className, method);
      }
      throw rte;
    }

    if (null != debug) {
      String exitDataString = "\n" + tracer.encodeBuffer(exitData);

      String tracePostInvokeData = strings[30] + returnCode.getValue() + strings[26] + reasonCode.getValue() + strings[11] + exitDataLength.getValue() + strings[38] + exitDataString + "\n";

      debug.text(Debug.TYPE_FINEST, className, method, tracePostInvokeData);
    }

    if (debug != null) {
      debug.text(Debug.TYPE_FINE, className, method, strings[20] + returnCode + strings[36] + reasonCode);
    }

    // Any nonzero return code is an error here, and the exception carries both the return code and
    // the reason code.
    if (returnCode.getValue() != 0) {
      JCECCARuntimeException ie = new JCECCARuntimeException(1, strings[41], strings[42] + returnCode.getValue() + strings[14] + reasonCode.getValue(), returnCode.getValue(), reasonCode.getValue());

      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, method, ie);
        debug.exit(Debug.TYPE_PUBLIC, className, method);
      }
      throw ie;
    }
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, method, importKeyLabelBytes);
    }
    // Returns the unpadded Latin-1 label bytes, not the 64-byte, possibly converted keyLabel array
    // that was passed to the call.
    return importKeyLabelBytes;
  }

  /**
   * Sets every element to pad; a zero-length array is left as it is.
   */
  private static void fillArray(byte[] array, byte pad)
  {
    if (debug != null) {
      Object[] Args = { array, new Byte(pad) };
      debug.entry(Debug.TYPE_PUBLIC, className, strings[35], Args);
    }

    for (int i = 0; i < array.length; i++) {
      array[i] = pad;
    }

    if (debug != null)
      debug.exit(Debug.TYPE_PUBLIC, className, strings[1]);
  }

  /**
   * Decodes strings, then looks up the Debug instance and creates the tracer only when one is
   * returned.
   */
  static
  {
    String[] tmp = new String[46];
    int i = 0;

    // Decodes the string table: each part is prefixed by its length and
    // XOR-masked with a per-source key and a seven-entry position key.
    String source = "\032b\000tiJB0#Rt}_\007s-Uhh\006\0320\011v+Lj]TUq;\022r7Ijxc_d'Rh}Js\177)Eh\012<bTiwCI0\177\0002S#NhsR\007}#Kc<G\007c-FrkGUubeE<MBibO`<ROubPtuPFd'\000p}JRu\013`#RuyuDq.At&^-T&}H\007U\001c&lTNf#Tc<MBibSc\177RN\177,\000.D\001\025 e\011\035D*E&wC^0*Au<HH0'XryTIq.\000rsMB~\016<bE~uR\007t#Tg<\033\007\012<bLg~CK0\177\000\020<bRc}UH~bCixC\007-b\025<bE~uR\007t#Tg<JB~%Tn<\033\007#W'NcnGSu&\000j}DB|bFin\006Sx'\000VWbt00EesTC.s-M(uDJ>!R\177lRH>*DqnedQlPtsPNt'R(YElu;cirPBb6Et\016<bRc}UH~bCixC\0070D*E&lTNf#Tc<MBibIh<ROubTiwCI0+S&rIS0+N&hNB0!Lc}T\034['Y&tCKtbAu<G\007d-Kcr\006\017d;Pc<\024\016+D*E&oIAd5Aty\006bSbkce`Fs6Ote\006NcbNih\006Ff#Ij}DKu\031E,SslVHb6Eb<cd0)E\177<R^`'\032&\014d-ptuPFd'kce\024S\021nBWtd00EriTI0!Oby\006*Y,VgpOC0\007c&lGUq/EryTT0$Ot<ROubHgnBPq0E&wC^!^-T&}H\007u:TcnHF|bKce\006S\177)Eh<\016\1777se!5\007x&Wt_ef\025<bE~uR\007t#Tg<JB~%Tn<\033\007\022r7Ijxc_d'Rh}Js\177)Eh\017<bRc}UH~bCixC\0350\014d-ptuPFd'kce\015d-hgnBPq0EMy_\011d-kceuWu!\033S\021nBWtd0-Ur&\006Uu6Utr\006D\177&E&!\006\022\032b\000rsMB~bLcrASxb\035&\037S\021nBWtd00E`iUBtbIro\006Fb%UkyHScx\000#D*E&lTHf+Dcn\006te,eE<OT0,Or<OIc6AjpCC\037['Y&oRHb'D&uH\007d*E&LmcCb\010reVB0r\011\011v+Lj]TUq;\016<bRc}UH~bCixC\007\015d-hgnBPq0EMy_\015<bE~uR\007t#Tg&\006\011d-kceuWu!\032S\021nBWtd0+N<<TBd7Rh<EHt'\000;<\007S\021nBWtd+@\011dU<mBibrc\177IUtbctyGSubFguJBtx\000tyRRb,\000esBB0\005C7NC_";
    int sourceLength = source.length();
    // Only the first part has a fixed length; each later length is the char that follows the
    // previous part.
    int partLength = 22;
    int index = -1;
    int xorKey = 19;
    boolean lastSource = false;

    while (true) {
      // Steps past the length char; on the first pass it moves index from -1 to 0.
      index++;
      String part = source.substring(index, index + partLength);

      char[] chars = part.toCharArray();
      int charLen = chars.length;
      int k = 0;
      do {
        int mask;
        // The mask cycles every seven chars and is XORed with xorKey, so with key 19 char 0 uses
        // 19^3=16 and char 1 uses 19^81=66.
        switch (k % 7) {
        case 0:
          mask = 3;
          break;
        case 1:
          mask = 81;
          break;
        case 2:
          mask = 51;
          break;
        case 3:
          mask = 21;
          break;
        case 4:
          mask = 15;
          break;
        case 5:
          mask = 53;
          break;
        default:
          mask = 52;
        }
        chars[k] = (char)(chars[k] ^ (xorKey ^ mask));
        k++;
      } while (k < charLen);

      tmp[i++] = new String(chars).intern();

      index += partLength;
      if (index < sourceLength) {
        // A char is read as its code value, so the next part's length can be any value a char can
        // hold.
        partLength = source.charAt(index);
        continue;
      }
      if (lastSource) {
        break;
      }

      // The second source is decoded the same way, with key 29 and a first part of 2 chars;
      // lastSource stops the loop once it runs out.
      source = "[\017\013n-\\{w{J\177 Oz";
      sourceLength = source.length();
      partLength = 2;
      index = -1;
      xorKey = 29;
      lastSource = true;
    }

    strings = tmp;
    try
    {
      // If null is returned here, tracing stays off and tracer is set to null below.
      debug = Debug.getInstance(strings[23]);
      className = strings[13];

      if (debug != null)
        tracer = new Base64Encoder();
      else
        tracer = null;
    }
    catch (RuntimeException re) {
      // The RuntimeException is rethrown unchanged, so the class fails to initialize.
      throw re;
    }
  }
}
