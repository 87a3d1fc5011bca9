/*
 * Switches a plug on through the cloud. CloudStandIn runs the server side with XMPP, the plug from
 * PlugStandIn joins it, and the phone logs in through XMPPUtil. Smart2Thread then sends the open
 * command to the plug's XMPP address. The reply arrives as a sticky XmppConnectionEvent on
 * EventBus, which the test polls, and the plug's relay state confirms the switch. The login must
 * be complete and any old sticky event removed before the thread starts.
 */
package com.brilavel.smartknorns.commonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.standin.CloudStandIn;
import com.brilavel.standin.PlugStandIn;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The control job through the cloud: needs prosody (Debian package) for the XMPP server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Smart2ThreadTest {

    private static final String PLUG_MAC = "ac-cf-23-00-00-01";

    @Test
    public void plugOfLoggedInPhoneIsSwitchedOnThroughTheCloud() throws Exception {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        // Gives the phone a fixed Android ID before anything logs in.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-0001");
        CloudStandIn cloud = CloudStandIn.start();
        PlugStandIn plug = PlugStandIn.start(PLUG_MAC, PlugStandIn.PORT);
        try {
            cloud.startXmpp();
            plug.joinCloud(CloudStandIn.XMPP_PORT);

            // the plug as the add-device screens store it
            DeviceModel model = new DeviceModel();
            model.setMac(PLUG_MAC);
            model.setPassword("nopassword");
            model.setVersion(3);
            DeviceDao.saveDevice(context, model);
            // Reads the plug back, so the model carries what the database stored, such as its
            // password.
            model = DeviceDao.getDeviceByMac(context, PLUG_MAC);

            // the phone logs in to the cloud (registering its account the first time)
            XMPPUtil.getInstance(context).initXMPPConnect();
            // Polls for up to ten seconds until NetUtil.isNetConnect turns true, which the test
            // takes to mean the login is done.
            for (int i = 0; i < 100 && !NetUtil.isNetConnect(); i++) {
                Thread.sleep(100);
            }
            assertTrue(NetUtil.isNetConnect());

            // what DeviceDetailActivity.doSwitch sends when the plug is off and the phone online
            String phoneMac = NetUtil.getMacAddress(context).replaceAll(":", "-");
            String message = "wan_phone%" + phoneMac + "%" + model.getPassword() + "%open%relay";
            // The plug's XMPP address: its MAC at CommonMap.XMPPSERVERADDRESS.
            String topic = PLUG_MAC + "@" + CommonMap.XMPPSERVERADDRESS;
            // Removes any sticky event left from earlier, so the loop below sees only this reply.
            EventBus.getDefault().removeStickyEvent(XmppConnectionEvent.class);
            new Smart2Thread(message, topic, context, phoneMac, new Handler(Looper.getMainLooper()), model, "", null).start();

            XmppConnectionEvent answer = null;
            for (int i = 0; i < 100 && answer == null; i++) {
                Thread.sleep(100);
                answer = EventBus.getDefault().getStickyEvent(XmppConnectionEvent.class);
            }
            assertNotNull(answer);
            assertEquals("open", plug.getRelayState());
            // as DeviceDetailActivity.doReceviMsg/handleMessage read a relay answer
            String[] fields = answer.msg.split("%");
            assertEquals(PLUG_MAC, fields[1]);
            assertTrue(answer.msg.startsWith("wan_device") && answer.msg.contains("rack"));
            assertEquals("open", fields[3]);
        } finally {
            // Releases the XMPP connection before the servers it talks to are stopped.
            XMPPUtil.getInstance(context).releaseConnection();
            plug.stop();
            cloud.stop();
        }
    }
}
