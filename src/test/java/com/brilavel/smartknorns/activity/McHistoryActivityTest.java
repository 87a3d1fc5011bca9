/*
 * Checks that McHistoryActivity shows the timeout toast when its query gets no answer. The test
 * opens a listening socket on the cloud's Mina port at loopback and builds the screen for a mac
 * and node address. It accepts the screen's connection and holds it open without writing anything.
 * Meanwhile it advances real and looper time until a toast appears, then expects the timeout
 * string.
 */
package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/** The door sensor's history tells the user when the cloud leaves its query unanswered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McHistoryActivityTest {

    @Test
    public void unansweredQueryShowsTimeout() throws Exception {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // the cloud's Mina port takes the query and never answers
        try (ServerSocket cloud = new ServerSocket(CommonMap.MINAPORT, 5, InetAddress.getByName("127.0.0.1"))) {
            Intent intent = new Intent(context, McHistoryActivity.class).putExtra("flag", true)
                    .putExtra("mac", "ac-cf-23-00-00-01").putExtra("nodeLongAddress", "00124b0001");
            Robolectric.buildActivity(McHistoryActivity.class, intent).setup();
            // accept blocks until the screen connects, so the waiting below starts only once the
            // query's connection exists.
            try (Socket held = cloud.accept()) {
                // There are up to 160 rounds of 100 ms real sleep plus 100 ms of looper time,
                // about 16 seconds, ending early at the first toast. The accepted socket stays
                // open throughout, so the screen sees neither an answer nor a close.
                for (int i = 0; i < 160 && ShadowToast.shownToastCount() == 0; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
            }
            assertEquals(context.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
        }
    }
}
