/*
 * An Android test screen that sends on, off and ring commands to one plug over XMPP and waits for
 * acknowledgements. Each of the first three buttons shows a full-screen wait popup. It then starts
 * a worker thread that calls startOperate, and a second thread that animates the waiting text
 * through the main-thread handler. startOperate blocks on operateCondition and check blocks on
 * checkCondition; each resends after three silent seconds while isWait is true. doReceive signals
 * those conditions when matching replies arrive, and dismisses the popup once a check result is
 * final.
 */
package com.brilavel.smartplugcronus.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.minautil.MinaSSLReceiveListener;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.mina.core.session.IoSession;

public class TestActivity extends BaseActivity implements MinaListener,MinaResponseTimeOutListener,MinaSSLReceiveListener{
	private View popupWindowView;
	private PopupWindow popupWindow;
	private Handler handler;
	/**
	 * Both conditions belong to lock, so every await and signalAll in this class must run while
	 * lock is held.
	 */
	private Condition operateCondition;
	private Condition checkCondition;
	private Lock lock;
	private MinaHandler minaHandler;
	/**
	 * Target plug identifier, used to build the XMPP address and to pick the matching entry out of
	 * status replies.
	 */
	public String mac="00-00-5e-00-53-01";
	
	TextView waitTextView;
	ImageButton cancelImage;
	
