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
 * This class implements the Cipher Block Chaining (CBC) Cipher Feedback Mode
 * constraint for block ciphers.
 */
class CipherBlockChaining extends SymmetricCipher implements FeedbackCipher {

    private static Debug debug;
    private static String sourceClass;

    private byte[] xorBlock;

    // Embedded cipher object
    private SymmetricCipher embeddedCipher;


    // The initialization vector
    private byte[] iv = null;

    // The initialization vector copy used during encryption and decryption.
    private byte[] chainBlock;
    // The encryption block size. This can only be set from the embedded
    // cipher. The initial value is invalid.
    private int blockSize = -1;

    private static final String feedback;

    private static final String[] strings;

    // static block to do static initialization of the class.
    static {
        // Decode the string table
        final String[] decoded = new String[38];
        int count = 0;
        String s = "d{o=4DVna?;$Z\032'}mu3Z\031dy?&8L\023'pz9>AV6\007cw|'(F\002\005uwl0%\007b||'(F\002\012DY[\006|z7EWS\013lwfu8EVigs9!DP\\u<Y\022b2q04R\005'squ\030@&f`~84B\023uAo02%I}?#0Z\037c2z83S\022cw{u2_\006owmu7Y\004'Q]\026q[\031cw%wsm4<S\002b`lu0D\023'|p!qW\030'[i\0050D\027jwk0#e\006bq CWLu0X\022'VZ\0064R\023'|z05\026\027i2'x3O\002b2V\003\016FWLu\030`Vna?;$Z\032\014`wk\027=Y\025lAv/4\020n|v!\032S\017F|{\0050D\027ja\026FWLu?S\023ca?4q\007@*pf!4\026?Q\025p`p;6\0262BA?\034\007\026\032b|x!9\014V(ND?94X\021sz?;>BVdzz6:S\022'tp'q]\023~2~96Y\004nfw8q\013`wk\0234S\022es|>\011DQ^\0070X\022h\177\013`wk\0234S\022es|>\003DP\\\005`wk\034\007\014`wk\027=Y\025lAv/4\007b||'(F\002\014I}?>4OV`{i0?\021twk\020<T\023cvz1\022_\006owm\025p`p;6\0267BA?\034\007\026\032b|x!9\014V\005uwl0%\005`wk\034\007\012DY[\006|z7EWS3d}r{8T\033)qm,!B\031)z{\"#u5F<o'>@\037cwm{\022_\006owm\027=Y\025lQw48X\037iu\007cw|'(F\002\011DQ^x\005y=B\\\007ovh'\022u7\007n|v!\032S\017\011DQ^x\005y=B\\\016CWLu\030`Vna?;$Z\032";
        int l = s.length();
        char ch = '$';
        int off = -1;
        int key = 104;
        int j = -1;
        for (;;) {
            char[] a = s.substring(++off, off + ch).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 57;
                        break;
                    case 5:
                        mask = 94;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                a[k] = (char) (a[k] ^ (key ^ mask));
            } while (++k < a.length);
            decoded[count++] = new String(a).intern();
            if ((off += ch) < l) {
                ch = s.charAt(off);
            } else if (j == -1) {
                // Continue with the second encoded string
                s = "C@\\'\013c$TAM\006%h1X@Z\003sgk";
                l = s.length();
                ch = '\u0011';
                off = -1;
                key = 95;
                j = 0;
            } else {
                break;
            }
        }
        strings = decoded;

        feedback = strings[37];

