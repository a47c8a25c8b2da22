/*
 * Stand-in for the JIT's hardware digest helper (the CPU's SHA instructions: a device, not on this JDK).
 * It runs the SHA compression on a chaining state given to it (init), as the instructions do, so the
 * rounds are computed here: the JDK's MessageDigest can't start from a given state. SHA-1; SHA-256
 * rounds for SHA-224 and SHA-256; SHA-512 rounds for SHA-384 and SHA-512. The state is big-endian:
 * 5 or 8 32-bit words, or 8 64-bit words.
 */
package com.ibm.jit.crypto;

import java.nio.ByteBuffer;

/**
 * Hashes with the SHA-1, SHA-256 or SHA-512 compression, keeping one chaining state per instance
 * in h32 (5 or 8 words) or h64 (8 words). getDigest picks the round family, and init loads the
 * starting state before any block runs. update compresses whole blocks only and leaves any
 * trailing partial block unread. digestFinal compresses the whole blocks, then appends 0x80, zeros
 * and the message length in bits (totalBytes times 8) before the last compression. getState then
 * writes all eight state words big-endian, and the caller takes the first length bytes.
 */
public final class JITFullHardwareDigest {

    private static final int[] K256 = { 0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1,
            0x923f82a4, 0xab1c5ed5, 0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7,
            0xc19bf174, 0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
            0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967, 0x27b70a85,
            0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85, 0xa2bfe8a1, 0xa81a664b,
            0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070, 0x19a4c116, 0x1e376c08, 0x2748774c,
            0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3, 0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208,
            0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2 };

    private static final long[] K512 = { 0x428a2f98d728ae22L, 0x7137449123ef65cdL, 0xb5c0fbcfec4d3b2fL,
            0xe9b5dba58189dbbcL, 0x3956c25bf348b538L, 0x59f111f1b605d019L, 0x923f82a4af194f9bL, 0xab1c5ed5da6d8118L,
            0xd807aa98a3030242L, 0x12835b0145706fbeL, 0x243185be4ee4b28cL, 0x550c7dc3d5ffb4e2L, 0x72be5d74f27b896fL,
            0x80deb1fe3b1696b1L, 0x9bdc06a725c71235L, 0xc19bf174cf692694L, 0xe49b69c19ef14ad2L, 0xefbe4786384f25e3L,
            0x0fc19dc68b8cd5b5L, 0x240ca1cc77ac9c65L, 0x2de92c6f592b0275L, 0x4a7484aa6ea6e483L, 0x5cb0a9dcbd41fbd4L,
            0x76f988da831153b5L, 0x983e5152ee66dfabL, 0xa831c66d2db43210L, 0xb00327c898fb213fL, 0xbf597fc7beef0ee4L,
            0xc6e00bf33da88fc2L, 0xd5a79147930aa725L, 0x06ca6351e003826fL, 0x142929670a0e6e70L, 0x27b70a8546d22ffcL,
            0x2e1b21385c26c926L, 0x4d2c6dfc5ac42aedL, 0x53380d139d95b3dfL, 0x650a73548baf63deL, 0x766a0abb3c77b2a8L,
            0x81c2c92e47edaee6L, 0x92722c851482353bL, 0xa2bfe8a14cf10364L, 0xa81a664bbc423001L, 0xc24b8b70d0f89791L,
            0xc76c51a30654be30L, 0xd192e819d6ef5218L, 0xd69906245565a910L, 0xf40e35855771202aL, 0x106aa07032bbd1b8L,
            0x19a4c116b8d2d0c8L, 0x1e376c085141ab53L, 0x2748774cdf8eeb99L, 0x34b0bcb5e19b48a8L, 0x391c0cb3c5c95a63L,
            0x4ed8aa4ae3418acbL, 0x5b9cca4f7763e373L, 0x682e6ff3d6b2b8a3L, 0x748f82ee5defb2fcL, 0x78a5636f43172f60L,
            0x84c87814a1f0ab72L, 0x8cc702081a6439ecL, 0x90befffa23631e28L, 0xa4506cebde82bde9L, 0xbef9a3f7b2c67915L,
            0xc67178f2e372532bL, 0xca273eceea26619cL, 0xd186b8c721c0c207L, 0xeada7dd6cde0eb1eL, 0xf57d4f7fee6ed178L,
            0x06f067aa72176fbaL, 0x0a637dc5a2c898a6L, 0x113f9804bef90daeL, 0x1b710b35131c471bL, 0x28db77f523047d84L,
            0x32caab7b40c72493L, 0x3c9ebe0a15c9bebcL, 0x431d67c49c100d4cL, 0x4cc5d4becb3e42b6L, 0x597f299cfc657e2aL,
            0x5fcb6fab3ad6faecL, 0x6c44198c4a475817L };

    /** 1 for SHA-1, 256 for the SHA-256 rounds, 512 for the SHA-512 rounds. */
    private final int rounds;
    private final int[] h32 = new int[8];
    private final long[] h64 = new long[8];

    private JITFullHardwareDigest(int rounds) {
        this.rounds = rounds;
    }

    public static boolean isSupportedByHardware(String algorithm) {
        return getDigest(algorithm) != null;
    }

    /** A digest unit for an algorithm ("SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512"), or null. */
    public static JITFullHardwareDigest getDigest(String algorithm) {
        switch (String.valueOf(algorithm)) {
        case "SHA-1":
            return new JITFullHardwareDigest(1);
        case "SHA-224": case "SHA-256":
            return new JITFullHardwareDigest(256);
        case "SHA-384": case "SHA-512":
            return new JITFullHardwareDigest(512);
        default:
            return null;
        }
    }

