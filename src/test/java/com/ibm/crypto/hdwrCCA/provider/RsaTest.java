/*
 * Checks the provider's RSA signatures, key pair generation and key factory against the JDK.
 * Several tests read shared state made once in keys: two key pairs (card from the provider, soft
 * from SunRsaSign) and one provider KeyFactory. No test changes them. sign and verify each run a
 * full Signature round for a named provider, and jdk picks the JDK provider to compare with.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.crypto.pkcs11impl.provider.PKCS11RSAPrivateKey;
import com.ibm.pkcs11.PKCS11Object;

class RsaTest {

	/**
	 * getBytes uses the default charset, but both sides of each check sign the same array, so the
	 * text's encoding does not matter.
	 */
	static final byte[] DATA = "a message to sign".getBytes();
	static KeyPair card; // from the provider: a token key
	static KeyPair soft; // from SunRsaSign
	static KeyFactory factory;

	@BeforeAll
	static void keys() throws Exception {
		Security.addProvider(new IBMJCECCA());
		card = generator().generateKeyPair();
		KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		jdk.initialize(1024);
		soft = jdk.generateKeyPair();
		factory = KeyFactory.getInstance("RSA", "IBMJCECCA");
	}

	static KeyPairGenerator generator() throws Exception {
		// Each call returns a fresh generator at 1024 bits; tests that need a labelled key
		// re-initialise it with their own spec.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "IBMJCECCA");
		g.initialize(1024);
		return g;
	}

	/** The JDK's provider of a signature (NONEwithRSA: the RSA cipher of SunJCE). */
	static String jdk(String algorithm) {
		// Only the NONE prefix chooses SunJCE; every other algorithm in the list is compared with
		// SunRsaSign.
		return algorithm.startsWith("NONE") ? "SunJCE" : "SunRsaSign";
	}

	static byte[] sign(String algorithm, String provider, PrivateKey key, byte[] data) throws Exception {
		Signature s = Signature.getInstance(algorithm, provider);
		s.initSign(key);
		s.update(data);
		return s.sign();
	}

	static boolean verify(String algorithm, String provider, PublicKey key, byte[] data, byte[] signature) throws Exception {
		Signature s = Signature.getInstance(algorithm, provider);
		s.initVerify(key);
		s.update(data);
		return s.verify(signature);
	}

	@Test
	void eachSignatureInteroperatesWithSunRsaSign() throws Exception {
		for (String algorithm : new String[] { "MD2withRSA", "MD5withRSA", "NONEwithRSA", "SHA1withRSA", "SHA224withRSA",
				"SHA256withRSA", "SHA384withRSA", "SHA512withRSA" }) {
			// Each algorithm is checked both ways: the card key signs for the JDK to verify, and a
			// JDK signature is verified here.
			byte[] mine = sign(algorithm, "IBMJCECCA", card.getPrivate(), DATA);
			assertTrue(verify(algorithm, jdk(algorithm), card.getPublic(), DATA, mine), algorithm);
			// These PKCS #1 v1.5 signatures depend only on key and data, so the provider signing
			// with the same software key must give identical bytes.
			byte[] theirs = sign(algorithm, jdk(algorithm), soft.getPrivate(), DATA);
			assertTrue(verify(algorithm, "IBMJCECCA", soft.getPublic(), DATA, theirs), algorithm);
			// a software private key is brought onto the card to sign
			assertArrayEquals(theirs, sign(algorithm, "IBMJCECCA", soft.getPrivate(), DATA), algorithm);
		}
	}

	@Test
	void tamperedSignatureVerifiesFalse() throws Exception {
		byte[] signature = sign("SHA256withRSA", "IBMJCECCA", card.getPrivate(), DATA);
		// Flips the lowest bit of one byte, which is enough for verify to return false.
		signature[10] ^= 1;
		assertFalse(verify("SHA256withRSA", "IBMJCECCA", card.getPublic(), DATA, signature));
	}

	@Test
	void dsaKeyIsRefused() throws Exception {
		KeyPair dsa = KeyPairGenerator.getInstance("DSA", "SUN").generateKeyPair();
		Signature s = Signature.getInstance("SHA256withRSA", "IBMJCECCA");
		assertThrows(InvalidKeyException.class, () -> s.initSign(dsa.getPrivate()));
		assertThrows(InvalidKeyException.class, () -> s.initVerify(dsa.getPublic()));
	}

	@Test
	void pkdsKeyIsFoundByItsLabelAndDeleted() throws Exception {
		KeyPairGenerator g = generator();
		g.initialize(new RSAKeyParameterSpec(1024, (byte) 0, (byte) 3, "RSA.TEST.PKDS"));
		KeyPair stored = g.generateKeyPair();
		assertEquals("PKDS-LABEL", stored.getPrivate().getFormat());
		PublicKey found = factory.generatePublic(new KeyLabelKeySpec("RSA.TEST.PKDS"));
		// The public key found by label has the same encoding as the generated one, and the
		// private key found by label signs for it.
		assertArrayEquals(stored.getPublic().getEncoded(), found.getEncoded());
		RSAPrivateHWKey key = (RSAPrivateHWKey) factory.generatePrivate(new KeyLabelKeySpec("RSA.TEST.PKDS"));
		assertTrue(verify("SHA1withRSA", "SunRsaSign", found, DATA, sign("SHA1withRSA", "IBMJCECCA", key, DATA)));
		key.deletePKDSEntry();
		// Once the entry is deleted, the same label lookup throws JCECCARuntimeException.
		assertThrows(JCECCARuntimeException.class, () -> factory.generatePublic(new KeyLabelKeySpec("RSA.TEST.PKDS")));
	}

	@Test
	void sensitivePkcs11KeySignsWithTheCardKeyOfItsLabel() throws Exception {
		KeyPairGenerator g = generator();
		g.initialize(new RSAKeyParameterSpec(1024, (byte) 0, (byte) 4, "RSA.TEST.P11"));
		KeyPair stored = g.generateKeyPair();
		// The PKCS11Object carries the label of the card key made above. A signature that the
		// stored public key verifies shows that the card key under that label did the signing.
		PKCS11RSAPrivateKey p11 = new PKCS11RSAPrivateKey(
				new PKCS11Object(KeyAttributes.ATTR_FLAG, Boolean.TRUE, KeyAttributes.ATTR_LABEL, "RSA.TEST.P11"), Boolean.TRUE);
		assertTrue(verify("MD5withRSA", "SunRsaSign", stored.getPublic(), DATA, sign("MD5withRSA", "IBMJCECCA", p11, DATA)));
		((RSAPrivateHWKey) stored.getPrivate()).deletePKDSEntry();
	}

	@Test
	void keyFactoryConversionsRoundTrip() throws Exception {
		RSAPublicKey jdkPublic = (RSAPublicKey) soft.getPublic();
		PublicKey x509 = factory.generatePublic(new X509EncodedKeySpec(jdkPublic.getEncoded()));
		assertArrayEquals(jdkPublic.getEncoded(), factory.getKeySpec(x509, X509EncodedKeySpec.class).getEncoded());
		PublicKey fromSpec = factory.generatePublic(new RSAPublicKeySpec(jdkPublic.getModulus(), jdkPublic.getPublicExponent()));
		assertEquals(jdkPublic.getModulus(), factory.getKeySpec(fromSpec, RSAPublicKeySpec.class).getModulus());
		assertArrayEquals(jdkPublic.getEncoded(), factory.translateKey(jdkPublic).getEncoded());

		// SunRsaSign's CRT spec is the reference. Both import through a spec and translateKey must
		// keep all eight values.
		RSAPrivateCrtKeySpec crt = KeyFactory.getInstance("RSA", "SunRsaSign").getKeySpec(soft.getPrivate(), RSAPrivateCrtKeySpec.class);
		assertSameCrt(crt, factory.getKeySpec(factory.generatePrivate(crt), RSAPrivateCrtKeySpec.class));
		assertSameCrt(crt, factory.getKeySpec(factory.translateKey(soft.getPrivate()), RSAPrivateCrtKeySpec.class));

		// A card private key converts to a hardware spec and back to a key with the same token
		// bytes, in CCA-TOKEN format.
		RSAPrivateHWKeySpec hw = factory.getKeySpec(card.getPrivate(), RSAPrivateHWKeySpec.class);
		Key back = factory.generatePrivate(hw);
		assertArrayEquals(card.getPrivate().getEncoded(), back.getEncoded());
		assertEquals("CCA-TOKEN", back.getFormat());
	}

	/**
	 * Comparing two arrays in a fixed order reports the index of the first differing value, which
	 * names the component.
	 */
	static void assertSameCrt(RSAPrivateCrtKeySpec expected, RSAPrivateCrtKeySpec actual) {
		assertArrayEquals(new BigInteger[] { expected.getModulus(), expected.getPublicExponent(), expected.getPrivateExponent(),
				expected.getPrimeP(), expected.getPrimeQ(), expected.getPrimeExponentP(), expected.getPrimeExponentQ(),
				expected.getCrtCoefficient() },
				new BigInteger[] { actual.getModulus(), actual.getPublicExponent(), actual.getPrivateExponent(), actual.getPrimeP(),
						actual.getPrimeQ(), actual.getPrimeExponentP(), actual.getPrimeExponentQ(), actual.getCrtCoefficient() });
	}

	@Test
	void pkcs8KeyKeepsItsPublicExponentAndModulusSize() throws Exception {
		// e = 3: the private exponent is shorter than the modulus
		KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		jdk.initialize(new RSAKeyGenParameterSpec(1024, BigInteger.valueOf(3)));
		KeyPair three = jdk.generateKeyPair();
		// Imported from PKCS#8, the key must still report e = 3, and must sign so that SunRsaSign
		// verifies with the JDK public key.
		PrivateKey key = factory.generatePrivate(new PKCS8EncodedKeySpec(three.getPrivate().getEncoded()));
		assertEquals(BigInteger.valueOf(3), factory.getKeySpec(key, RSAPrivateCrtKeySpec.class).getPublicExponent());
		assertTrue(verify("SHA256withRSA", "SunRsaSign", three.getPublic(), DATA, sign("SHA256withRSA", "IBMJCECCA", key, DATA)));
	}

	@Test
	void noneWithRsaStartsAfreshAfterSignAndVerify() throws Exception {
		byte[] other = "another message".getBytes();
		Signature s = Signature.getInstance("NONEwithRSA", "IBMJCECCA");
		s.initSign(card.getPrivate());
		s.update(DATA);
		// sign resets the object, so the second signature covers only the other message, which
		// SunJCE verifies on its own.
		byte[] first = s.sign();
		s.update(other);
		byte[] second = s.sign();
		assertTrue(verify("NONEwithRSA", "SunJCE", card.getPublic(), other, second));
		s.initVerify(card.getPublic());
		s.update(DATA);
		// verify must reset too: the second check sees only the other message.
		assertTrue(s.verify(first));
		s.update(other);
		assertTrue(s.verify(second));
	}
}
