package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Security;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import cca.CcaCard;

class CardKeyCipherTest {

	private static final String P = "IBMJCECCA";

	@BeforeAll
	static void addProvider() {
		Security.addProvider(new IBMJCECCA());
	}

	/** A key from the provider's KeyGenerator: a token on the card, or one stored in the CKDS under the label. */
	static SecretKey cardKey(String algorithm, String label) throws Exception {
		KeyGenerator kg = KeyGenerator.getInstance(algorithm, P);
		kg.init(label == null ? new CCAAlgorithmParameterSpec(CCAAlgorithmParameterSpec.PROTECTED)
				: new CCAAlgorithmParameterSpec(0, CCAAlgorithmParameterSpec.CKDS, label), null);
		return kg.generateKey();
	}

	/** The key value the stand-in holds in the clear in the token, or in the token stored under the label. */
	static SecretKeySpec valueInTheCard(SecretKey key, String label) {
		byte[] identifier = label == null ? key.getEncoded() : label.getBytes(StandardCharsets.ISO_8859_1);
		return new SecretKeySpec(CcaCard.keyValue(CcaCard.keyToken(identifier)), key.getAlgorithm());
	}

	@ParameterizedTest
	@ValueSource(strings = { "AES", "DES", "DESede" })
	void tokenAndLabelKeysEncryptOnTheCardAsTheJdkDoesWithTheirValue(String algorithm) throws Exception {
		for (String label : new String[] { null, "CARD.CIPHER." + algorithm.toUpperCase() }) {
			SecretKey key = cardKey(algorithm, label);
			Cipher ours = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", P);
			int block = ours.getBlockSize();
			byte[] plain = new byte[3 * block + 5];
			new Random(block).nextBytes(plain);

			ours.init(Cipher.ENCRYPT_MODE, key); // a random IV from the mode
			byte[] encrypted = ClearKeyCipherTest.inSlices(ours, plain, block);
			Cipher jdk = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", "SunJCE");
			jdk.init(Cipher.ENCRYPT_MODE, valueInTheCard(key, label), new IvParameterSpec(ours.getIV()));
			assertArrayEquals(jdk.doFinal(plain), encrypted);
			assertArrayEquals(encrypted, ours.doFinal(plain)); // doFinal starts again from the IV

			ours.init(Cipher.DECRYPT_MODE, key, ours.getParameters());
			assertArrayEquals(plain, ClearKeyCipherTest.inSlices(ours, encrypted, block));
			if (label != null) {
				SymmetricKeyUtils.deleteCKDSEntry(key);
			}
		}
	}

	/** ECB, PCBC and CFB hand the key to the block cipher, which takes clear keys only; OFB is not the card's. */
	@ParameterizedTest
	@ValueSource(strings = { "AES", "DES", "DESede" })
	void modesOtherThanCbcRefuseCardKeys(String algorithm) throws Exception {
		SecretKey key = cardKey(algorithm, null);
		for (String mode : new String[] { "ECB", "PCBC", "CFB", "OFB" }) {
			Cipher ours = Cipher.getInstance(algorithm + "/" + mode + "/NoPadding", P);
			IvParameterSpec iv = new IvParameterSpec(new byte[ours.getBlockSize()]);
			InvalidKeyException e = assertThrows(InvalidKeyException.class, () -> ours.init(Cipher.ENCRYPT_MODE, key, iv));
			assertEquals(mode.equals("OFB"), e.getMessage().contains("CBC mode only"), mode + ": " + e.getMessage());
		}
	}
}
