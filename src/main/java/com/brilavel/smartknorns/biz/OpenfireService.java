/*
 * Builds percent-separated text commands for a device, its ZigBee nodes, its bulbs and its power
 * features, and sends each one through a Smart2Thread addressed to the device MAC at
 * CommonMap.XMPPSERVERADDRESS. The constructor fixes a prefix made of "wan_phone", the phone MAC
 * and the device password, and most builders extend it with an action field and a target such as
 * power, relay, usb, brmode or kbulb. Node builders rebuild the same head from the model passed
 * in, then add the node type and addresses before the zigbee or uart target. requestOpenfire maps
 * an int code to one builder and starts exactly one thread per call.
 */
package com.brilavel.smartknorns.biz;

import android.content.Context;
import android.util.Log;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;

public class OpenfireService {

    private Context mContext;
    private DeviceModel mModel;
    /**
     * Phone MAC, placed in the MAC slot of every command built here. The device MAC appears only
     * in the recipient address.
     */
    private String mPhoneMac;
    /**
     * Null unless the four-argument constructor is used. The node-control, delete, version, update
     * and node-power codes read it.
     */
    private DeviceNodeModel mNode;
    /**
     * Captured once in the constructor. Builders that use it do not reread the model's password.
     */
    private String prefix;

    //更新插座程序
    public static final int CMD_UPDATE_KIT_PLUG = 4;
    //检查版本
    public static final int CMD_CHECK_NODE_VERSION = 3;
    //检查插座程序升级
    public static final int CMD_CHECK_PLUG_UPGRADE = 5;
    //设置电压自动断电值
    public static final int CMD_SET_AUTO_CUT_VOLTAGE = 6;
    //设置自动开关
    public static final int CMD_SET_AUTO_SWITCH = 7;
    //获取电压和功率
    public static final int CMD_CHECK_POWER_VOLTAGE = 8;
    //控制设备继电器状态
    public static final int CMD_CONTROL_DEVICE_STATUS = 9;
    //控制设备USB状态
    public static final int CMD_CONTROL_DEVICE_USB_STATUS = 10;
    //控制设备wifiBridge
    public static final int CMD_CONTROL_DEVICE_WIFI_BRIDGE = 11;
    //设置校准电压
    public static final int CMD_SET_CAL_VOLTAGE = 12;
    //检查过载功率
    public static final int CMD_CHECK_OVERLOAD_POWER = 13;
    //设置过载功率
    public static final int CMD_SET_OVERLOAD_POWER = 14;
    //检查电压自动断电值
    public static final int CMD_CHECK_AUTO_CUT_VOLTAGE = 15;
    //重启设备
    public static final int CMD_CONTROL_DEVICE_REBOOT = 16;
    //获取节点功率
    public static final int CMD_CHECK_NODE_POWER = 17;
    //控制灯泡状态
    public static final int CMD_CONTROL_BULB_STATUS = 18;
    //设置灯泡CTP
    public static final int CMD_SET_BULB_CTP = 19;
    //设置灯泡LUM
    public static final int CMD_SET_BULB_LUM = 20;
    //设置灯泡MODE
    public static final int CMD_SET_BULB_MODE = 21;
    //保存灯泡定制情景
    public static final int CMD_SAVE_BULB_CUSTOM = 22;

    //ZigBee节点操作
    //控制节点状态
    public static final int CMD_CONTROL_NODE_STATUS = 1;
    //删除节点
    public static final int CMD_DELETE_NODE = 2;




    /**
     * 构造方法
     *
     * @param context
     */
    public OpenfireService(Context context, String phoneMac, DeviceModel model) {
        mContext = context;
        mPhoneMac = phoneMac;
        mModel = model;
        // For phone MAC M and password p the prefix is "wan_phone%M%p%", so
        // setAutoCutoffVoltageValue("V") yields "wan_phone%M%p%voltageSet#V%power".
        prefix = "wan_phone" + "%" + phoneMac + "%" + mModel.getPassword() + "%";
    }


    /**
     * 构造方法
     *
     * @param context
     */
    public OpenfireService(Context context, String phoneMac, DeviceModel model, DeviceNodeModel node) {
        // Delegates so the prefix is built the same way, then stores the node that the node-level
        // codes need.
        this(context, phoneMac, model);
        mNode = node;
    }


