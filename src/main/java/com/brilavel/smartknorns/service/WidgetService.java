/*
 * Runs the actions a home-screen widget starts: toggling a stored device's relay or night-light,
 * or listening for a spoken phrase that is looked up in the speech table and replayed as a scene
 * of timed steps. Each action arms a shared 12-second timeout and then sends its command from a
 * background thread, over UDP (with an optional request/confirm handshake), an HTTP post or XMPP.
 * Replies come back from those threads, from the EventBus, from a broadcast receiver and from the
 * Mina handler, and are funnelled into one main-thread Handler, which saves the new status,
 * repaints the widget and cancels the timeout. A 10-second tick counts time since the last start
 * command and stops the service after 60 ticks.
 */
package com.brilavel.smartknorns.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.GetMobieIpUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.JsonParser;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.OldConnectUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.dao.SpeechDao;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneRecordModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.SpeechModel;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.event.XmppReloginEvent;
import com.brilavel.smartknorns.provider.FirstWidgetProvider;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * Registers itself with the MinaHandler built in onCreate, so receiveMsg turns a Mina reply into a
 * success message and doWhenTimeOut restores the widget's speech button.
 */
public class WidgetService extends Service implements MinaListener,MinaResponseTimeOutListener {
	
	/**
	 * Device mac taken from the latest non-speech start intent; clickActive does nothing while it
	 * is null.
	 */
	private String mac;
	/**
	 * Device loaded by clickActive; until it is set the handler ignores every status reply, so a
	 * speech-only run never updates device rows.
	 */
	private DeviceModel model;
	private String username;
	private String userpwd;
	/**
	 * Status to request, read from the device row and then flipped; the background thread in
	 * clickActive writes it too.
	 */
	private String state;
	/**
	 * Count of 10-second ticks since the last start command; onStartCommand resets it and the tick
	 * that brings it to exactly 60 stops the service.
	 */
	private int notDoTime;
	private final Timer timer = new Timer();
	private TimerTask timerTask;
	private BaseReceiver br;
	/**
	 * Id of the scene chosen by the last recognized phrase; set just before a SceneThread starts
	 * and read once when it starts.
	 */
	private String sceneId;
	private FinalDb db;
	/**
	 * Either "relay" or "light"; on the direct route it becomes the last %-field of the UDP
	 * command.
	 */
	private String type;
	/**
	 * One timeout for the action in progress: each new action cancels the previous timer before
	 * scheduling 12 seconds, and any handled reply cancels and clears it.
	 */
	private Timer timeroutTimer;
	private String resultStr;// 听写结果
	/**
	 * Built with this service as both listener and timeout listener, and handed to each XMPP send
	 * made by the scene steps.
	 */
	private MinaHandler minaHandler;
	private SpeechUtility su;

	// 语音听写对象
	private SpeechRecognizer mIat;
	/**
	 * Returning null refuses binding, leaving onStartCommand as the way work reaches the service.
	 */
	@Override
	public IBinder onBind(Intent arg0) { 
		LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!===onBind");
		return null;
	}

