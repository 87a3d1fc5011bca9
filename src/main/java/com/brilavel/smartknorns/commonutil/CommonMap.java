package com.brilavel.smartknorns.commonutil;

public class CommonMap {
	/**
	 * The one setting for network addresses: system property "smartknorns.host". Unset, each
	 * address reads as named here; set (e.g. to 127.0.0.1), the cloud hosts, the device and
	 * broadcast addresses and the hosts of the URLs HttpUtil opens all read as that address.
	 */
	public static final String HOST_SETTING = "smartknorns.host";

	public static String address(String named) {
		String host = System.getProperty(HOST_SETTING);
		return host == null || host.equals("") ? named : host;
	}

	// camera (FunSDK) files
	public static final String KCAMERALOGPATH = android.os.Environment.getExternalStorageDirectory().getPath() + "/norvoro/kcamera/log/";
	public static final String KCAMERAPICPATH = android.os.Environment.getExternalStorageDirectory().getPath() + "/norvoro/kcamera/picture";
	public static final String KCAMERAVIDEOPATH = android.os.Environment.getExternalStorageDirectory().getPath() + "/norvoro/kcamera/video";
	public static final String KCAMERAVIDEODOWNLOADPATH = android.os.Environment.getExternalStorageDirectory().getPath() + "/norvoro/kcamera/download";

	// socket地址
	public static final int MINAPORT = 9123;
	public static final String SSLMINAIP = address("ssl-gateway.example");
	public static final int SSLMINAPORT = 50003;
	public static final java.lang.String DEVICEDEFAULTNAME = "智能插座";
	public static final String DEVICEDEFAULTPASSWORD = "nopassword";
	
	// MainActivity switches both to the test server when the "testServer" setting is "yes"
	public static String XMPPSERVERADDRESS = address("relay-server.example");
	public static final int XMPPSERVERPORT = 5222;
	public static java.lang.String MINAHOST = address("relay-server.example");

	// 编码
	public static final String ENCONDING = "utf-8";
	public static final String LOGTAG_DEBUG = "Debug";
	public static final String LOGTAG_EXCEPTION = "Exception";

	public static final String DEVICESTATUS_OPEN = "open";
	// 端口状态
	public static final java.lang.String DEVICESTATUES_CLOSED = "closed";
	public static final java.lang.String DEVICESTATUES_NONE = "none";
	public static final java.lang.String AESSECRETKEY = "AES_KEY_16_CHARS";
	public static final java.lang.String BASEBROADCASTNAME = "norvoro.basebroadcast";
	public static final java.lang.String UDPBROADCASTNAME = "norvoro.udpbroadcast";

	public static final int POINT_STATE_NORMAL = 0;
	public static final int POINT_STATE_SELECTED = 1;
	public static final int POINT_STATE_WRONG = 2;
	
	public static final java.lang.String DEVICEIP_GENERATION_1 = address("192.168.10.253");
	public static final java.lang.String DEVICEIP_GENERATION_2 = address("192.168.145.253");
	public static final java.lang.String BAIDUINFO = "baiduinfo";
	//ssid
	public static final java.lang.String SSID = "0K_SP3IP";
	
	//设备未联网--无分享状态，即设备类型为off
	public static final java.lang.String DEVICEFLAG_OFF = "off";
	
	//标示新设备即设备类型为 new
	public static final java.lang.String DEVICEFLAG_NEW = "new";
	
	//标示老版本即设备类型 old
	public static final java.lang.String DEVICEFLAG_OLD = "old";
	
	//该设备非Direct设备
	public static final int DEVICEISDIRECT_NO = 0;
	//该设备为Direct设备
	public static final int DEVICEISDIRECT_YES = 1;
	
	//证书的密码
	final static public String CLIENT_KET_PASSWORD = "CHANGE_ME";
	//证书的类型
	final static public String CLIENT_KEY_MANAGER = "X509";
	//证书管理器算法
	final static public String CLIENT_TRUST_MANAGER = "X509";
	//在线状态
	public static final java.lang.String DEVICEISONLINE_ONLINE_STR = "open";  
	public static final java.lang.String DEVICEISONLINE_OFFLINE_STR = "close";
	//设备是否在线
	public static final int DEVICEISONLINE_ONLINE = 1;
	public static final int DEVICEISONLINE_OFFLINE = 0;
	
	//密钥仓库类型
	final static public String CLIENT_KEY_KEYSTORE = "BKS";
	//信任证书仓库类型
	final static public String CLIENT_TRUST_KEYSTORE = "BKS";
	//信任证书仓库密码
	final static public String  CLIENT_TRUST_PASSWORD = "CHANGE_ME";
	//客户端协议类型
	final static public String CLIENT_AGREEMENT = "TLS";
	

}
