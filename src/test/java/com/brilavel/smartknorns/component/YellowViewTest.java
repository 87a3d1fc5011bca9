/*
 * Checks that YellowView sends nothing while the finger moves. On lift it makes one
 * IMessage.sendMsg call with the ring's colour and the angle at the lift point, measured clockwise
 * from the top.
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
public class YellowViewTest {

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void liftingTheFingerSendsTheAngleAndTheRingColourThere() {
        YellowView ring = new YellowView(RuntimeEnvironment.getApplication());
        // At 200 by 200 the centre is at (100, 100).
        ring.layout(0, 0, 200, 200);
        final List<String> sent = new ArrayList<String>();
        ring.setiMessage(new YellowView.IMessage() {
            @Override
            public void sendMsg(int red, int green, int blue, int white, float degree, int type) {
                sent.add(red + "," + green + "," + blue + " " + degree);
            }
        });

        ring.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 10));
        ring.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 190, 100));
        // The move to the right edge, a quarter turn, sends nothing.
        assertEquals(0, sent.size());
        // Bottom of the ring: half a turn, the deep yellow.
        ring.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 190));
        // (100, 190) lies straight below the centre, at 180 degrees; only red, green, blue and the
        // angle are checked, not white or type.
        assertEquals("255,160,0 180.0", sent.get(0));
    }
}
