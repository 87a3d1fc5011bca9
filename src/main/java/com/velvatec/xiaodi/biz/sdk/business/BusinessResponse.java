/*
 * Checks a named business request's parameters and reports the outcome through two abstract
 * callbacks. A caller subclasses BusinessResponse, supplies onSuccess and onFailure, then calls
 * start with a business type and a parameter map. start picks the matching BusinessValidation
 * check, and when that check returns a message it ends the request at once through finish. When
 * start returns true, the caller carries out the operation itself and must later call finish to
 * deliver the result, because start never invokes onSuccess.
 */
package com.velvatec.xiaodi.biz.sdk.business;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.log.LogUtil;
import com.elrovia.core.BLEUtil;

import java.util.Map;

public abstract class BusinessResponse {

    private static final String TAG = BusinessResponse.class.getSimpleName();

    /**
     * Called by finish only when its status is true, and it receives finish's obj argument
     * unchanged.
     */
    public abstract void onSuccess(final Object obj);
    /**
     * Called by finish when status is false; a failed check in start arrives here with the
     * validation message as failTag and Log.INFO as logLevel.
     */
    public abstract void onFailure(final String failTag, final int logLevel);

    /**
     * 启动业务
     * @param businessType 业务类型
     * @param params 业务参数
     * @return 参数校验是否通过
     */
    public boolean start(String businessType, Map<String, Object> params) {
        LogUtil.i(TAG, "tag="+businessType+"\nparamsMap="+params);
        String msg = null;
        // Types are matched without regard to case, and the first matching branch wins. Several
        // type strings differ from the validator they select, for example "AddDeviceOnBong" uses
        // validateAddDeviceOnSmartKey and "Logout" uses validateLockLogout, so keep each pair
        // together when editing. A type that matches no branch, including null, leaves msg null
        // and passes unchecked.
        if ("AddDevice".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateAddDevice(params);
        } else if ("AlarmPwdEnableDisable".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateAlarmPwdEnableDisable(params);
        } else if ("AlarmPwdUpdate".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateAlarmPwdUpdate(params);
        } else if ("FingerAlarmRelationDelete".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateFingerAlarmRelationDelete(params);
        } else if ("FingerAlarmRelationUpdate".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateFingerAlarmRelationUpdate(params);
        } else if ("Logout".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateLockLogout(params);
        } else if ("OpenRecordUpdateEnableDisable".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateOpenRecordUpdateEnableDisable(params);
        } else if ("OpenPwdEnableDisable".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateOpenPwdEnableDisable(params);
        } else if ("OpenPwdUpdateSimple".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateOpenPwdUpdate(params);
        } else if ("TemporaryPasswordGenerate".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateTemporaryPasswordGenerate(params);
        } else if ("WifiEnableDisable".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateWifiEnableDisable(params);
        } else if ("WifiPushTest".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateWifiPushTest(params);
        } else if ("WifiUpdate".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateWifiUpdate(params);
        } else if ("AddLove".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateAddLove(params);
        } else if ("DeleteLove".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateDeleteLove(params);
        } else if ("FingerDelete".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateFingerDelete(params);
        } else if ("UserAdd".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateUserAdd(params);
        } else if ("UserDelete".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateUserDelete(params);
        } else if ("BLEOpenEnableDisable".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateBLEOpenEnableDisable(params);
        } else if ("FingerOpenEnableDisable".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateFingerOpenEnableDisable(params);
        } else if ("TimePeriodUpdate".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateTimePeriodUpdate(params);
        } else if ("ConnSmartKey".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateConnSmartKey(params);
        } else if ("AddDeviceOnBong".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateAddDeviceOnSmartKey(params);
        } else if ("AddSmartKeyOnDevice".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateAddSmartKeyOnDevice(params);
        } else if ("DeleteDeviceOnSmartKey".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateDeleteDeviceOnSmartKey(params);
        } else if ("CleanSmartKey".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateCleanSmartKey(params);
        } else if ("DeleteSmartKeyOnDevice".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateDeleteSmartKeyOnDevice(params);
        } else if ("EnableDisableSmartKeyOnDevice".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateEnableDisableSmartKeyOnDevice(params);
        } else if ("SelectDevicesOnSmartKey".equalsIgnoreCase(businessType)) {
            msg = BusinessValidation.validateSelectDevicesOnSmartKey(params);
        }

        // Both null and empty messages count as passing. A non-empty message is passed as both obj
        // and failTag, though only failTag reaches onFailure.
        if (!TextUtils.isEmpty(msg)) {
            finish(businessType, false, msg, msg, Log.INFO);
            return false;
        }
        // Returning true only means the parameters passed; no callback has fired yet.
        return true;
    }

    /**
     * Routes to exactly one callback based on status: obj is dropped on failure, and failTag and
     * logLevel are dropped on success. logLevel goes through BLEUtil.getLogTag only to build the
     * log text.
     */
    public void finish(String businessType, boolean status, Object obj, String failTag, int logLevel) {
        LogUtil.i(TAG, "finish\ntag="+businessType+"\nstatus="+status+"\ndata="+obj+"\nmsg="+failTag+"\nloglevel="+ BLEUtil.getLogTag(logLevel));
        if (status) {
            onSuccess(obj);
        } else {
            onFailure(failTag, logLevel);
        }
    }
}
