/*
 * Deletes one fingerprint, first from the lock over BLE and then from the server. walk registers
 * the task and requires a non-empty fingerId. singleFingerDeleteOnBle sends bytes parsed from
 * fingerLockID, using one of two command methods chosen by fingerType. deleteUserFingerInfoServer
 * runs only after the lock reports success. Every failure finishes the task as unsuccessful with
 * the error and level of the step that failed.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceuser;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.ByteUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

/**
 * 指纹删除
 */

public class FingerDelete {

    private static final String tag = FingerDelete.class.getSimpleName();

    private String macAddress;
    private String fingerId;
    private String fingerLockID;
    private String fingerType;

    private BusinessResponse businessResponse;

    public FingerDelete(String macAddress, String fingerId, String fingerLockID, String fingerType, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.fingerId = fingerId;
        this.fingerLockID = fingerLockID;
        this.fingerType = fingerType;
        this.businessResponse = businessResponse;
    }

    /**
     * businessResponse must be non-null, or walk throws IllegalArgumentException. If start returns
     * false, walk returns without calling finish.
     */
    public void walk(){
        if(businessResponse == null)
            throw new IllegalArgumentException("businessResponse == null");

        if(!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"macAddress", "fingerLockID"}, new Object[]{macAddress, fingerLockID}))){
            return;
        }

        // fingerId is checked before any BLE traffic, because the server deletion needs it.
        // fingerLockID is not checked here.
        if(TextUtils.isEmpty(fingerId)){
            businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.empty_finger_id_exception), Log.ERROR);
            return;
        }
        singleFingerDeleteOnBle();
    }

    private void singleFingerDeleteOnBle(){
        // fingerType "2" uses sendDataCommand. Any other value, including null, uses
        // sendBytesCommand with the same bytes.
        if("2".equalsIgnoreCase(fingerType)){
            // Hyphens in fingerLockID become spaces before parsing with radix 16. For example,
            // "0A-1F" is passed as "0A 1F".
            XiaodiBLECommands.sendDataCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(fingerLockID.replace("-", " "), 16), new OnXIAODIBLEListener() {
                @Override
                public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                    // The server record is removed only after the lock confirms deletion, so a
                    // failed BLE step leaves the server record untouched.
                    deleteUserFingerInfoServer(fingerId);
                }

                @Override
                public void onFailure(String error, int level) {
                    businessResponse.finish(tag, false, null, error, level);
                }
            });
        }else{
            XiaodiBLECommands.sendBytesCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(fingerLockID.replace("-", " "), 16), new OnXIAODIBLEListener() {
                @Override
                public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                    deleteUserFingerInfoServer(fingerId);
                }

                @Override
                public void onFailure(String error, int level) {
                    businessResponse.finish(tag, false, null, error, level);
                }
            });
        }
    }
    /**
     * The fingerId parameter carries the same value as the field, and fingerType is read from the
     * field.
     */
    private void deleteUserFingerInfoServer(String fingerId){
        ServerUnit.getInstance().deleteFinger(fingerId, fingerType, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List dataList, String data) {
                // Success is reported with the server's data list and message at Log.INFO.
                businessResponse.finish(tag, true, dataList, data, Log.INFO);
            }

            @Override
            public void failure(String error, int code) {
                // A server failure after a successful BLE deletion is reported as a failure. The
                // fingerprint is already gone from the lock at that point.
                businessResponse.finish(tag, false, null, error, code);
            }
        });
    }
}
