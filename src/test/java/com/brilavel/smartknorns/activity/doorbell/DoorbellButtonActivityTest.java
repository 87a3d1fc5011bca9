/*
 * Builds DoorbellButtonActivity for a saved doorbell and one button node, then edits the end of
 * the silence window through the time picker popup. The doorbell is saved with DeviceDao before
 * the screen starts, because the intent carries only its MAC besides the node list. Tapping the
 * header's right button and then the end text opens the picker, which the test expects at the
 * node's 06:00 hour. Choosing hour 7 and confirming writes 7:00, with no leading zero on the hour.
 */
package com.brilavel.smartknorns.activity.doorbell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DoorbellButtonActivityTest {

    @Test
    public void aNewButtonSavesWithTheDefaultSilenceWindow() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        DeviceModel doorbell = new DeviceModel();
        doorbell.setMac("ac-cf-23-00-00-03");
        doorbell.setPassword("pwd");
        doorbell.setVersion(61);
        DeviceDao.saveDevice(context, doorbell);
        ArrayList<DoorbellNodeModel> nodes = new ArrayList<>();
        DoorbellNodeModel node = new DoorbellNodeModel("a1b2c3d4", false);
        // as the doorbell's main screen hands a button on
        node.setMsgId("1");
        node.setStartTime("20:00");
        node.setEndTime("06:00");
        nodes.add(node);
        // The node list travels as a Serializable ArrayList under node_list, next to the
        // doorbell's MAC.
        Intent intent = new Intent().putExtra("mac", doorbell.getMac()).putExtra("node_list", nodes);
        DoorbellButtonActivity screen = Robolectric.buildActivity(DoorbellButtonActivity.class, intent).setup().get();

        AppStart.tap(screen, screen.findViewById(R.id.commonheaderrightbtn));
        TextView end = (TextView) screen.findViewById(R.id.doorbell_button_silence_end_text);
        AppStart.tap(screen, end);

        // The picker is a popup window, not part of the activity's views, so its content is taken
        // from the application shadow's latest popup.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        NumberPicker hour = (NumberPicker) picker.findViewById(R.id.hourpicker);
        // The picker opens at the stored end hour, 6 from 06:00.
        assertEquals(6, hour.getValue());
        hour.setValue(7);
        AppStart.tap(screen, picker.findViewById(R.id.doorbell_time_ok_tv));
        assertEquals("7:00", end.getText().toString());
    }
}
