/*
 * Builds percent-delimited "wan_phone%..." text commands for a device or one of its nodes, sends
 * them over MINA, and forwards each reply to the caller's Handler as a Message. A caller builds
 * the service with the constructor that fills in the fields the command needs, sets number and
 * value for the paged and parameterised commands, and then calls requestMina with a CMD_ code.
 * Most commands go through a Smart2Thread with this object as listener, so replies arrive in
 * receiveMsg, which picks a MSG_ code by matching the reply's suffix. The smart-lock history and
 * alarm queries are Base64-encoded, sent straight through MinaUtil, and decoded by a separate
 * listener. The loading dialog is shared state: requestMina opens it for two commands and
 * receiveMsg closes it when their replies arrive.
 */
package com.brilavel.smartknorns.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MD5Util;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.session.IoSession;

public class MinaService implements MinaListener,MinaResponseTimeOutListener {
	
	private Context mContext;
	private DeviceModel mDeviceModel;
	private DeviceNodeModel mDeviceNodeModel;
	private Handler mHandler;
	/**
	 * Set only for CMD_SET_NODE_MAIN and CMD_CHECK_NODE_BATTERY, and closed in receiveMsg when a
	 * "zigbee_maindisplay_rsp" or "battery_ack" reply arrives; other commands leave it untouched.
	 */
	private SuperProgressDialog mLoading;
	/**
	 * Filled only by the six-argument constructor and read only by CMD_SET_NODE_MAIN; with any
	 * other constructor the command text contains the literal "null".
	 */
	private String mNodeLongAddress;
	private String mUserId;
	private String mPhoneMac;
	/**
	 * Record count for the mini-switch and smart-lock history queries, joined after the date as
	 * "date#number"; it must be set before requestMina.
	 */
	private int mNumber;
	/**
	 * Parameter for the parameterised commands: the date for history, alarm and push-timer
	 * queries, and the new state for CMD_UPDATE_PUSH_STATE.
	 */
	private String mValue;
	
	/**
	 * Passed to ShowDialogUtil.showLoadingDialog as the dialog's timeout argument for the two
	 * commands that show a loading dialog.
	 */
	private static final int MINA_TIMEOUT = 5000;
	
	/**
	 * Sent as msg.what when receiveMsg matches no known reply suffix, so the Handler still gets
	 * the raw text.
	 */
	public static final int MSG_UNKNOW = -1;
	/**
	 * Request codes for requestMina. Most have a reply code of the same value plus 100
	 * (CMD_CHECK_NODE_STATUS 3 pairs with MSG_CHECK_NODE_STATUS 103). CMD_CHECK_DEVICE_TIMER 14
	 * has no 114 and gets its reply as MSG_CHECK_TIMER 107.
	 */
	public static final int CMD_SET_NODE_MAIN = 2;
	public static final int CMD_CHECK_NODE_STATUS = 3;
	public static final int CMD_CHECK_AUTH = 1;
	public static final int CMD_CHECK_NODE_VERSION = 4;
	public static final int CMD_CHECK_NODE_BATTERY = 5;
	public static final int CMD_CHECK_PLUG_VERSION = 6;
	public static final int CMD_CHECK_NODE_TIMER = 7;
	public static final int CMD_CHECK_NODE_POWER = 8;
	public static final int CMD_CLEAR_POWER = 9;
	public static final int CMD_CHECK_NODE_ENERGY = 10;
	public static final int CMD_CHECK_DOORBELL_NODE = 11;
	public static final int CMD_CHECK_MULT_STATUS = 12;
	public static final int CMD_CHECK_DEVICE_VERSION = 13;
	public static final int CMD_CHECK_DEVICE_TIMER = 14;
	public static final int CMD_CHECK_DEVICE_STATUS = 15;
	public static final int CMD_CHECK_MINIK_HISTORY = 16;
	public static final int CMD_DELETE_MINIK_HISTORY = 17;
	public static final int CMD_GET_DEVICE_LINKAGE_LIST = 18;
	public static final int CMD_GET_SMARTDOOR_MSG_STATE = 19;
	public static final int CMD_GET_SMARTLOCK_HISTORY = 20;
	public static final int CMD_GET_SMARTLOCK_ALARM = 21;
	public static final int CMD_CHECK_PUSH_TIMER = 22;
	public static final int CMD_UPDATE_PUSH_STATE = 23;
	public static final int CMD_CLEAR_SMARTDOOR_HISTORY = 24;
	public static final int CMD_GET_SMARTDOOR_BATTERY = 25;
	public static final int CMD_GET_SMARTDOOR_PUSHTIMER = 26;
	public static final int CMD_GET_SMARTDOOR_WIFI_CHECK_STATUE = 27;
	public static final int CMD_CHECK_SMARTDOOR_CLEAR_WIFI_STATUE = 28;
	public static final int CMD_CHECK_SMARTDOOR_UPDATE_DESCRIPTION = 29;
	public static final int CMD_CHECK_LIGHT_STATUS = 30;
	public static final int CMD_MAIN_BIND_DEVICE = 33;
	public static final int CMD_CHECK_CONFIG_PROCESS = 59;

