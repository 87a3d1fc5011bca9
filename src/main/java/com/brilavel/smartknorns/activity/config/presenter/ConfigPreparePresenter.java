/*
 * Supplies the preparation screen with guide values, the indicator animation and the help link,
 * all read from the shared IDeviceConfig. The animation follows the current mode and uses the
 * device config's own on and off images. When the user continues, the next screen depends only on
 * whether Wi-Fi is connected, and the same IDeviceConfig is handed on.
 */
package com.brilavel.smartknorns.activity.config.presenter;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigPrepareView;
import com.brilavel.smartknorns.commonutil.NetUtil;

public class ConfigPreparePresenter {

    private Context context;
    private IConfigPrepareView view;
    private IDeviceConfig iDeviceConfig;

    public ConfigPreparePresenter(Context context, IConfigPrepareView view, IDeviceConfig iDeviceConfig) {
        this.context = context;
        this.view = view;
        this.iDeviceConfig = iDeviceConfig;
    }



    public int getConfigInstruction() {
        return iDeviceConfig.getConfigGuide_1();
    }

    public void startIndicatorAnim(Handler handler, ImageView indicatorImg) {
        // AP mode gets the AP animation and any other mode gets the smart one; both use the same
        // two images.
        if(iDeviceConfig.isCurrentAPMode()) {
            iDeviceConfig.showAPIndicatorAnimation(handler,indicatorImg,iDeviceConfig.getIndicatorOnImage(), iDeviceConfig.getIndicatorOffImage());
        }else{
            iDeviceConfig.showSmartIndicatorAnimation(handler,indicatorImg,iDeviceConfig.getIndicatorOnImage(), iDeviceConfig.getIndicatorOffImage());
        }
    }

    public String getConfigHelpUrl() {
        return iDeviceConfig.getConfigHelpLink(context);
    }

    /**
     * Leaves the config method as it is and only routes: to the no-Wi-Fi screen when Wi-Fi is
     * down, otherwise to the Wi-Fi chooser.
     */
    public void setAPConfigMethod() {
        if(!checkNetWork(context)){
            view.skipToConfigNoWiFiActivity(iDeviceConfig);
            return ;
        }
        view.skipToConfigChooseWiFiActivity(iDeviceConfig);
    }

    private boolean checkNetWork(Context context) {
        return NetUtil.isWifiConnected(context);
    }

    public int getConfigInstruction2() {
        return iDeviceConfig.getConfigGuide_2();
    }

    public boolean isShowIndicatorError() {
        return iDeviceConfig.showIndicatorErrorText();
    }

    public int getIndicatorCheckText() {
        return iDeviceConfig.getIndicatorColorText();
    }
}
