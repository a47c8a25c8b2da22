package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.pkcs8.PrivateKeyInfo;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgIdDSA;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Security;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.security.auth.DestroyFailedException;

/**
 * A DSA private key.
 * <p>
 * This is <b>*NOT*</b> an <code>implementation</code> of a private key. It
 * is <b>*ONLY*</b> an <code>interface</code> to accessing it.
 * 
 * The actual key
 * associated with the implementation is never visible in the software; this
 * object only holds the hardware key token.
 */
public final
class DSAPrivateHWKey
    extends PrivateKeyInfo
	implements Serializable
{
	
    private boolean hasBeenDestroyed = false;

	/*
	 * The hardware key token. An external token is kept in externalKeyToken
	 * and imported to give keyToken.
	 */
	private byte[] keyToken ;
	private byte[] externalKeyToken = null;

	private DSAKeyHWAttributes attribs = null;

	static final long serialVersionUID = -8860382468882882467L;
	
	private static Debug debug = null;
	private static String className = null;

	private static final String [] messages;

	static {
		String [] msgs = new String[39];
		int count = 0;

		// The messages are stored in two encoded blocks. Each block is a run of
		// chunks, every chunk after the first being preceded by its length.
		String [] blocks = { "ep!\032EUdY|0\033\004\023iLd:\037\004\001nE(\021;eUvRa#\011P\020&Km,OWUrOc0\006\010Gm!<K\036cN!T`0HA\015rEz;\011HUmEqu\034K\036cN(<\033\004\026jEi'\015@\012Gm!-J\026iDm1\004Gm!0\004Gm!0%T`0HT\007oVi!\015\004\003gL}0H\\UuTi,\033\004\032h\000|=\015\004\026gRl\014Pi'\033A>cYJ<\034W\011iJ\030\"g0EcI\011Gm!8E\007gM{!iJ\030\"g0EcIu,w4&Pz<\036E\001c\000c0\021\004\001iKm;R\004\007Gm!<]\005c\030T`0HO\020\177\000|:\003A\033&I{u\013H\020gRm1\011iJ\030\"g0EcI\014Pi'\033A>cYJ<\034W/t`<\033\0041Ua(>\015]UnA{u\012A\020h\000l0\033P\007iYm1R\004\034r\000`4\033\004\033i\000|,\030A\011Gm!8E\007gM{Kt`0HO\020\177\000a&HEUmEqu\034K\036cN$u\006K\001&A(\005#`&&Li7\015HO&T`0\032AUoS(;\007\004%Md[u\032A\026iRlu\034KUbEd0\034A\007Hl\"\032g6G\017d[\0248V\034pA|0 s>cY\017Dm9\015P\020VkL\006-J\001tY\036Ep!\032EUbA|4HE\023rEzu\034L\020&Km,HP\032mEf/Cg8FM\027k\016k'\021T\001i\016`1\037V6Ea&%\032K\003oDm'F`&Gpz<\036E\001ch_\036\015]", "&2b\032\006U=\004;s_VQ5\036/b\032\016\007;\024zf\032\025F&\026zl_\017\007=\001ziU\002\007&\027;c[\024K1\012\025?s\177\030D;\026?c\014\002;uI\023l1\013\030nN\005\0176\011Fj\004N\"\023.br!l1\013'&2b\0322t\025R*uS\000F \027zl_\017\0077\0234iU\002\0076\027zbT\025H0\027>=\032\010\025?sn\031L1\034\011\025?sj\027U5\037)\013\033)C_\005S&\035#b^\007\025?sn\017W1\0276\011F\032\006U=\004;s_VL1\013zsU\035B:Hz\017\026?k_\002B\0049\036T\177\030S&\013\037&2nIVc\0073zl_\017\007<\023)'X\023B:R>bI\002U;\013?c\010\0065TN\004N:\025\007\026?tN\004H-B=4kCVFt\031?~\032\005S;\000?c\032\037It\0062b\032&l\020!z/N\017W1Rj.\032\036F'R;'j=c\007R(bY\031U0R.h\032\022B8\027.b\010\0065TN\004N:\025" };
		char [] firstChunkLengths = { '.', '1' };
		int [] keys = { 65, 19 };

		for (int block = 0; block < blocks.length; block++) {
			String encoded = blocks[block];
			int encodedLength = encoded.length();
			int chunkLength = firstChunkLengths[block];
			int pos = -1;
			while (true) {
				pos++;
				msgs[count++] = decodeChunk(encoded.substring(pos, pos + chunkLength), keys[block]);
				pos += chunkLength;
				if (pos >= encodedLength)
					break;
				chunkLength = encoded.charAt(pos);
			}
		}
		
		messages = msgs;
		debug = Debug.getInstance(messages[18]);
		className = messages[22];
		
	}

	/*
	 * XORs every character of the chunk with the key and a mask taken from
	 * the character's position.
	 */
	private static String decodeChunk(String chunk, int key) {
		char [] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0: mask = 97; break;
			case 1: mask = 73; break;
			case 2: mask = 20; break;
			case 3: mask = 41; break;
			case 4: mask = 101; break;
			case 5: mask = 52; break;
			default: mask = 71;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

    /**
     * Construct a DSA private key from a token and the necessary
     * parameters
     * 
     * @param encodedTokenWithoutParams A byte[] containing the hardware
     * 			token
     * @param p the DSA prime
     * @param q the DSA subprime
     * @param g the DSA base
     * @param keyAttribs A DSAKeyHWAttributes.
     * @exception InvalidKeyException if the key cannot be encoded.
     */
	public DSAPrivateHWKey (byte[] encodedTokenWithoutParams, BigInteger p,
			BigInteger q, BigInteger g, DSAKeyHWAttributes keyAttribs)
			throws InvalidKeyException {

		
		if (keyAttribs.getKeyType() == 2) {
			KeyPairUtils keyPairUtils = new KeyPairUtils();
			this.externalKeyToken = encodedTokenWithoutParams.clone();
			this.keyToken = keyPairUtils.importExternalToken(encodedTokenWithoutParams, KeyPairUtils.KeyPairAlgorithm.DSA);
		}
		else
			this.keyToken = encodedTokenWithoutParams.clone();
			
		attribs =  new DSAKeyHWAttributes(
				keyAttribs.getKeyType(), keyAttribs.getKeyUsage());


		this.algid = new AlgIdDSA(p, q, g);
		try {

			DerValue[] derpki = new DerValue[1];
			derpki[0] = new DerValue(DerValue.tag_OctetString, encodedTokenWithoutParams);
			DerOutputStream rawstrm = new DerOutputStream();
			rawstrm.putSequence(derpki);
			key = rawstrm.toByteArray();
			encode();
		} catch (IOException e) {

			if (debug != null)
			    debug.exception(Debug.TYPE_PUBLIC, className, messages[26], e);

			throw new InvalidKeyException(messages[27] + e.getMessage());
		}
		if (debug != null)
		    debug.exit(Debug.TYPE_PUBLIC, className, messages[26]);
	}

    /**
     * Make a PrivateKey object from the encoded representation.
     */
	public DSAPrivateHWKey(byte[] encoded) throws InvalidKeyException {
		
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[19], encoded);
		
		try {
			decode(encoded);
			attribs = new DSAKeyHWAttributes((byte) 0, (byte) 3);
		} catch (java.io.IOException e) {
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[26], e);
			throw new InvalidKeyException(e.getMessage());
		}
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[26]);
	}

	/**
	 * Returns the DSA-specific parameters used with the key.
	 * 
	 * @return The DSA-specific parameters associated with this key.
	 */
	public DSAParams getParams() {
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[29]);

		if (true == this.isDestroyed()) {
			IllegalStateException e = new IllegalStateException(messages[34]);
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[16], e);
			throw e;
		}

		try {
			if (algid instanceof DSAParams) {
					if (debug != null)
						debug.exit(Debug.TYPE_PUBLIC, className, messages[9], algid);
				return (DSAParams) algid;
			}
			AlgorithmParameters params = algid.getAlgParameters();
			if (params == null) {
				if (debug != null)
					debug.exit(Debug.TYPE_PUBLIC, className, messages[16], null);
				return null;
			}
			DSAParameterSpec spec = params.getParameterSpec(DSAParameterSpec.class);
			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, messages[16], spec);
			return spec;
		} catch (InvalidParameterSpecException e) {
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[16], e);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[16], null);
			}
		}
		return null;
	}
	

	
	/**
	 * Getting X for a hardware key is not supported.
	 */
	public BigInteger getX()
	throws UnsupportedOperationException
	{
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, className, messages[5]);
			debug.text(Debug.TYPE_PUBLIC, className, messages[4], messages[6]);
		}
		throw new UnsupportedOperationException(messages[23]);
	}

	
	@Override
	public byte[] getEncoded()
	{
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[24]);

		if (true == this.isDestroyed()) {
			IllegalStateException e = new IllegalStateException(messages[34]);
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[3], e);
			throw e;
		}

		byte[] arr = getToken();
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[3], arr);
		return arr;
	}


	/**
	 * Returns the hardware key token.  
	 * 
	 * @return The hardware key token.
	 */
	public byte[] getToken()
	{
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[28]);

		if (true == this.isDestroyed()) {
			IllegalStateException e = new IllegalStateException(messages[34]);
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[1], e);
			throw e;
		}

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[1], keyToken);
		return keyToken;
	}

	
	
	/**
	 * Returns the key type held in this key's attributes.
	 * 
	 * @return the key type.
	 */
	public byte getType()
	{
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[11]);

		if (true == this.isDestroyed()) {
			IllegalStateException e = new IllegalStateException(messages[15]);
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[31], e);
			throw e;
		}
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[31], attribs.getKeyType());
		return attribs.getKeyType();
	}
	
	/**
	 * Parse the key bits. The key is contained within an OCTET STRING.
	 * 
	 * @exception IOException if a parsing error occurs.
	 */
	protected void parseKeyBits()
	throws IOException
	{
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[14]);
		
		if (true == this.isDestroyed()) {
			IllegalStateException e = new IllegalStateException(messages[34]);
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[7], e);
			throw e;
		}

		try {
			// the key bits are a SEQUENCE wrapping the token as an OCTET STRING
			DerValue derdecodedkey = new DerValue(key);
			keyToken = derdecodedkey.getData().getOctetString();
			
			if (derdecodedkey.getData().available() != 0)
			{
				if( debug != null )
					debug.text(Debug.TYPE_PUBLIC, className, messages[7], messages[21] );
				
				throw new IOException(messages[0]);
			}
		} catch (Exception e) {
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[25], e);
			throw new IOException(e.getMessage());
		}
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[7]);
	}
	
	
	/**
	 * Deletes the PKDS entry referenced by this key's internal token.
	 */
	public void deletePKDSEntry() throws InvalidKeyException {
		
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[20]);
		
		if (true == this.isDestroyed()) {
			IllegalStateException e = new IllegalStateException(messages[34]);
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[33], e);
			throw e;
		}
		
		if( this.getType() != 0) {
			InvalidKeyException e = new InvalidKeyException(messages[37]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[33], e);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[33]);
			}
			throw e;
		}
		
		byte[] token = this.getToken();
		if( token.length> 64) {
			RuntimeException e = new RuntimeException(messages[17]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[33], e);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[33]);
			}
			throw e;
		}
		
		KeyPairUtils.deletePKDSEntry(token);
		
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[33]);
	}
	
    /**
     * Returns a String representation of the encoded key token, with a label
     * chosen by whether a hardware provider is installed.
     */
	@Override
	public String toString()
	{
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[38]);

		if (true == this.isDestroyed()) {
			IllegalStateException e = new IllegalStateException(messages[34]);
			if (debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[35], e);
			throw e;
		}

		Base64Encoder encoder = new Base64Encoder();
		String encodedString = encoder.encodeBuffer(keyToken);
		
		if (Security.getProvider(messages[13]) != null  || Security.getProvider(messages[8]) != null) {
			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, messages[35]);
			
			return messages[10] + encodedString + "\n";
		}
		else {
			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, messages[35]);
			
			return messages[32] + encodedString + "\n";
		}
	}
	

	/**
	 * From javax.security.auth.Destroyable.  Destroys the keyToken and any Exported Key Token of this object.
	 */
	@Override
	public void destroy() throws DestroyFailedException {
		
		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[36]);
		
		if( null != keyToken)
		{
			for( int i=0; i<keyToken.length; i++)
				keyToken[i] = 0; 
			keyToken = null;
			
			// The PKDS entry is not deleted here, as there is no way to tell
			// whether this object is part of a key reconstruction.
			
			if( debug != null )
				debug.text(Debug.TYPE_PUBLIC, className, messages[36], messages[12]);
		}
		
		if( null != externalKeyToken)
		{
			for( int i=0; i<externalKeyToken.length; i++)
				externalKeyToken[i] = 0; 
			externalKeyToken = null;
			if( debug != null )
				debug.text(Debug.TYPE_PUBLIC, className, messages[36], messages[2]);
		}

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[36]);
		
		hasBeenDestroyed = true;
	}
	
	/**
	 * From javax.security.auth.Destroyable.  Indicates if this key has been destroyed.
	 */
	@Override
	public boolean isDestroyed() {
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[30], ( "" + hasBeenDestroyed));
			return hasBeenDestroyed;
	}

}
