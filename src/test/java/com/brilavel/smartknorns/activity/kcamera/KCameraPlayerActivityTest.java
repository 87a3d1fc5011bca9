package com.brilavel.smartknorns.activity.kcamera;

import org.junit.Before;
import android.provider.Settings;
import static org.junit.Assert.assertEquals;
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

    @Test
    public void opensOnTheGivenCameraAndAPresetButtonTurnsIt() {
        DeviceModel stored = new DeviceModel();
        stored.setMac(MAC);
        stored.setPassword("pwd");
        stored.setVersion(10);
        DeviceDao.saveDevice(context, stored);
        FunSupport.getInstance().startCamera(MAC, "pwd", "home");
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, MAC);
        FunSupport.getInstance().getDeviceList().add(camera);
        FunSupport.getInstance().requestDeviceCmdGeneral(camera, new OPPTZControl("SetPreset", 0, 117));

        Intent intent = new Intent(context, KCameraPlayerActivity.class);
        intent.putExtra("mac", MAC);
        intent.putExtra("FUN_DEVICE_ID", camera.getId());
        KCameraPlayerActivity player = Robolectric.buildActivity(KCameraPlayerActivity.class, intent).setup().get();
        // the screen reads the camera's presets through the SDK before the buttons act on them
        shadowOf(Looper.getMainLooper()).idle();

        player.findViewById(R.id.prepoint1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OPPTZControl sent = (OPPTZControl) camera.getConfig(OPPTZControl.CONFIG_NAME);
        assertEquals("GotoPreset", sent.getCommand());
        assertEquals(117, sent.getPreset());
    }
}
