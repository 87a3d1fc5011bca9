/*
 * Opens the second lock of a smart lock over BLE through a chain of checks and two device
 * commands. walk applies a shared rate limit and input validation. Each private step then calls
 * the next only if its own check passes: open type, allowed time range, local time parsing and
 * channel-password format. A reset command asks the lock for an 8-byte key, which the 0x3A
 * listener stores before the open command is sent with it; the 0x39 listener reports the device
 * voltage on success. The cipher flag, set by the longer constructor, switches both commands to
 * variants that also carry the device secret key and its ciphertext.
 */
package com.velvatec.xiaodi.biz.sdk.business.opendoor;

import android.text.TextUtils;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.command.LockConstants;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessUtil;
import com.velvatec.xiaodi.biz.sdk.business.BusinessValidation;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.Map;

/**
 * Description: 开第二道锁的相关逻辑处理
 */
public class OpenLock {

    private static final String tag = OpenLock.class.getSimpleName();


    private String macAddress;//设备的mac地址
    private String channelPwd;//蓝牙开锁密码
    private String userTimeRange;//当前用户是否是当前时间段
    private String userOpenType;//当前用户开锁类型 2，3，6，7
    private String mobile;//当前用户手机号
    private OnOpenListener onOpenListener;//蓝牙锁回调返回

    /**
     * Only the eight-argument constructor sets this to true; it picks the command variants in both
     * getOpenSecretKeyFromBLE and openDsmSecondLock.
     */
    private boolean cipher = false;//设备是否需要进行密钥，密码转换操作
    private String deviceSekey;//设备的后台密钥
    private String deviceSekeyCipher;//设备后台密钥的密文
    /**
     * Filled by the 0x3A listener only after the data area has exactly 8 bytes, then read by
     * openDsmSecondLock.
     */
    private byte[] mSecretKeyBytes = null;//从门锁获取的密钥




    /**
     * 处理开第二道锁的逻辑处理
     * @param macAddress 设备的mac地址
     * @param channelPwd 信道密码
     * @param userTimeRange 当前用户是否是当前时间段
     * @param userOpenType 当前用户开锁类型 2，3，6，7
     * @param mobile 当前用户手机号
     * @param onOpenListener 蓝牙锁回调返回
     */
    public OpenLock(String macAddress, String channelPwd, String userTimeRange, String userOpenType, String mobile, OnOpenListener onOpenListener) {
        this.macAddress = macAddress;
        this.channelPwd = channelPwd;
        this.userTimeRange = userTimeRange;
        this.userOpenType = userOpenType;
        this.mobile = mobile;
        this.onOpenListener = onOpenListener;
    }



    /**
     * 处理开第二道锁的逻辑处理
     * @param macAddress 设备的mac地址
     * @param channelPwd 信道密码
     * @param userTimeRange 当前用户是否是当前时间段
     * @param userOpenType 当前用户开锁类型 2，3，6，7
     * @param mobile 当前用户手机号
     * @param deviceSekey 设备的后台密钥
     * @param deviceSekeyCipher 设备密钥的密文
     * @param onOpenListener 蓝牙锁回调返回
     */
    public OpenLock(String macAddress, String channelPwd, String userTimeRange, String userOpenType, String mobile,String deviceSekey, String deviceSekeyCipher,OnOpenListener onOpenListener) {
        this(macAddress, channelPwd, userTimeRange, userOpenType, mobile, onOpenListener);
        this.deviceSekey = deviceSekey;
        this.deviceSekeyCipher = deviceSekeyCipher;
        this.cipher = true;
    }


    public void walk(){
        if(null == onOpenListener){
            throw new IllegalArgumentException("onOpenListener == null");
        }
        // lastOpenTime is static, so the limit applies across every OpenLock instance in the
        // process. It is only advanced by a successful open, so a failed attempt never blocks the
        // next one.
        if(System.currentTimeMillis() - lastOpenTime <= LockConstants.OPEN_FREQUENCY_LIMIT){
            onOpenListener.openFail(XiaodiSdkLibInit.application.getString(R.string.on_open_frequency_so_fast), 5);
            return;
        }
        Map<String, Object> inputParams = ServerUnit.buildObjectData(
                new String[]{"macAddress","channelPwd","mobile"}
                , new Object[]{macAddress,channelPwd,mobile});
        String errorMsg = BusinessValidation.validateOpenLock(inputParams);
        if (!TextUtils.isEmpty(errorMsg)) {
            onOpenListener.openFail(errorMsg, 5);
            return;
        }
        bleOpenPermissionCheck();
    }


    private void bleOpenPermissionCheck(){
        // Only open types 2, 3, 6 and 7 may open by phone; any other value, including null, fails
        // with code 5.
        if(!"2".equalsIgnoreCase(userOpenType) && !"3".equalsIgnoreCase(userOpenType)
                && !"6".equalsIgnoreCase(userOpenType) && !"7".equalsIgnoreCase(userOpenType)){
            onOpenListener.openFail(XiaodiSdkLibInit.application.getString(R.string.please_open_your_mobile_open_door_permission), 5);
            return;
        }
        userTimePeriodCheck();
    }

