package com.brilavel.smartknorns.activity;

import android.provider.Settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.MasterRemoteControlPannelModel;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.CloudStandIn;
import com.brilavel.standin.PlugStandIn;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlPanelActivityTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    /** A panel on a framework layout, as the app's panel layouts need the app's resources. */
    public static class Panel extends ControlPanelActivity {
        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    private FinalDb db;
    private int controlId;

    @Before
    public void setUp() {
        db = FinalDb.create(RuntimeEnvironment.getApplication());
        DeviceModel device = new DeviceModel();
        device.setMac("28-d9-8a-00-00-01");
        device.setPassword("pw");
        device.setIp("127.0.0.1");
        DeviceDao.saveDevice(RuntimeEnvironment.getApplication(), device);
        RemoteControlModel control = new RemoteControlModel();
        control.setMac("28-d9-8a-00-00-01");
        control.setName("TV");
        control.setDname("tv_1700000000");
        control.setPort(3031);
        control.setType(2);
        db.save(control);
        controlId = db.findAll(RemoteControlModel.class).get(0).getId();
    }

    private Panel open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Panel.class);
        intent.putExtra("controlId", controlId + "");
        return Robolectric.buildActivity(Panel.class, intent).setup().get();
    }

    private static ImageView key(Panel panel, String name) {
        ImageView key = new ImageView(panel);
        key.setContentDescription(name);
        return key;
    }

    private static List<String> sent() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XMPPUtil")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static Intent reply(String command) {
        return new Intent().putExtra("msgBody", "device%28-d9-8a-00-00-01%pw%" + command + "%uart");
    }

    @Test
    public void keyWithLearnedCodeSendsItsCode() {
        RemoteControlCodeModel code = new RemoteControlCodeModel();
        code.setRemoteControlId(controlId);
        code.setButtonEName("vol+");
        code.setCodeNo(1234);
        db.save(code);

        Panel panel = open();
        panel.onClick(key(panel, "vol+"));

        assertTrue(sent().toString(), sent().toString().contains("%pw%operate#3031#emit#tv_1700000000#1234%uart"));
    }

    @Test
    public void keyWithoutCodeIsLearnedAndStoredWhenTheModuleAnswersOk() {
        Panel panel = open();
        panel.onClick(key(panel, "power"));
        assertTrue(sent().toString(), sent().toString().contains("%operate#3031#learn#tv_1700000000#"));

        panel.doReceive(reply("check#3031#learn#tv_1700000000#ok"));

        List<RemoteControlCodeModel> codes = db.findAll(RemoteControlCodeModel.class);
        assertEquals(1, codes.size());
        assertEquals("power", codes.get(0).getButtonEName());
        assertEquals(controlId, codes.get(0).getRemoteControlId());
    }

    @Test
    public void failedLearningStoresNoCode() {
        Panel panel = open();
        panel.onClick(key(panel, "power"));
        panel.doReceive(reply("check#3031#learn#tv_1700000000#fail"));
        panel.doReceive(reply("check#3031#learn#tv_1700000000#ok"));

        assertTrue(db.findAll(RemoteControlCodeModel.class).isEmpty());
    }

    /** The TV and curtain remotes' action bars show the remote's name over its keys, and a finger on Up leaves each. */
    @Test
    public void tvAndCurtainRemotesShowTheirNameAndUpLeavesThem() {
        for (Class<? extends Activity> type : List.of(TvControlActivity.class, CurtainControlActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("controlId", controlId + "");
            Activity remote = Robolectric.buildActivity(type, intent).setup().get();
            Toolbar bar = remote.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
            ArrayList<View> name = new ArrayList<View>();
            ArrayList<View> up = new ArrayList<View>();
            bar.findViewsWithText(name, "TV", View.FIND_VIEWS_WITH_TEXT);
            bar.findViewsWithText(up, bar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            assertTrue(name.get(0).isShown());
            int[] barAt = new int[2];
            int[] contentAt = new int[2];
            bar.getLocationInWindow(barAt);
            remote.findViewById(android.R.id.content).getLocationInWindow(contentAt);
            assertTrue(contentAt[1] >= barAt[1] + bar.getHeight());
            AppStart.tap(remote, up.get(0));
            assertTrue(remote.isFinishing());
        }
    }

    /**
     * A finger drags two keys of the universal remote's palette onto the grid's cells 0 and 4, and carries the first on
     * to cell 2: Complete saves each on its cell, and the remote it opens shows them apart; each learns a signal at the
     * plug's module and sends it.
     */
    @Test
    public void universalRemotesDesignerPlacesTwoDraggedKeysOnTheirCells() throws Exception {
        onPlug(null, plug -> {
            // the home screen has read its tiles before the designer opens
            db.findAll(ShortCutModel.class);
            Activity designer = Robolectric.buildActivity(MasterControlActivity.class,
                    new Intent().putExtra("mac", "28-d9-8a-00-00-01")).setup().get();
            ViewGroup area = designer.findViewById(R.id.dragview);
            // each square of the grid was put first in the drag area: cell n stands at 23 - n
            View[] cells = {area.getChildAt(23 - 2), area.getChildAt(23 - 4)};
            View carried = drag(designer, designer.findViewById(R.id.masterbtn2), area.getChildAt(23), 0.5f);
            drag(designer, designer.findViewById(R.id.masterbtn3), cells[1], 0.5f);
            drag(designer, carried, cells[0], 0.5f);
            AppStart.tap(designer, designer.findViewById(R.id.commonheaderrightbtn));

            List<MasterRemoteControlPannelModel> keys = db.findAll(MasterRemoteControlPannelModel.class);
            assertEquals(2, keys.size());
            for (int i = 0; i < 2; i++) {
                FrameLayout.LayoutParams cell = (FrameLayout.LayoutParams) cells[i].getLayoutParams();
                assertEquals(cell.leftMargin + 20, keys.get(i).getX());
                assertEquals(cell.topMargin + 20, keys.get(i).getY());
            }
            Activity remote = Robolectric.buildActivity(ShowMasterRCActivity.class,
                    shadowOf(designer).getNextStartedActivity()).setup().get();
            ViewGroup shown = remote.findViewById(R.id.mainview);
            View[] pressed = {shown.getChildAt(0), shown.getChildAt(1)};
            Rect first = new Rect();
            Rect second = new Rect();
            pressed[0].getGlobalVisibleRect(first);
            pressed[1].getGlobalVisibleRect(second);
            assertTrue(first + " " + second, !first.isEmpty() && !second.isEmpty() && !Rect.intersects(first, second));
            learnsAndSends(plug, remote, pressed, "universal-1", "universal-2");
        });
    }

    /** A finger presses the key's middle, moves over the cell, at `down` of its height, and lifts: the key lies on it. */
    private static View drag(Activity activity, View key, View cell, float down) {
        int[] at = new int[2];
        key.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + key.getWidth() / 2f, at[1] + key.getHeight() / 2f, 0));
        ViewGroup area = (ViewGroup) cell.getParent();
        // a palette key's copy is the drag area's newest view
        View dragged = key.getParent() == area ? key : area.getChildAt(area.getChildCount() - 1);
        cell.getLocationInWindow(at);
        float x = at[0] + cell.getWidth() / 2f;
        float y = at[1] + cell.getHeight() * down;
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Rect on = new Rect();
        Rect lies = new Rect();
        cell.getGlobalVisibleRect(on);
        dragged.getGlobalVisibleRect(lies);
        assertTrue(lies + " on " + on, dragged.getParent() == area && on.contains(lies.centerX(), lies.centerY()));
        return dragged;
    }

    /** A radio remote added on a version-2 plug's IR panel learns two keys and sends them, over the cloud's XMPP. */
    @Test
    public void radioRemoteAddedOnTheIrPanelLearnsTwoKeysAndSendsThem() throws Exception {
        learnsTwoKeysAndSendsThem(RemoteControlPanelIRActivity.class, null, RadioControlActivity.class,
                new int[] {R.id.openButton, R.id.addButton}, new String[] {"radio-power", "radio-volume-up"});
    }

    /** A garage door remote added on the RF panel of a version-2 plug with an RF module learns two keys and sends them. */
    @Test
    public void garageRemoteAddedOnTheRfPanelLearnsTwoKeysAndSendsThem() throws Exception {
        learnsTwoKeysAndSendsThem(RemoteControlPanelRFActivity.class, "rf_module", GarageControlActivity.class,
                new int[] {R.id.openButton, R.id.closeButton}, new String[] {"garage-open", "garage-close"});
        assertTrue(sent().toString(), sent().toString().contains("%operate#3035#learn#garage_"));
    }

    /** Adds a remote with the panel's image3 tile (in a plug whose USB slot holds the module, if one is named). */
    private void learnsTwoKeysAndSendsThem(Class<? extends Activity> panelType, String module,
            Class<? extends Activity> remoteType, int[] keys, String[] signals) throws Exception {
        onPlug(module, plug -> {
            // the home screen has read its tiles before the plug's screens open
            db.findAll(ShortCutModel.class);
            Activity panel = Robolectric.buildActivity(panelType,
                    new Intent().putExtra("mac", "28-d9-8a-00-00-01")).setup().get();
            panel.findViewById(R.id.image3).performClick();
            Activity remote = Robolectric.buildActivity(remoteType,
                    shadowOf(panel).getNextStartedActivity()).setup().get();
            learnsAndSends(plug, remote, new View[] {remote.findViewById(keys[0]), remote.findViewById(keys[1])}, signals);
        });
    }

    private interface PlugJob {
        void run(PlugStandIn plug) throws Exception;
    }

    /** Runs the job with a version-2 plug stand-in (its USB slot holding the module, if one is named) on the cloud's XMPP. */
    private void onPlug(String module, PlugJob job) throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        PlugStandIn plug = null;
        try {
            cloud.startXmpp();
            plug = PlugStandIn.start("28-d9-8a-00-00-01", PlugStandIn.PORT, 2);
            if (module != null) {
                plug.putModule(0, module);
            }
            plug.joinCloud(CloudStandIn.XMPP_PORT);
            XMPPUtil.getInstance(RuntimeEnvironment.getApplication()).initXMPPConnect();
            waitFor(XMPPUtil::isLogin);
            job.run(plug);
        } finally {
            XMPPUtil.getInstance(null).releaseConnection();
            // the app drops the connection on its own thread: the next test's connect comes after that
            for (int i = 0; i < 100 && XMPPUtil.isLogin(); i++) {
                Thread.sleep(100);
            }
            if (plug != null) {
                plug.stop();
            }
            cloud.stop();
        }
    }

    /** Presses each key, which the module learns from the signal, and then each again, which sends it. */
    private void learnsAndSends(PlugStandIn sender, Activity remote, View[] keys, String... signals) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            AppStart.tap(remote, keys[i]);
            String signal = signals[i];
            int learned = i + 1;
            // the user points the real remote at the module and presses the same key until the
            // module, once the learn command has come, takes it
            waitFor(() -> {
                sender.receiveSignal(signal);
                return db.findAll(RemoteControlCodeModel.class).size() == learned;
            });
        }
        for (int i = 0; i < keys.length; i++) {
            AppStart.tap(remote, keys[i]);
            String signal = signals[i];
            waitFor(() -> signal.equals(sender.getEmitted()));
        }
    }

    private static void run(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) {
            run(250);
        }
        assertTrue(condition.getAsBoolean());
    }
}
