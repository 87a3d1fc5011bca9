/*
 * Lets the user pick AP or smart (Wi-Fi) configuration. Each choice first installs a fresh config
 * method on the shared IDeviceConfig, so the method is set even when the user is sent to the
 * no-Wi-Fi screen. Both choices then take the same route: the no-Wi-Fi screen if Wi-Fi is down,
 * otherwise the Wi-Fi chooser, with the same instance passed on. Indicator animations use the on
 * and off images the device config supplies.
 */
package com.brilavel.smartknorns.activity.config.presenter;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigSelectView;
import com.brilavel.smartknorns.activity.config.model.APConfig;
import com.brilavel.smartknorns.activity.config.model.WiFiConfig;
import com.brilavel.smartknorns.commonutil.NetUtil;

public class ConfigSelectPresenter {

    private IDeviceConfig iDeviceConfig;
    private IConfigSelectView view;

    public ConfigSelectPresenter(IConfigSelectView view, IDeviceConfig iDeviceConfig) {
        this.view = view;
        this.iDeviceConfig = iDeviceConfig;
    }



    public int getDeviceConfigTitle(){
        return iDeviceConfig.getConfigGuide_1();
    }

    public void startAPIndicatorAnim(Handler handler, ImageView indicatorImg) {
        iDeviceConfig.showAPIndicatorAnimation(handler,indicatorImg, iDeviceConfig.getIndicatorOnImage(), iDeviceConfig.getIndicatorOffImage());
    }

    public void startSmartIndicatorAnim(Handler handler, ImageView indicatorImg) {
        iDeviceConfig.showSmartIndicatorAnimation(handler,indicatorImg, iDeviceConfig.getIndicatorOnImage(), iDeviceConfig.getIndicatorOffImage());
    }

    public void setAPConfigMethod(Context context) {
        // Set before the Wi-Fi check, so the no-Wi-Fi screen receives a config that already holds
        // AP mode.
        iDeviceConfig.setConfigMethod(new APConfig());

        if(!checkNetWork(context)){
            view.skipToConfigNoWiFiActivity(iDeviceConfig);
            return ;
        }
        view.skipToConfigChooseWiFiActivity(iDeviceConfig);
    }

    public void setSmartConfigMethod(Context context) {
        // Mirrors setAPConfigMethod with a new WiFiConfig; only the installed method differs.
        iDeviceConfig.setConfigMethod(new WiFiConfig());

        if(!checkNetWork(context)){
            view.skipToConfigNoWiFiActivity(iDeviceConfig);
            return ;
        }
        view.skipToConfigChooseWiFiActivity(iDeviceConfig);
    }


    private boolean checkNetWork(Context context) {
        return NetUtil.isWifiConnected(context);
    }

    public String getConfigHelpUrl(Context context) {
        return iDeviceConfig.getConfigHelpLink(context);
    }
}