    /**
     * 控制节点状态
     *
     * @return
     */
    private String controlZigbeeNodeStatus(DeviceModel mDeviceModel, DeviceNodeModel node, String command) {
        // The action field is operate#type#shortAddress#command. Type T, short address S and
        // command C give "...%operate#T#S#C%zigbee".
        String c = "wan_phone" + "%" + mPhoneMac + "%" + mDeviceModel.getPassword() + "%operate#" + node.getNodeType() + "#" +
                node.getNodeShortAdress() + "#" + command + "%zigbee";
        return c;
    }


    /**
     * 删除节点
     *
     * @return
     */
    private String deleteZigbeeNode(DeviceModel mDeviceModel, DeviceNodeModel node) {
        // Removal names the node by both its short and its long address.
        String c = "wan_phone" + "%" + mPhoneMac + "%" + mDeviceModel.getPassword() + "%operate#" + "removeNode" + "#" +
                node.getNodeShortAdress() + "#" + node.getNodeLongAdress() + "%zigbee";
        return c;
    }


    /**
     * 检查节点版本
     *
     * @return
     */
    private String checkZigbeeVersion(DeviceModel mDeviceModel, DeviceNodeModel node) {
        // Puts "check_version" before the node type. In controlZigbeeNodeStatus the type comes
        // straight after operate#, so the order here is different.
        String c = "wan_phone" + "%" + mPhoneMac + "%" + mDeviceModel.getPassword() + "%operate#" + "check_version" + "#" + node.getNodeType() + "#" +
                node.getNodeShortAdress() + "%zigbee";
        return c;
    }


    /**
     * 更新插座程序
     *
     * @return
     */
    private String updateKitPlug(DeviceModel mDeviceModel, DeviceNodeModel node, String url) {
        // The caller's url param goes right after operate#, and the node's own getUrl value goes
        // after #update#. The target is uart, not zigbee.
        return "wan_phone" + "%" + mPhoneMac + "%" + mDeviceModel.getPassword() + "%operate#" + url + "#update#" + node.getUrl() + "%uart";
    }


    /**
     * 插座程序检查版本
     *
     * @return
     */
    private String checkKitPlugUpgrade(DeviceModel mDeviceModel, String version) {
        // Needs no node. The version param sits between check# and #update.
        return "wan_phone" + "%" + mPhoneMac + "%" + mDeviceModel.getPassword() + "%check#" + version + "#update%uart";
    }


    /**
     * 设置自动断电值
     *
     * @return
     */
    private String setAutoCutoffVoltageValue(String value) {
        return prefix + "voltageSet#" + value + "%power";
    }


    /**
     * 检查自动断电值
     *
     * @return
     */
    private String checkAutoCutoffVoltageValue() {
        return prefix + "voltageGet%power";
    }


    /**
     * 设置自动开关
     *
     * @return
     */
    private String setAutoSwitch(String onsIff) {
        // The caller's value alone forms the action field, with no keyword added.
        return prefix + onsIff + "%power";
    }


    /**
     * 检查电压和功率
     *
     * @return
     */
    private String checkPowerAndVoltage() {
        return prefix + "check%" + "power";
    }


    /**
     * 控制继电器状态
     *
     * @return
     */
    private String controlDeviceStatus(String status) {
        // Relay, USB and WiFi Bridge controls add the caller's status with no keyword and differ
        // only in the target word.
        return prefix + status + "%relay";
    }


    /**
     * 控制USB状态
     *
     * @return
     */
    private String controlDeviceUSBStatus(String status) {
        return prefix + status + "%usb";
    }


    /**
     * 控制wifiBridge
     *
     * @return
     */
    private String controlDeviceWifiBridge(String status) {
        return prefix + status + "%brmode";
    }


    /**
     * 校准电压
     *
     * @return
     */
    private String setCalibrationVoltage(String value) {
        return prefix + "voltageCal#" + value + "%power";
    }


    /**
     * 检查过载功率
     *
     * @return
     */
    private String checkOverloadPower() {
        // Overload power and cut-off voltage share the power target and differ only in keyword:
        // powerGet versus powerSet#value, and voltageGet versus voltageSet#value.
        return prefix + "powerGet%power";
    }


    /**
     * 重启设备
     *
     * @return
     */
    private String controlDeviceReboot() {
        return prefix + "operation%reboot";
    }


    /**
     * 设置过载功率
     *
     * @return
     */
    private String setOverloadPower(String power) {
        return prefix + "powerSet#" + power + "%power";
    }


