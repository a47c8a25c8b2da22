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
	private static String className = null;

	// decoded trace and message strings
	private static final String[] strings;

	static {
		final String[] decoded = new String[29];
		int count = 0;
		String body = "";
		int bodyLength = "".length();
		int nextLength = '-';
		int startNum = -1;
		int seed = 17;
		boolean lastBody = false;
		while (true) {
			startNum++;
			char[] charArray = body.substring(startNum, startNum + nextLength).toCharArray();
			int modin = charArray.length;
			int i = 0;
			// a string of at most one character is decoded before its length is checked
			boolean decodeFirst = modin <= 1;
			while (decodeFirst || modin > i) {
				decodeFirst = false;
				int keynum;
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
				charArray[i] = (char) (charArray[i] ^ (seed ^ keynum));
				i = i + 1;
			}
			decoded[count++] = new String(charArray).intern();
			// each chunk is followed by the length of the next one
			if ((startNum = startNum + nextLength) < bodyLength) {
				nextLength = body.charAt(startNum);
				continue;
			}
			if (lastBody) {
				break;
			}
			// the remaining strings come from a second body with another seed
			body = "";
			bodyLength = "".length();
			nextLength = '%';
			startNum = -1;
			seed = 70;
			lastBody = true;
		}
		strings = decoded;
		debug = Debug.getInstance(strings[15]);
		className = strings[0];
	}
	
	/**
	 * Create a new algorithm parameter object for use by DSA
	 */
	public DSAParameters()
	{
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

		if (!(paramSpec instanceof DSAParameterSpec)) {
			if (debug != null) {debug.text
                            (Debug.TYPE_PUBLIC, className, strings[18], strings[27]);};
			throw new InvalidParameterSpecException(strings[19]);
		}
	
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

		if (dval.getTag() != DerValue.tag_Sequence) {
			if (debug != null) {debug.text
                            (Debug.TYPE_PUBLIC, className, strings[18], strings[9]);};
			throw new IOException
				(strings[24]);
		}

		dval.getData().reset();
		prime = dval.getData().getInteger();
		subprime = dval.getData().getInteger();
		generator = dval.getData().getInteger();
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
		if (!(Class.forName(strings[6]).isAssignableFrom(paramSpec))) {
			if (debug != null) {debug.text
                            (Debug.TYPE_PUBLIC, className, strings[3], strings[19]);};
				throw new InvalidParameterSpecException
				(strings[20]);
		}

		algSpec = (AlgorithmParameterSpec) 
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
