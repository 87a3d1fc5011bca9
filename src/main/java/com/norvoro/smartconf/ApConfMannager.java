/*
 * Sends Wi-Fi credentials and the phone's time zone to a device over a direct TCP connection and
 * reports the device's reply to a Handler. The constructor stores its arguments and immediately
 * starts ConfigThread. That thread picks the device address by product ID, writes the encrypted
 * message built by getSendMsg, half-closes the socket and reads one reply. The socket and both
 * stream fields are shared only with that thread, which closes them in its finally block. Success
 * arrives as SEARCH_SUCCESS with a JSON string in obj, and failure arrives as AP_CONFIG_FAIL.
 */
package com.norvoro.smartconf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norvoro.util.KonkeEncrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Locale;

public class ApConfMannager {
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	private Context context;
	private String ssid;
	private String passwd;
	private Handler handler;
	private String productId;
	private String connServerType;

	public ApConfMannager(Context context, Handler handler, String ssid,
			String passwd, String productId,String connServerType) {
		this.ssid = ssid;
		this.context = context;
		this.passwd = passwd;
		this.productId = productId;
		this.handler = handler;
		this.connServerType=connServerType;
		new ConfigThread().start();
	}

	/**
	 * Builds the plain text "phone%ssid%passwd%nopassword%name%GMT..." and, for the 8266 product
	 * only, appends "%" plus connServerType before passing it and its length to
	 * KonkeEncrypt.encryptData.
	 */
	private byte[] getSendMsg() {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		// Zone plus daylight offset in milliseconds: +5:30 gives 19800000, so hour is 5 and minute
		// is 19800 % 3600 / 60 = 30. For -3:30 both come out negative (-3 and -30), and Math.abs
		// strips the sign once unit has recorded it.
		int timezoneint = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		long hour = timezoneint / (1000 * 60 * 60);
		long minute = (timezoneint / 1000) % 3600 / 60;
		String hourStr = null;
		String minuteStr = null;
		String unit = "+";
		if (hour < 0) {
			unit = "-";
		}
		if (Math.abs(hour) < 10) {
			hourStr = "" + Math.abs(hour);
		} else {
			hourStr = Math.abs(hour) + "";
		}
		if (Math.abs(minute) < 10) {
			minuteStr = "0" + Math.abs(minute);
		} else {
			minuteStr = Math.abs(minute) + "";
		}
		// The hour is not zero-padded and a zero minute is dropped, so +8:00 yields "GMT+8" and
		// +5:30 yields "GMT+530".
		String timeZone = "GMT" + unit + hourStr + (minuteStr.equals("00")?"":minuteStr);
		int timezoneIndex = 0;
		for (int i = 0; i < CommonMap.TIME_ZONES.length; i++) {
			if (timeZone.equals(CommonMap.TIME_ZONES[i])) {
				timezoneIndex = i;
				break;
			}
		}
		String msg = "";
		if(productId.equals(CommonMap.PRODUCT_ID_8266)){
			String tmpMsg = "";
			tmpMsg += "%"+connServerType;
			msg = "phone%" + ssid + "%" + passwd + "%" + "nopassword"+ "%" + "name%" + timeZone +tmpMsg;
		}else{
			msg = "phone%" + ssid + "%" + passwd + "%" + "nopassword"+  "%" + "name%" + timeZone;
		}
		return KonkeEncrypt.encryptData("", "", CommonMap.DEVICE_OLD_ECODE_TYPE, msg, msg.length());
	}

	//AP配置的线程
	private class ConfigThread extends Thread {
		@Override
		public void run() {
			String deviceIP = null;
			// 根据产品ID选择设备的IP地址
			if(productId.equals(CommonMap.PRODUCT_ID_8266)){
				deviceIP = CommonMap.DEVICEIP_GENERATION_2;
			}else{
				deviceIP = CommonMap.DEVICEIP_GENERATION_1;
			}
			try {
				// 根据特定的IP地址和端口创建socket
				socket = new Socket(deviceIP, CommonMap.DEVICE_PORT);
				// 2秒超时
				socket.setSoTimeout(2000);
				// output
				outputStream = socket.getOutputStream();
				// 发送SSID,用户名密码等信息给设备
				outputStream.write(getSendMsg());
				// 刷新缓冲区
				outputStream.flush();
				// 关闭Socket输出流
				socket.shutdownOutput();
				// 配置完等待设备返回配置结果
				// 等待接收返回结果
				inputStream = socket.getInputStream();
				byte[] recvLanBuf = new byte[512];
				// A single read of at most 512 bytes is taken as the whole reply. If nothing
				// arrives within the 2 s timeout the read throws, and the IOException handler
				// reports AP_CONFIG_FAIL.
				int size_rec = inputStream.read(recvLanBuf);

				String recvStr = new String(KonkeEncrypt.decodeRecvData(recvLanBuf, size_rec));
				// Reply fields are '%'-separated. At least two fields give a JSON holding field 1
				// as mac. Five or more fields add fields 2 to 4 as password, device type and
				// encryption type.
				String dataArray[] = recvStr.split("%");
				if (dataArray.length > 1) {
					Message msg = Message.obtain();
					msg.obj = "{\"mac\":\"" + dataArray[1] + "\"}";
					if (dataArray.length > 4) {
						msg.obj = "{\"mac\":\"" + dataArray[1]
							+ "\",\"devicePasswd\":\"" + dataArray[2]
							+ "\",\"deviceType\":\"" + dataArray[3]
							+ "\", \"deviceEncryptType\":\""
							+ dataArray[4] + "\"}";
					}
					msg.what = CommonMap.SEARCH_SUCCESS;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = CommonMap.AP_CONFIG_FAIL;
					handler.sendMessage(msg);
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();

				Message msg = Message.obtain();
				msg.what = CommonMap.AP_CONFIG_FAIL;
				handler.sendMessage(msg);
			} finally {
				try {
					if (outputStream != null) {
						outputStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
					if (socket != null) {
						socket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
