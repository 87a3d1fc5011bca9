package com.brilavel.smartknorns.fragment;

import android.provider.Settings;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.component.IndexGridView;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;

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
        DeviceModel device = new DeviceModel();
        device.setMac(MAC);
        device.setName("Lamp");
        device.setPassword("pwd");
        device.setVersion(version);
        device.setStatus("open");
        device.setIsOnline(1);
        device.setIsAuth("y");
        DeviceDao.saveDevice(context, device);
        return DeviceDao.getDeviceByMac(context, MAC);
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
}
