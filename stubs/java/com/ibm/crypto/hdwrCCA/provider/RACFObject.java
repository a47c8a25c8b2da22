/*
 * Stand-in for a record of a z/OS security server key ring (RACF), as R_datalib hands it out: the
 * certificate (DER), its usage (2 CERTAUTH, 8 PERSONAL), its owner, and for a personal certificate its
 * private key with the key's type: 1 a clear RSA key and 7 a clear EC key (PKCS #8), 2 or 3 an RSA key
 * and 9 an EC key held in ICSF's PKDS, given by its label (64 bytes in EBCDIC, as z/OS holds it).
 */
package com.ibm.crypto.hdwrCCA.provider;

public class RACFObject {

    private final byte[] cert;
    private final int usage;
    private final String certOwner;
    private final int keyType;
    private final byte[] key;

    /** A record; key null (and key type 0) for a certificate without a private key. */
    public RACFObject(byte[] cert, int usage, String certOwner, int keyType, byte[] key) {
        this.cert = cert == null ? null : cert.clone();
        this.usage = usage;
        this.certOwner = certOwner;
        this.keyType = keyType;
        this.key = key == null ? null : key.clone();
    }

    public byte[] getCert() {
        return cert == null ? null : cert.clone();
    }

    public int getUsage() {
        return usage;
    }

    public String getCertOwner() {
        return certOwner;
    }

    public int getKeyType() {
        return keyType;
    }

    /** The private key: its PKCS #8 encoding, or the label of a key in the PKDS. */
    public byte[] getKey() {
        return key == null ? null : key.clone();
    }

    /** The length of the private key field in bytes; 0 where the record has no private key. */
    public int getKeyLength() {
        return key == null ? 0 : key.length;
    }
}
