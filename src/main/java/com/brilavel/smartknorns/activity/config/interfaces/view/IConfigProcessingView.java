package com.brilavel.smartknorns.activity.config.interfaces.view;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;

/**
 * 配网进行中页面
 */
public interface IConfigProcessingView {

    void skipToConfigFailActivity(IDeviceConfig config, String deviceMac);

    void showMacNotRegisterDialog(String mac);
}
