/*
 * Deletes one alarm relation of a fingerprint, and changes the lock over BLE only when that
 * relation is the fingerprint's last one. walk() registers the request, getFingerAlarmUserList
 * fetches the lock's relations and keeps those whose alarmAlarmrelation matches alarmFingerLockId,
 * and loadFingerDetail fetches the fingerprint record into selectedFingerInfo. With one match,
 * fingerAlarmRelationDeleteOnDevice clears the alarm flag on the lock before the server record is
 * deleted; with several, only the server record is deleted. If the server delete fails after a
 * device change, resumeFingerAlarmRelationDelete writes the fingerprint's earlier settings back to
 * the lock. selectedFingerInfo is shared state set in the detail step and read by both BLE steps.
 */
package com.velvatec.xiaodi.biz.sdk.business.alarm;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.business.BusinessUtil;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FingerAlarmRelationDelete {
    private static final String tag = FingerAlarmRelationDelete.class.getSimpleName();
    private String macAddress;
    private String fingerAlarmRelationID;
    private String alarmFingerLockId;
    /**
     * Used only for the server detail lookup; it is not among the values given to start.
     */
    private String alarmFingerType;
    private BusinessResponse businessResponse;
    /**
     * Set in loadFingerDetail before any BLE step runs; the device and rollback steps both read
     * item2, item3, item5, fingerType and fingerLockId from it.
     */
    private JSONObject selectedFingerInfo;// 解绑的报警指纹信息

    public FingerAlarmRelationDelete(String macAddress, String fingerAlarmRelationID, String alarmFingerLockId, String alarmFingerType, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.fingerAlarmRelationID = fingerAlarmRelationID;
        this.alarmFingerLockId = alarmFingerLockId;
        this.alarmFingerType = alarmFingerType;
        this.businessResponse = businessResponse;
    }

    public void walk() {
        if (businessResponse == null) throw new IllegalArgumentException("businessResponse ==  null");
        // A false return from start ends the flow here, with no server call and no finish.
        if (!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"macAddress", "fingerAlarmRelationID", "alarmFingerLockId"}, new Object[]{macAddress, fingerAlarmRelationID, alarmFingerLockId}))) return;
        getFingerAlarmUserList();
    }

    private void getFingerAlarmUserList() {
        ServerUnit.getInstance().getFingerAlarmUserList(macAddress, null, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List list, String errorMsg) {
                try {
                    // The relation list arrives as a JSON array string in the first element of the
                    // server's list.
                    JSONArray fingerAlarmUserList = new JSONArray((String) list.get(0));
                    LogUtil.i(tag, "当前设备报警关联列表=" + fingerAlarmUserList);
                    List<JSONObject> currentFingerAlarmRelationList = new ArrayList<>();
                    for (int i = 0; i < fingerAlarmUserList.length(); i++) {
                        // Match is case-insensitive; an entry without alarmAlarmrelation throws
                        // JSONException and ends the whole flow with the analysis-failure message,
                        // and a null alarmFingerLockId matches nothing.
                        if (fingerAlarmUserList.getJSONObject(i).getString("alarmAlarmrelation").equalsIgnoreCase(alarmFingerLockId))
                            currentFingerAlarmRelationList.add(fingerAlarmUserList.getJSONObject(i));
                    }
                    // No matching relation means there is nothing to delete, so the flow fails
                    // before the detail lookup.
                    if (currentFingerAlarmRelationList.size() == 0) {
                        businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_not_equals_alarm_relation_into_by_finger_lock_id_at_alarm_relation_list), Log.ERROR);
                        return;
                    }
                    // The matching list is passed on because its size decides between a BLE change
                    // and a server-only delete.
                    loadFingerDetail(alarmFingerLockId, alarmFingerType, currentFingerAlarmRelationList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_analysis_alarm_relation_list_failure), Log.ERROR);
                }
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                businessResponse.finish(tag, false, null, errorMsg, errorCode);
            }
        });
    }

    private void loadFingerDetail(final String fingerAlarmLockId, final String fingerAlarmType, final List<JSONObject> currentFingerAlarmRelationList) {
        ServerUnit.getInstance().loadFingerDetail(macAddress, fingerAlarmLockId, fingerAlarmType, null, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List list, String errorMsg) {
                try {
                    JSONArray fingerInfo = new JSONArray((String) list.get(0));
                    // Exactly one fingerprint record is required; zero or several records fail
                    // validation instead of one being picked.
                    if (fingerInfo.length() != 1) {
                        businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_data_for_get_finger_detail_validate_failure), Log.ERROR);
                        return;
                    }
                    selectedFingerInfo = fingerInfo.getJSONObject(0);
                    // One remaining relation means the lock must change; e.g. with three matches
                    // only the server record is deleted and changedOnDevice is false, so a server
                    // failure needs no rollback.
                    if (currentFingerAlarmRelationList.size() == 1) {
                        // 若当前指纹仅剩下1条关联信息，那么本次删除关联相当于是关闭了这个指纹的报警功能
                        fingerAlarmRelationDeleteOnDevice();
                    } else {
                        LogUtil.i(tag, "当前指纹有多条关联信息，直接删除服务器的记录");
                        // 若当前指纹有多条关联信息，那么只要直接删除服务器记录就可以了，无需用蓝牙指令去修改
                        fingerAlarmRelationDeleteOnServer(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_data_for_get_finger_detail_analysis_failure), Log.ERROR);
                }
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                businessResponse.finish(tag, false, null, errorMsg, errorCode);
            }
        });
    }

    @SneakyThrows
    private void fingerAlarmRelationDeleteOnDevice() {
        String alarmPeriod = selectedFingerInfo.getString("item5");
        // An empty or null item5 is replaced by a fixed default period string before it is parsed
        // into bytes.
        byte[] timePeriodBytes = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(TextUtils.isEmpty(alarmPeriod) ? "00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31" : alarmPeriod);
        LogUtil.i(tag, "当前指纹只有1条关联信息，删除关联后将禁用报警功能");
        LogUtil.i(tag, "当前删除的报警关联关系对应的指纹信息为：fingerinfo = " + selectedFingerInfo);
        // Starts at 0x00 and becomes 0xf0 only when item2 is "1"; a missing item2 is logged and
        // leaves 0x00.
        byte realAlarmEnableSwitch = 0x00;
        // 判断是否为亲情指纹，若为亲情指纹则保留亲情功能
        try {
            if ("1".equalsIgnoreCase(selectedFingerInfo.getString("item2"))) {
                LogUtil.i(tag, "该指纹同时是亲情指纹，保留亲情功能");
                realAlarmEnableSwitch = (byte) 0xf0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // fingerType "2" selects sendQuadPayloadCommand, which takes the switch and the 0xf0
        // constant as one-byte arrays; any other type uses sendMultiFieldCommand with plain bytes,
        // and both send the same ID, switch, constant and period.
        if ("2".equalsIgnoreCase(selectedFingerInfo.getString("fingerType")))
            XiaodiBLECommands.sendQuadPayloadCommand(macAddress,
                    ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(selectedFingerInfo.getString("fingerLockId").replace("-", " "), 16),
                    new byte[]{realAlarmEnableSwitch}, new byte[]{(byte) 0xf0},
                    timePeriodBytes,
                    new OnXIAODIBLEListener() {
                        @Override
                        public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                            // true marks that the lock was changed, so a later server failure
                            // triggers the restore.
                            fingerAlarmRelationDeleteOnServer(true);
                        }

                        @Override
                        public void onFailure(String errorMsg, int errorCode) {
                            businessResponse.finish(tag, false, null, errorMsg, errorCode);
                        }
                    });
        else
            XiaodiBLECommands.sendMultiFieldCommand(macAddress,
                    ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(selectedFingerInfo.getString("fingerLockId").replace("-", " "), 16),
                    realAlarmEnableSwitch, (byte) 0xf0, timePeriodBytes,
                    new OnXIAODIBLEListener() {
                        @Override
                        public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                            fingerAlarmRelationDeleteOnServer(true);
                        }

                        @Override
                        public void onFailure(String errorMsg, int errorCode) {
                            // This branch passes errorMsg as the response object, while the quad
                            // branch passes null.
                            businessResponse.finish(tag, false, errorMsg, errorMsg, errorCode);
                        }
                    });
    }

    private void fingerAlarmRelationDeleteOnServer(final boolean changedOnDevice) {
        // The record is deleted by fingerAlarmRelationID alone; macAddress is not sent.
        ServerUnit.getInstance().delFingerAlarmRelationByRelationId(fingerAlarmRelationID, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List list, String errorMsg) {
                // Log.INFO is passed as the code on success.
                businessResponse.finish(tag, true, list, errorMsg, Log.INFO);
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                // The lock is restored only when it was changed before the server call.
                if (changedOnDevice) resumeFingerAlarmRelationDelete(errorMsg, errorCode);
                else businessResponse.finish(tag, false, null, errorMsg, errorCode);
            }
        });
    }

    private void resumeFingerAlarmRelationDelete(final String errorMsg, final int errorCode) {
        // 服务器删除失败时恢复设备上该指纹的报警设置
        try {
            // item5 is read outside the inner try blocks, so a missing key goes to the outer catch
            // and reports failure with no BLE call.
            String alarmPeriod = selectedFingerInfo.getString("item5");
            // Defaults to "0" if item3 is missing, which leaves item3 out of the switch choice
            // below.
            String fingerType = "0";
            try {
                fingerType = selectedFingerInfo.getString("item3");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Defaults to "0" if item2 is missing.
            String accDoorSwitch = "0";
            try {
                accDoorSwitch = selectedFingerInfo.getString("item2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            byte realAlarmEnableSwitch = 0x00;
            // item3 wins over item2: item3 "1" gives 0x0f, else item2 "1" gives 0xf0, else 0x00;
            // e.g. both "1" gives 0x0f.
            if ("1".equalsIgnoreCase(fingerType)) realAlarmEnableSwitch = 0x0f;
            else if ("1".equalsIgnoreCase(accDoorSwitch))
                realAlarmEnableSwitch = (byte) 0xf0;
            // Same default period as the device step, so the restore writes back the period that
            // was cleared.
            byte[] timePeriodBytes = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(TextUtils.isEmpty(alarmPeriod) ? "00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31" : alarmPeriod);

            // Same command choice by fingerType "2" as in fingerAlarmRelationDeleteOnDevice, with
            // the restored switch byte.
            if ("2".equalsIgnoreCase(selectedFingerInfo.getString("fingerType")))
                XiaodiBLECommands.sendQuadPayloadCommand(macAddress,
                        ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(selectedFingerInfo.getString("fingerLockId").replace("-", " "), 16),
                        new byte[]{realAlarmEnableSwitch}, new byte[]{(byte) 0xf0},
                        timePeriodBytes, new OnXIAODIBLEListener() {
                            @Override
                            public void finish(boolean success, Object response, String oError, int oErrorCode) {
                                super.finish(success, response, oError, oErrorCode);
                                // Always reports failure with the server's error and code,
                                // whatever the BLE restore returned; onSuccess and onFailure below
                                // are left empty.
                                businessResponse.finish(tag, false, response, errorMsg, errorCode);
                            }

                            @Override
                            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {

                            }

                            @Override
                            public void onFailure(String errorMsg, int errorCode) {

                            }
                        });
            else
                XiaodiBLECommands.sendMultiFieldCommand(macAddress,
                        ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(selectedFingerInfo.getString("fingerLockId").replace("-", " "), 16),
                        realAlarmEnableSwitch,
                        (byte) 0xf0,
                        timePeriodBytes,
                        new OnXIAODIBLEListener() {
                            @Override
                            public void finish(boolean success, Object response, String oError, int oErrorCode) {
                                super.finish(success, response, oError, oErrorCode);
                                // Same reporting as the quad branch: failure with the server's
                                // error, whatever the BLE result.
                                businessResponse.finish(tag,false,response,errorMsg,errorCode);
                            }

                            @Override
                            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {

                            }

                            @Override
                            public void onFailure(String errorMsg, int errorCode) {

                            }
                        });
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only if item5, fingerType or fingerLockId is missing; the lock is left
            // unrestored and the server's error is reported with an empty-string response.
            businessResponse.finish(tag, false, "", errorMsg, errorCode);
        }
    }
}
