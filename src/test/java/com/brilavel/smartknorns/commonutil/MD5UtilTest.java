/*
 * Checks that MD5Util.MD5 gives the lowercase hex digest and that MD5_32 equals it. MD5_16 and
 * MD5_10 take characters 8 to 23 and 8 to 17 of that digest.
 */
package com.brilavel.smartknorns.commonutil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilTest {

    @Test
    public void shortFormsAreCutFromTheFullDigest() {
        String full = MD5Util.MD5("abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", full);
        assertEquals(full, MD5Util.MD5_32("abc"));
        assertEquals(full.substring(8, 24), MD5Util.MD5_16("abc"));
        assertEquals(full.substring(8, 18), MD5Util.MD5_10("abc"));
    }
}
