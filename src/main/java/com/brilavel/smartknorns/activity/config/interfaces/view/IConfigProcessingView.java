package com.brilavel.smartknorns.activity.config.interfaces.view;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;

/**
 * The screen shown while the configuration runs.
 */
public interface IConfigProcessingView {

    void skipToConfigFailActivity(IDeviceConfig config, String deviceMac);

    void showMacNotRegisterDialog(String mac);
}
