package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.PlugStandIn;
import com.brilavel.standin.WebStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

/** The plug screen's switch, with the phone on the plug's own Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceDetailActivityTest {

    static final String MAC = "ac-cf-23-00-00-01";

    /** The phone on the plug's own Wi-Fi, and this device saved as the plug (MAC, version 2). */
    static Context onThePlugsWifi(DeviceModel device) {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // Robolectric's WifiInfo shadow lets the SSID be set, and giving it to the WifiManager
        // shadow makes the screens see the phone on that network.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("0K_SP3_000001");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        device.setMac(MAC);
        device.setPassword("nopassword");
        device.setVersion(2);
        // Saved before any screen is built, so the screens find the device by MAC.
        DeviceDao.saveDevice(context, device);
        return context;
    }

    /** The picture a drawable shows (its resource's shared state). */
    private static Drawable.ConstantState state(Context context, int drawable) {
        // Drawables loaded from the same resource share one ConstantState, so the test compares
        // these by reference to tell which picture a background shows.
        return context.getResources().getDrawable(drawable, null).getConstantState();
    }

    @Test
    public void switchButtonTurnsThePlugOn() throws Exception {
        DeviceModel device = new DeviceModel();
        device.setName("Lamp");
        device.setStatus("close");
        Context context = onThePlugsWifi(device);
        // Gives the plug a home-grid shortcut before the screen opens.
        ShortcutDao.addShortcutByDeviceid(context, DeviceDao.getDeviceByMac(context, MAC).getId());
        PlugStandIn plug = PlugStandIn.start(MAC, PlugStandIn.PORT);
        WebStandIn web = new WebStandIn();
        web.start(HttpServer.create());
        try {
            // as the home grid opens it
            Intent intent = new Intent(context, DeviceDetailActivity.class).putExtra("mac", MAC)
                    .putExtra("isOpen", "close").putExtra("isDirect", false).putExtra("pwd", "nopassword");
            // The controller is kept so the screen can be driven through pause, stop and destroy
            // at the end.
            ActivityController<DeviceDetailActivity> opened = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup();
            DeviceDetailActivity screen = opened.get();

            View button = screen.findViewById(R.id.device_btn);
            // the switch says its state: the plug is off
            assertEquals(state(screen, R.drawable.device_off_btn), button.getBackground().getConstantState());
            AppStart.tap(screen, button);
            // The command travels off the main thread, so this polls up to 50 times at 100 ms
            // (about 5 s), idling the main looper by the same span so posted and delayed work
            // runs.
            for (int i = 0; i < 50 && !"open".equals(plug.getRelayState()); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals("open", plug.getRelayState());
            // The relay changing does not mean the button has redrawn, so a second wait of the
            // same length runs until the background is the on picture.
            for (int i = 0; i < 50 && button.getBackground().getConstantState() != state(screen, R.drawable.device_on_btn); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(state(screen, R.drawable.device_on_btn), button.getBackground().getConstantState());

            // the menu's QR code opens the plug's QR code page from the web; its Rename opens the rename dialog
            AppStart.tap(screen, screen.findViewById(R.id.commonheaderrightbtn));
            // The menu is a PopupWindow, and the application's shadow returns the latest one,
            // whose content view holds the items.
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            AppStart.tap(screen, menu.findViewById(R.id.device_qrcode));
            // The QR item only starts an activity, so its recorded intent is replayed here into a
            // built WebActivity.
            WebActivity qrCode = Robolectric.buildActivity(WebActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            // The page is expected to show the MAC in a paragraph followed by an inline base64 PNG
            // image.
            assertTrue(AppStart.page(qrCode.webView).contains(">" + MAC + "</p><img src=\"data:image/png;base64,"));
            TextView rename = (TextView) menu.findViewById(R.id.scene_control_menu_edit);
            assertEquals("Rename", rename.getText().toString());
            AppStart.tap(screen, rename);
            assertTrue(ShadowDialog.getLatestDialog() instanceof RenameDialog);
            // the user leaves the screen: its timers stop with it
            ShadowDialog.getLatestDialog().dismiss();
            opened.pause().stop().destroy();
        } finally {
            web.stop();
            // Runs in finally, so the plug's port is freed even when an assertion fails.
            plug.stop();
        }
    }

    @Test
    public void multiSocketsQrCodePageLoadsFromTheWebWithItsMac() throws Exception {
        // A blank model is enough, since the helper fills in MAC, password and version.
        Context context = onThePlugsWifi(new DeviceModel());
        DeviceModel strip = DeviceDao.getDeviceByMac(context, MAC);
        // The stored record is updated to version 7 before the multi-socket screen opens and reads
        // it.
        strip.setVersion(7);
        DeviceDao.updateDevice(context, strip);
        WebStandIn web = new WebStandIn();
        web.start(HttpServer.create());
        try {
            // as the home grid opens it, the home screen behind
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            Intent intent = new Intent(context, DeviceDetailMulActivity.class).putExtra("mac", MAC)
                    .putExtra("isOpen", "close").putExtra("pwd", "nopassword");
            ActivityController<DeviceDetailMulActivity> opened = Robolectric.buildActivity(DeviceDetailMulActivity.class, intent).setup();
            DeviceDetailMulActivity screen = opened.get();
            AppStart.tap(screen, screen.findViewById(R.id.commonheaderrightbtn));
            AppStart.tap(screen, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.device_qrcode));
            WebActivity qrCode = Robolectric.buildActivity(WebActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            assertTrue(AppStart.page(qrCode.webView).contains(">" + MAC + "</p><img src=\"data:image/png;base64,"));
            // the user leaves the screens: the state poll and the download's dialog stop with them
            opened.pause().stop().destroy();
            // Every dialog still shown is dismissed, not only the latest one.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                dialog.dismiss();
            }
            main.pause().stop();
            AppStart.screenOff();
        } finally {
            web.stop();
        }
    }
}
