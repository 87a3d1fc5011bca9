/*
 * Runs one configuration attempt through the shared IDeviceConfig. prepare passes a device name,
 * startConfig passes a Handler for progress, and the attempt ends in onConfigSuccess, onConfigFail
 * or cancel. Each of these three endings calls stopConfigProcess first. On success it also sets
 * the device name from the MAC, lets the device config handle the result, stores false for a local
 * update flag and saves the Wi-Fi credentials.
 */
package com.brilavel.smartknorns.activity.config.presenter;

import android.content.Context;
import android.os.Handler;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigProcessingView;
import com.brilavel.smartknorns.activity.config.model.DeviceSupport;
import com.brilavel.smartknorns.activity.config.utils.LocalUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;

import org.json.JSONException;

public class ConfigProcessingPresenter {

    private IDeviceConfig iDeviceConfig;
    private Context context;
    private IConfigProcessingView view;
    public ConfigProcessingPresenter(Context context, IConfigProcessingView view, IDeviceConfig iDeviceConfig){
        this.context = context;
        this.view = view;
        this.iDeviceConfig = iDeviceConfig;
    }


    public void prepare(String deviceName) {
        iDeviceConfig.prepareConfig(context,deviceName);
    }


    public void startConfig(Handler handler) {
        iDeviceConfig.startConfigProcess(context,handler);
    }

    /**
     * The process is stopped before navigating, so the failure screen opens with no attempt
     * running; the type-and-UID string is passed through unchanged.
     */
    public void onConfigFail(String deviceTypeAndUid){
        iDeviceConfig.stopConfigProcess(context);
        view.skipToConfigFailActivity(iDeviceConfig,deviceTypeAndUid);
    }


    /**
     * The save comes last, so an exception from any earlier step skips saving the credentials.
     */
    public void onConfigSuccess(String deviceMac,Handler handler) {
        iDeviceConfig.stopConfigProcess(context);

        DeviceSupport.initDeviceName(context,deviceMac);

        iDeviceConfig.handlerConfigSuccess(context,handler,deviceMac);

        LocalInfoUtil.saveValue(context, "user_date_update","user_date_update",false);

        saveWiFiInfo();
    }
    /**
     * A JSONException is printed and swallowed, so a failed save does not undo the success
     * handling that came before it.
     */
    private void saveWiFiInfo(){
        try {
            LocalUtil.saveWiFiInfo(context,iDeviceConfig.getConfigSSID(),iDeviceConfig.getConfigSSIDKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only cancel also calls releaseConfig; the success and failure paths here stop the process
     * without releasing.
     */
    public void cancel() {
        iDeviceConfig.stopConfigProcess(context);
        iDeviceConfig.releaseConfig();
    }


    /**
     * Only shows the dialog; it does not stop the config process.
     */
    public void onConfigMacNotRegister(String deviceTypeAndUid) {
        view.showMacNotRegisterDialog(deviceTypeAndUid);
    }

    public String getDeviceMac() {
        return iDeviceConfig.getDeviceMac();
    }
}
