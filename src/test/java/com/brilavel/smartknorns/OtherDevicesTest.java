package com.brilavel.smartknorns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.brilavel.smartknorns.activity.AddDelayTaskActivity;
import com.brilavel.smartknorns.activity.AddNewDelayMiniActivity;
import com.brilavel.smartknorns.activity.CreateKlightGroupActivity;
import com.brilavel.smartknorns.activity.DelayNewActivity;
import com.brilavel.smartknorns.activity.DeviceDetailMulActivity;
import com.brilavel.smartknorns.activity.DeviceDetailPovosActivity;
import com.brilavel.smartknorns.activity.KlightActivity;
import com.brilavel.smartknorns.activity.TimerActivity;
import com.brilavel.smartknorns.activity.TimerActivityTest;
import com.brilavel.smartknorns.activity.TimerNewActivity;
import com.brilavel.smartknorns.activity.TimerSettingNewActivity;
import com.brilavel.smartknorns.activity.WebActivity;
import com.brilavel.smartknorns.activity.doorbell.DoorbellButtonActivity;
import com.brilavel.smartknorns.activity.doorbell.DoorbellMainActivity;
import com.brilavel.smartknorns.activity.healthpot.HealthPotActivity;
import com.brilavel.smartknorns.activity.k2light.K2LightGroupActivity;
import com.brilavel.smartknorns.activity.k2light.K2LightMainActivity;
import com.brilavel.smartknorns.activity.kit.FoxconnAddTPNodeActivity;
import com.brilavel.smartknorns.activity.kit.FoxconnMainActivity;
import com.brilavel.smartknorns.activity.kit.FoxSmartLockActivity;
import com.brilavel.smartknorns.activity.kit.FoxSocketActivity;
import com.brilavel.smartknorns.activity.kit.FoxUSBMainActivity;
import com.brilavel.smartknorns.activity.klightgroup.KlightGroupActivity;
import com.brilavel.smartknorns.activity.snj.SNJMainActivity;
import com.brilavel.smartknorns.activity.snj.view.CircleSeekBar;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.synchronization.UploadUtil;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.fragment.HomeDeviceFragment;
import com.brilavel.smartknorns.service.ProtectService;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.CloudStandIn;
import com.brilavel.standin.DeviceStandIn;
import com.brilavel.standin.PlugStandIn;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Each device kind's screen driven as a user does, with the device's stand-in at the cloud (needs
 * prosody for the XMPP server): the screen shows the device's state and a command changes it.
 */
@RunWith(AppStart.Runner.class)
@Config(sdk = 35)
public class OtherDevicesTest {

