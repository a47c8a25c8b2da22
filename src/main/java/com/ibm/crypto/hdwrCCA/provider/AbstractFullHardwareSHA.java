package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.jit.crypto.JITFullHardwareDigest;

import java.security.DigestException;
import java.security.MessageDigestSpi;

public abstract class AbstractFullHardwareSHA extends MessageDigestSpi
    implements Cloneable {
  private static Debug debug;
  private static final String sourceName;
  private final int digestLength;
  private final byte[] initialState;
  private static final int bufferSize = 3840;
  private byte[] buffer;
  private int bufferLength;
  private long totalBytes;
  private JITFullHardwareDigest hardwareDigest;
  protected String algorithm;
  private static final boolean hardwareAvailable;
  private static final String[] strings;

  // Decodes the class's string table (length-prefixed, XOR-masked segments), then sets up tracing.
  static {
    String[] decoded = new String[16];
    int count = 0;
    String[] encodedParts = { "e.N\016\011Vw(\"QY\020@u()GW\022wYGoSR\017Bsb$Q\016!Vir3BC\024roj-kA\022Pmg3Fs(u\012t$PE\024gng5F7e.N\016\011Vw(\"QY\020@u()GW\022wYGoSR\017Bsb$Q\016!Vir3BC\024roj-kA\022Pmg3Fs(u\015r.WA\014\024x\1775FSZ\024)j$MG\024\\:k4PT@V\177& W\000\014Q{u5\003T\010Q:b(DE\023@:j$MG\024\\\007n%TR#w[(e.N\016\011Vw(+JTNWh\1771WON~SR\007VL\014|{t%TA\022Q^o&FS\024\012t$PE\024gng5F\015r.WA\014\024x\1775FSZ\024\010b(DE\023@ &\027G#PT\022Uyr\007VL\014|{t%TA\022QIN\000\027G#PT\022Uyr\007VL\014|{t%TA\022QIN\000\010b(DE\023@ &", "e)BO\010WXi @U\022\014e)BO\010WXi @U\022&o2QV\023F<b2C@\003@<t(J\006\025Zsr3\005@\011@<t/@\006\002[{e4Q" };
    int[] keys = { 91, 93 };
    int[] firstLengths = { '7', '\f' };
    int[] mask = { 93, 26, 120, 123, 59, 111, 65 };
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
    sourceName = strings[2];
    debug = Debug.getInstance(strings[5]);

    boolean bool = false;
    try {
      Class localClass = Class.forName(strings[6]);
      if (localClass != null)
        bool = true;
      else
        bool = false;
    } catch (Exception localException) {
      bool = false;
    }
    hardwareAvailable = bool;
  }

  protected AbstractFullHardwareSHA(String paramString, int paramInt,
      byte[] paramArrayOfByte) {
    if (debug != null) {
      debug.entry(Debug.TYPE_FINE, sourceName, strings[11], new Object[] { paramString, Integer.valueOf(paramInt) });
    }

    this.digestLength = paramInt;
    this.initialState = paramArrayOfByte;
    this.algorithm = paramString;
    this.hardwareDigest = JITFullHardwareDigest.getDigest(paramString);
    resetState();
    if (debug != null)
      debug.exit(Debug.TYPE_FINE, sourceName, strings[10]);
  }

  private void resetState() {
    if (debug != null) {
      debug.entry(Debug.TYPE_FINE, sourceName, strings[7]);
    }
    this.hardwareDigest.init(this.initialState);
    this.totalBytes = 0L;
    this.buffer = new byte[3840];
    this.bufferLength = 0;
    if (debug != null)
      debug.exit(Debug.TYPE_FINE, sourceName, strings[1]);
  }

  @Override
  protected void engineReset() {
    resetState();
  }

  @Override
  protected int engineGetDigestLength() {
    return this.digestLength;
  }

  protected abstract int getBlockSize();

  @Override
  protected synchronized void engineUpdate(byte paramByte) {
    if (this.bufferLength >= 3840) {
      this.hardwareDigest.update(this.buffer, 3840, 0);
      this.bufferLength = 0;
    }
    this.buffer[(this.bufferLength++)] = paramByte;
    this.totalBytes += 1L;
  }

  @Override
  protected synchronized void engineUpdate(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    if (paramInt2 <= 0) {
      return;
    }
    int i = paramInt1;
    int j = this.bufferLength + paramInt2;
    int k = getBlockSize();

    while (j > 3840) {
      int l = 3840;
      int i1 = 0;
      byte[] arrayOfByte = this.buffer;
      if (this.bufferLength == 0) {
        l = j / k * k;
        i1 = i;
        arrayOfByte = paramArrayOfByte;
      } else {
        System.arraycopy(paramArrayOfByte, i, this.buffer, this.bufferLength, 3840 - this.bufferLength);
      }

      this.hardwareDigest.update(arrayOfByte, l, i1);
      j -= l;
      i += l - this.bufferLength;
      this.bufferLength = 0;
    }

    System.arraycopy(paramArrayOfByte, i, this.buffer, this.bufferLength, j - this.bufferLength);
    this.bufferLength = j;
    this.totalBytes += paramInt2;
  }

  @Override
  protected byte[] engineDigest() {
    if (debug != null) {
      debug.entry(Debug.TYPE_FINER, strings[0], strings[13]);
      debug.text(Debug.TYPE_FINER, sourceName, strings[14], strings[3] + this.totalBytes);
    }

    byte[] arrayOfByte = new byte[this.digestLength];
    this.hardwareDigest.digestFinal(this.buffer, this.bufferLength, 0, this.totalBytes);
    this.hardwareDigest.getState(arrayOfByte, 0, this.digestLength);
    resetState();
    if (debug != null) {
      String str = "\n" + new Base64Encoder().encodeBuffer(arrayOfByte);
      debug.text(Debug.TYPE_FINER, sourceName, strings[14], strings[9] + str);
      debug.exit(Debug.TYPE_FINER, sourceName, strings[14]);
    }
    return arrayOfByte;
  }

  @Override
  protected int engineDigest(byte[] paramArrayOfByte, int paramInt1, int paramInt2) throws DigestException {
    DigestException localDigestException;
    if (debug != null) {
      debug.entry(Debug.TYPE_FINER, sourceName, strings[14]);
      debug.text(Debug.TYPE_FINER, sourceName, strings[14], strings[8] + this.totalBytes);
    }

    if (paramInt2 < this.digestLength) {
      localDigestException = new DigestException(strings[4]);
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, sourceName, strings[14], strings[4]);
        debug.exception(Debug.TYPE_PUBLIC, sourceName, strings[14], localDigestException);
        debug.exit(Debug.TYPE_FINE, sourceName, strings[14]);
      }
      throw localDigestException;
    }

    if (paramArrayOfByte.length - paramInt1 < this.digestLength) {
      localDigestException = new DigestException(strings[15]);
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, sourceName, strings[14], strings[15]);
        debug.exception(Debug.TYPE_PUBLIC, sourceName, strings[14], localDigestException);
        debug.exit(Debug.TYPE_FINE, sourceName, strings[14]);
      }
      throw localDigestException;
    }

    this.hardwareDigest.digestFinal(this.buffer, this.bufferLength, 0, this.totalBytes);
    this.hardwareDigest.getState(paramArrayOfByte, paramInt1, this.digestLength);
    resetState();
    if (debug != null) {
      String str = "\n" + new Base64Encoder().encodeBuffer(paramArrayOfByte);
      debug.text(Debug.TYPE_FINER, sourceName, strings[14], strings[12] + str);
      debug.exit(Debug.TYPE_FINER, sourceName, strings[14], this.digestLength);
    }
    return this.digestLength;
  }

  @Override
  public Object clone() {
    AbstractFullHardwareSHA localAbstractFullHardwareSHA = null;
    try {
      localAbstractFullHardwareSHA = (AbstractFullHardwareSHA) super.clone();
      localAbstractFullHardwareSHA.buffer = ((byte[]) this.buffer.clone());
      localAbstractFullHardwareSHA.bufferLength = this.bufferLength;
      localAbstractFullHardwareSHA.hardwareDigest = JITFullHardwareDigest.getDigest(this.algorithm);
      byte[] arrayOfByte = new byte[this.initialState.length];
      this.hardwareDigest.getState(arrayOfByte, 0, arrayOfByte.length);
      localAbstractFullHardwareSHA.hardwareDigest.init(arrayOfByte);
    }
    catch (CloneNotSupportedException localCloneNotSupportedException) {
    }
    return localAbstractFullHardwareSHA;
  }

  public static boolean isSupportedByHardware(String paramString) {
    return (hardwareAvailable) && (JITFullHardwareDigest.isSupportedByHardware(paramString));
  }
}
