/*
 * Removes a user from a lock, first on the device over BLE and then on the server. walk checks the
 * inputs and stops, or hands over to isDeviceManager, when the target is the lock manager.
 * Otherwise it loads the user's finger list from the server and deletes each finger on the device,
 * one at a time, with each success callback starting the next deletion. After the last finger it
 * deletes the user on the device, then on the server. The finger list is kept in a field that
 * these callbacks share, and any failed step ends the chain through onDeleteFailure.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceuser;

import android.text.TextUtils;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessValidation;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户删除类
 * <p>删除用户步骤</p>
 * <p>1. 获取用户指纹列表</p>
 * <p>2. 循环删除每个指纹</p>
 * <p>3. 设备上删除用户</p>
 * <p>4. 服务器删除用户</p>
 * <br>
 */

public class UserDelete {
    private static final String tag = UserDelete.class.getSimpleName();
    public interface OnUserDeleteListener{
        //如果待删除的用户是设备管理者，提示要注销锁
        void isDeviceManager(String macAddress,String message);
        //删除成功回调
        void onDeleteSuccess(String message,int fingerCount);
        //删除失败回调
        void onDeleteFailure(String message,int code);
    }

    private String macAddress;
    private String loginUserMobile;
    private String manageUserMobile;
    private String userMobile;
    //用户指纹信息
    private JSONArray currentUserFingerList;
    /**
     * Must be set, because walk only logs and returns without any callback when it is null.
     */
    private OnUserDeleteListener onUserDeleteListener;

    /**
     * 构造方法
     *
     * @param macAddress        设备mac地址
     * @param loginUserMobile   当前登录用户手机号码
     * @param manageUserMobile  设备管理者手机号码
     * @param userMobile        待删除的用户手机号码
     * @param onUserDeleteListener 删除用户回调
     */
    public UserDelete(String macAddress, String loginUserMobile, String manageUserMobile,
                      String userMobile,OnUserDeleteListener onUserDeleteListener) {
        this.macAddress = macAddress;
        this.loginUserMobile = loginUserMobile;
        this.manageUserMobile = manageUserMobile;
        this.userMobile = userMobile;
        this.onUserDeleteListener = onUserDeleteListener;
    }

    /**
     * Entry point: the checks run in order, so validation comes before the manager rules and no
     * network or BLE work starts until they pass.
     */
    public void walk() {
        if (onUserDeleteListener == null){
            LogUtil.e(tag,"onUserDeleteListener == null");
            return;
        }
        //校验输入
        String validMsg = BusinessValidation.validateUserDelete(ServerUnit.buildObjectData(
                new String[]{
                        "macAddress",
                        "loginUserMobile",
                        "manageUserMobile",
                        "userMobile"
                },
                new Object[]{
                        macAddress,
                        loginUserMobile,
                        manageUserMobile,
                        userMobile}
        ));
        // A non-empty message means validation failed, and it is passed on unchanged with code 4,
        // the same code used for the manager rule below.
        if (!TextUtils.isEmpty(validMsg)){
            onUserDeleteListener.onDeleteFailure(validMsg,4);
            return;
        }
        //非管理者登录时不能删除设备管理者
        if (userMobile.equals(manageUserMobile) && !loginUserMobile.equals(manageUserMobile)){
            // Stops a logged-in user who is not the manager from deleting the manager's account,
            // for example login 138…1, manager 138…2, target 138…2.
            onUserDeleteListener.onDeleteFailure(XiaodiSdkLibInit.application.getString(R.string.on_common_user_can_not_delete_lock_manager_exception), 4);
            return;
        }

        //如果删除的是设备管理者，提示用户要先注销锁，才能删除
        if (manageUserMobile.equalsIgnoreCase(userMobile)) {
            // Reached only when the manager is logged in and targets their own number, since the
            // check above returns in every other manager case. Nothing is deleted, and the caller
            // is told to deregister the lock instead.
            onUserDeleteListener.isDeviceManager(macAddress,XiaodiSdkLibInit.application.getString(R.string.on_delete_user_is_lock_manager_and_will_logout_lock));
            return;
        }

        //1：获取用户的指纹列表
        getUserFingerList(macAddress,userMobile);
    }

