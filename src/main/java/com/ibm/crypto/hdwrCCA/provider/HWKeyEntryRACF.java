package com.ibm.crypto.hdwrCCA.provider;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * A personal certificate of a RACF key ring with its private key, as RACFInputStream writes it: the
 * certificate's chain (leaf first, the trusted certificate last), the key's attributes, and its key token
 * sealed under the password (for a clear key brought onto the card also its external token and its
 * PKCS #8 encoding).
 */
final class HWKeyEntryRACF implements Serializable {

    private static final long serialVersionUID = 1L;

    String alias;
    String certOwner;
    Date date;
    int keyType;
    Certificate[] chain;
    KeyHWAttributes keyAttribs;
    SealedTokenForKeyProtector encToken;
    SealedTokenForKeyProtector externalKeyToken;
    SealedTokenForKeyProtector encodedPrivateKey;
}
