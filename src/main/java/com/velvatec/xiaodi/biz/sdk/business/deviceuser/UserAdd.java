/*
 * Adds a user to a lock over BLE and then records it on the server, undoing the lock add when the
 * server step fails. walk() first checks how many users the device already holds; the BLE add,
 * server update and, on server failure, BLE undo then run in order, each started from the previous
 * callback. Once start() has accepted the request, the outcome is reported through
 * businessResponse.finish.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceuser;

import android.util.Log;

import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

public class UserAdd {

    private static final String tag = UserAdd.class.getSimpleName();
    private String macAddress;
    /**
     * Count of users already on the device as a decimal string; 150 or more blocks the add.
     */
    private String usedAccountNum;
    private String loginUserMobile;
    private String username;
    private String usermobile;
    private BusinessResponse businessResponse;

    /**
     * Passed unchanged to the server update call.
     */
    private Class clazz;

    public UserAdd(String macAddress,
                   String usedAccountNum,
                   String loginUserMobile,
                   String username,
                   String usermobile,
                   Class clazz,
                   BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.usedAccountNum = usedAccountNum;
        this.loginUserMobile = loginUserMobile;
        this.username = username;
        this.usermobile = usermobile;
        this.clazz = clazz;
        this.businessResponse = businessResponse;
    }

    public void walk() {
        if (businessResponse == null) throw new IllegalArgumentException("businessResponse == null");
        if (!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"macAddress", "usedAccountNum", "loginUserMobile", "usermobile"}, new Object[]{macAddress, usedAccountNum, loginUserMobile, usermobile})))
            return;
        try {
            // For example "149" proceeds, while "150" is refused at INFO level before any BLE or
            // server request.
            if (Integer.parseInt(usedAccountNum) >= 150) {
                businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.reach_max_register_user_on_device), Log.INFO);
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_user_added_on_device_exception), Log.ERROR);
            return;
        }
        singerUserAddOnBLE();
    }

    /**
     * Adds the user to the lock, keyed by usermobile; the server step runs only on BLE success, so
     * a BLE failure never reaches the server.
     */
    private void singerUserAddOnBLE() {
        XiaodiBLECommands.addUser(macAddress, usermobile, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer analyzer) {
                LogUtil.i(tag, "蓝牙上添加用户成功");
                //蓝牙添加用户成功后通知服务器
                singerUserAddOnServer();
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                LogUtil.i(tag, "蓝牙上添加用户失败," + msg);
                businessResponse.finish(tag, false, null, msg, errorCode);
            }
        });
    }

    private void singerUserAddOnServer() {
        ServerUnit.getInstance().updateUserInfo(macAddress, loginUserMobile, usermobile, username, clazz, new ServerUnit.OnServerUnitListener() {
            // On success the first object the server returns becomes the response payload, with a
            // null message.
            @Override
            public void success(List objectList, String msg) {
                //服务器上添加用户成功
                businessResponse.finish(tag, true, objectList.get(0), null, Log.INFO);
            }

            @Override
            public void failure(String msg, int errorCode) {
                //服务器上用户添加失败，恢复在蓝牙上添加用户前的状态
                resumeSingerUserAddOnBLE(msg, errorCode);
            }
        });
    }

    /**
     * Sends usermobile to the lock to undo the add; the result is reported from the finish
     * override, not from onSuccess or onFailure, and always as a failure carrying the server's msg
     * and errorCode, whatever the undo result.
     */
    private void resumeSingerUserAddOnBLE(final String msg, final int errorCode) {
        XiaodiBLECommands.sendTextCommand(macAddress, usermobile, new OnXIAODIBLEListener() {
            @Override
            public void finish(boolean success, Object obj, String resultMsg, int resultCode) {
                // super.finish runs first so the base listener's finish handling happens before
                // the caller is told.
                super.finish(success, obj, resultMsg, resultCode);
                businessResponse.finish(tag, false, null, msg, errorCode);
            }

            @Override
            public void onSuccess(DataReceivedAnalyzer analyzer) {
                LogUtil.i(tag, "蓝牙上取消添加用户成功");
            }

            @Override
            public void onFailure(String failMsg, int failCode) {
                LogUtil.i(tag, "蓝牙上取消添加用户失败");
            }
        });
    }
}
