/*
 * Runs the same UDP receive loop as ReceiverThread, but writes through the DBManager cursor API
 * instead of FinalDb. For each decoded reply it scans every stored row, comparing column 2 with
 * the reply's MAC. Each matching row is updated with the sender's port, ip and status, keeping its
 * name prefix and its flag from column 6. If no row matches, a new row with a default name is
 * inserted. Time is kept in whole seconds as an int, and every database call is skipped while the
 * database is not open.
 */
package com.brilavel.smartknorns.commonutil;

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

/**
 * this class for receive device send back..
 */
public class ReceiverThread_bak extends Thread {

	private volatile boolean stop = false;
	private DatagramSocket datagramSocket;
	private Context context;
	DBManager db;

	public ReceiverThread_bak(DatagramSocket datagramSocket, Context context) {
		this.datagramSocket = datagramSocket;
		this.context = context;
		db = new DBManager(context);
	}
	
	public ReceiverThread_bak(DatagramSocket datagramSocket, Context context, List<Map<String, Object>> list) {
		this.datagramSocket = datagramSocket;
		this.context = context;
		db = new DBManager(context);
	}

	public void run() {

		while (!stop) {

			byte[] data = new byte[1024];
			DatagramPacket packet = new DatagramPacket(data, data.length);

			try {
				datagramSocket.receive(packet);
			} catch (IOException e) {
				e.printStackTrace();
				if (datagramSocket.isClosed()) {
					break;
				}
				continue;
			}

			int receiveDataLength = packet.getLength();

			String[] dataList = new JniC().AnalyzeRecvData(data, receiveDataLength).split("%");

			String addrStr = packet.getAddress().toString();
			String ip = addrStr.substring(1, addrStr.length());

			String port = Integer.toString(packet.getPort());

			// Seconds since the epoch, cast to int to suit the DBManager update and insert calls.
			int time = (int) (new Date().getTime() / 1000);

			Cursor c;
			if (db.isOpen()) {
				c = db.select();
				try {
				boolean flag = false;
				// Every row whose MAC matches is updated, not only the first one found.
				while (c.moveToNext()) {

					String mac = c.getString(2);
					if (dataList[1].equals(mac)) {
						String name = c.getString(5);
						// A missing name falls back to the default "newDevice%" label.
						// split("_")[0] then keeps the text before the first underscore, so
						// "Lamp_2" becomes "Lamp".
						if (name == null) {
							name = "newDevice%" + context.getResources().getString(R.string.smartPlug);
						}
						name = name.split("_")[0];

						String flag2 = c.getString(6);

						if (db.isOpen()) {
							db.update(dataList[1], port, dataList[1], ip, dataList[3], name, flag2, time);
						}
						flag = true;
					}

				}

				// Insert only when the full scan found no row with this MAC.
				if (!flag) {
					if (db.isOpen()) {
						db.insert(port, dataList[1], ip, dataList[3], "newDevice%" + context.getString(R.string.smartPlug), dataList[2], time);
					}
				}
				
				c.requery();
				} finally {
				// Closed in finally so that the cursor is released even if an update or insert
				// throws.
				if(c != null){
					c.close();
				}
				}

			}

		}

	}

	public void stopThread() {
		this.stop = true;
	}

}
