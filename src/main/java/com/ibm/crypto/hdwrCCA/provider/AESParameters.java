/*
 * Holds AES parameters made up only of a 16-byte IV, for the JCA AlgorithmParameters framework.
 * The IV comes in from an IvParameterSpec or from DER bytes holding one OCTET STRING, and goes out
 * through the matching getters. The format arguments are not examined, so every encode and decode
 * uses that DER form.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

public final class AESParameters extends AlgorithmParametersSpi {
  private byte[] iv;
  private static final String[] strings;

  // Decodes the class's string table: each part is a run of length-prefixed, XOR-masked segments.
  static {
    String[] decoded = new String[9];
    int count = 0;
    String[] encodedParts = { "0OM\017u`VH/M\003c`\023\0129\001\016ts\032,w\014\003vqV\015vM\007sz\022Ym\005\004:w\032\030j\036[:\0340OM\021{f\005\020w\012A\177f\004\026kWA\177l\002\013xM\005{`\027%0w\014\021jf\031\011k\004\000nqV\011x\037\000wq\002\034kM\022jq\025\020\177\004\002{`\037\026w\002$\023\034<w\016\016~q\022YP;At{\002Y([Axm\002\034jM\015uz\021\012s9MA:}\000C\0236", "+l\027\012q}\002\022p\037\033ujM\022c\004\033lj\031\007pV\011qj\016\013d\037\031`{\004\015l!\010c\000\033y!\016\020{\006\016n!\036\022g\025THy=\003p\027\027d{\010\020Q\006\037b" };
    int[] keys = { 111, 116 };
    int[] firstLengths = { '\u0014', '%' };
    int[] mask = { 22, 118, 2, 14, 117, 123, 25 };
    for (int part = 0; part < encodedParts.length; part++) {
      String encoded = encodedParts[part];
      int segmentLength = firstLengths[part];
      int position = 0;
      while (true) {
        char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
        int index = 0;
        do {
          // Each character is XORed with its part's key combined with a mask entry picked by
          // position modulo 7, so the mask repeats every seven characters.
          chars[index] = (char) (chars[index] ^ (keys[part] ^ mask[index % 7]));
          index++;
        } while (index < chars.length);
        decoded[count++] = new String(chars).intern();
        position += segmentLength;
        if (position >= encoded.length()) {
          break;
        }
        // The character right after a segment gives the next segment's length and is then skipped.
        segmentLength = encoded.charAt(position);
        position++;
      }
    }
    strings = decoded;
  }

  @Override
  protected void engineInit(AlgorithmParameterSpec paramSpec)
      throws InvalidParameterSpecException {
    if (!(paramSpec instanceof IvParameterSpec)) {
      throw new InvalidParameterSpecException(strings[3]);
    }
    byte[] ivBytes = ((IvParameterSpec) paramSpec).getIV();
    if (ivBytes.length != 16) {
      throw new InvalidParameterSpecException(strings[0]);
    }
    // Stores a private copy of the array returned by getIV.
    this.iv = ivBytes.clone();
  }

  @Override
  protected void engineInit(byte[] params) throws IOException {
    DerInputStream derInputStream;
    try {
      // The DER parser can fail on truncated input with an index exception, so that exception is
      // rethrown as the IOException this method declares.
      derInputStream = new DerInputStream(params);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new IOException(e.getMessage());
    }
    byte[] ivBytes = derInputStream.getOctetString();
    // Bytes left over after the OCTET STRING are rejected, not ignored.
    if (derInputStream.available() != 0) {
      throw new IOException(strings[2]);
    }
    if (ivBytes.length != 16) {
      throw new IOException(strings[5]);
    }
    this.iv = ivBytes;
  }

  @Override
  protected void engineInit(byte[] params, String format)
      throws IOException {
    engineInit(params);
  }

  @Override
  protected AlgorithmParameterSpec engineGetParameterSpec(Class clazz)
      throws InvalidParameterSpecException {
    try {
      // The requested class must be the class named in the table or a supertype of it. If that
      // class cannot be loaded, the loader's message is appended to the error.
      if (!Class.forName(strings[8]).isAssignableFrom(clazz)) {
        throw new InvalidParameterSpecException(strings[7]);
      }
    } catch (ClassNotFoundException e) {
      throw new InvalidParameterSpecException(strings[1] + e.getMessage());
    }
    return new IvParameterSpec(this.iv);
  }

  @Override
  protected byte[] engineGetEncoded() throws IOException {
    // A 16-byte IV encodes as tag 0x04, length 0x10 and the 16 IV bytes, 18 bytes in all, which is
    // the layout engineInit(byte[]) reads back.
    DerOutputStream derOutputStream = new DerOutputStream();
    derOutputStream.putOctetString(this.iv);
    return derOutputStream.toByteArray();
  }

  @Override
  protected byte[] engineGetEncoded(String format) throws IOException {
    return engineGetEncoded();
  }

  @Override
  protected String engineToString() {
    return strings[6] + new Base64Encoder().encodeBuffer(this.iv) + strings[4];
  }
}
