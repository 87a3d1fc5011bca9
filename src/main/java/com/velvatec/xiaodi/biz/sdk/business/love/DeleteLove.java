/*
 * Removes one relation for an initiating account on a lock, both on the lock over Bluetooth and on
 * the server, as a chain of asynchronous callbacks started by walk(). The account's fingers are
 * fetched from the server, then the lock's relations are fetched and filtered to that account.
 * Only when exactly one relation matches are the fingers rewritten on the lock, one command at a
 * time, before the server record is deleted; otherwise only the server record is deleted. If a
 * Bluetooth step or the server delete fails after fingers were rewritten, those fingers are sent
 * restoring attributes and the run is reported as failure. The two finger lists are instance state
 * shared by these steps, and outcomes reach the caller through businessResponse.finish.
 */
package com.velvatec.xiaodi.biz.sdk.business.love;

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
 * 删除亲情
 * <p/>
 * 先根据relationAccountFrom(发起人账号)查询用户在设备上的所有指纹,
 * 再查询设备上的亲情关联并筛选出该发起人的亲情关联,
 * 最后,根据 macAddress-----锁mac地址
 * loverelationID-------亲情关联id
 * relationAccountFrom------发起人账号
 * 删除目标设备指定用户下所有指纹上的蓝牙亲情绑定关系和解除服务器上亲情绑定关系
 */
public class DeleteLove {

    private final static String tag = DeleteLove.class.getSimpleName();

    private String macAddress;

    private String loverelationID;

    private String relationAccountFrom;

    /**
     * Receives start() before any request and finish() with the outcome; walk() rejects null.
     */
    private BusinessResponse businessResponse;

    /**
     * Fingers of relationAccountFrom on this lock, in server order. queryUserFingerList fills it
     * once and updateFingerAttributenOnBLELock walks it by index. It is cleared when several
     * relations match, so a later server failure finishes without touching the lock.
     */
    private List<JSONObject> selectedUserFingerList = new ArrayList<>();

    /**
     * Fingers whose lock attributes must be restored, walked by index in
     * cancelFingerListDeleteLoveFunction. After a Bluetooth failure at index n it holds the first
     * n fingers. After a server delete failure it is the same list object as
     * selectedUserFingerList.
     */
    private List<JSONObject> toCancelDeleteLoveFingerList = new ArrayList<>();

    /**
     * Only stores the arguments; no request is made until walk().
     */
    public DeleteLove(String macAddress, String loverelationID, String relationAccountFrom, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.loverelationID = loverelationID;
        this.relationAccountFrom = relationAccountFrom;
        this.businessResponse = businessResponse;
    }

    /**
     * Fails fast on a null handler and lets start() stop the run by returning false. Otherwise it
     * begins the chain and returns before any result, which arrives later through finish().
     */
    public void walk() {
        if (businessResponse == null) throw new IllegalArgumentException("businessResponse == null");
        // The three inputs go to start() as one name/value object built from parallel arrays.
        if (!businessResponse.start(tag, ServerUnit.buildObjectData(
                new String[]{"macAddress", "loverelationID", "relationAccountFrom"},
                new Object[]{macAddress, loverelationID, relationAccountFrom})))
            return;
        queryUserFingerList();
    }

    /**
     * First step: asks the server for the fingers that relationAccountFrom has on this lock, then
     * decides whether the Bluetooth phase is needed.
     */
    private void queryUserFingerList() {
        ServerUnit.getInstance().loadFingerList(this.macAddress, relationAccountFrom, null,
                new ServerUnit.OnServerUnitListener() {
                    @Override
                    public void success(List result, String needLog) {
                        try {
                            // The listener delivers the finger array as JSON text in the first
                            // element of result.
                            JSONArray fingerJSONArray = new JSONArray((String) result.get(0));
                            JSONObject fingerJSONItem;
                            for (int i = 0; i < fingerJSONArray.length(); i++) {
                                fingerJSONItem = fingerJSONArray.getJSONObject(i);
                                selectedUserFingerList.add(fingerJSONItem);
                            }
                            LogUtil.i(tag, "当前发起亲情的用户的指纹列表：" + String.valueOf(selectedUserFingerList));
                            // With no fingers there is nothing to change on the lock, so the
                            // relation lookup is skipped and only the server record is deleted.
                            // Because the list is empty, a server failure there finishes directly.
                            if (selectedUserFingerList == null || selectedUserFingerList.size() == 0) {
                                LogUtil.i(tag, "发起亲情关联的用户账号没有指纹");
                                delLoveAccountRelationItem(loverelationID);
                                return;
                            }
                            getLoveRelationList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
                        }

                    }

                    @Override
                    public void failure(String error, int logLevel) {
                        // A server failure is passed through unchanged; nothing has been changed
                        // on the lock yet.
                        businessResponse.finish(tag, false, null, error, logLevel);
                    }
                });
    }

