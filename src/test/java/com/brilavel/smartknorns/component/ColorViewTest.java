/*
 * Checks that ColorView reports a single angle when the finger lifts, measured clockwise from the
 * top around the view's centre, through IMessage.sengMsg.
 */
package com.brilavel.smartknorns.component;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorViewTest {

    @Test
    public void angleOfTheLiftedFingerGoesToTheScreen() {
        ColorView wheel = new ColorView(RuntimeEnvironment.getApplication());
        // At 200 by 200 the centre is at (100, 100).
        wheel.layout(0, 0, 200, 200);
        final List<Float> sent = new ArrayList<Float>();
        wheel.setiMessage(new ColorView.IMessage() {
            @Override
            public void sengMsg(float degree) {
                sent.add(degree);
            }
        });
        long now = SystemClock.uptimeMillis();
        // The press at (100, 10), straight above the centre, sends nothing on its own.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Left of the centre is three quarters of a turn clockwise from the top.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100, 0));
        // One call in total, with 270 degrees, because the lift at (10, 100) is 90 px left of the
        // centre at the same height.
        assertEquals(1, sent.size());
        assertEquals(270f, sent.get(0), 0.001f);
    }
}
