/*
 * Checks the provider's DSA against the SUN provider. The tests cover parameter generation and its
 * encoding, signing and verifying in both directions, raw NONEwithDSA over precomputed hashes, key
 * factory conversions for public keys and for card private keys (by spec, by PKDS label and from a
 * PKCS #8 encoding), and refusal of unsupported sizes and values. @BeforeAll makes one set of
 * 512-bit parameters with the provider's generator and two key pairs over them, one from each
 * provider. Every test reads that shared static state, so keys() must run first.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.AlgIdDSA;

class DsaTest {

	static final byte[] DATA = "a message to sign".getBytes();
	static DSAParameterSpec generated; // from the provider's parameter generator, 512 bits
	static KeyPair card; // from the provider, over the generated parameters
	static KeyPair soft; // from SUN, over the same parameters

	@BeforeAll
	static void keys() throws Exception {
		Security.addProvider(new IBMJCECCA());
		AlgorithmParameterGenerator parameters = AlgorithmParameterGenerator.getInstance("DSA", "IBMJCECCA");
		parameters.init(512);
		generated = parameters.generateParameters().getParameterSpec(DSAParameterSpec.class);
		// Both pairs share p, q and g, so keys from either provider can be checked by the other.
		card = pair("IBMJCECCA", generated);
		soft = pair("SUN", generated);
	}

	static KeyPair pair(String provider, DSAParameterSpec parameters) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("DSA", provider);
		g.initialize(parameters);
		return g.generateKeyPair();
	}

	/**
	 * Each array is signed on its own, because sign() resets the Signature. sign(..., first,
	 * second) therefore returns the signature of second alone.
	 */
	static byte[] sign(String algorithm, String provider, PrivateKey key, byte[]... data) throws Exception {
		Signature s = Signature.getInstance(algorithm, provider);
		s.initSign(key);
		byte[] signature = null;
		for (byte[] d : data) { // a signature of each, the last one answered
			s.update(d);
			signature = s.sign();
		}
		return signature;
	}

	@Test
	void generatedParametersAreValidAndEncodeAsSunReadsThem() throws Exception {
		BigInteger p = generated.getP(), q = generated.getQ(), g = generated.getG();
		assertEquals(512, p.bitLength());
		assertEquals(160, q.bitLength());
		assertTrue(p.isProbablePrime(64) && q.isProbablePrime(64));
		// These check that q divides p - 1.
		assertEquals(BigInteger.ZERO, p.subtract(BigInteger.ONE).mod(q));
		assertTrue(g.compareTo(BigInteger.ONE) > 0);
		// With q prime, g > 1 and g^q mod p = 1 together mean that g has order exactly q.
		assertEquals(BigInteger.ONE, g.modPow(q, p)); // g has order q
		// p from SHA-1 hashes of the seed plus an offset, not from consecutive numbers: its top 31 bits
		// are not the 160-bit block below them plus one
		BigInteger top = BigInteger.ONE.shiftLeft(31).subtract(BigInteger.ONE);
		// Bits 480 to 510 of p (shifted by 480, masked to 31 bits) are compared with bits 320 to
		// 350 of p plus one.
		assertFalse(p.shiftRight(480).and(top).equals(p.shiftRight(320).add(BigInteger.ONE).and(top)));
		AlgorithmParameters mine = AlgorithmParameters.getInstance("DSA", "IBMJCECCA");
		mine.init(generated);
		AlgorithmParameters sun = AlgorithmParameters.getInstance("DSA", "SUN");
		// The encoding goes from this provider to SUN and back. The two encodings must then be
		// equal byte for byte, and the read-back values must be the same.
		sun.init(mine.getEncoded());
		assertEquals(p, sun.getParameterSpec(DSAParameterSpec.class).getP());
		AlgorithmParameters back = AlgorithmParameters.getInstance("DSA", "IBMJCECCA");
		back.init(sun.getEncoded());
		DSAParameterSpec read = back.getParameterSpec(DSAParameterSpec.class);
		assertEquals(q, read.getQ());
		assertEquals(g, read.getG());
		assertArrayEquals(sun.getEncoded(), back.getEncoded());
		// not initialized: the default size, 1024 bits
		DSAParameterSpec byDefault = AlgorithmParameterGenerator.getInstance("DSA", "IBMJCECCA").generateParameters()
				.getParameterSpec(DSAParameterSpec.class);
		// The default applies when generateParameters is called without init.
		assertEquals(1024, byDefault.getP().bitLength());
	}

	@Test
	void sha1WithDsaInteroperatesWithSun() throws Exception {
		assertTrue(RsaTest.verify("SHA1withDSA", "SUN", card.getPublic(), DATA, sign("SHA1withDSA", "IBMJCECCA", card.getPrivate(), DATA)));
		byte[] theirs = sign("SHA1withDSA", "SUN", soft.getPrivate(), DATA);
		assertTrue(RsaTest.verify("SHA1withDSA", "IBMJCECCA", soft.getPublic(), DATA, theirs));
		// Flipping the low bit of the last byte changes s. DER places s after r in the signature,
		// so the last byte belongs to s.
		theirs[theirs.length - 1] ^= 1; // s changed
		assertFalse(RsaTest.verify("SHA1withDSA", "IBMJCECCA", soft.getPublic(), DATA, theirs));
		// the default key pairs: the provider's own parameters of each size
		for (int size : new int[] { 512, 768, 1024 }) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("DSA", "IBMJCECCA");
			g.initialize(size);
			KeyPair pair = g.generateKeyPair();
			// initialize(int) must give parameters whose p has exactly the requested bit length.
			assertEquals(size, ((DSAPublicKey) pair.getPublic()).getParams().getP().bitLength());
			assertTrue(RsaTest.verify("SHA1withDSA", "SUN", pair.getPublic(), DATA, sign("SHA1withDSA", "IBMJCECCA", pair.getPrivate(), DATA)));
		}
	}

	@Test
	void rawDsaSignsAndVerifiesEachHashAfresh() throws Exception {
		byte[] first = MessageDigest.getInstance("SHA-1").digest(DATA);
		// second is a hash of first, so the two inputs differ. With NONEwithDSA, these digest
		// bytes are signed as they are.
		byte[] second = MessageDigest.getInstance("SHA-1").digest(first);
		byte[] signature = sign("NONEwithDSA", "IBMJCECCA", card.getPrivate(), first, second);
		// signature covers second only, so SUN verifying it over second shows that the earlier
		// signing of first left nothing behind.
		assertTrue(RsaTest.verify("NONEwithDSA", "SUN", card.getPublic(), second, signature));
		Signature verifier = Signature.getInstance("NONEwithDSA", "IBMJCECCA");
		verifier.initVerify(card.getPublic());
		verifier.update(first);
		assertTrue(verifier.verify(sign("NONEwithDSA", "IBMJCECCA", card.getPrivate(), first)));
		// verify() resets the verifier, so the update of second starts afresh. If first were still
		// held, this verify would fail.
		verifier.update(second);
		assertTrue(verifier.verify(signature));
		assertTrue(RsaTest.verify("NONEwithDSA", "IBMJCECCA", soft.getPublic(), second, sign("NONEwithDSA", "SUN", soft.getPrivate(), second)));
	}

	@Test
	void keyFactoryConversionsRoundTrip() throws Exception {
		KeyFactory factory = KeyFactory.getInstance("DSA", "IBMJCECCA");
		DSAPublicKey sun = (DSAPublicKey) soft.getPublic();
		DSAPublicKeySpec spec = factory.getKeySpec(sun, DSAPublicKeySpec.class);
		PublicKey fromSpec = factory.generatePublic(spec);
		assertArrayEquals(sun.getEncoded(), fromSpec.getEncoded());
		assertArrayEquals(sun.getEncoded(), factory.generatePublic(new X509EncodedKeySpec(sun.getEncoded())).getEncoded());
		// translateKey must keep y when it takes in a key from another provider.
		assertEquals(sun.getY(), ((DSAPublicKey) factory.translateKey(sun)).getY());
		// the private key: its spec, the key by its PKDS label, and its PKCS #8 form read back
		DSAPrivateHWKey key = (DSAPrivateHWKey) card.getPrivate();
		DSAPrivateHWKeySpec hw = factory.getKeySpec(key, DSAPrivateHWKeySpec.class);
		assertArrayEquals(key.getToken(), ((DSAPrivateHWKey) factory.generatePrivate(hw)).getToken());
		// The card key's token is read as Latin-1 text and trimmed, giving the label under which
		// the key is looked up again.
		String label = new String(key.getToken(), ByteStringCodec.latin1Charset).trim();
		DSAPrivateHWKey byLabel = (DSAPrivateHWKey) factory.generatePrivate(new KeyLabelKeySpec(label));
		assertEquals(generated.getP(), byLabel.getParams().getP());
		assertTrue(RsaTest.verify("SHA1withDSA", "SUN", card.getPublic(), DATA, sign("SHA1withDSA", "IBMJCECCA", byLabel, DATA)));
		DSAParams params = key.getParams();
		// These build a PKCS #8 PrivateKeyInfo: version 0, the DSA algorithm identifier with p, q
		// and g, and the key bytes as an octet string.
		DerOutputStream info = new DerOutputStream();
		info.putInteger(0);
		new AlgIdDSA(params.getP(), params.getQ(), params.getG()).encode(info);
		info.putOctetString(key.getKeyBytes());
		DerOutputStream pkcs8 = new DerOutputStream();
		pkcs8.write(DerValue.tag_Sequence, info);
		DSAPrivateHWKey decoded = new DSAPrivateHWKey(pkcs8.toByteArray());
		DSAPrivateHWKeySpec again = factory.getKeySpec(decoded, DSAPrivateHWKeySpec.class);
		// The key bytes in that encoding must come back as the same token, reported as the spec's
		// label.
		assertArrayEquals(key.getToken(), again.getLabel());
		assertEquals(params.getG(), again.getDSAParamSpec().getG());
	}

	@Test
	void wrongKeySizesAndValuesAreRefused() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("DSA", "IBMJCECCA");
		// 2048 bits is outside the sizes this provider generates, although SUN accepts it just
		// below.
		assertThrows(InvalidParameterException.class, () -> g.initialize(2048));
		KeyPairGenerator sun = KeyPairGenerator.getInstance("DSA", "SUN");
		sun.initialize(2048);
		DSAPublicKey big = (DSAPublicKey) sun.generateKeyPair().getPublic();
		DSAParams p = big.getParams();
		// A public key spec whose p has 2048 bits is refused by the key factory.
		assertThrows(InvalidKeySpecException.class, () -> KeyFactory.getInstance("DSA", "IBMJCECCA")
				.generatePublic(new DSAPublicKeySpec(big.getY(), p.getP(), p.getQ(), p.getG())));
		// A spec with a null y is refused, even over valid parameters.
		assertThrows(InvalidKeySpecException.class, () -> KeyFactory.getInstance("DSA", "IBMJCECCA")
				.generatePublic(new DSAPublicKeySpec(null, generated.getP(), generated.getQ(), generated.getG())));
	}
}
