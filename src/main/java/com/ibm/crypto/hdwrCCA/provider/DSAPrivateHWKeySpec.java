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
		String str = "";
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
			if (x == 0)
				break;
			// Second block of encoded segments, decoded with a different mask
			str = "";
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
		this.key = (byte[]) key.clone();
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
		byte[] toReturn = (byte[]) key.clone();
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
