/*
 * Checks that a JAR at a URL, and each JAR reached through its Class-Path manifest attribute, has
 * every non-directory entry signed by a certificate chain leading to one of the supplied trusted
 * certificates. verify starts at the constructor's URL, and verifyUrl checks one JAR through
 * readClassPath. It then hands that JAR's Class-Path value to verifyClassPath, which resolves each
 * entry and recurses into verifyUrl, sharing a Vector of visited URL strings. readClassPath opens
 * the JAR under doPrivileged, reads every entry fully, and matches each entry's certificates
 * through getCertChain and chainTrusted. The top-level JarFile is kept for getJarFile, so that
 * method returns null until verify has read it.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.NoSuchProviderException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Verifies that a JAR file at a URL, and the JAR files on its class path,
 * are signed by trusted certificate chains.
 */
class JarCertVerifier {
    
    /**
     * Compared with url.equals in readClassPath to decide which opened JarFile is kept in jarFile.
     */
    private URL jarUrl;         // URL of the jar file to be checked
    /**
     * Null until verify has read the top-level JAR; class-path JARs are never stored here.
     */
    private JarFile jarFile;    // JAR file at the top level URL
    private boolean verified;   // set once the JarFile has been handed out

    /**
     * Debugging flag
     */
    private static Debug debug; // set in static initializer below

    /**
     * Debug name
     */
    private static String debugName; // set in static initializer below

