/*
 * Exercises LocalInfoUtil's SharedPreferences helpers. saveValue stores a string, int or boolean
 * under a file name and key, the typed getters read it back or return a default when it is absent,
 * and clearValues empties one file only. Robolectric resets preferences between tests, so each
 * test sees only what it saved itself.
 */
package com.brilavel.smartknorns.commonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalInfoUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedValuesAreReadBack() {
        LocalInfoUtil.saveValue(context, "userinfo", "username", "13800000000");
        LocalInfoUtil.saveValue(context, "setinfo", "theme_icon", 1);
        // saveValue picks its overload from the value's type: String, int or boolean.
        LocalInfoUtil.saveValue(context, "user_date_update", "user_date_update", true);

        assertEquals("13800000000", LocalInfoUtil.getValueFromSP(context, "userinfo", "username"));
        assertEquals(1, LocalInfoUtil.getIntValueFromSP(context, "setinfo", "theme_icon"));
        assertTrue(LocalInfoUtil.getBooleanValueFromSP(context, "user_date_update", "user_date_update"));
        // the screens read the same files directly
        assertEquals("13800000000", context.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
                .getString("username", null));
    }

    @Test
    public void missingValuesReadAsTheirDefaults() {
        // MainActivity calls equals on the string, so a missing one must not be null
        assertEquals("", LocalInfoUtil.getValueFromSP(context, "common", "testServer"));
        // A missing int reads as 0 and a missing boolean as false.
        assertEquals(0, LocalInfoUtil.getIntValueFromSP(context, "advertiseCount", "2026-12-12"));
        assertFalse(LocalInfoUtil.getBooleanValueFromSP(context, "konke_ad", "is_show_recommend_scene"));
        // Unlike getBooleanValueFromSP, getBooleanValueFromSP2 reads a missing key as true.
        assertTrue(LocalInfoUtil.getBooleanValueFromSP2(context, "smartdoor", "shake"));
    }

    @Test
    public void clearingAFileForgetsItsValues() {
        LocalInfoUtil.saveValue(context, "KSmartLoginInfo", "pwd", "secret");
        LocalInfoUtil.saveValue(context, "userinfo", "userid", "42");
        // Clearing KSmartLoginInfo must leave userinfo untouched, so clearValues acts on the named
        // file alone.
        LocalInfoUtil.clearValues(context, "KSmartLoginInfo");

        // A cleared key reads as the empty default, the same as one that was never stored.
        assertEquals("", LocalInfoUtil.getValueFromSP(context, "KSmartLoginInfo", "pwd"));
        assertEquals("42", LocalInfoUtil.getValueFromSP(context, "userinfo", "userid"));
    }
}
