/*
 * Tests TR-31 key blocks through the IBMJCECCA provider: a generated DESede key is exported into a
 * block carrying two optional blocks, the block's header and optional blocks are parsed, and the
 * key is imported back and compared. export and importBack use the same KEK_VALUE, once typed
 * EXPORTER and once IMPORTER, so a block from export opens under importBack. addProvider must run
 * before any getInstance naming P. The second test checks refusals: input too short, a header
 * whose length is wrong, and a block whose MAC is altered.
 */
package com.ibm.crypto.hdwrCCA.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TR31Test {

	private static final String P = "IBMJCECCA";

	private static final byte[] KEK_VALUE = KeyWrapTest.value(16);

	@BeforeAll
	static void addProvider() {
		Security.addProvider(new IBMJCECCA());
	}

	/** A card DESede key exported under the EXPORTER as a TR-31 block with a key set ID and a time stamp. */
	static byte[] export(SecretKey key) throws Exception {
		CCAAlgorithmParameterSpec spec = new CCAAlgorithmParameterSpec();
		spec.setTR31OptionalDataBlocks(new TR31OptionalDataBlock[] { new TR31OptionalDataBlock("KS", "00604B120F9292800000"),
				new TR31OptionalDataBlock("TS", "20240101120000Z") });
		Cipher wrap = Cipher.getInstance("DESedeTR31KeyWrap", P);
		wrap.init(Cipher.WRAP_MODE, new DESedeKey("CCA-TOKEN", KeyWrapTest.kek(0, "EXPORTER", KEK_VALUE)), spec);
		return wrap.wrap(key);
	}

	/**
	 * Unwraps under an IMPORTER built from the same KEK_VALUE that export wraps under, so it
	 * accepts only blocks wrapped under that value.
	 */
	static Key importBack(byte[] block) throws Exception {
		Cipher unwrap = Cipher.getInstance("DESedeTR31KeyWrap", P);
		unwrap.init(Cipher.UNWRAP_MODE, new DESedeKey("CCA-TOKEN", KeyWrapTest.kek(0, "IMPORTER", KEK_VALUE)));
		return unwrap.unwrap(block, "DESede", Cipher.SECRET_KEY);
	}

	/** Export, read the block's header and optional blocks, import: the same key in the card. */
	@Test
	void exportParseAndImportBringBackTheSameKey() throws Exception {
		KeyGenerator kg = KeyGenerator.getInstance("DESede", P);
		kg.init(new CCAAlgorithmParameterSpec(CCAAlgorithmParameterSpec.PROTECTED), null);
		SecretKey key = kg.generateKey();
		byte[] block = export(key);

		TR31KeyBlock parsed = new TR31KeyBlock(block);
		assertEquals("B", parsed.getKeyBlockVersion());
		assertEquals(block.length, parsed.getKeyBlockLength());
		assertEquals("D0 Data encryption", parsed.getKeyUsage() + " " + parsed.getKeyUsageAsString());
		assertEquals("T Triple DES", parsed.getKeyAlgorithm() + " " + parsed.getKeyAlgorithmAsString());
		assertEquals("B Encrypt, decrypt, wrap and unwrap", parsed.getKeyMode() + " " + parsed.getKeyModeAsString());
		assertEquals("E Exportable in X9.24 form", parsed.getKeyExportability() + " " + parsed.getKeyExportabilityAsString());
		assertEquals("00", parsed.getKeyVersion());
		TR31OptionalDataBlock[] blocks = parsed.getOptDataBlocks(); // the two given, then TR-31's padding block
		// KS adds 24 characters and TS 19, 43 in all, so a 5-character PB block brings them to 48,
		// a multiple of 8.
		assertEquals(3, parsed.getNumOptDataBlocks());
		assertEquals("KS 00604B120F9292800000", blocks[0].getOptDataID() + " " + blocks[0].getOptData());
		assertEquals("TS 20240101120000Z", blocks[1].getOptDataID() + " " + blocks[1].getOptData());
		assertEquals("PB", blocks[2].getOptDataID());

		assertArrayEquals(KeyWrapTest.valueInTheCard(key), KeyWrapTest.valueInTheCard(importBack(block)));
	}

	/** Blocks the provider refuses before the card (length) and those the card refuses (header, MAC). */
	@Test
	void malformedBlocksAreRefused() throws Exception {
		// Fifteen bytes is one short of the 16-character header, so this fails before any call to
		// the card.
		assertThrows(InvalidParameterException.class, () -> new TR31KeyBlock(new byte[15]));
		// A well-formed 16-character header that claims a 99-character block while only 16 are
		// given, so the card answers 2030.
		byte[] badLength = "B0099D0TB00E0000".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(2030, assertThrows(JCECCARuntimeException.class, () -> new TR31KeyBlock(badLength)).getReasonCode());

		byte[] block = export(new DESedeKey("CCA-TOKEN", KeyWrapTest.kek(0, "DATA    ", KeyWrapTest.value(24))));
		// The MAC is checked before the key length, so altering it gives 2031 rather than 2030.
		block[block.length - 1] = (byte) (block[block.length - 1] == '0' ? '1' : '0'); // the MAC's last hex digit
		assertEquals(2031, assertThrows(JCECCARuntimeException.class, () -> importBack(block)).getReasonCode());
	}
}
