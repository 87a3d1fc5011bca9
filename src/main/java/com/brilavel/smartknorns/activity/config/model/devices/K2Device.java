/*
 * Supplies the shared setup flow with everything specific to this device kind: the access-point
 * network name, the indicator blink pattern for each setup mode, the string and image resources
 * for the guide, help and failure screens, and the capability flags. Almost every member returns a
 * constant, so editing one changes only what the setup screens show or offer for this device. AP
 * mode is paired with RapidlyIndicator and the other mode with SlowlyIndicator, both for text and
 * for animation. The one method with side effects, handlerConfigSuccess, registers the device
 * after a successful setup and then opens a rename dialog whose dismissal closes the activity
 * stack.
 */
package com.brilavel.smartknorns.activity.config.model.devices;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.config.model.DeviceSupport;
import com.brilavel.smartknorns.activity.config.model.RapidlyIndicator;
import com.brilavel.smartknorns.activity.config.model.SlowlyIndicator;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.BaseApplication;
import com.brilavel.smartknorns.base.model.device.K2;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartplugcronus.R;

public class K2Device extends DeviceConfig {
    /**
     * Both getAPConfigSSID and getAPConfigSSIDDescription return this constant, so the name to
     * join and the name shown always match.
     */
    public static final String AP_SSID = "0K_SP3";

    /**
     * Puts a new K2 model into the inherited iDeviceStatic field, so each config instance carries
     * its own model object.
     */
    public K2Device() {
        iDeviceStatic = new K2();
    }

    @Override
    public String getIndicatorDescriptionAP(Context context) {
        // A RapidlyIndicator built without handler or view is used only to fetch its description
        // text; no animation is started here.
        return new RapidlyIndicator().getIndicatorDescription(context);
    }

    @Override
    public String getIndicatorDescriptionWIFI(Context context) {
        return new SlowlyIndicator().getIndicatorDescription(context);
    }

    @Override
    public void handlerConfigSuccess(final Context context, Handler handler, String deviceId) {
        DeviceSupport.mainBindDevice(context, deviceId, null);
        DeviceSupport.saveDeviceFriendsToServe(context, deviceId);
        ShortcutDao.addShortcutByDeviceMac(context, deviceId);

        Toast.makeText(context, context.getResources().getString(R.string.configuration_successful_1295), Toast.LENGTH_SHORT).show();
        // The bundle is final so the anonymous Runnable can capture it; it carries the device id
        // as the title, fixed type strings, isConfig set to true and a localized heading for the
        // rename dialog.
        final Bundle bundle = new Bundle();
        bundle.putString("title", deviceId);
        bundle.putString("type", "deviceInfo");
        bundle.putString("deviceType", "mini");
        bundle.putBoolean("isConfig", true);
        bundle.putString("updatetitle", context.getResources().getString(R.string.change_configured_device_name_273));
        // Only an Activity can host the dialog and be finished; for any other Context the method
        // ends after the toast and nothing else happens.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // runOnUiThread runs the block at once on the main thread and otherwise posts
                    // it there, so the dialog is always built on the main thread as Android
                    // requires.
                    RenameDialog dialog = new RenameDialog(context);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // On dismissal every tracked activity is removed first and then this
                            // one is finished, which ends the setup flow.
                            BaseApplication.getInstance().removeAllActivity();
                            ((Activity) context).finish();
                        }
                    });
                    dialog.setBundle(bundle);
                    dialog.show();
                }
            });
        }
    }

    @Override
    public String getConfigHelpLink(Context context) {
        return context.getResources().getString(R.string.config_help_mini);
    }

    @Override
    public void showAPIndicatorAnimation(Handler handler, ImageView imageView,
                                         int onDuration, int offDuration) {
        // A fresh indicator is built on every call from the caller's handler, view and on/off
        // durations, then handed to the inherited showIndicatorAnimation.
        showIndicatorAnimation(new RapidlyIndicator(handler, imageView, onDuration, offDuration));
    }

    @Override
    public void showSmartIndicatorAnimation(Handler handler, ImageView imageView,
                                            int onDuration, int offDuration) {
        showIndicatorAnimation(new SlowlyIndicator(handler, imageView, onDuration, offDuration));
    }

    @Override
    public int getAPConfigPrepareReadyText() {
        return new RapidlyIndicator().getPrepareReadyText();
    }

    @Override
    public boolean needSwitchWiFiManually() {
        return true;
    }

    @Override
    public boolean isSupportAPMode() {
        return true;
    }

    @Override
    public boolean isSupportSmartMode() {
        return true;
    }

    @Override
    public boolean showOtherConfigSuggestion() {
        // True only when the current setup method is not AP mode, so this suggestion appears only
        // outside the AP flow.
        return !method.isAPMode();
    }

    @Override
    public boolean showIndicatorImg() {
        return true;
    }

    @Override
    public boolean showIndicatorText() {
        return true;
    }

    @Override
    public boolean showIndicatorErrorText() {
        return false;
    }

    @Override
    public boolean canTryAgain() {
        return true;
    }

    @Override
    public boolean needShowUnlocatedDeviceBtnAfterFail() {
        return false;
    }


    @Override
    public int getDeviceType() {
        // Constant type code for this class, 2; it is returned as is and not derived from anything
        // here.
        return 2;
    }

    @Override
    public boolean isAPModeIndicatorRapidly() {
        return true;
    }

    @Override
    public String getAPConfigSSID() {
        return AP_SSID;
    }

    @Override
    public int getConfigGuide_2() {
        return R.string.config_intro_blue_shining;
    }

    @Override
    public int getConfigHelpOnImage() {
        return R.mipmap.img_minik_reset_on;
    }

    @Override
    public int getConfigHelpOffImage() {
        return R.mipmap.img_minik_reset_off;
    }

    @Override
    public String getConfigProductId() {
        return "1";
    }

    @Override
    public int getConfigGuide_1() {
        return R.string.config_intro_confirm_mini_us;
    }

    @Override
    public int getIndicatorOnImage() {
        return R.mipmap.img_minik_on_xl;
    }

    @Override
    public int getIndicatorOffImage() {
        return R.mipmap.img_minik_off_xl;
    }

    @Override
    public int getConfigFailGuide_1() {
        return R.string.minius_config_fail_tips_1;
    }

    @Override
    public int getIndicatorColorText() {
        return R.string.apconfig_help_light_already_flashes_slowly;
    }

    @Override
    public int getResetText() {
        return R.string.config_reset_tip;
    }

    @Override
    public int getAPConfigSSIDImage() {
        return R.drawable.k2_ap;
    }

    @Override
    public String getAPConfigSSIDDescription() {
        return AP_SSID;
    }
}
