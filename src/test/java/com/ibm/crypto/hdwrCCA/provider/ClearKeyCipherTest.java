/*
 * Checks the provider's symmetric ciphers with clear keys against SunJCE. Every combination of
 * three algorithms, seven modes and two paddings (42 in all) encrypts the same data in slices,
 * must give SunJCE's one-shot result, and must decrypt back under the parameters the cipher
 * reports. Smaller tests cover the random IV taken when none is given, bad padding, an IV of the
 * wrong length, and a partial block with NoPadding. The provider is added once in @BeforeAll,
 * before any lookup by its name.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Security;
import java.util.Random;
import java.util.stream.Stream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class ClearKeyCipherTest {

	private static final String P = "IBMJCECCA";

	@BeforeAll
	static void addProvider() {
		Security.addProvider(new IBMJCECCA());
	}

	/**
	 * The key comes from the provider's KeyGenerator with no init. Its encoded bytes are then used
	 * as the key value for SunJCE.
	 */
	static SecretKey key(String algorithm) throws Exception {
		return KeyGenerator.getInstance(algorithm, P).generateKey();
	}

	static byte[] bytes(int n) {
		// Seeded with n, so the same length always gives the same bytes. The two bytes(20) calls
		// below therefore feed both ciphers the same plaintext.
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	/** Three updates (3 bytes, a block, the rest) and doFinal. */
	static byte[] inSlices(Cipher c, byte[] in, int block) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The second slice starts at 3, so it straddles a block boundary. The input needs at least
		// 3 + block bytes; for example, 37 AES bytes go in as 3, 16 and 18.
		out.write(c.update(in, 0, 3));
		out.write(c.update(in, 3, block));
		out.write(c.update(in, 3 + block, in.length - 3 - block));
		out.write(c.doFinal());
		return out.toByteArray();
	}

	static Stream<Arguments> transformations() {
		Stream.Builder<Arguments> all = Stream.builder();
		for (String algorithm : new String[] { "AES", "DES", "DESede" }) {
			for (String mode : new String[] { "ECB", "CBC", "PCBC", "CFB", "CFB8", "OFB", "OFB8" }) {
				for (String padding : new String[] { "NoPadding", "PKCS5Padding" }) {
					all.add(Arguments.of(algorithm, mode, padding));
				}
			}
		}
		return all.build();
	}

	/** Two blocks and more: NoPadding takes whole blocks in ECB, CBC and PCBC, a partial last segment in CFB and OFB. */
	@ParameterizedTest
	@MethodSource("transformations")
	void matchesSunJceAndDecryptsBack(String algorithm, String mode, String padding) throws Exception {
		String transformation = algorithm + "/" + mode + "/" + padding;
		SecretKey key = key(algorithm);
		Cipher ours = Cipher.getInstance(transformation, P);
		Cipher sun = Cipher.getInstance(transformation, "SunJCE");
		int block = ours.getBlockSize();
		boolean ecb = mode.equals("ECB");
		IvParameterSpec iv = ecb ? null : new IvParameterSpec(bytes(block));
		// ECB, CBC and PCBC with NoPadding need whole blocks, so they get exactly two blocks.
		// Every other case gets five extra bytes, for example 21 for DES/CFB8/NoPadding.
		byte[] plain = bytes(2 * block + (padding.equals("NoPadding") && !mode.startsWith("CFB") && !mode.startsWith("OFB") ? 0 : 5));

		ours.init(Cipher.ENCRYPT_MODE, key, iv);
		// SunJCE gets the same key value, so any difference in output comes from the cipher
		// itself.
		sun.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), algorithm), iv);
		byte[] encrypted = inSlices(ours, plain, block);
		// SunJCE encrypts in one call, so the match shows that slicing the input does not change
		// the ciphertext.
		assertArrayEquals(sun.doFinal(plain), encrypted);

		ours.init(Cipher.DECRYPT_MODE, key, ours.getParameters());
		assertArrayEquals(plain, inSlices(ours, encrypted, block));
	}

	@Test
	void encryptingWithoutAnIvTakesARandomOneAndGivesItAsParameters() throws Exception {
		SecretKey key = key("DESede");
		Cipher ours = Cipher.getInstance("DESede/CBC/PKCS5Padding", P);
		// In encrypt mode with no IV, the cipher must make one itself.
		ours.init(Cipher.ENCRYPT_MODE, key);
		byte[] iv = ours.getIV();
		// 8 is the DESede block size.
		assertEquals(8, iv.length);
		assertEquals(P, ours.getParameters().getProvider().getName());
		assertArrayEquals(iv, ours.getParameters().getParameterSpec(IvParameterSpec.class).getIV());
		Cipher sun = Cipher.getInstance("DESede/CBC/PKCS5Padding", "SunJCE");
		sun.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), "DESede"), new IvParameterSpec(iv));
		assertArrayEquals(sun.doFinal(bytes(20)), ours.doFinal(bytes(20)));

		// Decrypting needs the IV, so an init with none is refused.
		assertThrows(InvalidKeyException.class, () -> ours.init(Cipher.DECRYPT_MODE, key));
	}

	@Test
	void wrongPaddingOnDecryptIsBadPadding() throws Exception {
		SecretKey key = key("AES");
		Cipher ours = Cipher.getInstance("AES/CBC/NoPadding", P);
		ours.init(Cipher.ENCRYPT_MODE, key);
		// 32 zero bytes are two AES blocks, encrypted with no padding. Decrypting them with
		// PKCS5Padding ends in a zero byte, which is not a valid pad length.
		byte[] noPad = ours.doFinal(new byte[32]);
		Cipher padded = Cipher.getInstance("AES/CBC/PKCS5Padding", P);
		padded.init(Cipher.DECRYPT_MODE, key, ours.getParameters());
		assertThrows(BadPaddingException.class, () -> padded.doFinal(noPad));
	}

	@Test
	void ivOfAnotherLengthIsRefused() throws Exception {
		Cipher ours = Cipher.getInstance("AES/CBC/PKCS5Padding", P);
		// AES needs a 16-byte IV, so 8 bytes are refused.
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> ours.init(Cipher.ENCRYPT_MODE, key("AES"), new IvParameterSpec(new byte[8])));
	}

	@Test
	void noPaddingRefusesAPartialBlock() throws Exception {
		Cipher ours = Cipher.getInstance("DES/CBC/NoPadding", P);
		ours.init(Cipher.ENCRYPT_MODE, key("DES"));
		ours.update(new byte[5]);
		// 5 + 7 = 12 bytes, which is not a multiple of the 8-byte DES block.
		assertThrows(IllegalBlockSizeException.class, () -> ours.doFinal(new byte[7]));
	}
}
