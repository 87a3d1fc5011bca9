/*
 * Enrolls a new fingerprint on a Bluetooth lock and, when a network is available, registers it
 * with the server. walk() checks the inputs and the lock's fingerprint capacity, then
 * initFingerInput() starts collection over BLE. The collection callbacks join the fragment IDs
 * into one lock ID, which updateUserSingleFingerAttribute() writes to the lock along with time and
 * alarm attributes. After that, addUserFingerInfoAsync() and, on firmware that passes
 * supportNewFunctionAfter_20161201, confirmFingerInput() finish the flow. The callbacks share the
 * collection count, ID builder, lock ID, server object and online flag, and report each outcome
 * through OnFingerInputListener.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceuser;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.base.util.net.BeanUtil;
import com.base.util.net.NoHttpUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLECollectFingerListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.business.BusinessUtil;
import com.velvatec.xiaodi.biz.sdk.business.BusinessValidation;
import com.velvatec.xiaodi.biz.sdk.business.deviceinfo.DisconnectLockImmediately;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指纹录入功能
 */
public class FingerInput {
    private static final String tag = FingerInput.class.getSimpleName();
    private String macAddress;
    private String softwareVersion;
    private String usedFinderNum;
    private String userOpenType;
    private String loginUserMobile;
    private String userAccount;
    private String userNickName;
    private String userTimeRange;
    private String userLoveAlarmFlag;
    private String meterType;
    /**
     * Entity type handed to BeanUtil to deserialize the server's fingerprint record in
     * addUserFingerInfoAsync.
     */
    private Class clazz;
    private OnFingerInputListener onFingerInputListener;
    /**
     * Deserialized server record, set only after a successful online registration and passed to
     * onInputSuccessOnline.
     */
    private Object fingerObjectFromServer;
    /**
     * Full lock-side ID of the form "fragment-fragment-fragment", set once the sixth collection
     * arrives.
     */
    private String fingerLockId;
    /**
     * Fragment string sent to the lock for deletion on the old-firmware failure path, padded to
     * three fragments when needed.
     */
    private String fingerIDToDelete;
    /**
     * 当前指纹已采集的次数
     */
    private long fingerCollectionCount = 0;
    /**
     * 录入过程中动态拼接每次录入的片段ID
     */
    private StringBuilder generatedFingerIDBuilder;
    /**
     * 开始录入指纹时是否可以联网
     */
    private boolean online = true;

    /**
     * Constructor of FingerInput
     *
     * @param macAddress           蓝牙地址
     * @param softwareVersion      软件版本号
     * @param meterType            购表类型
     * @param usedFinderNum        设备上已用指纹个数
     * @param loginUserMobile      用户手机号码
     * @param userAccount          用户账号
     * @param userNickName         用户姓名
     * @param userTimeRange        用户授权时间段
     * @param userLoveAlarmFlag    是否开启布防提醒
     * @param userOpenType         用户开门类型
     * @param clazz                指纹的实体类Class类型
     * @param onFingerInputListener 指纹录入事件回调监听器
     */
    public FingerInput(String macAddress, String softwareVersion, String meterType, String usedFinderNum, String loginUserMobile
            , String userAccount, String userNickName, String userTimeRange, String userLoveAlarmFlag
            , String userOpenType, Class clazz, OnFingerInputListener onFingerInputListener) {
        this.macAddress = macAddress;
        this.softwareVersion = softwareVersion;
        this.meterType = meterType;
        this.usedFinderNum = usedFinderNum;
        this.loginUserMobile = loginUserMobile;
        this.userAccount = userAccount;
        this.userNickName = userNickName;
        this.userTimeRange = userTimeRange;
        this.userLoveAlarmFlag = userLoveAlarmFlag;
        this.userOpenType = userOpenType;
        this.clazz = clazz;
        this.onFingerInputListener = onFingerInputListener;
    }

