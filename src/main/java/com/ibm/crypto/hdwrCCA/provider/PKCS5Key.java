package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.util.DerOutputStream;

import java.io.IOException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * This class represents a PKCS5 secret key.
 */
class PKCS5Key implements SecretKey {
	static final long serialVersionUID = -3471069256160399636L;
	
	// The key
	private byte[] key;
	// And the algorithm
	private String algorithm;
	// All debug messages go to the debug object
	private static Debug debug;
	private static String className;

	/**
	 * Creates an key given the password and algorithm
	 * @param keySpec The password to build the key on.
	 */
	public PKCS5Key (PKCS5KeySpec keySpec) throws InvalidKeySpecException
	{
		if (debug != null) {
			debug.entry (Debug.TYPE_PUBLIC, className, strings[21], keySpec);
		}
		// Copy the key into a new byte array
		char[] passwd = keySpec.getPassword();
		if (passwd == null) {
			if (debug != null) {
				debug.text (Debug.TYPE_PUBLIC, className, strings[19], strings[8]);
			}
		throw new InvalidKeySpecException(strings[28]);
		}
		for (int i=0; i<passwd.length; i++)
		{
			if (passwd[i]<32 || passwd[i]>126)
			{
				if (debug != null) {
					debug.text (Debug.TYPE_PUBLIC, className, strings[19], strings[7]);
				}
				throw new InvalidKeySpecException(strings[2]);
			}
		}
		this.key = new byte[passwd.length];
		for (int i=0; i<passwd.length; i++)
		{
			this.key[i] = (byte) passwd[i];
		}
		// Clear out the password copy
		Arrays.fill(passwd, ' ');

		// Copy the algorithm name
		String tmpAlg = keySpec.getAlgorithm();
		if (tmpAlg == null)	{
			if (debug != null) {
				debug.text (Debug.TYPE_PUBLIC, className, strings[19], strings[23]);
			}
			throw new InvalidKeySpecException(strings[0]);
		}
		algorithm = tmpAlg;
		if (debug != null) {
			debug.exit (Debug.TYPE_PUBLIC, className, strings[19]);
		}
	}
	
	/**
	 * Destroys any keys that aren't needed any longer
	 */
	protected void finalize()
	{
		if (debug != null) {
			debug.entry (Debug.TYPE_PUBLIC, className, strings[20]);
		}
		if (key != null) {
			Arrays.fill(key, (byte) 0);
			key = null;
		}
		if (debug != null) {
			debug.exit (Debug.TYPE_PUBLIC, className, strings[10]);
		}
	}
	
	/**
	 * Retrieves the key and the algorithm name, DER encoded.
	 * @return the encoded key, or null if the encoding fails
	 */
	public byte[] getEncoded ()
	{
		if (debug != null) {
			debug.entry (Debug.TYPE_PUBLIC, className, strings[5]);
		}
		DerOutputStream out = new DerOutputStream();
		try {
			out.putOctetString (key);
			out.putPrintableString (algorithm);
		} catch (IOException e) {
			// this should really be a never seen error.
			if (debug != null) {
				debug.exception (Debug.TYPE_PUBLIC, className, strings[9], e);
				debug.exit (Debug.TYPE_PUBLIC, className, strings[13], (byte[]) null);
			}
			return null;
		}
		byte [] rc =  out.toByteArray();
		if (debug != null) {
			debug.exit (Debug.TYPE_PUBLIC, className, strings[15], rc);
		}
		return rc;
	}
 
	/**
	 * Retrieves the algorithm for which this key is to be used.
	 * The returned string is <b>not</b> the algorithm object identifier.
	 * @return The name of the algorithm
	 */
	public String getAlgorithm()
	{
		if (debug != null) {
			debug.entry (Debug.TYPE_PUBLIC, className, strings[3]);
			debug.exit (Debug.TYPE_PUBLIC, className, strings[17], new String(algorithm));
		}
		return new String(algorithm);	// Don't return the original.
	}
	
	/**
	 * Retrieves the encoding string for the key.
	 * @return The name of the encoding format.
	 */
	public String getFormat() 
	{
		if (debug != null) {
			debug.entry (Debug.TYPE_PUBLIC, className, strings[27]);
			debug.exit (Debug.TYPE_PUBLIC, className, strings[24], strings[1]);
		}
		return strings[11];
	}
	
	/**
	 * Overrides the hashCode method. Allows hashtable management to work on
	 * the keys.
	 * @return A hash of the key value.
	 */
	public int hashCode()
	{
		if (debug != null) {
			debug.entry (Debug.TYPE_PUBLIC, className, strings[22]);
		}
		int rc = 0;
		for (int i=1; i<key.length; i++)
		{
			rc += key[i]*i;
		}
		rc = rc ^ getAlgorithm().toLowerCase().hashCode();
		if (debug != null) {
			debug.exit (Debug.TYPE_PUBLIC, className, strings[6], rc);
		}
		return rc;
	}
	
