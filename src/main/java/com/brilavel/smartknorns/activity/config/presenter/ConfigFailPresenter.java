/*
 * Backs the configuration-failure screen by forwarding its queries to the shared IDeviceConfig:
 * whether AP mode is in use, which indicator image and text to show, the help link, retry
 * availability and the device type name. switchToAPConfig is the only call that changes state. It
 * replaces the config method on that same instance, so getConfigDevice then returns the object
 * with AP mode installed. Indicator animations here use fixed failure-screen drawables rather than
 * the images the device config supplies.
 */
package com.brilavel.smartknorns.activity.config.presenter;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigFailView;
import com.brilavel.smartknorns.activity.config.model.APConfig;
import com.brilavel.smartplugcronus.R;

public class ConfigFailPresenter {


    private IDeviceConfig iDeviceConfig;
    private IConfigFailView view;

    private Context context;
    public ConfigFailPresenter(Context context, IConfigFailView view, IDeviceConfig iDeviceConfig){
        this.context = context;
        this.view = view;
        this.iDeviceConfig = iDeviceConfig;
    }


    /**
     * Asks isCurrentAPMode on each call; nothing in this presenter keeps its own record of the
     * mode.
     */
    public boolean isAPConfigFail() {
        return iDeviceConfig.isCurrentAPMode();
    }



    /**
     * The handler and image view belong to the calling screen; the device config switches the
     * image between the two given drawables.
     */
    public void startAPIndicatorAnim(Handler handler, ImageView indicatorImg){
        iDeviceConfig.showAPIndicatorAnimation(handler,indicatorImg, R.drawable.config_fail_indicatof_on, R.drawable.config_fail_indicatof_off);
    }

    public void startSmartIndicatorAnim(Handler handler, ImageView indicatorImg) {
        iDeviceConfig.showSmartIndicatorAnimation(handler,indicatorImg, R.drawable.config_fail_indicatof_on, R.drawable.config_fail_indicatof_off);
    }

    public IDeviceConfig getConfigDevice() {
        return iDeviceConfig;
    }

    /**
     * A new APConfig is created on every call and replaces whatever method the shared instance
     * held.
     */
    public void switchToAPConfig() {
        iDeviceConfig.setConfigMethod(new APConfig());
    }

    public String getIndicatorTextAPMode() {
        // Uses the stored context. The help URL and device type getters instead use the context
        // passed to them.
        return iDeviceConfig.getIndicatorDescriptionAP(context);
    }

    public String getIndicatorTextSmartMode() {
        return iDeviceConfig.getIndicatorDescriptionWIFI(context);
    }

    public String getConfigHelpUrl(Context context) {
        return iDeviceConfig.getConfigHelpLink(context);
    }

    public boolean isNeedShowOtherConfigMethod() {
        return iDeviceConfig.showOtherConfigSuggestion();
    }

    public boolean isNeedShowIndicatorImg() {
        return iDeviceConfig.showIndicatorImg();
    }

    public boolean isNeedShowIndicatorText() {
        return iDeviceConfig.showIndicatorText();
    }

    public boolean canTryAgain() {
        return iDeviceConfig.canTryAgain();
    }

    public int getConfigFailOption1() {
        return iDeviceConfig.getConfigFailGuide_1();
    }

    public String getDeviceType(Context context) {
        return iDeviceConfig.getDeviceTypeName(context);
    }
}
