/*
 * Shows toasts through one shared Toast built from LibraryInit.application, reusing it so a new
 * message replaces the current text rather than stacking another toast. Each variant ignores null
 * or empty text and logs the message via LogUtil, and LibraryInit.init must have been called
 * first.
 */
package com.base.util;

import android.view.Gravity;
import android.widget.Toast;

import com.base.LibraryInit;
import com.base.util.log.LogUtil;

public class ToastUtil {
    private static Toast toast = null;
    private static String tag = ToastUtil.class.getSimpleName();
    
    /**
     * Short duration at the bottom, raised 200 pixels; duration and gravity are reset on each call
     * because other variants change them on the shared toast.
     */
    public static void showToast(String infoStr) {
        if (infoStr == null || infoStr.equals("")) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(LibraryInit.application, infoStr, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            toast.setText(infoStr);
        }
        LogUtil.i(tag, infoStr);
        toast.show();
    }
    
    /**
     * Same flow as showToast(String) but with long duration.
     */
    public static void showToastLong(String msg) {
        if (msg == null || msg.equals("")) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(LibraryInit.application, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            toast.setText(msg);
        }
        LogUtil.i(tag, msg);
        toast.show();
    }
    
    /**
     * Caller picks gravity with zero offsets; the first call creates a long toast, while later
     * calls switch the shared toast to short duration.
     */
    public static void showToast(String info, int g) {
        if (info == null || info.equals("")) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(LibraryInit.application, info, Toast.LENGTH_LONG);
            toast.setGravity(g, 0, 0);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(info);
            toast.setGravity(g, 0, 0);
        }
        toast.show();
        LogUtil.i(tag, info);
        LogUtil.i("toast", info);
    }
    
    
    /**
     * Resolves a string resource and sends it through showToast(String), so an empty resource
     * shows nothing.
     */
    public static void showToast(int resId){
        showToast(LibraryInit.application.getResources().getText(resId)+"");
    }
}
