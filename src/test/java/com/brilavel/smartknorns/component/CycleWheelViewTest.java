/*
 * Checks that CycleWheelView reports each selection as its index and label through
 * WheelItemSelectedListener, and that selecting past the last label wraps to the start. It also
 * checks that setWheelSize refuses an even size with CycleWheelViewException.
 */
package com.brilavel.smartknorns.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CycleWheelViewTest {

    @Test
    public void selectionReportsItsLabelAndWrapsRound() throws Exception {
        CycleWheelView wheel = new CycleWheelView(RuntimeEnvironment.getApplication());
        List<String> labels = new ArrayList<String>();
        // Labels run from "1" to "100", so index i carries label i + 1; index 49 has label 50.
        for (int i = 1; i < 101; i++) {
            labels.add(i + "");
        }
        wheel.setLabels(labels);
        wheel.setWheelSize(5);
        final List<String> heard = new ArrayList<String>();
        wheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                heard.add(position + ":" + label);
            }
        });

        wheel.setSelection(49);
        // Past the last label the wheel starts again at the first.
        wheel.setSelection(100);
        assertEquals("49:50", heard.get(0));
        assertEquals("0:1", heard.get(1));
    }

    @Test
    public void wheelNeedsAnOddSizeWithAMiddleRow() {
        CycleWheelView wheel = new CycleWheelView(RuntimeEnvironment.getApplication());
        try {
            // A size of 4 has no middle row; reaching fail() would mean no exception was thrown.
            wheel.setWheelSize(4);
            fail();
        } catch (CycleWheelView.CycleWheelViewException expected) {
        }
    }
}
