/*
 * Shows a full-screen guide picture picked from the "devicetype" intent extra and closes when the
 * user taps it. That tap sets RESULT_OK and, for a set of lock operation types in the "type"
 * extra, posts a LockBluetoothEvent on EventBus carrying the optional "map" extra. The door lock
 * variant plays a prompt sound once the SoundPool finishes loading and ignores the back key. The
 * plc_config variant and the remaining types offer a button that opens a help page.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.event.LockBluetoothEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class ProtectChargeGuildActivity extends Activity implements SoundPool.OnLoadCompleteListener{

	private ImageView mainLayout;
	private ImageView moreButton;
	private ImageView plc_moreButton;
	/**
	 * Fallback image for any device type not matched below.
	 */
	private int resourceID = R.drawable.protect_white;
	private String deviceType;
	private String type;
	private Map<String, Object> map;
	private SoundPool sp;
	private int music;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chargeprotect_guild);
		StatusBarUtil.setTranslucent(this);
		deviceType = this.getIntent().getStringExtra("devicetype");
		type = this.getIntent().getStringExtra("type");
		map = (Map<String, Object>) this.getIntent().getSerializableExtra("map");
		moreButton = (ImageView)findViewById(R.id.moreButton);
		plc_moreButton = (ImageView)findViewById(R.id.plc_moreButton);
		mainLayout = (ImageView)findViewById(R.id.mainbg);
		// Allows up to 10 simultaneous streams on the system audio stream.
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// Null-safe for the door lock check only; the later branches call equals on deviceType, so
		// the extra must be present.
		if("xddoorlock".equals(deviceType)){
			sp.setOnLoadCompleteListener(this);
			// Playback starts in onLoadComplete, because a sample cannot play until its load has
			// finished.
			music = sp.load(this, R.raw.not_open_bluetooth, 1);
			resourceID = R.drawable.door_hint_bg;
			plc_moreButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
		}else if(deviceType.equals("plc_config")){
			resourceID = R.drawable.plc_sm_main;
			moreButton.setVisibility(View.GONE);
			plc_moreButton.setVisibility(View.VISIBLE);
			plc_moreButton.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					 DataUtil.openWeb(ProtectChargeGuildActivity.this,"http://help.vendor.example/powercat/");
					 ProtectChargeGuildActivity.this.finish();
				}
			});
		}else if(deviceType.equals("blank")){
			resourceID = R.drawable.protect_blank;
		}else if(deviceType.equals("k1")){
			resourceID = R.drawable.protect_k1;
		}else if(deviceType.equals("k2")){
			resourceID = R.drawable.protect_k2;
		}else if(deviceType.equals("mullock")){
			resourceID = R.drawable.device_mul_lock_sm;
		}else if(deviceType.equals("fox_lamp")){
			resourceID = R.drawable.fox_light_firstbg;
		}
		
		// These two types also hide the charge help button, as the door lock and plc_config
		// branches already do.
		if(deviceType.equals("mullock")||deviceType.equals("fox_lamp")){
			moreButton.setVisibility(View.GONE);
		}
		mainLayout.setImageResource(resourceID);
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only these operation types are forwarded; the event includes the map when one
				// was passed.
				if(type!=null && ("deleteuser".equals(type)||"deletefingerprint".equals(type)
						||"updateTimePeriod".equals(type)||"updateAlarmFinger".equals(type)
						||"addContact".equals(type)||"addNewUser".equals(type)||"deleteAlarmFringer".equals(type)
						||"addFingerprint".equals(type)||"wifidetection".equals(type)
						||"deviceinfo".equals(type))){
					if(map!=null){
						EventBus.getDefault().post(new LockBluetoothEvent(type,map));
					}else{
						EventBus.getDefault().post(new LockBluetoothEvent(type));
					}
				}
				if("xddoorlock".equals(deviceType)){
					sp.release();
				}
				// RESULT_OK lets the caller see the guide as confirmed.
				ProtectChargeGuildActivity.this.setResult(RESULT_OK);
				ProtectChargeGuildActivity.this.finish();
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				 DataUtil.openWeb(ProtectChargeGuildActivity.this,"http://help.vendor.example/charge/");
				 ProtectChargeGuildActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		releaseSound();
		super.onDestroy();
	}
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back closes the guide for every type except the door lock, which is left by tapping the
		 // image; super is not called and false is returned either way.
		 if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			 if(!"xddoorlock".equals(deviceType)){
				 this.finish();
			 }
		 }
		return false;
	 }
	 
	 private void releaseSound(){
			// Nulling sp makes any further call do nothing.
			if(this.sp!=null){
				sp.stop(music);
				sp.release();
				sp=null;
			}
		}
		private void playSound(SoundPool soundPool){
			// Full volume on both channels, priority 1, no loop, normal playback rate.
			soundPool.play(music, 1, 1, 1,0, 1);
		}

		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			playSound(soundPool);
		}
}
