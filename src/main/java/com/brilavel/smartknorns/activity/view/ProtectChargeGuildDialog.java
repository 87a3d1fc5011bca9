package com.brilavel.smartknorns.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.event.LockBluetoothEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Full-screen guide picture shown over the current screen, the dialog form of
 * ProtectChargeGuildActivity. The picture is chosen by the intent's "devicetype" extra; tapping it
 * posts a LockBluetoothEvent for a lock operation named by the "type" extra (with the "map" extra
 * when there is one) and closes the guide. For the door lock ("xddoorlock") a voice prompt plays
 * and back does not close it.
 */
public class ProtectChargeGuildDialog extends Dialog implements SoundPool.OnLoadCompleteListener {
	private Intent intent;
	private String deviceType;
	private String type;
	private Map<String, Object> map;
	private SoundPool sp;
	private int music;

	public ProtectChargeGuildDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	/**
	 * Carries the extras that pick the picture and the operation; set it before show.
	 */
	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chargeprotect_guild);
		deviceType = intent.getStringExtra("devicetype");
		type = intent.getStringExtra("type");
		map = (Map<String, Object>) intent.getSerializableExtra("map");
		ImageView moreButton = (ImageView) findViewById(R.id.moreButton);
		ImageView plc_moreButton = (ImageView) findViewById(R.id.plc_moreButton);
		ImageView mainLayout = (ImageView) findViewById(R.id.mainbg);
		int resourceID = R.drawable.protect_white;
		if ("xddoorlock".equals(deviceType)) {
			sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			sp.setOnLoadCompleteListener(this);
			music = sp.load(getContext(), R.raw.not_open_bluetooth, 1);
			resourceID = R.drawable.door_hint_bg;
			plc_moreButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
		} else if ("plc_config".equals(deviceType)) {
			resourceID = R.drawable.plc_sm_main;
			moreButton.setVisibility(View.GONE);
			plc_moreButton.setVisibility(View.VISIBLE);
			plc_moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataUtil.openWeb(getContext(), "http://help.vendor.example/powercat/");
					dismiss();
				}
			});
		} else if ("blank".equals(deviceType)) {
			resourceID = R.drawable.protect_blank;
		} else if ("k1".equals(deviceType)) {
			resourceID = R.drawable.protect_k1;
		} else if ("k2".equals(deviceType)) {
			resourceID = R.drawable.protect_k2;
		} else if ("mullock".equals(deviceType)) {
			resourceID = R.drawable.device_mul_lock_sm;
		} else if ("fox_lamp".equals(deviceType)) {
			resourceID = R.drawable.fox_light_firstbg;
		}
		if ("mullock".equals(deviceType) || "fox_lamp".equals(deviceType)) {
			moreButton.setVisibility(View.GONE);
		}
		mainLayout.setImageResource(resourceID);
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only these lock operation types are forwarded.
				if (type != null && ("deleteuser".equals(type) || "deletefingerprint".equals(type)
						|| "updateTimePeriod".equals(type) || "updateAlarmFinger".equals(type)
						|| "addContact".equals(type) || "addNewUser".equals(type) || "deleteAlarmFringer".equals(type)
						|| "addFingerprint".equals(type) || "wifidetection".equals(type)
						|| "deviceinfo".equals(type))) {
					if (map != null) {
						EventBus.getDefault().post(new LockBluetoothEvent(type, map));
					} else {
						EventBus.getDefault().post(new LockBluetoothEvent(type));
					}
				}
				dismiss();
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataUtil.openWeb(getContext(), "http://help.vendor.example/charge/");
				dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (!"xddoorlock".equals(deviceType)) {
			dismiss();
		}
	}

	@Override
	protected void onStop() {
		if (sp != null) {
			sp.stop(music);
			sp.release();
			sp = null;
		}
		super.onStop();
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		soundPool.play(music, 1, 1, 1, 0, 1);
	}
}