    /**
     * Second step: loads every relation stored for this lock and keeps those whose
     * lvRelationaccount equals relationAccountFrom, ignoring case.
     */
    private void getLoveRelationList() {
        ServerUnit.getInstance().loadLoveRelationListOnDevice(this.macAddress, null, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List result, String needLog) {
                try {
                    List<JSONObject> allLoveRelations = new ArrayList<>();
                    JSONArray serversReturnDatas = new JSONArray((String) result.get(0));
                    for (int i = 0; i < serversReturnDatas.length(); i++) {
                        allLoveRelations.add(serversReturnDatas.getJSONObject(i));
                    }
                    // An empty relation list for the lock ends the run as failure before any
                    // filtering.
                    if (allLoveRelations.size() < 1) {
                        businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_not_found_love_relation_exception), Log.ERROR);
                        return;
                    }
                    List<JSONObject> matchedLoveRelations = new ArrayList<>();
                    for (JSONObject love : allLoveRelations) {
                        if (love.getString("lvRelationaccount").equalsIgnoreCase(relationAccountFrom)) {
                            matchedLoveRelations.add(love);
                        }
                    }
                    LogUtil.i(tag, "当前发起亲情的用户的亲情列表：" + matchedLoveRelations);
                    if (matchedLoveRelations.size() == 0) {
                        LogUtil.e(tag, "发起亲情关联的用户账号没有匹配到亲情关联信息");
                        businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_not_found_matched_love_relation_exception), Log.ERROR);
                        return;
                    }
                    // Exactly one match starts the per-finger Bluetooth updates at index 0. With
                    // two or more matches the lock is left as is, and clearing the list leaves the
                    // server-failure branch of delLoveAccountRelationItem nothing to restore.
                    // Example: 3 matches leads to clear, then server delete only.
                    if (matchedLoveRelations.size() == 1) {
                        updateFingerAttributenOnBLELock(0);
                    } else {
                        LogUtil.i(tag, "取消亲情关联,当前发起关联的用户有多条亲情关联");
                        selectedUserFingerList.clear();
                        delLoveAccountRelationItem(loverelationID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
                }
            }

            @Override
            public void failure(String error, int logLevel) {
                businessResponse.finish(tag, false, null, error, logLevel);
            }
        });
    }

    /**
     * Final step on every successful path: deletes the relation on the server. Success reports
     * true with the server's needLog text at INFO level.
     */
    private void delLoveAccountRelationItem(String loveRelationID) {
        ServerUnit.getInstance().deleteLoveRelation(loveRelationID, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List result, String needLog) {
                businessResponse.finish(tag, true, null, needLog, Log.INFO);
            }

            @Override
            public void failure(String error, int logLevel) {
                // The list is non-empty here only on the single-match path after every finger was
                // rewritten on the lock. Each of those fingers is then restored, and the server's
                // error and level are carried into the final failure report.
                if (selectedUserFingerList.size() > 0) {
                    toCancelDeleteLoveFingerList = selectedUserFingerList;
                    cancelFingerListDeleteLoveFunction(0, error, logLevel);
                } else {
                    LogUtil.e(tag, "服务器删除亲情关联失败");
                    businessResponse.finish(tag, false, null, error, logLevel);
                }
            }
        });
    }

    /**
     * Sends the command for the finger at index. Its callback either moves to index + 1 or, after
     * the last finger, deletes the server record, so commands go out strictly one after another.
     * The index must lie inside selectedUserFingerList.
     */
    private void updateFingerAttributenOnBLELock(final int index) {
        {
            try {
                final byte[] lockID = new byte[1];
                JSONObject loveRelationObject = selectedUserFingerList.get(index);
                try {
                    // A finger whose item3 is "1" gets lock byte 0x0F. Every other finger keeps
                    // 0x00.
                    if ("1".equalsIgnoreCase(loveRelationObject.getString("item3"))) {
                        lockID[0] = (byte) 0x0F;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Default validity range, kept when item5 is missing or cannot be parsed.
                byte[] time = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek("00:00:00-23:59:00#-#2016 01 01-2099 12 31");
                try {
                    time = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(loveRelationObject.getString("item5"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // fingerType "2" uses the quad-payload command, which takes the lock byte as an
                // array. Every other type uses the multi-field command with the same values. In
                // both, fingerLockId has its dashes replaced by spaces and is passed to ByteUtil
                // with radix 16, and the second attribute byte is fixed at 0xF0.
                if ("2".equalsIgnoreCase(loveRelationObject.getString("fingerType"))) {
                    XiaodiBLECommands.sendQuadPayloadCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(loveRelationObject.getString("fingerLockId").replace("-", " "), 16), lockID, new byte[]{(byte) 0xF0}, time, new OnXIAODIBLEListener() {
                        @Override
                        public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                            LogUtil.i("第" + (index + 1) + "个指纹删除蓝牙亲情关联成功");
                            // The server record is deleted only after the last finger is
                            // acknowledged. Example: 3 fingers run through indexes 0, 1 and 2,
                            // then delLoveAccountRelationItem.
                            if (index == selectedUserFingerList.size() - 1) {
                                LogUtil.i("删除蓝牙亲情关联成功");
                                delLoveAccountRelationItem(loverelationID);
                            } else {
                                updateFingerAttributenOnBLELock(index + 1);
                            }
                        }

                        @Override
                        public void onFailure(String error, int logLevel) {
                            LogUtil.i(tag, "第" + (index + 1) + "个指纹删除蓝牙亲情关联失败," + error);
                            // Fingers 0 to index - 1 were already changed and are queued for
                            // restoring; the failing finger is not. Example: a failure at index 2
                            // queues fingers 0 and 1. A failure at index 0 queues none and
                            // finishes directly. The Bluetooth error text is only logged, and the
                            // report uses the device-failure message.
                            toCancelDeleteLoveFingerList.clear();
                            for (int i = 0; i < index; i++) {
                                toCancelDeleteLoveFingerList.add(selectedUserFingerList.get(i));
                            }
                            if (toCancelDeleteLoveFingerList.size() > 0) {
                                cancelFingerListDeleteLoveFunction(0, XiaodiSdkLibInit.application.getString(R.string.on_delete_love_relation_on_device_failure), Log.ERROR);
                            } else {
                                businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_delete_love_relation_on_device_failure), Log.ERROR);
                            }
                        }
                    });
                } else {
                    // Same flow as the quad-payload branch above, with the lock byte passed as a
                    // single byte.
                    XiaodiBLECommands.sendMultiFieldCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(loveRelationObject.getString("fingerLockId").replace("-", " "), 16), lockID[0], (byte) 0xF0, time, new OnXIAODIBLEListener() {
                        @Override
                        public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                            LogUtil.i("第" + (index + 1) + "个指纹删除蓝牙亲情关联成功");
                            if (index == selectedUserFingerList.size() - 1) {
                                LogUtil.i("删除蓝牙亲情关联成功");
                                delLoveAccountRelationItem(loverelationID);
                            } else {
                                updateFingerAttributenOnBLELock(index + 1);
                            }
                        }

                        @Override
                        public void onFailure(String error, int logLevel) {
                            LogUtil.i(tag, "第" + (index + 1) + "个指纹删除蓝牙亲情关联失败," + error);
                            toCancelDeleteLoveFingerList.clear();
                            for (int i = 0; i < index; i++) {
                                toCancelDeleteLoveFingerList.add(selectedUserFingerList.get(i));
                            }
                            if (toCancelDeleteLoveFingerList.size() > 0) {
                                cancelFingerListDeleteLoveFunction(0, XiaodiSdkLibInit.application.getString(R.string.on_delete_love_relation_on_device_failure), Log.ERROR);
                            } else {
                                businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_delete_love_relation_on_device_failure), Log.ERROR);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing fingerType or fingerLockId ends the run with the parse-failure
                // message. Fingers already changed on the lock are not restored on this path.
                businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
            }
        }
    }

    /**
     * Restores the finger at index of toCancelDeleteLoveFingerList, then moves to the next one
     * whether the command succeeds or fails. The run always finishes as failure with the _error
     * and _loglever that started the restore. Only a successful last command passes its
     * DataReceivedAnalyzer along.
     */
    private void cancelFingerListDeleteLoveFunction(final int index, final String _error, final int _loglever) {
        {
            try {
                // Both flags default to "0", so a missing item3 or item2 leaves the lock byte at
                // 0x00.
                String hasLock = "0", isLoveRelation = "0";
                JSONObject fingerItem = toCancelDeleteLoveFingerList.get(index);
                byte[] lockID = new byte[1];
                try {
                    hasLock = fingerItem.getString("item3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    isLoveRelation = fingerItem.getString("item2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The lock byte is chosen in priority order: item3 "1" gives 0x0F, else item2 "1"
                // gives 0xF0, else 0x00. Example: item3 "0" with item2 "1" gives 0xF0.
                if ("1".equalsIgnoreCase(hasLock)) {
                    lockID[0] = (byte) 0x0F;
                } else if ("1".equalsIgnoreCase(isLoveRelation)) {
                    lockID[0] = (byte) 0xF0;
                }
                // If item5 is missing or unparsable, the command is sent with the same default range
                // as the forward step.
                byte[] time = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek("00:00:00-23:59:00#-#2016 01 01-2099 12 31");
                try {
                    time = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(fingerItem.getString("item5"));
                } catch (Exception e) {
                    // keep the default range
                }
                // The command choice by fingerType and the fixed 0xF0 byte mirror the forward
                // step.
                if ("2".equalsIgnoreCase(fingerItem.getString("fingerType"))) {
                    XiaodiBLECommands.sendQuadPayloadCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(fingerItem.getString("fingerLockId").replace("-", " "), 16), lockID, new byte[]{(byte) 0xF0}, time, new OnXIAODIBLEListener() {
                        @Override
                        public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                            LogUtil.i("取消删除第" + (index + 1) + "个指纹蓝牙亲情关联成功");
                            // Example: 2 queued fingers run through indexes 0 and 1, then finish
                            // with result false.
                            if (index == toCancelDeleteLoveFingerList.size() - 1) {
                                LogUtil.i("取消删除蓝牙上该用户下所有指纹亲情关联成功");
                                businessResponse.finish(tag, false, dataReceivedAnalyzer, _error, _loglever);
                            } else {
                                cancelFingerListDeleteLoveFunction(index + 1, _error, _loglever);
                            }
                        }

                        @Override
                        public void onFailure(String error, int logLevel) {
                            LogUtil.i("取消删除第" + (index + 1) + "个指纹蓝牙亲情关联失败");
                            // A failed restore does not stop the loop. On the last finger it still
                            // finishes with the original error and a null analyzer.
                            if (index == toCancelDeleteLoveFingerList.size() - 1) {
                                LogUtil.i("取消删除蓝牙上该用户下所有指纹亲情关联操作完毕");
                                businessResponse.finish(tag, false, null, _error, _loglever);
                            } else {
                                LogUtil.i("开始取消第" + (index + 1) + "个指纹蓝牙亲情关联");
                                cancelFingerListDeleteLoveFunction(index + 1, _error, _loglever);
                            }
                        }
                    });
                } else {
                    // Same flow as the quad-payload branch above, with the lock byte passed as a
                    // single byte.
                    XiaodiBLECommands.sendMultiFieldCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(fingerItem.getString("fingerLockId").replace("-", " "), 16), lockID[0], (byte) 0xF0, time, new OnXIAODIBLEListener() {
                        @Override
                        public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                            LogUtil.i("取消删除第" + (index + 1) + "个指纹蓝牙亲情关联成功");
                            if (index == toCancelDeleteLoveFingerList.size() - 1) {
                                LogUtil.i("取消删除蓝牙上该用户下所有指纹亲情关联成功");
                                businessResponse.finish(tag, false, dataReceivedAnalyzer, _error, _loglever);
                            } else {
                                cancelFingerListDeleteLoveFunction(index + 1, _error, _loglever);
                            }
                        }

                        @Override
                        public void onFailure(String error, int logLevel) {
                            LogUtil.i("取消删除第" + (index + 1) + "个指纹蓝牙亲情关联失败");
                            if (index == toCancelDeleteLoveFingerList.size() - 1) {
                                LogUtil.i("取消删除蓝牙上该用户下所有指纹亲情关联操作完毕");
                                businessResponse.finish(tag, false, null, _error, _loglever);
                            } else {
                                LogUtil.i("开始取消第" + (index + 1) + "个指纹蓝牙亲情关联");
                                cancelFingerListDeleteLoveFunction(index + 1, _error, _loglever);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing fingerType or fingerLockId stops the restore here and reports the
                // parse-failure message instead of the original error.
                businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
            }
        }
    }

}
