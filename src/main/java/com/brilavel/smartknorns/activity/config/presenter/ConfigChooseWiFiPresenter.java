/*
 * Drives the Wi-Fi selection step of device configuration. It reads the phone's current SSID,
 * stores the chosen network name and key on the shared IDeviceConfig, and decides which screen
 * comes next. The view does the navigating, but this presenter shows a toast itself and finishes
 * the activity when it moves on to processing.
 */
package com.brilavel.smartknorns.activity.config.presenter;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigChooseWiFiView;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartplugcronus.R;

public class ConfigChooseWiFiPresenter {

    private IConfigChooseWiFiView view;
    private IDeviceConfig iDeviceConfig;
    private Activity context;
    private WifiAdmin wifiAdmin;
    public ConfigChooseWiFiPresenter(Activity context, IConfigChooseWiFiView view, IDeviceConfig iDeviceConfig){
        this.view = view;
        this.iDeviceConfig = iDeviceConfig;
        this.context = context;
        wifiAdmin = new WifiAdmin(context);
    }

    /**
     * Any exception yields an empty title instead of a crash, for example a NullPointerException
     * when getConfigMethod returns null.
     */
    public String getTitle(){
        try {
            return iDeviceConfig.getConfigMethod().getMethodName(context);
        }catch (Exception e){
            return "";
        }
    }

    public String getCurrentWiFiSSID() {
        // updateWifi is called before every read, so the SSID comes from WifiAdmin after that call
        // rather than from state kept since construction.
        wifiAdmin.updateWifi();
        return wifiAdmin.getCurrentSsid();
    }

    /**
     * Writes the name and key onto the same IDeviceConfig instance and returns it, so the caller
     * hands that object on with the credentials attached.
     */
    public IDeviceConfig setConfigDevice(String apSSID, String apSSIDKey) {
        iDeviceConfig.setConfigSsid(apSSID);
        iDeviceConfig.setWiFiKey(apSSIDKey);
        return iDeviceConfig;
    }

    /**
     * When Wi-Fi is off, this method already starts the no-Wi-Fi screen before returning false, so
     * a caller only has to stop on false. The parameter shadows the context field.
     */
    public boolean checkWiFiConnected(Context context) {
        if(!NetUtil.isWifiConnected(context)){
            view.skip2ConfigNoWiFiActivity(iDeviceConfig);
            return false;
        }
        return true;
    }

    /**
     * True means not AP mode; if isCurrentAPMode throws, the answer is false, the same as for AP
     * mode.
     */
    public boolean isWiFiConfig() {
        try {
            boolean snapshot = iDeviceConfig.isCurrentAPMode();
            return !snapshot;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Only the GPS provider is checked, so other location providers being on still gives false.
     */
    public boolean checkGPSEnable(Activity context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void doNext() {
        // The null check keeps null out of contains, which would throw. If the AP SSID is "Plug"
        // and the phone is on "Plug_1234", the user is warned and stays on this screen.
        if(iDeviceConfig.getAPConfigSSID()!=null && this.getCurrentWiFiSSID().contains(iDeviceConfig.getAPConfigSSID())){
            Toast.makeText(context,context.getString(R.string.connect_no_device_wifi), Toast.LENGTH_SHORT).show();
            return;
        }

        // The switch screen leaves this activity on the back stack; the processing path finishes
        // it.
        if(iDeviceConfig.isCurrentAPMode() && iDeviceConfig.needSwitchWiFiManually()){
            view.skip2ConfigSwitch2APActivity();
        }else{
            view.skip2ConfigProcessingActivity();
            context.finish();
        }
    }
}
