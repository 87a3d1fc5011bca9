package com.velvatec.xiaodi.biz.sdk.business.adddevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.standin.LockInRange;
import com.brilavel.standin.LockStandIn;
import com.elrovia.core.BLEConfig;
import com.elrovia.core.BLEService;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.LockDataUtil;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * Adding a lock: the register frame the sender builds reaches the stand-in lock, whose answer the
 * receiver accepts; the server (the host setting points it at this machine, where none listens)
 * can't record it, so the lock is added offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddDeviceTest {

    static {
        System.setProperty(CommonMap.HOST_SETTING, "127.0.0.1");
    }

    private static final String MAC = "AA:BB:CC:DD:EE:10";
    private String[] offline;

    @Test
    public void lockRegistersThePhoneThenIsAddedOffline() throws Exception {
        assertEquals("https://127.0.0.1/xiaodi/lockinfo/offlineLockSync.action", ServerUrls.getInstance().offlineLockSyncUrl);
        XiaodiSdkLibInit.init(RuntimeEnvironment.getApplication(), "16");
        Robolectric.setupService(BLEService.class);

        add(MAC);
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothGatt gatt = shadowOf(manager.getAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BLEConfig.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BLEConfig.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(MAC);

        LockStandIn lock = new LockStandIn();
        characteristic.setValue(lock.answer(shadowOf(gatt).getLatestWrittenBytes()));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        for (int i = 0; i < 100 && offline == null; i++) {
            TimeUnit.MILLISECONDS.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(0x03, lock.getLastCommand());
        byte[] registered = new byte[10];
        System.arraycopy(LockDataUtil.channelToBytes(offline[1]), 0, registered, 0, 4);
        System.arraycopy(LockDataUtil.mobileToBytes("13800138000"), 0, registered, 4, 6);
        assertArrayEquals(registered, lock.getLastPayload());
        assertEquals(MAC, offline[0]);
    }

    /** A lock whose notify characteristic has its configuration descriptor gets the register frame once that is written. */
    @Test
    public void lockWithTheNotifyDescriptorRegistersThePhoneThenIsAddedOffline() throws Exception {
        XiaodiSdkLibInit.init(RuntimeEnvironment.getApplication(), "16");
        Robolectric.setupService(BLEService.class);
        LockStandIn lock = LockStandIn.start("AA:BB:CC:DD:EE:16");
        LockInRange.put(lock);
        add(lock.getMac());
        for (int i = 0; i < 100 && offline == null; i++) {
            TimeUnit.MILLISECONDS.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        lock.stop();

        assertEquals(0x03, lock.getLastCommand());
        assertEquals(lock.getMac(), offline[0]);
    }

    /** The lock SDK's AddDevice walked for the lock of this mac; an offline add fills offline. */
    private void add(String mac) {
        new AddDevice("13800138000", "nick", "door", mac, "a1b2c3d4e5f60718", "T510", "LOCK", "", "", null,
                new AddDevice.OnAddDeviceListener() {
                    @Override
                    public void addSuccessOnline(Object serverResult, String lockMac, String lockName, String channelPwd) {
                    }

                    @Override
                    public void addSuccessOffline(String mobile, String nickName, String lockMac, String lockName, String channelPwd,
                                                  String meterType, String softwareVersion, String latitude, String longitude) {
                        offline = new String[]{lockMac, channelPwd};
                    }

                    @Override
                    public void addFailure(String errorMsg, int logLevel) {
                    }
                }).walk();
    }
}