	/**
	 * Values placed in Message.what by receiveMsg and the Base64 listener; the Handler tells
	 * replies apart only by these codes, with the raw reply text in msg.obj.
	 */
	public static final int MSG_AUTH_STATE = 101;
	public static final int MSG_SET_NODE_MAIN = 102;
	public static final int MSG_CHECK_NODE_STATUS = 103;
	public static final int MSG_CHECK_NODE_VERSION = 104;
	public static final int MSG_CHECK_NODE_BATTERY = 105;
	public static final int MSG_CHECK_PLUG_VERSION = 106;
	public static final int MSG_CHECK_TIMER = 107;
	public static final int MSG_CHECK_NODE_POWER = 108;
	public static final int MSG_CLEAR_POWER = 109;
	public static final int MSG_CHECK_NODE_ENERGY = 110;
	public static final int MSG_CHECK_DOORBELL_NODE = 111;
	public static final int MSG_CHECK_MULT_STATUS = 112;
	public static final int MSG_CHECK_DEVICE_VERSION = 113;
	public static final int MSG_CHECK_DEVICE_STATUS = 115;
	public static final int MSG_CHECK_MINIK_HISTORY = 116;
	public static final int MSG_DELETE_MINIK_HISTORY = 117;
	public static final int MSG_GET_DEVICE_LINKAGE_LIST = 118;
	public static final int MSG_GET_SMARTDOOR_MSG_STATE = 119;
	public static final int MSG_GET_SMARTLOCK_HISTORY = 120;
	public static final int MSG_GET_SMARTLOCK_ALARM = 121;
	public static final int MSG_CHECK_PUSH_TIMER = 122;
	public static final int MSG_UPDATE_PUSH_STATE = 123;
	public static final int MSG_CLEAR_SMARTDOOR_HISTORY = 124;
	public static final int MSG_GET_SMARTDOOR_BATTERY = 125;
	public static final int MSG_GET_SMARTDOOR_PUSHTIMER = 126;
	public static final int MSG_GET_SMARTDOOR_WIFI_CHECK_STATUE = 127;
	public static final int MSG_CHECK_SMARTDOOR_CLEAR_WIFI_STATUE = 128;
	public static final int MSG_CHECK_SMARTDOOR_UPDATE_DESCRIPTION = 129;
	public static final int MSG_CHECK_LIGHT_STATUS = 130;
	public static final int MSG_MAIN_BIND_DEVICE = 133;
	public static final int MSG_CHECK_CONFIG_PROCESS = 159;

	public int getNumber() {
		return mNumber;
	}

	/**
	 * Read by requestMina when it builds the text, so it must be called before requestMina for the
	 * history commands.
	 */
	public void setNumber(int number) {
		this.mNumber = number;
	}

	public String getValue() {
		return mValue;
	}

	/**
	 * Like setNumber, this must come before requestMina; a null value is concatenated as "null".
	 */
	public void setValue(String value) {
		this.mValue = value;
	}

	/**
	 * Base constructor for device-level commands. User id, phone MAC, node address and node model
	 * stay null, so commands that read them need one of the longer constructors.
	 */
	public MinaService(Context pContext, Handler pHandler, DeviceModel pDeviceModel) {
		super();
		this.mContext = pContext;
		this.mHandler = pHandler;
		this.mDeviceModel = pDeviceModel;
	}
	
	/**
	 * Adds user id and phone MAC, which CMD_CHECK_AUTH, CMD_CHECK_CONFIG_PROCESS and
	 * CMD_MAIN_BIND_DEVICE put into their text. The phone MAC is also passed to every
	 * Smart2Thread.
	 */
	public MinaService(Context pContext, Handler pHandler, DeviceModel pDeviceModel, String pUserId, String pPhoneMac) {
		this(pContext, pHandler, pDeviceModel);
		this.mUserId = pUserId;
		this.mPhoneMac = pPhoneMac;
	}

