package com.brilavel.smartknorns.activity.kcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KCameraDeviceActivityTest {

    /** The info screen of the running camera (listed with its password). */
    private static KCameraDeviceActivity open(FunSupport.Camera running) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, running.sn);
        camera.loginPsw = running.password;
        FunSupport.getInstance().getDeviceList().add(camera);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCameraDeviceActivity.class);
        intent.putExtra("FUN_DEVICE_ID", camera.getId());
        KCameraDeviceActivity info = Robolectric.buildActivity(KCameraDeviceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    @Test
    public void showsTheFirmwareTheCameraReports() {
        FunSupport.Camera running = FunSupport.getInstance().startCamera("camera-sn-4", "pwd", "home");
        running.softwareVersion = "V4.03.R11.1";
        running.hardware = "HW-2";
        KCameraDeviceActivity info = open(running);

        assertEquals("V4.03.R11.1", ((TextView) info.findViewById(R.id.devicesoftwareversiontv)).getText().toString());
        assertEquals("HW-2", ((TextView) info.findViewById(R.id.devicehardwareversiontv)).getText().toString());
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
    public void aFingerOnTheFirmwareScreensBackClosesIt() {
        FunSupport.getInstance().startCamera("camera-sn-8", "pwd", "home");
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, "camera-sn-8");
        camera.loginPsw = "pwd";
        FunSupport.getInstance().getDeviceList().add(camera);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCameraFirmwareDesActivity.class)
                .putExtra("FUN_DEVICE_ID", camera.getId());
        KCameraFirmwareDesActivity firmware = Robolectric.buildActivity(KCameraFirmwareDesActivity.class, intent).setup().get();

        AppStart.tap(firmware, firmware.findViewById(R.id.backBtnInTopLayout));
        assertTrue(firmware.isFinishing());
    }
}
