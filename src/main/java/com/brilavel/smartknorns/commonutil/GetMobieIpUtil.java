package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class GetMobieIpUtil {

	/**
	 * The broadcast address of the phone's Wi-Fi network, where LAN commands to the plugs go
	 * (through CommonMap's address setting); the limited broadcast address without DHCP info.
	 */
	public static String getIP(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo info = wifiManager.getDhcpInfo();
		if (info == null) {
			return CommonMap.address("255.255.255.255");
		}
		int broadcast = (info.ipAddress & info.netmask) | ~info.netmask;
		return CommonMap.address(Formatter.formatIpAddress(broadcast));
	}
}
