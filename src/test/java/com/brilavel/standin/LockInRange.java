package com.brilavel.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elrovia.core.BLEConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Puts a LockStandIn within the phone's Bluetooth range, on Robolectric's Bluetooth: a GATT
 * connection to the lock's mac connects and finds the lock's service (one write and notify
 * characteristic), each packet written to it goes to the lock, and the lock's reply comes back as
 * a notification. As the phone's stack takes one operation at a time, the notify descriptor's
 * write ends a moment later, and a packet written before it ends is refused.
 */
public final class LockInRange {

    private LockInRange() {
    }

    public static void put(final LockStandIn lock) {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager.getAdapter().getRemoteDevice(lock.getMac())).setGattConnectionInterceptor(gatt -> connect(lock, gatt));
    }

    private static void connect(final LockStandIn lock, BluetoothGatt gatt) {
        final ShadowBluetoothGatt link = shadowOf(gatt);
        final BluetoothGattCallback app = link.getGattCallback();
        final Handler radio = new Handler(Looper.getMainLooper());
        BluetoothGattService service = new BluetoothGattService(BLEConfig.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BLEConfig.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BLEConfig.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(characteristic);
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                link.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
                radio.post(() -> {
                    link.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                    app.onDescriptorWrite(gatt, descriptor, status);
                });
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic written, int status) {
                final byte[] reply = lock.receive(written.getValue());
                app.onCharacteristicWrite(gatt, written, status);
                if (reply != null) {
                    radio.post(() -> {
                        written.setValue(reply);
                        app.onCharacteristicChanged(gatt, written);
                    });
                }
            }
        });
        radio.post(() -> link.notifyConnection(lock.getMac()));
    }
}
