/*
 * Switches a lock user's fingerprint unlocking on or off, first on the lock over BLE and then on
 * the server, and undoes lock-side changes when a later step fails. walk checks the open type and
 * derives the new type by subtracting or adding one, depending on whether fingerprint opening is
 * on now, then loads the user's fingerprints from the server. Each fingerprint is rewritten on the
 * lock one at a time, and the next command starts only from the previous one's success callback.
 * All of them share one time-range byte array whose last byte carries the fingerprint flag. When
 * the lock pass completes, the server open type is updated; a lock failure rolls back the
 * fingerprints already written, and a server failure rolls back all of them.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceuser;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指纹开关功能修改
 */
public class FingerOpenEnableDisable {
    
    /**
     * Tag passed to every start and finish call and to the log lines, so reports from this
     * operation can be told apart.
     */
    private static final String tag = FingerOpenEnableDisable.class.getSimpleName();
    //为true说明默认是开启指纹开门方式，反之为关闭指纹开门方式
    private boolean defaultUserFingerOpenStatus = false;
    /**
     * Raw constructor inputs: userOpenType is parsed in walk, and userTimeRange becomes lock bytes
     * only when the user has at least one fingerprint.
     */
    private String macAddress, userAccount, userOpenType, userTimeRange;
    /**
     * walk throws if this is null; otherwise every result of a run is reported through its finish
     * method.
     */
    private BusinessResponse businessResponse;
    /**
     * Fingerprint records in server order; the index in updateUserFingerAttribute points into this
     * list, and reaching its last index triggers the server update.
     */
    private List<JSONObject> currentUserFingerList = new ArrayList<>();
    /**
     * Fingerprints to rewrite with their previous settings: the first index entries after a lock
     * failure, or, after a server failure, the same list object as currentUserFingerList.
     */
    private List<JSONObject> currentUserFingerListToRollback = new ArrayList<>();
    /**
     * Open type sent to the server, one below or one above the parsed type.
     */
    private int userOpenTypeToUpdate;
    /**
     * Sent with each fingerprint command; both passes overwrite its last byte, the
     * fingerprint-open flag. It stays null when the user has no fingerprints, and that path never
     * reads it.
     */
    private byte[] currentUserLockTimePeriodBytes;
    /**
     * Last byte of the parsed time bytes, saved before it is zeroed so the rollback can restore it
     * when fingerprint opening was on.
     */
    private byte currentUserFingerOpenFlagByte;
    
    /**
     * 用户指纹开关功能修改
     *
     * @param macAddress       智能锁的mac地址
     * @param userAccount      用户账号
     * @param userOpenType     开锁方式
     * @param userTimeRange    开锁方式生效时间段
     * @param businessResponse 业务接口，用于回调
     */
    public FingerOpenEnableDisable(String macAddress, String userAccount, String userOpenType, String userTimeRange, BusinessResponse businessResponse) {
        // Only stores the arguments; nothing is validated or sent until walk is called.
        this.macAddress = macAddress;
        this.userAccount = userAccount;
        this.userOpenType = userOpenType;
        this.userTimeRange = userTimeRange;
        this.businessResponse = businessResponse;
    }
    
