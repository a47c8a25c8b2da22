/*
 * Holds the salt, one-way-function AlgorithmId, iteration count and MAC or encryption AlgorithmId
 * that the comments above tie to a PBMAC1 or PBES2 key, checking them once in the constructor and
 * handing them out through getters. Every method writes entry and exit trace records, but only
 * when the static debug handle is non-null. The trace and exception texts come from the messages
 * array, which the static initializer builds at class load by XOR-decoding two string literals.
 * The instance holds no other state and offers no setters.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.x509.AlgorithmId;

import java.security.spec.AlgorithmParameterSpec;

/**
 * 
 *          used to hold parameters required to construct a
 *       PBMAC1 or PBES2 secret key.
 */
public class PBMParameterSpec implements AlgorithmParameterSpec {

    /**
     * Private copy of the caller's array, so later edits to the caller's array do not reach this
     * object.
     */
    private byte[]              salt;
    /**
     * Stored by reference, not copied, so getOwf returns this same object.
     */
    private AlgorithmId         owf;
    /**
     * Zero is accepted; only negative counts are rejected.
     */
    private int                 iterationCount;
    private AlgorithmId         mac;

    /**
     * 
     *     Creates a PBMAC1 or PBES2 parameter set.
     *     
     * 
     * @param salt 
     *              the salt - must be non-null.
     * @param owf 
     *              the AlgorithmId for the digest algorithm - must be non-null.
     * @param iterationCount 
     *              the iteration count - must not be negative.
     * @param mac 
     *              
     *     the AlgorithmId for the MAC algorithm (PBMAC1)
     *     or encryption algorithm (PBES2) - must be non-null.
     */
    public PBMParameterSpec(byte[] salt, AlgorithmId owf, int iterationCount,
            AlgorithmId mac)
    {
        /* Trace method entry */
        if (debug != null) {
           // The int is boxed so that it can sit in the Object array passed to the entry trace.
           Object l[] = { salt, owf, new Integer(iterationCount), mac };
           debug.entry(debug.TYPE_PUBLIC, sourceClass, messages[3], l);
        }

	try {

	    // The arguments are checked in the order salt, owf, iterationCount, mac, and only the
	    // first failure is reported. Each failure writes a trace line and then throws before any
	    // field is assigned.
	    if (salt == null) {
                if (debug != null)
                    debug.text(debug.TYPE_PUBLIC, sourceClass, messages[4], messages[20]);
		throw new IllegalArgumentException(messages[11]);
	    }

	    if (owf == null) {
                if (debug != null)
                    debug.text(debug.TYPE_PUBLIC, sourceClass, messages[4], messages[7]);
		throw new IllegalArgumentException(messages[18]);
	    }

	    if (iterationCount < 0) {
                if (debug != null)
                    debug.text(debug.TYPE_PUBLIC, sourceClass, messages[4], messages[19]);
		throw new IllegalArgumentException(messages[9]);
	    }

	    if (mac == null) {
                if (debug != null)
                    debug.text(debug.TYPE_PUBLIC, sourceClass, messages[4], messages[15]);
		throw new IllegalArgumentException(messages[6]);
	    }

	    // Cloned after all checks pass, so a rejected call never copies the array.
	    this.salt = salt.clone();
	    this.owf = owf;
	    this.iterationCount = iterationCount;
	    this.mac = mac;

        /* Trace method exit */
        if (debug != null)
            debug.exit(debug.TYPE_PUBLIC, sourceClass,
                       messages[4], messages[8]);

	}
    	catch (IllegalArgumentException e) {
	    // Rethrown unchanged, so no exit trace is written for a rejected call.
	    throw e;
	}
    }

    /**
     * 
     *          Returns the salt.
     *       
     * 
     * @return the salt.
     */
    public byte[] getSalt() {

	try {
	    if (debug != null)
		debug.entry(debug.TYPE_PUBLIC, sourceClass,
			    messages[10]); 

	    if (debug != null)
		debug.exit(debug.TYPE_PUBLIC, sourceClass,
			   messages[13], salt.clone());


	    // Each call returns a fresh clone, and the trace above receives a separate clone of its
	    // own. A caller that changes the result cannot change the stored salt.
	    return salt.clone();

	}
    	catch (IllegalArgumentException e) {
	    throw e;
	}
    }

    /**
     * 
     *          Returns the AlgorithmId for the digest algorithm.
     *       
     * 
     * @return the AlgorithmId for the digest algorithm.
     */
    public AlgorithmId getOwf() {

	try {
	    if (debug != null)
		debug.entry(debug.TYPE_PUBLIC, sourceClass,
			    messages[5]); 

	    if (debug != null)
		debug.exit(debug.TYPE_PUBLIC, sourceClass,
			   messages[16], owf);


	    // Returns the stored reference itself rather than a copy.
	    return owf;

	}
    	catch (IllegalArgumentException e) {
	    throw e;
	}
    }

