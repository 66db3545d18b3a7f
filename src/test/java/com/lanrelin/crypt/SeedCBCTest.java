/*
 * Checks that SeedCBC refuses to encrypt before init. It then encrypts 16 bytes, compares the
 * first cipher block with fixed expected bytes, and decrypts back to the input.
 */
package com.lanrelin.crypt;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class SeedCBCTest {

	@Test
	void encryptsThePublishedVectorAndDecryptsBack() {
		assertThrows(IllegalStateException.class, () -> SeedCBC.encrypt("x"));
		
		byte[] plain	= new byte[16];
		for (int i = 0; i < 16; i++) plain[i] = (byte) i;
		// init sets the key and IV that the encrypt and decrypt calls below depend on.
		SeedCBC.init(new byte[16], new byte[16]);
		
		String cipher	= SeedCBC.encrypt(new String(plain));
		// The result is Base64. Only its first 16 bytes, one cipher block, are compared with the
		// expected bytes.
		byte[] first	= Arrays.copyOf(Base64.getDecoder().decode(cipher), 16);
		assertArrayEquals(new byte[] {0x5E, (byte) 0xBA, (byte) 0xC6, (byte) 0xE0, 0x05, 0x4E, 0x16, 0x68,
				0x19, (byte) 0xAF, (byte) 0xF1, (byte) 0xCC, 0x6D, 0x34, 0x6C, (byte) 0xDB}, first);
		assertEquals(new String(plain), SeedCBC.decrypt(cipher));
	}
}