    /**
     * 入口遍历开始
     */
    public void walk() {
        // Without a callback no error can be reported through finish, so this fails by throwing
        // instead.
        if (businessResponse == null) {
            throw new IllegalArgumentException("businessResponse == null");
        }
        // A false return from start stops the run here, before any parsing, and no finish is sent.
        if (!businessResponse.start(tag, ServerUnit.buildObjectData(
                new String[]{"macAddress", "userAccount", "userTimeRange"}
                , new Object[]{macAddress, userAccount, userTimeRange}))) {
            return;
        }
        int openType = -1;
        try {
            // A non-numeric or null type throws NumberFormatException and ends the run with a
            // parse error.
            openType = Integer.parseInt(userOpenType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            businessResponse.finish(tag, false
                    , null
                    , XiaodiSdkLibInit.application.getString(R.string.on_parse_device_open_type_failure), Log.ERROR);
            return;
        }
        // Only 0 to 7 is accepted; for example "8" parses but is rejected here.
        if (!(openType >= 0 && openType <= 7)) {
            LogUtil.e(tag, "用户设备开锁方式校验异常");
            businessResponse.finish(tag, false
                    , null
                    , XiaodiSdkLibInit.application.getString(R.string.on_device_open_type_not_in_0_and_7_range), Log.ERROR);
            return;
        }
        // Decided from the raw string; it sets the new type and how the flag byte is handled in
        // both the forward and rollback passes.
        defaultUserFingerOpenStatus = BusinessUtil.checkUserFingerOpenTypeState(userOpenType);
        if (defaultUserFingerOpenStatus) {//为true说明默认是开启指纹开门方式
            // For example, type 5 with fingerprint opening on sends 4 to the server.
            userOpenTypeToUpdate = openType - 1;//要关闭开启的指纹开关
        } else {//反之为关闭指纹开门方式
            // For example, type 4 with fingerprint opening off sends 5 to the server.
            userOpenTypeToUpdate = openType + 1;//要开启关闭的指纹开关
        }
        // The rest of the run continues from this request's listener callbacks.
        getUserFingerList(macAddress, userAccount);
    }
    
    /**
     * 获取当前用户指纹列表
     */
    private void getUserFingerList(String macAddress, String userAccount) {
        // The third argument is null; the listener receives the fingerprint list as a JSON array
        // string in the first element of objList.
        ServerUnit.getInstance().loadFingerList(macAddress,
                userAccount, null, new ServerUnit.OnServerUnitListener() {
                    @Override
                    public void success(List objList, String message) {
                        try {
                            // A fresh list for each load, so results from an earlier load on this
                            // instance are not kept.
                            currentUserFingerList = new ArrayList<>();
                            // Text that is not a JSON array throws JSONException, handled below as
                            // a finger-data parse failure.
                            JSONArray fingerList = new JSONArray((String) objList.get(0));
                            for (int i = 0; i < fingerList.length(); i++) {
                                currentUserFingerList.add(fingerList.getJSONObject(i));
                            }
                            LogUtil.i(tag, "当前用户的指纹列表：" + currentUserFingerList);
                            //如果当前用户没有录入指纹
                            if (currentUserFingerList == null
                                    || currentUserFingerList.size() == 0) {
                                // With no fingerprints nothing needs writing to the lock, so only
                                // the server type changes and the time range is never parsed.
                                LogUtil.i(tag, "用户指纹开锁功能切换，当前用户没有指纹,直接更新服务器状态");
                                updateUserLockOpenTypeAsync();
                                return;
                            }
                            // The time range only feeds lock commands, so it is handled after the
                            // empty-list check.
                            String currentUserLockTimePeriod = userTimeRange;
                            try {
                                if (TextUtils.isEmpty(currentUserLockTimePeriod)
                                        || currentUserLockTimePeriod.split("#").length != 3) {
                                    // A missing range, or one that does not split into exactly
                                    // three '#' parts, is replaced; for example
                                    // "08:00:00-18:00:00#1-2" has two parts and gets the
                                    // 00:00:00-23:59:00, weekdays 1 to 7 default.
                                    currentUserLockTimePeriod = "00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31";//如果参数不完整，直接替换
                                }
                                // The code below and the rollback treat the last byte of this
                                // result as the fingerprint-open flag.
                                currentUserLockTimePeriodBytes = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(currentUserLockTimePeriod);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.e(tag, "时效参数转换为字节数据异常");
                                // Any conversion exception ends the run before anything changes on
                                // the lock or the server.
                                businessResponse.finish(tag, false
                                        , null
                                        , XiaodiSdkLibInit.application.getString(R.string.on_parse_time_range_param_exception), Log.ERROR);
                                return;
                            }
                            // With fingerprint opening off, the parsed bytes go to the lock
                            // unchanged, flag byte included; the rollback then sends them with a
                            // zero flag.
                            if (!defaultUserFingerOpenStatus) {//false是关指纹
                                updateUserFingerAttribute(0);
                                return;
                            }
                            // The original flag is saved before the last byte is zeroed, so this
                            // pass sends a zero flag with each fingerprint and the rollback can
                            // put the saved value back.
                            currentUserFingerOpenFlagByte = currentUserLockTimePeriodBytes[currentUserLockTimePeriodBytes.length - 1];
                            currentUserLockTimePeriodBytes[currentUserLockTimePeriodBytes.length - 1] = 0;//将指纹开门位设置为false，取消指纹
                            // Starts the chain at index 0; each later fingerprint is started from
                            // the previous success callback.
                            updateUserFingerAttribute(0);
                        } catch (JSONException e) {
                            // Also catches a missing fingerType or fingerLockId in the first
                            // record, thrown synchronously from updateUserFingerAttribute.
                            e.printStackTrace();
                            businessResponse.finish(tag, false
                                    , null
                                    , XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
                        }
                    }
                    
                    @Override
                    public void failure(String error, int callbackType) {
                        // Load errors are passed on with the server's message and callback type.
                        businessResponse.finish(tag, false
                                , null
                                , error, callbackType);
                    }
                });
    }
    
    /**
     * Sends one lock command for the fingerprint at index and advances from its callback, so two
     * commands are never in flight at once. A missing fingerType or fingerLockId throws
     * JSONException to the caller, which is the load listener for index 0 and the previous success
     * callback after that.
     */
    private void updateUserFingerAttribute(final int index) throws JSONException {
        String item2 = "0";
        byte[] userAttributeBytes = new byte[]{0X00};
        JSONObject singleFinger = currentUserFingerList.get(index);
        String item3 = "0";
        try {
            // A missing item3 or item2 is only logged, and the value stays "0".
            item3 = singleFinger.getString("item3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item2 = singleFinger.getString("item2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // item3 takes priority: item3 "1" gives 0x0F even if item2 is "1", item2 "1" alone gives
        // 0xF0, and anything else leaves 0x00.
        if ("1".equals(item3)) {
            userAttributeBytes = new byte[]{0X0F};
        } else if ("1".equals(item2)) {
            userAttributeBytes = new byte[]{(byte) 0XF0};
        }
        // Type "2" fingerprints use the array-based quad command; all other types use the
        // byte-based multi-field command.
        if ("2".equalsIgnoreCase(singleFinger.getString("fingerType")))  {
            byte[] doorLockByteToCheck = new byte[]{(byte) 0XF0};
            // Dashes in fingerLockId become spaces before it is parsed with radix 16 into the id
            // bytes; 0xF0 goes in the check array next to the attribute.
            XiaodiBLECommands.sendQuadPayloadCommand(macAddress,
                    ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(singleFinger.getString("fingerLockId")
                            .replace("-", " "), 16),
                    userAttributeBytes,doorLockByteToCheck,
                    currentUserLockTimePeriodBytes, new OnXIAODIBLEListener() {
                        @Override
                        public void onSuccess(DataReceivedAnalyzer responseData) {
                            try {
                                // With three fingerprints, indices 0 and 1 move on to the next one
                                // and index 2 starts the server update.
                                LogUtil.i(tag, "更新第" + (index + 1) + "个指纹属性成功");
                                //更新设备端指纹属性成功，再去更新服务器
                                if (index != currentUserFingerList.size() - 1) {
                                    updateUserFingerAttribute(index + 1);
                                    return;
                                }
                                LogUtil.i(tag, "指纹属性更新完成");
                                // The server changes only after the lock has accepted every
                                // fingerprint.
                                updateUserLockOpenTypeAsync();//在设备端执行成功之后再去更新服务器
                            } catch (JSONException e) {
                                e.printStackTrace();
                                businessResponse.finish(tag, false
                                        , null
                                        , XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
                            }
                        }

                        @Override
                        public void onFailure(String error, int callbackType) {
                            try {
                                LogUtil.i(tag, "更新第" + (index + 1) + "个指纹属性失败," + error);
                                // Only entries before index were written, so only they are queued;
                                // a failure at index 2 rolls back indices 0 and 1.
                                currentUserFingerListToRollback.clear();//清除原来的记录
                                for (int i = 0; i < index; i++) {
                                    currentUserFingerListToRollback.add(currentUserFingerList.get(i));
                                }
                                if (currentUserFingerListToRollback.size() > 0) {
                                    // After the rollback, the run reports the fixed failure text
                                    // with callback type 6 instead of the lock's own error.
                                    resumeUpdateUserFingerAttribute(0
                                            , XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), 6);
                                    return;
                                }
                                // A failure at index 0 left nothing written on the lock, so the
                                // error is reported without a rollback.
                                businessResponse.finish(tag, false, null
                                        , XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), Log.ERROR);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                businessResponse.finish(tag, false, null
                                        , XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), Log.ERROR);
                            }
                        }
                    });
        } else {
            // Same sequence for other fingerprint types, passing the attribute and 0xF0 as single
            // bytes instead of arrays.
            XiaodiBLECommands.sendMultiFieldCommand(macAddress,
                    ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(singleFinger.getString("fingerLockId")
                            .replace("-", " "), 16),
                    userAttributeBytes[0], (byte) 0XF0,
                    currentUserLockTimePeriodBytes, new OnXIAODIBLEListener() {
                        @Override
                        public void onSuccess(DataReceivedAnalyzer responseData) {
                            try {
                                // Same chaining as the type "2" branch, so lists with mixed
                                // fingerprint types still run strictly in list order.
                                LogUtil.i(tag, "更新第" + (index + 1) + "个指纹属性成功");
                                //更新设备端指纹属性成功，再去更新服务器
                                if (index != currentUserFingerList.size() - 1) {
                                    updateUserFingerAttribute(index + 1);
                                    return;
                                }
                                LogUtil.i(tag, "指纹属性更新完成");
                                updateUserLockOpenTypeAsync();//在设备端执行成功之后再去更新服务器
                            } catch (JSONException e) {
                                e.printStackTrace();
                                businessResponse.finish(tag, false
                                        , null
                                        , XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
                            }
                        }

                        @Override
                        public void onFailure(String error, int callbackType) {
                            try {
                                LogUtil.i(tag, "更新第" + (index + 1) + "个指纹属性失败," + error);
                                // Same rollback list as the type "2" branch; the server has not
                                // been changed at this point.
                                currentUserFingerListToRollback.clear();//清除原来的记录
                                for (int i = 0; i < index; i++) {
                                    currentUserFingerListToRollback.add(currentUserFingerList.get(i));
                                }
                                if (currentUserFingerListToRollback.size() > 0) {
                                    resumeUpdateUserFingerAttribute(0
                                            , XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), 6);
                                    return;
                                }
                                businessResponse.finish(tag, false, null
                                        , XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), Log.ERROR);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                businessResponse.finish(tag, false, null
                                        , XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), Log.ERROR);
                            }
                        }
                    });
        }
    }
    
