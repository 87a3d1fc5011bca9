/*
 * Runs AliPayActivity with a payment parameter string and waits for it to finish, then reads the
 * result code and result intent from its shadow. PayTask's test switch chooses between an unpaid
 * and a paid outcome, and the activity's answer carries "fail" or "success" together with the
 * order id.
 */
package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AliPayActivityTest {

    @After
    public void tearDown() {
        // The paid switch is static, so it is cleared after each test to keep a paid result from
        // reaching the next one.
        PayTask.setPaidForTest(false);
    }

    /**
     * Polls up to 100 times, sleeping 20 ms and idling the main looper each time (about 2 s in
     * all), and fails if the activity has not finished by then.
     */
    private static ShadowActivity pay(String payparam) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AliPayActivity.class);
        intent.putExtra("payparam", payparam);
        Activity activity = Robolectric.buildActivity(AliPayActivity.class, intent).setup().get();
        // the payment runs on its own thread and answers through the main looper
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    @Test
    public void unpaidOrderReturnsFailWithItsOrderId() throws InterruptedException {
        // The parameter has three '|'-separated fields, and the third one, "order-7", is expected
        // back as the orderid extra.
        ShadowActivity activity = pay("p1|9.90|order-7");

        assertEquals(Activity.RESULT_CANCELED, activity.getResultCode());
        assertEquals("fail", activity.getResultIntent().getStringExtra("result"));
        assertEquals("order-7", activity.getResultIntent().getStringExtra("orderid"));
    }

    @Test
    public void paidOrderReturnsSuccess() throws InterruptedException {
        // Set before the activity starts, so the stubbed PayTask reports the order as paid.
        PayTask.setPaidForTest(true);

        ShadowActivity activity = pay("p1|9.90|order-8");

        assertEquals("success", activity.getResultIntent().getStringExtra("result"));
        assertEquals("order-8", activity.getResultIntent().getStringExtra("orderid"));
    }
}
