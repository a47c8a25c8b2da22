/*
 * Implements a clear-key AES block cipher for the provider, building on SymmetricCipher. initKey
 * (reached directly or through initKeyAndParams) checks the key's algorithm, format and encoded
 * length, then keeps the encoded bytes in keyBytes. encrypt and decrypt accept only whole 16-byte
 * blocks and pass them, with keyBytes, to the inherited ecb routine, so a key must be set first.
 * Every debug message, the exception texts and the algorithm name come from a string table built
 * once in the static initializer.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * The AES block cipher with a clear key: encrypts and decrypts whole blocks.
 *
 **/

class AESCipher
    extends SymmetricCipher
{


    /**
     * Length in bytes of one AES block; used by the length checks in encrypt and decrypt and
     * reported by getBlockSize.
     */
    private static final int blockSize = 16;
    /**
     * Stays null until initKey passes every check, then holds the array that key.getEncoded()
     * returned.
     */
    byte[] keyBytes = null;

    /**
     * A null value means tracing is off, so every trace call below is guarded by a null check.
     */
    private static Debug debug;
    private static String debugName;
    private static final String[] strings;

    static {
        // Decode the class's string table from two encoded literals, chunk by chunk.
        String[] decoded = new String[23];
        int count = 0;
        // Each chunk is XOR-transformed back into one table entry; the character right after a
        // chunk gives the length of the next chunk.
        String encoded = "E:\012p\026\007K1\027M\013Z^\024I:\007\031%QDM;\027W'\037NQ\177\020L,S\007J;\011K\003|f\032c\032-\031+Z^\0029\021K-^S\0022\013J4\037EG\177,x\027\003p\036)\031i:\007\031!S@M-\027M(R\007O*\015M`]B\002\036;j\025I:\007\031&PUO>\012\031)L\007L0\012\031\022~p\005E:\012p\026\014E:\012{,PDI\014\027C%\014E:\012{,PDI\014\027C%\030I:\007\031!S@M-\027M(R\007K,^W/K\007c\032-\003c\032-'c\032-\031+Z^\0022\013J4\037EG\177O\017l\037\025\026\177\021K`\014\025\002=\007M%L\007N0\020^\007K1\027M\013Z^\014l0^R%F\007E6\010\\.\027c\032-\031+Z^\0027\037J`QH\002:\020Z/[NL8\011c\032-z)OOG-0k1\016L4\037SM\177\033W#M^R+^P3\037IM+^X`RRN+\027I,Z\007M9^\010v\037E[+\033Jz\037\014I:\007\031,ZIE+\026\003`)A0\023\027)]J\014<\014@0KH\0147\032N2|dcq\016K/INF:\014\027\001zta6\016Q%M";
        int encodedLength = encoded.length();
        int chunkLength = 5;
        // pos starts at -1 so that the pos++ at the top of the loop skips the length character,
        // e.g. the first chunk is 0 to 5, pos becomes 5, charAt(5) is read as the next length, and
        // the next chunk starts at 6.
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
                // The XOR key for each character is mask combined with a shift chosen by the
                // character's position modulo 7.
                chars[j] = (char) (chars[j] ^ (mask ^ shift));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // The first literal ends in the second literal with its own mask and a first chunk
            // length of '0' (char value 48); lastPart stops the loop when that one runs out,
            // giving entries 0 to 22.
            if (lastPart) {
                break;
            }
            encoded = "K\021.l\024?sm_:|\003m~r\013~p\023?im\013~x@rrn\0137i\014z'm\031~(V?e{\013;jZ?\011C:\015Z\011oog\015";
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
    void initKey(Key key)
        throws InvalidKeyException
    {
        if (debug != null) debug.entry(Debug.TYPE_PUBLIC, debugName, strings[1], key);
        if (key == null) {
            throw new InvalidKeyException(strings[15]);
        }
        // Checks run in order: null key, algorithm name against table entry 12, format against
        // entry 5, a null encoding, then the length.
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
        // Only 16, 24 or 32 bytes are accepted (the AES-128, AES-192 and AES-256 key sizes); a
        // 20-byte key fails here and its length is written to the trace.
        if (encoded.length != 16 && encoded.length != 24 && encoded.length != 32) {
            if (debug != null)
                debug.text(Debug.TYPE_PUBLIC, debugName, strings[14], strings[19] + encoded.length);
            throw new InvalidKeyException(strings[13]);
        }
        // Assigned only after all checks pass, so a rejected key leaves any earlier key in place.
        keyBytes = encoded;
        if (debug != null) debug.exit(Debug.TYPE_PUBLIC, debugName, strings[14]);
    }

    @Override
    void initKeyAndParams(Key key, AlgorithmParameterSpec params)
        throws InvalidKeyException
    {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[14], key, params);
        // params is not used; only the key is checked and stored.
        initKey(key);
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
        // No IV is kept by this class, so null is returned.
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
        // For example, inLen 20 leaves 4 and throws with the length attached, while inLen 32
        // passes two blocks to ecb in encrypt mode.
        if (inLen % blockSize != 0)
            throw new IllegalBlockSizeException(strings[18] + inLen);
        ecb(Cipher.ENCRYPT_MODE, strings[12], keyBytes, in, inOff, inLen, out, outOff);
    }

    @Override
    void decrypt(byte[] in, int inOff, int inLen, byte[] out, int outOff)
        throws IllegalBlockSizeException
    {
        // Same whole-block rule as encrypt; input that is not a multiple of 16 is rejected before
        // ecb runs in decrypt mode.
        if (inLen % blockSize != 0)
            throw new IllegalBlockSizeException(strings[21] + inLen);
        ecb(Cipher.DECRYPT_MODE, strings[12], keyBytes, in, inOff, inLen, out, outOff);
    }
}
