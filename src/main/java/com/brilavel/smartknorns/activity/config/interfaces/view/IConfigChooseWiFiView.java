package com.brilavel.smartknorns.activity.config.interfaces.view;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;

/**
 * The screen where the Wi-Fi network is chosen.
 */
public interface IConfigChooseWiFiView {

    void skip2ScanQRActivity();

    void skip2ConfigNoWiFiActivity(IDeviceConfig device);

    void skip2ConfigSwitch2APActivity();

    void skip2ConfigProcessingActivity();
}
