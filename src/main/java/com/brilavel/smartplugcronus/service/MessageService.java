/*
 * Keeps the app signed in to an XMPP server under the phone's MAC and forwards incoming chat
 * messages as app-local broadcasts. onCreate loads an air-conditioner brand map from an asset XML
 * into the static airMap and resets scenes whose status is 2 to status 1. Each start command runs
 * registerMac on a worker thread. On first run it creates an account named after the MAC and
 * reports the MAC over Mina. Then, whether or not that step succeeded, it posts arg1 0 to the
 * handler, which starts doLogin. After a successful login, a chat listener decodes each message
 * body and rebroadcasts it under "norvoro.basebroadcast".
 */
package com.brilavel.smartplugcronus.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.jni.SuperJNI;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.minautil.MinaUtil;
import com.brilavel.smartplugcronus.model.SceneModel;
import com.brilavel.smartplugcronus.util.EncryptUtil;
import com.brilavel.smartplugcronus.util.LocalInfoUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 消息服务做为登陆和监听消息
 * 
 */
public class MessageService extends Service {

	private static final String TAG = "MessageService";

	private MessageServiceHandler handler;
	private Notification notification;
	private NotificationManager nm;
	private IBinder binder = new LocalBinder();
	
	private SuperJNI sj ;
	
	private XMPPUtil xmppUtil  ;
	
	private String mac ;
	
	public static Map<String , String> airMap = new HashMap<String, String>();
	
	private FinalDb  db ;

	/**
	 * Lets clients bound in the same process reach this service instance directly.
	 */
	public class LocalBinder extends Binder {
		MessageService getService() {
			return MessageService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private int notificationId = 1000;

	public void createNotification(String msg) {
		//创建一个 notification 对象
		notification = new Notification();
		notification.icon = android.R.drawable.stat_notify_chat;
		notification.tickerText = getString(R.string.app_name) + "更新";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;

	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			dealXml() ;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		sj = new SuperJNI() ;
		db = FinalDb.create(this) ;
		renewSceneData() ;
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// onCreate runs on the main thread, so this handler does too; network work therefore goes
		// to the threads that registerMac and doLogin start.
		handler = new MessageServiceHandler(Looper.myLooper(), this);
		mac = NetUtil.getMacAddress(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		registerMac(mac) ;
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// registerMac again.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class ServiceChatManagerListener implements ChatManagerListener {

		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {

			chat.addMessageListener(new MessageListener() {

				public void processMessage(Chat chat,
						org.jivesoftware.smack.packet.Message message) {
					try {
						Message msg = handler.obtainMessage();
						msg.obj = message.getBody() + " \n from: "
								+ message.getFrom();
						msg.arg1 = 6;
						msg.sendToTarget();
						//处理广播
						String msgBody = message.getBody() ;
						if(msgBody!=null){
							msgBody = EncryptUtil.decode(msgBody) ;
							Intent intent = new Intent() ;
							intent.putExtra("msgBody", msgBody) ;
							intent.setAction("norvoro.basebroadcast") ;
							// Limiting the broadcast to this app's package keeps the decoded
							// message out of other apps' receivers.
							intent.setPackage(getPackageName()) ;
							sendBroadcast(intent) ;
						}
					} catch (Exception e) {
						e.printStackTrace() ;
					}
				}
			});
		}

	}
	
	
	
	/**
	 * 注册mac
	 * @param mac
	 */
	public void registerMac(final String mac){
		if(!mac.equals("000000000000")){
			final String fMac = mac.replace(":", "-") ;
			new Thread(){
				public void run() {
					try {
						SharedPreferences  sp = getSharedPreferences("MessageService", Context.MODE_PRIVATE) ;
						// "isFirst" turns false only after createAccount succeeds, so a failed
						// account creation is retried on the next start.
						if(sp.getBoolean("isFirst", true)){
							ConnectionConfiguration config = new ConnectionConfiguration(
									"smartplug-server.example", 5222);
							Connection  connection = new XMPPConnection(config) ;
							connection.connect() ;
							AccountManager amgr = new AccountManager(connection) ;
							try {
								amgr.createAccount(fMac, fMac) ;
								sp.edit().putBoolean("isFirst", false).commit() ;
								// The reply and timeout callbacks are empty, so the outcome of
								// "saveDevice" does not affect login.
								String cmd = "saveDevice:"+EncryptUtil.minaEncode(fMac);
								MinaUtil.sendMsg(
										new MinaHandler(new MinaListener() {
											
											@Override
											public void receiveMsg(Object obj) {
												
											}
										} ,
												new MinaResponseTimeOutListener() {
													
													@Override
													public void doWhenTimeOut(IoSession session) {
														
													}
												} , true)
										, cmd);
							} catch (Exception e) {
								XMPPUtil.isNetConnect = false ;
								e.printStackTrace() ;
							}
							connection.disconnect() ;
						}
						//登陆
						Message msg = new Message();
						msg.arg1 = 0;
						msg.obj = fMac;
						handler.sendMessage(msg);
					} catch (Exception  e1) {
						XMPPUtil.isNetConnect = false ;
						e1.printStackTrace() ;
						//尝试登陆
						Message msg = new Message();
						msg.arg1 = 0;
						msg.obj = fMac;
						handler.sendMessage(msg);
					}
				};
			}.start() ;
		}
	}
	
	/**
	 * 出去登陆
	 */
	public void doLogin(final String mac) {
		// The dashed MAC serves as both user name and password, for example "AA:BB:CC:DD:EE:FF"
		// becomes "AA-BB-CC-DD-EE-FF".
		final  String fMac = mac.replace(":", "-") ;
		new Thread() {
			public void run() {
				try {
					xmppUtil = XMPPUtil.getInstance(MessageService.this);
					xmppUtil.conServer();
					boolean flag = xmppUtil.login(fMac, fMac);
					if (flag) {
						XMPPUtil.isNetConnect = true ;
						ChatManager cm = XMPPUtil.connection.getChatManager();
						cm.addChatListener(new ServiceChatManagerListener());
						// The "isFriendInit" flag is saved as "yes" before the message is sent, so
						// the clearFriends message goes out once per install, even if that send
						// fails.
						String status = LocalInfoUtil.getValueFromSP(
								MessageService.this, "initInfo", "isFriendInit");
						if (!status.equals("yes")) {
							LocalInfoUtil.saveValue(MessageService.this, "initInfo",
									"isFriendInit", "yes");
							String ssString = "wan_phone"+"%mac" +				
									"%nopassword" +
									"%" +
									NetUtil.getMacAddress(MessageService.this)
											.replaceAll(":", "-").toLowerCase(
													Locale.ENGLISH) + "%"
									+ "xx";
							LogUtil.logMsg(MessageService.this, ssString
									+ "~~~~~~~~~~");
							XMPPUtil.getInstance(MessageService.this)
									.sendMessage(
											"xx@clearFriends.smartplug-server.example",
											EncryptUtil.encode(ssString));
						}
					} else {
						// A rejected login is turned into an exception so that it takes the same
						// retry path as a connection error.
						throw new Exception();
					}
				} catch (Exception e) {
					XMPPUtil.isNetConnect = false ;
					xmppUtil = XMPPUtil.getInstance(MessageService.this);
					xmppUtil.conServer();
					// The retry reconnects and uses a lowercase password, for example
					// "AA-BB-CC-DD-EE-FF" becomes "aa-bb-cc-dd-ee-ff". The user name stays as
					// before.
					boolean flag = xmppUtil.login(fMac,fMac.toLowerCase());
					if (flag) {
						XMPPUtil.isNetConnect = true ;
						ChatManager cm = XMPPUtil.connection.getChatManager();
						cm.addChatListener(new ServiceChatManagerListener());
						String status = LocalInfoUtil.getValueFromSP(MessageService.this, "initInfo", "isFriendInit");
						if(!status.equals("yes")){
							LocalInfoUtil.saveValue(MessageService.this, "initInfo", "isFriendInit", "yes");
							String ssString = "wan_phone"+"%mac" +					
												"%nopassword" +
												"%" +
												NetUtil.getMacAddress(MessageService.this).replaceAll(":", "-").toLowerCase(Locale.ENGLISH)+
												"%" +
												"xx";
							LogUtil.logMsg(MessageService.this, ssString+"~~~~~~~~~~");
							XMPPUtil.getInstance(MessageService.this).sendMessage("xx@clearFriends.smartplug-server.example", EncryptUtil.encode(ssString));
						}
					} 
				}
			};
		}.start();
	}

	/**
	 * 消息处理
	 */
	class MessageServiceHandler extends Handler {

		private Context context;

		public MessageServiceHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				// arg1 0 carries the dashed MAC from registerMac and starts a login. arg1 1
				// attaches another chat listener to the existing connection.
				switch(msg.arg1){
					case 0:
						String obj = (String)msg.obj ;
						doLogin(obj);
						break ;
					case 1:
						// 手动添加消息监听
						ChatManager cm = XMPPUtil.connection
								.getChatManager();
						cm.addChatListener(new ServiceChatManagerListener());
						break;
				}
			}
		}
	}
	