    //获取用户指纹列表
    private void getUserFingerList(String macAddress, String userMobile){
        // The first element of serverData is read as the text of a JSON array of finger records,
        // each with fingerType and fingerLockId.
        ServerUnit.getInstance().loadFingerList(macAddress, userMobile, null, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List serverData, String message) {
                try {
                    // A server reply of "[]" gives length 0, so finger deletion is skipped and the
                    // user is deleted on the device straight away.
                    currentUserFingerList = new JSONArray((String) serverData.get(0));
                    if (currentUserFingerList.length() == 0) {
                        //指纹列表数据为空
                        LogUtil.i(tag,"用户没有指纹,直接请求蓝牙删除用户");
                        deleteCurrentUserOnBLE();
                    } else {
                        //有指纹情况,循环请求蓝牙删除指纹
                        LogUtil.i(tag,"用户有指纹，先请求蓝牙删除指纹");
                        int index = 0;
                        // Starting at 0 is valid here because this branch runs only when the list
                        // has at least one entry.
                        deleteCurrentUserFingerListOnBLE(index);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed, or a record missing a field, reports code 6
                    // with a parse message and does not go on to delete anything.
                    onUserDeleteListener.onDeleteFailure(XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure),6);
                }

            }

            @Override
            public void failure(String message, int code) {
                // Server message and code are passed through unchanged.
                onUserDeleteListener.onDeleteFailure(message,code);
            }
        });
    }

    //一个个蓝牙删除指纹，需要递归逻辑
    private void deleteCurrentUserFingerListOnBLE(final int fingerIndex) throws JSONException {
        //fingerType 为 2 的指纹与其他指纹使用不同的蓝牙命令删除
        if ("2".equalsIgnoreCase(currentUserFingerList.getJSONObject(fingerIndex).getString("fingerType"))) {
            // Entries with fingerType "2" are sent with sendDataCommand, and all others with
            // sendBytesCommand. In both cases fingerLockId has its hyphens replaced by spaces and
            // is parsed in base 16, so "0A-1F" becomes "0A 1F".
            XiaodiBLECommands.sendDataCommand(macAddress,
                    ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(
                            currentUserFingerList.getJSONObject(fingerIndex).getString("fingerLockId").replace("-"," ")
                            , 16), new OnXIAODIBLEListener() {
                        @Override
                        public void onSuccess(DataReceivedAnalyzer analyzer) {
                            try {
                                LogUtil.i(tag,"设备上删除用户指纹成功，当前删除的指纹索引为:" + fingerIndex);
                                // The next finger is deleted only after the device confirms the
                                // current one, so only one command is in flight at a time. With 3
                                // fingers, indexes 0, 1 and 2 run in turn, and after index 2 the
                                // test 2 < 2 fails, so the user is deleted next.
                                if (fingerIndex < currentUserFingerList.length() - 1) {
                                    //未结束继续删除下一个指纹
                                    deleteCurrentUserFingerListOnBLE(fingerIndex+1);
                                }else{
                                    //结束删除指纹，进行删除用户
                                    LogUtil.i(tag,"设备上删除用户指纹成功,删除完成");
                                    deleteCurrentUserOnBLE();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onUserDeleteListener.onDeleteFailure(XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure),6);
                            }

                        }

                        @Override
                        public void onFailure(String message, int code) {
                            LogUtil.i(tag,"设备上删除用户指纹失败," + message);
                            // The first device failure ends the chain with code 6. Fingers deleted
                            // before it are not restored, and neither the user nor the server
                            // record is deleted.
                            onUserDeleteListener.onDeleteFailure(XiaodiSdkLibInit.application.getString(R.string.on_delete_user_finger_on_device_failure),6);
                        }
                    });
        } else {
            // Same flow as the fingerType "2" branch, differing only in the send method.
            XiaodiBLECommands.sendBytesCommand(macAddress,
                    ByteUtil.parseStringSplited2CharsBySpaceToBytesWithRadix(
                            currentUserFingerList.getJSONObject(fingerIndex).getString("fingerLockId").replace("-"," ")
                            , 16),
                    new OnXIAODIBLEListener() {
                        @Override
                        public void onSuccess(DataReceivedAnalyzer analyzer) {
                            try {
                                LogUtil.i(tag,"设备上删除用户指纹成功，当前删除的指纹索引为:" + fingerIndex);
                                // The list length is read again on each step, so it must stay
                                // unchanged while the chain runs.
                                if (fingerIndex < currentUserFingerList.length() - 1) {
                                    //未结束删除下一个指纹,递归调用
                                    deleteCurrentUserFingerListOnBLE(fingerIndex+1);
                                } else {
                                    //结束删除指纹，进行删除用户
                                    LogUtil.i(tag,"设备上删除用户指纹成功,删除完成");
                                    deleteCurrentUserOnBLE();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A later record with a missing field fails here with the parse
                                // message, after earlier fingers are already deleted on the
                                // device.
                                onUserDeleteListener.onDeleteFailure(XiaodiSdkLibInit.application.getString(R.string.on_parse_finger_data_from_server_failure),6);
                            }

                        }

                        @Override
                        public void onFailure(String message, int code) {
                            LogUtil.i(tag,"设备上删除用户指纹失败," + message);
                            onUserDeleteListener.onDeleteFailure(XiaodiSdkLibInit.application.getString(R.string.on_delete_user_finger_on_device_failure),6);
                        }
                    });
        }
    }


    //蓝牙删除设备上的用户
    private void deleteCurrentUserOnBLE(){
        // The user is found on the device by their mobile number, which is sent as the text
        // command.
        XiaodiBLECommands.sendTextCommand(macAddress, userMobile, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer analyzer) {
                LogUtil.i(tag,"设备上删除用户成功");
                // Server deletion starts only after the device confirms, so a device failure
                // leaves the server record in place.
                deleteUserLockOnServer();
            }

            @Override
            public void onFailure(String message, int code) {
                LogUtil.i(tag,"设备上删除用户失败," + message);
                onUserDeleteListener.onDeleteFailure(XiaodiSdkLibInit.application.getString(R.string.on_delete_user_on_device_failure),6);
            }
        });
    }

    //服务器删除用户
    private void deleteUserLockOnServer() {
        ServerUnit.getInstance().deleteUser(macAddress, userMobile,
                new ServerUnit.OnServerUnitListener() {
                    @Override
                    public void success(List serverData, String message) {
                        // fingerCount is the size of the list loaded at the start, which equals
                        // the number of fingers deleted on the device, and is 0 when the user had
                        // none.
                        onUserDeleteListener.onDeleteSuccess("删除用户成功",currentUserFingerList.length());
                    }

                    @Override
                    public void failure(String message, int code) {
                        // If the server step fails, the user is already gone from the device, and
                        // the server's message and code are passed on as they are.
                        onUserDeleteListener.onDeleteFailure(message,code);
                    }
                });
    }

}
