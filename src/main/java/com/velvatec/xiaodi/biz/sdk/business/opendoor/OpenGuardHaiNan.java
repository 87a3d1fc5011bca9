/*
 * Opens a door for the Hainan device mode, either through the server or over BLE, chosen by the
 * remote flag. walk validates the MAC address, mobile and hduuid together and reports any error
 * with code 5. It then rejects a remote flag other than Y or N with code 6. Y sends only hduuid to
 * ServerUnit.remoteOpenDooorWithHainan; N writes the mobile number to the device through
 * HainanBleWriter. Both paths forward the server's or writer's failure message and code unchanged.
 */
package com.velvatec.xiaodi.biz.sdk.business.opendoor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.text.TextUtils;

import com.elrovia.core.BLEGattCallback;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.hainan.HainanBleWriter;
import com.velvatec.xiaodi.biz.sdk.business.BusinessValidation;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;
import java.util.Map;

/**
 * 海南设备开门设备模式
 */
public class OpenGuardHaiNan {

    private String macAddress;//设备的mac地址
    private String remote;
    private String hduuid;
    private String mobile;
    private OnOpenListener onOpenListener;



    /**
     * 海南项目开禁模式
     * @param macAddress 设备地址
     * @param remote 是否远程锁
     * @param hduuid 门禁机编号
     * @param mobile 手机号
     * @param onOpenListener 开锁回调
     */
    public OpenGuardHaiNan(String macAddress, String remote, String hduuid, String mobile, OnOpenListener onOpenListener) {
        this.macAddress = macAddress;
        this.remote = remote;
        this.hduuid = hduuid;
        this.mobile = mobile;
        this.onOpenListener = onOpenListener;
    }


    /**
     * 开锁
     */
    public void walk(){
        if(null == onOpenListener){
            throw new IllegalArgumentException("onOpenListener == null");
        }
        Map<String,Object> openDoorMap = ServerUnit.buildObjectData(
                new String[]{"macAddress","mobile","hduuid"}
                ,new Object[]{macAddress,mobile,hduuid});
        String errorMsg = BusinessValidation.validateOpenGuardHaiNan(openDoorMap);
        if(!TextUtils.isEmpty(errorMsg)){
            onOpenListener.openFail(errorMsg, 5);
            return;
        }
        // The flag is compared case-insensitively, so "y" and "n" are accepted; null matches
        // neither and takes the code 6 failure.
        if(!"Y".equalsIgnoreCase(remote) && !"N".equalsIgnoreCase(remote)){
            onOpenListener.openFail(XiaodiSdkLibInit.application.getString(R.string.on_not_recognize_remoteee_flag_exception), 6);
            return;
        }
        if("Y".equalsIgnoreCase(remote)){
            hainanRemoteOpen();
        }else{
            hainanBLEOpen();
        }
    }



    /**
     * The server path passes the returned data list as the success result, so callers get a List
     * here but null from the BLE path.
     */
    private void hainanRemoteOpen(){
        ServerUnit.getInstance().remoteOpenDooorWithHainan(hduuid, new ServerUnit.OnServerUnitListener() {

            @Override
            public void success(List data, String message) {
                onOpenListener.openSuccess(data);
            }

            @Override
            public void failure(String failMessage, int failCode) {
                onOpenListener.openFail(failMessage,failCode);
            }
        });
    }



    private void hainanBLEOpen(){
        // The mobile string is encoded with the platform default charset, which is UTF-8 on
        // Android, and sent as the payload. The MAC address is not used on the remote path.
        HainanBleWriter.openDoor(macAddress, mobile.getBytes(), new OnBLEWriteDataListener() {
            @Override
            public void onWriteDataFinish() {
                onOpenListener.openSuccess(null);
            }

            @Override
            public void onWriteDataFail(String failMessage, int failCode) {

                onOpenListener.openFail(failMessage,failCode);
            }

            @Override
            public void onWriteDataSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, BLEGattCallback bleGattCallback) {

            }
        });
    }



}
