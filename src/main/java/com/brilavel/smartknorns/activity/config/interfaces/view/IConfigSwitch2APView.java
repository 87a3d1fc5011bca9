package com.brilavel.smartknorns.activity.config.interfaces.view;

/**
 * The screen where the user switches to the device's hotspot.
 */
public interface IConfigSwitch2APView {

    void initView(String model, int bgId);
}
