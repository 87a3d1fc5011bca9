package com.brilavel.smartknorns.activity.detection;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Network detection as the Me tab opens it, naming no device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class detectionAcitivityTest {

    @Test
    public void opensFromMeWithoutADevice() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // HomeMyInfoFragment's examine_layout starts it with no extras
        detectionAcitivity screen = Robolectric.buildActivity(detectionAcitivity.class).setup().get();
        assertEquals("a1b2c3d4e5f6", ((android.widget.TextView) screen.findViewById(R.id.phone_mac)).getText().toString());
    }
}
