/*
 * Base for message digests whose compression runs in hardware through a JITFullHardwareDigest
 * obtained by algorithm name. Input collects in a 3840-byte buffer and goes to the hardware in
 * large chunks. When the buffer is empty, a long input is passed straight from the caller's array
 * in whole blocks. Finishing hands over the buffered tail and the total byte count, reads the
 * result from the hardware state, and resets so a new message can start. Subclasses supply the
 * algorithm, digest length, initial state and block size.
 */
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
  /**
   * Loaded into the hardware digest at construction and on every reset, and its length sizes the
   * state copied in clone.
   */
  private final byte[] initialState;
  /**
   * 3840 is 60 blocks of 64 bytes or 30 blocks of 128, so a full buffer holds only whole blocks of
   * either size.
   */
  private static final int bufferSize = 3840;
  private byte[] buffer;
  private int bufferLength;
  /**
   * Counts every byte accepted since the last reset, including bytes already sent to hardware.
   */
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

    boolean available = false;
    try {
      // The flag becomes true only when this class loads, and any exception leaves it false, which
      // makes isSupportedByHardware false for every algorithm.
      Class digestClass = Class.forName(strings[6]);
      if (digestClass != null)
        available = true;
      else
        available = false;
    } catch (Exception e) {
      available = false;
    }
    hardwareAvailable = available;
  }

  protected AbstractFullHardwareSHA(String algorithm, int digestLength,
      byte[] initialState) {
    if (debug != null) {
      debug.entry(Debug.TYPE_FINE, sourceName, strings[11], new Object[] { algorithm, Integer.valueOf(digestLength) });
    }

    this.digestLength = digestLength;
    this.initialState = initialState;
    this.algorithm = algorithm;
    this.hardwareDigest = JITFullHardwareDigest.getDigest(algorithm);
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
    this.buffer = new byte[bufferSize];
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
  protected synchronized void engineUpdate(byte input) {
    // A full buffer is flushed only when another byte arrives, so it can sit at 3840 bytes until
    // the final call, which then receives all of them.
    if (this.bufferLength >= bufferSize) {
      this.hardwareDigest.update(this.buffer, bufferSize, 0);
      this.bufferLength = 0;
    }
    this.buffer[(this.bufferLength++)] = input;
    this.totalBytes += 1L;
  }

  @Override
  protected synchronized void engineUpdate(byte[] input, int offset, int length) {
    if (length <= 0) {
      return;
    }
    int inputPos = offset;
    // pending counts the bytes already buffered plus the new ones, and the loop hashes chunks
    // while more than a full buffer's worth remains.
    int pending = this.bufferLength + length;
    int blockSize = getBlockSize();

    while (pending > bufferSize) {
      int chunkLength = bufferSize;
      int chunkOffset = 0;
      byte[] chunk = this.buffer;
      if (this.bufferLength == 0) {
        // With an empty buffer, the largest whole-block prefix is hashed directly from input. For
        // example, 10000 bytes with block size 64 hashes 9984 and leaves 16, which ends the loop.
        chunkLength = pending / blockSize * blockSize;
        chunkOffset = inputPos;
        chunk = input;
      } else {
        // Otherwise the buffer is topped up and hashed. For example, 100 buffered bytes plus 5000
        // new ones copies 3740, hashes 3840 and leaves pending at 1260.
        System.arraycopy(input, inputPos, this.buffer, this.bufferLength, bufferSize - this.bufferLength);
      }

      this.hardwareDigest.update(chunk, chunkLength, chunkOffset);
      pending -= chunkLength;
      // Advances only past the bytes taken from input, which is the chunk minus what was already
      // buffered.
      inputPos += chunkLength - this.bufferLength;
      this.bufferLength = 0;
    }

    // Because pending includes the buffered count, pending minus bufferLength is the new input
    // still left to copy.
    System.arraycopy(input, inputPos, this.buffer, this.bufferLength, pending - this.bufferLength);
    this.bufferLength = pending;
    this.totalBytes += length;
  }

  @Override
  protected byte[] engineDigest() {
    if (debug != null) {
      debug.entry(Debug.TYPE_FINER, strings[0], strings[13]);
      debug.text(Debug.TYPE_FINER, sourceName, strings[14], strings[3] + this.totalBytes);
    }

    byte[] digest = new byte[this.digestLength];
    // The tail and total length go to the hardware together to finish the message, then the digest
    // is read from its state and the object resets.
    this.hardwareDigest.digestFinal(this.buffer, this.bufferLength, 0, this.totalBytes);
    this.hardwareDigest.getState(digest, 0, this.digestLength);
    resetState();
    if (debug != null) {
      String encoded = "\n" + new Base64Encoder().encodeBuffer(digest);
      debug.text(Debug.TYPE_FINER, sourceName, strings[14], strings[9] + encoded);
      debug.exit(Debug.TYPE_FINER, sourceName, strings[14]);
    }
    return digest;
  }

  @Override
  protected int engineDigest(byte[] out, int offset, int length) throws DigestException {
    DigestException e;
    if (debug != null) {
      debug.entry(Debug.TYPE_FINER, sourceName, strings[14]);
      debug.text(Debug.TYPE_FINER, sourceName, strings[14], strings[8] + this.totalBytes);
    }

    // Both the declared length and the room in out from offset must reach digestLength. For
    // example, a 32-byte digest at offset 10 of a 40-byte array fails the second check with only
    // 30 bytes free.
    if (length < this.digestLength) {
      e = new DigestException(strings[4]);
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, sourceName, strings[14], strings[4]);
        debug.exception(Debug.TYPE_PUBLIC, sourceName, strings[14], e);
        debug.exit(Debug.TYPE_FINE, sourceName, strings[14]);
      }
      throw e;
    }

    if (out.length - offset < this.digestLength) {
      e = new DigestException(strings[15]);
      if (debug != null) {
        debug.text(Debug.TYPE_PUBLIC, sourceName, strings[14], strings[15]);
        debug.exception(Debug.TYPE_PUBLIC, sourceName, strings[14], e);
        debug.exit(Debug.TYPE_FINE, sourceName, strings[14]);
      }
      throw e;
    }

    this.hardwareDigest.digestFinal(this.buffer, this.bufferLength, 0, this.totalBytes);
    this.hardwareDigest.getState(out, offset, this.digestLength);
    resetState();
    if (debug != null) {
      String encoded = "\n" + new Base64Encoder().encodeBuffer(out);
      debug.text(Debug.TYPE_FINER, sourceName, strings[14], strings[12] + encoded);
      debug.exit(Debug.TYPE_FINER, sourceName, strings[14], this.digestLength);
    }
    return this.digestLength;
  }

  @Override
  public Object clone() {
    AbstractFullHardwareSHA copy = null;
    try {
      copy = (AbstractFullHardwareSHA) super.clone();
      copy.buffer = this.buffer.clone();
      copy.bufferLength = this.bufferLength;
      // The copy gets its own hardware digest primed with this object's current intermediate
      // state, so both can continue independently. totalBytes comes over through super.clone.
      copy.hardwareDigest = JITFullHardwareDigest.getDigest(this.algorithm);
      byte[] state = new byte[this.initialState.length];
      this.hardwareDigest.getState(state, 0, state.length);
      copy.hardwareDigest.init(state);
    }
    catch (CloneNotSupportedException e) {
    }
    return copy;
  }

  public static boolean isSupportedByHardware(String algorithm) {
    // Requires both that the hardware digest class loaded and that it reports the algorithm as
    // supported.
    return (hardwareAvailable) && (JITFullHardwareDigest.isSupportedByHardware(algorithm));
  }
}
