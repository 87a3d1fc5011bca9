package com.brilavel.smartknorns.activity.kcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.brilavel.smartknorns.activity.UpdateTitleActivity;
import com.brilavel.smartknorns.base.BaseApplication;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.event.KCameraInitCameraEvent;
import com.brilavel.standin.CloudStandIn;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KCameraConfigureStep2ActivityTest {

    private static final String SN = "1a2b3c4d5e6f7a8b";
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;
    private FunSupport.Camera camera;

    /** A phone on the Wi-Fi "home", with its id, location on and the location permission given. */
    @Before
    public void phoneOnWifi() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(wm).setDhcpInfo(new DhcpInfo());
        ScanResult home = new ScanResult();
        home.SSID = "home";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wm).setScanResults(Collections.singletonList(home));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Nothing of this run goes on into the next test: the step's pulse animation restarts itself
     * for ever, and the applications of this JVM's tests, told of the new camera, retry its login
     * on every failed login (the camera SDK is one per process): the camera is switched off.
     */
    @After
    public void stopAll() {
        ValueAnimator.clearAllAnimations();
        camera.ssid = null;
        if (cloud != null) {
            cloud.stop();
        }
    }

    @Test
    public void aCameraWaitingForWifiJoinsItAndTheCloudBindsIt() throws Exception {
        cloud = CloudStandIn.start();
        camera = FunSupport.getInstance().startCamera(SN, "", null);
        ActivityController<KCameraConfigureStep2Activity> screen =
                Robolectric.buildActivity(KCameraConfigureStep2Activity.class).setup();
        KCameraConfigureStep2Activity step = screen.get();

        ((EditText) step.findViewById(R.id.pwdet)).setText("wifikey1");
        step.findViewById(R.id.confirmbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("home", camera.ssid);
        assertEquals("配置成功", ShadowToast.getTextOfLatestToast());

        // the cloud answers the bind, the camera's serial number is reported: it is saved as the
        // grid's camera tile and the rename screen opens
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(step).getNextStartedActivity();
        }
        assertEquals(UpdateTitleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10, DeviceDao.getDeviceByMac(app, SN).getVersion());
        assertEquals("kcamera", ShortcutDao.getCameraShortcutByMac(app, SN).getShortcutType());
        screen.pause().stop().destroy();
    }

    @Test
    public void aCameraGivenItsPasswordInAnEarlierLaunchIsInitialisedWhenTappedAgainAfterARestart() throws Exception {
        String sn = "2b3c4d5e6f7a8b9c";
        BaseApplication application = (BaseApplication) app;
        // the account, logged in at the camera cloud
        FunSupport.getInstance().doRegister("13700000000", "funpwd");
        FunSupport.getInstance().login("13700000000", "funpwd");
        // an earlier launch gave the camera its password, and was closed before the camera's answer
        camera = FunSupport.getInstance().startCamera(sn, application.randomPwd, "home");
        // the app starts again
        EventBus.getDefault().unregister(application);
        application.onCreate();

        // the camera's tile, still initialising, is tapped, and tapped again once the user is told to retry
        EventBus.getDefault().post(new KCameraInitCameraEvent(sn, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // more than the 10 s in which a second tap is ignored
        Thread.sleep(10100);
        EventBus.getDefault().post(new KCameraInitCameraEvent(sn, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("yes", LocalInfoUtil.getValueFromSP(app, "kcamera", "issuccess_" + sn));
    }
}
