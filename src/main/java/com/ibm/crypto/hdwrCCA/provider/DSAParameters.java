/*
 * Holds a DSA parameter set (p, q, g) for the JCA AlgorithmParameters framework. The three fields
 * are filled either from a DSAParameterSpec or by parsing a DER SEQUENCE of three INTEGERs. They
 * are read back as a new DSAParameterSpec, a DER encoding in the same layout, or a text form. A
 * static initializer first builds a shared table of message strings. That table supplies every
 * trace label, log text and exception message, and the optional tracer is created from one of its
 * entries.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
	This class implements the parameter set used by 
	the DSA signature algorithm. The parameters are encoded
	as a DER SEQUENCE of the integers p, q and g.
*/
public class DSAParameters extends AlgorithmParametersSpi 
{
	// p: prime value
	protected BigInteger prime;

	// q: prime-subprime
	protected BigInteger subprime;
    
	// g: generator for the group of order q
	protected BigInteger generator;

	// Use to Trace DSAParameters stuff
	private static Debug debug = null;
	/**
	 * Set once in the static block from strings[0] and passed as the class label to every trace
	 * call.
	 */
	private static String className = null;

	// decoded trace and message strings
	private static final String[] strings;

	static {
		// The decoded strings fill the slots in order, so each later strings[n] reference depends
		// on the exact order of the chunks in the two bodies below.
		final String[] decoded = new String[29];
		int count = 0;
		// The body is a run of chunks. Each chunk is followed by one character whose code value is
		// the length of the next chunk. The first length comes from nextLength.
		String body = "\035`'BG=\002Pl8\025^+\000Pg.\033\\\034,?!:\036A)\006\032j8Bj\014..n8\015C:\033\033}9\026\033a-\005@:(\033{\032\015\\>\002\033{/\036}/\012\035\005t\006;V\016\026\033a-\005@:(\033{\032\015\\>\002\033{/\036}/\012\035\015:\\\013<O-\016\023j>\011\\,\020\033a-\005@:(\033{\017\002M0\013\033k#\024n<\015\000,\012\035z8\005Z&A\015\177/\017\000\033<?_+\036O2\012\012j8?^:\014\003\0165j\016\033a-\005@:;\021\\>\036G1\010\"\012g/LK1\014\021k#\002I\177\006\015/$\003Z\177\016^K\017>\016\014*/Z\017\"m\032\016^m3\030K,O\037i>\011\\\177\010\034:\\\013L^>\035\037b/\030K-\034^j$\017A;\006\020hj\004O,O\024:\\\013L^>\035\037b/\030K-\034D\005C\034\024\177\016\033a-\005@:;\021\\>\036G1\010\015:\\\013<O-\016\023j>\011\\,\007\026k=\036m\034.\012\033a-\005@:&\020f>\005R/;V\016\012\033a-\005@:&\020f>,*g/L^>\035\037b/\030K-O\015\177/\017\0166\034^a%\030\016>O:\\\013<O-\016\023j>\011\\\014\037\033l3:\\\013L^>\035\037b/\030K-\034^n8\011\0168\006\010j$LA1\003\007/+\037\016>O:\\\013<O-\016\023j>\011\\\014\037\033l\005t\006-V\016\005R/-V\016\021\012g/LK1\014\021k#\002I\177\007\037|j";
		int bodyLength = "\035`'BG=\002Pl8\025^+\000Pg.\033\\\034,?!:\036A)\006\032j8Bj\014..n8\015C:\033\033}9\026\033a-\005@:(\033{\032\015\\>\002\033{/\036}/\012\035\005t\006;V\016\026\033a-\005@:(\033{\032\015\\>\002\033{/\036}/\012\035\015:\\\013<O-\016\023j>\011\\,\020\033a-\005@:(\033{\017\002M0\013\033k#\024n<\015\000,\012\035z8\005Z&A\015\177/\017\000\033<?_+\036O2\012\012j8?^:\014\003\0165j\016\033a-\005@:;\021\\>\036G1\010\"\012g/LK1\014\021k#\002I\177\006\015/$\003Z\177\016^K\017>\016\014*/Z\017\"m\032\016^m3\030K,O\037i>\011\\\177\010\034:\\\013L^>\035\037b/\030K-\034^j$\017A;\006\020hj\004O,O\024:\\\013L^>\035\037b/\030K-\034D\005C\034\024\177\016\033a-\005@:;\021\\>\036G1\010\015:\\\013<O-\016\023j>\011\\,\007\026k=\036m\034.\012\033a-\005@:&\020f>\005R/;V\016\012\033a-\005@:&\020f>,*g/L^>\035\037b/\030K-O\015\177/\017\0166\034^a%\030\016>O:\\\013<O-\016\023j>\011\\\014\037\033l3:\\\013L^>\035\037b/\030K-\034^n8\011\0168\006\010j$LA1\003\007/+\037\016>O:\\\013<O-\016\023j>\011\\\014\037\033l\005t\006-V\016\005R/-V\016\021\012g/LK1\014\021k#\002I\177\007\037|j".length();
		int nextLength = '-';
		// Starts at -1 because startNum is incremented before each chunk is cut. That same
		// increment steps past the length character after each later chunk. First pass:
		// substring(0, 45), then startNum becomes 45, charAt(45) gives the next length, and the
		// loop resumes at 46.
		int startNum = -1;
		int seed = 17;
		boolean lastBody = false;
		while (true) {
			startNum++;
			char[] charArray = body.substring(startNum, startNum + nextLength).toCharArray();
			int charCount = charArray.length;
			int i = 0;
			// a string of at most one character is decoded before its length is checked
			boolean decodeFirst = charCount <= 1;
			// Normally runs once per character. The decodeFirst flag forces one pass even for a
			// one-character chunk.
			while (decodeFirst || charCount > i) {
				decodeFirst = false;
				int keynum;
				// The key cycles through seven constants by position. Characters 0 and 7 both use
				// the first constant, for example.
				switch (i % 7) {
				case 0: keynum = 111;
				break;
				case 1: keynum = 30;
				break;
				case 2: keynum = 91;
				break;
				case 3: keynum = 125;
				break;
				case 4: keynum = 63;
				break;
				case 5: keynum = 78;
				break;
				default: keynum = 126;
				break;
				}
				// XOR with (seed ^ keynum) is its own inverse, so each character is restored
				// independently of its neighbours.
				charArray[i] = (char) (charArray[i] ^ (seed ^ keynum));
				i = i + 1;
			}
			// Interned so that equal decoded strings share one instance.
			decoded[count++] = new String(charArray).intern();
			// each chunk is followed by the length of the next one
			if ((startNum = startNum + nextLength) < bodyLength) {
				nextLength = body.charAt(startNum);
				continue;
			}
			// The second body is processed only once. After it ends, lastBody stops the outer
			// loop.
			if (lastBody) {
				break;
			}
			// the remaining strings come from a second body with another seed
			body = "m\013\\\033\011iJH5xO\034zK\0119o^YfW]x|\033=Mj\011\013Xj,Mvj\035\027\011=eO\013i\030K!i^\012(Y]xiS\034(]G<\"m\013\\k\030zYD=i^\013[HL;=X\025iKZxsT\015(^F-s_C(\037G7i\033\030(|z\031MZ\013iUL,xI*x]Jb=I\034nMZ=y\020L6zR\027m\177L,XU\032g\\L<";
			bodyLength = "m\013\\\033\011iJH5xO\034zK\0119o^YfW]x|\033=Mj\011\013Xj,Mvj\035\027\011=eO\013i\030K!i^\012(Y]xiS\034(]G<\"m\013\\k\030zYD=i^\013[HL;=X\025iKZxsT\015(^F-s_C(\037G7i\033\030(|z\031MZ\013iUL,xI*x]Jb=I\034nMZ=y\020L6zR\027m\177L,XU\032g\\L<".length();
			nextLength = '%';
			// Resets the scan state so the second body is cut and decoded exactly like the first,
			// but with its own starting length and seed.
			startNum = -1;
			seed = 70;
			lastBody = true;
		}
		strings = decoded;
		// Debug.getInstance may leave debug null. Every trace call in the class is guarded by a
		// null check for that reason.
		debug = Debug.getInstance(strings[15]);
		className = strings[0];
	}
	
