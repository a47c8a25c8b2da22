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

class CipherFeedbackMode2
extends SymmetricCipher
implements FeedbackCipher {
    private static final String feedbackName;
    private SymmetricCipher cipher;
    private byte[] register = null;
    private byte[] keystream;
    private byte[] iv = null;
    private int blockSize = -1;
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
        return feedbackName;
    }

    @Override
    public byte[] getIV() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[18]);
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[5], this.iv);
        }
        return this.iv;
    }

    void setCipher(SymmetricCipher cipher) throws NoSuchAlgorithmException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[7], cipher);
        }
        if (cipher == null || (this.blockSize = cipher.getBlockSize()) <= 0) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[26], PVT_STRINGS[20]);
            }
            throw new NoSuchAlgorithmException(PVT_STRINGS[34]);
        }
        this.cipher = cipher;
        this.keystream = new byte[this.blockSize];
        this.register = new byte[this.blockSize];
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
        return this.feedbackBytes * 8;
    }

    @Override
    void init(Key key) throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[35], key);
        }
        this.cipher.init(key);
        SecureRandom r = null;
        try {
            r = SecureRandom.getInstance(PVT_STRINGS[33]);
        }
        catch (NoSuchAlgorithmException ex) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25], ex);
            }
            r = new SecureRandom();
        }
        this.iv = new byte[this.blockSize];
        r.nextBytes(this.iv);
        System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25]);
        }
    }

    @Override
    void init(Key key, AlgorithmParameterSpec algParams) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25], key, algParams);
        }
        if (algParams != null && algParams instanceof IvParameterSpec) {
            this.iv = ((IvParameterSpec)algParams).getIV();
            if (this.iv == null || !(this.iv.length == 8 || this.iv.length == 16)) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25], PVT_STRINGS[21]);
                }
                throw new InvalidAlgorithmParameterException(PVT_STRINGS[22]);
            }
            System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
            this.cipher.init(key);
        } else if (algParams != null && algParams instanceof RC5ParameterSpec) {
            this.iv = ((RC5ParameterSpec)algParams).getIV();
            if (this.iv == null || this.iv.length != 8) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25], PVT_STRINGS[19]);
                }
                throw new InvalidAlgorithmParameterException(PVT_STRINGS[28]);
            }
            System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
            this.cipher.init(key, algParams);
        } else if (algParams != null && algParams instanceof RC2ParameterSpec) {
            this.iv = ((RC2ParameterSpec)algParams).getIV();
            if (this.iv == null || this.iv.length != 8) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugClassName, PVT_STRINGS[25], PVT_STRINGS[3]);
                }
                throw new InvalidAlgorithmParameterException(PVT_STRINGS[8]);
            }
            System.arraycopy(this.iv, 0, this.register, 0, this.blockSize);
            this.cipher.init(key, algParams);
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
        int shift = this.blockSize - this.feedbackBytes;
        int inEnd = inOfs + inLen;
        int blocks = inLen / this.feedbackBytes;
        int remainder = inLen % this.feedbackBytes;
        if (shift == 0) {
            while (blocks > 0) {
                this.cipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < this.blockSize; ++k) {
                    this.register[k] = (byte)(this.keystream[k] ^ in[k + inOfs]);
                    out[k + outOfs] = this.register[k];
                }
                inOfs += this.feedbackBytes;
                outOfs += this.feedbackBytes;
                --blocks;
            }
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
                this.cipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                System.arraycopy(this.register, this.feedbackBytes, this.register, 0, shift);
                for (int k = 0; k < this.feedbackBytes; ++k) {
                    this.register[k + shift] = (byte)(this.keystream[k] ^ in[k + inOfs]);
                    out[k + outOfs] = this.register[k + shift];
                }
                inOfs += this.feedbackBytes;
                outOfs += this.feedbackBytes;
            }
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
        int inEnd = inOfs + inLen;
        int blocks = inLen / this.feedbackBytes;
        int remainder = inLen % this.feedbackBytes;
        if (shift == 0) {
            while (blocks > 0) {
                this.cipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                for (int k = 0; k < this.blockSize; ++k) {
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
                this.cipher.encrypt(this.register, 0, this.blockSize, this.keystream, 0);
                System.arraycopy(this.register, this.feedbackBytes, this.register, 0, shift);
                for (int k = 0; k < this.feedbackBytes; ++k) {
                    this.register[k + shift] = in[k + inOfs];
                    out[k + outOfs] = (byte)(in[k + inOfs] ^ this.keystream[k]);
                }
                outOfs += this.feedbackBytes;
                inOfs += this.feedbackBytes;
            }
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
        int n = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\b';
        int pos = -1;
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
            strArray[n++] = new String(chunk).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '$';
            pos = -1;
            seed = 42;
        }
        PVT_STRINGS = strArray;
        feedbackName = PVT_STRINGS[2];
        debug = Debug.getInstance(PVT_STRINGS[4]);
        debugClassName = PVT_STRINGS[6];
    }
}
