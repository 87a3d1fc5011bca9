package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Register step 2: the notice opens at its word; a code asked for again is the one that verifies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegisterStep2ActivityTest {

    private static final String PHONE = "13900000000";

    @Test
    public void resentCodeMovesOnToStep3() throws Exception {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        CloudStandIn cloud = CloudStandIn.start();
        try {
            Intent intent = new Intent(context, RegisterStep2Activity.class).putExtra("telephone", PHONE);
            RegisterStep2Activity screen = Robolectric.buildActivity(RegisterStep2Activity.class, intent).setup().get();
            // a finger at the notice's word opens it
            AppStart.tap(screen, screen.findViewById(R.id.alertMessage));
            assertEquals(screen.getString(R.string.register_tips), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            // the countdown's last message, a minute later, lets the user ask again
            Field handler = RegisterStep2Activity.class.getDeclaredField("handler");
            handler.setAccessible(true);
            Message end = Message.obtain();
            end.arg1 = 11;
            ((Handler) handler.get(screen)).sendMessage(end);
            shadowOf(Looper.getMainLooper()).idle();

            screen.findViewById(R.id.sendAgain).performClick();
            for (int i = 0; i < 50 && cloud.getCheckCode(PHONE) == null; i++) {
                Thread.sleep(100);
            }
            wait(1000);
            ((EditText) screen.findViewById(R.id.mobilenum)).setText(cloud.getCheckCode(PHONE));
            // a finger on the button's word, which shows
            TextView word = (TextView) screen.findViewById(R.id.nextstep_text);
            assertTrue(word.isShown() && word.getText().length() > 0);
            AppStart.tap(screen, word);
            Intent next = null;
            for (int i = 0; i < 50 && next == null; i++) {
                wait(100);
                next = shadowOf(screen).getNextStartedActivity();
            }
            assertNotNull(next);
            assertEquals(RegisterStep3Activity.class.getName(), next.getComponent().getClassName());
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void aCodeCheckedWhileTheCloudIsDownIsToldItFailed() throws Exception {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        Intent intent = new Intent(context, RegisterStep2Activity.class).putExtra("telephone", PHONE);
        RegisterStep2Activity screen = Robolectric.buildActivity(RegisterStep2Activity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.mobilenum)).setText("123456");
        AppStart.tap(screen, screen.findViewById(R.id.nextstep_text));
        // no cloud answers the connection: told at once, not by the loading dialog's 5 s timeout
        for (int i = 0; i < 20 && ShadowToast.getLatestToast() == null; i++) {
            wait(100);
        }
        assertEquals(screen.getString(R.string.verfied_unsuccessfully_1235), ShadowToast.getTextOfLatestToast());
    }

    private static void wait(int ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
