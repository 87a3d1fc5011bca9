/*
 * Shows a round progress view that counts down and closes the screen when the start/cancel handler
 * runs. onCreate loads the layout, calls ButterKnife, sets the progress to 10 and posts one empty
 * message to this activity's own Handler. handleMessage then starts a background thread that steps
 * the progress down to 0. The receive, header and connection callbacks do nothing here.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.component.RoundProgressNodeView;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

public class KitRestoreActivity extends RootActivity implements Handler.Callback  {

	RoundProgressNodeView timerProgress;
	Button startcancelbtn;
	private Handler handler;

	/**
	 * Only finishes the activity; nothing else is reset first.
	 */
	public void ClickStartCancelBtn(){
		finish();
	}

	@Override
	public void doReceive(Intent intent) {

	}

	@Override
	public void initHongMiHeader() {

	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kit_restore);
		ButterKnife.inject(this);

		/*进度条 */
		timerProgress.setProgress(10);
		handler=new Handler(this);
		// handleMessage never reads the what value, so any message starts the countdown.
		handler.sendEmptyMessage(125);
	}

	@Override
	public boolean handleMessage(Message msg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Trace: 10, 8, 6, 4, 2 and 0 are set, about one second apart; the loop ends when
				// the value reaches -2.
				int tempprogress=10;
				while(tempprogress>=0){
					timerProgress.setProgress(tempprogress);
					tempprogress=tempprogress-2;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
		// Under Handler.Callback, returning false lets the Handler's own handleMessage run as
		// well.
		return false;
	}
}
