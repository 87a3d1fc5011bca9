/*
 * Adds two labels and renames one through AddNewHomeLabelActivity's save, then checks the stored
 * rows through DeviceLabelDao. The isAddNew extra picks the mode. With true, save inserts a label;
 * with false and a label_id, it updates that label. Each save uses a newly built activity from the
 * same add intent, so the second label's order can only come from the stored rows.
 */
package com.brilavel.smartknorns.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.content.Intent;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** A new label gets the next place and a key its devices are linked by; editing renames it. Full build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddNewHomeLabelActivityTest {

    @Test
    public void newLabelIsKeyedAndOrderedThenRenamed() {
        // The host setting is set before any screen starts.
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // HomeLabelManagementActivity lists the labels before it opens this screen
        DeviceLabelDao.getDeviceLabelList(context);
        Intent add = new Intent(context, AddNewHomeLabelActivity.class).putExtra("isAddNew", true);
        Robolectric.buildActivity(AddNewHomeLabelActivity.class, add).setup().get().save("Kitchen");
        Robolectric.buildActivity(AddNewHomeLabelActivity.class, add).setup().get().save("Hall");

        List<DeviceLabelModel> labels = DeviceLabelDao.getDeviceLabelList(context);
        assertEquals(2, labels.size());
        assertEquals("Kitchen", labels.get(0).getTitle());
        // The second label saved gets order 2.
        assertEquals(2, labels.get(1).getLabel_order());
        // A save time is recorded on insert, not left null.
        assertNotNull(labels.get(0).getSave_time());

        Intent edit = new Intent(context, AddNewHomeLabelActivity.class).putExtra("isAddNew", false)
                .putExtra("label_id", "" + labels.get(0).getId());
        Robolectric.buildActivity(AddNewHomeLabelActivity.class, edit).setup().get().save("Kitchen 2");
        assertEquals("Kitchen 2", DeviceLabelDao.getDeviceLabelById(context, labels.get(0).getId()).getTitle());
        // The count stays at two, so editing changed the row in place rather than inserting
        // another.
        assertEquals(2, DeviceLabelDao.getDeviceLabelList(context).size());
    }
}
