/*
 * Wraps a serializable object sealed with a cipher and can turn the sealing cipher's stored
 * encoded parameters back into an AlgorithmParameters instance. A static initializer first builds
 * a ten-entry string table, which supplies the debug name, the class name and the algorithm and
 * provider names that the methods use. The constructors only delegate to SealedObject and log.
 * getParameters looks up a parameters engine, falls back to a second algorithm and provider pair,
 * and initializes it from encodedParams.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.IOException;
import java.io.Serializable;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SealedObject;

// SealedObject that can rebuild its AlgorithmParameters from the encoded parameters.

final class SealedObjectForKeyProtector extends SealedObject {

    /**
     * An explicit value keeps the serialized form compatible instead of relying on a computed
     * default identifier.
     */
    static final long serialVersionUID = -2260082526561564432L;
    private static Debug debug;
    private static String className;
    private static final String[] strings;
    static {
        // Decodes the string table: two encoded strings made of length-prefixed segments,
        // each character XORed with a per-part key and a position-dependent mask.
        String[] decodedStrings = new String[10];
        int index = 0;

        String encStr = "@S9\022P\004bJS9'C\005\011nt\000\010r3@dw\026wt\010\025X\002kjrx\003_\022WU_=.T2Ft\033tS,.T\022LE\\(!E0lU}(;a\004lSS.6^\004\026wt\010\025X\002kjrx\003_\022WU_=.T2Ft\033tS,.T\022LE\\(!E0lU}(;a\004lSS.6^\004\006tC#\010r3\007OR:0r5B";
        int length = "@S9\022P\004bJS9'C\005\011nt\000\010r3@dw\026wt\010\025X\002kjrx\003_\022WU_=.T2Ft\033tS,.T\022LE\\(!E0lU}(;a\004lSS.6^\004\026wt\010\025X\002kjrx\003_\022WU_=.T2Ft\033tS,.T\022LE\\(!E0lU}(;a\004lSS.6^\004\006tC#\010r3\007OR:0r5B"
                .length();
        // Each later segment is preceded by a char giving its length, but the first has none, so
        // its length starts at 13 and offset starts at -1 so the increment at the loop top lands
        // on index 0.
        char segmentLength = '\r';
        int offset = -1;
        int xorKey = 71;
        boolean secondPart = false;

        for(;;) {
            offset++;
            char[] ca = encStr.substring(offset, offset + segmentLength).toCharArray();

            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 10;
                    break;
                case 3:
                    mask = 5;
                    break;
                case 4:
                    mask = 118;
                    break;
                case 5:
                    mask = 49;
                    break;
                default:
                    mask = 68;
                    break;
                }
                // The applied key is xorKey XOR the position mask. For example, at i = 0 in the
                // first part it is 71 ^ 96 = 39, and masks repeat every seven chars.
                ca[i] = (char) (ca[i] ^ (xorKey ^ mask));
                i++;
            } while (i < ca.length);

            decodedStrings[index++] = new String(ca).intern();

            // The loop moves past the segment. If text remains, the char there is the next
            // segment's length, and the increment at the loop top skips over it.
            offset += segmentLength;
            if (offset < length) {
                segmentLength = encStr.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Once the first string is used up, the loop restarts on the second with key 53,
            // continuing to fill the array from the current index.
            encStr = "2!K`\"v\0208!KU1w;6+R\036*f\034{'MI3p\036{,[G1G2\024jOB,r\0301!M\036\020a\0209![\177!n\02460y_1O\024,\024M_7a\022!+M";
            length = "2!K`\"v\0208!KU1w;6+R\036*f\034{'MI3p\036{,[G1G2\024jOB,r\0301!M\036\020a\0209![\177!n\02460y_1O\024,\024M_7a\022!+M"
                    .length();
            segmentLength = '\r';
            offset = -1;
            xorKey = 53;
            secondPart = true;
        } // end for(;;)
        strings = decodedStrings;
        debug = Debug.getInstance(strings[7]);
        className = strings[9];
    } // end static initializer

    SealedObjectForKeyProtector(Serializable obj, Cipher c) 
	throws IOException, IllegalBlockSizeException {
	super (obj, c);

	if (debug != null) {
	    debug.entry(Debug.TYPE_PUBLIC, className, strings[5], obj, c);
	    debug.exit(Debug.TYPE_PUBLIC, className, strings[5]);
	}
    }

    SealedObjectForKeyProtector(SealedObject so) {

	super(so);

	if (debug != null) {
	    debug.entry(Debug.TYPE_PUBLIC, className, strings[3], so);
	    debug.exit(Debug.TYPE_PUBLIC, className, strings[5]);
	}
    }

    AlgorithmParameters getParameters()
    {
	if (debug != null) debug.entry(Debug.TYPE_PUBLIC, className, strings[0]);

	// params stays null when there are no encoded parameters or the engine lookup fails, so
	// callers must handle a null result.
	AlgorithmParameters params = null;

	if (encodedParams != null) {
	    try {
		try {
		    // The first pair is preferred. Only a missing provider triggers the fallback pair,
		    // while a missing algorithm goes straight to the outer handler.
		    params =
			AlgorithmParameters.getInstance(strings[4], strings[1]);
		} catch (NoSuchProviderException nsape) {
		    params =
			AlgorithmParameters.getInstance(strings[2], strings[6]);
		}
		// If init throws IOException, params is already assigned, so the created but uninitialized
		// instance is returned.
		params.init(encodedParams);
	    } catch (NoSuchProviderException ex) {
		// This is reached when the fallback provider is also missing, and the exception is only
		// logged.
		if (debug != null) debug.exception(Debug.TYPE_PUBLIC, 
						   className, strings[8], ex);
	    } catch (NoSuchAlgorithmException ex) {
		if (debug != null) debug.exception(Debug.TYPE_PUBLIC, 
						   className, strings[8], ex);
	    } catch (IOException ex) {
		if (debug != null) debug.exception(Debug.TYPE_PUBLIC, 
						   className, strings[8], ex);
	    }
	}

	if (debug != null) debug.exit(Debug.TYPE_PUBLIC, className,
				      strings[8], params);
	return params;
    }

}
