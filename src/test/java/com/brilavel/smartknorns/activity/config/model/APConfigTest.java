package com.brilavel.smartknorns.activity.config.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigProcessingView;
import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.model.devices.K2Device;
import com.brilavel.smartknorns.activity.config.presenter.ConfigProcessingPresenter;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.event.APConfigReceiveMacEvent;
import com.brilavel.standin.APPlugStandIn;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * AP config of a K2 plug: the Wi-Fi name and key reach the stand-in plug (at the address the host
 * setting names), and the mac it answers with is handed on for the plug's announcement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APConfigTest {

    static {
        // Set at class load, before any test reads CommonMap; the first assertion checks that the
        // plug address took it.
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
    }

    /**
     * Holds one mac; add throws IllegalStateException if a second arrives before the first is
     * polled.
     */
    private final BlockingQueue<String> macs = new ArrayBlockingQueue<>(1);

    public void onMac(APConfigReceiveMacEvent event) {
        macs.add(event.mac);
    }

    @Test
    public void plugTakesTheWiFiAndAnswersWithItsMac() throws Exception {
        assertEquals("127.0.0.1", CommonMap.DEVICEIP_GENERATION_2);
        APPlugStandIn plug = new APPlugStandIn("28:d9:8a:00:00:01");
        plug.start("127.0.0.1");
        // The default bus is shared by the whole process, hence the unregister in finally.
        EventBus.getDefault().register(this, "onMac", APConfigReceiveMacEvent.class);
        try {
            K2Device device = new K2Device();
            device.setConfigMethod(new APConfig());
            device.setConfigSsid("home");
            device.setWiFiKey("secret");
            ConfigProcessingPresenter presenter = new ConfigProcessingPresenter(RuntimeEnvironment.getApplication(), null, device);
            // prepare, given the AP's SSID, comes before startConfig.
            presenter.prepare(K2Device.AP_SSID);
            presenter.startConfig(new Handler(Looper.getMainLooper()));

            // poll returns null after 10 s without a mac, failing here.
            assertEquals("28:d9:8a:00:00:01", macs.poll(10, TimeUnit.SECONDS));
            assertEquals("home", plug.getConfiguredSsid());
            assertEquals("secret", plug.getConfiguredKey());
            assertEquals("28:d9:8a:00:00:01", presenter.getDeviceMac());
        } finally {
            EventBus.getDefault().unregister(this);
            plug.stop();
        }
    }
}
