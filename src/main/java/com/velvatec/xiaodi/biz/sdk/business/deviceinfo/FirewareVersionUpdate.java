/*
 * Drives an over-the-air firmware update of one lock and then reports the new version to the
 * server. walk validates the input, registers a forwarding DFU progress listener and works out the
 * address the lock takes in update mode (last byte plus one). It then either sends the
 * enter-update-mode command or starts a scan. Scan hits route the flow: the update-mode address
 * starts the DFU service with the zip, and the normal address triggers the command again and a
 * rescan. On DFU completion a composed version string is written to the server before the caller
 * hears onDfuCompleted.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.base.util.log.LogUtil;
import com.elrovia.R;
import com.elrovia.core.BLEGattCallback;
import com.elrovia.core.BLEInit;
import com.elrovia.core.BLEManage;
import com.elrovia.core.BLEUtil;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.elrovia.dfu.DfuService;
import com.elrovia.dfu.OnDfuProgressListener;
import com.elrovia.dfu.SimpleDfuProgressListenerAdapter;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.business.BusinessValidation;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class FirewareVersionUpdate {
    private static final String tag = FirewareVersionUpdate.class.getSimpleName();
    private BluetoothLeScannerCompat scanner = null;
    /**
     * Scan timeout in milliseconds; when it elapses mScanRunnable reports the device as not found.
     */
    private static final long SCAN_DURATION = 5 * 1000;
    private String macAddress;
    /**
     * Address the lock advertises once in update mode, filled by caculateTargetAddress before any
     * scan starts.
     */
    private String newtargetmacaddress = null;
    /**
     * Bound to the looper of the thread that constructs this object, so that thread needs a looper
     * for the scan timeout to fire.
     */
    private final Handler mHandler = new Handler();
    private boolean mIsScanning = false;
    private String filePathWithName = null;
    private OnDfuProgressListener onDfuProgressListener = null;
    /**
     * Counts sends of the enter-update-mode command across rescans; never reset, so one instance
     * allows at most three sends in total.
     */
    private int The_Num_To_Attempt = 0;
    private static final int The_Max_Num_To_Attempt = 3;
    private ScanCallback scanCallback = new ScanCallback() {
        // The update-mode address is checked first, so a lock already in update mode goes straight
        // to DFU instead of being sent the command again. Both branches stop the scan through
        // onFoundDevice.
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            LogUtil.i(tag, "onScanResult,扫描到设备,mac=" + result.getDevice().getAddress() + ",name=" + result.getDevice().getName());
            if (result.getDevice().getAddress().equalsIgnoreCase(newtargetmacaddress)) {
                LogUtil.i(tag, "找到短地址，表示设备已经进入了更新模式，直接启动dfu更新");
                BluetoothDevice device = onFoundDevice(result);
                postDataToBLEDevice(device);
            } else if (result.getDevice().getAddress().equalsIgnoreCase(macAddress)) {
                LogUtil.i(tag, "找到长地址，发送进入固件更新模式指令");
                BluetoothDevice device = onFoundDevice(result);
                updateSoftwareProgrammingOnBLE(device.getAddress());
            }
        }

        // Because the scan settings use a one-second report delay, results arrive here in batches,
        // and each one is routed through onScanResult.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            LogUtil.i(tag, "onBatchScanResults,扫描完成,已扫描到的设备列表为:" + results);
            for (ScanResult result : results) {
                onScanResult(0, result);
            }
        }

        // Maps the scan error code to a readable name, cancels the timeout, drops the DFU listener
        // and delivers error code 6 to the caller on the main thread.
        @Override
        public void onScanFailed(int errorCode) {
            scanError = "Unknown Error Code";
            if (errorCode == ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                scanError = "ScanCallback.SCAN_FAILED_ALREADY_STARTED";
            } else if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                scanError = "ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
            } else if (errorCode == ScanCallback.SCAN_FAILED_INTERNAL_ERROR) {
                scanError = "ScanCallback.SCAN_FAILED_INTERNAL_ERROR";
            } else if (errorCode == ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED) {
                scanError = "ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED";
            } else if (errorCode == ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES) {
                scanError = "ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES";
            }
            LogUtil.e(tag, "onScanFailed,扫描失败，底层返回的错误码为:" + errorCode + ",对应的错误信息为:" + scanError);
            mHandler.removeCallbacks(mScanRunnable);
            mIsScanning = false;
            DfuServiceListenerHelper.unregisterProgressListener(XiaodiSdkLibInit.application, simpleDfuProgressListenerAdapter);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onDfuProgressListener.onError(macAddress, 6, scanError);
                }
            });
        }
    };
    /**
     * Written in onScanFailed and read inside the posted Runnable, which is why it is a field and
     * not a local.
     */
    private String scanError;

    /**
     * deviceVersion must hold at least three dot-separated parts for onDfuCompleted to compose the
     * version written back.
     */
    public FirewareVersionUpdate(String macAddress, String filePathWithName, String deviceVersion, OnDfuProgressListener onDfuProgressListener) {
        this.macAddress = macAddress;
        this.filePathWithName = filePathWithName;
        this.deviceVersion = deviceVersion;
        this.onDfuProgressListener = onDfuProgressListener;
    }

    /**
     * Throws at once without a listener. Validation failures are reported with code 4 and nothing
     * is registered; every later failure uses code 6.
     */
    public void walk() {
        if (onDfuProgressListener == null) {
            throw new IllegalArgumentException("onDfuProgressListener == null");
        }
        String validationResult = BusinessValidation.validateFirewareVersionUpdate(ServerUnit.buildObjectData(new String[]{"macAddress", "filePathWithName"}, new Object[]{macAddress, filePathWithName}));
        if (!TextUtils.isEmpty(validationResult)) {
            onDfuProgressListener.onError(macAddress, 4, validationResult);
        } else {
            // Takes the eight characters after the last "app" in the path, for example
            // "/fw/appABCDEFGH.zip" gives "ABCDEFGH"; this becomes the suffix of the version sent
            // to the server. Throws if fewer than eight characters follow.
            lockSoftwareVersionStringFromServer = filePathWithName.substring(filePathWithName.lastIndexOf("app") + 3, filePathWithName.lastIndexOf("app") + 3 + 8);
            // Registers the progress listener before any scan or command, so every later error
            // path unregisters it.
            initDFU();
            if (!caculateTargetAddress()) {
                onDfuProgressListener.onError(macAddress, 6, XiaodiSdkLibInit.application.getString(com.velvatec.xiaodi.biz.sdk.R.string.the_mac_address_for_dfu_parse_failure));
            } else {
                // An already connected lock is sent the command directly; otherwise the scan finds
                // it under either address.
                if (BLEManage.checkConnectStatus(macAddress)) {
                    updateSoftwareProgrammingOnBLE(macAddress);
                } else {
                    startBLEService();
                }
            }
        }
    }

    /**
     * Wraps the caller's listener so terminal events (completed, aborted, error) first unregister
     * the adapter. Completion is not forwarded directly but deferred until the server accepts the
     * new version.
     */
    private void initDFU() {
        simpleDfuProgressListenerAdapter = new SimpleDfuProgressListenerAdapter(new OnDfuProgressListener() {
            @Override
            public void onDeviceConnecting(String deviceAddress) {
                onDfuProgressListener.onDeviceConnecting(deviceAddress);
            }

            @Override
            public void onDfuProcessStarting(String deviceAddress) {
                onDfuProgressListener.onDfuProcessStarting(deviceAddress);
            }

            @Override
            public void onEnablingDfuMode(String deviceAddress) {
                onDfuProgressListener.onEnablingDfuMode(deviceAddress);
            }

            @Override
            public void onFirmwareValidating(String deviceAddress) {
                onDfuProgressListener.onFirmwareValidating(deviceAddress);
            }

            @Override
            public void onDeviceDisconnecting(String deviceAddress) {
                onDfuProgressListener.onDeviceDisconnecting(deviceAddress);
            }

            // Example: deviceVersion "1.2.3_x" splits into "1", "2" and "3_x"; the part before "_"
            // is kept, giving "1.2.3_" plus the eight-character suffix taken in walk. A version
            // with fewer than three parts throws and is reported as a parse error.
            @Override
            public void onDfuCompleted(String deviceAddress, String firmwareVersion) {
                DfuServiceListenerHelper.unregisterProgressListener(XiaodiSdkLibInit.application, simpleDfuProgressListenerAdapter);
                LogUtil.i(tag, "固件更新成功");
                try {
                    String[] str = deviceVersion.split("\\.");
                    String lockVersionNotWrittenBack = str[2].split("_")[0];
                    String lockBLEVersionWrittenBack = str[0] + "." + str[1] + "." + lockVersionNotWrittenBack + "_" + lockSoftwareVersionStringFromServer;
                    LogUtil.i(tag, "回写到服务器的固件版本信息,lockBLEVersionWrittenBack=" + lockBLEVersionWrittenBack);
                    updateLockSoftwareVersion(lockBLEVersionWrittenBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    onDfuProgressListener.onError(macAddress, 6, XiaodiSdkLibInit.application.getString(com.velvatec.xiaodi.biz.sdk.R.string.on_parse_fireware_version_exception));
                }
            }

            @Override
            public void onDfuAborted(String deviceAddress) {
                DfuServiceListenerHelper.unregisterProgressListener(XiaodiSdkLibInit.application, simpleDfuProgressListenerAdapter);
                onDfuProgressListener.onDfuAborted(deviceAddress);
            }

            @Override
            public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
                onDfuProgressListener.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            }

            @Override
            public void onError(String deviceAddress, int error, String message) {
                DfuServiceListenerHelper.unregisterProgressListener(XiaodiSdkLibInit.application, simpleDfuProgressListenerAdapter);
                onDfuProgressListener.onError(deviceAddress, error, message);
            }
        });
        DfuServiceListenerHelper.registerProgressListener(XiaodiSdkLibInit.application, simpleDfuProgressListenerAdapter);
        // Stored so onFoundDevice and stopScan can stop scans begun in startBLEService.
        scanner = BluetoothLeScannerCompat.getScanner();
    }

    /**
     * Created in initDFU; every error path passes it to unregisterProgressListener.
     */
    private SimpleDfuProgressListenerAdapter simpleDfuProgressListenerAdapter;

    /**
     * Each call uses one attempt; the fourth call reports the limit instead of sending. Both a
     * finished and a failed write lead to a rescan, because the lock may already have switched to
     * the update-mode address even without answering.
     */
    private void updateSoftwareProgrammingOnBLE(final String deviceAddress) {
        The_Num_To_Attempt++;
        if (The_Num_To_Attempt <= The_Max_Num_To_Attempt) {
            XiaodiBLECommands.sendRawWriteQuiet(deviceAddress, new OnBLEWriteDataListener() {
                @Override
                public void onWriteDataFinish() {
                    LogUtil.i(tag, "蓝牙更新硬件程序命令发送成功");
                    startBLEService();
                }

                @Override
                public void onWriteDataSuccess(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int remindingBytes, BLEGattCallback bleGattCallback) {
                    LogUtil.i(tag, "数据写入成功");
                }

                @Override
                public void onWriteDataFail(String errorMsg, int error) {
                    LogUtil.i(tag, "errorMsg=" + errorMsg + "\nloglevel=" + BLEUtil.getLogTag(error) + "\n老版本锁无法回应进入更新模式的命令，但是可能已经进入固件更新模式了，在此尝试强制更新");
                    startBLEService();
                }
            });
        } else {
            // Reached after three sends without the lock appearing under its update-mode address.
            DfuServiceListenerHelper.unregisterProgressListener(XiaodiSdkLibInit.application, simpleDfuProgressListenerAdapter);
            onDfuProgressListener.onError(macAddress, 6, XiaodiSdkLibInit.application.getString(com.velvatec.xiaodi.biz.sdk.R.string.on_input_dfu_mode_failure_to_reach_max_num_attempt));
        }
    }

    private String deviceVersion = null;
    private String lockSoftwareVersionStringFromServer;

    /**
     * Any exception while starting the scan unregisters the DFU listener and reports code 6. A
     * successful start arms the timeout, which onFoundDevice and onScanFailed cancel.
     */
    private void startBLEService() {
        try {
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            // Low-latency mode with a one-second report delay, so hits are delivered through
            // onBatchScanResults.
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(1000).setUseHardwareBatchingIfSupported(false).build();
            List<ScanFilter> fileters = new ArrayList<>();
            // The filter has no service UUID, so every advertising device is reported and matched
            // by address in the callback.
            ScanFilter bfilter = new ScanFilter.Builder().setServiceUuid(null).build();
            fileters.add(bfilter);
            scanner.startScan(fileters, scanSettings, scanCallback);
            mIsScanning = true;

            //扫描指定的时间后，如果没有找到指定的设备，就给出找不到的提示，而不能一直扫描下去
            mHandler.postDelayed(mScanRunnable, SCAN_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
            DfuServiceListenerHelper.unregisterProgressListener(XiaodiSdkLibInit.application, simpleDfuProgressListenerAdapter);
            onDfuProgressListener.onError(macAddress, 6, XiaodiSdkLibInit.application.getString(com.velvatec.xiaodi.biz.sdk.R.string.on_start_scan_exception));
        }
    }

    /**
     * Cancels the timeout and stops the scan before returning the device, so a later scan batch or
     * the timeout cannot trigger a second action.
     */
    private BluetoothDevice onFoundDevice(ScanResult result) {
        // Stop scanning as soon as the device was found 停止扫描
        mHandler.removeCallbacks(mScanRunnable);
        scanner.stopScan(scanCallback);
        mIsScanning = false;
        return result.getDevice();
    }

    /**
     * Computes the update-mode address by adding one to the last byte, wrapping from FF to 00.
     * Example: "AA:BB:CC:DD:EE:0F" keeps "AA:BB:CC:DD:EE:", parses "0F" as 15, adds one to get
     * "10" and gives "AA:BB:CC:DD:EE:10".
     */
    private boolean caculateTargetAddress() {
        String macAddressTemp = macAddress;
        // Drops the last two characters, so the address must end in a two-digit last byte.
        String staticBA = macAddress.substring(0, macAddress.length() - 2);
        String[] split = macAddress.split(":");
        // Throws if the address has fewer than six colon-separated parts, and the parse below
        // throws on a non-hex last part; every completed path returns true.
        String lastSection = split[5];
        String lastSectionLow = lastSection.toLowerCase(Locale.US);
        int lastSectionDecimal = Integer.parseInt(lastSectionLow, 16);
        if (lastSectionDecimal == 255) {
            lastSectionDecimal = 0;
        } else {
            lastSectionDecimal++;
        }
        String lastSectionLowStr = Integer.toHexString(lastSectionDecimal);
        // Pads a single hex digit, so 0 becomes "00" and 16 becomes "10", keeping the address six
        // two-digit bytes.
        if (lastSectionLowStr.length() == 1) {
            lastSectionLowStr = "0" + lastSectionLowStr;
        }
        String upperStr = lastSectionLowStr.toUpperCase(Locale.US);
        newtargetmacaddress = staticBA + upperStr;
        LogUtil.i(tag, "进入DFU前的设备地址=" + macAddressTemp + "\n进入DFU后的设备地址=" + newtargetmacaddress);
        return true;
    }

    private void stopScan() {
        if (mIsScanning) {
            scanner.stopScan(scanCallback);
            mIsScanning = false;
        }
    }

    /**
     * Runs after SCAN_DURATION if no matching address stopped the scan first, and reports code 4
     * with the not-found message.
     */
    private Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsScanning) {
                stopScan();
            }
            DfuServiceListenerHelper.unregisterProgressListener(XiaodiSdkLibInit.application, simpleDfuProgressListenerAdapter);
            onDfuProgressListener.onError(macAddress, 4, BLEInit.application.getString(R.string.not_found_device));
        }
    };

    //启动更新服务
    private void postDataToBLEDevice(BluetoothDevice device) {
        DfuServiceInitiator starter;
        final String mimeType = MimeTypeMap.getFileExtensionFromUrl(filePathWithName);
        // Any path whose extension is not zip, in any letter case, is rejected before the DFU
        // service starts.
        if (!mimeType.matches("(?i)ZIP")) {
            DfuServiceListenerHelper.unregisterProgressListener(XiaodiSdkLibInit.application, simpleDfuProgressListenerAdapter);
            onDfuProgressListener.onError(macAddress, 6, XiaodiSdkLibInit.application.getString(com.velvatec.xiaodi.biz.sdk.R.string.on_file_format_exception));
        } else {
            // Bond is not kept; the package is given by file path only, not by URI.
            starter = new DfuServiceInitiator(device.getAddress()).setDeviceName(device.getName()).setKeepBond(false);
            starter.setZip(null, filePathWithName);
            starter.start(XiaodiSdkLibInit.application, DfuService.class);
            LogUtil.i(tag, "starter started!");
        }
    }

    /**
     * Caller's onDfuCompleted fires only after the server accepts the new version. A server
     * failure is reported as an error even though the lock itself was already updated.
     */
    private void updateLockSoftwareVersion(final String newLockSoftwareVersion) {
        ServerUnit.getInstance().updateDeviceFirewareVersion(macAddress, newLockSoftwareVersion, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List obj, String msg) {
                LogUtil.i(tag, "更新设备软件版本号成功");
                onDfuProgressListener.onDfuCompleted(macAddress, newLockSoftwareVersion);
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                onDfuProgressListener.onError(macAddress, 6, XiaodiSdkLibInit.application.getString(com.velvatec.xiaodi.biz.sdk.R.string.on_device_fireware_update_success_but_server_update_failure));
            }
        });
    }
}
