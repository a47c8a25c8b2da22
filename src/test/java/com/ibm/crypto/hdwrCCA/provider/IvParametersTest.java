/*
 * Checks that the provider's IV parameters for AES, DES and DESede encode exactly as SunJCE's do
 * and decode SunJCE's encoding back to the same IV. They must also refuse IVs of the wrong length,
 * other spec classes and malformed DER.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.Security;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class IvParametersTest {

	@BeforeAll
	static void addProvider() {
		Security.addProvider(new IBMJCECCA());
	}

	@ParameterizedTest
	@CsvSource({ "AES, 16", "DES, 8", "DESede, 8" })
	void ivEncodesAsSunJCEDoesAndDecodesBack(String algorithm, int size) throws Exception {
		byte[] iv = new byte[size];
		// Seeding Random with the size gives the same IV on every run for a given row.
		new Random(size).nextBytes(iv);
		AlgorithmParameters ours = AlgorithmParameters.getInstance(algorithm, "IBMJCECCA");
		ours.init(new IvParameterSpec(iv));
		AlgorithmParameters sun = AlgorithmParameters.getInstance(algorithm, "SunJCE");
		sun.init(new IvParameterSpec(iv));
		// Both providers must produce the identical DER OCTET STRING for the same IV.
		assertArrayEquals(sun.getEncoded(), ours.getEncoded());

		AlgorithmParameters decoded = AlgorithmParameters.getInstance(algorithm, "IBMJCECCA");
		decoded.init(sun.getEncoded());
		assertArrayEquals(iv, decoded.getParameterSpec(IvParameterSpec.class).getIV());
	}

	@ParameterizedTest
	@CsvSource({ "AES, 16", "DES, 8", "DESede, 8" })
	void wrongLengthsSpecsAndEncodingsAreRefused(String algorithm, int size) throws Exception {
		AlgorithmParameters params = AlgorithmParameters.getInstance(algorithm, "IBMJCECCA");
		// size + 8 never matches the block size: it gives 24 bytes for AES and 16 for DES and
		// DESede.
		assertThrows(InvalidParameterSpecException.class, () -> params.init(new IvParameterSpec(new byte[size + 8])));
		assertThrows(InvalidParameterSpecException.class, () -> params.init(new RC2ParameterSpec(40, new byte[size])));
		// an OCTET STRING one byte short, one with a byte after it, and a value that is no OCTET STRING
		assertThrows(IOException.class, () -> params.init(encoded(size - 1)));
		// copyOf pads with zeros up to size + 3, one byte more than the size + 2 that a valid
		// encoding takes.
		assertThrows(IOException.class, () -> params.init(Arrays.copyOf(encoded(size), size + 3)));
		// Tag 5 is the DER NULL, not an OCTET STRING.
		assertThrows(IOException.class, () -> params.init(new byte[] { 5, 0 }));

		// A valid IV is set first, so the final refusal depends only on the requested class.
		params.init(new IvParameterSpec(new byte[size]));
		assertThrows(InvalidParameterSpecException.class, () -> params.getParameterSpec(RC2ParameterSpec.class));
	}

	/**
	 * Builds a DER OCTET STRING: tag 4, a one-byte short-form length, then zero bytes. This suits
	 * the lengths used here, all below 128.
	 */
	private static byte[] encoded(int length) {
		byte[] der = new byte[length + 2];
		der[0] = 4;
		der[1] = (byte) length;
		return der;
	}
}