    /**
     * Filled once at class load and read by fixed index everywhere, so any change to the packed
     * strings shifts every index used below.
     */
    private static final String[] messages;
    static {
        // decode the packed message table
        String[] msgs = new String[50];
        // Counts filled slots across both packed strings; together they must yield at most 50
        // chunks or the store into msgs fails.
        int next = 0;
        int[] mask = {21, 35, 61, 106, 4, 17, 67};

        // Layout: the first chunk has a fixed length, and the character right after each chunk
        // gives the next chunk's length and is itself skipped.
        String packed = "bNw\006o|)nY\0021\035\023hUF\027qL8yIf\014nj3xTL\032i\003a\\Q\014hUB\035t[/~NW\021~\007cYT\006YL\034\016{\\Q\007\177L1jNP${{5\015yXB\020Yc<xNs\025ngNHXQ\000si4h\\W\021:l5jTMTv`3lXQTng<e\035BTYN}hXQ\000si4h\\W\021=|}{\\W\034:c8eZW\034:l2eNW\006{f3\177\035B\030v`*x\015yXB\020Yc<xNs\025ng\004a\\QN\020+UB\007:a2+PB\032si8xI\012lXW>{}\033bQF\017A\\Q7\177})]XQ\035|f8y\004%WB\006\014hUB\035t[/~NW\021~ +UB\007:n3+XM\000hv}\177UB\000:f.+SL\000:|4lSF\020\006}XQ\035|v\014lXW7\177})HUB\035t/hRNZsm0%^Q\015j{2%UG\003hL\036J\023S\006uy4oXQZPn/HXQ\000Lj/b[J\021h\017}XQ\035|v\036g\\P\007Jn)c\016{\\Q\007\177L1jNP${{5\0119\023\026Z(6s:\004\"HXQ\000si4h\\W\021:j/yRQTmg4gX\003\002\177}4mDJ\032}/*+UB\007:a2+PB\032si8xI\017Ti`}bI\003\027{a3dI\003\026\177/+nOJ\022sj9\011}XQ\035|v\010yQ\014lXW7\177})HUB\035t";
        int packedLength = packed.length();
        int chunkLength = 9;
        int index = -1;
        while (true) {
            // Trace: index starts at -1, ++index gives 0, the chunk is [0,9), index becomes 9, and
            // charAt(9) is the next length, which the following ++index steps past.
            String chunk = packed.substring(++index, index + chunkLength);
            msgs[next++] = decode(chunk, 30, mask);
            // Stops once the position after a chunk reaches the end, so the final chunk has no
            // trailing length character.
            if ((index += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(index);
        }

        // Second table, with its own first-chunk length and key; its entries continue in msgs
        // after those from the first string.
        packed = "~IVBku40sj#\025sN]\014jV'cO[,nz5dTY\006o`5\014sNY\006o@4eUL\012e,0NY\034!u(0CV\033smf~ILOr}!~C\\Ocmfq\006L\035tg2uB\030\034hs(uT\017fCJ\006gm\005|GK\034Qu2x\036]GT\011nf+uB\030,mu5c\013h\016u|fuHL\035x4/~\006\031SGV\001n`f\177V]\001!`.u\006R\016s4 yJ]O\014wCL,df2SNY\006o\006fCJ\006gm\014sNY\006o@4eUL\012e(^I\030\037s{0yB]\035!`)0P]\035hr?0RP\012!g/wHY\033tf#c\006W\011!\011]cl.,]\010V\011\012wCL%`f\000yJ]\014sNY\006o@4eUL\012e\0021\0115SJY\034r9\026qRPOdz2bO]\034!y3cR\030\015d4,qT\030\011hx#c\006\020\012op/~A\030\006o4hzGJF\011fCJ\006gm\023bJ\024`GL\007!x#~AL\007!q>sC]\013dp\023sN]\014jW#bR}\027uq(cOW\001r\0260NY\034!u(0SV\034hs(uB\030\012o`4i\025sN]\014jV'cO[,nz5dTY\006o`5\017ZGJ,df2FCJ\006g}#b\023sN]\014jW#bR}\027uq(cOW\001r";
        packedLength = packed.length();
        chunkLength = 11;
        index = -1;
        while (true) {
            String chunk = packed.substring(++index, index + chunkLength);
            msgs[next++] = decode(chunk, 5, mask);
            if ((index += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(index);
        }

        messages = msgs;
        // Set only after the table is complete because the debug name comes from it; debug may
        // still be null, so each trace call below is guarded.
        debug = Debug.getInstance(messages[5]);
        debugName = messages[19];
    }

    /**
     * Decodes one chunk of a packed message table.
     */
    private static String decode(String chunk, int key, int[] mask) {
        // Each character is XORed with key ^ mask[pos % 7], so the mask repeats every seven
        // characters (position 8 uses mask[1]); the do-while assumes a non-empty chunk.
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
            pos++;
        } while (pos < chars.length);
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }


    /**
     * Creates a new JarCertVerifier object to verify the jar file at
     * the given URL.
     *
     * @param url the URL of the jar file to be checked
     */
    JarCertVerifier(URL url) {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, messages[13], url);
            debug.exit(Debug.TYPE_PUBLIC, debugName, messages[48]);
        }
        // No I/O is done here; opening and checking the JAR waits until verify.
        jarUrl = url;
    }

    /**
     * Verifies the jar file at the URL given to the constructor, and the
     * jar files on its class path, against the given trusted certificates.
     */
    public void verify(X509Certificate[] trustedCerts)
        throws JarException, IOException {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, messages[35], trustedCerts);
        }
        try {
            // A null visited set marks the top-level call; verifyUrl creates the set only if a
            // class path needs to be followed.
            verifyUrl(jarUrl, null, trustedCerts);
        } catch (NoSuchProviderException e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugName, messages[17], e);
            }
            // Provider and certificate failures become a JarException naming the top URL;
            // IOException and JarException from deeper calls pass through unchanged.
            throw new JarException(messages[37] + jarUrl.toString());
        } catch (CertificateException e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugName, messages[17], e);
            }
            throw new JarException(messages[23] + jarUrl.toString());
        }
        if (debug != null) {
            debug.exit(Debug.TYPE_PUBLIC, debugName, messages[17]);
        }
    }

    /**
     * Gets the <code>JarFile</code> object of the top level jar file,
     * which is set during verification.
     */
    public JarFile getJarFile() {
        if (debug != null) {
            debug.entry(Debug.TYPE_PUBLIC, debugName, messages[12]);
            debug.exit(Debug.TYPE_PUBLIC, debugName, messages[39], jarFile);
        }
        verified = true;
        return jarFile;
    }

    private void verifyUrl(URL url, Vector verifiedSet,
                           X509Certificate[] trustedCerts)
        throws NoSuchProviderException, CertificateException, IOException {
        String urlString = url.toString();
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugName, messages[25],
                        verifiedSet, trustedCerts);
        // The URL is added only after readClassPath returns, so a JAR that fails throws before it
        // is recorded. Cycles end here: if A lists B and B lists A, B's reference to A is found in
        // the set and skipped.
        if (verifiedSet == null || !verifiedSet.contains(urlString)) {
            String classPath = readClassPath(url, trustedCerts);
            if (verifiedSet != null)
                verifiedSet.addElement(urlString);
            if (classPath != null) {
                // Created lazily and seeded with the top URL so a class path pointing back to it
                // is not read twice.
                if (verifiedSet == null) {
                    verifiedSet = new Vector();
                    verifiedSet.addElement(urlString);
                }
                verifyClassPath(url, classPath, verifiedSet, trustedCerts);
            }
        }
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugName, messages[43]);
    }

    private void verifyClassPath(URL url, String value, Vector verifiedSet,
                                 X509Certificate[] trustedCerts)
        throws NoSuchProviderException, CertificateException, IOException {
        if (debug != null) {
            Object[] args = new Object[] { url, value, verifiedSet, trustedCerts };
            debug.entry(Debug.TYPE_PUBLIC, debugName, messages[20], args);
        }
        String[] classPaths = parseClassPath(value);
        try {
            for (int i = 0; i < classPaths.length; i++) {
                // Entries resolve against the URL of the JAR that declared them, e.g. "lib/x.jar"
                // under "file:/app/main.jar" gives "file:/app/lib/x.jar".
                URL actualURL = new URL(url, classPaths[i]);
                verifyUrl(actualURL, verifiedSet, trustedCerts);
            }
        }
        catch (MalformedURLException e) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugName, messages[31], e);
            }
            // Rethrown with the declaring JAR's URL and the original exception text; URLs resolved
            // before the bad entry have already been verified.
            throw new MalformedURLException(messages[32] + url.toString()
                                            + messages[1] + e);
        }
        if (debug != null)
             debug.exit(Debug.TYPE_PUBLIC, debugName, messages[31]);
    }

    /**
     * Reads the class path from a URL, and verifies the signers of
     * the JAR while doing so.
     */
    private String readClassPath(URL url, X509Certificate[] trustedCerts)
        throws NoSuchProviderException, CertificateException, IOException {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugName, messages[7], url, trustedCerts );

        // final reference for use in inner class
        final URL jarLocation;
        // A URL whose protocol matches the table entry is opened as is; any other is wrapped
        // between two table strings, because run() casts the resulting connection to
        // JarURLConnection.
        if (url.getProtocol().equalsIgnoreCase(messages[3])) {
            jarLocation = url;
        } else {
            jarLocation = new URL(messages[10] + url.toString() + messages[41]);
        }

        JarFile jar = null;
        try {
            // doPrivileged lets the connection be opened with this class's permissions rather than
            // those of its callers.
            jar = (JarFile) AccessController.doPrivileged(
                new PrivilegedExceptionAction() {
                    // Decoded with the same chunk layout and decode routine as the outer table,
                    // into two entries used only for tracing run().
                    private static final String[] actionMessages;
                    static {
                        // decode the packed message table
                        String[] msgs = new String[2];
                        int next = 0;
                        int[] mask = {11, 22, 66, 83, 127, 5, 113};
                        String packed = "GM\035\011\002W.F[,\0145Sk\004\006\016\030/\023GM\035\011\002W.F[,\0145Sk\004\006\016\030/";
                        int packedLength = packed.length();
                        int chunkLength = 19;
                        int index = -1;
                        while (true) {
                            String chunk = packed.substring(++index, index + chunkLength);
                            msgs[next++] = decode(chunk, 62, mask);
                            if ((index += chunkLength) >= packedLength) {
                                break;
                            }
                            chunkLength = packed.charAt(index);
                        }
                        actionMessages = msgs;
                    }

                    public Object run() throws Exception {
                        if (debug != null)
                            debug.entry(Debug.TYPE_PUBLIC, debugName, actionMessages[0]);
                        JarURLConnection conn =
                            (JarURLConnection) jarLocation.openConnection();
                        JarFile jar = conn.getJarFile();
                        if (debug != null)
                            debug.exit(Debug.TYPE_PUBLIC, debugName, actionMessages[1], jar);
                        return jar;
                    }
                }
            );
        }
        catch (PrivilegedActionException pae) {
            if (debug != null) {
                debug.exception(Debug.TYPE_PUBLIC, debugName, messages[9], pae);
            }
            // Failure to open the JAR is rethrown as an unchecked SecurityException, not as an
            // IOException, so verify's JarException wrapping does not apply to it.
            throw new SecurityException(messages[33] + jarLocation.toString() + pae);
        }

        // read the entries in the JAR and verify all signers
        byte[] buffer = new byte[8192];
        // JarFile attaches signer certificates to an entry only after its bytes have been read to
        // the end, so a first pass reads every entry and keeps it for the signer pass.
        Vector entriesList = new Vector();
        for (Enumeration i = jar.entries(); i.hasMoreElements(); ) {
            JarEntry e = (JarEntry) i.nextElement();
            entriesList.addElement(e);
            int n;
            // try-with-resources closes each entry stream even when a read fails; the bytes read
            // are discarded.
            try (InputStream s = jar.getInputStream(e)) {
                while ((n = s.read(buffer, 0, buffer.length)) != -1) {
                    // read the entry completely to allow signature check
                }
            }
        }

        // the top level JAR is kept for getJarFile
        if (url.equals(jarUrl)) {
            // Only the JarFile for the constructor's URL is kept.
            jarFile = jar;
        }

        // a manifest is required
        Manifest manifest = jar.getManifest();
        // Checked after all entries are read; a JAR without a manifest is rejected even if its
        // entries are signed.
        if (manifest == null) {
            if (debug != null) {
                debug.text(Debug.TYPE_PUBLIC, debugName, messages[9],
                           url.toString() + messages[11]);
            }
            throw new JarException(url.toString() + messages[24]);
        }

        // ensure that each signer of the JAR is trusted
        Vector verifiedSigners = new Vector(2);

        for (Enumeration i = entriesList.elements(); i.hasMoreElements(); ) {
            JarEntry entry = (JarEntry) i.nextElement();
            if ( entry.isDirectory() ) {
                continue;
            }
            // For an entry with several signers, this array holds their chains back to back;
            // getCertChain splits them.
            Certificate[] certs = entry.getCertificates();
            if (certs == null || certs.length == 0) {
                // Unsigned entries whose names start with the table prefix are skipped; any other
                // unsigned entry rejects the whole JAR.
                if ( entry.getName().startsWith(messages[38]) ) {
                    continue;   // unsigned entries with this prefix are allowed
                }
                if ( debug != null ) {
                    debug.text(Debug.TYPE_PUBLIC, debugName, messages[9],
                               url.toString() + messages[46]);
                }
                // any other unsigned entry is rejected
                throw new JarException(url.toString() + messages[16]);
            } else {
                // Look for a certificate chain !
                int certOffset = 0;
                boolean verified = false;
                X509Certificate certChain[];
                // A chain is accepted if its first certificate was accepted before or chainTrusted
                // approves it; the first accepted chain settles the entry.
                while ((certChain = getCertChain(certs, certOffset)) != null) {
                    for (int j = 0; j < certChain.length; j++) {
                        if (verifiedSigners.contains(certChain[0])) {
                            // already verified
                            verified = true;
                            break;
                        } else if (chainTrusted(certChain, trustedCerts)) {
                            // we have a winner! - trusted cert chain
                            verified = true;
                            verifiedSigners.addElement(certChain[0]);
                            break;
                        }
                    }

                    // A chain has been found - no need to search further
                    if (verified)
                        break;

                    // Moves to the next signer's chain, e.g. five certificates split as [0..2] and
                    // [3..4] give offsets 0, 3, then 5, where getCertChain returns null.
                    certOffset += certChain.length;
                }

                // This entry ain't verified....
                if (!verified)
                    throw new JarException(url.toString() + messages[30]);
            }
        }

        // each signer is OK, so return the class-path entry
        return manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
    }

    private String[] parseClassPath(String value) throws JarException {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugName, messages[21], value);
        // The trimmed value is cut one element at a time, so startIndex stays 0. Trace "a.jar
        // b.jar": val is "a.jar", the rest trims to "b.jar", indexOf gives -1, and "b.jar" is the
        // last element.
        String s = value.trim();

        int startIndex = 0;
        int nextVal = s.indexOf(' ');
        Vector paths = new Vector();
        String val = s;
        boolean done = false;

        while (true) {
            // nextVal cannot be 0 because s is trimmed before each indexOf.
            if (nextVal > 0) {
                val = s.substring(startIndex, nextVal);
                s = s.substring(nextVal + 1).trim();
                nextVal = s.indexOf(' ');
            } else {
                val = s;
                done = true;
            }

            // Every element must end with the table suffix; one bad element rejects the whole
            // class path before any of its URLs is resolved.
            if (val.endsWith(messages[14])) {
                paths.addElement(val);
            } else {
                // validate class-path entries
                if (debug != null)
                    debug.text(Debug.TYPE_PUBLIC, debugName, messages[6], messages[27]);
                throw new JarException(messages[42]);
            }

            if (!done)
                continue; /* process the next class-path element */

            // all elements processed
            String classPaths[] = new String[paths.size()];
            paths.copyInto(classPaths);
            if (debug != null)
                debug.exit(Debug.TYPE_PUBLIC, debugName, messages[6], classPaths);
            return classPaths;
         }

    }

    /**
     * cc is ordered leaf first, as getCertChain builds it. Each certificate must pass the
     * extension checks and be signed by the key of the next one; any exception rejects the chain.
     */
    private boolean chainTrusted(X509Certificate[] cc, X509Certificate[] trustedCerts) {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugName, messages[0], cc, trustedCerts);

        // Check that the extensions from the chain are OK, and that each certificate is signed by the next
        for (int i = 0; i < cc.length; i++) {
            X509Certificate cert = cc[i];
            try {
    	        // The array position is passed as chainLength: 0 for the leaf, 1 for its issuer,
    	        // and so on.
    	        checkCertExtensions(cert, i);
    	        if (i + 1 < cc.length)
    	            cert.verify(cc[i + 1].getPublicKey());
    	    } catch (Exception e) {
    	        // Log failure
                if (debug != null) {
                    debug.exception(Debug.TYPE_PUBLIC, debugName, messages[40], e);
                    debug.exit(Debug.TYPE_PUBLIC, debugName, messages[4], false);
                }
                return false;  // no need to process this chain
            }
        }

        // The top certificate is trusted if it equals a trusted certificate, or if a trusted
        // certificate whose subject is its issuer verifies its signature.
        X509Certificate topCertificate = cc[cc.length - 1];

        // Check if the top of the chain is directly trusted
        for (int i = 0; i < trustedCerts.length; i++) {
            // The subject comparison filters candidates before the full equals check.
            if (topCertificate.getSubjectDN().equals(trustedCerts[i].getSubjectDN())) {
                if (topCertificate.equals(trustedCerts[i])) {
                    if (debug != null)
                        debug.exit(Debug.TYPE_PUBLIC, debugName, messages[29], true);
                    return true;
                }
            }
        }

        // Check if a trusted certificate verifies the top certificate
        for (int i = 0; i < trustedCerts.length; i++) {
            if (topCertificate.getIssuerDN().equals(trustedCerts[i].getSubjectDN())) {
                try {
                    topCertificate.verify(trustedCerts[i].getPublicKey());
                    if (debug != null)
                        debug.exit(Debug.TYPE_PUBLIC, debugName, messages[15], true);
                    return true;
                } catch(Exception e) {
                    if (debug != null) {
                        debug.exception(Debug.TYPE_PUBLIC, debugName, messages[40], e);
                    }
                }
            }
        }

        // Chain is not trusted
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugName, messages[36], false);
        return false;  // no chain from a trusted CA
    }

    private void checkCertExtensions(X509Certificate cert, int chainLength) throws Exception {
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugName, messages[45], cert, new Integer(chainLength));

        // get the core set of OIDs
        Set oids = cert.getCriticalExtensionOIDs();
        // Only a leaf with no critical extensions skips basic constraints; every issuer position
        // is checked even without critical extensions.
        if (((oids == null) || (oids.size() == 0)) && chainLength == 0) {
            // No critical extensions to check, and no issuer
            if (debug != null)
                debug.exit(Debug.TYPE_PUBLIC, debugName, messages[2]);
            return;
        }

        // Check the basic constraints extension
        checkBasicConstraints(cert, oids, chainLength);

        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugName, messages[49]);
    }

    private void checkBasicConstraints(X509Certificate cert, Set oids,
                                       int chainLength) throws Exception {
        if (debug != null) {
            Object[] args = new Object[] { cert, oids, new Integer(chainLength)};
            debug.entry(Debug.TYPE_PUBLIC, debugName, messages[47], args);
        }

        // Runs for issuers, or for a leaf whose critical extensions include the table OID; a leaf
        // can never fail below because the inner test needs chainLength > 0.
        if (chainLength > 0 || (oids != null && !oids.isEmpty() &&
            oids.contains(messages[22]))) {
            // an issuer must be a CA (a self-issued root need not say so); check the chain length it allows
            int chainLen = cert.getBasicConstraints();

            // Position 3 with path length 1 gives 2 > 1 and fails; position 2 gives 1 > 1 and
            // passes. A non-CA issuer passes only if its subject equals its issuer.
            if (chainLength > 0 && (chainLen >= 0 ? chainLength - 1 > chainLen
                : !cert.getSubjectDN().equals(cert.getIssuerDN()))) {
                // log failure
                if (debug != null)
                    debug.exit(Debug.TYPE_PUBLIC, debugName, messages[28], messages[44]);
                throw new Exception(messages[8]);
            }
        }

        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugName, messages[28]);
    }

    /**
     * Builds one chain from startOffset while each next certificate's subject equals the current
     * issuer, e.g. [A by B, B by C, D by E] from 0 gives [A, B]; returns null once the offset is
     * past the end.
     */
    private X509Certificate[] getCertChain(Certificate[] certs, int startOffset) {
        Vector certChainVec = new Vector(3);
        if (debug != null)
            debug.entry(Debug.TYPE_PUBLIC, debugName, messages[26], certs, new Integer(startOffset));
        if (startOffset > certs.length - 1) {
            if (debug != null)
                debug.exit(Debug.TYPE_PUBLIC, debugName, messages[34], null);
            return null;
        }

        int i;
        for (i = startOffset; i < certs.length - 1; i++) {
            if (((X509Certificate) certs[i + 1]).getSubjectDN().equals(
                        ((X509Certificate) certs[i]).getIssuerDN())) {
                certChainVec.addElement(certs[i]);
            } else {
                break;
            }
        }
        // The certificate where the run ended is always added, so a non-null result has at least
        // one certificate.
        certChainVec.addElement(certs[i]);

        X509Certificate[] certChain = new X509Certificate[certChainVec.size()];
        certChainVec.copyInto(certChain);
        if (debug != null)
            debug.exit(Debug.TYPE_PUBLIC, debugName, messages[18], certChain);
        return certChain;
    }
}
