/*
 * Shows the splash screen, reports this phone's MAC and its stored plug MACs to the server over
 * Mina, then waits 3 seconds and fetches an advert config from a remote JSON on a worker thread.
 * If the config parses, it is saved and LoadingActivity opens; if it does not, LoginActivity
 * opens. A Timer started with the fetch posts message 12 to the main-thread handler when no reply
 * arrived within 3.1 seconds; that path opens LoginActivity and sets isTimeOver so the worker does
 * not navigate as well. isNetOk and isTimeOver are the flags that both paths check.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.UpdateAppDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.UpdateAppModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends RootActivity implements Handler.Callback {
	/**
	 * Delay in milliseconds before the fetch starts; the 3100 ms timeout is counted from then, so
	 * the fallback fires about 6.1 s after onCreate.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 3000;	//延迟3秒
	/**
	 * Set only by handleMessage when the timeout path runs; the worker checks it before each
	 * navigation, so it does not open a screen after the timeout already has.
	 */
	private boolean isTimeOver;
	private Timer timeroutTimer;
	private Handler handler;
	/**
	 * Set by the worker once getContent returns; while it is true, both the timer task and
	 * handleMessage skip the timeout path.
	 */
	private boolean isNetOk;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTimeOver=false;
		isNetOk=false;
		setContentView(R.layout.splash);
		// Created on the main thread, so handleMessage runs there and may start activities.
		handler = new Handler(this);
		
		//将手机上绑定的所有插座MAC传给server
		String thisAPPmac = NetUtil.getMacAddress(this);
		// Colons become dashes and letters lower case, giving the "xx-xx-xx-xx-xx-xx" form
		// described below.
		thisAPPmac= thisAPPmac.replaceAll(":", "-").toLowerCase(Locale.ENGLISH);	//本APP手机MAC
		List<DeviceModel> alldevices = DeviceDao.getAllDevice(this);
		String str="";
		for(DeviceModel item:alldevices){
			// A plug is sent only when checkMac does not return 1 for its MAC.
			if(DataUtil.checkMac(item.getMac()) != 1)	//mac合规性检查
			{
				str=str+","+item.getMac();
			}
		}
		// Strips the leading comma the loop adds: plugs m1 and m2 give ",m1,m2" and then "m1,m2";
		// with no plugs str stays empty and the message ends with "_".
		if(!str.equals("")){
			str=str.substring(1);
		}
		thisAPPmac+="_"+str;	//_ 后面的部分是 , 分隔的插座MAC，如  xx-xx-xx-xx-xx-xx,yy-yy-yy-yy-yy-yy,...
		MinaHandler minaHandler=new MinaHandler();
		try {
			// Sent without waiting for a reply; a failure is only printed and the splash flow
			// continues.
			MinaUtil.sendMsgWithNoResponse(minaHandler, "synchroFriends:"+EncryptUtil.minaEncode(thisAPPmac));
		} catch (Exception e) {
			e.printStackTrace();
		}

        //延迟SPLASH_DISPLAY_LENGHT时间然后跳转
        new Handler().postDelayed(new Runnable(){
        	
            String verjson="";
            @Override  
            public void run() {  
                new Thread(new Runnable() {  
                    @Override  
                    public void run() {  
                        try {  
                        	timeroutTimer = new Timer(); // 设置定时器
                 	       TimerTask timerTast = new TimerTask() {
                 	        @Override
                 	        public void run() {
                 	        	if(isNetOk==false){
                 	        		Message msg = handler.obtainMessage();
                 	    			msg.what=12;
                 	    			handler.sendMessage(msg);
                 	        		
                 	        	}
                 	        	
                 	        }  
                 	       }; 
                 	       // The task fires once, 3100 ms after it is scheduled, and posts message
                 	       // 12 only while the fetch has not returned.
                 	       timeroutTimer.schedule(timerTast, 3100);
                        	// 执行网络请求
                        	verjson = NetUtil.getContent(HttpUtil.local("http://app.plugvendor.example/active.json"));
                        	// Same monitor that handleMessage locks, so the timeout cannot run its
                        	// isNetOk check in the middle of this update.
                        	synchronized (SplashActivity.this) {
                        		isNetOk=true;
                        	}
            				Gson g = new Gson();
            				UpdateAppModel ss=g.fromJson(verjson, UpdateAppModel.class);
            				if(ss!=null){
            					String isShowTime=ss.getIsShow();
            					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            					// isShow is expected as "begin,end", both in the
            					// yyyy-MM-dd-HH:mm:ss pattern; a value with no comma or a bad date
            					// throws and goes to the catch block.
            					String beginTime=isShowTime.split(",")[0];
            					String endTime=isShowTime.split(",")[1];
            					String nowTime=sdf.format(new Date());
            					
            					// True only when the current time is strictly after begin and
            					// strictly before end.
            					boolean isShow=sdf.parse(beginTime).before(sdf.parse(nowTime))&&sdf.parse(nowTime).before(sdf.parse(endTime));
            					if(isTimeOver==false){
                					// LoadingActivity reads the advert (downUrl, clickurl, maxcount, isShow) from the database
                					ss.setIsShow(String.valueOf(isShow));
                					UpdateAppDao.saveUpdateAppModel(SplashActivity.this, ss);
                					Intent it=new Intent(SplashActivity.this,LoadingActivity.class);
                					SplashActivity.this.startActivity(it);
                					SplashActivity.this.finish();
            					}
            				}else{
                        		// Reached when Gson yields null, for example for an empty response
                        		// body.
                        		if(isTimeOver==false){
        							Intent mainIntent = new Intent(SplashActivity.this,LoginActivity.class);
        							SplashActivity.this.startActivity(mainIntent);
        							SplashActivity.this.finish();
                        		}
            				}
                              
                        }  
                        catch (Exception e) {
                        	// If getContent itself threw, isNetOk is still false and the timer's
                        	// message opens LoginActivity; only failures after the response
                        	// arrived navigate from here.
                        	if(isNetOk==true&&isTimeOver==false){
                        		Intent mainIntent = new Intent(SplashActivity.this,LoginActivity.class);
                        		SplashActivity.this.startActivity(mainIntent);
                        		SplashActivity.this.finish();
                        		
                        	}
                        }  
                    }  
                }).start();  
              
            }  
        }, SPLASH_DISPLAY_LENGHT);  
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==12){
			synchronized (this) {
				if(isNetOk==false){
					isTimeOver=true;
					Intent mainIntent = new Intent(SplashActivity.this,LoginActivity.class);
					SplashActivity.this.startActivity(mainIntent);
					SplashActivity.this.finish();
				}
			}

		}
		
		// Returning false tells Handler the callback did not consume the message, so it also runs
		// its own handleMessage.
		return false;
	}

	@Override
	public void initHongMiHeader() {
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}

	@Override
	public void doReceive(Intent intent) {
	}

}
