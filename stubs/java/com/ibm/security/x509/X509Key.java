/*
 * Stand-in for the IBM runtime's X.509 public key (com.ibm.security.x509.X509Key), which is not on
 * this JDK: SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey
 * BIT STRING } (RFC 5280, 4.1). A subclass sets algid and key and calls encode(), or calls decode(),
 * which reads algid and key and then calls the subclass's parseKeyBits() to read its key bits.
 */
package com.ibm.security.x509;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PublicKey;

public class X509Key implements PublicKey {

    private static final long serialVersionUID = 1L;

    protected AlgorithmId algid;
    protected byte[] key;
    private transient byte[] encodedKey;

    public X509Key() {
    }

    /** Builds the SubjectPublicKeyInfo from algid and key. */
    public void encode() throws IOException {
        DerOutputStream body = new DerOutputStream();
        algid.encode(body);
        body.putBitString(key);
        DerOutputStream out = new DerOutputStream();
        out.write(DerValue.tag_Sequence, body);
        encodedKey = out.toByteArray();
    }

    /** Reads a SubjectPublicKeyInfo into algid and key, then parseKeyBits(). */
    public void decode(byte[] encoded) throws InvalidKeyException {
        try {
            DerInputStream in = new DerInputStream(encoded);
            DerValue[] elements = in.getSequence(2);
            if (elements.length != 2 || in.available() != 0) {
                throw new IOException("Not a SEQUENCE of an AlgorithmIdentifier and a BIT STRING alone");
            }
            algid = AlgorithmId.parse(elements[0]);
            key = new DerInputStream(elements[1].toByteArray()).getBitString();
            encodedKey = null;
            parseKeyBits();
        } catch (IOException e) {
            throw new InvalidKeyException("Invalid X.509 public key: " + e.getMessage(), e);
        }
    }

    /** Reads the key bits; a subclass overrides it (called by decode). */
    protected void parseKeyBits() throws IOException, InvalidKeyException {
    }

    @Override
    public String getAlgorithm() {
        return algid.getName();
    }

    @Override
    public String getFormat() {
        return "X.509";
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
