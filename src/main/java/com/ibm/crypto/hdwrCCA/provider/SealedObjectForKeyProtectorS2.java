/*
 * Wraps a serializable object sealed with a cipher and rebuilds the sealing cipher's parameters as
 * a PBES2 parameters object wrapped in AlgorithmParametersHW. The static initializer fills a
 * ten-entry string table. From that table it sets the debug logger, the class name used in traces,
 * and a provider looked up by name among the installed Security providers. The constructors only
 * delegate to SealedObject and trace entry and exit. getParameters builds a fresh
 * HmacSHA1AndAES_128 object, wraps it with that provider and another table entry, and initializes
 * it from encodedParams.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.io.IOException;
import java.io.Serializable;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SealedObject;

// SealedObject that rebuilds PBES2 (HmacSHA1 / AES-128) parameters from the encoded parameters.

final class SealedObjectForKeyProtectorS2 extends SealedObject {

    private static Debug debug;
    private static String className;
    /**
     * Security.getProvider yields null when no provider of that name is installed, and the value
     * is passed as-is to AlgorithmParametersHW.
     */
    private static Provider provider;
    private static final String pbeAlgo;
    private static final String[] strings;
    static {
        // Decodes the string table: two encoded strings made of length-prefixed segments,
        // each character XORed with a per-part key and a position-dependent mask.
        String[] decodedStrings = new String[10];
        int index = 0;

        String encStr = "\0112$? f;\0031=#\037\004[\012A\025n\023\033\014\023W\027n\030\015\002\021`;\001^\031\007\014U\021$\025\033[0F\031,\025\015:\001I\035#\004/\032\021h\0359 \033\032\027F\0334\037\033&Q\031\0202,\"\012W\020\010\035\010\0260k9q1\007\021\"f+\037A[M";
        int length = "\0112$? f;\0031=#\037\004[\012A\025n\023\033\014\023W\027n\030\015\002\021`;\001^\031\007\014U\021$\025\033[0F\031,\025\015:\001I\035#\004/\032\021h\0359 \033\032\027F\0334\037\033&Q\031\0202,\"\012W\020\010\035\010\0260k9q1\007\021\"f+\037A[M"
                .length();
        // The first segment has no length prefix, so it starts at 9 with offset -1; each later
        // segment's length is the char just before it.
        char segmentLength = '\t';
        int offset = -1;
        int xorKey = 125;
        boolean secondPart = false;

        for(;;) {
            offset++;
            char[] ca = encStr.substring(offset, offset + segmentLength).toCharArray();

            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 8;
                    break;
                case 4:
                    mask = 30;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 5;
                    break;
                }
                // With xorKey 125, the key for position 0 is 125 ^ 61 = 64. Each position's mask
                // repeats every seven chars.
                ca[i] = (char) (ca[i] ^ (xorKey ^ mask));
                i++;
            } while (i < ca.length);

            decodedStrings[index++] = new String(ca).intern();

            offset += segmentLength;
            if (offset < length) {
                segmentLength = encStr.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second string is decoded with key 109 into the same array, continuing from the
            // current index.
            encStr = ">\017Y\025\022A\011=\023\035\003\005\030\011\026W'2\012\034\006\007u\007\"+\034\034#A\007$\005\032\021\034A;b\031\000\"<2\032G\000\030\015\030\006 {)a!\027\0012v;\017QK]\0157\005\0155\022A\011=\005\015\000\001@\035\003\005\030\011\026W'2\012\034\006\007u\007\"+\034\034#A\007$\005\032\021\034A;b\0078\004\016\0270p)\0157\005\0155\022A\011=\005\015\000\001@";
            length = ">\017Y\025\022A\011=\023\035\003\005\030\011\026W'2\012\034\006\007u\007\"+\034\034#A\007$\005\032\021\034A;b\031\000\"<2\032G\000\030\015\030\006 {)a!\027\0012v;\017QK]\0157\005\0155\022A\011=\005\015\000\001@\035\003\005\030\011\026W'2\012\034\006\007u\007\"+\034\034#A\007$\005\032\021\034A;b\0078\004\016\0270p)\0157\005\0155\022A\011=\005\015\000\001@"
                    .length();
            segmentLength = '\t';
            offset = -1;
            xorKey = 109;
            secondPart = true;
        }
        strings = decodedStrings;
        pbeAlgo = strings[2];
        debug = Debug.getInstance(strings[8]);
        className = strings[1];
        // The lookup runs once at class initialization, so a provider registered after this class
        // loads is not picked up.
        provider = Security.getProvider(strings[0]);
    } // end static initializer

    protected SealedObjectForKeyProtectorS2(Serializable obj, Cipher c) 
	throws IOException, IllegalBlockSizeException {
	super (obj, c);

	if (debug != null) {
	    debug.entry(
			16384L,
			className, strings[4], obj, c);
	    debug.exit(
		       16384L,
		       className, strings[7]);
	}
    }

    protected SealedObjectForKeyProtectorS2(SealedObject so) {

	super(so);

	if (debug != null) {
	    debug.entry(
			16384L,
			className, strings[7], so);
	    debug.exit(
		       16384L,
		       className, strings[7]);
	}
    }

   protected AlgorithmParameters getParameters()
    {
	if (debug != null) {
	    debug.entry(
			16384L,
			className, strings[6]);
	    // When nothing was stored, a text trace is written and the method goes on to return null.
	    if (encodedParams == null )
		debug.text(
			   16384L,
			   className, strings[9], strings[3]);
	}

	AlgorithmParameters params = null;

	if (encodedParams != null) {
	    try {
		// A new parameters object is built on every call rather than cached.
		PBES2Parameters.HmacSHA1AndAES_128 base = new PBES2Parameters.HmacSHA1AndAES_128();
		params = new AlgorithmParametersHW(base, provider, strings[5]);
		// init decodes encodedParams. An IOException here leaves params pointing at the wrapper,
		// which is then returned without successful initialization.
		params.init(encodedParams);
	    } catch (NoSuchAlgorithmException ex) {
		// init declares only IOException, so this comes from one of the two constructors above,
		// and params is still null here.
		if (debug != null)
		    debug.exception(
				    16384L,
				    className, strings[9], ex);
	    } catch (IOException ex) {
		if (debug != null)
		    debug.exception(
				    16384L,
				    className, strings[9], ex);
	    }
	}

	if (debug != null) {
	    debug.exit(
		       16384L,
		       className, strings[9], params);
	}
	// The result is null when there were no encoded parameters or construction failed.
	return params;
    }

}
