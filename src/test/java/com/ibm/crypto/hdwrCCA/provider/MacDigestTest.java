/*
 * Checks the provider's HMAC-MD2, SHA digests and HMAC key factory against the JDK's SUN provider.
 * One 9000-byte DATA array, filled from a fixed seed before any test runs, supplies every message,
 * key and slice, so each run sees the same bytes. hmacMd2 builds the expected MAC by hand from
 * SUN's MD2. Each test compares the provider's output with that reference or with SUN's digest of
 * the same bytes.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MacDigestTest {

	static final byte[] DATA = new byte[9000];

	@BeforeAll
	static void addProvider() {
		Security.addProvider(new IBMJCECCA());
		// Seed 13 makes DATA the same on every run, so a failing slice can be reproduced.
		new Random(13).nextBytes(DATA);
	}

	/** RFC 2104 over the JDK's MD2 (block 16 bytes). */
	static byte[] hmacMd2(byte[] key, byte[] message) throws Exception {
		MessageDigest md2 = MessageDigest.getInstance("MD2", "SUN");
		// A 40-byte key is first hashed down to MD2's 16-byte output. A 5-byte key is zero-padded
		// by copyOf to 16 bytes.
		byte[] k = Arrays.copyOf(key.length > 16 ? md2.digest(key) : key, 16);
		byte[] ipad = new byte[16];
		byte[] opad = new byte[16];
		for (int i = 0; i < 16; i++) {
			ipad[i] = (byte) (k[i] ^ 0x36);
			opad[i] = (byte) (k[i] ^ 0x5c);
		}
		// Each digest call resets md2. The inner hash therefore covers only ipad then message, and
		// the outer hash only opad then the inner result.
		md2.update(ipad);
		byte[] inner = md2.digest(message);
		md2.update(opad);
		return md2.digest(inner);
	}

	@Test
	void hmacMd2MatchesRfc2104ForShortAndLongKeys() throws Exception {
		byte[] message = Arrays.copyOf(DATA, 100);
		for (int keyLength : new int[] { 5, 40 }) {
			byte[] key = Arrays.copyOfRange(DATA, 200, 200 + keyLength);
			Mac mac = Mac.getInstance("HmacMD2", "IBMJCECCA");
			mac.init(new SecretKeySpec(key, "HmacMD2"));
			assertArrayEquals(hmacMd2(key, message), mac.doFinal(message));
			// This second MAC matches only if doFinal reset the state. One byte plus 99 bytes from
			// offset 1 feed the same 100 bytes as before.
			mac.update(message[0]);
			mac.update(message, 1, 99);
			assertArrayEquals(hmacMd2(key, message), mac.doFinal());
		}
	}

	@Test
	void hmacMd2InitAfterUpdateStartsAfresh() throws Exception {
		Mac mac = Mac.getInstance("HmacMD2", "IBMJCECCA");
		mac.init(new SecretKeySpec(new byte[] { 1, 2, 3 }, "HmacMD2"));
		// The second init must drop these 50 bytes taken under the old key, or the MAC below would
		// cover them too.
		mac.update(DATA, 0, 50);
		byte[] key = Arrays.copyOf(DATA, 40);
		mac.init(new SecretKeySpec(key, "HmacMD2"));
		assertArrayEquals(hmacMd2(key, Arrays.copyOf(DATA, 10)), mac.doFinal(Arrays.copyOf(DATA, 10)));
	}

	@Test
	void shaDigestsEqualTheJdksAndCloneMidStream() throws Exception {
		for (String algorithm : new String[] { "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512" }) {
			MessageDigest jdk = MessageDigest.getInstance(algorithm, "SUN");
			MessageDigest md = MessageDigest.getInstance(algorithm, "IBMJCECCA");
			int block = algorithm.endsWith("384") || algorithm.endsWith("512") ? 128 : 64;
			assertArrayEquals(jdk.digest(), md.digest(), algorithm);
			assertArrayEquals(jdk.digest(Arrays.copyOf(DATA, block)), md.digest(Arrays.copyOf(DATA, block)), algorithm);
			// buffered data topped up past the 3840-byte buffer, a single byte, then again
			md.update(DATA, 0, 100);
			md.update(DATA, 100, 5000);
			md.update(DATA[5100]);
			md.update(DATA, 5101, 3899);
			// The four updates above cover 100 + 5000 + 1 + 3899 = 9000 bytes, all of DATA. SUN's
			// digest of the whole array is therefore the expected value, and it is reused after
			// cloning.
			byte[] expected = jdk.digest(DATA);
			assertArrayEquals(expected, md.digest(), algorithm);
			// a long first update goes straight through; the clone goes on from the same state
			md.update(DATA, 0, 8000);
			// The clone must carry the 8000 bytes already fed. Both then add the last 1000,
			// reaching all 9000.
			MessageDigest copy = (MessageDigest) md.clone();
			md.update(DATA, 8000, 1000);
			copy.update(DATA, 8000, 1000);
			assertArrayEquals(expected, md.digest(), algorithm);
			assertArrayEquals(expected, copy.digest(), algorithm);
		}
	}

	@Test
	void digestIntoShortBufferIsRefused() throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256", "IBMJCECCA");
		md.update(DATA, 0, 10);
		// 31 bytes is one short of SHA-256's 32-byte result. The refused call must leave the 10
		// buffered bytes in place, because the digest after it is compared with SUN's digest of
		// exactly those bytes.
		assertThrows(DigestException.class, () -> md.digest(new byte[40], 0, 31));
		byte[] out = new byte[40];
		// Offset 8 plus 32 bytes ends exactly at the buffer's length of 40.
		assertEquals(32, md.digest(out, 8, 32));
		assertArrayEquals(MessageDigest.getInstance("SHA-256", "SUN").digest(Arrays.copyOf(DATA, 10)),
				Arrays.copyOfRange(out, 8, 40));
	}

	@Test
	void keyFactoryNamesKeyByLabelAndItDeletesItsCkdsEntry() throws Exception {
		String label = "TEST.HMAC.KEY";
		KeyGenerator kg = KeyGenerator.getInstance("AES", "IBMJCECCA");
		kg.init(new CCAAlgorithmParameterSpec(0, CCAAlgorithmParameterSpec.CKDS, label), null);
		kg.generateKey(); // a record under the label
		SecretKeyFactory factory = SecretKeyFactory.getInstance("HmacSHA1", "IBMJCECCA");
		HMACKey key = (HMACKey) factory.generateSecret(new KeyLabelKeySpec(label));
		assertEquals("HmacSHA1", key.getAlgorithm());
		assertEquals("CKDS-LABEL", key.getFormat());
		assertEquals(64, key.getEncoded().length);
		// The label comes back blank-padded, hence the trim.
		assertEquals(label, key.getLabelString().trim());
		assertEquals(key, factory.translateKey(key));
		key.deleteCKDSEntry();
		// The second delete fails, which shows the first one removed the entry.
		assertThrows(JCECCARuntimeException.class, key::deleteCKDSEntry);
	}
}
