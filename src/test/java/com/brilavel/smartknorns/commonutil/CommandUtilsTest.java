/*
 * Round-trips a node timer through CommandUtils. buildTimerSetCmd formats a TimerModel into a
 * "%"-separated wan_phone set command, and parseTimerCmd reads a wan_device check reply back into
 * TimerModels. The reply is built from the sent command's own payload, so the test shows that the
 * parser reads back the msgId, open time, enable flags and week that the builder wrote.
 */
package com.brilavel.smartknorns.commonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.TimerModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CommandUtilsTest {

    @Test
    public void nodeTimerThatIsSetIsReadBackFromTheReply() {
        TimerModel timer = new TimerModel();
        timer.setMsgId("17");
        timer.setEnable(true);
        timer.setOpenTime("2026-12-13-07:30:00");
        timer.setOpenEnable(true);
        timer.setCloseTime("2026-12-13-22:00:00");
        timer.setCloseEnable(false);
        timer.setWeek("2,3,4");
        List<TimerModel> timers = new ArrayList<TimerModel>();
        timers.add(timer);
        DeviceInfoModel model = new DeviceInfoModel();
        model.setNodeShortAddress("8a3f");
        model.setTimingList(timers);

        // The model holds one timer and index 0 is passed, so the command carries msgId 17 right
        // after "alarm#".
        String cmd = CommandUtils.buildTimerSetCmd("socket10a_zigbee", model, 0, "aa-bb-cc-dd-ee-ff", "pwd");
        // The fields are "wan_phone", the mac and the password, then the payload.
        assertTrue(cmd.startsWith("wan_phone%aa-bb-cc-dd-ee-ff%pwd%alarm#17#y#"));
        // The payload ends with "#set#", the type string and the node short address; "timer" is
        // the last "%" field.
        assertTrue(cmd.endsWith("#set#socket10a_zigbee#8a3f%timer"));

        // the kit answers the node's check in its check form, "|" between the records; 1023 is its delay
        String sent = cmd.split("%")[3].split("#set#")[0];
        // The reply drops the "alarm#" prefix and places the record between "check#2|" and a
        // second "|" record.
        String reply = "wan_device%00-15-61-01%pwd%check#2|" + sent.substring("alarm#".length())
                + "|1023#y#10#y#30#n#0,2026-12-13-07:00:00%tack";
        List<TimerModel> read = CommandUtils.parseTimerCmd(reply).getTimingList();
        // Only one timer comes back, the record taken from the sent payload.
        assertEquals(1, read.size());
        assertEquals("17", read.get(0).getMsgId());
        assertEquals("2026-12-13-07:30:00", read.get(0).getOpenTime());
        assertTrue(read.get(0).isOpenEnable());
        // A false close flag survives the round trip as well as a true open flag.
        assertFalse(read.get(0).isCloseEnable());
        assertEquals("2,3,4", read.get(0).getWeek());
    }
}
