/*
 * Round-trips commands through EncryptUtil. encode puts "encryption:" in front of a changed form
 * of the text and decode restores it, minaEncode and minaDecode invert each other, and decode
 * returns text that lacks the mark as it stands.
 */
package com.brilavel.smartknorns.commonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptUtilTest {

    @Test
    public void lanCommandSurvivesEncodeAndDecode() {
        String cmd = "lan_phone%28-d9-8a-01-02-03%nopassword%open%relay";
        String sent = EncryptUtil.encode(cmd);
        assertTrue(sent.startsWith("encryption:"));
        // The part after the mark must differ from the input, so a bare prefix added to unchanged
        // text would fail here.
        assertNotEquals(cmd, sent.substring("encryption:".length()));
        assertEquals(cmd, EncryptUtil.decode(sent));
    }

    @Test
    public void minaTextSurvivesEncodeAndDecode() {
        // the camera serial number goes to the cloud mina-encoded and the answer comes back so
        String sn = "a1b2c3d4e5f6";
        assertEquals(sn, EncryptUtil.minaDecode(EncryptUtil.minaEncode(sn)));
        assertEquals("success", EncryptUtil.minaDecode(EncryptUtil.minaEncode("success")));
    }

    @Test
    public void replyWithoutMarkIsReadAsPlainText() {
        // Without the encryption: mark the reply comes back exactly as given.
        assertEquals("wan_phone%mac%pwd%close%relay", EncryptUtil.decode("wan_phone%mac%pwd%close%relay"));
    }
}
