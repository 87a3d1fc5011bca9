package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.service.UpdateAppService;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.APPlugStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/**
 * Settings' update button runs the app's update check; a finger at the vibration switch's word turns
 * it on; the network repair screen's hidden update sends a plug on its hotspot the firmware file, and
 * the firmware screen's update tells a plug's missing answer as a failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingActivityTest {

    @Test
    public void updateButtonStartsTheUpdateCheck() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();

        screen.findViewById(R.id.updateapp).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateAppService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void vibrationSwitchIsTurnedOnAtItsWord() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();

        AppStart.tap(screen, screen.findViewById(R.id.set_zd_sbt));
        assertTrue(app.getSharedPreferences("x", Application.MODE_PRIVATE).getBoolean("x", false));
    }

    @Test
    public void wornScreensHiddenUpdateSendsTheFileToThePlugOnItsHotspot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        byte[] file = new byte[3000];
        new java.util.Random(7).nextBytes(file);
        // a file that begins with digits, read on from the length's: "3000" + "000..."
        System.arraycopy("000".getBytes(), 0, file, 0, 3);
        java.nio.file.Files.write(new java.io.File(Environment.getExternalStorageDirectory(), "kkeps.bin").toPath(), file);
        APPlugStandIn plug = new APPlugStandIn("ac-cf-23-00-07-01");
        plug.start("127.0.0.1");
        try {
            AppStart.joinWifi("0K_SP3");
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            AppStart.tap(settings, settings.findViewById(R.id.worn_layout));
            WornActivity worn = Robolectric.buildActivity(WornActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            // the hidden trigger: a finger held on its place and rubbed
            View hidden = worn.findViewById(R.id.hiddenUpdate);
            Rect at = new Rect();
            hidden.getGlobalVisibleRect(at);
            long now = SystemClock.uptimeMillis();
            for (int i = 0; i < 42; i++) {
                worn.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN
                        : MotionEvent.ACTION_MOVE, at.exactCenterX() + i % 2, at.exactCenterY(), 0));
            }
            AppStart.tap(worn, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
            String done = worn.getString(R.string.upgrade_completed_1217);
            for (int i = 0; i < 100 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(done, ShadowToast.getTextOfLatestToast());
            assertArrayEquals(file, plug.getFirmware());
        } finally {
            plug.stop();
        }
    }

    @Test
    public void firmwareScreensUpdateThatThePlugClosesUnansweredIsToldAsFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        java.nio.file.Files.write(new java.io.File(Environment.getExternalStorageDirectory(), "k2.bin").toPath(), new byte[3000]);
        // the phone's saved home network, and a plug on its hotspot that takes the file and closes without an answer
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(home);
        try (ServerSocket plug = new ServerSocket(51387, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket phone = plug.accept()) {
                    phone.setSoTimeout(3000);
                    while (phone.getInputStream().read(new byte[4096]) >= 0) {
                    }
                } catch (IOException e) {
                    // three seconds without data: the file has come
                }
            }).start();
            AppStart.joinWifi("0K_SP3");
            UpdateFirewareActivity screen = Robolectric.buildActivity(UpdateFirewareActivity.class).setup().get();
            AppStart.tap(screen, screen.findViewById(R.id.update_firmware_btn));
            String failed = screen.getString(R.string.update_failed_1418);
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
        }
    }
}
