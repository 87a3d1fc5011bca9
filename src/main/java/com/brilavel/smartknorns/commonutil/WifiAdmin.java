package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi helper. The connection info is read when this is made and again on each updateWifi();
 * the saved networks are read on each startScan().
 */
public class WifiAdmin {

	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	private List<WifiConfiguration> mWifiConfiguration;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	public void updateWifi() {
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	// One of WifiManager.WIFI_STATE_*, e.g. WIFI_STATE_DISABLED (1).
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public void startScan() {
		mWifiManager.startScan();
		mWifiConfiguration = mWifiManager.getConfiguredNetworks();
	}

	// The saved networks as of the last startScan().
	public List<WifiConfiguration> getConfiguration() {
		return mWifiConfiguration;
	}

	// Connects to the saved network at that index of getConfiguration().
	public void connectConfiguration(int index) {
		mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId, true);
	}

	// The network name without the quotes Android puts around it; "" when not connected.
	public String getSSID() {
		if (mWifiInfo == null || mWifiInfo.getSSID() == null
				|| WifiManager.UNKNOWN_SSID.equals(mWifiInfo.getSSID())) {
			return "";
		}
		return mWifiInfo.getSSID().replace("\"", "");
	}

	public String getCurrentSsid() {
		return getSSID();
	}

	public String getBSSID() {
		return (mWifiInfo == null) ? "" : mWifiInfo.getBSSID();
	}

	public int getIPAddress() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
	}

	// Saves the network and connects to it.
	public void addNetwork(WifiConfiguration wcg) {
		int wcgID = mWifiManager.addNetwork(wcg);
		mWifiManager.enableNetwork(wcgID, true);
	}

	/**
	 * A network to add: type 1 is open, 2 WEP, 3 WPA; hidden 1 marks a network that doesn't
	 * broadcast its name. A saved network of the same name is removed first.
	 */
	public WifiConfiguration CreateWifiInfo(String SSID, String password, int type, int hidden) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";
		config.hiddenSSID = hidden == 1;
		List<WifiConfiguration> existing = mWifiManager.getConfiguredNetworks();
		if (existing != null) {
			for (WifiConfiguration old : existing) {
				if (config.SSID.equals(old.SSID)) {
					mWifiManager.removeNetwork(old.networkId);
				}
			}
		}
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.wepTxKeyIndex = 0;
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
