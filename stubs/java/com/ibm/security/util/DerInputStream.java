/*
 * Stand-in for the IBM runtime's DER reader (com.ibm.security.util.DerInputStream), which is not
 * on this JDK. Reads DER values one after another from a byte array; each get* reads the next value
 * and checks its tag. getInteger answers a BigInteger.
 */
package com.ibm.security.util;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DerInputStream {

    private final byte[] buffer;
    private int position;

    public DerInputStream(byte[] data) {
        this.buffer = data;
    }

    /** Reads the next value: a single-byte tag, a definite length in its shortest form, the content. */
    public DerValue getDerValue() throws IOException {
        int tag = next();
        if ((tag & 0x1f) == 0x1f) {
            throw new IOException("Multi-byte DER tags are not supported");
        }
        int length = next();
        if (length > 0x80 && length <= 0x84) {
            int count = length & 0x7f;
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | next();
            }
            if (length < 0x80 || length >>> (8 * count - 8) == 0) {
                throw new IOException("DER length not in its shortest form");
            }
        } else if (length >= 0x80) {
            throw new IOException("Indefinite or oversized DER length");
        }
        if (length > available()) {
            throw new IOException("DER length " + length + " exceeds the " + available() + " bytes left");
        }
        position += length;
        return new DerValue((byte) tag, Arrays.copyOfRange(buffer, position - length, position));
    }

    public BigInteger getInteger() throws IOException {
        return getDerValue().getInteger();
    }

    public byte[] getOctetString() throws IOException {
        return getDerValue().getOctetString();
    }

    /** The bits of a BIT STRING that has no unused bits. */
    public byte[] getBitString() throws IOException {
        byte[] content = getDerValue().content(DerValue.tag_BitString);
        if (content.length == 0 || content[0] != 0) {
            throw new IOException("DER BIT STRING is empty or not a whole number of bytes");
        }
        return Arrays.copyOfRange(content, 1, content.length);
    }

    public ObjectIdentifier getOID() throws IOException {
        return getDerValue().getOID();
    }

    /** The elements of the next value, a SEQUENCE (startLen: the caller's size hint, not needed here). */
    public DerValue[] getSequence(int startLen) throws IOException {
        DerInputStream elements = new DerInputStream(getDerValue().content(DerValue.tag_Sequence));
        List<DerValue> read = new ArrayList<>();
        while (elements.available() > 0) {
            read.add(elements.getDerValue());
        }
        return read.toArray(new DerValue[0]);
    }

    /** The bytes not read yet. */
    public int available() {
        return buffer.length - position;
    }

    /** Goes back to the first value. */
    public void reset() {
        position = 0;
    }

    private int next() throws IOException {
        if (position >= buffer.length) {
            throw new IOException("Truncated DER value");
        }
        return buffer[position++] & 0xff;
    }
}
