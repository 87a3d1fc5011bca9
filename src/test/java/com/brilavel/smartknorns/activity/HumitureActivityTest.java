package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.PlugStandIn;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The humiture screen shows the readings the plug's sensor module answers to its poll. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HumitureActivityTest {

    private static final String MAC = "ac-cf-23-00-00-01";

    @Test
    public void showsTheModulesAnswer() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        DeviceModel device = new DeviceModel();
        device.setMac(MAC);
        device.setPassword("nopassword");
        DeviceDao.saveDevice(context, device);
        Intent intent = new Intent(context, HumitureActivity.class).putExtra("mac", MAC)
                .putExtra("pwd", "nopassword").putExtra("isDirect", false);
        ActivityController<HumitureActivity> controller = Robolectric.buildActivity(HumitureActivity.class, intent).setup();
        HumitureActivity screen = controller.get();

        // the module's answer arrives over XMPP
        EventBus.getDefault().post(new XmppConnectionEvent(
                "wan_device%" + MAC + "%nopassword%check#3032#status#temp#23.5#hum#41.0#lum#2%uack"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("23", ((TextView) screen.findViewById(R.id.humiture_temp)).getText().toString());
        assertEquals("41", ((TextView) screen.findViewById(R.id.humiture_humidity)).getText().toString());
        // the screen is left: its poll of the plug stops, and no later test's plug of this mac gets it
        controller.pause().stop().destroy();
    }

    @Test
    public void showsTheModulesNewReadingAfterTheRenameScreenIsLeft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        PlugStandIn plug = PlugStandIn.start(MAC, PlugStandIn.PORT);
        try {
            DeviceModel device = new DeviceModel();
            device.setMac(MAC);
            device.setPassword("nopassword");
            device.setIp(PlugStandIn.host());
            DeviceDao.saveDevice(context, device);
            Intent intent = new Intent(context, HumitureActivity.class).putExtra("mac", MAC)
                    .putExtra("pwd", "nopassword").putExtra("isDirect", false);
            ActivityController<HumitureActivity> controller = Robolectric.buildActivity(HumitureActivity.class, intent).setup();
            TextView temp = controller.get().findViewById(R.id.humiture_temp);
            assertEquals("23", shown(temp, "23"));

            // the rename screen opens over it, the module warms up meanwhile, and the rename screen is left
            shadowOf(controller.get()).clickMenuItem(0);
            assertEquals(UpdateTitleActivity.class.getName(),
                    shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
            controller.pause().stop();
            plug.measure(26.5, 45, 2);
            controller.restart().resume();
            assertEquals("26", shown(temp, "26"));
            controller.pause().stop().destroy();
        } finally {
            plug.stop();
        }
    }

    /** The text once it shows the expected one, or what it shows after the poll's 3 s and a little. */
    private static String shown(TextView text, String expected) throws InterruptedException {
        for (int i = 0; i < 50 && !expected.contentEquals(text.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text.getText().toString();
    }
}
