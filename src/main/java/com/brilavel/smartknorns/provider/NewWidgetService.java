/*
 * Keeps a home-screen widget in sync with one smart plug. Each start command carries a device MAC
 * and a tap type, and the service flips the stored power or night-light state and sends a control
 * string. Replies arrive by Mina callback, EventBus or broadcast and all go into doReceiveMsg,
 * which posts them to mHandle; handleMessage applies them, saves the state and redraws every
 * widget. The fields model, mac, state and stateLight are shared by the tap path and the reply
 * path, so a reply is matched only against the device of the latest tap. An idle timer stops the
 * service after about ten minutes without a start command.
 */
package com.brilavel.smartknorns.provider;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.event.XmppReloginEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * The Mina handler built in onCreate reports replies to receiveMsg, and mHandle is created in
 * onCreate, so handleMessage runs on the service's main thread.
 */
public class NewWidgetService extends Service implements MinaListener, MinaResponseTimeOutListener, Handler.Callback{

	private MinaHandler minaHandler;
	private Handler mHandle;
	private BaseReceiver br;
	
	private boolean isDirect;
	private String username;
	private String userpwd;
	private String phoneMac;
	private String sceneId;
	private String resultStr;
	private String type;
	/**
	 * Suffix appended to power commands for device versions 2 to 5.
	 */
	private String dotype="relay";
	private XMPPUtil xmppUtil;

	private String mac;
	private String pwd;
	/**
	 * Reloaded from the database on each tap and read again when replies are matched.
	 */
	private DeviceModel model;
	private String state;
	private String stateLight;
	
	private final Timer timer=new Timer();
    private TimerTask timerTask;
    /**
     * Count of 10-second timer ticks since the last start command; onStartCommand resets it, and
     * the service stops when it reaches 60.
     */
    private int notDoTime;
	
