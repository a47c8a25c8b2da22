/*
 * Converts between Java strings and byte arrays, and between Latin-1 and a native charset,
 * choosing each conversion from two flags fixed once in the static initializer. That initializer
 * first fills a string table by decoding two encoded segments, then reads system properties named
 * by table entries to set the ASCII-platform and strict-charset flags and to pick the native
 * charset. encodeString and decodeBytes use the native charset when strict, Latin-1 on an ASCII
 * platform, and otherwise throw a RuntimeException. transcode re-encodes through an intermediate
 * String, and transcodeChecked does so only when LabelUtils accepts the input. All methods trace
 * entry and exit through an optional Debug instance.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/* A utility class for byte/string manipulations. */
class ByteStringCodec {

	private static boolean asciiPlatform;

	private static boolean strictCharsets;

	protected static final Charset latin1Charset;

	protected static final Charset nativeCharset;

	protected static final Charset utf8Charset = StandardCharsets.UTF_8;

    private static Debug debugLog;
	
	private static String debugClassName;

	/**
	 * Holds the decoded names, property keys and messages; getString reads it by index, so it must
	 * be assigned before any later static field calls getString.
	 */
	private static final String[] stringTable;

	static
	{
		// The two segments together must yield at most 20 entries, or decodeSegment throws
		// ArrayIndexOutOfBoundsException; indices 0 to 19 are read below.
		String[] table = new String[20];
		int count = 0;
		/* Two encoded segments; every entry after the first of a segment
		   is prefixed by its length */
		count = decodeSegment("\013\005^\\MOO\032\031T]N\0022@B\013\012\016^\\MO^\027\037X@\007')p\002\031\036+\020\032\031\\]ZIs\012\016~[LIw\013\017\011\032\031\\]ZIs\012\016!\007\005MF]\012u\035KSFEF0N\031XG\\Xr\013\017\035FGIt\017\005ZVM5\000\004I\023H\012j\017\007TW\011F}\014\016Q\023@D<\032\003\\G\011It\017\031NV]\006<\034\016IF[Dy\012KH]JB}\000\014XW\011\032\031\\]ZIs\012\016\020\032\031\\]ZIs\012\016~[LIw\013\017\007\006\017JAji]\007\001\030\023]HGy\010\035\037OZGM&N/\015\004P\035@Hq@\010OJY^s@\003YD[i_/EMAF\\u\012\016O\035kSh\0138IA@D{-\004YVJ", '\u0010', 111, table, count);
		// The second segment starts at the index returned by the first, so its entries follow on
		// in the table.
		count = decodeSegment("vQ\010\006\035\005gP^\005\007\026\024gT\020\025\034\000\030)R\012F\034\032\0304\025@\012\011\006\027(G]F\001\001Q)PY\022\000\027\003gT^F)!2\016|\020\026\004\023\005!ZB\013H\034\0365\025QF\033\006\003.VDF\007\034\024\014P^\005\007\026\024\024AB\017\006\025\005yY\010\035\012\013QU\005\007\026\024\005LD\003\033\007ZCH\006\023\034\"PvQ\010\006\035\005gQU\005\007\026\024gWI\022\015\001KgAX\017\033R\001+TD\000\007\000\034g\\CF\006\027\0303]U\024H\023\037gtc%!;Q7YQ\022\016\035\003*\025^\011\032R\020gFD\024\001\021\005gZ^\003\004O\037);", 'S', 52, table, count);
		stringTable = table;
		// The property must be set: a null value makes equals throw, which fails class
		// initialization.
		String localNativeEncoding = System.getProperty(getString(10));
		asciiPlatform = (localNativeEncoding.equals(getString(15)));
		String osName = System.getProperty(getString(17));
		strictCharsets = (osName.equals(getString(19)));
		latin1Charset = StandardCharsets.ISO_8859_1;
		// Charset.forName throws if the named charset is unsupported, which would also fail class
		// initialization.
		nativeCharset = Charset.forName(getString(2));
		// Each later use checks debugLog for null, so tracing stays optional.
		debugLog = Debug.getInstance(getString(9));
		debugClassName = getString(12);
	}

