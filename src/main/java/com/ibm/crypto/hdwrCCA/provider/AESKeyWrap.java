/*
 * Implements a JCE key-wrap cipher that wraps AES, DES and triple-DES secret keys under an AES
 * wrapping key, and unwraps them back into key objects. One of the engineInit overloads must run
 * first. It checks that the wrapping key is an AESKey and records WRAP or UNWRAP state, the
 * wrapping key, and an optional key type and label taken from a CCAAlgorithmParameterSpec.
 * engineWrap and engineUnwrap check that state and pick an AES or DES helper by key class or by
 * algorithm name. Those helpers hand the key bytes and the prepared wrapping key bytes to
 * SymmetricKeyUtils. Messages, algorithm names, format names and trace names come from a string
 * table built once in the static initializer.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Key wrap cipher that uses an AES key to wrap and unwrap AES, DES and
 * triple-DES keys.
 */
public final class AESKeyWrap extends SymmetricKeyWrap {
  /**
   * Trace sink looked up in the static initializer; every trace call is guarded by a null check,
   * so tracing is skipped whenever this is null.
   */
  private static Debug debug;
  private static String debugTag;
  /**
   * Fixed sizes returned by engineGetOutputSize whatever the input length: the wrap size for WRAP
   * or UNINITIALIZED state, the unwrap size for UNWRAP.
   */
  private static final int WRAP_OUTPUT_SIZE = 900;
  private static final int UNWRAP_OUTPUT_SIZE = 725;
  private static final int BLOCK_SIZE = 16;
  /**
   * Starts UNINITIALIZED so that engineWrap and engineUnwrap throw IllegalStateException until an
   * engineInit call sets WRAP or UNWRAP.
   */
  private SymmetricKeyWrap.CipherState cipherState = 
                                       SymmetricKeyWrap.CipherState.UNINITIALIZED;
  /**
   * Wrapping key set by engineInit; the wrap and unwrap helpers read this field, while
   * engineWrap's parameter of the same name is the key being wrapped.
   */
  private Key key = null;
  /**
   * Reset to DEFAULT_KEY_TYPE on every init and replaced only when a parameter spec is given; the
   * value CKDS makes engineUnwrap store the unwrapped key under label and return the stored key
   * instead.
   */
  private SymmetricKeyConstants.KeyType keyType = DEFAULT_KEY_TYPE;
  private String label = null;

  public AESKeyWrap()
  {
    super();
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.entry(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[13]);
    }
    
