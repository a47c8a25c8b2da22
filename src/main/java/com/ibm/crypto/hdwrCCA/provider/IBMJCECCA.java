/*
 * Maps algorithm names to engine classes in this package under the name IBMJCECCA. Construction
 * first calls ensureInitialized, so HIKM and HardwareCapabilities are set up before the capability
 * queries decide which MessageDigest entries exist. Separately, isClassVerified accepts a class
 * only when it shares this provider's code source and that source passes the jar signature check.
 * The result of the jar check is cached in a static field.
 */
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

	/**
	 * Read and written only inside the synchronized ensureInitialized, so the card setup runs once
	 * per class loader.
	 */
	private static boolean initialized;

	/**
	 * Stays null until the first isOwnJarVerified call. After that it holds true or false for the
	 * life of the class, and a false result is cached too.
	 */
	private static Boolean jarVerified;

	public IBMJCECCA() {
		super("IBMJCECCA", "1.0", "CCA crypto card provider (random numbers, keys, ciphers and signatures on the card)");
		// Must come before the HardwareCapabilities getters below, since those read state that
		// this call sets up.
		ensureInitialized();
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case.
		// It is read again on every construction, so providers built later can pick a different
		// class.
		put("SecureRandom.CCARandom", PACKAGE + (Boolean.getBoolean("ibm.hwrandom.useicsfcache")
				? "SecureRandomWithCache" : "SecureRandom"));
		put("AlgorithmParameters.AES", PACKAGE + "AESParameters");
		put("AlgorithmParameters.DES", PACKAGE + "DESParameters");
		put("AlgorithmParameters.DESede", PACKAGE + "DESedeParameters");
		put("KeyGenerator.AES", PACKAGE + "AESKeyGenerator");
		put("KeyGenerator.DES", PACKAGE + "DESKeyGenerator");
		put("KeyGenerator.DESede", PACKAGE + "DESedeKeyGenerator");
		// A request for KeyGenerator TripleDES resolves to the DESede entry above.
		put("Alg.Alias.KeyGenerator.TripleDES", "DESede");
		put("Mac.HmacMD2", PACKAGE + "HmacMD2");
		put("SecretKeyFactory.HmacSHA1", PACKAGE + "HMACSHA1KeyFactory");
		// When a capability is missing, no entry is put, so a request for that digest falls
		// through to other installed providers.
		if (HardwareCapabilities.getIsSHA1jitOptimzationAvailable()) put("MessageDigest.SHA-1", PACKAGE + "FullHardwareSHA$SHA1");
		if (HardwareCapabilities.getIsSHA224jitOptimzationAvailable()) put("MessageDigest.SHA-224", PACKAGE + "FullHardwareSHA$SHA224");
		if (HardwareCapabilities.getIsSHA256jitOptimzationAvailable()) put("MessageDigest.SHA-256", PACKAGE + "FullHardwareSHA$SHA256");
		if (HardwareCapabilities.getIsSHA384jitOptimzationAvailable()) put("MessageDigest.SHA-384", PACKAGE + "FullHardwareSHA$SHA384");
		if (HardwareCapabilities.getIsSHA512jitOptimzationAvailable()) put("MessageDigest.SHA-512", PACKAGE + "FullHardwareSHA$SHA512");
		put("AlgorithmParameters.PBE", PACKAGE + "PBEParameters");
		put("AlgorithmParameters.PBEWithMD5AndTripleDES", PACKAGE + "PBEParameters");
		put("AlgorithmParameters.PBEWithHmacSHA1AndAES_128", PACKAGE + "PBES2Parameters$HmacSHA1AndAES_128");
		put("AlgorithmParameters.PBES2", PACKAGE + "PBES2Parameters$General");
		put("AlgorithmParameters.PBM", PACKAGE + "PBMParameters");
		put("SecretKeyFactory.PBE", PACKAGE + "PBEKeyFactory");
		put("KeyPairGenerator.RSA", PACKAGE + "RSAKeyPairGenerator");
		put("KeyFactory.RSA", PACKAGE + "RSAKeyFactory");
		put("Signature.MD2withRSA", PACKAGE + "MD2withRSA");
		put("Signature.MD5withRSA", PACKAGE + "MD5withRSA");
		put("Signature.NONEwithRSA", PACKAGE + "DatawithRSA");
		put("Signature.SHA1withRSA", PACKAGE + "SHA1withRSA");
		put("Signature.SHA224withRSA", PACKAGE + "SHA224withRSA");
		put("Signature.SHA256withRSA", PACKAGE + "SHA256withRSA");
		put("Signature.SHA384withRSA", PACKAGE + "SHA384withRSA");
		put("Signature.SHA512withRSA", PACKAGE + "SHA512withRSA");
		put("Cipher.AES", PACKAGE + "BlockCipherSpi$AES");
		put("Cipher.DES", PACKAGE + "BlockCipherSpi$DES");
		put("Cipher.DESede", PACKAGE + "BlockCipherSpi$DESede");
		put("AlgorithmParameterGenerator.DSA", PACKAGE + "DSAParameterGenerator");
		put("AlgorithmParameters.DSA", PACKAGE + "DSAParameters");
		put("KeyPairGenerator.DSA", PACKAGE + "DSAKeyPairGenerator");
		put("KeyFactory.DSA", PACKAGE + "DSAKeyFactory");
		put("Signature.SHA1withDSA", PACKAGE + "SHA1withDSA");
		put("Signature.NONEwithDSA", PACKAGE + "DatawithDSA");
		// Guarded by the same test as the SHA-1 entry, so the alias exists only when its target
		// does.
		if (HardwareCapabilities.getIsSHA1jitOptimzationAvailable()) put("Alg.Alias.MessageDigest.SHA", "SHA-1");
		put("AlgorithmParameters.EC", PACKAGE + "ECParameters");
		put("KeyPairGenerator.EC", PACKAGE + "ECKeyPairGenerator");
		put("KeyFactory.EC", PACKAGE + "ECKeyFactory");
		put("Signature.SHA1withECDSA", PACKAGE + "SHA1withECDSA");
		put("Cipher.AESKeyWrap", PACKAGE + "AESKeyWrap");
		put("Cipher.DESedeKeyWrap", PACKAGE + "DESedeKeyWrap");
		put("Cipher.DESedeTR31KeyWrap", PACKAGE + "DESedeTR31KeyWrap");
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
		// The code source can be null, for example for classes from the bootstrap loader; the
		// check then fails.
		CodeSource own = IBMJCECCA.class.getProtectionDomain().getCodeSource();
		// Thanks to short-circuiting, the costly jar check runs only for classes that share the
		// provider's code source.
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
		// A location ending in '/' is taken as a class directory and passes without a signature
		// check.
		if (location.getPath().endsWith("/")) {
			return true;
		}
		CodeSigner[] signers = cs.getCodeSigners();
		// An unsigned jar has no code signers and fails here.
		if (signers == null || signers.length == 0) {
			return false;
		}
		try {
			// Only the first signer's certificate path is given to the verifier. Any IOException
			// or SecurityException it throws turns into false.
			new JarCertVerifier(location).verify(
					signers[0].getSignerCertPath().getCertificates().toArray(new X509Certificate[0]));
			return true;
		} catch (IOException | SecurityException e) {
			return false;
		}
	}
}
