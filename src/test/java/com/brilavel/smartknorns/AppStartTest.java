/*
 * Drives the app's start-up under Robolectric at SDK 35. On the first launch the guide must show
 * its view pager and start nothing by itself; only a click on its skip layout leads to the splash.
 * A later launch goes from the launcher to the splash, and the splash times out into the login
 * form.
 */
package com.brilavel.smartknorns;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brilavel.smartknorns.activity.LoginActivity;
import com.brilavel.smartknorns.activity.SplashActivity;
import com.brilavel.smartknorns.activity.guide.GuideActivity;
import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(AppStart.Runner.class)
@Config(sdk = 35)
public class AppStartTest {

    @Test
    public void firstRunShowsTheGuideUntilTheUserSkipsToTheSplash() throws Exception {
        ActivityController<? extends Activity> guide = AppStart.launch();
        AppStart.run(100);

        assertTrue(guide.get() instanceof GuideActivity);
        assertTrue(guide.get().findViewById(R.id.viewpager).isShown());
        // The test expects null from next within 1000 ms, meaning the guide starts no screen on
        // its own while the user has not skipped it.
        assertNull(AppStart.next(guide, 1000));
        guide.get().findViewById(R.id.past_layout).performClick();
        assertTrue(AppStart.next(guide, 1000).get() instanceof SplashActivity);
    }

    @Test
    public void laterRunGoesFromTheLauncherToTheSplashAndThenTheLogin() throws Exception {
        // This launch is left on the guide and only serves to make the following launch a later
        // run; the test expects that second launch to reach the splash.
        AppStart.launch();
        AppStart.run(100);

        ActivityController<? extends Activity> splash = AppStart.next(AppStart.launch(), 1000);
        assertTrue(splash.get() instanceof SplashActivity);
        // no advert server answers on this machine, so the splash times out to the login form
        assertTrue(AppStart.next(splash, 15000).get() instanceof LoginActivity);
    }
}
