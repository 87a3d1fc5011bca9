/*
 * Asks a server over a MINA connection for device firmware versions and passes the results to
 * Android Handlers. An instance handles one device: checkDeviceVersion picks a pair of version and
 * description keys from the device's type number, sends a Base64-encoded request, and posts the
 * parsed reply to the instance's handler as MSG_CHECK_PLUG_VERSION. The static
 * checkAllDeviceVersion gathers MACs from stored shortcuts and sends one request for all of them.
 * It then builds allDeviceFirewareList with one entry per matched device and reports message 222
 * to the given handler. The static fields myDialog, isShowRed and allDeviceFirewareList are shared
 * across calls and are rewritten by each reply.
 */
package com.brilavel.smartknorns.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MsgParseUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

public class FirewareService {

	/**
	 * What value on messages posted to the instance handler when a description reply arrives; obj
	 * is the map built by MsgParseUtil.getDevcieVerisonInfo.
	 */
	public static final int MSG_CHECK_PLUG_VERSION = 0x2716;
	/**
	 * Progress dialog shown by checkAllDeviceVersion; being static, it keeps the dialog from the
	 * last call that showed one, and later calls dismiss it too.
	 */
	public static SuperProgressDialog myDialog;
	
	private DeviceModel mDeviceModel;
	private String mPhoneMac;
	private Handler mHandler;
	private Context mContext;
	/**
	 * Reset to false before each all-device request and set to true in the reply callback when any
	 * listed device has a newer version.
	 */
	public static boolean isShowRed;
	/**
	 * Filled by the all-device reply callback. The list is replaced, not cleared, so holders of
	 * the old reference keep the previous results. Each map has the keys title, fireware_type, sm,
	 * fireware_mac, firewaretitle, firewareold, firewarenew and isNewest.
	 */
	public static List<Map<String, Object>> allDeviceFirewareList = new ArrayList<Map<String, Object>>();
					
	
	public FirewareService(Context context, DeviceModel deviceModel, String phoneMac, Handler handler) {
		this.mDeviceModel = deviceModel;
		this.mPhoneMac = phoneMac;
		this.mHandler = handler;
		this.mContext = context;
	}
	
