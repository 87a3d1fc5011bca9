/*
 * Builds percent-separated text commands for a single device or a light group and sends them over
 * the local network by starting worker threads. Each command has a head word, then the device MAC
 * (or the group's light MAC list), a password, an action field and a target such as relay, usb,
 * brmode or kbulb. requestLan picks the builder from an int code. Most commands go to one
 * Smart1Thread aimed at the device IP. Group CTP, luminance and mode settings go to a broadcast
 * Smart1Thread, device-info queries go to a Smart1GetInfoThread, and group timer queries create a
 * UDPGetInfoThread that stopCheckTimerOnLan stops later.
 */
package com.brilavel.smartknorns.biz;

import android.content.Context;
import android.os.Handler;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.Smart1GetInfoThread;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.UDPGetInfoThread;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;

/**
 * 局域网发送命令
 */
public class LanService {

    private Context mContext;
    /**
     * Device whose MAC, password and IP feed every single-device command. The group constructor
     * needs it too, because group requests that are not broadcast are sent to its IP.
     */
    private DeviceModel mModel;
    /**
     * Set only by the group constructor and null otherwise, so the group command codes require
     * that constructor.
     */
    private KLightGroupModel mGroupModel;
    /**
     * Passed to the sending threads. It is true only when the device model reports
     * CommonMap.DEVICEISDIRECT_YES, and a group service always sets it to false.
     */
    private boolean isDirect;


    //获取设备继电器状态
    public static final int CMD_CHECK_DEVICE_STATUS = 101;
    //获取设备基础信息
    public static final int CMD_CHECK_DEVICE_INFO = 102;
    //获取WifiBridge模式状态
    public static final int CMD_CHECK_DEVICE_WIFI_BRIDGE = 103;
    //获取设备USB状态
    public static final int CMD_CHECK_DEVICE_USB_STATUS = 104;
    //获取组计时器设置信息
    public static final int CMD_CHECK_GROUP_TIMER = 105;
    //获取灯泡状态
    public static final int CMD_CHECK_BULB_STATUS = 106;


    //控制设备继电器状态
    public static final int CMD_CONTROL_DEVICE_STATUS = 1;
    //控制设备USB状态
    public static final int CMD_CONTROL_DEVICE_USB_STATUS = 2;
    //控制设备wifiBridge
    public static final int CMD_CONTROL_DEVICE_WIFI_BRIDGE = 3;
    //重启设备
    public static final int CMD_CONTROL_DEVICE_REBOOT = 4;
    //控制灯泡状态（亮度，颜色)
    public static final int CMD_CONTROL_BULB_STATUS = 5;
    //设置灯泡色调
    public static final int CMD_SET_BULB_CTP = 6;
    //设置灯泡亮度
    public static final int CMD_SET_BULB_LUM = 7;
    //设置灯泡模式
    public static final int CMD_SET_BULB_MODE = 8;
    //控制组灯泡状态
    public static final int CMD_CONTROL_BULB_GROUP_STATUS = 9;
    //设置组灯泡色调
    public static final int CMD_SET_BULB_GROUP_CTP = 10;
    //设置组灯泡亮度
    public static final int CMD_SET_BULB_GROUP_LUM = 11;
    //设置组灯泡模式
    public static final int CMD_SET_BULB_GROUP_MODE = 12;
    //保存灯泡定制情景
    public static final int CMD_SAVE_BULB_CUSTOM = 13;

    private Handler mHandler;

    /**
     * Assigned only by a CMD_CHECK_GROUP_TIMER request, and kept so stopCheckTimerOnLan can reach
     * it later.
     */
    private UDPGetInfoThread mUDPGetInfoThread;

    /**
     * 构造方法
     *
     * @param context
     */
    public LanService(Context context, Handler handler, DeviceModel model) {
        mContext = context;
        mModel = model;
        mHandler = handler;
        isDirect = model.getIsDirect() == CommonMap.DEVICEISDIRECT_YES;
    }


    /**
     * 构造方法：群组
     *
     * @param context
     */
    public LanService(Context context, Handler handler, DeviceModel model,
                      KLightGroupModel groupModel) {
        mContext = context;
        mGroupModel = groupModel;
        mModel = model;
        mHandler = handler;
        isDirect = false;
    }


    /**
     * 控制继电器状态
     *
     * @return
     */
    private String controlDeviceStatus(String status) {
        // For MAC AA, password p and status X this returns "wan_phone%AA%p%X%relay". The three
        // control builders use the wan_phone head even though requestLan sends them over the LAN,
        // and they differ only in the final target word.
        return "wan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%" + status + "%" + "relay";
    }


    /**
     * 控制USB状态
     *
     * @return
     */
    private String controlDeviceUSBStatus(String status) {
        return "wan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%" + status + "%" + "usb";
    }


