/*
 * Stand-in for the IBM runtime's DER writer (com.ibm.security.util.DerOutputStream), which is not
 * on this JDK. Each put* appends one DER value (tag, shortest definite length, content octets);
 * toByteArray answers all that was put.
 */
package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class DerOutputStream extends ByteArrayOutputStream {

    public void putInteger(BigInteger i) throws IOException {
        putValue(DerValue.tag_Integer, i.toByteArray());
    }

    public void putInteger(int i) throws IOException {
        putInteger(BigInteger.valueOf(i));
    }

    public void putOctetString(byte[] octets) throws IOException {
        putValue(DerValue.tag_OctetString, octets);
    }

    /** A BIT STRING of whole bytes (no unused bits). */
    public void putBitString(byte[] bits) throws IOException {
        byte[] content = new byte[bits.length + 1];
        System.arraycopy(bits, 0, content, 1, bits.length);
        putValue(DerValue.tag_BitString, content);
    }

    public void putOID(ObjectIdentifier oid) throws IOException {
        putValue(DerValue.tag_ObjectId, oid.toContent());
    }

    public void putNull() throws IOException {
        putValue(DerValue.tag_Null, new byte[0]);
    }

    /** IOException if the text has a character outside the PrintableString set. */
    public void putPrintableString(String text) throws IOException {
        if (!text.matches("[A-Za-z0-9 '()+,\\-./:=?]*")) {
            throw new IOException("Not a PrintableString: " + text);
        }
        putValue(DerValue.tag_PrintableString, text.getBytes(StandardCharsets.US_ASCII));
    }

    public void putDerValue(DerValue value) throws IOException {
        putValue(value.getTag(), value.value);
    }

    public void putSequence(DerValue[] elements) throws IOException {
        DerOutputStream body = new DerOutputStream();
        for (DerValue element : elements) {
            body.putDerValue(element);
        }
        write(DerValue.tag_Sequence, body);
    }

    /** A value with this tag whose content is all that was put into body. */
    public void write(byte tag, DerOutputStream body) throws IOException {
        putValue(tag, body.toByteArray());
    }

    private void putValue(byte tag, byte[] content) {
        write(tag);
        int length = content.length;
        if (length >= 0x80) {
            int count = (39 - Integer.numberOfLeadingZeros(length)) / 8;
            write(0x80 | count);
            for (int shift = 8 * (count - 1); shift >= 0; shift -= 8) {
                write(length >>> shift);
            }
        } else {
            write(length);
        }
        writeBytes(content);
    }
}
