/*
 * Generates DSA key pairs as a KeyPairGeneratorSpi. One of the two initialize methods stores a
 * modulus size or DSA parameters, DSAKeyHWAttributes, an optional label and a random source in
 * instance fields, and generateKeyPair then uses them. If no parameters were supplied,
 * generateKeyPair fills them in first: it uses fixed sets for 512, 768 or 1024 bits and generates
 * new ones for other sizes. It then hands everything to KeyPairUtils to build and generate a key
 * token and turn it into a KeyPair. A static initializer fills the string table used by the debug
 * calls and exception messages.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DSAKeyPairGenerator
  extends KeyPairGeneratorSpi
{
  /**
   * Requested modulus size in bits; only generateParameterSpec reads it, so it matters only when
   * paramSpec is null at generation time.
   */
  private int keySize;
  /**
   * Null until parameters are supplied or derived; once generateKeyPair derives them from keySize
   * they stay here for later calls.
   */
  private DSAParameterSpec paramSpec;
  private DSAKeyHWAttributes attributes;
  /**
   * Label as Latin-1 bytes, one per character; null when no label was given.
   */
  private byte[] labelBytes;
  /**
   * Null until initialize supplies a source, or until generateKeyPair creates a fresh
   * SecureRandom.
   */
  java.security.SecureRandom random;
  
  public DSAKeyPairGenerator()
  {
    // Starting at 512 means generateKeyPair without any initialize call uses the fixed 512-bit
    // parameters.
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
        // Latin-1 maps each char to one byte; characters outside it become String.getBytes's
        // replacement byte.
        this.labelBytes = label.getBytes(ByteStringCodec.latin1Charset);
      } else {
        this.labelBytes = null;
      }
      this.keySize = ((DSAHWKeyParameterSpec)spec).getKeySize();
      // Accepts 512 to 1024 in steps of 64: 576 passes, 600 fails because 600 % 64 is 24, and 1088
      // is too large. The check runs after paramSpec, attributes and labelBytes are assigned, so a
      // rejected spec leaves them replaced while random keeps its old value.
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
      // keySize is left as it was; generation takes the modulus size from this spec's P instead.
      this.paramSpec = ((DSAParameterSpec)spec);
      this.attributes = new DSAKeyHWAttributes((byte)0, (byte)3);
      this.labelBytes = null;
    }
    else
    {
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, debugClassName, lookupStrings[9], lookupStrings[8]);
      }
      throw new InvalidAlgorithmParameterException(lookupStrings[19]);
    }
    // Reached only for an accepted spec; a null random is replaced at generation time.
    this.random = secureRandom;
  }
  
  @Override
  public void initialize(int size, java.security.SecureRandom secureRandom)
    throws InvalidParameterException
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_FINE, debugClassName, lookupStrings[9], new Object[] { new Integer(size), secureRandom });
    }
    if ((size < 512) || (size > 1024) || (size % 64 != 0))
    {
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, debugClassName, lookupStrings[9], lookupStrings[17]);
      }
      throw new InvalidParameterException(lookupStrings[17]);
    }
    this.keySize = size;
    this.random = secureRandom;
    // Clearing paramSpec makes generateKeyPair derive parameters for the new size, and this also
    // drops any label and attributes from an earlier spec.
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
    // This runs before random is filled in below, so the parameter generator in
    // generateParameterSpec gets whatever random holds now, possibly null.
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
      // The size passed is P's bit length, not keySize, so with caller-supplied parameters their
      // modulus decides the size.
      utils.initialize(this.paramSpec.getP().bitLength(), this.random, this.attributes, this.labelBytes, this.paramSpec);
    }
    catch (InvalidParameterException e)
    {
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, debugClassName, lookupStrings[14], e);
      }
      // A rejected configuration is reported as InternalError, the only exception this method
      // declares.
      throw new InternalError(lookupStrings[12]);
    }
    // Builds an empty key token, generates the key into it, then converts the resulting token into
    // the key pair.
    KeyPair keyPair = utils.toKeyPair(utils.generateKeyToken(utils.buildKeyToken(null)));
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
    // Sizes 512, 768 and 1024 use the DSAParameterGenerator constants; any other validated size,
    // such as 640, falls to the default branch.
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
        // Both a missing algorithm and a failed conversion to DSAParameterSpec surface as a bare
        // Error, because generateKeyPair declares no checked exceptions.
        parameterGenerator = AlgorithmParameterGenerator.getInstance(lookupStrings[1]);
      }
      catch (NoSuchAlgorithmException e)
      {
        if (debug != null) {
          debug.exception(Debug.TYPE_PUBLIC, debugClassName, lookupStrings[13], e);
        }
        throw new Error();
      }
      // Newly generated parameters are kept in paramSpec, so later key pairs from this generator
      // reuse them.
      parameterGenerator.init(this.keySize, this.random);
      AlgorithmParameters parameters = parameterGenerator.generateParameters();
      try
      {
        this.paramSpec = parameters.getParameterSpec(DSAParameterSpec.class);
      }
      catch (InvalidParameterSpecException e)
      {
        if (debug != null) {
          debug.exception(Debug.TYPE_PUBLIC, debugClassName, lookupStrings[13], e);
        }
        throw new Error();
      }
      if (debug != null) {
        debug.exit(Debug.TYPE_FINE, debugClassName, lookupStrings[4]);
      }
      break;
    }
  }
  
  /**
   * Set by the static initializer; every trace call checks it for null, so the class works with or
   * without a debug instance.
   */
  private static Debug debug;
  private static String debugClassName;
  private static final String[] lookupStrings;
  
  // Decodes the encoded lookup strings: length-prefixed segments, each XORed with a key and a 7-step mask.
  static
  {
    // One slot per decoded segment across both encoded strings.
    String[] strings = new String[21];
    int count = 0;
    String encoded = "j]\024= y~o[\024:o#8\"\017\0237;g\003^|0\023^|0\025*m^{F\003\031*zkhN\0051=8nG\024~$qw:\\\030$*4gi\017\0371;4hh@\034~z%<:[\036~~$<.\017\0237;g.sAQ-;q~i\017\0368o\":\024}J\037;=uz\177KQ..fowJ\005;=g\012sA\030*&ubsU\024KNG\024~\013GO:_\020,.yknJ\003-h4~hF\034;ogg`JQ3:gz:M\024~)faw\017Do}4zu\017@n} .xF\005-o}`:\\\005;?g.uIQh{\017}J\037;=uz\177d\024'\037ughLnG\024~?u|{B\024**f.i_\024=o}}:A\0247;|kh\017\020~\013GORx:;6DohN\034;;q|I_\024=ozah\017\020~\013GOJN\003?\"qz\177]\".*w\012sA\030*&ubsU\024\025j]\024= y~o[\024:o%>(\033Q<&`}\007rK\006,\014WO";
    int length = encoded.length();
    int segmentLength = 20;
    // The first segment has no length prefix; its length of 20 is set here, and starting at -1
    // lets the increment at the loop top land on the first character.
    int pos = -1;
    int key = 86;
    boolean lastPart = false;
    while (true)
    {
      pos++;
      // On later passes the increment above has just skipped the length character, so the
      // substring starts at the segment's data.
      char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        // The mask cycles every seven characters; index 9 takes the third mask because 9 % 7 is 2.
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
      // Interning makes equal strings share one instance.
      strings[count++] = new String(chars).intern();
      pos += segmentLength;
      if (pos < length)
      {
        // The character after a segment holds the next segment's length as its char value.
        segmentLength = encoded.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      // When the first string is used up, decoding restarts on a second string with its own first
      // length and key; lastPart ends the loop once that string is used up as well.
      encoded = "%,\177\025G\036\027\025dyTJ\021\012\005dwTO\032E\020d^fe_\016\024=:EE\026\027Q3sAL_\021\031!iP\004\017\004\003%wPP\032\027\002~:E\004\026\026Q*uA\004JTCdnZ\004NUCp:WM\013\026\025\026!tPV\036\021\024\024{GE\022\000\005!hfT\032\006\017\026!tPV\036\021\024\017\177Lt\036\014\003\025\026!tPV\036\021\024\024{GE\022\000\005!hfT\032\006\024\0016\177VK\022\025\0040\177Q\004JTCdx\\P\01495\027[\025O\032\034Q7sOA_\010\0047n\025F\032E\0276uX\004JTCdnZ\004NUCp:WM\013\026Q-t\025W\013\000\0017:ZB_SE3\022+w\033M\035\010_'hLT\013\012_,~BV<&0jjGK\011\014\025!h\033`,$:!ceE\026\0276!tPV\036\021\0366Z>*vL\004\036E5\027[}s4\000\010\024{GE\022\000\005!hfT\032\006Q+h\025E_!\"\005JTV\036\010\0240\177Gw\017\000\022dyTJ_\014\037-n\\E\023\014\013!:T\004;60dqP]_\025\020-h\025C\032\013\0246{AK\015\0235\027[~A\0065\020-hrA\021\000\003%nZV";
      length = encoded.length();
      segmentLength = 'T';
      pos = -1;
      key = 61;
      lastPart = true;
    }
    lookupStrings = strings;
    // The debug instance and class name come from the decoded table, so they can be set only after
    // it is complete.
    debug = Debug.getInstance(lookupStrings[11]);
    debugClassName = lookupStrings[18];
  }
}
