package com.ibm.crypto.hdwrCCA.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * The Cipher engine of AES, DES and DESede: a mode (ECB, CBC, PCBC, CFB[n], OFB[n]; n in bits, a multiple of 8
 * up to the block) over the algorithm's block cipher, with NoPadding or PKCS5Padding (default ECB/PKCS5Padding).
 * Without an IV an encryption takes a random one from the mode; a decryption in a feedback mode needs one.
 * A key held by the card (format CCA-TOKEN or CKDS-LABEL) is taken in CBC, where the card enciphers with it.
 */
public abstract class BlockCipherSpi extends CipherSpi {

	/** Cipher "AES": AESCipher, 16-byte blocks. */
	public static final class AES extends BlockCipherSpi {
		public AES() {
			super("AES");
		}

		@Override
		SymmetricCipher newBlockCipher() {
			return new AESCipher();
		}
	}

	/** Cipher "DES": DesKeyBase, 8-byte blocks. */
	public static final class DES extends BlockCipherSpi {
		public DES() {
			super("DES");
		}

		@Override
		SymmetricCipher newBlockCipher() {
			return new DesKeyBase();
		}
	}

	/** Cipher "DESede": DesKeyValidator, 8-byte blocks. */
	public static final class DESede extends BlockCipherSpi {
		public DESede() {
			super("DESede");
		}

		@Override
		SymmetricCipher newBlockCipher() {
			return new DesKeyValidator();
		}
	}

	private final String algorithm;

	private final int blockSize;

	/** The mode over the block cipher (DebugSymmetricCipher for ECB; the others are FeedbackCiphers). */
	private SymmetricCipher cipher;

	/** The bytes the mode takes at a time: the block, or the feedback size of CFB and OFB. */
	private int unit;

	/** CFB and OFB: a partial last segment is allowed. */
	private boolean stream;

	private Padding padding;

	private boolean decrypting;

	/** Input not yet given to the mode. */
	private byte[] buffer = new byte[0];

	/** The number of bytes given to the mode since init or doFinal (the padding pads their total). */
	private long done;

	/** A key held by the card: its token or CKDS label as the card takes it; null for a clear key. */
	private byte[] cardKey;

	/** With a card key: the chaining value of the next block (the mode's IV after init and doFinal). */
	private byte[] chain;

	BlockCipherSpi(String algorithm) {
		IBMJCECCA.ensureInitialized();
		if (!IBMJCECCA.isClassVerified(getClass())) {
			throw new SecurityException("The provider's classes could not be verified");
		}
		this.algorithm = algorithm;
		this.blockSize = newBlockCipher().getBlockSize();
		try {
			engineSetMode("ECB");
			engineSetPadding("PKCS5Padding");
		} catch (GeneralSecurityException e) {
			throw new ProviderException(e);
		}
	}

	/** A new block cipher of the algorithm. */
	abstract SymmetricCipher newBlockCipher();

