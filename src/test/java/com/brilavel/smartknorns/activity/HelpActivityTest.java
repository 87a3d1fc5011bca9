/*
 * Opens HelpActivity for a "k2" device and checks the reset confirmation. The next button must
 * stay disabled until the checkbox is ticked. After that, a click must set RESULT_OK with a "flag"
 * extra of "ap".
 */
package com.brilavel.smartknorns.activity;

import org.junit.Before;
import android.provider.Settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    @Test
    public void confirmedResetSwitchesTheConfigurationToAp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        intent.putExtra("devicetype", "k2");
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The button is checked before the box is ticked, so this proves it starts disabled and is
        // not merely enabled by the layout later.
        assertFalse(activity.findViewById(R.id.btn_next).isEnabled());

        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        activity.findViewById(R.id.btn_next).performClick();

        // The result code and intent are read from the activity's shadow, which records what
        // setResult was given.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ap", shadowOf(activity).getResultIntent().getStringExtra("flag"));
    }
}
