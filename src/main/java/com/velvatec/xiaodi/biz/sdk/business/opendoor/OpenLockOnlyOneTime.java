/*
 * Performs a one-time unlock with a temporary key by running four steps in order: local parameter
 * validation, a server check of the user's temporary key, the unlock itself through OpenLock, and
 * a server call that disables the key. Each step starts only from the previous step's success
 * callback, and a failure at any step goes straight to the caller's listener with its message and
 * code. The constructor only stores values; walk starts the chain.
 */
package com.velvatec.xiaodi.biz.sdk.business.opendoor;

import android.text.TextUtils;

import com.velvatec.xiaodi.biz.sdk.business.BusinessValidation;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;
import java.util.Map;

/**
 * 设备的临时开门
 */
public class OpenLockOnlyOneTime {


    private String macAddress;//设备的mac地址
    private String channelPwd;//蓝牙开锁密码
    private String userTimeRange;//当前用户是否是当前时间段
    private String userOpenType;//当前用户开锁类型 2，3，6，7
    private String mobile;//当前用户手机号
    private String lockHost;//绑定设备手机号
    private OnOpenListener onOpenListener;//开锁回调



    /**
     * 单次开锁的设备
     * @param macAddress 设备的mac地址
     * @param channelPwd 蓝牙开锁密码
     * @param userTimeRange 当前用户是否是当前时间段
     * @param userOpenType 当前用户开锁类型 2，3，6，7
     * @param mobile 当前用户手机号
     * @param lockHost 绑定设备手机号
     * @param onOpenListener 开锁回调
     */
    public OpenLockOnlyOneTime(String macAddress, String channelPwd,
                               String userTimeRange, String userOpenType,
                               String mobile, String lockHost, OnOpenListener onOpenListener) {
        this.macAddress = macAddress;
        this.channelPwd = channelPwd;
        this.userTimeRange = userTimeRange;
        this.userOpenType = userOpenType;
        this.mobile = mobile;
        this.lockHost = lockHost;
        this.onOpenListener = onOpenListener;
    }


    /**
     * A null listener throws here, before any request, because every later step reports only
     * through it.
     */
    public void walk(){
        if(null == onOpenListener){
            throw new IllegalArgumentException("onOpenListener == null");
        }
        // Only these four values are validated; userTimeRange and userOpenType go to OpenLock
        // unchecked.
        Map<String,Object> params = ServerUnit.buildObjectData(
                new String[]{"macAddress","channelPwd","lockHost","mobile"}
                ,new Object[]{macAddress,channelPwd,lockHost,mobile});
        String errorMsg = BusinessValidation.validateOpenLockOnlyOneTime(params);
        if(!TextUtils.isEmpty(errorMsg)){
            // Validation failure is reported with code 5, and no server call is made.
            onOpenListener.openFail(errorMsg, 5);
            return;
        }
        xiaodiOnceLockOpenCheck();
    }

    private void xiaodiOnceLockOpenCheck() {
        // The returned list and message are ignored; any success leads straight to the unlock
        // step.
        ServerUnit.getInstance().checkUserTempKeyState(macAddress, mobile, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List successList, String message) {
                BLE_OnceOpenLock();
            }

            @Override
            public void failure(String failMessage, int failCode) {
                onOpenListener.openFail(failMessage,failCode);
            }
        });
    }



    private void BLE_OnceOpenLock(){
        // The caller's listener is wrapped: a successful open is not forwarded but triggers
        // disableOnceKey, so the caller hears openSuccess only after the key is disabled.
        new OpenLock(macAddress, channelPwd, userTimeRange, userOpenType, lockHost,new OnOpenListener(){
            @Override
            public void openSuccess(Object result) {
                disableOnceKey();
            }

            @Override
            public void openFail(String failMessage, int failCode) {
                onOpenListener.openFail(failMessage, failCode);
            }
        }).walk();
    }



    private void disableOnceKey(){
        // The caller's openSuccess receives this server call's result list, not OpenLock's result
        // object.
        ServerUnit.getInstance().disableUserTempKey(macAddress, mobile, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List successList, String message) {
                onOpenListener.openSuccess(successList);
            }

            @Override
            public void failure(String failMessage, int failCode) {
                onOpenListener.openFail(failMessage, failCode);
            }
        });
    }


}
