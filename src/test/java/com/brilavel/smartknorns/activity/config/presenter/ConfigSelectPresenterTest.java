/*
 * Drives ConfigSelectPresenter against a recording view and Robolectric's shadow connectivity
 * service. Each test checks which screen the chosen config method leads to and which config object
 * the device ends up with. Every test first sets the Wi-Fi state with setWiFi, because the third
 * test shows that this state alone decides the route. The view callbacks only store the device
 * they receive, so a non-null field tells which route was taken. blinksInOneSecond then passes the
 * configured device to ConfigPreparePresenter and counts indicator image changes over one second
 * of the main looper's clock, which separates the fast blink from the slow one.
 */
package com.brilavel.smartknorns.activity.config.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigSelectView;
import com.brilavel.smartknorns.activity.config.model.APConfig;
import com.brilavel.smartknorns.activity.config.model.WiFiConfig;
import com.brilavel.smartknorns.activity.config.model.devices.MiniKDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The mini plug's choice of config method: AP gives APConfig and a fast-blinking indicator, smart
 * gives WiFiConfig and a slow one; without Wi-Fi the flow goes to the no-Wi-Fi screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigSelectPresenterTest {

    /**
     * Robolectric's application context, used for the connectivity shadow, the presenters and the
     * recording ImageView.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by the Wi-Fi-choice callback. JUnit builds a fresh instance for each test, so it
     * starts null every time, and the no-Wi-Fi test relies on that.
     */
    private IDeviceConfig chooseWiFi;
    private IDeviceConfig noWiFi;

    /**
     * Records the device handed to each navigation callback instead of starting an activity, so
     * assertSame can prove the presenter forwards the very device it was given.
     */
    private final IConfigSelectView view = new IConfigSelectView() {
        @Override
        public void skipToConfigChooseWiFiActivity(IDeviceConfig config) {
            chooseWiFi = config;
        }

        @Override
        public void skipToConfigNoWiFiActivity(IDeviceConfig config) {
            noWiFi = config;
        }
    };

    /**
     * The detailed state is always CONNECTED here; only the State argument changes between tests,
     * so that argument is what the presenter's route depends on.
     */
    private void setWiFi(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** The indicator images shown during the first second of the prepare screen's animation */
    private List<Integer> blinksInOneSecond(IDeviceConfig device) {
        // Filled by the overridden setImageResource, so it lists every image the animation sets,
        // in order, without loading a drawable.
        final List<Integer> shown = new ArrayList<>();
        ImageView indicator = new ImageView(context) {
            @Override
            public void setImageResource(int resId) {
                shown.add(resId);
            }
        };
        new ConfigPreparePresenter(context, null, device).startIndicatorAnim(new Handler(Looper.getMainLooper()), indicator);
        // idleFor runs every task due within the first second, including one due at exactly 1000
        // ms; that is why the slow blink counts two changes and not one.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return shown;
    }

    @Test
    public void apChoice_givesAPConfigAndRapidBlinking() {
        setWiFi(NetworkInfo.State.CONNECTED);
        MiniKDevice device = new MiniKDevice();
        new ConfigSelectPresenter(view, device).setAPConfigMethod(context);

        assertSame(device, chooseWiFi);
        assertTrue(device.getConfigMethod() instanceof APConfig);
        assertTrue(device.isCurrentAPMode());
        List<Integer> shown = blinksInOneSecond(device);
        // Index 1 is the first change after the start, and the test expects it to be the off
        // image, so the first toggle turns the indicator off.
        assertEquals(4, shown.size());   // 0, 333, 666, 999 ms
        assertEquals(device.getIndicatorOffImage(), (int) shown.get(1));
    }

    @Test
    public void smartChoice_givesWiFiConfigAndSlowBlinking() {
        setWiFi(NetworkInfo.State.CONNECTED);
        MiniKDevice device = new MiniKDevice();
        new ConfigSelectPresenter(view, device).setSmartConfigMethod(context);

        assertTrue(device.getConfigMethod() instanceof WiFiConfig);
        // Two changes in a second mean a one-second period, against 333 ms for AP, which gave
        // four.
        assertEquals(2, blinksInOneSecond(device).size());   // 0, 1000 ms
    }

    @Test
    public void withoutWiFi_theChoiceLeadsToTheNoWiFiScreen() {
        // Only the State differs from the other tests; the detailed state stays CONNECTED, so the
        // no-Wi-Fi route must come from State.
        setWiFi(NetworkInfo.State.DISCONNECTED);
        MiniKDevice device = new MiniKDevice();
        new ConfigSelectPresenter(view, device).setAPConfigMethod(context);

        assertSame(device, noWiFi);
        // Null because only the no-Wi-Fi callback fired on this fresh instance.
        assertNull(chooseWiFi);
    }
}
