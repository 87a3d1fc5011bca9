/*
 * Holds static helpers for the Wi‑Fi and device screens: IP and MAC formatting, device hotspot
 * checks, number and version comparisons, text checks, and a once‑per‑day flag kept in shared
 * preferences.
 */
package com.brilavel.smartplugcronus.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.model.DeviceModel;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataUtil {
	public static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * Keeps the first three octets and forces the last to 255, giving a /24 broadcast address.
	 */
	public static String intToIp255(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + "255";
	}

	public static int checkMac(String mac) {
		if (mac.startsWith("00:15")) {
			return 1;
		} else {
			return 2;
		}
	}

	public static String getData(String oldData, int point, String type) {
		String newData = "";
		if (oldData != null && !"".equals(oldData)) {
			// Parses as float and rounds half‑up to point decimals. For example "3.14159" with
			// point 2 gives "3.14", and null or "" gives "0".
			double dataD = new BigDecimal(Float.parseFloat(oldData))
					.setScale(point, BigDecimal.ROUND_HALF_UP).doubleValue();

			if ("p".equals(type)) {
				// For type "p", values below 0.4 become zero, including negatives; 0.35 returns
				// "0.0".
				if (dataD < 0.4) {
					dataD = 0;
				}
			}
			newData = dataD + "";
		} else {
			newData = "0";
		}
		return newData;
	}

	/**
	 * 检查当前连接的是否是该MAC对应的Ikonke设备的热点
	 * 
	 * @param context
	 * @param mac 设备MAC
	 * @return
	 */
	public static boolean isDirect(Context context, String mac) {
		WifiAdminUtil mWifiAdmin = new WifiAdminUtil(context);
		String SSID = mWifiAdmin.getSSID();
		// The SSID must be the prefix plus the upper‑cased MAC with ':' and '-' removed, taken
		// from index 6 or 8. For example "aa:bb:cc:dd:ee:ff" matches "0K_SP3_DDEEFF" or
		// "mini_EEFF". A cleaned MAC shorter than that index makes substring throw.
		if ((SSID != null && !"".equals(SSID) && SSID.startsWith("0K_SP3_") && ("0K_SP3_" + mac
				.replace(":", "").replace("-", "").substring(6).toUpperCase())
				.equals(SSID))) {
			return true;
		} else if ((SSID != null && !"".equals(SSID) && SSID.startsWith("mini_") && ("mini_" + mac
				.replace(":", "").replace("-", "").substring(8).toUpperCase())
				.equals(SSID))) {
			return true;
		}
		return false;
	}
	
	/**
	 * 检查当前连接的是否是Ikonke mini设备的热点
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isMiniDirect(Context context) {
		WifiAdminUtil mWifiAdmin = new WifiAdminUtil(context);
		String SSID = mWifiAdmin.getSSID();
		// Any SSID with the mini_ prefix counts, whatever MAC follows.
		if ((SSID != null && !"".equals(SSID) && SSID.startsWith("mini_"))) {
			return true;
		}
		return false;
	}

	/**
	 * 检测新输入字符里是否包含Emoji表情
	 * 
	 * @param inputText要检测的字符串
	 * @return 包含返回true，不包含否则false
	 */
	public static boolean containsEmoji(String inputText) {
		int len = inputText.length();
		for (int i = 0; i < len; i++) {
			char codePoint = inputText.charAt(i);
			// Returns at the first char outside the allowed set; an empty string returns false.
			if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断该字符是否是普通（非Emoji）字符
	 * 
	 * @param codePoint
	 *            要判断的字符
	 * @return 非Emoji字符返回true
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	public static String getGateWay(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo di = wifiManager.getDhcpInfo();
		// Formats the DHCP gateway with the same low‑byte‑first order as intToIp.
		String gateway = FormatIP(di.gateway);
		return gateway;
	}

	@SuppressWarnings("deprecation")
	public static String FormatIP(int IP) {
		return Formatter.formatIpAddress(IP);
	}
	
	public static String getWifiMac(Context context) {
		WifiManager mWifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		String ssid = "";
		if (mWifi.isWifiEnabled()) {

			WifiInfo info = mWifi.getConnectionInfo();
			// This is the access point's BSSID, not the phone's MAC; "" is returned when Wi‑Fi is
			// off.
			ssid = info.getBSSID();
		}
		return ssid;
	}

	
	
	/**
	 * 从SQLite中获取设备密码
	 * @param context
	 * @param mac 设备MAC
	 * @return 设备的密码
	 */
	public static String getDevicePWD(Context context,String mac){
		String pwd = "";
		DeviceModel dm = DeviceDao.getDeviceByMac(context, mac);
		if(dm != null){
			// Falls back to "" when no device row exists for the MAC.
			pwd = dm.getPassword();
		}
		return pwd;
	}


	//判断是否是中文
	public static boolean isContainChinese(String str) {
		// Matches any single char in the U+4E00–U+9FA5 CJK ideograph range anywhere in the string.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		return m.find();
	}
	
	//对比版本
	public static boolean hasNewVersion(String local,String server){
		boolean result = true;
		String[] localVersions = local.split("\\.");
		String[] serverVersions = server.split("\\.");
		
		//判断字符串组和
		if(localVersions.length < 3 || serverVersions.length < 3){
			result =  false;
		}else{
			if(Integer.parseInt(serverVersions[0])<Integer.parseInt(localVersions[0])){
				result =  false;
			}else if(Integer.parseInt(serverVersions[0])==Integer.parseInt(localVersions[0])){
				if(Integer.parseInt(serverVersions[1])<Integer.parseInt(localVersions[1])){
					result =  false;
				}else if(Integer.parseInt(serverVersions[1])==Integer.parseInt(localVersions[1]) && 
						Integer.parseInt(serverVersions[2].split("-")[0])<=Integer.parseInt(localVersions[2].split("-")[0])){
					result =  false;
				}
			}
		}
		return result;
	}
	
	/**
	 * 今天是否第一次打开app
	 * @return
	 */
	public static boolean isFirstOpenForDay(Context context){
		boolean result = false;
		String date = DateUtil.getNowDate("yyyy-MM-dd");
		boolean need = LocalInfoUtil.getBooleanValueFromSP(context, "isFirstOpenForDay", date);
		if(need){
			// Clears the stored entries and writes false under today's date, so later calls on the
			// same day return false until the date key changes.
			LocalInfoUtil.clearValues(context, "isFirstOpenForDay");
			LocalInfoUtil.saveValue(context, "isFirstOpenForDay", date, false);
			result = true;
		}
		return result;
	}
	
}
