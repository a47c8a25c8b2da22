/*
 * Implements a JCA RSA signature engine that hashes message data in software and passes only the
 * finished digest, with the digest algorithm name, to Crypto for signing or verification against
 * key tokens. Initialisation turns the supplied key into a byte token and resets the shared
 * MessageDigest. That token is a hardware key token, a PKCS#11 key label, or a token built from a
 * key's encoding. Update calls only feed the digest, so an init method must come first. engineSign
 * and engineVerify finish the digest, which also resets it for the next message. Signing can fall
 * back once to importing an external token, and later signs on the same instance keep using that
 * imported token.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.crypto.pkcs11impl.provider.PKCS11RSAPrivateKey;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateKey;

/**
 * This is the class used to create and verify RSA signatures.
 */
class RSASignature
    extends SignatureSpi
{
  /**
   * Set once at the end of the static block; every trace call in this class is guarded by a null
   * check on it.
   */
  private static Debug debug;
  private static String debugClassName;

  // The token of the key used to sign
  private byte[] token;

  // The external key token used for sign
  private byte[] externalToken;

  // The imported token that will be used to sign
  private byte[] importedToken;

  // The token of the public key used for verification
  private byte[] publicToken;

  // The digest
  private MessageDigest digest;

  // The specific crypto/key provider to use
  private String cryptoProvider = null, keyProvider = null;
  /**
   * Used both to pick the MessageDigest and as an argument to Crypto.sign and Crypto.verify next
   * to the hash.
   */
  private String digestAlgorithm = null;
  
  /**
   * Filled once by the static block; indexes into it give trace text, provider names and exception
   * message prefixes.
   */
  private static final String[] messages;
  static {
    // Decodes the string table: each part holds length-prefixed chunks
    String[] tmp = new String[38];
    // Index of the next free slot in tmp; both passes of the loop write through it in order.
    int num = 0;
    String encoded = ":Z\006J\036`c&f3J\017|*\002T\006\017_e&\015\0253 ]\027J/E\000'\026C[_e&\015\025\033\031_`,\000\025\037\013\015e&\020\025\024\005\015.6\007PR\035\026z+TA\032\017_m\"\006Q\012\021[\025\003\021k\020\035R\034\014&f39\026i-\025A\007\030\032\020\034T\001\002_z,TC\027\030\026h:N\0255\027Z\034\034\032|7\035[\025J\013f&Tg!+_~1\035C\023\036\032.(\021LR\003\021z,TTR\001\032wc\033[R\036\027kc\027T\000\016\003'`<\012\021[\025\003\021k\020\035R\034-\006P\006\030\006g-\023\025\005\003\013fc\000]\027J\026c3\033G\006\017\033.&\014A\027\030\021o/T^\027\023_z,\037P\034\016\021[\025\003\021k\012\032\\\0069\026i-\022\021[\025\003\021k\020\021A\"\013\015o.\021A\027\030\003'`<\003'`<\031\004@\020\006\026mc\037P\013J\013a(\021[R\006\032`$\000]HJ\020\021[\025\003\021k\012\032\\\006<\032|*\022L\020\021[\025\003\021k\012\032\\\006<\032|*\022L\022\021[\025\003\021k\004\021A\"\013\015o.\021A\027\030\014\021[\025\003\021k\026\004Q\023\036\032Z\000]\027J\024k:TA\035\001\032`c\035FR\004\020zc\001F\023\010\023kc\001[\026\017\015.7\034PR\011\012|1\021[\006J\022o0\000P\000J\024k:N\025\033\007\017a1\000\\\034\015_z+\021\025\027\022\013k1\032T\036J\024k:TA\035\001\032`\014\021[\025\003\021k\025\021G\033\014\006\011=w? <K\0007t\014&f39\026i-\025A\007\030\032,\027Z\037D\026l.ZV\000\023\017z,Z]\026\035\015M\0005\033\002\030\020x*\020P\000D-]\002'\\\025\004\036z6\006P\014\021[\025\003\021k\025\021G\033\014\006\034\004T\000\013\022k7\021G\001J\036|&T[\035\036_}6\004E\035\030\013k'\031T\\\001J\021a7TT\034J-]\002TE\007\010\023g T^\027\023\010\000]\027J\024k:T\022\004@\020\006\026mc\037P\013J\013a(\021[HJ\034 ]\027J/E\000'\026C[_e&\015\025\032\013\014.-\033\025\036\013\035k/\016\034T\001\002_z,TF\033\015\0214c\014\021[\025\003\021k\026\004Q\023\036\032\016\021[\025\003\021k\012\032\\\0069\026i-\022\021[\025\003\021k\020\021A\"\013\015o.\021A\027\030\007\034Q\005\030<M\002\011=w? <K\0007t\034\004T\000\013\022k7\021G\001J\036|&T[\035\036_}6\004E\035\030\013k'";
    int length = encoded.length();
    // Length of the first chunk; each later chunk length comes from the character right after the
    // previous chunk.
    char len = '\u0017';
    // Starts at -1 so the pos++ at the top of the loop lands on 0 for the first chunk and then
    // skips each length character.
    int pos = -1;
    int key = 96;
    boolean secondPart = false;
    while (true) {
      pos++;
      String s = encoded.substring(pos, pos + len);
      char[] c1 = s.toCharArray();
      int k = 0;
      do {
        int j1;
        // The mask for a character depends on its place in the chunk modulo 7, combined with key
        // by XOR. For example, at k = 0 with key 96 the character is XORed with 96 ^ 20.
        switch (k % 7) {
          case 0:
            j1 = 20;
            break;
          case 1:
            j1 = 85;
            break;
          case 2:
            j1 = 18;
            break;
          case 3:
            j1 = 10;
            break;
          case 4:
            j1 = 31;
            break;
          case 5:
            j1 = 110;
            break;
          default:
            j1 = 35;
            break;
        }
        c1[k] = (char)(c1[k] ^ (key ^ j1));
        k++;
      } while (k < c1.length);
      tmp[num++] = (new String(c1)).intern();
      // After the chunk, pos points at the next length character. Trace: the first chunk covers
      // positions 0 to 22, pos becomes 23, len is read from position 23, and the next chunk starts
      // at 24.
      if ((pos += len) < length) {
        len = encoded.charAt(pos);
        continue;
      }
      // Runs exactly two passes: the first string, then the second one below with its own first
      // length and key.
      if (secondPart)
        break;
      encoded = "<\\\000L\030fe `5L\011}'\036Z\027L\022m<R\022\027]\023\005\027m\002\027G$\015\013i(\027G\021\036";
      length = encoded.length();
      len = '\u0016';
      pos = -1;
      key = 102;
      secondPart = true;
    }
    messages = tmp;
    // Both statics are read from the finished table, so they have to be set after messages is
    // assigned.
    debug = Debug.getInstance(messages[33]);
    debugClassName = messages[22];
  }

  /**
   * @param keyProvider The provider of the key.
   * @param cryptoProvider The provider used for the signature operations.
   * @param algorithm The digest algorithm.
   * @throws NoSuchAlgorithmException The requested algorithm is not supported.
   */
  RSASignature(String keyProvider, String cryptoProvider, String algorithm)
      throws NoSuchAlgorithmException, NoSuchProviderException
  {
    if (debug != null) {
	Object args[] = new Object[3];
	args[0] = keyProvider;
	args[1] = cryptoProvider;
	args[2] = algorithm;
	debug.entry(Debug.TYPE_FINE, debugClassName, messages[3], args);
    }

    this.cryptoProvider = cryptoProvider;
    this.keyProvider = keyProvider;
    this.digestAlgorithm = algorithm;
    // The digest provider is the first registered one of two named providers, with a third name as
    // the fallback. getInstance throws NoSuchAlgorithmException or NoSuchProviderException if the
    // chosen provider cannot supply the algorithm.
    if (Security.getProvider(messages[6]) != null)
            digest = MessageDigest.getInstance(digestAlgorithm, messages[12]);
    else if (Security.getProvider(messages[20]) != null)
            digest = MessageDigest.getInstance(digestAlgorithm, messages[34]);
    else
	digest = MessageDigest.getInstance(digestAlgorithm, messages[11]);
    
    if (debug != null)
    {
        debug.exit(Debug.TYPE_FINE, debugClassName, messages[21]);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.security.SignatureSpi#engineSetParameter(java.lang.String, java.lang.Object)
   */
  @Override
  protected void engineSetParameter(String param, Object value)
      throws UnsupportedOperationException
  {
    if (debug != null)
    {
        debug.entry(Debug.TYPE_FINE, debugClassName, messages[10], param, value);
	debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[32], messages[35]);
    }
    // Parameters are not supported; every call ends in this exception.
    throw new UnsupportedOperationException();
  }

    @Override
    protected Object engineGetParameter(String param) throws UnsupportedOperationException {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_FINE, debugClassName, messages[16], param);
            debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[37], messages[24]);
        }

        // Same as engineSetParameter: every call throws.
        throw new UnsupportedOperationException();
    }

  /*
   * (non-Javadoc)
   * 
   * @see java.security.SignatureSpi#engineInitSign(java.security.PrivateKey)
   */
  @Override
  protected void engineInitSign(PrivateKey key) throws InvalidKeyException
  {
    if (debug != null) {
	debug.entry(Debug.TYPE_FINE, debugClassName, messages[31], key);
    }

    // Every accepted branch sets token, clears importedToken so a token imported for an earlier
    // key is not reused, and resets the digest to drop data fed before this init.
    if (key instanceof RSAPrivateHWKey) {
	token = ((RSAPrivateHWKey) key).getToken();
	// The external token is kept only for the import-and-retry path in engineSign.
	externalToken = ((RSAPrivateHWKey) key).getExternalKeyToken();
	importedToken = null;
	digest.reset();
    } else if (key instanceof PKCS11RSAPrivateKey
	    && Boolean.TRUE.equals(((PKCS11RSAPrivateKey) key).getSensitive())) {
        // A sensitive PKCS#11 key is used through its label
        if (!KeyAttributes.isFlagSet((PKCS11RSAPrivateKey) key)) {
            // Keys whose attribute flag is not set are rejected before their label is read.
            InvalidKeyException e = new InvalidKeyException(messages[1]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[9], e);
                debug.exit(Debug.TYPE_FINE, debugClassName, messages[9]);
            }
            throw e;
        } 
      String keylabel = KeyAttributes.getLabel((PKCS11RSAPrivateKey) key);
      if (keylabel == null) {
          // A null label cannot serve as a token, so the key is rejected.
          InvalidKeyException e = new InvalidKeyException(messages[28]);
          if (debug != null) {
              debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[9], e);
              debug.exit(Debug.TYPE_FINE, debugClassName, messages[9]);
          }
          throw e;
       }
       // ISO-8859-1 gives one byte per character, so a 10-character label becomes a 10-byte token.
       // externalToken is null here, so engineSign never tries the import fallback for such keys.
       token = keylabel.getBytes(StandardCharsets.ISO_8859_1);
       externalToken = null;
       importedToken = null;
       digest.reset();
    } else if (key instanceof RSAPrivateKey) {
	if (debug != null) {
	    debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[9], messages[5]);
	}
	try {
	    // Any other RSAPrivateKey is rebuilt from its encoding. Any failure becomes an
	    // InvalidKeyException that keeps the original as its cause.
	    token = new RSAPrivateHWKey(key.getEncoded()).getToken();
	    externalToken = null;
	    importedToken = null;
	    digest.reset();
	} catch (Exception e) {
		InvalidKeyException ex = new InvalidKeyException(e.getMessage(), e);
	    if (debug != null) {
		debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[9], e);
	    	debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[9], ex);
		debug.exit(Debug.TYPE_FINE, debugClassName, messages[9]);
	    }
	    throw ex;
	}
    } else {
	// The key's string form is appended to the message prefix to show what was passed.
	InvalidKeyException ex = new InvalidKeyException(messages[0] + key);
	if (debug != null) {
	    debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[9], ex);
	    debug.exit(Debug.TYPE_FINE, debugClassName, messages[9]);
	}
	throw ex;
    }
    if (debug != null) {
	debug.exit(Debug.TYPE_FINE, debugClassName, messages[9]);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.security.SignatureSpi#engineInitVerify(java.security.PublicKey)
   */
  @Override
  protected void engineInitVerify(PublicKey key) throws InvalidKeyException
  {
    if (debug != null)
    {
        debug.entry(Debug.TYPE_FINE, debugClassName, messages[14], key);
    }
    // This is the package's own RSAPublicKey, which carries a token directly. The interface type
    // in the next branch has to be rebuilt from its encoding first.
    if (key instanceof RSAPublicKey)
    {
      publicToken = ((RSAPublicKey) key).getToken();
      digest.reset();
    } else if (key instanceof java.security.interfaces.RSAPublicKey) {
	publicToken = new RSAPublicKey(key.getEncoded()).getToken();
	digest.reset();
    } else {
      if (debug != null)
      {
          debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[15],
				messages[26] + key + messages[25]);
      }
      if (debug != null)
      {
          debug.exit(Debug.TYPE_FINE, debugClassName, messages[15]);
      }

      // Thrown after tracing for anything that is not an RSA public key.
      throw new InvalidKeyException(messages[36] + key);
    }
    if (debug != null)
    {
        debug.exit(Debug.TYPE_FINE, debugClassName, messages[15]);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.security.SignatureSpi#engineUpdate(byte)
   */
  @Override
  protected void engineUpdate(byte b) throws SignatureException {
	if (debug != null)
	{
	    debug.entry(Debug.TYPE_FINE, debugClassName, messages[30], new Byte(b));
	}
	// Updates only feed the local digest; nothing reaches Crypto until sign or verify.
	digest.update(b);
	if (debug != null) {
	    debug.exit(Debug.TYPE_FINE, debugClassName, messages[17]);
	}
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.security.SignatureSpi#engineUpdate(byte[], int, int)
   */
  @Override
  protected void engineUpdate(byte[] b, int off, int len)
      throws SignatureException
  {
    if (debug != null)
    {
        Object args[] = new Object[3];
	args[0] = b;
	args[1] = new Integer(off);
	args[2] = new Integer(len);
	debug.entry(Debug.TYPE_FINE, debugClassName, messages[17], args);
    }
    digest.update(b, off, len);
    if (debug != null)
    {
        debug.exit(Debug.TYPE_FINE, debugClassName, messages[17]);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.security.SignatureSpi#engineSign()
   */
  @Override
  protected byte[] engineSign() throws SignatureException
  {
    if (debug != null)
    {
        debug.entry(Debug.TYPE_FINE, debugClassName, messages[7]);
    }
    // digest() completes the hash and resets the digest. A second sign with no new updates
    // therefore signs the hash of an empty message.
    byte[] hash = digest.digest();
    if (debug != null)
    {
	System.err.print(messages[29]);
	for (int i = 0; i < hash.length; i++)
	{
	    System.err.print(hash[i] + " ");
	}
    }
    byte[] sig;
    // A new Crypto object is made per call; no Crypto state is kept between calls.
    Crypto crypto = new Crypto();

    try {
	// Once an external token has been imported, it takes priority over token for every later sign
	// until the next engineSignInit.
	if (importedToken != null)
	    sig = crypto.sign(importedToken, hash, 0, hash.length,
		    Crypto.Algorithm.RSA, true, digestAlgorithm);
	else
	    sig = crypto.sign(token, hash, 0, hash.length, Crypto.Algorithm.RSA,
		    true, digestAlgorithm);
    } catch (JCECCARuntimeException jce) {
	// On this failure, import the external token and retry with it
	if (jce.getReturnCode() == 8 && jce.getReasonCode() == 48
		&& externalToken != null && token.length > 64) {
            if (debug != null)
            {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[2], jce);
                debug.text(Debug.TYPE_FINE, debugClassName, messages[2], messages[18]);
                debug.text(Debug.TYPE_FINE, debugClassName, messages[2], messages[8]);
            }
		// Runs only for return code 8 with reason code 48, a present external token and a token
		// longer than 64 bytes. Example: a 100-byte token fails this way, the external token is
		// imported and cached, and the next engineSign goes straight to importedToken. A failure
		// during the import or the retry is not caught and propagates.
		KeyPairUtils keyPairUtils = new KeyPairUtils();
		importedToken = keyPairUtils.importExternalToken(externalToken,
			KeyPairUtils.KeyPairAlgorithm.RSA);

		sig = crypto.sign(importedToken, hash, 0, hash.length,
			Crypto.Algorithm.RSA, true, digestAlgorithm);
	} else {
	    // Any other failure is rethrown unchanged.
	    throw jce;
	}
    }
    if (debug != null)
    {
        debug.entry(Debug.TYPE_FINE, debugClassName, messages[2], sig);
    }
    return sig;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.security.SignatureSpi#engineVerify(byte[])
   */
  @Override
  protected boolean engineVerify(byte[] signature) throws SignatureException
  {
    if (debug != null)
    {
        debug.entry(Debug.TYPE_FINE, debugClassName, messages[19], signature);
    }
    // As in engineSign, this finishes and resets the digest, so each verify covers only the data
    // fed since the last sign, verify or init.
    byte[] hash = digest.digest();
    if (debug != null)
    {
	StringBuilder sb = new StringBuilder();
	sb.append(messages[4]);
	for (int i = 0; i < hash.length; i++)
	{
	    sb.append(hash[i] + " ");
	}
	debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[23],
				sb.toString());
    }
    Crypto crypto = new Crypto();
    // The whole signature array is checked against the digest. The boolean from Crypto is returned
    // as is, so a mismatch gives false rather than an exception here.
    boolean verified = crypto.verify(publicToken, hash, 0, hash.length, signature,
			    0, signature.length, Crypto.Algorithm.RSA, true, digestAlgorithm);
    if (debug != null)
    {
        // Traces the public token's identity and length after the check, then the result on exit.
        debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[23],
				messages[27] + publicToken.toString());
	debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[23],
				messages[13] + publicToken.length);
	debug.exit(Debug.TYPE_FINE, debugClassName, messages[23], verified);
    }
    return verified;
  }
}
