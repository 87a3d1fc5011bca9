/*
 * Turns a '%'-separated device reply into a DeviceInfoModel. Field 3 is split on '|' into entries:
 * delay entries with id 1023 are reduced to one delay string, and other entries go into the timer
 * array at their own index. Device time is set to the phone's current time, while hardware
 * version, software version and bridge state stay empty. Any exception during parsing makes the
 * method return null.
 */
package com.brilavel.smartplugcronus.util;

import android.content.Context;
import android.content.Intent;

import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.model.DelayModel;
import com.brilavel.smartplugcronus.model.DeviceInfoModel;
import com.brilavel.smartplugcronus.model.DeviceModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Smart2GetInfoUtil extends BaseActivity{

	/**
	 * Filled by doReceive from the "msgBody" extra; the getSmart2Info parameter of the same name
	 * shadows it.
	 */
	private static String backMsg = "";



	public static DeviceInfoModel getSmart2Info(Context c, String backMsg, String myMac,String password, String configureMac,boolean isDirect,DeviceModel deviceModel) {
		DeviceInfoModel dif;
		try {
			dif = new DeviceInfoModel();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
			Date now = new Date(System.currentTimeMillis());
			String deviceTime = "";
			String hardV = "";
			String softV = "";
			String[] timeList;
			int timeLength = 0;
			String[] ss =new String[timeLength];
			// Taken before the isDirect rewrite below, so that rewrite only affects the wan prefix
			// test.
			String check = backMsg.split("%")[3];
			
			
			if(isDirect){backMsg=backMsg.replace("wan_phone", "lan_phone");}
			// In this branch the first '|' entry carries the count after its first '#', and later
			// entries get an "alart#" prefix. For example, "check#2|5#a|6#b" gives a length of 2
			// and the entries "alart#5#a" and "alart#6#b".
			if (backMsg.startsWith("wan") && backMsg.contains("check#")) {
				String[] allDatas = check.split("\\|");
				String detailInfo = allDatas[0];
				timeLength = Integer.parseInt(detailInfo.split("#")[1]);
				timeList = new String[timeLength];
				for (int i = 1; i < allDatas.length; i++) {
					timeList[i - 1] = "alart#" + allDatas[i];
				}
			}else{
				String[] allDatas = check.split("\\|");
				timeLength = allDatas.length;
				// Outside the wan check# branch each "|" entry gets its own slot.
				timeList = new String[timeLength];
				for (int i = 0; i < allDatas.length; i++) {
					timeList[i] = "" + allDatas[i];
				}
			}
			String[] timerList = new String[timeLength];
			String delayTime = "";
			for (int i = 0; i < timeList.length; i++) {
				String[] timeArray = timeList[i].split("#");
				// Entry id 1025 and any numeric id above 2000 are skipped; a non-numeric id is
				// only logged and then falls through.
				if (timeArray[1].equals("1025")) {
					continue;
				}
				try {
					int ti = Integer.parseInt(timeArray[1]);
					if (ti > 2000){
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (timeArray[1].equals("1023")) {
					// Versions 1 and 2 carry flags in the entry. Field 2 must be y; then field 4
					// being y selects the field 3 time as an open, or else field 6 being y selects
					// the field 5 time as a close.
					if(deviceModel.getVersion()==1 || deviceModel.getVersion()==2){
						if (timeArray[2].equals("y")) {
							if (timeArray[4].equals("y")) {
								delayTime = timeArray[3] + "----" +"y";
								dif.setShowMiniDelay("y");
							} else if (timeArray[6].equals("y")) {
								delayTime = timeArray[5] + "----" +"n";
								dif.setShowMiniDelay("y");
							}
						}
					}else{
						// Other versions take whichever of the open and close times is smaller,
						// with zero meaning unset; the suffix y marks an open and n a close. If
						// both are zero the delay is cleared. If the delay state is anything other
						// than y, the result becomes "allen_close" and the mini delay is hidden.
						DelayModel dm = MiniUtil.getNearTime(timeList[i]);
							if(dm.getDelayOpenLongTime() > dm.getDelayCloseLongTime()){
								delayTime = dm.getDelayCloseRealTime()+ "----" +"n";
								dif.setShowMiniDelay("y");
							}else{
								delayTime = dm.getDelayOpenRealTime()+ "----" +"y";
								dif.setShowMiniDelay("y");
								
							}
							if(dm.getDelayOpenLongTime()==0){
								delayTime = dm.getDelayCloseRealTime()+ "----" +"n";
								dif.setShowMiniDelay("y");
							}
							if(dm.getDelayCloseLongTime()==0){
								delayTime = dm.getDelayOpenRealTime()+ "----" +"y";
								dif.setShowMiniDelay("y");
							}
							if(dm.getDelayOpenLongTime()==0 && dm.getDelayCloseLongTime()==0){
								delayTime = "";
								dif.setShowMiniDelay("n");
							}else{
								dif.setShowMiniDelay("y");
							}
							if(dm.getDelayState()==null || !"y".equals(dm.getDelayState())){
								delayTime = "allen_close";
								dif.setShowMiniDelay("n");
							}
					    dif.setMiniDelayStr(timeList[i]);
					}
				} else {
					// Skipped and delay entries leave their slot null, so timerList keeps the
					// positions the entries had in the reply.
					timerList[i] = timeList[i];
				}
			}
			String brState = "";
			String nowTime = df.format(now);
			if ("".equals(deviceTime)) {
				deviceTime = nowTime;
			}
			dif.setDeviceTime(deviceTime);
			dif.setHardV(hardV);
			dif.setSoftV(softV);
			dif.setTimerList(timerList);
			// Compared as text against the yyyy-MM-dd-HH:mm:ss clock, so a time already past is
			// cleared, while "allen_close" sorts after any digit and is kept.
			if (delayTime.compareTo(nowTime) < 0) {
				delayTime = "";
			}
			dif.setDelayTime(delayTime);
			dif.setTimerListLength(timeLength);
			dif.setBrState(brState);
			return dif;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public void initHongMiHeader() {
		
	}

	@Override
	public void doReceive(Intent intent) {
		backMsg = intent.getStringExtra("msgBody");
	}


}
