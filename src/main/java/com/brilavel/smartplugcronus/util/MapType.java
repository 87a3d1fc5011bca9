package com.brilavel.smartplugcronus.util;

/**
 * Shared constants: icon sizes, upload and APK URLs, handler result codes, error flags and XMPP
 * message codes.
 */
public class MapType {
	
	public static final Integer ICONSIZE = 96;
	public static final Integer ICONWIDTH = 106;
	public static final Float CURRENTVERSION = 1.0f;
	public static final String UPLOADURL = "http://203.0.113.10:8080/Firefighting/uploadServlet";
	public static final String APKURL = "http://203.0.113.10:8080/Firefighting/fire.apk";
	/**
	 * Result codes come in separate hundreds (111–113, 211, 311, 411, 511), so one Handler can
	 * tell the groups apart.
	 */
	public static final int BACK_OK = 111;// 操作成功
	public static final int BACK_TIMEOUT = 112;// 超时
	public static final int BACK_GETINFO_OK = 113;// 获取信息成功
	public static final int BACK_BRMODE = 211;
	public static final int BACK_TIMERFINISH = 311;// 计时器结束
	public static final int BACK_LIGHTTIMERFINISH = 411;// 计时器结束
	public static final int NOAUTH = 511;// login failed
	//异常码

	public static final String BROKEN = "1";
	/**
	 * Error flags are strings: "1" means broken and "0" means normal.
	 */
	public static final String NORMAL = "0";
	
	//xmpp server register status
	public static final int MSG_TYPE_XMPP_SERVER_REGISTER_NORESPONSE = 0;
	/**
	 * The register-status and XMPP-event groups reuse the values 1–3, so a receiver must know
	 * which group a message belongs to before reading its code.
	 */
	public static final int MSG_TYPE_XMPP_SERVER_REGISTER_SUCCESS = 1;
	public static final int MSG_TYPE_XMPP_SERVER_REGISTER_EXIST = 2;
	public static final int MSG_TYPE_XMPP_SERVER_REGISTER_ERROR = 3;
	
	//xmpp 模块事件类型
	public static final int MSG_TYPE_XMPP_CONNECT = 1;
	public static final int MSG_TYPE_XMPP_REGISTER = 2;
	public static final int MSG_TYPE_XMPP_LOGIN = 3;
	public static final int MSG_TYPE_XMPP_PRESENCE = 4;
	public static final int MSG_TYPE_XMPP_DELETEACCOUNT = 5;
	public static final int MSG_TYPE_XMPP_CREATECHAT = 6;
}
