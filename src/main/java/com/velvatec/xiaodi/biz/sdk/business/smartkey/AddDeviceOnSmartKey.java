/*
 * Adds a lock to a smart key's device list over BLE in two chained asynchronous steps. walk checks
 * the inputs through businessResponse.start. registerGetSecret then connects by key name and
 * fetches an authentication secret. Its success callback hands the response data to register,
 * which builds an open-door secret from the mobile number and sends it with the lock MAC and
 * channel password. A failure at any step ends the business with finish(false), and only the
 * addDevice success ends it with finish(true).
 */
package com.velvatec.xiaodi.biz.sdk.business.smartkey;

import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.StringUtil;
import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.SmartKeyBleClient;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver.ResponsePacket;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver.listener.OnSmartKeyBLEListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.LockDataUtil;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

/**
 * AddDeviceOnSmartKey <br/>
 * 备注:
 * <br/>
 * 【业务】在智能钥匙上添加一个设备
 *
 */

public class AddDeviceOnSmartKey {

    private final static String tag = AddDeviceOnSmartKey.class.getSimpleName();
    //智能钥匙的名称
    private String smartKeyName;
    //添加设备的手机号码
    private String mobile;
    //被关联的设备锁的mac地址
    private String relativedLockMac;
    //被关联的设备锁的密码2
    private String relativedLockChannelPwd;

    private BusinessResponse businessResponse;

    /**
     * 在智能钥匙上添加一个设备
     * @param smartKeyName 智能钥匙的名称
     * @param mobile 添加设备的手机号码
     * @param relativedLockMac 被关联的设备锁的mac地址
     * @param relativedLockChannelPwd 被关联的设备锁的密码2
     * @param businessResponse 当前业务结果回调入口
     */
    public AddDeviceOnSmartKey(final String smartKeyName, final String mobile, final String relativedLockMac, final String relativedLockChannelPwd, final BusinessResponse businessResponse) {
        this.smartKeyName = smartKeyName;
        this.mobile = mobile;
        this.relativedLockMac = relativedLockMac;
        this.relativedLockChannelPwd = relativedLockChannelPwd;
        this.businessResponse = businessResponse;
    }

    /** 业务处理开始 */
    public void walk() {
        // A null callback is rejected with an exception rather than reported, because every later
        // outcome is delivered through it.
        if (businessResponse == null) {
            throw new IllegalArgumentException("businessResponse == null");
        }
        String[] keys = {"smartKeyName", "mobile", "relativedLockMac", "relativedChannelPwd"};
        Object[] values = {smartKeyName, mobile, relativedLockMac, relativedLockChannelPwd};
        // The key names label the values for checking. When start returns false, walk returns
        // without any BLE call and without calling finish itself.
        boolean checkParams = businessResponse.start(tag, ServerUnit.buildObjectData(keys, values));
        if (!checkParams) {
            return;
        }
        //注册获取秘钥
        registerGetSecret();
    }

    /**************************************************** Private Flow *****************************************************/

    /** ①根据智能钥匙名称连接后，获取认证所需的秘钥 */
    private void registerGetSecret() {
        SmartKeyBleClient.getSecret(smartKeyName, new OnSmartKeyBLEListener() {

            @Override
            public void onSuccess(ResponsePacket respond) {
                // The data area of the secret response is the authentication secret, passed to
                // addDevice as its last byte argument.
                register(respond.getDataArea());
            }

            @Override
            public void onFailure(String errorMsg, int source) {
                businessResponse.finish(tag, false, null, errorMsg, source);
            }
        });
    }

    /**
     * ③在智能钥匙上添加一个设备
     * @param smartKeySecret 智能钥匙返回的认证秘钥
     */
    private void register(byte[] smartKeySecret) {
        // The MAC text goes through reserveString and has its colons stripped before parsing. The
        // resulting byte array is only logged; addDevice receives the original relativedLockMac
        // string.
        String tmp = StringUtil.reserveString(relativedLockMac, true);
        tmp = tmp.replace(":", "");
        byte[] relativedLockMacBuffers = ByteUtil.parseRadixStringToBytes(tmp, 16);//将设备的MAC地址由12位转成6位字节
        LogUtil.e(tag, "设备mac数据=" + ByteUtil.bytesToHexString(relativedLockMacBuffers));
        // The open-door secret depends only on mobile. It may be null, which the next log line
        // reports as length 0.
        final byte[] opensecretkey = LockDataUtil.buildOpenSecretKey(mobile);
        LogUtil.i(tag, "开门秘钥数据长度=" + (opensecretkey == null ? 0 : opensecretkey.length));
        SmartKeyBleClient.addDevice(smartKeyName, relativedLockMac, opensecretkey, relativedLockChannelPwd, smartKeySecret, new OnSmartKeyBLEListener() {
            @Override
            public void onSuccess(ResponsePacket respond) {
                // On success the generated open-door secret is returned as the result data, so the
                // caller receives the exact bytes written to the smart key.
                businessResponse.finish(tag, true, opensecretkey, null, Log.INFO);
            }

            @Override
            public void onFailure(String errorMsg, int source) {
                businessResponse.finish(tag, false, null, errorMsg, source);
            }
        });
    }
}
