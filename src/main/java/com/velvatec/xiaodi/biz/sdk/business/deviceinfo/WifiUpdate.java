/*
 * Writes a Wi-Fi name and password to a lock over BLE, stores them on the server, and on newer
 * firmware also turns the lock's Wi-Fi flag on and records that state on the server. Control runs
 * walk, then sendWIFIConfigToBLE, then sendWIFIConfigToServer, then optionally lockWifiSwitchReal
 * and lockWifiSwitchOnServer, and every path ends in businessResponse.finish. When a later server
 * step fails, earlier lock changes are undone: clearWIFIConfig for firmware failing the 20160811
 * check, or closeLockWifi after the Wi-Fi state update fails. Both undo steps report the server's
 * error rather than their own outcome.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.elrovia.core.BLEConfig;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEConfigWifiListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.business.BusinessUtil;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

/**
 * 修改智能配置信息
 */

public class WifiUpdate {
    private static final String tag = WifiUpdate.class.getSimpleName();
    private String macAddress; //当前配置设备MAC
    private String ssid; //wifi名称
    private String pwd; //wifi密码
    private String softwareVersion;

    private BusinessResponse businessResponse;

    public WifiUpdate(String macAddress, String ssid, String pwd, String softwareVersion, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.ssid = ssid;
        this.pwd = pwd;
        this.softwareVersion = softwareVersion;
        this.businessResponse = businessResponse;
    }

