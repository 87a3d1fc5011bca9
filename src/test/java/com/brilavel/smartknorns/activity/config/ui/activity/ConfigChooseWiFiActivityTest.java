/*
 * Runs ConfigChooseWiFiActivity under Robolectric with shadowed Wi-Fi, location and permission
 * services, and checks that its SSID field follows the network the phone is on. join replaces the
 * WifiManager's connection info. The screen reads it once at setup, and again after the pause,
 * stop, restart and resume that mimic a trip to the system Wi-Fi picker. The test then expects the
 * next button to be enabled and the eye button to reveal the key.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.activity.config.model.APConfig;
import com.brilavel.smartknorns.activity.config.model.devices.MiniKDevice;
import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/** The Wi-Fi choice: the network the user joins from the screen's switch entry is the one shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigChooseWiFiActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the SSID is set on a fresh WifiInfo, and it replaces the earlier connection info, so a
     * second call acts as switching networks.
     */
    private void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void theNetworkJoinedFromTheSwitchEntryIsShown() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // Reading the SSID needs the fine location permission and an enabled location provider on
        // current Android. Both are in place before setup(), or the field could not show the
        // network.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        join("0K_SP3_0001");
        MiniKDevice device = new MiniKDevice();
        // The device arrives with a config method already chosen, as the select step leaves it.
        device.setConfigMethod(new APConfig());
        Intent intent = new Intent(app, ConfigChooseWiFiActivity.class).putExtra("device", device);
        ActivityController<ConfigChooseWiFiActivity> controller =
                Robolectric.buildActivity(ConfigChooseWiFiActivity.class, intent).setup();
        ConfigChooseWiFiActivity screen = controller.get();
        TextView ssid = screen.findViewById(R.id.text_ssid);
        assertEquals("0K_SP3_0001", ssid.getText().toString());

        // The more-SSID button opens a popup whose first list row is the switch entry. Clicking it
        // must fire the system PICK_WIFI_NETWORK intent.
        AppStart.tap(screen, screen.findViewById(R.id.btn_more_ssid));
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(app).getNextStartedActivity().getAction());
        // Leaving and coming back around join("home") means the screen must re-read the SSID on
        // restart or resume, not only at creation.
        controller.pause().stop();
        join("home");
        controller.restart().resume();

        assertEquals("home", ssid.getText().toString());
        assertTrue(screen.findViewById(R.id.btn_next).isEnabled());
        // HideReturnsTransformationMethod shows the key as plain text, so one tap on the eye
        // button reveals it.
        AppStart.tap(screen, screen.findViewById(R.id.btn_eye));
        assertTrue(((EditText) screen.findViewById(R.id.edit_key)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }
}
