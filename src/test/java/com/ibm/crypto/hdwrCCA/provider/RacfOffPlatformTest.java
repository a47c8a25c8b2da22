package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.Security;

import org.junit.jupiter.api.Test;

/** Off z/OS (the default test run) there are no RACF key rings to read. */
class RacfOffPlatformTest {

	@Test
	void streamIsRefusedOffZos() {
		Security.addProvider(new IBMJCECCA());
		assertThrows(UnsupportedOperationException.class, () -> new RACFInputStream("RINGUSER", "Ring1", "pw".toCharArray()));
	}
}
