package com.weltaro.sdk.log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加密
 */
public class DesCipher {
	public static byte[] encrypt(byte[] in,
			byte[] key) {
		byte[] outBytes = (byte[]) null;
		SecretKeySpec skey = new SecretKeySpec(key, "DES");
		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(1, skey);
			outBytes = cipher.doFinal(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outBytes;
	}

	public static byte[] decrypt(byte[] cipherBytes,
			byte[] key) {
		byte[] outBytes = (byte[]) null;
		SecretKeySpec skey = new SecretKeySpec(key, "DES");
		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(2, skey);
			outBytes = cipher.doFinal(cipherBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outBytes;

	}
}
