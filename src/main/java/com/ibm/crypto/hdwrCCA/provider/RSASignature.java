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
  private String digestAlgorithm = null;
  
  private static final String[] messages;
  static {
    // Decodes the string table: each part holds length-prefixed chunks
    String[] tmp = new String[38];
    int num = 0;
    String encoded = "";
    int length = encoded.length();
    char len = '\u0017';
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
      if ((pos += len) < length) {
        len = encoded.charAt(pos);
        continue;
      }
      if (secondPart)
        break;
      encoded = "";
      length = encoded.length();
      len = '\u0016';
      pos = -1;
      key = 102;
      secondPart = true;
    }
    messages = tmp;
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
    throw new UnsupportedOperationException();
  }

    @Override
    protected Object engineGetParameter(String param) throws UnsupportedOperationException {
        if (debug != null)
        {
            debug.entry(Debug.TYPE_FINE, debugClassName, messages[16], param);
            debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[37], messages[24]);
        }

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

    if (key instanceof RSAPrivateHWKey) {
	token = ((RSAPrivateHWKey) key).getToken();
	externalToken = ((RSAPrivateHWKey) key).getExternalKeyToken();
	importedToken = null;
	digest.reset();
    } else if (key instanceof PKCS11RSAPrivateKey
	    && Boolean.TRUE.equals(((PKCS11RSAPrivateKey) key).getSensitive())) {
        // A sensitive PKCS#11 key is used through its label
        if (!KeyAttributes.isFlagSet((PKCS11RSAPrivateKey) key)) {
            InvalidKeyException e = new InvalidKeyException(messages[1]);
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[9], e);
                debug.exit(Debug.TYPE_FINE, debugClassName, messages[9]);
            }
            throw e;
        } 
      String keylabel = KeyAttributes.getLabel((PKCS11RSAPrivateKey) key);
      if (keylabel == null) {
          InvalidKeyException e = new InvalidKeyException(messages[28]);
          if (debug != null) {
              debug.exception(Debug.TYPE_PUBLIC, debugClassName, messages[9], e);
              debug.exit(Debug.TYPE_FINE, debugClassName, messages[9]);
          }
          throw e;
       }
       token = keylabel.getBytes(StandardCharsets.ISO_8859_1);
       importedToken = null;
       digest.reset();
    } else if (key instanceof RSAPrivateKey) {
	if (debug != null) {
	    debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[9], messages[5]);
	}
	try {
	    token = new RSAPrivateHWKey(key.getEncoded()).getToken();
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
    Crypto crypto = new Crypto();

    try {
	if (importedToken != null)
	    sig = crypto.sign(importedToken, hash, 0, hash.length,
		    Crypto.Algorithm.RSA, true, cryptoProvider);
	else
	    sig = crypto.sign(token, hash, 0, hash.length, Crypto.Algorithm.RSA,
		    true, cryptoProvider);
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
		KeyPairUtils kpu = new KeyPairUtils();
		importedToken = kpu.importExternalToken(externalToken,
			KeyPairUtils.KeyPairAlgorithm.RSA);

		sig = crypto.sign(importedToken, hash, 0, hash.length,
			Crypto.Algorithm.RSA, true, cryptoProvider);
	} else {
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
    boolean rc = crypto.verify(publicToken, hash, 0, hash.length, signature,
			    0, signature.length, Crypto.Algorithm.RSA, true, cryptoProvider);
    if (debug != null)
    {
        debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[23],
				messages[27] + publicToken.toString());
	debug.text(Debug.TYPE_PUBLIC, debugClassName, messages[23],
				messages[13] + publicToken.length);
	debug.exit(Debug.TYPE_FINE, debugClassName, messages[23], rc);
    }
    return rc;
  }
}