    private int blockSize() {
        return rounds == 512 ? 128 : 64;
    }

    /** Loads the chaining state (20, 32 or 64 bytes). */
    public void init(byte[] state) {
        ByteBuffer b = ByteBuffer.wrap(state);
        for (int i = 0; i < (rounds == 1 ? 5 : 8); i++) {
            if (rounds == 512) {
                h64[i] = b.getLong();
            } else {
                h32[i] = b.getInt();
            }
        }
    }

    /** Runs the compression over whole blocks: length bytes of buffer from offset. */
    public void update(byte[] buffer, int length, int offset) {
        ByteBuffer b = ByteBuffer.wrap(buffer, offset, length);
        for (int n = length / blockSize(); n > 0; n--) {
            if (rounds == 512) {
                block512(b);
            } else {
                block32(b);
            }
        }
    }

    /** Runs the compression over the last length bytes and the padding of a message of totalBytes bytes. */
    public void digestFinal(byte[] buffer, int length, int offset, long totalBytes) {
        int whole = length / blockSize() * blockSize();
        update(buffer, whole, offset);
        int rest = length - whole;
        int lengthField = rounds == 512 ? 16 : 8;
        byte[] last = new byte[(rest + 1 + lengthField + blockSize() - 1) / blockSize() * blockSize()];
        System.arraycopy(buffer, offset + whole, last, 0, rest);
        last[rest] = (byte) 0x80;
        ByteBuffer.wrap(last, last.length - 8, 8).putLong(totalBytes << 3);
        if (rounds == 512) {
            last[last.length - 9] = (byte) (totalBytes >>> 61);
        }
        update(last, last.length, 0);
    }

    /** Copies length bytes of the chaining state (the digest, once final) to out at offset. */
    public void getState(byte[] out, int offset, int length) {
        ByteBuffer b = ByteBuffer.allocate(64);
        for (int i = 0; i < 8; i++) {
            if (rounds == 512) {
                b.putLong(h64[i]);
            } else {
                b.putInt(h32[i]);
            }
        }
        System.arraycopy(b.array(), 0, out, offset, length);
    }

    private void block32(ByteBuffer in) {
        int[] w = new int[80];
        for (int t = 0; t < 80; t++) {
            if (t < 16) {
                w[t] = in.getInt();
            } else if (rounds == 1) {
                w[t] = Integer.rotateLeft(w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16], 1);
            } else if (t < 64) {
                int s0 = Integer.rotateRight(w[t - 15], 7) ^ Integer.rotateRight(w[t - 15], 18) ^ (w[t - 15] >>> 3);
                int s1 = Integer.rotateRight(w[t - 2], 17) ^ Integer.rotateRight(w[t - 2], 19) ^ (w[t - 2] >>> 10);
                w[t] = w[t - 16] + s0 + w[t - 7] + s1;
            }
        }
        int a = h32[0], b = h32[1], c = h32[2], d = h32[3], e = h32[4], f = h32[5], g = h32[6], h = h32[7];
        if (rounds == 1) {
            for (int t = 0; t < 80; t++) {
                int x = t < 20 ? ((b & c) | (~b & d)) + 0x5a827999 : t < 40 ? (b ^ c ^ d) + 0x6ed9eba1
                        : t < 60 ? ((b & c) | (b & d) | (c & d)) + 0x8f1bbcdc : (b ^ c ^ d) + 0xca62c1d6;
                int temp = Integer.rotateLeft(a, 5) + x + e + w[t];
                e = d;
                d = c;
                c = Integer.rotateLeft(b, 30);
                b = a;
                a = temp;
            }
        } else {
            for (int t = 0; t < 64; t++) {
                int t1 = h + (Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25))
                        + ((e & f) ^ (~e & g)) + K256[t] + w[t];
                int t2 = (Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22))
                        + ((a & b) ^ (a & c) ^ (b & c));
                h = g;
                g = f;
                f = e;
                e = d + t1;
                d = c;
                c = b;
                b = a;
                a = t1 + t2;
            }
        }
        int[] v = { a, b, c, d, e, f, g, h };
        for (int i = 0; i < (rounds == 1 ? 5 : 8); i++) {
            h32[i] += v[i];
        }
    }

    private void block512(ByteBuffer in) {
        long[] w = new long[80];
        for (int t = 0; t < 80; t++) {
            if (t < 16) {
                w[t] = in.getLong();
            } else {
                long s0 = Long.rotateRight(w[t - 15], 1) ^ Long.rotateRight(w[t - 15], 8) ^ (w[t - 15] >>> 7);
                long s1 = Long.rotateRight(w[t - 2], 19) ^ Long.rotateRight(w[t - 2], 61) ^ (w[t - 2] >>> 6);
                w[t] = w[t - 16] + s0 + w[t - 7] + s1;
            }
        }
        long a = h64[0], b = h64[1], c = h64[2], d = h64[3], e = h64[4], f = h64[5], g = h64[6], h = h64[7];
        for (int t = 0; t < 80; t++) {
            long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41))
                    + ((e & f) ^ (~e & g)) + K512[t] + w[t];
            long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39))
                    + ((a & b) ^ (a & c) ^ (b & c));
            h = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = b;
            b = a;
            a = t1 + t2;
        }
        long[] v = { a, b, c, d, e, f, g, h };
        for (int i = 0; i < 8; i++) {
            h64[i] += v[i];
        }
    }
}
