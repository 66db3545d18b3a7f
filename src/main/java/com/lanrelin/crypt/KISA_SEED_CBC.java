/*
 * Encrypts and decrypts a byte range with SEED in CBC mode through BouncyCastle. Both public
 * methods pass a direction flag to the one shared routine, which builds a new cipher on each call,
 * so calls share no state.
 */
package com.lanrelin.crypt;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED-128 CBC 모드, PKCS#5 패딩. 블록 암호 연산은 BouncyCastle의 {@link SEEDEngine}이 수행합니다.
 * @see SeedCBC
 */
public class KISA_SEED_CBC {

	private static byte[] _process(boolean encrypt, byte[] key, byte[] iv, byte[] data, int offset, int length) {
		BufferedBlockCipher cipher	= new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
		
		// getOutputSize gives an upper bound. Encrypting 16 bytes reserves 32, because a full
		// padding block is added. Decrypting 32 bytes also reserves 32, but only 16 remain once
		// the padding is stripped.
		byte[] out	= new byte[cipher.getOutputSize(length)];
		try {
			int len	= cipher.processBytes(data, offset, length, out, 0);
			len	+= cipher.doFinal(out, len);
			
			// The copy trims the buffer to the bytes actually produced. Without it, decrypted
			// results would carry trailing zeros.
			byte[] result	= new byte[len];
			System.arraycopy(out, 0, result, 0, len);
			return result;
		} catch (InvalidCipherTextException e) {
			// Bad padding or a ciphertext that is not a whole number of blocks reaches callers as
			// an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
	
	public static byte[] SEED_CBC_Encrypt(byte[] key, byte[] iv, byte[] data, int offset, int length) {
		return _process(true, key, iv, data, offset, length);
	}
	
	public static byte[] SEED_CBC_Decrypt(byte[] key, byte[] iv, byte[] data, int offset, int length) {
		return _process(false, key, iv, data, offset, length);
	}
}
