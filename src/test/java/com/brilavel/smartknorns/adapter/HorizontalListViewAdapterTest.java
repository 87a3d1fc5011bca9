/*
 * Checks that HorizontalListViewAdapter draws each month map as a column. The first child shows
 * the "electrict_power_user" value and the second the "electrict_power_mother_text" name. A column
 * handed back as convertView must be refilled for its new position.
 */
package com.brilavel.smartknorns.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HorizontalListViewAdapterTest {

    /**
     * Builds one row under the exact keys the adapter reads; the values stay strings and are shown
     * as given.
     */
    private static HashMap<String, Object> month(String use, String name) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("electrict_power_user", use);
        map.put("electrict_power_mother_text", name);
        return map;
    }

    @Test
    public void eachMonthBecomesAColumnOfUseOverName() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        list.add(month("12.5", "1月"));
        list.add(month("0.0", "2月"));
        HorizontalListViewAdapter adapter = new HorizontalListViewAdapter(RuntimeEnvironment.getApplication(), list);

        assertEquals(2, adapter.getCount());
        // Position 1 with a null convertView makes a new column, so its children must hold "0.0"
        // over "2月".
        ViewGroup column = (ViewGroup) adapter.getView(1, null, null);
        assertEquals("0.0", ((TextView) column.getChildAt(0)).getText().toString());
        assertEquals("2月", ((TextView) column.getChildAt(1)).getText().toString());
        // A recycled column shows the row it is given.
        adapter.getView(0, column, null);
        // Position 0 writes "12.5" into the same column object that held "0.0", proving that the
        // view is rewritten rather than kept stale.
        assertEquals("12.5", ((TextView) column.getChildAt(0)).getText().toString());
    }
}