    /**
     * 该方法要执行于下一层的try中。
     *
     * @param error        错误信息提示
     * @param callbackType 错误码
     */
    private void resumeUpdateUserFingerAttribute(final int index, final String error, final int callbackType) throws JSONException {
        // Walks the rollback list from index 0, one command at a time like the forward pass, but
        // with the flag byte put back to its earlier state. error and callbackType are carried
        // unchanged to the final finish, and every finish here reports failure.
        String item2 = "0";
        byte[] userAttributeBytes = new byte[]{0x00};
        JSONObject singleFinger = currentUserFingerListToRollback.get(index);
        String item3 = "0";
        try {
            item3 = singleFinger.getString("item3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            item2 = singleFinger.getString("item2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same attribute rule as the forward pass, so each fingerprint gets back the attribute it
        // was sent before.
        if ("1".equalsIgnoreCase(item3)) {
            userAttributeBytes[0] = 0x0F;
        } else if ("1".equalsIgnoreCase(item2)) {
            userAttributeBytes[0] = (byte) 0xF0;
        }
        // Reverses the forward pass: when opening was off, the parsed flag had been sent, so zero
        // goes back; when on, zero had been sent, so the saved flag is restored. The byte is set
        // again on each step with the same value.
        if (!defaultUserFingerOpenStatus) {
            currentUserLockTimePeriodBytes[currentUserLockTimePeriodBytes.length - 1] = 0;
        } else {
            currentUserLockTimePeriodBytes[currentUserLockTimePeriodBytes.length - 1] = currentUserFingerOpenFlagByte;
        }
        
        if("2".equalsIgnoreCase(singleFinger.getString("fingerType")))
        {
            byte[]  doorLockByteToCheck = new byte[]{(byte)0XF0};
            // The id is read from the rollback list at index, the same record as singleFinger.
            XiaodiBLECommands.sendQuadPayloadCommand(macAddress,
                    ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(currentUserFingerListToRollback.get(index).getString("fingerLockId")
                            .replace("-", " "), 16),
                    userAttributeBytes, doorLockByteToCheck,
                    currentUserLockTimePeriodBytes, new OnXIAODIBLEListener() {
                        @Override
                        public void onSuccess(DataReceivedAnalyzer responseData) {
                            try {
                                LogUtil.i(tag, "取消更新第" + (index + 1) + "个指纹属性成功");
                                // A successful step moves to the next rollback entry until the
                                // last one.
                                if (index != currentUserFingerListToRollback.size() - 1) {//回滚还没完，继续回滚
                                    resumeUpdateUserFingerAttribute(index + 1, error, callbackType);
                                    return;
                                }
                                LogUtil.i(tag, "取消更新指纹属性完成");
                                // Even a completed rollback ends the run as a failure, carrying
                                // the original error and callback type.
                                businessResponse.finish(tag, false
                                        , responseData, error, callbackType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                businessResponse.finish(tag, false
                                        , null, error, callbackType);
                            }
                        }

                        @Override
                        public void onFailure(String bleError, int bleCallbackType) {
                            try {
                                LogUtil.i(tag, "取消更新第" + (index + 1) + "个指纹属性失败," + bleError);
                                // The rollback continues after a lock error, so one failed
                                // fingerprint does not stop the others from being restored; the
                                // lock error only goes to the log.
                                if (index != currentUserFingerListToRollback.size() - 1) {//回滚还没完，继续回滚
                                    resumeUpdateUserFingerAttribute(index + 1, error, callbackType);
                                    return;
                                }
                                LogUtil.i(tag, "取消更新指纹属性完成");
                                businessResponse.finish(tag, false
                                        , businessResponse, error, callbackType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                businessResponse.finish(tag, false
                                        , null, error, callbackType);
                            }
                        }
                    });
        }else {

            // Same rollback command for other fingerprint types, with the attribute and 0xF0 as
            // single bytes.
            XiaodiBLECommands.sendMultiFieldCommand(macAddress,
                    ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(currentUserFingerListToRollback.get(index).getString("fingerLockId")
                            .replace("-", " "), 16),
                    userAttributeBytes[0], (byte) 0xF0,
                    currentUserLockTimePeriodBytes, new OnXIAODIBLEListener() {
                        @Override
                        public void onSuccess(DataReceivedAnalyzer responseData) {
                            try {
                                LogUtil.i(tag, "取消更新第" + (index + 1) + "个指纹属性成功");
                                // Same advance rule as the type "2" branch, regardless of which
                                // command type each entry used.
                                if (index != currentUserFingerListToRollback.size() - 1) {//回滚还没完，继续回滚
                                    resumeUpdateUserFingerAttribute(index + 1, error, callbackType);
                                    return;
                                }
                                LogUtil.i(tag, "取消更新指纹属性完成");
                                businessResponse.finish(tag, false
                                        , responseData, error, callbackType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                businessResponse.finish(tag, false
                                        , null, error, callbackType);
                            }
                        }

                        @Override
                        public void onFailure(String bleError, int bleCallbackType) {
                            try {
                                LogUtil.i(tag, "取消更新第" + (index + 1) + "个指纹属性失败," + bleError);
                                // A failure here also moves on, so the last entry is attempted
                                // even when earlier ones failed.
                                if (index != currentUserFingerListToRollback.size() - 1) {//回滚还没完，继续回滚
                                    resumeUpdateUserFingerAttribute(index + 1, error, callbackType);
                                    return;
                                }
                                LogUtil.i(tag, "取消更新指纹属性完成");
                                businessResponse.finish(tag, false
                                        , businessResponse, error, callbackType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                businessResponse.finish(tag, false
                                        , null, error, callbackType);
                            }
                        }
                    });
        }
    }
    
    /**
     * 设备端执行成功后更新服务器信息
     */
    private void updateUserLockOpenTypeAsync() {
        // Runs after the lock accepts every fingerprint, or directly when there are none; the new
        // type goes as a decimal string, for example 4 becomes "4".
        ServerUnit.getInstance().updateUserOpenType(macAddress,
                userAccount, userOpenTypeToUpdate + "", new ServerUnit.OnServerUnitListener() {
                    @Override
                    public void success(List objList, String message) {
                        // The only place a run reports success, with the server's message at INFO
                        // level.
                        businessResponse.finish(tag, true
                                , null, message, Log.INFO);
                    }
                    
                    @Override
                    public void failure(String error, int callbackType) {
                        try {
                            LogUtil.i(tag, "服务器更新用户开锁方式失败," + error);
                            // Both names now refer to the same list, so the rollback restores
                            // every fingerprint written in the forward pass.
                            currentUserFingerListToRollback = currentUserFingerList;
                            //没有指纹时无需回滚
                            if (currentUserFingerListToRollback.size() == 0) {
                                // With no fingerprints nothing was written to the lock, so the
                                // server error is reported directly; the still-null time bytes are
                                // never used.
                                businessResponse.finish(tag, false
                                        , null, error, callbackType);
                                return;
                            }
                            // The rollback carries the server's error and callback type through to
                            // its final finish.
                            resumeUpdateUserFingerAttribute(0, error, callbackType);
                        } catch (JSONException e) {
                            // Reached when the first rollback record lacks fingerType or
                            // fingerLockId.
                            e.printStackTrace();
                            businessResponse.finish(tag, false
                                    , null
                                    , XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
                        }
                    }
                });
    }
}
