// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): remembers the Wi-Fi passwords
// typed for camera setup, by network name.
package com.lib.funsdk.support;

import java.util.HashMap;
import java.util.Map;

public class FunWifiPassword {

    private static final FunWifiPassword INSTANCE = new FunWifiPassword();

    private final Map<String, String> passwords = new HashMap<String, String>();

    public static FunWifiPassword getInstance() {
        return INSTANCE;
    }

    public synchronized void saveWifiPassword(String ssid, String password) {
        passwords.put(ssid, password);
    }

    /** The saved password, or null. */
    public synchronized String getPassword(String ssid) {
        return passwords.get(ssid);
    }
}
