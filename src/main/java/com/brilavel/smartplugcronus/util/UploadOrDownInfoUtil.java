/*
 * Syncs the user's linkages, devices and shortcuts between the local afinal FinalDb database and a
 * server reached through MinaSSLUtil. Upload and request methods read the user id from the
 * "userinfo" shared preferences and build a JSON envelope of the form {method, data}. They hand it
 * to a new MinaSSLUtil together with the caller's listener, which receives the reply. The download
 * methods take that reply text and parse it. They check that "res" names the expected method, and
 * only then read "datalist" and rewrite the matching local table. downloadShortcut keeps only
 * shortcuts whose MAC is already a stored device, so devices must be downloaded before shortcuts.
 */
package com.brilavel.smartplugcronus.util;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Message;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.LinkageDetailDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.fragment.SetinfoFragment;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaSSLReceiveListener;
import com.brilavel.smartplugcronus.minautil.MinaSSLUtil;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.LinkageDetailModel;
import com.brilavel.smartplugcronus.model.LinkageModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;

import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传下载info信息工具类
 */
public class UploadOrDownInfoUtil {

	/**
	 * 上传联动信息
	 */
	public static void updateLinkage(Context mContext, MinaSSLReceiveListener mr) {
		// The whole upload sits in one try, so any JSON or database exception is printed and
		// nothing is sent.
		try {
			String userid = LocalInfoUtil.getValueFromSP(mContext, "userinfo", "userid");
			FinalDb db = FinalDb.create(mContext);
			List<LinkageModel> linkages = db.findAll(LinkageModel.class);
			JSONArray jsonArray = new JSONArray();
			// Each stored linkage becomes one JSON object; an empty table sends an empty data
			// array.
			for (LinkageModel linkage : linkages) {
				JSONObject cmObject = new JSONObject();
				cmObject.put("linkageNum", linkage.getLinkageNum());
				cmObject.put("addtime", LinkageUtil.getData(linkage.getAddtime()));
				cmObject.put("hasTimer", LinkageUtil.getData(linkage.getHasTimer()));
				cmObject.put("hasTemp", LinkageUtil.getData(linkage.getHasTemp()));
				cmObject.put("hasHum", LinkageUtil.getData(linkage.getHasHum()));
				cmObject.put("hasLum", LinkageUtil.getData(linkage.getHasLum()));
				cmObject.put("hasBody", LinkageUtil.getData(linkage.getHasBody()));
				cmObject.put("isDo", LinkageUtil.getData(linkage.getIsDo()));
				cmObject.put("needPush", LinkageUtil.getData(linkage.getNeedPush()));

				JSONArray cJsonArray = new JSONArray();
				// Details are matched by linkageId equal to the linkage's sceneId, quoted by
				// sqlEscapeString; for example, sceneId 3 gives the clause linkageId='3'.
				List<LinkageDetailModel> ldms = LinkageDetailDao.getLinkageBySearch(mContext, "linkageId=" + DatabaseUtils.sqlEscapeString(String.valueOf(linkage.getSceneId())));
				// Only the first matching detail is sent; with no match the details array stays
				// empty but is still attached.
				if (ldms != null && ldms.size() > 0) {
					LinkageDetailModel ldm = ldms.get(0);
					JSONObject cJsonObject = new JSONObject();
					cJsonObject.put("mac", LinkageUtil.getData(ldm.getMac()));
					cJsonObject.put("pwd", LinkageUtil.getData(ldm.getPwd()));
					// Temperature and humidity fields pass a second argument ("up_temp"/"up_hum")
					// to getData; downLinkage passes "temp"/"hum" for the same fields.
					cJsonObject.put("temp1", LinkageUtil.getData(ldm.getTemp1(), "up_temp"));
					cJsonObject.put("temp2", LinkageUtil.getData(ldm.getTemp2(), "up_temp"));
					cJsonObject.put("temp3", LinkageUtil.getData(ldm.getTemp3(), "up_temp"));
					cJsonObject.put("temp4", LinkageUtil.getData(ldm.getTemp4(), "up_temp"));
					cJsonObject.put("hum1", LinkageUtil.getData(ldm.getHum1(), "up_hum"));
					cJsonObject.put("hum2", LinkageUtil.getData(ldm.getHum2(), "up_hum"));
					cJsonObject.put("lum1", LinkageUtil.getData(ldm.getLum1()));
					cJsonObject.put("lum2", LinkageUtil.getData(ldm.getLum2()));
					cJsonObject.put("lum3", LinkageUtil.getData(ldm.getLum3()));
					cJsonObject.put("body1", LinkageUtil.getData(ldm.getBody1()));
					cJsonObject.put("body2", LinkageUtil.getData(ldm.getBody2()));
					cJsonObject.put("body3", LinkageUtil.getData(ldm.getBody3()));
					cJsonObject.put("repart", LinkageUtil.getData(ldm.getRepart()));
					cJsonObject.put("timer1", LinkageUtil.getData(ldm.getTimer1()));
					cJsonObject.put("timer2", LinkageUtil.getData(ldm.getTimer2()));
					cJsonObject.put("timer3", "");
					cJsonObject.put("timer4", LinkageUtil.getData(ldm.getTimer4()));
					cJsonObject.put("timer5", LinkageUtil.getData(ldm.getTimer5()));
					cJsonObject.put("timer6", LinkageUtil.getData(ldm.getTimer6()));
					cJsonObject.put("timer7", LinkageUtil.getData(ldm.getTimer7()));
					cJsonObject.put("isPoint", LinkageUtil.getData(ldm.getIsPoint()));

					cJsonArray.put(cJsonObject);

				}

				cmObject.put("details", cJsonArray);

				// 设置联动编号
				cmObject.put("sceneid", linkage.getSceneId());
				jsonArray.put(cmObject);
			}

			// The inner {userid, data} object is turned into a string and stored as the "data"
			// value, so the server receives the payload as JSON text inside the outer envelope.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userid", userid);
			jsonObject.put("data", jsonArray);
			JSONObject jObject = new JSONObject();
			jObject.put("method", "uploadLinkage");
			jObject.put("data", jsonObject.toString());
			// 数据含设备密码，只记录方法名
			LogUtil.logMsg(mContext, "updatata======uploadLinkage");
			// A fresh MinaSSLUtil is used per call; the server's answer reaches the caller only
			// through mr.
			MinaSSLUtil minaSSLUtil = new MinaSSLUtil(mContext);
			minaSSLUtil.sendSSLMsg(jObject.toString(), mr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects msg to hold "res", itself JSON text with a "method" field, plus "datalist" with
	 * "linkages" and "linkageDetails" arrays.
	 */
	public static void downLinkage(Context context, String msg) {
		FinalDb db = FinalDb.create(context);
		// 数据含设备密码，只记录长度
		LogUtil.logMsg(context, "downMsg length =======" + (msg != null ? msg.length() : 0));
		try {
			JSONObject jsonObject = new JSONObject(msg);
			// get throws when "res" is missing, and the catch below ends the method; appending ""
			// turns the value into text, and an empty string returns early.
			String string = jsonObject.get("res") + "";
			if (string == null || "".equals(string)) {
				return;
			} else {
				JSONObject jObject = new JSONObject(string);
				String method = jObject.get("method") + "";
				// Replies for any other method are ignored, so this can be called with whatever
				// the listener received.
				if ("downLinkage".equals(method)) {
					JSONObject datalistJson = new JSONObject(jsonObject.get("datalist").toString());
					JSONArray linkagelistJson = new JSONArray(datalistJson.get("linkages").toString());
					JSONArray linkageDetailListJson = new JSONArray(datalistJson.get("linkageDetails").toString());
					// 删除本地联动表
					if (linkagelistJson.length() != 0) {
						db.deleteAll(LinkageModel.class);
					}
					// 删除本地联动表详情
					if (linkageDetailListJson.length() != 0) {
						db.deleteAll(LinkageDetailModel.class);
					}

					for (int i = 0; i < linkagelistJson.length(); i++) {
						JSONObject nObject = (JSONObject) linkagelistJson.get(i);
						LinkageModel lm = new LinkageModel();
						lm.setAddtime(nObject.getString("addtime"));
						lm.setHasBody(nObject.getString("hasBody"));
						lm.setHasHum(nObject.getString("hasHum"));
						lm.setHasTemp(nObject.getString("hasTemp"));
						lm.setHasLum(nObject.getString("hasLum"));
						lm.setHasTimer(nObject.getString("hasTimer"));
						// A non-numeric id throws here and ends the import at this record, leaving
						// the earlier records saved after the delete.
						lm.setId(Integer.parseInt(nObject.getString("id")));
						lm.setLinkageNum(nObject.getString("linkageNum"));
						lm.setSceneId(nObject.getString("sceneId"));
						// 老用户的情况，没有isDo，避免为空
						if (nObject != null && nObject.toString().contains("\"isDo\"")) {
							lm.setIsDo(nObject.getString("isDo"));
						} else {
							lm.setIsDo("isDo");
						}

						// A non-empty needPush also posts a message carrying the whole JSON object
						// to SetinfoFragment's static handler before it is stored; a missing key
						// stores "n".
						if (nObject != null && nObject.toString().contains("\"needPush\"")) {
							String pushState = nObject.getString("needPush");
							LogUtil.logMsg(context, "uuuuuuuuuuu====pushState" + pushState);
							if (pushState != null && (!"".equals(pushState))) {
								Message m = Message.obtain();
								m.what = 11111;
								m.obj = nObject;
								SetinfoFragment.handler.sendMessage(m);
							}
							lm.setNeedPush(nObject.getString("needPush"));
						} else {
							lm.setNeedPush("n");
						}
						// saveWithId keeps the server's id as the row id instead of letting the
						// database assign one.
						db.saveWithId(lm);
					}
					for (int i = 0; i < linkageDetailListJson.length(); i++) {
						JSONObject nObject = (JSONObject) linkageDetailListJson.get(i);
						LinkageDetailModel ldm = new LinkageDetailModel();
						ldm.setBody1(nObject.getString("body1"));
						ldm.setBody2(nObject.getString("body2"));
						ldm.setBody3(nObject.getString("body3"));
						// Humidity and temperature values pass through getData with "hum"/"temp";
						// the other fields are stored as received.
						ldm.setHum1(LinkageUtil.getData(nObject.getString("hum1"), "hum"));
						ldm.setHum2(LinkageUtil.getData(nObject.getString("hum2"), "hum"));
						ldm.setId(Integer.parseInt(nObject.getString("id")));
						ldm.setIsPoint(nObject.getString("isPoint"));
						// The detail's linkageId is taken from its sceneId, which is the key
						// updateLinkage later uses to look details up.
						ldm.setLinkageId(nObject.getString("sceneId"));
						ldm.setLum1(nObject.getString("lum1"));
						ldm.setLum2(nObject.getString("lum2"));
						ldm.setLum3(nObject.getString("lum3"));
						ldm.setMac(nObject.getString("mac"));
						ldm.setPwd(nObject.getString("pwd"));
						ldm.setRepart(nObject.getString("repart"));
						ldm.setTemp1(LinkageUtil.getData(nObject.getString("temp1"), "temp"));
						ldm.setTemp2(LinkageUtil.getData(nObject.getString("temp2"), "temp"));
						ldm.setTemp3(LinkageUtil.getData(nObject.getString("temp3"), "temp"));
						ldm.setTemp4(LinkageUtil.getData(nObject.getString("temp4"), "temp"));
						ldm.setTimer1(nObject.getString("timer1"));
						ldm.setTimer2(nObject.getString("timer2"));
						ldm.setTimer4(nObject.getString("timer4"));
						ldm.setTimer5(nObject.getString("timer5"));
						ldm.setTimer6(nObject.getString("timer6"));
						ldm.setTimer7(nObject.getString("timer7"));
						db.saveWithId(ldm);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each put block has its own try, so a failed field leaves a partial object and the message is
	 * still sent.
	 */
	public static void uploadDevice(Context mContext, MinaSSLReceiveListener mr) {
		String userid = LocalInfoUtil.getValueFromSP(mContext, "userinfo", "userid");
		FinalDb db = FinalDb.create(mContext);
		List<DeviceModel> deviceModels = db.findAll(DeviceModel.class);
		JSONArray jsonArray = new JSONArray();
		for (DeviceModel deviceModel : deviceModels) {
			JSONObject cmObject = new JSONObject();
			try {
				cmObject.put("deviceMac", deviceModel.getMac());
				cmObject.put("deviceName", deviceModel.getName());
				// The device version is sent as deviceType; downloadDeivce reads deviceType back
				// into the version.
				cmObject.put("deviceType", deviceModel.getVersion());
				cmObject.put("devicePwd", deviceModel.getPassword());
			} catch (Exception e) {
			}
			jsonArray.put(cmObject);
		}

		JSONObject jsonObject = new JSONObject();
		try {
			// The key here is "userId", while the linkage upload and the request messages use
			// "userid".
			jsonObject.put("userId", userid + "");
			jsonObject.put("deviceInfo", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("method", "uploadDevice");
			jObject.put("data", jsonObject.toString());
		} catch (Exception e) {
		}
		// 数据含设备密码，只记录方法名
		LogUtil.logMsg(mContext, "updatata======uploadDevice");
		MinaSSLUtil minaSSLUtil = new MinaSSLUtil(mContext);
		minaSSLUtil.sendSSLMsg(jObject.toString(), mr);
	}

	public static void uploadShortcut(Context mContext, MinaSSLReceiveListener mr) {
		String userid = LocalInfoUtil.getValueFromSP(mContext, "userinfo", "userid");

		// Shortcut title is sent as deviceName; downloadShortcut writes deviceName back into both
		// title and deviceTitle.
		List<ShortCutModel> deviceModels = ShortcutDao.getDeviceAll(mContext);
		LogUtil.logMsg(mContext, "======deviceModels.size=========" + deviceModels.size());
		JSONArray jsonArray = new JSONArray();
		for (ShortCutModel deviceModel : deviceModels) {
			LogUtil.logMsg(mContext, "======deviceModel.getDeviceMa=========" + deviceModel.getDeviceMac());
			JSONObject cmObject = new JSONObject();
			try {
				cmObject.put("deviceMac", deviceModel.getDeviceMac());
				cmObject.put("deviceName", deviceModel.getTitle());
			} catch (Exception e) {
			}
			jsonArray.put(cmObject);
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userid + "");
			jsonObject.put("deviceInfo", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("JsonObject=========" + jsonObject.toString());

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("method", "uploadShortcutDevice");
			jObject.put("data", jsonObject.toString());
		} catch (Exception e) {
		}
		LogUtil.logMsg(mContext, "updatata======" + jObject.toString());
		MinaSSLUtil minaSSLUtil = new MinaSSLUtil(mContext);
		minaSSLUtil.sendSSLMsg(jObject.toString(), mr);
	}

	/**
	 * Reply layout matches downLinkage, except that "datalist" is directly an array of device
	 * objects.
	 */
	public static void downloadDeivce(Context context, MinaHandler minaHandler, String msg) {
		FinalDb db = FinalDb.create(context);
		// 数据含设备密码，只记录长度
		LogUtil.logMsg(context, "downMsg length =======" + (msg != null ? msg.length() : 0));

		try {
			JSONObject jsonObject = new JSONObject(msg);
			String string = jsonObject.get("res") + "";
			if (string == null || "".equals(string)) {
				return;
			} else {
				JSONObject jObject = new JSONObject(string);
				String method = jObject.get("method") + "";
				if ("downDevice".equals(method)) {
					JSONArray jsonArray = new JSONArray(jsonObject.get("datalist").toString());
					// The device table is cleared only when the server list is non-empty; an empty
					// list keeps the local devices.
					if (jsonArray.length() != 0) {
						db.deleteAll(DeviceModel.class);
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject nObject = (JSONObject) jsonArray.get(i);
						DeviceModel deviceModel = new DeviceModel();
						deviceModel.setMac(nObject.getString("deviceMac") + "");
						deviceModel.setName(nObject.getString("deviceName") + "");

						// A missing, empty or "null" password becomes "nopassword"; org.json's
						// getString returns "null" for a JSON null, so {"devicePwd":null} also
						// stores "nopassword".
						if (nObject != null && nObject.toString().contains("\"devicePwd\"")) {
							if ((nObject.getString("devicePwd") + "").equals("") || (nObject.getString("devicePwd") + "").equals("null")) {
								deviceModel.setPassword("nopassword");
							} else {
								deviceModel.setPassword(nObject.getString("devicePwd") + "");
							}
						} else {
							deviceModel.setPassword("nopassword");
						}
						// Downloaded devices get fixed local defaults; the shortcut flag starts
						// "off" and downloadShortcut sets it "on".
						deviceModel.setFlag("new");
						deviceModel.setIsOnline(1);
						deviceModel.setStatus("");
						deviceModel.setShortCutExists("off");

						// 设置型号，兼容老版本
						if ((nObject.getString("deviceMac") + "").startsWith("00:15")) {
							deviceModel.setVersion(1);
						} else {
							deviceModel.setVersion(2);
						}

						if (nObject != null && nObject.toString().contains("\"deviceType\"")) {
							if (!((nObject.getString("deviceType") + "").equals("") || (nObject.getString("deviceType") + "").equals("null"))) {
								deviceModel.setVersion(Integer.parseInt(nObject.getString("deviceType") + ""));
							}
						}

						NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase(Locale.ENGLISH);

						// A device is saved only if its MAC is not already stored, so a repeated
						// MAC later in the same list is skipped.
						DeviceModel dm = DeviceDao.getDeviceByMac(context, deviceModel.getMac());
						if (dm == null) {
							DeviceDao.saveDevice(context, deviceModel);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reply layout as downloadDeivce, with "datalist" an array of {deviceMac, deviceName}
	 * objects.
	 */
	public static void downloadShortcut(final Context context, String msg) {
		FinalDb db = FinalDb.create(context);

		LogUtil.logMsg(context, "downMsg =======" + msg);
		try {
			JSONObject jsonObject = new JSONObject(msg);
			String string = jsonObject.get("res") + "";
			if (string == null || "".equals(string)) {
				return;
			} else {
				JSONObject jObject = new JSONObject(string);
				String method = jObject.get("method") + "";
				if ("downShortcutDevice".equals(method)) {
					JSONArray jsonArray = new JSONArray(jsonObject.get("datalist").toString());
					LogUtil.logMsg(context, "short jsonArray.length()===" + jsonArray.length());
					// 更新前清空本地快捷方式
					if (jsonArray.length() != 0) {
						db.deleteAll(ShortCutModel.class);
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject nObject = (JSONObject) jsonArray.get(i);
						String mac = nObject.getString("deviceMac") + "";
						// Entries whose MAC has no local device are dropped, which is why devices
						// must be downloaded first.
						DeviceModel dm = DeviceDao.getDeviceByMac(context, mac);
						if (dm != null) {
							ShortCutModel deviceModel = new ShortCutModel();
							deviceModel.setDeviceMac(nObject.getString("deviceMac") + "");
							deviceModel.setTitle(nObject.getString("deviceName") + "");
							deviceModel.setShortcutType("device");
							deviceModel.setIsOnline(1);
							deviceModel.setRelatedid(dm.getId());
							// The order number is the array index, counting dropped entries, so
							// gaps can appear; if entry 1 is dropped, the saved orders are 0 and
							// 2.
							deviceModel.setOrderNo(i);

							// 按型号设置图标
							if (dm.getVersion() == 1) {
								deviceModel.setIcon(R.drawable.home_plug_online_icon);
							} else if (dm.getVersion() == 2) {
								deviceModel.setIcon(R.drawable.home_plug_generation2_icon);
							} else {
								deviceModel.setIcon(R.drawable.home_plug_generation3_icon);
							}

							deviceModel.setDeviceTitle(nObject.getString("deviceName") + "");

							// The device is fetched again by the same MAC, marked as having a
							// shortcut and renamed to the shortcut's name. The shortcut's
							// relatedid is then set to that device's id.
							DeviceModel scm = DeviceDao.getDeviceByMac(context, nObject.getString("deviceMac") + "");
							if (scm != null) {
								scm.setShortCutExists("on");
								scm.setName(deviceModel.getDeviceTitle());
								DeviceDao.updateDevice(context, scm);
								deviceModel.setRelatedid(scm.getId());
							}

							ShortcutDao.saveShortcut(context, deviceModel);
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the uploads, "data" here is a nested JSON object rather than a string; the reply goes
	 * to mr and is meant for downloadDeivce.
	 */
	public static void sendDownDeviceMsg(Context context, MinaSSLReceiveListener mr) {
		String userid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");

		// 向服务器发送查询设备信息
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("method", "downDevice");
			JSONObject userInfo = new JSONObject();
			userInfo.put("userid", userid);
			jsonObject.put("data", userInfo);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		LogUtil.logMsg(context, "updatata======" + jsonObject.toString());
		MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
		minaSSLUtil.sendSSLMsg(jsonObject.toString(), mr);
	}

	/**
	 * Same request layout as sendDownDeviceMsg; the reply is meant for downloadShortcut.
	 */
	public static void sendDownShortcutMsg(Context context, MinaSSLReceiveListener mr) {
		String userid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method", "downShortcutDevice");
			JSONObject userInfo = new JSONObject();
			userInfo.put("userid", userid);
			jsonObject.put("data", userInfo);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		LogUtil.logMsg(context, "updatata======" + jsonObject.toString());
		MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);
		minaSSLUtil.sendSSLMsg(jsonObject.toString(), mr);
	}

	public static void sendDownLinkageMsg(Context context, MinaSSLReceiveListener mr) {
		String userid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
		// 向服务器发送查询联动信息

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method", "downLinkage");
			JSONObject userInfo = new JSONObject();
			userInfo.put("userid", userid);
			// The request always asks with sceneid "1"; the reply is meant for downLinkage.
			userInfo.put("sceneid", "1");

			jsonObject.put("data", userInfo);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		LogUtil.logMsg(context, "updatata======" + jsonObject.toString());
		MinaSSLUtil minaSSLUtil = new MinaSSLUtil(context);

		minaSSLUtil.sendSSLMsg(jsonObject.toString(), mr);
	}

}
