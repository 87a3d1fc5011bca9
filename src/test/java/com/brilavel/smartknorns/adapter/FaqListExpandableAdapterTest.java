/*
 * Checks that FaqListExpandableAdapter shows each question as a group and its answer maps as the
 * group's children. Each answer list holds one map with the text under "faq_item". Group and child
 * views are asked for with a null convertView and a null parent, and each is checked as a bare
 * TextView.
 */
package com.brilavel.smartknorns.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaqListExpandableAdapterTest {

    @Test
    public void faqGroupsAreQuestionsAndChildrenTheirAnswers() {
        List<String> questions = new ArrayList<String>();
        questions.add("q1");
        questions.add("q2");
        // answers.get(i) belongs to questions.get(i), so group 1 ("q2") owns the single map
        // holding "a2".
        List<List<Map<String, Object>>> answers = new ArrayList<List<Map<String, Object>>>();
        for (String a : new String[]{"a1", "a2"}) {
            List<Map<String, Object>> one = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("faq_item", a);
            one.add(map);
            answers.add(one);
        }
        // The adapter takes the context, then the group list, then the parallel list of child
        // lists.
        FaqListExpandableAdapter adapter = new FaqListExpandableAdapter(RuntimeEnvironment.getApplication(), questions, answers);

        assertEquals(2, adapter.getGroupCount());
        // The child count of group 1 is the size of its list, which is one map.
        assertEquals(1, adapter.getChildrenCount(1));
        // The cast shows that the group view is itself the TextView, not a layout wrapping one.
        assertEquals("q2", ((TextView) adapter.getGroupView(1, false, null, null)).getText().toString());
        assertEquals("a2", ((TextView) adapter.getChildView(1, 0, true, null, null)).getText().toString());
    }
}
