/*
 * Stand-in for the IBM runtime's DER value (com.ibm.security.util.DerValue), which is not on this
 * JDK: one tag-length-value of the ASN.1 Distinguished Encoding Rules (X.690), single-byte tags,
 * definite lengths.
 */
package com.ibm.security.util;

import java.io.IOException;
import java.math.BigInteger;

public class DerValue {

    public static final byte tag_Integer = 0x02;
    public static final byte tag_OctetString = 0x04;
    public static final byte tag_Null = 0x05;
    public static final byte tag_ObjectId = 0x06;
    public static final byte tag_Sequence = 0x30;

    static final byte tag_BitString = 0x03;
    static final byte tag_PrintableString = 0x13;

    private final byte tag;
    final byte[] value;
    private final DerInputStream data;

    /** A value from its tag and content octets. */
    public DerValue(byte tag, byte[] value) {
        this.tag = tag;
        this.value = value.clone();
        this.data = new DerInputStream(this.value);
    }

    /** Parses one whole DER value; IOException if it is malformed or followed by more bytes. */
    public DerValue(byte[] encoding) throws IOException {
        DerInputStream in = new DerInputStream(encoding);
        DerValue parsed = in.getDerValue();
        if (in.available() != 0) {
            throw new IOException("Extra data after the DER value: " + in.available() + " bytes");
        }
        this.tag = parsed.tag;
        this.value = parsed.value;
        this.data = parsed.data;
    }

    public byte getTag() {
        return tag;
    }

    /** The stream over the content octets: the same stream, at its current position, on each call. */
    public DerInputStream getData() {
        return data;
    }

    public BigInteger getInteger() throws IOException {
        byte[] content = content(tag_Integer);
        if (content.length == 0) {
            throw new IOException("Empty DER INTEGER");
        }
        return new BigInteger(content);
    }

    public byte[] getOctetString() throws IOException {
        return content(tag_OctetString).clone();
    }

    public ObjectIdentifier getOID() throws IOException {
        return ObjectIdentifier.fromContent(content(tag_ObjectId));
    }

    /** The DER encoding: tag, length, content octets. */
    public byte[] toByteArray() throws IOException {
        DerOutputStream out = new DerOutputStream();
        out.putDerValue(this);
        return out.toByteArray();
    }

    byte[] content(byte expected) throws IOException {
        if (tag != expected) {
            throw new IOException(String.format("DER tag 0x%02x found where 0x%02x was expected", tag, expected));
        }
        return value;
    }

    @Override
    public String toString() {
        return String.format("DER tag 0x%02x, %d bytes", tag, value.length);
    }
}
