package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DSAKeyPairGenerator
  extends KeyPairGeneratorSpi
{
  private int keySize;
  private DSAParameterSpec paramSpec;
  private DSAKeyHWAttributes attributes;
  private byte[] labelBytes;
  java.security.SecureRandom random;
  
  public DSAKeyPairGenerator()
  {
    this.keySize = 512;
    this.random = null;
    this.attributes = null;
    if (debug != null)
    {
      debug.entry(Debug.TYPE_FINE, debugClassName, lookupStrings[20]);
      debug.exit(Debug.TYPE_FINE, debugClassName, lookupStrings[2]);
    }
  }
  
  @Override
  public void initialize(AlgorithmParameterSpec spec, java.security.SecureRandom secureRandom)
    throws InvalidAlgorithmParameterException, InvalidParameterException
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_FINE, debugClassName, lookupStrings[5], new Object[] { spec, secureRandom });
    }
    if ((spec instanceof DSAHWKeyParameterSpec))
    {
      this.paramSpec = ((DSAHWKeyParameterSpec)spec).getDSAParamSpec();
      this.attributes = ((DSAHWKeyParameterSpec)spec).getAttributes();
      
      String label = ((DSAHWKeyParameterSpec)spec).getLabelString();
      if (label != null) {
        this.labelBytes = label.getBytes(ByteStringCodec.latin1Charset);
      } else {
        this.labelBytes = null;
      }
      this.keySize = ((DSAHWKeyParameterSpec)spec).getKeySize();
      if ((this.keySize < 512) || (this.keySize > 1024) || (this.keySize % 64 != 0))
      {
        if (debug != null) {
          debug.text(Debug.TYPE_PUBLIC, debugClassName, lookupStrings[9], lookupStrings[3]);
        }
        throw new InvalidParameterException(lookupStrings[6]);
      }
    }
    else if ((spec instanceof DSAParameterSpec))
    {
      this.paramSpec = ((DSAParameterSpec)spec);
      this.attributes = new DSAKeyHWAttributes((byte)0, (byte)3);
    }
    else
    {
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, debugClassName, lookupStrings[9], lookupStrings[8]);
      }
      throw new InvalidAlgorithmParameterException(lookupStrings[19]);
    }
    this.random = secureRandom;
  }
  
  @Override
  public void initialize(int size, java.security.SecureRandom secureRandom)
    throws InvalidParameterException
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_FINE, debugClassName, lookupStrings[9], new Object[] { new Integer(size), secureRandom });
    }
    if ((this.keySize < 512) || (this.keySize > 1024) || (this.keySize % 64 != 0))
    {
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, debugClassName, lookupStrings[9], lookupStrings[17]);
      }
      throw new InvalidParameterException(lookupStrings[17]);
    }
    this.keySize = size;
    this.random = secureRandom;
    this.paramSpec = null;
    this.attributes = new DSAKeyHWAttributes((byte)0, (byte)3);
    this.labelBytes = null;
  }
  
  @Override
  public KeyPair generateKeyPair()
    throws InternalError
  {
    KeyPairUtils utils = new KeyPairUtils();
    if (debug != null) {
      debug.entry(Debug.TYPE_FINE, debugClassName, lookupStrings[7]);
    }
    if (this.paramSpec == null) {
      generateParameterSpec();
    }
    if (this.attributes == null) {
      this.attributes = new DSAKeyHWAttributes((byte)0, (byte)3);
    }
    if (this.random == null) {
      this.random = new java.security.SecureRandom();
    }
    try
    {
      utils.initialize(this.paramSpec.getP().bitLength(), this.random, this.attributes, this.labelBytes, this.paramSpec);
    }
    catch (InvalidParameterException e)
    {
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, debugClassName, lookupStrings[14], e);
      }
      throw new InternalError(lookupStrings[12]);
    }
    KeyPair keyPair = utils.toKeyPair(utils.generateKeyToken(utils.buildKeyToken((Key)null)));
    if (debug != null) {
      debug.exit(Debug.TYPE_FINE, debugClassName, lookupStrings[14], keyPair);
    }
    return keyPair;
  }
  
  private void generateParameterSpec()
    throws Error
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_FINE, debugClassName, lookupStrings[15]);
    }
    switch (this.keySize)
    {
    case 512: 
      this.paramSpec = new DSAParameterSpec(DSAParameterGenerator.p512, DSAParameterGenerator.q512, DSAParameterGenerator.g512);
      
      if (debug != null) {
        debug.exit(Debug.TYPE_FINE, debugClassName, lookupStrings[16]);
      }
      break;
    case 768: 
      this.paramSpec = new DSAParameterSpec(DSAParameterGenerator.p768, DSAParameterGenerator.q768, DSAParameterGenerator.g768);
      
      if (debug != null) {
        debug.exit(Debug.TYPE_FINE, debugClassName, lookupStrings[0]);
      }
      break;
    case 1024: 
      this.paramSpec = new DSAParameterSpec(DSAParameterGenerator.p1024, DSAParameterGenerator.q1024, DSAParameterGenerator.g1024);
      
      if (debug != null) {
        debug.exit(Debug.TYPE_FINE, debugClassName, lookupStrings[10]);
      }
      break;
    default: 
      AlgorithmParameterGenerator parameterGenerator;
      try
      {
        parameterGenerator = AlgorithmParameterGenerator.getInstance(lookupStrings[1]);
      }
      catch (NoSuchAlgorithmException e)
      {
        if (debug != null) {
          debug.exception(8192L, debugClassName, lookupStrings[13], e);
        }
        throw new Error();
      }
      parameterGenerator.init(this.keySize, this.random);
      AlgorithmParameters parameters = parameterGenerator.generateParameters();
      try
      {
        this.paramSpec = parameters.getParameterSpec(DSAParameterSpec.class);
      }
      catch (InvalidParameterSpecException e)
      {
        if (debug != null) {
          debug.exception(8192L, debugClassName, lookupStrings[13], e);
        }
        throw new Error();
      }
      if (debug != null) {
        debug.exit(Debug.TYPE_FINE, debugClassName, lookupStrings[4]);
      }
      break;
    }
  }
  
  private static Debug debug;
  private static String debugClassName;
  private static final String[] lookupStrings;
  
  // Decodes the encoded lookup strings: length-prefixed segments, each XORed with a key and a 7-step mask.
  static
  {
    String[] strings = new String[21];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    int segmentLength = 20;
    int pos = -1;
    int key = 86;
    boolean lastPart = false;
    while (true)
    {
      pos++;
      char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 76;
          break;
        case 1: 
          mask = 121;
          break;
        case 2: 
          mask = 39;
          break;
        case 3: 
          mask = 8;
          break;
        case 4: 
          mask = 25;
          break;
        case 5: 
          mask = 66;
          break;
        default: 
          mask = 88;
          break;
        }
        chars[index] = ((char)(chars[index] ^ (key ^ mask)));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      pos += segmentLength;
      if (pos < length)
      {
        segmentLength = encoded.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      encoded = "";
      length = encoded.length();
      segmentLength = 'T';
      pos = -1;
      key = 61;
      lastPart = true;
    }
    lookupStrings = strings;
    debug = Debug.getInstance(lookupStrings[11]);
    debugClassName = lookupStrings[18];
  }
}
