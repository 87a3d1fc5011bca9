/*
 * Describes one device type through constant answers and holds no state. It opens
 * DeviceDetailActivity and builds a K2Device config on each call. It gives the smart plug title
 * and mini_k subtitle strings with the MiniK shortcut image, and reports a closed default state.
 * Every answer equals the MiniK descriptor's except the config class.
 */
package com.brilavel.smartknorns.base.model.device;

import android.content.Context;

import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.model.devices.K2Device;
import com.brilavel.smartknorns.base.interfaces.ICommonDeviceStatic;
import com.brilavel.smartplugcronus.R;

public class K2 implements ICommonDeviceStatic {
    @Override
    public Class getDeviceDetailActivity() {
        return DeviceDetailActivity.class;
    }

    @Override
    public IDeviceConfig getIDeviceConfig() {
        return new K2Device();
    }

    @Override
    public String getCategoryTitle(Context context) {
        return context.getResources().getString(R.string.device_default_category_1);
    }

    @Override
    public int getAddNewDeviceDefaultSubTitle() {
        return R.string.device_default_name_mini_k;
    }

    @Override
    public int getAddNewDeviceDefaultTitle() {
        return R.string.device_default_name_smart_plug;
    }

    @Override
    public int getHomeShortCutIcon() {
        return R.mipmap.img_minik_m;
    }

    @Override
    public String getDefaultStatusInfo() {
        return "";
    }

    @Override
    public String getDefaultSwitchStatus() {
        return "closed";
    }

    @Override
    public int getOpenButtonImgRes() {
        return 0;
    }

    @Override
    public int getCloseButtonImgRes() {
        return 0;
    }

    @Override
    public int getSwitchCmdId() {
        return 9;
    }

    @Override
    public long getCategory() {
        return 1;
    }

    @Override
    public String getSwitchOperation(boolean isOpen) {
        return isOpen ? "open" : "close";
    }

    @Override
    public String getSwitchOperation(boolean isOpen, int index) {
        return null;
    }


}
