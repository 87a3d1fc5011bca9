/*
 * Sends one command to a device over UDP and, when needed, a follow-up confirmation built from a
 * token in the first reply. It then posts the final reply to a Handler. Up to five attempts are
 * made. The first two may go through the remote server; later ones use the local address, the
 * local port and the lan_phone form. Success posts arg1 111 with the reply string. After the fifth
 * failure, bridge-mode commands still report 111 with "open" or "close", and all other commands
 * report 112.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.net.DatagramSocket;
import java.net.InetAddress;

public class Smart1Thread extends Thread {
	private String cmd;
	private Handler handler;
	private int port;
	private String confirmBeforeCmd;
	private String confirmAfterCmd;
	private String userIp;

	private Context context;
	private boolean isDirect;
	private boolean isAlwaysLan;

	public Smart1Thread(String cmd, String confirmBeforeCmd,
			String confirmAfterCmd, Handler handler, int port,
			boolean isDirect, Context context) {

		this.cmd = cmd;
		this.confirmBeforeCmd = confirmBeforeCmd;
		this.handler = handler;
		this.port = port;
		this.confirmAfterCmd = confirmAfterCmd;
		this.context = context;
		this.isDirect = isDirect;
	}

	public Smart1Thread(String cmd, String confirmBeforeCmd,
			String confirmAfterCmd, Handler handler, int port,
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
	public Smart1Thread(String cmd, String confirmBeforeCmd,
			String confirmAfterCmd, Handler handler, int port,
			boolean isDirect, Context context, String userIp,boolean isAlwaysLan) {

		this.cmd = cmd;
		this.confirmBeforeCmd = confirmBeforeCmd;
		this.handler = handler;
		this.port = port;
		this.confirmAfterCmd = confirmAfterCmd;
		this.context = context;
		this.isDirect = isDirect;
		this.userIp = userIp;
		this.isAlwaysLan = isAlwaysLan;
	}

	@Override
	public void run() {

		// Without a network no attempt is made and no message is posted, so the caller's handler
		// hears nothing.
		if (!NetUtil.isNetworkConnected(context)) {
			return;
		}

		int retryCount = 0;
		while (retryCount < 5) {

			try {
				retryCount++;
				String ip = "";
				DatagramSocket datagramSocket;
				boolean isWis = false;
				// The remote route is tried only on attempts one and two, for non-direct devices
				// that are not forced onto the LAN; isWis records that it was used.
				if (!isDirect && !isAlwaysLan && retryCount <= 2) {
					if (NetUtil.isNetConnect()) {

						isWis = true;
						ip = InetAddress.getByName(
								CommonMap.address("cloud-server.example"))
								.getHostAddress();
					} else {
						if(NetUtil.isNetConnect() || isDirect) {
							if(!isAlwaysLan) {
								ip = GetMobieIpUtil.getIP(context);
							}else{
								ip = userIp;
							}
						}else{
							ip = userIp;
						}
						if(isDirect && DataUtil.isMiniDirect(context)) {
							ip = CommonMap.address("192.168.145.253");
						}
						// Only cmd and confirmBeforeCmd switch to lan_phone; confirmAfterCmd is
						// appended unchanged. The fields keep the rewrite for every later retry.
						cmd = cmd.replace("wan_phone", "lan_phone");
						confirmBeforeCmd = confirmBeforeCmd.replace("wan_phone",
								"lan_phone");
						port = 27431;
					}
				} else {
                    if(!isAlwaysLan) {
                        if (NetUtil.isNetConnect() || isDirect) {
                            ip = GetMobieIpUtil.getIP(context);
                        } else {
                            ip = userIp;
                        }
                    }else{
						ip = userIp;
					}
					if(isDirect && DataUtil.isMiniDirect(context)) {
						ip = CommonMap.address("192.168.145.253");
					}
					cmd = cmd.replace("wan_phone", "lan_phone");
					confirmBeforeCmd = confirmBeforeCmd.replace("wan_phone",
							"lan_phone");
					port = 27431;
				}

				datagramSocket = new DatagramSocket();
				String sendData;
				try {
					datagramSocket.setSoTimeout(3000);

					sendData = OldConnectUtil.socketConnect(cmd, ip,
							datagramSocket, port);
				} finally {
					datagramSocket.close();
				}
				// An empty confirmBeforeCmd means one request is enough. Otherwise the token is
				// the text between "confirm#" and the next "%". A reply "a%confirm#k7%b" gives
				// "k7", which is sent as confirmBeforeCmd + "k7" + confirmAfterCmd. A reply
				// without "confirm#" throws, and the attempt is retried.
				if (!"".equals(confirmBeforeCmd)) {
					String token = sendData.split("confirm#")[1].split("%")[0];
					String confirmCmd = confirmBeforeCmd + token
							+ confirmAfterCmd;

					datagramSocket = new DatagramSocket();
					try {
						datagramSocket.setSoTimeout(3000);
						sendData = OldConnectUtil.socketConnect(confirmCmd, ip,
								datagramSocket, port);
					} finally {
						datagramSocket.close();
					}

					// On the remote route, a reply that contains "wan_server%" and ends in "%rack"
					// is rewritten to say wan_device.
					if(isWis && sendData.contains("wan_server%") && sendData.endsWith("%rack")) {
						sendData = sendData.replace("wan_server", "wan_device");
					}
				}

				Message message = Message.obtain();
				message.arg1 = 111;
				message.obj = sendData;
				handler.sendMessage(message);

				retryCount = 10;
			} catch (Exception e) {
				e.printStackTrace();

				if (retryCount > 4) {
					// Bridge-mode commands never report failure. The handler gets 111 with "open"
					// if the command contains "open", and "close" otherwise.
					if (cmd.contains("brmode")) {
						Message message = Message.obtain();
						message.arg1 = 111;
						if (cmd.contains("open")) {
							message.obj = "open";
						} else {
							message.obj = "close";
						}
						handler.sendMessage(message);
					} else {
						Message message = Message.obtain();
						message.arg1 = 112;
						handler.sendMessage(message);
					}

				}
			}
		}
	}
}
