/*
 * Sends a relay command to a plug that nothing answers and checks that Smart1Thread reports
 * failure to its handler with arg1 112. The handler copies the message into a one-slot array, and
 * the loop pumps the paused main looper until a reply arrives.
 */
package com.brilavel.smartknorns.commonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Smart1ThreadTest {

    @Test
    public void commandNoPlugAnswersReportsFailureAfterFiveTries() throws Exception {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        final Message[] answer = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            // The copy is needed because the looper recycles the original message after dispatch.
            answer[0] = Message.obtain(msg);
            return true;
        });

        new Smart1Thread("wan_phone%ac-cf-23-00-00-09%nopassword%open%relay", "", "", handler, 45398, false,
                context, CommonMap.address("192.168.1.20"), true).start();
        // Waits up to 200 rounds of 100 ms, twenty seconds in all, which bounds the wait for all
        // five tries.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // DeviceDetailActivity shows its timeout for arg1 112
        assertNotNull(answer[0]);
        assertEquals(112, answer[0].arg1);
    }
}