    /**
     * 控制wifiBridge
     *
     * @return
     */
    private String controlDeviceWIFIBridge(String status) {
        return "wan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%" + status + "%" + "brmode";
    }


    /**
     * 获取继电器状态
     *
     * @return
     */
    private String getDeviceStatus() {
        // Query builders put the fixed word "check" where control builders put the caller's
        // status, so MAC AA and password p give "lan_phone%AA%p%check%relay".
        return "lan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%check%relay";
    }


    /**
     * 获取USB状态
     *
     * @return
     */
    private String getDeviceUSBStatus() {
        return "lan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%check%usb";
    }


    /**
     * 获取定时器设置
     *
     * @return
     */
    private String getDeviceTimerSetting() {
        // The action field here is "check#total", where # separates parts inside one %-delimited
        // field.
        return "lan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%check#total%timer";
    }


    /**
     * 获取WiFi Bridge模式
     *
     * @return
     */
    private String checkDeviceWifiBridge() {
        return "lan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%check%brmode";
    }


    /**
     * 重启Device
     *
     * @return
     */
    private String controlDeviceReboot() {
        return "lan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%operation%reboot";
    }


    /**
     * 控制灯泡状态
     *
     * @return
     */
    private String controlBulbStatus(String status) {
        return "lan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%" + status + "%kbulb";
    }


    /**
     * 设置灯泡CTP
     *
     * @return
     */
    private String setBulbCtp(String ctp) {
        // The value becomes a #-separated subfield, so a CTP of 50 makes the action field
        // "set#ctp#50". No builder escapes its input, so a % or # in the value lands in the
        // command text unchanged.
        return "lan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%set#ctp#" + ctp + "%kbulb";
    }


    /**
     * 设置灯泡LUM
     *
     * @return
     */
    private String setBulbLum(String lum) {
        return "lan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%set#lum#" + lum + "%kbulb";
    }


    /**
     * 设置灯泡MODE
     *
     * @return
     */
    private String setBulbMode(String mode) {
        return "lan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%set#mode#" + mode + "%kbulb";
    }


    /**
     * 获取组计时器设置
     *
     * @return
     */
    private String checkGroupTimer() {
        // Puts the group's light MAC list in the MAC field and the literal "nopassword" in the
        // password field instead of the group password.
        return "lan_phone" + "%" + mGroupModel.getLightmacs() + "%nopassword%check#total%timer";
    }


    /**
     * 控制组灯泡状态
     *
     * @return
     */
    private String controlBulbGroupStatus(String status) {
        // Group builders mirror the single-bulb ones but take the MAC list and password from the
        // group model.
        return "lan_phone" + "%" + mGroupModel.getLightmacs() + "%" + mGroupModel.getPwd() + "%" + status + "%kbulb";
    }


    /**
     * 设置组灯泡CTP
     *
     * @return
     */
    private String setBulbGroupCtp(String ctp) {
        return "lan_phone" + "%" + mGroupModel.getLightmacs() + "%" + mGroupModel.getPwd() + "%set#ctp#" + ctp + "%kbulb";
    }


    /**
     * 设置组灯泡LUM
     *
     * @return
     */
    private String setBulbGroupLum(String lum) {
        return "lan_phone" + "%" + mGroupModel.getLightmacs() + "%" + mGroupModel.getPwd() + "%set#lum#" + lum + "%kbulb";
    }


    /**
     * 设置组灯泡Mode
     *
     * @return
     */
    private String setBulbGroupMode(String lum) {
        return "lan_phone" + "%" + mGroupModel.getLightmacs() + "%" + mGroupModel.getPwd() + "%set#mode#" + lum + "%kbulb";
    }


    /**
     * 保存灯泡用户定制情景
     *
     * @return
     */
    private String saveBulbCustomSetting(String position) {
        // The position text is placed after "save#" unchanged.
        return "lan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%save#" + position + "%kbulb";
    }


    /**
     * 获取灯泡状态
     *
     * @return
     */
    private String checkBulbStatus() {
        return "lan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%check%kbulb";
    }


    public void stopCheckTimerOnLan() {
        // Must follow a CMD_CHECK_GROUP_TIMER request, which is the only code that assigns
        // mUDPGetInfoThread.
        mUDPGetInfoThread.stopUDPGetInfoThread();
    }


