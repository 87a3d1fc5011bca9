/*
 * Shows and edits the settings of one pot mode stored under model code "000110" for the host
 * activity's device MAC, and starts that mode on the device. onCreateView creates a default
 * database row if none exists, then initview loads that row and attaches listeners to this
 * fragment's views and to the activity's shared panels, buttons and seek bars. onClick handles the
 * order-time panel, the parameter panel (power and timer seek bars) and the circle seek bar, whose
 * click calls doclick to build a command and pass it to the activity's sendSwitch. The zd_change*
 * fields hold values being edited and the zd_def* fields hold confirmed values, which are written
 * back to the same row.
 */
package com.brilavel.smartknorns.activity.healthpot.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.healthpot.HealthPotActivity;
import com.brilavel.smartknorns.activity.healthpot.view.HealthPotCircleSeekBar;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.HealthpotDao;
import com.brilavel.smartknorns.database.model.HealthpotModel;
import com.brilavel.smartplugcronus.R;

import java.lang.reflect.Field;

import org.apache.mina.core.session.IoSession;

/**
 * Serves as the click listener for its own views and for the activity's shared buttons;
 * handleMessage returns false and the Mina callbacks have empty bodies.
 */
public class HealthPotZDFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener, View.OnClickListener {

	/**
	 * These public views are returned by the getters below and are also passed to sendSwitch,
	 * which receives the seek bar and both text views.
	 */
	public HealthPotCircleSeekBar circle_seekbar;
	public TextView healthpot_bwtimer_textView;
	public TextView healthpot_wd;
	public TextView healthpot_gl;
	
	private TextView change_time_tv;// 设置定时器
	private TextView make_tv;// 打开参数设置

	/**
	 * Six binary digits; doclick puts isRemoval and isorder in front of it, giving "11000110",
	 * which Integer.parseInt(..., 2) reads as 198.
	 */
	private String mode = "000110";
	/**
	 * "1" when no order time is set; set to "0" only when a non-zero hour or minute is confirmed
	 * in the time panel.
	 */
	private String isorder = "1";
	private String isRemoval = "1";
	/**
	 * Power levels 1 to 6 are spread over 5 seek-bar steps, so each step is one level, and each
	 * level is shown as value * 100.
	 */
	private int startGl = 1, endGl = 6;// 设置功率范围
	private int zd_defGl = 6;
	/**
	 * Values in progress from the seek bar; they become zd_defGl and zd_defBlTimer only when the
	 * parameter panel is confirmed.
	 */
	private int zd_changeGl = 6;
	/**
	 * Timer range 5 to 30 spread over 25 steps (see setMax(25)), so each step is one minute.
	 */
	private int startBlTimer = 5, endBlTimer = 30;// 设置时间范围
	private int zd_defBlTimer = 5;
	private int zd_changeBlTimer = 5;
	/**
	 * Order start time from the time panel; also saved in the row and used in doclick's command.
	 */
	private int zd_checkTimeHour = 0;
	private int zd_checkTimeMinute = 0;

	private HealthpotModel healthpotModelZD;
	private HealthPotActivity healthPotActivity;

	/**
	 * One cached instance, returned by getInstanceFragment until onDetach clears it.
	 */
	private static HealthPotZDFragment healthPotZDFragment;

	public static HealthPotZDFragment getInstanceFragment() {
		if (healthPotZDFragment == null) {
			healthPotZDFragment = new HealthPotZDFragment();
		}
		return healthPotZDFragment;
	}

	public HealthPotCircleSeekBar getCircle_seekbar() {
		return circle_seekbar;
	}

	public TextView getHealthpot_wd() {
		return healthpot_wd;
	}

	public TextView getHealthpot_gl() {
		return healthpot_gl;
	}

