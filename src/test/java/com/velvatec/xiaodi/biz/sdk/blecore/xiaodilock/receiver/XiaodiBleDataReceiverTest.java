package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.brilavel.standin.LockStandIn;
import com.elrovia.core.BLEConfig;
import com.elrovia.core.BLEGattCallback;
import com.elrovia.core.BLEManage;
import com.elrovia.core.BLEService;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.LockDataUtil;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLECollectFingerListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A frame goes over BLE (Robolectric's GATT) to the stand-in lock, whose answer the receiver parses
 * and checks, one command of each family a job uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XiaodiBleDataReceiverTest {

    private static int lockCount;
    // each test has its own lock: BLEManage keeps its links for the whole run
    private final String mac = "AA:BB:CC:DD:EE:0" + (++lockCount);
    private final LockStandIn lock = new LockStandIn();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private DataReceivedAnalyzer result;
    private String failure;

    @Before
    public void setUp() {
        XiaodiSdkLibInit.init(RuntimeEnvironment.getApplication(), "16");
        Robolectric.setupService(BLEService.class);
    }

    private final OnXIAODIBLEListener listener = new OnXIAODIBLEListener() {
        @Override
        public void onSuccess(DataReceivedAnalyzer analyzer) {
            result = analyzer;
        }

        @Override
        public void onFailure(String failTag, int logLevel) {
            failure = failTag;
        }
    };

    /** Writes the frame to the lock and hands its (possibly spoilt) answer to the receiver */
    private void exchange(byte[] frame, XiaodiBleDataReceiver receiver, boolean spoilChecksum) {
        final byte[][] answer = new byte[1][];
        BLEManage.writeData(mac, frame, receiver, new OnBLEWriteDataListener() {
            @Override
            public void onWriteDataSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status, BLEGattCallback callback) {
                byte[] reply = lock.receive(written.getValue());
                if (reply != null) {
                    answer[0] = reply;
                }
            }

            @Override
            public void onWriteDataFinish() {
            }

            @Override
            public void onWriteDataFail(String errorMsg, int loglevel) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        if (gatt == null) {
            BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothDevice device = manager.getAdapter().getRemoteDevice(mac);
            gatt = shadowOf(device).getBluetoothGatts().get(0);
            BluetoothGattService service = new BluetoothGattService(BLEConfig.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            characteristic = new BluetoothGattCharacteristic(BLEConfig.WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(characteristic);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).notifyConnection(mac);
        }
        if (spoilChecksum) {
            answer[0][answer[0].length - 1] ^= 0x01;
        }
        characteristic.setValue(answer[0]);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private XiaodiBleDataReceiver receiverFor(int command) {
        return new XiaodiBleDataReceiver().setSentData(new byte[]{(byte) command}).setListener(listener);
    }

    @Test
    public void openFamily_lockHandsOutItsKeyThenOpensReportingVoltage() {
        exchange(LockDataUtil.buildFrame((byte) 0x3A, null), receiverFor(0x3A), false);
        assertArrayEquals(LockStandIn.SESSION_KEY, result.getDataArea());

        exchange(LockDataUtil.buildFrame((byte) 0x39, new byte[24]), receiverFor(0x39), false);
        assertEquals(0x39, lock.getLastCommand());
        assertArrayEquals(LockStandIn.VOLTAGE, result.getDataArea());
    }

    @Test
    public void userFamily_addAndDeleteAreAcknowledged() {
        byte[] mobile = LockDataUtil.mobileToBytes("13800138000");
        exchange(LockDataUtil.buildFrame((byte) 0x25, mobile), receiverFor(0x25), false);
        assertArrayEquals(mobile, lock.getLastPayload());
        assertEquals(0x25, result.getCmd()[0]);

        exchange(LockDataUtil.buildFrame((byte) 0x29, mobile), receiverFor(0x29), false);
        assertEquals(0x29, result.getCmd()[0]);
    }

    @Test
    public void fingerFamily_collectedFingerReachesTheCollectListener() {
        final String[] finger = new String[1];
        final long[] template = new long[1];
        XiaodiBleDataReceiver receiver = new XiaodiBleDataReceiver().setSentData(new byte[]{0x24})
                .setCollectFingerListener(new OnXIAODIBLECollectFingerListener() {
                    @Override
                    public void onTemplateCollectSuccess(long pos, DataReceivedAnalyzer analyzer) {
                    }

                    @Override
                    public void onCollectSuccess(String info, long pos, DataReceivedAnalyzer analyzer) {
                        finger[0] = info;
                        template[0] = pos;
                    }

                    @Override
                    public void onCollectFailure(String info, int logLevel) {
                    }
                });
        exchange(LockDataUtil.buildFrame((byte) 0x24, null), receiver, false);
        assertTrue(finger[0].replace(" ", "").equalsIgnoreCase("0A0B0C0D"));
        assertEquals(2, template[0]);
    }

    @Test
    public void answerWithBadChecksum_isReportedAsFailure() {
        exchange(LockDataUtil.buildFrame((byte) 0x29, LockDataUtil.mobileToBytes("13800138000")), receiverFor(0x29), true);
        assertEquals(null, result);
        assertFalse(failure == null || failure.isEmpty());
    }

    @Test
    public void answerWith127DataBytes_isAccepted() {
        exchange(LockDataUtil.buildFrame((byte) 0x25, null), receiverFor(0x25), false);
        result = null;
        BLEManage.writeData(mac, LockDataUtil.buildFrame((byte) 0x25, null), receiverFor(0x25), null);
        shadowOf(Looper.getMainLooper()).idle();
        characteristic.setValue(LockStandIn.reply((byte) 0x25, (byte) 0x00, new byte[127]));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(127, result.getDataArea().length);
    }

    @Test
    public void lowercaseMac_isReportedAsFailure() {
        BLEManage.writeData(mac.toLowerCase(), LockDataUtil.buildFrame((byte) 0x25, null), receiverFor(0x25), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(failure == null || failure.isEmpty());
    }
}
