/*
 * Stand-in for the IBM PKCS #11 library's object (com.ibm.pkcs11.PKCS11Object), which is not on this
 * JDK: an object on a PKCS #11 token and its attributes, here held in memory as given.
 */
package com.ibm.pkcs11;

import java.util.HashMap;
import java.util.Map;

public class PKCS11Object {

    /** CKR_ATTRIBUTE_TYPE_INVALID: the object has no such attribute. */
    public static final long CKR_ATTRIBUTE_TYPE_INVALID = 0x12;

    private final Map<Integer, Object> attributes = new HashMap<>();

    /** An object with these attributes: type, value, type, value, ... */
    public PKCS11Object(Object... typesAndValues) {
        for (int i = 0; i + 1 < typesAndValues.length; i += 2) {
            attributes.put((Integer) typesAndValues[i], typesAndValues[i + 1]);
        }
    }

    /** The value of an attribute; PKCS11Exception (CKR_ATTRIBUTE_TYPE_INVALID) if the object has none. */
    public Object getAttributeValue(int type) throws PKCS11Exception {
        if (!attributes.containsKey(type)) {
            throw new PKCS11Exception(CKR_ATTRIBUTE_TYPE_INVALID);
        }
        return attributes.get(type);
    }
}