	@Override
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		String name = mode.toUpperCase(Locale.ENGLISH);
		String base = name.startsWith("CFB") || name.startsWith("OFB") ? name.substring(0, 3) : name;
		int feedback = blockSize;
		if (name.length() > base.length()) {
			int bits;
			try {
				bits = Integer.parseInt(name.substring(3));
			} catch (NumberFormatException e) {
				bits = 0;
			}
			if (bits < 8 || bits % 8 != 0 || bits > 8 * blockSize) {
				throw new NoSuchAlgorithmException("Mode not supported: " + mode);
			}
			feedback = bits / 8;
		}
		SymmetricCipher block = newBlockCipher();
		switch (base) {
		case "ECB":
			DebugSymmetricCipher ecb = new DebugSymmetricCipher();
			ecb.setEmbeddedCipher(block);
			cipher = ecb;
			break;
		case "CBC":
			CipherBlockChaining cbc = new CipherBlockChaining();
			cbc.setEmbeddedCipher(block);
			cipher = cbc;
			break;
		case "PCBC":
			CipherFeedbackMode pcbc = new CipherFeedbackMode();
			pcbc.setEmbeddedCipher(block);
			cipher = pcbc;
			break;
		case "CFB":
			CipherFeedbackMode2 cfb = new CipherFeedbackMode2(feedback);
			cfb.setEmbeddedCipher(block);
			cipher = cfb;
			break;
		case "OFB":
			OutputFeedbackCipher2 ofb = new OutputFeedbackCipher2(feedback);
			ofb.setEmbeddedCipher(block);
			cipher = ofb;
			break;
		default:
			throw new NoSuchAlgorithmException("Mode not supported: " + mode);
		}
		stream = base.equals("CFB") || base.equals("OFB");
		unit = stream ? feedback : blockSize;
	}

	@Override
	protected void engineSetPadding(String name) throws NoSuchPaddingException {
		if (name.equalsIgnoreCase("NoPadding")) {
			padding = null;
		} else if (name.equalsIgnoreCase("PKCS5Padding")) {
			padding = new BlockPadding(blockSize);
		} else {
			throw new NoSuchPaddingException("Padding not supported: " + name);
		}
	}

	@Override
	protected int engineGetBlockSize() {
		return blockSize;
	}

	@Override
	protected int engineGetOutputSize(int inputLen) {
		int n = buffer.length + inputLen;
		return !decrypting && padding != null ? n + padding.padLength((int) ((done + n) % blockSize)) : n;
	}

	@Override
	protected byte[] engineGetIV() {
		byte[] iv = cipher.getIV();
		return iv == null ? null : iv.clone();
	}

	/** The IV as this provider's AlgorithmParameters of the algorithm (AESParameters, DESParameters, DESedeParameters). */
	@Override
	protected AlgorithmParameters engineGetParameters() {
		byte[] iv = engineGetIV();
		if (iv == null) {
			return null;
		}
		try {
			Provider provider = Security.getProvider("IBMJCECCA");
			AlgorithmParameters params = AlgorithmParameters.getInstance(algorithm,
					provider != null ? provider : new IBMJCECCA());
			params.init(new IvParameterSpec(iv));
			return params;
		} catch (GeneralSecurityException e) {
			throw new ProviderException(e);
		}
	}

	@Override
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}

	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		try {
			engineInit(opmode, key, params == null ? null : params.getParameterSpec(IvParameterSpec.class), random);
		} catch (InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException(e.getMessage(), e);
		}
	}

	/**
	 * Sets the key and IV on the mode: initKeyAndParams with an IV, else initKey (the mode draws a random IV).
	 */
	@Override
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		decrypting = opmode == Cipher.DECRYPT_MODE || opmode == Cipher.UNWRAP_MODE;
		buffer = new byte[0];
		done = 0;
		if (key == null) {
			throw new InvalidKeyException("No key given");
		}
		cardKey = null;
		boolean feedback = cipher instanceof FeedbackCipher;
		if (params == null) {
			if (decrypting && feedback) {
				throw new InvalidAlgorithmParameterException("An IV is needed to decrypt");
			}
			cipher.initKey(key);
		} else {
			if (feedback && params instanceof IvParameterSpec && ((IvParameterSpec) params).getIV().length != blockSize) {
				throw new InvalidAlgorithmParameterException("The IV must be " + blockSize + " bytes long");
			}
			cipher.initKeyAndParams(key, params);
		}
		// Keys held by the card (formats CCA-TOKEN, CKDS-LABEL): CipherBlockChaining and OutputFeedbackCipher2
		// skip the block cipher's key set-up for them, the other modes have it refuse them. The card's cipher
		// verbs chain them in CBC only (crypt).
		if (!"RAW".equalsIgnoreCase(key.getFormat())) {
			if (!feedback || !((FeedbackCipher) cipher).getFeedback().equals("CBC")) {
				throw new InvalidKeyException("A key held by the card (format " + key.getFormat()
						+ ") is taken in CBC mode only");
			}
			byte[] identifier = key.getEncoded();
			if (ByteStringCodec.isAsciiPlatform() && "CKDS-LABEL".equalsIgnoreCase(key.getFormat())) {
				identifier = ByteStringCodec.nativeToLatin1(identifier);
			}
			cardKey = identifier;
			chain = cipher.getIV().clone();
		}
	}

	@Override
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		byte[] data = join(input, inputOffset, inputLen);
		int n = updateLength(data.length);
		byte[] out = new byte[n];
		try {
			crypt(data, n, out);
		} catch (IllegalBlockSizeException e) {
			throw new ProviderException(e);
		}
		buffer = Arrays.copyOfRange(data, n, data.length);
		done += n;
		return out;
	}

	@Override
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException {
		if (output.length - outputOffset < updateLength(buffer.length + inputLen)) {
			throw new ShortBufferException("Output buffer too short");
		}
		byte[] out = engineUpdate(input, inputOffset, inputLen);
		System.arraycopy(out, 0, output, outputOffset, out.length);
		return out.length;
	}

	@Override
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		byte[] data = join(input, inputOffset, inputLen);
		try {
			if (!decrypting && padding != null) {
				int n = data.length;
				int padLength = padding.padLength((int) ((done + n) % blockSize));
				data = Arrays.copyOf(data, n + padLength);
				padding.padWithLen(data, n, padLength);
			}
			if ((padding != null || !stream) && (done + data.length) % blockSize != 0) {
				throw new IllegalBlockSizeException("Input length not a multiple of " + blockSize + " bytes");
			}
			byte[] out = new byte[data.length];
			crypt(data, data.length, out);
			if (decrypting && padding != null) {
				int end = padding.unpad(out, 0, out.length);
				if (end < 0) {
					throw new BadPaddingException("Given final block not properly padded");
				}
				out = Arrays.copyOf(out, end);
			}
			return out;
		} catch (ShortBufferException e) {
			throw new ProviderException(e);
		} finally {
			buffer = new byte[0];
			done = 0;
			if (cipher instanceof FeedbackCipher) {
				((FeedbackCipher) cipher).reset();
			}
			if (cardKey != null) {
				chain = cipher.getIV().clone();
			}
		}
	}

	@Override
	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		if (output.length - outputOffset < engineGetOutputSize(inputLen)) {
			throw new ShortBufferException("Output buffer too short");
		}
		byte[] out = engineDoFinal(input, inputOffset, inputLen);
		System.arraycopy(out, 0, output, outputOffset, out.length);
		return out.length;
	}

	/** How many of total bytes an update gives the mode: whole units, and decrypting with padding, not the last block. */
	private int updateLength(int total) {
		int avail = total - (decrypting && padding != null ? blockSize : 0);
		return avail > 0 ? avail - avail % unit : 0;
	}

	/** The buffered input followed by the input given, in a new array. */
	private byte[] join(byte[] input, int inputOffset, int inputLen) {
		byte[] data = Arrays.copyOf(buffer, buffer.length + inputLen);
		if (inputLen > 0) {
			System.arraycopy(input, inputOffset, data, buffer.length, inputLen);
		}
		return data;
	}

	/**
	 * The mode's encrypt or decrypt on data[0..len) (whole units, or a final segment) into out; with a card key
	 * the card's, chained in the mode's feedback from the IV or the last ciphertext block.
	 */
	private void crypt(byte[] data, int len, byte[] out) throws IllegalBlockSizeException {
		if (len > 0) {
			if (cardKey != null) {
				String mode = ((FeedbackCipher) cipher).getFeedback();
				Crypto crypto = new Crypto();
				byte[] result = decrypting ? crypto.decipher(algorithm, cardKey, mode, chain, data, 0, len)
						: crypto.encipher(algorithm, cardKey, mode, chain, data, 0, len);
				System.arraycopy(result, 0, out, 0, len);
				chain = Arrays.copyOfRange(decrypting ? data : out, len - blockSize, len);
			} else if (decrypting) {
				cipher.decrypt(data, 0, len, out, 0);
			} else {
				cipher.encrypt(data, 0, len, out, 0);
			}
		}
	}
}