    private static CloudStandIn cloud;
    private DeviceStandIn device;
    private Context context;
    private String phoneMac;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.startXmpp();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    /** The device on the phone as the login stores it, its stand-in running, the phone logged in. */
    private DeviceModel device(String mac, int version) throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppStart.endEarlierScreens();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-0001");
        device = (DeviceStandIn) AppStart.startDevice(mac, version);
        DeviceModel model = new DeviceModel();
        model.setMac(mac);
        model.setPassword(CommonMap.DEVICEDEFAULTPASSWORD);
        model.setVersion(version);
        model.setName("Device");
        DeviceDao.saveDevice(context, model);
        model = DeviceDao.getDeviceByMac(context, mac);
        ShortcutDao.addShortcutByDeviceid(context, model.getId());
        // the app drops the last test's closed connection on its own thread; a connect asked before
        // that does nothing, so it is asked again
        for (int i = 0; i < 3 && !NetUtil.isNetConnect(); i++) {
            XMPPUtil.getInstance(context).initXMPPConnect();
            until(() -> NetUtil.isNetConnect(), 10000);
        }
        phoneMac = NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase();
        return model;
    }

    @After
    public void logOut() throws Exception {
        AppStart.screenOff();
        XMPPUtil.getInstance(context).releaseConnection();
        // waits for the app to drop the connection, without running the screens the test has left
        for (int i = 0; i < 100 && NetUtil.isNetConnect(); i++) {
            Thread.sleep(100);
        }
        device.stop();
    }

    private static void until(Callable<Boolean> done, long ms) throws Exception {
        for (long waited = 0; waited < ms && !done.call(); waited += 100) {
            AppStart.run(100);
        }
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
    }

    private static void touch(View view, float... points) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points[i], points[i + 1], 0));
        }
    }

    /** A finger's tap on the word's first letter, or its last, where the word shows. */
    private static void tapLetter(TextView word, boolean last) {
        word.requestRectangleOnScreen(new Rect(0, 0, word.getWidth(), word.getHeight()), true);
        AppStart.run(100);
        Rect shows = new Rect();
        word.getGlobalVisibleRect(shows);
        float x = shows.left + word.getTotalPaddingLeft() + (last ? word.getLayout().getLineRight(0) - 3 : word.getLayout().getLineLeft(0) + 3);
        touch(word.getRootView(), x, shows.exactCenterY(), x, shows.exactCenterY());
        AppStart.run(200);
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The shown one of the views with this id (fragments of a screen reuse ids). */
    private static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void doorbellOnceAlarmAtATimePastTodayIsSetForTomorrow() throws Exception {
        String mac = "ac-cf-23-00-06-12";
        // 8 in the morning here, where 12 hours on is still today; the alarm is set for 07:00
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int offset = (int) ((8 - System.currentTimeMillis() / 3600000 % 24 + 24) % 24);
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
        try {
            device(mac, 61);
            ActivityController<DoorbellMainActivity> bell = open(DoorbellMainActivity.class,
                    new Intent().putExtra("mac", mac).putExtra("doorbell_nodes", new ArrayList<DoorbellNodeModel>()));
            AppStart.run(2000);
            AppStart.tap(bell.get(), bell.get().findViewById(R.id.doorbell_switch1));
            ActivityController<? extends Activity> alarm = AppStart.next(bell, 2000);
            AppStart.tap(alarm.get(), alarm.get().findViewById(R.id.doorbell_alarm_time_setting));
            View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((android.widget.NumberPicker) picker.findViewById(R.id.hourpicker)).setValue(7);
            ((android.widget.NumberPicker) picker.findViewById(R.id.minuteicker)).setValue(0);
            AppStart.tap(alarm.get(), picker.findViewById(R.id.doorbell_time_ok_tv));
            AppStart.tap(alarm.get(), alarm.get().findViewById(R.id.commonheaderrightbtn));
            until(() -> alarm.get().isFinishing(), 10000);
            String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + 24 * 3600000L);
            assertTrue(device.answer("wan_phone%" + phoneMac + "%x%check#doorbell%timer").contains(tomorrow + "-07:00"));

            // the doorbell's screen opened again reads the alarm back from the doorbell
            ActivityController<DoorbellMainActivity> again = open(DoorbellMainActivity.class,
                    new Intent().putExtra("mac", mac).putExtra("doorbell_nodes", new ArrayList<DoorbellNodeModel>()));
            TextView shown = again.get().findViewById(R.id.doorbell_timing_text);
            String on = "07:00" + context.getString(R.string.doorbell_set_timing_on);
            until(() -> shown.getText().toString().endsWith(on), 10000);
            assertTrue(shown.getText().toString().endsWith(on));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** What HomeDeviceFragment sends a yogurt maker or health pot before it opens its screen. */
    private String transparentStatus(String mac, String frame) throws Exception {
        EventBus.getDefault().removeStickyEvent(XmppConnectionEvent.class);
        new Smart2Thread("wan_phone%" + phoneMac + "%" + CommonMap.DEVICEDEFAULTPASSWORD + "%" + frame + "%trans_req",
                mac + "@" + CommonMap.XMPPSERVERADDRESS, context, phoneMac, new Handler(Looper.getMainLooper()),
                DeviceDao.getDeviceByMac(context, mac), "", null).start();
        until(() -> EventBus.getDefault().getStickyEvent(XmppConnectionEvent.class) != null, 10000);
        return EventBus.getDefault().getStickyEvent(XmppConnectionEvent.class).msg;
    }

    @Test
    public void klightIsSwitchedOnAndItsDayLightColourComesBackFromTheLight() throws Exception {
        String mac = "ac-cf-23-00-06-01";
        device(mac, 60);
        Intent intent = new Intent().putExtra("mac", mac).putExtra("isOpen", "close")
                .putExtra("pwd", CommonMap.DEVICEDEFAULTPASSWORD).putExtra("isDirect", false);
        ActivityController<KlightActivity> light = open(KlightActivity.class, intent);
        // off, the screen shows the on button and no modes; on, the modes and no on button
        View on = light.get().findViewById(R.id.open_close);
        View sun = light.get().findViewById(R.id.klight_sun);
        assertTrue(on.isShown() && !sun.isShown());

        AppStart.tap(light.get(), on);
        until(() -> "open".equals(device.getRelayState()) && sun.isShown(), 10000);
        assertTrue(sun.isShown() && !on.isShown());
        sun.performClick();
        AppStart.run(500);
        layOut(light.get());
        View ring = shown(light.get().getWindow().getDecorView(), R.id.color_view);
        // a touch turns the ring
        touch(ring, ring.getWidth() * 0.9f, ring.getHeight() / 2f, ring.getWidth() * 0.9f, ring.getHeight() / 2f);
        String sent = KlightActivity.Mode1Info;
        until(() -> device.answer("wan_phone%" + mac + "%x%check%klight").contains(sent), 10000);
        assertTrue(device.answer("wan_phone%" + mac + "%x%check%klight").contains(sent));
        light.pause().stop().destroy();
        KlightActivity.Mode1Info = null;

        ActivityController<KlightActivity> reopened = open(KlightActivity.class, intent.putExtra("isOpen", "open"));
        // the reopened screen reads the light (the field is static: wait for its own reading)
        until(() -> sent.equals(KlightActivity.Mode1Info), 10000);
        assertEquals("open", device.getRelayState());
        assertEquals(sent, KlightActivity.Mode1Info);
        assertTrue(sent.startsWith("255#207#127#"));
        // the music key leaves the day light's reading for the music screen, which reads it once the light's screen pauses
        AppStart.tap(reopened.get(), reopened.get().findViewById(R.id.klight_music));
        reopened.pause();
        assertEquals(sent, LocalInfoUtil.getValueFromSP(context, "k_msg" + mac, "k_msg" + mac));
        reopened.resume();
        // the menu's Create group opens the group's screen, its QR code (below, where the menu scrolls) the light's page
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Class<?>[] opens = {CreateKlightGroupActivity.class, WebActivity.class};
        int[] items = {R.id.create_group, R.id.device_qrcode};
        for (int i = 0; i < items.length; i++) {
            AppStart.tap(reopened.get(), shown(reopened.get().getWindow().getDecorView(), R.id.klightheaderrightbtn));
            AppStart.tap(reopened.get(), shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(items[i]));
            assertEquals(opens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        // the mode's page shows its Turn off on the phone's screen, and a finger on it turns the light off
        AppStart.tap(reopened.get(), shown(reopened.get().getWindow().getDecorView(), R.id.buttom_img));
        until(() -> "close".equals(device.getRelayState()), 10000);
        assertEquals("close", device.getRelayState());
        reopened.pause().stop().destroy();
    }

    @Test
    public void k2BulbIsSwitchedOnAndItsColourTemperatureComesBackFromTheBulb() throws Exception {
        String mac = "ac-cf-23-00-06-05";
        device(mac, 65);
        Intent intent = new Intent().putExtra("mac", mac).putExtra("isOpen", "close");
        ActivityController<K2LightMainActivity> bulb = open(K2LightMainActivity.class, intent);
        AppStart.run(1500);

        bulb.get().findViewById(R.id.k2_light_open).performClick();
        until(() -> "open".equals(device.getRelayState()), 10000);
        View picker = bulb.get().findViewById(R.id.k2_light_color_picker);
        picker.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 600, 600);
        touch(picker, 300, 570, 570, 300, 570, 300);
        until(() -> !device.answer("wan_phone%" + mac + "%x%check%kbulb").contains("#4000,"), 10000);
        String ctp = device.answer("wan_phone%" + mac + "%x%check%kbulb").split("%")[3].split("#")[1].split(",")[0];
        bulb.pause().stop().destroy();

        ActivityController<K2LightMainActivity> again = open(K2LightMainActivity.class, intent.putExtra("isOpen", "open"));
        TextView shown = again.get().findViewById(R.id.k2_light_color_value1);
        until(() -> shown.getText().toString().startsWith(ctp), 10000);
        assertEquals(ctp + "K", shown.getText().toString().trim());
        assertTrue(!"4000".equals(ctp));
    }

    /** The phone on the lights' Wi-Fi, where the group screens talk to them. */
    private void onWifi() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A group of the lights as the group screens store it. */
    private KLightGroupModel group(String lightmacs) {
        KLightGroupModel group = new KLightGroupModel();
        group.setStatus("open");
        group.setLightmacs(lightmacs);
        group.setPwd(CommonMap.DEVICEDEFAULTPASSWORD);
        group.setGroupTitle("Group");
        return KLightGroupDao.addKLightGroup(context, group);
    }

    /** Taps the grid's tile whose field has this value; the screen that the tap opens. */
    private static Intent tapTile(String field, String value) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        GridView grid = HomeDeviceFragment.indexfragment.getIndexGridView();
        AppStart.tapItem(HomeDeviceFragment.indexfragment.getActivity(), grid, field, value);
        Intent[] opened = new Intent[1];
        until(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        assertNotNull(opened[0]);
        return opened[0];
    }

    @Test
    public void klightGroupTileOpensTheGroupScreen() throws Exception {
        String mac = "ac-cf-23-00-06-02";
        device(mac, 60);
        onWifi();
        ShortcutDao.addShortcutByKLightGroup(context, group(mac + ","));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(KlightGroupActivity.class.getName(), tapTile("shortcutType", "klightgroup").getComponent().getClassName());
    }

    @Test
    public void klightTileOpensTheLightScreenOnceTheLanScanHasSeenTheLight() throws Exception {
        String mac = "ac-cf-23-00-06-03";
        String[] macs = {mac, "ac-cf-23-00-06-08", "ac-cf-23-00-06-09"};
        int[] versions = {60, 50, 7};
        device(mac, 60);
        // a humidifier and a multi-socket beside the light
        PlugStandIn humidifier = AppStart.startDevice(macs[1], 50);
        PlugStandIn strip = AppStart.startDevice(macs[2], 7);
        onWifi();
        // the devices on the phone's account, as the app uploads them: the cloud checks a tile's tap
        // there, and the main screen's download puts them and their tiles on the phone
        String user = new JSONObject(AppStart.send(new JSONObject().put("method", "register").put("params",
                new JSONObject().put("telephone", "13800000603")))).getJSONObject("res").getString("code");
        JSONArray devices = new JSONArray();
        JSONArray tiles = new JSONArray();
        for (int i = 0; i < macs.length; i++) {
            devices.put(new JSONObject().put("deviceMac", macs[i]).put("deviceName", "Device")
                    .put("deviceType", versions[i]).put("devicePwd", CommonMap.DEVICEDEFAULTPASSWORD));
            tiles.put(new JSONObject().put("deviceMac", macs[i]).put("deviceName", "Device")
                    .put("devType", versions[i]).put("devPassswd", CommonMap.DEVICEDEFAULTPASSWORD));
        }
        AppStart.send(new JSONObject().put("method", "uploadDevice").put("data", new JSONObject().put("userId", user)
                .put("deviceInfo", devices).toString()));
        AppStart.send(new JSONObject().put("method", "uploadShortcutDevice").put("data", new JSONObject().put("userId", user)
                .put("deviceInfo", tiles).toString()));
        LocalInfoUtil.saveValue(context, "userinfo", "userid", user);
        device.answer("lan_phone%" + mac + "%x%open%klight"); // the light is on: its screen reads its modes
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppStart.run(1500);
        until(() -> !UploadUtil.isDownLoad, 10000);
        // the grid comes back: the scan starts again, now that its service runs, and finds the devices
        main.pause().resume();
        until(() -> !DeviceDao.getDeviceByMac(context, macs[1]).getIp().isEmpty()
                && !DeviceDao.getDeviceByMac(context, macs[2]).getIp().isEmpty(), 10000);
        // the humidifier's and the multi-socket's tiles open their own screens, not the MiniK's
        try {
            assertEquals(DeviceDetailPovosActivity.class.getName(), tapTile("deviceMac", macs[1]).getComponent().getClassName());
            assertEquals(DeviceDetailMulActivity.class.getName(), tapTile("deviceMac", macs[2]).getComponent().getClassName());
        } finally {
            humidifier.stop();
            strip.stop();
        }
        until(() -> !DeviceDao.getDeviceByMac(context, mac).getIp().isEmpty(), 10000);
        Intent opened = tapTile("deviceMac", mac);
        assertEquals(KlightActivity.class.getName(), opened.getComponent().getClassName());
        // the screen reads the light's modes over the LAN too
        KlightActivity.Mode1Info = null;
        ActivityController<KlightActivity> light = open(KlightActivity.class, opened);
        String dayLight = device.answer("wan_phone%" + mac + "%x%check%klight").split("%")[3].split("&")[0];
        until(() -> dayLight.equals(KlightActivity.Mode1Info), 10000);
        assertEquals(dayLight, KlightActivity.Mode1Info);
        // the user leaves the app: the screens and the download's dialog stop
        light.pause().stop().destroy();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        main.pause().stop();
    }

    @Test
    public void k2GroupIsSwitchedOnAtBothBulbs() throws Exception {
        String mac = "ac-cf-23-00-06-06";
        String other = "ac-cf-23-00-06-07";
        device(mac, 65);
        onWifi();
        PlugStandIn second = DeviceStandIn.start(other, 65);
        try {
            KLightGroupModel group = group(mac + "," + other + ",");
            Intent intent = new Intent().putExtra("groupMac", group.getLightmacs()).putExtra("groupId", "" + group.getId())
                    .putExtra("status", "close");
            open(K2LightGroupActivity.class, intent).get().findViewById(R.id.k2_light_open).performClick();
            until(() -> "open".equals(device.getRelayState()) && "open".equals(second.getRelayState()), 10000);
            assertEquals("open", device.getRelayState());
            assertEquals("open", second.getRelayState());
        } finally {
            second.stop();
        }
    }

    @Test
    public void kitIsArmedAndANodeInPairingModeJoinsAndIsReported() throws Exception {
        String mac = "ac-cf-23-00-00-09";
        device(mac, 9);
        ActivityController<FoxconnMainActivity> kit = open(FoxconnMainActivity.class, new Intent().putExtra("mac", mac));
        SwitchButton arming = kit.get().findViewById(R.id.fox_swt);
        AppStart.run(1000);
        // with no temperature and humidity sensor yet, a finger on its row asks to add one
        AppStart.tap(kit.get(), kit.get().findViewById(R.id.fox_hum_layout));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.kit_dialog_context), shadowOf(prompt).getMessage());
        prompt.dismiss();

        touch(arming, 5, 5, 5, 5);
        until(() -> arming.getChecked() && device.answer("wan_phone%" + mac + "%x%check%defence").contains("%open%"), 10000);
        assertTrue(arming.getChecked());

        ActivityController<FoxconnAddTPNodeActivity> add = open(FoxconnAddTPNodeActivity.class, new Intent());
        add.get().findViewById(R.id.startbtn).performClick();
        AppStart.run(1000);
        device.pair("tp_zigbee");
        until(() -> add.get().isFinishing(), 8000);
        assertTrue(add.get().isFinishing());
        assertEquals(context.getString(R.string.joined_successfully_1239), ShadowToast.getTextOfLatestToast());
        assertTrue(device.answer("wan_phone%" + mac + "%x%check%state").contains("%#tp_zigbee&"));
        // Android destroys a finished screen: its onDestroy stops the 50 s pairing countdown
        add.pause().stop().destroy();
    }

    @Test
    public void kitSocketsTwoTimersAndItsDelayReachTheKitAndComeBackToTheSocketsScreen() throws Exception {
        String mac = "ac-cf-23-00-00-29";
        device(mac, 9);
        // the socket, put in pairing mode, joins while the join is open
        String[] joined = join(mac, "socket10a_zigbee");
        // the app runs under its main screen, whose resources the delay screen reads
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<FoxSocketActivity> socket = open(FoxSocketActivity.class,
                new Intent().putExtra("mac", mac).putExtra("nodeLongAddress", joined[1]));

        // a finger on the row's word "Timer"
        AppStart.tap(socket.get(), socket.get().findViewById(R.id.txt_timer_word));
        Intent timers = shadowOf(socket.get()).getNextStartedActivity();
        assertEquals(TimerNewActivity.class.getName(), timers.getComponent().getClassName());
        assertEquals("socket10a_zigbee", timers.getStringExtra("nodeType"));
        // twice its Add, a time picked with the picker's OK, then Save: the kit keeps the node's timer and acks it
        ActivityController<TimerNewActivity> list = open(TimerNewActivity.class, timers);
        String kept = "wan_phone%" + joined[1] + "%x%check#zigbee%timer";
        for (int i = 1; i <= 2; i++) {
            AppStart.tap(list.get(), list.get().findViewById(R.id.commonheaderrightbtn));
            TimerSettingNewActivity editor = open(TimerSettingNewActivity.class, shadowOf(list.get()).getNextStartedActivity()).get();
            AppStart.tap(editor, ((ViewGroup) editor.findViewById(R.id.close_layout)).getChildAt(0));
            AppStart.tap(editor, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.doorbell_time_ok_tv));
            String off = ((TextView) editor.findViewById(R.id.timerset_close_time)).getText().toString();
            AppStart.tap(editor, editor.findViewById(R.id.commonheaderrightbtn));
            until(editor::isFinishing, 5000);
            assertTrue(device.answer(kept), device.answer(kept).contains("%check#" + i + "|") && device.answer(kept).contains("-" + off + ":00#y#"));
        }
        // the socket's screen opened again: its timer list shows both
        list.pause().stop().destroy();
        socket.pause().stop().destroy();
        socket = open(FoxSocketActivity.class, new Intent().putExtra("mac", mac).putExtra("nodeLongAddress", joined[1]));
        ImageView timerIcon = socket.get().findViewById(R.id.img_timer_set);
        until(() -> timerIcon.getDrawable() != null, 10000);
        AppStart.tap(socket.get(), socket.get().findViewById(R.id.txt_timer_word));
        ListView rows = open(TimerNewActivity.class, shadowOf(socket.get()).getNextStartedActivity()).get().findViewById(R.id.timer_list_view);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(2, rows.getAdapter().getCount());
        TimerActivityTest.twoRowsShowEachTimeBesideItsWord(rows);

        // Delay: on after 1 h 1 min, off 1 min later, saved
        AppStart.tap(socket.get(), socket.get().findViewById(R.id.plug_delay_setting));
        AddNewDelayMiniActivity add = open(AddNewDelayMiniActivity.class, shadowOf(socket.get()).getNextStartedActivity()).get();
        AppStart.tap(add, add.findViewById(R.id.delay_open_layout));
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) picker.findViewById(R.id.hourpicker)).setValue(1);
        AppStart.tap(add, picker.findViewById(R.id.doorbell_time_ok_tv));
        AppStart.tap(add, add.findViewById(R.id.delay_close_layout));
        AppStart.tap(add, picker.findViewById(R.id.doorbell_time_ok_tv));
        String openRow = ((TextView) add.findViewById(R.id.delay_open_time)).getText().toString();
        String closeRow = ((TextView) add.findViewById(R.id.delay_close_time)).getText().toString();
        AppStart.tap(add, add.findViewById(R.id.commonheaderrightbtn));
        until(add::isFinishing, 5000);
        assertTrue(add.isFinishing());
        // back on the socket's screen the delay icon is on, and Delay opens the saved delay
        socket.pause().resume();
        ImageView delayIcon = socket.get().findViewById(R.id.img_delay_set);
        until(() -> delayIcon.getDrawable() != null, 10000);
        assertNotNull(delayIcon.getDrawable());
        assertEquals(R.drawable.fox_socket_delay_on, shadowOf(delayIcon.getDrawable()).getCreatedFromResId());
        AppStart.tap(socket.get(), socket.get().findViewById(R.id.plug_delay_setting));
        Intent saved = shadowOf(socket.get()).getNextStartedActivity();
        assertEquals(DelayNewActivity.class.getName(), saved.getComponent().getClassName());
        DelayNewActivity delay = open(DelayNewActivity.class, saved).get();
        AppStart.tap(delay, delay.findViewById(R.id.commonheaderrightbtn));
        AddNewDelayMiniActivity edit = open(AddNewDelayMiniActivity.class, shadowOf(delay).getNextStartedActivity()).get();
        assertEquals(openRow, ((TextView) edit.findViewById(R.id.delay_open_time)).getText().toString());
        assertEquals(closeRow, ((TextView) edit.findViewById(R.id.delay_close_time)).getText().toString());
        // Android destroys left screens: the socket's onPause stops the status polling
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        socket.pause().stop().destroy();
        // the main screen stays, so the screen going off at the end stops its upload timer
        main.pause().stop();
    }

    @Test
    public void kitSocketsTimerSwitchedOffWithNoNetworkStaysOnAndSaysSo() throws Exception {
        String mac = "ac-cf-23-00-00-29";
        device(mac, 9);
        String[] joined = join(mac, "socket10a_zigbee");
        device.answer("wan_phone%" + phoneMac + "%x%alarm#7#y#2030-01-01-08:00:00#y#2030-01-01-09:00:00#y#0#set#"
                + joined[0] + "#" + joined[2] + "%timer");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<FoxSocketActivity> socket = open(FoxSocketActivity.class,
                new Intent().putExtra("mac", mac).putExtra("nodeLongAddress", joined[1]));
        ImageView timerIcon = socket.get().findViewById(R.id.img_timer_set);
        until(() -> timerIcon.getDrawable() != null, 10000);
        AppStart.tap(socket.get(), socket.get().findViewById(R.id.txt_timer_word));
        TimerNewActivity list = open(TimerNewActivity.class, shadowOf(socket.get()).getNextStartedActivity()).get();
        // the phone loses its network, then a finger switches the timer off
        XMPPUtil.getInstance(context).releaseConnection();
        until(() -> !NetUtil.isNetConnect(), 10000);
        SwitchButton enabled = ((ListView) list.findViewById(R.id.timer_list_view)).getChildAt(0).findViewById(R.id.timerlist_en);
        AppStart.tap(list, enabled);
        assertEquals(list.getString(R.string.network_is_not_available_1276), ShadowToast.getTextOfLatestToast());
        assertTrue(enabled.getChecked());
        socket.pause().stop().destroy();
        main.pause().stop();
    }

    @Test
    public void twoDoorSensorsUnderAKitShowTheirOwnLastEvents() throws Exception {
        String mac = "ac-cf-23-00-00-19";
        device(mac, 9);
        String[] doors = {"00124b0001", "00124b0002"};
        // the hub's door nodes, as the home screen stores them from its state
        for (String door : doors) {
            DeviceNodeModel node = new DeviceNodeModel();
            node.setMac(mac);
            node.setNodeType("mc_zigbee");
            node.setNodeLongAdress(door);
            node.setState("online");
            DeviceNodeDao.saveDeviceNode(context, node);
        }
        device.sense(doors[0], "mc", "on");
        device.sense(doors[1], "mc", "off");
        ActivityController<FoxconnMainActivity> kit = open(FoxconnMainActivity.class, new Intent().putExtra("mac", mac));
        ListAdapter nodes = ((GridView) kit.get().findViewById(R.id.gridview)).getAdapter();
        String open = " " + context.getString(R.string.body_open);
        String closed = " " + context.getString(R.string.body_close);
        until(() -> doorShows(nodes, doors[0]).endsWith(open) && doorShows(nodes, doors[1]).endsWith(closed), 10000);
        assertTrue(doorShows(nodes, doors[0]).endsWith(open));
        assertTrue(doorShows(nodes, doors[1]).endsWith(closed));

        // the menu's Add a shortcut, confirmed, puts the door sensors on the home screen
        AppStart.tap(kit.get(), kit.get().findViewById(R.id.commonheaderrightbtn));
        AppStart.tap(kit.get(), shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_addshortcut));
        AppStart.tap(kit.get(), ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(ShortcutDao.getShortcutModelByPluginMac(context, doors[0]));
    }

    @Test
    public void twoGangWallSwitchOpensAndItsKeysSwitchItsGangsAtTheSwitch() throws Exception {
        String mac = "ac-cf-23-00-00-29";
        device(mac, 9);
        // the switch, put in pairing mode, joins while the join is open
        String[] joined = join(mac, "wallswitch2_zigbee");
        Activity wallSwitch = openNode(mac, joined[1]).get();

        String gangs = "wan_phone%" + joined[1] + "%x%check%zigbee_node_status_req";
        AppStart.tap(wallSwitch, wallSwitch.findViewById(R.id.fox_wall_all_open));
        until(() -> device.answer(gangs).contains("%on,on%") && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertTrue(device.answer(gangs).contains("%on,on%"));
        AppStart.tap(wallSwitch, wallSwitch.findViewById(R.id.fox_wall_switch_top));
        until(() -> device.answer(gangs).contains("%off,on%"), 10000);
        assertTrue(device.answer(gangs).contains("%off,on%"));
    }

    @Test
    public void motionSensorsScreenStaysOpenAndDeviceInfoShowsTheNodesVersionsAndEachNodesBattery() throws Exception {
        String mac = "ac-cf-23-00-00-39";
        device(mac, 9);
        String[] joined = join(mac, "rt_zigbee");
        String[] humiture = join(mac, "tp_zigbee");
        // the two nodes' batteries run down apart
        device.battery(joined[1], 70);
        device.battery(humiture[1], 30);
        ActivityController<? extends Activity> sensor = openNode(mac, joined[1]);
        ActivityController<? extends Activity> info = deviceInfo(sensor, R.id.scene_control_menu_advance);
        assertTrue(!sensor.get().isFinishing());
        assertEquals("1.0.0", ((TextView) info.get().findViewById(R.id.ddinfo_softV)).getText().toString());
        assertEquals("1.0", ((TextView) info.get().findViewById(R.id.ddinfo_hardV)).getText().toString());
        TextView battery = info.get().findViewById(R.id.ddinfo_restart_txt);
        until(() -> battery.getText().toString().equals("70"), 5000);
        assertEquals("70", battery.getText().toString());
        assertEquals("Battery", ((TextView) info.get().findViewById(R.id.ddinfo_restart)).getText().toString());
        TextView other = deviceInfo(openNode(mac, humiture[1]), R.id.scene_control_menu_update).get().findViewById(R.id.ddinfo_restart_txt);
        until(() -> other.getText().toString().equals("30"), 5000);
        assertEquals("30", other.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // words as wide as the font draws them, for the keys under them
    public void lockNodeOpensItsScreenWithItsStateBatteryAndRecordsAndItsPasswordTypedThereOpensIt() throws Exception {
        String mac = "ac-cf-23-00-00-49";
        device(mac, 9);
        String[] joined = join(mac, "smartlock_zigbee");
        // at the lock: its owner sets its password; Anna opens it, a wrong password, it locks, Ben opens it, it locks; its battery runs down
        device.lockPassword(joined[1], "1357");
        for (String event : new String[] {"x&Anna", "password_error", "off", "x&Ben", "off"}) {
            device.lockEvent(joined[1], event);
        }
        device.battery(joined[1], 60);
        Activity lock = openNode(mac, joined[1]).get();
        assertEquals(FoxSmartLockActivity.class, lock.getClass());
        assertEquals(R.drawable.kit_smartlock_off, shadowOf(((ImageView) lock.findViewById(R.id.smart_lock_state_img)).getDrawable()).getCreatedFromResId());
        assertEquals("60%", ((TextView) lock.findViewById(R.id.smart_lock_usage_text)).getText().toString());
        // Unlock and the clear key show their words, the eye key its picture
        TextView unlock = (TextView) ((ViewGroup) lock.findViewById(R.id.smart_lock_lock_btn).getParent()).getChildAt(1);
        TextView clear = (TextView) ((ViewGroup) lock.findViewById(R.id.smart_lock_password_cancel).getParent()).getChildAt(1);
        assertTrue(unlock.isShown() && clear.isShown());
        assertEquals("Unlock Clear", unlock.getText() + " " + clear.getText());
        assertEquals(R.drawable.kit_smartlock_password_off, shadowOf(((ImageView) lock.findViewById(R.id.smart_lock_password_eye)).getDrawable()).getCreatedFromResId());
        AppStart.tap(lock, lock.findViewById(R.id.smart_lock_history_show));
        AppStart.run(1000);
        ListView records = lock.findViewById(R.id.smart_lock_history_list);
        assertEquals(java.util.Arrays.asList(context.getString(R.string.close), "Ben\b" + context.getString(R.string.open)), recordsShown(records));
        // a finger dragging up on the list brings its oldest record into view
        Rect list = new Rect();
        for (int drags = 0; drags < 3 && !recordsShown(records).contains("Anna\b" + context.getString(R.string.open)); drags++) {
            records.requestRectangleOnScreen(new Rect(0, 0, records.getWidth(), records.getHeight()), true);
            AppStart.run(100);
            records.getGlobalVisibleRect(list);
            touch(lock.getWindow().getDecorView(), list.centerX(), list.bottom - 5, list.centerX(), list.bottom - 50,
                    list.centerX(), list.top + 5, list.centerX(), list.top + 5);
            AppStart.run(500);
        }
        assertTrue(recordsShown(records).toString(), recordsShown(records).contains("Anna\b" + context.getString(R.string.open)));

        // typed by finger on the keyboard, a wrong password leaves it locked and its own opens it; the eye shows the digits typed
        GridView keys = lock.findViewById(R.id.smart_lock_keyboard);
        TextView password = lock.findViewById(R.id.smart_lock_password_edit);
        AppStart.tap(lock, lock.findViewById(R.id.smart_lock_password_eye));
        assertEquals(R.drawable.kit_smartlock_password_on, shadowOf(((ImageView) lock.findViewById(R.id.smart_lock_password_eye)).getDrawable()).getCreatedFromResId());
        // the keys press under their words' first letters, then under their last
        String[][] tries = {{"9", context.getString(R.string.password_error_781), "off"}, {"1357", "Unlocked", "on"}};
        for (int i = 0; i < tries.length; i++) {
            String[] typed = tries[i];
            tapLetter(clear, i == 1);
            assertEquals("", password.getText().toString());
            for (char key : typed[0].toCharArray()) {
                AppStart.tapFound(lock, keys, key - '1');
            }
            assertEquals(String.join("\b", typed[0].split("")), password.getText().toString());
            tapLetter(unlock, i == 1);
            until(() -> typed[1].equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertEquals(typed[1], ShadowToast.getTextOfLatestToast());
            assertTrue(device.answer("wan_phone%" + joined[1] + "%x%smartlock_status_req").contains("%x&" + typed[2] + "%"));
        }
        // opened again, its screen shows the lock open and the level its battery ran down to
        device.battery(joined[1], 40);
        Activity again = openNode(mac, joined[1]).get();
        assertEquals(R.drawable.kit_smartlock_on, shadowOf(((ImageView) again.findViewById(R.id.smart_lock_state_img)).getDrawable()).getCreatedFromResId());
        assertEquals("40%", ((TextView) again.findViewById(R.id.smart_lock_usage_text)).getText().toString());
    }

    @Test
    public void kitsOutdoorWeatherIsWhereThePhoneIsOrEachCityChosen() throws Exception {
        String mac = "ac-cf-23-00-00-39";
        device(mac, 9);
        DeviceNodeModel node = new DeviceNodeModel();
        node.setMac(mac);
        node.setNodeType("tp_zigbee");
        node.setNodeLongAdress("00124b0031");
        node.setNodeShortAdress("3a31");
        node.setState("online");
        DeviceNodeDao.saveDeviceNode(context, node);
        cloud.web.weather("北京", 39.9, 116.4, "12", "40%", 85);
        cloud.web.weather("上海", 31.2, 121.5, "18", "70%", 35);
        cloud.web.weather("深圳", 22.5, 114.1, "25", "80%", 20);
        // with no city chosen, the hub asks for the weather where the phone is
        LocationClient.setLocation(new BDLocation(22.54, 114.06, 30));
        ActivityController<FoxconnMainActivity> kit = open(FoxconnMainActivity.class, new Intent().putExtra("mac", mac));
        TextView outdoor = kit.get().findViewById(R.id.fox_out_humi);
        try {
            until(() -> outdoor.getText().toString().equals("25℃ 80%"), 10000);
        } finally {
            LocationClient.setLocation(null);
        }
        assertEquals("25℃ 80%", outdoor.getText().toString());
        kit.pause().stop().destroy();

        // located nowhere, each city chosen on the humiture screen shows its figures there and on the hub's line; one with no weather, none
        // (the city, its temperature, humidity and PM2.5 on the humiture screen, the hub's line)
        ActivityController<FoxconnMainActivity> hub = open(FoxconnMainActivity.class, new Intent().putExtra("mac", mac));
        for (String[] city : new String[][] {{"杭州", "", "", "", "— — — —"}, {"北京", "12℃", "40%", "85", "12℃ 40%"},
                {"上海", "18℃", "70%", "35", "18℃ 70%"}}) {
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            AppStart.tapItem(hub.get(), hub.get().findViewById(R.id.gridview), "fox_nodeLongAddress", "00124b0031");
            ActivityController<? extends Activity> humiture = AppStart.next(hub, 10000);
            AppStart.tap(humiture.get(), humiture.get().findViewById(R.id.fox_local_layout));
            ActivityController<? extends Activity> cities = AppStart.next(humiture, 3000);
            ListView list = cities.get().findViewById(R.id.listView1);
            int row = 0;
            while (!city[0].equals(list.getAdapter().getItem(row))) {
                row++;
            }
            list.setSelection(row);
            AppStart.tapFound(cities.get(), list, row);
            shadowOf(humiture.get()).receiveResult(cities.get().getIntent(), shadowOf(cities.get()).getResultCode(), shadowOf(cities.get()).getResultIntent());
            humiture.resume();
            TextView temperature = humiture.get().findViewById(R.id.fox_out_temp);
            until(() -> temperature.getText().toString().equals(city[1]), 5000);
            AppStart.run(1000);
            assertEquals(city[0] + city[1] + city[2] + city[3], ((TextView) humiture.get().findViewById(R.id.fox_local_txt)).getText().toString()
                    + temperature.getText() + ((TextView) humiture.get().findViewById(R.id.fox_out_hum)).getText()
                    + ((TextView) humiture.get().findViewById(R.id.fox_out_pm25)).getText());
            humiture.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(hub.get()).receiveResult(humiture.get().getIntent(), shadowOf(humiture.get()).getResultCode(), shadowOf(humiture.get()).getResultIntent());
            humiture.pause().stop().destroy();
            hub.resume();
            AppStart.run(300);
            assertEquals(city[4], ((TextView) hub.get().findViewById(R.id.fox_out_humi)).getText().toString());
        }
    }

    /** The actions of the records list's rows in its view. */
    private static List<String> recordsShown(ListView records) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < records.getChildCount(); i++) {
            TextView action = records.getChildAt(i).findViewById(R.id.mini_history_record);
            if (action != null) {
                shown.add(action.getText().toString());
            }
        }
        return shown;
    }

    /** The node of the type, put in pairing mode, joins the kit while its join is open and is stored as the app stores it; its type and addresses. */
    private String[] join(String mac, String type) throws Exception {
        device.pair(type);
        device.answer("wan_phone%" + phoneMac + "%x%operate#joinOn%zigbee");
        String[] nodes = device.answer("wan_phone%" + mac + "%x%check%state").split("%")[3].split("#");
        String[] joined = nodes[nodes.length - 1].split("&");
        DeviceNodeModel node = new DeviceNodeModel();
        node.setMac(mac);
        node.setNodeType(joined[0]);
        node.setNodeLongAdress(joined[1]);
        node.setNodeShortAdress(joined[2]);
        node.setState("online");
        DeviceNodeDao.saveDeviceNode(context, node);
        return joined;
    }

    /** A finger on the node's row on the kit's screen; the node's screen. */
    private ActivityController<? extends Activity> openNode(String mac, String longAddress) throws Exception {
        ActivityController<FoxconnMainActivity> kit = open(FoxconnMainActivity.class, new Intent().putExtra("mac", mac));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppStart.tapItem(kit.get(), kit.get().findViewById(R.id.gridview), "fox_nodeLongAddress", longAddress);
        return AppStart.next(kit, 10000);
    }

    /** What the kit screen shows for the door node. */
    private static String doorShows(ListAdapter nodes, String door) {
        for (int i = 0; i < nodes.getCount(); i++) {
            Map<?, ?> node = (Map<?, ?>) nodes.getItem(i);
            if (door.equals(node.get("fox_nodeLongAddress"))) {
                return "" + node.get("fox_value");
            }
        }
        return "";
    }

    /** The kit's screen, and its menu's device info once the kit's versions came. */
    private static ActivityController<? extends Activity> kitInfo(String mac) throws Exception {
        ActivityController<FoxconnMainActivity> kit = open(FoxconnMainActivity.class, new Intent().putExtra("mac", mac));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return deviceInfo(kit, R.id.pop_six);
    }

    /** The screen's menu item (its device info) tapped, once the versions came; the device info. */
    private static ActivityController<? extends Activity> deviceInfo(ActivityController<? extends Activity> screen, int item) throws Exception {
        ActivityController<? extends Activity> info = null;
        // until the versions came, the menu's device info asks again and says "please wait"
        for (int i = 0; i < 20 && info == null; i++) {
            AppStart.tap(screen.get(), screen.get().findViewById(R.id.commonheaderrightbtn));
            AppStart.tap(screen.get(), shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
            info = AppStart.next(screen, 1000);
        }
        return info;
    }

    @Test
    public void kitsFirmwareRowOffersTheNewerVersionAndTheUpgradeInstallsTheMakersImages() throws Exception {
        String mac = "ac-cf-23-00-00-19";
        device(mac, 9);
        ActivityController<? extends Activity> info = kitInfo(mac);
        assertEquals(context.getString(R.string.have_new_fireware_text), ((TextView) info.get().findViewById(R.id.soft_version)).getText());

        info.get().findViewById(R.id.update_yc).performClick();
        ActivityController<? extends Activity> updating = AppStart.next(info, 2000);
        Activity update = updating.get();
        update.findViewById(R.id.fireware_update_btn).performClick();
        AppStart.run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String restarting = context.getString(R.string.device_is_on_restarting_342);
        Callable<Boolean> installed = () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && restarting.equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        until(installed, 20000);
        assertTrue(installed.call());
        assertTrue(device.answer("wan_phone%" + mac + "%x%version#versioncontent%updateDescription").contains("%1.0.1#1.0#1.0.1,ZCB_SW1.0.1,"));
        assertTrue(device.answer("wan_phone%" + mac + "%x%check#version%request").contains("%ZCB_SW1.0.1#"));
        // the user leaves the update screen: its onDestroy stops the 30 s wait for the restart, whose toast
        // would show in a later test
        updating.pause().stop().destroy();
    }

    @Test
    public void kitsPictureTappedSixTimesUpdatesTheKitFromThePhonesOwnFileServer() throws Exception {
        String mac = "ac-cf-23-00-00-39";
        device(mac, 9);
        Activity info = kitInfo(mac).get();
        View picture = info.findViewById(R.id.ddinfo_img);
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 5; i++) {
            AppStart.tap(info, picture);
        }
        assertSame(before, ShadowDialog.getLatestDialog());
        AppStart.tap(info, picture);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.confirm_to_upgrade_1213), shadowOf(confirm).getMessage());
        // a Cancel starts nothing and counts the taps from none again
        AppStart.tap(info, confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        for (int i = 0; i < 5; i++) {
            AppStart.tap(info, picture);
        }
        assertSame(confirm, ShadowDialog.getLatestDialog());
        AppStart.tap(info, picture);
        AppStart.tap(info, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        String restarting = context.getString(R.string.device_is_on_restarting_342);
        Callable<Boolean> installed = () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && restarting.equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        until(installed, 20000);
        assertTrue(installed.call());
        // the kit's device info, opened again, names the installed version
        assertTrue(((TextView) kitInfo(mac).get().findViewById(R.id.ddinfo_softV)).getText().toString().startsWith("1.0.1."));
    }

    @Test
    public void kitsUsbScreenScrollsToChargeProtectionWhichATouchStartsAndAnotherStops() throws Exception {
        String mac = "ac-cf-23-00-00-59";
        device(mac, 9);
        // a new process of the app protects no plug yet (an earlier test's app left its static flag set)
        ProtectService.isProtect = false;
        ActivityController<FoxconnMainActivity> kit = open(FoxconnMainActivity.class, new Intent().putExtra("mac", mac));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppStart.tap(kit.get(), kit.get().findViewById(R.id.fox_fast_usb));
        ActivityController<? extends Activity> screen = AppStart.next(kit, 5000);
        Activity usb = screen.get();
        assertEquals(FoxUSBMainActivity.class, usb.getClass());
        // its USB key, once the kit's USB state came, switches the kit's USB on
        View key = usb.findViewById(R.id.fox_usb_btn);
        Callable<Integer> shown = () -> shadowOf(key.getBackground()).getCreatedFromResId();
        until(() -> shown.call() == R.drawable.kit_off_icon, 10000);
        AppStart.tap(usb, key);
        until(() -> device.answer("wan_phone%" + mac + "%x%check%usb").contains("%open%") && shown.call() == R.drawable.kit_on_icon, 10000);
        assertEquals(R.drawable.kit_on_icon, (int) shown.call());

        // Charge protection and its state word lie below the window: a finger drags the rows up to them
        TextView protect = usb.findViewById(R.id.fox_usb_protect);
        TextView state = usb.findViewById(R.id.fox_usb_protect_detail);
        Rect rows = new Rect();
        for (int drags = 0; drags < 3 && !(wholeShown(protect) && wholeShown(state)); drags++) {
            ((View) protect.getParent()).getGlobalVisibleRect(rows);
            touch(usb.getWindow().getDecorView(), rows.centerX(), rows.bottom - 5, rows.centerX(), rows.bottom - 50,
                    rows.centerX(), rows.top + 5, rows.centerX(), rows.top + 5);
            AppStart.run(500);
        }
        assertTrue(wholeShown(protect) && wholeShown(state));
        AppStart.tap(usb, protect);
        AppStart.run(100);
        assertTrue(DataUtil.isServiceRunning(context, ProtectService.class.getName()));
        assertTrue(wholeShown(state));
        assertEquals("开启", state.getText().toString());
        AppStart.tap(usb, protect);
        AppStart.run(100);
        assertTrue(!DataUtil.isServiceRunning(context, ProtectService.class.getName()));
        assertEquals(context.getString(R.string.body_close), state.getText().toString());

        // Timer and Delay, once the kit's timers came, open their screens
        until(() -> ((TextView) usb.findViewById(R.id.fox_usb_timer_detail)).length() > 0, 10000);
        AppStart.tap(usb, usb.findViewById(R.id.fox_usb_timer));
        assertEquals(TimerActivity.class.getName(), shadowOf(usb).getNextStartedActivity().getComponent().getClassName());
        AppStart.tap(usb, usb.findViewById(R.id.fox_usb_delay));
        assertEquals(AddDelayTaskActivity.class.getName(), shadowOf(usb).getNextStartedActivity().getComponent().getClassName());
        // Android destroys a left screen: its onPause stops the status polling
        screen.pause().stop().destroy();
    }

    /** The view shows whole in its window. */
    private static boolean wholeShown(View view) {
        Rect shows = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(shows) && shows.height() == view.getHeight();
    }

    @Test
    public void doorbellLearnsTheButtonPressedWhileItsScreenWaits() throws Exception {
        String mac = "ac-cf-23-00-06-11";
        DeviceModel model = device(mac, 61);
        ActivityController<DoorbellMainActivity> bell = open(DoorbellMainActivity.class,
                new Intent().putExtra("mac", mac).putExtra("doorbell_nodes", new ArrayList<DoorbellNodeModel>()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        bell.get().findViewById(R.id.doorbell_button_setting_button).performClick();
        ActivityController<? extends Activity> learn = AppStart.next(bell, 2000);
        AppStart.run(2000);
        // pressed until the doorbell, once its learn command has arrived, hears it
        until(() -> {
            device.press("a1b2c3d4");
            return learn.get().isFinishing();
        }, 20000);
        shadowOf(bell.get()).receiveResult(learn.get().getIntent(), shadowOf(learn.get()).getResultCode(),
                shadowOf(learn.get()).getResultIntent());
        learn.pause().stop().destroy();

        GridView buttons = bell.get().findViewById(R.id.doorbell_button_grid);
        assertEquals(1, buttons.getAdapter().getCount());
        final String[] nodes = new String[1];
        new MinaService(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                nodes[0] = "" + msg.obj;
            }
        }, model, "", phoneMac).requestMina(MinaService.CMD_CHECK_DOORBELL_NODE);
        until(() -> nodes[0] != null, 10000);
        assertEquals("a1b2c3d4", nodes[0].split("%")[3]);

        // a finger on the learned button opens its screen
        bell.restart().resume();
        AppStart.tap(bell.get(), buttons.getChildAt(0));
        ActivityController<? extends Activity> button = AppStart.next(bell, 2000);
        assertEquals(DoorbellButtonActivity.class, button.get().getClass());
        button.pause().stop().destroy();

        // its sounds, from a tap at "Set the sound": a sound's More shows Rename and Delete under that sound only
        bell.restart().resume();
        AppStart.tap(bell.get(), ((android.view.ViewGroup) bell.get().findViewById(R.id.doorbell_sound_manage)).getChildAt(0));
        ActivityController<? extends Activity> sounds = AppStart.next(bell, 2000);
        android.widget.ListView list = sounds.get().findViewById(R.id.doorbell_sound_list);
        until(() -> list.getChildCount() > 2, 10000);
        AppStart.tap(sounds.get(), list.getChildAt(1).findViewById(R.id.doorbell_sound_edit_img));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(i == 1, list.getChildAt(i).findViewById(R.id.doorbell_sound_edit).isShown());
            assertEquals(i == 1, list.getChildAt(i).findViewById(R.id.doorbell_sound_delete).isShown());
        }
    }

    @Test
    public void doorbellButtonDeleteThatTimesOutCanBeTriedAgain() throws Exception {
        String mac = "ac-cf-23-00-06-13";
        device(mac, 61);
        ArrayList<DoorbellNodeModel> nodes = new ArrayList<>();
        nodes.add(new DoorbellNodeModel("a1b2c3d4", false));
        ActivityController<DoorbellMainActivity> bell = open(DoorbellMainActivity.class,
                new Intent().putExtra("mac", mac).putExtra("doorbell_nodes", nodes));
        AppStart.run(2000);
        AppStart.tap(bell.get(), ((GridView) bell.get().findViewById(R.id.doorbell_button_grid)).getChildAt(0));
        ActivityController<? extends Activity> button = AppStart.next(bell, 2000);
        // the doorbell is gone: no answer comes
        device.stop();
        View delete = button.get().findViewById(R.id.doorbell_button_delete);
        AppStart.tap(button.get(), delete);
        AppStart.tap(button.get(), ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        AppStart.run(6000);
        assertEquals(context.getString(R.string.doorbell_button_delete_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(delete.isEnabled());
    }

    @Test
    public void yogurtMakerStartsItsProgrammeAndTheScreenCountsTheRemainingTimeDown() throws Exception {
        String mac = "ac-cf-23-00-07-01";
        device(mac, 70);
        ActivityController<SNJMainActivity> maker = open(SNJMainActivity.class,
                new Intent().putExtra("mac", mac).putExtra("backMsg", transparentStatus(mac, "F1D101E2A5FA")));
        AppStart.run(500);
        CircleSeekBar ring = (CircleSeekBar) shown(maker.get().getWindow().getDecorView(), R.id.circle_seekbar);

        AppStart.tap(maker.get(), ring);
        until(() -> maker.get().isBengin() && ring.getProgress() == 480, 10000);
        assertTrue(device.answer("wan_phone%" + mac + "%x%check%state").contains("%open%"));
        assertEquals(480, ring.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(479, ring.getProgress());
        assertEquals(479, maker.get().getLittleTiem());

        // its recipe, from the maker's web
        TextView recipeKey = (TextView) shown(maker.get().getWindow().getDecorView(), R.id.make_tv);
        assertEquals(maker.get().getString(R.string.snj_recipe), recipeKey.getText().toString());
        AppStart.tap(maker.get(), recipeKey);
        ActivityController<? extends Activity> recipe = AppStart.next(maker, 2000);
        assertTrue(AppStart.page((WebView) ((ViewGroup) recipe.get().findViewById(android.R.id.content)).getChildAt(0))
                .contains("<h1>Yogurt</h1>"));

        // back at the maker, the run stopped at its ring with the dialog's OK and a second run: History shows both
        recipe.pause().stop().destroy();
        maker.restart().resume();
        AppStart.tap(maker.get(), ring);
        AppStart.tap(maker.get(), ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        until(() -> !maker.get().isBengin() && "00".equals(maker.get().getMd()), 10000);
        AppStart.tap(maker.get(), ring);
        until(() -> maker.get().isBengin() && "01".equals(maker.get().getMd()), 10000);
        AppStart.tap(maker.get(), maker.get().findViewById(R.id.commonheaderrightbtn));
        AppStart.tap(maker.get(), shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.device_histroy));
        ListView rows = AppStart.next(maker, 2000).get().findViewById(R.id.snj_listview);
        List<String> shown = new ArrayList<>();
        until(() -> {
            shown.clear();
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView time = rows.getChildAt(i).findViewById(R.id.snj_history_time);
                if (time != null) {
                    shown.add(time.getText() + " " + ((TextView) rows.getChildAt(i).findViewById(R.id.snj_history_model)).getText());
                }
            }
            return shown.size() == 2;
        }, 10000);
        List<String> kept = new ArrayList<>();
        for (String run : device.answer("wan_phone%" + mac + "%x%get_tt_data#0%tt_req").split("%")[3].split("#")) {
            kept.add(run.substring(11, 13) + ":" + run.substring(14, 16) + " " + context.getString(R.string.snj_snj_one));
        }
        assertEquals(kept, shown);
    }

    @Test
    public void yogurtMakerHistoryShowsARunOfDaysAgoByItsMonthAndDay() throws Exception {
        String mac = "ac-cf-23-00-07-03";
        device(mac, 70);
        ActivityController<SNJMainActivity> maker = open(SNJMainActivity.class,
                new Intent().putExtra("mac", mac).putExtra("backMsg", transparentStatus(mac, "F1D101E2A5FA")));
        AppStart.run(500);
        AppStart.tap(maker.get(), maker.get().findViewById(R.id.commonheaderrightbtn));
        AppStart.tap(maker.get(), shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.device_histroy));
        ListView rows = AppStart.next(maker, 2000).get().findViewById(R.id.snj_listview);
        // the maker's answer over XMPP: one run, of 17 May 2020
        EventBus.getDefault().post(new XmppConnectionEvent("wan_device%" + mac + "%" + CommonMap.DEVICEDEFAULTPASSWORD
                + "%2020-05-17-18-10-36&F1D1010800080026092609010032FA%tt_ack"));
        List<String> shown = new ArrayList<>();
        until(() -> {
            shown.clear();
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView day = rows.getChildAt(i).findViewById(R.id.snj_history_day);
                if (day != null) {
                    shown.add(day.getText().toString());
                }
            }
            return shown.size() == 1;
        }, 10000);
        assertEquals(List.of("05" + context.getString(R.string.month) + "17" + context.getString(R.string.day)), shown);
    }

    @Test
    public void yogurtMakerOpenedOnADirectLinkWithNoStatusShowsItsScreen() throws Exception {
        String mac = "ac-cf-23-00-07-02";
        device(mac, 70);
        // the home screen opens it so on a direct link: no status reply comes with it
        ActivityController<SNJMainActivity> maker = open(SNJMainActivity.class, new Intent().putExtra("mac", mac)
                .putExtra("isDirect", true).putExtra("pwd", CommonMap.DEVICEDEFAULTPASSWORD));
        AppStart.run(500);
        // its screen shows, under the device's name, with no mode running yet
        assertEquals("Device", ((TextView) maker.get().findViewById(R.id.commonheadertitle)).getText().toString());
        assertEquals(-1, maker.get().getDefMode());
        maker.pause().stop().destroy();
    }

    @Test
    public void healthPotModePanelOpensAndTheModeItSendsRuns() throws Exception {
        String mac = "ac-cf-23-00-07-11";
        device(mac, 71);
        ActivityController<HealthPotActivity> pot = open(HealthPotActivity.class,
                new Intent().putExtra("mac", mac).putExtra("backMsg", transparentStatus(mac, "F1D102E2A6FA")));
        AppStart.run(500);

        AppStart.tap(pot.get(), shown(pot.get().getWindow().getDecorView(), R.id.make_tv));
        layOut(pot.get());
        pot.get().findViewById(R.id.healthpot_model_ok_tv).performClick();
        AppStart.tap(pot.get(), shown(pot.get().getWindow().getDecorView(), R.id.circle_seekbar));
        TextView temperature = (TextView) shown(pot.get().getWindow().getDecorView(), R.id.healthpot_wd);
        until(() -> temperature.getText().toString().contains("60"), 10000);
        assertTrue(device.answer("wan_phone%" + mac + "%x%check%state").contains("%open%"));
        assertTrue(temperature.getText().toString().contains("60"));
    }

    @Test
    public void healthPotStartsLaterWhenADelayWasSetOnAnEarlierVisit() throws Exception {
        String mac = "ac-cf-23-00-07-12";
        device(mac, 71);
        Intent intent = new Intent().putExtra("mac", mac).putExtra("backMsg", transparentStatus(mac, "F1D102E2A6FA"));
        ActivityController<HealthPotActivity> pot = open(HealthPotActivity.class, intent);
        AppStart.run(500);
        // the start is set for 1 h 30 min later, and the screen is left
        AppStart.tap(pot.get(), shown(pot.get().getWindow().getDecorView(), R.id.change_time_tv));
        layOut(pot.get());
        ((NumberPicker) pot.get().findViewById(R.id.hourpicker)).setValue(1);
        ((NumberPicker) pot.get().findViewById(R.id.minuteicker)).setValue(30);
        pot.get().findViewById(R.id.healthpot_time_ok_tv).performClick();
        pot.pause().stop().destroy();

        ActivityController<HealthPotActivity> again = open(HealthPotActivity.class, intent);
        AppStart.run(500);
        AppStart.tap(again.get(), shown(again.get().getWindow().getDecorView(), R.id.circle_seekbar));
        until(() -> device.answer("wan_phone%" + mac + "%x%check%state").contains("%open%"), 10000);
        String frame = device.answer("wan_phone%" + mac + "%x%F1D102E2A6FA%trans_req").split("%")[3];
        // order hour, minute, and the control byte's order bit clear: a delayed start
        assertEquals("011E", frame.substring(18, 22));
        assertEquals(0, Integer.parseInt(frame.substring(22, 24), 16) & 0x40);
        again.pause().stop().destroy();
    }

    @Test
    public void healthPotsCancelTaskRunFromTheSceneListStopsThePot() throws Exception {
        String mac = "ac-cf-23-00-07-13";
        device(mac, 71);
        // the pot runs its first mode, 8 h at 60 degrees
        device.answer("wan_phone%" + mac + "%x%F1D102E0FFFF3C08000000C1A7FA%trans_req");
        assertTrue(device.answer("wan_phone%" + mac + "%x%check%state").contains("%open%"));
        // the logged-in account's scene with the pot's last task, Cancel, as its screen saves it
        FinalDb db = FinalDb.create(context);
        UserModel user = new UserModel();
        user.setUserId("user1");
        user.setNickname("user1");
        db.save(user);
        LocalInfoUtil.saveValue(context, "userinfo", "userid", "user1");
        SceneModel scene = new SceneModel();
        scene.setSceneName("Pot off");
        scene.setStatus(1);
        db.save(scene);
        SceneDetailModel cancel = new SceneDetailModel();
        cancel.setSceneId(scene.getId());
        cancel.setType(71);
        cancel.setMac(mac);
        cancel.setAction(6);
        db.save(cancel);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("scene");
        AppStart.run(500);
        ListView list = main.findViewById(R.id.scene_list);
        AppStart.tap(main, list.getChildAt(0).findViewById(R.id.scene_do_btn));
        until(() -> device.answer("wan_phone%" + mac + "%x%check%state").contains("%close%"), 10000);
        assertTrue(device.answer("wan_phone%" + mac + "%x%check%state").contains("%close%"));
    }

    @Test
    public void humidifierIsSwitchedOnFromItsScreen() throws Exception {
        String mac = "ac-cf-23-00-05-01";
        device(mac, 50);
        ActivityController<DeviceDetailPovosActivity> humidifier = open(DeviceDetailPovosActivity.class, new Intent()
                .putExtra("mac", mac).putExtra("isOpen", "close").putExtra("pwd", CommonMap.DEVICEDEFAULTPASSWORD));
        TextView humidity = humidifier.get().findViewById(R.id.povos_humidity_textview);
        until(() -> humidity.getText().toString().equals(DeviceStandIn.ROOM_HUMI + "%"), 10000);

        humidifier.get().findViewById(R.id.device_btn).performClick();
        until(() -> "open".equals(DeviceDao.getDeviceByMac(context, mac).getStatus()), 10000);
        assertEquals("open", device.getRelayState());
        assertEquals("open", ShortcutDao.getDeviceShortcut(context, mac).getIsOn());
        assertEquals(DeviceStandIn.ROOM_HUMI + "%", humidity.getText().toString());
    }
}
