/*
 * Stand-in for the IBM runtime's RSA AlgorithmIdentifier (com.ibm.security.x509.AlgIdRSA), which is
 * not on this JDK: rsaEncryption (1.2.840.113549.1.1.1) with NULL parameters (RFC 8017, A.1).
 */
package com.ibm.security.x509;

public class AlgIdRSA extends AlgorithmId {

    private static final long serialVersionUID = 1L;

    public AlgIdRSA() {
        super(oid(1, 2, 840, 113549, 1, 1, 1), null);
    }
}
