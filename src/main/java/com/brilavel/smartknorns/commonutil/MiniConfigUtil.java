/*
 * Sends Wi‑Fi credentials to a device by broadcasting empty UDP packets whose lengths carry the
 * data. The constructor opens a socket with a 3‑second timeout and starts ConfigThread at once.
 * That thread works out the phone's time‑zone index, then repeatedly asks JniC for a list of
 * packet lengths built from the current BSSID, the password and that index, and sends them. It
 * stops when WirelessConfigureNewFragment.isConfigFinish turns true and then closes the socket.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.os.Handler;

import com.brilavel.smartknorns.fragment.WirelessConfigureNewFragment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Locale;

import smartplug.JniC;

public class MiniConfigUtil {
	private Context context;
	private Handler handler;
	private boolean isStop = false;
	private String tempMac;
	private DatagramSocket udpSocket;

	private String wifipwd;

	// The config frames are the same for every device type.
	public MiniConfigUtil(Context context, Handler handler, String wifipwd, String deviceType) {
		this.context = context;
		this.handler = handler;
		this.wifipwd = wifipwd;
		try {
			// The socket is shared with ConfigThread; if creation fails it stays null and the
			// thread's first send throws, which ends the thread.
			udpSocket = new DatagramSocket();
			// 设置超时3秒钟--可以自行定义
			udpSocket.setSoTimeout(3000);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		new ConfigThread().start();
	}

	private class ConfigThread extends Thread {
		/**
		 * 把时区用数组存起来
		 */
		private String[] timezones = new String[] { "GMT+0000", "GMT+0100",
				"GMT+0200", "GMT+0300", "GMT+0400", "GMT+0430", "GMT+0500",
				"GMT+0530", "GMT+0545", "GMT+0600", "GMT+0630", "GMT+0700",
				"GMT+0800", "GMT+0845", "GMT+0900", "GMT+0930", "GMT+1000",
				"GMT+1100", "GMT+1130", "GMT+1200", "GMT+1300", "GMT+1400",
				"GMT-0100", "GMT-0200", "GMT-0300", "GMT-0400", "GMT-0430",
				"GMT-0500", "GMT-0600", "GMT-0700", "GMT-0800", "GMT-0900",
				"GMT-0930", "GMT-1000", "GMT-1100" };

		// 每个数值表示要发送的空数据包长度，遇到0结束
		private void sendMsg(int[] bytes, InetAddress broadcastAddr)
				throws Exception {
			// Each entry is a payload size; the packet content is all zero bytes, so only the
			// lengths carry information.
			for (int b : bytes) {
				if (b == 0) {
					break;
				}
				byte[] byteMsg = new byte[b];
				DatagramPacket datapacket = new DatagramPacket(byteMsg,
						byteMsg.length, broadcastAddr, 15000);
				udpSocket.send(datapacket);
			}
			// The 80 ms pause after each full list paces the loop in run, which otherwise resends
			// with no delay.
			sleep(80);
		}

		@Override
		public void run() {
			try {
				String broadGateway = DataUtil.getGateWay(context);
				InetAddress broadcastAddr = InetAddress
						.getByName(CommonMap.address(broadGateway));
				JniC jnic = new JniC();
				/**
				 * 用于判断时区
				 */
				Calendar cal = Calendar.getInstance(Locale.getDefault());

				// Both offsets are in milliseconds, and the DST part is added so summer time
				// shifts the result.
				int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
				int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
				String symbol = "";
				// 未匹配到时区时为数组长度
				int time = timezones.length;

				int hours = (zoneOffset + dstOffset) / (60 * 60 * 1000);
				// Example: +5:30 is 19800000 ms, giving hours 5 and minutes 30, so "GMT+0530" and
				// index 7. For −3:30 the result is "GMT-0330", which is not in the table, so time
				// stays 35.
				int minutes = (zoneOffset + dstOffset) / (1000) % (60 * 60) / (60);

				if (hours < 0) {
					symbol = "-";
				} else {
					symbol = "+";
				}

				String hoursStr = "";
				String minutesStr = "";

				if (Math.abs(hours) < 10) {
					hoursStr = "0" + Math.abs(hours);
				} else {
					hoursStr = Math.abs(hours) + "";
				}
				if (Math.abs(minutes) < 10) {
					minutesStr = "0" + Math.abs(minutes);
				} else {
					minutesStr = Math.abs(minutes) + "";
				}

				String timezone = "GMT" + symbol + hoursStr + minutesStr;
				for (int i = 0; i < timezones.length; i++) {
					if (timezone.equals(timezones[i])) {
						time = i;
						break;
					}
				}
				// Runs until the fragment's static flag is set, with no retry limit; the BSSID is
				// read on every pass, so a network change shows up in the next list.
				while (true) {
					LogUtil.logMsg(context, "---"+WirelessConfigureNewFragment.isConfigFinish);
					if (WirelessConfigureNewFragment.isConfigFinish) {
						break;
					}
						String bssid = DataUtil.getWifiMac(context);
						int[] bssids = jnic.PackageConfigData(bssid, wifipwd,
								time);
						sendMsg(bssids, broadcastAddr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (udpSocket != null) {
					udpSocket.close();
				}
			}
		}
	}
}
