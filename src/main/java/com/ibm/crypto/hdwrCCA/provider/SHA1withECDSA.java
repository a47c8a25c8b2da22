package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;

/**
 * ECDSA signing using SHA-1 as the hash function.
 *  
 * 
 */
public final class SHA1withECDSA extends SHAwithECDSA {
	// Begin Debug Code
	/**
	 * Allow for runtime debugging.
	 *  
	 */

	private static Debug debug;

	private static String debugTag;

	private static final String algorithmName;

	private static final String providerName;

	private static final String[] strings;

	static {
		String[] tmp = new String[7];
		int index = 0;

		// Two encoded tables; each entry is preceded by its length
		String source = "$\0251q*LPi\031.&3ZRi\0228(1m~\006T,-,XT#\037.q\020f|v\0155++k~\003)\035\007/\036+-\000m|";
		int len = source.length();
		char c = '-';
		int i = -1;
		int key = 55;
		boolean secondTable = false;
		while (true) {
			i++;
			char ch[] = source.substring(i, i + c).toCharArray();
			int j = 0;
			do {
				ch[j] ^= key
						^ ("\u0070\u004d\u006b\u0068\u0074\u0019\n"
								.charAt(j % 7));
				j++;
			} while (j < ch.length);
			tmp[index++] = new String(ch).intern();
			if ((i += c) < len) {
				c = source.charAt(i);
				continue;
			}
			if (secondTable) {
				break;
			}

			source = "8\0361B\0158\0361B\030ke\003\02337<C\011\"\024=9,GR(\027\0158\0361B\030ke\003\02337<C\0158\0361B\030ke\003\02337<C";
			len = source.length();
			c = '\u0004';
			i = -1;
			key = 27;
			secondTable = true;
		}

		strings = tmp;

		algorithmName = strings[6];

		providerName = strings[4];

		debug = Debug.getInstance(strings[1]);
		debugTag = strings[0];
	}

	//  End Debug Code

	public SHA1withECDSA() throws java.security.NoSuchAlgorithmException {
		super(strings[2], strings[5]);
		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, debugTag, strings[3]);
		}
	}
}
