package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidParameterException;

/**
 * <p>This final class contains the attributes of an RSA private key visible only
 * to the provider.</p>
 * <p>This class contains the following attributes for private RSA keys:&nbsp;
 * key type and key usage.</p>
 */
public final class RSAKeyHWAttributes implements KeyHWAttributes
{
  static final long serialVersionUID = -3356106334989837048L;

  /** <p>The key type.</p> */
  byte keyType = 0;

  /** <p>The key usage.</p> */
  byte keyUsage = 0;

  // Static Debug class interface
  private static Debug debug = null;
  private static String className = null;


  private static final String messages[];

  static
  {
    String[] table = new String[21];
    int count = 0;

    // Two encoded groups of length-prefixed entries; the length of each group's
    // first entry is given separately. Every char is XOR-ed with the group key
    // and a mask that repeats every 7 chars.
    String[] groups = { "", "" };
    int[] firstLengths = { 10, 7 };
    int[] groupKeys = { 106, 3 };

    for (int groupIndex = 0; groupIndex < groups.length; groupIndex++)
    {
      String group = groups[groupIndex];
      int length = firstLengths[groupIndex];
      int pos = -1;

      while (true)
      {
        pos++;
        char[] chars = group.substring(pos, pos + length).toCharArray();
        int idx = 0;

        do
        {
          int mask;
          switch (idx % 7)
          {
            case 0:
              mask = 70;
              break;
            case 1:
              mask = 98;
              break;
            case 2:
              mask = 33;
              break;
            case 3:
              mask = 109;
              break;
            case 4:
              mask = 7;
              break;
            case 5:
              mask = 82;
              break;
            default:
              mask = 2;
              break;
          }

          chars[idx] = (char) (chars[idx] ^ (groupKeys[groupIndex] ^ mask));
          idx++;
        }
        while (idx < chars.length);

        table[count++] = new String(chars).intern();

        pos += length;
        if (pos >= group.length())
        {
          break;
        }
        length = group.charAt(pos);
      }
    }

    messages = table;

    // Initialize the Debug class
    debug = Debug.getInstance(messages[9]);
    className = messages[7];
  }



  /**
   * <p>The constructor for this class. All attribute values must be passed to
   * the class as arguments.</p>
   *
   * @param   type   The type of key (0, 1 or 2).
   * @param usage The usage for the key (3 or 4)
   */
  public RSAKeyHWAttributes(byte type, byte usage)
                            throws InvalidParameterException
  {
    if (debug != null)
    {
      debug.entry(Debug.TYPE_PUBLIC, className, messages[4],
                  Byte.valueOf(type),
                  Byte.valueOf(usage));
    }

    if ((type == 0)
        || (type == 1)
        || (type == 2))
    {
      keyType = type;
    }
    else
    {
      if (debug != null)
      {
        debug.text(Debug.TYPE_PUBLIC, className, messages[13], messages[2]);
      }

      throw new InvalidParameterException(messages[16]);
    }

    if ((usage == 3)
        || (usage == 4))
    {
      keyUsage = usage;
    }
    else
    {
      if (debug != null)
      {
        debug.text(Debug.TYPE_PUBLIC, className, messages[13], messages[18]);
      }

      throw new InvalidParameterException(messages[15]);
    }

    if (debug != null)
    {
      debug.exit(Debug.TYPE_PUBLIC, className, messages[13]);
    }
  }

  

  /**
   * Returns the key type associated with this key.
   *
   * @return  The key type
   */
  @Override
  public byte getKeyType()
  {
    if (debug != null)
    {
      debug.entry(Debug.TYPE_PUBLIC, className, messages[0]);
      debug.exit(Debug.TYPE_PUBLIC, className, messages[12],
                 keyType);
    }

    return keyType;
  }


  
  /**
   * Returns the key usage associated with this key.
   *
   * @return  The key usage
   */
  @Override
  public byte getKeyUsage()
  {
    if (debug != null)
    {
      debug.entry(Debug.TYPE_PUBLIC, className, messages[3]);
      debug.exit(Debug.TYPE_PUBLIC, className, messages[20],
                 keyUsage);
    }

    return keyUsage;
  }



  /**
   * Returns a string containing information about the RSA HWA.
   *
   * @return  A string describing the key type and key usage.
   */
  @Override
  public String toString()
  {
    String result = messages[10];

    if (keyType == 2)
    {
      result = result + messages[19];
    }
    else if (keyType == 0)
    {
      result = result + messages[5];
    }
    else if (keyType == 1)
    {
      result = result + messages[8];
    }
    else
    {
      result = result + messages[6];
    }

    result = result + messages[14];

    if (keyUsage == 4)
    {
      result = result + messages[17];
    }
    else if (keyUsage == 3)
    {
      result = result + messages[11];
    }
    else
    {
      result = result + messages[1];
    }

    result = result + "";

    return result;
  }

}
