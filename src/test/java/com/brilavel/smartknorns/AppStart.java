package com.brilavel.smartknorns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilavel.smartknorns.activity.LoginActivity;
import com.brilavel.smartknorns.activity.LoginOrRegistActivity;
import com.brilavel.smartknorns.activity.guide.GuideActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.MD5Util;
import com.brilavel.smartknorns.fragment.HomeDeviceFragment;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.standin.CloudStandIn;
import com.brilavel.standin.DeviceStandIn;
import com.brilavel.standin.PlugStandIn;
import com.lib.funsdk.support.FunSupport;
import de.greenrobot.event.EventBus;
import com.brilavel.smartplugcronus.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): starts the app the way Android does, under Robolectric, and
 * prints each screen it reaches with the texts shown on it.
 *
 * <pre>
 * mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
 *     [-Dstart.account=MOBILE -Dstart.password=PASSWORD [-Dstart.devices=MAC:VERSION[:NAME],...]]
 *     [-Dstart.screen=ACTIVITY]
 * </pre>
 *
 * The Application is the manifest's; the first screen is the activity whose intent filter in the
 * manifest is MAIN/LAUNCHER, found through the PackageManager (or the activity that start.screen
 * names, as the manifest declares it). Each screen it starts is started in
 * turn, with the main looper and its delayed messages run as time goes by. Where a screen waits
 * for the user, the run does what a user would: it skips the guide, and with an account it taps
 * "login", types the account into the login form and sends it. The address setting
 * (CommonMap.HOST_SETTING) points at this machine unless given.
 */
@RunWith(AppStart.Runner.class)
@Config(sdk = 35, shadows = AppStart.WidgetHost.class)
public class AppStart {

    /** Sets the address setting before the sandbox loads the app's classes. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            pointAtThisMachine();
        }
    }

    /**
     * Android's widget host shows what a provider sets for all its widgets (updateAppWidget by
     * provider) and what a partial update adds to a widget (partiallyUpdateAppWidget, as the
     * widgets' providers and services do); Robolectric's passes both to a service that does nothing.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            for (int appWidgetId : appWidgetIds) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
            }
        }
    }

    static void pointAtThisMachine() {
        if (System.getProperty(CommonMap.HOST_SETTING) == null) {
            System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        }
    }

    private static final long STEP_MS = 50;

    @Test
    public void start() throws Exception {
        String account = System.getProperty("start.account");
        String password = System.getProperty("start.password");
        System.out.println("== start: address setting " + CommonMap.HOST_SETTING + "="
                + System.getProperty(CommonMap.HOST_SETTING)
                + (account == null ? "" : ", account " + account));

        CloudStandIn cloud = startCloud(account != null);
        List<PlugStandIn> devices = new ArrayList<>();
        if (account != null) {
            String userid = register(account, password == null ? "" : password);
            String list = System.getProperty("start.devices");
            if (list != null && !list.isEmpty()) {
                devices = putDevices(userid, list.split(","));
            }
        }

        try {
            ActivityController<? extends Activity> screen = launch();
            System.out.println("== first screen from the manifest: " + screen.get().getClass().getName());
            int toasts = 0;
            boolean typed = false;
            for (int n = 1; screen != null && n <= 12; n++) {
                Activity activity = screen.get();
                run(300);
                System.out.println();
                System.out.println("== screen " + n + ": " + activity.getClass().getName());
                for (String text : texts(activity)) {
                    System.out.println("   " + text);
                }
                toasts = printToasts(toasts);

                // what a user does where the screen waits for one
                long wait = 20000;
                if (activity instanceof GuideActivity && shown(activity, R.id.past_layout)) {
                    System.out.println("   -> taps skip");
                    activity.findViewById(R.id.past_layout).performClick();
                } else if (activity instanceof LoginOrRegistActivity) {
                    if (account == null) {
                        wait = 2000;
                    } else {
                        System.out.println("   -> taps login");
                        activity.findViewById(R.id.login_btn).performClick();
                    }
                } else if (activity instanceof LoginActivity) {
                    if (account == null || typed) {
                        wait = 2000;
                    } else {
                        typed = true;
                        System.out.println("   -> types " + account + " and a password, taps login");
                        ((EditText) activity.findViewById(R.id.mobilenum)).setText(account);
                        ((EditText) activity.findViewById(R.id.pwd)).setText(password == null ? "" : password);
                        activity.findViewById(R.id.dologin).performClick();
                    }
                } else if (activity.getClass().getSimpleName().equals("MainActivity")) {
                    wait = 5000;
                }

                ActivityController<? extends Activity> next = next(screen, wait);
                toasts = printToasts(toasts);
                if (next == null) {
                    System.out.println();
                    System.out.println("== lands on: " + activity.getClass().getName());
                    for (String text : texts(activity)) {
                        System.out.println("   " + text);
                    }
                    if (HomeDeviceFragment.indexfragment != null
                            && HomeDeviceFragment.indexfragment.getIndexGridView() != null) {
                        ListAdapter grid = HomeDeviceFragment.indexfragment.getIndexGridView().getAdapter();
                        for (int i = 0; grid != null && i < grid.getCount(); i++) {
                            System.out.println("   tile: " + ((Map<?, ?>) grid.getItem(i)).get("item_text"));
                        }
                    }
                }
                screen = next;
            }
        } finally {
            for (PlugStandIn device : devices) {
                if (device != null) {
                    device.stop();
                }
            }
            if (cloud != null) {
                cloud.stop();
            }
        }
    }

    /**
     * Puts the devices on the account as another phone of the same account does (uploadDevice and
     * uploadShortcutDevice at the cloud, which the app downloads at login), and starts a stand-in
     * for each, on the LAN port and logged in to the cloud's XMPP server as its mac.
     */
    static List<PlugStandIn> putDevices(String userid, String[] specs) throws Exception {
        JSONArray devices = new JSONArray();
        JSONArray shortcuts = new JSONArray();
        List<PlugStandIn> started = new ArrayList<>();
        for (String spec : specs) {
            String[] parts = spec.trim().split(":");
            String mac = parts[0];
            int version = Integer.parseInt(parts[1]);
            String name = parts.length > 2 ? parts[2] : mac;
            // as UploadOrDownInfoUtil uploads them: a camera only as a shortcut, with its password
            if (version != 10) {
                devices.put(new JSONObject().put("deviceMac", mac).put("deviceName", name)
                        .put("deviceType", version).put("devicePwd", CommonMap.DEVICEDEFAULTPASSWORD));
            }
            String shortcutMac = version == 10 ? "camera#" + mac + "#" + CommonMap.DEVICEDEFAULTPASSWORD + "#10" : mac;
            shortcuts.put(new JSONObject().put("deviceMac", shortcutMac).put("deviceName", name)
                    .put("devType", version).put("devPassswd", CommonMap.DEVICEDEFAULTPASSWORD));
            started.add(startDevice(mac, version));
        }
        System.out.println("== devices on the account: " + cloudCall("uploadDevice", userid, devices).trim()
                + " " + cloudCall("uploadShortcutDevice", userid, shortcuts).trim());
        return started;
    }

