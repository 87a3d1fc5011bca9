/*
 * Describes one device type through constant answers and holds no state, and the factory returns
 * it for id 4. It reuses the MiniKDevice config class and differs from MiniK only in its mini_pro
 * subtitle and img_minipro_m shortcut image. Its title, default closed state, button images,
 * command id, category and operation words are all the same as MiniK's.
 */
package com.brilavel.smartknorns.base.model.device;

import android.content.Context;

import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.model.devices.MiniKDevice;
import com.brilavel.smartknorns.base.interfaces.ICommonDeviceStatic;
import com.brilavel.smartplugcronus.R;

public class MiniPro implements ICommonDeviceStatic {
    @Override
    public Class getDeviceDetailActivity() {
        return DeviceDetailActivity.class;
    }

    @Override
    public IDeviceConfig getIDeviceConfig() {
        return new MiniKDevice();
    }

    @Override
    public String getCategoryTitle(Context context) {
        return context.getResources().getString(R.string.device_default_category_1);
    }

    @Override
    public int getAddNewDeviceDefaultSubTitle() {
        return R.string.device_default_name_mini_pro;
    }

    @Override
    public int getAddNewDeviceDefaultTitle() {
        return R.string.device_default_name_smart_plug;
    }

    @Override
    public int getHomeShortCutIcon() {
        return R.mipmap.img_minipro_m;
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
