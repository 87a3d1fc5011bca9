/*
 * Checks SwitchButton. A tap flips getChecked and calls OnChangedListener with the new state,
 * setChecked changes the state without calling the listener, and a disabled switch ignores taps.
 */
package com.brilavel.smartknorns.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class SwitchButtonTest {

    /**
     * A press and a release 50 ms apart at the same point, (5, 5), make a tap.
     */
    private static void tap(SwitchButton button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void tapFlipsStateAndTellsListenerWhileSetCheckedStaysSilent() {
        SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication());
        final List<Boolean> heard = new ArrayList<Boolean>();
        button.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(SwitchButton view, boolean checkState) {
                heard.add(checkState);
            }
        });

        tap(button);
        // The switch starts unchecked, so the first tap checks it.
        assertTrue(button.getChecked());
        tap(button);
        assertFalse(button.getChecked());
        // The listener heard both taps in order: true, then false.
        assertEquals(2, heard.size());
        assertTrue(heard.get(0));
        assertFalse(heard.get(1));

        // A screen putting the switch back does not hear its own change.
        button.setChecked(true);
        assertTrue(button.getChecked());
        assertEquals(2, heard.size());

        // A disabled switch ignores taps.
        button.setEnabled(false);
        tap(button);
        // Still checked from setChecked above, and no third call, so the tap was dropped.
        assertTrue(button.getChecked());
        assertEquals(2, heard.size());
    }
}
