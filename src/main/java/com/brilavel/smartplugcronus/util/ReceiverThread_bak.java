/*
 * Runs the same UDP listen-and-decode loop, but records devices through a DBManager cursor. Every
 * stored row whose MAC column matches is updated, and an unmatched MAC is inserted with a default
 * name. Receive errors are skipped unless the socket has closed.
 */
package com.brilavel.smartplugcronus.util;

import android.content.Context;
import android.database.Cursor;

import com.brilavel.smartplugcronus.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.DBManager;

import smartplug.JniC;

public class ReceiverThread_bak extends Thread{
	private Context context;

	private DatagramSocket datagramSocket;
	// 线程停止控制
	private volatile boolean stop = false;
	DBManager db;

	public ReceiverThread_bak(DatagramSocket socket, Context context) {
		super();
		this.datagramSocket = socket;
		this.context = context;
		db = new DBManager(context);
	}
	public ReceiverThread_bak(DatagramSocket socket, Context context,List<Map<String, Object>> serverlist) {
		super();
		this.datagramSocket = socket;
		this.context = context;

		db = new DBManager(context);
	}
	
	public void run() {
		while (!stop) {
			byte[] container = new byte[1024];
			DatagramPacket datagramPacket = new DatagramPacket(container,
					container.length);
			try {
				datagramSocket.receive(datagramPacket);
			} catch (IOException e) {
				e.printStackTrace();
				if (datagramSocket.isClosed()) {
					break;
				}
				continue;
			}
			int len = datagramPacket.getLength();
			String backMsg = new String("");
			JniC j = new JniC();
			backMsg = j.AnalyzeRecvData(container, len);
			if (backMsg == null) {
				continue;
			}
			String[] data = backMsg.split("%");
			if (data.length < 4) {
				continue;
			}
			String ip_addr_o = datagramPacket.getAddress().toString();
			String ip_addr = ip_addr_o.substring(1, ip_addr_o.length());
			String port = Integer.toString(datagramPacket.getPort());
			// Stored as whole seconds since the epoch, truncated to int.
			int timeSecond = (int) ((new Date()).getTime() / 1000);
			boolean hasMatched = false;

			if (db.isOpen()) {
				Cursor myCursor2 = db.select();
				// The whole table is scanned for each packet. Column 2 holds the MAC, 5 the name
				// and 6 the longitude, and every matching row is updated, not just the first.
				while (myCursor2.moveToNext()) {
					if (data[1].equals(myCursor2.getString(2))) {
						hasMatched = true;
						String name = myCursor2.getString(5);
						if (name == null) {
							name = "newDevice%"
									+ context.getResources().getString(
											R.string.smartPlug);
						}
						// Keeps only the text before the first underscore, so "Lamp_2" becomes
						// "Lamp"; a name with no underscore is unchanged.
						name = name.split("_")[0];
						String longitude = myCursor2.getString(6);
						if (db.isOpen()) {
							db.update(data[1], port, data[1], ip_addr,
									data[3], name, longitude, timeSecond);
						}
					}
				}
				// The default name joins "newDevice" and the localized smartPlug string with '%'.
				if (hasMatched == false) {
					if (db.isOpen()) {
						db.insert(port, data[1], ip_addr, data[3],
								"newDevice%" + context.getString(R.string.smartPlug), data[2], timeSecond);
					}
				}
				// The cursor is closed after each packet, and a fresh one is selected for the
				// next.
				myCursor2.requery();
				if (myCursor2 != null) {
					myCursor2.close();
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
