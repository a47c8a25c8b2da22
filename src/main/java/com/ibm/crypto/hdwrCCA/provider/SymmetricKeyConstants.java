package com.ibm.crypto.hdwrCCA.provider;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The usages and the kinds of keys of the symmetric keys the card holds.
 */
public final class SymmetricKeyConstants {

	private SymmetricKeyConstants() {
	}

	/**
	 * What a key generated, wrapped or unwrapped on the card may be used for: OP_ keys are kept by the card
	 * (internal tokens); the OPEX_ usages make a key-encrypting key pair, one key kept (the first usage) and
	 * its partner enciphered under a key-encrypting key for another system (the second usage).
	 */
	public enum KeyUsage {
		OP_DATA, OP_CIPHER, OP_EXPORTER, OP_IMPORTER, OPEX_EXPORTER_IMPORTER, OPEX_IMPORTER_EXPORTER;

		private static final Set<KeyUsage> SUPPORTED = Collections.unmodifiableSet(EnumSet.allOf(KeyUsage.class));

		/** The usages the provider supports. */
		public static Set<KeyUsage> supportedUsages() {
			return SUPPORTED;
		}
	}

	/** How a key is held: stored in the CKDS under a label, as a CCA token (protected), or in the clear. */
	public enum KeyType {
		CKDS, PROTECTED, CLEAR;

		/**
		 * The kind of key for a CCAAlgorithmParameterSpec hardware type (CKDS, PROTECTED, CLEAR), or
		 * {@code defaultType} for any other value.
		 */
		public static KeyType fromHwType(byte hwType, KeyType defaultType) {
			switch (hwType) {
			case CCAAlgorithmParameterSpec.CKDS:
				return CKDS;
			case CCAAlgorithmParameterSpec.PROTECTED:
				return PROTECTED;
			case CCAAlgorithmParameterSpec.CLEAR:
				return CLEAR;
			default:
				return defaultType;
			}
		}
	}
}
