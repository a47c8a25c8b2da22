/*
 * Implements cipher feedback (CFB) mode over an embedded block cipher, with a configurable
 * feedback segment of up to one block. setEmbeddedCipher must be called first: it fixes the block
 * size and allocates the shift register and key stream buffer. initKey or initKeyAndParams then
 * sets the IV and copies it into the register, and reset copies it back later. encrypt and decrypt
 * both run the embedded cipher forward over the register and XOR the result with the data, feeding
 * ciphertext back into the register segment by segment. Strings used for tracing, names and
 * messages come from a table that the static initializer decodes.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.RC5ParameterSpec;

/**
 * Every public and package method traces entry and exit through debug only when it is non-null, so
 * tracing can be left off without other effects.
 */
class CipherFeedbackMode2
extends SymmetricCipher
implements FeedbackCipher {
    private static final String feedbackName;
    /**
     * Holds the only per-stream state: register is the CFB shift register, keystream is the
     * embedded cipher's output for the current segment, and iv is the starting value that reset
     * restores.
     */
    private SymmetricCipher cipher;
    private byte[] register = null;
    private byte[] keystream;
    private byte[] iv = null;
    private int blockSize = -1;
    /**
     * Segment size in bytes, 8 unless the constructor sets it, and lowered to the block size once
     * the embedded cipher is known.
     */
    private int feedbackBytes = 8;
    private static Debug debug;
    private static String debugClassName;
    private static final String[] PVT_STRINGS;

    CipherFeedbackMode2() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[16]);
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[12]);
        }
    }

    /**
     * The value must be positive because encrypt and decrypt divide by it, and it is capped to the
     * block size by setEmbeddedCipher.
     */
    CipherFeedbackMode2(int n_bytes) {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[12], new Integer(n_bytes));
        }
        this.feedbackBytes = n_bytes;
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[12]);
        }
    }

    @Override
    public String getFeedback() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[27]);
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[17], PVT_STRINGS[15]);
        }
        // Returns a fixed mode name taken from the decoded string table, not anything computed
        // from the current settings.
        return feedbackName;
    }

    @Override
    public byte[] getIV() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[18]);
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[5], this.iv);
        }
        // Returns the field itself, so a caller writing into the result changes what reset later
        // restores.
        return this.iv;
    }

    void setEmbeddedCipher(SymmetricCipher cipher) throws NoSuchAlgorithmException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[7], cipher);
        }
        // The assignment inside the condition records the block size before testing it, so a
        // cipher reporting zero or a negative size is rejected with blockSize already overwritten.
        if (cipher == null || (this.blockSize = cipher.getBlockSize()) <= 0) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[26], PVT_STRINGS[20]);
            }
            throw new NoSuchAlgorithmException(PVT_STRINGS[34]);
        }
        this.cipher = cipher;
        // Both buffers are sized to one block here, which is why key and IV setup cannot run
        // before this method.
        this.keystream = new byte[this.blockSize];
        this.register = new byte[this.blockSize];
        // Clamping keeps shift in encrypt and decrypt at zero or more. For example, a request for
        // 16 feedback bytes on an 8-byte cipher becomes 8.
        if (this.feedbackBytes > this.blockSize) {
            this.feedbackBytes = this.blockSize;
        }
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[26]);
        }
    }

    @Override
    int getBlockSize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[9]);
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[32], new Integer(this.blockSize));
        }
        return this.blockSize;
    }

    int getFeedbackBits() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[1]);
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[13], new Integer(this.feedbackBytes * 8));
        }
        // Reports the segment size in bits. The default 8 bytes gives 64.
        return this.feedbackBytes * 8;
    }

    @Override
    void initKey(Key key) throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[35], key);
        }
        // The key goes to the embedded cipher before any IV exists, so a rejected key leaves iv
        // and register unchanged.
        this.cipher.initKey(key);
        SecureRandom r = null;
        try {
            // Asks for a named SecureRandom algorithm and falls back to the platform default if
            // that algorithm is not available.
            r = SecureRandom.getInstance(PVT_STRINGS[33]);
        }
        catch (NoSuchAlgorithmException ex) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25], ex);
            }
            r = new SecureRandom();
        }
        // A fresh random IV of one block is made on each key-only init, and the register starts
        // from it. A caller needs getIV to learn this value for decryption.
        this.iv = new byte[this.blockSize];
        r.nextBytes(this.iv);
        System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25]);
        }
    }

    @Override
    void initKeyAndParams(Key key, AlgorithmParameterSpec algParams) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25], key, algParams);
        }
        if (algParams != null && algParams instanceof IvParameterSpec) {
            this.iv = ((IvParameterSpec)algParams).getIV();
            // For a plain IV spec, the IV must match the embedded cipher's block size exactly, and
            // the embedded cipher gets the key only.
            if (this.iv == null || this.iv.length != this.blockSize) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25], PVT_STRINGS[21]);
                }
                throw new InvalidAlgorithmParameterException(PVT_STRINGS[22]);
            }
            // The register is loaded before the key is passed on, so a key failure here leaves the
            // register holding the new IV.
            System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
            this.cipher.initKey(key);
        } else if (algParams != null && algParams instanceof RC5ParameterSpec) {
            this.iv = ((RC5ParameterSpec)algParams).getIV();
            // RC5 and RC2 specs must carry an 8-byte IV. Unlike the plain IV case, the whole spec
            // is forwarded so the embedded cipher also sees its other parameters.
            if (this.iv == null || this.iv.length != 8) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25], PVT_STRINGS[19]);
                }
                throw new InvalidAlgorithmParameterException(PVT_STRINGS[28]);
            }
            System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
            this.cipher.initKeyAndParams(key, algParams);
        } else if (algParams != null && algParams instanceof RC2ParameterSpec) {
            this.iv = ((RC2ParameterSpec)algParams).getIV();
            if (this.iv == null || this.iv.length != 8) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25], PVT_STRINGS[3]);
                }
                throw new InvalidAlgorithmParameterException(PVT_STRINGS[8]);
            }
            System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
            this.cipher.initKeyAndParams(key, algParams);
        } else {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25], PVT_STRINGS[23]);
            }
            throw new InvalidAlgorithmParameterException(PVT_STRINGS[14]);
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25]);
        }
    }

    @Override
    public void reset() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[24]);
        }
        // Restarts the stream from the saved IV. It needs one of the init methods to have run
        // first, or iv is null.
        System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[11]);
        }
    }

    @Override
    void encrypt(byte[] in, int inOfs, int inLen, byte[] out, int outOfs) throws IllegalBlockSizeException {
        if (debug != null) {
            Object[] args = new Object[]{in, new Integer(inOfs), new Integer(inLen), out, new Integer(outOfs)};
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[10], args);
        }
        // Splits the input into whole segments plus a tail. For example, with a 16-byte block,
        // 8-byte segments and 20 input bytes, shift is 8, blocks is 2 and remainder is 4.
        int shift = this.blockSize - this.feedbackBytes;
        int blocks = inLen / this.feedbackBytes;
        int remainder = inLen % this.feedbackBytes;
        // With full-block feedback, each ciphertext block replaces the whole register, so no
        // shifting is needed and the inner loop spans the full block.
        if (shift == 0) {
            while (blocks > 0) {
                // The key stream comes from encrypting the current register before any of it is
                // replaced.
                this.cipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < this.blockSize; ++k) {
                    this.register[k] = (byte)(this.keystream[k] ^ in[k + inOfs]);
                    out[k + outOfs] = this.register[k];
                }
                // Offsets advance by feedbackBytes, which equals blockSize in this branch,
                // matching the bytes just written.
                inOfs += this.feedbackBytes;
                outOfs += this.feedbackBytes;
                --blocks;
            }
            // A short tail uses a fresh key stream but replaces only the first remainder bytes of
            // the register. For example, a 4-byte tail on an 8-byte block leaves register bytes 4
            // to 7 from the previous block.
            if (remainder > 0) {
                this.cipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < remainder; ++k) {
                    this.register[k] = (byte)(this.keystream[k] ^ in[k + inOfs]);
                    out[k + outOfs] = this.register[k];
                }
            }
        } else {
            // Shift the register left by the feedback size and append the new ciphertext
            for (; blocks > 0; --blocks) {
                // Encryption of the register must happen before the shift, because the key stream
                // depends on the register's old contents.
                this.cipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                // Moves bytes feedbackBytes to blockSize-1 down to the front. With a 16-byte block
                // and 8-byte segments, bytes 8 to 15 move to 0 to 7, and the new ciphertext fills
                // 8 to 15.
                System.arraycopy(this.register, this.feedbackBytes, this.register, 0, shift);
                for (int k = 0; k < this.feedbackBytes; ++k) {
                    this.register[k + shift] = (byte)(this.keystream[k] ^ in[k + inOfs]);
                    out[k + outOfs] = this.register[k + shift];
                }
                inOfs += this.feedbackBytes;
                outOfs += this.feedbackBytes;
            }
            // A partial segment still shifts by a full feedbackBytes, but only the first remainder
            // slots of the tail get new ciphertext.
            if (remainder != 0) {
                this.cipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                System.arraycopy(this.register, this.feedbackBytes, this.register, 0, shift);
                for (int k = 0; k < remainder; ++k) {
                    this.register[k + shift] = (byte)(this.keystream[k] ^ in[k + inOfs]);
                    out[k + outOfs] = this.register[k + shift];
                }
            }
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[29]);
        }
    }

    @Override
    void decrypt(byte[] in, int inOfs, int inLen, byte[] out, int outOfs) throws IllegalBlockSizeException {
        if (debug != null) {
            Object[] args = new Object[]{in, new Integer(inOfs), new Integer(inLen), out, new Integer(outOfs)};
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[30], args);
        }
        int shift = this.blockSize - this.feedbackBytes;
        int blocks = inLen / this.feedbackBytes;
        int remainder = inLen % this.feedbackBytes;
        if (shift == 0) {
            while (blocks > 0) {
                // Decryption also uses the embedded cipher's forward operation, because in CFB the
                // key stream is always produced by encrypting the register.
                this.cipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < this.blockSize; ++k) {
                    // The register takes the incoming ciphertext, not the recovered plaintext, so
                    // it matches what encrypt stored and both sides stay in step.
                    this.register[k] = in[k + inOfs];
                    out[k + outOfs] = (byte)(in[k + inOfs] ^ this.keystream[k]);
                }
                outOfs += this.feedbackBytes;
                inOfs += this.feedbackBytes;
                --blocks;
            }
            if (remainder > 0) {
                this.cipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < remainder; ++k) {
                    this.register[k] = in[k + inOfs];
                    out[k + outOfs] = (byte)(in[k + inOfs] ^ this.keystream[k]);
                }
            }
        } else {
            // Shift the register left by the feedback size and append the incoming ciphertext
            for (; blocks > 0; --blocks) {
                // Same register handling as in encrypt: generate the key stream, shift, then
                // append the ciphertext segment read from the input.
                this.cipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                System.arraycopy(this.register, this.feedbackBytes, this.register, 0, shift);
                for (int k = 0; k < this.feedbackBytes; ++k) {
                    this.register[k + shift] = in[k + inOfs];
                    out[k + outOfs] = (byte)(in[k + inOfs] ^ this.keystream[k]);
                }
                outOfs += this.feedbackBytes;
                inOfs += this.feedbackBytes;
            }
            // The tail follows the same shift-then-partial-fill pattern as in encrypt, so a stream
            // split the same way decrypts back to the original.
            if (remainder != 0) {
                this.cipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                System.arraycopy(this.register, this.feedbackBytes, this.register, 0, shift);
                for (int k = 0; k < remainder; ++k) {
                    this.register[k + shift] = in[k + inOfs];
                    out[k + outOfs] = (byte)(in[k + inOfs] ^ this.keystream[k]);
                }
            }
        }
        if (debug != null) {
            debug.text(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[31], PVT_STRINGS[0] + out.toString());
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[31]);
        }
    }

    static {
        // Decodes the class's string table from length-prefixed, XOR-masked chunks
        String[] strArray = new String[36];
        // n counts the decoded entries written into strArray.
        int n = 0;
        String packed = "R6.h/v@\035\017Z&.^?g\036_\"9s\030k\016N\003~\005\030\035o\000h8\023TZT0zv/n\026\035,(84m\016\035{zz#v\037N\007U'-j\031A;\005Z&.Q\0143^,763`\027\023 (a*v\025\023+>o(A9|m*j5t\023Y&(6\031k\012U&(^?g\036_\"9s\027m\036Xq\021N&.]7`\037Y'?|\031k\012U&(\037i+?8\010AH\035\012\01487w\011Ic8}z:Z_:.})\"\026R-=\014Z&.Z6m\031V\0203b?\007X-9j#r\016\005O&)}.\023~**p?p<X&>z;a\021p,>}h\017Z&.^?g\036_\"9s\030k\016N8~\005\03087m\036Xc4}?f\011\035\"48\023t*\\1;u?v\037O\020*}9.Zo\000h85pZo\000o8*c\010\\.?l?p\011\003~\005\030\023~**p?p<X&>z;a\021p,>}h\013Z&.^?g\036_\"9s\005Z&.Q\014\035o\000o8\023TZT0zv/n\026\035,(84m\016\035{zz#v\037N";
        int packedLength = packed.length();
        // Each packed string is a run of chunks, and each chunk is preceded by a character giving
        // its length. The first chunk's length is set here instead, and pos starts at -1 so the
        // increment lands on its first character.
        int chunkLength = '\b';
        int pos = -1;
        // The seed is combined with a seven-step mask, chosen by each character's index within its
        // chunk, and the pair is XORed into that character.
        int seed = 83;
        boolean lastPart = false;
        while (true) {
            ++pos;
            char[] chunk = packed.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chunk[k] = (char)(chunk[k] ^ (seed ^ mask));
                ++k;
            } while (k < chunk.length);
            // Decoded strings are interned and stored in order, so table positions stay fixed
            // across both packed strings.
            strArray[n++] = new String(chunk).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                // After a chunk, pos sits on the next length character, which becomes the size of
                // the following chunk.
                chunkLength = packed.charAt(pos);
                continue;
            }
            // The loop decodes two packed strings in turn, each with its own first-chunk length
            // and seed, and stops when the second one runs out.
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "'SS\011F\011#-I\003\017V\027odUQAA\027l'Q\003\022J\001fdXF\015L\014#u\037\015l\003\010P[m1VOAL\011#*UWA\033[l6\032\022W\003\031z0_P!\020RFAj-#)OP\025\003\031fd\002\003\016Q[2r\032A\030W\036pdVL\017D%4[Q\000N\036w!HPAB\011fdUEAB\025#1TP\024S\013l6NF\005\003\020j*^\0056_P\004W\007-TJ\025h\036z\0217_W$N\031f ^F\005`\022s,_Q\013#_W'F\036g&[@\012\037\020RFAq86dsuAN\016p0\032A\004\003C#&CW\004P[o+TD\007!T@\023Z\013w\007 _@\023Z\013w\007 _@\023Z\013w\014#_W#O\024`/iJ\033F\011\007yb3B\025g+W%\012U\003\027B\027j \032F\014A\036g _GA@\022s,_QAE\024qdye#\003\026l _\007-TJ\025h\036z";
            packedLength = packed.length();
            chunkLength = '$';
            pos = -1;
            seed = 42;
        }
        PVT_STRINGS = strArray;
        // These three values are read from the finished table, so they can only be set after both
        // packed strings are decoded. debug may still come back null, which switches tracing off.
        feedbackName = PVT_STRINGS[2];
        debug = Debug.getInstance(PVT_STRINGS[4]);
        debugClassName = PVT_STRINGS[6];
    }
}