    /**
     * 
     *          Returns the iteration count.
     *       
     * 
     * @return the iteration count.
     */
    public int getIterationCount() {

	try {
	    if (debug != null)
		debug.entry(debug.TYPE_PUBLIC, sourceClass,
			    messages[14]); 

	    if (debug != null)
		debug.exit(debug.TYPE_PUBLIC, sourceClass,
			   messages[12], iterationCount);


	    return iterationCount;

	}
    	catch (IllegalArgumentException e) {
	    throw e;
	}
    }

    /**
     * 
     *          Returns the AlgorithmId for the MAC algorithm.  This will
     *          be an AlgorithmId for a MAC for PBMAC1 or an encryption
     *          algorithm for PBES2.
     *       
     * 
     * @return the AlgorithmId for the MAC algorithm.
     */
    public AlgorithmId getMac() {

	try {
	    if (debug != null)
		debug.entry(debug.TYPE_PUBLIC, sourceClass,
			    messages[17]); 

	    if (debug != null)
		debug.exit(debug.TYPE_PUBLIC, sourceClass,
			   messages[0], mac);


	    return mac;

	}
    	catch (IllegalArgumentException e) {
	    throw e;
	}
    }


/**
 * Stays null when Debug.getInstance gives no tracer, and every trace call in this class is skipped
 * in that case.
 */
private static Debug debug;
private static String sourceClass;
/**
 * Filled in decode order: each decoded segment takes the next index.
 */
private static final String[] messages;

    /* Decodes the obfuscated message table and sets up tracing */
    static {
        // Has room for 21 decoded texts.
        String[] decoded = new String[21];
        int count = 0;
        // The layout is a run of segments. The first segment's length is fixed below, and each
        // later segment is preceded by a single char whose value is that segment's length.
        String encoded = "=vgJ,y09|~)$xWtpa~=nUt{wp?Yy\033=cu\"lS>va)\035Xw\012raf \177N?a@w(y\0072wdu\016Y{\020\012Q^W,h[7vgb?IJ?p\020\012Q^W,h[7vgb?IJ?p\006=vgH:|\0247rp' oI.3}h9:X?3}r!v\0135du'$i\0324f\177k\025*raf \177N?a3t(n\0329avf9\177^#3gvu,nS5}Ph8tNz~ft9:T5g3e(:T?trs$l_\007=vgT,vN\025)r\177smwO)g3i\"n\0328v3i8vV\021=vgN9\177H;gzh#YU/}g\007=vgT,vN\021=vgN9\177H;gzh#YU/}g\0137rp'$i\0324f\177k\006=vgH:|\006=vgJ,y";
        int encodedLength = "=vgJ,y09|~)$xWtpa~=nUt{wp?Yy\033=cu\"lS>va)\035Xw\012raf \177N?a@w(y\0072wdu\016Y{\020\012Q^W,h[7vgb?IJ?p\020\012Q^W,h[7vgb?IJ?p\006=vgH:|\0247rp' oI.3}h9:X?3}r!v\0135du'$i\0324f\177k\025*raf \177N?a3t(n\0329avf9\177^#3gvu,nS5}Ph8tNz~ft9:T5g3e(:T?trs$l_\007=vgT,vN\025)r\177smwO)g3i\"n\0328v3i8vV\021=vgN9\177H;gzh#YU/}g\007=vgT,vN\021=vgN9\177H;gzh#YU/}g\0137rp'$i\0324f\177k\006=vgH:|\006=vgJ,y".length();
        int partLength = 6;
        // Starts at -1 so that the increment at the top of the loop lands on 0 first. On later
        // passes the increment steps over the length char.
        int position = -1;
        int key = 78;
        boolean secondLiteral = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask is chosen by the char's position within the segment, repeating every 7
                // chars. For example, index 8 gives 8 % 7 = 1, so the mask is 93.
                switch (index % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                // Each char is XORed with key ^ mask, so the same key and mask sequence applied
                // again would restore the input.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // If data remains, the char at the new position gives the next segment's length.
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            // The loop ends only after the second literal has been used up.
            if (secondLiteral) {
                break;
            }
            // Switches to the second literal, with its own first segment length of 23 and key of
            // 113.
            encoded = "\012[J\0303Ib\012^EL\032HL\001\014EKRKp\011@\032\014XIJ\023Ql\012BoW\007KqEE_\030\034@b\004XEN\027\014\026M@LRLvEBYT\036";
            encodedLength = "\012[J\0303Ib\012^EL\032HL\001\014EKRKp\011@\032\014XIJ\023Ql\012BoW\007KqEE_\030\034@b\004XEN\027\014\026M@LRLvEBYT\036".length();
            partLength = 23;
            position = -1;
            key = 113;
            secondLiteral = true;
        }
        messages = decoded;
        // Must run after messages is assigned, because the tracer name and the class label are
        // both read from the decoded table.
        debug = Debug.getInstance(messages[2]);
        sourceClass = messages[1];
    }

}
