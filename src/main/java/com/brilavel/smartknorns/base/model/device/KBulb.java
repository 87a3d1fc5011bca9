/*
 * Describes one device type through constant answers and holds no state. It opens
 * DeviceDetailActivity, builds a KLightDevice config, and supplies the kbulb_name title with the
 * mini_k subtitle and the MiniK shortcut image. It reports a closed default state and the switch
 * command id and operation words. Every answer equals MiniK's except the config class and title.
 */
package com.brilavel.smartknorns.base.model.device;

import android.content.Context;

import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.model.devices.KLightDevice;
import com.brilavel.smartknorns.base.interfaces.ICommonDeviceStatic;
import com.brilavel.smartplugcronus.R;

public class KBulb implements ICommonDeviceStatic {
    @Override
    public Class getDeviceDetailActivity() {
        return DeviceDetailActivity.class;
    }

    @Override
    public IDeviceConfig getIDeviceConfig() {
        return new KLightDevice();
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
        return R.string.kbulb_name;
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
