package com.brilavel.smartknorns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.brilavel.smartknorns.activity.AuthDeviceListActivity;
import com.brilavel.smartknorns.activity.AutoBlackOutActivity;
import com.brilavel.smartknorns.activity.ConstantHumiditySettingActivity;
import com.brilavel.smartknorns.activity.ControlPanelActivity;
import com.brilavel.smartknorns.activity.LoadingActivity;
import com.brilavel.smartknorns.activity.LoginActivity;
import com.brilavel.smartknorns.activity.LoginOrRegistActivity;
import com.brilavel.smartknorns.activity.RemoteControlListActivity;
import com.brilavel.smartknorns.activity.RemoteControlPanelIRActivity;
import com.brilavel.smartknorns.activity.RemoteControlPanelRFActivity;
import com.brilavel.smartknorns.activity.SceneDetailNewActivity;
import com.brilavel.smartknorns.activity.SceneLinkageDeviceActivity;
import com.brilavel.smartknorns.activity.SceneLinkageGasActivity;
import com.brilavel.smartknorns.activity.SceneLinkageListActivity;
import com.brilavel.smartknorns.activity.UpdateFirewareDetailActivity;
import com.brilavel.smartknorns.activity.WebActivity;
import com.brilavel.smartknorns.activity.config.model.DeviceSupport;
import com.brilavel.smartknorns.activity.config.ui.activity.ConfigProcessingActivityTest;
import com.brilavel.smartknorns.activity.doorbell.DoorbellMainActivity;
import com.brilavel.smartknorns.activity.guide.GuideActivity;
import com.brilavel.smartknorns.activity.home.ConfigSelectLabelActivity;
import com.brilavel.smartknorns.activity.kcamera.KCameraPlayerActivity;
import com.brilavel.smartknorns.activity.kit.FoxLampActivity;
import com.brilavel.smartknorns.activity.minik.MiniKMainActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.PushSettingActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.MD5Util;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.synchronization.UploadUtil;
import com.brilavel.smartknorns.component.IndexGridView;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.LinkageDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.BindFailRecordModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.LinkageModel;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.fragment.HomeDeviceFragment;
import com.brilavel.smartknorns.fragment.HomeSceneSquareFragment;
import com.brilavel.smartknorns.provider.FirstWidgetProvider;
import com.brilavel.smartknorns.provider.NewFirstWidgetProvider;
import com.brilavel.standin.APPlugStandIn;
import com.brilavel.standin.CloudStandIn;
import com.brilavel.standin.DeviceStandIn;
import com.brilavel.standin.LockStandIn;
import com.brilavel.standin.PlugStandIn;
import com.brilavel.standin.SmartConfigPlugStandIn;
import com.brilavel.standin.VideoModuleStandIn;
import com.brilavel.smartplugcronus.R;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The jobs the cloud answers, run from the start as a user runs them: the account with plugs, a
 * humidifier and a PLC on it (as the start command puts them), logged in through the app's screens.
 * Needs prosody.
 */
@RunWith(AppStart.Runner.class)
@Config(sdk = 35)
public class CloudJobsTest {

    private static final String ACCOUNT = "13800000000";
    private static final String PASSWORD = "secret12";

    private CloudStandIn cloud;
    private String userid;
    private List<PlugStandIn> plugs = new ArrayList<>();

    @Before
    public void accountWithPlugsAndAHumidifier() throws Exception {
        // an earlier test's upload that found no cloud kept its flag: its 60 s reset ended with that test
        UploadUtil.isUpdateLoad = false;
        cloud = CloudStandIn.start();
        cloud.startXmpp();
        JSONObject params = new JSONObject().put("telephone", ACCOUNT).put("nickname", ACCOUNT)
                .put("password", MD5Util.MD5(PASSWORD));
        userid = new JSONObject(AppStart.send(new JSONObject().put("method", "register").put("params", params)))
                .getJSONObject("res").getString("code");
        plugs = AppStart.putDevices(userid, new String[] {"ac-cf-23-00-00-01:3:Lamp", "ac-cf-23-00-00-02:3:Fan",
                "ac-cf-23-00-05-01:51:Humidifier", "ac-cf-23-00-00-03:2:Strip", "ac-cf-23-00-00-04:1:Old",
                "ac-cf-23-00-00-06:6:PLC"});
    }

    @After
    public void stop() {
        AppStart.leaveAll();
        AppStart.screenOff();
        for (PlugStandIn plug : plugs) {
            plug.stop();
        }
        cloud.stop();
    }

    @Test
    public void tileTapAsksTheCloudForTheDevicesStateAndOpensItsScreenOrTheOfflineHelp() throws Exception {
        plugs.get(0).answer("lan_phone%ac-cf-23-00-00-01%nopassword%open%relay");
        plugs.get(1).stop();
        Activity main = logIn().get();
        IndexGridView grid = HomeDeviceFragment.indexfragment.getIndexGridView();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();

        tap(grid, "Lamp");
        Intent opened = opened();
        assertEquals(MiniKMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ac-cf-23-00-00-01", opened.getStringExtra("mac"));
        assertEquals("open", opened.getStringExtra("isOpen"));

        View fan = tap(grid, "Fan");
        AppStart.run(5000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, fan.findViewById(R.id.offlineoverlay).getVisibility());
        assertEquals(0, DeviceDao.getDeviceByMac(main, "ac-cf-23-00-00-02").getIsOnline());
    }

    @Test
    public void underTheBannerEachTileShowsWholeAFingerLowOnATileOpensItsDeviceAndTheAdvertsOpenTheShop() throws Exception {
        ActivityController<? extends Activity> home = logIn();
        Activity main = home.get();
        waitFor(() -> main.findViewById(R.id.ad_frame).isShown());
        IndexGridView grid = HomeDeviceFragment.indexfragment.getIndexGridView();
        Rect shows = new Rect();
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(grid.getChildAt(0).getHeight(), grid.getChildAt(i).getHeight());
        }
        for (int i = 0; i < grid.getNumColumns(); i++) {
            assertTrue(grid.getChildAt(i).getGlobalVisibleRect(shows));
            assertEquals(grid.getChildAt(i).getHeight(), shows.height());
        }
        // the title has room for a label's name (96dp on a 320dp phone), on its own line over the keys
        Rect title = new Rect();
        Rect left = new Rect();
        Rect add = new Rect();
        main.findViewById(R.id.commonheadertitle).getGlobalVisibleRect(title);
        main.findViewById(R.id.commonheaderleftbtn).getGlobalVisibleRect(left);
        main.findViewById(R.id.commonheaderrightbtn).getGlobalVisibleRect(add);
        assertTrue(title.width() >= 96 * main.getResources().getDisplayMetrics().density);
        assertTrue(title.bottom <= left.top && title.bottom <= add.top);

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppStart.tap(main, grid.getChildAt(0).findViewById(R.id.item_devicename));
        assertEquals(((Map<?, ?>) grid.getAdapter().getItem(0)).get("deviceMac"), opened().getStringExtra("mac"));

        // the Shop tile, the banner and the Scenes tab's banner open the shop's page for the account
        cloud.web.giveCredits(userid, 40);
        tap(grid, "Shop");
        shopOpened(home);
        AppStart.tap(main, main.findViewById(R.id.ad_img));
        shopOpened(home);
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("scene");
        AppStart.run(500);
        waitFor(() -> main.findViewById(R.id.scene_recommend).getHeight() > 0);
        AppStart.tap(main, main.findViewById(R.id.scene_recommend));
        shopOpened(home);
        // at the app's next start, a touch on the Loading screen's advert opens its address in the browser
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(loading).clearNextStartedActivities();
        AppStart.tap(loading, loading.findViewById(R.id.image));
        assertTrue(AppStart.page(shadowOf(loading).getNextStartedActivity().getDataString()).contains("<li><a href=\"/h5/order?productid="));
    }

    @Test
    public void buyItNowOnTheHomePlugAndMiniPlugAddScreensOpensTheShopForTheAccount() throws Exception {
        ActivityController<? extends Activity> main = logIn();
        cloud.web.giveCredits(userid, 40);
        AppStart.tap(main.get(), main.get().findViewById(R.id.commonheaderrightbtn));
        ActivityController<? extends Activity> add = AppStart.next(main, 3000);
        // the add screen's HomePlug adapter (its tile 18) and Mini plug (tile 3)
        android.widget.GridView tiles = add.get().findViewById(R.id.gridview);
        tiles.setSelection(18);
        AppStart.tapFound(add.get(), tiles, 18);
        ActivityController<? extends Activity> plc = AppStart.next(add, 3000);
        AppStart.tap(plc.get(), plc.get().findViewById(R.id.add_pic_buy));
        shopOpened(plc);
        plc.pause().stop().destroy();
        add.resume();
        tiles.setSelection(3);
        AppStart.tapFound(add.get(), tiles, 3);
        ActivityController<? extends Activity> mini = AppStart.next(add, 3000);
        AppStart.tap(mini.get(), mini.get().findViewById(R.id.how_buy_txt));
        shopOpened(mini);
    }

