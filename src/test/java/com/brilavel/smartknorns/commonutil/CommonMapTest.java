/*
 * Checks that CommonMap.address returns a host unchanged until the CommonMap.HOST_SETTING system
 * property is set, and then returns the setting for any host, name or numeric. It also checks that
 * HttpUtil.local swaps in that host while keeping the scheme, port and path.
 */
package com.brilavel.smartknorns.commonutil;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonMapTest {

    /**
     * clearProperty returns the old value and leaves the property unset, so each test starts with
     * no setting and restoreSetting can put back what was there.
     */
    private final String setting = System.clearProperty(CommonMap.HOST_SETTING);

    @After
    public void restoreSetting() {
        if (setting == null) {
            System.clearProperty(CommonMap.HOST_SETTING);
        } else {
            System.setProperty(CommonMap.HOST_SETTING, setting);
        }
    }

    @Test
    public void addressesReadAsNamedUntilTheSettingPointsElsewhere() {
        assertEquals("relay-server.example", CommonMap.address("relay-server.example"));

        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        assertEquals("127.0.0.1", CommonMap.address("relay-server.example"));
        assertEquals("127.0.0.1", CommonMap.address("192.168.145.253"));
        assertEquals("http://127.0.0.1:8080/LoginValidate/check.do",
                HttpUtil.local("http://login-server.example:8080/LoginValidate/check.do"));
    }
}
