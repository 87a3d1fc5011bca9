package com.brilavel.smartknorns.commonutil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	// 32 lowercase hex digits of the MD5 of the UTF-8 text.
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String MD5_32(String text) {
		return MD5(text);
	}

	// The middle 16 digits of the 32.
	public static String MD5_16(String text) {
		return MD5(text).substring(8, 24);
	}

	// The first 10 digits of the 16.
	public static String MD5_10(String text) {
		return MD5_16(text).substring(0, 10);
	}
}