	/**
     * 更新View
     */
    private void UpdateView(){
		LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!New===UpdateView");

		// Copies the in-memory states into the model before saving; the shortcut row takes only
		// the power state.
		model.setLightStatus(stateLight);
		model.setStatus(state);
		ShortCutModel sModel=ShortcutDao.getShortcutByMac(this, model.getMac());
		if (sModel!=null) {
			sModel.setIsOn(state);
			ShortcutDao.updateShortcut(this, sModel);
		}
		DeviceDao.updateDevice(this, model);
		
		// Sets both the light and the power views each time, so a reply for one does not leave the
		// other stale.
		RemoteViews rv=new RemoteViews(getPackageName(), R.layout.new_widget_layout);
		if ("open".equals(stateLight)) {
			rv.setImageViewResource(R.id.light_icon, R.drawable.widget_nightlight_on);
			rv.setTextViewText(R.id.light_btn, getResources().getString(R.string.nightlight_on));
		} else {
			rv.setImageViewResource(R.id.light_icon, R.drawable.widget_nightlight_off);
			rv.setTextViewText(R.id.light_btn, getResources().getString(R.string.nightlight_off));
		}

		if ("open".equals(state)) {
			rv.setImageViewResource(R.id.power_icon, R.drawable.widget_power_on);
			rv.setTextViewText(R.id.power_btn, getResources().getString(R.string.power_on));
			rv.setImageViewResource(R.id.power_icon_one, R.drawable.widget_power_on);
			rv.setTextViewText(R.id.power_btn_one, getResources().getString(R.string.power_on));
		} else {
			rv.setImageViewResource(R.id.power_icon, R.drawable.widget_power_off);
			rv.setTextViewText(R.id.power_btn, getResources().getString(R.string.power_off));
			rv.setImageViewResource(R.id.power_icon_one, R.drawable.widget_power_off);
			rv.setTextViewText(R.id.power_btn_one, getResources().getString(R.string.power_off));
		}

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		// Every widget instance of NewFirstWidgetProvider gets the same views; a partial update
		// leaves views that are not set here unchanged.
		int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, NewFirstWidgetProvider.class));
		appWidgetManager.partiallyUpdateAppWidget(widgetIds, rv);
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!New===onBind");
		return null;
	}

	public void XmppConnectionEvent(XmppConnectionEvent event) {
		String msg=event.msg;
		LogUtil.logMsg(this, "!!!!!!!!!!!!!XmppConnectionEvent = "+msg);
		doReceiveMsg(msg);
	}

	public void doReceive(Intent intent) {
		String msg = intent.getStringExtra("msgBody");
		LogUtil.logMsg(this, "!!!!!!!!!!!!!doReceive2 = "+msg);
		doReceiveMsg(msg);
	}

	@Override
	public void onCreate() {
		LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!New===onCreate");
		minaHandler=new MinaHandler(this, this);
		mHandle=new Handler(this);
		
		// Registered at runtime, so broadcasts of this action reach the service only while it is
		// alive.
		if (br == null) {
			br=new BaseReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("norvoro.basebroadcast");
			this.registerReceiver(br, intentFilter);
		}
		XMPPUtil.getInstance(this);
		
		// Posted as sticky, so subscribers that register later still receive the latest relogin
		// event.
		EventBus.getDefault().postSticky(new XmppReloginEvent());
		// Only the method named XmppConnectionEvent is subscribed, for events of that type.
		EventBus.getDefault().register(this, "XmppConnectionEvent", XmppConnectionEvent.class);
		
		LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!!!!!!!!!! 1");
		LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!!!!!!!!!! 2");
		
		// 长时间无操作时停止服务
		timerTask=new TimerTask() {
			
			@Override
			public void run() {
				notDoTime++;
				if (notDoTime==60) {
					LogUtil.logMsg(NewWidgetService.this, "!!!!!!!!!!!!!!!!!!!!!!!!!!!stopSelf");
					stopSelf();
				}
			}
		};
		// Runs on the timer's own thread with no delay and a 10000 ms period: 60 ticks without a
		// tap is about 600 seconds.
		timer.schedule(timerTask, 0, 10000);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!new==onDestroy");
		timer.cancel();
		uninitEvent();
		super.onDestroy();
	}
	private void uninitEvent() {
		try {
			EventBus.getDefault().unregister(this);
			unregisterReceiver(br);
		} catch (Exception e) {
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!New===onStartCommand");
		if (intent == null) {
			// A null intent carries no tap to handle, so the service stops at once.
			stopSelf();
		}else{
			// A tap restarts the idle countdown.
			notDoTime=0;
			Bundle clickType = intent.getExtras();

			mac=clickType.getString("mac");
			clickActive(clickType.getString("type"), mac);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void clickActive(String type,String mac){
		LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!type = "+type+" mac = "+mac);
		// Flips only the tapped state and sends the new value; nothing is saved until a matching
		// reply reaches UpdateView.
		model=DeviceDao.getDeviceByMac(this, mac);
		state=model.getStatus();
		stateLight=model.getLightStatus();
		if ("device".equals(type)) {
			if ("open".equals(state)) {
				state="close";
			}else{
				state="open";
			}
			String msg="";
			// Builds the power command from the version, e.g. a switch-on gives "open" for version
			// 1, "open%relay" for versions 2 to 5 and "open%klight" for 60; any other version
			// leaves msg empty, and sendSetMsg then sends nothing.
			if (model.getVersion() == 1) {
				msg = state;
			} else if(model.getVersion() == 2 ||model.getVersion() == 3 ||model.getVersion() == 4 ||model.getVersion() == 5) {
				msg = state+"%"+dotype;
			}else if(model.getVersion() == 60) {
				msg = state+"%klight";//klight的控制
			}
			sendSetMsg(this, msg);
		}else if ("light".equals(type)) {
			if ("open".equals(stateLight)) {
				stateLight="close";
			}else{
				stateLight="open";
			}
			// Light commands do not depend on the version, e.g. "close%light".
			sendSetMsg(this, stateLight+"%light");
		}
	}
	 
	@Override
	public void receiveMsg(Object msg) {
		LogUtil.logMsg(this, "!!!!!!!!!!!!!receiveMsg = "+msg.toString());
		doReceiveMsg(msg.toString());
	}
	
	private void doReceiveMsg(String msg) {
		LogUtil.logMsg(this, "!!!!!!!!!!!!!NewdoReceiveMsg = "+msg);
		// Null and empty strings are dropped; each known suffix gets its own arg1 code, 323 to
		// 326, and messages with any other ending are discarded.
		if (msg!=null&&!"".equals(msg)) {
			Message msgSend=Message.obtain();
			if (msg.endsWith("%rack")) {
				msgSend.arg1=3*100+23;
				msgSend.obj=msg;
				mHandle.sendMessage(msgSend);
			}else if (msg.endsWith("%lack")) {
				msgSend.arg1=3*100+24;
				msgSend.obj=msg;
				mHandle.sendMessage(msgSend);
			}else if (msg.endsWith("%klack")) {
				msgSend.arg1=3*100+25;
				msgSend.obj=msg;
				mHandle.sendMessage(msgSend);
			}else if (msg.endsWith("%relay_auth_rsp")) {
				msgSend.arg1=3*100+26;
				msgSend.obj=msg;
				mHandle.sendMessage(msgSend);
			}
		}
	}
	
   @Override
   public boolean handleMessage(Message msg) {
	  if (msg==null) {
		  return false;
	  }
	  String backMsg = "";
	  // A message without obj makes toString throw, as with the empty messages from
	  // XmppReloginEvent; the exception is swallowed, backMsg stays empty and the next check
	  // returns.
	  try {
		  backMsg+=msg.obj.toString();
	  } catch (Exception e) {
	  }
	  LogUtil.logMsg(this, "!!!!!!!!!!!!!NewbackMsg = "+backMsg);
	  
	  if (backMsg==null||"".equals(backMsg)) {
		  return false;
	  }
	  // A reply that contains "retry" anywhere changes no state.
	  if (backMsg.contains("retry")) {
		return false;
	  }
	  // The second %-separated field must equal the current model's MAC. "open" is checked before
	  // "close", so a reply that contains both counts as open, and one with neither counts as
	  // close.
	  if (backMsg.endsWith("%rack")&&model.getMac().equals(backMsg.split("%")[1])) {
		  if (backMsg.contains("open")) {
			state="open";
		  }else if (backMsg.contains("close")) {
			state="close";
		  }else{
			state="close";
		  }
		  UpdateView();
	  }
	  if (backMsg.endsWith("%lack")&&model.getMac().equals(backMsg.split("%")[1])) {
		  if (backMsg.contains("open")) {
			stateLight="open";
		  }else if (backMsg.contains("close")) {
			stateLight="close";
		  }else{
			stateLight="close";
		  }
		  UpdateView();
	  }
	  // Replies ending in "%klack" set the power state, just like "%rack".
	  if (backMsg.endsWith("%klack")&&model.getMac().equals(backMsg.split("%")[1])) {
		  if (backMsg.contains("open")) {
			state="open";
		  }else if (backMsg.contains("close")) {
			state="close";
		  }else{
			state="close";
		  }
		  UpdateView();
	  }
	  
	  if (msg.arg1==2) {
		  LogUtil.logMsg(this, "!!!!!!!!!!!!!!!!!!!!!! 3");
	  }
	  
	  return false;
   }
   
	/**
     * 发送控制设备的指令
     * @param context
     * @param msgSet
     */
    public void sendSetMsg(Context context,String msgSet){
        if (model!=null && !"".equals(msgSet)) {
            // Turns a MAC such as "AA:BB:CC" into "aa-bb-cc" before it goes into a WAN command.
            phoneMac = NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase();
            pwd=model.getPassword();
            isDirect = model.getIsDirect()==CommonMap.DEVICEISDIRECT_YES ? true : false;
            
            LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!sendSetMsg== mainData111 isNetConnect = "+NetUtil.isNetConnect()+" isDirect = "+isDirect);
            // Three routes: when checkMac returns 1, a WAN request with the device MAC that waits
            // for a "confirm#" match; with network and no direct mode, an XMPP send to mac@server
            // through Smart2Thread, whose replies come back via minaHandler; otherwise a LAN
            // command.
            if (DataUtil.checkMac(mac)==1) {
                String sendMsg = "wan_phone%" + mac+"%"+pwd+"%" + msgSet+"%request";
                String matchStr = "wan_phone%" + mac+"%"+pwd+"%"+ "confirm#";
                new SmartForWidget1Thread(sendMsg, matchStr,"%request", mHandle, 45398, isDirect, context).start();
            }else {
                // A direct-mode device always takes the LAN route, even when the network is up.
                if (NetUtil.isNetConnect() && isDirect==false) {//有网络连接
                    String mainData = "wan_phone%" + phoneMac + "%" + pwd + "%" + msgSet;
                    LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!sendSetMsg== mainData111 cmd = "+mainData);
                    
                    String targetUrl=mac + "@" +CommonMap.XMPPSERVERADDRESS;
                    new Smart2Thread(mainData, targetUrl, context, phoneMac, null, model,"",minaHandler).start();
                }else {//无网络连接或直连
                    
                    String mainData = "lan_phone%" + mac +"%"+pwd+"%"+ msgSet;
                    LogUtil.logMsg(context, "!!!!!!!!!!!!!!!!!!sendSetMsg== mainData222 = "+mainData);
                    
                    new SmartForWidget1Thread(mainData, "", "",mHandle, 45398, isDirect, context).start();
                }
            }
        }
    }
	
    public void XmppReloginEvent(XmppReloginEvent cEvent){
    	// Checks the network off the main thread and reports the result to mHandle as message what
    	// 2 (connected) or 3 (not connected).
    	new Thread(){
    		@Override
    		public void run() {
    			super.run();
        		if(NetUtil.isNetworkConnected(NewWidgetService.this)){
        			mHandle.sendEmptyMessage(2);
        		}else{
        			mHandle.sendEmptyMessage(3);
        		}
    		}
    	}.start();
    }
    
    
	/**
	 * Response timeouts are ignored: no state is reset and the widget is not redrawn.
	 */
	@Override
	public void doWhenTimeOut(IoSession session) {
		
	}

	private class BaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a msgBody extra are ignored.
			if (intent.getStringExtra("msgBody") != null) {
			    String msg = intent.getStringExtra("msgBody");
				LogUtil.logMsg(NewWidgetService.this, "!!!!!!!!!!!!!onReceive = "+ msg);
				doReceiveMsg(msg);
			}
		}

	}
 
}
