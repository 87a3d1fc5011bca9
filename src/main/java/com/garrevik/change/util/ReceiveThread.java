/*
 * Listens on a supplied UDP socket and decodes each datagram with JniC. When the reply's second
 * %-field equals APConfigUtil.deviceMac, it posts what=1 to the handler and clears deviceMac, so
 * each configured MAC is reported once. Short or non-matching replies are dropped without notice.
 */
package com.garrevik.change.util;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import smartplug.JniC;

/**
 * UDP服务
 */
public class ReceiveThread extends Thread {

	private DatagramSocket udpSocket;
	private Handler handler;
	/**
	 * Held while deviceMac is compared and cleared, so this thread's check and reset happen as one
	 * step.
	 */
	private Object object = new Object();
	private byte buf[];
	/**
	 * Set only in the constructor, so it fixes for the thread's whole life whether receive is ever
	 * called.
	 */
	private boolean isReceive;
	public ReceiveThread(DatagramSocket mDatagramSocket, Handler handler,
			boolean isReceive) {
		this.handler = handler;
		udpSocket = mDatagramSocket;
		this.isReceive = isReceive;
	}

	public void run() {
		JniC jniC = new JniC();
		// Exits once the socket is closed; while isReceive is false it spins without blocking.
		while (true) {
			if (isReceive) {
				buf = new byte[1024];
				DatagramPacket dp = new DatagramPacket(buf, buf.length);

				try {
					udpSocket.receive(dp);
					int len = dp.getLength();
					String msg = jniC.AnalyzeRecvData(buf, len);
					String[] strMessage = msg.split("%");
					String mac = "";
					String devicePwd = "";
					String ip = dp.getAddress().toString();
					ip = ip.substring(1, ip.length());
					String socketPort = Integer.toString(dp.getPort());
					// At least four fields are required. Index 1 is the MAC and index 2 is the
					// device password.
					if (strMessage.length > 3) {
						mac = strMessage[1];
						devicePwd = strMessage[2];
						String[] strMessage1 = strMessage[3].split("#");
						synchronized (object) {
							if (mac.equals(APConfigUtil.deviceMac)) {
								APConfigUtil.deviceMac = "";
								Message message = Message.obtain();
								message.what = 1;
								// The handler gets what=1 with "mac _ devicePwd _ ip", and the
								// leading "/" has already been stripped from the address.
								message.obj = mac + " _ " + devicePwd
										+ " _ " + ip;
								handler.sendMessage(message);
							}
						}

					}
				} catch (IOException e) {
					e.printStackTrace();
					// Other receive errors are only printed, and the loop keeps listening.
					if (udpSocket.isClosed()) {
						return;
					}
				}
			}
		}

	}
}
