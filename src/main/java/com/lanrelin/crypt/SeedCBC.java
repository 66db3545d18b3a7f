package com.lanrelin.crypt;

import org.apache.commons.codec.binary.Base64;

public class SeedCBC extends KISA_SEED_CBC {
	
	private static byte[] pbUserKey;
	private static byte[] bszIV;
	
	private static boolean active;
	
	/**
	 * <h1>Initialize encryption module.</h1>
	 * <p/>
	 * <blockquote>userKey, IV 입력 후 최초로 한번만 실행할 것<br/>
	 * <strong>입력값은 16자리로 함</strong></blockquote>
	 */
	public static void init( String userKey, String IV ) throws NullPointerException, IllegalArgumentException {
		if( userKey.length()!=16 )	throw new IllegalArgumentException("UserKey length must be 16.");
		if( IV.length()!=16 )		throw new IllegalArgumentException("IV length must be 16.");
		
		pbUserKey	= userKey.getBytes();
		bszIV		= IV.getBytes();
		
		active		= true;
	}
	
	public static void init( byte[] userKey, byte[] IV ) throws NullPointerException, IllegalArgumentException {
		pbUserKey	= userKey;
		bszIV		= IV;
		
		active		= true;
	}
	
	/**
	 * <h1>실제 암호화 수행</h1>
	 * 
	 * @param plain plain text, null is treated as empty
	 * @param isCRLF keep the Base64 output untrimmed
	 * @return Base64 encoded cipher text
	 */
	public static String encrypt( String plain, boolean isCRLF ) throws IllegalStateException {
		if( !active ) throw new IllegalStateException("It's not yet initialized with userKey and IV. Refer to SeedCBC.init(String userKey, String IV).");
		
		byte[] text		= (plain==null ?"" :plain).getBytes();
		byte[] cipher	= SEED_CBC_Encrypt(pbUserKey, bszIV, text, 0, text.length);
		
		return	isCRLF ?Base64.encodeBase64String(cipher) :Base64.encodeBase64String(cipher).trim();
	}
	
	public static String encrypt( String plain ) throws IllegalStateException {
		return encrypt(plain, false);
	}
	
	/**
	 * <h1>Decrypt Cipher text</h1>
	 * 
	 * @param cipher64 Base64 encoded cipher text
	 * @return plain text, or null when cipher64 is null
	 * @throws IllegalStateException
	 */
	public static String decrypt( String cipher64 ) throws IllegalStateException {
		if( !active ) throw new IllegalStateException("It's not yet initialized with userKey and IV. Refer to SeedCBC.init(String userKey, String IV).");
		if( cipher64 == null ) return null;
		
		byte[] cipher	= Base64.decodeBase64(cipher64);
		byte[] text		= SEED_CBC_Decrypt(pbUserKey, bszIV, cipher, 0, cipher.length);
		
		return new String(text);
	}
}
