/*
 * Lets the preparation step move on with the device config, either to Wi-Fi choice or to the
 * no-Wi-Fi screen.
 */
package com.brilavel.smartknorns.activity.config.interfaces.view;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;

/**
 * The preparation screen.
 */
public interface IConfigPrepareView {

    void skipToConfigNoWiFiActivity(IDeviceConfig device);

    void skipToConfigChooseWiFiActivity(IDeviceConfig device);
}
