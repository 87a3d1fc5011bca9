/*
 * Static helpers that store a configured device locally, give it a default name, report its
 * pairing to the server and bind it to the signed-in user's account. Binding records a failure
 * entry before it sends the request and removes that entry only when the reply reports success, so
 * a bind that never completes stays on record.
 */
package com.brilavel.smartknorns.activity.config.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.database.dao.BindFailRecordDao;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.BindFailRecordModel;
import com.brilavel.smartknorns.database.model.DeviceModel;

public class DeviceSupport{
	/**
	 * 初始化设备名称
	 */
	public static void initDeviceName(Context context, String mac) {
		// Reads the stored row by MAC and writes it back with its default name set from the
		// context.
		DeviceModel dm = DeviceDao.getDeviceByMac(context, mac);
		dm.setDefaultName(context);
		DeviceDao.updateDevice(context, dm);
	}

	/**
	 * 保存设备到朋友列表
	 */
	public static void saveDeviceFriendsToServe(Context context, String mac) {
		String usermac = NetUtil.getMacAddress(context);
		// The phone's MAC and the device MAC are joined with "_" before encoding, so the server
		// can pair the two.
		String connectByte = usermac + "_" + mac;
		try {
			// No reply is awaited; any exception is printed and swallowed, so callers never learn
			// of a failed send.
			MinaUtil.sendMsgWithNoResponse(null, "saveFriends:" + EncryptUtil.minaEncode(connectByte));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从主配页面添加设备时调用，绑定设备到用户账户
	 * @param deviceMac 要绑定的设备的Mac
	 * @param record 绑定失败记录，没有时传null
	 */
	public static void mainBindDevice(final Context context, final String deviceMac, BindFailRecordModel record){
		DeviceModel deviceMyBean = DeviceDao.getDeviceByMac(context, deviceMac);
		// A device not saved locally cannot be bound, so the method returns without recording
		// anything.
		if(deviceMyBean == null){
			return;
		}
		final String userid = LocalInfoUtil.getValueFromSP(context, "userinfo", "userid");
		String macAddress = NetUtil.getMacAddress(context);

		// 将设备先添加到绑定失败记录表中，绑定成功后再删除
		if(record == null){
			record = new BindFailRecordModel();
			record.setMac(deviceMac);
			record.setFlag("main");
			BindFailRecordDao.saveDevice(context, record);
		}

		// 开始绑定
		MinaService service = new MinaService(context, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// 此处msg.obj为string类型的返回消息
				if (msg.what == 133) {
					String response = (String) msg.obj;
					if (response.contains("success")) {
						// 绑定设备成功,不管之前是否设定过，无论如何都要把绑定失败记录删掉
						BindFailRecordDao.deleteDeviceByMac(context, deviceMac);
					}
				}
				// Returning false lets the Handler's own message handling run as well.
				return false;
			}
		}), deviceMyBean, userid, macAddress);
		service.requestMina(33);
	}

	/**
	 * 把已配置好的设备，保存到数据库里
	 * @param context
	 * @param mac 要保存的设备的MAC
	 * @param type 设备类型
	 * @param devEncryptType
	 * @param password 设备密码
	 * @param status
	 * @param ip 设备的IP地址
	 * @param port 设备的端口
	 */
	public static  void saveDevice(Context context, String mac, int type,String devEncryptType,String password, String status,
								   String ip, String port){

		DeviceModel deviceMyBean = DeviceDao.getDeviceByMac(context, mac);
		// Both branches set the same fields; the only difference is whether the row is inserted or
		// updated, so an existing device is fully overwritten.
		if(deviceMyBean == null){
			deviceMyBean = new DeviceModel();
			deviceMyBean.setMac(mac);
			deviceMyBean.setStatus(status);
			deviceMyBean.setIp(ip);
			deviceMyBean.setPort(port);
			deviceMyBean.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
			deviceMyBean.setFlag("new");
			deviceMyBean.setShortCutExists("on");
			deviceMyBean.setTime(System.currentTimeMillis());
			deviceMyBean.setVersion(type);
			deviceMyBean.setDefaultName(context);
			deviceMyBean.setPassword(password);
			deviceMyBean.setIsAuth("y");
			DeviceDao.saveDevice(context, deviceMyBean);

		}else{
			deviceMyBean.setMac(mac);
			deviceMyBean.setStatus(status);
			deviceMyBean.setIp(ip);
			deviceMyBean.setPort(port);
			deviceMyBean.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
			deviceMyBean.setFlag("new");
			deviceMyBean.setShortCutExists("on");
			deviceMyBean.setTime(System.currentTimeMillis());
			deviceMyBean.setVersion(type);
			deviceMyBean.setDefaultName(context);
			deviceMyBean.setPassword(password);
			deviceMyBean.setIsAuth("y");
			DeviceDao.updateDevice(context, deviceMyBean);
		}
	}
}
