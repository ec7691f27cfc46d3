/*
 * Tests ControlManager's string-returning calls against the stub. These calls are sign and verify,
 * encrypt and decrypt, and the two PIN translations to a ZPK. A call that fails inside must return
 * null. The PIN tests rebuild the expected block by the stub's rules and encrypt it locally to
 * compare.
 */
package com.dalrevex.pufa;

import static com.dalrevex.EsscStubProcess.IP;
import static com.dalrevex.EsscStubProcess.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dalrevex.EsscStubProcess;

public class ControlManagerTest {
	private static final String TEXT = hex("hello ESSC".getBytes());
	private static ControlManager manager;

	@BeforeClass
	public static void startStub() throws Exception {
		// One manager for all tests, built from the stub's address once the stub is running.
		manager = new ControlManager(IP, EsscStubProcess.port());
	}

	// The stand-in's ZPK rule: the first 16 bytes of SHA-256 of the name, as a double-length 3DES key.
	private static String underZpk(String zpkName, byte[] block) throws Exception {
		byte[] k = MessageDigest.getInstance("SHA-256").digest(zpkName.getBytes("UTF-8"));
		// Pads the 16 digest bytes to 24 and copies the first 8 to the end, giving the K1 K2 K1
		// layout of a double-length 3DES key.
		byte[] key = Arrays.copyOf(k, 24);
		System.arraycopy(k, 0, key, 16, 8);
		// ECB with no padding needs the block to be a multiple of 8 bytes, true of the 8- and
		// 16-byte blocks used here.
		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
		return hex(des.doFinal(block));
	}

	@Test
	public void signVerifyEncryptDecrypt() {
		String sign = manager.vkSign("cm.sign", 1, "01", "user", TEXT);
		// A good signature comes back as the text "success".
		assertEquals("success", manager.pkVerify("cm.sign", "01", "user", TEXT, sign));

		String cipherData = manager.pkEncrypt("cm.rsa", "1", TEXT);
		// Standard output is captured so the test can check that vkDecrypt does not print the
		// plain text.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			assertEquals(TEXT, manager.vkDecrypt("cm.rsa", "1", cipherData));
		} finally {
			// Restored in finally, so a failing assertion doesn't leave later tests writing into
			// the buffer.
			System.setOut(stdout);
		}
		assertFalse(printed.toString().contains(TEXT));
	}

	@Test
	public void aCallThatThrowsGivesNullNotAnEarlierResult() {
		// a request over CommWithServer's 4096-byte buffer makes the call throw
		String big = hex(new byte[3000]);
		// A good call first, so each null below shows no earlier result is handed back.
		assertNotNull(manager.vkSign("cm.sign", 1, "01", "user", TEXT));
		assertNull(manager.vkSign("cm.sign", 1, "01", "user", big));
		assertNull(manager.pkVerify("cm.sign", "01", "user", big, "00"));
		assertNull(manager.vkDecrypt("cm.rsa", "1", big));
		assertNull(manager.pinTransForZpk("cm.pin", "cm.zpk", "6222020200112233445", big, 1));
		assertNull(manager.charTransForZpk("cm.pin", "cm.zpk", "6222020200112233445", big, 1));
	}

	@Test
	public void digitPinTranslatesToAnIsoFormat0Block() throws Exception {
		// "123456" as hex text, encrypted under cm.pin's public key.
		String pinByPK = manager.pkEncrypt("cm.pin", "1", hex("123456".getBytes()));
		// PIN field 06123456FFFFFFFF xor account field 0000020011223344
		byte[] block = { 0x06, 0x12, 0x36, 0x56, (byte) 0xEE, (byte) 0xDD, (byte) 0xCC, (byte) 0xBB };
		// The account 6222020200112233445 loses its check digit 5; its rightmost 12 digits,
		// 020011223344, behind 0000, give the account field.
		assertEquals(underZpk("cm.zpk", block),
				manager.pinTransForZpk("cm.pin", "cm.zpk", "6222020200112233445", pinByPK, 1));
	}

	@Test
	public void charPinTranslatesToAPaddedBlock() throws Exception {
		String pinByPK = manager.pkEncrypt("cm.pin", "1", hex("ab 12".getBytes()));
		// 16 bytes of 0xFF with the 5 characters of "ab 12" over the first 5.
		byte[] block = new byte[16];
		Arrays.fill(block, (byte) 0xFF);
		System.arraycopy("ab 12".getBytes(), 0, block, 0, 5);
		assertEquals(underZpk("cm.zpk", block),
				manager.charTransForZpk("cm.pin", "cm.zpk", "6222020200112233445", pinByPK, 1));
	}
}
