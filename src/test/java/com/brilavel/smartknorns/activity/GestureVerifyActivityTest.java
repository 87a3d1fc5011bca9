/*
 * Checks the gesture screen against a stored gesture. The @Before fills the "KSmartLoginInfo"
 * preferences with auto-login on, the hasPwd flag and the MD5 digest of the sequence "14789". Each
 * test then builds a fresh GestureVerifyActivity and calls verify on it directly. One test expects
 * the matching sequence to start MainActivity. The other expects each wrong attempt before the
 * last allowed one to start nothing, and the last to start LoginActivity and clear hasPwd.
 */
package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gesture check on the start path. Needs the app's resources: runs in the full build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureVerifyActivityTest {

    private Context context;

    @Before
    public void savedGesture() {
        // The host setting points any connection the screens open at the loopback address, so no
        // test reaches an outside server.
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        LocalInfoUtil.saveValue(context, "KSmartLoginInfo", "AUTO_ISCHECK", true);
        LocalInfoUtil.saveValue(context, "KSmartLoginInfo", "hasPwd", true);
        // Only the digest is stored, so savedGestureOpensMain passes only if verify digests the
        // plain sequence it is given in the same way before comparing.
        LocalInfoUtil.saveValue(context, "KSmartLoginInfo", "gesturePwd", MD5Util.MD5("14789"));
    }

    @Test
    public void savedGestureOpensMain() {
        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        verify.verify("14789");
        assertEquals(MainActivity.class.getName(),
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongGesturesEndInPasswordLogin() {
        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        // The loop runs MAX_TRIES − 1 times: with a limit of 3, attempts 1 and 2 must start
        // nothing and the attempt after the loop is the third. getNextStartedActivity removes the
        // intent it returns, so each assertNull checks only the attempt just made.
        for (int i = 1; i < GestureVerifyActivity.MAX_TRIES; i++) {
            verify.verify("123");
            assertNull(shadowOf(verify).getNextStartedActivity());
        }
        verify.verify("123");
        assertEquals(LoginActivity.class.getName(),
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertFalse(context.getSharedPreferences("KSmartLoginInfo", 0).getBoolean("hasPwd", false));
    }
}
