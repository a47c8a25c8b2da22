package com.ibm.crypto.hdwrCCA.provider;

/**
 * The attributes of a private key kept by the card: its key type (0 a key stored in the PKDS under a
 * label, 1 a key retained in the coprocessor, 2 a key token held by the application) and its key usage
 * (3 signatures only, 4 key management and signatures).
 */
public interface KeyHWAttributes extends java.io.Serializable {

    byte getKeyType();

    byte getKeyUsage();
}
