package com.brilavel.smartknorns.commonutil;

/**
 * Trigger numbers (trignum) of the linkage table, one pool per kind of condition. A new linkage
 * takes the first number of its pool that the table doesn't hold yet; the first of each pool is
 * the one used when the table is empty.
 */
public class LinkAgeTrigNumUtil {

	// kit temperature sensor
	public static final String[] KIT_TEMP = { "39", "40", "41", "42", "43" };
	// kit humidity sensor
	public static final String[] KIT_HUM = { "44", "45", "46", "47", "48" };
	// kit body (motion) sensor
	public static final String[] KIT_BODY = { "49", "50", "51", "52", "53" };
	// kit door magnet, normally open / normally closed
	public static final String[] KIT_MC_OPEN = { "54", "55", "56", "57", "58" };
	public static final String[] KIT_MC_CLOSE = { "59", "60", "61", "62", "63" };
	// PLC: "into" takes the even numbers, "out" the odd ones
	public static final String[] PLC_UP_TRIGNUM = { "64", "66", "68", "70", "72", "74" };
	public static final String[] PLC_DOWM_TRIGNUM = { "65", "67", "69", "71", "73", "75" };
	// plug (device) switched on / off, three slots each
	public static final String[] PC_DEVICE_OPEN1 = { "76" };
	public static final String[] PC_DEVICE_CLOSE1 = { "77" };
	public static final String[] PC_DEVICE_OPEN2 = { "78" };
	public static final String[] PC_DEVICE_CLOSE2 = { "79" };
	public static final String[] PC_DEVICE_OPEN3 = { "80" };
	public static final String[] PC_DEVICE_CLOSE3 = { "81" };
	public static final String[] PC_DEVICE_TRIGNUM = { "76", "77", "78", "79", "80", "81" };
	// doorbell node: short press 82-85, long press 86-89
	public static final String[] DOORBELL_NODE_CLICK = { "82", "83", "84", "85", "86", "87", "88", "89" };
	// door lock (DSM) alarms
	public static final String[] DOORLOCK_DSM = { "1001", "1002", "1003" };
}
