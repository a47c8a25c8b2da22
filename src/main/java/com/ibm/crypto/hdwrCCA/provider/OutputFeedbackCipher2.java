/*
 * Implements output-feedback mode over an embedded block cipher: the embedded cipher repeatedly
 * encrypts a feedback register, and the keystream it yields is XORed with the data, so decryption
 * runs the same embedded encrypt call as encryption. Callers must call setEmbeddedCipher first,
 * which sizes the register and keystream buffers and clamps the feedback size, then initKey or
 * initKeyAndParams, which load an IV into the register, before encrypt, decrypt or reset. The
 * register is state kept across calls, so each encrypt or decrypt continues the keystream where
 * the previous call stopped, until reset copies the IV back. Trace labels and exception messages
 * come from a string table built once in the static initializer.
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

/**
 * Extends SymmetricCipher so it can be driven like a block cipher, while wrapping another
 * SymmetricCipher that supplies the block transform.
 */
class OutputFeedbackCipher2 extends SymmetricCipher implements FeedbackCipher {

    /**
     * Returned by getFeedback; assigned from the string table, so it can only be set after the
     * table is built.
     */
    private static final String feedbackName;

    /**
     * Only the embedded cipher's encrypt direction is called, in both encrypt and decrypt, because
     * it only ever turns the register into keystream.
     */
    private SymmetricCipher cipher;
    /**
     * Null until an init method runs; reset before then passes null to System.arraycopy, which
     * throws NullPointerException.
     */
    private byte[] iv = null;       //save the iv

    // temporary buffer, used for encryption/decryption
    private byte[] keyStream;   //the keystream calculated by the cipher
    /**
     * One block long; holds the input for the next keystream block.
     */
    private byte[] register = null;    //the contents of the feedback register
    /**
     * -1 until setEmbeddedCipher stores the embedded cipher's positive block size.
     */
    private int blockSize = -1;     //length of register for current cipher
    /**
     * Measured in bytes, and getFeedbackSize reports it in bits; setEmbeddedCipher lowers it to
     * the block size if it is larger.
     */
    private int feedbackSize = 8;   //the feedback size in bytes

    /**
     * Null when tracing is off; each method checks it before logging.
     */
    private static Debug debug;
    private static String debugSource;

    private static final String[] strings;

