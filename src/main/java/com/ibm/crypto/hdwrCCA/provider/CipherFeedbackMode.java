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
 * Feedback mode over a block cipher: each input block is XORed into the
 * feedback register before encryption, and the register then becomes
 * the XOR of the plaintext and ciphertext blocks.
 */
class CipherFeedbackMode extends SymmetricCipher implements FeedbackCipher
{
    private int blockSize = -1;
    
    private byte[] iv;
    
    private byte[] feedbackRegister;
    
    private SymmetricCipher cipher;
    
    private static final String feedbackName;
    
    private static final Debug debug;
    
    private static final String debugSource;
    
    private static final String[] strings;
    
    @Override
    public String getFeedback() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[1]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[28], strings[18]);
        }
        return strings[25];
    }
    
    void setEmbeddedCipher(final SymmetricCipher cipher) throws NoSuchAlgorithmException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[19], cipher);
        }
        if (cipher == null || (this.blockSize = cipher.getBlockSize()) <= 0) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSource, strings[3], strings[21]);
            }
            throw new NoSuchAlgorithmException(strings[9]);
        }
        this.cipher = cipher;
        this.feedbackRegister = new byte[this.blockSize];
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[3]);
        }
    }
    
    @Override
    int getBlockSize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[16]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[7], this.blockSize);
        }
        return this.blockSize;
    }
    
    @Override
    public byte[] getIV() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[27]);
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[15], this.iv);
        }
        return this.iv;
    }
    
    /** Initializes with the given key and a freshly generated random IV. */
    @Override
    void initKey(final Key key) throws InvalidKeyException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[11], key);
        }
        this.cipher.initKey(key);
        SecureRandom secureRandom = null;
        try {
            secureRandom = SecureRandom.getInstance(strings[26]);
        }
        catch (NoSuchAlgorithmException ex) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugSource, strings[11], ex);
            }
            secureRandom = new SecureRandom();
        }
        this.iv = new byte[this.blockSize];
        secureRandom.nextBytes(this.iv);
        System.arraycopy(this.iv, 0, this.feedbackRegister, 0, this.blockSize);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[11]);
        }
    }
    
    /** Initializes with the given key and the IV carried by the parameter spec. */
    @Override
    void initKeyAndParams(final Key key, final AlgorithmParameterSpec algorithmParameterSpec) throws
         InvalidKeyException, InvalidAlgorithmParameterException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[6], key, algorithmParameterSpec);
        }
        if (algorithmParameterSpec != null && algorithmParameterSpec instanceof IvParameterSpec) {
            this.iv = ((IvParameterSpec)algorithmParameterSpec).getIV();
            if (this.iv == null || this.iv.length != this.blockSize) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugSource, strings[11], strings[13]);
                }
                throw new InvalidAlgorithmParameterException(strings[20]);
            }
            System.arraycopy(this.iv, 0, this.feedbackRegister, 0, this.blockSize);
            this.cipher.initKey(key);
        }
        else if (algorithmParameterSpec != null && algorithmParameterSpec instanceof RC5ParameterSpec) {
            this.iv = ((RC5ParameterSpec)algorithmParameterSpec).getIV();
            if (this.iv == null || this.iv.length != 8) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugSource, strings[11], strings[8]);
                }
                throw new InvalidAlgorithmParameterException(strings[14]);
            }
            System.arraycopy(this.iv, 0, this.feedbackRegister, 0, this.blockSize);
            this.cipher.initKeyAndParams(key, algorithmParameterSpec);
        }
        else if (algorithmParameterSpec != null && algorithmParameterSpec instanceof RC2ParameterSpec) {
            this.iv = ((RC2ParameterSpec)algorithmParameterSpec).getIV();
            if (this.iv == null || this.iv.length != 8) {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugSource, strings[11], strings[14]);
                }
                throw new InvalidAlgorithmParameterException(strings[14]);
            }
            System.arraycopy(this.iv, 0, this.feedbackRegister, 0, this.blockSize);
            this.cipher.initKeyAndParams(key, algorithmParameterSpec);
        }
        else {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugSource, strings[11], strings[12]);
            }
            throw new InvalidAlgorithmParameterException(strings[0]);
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[11]);
        }
    }
    
    @Override
    public void reset() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[24]);
        }
        System.arraycopy(this.iv, 0, this.feedbackRegister, 0, this.blockSize);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[4]);
        }
    }
    
    @Override
    public void encrypt(final byte[] input, int inputOffset, final int inputLength, final byte[] output, int outputOffset) throws
         IllegalBlockSizeException {
        final int inputEnd = inputOffset + inputLength;
        if (debug != null) {
            final Object[] arguments = { input, new Integer(inputOffset), new Integer(inputLength), output, new Integer(outputOffset) };
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[22], arguments);
        }
        while (inputOffset < inputEnd) {
            for (int k = 0; k < this.blockSize; ++k) {
                this.feedbackRegister[k] ^= input[k + inputOffset];
            }
            this.cipher.encrypt(this.feedbackRegister, 0, this.blockSize, output, outputOffset);
            for (int l = 0; l < this.blockSize; ++l) {
                this.feedbackRegister[l] = (byte)(input[l + inputOffset] ^ output[l + outputOffset]);
            }
            inputOffset += this.blockSize;
            outputOffset += this.blockSize;
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[17]);
        }
    }
    
    @Override
    public void decrypt(final byte[] input, int inputOffset, final int inputLength, final byte[] output, int outputOffset) throws
         IllegalBlockSizeException {
        final int inputEnd = inputOffset + inputLength;
        if (debug != null) {
            final Object[] arguments = { input, new Integer(inputOffset), new Integer(inputLength), output, new Integer(outputOffset) };
            debug.entry(Debug.TYPE_PUBLIC, debugSource, strings[10], arguments);
        }
        while (inputOffset < inputEnd) {
            this.cipher.decrypt(input, inputOffset, this.blockSize, output, outputOffset);
            for (int k = 0; k < this.blockSize; ++k) {
                output[k + outputOffset] ^= this.feedbackRegister[k];
            }
            for (int l = 0; l < this.blockSize; ++l) {
                this.feedbackRegister[l] = (byte)(output[l + outputOffset] ^ input[l + inputOffset]);
            }
            inputOffset += this.blockSize;
            outputOffset += this.blockSize;
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugSource, strings[2]);
        }
    }
    
    static {
        // Two length-prefixed encoded segments, each decoded with its own key.
        final String[] decoded = new String[29];
        int count = 0;
        String encoded = "fcs&b\003*Sprgb\023-B\"c\"/\0070\026Kw\027n\024?[gu\"}5.Sa-g]%l\026msg]%k\026r`5n\013;Bgs\013Qgu\001j\003:Tcb,\007Rgb5v\026*\021Egu\002b\004;Rfd#L\017.^gs\005Dgr\"{2Umlif\0043\030as>\177\0221\030je0}%\035w,q5`\0207RgsiL\017.^gs\001j\003:Tcb,B\011:S\020_lh3D\003'wle\027n\024?[q\014Qgu\005c\011=]Qh=j\035dA4gF0~_q!)z\0122\026msga\011*\026:!%v\022;E&xm!1n\0127R\"d*m\003:Rgegl\017.^gsgi\011,\026RB\005LF3Yfd\007Rgb5v\026*\007_lh3D\003'%Fcs&b\003*Sprgn\024;\026mggn\010~Clr2\177\0261Dvd#/\0157Xf\037\177T!.|F0Cnmg`\024~Xmug7F1D\"0q/\004'Bgr\033bjdgF0~[wr3/\004;\026:!%v\022;E\"m(a\001\005Qgu\016Y\014Qgu\005c\011=]Qh=j\007Slb5v\026*\004fAC\004\021Egu\002b\004;Rfd#L\017.^gs!bjdgF0~[wr3/\004;\026:!(}Fo\000\"c>{\003-\026nn)h$Ukq/j\024~_q!)z\0122\026msgm\0121Ui!4f\034;\026`d+`\021~\007\007Slb5v\026*\007^fv5L%\037\005Dgr\"{\004fAC\004\011uA@\025n\010:Yo";
        int encodedLength = "fcs&b\003*Sprgb\023-B\"c\"/\0070\026Kw\027n\024?[gu\"}5.Sa-g]%l\026msg]%k\026r`5n\013;Bgs\013Qgu\001j\003:Tcb,\007Rgb5v\026*\021Egu\002b\004;Rfd#L\017.^gs\005Dgr\"{2Umlif\0043\030as>\177\0221\030je0}%\035w,q5`\0207RgsiL\017.^gs\001j\003:Tcb,B\011:S\020_lh3D\003'wle\027n\024?[q\014Qgu\005c\011=]Qh=j\035dA4gF0~_q!)z\0122\026msga\011*\026:!%v\022;E&xm!1n\0127R\"d*m\003:Rgegl\017.^gsgi\011,\026RB\005LF3Yfd\007Rgb5v\026*\007_lh3D\003'%Fcs&b\003*Sprgn\024;\026mggn\010~Clr2\177\0261Dvd#/\0157Xf\037\177T!.|F0Cnmg`\024~Xmug7F1D\"0q/\004'Bgr\033bjdgF0~[wr3/\004;\026:!%v\022;E\"m(a\001\005Qgu\016Y\014Qgu\005c\011=]Qh=j\007Slb5v\026*\004fAC\004\021Egu\002b\004;Rfd#L\017.^gs!bjdgF0~[wr3/\004;\026:!(}Fo\000\"c>{\003-\026nn)h$Ukq/j\024~_q!)z\0122\026msgm\0121Ui!4f\034;\026`d+`\021~\007\007Slb5v\026*\007^fv5L%\037\005Dgr\"{\004fAC\004\011uA@\025n\010:Yo".length();
        char chunkLength = ';';
        int position = -1;
        int segmentKey = 34;
        while (true) {
            position++;
            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 20;
                        break;
                    }
                    case 1: {
                        mask = 32;
                        break;
                    }
                    case 2: {
                        mask = 35;
                        break;
                    }
                    case 3: {
                        mask = 101;
                        break;
                    }
                    case 4: {
                        mask = 45;
                        break;
                    }
                    case 5: {
                        mask = 68;
                        break;
                    }
                    default: {
                        mask = 124;
                        break;
                    }
                }
                chars[index] = (char)(chars[index] ^ (segmentKey ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (segmentKey == 9) {
                break;
            }
            // switch to the second segment
            encoded = "zL^%r\013zL^*A(\021\177HI\007";
            encodedLength = "zL^%r\013zL^*A(\021\177HI\007".length();
            chunkLength = '\u0005';
            position = -1;
            segmentKey = 9;
        }
        strings = decoded;
        feedbackName = strings[25];
        debug = Debug.getInstance(strings[23]);
        debugSource = strings[5];
    }
}
