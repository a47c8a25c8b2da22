/*
 * Provides the DESede (Triple DES) key generator for this hardware crypto provider, producing
 * 112-bit or 168-bit keys along one of three paths. Without a hardware parameter spec it builds
 * parity-adjusted random key bytes in software. With a PROTECTED or CKDS spec it either asks the
 * native key-generate service for a token or, for OPEX exporter/importer usages, builds a paired
 * token pair from a key-encrypting key. CKDS keys are then stored under a label. Each engineInit
 * overload rewrites the shared fields that engineGenerateKey later reads, and all text comes from
 * a message table built in the static initializer.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import com.ibm.crypto.hdwrCCA.provider.SymmetricKeyConstants.KeyUsage;

/**
 * The instance fields are the generator's whole configuration: every engineInit overload rewrites
 * them, and engineGenerateKey only reads them, except for lazily filling in secureRandom on the
 * software path.
 */
public final class DESedeKeyGenerator extends KeyGeneratorSpi
{
	/*
	 * class and debug ID
	 */
	private static Debug debug;
	/**
	 * Assigned from the message table at the end of the static initializer and passed as the class
	 * name on every trace call.
	 */
	private static String className;

	/*
	 * the default key size in bits
	 */
	private static final int DEFAULT_KEY_SIZE = 168;


	/*
	 * the secure random to use
	 */
	private java.security.SecureRandom secureRandom = null;

	/*
	 * the key size in bits
	 */
	private int keySize = DEFAULT_KEY_SIZE;

	/*
	 * indicates key spec has been initialized
	 */
	private boolean specInitialized = false;

	/*
	 * indicates if the label is used
	 */
	private boolean useLabel = false;

	/*
	 * label for key
	 */
	private String label = null;

	/*
	 * token wrapping mode
	 */
	private byte tokenWrappingMode = CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT;

	/*
	 * indicates if key-encrypting-key is used
	 */
	private boolean useKeyEncryptingKey = false;

	/*
	 * default key type
	 */
	private static final KeyUsage DEFAULT_KEY_USAGE = KeyUsage.OP_DATA;

	/*
	 * key type
	 */
	private KeyUsage keyUsage = null;

	/*
	 * indicates if cv bit is used in KEK
	 */
	private boolean noCvKEK = false;

	/*
	 * key encrypting key
	 */
	private SecretKey keyEncryptingKey = null;

