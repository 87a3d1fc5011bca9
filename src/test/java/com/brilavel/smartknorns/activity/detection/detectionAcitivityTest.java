/*
 * Opens detectionAcitivity the way the Me tab does, with no intent extras, and checks its phone
 * field and its DNS step. The second test starts CloudStandIn with its XMPP service and taps the
 * detection button. It then alternates real sleeps with main-looper idles, so background work has
 * time to post the DNS result before the field is read.
 */
package com.brilavel.smartknorns.activity.detection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.CloudStandIn;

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
        // The phone_mac field shows the ANDROID_ID set above exactly as stored.
        assertEquals("a1b2c3d4e5f6", ((android.widget.TextView) screen.findViewById(R.id.phone_mac)).getText().toString());
    }

    @Test
    public void dnsStepResolvesTheServerToTheSetHost() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        CloudStandIn cloud = CloudStandIn.start();
        try {
            cloud.startXmpp();
            detectionAcitivity screen = Robolectric.buildActivity(detectionAcitivity.class).setup().get();
            AppStart.tap(screen, screen.findViewById(R.id.detection));
            TextView dns = screen.findViewById(R.id.dns_parse);
            // At most 100 rounds of 100 ms, about 10 s, ending as soon as the DNS field has any
            // text.
            for (int i = 0; i < 100 && dns.getText().length() == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The DNS field must hold the detection OK string, not merely some text.
            assertEquals(screen.getString(R.string.network_detection_ok), dns.getText().toString());
        } finally {
            cloud.stop();
        }
    }
}
