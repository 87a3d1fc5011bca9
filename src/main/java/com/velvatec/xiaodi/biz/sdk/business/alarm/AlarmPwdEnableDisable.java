/*
 * Switches a lock's alarm password between two states, first on the device over BLE and then on
 * the server, and undoes the device change if the server update fails. walk() registers the
 * request and picks the target state from lockAlarmpasswordstate. It then calls
 * updateAlarmPwdStateONDevice, whose BLE success leads to updateAlarmPwdStateONServer, whose
 * failure leads to rollback. The flag alarmPwdStateToUpdate and the suffixed lockAlarmpassword are
 * set once in walk and read by every later step, so walk must run before them; a second walk on
 * the same instance would append the suffix again.
 */
package com.velvatec.xiaodi.biz.sdk.business.alarm;

import android.util.Log;

import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

public class AlarmPwdEnableDisable {
    private static final String tag = AlarmPwdEnableDisable.class.getSimpleName();
    private String macAddress;
    private String lockAlarmpasswordstate;
    private String lockAlarmpassword;
    private BusinessResponse businessResponse;
    /**
     * True means the password bytes go to the lock and the server gets "1"; false means the fixed
     * byte array goes to the lock and the server gets "0".
     */
    private boolean alarmPwdStateToUpdate = false;

    public AlarmPwdEnableDisable(String macAddress, String lockAlarmpasswordstate, String lockAlarmpassword, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.lockAlarmpasswordstate = lockAlarmpasswordstate;
        this.lockAlarmpassword = lockAlarmpassword;
        this.businessResponse = businessResponse;
    }

    public void walk() {
        if (businessResponse == null) throw new IllegalArgumentException("businessResponse ==  null");
        // A false return from start ends the flow here, with no BLE or server call and no finish.
        if (!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"macAddress", "lockAlarmpasswordstate", "lockAlarmpassword"}, new Object[]{macAddress, lockAlarmpasswordstate, lockAlarmpassword}))) return;
        // Any value other than "1" (case-insensitive), including null, selects the password
        // payload; e.g. "0" gives true, "1" gives false.
        if (!"1".equalsIgnoreCase(lockAlarmpasswordstate)) alarmPwdStateToUpdate = true;
        // lockAlarmpassword 181920 这样的报警密码需要追加88去向设备发送指令
        lockAlarmpassword += "88";
        // The suffix is written into the field itself, so rollback later sends the same suffixed
        // bytes.
        updateAlarmPwdStateONDevice();
    }

    private void updateAlarmPwdStateONDevice() {
        // Fixed payload sent in place of the password when alarmPwdStateToUpdate is false;
        // rollback uses the same array.
        byte[] bs = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x38, 0x38};
        XiaodiBLECommands.sendIndexedCommand(macAddress,
                alarmPwdStateToUpdate ? lockAlarmpassword.getBytes() : bs,
                new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                        // The server value mirrors the payload just sent: password bytes give "1",
                        // the fixed array gives "0".
                        updateAlarmPwdStateONServer(macAddress, alarmPwdStateToUpdate ? "1" : "0");
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        // The lock rejected the command, so nothing has changed and the flow ends
                        // without a server call.
                        businessResponse.finish(tag, false, null, errorMsg, errorCode);
                    }
                });
    }

    private void updateAlarmPwdStateONServer(final String macAddress, final String alarmPwdState) {
        ServerUnit.getInstance().updateLockAlarmPasswordState(macAddress, alarmPwdState, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List list, String errorMsg) {
                businessResponse.finish(tag, true, list, errorMsg, Log.INFO);
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                // The device already holds the new state, so the opposite payload is sent to
                // restore it.
                rollback(errorMsg, errorCode);
            }
        });
    }

    private void rollback(final String errorMsg, final int errorCode) {
        byte[] bs = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x38, 0x38};
        // Sends the payload that was not sent in updateAlarmPwdStateONDevice: the fixed array if
        // the password was sent, the suffixed password if the fixed array was sent.
        XiaodiBLECommands.sendIndexedCommand(macAddress,
                !alarmPwdStateToUpdate ? lockAlarmpassword.getBytes() : bs,
                new OnXIAODIBLEListener() {
                    @Override
                    public void finish(boolean success, Object response, String oError, int oErrorCode) {
                        super.finish(success, response, oError, oErrorCode);
                        // Reports failure with the server's error and code whatever the BLE
                        // result, because the overall operation failed; onSuccess and onFailure
                        // below are left empty.
                        businessResponse.finish(tag, false, response, errorMsg, errorCode);
                    }

                    @Override
                    public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {

                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {

                    }
                });
    }
}