	@Override
	public boolean handleMessage(Message message) {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a HealthPotActivity or this cast throws; onCreateView and initview
		// depend on this field being set here first.
		healthPotActivity = (HealthPotActivity) getActivity();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.e("===蒸蛋模式===",  "======="+hidden);
		// When the fragment is shown again, initview reloads the saved row and attaches the
		// activity's shared listeners to this fragment again, so their clicks come here.
		if(!hidden){
			initview();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_pot_zd, container, false);
		healthpot_wd = (TextView) view.findViewById(R.id.healthpot_wd);
		healthpot_gl = (TextView) view.findViewById(R.id.healthpot_gl);
		circle_seekbar = (HealthPotCircleSeekBar) view.findViewById(R.id.circle_seekbar);
		change_time_tv = (TextView) view.findViewById(R.id.change_time_tv);
		make_tv = (TextView) view.findViewById(R.id.make_tv);
		healthpot_bwtimer_textView = (TextView) view.findViewById(R.id.healthpot_bwtimer_textView);
		// Resets the order flag before initview, which may replace it with the live or saved
		// value.
		isorder = "1";
		HealthpotModel health = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000110");
		// The default row lets the later lookups in initview and onClick find a row, and gives the
		// Integer.parseInt calls numeric strings: power 6, timer 5, hour and minute 0.
		if (health == null) {
			HealthpotModel healthpot = new HealthpotModel();
			healthpot.setDevMac(healthPotActivity.getMac());
			healthpot.setModel("000110");
			healthpot.setSaveOrder("1");
			healthpot.setSaveRemoval("1");
			healthpot.setSaveGl("6");
			healthpot.setSaveBlTimer("5");
			healthpot.setSaveTemp("255");
			healthpot.setSaveTime("255");
			healthpot.setSaveTimeHour("0");
			healthpot.setSaveTimeMinute("0");
			HealthpotDao.saveHealthpot(getActivity(), healthpot);
		}

		initview();
		return view;

	}

