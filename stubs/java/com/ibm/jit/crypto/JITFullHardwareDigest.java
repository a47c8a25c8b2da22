/*
 * Stand-in for the IBM JIT's hardware digest helper (the CPU's SHA instructions), which is not on
 * this JDK. Until the digests are brought in, it offers no algorithm: isSupportedByHardware answers
 * false, so the provider registers no hardware digest.
 */
package com.ibm.jit.crypto;

public final class JITFullHardwareDigest {

    private JITFullHardwareDigest() {
    }

    public static boolean isSupportedByHardware(String algorithm) {
        return false;
    }

    public static JITFullHardwareDigest getDigest(String algorithm) {
        throw new UnsupportedOperationException(algorithm);
    }

    public void init(byte[] state) {
        throw new UnsupportedOperationException();
    }

    public void update(byte[] buffer, int length, int offset) {
        throw new UnsupportedOperationException();
    }

    public void digestFinal(byte[] buffer, int length, int offset, long totalBytes) {
        throw new UnsupportedOperationException();
    }

    public void getState(byte[] out, int offset, int length) {
        throw new UnsupportedOperationException();
    }
}
