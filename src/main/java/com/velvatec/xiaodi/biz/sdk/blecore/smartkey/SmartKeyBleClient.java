package com.velvatec.xiaodi.biz.sdk.blecore.smartkey;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elrovia.core.BLEConfig;
import com.elrovia.core.BLEInit;
import com.elrovia.core.BLEManage;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver.SmartKeyReceiveHandler;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver.listener.OnSmartKeyBLEListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.LockDataUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Commands of the smart key. The key is known by its Bluetooth name: it is found by a scan once,
 * then addressed by its MAC. Each answer goes through a SmartKeyReceiveHandler.
 */
public class SmartKeyBleClient {

    // Command numbers of the smart key
    public static final byte CMD_CONNECT = 0x70;
    public static final byte CMD_GET_SECRET = 0x71;
    public static final byte CMD_ADD_DEVICE = 0x72;
    public static final byte CMD_GET_CLEAN_SECRET = 0x73;
    public static final byte CMD_CLEAN = 0x74;
    public static final byte CMD_QUERY_COMMUNICATE_SECRET = 0x75;
    public static final byte CMD_QUERY_DEVICE_LIST = 0x76;

    private static final Map<String, String> macByName = new ConcurrentHashMap<>();

    public static void connect(String smartKeyName, OnBLEWriteDataListener listener) {
        write(smartKeyName, LockDataUtil.buildFrame(CMD_CONNECT, null), null, listener);
    }

    public static void getSecret(String smartKeyName, OnSmartKeyBLEListener listener) {
        send(smartKeyName, CMD_GET_SECRET, null, listener);
    }

    /** Puts a lock on the key: lock MAC (6 bytes), open secret key, channel password, key secret */
    public static void addDevice(String smartKeyName, String lockMac, byte[] openSecretKey, String channelPwd, byte[] smartKeySecret, OnSmartKeyBLEListener listener) {
        byte[] mac = lockMac == null ? null : hexToBytes(lockMac.replace(":", ""));
        byte[] channel = LockDataUtil.channelToBytes(channelPwd);
        if (mac == null || mac.length != 6 || openSecretKey == null || channel == null || smartKeySecret == null) {
            listener.finish(false, null, XiaodiSdkLibInit.application.getString(R.string.param_error, ""), Log.ERROR);
            return;
        }
        byte[] payload = new byte[mac.length + openSecretKey.length + channel.length + smartKeySecret.length];
        System.arraycopy(mac, 0, payload, 0, mac.length);
        System.arraycopy(openSecretKey, 0, payload, mac.length, openSecretKey.length);
        System.arraycopy(channel, 0, payload, mac.length + openSecretKey.length, channel.length);
        System.arraycopy(smartKeySecret, 0, payload, mac.length + openSecretKey.length + channel.length, smartKeySecret.length);
        send(smartKeyName, CMD_ADD_DEVICE, payload, listener);
    }

    public static void getCleanSecret(String smartKeyName, OnSmartKeyBLEListener listener) {
        send(smartKeyName, CMD_GET_CLEAN_SECRET, null, listener);
    }

    public static void clean(String smartKeyName, byte[] secret, OnSmartKeyBLEListener listener) {
        send(smartKeyName, CMD_CLEAN, secret, listener);
    }

    public static void queryCommunicateSecret(String smartKeyName, OnSmartKeyBLEListener listener) {
        send(smartKeyName, CMD_QUERY_COMMUNICATE_SECRET, null, listener);
    }

    public static void queryDeviceList(String smartKeyName, byte[] secret, OnSmartKeyBLEListener listener) {
        send(smartKeyName, CMD_QUERY_DEVICE_LIST, secret, listener);
    }

    private static void send(String smartKeyName, byte command, byte[] payload, OnSmartKeyBLEListener listener) {
        SmartKeyReceiveHandler handler = new SmartKeyReceiveHandler()
                .setSentBytes(new byte[]{command})
                .setListener(listener);
        write(smartKeyName, LockDataUtil.buildFrame(command, payload), handler, null);
    }

    private static void write(final String smartKeyName, final byte[] frame, final SmartKeyReceiveHandler handler, final OnBLEWriteDataListener listener) {
        String mac = macByName.get(smartKeyName);
        if (mac != null) {
            BLEManage.writeData(mac, frame, handler, listener);
            return;
        }
        final BluetoothAdapter adapter = BLEInit.bluetoothManager == null ? null : BLEInit.bluetoothManager.getAdapter();
        if (adapter == null) {
            fail(handler, listener, XiaodiSdkLibInit.application.getString(R.string.error_onbluetooth));
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final AtomicBoolean found = new AtomicBoolean(false);
        final BluetoothAdapter.LeScanCallback scan = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (smartKeyName != null && smartKeyName.equals(device.getName()) && found.compareAndSet(false, true)) {
                    macByName.put(smartKeyName, device.getAddress());
                    adapter.stopLeScan(this);
                    main.removeCallbacksAndMessages(null);
                    BLEManage.writeData(device.getAddress(), frame, handler, listener);
                }
            }
        };
        adapter.startLeScan(scan);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.stopLeScan(scan);
                fail(handler, listener, XiaodiSdkLibInit.application.getString(R.string.timeout));
            }
        }, BLEConfig.WHOLE_TASK_TIMEOUT_INTERVAL);
    }

    private static void fail(SmartKeyReceiveHandler handler, OnBLEWriteDataListener listener, String msg) {
        if (handler != null) {
            handler.onError(msg, Log.ERROR);
        }
        if (listener != null) {
            listener.onWriteDataFail(msg, Log.ERROR);
        }
    }

    private static byte[] hexToBytes(String hex) {
        if (!hex.matches("([0-9a-fA-F]{2})+")) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
