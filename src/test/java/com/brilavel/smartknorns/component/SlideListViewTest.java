/*
 * Swipes rows of a SlideListView and checks the R.id.delete view in each row. A left swipe shows
 * it, and a swipe on another row while one is shown only hides the shown one. turnToNormal hides
 * it again. The helpers build MotionEvents and send a down, move, up sequence to the list.
 */
package com.brilavel.smartknorns.component;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlideListViewTest {

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * A single move jumps straight from the start to the end, with no steps in between.
     */
    private static void swipe(SlideListView list, float fromX, float toX, float y) {
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, y));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toX, y));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toX, y));
    }

    /**
     * Finds the button through the row's on-screen child, so the list must already be laid out.
     */
    private static View delete(SlideListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.delete);
    }

    @Test
    public void swipingLeftShowsTheRowsDeleteButtonOneRowAtATime() {
        SlideListView list = new SlideListView(RuntimeEnvironment.getApplication());
        // Two rows, each 400 by 100, with the delete view starting hidden.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 2; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(parent.getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(400, 100));
                TextView delete = new TextView(parent.getContext());
                delete.setId(R.id.delete);
                delete.setVisibility(View.GONE);
                row.addView(delete);
                return row;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);

        // A 200 px drag to the left at y 50, inside row 0, which spans 0 to 100.
        swipe(list, 300, 100, 50);
        assertEquals(View.VISIBLE, delete(list, 0).getVisibility());

        // Touching another row first only hides the shown button.
        swipe(list, 300, 100, 150);
        assertEquals(View.GONE, delete(list, 0).getVisibility());
        assertEquals(View.GONE, delete(list, 1).getVisibility());
        // The same swipe again, with no button shown now, reveals row 1's button.
        swipe(list, 300, 100, 150);
        assertEquals(View.VISIBLE, delete(list, 1).getVisibility());

        list.turnToNormal();
        // turnToNormal hides the shown button without any touch input.
        assertEquals(View.GONE, delete(list, 1).getVisibility());
    }
}
