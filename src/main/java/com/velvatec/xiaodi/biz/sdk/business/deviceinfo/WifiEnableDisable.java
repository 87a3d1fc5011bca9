/*
 * Turns the lock's Wi-Fi feature on or off over BLE and records the new state on the server. It
 * then disconnects from the lock before reporting success. If the server call fails, the lock's
 * previous flag is restored. walk registers the request, rejects locks failing BusinessUtil's
 * version check, and derives defaultWifiState. The forward flag, the rollback flag and the server
 * value are all computed from that field.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.business.BusinessUtil;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

/** 开启关闭锁上的wifi功能
 *
 * */
public class WifiEnableDisable {
    private static final String tag = WifiEnableDisable.class.getSimpleName();
    private String macAddress;
    private String softwareVersion;
    private String wifiSSID;//存在就是wifi开启，禁用时不存在
    private String wifiState;//指的是 1 开启 0 关闭

    /**
     * True when wifiState is "1" (case ignored) and an SSID is present. It is set in walk before
     * any command.
     */
    private boolean defaultWifiState = false;

    private BusinessResponse businessResponse;

    public WifiEnableDisable(String macAddress, String softwareVersion, String wifiSSID, String wifiState, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.softwareVersion = softwareVersion;
        this.wifiSSID = wifiSSID;
        this.wifiState = wifiState;
        this.businessResponse = businessResponse;
    }

    public void walk() {
        if(businessResponse == null){
            throw new IllegalArgumentException("businessResponse == null");
        }
        if(!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{
                "macAddress",
                "softwareVersion"
        }, new Object[]{
                macAddress,
                softwareVersion
        }))){
            // A refused start means nothing is sent and this object reports no finish.
            return;
        }
        //判断程序版本
        if(!BusinessUtil.supportNewFunctionAfter_20160811(softwareVersion)){
            businessResponse.finish(tag,false,null, XiaodiSdkLibInit.application.getString(R.string.device_is_too_old),Log.INFO);
            return;
        }
        //判断当前是开启还是禁用 1就是开启 0就是禁用
        defaultWifiState= "1".equalsIgnoreCase(wifiState) && !TextUtils.isEmpty(wifiSSID);
        lockWifiSwitchReal();
    }

    //在锁上面进行wifi开关
    private void lockWifiSwitchReal(){
        //传入的标志为切换后的wifi状态
        XiaodiBLECommands.sendFlagCommand(macAddress,
                !defaultWifiState, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer response) {
                // The server gets the state after the switch: "1" when Wi-Fi was off, "0" when it
                // was on.
                lockWifiSwitchOnServer(macAddress,defaultWifiState ? "0" : "1");
            }

            @Override
            public void onFailure(String msg, int loglevel) {
                businessResponse.finish(tag,false, null,msg,loglevel);
            }
        });
    }

    //更新服务器上锁的wifi开关状态
    private void lockWifiSwitchOnServer(final String lockmac,String state){
        ServerUnit.getInstance().updateDeviceWifiState(lockmac, state, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List data,String _success){
                // Server success is not reported yet. The lock is disconnected first, and the
                // server's message is forwarded afterwards.
                disconnect(lockmac,tag, _success,Log.INFO);//成功断开连接
            }
            @Override
            public void failure(String error, int loglever) {
                LogUtil.i(tag,"服务器上wifi切换失败，回滚设备上的操作");
                // The lock has already switched, so its flag is sent back before the failure is
                // reported.
                resumeLockWifiSwitch(error,loglever);
            }
        });
    }

    //如果服务器更新失败，那么在锁上面的操作回滚
    private void resumeLockWifiSwitch(String error,int loglever){
        // Sends the original flag, reversing the earlier write of !defaultWifiState.
        XiaodiBLECommands.sendFlagCommand(macAddress, defaultWifiState, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer response) {
                // A failure is reported even though the rollback worked, with the server's error
                // and the BLE reply as data.
                businessResponse.finish(tag,false,response,error,loglever);
            }

            @Override
            public void onFailure(String msg, int loglevel) {
                // If the rollback write also fails, the BLE message is passed as both data and
                // message, and the server error is not included.
                businessResponse.finish(tag,false,msg,msg,loglevel);
            }
        });
    }

    private void disconnect(String lockmac,final String _tag,final String _msg,final int _loglevel) {
        DisconnectLockImmediately disconnectLockImmediately = new DisconnectLockImmediately(lockmac, new BusinessResponse() {
            @Override
            public void onSuccess(Object bizData) {

            }

            @Override
            public void finish(String tag, boolean success, Object bizData, String bizMsg, int logLevel) {
                // The caller gets success with the server's message and level from this hook,
                // whatever success flag the disconnect reports. onSuccess and onFailure here stay
                // empty.
                super.finish(tag, success, bizData, bizMsg, logLevel);
                //断开连接
                businessResponse.finish(_tag,true,null,_msg,_loglevel);
            }

            @Override
            public void onFailure(String bizMsg, int logLevel) {

            }
        });
        // Starts the disconnect. The caller's completion arrives only through the finish override
        // above.
        disconnectLockImmediately.walk();
    }
}
