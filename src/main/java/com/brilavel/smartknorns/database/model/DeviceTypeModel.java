/*
 * Integer codes that identify device kinds (the DeviceType_ constants plus KCAMERA) and shortcut
 * kinds (the Shortcut_ constants), grouped by numeric range instead of an enum. The class has no
 * methods and no state; callers compare an int they hold against these values. Each constant is a
 * public static final int set from a literal, so it is a compile-time constant and the compiler
 * copies the number into every class that uses it. A changed value here therefore takes effect in
 * those classes only after they are recompiled.
 */
package com.brilavel.smartknorns.database.model;

public class DeviceTypeModel {

	public final static int DeviceType_UNKNOWN = 0;
	public final static int DeviceType_K1 = 1;
	public final static int DeviceType_K2 = 2;
	public final static int DeviceType_MINI = 3;
	public final static int DeviceType_MINI_PRO = 4;
	public final static int DeviceType_K2_PRO = 5;
	public final static int DeviceType_PLC = 6;
	public final static int DeviceType_STRIP = 7;
	public final static int DeviceType_MIC_STRIP = 8;
	public final static int DeviceType_FOXCONNN_KIT = 9;
	/**
	 * Its value 10 continues the 0-to-11 run of device codes even though the name lacks the
	 * DeviceType_ prefix.
	 */
	public final static int KCAMERA = 10;
	public final static int DeviceType_K1_PRO = 11;

	/**
	 * Device codes are sparse: 12 to 39 are unassigned, 52 and 54 are skipped, and this 50s block
	 * is declared before 40. Find a value by searching for its number, not by its position in the
	 * file.
	 */
	public final static int DeviceType_POVOS_HUMI = 50;
	public final static int DeviceType_POVOS_HUMI2 = 51;
	public final static int DeviceType_KECHENG_HUMI2 = 53;
	public final static int DeviceType_POVOS_AIR_PURIFIER = 55;
	public final static int DeviceType_POVOS_FOOTBATH_TUB = 56;

	public final static int DeviceType_YINGSHI_CAMERA = 40;

	public final static int DeviceType_KLIGHT = 60;
	public final static int DeviceType_RING = 61;
	public final static int DeviceType_RING2 = 62;

	public final static int DeviceType_KBULB = 65;

	public final static int DeviceType_BEAR_YOGURT = 70;
	public final static int DeviceType_BEAR_BOTTLE = 71;
	public final static int DeviceType_XIAODI_DOORLOCK = 72;

	public final static int DeviceType_QIWEI_BOTTLE = 80;

	public final static int DeviceType_DONGYI_BOX = 85;

	public final static int DeviceType_PAOGUANG_BASE = 90;
	public final static int DeviceType_PAOGUANG_MINI = 91;
	public final static int DeviceType_PAOGUANG_STEEL = 92;
	public final static int DeviceType_PAOGUANG_BOTTLE = 93;
	/**
	 * DeviceType_TRANSPORT (100) and DeviceType_TRANSPORT1 (101) share their values with
	 * Shortcut_irModel and Shortcut_rfModel below. A bare 100 or 101 cannot say which group it
	 * came from, so the caller's context decides which set of constants to compare it against.
	 */
	public final static int DeviceType_TRANSPORT = 100;
	public final static int DeviceType_TRANSPORT1 = 101;

	public final static int Shortcut_irModel = 100;
	public final static int Shortcut_rfModel = 101;
	public final static int Shortcut_rtModel = 102;
	public final static int Shortcut_tpModel = 103;
	public final static int Shortcut_ygModel = 104;
	public final static int Shortcut_vdModel = 105;
	public final static int Shortcut_nlKitLight = 106;

	/**
	 * The 2xx shortcut codes are out of numeric order: 203 follows 206, 201 comes last in this
	 * block and 207 follows it. 200 is unused, and the full set runs from 201 to 216.
	 */
	public final static int Shortcut_mcZigbee = 202;
	public final static int Shortcut_wallswitch1Zigbee = 204;
	public final static int Shortcut_wallswitch2Zigbee = 205;
	public final static int Shortcut_wallswitch3Zigbee = 206;
	public final static int Shortcut_tpZigbee = 203;

	public final static int Shortcut_curtainZigbee = 208;
	public final static int Shortcut_miniZigbee = 209;
	public final static int Shortcut_singleFire1Zigbee = 210;
	public final static int Shortcut_singleFire2Zigbee = 211;
	public final static int Shortcut_singleFire3Zigbee = 212;
	public final static int Shortcut_sceneswitchZigbee = 213;
	public final static int Shortcut_scenebuttonZigbee = 214;
	public final static int Shortcut_wallsocket10AZigbee = 215;
	public final static int Shortcut_wallsocket16AZigbee = 216;
	public final static int Shortcut_rtZigbee = 201;

	public final static int Shortcut_smartlockZigbee = 207;
	/**
	 * The 4xx block holds 400 to 404 and 406; 405 is unassigned.
	 */
	public final static int Shortcut_subStrip = 400;
	public final static int Shortcut_subMstrip = 401;
	public final static int Shortcut_subUsb = 402;

	public final static int Shortcut_klightGroup = 403;
	public final static int Shortcut_ikair = 404;
	public final static int Shortcut_kbulbGroup = 406;

	/**
	 * The 3xx block runs without gaps from 300 to 311.
	 */
	public final static int Shortcut_radio = 300;
	public final static int Shortcut_garage = 301;
	public final static int Shortcut_mi = 302;
	public final static int Shortcut_air = 303;
	public final static int Shortcut_tv = 304;
	public final static int Shortcut_universal = 305;
	public final static int Shortcut_curtain = 306;

	public final static int Shortcut_apple = 307;
	public final static int Shortcut_tmall = 308;
	public final static int Shortcut_gehua = 309;
	public final static int Shortcut_mc = 310;
	public final static int Shortcut_magic = 311;

}
