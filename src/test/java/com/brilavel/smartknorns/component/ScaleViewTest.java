/*
 * Checks which recording ScaleView and DeputyScaleView find under the centre cursor on a strip
 * 2400 px wide for one day. DeputyScaleView covers the stretch after that first day's width.
 */
package com.brilavel.smartknorns.component;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.lib.funsdk.support.models.FunDevRecordFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScaleViewTest {

    @Test
    public void cursorInTheMiddleOfTheScreenFindsTheRecordingUnderIt() {
        // 2400 px for the day: 100 px an hour. Recordings 01:00-02:00 and 10:00-10:30.
        List<FunDevRecordFile> records = new ArrayList<FunDevRecordFile>();
        // Times are seconds from midnight, so 3600 to 7200 is 01:00 to 02:00.
        FunDevRecordFile early = new FunDevRecordFile(3600, 7200);
        FunDevRecordFile late = new FunDevRecordFile(36000, 37800);
        records.add(early);
        records.add(late);
        ScaleView main = new ScaleView(RuntimeEnvironment.getApplication());
        DeputyScaleView deputy = new DeputyScaleView(RuntimeEnvironment.getApplication());
        for (ScaleView strip : new ScaleView[]{main, deputy}) {
            strip.setWidth(2400);
            strip.setRecordDatas(records);
        }

        // Screen 400 wide, so the cursor is at scrollX + 200.
        assertSame(early, main.getCurrentRecordVideoFile(null, 0, 400));
        // Scroll 820 puts the cursor at 1020 px, 10.2 hours, which is 10:12 and inside the late
        // recording.
        assertSame(late, main.getCurrentRecordVideoFile(null, 820, 400));
        // Scroll 500 puts the cursor at 700 px, 07:00, which falls between the two recordings.
        assertNull(main.getCurrentRecordVideoFile(null, 500, 400));
        // Past the end of the day the second strip takes over.
        assertNull(deputy.getCurrentRecordVideoFile(null, 820, 400));
        // On the deputy strip, a scroll of 2400 + 820 lands on the same 10:12 that 820 reaches on
        // the main one.
        assertSame(late, deputy.getCurrentRecordVideoFile(null, 2400 + 820, 400));
    }
}