    private void userTimePeriodCheck() {
        boolean timeInvalid = BusinessUtil.timeRangeInvalid(userTimeRange);//检查是否在设定时间内
        if (timeInvalid) {
            onOpenListener.openFail(XiaodiSdkLibInit.application.getString(R.string.current_time_is_forbidden_opening_door), 5);
            return;
        }
        getOpenSecretKeyFromBLE();//从门锁获取开第二道锁的密钥
    }


    /**
     * 从门锁获取，密钥，在回调中使用服务器密钥动态密钥进行获取
     */
    private void getOpenSecretKeyFromBLE(){
        // A null result from the time parse fails with code 6 before any Bluetooth command is
        // sent.
        if(null == BusinessUtil.parseTimeAsYearMonthDayWeekHourMinuteSecond()){
            onOpenListener.openFail(XiaodiSdkLibInit.application.getString(R.string.on_parse_time_info_failure), 6);
            return;
        }
        byte[] channelPwdBytes = new byte[4];
        String pwss = channelPwd;
        LogUtil.i("读取信道密码");
        // The password must be exactly 8 hex characters, split into 4 byte pairs. For example
        // "1A2B3C4D" gives 0x1A, 0x2B, 0x3C, 0x4D, and a pair "FF" becomes -1 after the byte cast.
        if(!TextUtils.isEmpty(pwss) && pwss.length() == 8){
            String[] pwssSplit = new String[4];
            for(int i=0,len = pwssSplit.length; i < len ; i++){
                pwssSplit[i] = pwss.substring(i*2,i*2+2);
                channelPwdBytes[i] = (byte) Integer.parseInt(pwssSplit[i], 16);
            }
            LogUtil.i("信道密码解析完成");
        }else{
            onOpenListener.openFail(XiaodiSdkLibInit.application.getString(R.string.on_lock_channel_pwd_error), 6);
            return;
        }
        // The reply to either reset command arrives in onXIAODIBLEListener_0x3A, which continues
        // the flow.
        if(cipher){
            XiaodiBLECommands.sendResetWithParams(macAddress,deviceSekey,deviceSekeyCipher,onXIAODIBLEListener_0x3A);
        }else{
            XiaodiBLECommands.sendResetCommand(macAddress, onXIAODIBLEListener_0x3A);
        }
    }



    /**
     * 信道密码的处理以及蓝牙设备返回的密钥处理
     */
    private OnXIAODIBLEListener onXIAODIBLEListener_0x3A = new OnXIAODIBLEListener() {
        @Override
        public void onSuccess(DataReceivedAnalyzer receivedAnalyzer) {
            LogUtil.i(tag, "设备返回密钥");
            LogUtil.i(tag, "数据区长度=" + receivedAnalyzer.getDataArea().length);
            // Any key length other than 8 stops the flow with code 6 before the open command is
            // sent.
            if(receivedAnalyzer.getDataArea().length != 8){
                onOpenListener.openFail(XiaodiSdkLibInit.application.getString(R.string.on_device_secret_key_returned_error), 6);
                return;
            }
            LogUtil.i(tag, "密钥获取成功");
            mSecretKeyBytes = receivedAnalyzer.getDataArea();
            openDsmSecondLock();
        }

        @Override
        public void onFailure(String failMessage, int failCode) {
            onOpenListener.openFail(failMessage, failCode);
        }
    };




    /**
     * Starts at 0 and holds the time of the last successful open, in milliseconds, for the rate
     * limit in walk.
     */
    private static long lastOpenTime = 0L;
    /**
     * 开锁回调通知
     */
    private OnXIAODIBLEListener onXIAODIBLEListener_0x39 = new OnXIAODIBLEListener() {
        @Override
        public void onSuccess(DataReceivedAnalyzer receivedAnalyzer) {
            byte[] openResultData = receivedAnalyzer.getDataArea();
            LogUtil.i(tag, "开锁成功，返回的数据区数据："+ ByteUtil.bytesToHexString(openResultData));
            // The whole data area is converted to a number and passed to openSuccess as a boxed
            // Long, which is the only success result this class reports.
            long voltage = ByteUtil.lessThan4bytesInt(openResultData);
            LogUtil.i(tag, "当前设备电压：" + voltage);
            lastOpenTime = System.currentTimeMillis();
            onOpenListener.openSuccess(voltage);
        }

        @Override
        public void onFailure(String failMessage,int failCode) {

            onOpenListener.openFail(failMessage, failCode);
        }
    };



    /**
     * 开第二道锁的指令发送处理
     */
    private void openDsmSecondLock(){
        // channelPwd is passed as the original string, along with the mobile number and the key
        // read from the lock.
        if(cipher){
            XiaodiBLECommands.sendStringPairCommandWithExtras(macAddress,mobile,channelPwd,mSecretKeyBytes,deviceSekey,deviceSekeyCipher,onXIAODIBLEListener_0x39);
        }else{
            XiaodiBLECommands.sendStringPairCommand(macAddress,mobile,channelPwd, mSecretKeyBytes,onXIAODIBLEListener_0x39);
        }
    }



}
