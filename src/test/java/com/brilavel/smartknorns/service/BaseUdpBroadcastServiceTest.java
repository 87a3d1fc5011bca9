package com.brilavel.smartknorns.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brilavel.smartknorns.activity.CreateKlightGroupActivity;
import com.brilavel.smartknorns.activity.k2light.K2LightCreateGroupActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.DeviceStandIn;
import com.brilavel.standin.PlugStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The LAN job: the plug is found by the heartbeat scan and switched directly. Needs the app's
 * resources (a found device gets its default name): runs in the full build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseUdpBroadcastServiceTest {

    /**
     * Each test starts only the devices whose macs it needs.
     */
    private static final String PLUG_MAC = "ac-cf-23-00-00-02";
    private static final String LIGHT_MAC = "ac-cf-23-00-00-04";
    private static final String BULB_MAC = "ac-cf-23-00-00-03";

    @Test
    public void plugFoundOnTheLanIsSwitchedOnDirectly() throws Exception {
        // Host property and network state are set before anything is started.
        Context context = onWifi();
        PlugStandIn plug = PlugStandIn.start(PLUG_MAC, PlugStandIn.PORT);
        ServiceController<BaseUdpBroadcastService> service = Robolectric.buildService(BaseUdpBroadcastService.class).create();
        try {
            context.sendBroadcast(new Intent(CommonMap.UDPBROADCASTNAME).putExtra("msgBody", "startScan"));
            // Idling delivers the broadcast to the service's receiver on the main looper; the scan
            // runs on from there, hence the polling below.
            shadowOf(Looper.getMainLooper()).idle();
            DeviceModel model = null;
            // Up to 100 checks 100 ms apart, about 10 s, ending as soon as the plug's row exists.
            for (int i = 0; i < 100 && model == null; i++) {
                Thread.sleep(100);
                model = DeviceDao.getDeviceByMac(context, PLUG_MAC);
            }
            assertNotNull(model);
            // The stored ip is the loopback address the plug answered from.
            assertEquals("127.0.0.1", model.getIp());

            // what DeviceDetailActivity.doSwitch sends on the LAN when the plug is off
            final Message[] answer = new Message[1];
            // The handler keeps a copy from Message.obtain because the looper recycles the
            // original once handling returns.
            Handler handler = new Handler(Looper.getMainLooper(), msg -> {
                answer[0] = Message.obtain(msg);
                return true;
            });
            // Fields are joined by %: a fixed prefix, the mac, the stored password, the wanted
            // state "open" and the target "relay".
            String message = "wan_phone%" + PLUG_MAC + "%" + model.getPassword() + "%open%relay";
            // Sent to the ip the scan stored, so the exchange works only if discovery recorded the
            // right address.
            new Smart1Thread(message, "", "", handler, 45398, false, context, model.getIp(), true).start();
            // The looper is idled inside the poll because the reply reaches the handler through
            // the main looper.
            for (int i = 0; i < 100 && answer[0] == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(answer[0]);
            // The plug's own relay state confirms the command arrived, apart from the reply
            // checked below.
            assertEquals("open", plug.getRelayState());
            // as DeviceDetailActivity.handleMessage reads a relay answer (arg1 111)
            String reply = "" + answer[0].obj;
            assertEquals(111, answer[0].arg1);
            assertTrue(reply.startsWith("lan_device") && reply.contains("rack"));
            // The fourth %-separated field of the reply carries the relay state.
            assertEquals("open", reply.split("%")[3]);
        } finally {
            context.sendBroadcast(new Intent(CommonMap.UDPBROADCASTNAME).putExtra("msgBody", "stopScan"));
            shadowOf(Looper.getMainLooper()).idle();
            service.destroy();
            plug.stop();
        }
    }

    /** A plug of the account with modules in its slots: the heartbeat scan gives them their tiles. */
    @Test
    public void modulesOfAPlugOnTheLanGetTiles() throws Exception {
        Context context = onWifi();
        // The plug is on the account with version 2 before the scan starts.
        onTheAccount(context, PLUG_MAC, 2);
        PlugStandIn plug = PlugStandIn.start(PLUG_MAC, PlugStandIn.PORT, 2);
        ServiceController<BaseUdpBroadcastService> service = Robolectric.buildService(BaseUdpBroadcastService.class).create();
        try {
            context.sendBroadcast(new Intent(CommonMap.UDPBROADCASTNAME).putExtra("msgBody", "startScan"));
            shadowOf(Looper.getMainLooper()).idle();
            List<String> modules = ShortcutDao.getShortList(context, PLUG_MAC);
            // Polls until two module entries exist under the plug's mac, about 10 s at most.
            for (int i = 0; i < 100 && modules.size() < 2; i++) {
                Thread.sleep(100);
                modules = ShortcutDao.getShortList(context, PLUG_MAC);
            }
            // the slots the scan reads: the USB side's humiture module, the UART side's IR module
            assertEquals(Arrays.asList("tp_module", "ir_module"), modules);
        } finally {
            context.sendBroadcast(new Intent(CommonMap.UDPBROADCASTNAME).putExtra("msgBody", "stopScan"));
            shadowOf(Looper.getMainLooper()).idle();
            service.destroy();
            plug.stop();
        }
    }

    /** A KLight and a K2 bulb on the LAN: the heartbeat scan gives each to its group screen. */
    @Test
    public void lightsFoundOnTheLanAreListedByTheirGroupScreens() throws Exception {
        Context context = onWifi();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-0001");
        String bssid = "02:00:00:00:00:01";
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // This BSSID is what the scan must store as the bulb's config Wi-Fi BSSID, and it is
        // passed to the K2 group screen as "bssid".
        shadowOf(wifi).setBSSID(bssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Only the bulb is on the account; the KLight is not, yet its mac must still reach the
        // "lightmacs" store.
        onTheAccount(context, BULB_MAC, 65);
        PlugStandIn light = DeviceStandIn.start(LIGHT_MAC, 60);
        PlugStandIn k2 = DeviceStandIn.start(BULB_MAC, 65);
        ServiceController<BaseUdpBroadcastService> service = Robolectric.buildService(BaseUdpBroadcastService.class).create();
        try {
            context.sendBroadcast(new Intent(CommonMap.UDPBROADCASTNAME).putExtra("msgBody", "startScan"));
            shadowOf(Looper.getMainLooper()).idle();
            // Waits for both results: the bulb's stored BSSID matches, and the light's mac is in
            // "lightmacs". getDeviceByMac is not null here because onTheAccount already saved the
            // bulb.
            for (int i = 0; i < 100 && !(bssid.equals(DeviceDao.getDeviceByMac(context, BULB_MAC).getConfigWiFiBssid())
                    && LocalInfoUtil.getValueFromSP(context, "lightmacs", "lightmacs").contains(LIGHT_MAC)); i++) {
                Thread.sleep(100);
            }
            // Each screen is built only after the wait, so its list comes from what the scan
            // stored; groupMac is the string "null".
            ListAdapter lights = ((ListView) Robolectric.buildActivity(CreateKlightGroupActivity.class, new Intent()
                    .putExtra("groupMac", "null")).setup().get().findViewById(R.id.klightlist)).getAdapter();
            // One entry, and it is the KLight, so the bulb does not appear on this screen.
            assertEquals(1, lights.getCount());
            assertEquals(LIGHT_MAC, ((Map<?, ?>) lights.getItem(0)).get("mac"));
            ListAdapter bulbs = ((ListView) Robolectric.buildActivity(K2LightCreateGroupActivity.class, new Intent()
                    .putExtra("groupMac", "null").putExtra("bssid", bssid)).setup().get().findViewById(R.id.klightlist)).getAdapter();
            assertEquals(BULB_MAC, ((Map<?, ?>) bulbs.getItem(0)).get("mac"));
        } finally {
            context.sendBroadcast(new Intent(CommonMap.UDPBROADCASTNAME).putExtra("msgBody", "stopScan"));
            shadowOf(Looper.getMainLooper()).idle();
            service.destroy();
            light.stop();
            k2.stop();
        }
    }

    /** The device and its tile, as the login downloads them. */
    private static void onTheAccount(Context context, String mac, int version) {
        DeviceModel device = new DeviceModel();
        device.setMac(mac);
        device.setVersion(version);
        DeviceDao.saveDevice(context, device);
        ShortCutModel tile = new ShortCutModel();
        // The tile refers to its device by mac, with type "device".
        tile.setDeviceMac(mac);
        tile.setShortcutType("device");
        ShortcutDao.saveShortcut(context, tile);
    }

    private static Context onWifi() {
        // A system property stays set for the rest of the JVM run, not only for this test.
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network registered on the ConnectivityManager shadow, so connectivity
        // checks report Wi-Fi.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return context;
    }
}
