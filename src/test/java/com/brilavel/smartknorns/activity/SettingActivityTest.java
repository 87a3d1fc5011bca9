package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.service.UpdateAppService;
import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings' update button runs the app's update check; a finger at the vibration switch's word turns it on. */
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
}