	private void renewSceneData() {
		List<SceneModel>  sceneData = db.findAll(SceneModel.class) ;
		for(SceneModel scene : sceneData){
			// At startup every stored scene with status 2 is set back to 1 and saved.
			if(scene.getStatus() == 2){
				scene.setStatus(1) ;
				db.update(scene) ;
			}
		}
	}
	
	//处理空调xml
	public void dealXml() throws Exception{
	 		InputStream is = getAssets().open("AirConBrand.xml");
	   		Map<String, String> map=new HashMap<String, String>();
	 		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();    
	 		DocumentBuilder builder= factory.newDocumentBuilder();  
	 		Document doc;
	 		try {
	 			doc = builder.parse(is);
	 		} finally {
	 			// The stream is closed whether or not parsing succeeds, and a parse error
	 			// propagates to onCreate, which only prints it.
	 			is.close();
	 		}
	 		      
	       Element element = doc.getDocumentElement();  
	       
	       NodeList items = element.getElementsByTagName("dict");  
	       String keyString = "";
	       for (int i = 0; i < items.getLength(); i++) { 
	    	   Node item = items.item(i);
	    	   NodeList properties  = item.getChildNodes();
	    	   // Children are read in order. A "key" element sets the current key and the next
	    	   // "string" element is stored under it, so <key>A</key><string>B</string> adds A→B.
	    	   // Whitespace text nodes match neither name and are skipped.
	    	   for (int j = 0; j < properties.getLength(); j++) {
	    		   Node property = properties.item(j);
	    		   String nodeName = property.getNodeName() ;
	    		   if (nodeName.equals("key")) {    
	    			   // keyString is not reset between dict elements, so a string that has no key
	    			   // before it in its dict is stored under the previous key, or under "" at
	    			   // the start.
	    			   keyString = property.getFirstChild().getNodeValue();   
	    		   } else if (nodeName.equals("string")) {
	    			   String valueString = property.getFirstChild().getNodeValue();
	    			   map.put(keyString, valueString);
	    		   }
	    		}
	       }   
	       // The static map is replaced only after the whole file is parsed, so a failed parse
	       // leaves the previous map in place.
	       airMap  =  map;
	 	}
}
