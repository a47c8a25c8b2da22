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
    String[] encodedParts = { "", "" };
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
          chars[index] = (char) (chars[index] ^ (keys[part] ^ mask[index % 7]));
          index++;
        } while (index < chars.length);
        decoded[count++] = new String(chars).intern();
        position += segmentLength;
        if (position >= encoded.length()) {
          break;
        }
        segmentLength = encoded.charAt(position);
        position++;
      }
    }
    strings = decoded;
  }

  @Override
  protected void engineInit(AlgorithmParameterSpec paramAlgorithmParameterSpec)
      throws InvalidParameterSpecException {
    byte[] arrayOfByte;
    if (!(paramAlgorithmParameterSpec instanceof IvParameterSpec)) {
      throw new InvalidParameterSpecException(strings[3]);
    }
    arrayOfByte = ((IvParameterSpec) paramAlgorithmParameterSpec).getIV();
    if (arrayOfByte.length != 16) {
      throw new InvalidParameterSpecException(strings[0]);
    }
    this.iv = ((byte[]) arrayOfByte.clone());
  }

  @Override
  protected void engineInit(byte[] paramArrayOfByte) throws IOException {
    DerInputStream localDerInputStream;
    try {
      localDerInputStream = new DerInputStream(paramArrayOfByte);
    } catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException1) {
      throw new IOException(localArrayIndexOutOfBoundsException1.getMessage());
    }
    byte[] arrayOfByte = localDerInputStream.getOctetString();
    if (localDerInputStream.available() != 0) {
      throw new IOException(strings[2]);
    }
    if (arrayOfByte.length != 16) {
      throw new IOException(strings[5]);
    }
    this.iv = arrayOfByte;
  }

  @Override
  protected void engineInit(byte[] paramArrayOfByte, String paramString)
      throws IOException {
    engineInit(paramArrayOfByte);
  }

  @Override
  protected AlgorithmParameterSpec engineGetParameterSpec(Class paramClass)
      throws InvalidParameterSpecException {
    try {
      if (!Class.forName(strings[8]).isAssignableFrom(paramClass)) {
        throw new InvalidParameterSpecException(strings[7]);
      }
    } catch (ClassNotFoundException localClassNotFoundException) {
      throw new InvalidParameterSpecException(strings[1] + localClassNotFoundException.getMessage());
    }
    return new IvParameterSpec(this.iv);
  }

  @Override
  protected byte[] engineGetEncoded() throws IOException {
    DerOutputStream localDerOutputStream = new DerOutputStream();
    localDerOutputStream.putOctetString(this.iv);
    return localDerOutputStream.toByteArray();
  }

  @Override
  protected byte[] engineGetEncoded(String paramString) throws IOException {
    return engineGetEncoded();
  }

  @Override
  protected String engineToString() {
    return strings[6] + new Base64Encoder().encodeBuffer(this.iv) + strings[4];
  }
}
