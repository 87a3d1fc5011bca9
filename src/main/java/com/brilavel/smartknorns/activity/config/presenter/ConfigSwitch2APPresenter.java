/*
 * Backs the screen that has the user join the device's access point. The constructor fills the
 * view with the AP SSID description and image right away, so the view must be able to take
 * initView while the presenter is being built. Getters expose the configured SSID, the device AP
 * SSID and the phone's current SSID.
 */
package com.brilavel.smartknorns.activity.config.presenter;

import android.content.Context;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigSwitch2APView;
import com.brilavel.smartknorns.commonutil.WifiAdmin;

public class ConfigSwitch2APPresenter {

    private IConfigSwitch2APView view;
    private IDeviceConfig iDeviceConfig;
    private WifiAdmin wifiAdmin;
    public ConfigSwitch2APPresenter(Context context, IConfigSwitch2APView view, IDeviceConfig iDeviceConfig) {
        this.view = view;
        this.iDeviceConfig = iDeviceConfig;
        wifiAdmin = new WifiAdmin(context);
        view.initView(iDeviceConfig.getAPConfigSSIDDescription(),iDeviceConfig.getAPConfigSSIDImage());
    }

    public String getConfigSSID() {
        return iDeviceConfig.getConfigSSID();
    }

    public String getCurrentSSID() {
        // Called before every read, matching the SSID lookup on the Wi-Fi choice screen.
        wifiAdmin.updateWifi();
        return wifiAdmin.getCurrentSsid();
    }

    public String getAP() {
        return iDeviceConfig.getAPConfigSSID();
    }
}
