/*
 * Checks the trigger-number pools in LinkAgeTrigNumUtil, which the tests read directly as String
 * arrays. No number may appear in two of the listed pools, and the first entry of each pool must
 * keep the value the screens hard-code.
 */
package com.brilavel.smartknorns.commonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class LinkAgeTrigNumUtilTest {

    @Test
    public void eachTriggerNumberBelongsToOneKindOfCondition() {
        // LinkageUtil tells a linkage's condition from its trignum, so the pools must not overlap
        String[][] pools = {LinkAgeTrigNumUtil.KIT_TEMP, LinkAgeTrigNumUtil.KIT_HUM, LinkAgeTrigNumUtil.KIT_BODY,
                LinkAgeTrigNumUtil.KIT_MC_OPEN, LinkAgeTrigNumUtil.KIT_MC_CLOSE, LinkAgeTrigNumUtil.PLC_UP_TRIGNUM,
                LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM, LinkAgeTrigNumUtil.PC_DEVICE_TRIGNUM,
                LinkAgeTrigNumUtil.DOORBELL_NODE_CLICK, LinkAgeTrigNumUtil.DOORLOCK_DSM};
        // Set.add returns false for a number already seen, and the number itself is the assertion
        // message, so a clash names the duplicate.
        Set<String> seen = new HashSet<String>();
        for (String[] pool : pools) {
            for (String trignum : pool) {
                assertTrue(trignum, seen.add(trignum));
            }
        }
    }

    @Test
    public void firstNumberOfEachPoolIsTheOneAnEmptyTableGets() {
        // the screens hard-code these for a device without linkages
        assertEquals("39", LinkAgeTrigNumUtil.KIT_TEMP[0]);
        assertEquals("44", LinkAgeTrigNumUtil.KIT_HUM[0]);
        assertEquals("49", LinkAgeTrigNumUtil.KIT_BODY[0]);
        assertEquals("54", LinkAgeTrigNumUtil.KIT_MC_OPEN[0]);
        assertEquals("59", LinkAgeTrigNumUtil.KIT_MC_CLOSE[0]);
        assertEquals("64", LinkAgeTrigNumUtil.PLC_UP_TRIGNUM[0]);
        assertEquals("65", LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM[0]);
        assertEquals("76", LinkAgeTrigNumUtil.PC_DEVICE_OPEN1[0]);
        assertEquals("81", LinkAgeTrigNumUtil.PC_DEVICE_CLOSE3[0]);
        assertEquals("82", LinkAgeTrigNumUtil.DOORBELL_NODE_CLICK[0]);
    }
}