    /**
     * The device's stand-in by its version (lights, kit hub, doorbell, yogurt maker, health pot,
     * humidifier: DeviceStandIn; a camera in the camera SDK's stand-in, null here; others a plug),
     * answering on the LAN port and at the cloud.
     */
    static PlugStandIn startDevice(String mac, int version) throws Exception {
        if (version == 10) {
            // a camera runs in the camera SDK's stand-in, with the password the account stores for it
            FunSupport.getInstance().startCamera(mac, CommonMap.DEVICEDEFAULTPASSWORD, "home");
            return null;
        }
        PlugStandIn device = DeviceStandIn.VERSIONS.contains(version) ? DeviceStandIn.start(mac, version)
                : PlugStandIn.start(mac, PlugStandIn.PORT, version);
        device.joinCloud(CloudStandIn.XMPP_PORT);
        return device;
    }

    private static String cloudCall(String method, String userid, JSONArray list) throws Exception {
        JSONObject data = new JSONObject().put("userId", userid).put("deviceInfo", list);
        return send(new JSONObject().put("method", method).put("data", data.toString()));
    }

    /**
     * Starts the cloud stand-in (stubs/com/brilavel/standin) on the setting's host, with its XMPP
     * server for a login; null when one already serves there.
     */
    private static CloudStandIn startCloud(boolean xmpp) throws Exception {
        CloudStandIn cloud;
        try {
            cloud = CloudStandIn.start();
        } catch (BindException e) {
            System.out.println("== the cloud stand-in already runs on this machine: using it");
            return null;
        }
        if (xmpp) {
            try {
                cloud.startXmpp();
            } catch (IOException e) {
                System.out.println("== XMPP: " + e.getMessage());
            }
        }
        System.out.println("== cloud stand-in started");
        return cloud;
    }

