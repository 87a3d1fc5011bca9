package com.brilavel.smartknorns.activity;

import org.junit.Before;
import android.provider.Settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AddDelayMiniRepeatActivityTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    @Test
    public void pickedRepeatCountReplacesTheOldOne() {
        boolean[] isCheck = new boolean[25];
        isCheck[0] = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDelayMiniRepeatActivity.class);
        intent.putExtra("isCheck", isCheck);
        AddDelayMiniRepeatActivity activity = Robolectric.buildActivity(AddDelayMiniRepeatActivity.class, intent).setup().get();

        ((ListView) activity.findViewById(R.id.selectionlistview)).performItemClick(null, 5, 5);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        boolean[] expected = new boolean[25];
        expected[5] = true;
        assertArrayEquals(expected, shadow.getResultIntent().getExtras().getBooleanArray("isCheck"));
    }

    @Test
    public void aFingerOnTheMiniDelaysRowWordsOpensItsTimePickerAndItsRepeatDays() {
        DeviceModel plug = new DeviceModel();
        plug.setMac("ac-cf-23-00-00-31");
        DeviceDao.saveDevice(RuntimeEnvironment.getApplication(), plug);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewDelayMiniActivity.class)
                .putExtra("mac", "ac-cf-23-00-00-31").putExtra("delay_repeat_value", new boolean[25]);
        AddNewDelayMiniActivity delay = Robolectric.buildActivity(AddNewDelayMiniActivity.class, intent).setup().get();

        AppStart.tap(delay, delay.findViewById(R.id.delay_mini_after_opentxt));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        AppStart.tap(delay, ((ViewGroup) delay.findViewById(R.id.mini_layout)).getChildAt(0));
        assertEquals(AddDelayMiniRepeatActivity.class.getName(),
                shadowOf(delay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMiniKDelayOpensWithNoPickerAndItsCancelKeepsTheTime() {
        // the app runs under its main screen, whose resources the delay's words read
        Robolectric.buildActivity(MainActivity.class).setup();
        // as the MiniK screen opens a new delay
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDelayMiniActivity.class).putExtra("mac", "ac-cf-23-00-00-32")
                .putExtra("delay_open_time_value", "10").putExtra("delay_close_time_value", "30")
                .putExtra("openState", true).putExtra("closeState", true).putExtra("isOpenUp", true);
        AddDelayMiniActivity delay = Robolectric.buildActivity(AddDelayMiniActivity.class, intent).setup().get();
        View picker = delay.findViewById(R.id.timepicker_main);
        TextView closeLater = (TextView) delay.findViewById(R.id.delay_close_time);
        String time = closeLater.getText().toString();
        assertFalse(picker.isShown());

        AppStart.tap(delay, closeLater);
        assertTrue(picker.isShown());
        AppStart.tap(delay, delay.findViewById(R.id.timerset_set_cancel));
        assertFalse(picker.isShown());
        assertEquals(time, closeLater.getText().toString());
    }
}