	/**
	 * Volatile because worker threads read it while the UI thread writes it; once false, the
	 * resend loops and the text animation stop.
	 */
	volatile boolean isWait=false;
	View mainLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		lock=new ReentrantLock();
		operateCondition=lock.newCondition();
		checkCondition=lock.newCondition();
		minaHandler=new MinaHandler(this, this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popupWindowView = inflater.inflate(R.layout.wait_popwindow , null);
		Drawable background=popupWindowView.getBackground();
		// Alpha 230 of 255 leaves the popup background slightly translucent.
		background.setAlpha(230);
		popupWindowView.setBackgroundDrawable(background);
		waitTextView=(TextView)popupWindowView.findViewById(R.id.waitText);
		cancelImage=(ImageButton)popupWindowView.findViewById(R.id.cancelImage);
		popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popupAnimation); 
        mainLayout=findViewById(R.id.mainLayout);
		cancelImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				// Clearing isWait before quit makes pending resends and the text thread stop after
				// their current wait.
				isWait=false;
				quit();
			}
		});
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.arg1==1){
					Bundle bundle=msg.getData();
					if(bundle!=null){
						String text=bundle.getString("text");
						waitTextView.setText(text);
					}
				}
				
				// Hands a reply string to doReceive on the main thread, so its popup and toast
				// calls run on the UI thread.
				if(msg.arg1==111){
					String backString = msg.obj.toString();
					doReceive(backString);
				}
				
				if(msg.arg1==101){
					
					String body=msg.obj.toString();
					Toast.makeText(TestActivity.this,body,Toast.LENGTH_SHORT).show();
					// The fourth %-field holds #-separated entries, and the first one containing
					// mac is shown; for "a%b%c%x#00-00-5e-00-53-01,on" the second entry is
					// displayed.
					String[] sArr=body.split("%");
					if(sArr.length<4){
						return;
					}
					String[]cArr=sArr[3].split("#");
					for(String ss:cArr){
						if(ss.contains(mac)){
							TextView textView=(TextView)findViewById(R.id.showData);
							textView.setText(ss);
							return;
						}
					}
				}
				
				if(msg.arg1==102){
					Toast.makeText(TestActivity.this,"ring",Toast.LENGTH_SHORT).show();
				}
				
			}
			
		};
		Button button1=(Button)findViewById(R.id.open);
		Button button2=(Button)findViewById(R.id.close);
		Button button3=(Button)findViewById(R.id.ring);
		Button button4=(Button)findViewById(R.id.query);
		
		button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The three command buttons differ only in the flag: 1 is on, 2 is off, 3 is ring.
				popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
				isWait=true;
				new sendMessageThread(1).start();
				new waitTextThread().start();
			}
		});
		
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
				isWait=true;
				new sendMessageThread(2).start();
				new waitTextThread().start();
				
			}
		});
		
		button3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
				isWait=true;
				new sendMessageThread(3).start();
				new waitTextThread().start();
			}
		});
		
		button4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				checkFriendsStatus();
			}
		});
	}

	public void checkFriendsStatus(){
		String ownMac=NetUtil.getMacAddress(this);
		// Normalizes the device MAC to lowercase dash form, so "AA:BB" becomes "aa-bb".
		ownMac=ownMac.replaceAll(":", "-").toLowerCase();
		String macString="xx@getFriendsStatus.plugvendor.example";
		// Fields are joined with %, and the fourth one carries the command; doReceive and the
		// handler read that same position in replies.
		String requestFriendsStatusCommand = "wan_phone%"+ownMac+"%nopassword%getfriend%freq";
		XMPPUtil xmppUtil=XMPPUtil.getInstance(this);
		xmppUtil.sendEncodeMessage(macString, requestFriendsStatusCommand, this, null, null, null, "getFriendsStatus", minaHandler);
	}
	
	public void quit(){
		String ownMac=NetUtil.getMacAddress(this);
		ownMac=ownMac.replaceAll(":", "-").toLowerCase();
		String macString=mac+"@plugvendor.example";
		String sendString = "wan_phone%"+ownMac+"%password%"+"operate#3035#quit"+"%uart";
		// Sent with a fresh Handler and no listener, so no reply to quit is waited for.
		XMPPUtil.getInstance(this).sendEncodeMessage(macString, sendString, this, new Handler(), ownMac, null, "", null);
	}
	
	/**
	 * Runs on a sendMessageThread because it blocks for up to three seconds per attempt.
	 */
	public void startOperate(int flag){
		String operateCommnad="dsens#on";
		if(flag==2){
			operateCommnad="dsens#off";
		}
		if(flag==3){
			operateCommnad="dring";
		}
		String ownMac=NetUtil.getMacAddress(this);
		ownMac=ownMac.replaceAll(":", "-").toLowerCase();
		String macString=mac+"@plugvendor.example";
		String sendString = "wan_phone%"+ownMac+"%password%"+"operate#3035#learn#"+operateCommnad+"%uart";
		// Locking before sending means a reply that arrives before await makes doReceive block on
		// lock until await releases it, so the signal is not lost.
		lock.lock();
		XMPPUtil.getInstance(this).sendEncodeMessage(macString, sendString, this, handler, ownMac, null, "", null);
		try {
			// await returns true when signalled and false when three seconds pass without a
			// signal.
			boolean isTimeOut=operateCondition.await(3, TimeUnit.SECONDS);
			// Unlocked before recursing so that each resend takes the lock afresh.
			lock.unlock();
			if(!isTimeOut){
				//fail,resend
				if(isWait){
					startOperate(flag);
				}
				
			}else{
				// An acknowledged operate moves on to the check phase with the same flag.
				check(flag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void check(int flag){
		String operateCommnad="dsens#on";
		if(flag==2){
			operateCommnad="dsens#off";
		}
		if(flag==3){
			operateCommnad="dring";
		}
		String ownMac=NetUtil.getMacAddress(this);
		ownMac=ownMac.replaceAll(":", "-").toLowerCase();
		String macString=mac+"@plugvendor.example";
		String sendString = "wan_phone%"+ownMac+"%password%"+"check#3035#learn#"+operateCommnad+"%uart";
		XMPPUtil.getInstance(this).sendEncodeMessage(macString, sendString, this, handler, ownMac, null, "", null);
		try {
			lock.lock();
			// Waits for doReceive to see a final ok or fail from the plug.
			boolean isTimeOut=checkCondition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if(!isTimeOut){
				//fail,resend
				if(isWait){
					check(flag);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void doReceive(Intent intent) {
		String body=intent.getStringExtra("msgBody");
		
		doReceive(body);
		
		// A body mentioning ring gets a toast through message 102 on top of the normal handling.
		if(body.contains("ring")){
			// Builds a message with what 0 and arg1 102, matching the handler's ring branch.
			handler.sendMessage(handler.obtainMessage(0, 102, 0));
		}
	}

	@Override
	public void doReceive(String body) {
		String[] sArr=body.split("%");
		if(sArr.length<4){
			return;
		}
		// Any operate acknowledgement wakes startOperate, whatever the command text.
		if(sArr[3].startsWith("operate#3035#learn#")){
			lock.lock();
			operateCondition.signalAll();
			lock.unlock();
		}
		if(sArr[3].startsWith("check#3035#learn#")){
			// Only a reply containing ok or fail ends the wait; other check replies leave check
			// waiting and resending.
			if(sArr[3].contains("ok")||sArr[3].contains("fail")){
				lock.lock();
				checkCondition.signalAll();
				lock.unlock();
				popupWindow.dismiss();
				isWait=false;
				if(sArr[3].contains("fail")){
					Toast.makeText(TestActivity.this, "学习发生错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
		
	}

	@Override
	public void receiveMsg(Object message) {
		// Listener callbacks arrive off the main thread, so the message is posted as arg1 101 for
		// the handler's status-parsing branch.
		Message msg = new Message();
		msg.arg1 = 101;
		msg.obj = message ;
		handler.sendMessage( msg );	
	}
	
	@Override
	public void initHongMiHeader() {
		
	}
	
	@Override
	protected void onDestroy() {
		// Stops the resend and animation loops so their threads end after the current wait or
		// sleep.
		isWait=false;
		super.onDestroy();
	}
	



	/**
	 * Keeps startOperate's blocking waits off the main thread.
	 */
	class sendMessageThread extends Thread{
		private int flag=1;
		public sendMessageThread(int i){
			flag=i;
		}
		@Override
		public void run() {
			startOperate(flag);
		}
		
	}
	
	class waitTextThread extends Thread{
		
		private int i=1;
		@Override
		public void run() {
			// i cycles through 1 to 6, giving i dots padded with 6-i spaces so the text keeps a
			// fixed width; i=2 gives two dots and four spaces. At 300 ms a step, a full cycle
			// takes 1.8 seconds.
			while(isWait){
				String text="等待中";
				for(int j=0;j<i;j++){
					text+=".";
				}
				for(int v=0;v<6-i;v++){
					text+=" ";
				}
				Message message=new Message();
				Bundle bundle=new Bundle();
				bundle.putString("text", text);
				message.setData(bundle);
				message.arg1=1;
				handler.sendMessage(message);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
				if(i>6){
					i=1;
				}
			}
		}
	}

}
