package com.brilavel.smartknorns.fragment;

import android.provider.Settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.component.IndexGridView;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeDeviceFragmentTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }
    private static final String MAC = "00:15:61:AB:CD:EF";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() {
        LocalInfoUtil.saveValue(context, "userinfo", "userid", "user1");
    }

    private DeviceModel storeDevice(int version) {
        return storeDevice(MAC, "Lamp", version);
    }

    private DeviceModel storeDevice(String mac, String name, int version) {
        DeviceModel device = new DeviceModel();
        device.setMac(mac);
        device.setName(name);
        device.setPassword("pwd");
        device.setVersion(version);
        device.setStatus("open");
        device.setIsOnline(1);
        device.setIsAuth("y");
        DeviceDao.saveDevice(context, device);
        return DeviceDao.getDeviceByMac(context, mac);
    }

    private IndexGridView openHomeGrid() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return HomeDeviceFragment.indexfragment.getIndexGridView();
    }

    /** A finger on the tile, where it shows. */
    private MainActivity tap(IndexGridView grid, int position) {
        MainActivity main = (MainActivity) HomeDeviceFragment.indexfragment.getActivity();
        AppStart.tap(main, grid.getChildAt(position));
        return main;
    }

    @Test
    public void storedDeviceIsInTheGridAndATapOpensItsScreen() {
        ShortcutDao.addShortcutByDeviceid(context, storeDevice(2).getId());
        // the phone is on the plug's own Wi-Fi, so the stored state is shown without a query
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("0K_SP3_ABCDEF");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        IndexGridView grid = openHomeGrid();
        assertEquals(1, grid.getAdapter().getCount());
        Map<?, ?> cell = (Map<?, ?>) grid.getAdapter().getItem(0);
        assertEquals("Lamp", cell.get("item_text"));

        Intent opened = shadowOf(tap(grid, 0)).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(MAC, opened.getStringExtra("mac"));
        assertEquals("open", opened.getStringExtra("isOpen"));
    }

    @Test
    public void menuMovesATileAndFinishKeepsTheNewOrder() {
        for (String name : new String[]{"A", "B", "C"}) {
            ShortcutDao.addShortcutByDeviceid(context, storeDevice("00:15:61:AB:CD:0" + name, name, 2).getId());
        }
        IndexGridView grid = openHomeGrid();
        MainActivity main = (MainActivity) HomeDeviceFragment.indexfragment.getActivity();
        // a touch on the pull-to-refresh, which holds the grid, throws nothing; each tile shows whole
        AppStart.tap(main, main.findViewById(R.id.id_swipe_ly));
        Rect shows = new Rect();
        for (int i = 0; i < 3; i++) {
            assertTrue(grid.getChildAt(i).getGlobalVisibleRect(shows));
            assertEquals(grid.getChildAt(i).getHeight(), shows.height());
        }

        View key = main.findViewById(R.id.commonheaderrightbtn2);
        AppStart.tap(main, key);
        AppStart.tap(main, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.movetv));
        // C's tile dragged across B's onto A's
        long now = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        for (int i = 2; i >= 0; i--, action = MotionEvent.ACTION_MOVE) {
            grid.getChildAt(i).getGlobalVisibleRect(shows);
            main.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, action, shows.exactCenterX(), shows.exactCenterY(), 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, shows.exactCenterX(), shows.exactCenterY(), 0));
        AppStart.tap(main, key);

        grid = openHomeGrid();
        for (int i = 0; i < 3; i++) {
            assertEquals("CAB".substring(i, i + 1), ((Map<?, ?>) grid.getAdapter().getItem(i)).get("item_text"));
        }
    }

    @Test
    public void aTileHeldInMoveModeStaysInItsCell() {
        for (String name : new String[]{"A", "B", "C"}) {
            ShortcutDao.addShortcutByDeviceid(context, storeDevice("00:15:61:AB:CD:0" + name, name, 2).getId());
        }
        IndexGridView grid = openHomeGrid();
        MainActivity main = (MainActivity) HomeDeviceFragment.indexfragment.getActivity();
        AppStart.tap(main, main.findViewById(R.id.commonheaderrightbtn2));
        AppStart.tap(main, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.movetv));
        // a finger rests on A's tile
        Rect shows = new Rect();
        grid.getChildAt(0).getGlobalVisibleRect(shows);
        long now = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shows.exactCenterX(), shows.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            assertEquals("ABC".substring(i, i + 1),
                    ((TextView) grid.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
        }
    }
}
