/*
 * Holds a secret key in one of three forms picked by keyType: raw key bytes, a token byte array,
 * or a padded label, with exactly one of key, icsfToken and ckdsLabel set by the constructors.
 * getEncoded picks by keyType and returns a copy of whichever array is set, and hashCode and
 * equals are built on that result. readObject re-copies the arrays after deserialization, and
 * finalize zeroes the array still held. The static block fills the strings table before any
 * constructor runs, so every type name, message and trace label is read by index.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * keyType decides the form and which array is valid, so any code reading one array must first
 * check keyType or call the matching getter.
 */
public class DESKey
  implements SecretKey
{
  /**
   * A fixed serialVersionUID keeps streams written by one build readable by another, as long as
   * the fields stay compatible.
   */
  static final long serialVersionUID = 3275551846378258804L;
  /**
   * Compared against strings[45], strings[46] and strings[29] to choose the form, and returned
   * unchanged by getFormat.
   */
  private String keyType;
  /**
   * Holds exactly 8 bytes in the strings[45] form, after DESKeyGenerator.fixParity has run on
   * them; otherwise it is null.
   */
  private byte[] key;
  private byte[] icsfToken;
  private byte[] ckdsLabel;
  /**
   * When debug is null, tracing is off; every method checks for null before each trace call.
   */
  private static Debug debug;
  private static String className;
  /**
   * Built once in the static block; the indices used across the class point into this fixed
   * 55-entry table.
   */
  private static final String[] strings;
  
  /**
   * Runs the offset constructor with offset 0, so at least 8 bytes are needed and only the first 8
   * are kept. keyType is set here because that constructor leaves it null.
   */
  DESKey(byte[] key)
    throws InvalidKeyException
  {
    this(key, 0);
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[17], key);
    }
    this.keyType = strings[45];
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[17]);
    }
  }
  
  /**
   * The type argument picks the branch, and only that branch's array is filled. An unknown type
   * throws before any field other than keyType is set.
   */
  DESKey(String type, byte[] data)
    throws InvalidKeyException
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[17], type, data);
    }
    this.keyType = type;
    int keyLength;
    // The raw form needs exactly 8 bytes. A 16-byte array is rejected here, although the offset
    // constructor would accept it and keep its first 8.
    if (strings[45].equals(this.keyType)) {
      if (null == data) {
        keyLength = 0;
      } else {
        keyLength = data.length;
      }
      if ((null == data) || (8 != keyLength))
      {
        if (debug != null)
        {
          debug.text(Debug.TYPE_PUBLIC, className, strings[17], strings[3]);
          debug.exit(Debug.TYPE_PUBLIC, className, strings[17]);
        }
        throw new InvalidKeyException(strings[3]);
      }
      this.icsfToken = null;
      this.ckdsLabel = null;
      this.key = new byte[8];
      // fixParity works on the private copy, so the caller's array is never changed.
      System.arraycopy(data, 0, this.key, 0, 8);
      DESKeyGenerator.fixParity(this.key, 0);
    } else if (strings[46].equals(this.keyType)) {
      // A null or empty token is rejected; the traced text (strings[22]) differs from the
      // exception message (strings[37]).
      if ((null == data) || (0 == data.length))
      {
        if (debug != null)
        {
          debug.text(Debug.TYPE_PUBLIC, className, strings[17], strings[22]);
          debug.exit(Debug.TYPE_PUBLIC, className, strings[17]);
        }
        throw new InvalidKeyException(strings[37]);
      }
      this.key = null;
      // The token is cloned, so later changes to the caller's array cannot reach this key.
      this.icsfToken = data.clone();
      this.ckdsLabel = null;
    }
    else if (strings[29].equals(this.keyType)) {
      if ((null == data) || (0 == data.length))
      {
        if (debug != null)
        {
          debug.text(Debug.TYPE_PUBLIC, className, strings[17], strings[14]);
          debug.exit(Debug.TYPE_PUBLIC, className, strings[17]);
        }
        throw new InvalidKeyException(strings[10]);
      }
      this.key = null;
      this.icsfToken = null;
      // What is stored is the result of LabelUtils.padLabel with ByteStringCodec.nativeCharset,
      // not the caller's array.
      this.ckdsLabel = LabelUtils.padLabel(data, ByteStringCodec.nativeCharset);
    } else {
      if (debug != null)
      {
        debug.text(Debug.TYPE_PUBLIC, className, strings[17], strings[43]);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[17]);
      }
      throw new InvalidKeyException(strings[42]);
    }
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[17]);
    }
  }
  
  /**
   * Needs key.length - offset >= 8. For example, length 12 with offset 4 copies bytes 4 to 11,
   * while length 10 with offset 4 leaves 6 and throws. This constructor leaves keyType unset.
   */
  DESKey(byte[] key, int offset)
    throws InvalidKeyException
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[26], key, Integer.valueOf(offset));
    }
    if ((null == key) || (key.length - offset < 8))
    {
      if (debug != null)
      {
        debug.text(Debug.TYPE_PUBLIC, className, strings[17], strings[11]);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[17]);
      }
      throw new InvalidKeyException(strings[3]);
    }
    this.key = new byte[8];
    System.arraycopy(key, offset, this.key, 0, 8);
    DESKeyGenerator.fixParity(this.key, 0);
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[17]);
    }
  }
  
  /**
   * Encodes the label with ByteStringCodec.nativeCharset, then uses the strings[29] constructor; a
   * null label fails in getBytes with a NullPointerException.
   */
  static DESKey fromLabel(String label)
    throws InvalidKeyException
  {
    return new DESKey(strings[29], label.getBytes(ByteStringCodec.nativeCharset));
  }
  
  /**
   * Returns a copy of the raw key for strings[45] and the results of getToken or getLabel for the
   * other two forms. Exceptions from those getters become null, and an unmatched keyType also
   * gives null.
   */
  @Override
  public byte[] getEncoded()
  {
    byte[] encoded = null;
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[23]);
    }
    if (strings[45].equals(this.keyType)) {
      encoded = this.key.clone();
    } else if (strings[46].equals(this.keyType)) {
      try
      {
        encoded = getToken();
      }
      catch (Exception e)
      {
        encoded = null;
      }
    } else if (strings[29].equals(this.keyType)) {
      try
      {
        encoded = getLabel();
      }
      catch (Exception e)
      {
        encoded = null;
      }
    }
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[18], encoded);
    }
    return encoded;
  }
  
  /**
   * Returns a clone, so callers cannot change the stored token. Any other form throws
   * InvalidKeyException(strings[36]).
   */
  public byte[] getToken()
    throws InvalidKeyException
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[48]);
    }
    if (strings[46].equals(this.keyType))
    {
      if (debug != null) {
        debug.exit(Debug.TYPE_PUBLIC, className, strings[41], this.icsfToken.clone());
      }
      return this.icsfToken.clone();
    }
    if (debug != null)
    {
      debug.text(Debug.TYPE_PUBLIC, className, strings[41], strings[19]);
      debug.exit(Debug.TYPE_PUBLIC, className, strings[41]);
    }
    throw new InvalidKeyException(strings[36]);
  }
  
  /**
   * Like getToken, but for the strings[29] form; it returns a clone of the padded label bytes.
   */
  public byte[] getLabel()
    throws InvalidKeyException
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[50]);
    }
    if (strings[29].equals(this.keyType))
    {
      if (debug != null) {
        debug.exit(Debug.TYPE_PUBLIC, className, strings[7], this.ckdsLabel.clone());
      }
      return this.ckdsLabel.clone();
    }
    if (debug != null)
    {
      debug.text(Debug.TYPE_PUBLIC, className, strings[7], strings[49]);
      debug.exit(Debug.TYPE_PUBLIC, className, strings[7]);
    }
    throw new InvalidKeyException(strings[24]);
  }
  
  /**
   * Decodes the stored padded bytes with the same charset used to encode them, so any bytes
   * padLabel added show up in the string.
   */
  public String getLabelString()
    throws InvalidKeyException
  {
    if (!strings[29].equals(this.keyType))
    {
      InvalidKeyException e = new InvalidKeyException(strings[24]);
      if (debug != null)
      {
        debug.exception(Debug.TYPE_PUBLIC, className, strings[33], e);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[34]);
      }
      throw e;
    }
    String label = new String(this.ckdsLabel, ByteStringCodec.nativeCharset);
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[34], label);
    }
    return label;
  }
  
  /**
   * Always returns strings[27], whatever the form; equals compares it without regard to case.
   */
  @Override
  public String getAlgorithm()
  {
    if (debug != null)
    {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[8]);
      debug.exit(Debug.TYPE_PUBLIC, className, strings[32], strings[6]);
    }
    return strings[27];
  }
  
  /**
   * The format is the key's form, so keys of different forms never compare equal.
   */
  @Override
  public String getFormat()
  {
    if (debug != null)
    {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[28]);
      debug.exit(Debug.TYPE_PUBLIC, className, strings[12], this.keyType);
    }
    return this.keyType;
  }
  
  /**
   * Passes this key to SymmetricKeyUtils.deleteCKDSEntry; what happens for each form is up to that
   * method.
   */
  public void deleteCKDSEntry()
    throws InvalidKeyException
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[5]);
    }
    SymmetricKeyUtils.deleteCKDSEntry(this);
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[0]);
    }
  }
  
  /**
   * Sums each byte times its index starting at index 1, so byte 0 has no effect. For example,
   * {5,2,3} gives 2*1 + 3*2 = 8, which is then XORed with the hash of strings[44].
   */
  @Override
  public int hashCode()
  {
    int i = 0;
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[2]);
    }
    byte[] encoded = getEncoded();
    for (int j = 1; j < encoded.length; j++) {
      i += encoded[j] * j;
    }
    i ^= strings[44].hashCode();
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[9], i);
    }
    return i;
  }
  
  /**
   * Checks in order: identity, DESKey type, algorithm, format, then the encoded bytes. Keys that
   * are equal therefore share a form and have equal getEncoded results, as hashCode requires.
   */
  @Override
  public boolean equals(Object other)
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[39], other);
    }
    if (this == other)
    {
      if (debug != null) {
        debug.exit(Debug.TYPE_PUBLIC, className, strings[15], true);
      }
      return true;
    }
    if (!(other instanceof DESKey))
    {
      if (debug != null) {
        debug.exit(Debug.TYPE_PUBLIC, className, strings[47], false);
      }
      return false;
    }
    String algorithm = ((DESKey)other).getAlgorithm();
    if (!algorithm.equalsIgnoreCase(strings[27]))
    {
      if (debug != null) {
        debug.exit(Debug.TYPE_PUBLIC, className, strings[30], false);
      }
      return false;
    }
    String format = ((DESKey)other).getFormat();
    if (!format.equals(this.keyType))
    {
      if (debug != null) {
        debug.exit(Debug.TYPE_PUBLIC, className, strings[31], false);
      }
      return false;
    }
    byte[] otherEncoded;
    byte[] encoded = null;
    otherEncoded = null;
    try
    {
      // A failure to encode either key counts as not equal and does not propagate.
      encoded = getEncoded();
    }
    catch (Exception e)
    {
      if (debug != null)
      {
        debug.exception(Debug.TYPE_PUBLIC, className, strings[38], e);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[20], false);
      }
      return false;
    }
    try
    {
      otherEncoded = ((DESKey)other).getEncoded();
    }
    catch (Exception e)
    {
      if (debug != null)
      {
        debug.exception(Debug.TYPE_PUBLIC, className, strings[1], e);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[53], false);
      }
      return false;
    }
    // otherEncoded is a fresh copy in every form, so zeroing it after the compare leaves the other
    // key intact.
    boolean equal = Arrays.equals(encoded, otherEncoded);
    Arrays.fill(otherEncoded, (byte)0);
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[21], equal);
    }
    return equal;
  }
  
  /**
   * After the default read, each array that keyType says is valid is replaced with a private clone
   * and the other two are nulled. If keyType matches none of strings[54], strings[13] or
   * strings[52], the fields stay as read.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[40], in);
    }
    in.defaultReadObject();
    if (strings[54].equals(this.keyType))
    {
      this.key = this.key.clone();
      this.icsfToken = null;
      this.ckdsLabel = null;
    }
    else if (strings[13].equals(this.keyType))
    {
      this.key = null;
      this.icsfToken = this.icsfToken.clone();
      this.ckdsLabel = null;
    }
    else if (strings[52].equals(this.keyType))
    {
      this.key = null;
      this.icsfToken = null;
      this.ckdsLabel = this.ckdsLabel.clone();
    }
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[4]);
    }
  }
  
  /**
   * Zeroes and drops only the first non-null array, checked in the order key, token, label; the
   * constructors set only one of them.
   */
  @Override
  protected void finalize()
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[35]);
    }
    if (null != this.key)
    {
      Arrays.fill(this.key, (byte)0);
      this.key = null;
    }
    else if (null != this.icsfToken)
    {
      Arrays.fill(this.icsfToken, (byte)0);
      this.icsfToken = null;
    }
    else if (null != this.ckdsLabel)
    {
      Arrays.fill(this.ckdsLabel, (byte)0);
      this.ckdsLabel = null;
    }
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[51]);
    }
  }
  
  static
  {
    // Decodes the string table from two packed, XOR-masked parts.
    String[] arrayOfString = new String[55];
    int count = 0;
    String packed = "jsc\030GVEER\\8]Gtw\006kgz\034_@\010fw|\025p\\bk\034JS\\]XV\177.{z\016G\023dk67]QJrke/\021\\]a\012|sn\031|Qlku{\017jsc\030GVEER\\8]Gtw\003JS\\\010is{1RQcb\014is{<_Ti|\177{\025^\010fw|\025p\\bk\036JS\\]XV\177.zn\037V_&ge/\023F_j.y}]V^vzo'hsx\030A\023rfwa]\013\023mko/\037JGc}6n\033GVt.bg\030\023\\`hej\011\011is{;\\Akob\011MUNPg|MKX\026bwm\030_\023o}6a\010__&ad/\030^Crw\006kgz\034_@&mybSZQk u}\004CGi ~k\012ApEO8\177\017\\Eojs}SwvUEsv\006JS\\6VJ\012is{8]Pijsk\023`y{]R\023EMW/\026VJ&zyd\030]\006kgz\034_@\006kgz\034_@\026zyd\030]\023o}6a\010__&ad/\030^Crw\012is{8]Pijsk\037JS\\]XV\177.\177|]]\\r.w/>xwU.zn\037V_&esv\007frx\017ppG\006JS\\6VJ\003JS\\\011is{;\\Akob\012M]K.\036\177GLSC\006kgz\034_@\006kgz\034_@\014is{<_Ti|\177{\025^\016is{1RQcbE{\017Z]a\016is{1RQcbE{\017Z]a\010h\177a\034_Z|k\036JS\\]XV\177.\177|]]\\r.w/>pr&esv]G\\mkx\036JS\\]XV\177.b`\026V]&ge/\023F_j.y}]V^vzo\006kgz\034_@\006kgz\034_@\012|sn\031|Qlku{\010is{)\\Xc`1JS\\]XV\177.bv\015V\023k{e{]QV&\\WXQ\023pEO;[2xvH.y}]pxB];C<qvJ";
    int packedLength = "jsc\030GVEER\\8]Gtw\006kgz\034_@\010fw|\025p\\bk\034JS\\]XV\177.{z\016G\023dk67]QJrke/\021\\]a\012|sn\031|Qlku{\017jsc\030GVEER\\8]Gtw\003JS\\\010is{1RQcb\014is{<_Ti|\177{\025^\010fw|\025p\\bk\036JS\\]XV\177.zn\037V_&ge/\023F_j.y}]V^vzo'hsx\030A\023rfwa]\013\023mko/\037JGc}6n\033GVt.bg\030\023\\`hej\011\011is{;\\Akob\011MUNPg|MKX\026bwm\030_\023o}6a\010__&ad/\030^Crw\006kgz\034_@&mybSZQk u}\004CGi ~k\012ApEO8\177\017\\Eojs}SwvUEsv\006JS\\6VJ\012is{8]Pijsk\023`y{]R\023EMW/\026VJ&zyd\030]\006kgz\034_@\006kgz\034_@\026zyd\030]\023o}6a\010__&ad/\030^Crw\012is{8]Pijsk\037JS\\]XV\177.\177|]]\\r.w/>xwU.zn\037V_&esv\007frx\017ppG\006JS\\6VJ\003JS\\\011is{;\\Akob\012M]K.\036\177GLSC\006kgz\034_@\006kgz\034_@\014is{<_Ti|\177{\025^\016is{1RQcbE{\017Z]a\016is{1RQcbE{\017Z]a\010h\177a\034_Z|k\036JS\\]XV\177.\177|]]\\r.w/>pr&esv]G\\mkx\036JS\\]XV\177.b`\026V]&ge/\023F_j.y}]V^vzo\006kgz\034_@\006kgz\034_@\012|sn\031|Qlku{\010is{)\\Xc`1JS\\]XV\177.bv\015V\023k{e{]QV&\\WXQ\023pEO;[2xvH.y}]pxB];C<qvJ".length();
    // The first part starts with a 15-character entry and seed 64; each later entry's length is
    // read from the character that follows the previous entry.
    int partLength = 15;
    int seed = 64;
    boolean lastPart = false;
    int pos = -1;
    while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + partLength).toCharArray();
      int j = 0;
      do
      {
        int mask;
        // The mask cycles with period 7 over character positions, and each character is XORed with
        // seed ^ mask.
        switch (j % 7)
        {
        case 0: 
          mask = 78;
          break;
        case 1: 
          mask = 86;
          break;
        case 2: 
          mask = 79;
          break;
        case 3: 
          mask = 61;
          break;
        case 4: 
          mask = 115;
          break;
        case 5: 
          mask = 115;
          break;
        default: 
          mask = 70;
          break;
        }
        chars[j] = (char)(chars[j] ^ (seed ^ mask));
        j++;
      } while (j < chars.length);
      arrayOfString[count++] = new String(chars).intern();
      // pos now points at the length character, and the pos++ at the top of the loop skips it
      // before the next entry is read.
      if ((pos += partLength) < packedLength)
      {
        partLength = packed.charAt(pos);
      }
      else if (!lastPart)
      {
        // The second part starts over with a 7-character first entry, seed 38 and lastPart set, so
        // running out of it ends the loop.
        packed = "\035\036\002u:\"\016\003\014\025\032\003:1>\011+3(6\001\032+->\006\015\001\034z9&\010\017\025\035O:>\005\006\024\006\037\035;4u##4:;94\002\015\034Ip0,\010\017\025\035W47\005\004\010\016\031\007z9<\032\015\012+;-Hx\031!*5%\006\015\001\034z9&\003:1>";
        packedLength = "\035\036\002u:\"\016\003\014\025\032\003:1>\011+3(6\001\032+->\006\015\001\034z9&\010\017\025\035O:>\005\006\024\006\037\035;4u##4:;94\002\015\034Ip0,\010\017\025\035W47\005\004\010\016\031\007z9<\032\015\012+;-Hx\031!*5%\006\015\001\034z9&\003:1>".length();
        partLength = 7;
        pos = -1;
        seed = 38;
        lastPart = true;
      }
      else
      {
        break;
      }
    }
    // The table must be complete before strings[25] and strings[16] are read here for the Debug
    // instance and the trace class name.
    strings = arrayOfString;
    debug = Debug.getInstance(strings[25]);
    className = strings[16];
  }
}
