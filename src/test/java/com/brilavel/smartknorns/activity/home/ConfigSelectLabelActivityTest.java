/*
 * Assigns a configured device to a label through ConfigSelectLabelActivity and checks the label's
 * order table afterwards. The test seeds a label with save time 1700000000 and a device shortcut
 * for the MAC passed in the intent. Every order lookup uses that save-time string as the label's
 * id. Clicking the first list row must add exactly one order row and finish the activity.
 */
package com.brilavel.smartknorns.activity.home;

import org.junit.Before;
import android.provider.Settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.dao.LabelDeviceOrderDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigSelectLabelActivityTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    @Test
    public void pickedLabelGetsTheConfiguredDevice() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceLabelModel label = new DeviceLabelModel();
        label.setTitle("Kitchen");
        // This save time is also the id every LabelDeviceOrderDao lookup below uses.
        label.setSave_time("1700000000");
        DeviceLabelDao.saveDeviceLabel(context, label);
        ShortCutModel shortcut = new ShortCutModel();
        shortcut.setDeviceMac("28-d9-8a-00-00-01");
        shortcut.setShortcutType("device");
        // A shortcut for the same MAC as the intent extra, so the screen has a device to place.
        ShortcutDao.saveShortcut(context, shortcut);
        // the home grid reads the label's order first, which makes its table
        LabelDeviceOrderDao.findAllByDevideLabelId(context, "1700000000");

        Intent intent = new Intent(context, ConfigSelectLabelActivity.class).putExtra("mac", "28-d9-8a-00-00-01");
        ConfigSelectLabelActivity activity = Robolectric.buildActivity(ConfigSelectLabelActivity.class, intent).setup().get();
        // The cast requires the screen's content view to be a ListView sitting directly in the
        // content frame.
        ListView labels = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A null view and id 0 still run the item click listener for row 0.
        labels.performItemClick(null, 0, 0);

        // Exactly one row under the save-time id means the device was linked once.
        assertEquals(1, LabelDeviceOrderDao.findAllByDevideLabelId(context, "1700000000").size());
        assertTrue(activity.isFinishing());
    }
}
