/*
 * Wraps the JniC native packer with Base64 for text transport. encode and decode add or strip an
 * "encryption:" prefix, while the mina pair uses bare Base64.
 */
package com.brilavel.smartknorns.commonutil;

import smartplug.JniC;

/**
 * Using JniC native library
 */
public class EncryptUtil {

	public static String encode(String data) {
		JniC jinc = new JniC();
		byte[] send = jinc.PackageSendData(data, data.length());
		String send_str = Base64Util.encode(send);
		return "encryption:" + send_str;
	}
	
	public static String minaEncode(String data) {
		JniC jinc = new JniC();
		byte[] send = jinc.PackageSendData(data, data.length());
		String send_str = Base64Util.encode(send);
		return send_str;
	}
	
	/**
	 * Input without the prefix is returned unchanged, so plain text can pass through the same
	 * call.
	 */
	public static String decode(String data) {
		if(data.startsWith("encryption:")){
			data = data.replace("encryption:", "");
			byte[] recv = Base64Util.decode(data);
			JniC jinc = new JniC();
			
			String result = jinc.AnalyzeRecvData(recv, recv.length);
			return result;
		}else{
			return data;
		}
	}
	
	public static String minaDecode(String data) {
		byte[] recv = Base64Util.decode(data);
		JniC jinc = new JniC();
		
		String result = jinc.AnalyzeRecvData(recv, recv.length);
		return result;
	}

	public static void main(String[] args) {
	}

}
