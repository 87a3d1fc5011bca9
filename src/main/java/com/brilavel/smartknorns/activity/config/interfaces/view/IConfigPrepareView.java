package com.brilavel.smartknorns.activity.config.interfaces.view;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;

/**
 * 配网准备页面
 */
public interface IConfigPrepareView {

    void skipToConfigNoWiFiActivity(IDeviceConfig device);

    void skipToConfigChooseWiFiActivity(IDeviceConfig device);
}