	/**
	 * Requests the update description for mDeviceModel's type and returns at once; the parsed
	 * result reaches mHandler later, from the MINA receive callback.
	 */
	public void checkDeviceVersion(){
		String versionKey = "";
		String contentKey = "";
		// Maps the device type number to the server's version and description key names. A type
		// not listed leaves both keys empty, so the request carries only the '#' between them.
		switch (mDeviceModel.getVersion()) {
		case 2:
			versionKey = "version";
			contentKey = "versioncontent";
			break;
		case 3:
			versionKey = "versionminiw";
			contentKey = "versionminiwcontent";
			break;
		case 4:
			versionKey = "versionminib";
			contentKey = "versionminibcontent";
			break;
		case 5:
			versionKey = "versionk2pro";
			contentKey = "versionk2procontent";
			break;
		case 6:
			versionKey = "versionlechentek";
			contentKey = "versionlechentekcontent";
			break;
		case 7:
			versionKey = "versionsocket";
			contentKey = "versionsocketcontent";
			break;
		case 8:
			versionKey = "versionsmallsocket";
			contentKey = "versionsmallsocketcontent";
			break;
		case 9:
			versionKey = "versionkit";
			contentKey = "versionkitcontent";
			break;
		case 60:
			versionKey = "versionklight";
			contentKey = "versionklightcontent";
			break;
		case 61:
			versionKey = "versionDoorbell";
			contentKey = "versionDoorbellcontent";
			break;
		case 62:
			versionKey = "versionsgebell";
			contentKey = "versionsgebellcontent";
			break;
		case 50:
			versionKey = "humi";
			contentKey = "humicontent";
			break;
		case 51:
			versionKey = "humi8002";
			contentKey = "humi8002content";
			break;
		case 65:
			versionKey = "kbulbversion";
			contentKey = "kbulbcontent";
			break;
		case 70:
			versionKey = "xxsn";
			contentKey = "xxsncontent";
			break;
		case 71:
			versionKey = "xxysh";
			contentKey = "xxyshcontent";
			break;
		}
		
		// Request fields are '%'-separated: a fixed prefix, the device MAC, its password, the two
		// keys joined by '#', and the command word. The whole string is Base64-encoded and sent
		// after a 'getUpdateDescription:' prefix.
		String mOut = "wan_phone%"+mDeviceModel.getMac() + "%" + mDeviceModel.getPassword() + "%"+versionKey+"#"+contentKey+"%updateDescription";
		try {
			MinaUtil.sendMsg(new MinaHandler(new MinaListener() {
				@Override
				public void receiveMsg(Object message) {
					Log.e("fireware", "fireware======" + message);
					String msg = message.toString();
					try {
						// Replies arrive Base64-encoded. Only a decoded text ending in
						// updateDescription_ack is passed on; any other reply is dropped without a
						// message.
						msg = new String(Base64Util.decode(msg),"utf-8");
						if (msg.endsWith("updateDescription_ack")) {
							Map<String, Object> map = new HashMap<String, Object>();
							map = MsgParseUtil.getDevcieVerisonInfo(mContext, msg);
							Message msgeg = Message.obtain();
							msgeg.what = MSG_CHECK_PLUG_VERSION;
							msgeg.obj = map;
							mHandler.sendMessage(msgeg);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}, new MinaResponseTimeOutListener() {
				// Nothing is done on timeout, so mHandler gets no message when the server does not
				// answer.
				@Override
				public void doWhenTimeOut(IoSession session) {
				}
			},false), "getUpdateDescription:"+Base64Util.encode(mOut), 3, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从数据库中，取出所有的设备。查看是否有版本更新
	 * @param context
	 * @param isNeedShowDialog 是否需要再加载的时候显示
	 */
	public static void checkAllDeviceVersion(final Context context, boolean isNeedShowDialog, boolean isFormhome, final Handler firewareMessageHandler) {
		// The dialog is shown only when both flags are true; after 10000 ms it runs the listener,
		// which shows a timeout toast.
		if (isNeedShowDialog && isFormhome) {
			myDialog = ShowDialogUtil.showSuperProgressDiaglog(context,
					context.getResources().getString(R.string.title_alert),
					"loading...", 10000, new SuperProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(SuperProgressDialog dialog) {
							Toast.makeText(context,
									context.getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
						}
					});
		}
		
		List<ShortCutModel> deviceList = ShortcutDao.getDeviceAll(context);
		
		// With no stored shortcuts no request is sent. Instead any dialog held in myDialog is
		// dismissed, the red-mark flag is saved as notShow, and the handler gets 222 with obj
		// "null".
		if (deviceList.size() == 0) {
			if (myDialog != null) {
				myDialog.dismiss();
			}
			Message msg = Message.obtain();
			msg.what = 222;
			msg.obj = "null";
			LocalInfoUtil.saveValue(context, "fireware_isshow_red", "fireware_isshow_red", "notShow");
			firewareMessageHandler.sendMessage(msg);
			return;
		}
		
		int size = deviceList.size();
		isShowRed = false;
		
		String s1 = "";
		StringBuffer sb = new StringBuffer("");
		// Joins the MACs of shortcuts whose icon is not home_plug_online_icon, each prefixed with
		// '#'. The leading '#' is cut below, so MACs A and B give "A#B"; if every shortcut is
		// excluded, the MAC field is empty.
		for (int i = 0; i < size; i++) {
			String mMac = deviceList.get(i).getDeviceMac();
			int icon = deviceList.get(i).getIcon();
			
			if(icon != R.drawable.home_plug_online_icon)
				sb.append("#").append(mMac);
		}
		s1 = sb.toString();
		if (s1.startsWith("#")){
			s1 = s1.substring(1);
		}
		// Request shape is prefix%macs%get_power%power, sent Base64-encoded after
		// 'getDevicesVersion:'.
		s1 = "wan_phone%"+s1+"%get_power%power";
		
		try {
			String outValue = "getDevicesVersion:"+Base64Util.encode(s1);
			LogUtil.logMsg(context, "uuuuuuuuuuu==checkAllDeviceVersion==" + outValue);
			MinaUtil.sendMsg(new MinaHandler(new MinaListener() {
				@Override
				public void receiveMsg(Object message) {
					String msg = message + "";
					
					LogUtil.logMsg(context, "uuuuuuuuuuuss=checkAllDeviceVersion==" + msg);
					
					// The raw reply is logged before decoding, and the decoded text replaces msg
					// for all parsing below.
					byte[] base64_byte = Base64Util.decode(msg);
				    try {
						msg = new String(base64_byte,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Replies with fewer than three '%'-separated fields are treated as having no
					// version data: the dialog is dismissed, a toast is shown on the main thread, and neither the
					// handler nor the saved flag is updated.
					if (msg.split("%").length < 3) {
						if (myDialog != null) {
							myDialog.dismiss();
						}
						new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast.makeText(context, context.getResources().getString(R.string.no_find_version_1429), Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					// Field 1 lists the devices, and fields 2 and 3 are the type 2 version and
					// description. For example, "x%AA&1.2-3#BB&2.0%1.3%fix" splits into four
					// fields, giving ver2Value 1.3 and ver2Sm fix. String.split drops trailing
					// empty fields, so an empty last description makes its pair look absent.
					String deviceVersions = msg.split("%")[1];
					String ver2Value = msg.split("%")[2];
					String ver2Sm = msg.split("%").length > 3 ? msg.split("%")[3] : "";
					String ver3Value = ""; //ver3值
					String ver3Sm = "";   //Ver3说明
					String ver4Value = "";
					String ver4Sm = "";
					String ver5Value = "";
					String ver5Sm = "";
					String ver6Value = "";
					String ver6Sm = "";
					String ver7Value = "";
					String ver7Sm = "";
					String ver8Value = "";
					String ver8Sm = "";
					String ver9Value = "";
					String ver9Sm = "";
					String ver50Value = "";
					String ver50Sm = "";
					String ver51Value = "";
					String ver51Sm = "";
					String ver60Value = "";
					String ver60Sm = "";
					String ver70Value = "";
					String ver70Sm = "";
					String ver71Value = "";
					String ver71Sm = "";
					String ver61Value = "";
					String ver61Sm = "";
					String ver62Value = "";
					String ver62Sm = "";
					String ver65Value = "";
					String ver65Sm = "";
					
					// Later types follow as value/description pairs at indices 4/5, 6/7 and so on
					// up to 32/33, in the order 3, 4, 5, 6, 7, 8, 9, 50, 51, 60, 70, 71, 61, 62,
					// 65. A pair is read only when its description index exists; otherwise both
					// parts stay empty.
					if (msg.split("%").length > 5) {
						ver3Value = msg.split("%")[4];
						ver3Sm = msg.split("%")[5];
					}
					if (msg.split("%").length > 7) {
						ver4Value = msg.split("%")[6];
						ver4Sm = msg.split("%")[7];
					}
					if (msg.split("%").length > 9) {
						ver5Value = msg.split("%")[8];
						ver5Sm = msg.split("%")[9];
					}
					if (msg.split("%").length > 11) {
						ver6Value = msg.split("%")[10];
						ver6Sm = msg.split("%")[11];
					}
					if (msg.split("%").length > 13) {
						ver7Value = msg.split("%")[12];
						ver7Sm = msg.split("%")[13];
					}
					if (msg.split("%").length > 15) {
						ver8Value = msg.split("%")[14];
						ver8Sm = msg.split("%")[15];
					}
					if (msg.split("%").length > 17) {
						ver9Value = msg.split("%")[16];
						ver9Sm = msg.split("%")[17];
						// The type 9 value keeps only the text before its first comma, so "2.1,x"
						// becomes "2.1".
						ver9Value = ver9Value.split(",")[0];
					}
					if (msg.split("%").length > 19) {
						ver50Value = msg.split("%")[18];
						ver50Sm = msg.split("%")[19];
					}
					if (msg.split("%").length > 21) {
						ver51Value = msg.split("%")[20];
						ver51Sm = msg.split("%")[21];
					}
					if (msg.split("%").length > 23) {
						ver60Value = msg.split("%")[22];
						ver60Sm = msg.split("%")[23];
					}
					if (msg.split("%").length > 25) {
						ver70Value = msg.split("%")[24];
						ver70Sm = msg.split("%")[25];
					}
					if (msg.split("%").length > 27) {
						ver71Value = msg.split("%")[26];
						ver71Sm = msg.split("%")[27];
					}
					if (msg.split("%").length > 29) {
						ver61Value = msg.split("%")[28];
						ver61Sm = msg.split("%")[29];
					}
					if (msg.split("%").length > 31) {
						ver62Value = msg.split("%")[30];
						ver62Sm = msg.split("%")[31];
					}
					if (msg.split("%").length > 33) {
						ver65Value = msg.split("%")[32];
						ver65Sm = msg.split("%")[33];
					}
					
					// each entry is "mac&currentVersion"
					String[] deviceEntries = deviceVersions.split("#");
					// A fresh list is built for each reply, so devices left out by the server or
					// skipped below no longer appear in the shared results.
					allDeviceFirewareList = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < deviceEntries.length; i++) {
						String deviceEntry = deviceEntries[i];
						// Each entry is "mac&currentVersion". Entries without '&', and MACs with
						// no local device record, are skipped.
						if (deviceEntry.split("&").length >= 2) {
							String v2mac = deviceEntry.split("&")[0];
							String v2old = deviceEntry.split("&")[1];
							// The MAC from the reply is looked up in the device table; in the
							// example, entry "AA&1.2-3" gives MAC AA and current version 1.2-3.
							DeviceModel deviceModelTemp = DeviceDao.getDeviceByMac(context, v2mac);
							if (deviceModelTemp == null) {
								continue;
							}
							String newvalue = "";
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("title", deviceModelTemp.getName());
							// Chooses the icon, description and latest version by device type.
							// Types 50 and 51 share an icon, as do types 61 and 62, and a device
							// of any other type adds no entry.
							if (deviceModelTemp.getVersion() == 2) {
								map.put("fireware_type", R.drawable.addscene_type3);
								map.put("sm", ver2Sm);
								newvalue = ver2Value;
							} else if (deviceModelTemp.getVersion() == 3) {
								map.put("fireware_type", R.drawable.addscene_type14);
								map.put("sm", ver3Sm);
								newvalue = ver3Value;
							} else if (deviceModelTemp.getVersion() == 4) {
								map.put("fireware_type", R.drawable.addscene_mini_pro_ico);
								map.put("sm", ver4Sm);
								newvalue = ver4Value;
							} else if (deviceModelTemp.getVersion() == 5) {
								map.put("fireware_type", R.drawable.addscene_type17);
								map.put("sm", ver5Sm);
								newvalue = ver5Value;
							} else if (deviceModelTemp.getVersion() == 6) {
								map.put("fireware_type", R.drawable.device_plc);
								map.put("sm", ver6Sm);
								newvalue = ver6Value;
							} else if (deviceModelTemp.getVersion() == 7) {
								map.put("fireware_type", R.drawable.addscene_mul);
								map.put("sm", ver7Sm);
								newvalue = ver7Value;
							} else if (deviceModelTemp.getVersion() == 8) {
								map.put("fireware_type", R.drawable.add_scene_mic_muldevice);
								map.put("sm", ver8Sm);
								newvalue = ver8Value;
							} else if (deviceModelTemp.getVersion() == 9) {
								map.put("fireware_type", R.drawable.add_scene_fox);
								map.put("sm", ver9Sm);
								newvalue = ver9Value;
								
							} else if (deviceModelTemp.getVersion() == 50) {
								map.put("fireware_type", R.drawable.addscene_povos);
								map.put("sm", ver50Sm);
								newvalue = ver50Value;
							} else if (deviceModelTemp.getVersion() == 51) {
								map.put("fireware_type", R.drawable.addscene_povos);
								map.put("sm", ver51Sm);
								newvalue = ver51Value;
								
							} else if (deviceModelTemp.getVersion() == 60) {
								map.put("fireware_type", R.drawable.home_klight1);
								map.put("sm", ver60Sm);
								newvalue = ver60Value;
							} else if(deviceModelTemp.getVersion() == 61){
								map.put("fireware_type", R.drawable.add_doorbell);
								map.put("sm", ver61Sm);
								newvalue = ver61Value;
							} else if(deviceModelTemp.getVersion() == 62){
								map.put("fireware_type", R.drawable.add_doorbell);
								map.put("sm", ver62Sm);
								newvalue = ver62Value;
							} else if (deviceModelTemp.getVersion() == 70) {
								map.put("fireware_type", R.drawable.add_snj);
								map.put("sm", ver70Sm);
								newvalue = ver70Value;
							} else if (deviceModelTemp.getVersion() == 71) {
								map.put("fireware_type", R.drawable.add_bottle);
								map.put("sm", ver71Sm);
								newvalue = ver71Value;
							} else if (deviceModelTemp.getVersion() == 65) {
								map.put("fireware_type", R.drawable.add_kbulb);
								map.put("sm", ver65Sm);
								newvalue = ver65Value;
							} else{
								continue;
							}
							map.put("fireware_mac", v2mac);
							map.put("firewaretitle", MulDeviceUtil.getMulDeviceTitle(deviceModelTemp, ""));
							map.put("firewareold", v2old);
							map.put("firewarenew", newvalue);
							// Only the part before the first '-' of the current version is
							// compared, so 1.2-3 is checked as 1.2 against the new value 1.3. An
							// update sets isShowRed and leaves isNewest empty; otherwise isNewest
							// holds the latest-version text.
							if (DataUtil.hasNewVersion(v2old.split("-")[0], newvalue, false)) {
								isShowRed = true;
								map.put("isNewest", "");
							} else {
								map.put("isNewest", context.getResources().getString(R.string.the_latest_version_474));
							}
							allDeviceFirewareList.add(map);
						}
					}
					// After the loop the dialog is dismissed and the red-mark flag is saved as
					// isShow or notShow. The handler then gets 222 with obj "success" when any
					// update was found and "file" when none was.
					if (myDialog != null) {
						myDialog.dismiss();
					}
					Message msg1 = Message.obtain();
					msg1.what = 222;
					if (isShowRed) {
						LocalInfoUtil.saveValue(context, "fireware_isshow_red", "fireware_isshow_red", "isShow");
						msg1.obj = "success";
					} else {
						LocalInfoUtil.saveValue(context, "fireware_isshow_red", "fireware_isshow_red", "notShow");
						msg1.obj = "file";
					}
					firewareMessageHandler.sendMessage(msg1);
				}
			}, new MinaResponseTimeOutListener() {
				@Override
				public void doWhenTimeOut(IoSession session) {
					// On timeout the dialog is dismissed if it is showing and a timeout toast
					// appears. The handler gets no message, and allDeviceFirewareList keeps its
					// previous contents.
					if (myDialog != null && myDialog.isShowing()) {
						myDialog.dismiss();
					}
					Toast.makeText(context, context.getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
				}
			},false), outValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
