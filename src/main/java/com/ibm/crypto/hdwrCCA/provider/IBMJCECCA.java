package com.ibm.crypto.hdwrCCA.provider;

import java.security.CodeSource;
import java.security.Provider;

/**
 * The provider: its engines keep their keys on a CCA crypto card, reached through HIKM.
 * Load it with {@code Security.addProvider(new IBMJCECCA())} or from the java.security file.
 */
public final class IBMJCECCA extends Provider {

	private static final long serialVersionUID = 1L;

	private static final String PACKAGE = "com.ibm.crypto.hdwrCCA.provider.";

	private static boolean initialized;

	public IBMJCECCA() {
		super("IBMJCECCA", "1.0", "CCA crypto card provider (random numbers, keys, ciphers and signatures on the card)");
		ensureInitialized();
		put("SecureRandom.CCARandom", PACKAGE + (Boolean.getBoolean("ibm.hwrandom.useicsfcache")
				? "SecureRandomWithCache" : "SecureRandom"));
		put("KeyGenerator.AES", PACKAGE + "AESKeyGenerator");
		put("KeyGenerator.DES", PACKAGE + "DESKeyGenerator");
		put("KeyGenerator.DESede", PACKAGE + "DESedeKeyGenerator");
		put("Alg.Alias.KeyGenerator.TripleDES", "DESede");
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
	 * Answers whether a class comes from the provider's own code source.
	 */
	static boolean isClassVerified(Class<?> c) {
		CodeSource own = IBMJCECCA.class.getProtectionDomain().getCodeSource();
		return own != null && own.equals(c.getProtectionDomain().getCodeSource());
	}
}
