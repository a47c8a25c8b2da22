/*
 * Implements a JCA signature engine that collects message bytes in memory and passes them whole to
 * the `Crypto` helper for RSA signing or verifying with a key token. `engineInitSign` or
 * `engineInitVerify` turns the given key into a byte token and empties the buffer, and
 * `engineUpdate` calls append bytes and grow the array when needed. `engineSign` or `engineVerify`
 * then makes one call to `Crypto` over the buffer and empties it again. Signing and verifying
 * share the buffer and its length but keep separate tokens. Log text and the logger name come from
 * a string table built once in the static initializer.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import com.ibm.crypto.pkcs11impl.provider.PKCS11RSAPrivateKey;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.RSAPrivateKey;

final public class DatawithRSA extends SignatureSpi {

    /**
     * Stays null unless `Debug.getInstance` returns a logger, so every trace call is guarded by a
     * null check.
     */
    private static Debug debug;

    private static String className;

    private static final int initialCapacity = 256;

    /**
     * Count of valid bytes at the front of `buffer`; each init, sign and successful verify sets it
     * back to zero.
     */
    private int dataLength = 0;

    /**
     * Message bytes collected since the last init or finish, starting at 256 bytes and replaced by
     * a larger copy when full.
     */
    private byte[] buffer = new byte[initialCapacity];    
    
    /**
     * Token used for signing: the hardware key token, or the PKCS#11 label bytes for a sensitive
     * key.
     */
    private byte[] privateToken;
    
    private byte[] externalToken;
    
    /**
     * Token built from `externalToken` after the one retry in `engineSign`; it is reused for later
     * signs until the next `engineInitSign` sets it back to null.
     */
    private byte[] importedToken;
    
    private byte[] publicToken;    
    
    private String algorithmName; 

    /**
     * Filled by the static initializer, which runs before any constructor, so `strings[6]` is
     * always there when `algorithmName` is set.
     */
    private static final String[] strings;

    public DatawithRSA() throws NoSuchAlgorithmException,
            NoSuchProviderException
    {
    	// This name goes with every `Crypto.sign` and `Crypto.verify` call made by this instance.
    	algorithmName = strings[6];
    	if (debug != null) {
    	    debug.entry(Debug.TYPE_FINE, className, strings[13]);
    	}
    	if (debug != null) {
    	    debug.exit(Debug.TYPE_FINE, className, strings[31]);
    	}
    }

    @Override
    protected void engineSetParameter(String key, Object param) throws UnsupportedOperationException 
    {
    	if (debug != null) {
    	    debug.entry(Debug.TYPE_FINE, className, strings[9], key, param);
    	    debug.text(Debug.TYPE_PUBLIC, className, strings[7], strings[19]);
    	}
    	
		// Parameters are not supported, so this always throws after the optional trace.
		throw new UnsupportedOperationException();
    }

    @Override
    protected Object engineGetParameter(String key) throws UnsupportedOperationException
    {
    	if (debug != null) {
    	    debug.entry(Debug.TYPE_FINE, className, strings[23], key);
    	    debug.text(Debug.TYPE_PUBLIC, className, strings[27], strings[2]);
    	}
    	
		throw new UnsupportedOperationException();	
		}

	protected void engineInitSign(PrivateKey key)
	        throws InvalidKeyException
	{
		if (debug != null) {
		    debug.entry(Debug.TYPE_FINE, className, strings[3], key);
		}

		InvalidKeyException e;
		// Order matters: the hardware key class is checked first, and a PKCS#11 key that is not
		// marked sensitive falls through to the later checks. Each accepted branch sets
		// `dataLength` to 0, so bytes buffered before the init are discarded; the branches that
		// throw leave the earlier tokens unchanged.
		if (key instanceof RSAPrivateHWKey) {
			privateToken = ((RSAPrivateHWKey) key).getToken();

			externalToken = ((RSAPrivateHWKey) key).getExternalKeyToken();

			importedToken = null;

			dataLength = 0;			
		} else if (key instanceof PKCS11RSAPrivateKey
		        && Boolean.TRUE.equals(((PKCS11RSAPrivateKey) key).getSensitive())) {
			// A sensitive PKCS#11 key is rejected unless the required `KeyAttributes` flag is set
			// and it has a label.
			if (!KeyAttributes.isFlagSet((PKCS11RSAPrivateKey) key)) {
				e = new InvalidKeyException(strings[17]);
				if (debug != null) {
				    debug.exception(Debug.TYPE_PUBLIC, className, strings[21], e);
				    debug.exit(Debug.TYPE_FINE, className, strings[21]);
				}
				throw e;
			}
			String label = KeyAttributes.getLabel((PKCS11RSAPrivateKey) key);
			if (label == null) {
				e = new InvalidKeyException(strings[0]);
				if (debug != null) {
				    debug.exception(Debug.TYPE_PUBLIC, className, strings[21], e);
				    debug.exit(Debug.TYPE_FINE, className, strings[21]);
				}
				throw e;
			}
    		// ISO-8859-1 maps each char below 256 to exactly one byte, so the label goes into the
    		// token byte for byte.
    		privateToken = label.getBytes(StandardCharsets.ISO_8859_1);
			externalToken = null;
			importedToken = null;
			dataLength = 0;				
		} else if (key instanceof RSAPrivateKey) {
		    if (debug != null) {
		    	debug.text(Debug.TYPE_PUBLIC, className, strings[21], strings[33]);
		    }
			try {
				// Any other RSA private key is rebuilt as a hardware key from its encoded form;
				// any failure is rethrown as `InvalidKeyException` with the first exception kept
				// as its cause.
				privateToken = new RSAPrivateHWKey(key.getEncoded()).getToken();
				externalToken = null;
				importedToken = null;

				dataLength = 0;			
			} catch (Exception e1) {
				InvalidKeyException e2 = new InvalidKeyException(e1.getMessage(), e1);
				if (debug != null) {
				    debug.exception(Debug.TYPE_PUBLIC, className, strings[21], e1);
				    debug.exception(Debug.TYPE_PUBLIC, className, strings[21], e2);
				    debug.exit(Debug.TYPE_FINE, className, strings[21]);
				}
				throw e2;
			}
		} else {
			e = new InvalidKeyException(strings[4] + key);
			if (debug != null) {
			    debug.exception(Debug.TYPE_PUBLIC, className, strings[21], e);
			    debug.exit(Debug.TYPE_FINE, className, strings[21]);
			}
			throw e;
		}

		if (debug != null) {
		    debug.exit(Debug.TYPE_FINE, className, strings[21]);
		}
	}

	protected void engineInitVerify(PublicKey key)
	        throws InvalidKeyException
	{

		if (debug != null) {
		    debug.entry(Debug.TYPE_FINE, className, strings[26], key);
		}

		// The unqualified `RSAPublicKey` is the class used in this package, which carries a token;
		// a standard JCA RSA public key is first rebuilt into that class from its encoding.
		if (key instanceof RSAPublicKey) {
			publicToken = ((RSAPublicKey) key).getToken();

			dataLength = 0;
		} else if (key instanceof java.security.interfaces.RSAPublicKey) {
			publicToken = new RSAPublicKey(key.getEncoded()).getToken();

			dataLength = 0;
		} else {
			if (debug != null) {
			    debug.text(Debug.TYPE_PUBLIC, className, strings[32], strings[8] + key + strings[14]);
			}

			if (debug != null) {
			    debug.exit(Debug.TYPE_FINE, className, strings[32]);
			}
			throw new InvalidKeyException(strings[28] + key);
		}

		if (debug != null) {
		    debug.exit(Debug.TYPE_FINE, className, strings[32]);
		}
	}

	protected void engineUpdate(byte b) throws SignatureException
	{
		if (debug != null) {
		    debug.entry(Debug.TYPE_FINE, className, strings[11], new Byte(b));
		}

		// Grows only when just one free slot is left, so the new array has room for the byte
		// stored below. For example, with length 256 and `dataLength` 255, a 511-byte array is
		// made and 255 bytes are copied into it.
		if (this.buffer.length == this.dataLength + 1) {
			byte[] newBuffer = new byte[this.dataLength + 256];
			System.arraycopy(this.buffer, 0, newBuffer, 0, this.dataLength);
			this.buffer = newBuffer;
		}
		this.buffer[(this.dataLength++)] = b;

		if (debug != null) {
		    debug.exit(Debug.TYPE_FINE, className, strings[29]);
		}
	}

	protected void engineUpdate(byte[] data, int offset, int length)
	        throws SignatureException
	{
		if (debug != null) {
		    Object[] args = { data, new Integer(offset), new Integer(length) };

		    debug.entry(Debug.TYPE_FINE, className, strings[29], args);
		}

		// The new size covers the incoming bytes plus 256 spare. For example, with length 256,
		// `dataLength` 200 and `length` 100, 300 ≥ 256, so a 556-byte array is made before the
		// copy.
		if (this.buffer.length <= this.dataLength + length) {
			byte[] newBuffer = new byte[this.dataLength + length + 256];
			System.arraycopy(this.buffer, 0, newBuffer, 0, this.dataLength);
			this.buffer = newBuffer;
		}
		System.arraycopy(data, offset, this.buffer, this.dataLength, length);
		this.dataLength += length;

		if (debug != null) {
		    debug.exit(Debug.TYPE_FINE, className, strings[29]);
		}
	}

	protected byte[] engineSign() throws SignatureException
	{
		if (debug != null) {
		    debug.entry(Debug.TYPE_FINE, className, strings[10]);
		}

		if (debug != null) {
			System.err.print(strings[30]);
		  	for (int i = 0; i < dataLength; i++) {
		    	System.err.print(buffer[i] + " ");
		  	}
		}

		Crypto crypto = new Crypto();
		try {
			byte[] result;
			// Once an earlier retry has imported the external token, that imported token is used
			// in place of `privateToken`.
			if (null != importedToken) {
				result = crypto.sign(importedToken, buffer, 0, dataLength, Crypto.Algorithm.RSA, false, algorithmName);
			} else {
				result = crypto.sign(privateToken, buffer, 0, dataLength, Crypto.Algorithm.RSA, false, algorithmName);
			}
			if (debug != null) {
				debug.exit(Debug.TYPE_FINE, className, strings[5], result);
			}
			return result;
		} catch (JCECCARuntimeException rtexc) {
			// On this return/reason code, retry once with the external token imported
			if ((rtexc.getReturnCode() == 8) && (rtexc.getReasonCode() == 48)) {
				// The retry is tried only when an external token exists and the private token is
				// longer than 64 bytes. The imported token is kept in `importedToken`, so later
				// signs skip the failing first attempt. Any other code, or a failure during the
				// retry, goes back to the caller.
				if (externalToken != null && privateToken.length > 64) {
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, className, strings[5], rtexc);
						debug.text(Debug.TYPE_FINE, className, strings[5], strings[16]);
						debug.text(Debug.TYPE_FINE, className, strings[5], strings[20]);
					}
					KeyPairUtils keyPairUtils = new KeyPairUtils();

					importedToken = keyPairUtils.importExternalToken(externalToken, KeyPairUtils.KeyPairAlgorithm.RSA);

					byte[] result = crypto.sign(importedToken, buffer, 0, dataLength, Crypto.Algorithm.RSA, false, algorithmName);
					if (debug != null) {
						debug.exit(Debug.TYPE_FINE, className, strings[5], result);
					}

					return result;
				}
			}
			throw rtexc;
		} finally {
			// Runs on success and on failure alike, so the next message always starts from an
			// empty buffer.
			dataLength = 0;
		}
	}

	protected boolean engineVerify(byte[] signature)
	        throws SignatureException
	{
		if (debug != null) {
		    debug.entry(Debug.TYPE_FINE, className, strings[24], signature);
		}
		
		if (debug != null) {
			String str = new String(strings[22]);

    		for (int i = 0; i < dataLength; i++)
     			str += buffer[i] + " ";
		    debug.text(Debug.TYPE_PUBLIC, className, strings[12], str);
		}

		Crypto crypto = new Crypto();
		
		// The whole buffered message and the full signature array go to `Crypto` in one call;
		// `publicToken` must have been set by `engineInitVerify`.
		boolean verified = crypto.verify(publicToken, buffer, 0, dataLength, signature, 0, signature.length, Crypto.Algorithm.RSA, false, algorithmName);
		dataLength = 0;
		if (debug != null) {
			debug.text(Debug.TYPE_PUBLIC, className, strings[12], strings[15] + publicToken.toString());
			debug.text(Debug.TYPE_PUBLIC, className, strings[12], strings[18] + publicToken.length);

		    debug.exit(Debug.TYPE_FINE, className, strings[12], verified);
		}
		return verified;
	}

    // Decodes the packed string table: length-prefixed chunks, each XOR-masked
    // with a per-block key and a 7-step index mask.
    static {
        // 34 slots, one for each chunk taken from the two packed strings.
        String[] decoded = new String[34];
        int count = 0;
        String packed = "\005p\011HJ>\177\002;]Y:\036Y(8\004\011iUR>8\000\011x\020Pqy\030\034h\034^$l\011D:\006Sqq\030Ht\024Q4kL\006uU_0j\010Hq\020E\177+2w\001Fs\027Q\177{\036\021j\001S\177p\010\037h6\177\0206\034\032u\003U5}\036F^\024H0o\005\034r'o\020\034!y\036\011w\020H4j\037H{\007Yqv\003\034:\006I!h\003\032n\020X\0164v\013\001t\020u?q\030;s\022R\030\037w\030H{\033\034\003K-Hj\007U'y\030\015:\036Y(\"L\0124v\013\001t\020o8\177\002\004\037W\"-\0224v\013\001t\020o4l<\011h\024Q4l\011\032\010%p\011Hq\020Eq\0224v\013\001t\020o4l<\011h\024Q4l\011\032\0124v\013\001t\020o8\177\002\0144v\013\001t\020i!|\015\034\177\0144v\013\001t\020j4j\005\016c\013\025y\030\011m\034H9J?)\031qq\037Ht\032Hqy\002HH&}qh\031\012v\034_qs\011\021\022!m\016\004s\026\034:}\025Hn\032W4vVHZ%p\011Hq\020Eql\003\003\177\033\0348kL\006u\001\034$k\015\012v\020\034$v\010\015hUH9}L\013o\007N4v\030Hw\024O%}\036Hq\020Ek8\005\005j\032N%q\002\017:\001T48\011\020n\020N?y\000Hq\020Eql\003\003\177\0333\005p\011HJ>\177\002;]Y:\036Y(8\005\033:\033S%8\001\011h\036Y58\012\007hUI\"}L\037s\001Tql\004\015:\026]#|\031!m\016\004s\026\034:}\025Hn\032W4vL\004\177\033[%pVH\034!y\036\011w\020H4j\037H{\007Yqv\003\034:\006I!h\003\032n\020X-#}\030\032c\034R68\033\001n\035\034%p\011Hs\030L>j\030\015~UY)l\011\032t\024Pqs\011\021:\001S:}\002\0164v\013\001t\020u?q\030;s\022R\0205y\030\011:\001Sqn\011\032s\023Ek8\0224v\013\001t\020{4l<\011h\024Q4l\011\032\0144v\013\001t\020j4j\005\016c\0079|\033\032Y6}\0204v\013\001t\020u?q\030>\177\007U7a\0224v\013\001t\020{4l<\011h\024Q4l\011\032\027\037w\030H{\033\034\003K-Hj\000^=q\017Hq\020Ek8\0144v\013\001t\020i!|\015\034\177\0165y\030\011:\001Sqk\005\017tO\034\013\025y\030\011m\034H9J?)";
        int packedLength = packed.length();
        // The first chunk length is 64, taken from this char value; each later length is read from
        // the char that follows a chunk.
        char chunkLength = '@';
        // Starts at -1 so the increment at the top of the loop lands on 0; on later passes the
        // same increment steps past the length char.
        int position = -1;
        int key = 93;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each char is XORed with `key ^ mask`, and `mask` cycles with the char's index
                // within the chunk. For example, index 9 gives 9 % 7 = 2, so mask 49, and with key
                // 93 the XOR value is 93 ^ 49 = 108.
                switch (index % 7) {
                    case 0:
                        mask = 12;
                        break;
                    case 1:
                        mask = 69;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal decoded entries share one `String` instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // If the string still has chars, the one at `position` holds the next chunk's length.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second packed string is read with a first chunk length of 16 and key 1, and the
            // loop stops when it runs out.
            packed = "h*W](L)c-Db#[\011k=5n+^B#[\024d*W\0242A\005-\026cufY\022d2Q@#\011\013h=\020](]\017-%\020_#P@b*\020@.L@n%BP";
            packedLength = packed.length();
            chunkLength = '\u0010';
            position = -1;
            key = 1;
            lastBlock = true;
        }
        strings = decoded;
        // The logger and class name are set only after the table is complete, because both are
        // read from it.
        DatawithRSA.debug = Debug.getInstance(strings[25]);
        DatawithRSA.className = strings[1];
    }
}
