package com.brilavel.smartknorns.activity.config.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.activity.config.model.APConfig;
import com.brilavel.smartknorns.activity.config.model.devices.K2Device;
import com.brilavel.smartknorns.activity.config.model.devices.MiniKDevice;
import com.brilavel.smartknorns.activity.home.ConfigSelectLabelActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.CloudStandIn;
import com.brilavel.standin.PlugStandIn;
import com.brilavel.standin.SmartConfigPlugStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

/**
 * A config run whose device never answers ends after the 100 s progress on the fail screen. Smart
 * config ("Configure Wi-Fi" of the mini plug) with the router's key adds the plug waiting for it;
 * with another key the plug keeps waiting and the run ends on the fail screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigProcessingActivityTest {

    static {
        // no stand-in plug listens there, so the AP config never gets an answer
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
    }

    @Test
    public void noAnswerWithin100Seconds_leadsToTheFailScreen() throws Exception {
        assertEquals("127.0.0.1", CommonMap.DEVICEIP_GENERATION_2);
        // the phone id the screens use as the phone's MAC
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        K2Device device = new K2Device();
        device.setConfigMethod(new APConfig());
        device.setConfigSsid("home");
        device.setWiFiKey("secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigProcessingActivity.class);
        intent.putExtra("device", device);
        ConfigProcessingActivity activity = Robolectric.buildActivity(ConfigProcessingActivity.class, intent).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(101, TimeUnit.SECONDS);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigFailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((K2Device) next.getSerializableExtra("device")).isCurrentAPMode());
        assertTrue(activity.isFinishing());
        // its network check: the phone's address and the country, city and ISP known for it
        CloudStandIn cloud = CloudStandIn.start();
        try {
            cloud.web.network(PlugStandIn.host(), "China", "Shenzhen", "Telecom");
            Activity fail = Robolectric.buildActivity(ConfigFailActivity.class, next).setup().get();
            AppStart.tap(fail, fail.findViewById(R.id.btn_net_detection));
            Activity check = Robolectric.buildActivity(NetworkDetectionActivity.class,
                    shadowOf(fail).getNextStartedActivity()).setup().get();
            AppStart.tap(check, check.findViewById(R.id.detection));
            TextView isp = check.findViewById(R.id.isp);
            for (int i = 0; i < 100 && isp.getText().toString().trim().isEmpty(); i++) {
                pass(50);
            }
            assertEquals(PlugStandIn.host(), ((TextView) check.findViewById(R.id.outnetip)).getText().toString());
            assertEquals("China Shenzhen Telecom", isp.getText().toString());
        } finally {
            cloud.stop();
        }
    }

    private static final String PLUG = "ac-cf-23-00-00-09";
    public static final String BSSID = "a4:56:02:00:00:01";

    @Test
    public void smartConfigWithTheRoutersKey_addsTheWaitingPlug() throws Exception {
        SmartConfigPlugStandIn plug = SmartConfigPlugStandIn.start(PLUG, BSSID, "homekey1");
        try {
            Activity processing = configureWiFi("homekey1");
            for (int i = 0; i < 200 && DeviceDao.getDeviceByMac(processing, PLUG) == null; i++) {
                pass(50);
            }
            DeviceModel added = DeviceDao.getDeviceByMac(processing, PLUG);
            assertEquals(3, added.getVersion());
            assertEquals("nopassword", added.getPassword());
            pass(5000);
            assertEquals(processing.getString(R.string.configuration_successful_1295), ShadowToast.getTextOfLatestToast());
        } finally {
            plug.stop();
        }
    }

    @Test
    public void thePlugAddedAndNamed_opensTheLabelScreenOnce() throws Exception {
        SmartConfigPlugStandIn plug = SmartConfigPlugStandIn.start(PLUG, BSSID, "homekey1");
        try {
            Activity processing = configureWiFi("homekey1");
            for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof RenameDialog); i++) {
                pass(50);
            }
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.inputView)).setText("Hall lamp");
            AppStart.tap(processing, rename.findViewById(R.id.okBtn));
            pass(1000);
            int labels = 0;
            for (Intent next; (next = shadowOf(processing).getNextStartedActivity()) != null; ) {
                labels += next.getComponent().getClassName().equals(ConfigSelectLabelActivity.class.getName()) ? 1 : 0;
            }
            assertEquals(1, labels);
        } finally {
            plug.stop();
        }
    }

    @Test
    public void smartConfigWithAnotherKey_endsOnTheFailScreen() throws Exception {
        SmartConfigPlugStandIn plug = SmartConfigPlugStandIn.start(PLUG, BSSID, "homekey1");
        try {
            Activity processing = configureWiFi("homekey2");
            // the key sent and the heartbeat asked a few times
            pass(3000);
            shadowOf(Looper.getMainLooper()).idleFor(101, TimeUnit.SECONDS);

            Intent next = shadowOf(processing).getNextStartedActivity();
            assertEquals(ConfigFailActivity.class.getName(), next.getComponent().getClassName());
            assertNull(DeviceDao.getDeviceByMac(processing, PLUG));
            Activity fail = Robolectric.buildActivity(ConfigFailActivity.class, next).setup().get();
            assertEquals("Configuration failed", ((TextView) fail.findViewById(R.id.commonheadertitle)).getText().toString());
            // AP configuration: its help's Next goes on only once the box is ticked
            AppStart.tap(fail, fail.findViewById(R.id.btn_other));
            Activity help = Robolectric.buildActivity(APConfigHelpActivity.class,
                    shadowOf(fail).getNextStartedActivity()).setup().get();
            AppStart.tap(help, help.findViewById(R.id.btn_next));
            assertNull(shadowOf(help).getNextStartedActivity());
            AppStart.tap(help, help.findViewById(R.id.checkbox));
            AppStart.tap(help, help.findViewById(R.id.btn_next));
            assertEquals(ConfigChooseWiFiActivity.class.getName(),
                    shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        } finally {
            plug.stop();
        }
    }

    /**
     * With the phone on the Wi-Fi "home" (its router, as the phone itself, at the host setting's
     * address): the mini plug's "Configure Wi-Fi", the key typed, next; the processing screen.
     */
    public static Activity configureWiFi(String key) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        InetAddress here = InetAddress.getByName(PlugStandIn.host());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setBSSID(BSSID);
        shadowOf(wifi).setInetAddress(here);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifi);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = dhcp.gateway = ByteBuffer.wrap(here.getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        shadowOf(wm).setDhcpInfo(dhcp);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);

        Activity select = Robolectric.buildActivity(ConfigSelectActivity.class,
                new Intent(app, ConfigSelectActivity.class).putExtra("device", new MiniKDevice())).setup().get();
        select.findViewById(R.id.btn_smart_config).performClick();
        Activity choose = Robolectric.buildActivity(ConfigChooseWiFiActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        ((EditText) choose.findViewById(R.id.edit_key)).setText(key);
        choose.findViewById(R.id.btn_next).performClick();
        return Robolectric.buildActivity(ConfigProcessingActivity.class, shadowOf(choose).getNextStartedActivity())
                .setup().get();
    }

    /** Lets ms pass: the app's threads in real time, the main looper's clock as far. */
    private static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }
}