	/**
	 * EventBus subscriber registered by this method name in onCreate; only messages ending in
	 * "rack" or "lack" are forwarded, as what-0 messages whose obj the handler parses as a
	 * %-separated status reply.
	 */
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		if(event.msg!=null){
			String msg = event.msg;
			if(msg.endsWith("rack")||msg.endsWith("lack")){
				Message msgObj = Message.obtain();
				msgObj.obj=msg;
				handler.sendMessage(msgObj);
			}
		}
	}
	
	@Override
	public void onCreate() {
		LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!===onCreate");
		// Local database used by SceneThread for scene, remote-control and recorded-press lookups.
		db = FinalDb.create(this);
		minaHandler = new MinaHandler(this, this);
		// The speech utility is created before the recognizer, which is configured straight away
		// so every later startListening uses the same parameters.
		su = SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		mIat = SpeechRecognizer.createRecognizer(this, null);
		setParam();
		// Registered once per service instance and unregistered in onDestroy, so the receiver
		// lives exactly as long as the service.
		if(br == null) {
			br = new BaseReceiver(); 
			IntentFilter it = new IntentFilter();
			it.addAction(BaseReceiver.PROCESS_RESPONSE);
			registerReceiver(br, it);   
		}
		// Posted sticky so a subscriber that registers later still receives the relogin request.
		EventBus.getDefault().postSticky(new XmppReloginEvent());
		// Subscribes by method name, which is why XmppConnectionEvent must keep that exact name
		// and parameter type.
		EventBus.getDefault().register(this, "XmppConnectionEvent", XmppConnectionEvent.class);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				notDoTime++;
				// With no start commands the ticks run at 0 s, 10 s, 20 s and so on, so the 60th
				// lands at 590 s; the equality test fires once, and onDestroy then cancels the
				// timer.
				if (notDoTime == 60) {
					stopSelf();
				}
				
			}
		};
		timer.schedule(timerTask, 0, 10000);
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Both timers are cancelled first so no tick or timeout posts to the handler after the
		// receiver and EventBus registrations are gone.
		timer.cancel();
		if(timeroutTimer!=null){
			timeroutTimer.cancel();
			timeroutTimer = null;
		}
		// The recognizer is cancelled so any listening session in progress ends before it is
		// destroyed.
		if(mIat!=null){
			mIat.cancel();
			mIat.destroy();
			mIat = null;
		}
		unregisterReceiver(br);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
        // A null intent arrives when the system restarts the service without a pending command;
        // the service stops at once instead of reading extras.
        if(intent==null){
        	stopSelf();
        	return super.onStartCommand(intent, flags, startId);
        }
		// Any command counts as activity and restarts the idle countdown.
		notDoTime = 0;
		Bundle bundle = new Bundle();
		bundle = intent.getExtras();
		// This local type is the action requested by the widget, separate from the type field that
		// clickActive sets.
		String type = bundle.getString("type");
		if("speech".equals(type)){
			// Re-creates the speech objects if missing and reapplies setParam, since a fresh
			// recognizer starts without those parameters.
			if(su==null){
				su = SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
			}
			if(mIat==null){
				mIat = SpeechRecognizer.createRecognizer(this, null);
				setParam();
			}
				
	        // Cleared so onResult concatenates only this session's pieces.
	        resultStr = "";
	        mIat.startListening(recognizerListener); // 开始听写
			// The timer posts what 12, which the handler shows as a timeout unless a result or a
			// no-match cancels it first.
			if(timeroutTimer!=null){
				timeroutTimer.cancel();
			}
			timeroutTimer = new Timer();
			TimerTask timerTask = new TimerTask(){
				@Override
				public void run() {
					Message msg = WidgetService.this.handler.obtainMessage();
					msg.what = 12;
					WidgetService.this.handler.sendMessage(msg);
				}
			};
			timeroutTimer.schedule(timerTask, 12000);
        	// Speech commands stop here without reading a mac.
        	return super.onStartCommand(intent, flags, startId);
		}	
		// Other types go to clickActive with an empty name, so the stored status is the one
		// toggled.
		mac = bundle.getString("mac");
		clickActive(WidgetService.this,type,"");
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Collects partial recognition results and, on the last one, maps the whole phrase to a scene.
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int arg0) {}
		@Override
		public void onResult(final RecognizerResult results, boolean isLast) {
			// Each callback delivers one JSON fragment; its text is appended so the final string
			// is the full phrase.
			String text = JsonParser.parseIatResult(results.getResultString());
			resultStr += text;
			// Only the last fragment triggers the lookup, and the speech table must hold the
			// phrase exactly as recognized.
			if (isLast&&resultStr!=null) {
				LogUtil.logMsg(WidgetService.this, "==============="+resultStr);
				Toast.makeText(WidgetService.this, resultStr, Toast.LENGTH_LONG).show();
				//通过resultStr查询语音本地数据库
				SpeechModel speechModel = SpeechDao.getSpeechBySpeechName(WidgetService.this,resultStr);
				// A match hides the speech button and runs the linked scene off the main thread;
				// sceneId is written before start so the thread reads the right id.
				if(speechModel!=null){
					RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
					views.setViewVisibility(R.id.speech_btn, View.GONE);
			    	ComponentName componentName = new ComponentName(WidgetService.this, FirstWidgetProvider.class);
					showOnWidgets(componentName, views);  
					sceneId = speechModel.getRelationId();
			    	new SceneThread().start();
				}else{
					
					// No match shows the not-found toast and cancels the timeout so no timeout
					// toast follows.
					Toast.makeText(WidgetService.this, getResources().getString(R.string.voice_command_found_1537), Toast.LENGTH_LONG).show();
					if (timeroutTimer != null) {
						timeroutTimer.cancel();
						timeroutTimer = null;
					}
				}
			}
		}
		@Override
		public void onEndOfSpeech() {}
		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {}
		@Override
		public void onError(SpeechError e) {
			String errorDescription = e.getPlainDescription(true);
		}
		@Override
		public void onBeginOfSpeech() {}
	};
	
	/**
	 * Toggles the relay (str "device") or night-light (str "light") of the device with the stored
	 * mac; a non-empty name replaces the stored relay status before the toggle. The mac must have
	 * a device row, since the model is used without a null check.
	 */
	private void clickActive(final Context context,final String str,final String name) {
		if(mac==null){
			return;
		}
		type = "relay";
		model = DeviceDao.getDeviceByMac(context, mac);
		final String pwd = model.getPassword();
		final String localMac = NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase();
		// Decides, on the HTTP route, whether the server reply or a direct UDP command reports the
		// result, and how SmartForWidget1Thread picks its address.
		final boolean isDirect = DataUtil.isDirect(context, model.getMac());
		state = model.getStatus();
		final String lightState = model.getLightStatus();
		
		if(name!=null&&!"".equals(name)){
			state = name;
		}
		// Credentials come from shared preferences first; empty or missing values fall back to the
		// stored user's mobile number and password, so a user row must exist in that case.
		UserModel user = UserDao.getUserByUserId(WidgetService.this, LocalInfoUtil.getValueFromSP(WidgetService.this, "userinfo", "userid"));
		username = LocalInfoUtil.getValueFromSP(WidgetService.this, "userinfo", "username");
		userpwd = LocalInfoUtil.getValueFromSP(WidgetService.this, "userinfo", "userpwd");
		if(username==null||"".equals(username)){
			username = user.getMobilenum();
		}
		if(userpwd==null||"".equals(userpwd)){
			userpwd = user.getPwd();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The timeout is armed on this background thread before any network call, so a
				// hung connection still ends in the timeout toast.
				if(timeroutTimer!=null){
					timeroutTimer.cancel();
				}
				timeroutTimer = new Timer();
				TimerTask timerTask = new TimerTask(){
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = 12;
						handler.sendMessage(msg);
					}
				};
				timeroutTimer.schedule(timerTask, 12000);
			
			
				// Macs that DataUtil.checkMac rates 1 use the UDP request/confirm handshake on
				// port 45398; the rest go through the HTTP API.
				if (DataUtil.checkMac(mac) == 1) {
					// Flips the status: "open" becomes "close" and anything else, null included,
					// becomes "open".
					state = "open".equals(state) ? "close" : "open";
					// The request and the confirm prefix share the mac and device password;
					// SmartForWidget1Thread appends the token from the first reply and "%request"
					// to the prefix.
					String smartcmdrequest1 = "wan_phone%" + mac+ "%" + pwd + "%" + state + "%request";
					String smartcmdconfirm1 = "wan_phone%" + mac+ "%" + pwd + "%" + "confirm#";
					SmartForWidget1Thread smartForWidget1Thread = new SmartForWidget1Thread(smartcmdrequest1, smartcmdconfirm1,"%request", handler, 45398, isDirect,context);
					smartForWidget1Thread.start();
					// the device password must not reach the log
					LogUtil.logMsg(WidgetService.this, "!!!!!!!!!!!!!!!!!!===1cmd11" + mac + "%" + state);
				} else {
					if(name!=null&&!"".equals(name)){
						state = name;
					}
					String result = "";
					// An str other than "device" or "light" leaves result empty, so nothing is
					// sent and only the timeout ends the action.
					if("device".equals(str)){
						type = "relay";
						// The relay toggle uses state, possibly overridden by name, while the
						// light toggle below uses the stored light status.
						state = "open".equals(state) ? "close" : "open";
						StringBuffer params = new StringBuffer();
						params.append("{");
						params.append("\"username\":").append("\"").append(username).append("\"").append(",");
						params.append("\"password\":").append("\"").append(userpwd).append("\"").append(",");
						params.append("\"device_mac\":").append("\"").append(model.getMac()).append("\"").append(",");
						params.append("\"key\":").append("\"").append(state).append("\"").append(",");
						params.append("\"devicePwd\":").append("\"").append(model.getPassword()).append("\"");
						params.append("}");
						result = HttpUtil.sendPost("http://api.example:8080/KOAuthDemeter/KInter/operationSwitch",params.toString().getBytes());//等待服务器返回指令
					}else if("light".equals(str)){
						type = "light";
						state = "open".equals(lightState) ? "close" : "open";
						StringBuffer params = new StringBuffer();
						params.append("{");
						params.append("\"username\":").append("\"").append(username).append("\"").append(",");
						params.append("\"password\":").append("\"").append(userpwd).append("\"").append(",");
						params.append("\"device_mac\":").append("\"").append(model.getMac()).append("\"").append(",");
						params.append("\"key\":").append("\"").append(state).append("\"").append(",");
						params.append("\"devicePwd\":").append("\"").append(model.getPassword()).append("\"");
						params.append("}");
						result = HttpUtil.sendPost("http://api.example:8080/KOAuthDemeter/KInter/operatNightlight",params.toString().getBytes());//等待服务器返回指令
					}
					LogUtil.logMsg(WidgetService.this, "!!!!!!!!!!!!!!!!!!!"+result);
					// Over the server route the reply itself sets the status: a result containing
					// "success" and "open" yields obj "open", any other success yields "close";
					// light replies use what 131, relay replies 121.
					if (!isDirect) {
						if(result.contains("success")){
							Message msg = Message.obtain();
							if(result.contains("open")){
								msg.obj= "open";
							}else{
								msg.obj= "close";
							}
							if("light".equals(str)){
								msg.what=131;
							}else{
								msg.what=121;
							}
							handler.sendMessage(msg);
						}
					} else {
						// Direct devices also get a single LAN command, with no confirm step since
						// the confirm prefix is empty, sent to the device's stored IP and ending
						// in relay or light.
						String smartcmdrequest1 = "wan_phone%" + mac+ "%" + pwd + "%" + state + "%" + type;
						SmartForWidget1Thread smartForWidget1Thread = new SmartForWidget1Thread(smartcmdrequest1, "","", handler, 45398, isDirect,context,model.getIp());
						smartForWidget1Thread.start();
					}
				}
			}
		}).start();
	}

	/**
	 * Bound to the main thread where the service is constructed; what 12 is a timeout, 11 a Mina
	 * reply, 121 and 131 server statuses, and other messages carry a %-separated reply string in
	 * obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A timeout hides the loading text and shows the main layout again so the widget is
			// usable.
			if(msg.what==12){
				if(timeroutTimer!=null){
					timeroutTimer.cancel();
					timeroutTimer = null;
				}
				Toast.makeText(WidgetService.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
				views.setViewVisibility(R.id.loading_txt, View.GONE);
				views.setViewVisibility(xm.com.xmuilibrary.R.id.main_layout, View.VISIBLE);
		    	ComponentName componentName = new ComponentName(WidgetService.this, FirstWidgetProvider.class);
				showOnWidgets(componentName, views);  
			}
			// Mina success pushes a RemoteViews with no changes, leaving the widget content as it
			// is.
			if(msg.what==11){
				if(timeroutTimer!=null){
					timeroutTimer.cancel();
					timeroutTimer = null;
				}
			    Toast.makeText(WidgetService.this, getResources().getString(R.string.success), Toast.LENGTH_LONG).show();
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
		    	ComponentName componentName = new ComponentName(WidgetService.this, FirstWidgetProvider.class);
				showOnWidgets(componentName, views);  
			}
			// Timeout, success and failure messages without obj stop here, as does everything
			// before clickActive has loaded a model.
			if(model==null||msg==null||msg.obj==null){
				return;
			}
			// a status reply names its device's mac at index 1: another device's (a scene step's) is not the widget's
			if(((""+msg.obj).endsWith("rack")&&model.getMac().equals((""+msg.obj).split("%")[1]))||msg.what==121){
				String status = "";
				if(msg.what==121){
					status = ""+msg.obj;
				}else{
					status = (""+msg.obj).split("%")[3];
				}
				// The new relay status is written to the device row and mirrored into its
				// shortcut, if any, so other screens agree.
				model.setStatus(status);
				DeviceDao.updateDevice(WidgetService.this, model);
				ShortCutModel shortcut = ShortcutDao.getShortcutByMac(WidgetService.this, model.getMac());
				if(shortcut!=null){
					shortcut.setIsOn(status);
					ShortcutDao.updateShortcut(WidgetService.this, shortcut);
				}
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
				// Only "open" shows the on image; any other status, including unexpected text,
				// shows off.
				if("open".equals(status)){
		    		views.setImageViewResource(R.id.device_state, R.drawable.widget_smart_plug_on);
		    		views.setTextViewText(R.id.device_btn, getResources().getString(R.string.plug_on_1525));
	    		}else{
		    		views.setImageViewResource(R.id.device_state, R.drawable.widget_smart_plug_off);
		    		views.setTextViewText(R.id.device_btn, getResources().getString(R.string.plug_off_1526));
	    		}
	    		views.setViewVisibility(R.id.loading_txt, View.GONE);
				views.setViewVisibility(xm.com.xmuilibrary.R.id.main_layout, View.VISIBLE);
				if(timeroutTimer!=null){
					timeroutTimer.cancel();
					timeroutTimer = null;
				}
		    	ComponentName componentName = new ComponentName(WidgetService.this, FirstWidgetProvider.class);
				showOnWidgets(componentName, views);  
			}
			// Light replies update only the device's light status; shortcuts are not touched.
			if(((""+msg.obj).endsWith("lack")&&model.getMac().equals((""+msg.obj).split("%")[1]))||msg.what==131){
				String status = "";
				if(msg.what==131){
					status = ""+msg.obj;
				}else{
					status = (""+msg.obj).split("%")[3];
				}
				model.setLightStatus(status);
				DeviceDao.updateDevice(WidgetService.this, model);
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
				if("open".equals(status)){
		    		views.setImageViewResource(R.id.lightstate, R.drawable.widget_light_on);
		    		views.setTextViewText(R.id.light_btn, getResources().getString(R.string.mini_light_on_1527));
	    		}else{
		    		views.setImageViewResource(R.id.lightstate, R.drawable.widget_light_off);
		    		views.setTextViewText(R.id.light_btn, getResources().getString(R.string.mini_light_off_1528));
	    		}
				if(timeroutTimer!=null){
					timeroutTimer.cancel();
					timeroutTimer = null;
				}
				views.setViewVisibility(R.id.loading_txt, View.GONE);
				views.setViewVisibility(xm.com.xmuilibrary.R.id.main_layout, View.VISIBLE);
		    	ComponentName componentName = new ComponentName(WidgetService.this, FirstWidgetProvider.class);
		    	showOnWidgets(componentName, views);  
			}
		};
	};

	/**
	 * Sends one command by UDP and, when a confirm prefix is given, completes the two-step
	 * handshake, then posts the last reply to the handler with arg1 111, or 112 after five failed
	 * attempts.
	 */
	class SmartForWidget1Thread extends Thread {
		private String cmd;
		private String confirmcmd1;
		private Handler handler;
		private int port;
		private String confirmcmd2;
		private boolean isDirect;
		private Context context;
		/**
		 * Device IP used for LAN attempts on the remote route; null with the seven-argument
		 * constructor.
		 */
		private String userIp;
	

		public SmartForWidget1Thread(String cmd, String confirmcmd1,String confirmcmd2, Handler handler, int port,boolean isDirect,Context context) {
			super();
			this.cmd = cmd;
			this.confirmcmd1 = confirmcmd1;
			this.handler = handler;
			this.port = port;
			this.confirmcmd2 = confirmcmd2;
			this.context = context;
			this.isDirect = isDirect;
		}
		
		public SmartForWidget1Thread(String cmd, String confirmcmd1,String confirmcmd2, Handler handler, int port,boolean isDirect,Context context,String userIp) {
			super();
			this.cmd = cmd;
			this.confirmcmd1 = confirmcmd1;
			this.handler = handler;
			this.port = port;
			this.confirmcmd2 = confirmcmd2;
			this.context = context;
			this.isDirect = isDirect;
			this.userIp = userIp;
		}

		public void run() {
			// Up to five attempts; the first success breaks out, and every exception (timeout,
			// failed lookup, missing confirm token) moves on to the next.
			for (int i = 0; i < 5; i++) {
				try {
					String ip = "";
					// first two remote attempts go through the server, the rest over the LAN
					if (isDirect||i>=2) {
						if (isDirect) {
							ip = GetMobieIpUtil.getIP(context);
						}else{
							ip = userIp;
						}
						// Mini direct mode replaces the phone-derived address with a fixed one
						// from CommonMap.
						if (isDirect && DataUtil.isMiniDirect(context)) {
							ip = CommonMap.address("192.168.145.253");
						}
						cmd = cmd.replace("wan_phone", "lan_phone");
						confirmcmd1 = confirmcmd1.replace("wan_phone", "lan_phone");
						port = 27431;
					} else {
						ip = InetAddress.getByName(CommonMap.address("relay.example")).getHostAddress();
					}
					// An empty or null address, such as a missing userIp, falls back to the relay
					// host.
					if (ip==null||"".equals(ip)) {
						ip = InetAddress.getByName(CommonMap.address("relay.example")).getHostAddress();
					}
					// Each exchange gets a fresh socket with a 3-second receive timeout, closed in
					// finally even when the send or receive throws.
					DatagramSocket ds0 = new DatagramSocket();
					String reply;
					try {
						ds0.setSoTimeout(3000);
						reply = OldConnectUtil.socketConnect(cmd, ip, ds0,port);
					} finally {
						ds0.close();
					}
					// The confirm token is the text after "confirm#" up to the next "%": a reply
					// "...confirm#T1%..." with prefix "wan_phone%m%p%confirm#" sends
					// "wan_phone%m%p%confirm#T1%request". A reply without "confirm#" throws on the
					// split and counts as a failed attempt.
					if (!"".equals(confirmcmd1)) {
						String confirm1 = reply.split("confirm#")[1].split("%")[0];
						String confirm2 = confirmcmd1 + confirm1 + confirmcmd2;
						DatagramSocket ds1 = new DatagramSocket();
						try {
							ds1.setSoTimeout(3000);
							reply = OldConnectUtil.socketConnect(confirm2, ip, ds1, port);
						} finally {
							ds1.close();
						}
					}
					// Sent with what 0, so the handler acts only if the reply ends in rack or lack
					// and names the widget's device.
					Message msg = Message.obtain();
					msg.arg1 = 111;
					msg.obj = reply;
					handler.sendMessage(msg);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					// After the fifth failure, a brmode command reports the state it asked for,
					// taken from whether it contains "open"; anything else reports 112 with no
					// obj, which the handler drops, leaving the timeout to inform the user.
					if (i >= 4) {
						if (cmd.contains("brmode")) {
							Message msg = Message.obtain();
							msg.arg1 = 111;
							if (cmd.contains("open")) {
								msg.obj = "open";
							} else {
								msg.obj = "close";
							}
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.arg1 = 112;
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void receiveMsg(Object obj) {
		Message msg = Message.obtain();
		msg.what=11;
		handler.sendMessage(msg);
	}
	
	private class BaseReceiver extends BroadcastReceiver {
	    /**
	     * Action this receiver is registered for in onCreate; broadcasts carrying msgBody must use
	     * it.
	     */
	    public static final String PROCESS_RESPONSE = "norvoro.basebroadcast";
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only rack or lack replies are forwarded, mirroring the EventBus path.
			if(intent.getStringExtra("msgBody")!=null){
                String msg = intent.getStringExtra("msgBody");
                if(msg.endsWith("rack")||msg.endsWith("lack")){
                   	Message msgObj = Message.obtain();
        			msgObj.obj=msg;
        			handler.sendMessage(msgObj);
                }
            }
		}
	}
	
	@Override
	public void doWhenTimeOut(IoSession session) {
		Toast.makeText(this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
		views.setViewVisibility(R.id.speech_btn, View.VISIBLE);
    	ComponentName componentName = new ComponentName(WidgetService.this, FirstWidgetProvider.class);
		showOnWidgets(componentName, views);  
	}
	
	/** Applies views over what each of the provider's widgets shows, keeping its keys and name. */
	private void showOnWidgets(ComponentName componentName, RemoteViews views) {
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(componentName), views);
	}
	
	/**
	 * Clearing "params" first drops earlier settings; result_type json is what
	 * JsonParser.parseIatResult reads in onResult.
	 */
	private void setParam(){
		mIat.setParameter("params", null);
		mIat.setParameter("engine_type", "cloud");
		mIat.setParameter("result_type", "json");
		mIat.setParameter("language", "zh_cn");
		mIat.setParameter("accent", "zh_cn");
		mIat.setParameter("vad_bos", "4000");
		mIat.setParameter("vad_eos", "1000");
		mIat.setParameter("asr_ptt", "0");
		mIat.setParameter("asr_audio_path",
				Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
	}
	
	/**
	 * Plays the steps of the scene in sceneId one after another on its own thread; delay steps and
	 * remote-control replays block it between sends.
	 */
	class SceneThread extends Thread{
		@Override
		public void run() {
			// Copied at start so a later recognition that changes sceneId does not affect this
			// run.
			String idx = sceneId;
			List<SceneDetailModel> models = db.findAllByWhere(SceneDetailModel.class, "sceneId="+idx);
			for(SceneDetailModel model : models){
				try {
					// A 100 ms pause before every step keeps consecutive commands apart.
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				model.setDetailStatus(1);
				handler.sendEmptyMessage(1);
				if(model.getType()==1){
					// Delay steps wait their hours, minutes and seconds, so 0 h 1 m 30 s sleeps
					// 90,000 ms, then skip the send checks.
					long second = getTime(model.getHour(), model.getMinute(), model.getSecond());
					try {
						Thread.sleep(second);
					} catch (Exception e) {
						e.printStackTrace();
					}
					model.setDetailStatus(2);
					handler.sendEmptyMessage(1);
					continue;
				}
				
				// Type 2 sends a UDP relay command, 3 an XMPP relay or light command, 6
				// sendAirControl's group command, and the listed remote types replay recorded key
				// presses.
				if(model.getType()==2){
					send1K(model.getMac(),model.getAction());
				}
				if(model.getType()==3){
					send2K(model.getMac(),model.getAction());
				}
				if(model.getType()==6){
					sendAirControl(model.getControlId(),model.getGroupString());
				}
				if(model.getType()==4||model.getType()==10||model.getType()==11||model.getType()==5
						||model.getType()==7||model.getType()==8||model.getType()==9||model.getType()==12||model.getType()==13){
					RemoteControlModel remoteControl = db.findById(model.getControlId(), RemoteControlModel.class);
					
					sendRemoteControl(model.getControlId(),model.getRecordIdx());
				}
			}
		}
		
		/**
		 * Action 1 closes the relay and any other value opens it; isDirect comes from the stored
		 * device flag and is false when the mac has no row.
		 */
		private void send1K(String mac,int action){
			String cmd ="";
			if(action==1){
				cmd = "wan_phone%" + mac + "%" + "nopassowrd" + "%" +"close" + "%request";
			}
			else{
				cmd = "wan_phone%" + mac + "%" + "nopassowrd" + "%" +"open" + "%request";
			}
			String confirmcmd1 = "wan_phone%" + mac + "%" + "nopassowrd" + "%" + "confirm#";
			DeviceModel device = DeviceDao.getDeviceByMac(WidgetService.this, mac);
			boolean isDirect = false;
			if(device!=null&&device.getIsDirect()==CommonMap.DEVICEISDIRECT_YES){
				isDirect = true;
			}else{
				isDirect = false;
			}
			// The seven-argument constructor leaves userIp null, so a remote device's LAN attempts
			// fall back to the relay host.
			SmartForWidget1Thread smartforwidget1Thread = new SmartForWidget1Thread(cmd, confirmcmd1, "%request", handler,45398,isDirect,WidgetService.this);
			smartforwidget1Thread.start();
		}
		
		//scene发送命令
		private void send2K(String mac,int action){
			// The command carries this phone's own mac, while the XMPP address carries the
			// target's.
			String localMac = NetUtil.getMacAddress(WidgetService.this).replaceAll(":", "-").toLowerCase();

			String toMac = mac + "@" + CommonMap.XMPPSERVERADDRESS;
 
			String cmd1 = "wan_phone%" + localMac + "%" + "nopassword" + "%" + "open" + "%" + "relay";

			String cmd2 = "wan_phone%" + localMac + "%" + "nopassword" + "%" + "close" + "%" + "relay";

			String cmd3 = "wan_phone%" + localMac + "%" + "nopassword" + "%" + "open" + "%" + "light";

			String cmd4 = "wan_phone%" + localMac + "%" + "nopassword" + "%" + "close" + "%" + "light";

			String cmd = "";

			// Action 1 closes the relay, 2 opens the light, 3 closes the light, and any other
			// value opens the relay.
			if (action == 1) {
				cmd = cmd2;
			} else if (action == 2) {
				cmd = cmd3;
			} else if (action == 3) {
				cmd = cmd4;
			} else {
				cmd = cmd1;
			}
			DeviceModel deviceModel = DeviceDao.getDeviceByMac(WidgetService.this, mac);
			
			XMPPUtil xmppUtil = XMPPUtil.getInstance(WidgetService.this);
			xmppUtil.sendEncodeMessage(toMac, cmd, WidgetService.this, handler, localMac, deviceModel,"",minaHandler);
		}
		
		/**
		 * Returns quietly when the remote is gone; brand, brand type and the stored group string
		 * are packed into one uart command, sent with no handler or device.
		 */
		private void sendAirControl(int controlId,String groupString) {
			RemoteControlModel remoteControl = db.findById(controlId,RemoteControlModel.class);
			if(remoteControl==null){
				return;
			}
			String localMac = NetUtil.getMacAddress(WidgetService.this).replaceAll(":", "-").toLowerCase();
			String toMac = remoteControl.getMac() + "@" +CommonMap.XMPPSERVERADDRESS;
			//遥控器发送命名
			String cmd = ("wan_phone%" + localMac + "%nopassword%operate#" + 3031 + "#emityun#" + remoteControl.getBrand() + "&" + remoteControl.getBrandType() + "#" + groupString + "%uart");
			
			XMPPUtil xmppUtil = XMPPUtil.getInstance(WidgetService.this);
			xmppUtil.sendEncodeMessage(toMac, cmd, WidgetService.this, null, null,null,"",minaHandler);
		}
		
		
		/**
		 * recordIdx is a comma-separated list of recorded-press ids; empty entries, such as from a
		 * trailing comma, are skipped.
		 */
		private void sendRemoteControl(int controlId,String recordIdx){
			String cmd="";
			RemoteControlModel remoteControl = db.findById(controlId, RemoteControlModel.class);
			if(remoteControl==null){
				return ;
			}
			DeviceModel device = DeviceDao.getDeviceByMac(WidgetService.this, remoteControl.getMac());
			String localMac = NetUtil.getMacAddress(WidgetService.this).replaceAll(":", "-").toLowerCase();
			String toMac = remoteControl.getMac() + "@" +CommonMap.XMPPSERVERADDRESS;
			long stom = 0;
			String[] rIdx = recordIdx.split(",");
			Date date = new Date();
			stom = date.getTime();
			// Presses are replayed with their recorded spacing: the first sets the baseline, each
			// later one sleeps the gap plus 1000 ms more when the gap is under a second, so times
			// 5000, 5400, 8000 wait 1400 ms, then 2600 ms.
			for(int i=0;i<rIdx.length;i++ ){
				String r = rIdx[i];
				if(r.equals("")){
					continue;
				}
				int idx = Integer.parseInt(r);
				SceneRecordModel record = db.findById(idx, SceneRecordModel.class);
				if(i==0){
					stom = record.getPressTime();
				}else{
					try {
						Thread.sleep(Math.max(0, record.getPressTime() - stom));
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					if(record.getPressTime() - stom < 1000){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					stom = record.getPressTime();
				}
				// begin and end markers only contribute their timing; no command is sent for them.
				if(record.getButtonName().equals("begin")||record.getButtonName().equals("end")){
					continue;
				}
				// Types 7, 8 and 10 send a named TV key built from the button's English name;
				// other types look up a learned code.
				if (remoteControl.getType() == 7 || remoteControl.getType() == 8||remoteControl.getType()==10) {
	            	if(remoteControl.getType() == 8){
	            		cmd = ("wan_phone%" + localMac + "%nopassword%operate#" + 3031+ "#emityun#apple_tv_" + record.getButtonEname() + "%uart");
	            	}else if(remoteControl.getType()==10){
	            		cmd = ("wan_phone%" + localMac + "%nopassword%operate#" + 3031+ "#emityun#gehua_tv_" + record.getButtonEname() + "%uart");
	            	}else{
	            		cmd = ("wan_phone%" + localMac + "%nopassword%operate#" + 3031+ "#emityun#xiaomi_tv_" + record.getButtonEname() + "%uart");
	            	}
				} else {
					int buttonId = record.getButtonId();
					int controlId1 = controlId;
					// Looks up by button id first, then by button name with single quotes doubled
					// for the SQL literal; with no code the press is skipped.
					List<RemoteControlCodeModel> list = db.findAllByWhere(RemoteControlCodeModel.class, "remoteControlId="+controlId1+" and buttonId="+buttonId);
					if(list==null||list.size()==0){
						String bname = record.getButtonName().replace("'", "''");
						list = db.findAllByWhere(RemoteControlCodeModel.class, "remoteControlId="+controlId1+" and buttonName='"+bname+"'");
					}
					if(list==null||list.size()==0){
						continue;
					}
					RemoteControlCodeModel codeModel = list.get(0);
					// Uses the remote's own port and name with the first matching code number.
					cmd = ("wan_phone%" + localMac + "%nopassword%operate#" + remoteControl.getPort() + "#emit#" + remoteControl.getDname() + "#" + codeModel.getCodeNo() + "%uart");

				}
				XMPPUtil xmppUtil = XMPPUtil.getInstance(WidgetService.this);
				xmppUtil.sendEncodeMessage(toMac, cmd, WidgetService.this, handler, localMac, device,"",minaHandler);
			}
		}
		
		/**
		 * Converts to milliseconds in int arithmetic, so totals above 2,147,483 seconds overflow
		 * before widening to long.
		 */
		private long getTime(int h,int m,int s){
			int total = h*60*60 + m*60 + s;
			return total*1000;
		}
	}

}
