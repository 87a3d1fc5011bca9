/*
 * Sends one command to a smart plug over UDP and posts the reply to the handler with arg1 111,
 * making up to five attempts. Host selection matches the info thread: the cloud host on the first
 * two non-direct attempts while online, then a local host on port 27431 with "wan_phone" rewritten
 * to "lan_phone". When confirmBeforeCmd is non-empty, a second request is sent, built from the
 * token that follows "confirm#" in the first reply, and that second reply is the one posted. After
 * the fifth failure, a "brmode" command still posts 111 with "open" or "close" taken from its own
 * text, and any other command posts 112.
 */
package com.brilavel.smartplugcronus.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.GetMobieIpUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.OldConnectUtil;

import java.net.DatagramSocket;
import java.net.InetAddress;

public class Smart1Thread extends Thread {

	private String cmd;
	private String confirmBeforeCmd;
	private Handler handler;
	private int port;
	private String confirmAfterCmd;
	private Context context;
	private boolean isDirect;
	private String userIp;

	/**
	 * userIp stays null with this constructor.
	 */
	public Smart1Thread(String cmd, String confirmBeforeCmd, String confirmAfterCmd, Handler handler, int port,
			boolean isDirect, Context context) {
		this.cmd = cmd;
		this.confirmBeforeCmd = confirmBeforeCmd;
		this.handler = handler;
		this.port = port;
		this.confirmAfterCmd = confirmAfterCmd;
		this.context = context;
		this.isDirect = isDirect;
	}

	public Smart1Thread(String cmd, String confirmBeforeCmd, String confirmAfterCmd, Handler handler, int port,
			boolean isDirect, Context context, String userIp) {
		this.cmd = cmd;
		this.confirmBeforeCmd = confirmBeforeCmd;
		this.handler = handler;
		this.port = port;
		this.confirmAfterCmd = confirmAfterCmd;
		this.context = context;
		this.isDirect = isDirect;
		this.userIp = userIp;
	}

	@Override
	public void run() {
		int i = 0;
		while (i < 5) {
			i++;
			try {
				String hostIp;
				// Only the first two attempts of a non-direct thread try the cloud host, and only
				// while NetUtil reports a connection.
				if (!isDirect && i <= 2) { // isDirect true 为    直连
					if (NetUtil.isNetConnect()) {
						InetAddress x = InetAddress.getByName("cloud.example");
						hostIp = x.getHostAddress();
					} else {
						if (!NetUtil.isNetConnect() && !isDirect) {
							hostIp = userIp;
						} else {
							hostIp = GetMobieIpUtil.getIP(context);
						}
						if (isDirect && DataUtil.isMiniDirect(context)) {
							hostIp = "192.168.145.253";
						}
						// The replacements overwrite the fields, so later attempts keep the lan
						// form.
						cmd = cmd.replace("wan_phone", "lan_phone");
						confirmBeforeCmd = confirmBeforeCmd.replace("wan_phone", "lan_phone");
						port = 27431;
					}
				} else {
					if (!NetUtil.isNetConnect() && !isDirect) {
						hostIp = userIp;
					} else {
						hostIp = GetMobieIpUtil.getIP(context);
					}
					if (isDirect && DataUtil.isMiniDirect(context)) {
						hostIp = "192.168.145.253";
					}
					cmd = cmd.replace("wan_phone", "lan_phone");
					confirmBeforeCmd = confirmBeforeCmd.replace("wan_phone", "lan_phone");
					port = 27431;
				}
				DatagramSocket socket = new DatagramSocket();
				String backMsg;
				try {
					socket.setSoTimeout(3000);
					backMsg = OldConnectUtil.socketConnect(cmd, hostIp, socket, port);
				} finally {
					socket.close();
				}
				// For a reply such as "...confirm#X%...", con becomes X and conCmd is
				// confirmBeforeCmd + X + confirmAfterCmd. A reply without "confirm#" throws and
				// counts as a failed attempt.
				if (!"".equals(confirmBeforeCmd)) {
					String con = backMsg.split("confirm#")[1].split("%")[0];// 获取返回的confirm
					String conCmd = confirmBeforeCmd + con + confirmAfterCmd;
					DatagramSocket socket1 = new DatagramSocket();
					try {
						socket1.setSoTimeout(3000);
						backMsg = OldConnectUtil.socketConnect(conCmd, hostIp, socket1, port);
					} finally {
						socket1.close();
					}
				}
				Message msg = Message.obtain();
				msg.arg1 = 111;
				msg.obj = backMsg;
				handler.sendMessage(msg);
				// Ends the loop after success.
				i = 10;
			} catch (Exception e) {
				e.printStackTrace();
				if (i > 4) {
					// On the last failure, a brmode command reports the state it asked for instead
					// of an error.
					if (cmd.contains("brmode")) {
						Message msg = Message.obtain();
						msg.arg1 = 111;
						if (cmd.contains("open")) {
							msg.obj = "open";
						} else {
							msg.obj = "close";
						}
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.arg1 = 112;
						handler.sendMessage(msg);
					}
				}
			}
		}
	}
}