    /**
     * 检测节点功率
     *
     * @return
     */
    private String checkNodePower(DeviceModel mDeviceModel, DeviceNodeModel node) {
        // Unlike the other node builders, this one uses check# instead of operate# and adds a
        // trailing #power subfield before the zigbee target.
        String c = "wan_phone" + "%" + mPhoneMac + "%" + mDeviceModel.getPassword() +
                "%check#" + node.getNodeType() + "#" + node.getNodeShortAdress() + "#power%zigbee";
        return c;
    }


    /**
     * 控制灯泡状态
     *
     * @return
     */
    private String controlBulbStatus(String status) {
        return prefix + status + "%kbulb";
    }


    /**
     * 设置灯泡CTP
     *
     * @return
     */
    private String setBulbCtp(String ctp) {
        // Bulb setters nest key and value as set#key#value, so a CTP of 50 gives
        // "...%set#ctp#50%kbulb".
        return prefix + "set#ctp#" + ctp + "%kbulb";
    }


    /**
     * 设置灯泡亮度
     *
     * @return
     */
    private String setBulbLum(String lum) {
        return prefix + "set#lum#" + lum + "%kbulb";
    }


    /**
     * 设置灯泡模式
     *
     * @return
     */
    private String setBulbMode(String mode) {
        return prefix + "set#mode#" + mode + "%kbulb";
    }


    /**
     * 保存灯泡用户定制情景
     *
     * @return
     */
    private String saveBulbCustomSetting(String position) {
        return prefix + "save#" + position + "%kbulb";
    }


    /**
     * 通过Openfire发送命令
     *
     * @param command
     */
    public void requestOpenfire(int command, String param) {
        // A code with no case leaves this empty, and that empty command is still sent.
        String cmdString = "";
        // The recipient joins the device MAC and the server address with @.
        String control = mModel.getMac() + "@" + CommonMap.XMPPSERVERADDRESS;
        switch (command) {
            case CMD_CONTROL_NODE_STATUS:
                // Node cases read mNode, so they require the four-argument constructor.
                cmdString = controlZigbeeNodeStatus(mModel, mNode, param);
                break;
            case CMD_DELETE_NODE:
                cmdString = deleteZigbeeNode(mModel, mNode);
                break;
            case CMD_CHECK_NODE_VERSION:
                cmdString = checkZigbeeVersion(mModel, mNode);
                break;
            case CMD_UPDATE_KIT_PLUG:
                cmdString = updateKitPlug(mModel, mNode, param);
                break;
            case CMD_CHECK_PLUG_UPGRADE:
                // param is used as the version text. No node is involved.
                cmdString = checkKitPlugUpgrade(mModel, param);
                break;
            case CMD_SET_AUTO_CUT_VOLTAGE:
                cmdString = setAutoCutoffVoltageValue(param);
                break;
            case CMD_CHECK_AUTO_CUT_VOLTAGE:
                cmdString = checkAutoCutoffVoltageValue();
                break;
            case CMD_SET_AUTO_SWITCH:
                cmdString = setAutoSwitch(param);
                break;
            case CMD_CHECK_POWER_VOLTAGE:
                cmdString = checkPowerAndVoltage();
                break;
            case CMD_CONTROL_DEVICE_STATUS:
                cmdString = controlDeviceStatus(param);
                break;
            case CMD_CONTROL_DEVICE_USB_STATUS:
                cmdString = controlDeviceUSBStatus(param);
                break;
            case CMD_CONTROL_DEVICE_WIFI_BRIDGE:
                cmdString = controlDeviceWifiBridge(param);
                break;
            case CMD_SET_CAL_VOLTAGE:
                cmdString = setCalibrationVoltage(param);
                break;
            case CMD_CHECK_OVERLOAD_POWER:
                cmdString = checkOverloadPower();
                break;
            case CMD_CONTROL_DEVICE_REBOOT:
                cmdString = controlDeviceReboot();
                break;
            case CMD_SET_OVERLOAD_POWER:
                cmdString = setOverloadPower(param);
                break;
            case CMD_CHECK_NODE_POWER:
                cmdString = checkNodePower(mModel, mNode);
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
            case CMD_SAVE_BULB_CUSTOM:
                cmdString = saveBulbCustomSetting(param);
                break;
        }
        // Logs the numeric code at error level for every request, including codes that match no
        // case.
        Log.e("OpenfireService","request Openfire === "+command);
        // One thread per request carries the command, recipient, phone MAC and device model. The
        // remaining arguments are fixed as null or empty.
        Smart2Thread smart2Thread = new Smart2Thread(
                cmdString,
                control,
                mContext,
                mPhoneMac,
                null,
                mModel,
                "",
                null);
        smart2Thread.start();
    }


}
