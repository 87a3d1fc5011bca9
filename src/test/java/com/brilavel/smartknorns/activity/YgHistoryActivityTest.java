/*
 * Robolectric test of the gas module's record screen against a fake cloud. It saves a device with
 * a mac and password, then serves the cloud's Mina port on loopback from a thread that answers the
 * first queryYg line with two records. It then opens YgHistoryActivity and polls until the list
 * fills. The thread and the test share asked, which holds the decoded query.
 */
package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The gas module's screen asks the cloud for the module's records and lists them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YgHistoryActivityTest {

    private static final String MAC = "ac-cf-23-00-00-01";

    @Test
    public void listsTheRecordsTheCloudAnswers() throws Exception {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        DeviceModel device = new DeviceModel();
        device.setMac(MAC);
        device.setPassword("pwd1");
        // The intent gives only the mac, so the "pwd1" in the expected query must come from this
        // saved device.
        DeviceDao.saveDevice(context, device);
        // A one-element array, since the lambda can write into it but can't assign a captured
        // local.
        final String[] asked = new String[1];
        // the cloud's Mina port, answering the records query with two rows
        try (final ServerSocket cloud = new ServerSocket(CommonMap.MINAPORT, 5, InetAddress.getByName("127.0.0.1"))) {
            Thread serve = new Thread(() -> {
                // Connections that send no queryYg line are closed and the next one is awaited.
                while (asked[0] == null) {
                    try (Socket s = cloud.accept()) {
                        String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                        if (line != null && line.startsWith("queryYg:")) {
                            // Kept in plain text, prefix plus decoded payload, to compare with the
                            // expected query.
                            asked[0] = "queryYg:" + EncryptUtil.minaDecode(line.substring("queryYg:".length()));
                            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                            // Two records joined by '#', each a time and a value after '&'. Using
                            // print with an explicit "\n" ends the line the same way on any
                            // platform.
                            out.print(EncryptUtil.minaEncode("wan_device%" + MAC + "%pwd1%2030-01-01-07-00&1#2030-01-01-07-05&0%yg_ack") + "\n");
                            out.flush();
                            // Blocks until the app sends a byte or closes its end, keeping the
                            // connection open after the reply.
                            s.getInputStream().read();
                        }
                    } catch (Exception e) {
                        // Any failure ends the thread, including accept failing once the server
                        // socket closes.
                        return;
                    }
                }
            });
            serve.start();
            Intent intent = new Intent(context, YgHistoryActivity.class).putExtra("mac", MAC);
            YgHistoryActivity screen = Robolectric.buildActivity(YgHistoryActivity.class, intent).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.snj_listview);
            // Up to 50 rounds of 100 ms real sleep and looper time, about 5 s, until the adapter
            // holds 4 items.
            for (int i = 0; i < 50 && list.getAdapter().getCount() < 4; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals("queryYg:wan_phone%" + MAC + "%pwd1%get_yg_data#0%yg_requst", asked[0]);
            // two rows between the list's header and footer
            assertEquals(4, list.getAdapter().getCount());
        }
    }
}
