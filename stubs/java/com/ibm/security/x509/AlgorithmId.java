/*
 * Stand-in for the IBM runtime's X.509 AlgorithmIdentifier (com.ibm.security.x509.AlgorithmId), which
 * is not on this JDK: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }. The name of
 * an identifier is the standard name under which an installed provider lists that OID; its parameters
 * are read with the AlgorithmParameters of that name.
 */
package com.ibm.security.x509;

import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;

public class AlgorithmId implements Serializable {

    private static final long serialVersionUID = 1L;

    /** id-ecPublicKey, 1.2.840.10045.2.1. */
    public static final ObjectIdentifier EC_oid = oid(1, 2, 840, 10045, 2, 1);

    private static final byte[] NULL_PARAMETERS = { DerValue.tag_Null, 0 };

    private final ObjectIdentifier oid;
    private transient AlgorithmParameters params;
    private byte[] encodedParams;

    /** An identifier with these parameters; with none, its parameters are encoded as NULL. */
    public AlgorithmId(ObjectIdentifier oid, AlgorithmParameters params) {
        this.oid = oid;
        this.params = params;
        this.encodedParams = params == null ? NULL_PARAMETERS : null;
    }

    /** Reads an AlgorithmIdentifier; its parameters, if any, stay as encoded until asked for. */
    public static AlgorithmId parse(DerValue value) throws IOException {
        DerValue[] elements = new DerInputStream(value.toByteArray()).getSequence(2);
        if (elements.length == 0 || elements.length > 2) {
            throw new IOException("AlgorithmIdentifier has " + elements.length + " elements, not 1 or 2");
        }
        AlgorithmId id = new AlgorithmId(elements[0].getOID(), null);
        id.encodedParams = elements.length == 2 ? elements[1].toByteArray() : null;
        return id;
    }

    /** The standard name of the algorithm, or the dotted OID when no installed provider knows it. */
    public String getName() {
        String dotted = oid.toString();
        for (Provider provider : Security.getProviders()) {
            for (String type : new String[] { "KeyFactory", "AlgorithmParameters", "MessageDigest", "Mac" }) {
                Provider.Service service = provider.getService(type, dotted);
                if (service != null) {
                    return service.getAlgorithm();
                }
            }
        }
        return dotted;
    }

    /** The parameters, or null when there are none (or NULL) or no installed provider can read them. */
    public AlgorithmParameters getAlgParameters() {
        if (params == null) {
            try {
                byte[] encoded = encodeParams();
                if (encoded != null && encoded[0] != DerValue.tag_Null) {
                    AlgorithmParameters read = AlgorithmParameters.getInstance(getName());
                    read.init(encoded);
                    params = read;
                }
            } catch (IOException | GeneralSecurityException e) {
                return null;
            }
        }
        return params;
    }

    /** Appends the DER SEQUENCE of the identifier. */
    public void encode(DerOutputStream out) throws IOException {
        DerOutputStream body = new DerOutputStream();
        body.putOID(oid);
        byte[] encoded = encodeParams();
        if (encoded != null) {
            body.putDerValue(new DerValue(encoded));
        }
        out.write(DerValue.tag_Sequence, body);
    }

    /** The DER encoding of the parameters, or null when they are absent. */
    byte[] encodeParams() throws IOException {
        return params != null ? params.getEncoded() : encodedParams;
    }

    @Override
    public String toString() {
        return getName();
    }

    static ObjectIdentifier oid(int... arcs) {
        try {
            return new ObjectIdentifier(arcs);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        encodedParams = encodeParams();
        out.defaultWriteObject();
    }
}
