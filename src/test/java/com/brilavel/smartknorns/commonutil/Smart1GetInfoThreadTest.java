/*
 * Sets, edits and deletes timers and a delay on the plug's local network against a plug started by
 * PlugStandIn, then reads the list back. send builds each write as a Smart1Thread and requires a
 * reply. await starts a thread and pumps the main looper until the handler records a message.
 * Smart1GetInfoThread then reports the result as a DeviceInfoModel. The device is saved and
 * HOST_SETTING is pointed at loopback before any thread runs.
 */
package com.brilavel.smartknorns.commonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.standin.PlugStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The timer list on the plug's own network: what the timer screens send, as the detail screen reads it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Smart1GetInfoThreadTest {

    /**
     * The same MAC is saved in the database, given to the plug and placed in every command.
     */
    private static final String MAC = "ac-cf-23-00-00-01";

    /**
     * One-slot array, so the handler lambda can store the reply; await clears it before each run.
     */
    private final Message[] answer = new Message[1];
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        // Message.obtain(msg) copies the message because the looper recycles the original once
        // dispatch returns.
        answer[0] = Message.obtain(msg);
        return true;
    });

    private Message await(Thread thread) throws InterruptedException {
        answer[0] = null;
        thread.start();
        // Polls up to 200 times at 50 ms, about ten seconds, idling the paused main looper each
        // round so that the handler actually runs.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer[0]);
        return answer[0];
    }

    /** As TimerSetActivity, TimerActivity and DelaySettingActivity send it off the cloud (cmd5). */
    private void send(DeviceModel model, String value) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Message sent = await(new Smart1Thread("wan_phone%" + MAC + "%" + model.getPassword() + "%" + value + "%timer",
                "", "", handler, 45398, false, context, model.getIp()));
        // Every write must come back with arg1 111 before the next command goes out.
        assertEquals(111, sent.arg1);
    }

    @Test
    public void timersAndDelaySetAndDeletedAreTheListTheDetailScreenReads() throws Exception {
        // Points HOST_SETTING at loopback, matching the plug address saved in the model.
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        DeviceModel model = new DeviceModel();
        model.setMac(MAC);
        model.setPassword("nopassword");
        model.setVersion(2);
        model.setIp("127.0.0.1");
        DeviceDao.saveDevice(context, model);
        PlugStandIn plug = PlugStandIn.start(MAC, PlugStandIn.PORT);
        try {
            send(model, "alarm#101#y#2030-01-07-08:00:00#y#2030-01-07-09:30:00#n#2,4#set#relay");
            send(model, "alarm#102#y#2030-01-07-20:15:00#y#2030-01-07-22:45:00#y#0#set#relay");
            // an edit keeps the id
            send(model, "alarm#101#y#2030-01-07-07:05:00#y#2030-01-07-09:30:00#n#2,4#set#relay");
            // Id 1023 is the delay rather than a timer; its close time of 10:00 comes back below
            // through getDelayTime.
            send(model, "alarm#1023#y#125#n#2030-01-07-10:00:00#y#0#set#relay");
            // Deletes 102 using placeholder fields and unset, which leaves timer 101 and the
            // delay.
            send(model, "alarm#102#en#opentime#openEn#closetime#closeEn#repart#unset#relay%timer");

            // DeviceDetailActivity.checkData off the cloud
            Message info = await(new Smart1GetInfoThread("wan_phone%" + MAC + "%nopassword%check#total%timer", handler,
                    45398, "wan_phone%" + MAC + "%nopassword%", "wan_phone%" + MAC + "%nopassword%check%brmode",
                    false, context, model.getIp(), model, true));
            assertEquals(113, info.arg1);
            DeviceInfoModel device = (DeviceInfoModel) info.obj;
            // Two entries: timer 101 in slot 0 and the delay's slot 1. Timer 102 is gone, and the
            // edit of 101 did not add a third entry.
            assertEquals(2, device.getTimerListLength());
            assertTrue(device.getTimerList()[0], device.getTimerList()[0]
                    .startsWith("alarm#101#y#2030-01-07-07:05:00#y#2030-01-07-09:30:00#n#2,4#"));
            // the delay's slot stays empty in the list; its close time is the detail screen's delay
            assertEquals(null, device.getTimerList()[1]);
            assertEquals("2030-01-07-10:00:00----n", device.getDelayTime());
            // The same call also reports the plug's soft version and relay state next to the
            // timers.
            assertEquals(plug.getSoftVersion(), device.getSoftV());
            assertEquals("open", device.getBrState());

            // Unsetting 1023 removes the delay, so the list drops to one entry and getDelayTime
            // reads empty.
            send(model, "alarm#1023#y#2013#y#2013#y#0#unset#relay");
            device = (DeviceInfoModel) await(new Smart1GetInfoThread("wan_phone%" + MAC + "%nopassword%check#total%timer",
                    handler, 45398, "wan_phone%" + MAC + "%nopassword%", "wan_phone%" + MAC + "%nopassword%check%brmode",
                    false, context, model.getIp(), model, true)).obj;
            assertEquals(1, device.getTimerListLength());
            assertEquals("", device.getDelayTime());
        } finally {
            // Stops the plug even when an assertion fails, which frees its port for later tests.
            plug.stop();
        }
    }
}
