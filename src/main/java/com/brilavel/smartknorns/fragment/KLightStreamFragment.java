/*
 * Screen for a light's stream mode: a seek bar sets a speed value and a centre press on the bottom
 * image sends a close command. Each command goes over the local network via Smart1Thread to the
 * stored device IP when the Wi-Fi saved for this mac matches the current SSID, otherwise via
 * Smart2Thread to the mac at the XMPP server with a MinaHandler. The static
 * KlightActivity.Mode5Info string is shared state: onResume parses it into the seek bar, then
 * getCurrentStatus rewrites and sends it. Replies arrive through receiveMsg or the EventBus event,
 * are filtered in doReceviMsg and posted to handleMessage.
 */
package com.brilavel.smartknorns.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.KlightActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.StreamView;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.apache.mina.core.session.IoSession;

public class KLightStreamFragment extends Fragment implements Handler.Callback, MinaListener,MinaResponseTimeOutListener {
	private ImageView center_img,buttom_img;
	private WifiAdmin wifiAdmin;
	private Context context;
	private StreamView color_view;
	/**
	 * Speed value sent in Mode5Info; default 3, and a seek bar position of 0 is stored as 5.
	 */
	private int param=3;
	/**
	 * Becomes 1 after the first accepted press on the bottom image; until then handleMessage
	 * ignores every reply.
	 */
	private int down=0;
	private Handler handler;
	private DeviceModel model;
	private String pwd;
	private  MinaHandler minaHandler;
	private String mac,backmsg,isOpen;
	private  View  rootView;
	private String phoneMac,message;
	private boolean isDestroyed=false;
	/**
	 * Cached instance returned by getInstanceFragment; onDestroy clears it only when it is this
	 * object.
	 */
	private static KLightStreamFragment  kLightStreamFragment=null;
	private KlightActivity ka;
	private SeekBar stream_seekbar;
	private TextView  klight_stream_time ,klight_stream_delay;
	MinaResponseTimeOutListener minaResponseTimeOutListener;
	private int humIndex;
	public static  KLightStreamFragment getInstanceFragment(){
		if(kLightStreamFragment==null) {
			kLightStreamFragment = new KLightStreamFragment();
		}
		return kLightStreamFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context and ka come from the hosting activity, so onCreate must run before onCreateView
		// and onResume use them.
		context = getActivity();
		ka=(KlightActivity)getActivity();
		Bundle bundle = new Bundle();
		bundle = ka.getIntent().getExtras();
		mac=bundle.getString("mac");
		isOpen=bundle.getString("isOpen");
		pwd=bundle.getString("pwd");
		phoneMac=NetUtil.getMacAddress(context);
		// Colons become dashes and letters lower case, e.g. "AA:BB:CC" becomes "aa-bb-cc"; this
		// form is used in the WAN messages.
		phoneMac=phoneMac.replaceAll(":", "-").toLowerCase();
		handler = new Handler(this);
		minaResponseTimeOutListener=new MinaResponseTimeOutListener() {
			@Override
			public void doWhenTimeOut( IoSession session ) {
				Toast.makeText(context, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
			}
		};
		// This fragment is passed as both listener and timeout listener, so the anonymous listener
		// above is not the one MinaHandler receives here.
		minaHandler = new MinaHandler(this, this);
		wifiAdmin = new WifiAdmin(context);
		// The model's IP decides whether the LAN path can be used.
		model= DeviceDao.getDeviceByMac(context, mac);
		isDestroyed=false;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Restore the UI from the shared mode string, then resend it so the device matches.
		message=KlightActivity.Mode5Info;
		initData(message);
		getCurrentStatus();
	}
	private void initData(String message) {
		if(message==null){
			return;
		}
		try{
			// Expected form "5,<param>#1": the first "#" section split on "," gives param at index
			// 1, e.g. "5,40#1" gives param 40 and rotation 0.04. Parse errors are swallowed and
			// leave param unchanged.
			String[] sections=message.split("#");
			if(sections.length>0){
				String temp=sections[0];
				String[] fields=temp.split(",");
				param=Double.valueOf(fields[1]).intValue();
				// Values up to 5 show as position 0, because onProgressChanged turns 0 back into
				// 5.
				if(param<=5){
					stream_seekbar.setProgress(0);
				}else{
					stream_seekbar.setProgress(param);
				}
				color_view.setRotatDrawableResource(R.drawable.color, (double)param*0.001, 0);
			}
		}catch(Exception e){

		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.fragment_klight_stream, container, false);
		// 如果rootView已经有parent，需要先从parent中删除，否则会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initEvent();
		center_img=(ImageView)rootView.findViewById(R.id.center_img);
		buttom_img=(ImageView)rootView.findViewById(R.id.buttom_img);

		color_view=(StreamView)rootView.findViewById(R.id.color_view);
		stream_seekbar=(SeekBar)rootView.findViewById(R.id.stream_seekbar);
		// The seek bar width is set to the pixel width of the klight_stream_sb drawable; the cast
		// requires a LinearLayout parent.
		Bitmap sb=BitmapFactory.decodeResource(getResources(), R.drawable.klight_stream_sb);
		int width=sb.getWidth();
		LinearLayout.LayoutParams  layoutparams=(LinearLayout.LayoutParams)stream_seekbar.getLayoutParams();
		layoutparams.width=width;
		stream_seekbar.setLayoutParams(layoutparams);
		stream_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar p) {
				color_view.setRotatDrawableResource(R.drawable.color, (double)param*0.001, 0);
				getCurrentStatus();
			}

			@Override
			public void onStartTrackingTouch(SeekBar p) {}

			@Override
			public void onProgressChanged(SeekBar p, int pro, boolean fromUser) {
				// Position 0 is sent as 5, so the device never gets a value below 5.
				if(pro==0){
					param=5;
				}else{
					param=pro;
				}
			}
		});
		// Consumes every touch on the centre image without acting.
		center_img.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		buttom_img.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Action 0 is ACTION_DOWN. Only presses within 60 px of the view centre on both
				// axes count; e.g. a 200x200 view accepts x and y from 40 to 160.
				if(event.getAction()==0){
					int w=v.getWidth()/2;
					int h=v.getHeight()/2;
					if(event.getX()<w-60){
						return true;
					}
					if(event.getX()>w+60){
						return true;
					}
					if(event.getY()<h-60){
						return true;
					}
					if(event.getY()>h+60){
						return true;
					}
					down=1;
					// 是否在局域网
					String lan = LocalInfoUtil.getValueFromSP(context, "klight_lan#" + mac,
							"klight_lan#"+mac);
					// LAN path: the device mac goes in the message, while the WAN path below uses
					// the phone's mac.
					if (lan != null && lan.equals(wifiAdmin.getSSID())
							&& !model.getIp().isEmpty()) {
						String message = "lan_phone%" + mac + "%" + pwd + "%"+"close"+"%"+"klight";
						Smart1Thread smart1Thread = new Smart1Thread(message, "", "", handler,
								45398, false, context, model.getIp(),true);
						smart1Thread.start();
					} else {
						String message = "wan_phone%" + phoneMac + "%" + pwd + "%"+"close"+"%"+"klight";
						String serverName = mac + "@" + CommonMap.XMPPSERVERADDRESS;
						Smart2Thread smart2Thread = new Smart2Thread(message, serverName,
								context, phoneMac, handler, null, "", minaHandler);
						smart2Thread.start();
					}
				}
				return true;
			}
		});

		return rootView;
	}
	private void initEvent() {
		EventBus.getDefault().unregister(this,XmppConnectionEvent.class);
		EventBus.getDefault().register(this,"XmppConnectionEvent", XmppConnectionEvent.class);

	}
	public void getCurrentStatus(){
		// Rewritten before sending so the next onResume parses the value just sent.
		KlightActivity.Mode5Info="5,"+param+"#1";
		Log.e("彩光模式","========运行中=====");
		// 是否在局域网
		String lan = LocalInfoUtil.getValueFromSP(context, "klight_lan#" + mac,
				"klight_lan#"+mac);
		if (lan != null && lan.equals(wifiAdmin.getSSID())
				&& !model.getIp().isEmpty()) {
			String message = "lan_phone%" + mac + "%" + pwd + "%"+"set#121#121#121#0#"+KlightActivity.Mode5Info+"%klight";
			Smart1Thread smart1Thread = new Smart1Thread(message, "", "", handler,
					45398, false, context, model.getIp(),true);
			smart1Thread.start();
		} else {
			String message = "wan_phone%" + phoneMac + "%" + pwd + "%"+"set#121#121#121#0#"+KlightActivity.Mode5Info+"%klight";
			String serverName = mac + "@" + CommonMap.XMPPSERVERADDRESS;
			Smart2Thread smart2Thread = new Smart2Thread(message, serverName,
					context, phoneMac, handler,model, "", minaHandler);
			smart2Thread.start();
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		String backmsg = msg + "";
		// The text comes from Message.toString; a reply counts when it contains "klack" or what is
		// 1, and its obj has more than three "%" fields. Field 3 is the state, e.g.
		// "a%b%c%close%d" gives "close".
		if(down==1&&(backmsg.contains("klack")||msg.what==1)&&(msg.obj + "").split("%").length>3){
			String isOpen = (msg.obj + "").split("%")[3];
			if ("close".equals(isOpen)) {
				//关闭
				ka.chageView(isOpen,false);
			}
		}
		return false;
	}
	@Override
	public void receiveMsg(Object o) {
		String value = o + "";
		doReceviMsg(value);
	}
	private void doReceviMsg(String value) {
		backmsg= value;
		// Only replies containing "klack" and no "%%" are forwarded; the handler, created in
		// onCreate, runs handleMessage on the thread that made it.
		if (!backmsg.contains("%%")&&backmsg.contains("klack")) {
			Message msg = Message.obtain();
			msg.obj = backmsg;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	@Override
	public void doWhenTimeOut( IoSession session ) {
		// No toast once onDestroy has run.
		if(!isDestroyed) {
			Toast.makeText( context, getResources().getString(R.string.timeout), Toast.LENGTH_LONG ).show();
		}
	}
	// Registered by name with EventBus in initEvent()
	public void XmppConnectionEvent(XmppConnectionEvent s){
		// Events without a message body are dropped.
		if (s.msg != null) {
			doReceviMsg(s.msg);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in initEvent, which unregisters first so a repeated
		// onCreateView does not register twice.
		EventBus.getDefault().unregister(this,XmppConnectionEvent.class);
		isDestroyed=true;
		minaResponseTimeOutListener=null;
		if(kLightStreamFragment==this) {
			kLightStreamFragment=null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Reflection sets the framework Fragment's private mChildFragmentManager field to
			// null; if the field is missing or not writable, the error is rethrown as a
			// RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
