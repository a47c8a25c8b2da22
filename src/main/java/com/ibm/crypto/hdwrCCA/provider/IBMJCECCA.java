package com.ibm.crypto.hdwrCCA.provider;

import java.io.IOException;
import java.net.URL;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.Provider;
import java.security.cert.X509Certificate;

/**
 * The provider: its engines keep their keys on a CCA crypto card, reached through HIKM.
 * Load it with {@code Security.addProvider(new IBMJCECCA())} or from the java.security file.
 */
public final class IBMJCECCA extends Provider {

	private static final long serialVersionUID = 1L;

	private static final String PACKAGE = "com.ibm.crypto.hdwrCCA.provider.";

	private static boolean initialized;

	private static Boolean jarVerified;

	public IBMJCECCA() {
		super("IBMJCECCA", "1.0", "CCA crypto card provider (random numbers, keys, ciphers and signatures on the card)");
		ensureInitialized();
		put("SecureRandom.CCARandom", PACKAGE + (Boolean.getBoolean("ibm.hwrandom.useicsfcache")
				? "SecureRandomWithCache" : "SecureRandom"));
		put("AlgorithmParameters.AES", PACKAGE + "AESParameters");
		put("AlgorithmParameters.DES", PACKAGE + "DESParameters");
		put("AlgorithmParameters.DESede", PACKAGE + "DESedeParameters");
		put("KeyGenerator.AES", PACKAGE + "AESKeyGenerator");
		put("KeyGenerator.DES", PACKAGE + "DESKeyGenerator");
		put("KeyGenerator.DESede", PACKAGE + "DESedeKeyGenerator");
		put("Alg.Alias.KeyGenerator.TripleDES", "DESede");
		put("Cipher.AES", PACKAGE + "BlockCipherSpi$AES");
		put("Cipher.DES", PACKAGE + "BlockCipherSpi$DES");
		put("Cipher.DESede", PACKAGE + "BlockCipherSpi$DESede");
	}

	/**
	 * Starts the provider once: the card answers (HIKM loads its library) and its capabilities are read.
	 */
	static synchronized void ensureInitialized() {
		if (!initialized) {
			new HIKM();
			new HardwareCapabilities();
			initialized = true;
		}
	}

	/**
	 * Answers whether a class comes from the provider's own code source, and that code source, when it is a
	 * jar, has passed JarCertVerifier (checked once).
	 */
	static boolean isClassVerified(Class<?> c) {
		CodeSource own = IBMJCECCA.class.getProtectionDomain().getCodeSource();
		return own != null && own.equals(c.getProtectionDomain().getCodeSource()) && isOwnJarVerified(own);
	}

	private static synchronized boolean isOwnJarVerified(CodeSource own) {
		if (jarVerified == null) {
			jarVerified = isJarVerified(own);
		}
		return jarVerified;
	}

	/**
	 * A directory (a location ending in '/') passes as it is. A jar passes when it is signed and
	 * JarCertVerifier finds every entry signed by a chain up to the certificates that signed this code source.
	 */
	static boolean isJarVerified(CodeSource cs) {
		URL location = cs.getLocation();
		if (location.getPath().endsWith("/")) {
			return true;
		}
		CodeSigner[] signers = cs.getCodeSigners();
		if (signers == null || signers.length == 0) {
			return false;
		}
		try {
			new JarCertVerifier(location).verify(
					signers[0].getSignerCertPath().getCertificates().toArray(new X509Certificate[0]));
			return true;
		} catch (IOException | SecurityException e) {
			return false;
		}
	}
}
