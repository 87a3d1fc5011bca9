package com.brilavel.smartknorns.activity.config.interfaces.view;

/**
 * 切换到设备热点页面
 */
public interface IConfigSwitch2APView {

    void initView(String model, int bgId);
}
