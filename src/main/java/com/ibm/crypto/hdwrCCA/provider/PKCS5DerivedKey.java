/*
 * Derives a secret key from a password, salt and iteration count by repeated message digesting,
 * and exposes it as a SecretKey. The constructor checks and copies the password, then chooses the
 * derivation by the spec's encryption-function name. Only three names lead to derivePbkdf1Key;
 * every other name yields a null key and an InvalidKeySpecException. getEncoded DER-encodes the
 * key with its parameters, and equals compares keys through that encoding. The static initializer
 * fills the strings table, which supplies every provider name, message and debug tag used
 * elsewhere.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.util.DerOutputStream;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKey;

class PKCS5DerivedKey
  implements SecretKey
{
  /**
   * Raw derived bytes, keyLen long; finalize zeroes and nulls them.
   */
  private byte[] key;
  /**
   * Password as one byte per char, kept only for derivation and zeroed in finalize.
   */
  private byte[] pwd;
  private byte[] salt;
  private int iCount;
  private int keyLen;
  private String encrFunction;
  private String algorithm;
  private String IBM_PROVIDER;
  static final long serialVersionUID = 463050993315590179L;
  private static Debug debug;
  private static String className;
  /**
   * Filled once by the static initializer; every literal in this class is looked up here by index.
   */
  private static final String[] strings;
  
  public PKCS5DerivedKey(PKCS5DerivedKeySpec spec)
    throws InvalidKeySpecException
  {
    this.IBM_PROVIDER = strings[0];
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[10], spec);
    }
    char[] password = spec.getPassword();
    // Only printable ASCII, codes 32 to 126, is accepted; a tab or a char such as 'é' rejects the
    // whole spec before anything is stored.
    for (int i = 0; i < password.length; i++) {
      if ((password[i] < 32) || (password[i] > 126))
      {
        if (debug != null) {
          debug.text(Debug.TYPE_PUBLIC, className, strings[34], strings[24]);
        }
        throw new InvalidKeySpecException(strings[15]);
      }
    }
    this.pwd = new byte[password.length];
    for (int i = 0; i < password.length; i++) {
      // Every char is already below 128 here, so masking with 0x7F keeps its value and the cast
      // loses no bits.
      this.pwd[i] = ((byte)(password[i] & 0x7F));
    }
    // The char array obtained from the spec is overwritten with spaces once its bytes are copied.
    Arrays.fill(password, ' ');
    this.salt = spec.getSalt();
    this.iCount = spec.getIterationCount();
    this.keyLen = spec.getKeyLength();
    this.encrFunction = spec.getEncryptionFunction();
    this.algorithm = null;
    // Any name other than these three goes to derivedKeyUnavailable, whose null result becomes the
    // exception below.
    if ((this.encrFunction.equals(strings[33])) || (this.encrFunction.equals(strings[31]))
        || (this.encrFunction.equals(strings[36]))) {
      this.key = derivePbkdf1Key();
    } else {
      this.key = derivedKeyUnavailable();
    }
    // A null key means either an unsupported function name or that no provider could supply the
    // digest.
    if (this.key == null)
    {
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, className, strings[34], strings[18]);
      }
      throw new InvalidKeySpecException(strings[1]);
    }
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[34]);
    }
  }
  
  private byte[] derivePbkdf1Key()
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[13]);
    }
    // Digest input is the password bytes followed directly by the salt, with no separator.
    byte[] input = new byte[this.pwd.length + this.salt.length];
    System.arraycopy(this.pwd, 0, input, 0, this.pwd.length);
    System.arraycopy(this.salt, 0, input, this.pwd.length, this.salt.length);
    MessageDigest digest;
    try
    {
      // If the provider named by strings[0] is not registered, the digest is requested from the
      // provider named by strings[2]; if that lookup throws, the catch retries with any installed
      // provider.
      if (Security.getProvider(this.IBM_PROVIDER) == null)
      {
        digest = MessageDigest.getInstance(this.encrFunction, strings[2]);
      }
      else
      {
        digest = MessageDigest.getInstance(this.encrFunction, this.IBM_PROVIDER);
      }
    }
    catch (Exception e)
    {
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, className, strings[35], e);
      }
      // Fall back to any installed provider for the digest
      try
      {
        digest = MessageDigest.getInstance(this.encrFunction);
      }
      catch (Exception fallbackError)
      {
        if (debug != null)
        {
          debug.exception(Debug.TYPE_PUBLIC, className, strings[35], e);
          debug.exit(Debug.TYPE_PUBLIC, className, strings[19], null);
        }
        // Returning null makes the constructor throw InvalidKeySpecException.
        return null;
      }
    }
    // Hash password and salt, then rehash the result iCount - 1 times
    digest.update(input);
    byte[] hash = digest.digest();
    // With iCount 3 this computes H(pwd||salt), then H of that result, then H again: three digests
    // in all. An iCount of 0 or 1 gives a single digest, because the loop body never runs.
    for (int i = 1; i < this.iCount; i++)
    {
      digest.update(hash);
      hash = digest.digest();
    }
    // The combined password-and-salt buffer is zeroed once hashing is done.
    Arrays.fill(input, (byte)0);
    byte[] derived = new byte[this.keyLen];
    // The key is the first keyLen bytes of the final digest; with a 20-byte digest and keyLen 16,
    // bytes 0 to 15 are kept. A keyLen larger than the digest length makes arraycopy throw.
    System.arraycopy(hash, 0, derived, 0, this.keyLen);
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[3]);
    }
    return derived;
  }
  
  /**
   * Serves every function name other than the three accepted ones; always returns null, so the
   * constructor rejects the spec.
   */
  private byte[] derivedKeyUnavailable()
  {
    if (debug != null)
    {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[16]);
      debug.exit(Debug.TYPE_PUBLIC, className, strings[28], null);
    }
    return null;
  }
  
  @Override
  protected void finalize()
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[26]);
    }
    // Both secret buffers are zeroed before release; salt is left as it is.
    if (this.key != null)
    {
      Arrays.fill(this.key, (byte)0);
      this.key = null;
    }
    if (this.pwd != null)
    {
      Arrays.fill(this.pwd, (byte)0);
      this.pwd = null;
    }
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[4]);
    }
  }
  
  @Override
  public byte[] getEncoded()
  {
    DerOutputStream stream = new DerOutputStream();
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[7]);
    }
    try
    {
      // Writes five DER elements one after another: key and salt as octet strings, iteration count
      // and key length as integers, and the function name as a printable string. equals relies on
      // this encoding, so two keys are equal only if all five match.
      stream.putOctetString(this.key);
      stream.putOctetString(this.salt);
      stream.putInteger(BigInteger.valueOf(this.iCount));
      stream.putInteger(BigInteger.valueOf(this.keyLen));
      stream.putPrintableString(this.encrFunction);
    }
    catch (IOException e)
    {
      if (debug != null)
      {
        debug.exception(Debug.TYPE_PUBLIC, className, strings[5], e);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[5], null);
      }
      // On an encoding failure null is returned rather than a partial encoding.
      return null;
    }
    byte[] encoding = stream.toByteArray();
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[5]);
    }
    return encoding;
  }
  
  @Override
  public String getAlgorithm()
  {
    if (debug != null)
    {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[29]);
      debug.exit(Debug.TYPE_PUBLIC, className, strings[25], null);
    }
    return null;
  }
  
  public String getEncryptionFunction()
  {
    if (debug != null)
    {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[32]);
      debug.exit(Debug.TYPE_PUBLIC, className, strings[8], new String(this.encrFunction));
    }
    // Returns a new String with the same characters, not the stored reference.
    return new String(this.encrFunction);
  }
  
  public byte[] getEncodedKey()
  {
    if (debug != null)
    {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[20]);
      debug.exit(Debug.TYPE_PUBLIC, className, strings[14]);
    }
    // Returns a copy, so callers cannot alter the stored key bytes.
    return this.key.clone();
  }
  
  @Override
  public String getFormat()
  {
    if (debug != null)
    {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[12]);
      debug.exit(Debug.TYPE_PUBLIC, className, strings[27], strings[9]);
    }
    return strings[23];
  }
  
  @Override
  public int hashCode()
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[11]);
    }
    // Sums each byte times its index, starting at index 1, so byte 0 adds nothing; key {5, 2, -1}
    // gives 2*1 + -1*2 = 0. Bytes are signed, so values above 127 count as negative.
    int i = 0;
    for (int j = 1; j < this.key.length; j++) {
      i += this.key[j] * j;
    }
    for (int j = 1; j < this.salt.length; j++) {
      i += this.salt[j] * j;
    }
    // Lowercasing the function name makes names that differ only in case hash alike.
    i ^= this.iCount ^ this.keyLen ^ getEncryptionFunction().toLowerCase().hashCode();
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[6], i);
    }
    return i;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, className, strings[17], o);
    }
    if (o == this)
    {
      if (debug != null) {
        debug.exit(Debug.TYPE_PUBLIC, className, strings[30], true);
      }
      return true;
    }
    // Any SecretKey is compared, not only this class, by its getEncoded bytes against this key's
    // DER encoding.
    if (!(o instanceof SecretKey))
    {
      if (debug != null) {
        debug.exit(Debug.TYPE_PUBLIC, className, strings[30], false);
      }
      return false;
    }
    byte[] other = ((SecretKey)o).getEncoded();
    byte[] own = getEncoded();
    // Arrays.equals also returns true when both encodings are null.
    boolean equal = Arrays.equals(own, other);
    if (other != null) {
      // The other key's encoding is zeroed after comparison; a null encoding is skipped.
      Arrays.fill(other, (byte)0);
    }
    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, className, strings[30], equal);
    }
    return equal;
  }
  
  // Decodes the string table
  static
  {
    // Holds 37 entries, filled in order through count. Each segment after the first is preceded by
    // one char giving its length; the first segment's length is fixed at 9. Each char of a segment
    // is XORed with the current key combined with one of seven masks picked by its position modulo
    // 7, and the result is interned.
    String[] decoded = new String[37];
    int count = 0;
    String source = "\012?(\001\002L\016\000<\037\026\023\026>1y\"1\011\000/al# \017\034;5`\"-]\003>/j9*\022\013\003\020(+\017'\030\027\"7l\035!\026\001-pB(:\010%\024\013*-`7&\012$\030\021\016/j\"'\030\001\010+\034\026#\002f)&\012$\030\021\016/j\"'\030\001\025$\030\021\016/j?:\015\021\".g\0136\023\006?(f#\003\00787\017\0236&\030tM(1\024\023.%B(:\010+\034\026#\002f)&\011$\030\021\015.{ \"\011\017'\030\027\"7l\035!\026\001-pB(:\015$\030\021\016/j\"'\030\001\000$p \023\034\02686f?']\010>2}m!\030E;3`#7\034\007'$)\014\020>,\002\025'\030\027\"7l)\010\030\034\036/h;\"\024\011*#e(\006&\014\020*-z\016-\022E $pm'\030\027\"7l)\017'\030\027\"7l\035!\026\001-pB(:\015$\030\021\016/j\"'\030\001\000$p/ \022\010e(k m\036\02721}\"m\025\001<3J\016\002S\0259.\177$'\030\027e\021B\016\020H!.3`;&\031..8\007+\031\0229\002J\014\003\0078703\034\02686f?']\015*2),c\036\015*3h.7\030\027k.|90\024\001.ay?*\023\021*#e(c<6\010\010@\014$\030\021\012-n\"1\024\021#,\010%\024\013*-`7&\011$\030\021\015.{ \"\011\025'\030\027\"7l)\010\030\034\036/h;\"\024\011*#e(\014$\030\021\012-n\"1\024\021#,";
    int sourceLength = "\012?(\001\002L\016\000<\037\026\023\026>1y\"1\011\000/al# \017\034;5`\"-]\003>/j9*\022\013\003\020(+\017'\030\027\"7l\035!\026\001-pB(:\010%\024\013*-`7&\012$\030\021\016/j\"'\030\001\010+\034\026#\002f)&\012$\030\021\016/j\"'\030\001\025$\030\021\016/j?:\015\021\".g\0136\023\006?(f#\003\00787\017\0236&\030tM(1\024\023.%B(:\010+\034\026#\002f)&\011$\030\021\015.{ \"\011\017'\030\027\"7l\035!\026\001-pB(:\015$\030\021\016/j\"'\030\001\000$p \023\034\02686f?']\010>2}m!\030E;3`#7\034\007'$)\014\020>,\002\025'\030\027\"7l)\010\030\034\036/h;\"\024\011*#e(\006&\014\020*-z\016-\022E $pm'\030\027\"7l)\017'\030\027\"7l\035!\026\001-pB(:\015$\030\021\016/j\"'\030\001\000$p/ \022\010e(k m\036\02721}\"m\025\001<3J\016\002S\0259.\177$'\030\027e\021B\016\020H!.3`;&\031..8\007+\031\0229\002J\014\003\0078703\034\02686f?']\015*2),c\036\015*3h.7\030\027k.|90\024\001.ay?*\023\021*#e(c<6\010\010@\014$\030\021\012-n\"1\024\021#,\010%\024\013*-`7&\011$\030\021\015.{ \"\011\025'\030\027\"7l)\010\030\034\036/h;\"\024\011*#e(\014$\030\021\012-n\"1\024\021#,".length();
    char partLength = '\t';
    int pos = -1;
    outer:
    for (;;)
    {
      // Every segment of the first source uses key 30; segments of the second source use 26.
      int xorKey = 30;
      pos++;
      String part = source.substring(pos, pos + partLength);
      int mode = -1;
      for (;;)
      {
        char[] chars = part.toCharArray();
        int n = 0;
        do
        {
          int mask;
          switch (n % 7)
          {
          case 0: 
            mask = 93;
            break;
          case 1: 
            mask = 99;
            break;
          case 2: 
            mask = 123;
            break;
          case 3: 
            mask = 85;
            break;
          case 4: 
            mask = 95;
            break;
          case 5: 
            mask = 23;
            break;
          default: 
            mask = 83;
          }
          chars[n] = ((char)(chars[n] ^ (xorKey ^ mask)));
          n++;
        } while (n < chars.length);
        String value = new String(chars).intern();
        // mode is -1 while the first source is read and 0 for the second; the default branch
        // either continues with the next first-source segment or switches to the second source.
        switch (mode)
        {
        case 0: 
          decoded[(count++)] = value;
          // pos now points at the next segment's length char, and the pos++ before the next
          // substring skips over it.
          if ((pos += partLength) < sourceLength)
          {
            partLength = source.charAt(pos);
            break;
          }
          // strings, debug and className are set only after the second source is used up; debug
          // depends on strings[22].
          strings = decoded;
          debug = Debug.getInstance(strings[22]);
          className = strings[21];
          break outer;
        default: 
          decoded[(count++)] = value;
          if ((pos += partLength) < sourceLength)
          {
            partLength = source.charAt(pos);
            continue outer;
          }
          // The second source starts with a fixed segment length of 6, and pos is reset so the
          // increment below lands on index 0.
          source = "\"\010\024.)~\003\012=T\025 \034\025\012+n;>\011\025&*c\0172\027\002;,b'\003\012=S\017\0272\"\034pI,5\020\027*!F,>\017#\034\023&3h\031%\022\005)tF,>\004\0241 ~";
          sourceLength = "\"\010\024.)~\003\012=T\025 \034\025\012+n;>\011\025&*c\0172\027\002;,b'\003\012=S\017\0272\"\034pI,5\020\027*!F,>\017#\034\023&3h\031%\022\005)tF,>\004\0241 ~".length();
          partLength = '\006';
          pos = -1;
        }
        xorKey = 26;
        pos++;
        part = source.substring(pos, pos + partLength);
        mode = 0;
      }
    }
  }
}