	/**
	 * Create a new algorithm parameter object for use by DSA
	 */
	public DSAParameters()
	{
		// The constructor only traces. The fields stay null until one of the engineInit overloads
		// runs.
		if (debug != null) {
		    debug.entry
						(Debug.TYPE_FINE, className, strings[14]);

		    debug.exit
						(Debug.TYPE_FINE, className, strings[4]);
		}
	}

	/**
		Downcast from an AlgorithmParameterSpec to a DSAParameterSpec.
	*/
	@Override
	protected void engineInit 
		(AlgorithmParameterSpec paramSpec)
		throws InvalidParameterSpecException
	{
		if (debug != null) {debug.entry
			(Debug.TYPE_FINE, className, strings[16], paramSpec);};

		// A null spec also fails instanceof, so null is rejected with the same exception.
		if (!(paramSpec instanceof DSAParameterSpec)) {
			if (debug != null) {debug.text
                            (Debug.TYPE_PUBLIC, className, strings[18], strings[27]);};
			throw new InvalidParameterSpecException(strings[19]);
		}
	
		// The three values are stored as given, with no check that they form a consistent DSA
		// group.
		prime = ((DSAParameterSpec) paramSpec).getP();
		subprime = ((DSAParameterSpec) paramSpec).getQ();
		generator = ((DSAParameterSpec) paramSpec).getG();

		if (debug != null) {debug.exit
			(Debug.TYPE_FINE, className, strings[18]);};
	}

