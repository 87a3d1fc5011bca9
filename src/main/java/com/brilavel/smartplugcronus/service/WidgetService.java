/*
 * Runs a background service behind the home-screen widget. For a widget tap it toggles a plug's
 * relay or light. For a speech tap it records a voice command, looks it up and plays the linked
 * scene's steps on a worker thread. Commands go out through Smart1Thread, Smart2Thread or
 * XMPPUtil. Replies reach the shared Handler directly, or as broadcasts that BaseReceiver
 * forwards, and the handler updates the stored device, its shortcut and the widget views. A 10 s
 * repeating timer stops this service and MessageService after 60 idle ticks, and a 12 s timer
 * restores the speech button unless a reply cancels it first.
 */
package com.brilavel.smartplugcronus.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.dao.SpeechDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.RemoteControlCodeModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.SceneDetailModel;
import com.brilavel.smartplugcronus.model.SceneRecordModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.brilavel.smartplugcronus.model.SpeechModel;
import com.brilavel.smartplugcronus.provider.FirstWidgetProvider;
import com.brilavel.smartplugcronus.thread.Smart1Thread;
import com.brilavel.smartplugcronus.thread.Smart2Thread;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.JsonParser;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * Both listener interfaces are implemented so the MinaHandler built in onCreate, which gets this
 * object twice, can report a reply through receiveMsg or a timeout through doWhenTimeOut.
 */
public class WidgetService extends Service implements MinaListener,MinaResponseTimeOutListener{

