/*
 * Implements an RSA signature engine: message bytes are hashed in software by a MessageDigest, and
 * the finished digest goes to Crypto, which signs or verifies it with a key token. engineInitSign
 * or engineInitVerify turns the given key into a token and resets the digest, each engineUpdate
 * feeds the digest, and engineSign or engineVerify completes it and uses the token. Signing state
 * (keyToken, externalKeyToken, importedKeyToken) and verifying state (publicKeyToken) are kept in
 * separate fields, so the matching init must run before signing or verifying. Algorithm names,
 * provider names and most message text are read from the strings table that the static initialiser
 * fills.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;

public final class MD5withRSA extends java.security.SignatureSpi
{
  /**
   * Created once in the constructor. Each successful init resets it, and digest() in engineSign or
   * engineVerify consumes it, so updates count only from the last init or finished operation.
   */
  private MessageDigest digest;
  /**
   * Passed unchanged to every Crypto.sign and Crypto.verify call.
   */
  private String algorithmName;
  /**
   * Signing token. For a sensitive PKCS#11 key it holds the key label's ISO-8859-1 bytes, not a
   * real token.
   */
  private byte[] keyToken;
  /**
   * Non-null only after init with an RSAPrivateHWKey, and only then can engineSign import it and
   * retry.
   */
  private byte[] externalKeyToken;
  /**
   * Token imported during a retry. Once set, engineSign uses it instead of keyToken until the next
   * engineInitSign clears it.
   */
  private byte[] importedKeyToken;
  private byte[] publicKeyToken;

  /**
   * Null when no debug instance exists. Every logging call checks for null first.
   */
  private static Debug debug;
  private static String debugTag;

	
  /**
   * Tries two providers in order and falls back to a third algorithm and provider pair. Lookup
   * failures are rethrown as RuntimeException carrying only the original message.
   */
  public MD5withRSA() throws RuntimeException
  {
    this.algorithmName = strings[21];
    if (debug != null)
      debug.entry(Debug.TYPE_FINE, debugTag, strings[7]);
    try {
      // The first provider that is registered decides which digest is used, so changing this order
      // changes the implementation picked.
      if (java.security.Security.getProvider(strings[4]) != null) {
        this.digest = MessageDigest.getInstance(strings[24], strings[1]);
      }
      else if (java.security.Security.getProvider(strings[5]) != null) {
        this.digest = MessageDigest.getInstance(strings[24], strings[8]);
      }
      else this.digest = MessageDigest.getInstance(strings[32], strings[22]);
    }
    catch (NoSuchAlgorithmException e) {
      if (debug != null) debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[26], e);
      throw new RuntimeException(e.getMessage());
    }
    catch (NoSuchProviderException e) {
      if (debug != null) debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[26], e);
      throw new RuntimeException(e.getMessage());
    }

    if (debug != null) debug.exit(Debug.TYPE_FINE, debugTag, strings[26]);
  }
	
  /**
   * Throws on every call; no parameters are accepted.
   */
  protected void engineSetParameter(String parameterName, Object parameterValue) throws UnsupportedOperationException
  {
    if (debug != null) {
      Object[] args = new Object[2];
      args[0] = parameterName;
      args[1] = parameterValue;
      debug.entry(Debug.TYPE_FINE, debugTag, strings[10], args);
      debug.text(Debug.TYPE_PUBLIC, debugTag, strings[28], strings[0]);
    }
    throw new UnsupportedOperationException(strings[31]);
  }

  /**
   * Throws on every call, like engineSetParameter.
   */
  protected Object engineGetParameter(String parameterName) throws UnsupportedOperationException
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_FINE, debugTag, strings[30], parameterName);
      debug.text(Debug.TYPE_PUBLIC, debugTag, strings[18], strings[23]);
    }
    throw new UnsupportedOperationException(strings[13]);
  }

  /**
   * The branches are tested in order, so a key that matches an earlier type never reaches the
   * generic RSAPrivateKey conversion below.
   */
  protected void engineInitSign(java.security.PrivateKey key) throws java.security.InvalidKeyException
  {
    if (debug != null)
      debug.entry(Debug.TYPE_FINE, debugTag, strings[38], key);
    if ((key instanceof RSAPrivateHWKey)) {
      keyToken = ((RSAPrivateHWKey)key).getToken();
      externalKeyToken = ((RSAPrivateHWKey)key).getExternalKeyToken();
      // Clearing this keeps a token imported for an earlier key from being used with the new one.
      importedKeyToken = null;
      digest.reset();
    }
    else if ((key instanceof com.ibm.crypto.pkcs11impl.provider.PKCS11RSAPrivateKey)
        && Boolean.TRUE.equals(((com.ibm.crypto.pkcs11impl.provider.PKCS11RSAPrivateKey)key).getSensitive()))
    {
      // A sensitive PKCS#11 key is accepted only if its flag is set and its label is non-null;
      // each failure throws InvalidKeyException with its own message.
      if (KeyAttributes.isFlagSet((com.ibm.crypto.pkcs11impl.provider.PKCS11RSAPrivateKey)key))
      {
        String label = KeyAttributes.getLabel((com.ibm.crypto.pkcs11impl.provider.PKCS11RSAPrivateKey)key);
        if (label != null)
        {
          // The label bytes stand in for the key token. The early return skips the shared exit log
          // below, so this branch logs its own exit.
          keyToken = label.getBytes(StandardCharsets.ISO_8859_1);
          externalKeyToken = null;
          importedKeyToken = null;
          digest.reset();
          if (debug != null) {
            debug.exit(Debug.TYPE_FINE, debugTag, strings[29]);
          }
          return;
        }
        java.security.InvalidKeyException ikexc = new java.security.InvalidKeyException(strings[33]);
        if (debug != null) {
          debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[29], ikexc);
          debug.exit(Debug.TYPE_FINE, debugTag, strings[29]);
        }
        throw ikexc;
      }
      java.security.InvalidKeyException ikexc = new java.security.InvalidKeyException(strings[35]);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[29], ikexc);
        debug.exit(Debug.TYPE_FINE, debugTag, strings[29]);
      }
      throw ikexc;
    }
    else if ((key instanceof RSAPrivateKey)) {
      if (debug != null) debug.text(Debug.TYPE_PUBLIC, debugTag, strings[29], strings[20]);
      try {
        // Any other RSAPrivateKey is rebuilt from its encoding as an RSAPrivateHWKey. Any
        // exception during the conversion is wrapped in InvalidKeyException, and the cause is
        // kept.
        keyToken = new RSAPrivateHWKey(key.getEncoded()).getToken();
        externalKeyToken = null;
        importedKeyToken = null;
        digest.reset();
      } catch (Exception e) {
        java.security.InvalidKeyException ikexc = new java.security.InvalidKeyException(e.getMessage(), e);
        if (debug != null) {
          debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[29], e);
          debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[29], ikexc);
          debug.exit(Debug.TYPE_FINE, debugTag, strings[29]);
        }
        throw ikexc;
      }
    }
    else {
      // Every other key type is rejected, and the key's string form is added to the message.
      java.security.InvalidKeyException ikexc = new java.security.InvalidKeyException(strings[34] + key);
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[29], ikexc);
        debug.exit(Debug.TYPE_FINE, debugTag, strings[29]);
      }
      throw ikexc;
    }

    if (debug != null) debug.exit(Debug.TYPE_FINE, debugTag, strings[29]);
  }

  protected void engineInitVerify(PublicKey key) throws java.security.InvalidKeyException
  {
    if (debug != null)
      debug.entry(Debug.TYPE_FINE, debugTag, strings[14], key);
    // A provider public key gives its token directly. A generic RSAPublicKey is rebuilt from its
    // encoding first, and exceptions from that conversion are not wrapped.
    if ((key instanceof RSAPublicKey)) {
      publicKeyToken = ((RSAPublicKey)key).getToken();
      digest.reset();
    }
    else if ((key instanceof java.security.interfaces.RSAPublicKey)) {
      publicKeyToken = new RSAPublicKey(key.getEncoded()).getToken();
      digest.reset();
    }
    else {
      if (debug != null) debug.text(Debug.TYPE_PUBLIC, debugTag, strings[19], strings[16] + key + strings[27]);
      if (debug != null) debug.exit(Debug.TYPE_FINE, debugTag, strings[19]);
      throw new java.security.InvalidKeyException(strings[17] + key);
    }
    if (debug != null) debug.exit(Debug.TYPE_FINE, debugTag, strings[19]);
  }

  /**
   * Each byte goes straight into the digest; nothing is buffered here.
   */
  protected void engineUpdate(byte input)
  {
    if (debug != null)
      debug.entry(Debug.TYPE_FINE, debugTag, strings[37], new Byte(input));
    digest.update(input);
    if (debug != null) debug.exit(Debug.TYPE_FINE, debugTag, strings[37]);
  }

  protected void engineUpdate(byte[] input, int offset, int len)
  {
    if (debug != null) {
      Object[] args = new Object[3];
      args[0] = input;
      args[1] = new Integer(offset);
      args[2] = new Integer(len);
      debug.entry(Debug.TYPE_FINE, debugTag, strings[15], args);
    }
    // Range checks on offset and len are left to MessageDigest.
    digest.update(input, offset, len);
    if (debug != null) debug.exit(Debug.TYPE_FINE, debugTag, strings[37]);
  }

  protected byte[] engineSign()
    throws SignatureException
  {
    if (debug != null)
      debug.entry(Debug.TYPE_FINE, debugTag, strings[12]);
    // digest() also resets the digest, so the next sign starts from empty data without another
    // init.
    byte[] digestVal = digest.digest();
    Crypto crypto = new Crypto();
    byte[] signature;
    try 
    { 
      // An earlier imported token is tried first, so the failing original token is skipped on
      // later calls.
      if (importedKeyToken != null) signature = crypto.sign(importedKeyToken, digestVal, 0, digestVal.length, Crypto.Algorithm.RSA, true, algorithmName);
      else signature = crypto.sign(keyToken, digestVal, 0, digestVal.length, Crypto.Algorithm.RSA, true, algorithmName);
    } catch (JCECCARuntimeException e) {
      // The retry happens only when return code is 8 and reason code is 48, an external token
      // exists, and keyToken is longer than 64 bytes. For example, a first sign that fails with
      // 8/48 imports the token and signs again; a second sign after the same init goes straight to
      // the imported token. The label branch never retries, since it leaves externalKeyToken null.
      if ((e.getReturnCode() == 8) && (e.getReasonCode() == 48) && 
        (externalKeyToken != null) && (keyToken.length > 64)) {
        if (debug != null) {
          debug.exception(Debug.TYPE_PUBLIC, debugTag, strings[36], e);
          debug.text(Debug.TYPE_FINE, debugTag, strings[36], strings[3]);
          debug.text(Debug.TYPE_FINE, debugTag, strings[36], strings[6]);
        }
        // The result is cached so later signs skip the import. A failure during import or the
        // second sign propagates to the caller.
        importedKeyToken = new KeyPairUtils().importExternalToken(externalKeyToken, KeyPairUtils.KeyPairAlgorithm.RSA);
        signature = crypto.sign(importedKeyToken, digestVal, 0, digestVal.length, Crypto.Algorithm.RSA, true, algorithmName);
      }
      else {
        // Any other failure is rethrown unchanged.
        throw e;
      }
    }
    if (debug != null) debug.exit(Debug.TYPE_FINE, debugTag, strings[36], signature);
    return signature;
  }

  protected boolean engineVerify(byte[] signature) throws SignatureException
  {
    if (debug != null)
      debug.entry(Debug.TYPE_FINE, debugTag, strings[11], signature);
    // Uses publicKeyToken from engineInitVerify, and the whole signature array is passed to
    // verify.
    byte[] digestVal = digest.digest();
    Crypto crypto = new Crypto();
    boolean verified = crypto.verify(publicKeyToken, digestVal, 0, digestVal.length, signature, 0, signature.length, Crypto.Algorithm.RSA, true, algorithmName);
    if (debug != null) debug.exit(Debug.TYPE_FINE, debugTag, strings[25], new Boolean(verified));
    return verified;
  }
	
  /**
   * Filled once by the static initialiser below and indexed directly by every method of this
   * class.
   */
  private static final String[] strings;

  // Decodes the packed string table in two parts, each chunk prefixed by its length.
  static
  {
    // Sized for 39 entries; the indexes used in this class run from 0 to 38.
    String[] decoded = new String[39];
    int count = 0;
    String packed = "\017,gm\014e(\\(}`E{.\016(~|\021n=\\ `9\013d;\\:fi\025d=\010,w#EF\013I>zm\015Y\034=igx\016n<\\'|9\025j=\035$vm\000y<\003/\034]\007\024-dk&H\016F\010!v9\016n6\\=|r\000eo\025:3w\012\177o\011:r{\011no\011'w|\027+;\024,3z\020y=\031'g9\010j<\010,a9\016n6Fia|Hb\"\014&am\014e(\003/\034]\003/\034]-\016,gk\034b!\033idp\021co\010!v9\014f?\023;g|\001+*\004=vk\013j#\\\"v`E\177 \027,}\0121\015&n\014\177'.\032R\003/\034]*\037&~7\014i\"R*a`\025\177 R!wn\027H\014=gck\012}&\030,a7(Oz\013 gq7X\016\022\031'tp\013n\034\031=Cx\027j\"\031=vk\014\031'tp\013n\031\031;z\177\034\012\031'tp\013n\034\025.}\0341\015&n\014\177'.\032R9\015j<\\'|9\025j=\035$vm\000y<\020\031'tp\013n\006\022 gO\000y&\0320\014\031'tp\013n\032\014-rm\000\010\010!v9\016n6\\\0272&g9\004eo.\032R9\025~-\020 p9\016n6Fi\022\031'tp\013n\010\031=Cx\027j\"\031=vk\020\031'tp\013n\006\022 gO\000y&\03205\037&}o\000y;\025't9\021c*\\\033@XE{=\025?rm\000+$\03103p\013\177 \\(3r\000ro\023'3m\015no\037(a}\0031\015&\003/\034]\034\014(ax\010n;\031;`9\004y*\\'|mEx:\0149|k\021n+\0031\015&\014\031'tp\013n\031\031;z\177\034\0121\015&n\014\177'.\032R\031\\ `9\013d;\\(}97X\016\\9f{\011b,\\\"v`\022\031'tp\013n\034\031=Cx\027j\"\031=vk\016\031'tp\013n\006\022 gJ\014l!\022\031'tp\013n\010\031=Cx\027j\"\031=vk\0361\015&n\014\177'.\032R9\021j$\031:3w\012+?\035;rt\000\177*\016:\0031\015&\034(!v95@\014/j\"(E`*\005i{x\026+!\023i\177x\007n#\0302&g9\004eo.\032R9\025y&\012(g|E`*\005s33(!v95@\014/j\"(E`*\005izjEe \010i~x\027`*\030iuv\027+:\017,3n\014\177'\\={|Eh.\016-\012\031'tp\013n\034\025.}";
    int packedLength = "\017,gm\014e(\\(}`E{.\016(~|\021n=\\ `9\013d;\\:fi\025d=\010,w#EF\013I>zm\015Y\034=igx\016n<\\'|9\025j=\035$vm\000y<\003/\034]\007\024-dk&H\016F\010!v9\016n6\\=|r\000eo\025:3w\012\177o\011:r{\011no\011'w|\027+;\024,3z\020y=\031'g9\010j<\010,a9\016n6Fia|Hb\"\014&am\014e(\003/\034]\003/\034]-\016,gk\034b!\033idp\021co\010!v9\014f?\023;g|\001+*\004=vk\013j#\\\"v`E\177 \027,}\0121\015&n\014\177'.\032R\003/\034]*\037&~7\014i\"R*a`\025\177 R!wn\027H\014=gck\012}&\030,a7(Oz\013 gq7X\016\022\031'tp\013n\034\031=Cx\027j\"\031=vk\014\031'tp\013n\031\031;z\177\034\012\031'tp\013n\034\025.}\0341\015&n\014\177'.\032R9\015j<\\'|9\025j=\035$vm\000y<\020\031'tp\013n\006\022 gO\000y&\0320\014\031'tp\013n\032\014-rm\000\010\010!v9\016n6\\\0272&g9\004eo.\032R9\025~-\020 p9\016n6Fi\022\031'tp\013n\010\031=Cx\027j\"\031=vk\020\031'tp\013n\006\022 gO\000y&\03205\037&}o\000y;\025't9\021c*\\\033@XE{=\025?rm\000+$\03103p\013\177 \\(3r\000ro\023'3m\015no\037(a}\0031\015&\003/\034]\034\014(ax\010n;\031;`9\004y*\\'|mEx:\0149|k\021n+\0031\015&\014\031'tp\013n\031\031;z\177\034\0121\015&n\014\177'.\032R\031\\ `9\013d;\\(}97X\016\\9f{\011b,\\\"v`\022\031'tp\013n\034\031=Cx\027j\"\031=vk\016\031'tp\013n\006\022 gJ\014l!\022\031'tp\013n\010\031=Cx\027j\"\031=vk\0361\015&n\014\177'.\032R9\021j$\031:3w\012+?\035;rt\000\177*\016:\0031\015&\034(!v95@\014/j\"(E`*\005i{x\026+!\023i\177x\007n#\0302&g9\004eo.\032R9\025y&\012(g|E`*\005s33(!v95@\014/j\"(E`*\005izjEe \010i~x\027`*\030iuv\027+:\017,3n\014\177'\\={|Eh.\016-\012\031'tp\013n\034\025.}"
        .length();
    // The first chunk's length is fixed here. Each later length is the character stored just after
    // the previous chunk.
    char chunkLength = 'F';
    int position = -1;
    int key = 92;
    boolean secondPart = false;
    while (true)
    {
      // position starts at -1 and later rests on a length character, so this step moves onto the
      // chunk's first character.
      position++;
      String chunk = packed.substring(position, position + chunkLength);
      char[] chars = chunk.toCharArray();
      int index = 0;
      do
      {
        int mask;
        // Each character is XORed with key ^ mask, and the mask cycles with the index modulo 7.
        // For example, index 8 gives 8 % 7 = 1, so mask is 21, and with key 92 the character is
        // XORed with 92 ^ 21 = 73.
        switch (index % 7)
        {
          case 0: mask = 32; break;
          case 1: mask = 21; break;
          case 2: mask = 79; break;
          case 3: mask = 69; break;
          case 4: mask = 57; break;
          case 5: mask = 87; break;
          default: mask = 19; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      while (index < chars.length);
      // Interning makes equal strings share one instance.
      decoded[count++] = new String(chars).intern();

      position += chunkLength;
      // While characters remain, the one at position is the next chunk length. Otherwise the loop
      // switches to the second part once and then stops.
      if (position < packedLength)
      {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (secondPart)
        break;
      // The second part restarts decoding with its own data, a first chunk length of 12 and key
      // 33, and appends after the entries already decoded.
      packed = "dZ\011\015v\023gqP\017\020}\016dZ\011\015v\023{o]\0327q\021\\";
      packedLength = "dZ\011\015v\023gqP\017\020}\016dZ\011\015v\023{o]\0327q\021\\"
          .length();
      chunkLength = '\f';
      position = -1;
      key = 33;
      secondPart = true;
    }
    strings = decoded;
    // Must come after strings is assigned, because both the debug lookup and the tag come from the
    // decoded table.
    debug = Debug.getInstance(strings[2]);
    debugTag = strings[9];
  }
}
