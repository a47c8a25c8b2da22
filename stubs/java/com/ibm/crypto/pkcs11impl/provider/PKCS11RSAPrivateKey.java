/*
 * Stand-in for the IBM PKCS #11 provider's RSA private key
 * (com.ibm.crypto.pkcs11impl.provider.PKCS11RSAPrivateKey), which is not on this JDK. Its modulus and
 * private exponent are the object's CKA_MODULUS and CKA_PRIVATE_EXPONENT (null where the object has
 * none, as for a sensitive key).
 */
package com.ibm.crypto.pkcs11impl.provider;

import com.ibm.pkcs11.PKCS11Exception;
import com.ibm.pkcs11.PKCS11Object;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

public class PKCS11RSAPrivateKey extends PKCS11PrivateKey implements RSAPrivateKey {

    private static final long serialVersionUID = 1L;

    static final int CKA_MODULUS = 0x120;
    static final int CKA_PRIVATE_EXPONENT = 0x123;

    public PKCS11RSAPrivateKey(PKCS11Object object, Boolean sensitive) {
        super(object, sensitive);
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public BigInteger getModulus() {
        return attribute(CKA_MODULUS);
    }

    @Override
    public BigInteger getPrivateExponent() {
        return attribute(CKA_PRIVATE_EXPONENT);
    }

    private BigInteger attribute(int type) {
        try {
            return (BigInteger) getObject().getAttributeValue(type);
        } catch (PKCS11Exception e) {
            return null;
        }
    }
}
