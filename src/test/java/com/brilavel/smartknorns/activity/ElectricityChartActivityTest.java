package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;
import com.brilavel.standin.CloudStandIn;
import com.brilavel.standin.PlugStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/** The electricity screen through the cloud: needs prosody (Debian package) for the XMPP login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElectricityChartActivityTest {

    private static final String MAC = "ac-cf-23-00-00-01";
    /**
     * Milliseconds in one hour, used both to place switch times and to turn elapsed time into kWh.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void monthTotalBarsAndDayPeakComeFromThePlugsMeter() throws Exception {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-0001");
        DeviceModel model = new DeviceModel();
        model.setMac(MAC);
        model.setPassword("nopassword");
        model.setVersion(2);
        DeviceDao.saveDevice(context, model);
        CloudStandIn cloud = CloudStandIn.start();
        PlugStandIn plug = PlugStandIn.start(MAC, PlugStandIn.PORT);
        ActivityController<ElectricityChartActivity> controller = null;
        try {
            cloud.startXmpp();
            // An earlier release may still be finishing, so the connect waits until no login is
            // active.
            awaitLoggedOut();
            XMPPUtil.getInstance(context).initXMPPConnect();
            // Waits up to about 10 s for NetUtil to report a connection.
            for (int i = 0; i < 100 && !NetUtil.isNetConnect(); i++) {
                Thread.sleep(100);
            }
            // on for ten hours last month, 60 W: 0.6 kWh; on again since this month began
            Calendar month = Calendar.getInstance();
            // Only the day and hour are set, so the instant keeps the current minute and second.
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.set(Calendar.HOUR_OF_DAY, 0);
            long thisMonth = month.getTimeInMillis();
            // Both switches fall in the previous month: on 20 h before its end and off 10 h before
            // it.
            plug.switchRelay(true, thisMonth - 20 * HOUR);
            plug.switchRelay(false, thisMonth - 10 * HOUR);
            // No later off, so this month's energy keeps growing with the clock.
            plug.switchRelay(true, thisMonth);

            Intent intent = new Intent(context, ElectricityChartActivity.class);
            intent.putExtra("mac", MAC);
            intent.putExtra("pwd", "nopassword");
            controller = Robolectric.buildActivity(ElectricityChartActivity.class, intent).setup();
            ElectricityChartActivity screen = controller.get();
            TextView total = screen.findViewById(R.id.currenttemp);
            // Up to 100 polls of 100 ms each, until the total has any text.
            for (int i = 0; i < 100 && total.getText().length() == 0; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // Elapsed ms times 60 W over HOUR gives Wh, and dividing by 1000 gives kWh; for
            // example 120 h gives 7200 Wh, which is 7.2 kWh. The 0.06 kWh tolerance equals one
            // hour at 60 W.
            double kwh = (System.currentTimeMillis() - thisMonth) * 60.0 / HOUR / 1000;
            assertEquals(kwh, Double.parseDouble(total.getText().toString()), 0.06);
            Adapter bars = ((AdapterView<?>) screen.findViewById(R.id.electrict_power_list)).getAdapter();
            assertEquals(12, bars.getCount());
            // Item 1 is read as last month's bar.
            Map<?, ?> last = (Map<?, ?>) bars.getItem(1);
            month.add(Calendar.MONTH, -1);
            // The label is the two-digit month number plus 月, and adding -1 to January rolls back
            // to December of the previous year.
            assertEquals(new SimpleDateFormat("MM").format(month.getTime()) + "月", last.get("electrict_power_mother_text"));
            assertEquals("0.6", last.get("electrict_power_user"));
            // the day's curve: the plug drew 60 W this hour
            assertEquals("60.0", ((TextView) screen.findViewById(R.id.power_max)).getText().toString());
            assertTrue(((TextView) screen.findViewById(R.id.now_month)).getText().toString()
                    .contains((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月"));

            // clearing the day's records: the plug's answer is toasted and the bars are asked again
            screen.findViewById(R.id.power_clean).performClick();
            // Confirms the clear through the alert dialog's positive button.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AdapterView<?> list = screen.findViewById(R.id.electrict_power_list);
            // A new adapter object shows the bars were fetched again, so this waits until the
            // reference differs.
            for (int i = 0; i < 100 && list.getAdapter() == bars; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(screen.getString(R.string.day_records_cleared_1226), ShadowToast.getTextOfLatestToast());
            assertNotSame(bars, list.getAdapter());
        } finally {
            if (controller != null) {
                // stops its power poll
                controller.pause().stop().destroy();
            }
            // Released whatever happened, since the connection outlives this test.
            XMPPUtil.getInstance(context).releaseConnection();
            awaitLoggedOut();
            plug.stop();
            cloud.stop();
        }
    }

    /** The phone's XMPP connection is one per process: let a release (this test's or an earlier one's) end. */
    private static void awaitLoggedOut() throws InterruptedException {
        // Up to 100 waits of 100 ms, and it returns without failing if a login is still active.
        for (int i = 0; i < 100 && XMPPUtil.isLogin(); i++) {
            Thread.sleep(100);
        }
    }
}
