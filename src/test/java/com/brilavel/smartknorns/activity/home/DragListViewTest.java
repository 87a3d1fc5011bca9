/*
 * Checks that DragListView's static turnToNormal closes an open delete row. The test sets the
 * static mPointChild, mLayoutParams and isDeleteShown fields directly, as a row whose content is
 * shifted 60 px left. It expects the margin back at 0 and the flag cleared. Being static, these
 * fields keep their values for later tests in the same JVM.
 */
package com.brilavel.smartknorns.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragListViewTest {

    @Test
    public void turnToNormalHidesTheShownDeleteButton() {
        // a row opened for delete, as HomeLabelManagementAdapter opens it
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        row.addView(content, new LinearLayout.LayoutParams(100, 10));
        DragListView.mPointChild = row;
        // Must be the content's own params object, or the reset margin would never reach the view.
        DragListView.mLayoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        DragListView.mLayoutParams.leftMargin = -60;
        DragListView.isDeleteShown = true;

        DragListView.turnToNormal();

        assertEquals(0, ((LinearLayout.LayoutParams) content.getLayoutParams()).leftMargin);
        assertFalse(DragListView.isDeleteShown);
    }
}