    // Provider initialization runs before the class check, which rejects construction with a
    // SecurityException when the provider does not report this class as verified; the exit trace
    // is written before the throw.
    IBMJCECCA.ensureInitialized();
    if (!IBMJCECCA.isClassVerified(getClass()))
    {
      SecurityException security = new SecurityException(AESKeyWrap.strings[28]);
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag, AESKeyWrap.strings[39], security);
        AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[39]);
      }
      throw security;
    }
    
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[39]);
    }
  }

  @Override
  protected int engineGetBlockSize()
  {
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.entry(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[35]);
      AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[5], BLOCK_SIZE);
    }
     // Reports the constant block size; the wrap and unwrap paths never read it.
     return BLOCK_SIZE;
  }

  @Override
  protected int engineGetOutputSize(int inputLen)
  {
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.entry(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[16], Integer.valueOf(inputLen));
    }

    // inputLen plays no part in the result, and an UNINITIALIZED cipher gets the wrap size too.
    int outputSize = WRAP_OUTPUT_SIZE;
    if (this.cipherState == SymmetricKeyWrap.CipherState.UNWRAP) {
      outputSize = UNWRAP_OUTPUT_SIZE;
    }
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[3], outputSize);
    }
    return outputSize;
  }

  @Override
  protected int engineGetKeySize(Key key) {
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.entry(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[21], key);
    }

    // 128 is returned only if the algorithm named by strings[40] is unknown; otherwise the JCE
    // policy limit is returned, which is Integer.MAX_VALUE under an unlimited policy. The key
    // argument appears only in the trace.
    int i = 128;
    try {
      i = Cipher.getMaxAllowedKeyLength(AESKeyWrap.strings[40]);
    } catch (NoSuchAlgorithmException e) {
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag, AESKeyWrap.strings[4], e);
      }
    }
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[4], i);
    }
    return i;
  }

  @Override
  protected void engineInit(int opmode, Key key, SecureRandom random)
    throws InvalidKeyException
  {
    if (AESKeyWrap.debug != null)
    {
      Object[] arguments = {opmode, key, random};
      AESKeyWrap.debug.entry(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[15], arguments);
    }
    try
    {
      validateInitParameters(opmode, key, null, random);
    }
    catch (InvalidAlgorithmParameterException e)
    {
    }
    // The wrapping key must be an AESKey instance; any other Key, including null, fails here
    // because instanceof is false for null.
    if (!(key instanceof AESKey))
    {
      InvalidKeyException invalidKey = new InvalidKeyException(AESKeyWrap.strings[46]);
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag, AESKeyWrap.strings[15], invalidKey);
        AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[15]);
      }
      throw invalidKey;
    }
    // Any opmode other than Cipher.WRAP_MODE selects UNWRAP. keyType and label are cleared so that
    // settings from an earlier spec-based init do not carry over.
    this.cipherState = ((opmode == Cipher.WRAP_MODE) ? SymmetricKeyWrap.CipherState.WRAP : SymmetricKeyWrap.CipherState.UNWRAP);
    this.key = key;
    this.keyType = DEFAULT_KEY_TYPE;
    this.label = null;
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[15]);
    }
  }

  @Override
  protected void engineInit(int opmode, Key key, AlgorithmParameterSpec spec, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    if (AESKeyWrap.debug != null)
    {
      Object[] arguments = {opmode, key, spec, random};
      AESKeyWrap.debug.entry(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[15], arguments);
    }
    validateInitParameters(opmode, key, spec, random);
    if (!(key instanceof AESKey))
    {
      InvalidKeyException invalidKey = new InvalidKeyException(AESKeyWrap.strings[46]);
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag, AESKeyWrap.strings[15], invalidKey);
        AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[15]);
      }
      throw invalidKey;
    }
    this.cipherState = ((opmode == Cipher.WRAP_MODE) ? SymmetricKeyWrap.CipherState.WRAP : SymmetricKeyWrap.CipherState.UNWRAP);
    this.key = key;
    this.keyType = DEFAULT_KEY_TYPE;
    this.label = null;

    // Any non-null spec reaching this cast must be a CCAAlgorithmParameterSpec, or a
    // ClassCastException is thrown; a null spec keeps the defaults set just above.
    CCAAlgorithmParameterSpec ccaSpec = (CCAAlgorithmParameterSpec)spec;
    if (ccaSpec != null)
    {
      // The hardware type from the spec chooses the key type, with DEFAULT_KEY_TYPE passed as the
      // fallback argument.
      this.keyType = SymmetricKeyConstants.KeyType.fromHwType(ccaSpec.getHwType(), DEFAULT_KEY_TYPE);
      this.label = ccaSpec.getLabel();
    }
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[15]);
    }
  }

  @Override
  protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException
  {
    if (AESKeyWrap.debug != null)
    {
      Object[] arguments = {opmode, key, params, random};
      AESKeyWrap.debug.entry(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[52], arguments);
    }
    // Null params leave ccaSpec null, so init proceeds with the default key type and no label.
    CCAAlgorithmParameterSpec ccaSpec = null;
    if (params != null) {
      try {
        // A params object that cannot produce a CCAAlgorithmParameterSpec is reported as
        // InvalidAlgorithmParameterException, with the original exception kept as the cause.
        ccaSpec = params.getParameterSpec(CCAAlgorithmParameterSpec.class);
      }
      catch (InvalidParameterSpecException e) {
        InvalidAlgorithmParameterException invalidParameter =
            new InvalidAlgorithmParameterException(AESKeyWrap.strings[34], e);
        if (AESKeyWrap.debug != null)
        {
          AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag, AESKeyWrap.strings[15], invalidParameter);
          AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[15]);
        }
        throw invalidParameter;
      }
    }
    validateInitParameters(opmode, key, ccaSpec, random);
    if (!(key instanceof AESKey))
    {
      InvalidKeyException invalidKey = new InvalidKeyException(AESKeyWrap.strings[2]);
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag, AESKeyWrap.strings[15], invalidKey);
        AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[15]);
      }
      throw invalidKey;
    }
    this.cipherState = ((opmode == Cipher.WRAP_MODE) ? SymmetricKeyWrap.CipherState.WRAP : SymmetricKeyWrap.CipherState.UNWRAP);
    this.key = key;
    this.keyType = DEFAULT_KEY_TYPE;
    this.label = null;
    // Same key-type and label selection as the spec overload, applied after the state has been
    // reset.
    if (ccaSpec != null)
    {
      this.keyType = SymmetricKeyConstants.KeyType.fromHwType(ccaSpec.getHwType(), DEFAULT_KEY_TYPE);
      this.label = ccaSpec.getLabel();
    }
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[15]);
    }
  }

  @Override
  protected byte[] engineWrap(Key key)
    throws InvalidKeyException
  {
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.entry(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[50], key);
    }
    // The checks run in this order: null key, a format equal to strings[31], then cipher state. A
    // bad key is therefore reported before a wrong mode.
    if (key == null)
    {
      NullPointerException nullKey = new NullPointerException(AESKeyWrap.strings[14]);
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag, AESKeyWrap.strings[43], nullKey);
        AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[43]);
      }
      throw nullKey;
    }
    if (key.getFormat().equals(AESKeyWrap.strings[31]))
    {
      InvalidKeyException invalidKey = new InvalidKeyException(AESKeyWrap.strings[45]);
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag, AESKeyWrap.strings[43], invalidKey);
        AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[43]);
      }
      throw invalidKey;
    }
    if (this.cipherState != SymmetricKeyWrap.CipherState.WRAP)
    {
      IllegalStateException wrongState = new IllegalStateException(AESKeyWrap.strings[1]);
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag, AESKeyWrap.strings[43], wrongState);
        AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[43]);
      }
      throw wrongState;
    }

    byte[] wrapped;
    // Dispatch goes by the class of the key being wrapped: AESKey goes to wrapAesKey, DESKey or
    // DESedeKey to wrapDesKey, and anything else is rejected with InvalidKeyException.
    if ((key instanceof AESKey))
    {
      wrapped = wrapAesKey((SecretKey)key);
    }
    else
    {
      if (!(key instanceof DESKey) && !(key instanceof DESedeKey))
      {
        InvalidKeyException invalidKey = new InvalidKeyException(AESKeyWrap.strings[29]);
        if (AESKeyWrap.debug != null)
        {
          AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag, AESKeyWrap.strings[43], invalidKey);
          AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[43]);
        }
        throw invalidKey;
      }
      wrapped = wrapDesKey((SecretKey)key);
    }
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag, AESKeyWrap.strings[43], wrapped);
    }
    return wrapped;
  }

  /**
   * Builds the AES token to wrap, converts it to wrap format when SymmetricKeyUtils asks for that,
   * and wraps it under the field key, not the parameter.
   */
  private final byte[] wrapAesKey(SecretKey keyToWrap)
    throws InvalidKeyException
  {
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.entry(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[22],keyToWrap);
    }
    byte[] token = null;
    // Keys whose format equals strings[47] have their bytes taken by
    // SymmetricKeyUtils.extractKeyBytes; every other key uses getEncoded directly.
    if (keyToWrap.getFormat().equals(AESKeyWrap.strings[47]))
      try
      {
        token = SymmetricKeyUtils.extractKeyBytes(keyToWrap);
      }
      catch (InvalidKeyException e)
      {
        if (AESKeyWrap.debug != null)
          AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[51],e);
        throw e;
      }
    else {
      token = keyToWrap.getEncoded();
    }
    // The old token is zeroed only after the reformatted copy exists, so no more than one copy of
    // the key material stays referenced here.
    if (SymmetricKeyUtils.isWrapConversionNeeded(token))
    {
      byte[] reformatted = SymmetricKeyUtils.toWrapFormat(token);
      Arrays.fill(token, (byte)0);
      token = reformatted;
    }
    byte[] wrappingKeyBytes = key.getEncoded();
    // On an ASCII platform, wrapping key bytes whose format equals strings[47] are converted from
    // the native encoding to Latin-1 before the wrap call.
    if (ByteStringCodec.isAsciiPlatform() && key.getFormat().equals(strings[47]))
    {
      wrappingKeyBytes = ByteStringCodec.nativeToLatin1(wrappingKeyBytes);
    }
    // strings[33] is the name passed for AES tokens here, while wrapDesKey passes strings[49] with
    // the same leading argument.
    byte[] wrapped = SymmetricKeyUtils.wrap(2, strings[33], token, wrappingKeyBytes);
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.exit(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[51],wrapped);
    }
    return wrapped;
  }

  private final byte[] wrapDesKey(SecretKey keyToWrap)
    throws InvalidKeyException
  {
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.entry(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[11],keyToWrap);
    }
    // DES and triple-DES wrapping needs the hardware level reported by HardwareCapabilities;
    // without it, the call fails with InvalidKeyException before any key bytes are read.
    if (!HardwareCapabilities.getIsHCR77A1OrLaterPresent())
    {
      InvalidKeyException invalidKey = new InvalidKeyException(AESKeyWrap.strings[12]);
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[42],invalidKey);
        AESKeyWrap.debug.exit(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[42]);
      }
      throw invalidKey;
    }
    byte[] keyBytes = keyToWrap.getEncoded();
    byte[] wrappingKeyBytes = key.getEncoded();
    // Unlike the AES path, both the key being wrapped and the wrapping key get the Latin-1
    // conversion on ASCII platforms, each only when its own format equals strings[47]. No
    // wrap-format conversion is applied.
    if (ByteStringCodec.isAsciiPlatform())
    {
      if (keyToWrap.getFormat().equals(AESKeyWrap.strings[47]))
      {
        keyBytes = ByteStringCodec.nativeToLatin1(keyBytes);
      }
      if (key.getFormat().equals(AESKeyWrap.strings[47]))
      {
        wrappingKeyBytes = ByteStringCodec.nativeToLatin1(wrappingKeyBytes);
      }
    }
    byte[] wrapped = SymmetricKeyUtils.wrap(2, AESKeyWrap.strings[49], keyBytes, wrappingKeyBytes);

    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.exit(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[42],wrapped);
    }
    return wrapped;
  }

  @Override
  protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int wrappedKeyType)
    throws InvalidKeyException
  {
    if (AESKeyWrap.debug != null)
    {
      Object[] arguments = {wrappedKey, algorithm, wrappedKeyType};
      AESKeyWrap.debug.entry(Debug.TYPE_FINE, AESKeyWrap.debugTag,AESKeyWrap.strings[24],arguments);
    }
    // The checks run in this order: null data, a type other than Cipher.SECRET_KEY, then cipher
    // state.
    if (wrappedKey == null)
    {
      NullPointerException pe = new NullPointerException(AESKeyWrap.strings[38]);
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[6],pe);
        AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag,AESKeyWrap.strings[6]);
      }
      throw pe;
    }

    if (wrappedKeyType != Cipher.SECRET_KEY)
    {
      InvalidKeyException pe = new InvalidKeyException(strings[27]);
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[6],pe);
        AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag,AESKeyWrap.strings[6]);
      }
      throw pe;
    }

    if (this.cipherState != SymmetricKeyWrap.CipherState.UNWRAP)
    {
      IllegalStateException pe = new IllegalStateException(strings[10]);
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[6],pe);
        AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag,AESKeyWrap.strings[6]);
      }
      throw pe;
    }
    SecretKey unwrappedKey;
    // The requested algorithm name, compared ignoring case, picks the helper and the key class.
    // strings[26] gives an AESKey, strings[23] a DESKey, and strings[36], strings[30] or
    // strings[48] a DESedeKey; any other name is rejected.
    if (strings[26]
        .equalsIgnoreCase(algorithm))
    {

      // The plain token is zeroed in the finally block, whether the key construction and the
      // optional label store succeed or throw.
      byte[] token = unwrapAesKey(wrappedKey);
      try {
        unwrappedKey = new AESKey(strings[18], token);

        // CKDS keys are stored under the label and replaced by the stored key
        if (this.keyType == SymmetricKeyConstants.KeyType.CKDS) {
          unwrappedKey = AESKey.fromLabel(SymmetricKeyUtils.storeUnderLabel(unwrappedKey, this.label));
        }
      }
      finally
      {
        Arrays.fill(token, (byte)0);
      }
    } else {
      if (strings[23]
          .equalsIgnoreCase(algorithm))
      {

        // DES and triple-DES both go through unwrapDesKey and differ only in the key class built
        // from its result.
        byte[] token = unwrapDesKey(wrappedKey);
        try {
          unwrappedKey = new DESKey(strings[37], token);

          if (this.keyType == SymmetricKeyConstants.KeyType.CKDS) {
            unwrappedKey = DESKey.fromLabel(SymmetricKeyUtils.storeUnderLabel(unwrappedKey, this.label));
          }

        }
        finally
        {
          Arrays.fill(token, (byte)0);
        }
      }
        else {
           if ((strings[36]
            .equalsIgnoreCase(algorithm)) ||
               (strings[30]
            .equalsIgnoreCase(algorithm)) || strings[48]
            .equalsIgnoreCase(algorithm))
      {

        byte[] token = unwrapDesKey(wrappedKey);
        try {
          unwrappedKey = new DESedeKey(strings[37], token);

          if (this.keyType == SymmetricKeyConstants.KeyType.CKDS) {
            unwrappedKey = DESedeKey.fromLabel(SymmetricKeyUtils.storeUnderLabel(unwrappedKey, this.label));
          }

        }
        finally
        {
          Arrays.fill(token, (byte)0);
        }
           }
           else
           {
          // Reached for any algorithm name that matches none of the five accepted names, including
          // null.
          InvalidKeyException pe = new InvalidKeyException(strings[0]);
          if (AESKeyWrap.debug != null)
          {
            AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[6],pe);
            AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag,AESKeyWrap.strings[6]);
          }
          throw pe;
           }
        }
    }

    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.exit(Debug.TYPE_FINE, AESKeyWrap.debugTag,AESKeyWrap.strings[6],unwrappedKey);
    }
    return unwrappedKey;
  }

  /**
   * Unwraps under the field key, passing strings[44], then converts the result out of wrap format
   * when SymmetricKeyUtils asks for that.
   */
  private final byte[] unwrapAesKey(byte[] wrappedKey)
  {

    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.entry(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[25],wrappedKey);
    }
    byte[] wrappingKeyBytes = key.getEncoded();
    if (ByteStringCodec.isAsciiPlatform() && key.getFormat().equals(strings[47]))
    {
      wrappingKeyBytes = ByteStringCodec.nativeToLatin1(wrappingKeyBytes);
    }
    byte[] token = SymmetricKeyUtils.unwrap(2,
        AESKeyWrap.strings[44], wrappedKey, wrappingKeyBytes);

    // Mirrors the conversion in wrapAesKey: the intermediate token is zeroed once the reformatted
    // copy has been made.
    if (SymmetricKeyUtils.isUnwrapConversionNeeded(token))
    {
      byte[] reformatted = SymmetricKeyUtils.fromWrapFormat(token);
      Arrays.fill(token, (byte)0);
      token = reformatted;
    }
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.exit(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[9],token);
    }
    return token;
  }

  private final byte[] unwrapDesKey(byte[] wrappedKey)
    throws InvalidKeyException
  {
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.entry(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[8],wrappedKey);
    }
    // Same hardware-level gate as wrapDesKey, checked before any bytes are unwrapped.
    if (!HardwareCapabilities.getIsHCR77A1OrLaterPresent())
    {
      InvalidKeyException invalidKey = new InvalidKeyException(AESKeyWrap.strings[20]);
      if (AESKeyWrap.debug != null)
      {
        AESKeyWrap.debug.exception(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[7],invalidKey);
        AESKeyWrap.debug.exit(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[7]);
      }
      throw invalidKey;
    }
    byte[] wrappingKeyBytes = key.getEncoded();
    // On an ASCII platform, the wrapping key bytes are converted to Latin-1 when their format
    // equals strings[32]. The unwrapped bytes are returned without any format conversion.
    if (ByteStringCodec.isAsciiPlatform() && key.getFormat().equals(strings[32]))
    {
      wrappingKeyBytes = ByteStringCodec.nativeToLatin1(wrappingKeyBytes);
    }
    byte[] unwrapped = SymmetricKeyUtils.unwrap(2,
        AESKeyWrap.strings[19], wrappedKey, wrappingKeyBytes);
    if (AESKeyWrap.debug != null)
    {
      AESKeyWrap.debug.exit(Debug.TYPE_PUBLIC, AESKeyWrap.debugTag,AESKeyWrap.strings[7],unwrapped);
    }
    return unwrapped;
  }

  /**
   * Table of messages, algorithm names, format names and trace names, read by index throughout the
   * class and filled once by the static initializer below.
   */
  private static final String[] strings;

  // Decodes the message and trace name table: two encoded parts of
  // length-prefixed segments, each character XOR-ed with a per-part key.
  static {
    // Holds 53 entries, and this class reads indices up to 52. A segment beyond the 53rd would
    // throw ArrayIndexOutOfBoundsException during class loading.
    String[] decoded = new String[53];
    int count = 0;
    String encoded = "\022##(\000\020F.#3z\025\001]\">t\033$3\032g\011\021\011A\017Dg\011\021\011\004\004Sg,'z\000\014Q(?=.\011\015\030&\004$$2\004\022\026.>t4\016\024\026.#=.\010\001Z.71>A\006Y5m#(\000\020F.#3:\023%1z\012\005Oj(:9\023\031F3$:=A\013S>m9/\022\024\026%(t;\017@w\002\036t1\004\031\026(+t.\011\011Eg=&5\027\011R\"?\023\"#33\017\005q\"9\033/\025\020C3\036= \004\020\"#33\017\005q\"9\037?\0303_=(\022\"#33\017\005q\"9\0266\016\003]\024$.?\014\"#33\017\005c):&;\021\0142##(\000\020r\">\037?\030\0142##(\000\020r\">\037?\030\0142##(\000\020w\">\037?\030(\004$$2\004\022\026.>t4\016\024\026.#=.\010\001Z.71>A\006Y5m!4\026\022W7==4\006\0120?5*%\005E\014(-8\020?5*\021\011X m5z%%eg\"&z%%e\")1z\012\005Og#1?\005\023\026\016\016\007\034A(u\025zc\033P@Y5m8;\025\005D\012\006\010\007\021\004\031a5,$\027\023%1z\012\005Og9;z\026\022W7m=)A\016C+!\012\"#33\017\005\177)$ \023\"#33\017\005q\"9\033/\025\020C3\036= \004*$\"9t\010\002[i.&#\021\024Yi%0-\023#u\006c$(\016\026_#(&t %e\014(-\015\023\001F\011\004\016\025w5/}\002\003\020\003\010\007zA@\026g\014\021\011*7\026gm:\022##(\000\020F.#3z\000@r\002\036t5\023@r\002\0361>\004@]\"4t4\004\005R4m\035\0312&\026\017\016\006mV!\007g\"&z\015\001B\"?\020\"#33\017\005q\"9\037?\0303_=(\0120?5* \005E\014(-\003\003\010\007\014\"#33\017\005c):&;\021\0142##(\000\020w\">\037?\030\003\006\010\007\"\010#8#A\001\0264(7(\004\024\026,(-z\002\001Xg/1z\024\016A5,$*\004\0043\006\010\007\021\004\031a5,$z\010\023\026)\" z\000@@\"?=<\010\005Rg.8;\022\023\026(+t.\011\011Eg=&5\027\011R\"?,\010#8#A!s\024at\036$3\026&#0z%%e\")1z\012\005O4m7;\017@T\"m#(\000\020F\")\011\023?=*\015\005r\002\036\003\025\014\003\012\004\006\020\011L,w\005\010\030\020\006\010\007zA@\026g\014\021\011*7\026gm+\027,&;\014\005B\"?'z\000\022Sg#;.A#u\006m56\006\017D.9<7A\020W5,9?\025\005D4\022\"#33\017\005q\"9\0266\016\003]\024$.?\006\003\010\007?\005\005\011\004\016\025w5/}\002\003\027\023%1z\026\022W7=1>A\013S>m=)A\016C+!\012\006\010\007\021\004\031a5,$\003\006\010\007\007/)#(\"#w\0120?5*%\005E\014(-\012\"#33\017\005a5,$\020\006\010\007zA@\026g\014\021\011*7\026gm:\006m76\004\001Dg&1#A\003W)#;.A\002Sg:&;\021\020S#wt-\023\001Fg,t1\004\031\026/(8>A\002Og9<?A\003W5))\023%1z\012\005Oj(:9\023\031F3$:=A\013S>m9/\022\024\026%(t;\017@w\002\036t1\004\031\012\004\006\020\011L,w\005\010\030\004t\011\021\011\020\003\010\007zA@\026g\014\021\011*7\026gm\012\"#33\017\005a5,$\0120?5* \005E\014(-";
    int encodedLength = "\022##(\000\020F.#3z\025\001]\">t\033$3\032g\011\021\011A\017Dg\011\021\011\004\004Sg,'z\000\014Q(?=.\011\015\030&\004$$2\004\022\026.>t4\016\024\026.#=.\010\001Z.71>A\006Y5m#(\000\020F.#3:\023%1z\012\005Oj(:9\023\031F3$:=A\013S>m9/\022\024\026%(t;\017@w\002\036t1\004\031\026(+t.\011\011Eg=&5\027\011R\"?\023\"#33\017\005q\"9\033/\025\020C3\036= \004\020\"#33\017\005q\"9\037?\0303_=(\022\"#33\017\005q\"9\0266\016\003]\024$.?\014\"#33\017\005c):&;\021\0142##(\000\020r\">\037?\030\0142##(\000\020r\">\037?\030\0142##(\000\020w\">\037?\030(\004$$2\004\022\026.>t4\016\024\026.#=.\010\001Z.71>A\006Y5m!4\026\022W7==4\006\0120?5*%\005E\014(-8\020?5*\021\011X m5z%%eg\"&z%%e\")1z\012\005Og#1?\005\023\026\016\016\007\034A(u\025zc\033P@Y5m8;\025\005D\012\006\010\007\021\004\031a5,$\027\023%1z\012\005Og9;z\026\022W7m=)A\016C+!\012\"#33\017\005\177)$ \023\"#33\017\005q\"9\033/\025\020C3\036= \004*$\"9t\010\002[i.&#\021\024Yi%0-\023#u\006c$(\016\026_#(&t %e\014(-\015\023\001F\011\004\016\025w5/}\002\003\020\003\010\007zA@\026g\014\021\011*7\026gm:\022##(\000\020F.#3z\000@r\002\036t5\023@r\002\0361>\004@]\"4t4\004\005R4m\035\0312&\026\017\016\006mV!\007g\"&z\015\001B\"?\020\"#33\017\005q\"9\037?\0303_=(\0120?5* \005E\014(-\003\003\010\007\014\"#33\017\005c):&;\021\0142##(\000\020w\">\037?\030\003\006\010\007\"\010#8#A\001\0264(7(\004\024\026,(-z\002\001Xg/1z\024\016A5,$*\004\0043\006\010\007\021\004\031a5,$z\010\023\026)\" z\000@@\"?=<\010\005Rg.8;\022\023\026(+t.\011\011Eg=&5\027\011R\"?,\010#8#A!s\024at\036$3\026&#0z%%e\")1z\012\005O4m7;\017@T\"m#(\000\020F\")\011\023?=*\015\005r\002\036\003\025\014\003\012\004\006\020\011L,w\005\010\030\020\006\010\007zA@\026g\014\021\011*7\026gm+\027,&;\014\005B\"?'z\000\022Sg#;.A#u\006m56\006\017D.9<7A\020W5,9?\025\005D4\022\"#33\017\005q\"9\0266\016\003]\024$.?\006\003\010\007?\005\005\011\004\016\025w5/}\002\003\027\023%1z\026\022W7=1>A\013S>m=)A\016C+!\012\006\010\007\021\004\031a5,$\003\006\010\007\007/)#(\"#w\0120?5*%\005E\014(-\012\"#33\017\005a5,$\020\006\010\007zA@\026g\014\021\011*7\026gm:\006m76\004\001Dg&1#A\003W)#;.A\002Sg:&;\021\020S#wt-\023\001Fg,t1\004\031\026/(8>A\002Og9<?A\003W5))\023%1z\012\005Oj(:9\023\031F3$:=A\013S>m9/\022\024\026%(t;\017@w\002\036t1\004\031\012\004\006\020\011L,w\005\010\030\004t\011\021\011\020\003\010\007zA@\026g\014\021\011*7\026gm\012\"#33\017\005a5,$\0120?5* \005E\014(-".length();
    // The first segment's length is set here; each later segment's length is the character just
    // before that segment in the encoded text.
    char segmentLength = '1';
    // Starts at -1 because the loop increments position first. After a segment, position lands on
    // the next length character, which that increment then skips.
    int position = -1;
    int partKey = 76;
    boolean secondPart = false;
    while (true) {
      position++;
      char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // Each character is XOR-ed with partKey combined with one of seven masks chosen by index %
        // 7, so index 9 uses the same mask as index 2.
        switch (index % 7) {
        case 0:
          mask = 11;
          break;
        case 1:
          mask = 1;
          break;
        case 2:
          mask = 24;
          break;
        case 3:
          mask = 22;
          break;
        case 4:
          mask = 45;
          break;
        case 5:
          mask = 44;
          break;
        default:
          mask = 122;
          break;
        }
        chars[index] = (char) (chars[index] ^ (partKey ^ mask));
        index++;
      } while (index < chars.length);
      // Decoded entries are interned, so equal entries share one instance.
      decoded[count++] = new String(chars).intern();
      // If text remains, the character at the new position is read as the next segment's length
      // and decoding continues.
      if ((position += segmentLength) < encodedLength) {
        segmentLength = encoded.charAt(position);
        continue;
      }
      // When the first part runs out, the loop switches once to the second part, with its own
      // initial length and partKey, and stops when that part runs out.
      if (secondPart) {
        break;
      }
      secondPart = true;
      encoded = "10  \034\026l:73";
      encodedLength = "10  \034\026l:73".length();
      segmentLength = '\n';
      position = -1;
      partKey = 95;
    }
    strings = decoded;

    // The trace sink and tag are assigned only after the table exists, since both come from it.
    // Their field declarations have no initializers, so nothing overwrites these values.
    debug = Debug.getInstance(strings[41]);
    debugTag = strings[17];
  }
    
}