    /**
     * 请求局域网
     *
     * @param command
     */
    public void requestLan(int command, String param) {
        // A code that matches no case leaves this empty, and the empty string is still sent
        // through the shared path at the end.
        String cmdString = "";
        // param is read only by the control, set and save codes. The query and reboot codes ignore
        // it.
        switch (command) {
            case CMD_CONTROL_DEVICE_STATUS:
                cmdString = controlDeviceStatus(param);
                break;
            case CMD_CONTROL_DEVICE_USB_STATUS:
                cmdString = controlDeviceUSBStatus(param);
                break;
            case CMD_CONTROL_DEVICE_WIFI_BRIDGE:
                cmdString = controlDeviceWIFIBridge(param);
                break;
            case CMD_CONTROL_DEVICE_REBOOT:
                cmdString = controlDeviceReboot();
                break;
            case CMD_CONTROL_BULB_STATUS:
                cmdString = controlBulbStatus(param);
                break;
            case CMD_SET_BULB_CTP:
                cmdString = setBulbCtp(param);
                break;
            case CMD_SET_BULB_LUM:
                cmdString = setBulbLum(param);
                break;
            case CMD_SET_BULB_MODE:
                cmdString = setBulbMode(param);
                break;
            case CMD_CONTROL_BULB_GROUP_STATUS:
                cmdString = controlBulbGroupStatus(param);
                break;
            case CMD_SET_BULB_GROUP_CTP:
                cmdString = setBulbGroupCtp(param);
                new Smart1Thread(cmdString,
                        "",
                        "",
                        mHandler
                        , 27431
                        , false
                        , mContext
                        , com.brilavel.smartknorns.commonutil.CommonMap.address("255.255.255.255")
                        , true).start();
                return;
            case CMD_SET_BULB_GROUP_LUM:
                cmdString = setBulbGroupLum(param);
                // Same broadcast send as the CTP case, differing only in the command built.
                new Smart1Thread(cmdString,
                        "",
                        "",
                        mHandler
                        , 27431
                        , false
                        , mContext
                        , com.brilavel.smartknorns.commonutil.CommonMap.address("255.255.255.255")
                        , true).start();
                return;
            case CMD_SET_BULB_GROUP_MODE:
                cmdString = setBulbGroupMode(param);
                new Smart1Thread(cmdString,
                        "",
                        "",
                        mHandler
                        , 27431
                        , false
                        , mContext
                        , com.brilavel.smartknorns.commonutil.CommonMap.address("255.255.255.255")
                        , true).start();
                return;
            case CMD_SAVE_BULB_CUSTOM:
                cmdString = saveBulbCustomSetting(param);
                break;
            case CMD_CHECK_DEVICE_STATUS:
                cmdString = getDeviceStatus();
                break;
            case CMD_CHECK_DEVICE_INFO:
                // Device info needs two queries. The timer query, the WiFi Bridge query and their
                // shared head go to a Smart1GetInfoThread with the device IP, and returning skips
                // the single-command send and the log.
                String time = getDeviceTimerSetting();
                String wifiBridge = checkDeviceWifiBridge();
                String head = "lan_phone" + "%" + mModel.getMac() + "%" + mModel.getPassword() + "%";
                new Smart1GetInfoThread(time,
                        mHandler,
                        45398,
                        head,
                        wifiBridge,
                        isDirect,
                        mContext,
                        mModel.getIp(),
                        mModel,
                        true).start();
                return;
            case CMD_CHECK_DEVICE_WIFI_BRIDGE:
                cmdString = checkDeviceWifiBridge();
                break;
            case CMD_CHECK_DEVICE_USB_STATUS:
                cmdString = getDeviceUSBStatus();
                break;
            case CMD_CHECK_GROUP_TIMER:
                String timerSetting = checkGroupTimer();
                // timerHead is the leading part of timerSetting, the same split into head and
                // query that the device-info case uses, with the literal nopassword.
                String timerHead = "lan_phone" + "%" + mGroupModel.getLightmacs() + "%nopassword%";
                // Stored in mUDPGetInfoThread so stopCheckTimerOnLan can reach it. The method then
                // returns without using the shared send.
                mUDPGetInfoThread = new UDPGetInfoThread(mGroupModel.getLightmacs(), timerSetting, mHandler,
                        27431, timerHead, "", false, mContext);
                return;
            case CMD_CHECK_BULB_STATUS:
                cmdString = checkBulbStatus();
                break;
        }
        // Shared path for every case that breaks: one Smart1Thread to the device IP with port
        // 45398 and the stored direct flag. CMD_CONTROL_BULB_GROUP_STATUS also takes this path, so
        // it goes to mModel's IP, not the broadcast address.
        Smart1Thread connected = new Smart1Thread(cmdString,
                "",
                "",
                mHandler
                , 45398
                , isDirect
                , mContext
                , mModel.getIp()
                , true);
        connected.start();
        // Logged only for commands sent through this shared path.
        LogUtil.logMsg(mContext, "局域网发送命令：" + cmdString);
    }


}
