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
    String[] groups = { "Km?L\010A<Ux.\007Yf i\002O\006\031Gm2'\031A\030I(\"tMV\007X({+M\011HCzk5\013Km?L\010A=_i,b\022~[\012L\010A {I?s\037Q\012Y|.t(\034(cl\010AH_|$u\010\\HEfks\005]H|C\017TMM\006Hm9'\014\030\004Mj.kD\007Yf i\002O\0062Og&)\004Z\005\002k9~\035L\007\002`/p\037{+m&;u\002N\001Hm9)?k)gm2O:y\034Xz\"e\030L\015_#\035(cl\010AH^m?f\004V\015H(\"iML\000I((h\035J\007Om8t\002JA", "-\005U\034G\022@\037\0272c%a(I\022 V\032v8c0\025G\035>qj \030\002\032}!de\\\002\023vA\012\035m6o$\025W\034a\"!*\017N\027-\012\"\004V%a(U<\021G\022\0272c%a(I\022 V\032v8c0\025G\035\016iAI\013}qt6\000E\013$l!N\0272cNo4xe\024Q\017c4!(\024Q\032$3deR\002Fw8f+\000V\033v4re\016L\002}x!*\023\002Z$yj \030\002\003e?`\"\004O\013j%!$\017FNw8f+\000V\033v4rlF\0272cNo4xe\025[\036aql0\022VNf4!uA\012>O\025Re\015C\014a=(iA\023N,#d1\000K\000a5!.\004[G$>seS\002Fo4xe\025M\005a?(!qA\012\005a(!(\000L\017c4l \017VNe?ee\022K\011j0u0\023G\035-\027.\004[Nq\"`\"\004\002\007wqo*\025\002]$>seU%wA\012\005a(!1\016I\013jqi \015FNf(!1\011GNe!q)\010A\017p8n+H\013\"\004V%a(T6\000E\013" };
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

    return result;
  }

}
