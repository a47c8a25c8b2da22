/*
 * Five nested digests hand AbstractFullHardwareSHA their algorithm name, digest length in bytes
 * and initial chaining state, and report their block size. IBMJCECCA registers each one only when
 * HardwareCapabilities reports the matching capability.
 */
package com.ibm.crypto.hdwrCCA.provider;

import java.util.HexFormat;

/**
 * The SHA message digests that AbstractFullHardwareSHA computes with the CPU's SHA instructions: each gives
 * its algorithm, digest length, initial chaining state (FIPS 180-4) and block size.
 */
public final class FullHardwareSHA {

	private FullHardwareSHA() {
	}

	/**
	 * Runs in every constructor, so each instance parses its own state. Two hex digits make one
	 * byte: 40 digits give 20 bytes for SHA-1, and 128 give 64 bytes for SHA-512.
	 */
	private static byte[] state(String hex) {
		return HexFormat.of().parseHex(hex);
	}

	public static final class SHA1 extends AbstractFullHardwareSHA {
		public SHA1() {
			super("SHA-1", 20, state("67452301efcdab8998badcfe10325476c3d2e1f0"));
		}

		@Override
		protected int getBlockSize() {
			return 64;
		}
	}

	public static final class SHA224 extends AbstractFullHardwareSHA {
		public SHA224() {
			// The state is 32 bytes although the digest is 28, because the full chaining value is
			// kept and the output is cut to the digest length.
			super("SHA-224", 28, state("c1059ed8367cd5073070dd17f70e5939ffc00b316858151164f98fa7befa4fa4"));
		}

		@Override
		protected int getBlockSize() {
			return 64;
		}
	}

	public static final class SHA256 extends AbstractFullHardwareSHA {
		public SHA256() {
			super("SHA-256", 32, state("6a09e667bb67ae853c6ef372a54ff53a510e527f9b05688c1f83d9ab5be0cd19"));
		}

		@Override
		protected int getBlockSize() {
			return 64;
		}
	}

	public static final class SHA384 extends AbstractFullHardwareSHA {
		public SHA384() {
			// The state is 64 bytes, wider than the 48-byte digest, for the same reason as in
			// SHA-224.
			super("SHA-384", 48, state("cbbb9d5dc1059ed8629a292a367cd5079159015a3070dd17152fecd8f70e5939"
					+ "67332667ffc00b318eb44a8768581511db0c2e0d64f98fa747b5481dbefa4fa4"));
		}

		/**
		 * SHA-384 and SHA-512 work on 128-byte blocks, while the three smaller digests use 64-byte
		 * blocks.
		 */
		@Override
		protected int getBlockSize() {
			return 128;
		}
	}

	public static final class SHA512 extends AbstractFullHardwareSHA {
		public SHA512() {
			super("SHA-512", 64, state("6a09e667f3bcc908bb67ae8584caa73b3c6ef372fe94f82ba54ff53a5f1d36f1"
					+ "510e527fade682d19b05688c2b3e6c1f1f83d9abfb41bd6b5be0cd19137e2179"));
		}

		@Override
		protected int getBlockSize() {
			return 128;
		}
	}
}