	/**
	 * Adds the node long address, which only CMD_SET_NODE_MAIN uses.
	 */
	public MinaService(Context pContext, Handler pHandler, DeviceModel pDeviceModel, String pUserId, String pPhoneMac, String pNodeLongAddress) {
		this(pContext, pHandler, pDeviceModel, pUserId, pPhoneMac);
		this.mNodeLongAddress = pNodeLongAddress;
	}

	/**
	 * Adds the node model. Node commands read its long address or type, and receiveMsg reads it
	 * for node status, power and energy replies, so a null model makes those calls throw
	 * NullPointerException.
	 */
	public MinaService(Context pContext, Handler pHandler, DeviceModel pDeviceModel,DeviceNodeModel pDeviceNodeModel){
		this(pContext,pHandler,pDeviceModel);
		this.mDeviceNodeModel = pDeviceNodeModel;
	}
	
	/**
	 * The suffix depends on the device version. For version 9, MAC "M1" and user "u1", the result
	 * is "wan_phone%M1%u1%relay_kit_req"; any other version ends in "%relay_auth_req". Unlike most
	 * builders, this one carries the user id rather than the password.
	 */
	private String getAuthState(DeviceModel pDeviceModel, String pUid){
		String content="";
		if(pDeviceModel.getVersion() == 9){
			content = "wan_phone%"+pDeviceModel.getMac()+"%"+pUid+"%relay_kit_req";                      
		}else{
			content = "wan_phone%"+pDeviceModel.getMac()+"%"+pUid+"%relay_auth_req";
		}
		return content;
	}
	
	/**
	 * Puts the device MAC and password first, then the target node address from mNodeLongAddress.
	 */
	private String setZigbeeTempMaindisplay(DeviceModel pDeviceModel, String pNodeLongAddress){
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%"+pNodeLongAddress+"%zigbee_maindisplay_req";
	}
	
	
	/**
	 * The node type is put into the request, and receiveMsg later checks that the reply contains
	 * the same type before forwarding it.
	 */
	private String queryZigbeeNodeStatus(DeviceModel pDeviceModel, DeviceNodeModel pDeviceNodeModel){
		return "wan_phone%"+pDeviceNodeModel.getNodeLongAdress()+"%"+pDeviceModel.getPassword()+"%"+pDeviceNodeModel.getNodeType()+"%zigbee_node_status_req";
	}
	
	private String getZigbeeNodeVersion(DeviceModel pDeviceModel, DeviceNodeModel pDeviceNodeModel){
		// Same trailing "check#version%request" as getDeviceVersion, but addressed by the node
		// long address instead of the device MAC.
		return "wan_phone%"+pDeviceNodeModel.getNodeLongAdress()+"%"+pDeviceModel.getPassword()+"%check#version%request";
	}
	
	/**
	 * Unlike the other node builders, this one checks for a null node model and returns an empty
	 * string instead of dereferencing it; the empty text is still sent by requestMina.
	 */
	private String getFoxPlugVersion(DeviceModel pDeviceModel, DeviceNodeModel pDeviceNodeModel){
		String content = "";
		if(pDeviceNodeModel != null){
			content = "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%check#"+pDeviceNodeModel.getNodeType()+"%version";
		}
		return content;
	}
	
	private String getZigbeeNodeBattery(DeviceModel pDeviceModel, DeviceNodeModel pDeviceNodeModel){
		return "wan_phone%"+pDeviceNodeModel.getNodeLongAdress()+"%"+pDeviceModel.getPassword()+"%battery_req";
	}
	
	private String getZigbeeTimeTask(DeviceModel pDeviceModel, DeviceNodeModel pDeviceNodeModel){
		return "wan_phone%"+pDeviceNodeModel.getNodeLongAdress()+"%"+pDeviceModel.getPassword()+"%check#zigbee%timer";
	}
	
	private String queryElectricityPower(DeviceModel pDeviceModel, DeviceNodeModel pDeviceNodeModel){
		return "wan_phone%"+pDeviceNodeModel.getNodeLongAdress()+"%"+pDeviceModel.getPassword()+"%get_power_day%power";
	}
	
