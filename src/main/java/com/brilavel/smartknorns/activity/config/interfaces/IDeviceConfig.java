package com.brilavel.smartknorns.activity.config.interfaces;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 一种设备的配网: 配网方式, 指示灯, 引导图片和文字; 在配网的各个页面之间传递
 */
public interface IDeviceConfig extends Serializable {

    void showIndicatorAnimation(IConfigIndicatorStrategy strategy);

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
