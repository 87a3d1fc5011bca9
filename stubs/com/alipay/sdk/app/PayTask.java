// Stand-in for the Alipay SDK (billing): no payment is made, so every payment answers unpaid
// ("6001", cancelled). Only a test may set it to answer paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes the following payments answer paid. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    /** The order of an Alipay H5 pay page, or null when the URL is no Alipay page. */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !host.contains("alipay")) {
            return null;
        }
        return url;
    }

    public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
        return new H5PayResultModel(paid ? "9000" : "6001", "");
    }
}
