/*
 * Registers a smart key on a lock, first over BLE with the lock and then on the server. walk
 * checks the inputs and converts the open-door secret to hex text kept in keyPass.
 * getConnSecretKey_0x3E sends a status query whose response data becomes the connection key, and
 * addSmartKeyOnDevice sends the open-door secret together with that key. Only after the lock
 * accepts does addSmartKeyOnServer record lockmac, smartKeyName and keyPass. A failure at any step
 * ends the business with finish(false), so the server is not written when a lock step fails.
 */
package com.velvatec.xiaodi.biz.sdk.business.smartkey;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.ByteUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

/**
 * AddSmartKeyOnDevice <br/>
 * 备注:
 * <br/>
 * 【业务】在设备上添加一把智能钥匙
 *
 */

public class AddSmartKeyOnDevice {

    private final static String tag = AddSmartKeyOnDevice.class.getSimpleName();
    //设备锁的mac地址
    private String lockmac;
    //智能钥匙名称
    private String smartKeyName;
    //添加智能钥匙的密码
    private String keyPass;
    //要添加智能钥匙的开门秘钥
    private byte[] opensecretkey;

    /**
     * Result sink shared by every step; each path through the flow after start ends in exactly one
     * finish call on it.
     */
    private BusinessResponse businessResponse;

    /**
     * 在设备上添加一把智能钥匙
     * @param smartKeyName 智能钥匙名称
     * @param lockmac 设备锁的mac地址
     * @param opensecretkey 要添加智能钥匙的开门秘钥
     * @param businessResponse 当前业务结果回调入口
     */
    public AddSmartKeyOnDevice(final String smartKeyName, final String lockmac, final byte[] opensecretkey, final BusinessResponse businessResponse) {
        this.smartKeyName = smartKeyName;
        this.lockmac = lockmac;
        this.opensecretkey = opensecretkey;
        this.businessResponse = businessResponse;
    }

    /** 业务处理开始 */
    public void walk() {
        if (businessResponse == null) {
            throw new IllegalArgumentException("businessResponse == null");
        }
        String[] keys = {"application", "lockmac", "smartKeyName", "opensecretkey"};
        // The application context is checked along with the other values because it is needed
        // below to load the error string.
        Object[] values = {XiaodiSdkLibInit.application, lockmac, smartKeyName, opensecretkey};
        boolean checkParams = businessResponse.start(tag, ServerUnit.buildObjectData(keys, values));
        if (!checkParams) {
            return;
        }
        // An empty conversion result, for example from an empty secret, stops the flow with an
        // error before any BLE traffic.
        String keyPassTmp = ByteUtil.bytesToHexString(opensecretkey);
        if (TextUtils.isEmpty(keyPassTmp)) {
            businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.on_parse_secret_key_data_failure), Log.ERROR);
            return;
        }
        // Spaces in the hex text are removed, so a conversion result of "0A 1B" would be stored as
        // "0A1B". keyPass is used only for the server record; the lock receives the raw bytes.
        keyPass = keyPassTmp.replace(" ", "");//用于添加到服务端
        //①向设备锁获取连接密钥
        getConnSecretKey_0x3E();
    }

    /**************************************************** Private Flow *****************************************************/

    /** ①向设备锁获取连接密钥 */
    private void getConnSecretKey_0x3E() {
        XiaodiBLECommands.sendStatusQuery(lockmac, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer r) {
                // The data area of the status query response is treated as the connection key for
                // the next command.
                byte[] connscretkey = r.getDataArea();
                addSmartKeyOnDevice(connscretkey);
            }

            @Override
            public void onFailure(String errorMsg, int source) {
                businessResponse.finish(tag, false, null, errorMsg, source);
            }
        });
    }

    /**
     * ②开门秘钥+连接密钥数据添加一个智能钥匙设备
     * @param connscretkey 连接秘钥
     */
    private void addSmartKeyOnDevice(final byte[] connscretkey) {
        // The payload order is open-door secret first, then the connection key from the previous
        // step.
        XiaodiBLECommands.sendTwoPayloadCommand(lockmac, opensecretkey, connscretkey, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer r) {
                addSmartKeyOnServer();
            }

            @Override
            public void onFailure(String errorMsg, int source) {
                businessResponse.finish(tag, false, null, errorMsg, source);
            }
        });
    }

    /**③请求服务器写入数据库 */
    private void addSmartKeyOnServer() {
        // The server is updated only after the lock has accepted the key. The null argument is
        // passed through as is.
        ServerUnit.getInstance().addLockSmartkey(lockmac, smartKeyName, keyPass, null, new ServerUnit.OnServerUnitListener() {

            @Override
            public void success(List results, String message) {
                // Returns the first result as the data, or null when the server list is null or
                // empty.
                Object object = null;
                if (results != null && results.size() > 0) {
                    object = results.get(0);
                }
                businessResponse.finish(tag, true, object, message, Log.INFO);
            }

            @Override
            public void failure(String errorMsg, int source) {
                businessResponse.finish(tag, false, null, errorMsg, source);
            }

        });
    }
}
