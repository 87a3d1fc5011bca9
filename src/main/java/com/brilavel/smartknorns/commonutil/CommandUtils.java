package com.brilavel.smartknorns.commonutil;

import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.TimerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Timer commands of the zigbee nodes (kit sockets, mini k). A timer travels as the relay's and
 * the PLC's do: alarm#id#enable#openTime#openEnable#closeTime#closeEnable#repeat, enables as y/n;
 * the set command names the node by its type and short address
 * (wan_phone%phone%pwd%timer#set#type#short%timer; the LAN path turns wan_phone into lan_phone).
 */
public class CommandUtils {

	// Sets the node's delay; delayStr is the delay as the relay's delay command carries it.
	public static String buildDelaySetCmd(String nodeType, String nodeShortAddress, String delayStr,
			String phoneMac, String pwd) {
		return "wan_phone%" + phoneMac + "%" + pwd + "%" + delayStr + "set#" + nodeType + "#"
				+ nodeShortAddress + "%timer";
	}

	// Sets the timer at index of the model's timing list.
	public static String buildTimerSetCmd(String nodeType, DeviceInfoModel model, int index,
			String phoneMac, String pwd) {
		TimerModel tm = model.getTimingList().get(index);
		String timer = "alarm#" + tm.getMsgId() + "#" + yn(tm.isEnable()) + "#" + tm.getOpenTime() + "#"
				+ yn(tm.isOpenEnable()) + "#" + tm.getCloseTime() + "#" + yn(tm.isCloseEnable()) + "#"
				+ tm.getWeek();
		return "wan_phone%" + phoneMac + "%" + pwd + "%" + timer + "#set#" + nodeType + "#"
				+ model.getNodeShortAddress() + "%timer";
	}

	/**
	 * The node's timer reply: field 3 of the "%" fields holds the kit's check form
	 * check#<n>|<id>#y#<open>#y#<close>#y#<week>|... The 1023 record is the delay; ids above it
	 * are the device's own entries, not timers of the list. Null when the reply has no such field.
	 */
	public static DeviceInfoModel parseTimerCmd(String reply) {
		String[] fields = reply.split("%");
		if (fields.length < 4) {
			return null;
		}
		String[] timers = fields[3].split("\\|");
		List<TimerModel> timingList = new ArrayList<TimerModel>();
		DeviceInfoModel model = new DeviceInfoModel();
		for (int i = 1; i < timers.length; i++) {
			String timer = "alarm#" + timers[i];
			String[] info = timer.split("#");
			if (info.length < 8 || Integer.parseInt(info[1]) > 1023) {
				continue;
			}
			if ("1023".equals(info[1])) {
				model.setMiniDelayStr(timer);
				model.setDelayModel(MiniUtil.getNearTime(timer));
				model.setDelayNewModel(MiniUtil.getDelayNewInfo(timers[i]));
				continue;
			}
			TimerModel tm = new TimerModel();
			tm.setMsgId(info[1]);
			tm.setEnable("y".equals(info[2]));
			tm.setOpenTime(info[3]);
			tm.setOpenEnable("y".equals(info[4]));
			tm.setCloseTime(info[5]);
			tm.setCloseEnable("y".equals(info[6]));
			tm.setWeek(TimerUtil.getMiniRepeat(info[7]));
			timingList.add(tm);
		}
		model.setTimerList(timers);
		model.setTimerListLength(timers.length);
		model.setTimingList(timingList);
		return model;
	}

	private static String yn(boolean value) {
		return value ? "y" : "n";
	}
}
