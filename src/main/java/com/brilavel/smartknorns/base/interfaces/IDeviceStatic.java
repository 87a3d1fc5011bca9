package com.brilavel.smartknorns.base.interfaces;

import android.content.Context;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;

/**
 * Static description of a device model: its detail screen, config, category and the titles and
 * icon used when it is added or shown on the home screen.
 */
public interface IDeviceStatic {
    Class getDeviceDetailActivity();

    IDeviceConfig getIDeviceConfig();

    String getCategoryTitle(Context context);

    int getAddNewDeviceDefaultSubTitle();

    int getAddNewDeviceDefaultTitle();

    int getHomeShortCutIcon();

    long getCategory();
}
