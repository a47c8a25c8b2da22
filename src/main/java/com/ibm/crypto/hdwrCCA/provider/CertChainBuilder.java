package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Certificate Chain Builder. Builds and validates the certificate chain
 * for a certificate against the trusted certificates of a keystore.
 */
class CertChainBuilder{

    private boolean useKeyStore = true;
    private KeyStore keyStore = null;
    private ArrayList certChain = null;
    private Certificate trustedCert;

    private static Debug debug;
    private static String debugName;


    /**
     * Constructor. Loads the keystore holding the trusted certificates.
     */
    CertChainBuilder() throws IOException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[21]);
        }

        certChain = new ArrayList();
        try {
            keyStore = loadKeyStore();
        } catch (Exception e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugName, strings[5], e);
            }
            throw new IOException(e.getMessage());
        }

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[5]);
        }
    }


    /**
     * Recursive method to collect certificate chain into a vector.
     */
    private boolean collectChain(X509Certificate cert, Vector vCertChain, Hashtable subjectXREF) {
        if (debug != null) {
            Object[] variables = {cert, vCertChain, subjectXREF};
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[1], variables);
        }

        Principal subjectDN = cert.getSubjectDN();
        Principal issuerDN = cert.getIssuerDN();

        /**
         * If cert is self-signed, we're done.
         */
        if (subjectDN.equals(issuerDN)) {
            vCertChain.addElement(cert);

            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, debugName, strings[16]);
            }
            return true;
        }

        /**
         * Not self-signed, so look for its issuer.
         */
        Vector vCertList = (Vector)subjectXREF.get(issuerDN);
        if (vCertList == null) {
            return false; /** Dead end, chain cannot be collected **/
        }

        Enumeration certListEnum = vCertList.elements();
        while (certListEnum.hasMoreElements()) {
            X509Certificate issuer = (X509Certificate)certListEnum.nextElement();
            PublicKey issuerPubKey = issuer.getPublicKey();
            try {
                cert.verify(issuerPubKey);
            } catch (Exception e) {
                continue;
            }

            /**
             * Found the issuer. Collect the chain beyond this point.
             */
            if (collectChain(issuer, vCertChain, subjectXREF)) {
                vCertChain.addElement(cert);
                if (debug != null) {
                    debug.exit(Debug.TYPE_PUBLIC, debugName, strings[16]);
                }
                return true;
            }
        }

        /** Dead end, chain cannot be collected **/
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[16]);
        }
        return false;
    }


    /**
     * Validates a certificate chain.
     *
     * Checks that the public key from one certificate signed the one before it,
     * and that the root of the chain is in our keystore or self-signed.
     */
    protected void validate(X509Certificate certToBeValidated, ArrayList certListToValidateTo)
                                                                throws Exception {
        if (debug != null) {
            Object[] variables = {certToBeValidated, certListToValidateTo};
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[6], variables);
        }

        certChain.clear();
        certListToValidateTo.trimToSize();
        Certificate[] constructedCertChain = new Certificate[certListToValidateTo.size()];
        for (int i = 0; i < certListToValidateTo.size(); i++) {
            constructedCertChain[i] = (Certificate)certListToValidateTo.get(i);
        }

        /**
         * An empty certPath cannot be validated.
         */
        if (certListToValidateTo.isEmpty()) {
            throw new InvalidAlgorithmParameterException(strings[10]);
        }

        /**
         * Chain consists only of certToBeValidated, which must then be in the keystore.
         */
        if (certListToValidateTo.size() == 1 && constructedCertChain[0].equals(certToBeValidated)) {
            if (!isInKeyStore(certToBeValidated)) {
                throw new InvalidAlgorithmParameterException(strings[20]);
            }
        }
        validateChain(certToBeValidated, constructedCertChain);

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[6]);
        }
        return;
    }


    /**
     * Validate a certificate's chain of trust against a set of trusted roots from the keystore.
     */
    private void validateChain(X509Certificate endCert, Certificate[] constructedCertChain)
                                                                    throws Exception {
        if (debug != null) {
            Object[] variables = {endCert, constructedCertChain};
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[26], variables);
        }

        /**
         * Build subjectDN cross reference to manage possible duplicates
         * (each cert in chain hashed by its subjectDN).
         */
        Hashtable subjectXREF = new Hashtable();
        for (int i = 0; i < constructedCertChain.length; i++) {
            Principal subjectDN = ((X509Certificate)constructedCertChain[i]).getSubjectDN();

            Vector vCertList = (Vector)subjectXREF.get(subjectDN);
            if (vCertList == null) {
                vCertList = new Vector();
                vCertList.addElement(constructedCertChain[i]);
            } else {
                if (!vCertList.contains(constructedCertChain[i])) {
                    vCertList.addElement(constructedCertChain[i]);
                }
            }
            subjectXREF.put(subjectDN, vCertList);
        }

        /**
         * Rebuild upward signed chain, including client cert at top.
         */
        Vector vCertChain = new Vector();
        if (collectChain(endCert, vCertChain, subjectXREF)) {
            /**
             * Collect local CertPath to run validation against.
             */
            int index = 0;
            Certificate[] myCertPath = new Certificate[vCertChain.size()];
            for (int i = (vCertChain.size()) - 1; i >= 0; i--, index++) {
                myCertPath[index] = (Certificate)vCertChain.elementAt(i);
                if (debug != null) {
                    debug.text(Debug.TYPE_PUBLIC, debugName, strings[6], (strings[7] + index + strings[8] +
                                ((X509Certificate)myCertPath[index]).getSubjectDN()));
                }
            }

            /**
             * Check the signature on the current cert, with the next cert's public key
             * (skip last one, so we don't try to verify self-signed root sig).
             */
            for (int i = 0; i < myCertPath.length - 1; i++) {
                PublicKey issuerKey = myCertPath[i+1].getPublicKey();
                try {
                    myCertPath[i].verify(issuerKey);
                } catch (Exception verifyExc) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, debugName, strings[6], verifyExc);
                    }
                    throw new CertificateException(strings[2] + verifyExc.getMessage());
                }
            }

            /**
             * Check chain root (from myCertPath built from userCert chain) against
             * TA in keystore. Attempt upward chain build if root of client
             * cert is not in keystore.
             */
            Certificate TACert = null;

            /**
             * If root of client cert chain is already in the keystore,
             * then we can just assign it as trusted cert anchor.
             */
            X509Certificate userCertTACert = (X509Certificate)myCertPath[myCertPath.length-1];
            if(isInKeyStore(userCertTACert) ) {
                trustedCert = userCertTACert;
            } else {
                /**
                 * Root of end cert chain not in keystore. Attempt upward
                 * chain build if option not disabled and keystore is accessible.
                 */
                boolean foundTACert = false;
                if (useKeyStore && keyStore != null) {
                    /**
                     * Test each cert in the keystore as a possible signer
                     * of the chain root.
                     */
                    Enumeration aliasEnum = keyStore.aliases();

                    while (aliasEnum.hasMoreElements()) {
                        String trustAnchorAlias = (String)aliasEnum.nextElement();
                        TACert = keyStore.getCertificate(trustAnchorAlias);
                        if (TACert != null) {
                            try {
                                userCertTACert.verify(TACert.getPublicKey());
                                foundTACert = true;
                                break;
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                }

                /**
                 * If we found TA Cert signer for client cert, add it to myCertPath.
                 */
                if (foundTACert) {
                    Certificate[] certs = new Certificate[myCertPath.length + 1];
                    System.arraycopy(myCertPath, 0, certs, 0, myCertPath.length);
                    certs[certs.length - 1] = TACert;
                    myCertPath = certs;
                    trustedCert = TACert;
                }

                /**
                 * If chain is rooted by a self-signed certificate, assign as trusted cert.
                 */
                if (!foundTACert && isSelfSigned(userCertTACert)) {
                    trustedCert = userCertTACert;
                }

                /**
                 * Chain did not root with a recognized trust anchor, and is not self-signed.
                 */
                if (!foundTACert && !isSelfSigned(userCertTACert)) {
                    throw new CertificateException(strings[22]);
                }
            }

            /**
             * Copy only the certificates from myCertPath without trusted cert. The trusted
             * cert is stashed as a class member field.
             */
            certChain = new ArrayList();
            for (int i = 0; i < myCertPath.length - 1; i++) {
                certChain.add(myCertPath[i]);
            }

            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, debugName, strings[6]);
            }
            return;

        } else {
            /**
             * No chain could be collected for the end certificate.
             */
            throw new CertificateException(strings[24]);
        }
    }


    /**
     * Getter for the Certificate Chain
     */
    protected List getCertChain() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[28]);
        }
        if (certChain != null) {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, debugName, strings[29]);
            }
            return certChain;
        } else {
            if (debug != null) {
                debug.exit(Debug.TYPE_PUBLIC, debugName, strings[29]);
            }
            return null;
        }
    }


    /**
     * Getter for the trusted Certificate
     */
    protected Certificate getTrustedCert() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[11]);
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[14]);
        }
        return trustedCert;
    }


    /**
     * Returns whether the certificate is in the keystore specified.
     */
    private boolean isInKeyStore(Certificate certToBeValidated) throws Exception {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[12], certToBeValidated);
        }

        if (useKeyStore && (keyStore != null)) {
            if (keyStore.getCertificateAlias(certToBeValidated) != null) {
                if (debug != null) {
                    debug.exit(Debug.TYPE_PUBLIC, debugName, strings[9]);
                }
                return true;
            }
        }

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[9]);
        }
        return false;
    }


    /**
     * Determines whether the certificate is self-signed.
     */
    private boolean isSelfSigned(X509Certificate cert) {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[0], cert);
        }

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[18]);
        }
        try {
            cert.verify(cert.getPublicKey());
        } catch (Exception e) {
            return false; /** Not signed by its own key **/
        }
        return cert.getSubjectDN().equals(cert.getIssuerDN());
    }


    /**
     * Loads the keystore file below the directory named by a system property.
     * Returns null if the file does not exist.
     */
    private KeyStore loadKeyStore() throws
                Exception {
        KeyStore newKeyStore;

        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, strings[15]);
        }

        String fileSeparator = File.separator;

        File file = new File(System.getProperty(strings[27]) +
                fileSeparator + strings[13] +
                fileSeparator + strings[25] +
                fileSeparator + strings[4]);
        if (!file.exists()) {
            return null;
        }
        try {
            newKeyStore = KeyStore.getInstance(strings[17]);
        } catch (KeyStoreException e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugName, strings[19], e);
            }
            newKeyStore = KeyStore.getInstance(strings[23]);
        }

        FileInputStream fis = new FileInputStream(file);
        try {
            newKeyStore.load(fis, null);
        } finally {
            fis.close();
        }

        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, strings[19]);
        }
        return newKeyStore;
    }


    private static final String[] strings;

    /**
     * Decodes the string table from two length-prefixed data blocks
     * and sets up debug tracing.
     */
    static {
        String[] decoded = new String[31];
        int count = 0;
        String data = "<v\03528\027B<b 20\0146j\";1\022e\026m/>:*\026`<#=\027x6d:2t\022y4l w'\030v;d:\"&\0241;j:w\"\024c<c'20K1\007=a9%\0272P\0076d-2&\005b\020\026`<#\027\031p<k\014\"=\035u0w\010#d\">0\020e0\015\026`<#=\027x6d:2t*\003\010?n\014<v\0079\037\024h\006q!%1\035\001m+w7\024c!l(>7\020e0%\">'\0051<vn29\001e,\0162`:\003&\004b!`*\0241\003e\014<v\0079\037\024h\006q!%1\0039l,\0162`:\003&\004b!`*\0241\003e\0149j/3\037\024h\006q!%1\0146j\";1\022e\026m/>:\003\037N\035\014<v\03528\027B<b 20\0149j/3\037\024h\006q!%19\001m+w7\024c!l(>7\020e0%'$t\020}:k+w5\037uuk!#t\030\177uq&2t\005c v:20Qz0|n$ \036c0\020\026`<#\027\031p<k\014\"=\035u0w";
        int dataLength = data.length();
        int chunkLength = 12;
        int pos = -1;
        int xorBase = 70;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int keyByte;
                switch (i % 7) {
                    case 0:
                        keyByte = 19;
                        break;
                    case 1:
                        keyByte = 67;
                        break;
                    case 2:
                        keyByte = 8;
                        break;
                    case 3:
                        keyByte = 17;
                        break;
                    case 4:
                        keyByte = 18;
                        break;
                    case 5:
                        keyByte = 55;
                        break;
                    default:
                        keyByte = 87;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (xorBase ^ keyByte));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                // the next character holds the length of the following chunk
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "1@D\011\014.H\013\017\005\023\0353T\015\006/d'.Oi+1@D\036\026:R\021\017\007\022\0137__M\001]\034.R\023[D\033\021)\033\013G\001]\035>I\013F\002\024\035:O\032\010\014J\007\010\0142O\006\015\011N\010\024\032:O\032l\014\034\0275\011\025N\022\034P3T\022J\014\030J\020>\033)O<G\005\024\020\014\030J\020>\033)O<G\005\024\0200\034@\011S\0279VQL\026\004\016/TQG\000\012\014\030x>\001\024\017\021-R\033J\026S=>I\013l\014\034\0275y\012F\010\031\033)";
            dataLength = data.length();
            chunkLength = 15;
            pos = -1;
            xorBase = 108;
            lastBlock = true;
        }
        strings = decoded;
        debug = Debug.getInstance(strings[3]);
        debugName = strings[30];
    }
}
