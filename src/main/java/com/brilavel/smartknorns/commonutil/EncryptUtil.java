/*
 * Wraps strings for transport through the native JniC packer and unpacker with Base64 as the text
 * form: encode adds an "encryption:" marker, decode only unpacks marked input and returns anything
 * else unchanged, and the mina pair does the same work without the marker.
 */
package com.brilavel.smartknorns.commonutil;

import smartplug.JniC;

/**
 * Using JniC native library
 */
public class EncryptUtil {

	public static String encode(String data) {
		JniC jinc = new JniC();
		// The length passed is the count of Java chars in the string, not a byte count.
		byte[] send = jinc.PackageSendData(data, data.length());
		return "encryption:" + Base64Util.encode(send);
	}
	
	public static String minaEncode(String data) {
		JniC jinc = new JniC();
		byte[] send = jinc.PackageSendData(data, data.length());
		return Base64Util.encode(send);
	}
	
	public static String decode(String data) {
		if(data.startsWith("encryption:")){
			// The marker is stripped wherever it occurs, not just at the start, before the Base64
			// text is turned back into packed bytes.
			data = data.replace("encryption:", "");
			byte[] recv = Base64Util.decode(data);
			JniC jinc = new JniC();
			
			return jinc.AnalyzeRecvData(recv, recv.length);
		}else{
			// Unmarked input is treated as plain text, so decode(encode(x)) and decode(x) both
			// give readable text.
			return data;
		}
	}
	
	public static String minaDecode(String data) {
		byte[] recv = Base64Util.decode(data);
		JniC jinc = new JniC();
		
		return jinc.AnalyzeRecvData(recv, recv.length);
	}

	public static void main(String[] args) {
	}

}
