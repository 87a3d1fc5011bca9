/*
 * Queries a smart plug over UDP on a background thread and posts a DeviceInfoModel to the handler.
 * It sends cmd and reads a "check" reply that gives the timer count, the device time and the
 * versions. It then fetches each timer entry by index, asks for the br state when not direct, and
 * sorts the entries into plain timers and one delay string. Up to five attempts run. The first two
 * non-direct attempts go to the resolved cloud host while the network is up, and the rest use a
 * local host with "lan_phone" commands on port 27431. The field i counts attempts and is set to 10
 * to end the loop.
 */
package com.brilavel.smartplugcronus.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilavel.smartplugcronus.model.DelayModel;
import com.brilavel.smartplugcronus.model.DeviceInfoModel;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.GetMobieIpUtil;
import com.brilavel.smartplugcronus.util.MiniUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.OldConnectUtil;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Smart1GetInfoThread extends Thread {

	private String cmd;
	private Context context;
	private Handler handler;
	private int port;
	private String allCmd;
	private boolean isDirect;
	private boolean isSmart1;
	private String brCmd;
    private DeviceModel model;
	private String userIp;
	/**
	 * Attempt counter read by run(); success sets it to 10, so the while condition fails and no
	 * further attempts run.
	 */
	int i = 0;
	/**
	 * Sets isSmart1 true, so timer replies give the next index in '#' field 8; userIp stays null
	 * here.
	 */
	public Smart1GetInfoThread(String cmd,Handler handler,int port,String allCmd,String brCmd,boolean isDirect,Context context,DeviceModel model){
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
	
	/**
	 * Sets isSmart1 false, so timer replies give the next index in '#' field 9.
	 */
	public Smart1GetInfoThread(String cmd,Handler handler,int port,String allCmd,String brCmd,boolean isDirect,Context context,String userIp,DeviceModel model){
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
	@Override
	public void run() {
		String deviceTime = "";
		String hardV = "";
		String softV =  "";
		DeviceInfoModel dif = new DeviceInfoModel();
		while(i<5){
			try {
				i++;
				String hostIp;
				// Only the first two attempts of a non-direct thread may use the cloud host, and
				// only while NetUtil reports a connection.
				if(!isDirect&&i<=2){
					   if(NetUtil.isNetConnect()){
							InetAddress x = InetAddress.getByName("cloud.example");
							hostIp = x.getHostAddress();
					   }else{
						  if(!NetUtil.isNetConnect()&&!isDirect){
							 hostIp = userIp;
						  }else{
							 hostIp = GetMobieIpUtil.getIP(context);
						  }
						  if(isDirect&&DataUtil.isMiniDirect(context)){
							  hostIp = "192.168.145.253";
						  }
						  // The replacements overwrite the fields, so every later attempt keeps
						  // the lan form; replace is a no-op once already applied.
						  cmd = cmd.replace("wan_phone", "lan_phone");
						  allCmd = allCmd.replace("wan_phone", "lan_phone");
						  brCmd = brCmd.replace("wan_phone", "lan_phone");
						  port = 27431 ;
					   }
				}else{
					   // When offline and not direct, userIp is used; otherwise the phone's local
					   // IP is used, and in direct mini mode a fixed address overrides it.
					   if(!NetUtil.isNetConnect()&&!isDirect){
							 hostIp = userIp;
					   }else{
							 hostIp = GetMobieIpUtil.getIP(context);
					   }
					   if(isDirect&&DataUtil.isMiniDirect(context)){
						  hostIp = "192.168.145.253";
					   }
					  cmd = cmd.replace("wan_phone", "lan_phone");
					  allCmd = allCmd.replace("wan_phone", "lan_phone");
					  brCmd = brCmd.replace("wan_phone", "lan_phone");
					  port = 27431 ;
				}	
				// The socket gets a 3000 ms timeout and is closed in finally even when
				// socketConnect throws; the exception still reaches the outer catch and uses up
				// this attempt.
				DatagramSocket socket = new DatagramSocket();         //发送获取计时的命令
				String backMsg;
				try {
					socket.setSoTimeout(3000);
					backMsg = OldConnectUtil.socketConnect(cmd, hostIp, socket, port);
				} finally {
					socket.close();
				}
				// The reply is '%'-separated, and part 3 is '#'-separated as
				// check#count#deviceTime#softV#hardV. A reply with fewer parts throws and counts
				// as a failed attempt; a part 3 not starting with "check" leaves timeLength 0, so
				// no timers are fetched.
				String check = backMsg.split("%")[3];
				String[] checks = check.split("#");
				int timeLength = 0;
				if(checks[0].equals("check")){
					timeLength = Integer.parseInt(checks[1]); //当前插座的计时个数
					deviceTime = checks[2];
					hardV = checks[4];
					softV = checks[3];
				}
				String[] timeList = new String[timeLength];
				// The loop has no increment; the next index comes from the reply. For example,
				// asking for check#1 and getting 3 in the index field moves timeI to 4, so slots 2
				// and 3 of timeList stay null.
				for(int timeI = 1;timeI<=timeLength;){
					 String checkCmd = "check#"+Integer.toString(timeI);
					 DatagramSocket socket1 = new DatagramSocket();             //发送获取计时的详细信息
					 String sunBackMsg;
					 try {
						 socket1.setSoTimeout(3000);
						 sunBackMsg = OldConnectUtil.socketConnect(allCmd+checkCmd+"%timer", hostIp, socket1, port);
					 } finally {
						 socket1.close();
					 }
					 timeList[timeI-1] = sunBackMsg.split("%")[3];
					 if(isSmart1){
						 timeI = Integer.valueOf(sunBackMsg.split("%")[3].split("#")[8])+1;
					 }else{
					     timeI = Integer.valueOf(sunBackMsg.split("%")[3].split("#")[9])+1;
					 }
				}
				// Stays "" for direct threads, which skip the br query.
				String brState = "";
				if(!isDirect){
					 DatagramSocket socket1 = new DatagramSocket();
					 try {
						 socket1.setSoTimeout(3000);
						 backMsg = OldConnectUtil.socketConnect(brCmd, hostIp, socket1, port);
					 } finally {
						 socket1.close();
					 }
					 String[] arr = backMsg.split("%");
					 // Index 3 is read only when the reply has at least four parts.
					 if(!isDirect&&arr.length>3){
					    brState = arr[3];
					 }else{
						brState = "isDirectBr";
					 }
				}
				String[] timerList = new String[timeLength];
				String delayTime = "";
                // Null slots are skipped, and type "1025" in field 1 is dropped. Any other type
                // except "1023" is copied to timerList at the same index, and "1023" is treated as
                // a delay entry.
                for(int i = 0;i<timeList.length;i++){                   
					if(timeList[i]==null){
						continue;
					}
					String[] timeArray = timeList[i].split("#");   
					if(timeArray[1].equals("1025")){
						continue;
					}
				    if(!timeArray[1].equals("1023")){
                    	timerList[i] = timeList[i];
                    }else{                                    //延迟
                    	// For versions 1 and 2, the reply fields are read directly: if field 2 is
                    	// "y", an open delay (field 4 "y") uses time field 3 with suffix "y".
                    	// Otherwise a close delay (field 6 "y") uses field 5 with suffix "n".
                    	if(model.getVersion()==1||model.getVersion()==2){
                    		if(timeArray[2].equals("y")){
                    			if(timeArray[4].equals("y")){
                    				delayTime = timeArray[3]+"----"+"y";
                    				dif.setShowMiniDelay("y");
                    			}else if(timeArray[6].equals("y")){
                    				delayTime = timeArray[5]+"----"+"n";
                    				dif.setShowMiniDelay("y");
                    			}
                    		}
                    	}else{
                    		// For other versions, the side with the smaller long time is taken. A
                    		// zero open or close time forces the other side, and both zero clears
                    		// the string. A non-"y" delay state replaces it with "allen_close" and
                    		// hides the delay.
                    		DelayModel dm = MiniUtil.getNearTime(timeList[i]);
                    		if(dm.getDelayOpenLongTime()>dm.getDelayCloseLongTime()){
                    			delayTime = dm.getDelayCloseRealTime()+"----"+"n";
                    			dif.setShowMiniDelay("y");
                    		}else{
                    			delayTime = dm.getDelayOpenRealTime()+"----"+"y";
                    			dif.setShowMiniDelay("y");
                    		}
                    		
                    		if(dm.getDelayOpenLongTime()==0){
                    			delayTime = dm.getDelayCloseRealTime()+"----"+"n";
                    			dif.setShowMiniDelay("y");
                    		}
                    		if(dm.getDelayCloseLongTime()==0){
                    			delayTime = dm.getDelayOpenRealTime()+"----"+"y";
                    			dif.setShowMiniDelay("y");
                    		}
                    		if(dm.getDelayOpenLongTime()==0&&dm.getDelayCloseLongTime()==0){
                    			delayTime = "";
                    			dif.setShowMiniDelay("n");	
                    		}else{
                    			 if(dm.getDelayState()!=null&&"y".equals(dm.getDelayState())){
                    				 dif.setShowMiniDelay("y");
                             	 }else{
                             		delayTime = "allen_close";
                             		dif.setShowMiniDelay("n");	
                             	 }
                    		}
                    		// The raw delay entry is stored whatever delayTime was chosen.
                    		dif.setMiniDelayStr(timeList[i]);
                    	}
                   }			
				}
				SimpleDateFormat   df   =   new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
				Date curDate =  new Date(System.currentTimeMillis());   
				String nowTime = df.format(curDate); 
				// The phone's current time stands in when the device sent no time.
				deviceTime = "".equals(deviceTime)?nowTime:deviceTime;
				dif.setDeviceTime(deviceTime);
				dif.setHardV(hardV);
				dif.setSoftV(softV);
				dif.setTimerList(timerList);
				// Plain string comparison: a delay that sorts before nowTime is dropped. An empty
				// string always sorts first, while "allen_close" sorts after a digit-led timestamp
				// and is kept.
				dif.setDelayTime(delayTime.compareTo(nowTime)<0?"":delayTime);
				dif.setTimerListLength(timeLength);
				dif.setBrState(brState);
				Message msg = Message.obtain();
				msg.arg1 = 113;
				msg.obj = dif;
				handler.sendMessage(msg);
				i=10;
			} catch (Exception e) {
				e.printStackTrace();
				// Earlier failures retry silently; only the fifth failure posts arg1 112, with no
				// payload.
				if(i>4){
					Message msg = Message.obtain();
					msg.arg1 = 112;
					handler.sendMessage(msg);
				}
			}
		}
	}
}
