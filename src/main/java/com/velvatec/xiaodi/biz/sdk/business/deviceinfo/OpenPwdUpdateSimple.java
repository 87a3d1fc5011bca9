/*
 * Writes a new opening password to the lock over BLE and, when the phone has network, stores it on
 * the server. If the server rejects it, the lock's earlier password state is restored. walk
 * registers the request, checks network availability once into online, and works out whether the
 * original password was enabled. The BLE success callback then branches on online. The server
 * failure path reads defaultOpenPwdStatus and originOpenpwd to choose what to write back.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.log.LogUtil;
import com.base.util.net.NoHttpUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

/** 锁端开门密码快速更新
 *
 * */
public class OpenPwdUpdateSimple {
    private String macAddress;
    private String originOpenpwd;//原来的开锁密码

    private String lockPasswordState;

    private String newOpenpwd;//更新的开锁密码

    private BusinessResponse businessResponse;

    private static final String tag = OpenPwdUpdateSimple.class.getSimpleName();

    /**
     * True when the lock is taken to have had an enabled six-character password before this
     * update. Only the rollback reads it.
     */
    private boolean defaultOpenPwdStatus = false;

    //判断网络是否可用
    private Boolean online;

    public OpenPwdUpdateSimple(String macAddress, String originOpenpwd, String lockPasswordState, String newOpenpwd, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.originOpenpwd = originOpenpwd;
        this.lockPasswordState = lockPasswordState;
        this.newOpenpwd = newOpenpwd;
        this.businessResponse = businessResponse;
    }

    public void walk() {
        if(businessResponse == null){
            throw new IllegalArgumentException("businessResponse == null");
        }
        if(!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{
                "macAddress",
                "newOpenpwd"
        }, new Object[]{
                macAddress,
                newOpenpwd
        }))){
            // A false start means nothing is written and this object reports no finish.
            return;
        }
        online = NoHttpUtil.checkNetworkAvailable(XiaodiSdkLibInit.application);
        //判断当前是开启还是禁用 1就是开启 0就是禁用
        defaultOpenPwdStatus= "1".equalsIgnoreCase(lockPasswordState) && !TextUtils.isEmpty(originOpenpwd) && originOpenpwd.length() == 6;
        updateOpenPwdOnDevice();
    }

    //更新原来设备上的开锁密码-》新的开锁密码
    private void updateOpenPwdOnDevice(){
        // The payload is the new password plus "88" in the default charset, so "654321" becomes
        // the eight bytes of "65432188".
        XiaodiBLECommands.sendBlockCommand(macAddress, (newOpenpwd + "88").getBytes(), new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer response) {
                //更新开锁密码已经生效
                LogUtil.i(tag,"设备上更新开锁密码成功");
                if(!online) {
                    // When offline, the update is reported as a success with false as data, so the
                    // caller can tell the server copy was not changed. Nothing is rolled back.
                    businessResponse.finish(tag, true, false, XiaodiSdkLibInit.application.getString(R.string.on_update_open_pwd_offline_success), Log.INFO);
                }else{
                    updateOpenPwd();
                }
            }

            @Override
            public void onFailure(String _error, int loglever) {
                businessResponse.finish(tag,false,null,_error,loglever);
            }
        });

    }

    //当设备上更新新的开锁密码后，更新服务器上的密码
    private void updateOpenPwd(){
        ServerUnit.getInstance().updateLockPwd(macAddress, newOpenpwd, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List data,String _success){
                // Data true marks that both the lock and the server now hold the new password.
                businessResponse.finish(tag,true,true,_success,Log.INFO);
            }

            @Override
            public void failure(String _error, int _loglevel) {
                resumeUpdateOpenPwdOnDevice(_error,_loglevel);
            }
        });
    }

    //当服务器更新业务问题，则退回到原来的设备中
    private void resumeUpdateOpenPwdOnDevice(String _error,int _loglever){
        byte[] data;
        // Restores the original state: the old password plus "88" if it was enabled, otherwise
        // eight 0xFF bytes.
        if(defaultOpenPwdStatus){//如果原来是开启的
            data = (originOpenpwd + "88").getBytes();
        }else{
            data = new byte[]{(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
        }
        XiaodiBLECommands.sendBlockCommand(macAddress, data, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer response) {

            }

            @Override
            public void onFailure(String error, int loglever) {

            }

            @Override
            public void finish(boolean flag, Object data, String message, int log_level) {
                // The caller receives a failure with the server's error and level from this finish
                // hook. The rollback write's own result is not passed on.
                super.finish(flag, data, message, log_level);
                businessResponse.finish(tag, false, null, _error, _loglever);
            }
        });
    }
}
