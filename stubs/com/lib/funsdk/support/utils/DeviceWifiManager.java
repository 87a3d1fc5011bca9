// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): the phone's Wi-Fi as the camera
// setup sees it (scan results, gateway).
package com.lib.funsdk.support.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class DeviceWifiManager {

    private static DeviceWifiManager instance;

    private final WifiManager wifiManager;

    private DeviceWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized DeviceWifiManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceWifiManager(context);
        }
        return instance;
    }

    /** The last scan's entry for that network, or null. */
    public ScanResult getCurScanResult(String ssid) {
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (ssid.equals(r.SSID)) {
                    return r;
                }
            }
        }
        return null;
    }

    public String getGatewayIp() {
        return wifiManager == null || wifiManager.getDhcpInfo() == null ? null
                : MyUtils.formatIpAddress(wifiManager.getDhcpInfo().gateway);
    }
}
