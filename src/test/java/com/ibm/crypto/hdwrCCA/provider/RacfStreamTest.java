/*
 * Fills key rings through RACF.connect with a CA certificate and with personal certificates for
 * card keys and for a clear RSA key. It reads each ring back through RACFInputStream and parses
 * the image as an object stream: a string, two fixed ints, an entry count, then that many
 * trusted-certificate and hardware key entries. Tokens in the entries are sealed under the ring
 * password and opened with KeyProtector. assertDigest checks the trailing SHA-1 block, which
 * covers the password, a phrase held by RACFInputStream and the image; certificate and der build
 * the test certificates by hand.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RACF key rings read into a key store image; run as on z/OS (-Dos.name=z/OS, the pom's racf-platform run). */
class RacfStreamTest {

	/**
	 * The same password opens the ring stream, unseals the tokens and starts the image digest.
	 */
	private static final char[] PASSWORD = "ring secret".toCharArray();
	private static final Charset EBCDIC = Charset.forName("IBM1047");

	@BeforeAll
	static void addProvider() {
		Security.addProvider(new IBMJCECCA());
	}

	@Test
	void ringReadsBackAsEntriesWithChainsSealedTokensAndDigest() throws Exception {
		KeyPair ca = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
		byte[] caCert = certificate("RING CA", ca.getPublic(), ca.getPrivate());
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "IBMJCECCA");
		// Card keys are created under the labels RING.RSA and RING.EC, the same labels later
		// handed to RACF in EBCDIC.
		rsa.initialize(new RSAKeyParameterSpec(1024, (byte) 0, (byte) 4, "RING.RSA"));
		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", "IBMJCECCA");
		ec.initialize(new ECHWKeyParameterSpec("secp256r1", (byte) 0, (byte) 4, "RING.EC"));
		KeyPair clear = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
		byte[] pkcs8 = clear.getPrivate().getEncoded();
		PublicKey[] keys = { rsa.generateKeyPair().getPublic(), ec.generateKeyPair().getPublic(), clear.getPublic() };
		RACF.connect("RINGUSER", "Ring1", "CA", new RACFObject(caCert, 2, "CERTAUTH", 0, null));
		RACF.connect("RINGUSER", "Ring1", "RSA label", personal("RSA", keys[0], ca, 2, label("RING.RSA")));
		RACF.connect("RINGUSER", "Ring1", "EC label", personal("EC", keys[1], ca, 9, label("RING.EC")));
		// The clear key's certificate is connected with its PKCS#8 private key bytes rather than a
		// label.
		RACF.connect("RINGUSER", "Ring1", "clear RSA", personal("CLEAR", keys[2], ca, 1, pkcs8));

