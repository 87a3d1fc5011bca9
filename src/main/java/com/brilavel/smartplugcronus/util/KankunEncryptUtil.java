/*
 * Hashing and key helpers: MD5 as upper-case hex, a random six-digit number, and a MAC key that
 * runs each hex digit of the MAC's MD5 through a fixed character table.
 */
package com.brilavel.smartplugcronus.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class KankunEncryptUtil {

	public static final String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// getBytes uses the platform's default charset, so the digest depends on it for
			// non-ASCII input.
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest
					.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended, but & 0xf keeps only the wanted nibble, e.g. 0xA3
				// gives 'A' then '3'. The result is 32 characters, or null if MD5 cannot run.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String generateRandomKey() {
		double num = new SecureRandom().nextDouble();
		String pwd = ((int) (1000000 * num)) + "";
		// Values below 100000 have fewer than six digits, so the call retries, keeping results
		// within 100000–999999.
		if (pwd.length() != 6) {
			pwd = generateRandomKey();
		}
		return pwd;

	}

	public static Map<String, String> getSecretMap() {
		// A new map is built on each call; it maps 0–9 and A–Z one-to-one onto single characters.
		Map<String, String> secretMap = new HashMap<String, String>();
		secretMap.put("0", "6");
		secretMap.put("1", "Y");
		secretMap.put("2", "3");
		secretMap.put("3", "B");
		secretMap.put("4", "P");
		secretMap.put("5", "S");
		secretMap.put("6", "Z");
		secretMap.put("7", "X");
		secretMap.put("8", "E");
		secretMap.put("9", "M");
		secretMap.put("A", "L");
		secretMap.put("B", "R");
		secretMap.put("C", "5");
		secretMap.put("D", "A");
		secretMap.put("E", "F");
		secretMap.put("F", "1");
		secretMap.put("G", "W");
		secretMap.put("H", "N");
		secretMap.put("I", "K");
		secretMap.put("J", "O");
		secretMap.put("K", "4");
		secretMap.put("L", "G");
		secretMap.put("M", "J");
		secretMap.put("N", "C");
		secretMap.put("O", "T");
		secretMap.put("P", "7");
		secretMap.put("Q", "I");
		secretMap.put("R", "Q");
		secretMap.put("S", "2");
		secretMap.put("T", "U");
		secretMap.put("U", "8");
		secretMap.put("V", "0");
		secretMap.put("W", "V");
		secretMap.put("X", "D");
		secretMap.put("Y", "H");
		secretMap.put("Z", "9");
		return secretMap;
	}

	public static String generateKankunMacKey(String mac) {
		String certification = "";
		String md5Mac = MD5(mac);
		Map<String, String> secretMap = getSecretMap();
		generateRandomKey();
		// MD5 output holds only 0–9 and A–F, so only those keys are looked up, and the result has
		// 32 characters.
		for (int i = 0, l = md5Mac.length(); i < l; i++) {
			certification += secretMap.get(md5Mac.charAt(i) + "");
		}
		return certification;
	}

}
