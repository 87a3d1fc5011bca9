package com.brilavel.smartknorns.commonutil;

// Base64 text of bytes, in one line (the plug protocol's and the scenes' encoding).
public class Base64Util {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	// The UTF-8 bytes of the text.
	public static String encode(String data) {
		return encode(data.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
	}
}
