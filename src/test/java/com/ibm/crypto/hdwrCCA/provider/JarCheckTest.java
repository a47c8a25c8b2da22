/*
 * Builds small jars in a temporary directory and signs them with keys and certificates made by
 * running the JDK's keytool. Each jar is then passed to the provider's jar check the way a class
 * loader would present one of its classes. The @BeforeAll step fills a single PKCS#12 keystore
 * through keytool and loads it once, and the signing helper reads its keys from it. Each jar holds
 * p/A.class and p/B.class. The tests alter entries, leave out signing, or vary the certificate
 * chain, and expect only properly signed jars with a sound chain to pass.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The provider's check of the jar it is loaded from, on small jars made here and signed with keys made by keytool. */
class JarCheckTest {

	/**
	 * The field is static so that one directory, and the keystore inside it, serves every test of
	 * the class.
	 */
	@TempDir
	static Path dir;

	/**
	 * The keystore is loaded only after keytool has written every entry, since the loaded object
	 * does not reread the file.
	 */
	static KeyStore keys;

	@BeforeAll
	static void makeKeys() throws Exception {
		// "trusted" signs the jars; "evil" has the same name and another key, and issues a leaf in that name
		keytool("-genkeypair", "-alias", "trusted", "-dname", "CN=Trusted", "-keyalg", "EC");
		// evil uses the same subject name as trusted but has a separate key pair.
		keytool("-genkeypair", "-alias", "evil", "-dname", "CN=Trusted", "-keyalg", "EC");
		keytool("-certreq", "-alias", "evil", "-dname", "CN=Leaf", "-file", dir.resolve("leaf.csr").toString());
		keytool("-gencert", "-alias", "evil", "-infile", dir.resolve("leaf.csr").toString(),
				"-outfile", dir.resolve("leaf.cer").toString());
		// "trusted" issues "ca" as a CA and "plain" as an end entity; each of them issues a certificate of "signer"
		for (String alias : new String[] { "ca", "plain", "signer" }) {
			keytool("-genkeypair", "-alias", alias, "-dname", "CN=" + alias, "-keyalg", "EC");
		}
		// bc:c=ca:true gives ca critical basic constraints marking it as a CA. plain receives no
		// such extension.
		issue("trusted", "ca", "-ext", "bc:c=ca:true");
		issue("trusted", "plain");
		issue("ca", "signer");
		// issue always writes to subject.cer, so the first certificate of signer is moved aside
		// before plain issues the second one under the same name.
		Files.move(dir.resolve("signer.cer"), dir.resolve("signer-by-ca.cer"));
		issue("plain", "signer");
		keys = KeyStore.getInstance(dir.resolve("keys.p12").toFile(), "changeit".toCharArray());
	}

	@Test
	void signedJarVerifies() throws Exception {
		assertTrue(check(signed(jar("good.jar", new byte[] { 1 }), "trusted", cert("trusted"))));
	}

	@Test
	void changedUnsignedOrAddedClassIsRefused() throws Exception {
		Path signed = signed(jar("base.jar", new byte[] { 1 }), "trusted", cert("trusted"));
		// Only B.class is rewritten, without re-signing. A.class, whose signers are passed to the
		// check, is unchanged, so for the check to fail it must look past those signers to the
		// rest of the jar.
		assertFalse(check(copy(signed, "changed.jar", "p/B.class")));
		// C.class is added after signing, so the signed manifest has no digest for it.
		assertFalse(check(copy(signed, "added.jar", "p/C.class")));
		// The jar is never signed, so it has no signers at all.
		assertFalse(check(jar("unsigned.jar", new byte[] { 1 })));
	}

