package com.brilavel.smartknorns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.brilavel.smartknorns.activity.AirControlActivity;
import com.brilavel.smartknorns.activity.AliPayActivity;
import com.brilavel.smartknorns.activity.RemoteControlPanelIRActivity;
import com.brilavel.smartknorns.activity.SceneDetailNewActivity;
import com.brilavel.smartknorns.activity.WebActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.database.model.SceneRecordModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.BadgeEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.CloudStandIn;

import de.greenrobot.event.EventBus;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loggedInPhone() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        LocalInfoUtil.saveValue(context, "userinfo", "userid", "user1");
    }

    @Test
    public void storeAndScenesTabsOpenAndTheirBadgeShowsOnlyWhenTold() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.tabhost);
        View sceneTab = shadowOf(shadowOf(tabs).getSpecByTag("scene")).getIndicatorAsView();
        assertEquals(View.GONE, sceneTab.findViewById(R.id.badge).getVisibility());

        EventBus.getDefault().post(new BadgeEvent("scene"));
        assertEquals(View.VISIBLE, sceneTab.findViewById(R.id.badge).getVisibility());

        for (String tag : new String[]{"discover", "scene"}) {
            tabs.setCurrentTabByTag(tag);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag(tag));
        }
        // opening the tab clears its badge
        assertEquals(View.GONE, sceneTab.findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void airConditionerPanelNamesTheMatchedBrandsFromTheAsset() throws Exception {
        DeviceModel plug = new DeviceModel();
        plug.setMac("ac-cf-23-00-00-04");
        plug.setPassword("pwd");
        plug.setVersion(2);
        DeviceDao.saveDevice(context, plug);
        Robolectric.buildActivity(MainActivity.class).setup().get().dealXml();

        RemoteControlPanelIRActivity panel = Robolectric.buildActivity(RemoteControlPanelIRActivity.class,
                new android.content.Intent().putExtra("mac", plug.getMac())).setup().get();
        panel.doReceive("wan_device%ac-cf-23-00-00-04%pwd%check#3031#learnyun#match#格力&KT1#美的&R05%uart");
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter brands = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter();
        assertArrayEquals(new Object[]{"Gree KT1", "Midea R05"},
                new Object[]{brands.getItem(0), brands.getItem(1)});
    }

    @Test
    public void airConditionerPanelAsksAgainAfterItsBrandChoiceIsClosedWithBack() {
        RemoteControlPanelIRActivity panel = irPanel();
        String match = "wan_device%ac-cf-23-00-00-04%pwd%check#3031#learnyun#match#格力&KT1#美的&R05%uart";
        panel.doReceive(match);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        panel.doReceive(match);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestDialog() != first && ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void airConditionerPanelSavesOneRemoteForARepeatedSingleMatch() {
        RemoteControlPanelIRActivity panel = irPanel();
        AppStart.tap(panel, panel.findViewById(R.id.image2));
        for (int i = 0; i < 2; i++) {
            panel.doReceive("wan_device%ac-cf-23-00-00-04%pwd%check#3031#learnyun#match#格力&KT1%uart");
        }
        assertEquals(1, FinalDb.create(context).findAll(RemoteControlModel.class).size());
    }

    @Test
    public void airConditionerRemotesPowerKeyTurnsTheUnitOnInTheAutoModeItShows() {
        RemoteControlPanelIRActivity panel = irPanel();
        AppStart.tap(panel, panel.findViewById(R.id.image2));
        panel.doReceive("wan_device%ac-cf-23-00-00-04%pwd%check#3031#learnyun#match#格力&KT1%uart");
        Activity remote = Robolectric.buildActivity(AirControlActivity.class,
                shadowOf(panel).getNextStartedActivity()).setup().get();
        ShadowLog.clear();
        AppStart.tap(remote, remote.findViewById(R.id.openButton));
        assertEquals(remote.getString(R.string.autoModelText),
                ((TextView) remote.findViewById(R.id.moduleStatus)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("XMPPUtil").stream()
                .anyMatch(sent -> sent.msg.contains("#emityun#格力&KT1#baai%uart")));
    }

    @Test
    public void airConditionerPanelSaysAnUnsplittableSingleMatchFromTheCloudsXmpp() throws Exception {
        RemoteControlPanelIRActivity panel = irPanel();
        AppStart.tap(panel, panel.findViewById(R.id.image2));
        // the reply comes on the XMPP thread, as XMPPUtil posts it
        Thread xmpp = new Thread(() -> EventBus.getDefault().post(new XmppConnectionEvent(
                "wan_device%ac-cf-23-00-00-04%pwd%check#3031#learnyun#match#114%uart")));
        xmpp.start();
        xmpp.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(panel.getString(R.string.unable_connect_server_30), ShadowToast.getTextOfLatestToast());
    }

    private RemoteControlPanelIRActivity irPanel() {
        DeviceModel plug = new DeviceModel();
        plug.setMac("ac-cf-23-00-00-04");
        plug.setPassword("pwd");
        plug.setVersion(2);
        DeviceDao.saveDevice(context, plug);
        // the home screen has read its tiles before the panel opens
        FinalDb.create(context).findAll(ShortCutModel.class);
        return Robolectric.buildActivity(RemoteControlPanelIRActivity.class,
                new Intent().putExtra("mac", plug.getMac())).setup().get();
    }

    @Test
    public void myCreditsOnTheHomeScreenTheMeTabAndTheStoreShowTheAccountsCreditsFromTheWeb() throws Exception {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        CloudStandIn cloud = CloudStandIn.start();
        try {
            cloud.web.giveCredits("user1", 40);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppStart.tap(main, main.findViewById(R.id.tempcreditbar));
            assertTrue(creditsPage(main).contains(">40<"));
            ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("profile");
            shadowOf(Looper.getMainLooper()).idle();
            AppStart.tap(main, main.findViewById(R.id.k_coin_layout));
            assertTrue(creditsPage(main).contains(">40<"));

            // the Store tab shows them too, and the products; a product's link orders it, and the order,
            // paid from the Store, unpaid at Alipay, shows the failed payment's page
            ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("discover");
            shadowOf(Looper.getMainLooper()).idle();
            WebView store = main.getSupportFragmentManager().findFragmentByTag("discover").getView().findViewById(R.id.webView);
            String shop = AppStart.page(store);
            assertTrue(shop.contains(">40<"));
            Matcher product = Pattern.compile("<a href=\"([^\"]*productid=(\\w+))\">[^<]+</a> <span class=\"price\">([^<]+)<").matcher(shop);
            assertTrue(product.find());
            HttpURLConnection link = (HttpURLConnection) new URL(new URL(shadowOf(store).getLastLoadedUrl()), product.group(1)).openConnection();
            link.setInstanceFollowRedirects(false);
            String dopay = link.getHeaderField("Location");
            shadowOf(main).clearNextStartedActivities();
            assertTrue(shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, dopay));
            ShadowActivity.IntentForResult pay = null;
            for (int i = 0; i < 50 && (pay = shadowOf(main).getNextStartedActivityForResult()) == null; i++) {
                AppStart.run(100);
            }
            assertEquals(product.group(2) + "|" + product.group(3) + "|" + dopay.substring("dopay://".length()),
                    pay.intent.getStringExtra("payparam"));
            Activity alipay = Robolectric.buildActivity(AliPayActivity.class, pay.intent).setup().get();
            for (int i = 0; i < 50 && !alipay.isFinishing(); i++) {
                AppStart.run(100);
            }
            shadowOf(main).receiveResult(pay.intent, shadowOf(alipay).getResultCode(), shadowOf(alipay).getResultIntent());
            assertTrue(AppStart.page(store).contains(">user1</p><p id=\"state\">unpaid<"));
        } finally {
            cloud.stop();
        }
    }

    private static final String ALIPAY_PAGE =
            "https://mclient.alipay.com/cashier/mobilepay.htm?alipay_exterface_invoke_assign_target=invoke_5f2a";

    /** The home screen of a phone with the Alipay app, its Store tab open. */
    private ActivityController<MainActivity> storeOnAPhoneWithAlipay() {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "com.alipay.mobile.quinox.SchemeLauncherActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url_is_pay))), alipay);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((FragmentTabHost) main.get().findViewById(R.id.tabhost)).setCurrentTabByTag("discover");
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static WebView store(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("discover").getView().findViewById(R.id.webView);
    }

    @Test
    public void theStoreLeavesAlipaysPaymentPageToTheAlipayAppAndShowsItsUnpaidAnswer() {
        MainActivity main = storeOnAPhoneWithAlipay().get();
        WebView store = store(main);
        assertTrue(shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, ALIPAY_PAGE));
        String failed = String.format(main.getString(R.string.url_pay_failed), "user1");
        for (int i = 0; i < 50 && !failed.equals(shadowOf(store).getLastLoadedUrl()); i++) {
            AppStart.run(100);
        }
        assertEquals(failed, shadowOf(store).getLastLoadedUrl());
    }

    @Test
    public void leavingTheHomeScreenWhileAlipayAnswersTheStoresPaymentEndsQuietly() throws Exception {
        ActivityController<MainActivity> main = storeOnAPhoneWithAlipay();
        WebView store = store(main.get());
        shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, ALIPAY_PAGE);
        main.pause().stop().destroy();
        // Alipay's answer comes to the left screen
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page that the web screen the tap opened loads, as the web stand-in serves it. */
    private static String creditsPage(MainActivity main) throws Exception {
        Activity web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return HttpUtil.getRequest(shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void theTabsSettingsAndNetworkCheckShowWordsInPlaceOfPlaceholders() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(R.id.tabhost);
        List<String> shown = new ArrayList<>();
        for (String tag : new String[]{"home", "scene", "discover", "profile"}) {
            tabs.setCurrentTabByTag(tag);
            shadowOf(Looper.getMainLooper()).idle();
            shown.addAll(AppStart.texts(main));
        }
        for (int row : new int[]{R.id.seting_layout, R.id.examine_layout}) {
            main.findViewById(row).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            shown.addAll(AppStart.texts(Robolectric.buildActivity(
                    Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get()));
        }
        assertFalse(shown.toString(), shown.contains("Left") || shown.contains("Right") || shown.contains("Title"));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Labels", "Add device", "Add scene", "About",
                "Network check", "Feedback", "Update the app", "Back", "Account ID", "Ping test")));
    }

    @Test
    public void aSceneWhosePlugsAreGoneRunsToItsEndAndMarksTheUnknownPlugsStepFailed() {
        FinalDb db = FinalDb.create(context);
        UserModel user = new UserModel();
        user.setUserId("user1");
        user.setNickname("user1");
        db.save(user);
        // a TV remote learned on a plug since deleted from the home screen (its remote stays), and a plug never added
        RemoteControlModel remote = new RemoteControlModel();
        remote.setMac("ac-cf-23-00-00-09");
        remote.setType(7);
        remote.setDname("tv");
        db.save(remote);
        SceneRecordModel power = new SceneRecordModel();
        power.setControlId(remote.getId());
        power.setButtonName("power");
        power.setButtonEname("power");
        db.save(power);
        SceneModel scene = new SceneModel();
        scene.setSceneName("Evening");
        scene.setStatus(1);
        db.save(scene);
        SceneDetailModel tv = new SceneDetailModel();
        tv.setSceneId(scene.getId());
        tv.setType(7);
        tv.setMac(remote.getMac());
        tv.setControlId(remote.getId());
        tv.setRecordIdx("" + power.getId());
        db.save(tv);
        SceneDetailModel plug = new SceneDetailModel();
        plug.setSceneId(scene.getId());
        plug.setType(3);
        plug.setMac("ac-cf-23-00-00-0a");
        db.save(plug);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("scene");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.scene_list);
        AppStart.tap(main, list.getChildAt(0).findViewById(R.id.scene_do_btn));
        String done = main.getString(R.string.exec_success_1028);
        for (int i = 0; i < 50 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            AppStart.run(100);
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertEquals(3, db.findById(plug.getId(), SceneDetailModel.class).getDetailStatus());
    }

    @Test
    public void theScenesAddKeyAddsASceneOnTheNextHomeScreenAfterTheSquareWasOpened() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ((FragmentTabHost) first.get().findViewById(R.id.tabhost)).setCurrentTabByTag("scene");
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.tap(first.get(), first.get().findViewById(R.id.day_tab));
        shadowOf(Looper.getMainLooper()).idle();
        // logged out and in again: a new home screen, whose Scenes tab shows the list
        first.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("scene");
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.tap(main, main.getSupportFragmentManager().findFragmentByTag("scene").getView().findViewById(R.id.commonheaderleftbtn));
        assertEquals(SceneDetailNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
