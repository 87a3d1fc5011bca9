/*
 * Holds shared constants for the configuration classes: Handler message codes, device type codes,
 * product IDs, the device TCP port and addresses, encryption type tags, server type codes, and the
 * ordered time zone table whose index is sent to devices.
 */
package com.norvoro.smartconf;

//此类是重要字段参数集合
public class CommonMap {
	//配置成功标记
	public static final int CONFIG_SUCCESS = 3;		
	//停止配置标记  
	public static final int CONFIG_STOP = 4;
	//配置失败标记
	public static final int SEARCH_ERROR = 5;
	//配置超时标记
	public static final int CONFIG_TIMEOUT = 6;
	//扫描到设备标记
	public static final int CONFIG_FIND = 7;
	//未扫描到设备的标记
	public static final int CONFIG_UNFIND = 8;
	//AP配置成功
	public static final int AP_CONFIG_SUCCESS = 9;
	//AP配置失败
	public static final int AP_CONFIG_FAIL = 10;
	
	/**
	 * SEARCH_SUCCESS is posted by both ApConfMannager and KeepliveThread, each with a JSON string
	 * in Message.obj.
	 */
	public static final int SEARCH_SUCCESS = 1;
	public static final int SEARCH_STOP = 2;

	/**
	 * Device type codes are strings; KeepliveThread puts some of them in its JSON "type" field
	 * when bBusiness is false.
	 */
	public static final String DeviceType_K1 = "1"; // k1
	public static final String DeviceType_K2 = "2"; // k2
	public static final String DeviceType_MINI = "3"; // mini
	public static final String DeviceType_MINI_PRO = "4"; // minipro
	public static final String DeviceType_K2_PRO = "5"; // K2 PRO
	public static final String DeviceType_PLC = "6"; // plc
	public static final String DeviceType_STRIP = "7"; // 排插
	public static final String DeviceType_MIC_STRIP = "8"; // 迷你排插
	public static final String DeviceType_FOXCONNN_KIT = "9"; // 富士康KIT
	public static final String DeviceType_MINI_EU = "12";//mini欧洲产品
	public static final String DeviceType_HUB_RC = "13"; //hub遥控
	public static final String DeviceType_MINI_BR = "14"; //巴西产品
	public static final String DeviceType_HUB_RCL = "66"; //hub遥控//灯光
	public static final String DeviceType_MINIK = "18"; //mini k

	public static final String DeviceType_KLIGHT = "60"; // KLIGHT//智能灯
	public static final String DeviceType_KBULB = "65"; // KBULB
	public static final String DeviceType_DOORBELL = "61"; // spy buddy
	public static final String DeviceType_RING2 = "62"; // ring2

	public static final String DeviceType_POVOS_HUMI = "50"; // 加湿器
	public static final String DeviceType_POVOS_HUMI2 = "51"; // 增强型大加湿器
	public static final String DeviceType_POVOS_AIR_PURIFIER = "55"; // 空气净化器
	
	public static final String DeviceType_TRANSPORT = "100"; // 透传
	public static final String DeviceType_TRANSPORT1 = "101"; // 透传type2

	//产品ID号
	public static final String PRODUCT_ID_9331 = "2"; // K2
	/**
	 * PRODUCT_ID_8266 makes ApConfMannager use DEVICEIP_GENERATION_2 and append the server type;
	 * every other ID uses DEVICEIP_GENERATION_1.
	 */
	public static final String PRODUCT_ID_8266 = "1"; // MINI

	/**
	 * TCP port that ApConfMannager connects to at the chosen device address.
	 */
	public static final int DEVICE_PORT = 37092;
	/**
	 * Encryption type tags: "1000" encrypts the AP request and is the default for heartbeat
	 * replies, and "1001" is reported when a reply contains "#1001%".
	 */
	public static final String DEVICE_OLD_ECODE_TYPE = "1000";
	public static final String DEVICE_NEW_ECODE_TYPE = "1001";
	public static final String DEVICEIP_GENERATION_2 = com.brilavel.smartknorns.commonutil.CommonMap.address("192.168.145.253");
	public static final String DEVICEIP_GENERATION_1 = com.brilavel.smartknorns.commonutil.CommonMap.address("192.168.10.253");
	/**
	 * Compared with SmartConfThread's device type; k2pro, like "kit", switches that thread to
	 * broadcast and per-packet pacing.
	 */
	public final static String TYPE_CONF_MINI_SERIES="mini";
	public final static String TYPE_CONF_K2PRO_SERIES="k2pro";
	
	/**
	 * Server type codes are numeric text: SmartConfThread parses them with Integer.parseInt, and
	 * ApConfMannager appends them unchanged.
	 */
	public static final String TYPE_CONNECT_SERVER_TEST = "5";
	public static final String TYPE_CONNECT_SERVER_EU = "4";
	public static final String TYPE_CONNECT_SERVER_US = "3";
	public static final String TYPE_CONNECT_SERVER_BJ = "2";
	/**
	 * 35 labels in GMT±HHMM form. SmartConfThread sends the position of the phone's label, so the
	 * order matters; for example "GMT+0530" is index 7 and "GMT+0800" is index 12.
	 */
	public final static String[] TIME_ZONES = { "GMT+0000", "GMT+0100",
			"GMT+0200", "GMT+0300", "GMT+0400", "GMT+0430", "GMT+0500",
			"GMT+0530", "GMT+0545", "GMT+0600", "GMT+0630", "GMT+0700",
			"GMT+0800", "GMT+0845", "GMT+0900", "GMT+0930", "GMT+1000",
			"GMT+1100", "GMT+1130", "GMT+1200", "GMT+1300", "GMT+1400",
			"GMT-0100", "GMT-0200", "GMT-0300", "GMT-0400", "GMT-0430",
			"GMT-0500", "GMT-0600", "GMT-0700", "GMT-0800", "GMT-0900",
			"GMT-0930", "GMT-1000", "GMT-1100" };
}
