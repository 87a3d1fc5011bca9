/*
 * Robolectric tests that the splash screen ends at the login screen when its advert doesn't
 * arrive, whether nothing listens or the server answers an error page. Both tests point the host
 * setting at loopback and share loginOpens. That helper builds the splash, runs three seconds of
 * main-looper time and then waits for the next started activity.
 */
package com.brilavel.smartknorns.activity;

import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import android.provider.Settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Needs the app's resources (splash): runs in the full build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashActivityTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    @Test
    public void withoutAnAdvertTheLoginOpens() throws InterruptedException {
        // nothing answers for the advert on this machine
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        loginOpens();
    }

    private static void loginOpens() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs every main-looper task due within 3 s of virtual time, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = null;
        // Up to 50 rounds of 100 ms real sleep, about 5 s, for work done off the main looper;
        // idle() then runs whatever that work posted before the started activity is checked.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anErrorPageInPlaceOfTheAdvertStillLeadsToTheLogin() throws Exception {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        // the advert's server is up but answers an error page
        HttpServer web = HttpServer.create(new InetSocketAddress(80), 0);
        web.createContext("/", exchange -> {
            byte[] page = "<html><body>Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            // Status 503 with the body's exact length, sent before the body is written, as
            // HttpServer requires.
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        web.start();
        try {
            loginOpens();
        } finally {
            // stop(0) closes at once, freeing port 80 even when loginOpens fails.
            web.stop(0);
        }
    }
}
