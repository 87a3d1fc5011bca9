/*
 * Drives AutoListView's paging. With the footer in view, an idle scroll calls
 * OnLoadListener.onLoad when the last result filled a page. Once a batch comes back smaller than
 * the page size, it stops calling.
 */
package com.brilavel.smartknorns.component;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoListViewTest {

    /**
     * Counts onLoad calls; it is a field because the anonymous listener cannot change a local.
     */
    private int loads;

    @Test
    public void reachingTheEndLoadsMoreUntilABatchComesBackShort() {
        AutoListView list = new AutoListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.setPageSize(3);
        list.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loads++;
            }
        });
        // A 2000 px tall layout puts all three rows and the footer on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 2000);

        // The footer is in view: a full page was loaded, so the next one is asked for once.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A second idle event before onLoadComplete adds no load, so a request in flight blocks
        // another.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads);

        list.onLoadComplete();
        // Three results equal the page size of 3, so more may follow.
        list.setResultSize(3);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads);

        // A short batch means everything is loaded.
        list.onLoadComplete();
        list.setResultSize(1);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads);
    }
}
