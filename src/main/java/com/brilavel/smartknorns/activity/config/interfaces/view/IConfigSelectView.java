package com.brilavel.smartknorns.activity.config.interfaces.view;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;

/**
 * 选择配网方式页面
 */
public interface IConfigSelectView {

    void skipToConfigChooseWiFiActivity(IDeviceConfig config);

    void skipToConfigNoWiFiActivity(IDeviceConfig config);
}