	/* Is platform based on ASCII encoding */
	protected static boolean isAsciiPlatform(){
		return asciiPlatform;
	}
	/* Do we use exact charset for conversions */
	protected static boolean isStrictCharsets(){
		return strictCharsets;
	}
	/* Encoding string -> byte[] */
	protected static byte[] encodeString(String string) {
		try
		{
			if(debugLog != null)
				debugLog.entry(Debug.TYPE_PUBLIC, debugClassName, getString(0), string);
		}
		catch(RuntimeException e)
		{
			throw passThrough(e);
		}
		byte[] lastRet = null;
		// Strict mode takes precedence over asciiPlatform: a strict, non-ASCII platform still
		// encodes with nativeCharset instead of throwing.
		if (strictCharsets)
			lastRet = string.getBytes(nativeCharset);
		else {
			if (asciiPlatform){
				lastRet = string.getBytes(latin1Charset);
			}
			else {
				// Reached only when neither flag is set; the exception is traced, and the exit
				// logged, before it is thrown.
				RuntimeException e = new RuntimeException(getString(13));
				try
				{		
					if(debugLog != null)
					{
						debugLog.exception(Debug.TYPE_PUBLIC, debugClassName, getString(14), e);
						debugLog.exit(Debug.TYPE_PUBLIC, debugClassName, getString(14));
					}
				}
				catch(RuntimeException x)
				{
					throw passThrough(x);
				}
				throw e;
			}
		}
		
		try
		{
			if(debugLog != null)
				debugLog.exit(Debug.TYPE_PUBLIC, debugClassName, getString(14), lastRet);
		}
		catch(RuntimeException e)
		{
			throw passThrough(e);
		}
		return lastRet;
	}

	/* Decoding byte[] -> string */
	protected static String decodeBytes(byte[] bytes) {
		try
		{
			if(debugLog != null)
				debugLog.entry(Debug.TYPE_PUBLIC, debugClassName, getString(16), bytes);
		}
		catch(RuntimeException e)
		{
			throw passThrough(e);
		}
		String lastRet = null;
		// Uses the same charset choice as encodeString, so bytes produced there decode back to the
		// same string here in the same mode.
		if (strictCharsets)
			lastRet = new String(bytes, nativeCharset);
		else {
			if (asciiPlatform)
				lastRet = new String(bytes, latin1Charset);
			else {
				RuntimeException e = new RuntimeException(getString(18));
				try
				{		
					if(debugLog != null)
					{
						debugLog.exception(Debug.TYPE_PUBLIC, debugClassName, getString(1), e);
						debugLog.exit(Debug.TYPE_PUBLIC, debugClassName, getString(1));
					}
				}
				catch(RuntimeException x)
				{
					throw passThrough(x);
				}
				throw e;
			}
		}
		
		try
		{
			if(debugLog != null)
				debugLog.exit(Debug.TYPE_PUBLIC, debugClassName, getString(1), lastRet);
		}
		catch(RuntimeException e)
		{
			throw passThrough(e);
		}
		return lastRet;
	}
	/**
	 * Untraced wrapper; a null array comes back as null.
	 */
	protected static byte[] latin1ToNative(byte[] latinBytes) {
		return transcode(latinBytes, latin1Charset, nativeCharset);
	}
	protected static byte[] nativeToLatin1(byte[] nativeBytes) {
		return transcode(nativeBytes, nativeCharset, latin1Charset);
	}
	/* Re-encodes rawBytes from 'from' charset into 'to' charset; null is returned unchanged */
	private static byte[] transcode(byte[] rawBytes, Charset from, Charset to) {
		if(debugLog != null)
		{
			Object[] args = {
					  rawBytes
					, from.displayName()
					, to.displayName()
					};
			debugLog.entry(Debug.TYPE_PUBLIC, debugClassName, getString(7), args);
		}
		
		if (rawBytes != null)
		{
			// String.getBytes(Charset) substitutes the target charset's replacement bytes for
			// characters it cannot represent, rather than throwing.
			String str = new String(rawBytes, from);
			try
			{
				if(debugLog != null)
					debugLog.text(Debug.TYPE_PUBLIC, debugClassName, getString(4), getString(11) + str);
			}
			catch(RuntimeException e)
			{
				throw passThrough(e);
			}
			byte[] lastRet = str.getBytes(to);
			try
			{
				if(debugLog != null)
					debugLog.exit(Debug.TYPE_PUBLIC, debugClassName, getString(4), lastRet);
			}
			catch(RuntimeException e)
			{
				throw passThrough(e);
			}
			return lastRet;
		}
		else
		{
			try
			{
				if(debugLog != null)
				{
					debugLog.text(Debug.TYPE_PUBLIC, debugClassName, getString(4), getString(5));
					debugLog.exit(Debug.TYPE_PUBLIC, debugClassName, getString(4), rawBytes);
				}
			}
			catch(RuntimeException e)
			{
				throw passThrough(e);
			}
			// The null input is returned as is, with no conversion.
			return rawBytes;
		}
	}
	protected static byte[] nativeToLatin1Checked(byte[] nativeBytes) {
		return transcodeChecked(nativeBytes, nativeCharset, latin1Charset);
	}
	protected static byte[] latin1ToNativeChecked(byte[] latin1Bytes) {
		return transcodeChecked(latin1Bytes, latin1Charset, nativeCharset);
	}
	/* Checking a label against 'from' charset and converting it into 'to' charset
	   only if the check passes; otherwise it is returned unchanged */
	private static byte[] transcodeChecked(byte[] rawBytes, Charset from, Charset to) {
		if(debugLog != null)
		{
			Object[] args = {
					  rawBytes
					, from.displayName()
					, to.displayName()
					};
			debugLog.entry(Debug.TYPE_PUBLIC, debugClassName, getString(8), args);
		}
		
		// The check runs against the source charset before any conversion; on failure the caller
		// gets the same array object back.
		if (LabelUtils.isValidLabel(rawBytes, from))
		{
			byte[] lastRet = transcode(rawBytes, from, to);
			try
			{
				if(debugLog != null)
					debugLog.exit(Debug.TYPE_PUBLIC, debugClassName, getString(3), lastRet);
			}
			catch(RuntimeException e)
			{
				throw passThrough(e);
			}
			return lastRet;
		}
		else
		{
			try
			{
				if(debugLog != null)
					debugLog.exit(Debug.TYPE_PUBLIC, debugClassName, getString(3), getString(6));
			}
			catch(RuntimeException e)
			{
				throw passThrough(e);
			}
			return rawBytes;
		}
	}
	
