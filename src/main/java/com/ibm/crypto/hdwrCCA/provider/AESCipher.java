package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.IllegalBlockSizeException;

/**
 * Holds an AES key; encryption and decryption are not supported and always fail.
 *
 **/

class AESCipher
    extends SymmetricCipher
{


    private static final int blockSize = 16;
    byte[] keyBytes = null;

    private static Debug debug;
    private static String debugName;
    private static final String[] strings;

    static {
        // Decode the class's string table from two encoded literals, chunk by chunk.
        String[] decoded = new String[23];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 5;
        int pos = -1;
        int mask = 99;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int shift;
                switch (j % 7) {
                    case 0:
                        shift = 65;
                        break;
                    case 1:
                        shift = 60;
                        break;
                    case 2:
                        shift = 29;
                        break;
                    case 3:
                        shift = 90;
                        break;
                    case 4:
                        shift = 35;
                        break;
                    case 5:
                        shift = 92;
                        break;
                    default:
                        shift = 68;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (mask ^ shift));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '0';
            pos = -1;
            mask = 67;
            lastPart = true;
        }
        strings = decoded;
        debug = Debug.getInstance(strings[3]);
        debugName = strings[20];
    }

    AESCipher() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[22]);
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[17]);
        }
    }

    @Override
    void setKey(Key key)
        throws InvalidKeyException
    {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, debugName, strings[1], key);
        if (key == null) {
            throw new InvalidKeyException(strings[15]);
        }
        if (!key.getAlgorithm().equalsIgnoreCase(strings[12])) {
            if (debug != null)
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[14], strings[11]);
            throw new InvalidKeyException(strings[6]);
        }
        if (!key.getFormat().equalsIgnoreCase(strings[5])) {
            if (debug != null)
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[14], strings[7]);
            throw new InvalidKeyException(strings[4]);
        }
        byte[] encoded = key.getEncoded();
        if (encoded == null) {
            if (debug != null)
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[14], strings[2]);
            throw new InvalidKeyException(strings[16]);
        }
        if (encoded.length != 16 && encoded.length != 24 && encoded.length != 32) {
            if (debug != null)
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[14], strings[19] + encoded.length);
            throw new InvalidKeyException(strings[13]);
        }
        keyBytes = encoded;
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, debugName, strings[14]);
    }

    @Override
    void setKeyWithSpec(Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException
    {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[14], key, params);
        setKey(key);
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, debugName, strings[14]);
    }

    @Override
    int getBlockSize() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[10]);
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[9], blockSize);
        }
        return blockSize;
    }

    @Override
    public byte[] getIV() {
        byte[] iv = null;
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[0]);
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[8], iv);
        }
        return iv;
    }

    @Override
    void encrypt(byte[] in, int inOff, int inLen, byte[] out, int outOff)
        throws IllegalBlockSizeException
    {
        throw new IllegalBlockSizeException(strings[18] + inLen);
    }

    @Override
    void decrypt(byte[] in, int inOff, int inLen, byte[] out, int outOff)
        throws IllegalBlockSizeException
    {
        throw new IllegalBlockSizeException(strings[21] + inLen);
    }
}