	/**
	 * Device mac from the last non-speech start intent; clickActive does nothing while it is null.
	 */
	private String mac;
	/**
	 * Device last loaded by clickActive; the handler matches reply macs against it and writes the
	 * new state back through it.
	 */
	private DeviceModel model;
    private final Timer timer = new Timer();
    /**
     * Speech reply timeout, replaced on each speech start and cancelled and nulled by every
     * handled reply, so cancelling it within 12 s keeps the what-12 message from being posted.
     */
    private Timer timeroutTimer;
    private TimerTask timerTask;
    /**
     * Count of 10 s idle ticks, reset to zero by every start command.
     */
    private int notDoTime;
    private MinaHandler minaHandler;
	private BaseReceiver br;
	/**
	 * Handles what 11 (success) and what 12 (speech timeout), then status replies that carry text
	 * in obj; each of these paths re-shows the speech button that onResult hides.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==12){
				if(timeroutTimer!=null){
					timeroutTimer.cancel();
					timeroutTimer = null;
				}
				Toast.makeText(WidgetService.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
				RemoteViews views = new RemoteViews(getPackageName(),R.layout.widget_layout);
				views.setViewVisibility(R.id.speech_btn, View.VISIBLE);
				AppWidgetManager manager = AppWidgetManager.getInstance(WidgetService.this);
				manager.updateAppWidget(new ComponentName(WidgetService.this, FirstWidgetProvider.class), views);
			}
			if(msg.what==11){
				if(timeroutTimer!=null){
					timeroutTimer.cancel();
					timeroutTimer = null;
				}
				Toast.makeText(WidgetService.this, "成功", Toast.LENGTH_LONG).show();
				RemoteViews views = new RemoteViews(getPackageName(),R.layout.widget_layout);
				views.setViewVisibility(R.id.speech_btn, View.VISIBLE);
				AppWidgetManager manager = AppWidgetManager.getInstance(WidgetService.this);
				manager.updateAppWidget(new ComponentName(WidgetService.this, FirstWidgetProvider.class), views);
			}
			// Messages 11 and 12, and the empty what-1 notices from SceneThread, carry no obj and
			// stop here; status replies also need a model, so none apply before the first widget
			// tap.
			if(model==null||msg==null||msg.obj==null){
				return;
			}
			// Status replies are '%'-separated with the device's mac at index 1 and the state at
			// index 3, so a reply with fewer than four fields throws here; a reply of another device
			// (a scene step's) is not the widget's. The suffix test means both "...%rack" and
			// "...%lack" must be handled by separate checks, not else-if.
			if(("" + msg.obj).endsWith("rack")&&model.getMac().equals(("" + msg.obj).split("%")[1])){
				// Example: for a reply whose index 3 is "close", "close" becomes the stored
				// status, the shortcut's on flag and the widget's device_state text.
				model.setStatus(("" + msg.obj).split("%")[3]);
				DeviceDao.updateDevice(WidgetService.this, model);
				ShortCutModel scm = ShortcutDao.getShortcutByMac(WidgetService.this, model.getMac());
				if(scm!=null){
					scm.setIsOn(("" + msg.obj).split("%")[3]);
					ShortcutDao.updateShortcut(WidgetService.this, scm);
				}
				RemoteViews views = new RemoteViews(getPackageName(),R.layout.widget_layout);
				views.setTextViewText(R.id.device_state, ("" + msg.obj).split("%")[3]);
				views.setViewVisibility(R.id.speech_btn, View.VISIBLE);
				if(timeroutTimer!=null){
					timeroutTimer.cancel();
					timeroutTimer = null;
				}
				AppWidgetManager manager = AppWidgetManager.getInstance(WidgetService.this);
				manager.updateAppWidget(new ComponentName(WidgetService.this, FirstWidgetProvider.class), views);
			}
			// Light replies update only the device record and the lightstate text; the shortcut is
			// left unchanged.
			if(("" + msg.obj).endsWith("lack")&&model.getMac().equals(("" + msg.obj).split("%")[1])){
				model.setLightStatus(("" + msg.obj).split("%")[3]);
				DeviceDao.updateDevice(WidgetService.this, model);
				RemoteViews views = new RemoteViews(getPackageName(),R.layout.widget_layout);
				views.setTextViewText(R.id.lightstate, ("" + msg.obj).split("%")[3]);
				views.setViewVisibility(R.id.speech_btn, View.VISIBLE);
				if(timeroutTimer!=null){
					timeroutTimer.cancel();
					timeroutTimer = null;
				}
				AppWidgetManager manager = AppWidgetManager.getInstance(WidgetService.this);
				manager.updateAppWidget(new ComponentName(WidgetService.this, FirstWidgetProvider.class), views);
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Nothing can bind, so the service only runs through start commands.
		LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!===onBind");
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!===onCreate");
		// The database, MINA handler, speech utility and recognizer are built before any start
		// command uses them; onStartCommand rebuilds the speech pair if either is null.
		db = FinalDb.create(this);
		minaHandler = new MinaHandler(this, this);
		su = SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		mIat = SpeechRecognizer.createRecognizer(this, null);
		setParam();
		if(br==null){
			br = new BaseReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("norvoro.basebroadcast");
			// From API 33 a receiver registered at runtime must state whether it is exported;
			// NOT_EXPORTED limits it to broadcasts from this app.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
				registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			}else{
				registerReceiver(br, intentFilter);
			}
		}
		// MessageService runs alongside and is stopped together with this service by the idle
		// timer below.
		startService(new Intent(this, MessageService.class));
		//每10秒计数一次，连续60次无操作后停止服务
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				notDoTime++;
				// Ticks start at 0 ms and repeat every 10 s, so the 60th tick lands 590 s after
				// the last reset; a start command before then restarts the count from zero.
				if(notDoTime==60){
					WidgetService.this.stopService(new Intent(WidgetService.this, MessageService.class));
					WidgetService.this.stopSelf();
				}
			}
		};
	   timer.schedule(timerTask, 0,10000);
	   super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The idle Timer is cancelled and the receiver is unregistered.
		timer.cancel();
		unregisterReceiver(br);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes when the system restarts the service after killing it; the service
		// then stops instead of acting.
		if(intent==null){
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		// Any start command counts as activity for the idle timer.
		notDoTime = 0;
		Bundle b = new Bundle();
		b = intent.getExtras();
		// "speech" starts voice recognition; any other type goes to clickActive as the flag,
		// together with the mac extra.
		String type = b.getString("type");
		if("speech".equals(type)){
			if (null == su) {
				su = SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
			}
			if (null == mIat) {
				mIat = SpeechRecognizer.createRecognizer(this, null);
				setParam();
			}
			// Cleared so onResult joins only this session's partial results.
			resultStr = "";
            mIat.startListening(recognizerListener);
            // The earlier timeout is cancelled so only the newest session's 12 s limit can post
            // what 12.
            if(timeroutTimer!=null){
            	timeroutTimer.cancel();
            }
            timeroutTimer = new Timer();
    		TimerTask timerTast =new TimerTask() {	
    			@Override
    			public void run() {
    				Message msg = handler.obtainMessage();
    				msg.what = 12;
    				handler.sendMessage(msg);
    			}};
    			timeroutTimer.schedule(timerTast, 12*1000);
		}else{
			mac = b.getString("mac");
			clickActive(this, type,"");
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * A non-empty status forces the state that is sent; widget taps pass "" so the stored state is
	 * toggled instead.
	 */
	private void clickActive(Context context,String flag,String status) {
		if(mac==null){
			return;
		}
		String type = "relay";
		String pwd = "nopassword";
		// Kept in the field so the handler can match later replies from this device.
		model = DeviceDao.getDeviceByMac(context,mac);
		// The phone's mac, with colons turned to dashes and lower-cased, names the phone in
		// command text and XMPP calls.
		String phoneMac = NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase();
		boolean isDirect = DataUtil.isDirect(context, model.getMac());
		String state = model.getStatus();
		String lightState = model.getLightStatus();
		if(status!=null&&!"".equals(status)){
			state = status;
		}
		// For checkMac == 1 the inverse of the stored state, or the forced status, is sent with a
		// confirm handshake over port 45398.
		if(DataUtil.checkMac(mac)==1){
			if(status==null||"".equals(status)){
				state = "open".equals(state) ? "close" : "open";
			}
			String cmd = "wan_phone%" + mac + "%" + pwd + "%" + state + "%request";
			String confirmBeforeCmd = "wan_phone%" + mac + "%" + pwd + "%confirm#";
			String confirmAfterCmd = "%request";
			Smart1Thread st = new Smart1Thread(cmd,confirmBeforeCmd,confirmAfterCmd,handler,45398,isDirect,context);
			st.start();
		}else{
			// "device" toggles the stored relay status and "light" the stored light status; any
			// other flag keeps type relay and sends the stored relay status unchanged. Example:
			// with light status "open" and flag "light", state becomes "close" and type "light".
			if("device".equals(flag)){
				type = "relay";
				if("open".equals(state)){
					state = "close";
				}else{
					state = "open";
				}
			}else if("light".equals(flag)){
				type = "light";
				if("open".equals(lightState)){
					state = "close";
				}else{
					state = "open";
				}
			}
			// A forced status still wins over the toggle.
			if(status!=null&&!"".equals(status)){
				state = status;
			}
			// When connected, the command carries the phone's mac and goes through Smart2Thread to
			// the device's JID. Offline, it carries the device's mac and goes through Smart1Thread
			// to the stored ip, with empty confirm strings.
			if(NetUtil.isNetConnect()){
				String cmd = "wan_phone%" + phoneMac + "%" + pwd + "%" + state + "%"+type;
				String userJID = mac + "@" + "device-host.example";
				Smart2Thread st = new Smart2Thread(cmd, userJID, context, phoneMac, handler, model, "",null);
				st.start();
			}else{
				String cmd = "wan_phone%" + mac + "%" + pwd + "%" + state + "%"+type;
				String confirmBeforeCmd = "";
				String confirmAfterCmd = "";
				Smart1Thread st = new Smart1Thread(cmd,confirmBeforeCmd,confirmAfterCmd,handler,45398,isDirect,context,model.getIp());
				st.start();
			}
		}
	}
	private SpeechRecognizer mIat;// 语音识别对象
	private SpeechUtility su;
	private String resultStr;// 语音识别结果
	private FinalDb db;
	private void setParam() {
		// Clearing "params" first resets earlier settings. Results come as JSON for JsonParser,
		// and vad_bos and vad_eos are silence limits in ms before and after speech. asr_ptt 0
		// drops punctuation, which matters because the whole phrase is matched against stored
		// speech names.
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
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int arg0) {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each callback's JSON is parsed to text and appended; only the isLast callback acts
			// on the full phrase.
			String text = JsonParser.parseIatResult(results.getResultString());
			resultStr = resultStr + text;
			if (isLast) {
				if (resultStr != null) {
					LogUtil.logMsg(WidgetService.this, "===============" + resultStr);
					Toast.makeText(WidgetService.this, resultStr, Toast.LENGTH_LONG).show();
					// The lookup uses the exact joined text, so any extra or missing character
					// finds no command.
					SpeechModel speech = SpeechDao.getSpeechBySpeechName(WidgetService.this, resultStr);
					if (speech == null) {
						// The button was never hidden on this path, so only the timeout needs
						// cancelling.
						Toast.makeText(WidgetService.this, "未找到语音指令", Toast.LENGTH_LONG).show();
						if(timeroutTimer!=null){
							timeroutTimer.cancel();
							timeroutTimer = null;
						}
					}else{
						String packageName = getPackageName();
						RemoteViews views = new RemoteViews(packageName,R.layout.widget_layout);
						// The button stays hidden while the scene runs, until a status reply, a
						// success or the 12 s timeout, which is still scheduled, shows it again.
						views.setViewVisibility(R.id.speech_btn, View.GONE);
						AppWidgetManager manager = AppWidgetManager.getInstance(WidgetService.this);
						manager.updateAppWidget(new ComponentName(WidgetService.this, FirstWidgetProvider.class), views);
						// sceneId is set before the thread starts because the thread reads it in
						// its query.
						sceneId = speech.getRelationId();
						SceneThread st = new SceneThread();
						st.start();
					}
				}
			}
		}
		@Override
		public void onError(SpeechError arg0) {
			arg0.getPlainDescription(true);
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onBeginOfSpeech() {
		}
		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}
	};
	
	private class BaseReceiver  extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getStringExtra("msgBody") == null) return;
			String msg = intent.getStringExtra("msgBody");
			// Matching bodies reach the handler as what 0 with the text in obj; others are
			// dropped.
			if(msg.endsWith("rack")||msg.endsWith("lack")){
				Message handlerMsg = Message.obtain();
				handlerMsg.obj = msg;
				handler.sendMessage(handlerMsg);
			}
		}
	} 
	
	@Override
	public void doWhenTimeOut(IoSession arg0) {
		// Shows the timeout and restores the speech button, but leaves timeroutTimer scheduled.
		Toast.makeText(this, "超时", Toast.LENGTH_LONG).show();
		RemoteViews views = new RemoteViews(getPackageName(),R.layout.widget_layout);
		views.setViewVisibility(R.id.speech_btn, View.VISIBLE);
		AppWidgetManager manager = AppWidgetManager.getInstance(WidgetService.this);
		manager.updateAppWidget(new ComponentName(WidgetService.this, FirstWidgetProvider.class), views);
	}

	@Override
	public void receiveMsg(Object msg) {
		// The reply's content is not read; it only triggers the what-11 success path.
		Message msg2 = Message.obtain();
		msg2.what = 11;
		handler.sendMessage(msg2);
	}
	
	private String sceneId;
	/**
	 * Runs the scene's steps in the order returned. Each step waits 100 ms and is marked status 1,
	 * and a type-1 step is also marked 2 after its delay. Its what-1 messages carry no obj, so the
	 * handler ignores them.
	 */
	class SceneThread extends Thread{
		@Override
		public void run() {	
			List<SceneDetailModel> detailModels = db.findAllByWhere(SceneDetailModel.class, "sceneId="+sceneId);
			for(SceneDetailModel m:detailModels){
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				m.setDetailStatus(1);
				handler.sendEmptyMessage(1);
				// Type 1 is a pure delay. Example: 0 h 1 min 30 s blocks the thread for 90,000 ms
				// before the next step.
				if(m.getType()==1){
					long t = getTime(m.getHour(), m.getMinute(), m.getSecond());
					try {
						Thread.sleep(t);
					} catch (Exception e) {
						e.printStackTrace();
					}
					m.setDetailStatus(2);
					handler.sendEmptyMessage(1);
				} else if (m.getType() == 2) {
					send1K(m.getMac(), m.getAction());
				} else if (m.getType() == 3) {
					send2K(m.getMac(), m.getAction());
				} else if (m.getType() == 6) {
					sendAirControl(m.getControlId(), m.getGroupString());
				}
				// These types replay recorded remote presses; the remote's id and the record list
				// come from the step.
				if (m.getType() == 4 || m.getType() == 10 || m.getType() == 11 || m.getType() == 5||m.getType() ==7
						||m.getType()==8||m.getType()==9||m.getType()==12||m.getType()==13) {
					RemoteControlModel controlModel = db.findById(m.getControlId(), RemoteControlModel.class);
					sendRemoteControl(m.getControlId(),m.getRecordIdx());
				}
			}
		}
		/**
		 * Action 1 sends "close" and any other value "open", with the same confirm strings and
		 * port as clickActive's checkMac branch. Direct mode is used only when the stored device
		 * has isDirect 1, and is false when no record exists.
		 */
		private void send1K(String mac, int action) {
			String state = "open";
			if(action==1){
				state = "close";
			}
			String pwd = "nopassowrd";
			String cmd = "wan_phone%" + mac + "%" + pwd + "%" + state + "%request";
			String confirmBeforeCmd = "wan_phone%" + mac + "%" + pwd + "%confirm#";
			String confirmAfterCmd = "%request";
			DeviceModel m = DeviceDao.getDeviceByMac(WidgetService.this, mac);
			boolean b = false;
			if(m!=null){
				if(m.getIsDirect()==1){
					b = true;
				}
			}
			Smart1Thread st = new Smart1Thread(cmd,confirmBeforeCmd,confirmAfterCmd,handler,45398,b,WidgetService.this);
			st.start();
		}

		/**
		 * Action 1 closes the relay, 2 opens the light, 3 closes the light, and any other value
		 * opens the relay. The stored device and minaHandler are passed along with the encoded
		 * XMPP message.
		 */
		private void send2K(String mac, int action) {
			String phoneMac = NetUtil.getMacAddress(WidgetService.this).replaceAll(":", "-").toLowerCase();
			String userJID = mac + "@" + "device-host.example";
			String message = "wan_phone%" + phoneMac + "%nopassword%open%relay";
			if(action==1){
				message = "wan_phone%" + phoneMac + "%nopassword%close%relay";
			}else if(action==2){
				message = "wan_phone%" + phoneMac + "%nopassword%open%light";
			}else if(action==3){
				message = "wan_phone%" + phoneMac + "%nopassword%close%light";
			}
			DeviceModel m = DeviceDao.getDeviceByMac(WidgetService.this, mac);
			XMPPUtil.getInstance(WidgetService.this).sendEncodeMessage(userJID, message,WidgetService.this, handler, phoneMac,m,"",minaHandler);
		}
		
		/**
		 * Sends brand, brand type and the step's group string to the remote's device; nothing is
		 * sent when the remote record is missing.
		 */
		private void sendAirControl(int controlId,String addCode){
			RemoteControlModel controlModel = db.findById(controlId, RemoteControlModel.class);
			if(controlModel!=null){
				String phoneMac = NetUtil.getMacAddress(WidgetService.this).replaceAll(":", "-").toLowerCase();
				String userJID = controlModel.getMac() + "@" + "device-host.example";
				String message = "wan_phone%"+phoneMac+"%nopassword%operate#3031#emityun#"+controlModel.getBrand()+"&"+controlModel.getBrandType()+"#"+addCode+"%uart";
				XMPPUtil.getInstance(WidgetService.this).sendEncodeMessage(userJID, message,WidgetService.this,null,null,null,"",minaHandler);
			}
		}
		
		/**
		 * recordIdx is a comma-separated list of SceneRecordModel ids; empty entries are skipped.
		 */
		private void sendRemoteControl(int remoteControlId, String recordIdx) {
			RemoteControlModel controlModel = db.findById(remoteControlId, RemoteControlModel.class);
			if(controlModel!=null){
				DeviceModel deviceModel = DeviceDao.getDeviceByMac(WidgetService.this, controlModel.getMac());
				String phoneMac = NetUtil.getMacAddress(WidgetService.this).replaceAll(":", "-").toLowerCase();
				String userJID = controlModel.getMac() + "@" + "device-host.example";
				String[] idx = recordIdx.split(",");
				long time = new Date().getTime();
				for(int i=0;i<idx.length;i++){
					String s = idx[i];
				if(!s.equals("")){	
					int d = Integer.parseInt(s);
					SceneRecordModel recordModel = db.findById(d, SceneRecordModel.class);
						// The record at index 0 sets the baseline. Each later record waits the gap
						// since the previous press, plus 1 s more if the gap is under 1 s.
						// Example: press times 5000, 5400 and 8000 ms wait 400 + 1000 = 1400 ms,
						// then 2600 ms.
						if(i==0){ 
							time = recordModel.getPressTime();
						}else{
							long newTime = recordModel.getPressTime();
							long interval = newTime - time;
							try {
								Thread.sleep(interval);
							} catch (Exception e) {
								e.printStackTrace();
							}	
							if (interval < 1000) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							time = newTime;
						}
					// Begin and end markers still count for timing but send nothing.
					if(recordModel.getButtonName().equals("begin")||recordModel.getButtonName().equals("end")){continue;}
					// Types 7, 8 and 10 send a named key with a fixed key-name prefix chosen by
					// type, on fixed port 3031.
					if(controlModel.getType()==7||controlModel.getType()==8||controlModel.getType()==10){
							String message = "wan_phone%" + phoneMac + "%nopassword%operate#3031#emityun#xiaomi_tv_"+recordModel.getButtonEname()+"%uart";
							if(controlModel.getType()==8){
								message = "wan_phone%" + phoneMac + "%nopassword%operate#3031#emityun#apple_tv_"+recordModel.getButtonEname()+"%uart";
							}else if(controlModel.getType()==10){
								message = "wan_phone%" + phoneMac + "%nopassword%operate#3031#emityun#gehua_tv_"+recordModel.getButtonEname()+"%uart";
							}
							XMPPUtil.getInstance(WidgetService.this).sendEncodeMessage(userJID, message, WidgetService.this, handler, phoneMac, deviceModel,"",minaHandler);
					}else{
						// Other types look up the learned code by button id and fall back to the
						// button name, with single quotes doubled for the SQL literal. A button
						// with no code is skipped; otherwise only the first match is sent, on the
						// remote's own port.
						List<RemoteControlCodeModel> codeModels = db.findAllByWhere(RemoteControlCodeModel.class, "remoteControlId=" + remoteControlId+" and buttonId="+recordModel.getButtonId());
						if(codeModels==null||codeModels.size()==0){
							codeModels = db.findAllByWhere(RemoteControlCodeModel.class, "remoteControlId=" + remoteControlId+" and buttonName='"+recordModel.getButtonName().replace("'", "''")+"'");
						}
						if(codeModels==null||codeModels.size()==0){continue;}
							RemoteControlCodeModel codeModel = codeModels.get(0);
							int port = controlModel.getPort();		
							String message = "wan_phone%" + phoneMac + "%nopassword%operate#"+port+"#emit#" + controlModel.getDname() + "#" +
									codeModel.getCodeNo() + "%uart";
							XMPPUtil.getInstance(WidgetService.this).sendEncodeMessage(userJID, message, WidgetService.this, handler, phoneMac, deviceModel,"",minaHandler);
						}
					}
				}
			}
		}
		
		/**
		 * Converts hours, minutes and seconds to milliseconds; example: 1 h 0 min 5 s gives
		 * 3,605,000.
		 */
		private long getTime(int hour,int minute,int second){
			long millis = hour*60*60*1000+minute*60*1000+second*1000;
			return millis;
		}
	}
	
	
	
}