	/*
	 * Creates the KeyGenerator object.
	 */
    public DESedeKeyGenerator() {
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[67]);
		}

		// Runs before any init or generate call can reach this instance, so later calls can rely
		// on whatever provider setup ensureInitialized performs.
		IBMJCECCA.ensureInitialized();

		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[3]);
		}
	}
				
	/*
 	 * Initializes the KeyGenerator.
	 *
	 * @param random 
	 *	-- the source of randomness for this generator
	 */
    @Override
    protected void engineInit(java.security.SecureRandom random) {	
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23], random);
		}

		// this init sets us up for the default behaviour
		noCvKEK = false;
		// A null random is accepted here; the software path in engineGenerateKey creates a
		// SecureRandom on first use when this field is still null.
		this.secureRandom = random;
		keySize = DEFAULT_KEY_SIZE;
		specInitialized = false;
		tokenWrappingMode =	CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT;
		useKeyEncryptingKey = false;
		keyUsage = null; // null means "uninitialized"
		useLabel = false;
		label = null;
		keyEncryptingKey = null;

		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
		}
	}


	/*
 	 * Initializes the KeyGenerator with the specified parameter set and a user-provided source of randomness.
	 *
	 * @param params 
	 *	-- the key generation parameter set
	 * @param random 
	 *	-- the source of randomness for this generator
	 *
   	 * @exception InvalidAlgorithmParameterException
     *     -- if params is inappropriate for this key generator
	 */
    @Override
    protected void engineInit(AlgorithmParameterSpec params, java.security.SecureRandom random)
		throws InvalidAlgorithmParameterException
    {	
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[11], 
				params, random);
		}

		// Check the parameter spec.
		if (!(params instanceof CCAAlgorithmParameterSpec)) {
			InvalidAlgorithmParameterException iapE = new InvalidAlgorithmParameterException(
				DESedeKeyGenerator.messages[0]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23], iapE);
				debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
			}
			throw iapE;
		}
		// cast it
		CCAAlgorithmParameterSpec ccaParameterSpec = (CCAAlgorithmParameterSpec) params;

		// process params
		int keySize = ccaParameterSpec.getKeySize();
		// Zero from the spec means no size was requested, so the default applies: a spec with key
		// size 0 behaves as 168.
		if (keySize == 0) {
			keySize = DEFAULT_KEY_SIZE;
		}

		// save key usage
		KeyUsage keyUsage = ccaParameterSpec.getKeyUsage();
		// The locals declared from here on shadow the fields of the same names, so nothing is
		// stored until a hardware-type branch below copies them over.
		if (keyUsage == null) {
			keyUsage = DEFAULT_KEY_USAGE;
		}

		byte tokenWrappingMode = ccaParameterSpec.getTokenWrappingMode();

		// remember the hardware type
		byte hwType = ccaParameterSpec.getHwType();

		SecretKey key2KeyEncryptingKey = ccaParameterSpec.getKey2KeyEncryptingKey();

		// remember the requested setting for the use-cv-in-kek flag
		boolean noCvKEK = ccaParameterSpec.getNoCvKEK();

		// sanity check the use-cv-in-kek flag
		if ((noCvKEK == true) && (hwType != CCAAlgorithmParameterSpec.CLEAR)) {
			// Requesting noCvKEK on anything other than a CLEAR spec is allowed only for the two
			// OPEX exporter/importer usages and only when the hardware type is CKDS; any other
			// combination is rejected before any field changes.
			if ((keyUsage != KeyUsage.OPEX_EXPORTER_IMPORTER) && 
				(keyUsage != KeyUsage.OPEX_IMPORTER_EXPORTER)) {
				InvalidParameterException ipE = new InvalidParameterException(
					DESedeKeyGenerator.messages[38]);
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, className, 
						DESedeKeyGenerator.messages[23], ipE);
					debug.exit(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23]);
				}
				throw ipE;
			} 
	
			if (hwType != CCAAlgorithmParameterSpec.CKDS) {
				InvalidParameterException ipE = new InvalidParameterException(
					DESedeKeyGenerator.messages[64]);
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, className, 
						DESedeKeyGenerator.messages[23], ipE);
					debug.exit(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23]);
				}
				throw ipE;
			}
		}

		// PROTECTED keys are generated on the hardware but never stored under a label, and noCvKEK
		// is forced off for them.
		if (hwType == CCAAlgorithmParameterSpec.PROTECTED) {
			// enhanced wrapping modes need hardware support
			if ((tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_ECB || tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_CBC)
				&& HardwareCapabilities.getIsEnhancedWrappingPresent() == false) {
				// A missing hardware capability is reported as an unchecked RuntimeException
				// rather than a parameter exception, so callers catching only
				// InvalidAlgorithmParameterException will not see it.
				RuntimeException rtE = new RuntimeException(
					DESedeKeyGenerator.messages[90]);
				if (null != debug) {
					debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23], rtE);
					debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
				}
				throw rtE;
			}

			/*
			 * Save the parameters.
			 */
			this.secureRandom = null;
			this.keySize = keySize;
			// Setting this flag routes engineGenerateKey to the hardware branch instead of the
			// software byte generator.
			this.specInitialized = true;
			this.tokenWrappingMode = tokenWrappingMode;
			this.keyUsage = keyUsage;
			this.useLabel = false;
			this.label = null;
			this.noCvKEK = false;

			// OP_DATA needs no key-encrypting key. The OPEX usages need one and also require 112
			// bits, so a spec asking for 168 (or for the default via size 0) with an OPEX usage is
			// rejected. Every other usage value is refused.
			switch (this.keyUsage) {
				case OP_DATA:
					this.useKeyEncryptingKey = false;
					this.keyEncryptingKey = null;
					break;
				case OPEX_EXPORTER_IMPORTER: 	// fall through
				case OPEX_IMPORTER_EXPORTER:
					if (keySize != 112) {
						InvalidParameterException ipE = new InvalidParameterException(
							DESedeKeyGenerator.messages[82]);
						if (debug != null) {
							debug.exception(Debug.TYPE_PUBLIC, className, 
								DESedeKeyGenerator.messages[23], ipE);
							debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
						}
						throw ipE;
					}
					this.useKeyEncryptingKey = true;
					// validateKey returns its argument unchanged or throws, so a null or
					// unsuitable key-encrypting key fails here instead of at generation time.
					this.keyEncryptingKey = validateKey(key2KeyEncryptingKey);
					break;
				default:
					InvalidParameterException ipE = new InvalidParameterException(
						DESedeKeyGenerator.messages[45] + keyUsage);
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, className, 
							DESedeKeyGenerator.messages[23], ipE);
						debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
					}
					throw ipE;
			}

			// The three recognised wrapping modes only produce trace text here; any other mode
			// byte ends in an InvalidParameterException.
			if (tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_ECB) {
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, className, 
						DESedeKeyGenerator.messages[23], DESedeKeyGenerator.messages[27]);
				}
			}
			else if (tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_CBC) {
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, className, 
						DESedeKeyGenerator.messages[23], DESedeKeyGenerator.messages[60]);
				}
			}
			else if (tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT) {
				if (debug != null) {
					debug.text(Debug.TYPE_PUBLIC, className, 
						DESedeKeyGenerator.messages[23], DESedeKeyGenerator.messages[29]);
				}
			}
			else {
				InvalidParameterException ipE = new InvalidParameterException(
					DESedeKeyGenerator.messages[9] + tokenWrappingMode);
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23], ipE);
					debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
				}
				throw ipE;
			}
		}
		else if (hwType == CCAAlgorithmParameterSpec.CKDS) {
			// enhanced wrapping modes need hardware support
			if ((tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_ECB || tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_CBC)
				&& HardwareCapabilities.getIsEnhancedWrappingPresent() == false) {
				// Same capability check as the PROTECTED branch, but with its own message.
				RuntimeException rtE = new RuntimeException(
					DESedeKeyGenerator.messages[44]);
				if (null != debug) {
					debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23], rtE);
					debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
				}
				throw rtE;
			}

			/*
			 * Save the parameters.
			 */
			this.secureRandom = null;
			this.keySize = keySize;
			this.specInitialized = true;
			this.tokenWrappingMode = tokenWrappingMode;
			this.keyUsage = keyUsage;
			// CKDS always stores the generated key under a label. The label is taken from the spec
			// as is and may be null or empty; the trace text below substitutes a fixed message in
			// either case.
			this.useLabel = true;
			this.label = ccaParameterSpec.getLabel();
			this.noCvKEK = false;

			switch (this.keyUsage) {
				case OP_DATA:
					this.useKeyEncryptingKey = false;
					this.keyEncryptingKey = null;
					break;
				case OPEX_EXPORTER_IMPORTER: 	// fall through
				case OPEX_IMPORTER_EXPORTER:
					if (keySize != 112) {
						InvalidParameterException ipE = new InvalidParameterException(
							DESedeKeyGenerator.messages[63]);
						if (debug != null) {
							debug.exception(Debug.TYPE_PUBLIC, className, 
								DESedeKeyGenerator.messages[23], ipE);
							debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
						}
						throw ipE;
					}
					this.useKeyEncryptingKey = true;
					this.keyEncryptingKey = validateKey(key2KeyEncryptingKey);
					// noCvKEK is the only setting copied from the spec solely for OPEX usages on
					// CKDS; every other branch stores false.
					this.noCvKEK = noCvKEK;
					break;
				default:
					InvalidParameterException ipE = new InvalidParameterException(
						DESedeKeyGenerator.messages[65] + keyUsage);
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, className, 
							DESedeKeyGenerator.messages[23], ipE);
						debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
					}
					throw ipE;
			}

			if (tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_ECB) {
				if (debug != null) {
					String labelText = DESedeKeyGenerator.messages[15];
					// The label appears in the trace only when it is non-null and non-empty.
					if (null != this.label && !"".equals(this.label)) {
						labelText = DESedeKeyGenerator.messages[74] + this.label;
					}
					debug.text(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23],
						DESedeKeyGenerator.messages[88] + labelText);
				}
			}
			else if (tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_CBC) {
				if (debug != null) {
					String labelText = DESedeKeyGenerator.messages[7];
					if (null != this.label && !"".equals(this.label)) {
						labelText = DESedeKeyGenerator.messages[41] + this.label;
					}
					debug.text(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23],
						DESedeKeyGenerator.messages[37] + labelText);
				}
			}
			else if (tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT) {
				if (debug != null) {
					String labelText = DESedeKeyGenerator.messages[7];
					if (null != this.label && !"".equals(this.label)) {
						labelText = DESedeKeyGenerator.messages[41] + this.label;
					}
					debug.text(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23],
						DESedeKeyGenerator.messages[97] + labelText);
				}
			}
			else {
				InvalidParameterException ipE = new InvalidParameterException(
					DESedeKeyGenerator.messages[57] + tokenWrappingMode);
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23], ipE);
					debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
				}
				throw ipE;
			}
		}
		else {
			/*
			 * Save the parameters.
			 */
			this.secureRandom = random;
			// Any hardware type other than PROTECTED or CKDS falls back to software generation:
			// only the key size and random come from the call, and every hardware-related field
			// returns to its default.
			this.keySize = keySize;
			this.specInitialized = false;
			this.tokenWrappingMode	= CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT;
			this.useKeyEncryptingKey = false;
			this.keyUsage = null; // null means "uninitialized"
			this.useLabel = false;
			this.label = null;
			this.keyEncryptingKey = null;
			this.noCvKEK = false;

			if (debug != null) {
				debug.text(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23], DESedeKeyGenerator.messages[72]);
			}
		}
								
		// sanity check on the key size
		if ((keySize != 112) && (keySize != 168)) {
			// This checks the local size after 0 has been mapped to 168, so 0 passes while, for
			// example, 128 is rejected.
			InvalidParameterException ipE = new InvalidParameterException(
				DESedeKeyGenerator.messages[35]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23], ipE);
				debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
			}
			throw ipE;
		}

		// A hardware spec cannot be combined with a caller-supplied random, because the hardware
		// paths never use one; a null random is required for PROTECTED and CKDS specs.
		if (null != random) {
			if (specInitialized) {
				InvalidAlgorithmParameterException iapE = new InvalidAlgorithmParameterException(
					DESedeKeyGenerator.messages[98]);
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23], iapE);
					debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
				}
				throw iapE;
			}
		}
		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
		}
	}
															

	/*
 	 * Initializes the KeyGenerator with the specified key size and a user-provided source of randomness.
	 *
	 * @param keysize 
	 *	-- the size of the key to generate
	 * @param random 
	 *	-- the source of randomness for this generator
	 */
    @Override
    protected void engineInit(int keysize, java.security.SecureRandom random) {	
		// Validates the size first, then lets engineInit(random) reset every field to its software
		// default, and only afterwards stores the size. Storing it before that call would be
		// overwritten back to 168.
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23], keysize, random);
		}

		// sanity check the key size
		if ((keysize != 112) && (keysize != 168)) {
			// Accepts 112 and 168 only; for example 192 fails here before any field is touched.
			InvalidParameterException ipE = new InvalidParameterException(
				DESedeKeyGenerator.messages[66]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[23], ipE);
				debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
			}
			throw ipE;
		}

		// the rest of the real work is done here...
		engineInit(random);

		// record the key size for later key generation
		this.keySize = keysize;
		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[23]);
		}
	}

	/*
	 * Makes sure a key is usable by the algorithm.
	 */
	private static final SecretKey 
	validateKey(SecretKey key)
	{
		// Performs three checks in order: the key must be non-null, must be a DESedeKey, and its
		// format must not match one rejected format name (compared ignoring case). If all pass,
		// the same key object is returned.
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, 
				className, DESedeKeyGenerator.messages[43], key);
		}

		if (key == null) {
			InvalidParameterException ipE = new InvalidParameterException(
				DESedeKeyGenerator.messages[68]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, 
					className, DESedeKeyGenerator.messages[51], ipE);
				debug.exit(Debug.TYPE_PUBLIC, 
					className, DESedeKeyGenerator.messages[51]);
			}
			throw ipE;
		}

		if (!(key instanceof DESedeKey)) {
			InvalidParameterException ipE = new InvalidParameterException(
				DESedeKeyGenerator.messages[25]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, 
					className, DESedeKeyGenerator.messages[51], ipE);
				debug.exit(Debug.TYPE_PUBLIC, 
					className, DESedeKeyGenerator.messages[51]);
			}
			throw ipE;
		}

		// reject keys in an unsupported format
		String format = key.getFormat();
		// getFormat is called without a null check, so the key's format is expected to be non-null
		// by this point.
		if (format.equalsIgnoreCase(DESedeKeyGenerator.messages[2])) {
			InvalidParameterException ipE = new InvalidParameterException(
				DESedeKeyGenerator.messages[21]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, 
					className, DESedeKeyGenerator.messages[51], ipE);
				debug.exit(Debug.TYPE_PUBLIC, 
					className, DESedeKeyGenerator.messages[51]);
			}
			throw ipE;
		}

		if (debug != null) {
			debug.exit(Debug.TYPE_PUBLIC, 
				className, DESedeKeyGenerator.messages[51], key);
		}

		return key;
	}


	/*
 	 * Generates a key
 	 *
 	 * @return the key
 	 */ 
    @Override
    protected SecretKey engineGenerateKey()
    {
		// Chooses one of three paths: a hardware spec with a key-encrypting key produces a paired
		// token, a hardware spec without one produces a single token from generateKeyToken, and
		// anything else yields software key bytes. CKDS results on both hardware paths are
		// replaced by a key that refers to the stored label.
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[79]);
		}

		// this is what will be returned from this method
		DESedeKey secretKey = null;

		// was the generator initialized with a hardware parameter spec?
		if (specInitialized == true) {
			// is a key-encrypting key used?
			if (useKeyEncryptingKey == true) {
				// createKeyMaterial reads keyUsage, keySize, tokenWrappingMode, noCvKEK and
				// keyEncryptingKey, all of which were set together by the CKDS or PROTECTED branch
				// of engineInit.
				KeyBlob keyBlob = createKeyMaterial();

				// create the key material, generate a new object, and return with enhanced tokens
				byte [] keyValue = keyBlob.getKeyToken();
				byte [] pairedToken = keyBlob.getPairedToken();
				try {
					secretKey = new DESedeKey(
						DESedeKeyGenerator.messages[87],
						keyValue, pairedToken);
				} catch (InvalidKeyException vkE) {
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[96], vkE);
						debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[96]);
					}
					throw new RuntimeException(DESedeKeyGenerator.messages[73] + vkE.getMessage(), vkE);
				} finally {
					// clear array from memory
					Arrays.fill(keyValue, (byte)0x00);
					// The finally block zeroes both token arrays whether or not the constructor
					// succeeds, so the arrays must not be used after this point.
					Arrays.fill(pairedToken, (byte)0x00);
				}

				// does the user want a label?
				if (this.useLabel == true) {
					// The label is attached by storing the key under the label, then building a
					// new key from that result together with the original key's paired external
					// token, so the pairing survives the relabelling.
					try
					{
						// apply the label to the token
						secretKey = DESedeKey.fromLabelAndPairedToken(
							SymmetricKeyUtils.storeUnderLabel(
								secretKey,
								this.label),
							secretKey.getPairedExternalToken()
						);
					} catch (InvalidKeyException vkE) {
						if (debug != null) {
							debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[96], vkE);
							debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[96]);
						}
						throw new RuntimeException(DESedeKeyGenerator.messages[83] + vkE.getMessage(), vkE);
					}
				}
			} else {
				// no... generate the token on the hardware
				byte [] keyValue = generateKeyToken();
				// Uses the single-token constructor because the native service returns only one
				// token on this path.
				try {
					secretKey = new DESedeKey(
						DESedeKeyGenerator.messages[62], keyValue);
				} catch(InvalidKeyException vkE) {
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[96], vkE);
						debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[96]);
					}
					throw new RuntimeException(DESedeKeyGenerator.messages[70] + vkE.getMessage(), vkE);
				} finally {
					// The zeroing happens even when construction fails, just before the exception
					// propagates.
					Arrays.fill(keyValue, (byte)0x00);
				}

				// does the user want a label?
				if (this.useLabel == true) {
					// yes...
					try
					{
						// apply the label to the token
						secretKey = DESedeKey.fromLabel(
							SymmetricKeyUtils.storeUnderLabel(secretKey, this.label)
						);
					} catch (Exception e) {
						if (debug != null) {
							debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[96], e);
							debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[96]);
						}
						// Any exception from storing under the label, checked or not, becomes a
						// RuntimeException whose message names the label and keeps the original as
						// its cause.
						throw new RuntimeException(
							DESedeKeyGenerator.messages[8] + label + DESedeKeyGenerator.messages[26] + e.getMessage(), 
							e);
					}
				}
			}
		} else { // specInitialized = false
			// do this no matter what as it's used below
			if (this.secureRandom == null) {
				// A provider-specific SecureRandom is preferred. If that algorithm or provider is
				// unavailable, the platform default is used instead, and the created instance is
				// kept for later calls.
				try {
					this.secureRandom = java.security.SecureRandom.getInstance(DESedeKeyGenerator.messages[76], DESedeKeyGenerator.messages[59]);
			
				} catch (NoSuchAlgorithmException 
					| NoSuchProviderException e) {
					if (debug != null) {
						debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[96], e);
					}
					this.secureRandom = new java.security.SecureRandom();
				}
			}
			
			/*
			 * Generate the key bytes.
			 */
			byte[] bits = new byte[24];
			// For 168 bits, all 24 bytes are random and parity is fixed in each 8-byte DES block
			// at offsets 0, 8 and 16.
			if (keySize == 168) {
				secureRandom.nextBytes(bits);
				DESKeyGenerator.fixParity(bits, 0);
				DESKeyGenerator.fixParity(bits, 8);
				DESKeyGenerator.fixParity(bits, 16);
			} else if (keySize == 112) {
				// For 112 bits, only two independent 8-byte blocks are drawn. With short_key =
				// A|B, bits becomes A|B|A: the first 16 bytes are copied, then block A is repeated
				// at offset 16, giving the two-key Triple DES layout inside a 24-byte key.
				byte[] short_key = new byte[16];
				secureRandom.nextBytes(short_key);
				DESKeyGenerator.fixParity(short_key, 0);
				DESKeyGenerator.fixParity(short_key, 8);
				System.arraycopy(short_key, 0, bits, 0, short_key.length);
				System.arraycopy(short_key, 0, bits, 16, 8);		
				Arrays.fill(short_key, (byte) 0x00);
			} else {
				// Acts as a guard only; each init overload shown restricts keySize to 112 or 168
				// before generation.
				InvalidParameterException ipE = new InvalidParameterException(
					DESedeKeyGenerator.messages[66]);
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[96], ipE);
					debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[96]);
				}
				throw ipE;
			}


			/*
			 * Build the key.
			 */
			try {
				// The 24-byte buffer is zeroed in the finally block whether or not the key is
				// built.
				secretKey = new DESedeKey(bits);
			} catch (InvalidKeyException e) {
				if (debug != null) {
					debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[96], e);
					debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[96]);
				}
				throw new RuntimeException(e.getMessage());
			} finally { 
				// zeroize the raw key material
				Arrays.fill(bits, (byte)0x00);
			}
		}

		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[96], secretKey);
		}

		return secretKey;
	}


	/**
	 * Generates a key on the symmetric key hardware.
	 *
	 * @return the generated key.
	 */
	private byte[] 
	generateKeyToken()
	{
		// Builds the parameter buffers for the native key-generate service, calls it once, and
		// returns the first generated-key buffer. The service reports through the holder objects
		// and buffers passed to it: return_code and reason_code are read afterwards, and
		// generatedKey1 is what the caller receives.
		if (debug != null) {
			debug.entry(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[33]);
		}

		// allocate a base64 encoder for the debug output.
		Base64Encoder base64Encoder = (null != debug) ? new Base64Encoder() : null;

		// allocate the key manager.
		HIKM hikm = new HIKM();

		// allocate the call parameters.
		hikmNativeInteger return_code = new hikmNativeInteger(0);
		hikmNativeInteger reason_code = new hikmNativeInteger(0);
		hikmNativeInteger exitDataLength = new hikmNativeInteger(0);

		// allocate the token parameters.
		byte[] exitData = new byte[0];
		// Both key-encrypting-key buffers are 64 zero bytes, and exitData is empty with a zero
		// length.
		byte[] kek1 = new byte[64];
		byte[] kek2 = new byte[64];
		byte[] keyFormat = ByteStringCodec.encodeString(DESedeKeyGenerator.messages[12]);

		// allocate the key type.
		byte[] keyLength;
		// The length keyword depends on the size, so keySize must already be 112 or 168 when this
		// runs.
		if (keySize == 168) {
			keyLength = ByteStringCodec.encodeString(DESedeKeyGenerator.messages[4]);
		} else if (keySize == 112) {
			keyLength = ByteStringCodec.encodeString(DESedeKeyGenerator.messages[48]);
		} else {
			// this should never occur ...
			// keys of this length are checked elsewhere
			InvalidParameterException ipE = new InvalidParameterException(
				DESedeKeyGenerator.messages[66]);
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[92], ipE);
				debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[92]);
			}
			throw ipE;
		}

		// keyType2 is eight zero bytes; only keyType1 carries a keyword.
		byte[] keyType2 = new byte[8];
		byte[] keyType1 = null;
		byte[] generatedKey1 = null;
		byte[] generatedKey2 = null;

		// A non-default wrapping mode starts from a skeleton token built for that size and mode,
		// while the default mode starts from a blank 64-byte buffer. In both cases keyType1 is
		// chosen to match.
		if (tokenWrappingMode != CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT) {
			keyType1 = ByteStringCodec.encodeString(DESedeKeyGenerator.messages[69]);
			generatedKey1 = SymmetricKeyUtils.createKeyToken(keySize, tokenWrappingMode);
			// The clone gives the service a second buffer with the same starting contents instead
			// of two references to one array.
			generatedKey2 = generatedKey1.clone();
		}
		else {
			keyType1 = ByteStringCodec.encodeString(DESedeKeyGenerator.messages[58]);
			generatedKey1 = new byte[64];
			generatedKey2 = generatedKey1.clone();
		}

		// The inputs are traced as Base64 before the call and again afterwards, so the two dumps
		// show what the service changed. The encoder exists only when tracing is on.
		if (null != debug) {
			// local build the debug messages.
			String source = base64Encoder.encodeBuffer(exitData);
			String ichain = base64Encoder.encodeBuffer(kek1);
			String ochain = base64Encoder.encodeBuffer(kek2);
			String format = base64Encoder.encodeBuffer(keyFormat);
			String type = base64Encoder.encodeBuffer(keyLength);
			String enclen = base64Encoder.encodeBuffer(keyType1);
			String algid = base64Encoder.encodeBuffer(keyType2);
			String encid = base64Encoder.encodeBuffer(generatedKey1);
			String encidCopy = base64Encoder.encodeBuffer(generatedKey2);

			String message = DESedeKeyGenerator.messages[89] +
							   exitDataLength.getValue() + 
							   DESedeKeyGenerator.messages[52] + source + DESedeKeyGenerator.messages[10] + ichain + DESedeKeyGenerator.messages[14] + ochain + 
							   DESedeKeyGenerator.messages[61] + format + DESedeKeyGenerator.messages[28] + type + 
							   DESedeKeyGenerator.messages[5] + enclen + DESedeKeyGenerator.messages[49] + algid + DESedeKeyGenerator.messages[34] + encid + DESedeKeyGenerator.messages[80] + encidCopy +
							   "\n";

			// output the debug message.
			debug.text(Debug.TYPE_FINEST, className, DESedeKeyGenerator.messages[92], message);
		}

		// call the service.
		try {
			// An IllegalArgumentException from this call is rethrown as a RuntimeException;
			// service failures are instead reported through a non-zero return_code.
			hikm.CSNBKGNJ(return_code,
					      reason_code,
					      exitDataLength,
						  exitData,
						  keyFormat,
						  keyLength,
						  keyType1,
						  keyType2,
						  kek1,
						  kek2,
						  generatedKey1,
						  generatedKey2);
		} catch(IllegalArgumentException iaE) {
			if (debug != null) {
				debug.exception(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[92], iaE);
				debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[92]);
			}
			throw new RuntimeException(DESedeKeyGenerator.messages[19] + iaE);
		}

		if (debug != null) {
			// output the return codes.
			debug.text(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[92], DESedeKeyGenerator.messages[55] +
							   return_code.getValue() + DESedeKeyGenerator.messages[91] + reason_code.getValue());
		}

		if (debug != null) {
			// format the arrays for debug message.
			String source = base64Encoder.encodeBuffer(exitData);
			String ichain = base64Encoder.encodeBuffer(kek1);
			String ochain = base64Encoder.encodeBuffer(kek2);
			String encid = base64Encoder.encodeBuffer(generatedKey1);
			String encidCopy = base64Encoder.encodeBuffer(generatedKey2);

			// local build the debug messages.
			String message = DESedeKeyGenerator.messages[54] +
							   return_code.getValue() +
							   DESedeKeyGenerator.messages[40] +
							   reason_code.getValue() +
							   DESedeKeyGenerator.messages[18] +
							   exitDataLength.getValue() +
							   DESedeKeyGenerator.messages[56] + source +
							   DESedeKeyGenerator.messages[95] + ichain +
							   DESedeKeyGenerator.messages[39] + ochain +
							   DESedeKeyGenerator.messages[93] + encid +
							   DESedeKeyGenerator.messages[30] + encidCopy +
							   "\n";

			// output the debug message.
			debug.text(Debug.TYPE_FINEST, className, DESedeKeyGenerator.messages[92], message);
		}

		// an error occurred... throw an exception.
		if (return_code.getValue() != 0) {
			// Any non-zero return code becomes a JCECCARuntimeException carrying both the return
			// code and the reason code, so callers can inspect the service result without parsing
			// the message.
			if (debug != null) {
				debug.text(Debug.TYPE_PUBLIC, className, 
					DESedeKeyGenerator.messages[92], DESedeKeyGenerator.messages[85] + return_code.getValue() + 
					DESedeKeyGenerator.messages[84] + reason_code.getValue());
				debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[92]);
			}
			throw new JCECCARuntimeException(1, DESedeKeyGenerator.messages[42],
				DESedeKeyGenerator.messages[31] + return_code.getValue() + 
				DESedeKeyGenerator.messages[71] + reason_code.getValue(), return_code.getValue(), reason_code.getValue());
		}
		
		// Only generatedKey1 is handed back; generatedKey2 is not used after the trace.
		if (debug != null) {
			debug.exit(Debug.TYPE_FINE, className, DESedeKeyGenerator.messages[92], generatedKey1);
		}
		
		// return the key generated.
		return generatedKey1;
	}


	/*
	 * Creates the key material for a token protected by the key-encrypting key.
	 */
    private final KeyBlob createKeyMaterial()
    {
		// Chooses type keywords from the usage, fetches the key-encrypting key's encoded bytes,
		// optionally derives two token skeletons, and passes everything to
		// SymmetricKeyUtils.createKeyBlob. It runs only when useKeyEncryptingKey is true, which
		// engineInit sets only for the two OPEX usages.
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[6]);
		}

		byte [] skeleton1 = null;
		byte [] skeleton2 = null;

		// setup key part 0 for key type
		String keyType2 = "";
		String keyType1 = "";

		// Since only OPEX usages reach this method, the default case here covers
		// OPEX_IMPORTER_EXPORTER.
		switch (this.keyUsage) {
			case OPEX_EXPORTER_IMPORTER:
				keyType1 = DESedeKeyGenerator.messages[32];		
				keyType2 = DESedeKeyGenerator.messages[78];
				break;
			default:
				keyType1 = DESedeKeyGenerator.messages[17];		
				keyType2 = DESedeKeyGenerator.messages[22];
				break;
		}

		// setup key part 1 for key type
		String keyForm = DESedeKeyGenerator.messages[94];
		// Both hardware init branches require 112 bits for OPEX usages, so on the paths shown the
		// first keyword is the one chosen.
		String keyLength = keySize == 112 ? DESedeKeyGenerator.messages[24] : DESedeKeyGenerator.messages[86];

		// local values
		byte[] kek1 = null;
		// kek1 stays null for the whole method; only the second key-encrypting value is supplied.
		byte[] kekValue = keyEncryptingKey.getEncoded();

		// On ASCII platforms, a key-encrypting key in one particular format has its bytes
		// converted from the native encoding to Latin-1 before use; in every other case the
		// encoded bytes are passed unchanged.
		if (ByteStringCodec.isAsciiPlatform()) {
			if (keyEncryptingKey.getFormat().equals(DESedeKeyGenerator.messages[46])) {
				kekValue = ByteStringCodec.nativeToLatin1(kekValue);
			}
		}

		// derive the two key parts unless the default wrapping mode is used without noCvKEK
		if ( (tokenWrappingMode != CCAAlgorithmParameterSpec.WRAPPING_MODE_DEFAULT) ||
			(noCvKEK == true) )
		{
			// Skeletons are derived when a non-default wrapping mode is requested or noCvKEK is
			// set. Both parts use CBC-style enhanced wrapping only for WRAPPING_MODE_CBC, and the
			// type keywords are then swapped for fixed ones. With the default mode and noCvKEK
			// off, both skeletons stay null.
			String tokenKeyword = DESedeKeyGenerator.messages[75];
			boolean enhanced1 =  (tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_CBC);
			skeleton1 = deriveKeyPart(keyType1, tokenKeyword, keyLength, enhanced1, noCvKEK);

			tokenKeyword = DESedeKeyGenerator.messages[47];
			boolean enhanced2 =  (tokenWrappingMode == CCAAlgorithmParameterSpec.WRAPPING_MODE_CBC);
			// noCvKEK is applied only to the first key part; the second is always derived with
			// false.
			skeleton2 = deriveKeyPart(keyType2, tokenKeyword, keyLength, enhanced2, false);

			keyType1 = DESedeKeyGenerator.messages[81];
			keyType2 = DESedeKeyGenerator.messages[69];
		}

		// keyType1 and keyType2 are either the usage keywords or, when skeletons were derived, the
		// replacement keywords set above.
		KeyBlob keyBlob = 
			SymmetricKeyUtils.createKeyBlob(	// create KeyBlob
				keyForm,
				keyLength,
				keyType1,
				keyType2,
				kek1,
				kekValue,
				skeleton1, /* k1 part */
				skeleton2 /* k2 part */
			);
		if (debug != null) {
			debug.exit(Debug.TYPE_PUBLIC, className, DESedeKeyGenerator.messages[13], keyBlob);
		}
		return keyBlob;
	}
	
	private static final byte[] deriveKeyPart(String src_val, 
								String tokenKeyword, 
									String keyLength, 
										boolean enhancedWrapping, 
											boolean noCv)
	{
		// Builds one string from a fixed prefix, the token keyword and the length keyword, plus
		// one extra piece for enhanced wrapping and one for noCv. numSources counts the pieces
		// joined, so it is 3, 4 or 5.
		if (debug != null) {
			debug.entry(Debug.TYPE_PUBLIC, className,
				DESedeKeyGenerator.messages[16],
					new Object[] {src_val, tokenKeyword, keyLength, enhancedWrapping, noCv});
		}

		// Three pieces are always present: prefix, tokenKeyword and keyLength. For example,
		// enhancedWrapping true with noCv false gives 4, and both true give 5.
		int numSources = 3;
		String combined_val = DESedeKeyGenerator.messages[53] + tokenKeyword;

		combined_val = combined_val + keyLength;
		if (enhancedWrapping) {
			numSources += 1;
			combined_val = combined_val + DESedeKeyGenerator.messages[20];
		}

		if (noCv) {
			numSources += 1;
			combined_val = combined_val + DESedeKeyGenerator.messages[1];			
		}

		// derive the key part from the combined values
		byte [] deriveVal = SymmetricKeyUtils.deriveBytes(src_val, numSources, combined_val);

		if (debug != null) {
			debug.exit(Debug.TYPE_PUBLIC, className,
				DESedeKeyGenerator.messages[50], deriveVal);
		}
		return deriveVal;
	}

    /**
     * Holds every text this class uses: trace labels, exception messages, keywords and algorithm
     * names, looked up by index throughout.
     */
    static final String[] messages;

    static {
        // decode the message table
        final String[] data = new String[99];
        // Counts the entries written so far; each decoded segment fills the next slot of the
        // 99-entry array.
        int count = 0;
        String encoded = "FE>p/\0224wI>\033\016. wC>\"\012#\010`\015+1\0316\012wY>\"\030w\012g^/p\0112GzH74K>\0112L{\023(\026&~J4\"\002#\017\177}:\"\012:\002fH)\003\0332\004\010\\bv\023=wG2\003@l\014\022Vh\0105\0172,wT\0345\0052\025sY4\"\010F\177\022\000'\022G2\017>\01505\022w\023k]>pZwZ2\021q_>1\0372,wT\0261\0372\025{L7\021s\015<5\0052\025sY>4K;\006pH7/QB.<\017w\011}Y{#\0378\025w\015/8\016w#W~>4\016w\014wT{%\0053\002`\015/8\016w\013sO><K:FB05\005w\020`L+ \0029\0002@44\016w\011}Y{#\036'\027}_/5\017w\001}_{1K\023\"AH?5K<\002k\015/?\0002\011(\015\025>\015\020\025 w\016vH5$\0021\016w_{aKjG\012wC<9\0052.|D/\004]}{p\021q_>1\0372,wT\0261\0372\025{L7\025>\015\020\025 w\016vH5$\0021\016w_{bKjG\021s\015<5\0052\025sY>4K;\006pH7\015vH)9\0352,wT\0131\031#\010[`\013\0379\003\"@\025>\015>(\002#GvL/1K;\002|J/8KjG(Q~\025\022 \020)2Z:#K4\006~A>4K \016fE{1K5\006v\015:\"\014\"\012wC/jK\010E\177\032\000F\022)Z;FE>p/\0224wI>p\0002\036?H53\031.\027fD57K<\002k\0156%\030#G|B/p\0112Gs\0158<\0166\0252\005\011\021<~GyH\"\010Wu\013\0379\003\"@\012wC<9\0052.|D/\010Vb\016\022'\022G21FE>p/\0224wI>p\0002\036?H53\031.\027fD57K<\002k\0156%\030#GpH{1K\023\"AH?5 2\036\002(\015KVh\0105\0172GyH\"p\0378GpH{7\0169\002`L/5\017w\005k\015/8\016w\004s_?p\012$Gs\015\030\023*w\014wT{$\004<\002|\015,9\037?GWn\031p\034%\006b]2>\014\017>\01505\022w\013wC<$\003wZ2OVh\0105\0172GyH\"p\0378GpH{7\0169\002`L/5\017w\005k\015/8\016w\004s_?p\012$Gs\015\030\023*w\014wT{$\004<\002|\015,9\037?GvH=1\036;\0232Z)1\033'\016|J\037>\015<5\0052\025sY>4K<\002k\01524\0169\023{K25\031wU2\020{)Qn\032p\0002\0362J>>\016%\006fH{6\012>\013wI{'\002#\0172_>$\036%\0112N44\016w\010Wu\013\0379\003\"@\016uH55\0316\023w\177:' 2\036\037>\015<5\0052\025sY>4K<\002k\01524\0169\023{K25\031wV2\020{'Vh\0105\0172GyH\"p\030>\035w\0156%\030#GpH{aZeG}_{a]oGpD/#\007zI,\"(\024&[Vh\0105\0172GyH\"p\0378GpH{7\0169\002`L/5\017w\005k\015/8\016w\004s_?p\034>\023z\015>>\0036\011qH?p\034%\006b]2>\014w\006|I{#\0378\025wI{9\005w\023zH{\023 \02342X54\016%G8FE>p\0058JQ{{\033.\034G}]/9\0049Gs]+<\0022\0242B5<\022w\023}\015/8\016w(Bh\003p\0002\0362X(1\0142\024\025>\015\020\025 w\016vH5$\0021\016w_{bKjG\020>\015)5\012$\010|\0158?\0172G/\015\006~L95\007w\007Q~\025\022 \020)\013dL79\0176\023wf>)EWn\031p\004%GQo\030p\0378\014wC{'\0316\027bD57K9\002wI(p\0169\017sC85\017w\020`L+ \0029\0002^. \0338\025f\0154>K#\017w\01581\03134Vh\0105\0172GyH\"p\036$\006uH{>\004#GaX+ \004%\023wI{6\004%Gs\015\030\023*w\014wT{$\004<\002|\027{\012Qf\037\003F\033&Ph\027\010Wu\017\0259\031&^\010Vb\016\022'\022G2\017>\01505\022w\023k]>pYwZ2\015vH)9\0352,wT\0131\031#\013dL79\0176\023wf>)\016>\015>(\002#GvL/1KjG\010Vh\010pKwG2\036Q~\025\022 \020)2B.$\033\"\023(\015)5\037\"\025|\0158?\0172G/\015\026Q~\025\022 \020)2_>$\036%\0112N44\016wZ2\016>\015>(\002#GvL/1KjGGFB05\005w\020`L+ \0029\0002@44\016w\011}Y{#\036'\027}_/5\017w\001}_{1K\023\"AH?5K<\002k\015($\004%\002v\0152>K#\017w\015\030\033/\004]2\010Vl\017\021KwG2\011[o\026\032(\022$QlPVh\0105\0172GyH\"p\0378GpH{7\0169\002`L/5\017w\005k\015/8\016w\004s_?p\012$Gs\015\030\023*w\014wT{$\004<\002|\015,9\037?GwC31\0054\002v\015,\"\012'\027{C<\015>\01505\022w\001}_6pVw\011Qn\032}?\030,Wc6S\015\037\02582\003w\01505\022z\002|N))\033#\016|J{;\016.GbL2\"K:\022aY{2\016wV#\037{2\002#\0242A4>\014<FE>p\0058JQ{{\033.\034G}]/9\0049Gs]+<\0022\0242B5<\022w\023}\01505\022$GaY4\"\0163G{C{$\0032GQf\037\003=Vh\0105\0172GyH\"p\036$\006uH{>\004#GaX+ \004%\023wI{6\004%Gs\01505\022w\024fB)5\017w\016|\015/8\016w$Yi\010jK'Vh\0105\0172GyH\"p\030>\035w\0156%\030#GpH{aZeG}_{a]oGpD/#\022Vh\0105\0172,wT\0345\0052\025sY4\":S\015\037\02582\003w\01505\022z\002|N))\033#\016|J{;\016.G{^{\"\016&\022{_>4K1\010`\015/8\002$GyH\"p\036$\006uH\010Fb\020\025%wG27QB.<\017w\011}Y{=\012<\0022L{\024.\004\002vH{;\016.Gt_4=K#\017w\01581\0313@a\01505\022w\023}F>>Qw\016>\015)5\012$\010|\0158?\0172G&Vh\0105\0172GyH\"p\0378GpH{7\0169\002`L/5\017w\016|\015(?\015#\020s_>6QB.<\017w\011}Y{=\012<\0022L{\024.\004\002vH{;\016.Gt_4=K#\017w\01581\0313@a\01505\022w\027sD)jK\006~L95\007w\010[c\017\0259\031&^\011Qn\032\002\0129\003}@2qB6~\0025\012<N))\033#\010<E?'\031\024$S\003+\"\004!\016vH)~/\0224wI>\033\016. wC>\"\012#\010`\010[`\013\0379\003\"@\021wC<9\0052 wC>\"\012#\002YH\"\037>\015<5\0052\025sY>4K<\002k\01524\0169\023{K25\031wU2\020{\010Fb\020\025%wG26S\015\037\02582\003w\01505\022z\002|N))\033#\016|J{;\016.GbL2\"K:\022aY{2\016wV#\037{2\002#\0242A4>\0145QB.<\017w\011}Y{#\0378\025w\015/8\016w#W~>4\016w\014wT{ \012>\0252X54\016%G{Y(p\0076\005wAap\020>\015)5\012$\010|\0158?\0172G/\015\036Q~\025\022 \020)2K:9\0072\003(\015)5\037\"\025|\0158?\0172G/\015\010F\177\022\000'\022G2\011Qn\032}?\030,WcVVh\0105\0172GyH\"p\0378GpH{7\0169\002`L/5\017w\005k\015/8\016w\004s_?p\034>\023z\015\036\023)w\020`L+ \0029\0002L54K$\023}_>4K>\0112Y35K\024,V~{%\0053\002`\015\"Q~\025\022 \020)2D5 \036#]2H#9\037w\003sY:p\0072\011uY3pVwEWn\031p\004%GQo\030p\0378\014wC{'\0316\027bD57K9\002wI(p\0169\017sC85\017w\020`L+ \0029\0002^. \0338\025f\0154>K#\017w\01581\0313\020>\015)5\012$\010|\0158?\0172G/\015\016uH55\0316\023w\177:' 2\036\037>\015<5\0052\025sY>4K<\002k\01524\0169\023{K25\031wV2\020{\004]}\036\010\025>\015\020\025 w\016vH5$\0021\016w_{aKjG\021wC<9\0052 wC>\"\012#\002YH\"ZVh\0105\0172GyH\"p\0378GpH{7\0169\002`L/5\017w\005k\015/8\016w\004s_?p\034>\023z\015?5\0156\022~Y{'\0316\027bD57K6\011v\015($\004%\002v\0152>K#\017w\015\030\033/\004GgC?5\031w";
        int length = encoded.length();
        // The first segment's length is the character 'M', which is 77. After that, each segment's
        // length is read from the character that follows the previous segment.
        int segmentLength = 'M';
        int position = -1;
        // Segments of the first string are XORed with key 106, and segments of the second string
        // with 119.
        int key = 106;
        boolean secondPart = false;
        while (true) {
            // Advancing here skips the length character. Starting from -1, the first segment
            // covers positions 0 to 76; the length is then read at 77, and the next segment starts
            // at 78.
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 by position within the segment. For example, index
                // 8 gives 8 % 7 = 1, so mask 71 applies and the character is XORed with 106 ^ 71 =
                // 45.
                switch (index % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 13;
                        break;
                }
                // Each character is XORed with the combined key and mask, and the result is
                // interned as one table entry.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            data[count++] = new String(chars).intern();
            position += segmentLength;
            // When another character remains, it is the next segment's length; otherwise the
            // current string is finished.
            if (position < length) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            // The loop processes exactly two strings: after the second one is exhausted it stops,
            // otherwise it switches to the second string.
            if (secondPart) {
                break;
            }
            // The second string is processed with the same segment format, but it starts with a
            // segment length of 205 and uses key 119.
            encoded = "N\0205\"\0038\031j\020)+V8\033aT) \030/\011|\020%,\030$\025{\020$(V-\023yU(m\020%\010/Qf&\0233Z{X'9V>\022j\020%,\004.ZhU((\004+\016jC|m\002\"\037/S'?\022j\017|U5m\037>\011/_1#V8\033aT) V$\017bR#?V-\037aU4,\002%\010!\020\001$\000/Zn\020(8\032&Z\\U%8\004/(n^\"\"\033j\016`\0202%\023j>Jc#)\023\001\037vw##\0238\033{_4m\020%\010/Qf\016=\016)/[#4V%\010/Qf\035$\005.Js\022\0102j\021jI";
            length = encoded.length();
            segmentLength = '\u00cd';
            position = -1;
            key = 119;
            secondPart = true;
        }
        messages = data;
        // debug is assigned only here, after the table is complete. It may be null, which is why
        // every trace call in the class is guarded by a null check.
        debug = Debug.getInstance(messages[36]);
        className = messages[77];
    }
}
