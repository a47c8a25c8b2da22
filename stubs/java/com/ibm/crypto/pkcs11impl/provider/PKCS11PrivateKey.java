/*
 * Stand-in for the IBM PKCS #11 provider's private key (com.ibm.crypto.pkcs11impl.provider.PKCS11PrivateKey),
 * which is not on this JDK: a private key on a PKCS #11 token; a sensitive one (CKA_SENSITIVE) never
 * leaves the token, so it has no encoding.
 */
package com.ibm.crypto.pkcs11impl.provider;

import com.ibm.pkcs11.PKCS11Object;

import java.security.PrivateKey;

public abstract class PKCS11PrivateKey extends PKCS11Key implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private final Boolean sensitive;

    protected PKCS11PrivateKey(PKCS11Object object, Boolean sensitive) {
        super(object);
        this.sensitive = sensitive;
    }

    /** CKA_SENSITIVE of the key. */
    public Boolean getSensitive() {
        return sensitive;
    }
}
