/*
 * Builds, checks and pads the fixed 64-byte labels used by the provider. A static initializer
 * first rebuilds a table of strings from two masked literals, and the trace texts and the random
 * algorithm and provider names are then taken from that table by index. generateLabel makes a new
 * random decimal label in Latin-1. isValidLabel accepts a 64-byte label by its first byte under
 * the native or Latin-1 charset, and padLabel widens a shorter label to 64 bytes with that
 * charset's fill byte. Tracing runs only when a Debug instance was found at class load.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class LabelUtils
{
  /**
   * Stays null when no Debug instance is returned, and every trace call is guarded by a null check
   * on it.
   */
  private static Debug debug;
  private static String debugName;
  /**
   * Created only when tracing is on and used only to print label bytes inside the traced branches.
   */
  private static Base64Encoder encoder;
  /**
   * Filled once by the static initializer; the methods read it by fixed index, so the order of the
   * decoded entries matters.
   */
  private static final String[] strings;

  static
  {
    // Decode the string table from its two packed, XOR-masked parts.
    String[] table = new String[23];
    int count = 0;
    // Each chunk starts with one char holding its length, except the first, whose length is set
    // below; the chunks follow one another with no gap.
    String packed = "q6mLhP+nwyHh\031&=1`[$\023*|%|LpJb\015q6mLhP+nwa\\h\034\032=\177i@v\0036=5v]aP-h#/FbP0|9hL-\011~?n[w\0256'w\007u3x[G3\003\030q6mLhP2|3kL`P6rw9\035$\022;i2|\026k6c@`P.|5jE(P!u6}Za\004x=\010m6kee\022'q\011T\025BcG5\001^\026\015z2aLv\0216x\033nKa\034\0111wcHf\025.'w\020q6mLhP.x9h]lP+nw\015z2aLv\0216x\033nKa\034%h9|\\t\000-o#jM$\023*|%|LpP$r%/Ee\022'qw\177H`\024+s0\011^\024N{e\036&r: q6mLhP+nwaFpP4|;fM$\026-owlAe\0021x#5\011\014t$YHh\031&Q6mLh\014t$YHh\031&Q6mLh";
    int packedLength = "q6mLhP+nwyHh\031&=1`[$\023*|%|LpJb\015q6mLhP+nwa\\h\034\032=\177i@v\0036=5v]aP-h#/FbP0|9hL-\011~?n[w\0256'w\007u3x[G3\003\030q6mLhP2|3kL`P6rw9\035$\022;i2|\026k6c@`P.|5jE(P!u6}Za\004x=\010m6kee\022'q\011T\025BcG5\001^\026\015z2aLv\0216x\033nKa\034\0111wcHf\025.'w\020q6mLhP.x9h]lP+nw\015z2aLv\0216x\033nKa\034%h9|\\t\000-o#jM$\023*|%|LpP$r%/Ee\022'qw\177H`\024+s0\011^\024N{e\036&r: q6mLhP+nwaFpP4|;fM$\026-owlAe\0021x#5\011\014t$YHh\031&Q6mLh\014t$YHh\031&Q6mLh".length();
    int chunkLength = '\u001c';
    int mask = 8;
    boolean secondPart = false;
    // Starts at -1 because the loop increments before reading, which also steps past each length
    // char read at the end of a pass.
    int pos = -1;

    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

      int k = 0;
      do {
        int n;
        // The key cycles through seven values by position within the chunk, and each value is
        // combined with the part's mask before the XOR.
        switch (k % 7) {
        case 0:
          n = 21;
          break;
        case 1:
          n = 95;
          break;
        case 2:
          n = 7;
          break;
        case 3:
          n = 33;
          break;
        case 4:
          n = 12;
          break;
        case 5:
          n = 120;
          break;
        default:
          n = 74;
        }
        chars[k] = (char)(chars[k] ^ (mask ^ n));
        k++;
      } while (k < chars.length);

      table[count++] = new String(chars).intern();

      // Moves to the char after the chunk, which holds the next chunk's length; once past the end,
      // the second literal is decoded the same way with its own mask and first length.
      pos += chunkLength;
      if (pos < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondPart)
      {
        break;
      }
      packed = "\003D\037>\032\"Y\034\005KoV`I\033@\016\010\037D\031\027\027`U\003*\014J\020u\037`]AF\017\"\006v_AM\031,\004As.\013\015)\031tY\013@\017u:cR\012I(/\037nC\010C\005\0234\002\"\006[\035\003D\037>\032\"Y\034\005\0214\030eU\035\005\0113\027l\020Y\021]9\017vU\034";
      packedLength = "\003D\037>\032\"Y\034\005KoV`I\033@\016\010\037D\031\027\027`U\003*\014J\020u\037`]AF\017\"\006v_AM\031,\004As.\013\015)\031tY\013@\017u:cR\012I(/\037nC\010C\005\0234\002\"\006[\035\003D\037>\032\"Y\034\005\0214\030eU\035\005\0113\027l\020Y\021]9\017vU\034".length();
      chunkLength = '\u0011';
      mask = 122;
      secondPart = true;
      pos = -1;
    }
    strings = table;

    // Looks up the tracing instance by a name from the table, so the table must be built before
    // this line.
    debug = Debug.getInstance(strings[4]);
    debugName = strings[20];

    encoder = debug != null ? new Base64Encoder() : null;
  }

  /**
   * Returns a 64-char label: a fixed 7-byte prefix followed by random decimal digits, with '.'
   * bytes at indexes 8, 17, 26 and so on, and space padding.
   */
  protected static String generateLabel() {
    byte[] label = new byte[64];
    byte[] seed = new byte[24];
    SecureRandom random;
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, debugName, strings[12]);
    }
    try {
      // If the named algorithm or provider is not available, the default SecureRandom is used
      // instead.
      random = SecureRandom.getInstance(strings[14], strings[8]);
    } catch (NoSuchAlgorithmException e) {
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, debugName, strings[9], e);
      }
      random = new SecureRandom();
    } catch (NoSuchProviderException e) {
      if (debug != null) {
        debug.exception(Debug.TYPE_PUBLIC, debugName, strings[9], e);
      }
      random = new SecureRandom();
    }
    random.nextBytes(seed);

    // The signum of 1 keeps the value non-negative. Leading zero bytes shorten the decimal string,
    // so the digit count varies, and 24 bytes give at most 58 digits.
    String digits = new BigInteger(1, seed).toString();

    byte[] digitBytes = digits.getBytes(ByteStringCodec.latin1Charset);
    // The copy length is capped at 62, so at least the last two label bytes stay as spaces.
    int i = digits.length();
    if (i > 62) {
      i = 62;
    }
    Arrays.fill(label, (byte)32);
    System.arraycopy(digitBytes, 0, label, 0, i);
    // These seven bytes overwrite the first seven digits, so index 7 keeps a digit.
    label[0] = 73;
    label[1] = 66;
    label[2] = 77;
    label[3] = 52;
    label[4] = 55;
    label[5] = 53;
    label[6] = 56;

    // Every ninth byte separates the label parts; a trailing separator becomes a blank.
    for (int j = 8; j < i; j += 9) {
      // Example: with 54 digits, index 53 is the last digit and becomes a space, while with 58
      // digits every separator from index 8 through 53 becomes '.'.
      if (j == i - 1) {
        label[j] = 32;
      } else {
        label[j] = 46;
      }
    }

    if (debug != null) {
      debug.exit(Debug.TYPE_PUBLIC, debugName, strings[9], label);
    }

    return new String(label, ByteStringCodec.latin1Charset);
  }

  /**
   * Returns false for a null label or for one whose length is not 64. Under the native charset the
   * first unsigned byte must exceed 64; under Latin-1 it must exceed 32 and must not be 0xFF. Any
   * other case returns false. The charset must be non-null.
   */
  protected static boolean isValidLabel(byte[] label, Charset charset)
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, debugName, strings[17], strings[3] + charset.displayName() + strings[10] + encoder.encodeBuffer(label));
    }

    if (label != null)
    {
      if (label.length == 64) {
        if (charset.equals(ByteStringCodec.nativeCharset)) {
          if ((label[0] & 0xFF) > 64) {
            if (debug != null) {
              debug.text(Debug.TYPE_PUBLIC, debugName, strings[16], strings[0] + charset.displayName());
              debug.exit(Debug.TYPE_PUBLIC, debugName, strings[16], true);
            }
            return true;
          }
        }
        if (charset.equals(ByteStringCodec.latin1Charset)) {
          if ((label[0] & 0xFF) > 32) {
            if ((label[0] & 0xFF) != 0xFF) {
              if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[16], strings[6] + charset.displayName());
                debug.exit(Debug.TYPE_PUBLIC, debugName, strings[16], true);
              }
              return true;
            }
          }
        }

        if (debug != null) {
          debug.text(Debug.TYPE_PUBLIC, debugName, strings[16], strings[15] + charset.displayName() + strings[2]);
          debug.exit(Debug.TYPE_PUBLIC, debugName, strings[16], false);
        }

        return false;
      }

      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, debugName, strings[16], strings[11] + label.length + strings[21]);
        debug.exit(Debug.TYPE_PUBLIC, debugName, strings[16], false);
      }

      return false;
    }

    if (debug != null) {
      debug.text(Debug.TYPE_PUBLIC, debugName, strings[16], strings[1]);
      debug.exit(Debug.TYPE_PUBLIC, debugName, strings[16], false);
    }

    return false;
  }

  /**
   * The label must be non-null. A 64-byte label comes back as a copy. A shorter one is placed at
   * the front of a 64-byte buffer that is filled with 64 under the native charset or 32 under
   * Latin-1, so a 10-byte Latin-1 label gains 54 spaces. Any other charset, or a label longer than
   * 64 bytes, throws a RuntimeException.
   */
  protected static byte[] padLabel(byte[] label, Charset charset)
  {
    if (debug != null) {
      debug.entry(Debug.TYPE_PUBLIC, debugName, strings[19], label);
    }

    if (label.length == 64) {
      // The copy keeps the result from sharing the caller's array, as the padded branch does.
      byte[] padded = label.clone();
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, debugName, strings[7], strings[18]);
        debug.exit(Debug.TYPE_PUBLIC, debugName, strings[7], label);
      }
      return padded;
    }
    if (label.length < 64) {
      byte[] padded = new byte[64];
      if (charset.equals(ByteStringCodec.nativeCharset)) {
        Arrays.fill(padded, (byte)64);
      } else if (charset.equals(ByteStringCodec.latin1Charset)) {
        Arrays.fill(padded, (byte)32);
      } else {
        RuntimeException exception = new RuntimeException(strings[13]);
        if (debug != null) {
          debug.exception(Debug.TYPE_PUBLIC, debugName, strings[7], exception);
          debug.exit(Debug.TYPE_PUBLIC, debugName, strings[7]);
        }
        throw exception;
      }
      System.arraycopy(label, 0, padded, 0, label.length);
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, debugName, strings[7], strings[5]);
        debug.exit(Debug.TYPE_PUBLIC, debugName, strings[7], padded);
      }
      return padded;
    }
    RuntimeException exception = new RuntimeException(strings[22]);
    if (debug != null) {
      debug.exception(Debug.TYPE_PUBLIC, debugName, strings[7], exception);
      debug.exit(Debug.TYPE_PUBLIC, debugName, strings[7]);
    }
    throw exception;
  }
}
