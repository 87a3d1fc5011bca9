/*
 * Configuration profile for the color light. It uses a ColorLight as its static description and
 * returns the fixed texts, images, ids and capability flags the config screens read. It picks
 * RapidlyIndicator for AP mode and SlowlyIndicator for WiFi mode. After provisioning,
 * handlerConfigSuccess binds the device to the account, reports the pairing, adds a shortcut and
 * opens the rename dialog, and dismissing that dialog closes all activities.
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
import com.brilavel.smartknorns.base.model.device.ColorLight;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartplugcronus.R;

public class ColorLightDevice extends DeviceConfig {
	/**
	 * AP-mode SSID prefix; the description getter appends four X characters for display, giving
	 * "KK-LIGHT_XXXX".
	 */
	public static final String AP_SSID = "KK-LIGHT_";

	public ColorLightDevice(){
		// Set here so DeviceConfig.getDeviceTypeName has a static description to read.
		iDeviceStatic = new ColorLight();
	}

	@Override
	public String getAPConfigSSID() {
		return AP_SSID;
	}

	@Override
	public String getAPConfigSSIDDescription() {
		return AP_SSID + "XXXX";
	}

	@Override
	public int getAPConfigSSIDImage() {
		return R.drawable.k_light_ap;
	}

	@Override
	public String getIndicatorDescriptionAP(Context context) {
		// 配网指示灯快闪时的提示文字
		return new RapidlyIndicator().getIndicatorDescription(context);
	}
	@Override
	public String getIndicatorDescriptionWIFI(Context context) {
		// wifi配网指示灯慢闪时的提示文字
		return new SlowlyIndicator().getIndicatorDescription(context);
	}

	@Override
	public void handlerConfigSuccess(final Context context, final Handler mainActivityHandler, final String mac) {
		//已配网成功，加入朋友列表
		DeviceSupport.mainBindDevice(context, mac, null);
		// The bind above passes null, so a fresh failure record is stored until the server
		// confirms. The pairing message and shortcut are sent whatever the bind outcome.
		DeviceSupport.saveDeviceFriendsToServe(context, mac);
		ShortcutDao.addShortcutByDeviceMac(context, mac);//主键为MAC加入到快捷方式中

		Toast.makeText(context, context.getResources().getString(R.string.configuration_successful_1295),
				Toast.LENGTH_SHORT).show();

		// 弹出自定义设备名称对话框
		final Bundle bundle = new Bundle();
		// The MAC goes in as the title; the other entries pass the type strings, the update title
		// and the isConfig flag to the dialog.
		bundle.putString("title", mac);
		bundle.putString("type", "deviceInfo");
		bundle.putString("deviceType", "mini");
		bundle.putBoolean("isConfig", true);
		bundle.putString("updatetitle", context.getResources().getString(R.string.change_configured_device_name_273));
		// Without an Activity context no dialog appears and nothing is finished, but the bind,
		// pairing and shortcut above have already happened.
		if(context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					RenameDialog dialog = new RenameDialog(context);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							// Any dismissal clears all tracked activities and finishes this one,
							// ending the config flow.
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
	public int getIndicatorColorText() {
		return R.string.apconfig_help_light_already_flashes_slowly;
	}

	@Override
	public int getDeviceType() {
		// DeviceConfig.prepareConfig copies this value into ConfigCoreParams, along with the
		// product id "1" below.
		return 60;
	}

	@Override
	public void showAPIndicatorAnimation(Handler mainActivityHandler, ImageView imgLight, int imgLightOn, int imgLightOff) {
		// AP mode animates the fast strategy and WiFi mode the slow one, matching the description
		// getters above.
		showIndicatorAnimation(new RapidlyIndicator(mainActivityHandler, imgLight, imgLightOn, imgLightOff));
	}
	@Override
	public void showSmartIndicatorAnimation(Handler mainActivityHandler, ImageView imgLight, int imgLightOn, int imgLightOff) {
		showIndicatorAnimation(new SlowlyIndicator(mainActivityHandler, imgLight, imgLightOn, imgLightOff));
	}

	@Override
	public int getAPConfigPrepareReadyText() {
		// Read through a throwaway instance, since the text needs no handler or image.
		return new RapidlyIndicator().getPrepareReadyText();
	}

	@Override
	public String getConfigProductId() {
		return "1";
	}

	@Override
	public boolean showOtherConfigSuggestion() {
		// Suggests other config methods only when the current method is not in AP mode; method
		// must already be set through setConfigMethod.
		return !method.isAPMode();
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
	public boolean isAPModeIndicatorRapidly() {
		return true;
	}

	@Override
	public int getConfigGuide_1() {
		return R.string.config_intro_confirm_mini_us;
	}

	@Override
	public int getConfigGuide_2() {
		return R.string.config_intro_blue_shining;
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
	public boolean showIndicatorImg() {
		return true;
	}

	@Override
	public int getConfigFailGuide_1() {
		return R.string.minius_config_fail_tips_1;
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
	public boolean canTryAgain() {
		return true;
	}

	@Override
	public int getResetText() {
		return R.string.config_reset_tip;
	}

	@Override
	public boolean needSwitchWiFiManually() {
		return true;
	}

	@Override
	public boolean needShowUnlocatedDeviceBtnAfterFail() {
		//未添加设备按钮
		return false;
	}

	@Override
	public int getIndicatorOnImage() {
		return R.mipmap.img_minik_on_xl;
	}

	@Override
	public int getIndicatorOffImage() {
		return R.mipmap.img_minik_off_xl;
	}

}
