/*
 * Turns the lock SDK's asynchronous, callback-style operations into Android Handler messages for a
 * single caller. Each public method either builds an SDK business object and starts it with
 * walk(), or calls a method on the ServerUnit singleton, and passes an anonymous listener. That
 * listener logs the outcome and posts a Message whose what is one of the int codes declared beside
 * the method, with any payload in obj or arg1. The Context and Handler given to the constructor
 * are the only state that calls share. initDoorLock is the only method here that calls
 * XiaodiSdkLibInit.init and enables the online server, so it is the one to run first; its result
 * arrives as DOOR_LOCK_INIT_SUCCESS or DOOR_LOCK_INIT_FAIL.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.base.util.net.NoHttpUtil;
import com.elrovia.dfu.OnDfuProgressListener;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.business.adddevice.AddDevice;
import com.velvatec.xiaodi.biz.sdk.business.alarm.FingerAlarmRelationDelete;
import com.velvatec.xiaodi.biz.sdk.business.alarm.FingerAlarmRelationUpdate;
import com.velvatec.xiaodi.biz.sdk.business.deviceinfo.DisconnectLockImmediately;
import com.velvatec.xiaodi.biz.sdk.business.deviceinfo.FirewareVersionCheck;
import com.velvatec.xiaodi.biz.sdk.business.deviceinfo.FirewareVersionUpdate;
import com.velvatec.xiaodi.biz.sdk.business.deviceinfo.OpenPwdUpdateSimple;
import com.velvatec.xiaodi.biz.sdk.business.deviceinfo.OpenRecordUpdateEnableDisable;
import com.velvatec.xiaodi.biz.sdk.business.deviceinfo.TemporaryPasswordGenerate;
import com.velvatec.xiaodi.biz.sdk.business.deviceinfo.WifiEnableDisable;
import com.velvatec.xiaodi.biz.sdk.business.deviceinfo.WifiPushTest;
import com.velvatec.xiaodi.biz.sdk.business.deviceinfo.WifiUpdate;
import com.velvatec.xiaodi.biz.sdk.business.deviceuser.FingerDelete;
import com.velvatec.xiaodi.biz.sdk.business.deviceuser.FingerInput;
import com.velvatec.xiaodi.biz.sdk.business.deviceuser.TimePeriodUpdate;
import com.velvatec.xiaodi.biz.sdk.business.deviceuser.UserAdd;
import com.velvatec.xiaodi.biz.sdk.business.deviceuser.UserDelete;
import com.velvatec.xiaodi.biz.sdk.business.opendoor.OnOpenListener;
import com.velvatec.xiaodi.biz.sdk.business.opendoor.OpenLock;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.GsonUtils;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.UpdateVer;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MD5Util;
import com.brilavel.smartplugcronus.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DSMControl {
	private static DSMControl mDSMControl;
	/**
	 * Used as the context for log calls and, in addDoor, to read the lock name string resource, so
	 * it must be non-null by the time addDoor runs.
	 */
	private Context mContext = null;
	/**
	 * Receives every result message, and each callback dereferences it, so a null handler makes
	 * the first callback throw. Messages are delivered on the thread of the handler's Looper, not
	 * on the thread the SDK calls back on.
	 */
	private Handler handler = null;

	/**
	 * Only stores the two collaborators; no SDK work starts until one of the operation methods is
	 * called.
	 */
	public DSMControl(Context _context, Handler _handler) {
		this.mContext = _context;
		this.handler = _handler;
	}
	
	//注册
	public static final int REGISTER_SUCCESS = 1060;
	/**
	 * Every what code declared in the class has a distinct value, so the handler can switch on
	 * them without collisions; new codes need to stay distinct as well.
	 */
	public static final int REGISTER_FAIL = 1061;
	public static final int LOGIN_SUCCESS = 1062;
	public static final int LOGIN_FAIL = 1063;
	/**
	 * Initialises the SDK, turns on the online server and registers userName, then signs in. Both
	 * registration success and registration failure continue to login, so a failed registration,
	 * whatever its cause, still leads to a login attempt, and only the login outcome reaches the
	 * handler.
	 */
	public void initDoorLock(final String userName){
		XiaodiSdkLibInit.init(this.mContext, "16");
		ServerUnit.getInstance().enableOnlineServer();
		// The password is not entered by the user: it is MD5Util.MD5_16 of the user name,
		// lowercased, so the same name always yields the same password.
		ServerUnit.getInstance().register(userName,
				MD5Util.MD5_16(userName).toLowerCase(), null, new ServerUnit.OnServerUnitListener() {
					
					@Override
					public void success(List list, String s) {

						Log.d("" , "doorinit==1 注册成功 "+s);
						login(userName);
					}
					
					@Override
					public void failure(String s, int i) {

						// Failure does not stop the flow; it falls through to login with the same
						// derived password.
						Log.d("" , "doorinit==1 注册失败 "+s);
						login(userName);
					}
				});
	}


	public static final int DOOR_LOCK_INIT_SUCCESS = 100000;
	public static final int DOOR_LOCK_INIT_FAIL = 100100;
	/**
	 * 登陆门锁
	 */
	public void  login(final String userName){
		// Signs in with the same name-derived password that initDoorLock registers with, so the
		// two derivations must change together. On both outcomes the server's string s goes to the
		// handler in obj, under DOOR_LOCK_INIT_SUCCESS or DOOR_LOCK_INIT_FAIL.
		ServerUnit.getInstance().login(userName,
				MD5Util.MD5_16(userName).toLowerCase(), null, new ServerUnit.OnServerUnitListener() {
					
					@Override
					public void success(List list, String s) {

						Log.d("" , "doorinit==1 登陆成功 "+s);
						// Message.obtain takes a Message from the shared pool, and the Handler
						// recycles it after dispatch, so a receiver should copy fields out rather
						// than keep the Message itself.
						Message msg = Message.obtain();
			    		msg.what = DOOR_LOCK_INIT_SUCCESS;
			    		msg.obj = s;
			    		handler.sendMessage(msg);
					}
					
					@Override
					public void failure(String s, int i) {
						Log.d("" , "doorinit==1 登陆失败 "+s);

						Message msg = Message.obtain();
			    		msg.what = DOOR_LOCK_INIT_FAIL;
			    		msg.obj = s;
			    		handler.sendMessage(msg);
					}
				});
	}
	
	
	//添加设备
	public static final int ADD_DOOR_SUCCESS_ONLINE = 1002;
	public static final int ADD_DOOR_ERROR = 1003;
	/**
	 * 添加锁设备
	 * @param userName
	 * @param nickName
	 * @param deviceMac
	 * @param deviceType
	 */
	public void addDoor(String userName, String nickName, String deviceMac, String deviceType){
		// Logs each argument before the request so that a failed add can be traced back to its
		// inputs.
		LogUtil.logMsg(this.mContext, "addDevice==2 AddDevice username = "+userName);
		LogUtil.logMsg(this.mContext, "addDevice==2 AddDevice loginUserNickName = "+nickName);
		LogUtil.logMsg(this.mContext, "addDevice==2 AddDevice deviceMac = "+deviceMac);
		LogUtil.logMsg(this.mContext, "addDevice==2 AddDevice deviceType = "+deviceType);
		// Registers the lock with the server under the user's name, using the localized lock name
		// from resources, the same name-derived password used for login, and the fixed category
		// string "LOCK". The two empty strings and the null are passed as they are. walk() starts
		// the request, and results arrive only through the listener.
		new AddDevice(userName,nickName, mContext.getResources().getString(R.string.loack_name),
				deviceMac,MD5Util.MD5_16(userName).toLowerCase(),
				deviceType,"LOCK","","",null,new AddDevice.OnAddDeviceListener(){
					
					// An offline add posts nothing, so a caller waiting for
					// ADD_DOOR_SUCCESS_ONLINE or ADD_DOOR_ERROR receives no message in that case.
					@Override
					public void addSuccessOffline(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8) {
						
					}

					@Override
					public void addSuccessOnline(Object o, String s, String s1, String S2) {
						LogUtil.logMsg(mContext, "addDevice==2 AddDevice S = "+s);
						LogUtil.logMsg(mContext, "addDevice==2 AddDevice o = "+o);
						LogUtil.logMsg(mContext, "addDevice==2 AddDevice S1 = "+s1);
						LogUtil.logMsg(mContext, "addDevice==2 AddDevice S2 = "+S2);
						// Defaults to empty, so a response that cannot be parsed still produces a
						// success message, just with an empty prefix.
						String fingerprintManager = "";
						try {
							// o.toString() needs a non-null o. The text is read as an array whose
							// first element is itself an array holding an object; for
							// [[{"fingeruserdnum":"2"}]] the value taken is "2".
							String result = o.toString();
							JSONArray objects = new JSONArray(result+"");
							JSONArray array = objects.getJSONArray(0);
							JSONObject jsonObject = array.getJSONObject(0);
							fingerprintManager = jsonObject.getString("fingeruserdnum");

						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = Message.obtain();
						msg.what = ADD_DOOR_SUCCESS_ONLINE;
						// Packs two values into one string separated by '%'. With fingeruserdnum
						// "2" and S2 "abc" the payload is "2%abc"; after a parse failure it is
						// "%abc". An S2 that itself contains '%' would make splitting ambiguous.
						msg.obj = fingerprintManager+"%"+S2;
						handler.sendMessage(msg);
					}
					
					@Override
					public void addFailure(String s, int i) {
						LogUtil.logMsg(mContext, "addDevice==2 AddDevice S = "+s);
						LogUtil.logMsg(mContext, "addDevice==2 AddDevice i = "+i);
    					Message msg = Message.obtain();
    					msg.what = ADD_DOOR_ERROR;
    					// The SDK error code travels in arg1 and the text in obj. Most other
    					// failure paths in the class keep only the text.
    					msg.arg1 = i;
    					msg.obj = s;
    					handler.sendMessage(msg);
					}
				}).walk();
		
	}
	
	//添加密码
	public static final int ADD_DOOR_PWD_SUCCESS = 1004;
	public static final int ADD_DOOR_PWD_FAIL = 1005;
	/**
	 * 设定密码
	 * @param devicemac
	 * @param pwdnum   门锁密码编号
	 * @param manage_pwd  
	 * @param userName 
	 */
	public void setDevPwd(String devicemac, String pwdnum, String manage_pwd , String userName){
		// Sends the password update for pwdnum to the lock at devicemac. Success forwards the
		// SDK's result object untouched in obj; failure forwards only the error text, and the code
		// is only logged.
		new OpenPwdUpdateSimple(devicemac, pwdnum, manage_pwd, userName, new BusinessResponse() {

			@Override
			public void onSuccess(Object object) {
				
				Message msg = Message.obtain();
				msg.what = ADD_DOOR_PWD_SUCCESS;
				msg.obj = object;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error_msg, int err_code) {

				LogUtil.logMsg(mContext, "addDevice==2 Pwd S = "+error_msg);
				LogUtil.logMsg(mContext, "addDevice==2 Pwd I = "+err_code);
				Message msg = Message.obtain();
				msg.what = ADD_DOOR_PWD_FAIL;
				msg.obj = error_msg;
				handler.sendMessage(msg);
			}
		
		}).walk();
	}
	
	//录入指纹
	public static final int ADD_DOOR_FINGERPRINT_DEGREE = 1006;
	public static final int ADD_DOOR_FINGERPRINT_FAIL = 1007;
	public static final int ADD_DOOR_FINGERPRINT_SUCCESS = 1008;
	/**
	 * The result codes used by setConnectWiFi are declared in this group rather than beside that
	 * method.
	 */
	public static final int ADD_DOOR_WIFI_SUCCESS = 1009;
	public static final int ADD_DOOR_WIFI_FAIL = 1010;
	public static final int ADD_DOOR_FINGERPRINT_START = 1031;
	/**
	 * 录入指纹
	 * @param userName
	 * @param userid
	 * @param finguserid
	 * @param finguserlevel
	 * @param fingduserbgntime
	 * @param finguserendtime
	 * @param finguserbgtime0
	 * @param finguserendtime0
	 * @param userpwd
	 * @param devicemac
	 */
	public void setFinger(String userName,String userid,String finguserid,String finguserlevel,
                          String fingduserbgntime, String finguserendtime,String finguserbgtime0,
                          String finguserendtime0,String userpwd,String devicemac){
		// Starts fingerprint enrolment, with the null argument passed as is. The listener turns
		// its stages into messages: ADD_DOOR_FINGERPRINT_START with no payload,
		// ADD_DOOR_FINGERPRINT_DEGREE for each collection step, SUCCESS with the SDK object, or
		// FAIL with the error text.
		new FingerInput(userName, userid, finguserid, finguserlevel,
				fingduserbgntime, finguserendtime, finguserbgtime0, finguserendtime0, userpwd, devicemac, null,
				new FingerInput.OnFingerInputListener() {

					@Override
					public void onInputSuccessOnline(Object obj) {
						// obj.toString() in the log requires a non-null result object.
						LogUtil.logMsg(mContext, "addDevice==4 Finger 在线录入成功 o = "+obj.toString());
						Message msg = Message.obtain();
						msg.what = ADD_DOOR_FINGERPRINT_SUCCESS;
						msg.obj = obj;
						handler.sendMessage(msg);
					}

					// Offline enrolment and onCollectFinish post nothing to the handler.
					@Override
					public void onInputSuccessOffline(String id, String finguserid,
							String finguserlevel, String fingduserbgntime,
							String finguserendtime, String finguserbgtime0,
							String finguserendtime0, String userid, String time) {
						
					}

					@Override
					public void onInputStart() {
						Message msg = Message.obtain();
						msg.what = ADD_DOOR_FINGERPRINT_START;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(String error_msg, int err_code) {
						LogUtil.logMsg(mContext, "addDevice==1 Finger 录入失败 s = "+error_msg);
						LogUtil.logMsg(mContext, "addDevice==1 Finger 录入失败 i = "+err_code);
						Message msg = Message.obtain();
						msg.what = ADD_DOOR_FINGERPRINT_FAIL;
						msg.obj = error_msg;
						handler.sendMessage(msg);
					}

					@Override
					public void onCollectting(long fingerKey, String info) {
						Message msg = Message.obtain();
						msg.what = ADD_DOOR_FINGERPRINT_DEGREE;
						// fingerKey is a long narrowed to int for arg1, so only its low 32 bits
						// survive. A key of 2^32 + 5 arrives as 5.
						msg.arg1 = (int) fingerKey;
						msg.obj = info;
						handler.sendMessage(msg);
					}

					@Override
					public void onCollectFinish(String devicemac) {
						
					}
			
		}).walk();
	}
	
	/**
	 * 添加wifi设置,用于连接手机所连接的wifi
	 * @param deviceMac
	 * @param SSID
	 * @param wifiPassword
	 * @param softwareVersion
	 */
	public void setConnectWiFi( String deviceMac,String SSID,final String wifiPassword,String softwareVersion){
		// These log calls pass null as the context. For the password, only whether it is non-empty
		// is logged, so both null and "" log false.
		LogUtil.logMsg(null,"SmartLock== deviceMac = "+deviceMac);
		LogUtil.logMsg(null,"SmartLock== currSSID = "+SSID);
		LogUtil.logMsg(null,"SmartLock== wifiPwd set = "+(wifiPassword != null && !wifiPassword.isEmpty()));
		LogUtil.logMsg(null,"SmartLock== mSoftwareVersion = "+softwareVersion);
		// Sends the SSID and password the lock should join. Success posts ADD_DOOR_WIFI_SUCCESS
		// with no payload, and failure posts ADD_DOOR_WIFI_FAIL with the error text.
		new WifiUpdate(deviceMac, SSID, wifiPassword, softwareVersion, new BusinessResponse() {
			
			@Override
			public void onSuccess(Object object) {
				LogUtil.logMsg(null,"SmartLock== setConnectWiFi =312 ");
				Message msg = Message.obtain();
				msg.what = ADD_DOOR_WIFI_SUCCESS;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String error_msg, int err_code) {
				LogUtil.logMsg(mContext, "SmartLock== setConnectWiFi 失败 i = "+err_code);
				LogUtil.logMsg(mContext, "SmartLock== setConnectWiFi 失败 s = "+error_msg);
				Message msg = Message.obtain();
				msg.what = ADD_DOOR_WIFI_FAIL;
				msg.obj = error_msg;
				handler.sendMessage(msg);
			}
		}).walk();;

	}

	//开启/关闭wifi
	public static final int UPDATE_WIFI_STATE_SUCCESS = 1011;
	public static final int UPDATE_WIFI_STATE_FAIL = 1012;
	/**
	 * 开启/关闭wifi
	 * @param deviceMac
	 * @param softwareVersion
	 * @param wifiSSID
	 * @param wifiState
	 *
	 */
	public void updateWifiState(String deviceMac, String softwareVersion, String wifiSSID, String wifiState){
		LogUtil.logMsg(this.mContext, "SmartLock==2 macAddress = "+deviceMac);
		LogUtil.logMsg(this.mContext, "SmartLock==2 softwareVersion = "+softwareVersion);
		LogUtil.logMsg(this.mContext, "SmartLock==2 wifiSSID = "+wifiSSID);
		LogUtil.logMsg(this.mContext, "SmartLock==2 wifiState = "+wifiState);
		// wifiState and the other strings are forwarded to WifiEnableDisable without any check
		// here.
		new WifiEnableDisable(deviceMac, softwareVersion, wifiSSID, wifiState,
				new BusinessResponse() {

					@Override
					public void onSuccess(Object object) {

						LogUtil.logMsg(mContext, "SmartLock 成功 o = ");
						
						// sendEmptyMessage carries only the code, so the handler gets no result
						// object for this outcome.
						handler.sendEmptyMessage(UPDATE_WIFI_STATE_SUCCESS);
					}

					@Override
					public void onFailure(String error_msg, int err_code) {

						LogUtil.logMsg(mContext, "SmartLock 失败 i = "+err_code);
						LogUtil.logMsg(mContext, "SmartLock 失败 s = "+error_msg);
						Message msg = Message.obtain();
						msg.what = UPDATE_WIFI_STATE_FAIL;
						msg.obj = error_msg;
						handler.sendMessage(msg);
					}
				}).walk();
	}
	
	//新增用户
	public static final int ADD_USER_SUCCESS = 1020;
	public static final int ADD_USER_FAIL = 1021;
	/**
	 * 新增用户
	 * @param devicemac
	 * @param bsshmd5
	 * @param userid
	 * @param finguserdnum  门锁密码编号
	 * @param userName  
	 */
	public void userAdd(String devicemac,String bsshmd5,String userid,String finguserdnum , String userName){
		// The null argument is passed to UserAdd as is. Success forwards the raw result object,
		// and failure forwards the error text.
		new UserAdd(devicemac, bsshmd5, userid, finguserdnum, userName, null,new BusinessResponse() {

			@Override
			public void onSuccess(Object object) {


				LogUtil.logMsg(DSMControl.this.mContext, "SmartLock UserAdd 成功 = "+object);
				Message msg = Message.obtain();
				msg.what = ADD_USER_SUCCESS;
				msg.obj = object;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error_msg, int err_code) {

				LogUtil.logMsg(DSMControl.this.mContext, "SmartLock UserAdd 失败 i = "+err_code);
				LogUtil.logMsg(DSMControl.this.mContext, "SmartLock UserAdd 失败 s = "+error_msg);

				Message msg = Message.obtain();
				msg.what = ADD_USER_FAIL;
				msg.obj = error_msg;
				handler.sendMessage(msg);
			}
		
		}).walk();
	}
	
	/**
	 *删除用户
	 * @param deviceMac
	 * @param bssidmd5
	 * @param loginuserid
	 * @param wordtype 密码类型
	 *  
	 */
	public static final int DELETE_USER_SUCCESS = 1022;
	/**
	 * deleteUser can end in three ways: success, failure, or DELETE_USER_ISMANAGER, and the
	 * handler must treat each as its own outcome.
	 */
	public static final int DELETE_USER_FAIL = 1023;
	public static final int DELETE_USER_ISMANAGER = 1024;
	public void deleteUser(String deviceMac, String bssidmd5, String loginuserid, String wordtype){
		// UserDelete reports through its own listener type rather than BusinessResponse, and that
		// listener adds the isDeviceManager callback.
		new UserDelete(deviceMac, bssidmd5, loginuserid, wordtype, new UserDelete.OnUserDeleteListener() {
			
			@Override
			public void onDeleteSuccess(String success_msg, int code) {
				Message msg = Message.obtain();
				msg.what = DELETE_USER_SUCCESS;
				msg.obj = success_msg;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onDeleteFailure(String error_msg, int err_code) {
				Message msg = Message.obtain();
				msg.what = DELETE_USER_FAIL;
				msg.obj = error_msg;
				handler.sendMessage(msg);
			}

			@Override
			public void isDeviceManager(String s, String s1) {
				Message msg = Message.obtain();
				msg.what = DELETE_USER_ISMANAGER;
				msg.obj = s;
				handler.sendMessage(msg);
			}
		}).walk();
	}
	
	//删除指纹
	public static final int DELETE_FINGERPRINT_SUCCESS = 1025;
	public static final int DELETE_FINGERPRINT_FAIL = 1026;
	/**
	 * 删除指纹
	 * @param device_mac
	 * @param what
	 * @param loginuserid
	 * @param userid
	 */
	public void deleteFingerprint(String device_mac, String what, String loginuserid, String userid){
		// The parameter called what is an argument for FingerDelete and is unrelated to
		// Message.what. Success forwards the raw result object.
		new FingerDelete(device_mac, what, loginuserid, userid, new BusinessResponse() {
			
			@Override
			public void onSuccess(Object object) {
				LogUtil.logMsg(DSMControl.this.mContext, "SmartLock deleteFingerprint 成功 = "+object);
				Message msg = Message.obtain();
				msg.obj = object;
				msg.what = DELETE_FINGERPRINT_SUCCESS;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String error_msg, int err_code) {
				LogUtil.logMsg(DSMControl.this.mContext, "SmartLock deleteFingerprint 失败 i = "+err_code);
				LogUtil.logMsg(DSMControl.this.mContext, "SmartLock deleteFingerprint 失败 s = "+error_msg);
				Message msg = Message.obtain();
				msg.obj = error_msg;
				msg.what = DELETE_FINGERPRINT_FAIL;
				handler.sendMessage(msg);
			}
		}).walk();
	}
	
	//修改指纹名称
	public static final int UPDATE_FINGERPRINT_NAME_SUCCESS = 1027;
	public static final int UPDATE_FINGERPRINT_NAME_FAIL = 1028;
	/**
	 * 修改指纹名称
	 * @param devicemac
	 * @param finguserdnum
	 * @param finguserdname
	 */
	public void updateFingerprintName(String devicemac, String finguserdnum, String finguserdname){
			// Goes directly to the server through ServerUnit rather than through a business object
			// with walk(). Both outcomes carry the server string s in obj.
			ServerUnit.getInstance().updateFingerName(devicemac, finguserdnum, finguserdname, 
					 new ServerUnit.OnServerUnitListener() {
						
						@Override
						public void success(List list, String s) {
							Message msg = Message.obtain();
							msg.what = UPDATE_FINGERPRINT_NAME_SUCCESS;
							msg.obj = s;
							handler.sendMessage(msg);
						}
						
						@Override
						public void failure(String s, int i) {
							Message msg = Message.obtain();
							msg.what = UPDATE_FINGERPRINT_NAME_FAIL;
							msg.obj = s;
							handler.sendMessage(msg);
						}
					});
	}
	
	//摇一摇开门
	public static final int SHAKE_OPEN_DOOR_SUCCESS = 1038;
	public static final int SHAKE_OPEN_DOOR_FAIL = 1039;
	/**
	 * 摇一摇开门
	 * @param devicemac
	 * @param bsshmd5
	 * @param userid
	 * @param userpwd
	 * @param ischkauth  验证权限
	 */
	public void setOpenLock(String devicemac, String bsshmd5, String userid, String userpwd, String ischkauth){
		// ischkauth is passed through as a string. Success forwards the SDK object, which must be
		// non-null because it is logged with toString().
		new OpenLock(devicemac, bsshmd5, userid, userpwd, ischkauth, new OnOpenListener() {
			
			@Override
			public void openSuccess(Object o) {
				LogUtil.logMsg(DSMControl.this.mContext, "SmartLock 摇一摇开门成功 o = ");
				LogUtil.logMsg(DSMControl.this.mContext, "SmartLock 摇一摇开门成功 "+o.toString());
				Message msg = Message.obtain();
				msg.what = SHAKE_OPEN_DOOR_SUCCESS;
				msg.obj = o;
				handler.sendMessage(msg);
			}
			
			@Override
			public void openFail(String s, int i) {
				LogUtil.logMsg(DSMControl.this.mContext, "SmartLock 摇一摇开门失败 i = "+i);
				LogUtil.logMsg(DSMControl.this.mContext, "SmartLock 摇一摇开门失败 s = "+s);
				Message msg = Message.obtain();
				msg.what = SHAKE_OPEN_DOOR_FAIL;
				msg.obj = s;
				handler.sendMessage(msg);
			}
		}).walk();
	}
	
	//1.产生当前用户已经生成临时密码的数量
	public static final int TEMPORARY_PWD_NUM_SUCCESS = 1040;
	public static final int TEMPORARY_PWD_NUM_FAIL = 1041;
	/**
	 * 产生当前用户已经生成临时密码的数量
	 * @param userName
	 * @param devicemac
	 * @param pwdnum
	 */
	public void getTemporaryPasswordGenerate(String userName, String devicemac, String pwdnum){
		// The result is converted with toString() before posting, so the handler receives a
		// String, and a null result would throw here.
		new TemporaryPasswordGenerate(userName, devicemac, pwdnum, new BusinessResponse() {
			
			@Override
			public void onSuccess(Object object) {
				Message msg = Message.obtain();
				msg.what = TEMPORARY_PWD_NUM_SUCCESS;
				msg.obj = object.toString();
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String error_msg, int err_code) {
				LogUtil.logMsg(DSMControl.this.mContext, "SmartLock 生成临时密码数量失败 i = "+err_code);
				LogUtil.logMsg(DSMControl.this.mContext, "SmartLock 生成临时密码数量失败 s = "+error_msg);
				Message msg = Message.obtain();
				msg.what = TEMPORARY_PWD_NUM_FAIL;
				msg.obj = error_msg;
				handler.sendMessage(msg);
			}
		}).walk();;
	}
	
	//2.新增临时密码
	public static final int ADD_TEMPORARY_PWD_NUM_SUCCESS = 1042;
	public static final int ADD_TEMPORARY_PWD_NUM_FAIL = 1043;
	/**
	 * 新增临时密码
	 * @param s
	 * @param username
	 */
	public void addTemporaryPassword(String s, String username){
		// Inside the listener, the name s refers to the callback's parameter and shadows the
		// method's own s.
		ServerUnit.getInstance().shareTempPwd(s, username, new ServerUnit.OnServerUnitListener() {
			
			@Override
			public void success(List list, String s) {
				Message msg = Message.obtain();
				msg.what = ADD_TEMPORARY_PWD_NUM_SUCCESS;
				// Removes every '[' and ']' from the list's text, nested ones included. A list
				// holding "a" and "b" prints as "[a, b]" and becomes "a, b"; an empty list becomes
				// "".
				String str = list.toString().replace("[", "").replace("]", "");
				msg.obj = str;
				handler.sendMessage(msg);
			}
			
			@Override
			public void failure(String s, int i) {
				Message msg = Message.obtain();
				msg.what = ADD_TEMPORARY_PWD_NUM_FAIL;
				msg.obj = s;
				handler.sendMessage(msg);
			}
		});
	}
	
	//更新手机开锁方式
	public static final int UPDATE_PHONE_OPEN_TYPE_SUCCESS = 1044;
	public static final int UPDATE_PHONE_OPEN_TYPE_FAIL = 1045;
	/**
	 * 更新手机开锁方式
	 * @param username
	 * @param lockmac
	 * @param opentype  手机开锁方式
	 */
	public void updatePhoneOpenType(String username, String lockmac, String opentype){
		LogUtil.logMsg(this.mContext,"SmartLock 更新手机开锁方式 传参值 mobile = " + username);
		LogUtil.logMsg(this.mContext,"SmartLock 更新手机开锁方式 传参值 lockmac = " + lockmac);
		LogUtil.logMsg(this.mContext,"SmartLock 更新手机开锁方式 传参值 opentype = " + opentype);
		// Asks the server to change the phone unlock method. Success posts no payload and also
		// calls list.toString(), so it expects a non-null list; failure posts the server text.
		ServerUnit.getInstance().updatePhoneOpenType(username, lockmac, opentype, new ServerUnit.OnServerUnitListener() {
			
			@Override
			public void success(List list, String s) {
				LogUtil.logMsg(DSMControl.this.mContext,"SmartLock 更新手机开锁方式 成功 s = " + s);
				LogUtil.logMsg(DSMControl.this.mContext,"SmartLock 更新手机开锁方式 成功 list = " + list.toString());
				Message msg = Message.obtain();
				msg.what = UPDATE_PHONE_OPEN_TYPE_SUCCESS;
				handler.sendMessage(msg);
			}
			
			@Override
			public void failure(String s, int i) {
				LogUtil.logMsg(DSMControl.this.mContext,"SmartLock 更新手机开锁方式 失败 i = " + i);
				LogUtil.logMsg(DSMControl.this.mContext,"SmartLock 更新手机开锁方式 失败 s = " + s);
				Message msg = Message.obtain();
				msg.what = UPDATE_PHONE_OPEN_TYPE_FAIL;
				msg.obj = s;
				handler.sendMessage(msg);
			}
		});
	}
	
	//更新生效时间
	public static final int UPDATE_TIME_PERIOD_SUCCESS = 1032;
	public static final int UPDATE_TIME_PERIOD_FAIL = 1033;
	/**
	 * 更新生效时间
	 * @param deviceMac
	 * @param loginUserId
	 * @param operateUserId
	 * @param configColumn
	 *
	 */
	public void updateTimePeriod(String deviceMac, String loginUserId, String operateUserId, String configColumn){
		// configColumn goes to TimePeriodUpdate unchanged. Success posts only the code, and
		// failure carries the error text.
		new TimePeriodUpdate(deviceMac, loginUserId, operateUserId, configColumn, new BusinessResponse() {
			
			@Override
			public void onSuccess(Object object) {
				handler.sendEmptyMessage(UPDATE_TIME_PERIOD_SUCCESS);
			}
			
			@Override
			public void onFailure(String error_msg, int err_code) {
				Message msg = Message.obtain();
				msg.obj = error_msg;
				msg.what = UPDATE_TIME_PERIOD_FAIL;
				handler.sendMessage(msg);
			}
		}).walk();
	}
	
	//更新指纹告警
	public static final int UPDATE_ALARM_SUCCESS = 1034;
	public static final int UPDATE_ALARM_FAIL = 1035;
	/**
	 * 更新指纹告警
	 * @param ologinuserid  当前操作人
	 * @param i_master_id   被添加人id
	 * @param i_slave_id
	 * @param i_finger_id   指纹
	 * @param i_add_on_strategy  添加的动作方式
	 * @param i_add_off_strategy  删除的动作方式
	 * @param devicemac  设备
	 * @param alarm_type  报警类型
	 */
	public void updateAlarmFinger(String ologinuserid,String i_master_id,String i_slave_id,String i_finger_id ,
								  String i_add_on_strategy, String i_add_off_strategy, String devicemac, String alarm_type){
		// Forwards all eight arguments to FingerAlarmRelationUpdate in the order they are
		// declared.
		new FingerAlarmRelationUpdate(ologinuserid, i_master_id, i_slave_id, i_finger_id, i_add_on_strategy, 
				i_add_off_strategy, devicemac, alarm_type, new BusinessResponse() {
			
			@Override
			public void onSuccess(Object object) {
				Message msg = Message.obtain();
				// The concatenation turns the result into a String, so a null result arrives as
				// the text "null".
				msg.obj = object+"";
				msg.what = UPDATE_ALARM_SUCCESS;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String error_msg, int err_code) {
				Message msg = Message.obtain();
				msg.obj = error_msg;
				msg.what = UPDATE_ALARM_FAIL;
				handler.sendMessage(msg);
			}
		}).walk();
	}
	
	//删除指纹告警
	public static final int DELETE_ALARM_SUCCESS = 1036;
	public static final int DELETE_ALARM_FAIL = 1037;
	/**
	 * 删除指纹告警
	 * @param ologinuserid
	 * @param i_slave_id
	 * @param i_finger_id
	 * @param devicemac
	 */
	public void deleteAlarmFringer(String ologinuserid, String i_slave_id, String i_finger_id, String devicemac){
		// Success posts only the code, and failure carries the error text.
		new FingerAlarmRelationDelete(ologinuserid, i_slave_id, i_finger_id, devicemac, new BusinessResponse() {
			
			@Override
			public void onSuccess(Object object) {
				handler.sendEmptyMessage(DELETE_ALARM_SUCCESS);
			}
			
			@Override
			public void onFailure(String error_msg, int err_code) {
				Message msg = Message.obtain();
				msg.obj = error_msg;
				msg.what = DELETE_ALARM_FAIL;
				handler.sendMessage(msg);
			}
		}).walk();
	}
	
	//获取最新固件版本
	public static final int GET_NEW_FIRMWARE_VERSION_SUCCESS = 1046;
	public static final int GET_NEW_FIRMWARE_VERSION_FAIL = 1047;
	/**
	 * 获取最新固件版本
	 * @param deviveMac
	 */
	public void loadNewestFirewareVersionInfo(String deviveMac){
		// The null second argument is passed as is.
		ServerUnit.getInstance().loadNewestFirewareVersionInfo(deviveMac, null, new ServerUnit.OnServerUnitListener() {

			@Override
			public void success(List list, String s) {
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本 成功 s = " + s);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本 成功 list = " + list.toString());
				// Each element of the outer list is itself JSON text, which is parsed into a list
				// of UpdateVer. Every non-null entry is posted as its own success message: one
				// element holding two versions yields two messages, while an empty list yields
				// none and no failure message either.
				for(int i = 0;i<list.size();i++){
					List<UpdateVer> list2 = (List<UpdateVer>) GsonUtils.String2List(list.get(i).toString(), UpdateVer.class);
					LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本 list2 = " + list.get(i).toString());
					for(int j = 0;j<list2.size();j++){
						UpdateVer updateVer = list2.get(j);
						if(updateVer != null){
							Message msg = Message.obtain();
							msg.what = GET_NEW_FIRMWARE_VERSION_SUCCESS;
							msg.obj = updateVer;
							handler.sendMessage(msg);
						}
					}
				}
			}

			@Override
			public void failure(String s, int i) {
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本 失败 i = " + i);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本 失败 s = " + s);
				Message msg = Message.obtain();
				msg.what = GET_NEW_FIRMWARE_VERSION_FAIL;
				msg.obj = s;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 比较固件版本
	 * @param devicemac  
	 */
	public void checkNewVersion(String devicemac){
		// Only logs. None of its three outcomes posts a message, so the handler learns nothing
		// from this call, and the version, URL and file details from onDiscoverNewVersion are not
		// kept.
		new FirewareVersionCheck(devicemac, new FirewareVersionCheck.OnFirewareVersionCheckListener() {
			
			@Override
			public void onNoNewVersion(String s, String s1, String s2) {
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本23 成功 s = " + s);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本23 成功 s1 = " + s1);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本23 成功 s2 = " + s2);
			}

			@Override
			public void onError(String s, int i, boolean isForceDFU) {
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本2 失败 i = " + i);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本2 失败 s = " + s);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本2 失败 b = " + isForceDFU);
			}

			@Override
			public void onDiscoverNewVersion(String version, String descripition, String firmware_url, String storage_path, String dfu_file_name) {
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本2 成功 s = " + version);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本2 成功 s1 = " + descripition);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本2 成功 s2 = " + firmware_url);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本2 成功 s3 = " + storage_path);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 获取最新固件版本2 成功 s4 = " + dfu_file_name);
				
			}
		}).walk();
	}
	
	/**
	 * 下载文件
	 * @param url 地址
	 * @param fileFolder 文件路径
	 * @param fileName 文件名
	 */
	//下载新版
	public static final int DOWNLOAD_NEW_FIRMWARE_VERSION_PROGRESS = 1048;
	public static final int DOWNLOAD_NEW_FIRMWARE_VERSION_SUCCESS = 1049;
	public static final int DOWNLOAD_NEW_FIRMWARE_VERSION_FAIL = 1050;
	/**
	 * Downloads url through ServerUnit with fileFolder and fileName passed on unchanged. Progress
	 * posts i in arg1 as reported, and can arrive many times. Success posts the string s, and
	 * failure posts the message while the code is only logged.
	 */
	public void downloadNewVersion(String url,String fileFolder, String fileName){
		LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 1下载新固件版本onProgress url = " + url);
		LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 1下载新固件版本onProgress fileFolder = " + fileFolder);
		LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 1下载新固件版本onProgress filename = " + fileName);
		ServerUnit.getInstance().download(url, fileFolder, fileName, new NoHttpUtil.DownloadResponseListener() {
			
			@Override
			public void onSuccess(String s) {
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 1下载新固件版本onSuccess s = " + s);
				Message msg = Message.obtain();
				msg.what = DOWNLOAD_NEW_FIRMWARE_VERSION_SUCCESS;
				msg.obj = s;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onProgress(int i) {
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 1下载新固件版本onProgress i = " + i);
				Message msg = Message.obtain();
				msg.what = DOWNLOAD_NEW_FIRMWARE_VERSION_PROGRESS;
				msg.arg1 = i;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String s, int i) {
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 1下载新固件版本onFailure s = " + s);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 1下载新固件版本onFailure i = " + i);
				Message msg = Message.obtain();
				msg.what = DOWNLOAD_NEW_FIRMWARE_VERSION_FAIL;
				msg.obj = s;
				handler.sendMessage(msg);
			}
		});
	}

	//更新固件

	public static final int UPDATE_NEW_FIRMWARE_VERSION_PROGRESS = 1051;
	public static final int UPDATE_NEW_FIRMWARE_VERSION_SUCCESS = 1052;
	public static final int UPDATE_NEW_FIRMWARE_VERSION_FAIL = 1053;

	/**
	 * Flashes the firmware file named by firewareWholeStoragePathWithName onto the device at
	 * macAddress, passing deviceVersion to the SDK. Completion posts SUCCESS with the SDK's
	 * message, and errors post FAIL with the message.
	 */
	public void updateNewVersion(String macAddress,final String firewareWholeStoragePathWithName,
								 String deviceVersion){
		LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 下载新固件版本  macAddress = " + macAddress);
		LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 下载新固件版本  firewareWholeStoragePathWithName = " + firewareWholeStoragePathWithName);
		LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 下载新固件版本  deviceVersion = " + deviceVersion);
		new FirewareVersionUpdate(macAddress,firewareWholeStoragePathWithName,deviceVersion,new OnDfuProgressListener() {

			@Override
			public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
				// Only percent is forwarded in arg1; speed, average speed and part counts are
				// dropped.
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 下载新固件版本onDfuAborted 成功 i = " + percent);
				Message msg = Message.obtain();
				msg.what = UPDATE_NEW_FIRMWARE_VERSION_PROGRESS;
				msg.arg1 = percent;
				handler.sendMessage(msg);
			}

			// The stage callbacks here and onDfuAborted post nothing, so an aborted update sends
			// no FAIL message to the handler.
			@Override
			public void onEnablingDfuMode(String s) {

			}

			@Override
			public void onDfuProcessStarting(String s) {

			}

			@Override
			public void onDeviceConnecting(String s) {

			}

			@Override
			public void onDeviceDisconnecting(String s) {

			}

			@Override
			public void onFirmwareValidating(String s) {

			}

			@Override
			public void onDfuCompleted(String address, String message) {
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 下载新固件版本onDfuAborted 成功 s = " + address+message);
				Message msg = Message.obtain();
				msg.what = UPDATE_NEW_FIRMWARE_VERSION_SUCCESS;
				msg.obj = message;
				handler.sendMessage(msg);
			}

			@Override
			public void onDfuAborted(String s) {

			}

			@Override
			public void onError(String address, final int errorCode, String message) {

				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 1下载新固件版本onFailure s = " + address);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 1下载新固件版本onFailure s1 = " + message);
				LogUtil.logMsg(DSMControl.this.mContext,"DeviceInfoActivity 1下载新固件版本onFailure i = " + errorCode);
				Message msg = Message.obtain();
				msg.what = UPDATE_NEW_FIRMWARE_VERSION_FAIL;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		}).walk();
	}

	// 启动开门记录
	public void openRecord(String deviceMac) {
		// Sends the fixed string "0" to OpenRecordUpdateEnableDisable and only logs the result; no
		// message reaches the handler.
		new OpenRecordUpdateEnableDisable(deviceMac, "0",
				 new BusinessResponse() {

					 @Override
					 public void onSuccess(Object o) {
						 LogUtil.logMsg(DSMControl.this.mContext, "DeviceInfoActivity openRecord onSuccess 成功 o = " + o);
					 }

					 @Override
					 public void onFailure(String s, int i) {
						 LogUtil.logMsg(DSMControl.this.mContext, "DeviceInfoActivity openRecord onError 失败 s = " + s);
						 LogUtil.logMsg(DSMControl.this.mContext, "DeviceInfoActivity  openRecord onError 失败 i = " + i);
					 }
				 }).walk();

	}


	/**
	 * 用户信息更新
	 */
	public static final int UPDATE_USER_NAME_SUCCESS = 1054;
	public static final int UPDATE_USER_NAME_FAIL = 1055;
	/**
	 * Both outcomes post empty messages, so the server's failure text and code are not passed on.
	 */
	public void updateUserBasicInfo(String nickName,String currUsername, String bleMacAdress){
		ServerUnit.getInstance().updateUserLockNickName(nickName, currUsername, bleMacAdress,
				new ServerUnit.OnServerUnitListener() {
					@Override
					public void success(List list, String s) {
						handler.sendEmptyMessage(UPDATE_USER_NAME_SUCCESS);
					}

					@Override
					public void failure(String s, int i) {
						handler.sendEmptyMessage(UPDATE_USER_NAME_FAIL);
					}
				});
	}
	/**
	 * wifi检测
	 */
	public static final int WIFI_DETECTION_SUCCESS = 1056;
	public static final int WIFI_DETECTION_FAIL =1057;
	/**
	 * Passes the given network name and password to WifiPushTest. Success forwards the result
	 * object, and failure forwards the error text.
	 */
	public void detectionWifi (String name,String Pwd){
		LogUtil.logMsg(null, "addDevice== detectionWifi  "+name);
		LogUtil.logMsg(null, "addDevice== detectionWifi  "+Pwd);
		new WifiPushTest(name, Pwd, new BusinessResponse() {
			@Override
			public void onSuccess(Object object) {

					LogUtil.logMsg(null, "SmartLock== detectionWifi 成功 "+object);
					Message msg = Message.obtain();
					msg.what = WIFI_DETECTION_SUCCESS;
					msg.obj = object;
					handler.sendMessage(msg);

			}

			@Override
			public void onFailure(String error_msg, int err_code) {
				LogUtil.logMsg(null, "SmartLock== detectionWifi 失败 "+error_msg);
				LogUtil.logMsg(null, "SmartLock== detectionWifi 失败 "+err_code);
				Message msg = Message.obtain();
				msg.what = WIFI_DETECTION_FAIL;
				msg.obj = error_msg;
				handler.sendMessage(msg);

			}
		}).walk();
	}
	/**
	 * 立即断开门锁连接
	 */
	public static final int DISCONNECT_DEVICE_SUCCESS = 1058;
	public static final int DISCONNECT_DEVICE_FAIL =1059;
	/**
	 * The method shares its name with the SDK class it builds. Java keeps method and type names in
	 * separate namespaces, so the new expression below still resolves to the imported class.
	 */
	public void DisconnectLockImmediately(String macAddress){
		LogUtil.logMsg(null, "addDevice== Disconnec  "+macAddress);
		// Success posts DISCONNECT_DEVICE_SUCCESS with no payload; failure posts the error text
		// while the code is only logged.
		new DisconnectLockImmediately(macAddress, new BusinessResponse() {
			@Override
			public void onSuccess(Object object) {
				LogUtil.logMsg(null, "addDevice== Disconnec 成功 ");
				LogUtil.logMsg(null,"DSMControl33 "+DSMControl.this+" handler "+handler);
				Message msg = Message.obtain();
				msg.what = DISCONNECT_DEVICE_SUCCESS;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error_msg, int err_code) {
				LogUtil.logMsg(null, "addDevice== Disconnec 失败 "+error_msg);
				LogUtil.logMsg(null, "addDevice== Disconnec 失败 "+err_code);
				Message msg = Message.obtain();
				msg.what = DISCONNECT_DEVICE_FAIL;
				msg.obj = error_msg;
				handler.sendMessage(msg);
			}
		}).walk();
	}


}