	/**
		Initializes the parameters from their DER encoding.
	*/
	@Override
	protected void engineInit (byte[] buf) throws IOException
	{
		// This will throw an IOException if the encoding is not valid DER.
		DerValue dval = new DerValue (buf);

		if (debug != null) {debug.entry
			(Debug.TYPE_FINE, className, strings[18], buf);};

		// The outer DER value must be a SEQUENCE. Any other tag is rejected before any field is
		// read.
		if (dval.getTag() != DerValue.tag_Sequence) {
			if (debug != null) {debug.text
                            (Debug.TYPE_PUBLIC, className, strings[18], strings[9]);};
			throw new IOException
				(strings[24]);
		}

		// Rewinds the sequence's content stream so the three reads start at the first INTEGER.
		dval.getData().reset();
		prime = dval.getData().getInteger();
		subprime = dval.getData().getInteger();
		generator = dval.getData().getInteger();
		// Bytes left after g are an error, and their count goes into the message. A sequence
		// holding p, q, g plus 3 extra bytes yields a count of 3. The fields have already been
		// overwritten by then.
		if (dval.getData().available() != 0) {
			if (debug != null) {debug.text
                            (Debug.TYPE_PUBLIC, className, strings[18],
				strings[23]+dval.getData().available()+strings[10]);};
			throw new IOException
                                (strings[11]+dval.getData().available()
                                 +strings[25]);
		}

		if (debug != null) {debug.exit
			(Debug.TYPE_FINE, className, strings[18]);};
	}

	/**
	 * The decoding-method name is only traced. Every call is handled as DER through the
	 * single-argument overload.
	 */
	@Override
	protected void engineInit 
		(byte[] buf, String decodingMethod) throws IOException
	{
		if (debug != null) {
                    Object[] args = {buf, decodingMethod};
                    debug.entry
			(Debug.TYPE_FINE, className, strings[18], args);};

		engineInit(buf);

		if (debug != null) {debug.exit
			(Debug.TYPE_FINE, className, strings[18]);};
	}

	/**
		Returns the parameters as a DSAParameterSpec.
	*/
	@Override
	protected AlgorithmParameterSpec engineGetParameterSpec 
		(Class paramSpec)
		throws InvalidParameterSpecException
	{
		if (debug != null) {debug.entry
			(Debug.TYPE_FINE, className, strings[1], paramSpec);};

		AlgorithmParameterSpec algSpec = null;

		try {
		// The class is resolved by name at runtime. The request passes only when paramSpec is that
		// class or one of its subtypes. A failed lookup becomes an InvalidParameterSpecException
		// carrying the lookup message.
		if (!(Class.forName(strings[6]).isAssignableFrom(paramSpec))) {
			if (debug != null) {debug.text
                            (Debug.TYPE_PUBLIC, className, strings[3], strings[19]);};
				throw new InvalidParameterSpecException
				(strings[20]);
		}

		// Builds a new spec on each call from the current field values.
		algSpec =
			new DSAParameterSpec(prime, subprime, generator);

		if (debug != null) {debug.exit
			(Debug.TYPE_FINE, className, strings[3], algSpec);};

		} catch (ClassNotFoundException cnfe) {
			if (debug != null) {debug.exception
                            (Debug.TYPE_PUBLIC, className, strings[3], cnfe);};
			throw new InvalidParameterSpecException
				(strings[26]+cnfe.getMessage());
		}
		return algSpec;
	}
	
	/**
		Returns a DER encoding of the DSA parameter set.
	*/
	@Override
	protected byte[] engineGetEncoded() throws IOException
	{
		// The integers are written into bytes first. dout then wraps them in one SEQUENCE tag with
		// the correct length, which is the layout engineInit(byte[]) reads back.
		DerOutputStream dout = new DerOutputStream();
		DerOutputStream bytes = new DerOutputStream();

		if (debug != null) {debug.entry
			(Debug.TYPE_FINE, className, strings[28]);};

		bytes.putInteger(prime);
		bytes.putInteger(subprime);
		bytes.putInteger(generator);
		dout.write(DerValue.tag_Sequence, bytes);

		byte[] encoded = dout.toByteArray();

		if (debug != null) {debug.exit
			(Debug.TYPE_FINE, className, strings[5], encoded);};

		return encoded;
	}

	/**
	 * The format name is only traced. The result is always the DER encoding.
	 */
	@Override
	protected byte[] engineGetEncoded (String s) throws IOException
	{
		if (debug != null) {debug.entry
			(Debug.TYPE_FINE, className, strings[5],s);};

		byte[] encoded = this.engineGetEncoded();

		if (debug != null) {debug.exit
			(Debug.TYPE_FINE, className, strings[5], encoded);};

		return encoded;
	}

	/**
		Convert the DSA Parameters into a printable String.
		@return string
	*/
	@Override
	protected String engineToString()
	{
		// The traced text is built with strings 7, 17 and 22, while the returned text uses strings
		// 12, 2 and 21, so the two outputs may carry different labels.
		if (debug != null) {debug.entry
			(Debug.TYPE_FINE, className, strings[13]);
                    debug.exit
                            (Debug.TYPE_FINE, className, strings[8], strings[7]
                                    + prime.toString() + strings[17] + subprime.toString()
                                    + strings[22] + generator.toString() + "\n");
                };
            
            return strings[12]
		+ prime.toString() + strings[2]
		+ subprime.toString() + strings[21]
		+ generator.toString() + "\n";
		
	}
}
