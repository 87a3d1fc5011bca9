/*
 * Shows a yogurt-making screen with three presets: sour (index 0), moderate (1) and sweet (2).
 * Each preset narrows the host activity's hour picker and sets its default hour. Tapping the
 * circular progress view starts or stops a run through the host's sendSwitch, along with a
 * checksum. All device data, timers and pickers belong to the SNJMainActivity stored in onAttach,
 * so onAttach must run before onCreateView. If the host reports a countdown still running in
 * default mode 0, the circle view picks it up again.
 */
package com.brilavel.smartknorns.activity.snj.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.snj.SNJMainActivity;
import com.brilavel.smartknorns.activity.snj.view.CircleSeekBar;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;

import org.apache.mina.core.session.IoSession;

public class SNJSNJFragment extends Fragment implements View.OnClickListener,Handler.Callback, MinaResponseTimeOutListener,MinaListener {
	private SNJMainActivity snjMainActivity;
	/**
	 * Set by setCheckState to the applied preset index, including the preset chosen in
	 * onCreateView; state changes only when a preset is tapped.
	 */
	public int clickIndex;
	private CircleSeekBar circle_seekbar;
	private TextView snj_temp,snj_check1_txt,snj_check2_txt,snj_check3_txt,change_time_tv
	,make_tv;
	public int state = 1;//0，较酸 1，适中，2，偏甜
	private boolean isShowText; 
	private String mac;
	private DeviceModel model;
	private String phoneMac;
	private String pwd;
	private Handler handler;
	private MinaHandler minaHandler;
	private static SNJSNJFragment snjsnjFragment;
	private String mode = "01";

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * its fields outlive any single view.
	 */
	public static SNJSNJFragment getInstanceFragment( ){
		if (snjsnjFragment==null) {
			snjsnjFragment=new SNJSNJFragment();
		}
		return snjsnjFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.snj_snj_fragment, container, false);
		// Uses snjMainActivity, which is set in onAttach; calling this before attach throws
		// NullPointerException.
		mac = snjMainActivity.getMac();
		isShowText = snjMainActivity.isShowText();
		model = DeviceDao.getDeviceByMac(snjMainActivity, mac);
		phoneMac = NetUtil.getMacAddress(snjMainActivity);
		// Normalizes the phone MAC, for example "AA:BB" becomes "aa-bb".
		phoneMac = phoneMac.replaceAll(":", "-")
				.toLowerCase();
		// Expects DeviceDao to hold a device for this mac; getPassword is called on the result
		// without a null check.
		pwd = model.getPassword();
		handler =new Handler(this);
		minaHandler =new MinaHandler(this, this);
		// Must run before setCheckState below, because setCheckState styles the text views that
		// initView looks up.
		initView(view);
		// Picks the initial choice from the stored hour value: 6 to 8 selects sour, 12 to 15
		// selects sweet, and anything else, including 9 to 11 and no value yet, selects moderate.
		// A non-numeric value throws NumberFormatException.
		int acheve_temp = snjMainActivity.getTh() == null ? 0 : Integer.parseInt(snjMainActivity.getTh());
		if (acheve_temp<=8&&acheve_temp>=6) {
			this.setCheckState(0);
		}else if (acheve_temp>=12&&acheve_temp<=15) {
			this.setCheckState(2);
		}else {
			this.setCheckState(1);
		}
		return view;
	}

	private void initView(View view) {
		snj_temp = (TextView) view.findViewById(R.id.snj_temp);
		snj_check1_txt = (TextView) view.findViewById(R.id.snj_check1_txt);
		snj_check1_txt.setOnClickListener(this);
		snj_check2_txt = (TextView) view.findViewById(R.id.snj_check2_txt);
		snj_check2_txt.setOnClickListener(this);
		snj_check3_txt = (TextView) view.findViewById(R.id.snj_check3_txt);
		snj_check3_txt.setOnClickListener(this);
		change_time_tv = (TextView) view.findViewById(R.id.change_time_tv);
		change_time_tv.setOnClickListener(this);
		make_tv=(TextView) view.findViewById(R.id.make_tv);
		make_tv.setOnClickListener(this);
		circle_seekbar = (CircleSeekBar) view.findViewById(R.id.circle_seekbar);
		circle_seekbar.setOnClickListener(this);
		int progressMax = snjMainActivity.getMaxTime();
		int progress = snjMainActivity.getLittleTiem();
		// Resumes only when both the total and the remaining time are non-zero and the host's
		// default mode is 0. Otherwise the circle shows no progress text.
		if (progressMax!=0&&progress!=0&&snjMainActivity.getDefMode()==0) {
			circle_seekbar.setIsShowProgressText(true);
			circle_seekbar.setProgressMax(progressMax);
			circle_seekbar.setProgress(progress);
			snjMainActivity.setBengin(true);
			snjMainActivity.doCountDown(progress, circle_seekbar);
		}else {
			circle_seekbar.setIsShowProgressText(false);
		}
		// The heating temperature label is built from the literal 38.9 and does not follow any
		// device value.
		snj_temp.setText(snjMainActivity.getString(R.string.heat_temperature)+38.9+snjMainActivity.getString(R.string.temperature_unit));
	}

	public CircleSeekBar getCircle_seekbar() {
		return circle_seekbar;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.snj_check1_txt:
			state = 0;
			setCheckState(0);
			break;
		case R.id.snj_check2_txt:
			state = 1;
			setCheckState(1);
			break;
		case R.id.snj_check3_txt:
			state = 2;
			setCheckState(2);
			break;
		case R.id.change_time_tv:
			snjMainActivity.setTimePacketVisibility(View.VISIBLE);
			break;
		case R.id.make_tv:
			DataUtil.openWeb(snjMainActivity, "http://" + CommonMap.address("yogurt.example") + "/suannai.html");
			break;
		case R.id.circle_seekbar:
			// Taps on the circle are ignored while the host's isOnclick flag is true.
			if (!snjMainActivity.isOnclick) {
				// While a run is active, a dialog asks first. Only the negative button, labelled
				// with the confirm string, calls doclick. The positive "cancel" button does
				// nothing beyond closing the dialog.
				if (snjMainActivity.isBengin()) {
					new AlertDialog.Builder(new ContextThemeWrapper(snjMainActivity,R.style.MaterialDesign))
					.setTitle(getResources().getString(R.string.snj_model))
					.setMessage(getResources().getString(
							R.string.snj_delete_model))
							.setPositiveButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).setNegativeButton(getResources().getString(R.string.timerset_set_ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									doclick( );
								}
							}).show();
				}else {
					doclick( );
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the run. If the host's md is "01", it sends mode "00" and marks the run as not
	 * begun. Otherwise it sends "01" and marks the run as begun.
	 */
	private void doclick( ) {
		int timeHour = snjMainActivity.getTimePacketHour();
		int timeMinute = snjMainActivity.getTimePacketMinute();
		if (snjMainActivity.getMd().equals("01")){
			mode = "00";
			snjMainActivity.setBengin(false);
		}else {
			snjMainActivity.setBengin(true);
		}

		// Each parseLong(toHexString(x), 16) gives back x, so the sum is plain addition of the
		// field values. For example, at hour 10, minute 0 and mode "01":
		// 241+209+1+224+10+0+38+9+1+0 = 733.
		Long packetSum = Long.parseLong("F1", 16)+Long.parseLong("D1", 16)
				+Long.parseLong("01", 16)+Long.parseLong("E0", 16)
				+Long.parseLong(Long.toHexString(timeHour), 16)+Long.parseLong(Long.toHexString(timeMinute), 16)
				+Long.parseLong(Long.toHexString(38), 16)
				+Long.parseLong(Long.toHexString(9), 16)+Long.parseLong(mode, 16)
				+Long.parseLong("00", 16);//总校验和源数据
		snjMainActivity.sendSwitch(circle_seekbar,timeHour,timeMinute,38,9,mode,packetSum);
		// Restores the default mode so the next toggle starts from "01".
		mode = "01";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to any other activity type throws ClassCastException.
		snjMainActivity = (SNJMainActivity)activity;
	}

	public int getClickIndex() {
		return clickIndex;
	}

	/**
	 * Resets all three tabs to the unselected look, sets the picker range, then highlights the
	 * chosen tab and sets the default hour (8, 10 or 14), each inside its preset's range. An index
	 * outside 0 to 2 falls to the moderate case, but setInitTime leaves the picker range
	 * unchanged.
	 */
	public void setCheckState(int index){
		snj_check1_txt.setBackgroundResource(R.drawable.snj_txt_left);
		snj_check2_txt.setBackgroundResource(R.drawable.snj_txt_center);
		snj_check3_txt.setBackgroundResource(R.drawable.snj_txt_right);
		snj_check1_txt.setTextColor(getResources().getColor(R.color.grey3));
		snj_check2_txt.setTextColor(getResources().getColor(R.color.grey3));
		snj_check3_txt.setTextColor(getResources().getColor(R.color.grey3));
		setInitTime(index);
		switch (index) {
		case 0://较酸
			clickIndex=0;
			snj_check1_txt.setBackgroundResource(R.drawable.snj_txt_left_pressed);
			snj_check1_txt.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
			snjMainActivity.setTimePacketTime(8, 0);
			break;
		case 1://适中
		default:
			clickIndex=1;
			snj_check2_txt.setBackgroundResource(R.drawable.snj_txt_center_pressed);
			snj_check2_txt.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
			snjMainActivity.setTimePacketTime(10, 0);
			break;
		case 2://偏甜
			clickIndex=2;
			snj_check3_txt.setBackgroundResource(R.drawable.snj_txt_right_pressed);
			snj_check3_txt.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
			snjMainActivity.setTimePacketTime(14, 0);
			break;
		}
	}
	/**
	 * Hour ranges are 6 to 8, 9 to 11 and 12 to 15. These match the thresholds onCreateView uses
	 * to choose a preset from the stored hour.
	 */
	public void setInitTime(int index) {
		if (index==0) {
			snjMainActivity.hourpicker.setMaxValue(8);
			snjMainActivity.hourpicker.setMinValue(6);
		}else if (index==1) {
			snjMainActivity.hourpicker.setMaxValue(11);
			snjMainActivity.hourpicker.setMinValue(9);
		}else if (index==2) {
			snjMainActivity.hourpicker.setMaxValue(15);
			snjMainActivity.hourpicker.setMinValue(12);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	private void doBack(String message){
		
	}

	@Override
	public void doWhenTimeOut(IoSession arg0) {
	}

	@Override
	public void receiveMsg(Object msg) {
		String message = "" + msg;
		doBack(message);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