	/* Decodes all length-prefixed entries of one encoded segment into table,
	   starting at index count; returns the next free index */
	private static int decodeSegment(String encoded, int firstLength, int base, String[] table, int count)
	{
		int encodedLength = encoded.length();
		int entryLength = firstLength;
		// Starts at -1 because each pass first steps over a length prefix. The first entry has no
		// prefix, so the step lands on 0. For example, with firstLength 16, the first entry covers
		// indices 0 to 15, its successor's length is at 16, and that entry starts at 17.
		int pos = -1;
		while (true)
		{
			pos++;
			table[count++] = decodeEntry(encoded.substring(pos, pos + entryLength), base);
			pos += entryLength;
			// The segment must end exactly after an entry; a prefix that reaches past the end
			// makes substring throw.
			if (pos >= encodedLength)
				return count;
			entryLength = encoded.charAt(pos);
		}
	}
	
	private static String decodeEntry(String entry, int base)
	{
		char[] chars = entry.toCharArray();
		int i = 0;
		// The body runs before the test, so an entry of length zero would throw on chars[0]; each
		// entry must hold at least one character.
		do
		{
			int key;
			// The key depends only on the position modulo 7, so position 7 reuses the key of
			// position 0. Each character is XORed with base ^ key, and applying the same step
			// twice restores the input.
			switch (i % 7)
			{
				case 0:
					key = 1;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 92;
					break;
				case 4:
					key = 70;
					break;
				case 5:
					key = 69;
					break;
				default:
					key = 115;
					break;
			}
			chars[i] = (char) (chars[i] ^ (base ^ key));
			i++;
		}
		while (i < chars.length);
		// Interning lets equal table strings share one instance.
		return new String(chars).intern();
	}
	
	private static String getString(int pos)
	{
		// No bounds check; callers in this class pass only indices 0 to 19.
		return stringTable[pos];
	}
	
	/**
	 * Returns its argument unchanged; callers throw the result, so a tracing failure propagates as
	 * the same exception.
	 */
	private static RuntimeException passThrough(RuntimeException tr)
	{
		return tr;
	}
	
}
