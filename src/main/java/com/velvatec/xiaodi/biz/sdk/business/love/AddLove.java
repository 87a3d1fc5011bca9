/*
 * Grants a family relation over one account's stored fingerprints and passwords. It loads the
 * source account's finger list from the server, rewrites each entry's attributes on the Bluetooth
 * lock one at a time, records the relation on the server, and then syncs the lock clock. Each step
 * starts from the previous step's callback, so walk() only starts the chain, and each branch ends
 * in businessResponse.finish. selectedUserFingerList is filled by the query and read by the
 * forward chain. toCancelAddLoveFingerList holds the entries already changed on the lock, so that
 * a later failure can undo them in the same order.
 */
package com.velvatec.xiaodi.biz.sdk.business.love;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.LockDataUtil;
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
 * 添加亲情
 */
@SuppressWarnings("ConstantConditions")
public class AddLove {
    /**
     * Passed to businessResponse.start and finish in every branch, so the caller can match the
     * result to this operation.
     */
    private static final String tag = AddLove.class.getSimpleName();

    private BusinessResponse businessResponse;

    /**
     * These inputs are read throughout the callback chain: macAddress selects the lock,
     * relationAccountFrom selects whose fingers are loaded, and timesetString is only passed to
     * the server insert.
     */
    private String macAddress, loginUserMobile, loginUserNickName, relationAccountFrom, relationNicknameFrom, toRelationAccount, toRelationNickname, timesetString;
    public AddLove(String macAddress, String loginUserMobile, String loginUserNickName, String relationAccountFrom, String relationNicknameFrom, String toRelationAccount, String toRelationNickname, String timesetString,  BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.loginUserMobile = loginUserMobile;
        this.loginUserNickName = loginUserNickName;
        this.relationAccountFrom = relationAccountFrom;
        this.relationNicknameFrom = relationNicknameFrom;
        this.toRelationAccount = toRelationAccount;
        this.toRelationNickname = toRelationNickname;
        this.timesetString = timesetString;
        this.businessResponse = businessResponse;
    }