    /**
     * businessResponse must be non-null, or walk throws IllegalArgumentException. If start returns
     * false, walk returns without calling finish.
     */
    public void walk(){
        if(businessResponse == null)
            throw new IllegalArgumentException("businessResponse == null");

        if(!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"macAddress", "ssid", "pwd"}, new Object[]{macAddress, ssid, pwd}))){
            return;
        }

        // ssid must be non-null, because getBytes is called on it directly. Lengths are encoded
        // byte counts in the platform default charset.
        int ssidLength = ssid.getBytes().length;
        // A null or empty password leaves pwdLength at 0, so the password buffer stays all zeros.
        int pwdLength = 0;
        if(!TextUtils.isEmpty(pwd))
            pwdLength = pwd.getBytes().length;

        // The SSID goes into a fixed 33-byte zero-padded buffer. For example, "home" fills bytes 0
        // to 3 and leaves 29 zeros. An SSID longer than 33 encoded bytes makes arraycopy throw.
        byte[] realSSIDBytes = new byte[33];
        System.arraycopy(ssid.getBytes(), 0, realSSIDBytes, 0, ssidLength);

        // The password buffer is a fixed 65 bytes and is zero-padded the same way. A password
        // longer than 65 encoded bytes makes arraycopy throw.
        byte[] realPwdBytes = new byte[65];
        if(pwdLength > 0){
            // The copy length is the encoded byte count, not the character count. For an ASCII password
            // such as "abc" both are 3.
            System.arraycopy(pwd.getBytes(), 0, realPwdBytes, 0, pwdLength);
        }

        // The hex string covers the whole padded buffer, 66 hex characters, and is used only for
        // the log line.
        String ssidInfo = ByteUtil.bytesToHexString(realSSIDBytes);
        LogUtil.i(tag, "配置的wifi名称数据=" + ssidInfo);

        sendWIFIConfigToBLE(realSSIDBytes, realPwdBytes);
    }

    private void sendWIFIConfigToBLE(byte[] realSSIDBytes, byte[] realPwdBytes){
        // For firmware failing the 20161201 check, the whole-task timeout is raised to 60000 ms
        // before configWifi. Each of the three callbacks restores it, so the longer timeout does
        // not carry into later BLE tasks.
        if(!BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)){
            //旧版本设置整个业务超时时长60s
            BLEConfig.configWholeTaskTimeoutInterval(60*1000);
        }

        XiaodiBLECommands.configWifi(macAddress, realSSIDBytes, realPwdBytes, new OnXIAODIBLEConfigWifiListener() {
            @Override
            public void onLowBattery(DataReceivedAnalyzer dataReceivedAnalyzer) {
                if(!BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)){
                    //恢复整个业务超时时长
                    BLEConfig.resumeWholeTaskTimeoutInterval();
                }
                // A low-battery reply ends the task as a failure, passing the analyzer as the
                // result. Nothing is sent to the server.
                businessResponse.finish(tag, false, dataReceivedAnalyzer, XiaodiSdkLibInit.application.getString(R.string.low_battery), Log.INFO);
            }

            @Override
            public void onConfigSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                if(!BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)){
                    //恢复整个业务超时时长
                    BLEConfig.resumeWholeTaskTimeoutInterval();
                }

                // BLE success does not finish the task. The flow continues with the server update.
                sendWIFIConfigToServer();
            }

            @Override
            public void onConfigFailure(String data, int type) {
                if(!BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)){
                    //恢复整个业务超时时长
                    BLEConfig.resumeWholeTaskTimeoutInterval();
                }
                businessResponse.finish(tag, false, null, data, type);
            }
        });
    }

    private void sendWIFIConfigToServer(){
        // The server receives the original ssid and pwd strings, not the padded byte buffers.
        ServerUnit.getInstance().updateDeviceWifiConfig(macAddress, ssid, pwd, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List dataList, String data) {
                LogUtil.i("更新锁具wifi信息成功");
                // Newer firmware goes on to switch the lock's Wi-Fi on. Older firmware finishes
                // successfully here with the server's data.
                if(BusinessUtil.supportNewFunctionAfter_20160811(softwareVersion)){
                    lockWifiSwitchReal();
                }else{
                    businessResponse.finish(tag, true, dataList, data, Log.INFO);
                }
            }

            @Override
            public void failure(String data, int type) {
                // On newer firmware the failure is reported directly. On older firmware the lock's
                // configuration is cleared first, and the same error and level are reported
                // afterwards.
                if(BusinessUtil.supportNewFunctionAfter_20160811(softwareVersion)){
                    businessResponse.finish(tag, false, null, data, type);
                }else{
                    clearWIFIConfig(data, type);
                }
            }
        });
    }

    /**
     * Overwrites the lock's Wi-Fi settings with all-zero 33- and 65-byte buffers. The task
     * finishes as a failure with the original server error whatever this write returns.
     */
    private void clearWIFIConfig(final String _error, final int _loglever){
        if(!BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)){
            //旧版本设置整个业务超时时长60s
            BLEConfig.configWholeTaskTimeoutInterval(60*1000);
        }

        // The same timeout raise and restore as in sendWIFIConfigToBLE applies here, since this is
        // a second configWifi call.
        XiaodiBLECommands.configWifi(macAddress, new byte[33], new byte[65], new OnXIAODIBLEConfigWifiListener() {
            @Override
            public void onLowBattery(DataReceivedAnalyzer dataReceivedAnalyzer) {
                if(!BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)){
                    //恢复整个业务超时时长
                    BLEConfig.resumeWholeTaskTimeoutInterval();
                }
                businessResponse.finish(tag, false, null, _error, _loglever);
            }

            @Override
            public void onConfigSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                if(!BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)){
                    //恢复整个业务超时时长
                    BLEConfig.resumeWholeTaskTimeoutInterval();
                }
                businessResponse.finish(tag, false, null, _error, _loglever);
            }

            @Override
            public void onConfigFailure(String data, int type) {
                if(!BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)){
                    //恢复整个业务超时时长
                    BLEConfig.resumeWholeTaskTimeoutInterval();
                }
                businessResponse.finish(tag, false, null, _error, _loglever);
            }
        });
    }

    private void lockWifiSwitchReal(){
        // Passing true turns the lock's Wi-Fi flag on. Only after the lock accepts it is the
        // server state updated.
        XiaodiBLECommands.sendFlagCommand(macAddress, true, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                lockWifiSwitchOnServer();
            }

            @Override
            public void onFailure(String data, int type) {
                businessResponse.finish(tag, false, null, data, type);
            }
        });
    }

    private void lockWifiSwitchOnServer(){
        // "1" records the Wi-Fi switch as on, matching the true flag just sent to the lock.
        ServerUnit.getInstance().updateDeviceWifiState(macAddress, "1", new ServerUnit.OnServerUnitListener() { //WiFi开关
            @Override
            public void success(List dataList, String data) {
                businessResponse.finish(tag, true, dataList, data, Log.INFO);
            }

            @Override
            public void failure(String data, int type) {
                // If the server cannot record the state, the lock's flag is switched back off
                // before failing.
                closeLockWifi(data, type);
            }
        });
    }

    /**
     * Sends the false flag to turn the lock's Wi-Fi back off. onSuccess and onFailure are empty
     * because the outcome is reported from finish.
     */
    private void closeLockWifi(final String _error, final int _loglever){
        XiaodiBLECommands.sendFlagCommand(macAddress, false, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {

            }

            @Override
            public void onFailure(String data, int type) {

            }

            @Override
            public void finish(boolean success, Object result, String data, int logLevel) {
                // super.finish runs first so the listener's own finish handling still happens
                // before the task is closed.
                super.finish(success, result, data, logLevel);
                // Always fails the task with the server's error and log level, forwarding the flag
                // command's result object.
                businessResponse.finish(tag, false, result, _error, _loglever);
            }
        });
    }
}