    // decode the string table
    static {
        // Holds 41 entries, and count points at the next free slot.
        String[] table = new String[41];
        int count = 0;
        // Made of consecutive parts: the first part's length is the initial partLength, and each
        // later part is preceded by one char that gives its length.
        String encoded = "\004WOq#\007\037\\U`\034S;\0259GHd\"B\004\023WXv6U)5[L|2Dp\007\022W_f.F6%\006SNu:S6\023@O46D'V\\S`wW,V{JD6D#\033WHq%e2\023Q\014\021WHV;Y!\035aUn2\005\004WOq#\007\023\\_f.F6\005\021WH]\001$\025[L|2Db\037A\034z\"Z.V]N45Z-\025Y\034g>L'VPYx8AbG\013\021WHR2S&\024S_\177\005\021WH]\001\0162wo4\036`b\037A\034z\"Z.\007\036VKf\024u\003\0039t~\021\005WHQ:T'\022VYp\024_2\036WN\0039t~\017\021WHR2S&\024S_\177\004_8\0235\025]Q:>T/XQNm'B-XZXc%u\0017\034Lf8@+\022WN:\030C6\006GHR2S&\024S_\177\024_2\036WN&\007\037\\U`\034S;%8]\034b6Z+\022\022Yy5S&\022WX44_2\036WN41Y0V}zVw[-\022W!9t~4:Y&\023\022Rq2R1VSR4\036@\022\027@]y2B'\004aLq4\025\001@Sz0\026\0033a\034]\001\026.\023\\[`?\014b";
        int encodedLength = encoded.length();
        int partLength = 5;
        int position = -1;
        // Seeds the per-char mask and also marks which encoded string is being read: 8 for the
        // first, 109 for the second.
        int xorKey = 8;
        while (true) {
            // Starting from -1, this lands on the first char of a part and skips the length char
            // read at the end of the previous pass: the first part covers 0..4, its successor's
            // length sits at 5, and that part starts at 6.
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven constants by the char's index in its part, and
                // each char is XORed with xorKey ^ mask; for example, index 8 gives 8 % 7 = 1 and
                // mask 58.
                switch (index % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets identical entries share one String instance.
            table[count++] = new String(chars).intern();

            // Moves to the next part's length char, or past the end of the current string.
            position += partLength;
            if (position < encodedLength) {
                // the next part's length is stored in front of it
                partLength = encoded.charAt(position);
            } else if (xorKey == 8) {
                // continue with the second encoded string
                encoded = "`2-4_1Bw3<\025q:W{2+\016R\022\012Q{\005\007z$y\037G?K\013t2-7W6Cq6:\032\011P\024\030\\f\034lV\031\025d%6\037UscV\004y8dsKv9>\005Zi\007\013x2 Q[ \007}\"5\035\026R\022\012Q\\6Bw$y\020\022b\021>5 \005WsnE\007w2:\003K#S\025\\\"-\001G'av2=\023S0LP>)\031W!\025 W\022\012QS=C3\023\034\"W7B39<\024VsF}wa\\P*Svw\020'\014t2-3^<Dx\0040\013W\007v9:\003K#S(Z\001y\035W=@g?y\037]'\007p?<\022Y6C316\003\0228Bjw8\035U<Uz#1\034\022\014]8y\032W*\007t>/\024\\\012P\034\035\"\037\037fQ\022\025\011P\024\030#S=C|:\017t2-7W6Cq6:\032a:]v\011P\024\030\\f\034lV\031";
                encodedLength = encoded.length();
                // Once the first string is used up, the scan restarts at the second string with a
                // fixed first part length of 17, and key 109 makes the next exhaustion fall
                // through to the break.
                partLength = 17;
                position = -1;
                xorKey = 109;
            } else {
                break;
            }
        }
        strings = table;
        feedbackName = strings[14];
        // Looked up after the table is filled, because the debug component name is one of its
        // entries.
        debug = Debug.getInstance(strings[13]);
        debugSource = strings[18];
    }

    /**
     * Leaves feedbackSize at its default of 8 bytes.
     */
    OutputFeedbackCipher2() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[2]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[2]);
        }
    }

    /**
     * The size is taken in bytes and is not checked here; a value larger than the block size is
     * lowered only when setEmbeddedCipher runs later.
     */
    OutputFeedbackCipher2(int ofbFeedbackSize) {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[31],
                    new Integer(ofbFeedbackSize));
        feedbackSize = ofbFeedbackSize;
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[2]);
        }
    }

    @Override
    public String getFeedback() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[10]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[25], strings[16]);
        }
        return feedbackName;
    }

    @Override
    public byte[] getIV() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[11]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[8], iv);
        }
        // Returns the field itself, so a caller that changes the array also changes what reset
        // restores.
        return iv;
    }

    void setEmbeddedCipher(SymmetricCipher cipher)
            throws NoSuchAlgorithmException {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[15],
                    cipher);
        // The assignment inside the test stores the block size even when the check fails; a null
        // cipher short-circuits before getBlockSize is called, and a size of zero or less is
        // rejected because it sizes the buffers below.
        if (cipher == null || (blockSize = cipher.getBlockSize()) <= 0) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSource, strings[23],
                        strings[9]);
            }
            throw new NoSuchAlgorithmException(strings[20]);
        }

        this.cipher = cipher;
        // Allocated here, so any init, encrypt or decrypt call must follow this method.
        keyStream = new byte[blockSize];
        register = new byte[blockSize];

        // If the feedback size is bigger than blocksize, then
        // set it to equal to blocksize
        if (feedbackSize > blockSize) {
            feedbackSize = blockSize;
        }
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[23]);
    }

    @Override
    int getBlockSize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[5]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[33],
                    new Integer(blockSize));
        }
        return blockSize;
    }

    int getFeedbackSize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[39]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[17],
                    new Integer(feedbackSize * 8));
        }
        // The default 8 bytes is reported as 64 bits.
        return 8 * feedbackSize;
    }

    /**
     * Initializes this cipher with the given key and a random IV.
     */
    @Override
    void initKey(Key key) throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[1],
                    key);
        }
        // Keys whose format matches strings[26] are not passed to the embedded cipher; every other
        // key initializes it here. Unlike initKeyAndParams, there is no null check before
        // getFormat.
        if (!key.getFormat().equalsIgnoreCase(strings[26])) {
            cipher.initKey(key);
        }
        SecureRandom random = null;
        try {
            // If the named generator is unavailable, the default SecureRandom is used so a random
            // IV is still produced.
            random = SecureRandom.getInstance(strings[38]);
        } catch (NoSuchAlgorithmException e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugSource, strings[19],
                        e);
            }
            random = new SecureRandom();
        }
        // Needs blockSize from setEmbeddedCipher; with the initial -1, the array allocation throws
        // NegativeArraySizeException.
        iv = new byte[blockSize];  // generate a fresh random iv
        random.nextBytes(iv);
        // The register starts as the IV, so the first keystream block is the encrypted IV.
        System.arraycopy(iv, 0, register, 0, blockSize);
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[19]);
    }

    /**
     * Initializes this cipher with the given key and the IV taken from the
     * given parameters.
     */
    @Override
    void initKeyAndParams(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[19],
                    key, params);
        }
        // A null key is rejected before getFormat could dereference it.
        if (key == null) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSource, strings[19],
                        strings[28]);
            }
            throw new InvalidKeyException(strings[36]);
        }

        // The embedded cipher is keyed before the parameters are validated, so a later exception
        // in this method leaves it keyed while the register keeps its old contents.
        if (!key.getFormat().equalsIgnoreCase(strings[40]) &&
                !key.getFormat().equalsIgnoreCase(strings[37])) {
            //  Initialize the underlying cipher with the key.
            cipher.initKey(key);
        }
        // Only IvParameterSpec is accepted, and instanceof is false for null as well.
        if (params == null || !(params instanceof IvParameterSpec)) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSource, strings[19],
                        strings[4]);
            }
            throw new InvalidAlgorithmParameterException(strings[21]);
        }

        //get the rest from the params
        IvParameterSpec ivparams = (IvParameterSpec) params;
        // Stored before the length checks, so after a rejection the field holds the rejected IV.
        // DES and DESede keys need exactly 8 bytes, AES keys exactly 16, and any other key exactly
        // one block.
        this.iv = ivparams.getIV();

        //check length here for des and desede
        if ((key instanceof DESKey) || (key instanceof DESedeKey)) {
            //check to ensure that the iv is 8 bytes
            if (this.iv == null || this.iv.length != 8) {
                if (debug != null) {
                    if (this.iv == null)
                        debug.text(Debug.TYPE_PUBLIC, debugSource, strings[19],
                                strings[12]);
                    else
                        debug.text(Debug.TYPE_PUBLIC, debugSource, strings[19],
                                strings[27] + this.iv.length);
                }
                throw new InvalidAlgorithmParameterException(strings[32]);
            }
        } else if (key instanceof AESKey) {
            // check here for AES
            //check to ensure that the iv is 16 bytes
            if (this.iv == null || this.iv.length != 16) {
                if (debug != null) {
                    if (this.iv == null)
                        debug.text(Debug.TYPE_PUBLIC, debugSource, strings[19],
                                strings[24]);
                    else
                        debug.text(Debug.TYPE_PUBLIC, debugSource, strings[19],
                                strings[22] + this.iv.length);
                }
                throw new InvalidAlgorithmParameterException(strings[29]);
            }
        } else {
            // other key types: the iv must be one block long
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSource, strings[19],
                        strings[35] + key.getAlgorithm());
            }
            // The message is chosen by block size: the 8-byte message for 8-byte blocks, otherwise
            // the AES one.
            if (this.iv == null || this.iv.length != blockSize) {
                throw new InvalidAlgorithmParameterException(
                        blockSize == 8 ? strings[32] : strings[29]);
            }
        }

        // Copies blockSize bytes of the IV into the register.
        System.arraycopy(iv, 0, register, 0, blockSize);
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[19]);
    }

    /**
     * Restores the feedback register to the IV.
     */
    @Override
    public void reset() {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[0]);
        // Rewinds the keystream, so the next call produces the same keystream as the first call
        // after initialization.
        System.arraycopy(iv, 0, register, 0, blockSize);
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[6]);

    }


    /**
     * Encrypts the input buffer.
     */
    @Override
    void encrypt(byte[] in, int inOffset, int inLen,
                 byte[] out, int outOffset) throws IllegalBlockSizeException {
        if (debug != null) {
            Object args[] = {in, new Integer(inOffset), new Integer(inLen),
                    out, new Integer(outOffset)};
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[7], args);
        }

        // The part of the register kept between steps; zero means full-block feedback.
        int numLeadingUnusedBytes = blockSize - feedbackSize;

        // get number of encrypted blocks
        int encryptedBlocks = inLen / feedbackSize;
        // feedbackSize must be positive because it divides inLen; for example, blockSize 16,
        // feedbackSize 8 and inLen 20 give two full segments and 4 remaining bytes.
        int remainingBytes = inLen % feedbackSize;
        // if feedback size is equal to block size
        if (numLeadingUnusedBytes == 0) {
            while (encryptedBlocks-- > 0) {
                // The keystream depends only on the register, never on the data, which lets
                // decrypt use the same steps.
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                for (int i = 0; i < blockSize; i++) {
                    // With full-block feedback, the whole keystream block becomes the next
                    // register.
                    register[i] = keyStream[i];
                    out[i + outOffset] = (byte) (keyStream[i] ^ in[i + inOffset]);
                }
                inOffset += feedbackSize;
                outOffset += feedbackSize;
            }
            // handle remaining bytes in the last block.
            // remainingBytes should be less than blockSize
            if (remainingBytes > 0) {
                // A trailing partial segment uses one more keystream block, and only its first
                // remainingBytes bytes are written to the register and the output.
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                for (int i = 0; i < remainingBytes; i++) {
                    register[i] = keyStream[i];
                    out[i + outOffset] = (byte) (keyStream[i] ^ in[i + inOffset]);
                }
            }
            // if feedback size is less than block size
        } else {
            while (encryptedBlocks-- > 0) {
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                // The register shifts left by feedbackSize: with block 16 and feedback 8, bytes
                // 8..15 move to 0..7, and keystream bytes 0..7 then fill positions 8..15.
                System.arraycopy(register, feedbackSize, register, 0,
                        numLeadingUnusedBytes);
                for (int i = 0; i < feedbackSize; i++) {
                    register[i + numLeadingUnusedBytes] = keyStream[i];
                    out[i + outOffset] = (byte) (keyStream[i] ^ in[i + inOffset]);
                }
                inOffset += feedbackSize;
                outOffset += feedbackSize;
            }
            // handle remaining bytes in the last block.
            // remainingBytes should be less than feedbackSize
            if (remainingBytes != 0) {
                // The register still shifts by the full feedbackSize, but only remainingBytes
                // keystream bytes go into its tail; with 4 remaining bytes, positions 8..11 get
                // keystream and 12..15 keep their earlier values.
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                System.arraycopy(register, feedbackSize, register, 0,
                        numLeadingUnusedBytes);
                for (int i = 0; i < remainingBytes; i++) {
                    register[i + numLeadingUnusedBytes] = keyStream[i];
                    out[i + outOffset] = (byte) (keyStream[i] ^ in[i + inOffset]);
                }
            }
        }

        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[34]);
    }


    /**
     * Decrypts the input buffer.
     */
    @Override
    void decrypt(byte[] in, int inOffset, int inLen,
                 byte[] out, int outOffset) throws IllegalBlockSizeException {
        if (debug != null) {
            Object args[] = {in, new Integer(inOffset), new Integer(inLen),
                    out, new Integer(outOffset)};
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[3], args);
        }

        int numLeadingUnusedBytes = blockSize - feedbackSize;

        // get number of decrypted blocks
        int decryptedBlocks = inLen / feedbackSize;
        // Splits the input exactly as encrypt does, so data encrypted in equal-sized calls
        // decrypts with matching register updates.
        int remainingBytes = inLen % feedbackSize;
        // if feedback size is equal to block size
        if (numLeadingUnusedBytes == 0) {
            while (decryptedBlocks-- > 0) {
                // Uses the embedded encrypt rather than decrypt, because XOR with the same
                // keystream reverses the encryption.
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                for (int i = 0; i < blockSize; i++) {
                    register[i] = keyStream[i];
                    out[i + outOffset] = (byte) (in[i + inOffset] ^ keyStream[i]);
                }
                outOffset += feedbackSize;
                inOffset += feedbackSize;
            }
            // handle remaining bytes in the last block.
            // remainingBytes should be less than blockSize
            if (remainingBytes > 0) {
                // The partial-segment handling mirrors encrypt, so the register advances
                // identically for ciphertext and plaintext of the same length.
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                for (int i = 0; i < remainingBytes; i++) {
                    register[i] = keyStream[i];
                    out[i + outOffset] = (byte) (in[i + inOffset] ^ keyStream[i]);
                }
            }
            // if feedback size is less than block size
        } else {
            while (decryptedBlocks-- > 0) {
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                // The same shift-then-fill update as encrypt keeps both sides' registers equal
                // after each segment.
                System.arraycopy(register, feedbackSize, register, 0,
                        numLeadingUnusedBytes);
                for (int i = 0; i < feedbackSize; i++) {
                    register[i + numLeadingUnusedBytes] = keyStream[i];
                    out[i + outOffset] = (byte) (in[i + inOffset] ^ keyStream[i]);
                }
                outOffset += feedbackSize;
                inOffset += feedbackSize;
            }
            // handle remaining bytes in the last block.
            // remainingBytes should be less than feedbackSize
            if (remainingBytes != 0) {
                // Mirrors encrypt's partial segment: a full shift, with only remainingBytes
                // keystream bytes written to the tail and the output.
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                System.arraycopy(register, feedbackSize, register, 0,
                        numLeadingUnusedBytes);
                for (int i = 0; i < remainingBytes; i++) {
                    register[i + numLeadingUnusedBytes] = keyStream[i];
                    out[i + outOffset] = (byte) (in[i + inOffset] ^ keyStream[i]);
                }
            }
        }
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[30]);
    }
}