	/**
	 * Override of the Object.equals() method. This compares the algorithm and key
	 * with another <code>SecretKey</code>
	 * @param obj A secret key to compare this key to.
	 * @return true if the same this is a match. Returns false otherwise.
	 */
	public boolean equals(Object obj)
	{
		if (debug != null) {
			debug.entry (Debug.TYPE_PUBLIC, className, strings[18], obj);
		}
		if (obj == this) {
			if (debug != null) {
				debug.exit (Debug.TYPE_PUBLIC, className, strings[25], true);
			}
			return true;
		}
		if (!(obj instanceof SecretKey)) {
			if (debug != null) {
				debug.exit (Debug.TYPE_PUBLIC, className, strings[16], false);
			}
			return false;
		}
		SecretKey kobj = (SecretKey) obj;
		if (!(algorithm.equalsIgnoreCase(kobj.getAlgorithm()))) {
			if (debug != null) {
				debug.exit (Debug.TYPE_PUBLIC, className, strings[26], false);
			}
			return false;
		}
		byte[] otherKey = kobj.getEncoded();
		boolean rc = Arrays.equals(getEncoded(), otherKey);
		if (otherKey != null) {
			Arrays.fill (otherKey, (byte) 0);
		}
		if (debug != null) {
			debug.exit (Debug.TYPE_PUBLIC, className, strings[4], rc);
		}
		return rc;
	}

	private final static String[] strings;

	static {
		final String[] table = new String[29];
		int count = 0;
		// The encoded strings come in two chunks, each with its own XOR key
		String chunk = "p\025\024K\003\"(Y\024SQ\03789E\003u<! a\030\000W\006$.UY\036Q\002?|S\034ST\003\"2E\030\021H\024k\035b::m\014V\034\007e\035,3C\020\007L\034\006T\010\006E\0358\012V\034\007a\037(3U\034\027\010Y\030\000L2$8T0A\030\000W\006$.UY\033E\002k=\021\032\033E\003*?E\034\001\004\036>(B\020\027AQ;.X\027\007E\023'9\0218 g8\002\020A\030\000W\006$.UY\032WQ%)]\025\012V\034\007a\037(3U\034\027\010W\020\035E\035\"&T\003u<!(R\026\036\012\030)1\037\032\001]\001?3\037\021\027S\003\010\037pW\003V\036=5U\034\001\012!\000\037bL8A\010\012V\034\007a\037(3U\034\027\007Y\035\004V2\010\035\012V\034\007a\037(3U\034\027\006T\010\006E\0358\014V\034\007e\035,3C\020\007L\034\006T\010\006E\0358\010a20wD\0009H\010W\020\035E\035\"&T\010a20wD\0009H\010Y\030\000L2$8T\021P\025\024K\003\"(Y\024SM\002k2D\025\037";
		int chunkLength = "p\025\024K\003\"(Y\024SQ\03789E\003u<! a\030\000W\006$.UY\036Q\002?|S\034ST\003\"2E\030\021H\024k\035b::m\014V\034\007e\035,3C\020\007L\034\006T\010\006E\0358\012V\034\007a\037(3U\034\027\010Y\030\000L2$8T0A\030\000W\006$.UY\033E\002k=\021\032\033E\003*?E\034\001\004\036>(B\020\027AQ;.X\027\007E\023'9\0218 g8\002\020A\030\000W\006$.UY\032WQ%)]\025\012V\034\007a\037(3U\034\027\010W\020\035E\035\"&T\003u<!(R\026\036\012\030)1\037\032\001]\001?3\037\021\027S\003\010\037pW\003V\036=5U\034\001\012!\000\037bL8A\010\012V\034\007a\037(3U\034\027\007Y\035\004V2\010\035\012V\034\007a\037(3U\034\027\006T\010\006E\0358\014V\034\007e\035,3C\020\007L\034\006T\010\006E\0358\010a20wD\0009H\010W\020\035E\035\"&T\010a20wD\0009H\010Y\030\000L2$8T\021P\025\024K\003\"(Y\024SM\002k2D\025\037".length();
		char partLength = 15;
		int index = -1;
		int xorKey = 17;
		boolean lastChunk = false;
		while (true) {
			index++;
			final char[] array = chunk.substring(index, index + partLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = ' ';
					break;
				case 1:
					mask = 'h';
					break;
				case 2:
					mask = 'b';
					break;
				case 3:
					mask = '5';
					break;
				case 4:
					mask = '`';
					break;
				case 5:
					mask = 'Z';
					break;
				default:
					mask = 'M';
					break;
				}
				array[pos] ^= (xorKey ^ mask);
				pos++;
			} while (pos < array.length);
			table[count++] = new String(array).intern();
			index += partLength;
			if (index < chunkLength) {
				// Every further string is preceded by its length
				partLength = chunk.charAt(index);
				continue;
			}
			if (lastChunk) {
				break;
			}
			chunk = "U\037\004a\035:2S\016\006W\013\005F\036;\006W\013\005F\036;\011U\037\004a\035:2S\016\031b\033\003T\005'-VZ\035R\001<\177\\\025\004\007\020-\177\\\017\034K";
			chunkLength = "U\037\004a\035:2S\016\006W\013\005F\036;\006W\013\005F\036;\011U\037\004a\035:2S\016\031b\033\003T\005'-VZ\035R\001<\177\\\025\004\007\020-\177\\\017\034K".length();
			partLength = 9;
			index = -1;
			xorKey = 18;
			lastChunk = true;
		}
		strings = table;
		debug = Debug.getInstance(strings[14]);
		className = strings[12];
	}

}
