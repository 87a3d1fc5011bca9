/*
 * Queries one device over UDP for its status, its timer list and its bridge-mode state, then posts
 * the combined result to a Handler. Each attempt picks a route and sends the main command, then
 * reads "check#count#time#soft#hard" from field 3 of the reply. It then fetches every timer entry
 * with one request each and, for non-direct devices, asks for the bridge state. Delay entries are
 * folded into one delayTime string, and the other entries go into the timer list. Success posts
 * arg1 113 with a DeviceInfoModel; the fifth failed attempt posts arg1 112.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brilavel.smartknorns.database.model.DelayModel;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Smart1GetInfoThread extends Thread {
	/**
	 * Counts attempts across the retry loop. It is a field rather than a local, and success sets
	 * it to 10 to leave the loop.
	 */
	int retryCount = 0;

	private String cmd;
	private String userIp;
	private Context context;
	private Handler handler;
	private int port;
	private String allCmd;
	private String brCmd;
	private String relayType;
	private boolean isDirect;
	/**
	 * True only for the first constructor. It selects which "#" part of a timer reply holds the
	 * timer index.
	 */
	private boolean isSmart1;

	private DeviceModel model;
	private boolean isAlwaysLan;

	public Smart1GetInfoThread(String cmd, Handler handler, int port,
			String allCmd, String brCmd, boolean isDirect, Context context,
			DeviceModel model) {
		this.cmd = cmd;
		this.context = context;
		this.handler = handler;
		this.port = port;
		this.allCmd = allCmd;
		this.brCmd = brCmd;
		this.isDirect = isDirect;
		this.isSmart1 = true;
		this.model = model;
	}
	
	public Smart1GetInfoThread(String cmd, Handler handler, int port,
			String allCmd, String brCmd, boolean isDirect, Context context,
			String userIp, DeviceModel model) {
		this.cmd = cmd;
		this.userIp = userIp;
		this.context = context;
		this.handler = handler;
		this.port = port;
		this.allCmd = allCmd;
		this.brCmd = brCmd;
		this.isDirect = isDirect;
		this.isSmart1 = false;
		this.model = model;
	}
	public Smart1GetInfoThread(String cmd, Handler handler, int port,
			String allCmd, String brCmd, boolean isDirect, Context context,
			String userIp, DeviceModel model, boolean isAlwaysLan) {
		this.cmd = cmd;
		this.userIp = userIp;
		this.context = context;
		this.handler = handler;
		this.port = port;
		this.allCmd = allCmd;
		this.brCmd = brCmd;
		this.isDirect = isDirect;
		this.isSmart1 = false;
		this.model = model;
		this.isAlwaysLan = isAlwaysLan;
	}

	public Smart1GetInfoThread(String cmd, Handler handler, int port,
			String allCmd, String brCmd, boolean isDirect, Context context,
			DeviceModel model, String relayType) {
		this.cmd = cmd;
		this.context = context;
		this.handler = handler;
		this.port = port;
		this.allCmd = allCmd;
		this.brCmd = brCmd;
		this.isDirect = isDirect;
		this.isSmart1 = false;
		this.model = model;
		this.relayType = relayType;
	}

	@Override
	public void run() {
		String deviceTime = "";
		String hardV = "";
		String softV = "";
		String delayTime = "";
		DeviceInfoModel deviceInfoModel = new DeviceInfoModel();

		while (retryCount < 5) {

			try {
				retryCount++;

				String ip = "";
				DatagramSocket datagramSocket;
				// Only the first two attempts for a non-direct device may use the remote server;
				// attempts three to five use the local route below.
				if (!isDirect && retryCount <= 2) {
					// Remote route: with a connection and not forced onto the LAN, the server host
					// name is resolved and the commands keep their wan form.
					if (NetUtil.isNetConnect() && !isAlwaysLan) {
						ip = InetAddress.getByName(
								CommonMap.address("cloud-server.example"))
								.getHostAddress();
					} else {
						if (NetUtil.isNetConnect()  || isDirect) {
							if(!isAlwaysLan) {
								ip = GetMobieIpUtil.getIP(context);
							}else{
								ip = userIp;
							}
						} else {
							ip = userIp;
						}
					if(isDirect && DataUtil.isMiniDirect(context)) {
						ip = CommonMap.address("192.168.145.253");
						}
						// Taking the local route rewrites the commands from wan_phone to lan_phone
						// and sets the local port. Because the fields themselves change, every
						// later retry keeps the local form.
						cmd = cmd.replace("wan_phone", "lan_phone");
						allCmd = allCmd.replace("wan_phone", "lan_phone");
						brCmd = brCmd.replace("wan_phone", "lan_phone");
						port = 27431;
					}
				} else {
					if (NetUtil.isNetConnect() || isDirect) {
						if(!isAlwaysLan) {
							ip = GetMobieIpUtil.getIP(context);
						}else{
							ip = userIp;
						}
					} else {
						ip = userIp;
					}
					if(isDirect && DataUtil.isMiniDirect(context)) {
						ip = CommonMap.address("192.168.145.253");
					}
					cmd = cmd.replace("wan_phone", "lan_phone");
					allCmd = allCmd.replace("wan_phone", "lan_phone");
					brCmd = brCmd.replace("wan_phone", "lan_phone");
					port = 27431;
				}

				datagramSocket = new DatagramSocket();
				String userData;
				try {
					// Each request uses its own socket with a 3-second read timeout. A timeout
					// surfaces as an exception, which fails the whole attempt and starts the next
					// retry.
					datagramSocket.setSoTimeout(3000);
					userData = OldConnectUtil.socketConnect(cmd, ip,
							datagramSocket, port);
				} finally {
					datagramSocket.close();
				}

				// A reply without four "%" fields, or a "check" status with fewer than five "#"
				// parts, throws and counts as a failed attempt. A status that does not start with
				// "check" leaves len at 0, so no timers are fetched.
				String status = userData.split("%")[3];
				String[] statusList = status.split("#");
				int len = 0;
				if (statusList[0].equals("check")) {
					len = Integer.parseInt(statusList[1]);
					deviceTime = statusList[2];
					softV = statusList[3];
					hardV = statusList[4];
				}

				List<String> timerReplies = new ArrayList<String>();

				// each reply carries a timer index; the next query continues after it
				for (int i = 1; i <= len; i++) {
					// The reply's index becomes i before the loop's increment, and this check then
					// requires it to equal the index just requested. With len 3 and i=1: index 1
					// gives i=2 with size 1, which passes; index 2 gives i=3 with size 1, which
					// throws. So exactly len replies arrive, in order.
					if (i - 1 != timerReplies.size()) {
						throw new IllegalStateException("unexpected timer index " + i);
					}
					String cmdTmp = "check#" + Integer.toString(i);
					DatagramSocket dataSocket1 = new DatagramSocket();

					String switchN;
					try {
						dataSocket1.setSoTimeout(3000);
						switchN = OldConnectUtil.socketConnect(allCmd
								+ cmdTmp + "%timer", ip, dataSocket1, port);
					} finally {
						dataSocket1.close();
					}

					timerReplies.add(switchN.split("%")[3]);

					int nextIndex;
					// Smart1 replies keep the timer index in "#" part 8 of field 3; the other
					// device types use part 9.
					if (isSmart1) {
						nextIndex = Integer.valueOf(switchN.split("%")[3]
								.split("#")[8]);
					} else {
						nextIndex = Integer.valueOf(switchN.split("%")[3]
								.split("#")[9]);
					}
					if (nextIndex < i) {
						throw new IllegalStateException("unexpected timer index " + nextIndex);
					}
					i = nextIndex;
				}

				if (timerReplies.size() != len) {
					throw new IllegalStateException("incomplete timer list");
				}
				String[] deviceInfoStr = timerReplies.toArray(new String[len]);

				String brModel = "";
				// Direct devices skip the bridge-mode query and leave brModel empty. A reply with
				// fewer than four "%" fields yields the marker "isDirectBr".
				if (!isDirect) {
					DatagramSocket dataSocket1 = new DatagramSocket();
					String brStr;
					try {
						dataSocket1.setSoTimeout(3000);
						brStr = OldConnectUtil.socketConnect(brCmd, ip,
								dataSocket1, port);
					} finally {
						dataSocket1.close();
					}

					String[] brList = brStr.split("%");
					if (isDirect) {
						brModel = "isDirect" + "Br";
					} else {
						if (brList.length > 3) {
							brModel = brList[3];
						} else {
							brModel = "isDirect" + "Br";
						}
					}
				}

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd-HH:mm:ss");
				String time = sdf.format(new java.util.Date(System
						.currentTimeMillis()));

				delayTime = "";
				// Has the same length as the reply list. Delay entries leave their slot null, so
				// each timer entry keeps its original position.
				String[] len_ex = new String[len];
				for (int i = 0; i < len; i++) {
					String[] device = deviceInfoStr[i].split("#");
					// "1023" in part 1 marks a delay entry. Each one found overwrites delayTime,
					// so the last delay entry in the list wins.
					if ("1023".equals(device[1])) {
						// A version 9 device uses a delay entry only when part 8 matches this
						// thread's relay type: "usb" for fox_usb, "foxlight" for fox_light. For
						// version 9 and versions 1, 2 and 5, part 2 must be "y". Then a "y" in
						// part 4 takes part 3 with suffix "----y"; otherwise a "y" in part 6 takes
						// part 5 with suffix "----n".
						if (model.getVersion() == 9) {
							if (("fox_usb".equals(relayType) && "usb"
									.equals(device[8]))
									|| ("fox_light".equals(relayType) && "foxlight"
											.equals(device[8]))) {
								if (device[2].equals("y")) {
									if (device[4].equals("y")) {
										delayTime = device[3] + "----y";
										deviceInfoModel.setShowMiniDelay("y");
									} else if (device[6].equals("y")) {
										delayTime = device[5] + "----n";
										deviceInfoModel.setShowMiniDelay("y");
									}
								}
							}
						} else if (model.getVersion() == 1
										|| model.getVersion() == 2
										|| model.getVersion() == 5) {
							if (device[2].equals("y")) {
								if (device[4].equals("y")) {
									delayTime = device[3] + "----y";
									deviceInfoModel.setShowMiniDelay("y");
								} else if (device[6].equals("y")) {
									delayTime = device[5] + "----n";
									deviceInfoModel.setShowMiniDelay("y");
								}
							}

						} else {
							Log.e("=========", "3=====================" + deviceInfoStr[i]);
							// Other versions let MiniUtil.getNearTime split the entry into open
							// and close times. The smaller one is chosen, with "----y" for open
							// and "----n" for close, and when one time is zero the other is used.
							// If both are zero the delay is cleared. A delay state other than "y"
							// hides the delay and stores a fixed marker string instead.
							DelayModel delayModel = MiniUtil.getNearTime(deviceInfoStr[i]);
							if (delayModel.getDelayOpenLongTime() > delayModel
									.getDelayCloseLongTime()) {
								delayTime = delayModel
										.getDelayCloseRealTime() + "----n";
								deviceInfoModel.setShowMiniDelay("y");
							} else {
								delayTime = delayModel.getDelayOpenRealTime() + "----y";
								deviceInfoModel.setShowMiniDelay("y");
							}
							if (delayModel.getDelayOpenLongTime() == 0) {
								delayTime = delayModel
										.getDelayCloseRealTime() + "----n";
								deviceInfoModel.setShowMiniDelay("y");
							}
							if (delayModel.getDelayCloseLongTime() == 0) {
								delayTime = delayModel.getDelayOpenRealTime() + "----y";
								deviceInfoModel.setShowMiniDelay("y");
							}

							if (delayModel.getDelayOpenLongTime() == 0
									&& delayModel.getDelayCloseLongTime() == 0) {
								deviceInfoModel.setShowMiniDelay("n");
								delayTime = "";
							} else if (delayModel.getDelayState() != null
									&& "y".equals(delayModel.getDelayState())) {
								deviceInfoModel.setShowMiniDelay("y");
							} else {
								deviceInfoModel.setShowMiniDelay("n");
								delayTime = "allen_close";
							}
							deviceInfoModel.setMiniDelayStr(deviceInfoStr[i]);
						}
					} else {
						len_ex[i] = deviceInfoStr[i];
					}
				}

				// When the status held no device time, the phone's current time, in the same
				// format, is used instead.
				deviceInfoModel
						.setDeviceTime("".equals(deviceTime) ? time : deviceTime);
				
				deviceInfoModel.setHardV(hardV);
				deviceInfoModel.setSoftV(softV);
				deviceInfoModel.setTimerList(len_ex);
				// This is a lexical comparison against the current timestamp. A delay string that
				// sorts before it is cleared, for example one with the same layout holding an
				// earlier moment; an empty string stays empty.
				if(delayTime.compareTo(time) < 0){
					delayTime = "";
				}
				deviceInfoModel.setDelayTime(delayTime);
				deviceInfoModel.setTimerListLength(len);
				deviceInfoModel.setBrState(brModel);

				Message message = Message.obtain();
				message.arg1 = 113;
				message.obj = deviceInfoModel;
				handler.sendMessage(message);
				// Ends the loop after a successful post.
				retryCount = 10;
			} catch (Exception e) {
				e.printStackTrace();

				// Only the fifth attempt reports failure, so the handler gets at most one 112
				// message per run, and never one after a 113.
				if (retryCount > 4) {
					Message message = Message.obtain();
					message.arg1 = 112;
					handler.sendMessage(message);
				}
			}
		}

	}
}