	/**
	 * The payload is a fixed literal that sends zeros for the power and energy fields; the only
	 * variable parts are the node address and the password.
	 */
	private String clearPower(DeviceModel pDeviceModel, DeviceNodeModel pDeviceNodeModel){
		return "wan_phone%"+pDeviceNodeModel.getNodeLongAdress()+"%"+pDeviceModel.getPassword()+"%dl_modlue#power#0#energy#0%power_clean";
	}
	
	private String queryElectricityEnergy(DeviceModel pDeviceModel, DeviceNodeModel pDeviceNodeModel){
		return "wan_phone%"+pDeviceNodeModel.getNodeLongAdress()+"%"+pDeviceModel.getPassword()+"%get_energy%energy";
	}
	
	private String checkDoorbellNode(DeviceModel pDeviceModel){
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%getNode%getDoorbellNode_req";
	}
	
	private String getMultStatus(DeviceModel pDeviceModel){
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%check%multStatus_req";
	}
	
	private String getDeviceVersion(DeviceModel pDeviceModel){
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%check#version%request";
	}
	
	private String checkTimerSetting(DeviceModel pDeviceModel){
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%check#relay%timer";
	}
	
	private String getDeviceStatus(DeviceModel pDeviceModel){
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%check%relay";
	}
	
	/**
	 * The date and count are joined with '#'. For date "D" and number 10 the tail is
	 * "%D#10%mini_switch_history".
	 */
	private String queryMiniHistory(DeviceModel pDeviceModel,int pNumber,String pDate){
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%"+pDate+"#"+pNumber+"%mini_switch_history";
	}
	
	private String deleteMiniHistory(DeviceModel pDeviceModel){
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%delete%delete_mini_switch_history";
	}
	
	private String getDeviceLinklist(DeviceModel pDeviceModel) {
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%check%getPlcLinklist";
	}

	private String getMsgPushState(DeviceModel pDeviceModel) {
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%check%smartLock%push_request";
	}
	
	/**
	 * Same "date#number" layout as the mini-switch history. requestMina Base64-encodes the result
	 * and sends it straight through MinaUtil rather than through Smart2Thread.
	 */
	private String getSmartLockHistory(DeviceModel pDeviceModel, int pNumber, String pdate) {
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%"+pdate+"#"+pNumber+"%smartLock_history";
	}
	
	private String getSmartLockAlarm(DeviceModel pDeviceModel, int pNumber, String pdate) {
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%"+pdate+"#"+pNumber+"%smartLockAlarm_history";
	}
	
	/**
	 * The '#check' after the date is fixed; only the date comes from mValue.
	 */
	private String checkPushTimer(DeviceModel pDeviceModel, String pDate) {
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%"+pDate+"#check%check_push_timer_req";
	}
	
	/**
	 * pState is put into the text as given, so the caller's mValue decides what state is sent.
	 */
	private String updatePushStatus(DeviceModel pDeviceModel, String pState) {
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%"+pState+"%push_request";
	}
	
	private String clearSmartLockData(DeviceModel pDeviceModel) {
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%delete%clearSmartLockData";
	}
	
	private String getSmartLockBattery(DeviceModel pDeviceModel) {
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%check%smartLockBattery";
	}
	
	private String getSmartLockPushTimer(DeviceModel pDeviceModel) {
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%check%smartLock";
	}
	
	private String getSmartDoorWifiCheckStatus(DeviceModel pDeviceModel) {
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%check%smartLockWifiCheck";
	}
	
	private String clearWifiCheckStatus(DeviceModel pDeviceModel) {
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%clear%clearWifiCheck";
	}
	
	private String getUpdateDescription(DeviceModel pDeviceModel) {
		// Sends a fixed all-zero address field instead of the device MAC, so the request does not
		// depend on which device is selected; the password is still included.
		return "wan_phone%00-00-00-00-00-00%"+pDeviceModel.getPassword()+"%smartdoor#smartdoorcontent%updateDescription";
	}
	
	/**
	 * 检查设备状态信息
	 */
	private String checkDeviceStatusInfo(String pPhoneMac, DeviceModel pDeviceModel, String pUserId) {
		// An empty or null password stays empty instead of being hashed; otherwise the
		// MD5Util.MD5_16 result of the password is sent. Phone MAC and user id are joined with
		// '#'.
		String password = "";
		if(TextUtils.isEmpty(pDeviceModel.getPassword())){
			password = "";
		}else {
			password = MD5Util.MD5_16(pDeviceModel.getPassword());
		}
		return "wan_phone%"+pDeviceModel.getMac()+"%"+password+"%"+pPhoneMac+"#"+pUserId+"%checkDeviceStatusInfo_req";
	}
	
