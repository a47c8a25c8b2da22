/*
 * Tests the provider's AESKeyWrap and DESedeKeyWrap ciphers on keys held by the card.
 * Key-encrypting keys are built as internal token bytes and wrapped in AESKey or DESedeKey
 * objects. The exporter and importer tokens share one value and differ only in key type. roundTrip
 * generates a key, wraps it under the exporter and unwraps it under the importer. It then compares
 * the value the card holds for each copy and checks that data encrypted with the original decrypts
 * with the copy. A final test checks that clear keys and keys of the other cipher's kind are
 * refused.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Security;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import cca.CcaCard;

class KeyWrapTest {

	private static final String P = "IBMJCECCA";

	@BeforeAll
	static void addProvider() {
		Security.addProvider(new IBMJCECCA());
	}

	/**
	 * A key-encrypting key as the card's administrator enters it: an internal token in the stand-in's layout
	 * (type, algorithm 0 DES or 4 AES, length, key type, value).
	 */
	static byte[] kek(int algorithm, String keyType, byte[] value) {
		// The token is 64 bytes and stays zero except for the fields set below. The value starts
		// at offset 16, so it may be at most 48 bytes.
		byte[] token = new byte[64];
		token[0] = 1;
		token[4] = (byte) algorithm;
		token[5] = (byte) value.length;
		// Exactly 8 bytes are copied, so keyType must have at least 8 characters; EXPORTER and
		// IMPORTER have 8 each.
		System.arraycopy(keyType.getBytes(StandardCharsets.ISO_8859_1), 0, token, 8, 8);
		System.arraycopy(value, 0, token, 16, value.length);
		return token;
	}

	static byte[] value(int length) {
		byte[] value = new byte[length];
		// Seeding with the length means equal lengths give equal bytes, even when value is called
		// separately.
		new Random(length).nextBytes(value);
		return value;
	}

	/** The key value the stand-in holds for a token key, or for the token stored under a label key's label. */
	static byte[] valueInTheCard(Key key) throws Exception {
		// A label key is identified by the bytes of its label string, any other key by its encoded
		// token. getLabelString is reached by reflection, so one call works for each key class.
		byte[] identifier = key.getFormat().equals("CKDS-LABEL")
				? ((String) key.getClass().getMethod("getLabelString").invoke(key)).getBytes(StandardCharsets.ISO_8859_1)
				: key.getEncoded();
		return CcaCard.keyValue(CcaCard.keyToken(identifier));
	}

	/** Wraps a card key (a token, then one stored under a label) and unwraps it (as a token, then into the CKDS). */
	static void roundTrip(String wrapCipher, Key exporter, Key importer, String algorithm) throws Exception {
		// The first pass, with a null label, gives a PROTECTED token key. The second stores the
		// key in the CKDS under a name built from the cipher and algorithm, such as
		// KW.AESKEYWRAP.DES.
		for (String label : new String[] { null, "KW." + wrapCipher.toUpperCase() + "." + algorithm.toUpperCase() }) {
			KeyGenerator kg = KeyGenerator.getInstance(algorithm, P);
			kg.init(label == null ? new CCAAlgorithmParameterSpec(CCAAlgorithmParameterSpec.PROTECTED)
					: new CCAAlgorithmParameterSpec(CCAAlgorithmParameterSpec.CKDS, label), null);
			SecretKey key = kg.generateKey();

			Cipher wrap = Cipher.getInstance(wrapCipher, P);
			wrap.init(Cipher.WRAP_MODE, exporter);
			byte[] wrapped = wrap.wrap(key);
			Cipher unwrap = Cipher.getInstance(wrapCipher, P);
			if (label == null) {
				unwrap.init(Cipher.UNWRAP_MODE, importer);
			} else {
				// With a label, the unwrapped key is stored under that label plus .BACK, so the
				// original and the copy have separate entries.
				unwrap.init(Cipher.UNWRAP_MODE, importer, new CCAAlgorithmParameterSpec(CCAAlgorithmParameterSpec.CKDS, label + ".BACK"));
			}
			Key back = unwrap.unwrap(wrapped, algorithm, Cipher.SECRET_KEY);

			// The copy must come back in the same form as the original: token for token, label for
			// label.
			assertEquals(key.getFormat(), back.getFormat());
			assertArrayEquals(valueInTheCard(key), valueInTheCard(back));
			Cipher cbc = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", P);
			cbc.init(Cipher.ENCRYPT_MODE, key);
			byte[] plain = value(21);
			byte[] encrypted = cbc.doFinal(plain);
			// The encrypting cipher's parameters carry its IV, and CBC needs that same IV to
			// decrypt the first block correctly.
			cbc.init(Cipher.DECRYPT_MODE, back, cbc.getParameters());
			assertArrayEquals(plain, cbc.doFinal(encrypted));
			if (label != null) {
				SymmetricKeyUtils.deleteCKDSEntry(key);
				SymmetricKeyUtils.deleteCKDSEntry((SecretKey) back);
			}
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "AES", "DES", "DESede" })
	void aesKeyWrapBringsBackTheSameCardKey(String algorithm) throws Exception {
		// One 32-byte value serves both AES tokens, which differ only in key type.
		byte[] value = value(32);
		roundTrip("AESKeyWrap", new AESKey("CCA-TOKEN", kek(4, "EXPORTER", value)),
				new AESKey("CCA-TOKEN", kek(4, "IMPORTER", value)), algorithm);
	}

	@ParameterizedTest
	@ValueSource(strings = { "DES", "DESede" })
	void desedeKeyWrapBringsBackTheSameCardKey(String algorithm) throws Exception {
		// One 16-byte value serves both DES tokens.
		byte[] value = value(16);
		roundTrip("DESedeKeyWrap", new DESedeKey("CCA-TOKEN", kek(0, "EXPORTER", value)),
				new DESedeKey("CCA-TOKEN", kek(0, "IMPORTER", value)), algorithm);
	}

	/** A clear key-encrypting key, one of the other cipher's kind, and a clear key to wrap are refused. */
	@Test
	void clearKeysAndKeysOfTheWrongKindAreRefused() throws Exception {
		Key[] keks = { new AESKey("CCA-TOKEN", kek(4, "EXPORTER", value(32))),
				new DESedeKey("CCA-TOKEN", kek(0, "EXPORTER", value(16))) };
		String[] names = { "AESKeyWrap", "DESedeKeyWrap" };
		for (int i = 0; i < 2; i++) {
			Cipher c = Cipher.getInstance(names[i], P);
			// keks[1 - i] is the other cipher's key: the DESede token for AESKeyWrap and the AES
			// token for DESedeKeyWrap.
			Key otherKind = keks[1 - i];
			// Without a spec the generator returns a RAW clear key, which is used both as the
			// key-encrypting key and as the key to wrap.
			SecretKey clear = KeyGenerator.getInstance(i == 0 ? "AES" : "DESede", P).generateKey();
			assertEquals("RAW", clear.getFormat());
			assertThrows(InvalidKeyException.class, () -> c.init(Cipher.WRAP_MODE, clear));
			assertThrows(InvalidKeyException.class, () -> c.init(Cipher.UNWRAP_MODE, otherKind));
			c.init(Cipher.WRAP_MODE, keks[i]);
			// The key-encrypting key was accepted just above, so this refusal can only be about
			// the clear key being wrapped.
			assertThrows(InvalidKeyException.class, () -> c.wrap(clear));
		}
	}
}
