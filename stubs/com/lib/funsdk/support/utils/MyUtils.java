// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): small helpers of the camera screens.
package com.lib.funsdk.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

public class MyUtils {

    /** Wi-Fi encryption as the camera's quick config takes it. */
    public static final int ENCRYPTION_NONE = 0;
    public static final int ENCRYPTION_WEP = 1;
    public static final int ENCRYPTION_WPA = 2;
    public static final int ENCRYPTION_WPA2 = 3;

    /** An IPv4 address as Android stores it (first byte lowest) in dotted form. */
    public static String formatIpAddress(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    /** True when the phone's active network is Wi-Fi. */
    public static boolean detectWifiNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The encryption named in a scan result's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]". */
    public static int getEncrypPasswordType(String capabilities) {
        if (capabilities == null) {
            return ENCRYPTION_NONE;
        }
        if (capabilities.contains("WPA2")) {
            return ENCRYPTION_WPA2;
        }
        if (capabilities.contains("WPA")) {
            return ENCRYPTION_WPA;
        }
        if (capabilities.contains("WEP")) {
            return ENCRYPTION_WEP;
        }
        return ENCRYPTION_NONE;
    }

    /** A hex text such as "0x00001DC0" as an int (0 when it is no number). */
    public static int getIntFromHex(String hex) {
        if (hex == null) {
            return 0;
        }
        String digits = hex.trim().toLowerCase().startsWith("0x") ? hex.trim().substring(2) : hex.trim();
        try {
            return (int) Long.parseLong(digits, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The text view drawn as dots for the camera's watermark: one bit per pixel, rows of the view's
     * width, a set bit where the text is drawn. Null for a view with no size.
     */
    public static byte[] getPixelsToDevice(TextView view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        byte[] dots = new byte[(width * height + 7) / 8];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0x80) {
                    int bit = y * width + x;
                    dots[bit / 8] |= (byte) (0x80 >> (bit % 8));
                }
            }
        }
        bitmap.recycle();
        return dots;
    }
}
