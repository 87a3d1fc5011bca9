package com.brilavel.smartknorns.activity.kcamera;

import org.junit.Before;
import android.provider.Settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.config.OPPTZControl;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KCameraPlayerActivityTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }
    private static final String MAC = "camera-sn-1";
    private final Context context = RuntimeEnvironment.getApplication();

    /** The account's camera (stored with the password "pwd") and its player screen. */
    private KCameraPlayerActivity open(String sn, FunDevice camera) {
        DeviceModel stored = new DeviceModel();
        stored.setMac(sn);
        stored.setPassword("pwd");
        stored.setVersion(10);
        DeviceDao.saveDevice(context, stored);
        FunSupport.getInstance().getDeviceList().add(camera);
        Intent intent = new Intent(context, KCameraPlayerActivity.class);
        intent.putExtra("mac", sn);
        intent.putExtra("FUN_DEVICE_ID", camera.getId());
        return Robolectric.buildActivity(KCameraPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void opensOnTheGivenCameraAndAPresetButtonTurnsIt() {
        FunSupport.getInstance().startCamera(MAC, "pwd", "home");
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, MAC);
        FunSupport.getInstance().requestDeviceCmdGeneral(camera, new OPPTZControl("SetPreset", 0, 117));
        KCameraPlayerActivity player = open(MAC, camera);
        // the screen reads the camera's presets through the SDK before the buttons act on them
        shadowOf(Looper.getMainLooper()).idle();

        player.findViewById(R.id.prepoint1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OPPTZControl sent = (OPPTZControl) camera.getConfig(OPPTZControl.CONFIG_NAME);
        assertEquals("GotoPreset", sent.getCommand());
        assertEquals(117, sent.getPreset());
    }

    @Test
    public void theCameraButtonsOpenItsPicturesAndItsSettings() {
        FunSupport.getInstance().startCamera("camera-sn-2", "pwd", "home");
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, "camera-sn-2");
        KCameraPlayerActivity player = open("camera-sn-2", camera);

        player.findViewById(R.id.btnDevCapture).performClick();
        Intent pictures = shadowOf(player).getNextStartedActivity();
        assertEquals(KCameraPicGridActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals("jpg", pictures.getStringExtra("FILE_TYPE"));
        assertEquals(camera.getId(), pictures.getIntExtra("FUN_DEVICE_ID", 0));

        player.findViewById(R.id.btnSettings).performClick();
        Intent settings = shadowOf(player).getNextStartedActivity();
        assertEquals(KCameraSettingListActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("camera-sn-2", settings.getStringExtra("mac"));
    }

    @Test
    public void aCameraThatRefusesTheStoredPasswordShowsThePasswordError() {
        FunSupport.getInstance().startCamera("camera-sn-3", "changed", "home");
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, "camera-sn-3");
        open("camera-sn-3", camera);

        // the live video starts a second after the screen shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("(code:-11301)"));
    }
}
