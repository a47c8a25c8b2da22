package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.security.pkcs8.PrivateKeyInfo;
import com.ibm.security.util.DerInputStream;
import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.security.auth.DestroyFailedException;

public final class ECPrivateHWKey extends PrivateKeyInfo
implements ECPrivateKey, ECKey, Serializable
{
	static final long serialVersionUID = 3503623093811037403L;	

	private boolean hasBeenDestroyed = false;

	private byte[] externalKeyToken = null;
	private byte[] internalKeyTokenOrLabel = null;

	private ECParameterSpec parameterSpec = null;
	private ECHWKeyAttributes keyAttributes = null;

	private static Debug debug;
	private static String className;

	// Constructor to be used when a private key is imported via a PKCS#8 encoded format.
	ECPrivateHWKey(byte[] tokenOrLabel) throws InvalidKeyException {	

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[14], tokenOrLabel);

		if(null == tokenOrLabel) {

			InvalidKeyException re = new InvalidKeyException(messages[13]);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], re);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
			}
			throw re;

		}

		try {
			decode(tokenOrLabel);			//call the PrivateKeyInfo decode method to get the algid & key.
		}
		catch (IOException e) {

			InvalidKeyException re = new InvalidKeyException(messages[18], e);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], e);
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], re);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
			}
			throw re;

		}

		// The key bits hold a DER sequence with the version and the S value.
		// A hardware key is generated from S and the parameter spec, its tokens and attributes
		// are taken over, and the key bits are replaced by a sequence holding the internal token.
		try {

			int version;
			DerValue dValue = new DerInputStream(this.key).getDerValue();									//read bytes as derValues

			if (dValue.getTag() != DerValue.tag_Sequence) {

				IOException e = new IOException(messages[5]);
				if(debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, className, messages[14], e);
					debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
				}
				throw e;

			}

			DerInputStream in = dValue.getData();
			version = in.getInteger().intValue();													//extract the version number from the DERValue

			if (version != 1) {

				IOException e = new IOException(messages[24]);
				if(debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, className, messages[14], e);
					debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
				}
				throw e;

			}

			byte[] SvalueBlob = in.getOctetString();								//get the s value as an octet string
			BigInteger Sval = new BigInteger(1, SvalueBlob);                		//convert the s value to big integer
			
			ECPrivateHWKey privKey = (ECPrivateHWKey) new ECKeyFactory().engineGeneratePrivate(
				new ECPrivateKeySpec(Sval, this.parameterSpec));
			this.externalKeyToken = privKey.getExternalKeyToken();
			this.internalKeyTokenOrLabel = privKey.getToken();
			this.keyAttributes = new ECHWKeyAttributes(privKey.getType(),
				privKey.getUsage());

			DerOutputStream tmp = new DerOutputStream();																
			DerValue val[] = new DerValue[1];	

			val[0] = new DerValue(DerValue.tag_OctetString, this.internalKeyTokenOrLabel);
			tmp.putSequence(val);
			this.key = tmp.toByteArray();
			tmp.close();
		}
		catch (IOException e) {

			InvalidKeyException re = new InvalidKeyException(messages[18], e);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], e);
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], re);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
			}
			throw re;

		}
		catch(InvalidKeySpecException e) {

			InvalidKeyException re = new InvalidKeyException(messages[12], e);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], e);
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], re);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
			}
			throw re;

		}
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);

	}

	// Constructor that will be used when a key token or label and parameter spec & keyAtributes passed in byte/char array are used.

	// (1)Caller specified an external(i.e. blobToken) or internal(i.e PKDS label) token (as a byte[])
	// (2)Caller specified a parameter spec
	// (3)Caller specified key attributes to fill in description

	// In either case, set the parameter spec & key attributes to the appropriate values.
	// if we are passed an externalKeyToken, we'll keep it.
	// if a label is specified, we'll keep a copy of just the key label.
	ECPrivateHWKey(byte[] tokenOrLabel,
			ECParameterSpec parameterSpec,
			ECHWKeyAttributes keyAtributes) throws InvalidKeyException, InvalidParameterSpecException {

		if (debug != null) {

			Object[] args = new Object[3];
			args[0] = tokenOrLabel;
			args[1] = parameterSpec;
			args[2] = keyAtributes;
			debug.entry(Debug.TYPE_PUBLIC, className, messages[25], args);

		}

		if (null == tokenOrLabel) {

			InvalidKeyException re = new InvalidKeyException(messages[8]);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], re);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
			}
			throw re;

		} 
		else if(null == parameterSpec || null == keyAtributes) {

			NullPointerException npe = new NullPointerException(messages[53]);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], npe);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
			}
			throw npe;

		} 

		// We have to check if this is an export token
		if (keyAtributes.getKeyType() == 2) {

			if (debug != null)
				debug.text(Debug.TYPE_PUBLIC, className, messages[14], messages[17]);

			this.externalKeyToken = tokenOrLabel.clone();

			KeyPairUtils keyPairUtils = new KeyPairUtils();
			this.internalKeyTokenOrLabel = keyPairUtils.importExternalToken(externalKeyToken, KeyPairUtils.KeyPairAlgorithm.EC);

		} 
		else {

			if (debug != null)
				debug.text(Debug.TYPE_PUBLIC, className, messages[14], messages[11]);

			this.internalKeyTokenOrLabel = tokenOrLabel.clone();

		}

		// Now we have to fill in the key specifier and the algorithm id, this.algid(inherited from superclass).

		this.parameterSpec = parameterSpec;
		this.keyAttributes = new ECHWKeyAttributes(keyAtributes.getKeyType(), keyAtributes.getKeyUsage());

		this.algid = new AlgorithmId(AlgorithmId.EC_oid, ECParameters.createAlgorithmParameters(parameterSpec));

		// Now we have to create the key. In the ASN1 block we store the internal token or label.
		// This is in DER format.

		try {
			DerOutputStream tmp = new DerOutputStream();
			DerValue val[] = new DerValue[1];

			val[0] = new DerValue(DerValue.tag_OctetString, this.internalKeyTokenOrLabel);
			tmp.putSequence(val);
			this.key = tmp.toByteArray();
			tmp.close();

		} 
		catch (IOException e) {

			InvalidKeyException re = new InvalidKeyException(messages[26] + e.getMessage(), e);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], e);
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], re);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
			}
			throw re;

		}
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);

	}

	// Constructor that will be used when a blob and pkds token and parameter spec & keyAtributes passed in byte/char array are used.

	// (1)Caller specified an external(i.e. blobToken) and internal(i.e PKDS token) token (as a byte[])
	// (2)Caller specified a parameter spec
	// (3)Caller specified key attributes to fill in description

	// In either case, set the parameter spec & key attributes to the appropriate values.

	ECPrivateHWKey(byte[] blobToken, 
		byte[] pkdsToken,
		ECParameterSpec parameterSpec,
		ECHWKeyAttributes keyAtributes) throws InvalidKeyException, InvalidParameterSpecException {

		if (debug != null){

			Object[] args = new Object[4];

			args[0] = blobToken;
			args[1] = pkdsToken;
			args[2] = parameterSpec;
			args[3] = keyAtributes;
			debug.entry(Debug.TYPE_PUBLIC, className, messages[14], args);

		}

		if ((null == blobToken) || (null == pkdsToken)) {

			InvalidKeyException re = new InvalidKeyException(messages[19]);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], re);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
			}
			throw re;

		}
		else if(null == parameterSpec || null == keyAtributes) {

			NullPointerException npe = new NullPointerException(messages[48]);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], npe);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
			}
			throw npe;

		}

		if (keyAtributes.getKeyType() != 2){

			InvalidKeyException re = new InvalidKeyException(messages[57]);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], re);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
			}
			throw re;

		}

		// Set the external and internal tokens.
		this.externalKeyToken = blobToken.clone();
		this.internalKeyTokenOrLabel = pkdsToken.clone();

		// Now we have to fill in the key specifier and the algorithm id, this.algid(inherited from superclass).
		this.parameterSpec = parameterSpec;
		this.keyAttributes = new ECHWKeyAttributes(keyAtributes.getKeyType(),
			keyAtributes.getKeyUsage());
		this.algid = new AlgorithmId(AlgorithmId.EC_oid,
			ECParameters.createAlgorithmParameters(parameterSpec)); 

		// Now we have to create the key. In the ASN1 block we store the internal token.
		// This is in DER format.
		try {

			DerOutputStream tmp = new DerOutputStream();
			DerValue val[] =new DerValue[1];

			val[0] = new DerValue(DerValue.tag_OctetString, this.internalKeyTokenOrLabel);
			tmp.putSequence(val);
			this.key = tmp.toByteArray();
			tmp.close();

		}
		catch (IOException e) {

			InvalidKeyException re = new InvalidKeyException(messages[9] + e.getMessage(),e);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], e);
				debug.exception(Debug.TYPE_PUBLIC, className, messages[14], re);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);
			}
			throw re;

		}
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[14]);

	}

	// Reads the EC parameter spec from the algorithm id
	protected void parseKeyBits() throws IOException {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[10]);

		// If we have been destroyed, we shouldn't return anything
		if (true == isDestroyed()) {

			IllegalStateException ise = new IllegalStateException(messages[60]);
			if(debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[46], ise);
			throw ise;

		}
		try {	
			AlgorithmParameters ecParams = algid.getAlgParameters();
			if (null == ecParams) {

				IOException ioe = new IOException(messages[33]);
				if(debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, className, messages[46], ioe);
					debug.exit(Debug.TYPE_PUBLIC, className, messages[46]);
				}
				throw ioe;

			}
			parameterSpec = ecParams.getParameterSpec(ECParameterSpec.class);
		}
		catch (Exception e) {

			IOException ioe = new IOException(e.getMessage(), e);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[46], e);
				debug.exception(Debug.TYPE_PUBLIC, className, messages[46], ioe);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[46]);
			}
			throw ioe;

		}
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[46]);

	}

	public byte[] getToken() {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[41]);

		// If we have been destroyed, we shouldn't return anything
		if (true == isDestroyed()) {

			IllegalStateException ise = new IllegalStateException(messages[60]);
			if(debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[21], ise);
			throw ise;

		}

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[21], internalKeyTokenOrLabel);

		return ((null != internalKeyTokenOrLabel) ? internalKeyTokenOrLabel.clone() : null);

	}

	public String getLabelString() throws InvalidKeyException {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[36]);

		// If we have been destroyed, we shouldn't return anything
		if (true == isDestroyed()) {

			IllegalStateException ise = new IllegalStateException(messages[60]);
			if(debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[31], ise);
			throw ise;

		}

		if (this.getType() != 0) {

			InvalidKeyException re = new InvalidKeyException(messages[29]);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[31], re);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[31]);
			}
			throw re;

		}

		// We have the token/label in byte array format, convert to string....
		String label = new String(this.internalKeyTokenOrLabel, ByteStringCodec.latin1Charset);
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[31], label);
		return label;

	}

	public byte[] getExternalKeyToken() {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[61]);

		// If we have been destroyed, we shouldn't return anything
		if (true == isDestroyed()) {

			IllegalStateException ise = new IllegalStateException(messages[60]);
			if(debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[61], ise);
			throw ise;

		}
		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[61], externalKeyToken);
		return ((null != externalKeyToken) ? externalKeyToken.clone() : null);

	}

	public byte getType() {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[56]);

		// If we have been destroyed, we shouldn't return anything
		if (true == isDestroyed()) {

			IllegalStateException ise = new IllegalStateException(messages[37]);
			if(debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[58], ise);
			throw ise;

		}

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[0], keyAttributes.getKeyType());
		return keyAttributes.getKeyType();

	}

	public byte getUsage() {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[54]);

		// If we have been destroyed, we shouldn't return anything
		if (true == isDestroyed()) {

			IllegalStateException ise = new IllegalStateException(messages[60]);
			if(debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[6], ise);
			throw ise;

		}

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[6], keyAttributes.getKeyUsage());
		return keyAttributes.getKeyUsage();

	}

	@Override
	public BigInteger getS() {

		UnsupportedOperationException uoe = new UnsupportedOperationException(messages[32]);
		if(debug != null){

			debug.entry(Debug.TYPE_PUBLIC, className, messages[4]);
			debug.exception(Debug.TYPE_PUBLIC, className, messages[28], uoe);
			debug.exit(Debug.TYPE_PUBLIC, className, messages[28]);

		}
		throw uoe;

	}

	@Override
	public ECParameterSpec getParams() {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[7]);

		// If we have been destroyed, we shouldn't return anything
		if (true == isDestroyed()) {

			IllegalStateException ise = new IllegalStateException(messages[60]);
			if(debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[35], ise);
			throw ise;

		}

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[35], parameterSpec);
		return parameterSpec;

	}

	@Override
	public synchronized byte[] getEncoded() {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[34]);

		// If we have been destroyed, we shouldn't return anything
		if (true == isDestroyed()) {

			IllegalStateException ise = new IllegalStateException(messages[60]);
			if(debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[38], ise);
			throw ise;

		}

		if (keyAttributes.getKeyType() == 2) {

			byte[] result = getExternalKeyToken();
			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, messages[38], result);
			return result;

		}
		else {

			byte[] result = getToken();
			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, messages[38], result);
			return result;

		}

	}

	@Override
	public String getFormat() {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[42]);

		// If we have been destroyed, we shouldn't return anything
		if (true == isDestroyed()) {

			IllegalStateException ise = new IllegalStateException(messages[60]);
			if(debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[52], ise);
			throw ise;

		}

		if (keyAttributes.getKeyType() == 2) {

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, messages[52], messages[55]);
			return messages[50];

		} 
		else {

			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, messages[52], messages[30]);
			return messages[15];

		}

	}

	public ECPrivateKey getSoftwareECPrivateKey() throws InvalidKeyException {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[16]);

		// If we have been destroyed, we shouldn't return anything
		if (true == isDestroyed()) {

			IllegalStateException ise = new IllegalStateException(messages[60]);
			if(debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[40], ise);
			throw ise;

		}

		// only keys holding an external token can be converted
		if (keyAttributes.getKeyType() == 2) {

			ECPrivateKey result = EcKeyConverter.toPrivateKey(this);
			if (debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, messages[40], result);
			return result;

		} 
		else {

			InvalidKeyException re = new InvalidKeyException(messages[39]);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[40], re);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[40]);
			}
			throw re;

		}

	}

	@Override
	public String toString() {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[3]);

		// If we have been destroyed, we shouldn't return anything
		if (true == isDestroyed()) {

			IllegalStateException ise = new IllegalStateException(messages[60]);
			if(debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[47], ise);
			throw ise;

		}

		String result = new String(messages[23]);

		Base64Encoder keyEncoder = new Base64Encoder();
		String hwkey = keyEncoder.encodeBuffer(internalKeyTokenOrLabel);

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[47]);

		return (result + messages[1] + hwkey + '\n');

	}

	public void deletePKDSEntry() throws InvalidKeyException {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[43]);

		// If we have been destroyed, we shouldn't return anything
		if (true == isDestroyed()) {

			IllegalStateException ise = new IllegalStateException(messages[60]);
			if(debug != null)
				debug.exception(Debug.TYPE_PUBLIC, className, messages[49], ise);
			throw ise;

		}

		if (this.getType() != 0) {

			InvalidKeyException re = new InvalidKeyException(messages[44]);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[49], re);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[49]);
			}
			throw re;

		}

		byte[] internalAsByteArray = getToken();							//grab the label as a byte array

		if (internalAsByteArray.length <= 64){

			KeyPairUtils.deletePKDSEntry(internalAsByteArray);
			if(debug != null)
				debug.exit(Debug.TYPE_PUBLIC, className, messages[49]);

		}
		else{

			RuntimeException cce = new RuntimeException(messages[45]);
			if(debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, messages[49], cce);
				debug.exit(Debug.TYPE_PUBLIC, className, messages[49]);
			}
			throw cce;

		}

	}

	@Override
	public void destroy() throws DestroyFailedException {

		if (debug != null)
			debug.entry(Debug.TYPE_PUBLIC, className, messages[22]);

		// Zero out these entries

		if (null != internalKeyTokenOrLabel) {

			for (int i = 0; i < internalKeyTokenOrLabel.length; i++){

				internalKeyTokenOrLabel[i] = 0;

			}
			internalKeyTokenOrLabel = null;
			if(debug != null)
				debug.text(Debug.TYPE_PUBLIC, className, messages[22], messages[2]);

		}

		if (null != externalKeyToken) {
			for (int i = 0; i < externalKeyToken.length; i++)
				externalKeyToken[i] = 0;

			externalKeyToken = null;
			if(debug != null)
				debug.text(Debug.TYPE_PUBLIC, className, messages[22], messages[27]);

		}

		// The object has now been destroyed.
		hasBeenDestroyed = true;

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[22]);

	}

	@Override
	public boolean isDestroyed() {

		if (debug != null)
			debug.exit(Debug.TYPE_PUBLIC, className, messages[59], ("" + hasBeenDestroyed));
		return hasBeenDestroyed;

	}

	private static final String[] messages;

	// Decodes the message table: each entry is masked with a per-block key and a 7-step pattern.
	static {

		String[] temp = new String[62];
		int index = 0;
		String encoded = "Sg1Fo\035]\023>\"efy\006]Z\"*`6\001YVg)(6\036}l1wd\003YX\"1}}\010V\024m72z\014ZQnehs\037WQf\010@m\026fd\004VS\004Sg1A%`j 2f\037QBc1w6\006]M\",a6\003W@\"$2R(j\024Q\000CC(vwG\010Sg1Ge\014_Q\011Sg1Bw\037YYq#`j 2b\002SQle}dMTU` ~6\000MGve|y\031\030Vge|c\001T\027wc+|y\031\030Ql&}r\010\030@j 2}\010A\016\"\014Dc7as&]M@,fe&\177g<2~\010TP\"'k6\014V\024k+fs\037VUnefy\006]Z\"*`6\001YVg))wc+|y\031\030Vp,|qML\\geB].k\027:eys\024\030[l1}6\031PQ\"&sd\011$`j 2F&{g!}2s\003[[f,|qMUAq12x\002L\024` 2x\030TX\016qA\025`\177\033Y@g\015E]\010A\012dI\001A;!yvG\011\027Sg1Ay\013LCc7wS.hFk3sb\010sQ{*\177g<2~\010TP\"'k6\014V\024g=fs\037VUnefy\006]Z\",|6\031PQ\"&~s\014J\035}l3sz\004\\\024R\016QEN\000\024G\0062f\037QBc1w6\006]M1`j 2s\025LQp+szMYZfe{x\031]Fl$~6\031W_g+a6\000MGve|y\031\030Vge|c\001T\007\\f2`U.y\010Sg1Fy\006]Z\007Pg6fd\002A\032qAebd\004NUv 2}\010A\024m#2b\005]\024a$`r0{l)k6\033]Fq,}xM\011\024m#2w\003\030qAebd\004NUv 2}\010A\024k62e\030HDm7fs\011\016qA\025`\177\033Y@g\015E]\010A\"wc+|y\031\030Ql&}r\010\030@j 2b\002SQle}dMTU` ~,M\025qz1wd\003YX\"1}}\010V\024x `y\010\\\004Sg1A2{l)k6\014\030_g<2e\031WFg!2\177\003\030@j 2F&|g\"mfo\035]\0242l2~\014K\024ce~w\017]X\034dI\001A;!yvG\0112y\037\030]l1wd\003YX\"1}}\010V\016Sg1^w\017]XQ1`\177\003_5`j 2f\037QBc1w6\033YXw 2y\013\030U\".woMWZ\"1zsM[Up!2u\014VZm12t\010\030Fg$v";
		int encodedLength = encoded.length();
		int segmentLength = 7;
		int position = -1;
		int blockKey = 29;
		boolean lastBlock = false;

		while (true) {

			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();

			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0 : mask = 41; break;
					case 1 : mask = 31; break;
					case 2 : mask = 88; break;
					case 3 : mask = 15; break;
					case 4 : mask = 11; break;
					case 5 : mask = 112; break;
					default: mask = 37; break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (blockKey ^ mask));
				charIndex++;
			} while (charIndex < chars.length);

			temp[index++] = new String(chars).intern();

			if ((position += segmentLength) < encodedLength) {
				// the next segment's length is stored in front of it
				segmentLength = encoded.charAt(position);
			}
			else if (!lastBlock) {
				encoded = "82xj/Y\007\003(t>&X@\005>x$:\\\006\005?oj&T\023L4rj\013v@\034;o+#P\024\011(n\012\013?i\017 V\017\010?y\011\013?i\032/G\001\001)\016\013?i\006/W\005\000\011i8'[\007\03382t9n^\005\025zu+=\025\002\011?sj*P\023\030(r3+Q\012\013?i\017 V\017\010?y=#4q3nT@\007?dj&P\014\010z|9nT@\0305v/ \025H\030#m/n\007IL9|$nW\005\0175p/nT@\0375{>9T\022\011zv/7\027\013?i\031!S\024\033;o/\013v0\0363k+:P+\011#\010\013?i\036!^\005\002\011\013?i\014!G\015\015.\017\010?q/:P0'\036N\017 A\022\025=#4q3nT@\007?dj=A\017\036?yj'[@\0302xj\036~$?z5>7E\005Lj4j-T\016L8xj*P\014\011.x.nS\022\0037=#:!82xj\"T\002\0116=#=\025\014\0034z/<\025\024\004;sjx\001@\016#i/=\014\034;o9+~\005\025\030t>=\010\0305N><\\\016\013682xj>T\022\0157x>+G@\037*x)nT\016\010zi\"+\025\001\030.o#,@\024\011)=';F\024L4r>nW\005L4h&\"\017\010?q/:P0'\036N\017 A\022\025\011/\031\\g\032z+)\024.\0175pd'W\015B9o3>A\017B2y=<v#-tm8!C\011\010?od\013v0\0363k+:P(;\021x3\011\013?i\014!G\015\015.682xj>T\022\0157x>+G@\037*x)nT\016\010zv/7\025\001\030.o#,@\024\011)=';F\024L4r>nW\005L4h&\"\010\013?i\037=T\007\011\032/\031\\g\032z+)\024=b+M\024\011(s+\"\025\024\0031x$g\007\013?i\0367E\005-8-rj:Z\013\0114nj/G\005L=t<+[@\0034q3nS\017\036z|j%P\031L5{j:L\020\011z/\007\013?i\0367E\005\013\005)Y/=A\022\003#x.\03282xj%P\031L2|9nW\005\0114=.+F\024\0365d/*\023\013?i\0176A\005\0364|&\005P\03185v/ ";
				encodedLength = encoded.length();
				segmentLength = 45;
				position = -1;
				blockKey = 69;
				lastBlock = true;
			}
			else {
				break;
			}

		}

		messages = temp;
		debug = Debug.getInstance(messages[20]);
		className = messages[51];
	}
}
