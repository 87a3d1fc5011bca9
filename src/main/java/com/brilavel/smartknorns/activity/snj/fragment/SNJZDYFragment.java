/*
 * Provides a custom mode with two seek bars: duration from 1 to 72 hours and temperature from 25
 * to 50 degrees. Each seek bar has a label whose left margin follows the thumb. Values start at 36
 * hours and 42 degrees, or at the host's stored values when its md parses to 5. Tapping the
 * circular progress view starts or stops a run through SNJMainActivity.sendSwitch, with a
 * checksum. All shared state, such as the run flag, countdown and mode, lives in the host activity
 * stored in onAttach.
 */
package com.brilavel.smartknorns.activity.snj.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.snj.SNJMainActivity;
import com.brilavel.smartknorns.activity.snj.view.CircleSeekBar;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;

import org.apache.mina.core.session.IoSession;

public class SNJZDYFragment extends Fragment implements Handler.Callback,MinaResponseTimeOutListener,MinaListener {

	private SNJMainActivity snjMainActivity;
	private TextView snj_seekbar_timer_checked,snj_seekbar_temp_checked;
	public TextView hot_temp_tv;
	/**
	 * Current hour and temperature selections. The seek bar listeners and the onCreateView reset
	 * both write to them, and doclick sends them.
	 */
	private int defTime = 36,defTemp = 42;
	/**
	 * The start and end bounds map values to a 0 to 100 percentage and back, in both initSeekBar
	 * and the listeners.
	 */
	private int startTime = 1; 
	private int endTime = 72;
	private int startTemp = 25;
	private int endTemp = 50;
	/**
	 * Pixel width of the snj_seekbar drawable, which is applied to both seek bars and used to
	 * place the labels.
	 */
	private int seekBarWidth;
	private SeekBar snj_temp_seekbar,snj_timer_seekbar;
	private RelativeLayout temp_seekbar_layout;
	private CircleSeekBar circle_seekbar;
	/**
	 * Shared single instance from getInstanceFragment, so field values carry over between views.
	 */
	private static SNJZDYFragment snjzdyFragment;
	private boolean isOpen,isShowText;
	private String mode = "05";
	private int littleTime;
	private String mac;
	private DeviceModel model;
	private String phoneMac;
	private String pwd;
	private Handler handler;
	private MinaHandler minaHandler;
	
	public CircleSeekBar getCircle_seekbar() {
		return circle_seekbar;
	}

	public static SNJZDYFragment getInstanceFragment( ){
		if (snjzdyFragment==null) {
			snjzdyFragment=new SNJZDYFragment();
		}
		return snjzdyFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mac = snjMainActivity.getMac();
		isShowText = snjMainActivity.isShowText();
		model = DeviceDao.getDeviceByMac(snjMainActivity, mac);
		phoneMac = NetUtil.getMacAddress(snjMainActivity);
		phoneMac = phoneMac.replaceAll(":", "-")
				.toLowerCase();
		pwd = model.getPassword();
		handler =new Handler(this);
		minaHandler =new MinaHandler(this, this);
		// Resets the defaults, because the shared instance would otherwise keep the values chosen
		// on a previous view.
		defTime = 36;
		defTemp = 42;
		View view = inflater.inflate(R.layout.snj_zdy_fragment, container,false);
		initView(view);
		initSeekBar( );
		return view;
	}

	private void initView(View view) {
		snj_temp_seekbar = (SeekBar) view.findViewById(R.id.snj_temp_seekbar);
		snj_timer_seekbar = (SeekBar) view.findViewById(R.id.snj_timer_seekbar);
		temp_seekbar_layout = (RelativeLayout) view.findViewById(R.id.temp_seekbar_layout);
		snj_seekbar_timer_checked	= (TextView) view.findViewById(R.id.snj_seekbar_timer_checked);
		snj_seekbar_temp_checked = (TextView) view.findViewById(R.id.snj_seekbar_temp_checked);
		hot_temp_tv = (TextView) view.findViewById(R.id.hot_temp_tv);
		circle_seekbar = (CircleSeekBar) view.findViewById(R.id.circle_seekbar);
		int progressMax = snjMainActivity.getMaxTime();
		int progress = snjMainActivity.getLittleTiem();
		// Resumes a running countdown only in default mode 4 and only when both times are
		// non-zero.
		if (progressMax!=0&&progress!=0&&snjMainActivity.getDefMode()==4) {
			circle_seekbar.setIsShowProgressText(true);
			circle_seekbar.setProgressMax(progressMax);
			circle_seekbar.setProgress(progress);
			snjMainActivity.setBengin(true);
			snjMainActivity.doCountDown(progress, circle_seekbar);
		}else {
			circle_seekbar.setIsShowProgressText(false);
		}
	}