	private void initview() {
		healthpotModelZD = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000110");
		change_time_tv.setOnClickListener(this);
		make_tv.setOnClickListener(this);
		healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
		healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);
		healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
		healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);
		circle_seekbar.setOnClickListener(this);

		// When the activity reports mode 7, live values are shown and the activity is marked as
		// begun; any other mode shows "--" placeholders.
		if (healthPotActivity.getDefMode() == 7) {
			healthPotActivity.setBengin(true);
			// An order is pending: the circle is given the order time in minutes, so 1 h 30 min
			// gives 1 * 60 + 30 = 90.
			if ("0".equals(healthPotActivity.getIsOrder())) {
				isorder = "0";
				healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
				healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
				healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
				healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));

				circle_seekbar.setmIsShowProgressText(1);
				circle_seekbar.setHh(healthPotActivity.getOrderSpTh() * 60 + healthPotActivity.getOrderSpTm());
			}
			else {
				isorder = "1";
				healthpot_wd.setText(getString(R.string.now_temp_text) + "：" + healthPotActivity.getNewTemp() + healthPotActivity.getString(R.string.temperature_unit));
				healthpot_wd.setTextColor(getResources().getColor(R.color.bamboo_green));
				// getNewGl must be a numeric string; "3" is shown as 300 in the power unit.
				healthpot_gl.setText(getString(R.string.now_power_text) + Integer.parseInt(healthPotActivity.getNewGl()) * 100 + getString(R.string.healthpot_power_unit));
				healthpot_gl.setTextColor(getResources().getColor(R.color.bamboo_green));

				circle_seekbar.setmIsShowProgressText(4);
				circle_seekbar.setProgressMax(healthPotActivity.getMakeTh());
				circle_seekbar.setProgress(healthPotActivity.getMakeTm());
				circle_seekbar.setHh(healthPotActivity.getMakeTm());

				circle_seekbar.invalidate();
			}
			// Used only for display here, because this field is reloaded from the row a few lines
			// below. Formatting: 90 gives "1" + hour unit + "30" + minute unit, 120 gives "2" +
			// hour unit, and 25 gives "25" + minute unit.
			zd_defBlTimer = healthPotActivity.getMakeTh();
			if (zd_defBlTimer / 60 > 0 && zd_defBlTimer % 60 != 0) {
				healthpot_bwtimer_textView.setText(zd_defBlTimer / 60 + healthPotActivity.getString(R.string.time_unit) + zd_defBlTimer % 60 + healthPotActivity.getString(R.string.healthpot_minute));
			}
			else if (zd_defBlTimer / 60 > 0 && zd_defBlTimer % 60 == 0) {
				healthpot_bwtimer_textView.setText(zd_defBlTimer / 60 + healthPotActivity.getString(R.string.time_unit));
			}
			else {
				healthpot_bwtimer_textView.setText(zd_defBlTimer + healthPotActivity.getString(R.string.healthpot_minute));
			}
		}
		else {
			healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
			healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
			healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
			healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));

			circle_seekbar.setmIsShowProgressText(0);
			isorder = healthpotModelZD.getSaveOrder();
			healthpot_bwtimer_textView.setText("--" + healthPotActivity.getString(R.string.healthpot_minute));
		}

		// Reloading from the row drops any edits that were not confirmed and resets the pending
		// values to match the saved ones.
		zd_defGl = Integer.parseInt(healthpotModelZD.getSaveGl());
		zd_changeGl = zd_defGl;

		zd_defBlTimer = Integer.parseInt(healthpotModelZD.getSaveBlTimer());
		zd_changeBlTimer = zd_defBlTimer;

		zd_checkTimeHour = Integer.parseInt(healthpotModelZD.getSaveTimeHour());
		zd_checkTimeMinute = Integer.parseInt(healthpotModelZD.getSaveTimeMinute());

		healthPotActivity.healthpot_power_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress p gives 1 + 5 * p / 5 = 1 + p, so p = 3 gives level 4, shown as 400.
				zd_changeGl = startGl + (endGl - startGl) * progress / 5;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The label's margin is computed with integer division first: a width of 1000 and
				// a max of 5 give 750 / 5 = 150 per step, so progress 3 gives 120 + 450 = 570.
				lp.leftMargin = 120 + ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_power_seekbar.getMax()) * progress;
				healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(lp);
				healthPotActivity.healthpot_seekbar_power_checked.setText((zd_changeGl) * 100 + healthPotActivity.getString(R.string.healthpot_power_unit));
			}
		});

		// With max 25, progress p gives 5 + 25 * p / 25 = 5 + p minutes, so p = 10 gives 15; the
		// result stays within 5 to 30, so only the minutes-only label branch below can run.
		healthPotActivity.healthpot_bltimer_seekbar.setMax(25);
		healthPotActivity.healthpot_bltimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				zd_changeBlTimer = startBlTimer + (endBlTimer - startBlTimer) * progress / 25;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 120 + ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_bltimer_seekbar.getMax()) * progress;
				healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(lp);
				if (zd_changeBlTimer / 60 > 0 && zd_changeBlTimer % 60 != 0) {
					healthPotActivity.healthpot_seekbar_bltimer_checked.setText(zd_changeBlTimer / 60 + healthPotActivity.getString(R.string.time_unit) + zd_changeBlTimer % 60 + healthPotActivity.getString(R.string.healthpot_minute));
				}
				else if (zd_changeBlTimer / 60 > 0 && zd_changeBlTimer % 60 == 0) {
					healthPotActivity.healthpot_seekbar_bltimer_checked.setText(zd_changeBlTimer / 60 + healthPotActivity.getString(R.string.time_unit));
				}
				else {
					healthPotActivity.healthpot_seekbar_bltimer_checked.setText(zd_changeBlTimer + healthPotActivity.getString(R.string.healthpot_minute));
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.change_time_tv:
				// Opens the time panel with the last chosen order time filled in.
				healthPotActivity.setTimePacketTime(zd_checkTimeHour, zd_checkTimeMinute);
				healthPotActivity.setTimePacketVisibility(View.VISIBLE);

				break;
			case R.id.healthpot_time_ok_tv:
				zd_checkTimeHour = healthPotActivity.getTimePacketHour();
				zd_checkTimeMinute = healthPotActivity.getTimePacketMinute();
				// Confirming 0:00 means no order (isorder "1"); any other time schedules one
				// (isorder "0"). The flag and the time are saved together.
				if (zd_checkTimeHour == 0 && zd_checkTimeMinute == 0) {
					isorder = "1";
				}
				else {
					isorder = "0";
				}
				HealthpotModel healthpot = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000110");
				healthpot.setSaveTimeHour(zd_checkTimeHour + "");
				healthpot.setSaveTimeMinute(zd_checkTimeMinute + "");
				healthpot.setSaveOrder(isorder);
				HealthpotDao.updateHealthpot(getActivity(), healthpot);

				healthPotActivity.setTimePacketVisibility(View.GONE);
				break;
			case R.id.healthpot_time_cancel_tv:
				// Cancel clears only the order flag in the row; the stored hour and minute and
				// zd_checkTime* keep their values and still go into doclick's command.
				isorder = "1";
				HealthpotModel health = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000110");
				health.setSaveOrder(isorder);
				HealthpotDao.updateHealthpot(getActivity(), health);

				healthPotActivity.setTimePacketVisibility(View.GONE);
				break;
			case R.id.make_tv:
				// Editing is blocked while the activity reports mode 7; a toast is shown instead.
				if (healthPotActivity.getDefMode() == 7) {
					Toast.makeText(getActivity(), R.string.healthpot_work_zd, Toast.LENGTH_SHORT).show();
					break;
				}
				int sddefgl = zd_defGl;
				// Inverse of the listener's formula: level 6 gives 5 * 5 / 5 = 5. setProgress
				// calls the initview listener only when the value changes, so the label and margin
				// are also set here directly.
				healthPotActivity.healthpot_power_seekbar.setProgress(5 * (sddefgl - startGl) / (endGl - startGl));// 设置seekbar
				healthPotActivity.healthpot_seekbar_power_checked.setText(sddefgl * 100 + healthPotActivity.getString(R.string.healthpot_power_unit));
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 120 + ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_power_seekbar
						.getMax()) * (5 * (sddefgl - startGl) / (endGl - startGl));
				healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(lp);

				int sddefbltime = zd_defBlTimer;
				// Timer t gives progress t - 5, for example 5 gives 0; the margin below uses the
				// same step value.
				healthPotActivity.healthpot_bltimer_seekbar.setProgress(25 * (sddefbltime - startBlTimer) / (endBlTimer - startBlTimer));// 设置seekbar
				if (sddefbltime / 60 > 0 && sddefbltime % 60 != 0) {
					healthPotActivity.healthpot_seekbar_bltimer_checked.setText(sddefbltime / 60 + healthPotActivity.getString(R.string.time_unit) + sddefbltime % 60 + healthPotActivity.getString(R.string.healthpot_minute));
				}
				else if (sddefbltime / 60 > 0 && sddefbltime % 60 == 0) {
					healthPotActivity.healthpot_seekbar_bltimer_checked.setText(sddefbltime / 60 + healthPotActivity.getString(R.string.time_unit));
				}
				else {
					healthPotActivity.healthpot_seekbar_bltimer_checked.setText(sddefbltime + healthPotActivity.getString(R.string.healthpot_minute));
				}

				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp2.leftMargin = 120 + ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_bltimer_seekbar
						.getMax()) * (25 * (sddefbltime - startBlTimer) / (endBlTimer - startBlTimer));
				healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(lp2);

				healthPotActivity.setModelPacketVisibility(View.VISIBLE);
				healthPotActivity.initModelChage(6);
				break;
			case R.id.healthpot_model_ok_tv:
				// Confirming copies the pending values into the confirmed ones and writes them to
				// the row created in onCreateView.
				zd_defBlTimer = zd_changeBlTimer;
				zd_defGl = zd_changeGl;
				HealthpotModel healtModelZD = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000110");
				healtModelZD.setSaveBlTimer(zd_defBlTimer + "");
				healtModelZD.setSaveGl(zd_defGl + "");
				HealthpotDao.updateHealthpot(getActivity(), healtModelZD);
				Log.e("======蒸蛋模式======", "=zd_defBlTimer=" + zd_defBlTimer + "=zd_defGl=" + zd_defGl);
				healthPotActivity.setModelPacketVisibility(View.GONE);
				break;
			case R.id.healthpot_model_cancel_tv:
				// Cancel drops the pending seek-bar values so the next edit starts from the
				// confirmed ones.
				zd_changeGl = zd_defGl;
				zd_changeBlTimer = zd_defBlTimer;
				healthPotActivity.setModelPacketVisibility(View.GONE);
				break;
			case R.id.circle_seekbar:
				// Does nothing while the activity's isShowView is true. When the activity is
				// marked as begun, a dialog asks first; its positive button uses the cancel label
				// and does nothing, and the negative button uses the OK label and runs doclick.
				if (!healthPotActivity.isShowView) {
					if (healthPotActivity.isBengin()) {
						new AlertDialog.Builder(new ContextThemeWrapper(healthPotActivity, R.style.MaterialDesign)).setTitle( getResources().getString(R.string.ysh_model)).setMessage(getResources().getString(R.string.snj_delete_model)).setPositiveButton(getResources()
								.getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setNegativeButton(getResources().getString(R.string.timerset_set_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										doclick();
									}
								}).show();

					}
					else {
						doclick();
					}
				}
				break;
		}
	}

	/**
	 * Keeps isorder so that any change made for this send is undone afterwards. When the
	 * activity's current mode is this mode code, one command is sent with mode "000000" and
	 * isorder "1", giving flag bits "11000000" = 192.
	 */
	private void doclick() {
		String savedOrder = isorder;
		if (healthPotActivity.getMakeMd().equals("000110")) {
			mode = "000000";
			isorder = "1";
		}
		// defTime and defGlType are both 255, so the sum counts 255 three times; timerHour is
		// passed to sendSwitch but is not part of the sum.
		int defGlType = 255, defTime = 255, timerHour = 255;
		String isorderorRemoval = isRemoval + isorder;
		String jsonfun = isorderorRemoval + mode;
		// Converting to hex and reading it back gives the same number, so l is a plain sum: 0xF1 +
		// 0xD1 + 0x02 + 0xE0 = 676, and with timer 5, power 6, the three 255 terms, 0:00 and flag
		// 198 it is 676 + 5 + 6 + 765 + 0 + 0 + 198 = 1650.
		Long l = Long.parseLong("F1", 16) + Long.parseLong("D1", 16) + Long.parseLong("02", 16) + Long.parseLong("E0", 16) + Long.parseLong(Long.toHexString(zd_defBlTimer), 16) + Long.parseLong(Long.toHexString(zd_defGl), 16) + Long.parseLong(Long.toHexString(defTime), 16) + Long.parseLong(Long.toHexString(defGlType), 16) + Long.parseLong(Long.toHexString(defGlType), 16) + Long.parseLong(Long.toHexString(zd_checkTimeHour), 16) + Long.parseLong(Long.toHexString(zd_checkTimeMinute), 16) + Long.parseLong(Long.toHexString(Integer.parseInt(jsonfun, 2)), 16);
		healthPotActivity.sendSwitch(circle_seekbar, healthpot_wd, healthpot_gl, zd_defBlTimer, zd_defGl, defTime, defGlType, timerHour, zd_checkTimeHour, zd_checkTimeMinute, jsonfun, l);
		// Restores the field values so the temporary mode and order flag do not affect later sends
		// or the saved order state.
		mode = "000110";
		isorder = savedOrder;
	}

	@Override
	public void doWhenTimeOut(IoSession ioSession) {

	}

	@Override
	public void receiveMsg(Object o) {

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the cache only if it still points to this instance, so a newer instance stays
		// cached.
		if (healthPotZDFragment == this) {
			healthPotZDFragment = null;
		}
		try {
			// Uses reflection to set the platform Fragment's private mChildFragmentManager field
			// to null; if the field is missing or cannot be accessed, detach fails with a
			// RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		}
		catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
