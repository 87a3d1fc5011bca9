package com.velvatec.xiaodi.biz.sdk.business.adddevice;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.command.LockParams;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.command.XiaodiCommandSender;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.XiaodiBleDataReceiver;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessValidation;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adds a lock: registers the phone's user on the lock with a new channel password (command 0x03),
 * then records the lock on the server. When the server step fails the lock is added offline, with
 * everything needed to record it later.
 */
public class AddDevice {

    private static final String tag = AddDevice.class.getSimpleName();

    private String loginUserMobile;
    private String nickName;
    private String lockName;
    private String lockMac;
    private String managePwd;
    private String meterType;
    private String softwareVersion;
    private String latitude;
    private String longitude;
    private Class clazz;
    private OnAddDeviceListener onAddDeviceListener;
    private String channelPwd;

    public AddDevice(String loginUserMobile, String nickName, String lockName, String lockMac, String managePwd,
                     String meterType, String softwareVersion, String latitude, String longitude, Class clazz,
                     OnAddDeviceListener onAddDeviceListener) {
        this.loginUserMobile = loginUserMobile;
        this.nickName = nickName;
        this.lockName = lockName;
        this.lockMac = lockMac;
        this.managePwd = managePwd;
        this.meterType = meterType;
        this.softwareVersion = softwareVersion;
        this.latitude = latitude;
        this.longitude = longitude;
        this.clazz = clazz;
        this.onAddDeviceListener = onAddDeviceListener;
    }

    public void walk() {
        if (onAddDeviceListener == null) throw new IllegalArgumentException("onAddDeviceListener == null");
        String errorMsg = BusinessValidation.validateAddDevice(ServerUnit.buildObjectData(
                new String[]{"loginUserMobile", "managepwdString", "locknameString", "lockmacString", "metertype"},
                new Object[]{loginUserMobile, managePwd, lockName, lockMac, meterType}));
        if (!TextUtils.isEmpty(errorMsg)) {
            onAddDeviceListener.addFailure(errorMsg, Log.WARN);
            return;
        }
        registerOnBLE();
    }

    private void registerOnBLE() {
        byte[] channel = new byte[4];
        new SecureRandom().nextBytes(channel);
        channelPwd = String.format("%02X%02X%02X%02X", channel[0], channel[1], channel[2], channel[3]);
        XiaodiBleDataReceiver receiver = new XiaodiBleDataReceiver()
                .setSentData(new byte[]{0x03})
                .setListener(new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer analyzer) {
                        LogUtil.i(tag, "lock registered the user");
                        addOnServer();
                    }

                    @Override
                    public void onFailure(String failTag, int logLevel) {
                        onAddDeviceListener.addFailure(failTag, logLevel);
                    }
                });
        XiaodiCommandSender.sendCommand(lockMac, "",
                new LockParams().setText(loginUserMobile).setExtraText(channelPwd),
                false,
                receiver);
    }

    private void addOnServer() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        ServerUnit.getInstance().syncLockInfo(loginUserMobile, nickName, lockMac, lockName, channelPwd, meterType,
                softwareVersion, latitude, longitude, time, clazz, new ServerUnit.OnServerUnitListener() {
                    @Override
                    public void success(List list, String message) {
                        onAddDeviceListener.addSuccessOnline(list, lockMac, lockName, softwareVersion);
                    }

                    @Override
                    public void failure(String errorMsg, int error) {
                        LogUtil.e(tag, "server did not record the lock, added offline: " + errorMsg);
                        onAddDeviceListener.addSuccessOffline(loginUserMobile, nickName, lockMac, lockName, channelPwd,
                                meterType, softwareVersion, latitude, longitude);
                    }
                });
    }

    public interface OnAddDeviceListener {
        void addSuccessOnline(Object serverResult, String lockMac, String lockName, String softwareVersion);

        void addSuccessOffline(String loginUserMobile, String nickName, String lockMac, String lockName, String channelPwd,
                               String meterType, String softwareVersion, String latitude, String longitude);

        void addFailure(String errorMsg, int logLevel);
    }
}
