/*
 * Listens on a UDP socket for device broadcasts, decodes each datagram through JniC, and records
 * the sender as a DeviceModel row in the FinalDb store. A stored MAC has its ip, status and time
 * refreshed. An unseen MAC becomes a new row, saved at once or only after it is added to the XMPP
 * roster, depending on DataUtil.checkMac. The loop runs until stopThread sets the flag or receive
 * throws.
 */
package com.brilavel.smartplugcronus.util;

import android.content.Context;

import com.brilavel.smartplugcronus.model.DeviceModel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import smartplug.JniC;

public class ReceiverThread extends Thread{
	private Context context;

	private DatagramSocket datagramSocket;
	// 线程停止控制
	private volatile boolean stop = false;
	/**
	 * Opened from the context in each constructor and used for every lookup, update and save in
	 * run.
	 */
	FinalDb db;

	public ReceiverThread(DatagramSocket socket, Context context) {
		super();
		this.datagramSocket = socket;
		this.context = context;
		db=FinalDb.create(context);
	}
	public ReceiverThread(DatagramSocket socket, Context context,List<Map<String, Object>> serverlist) {
		super();
		this.datagramSocket = socket;
		this.context = context;
		db=FinalDb.create(context);
	}
	
	public void run() {
		// The flag is read only between packets, so a thread blocked in receive sees stopThread
		// only after the next datagram arrives or the socket fails.
		while (!stop) {
			byte[] container = new byte[1024];
			DatagramPacket datagramPacket = new DatagramPacket(container,
					container.length);
			try {
				// If receive throws, the thread stops listening.
				datagramSocket.receive(datagramPacket);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			int len = datagramPacket.getLength();
			String backMsg = new String("");
			JniC j = new JniC();
			backMsg = j.AnalyzeRecvData(container, len);
			if (backMsg == null) {
				continue;
			}
			// The decoded text is split on '%'. Index 1 is used as the MAC, 2 as the password and
			// 3 as the status, so replies with fewer than four fields are dropped.
			String[] data = backMsg.split("%");
			if (data.length < 4) {
				continue;
			}
			// When no host name is resolved, toString gives "/" followed by the literal address,
			// so dropping the first character leaves the bare address.
			String ip_addr_o = datagramPacket.getAddress().toString();
			String ip_addr = ip_addr_o.substring(1, ip_addr_o.length());
			String port = Integer.toString(datagramPacket.getPort());
			// Stored in milliseconds since the epoch.
			long nowSecond = ((new Date()).getTime());
			//网络设备
			List<DeviceModel> devicelist = db.findAllByWhere(DeviceModel.class, "mac='"+data[1].replace("'", "''")+"'");
			if(devicelist!=null && devicelist.size()>0){
				// A device that is already known gets its time, ip and status refreshed.
				DeviceModel deviceModel = devicelist.get(0);
				deviceModel.setIp(ip_addr);
				deviceModel.setStatus(data[3]);
				deviceModel.setTime(nowSecond);
				db.update(deviceModel);
			}else{
				DeviceModel deviceModel = new DeviceModel();
				deviceModel.setMac(data[1]);
				deviceModel.setIp(ip_addr);
				deviceModel.setStatus(data[3]);
				deviceModel.setName(data[1]);
				deviceModel.setFlag("new");
				deviceModel.setPassword(data[2]);
				deviceModel.setTime(nowSecond);
				deviceModel.setShortCutExists("off");
				deviceModel.setIsOnline(1);
				deviceModel.setIsDirect(0);
				deviceModel.setVersion(DataUtil.checkMac(data[1]));
				// A checkMac result of 1 saves the device at once. Any other result saves it only
				// after an authenticated connection accepts the roster entry. When the connection
				// is missing or createEntry throws, nothing is stored, and a later broadcast from
				// the same MAC reaches this branch again.
				if(DataUtil.checkMac(data[1])==1){
					db.save(deviceModel);
				}else{
					String phoneMac = NetUtil.getMacAddress(context);
					phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
					XMPPConnection connection = XMPPUtil.connection;
					if(connection !=null && connection.isAuthenticated())
					{
						Roster roster = connection.getRoster();
						try {
							// 添加好友
							roster.createEntry(deviceModel.getMac()+"@"+"device-host.example", deviceModel.getMac(), null);
							db.save(deviceModel);
						} catch (XMPPException e) {
							e.printStackTrace();
						}
						
					}
				}
			}

		}
	}

	/**
	 * 停止线程
	 */
	public void stopThread() {
		this.stop = true;
	}

}
