/*
 * Tests the provider's AES, DES and DESede key generators. It checks clear keys of each size
 * against the JDK's cipher, card keys returned as tokens or stored under CKDS labels,
 * serialization of each key form, OPEX key pairs, and refused sizes, labels and randoms. Card keys
 * are requested through the generator helper with a CCAAlgorithmParameterSpec, whereas clear keys
 * come from the plain size-based init. Keys stored under a label are deleted within the test that
 * made them.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.crypto.hdwrCCA.provider.SymmetricKeyConstants.KeyUsage;

class KeyGeneratorTest {

	@BeforeAll
	static void addProvider() {
		Security.addProvider(new IBMJCECCA());
	}

	static KeyGenerator generator(String algorithm, CCAAlgorithmParameterSpec spec) throws Exception {
		KeyGenerator kg = KeyGenerator.getInstance(algorithm, "IBMJCECCA");
		kg.init(spec, null); // the card makes its own random: init(spec) would pass the JDK's default one
		return kg;
	}

	@Test
	void clearKeysHaveTheSizeAskedForAndWorkWithTheJdkCipher() throws Exception {
		// The two arrays run in step: index i pairs an algorithm with one size it accepts.
		String[] algorithms = { "AES", "AES", "AES", "DES", "DESede", "DESede" };
		int[] sizes = { 128, 192, 256, 56, 112, 168 };
		for (int i = 0; i < sizes.length; i++) {
			KeyGenerator kg = KeyGenerator.getInstance(algorithms[i], "IBMJCECCA");
			kg.init(sizes[i]);
			// Eight keys are made per size, since parity and the last-part comparison depend on
			// random bytes.
			for (int n = 0; n < 8; n++) {
				SecretKey key = kg.generateKey();
				byte[] bytes = key.getEncoded();
				assertEquals("RAW", key.getFormat());
				// Expected byte counts: AES is size / 8, so 128 gives 16. DES is always 8. DESede
				// is always 24, even for 112.
				assertEquals(algorithms[i].equals("AES") ? sizes[i] / 8 : algorithms[i].equals("DES") ? 8 : 24, bytes.length);
				if (algorithms[i].equals("DES")) {
					assertTrue(DESKeySpec.isParityAdjusted(bytes, 0), Arrays.toString(bytes));
				} else if (algorithms[i].equals("DESede")) {
					assertTrue(DESedeKeySpec.isParityAdjusted(bytes, 0), Arrays.toString(bytes));
					// For 112 the third 8-byte part must equal the first, the two-key form; for
					// 168 the parts must differ.
					assertEquals(sizes[i] == 112, Arrays.equals(bytes, 0, 8, bytes, 16, 24));
				}
				// Sixteen zero bytes fill a whole number of blocks for both AES (16) and DES (8),
				// so NoPadding works with every algorithm here.
				Cipher jdk = Cipher.getInstance(algorithms[i] + "/ECB/NoPadding", "SunJCE");
				SecretKeySpec spec = new SecretKeySpec(bytes, algorithms[i]);
				jdk.init(Cipher.ENCRYPT_MODE, spec);
				byte[] cipherText = jdk.doFinal(new byte[16]);
				jdk.init(Cipher.DECRYPT_MODE, spec);
				// Getting the zeros back shows that the JDK accepts and uses the generated bytes
				// as a key.
				assertArrayEquals(new byte[16], jdk.doFinal(cipherText));
			}
		}
	}

	@Test
	void tokenKeyComesFromTheCard() throws Exception {
		for (String algorithm : new String[] { "AES", "DES", "DESede" }) {
			// The PROTECTED spec makes the generator return a CCA-TOKEN key, and its encoding must
			// not be all zeros.
			SecretKey key = generator(algorithm, new CCAAlgorithmParameterSpec(CCAAlgorithmParameterSpec.PROTECTED)).generateKey();
			assertEquals("CCA-TOKEN", key.getFormat());
			assertEquals(algorithm, key.getAlgorithm());
			assertFalse(Arrays.equals(new byte[key.getEncoded().length], key.getEncoded()));
		}
	}

	@Test
	void keyStoredUnderLabelComesBackByLabelAndIsDeleted() throws Exception {
		for (String algorithm : new String[] { "AES", "DES", "DESede" }) {
			// Each algorithm gets its own label, for example TEST.DESEDE.KEY.
			String label = "TEST." + algorithm.toUpperCase() + ".KEY";
			SecretKey key = generator(algorithm, new CCAAlgorithmParameterSpec(0, CCAAlgorithmParameterSpec.CKDS, label))
					.generateKey();
			// A key built from the label alone must equal the generated key and have the same hash
			// code.
			SecretKey byLabel = algorithm.equals("AES") ? AESKey.fromLabel(label)
					: algorithm.equals("DES") ? DESKey.fromLabel(label) : DESedeKey.fromLabel(label);
			assertEquals("CKDS-LABEL", key.getFormat());
			assertEquals(byLabel, key);
			assertEquals(byLabel.hashCode(), key.hashCode());
			// Reflection reaches deleteCKDSEntry on whichever of the three key classes the key is.
			key.getClass().getMethod("deleteCKDSEntry").invoke(key);
			// A second delete must fail. Reflection wraps the thrown exception in
			// InvocationTargetException, so the provider's exception appears as its cause.
			Exception gone = assertThrows(Exception.class, () -> key.getClass().getMethod("deleteCKDSEntry").invoke(key));
			assertTrue(gone.getCause() instanceof JCECCARuntimeException, gone.toString());
		}
		// without a label the key is stored under one the provider makes up
		AESKey key = (AESKey) generator("AES", new CCAAlgorithmParameterSpec(CCAAlgorithmParameterSpec.CKDS)).generateKey();
		// Only the prefix of the generated label is fixed, so only the prefix is checked.
		assertTrue(key.getLabelString().startsWith("IBM4758"), key.getLabelString());
		key.deleteCKDSEntry();
	}

	@Test
	void keysOfEachFormSurviveSerialization() throws Exception {
		// One key of each form: a clear key from default init, a PROTECTED token, and two keys
		// made from labels that this test never stores.
		SecretKey[] keys = { KeyGenerator.getInstance("DESede", "IBMJCECCA").generateKey(),
				generator("DES", new CCAAlgorithmParameterSpec(CCAAlgorithmParameterSpec.PROTECTED)).generateKey(),
				AESKey.fromLabel("SOME.AES.KEY"), DESedeKey.fromLabel("SOME.DESEDE.KEY") };
		for (SecretKey key : keys) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(key);
			}
			// The read-back object must equal the original under the key's own equals.
			Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
			assertEquals(key, back);
		}
	}

	@Test
	void desedeAndAesOpexPairsAreGenerated() throws Exception {
		for (String algorithm : new String[] { "DESede", "AES" }) {
			SecretKey kek = generator(algorithm, new CCAAlgorithmParameterSpec(CCAAlgorithmParameterSpec.PROTECTED)).generateKey();
			// An OPEX pair takes a double-length size: 128 for AES and 112 for DESede.
			CCAAlgorithmParameterSpec spec = new CCAAlgorithmParameterSpec(algorithm.equals("AES") ? 128 : 112,
					CCAAlgorithmParameterSpec.PROTECTED);
			spec.setKeyUsage(KeyUsage.OPEX_EXPORTER_IMPORTER);
			// The PROTECTED key made just above is set as the key-encrypting key for the pair.
			spec.setKey2KeyEncryptingKey(kek);
			SecretKey key = generator(algorithm, spec).generateKey();
			// Both classes declare getPairedExternalToken separately, so the cast selects the one
			// the generated key has.
			byte[] paired = key instanceof AESKey ? ((AESKey) key).getPairedExternalToken()
					: ((DESedeKey) key).getPairedExternalToken();
			assertEquals("CCA-TOKEN", key.getFormat());
			assertNotNull(paired);
			// The paired token must be a separate token, not a copy of the key's own encoding.
			assertFalse(Arrays.equals(paired, key.getEncoded()));
		}
	}

	@Test
	void refusedSizesLabelsAndRandoms() throws Exception {
		// Refused sizes: 100 is no AES size, 64 is refused for DES, and 128 is refused for DESede.
		assertThrows(InvalidParameterException.class, () -> KeyGenerator.getInstance("AES", "IBMJCECCA").init(100));
		assertThrows(InvalidParameterException.class, () -> KeyGenerator.getInstance("DES", "IBMJCECCA").init(64));
		assertThrows(InvalidParameterException.class, () -> KeyGenerator.getInstance("DESede", "IBMJCECCA").init(128));
		// an OPEX pair is double-length only
		CCAAlgorithmParameterSpec opex = new CCAAlgorithmParameterSpec(CCAAlgorithmParameterSpec.PROTECTED);
		opex.setKeyUsage(KeyUsage.OPEX_EXPORTER_IMPORTER);
		// The spec is refused already at init, and with the unchecked InvalidParameterException.
		assertThrows(InvalidParameterException.class, () -> generator("DESede", opex));
		// A 65-character label is refused while the spec is being built, before any generator sees
		// it.
		assertThrows(InvalidParameterException.class,
				() -> new CCAAlgorithmParameterSpec(0, CCAAlgorithmParameterSpec.CKDS, "A".repeat(65)));
		// The same kind of spec passed through init(spec), which supplies a default random, is
		// refused with a checked exception.
		assertThrows(InvalidAlgorithmParameterException.class, () -> KeyGenerator.getInstance("AES", "IBMJCECCA")
				.init(new CCAAlgorithmParameterSpec(CCAAlgorithmParameterSpec.PROTECTED)));
	}
}
