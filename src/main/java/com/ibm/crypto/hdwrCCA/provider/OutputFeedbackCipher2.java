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

class OutputFeedbackCipher2 extends SymmetricCipher implements FeedbackCipher {

    private static final String feedbackName;

    private SymmetricCipher cipher;
    private byte[] iv = null;       //save the iv

    // temporary buffer, used for encryption/decryption
    private byte[] keyStream;   //the keystream calculated by the cipher
    private byte[] register = null;    //the contents of the feedback register
    private int blockSize = -1;     //length of register for current cipher
    private int feedbackSize = 8;   //the feedback size in bytes

    private static Debug debug;
    private static String debugSource;

    private static final String[] _ClassName;

    // decode the string table
    static {
        String[] table = new String[41];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int partLength = 5;
        int position = -1;
        int xorKey = 8;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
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
            table[count++] = new String(chars).intern();

            position += partLength;
            if (position < encodedLength) {
                // the next part's length is stored in front of it
                partLength = encoded.charAt(position);
            } else if (xorKey == 8) {
                // continue with the second encoded string
                encoded = "";
                encodedLength = encoded.length();
                partLength = 17;
                position = -1;
                xorKey = 109;
            } else {
                break;
            }
        }
        _ClassName = table;
        feedbackName = _ClassName[14];
        debug = Debug.getInstance(_ClassName[13]);
        debugSource = _ClassName[18];
    }

    OutputFeedbackCipher2() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, _ClassName[2]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, _ClassName[2]);
        }
    }

    OutputFeedbackCipher2(int ofbFeedbackSize) {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugSource, _ClassName[31],
                    new Integer(ofbFeedbackSize));
        feedbackSize = ofbFeedbackSize;
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugSource, _ClassName[2]);
        }
    }

    @Override
    public String getFeedback() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, _ClassName[10]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, _ClassName[25], _ClassName[16]);
        }
        return feedbackName;
    }

    @Override
    public byte[] getIV() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, _ClassName[11]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, _ClassName[8], iv);
        }
        return iv;
    }

    void initCipher(SymmetricCipher cipher)
            throws NoSuchAlgorithmException {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugSource, _ClassName[15],
                    cipher);
        if (cipher == null || (blockSize = cipher.getBlockSize()) <= 0) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSource, _ClassName[23],
                        _ClassName[9]);
            }
            throw new NoSuchAlgorithmException(_ClassName[20]);
        }

        this.cipher = cipher;
        keyStream = new byte[blockSize];
        register = new byte[blockSize];

        // If the feedback size is bigger than blocksize, then
        // set it to equal to blocksize
        if (feedbackSize > blockSize) {
            feedbackSize = blockSize;
        }
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugSource, _ClassName[23]);
    }

    @Override
    int getBlockSize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, _ClassName[5]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, _ClassName[33],
                    new Integer(blockSize));
        }
        return blockSize;
    }

    int getFeedbackSize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, _ClassName[39]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, _ClassName[17],
                    new Integer(feedbackSize * 8));
        }
        return 8 * feedbackSize;
    }

    /**
     * Initializes this cipher with the given key and a random IV.
     */
    @Override
    void init(Key key) throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, _ClassName[1],
                    key);
        }
        if (!key.getFormat().equalsIgnoreCase(_ClassName[26])) {
            cipher.init(key);
        }
        SecureRandom random = null;
        try {
            random = SecureRandom.getInstance(_ClassName[38]);
        } catch (NoSuchAlgorithmException e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugSource, _ClassName[19],
                        e);
            }
            random = new SecureRandom();
        }
        iv = new byte[blockSize];  // generate a fresh random iv
        random.nextBytes(iv);
        System.arraycopy(iv, 0, register, 0, blockSize);
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugSource, _ClassName[19]);
    }

    /**
     * Initializes this cipher with the given key and the IV taken from the
     * given parameters.
     */
    @Override
    void init(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, _ClassName[19],
                    key, params);
        }
        if (key == null) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSource, _ClassName[19],
                        _ClassName[28]);
            }
            throw new InvalidKeyException(_ClassName[36]);
        }

        if (!key.getFormat().equalsIgnoreCase(_ClassName[40]) &&
                !key.getFormat().equalsIgnoreCase(_ClassName[37])) {
            //  Initialize the underlying cipher with the key.
            cipher.init(key);
        }
        if (params == null || !(params instanceof IvParameterSpec)) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSource, _ClassName[19],
                        _ClassName[4]);
            }
            throw new InvalidAlgorithmParameterException(_ClassName[21]);
        }

        //get the rest from the params
        IvParameterSpec ivparams = (IvParameterSpec) params;
        this.iv = ivparams.getIV();

        //check length here for des and desede
        if ((key instanceof DESKey) || (key instanceof DESedeKey)) {
            //check to ensure that the iv is 8 bytes
            if (this.iv == null || this.iv.length != 8) {
                if (debug != null) {
                    if (this.iv == null)
                        debug.text(Debug.TYPE_PUBLIC, debugSource, _ClassName[19],
                                _ClassName[12]);
                    else
                        debug.text(Debug.TYPE_PUBLIC, debugSource, _ClassName[19],
                                _ClassName[27] + this.iv.length);
                }
                throw new InvalidAlgorithmParameterException(_ClassName[32]);
            }
        } else if (key instanceof AESKey) {
            // check here for AES
            //check to ensure that the iv is 16 bytes
            if (this.iv == null || this.iv.length != 16) {
                if (debug != null) {
                    if (this.iv == null)
                        debug.text(Debug.TYPE_PUBLIC, debugSource, _ClassName[19],
                                _ClassName[24]);
                    else
                        debug.text(Debug.TYPE_PUBLIC, debugSource, _ClassName[19],
                                _ClassName[22] + this.iv.length);
                }
                throw new InvalidAlgorithmParameterException(_ClassName[29]);
            }
        } else {
            // other key types: the iv length is not checked here
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSource, _ClassName[19],
                        _ClassName[35] + key.getAlgorithm());
            }
        }

        System.arraycopy(iv, 0, register, 0, blockSize);
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugSource, _ClassName[19]);
    }

    /**
     * Restores the feedback register to the IV.
     */
    @Override
    public void reset() {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugSource, _ClassName[0]);
        System.arraycopy(iv, 0, register, 0, blockSize);
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugSource, _ClassName[6]);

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
            debug.entry(Debug.TYPE_PUBLIC, debugSource, _ClassName[7], args);
        }

        int numLeadingUnusedBytes = blockSize - feedbackSize;
        int inEnd = inOffset + inLen;

        // get number of encrypted blocks
        int encryptedBlocks = inLen / feedbackSize;
        int remainingBytes = inLen % feedbackSize;
        // if feedback size is equal to block size
        if (numLeadingUnusedBytes == 0) {
            while (encryptedBlocks-- > 0) {
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                for (int i = 0; i < blockSize; i++) {
                    out[i + outOffset]
                            = register[i] = (byte) (keyStream[i] ^ in[i + inOffset]);
                }
                inOffset += feedbackSize;
                outOffset += feedbackSize;
            }
            // handle remaining bytes in the last block.
            // remainingBytes should be less than blockSize
            if (remainingBytes > 0) {
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                for (int i = 0; i < remainingBytes; i++) {
                    out[i + outOffset]
                            = register[i] = (byte) (keyStream[i] ^ in[i + inOffset]);
                }
            }
            // if feedback size is less than block size
        } else {
            while (encryptedBlocks-- > 0) {
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                System.arraycopy(register, feedbackSize, register, 0,
                        numLeadingUnusedBytes);
                for (int i = 0; i < feedbackSize; i++) {
                    out[i + outOffset] = register[i + numLeadingUnusedBytes]
                            = (byte) (keyStream[i] ^ in[i + inOffset]);
                }
                inOffset += feedbackSize;
                outOffset += feedbackSize;
            }
            // handle remaining bytes in the last block.
            // remainingBytes should be less than feedbackSize
            if (remainingBytes != 0) {
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                System.arraycopy(register, feedbackSize, register, 0,
                        numLeadingUnusedBytes);
                for (int i = 0; i < remainingBytes; i++) {
                    out[i + outOffset] = register[i + numLeadingUnusedBytes]
                            = (byte) (keyStream[i] ^ in[i + inOffset]);
                }
            }
        }

        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugSource, _ClassName[34]);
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
            debug.entry(Debug.TYPE_PUBLIC, debugSource, _ClassName[3], args);
        }

        int numLeadingUnusedBytes = blockSize - feedbackSize;
        int inEnd = inOffset + inLen;

        // get number of decrypted blocks
        int decryptedBlocks = inLen / feedbackSize;
        int remainingBytes = inLen % feedbackSize;
        // if feedback size is equal to block size
        if (numLeadingUnusedBytes == 0) {
            while (decryptedBlocks-- > 0) {
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                for (int i = 0; i < blockSize; i++) {
                    register[i] = in[i + inOffset];
                    out[i + outOffset] = (byte) (in[i + inOffset] ^ keyStream[i]);
                }
                outOffset += feedbackSize;
                inOffset += feedbackSize;
            }
            // handle remaining bytes in the last block.
            // remainingBytes should be less than blockSize
            if (remainingBytes > 0) {
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                for (int i = 0; i < remainingBytes; i++) {
                    register[i] = in[i + inOffset];
                    out[i + outOffset] = (byte) (in[i + inOffset] ^ keyStream[i]);
                }
            }
            // if feedback size is less than block size
        } else {
            while (decryptedBlocks-- > 0) {
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                System.arraycopy(register, feedbackSize, register, 0,
                        numLeadingUnusedBytes);
                for (int i = 0; i < feedbackSize; i++) {
                    register[i + numLeadingUnusedBytes] = in[i + inOffset];
                    out[i + outOffset] = (byte) (in[i + inOffset] ^ keyStream[i]);
                }
                outOffset += feedbackSize;
                inOffset += feedbackSize;
            }
            // handle remaining bytes in the last block.
            // remainingBytes should be less than feedbackSize
            if (remainingBytes != 0) {
                cipher.encrypt(register, 0, blockSize, keyStream, 0);
                System.arraycopy(register, feedbackSize, register, 0,
                        numLeadingUnusedBytes);
                for (int i = 0; i < remainingBytes; i++) {
                    register[i + numLeadingUnusedBytes] = in[i + inOffset];
                    out[i + outOffset] = (byte) (in[i + inOffset] ^ keyStream[i]);
                }
            }
        }
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugSource, _ClassName[30]);
    }
}
