/*
 * Exercises the provider's EC support against the JDK's SunEC and against BouncyCastle. It covers
 * parameter encoding, signatures passed between providers, key factory conversions, keys stored
 * under PKDS labels, and refused curves. The @BeforeAll step registers the provider and builds
 * state that the tests share: a provider key pair, a SunEC pair on secp256r1 and the provider's
 * key factory. The sign and verify helpers hash the same fixed message with SHA1withECDSA, so any
 * two providers can be checked against each other. Tests that store a key under a label delete
 * that entry at their end.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.crypto.pkcs11impl.provider.PKCS11PrivateKey;
import com.ibm.pkcs11.PKCS11Object;

class EcTest {

	/**
	 * Signer and verifier always hash these same bytes, so the platform charset used by getBytes
	 * does not affect any result.
	 */
	static final byte[] DATA = "a message to sign".getBytes();
	static KeyPair card; // from the provider: a token key on P-256
	static KeyPair soft; // from SunEC
	/**
	 * The provider's EC key factory, shared by the conversion test and the label tests.
	 */
	static KeyFactory factory;

	@BeforeAll
	static void keys() throws Exception {
		// addProvider appends the provider to the end of the list, which is why every lookup below
		// names its provider explicitly.
		Security.addProvider(new IBMJCECCA());
		// No initialize call is made here, so this pair comes from the generator's default
		// settings.
		card = KeyPairGenerator.getInstance("EC", "IBMJCECCA").generateKeyPair();
		KeyPairGenerator jdk = KeyPairGenerator.getInstance("EC", "SunEC");
		// secp256r1 is the SECG name of NIST P-256.
		jdk.initialize(new ECGenParameterSpec("secp256r1"));
		soft = jdk.generateKeyPair();
		factory = KeyFactory.getInstance("EC", "IBMJCECCA");
	}

	/**
	 * Each call uses a fresh Signature from the named provider, so no state carries over between
	 * calls. The result is the DER SEQUENCE of r and s that SHA1withECDSA produces in JCA.
	 */
	static byte[] sign(String provider, PrivateKey key) throws Exception {
		Signature s = Signature.getInstance("SHA1withECDSA", provider);
		s.initSign(key);
		s.update(DATA);
		return s.sign();
	}

	/**
	 * The counterpart of sign, also on a fresh Signature object, so a signature made by one
	 * provider can be checked by another.
	 */
	static boolean verify(String provider, PublicKey key, byte[] signature) throws Exception {
		Signature s = Signature.getInstance("SHA1withECDSA", provider);
		s.initVerify(key);
		s.update(DATA);
		return s.verify(signature);
	}

	static AlgorithmParameters parameters(String provider) throws Exception {
		return AlgorithmParameters.getInstance("EC", provider);
	}

	/**
	 * SunEC turns a curve name into explicit numbers: field, coefficients, generator, order and
	 * cofactor. These serve as the reference the provider's output is compared against.
	 */
	static ECParameterSpec sunEc(String curve) throws Exception {
		AlgorithmParameters p = parameters("SunEC");
		p.init(new ECGenParameterSpec(curve));
		return p.getParameterSpec(ECParameterSpec.class);
	}

	/**
	 * EllipticCurve and ECPoint compare by value, so two specs built by different providers match
	 * exactly when their numbers match.
	 */
	static void assertSameCurve(ECParameterSpec expected, ECParameterSpec actual) {
		assertEquals(expected.getCurve(), actual.getCurve());
		assertEquals(expected.getGenerator(), actual.getGenerator());
		assertEquals(expected.getOrder(), actual.getOrder());
		assertEquals(expected.getCofactor(), actual.getCofactor());
	}

	/**
	 * The decode direction of each round trip: the provider parses the DER bytes and returns them
	 * as explicit parameters.
	 */
	static ECParameterSpec decoded(byte[] encoding) throws Exception {
		AlgorithmParameters p = parameters("IBMJCECCA");
		p.init(encoding);
		return p.getParameterSpec(ECParameterSpec.class);
	}

	@Test
	void parametersByNameAndExplicitRoundTrip() throws Exception {
		// For each named curve, both providers must emit the same bytes, and SunEC encodes a named
		// curve as its OID. The provider must also decode SunEC's bytes back to the numbers SunEC
		// holds.
		for (String curve : new String[] { "secp256r1", "secp384r1", "secp521r1" }) {
			AlgorithmParameters mine = parameters("IBMJCECCA");
			mine.init(new ECGenParameterSpec(curve));
			AlgorithmParameters jdk = parameters("SunEC");
			jdk.init(new ECGenParameterSpec(curve));
			assertArrayEquals(jdk.getEncoded(), mine.getEncoded(), curve);
			assertSameCurve(sunEc(curve), decoded(jdk.getEncoded()));
		}
		// a curve the card does not name is encoded explicitly (X9.62 SpecifiedECDomain, prime field)
		ECParameterSpec explicit = sunEc("secp128r2");
		AlgorithmParameters mine = parameters("IBMJCECCA");
		mine.init(explicit);
		byte[] encoding = mine.getEncoded();
		// 0x30 is the DER SEQUENCE tag, whereas a named-curve encoding starts with the OBJECT
		// IDENTIFIER tag 0x06. So this shows that the explicit form was chosen.
		assertEquals(0x30, encoding[0]);
		assertSameCurve(explicit, decoded(encoding));
	}

	@Test
	void explicitParametersWithoutCofactorGetItComputed() throws Exception {
		AlgorithmParameters mine = parameters("IBMJCECCA");
		mine.init(sunEc("secp128r2"));
		byte[] encoding = mine.getEncoded();
		// drop the trailing INTEGER 4 (cofactor, OPTIONAL in X9.62) from the short-form SEQUENCE
		assertArrayEquals(new byte[] { 2, 1, 4 }, Arrays.copyOfRange(encoding, encoding.length - 3, encoding.length));
		byte[] withoutCofactor = Arrays.copyOf(encoding, encoding.length - 3);
		// The outer length sits in the single byte at index 1, so lowering it by the 3 removed
		// bytes keeps the DER consistent.
		withoutCofactor[1] -= 3;
		// With the cofactor field absent, the decoder must work the cofactor out from the curve
		// and still report 4.
		assertEquals(4, decoded(withoutCofactor).getCofactor());
	}

	@Test
	void signaturesInteroperateWithSunEc() throws Exception {
		// First the token key signs and SunEC verifies; then a SunEC signature is checked by the
		// provider.
		assertTrue(verify("SunEC", card.getPublic(), sign("IBMJCECCA", card.getPrivate())));
		assertTrue(verify("IBMJCECCA", soft.getPublic(), sign("SunEC", soft.getPrivate())));
		// a software private key is brought onto the card to sign
		assertTrue(verify("SunEC", soft.getPublic(), sign("IBMJCECCA", soft.getPrivate())));
		byte[] tampered = sign("SunEC", soft.getPrivate());
		// The flipped bit leaves the DER structure intact, so verification reaches the signature
		// math and must return false instead of failing on format.
		tampered[10] ^= 1; // within r
		assertFalse(verify("IBMJCECCA", soft.getPublic(), tampered));
	}

	@Test
	void smallAndBrainpoolCurvesSignAndBouncyCastleVerifies() throws Exception {
		// The Provider object is passed straight to getInstance, which lets BouncyCastle be used
		// without registering it.
		java.security.Provider bc = new org.bouncycastle.jce.provider.BouncyCastleProvider(); // not installed
		for (String curve : new String[] { "secp192r1", "secp224r1", "brainpoolP320r1" }) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "IBMJCECCA");
			g.initialize(new ECGenParameterSpec(curve));
			KeyPair pair = g.generateKeyPair();
			Signature s = Signature.getInstance("SHA1withECDSA", bc);
			// BouncyCastle rebuilds the public key from the provider's X.509 encoding, so the
			// encoding of each curve, Brainpool included, must be readable outside the provider.
			s.initVerify(KeyFactory.getInstance("EC", bc).generatePublic(new X509EncodedKeySpec(pair.getPublic().getEncoded())));
			byte[] signature = sign("IBMJCECCA", pair.getPrivate());
			s.update(DATA);
			assertTrue(s.verify(signature), curve);
			// After verify, a Signature returns to its state right after initVerify. The same
			// signature checked over different data must therefore fail.
			s.update("other data".getBytes());
			assertFalse(s.verify(signature), curve);
		}
	}

	@Test
	void keyFactoryConversionsRoundTrip() throws Exception {
		java.security.interfaces.ECPublicKey jdkPublic = (java.security.interfaces.ECPublicKey) soft.getPublic();
		// An X.509 encoding goes in and must come back out byte for byte through getKeySpec.
		PublicKey x509 = factory.generatePublic(new X509EncodedKeySpec(jdkPublic.getEncoded()));
		assertArrayEquals(jdkPublic.getEncoded(), factory.getKeySpec(x509, X509EncodedKeySpec.class).getEncoded());
		PublicKey fromSpec = factory.generatePublic(new ECPublicKeySpec(jdkPublic.getW(), jdkPublic.getParams()));
		assertEquals(jdkPublic.getW(), factory.getKeySpec(fromSpec, ECPublicKeySpec.class).getW());
		// Translating a SunEC public key must keep its encoding unchanged.
		assertArrayEquals(jdkPublic.getEncoded(), factory.translateKey(jdkPublic).getEncoded());

		// On the private side, every path must give back the same scalar s: PKCS#8 bytes, an
		// ECPrivateKeySpec, or translateKey.
		BigInteger s = ((ECPrivateKey) soft.getPrivate()).getS();
		PrivateKey pkcs8 = factory.generatePrivate(new PKCS8EncodedKeySpec(soft.getPrivate().getEncoded()));
		assertEquals(s, factory.getKeySpec(pkcs8, ECPrivateKeySpec.class).getS());
		PrivateKey fromS = factory.generatePrivate(new ECPrivateKeySpec(s, jdkPublic.getParams()));
		assertEquals(s, factory.getKeySpec(fromS, ECPrivateKeySpec.class).getS());
		assertEquals(s, factory.getKeySpec(factory.translateKey(soft.getPrivate()), ECPrivateKeySpec.class).getS());

		// A token private key is read out as its hardware spec. A key built back from that spec
		// must have the same encoding, report the CCA-TOKEN format, and still sign.
		ECPrivateHWKeySpec hw = factory.getKeySpec(card.getPrivate(), ECPrivateHWKeySpec.class);
		PrivateKey back = factory.generatePrivate(hw);
		assertArrayEquals(card.getPrivate().getEncoded(), back.getEncoded());
		assertEquals("CCA-TOKEN", back.getFormat());
		assertTrue(verify("SunEC", card.getPublic(), sign("IBMJCECCA", back)));
	}

	@Test
	void pkdsKeyIsFoundByItsLabelAndDeleted() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "IBMJCECCA");
		// A key generated with a label is stored under that label, and its private key reports the
		// PKDS-LABEL format instead of a token format.
		g.initialize(new ECHWKeyParameterSpec("secp521r1", (byte) 0, (byte) 3, "EC.TEST.PKDS"));
		KeyPair stored = g.generateKeyPair();
		assertEquals("PKDS-LABEL", stored.getPrivate().getFormat());
		// The public key is found from the label alone and must equal the one returned at
		// generation.
		PublicKey found = factory.generatePublic(new KeyLabelKeySpec("EC.TEST.PKDS"));
		assertArrayEquals(stored.getPublic().getEncoded(), found.getEncoded());
		ECPrivateHWKey key = (ECPrivateHWKey) factory.generatePrivate(new KeyLabelKeySpec("EC.TEST.PKDS"));
		assertTrue(verify("SunEC", found, sign("IBMJCECCA", key)));
		// The returned label is trimmed before comparing, so trailing spaces in it do not count.
		assertEquals("EC.TEST.PKDS", factory.getKeySpec(key, KeyLabelKeySpec.class).getLabelString().trim());
		// For this label-held key, a request for an ECPrivateKeySpec is refused with
		// InvalidKeySpecException.
		assertThrows(InvalidKeySpecException.class, () -> factory.getKeySpec(key, ECPrivateKeySpec.class));
		key.deletePKDSEntry();
		// Once the entry is deleted, the label no longer resolves, and the lookup fails with the
		// provider's runtime exception.
		assertThrows(JCECCARuntimeException.class, () -> factory.generatePublic(new KeyLabelKeySpec("EC.TEST.PKDS")));
	}

	/** A sensitive EC key of a PKCS#11 token, known by the label of a key in the PKDS. */
	static final class Pkcs11EcKey extends PKCS11PrivateKey implements ECPrivateKey {
		private static final long serialVersionUID = 1L;

		Pkcs11EcKey(String label) {
			// The key is built from attributes alone: a flag set to true and the label, with a
			// second argument of true. No key value is passed in.
			super(new PKCS11Object(KeyAttributes.ATTR_FLAG, Boolean.TRUE, KeyAttributes.ATTR_LABEL, label), Boolean.TRUE);
		}

		@Override
		public String getAlgorithm() {
			return "EC";
		}

		@Override
		public BigInteger getS() {
			return null;
		}

		@Override
		public ECParameterSpec getParams() {
			return null;
		}
	}

	@Test
	void sensitivePkcs11KeySignsByItsLabelButIsNotTranslated() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "IBMJCECCA");
		g.initialize(new ECHWKeyParameterSpec("secp384r1", (byte) 0, (byte) 4, "EC.TEST.P11"));
		KeyPair stored = g.generateKeyPair();
		// The wrapper names the label the generator just stored the pair under. Its signature must
		// verify with the stored public key.
		Pkcs11EcKey p11 = new Pkcs11EcKey("EC.TEST.P11");
		assertTrue(verify("SunEC", stored.getPublic(), sign("IBMJCECCA", p11)));
		// The same key that was accepted for signing is refused by translateKey.
		assertThrows(InvalidKeyException.class, () -> factory.translateKey(p11));
		((ECPrivateHWKey) stored.getPrivate()).deletePKDSEntry();
	}

	@Test
	void unknownCurveIsRefused() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "IBMJCECCA");
		// 255 is refused by initialize(int) with the unchecked InvalidParameterException, the type
		// that method declares for bad sizes.
		assertThrows(InvalidParameterException.class, () -> g.initialize(255));
		// secp256k1 is refused whether it is asked for by name or through the hardware key spec.
		assertThrows(InvalidAlgorithmParameterException.class, () -> g.initialize(new ECGenParameterSpec("secp256k1")));
		assertThrows(InvalidAlgorithmParameterException.class,
				() -> g.initialize(new ECHWKeyParameterSpec("secp256k1", (byte) 2, (byte) 3, null)));
		// An unknown name given to AlgorithmParameters is reported as an
		// InvalidParameterSpecException.
		assertThrows(InvalidParameterSpecException.class, () -> parameters("IBMJCECCA").init(new ECGenParameterSpec("nope")));
	}

	@Test
	void labelOfAnRsaKeyIsNoEcPublicKey() throws Exception {
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "IBMJCECCA");
		rsa.initialize(new RSAKeyParameterSpec(512, (byte) 0, (byte) 3, "EC.TEST.RSA"));
		KeyPair stored = rsa.generateKeyPair();
		// The label exists but holds an RSA key, so reading it as an EC public key is refused as
		// an invalid key spec.
		assertThrows(InvalidKeySpecException.class, () -> factory.generatePublic(new KeyLabelKeySpec("EC.TEST.RSA")));
		((RSAPrivateHWKey) stored.getPrivate()).deletePKDSEntry();
	}
}