    /**
     * Registers the account at the cloud as the register screens send it (RegisterStep3Activity);
     * returns the user id.
     */
    private static String register(String account, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject params = new JSONObject();
        params.put("telephone", account);
        params.put("nickname", account);
        params.put("password", MD5Util.MD5(password));
        params.put("phonemodel", Build.MODEL);
        params.put("phoneosversion", Build.VERSION.SDK);
        params.put("softwareversion", "1.0.2");
        params.put("userfrom", "android");
        params.put("points", "0");
        params.put("sex", "0");
        params.put("phonemac", deviceId(app).toLowerCase());
        JSONObject request = new JSONObject();
        request.put("params", params);
        request.put("method", "register");
        String answer = send(request);
        System.out.println("== account " + account + " registered at the cloud: " + answer);
        return new JSONObject(answer).getJSONObject("res").getString("code");
    }

    /** One request to the cloud's SSL service, as the app sends them; its answer. */
    public static String send(JSONObject request) throws Exception {
        final String[] answer = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        new MinaSSLUtil(RuntimeEnvironment.getApplication()).sendSSLMsg(request.toString(), receiveMsg -> {
            answer[0] = receiveMsg;
            done.countDown();
        });
        done.await(30, TimeUnit.SECONDS);
        return answer[0];
    }