    /** The web screen the tap opened loads the shop's page, as its web view would: the account's 40 credits and the products. */
    private static void shopOpened(ActivityController<? extends Activity> from) throws Exception {
        ActivityController<? extends Activity> web = AppStart.next(from, 3000);
        assertTrue(web.get() instanceof WebActivity);
        WebView view = (WebView) ((ViewGroup) web.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(AppStart.page(view).contains(">40</p><ul><li><a href=\"/h5/order?productid="));
        web.pause().stop().destroy();
        from.resume();
    }

    /** The screen the app starts, within 5 s. */
    private static Intent opened() {
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            AppStart.run(50);
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return opened;
    }

    @Test
    public void aPlugsModulesShowAsTilesFromTheCloudsFriendList() throws Exception {
        Activity main = logIn().get();
        // a login on a phone with no devices downloads the account with its steps, to the last, and tells it is done
        assertEquals(main.getString(R.string.upload_time_last),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.down_success_1408)));
        // then the account's devices are the home grid's first tiles
        ListAdapter tiles = HomeDeviceFragment.indexfragment.getIndexGridView().getAdapter();
        String[] devices = {"Lamp", "Fan", "Humidifier", "Strip", "Old", "PLC"};
        for (int i = 0; i < devices.length; i++) {
            assertEquals(devices[i], ((Map<?, ?>) tiles.getItem(i)).get("item_text"));
        }
        tap(HomeDeviceFragment.indexfragment.getIndexGridView(), main.getString(R.string.rt_module));
    }

    @Test
    public void videoRecorderTileShowsTheModulesPicturesUntilTheScreenCloses() throws Exception {
        // a hand puts the video recorder module in the Strip plug's USB slot
        plugs.get(3).putModule(0, "vd_module");
        ActivityController<? extends Activity> main = logIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(HomeDeviceFragment.indexfragment.getIndexGridView(), main.get().getString(R.string.vd_module));
        ActivityController<? extends Activity> video = AppStart.next(main, 15000);
        ImageView picture = video.get().findViewById(R.id.videoview);
        // the module's picture, received by the phone's transport, is shown
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == VideoModuleStandIn.WIDTH);
        assertEquals(VideoModuleStandIn.HEIGHT, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());

        video.get().findViewById(R.id.commonheaderleftbtn).performClick();
        video.pause().stop().destroy();
        waitFor(() -> !plugs.get(3).getVideo().isSending());
    }

    @Test
    public void humidifiersConstantHumidityOpensWithTheSettingTheCloudRelaysFromIt() throws Exception {
        plugs.get(2).answer("wan_phone%ac-cf-23-00-05-01%nopassword%open#55%humi");
        ActivityController<? extends Activity> main = logIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        tap(HomeDeviceFragment.indexfragment.getIndexGridView(), "Humidifier");
        ActivityController<? extends Activity> humidifier = AppStart.next(main, 15000);

        // until the cloud's status answer came, a tap asks again and says "please wait"
        Intent opened = null;
        for (int i = 0; i < 40 && opened == null; i++) {
            AppStart.run(250);
            humidifier.get().findViewById(R.id.povos_constant_humidity).performClick();
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals(ConstantHumiditySettingActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isEnable", false));
        assertEquals(55, opened.getIntExtra("lastSetValue", 0));
        Activity setting = Robolectric.buildActivity(ConstantHumiditySettingActivity.class, opened).setup().get();
        SwitchButton open = setting.findViewById(R.id.open_constant_humidity_switch);
        AppStart.tap(setting, open);
        assertFalse(open.getChecked());
    }

    @Test
    public void bodySensorsPushSwitchAndTimeWindowAreKeptByTheCloud() throws Exception {
        // the account's phones show the Lamp plug's body sensor module
        JSONArray shortcuts = new JSONArray()
                .put(new JSONObject().put("deviceMac", "ac-cf-23-00-00-01").put("deviceName", "Lamp").put("devType", 3).put("devPassswd", "nopassword"))
                .put(new JSONObject().put("deviceMac", "ac-cf-23-00-00-01##").put("deviceName", "Hall motion").put("devType", 102).put("devPassswd", "nopassword"));
        AppStart.send(new JSONObject().put("method", "uploadShortcutDevice")
                .put("data", new JSONObject().put("userId", userid).put("deviceInfo", shortcuts).toString()));
        ActivityController<? extends Activity> main = logIn();
        IndexGridView grid = HomeDeviceFragment.indexfragment.getIndexGridView();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();

        tap(grid, "Hall motion");
        ActivityController<? extends Activity> body = AppStart.next(main, 15000);
        SwitchButton push = body.get().findViewById(R.id.body_push_en);
        TextView window = body.get().findViewById(R.id.body_timer);
        waitFor(() -> push.getChecked() && window.getText().toString().equals(app.getString(R.string.all_day)));
        push.performClick();
        body.get().findViewById(R.id.body_timer_layout).performClick();
        ActivityController<? extends Activity> setting = AppStart.next(body, 5000);
        Activity set = setting.get();
        ((SwitchButton) set.findViewById(R.id.timer_sbt)).performClick();
        ((TextView) set.findViewById(R.id.linkage_timer_opentime)).setText("08:00");
        ((TextView) set.findViewById(R.id.linkage_timer_closetime)).setText("18:30");
        set.findViewById(R.id.commonheaderrightbtn).performClick();
        waitFor(set::isFinishing);
        setting.pause().stop().destroy();
        body.pause().stop().destroy();
        main.resume();

        // opened again, the screen shows what the cloud kept
        tap(grid, "Hall motion");
        ActivityController<? extends Activity> again = AppStart.next(main, 15000);
        SwitchButton pushAgain = again.get().findViewById(R.id.body_push_en);
        TextView windowAgain = again.get().findViewById(R.id.body_timer);
        waitFor(() -> windowAgain.getText().toString().equals("08:00-18:30"));
        assertFalse(pushAgain.getChecked());
    }

    @Test
    public void shareScreenShowsTheAccountsAuthorityOnTheDevice() throws Exception {
        Activity main = logIn().get();
        // the share entry of the plug's screen
        Intent share = new Intent(main, AuthDeviceListActivity.class).putExtra("devicemac", "ac-cf-23-00-00-01");
        Activity screen = Robolectric.buildActivity(AuthDeviceListActivity.class, share).setup().get();
        ListAdapter rows = ((ListView) screen.findViewById(R.id.snj_listview)).getAdapter();
        String authorised = "Lamp  " + main.getString(R.string.control_authority_313);
        waitFor(() -> rows.getCount() > 2 && authorised.equals(rows.getItem(1)));
    }

    @Test
    public void deviceTheConfigFlowAddedIsBoundToTheAccount() throws Exception {
        Activity main = logIn().get();
        // the end of the config flow (MiniKDevice, KLightDevice...): the plug saved and bound
        DeviceSupport.saveDevice(main, "ac-cf-23-00-00-07", 3, "", "nopassword", "close", "127.0.0.1", "");
        DeviceSupport.mainBindDevice(main, "ac-cf-23-00-00-07", null);
        // the bind's record is dropped once the cloud confirms it
        waitFor(() -> FinalDb.create(main).findAll(BindFailRecordModel.class).isEmpty());
    }

    @Test
    public void linkageScenesPushSwitchIsKeptByTheCloud() throws Exception {
        Activity main = logIn().get();
        FinalDb db = FinalDb.create(main);
        SceneModel scene = new SceneModel();
        scene.setSceneName("Night");
        scene.setStatus(1);
        db.save(scene);
        String sceneId = "" + SceneDao.getAllScene(main).get(0).getId();
        LinkageModel linkage = new LinkageModel();
        linkage.setSceneId(sceneId);
        linkage.setLinkageNum("3");
        linkage.setHasBody("y");
        linkage.setNeedPush("n");
        db.save(linkage);
        Intent intent = new Intent(main, SceneDetailNewActivity.class).putExtra("sceneId", sceneId)
                .putExtra("type", "update").putExtra("dotype", "linkage");
        Activity detail = Robolectric.buildActivity(SceneDetailNewActivity.class, intent).setup().get();
        SwitchButton push = detail.findViewById(R.id.scene_linkage_push_msg);
        AppStart.tap(detail, push);
        waitFor(() -> "y".equals(LinkageDao.getLinkageBySearch(main, "sceneId='" + sceneId + "'").getNeedPush()));
        assertTrue(push.getChecked());
    }

    @Test
    public void gasSensorConditionSavedFromItsScreenIsHeldByThePlug() throws Exception {
        Activity main = logIn().get();
        // the Strip plug's gas sensor module, from the cloud's friend list
        waitFor(() -> ShortcutDao.getShortcutForLinkage_gas(main) != null && !ShortcutDao.getShortcutForLinkage_gas(main).isEmpty());
        SceneDetailNewActivity scene = sceneWithCondition("Gas", 8);
        Intent toGas = shadowOf(scene).getNextStartedActivity();
        Activity gas = Robolectric.buildActivity(SceneLinkageGasActivity.class, toGas).setup().get();
        AppStart.tap(gas, gas.findViewById(R.id.linkage_body_layout));
        AppStart.tap(gas, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // Complete: the plug lists its linkages (none), and the condition goes back to the scene
        AppStart.tap(gas, gas.findViewById(R.id.commonheaderrightbtn));
        waitFor(gas::isFinishing);
        shadowOf(scene).receiveResult(toGas, Activity.RESULT_OK, shadowOf(gas).getResultIntent());
        AppStart.tap(scene, scene.findViewById(R.id.commonheaderrightbtn));
        waitFor(() -> plugs.get(3).getLinkages().toString().contains("ac-cf-23-00-00-03#"));
        waitFor(scene::isFinishing);
        // reopened as the scene list opens it, the condition names its sensor in brackets, and with no days reads the
        // whole word under "Sensor triggered"
        Intent reopen = new Intent(main, SceneDetailNewActivity.class).putExtra("type", "update").putExtra("dotype", "gas")
                .putExtra("sceneId", "" + SceneDao.getAllScene(main).get(0).getId());
        Activity again = Robolectric.buildActivity(SceneDetailNewActivity.class, reopen).setup().get();
        assertEquals("Gas sensor（Strip）", ((TextView) again.findViewById(R.id.linkage_title)).getText().toString());
        assertEquals("Sensor triggered", ((TextView) again.findViewById(R.id.linkage_detail)).getText().toString());
        assertEquals("Repeat", ((TextView) again.findViewById(R.id.linkage_repeat)).getText().toString());
    }

    @Test
    public void plugStateConditionNamesItsPlugInBracketsOnItsScreenAndReopened() throws Exception {
        Activity main = logIn().get();
        SceneDetailNewActivity scene = sceneWithCondition("Strip on", 6);
        Intent toPlug = shadowOf(scene).getNextStartedActivity();
        Activity plug = Robolectric.buildActivity(SceneLinkageDeviceActivity.class, toPlug).setup().get();
        // the Strip, the one plug that tells its state, then the notice and "Plug on"
        AppStart.tap(plug, plug.findViewById(R.id.linkage_body_layout));
        AppStart.tap(plug, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        AppStart.tap(plug, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        AppStart.tap(plug, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Plug on（Strip）", ((TextView) plug.findViewById(R.id.linkage_title)).getText().toString());

        AppStart.tap(plug, plug.findViewById(R.id.commonheaderrightbtn));
        shadowOf(scene).receiveResult(toPlug, Activity.RESULT_OK, shadowOf(plug).getResultIntent());
        AppStart.tap(scene, scene.findViewById(R.id.commonheaderrightbtn));
        waitFor(scene::isFinishing);
        Intent reopen = new Intent(main, SceneDetailNewActivity.class).putExtra("type", "update").putExtra("dotype", "deviceState")
                .putExtra("sceneId", "" + SceneDao.getAllScene(main).get(0).getId());
        Activity again = Robolectric.buildActivity(SceneDetailNewActivity.class, reopen).setup().get();
        assertEquals("Plug（Strip）", ((TextView) again.findViewById(R.id.linkage_title)).getText().toString());
    }

    @Test
    public void lockPushSettingsShowEachPushsStateAndTimeWindow() throws Exception {
        Context context = logIn().get();
        DeviceModel stored = new DeviceModel();
        stored.setMac("aa-bb-cc-dd-ee-12");
        stored.setMulIndex("AA:BB:CC:DD:EE:12");
        stored.setVersion(72);
        DeviceDao.saveDevice(context, stored);
        LockStandIn lock = LockStandIn.start("AA:BB:CC:DD:EE:12");
        try {
            // the lock screen's push menu
            Intent intent = new Intent(context, PushSettingActivity.class).putExtra("mac", "aa-bb-cc-dd-ee-12")
                    .putExtra("lockWifissid", "Home");
            Activity push = Robolectric.buildActivity(PushSettingActivity.class, intent).setup().get();
            TextView openWindow = push.findViewById(R.id.push_time_tv);
            waitFor(() -> openWindow.getText().toString().endsWith("全天"));
            SwitchButton openPush = push.findViewById(R.id.open_door_push_en);
            assertTrue(openPush.getChecked());
            assertEquals(push.getString(R.string.door_lock_push_open_door),
                    ((TextView) ((ViewGroup) openPush.getParent()).getChildAt(0)).getText().toString());
            // a finger on the row's word "Notification time" opens the time window's editor
            AppStart.tap(push, ((ViewGroup) push.findViewById(R.id.push_opendoor_record_layout)).getChildAt(0));
            assertEquals(push.getString(R.string.all_day),
                    shadowOf(push).getNextStartedActivity().getStringExtra("bodyTimer"));
        } finally {
            lock.stop();
        }
    }

    @Test
    public void uploadedScenesAndRemotesComeBackAfterTheyAreGone() throws Exception {
        ActivityController<? extends Activity> main = logIn();
        Context context = main.get();
        FinalDb db = FinalDb.create(context);
        SceneModel scene = new SceneModel();
        scene.setSceneName("Evening");
        scene.setStatus(1);
        db.save(scene);
        int sceneId = SceneDao.getAllScene(context).get(0).getId();
        SceneDetailModel step = new SceneDetailModel();
        step.setSceneId(sceneId);
        step.setType(2);
        step.setMac("ac-cf-23-00-00-01");
        step.setTitle("Lamp on");
        step.setRecordIdx("");
        db.save(step);
        RemoteControlModel remote = new RemoteControlModel();
        remote.setMac("ac-cf-23-00-00-01");
        remote.setName("TV");
        remote.setDname("tv1");
        remote.setType(2);
        db.save(remote);

        // Me -> upload, confirmed; a user who is told Timeout uploads once more
        ((FragmentTabHost) main.get().findViewById(R.id.tabhost)).setCurrentTabByTag("profile");
        AppStart.run(500);
        String finished = context.getString(R.string.upload_completed_1406);
        for (int tries = 0; tries < 2 && !finished.equals(ShadowToast.getTextOfLatestToast()); tries++) {
            // an upload that a paused screen's timer started first ends before the user's
            for (int i = 0; i < 280 && (UploadUtil.isUpdateLoad || UploadUtil.isDownLoad); i++) {
                AppStart.run(250);
            }
            ShadowToast.reset();
            main.get().findViewById(R.id.set_upload_layout).performClick();
            AppStart.run(300);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 240 && ShadowToast.getTextOfLatestToast() == null; i++) {
                AppStart.run(250);
            }
        }
        waitForToast(finished);

        db.deleteAll(SceneModel.class);
        db.deleteAll(SceneDetailModel.class);
        db.deleteAll(RemoteControlModel.class);
        new UploadUtil(main.get(), true).download();
        waitForToast(context.getString(R.string.down_success_1408));

        List<SceneModel> scenes = SceneDao.getAllScene(context);
        assertEquals("Evening", scenes.get(0).getSceneName());
        List<SceneDetailModel> steps = db.findAllByWhere(SceneDetailModel.class, "sceneId=" + scenes.get(0).getId());
        assertEquals("Lamp on", steps.get(0).getTitle());
        assertEquals("TV", RemoteControlDao.getAll(context).get(0).getName());
    }

    @Test
    public void aDownloadWithASceneItCannotReadKeepsTheScenesAndIsNotToldDone() throws Exception {
        ActivityController<? extends Activity> main = logIn();
        Context context = main.get();
        SceneModel scene = new SceneModel();
        scene.setSceneName("Evening");
        scene.setStatus(1);
        FinalDb.create(context).save(scene);
        // the account's scene at the cloud was stored without its share fields
        JSONObject morning = new JSONObject().put("sceneName", "Morning").put("sceneImage", 1).put("count", 0)
                .put("sceneid", 7).put("details", new JSONArray());
        AppStart.send(new JSONObject().put("method", "uploadScene")
                .put("data", new JSONObject().put("userid", userid).put("data", new JSONArray().put(morning))));

        new UploadUtil(main.get(), true).download();
        for (int i = 0; i < 280 && UploadUtil.isDownLoad; i++) {
            AppStart.run(250);
        }
        assertEquals(context.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
        assertEquals("Evening", SceneDao.getAllScene(context).get(0).getSceneName());
    }

    @Test
    public void aDownloadWithARemoteItCannotReadKeepsTheRemotesAndIsNotToldDone() throws Exception {
        ActivityController<? extends Activity> main = logIn();
        Context context = main.get();
        RemoteControlModel remote = new RemoteControlModel();
        remote.setMac("ac-cf-23-00-00-01");
        remote.setName("TV");
        remote.setDname("tv1");
        remote.setType(2);
        FinalDb.create(context).save(remote);
        // the account's remote at the cloud was stored without the module it is on
        JSONObject fan = new JSONObject().put("rcname", "Fan").put("mac", "ac-cf-23-00-00-02").put("rcinfoname", "fan1")
                .put("rctype", "tv").put("rcid", 9).put("buttons", new JSONArray());
        AppStart.send(new JSONObject().put("method", "uploadRemoteControl")
                .put("data", new JSONObject().put("userid", userid).put("data", new JSONArray().put(fan))));

        new UploadUtil(main.get(), true).download();
        for (int i = 0; i < 280 && UploadUtil.isDownLoad; i++) {
            AppStart.run(250);
        }
        assertEquals(context.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
        assertEquals("TV", RemoteControlDao.getAll(context).get(0).getName());
    }

    @Test
    public void upgradeFromTheFirmwareListInstallsOnThePlug() throws Exception {
        Activity detail = lampFirmware(logIn()).get();
        confirmUpgrade(detail);
        waitForToast(detail.getString(R.string.upgrade_completed_1217));
        assertEquals("SW_VER7.0.5", plugs.get(0).getSoftVersion());
    }

    @Test
    public void upgradeFromAPlugsDeviceInfoShowsTheNewVersionAsTheLatest() throws Exception {
        ActivityController<? extends Activity> info = fromMenu(openLamp(), R.id.scene_control_menu_update);
        // a plug has no restart, reset or sub-devices here: none of their words shows
        for (String word : new String[] {"Restart", info.get().getString(R.string.ddinfo_restart),
                info.get().getString(R.string.restore_factory_1251), "Delete all sub-devices"}) {
            assertFalse(word, AppStart.texts(info.get()).contains(word));
        }
        // a finger on the firmware row's word opens the update
        AppStart.tap(info.get(), info.get().findViewById(R.id.soft_version));
        ActivityController<? extends Activity> update = AppStart.next(info, 2000);
        confirmUpgrade(update.get());
        waitFor(() -> update.get().isFinishing());
        shadowOf(info.get()).receiveResult(update.get().getIntent(), shadowOf(update.get()).getResultCode(),
                shadowOf(update.get()).getResultIntent());
        info.restart().resume();
        assertEquals("SW_VER7.0.5", ((TextView) info.get().findViewById(R.id.ddinfo_softV)).getText().toString());
        assertEquals(info.get().getString(R.string.version_newest),
                ((TextView) info.get().findViewById(R.id.soft_version)).getText().toString());
    }

    /** The Lamp's firmware screen, from the Me tab's firmware list. */
    private static ActivityController<? extends Activity> lampFirmware(ActivityController<? extends Activity> main) throws Exception {
        ((FragmentTabHost) main.get().findViewById(R.id.tabhost)).setCurrentTabByTag("profile");
        AppStart.run(500);
        main.get().findViewById(R.id.set_gj_layout).performClick();
        ActivityController<? extends Activity> list = AppStart.next(main, 5000);
        // the screen lists the service's list once its handler has it
        ListView rows = (ListView) list.get().findViewById(R.id.firewarelist);
        waitFor(() -> rows.getAdapter() != null && !rows.getAdapter().isEmpty());
        int row = 0;
        while (!"ac-cf-23-00-00-01".equals(FirewareService.allDeviceFirewareList.get(row).get("fireware_mac"))) {
            row++;
        }
        rows.performItemClick(null, row, row);
        return AppStart.next(list, 10000);
    }

    private static void confirmUpgrade(Activity detail) {
        detail.findViewById(R.id.fireware_update_btn).performClick();
        AppStart.run(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void miniKsRemoteListOpensWithTheRemoteAddedOnItsIrPanel() throws Exception {
        ActivityController<? extends Activity> minik = openLamp();
        ActivityController<? extends Activity> panel = remoteKey(minik);
        panel.get().findViewById(R.id.image1).performClick();
        AppStart.next(panel, 5000);
        minik.restart().start().resume();
        Activity remotes = remoteKey(minik).get();
        assertEquals(RemoteControlListActivity.class, remotes.getClass());
        assertEquals(1, ((ListView) remotes.findViewById(R.id.devicelist)).getAdapter().getCount());
    }

    @Test
    public void airConditionersPowerKeyReachesTheIrModule() throws Exception {
        ActivityController<? extends Activity> panel = remoteKey(openLamp());
        panel.get().findViewById(R.id.image2).performClick();
        AppStart.run(1500);
        // the user points the air conditioner's remote at the module, which names its brand
        plugs.get(0).receiveSignal("gree&1:power");
        ActivityController<? extends Activity> air = AppStart.next(panel, 15000);
        air.get().findViewById(R.id.openButton).performClick();
        waitFor(() -> plugs.get(0).getEmitted() != null);
    }

    @Test
    public void chargeProtectionSwitchesOffWhenFullAndDeletesItsTimer() throws Exception {
        plugs.get(1).answer("lan_phone%ac-cf-23-00-00-02%nopassword%open%relay");
        ActivityController<? extends Activity> main = logIn();
        ActivityController<? extends Activity> lamp = protectLamp(main);

        // back on the grid, the user switches the Fan off from its screen: the Lamp's timer stays
        lamp.pause().stop().destroy();
        main.resume();
        IndexGridView grid = HomeDeviceFragment.indexfragment.getIndexGridView();
        tap(grid, "Fan");
        Activity fan = AppStart.next(main, 15000).get();
        AppStart.tap(fan, fan.findViewById(R.id.mini_switch_btn));
        waitFor(() -> "close".equals(plugs.get(1).getRelayState()));
        AppStart.run(2000);
        assertFalse(plugs.get(0).getTimers().isEmpty());
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        waitFor(() -> plugs.get(0).getTimers().isEmpty());
    }

    @Test
    public void aSecondPlugIsProtectedOnceTheFirstPlugsProtectionHasEnded() throws Exception {
        ActivityController<? extends Activity> main = logIn();
        ActivityController<? extends Activity> lamp = protectLamp(main);
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        waitFor(() -> plugs.get(0).getTimers().isEmpty());
        lamp.pause().stop().destroy();
        main.resume();
        // the phone charges again: the Strip's protection starts without asking to replace another
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        ActivityController<? extends Activity> strip = openTile(main, "Strip");
        AppStart.run(3000);
        Dialog shown = ShadowDialog.getLatestDialog();
        strip.get().findViewById(R.id.device_protect).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
        waitFor(() -> !plugs.get(3).getTimers().isEmpty());
        String timer = plugs.get(3).getTimers().toString();
        // its screen reopened finds the protection running and sets no new timer
        strip.pause().stop().destroy();
        main.resume();
        openTile(main, "Strip");
        AppStart.run(3000);
        assertEquals(timer, plugs.get(3).getTimers().toString());
    }

    @Test
    public void aPlugsMenuOpensItsAutomaticPowerOff() throws Exception {
        assertEquals(AutoBlackOutActivity.class, fromMenu(openTile(logIn(), "Strip"), R.id.device_auto).get().getClass());
    }

    @Test
    public void eachItemAMiniKsMenuShowsOpensItsDialogOrScreen() throws Exception {
        ActivityController<? extends Activity> lamp = openLamp();
        Application app = RuntimeEnvironment.getApplication();
        View key = lamp.get().findViewById(R.id.commonheaderrightbtn);
        AppStart.tap(lamp.get(), key);
        ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.scene_control_menu_edit).getParent();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof TextView && menu.getChildAt(i).isShown()) {
                items.add(menu.getChildAt(i));
            }
        }
        shadowOf(app).clearNextStartedActivities();
        for (View item : items) {
            if (!item.isShown()) {
                AppStart.tap(lamp.get(), key);
            }
            AppStart.tap(lamp.get(), item);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) item).getText().toString(), shadowOf(app).getNextStartedActivity() != null || dialog.isShowing());
            dialog.dismiss();
        }
        // Rename, Device info and Share, which the screen binds
        assertEquals(3, items.size());
    }

    /**
     * The screen that a finger on the item of the screen's menu opens; until the plug's versions
     * came, the item only says to wait, and is tapped again.
     */
    private static ActivityController<? extends Activity> fromMenu(ActivityController<? extends Activity> screen, int item) throws Exception {
        ActivityController<? extends Activity> opened = null;
        for (int i = 0; i < 20 && opened == null; i++) {
            AppStart.tap(screen.get(), screen.get().findViewById(R.id.commonheaderrightbtn));
            AppStart.tap(screen.get(), shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(item));
            opened = AppStart.next(screen, 1000);
        }
        return opened;
    }

    /** Opens the Lamp's screen and protects it (past the first-time guide) while the phone charges. */
    private ActivityController<? extends Activity> protectLamp(ActivityController<? extends Activity> main) throws Exception {
        ActivityController<? extends Activity> lamp = openTile(main, "Lamp");
        View protect = lamp.get().findViewById(R.id.mini_protect_setting);
        protect.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        protect.performClick();
        // a phone is logged in to the cloud's XMPP server before it charges
        waitFor(XMPPUtil::isLogin);
        AppStart.run(500);
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        waitFor(() -> !plugs.get(0).getTimers().isEmpty());
        return lamp;
    }

    /** Taps the named tile on the home screen: the screen it opens. */
    private static ActivityController<? extends Activity> openTile(ActivityController<? extends Activity> main, String name) throws Exception {
        tap(HomeDeviceFragment.indexfragment.getIndexGridView(), name);
        return AppStart.next(main, 15000);
    }

    /** Taps the MiniK screen's remote key: the screen it opens. */
    private static ActivityController<? extends Activity> remoteKey(ActivityController<? extends Activity> minik) throws Exception {
        minik.get().findViewById(R.id.mini_remote_setting).performClick();
        return AppStart.next(minik, 5000);
    }

    private static void battery(int level, int status) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /** The Lamp plug's screen (a MiniK), from its tile after login. */
    private static ActivityController<? extends Activity> openLamp() throws Exception {
        return openTile(logIn(), "Lamp");
    }

    @Test
    @Config(shadows = AppStart.WidgetHost.class)
    public void newWidgetSwitchesAVersion1AndAVersion2PlugAndShowsTheirStates() throws Exception {
        Activity main = logIn().get();
        AppWidgetManager widgets = AppWidgetManager.getInstance(main);
        int placed = shadowOf(widgets).createWidget(NewFirstWidgetProvider.class, R.layout.new_widget_layout);
        for (PlugStandIn plug : new PlugStandIn[] {plugs.get(4), plugs.get(3)}) {
            // the widget's "next device" until it shows the plug
            String name = DeviceDao.getDeviceByMac(main, plug.getMac()).getName();
            for (int i = 0; i < 6 && !name.equals(widgetText(widgets, placed, R.id.device_btn)); i++) {
                shadowOf(widgets).getViewFor(placed).findViewById(R.id.up_btn).performClick();
                AppStart.run(100);
            }
            View widget = shadowOf(widgets).getViewFor(placed);
            int power = widget.findViewById(R.id.power_one).getVisibility() == View.VISIBLE
                    ? R.id.power_btn_one : R.id.power_btn;
            // the night-light row shows for the version-2 plug only
            assertEquals(plug == plugs.get(3), ((View) widget.findViewById(R.id.light_btn).getParent()).getVisibility() == View.VISIBLE);
            widget.findViewById(power).performClick();
            waitFor(() -> main.getString(R.string.power_on).equals(widgetText(widgets, placed, power)));
            assertEquals("open", plug.getRelayState());
        }
    }

    @Test
    @Config(shadows = AppStart.WidgetHost.class)
    public void newWidgetKeepsItsPlugsStateWhenAnotherPlugIsSwitchedOffOnItsScreen() throws Exception {
        plugs.get(1).answer("lan_phone%ac-cf-23-00-00-02%nopassword%open%relay");
        ActivityController<? extends Activity> main = logIn();
        AppWidgetManager widgets = AppWidgetManager.getInstance(main.get());
        int placed = shadowOf(widgets).createWidget(NewFirstWidgetProvider.class, R.layout.new_widget_layout);
        for (int i = 0; i < 6 && !"Strip".equals(widgetText(widgets, placed, R.id.device_btn)); i++) {
            shadowOf(widgets).getViewFor(placed).findViewById(R.id.up_btn).performClick();
            AppStart.run(100);
        }
        shadowOf(widgets).getViewFor(placed).findViewById(R.id.power_btn).performClick();
        String on = main.get().getString(R.string.power_on);
        waitFor(() -> on.equals(widgetText(widgets, placed, R.id.power_btn)));
        switchTheFanOffOnItsScreen(main);
        assertEquals("open", DeviceDao.getDeviceByMac(main.get(), plugs.get(3).getMac()).getStatus());
        assertEquals(on, widgetText(widgets, placed, R.id.power_btn));
    }

    private static String widgetText(AppWidgetManager widgets, int placed, int id) {
        return ((TextView) shadowOf(widgets).getViewFor(placed).findViewById(id)).getText().toString();
    }

    /** The Fan switched off on its screen, which the widget's service hears: its answer names the Fan. */
    private void switchTheFanOffOnItsScreen(ActivityController<? extends Activity> main) throws Exception {
        Activity fan = openTile(main, "Fan").get();
        AppStart.tap(fan, fan.findViewById(R.id.mini_switch_btn));
        waitFor(() -> "close".equals(plugs.get(1).getRelayState()));
        AppStart.run(2000);
    }

    @Test
    public void anUpgradeForOtherHardwareIsRefusedByThePlug() throws Exception {
        // the firmware screen asked to install the firmware of other hardware
        ActivityController<? extends Activity> lamp = lampFirmware(logIn());
        Intent other = new Intent(lamp.get().getIntent()).putExtra("hardV", "HW_VER2.0");
        lamp.pause().stop();
        ActivityController<UpdateFirewareDetailActivity> detail =
                Robolectric.buildActivity(UpdateFirewareDetailActivity.class, other).setup();
        confirmUpgrade(detail.get());
        waitForToast(detail.get().getString(R.string.request_timed_out_1166));
        assertEquals("SW_VER7.0.4", plugs.get(0).getSoftVersion());
        detail.pause().stop();
    }

    @Test
    public void plcKeepsTheNameAndKeySetForItsAccessPointAndListsThePlugsJoinedToIt() throws Exception {
        plugs.get(5).join(plugs.get(3));
        ActivityController<? extends Activity> main = logIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(HomeDeviceFragment.indexfragment.getIndexGridView(), "PLC");
        ActivityController<? extends Activity> plc = AppStart.next(main, 15000);
        ListView joined = plc.get().findViewById(R.id.plc_device_list);
        waitFor(() -> joined.getAdapter() != null && joined.getAdapter().getCount() == 1);
        View row = joined.getAdapter().getView(0, null, joined);
        assertEquals("ac:cf:23:00:00:03", ((TextView) row.findViewById(R.id.detail)).getText().toString());

        plc.get().findViewById(R.id.plc_set).performClick();
        ActivityController<? extends Activity> set = AppStart.next(plc, 5000);
        ((EditText) set.get().findViewById(R.id.plc_ssid_edt)).setText("Attic");
        ((EditText) set.get().findViewById(R.id.plc_pwd_edt)).setText("key12345");
        set.get().findViewById(R.id.commonheaderrightbtn).performClick();
        String saved = main.get().getString(R.string.setting_successful_1306);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && saved.equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()));
        set.pause().stop().destroy();
        plc.restart().resume();
        AppStart.run(3000);
        plc.get().findViewById(R.id.plc_set).performClick();
        ActivityController<? extends Activity> again = AppStart.next(plc, 5000);
        assertEquals("Attic", ((EditText) again.get().findViewById(R.id.plc_ssid_edt)).getText().toString());
        assertEquals("key12345", ((EditText) again.get().findViewById(R.id.plc_pwd_edt)).getText().toString());
    }

    @Test
    public void plcListsAPlugThatItReportsByAShortMac() throws Exception {
        PlugStandIn shortMac = PlugStandIn.start("ac-cf", 0);
        plugs.add(shortMac);
        plugs.get(5).join(shortMac);
        ActivityController<? extends Activity> main = logIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(HomeDeviceFragment.indexfragment.getIndexGridView(), "PLC");
        ListView joined = AppStart.next(main, 15000).get().findViewById(R.id.plc_device_list);
        waitFor(() -> joined.getAdapter() != null && joined.getAdapter().getCount() == 1);
        View row = joined.getAdapter().getView(0, null, joined);
        assertEquals("ac:cf", ((TextView) row.findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void anRfModuleInAPlugsSlotLearnsAKeyOfARemoteAndSendsIt() throws Exception {
        PlugStandIn strip = plugs.get(3);
        strip.putModule(0, "rf_module");
        ActivityController<? extends Activity> main = logIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(HomeDeviceFragment.indexfragment.getIndexGridView(), main.get().getString(R.string.rf_module));
        ActivityController<? extends Activity> panel = AppStart.next(main, 15000);
        // the curtain remote, on the RF port
        panel.get().findViewById(R.id.image2).performClick();
        ControlPanelActivity curtain = (ControlPanelActivity) AppStart.next(panel, 5000).get();
        View key = curtain.findViewById(R.id.modelButton);
        key.performClick();
        AppStart.run(1000);
        strip.receiveSignal("curtain-open");
        FinalDb db = FinalDb.create(curtain);
        waitFor(() -> !db.findAll(RemoteControlCodeModel.class).isEmpty());
        key.performClick();
        waitFor(() -> "curtain-open".equals(strip.getEmitted()));
        // the remote would otherwise reach a later test's upload
        db.deleteAll(RemoteControlModel.class);
    }

    @Test
    @Config(shadows = AppStart.WidgetHost.class)
    public void oldWidgetsDeviceButtonSwitchesThePlugThroughTheCloudAndShowsItsState() throws Exception {
        Activity main = logIn().get();
        // added to the home screen once the grid shows a device online
        waitFor(() -> !ShortcutDao.getShortDeviceList(main, 1).isEmpty());
        AppWidgetManager widgets = AppWidgetManager.getInstance(main);
        int placed = shadowOf(widgets).createWidget(FirstWidgetProvider.class, R.layout.widget_layout);
        assertTrue(widgetText(widgets, placed, R.id.widgetButton).contains(plugs.get(0).getMac()));
        shadowOf(widgets).getViewFor(placed).findViewById(R.id.device_btn).performClick();
        waitFor(() -> main.getString(R.string.plug_on_1525).equals(widgetText(widgets, placed, R.id.device_btn)));
        assertEquals("open", plugs.get(0).getRelayState());
    }

    @Test
    @Config(shadows = AppStart.WidgetHost.class)
    public void oldWidgetKeepsItsPlugsStateWhenAnotherPlugIsSwitchedOffOnItsScreen() throws Exception {
        plugs.get(1).answer("lan_phone%ac-cf-23-00-00-02%nopassword%open%relay");
        ActivityController<? extends Activity> main = logIn();
        waitFor(() -> !ShortcutDao.getShortDeviceList(main.get(), 1).isEmpty());
        AppWidgetManager widgets = AppWidgetManager.getInstance(main.get());
        int placed = shadowOf(widgets).createWidget(FirstWidgetProvider.class, R.layout.widget_layout);
        shadowOf(widgets).getViewFor(placed).findViewById(R.id.device_btn).performClick();
        String on = main.get().getString(R.string.plug_on_1525);
        waitFor(() -> on.equals(widgetText(widgets, placed, R.id.device_btn)));
        switchTheFanOffOnItsScreen(main);
        assertEquals("open", DeviceDao.getDeviceByMac(main.get(), plugs.get(0).getMac()).getStatus());
        assertEquals(on, widgetText(widgets, placed, R.id.device_btn));
    }

    @Test
    public void aCameraOpenedTwiceListsTwoLoginsOnItsLoginInfoScreen() throws Exception {
        JSONArray shortcuts = new JSONArray().put(new JSONObject().put("deviceMac", "camera#camsn0000001#nopassword#10")
                .put("deviceName", "Cam").put("devType", 10).put("devPassswd", "nopassword"));
        AppStart.send(new JSONObject().put("method", "uploadShortcutDevice")
                .put("data", new JSONObject().put("userId", userid).put("deviceInfo", shortcuts).toString()));
        AppStart.startDevice("camsn0000001", 10);
        ActivityController<? extends Activity> main = logIn();
        tap(HomeDeviceFragment.indexfragment.getIndexGridView(), "Cam");
        ActivityController<? extends Activity> player = AppStart.next(main, 15000);
        player.pause().stop().destroy();
        main.resume();
        tap(HomeDeviceFragment.indexfragment.getIndexGridView(), "Cam");
        player = AppStart.next(main, 15000);
        assertTrue(player.get() instanceof KCameraPlayerActivity);

        // the player's settings -> login info
        player.get().findViewById(R.id.btnSettings).performClick();
        ActivityController<? extends Activity> settings = AppStart.next(player, 3000);
        ((ListView) settings.get().findViewById(R.id.selectionlistview)).performItemClick(null, 4, 4);
        Activity logins = AppStart.next(settings, 3000).get();
        waitFor(() -> Collections.frequency(AppStart.texts(logins), ACCOUNT) == 2);
    }

    @Test
    public void doorSensorsPhoneAlertIsSubscribedWithTheAccountsCreditsAndSwitched() throws Exception {
        DeviceStandIn kit = (DeviceStandIn) AppStart.putDevices(userid, new String[] {"ac-cf-23-00-00-09:9:Kit"}).get(0);
        plugs.add(kit);
        // a door sensor joined the kit while another phone of the account had its join open
        kit.pair("mc_zigbee");
        kit.answer("wan_phone%other-phone%nopassword%operate#joinOn%zigbee");
        kit.sense(kit.answer("wan_phone%ac-cf-23-00-00-09%x%check%state").split("&")[1], "mc", "on");
        ActivityController<? extends Activity> main = logIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(HomeDeviceFragment.indexfragment.getIndexGridView(), "Kit");
        ActivityController<? extends Activity> kitScreen = AppStart.next(main, 15000);
        AppStart.tapItem(kitScreen.get(), kitScreen.get().findViewById(R.id.gridview), "fox_nodeType", "mc_zigbee");
        ActivityController<? extends Activity> records = AppStart.next(kitScreen, 5000);
        AppStart.tap(records.get(), records.get().findViewById(R.id.commonheaderrightbtn));
        AppStart.tap(records.get(), shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.scene_control_menu_advance));
        ActivityController<? extends Activity> settings = AppStart.next(records, 5000);
        TextView service = settings.get().findViewById(R.id.text4);
        waitFor(() -> main.get().getString(R.string.unopened_1283).equals(service.getText().toString()));
        assertEquals("Phone call service", ((TextView) ((ViewGroup) service.getParent()).getChildAt(0)).getText().toString());
        assertEquals("Phone call alerts", ((TextView) ((ViewGroup) settings.get().findViewById(R.id.isableButton).getParent()).getChildAt(1)).getText().toString());

        // Subscribe for 2 years: refused with no credits, done once the account has 60
        AppStart.tap(settings.get(), settings.get().findViewById(R.id.commonheaderrightbtn));
        ActivityController<? extends Activity> subscribe = AppStart.next(settings, 5000);
        AppStart.tap(subscribe.get(), subscribe.get().findViewById(R.id.addButton));
        AppStart.tap(subscribe.get(), subscribe.get().findViewById(R.id.openButton));
        waitForToast(main.get().getString(R.string.deficiency_points_1288));
        cloud.web.giveCredits(userid, 60);
        AppStart.tap(subscribe.get(), subscribe.get().findViewById(R.id.openButton));
        waitForToast(main.get().getString(R.string.subscribed_successfully_133));
        assertTrue(subscribe.get().isFinishing());
        subscribe.pause().stop().destroy();
        settings.restart().resume();
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        waitFor(() -> service.getText().toString().startsWith("" + year) && service.getText().toString().contains("-" + (year + 2)));

        // the alert's switch, off and on, as the cloud keeps it when the screen opens again
        for (boolean on : new boolean[] {false, true}) {
            AppStart.tap(settings.get(), settings.get().findViewById(R.id.isableButton));
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            Activity again = settings.recreate().get();
            waitFor(() -> ((TextView) again.findViewById(R.id.text4)).getText().toString().contains("-" + (year + 2)));
            assertEquals(on, ((SwitchButton) again.findViewById(R.id.isableButton)).getChecked());
        }
    }

    @Test
    public void remoteControlListsThePlugsIrAndRfModulesAndTheDoorSensorTheirRfModulesLearningIt() throws Exception {
        // the account's plugs become two plugs with an RF module in the USB slot, each with its alarm and IR modules
        List<PlugStandIn> two = AppStart.putDevices(userid, new String[] {"ac-cf-23-00-00-08:2:Desk", "ac-cf-23-00-00-0a:2:Shelf"});
        plugs.addAll(two);
        for (PlugStandIn plug : two) {
            plug.putModule(0, "rf_module");
        }
        ActivityController<? extends Activity> main = logIn();
        waitFor(() -> FinalDb.create(main.get()).findAllByWhere(DevicePluginModel.class, "pluginName='rf_module'").size() == 2);
        AppStart.tap(main.get(), HomeDeviceFragment.indexfragment.getView().findViewById(R.id.commonheaderrightbtn));
        ActivityController<? extends Activity> add = AppStart.next(main, 5000);
        String door = main.get().getString(R.string.magnetometer);
        for (String route : new String[] {main.get().getString(R.string.remote_control_955), door}) {
            AppStart.tapItem(add.get(), add.get().findViewById(R.id.gridview), "fox_type", route);
            ActivityController<? extends Activity> select = AppStart.next(add, 5000);
            GridView rows = select.get().findViewById(R.id.plugGrid);
            List<String> listed = new ArrayList<>();
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Map<?, ?> row = (Map<?, ?>) rows.getAdapter().getItem(i);
                listed.add(row.get("mac") + " " + row.get("pluginName"));
                rows.setSelection(i);
                AppStart.tapFound(select.get(), rows, i);
                ActivityController<? extends Activity> panel = AppStart.next(select, 5000);
                assertEquals(row.get("mac"), panel.get().getIntent().getStringExtra("mac"));
                assertEquals("ir_module".equals(row.get("pluginName")) ? RemoteControlPanelIRActivity.class
                        : RemoteControlPanelRFActivity.class, panel.get().getClass());
                if (route.equals(door)) {
                    // the panel learns the sensor at once; the user opens the door until the plug, once
                    // the learn command has come, takes the sensor's signal, its id
                    AppStart.run(500);
                    View learning = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                    assertSame(panel.get(), learning.getContext());
                    PlugStandIn plug = two.get(two.get(0).getMac().equals(row.get("mac")) ? 0 : 1);
                    String sensor = "5a31c" + two.indexOf(plug);
                    ShadowToast.reset();
                    waitFor(() -> {
                        plug.receiveSignal(sensor);
                        return main.get().getString(R.string.learning_succeed_1179).equals(ShadowToast.getTextOfLatestToast());
                    });
                    plug.sense(sensor, "mc", "on");
                }
                panel.pause().stop().destroy();
                select.resume();
            }
            // the modules the route counted: IR and RF for a remote, RF for the door sensor
            Collections.sort(listed);
            assertEquals(route.equals(door)
                    ? "[ac-cf-23-00-00-08 rf_module, ac-cf-23-00-00-0a rf_module]"
                    : "[ac-cf-23-00-00-08 ir_module, ac-cf-23-00-00-08 rf_module, ac-cf-23-00-00-0a ir_module, ac-cf-23-00-00-0a rf_module]",
                    listed.toString());
            select.pause().stop().destroy();
            add.resume();
        }

        // each learned sensor has its tile, which opens its records with its opening
        add.pause().stop().destroy();
        main.restart().resume();
        IndexGridView grid = HomeDeviceFragment.indexfragment.getIndexGridView();
        settle(grid);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (door.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("item_text"))) {
                grid.setSelection(i);
                AppStart.tapFound(main.get(), grid, i);
                ActivityController<? extends Activity> records = AppStart.next(main, 5000);
                ListView rows = records.get().findViewById(R.id.snj_listview);
                waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
                assertEquals(R.drawable.mc_open, shadowOf(rows.getChildAt(rows.getHeaderViewsCount())
                        .findViewById(com.base.R.id.image).getBackground()).getCreatedFromResId());
                opened.add(records.get().getClass().getSimpleName() + " " + ((Map<?, ?>) grid.getAdapter().getItem(i)).get("deviceMac"));
                records.pause().stop().destroy();
                main.restart().resume();
                settle(grid);
            }
        }
        Collections.sort(opened);
        assertEquals("[McHistoryActivity ac-cf-23-00-00-08, McHistoryActivity ac-cf-23-00-00-0a]", opened.toString());
    }

    @Test
    public void kitsUsbLightOpensFromTheKitsUsbKeyAndFromItsTileAndIsSwitchedAtTheKit() throws Exception {
        DeviceStandIn kit = (DeviceStandIn) AppStart.putDevices(userid, new String[] {"ac-cf-23-00-00-09:9:Kit"}).get(0);
        plugs.add(kit);
        // the colour light, plugged into the kit's USB port
        kit.putModule(0, "nl_module");
        ActivityController<? extends Activity> main = logIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(HomeDeviceFragment.indexfragment.getIndexGridView(), "Kit");
        ActivityController<? extends Activity> kitScreen = AppStart.next(main, 15000);
        TextView usbKey = kitScreen.get().findViewById(R.id.fox_fast_usb);
        assertEquals(main.get().getString(R.string.colored_light_close_1260), usbKey.getText().toString());
        AppStart.tap(kitScreen.get(), usbKey);
        ActivityController<? extends Activity> light = AppStart.next(kitScreen, 5000);
        assertTrue(light.get() instanceof FoxLampActivity);
        ImageView bulb = light.get().findViewById(R.id.fox_lamp_light_img);
        String[] states = {"open", "close"};
        int[] shown = {R.drawable.kit_light_color, R.drawable.kit_light_off};
        String check = "wan_phone%ac-cf-23-00-00-09%x%check%foxlight";
        for (int i = 0; i < 2; i++) {
            // its state has come before the finger switches it
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            AppStart.tap(light.get(), bulb);
            String state = states[i];
            waitFor(() -> kit.answer(check).contains("%" + state + ",")
                    && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(shown[i], shadowOf(bulb.getBackground()).getCreatedFromResId());
        }
        // the brightness bar, More and Auto lie below the window: the finger scrolls to each
        SeekBar brightness = light.get().findViewById(R.id.fox_light_seekbar);
        AppStart.tap(light.get(), brightness);
        int y = brightness.getProgress() * 140 / 100 + 20;
        assertTrue(y < 160);
        waitFor(() -> kit.answer(check).contains("%close,close," + y + ",") && !ShadowDialog.getLatestDialog().isShowing());
        AppStart.tap(light.get(), light.get().findViewById(R.id.opentxt));
        assertFalse(light.get().findViewById(R.id.fox_light_layout).isShown());
        AppStart.tap(light.get(), light.get().findViewById(R.id.fox_auto));
        waitFor(() -> kit.answer(check).contains("%close,open,"));

        // the home screen's light tile opens it too
        light.pause().stop().destroy();
        kitScreen.destroy();
        main.restart().resume();
        tap(HomeDeviceFragment.indexfragment.getIndexGridView(), main.get().getString(R.string.sensor_light_1264));
        assertTrue(AppStart.next(main, 15000).get() instanceof FoxLampActivity);
    }

    @Test
    public void theMakersPagesOpenFromTheMeAndScenesTabs() throws Exception {
        ActivityController<? extends Activity> main = logIn();
        FragmentTabHost tabs = main.get().findViewById(R.id.tabhost);
        tabs.setCurrentTabByTag("profile");
        AppStart.run(500);
        for (int row : new int[] {R.id.about_layout, R.id.contact_layout, R.id.set_voice_layout}) {
            main.get().findViewById(row).performClick();
            assertNotNull(pageOpened(main));
        }
        main.get().findViewById(R.id.feedback_layout).performClick();
        ActivityController<? extends Activity> service = AppStart.next(main, 3000);
        AppStart.tap(service.get(), service.get().findViewById(R.id.msg_tel_1).findViewById(R.id.msg));
        assertNotNull(pageOpened(service));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppStart.tap(service.get(), service.get().findViewById(R.id.msg_tel_1).findViewById(R.id.tel));
        assertEquals(Intent.ACTION_CALL, shadowOf(service.get()).getNextStartedActivity().getAction());

        tabs.setCurrentTabByTag("scene");
        AppStart.run(500);
        // the Scenes tab has shown its banner before the square's tab is pressed
        waitFor(() -> main.get().findViewById(R.id.scene_recommend).getBackground() != null);
        main.get().findViewById(R.id.day_tab).performClick();
        AppStart.run(500);
        assertNotNull(HttpUtil.getRequest(shadowOf(HomeSceneSquareFragment.webView).getLastLoadedUrl()));
    }

    @Test
    public void scenesSharedFromTheListAreOnTheSquareAndAnotherAccountDownloadsOneFromIt() throws Exception {
        ActivityController<? extends Activity> main = logIn();
        Activity home = main.get();
        FinalDb db = FinalDb.create(home);
        for (String name : new String[] {"Dusk", "Dawn"}) {
            SceneModel scene = new SceneModel();
            scene.setSceneName(name);
            scene.setStatus(1);
            db.save(scene);
            SceneDetailModel step = new SceneDetailModel();
            step.setSceneId(SceneDao.getAllScene(home).get(SceneDao.getAllScene(home).size() - 1).getId());
            step.setType(2);
            step.setMac("ac-cf-23-00-00-01");
            step.setTitle(name + " lamp");
            step.setIsNew("false");
            step.setStatus("online");
            step.setDeviceName("Lamp");
            db.save(step);
        }
        FragmentTabHost tabs = home.findViewById(R.id.tabhost);
        tabs.setCurrentTabByTag("scene");
        AppStart.run(500);
        waitFor(() -> home.findViewById(R.id.scene_recommend).getBackground() != null);
        // Dusk from its row's Share, with a description; Dawn from the long press's Share, with none
        AppStart.tap(home, row(home, 0).findViewById(R.id.sharebutton));
        share(home, "Lamp at dusk");
        AppStart.tap(home, home.findViewById(R.id.year_tab2));
        AppStart.run(500);
        // a finger held on Dawn's name: the list takes it as a tap, then as a long press
        View dawn = row(home, 1).findViewById(R.id.scene_title);
        long now = android.os.SystemClock.uptimeMillis();
        Rect at = new Rect();
        dawn.getGlobalVisibleRect(at);
        dawn.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        AppStart.run(android.view.ViewConfiguration.getTapTimeout() + 50);
        AppStart.run(android.view.ViewConfiguration.getLongPressTimeout() + 50);
        dawn.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 800, android.view.MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        AppStart.tap(home, choice.getListView().getChildAt(4));
        AppStart.tap(home, choice.getButton(DialogInterface.BUTTON_POSITIVE));
        share(home, "");
        AppStart.tap(home, home.findViewById(R.id.year_tab2));
        AppStart.run(500);
        for (int row = 0; row < 2; row++) {
            assertEquals(home.getString(R.string.shared_875), ((TextView) row(home, row).findViewById(R.id.userText)).getText().toString());
        }
        String square = squarePage(home);
        assertTrue(square, square.contains(">Dusk</a> <p class=\"description\">Lamp at dusk</p>"));
        assertTrue(square, square.contains(">Dawn</a> <p class=\"description\">" + home.getString(R.string.without_scene_description_839) + "</p>"));

        // Dawn, changed, shared again: its entry on the square is the new one
        AppStart.tap(home, home.findViewById(R.id.year_tab2));
        AppStart.run(500);
        AppStart.tap(home, row(home, 1));
        ActivityController<? extends Activity> detail = AppStart.next(main, 3000);
        ((EditText) detail.get().findViewById(R.id.scene_title)).setText("Daybreak");
        AppStart.tap(detail.get(), detail.get().findViewById(R.id.commonheaderrightbtn));
        waitFor(detail.get()::isFinishing);
        detail.pause().stop().destroy();
        main.resume();
        AppStart.run(500);
        AppStart.tap(home, row(home, 1).findViewById(R.id.sharebutton));
        share(home, "Light at daybreak");
        // a share shows the square
        AppStart.run(500);
        square = AppStart.page(HomeSceneSquareFragment.webView);
        assertTrue(square, square.contains(">Daybreak</a> <p class=\"description\">Light at daybreak</p>") && !square.contains(">Dawn<"));

        // another account, on the phone, follows Dusk's link on the square: the scene comes with its task, its row naming the sharer
        JSONObject other = new JSONObject().put("telephone", "13800000099").put("password", MD5Util.MD5(PASSWORD));
        AppStart.send(new JSONObject().put("method", "register").put("params", other));
        tabs.setCurrentTabByTag("profile");
        AppStart.run(500);
        AppStart.tap(home, home.findViewById(R.id.avatar_layout));
        ActivityController<? extends Activity> profile = AppStart.next(main, 3000);
        AppStart.tap(profile.get(), profile.get().findViewById(R.id.acc_quit_text));
        main = logIn(AppStart.next(profile, 3000), "13800000099");
        Activity phone = main.get();
        ((FragmentTabHost) phone.findViewById(R.id.tabhost)).setCurrentTabByTag("scene");
        AppStart.run(500);
        waitFor(() -> phone.findViewById(R.id.scene_recommend).getBackground() != null);
        square = squarePage(phone);
        java.util.regex.Matcher dusk = java.util.regex.Pattern.compile("href=\"(downloadscene://[^\"]+)\">Dusk<").matcher(square);
        assertTrue(dusk.find());
        WebView view = HomeSceneSquareFragment.webView;
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, dusk.group(1)));
        waitForToast(phone.getString(R.string.download_successfully_172));
        SceneModel got = FinalDb.create(phone).findAllByWhere(SceneModel.class, "sceneName='Dusk'").get(0);
        assertEquals(userid, got.getUserid());
        assertEquals("Dusk lamp", FinalDb.create(phone).findAllByWhere(SceneDetailModel.class, "sceneId=" + got.getId()).get(0).getTitle());
        waitFor(() -> !FinalDb.create(phone).findAllByWhere(com.brilavel.smartknorns.database.model.SceneImage.class, "userid='" + userid + "'").isEmpty());
        AppStart.tap(phone, phone.findViewById(R.id.year_tab2));
        AppStart.run(500);
        // the account's scenes came down at its login: Dusk is its one scene, under the sharer's nickname (the account's number)
        assertEquals("Dusk", ((TextView) row(phone, 0).findViewById(R.id.scene_title)).getText().toString());
        assertEquals(ACCOUNT, ((TextView) row(phone, 0).findViewById(R.id.userid)).getText().toString());
    }

    /** Settings' update button pressed from the Me tab, and the new version that the app offers taken. */
    private static void takeTheOfferedUpdate(ActivityController<? extends Activity> main) throws Exception {
        ((FragmentTabHost) main.get().findViewById(R.id.tabhost)).setCurrentTabByTag("profile");
        AppStart.run(500);
        main.get().findViewById(R.id.seting_layout).performClick();
        AppStart.next(main, 3000).get().findViewById(R.id.updateapp).performClick();
        String offer = main.get().getString(R.string.findNewVersion);
        waitFor(() -> offer.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The scene list's row, scrolled to. */
    private static View row(Activity home, int row) {
        ListView list = home.findViewById(R.id.scene_list);
        list.setSelection(row);
        AppStart.run(100);
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    /** The share dialog that a Share opened, with this description, confirmed; the app tells the scene is shared. */
    private static void share(Activity home, String description) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(description);
        ShadowToast.reset();
        AppStart.tap(home, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast(home.getString(R.string.share_successfully_867));
    }

    /** The scene square's tab pressed: the page its web view loads, fetched as the web view would. */
    private static String squarePage(Activity home) throws Exception {
        AppStart.tap(home, home.findViewById(R.id.day_tab));
        AppStart.run(500);
        return AppStart.page(HomeSceneSquareFragment.webView);
    }

    @Test
    public void theAppsDownloadRunsToItsSignatureCheckAndTellsTheUser() throws Exception {
        ActivityController<? extends Activity> main = logIn();
        cloud.web.release("2", "2.0");
        takeTheOfferedUpdate(main);
        String refused = main.get().getString(R.string.downloadError);
        waitFor(() -> refused.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void theAppsDownloadSignedLikeTheAppGoesToTheInstallerToRead() throws Exception {
        ActivityController<? extends Activity> main = logIn();
        cloud.web.release("2", "2.0");
        // the release is signed with the app's own key
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo release = new PackageInfo();
        release.packageName = app.getPackageName();
        release.signatures = new Signature[] {new Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = release.signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(app.getFilesDir(), "norvoro.apk").getPath(), release);
        takeTheOfferedUpdate(main);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        // the installer, another app, finds the downloaded package behind the URI it is granted
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor found = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(found.moveToFirst());
            assertEquals(Files.size(Paths.get("target", "resources.ap_")), found.getLong(found.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void pushRegistrationCarriesThePhonesPushToken() throws Exception {
        Activity main = logIn().get();
        String token = LocalInfoUtil.getValueFromSP(main, "push_info", "token");
        assertFalse(token.isEmpty());
        waitFor(() -> cloud.web.pushRegistration(ACCOUNT) != null);
        assertEquals(token, cloud.web.pushRegistration(ACCOUNT).optString("token"));
    }

    @Test
    public void directConfigurationAddsThePlugOnItsOwnHotspotAndItsTileSwitchesIt() throws Exception {
        APPlugStandIn ap = new APPlugStandIn("ac-cf-23-00-07-01");
        ap.start(PlugStandIn.host());
        try {
            ActivityController<? extends Activity> main = logIn();
            Application app = RuntimeEnvironment.getApplication();
            Activity config = directConfiguration(main);
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            assertEquals("0K_SP3_000701", wifi.getConnectionInfo().getSSID().replace("\"", ""));
            int zone = java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
            assertEquals(String.format("GMT%s%02d%02d", zone < 0 ? "-" : "+", Math.abs(zone) / 60, Math.abs(zone) % 60), ap.getZone());
            assertEquals("name", ap.getName());
            name(config, main, "Desk");

            AppStart.tapItem(main.get(), HomeDeviceFragment.indexfragment.getIndexGridView(), "item_text", "Desk");
            Activity plug = AppStart.next(main, 3000).get();
            // the screen reads the plug's state over its hotspot and shows it
            TextView state = plug.findViewById(R.id.mini_device_state);
            waitFor(() -> state.getText().length() > 0);
            // a user whose tap shows nothing taps again: while the screen has the plug off, each tap sends "open"
            for (int tries = 0; tries < 3 && !"open".equals(ap.getPlug().getRelayState()); tries++) {
                AppStart.tap(plug, plug.findViewById(R.id.mini_switch_btn));
                for (int i = 0; i < 20 && !"open".equals(ap.getPlug().getRelayState()); i++) {
                    AppStart.run(250);
                }
            }
            assertEquals("open", ap.getPlug().getRelayState());
        } finally {
            ap.stop();
        }
    }

    @Test
    public void aDoorbellConfiguredOnItsHotspotIsAddedAndItsTileOpensItsScreen() throws Exception {
        APPlugStandIn ap = new APPlugStandIn("ac-cf-23-61-00-01");
        ap.start(PlugStandIn.host());
        try {
            ActivityController<? extends Activity> main = logIn();
            Application app = RuntimeEnvironment.getApplication();
            // the phone on its home network, the doorbell's hotspot and a neighbour's in reach
            AppStart.joinWifi("HomeNet");
            List<ScanResult> seen = new ArrayList<>();
            for (String ssid : new String[] {"HomeNet", "KK-DOORBELL_6101", "Neighbour-5G"}) {
                ScanResult result = new ScanResult();
                result.SSID = ssid;
                result.BSSID = "a4:56:02:00:00:0" + seen.size();
                result.capabilities = "[WPA2-PSK-CCMP][ESS]";
                result.frequency = 2412;
                seen.add(result);
            }
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(seen);
            ActivityController<? extends Activity> help = configHelp(main, R.string.doorbell_name);
            AppStart.tap(help.get(), help.get().findViewById(R.id.mini_config_next2));
            AppStart.tap(help.get(), help.get().findViewById(R.id.alreadyConenction));
            ActivityController<? extends Activity> list = AppStart.next(help, 3000);
            ListView networks = list.get().findViewById(R.id.selectionlistview);
            AppStart.tap(list.get(), networks.getChildAt(1));
            Activity config = AppStart.next(list, 3000).get();
            ((EditText) config.findViewById(R.id.pwdet)).setText("homepass1");
            AppStart.tap(config, config.findViewById(R.id.confirmbtn));
            // the phone joins the hotspot; once configured the doorbell joins the LAN and the phone its home network
            AppStart.joinWifi("KK-DOORBELL_6101");
            PlugStandIn doorbell = null;
            try {
                for (int i = 0; i < 600 && !(ShadowDialog.getLatestDialog() instanceof RenameDialog); i++) {
                    AppStart.run(100);
                    if (doorbell == null && ap.getConfiguredSsid() != null) {
                        doorbell = AppStart.startDevice("ac-cf-23-61-00-01", 61);
                        AppStart.joinWifi("HomeNet");
                    }
                }
                assertEquals("HomeNet", ap.getConfiguredSsid());
                assertEquals("homepass1", ap.getConfiguredKey());
                assertTrue(ShadowDialog.getLatestDialog() instanceof RenameDialog);
                name(config, main, "Door");
                AppStart.tapItem(main.get(), HomeDeviceFragment.indexfragment.getIndexGridView(), "item_text", "Door");
                assertEquals(DoorbellMainActivity.class, AppStart.next(main, 3000).get().getClass());
            } finally {
                if (doorbell != null) {
                    doorbell.stop();
                }
            }
        } finally {
            ap.stop();
        }
    }

    @Test
    public void aMiniAddedBySmartConfigOpensAndSwitchesFromItsTileAndAPlugAddedDirectlyThenOpensToo() throws Exception {
        SmartConfigPlugStandIn mini = SmartConfigPlugStandIn.start("ac-cf-23-00-08-01", ConfigProcessingActivityTest.BSSID, "homekey1");
        APPlugStandIn ap = new APPlugStandIn("ac-cf-23-00-07-01");
        ap.start(PlugStandIn.host());
        try {
            ActivityController<? extends Activity> main = logIn();
            Activity processing = ConfigProcessingActivityTest.configureWiFi("homekey1");
            for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof RenameDialog); i++) {
                AppStart.run(100);
            }
            name(processing, main, "Hall lamp");
            ActivityController<? extends Activity> lamp = openTile(main, "Hall lamp");
            assertEquals(MiniKMainActivity.class, lamp.get().getClass());
            AppStart.tap(lamp.get(), lamp.get().findViewById(R.id.mini_switch_btn));
            // the finger switches it off once the screen shows it on
            TextView state = lamp.get().findViewById(R.id.mini_device_state);
            String on = lamp.get().getString(R.string.timerlist_open_text);
            waitFor(() -> "open".equals(mini.getRelayState()) && on.contentEquals(state.getText()));
            AppStart.tap(lamp.get(), lamp.get().findViewById(R.id.mini_switch_btn));
            waitFor(() -> "close".equals(mini.getRelayState()));
            lamp.pause().stop().destroy();
            main.resume();

            Activity config = directConfiguration(main);
            assertTrue(ShadowDialog.getLatestDialog() instanceof RenameDialog);
            name(config, main, "Desk");
            ActivityController<? extends Activity> desk = openTile(main, "Desk");
            assertEquals(MiniKMainActivity.class, desk.get().getClass());
            // on the Desk's own hotspot the app asks no cloud: back on the home network, the Hall lamp through the cloud
            desk.pause().stop().destroy();
            main.resume();
            AppStart.joinWifi("home");
            waitFor(XMPPUtil::isLogin);
            assertEquals(MiniKMainActivity.class, openTile(main, "Hall lamp").get().getClass());
        } finally {
            ap.stop();
            mini.stop();
        }
    }

    /**
     * The K2 Pro's direct configuration from the home screen, the phone on the plug's hotspot
     * first, then on each network the app enables; its screen once the rename dialog shows.
     */
    private static Activity directConfiguration(ActivityController<? extends Activity> main) throws Exception {
        AppStart.joinWifi("0K_SP3");
        ActivityController<? extends Activity> help = configHelp(main, R.string.k_two_pro_name);
        AppStart.tap(help.get(), help.get().findViewById(R.id.mini_config_next));
        Activity config = AppStart.next(help, 3000).get();
        AppStart.tap(config, config.findViewById(R.id.direct_button));
        AppStart.run(500);
        AppStart.tap(config, config.findViewById(R.id.dodirectconfigure));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof RenameDialog); i++) {
            AppStart.run(100);
            android.util.Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
            WifiConfiguration network = enabled == null ? null : shadowOf(wifi).getWifiConfiguration(enabled.first);
            if (network != null) {
                AppStart.joinWifi(network.SSID.replace("\"", ""));
            }
        }
        return config;
    }

    /** The configured device named in the rename dialog on its screen, no label picked; back on the home screen. */
    private static void name(Activity config, ActivityController<? extends Activity> main, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.inputView)).setText(name);
        AppStart.tap(config, rename.findViewById(R.id.okBtn));
        // back from each label screen the rename opens to the home screen
        AppStart.run(1000);
        while (shadowOf(app).peekNextStartedActivity() != null && shadowOf(app).peekNextStartedActivity()
                .getComponent().getClassName().equals(ConfigSelectLabelActivity.class.getName())) {
            AppStart.next(main, 3000).get().onBackPressed();
        }
        main.resume();
        AppStart.run(1000);
    }

    /** Location on, which reading a network's name needs, then the home screen's + and the kind's tile; the kind's help screen. */
    private static ActivityController<? extends Activity> configHelp(ActivityController<? extends Activity> main, int kind) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppStart.tap(main.get(), main.get().findViewById(R.id.commonheaderrightbtn));
        ActivityController<? extends Activity> add = AppStart.next(main, 3000);
        AppStart.tapItem(add.get(), add.get().findViewById(R.id.gridview), "fox_type", app.getString(kind));
        return AppStart.next(add, 3000);
    }

    /** The page of the web screen the tap opened, fetched as its web view loads it; then back. */
    private static String pageOpened(ActivityController<? extends Activity> from) throws Exception {
        ActivityController<? extends Activity> web = AppStart.next(from, 3000);
        WebView view = (WebView) ((ViewGroup) web.get().findViewById(android.R.id.content)).getChildAt(0);
        String page = HttpUtil.getRequest(shadowOf(view).getLastLoadedUrl());
        web.pause().stop().destroy();
        from.resume();
        return page;
    }

    /** From the launcher to the home screen, with the cloud's download at login done. */
    private static ActivityController<? extends Activity> logIn() throws Exception {
        return logIn(AppStart.launch(), ACCOUNT);
    }

    /** From this screen to the home screen, logged in to the account, with the cloud's download at login done. */
    private static ActivityController<? extends Activity> logIn(ActivityController<? extends Activity> screen, String account) throws Exception {
        while (!screen.get().getClass().getSimpleName().equals("MainActivity")) {
            Activity activity = screen.get();
            AppStart.run(300);
            if (activity instanceof GuideActivity) {
                activity.findViewById(R.id.past_layout).performClick();
            } else if (activity instanceof LoginOrRegistActivity) {
                activity.findViewById(R.id.login_btn).performClick();
            } else if (activity instanceof LoginActivity) {
                ((EditText) activity.findViewById(R.id.mobilenum)).setText(account);
                ((EditText) activity.findViewById(R.id.pwd)).setText(PASSWORD);
                activity.findViewById(R.id.dologin).performClick();
            }
            screen = AppStart.next(screen, 20000);
            assertNotNull(screen);
        }
        for (int i = 0; i < 60; i++) {
            AppStart.run(500);
            Dialog sync = ShadowDialog.getLatestDialog();
            // the account's download that the main screen starts has ended, as its dialog has
            if (i > 6 && (sync == null || !sync.isShowing()) && !UploadUtil.isDownLoad) {
                break;
            }
        }
        return screen;
    }

    /** A new scene of the title with the Lamp's Open as its task, and a finger on the condition list's row; the scene. */
    private static SceneDetailNewActivity sceneWithCondition(String title, int row) throws Exception {
        SceneDetailNewActivity scene = Robolectric.buildActivity(SceneDetailNewActivity.class,
                new Intent().putExtra("type", "add")).setup().get();
        ((EditText) scene.findViewById(R.id.scene_title)).setText(title);
        AppStart.tap(scene, scene.findViewById(R.id.addtask));
        shadowOf(scene).receiveResult(shadowOf(scene).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("operationType", "add").putExtra("title", "Lamp Open").putExtra("type", "3").putExtra("action", "0")
                .putExtra("mac", "ac-cf-23-00-00-01").putExtra("isNew", "false").putExtra("status", "online").putExtra("deviceName", "Lamp"));
        AppStart.tap(scene, scene.findViewById(R.id.linkage_detail_layout));
        Activity list = Robolectric.buildActivity(SceneLinkageListActivity.class, shadowOf(scene).getNextStartedActivity()).setup().get();
        ListView conditions = list.findViewById(R.id.scene_linkage_list);
        conditions.setSelection(row);
        AppStart.run(100);
        AppStart.tap(list, conditions.getChildAt(row - conditions.getFirstVisiblePosition()));
        return scene;
    }

    /** A finger on the named tile once the grid shows it; the tile. */
    private static View tap(IndexGridView grid, String name) {
        for (int wait = 0; wait < 80; wait++) {
            ListAdapter tiles = grid.getAdapter();
            for (int i = 0; i < tiles.getCount(); i++) {
                if (name.equals(((Map<?, ?>) tiles.getItem(i)).get("item_text"))) {
                    AppStart.tapItem((Activity) grid.getContext(), grid, "item_text", name);
                    return grid.getChildAt(i - grid.getFirstVisiblePosition());
                }
            }
            AppStart.run(250);
        }
        throw new AssertionError("no tile " + name);
    }

    /**
     * Waits, as a user does, until the home grid's tiles stay the same for a second: a resume
     * reloads them, and the cloud's lists and the XMPP login reload them again.
     */
    private static void settle(IndexGridView grid) {
        List<Object> before = null;
        for (int i = 0; i < 20; i++) {
            List<Object> tiles = new ArrayList<>();
            for (int k = 0; k < grid.getAdapter().getCount(); k++) {
                tiles.add(grid.getAdapter().getItem(k));
            }
            if (tiles.equals(before)) {
                return;
            }
            before = tiles;
            AppStart.run(1000);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) {
            AppStart.run(250);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void waitForToast(String text) {
        for (int i = 0; i < 240 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppStart.run(250);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
