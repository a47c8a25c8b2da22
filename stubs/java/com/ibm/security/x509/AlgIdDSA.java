/*
 * Stand-in for the IBM runtime's DSA AlgorithmIdentifier (com.ibm.security.x509.AlgIdDSA), which is
 * not on this JDK: id-dsa (1.2.840.10040.4.1) with Dss-Parms SEQUENCE { p, q, g } (RFC 3279, 2.3.2),
 * and the DSAParams of those values.
 */
package com.ibm.security.x509;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.DSAParams;

public class AlgIdDSA extends AlgorithmId implements DSAParams {

    private static final long serialVersionUID = 1L;

    private final BigInteger p;
    private final BigInteger q;
    private final BigInteger g;

    public AlgIdDSA(BigInteger p, BigInteger q, BigInteger g) {
        super(oid(1, 2, 840, 10040, 4, 1), null);
        this.p = p;
        this.q = q;
        this.g = g;
    }

    @Override
    public BigInteger getP() {
        return p;
    }

    @Override
    public BigInteger getQ() {
        return q;
    }

    @Override
    public BigInteger getG() {
        return g;
    }

    @Override
    byte[] encodeParams() throws IOException {
        DerOutputStream values = new DerOutputStream();
        values.putInteger(p);
        values.putInteger(q);
        values.putInteger(g);
        DerOutputStream sequence = new DerOutputStream();
        sequence.write(DerValue.tag_Sequence, values);
        return sequence.toByteArray();
    }
}