    /**
     * Entry point; it only throws for a missing businessResponse, and every later outcome is
     * reported asynchronously through that response.
     */
    public void walk() {
        if (businessResponse == null) throw new IllegalArgumentException("businessResponse == null");
        // When start returns false the operation stops here silently, without calling finish.
        if(!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"loginUserMobile", "macAddress", "relationAccountFrom", "toRelationAccount"}, new Object[]{loginUserMobile, macAddress, relationAccountFrom, toRelationAccount}))) return;  //开始操作

        queryUserFingerList();
    }

    /**
     * 服务器请求选中用户的指纹列表
     */
    private List<JSONObject> selectedUserFingerList = new ArrayList<>();
    private void queryUserFingerList() {
        // A fresh list per run keeps a reused instance from carrying entries of an earlier run
        // into the lock loop.
        selectedUserFingerList = new ArrayList<>();//每次操作都需要刷新处理
        ServerUnit.getInstance().loadFingerList(macAddress, relationAccountFrom, null, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List resultList, String message) {
                try {
                    // The first result element must be JSON array text; malformed text ends in the
                    // parse-failure finish below.
                    JSONArray fingersArray = new JSONArray((String) resultList.get(0));//服务器返回的指纹列表
                    for (int i = 0; i < fingersArray.length(); i ++){
                        selectedUserFingerList.add(fingersArray.getJSONObject(i));
                    }
                    LogUtil.i(tag, "当前选中用户的指纹列表：" + String.valueOf(selectedUserFingerList));

                    // With no fingers there is nothing to change on the lock, so the server
                    // relation is written directly, and a later server failure finishes without
                    // rollback.
                    if(selectedUserFingerList == null || selectedUserFingerList.size() == 0) {//当前用户的指纹列表为空
                        LogUtil.i(tag, "亲情设置获取选中用户的所有指纹，当前用户没有指纹");
                        addLoveAccountRelationOnServer();//现在服务器添加关联。
                        return;
                    }

                    // The lock is updated strictly in sequence: the next entry is sent only from
                    // the previous entry's success callback.
                    addLoveAccountRelationOnBLELock(0);//同步关联关系到蓝牙锁
                } catch (JSONException e) {
                    e.printStackTrace();
                    businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
                }
            }

            @Override
            public void failure(String message, int _logLevel) {
                businessResponse.finish(tag, false, null, message, _logLevel);
            }
        });
    }

    /**
     * 蓝牙锁操作
     */
    private void addLoveAccountRelationOnBLELock(final int index) {
        try {
            // Default window of all-day times and a wide date range; item5 replaces it only when
            // its text splits into exactly three "#"-separated parts.
            String _futureTime = "00:00:00-23:59:00#-#2016 01 01-2099 12 31";//默认是无限支持
            JSONObject _tempfingerInfo = selectedUserFingerList.get(index);//当前指纹信息
            // The access byte starts at 0xF0 and becomes 0x0F only when item3 is "1"; a missing
            // item3 is swallowed and keeps 0xF0.
            final byte[] ACCESS = new byte[]{(byte) 0xF0};
            try {
                if("1".equalsIgnoreCase(_tempfingerInfo.getString("item3"))){//指纹通知状态
                    ACCESS[0] = 0x0F;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                String _itemTime = _tempfingerInfo.getString("item5");//时间
                if(!TextUtils.isEmpty(_itemTime) && _itemTime.split("#").length == 3) _futureTime = _itemTime;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //将时间处理过后再传到指令中去
            byte[] _formateFutureTime = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(_futureTime);

            // Entries with fingerType "2" use the quad command with the access array; all others
            // use the multi-field command with its single byte. A fingerLockId like "0A-1B"
            // becomes "0A 1B" and parses base 16 to {0x0A, 0x1B}. A missing fingerType or
            // fingerLockId throws to the outer catch.
            if("2".equalsIgnoreCase(_tempfingerInfo.getString("fingerType"))){//密码
                XiaodiBLECommands.sendQuadPayloadCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(_tempfingerInfo.getString("fingerLockId").replace("-", " "), 16), ACCESS, new byte[]{(byte) 0xF0}, _formateFutureTime, new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                        LogUtil.i("第" + (index + 1) + "个指纹蓝牙亲情关联成功");
                        // After the last entry succeeds, control moves to the server; otherwise
                        // this method recurses with the next index.
                        if(index == selectedUserFingerList.size() - 1){
                            LogUtil.i("蓝牙上该用户下所有指纹添加亲情关联成功");
                            addLoveAccountRelationOnServer();//对应的服务器操作
                        }else {
                            addLoveAccountRelationOnBLELock(index + 1);
                        }
                    }

                    @Override
                    public void onFailure(String _error, int _loglevel) {
                        // Only entries before index succeeded; the failing entry itself is not
                        // undone. Example: with three fingers failing at index 2, entries 0 and 1
                        // are rolled back; failing at index 0 leaves nothing to undo, so it
                        // finishes at once.
                        toCancelAddLoveFingerList.clear();
                        for(int i = 0; i < index; i ++){
                            toCancelAddLoveFingerList.add(selectedUserFingerList.get(i));//复制操作成功的数据
                        }

                        if(toCancelAddLoveFingerList.size() > 0)
                            cancelFingerListAddLoveFunction(0, XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), Log.ERROR);
                        else businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), Log.ERROR);
                    }
                });
            }else {
                // Same flow as the branch above, but the command takes ACCESS[0] as a single byte
                // instead of the array.
                XiaodiBLECommands.sendMultiFieldCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(_tempfingerInfo.getString("fingerLockId").replace("-", " "), 16), ACCESS[0], (byte) 0xF0, _formateFutureTime, new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                        LogUtil.i("第" + (index + 1) + "个指纹蓝牙亲情关联成功");
                        // Same completion rule as the quad branch: the last index hands over to
                        // the server step.
                        if(index == selectedUserFingerList.size() - 1){
                            LogUtil.i("蓝牙上该用户下所有指纹添加亲情关联成功");
                            addLoveAccountRelationOnServer();//对应的服务器操作
                        }else {
                            addLoveAccountRelationOnBLELock(index + 1);
                        }
                    }

                    @Override
                    public void onFailure(String _error, int _loglevel) {
                        // Same rollback selection as the quad branch: entries 0 to index-1 only.
                        toCancelAddLoveFingerList.clear();
                        for(int i = 0; i < index; i ++){
                            toCancelAddLoveFingerList.add(selectedUserFingerList.get(i));//复制操作成功的数据
                        }

                        if(toCancelAddLoveFingerList.size() > 0)
                            cancelFingerListAddLoveFunction(0, XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), Log.ERROR);
                        else businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_update_finger_attribute_failure), Log.ERROR);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
        }
    }

    /**
     * 服务器的操作.
     */
    private void addLoveAccountRelationOnServer() {
        // Runs only after every lock update has succeeded, or directly when the account has no
        // fingers.
        ServerUnit.getInstance().insertLoveRelation(macAddress, loginUserMobile, loginUserNickName, relationAccountFrom, relationNicknameFrom, toRelationAccount, toRelationNickname, timesetString, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List resultList, String message) {
                syncTimeToBLE();
            }

            @Override
            public void failure(String message, int _logLevel) {
                // Every entry was already changed on the lock, so the whole selected list is
                // rolled back; the assignment makes both fields point at the same list object.
                if(selectedUserFingerList != null && selectedUserFingerList.size() > 0){
                    toCancelAddLoveFingerList = selectedUserFingerList;
                    cancelFingerListAddLoveFunction(0, message, _logLevel);
                }else {
                    businessResponse.finish(tag, false, null, message, _logLevel);
                }
            }
        });
    }

    /**
     * 顺带同步时间
     */
    private void syncTimeToBLE() {
        // The time sync result does not change the outcome: both callbacks finish with success
        // true, and only the message and the analyzer differ.
        XiaodiBLECommands.sendPayloadCommand(macAddress, LockDataUtil.buildTimeSyncData(), new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                businessResponse.finish(tag, true, dataReceivedAnalyzer, XiaodiSdkLibInit.application.getString(R.string.on_device_time_sync_success), Log.INFO);
            }

            @Override
            public void onFailure(String _error, int _loglevel) {
                businessResponse.finish(tag, true, null, XiaodiSdkLibInit.application.getString(R.string.on_device_time_sync_failure), Log.INFO);
            }
        });
    }

    /**
     * 蓝牙上亲情设置失败，取消之前已经完成的内容
     */
    private void cancelFingerListAddLoveFunction(final int index, final String _error, final int _loglevel) {
        // Undoes one entry per call, walking toCancelAddLoveFingerList from index upward. The list
        // must be non-empty, and both callers check its size before starting at 0. The final
        // result is always failure, carrying the _error and _loglevel that triggered the rollback.
        try {
            JSONObject _tempfingerInfo = toCancelAddLoveFingerList.get(index);//当前指纹信息
            // The undo access byte starts at 0x00 rather than the 0xF0 used when granting; an
            // item3 of "1" still yields 0x0F.
            final byte[] ACCESS = new byte[]{0x00};
            try {
                if("1".equalsIgnoreCase(_tempfingerInfo.getString("item3"))){//指纹通知状态
                    ACCESS[0] = 0x0F;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //将时间处理过后再传到指令中去
            byte[] _formateFutureTime = new byte[13];
            // optString returns an empty string for a missing item5, so the default window is
            // used. If parsing throws, the zero-filled 13-byte buffer is sent instead.
            String _futureTime = "00:00:00-23:59:00#-#2016 01 01-2099 12 31";//默认是无限支持
            try {
                String _itemTime = _tempfingerInfo.optString("item5");//时间
                if(!TextUtils.isEmpty(_itemTime) && _itemTime.split("#").length == 3) _futureTime = _itemTime;
                _formateFutureTime = BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(_futureTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The command choice by fingerType mirrors the forward path, so each entry is undone
            // with the same command that changed it.
            if("2".equalsIgnoreCase(_tempfingerInfo.getString("fingerType"))){//密码
                XiaodiBLECommands.sendQuadPayloadCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(_tempfingerInfo.getString("fingerLockId").replace("-", " "), 16), ACCESS, new byte[]{(byte) 0xF0}, _formateFutureTime, new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                        LogUtil.i("取消第" + (index + 1) + "个指纹蓝牙亲情关联成功");
                        if(index == toCancelAddLoveFingerList.size() - 1){
                            LogUtil.i("取消蓝牙上该用户下所有指纹亲情关联成功");
                            // The last undo reports the original failure, passing along this
                            // reply's analyzer.
                            businessResponse.finish(tag, false, dataReceivedAnalyzer, _error, _loglevel);
                        }else {
                            cancelFingerListAddLoveFunction(index + 1, _error, _loglevel);
                        }
                    }

                    @Override
                    public void onFailure(String message, int logLevel) {
                        // A failed undo does not stop the rollback; each remaining entry is still
                        // attempted, and the original error is reported at the end.
                        LogUtil.i("取消第" + (index + 1) + "个指纹蓝牙亲情关联失败");
                        if(index == toCancelAddLoveFingerList.size() - 1){
                            LogUtil.i("取消蓝牙上该用户下所有指纹亲情关联操作完毕");
                            businessResponse.finish(tag, false, null, _error, _loglevel);
                        }else {
                            LogUtil.i("开始取消第" + (index + 1) + "个指纹蓝牙亲情关联");
                            cancelFingerListAddLoveFunction(index + 1, _error, _loglevel);
                        }
                    }
                });
            }else {
                // Non-"2" entries are undone through the multi-field command, using the
                // single-byte access value.
                XiaodiBLECommands.sendMultiFieldCommand(macAddress, ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(_tempfingerInfo.getString("fingerLockId").replace("-", " "), 16), ACCESS[0], (byte) 0xF0, _formateFutureTime, new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                        LogUtil.i("取消第" + (index + 1) + "个指纹蓝牙亲情关联成功");
                        if(index == toCancelAddLoveFingerList.size() - 1){
                            LogUtil.i("取消蓝牙上该用户下所有指纹亲情关联成功");
                            businessResponse.finish(tag, false, dataReceivedAnalyzer, _error, _loglevel);
                        }else {
                            cancelFingerListAddLoveFunction(index + 1, _error, _loglevel);
                        }
                    }

                    @Override
                    public void onFailure(String message, int logLevel) {
                        LogUtil.i("取消第" + (index + 1) + "个指纹蓝牙亲情关联失败");
                        // When the last undo fails, the original error is still reported, but with
                        // a null analyzer.
                        if(index == toCancelAddLoveFingerList.size() - 1){
                            LogUtil.i("取消蓝牙上该用户下所有指纹亲情关联操作完毕");
                            businessResponse.finish(tag, false, null, _error, _loglevel);
                        }else {
                            LogUtil.i("开始取消第" + (index + 1) + "个指纹蓝牙亲情关联");
                            cancelFingerListAddLoveFunction(index + 1, _error, _loglevel);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // Missing JSON fields stop the rollback midway, and the parse-failure message is
            // reported instead of the original error.
            e.printStackTrace();
            businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure), Log.ERROR);
        }
    }

    /**
     * 蓝牙上亲情设置失败，需要取消的指纹亲情列表
     */
    private List<JSONObject> toCancelAddLoveFingerList = new ArrayList<>();
}