    /** Creates, starts and resumes the manifest's launcher activity, or the one start.screen names. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        STARTED.clear();
        endEarlierScreens();
        pointAtThisMachine();
        Application app = RuntimeEnvironment.getApplication();
        deviceId(app);
        String screen = System.getProperty("start.screen");
        if (screen != null) {
            Intent named = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), screen)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (app.getPackageManager().resolveActivity(named, 0) == null) {
                throw new IllegalStateException(screen + " is not an activity of the manifest");
            }
            return start(named);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        ActivityInfo info = found.get(0).activityInfo;
        Intent intent = new Intent(main).setClassName(info.packageName, info.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(intent);
    }

    /** The id a device has from its first boot, which the app uses as the phone's MAC. */
    private static String deviceId(Application app) {
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = "3f2a9c4e7b1d5a60";
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        }
        return id;
    }

    /**
     * Runs the main looper (and lets the app's own threads run) until the screen starts another
     * activity, at most waitMs; then starts that one, as Android does: this one pauses, the next
     * is created, started and resumed, this one stops and, if it finished, is destroyed. Null
     * when nothing was started. A screen already paused is not paused again (the home screen's
     * second pause would leave its first upload timer running into a later test).
     */
    static ActivityController<? extends Activity> next(ActivityController<? extends Activity> screen,
            long waitMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = null;
        for (long waited = 0; waited < waitMs; waited += STEP_MS) {
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("   (asks the system for " + intent + ")");
                intent = null;
            }
            if (intent != null) {
                break;
            }
            run(STEP_MS);
        }
        if (intent == null) {
            return null;
        }
        if (!screen.get().isFinishing()) {
            leave(screen, false);
        }
        ActivityController<? extends Activity> next = start(intent);
        leave(screen, true);
        if (screen.get().isFinishing()) {
            screen.destroy();
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(screen);
        return screen;
    }

    /**
     * A new test's app is a new process: the screens and fragments that earlier tests left up,
     * still on the app's event bus, get none of its events.
     */
    static void endEarlierScreens() {
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            if (subscriber instanceof Activity || subscriber instanceof Fragment || subscriber instanceof android.app.Fragment) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    /**
     * The phone's screen goes off: the main screens left paused stop their upload timers, which
     * would otherwise upload a test's phone data to a later test's cloud.
     */
    public static void screenOff() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run(100);
    }

    /** The screens that this test's launch started, in order. */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    /** The user leaves the app: each screen it started and left up pauses and stops, as on Home. */
    static void leaveAll() {
        for (ActivityController<? extends Activity> screen : STARTED) {
            if (!screen.get().isDestroyed()) {
                leave(screen, true);
            }
        }
        STARTED.clear();
    }

    /** The screen pauses if it is resumed and, if asked, stops if it is started. */
    private static void leave(ActivityController<? extends Activity> screen, boolean stop) {
        if (ReflectionHelpers.<Boolean>getField(screen.get(), "mResumed")) {
            screen.pause();
        }
        if (stop && !ReflectionHelpers.<Boolean>getField(screen.get(), "mStopped")) {
            screen.stop();
        }
    }

    /** The page the web view last loaded, fetched at its address as it stands, as a browser would. */
    public static String page(WebView web) throws IOException {
        return page(shadowOf(web).getLastLoadedUrl());
    }

    /** The page at the address as it stands, fetched as a browser would. */
    public static String page(String address) throws IOException {
        return new String(new java.net.URL(address).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Lets ms pass: the app's threads run in real time, the main looper's clock moves as far. A
     * service the app's threads asked for meanwhile starts before the main looper runs the messages
     * they sent after asking, as on Android.
     */
    static void run(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        for (startServices(); !looper.getNextScheduledTaskTime().isZero()
                && looper.getNextScheduledTaskTime().toMillis() <= end; startServices()) {
            looper.runOneTask();
        }
        looper.idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
        startServices();
    }

    /** The app's services running, by class name, and the application they run in. */
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static Application servicesApp;
    private static int startId;

    /**
     * Runs the services the app asked for, as Android does: each is created at its first start and
     * given each start; one that is stopped (stopService) or stops itself (stopSelf) is destroyed,
     * and a later start creates it anew (a stop and a start asked in one step are taken stop first,
     * as the app's screens ask them to replace one). ActivityManager reports the ones running.
     */
    @SuppressWarnings("unchecked")
    static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != servicesApp) {
            // a new test's application: the last one's services end with it
            for (ServiceController<? extends Service> ended : SERVICES.values()) {
                try {
                    ended.destroy();
                } catch (RuntimeException e) {
                    // its receivers went with that application: unregistering them fails
                }
            }
            SERVICES.clear();
            servicesApp = app;
        }
        stopServices(app);
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            try {
                // created and started with no main-looper message run between (Robolectric's controller runs them
                // after each step): on Android both come before any message the asker sent after asking
                ServiceController<? extends Service> service = SERVICES.get(name);
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
                    service.get().onCreate();
                    SERVICES.put(name, service);
                }
                service.get().onStartCommand(intent, 0, ++startId);
            } catch (Exception e) {
                System.out.println("   (service " + name + ": " + e + ")");
            }
            stopServices(app);
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : SERVICES.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            info.started = true;
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Destroys the services the app stopped, in the order asked, and those that stopped themselves. */
    private static void stopServices(Application app) {
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = intent.getComponent() == null ? null
                    : SERVICES.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (String name : new ArrayList<>(SERVICES.keySet())) {
            if (shadowOf(SERVICES.get(name).get()).isStoppedBySelf()) {
                SERVICES.remove(name).destroy();
            }
        }
    }

    /**
     * A finger's tap at the middle of the view where it shows (scrolled into sight first): the
     * view's window (the screen's, or a popup menu's or dialog's on it) routes it to whatever
     * stands there, as a touch screen does. A view that doesn't show
     * (hidden, of no size, or outside the window) can't be touched: that fails, rather than tap
     * whatever now stands where it was. The press's time (200 ms) passes after it: a list takes its
     * row's tap only once the row has shown pressed.
     */
    public static void tap(Activity activity, View view) {
        hold(activity, view, 0);
    }

    /**
     * A tap whose finger rests ms on the glass, in real time, as the app's threads run (a key that
     * steps a value from a thread while it is held steps it once in a short press).
     */
    public static void hold(Activity activity, View view, long ms) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect shows = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shows)) {
            throw new AssertionError("a finger can't touch " + view + ": it doesn't show");
        }
        float x = shows.exactCenterX();
        float y = shows.exactCenterY();
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * A finger on the row of a list or grid whose item (a map) holds value under key: the finger
     * scrolls the list to the row first, then taps it.
     */
    static void tapItem(Activity activity, AbsListView list, String key, String value) {
        int row = 0;
        while (!value.equals(((Map<?, ?>) list.getAdapter().getItem(row)).get(key))) {
            row++;
        }
        list.setSelection(row);
        run(100);
        tapFound(activity, list, row);
    }

    /** A tap on the list's row; a row that the list rebuilt under the finger is found again. */
    static void tapFound(Activity activity, AbsListView list, int row) {
        View child = list.getChildAt(row - list.getFirstVisiblePosition());
        for (int tries = 1; tries < 5 && (child == null || !child.isShown()); tries++) {
            run(200);
            child = list.getChildAt(row - list.getFirstVisiblePosition());
        }
        tap(activity, child);
    }

    /** The phone joined to a Wi-Fi network, its address this machine's. */
    public static void joinWifi(String ssid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(PlugStandIn.host()));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** The texts shown on the screen, in view order; an empty text field shows its hint in []. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            } else if (text instanceof EditText && text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static int printToasts(int printed) {
        int shown = ShadowToast.shownToastCount();
        if (shown > printed) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        return shown;
    }
}
