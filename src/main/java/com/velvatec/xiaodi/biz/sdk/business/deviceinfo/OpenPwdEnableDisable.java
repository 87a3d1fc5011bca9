/*
 * Switches the lock's opening password on or off over BLE, then stores the new state on the
 * server, and writes the previous state back to the lock if the server call fails. walk registers
 * the request and decides whether the password is enabled now. It keeps that answer in
 * defaultOpenPwdStatus. The device write, the server value and the rollback each read that flag to
 * pick opposite values, so walk must run before any of them.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import android.text.TextUtils;
import android.util.Log;

import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

/** 开锁密码开启关闭
 *
 * */
public class OpenPwdEnableDisable {
    private static final String tag = OpenPwdEnableDisable.class.getSimpleName();
    private String macAddress;
    private String openpwd;

    private String lockPasswordState;//指的是 1 开启 0 关闭


    private BusinessResponse businessResponse;

    /**
     * True only when the password is taken as enabled now. It is set by walk before any device
     * write and read by every later step.
     */
    private boolean defaultOpenPwdStatus = false;


    public OpenPwdEnableDisable(String macAddress, String openpwd, String lockPasswordState, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.openpwd = openpwd;
        this.lockPasswordState = lockPasswordState;
        this.businessResponse = businessResponse;
    }

    public void walk() {
        // Fails fast here because every later outcome is reported through businessResponse.
        if(businessResponse == null){
            throw new IllegalArgumentException("businessResponse ==  null");
        }
        if(!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{
                "macAddress",
                "openpwd",
                "lockPasswordState"
        }, new Object[]{
                macAddress,
                openpwd,
                lockPasswordState
        }))){
            // When start returns false, nothing is sent to the lock and this object reports no
            // finish.
            return;
        }

        //判断当前是开启还是禁用 1就是开启 0就是禁用
        defaultOpenPwdStatus= "1".equalsIgnoreCase(lockPasswordState) && !TextUtils.isEmpty(openpwd) && openpwd.length() == 6;
        toggleOpenPwdStateOnDevice();
    }

    //原来开启则写入全0xFF，否则写入开锁密码加"88"
    private void toggleOpenPwdStateOnDevice(){
        byte[] data;
        if(defaultOpenPwdStatus){//如果原来是开启的
            // Eight 0xFF bytes switch the password off. The enable payload below is also eight
            // bytes long for a six-character password.
            data = new byte[]{(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
        }else{
            // Enabling needs a password to write. With none, the flow ends as a failure before any
            // BLE traffic.
            if(TextUtils.isEmpty(openpwd)){
                businessResponse.finish(tag,false,null, XiaodiSdkLibInit.application.getString(R.string.no_open_pwd),Log.INFO);
                return;
            }
            // The payload is the password followed by "88" in the platform default charset. For
            // example, "123456" gives the eight bytes of "12345688".
            data = (openpwd + "88").getBytes();
        }
        XiaodiBLECommands.sendBlockCommand(macAddress, data, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer response) {
                // The server receives the state after the switch, the opposite of the one found in
                // walk: "0" after disabling, "1" after enabling.
                updateOpenPwdStatusOnServer(defaultOpenPwdStatus ? "0" : "1");
            }

            @Override
            public void onFailure(String _error, int loglever) {
                businessResponse.finish(tag,false,null,_error,loglever);
            }
        });

    }

    //更新开锁密码状态
    private void updateOpenPwdStatusOnServer(String state){
        ServerUnit.getInstance().updateDeviceButtonsOpenPasswordState(macAddress, state, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List data, String _success) {
                // The first element of the server's returned list is handed to the caller as the
                // result data.
                businessResponse.finish(tag, true, data.get(0), _success, Log.INFO);
            }

            @Override
            public void failure(String _error, int _loglevel) {
                // Only the server failed here, so the lock already holds the new state and must be
                // written back.
                rollback(_error, _loglevel);
            }
        });
    }

    //如果服务器更新失败，还原设备上的操作
    private void rollback(String _error,int _loglever){
        byte[] data;
        // This is the inverse of toggleOpenPwdStateOnDevice. If the password was disabled, the
        // enable just written is undone with 0xFF bytes; if it was enabled, the password plus "88"
        // is written again.
        if(!defaultOpenPwdStatus){
            data = new byte[]{(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
        }else{
            data = (openpwd + "88").getBytes();
        }
        XiaodiBLECommands.sendBlockCommand(macAddress, data, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer response) {

            }

            @Override
            public void onFailure(String error, int loglever) {

            }

            @Override
            public void finish(boolean flag, Object data, String message, int log_level) {
                super.finish(flag, data, message, log_level);
                businessResponse.finish(tag, false, null, _error, _loglever);
            }
        });
    }


}