	@Test
	void chainLinkedByNameOnlyIsRefused() throws Exception {
		X509Certificate leaf = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(dir.resolve("leaf.cer"))));
		// The forged leaf names trusted as its issuer, so a check that matched names only would
		// link it to trusted.
		assertEquals(cert("trusted").getSubjectX500Principal(), leaf.getIssuerX500Principal());
		assertFalse(check(signed(jar("forged.jar", new byte[] { 1 }), "evil", leaf, cert("trusted"))));
	}

	@Test
	void chainThroughAnIssuerThatIsNoCaIsRefused() throws Exception {
		// A chain through ca, which carries CA basic constraints, must pass; the same shape of
		// chain through plain must fail.
		assertTrue(check(signed(jar("by-ca.jar", new byte[] { 1 }), "signer", read("signer-by-ca.cer"), read("ca.cer"),
				cert("trusted"))));
		assertFalse(check(signed(jar("by-plain.jar", new byte[] { 1 }), "signer", read("signer.cer"), read("plain.cer"),
				cert("trusted"))));
	}

	/** The provider's path: the code source of a class from the jar, as a class loader makes it, then the check. */
	private static boolean check(Path jar) throws Exception {
		try (JarFile jf = new JarFile(jar.toFile())) {
			JarEntry a = jf.getJarEntry("p/A.class");
			// JarFile checks an entry, and getCodeSigners returns its signers, only after the
			// entry has been read to its end.
			jf.getInputStream(a).readAllBytes();
			// The jar's URL together with those signers forms the CodeSource that a class loader
			// would assign to a class from this jar.
			return IBMJCECCA.isJarVerified(new CodeSource(jar.toUri().toURL(), a.getCodeSigners()));
		}
	}

	/**
	 * Every jar gets the same two bytes for A.class; b becomes the content of B.class.
	 */
	private static Path jar(String name, byte[] b) throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().putValue("Manifest-Version", "1.0");
		Path p = dir.resolve(name);
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(p), mf)) {
			out.putNextEntry(new ZipEntry("p/A.class"));
			out.write(new byte[] { (byte) 0xCA, (byte) 0xFE });
			out.putNextEntry(new ZipEntry("p/B.class"));
			out.write(b);
		}
		return p;
	}

	private static Path signed(Path jar, String alias, X509Certificate... chain) throws Exception {
		// generateCertPath takes the list with the leaf first, followed by its issuers.
		CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(List.of(chain));
		Path p = dir.resolve("signed-" + jar.getFileName());
		try (ZipFile in = new ZipFile(jar.toFile()); OutputStream out = Files.newOutputStream(p)) {
			// The key comes from the keystore under alias, while the chain is whatever the caller
			// passes. This allows a key to be paired with a chain it does not truly belong to.
			new JarSigner.Builder((PrivateKey) keys.getKey(alias, "changeit".toCharArray()), path).build().sign(in, out);
		}
		return p;
	}

	/** A copy of the jar with one class written anew (changed, or added when it is not there), not signed again. */
	private static Path copy(Path jar, String name, String entry) throws Exception {
		Path p = dir.resolve(name);
		try (ZipFile in = new ZipFile(jar.toFile());
				JarOutputStream out = new JarOutputStream(Files.newOutputStream(p))) {
			// Each entry is rewritten with a fresh ZipEntry, so sizes and CRCs are recomputed for
			// any content that changed.
			for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements();) {
				ZipEntry z = e.nextElement();
				out.putNextEntry(new ZipEntry(z.getName()));
				// The named entry gets the single byte 2, which differs from the 1 that jar()
				// writes to B.class.
				out.write(z.getName().equals(entry) ? new byte[] { 2 } : in.getInputStream(z).readAllBytes());
			}
			// A missing entry is appended after all copied entries and has no digest in the signed
			// manifest.
			if (in.getEntry(entry) == null) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(2);
			}
		}
		return p;
	}

	/** The certificate of the subject's key issued by the issuer's key (keytool -gencert), in subject.cer. */
	private static void issue(String issuer, String subject, String... ext) throws Exception {
		// Signs subject's CSR with issuer's key into subject.cer; any ext values are passed
		// through as extra keytool options.
		keytool("-certreq", "-alias", subject, "-file", dir.resolve(subject + ".csr").toString());
		List<String> args = new ArrayList<>(List.of("-gencert", "-alias", issuer, "-infile",
				dir.resolve(subject + ".csr").toString(), "-outfile", dir.resolve(subject + ".cer").toString()));
		args.addAll(List.of(ext));
		keytool(args.toArray(new String[0]));
	}

	private static X509Certificate read(String file) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(dir.resolve(file))));
	}

	private static X509Certificate cert(String alias) throws Exception {
		// No certificate reply is ever imported, so each alias's stored certificate stays the
		// self-signed one that -genkeypair made.
		return (X509Certificate) keys.getCertificate(alias);
	}

	private static void keytool(String... args) throws Exception {
		// Runs the keytool of the JDK that is running the tests, always with the same keystore
		// file and password. KeyStore.getInstance and getKey use that password too.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "keytool", "-keystore", dir.resolve("keys.p12").toString(), "-storepass", "changeit"));
		cmd.addAll(List.of(args));
		// Error output is merged with standard output, so a failed run shows keytool's message in
		// the assertion.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps keytool from blocking on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
	}
}
