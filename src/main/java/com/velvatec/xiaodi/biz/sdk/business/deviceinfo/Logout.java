/*
 * Unregisters a lock: logs it out over Bluetooth, then on the server, and reports through the
 * caller's BusinessResponse. Locks matched by the T510 S800_20161124 check get a write-completion
 * listener; all others get a listener for the lock's reply. After server logout, matched locks
 * finish at once, while others are first disconnected through DisconnectLockImmediately. Any
 * Bluetooth or server failure finishes with isSuccess false.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.elrovia.core.BLEGattCallback;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.business.BusinessUtil;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

public class Logout {
	private static final String tag = Logout.class.getSimpleName();
	private String lockmac;
	private BusinessResponse businessResponse;
	private String meterType;
	private String softwareVersion;
	public Logout(String lockmac, String meterType, String softwareVersion, BusinessResponse businessResponse) {
		this.lockmac = lockmac;
		this.meterType = meterType;
		this.softwareVersion = softwareVersion;
		this.businessResponse = businessResponse;
	}

	/**
	 * Throws without a response object; if start returns false no Bluetooth command is sent.
	 */
	public void walk() {
		if (businessResponse == null) {
			throw new IllegalArgumentException("businessResponse == null");
		} else {
			if (!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"lockmac", "meterType", "softwareVersion"}, new String[]{lockmac, meterType, softwareVersion}))) {
				return;
			}
			logoutLockOnBLE();
		}
	}

	/**
	 * 是否是T510 S800_20161124出厂的设备，true表示是，false表示不是
	 */
	private boolean is_T510_S800_20161124 = false;
	private void logoutLockOnBLE() {
		// Reset on every call so a reused instance does not keep the previous device type when the
		// server reply is handled.
		is_T510_S800_20161124 = false;
		if (BusinessUtil.is_T510_S800_20161124(meterType, softwareVersion)) {
			is_T510_S800_20161124 = true;
			// For these locks a finished write counts as success, since no reply is awaited; the
			// server step follows immediately.
			XiaodiBLECommands.sendWithOptionalListener(lockmac, (Object) new OnBLEWriteDataListener() {
				@Override
				public void onWriteDataFinish() {
					LogUtil.i(tag, "蓝牙注销设备成功,is_T510_S800_20161124");
					logoutLockOnServer();
				}

				@Override
				public void onWriteDataSuccess(BluetoothGatt gatt,BluetoothGattCharacteristic bleArr, int remindingBytes, BLEGattCallback bleGattCallback) {
					LogUtil.i(tag,"写数据成功，写入的数据:"+ ByteUtil.bytesToHexString(bleArr.getValue()));
				}

				@Override
				public void onWriteDataFail(String errorMsg, int error) {
					businessResponse.finish(tag, false, null, errorMsg, error);
				}
			});
		} else {
			//T510 S800_20161124之后出厂的锁，执行下面的操作
			XiaodiBLECommands.sendWithOptionalListener(lockmac, (Object) new OnXIAODIBLEListener() {
				@Override
				public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
					LogUtil.i(tag,"蓝牙注销设备成功");
					logoutLockOnServer();
				}

				@Override
				public void onFailure(String errorMsg, int error) {
					businessResponse.finish(tag, false, null, errorMsg, error);
				}
			});
		}
	}

	private void logoutLockOnServer() {
		ServerUnit.getInstance().logoutDevice(lockmac, new ServerUnit.OnServerUnitListener() {
			@Override
			public void success(List obj, String msg) {
				if (is_T510_S800_20161124) {
					// Finishes with the first element of the server list, so an empty list throws
					// here.
					businessResponse.finish(tag, true, obj.get(0), msg, Log.INFO);
					return;
				}
				disconnect(tag, obj, msg);
			}

			@Override
			public void failure(String errorMsg, int errorCode) {
				businessResponse.finish(tag, false, null, errorMsg, errorCode);
			}
		});
	}

	/**
	 * Reports success with the server data whatever the disconnect outcome, since the callbacks
	 * ignore the result apart from calling the base finish.
	 */
	private void disconnect(final String _tag, final List _data, final String _msg) {
		DisconnectLockImmediately disconnectLockImmediately = new DisconnectLockImmediately(lockmac, new BusinessResponse() {
			@Override
			public void onSuccess(Object data) {

			}

			@Override
			public void onFailure(String errorMsg, int errorCode) {

			}

			@Override
			public void finish(String tag, boolean isSuccess, Object data, String msg, int errorCode) {
				super.finish(tag, isSuccess, data, msg, errorCode);
				businessResponse.finish(_tag, true, _data, _msg, Log.INFO);
			}
		});
		disconnectLockImmediately.walk();
	}
}
