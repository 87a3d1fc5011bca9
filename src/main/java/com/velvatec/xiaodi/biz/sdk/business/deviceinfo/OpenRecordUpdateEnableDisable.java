/*
 * Switches the lock's real-time upload of opening records on or off with a keyed BLE command, then
 * stores a state on the server. If the server call fails, the opposite byte is written back to the
 * lock. walk registers the request and turns openRecordState into defaultOpenRecordState. The
 * device byte, the server value and the rollback each read that flag, so it must be set before the
 * BLE step.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import android.util.Log;

import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

/** 开锁记录上传开启关闭
 *
 * */
public class OpenRecordUpdateEnableDisable {
    private static final String tag = OpenRecordUpdateEnableDisable.class.getSimpleName();
    private String macAddress;
    private String openRecordState;//1是开启，0是关闭

    /**
     * True only for openRecordState "1" with case ignored; any other value, null included, gives
     * false.
     */
    private boolean defaultOpenRecordState = false;

    private BusinessResponse businessResponse;

    public OpenRecordUpdateEnableDisable(String macAddress, String openRecordState, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.openRecordState = openRecordState;
        this.businessResponse = businessResponse;
    }

    public void walk() {
        if(businessResponse == null){
            throw new IllegalArgumentException("businessResponse == null");
        }
        if(!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{
                "macAddress"
        }, new Object[]{
                macAddress
        }))){
            // If start refuses, no command goes to the lock and this object reports no finish.
            return;
        }
        defaultOpenRecordState = "1".equalsIgnoreCase(openRecordState);
        changeOpenLogToggleONBLE();
    }

    //修改锁上开锁记录实时上传开关
    private void changeOpenLogToggleONBLE(){
        // One-byte payload: 0x01 when defaultOpenRecordState is true, 0x00 otherwise.
        byte[] data = new byte[]{0x01};
        if(!defaultOpenRecordState){
            data = new byte[]{0x00};
        }
        XiaodiBLECommands.sendKeyedCommand(macAddress, data, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer response) {
                LogUtil.i(tag,"修改锁上开锁记录实时上传功能成功，请求服务器修改...");
                // The server is contacted only after the lock has accepted the change, so a BLE
                // failure leaves both sides untouched.
                changeOpenLogToggleONServer();
            }

            @Override
            public void onFailure(String error, int loglever) {
                businessResponse.finish(tag,false,null,error,loglever);
            }
        });
    }

    //更改锁开关在服务器上存储的状态
    private void changeOpenLogToggleONServer(){
        // Sends "0" when defaultOpenRecordState is true and "1" when it is false.
        ServerUnit.getInstance().updateDeviceOpenLogUploadState(macAddress, defaultOpenRecordState ? "0" : "1", new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List data, String _success) {
                businessResponse.finish(tag,true,null,_success,Log.INFO);
            }

            @Override
            public void failure(String _error, int _loglevel) {
                // The lock has already changed, so its byte is written back before the failure is
                // reported.
                resumeLockOpenDoorRecordControl(_error,_loglevel);
            }
        });
    }

    //如果服务器更新失败，那么在锁上面的操作回滚
    private void resumeLockOpenDoorRecordControl(String _error,int _loglever){
        // The rollback byte is the opposite of the one written: 0x00 when defaultOpenRecordState
        // is true, 0x01 otherwise.
        byte[] data = new byte[]{0x01};
        if(defaultOpenRecordState){
            data = new byte[]{0x00};
        }
        XiaodiBLECommands.sendKeyedCommand(macAddress, data, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer response) {

            }

            @Override
            public void onFailure(String error, int loglever) {

            }

            @Override
            public void finish(boolean flag, Object data, String message, int log_level) {
                // The reported failure carries the server's error and level. The data passed on
                // here is this finish method's own parameter, not the byte array above.
                super.finish(flag, data, message, log_level);
                businessResponse.finish(tag,false,data,_error,_loglever);
            }
        });
    }
}
