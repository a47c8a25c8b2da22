/*
 * Compares the provider's password-based code with the JDK's SunJCE: PBE, PBES2 and PBM parameter
 * encodings, the PBE key factory's password and derived keys, and KeyProtector sealing. Encodings
 * are checked byte for byte, either against SunJCE's or against DER built by hand in hex with der
 * and hex, and are then decoded back through the provider. bytes is seeded by its length, so two
 * calls with the same length give the same bytes. That lets a test rebuild a salt or IV instead of
 * keeping it.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.security.util.ObjectIdentifier;
import com.ibm.security.x509.AlgorithmId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AlgorithmParameters;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PasswordProtectionTest {

	/**
	 * Used both as the algorithm name asked for and as the name a parsed PBES2 encoding must
	 * report from toString.
	 */
	private static final String PBES2 = "PBEWithHmacSHA1AndAES_128";

	@BeforeAll
	static void addProvider() {
		Security.addProvider(new IBMJCECCA());
	}

	@Test
	void pbeParametersEncodeAsSunJCEDoesAndDecodeBack() throws Exception {
		PBEParameterSpec spec = new PBEParameterSpec(bytes(8), 20);
		byte[] sun = encoded("PBEWithMD5AndTripleDES", "SunJCE", spec);
		// The provider must write exactly SunJCE's bytes, and the general PBE parameters must read
		// them back.
		assertArrayEquals(sun, encoded("PBEWithMD5AndTripleDES", "IBMJCECCA", spec));
		PBEParameterSpec read = decoded("PBE", sun);
		assertArrayEquals(spec.getSalt(), read.getSalt());
		assertEquals(20, read.getIterationCount());
	}

	@Test
	void pbes2ParametersEncodeAsSunJCEDoesAndDecodeBack() throws Exception {
		PBEParameterSpec spec = new PBEParameterSpec(bytes(20), 1000, new IvParameterSpec(bytes(16)));
		byte[] sun = encoded(PBES2, "SunJCE", spec);
		assertArrayEquals(sun, encoded(PBES2, "IBMJCECCA", spec));
		// PBES2 initialised from the spec alone: HmacSHA1 and AES-128, as PBEWithHmacSHA1AndAES_128
		assertArrayEquals(sun, encoded("PBES2", "IBMJCECCA", spec));
		AlgorithmParameters general = AlgorithmParameters.getInstance("PBES2", "IBMJCECCA");
		// Initialised from bytes alone, the general PBES2 object learns the prf and cipher from
		// the encoding and reports the full name.
		general.init(sun);
		assertEquals(PBES2, general.toString());
		PBEParameterSpec read = general.getParameterSpec(PBEParameterSpec.class);
		assertArrayEquals(spec.getSalt(), read.getSalt());
		assertEquals(1000, read.getIterationCount());
		// bytes(16) rebuilds the very IV given above, because the seed is the length.
		assertArrayEquals(bytes(16), ((IvParameterSpec) read.getParameterSpec()).getIV());
		// the form written before RFC 8018 (the PBES2 OID, then the PBES2-params) is still read
		assertEquals(1000, decoded(PBES2, hex(der("30", "06092a864886f70d01050d", HexFormat.of().formatHex(sun))))
				.getIterationCount());
	}

	@Test
	void pbes2ReadsPbkdf2ParametersWithoutTheirOptionalFields() throws Exception {
		String iv = der("04", "00112233445566778899aabbccddeeff");
		String aes = der("30", "0609608648016503040102", iv);
		// An 8-byte salt followed by the count INTEGER for 1000, with no further fields.
		String saltAndCount = der("04", "0001020304050607") + "020203e8";
		String hmacSha256 = der("30", "06082a864886f70d0209", "0500");
		// keyLength and the DEFAULT prf (HmacSHA1) left out; keyLength left out before a HmacSHA256 prf
		for (String[] kdf : new String[][] { { saltAndCount, "HmacSHA1" }, { saltAndCount + hmacSha256, "HmacSHA256" } }) {
			AlgorithmParameters params = AlgorithmParameters.getInstance("PBES2", "IBMJCECCA");
			// Laid out as PBES2-params: a SEQUENCE holding the key-derivation identifier, whose
			// parameter SEQUENCE is the kdf content, then the AES identifier, which carries the IV
			// as an OCTET STRING.
			params.init(hex(der("30", der("30", "06092a864886f70d01050c", der("30", kdf[0])), aes)));
			// The expected name is built from the prf. The first case therefore passes only if a
			// missing prf is taken as HmacSHA1.
			assertEquals("PBEWith" + kdf[1] + "AndAES_128", params.toString());
			assertEquals(1000, params.getParameterSpec(PBEParameterSpec.class).getIterationCount());
		}
	}

	@Test
	void pbmParametersEncodeAndDecodeBack() throws Exception {
		// id builds identifiers from bare arcs with no parameters; the names read back below
		// confirm which algorithms they are.
		AlgorithmId sha1 = id(1, 3, 14, 3, 2, 26);
		AlgorithmId hmacSha1 = id(1, 2, 840, 113549, 2, 7);
		AlgorithmParameters params = AlgorithmParameters.getInstance("PBM", "IBMJCECCA");
		params.init(new PBMParameterSpec(hex("0102030405060708"), sha1, 1000, hmacSha1));
		byte[] der = hex("30270408010203040506070830090605" + "2b0e03021a0500020203e8300c06082a864886f70d02070500");
		// The expected DER is fixed. Decoding it into a second object checks that the salt, both
		// identifiers and the count survive the trip.
		assertArrayEquals(der, params.getEncoded());
		AlgorithmParameters back = AlgorithmParameters.getInstance("PBM", "IBMJCECCA");
		back.init(der);
		PBMParameterSpec read = back.getParameterSpec(PBMParameterSpec.class);
		assertArrayEquals(hex("0102030405060708"), read.getSalt());
		assertEquals("SHA-1", read.getOwf().getName());
		assertEquals(1000, read.getIterationCount());
		assertEquals("HmacSHA1", read.getMac().getName());
		// a one-way function other than SHA-1 (MD5) is refused
		AlgorithmParameters md5 = AlgorithmParameters.getInstance("PBM", "IBMJCECCA");
		assertThrows(InvalidParameterSpecException.class,
				() -> md5.init(new PBMParameterSpec(bytes(8), id(1, 2, 840, 113549, 2, 5), 1000, hmacSha1)));
	}

	@Test
	void pbeKeyFactoryMakesThePasswordKeys() throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBE", "IBMJCECCA");
		SecretKey pbe = factory.generateSecret(new PBEKeySpec("pass word".toCharArray()));
		assertEquals("PBE/RAW", pbe.getAlgorithm() + "/" + pbe.getFormat());
		// The RAW encoding is the password's ASCII bytes. In the PKCS5KeySpec form below, the
		// length bytes follow the inputs: 02 for the two characters of pw, and 10 hex (that is,
		// 16) for the sixteen characters of PBEWithMD5AndDES.
		assertArrayEquals("pass word".getBytes("US-ASCII"), pbe.getEncoded());
		// OCTET STRING of the password, PrintableString of the algorithm
		assertArrayEquals(hex("04027077" + "1310" + HexFormat.of().formatHex("PBEWithMD5AndDES".getBytes("US-ASCII"))),
				factory.generateSecret(new PKCS5KeySpec("pw".toCharArray(), "PBEWithMD5AndDES")).getEncoded());
		// PBKDF1 with MD5: SunJCE's PBEWithMD5AndDES takes its DES key and IV from the same 16 bytes
		byte[] salt = bytes(8);
		// Asks for 16 bytes of MD5 output after 1000 iterations over password and salt. The DES
		// cipher below takes bytes 0 to 7 as its key and bytes 8 to 15 as its IV.
		byte[] dk = ((PKCS5DerivedKey) factory.generateSecret(
				new PKCS5DerivedKeySpec("password".toCharArray(), salt, 1000, 16, "MD5"))).getEncodedKey();
		Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding", "SunJCE");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(dk, 0, 8, "DES"), new IvParameterSpec(dk, 8, 8));
		Cipher sun = Cipher.getInstance("PBEWithMD5AndDES", "SunJCE");
		sun.init(Cipher.ENCRYPT_MODE, sunKey("password", "PBEWithMD5AndDES"), new PBEParameterSpec(salt, 1000));
		// Both ciphers pad and encrypt the same 40 bytes. Equal output shows the derived bytes
		// match SunJCE's own derivation from the same salt and count.
		assertArrayEquals(sun.doFinal(bytes(40)), des.doFinal(bytes(40)));

		// A password with a non-ASCII character is refused with InvalidKeySpecException rather
		// than encoded.
		assertThrows(InvalidKeySpecException.class, () -> factory.generateSecret(new PBEKeySpec("pässword".toCharArray())));
	}

	@Test
	void pkcs5DerivedKeyEncodesNoPasswordAndComparesWithAnyKey() throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBE", "IBMJCECCA");
		byte[] salt = bytes(8);
		SecretKey derived = factory.generateSecret(new PKCS5DerivedKeySpec("password".toCharArray(), salt, 1000, 16, "MD5"));
		// the derived key, salt, count, key length and digest; not the password
		HexFormat format = HexFormat.of();
		assertArrayEquals(hex(der("04", format.formatHex(((PKCS5DerivedKey) derived).getEncodedKey())) + der("04", format.formatHex(salt))
				+ "020203e8" + "020110" + der("13", format.formatHex("MD5".getBytes("US-ASCII")))), derived.getEncoded());
		// a key that gives no encoding (held by a card, say) is another key
		SecretKey unencoded = new SecretKey() {
			public String getAlgorithm() { return "PBE"; }
			public String getFormat() { return null; }
			public byte[] getEncoded() { return null; }
		};
		// Both the derived key and a plain password key answer false instead of throwing.
		assertFalse(derived.equals(unencoded));
		assertFalse(factory.generateSecret(new PBEKeySpec("password".toCharArray())).equals(unencoded));
		// nor is a password key the derived key, which names no algorithm
		assertFalse(factory.generateSecret(new PKCS5KeySpec("password".toCharArray(), "DES")).equals(derived));
	}

	@Test
	void keyProtectorSealsBytesAndKeysUnderAPassword() throws Exception {
		KeyProtector protector = new KeyProtector("store pass".toCharArray());
		byte[] token = bytes(100);
		SealedTokenForKeyProtector sealed = protector.sealBytes(token);
		assertArrayEquals(token, protector.unsealBytes(sealed));
		// The seal used 200000 iterations, carried in the token's own parameter spec along with
		// its salt.
		assertEquals(200000, sealed.getParameterSpec().getIterationCount());
		// SunJCE's PBEWithMD5AndTripleDES opens them with the token's salt and count
		Cipher sun = Cipher.getInstance("PBEWithMD5AndTripleDES", "SunJCE");
		// SunJCE decrypting the token with that spec and the same password shows that the seal is
		// PBEWithMD5AndTripleDES.
		sun.init(Cipher.DECRYPT_MODE, sunKey("store pass", "PBEWithMD5AndTripleDES"), sealed.getParameterSpec());
		assertArrayEquals(token, sun.doFinal(sealed.getEncryptedBytes()));
		// the token is serialized in the key store entries that RACFInputStream writes
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ObjectOutputStream(out).writeObject(sealed);
		// The token must survive Java serialization intact, since the copy must unseal to the same
		// bytes.
		Object copy = new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
		assertArrayEquals(token, protector.unsealBytes((SealedTokenForKeyProtector) copy));

		SecretKey key = new SecretKeySpec(bytes(24), "DESede");
		assertEquals(key, protector.unsealKey(protector.sealKey(key)));
	}

	@Test
	void aWrongPasswordFailsToUnseal() throws Exception {
		KeyProtector right = new KeyProtector("right".toCharArray());
		KeyProtector wrong = new KeyProtector("wrong".toCharArray());
		SecretKey key = new SecretKeySpec(bytes(16), "AES");
		// Unsealing under another password fails with UnrecoverableKeyException rather than
		// returning a wrong key.
		assertThrows(UnrecoverableKeyException.class, () -> wrong.unsealKey(right.sealKey(key)));
		// bytes sealed under a fixed salt: with the wrong password their padding does not hold
		PBEParameterSpec spec = new PBEParameterSpec(bytes(8), 20);
		Cipher sun = Cipher.getInstance("PBEWithMD5AndTripleDES", "SunJCE");
		sun.init(Cipher.ENCRYPT_MODE, sunKey("right", "PBEWithMD5AndTripleDES"), spec);
		// The token is built directly from SunJCE ciphertext made with 20 iterations. unsealBytes
		// must therefore use the count and salt inside the token, not 200000.
		SealedTokenForKeyProtector token = new SealedTokenForKeyProtector(sun.doFinal(bytes(30)), spec);
		assertArrayEquals(bytes(30), right.unsealBytes(token));
		assertThrows(UnrecoverableKeyException.class, () -> wrong.unsealBytes(token));
	}

	private static byte[] encoded(String algorithm, String provider, AlgorithmParameterSpec spec) throws Exception {
		AlgorithmParameters params = AlgorithmParameters.getInstance(algorithm, provider);
		params.init(spec);
		return params.getEncoded();
	}

	/**
	 * Always reads through the provider under test, so each decode exercises its parser.
	 */
	private static PBEParameterSpec decoded(String algorithm, byte[] encoded) throws Exception {
		AlgorithmParameters params = AlgorithmParameters.getInstance(algorithm, "IBMJCECCA");
		params.init(encoded);
		return params.getParameterSpec(PBEParameterSpec.class);
	}

	private static SecretKey sunKey(String password, String algorithm) throws Exception {
		return SecretKeyFactory.getInstance(algorithm, "SunJCE").generateSecret(new PBEKeySpec(password.toCharArray()));
	}

	private static AlgorithmId id(int... arcs) throws Exception {
		return new AlgorithmId(new ObjectIdentifier(arcs), null);
	}

	/** A DER value (short length) of this tag around the hex parts. */
	private static String der(String tag, String... parts) {
		String content = String.join("", parts);
		// The length is the content's hex characters halved, written as a single byte in short
		// form, so content must stay under 128 bytes. For example, 8 bytes of salt give tag 04
		// then 08.
		return tag + String.format("%02x", content.length() / 2) + content;
	}

	private static byte[] hex(String hex) {
		return HexFormat.of().parseHex(hex);
	}

	private static byte[] bytes(int length) {
		byte[] b = new byte[length];
		// Different lengths use different seeds; the same length always gives the same bytes.
		new Random(length).nextBytes(b);
		return b;
	}
}
