/*
 * Changes a device user's time range in two phases: it loads the user's finger records from the
 * server, rewrites each finger's attribute and time range on the lock over BLE one at a time, and
 * only after the last write succeeds saves the new range string on the server. Each step is
 * started from the previous step's callback, so requests never overlap. If a BLE write or the
 * server update fails, the fingers already written are written again with the original range, and
 * the caller gets a failure through businessResponse. All steps share the finger lists and the
 * encoded range bytes held in the fields.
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

public class TimePeriodUpdate {

    /**
     * Passed to every start/finish call and log line, so responses and logs are keyed by the
     * class's simple name.
     */
    private static final String tag = TimePeriodUpdate.class.getSimpleName();
    private String macAddress;
    private String userAccount;
    /**
     * Range string restored during rollback; when it is empty or does not split into exactly three
     * '#'-separated parts, a fixed fallback string is encoded instead.
     */
    private String userOriginTimeRange;
    private String userNewTimeRange;
    private BusinessResponse businessResponse;

    /**
     * Finger records parsed from the server response, in response order; the index into this list
     * drives the sequential BLE writes.
     */
    private List<JSONObject> currentUserFingerList;
    /**
     * Fingers to restore, always a prefix of currentUserFingerList: those before a failed BLE
     * write, or after a server failure the whole list itself (the same object, assigned by
     * reference).
     */
    private List<JSONObject> currentUserFingerListToRollback = new ArrayList<>();
    /**
     * Encoded range sent with every BLE write; set from userNewTimeRange in walk(), then
     * overwritten with the original range's bytes once a rollback starts, so rollback writes carry
     * the old range.
     */
    private byte[] userNewTimeRangeBytes;

    /**
     * Only stores the arguments; nothing is checked until walk().
     */
    public TimePeriodUpdate(String macAddress,
                            String userAccount,
                            String userOriginTimeRange,
                            String userNewTimeRange,
                            BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.userAccount = userAccount;
        this.userOriginTimeRange = userOriginTimeRange;
        this.userNewTimeRange = userNewTimeRange;
        this.businessResponse = businessResponse;
    }

    /**
     * A null businessResponse is rejected with IllegalArgumentException, and if start() returns
     * false nothing else runs, so no server or BLE request is sent.
     */
    public void walk() {
        if (businessResponse == null) throw new IllegalArgumentException("businessResponse == null");
        if (!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"macAddress", "userAccount"}, new Object[]{macAddress, userAccount})))
            return;
        // The new range is encoded once, before any BLE write, so every finger gets the same
        // bytes.
        userNewTimeRangeBytes = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(userNewTimeRange);
        // The list must exist before the server callback appends to it.
        if (null == currentUserFingerList) currentUserFingerList = new ArrayList<>();
        getUserFingerList(macAddress, userAccount);
    }

    /**
     * Loads the user's finger records; the first element of the response is read as a JSON array
     * string, each element being one finger record.
     */
    private void getUserFingerList(String macAddress, String userAccount) {
        ServerUnit.getInstance().loadFingerList(macAddress, userAccount,
                null, new ServerUnit.OnServerUnitListener() {
                    @Override
                    public void success(List objectList, String msg) {
                        try {
                            // Malformed JSON lands in the catch below and ends the flow at ERROR
                            // level before any BLE write.
                            JSONArray jsonArray = new JSONArray((String) objectList.get(0));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentUserFingerList.add(jsonArray.getJSONObject(i));
                            }
                            LogUtil.i(tag, "当前用户的指纹列表：" + currentUserFingerList);
                            // 当前用户指纹列表为空的处理
                            if (null == currentUserFingerList || currentUserFingerList.size() == 0) {
                                LogUtil.i(tag, "用户指纹开锁功能切换，当前用户没有指纹,直接更新服务器状态");
                                updateUserTimeSet();
                                // 当前用户指纹列表不为空的处理
                            } else {
                                // Fingers are written one at a time from index 0; each success
                                // callback starts the next write.
                                updateUserFingerAttribute(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
                        }
                    }

                    @Override
                    public void failure(String msg, int errorCode) {
                        // Server errors are passed through with their own message and code.
                        businessResponse.finish(tag, false, null, msg, errorCode);
                    }
                });
    }

    /**
     * Writes the attribute and new range of finger index to the lock, then chains to index + 1 or,
     * after the last finger, to the server update; index must be within currentUserFingerList, and
     * the first call uses 0 only when the list is non-empty.
     */
    private void updateUserFingerAttribute(final int index) {
        try {
            // The attribute stays 0 when neither flag is "1"; it is held in a one-element array
            // because the type-2 command takes it as an array.
            byte[] fingerAttributeBytes = new byte[]{0};
            JSONObject fingerJsonObj = currentUserFingerList.get(index);
            String canAuthorized = "0";
            String item2 = "0";
            // A missing item3 or item2 key is only logged and leaves "0", so the record falls
            // through to the next rule.
            try {
                canAuthorized = fingerJsonObj.getString("item3");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item2 = fingerJsonObj.getString("item2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // item3 is checked first: a record with both item3 and item2 set to "1" gets 0x0F, one
            // with only item2 set to "1" gets 0xF0.
            if ("1".equalsIgnoreCase(canAuthorized)) {//可授权、可下降的指纹
                fingerAttributeBytes[0] = (byte) 0x0F;
            } else if ("1".equalsIgnoreCase(item2)) {//不可授权、不可下降的指纹
                fingerAttributeBytes[0] = (byte) 0xF0;
            }
            final byte fingerAttribute = fingerAttributeBytes[0];
            // fingerType "2" uses the array-based command, any other value the single-byte one;
            // both carry the lock id, attribute, 0xF0 and range bytes. A missing fingerType or
            // fingerLockId key throws JSONException, rethrown unchecked below.
            if ("2".equalsIgnoreCase(fingerJsonObj.getString("fingerType"))) {
                // The '-' separators in fingerLockId are replaced with spaces before the id is
                // handed to the byte parser with radix 16.
                XiaodiBLECommands.sendQuadPayloadCommand(macAddress,
                        ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(currentUserFingerList.get(index).getString("fingerLockId").replace("-", " "), 16),
                        fingerAttributeBytes,
                        new byte[]{(byte) 0xF0},
                        userNewTimeRangeBytes, //时间段内开锁策略
                        new OnXIAODIBLEListener() {
                            @Override
                            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                                LogUtil.i(tag, "更新第" + (index + 1) + "个指纹属性成功");
                                // With 3 fingers, indexes 0, 1 and 2 are written in turn, and the
                                // success at index 2 (size - 1) starts updateUserTimeSet instead
                                // of another write.
                                if (index == currentUserFingerList.size() - 1) {
                                    LogUtil.i(tag, "指纹属性更新完成");
                                    updateUserTimeSet();
                                } else {
                                    updateUserFingerAttribute(index + 1);
                                }
                            }

                            @Override
                            public void onFailure(String msg, int errorCode) {
                                LogUtil.i(tag, "更新第" + (index + 1) + "个指纹属性失败," + msg);
                                // Only fingers before index were written, so they are the ones to
                                // restore: a failure at index 2 restores fingers 0 and 1, while a
                                // failure at index 0 changed nothing and the flow just ends. The
                                // rollback reports the fixed code 6, not the BLE errorCode.
                                currentUserFingerListToRollback.clear();
                                for (int i = 0; i < index; i++) {
                                    currentUserFingerListToRollback.add(currentUserFingerList.get(i));
                                }
                                if (currentUserFingerListToRollback.size() > 0) {
                                    //回滚事务
                                    resumeUpdateUserFingerAttribute(0, XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), 6);
                                } else {
                                    //指纹属性更新失败，终止事务
                                    businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), Log.ERROR);
                                }
                            }
                        });
            } else {
                // Same flow as the type-2 branch, with the attribute and 0xF0 passed as single
                // bytes.
                XiaodiBLECommands.sendMultiFieldCommand(macAddress,
                        ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(currentUserFingerList.get(index).getString("fingerLockId").replace("-", " "), 16),
                        fingerAttribute,
                        (byte) 0xF0,
                        userNewTimeRangeBytes, //时间段内开锁策略
                        new OnXIAODIBLEListener() {
                            @Override
                            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                                LogUtil.i(tag, "更新第" + (index + 1) + "个指纹属性成功");
                                if (index == currentUserFingerList.size() - 1) {
                                    LogUtil.i(tag, "指纹属性更新完成");
                                    updateUserTimeSet();
                                } else {
                                    updateUserFingerAttribute(index + 1);
                                }
                            }

                            @Override
                            public void onFailure(String msg, int errorCode) {
                                LogUtil.i(tag, "更新第" + (index + 1) + "个指纹属性失败," + msg);
                                // Same rollback rule as the type-2 branch.
                                currentUserFingerListToRollback.clear();
                                for (int i = 0; i < index; i++) {
                                    currentUserFingerListToRollback.add(currentUserFingerList.get(i));
                                }
                                if (currentUserFingerListToRollback.size() > 0) {
                                    //回滚事务
                                    resumeUpdateUserFingerAttribute(0, XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), 6);
                                } else {
                                    //指纹属性更新失败，终止事务
                                    businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), Log.ERROR);
                                }
                            }
                        });
            }
        } catch (JSONException e) {
            // A JSONException from the fingerType or fingerLockId lookup is rethrown unchecked,
            // without a businessResponse.finish call.
            throw sneakyThrow(e);
        }
    }


    /**
     * Final step: saves the new range string on the server; success ends the whole flow as true at
     * INFO level.
     */
    private void updateUserTimeSet() {
        ServerUnit.getInstance().updateUserOpenTimeSet(macAddress,
                userAccount,
                userNewTimeRange,
                new ServerUnit.OnServerUnitListener() {
                    @Override
                    public void success(List objectList, String msg) {
                        businessResponse.finish(tag, true, null, msg, Log.INFO);
                    }

                    @Override
                    public void failure(String msg, int errorCode) {
                        LogUtil.i(tag, "服务器更新用户时效失败," + msg);
                        // By now every finger has been written (or there were none), so the whole
                        // list is restored.
                        currentUserFingerListToRollback = currentUserFingerList;
                        if (currentUserFingerListToRollback.size() > 0) {
                            //回滚事务
                            resumeUpdateUserFingerAttribute(0, msg, errorCode);
                        } else {
                            //没有需要回滚的指纹，终止事务
                            businessResponse.finish(tag, false, null, msg, errorCode);
                        }
                    }
                });
    }

    /**
     * Restores finger index of currentUserFingerListToRollback with its attribute and the original
     * range, then moves on; the chain continues past both successful and failed writes, and the
     * last step reports failure with the errorMsg and errorCode that started the rollback.
     */
    private void resumeUpdateUserFingerAttribute(final int index, final String errorMsg, final int errorCode) {
        try {
            // Attribute rules match updateUserFingerAttribute, so each finger keeps the same
            // attribute and only the range goes back.
            byte[] fingerAttributeBytes = new byte[]{0};
            JSONObject fingerJsonObj = currentUserFingerListToRollback.get(index);
            String canAuthorized = "0";
            String item2 = "0";
            try {
                canAuthorized = fingerJsonObj.getString("item3");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                item2 = fingerJsonObj.getString("item2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if ("1".equalsIgnoreCase(canAuthorized)) {//可授权、可下降的指纹
                fingerAttributeBytes[0] = (byte) 0x0F;
            } else if ("1".equalsIgnoreCase(item2)) {//不可授权、不可下降的指纹
                fingerAttributeBytes[0] = (byte) 0xF0;
            }
            final byte fingerAttribute = fingerAttributeBytes[0];

            String beforeOpenLockTimeSet = userOriginTimeRange;
            try {
                // The original range is encoded again for every finger in the chain; an empty
                // string or one that does not split into three '#' parts is replaced by the fixed
                // fallback below.
                byte[] timeRangeBytes = BusinessUtil.
                        parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(TextUtils.isEmpty(beforeOpenLockTimeSet)
                                || beforeOpenLockTimeSet.split("#").length != 3 ?
                                "00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31" :
                                beforeOpenLockTimeSet);
                // Overwrites the shared field, so from here on it holds the original range, not
                // the new one.
                userNewTimeRangeBytes = timeRangeBytes;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(tag, "时效参数转换为字节数据异常");
                // An encoding failure stops the rollback but still reports the error that started
                // it, not the encoding problem.
                businessResponse.finish(tag, false, null, errorMsg, errorCode);
                return;
            }
            if ("2".equalsIgnoreCase(fingerJsonObj.getString("fingerType"))) {
                XiaodiBLECommands.sendQuadPayloadCommand(macAddress,
                        ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(currentUserFingerListToRollback.get(index).getString("fingerLockId").replace("-", " "), 16),
                        fingerAttributeBytes,
                        new byte[]{(byte) 0xF0},
                        userNewTimeRangeBytes, //时间段内开锁策略
                        new OnXIAODIBLEListener() {
                            @Override
                            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                                LogUtil.i(tag, "取消更新第" + (index + 1) + "个指纹属性成功");
                                // At the last finger the flow ends with success=false; the lock's
                                // response object is passed only on this success path, while the
                                // failure path passes null.
                                if (index == currentUserFingerListToRollback.size() - 1) {
                                    LogUtil.i(tag, "取消更新指纹属性完成");
                                    businessResponse.finish(tag, false, dataReceivedAnalyzer, errorMsg, errorCode);
                                } else {
                                    resumeUpdateUserFingerAttribute(index + 1, errorMsg, errorCode);
                                }
                            }

                            @Override
                            public void onFailure(String msg, int code) {
                                // A failed restore is only logged; the chain continues so the
                                // remaining fingers are still restored.
                                LogUtil.i(tag, "取消更新第" + (index + 1) + "个指纹属性失败," + msg);
                                if (index == currentUserFingerListToRollback.size() - 1) {
                                    LogUtil.i(tag, "取消更新指纹属性完成");
                                    businessResponse.finish(tag, false, null, errorMsg, errorCode);
                                } else {
                                    resumeUpdateUserFingerAttribute(index + 1, errorMsg, errorCode);
                                }
                            }
                        });
            } else {
                // Single-byte variant for fingers whose type is not "2", with the same
                // continue-to-the-end rule.
                XiaodiBLECommands.sendMultiFieldCommand(macAddress,
                        ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(currentUserFingerListToRollback.get(index).getString("fingerLockId").replace("-", " "), 16),
                        fingerAttribute,
                        (byte) 0xF0,
                        userNewTimeRangeBytes, //时间段内开锁策略
                        new OnXIAODIBLEListener() {
                            @Override
                            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                                LogUtil.i(tag, "取消更新第" + (index + 1) + "个指纹属性成功");
                                if (index == currentUserFingerListToRollback.size() - 1) {
                                    LogUtil.i(tag, "取消更新指纹属性完成");
                                    businessResponse.finish(tag, false, dataReceivedAnalyzer, errorMsg, errorCode);
                                } else {
                                    resumeUpdateUserFingerAttribute(index + 1, errorMsg, errorCode);
                                }
                            }

                            @Override
                            public void onFailure(String msg, int code) {
                                LogUtil.i(tag, "取消更新第" + (index + 1) + "个指纹属性失败," + msg);
                                if (index == currentUserFingerListToRollback.size() - 1) {
                                    LogUtil.i(tag, "取消更新指纹属性完成");
                                    businessResponse.finish(tag, false, null, errorMsg, errorCode);
                                } else {
                                    resumeUpdateUserFingerAttribute(index + 1, errorMsg, errorCode);
                                }
                            }
                        });
            }
        } catch (JSONException e) {
            // As in the forward pass, JSON key errors are rethrown unchecked without a finish
            // call.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased at runtime, so the original checked exception is thrown
        // unchanged; the RuntimeException return type only lets callers write throw sneakyThrow(e)
        // so the compiler sees a throw.
        throw (T) thrown;
    }
}
