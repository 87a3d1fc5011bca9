/*
 * Logs a user in by hand before opening ProfileDetailActivity. The user id goes into the
 * "userinfo" preferences and a UserModel with the same id goes into the database. The test expects
 * the screen to show that id. Taps on the nickname and password rows' words must start
 * UpdateNicknameActivity and UpdatePwdActivity. A tap on the quit word must start
 * LoginOrRegistActivity and leave the stored user id empty.
 */
package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Me tab's profile screen: it opens on the logged-in user, a touch on a row's word runs the row,
 * and logging out forgets the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileDetailActivityTest {

    @Test
    public void profileOpensAndLogoutReturnsToTheLoginChoice() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // The id in the preferences and the id of the saved UserModel must agree; both are
        // "10001".
        LocalInfoUtil.saveValue(context, "userinfo", "userid", "10001");
        UserModel user = new UserModel();
        user.setUserId("10001");
        user.setNickname("Neo");
        user.setSex("1");
        UserDao.saveUser(context, user);

        ProfileDetailActivity screen = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
        // The id shown must be the one stored, not a value from the layout.
        assertEquals("10001", ((android.widget.TextView) screen.findViewById(R.id.acc_myid)).getText().toString());

        // a finger on each row's word runs the row's action
        AppStart.tap(screen, screen.findViewById(R.id.acc_nickname_text));
        // getNextStartedActivity removes the intent it returns, so each tap's launch is checked on
        // its own and the next read sees only the following launch.
        assertEquals(UpdateNicknameActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        AppStart.tap(screen, screen.findViewById(R.id.acc_pwd_text));
        assertEquals(UpdatePwdActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        AppStart.tap(screen, screen.findViewById(R.id.acc_quit_text));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginOrRegistActivity.class.getName(), next.getComponent().getClassName());
        // The stored user id is expected to be cleared to an empty string, not left in place.
        assertEquals("", LocalInfoUtil.getValueFromSP(context, "userinfo", "userid"));
    }
}
