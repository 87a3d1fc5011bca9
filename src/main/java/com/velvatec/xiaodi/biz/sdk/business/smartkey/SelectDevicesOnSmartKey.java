/*
 * Reads the list of devices stored on a smart key over BLE and returns each six-byte record as a
 * string. walk checks the callback and announces the request, then two chained BLE calls follow.
 * First the key's communication secret is fetched; then the device list is requested with it, and
 * the reply is XOR-decoded with that same secret. The decoded reply starts with a two-byte header
 * followed by six-byte records. Any malformed reply, BLE failure or unreadable record finishes the
 * response as a failure, and otherwise the list is delivered as the success result.
 */
package com.velvatec.xiaodi.biz.sdk.business.smartkey;

import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.SmartKeyBleClient;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver.ResponsePacket;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver.listener.OnSmartKeyBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.ArrayList;
import java.util.List;

public class SelectDevicesOnSmartKey {
    private static final String tag = SelectDevicesOnSmartKey.class.getSimpleName();
    private String smartKeyName;
    private BusinessResponse businessResponse;

    /**
     * 从钥匙给选择绑定的设备
     *
     * @param smartKeyName     智能钥匙名称
     * @param businessResponse 请求回调
     */
    public SelectDevicesOnSmartKey(String smartKeyName, BusinessResponse businessResponse) {
        this.smartKeyName = smartKeyName;
        this.businessResponse = businessResponse;
    }

    public void walk() {
        if (businessResponse == null) throw new IllegalArgumentException("businessResponse == null");
        if (!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"smartKeyName"}, new Object[]{smartKeyName})))
            return;

        // The secret must be fetched first, since both the list query and the decoding of its
        // reply use it.
        getCommunicateSecret();
    }

    /**
     * 获取通道秘钥
     */
    private void getCommunicateSecret() {
        SmartKeyBleClient.queryCommunicateSecret(smartKeyName, new OnSmartKeyBLEListener() {
            @Override
            public void onSuccess(ResponsePacket responsePacket) {
                // The data area of the secret reply is used as is, for both the query and the XOR
                // decoding.
                getDeviceListOnSmartKey(responsePacket.getDataArea());
            }

            @Override
            public void onFailure(String desc, int errorCode) {
                businessResponse.finish(tag, false, null, desc, errorCode);
            }
        });
    }

    /**
     * 从钥匙给获取已添加的设备
     */
    private void getDeviceListOnSmartKey(final byte[] secretkeybytes) {
        SmartKeyBleClient.queryDeviceList(smartKeyName, secretkeybytes, new OnSmartKeyBLEListener() {
            @Override
            public void onSuccess(ResponsePacket responsePacket) {
                byte[] bytes = responsePacket.getDataArea();
                // A reply shorter than two bytes cannot hold the header, so it fails before any
                // decoding with the localized load-failure message.
                if (bytes == null || bytes.length < 2) {
                    businessResponse.finish(tag, false, null
                            , XiaodiSdkLibInit.application.getString(R.string.on_load_device_list_from_smart_key_failure)
                            , Log.ERROR);
                    return;
                }
                // The raw reply is encoded; XOR with the secret yields the readable header and
                // records.
                byte[] xorBytes = ByteUtil.bytesXor(bytes, secretkeybytes);
                byte[] firstTwoBytes = new byte[2];
                firstTwoBytes[0] = xorBytes[0];
                firstTwoBytes[1] = xorBytes[1];
                // The device records are taken from the decoded data that follows the first two
                // bytes.
                byte[] thirdBytes = ByteUtil.getSubbytes(xorBytes, 2, xorBytes.length - 2);
                // The first decoded byte is the record count, and the two header bytes must add up
                // to 20 as a check; for example, a count of 3 passes only when the second byte is
                // 17.
                int count = firstTwoBytes[0];
                int sum = firstTwoBytes[0] + firstTwoBytes[1];
                // The record area must also hold a whole number of six-byte records: a length of
                // 18 fits three records, while 16 is rejected.
                if (sum != 20 || thirdBytes == null || thirdBytes.length % 6 != 0) {
                    businessResponse.finish(tag, false, null
                            , XiaodiSdkLibInit.application.getString(R.string.on_load_device_list_from_smart_key_failure)
                            , Log.ERROR);
                    return;
                }

                List list = new ArrayList();
                // Only count records are read, so extra records after them are ignored, and a null
                // slice for any record fails the whole call without returning a partial list.
                for (int i = 0; i < count; i++) {
                    byte[] deviceBytes = ByteUtil.getSubbytes(thirdBytes, i * 6, 6);
                    if (deviceBytes == null) {
                        businessResponse.finish(tag, false, null
                                , XiaodiSdkLibInit.application.getString(R.string.on_load_device_list_from_smart_key_failure)
                                , Log.ERROR);
                        return;
                    }
                    // Each six-byte record becomes a string decoded with the platform default
                    // charset.
                    list.add(new String(deviceBytes));
                }
                LogUtil.i(tag, "从智能钥匙获取设备列表成功，设备列表字节数组为:" + ByteUtil.bytesToHexString(thirdBytes));
                LogUtil.i(tag, "从智能钥匙获取设备列表成功，设备列表数据为:" + list);
                // Success carries the list as result data, with no message and Log.INFO as the
                // code.
                businessResponse.finish(tag, true, list, null, Log.INFO);
            }

            @Override
            public void onFailure(String desc, int errorCode) {
                // A failed list query forwards its description and error code unchanged.
                businessResponse.finish(tag, false, null, desc, errorCode);
            }
        });
    }

}
