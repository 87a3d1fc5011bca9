/*
 * Declares everything the configuration screens ask of one device type. This covers which
 * IConfigMethod runs and how it is started, stopped and released, and the Wi-Fi name and key
 * handed to it. It also covers the indicator animations and texts, the flags that shape the flow
 * (AP or smart mode support, manual Wi-Fi switching, retry, fallback suggestions), and the images,
 * texts and ids shown along the way. Because it is Serializable, an implementation can be put in
 * an Intent extra.
 */
package com.brilavel.smartknorns.activity.config.interfaces;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * The configuration of one device type: its config method, indicator light, guide images and
 * texts. It is passed from screen to screen through the configuration flow.
 */
public interface IDeviceConfig extends Serializable {

    void showIndicatorAnimation(IConfigIndicatorStrategy strategy);

    /**
     * The AP and smart variants share one signature: a Handler to time the blinking, the ImageView
     * that blinks, and the on and off durations.
     */
    void showAPIndicatorAnimation(Handler handler, ImageView imageView, int onDuration, int offDuration);

    void showSmartIndicatorAnimation(Handler handler, ImageView imageView, int onDuration, int offDuration);

    void setConfigMethod(IConfigMethod method);

    IConfigMethod getConfigMethod();

    void prepareConfig(Context c, String apssid);

    void startConfigProcess(Context c, Handler mainActivityHandler);

    void stopConfigProcess(Context c);

    void setConfigSsid(String ssid);

    void setWiFiKey(String key);

    boolean isCurrentAPMode();

    void releaseConfig();

    String getConfigSSID();

    String getConfigSSIDKey();

    String getDeviceMac();

    String getDeviceTypeName(Context context);

    String getIndicatorDescriptionAP(Context context);

    String getIndicatorDescriptionWIFI(Context context);

    void handlerConfigSuccess(Context context, Handler handler, String deviceId);

    String getConfigHelpLink(Context context);

    int getAPConfigPrepareReadyText();

    boolean needSwitchWiFiManually();

    boolean isSupportAPMode();

    boolean isSupportSmartMode();

    boolean showOtherConfigSuggestion();

    boolean showIndicatorImg();

    boolean showIndicatorText();

    boolean showIndicatorErrorText();

    boolean canTryAgain();

    boolean needShowUnlocatedDeviceBtnAfterFail();

    int getDeviceType();

    boolean isAPModeIndicatorRapidly();

    String getAPConfigSSID();

    int getConfigGuide_1();

    int getConfigGuide_2();

    int getConfigHelpOnImage();

    int getConfigHelpOffImage();

    String getConfigProductId();

    int getIndicatorOnImage();

    int getIndicatorOffImage();

    int getConfigFailGuide_1();

    int getIndicatorColorText();

    int getResetText();

    int getAPConfigSSIDImage();

    String getAPConfigSSIDDescription();
}
