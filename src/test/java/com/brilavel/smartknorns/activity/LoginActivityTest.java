/*
 * Drives LoginActivity through a login with no server. A test types an account, clicks the login
 * button, then hands the screen the server's JSON answers through doReceive and runs the main
 * looper after each one. An accepted login must store the user id, the phone number and the MD5 of
 * the password under "userinfo". A getUserInfo answer must then turn auto-login on and start
 * MainActivity. A refused login must store no user id.
 */
package com.brilavel.smartknorns.activity;

import org.junit.Before;
import android.provider.Settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.MD5Util;
import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Needs the app's resources (login_pannel): runs in the full build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    @Test
    public void typedAccountIsLoggedInAndMainOpens() {
        // The host setting points any connection at the loopback address; the answers the screen
        // reacts to come from doReceive, not from the network.
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobilenum)).setText("13800000000");
        ((EditText) login.findViewById(R.id.pwd)).setText("secret");
        login.findViewById(R.id.dologin).performClick();

        // the server accepts the login with the user id, then sends the user's info
        login.doReceive("{\"res\":\"{\\\"method\\\":\\\"doLogin\\\",\\\"code\\\":\\\"42\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", LocalInfoUtil.getValueFromSP(context, "userinfo", "userid"));
        assertEquals("13800000000", LocalInfoUtil.getValueFromSP(context, "userinfo", "username"));
        // The password is stored as its MD5 digest, not as the text typed.
        assertEquals(MD5Util.MD5("secret"), LocalInfoUtil.getValueFromSP(context, "userinfo", "userpwd"));

        // Only after this second answer, a one-entry datalist for user 42, does the test expect
        // auto-login on and MainActivity started.
        login.doReceive("{\"res\":\"{\\\"method\\\":\\\"getUserInfo\\\"}\",\"datalist\":[{\"birthday\":\"\","
                + "\"nickname\":\"13800000000\",\"points\":\"0\",\"sex\":\"1\",\"userid\":\"42\"}]}");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(context.getSharedPreferences("KSmartLoginInfo", 0).getBoolean("AUTO_ISCHECK", false));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedLoginStoresNoUser() {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobilenum)).setText("13800000000");
        ((EditText) login.findViewById(R.id.pwd)).setText("wrong");
        login.findViewById(R.id.dologin).performClick();

        // A code of "fail" stands where the accepted answer carries the user id.
        login.doReceive("{\"res\":\"{\\\"method\\\":\\\"doLogin\\\",\\\"code\\\":\\\"fail\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects getValueFromSP to give an empty string for a user id that was never
        // stored.
        assertEquals("", LocalInfoUtil.getValueFromSP(RuntimeEnvironment.getApplication(), "userinfo", "userid"));
    }
}
