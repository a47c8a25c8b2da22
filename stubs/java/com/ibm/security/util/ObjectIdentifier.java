/*
 * Stand-in for the IBM runtime's ASN.1 object identifier (com.ibm.security.util.ObjectIdentifier),
 * which is not on this JDK. Holds the arcs; DerOutputStream.putOID and DerInputStream.getOID carry
 * its DER content octets (the first two arcs as 40 * a + b, every arc in base 128).
 */
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

public final class ObjectIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int[] arcs;

    /**
     * An identifier from its arcs; IOException unless there are two or more, none negative, the first
     * at most 2 and the second below 40 under a first of 0 or 1.
     */
    public ObjectIdentifier(int[] arcs) throws IOException {
        boolean valid = arcs.length >= 2 && arcs[0] <= 2 && arcs[1] < (arcs[0] < 2 ? 40 : Integer.MAX_VALUE - 79);
        for (int arc : arcs) {
            valid &= arc >= 0;
        }
        if (!valid) {
            throw new IOException("Invalid object identifier: " + Arrays.toString(arcs));
        }
        this.arcs = arcs.clone();
    }

    /** Reads the content octets of a DER OBJECT IDENTIFIER. */
    static ObjectIdentifier fromContent(byte[] content) throws IOException {
        int[] read = new int[content.length + 1];
        int count = 0;
        long arc = 0;
        for (int i = 0; i < content.length; i++) {
            if (arc == 0 && content[i] == (byte) 0x80) {
                throw new IOException("Object identifier arc not in its shortest form");
            }
            arc = (arc << 7) | (content[i] & 0x7f);
            if (arc > Integer.MAX_VALUE) {
                throw new IOException("Object identifier arc too large");
            }
            if ((content[i] & 0x80) == 0) {
                read[count++] = (int) arc;
                arc = 0;
            }
        }
        if (count == 0 || (content[content.length - 1] & 0x80) != 0) {
            throw new IOException("Truncated object identifier");
        }
        int[] arcs = new int[count + 1];
        arcs[0] = Math.min(read[0] / 40, 2);
        arcs[1] = read[0] - 40 * arcs[0];
        System.arraycopy(read, 1, arcs, 2, count - 1);
        return new ObjectIdentifier(arcs);
    }

    /** The content octets of its DER encoding. */
    byte[] toContent() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < arcs.length; i++) {
            int arc = i == 1 ? 40 * arcs[0] + arcs[1] : arcs[i];
            for (int shift = 28; shift > 0; shift -= 7) {
                if (arc >>> shift != 0) {
                    out.write(0x80 | (arc >>> shift) & 0x7f);
                }
            }
            out.write(arc & 0x7f);
        }
        return out.toByteArray();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ObjectIdentifier && Arrays.equals(arcs, ((ObjectIdentifier) other).arcs);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(arcs);
    }

    /** The dotted form, e.g. "1.2.840.10045.2.1". */
    @Override
    public String toString() {
        StringBuilder dotted = new StringBuilder().append(arcs[0]);
        for (int i = 1; i < arcs.length; i++) {
            dotted.append('.').append(arcs[i]);
        }
        return dotted.toString();
    }
}
