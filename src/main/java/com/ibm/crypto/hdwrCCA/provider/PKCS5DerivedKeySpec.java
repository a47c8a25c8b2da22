package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.spec.KeySpec;
import java.util.Arrays;

public class PKCS5DerivedKeySpec implements KeySpec
{
  private char[] password ;
  private byte[] salt ;
  private int iterationCount ;
  private int keyLength ;
  private String encryptionFunction ;
  private static Debug debug = null;
  private static String className;
  private static final String[] strings;
  
  public PKCS5DerivedKeySpec(char[] password, byte[] salt, int iterationCount, int keyLength, String encryptionFunction)
  {
    if (debug != null)
    {
      Object[] args = { password, salt, new Integer(iterationCount), new Integer(keyLength), encryptionFunction };
      
      debug.entry(Debug.TYPE_PUBLIC, className, strings[13], args);
    }
    

    try
    {
      if ((password == null) || (password.length == 0)) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[2]);
        throw new IllegalArgumentException(strings[11]);
      }
      

      this.password = ((char[])password.clone());
      
      if ((encryptionFunction == null) || (encryptionFunction.length() == 0)) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[35]);
        throw new IllegalArgumentException(strings[29]);
      }
      this.encryptionFunction = new String(encryptionFunction);
      
      if (salt == null) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[22]);
        throw new IllegalArgumentException(strings[14]);
      }
      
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
      this.salt = salt;
      
      if (iterationCount < 1) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[28]);
        throw new IllegalArgumentException(strings[25]);
      }
      this.iterationCount = iterationCount;
      
      if ((keyLength > 16) && ((this.encryptionFunction.equals(strings[27])) || (this.encryptionFunction.equals(strings[18]))))
      {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[19] + keyLength + strings[37] + this.encryptionFunction + "");
        throw new IllegalArgumentException(strings[7] + keyLength + strings[3] + this.encryptionFunction + "");
      }
      
      if ((keyLength > 20) && (this.encryptionFunction.equals(strings[4]))) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[7] + keyLength + strings[3] + this.encryptionFunction + "");
        throw new IllegalArgumentException(strings[7] + keyLength + strings[3] + this.encryptionFunction + "");
      }
      
      if (keyLength > 29) {
        if (debug != null) debug.text(Debug.TYPE_PUBLIC, className, strings[1], strings[7] + keyLength + strings[3] + this.encryptionFunction + "");
        throw new IllegalArgumentException(strings[7] + keyLength + strings[3] + this.encryptionFunction + "");
      }
      
      this.keyLength = keyLength; if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className, strings[1]);
    }
    catch (IllegalArgumentException localIllegalArgumentException1) {
      throw rethrow(localIllegalArgumentException1);
    }
  }
  
  public final char[] getPassword()
  {
    try
    {
      if (debug != null) {
        debug.entry(Debug.TYPE_PUBLIC, className, strings[31]);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[16], (char[])password.clone());
      }
      
      return (char[])password.clone();
    } catch (IllegalArgumentException localIllegalArgumentException) {
      throw rethrow(localIllegalArgumentException);
    }
  }
  
  public final byte[] getSalt()
  {
    try
    {
      if (debug != null) {
        debug.entry(Debug.TYPE_PUBLIC, className, strings[34]);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[34], (byte[])salt.clone());
      }
      return (byte[])salt.clone();
    } catch (IllegalArgumentException localIllegalArgumentException) {
      throw rethrow(localIllegalArgumentException);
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
    } catch (IllegalArgumentException localIllegalArgumentException) {
      throw rethrow(localIllegalArgumentException);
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
    } catch (IllegalArgumentException localIllegalArgumentException) {
      throw rethrow(localIllegalArgumentException);
    }
  }
  
  public final String getAlgorithm()
  {
    try
    {
      if (debug != null) {
        debug.entry(Debug.TYPE_PUBLIC, className, strings[17]);
        debug.exit(Debug.TYPE_PUBLIC, className, strings[9], null);
      }
      return null;
    } catch (IllegalArgumentException localIllegalArgumentException) {
      throw rethrow(localIllegalArgumentException);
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
    } catch (IllegalArgumentException localIllegalArgumentException) {
      throw rethrow(localIllegalArgumentException);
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
      if (password != null)
      {
        Arrays.fill(password, ' ');
        password = null;
      }
    } catch (IllegalArgumentException localIllegalArgumentException) {
      throw rethrow(localIllegalArgumentException);
    }
  }
  
  private static IllegalArgumentException rethrow(IllegalArgumentException exception) {
    return exception;
  }
  
  static
  {
    String[] decoded = new String[38];
    int count = 0;
    String string = "";
    int lastIndex = string.length();
    int segmentLen = 4;
    int offset = -1;
    outer:
    while (true) {
      int key = 45;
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
          segmentChars[index] = ((char)(segmentChars[index] ^ (key ^ mask)));
          index++;
        } while (index < segmentChars.length);
        String value = new String(segmentChars).intern();
        switch (stage)
        {
        case 0: 
          decoded[(count++)] = value;
          if ((offset += segmentLen) < lastIndex) {
            segmentLen = string.charAt(offset);
            break;
          }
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
          string = "";
          lastIndex = string.length();
          segmentLen = 8;
          offset = -1;
          break;
        }
        key = 90;
        segment = string.substring(++offset, offset + segmentLen);
        stage = 0;
      }
    }
  }
}
