/*
 * Stand-in for the IBM runtime's PKCS #8 private key (com.ibm.security.pkcs8.PrivateKeyInfo), which
 * is not on this JDK: PrivateKeyInfo ::= SEQUENCE { version INTEGER, privateKeyAlgorithm
 * AlgorithmIdentifier, privateKey OCTET STRING, ... } (RFC 5208, 5; RFC 5958). A subclass sets algid
 * and key and calls encode(), or calls decode(), which reads algid and key and then calls the
 * subclass's parseKeyBits() to read its key bits. The encoding given to decode is not kept.
 */
package com.ibm.security.pkcs8;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.security.PrivateKey;

public class PrivateKeyInfo implements PrivateKey {

    private static final long serialVersionUID = 1L;

    protected AlgorithmId algid;
    protected byte[] key;
    private transient byte[] encodedKey;

    public PrivateKeyInfo() {
    }

    /** Builds the version 0 PrivateKeyInfo from algid and key. */
    public void encode() throws IOException {
        DerOutputStream body = new DerOutputStream();
        body.putInteger(0);
        algid.encode(body);
        body.putOctetString(key);
        DerOutputStream out = new DerOutputStream();
        out.write(DerValue.tag_Sequence, body);
        encodedKey = out.toByteArray();
    }

    /**
     * Reads a PrivateKeyInfo (version 0, or 1 with its optional tagged fields, which are skipped) into
     * algid and key, then parseKeyBits().
     */
    public void decode(byte[] encoded) throws IOException {
        DerInputStream in = new DerInputStream(encoded);
        DerValue[] elements = in.getSequence(3);
        if (in.available() != 0 || elements.length < 3 || elements[0].getInteger().shiftRight(1).signum() != 0) {
            throw new IOException("Not a PKCS #8 PrivateKeyInfo of version 0 or 1");
        }
        for (int i = 3; i < elements.length; i++) {
            if ((elements[i].getTag() & 0xc0) != 0x80) {
                throw new IOException("Unexpected element after the private key");
            }
        }
        algid = AlgorithmId.parse(elements[1]);
        key = elements[2].getOctetString();
        encodedKey = null;
        parseKeyBits();
    }

    /** Reads the key bits; a subclass overrides it (called by decode). */
    protected void parseKeyBits() throws IOException {
    }

    /** A copy of the key bits (the privateKey octets). */
    public byte[] getKeyBytes() {
        return key.clone();
    }

    @Override
    public String getAlgorithm() {
        return algid.getName();
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public byte[] getEncoded() {
        try {
            if (encodedKey == null) {
                encode();
            }
            return encodedKey.clone();
        } catch (IOException e) {
            return null;
        }
    }
}