    /**
     * Entry point; runs synchronously up to the first BLE command, and every later result arrives
     * through the listener.
     */
    public void walk() {
        //验证输入参数合法性
        if (onFingerInputListener == null) {
            // Thrown instead of reported, because without a listener there is nowhere to send
            // errors.
            throw new IllegalArgumentException("onFingerInputListener == null");
        }
        // A non-empty validation message aborts the flow at INFO level before any Bluetooth
        // traffic.
        String errorMsg = BusinessValidation.validateFingerInput(ServerUnit.buildObjectData(new String[]{"macAddress", "softwareVersion", "usedFinderNum", "loginUserMobile", "userAccount", "userTimeRange", "userOpenType"}
                , new Object[]{macAddress, softwareVersion, usedFinderNum, loginUserMobile, userAccount, userTimeRange, userOpenType}));
        if (!TextUtils.isEmpty(errorMsg)) {
            onFingerInputListener.onError(errorMsg, Log.INFO);
            return;
        }

        //判断指纹数目是否达到最大
        try {
            // Refuses to start when the count already reported for the lock is at or above the
            // meter type's maximum; for example, with a limit of 10 and usedFinderNum "10", the
            // flow stops here.
            if (Integer.parseInt(usedFinderNum) >= BusinessUtil.getMaxFingerNumber(meterType)) {
                this.onFingerInputListener.onError(XiaodiSdkLibInit.application.getString(R.string.finger_num_reach_to_max_num), Log.INFO);
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A non-numeric usedFinderNum ends the flow here, so later Integer.valueOf calls on
            // the same string can rely on it parsing.
            this.onFingerInputListener.onError(XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_num_used_failure), Log.ERROR);
            return;
        }

        //判断网络是否可用
        if (!NoHttpUtil.checkNetworkAvailable(XiaodiSdkLibInit.application)) {
            // Network state is sampled once, at start; online is never set back to true, so it
            // chooses the offline or online ending for the whole run.
            this.online = false;
        }
        initFingerInput();
    }

