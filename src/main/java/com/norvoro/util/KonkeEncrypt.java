package com.norvoro.util;

/**
 * Loading the native library in the static block means the first use of this class fails if the
 * library is missing.
 */
public class KonkeEncrypt {
	private static final  String libSoName = "KonkeEncrypt";


	static {
		System.loadLibrary(libSoName);
	}



	/**
	 * 加密json格式的命令
	 * @param deviceid
	 * @param cmd json格式需要加密的命令
	 * @param salt 可选参数，有接口上有就使用，对于扫描二维码没有salt，直接传入为空
	 * @param iv 加密iv，用户固件后下的加密iv
	 * @param token 32位加密的秘钥，用户固件后下的加密token
	 * @return 返回加密后的json命令的Base64格式
	 */
	 public static native String encryptCmdString(String deviceid, String cmd, String salt, String iv, int token);


	/**
	 * 加密原始8字节char数据类型的命令
	 * @param deviceid
	 * @param cmd 需要加密的8字节命令
	 * @param salt 可选参数，有接口上有就使用，对于扫描二维码没有salt，直接传入为空
	 * @param iv 加密iv，用户固件后下的加密iv
	 * @param token 32位加密的秘钥，用户固件后下的加密token
	 * @return 返回加密后的8字节的byte[]数据
	 */
	 public static native byte[] encryptData(String deviceid, String cmd,String salt, String iv,int token);
	 
	 /**
	  * The decrypt calls take salt and iv in a different order from the encrypt calls, so match
	  * the parameter positions.
	  */
	 public static native byte[] decryptData(String deviceid, String iv,String salt,byte[] data,int dataLen);
	 
	 public static native String decryptCmdString(String deviceid, String base64CmdString,String salt,String iv,int token);
	 
	 public static native byte[] packageHeartData(String deviceid);
	 
	 /**
	  * The caller passes the password and SSID lengths separately from the strings themselves.
	  */
	 public static native int[] packageSmartConfigData(String password, String ssid, int pwdLength, int ssidLength,boolean is_gb180);
	 
	 public static native long[] getTimesFromJni();

	 public static native byte[] decodeRecvData(byte[] data, int dataLen);
	 	 
}
