/*
 * Holds the inputs for a password-based key derivation (password, salt, iteration count, key
 * length and encryption-function name), checks them once in the constructor and then exposes them
 * read-only. The constructor validates each argument in a fixed order, stores copies of the arrays
 * and string, and throws IllegalArgumentException at the first rule broken. Getters hand out fresh
 * copies, so callers never share the stored arrays. Every message and name comes from a static
 * table that the static initializer builds before any instance exists. Tracing goes through one
 * shared Debug instance and is skipped whenever it is null.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.spec.KeySpec;
import java.util.Arrays;

public class PKCS5DerivedKeySpec implements KeySpec
{
  /**
   * Private copy owned by this instance; finalize overwrites it and drops the reference.
   */
  private char[] password ;
  private byte[] salt ;
  private int iterationCount ;
  private int keyLength ;
  private String encryptionFunction ;
  /**
   * Shared by all instances and set once at class load; while null, every trace call in the class
   * is skipped.
   */
  private static Debug debug = null;
  private static String className;
  /**
   * Filled with 38 entries by the static initializer; all texts and compared function names are
   * looked up here by index.
   */
  private static final String[] strings;
  
  public PKCS5DerivedKeySpec(char[] password, byte[] salt, int iterationCount, int keyLength, String encryptionFunction)
  {
    if (debug != null)
    {
      Object[] args = { password, salt, new Integer(iterationCount), new Integer(keyLength), encryptionFunction };
      
      debug.entry(Debug.TYPE_PUBLIC, className, strings[13], args);
    }
    

    // Checks run in order: password, function name, salt, iteration count, then key length. The
    // first failure throws, so later arguments are not examined.
    try
    {
      if ((password == null) || (password.length == 0)) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[2]);
        throw new IllegalArgumentException(strings[11]);
      }
      

      this.password = password.clone();
      
      if ((encryptionFunction == null) || (encryptionFunction.length() == 0)) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[35]);
        throw new IllegalArgumentException(strings[29]);
      }
      this.encryptionFunction = new String(encryptionFunction);
      
      if (salt == null) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[22]);
        throw new IllegalArgumentException(strings[14]);
      }
      
      // Any function other than these three accepts a salt of 8 or more bytes. A 16-byte salt
      // passes for those functions but fails here for these three.
      if ((this.encryptionFunction.equals(strings[5])) || (this.encryptionFunction.equals(strings[6])) || (this.encryptionFunction.equals(strings[0])))
      {
        // these functions require a salt of exactly 8 bytes
        if (salt.length != 8) {
          if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[20]);
          throw new IllegalArgumentException(strings[32]);
        }
      }
      else if (salt.length < 8) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[26]);
        throw new IllegalArgumentException(strings[33]);
      }
      this.salt = salt.clone();
      
      if (iterationCount < 1) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[28]);
        throw new IllegalArgumentException(strings[25]);
      }
      this.iterationCount = iterationCount;
      
      // Key-length caps are layered: 16 for two functions, 20 for one, and 29 for every function
      // at the final check. A keyLength of 18 fails here for strings[27] but passes both later
      // checks for strings[4]. No lower bound is checked, so zero or negative lengths are stored
      // as given.
      if ((keyLength > 16) && ((this.encryptionFunction.equals(strings[27])) || (this.encryptionFunction.equals(strings[18]))))
      {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[19] + keyLength + strings[37] + this.encryptionFunction);
        throw new IllegalArgumentException(strings[7] + keyLength + strings[3] + this.encryptionFunction);
      }
      
      if ((keyLength > 20) && (this.encryptionFunction.equals(strings[4]))) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[7] + keyLength + strings[3] + this.encryptionFunction);
        throw new IllegalArgumentException(strings[7] + keyLength + strings[3] + this.encryptionFunction);
      }
      
      if (keyLength > 29) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[7] + keyLength + strings[3] + this.encryptionFunction);
        throw new IllegalArgumentException(strings[7] + keyLength + strings[3] + this.encryptionFunction);
      }
      
      this.keyLength = keyLength; if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className, strings[1]);
    }
    catch (IllegalArgumentException e) {
      // rethrow returns its argument, so the same exception object propagates to the caller
      // unchanged.
      throw rethrow(e);
    }
  }
  
  public final char[] getPassword()
  {
    try
    {
      if (debug != null) {
        debug.entry(Debug.TYPE_PUBLIC, className, strings[31]);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[16], password.clone());
      }
      
      // A new array on each call lets the caller wipe its own copy without affecting the stored
      // password.
      return password.clone();
    } catch (IllegalArgumentException e) {
      throw rethrow(e);
    }
  }
  
  public final byte[] getSalt()
  {
    try
    {
      if (debug != null) {
        debug.entry(Debug.TYPE_PUBLIC, className, strings[34]);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[34], salt.clone());
      }
      return salt.clone();
    } catch (IllegalArgumentException e) {
      throw rethrow(e);
    }
  }
  
  public final int getIterationCount()
  {
    try
    {
      if (debug != null) {
        debug.entry(Debug.TYPE_PUBLIC, className, strings[21]);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[34], iterationCount);
      }
      return iterationCount;
    } catch (IllegalArgumentException e) {
      throw rethrow(e);
    }
  }
  
  public final int getKeyLength()
  {
    try
    {
      if (debug != null) {
        debug.entry(Debug.TYPE_PUBLIC, className, strings[10]);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[30], keyLength);
      }
      return keyLength;
    } catch (IllegalArgumentException e) {
      throw rethrow(e);
    }
  }
  
  /**
   * Returns null in every case, whatever values the spec holds.
   */
  public final String getAlgorithm()
  {
    try
    {
      if (debug != null) {
        debug.entry(Debug.TYPE_PUBLIC, className, strings[17]);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[9], null);
      }
      return null;
    } catch (IllegalArgumentException e) {
      throw rethrow(e);
    }
  }
  
  public final String getEncryptionFunction()
  {
    try
    {
      if (debug != null) {
        debug.entry(Debug.TYPE_PUBLIC, className, strings[15]);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[12], new String(encryptionFunction));
      }
      
      return new String(encryptionFunction);
    } catch (IllegalArgumentException e) {
      throw rethrow(e);
    }
  }
  
  @Override
  protected void finalize()
  {
    try
    {
      if (debug != null) {
        debug.entry(Debug.TYPE_PUBLIC, className, strings[24]);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[36]);
      }
      // The null check makes a second pass harmless after the array has already been cleared and
      // dropped.
      if (password != null)
      {
        Arrays.fill(password, ' ');
        password = null;
      }
    } catch (IllegalArgumentException e) {
      throw rethrow(e);
    }
  }
  
  private static IllegalArgumentException rethrow(IllegalArgumentException exception) {
    return exception;
  }
  
  static
  {
    // The table is built from two encoded literals, read in two passes. In each literal, the first
    // segment has a fixed length (4, then 8). Every later segment is preceded by one char whose
    // code gives its length.
    String[] decoded = new String[38];
    int count = 0;
    String string = "Sp\014f\023Ps\016\004\026B\023rQ;2GM\023yk=2@\031pY>$Ti\004d\030$$\003h\003lTm8Q&\023mH9.\021 Q>wWi\031 T\"9D&\020oJm\004Sp\014f\003M|\177\003M|x\013K]4wOc\030gL%w3cW yJd\033.[?.Sr\031.P) QE5A\026=%Lp\037d]?ysM5S\015\0112Qo\000e\\\0062ZU\006e[\014g]9\026Oa\031rQ9?N\014g]9\034F\177:eV*#K\"PY>$Ti\004d\030 \"PrVnW9wAcVnM!;\003i\004 ] 'W\177\025g]9\022Me\004yH9>Lh0uV.#Ji\030\023Ps\016\004\026B\023rQ;2GM\023yk=2@\025SY!#\003k\003sLm9LrVb]m9Vj\032\025g]9\022Me\004yH9>Lh0uV.#Ji\030\013g]9\007Bu\005wW?3\014g]9\026Oa\031rQ9?N\003M|x\013k]4wOc\030gL%w\023sY!#\003o\005 V\"#\003>VbA92P\021g]9\036Wc\004aL$8ME\031uV9\014sY!#\003o\005 V8;O\007h\\:%`E7";
    int lastIndex = string.length();
    int segmentLen = 4;
    int offset = -1;
    outer:
    while (true) {
      int key = 45;
      // Java evaluates arguments left to right, so the pre-increment moves past the length char
      // before the end index is computed. The end index is therefore the new offset plus
      // segmentLen.
      String segment = string.substring(++offset, offset + segmentLen);
      int stage = -1;
      while (true) {
        char[] segmentChars = segment.toCharArray();
        int index = 0;
        // every segment is decoded at least once, even a single character
        do {
          int mask;
          switch (index % 7)
          {
          case 0: 
            mask = 45;
            break;
          case 1: 
            mask = 21;
            break;
          case 2: 
            mask = 96;
            break;
          case 3: 
            mask = 122;
            break;
          case 4: 
            mask = 14;
            break;
          case 5: 
            mask = 43;
            break;
          default: 
            mask = 91;
            break;
          }
          // Each char is XORed with key ^ mask, where the mask cycles through seven values by
          // position. With key 45, position 1 uses 45 ^ 21 = 56.
          segmentChars[index] = ((char)(segmentChars[index] ^ (key ^ mask)));
          index++;
        } while (index < segmentChars.length);
        // Interning makes equal texts share one String instance. The name checks in the
        // constructor still use equals.
        String value = new String(segmentChars).intern();
        switch (stage)
        {
        case 0: 
          decoded[(count++)] = value;
          // Moves offset onto the length char of the next segment; reaching the end finishes the
          // current literal.
          if ((offset += segmentLen) < lastIndex) {
            segmentLen = string.charAt(offset);
            break;
          }
          // Assigned only after both literals are processed, so the Debug lookup and className
          // below see the complete table.
          strings = decoded;
          debug = Debug.getInstance(strings[23]);
          className = strings[8];
          break outer;
        default: 
          decoded[(count++)] = value;
          if ((offset += segmentLen) < lastIndex) {
            segmentLen = string.charAt(offset);
            continue outer;
          }
          // The second literal starts with a fixed 8-char segment and is decoded with key 90, set
          // just below, instead of 45.
          string = "\021&TA8\030{\022\">;_R5\005h\030!\032C;\004o\003oWU'\005!\025*\032A Qm\022.ITt@\034\004.VTt\030rW<RO&\005d\005oNH5\037!OoXY \024r\003:\013\010\032\036;_R5\005h\030!\032C;\004o\003oSSt\023d\033 M\000e-2!YR-\001u\036 T\0002\004o\024;SO:Ql\002<N\000:\036uW-_\000:\004m\033oURt\024l\007;C\014\020*Nk1\010M\022!]T<\013\020*Np5\002r\000 HD*$.VTt\034t\004;\032B1Q9W-CT1\002!\021 H\000\03153[owdaQ`\031+\032s\03400\035$.VTt\034t\004;\032B1Q`\003oVE5\002uWw\032B-\005d\004\007\020*Ns5\035u$\022!YR-\001u\036 T\0002\004o\024;SO:Qh\004oTU8\035!\030=\032E9\001u\016\010\021&TA8\030{\022\016W;UOt\035n\031(\032F;\003!";
          lastIndex = string.length();
          segmentLen = 8;
          offset = -1;
          break;
        }
        key = 90;
        segment = string.substring(++offset, offset + segmentLen);
        // Stage 0 marks the second pass. From now on, running out of input ends the initializer
        // rather than switching literals.
        stage = 0;
      }
    }
  }
}
