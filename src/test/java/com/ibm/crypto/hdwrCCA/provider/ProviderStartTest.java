/*
 * Starts the provider and checks its CCARandom SecureRandom in several ways. It checks lookup by
 * name, filled output, a cached variant switched on by system properties, a trace that leaves out
 * the random bytes, and isClassVerified accepting only the provider's own classes. Each test adds
 * the provider itself. Security.addProvider leaves an already installed provider in place, so the
 * repeated adds do no harm.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProviderStartTest {

	@Test
	void providerStartsAndIsFoundByName() {
		Security.addProvider(new IBMJCECCA());
		Provider p = Security.getProvider("IBMJCECCA");
		assertNotNull(p);
		assertNotNull(p.getService("SecureRandom", "CCARandom"));
	}

	@Test
	void randomBytesComeFromTheCard() throws Exception {
		Security.addProvider(new IBMJCECCA());
		SecureRandom random = SecureRandom.getInstance("CCARandom", "IBMJCECCA");
		// 8195 is 8192 plus 3. The last 3 bytes being not all zero shows that a request running
		// past 8192 bytes fills its tail as well.
		byte[] a = new byte[8195];
		byte[] b = new byte[8195];
		random.nextBytes(a);
		random.nextBytes(b);
		assertFalse(Arrays.equals(a, b));
		assertFalse(Arrays.equals(Arrays.copyOfRange(a, 8192, 8195), new byte[3]));
	}

	@Test
	void cachedRandomHandsOutNoByteTwice() throws Exception {
		System.setProperty("ibm.hwrandom.useicsfcache", "true");
		System.setProperty("ibm.hwrandom.cachesize", "100");
		SecureRandom random;
		try {
			// The properties are read while this instance is made, as the cached class checked
			// below shows. They are cleared in finally so later tests start without them.
			random = SecureRandom.getInstance("CCARandom", new IBMJCECCA());
		} finally {
			System.clearProperty("ibm.hwrandom.useicsfcache");
			System.clearProperty("ibm.hwrandom.cachesize");
		}
		assertTrue(random.toString().contains("SecureRandomWithCache"));
		// draws of 30 bytes from a 100-byte cache refill it part-way again and again; a byte handed out
		// twice would show as a repeated 8-byte run
		byte[] all = new byte[30 * 40];
		for (int i = 0; i < 40; i++) {
			byte[] draw = new byte[30];
			random.nextBytes(draw);
			System.arraycopy(draw, 0, all, i * 30, 30);
		}
		Set<String> runs = new HashSet<>();
		// 1200 bytes give 1193 overlapping 8-byte windows. The set is keyed by each window's text,
		// so equal windows collide.
		for (int i = 0; i + 8 <= all.length; i++) {
			assertTrue(runs.add(Arrays.toString(Arrays.copyOfRange(all, i, i + 8))), "repeated run at " + i);
		}
	}

	@Test
	void traceHoldsNoRandomBytes(@TempDir Path dir) throws Exception {
		// the README's example with the trace on: no bytes that it prints from either variant are in the trace
		Path trace = dir.resolve("trace.txt");
		Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-Dcom.ibm.misc.Debug=hdwrCCA",
				"-cp", System.getProperty("java.class.path"), "examples/ProviderExample.java")
				.redirectError(trace.toFile()).start();
		// Stdout is read to its end before waitFor, so the child cannot block on a full pipe.
		// Stderr, where the trace goes, is written to the file.
		String out = new String(run.getInputStream().readAllBytes());
		assertEquals(0, run.waitFor(), out);
		String traced = Files.readString(trace);
		int printed = 0;
		for (String line : out.split("\n")) {
			if (line.contains("random:")) {
				byte[] random = HexFormat.of().parseHex(line.substring(line.indexOf(':') + 1).trim());
				// 15 is a multiple of 3, so these 20 Base64 characters carry no padding and are
				// also the opening characters of any longer Base64 of the same bytes.
				assertFalse(traced.contains(Base64.getEncoder().encodeToString(Arrays.copyOf(random, 15))), line);
				printed++;
			}
		}
		assertEquals(2, printed, out);
	}

	@Test
	void classCheckRefusesAnotherCodeSource() {
		assertTrue(IBMJCECCA.isClassVerified(com.ibm.crypto.hdwrCCA.provider.SecureRandom.class));
		// A class from the test's own code source and a bootstrap class are both refused.
		assertFalse(IBMJCECCA.isClassVerified(ProviderStartTest.class));
		assertFalse(IBMJCECCA.isClassVerified(String.class));
	}
}
