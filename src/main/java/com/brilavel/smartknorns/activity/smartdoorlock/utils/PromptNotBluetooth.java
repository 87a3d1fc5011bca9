/*
 * Shows Bluetooth-related prompts for the smart lock screens. A centered popup appears only when
 * the given text is one of seven fixed failure messages, and it is held in a single static
 * reference so that opening, clicking and closing all act on the same window. Its click listener
 * closes the popup and clears the main activity's shake flag. A separate guide dialog is opened
 * for the door-lock device type, and a helper switches Bluetooth on in the background.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.smartdoorlock.SmartLockMainActivity;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartplugcronus.R;

/**
 * 提示用户未开启蓝牙工具类(传入的文字在不在 在范围内显示 在范围内不显示)
 */
public class PromptNotBluetooth {

    /**
     * One shared popup for the whole app. A second notBluetoothDialog call closes the earlier
     * popup before replacing this reference.
     */
    public static PopupWindow dialogPop;

    //判断传入的文字在不在 在范围内
    public static boolean isBluetoothOffMessage(String text) {
        // Each check uses equals on the constant, so a null text falls through to false instead of
        // throwing, and any text that is not an exact match also returns false.
        if ("蓝牙超时".equals(text)) {
            return true;
        } else if ("设备上删除用户设备".equals(text)) {
            return true;
        } else if ("更新指纹属性失败".equals(text)) {
            return true;
        } else if ("未发现设备".equals(text)) {
            return true;
        } else if ("扫描失败,已尝试最大扫描次数".equals(text)) {
            return true;
        } else if ("没有要删除的残留指纹".equals(text)) {
            return true;
        } else if ("设备上删除用户指纹失败".equals(text)) {
            return true;
        }
        return false;
    }

    //显示门锁引导弹窗
    public static void notBluetoothView(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        Intent intent = new Intent();
        intent.putExtra("devicetype","xddoorlock");
        ProtectChargeGuildDialog p = new ProtectChargeGuildDialog(activity);
        // The door-lock device type reaches the guide dialog only through this intent extra.
        p.setIntent(intent);
        p.setOnDismissListener(onDismissListener);
        p.show();
    }

    //蓝牙未打开-引导设置去打开蓝牙
    public static void notBluetoothDialog(Activity activity, String text, View parent) {
        String cancel = null;
        if (isBluetoothOffMessage(text)) {
            // Closing first means a repeated failure message replaces the old popup rather than
            // stacking a second window over it.
            closeDialog();
            dialogPop = DialogUtil.initPop2(activity, cancel, activity.getResources().getString(R.string.not_bluetooth), listener1, -1);
            dialogPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    public static void closeDialog() {
        if (dialogPop != null) {
            dialogPop.dismiss();
            // Clearing the reference makes later calls a no-op until a new popup is created.
            dialogPop = null;
        }
    }

    public static View.OnClickListener listener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeDialog();
            // Besides closing the popup, a click resets the main activity's shake flag.
            SmartLockMainActivity.isShake = false;
        }
    };

    //判断是否打开手机蓝牙
    public static void openPhoneBluetooth(Context context) {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // When Bluetooth is already on, nothing happens.
            if (!bluetoothAdapter.isEnabled()) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // enable runs on its own thread, so the caller returns at once without
                        // waiting the 2000 ms or for Bluetooth to turn on.
                        bluetoothAdapter.enable();
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            // getDefaultAdapter returns null when the device has no Bluetooth hardware.
            Toast.makeText(context, "当前设备未找到蓝牙功能", Toast.LENGTH_SHORT).show();
        }
    }
}
