/*
 * Runs non-AP provisioning through SmartKUtil and turns its reply into a stored device.
 * setConfigParams must come before startConfig, which otherwise returns without doing anything.
 * The ssid and key go straight to startProvision, so they should be set first. On success, the
 * JSON reply is saved through DeviceSupport.saveDevice and announced as a sticky ConfigEvent; on
 * failure, provisioning is stopped. clear drops the params, so another start needs them set again.
 */
package com.brilavel.smartknorns.activity.config.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norvoro.smartklib.IProvisionCallback;
import com.norvoro.smartklib.SmartKUtil;
import com.brilavel.smartknorns.activity.config.interfaces.IConfigMethod;
import com.brilavel.smartknorns.activity.config.utils.StringUtils;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.event.ConfigEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class WiFiConfig implements IConfigMethod {
    private static final String TAG = "WiFiConfig";
    private String ssid;
    private String key;
    /**
     * Filled only by a successful provisioning reply; it stays null until then, and getDeviceMac
     * returns it as is.
     */
    private String deviceMac;
    private ConfigCoreParams configCoreParams;

    @Override
    public String getMethodName(Context c) {
        return c.getResources().getString(R.string.config_wifi);
    }

    @Override
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String getSsid() {
        return ssid;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void startConfig(Context c, Handler mainActivityHandler) {
        if (null == configCoreParams) {
            return;
        }

        Log.d(TAG, "start getDeviceMac: ssid = " + ssid + " serveType = " + configCoreParams.getConnServerType());
        // mini 配网
        SmartKUtil.getInstance().startProvision(ssid, key, "mini", configCoreParams.getConnServerType(), c,
                new IProvisionCallback() {
                    public void success(String ret) {
                        try {
                            // The raw reply is normalized before parsing. A missing key or a
                            // non-numeric type throws into the catch, so nothing is saved or
                            // posted.
                            ret = StringUtils.string2Json(ret);
                            Log.d(TAG, "config success = " + ret);
                            JSONObject jo1 = new JSONObject(ret);
                            deviceMac = jo1.getString("mac");
                            String type = jo1.getString("type");
                            int deviceType = Integer.parseInt(type);

                            String devEncryptType = jo1.getString("devEncryptType");
                            String devPassword = jo1.getString("devpassword");
                            String status = jo1.getString("status");
                            String ip = jo1.getString("ip");
                            String port = jo1.getString("port");
                            // Stores the key under the SSID in the "configpwd" preferences before
                            // the device row is written.
                            LocalInfoUtil.saveValue(c, "configpwd", ssid, key);
                            // 类型18按类型3保存

                            if(18 == deviceType) {
                                deviceType = 3;
                            }

                            // saveDevice inserts or updates by MAC, so provisioning the same
                            // device again refreshes its row instead of duplicating it.
                            DeviceSupport.saveDevice(c, deviceMac, deviceType, devEncryptType, devPassword,
                                    status, ip, port);

                            // Posted sticky, so a subscriber that registers after this callback
                            // still receives the success and the MAC.
                            EventBus.getDefault().postSticky(new ConfigEvent("success", deviceMac));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "config failed Exception= " + e.getMessage());
                        }
                    }

                    public void fail(String msg) {
                        Log.e(TAG, "config failed = " + msg);
                        // A failure only logs and stops provisioning; no event is posted.
                        stopConfig(c);
                    }
                });
    }

    @Override
    public void stopConfig(Context c) {
        if(c == null)
            return;
        Log.d(TAG, "stopConfig");
        // Both stop callbacks are empty, so the result of stopping is ignored.
        SmartKUtil.getInstance().stopProvision(c, new IProvisionCallback() {
            @Override
            public void success(String ret) {

            }

            @Override
            public void fail(String msg) {

            }
        });
    }

    @Override
    public void setConfigParams(ConfigCoreParams configCoreParams) {
        this.configCoreParams = configCoreParams;
    }

    @Override
    public boolean isAPMode() {
        // False here makes DeviceConfig.prepareConfig skip the AP SSID and lets ColorLightDevice
        // show other config suggestions.
        return false;
    }

    @Override
    public void clear() {
        Log.d(TAG, "release");
        this.configCoreParams = null;
    }

    @Override
    public String getDeviceMac() {
        return deviceMac;
    }

}