    /**
     * 目标设备指纹录入
     */
    private void initFingerInput() {
        // Resets the collection state so the failure path never deletes fragments left from an
        // earlier run on this instance.
        fingerCollectionCount = 0;
        generatedFingerIDBuilder = new StringBuilder();
        OnXIAODIBLECollectFingerListener sendCollectFingerCommandListener = new OnXIAODIBLECollectFingerListener() {
            @Override
            public void onCollectFailure(String errorMsg, int loglevel) {
                // Newer firmware reports the error directly; older firmware first deletes any
                // fragments already stored on the lock.
                if (BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)) {
                    onFingerInputListener.onError(errorMsg, loglevel);
                } else {
                    handleFingerInputFailureEvent(errorMsg, loglevel);
                }
            }

            @Override
            public void onTemplateCollectSuccess(long collectionCount, DataReceivedAnalyzer dataReceivedAnalyzer) {
                // Stored here as well, so handleFingerInputFailureEvent can tell whether anything
                // has been collected yet.
                fingerCollectionCount = collectionCount;
                //设备主控板进入指纹录入状态回调到应用程序
                if (collectionCount == 0) {
                    // A count of zero means the lock has entered enrollment mode and no fragment
                    // exists yet.
                    onFingerInputListener.onInputStart();
                    return;
                }
                onFingerInputListener.onCollectting(collectionCount, generatedFingerIDBuilder.toString());
            }

            @Override
            public void onCollectSuccess(String fingerIDPerOneCollection, long collectionCount, DataReceivedAnalyzer dataReceivedAnalyzer) {
                LogUtil.e(tag, "开始录入指纹, 已录入次数=" + collectionCount + ",当前形成的指纹ID=" + generatedFingerIDBuilder.toString());
                // Fragments from counts 1 to 5 are appended with a trailing dash; the sixth is
                // appended without one, and counts above six fall through both branches and are
                // ignored.
                if (collectionCount < 6) {
                    generatedFingerIDBuilder.append(fingerIDPerOneCollection).append("-");
                    fingerCollectionCount = collectionCount;
                    LogUtil.e("tag, 正在录入指纹，已录入次数=" + collectionCount + ",当前形成的指纹ID=" + generatedFingerIDBuilder.toString());
                    onFingerInputListener.onCollectting(collectionCount, generatedFingerIDBuilder.toString());
                } else if (collectionCount == 6) {
                    generatedFingerIDBuilder.append(fingerIDPerOneCollection);
                    LogUtil.e(tag, "指纹录入成功, 已录入次数=" + collectionCount + ",当前形成的指纹ID=" + generatedFingerIDBuilder.toString());
                    fingerLockId = generatedFingerIDBuilder.toString();
                    // The finished ID must split into exactly three dash-separated fragments; any
                    // other shape is reported as a parse error, on the path chosen by firmware
                    // version.
                    if (fingerLockId.split("-").length != 3) {
                        if (BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)) {
                            onFingerInputListener.onError(XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_lock_id_exception), Log.ERROR);
                        } else {
                            handleFingerInputFailureEvent(XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_lock_id_exception), Log.ERROR);
                        }
                        return;
                    }
                    onFingerInputListener.onCollectFinish(fingerLockId);
                    //更新锁上该指纹的属性
                    String fingerNum = "指纹" + (Integer.valueOf(usedFinderNum) + 1);
                    updateUserSingleFingerAttribute(fingerLockId, fingerNum);
                }
            }
        };
        if (BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)) {
            // Newer firmware uses the flow variant of the collect command, and older firmware uses
            // the plain one; both feed the same listener.
            XiaodiBLECommands.startFingerCollectFlow(macAddress, sendCollectFingerCommandListener);
        } else {
            XiaodiBLECommands.startFingerCollect(macAddress, sendCollectFingerCommandListener);
        }
    }

    /**
     * 根据用户界面设置的属性对设备的目标指纹更新属性
     */
    private void updateUserSingleFingerAttribute(final String fingerLockId, final String fingerName) {
        // Falls back to a default all-day, all-week range when userTimeRange is empty or does not
        // split into exactly three '#' parts.
        byte[] time = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(TextUtils.isEmpty(userTimeRange) || userTimeRange.split("#").length != 3 ? "00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31" : userTimeRange);
        // The alarm flag maps to 0xF0 only for the exact string "1"; any other value, including
        // null, gives 0.
        int openType = "1".equals(userLoveAlarmFlag) ? 0xF0 : 0;
        // The dashes in the lock ID become spaces, so it is parsed as space-separated hex pairs
        // into the attribute command's ID bytes.
        XiaodiBLECommands.sendMultiFieldCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(fingerLockId.replace("-", " "), 16), (byte) openType, (byte) 0xF0, time, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                LogUtil.i(tag, "更新指纹属性成功,指纹ID=" + fingerLockId);
                // Offline runs skip the server. Newer firmware still needs the lock's
                // confirmation, with no server record to roll back, while older firmware finishes
                // here.
                if (!online) {
                    if (BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)) {
                        confirmFingerInput(null);
                    } else {
                        onFingerInputListener.onInputSuccessOffline(macAddress, softwareVersion, "" + (Integer.valueOf(usedFinderNum) + 1), loginUserMobile, userAccount, userNickName, userTimeRange, userLoveAlarmFlag, fingerLockId);
                    }
                } else {
                    // Online runs register the fingerprint with the server before any confirmation
                    // is sent to the lock.
                    addUserFingerInfoAsync(fingerLockId, fingerName);
                }
            }

            @Override
            public void onFailure(String errorMsg, int loglevel) {
                LogUtil.i(tag, "更新指纹属性失败，" + errorMsg);
                // A failed attribute write ends the run; on older firmware the collected fragments
                // are removed from the lock first.
                if (BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)) {
                    onFingerInputListener.onError(errorMsg, loglevel);
                } else {
                    handleFingerInputFailureEvent(errorMsg, loglevel);
                }
            }
        });
    }

    /**
     * 通知服务器有新增加的指纹
     *
     * @param fingerLockId 从锁上获取到的指纹ID
     * @param fingerName   保存到服务器上指纹名称，宜采用指纹N的命名序列，如指纹1、指纹2、指纹3等
     */
    private void addUserFingerInfoAsync(String fingerLockId, final String fingerName) {
        // The server receives the lock ID and the generated name; the response list's first
        // element is expected to be a JSON array string.
        ServerUnit.getInstance().updateFingerInfo(macAddress, loginUserMobile, userAccount, fingerName, fingerLockId, null
                , new ServerUnit.OnServerUnitListener() {
                    @Override
                    public void success(List response, String message) {
                        final JSONObject userFingerinfo;
                        String fingerErrMsg = XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure);
                        try {
                            // The raw first JSON object is kept so that its "id" can be used for a
                            // server rollback if the lock later rejects confirmation.
                            userFingerinfo = new JSONArray(((String) response.get(0))).getJSONObject(0);
                            List _finger = BeanUtil.antiSerializationJsonString((String) response.get(0), clazz);
                            // Exactly one deserialized record counts as success; an empty or
                            // multi-element result is treated as a parse failure.
                            if (_finger != null && _finger.size() == 1) {
                                fingerObjectFromServer = _finger.get(0);
                                if (BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)) {
                                    confirmFingerInput(userFingerinfo);
                                } else {
                                    onFingerInputListener.onInputSuccessOnline(fingerObjectFromServer);
                                }
                            } else {
                                handlerErrorWithLoglevel(fingerErrMsg, Log.ERROR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handlerErrorWithLoglevel(fingerErrMsg, Log.ERROR);
                        }
                    }

                    @Override
                    public void failure(String errorMsg, int loglevel) {
                        handlerErrorWithLoglevel(errorMsg, loglevel);
                    }
                });
    }

    /**
     * 通知锁确认指纹录入
     */
    private void confirmFingerInput(final JSONObject userFingerinfo) {
        // Asks the lock to commit the fingerprint. It is reached offline with a null record, or
        // online after the server registration has succeeded.
        XiaodiBLECommands.sendSessionCommand(macAddress, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                LogUtil.i(tag, "确认指纹录入，设备返回成功");
                if (!online) {
                    // The reported finger count is the original usedFinderNum plus one, along with
                    // the inputs given to the constructor.
                    onFingerInputListener.onInputSuccessOffline(macAddress, softwareVersion, "" + (Integer.valueOf(usedFinderNum) + 1), loginUserMobile, userAccount, userNickName, userTimeRange, userLoveAlarmFlag, fingerLockId);
                } else {
                    onFingerInputListener.onInputSuccessOnline(fingerObjectFromServer);
                }
            }

            @Override
            public void onFailure(String errorMsg, int loglevel) {
                LogUtil.i(tag, "确认指纹录入，设备返回失败，" + errorMsg);
                // Offline there is no server record, so userFingerinfo is null and only the lock's
                // error is reported.
                if (!online) {
                    onFingerInputListener.onError(errorMsg, loglevel);
                } else {
                    // Online, the server record created earlier is deleted, so the server does not
                    // list a fingerprint the lock never committed.
                    deleteUserFingerInfoServer(userFingerinfo, XiaodiSdkLibInit.application.getString(R.string.on_confirm_input_finger_failure), Log.ERROR);
                }
            }
        });
    }

    /**
     * 从服务器删除指纹
     *
     * @param _userFingerinfo    在线录入时服务器返回的指纹信息
     * @param _error             原本客户要显示的错误
     * @param _loglevel          原本客户要显示的错误级别
     */
    private void deleteUserFingerInfoServer(JSONObject _userFingerinfo, final String _error, final int _loglevel) {
        try {
            // Deletes the server record by its "id" field; a missing "id" raises JSONException and
            // is handled in the catch below.
            ServerUnit.getInstance().deleteFinger(_userFingerinfo.getString("id"), "1", new ServerUnit.OnServerUnitListener() {
                @Override
                public void success(List response, String message) {
                    LogUtil.e(tag, "确认指纹录入，设备返回失败，服务器回滚成功," + message);
                    // After a successful rollback, the caller's original message and level are
                    // reported.
                    onFingerInputListener.onError(_error, _loglevel);
                }

                @Override
                public void failure(String errorMsg, int loglevel) {
                    LogUtil.e(tag, "确认指纹录入，设备返回失败，服务器回滚失败," + errorMsg);
                    // When the rollback itself fails, the original message is still reported, but
                    // its level is raised to ERROR.
                    onFingerInputListener.onError(_error, Log.ERROR);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            onFingerInputListener.onError(XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
        }
    }

    /**
     * 错误处理
     *
     * @param error     报错时要返回给客户的错误信息
     * @param _loglevel 错误类型
     */
    private void handlerErrorWithLoglevel(final String error, final int _loglevel) {
        //新版本设备先断开连接再回调错误
        if (BusinessUtil.supportNewFunctionAfter_20161201(softwareVersion)) {
            // Newer firmware drops the Bluetooth connection before reporting, and the error is
            // sent from finish after super.finish runs.
            new DisconnectLockImmediately(macAddress, new BusinessResponse() {
                @Override
                public void finish(String errorMsg, boolean business, Object response, String extra, int loglevel) {
                    super.finish(errorMsg, business, response, extra, loglevel);
                    onFingerInputListener.onError(error, _loglevel);
                }

                @Override
                public void onSuccess(Object response) {
                }

                @Override
                public void onFailure(String errorMsg, int loglevel) {
                }
            }
            ).walk();
        } else {
            // Older firmware instead deletes the stored fragments from the lock before reporting.
            handleFingerInputFailureEvent(error, _loglevel);
        }
    }

    /**
     * 录入失败时删除锁上已录入的指纹片段，然后回调错误
     */
    private void handleFingerInputFailureEvent(String _error, int _loglevel) {
        // Snapshots the fragments built so far, including a trailing dash if the sixth collection
        // never arrived.
        fingerIDToDelete = generatedFingerIDBuilder.toString();
        LogUtil.i(tag, "当前指纹采集次数:" + fingerCollectionCount + ",要删除的指纹ID=" + fingerIDToDelete);
        // With no collection yet, or an empty builder, there is nothing to delete, and a separate
        // "nothing to delete" error replaces the caller's message.
        if (fingerCollectionCount > 0 && !TextUtils.isEmpty(fingerIDToDelete)) {
            if (fingerIDToDelete.endsWith("-")) {
                // A trailing dash at index 23 means two 11-character fragments, "A-B-", which is
                // padded to three by repeating the first: "A-B-A".
                if (fingerIDToDelete.lastIndexOf("-") == 23) {
                    fingerIDToDelete += fingerIDToDelete.split("-")[0];
                } else if (fingerIDToDelete.lastIndexOf("-") == 11) {
                    fingerIDToDelete += fingerIDToDelete.split("-")[0];
                    fingerIDToDelete += "-" + fingerIDToDelete.split("-")[0];
                }
            }
            LogUtil.i(tag, "正在删除录入失败的指纹片段, fingerIDToDelete = " + fingerIDToDelete);
            // Sends the padded ID as hex bytes to remove the partial fingerprint from the lock.
            XiaodiBLECommands.sendBytesCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(fingerIDToDelete.replace("-", " "), 16), new OnXIAODIBLEListener() {
                @Override
                public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                    LogUtil.i(tag, "锁上录入失败的指纹已删除,指纹ID=" + fingerIDToDelete);
                }

                @Override
                public void onFailure(String errorMsg, int loglevel) {
                    LogUtil.i(tag, "锁上录入失败的指纹删除失败");
                }

                @Override
                public void finish(boolean success, Object response, String error, int loglevel) {
                    super.finish(success, response, error, loglevel);
                    // Reports the caller's original error from finish, after the deletion attempt,
                    // whether that attempt succeeded or failed.
                    onFingerInputListener.onError(_error, _loglevel);
                }
            });
        } else {
            onFingerInputListener.onError(XiaodiSdkLibInit.application.getString(R.string.on_no_finger_can_be_delete_exception), Log.ERROR);
        }
    }

    /**
     * Callbacks for the enrollment run. Progress arrives through onInputStart, onCollectting and
     * onCollectFinish, and the run ends with exactly one of the two success callbacks or onError.
     */
    public interface OnFingerInputListener {
        /**
         * 进入录入状态
         */
        void onInputStart();

        /**
         * 指纹采集中，当前录入次数，指纹ID
         */
        void onCollectting(long collectionCount, String fingerIDPerOneCollection);

        /**
         * 当前指纹录入成功，返回指纹ID
         *
         * @param fingerLockId 锁上形成的指纹ID
         */
        void onCollectFinish(String fingerLockId);

        /**
         * 离线录入成功，返回锁上形成的指纹ID
         * @param fingerLockId
         */
        void onInputSuccessOffline(String macAddress, String softwareVersion, String fingerNum, String loginUserMobile
                , String userAccount, String userNickName, String userTimeRange, String userLoveAlarmFlag, String fingerLockId);
        /**
         * 指纹在线录入流程成功完成，此时指纹名称，指纹图片地址已入库
         * @param finger
         */
        void onInputSuccessOnline(Object finger);

        /**
         * 指纹录入失败
         */
        void onError(String errorMsg, int loglevel);
    }
}
