/*
 * Sets a new alarm password on the lock over BLE, then saves it on the server, and restores the
 * lock's earlier setting if the server call fails. walk() registers the request, suffixes
 * newAlarmPwd with "88" and sends its bytes. BLE success leads to updateAlarmPwdONServer with the
 * suffix stripped, and a server failure leads to resumeUpdateAlarmPwdONBLE, which builds its
 * payload from originAlarmPwd. newAlarmPwd is changed in place by walk, so later steps see the
 * suffixed value.
 */
package com.velvatec.xiaodi.biz.sdk.business.alarm;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

public class AlarmPwdUpdate {
    private static final String tag = AlarmPwdUpdate.class.getSimpleName();
    private String macAddress;
    private String originAlarmPwd;
    private String newAlarmPwd;
    private BusinessResponse businessResponse;

    public AlarmPwdUpdate(String macAddress, String originAlarmPwd, String newAlarmPwd, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.originAlarmPwd = originAlarmPwd;
        this.newAlarmPwd = newAlarmPwd;
        this.businessResponse = businessResponse;
    }

    public void walk() {
        if (businessResponse == null) throw new IllegalArgumentException("businessResponse ==  null");
        // A false return from start ends the flow here, with no BLE or server call and no finish.
        if (!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"macAddress", "originAlarmPwd", "newAlarmPwd"}, new Object[]{macAddress, originAlarmPwd, newAlarmPwd}))) return;
        // 这里要追加88才是真实的向设备发送的密码指令
        newAlarmPwd += "88";
        // getBytes uses the platform default charset; for digit strings under UTF-8 each character
        // is one byte, so "18192088" gives eight bytes.
        byte[] bs = newAlarmPwd.getBytes();
        LogUtil.i(tag, "新设置的报警密码数据=" + ByteUtil.bytesToHexString(bs));
        XiaodiBLECommands.sendIndexedCommand(macAddress, bs,
                new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                        // 对服务器上的报警密码更新（去掉末尾的88）
                        updateAlarmPwdONServer(macAddress, newAlarmPwd.substring(0, newAlarmPwd.length() - 2));
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        // The lock rejected the new password, so there is nothing to restore and
                        // the server is not called.
                        businessResponse.finish(tag, false, null, errorMsg, errorCode);
                    }
                });
    }

    private void updateAlarmPwdONServer(final String macAddress, final String alarmPwd) {
        ServerUnit.getInstance().updateLockAlarmPassword(macAddress, alarmPwd, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List list, String errorMsg) {
                // Log.INFO is passed as the code on success.
                businessResponse.finish(tag, true, list, errorMsg, Log.INFO);
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                // 恢复设备上的旧密码
                resumeUpdateAlarmPwdONBLE(errorMsg, errorCode);
            }
        });
    }

    private void resumeUpdateAlarmPwdONBLE(final String errorMsg, final int errorCode) {
        byte[] bs;
        // originAlarmPwd counts as set only when it is non-empty and exactly six characters; e.g.
        // "181920" resends "18192088", while null, "" or "12345" sends the fixed array.
        if (!TextUtils.isEmpty(originAlarmPwd) && originAlarmPwd.length() == 6) {
            // 开启报警密码
            LogUtil.i(tag, "原始报警密码识别为已设置，下发开启报警密码指令到设备上");
            // The same "88" suffix as in walk is appended, so the restore command has the same
            // form as the update command.
            bs = (originAlarmPwd+"88").getBytes();
        } else {
            // 关闭报警密码
            LogUtil.i(tag, "原始报警密码识别为未设置，下发关闭报警密码指令到设备上");
            bs = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x38, 0x38};
        }
        LogUtil.i(tag, "回滚报警密码更新操作，回滚的数据=" + ByteUtil.bytesToHexString(bs));
        XiaodiBLECommands.sendIndexedCommand(macAddress, bs, new OnXIAODIBLEListener() {
            @Override
            public void finish(boolean success, Object response, String oError, int oErrorCode) {
                super.finish(success, response, oError, oErrorCode);
                // Always reports failure with the server's error and code, whatever the BLE
                // restore returned; onSuccess and onFailure below are left empty.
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
