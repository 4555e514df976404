/*
 * Encrypts and decrypts byte arrays with DES, using the provider's default mode and padding
 * because only the algorithm name is given. Both methods print the stack trace and return null,
 * rather than throwing, when the key or data is rejected.
 */
package com.weltaro.sdk.log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密
 */
public class DesCipher {
	public static byte[] encrypt(byte[] in,
			byte[] key) {
		byte[] outBytes = null;
		SecretKeySpec skey = new SecretKeySpec(key, "DES");
		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, skey);
			outBytes = cipher.doFinal(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outBytes;
	}

	public static byte[] decrypt(byte[] cipherBytes,
			byte[] key) {
		byte[] outBytes = null;
		SecretKeySpec skey = new SecretKeySpec(key, "DES");
		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, skey);
			outBytes = cipher.doFinal(cipherBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outBytes;

	}
}
