package com.brilavel.smartknorns.component;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerticalImageSeekerTest {

    @Test
    public void dragOnTheSliderPlacedInALayoutReportsWhereTheFingerIsAndMovesTheThumbThere() {
        // the constructor a layout's inflation calls
        VerticalImageSeeker slider = new VerticalImageSeeker(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        slider.layout(0, 0, 60, 300);
        final List<Float> heard = new ArrayList<Float>();
        slider.setSliderListener(new VerticalImageSeeker.VerticalSliderListener() {
            @Override
            public void slide(float idx) {
                heard.add(idx);
            }
        });
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 20, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 30, 120, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 30, 120, 0));
        assertEquals(1, heard.size());
        assertEquals(120f, heard.get(0), 0.001f);
        slider.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 60, 300);
        View thumb = slider.findViewById(R.id.thumbbtn);
        // the thumb layout's top padding, then the finger's distance down the slider
        assertEquals(((View) thumb.getParent()).getPaddingTop() + 120, thumb.getTop());
    }
}
