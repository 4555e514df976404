/*
 * Produces the MD5 digest of a string as lowercase hex, which is 32 characters for the 16-byte
 * digest, or an empty string if MD5 is unavailable.
 */
package com.weltaro.sdk.log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	public static String md5Hex(String src) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(src.getBytes());
			result = toHexString(b);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}

	private static String toHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (byte b1 : b) {
			int singleB = Byte.valueOf(b1);
			// Masking with 0xff turns a negative byte into 0..255, and %02x pads to two digits, so
			// -1 gives "ff" and 10 gives "0a".
			String hexString = String.format("%02x", singleB & 0xff);
			sb.append(hexString);
		}
		return sb.toString();
	}
}
