package com.qihoo.livecloud.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * The MD5 digest of the string's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String encryptMD5(String str) throws NoSuchAlgorithmException {
		// The digest is always 16 bytes, so the result is always 32 hex digits.
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(java.nio.charset.Charset.forName("UTF-8")));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Masking gives 0 to 255 and %02x pads it, so 0x0a becomes "0a", never "a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
