/*
 * Listens on a UDP socket for device replies and records each sender in the local device table.
 * The native JniC helper decodes each datagram into a "%"-separated string. The MAC field keys a
 * lookup: a matching row is updated in place, and an unknown MAC becomes a new row. The loop ends
 * once stopThread has set the flag and the next receive returns, or when the socket is closed.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;

import com.brilavel.smartknorns.database.model.DeviceModel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import smartplug.JniC;

/**
 * this class for receive device send back..
 */
public class ReceiverThread extends Thread {

	/**
	 * Volatile so a stopThread call from another thread is seen here. It is checked only between
	 * datagrams, so a blocked receive keeps the thread alive until a packet arrives or the socket
	 * closes.
	 */
	private volatile boolean stop = false;
	private DatagramSocket datagramSocket;
	private Context context;
	FinalDb db;

	public ReceiverThread(DatagramSocket datagramSocket, Context context) {
		this.datagramSocket = datagramSocket;
		this.context = context;
		db = FinalDb.create(context);
	}
	
	public ReceiverThread(DatagramSocket datagramSocket, Context context, List<Map<String, Object>> list) {
		this.datagramSocket = datagramSocket;
		this.context = context;
		db = FinalDb.create(context);
	}

	public void run() {

		while (!stop) {

			// A fresh 1024-byte buffer is used on each pass; under DatagramPacket rules, any
			// longer datagram is cut to this size.
			byte[] data = new byte[1024];
			DatagramPacket packet = new DatagramPacket(data, data.length);

			try {
				datagramSocket.receive(packet);
			} catch (IOException e) {
				e.printStackTrace();
				// Closing the socket from outside makes receive throw. This check turns that into
				// an exit instead of an endless run of failures.
				if (datagramSocket.isClosed()) {
					break;
				}
				continue;
			}

			int receiveDataLength = packet.getLength();

			// Fields split on "%". Index 1 is used as the MAC, 2 as the password and 3 as the
			// status, so a reply with fewer than four fields is skipped.
			String[] dataList = new JniC().AnalyzeRecvData(data, receiveDataLength).split("%");
			if (dataList.length < 4) {
				continue;
			}

			String addrStr = packet.getAddress().toString();
			// InetAddress.toString yields "hostname/address". For a received packet the hostname
			// part is empty, so dropping the first character leaves the bare address.
			String ip = addrStr.substring(1, addrStr.length());

			String port = Integer.toString(packet.getPort());

			long time = new Date().getTime();

			// Single quotes in the MAC are doubled so the value stays inside the quoted literal of
			// the where clause.
			List<DeviceModel> models = db.findAllByWhere(DeviceModel.class, "mac='"+dataList[1].replace("'", "''")+"'");
			// A known device gets its last-seen time, IP and status refreshed. Its name is left
			// as stored.
			if(models != null && models.size() > 0){
				DeviceModel model = models.get(0);
				model.setIp(ip);
				model.setStatus(dataList[3]);
				model.setTime(time);
				db.update(model);
			}else{
				DeviceModel model = new DeviceModel();
				model.setMac(dataList[1]);
				model.setIp(ip);
				model.setStatus(dataList[3]);
				model.setName(dataList[1]);
				
				model.setFlag("new");
				model.setPassword(dataList[2]);
				model.setTime(time);
				model.setShortCutExists("off");
				model.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
				model.setIsDirect(CommonMap.DEVICEISDIRECT_NO);
				// A new row is saved only when checkMac returns 1, so every device inserted here
				// carries version 1; replies from other MACs are dropped.
				model.setVersion(DataUtil.checkMac(dataList[1]));
				if(DataUtil.checkMac(dataList[1]) == 1){
					db.save(model);
				}
			}

		}

	}

	public void stopThread() {
		this.stop = true;
	}

}
