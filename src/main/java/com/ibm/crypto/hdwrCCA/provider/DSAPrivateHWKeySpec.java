/*
 * Holds a DSA private key for the hardware provider: an opaque byte array, hardware key attributes
 * and DSA domain parameters, all fixed by the constructor. The static initializer fills a string
 * table before any instance exists. That table supplies the debug component name, the class name
 * and the method names passed to every entry and exit trace. Tracing happens only when
 * Debug.getInstance returned a non-null instance.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.spec.DSAParameterSpec;
import java.security.spec.KeySpec;

public class DSAPrivateHWKeySpec implements KeySpec {
	private byte[] key;
	private DSAKeyHWAttributes attributes = null;
	private DSAParameterSpec paramSpec;
	static private Debug debug;
	static private String className;
	static private final String[] stringTable;

	static {
		// Builds the string table from the encoded segments, each segment prefixed by its length.
		String[] sa = new String[10];
		int i = 0;
		// Segments lie back to back, and each one after the first is preceded by a single length
		// character. j starts at -1 so that the first increment lands on index 0, while the first
		// segment's length comes from len directly.
		String str = ",3&fz%r\011\024\002~_\007a\0213\027Sk\015\017\005\023w|8v\001\002\022Bm?\007\000\004\020DK\017E\015\017\005\023w|8v\001\002\022Bm?\023,3&fz%r\011\024\002~_\007a\0213\027Sk\017\017\005\023r[\015T\011\022\006[[<a\013\017\017\005\023r[\015T\011\022\006[[<a\0133\013\017\012\030a.iF\003\025Ox8kF\010\003Az\017G)N\027Dg:m\014\005\025\030L\037E8\022\016@i8a 7,Sq\037t\015\003\010\017\005\023zi.a\004";
		int n = str.length();
		int len = 19;
		int j = -1;
		int mask = 127;
		int x = -1;
		for (;;) {
			j++;
			String substr = str.substring(j, j + len);
			char[] ca = substr.toCharArray();
			int k = 0;
			do {
				char c = ca[k];
				int y;
				switch (k % 7) {
					case 0:
						y = 23;
						break;
					case 1:
						y = 31;
						break;
					case 2:
						y = 24;
						break;
					case 3:
						y = 73;
						break;
					case 4:
						y = 119;
						break;
					case 5:
						y = 51;
						break;
					default:
						y = 123;
						break;
				}
				// Each character is XORed with the block mask combined with one of seven values
				// picked by its offset within the segment, so equal characters at different
				// offsets decode differently.
				ca[k] = (char) (c ^ (mask ^ y));
				k++;
			} while (k < ca.length);
			String intern = new String(ca).intern();
			sa[i++] = intern;
			j += len;
			if (j < n) {
				len = str.charAt(j);
				continue;
			}
			// x starts at -1, so the first time the input runs out the loop switches to the second
			// block. Once x is 0, the next time the input runs out the loop ends.
			if (x == 0)
				break;
			// Second block of encoded segments, decoded with a different mask
			str = "xrd\015\036Y\026s";
			n = str.length();
			len = 8;
			j = -1;
			mask = 8;
			x = 0;
		}
		stringTable = sa;
		debug = Debug.getInstance(stringTable[2]);
		className = stringTable[7];
	}

	public DSAPrivateHWKeySpec(byte[] key, DSAParameterSpec param, byte keyType) {
		if (debug != null) {
			final Object parms[] = {key, param, new Byte(keyType)};
			debug.entry(Debug.TYPE_PUBLIC, className, stringTable[0], parms);
		}
		// Cloning keeps later changes to the caller's array from reaching this spec. A null key
		// fails here with a NullPointerException.
		this.key = key.clone();
		if (keyType != 0)
			attributes = new DSAKeyHWAttributes((byte) 0, (byte) 3);
		else
			attributes = new DSAKeyHWAttributes(keyType, (byte) 3);
		paramSpec = param;
		if (debug != null) {
			debug.exit(Debug.TYPE_PUBLIC, className, stringTable[4]);
		}
	}
	public byte[] getLabel() {
		// Each call hands back a fresh copy, so callers cannot alter the stored label.
		byte[] toReturn = key.clone();
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, className, stringTable[9]);
			debug.exit(Debug.TYPE_PUBLIC, className, stringTable[8], toReturn);
		}
		return toReturn;
	}
	public DSAKeyHWAttributes getAttributes() {
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, className, stringTable[1]);
			debug.exit(Debug.TYPE_PUBLIC, className, stringTable[3], attributes);
		}
		return attributes;
	}

	public DSAParameterSpec getDSAParamSpec() {
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, className, stringTable[5]);
			debug.exit(Debug.TYPE_PUBLIC, className, stringTable[6], paramSpec);
		}
		return paramSpec;
	}
}
