package com.brilavel.smartknorns.activity.kcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.standin.CloudStandIn;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class KCameraDeviceActivityTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    /** The info screen of the running camera (listed with its password). */
    private static KCameraDeviceActivity open(FunSupport.Camera running) {
        FunDevice camera = listed(running);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCameraDeviceActivity.class);
        intent.putExtra("FUN_DEVICE_ID", camera.getId());
        KCameraDeviceActivity info = Robolectric.buildActivity(KCameraDeviceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    /** The running camera on the SDK's device list, logged in with its password. */
    private static FunDevice listed(FunSupport.Camera running) {
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, running.sn);
        camera.loginPsw = running.password;
        FunSupport.getInstance().getDeviceList().add(camera);
        return camera;
    }

    @Test
    public void showsTheFirmwareTheCameraReports() {
        FunSupport.Camera running = FunSupport.getInstance().startCamera("camera-sn-4", "pwd", "home");
        running.softwareVersion = "V4.03.R11.1";
        running.hardware = "HW-2";
        KCameraDeviceActivity info = open(running);

        assertEquals("V4.03.R11.1", ((TextView) info.findViewById(R.id.devicesoftwareversiontv)).getText().toString());
        assertEquals("HW-2", ((TextView) info.findViewById(R.id.devicehardwareversiontv)).getText().toString());

        AppStart.tap(info, info.findViewById(R.id.backBtnInTopLayout));
        assertTrue(info.isFinishing());
    }

    @Test
    public void theStatusLightSwitchShowsTheCamerasLightAndTurnsItOff() {
        FunSupport.Camera running = FunSupport.getInstance().startCamera("camera-sn-7", "pwd", "home");
        View light = open(running).findViewById(R.id.kcamera_light_con);
        assertEquals(1, light.getTag());

        light.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, running.statusLight);
    }

    @Test
    public void aClosedInfoScreenIsNoLongerOnTheEventBusNorGetsTheCamerasAnswers() {
        FunSupport.Camera running = FunSupport.getInstance().startCamera("camera-sn-13", "pwd", "home");
        ActivityController<KCameraDeviceActivity> screen = Robolectric.buildActivity(KCameraDeviceActivity.class,
                new Intent().putExtra("FUN_DEVICE_ID", listed(running).getId())).setup();

        AppStart.tap(screen.get(), screen.get().findViewById(R.id.backBtnInTopLayout));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
        running.softwareVersion = "V5";
        open(running); // opened again, the camera answers its versions
        assertNotEquals("V5", ((TextView) screen.get().findViewById(R.id.devicesoftwareversiontv)).getText().toString());
    }

    @Test
    public void aFingerOnTheFirmwareScreensBackClosesIt() {
        FunDevice camera = listed(FunSupport.getInstance().startCamera("camera-sn-8", "pwd", "home"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCameraFirmwareDesActivity.class)
                .putExtra("FUN_DEVICE_ID", camera.getId());
        KCameraFirmwareDesActivity firmware = Robolectric.buildActivity(KCameraFirmwareDesActivity.class, intent).setup().get();

        AppStart.tap(firmware, firmware.findViewById(R.id.backBtnInTopLayout));
        assertTrue(firmware.isFinishing());
    }

    @Test
    public void aFirmwarePublishedToTheCameraIsOfferedShownAndInstalled() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        try {
            cloud.publishFirmware("camera1080", "V4.03.R11.2", "Sharper night video");
            FunSupport.Camera running = FunSupport.getInstance().startCamera("camera-sn-9", "pwd", "home");
            running.published = "V4.03.R11.2";
            DeviceModel stored = new DeviceModel();
            stored.setMac("camera-sn-9");
            stored.setPassword("pwd");
            DeviceDao.saveDevice(RuntimeEnvironment.getApplication(), stored);
            // the player's settings list, whose first row opens Device info
            KCameraSettingListActivity list = Robolectric.buildActivity(KCameraSettingListActivity.class, new Intent()
                    .putExtra("mac", "camera-sn-9").putExtra("FUN_DEVICE_ID", listed(running).getId())).setup().get();
            View deviceInfoRow = ((ListView) list.findViewById(R.id.selectionlistview)).getChildAt(0);
            AppStart.tap(list, deviceInfoRow);
            KCameraDeviceActivity info = Robolectric.buildActivity(KCameraDeviceActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(info.findViewById(R.id.updatebtn).isEnabled());

            AppStart.tap(info, info.findViewById(R.id.updatebtn));
            KCameraFirmwareDesActivity firmware = Robolectric.buildActivity(KCameraFirmwareDesActivity.class,
                    shadowOf(info).getNextStartedActivity()).setup().get();
            TextView published = firmware.findViewById(R.id.devicesoftwareversiontv);
            for (int i = 0; i < 100 && !published.getText().toString().equals("V4.03.R11.2"); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("V4.03.R11.2", published.getText().toString());
            assertEquals("Sharper night video", ((TextView) firmware.findViewById(R.id.mactv)).getText().toString());

            AppStart.tap(firmware, firmware.findViewById(R.id.updatebtn));
            ArrayList<View> ok = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
            AppStart.tap(firmware, ok.get(0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AppStart.tap(firmware, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
            AppStart.tap(firmware, firmware.findViewById(R.id.backBtnInTopLayout));
            AppStart.tap(info, info.findViewById(R.id.commonheaderleftbtn));
            AppStart.tap(list, deviceInfoRow);
            KCameraDeviceActivity reopened = Robolectric.buildActivity(KCameraDeviceActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("V4.03.R11.2", ((TextView) reopened.findViewById(R.id.devicesoftwareversiontv)).getText().toString());
            assertFalse(reopened.findViewById(R.id.updatebtn).isEnabled());
        } finally {
            cloud.stop();
        }
    }
}