		// The user is given in lower case, yet the ring connected under RINGUSER is read with all
		// four entries.
		byte[] image = new RACFInputStream("ringuser", "Ring1", PASSWORD).readAllBytes();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(image));
		assertInstanceOf(String.class, in.readObject());
		assertEquals(0x123D4ACF, in.readInt());
		assertEquals(1, in.readInt());
		Map<String, Object> entries = new HashMap<>();
		for (int n = in.readInt(); n > 0; n--) {
			Object entry = in.readObject();
			// Entries are keyed by alias, so two entries with the same alias would leave fewer
			// than four in the map.
			entries.put(entry instanceof HWKeyEntryRACF ? ((HWKeyEntryRACF) entry).alias : ((TrustedCertEntryRACF) entry).alias, entry);
		}
		assertEquals(4, entries.size());
		Certificate caRead = ((TrustedCertEntryRACF) entries.get("CA")).cert;
		assertArrayEquals(caCert, caRead.getEncoded());
		KeyProtector protector = new KeyProtector(PASSWORD);
		String[] aliases = { "RSA label", "EC label", "clear RSA" }, labels = { "RING.RSA", "RING.EC" };
		for (int i = 0; i < 3; i++) {
			HWKeyEntryRACF entry = (HWKeyEntryRACF) entries.get(aliases[i]);
			// Each key entry's chain is its own certificate, then the CA certificate, equal to the
			// one read from the trusted entry.
			assertEquals(2, entry.chain.length);
			assertArrayEquals(keys[i].getEncoded(), entry.chain[0].getPublicKey().getEncoded());
			assertEquals(caRead, entry.chain[1]);
			byte[] token = protector.unsealBytes(entry.encToken);
			if (i < 2) { // a key in the PKDS: its token is the label, in Latin-1
				// RACF handed the label in EBCDIC; the token holds the same 64 blank-padded
				// characters in Latin-1.
				assertArrayEquals(String.format("%-64s", labels[i]).getBytes(StandardCharsets.ISO_8859_1), token);
			}
		}
		// the clear key was brought onto the card: its sealed token signs for the certificate's key
		HWKeyEntryRACF clearEntry = (HWKeyEntryRACF) entries.get("clear RSA");
		// The clear key is also kept, sealed, as its PKCS#8 encoding.
		assertArrayEquals(pkcs8, protector.unsealBytes(clearEntry.encodedPrivateKey));
		PrivateKey card = KeyFactory.getInstance("RSA", "IBMJCECCA")
				.generatePrivate(new RSAPrivateHWKeySpec(protector.unsealBytes(clearEntry.encToken), (byte) 2));
		Signature signer = Signature.getInstance("SHA256withRSA", "IBMJCECCA");
		signer.initSign(card);
		// The image serves only as data to sign. SunRsaSign accepting the signature under the
		// certificate's public key shows the token holds the matching private key.
		signer.update(image);
		Signature verifier = Signature.getInstance("SHA256withRSA", "SunRsaSign");
		verifier.initVerify(keys[2]);
		verifier.update(image);
		assertTrue(verifier.verify(signer.sign()));
		assertDigest(image);
	}

	@Test
	void caNamingItselfButSignedByAnotherKeyIsNoRoot() throws Exception {
		// the ring's CA certificate names itself as issuer but is signed by another key: no chain is built on it
		KeyPair ca = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
		KeyPair other = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
		KeyPair clear = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
		// The certificate carries ca's public key but is signed with other's private key.
		RACF.connect("RINGUSER", "Ring2", "CA", new RACFObject(certificate("RING CA", ca.getPublic(), other.getPrivate()),
				2, "CERTAUTH", 0, null));
		RACF.connect("RINGUSER", "Ring2", "clear RSA", personal("CLEAR", clear.getPublic(), ca, 1,
				clear.getPrivate().getEncoded()));
		ObjectInputStream in = new ObjectInputStream(new RACFInputStream("RINGUSER", "Ring2", PASSWORD));
		// The header string and the two fixed ints are skipped; only the entries matter here.
		in.readObject();
		in.readInt();
		in.readInt();
		int keyEntries = 0;
		for (int n = in.readInt(); n > 0; n--) {
			Object entry = in.readObject();
			if (entry instanceof HWKeyEntryRACF) { // kept, with its own certificate alone
				assertEquals(1, ((HWKeyEntryRACF) entry).chain.length);
				keyEntries++;
			}
		}
		assertEquals(1, keyEntries);
	}

	@Test
	void emptyRingImageIsCoveredByItsDigest() throws Exception {
		// A ring that does not exist yields an image with zero entries rather than an error,
		// unlike a null ring name.
		byte[] image = new RACFInputStream("RINGUSER", "No such ring", PASSWORD).readAllBytes();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(image));
		in.readObject();
		assertEquals(0x123D4ACF, in.readInt());
		assertEquals(1, in.readInt());
		assertEquals(0, in.readInt());
		assertDigest(image);
	}

	@Test
	void missingRingNameIsRefused() {
		assertThrows(IOException.class, () -> new RACFInputStream("RINGUSER", null, PASSWORD));
	}

	/** The image ends in a block of the digest of the password, the class's phrase and every byte before that block. */
	private static void assertDigest(byte[] image) throws Exception {
		// Reads the private static strings table by reflection; its third element is the phrase
		// mixed into the digest.
		Field table = RACFInputStream.class.getDeclaredField("strings");
		table.setAccessible(true);
		MessageDigest sha = MessageDigest.getInstance("SHA-1", "SUN");
		sha.update(new String(PASSWORD).getBytes(StandardCharsets.UTF_16BE));
		sha.update(((String[]) table.get(null))[2].getBytes(StandardCharsets.UTF_8));
		// The last 22 bytes are left out: a 2-byte block header and the 20-byte SHA-1 value.
		sha.update(image, 0, image.length - 22);
		// 0x77 is the object stream's block-data marker, followed by its one-byte length, 20.
		assertArrayEquals(new byte[] { 0x77, 20 }, Arrays.copyOfRange(image, image.length - 22, image.length - 20));
		assertArrayEquals(sha.digest(), Arrays.copyOfRange(image, image.length - 20, image.length));
	}

	/** A key's PKDS label as RACF hands it: 64 bytes, EBCDIC, blank-padded. */
	private static byte[] label(String name) {
		// Padding with spaces to 64 before encoding keeps the blanks in EBCDIC as well; a name
		// longer than 64 characters is not cut.
		return String.format("%-64s", name).getBytes(EBCDIC);
	}

	private static RACFObject personal(String cn, PublicKey key, KeyPair ca, int keyType, byte[] privateKey) throws Exception {
		return new RACFObject(certificate(cn, key, ca.getPrivate()), 8, "RINGUSER", keyType, privateKey);
	}

	/** An X.509 v1 certificate of CN=cn for the key, issued by CN=RING CA with SHA256withRSA. */
	private static byte[] certificate(String cn, PublicKey key, PrivateKey issuerKey) throws Exception {
		byte[] alg = der(0x30, der(0x06, HexFormat.of().parseHex("2a864886f70d01010b")), new byte[] { 5, 0 });
		byte[] validity = der(0x30, der(0x17, "250101000000Z".getBytes()), der(0x17, "491231235959Z".getBytes()));
		// The serial number is the length of cn: 7 for RING CA, 3 for RSA, 2 for EC and 5 for
		// CLEAR, so the certificates in one ring differ. With no version field this is a v1
		// certificate, and the issuer is always CN=RING CA, whatever key signs it.
		byte[] tbs = der(0x30, der(0x02, new byte[] { (byte) cn.length() }), alg,
				new X500Principal("CN=RING CA").getEncoded(), validity, new X500Principal("CN=" + cn).getEncoded(),
				key.getEncoded());
		Signature s = Signature.getInstance("SHA256withRSA", "SunRsaSign");
		s.initSign(issuerKey);
		s.update(tbs);
		byte[] signature = s.sign();
		// A leading zero byte says that none of the BIT STRING's bits are unused.
		byte[] bits = new byte[signature.length + 1];
		System.arraycopy(signature, 0, bits, 1, signature.length);
		return der(0x30, tbs, alg, der(0x03, bits));
	}

	private static byte[] der(int tag, byte[]... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			body.writeBytes(part);
		}
		int n = body.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		// Lengths up to 127 take one byte, 128 to 255 take 0x81 then the byte, and larger ones
		// take 0x82 and two bytes. For example, 300 becomes 82 01 2C, since write keeps only the
		// low 8 bits of n.
		if (n > 255) {
			out.write(0x82);
			out.write(n >> 8);
		} else if (n > 127) {
			out.write(0x81);
		}
		out.write(n);
		out.writeBytes(body.toByteArray());
		return out.toByteArray();
	}
}
