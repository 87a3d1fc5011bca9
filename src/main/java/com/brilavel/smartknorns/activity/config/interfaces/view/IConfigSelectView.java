package com.brilavel.smartknorns.activity.config.interfaces.view;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;

/**
 * The screen where the config method is chosen.
 */
public interface IConfigSelectView {

    void skipToConfigChooseWiFiActivity(IDeviceConfig config);

    void skipToConfigNoWiFiActivity(IDeviceConfig config);
}
