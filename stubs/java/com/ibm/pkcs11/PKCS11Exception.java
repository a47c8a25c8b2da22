/*
 * Stand-in for the IBM PKCS #11 library's exception (com.ibm.pkcs11.PKCS11Exception), which is not on
 * this JDK: a PKCS #11 call that failed, with its return value (CKR_...).
 */
package com.ibm.pkcs11;

public class PKCS11Exception extends Exception {

    private static final long serialVersionUID = 1L;

    public PKCS11Exception(long errorCode) {
        super(String.format("CKR 0x%08x", errorCode));
    }
}