	/**
	 * 绑定主机
	 */
	private String mainBindDevice(DeviceModel pDeviceModel, String pUserId, String pPhoneMac) {
		// Unlike checkDeviceStatusInfo, the password is passed to MD5Util.MD5_10 without an empty
		// check. Phone MAC and user id are separate '%' fields here, not joined with '#'.
		return "wan_phone%"+pDeviceModel.getMac()+"%"+MD5Util.MD5_10(pDeviceModel.getPassword())+"%"+pPhoneMac+"%"+pUserId+"%main_bind_new_req";
	}
	
	private String checkLightStatus(DeviceModel pDeviceModel){
		return "wan_phone%"+pDeviceModel.getMac()+"%"+pDeviceModel.getPassword()+"%check%klight";
	}
	
	/**
	 * Turns a CMD_ code into the command text, a target address of the form "xx@<service>." plus a
	 * server address, and a tag. Everything runs on a new Smart2Thread with a MinaHandler that
	 * reports back to this object, except the two smart-lock history commands, which return early.
	 */
	public void requestMina(int method) {
		String content ="";
		String toWho="";
		String requestTag = "";
		
		// There is no default branch, so an unknown code leaves content, toWho and requestTag as
		// empty strings, and a Smart2Thread is still started with them.
		switch (method) {
		case CMD_CHECK_AUTH:
			content = getAuthState(mDeviceModel, mUserId);
			toWho = "xx@" + "getAuthState." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getAuthState";
			break;
		case CMD_SET_NODE_MAIN: 
			// The dialog is opened before the text is built and stays in mLoading until the
			// "zigbee_maindisplay_rsp" reply closes it.
			mLoading = ShowDialogUtil.showLoadingDialog(mContext, MINA_TIMEOUT);
			content = setZigbeeTempMaindisplay(mDeviceModel, mNodeLongAddress);
			toWho = "xx@" + "setZigbeeTempMaindisplay." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "setZigbeeTempMaindisplay";
			break;
		case CMD_CHECK_NODE_STATUS:
			content = queryZigbeeNodeStatus(mDeviceModel, mDeviceNodeModel);
			toWho = "xx@" + "queryZigbeeNodeStatus." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "queryZigbeeNodeStatus";
			break;
		case CMD_CHECK_NODE_VERSION:
			toWho = "xx@" + "getZigbeeNodeVersion." + CommonMap.XMPPSERVERADDRESS;
			content = getZigbeeNodeVersion(mDeviceModel, mDeviceNodeModel);
			requestTag = "getZigbeeNodeVersion";
			break;
		case CMD_CHECK_NODE_BATTERY:
			mLoading = ShowDialogUtil.showLoadingDialog(mContext, MINA_TIMEOUT);
			content = getZigbeeNodeBattery(mDeviceModel, mDeviceNodeModel);
			toWho = "xx@" + "getZigbeeNodeBattery." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getZigbeeNodeBattery";
			break;
		case CMD_CHECK_PLUG_VERSION:
			content = getFoxPlugVersion(mDeviceModel, mDeviceNodeModel);
			toWho = "xx@" + "getZigbeePluginInfo." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getZigbeePluginInfo";
			break;
		case CMD_CHECK_NODE_TIMER:
			content = getZigbeeTimeTask(mDeviceModel, mDeviceNodeModel);
			// Node timers and device timers (CMD_CHECK_DEVICE_TIMER) share the "timetask" service
			// and tag; their replies are told apart only by content in receiveMsg.
			toWho = "xx@" + "timetask." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "timetask";
			break;
		case CMD_CHECK_NODE_POWER:
			content = queryElectricityPower(mDeviceModel, mDeviceNodeModel);
			// Power and energy queries share the "queryElectricity" service; receiveMsg separates
			// them by the "%power_ack" and "energy_ack" suffixes.
			toWho = "xx@" + "queryElectricity." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "queryElectricity";
			break;
		case CMD_CHECK_NODE_ENERGY:
			content = queryElectricityEnergy(mDeviceModel, mDeviceNodeModel);
			toWho = "xx@" + "queryElectricity." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "queryElectricity";
			break;
		case CMD_CLEAR_POWER:
			content = clearPower(mDeviceModel, mDeviceNodeModel);
			toWho = "xx@" + "powerClean." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "powerClean";
			break;
		case CMD_CHECK_DOORBELL_NODE:
			content = checkDoorbellNode(mDeviceModel);
			toWho = "xx@" + "getDoorbellNode." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getDoorbellNode";
			break;
		case CMD_CHECK_MULT_STATUS:
			content = getMultStatus(mDeviceModel);
			toWho = "xx@" + "getMultStatus." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getMultStatus";
			break;
		case CMD_CHECK_DEVICE_VERSION:
			content = getDeviceVersion(mDeviceModel);
			toWho = "xx@" + "getDeviceInfo." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getDeviceInfo";
			break;
		case CMD_CHECK_DEVICE_TIMER:
			content = checkTimerSetting(mDeviceModel);
			toWho = "xx@" + "timetask." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "timetask";
			break;
		case CMD_CHECK_DEVICE_STATUS:
			content = getDeviceStatus(mDeviceModel);
			toWho = "xx@" + "getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getDeviceStatus";
			break;
		case CMD_CHECK_MINIK_HISTORY:
			content = queryMiniHistory(mDeviceModel, mNumber, mValue);
			toWho = "xx@" + "queryMiniSwitchHistory." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "queryMiniSwitchHistory";
			break;
		case CMD_DELETE_MINIK_HISTORY:
			content = deleteMiniHistory(mDeviceModel);
			toWho = "xx@" + "deleteMiniSwitchHistory." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "deleteMiniSwitchHistory";
			break;
		case CMD_GET_DEVICE_LINKAGE_LIST:
			content = getDeviceLinklist(mDeviceModel);
			toWho = "xx@" + "getPlcLinklist." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getPlcLinklist";
			break;
		case CMD_GET_SMARTDOOR_MSG_STATE:
			content = getMsgPushState(mDeviceModel);
			toWho = "xx@" + "getBaiduPushStatus." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getBaiduPushStatus";
			break;
		case CMD_GET_SMARTLOCK_HISTORY:
			content = getSmartLockHistory(mDeviceModel, mNumber, mValue);
			// The plain command is Base64-encoded and prefixed with "querySmartLock:". The reply
			// goes to base64MinaListener instead of receiveMsg, and the early return skips the
			// shared logging and the Smart2Thread below.
			String contentBase64=Base64Util.encode(content);
			content="querySmartLock:" + contentBase64;
			try {
				// A failing send is only printed. No Handler message is produced, so the caller
				// gets no reply for that request.
				MinaUtil.sendMsg(new MinaHandler(base64MinaListener, this,false), content,3L,3000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		case CMD_GET_SMARTLOCK_ALARM:
			content = getSmartLockAlarm(mDeviceModel, mNumber, mValue);
			// the request carries the device password, so only the command is logged
			LogUtil.logMsg(mContext, "Mina request ====" + "smartLockAlarm_history"
					+ "----" + "send to----");
			String contentAlarmBase64=Base64Util.encode(content);
			// The alarm query uses the "querySmartLockAlarm:" prefix; otherwise it follows the
			// same Base64 path as the history query.
			content="querySmartLockAlarm:" + contentAlarmBase64;
			try {
				MinaUtil.sendMsg(new MinaHandler(base64MinaListener, this,false), content,3L,3000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		case CMD_CHECK_PUSH_TIMER:
			content = checkPushTimer(mDeviceModel, mValue);
			toWho = "xx@" + "getPushTimer." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getPushTimer";
			break;
		case CMD_UPDATE_PUSH_STATE:
			content = updatePushStatus(mDeviceModel, mValue);
			toWho = "xx@" + "updateBaiduPushStatus." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "updateBaiduPushStatus";
			break;
		case CMD_CLEAR_SMARTDOOR_HISTORY:
			content = clearSmartLockData(mDeviceModel);
			toWho = "xx@" + "clearSmartLockData." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "clearSmartLockData";
			break;
		case CMD_GET_SMARTDOOR_BATTERY:
			content = getSmartLockBattery(mDeviceModel);
			toWho = "xx@" + "getSmartLockBattery." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getSmartLockBattery";
			break;
		case CMD_GET_SMARTDOOR_PUSHTIMER:
			content = getSmartLockPushTimer(mDeviceModel);
			toWho = "xx@" + "getSmartLockPushTimer." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getSmartLockPushTimer";
			break;
		case CMD_GET_SMARTDOOR_WIFI_CHECK_STATUE:
			content = getSmartDoorWifiCheckStatus(mDeviceModel);
			toWho = "xx@" + "getWifiCheckStatus." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getWifiCheckStatus";
			break;
		case CMD_CHECK_SMARTDOOR_CLEAR_WIFI_STATUE:
			content = clearWifiCheckStatus(mDeviceModel);
			toWho = "xx@" + "clearWifiCheckStatus." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "clearWifiCheckStatus";
			break;
		case CMD_CHECK_SMARTDOOR_UPDATE_DESCRIPTION:
			content = getUpdateDescription(mDeviceModel);
			toWho = "xx@" + "getUpdateDescription." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getUpdateDescription";
			break;	
		case CMD_CHECK_LIGHT_STATUS:
			content = checkLightStatus(mDeviceModel);
			// Reuses the "getDeviceStatus" service and tag of CMD_CHECK_DEVICE_STATUS; the reply
			// is routed by its "%klightack" suffix.
			toWho = "xx@" + "getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
			requestTag = "getDeviceStatus";
			break;
		case CMD_CHECK_CONFIG_PROCESS:
			content = checkDeviceStatusInfo(mPhoneMac ,mDeviceModel, mUserId);
			// These two commands target CommonMap.MINAHOST, while all other Smart2Thread commands
			// use CommonMap.XMPPSERVERADDRESS.
			toWho = "xx@" + "checkDeviceStatusInfo." + CommonMap.MINAHOST;
			requestTag = "checkDeviceStatusInfo";
			break;
		case CMD_MAIN_BIND_DEVICE:
			content = mainBindDevice(mDeviceModel, mUserId, mPhoneMac);
			toWho = "xx@" + "mainBindNew." + CommonMap.MINAHOST;
			requestTag = "mainBindNew";
			break;
		}
		// the request carries the device password, so only the tag is logged
		LogUtil.logMsg(mContext, "Mina request ====" + requestTag
				+ "----" + "send to----" + toWho);
		// A new thread is started for each call, so several requests can be in flight at once. The
		// same MinaHandler carries this object both as the reply listener and as the timeout
		// listener.
		new Smart2Thread(content, toWho, mContext, mPhoneMac, null, mDeviceModel, requestTag,new MinaHandler(this,this)).start();
	}

	/**
	 * Dispatches a reply by testing suffixes or substrings in order, and the first match wins, so
	 * order matters. "zigbeeNodeVersion_ack" also ends with "version_ack", so the node-version
	 * branch must come before the plug-version branch. Every reply, with or without a match,
	 * produces at most one Handler message.
	 */
	@Override
	public void receiveMsg(Object message) {
		String strMess = message.toString();
		LogUtil.logMsg(mContext, "Mina response ====" + strMess);
		// Only "relay_auth_rsp" is matched here; any other reply to CMD_CHECK_AUTH falls through
		// to the later branches.
		if (strMess.endsWith("relay_auth_rsp")) {
			Message msg = mHandler.obtainMessage();
			msg.obj =strMess;
			msg.what = MSG_AUTH_STATE;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("zigbee_maindisplay_rsp")) {
			ShowDialogUtil.closeSuperProgressDialog(mLoading);
			Message msg = mHandler.obtainMessage();
			msg.obj =strMess;
			msg.what = MSG_SET_NODE_MAIN;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("%zigbee_node_status_ack")) {
			// A node-status reply whose text lacks the current node type is dropped without any
			// message, not even MSG_UNKNOW.
			if(strMess.contains(mDeviceNodeModel.getNodeType())){
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_CHECK_NODE_STATUS;
				msg.obj = strMess;
				mHandler.sendMessage(msg);
			}
		} else if (strMess.endsWith("zigbeeNodeVersion_ack")) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_CHECK_NODE_VERSION;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("battery_ack")) {
			ShowDialogUtil.closeSuperProgressDialog(mLoading);
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_CHECK_NODE_BATTERY;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("version_ack")) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_CHECK_PLUG_VERSION;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("%tack") && strMess.contains("%check#")) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_CHECK_TIMER;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("%power_ack") && strMess.contains(mDeviceNodeModel.getNodeLongAdress())) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_CHECK_NODE_POWER;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		}else if(strMess.endsWith("power_clean_ack")){
	        Message msg = mHandler.obtainMessage();
			msg.what = MSG_CLEAR_POWER;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if(strMess.endsWith("energy_ack") && strMess.contains(mDeviceNodeModel.getNodeLongAdress())){
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_CHECK_NODE_ENERGY;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("getDoorbellNode_resp")) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_CHECK_DOORBELL_NODE;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("rack")) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_CHECK_DEVICE_STATUS;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("%mini_switch_history_ack")) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_CHECK_MINIK_HISTORY;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("%delete_mini_switch_history_ack")) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_DELETE_MINIK_HISTORY;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("%multStatus_resp")) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_CHECK_MULT_STATUS;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("getPlcLinklist_ack")) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_GET_DEVICE_LINKAGE_LIST;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("%smartLock%push_ack") && 
				(strMess.contains("#open") || strMess.contains("#close"))) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_GET_SMARTDOOR_MSG_STATE;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		}  else if (strMess.endsWith("%check_push_timer_resp")) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_CHECK_PUSH_TIMER;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		}  else if (strMess.endsWith("%push_ack")) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_UPDATE_PUSH_STATE;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		} else if (strMess.endsWith("%smartLockBattery_ack")) {
			Message msg = mHandler.obtainMessage();
			msg.obj = strMess;
			msg.what = MSG_GET_SMARTDOOR_BATTERY;
			mHandler.sendMessage(msg);
		}  else if (strMess.contains("smartLockTime")) {
			Message msg = mHandler.obtainMessage();
			msg.obj = strMess;
			msg.what = MSG_GET_SMARTDOOR_PUSHTIMER;
			mHandler.sendMessage(msg);
		}  else if (strMess.contains("%smartLockWifiCheck_ack")) {
			Message msg = mHandler.obtainMessage();
			msg.obj = strMess;
			msg.what = MSG_GET_SMARTDOOR_WIFI_CHECK_STATUE;
			mHandler.sendMessage(msg);
		} else if (strMess.contains("%clearWifiCheck_ack")) {
			Message msg = mHandler.obtainMessage();
			msg.obj = strMess;
			msg.what = MSG_CHECK_SMARTDOOR_CLEAR_WIFI_STATUE;
			mHandler.sendMessage(msg);
		} else if (strMess.contains("%updateDescription_ack")) {
			Message msg = mHandler.obtainMessage();
			msg.obj = strMess;
			msg.what = MSG_CHECK_SMARTDOOR_UPDATE_DESCRIPTION;
			mHandler.sendMessage(msg);
		}else if(strMess.endsWith("%klightack")){
			Message msg = mHandler.obtainMessage();
			msg.obj = strMess;
			msg.what = MSG_CHECK_LIGHT_STATUS;
			mHandler.sendMessage(msg);
		}else if(strMess.contains("checkDeviceStatusInfo")){
			Message msg = mHandler.obtainMessage();
			msg.obj = strMess;
			msg.what = MSG_CHECK_CONFIG_PROCESS;
			mHandler.sendMessage(msg);
		} else if(strMess.endsWith("%main_bind_new_rsp")){
			Message msg = mHandler.obtainMessage();
			msg.obj = strMess;
			msg.what = MSG_MAIN_BIND_DEVICE;
			mHandler.sendMessage(msg);
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_UNKNOW;
			msg.obj = strMess;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Receives replies to the two Base64-encoded smart-lock queries, decodes them, and dispatches
	 * by suffix. A decoded reply matching neither suffix is discarded with no Handler message.
	 */
	private MinaListener base64MinaListener=new MinaListener() {
		
		@Override
		public void receiveMsg(Object response) {
			// The response is turned into a String by concatenation, then Base64-decoded and read
			// as UTF-8 before matching.
			byte[] decode=Base64Util.decode(""+response);
			try {
				String msg=new String(decode,"UTF-8");
				if(msg.endsWith("%smartLock_history_ack")){
					Message msgs = mHandler.obtainMessage();
					msgs.what = MSG_GET_SMARTLOCK_HISTORY;
					msgs.obj = msg;
					mHandler.sendMessage(msgs);
				}else if(msg.endsWith("%smartLockAlarm_history_ack")){
					Message msgs = mHandler.obtainMessage();
					msgs.what = MSG_GET_SMARTLOCK_ALARM;
					msgs.obj = msg;
					mHandler.sendMessage(msgs);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Timeouts are not acted on here: the Handler gets no message and any open loading dialog is
	 * left as it is.
	 */
	@Override
	public void doWhenTimeOut(IoSession session) {
	}
}
