/*
 * Wraps server requests for door lock data and reports each outcome to an Android Handler as a
 * Message. Each request method has its own pair of success and failure codes, declared just above
 * it, which go in the message's what field. On success the message carries the returned list, or
 * for the MAC lookup a single LockInfo; on failure it carries the server's error string. Results
 * arrive through asynchronous listener callbacks. Those callbacks read the handler field when they
 * fire, so a shared instance rebound by getInstance sends earlier requests' results to the newest
 * handler.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.GsonUtils;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.LockInfo;
import com.brilavel.smartknorns.commonutil.LogUtil;

import java.util.List;

public class DSMCheck {

	private Context mContext;
	
	private Handler handler;
	
	private static DSMCheck mDSMCheck=null;
	/**
	 * Only the first call creates the instance. Every call sets the instance's context and handler
	 * to its arguments, so results go to the handler of the most recent caller.
	 */
	public static DSMCheck getInstance(Context context,Handler handler){
		if (mDSMCheck==null) {
			synchronized (DSMCheck.class) {
				if (mDSMCheck==null) {
					mDSMCheck=new DSMCheck(context,handler);
				}
			}
		}
		synchronized (DSMCheck.class) {
			mDSMCheck.mContext=context;
			mDSMCheck.handler=handler;
		}
		return mDSMCheck;
	}
	/**
	 * Public, so callers can also build an independent instance that getInstance never returns or
	 * rebinds.
	 */
	public DSMCheck(Context context,Handler handler){
		this.mContext=context;
		this.handler=handler;
	}
	/**
	 * The fragment's handler also receives progress messages and codes 1002/1003, so these codes
	 * must stay distinct from those values.
	 */
	public static final int ALL_GET_DEVICE_LIST_INFO_SUCCESS=2000;
	public static final int ALL_GET_DEVICE_LIST_INFO_FAIL=2001;
	//加载设备信息
	public void getAllDevInfo(String username){
		// The list is forwarded unparsed; the receiver must interpret its raw elements itself.
		ServerUnit.getInstance().loadDeviceList(username, null, new ServerUnit.OnServerUnitListener() {
			
			@SuppressWarnings("rawtypes")
			@Override
			public void success(List lists, String comment) {
				Message msg2 = Message.obtain();
				msg2.what = ALL_GET_DEVICE_LIST_INFO_SUCCESS;
				msg2.obj = lists;
				handler.sendMessage(msg2);
			}
			
			@Override
			public void failure(String S, int i) {
				LogUtil.logMsg(mContext, "addDevice==2 DeviceList S = " + S);
				LogUtil.logMsg(mContext, "addDevice==2 DeviceList i = " + i);
				
				Message msg = Message.obtain();
				msg.what = ALL_GET_DEVICE_LIST_INFO_FAIL;
				msg.obj = S;
				handler.sendMessage(msg);
			}
		});
	
   }	
	
	
	public static final int SINGLE_GET_DEVICE_LIST_INFO_SUCCESS=2002;	
	public static final int SINGLE_GET_DEVICE_LIST_INFO_FAIL=2003;
	//加载指定mac设备信息
	public void getDevInfoByMac(String username,final String deviceMac){
		// The same device list request is used, but the result is filtered down to one lock on the
		// client side.
		ServerUnit.getInstance().loadDeviceList(username, null, new ServerUnit.OnServerUnitListener() {
			
			@SuppressWarnings("rawtypes")
			@Override
			public void success(List lists, String comment) {
				// A null list, or a list with no matching lock, sends no message at all, neither
				// success nor failure.
				if (lists!=null) {
					LogUtil.logMsg(mContext, "addDevice==2 DeviceList listsize = " + lists.size());
					for (int i = 0; i < lists.size(); i++) {
						// Each element's string form is parsed again into LockInfo objects, so one
						// element can hold several locks.
						List l = GsonUtils.String2List(lists.get(i).toString(), LockInfo.class);
						LogUtil.logMsg(mContext, "addDevice==2 DeviceList l = " + lists.get(i).toString());
						for (int j = 0; j < l.size(); j++) {
							LockInfo lockInfo = (LockInfo) l.get(j);
							// Matching ignores case, so a deviceMac of "AA:BB" matches a lockmac
							// of "aa:bb". Every match sends its own message, so duplicate entries
							// produce several success messages.
							if (lockInfo!=null && deviceMac.equalsIgnoreCase(lockInfo.getLockmac())) {
								Message msg3 = Message.obtain();
								msg3.what = SINGLE_GET_DEVICE_LIST_INFO_SUCCESS;
								msg3.obj = lockInfo;
								handler.sendMessage(msg3);
							}
						}
					}
				}
			}
			
			@Override
			public void failure(String S, int i) {
				LogUtil.logMsg(mContext, "addDevice==2 DeviceList S = " + S);
				LogUtil.logMsg(mContext, "addDevice==2 DeviceList i = " + i);
				
				Message msg = Message.obtain();
				msg.what = SINGLE_GET_DEVICE_LIST_INFO_FAIL;
				msg.obj = S;
				handler.sendMessage(msg);
			}
		});
	
   }
	
	/**
	 * 获取用户指纹列表
	 */
	public static final int   GET_USER_FINGRT_LIST_SUCCESS=2202;
	public static final int   GET_USER_FINGRT_LIST_FAIL=2203;
	public void getUserFingerList(String deviceMac){
		// Exceptions thrown while starting the request are caught here and no message is sent for
		// them; only the callbacks report results.
		try{
			ServerUnit.getInstance().getUserFingerList(deviceMac, new ServerUnit.OnServerUnitListener() {			
				@Override
				public void success(@SuppressWarnings("rawtypes") List lists, String listobject) {
					Message msg2 = Message.obtain();
					msg2.obj = lists;
					msg2.what = GET_USER_FINGRT_LIST_SUCCESS;
					handler.sendMessage(msg2);
				}			
				@Override
				public void failure(String S, int i) {
					Message msg2 = Message.obtain();
					msg2.obj = S;
					msg2.what = GET_USER_FINGRT_LIST_FAIL;
					handler.sendMessage(msg2);
				}
			});
		}catch (Exception e) {
		}
		
	}	
	
	

	public static final int   GET_FINGER_ALARM_LIST_SUCCESS=2200;
	public static final int   GET_FINGER_ALARM_LIST_FAIL=2201;
	
	//设备报警
	 public void getFingerAlarmUserList(String macstr){
			// The second argument is passed as null, as in loadDeviceList.
			ServerUnit.getInstance().getFingerAlarmUserList(macstr, null, new ServerUnit.OnServerUnitListener() {			
			@SuppressWarnings("rawtypes")
			@Override
			public void success(List lists, String listobject) {
				Message msg2 = Message.obtain();
				msg2.what = GET_FINGER_ALARM_LIST_SUCCESS;
				msg2.obj = lists;
				handler.sendMessage(msg2);
			}
			
			@Override
			public void failure(String S, int i) {
				Message msg1 = Message.obtain();
				msg1.what = GET_FINGER_ALARM_LIST_FAIL;
				msg1.obj = S;
				handler.sendMessage(msg1);
			}
		});
		
	}

	 
	 /**
		 * 加载设备上的用户列表
		 */
		public static final int   LOAD_USER_LIST_SUCCESS=2204;
		public static final int   LOAD_USER_LIST_FAIL=2205;
		
		public void loadUserListOnDevice(String macstr){
			ServerUnit.getInstance().loadUserListOnDevice(macstr, null, new ServerUnit.OnServerUnitListener() {			
				@SuppressWarnings("rawtypes")
				@Override
				public void success(List lists, String listobject) {
					Message msg2 = Message.obtain();
					msg2.obj = lists;
					msg2.what = LOAD_USER_LIST_SUCCESS;
					handler.sendMessage(msg2);
				}			
				@Override
				public void failure(String S, int i) {
					Message msg2 = Message.obtain();
					msg2.obj = S;
					msg2.what = LOAD_USER_LIST_FAIL;
					handler.sendMessage(msg2);
				}
			});
		}

	
	
	
	
}