	private void initSeekBar() {
		// Decodes the whole bitmap just to read its width.
		seekBarWidth = BitmapFactory.decodeResource(getResources(), R.drawable.snj_seekbar).getWidth();
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) snj_temp_seekbar
				.getLayoutParams();
		param.width = seekBarWidth;
		snj_temp_seekbar.setLayoutParams(param);
		RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) snj_timer_seekbar
				.getLayoutParams();
		param1.width = seekBarWidth;
		snj_timer_seekbar.setLayoutParams(param1);
		int def_Temp = defTemp;
		// getMd must be numeric: "05" parses to 5, and a non-numeric value throws
		// NumberFormatException.
		if(Integer.parseInt(snjMainActivity.getMd())==5){
			def_Temp = Integer.parseInt(snjMainActivity.getCt());
			defTemp = def_Temp;
		}
		String temp = snjMainActivity.getString(R.string.heat_temperature)+def_Temp+ snjMainActivity.getString(R.string.temperature_unit);

		hot_temp_tv.setText(temp);
		
		// Converts the value to a percentage with integer division, for example 42 degrees gives
		// 100*17/25 = 68.
		snj_temp_seekbar.setProgress(100 * (def_Temp - startTemp)
				/ (endTemp - startTemp));
		
		snj_seekbar_temp_checked.setText(def_Temp
				+ snjMainActivity.getString(R.string.temperature_unit));
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The step per progress unit is (seekBarWidth - 250) / max, truncated. For example, with
		// width 850 and max 100 the step is 6, so progress 68 gives 68*6+120 = 528.
		int temp_margin = (100 * (def_Temp - startTemp) / (endTemp - startTemp))
				* ((seekBarWidth - 250) / snj_temp_seekbar.getMax()) + 120;
		param2.leftMargin = temp_margin;
		snj_seekbar_temp_checked.setLayoutParams(param2);//设置温度左边距
		
		int def_Time = defTime;
		if(Integer.parseInt(snjMainActivity.getMd())==5){
			def_Time = Integer.parseInt(snjMainActivity.getTh());
			defTime = def_Time;
		}
		// For example, 36 hours gives 100*35/71 = 49, after truncation.
		snj_timer_seekbar.setProgress(100 * (def_Time - startTime)/ (endTime - startTime));
		
		snj_seekbar_timer_checked.setText(def_Time+ snjMainActivity.getString(R.string.time_unit));
		// Uses the temperature seek bar's max as the divisor for the time label too.
		int time_margin = (100 * (def_Time - startTime)/ (endTime - startTime))
				* ((seekBarWidth - 250) / snj_temp_seekbar.getMax()) + 120;
		// The hour label gets its own LayoutParams object, so this margin applies only to it.
		RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param3.leftMargin = time_margin;
		snj_seekbar_timer_checked.setLayoutParams(param3);
		
		snj_temp_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Inverse of the percentage mapping: progress 68 gives 25*68/100 + 25 = 42,
				// progress 0 gives 25 and progress 100 gives 50.
				defTemp = (endTemp - startTemp) * progress / 100 + startTemp;
				RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param4.leftMargin = progress
						* ((seekBarWidth - 250) / snj_temp_seekbar.getMax())
						+ 120;
				snj_seekbar_temp_checked.setLayoutParams(param4);
				snj_seekbar_temp_checked.setText(defTemp
						+ snjMainActivity.getString(R.string.temperature_unit));
			}
		});
		
		
		// Both listeners are attached after the initial setProgress calls, so those calls do not
		// recompute defTime or defTemp.
		snj_timer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				
				// Progress 0 gives 1 hour and progress 100 gives 72 hours.
				defTime = (endTime - startTime) * progress / 100 + startTime;
				RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				param4.leftMargin = progress
						* ((seekBarWidth - 250) / snj_temp_seekbar.getMax())
						+ 120;
				snj_seekbar_timer_checked.setLayoutParams(param4);
				snj_seekbar_timer_checked.setText(defTime
						+ snjMainActivity.getString(R.string.time_unit));
			}
		});
		
		circle_seekbar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores taps while the host's isOnclick flag is set. While a run is active, only
				// the dialog's negative "confirm" button reaches doclick.
				if (!snjMainActivity.isOnclick) {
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
								doclick();
							}
						}).show();
					}else {
						doclick();
					}
				}
			}
		});
	}
	
	/**
	 * If the host's md is "05", it sends mode "00" and marks the run as stopped. Otherwise it
	 * marks the run as begun, shows the chosen temperature and sends "05".
	 */
	private void doclick() {
		if (snjMainActivity.getMd().equals("05")){
			mode = "00";
			snjMainActivity.setBengin(false);
		}else {
			snjMainActivity.setBengin(true);
			String temp = snjMainActivity.getString(R.string.heat_temperature)+defTemp+ snjMainActivity.getString(R.string.temperature_unit);
			hot_temp_tv.setText(temp);
		}
		// Each hex round trip gives back the plain number, and Integer.valueOf("05") is 5. For
		// example, 36 hours at 42 degrees starting gives 241+209+1+224+36+0+42+0+5+0 = 758, and
		// stopping gives 753.
		Long packetSum = Long.parseLong("F1", 16)+Long.parseLong("D1", 16)
				+Long.parseLong("01", 16)+Long.parseLong("E0", 16)
				+Long.parseLong(Long.toHexString(defTime), 16)
				+Long.parseLong("00", 16)+Long.parseLong(Long.toHexString(defTemp), 16)
				+Long.parseLong("00", 16)
				+Long.parseLong(Long.toHexString(Integer.valueOf(mode)), 16)
				+Long.parseLong("00", 16);//总校验和源数据
		// The minute and the fourth field are sent as 0 in this mode.
		snjMainActivity.sendSwitch(circle_seekbar,defTime,0L,defTemp,0L,mode,packetSum);
		// Restores "05" so the next toggle starts from the custom-mode value.
		mode = "05";
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to any other activity type throws ClassCastException.
		snjMainActivity = (SNJMainActivity)activity;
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
