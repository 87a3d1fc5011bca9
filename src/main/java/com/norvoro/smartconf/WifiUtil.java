/*
 * Wraps the Wi-Fi connection info read once in the constructor, so each instance holds a snapshot
 * and callers create a new one for fresh values.
 */
package com.norvoro.smartconf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.brilavel.smartknorns.commonutil.DataUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class WifiUtil {
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private Context mContext;

    //一定要在有权限的情况下才会适用
    public WifiUtil(Context context) {
        this.mContext = context;
        wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
    }

    public String getSSID() {
        if (wifiInfo == null)
            return "NULL";
        String ssid = wifiInfo.getSSID();

        // Surrounding double quotes are stripped, so a quoted name such as "Home" comes back as
        // Home; unquoted names are returned unchanged.
        if(ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1,ssid.length() - 1);

        return ssid;
    }

    public String getBSSID() {
        return wifiInfo == null ? "NULL" : wifiInfo.getBSSID();
    }

    public InetAddress getBroadcastAddr(){
        // The address is built from the connection's own IP, converted to text by
        // DataUtil.intToIp; a failed resolution returns null.
        int ipAddress = wifiInfo.getIpAddress();

        String s_myip_wifi = DataUtil.intToIp(ipAddress);
        InetAddress n = null;
        try {
            n = InetAddress.getByName(s_myip_wifi);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return n;
    }



}