        // fetch debugger
        debug = Debug.getInstance(strings[32]);
        // Set class name for source location
        sourceClass = strings[29];
    }


    @Override
    public String getFeedback() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, sourceClass, strings[18]);
            debug.exit(Debug.TYPE_PUBLIC, sourceClass, strings[16], strings[19]);
        }
        return feedback;
    }

    // Set the embedded cipher object for this constraint object.
    // Get the block size and check that it is valid.
    // Allocate space for other working members
    void setEmbeddedCipher(SymmetricCipher c)
            throws NoSuchAlgorithmException {
        // Check entry information
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, sourceClass, strings[24], c);
        }

        if (c == null || ((blockSize = c.getBlockSize()) <= 0)) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, sourceClass, strings[36],
                    strings[0]);
            }
            throw new NoSuchAlgorithmException(strings[7]);
        }

        // Remember the embedded cipher
        this.embeddedCipher = c;

        // Allocate the working block
        this.xorBlock = new byte[blockSize];
        this.chainBlock = new byte[blockSize];

        // Return
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, sourceClass, strings[36]);
        }
        return;
    }


    // Returns the block size for this cipher
    @Override
    int getBlockSize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, sourceClass, strings[21]);
            debug.exit(Debug.TYPE_PUBLIC, sourceClass, strings[11],
                new Integer(blockSize));
        }
        return blockSize;
    }


    // Retrieve the initialization vector
    @Override
    public byte[] getIV() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, sourceClass, strings[20]);
            debug.exit(Debug.TYPE_PUBLIC, sourceClass, strings[27], iv);
        }
        return iv;
    }


    // Initialize member variables based on the specified key.
    // This includes initializing the embedded cipher, and generating
    // a random initial value of the chain block.
    @Override
    void initKey(Key k) throws InvalidKeyException {
        // Dump the incoming information
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, sourceClass, strings[33], k);
        }

        // Initialze the embedded cipher cipher
        if (!k.getFormat().equalsIgnoreCase(strings[31])
            && !k.getFormat().equalsIgnoreCase(strings[4])) {
            embeddedCipher.initKey(k);
        }
        // Generate a random IV
        SecureRandom r;
        try {
            r = SecureRandom.getInstance(strings[17]);
        } catch (NoSuchAlgorithmException e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, sourceClass, strings[33], e);
            }
            r = new SecureRandom();
        }
        iv = new byte[blockSize];
        r.nextBytes(iv);

        // Initialize the chainBlock
        System.arraycopy(iv, 0, chainBlock, 0, blockSize);

        // Return
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, sourceClass, strings[33]);
        }
        return;
    }


    // Initialize based on the specified key and parameters.
    // This includes initializing the embedded cipher and
    // initializing the CBC init vector from the parameters
    @Override
    void initKeyAndParams(Key k, AlgorithmParameterSpec p)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Dump the incoming information
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, sourceClass, strings[12], k, p);
        }

        // Fail if key is null
        if (k == null) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, sourceClass, strings[33],
                    strings[5]);
            }
            throw new InvalidKeyException(strings[23]);
        }

        // Initialize the embedded cipher.
        if (!(k.getFormat().equalsIgnoreCase(strings[34]) || k
            .getFormat().equalsIgnoreCase(strings[28]))) {
            embeddedCipher.initKey(k);
        }

        // Get the Initialization Vector and keep it.
        if (p != null && p instanceof IvParameterSpec) {
            IvParameterSpec ivps = (IvParameterSpec) p;
            iv = ivps.getIV();
            if (k instanceof DESKey || k instanceof DESedeKey) {
                // DES and DESede need an 8 byte IV
                if (iv != null && iv.length == 8) {
                } else {
                    if (debug != null && iv != null) {
                        debug.text(Debug.TYPE_PUBLIC, sourceClass,
                            strings[33], strings[14] + iv.length);
                    } else if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC, sourceClass,
                            strings[33], strings[35]);
                    }
                    throw new InvalidAlgorithmParameterException(
                        strings[9]);
                }
            } else if (k instanceof AESKey) {
                // AES needs a 16 byte IV
                if (iv != null && iv.length == 16) {
                } else {
                    if (debug != null && iv != null) {
                        debug.text(Debug.TYPE_PUBLIC, sourceClass,
                            strings[33], strings[25] + iv.length);
                    } else if (debug != null) {
                        debug.text(Debug.TYPE_PUBLIC, sourceClass,
                            strings[33], strings[10]);
                    }
                    throw new InvalidAlgorithmParameterException(
                        strings[13]);
                }
            } else {
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, sourceClass, strings[33],
                        strings[15] + k.getAlgorithm());
                }
                if (iv == null || iv.length != blockSize) {
                    throw new InvalidAlgorithmParameterException(
                        blockSize == 8 ? strings[9] : strings[13]);
                }
            }
            System.arraycopy(iv, 0, chainBlock, 0, blockSize);
        } else {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, sourceClass, strings[33],
                    strings[8]);
            }
            throw new InvalidAlgorithmParameterException(strings[6]);
        }

        // Return
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, sourceClass, strings[33]);
        }
        return;
    }


    // Current chaining mode uses the current chainblock as the IV for future
    // transformations. Set it back to the IV we came in with
    @Override
    public void reset() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, sourceClass, strings[2]);
        }
        System.arraycopy(iv, 0, chainBlock, 0, blockSize);
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, sourceClass, strings[26]);
        }
    }

    // Encryption method
    @Override
    void encrypt(byte[] in, int inOffset, int inLength,
                 byte[] out, int outOffset) throws IllegalBlockSizeException {
        // Check entry information
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, sourceClass, strings[3],
                new Object[] { in, new Integer(inOffset), new Integer(inLength),
                    out, new Integer(outOffset) });
        }

        // Process the input one block at a time
        int i = inOffset;
        int n = inOffset + inLength;

        while (i < n) {
            // Xor the next block of data with the chain block
            for (int x = 0; x < blockSize; x++) {
                xorBlock[x] = (byte) (in[x + i] ^ chainBlock[x]);
            }
            // Encrypt the xorBlock into the out array
            embeddedCipher.encrypt(xorBlock, 0, blockSize, out, outOffset);
            // Copy encrypted cipher block back into the chainBlock.
            System.arraycopy(out, outOffset, chainBlock, 0, blockSize);
            // Increment the input array and output array indices.
            i += blockSize;
            outOffset += blockSize;
        }

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, sourceClass, strings[22]);
        }
        return;
    }

    // Decryption method. The negative logic in this method is to eliminate the
    // step of copying all the ciphertext blocks, which is only required if
    // operating on dirty buffers.
    @Override
    void decrypt(byte[] in, int inOffset, int inLength, byte[] out, int outOffset)
            throws IllegalBlockSizeException {
        byte[] wipeoutBuf = null;
        int n = inOffset + inLength;

        // Check entry information
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, sourceClass, strings[1],
                new Object[] { in, new Integer(inOffset), new Integer(inLength),
                    out, new Integer(outOffset) });
        }

        // Copy the cipher buffer in order process one block at time
        // If decrypting a dirty buffer.
        if ((in == out) && (inOffset >= outOffset)
            && ((inOffset - outOffset) < blockSize)) {
            wipeoutBuf = in.clone();
        }

        // Decrypt the input one block at a time
        while (inOffset < n) {
            // Perform decryption
            embeddedCipher.decrypt(in, inOffset, blockSize, xorBlock, 0);
            for (int x = 0; x < blockSize; x++) {
                out[x + outOffset] = (byte) (xorBlock[x] ^ chainBlock[x]);
            }
            // Set the next chain block to the existing block
            if (wipeoutBuf == null) {
                // Copy only if its not a dirty buffer
                System.arraycopy(in, inOffset, chainBlock, 0, blockSize);
            } else {
                System.arraycopy(wipeoutBuf, inOffset, chainBlock, 0,
                    blockSize);
            }

            // Remember to increment everything!
            inOffset += blockSize;
            outOffset += blockSize;
        }

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, sourceClass, strings[30]);
        }
        return;
    }
}
