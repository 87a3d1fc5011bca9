/*
 * Checks how ColorPickerCircleView maps a touch angle to a colour value, a full turn spanning 0 to
 * 100, and to an RGB triple between a cold and a warm white. Laying the picker out at 200 by 200
 * puts its centre at 100,100. The listener logs each callback as text and keeps the last RGB.
 * Drags report isChanged true, while setColorValue from code reports false.
 */
package com.brilavel.smartknorns.activity.k2light.view;

import static org.junit.Assert.assertArrayEquals;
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
public class ColorPickerCircleViewTest {

    /**
     * Keeps every callback in arrival order, so one assertion checks the value and the flag
     * together.
     */
    private final List<String> heard = new ArrayList<String>();
    private int[] lastRgb;

    private ColorPickerCircleView picker() {
        ColorPickerCircleView picker = new ColorPickerCircleView(RuntimeEnvironment.getApplication());
        picker.layout(0, 0, 200, 200);
        picker.setOnSelectColorListener(new ColorPickerCircleView.OnSelectColorListener() {
            @Override
            public void onSelectColor(int[] rgb, float colorValue, boolean isChanged) {
                lastRgb = rgb;
                heard.add("select " + colorValue + " " + isChanged);
            }

            @Override
            public void onSelectColorFinish(float colorValue) {
                heard.add("finish " + colorValue);
            }
        });
        return picker;
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are equal and the meta state is 0, so the view sees
        // only the action and the position.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void dragTurnsTheAngleUnderTheFingerIntoTheColourValue() {
        ColorPickerCircleView picker = picker();
        // Right of the centre is a quarter turn from the top, at the bottom half a turn.
        picker.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 190, 100));
        picker.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 190));
        // UP at the same point adds only the finish callback, with no further select.
        picker.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 190));

        assertEquals("select 25.0 true", heard.get(0));
        assertEquals("select 50.0 true", heard.get(1));
        assertEquals("finish 50.0", heard.get(2));
        // The value stays at the last drag, 50. The channel midpoints are (200+255)/2 = 227.5,
        // (220+170)/2 = 195 and (255+80)/2 = 167.5, so the expected 227 and 167 show the halves
        // are dropped.
        assertEquals(50f, picker.getColorValue(), 0.001f);
        // Half way between the cold (200,220,255) and the warm (255,170,80) white.
        assertArrayEquals(new int[]{227, 195, 167}, lastRgb);
    }

    @Test
    public void valueSetByTheScreenIsReportedAsNotFromTheUser() {
        ColorPickerCircleView picker = picker();
        // 100 is the end of the scale, so the RGB is exactly the warm white.
        picker.setColorValue(100);
        assertEquals("select 100.0 false", heard.get(0));
        assertArrayEquals(new int[]{255, 170, 80}, lastRgb);
    }
}
