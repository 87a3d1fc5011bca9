package com.brilavel.smartknorns.activity.config.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.brilavel.smartknorns.activity.config.model.APConfig;
import com.brilavel.smartknorns.activity.config.model.devices.K2Device;
import com.brilavel.smartknorns.commonutil.CommonMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * A config run whose device never answers ends after the 100 s progress on the fail screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigProcessingActivityTest {

    static {
        // no stand-in plug listens there, so the AP config never gets an answer
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
    }

    @Test
    public void noAnswerWithin100Seconds_leadsToTheFailScreen() {
        assertEquals("127.0.0.1", CommonMap.DEVICEIP_GENERATION_2);
        // the phone id the screens use as the phone's MAC
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        K2Device device = new K2Device();
        device.setConfigMethod(new APConfig());
        device.setConfigSsid("home");
        device.setWiFiKey("secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigProcessingActivity.class);
        intent.putExtra("device", device);
        ConfigProcessingActivity activity = Robolectric.buildActivity(ConfigProcessingActivity.class, intent).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(101, TimeUnit.SECONDS);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigFailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((K2Device) next.getSerializableExtra("device")).isCurrentAPMode());
        assertTrue(activity.isFinishing());
    }
}
