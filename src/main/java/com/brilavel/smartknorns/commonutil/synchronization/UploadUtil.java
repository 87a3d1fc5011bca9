/*
 * Runs a cloud sync of the account's data over the MinaSSL connection, one request and reply at a
 * time. upload() and download() set a static busy flag, then either show a progress dialog with a
 * 60-second timeout or, for a non-auto upload, post a 60-second flag reset, and send the first
 * request with the listener mr. Each reply reaching mr names a method; its branch stores any
 * returned data, sends the next request through mr and posts progress text, until the last reply
 * clears the flag, saves the server time and posts a result. The Handler on the main looper turns
 * those messages into dialog text or toasts. isNeedUpload and isNeedDownload decide, from
 * preferences and the local database, whether a sync is due.
 */
package com.brilavel.smartknorns.commonutil.synchronization;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.ProfileDetailActivity;
import com.brilavel.smartknorns.base.BaseApplication;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.UploadOrDownInfoUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.fragment.HomeDeviceFragment;
import com.brilavel.smartplugcronus.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadUtil {
	private Context context;
	/**
	 * When true the dialog shows each step's own progress text and the final result appears as a
	 * toast; when false the dialog keeps one fixed text and no toast is shown.
	 */
	private boolean isAuto;
	private SuperProgressDialog myDialog;

	/**
	 * true标识正处于上传状态
	 */
	public static    boolean isUpdateLoad = false;
	/**
	 * Static, so every instance shares it; set by download() and cleared only by the
	 * getLastUploadTime reply or a dialog timeout.
	 */
	public static boolean isDownLoad=false;

	/**
	 * 第一个参数：上下文
	 * 第二个参数：auto
	 */
	public UploadUtil(Context context, boolean auto) {
		this.context = context;
		this.isAuto = auto;
		// Code 1 carries step progress text for an open dialog, code 2 carries the final result
		// text for a toast; other codes fall through both checks and do nothing.
		handler = new Handler(context.getMainLooper()) {// 获取到主线程的handler
			@Override
			public void handleMessage(Message msg) {
				Object obj = msg.obj;
				if (msg.what == 1) {
					if (myDialog != null
							&& myDialog.isShowing()) {
						if (isAuto) {
							myDialog.setMessage(obj.toString());
						} else {
							myDialog.setMessage(context.getString(R.string.synchronous_cloud_data));
						}
					}
				}
				if (msg.what == 2) {
					if (isAuto) {
						Toast.makeText(context, obj.toString(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}
	/**
	 上传
	 */
	public void upload() {
		try {
			// Raised before the first request goes out; it is lowered by the uploadLinkage reply,
			// the dialog timeout, the delayed reset below, or an exception thrown in this method.
			isUpdateLoad = true;
			if(isAuto){
				myDialog = ShowDialogUtil
						.showSuperProgressDiaglog(context,context.getString(R.string.title_alert),
								MainActivity.ma.getResources().getString(R.string.uploading_device_data_1403),60 * 1000
								,new SuperProgressDialog.OnTimeOutListener() {
							@Override
							public void onTimeOut(SuperProgressDialog dialog) {
								Toast.makeText(context, context.getString(R.string.timeout), Toast.LENGTH_LONG).show();
								isUpdateLoad = false;
							}
						});
			}else{
				// Without a dialog there is no timeout, so this reset is the only thing that
				// lowers the flag if the final reply never arrives.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isUpdateLoad = false;
					}
				}, 60 * 1000L);//延迟60秒后将isUpdateLoad改为false
			}
			//上传手机设备数据信息
			UploadOrDownInfoUtil.uploadDevice(context, mr);
		} catch (Exception e) {
			e.printStackTrace();
			isUpdateLoad = false;
		}
	}

	/**
	 * 下载方法
	 */
	public void download(){
		isDownLoad = true;
		if(isAuto){
			myDialog = ShowDialogUtil
					.showSuperProgressDiaglog(context,context.getString(R.string.title_alert),
							MainActivity.ma.getResources().getString(R.string.downloading_device_data_1404),60 * 1000
							,new SuperProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(SuperProgressDialog dialog) {
							Toast.makeText(context, context.getString(R.string.timeout), Toast.LENGTH_LONG).show();
							// Sends 121 on timeout too, the same message as a finished download.
							// the main screen may have closed while the download ran
							if (MainActivity.mHandler != null) {
								MainActivity.mHandler.sendEmptyMessage(121);
							}
							isDownLoad = false;
						}
					});
		}else{
			// The non-auto dialog keeps this fixed text, because handleMessage replaces step texts
			// with the same string when isAuto is false.
			myDialog = ShowDialogUtil
					.showSuperProgressDiaglog(context,context.getString(R.string.title_alert),
							context.getString(R.string.synchronous_cloud_data),60 * 1000
							,new SuperProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(SuperProgressDialog dialog) {
							Toast.makeText(context, context.getString(R.string.timeout), Toast.LENGTH_LONG).show();
							// the main screen may have closed while the download ran
							if (MainActivity.mHandler != null) {
								MainActivity.mHandler.sendEmptyMessage(121);
							}
							isDownLoad = false;
						}
					});
		}
		//发送下载数据请求(下载手机数据)
		UploadOrDownInfoUtil.sendDownDeviceMsg(context, mr);
	}
	/**
	 * 判断此设备是否需要上传
	 */
	public boolean isNeedUpload(){
        // The date is formatted to the day only, so any two times on the same calendar day compare
        // equal.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  //同一天只上传一次
		String lastData = LocalInfoUtil.getValueFromSP(context, "userdata", "data");
		SharedPreferences sp = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
		boolean needUpdate = sp.getBoolean("needupdate", false);
		// The flag is set below when the id fingerprint changes; the upload is then reported on
		// the first later call made on a different day.
		if(needUpdate){
			String lastTime = LocalInfoUtil.getValueFromSP(context, "userdata", "updatetime");
			// Example: a change saved updatetime "2020-01-05"; a call on that day falls through to
			// the id check, a call on the next day returns true and clears the flag.
			if(!lastTime.equals(sdf.format(new Date()))){
				LocalInfoUtil.saveValue(context, "userdata", "updatetime", sdf.format(new Date()));
				LocalInfoUtil.saveValue(context, "userdata", "needupdate", false);
				return true;
			}
		}
		List<ShortCutModel> devices = ShortcutDao.getDeviceAll(context);
		List<ShortCutModel> deviceAll = ShortcutDao.getShortRemoteControlList(context);
		// Remote controls are appended after the devices, so a change in order alone also changes
		// the fingerprint.
		devices.addAll(deviceAll);
		String data = "";
		for(ShortCutModel model : devices){
			// Ids are joined with no separator, e.g. ids 3 and 12 give "312".
			data += model.getId();
		}
		// No stored fingerprint yet: the current one becomes the baseline and no upload is asked
		// for.
		if(lastData.equals("")){
			LocalInfoUtil.saveValue(context, "userdata", "data", data);
			return false;
		}
		if(lastData.equals(data)){
			return false;
		}else{
			// A change never returns true at once; it records the new fingerprint, raises
			// needupdate and stamps today, deferring the upload to another day.
			LocalInfoUtil.saveValue(context, "userdata", "data", data);
			LocalInfoUtil.saveValue(context, "userdata", "needupdate", true);
			LocalInfoUtil.saveValue(context, "userdata", "updatetime", sdf.format(new Date()));
			return false;
		}
	}
	/**
	 * Returns true only when the friend-device query gives null or an empty list, i.e. there is
	 * nothing of that kind stored locally.
	 */
	public boolean isNeedDownload() {
		List<ShortCutModel> deviceAllWhereFriend = ShortcutDao.getDeviceAllWhereFriend(context);
		if(deviceAllWhereFriend == null || deviceAllWhereFriend.size() == 0){
			return true;
		}
		return false;
	}

	/**
	 消息的上传，下载的同步
	 */
	MinaSSLReceiveListener mr = new MinaSSLReceiveListener() {
		@Override
		public void doReceive(String msg) {
			// Each branch below handles one reply method and continues the chain by sending the
			// next request with mr, so a reply that matches no branch stops the chain.
			if(msg != null && !"".equals(msg)){
				String progresstext = "";
				final String userid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
				try {
					JSONObject jsonObject = new  JSONObject(msg);
					JSONObject head = jsonObject.getJSONObject("res");
					String method = head.getString("method");//获取方法名
					if(method.equals("saveDevice")){//保存手机设备成功
						/**
						 * 发送上传指令   上传主界面数据
						 */
						UploadOrDownInfoUtil.uploadShortcut(context,mr);
						progresstext = context.getResources().getString(R.string.upload_main_interface_data_28);
					}else if(method.equals("saveShortcutDevice")){
						/**
						 * 发送上传指令   上传智能遥控器
						 */
						RemoteControlUtil rDeviceUtil = new RemoteControlUtil();
						// The request string is built here and sent on a fresh MinaSSLUtil with
						// the same listener, so its reply comes back to this method.
						String uploadRemoteControl = rDeviceUtil.upload(context,userid);
						MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
						minaSSLUtil.sendSSLMsg(uploadRemoteControl, mr);

						progresstext = context.getResources().getString(R.string.upload_dremote_34);
					}else if(method.equals("uploadRemoteControl")){
						/**
						 * 发送上传指令   上传场景
						 */
						SceneUtil sceneUtil = new SceneUtil();
						String uploadScene = sceneUtil.upload(context, userid);
						MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
						minaSSLUtil.sendSSLMsg(uploadScene, mr);
						progresstext = context.getResources().getString(R.string.upload_scene_35);

					}else if(method.equals("uploadScene")){
						/**
						 * 上传场景定时控制的光设备组信息
						 */
						UploadOrDownInfoUtil.updateKlightGroup(context, mr);//发送上传光设备组信息方法

						progresstext = context.getResources().getString(R.string.uploading_scene_klightgroup_data);
					}else if(method.equals("saveShortcutGroup")){
						/**
						 *  标签和标签设备信息上传
						 */
						UploadOrDownInfoUtil.uploadLabel(context, mr);//上传标签数据 

						progresstext = context.getResources().getString(R.string.uploading_label_data);

					}else if(method.equals("uploadLabelList")){
						/**
						 * 上传场景的联动信息
						 */
						UploadOrDownInfoUtil.updateLinkage(context,mr);
						progresstext = context.getResources().getString(R.string.uploading_scene_linkage_data_1405);
					}else if(method.equals("uploadLinkage")){
						//取出服务器的最新时间
						JSONObject jb=new JSONObject(msg);
						// The "des" field of the reply head holds the server time, kept under
						// new_server_time once the upload has finished.
						String timerTemp = jb.getJSONObject("res").getString("des");
						LocalInfoUtil.saveValue(context, "new_server_time", "new_server_time", timerTemp);
						isUpdateLoad = false;
						if(myDialog!=null&&myDialog.isShowing()){
							myDialog.dismiss();
						}

						// Written only when not yet true, so it stays set from the first finished
						// upload onward.
						if(!LocalInfoUtil.getBooleanValueFromSP(context, "user_date_update", "user_date_update")){
							Log.e("user_date_update", "user_date_update===user_date_update==true");
							LocalInfoUtil.saveValue(context, "user_date_update", "user_date_update", true);
						}
						String msgSucceed = MainActivity.ma.getResources().getString(R.string.upload_completed_1406);
						Message message = new Message();
						message.what = 2;
						message.obj = msgSucceed;
						handler.sendMessage(message);
						// Code 5 asks the profile screen to close, skipped when the application is
						// quitting.
						if(!BaseApplication.isQuit){
							ProfileDetailActivity.quitHandler.sendEmptyMessage(5);//退出当前界面
						}
						// Returning here skips the shared progress message below, leaving only the
						// result toast.
						return;
						//同步下载
					}else if(method.equals("downDevice")){           //下载手机数据
						/**
						 * 发送下载数据请求(下载智能遥控器)
						 */
						UploadOrDownInfoUtil.downloadDeivce(context,null,msg);//保存手机数据
						
						String sendDownRfde = new RemoteControlUtil().sendDownload(userid);
						MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
						minaSSLUtil.sendSSLMsg(sendDownRfde, mr);

						progresstext = context.getResources().getString(R.string.downloading_remote_979);
					}else if(method.equals("downloadRemoteControl")){
						// The download lists sit in a top-level "datalist" array, not inside the
						// "res" head.
						JSONArray jsonArray = new JSONArray(jsonObject.get("datalist").toString());
						RemoteControlUtil rDeviceUtil = new RemoteControlUtil();
						rDeviceUtil.download(context, jsonArray.toString());

						UploadOrDownInfoUtil.sendDownShortcutMsg(context,mr);//请求下载主界面数据
						progresstext = context.getResources().getString(R.string.downloading_main_interface_973);

					}else if(method.equals("downShortcutDevice")){
						/**
						 *  保存主界面数据，发送下载场景光设备组请求
						 */
						UploadOrDownInfoUtil.downloadShortcut(context, msg);//保存主界面数据
						
						UploadOrDownInfoUtil.sendDownKlightgroupMsg(context,mr);//下载scene光设备组方法

						progresstext = context.getResources().getString(R.string.down_scene_klightgroup_data);
					}else if(method.equals("downShortcutGroup")){
						/**
						 *  发送下载标签请求（下载场景定时控制的scene光设备组信息）
						 */
						UploadOrDownInfoUtil.downloadKlight(context, msg);//下载scene光设备组方法
						
						UploadOrDownInfoUtil.sendDownLabelMsg(context,mr);//下载标签预制信息方法

						progresstext = context.getResources().getString(R.string.down_label_data);
					}else if(method.equals("downloadLabelList")){
						/**
						 * 保存标签信息，发送下载场景请求
						 */
						UploadOrDownInfoUtil.downloadLabel(context, msg);//下载标签和标签的设备信息
						
						String sendDownScene = new SceneUtil().sendDownload(userid);
						MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
						minaSSLUtil.sendSSLMsg(sendDownScene, mr);
						progresstext = context.getResources().getString(R.string.downloading_scene_980);
					}else if(method.equals("downloadScene")){
						JSONArray jsonArray = new JSONArray(jsonObject.get("datalist").toString());
						SceneUtil sceneUtil = new SceneUtil();
						sceneUtil.download(context, jsonArray.toString());
						// Here this is mr itself, so passing it keeps the same listener as the
						// other steps.
						UploadOrDownInfoUtil.sendDownLinkageMsg(context,this);//请求下载场景的联动信息

						progresstext = context.getResources().getString(R.string.down_scene_link_data_1407);
					}else if(method.equals("downLinkage")){
						/**
						 * 保存场景的联动信息，发送获取用户状态信息请求
						 */
						UploadOrDownInfoUtil.downLinkage(context, msg);//下载场景的联动信息

						UploadOrDownInfoUtil.sendGetUserInfo(context,mr);//执行下载获取用户状态信息方法

						progresstext = context.getResources().getString(R.string.down_user_data);

					}else if(method.equals("getUserInfo")){
						UploadOrDownInfoUtil.downUserInfo(context, msg);//下载用户状态信息

						/**
						 * 下载成功后获取最新的服务器时间
						 */
						UploadOrDownInfoUtil.getLastUploadTime(context,mr,userid);

						progresstext = context.getString(R.string.upload_time_last);
					}else if(method.equals("getLastUploadTime")){

						if(myDialog!=null&&myDialog.isShowing()){
							myDialog.dismiss();
						}
						JSONObject jb=new JSONObject(msg);
						String timerTemp = jb.getJSONObject("res").getString("des");
						LocalInfoUtil.saveValue(context, "new_server_time", "new_server_time", timerTemp);
						isDownLoad = false;
						String msgSucceed = MainActivity.ma.getResources().getString(R.string.down_success_1408);
						Message message = new Message();
						message.what = 2;
						message.obj = msgSucceed;
						handler.sendMessage(message);
						// Code 5 tells the home device screen to refresh, sent only while that
						// screen's handler is present.
						if (HomeDeviceFragment.ikairHandler != null) {
							HomeDeviceFragment.ikairHandler.sendEmptyMessage(5);
						}
						if (MainActivity.mHandler != null) {
							MainActivity.mHandler.sendEmptyMessage(121);
						}
						return;
					}
					// Reached by every branch that continues the chain and by a method with no
					// branch, which then posts an empty progress text.
					Message message = new Message();
					message.what = 1;
					message.obj = progresstext;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Message message = Message.obtain();
				message.what = 22;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * Assigned in the constructor; mr uses it only after a reply arrives, by which time it is set.
	 */
	private Handler handler;
}
