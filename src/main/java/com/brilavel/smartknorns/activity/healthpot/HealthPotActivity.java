/*
 * Runs the control screen for a networked device: a gallery of 13 mode images chooses which mode
 * fragment and parameter panels are shown, while a timer polls the device and its hex status reply
 * is decoded into fields that drive the ring gauge and labels of the fragment for the reported
 * mode. Poll ticks and status replies arrive as Handler messages, so decoding and view updates run
 * in handleMessage on the main thread. Requests go through Smart2Thread when NetUtil reports a
 * connection and through Smart1Thread otherwise. sendSwitch builds a command frame from byte
 * values, pauses polling and shows a timed progress dialog until the next message.
 */
package com.brilavel.smartknorns.activity.healthpot;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AuthDeviceListActivity;
import com.brilavel.smartknorns.activity.DeviceDetailInfoActivity;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotBWFragment;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotBZFragment;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotDTFragment;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotGCFragment;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotHCFragment;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotNFYSFragment;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotSSFragment;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotTPFragment;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotWNFragment;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotYSFragment;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotZDFragment;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotZDYFragment;
import com.brilavel.smartknorns.activity.healthpot.fragment.HealthPotZMFragment;
import com.brilavel.smartknorns.activity.healthpot.view.HealthPotCircleSeekBar;
import com.brilavel.smartknorns.activity.healthpot.view.HealthPotImageAdapter;
import com.brilavel.smartknorns.activity.snj.view.MyGallery;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * Acts as the Callback of its own Handler, so timer ticks (what 323), forwarded status replies
 * (what 2) and the version map (what 10006) all end in handleMessage; the MinaListener callback
 * receiveMsg and the XMPP event both pass their text to doBack.
 */
public class HealthPotActivity extends RootActivity implements Handler.Callback,
		TimePicker.OnTimeChangedListener, MinaListener, MinaResponseTimeOutListener {
	/**
	 * mac identifies the device for the database lookup and for message addressing; pwd is copied
	 * from the stored model; backMsg starts as the status payload passed in the Intent and is
	 * replaced by each status reply handleMessage accepts.
	 */
	private String mac, pwd, backMsg;
	/**
	 * 视图更新工具Handler
	 */
	private Handler handler;
	/**
	 * Created with this activity as both listener and timeout listener, and handed to every
	 * Smart2Thread that checkData and sendSwitch start.
	 */
	private MinaHandler minaHandler;
	/**
	 * Reloaded from DeviceDao in onResume, so a rename done through the popup menu shows up in the
	 * header.
	 */
	private DeviceModel model;
	/**
	 * 圆形seekbar
	 */
	private HealthPotCircleSeekBar circle_SeekBar;
	/**
	 * Views of the fragment that currently reflects the device: taken from the fragment matching
	 * getDefMode in handleMessage, or passed in by sendSwitch, and kept as they are when no
	 * fragment matches.
	 */
	private TextView healthpot_wd, healthpot_gl;
    public TextView healthpot_seekbar_power_checked,
			healthpot_seekbar_bltimer_checked,
			healthpot_seekbar_heatpt_checked,
			healthpot_seekbar_heattimer_checked;
    public TextView  healthpot_time_ok_tv,
			healthpot_time_cancel_tv,
			healthpot_model_ok_tv, healthpot_model_cancel_tv;
	/**
	 * 所有模式的fragment
	 */
	private HealthPotSSFragment healthPotSSFragment;
	private HealthPotBWFragment healthPotBWFragment;
	private HealthPotHCFragment healthPotHCFragment;
	private HealthPotGCFragment healthPotGCFragment;
	private HealthPotBZFragment healthPotBZFragment;
	private HealthPotDTFragment healthPotDTFragment;
	private HealthPotZDFragment healthPotZDFragment;
	private HealthPotWNFragment healthPotWNFragment;
	private HealthPotNFYSFragment healthPotNFYSFragment;
	private HealthPotTPFragment healthPotTPFragment;
	private HealthPotYSFragment healthPotYSFragment;
	private HealthPotZMFragment healthPotZMFragment;
	private HealthPotZDYFragment healthPotZDYFragment;

	private TextView healthpot_model_name;
	public CheckBox healthpot_removal_button;
	private LinearLayout healthpot_removal, healthpot_power, healthpot_bltimer,
			healthpot_heatpt, healthpot_heattimer,healthpot_model;
	private View healthpot_removal_view, healthpot_power_view,
			healthpot_bltimer_view, healthpot_heatpt_view;
	// 真正气泡菜单页面1
	private PopupWindow pop = null;
	/**
	 * Public seek bars; initview caps the power bar at 5 and initSeekBar forces all four to the
	 * width of one bitmap.
	 */
	public SeekBar healthpot_power_seekbar, healthpot_bltimer_seekbar,
			healthpot_heatpt_seekbar, healthpot_heattimer_seekbar;
	private TextView start_gl, end_gl, start_bltime, end_bltime, start_temp,
			end_temp, start_time, end_time;
	/**
	 * The hour picker covers 0 to 9 and the minute picker 0 to 59, both with the default minimum
	 * of 0; setTimePacketTime writes them and the two getters read them.
	 */
	public NumberPicker hourpicker, minuteicker;
	/**** popup窗口里面的内容 ***/
	private TextView scene_control_menu_info, scene_control_menu_edit,
			device_share, device_histroy;
	private View after_histroy;
	private ImageButton scene_control_menu;
    /**
     * Pixel width of the snj_seekbar drawable, measured once in initSeekBar and applied to all
     * four seek bars.
     */
    public int seekBarWidth;
	
	/**
	 * One fragment per mode, filled in initview; index i holds the fragment for mode number i + 1,
	 * the numbering getDefMode returns.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Fragment now visible in healthpot_main_fragment; switchContent hides it before showing or
	 * adding the next one, so it must always be a fragment that has already been added.
	 */
	private Fragment checkedFragment;
	
	/**
	 * 1-based mode number last shown, set from getDefMode at start and by switchContent
	 * afterwards; handleMessage compares it with the device mode before forcing a switch.
	 */
	private int new_model = 0;
	
	private LinearLayout timer_layout;

    /**
     * Shared by both panel setters below: VISIBLE sets it, GONE clears it, INVISIBLE leaves it as
     * it was, and whichever setter ran last decides its value.
     */
    public boolean isShowView=false;
	
	public void setTimePacketVisibility(int visibility){
		timer_layout.setVisibility(visibility);
		if(visibility == View.VISIBLE){
			isShowView = true;
		}else if(visibility == View.GONE){
			isShowView = false;
		}
		
	}
	public void setModelPacketVisibility(int visibility) {
		healthpot_model.setVisibility(visibility);
		if(visibility == View.VISIBLE){
			isShowView = true;
		}else if(visibility == View.GONE){
			isShowView = false;
		}
	}
	
	/**
	 * Binds views, builds the 13 mode fragments and the gallery, then shows the mode the device
	 * reported. It reads makeMd through getDefMode, so onCreate must parse the Intent payload
	 * first, and imageLength must already be set or the modulo in the gallery listener divides by
	 * zero.
	 */
	private void initview() {
		timer_layout = (LinearLayout) findViewById(R.id.timer_layout);
		healthpot_model = (LinearLayout) findViewById(R.id.healthpot_model);
		healthpot_time_ok_tv = (TextView) findViewById(R.id.healthpot_time_ok_tv);
		healthpot_time_cancel_tv= (TextView) findViewById(R.id.healthpot_time_cancel_tv);
		healthpot_model_ok_tv= (TextView) findViewById(R.id.healthpot_model_ok_tv);
		healthpot_model_cancel_tv= (TextView) findViewById(R.id.healthpot_model_cancel_tv);
		healthpot_removal = (LinearLayout) findViewById(R.id.healthpot_removal);
		healthpot_removal_button = (CheckBox) findViewById(R.id.healthpot_removal_button);
		healthpot_removal_view = findViewById(R.id.healthpot_removal_view);

		// 功率
		healthpot_power = (LinearLayout) findViewById(R.id.healthpot_power);
		healthpot_seekbar_power_checked = (TextView) findViewById(R.id.healthpot_seekbar_power_checked);
		healthpot_power_seekbar = (SeekBar) findViewById(R.id.healthpot_power_seekbar);
		// The power seek bar has six positions, 0 to 5.
		healthpot_power_seekbar.setMax(5);
		healthpot_power_view = findViewById(R.id.healthpot_power_view);
		start_gl = (TextView) findViewById(R.id.start_gl);
		end_gl = (TextView) findViewById(R.id.end_gl);

		healthpot_bltimer = (LinearLayout) findViewById(R.id.healthpot_bltimer);
		healthpot_seekbar_bltimer_checked = (TextView) findViewById(R.id.healthpot_seekbar_bltimer_checked);
		healthpot_bltimer_seekbar = (SeekBar) findViewById(R.id.healthpot_bltimer_seekbar);
		healthpot_bltimer_view = findViewById(R.id.healthpot_bltimer_view);
		start_bltime = (TextView) findViewById(R.id.start_bltime);
		end_bltime = (TextView) findViewById(R.id.end_bltime);

		// 加热温度
		healthpot_heatpt = (LinearLayout) findViewById(R.id.healthpot_heatpt);
		healthpot_seekbar_heatpt_checked = (TextView) findViewById(R.id.healthpot_seekbar_heatpt_checked);
		healthpot_heatpt_seekbar = (SeekBar) findViewById(R.id.healthpot_heatpt_seekbar);
		healthpot_heatpt_view = findViewById(R.id.healthpot_heatpt_view);
		start_temp = (TextView) findViewById(R.id.start_temp);
		end_temp = (TextView) findViewById(R.id.end_temp);

		// 加热时间
		healthpot_heattimer = (LinearLayout) findViewById(R.id.healthpot_heattimer);
		healthpot_seekbar_heattimer_checked = (TextView) findViewById(R.id.healthpot_seekbar_heattimer_checked);
		healthpot_heattimer_seekbar = (SeekBar) findViewById(R.id.healthpot_heattimer_seekbar);
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		// Runs here because it resizes the four seek bars looked up just above.
		initSeekBar();

		// 定时（小时和分钟）选择UI
		hourpicker = (NumberPicker) findViewById(R.id.hourpicker);
		hourpicker.setMaxValue(9);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values change only by scrolling.
		hourpicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minuteicker = (NumberPicker) findViewById(R.id.minuteicker);
		minuteicker.setMaxValue(59);
		minuteicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		// Init all fragments
		healthPotSSFragment = HealthPotSSFragment.getInstanceFragment();
		fragments.add(healthPotSSFragment);
		healthPotBWFragment = HealthPotBWFragment.getInstanceFragment();
		fragments.add(healthPotBWFragment);
		healthPotHCFragment = HealthPotHCFragment.getInstanceFragment();
		fragments.add(healthPotHCFragment);
		healthPotGCFragment = HealthPotGCFragment.getInstanceFragment();
		fragments.add(healthPotGCFragment);
		healthPotBZFragment = HealthPotBZFragment.getInstanceFragment();
		fragments.add(healthPotBZFragment);
		healthPotDTFragment = HealthPotDTFragment.getInstanceFragment();
		fragments.add(healthPotDTFragment);
		healthPotZDFragment = HealthPotZDFragment.getInstanceFragment();
		fragments.add(healthPotZDFragment);
		healthPotWNFragment = HealthPotWNFragment.getInstanceFragment();
		fragments.add(healthPotWNFragment);
		healthPotNFYSFragment = HealthPotNFYSFragment.getInstanceFragment();
		fragments.add(healthPotNFYSFragment);
		healthPotTPFragment = HealthPotTPFragment.getInstanceFragment();
		fragments.add(healthPotTPFragment);
		healthPotYSFragment = HealthPotYSFragment.getInstanceFragment();
		fragments.add(healthPotYSFragment);
		healthPotZMFragment = HealthPotZMFragment.getInstanceFragment();
		fragments.add(healthPotZMFragment);
		healthPotZDYFragment = HealthPotZDYFragment.getInstanceFragment();
		fragments.add(healthPotZDYFragment);
		
		
		// 加载图片适配器
		HealthPotImageAdapter adapter = new HealthPotImageAdapter(this, images);
		// 获取Gallery
		galleryFlow = (MyGallery) findViewById(R.id.Gallery01);
		// 给Gallery设置适配器
		galleryFlow.setAdapter(adapter);
		// 模式名称
		healthpot_model_name = (TextView) findViewById(R.id.healthpot_model_name);

		// Mode number 0 (nothing running or an unknown code) falls back to the first mode;
		// otherwise numbers 1 to 13 become list indexes 0 to 12.
		int position_temp = 0;
		if(getDefMode() == 0) {
			position_temp = 0;
		} else {
			position_temp = getDefMode() - 1;
		}		
		
		// Mode 2 is the one handleMessage forces for device code 7; flagging it here keeps the
		// first reply from switching onto it again.
		if(getDefMode() == 2)
			isModelBw = true;
		else
			isModelBw = false;
		
		new_model = getDefMode();
		
		// Every position is reduced modulo imageLength, so starting 50 full turns in still picks
		// the same mode: mode 3 gives 13 * 50 + 2 = 652, and 652 % 13 = 2.
		galleryFlow.setSelection(imageLength*50+position_temp);
		checkedFragment = fragments.get(position_temp);
		healthpot_model_name.setText(getResources().getString(modelname[position_temp]));
		
		// init fragment
		getFragmentManager().beginTransaction()
		.add(R.id.healthpot_main_fragment, healthPotSSFragment).commit();
		
		// The first mode's fragment is always added; when another mode is current it is hidden and
		// the current one added on top, so both stay in the manager and switchContent can show or
		// add the rest later.
		if(checkedFragment != healthPotSSFragment) {
			getFragmentManager().beginTransaction().hide(healthPotSSFragment).commit();
			getFragmentManager().beginTransaction().add(R.id.healthpot_main_fragment, checkedFragment).commit();
		}
		galleryFlow.setSpacing(SPACE);
		Bitmap msBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.healthpot_ss);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) galleryFlow
				.getLayoutParams();
		// Width is w + 2 * (w * SCALESIZE) + 2 * SPACE; for a 200 px image that is 200 + 200 + 86
		// = 486 px.
		params.width = msBitmap.getWidth()
				+ (int) (msBitmap.getWidth() * SCALESIZE * 2)
				+ SPACE * 2;
		galleryFlow.setLayoutParams(params);
		/** 设置Gallery滚动监听器 **/
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					LogUtil.logMsg(HealthPotActivity.this, "snj== index===="+ position+"index % = "+(position%imageLength));
					adapter.setSelectItem(position%imageLength);
					healthpot_model_name.setText(getResources().getString(
							modelname[position%imageLength]));
					Fragment newModelFragment = fragments.get(position%imageLength);
					switchContent(newModelFragment,position%imageLength + 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Tracks whether a finger is on the gallery: handleMessage drops status replies while
		// isGalleryStop is false, so replies do not change the views during a swipe. Returning
		// false leaves the event to the gallery itself.
		galleryFlow.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				  case MotionEvent.ACTION_DOWN:
					  isGalleryStop = false;
				  break;
				  case MotionEvent.ACTION_UP:
					  isGalleryStop = true;
					  break;
				}
				return false;
			}
		});

		scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
		// Builds the popup here so that the header's right button, wired later in initTopBar,
		// always finds pop created.
		initPop();

	}
	/**
	 * 初始化SeekBar宽度
	 */
	public void initSeekBar(){
		Bitmap msBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.snj_seekbar);
		seekBarWidth = msBitmap.getWidth();
		RelativeLayout.LayoutParams paramsp = (RelativeLayout.LayoutParams) healthpot_power_seekbar.getLayoutParams();
		paramsp.width = seekBarWidth;
		healthpot_power_seekbar.setLayoutParams(paramsp);
		
		RelativeLayout.LayoutParams paramsb = (RelativeLayout.LayoutParams) healthpot_bltimer_seekbar.getLayoutParams();
		paramsb.width = seekBarWidth;
		healthpot_bltimer_seekbar.setLayoutParams(paramsb);

		RelativeLayout.LayoutParams paramsh = (RelativeLayout.LayoutParams) healthpot_heatpt_seekbar.getLayoutParams();
		paramsh.width = seekBarWidth;
		healthpot_heatpt_seekbar.setLayoutParams(paramsh);
		
		RelativeLayout.LayoutParams paramsi = (RelativeLayout.LayoutParams) healthpot_heattimer_seekbar.getLayoutParams();
		paramsi.width = seekBarWidth;
		healthpot_heattimer_seekbar.setLayoutParams(paramsi);
	}

	/**
	 * Colours the common header, titles it with the device name, makes the left button close the
	 * activity and makes the right button toggle the popup menu.
	 */
	private void initTopBar() {
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheadertitle.setText(model.getName());
		commonheaderleftbtn
				.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("=======", "====返回==");
				finish();
			}
		});
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);

					// The popup is offset from scene_control_menu by the screen width minus half
					// the submenu width: with a 1080 px screen and a 300 px dimension the x offset
					// is 1080 - 150 = 930.
					int popuWidth = (int) HealthPotActivity.this
							.getResources().getDimension(
									R.dimen.scene_control_submenu_width) / 2;
					int activityWidth = dm.widthPixels;

					pop.showAsDropDown(
							scene_control_menu,
							activityWidth
									- popuWidth,
							(int) HealthPotActivity.this
									.getResources()
									.getDimension(
											R.dimen.scene_control_submenu_y));

				}
			}
		});
	}

	/** 气泡窗口初始化 **/
	private void initPop() {
		// Inflates the menu with rename, device info, share and history entries and wraps it in a
		// focusable PopupWindow; every entry dismisses the popup before acting.
		View layout = getLayoutInflater().inflate(R.layout.scene_control_menu,
				null);

		scene_control_menu_edit = (TextView) layout
				.findViewById(R.id.scene_control_menu_edit);
		scene_control_menu_edit.setText(getResources().getString(
				R.string.ddinfo_menu_update));
		scene_control_menu_edit.setClickable(true);
		scene_control_menu_edit.setFocusable(true);
		scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
				// RenameDialog receives the current name and the mac; when it closes, onResume is
				// called directly, so the name is reloaded from DeviceDao, polling is ensured and
				// the version is requested again.
				Bundle bundle = new Bundle();
				bundle.putString("name", model.getName());
				bundle.putString("title", mac);
				bundle.putString("type", "deviceInfo");
				bundle.putString("relayType", "");

				RenameDialog renameDialog = new RenameDialog(
						HealthPotActivity.this);
				renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// 更新名字
						onResume();
					}
				});
				renameDialog.setBundle(bundle);
				renameDialog.show();
			}
		});
		scene_control_menu_info = (TextView) layout
				.findViewById(R.id.scene_control_menu_update);
		scene_control_menu_info.setText(getResources().getString(
				R.string.ddinfo_name_title));
		scene_control_menu_info.setClickable(true);
		scene_control_menu_info.setFocusable(true);
		scene_control_menu_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
				// Until a version result has set isGetVersionOk, a tap only requests the version
				// again and shows a wait alert; the detail screen opens only once the fields below
				// have been filled.
				if (!isGetVersionOk) {
					checkDevcieVerison();
					AlertUtil.nomalAlert(
							getResources().getString(R.string.title_alert),
							getResources().getString(R.string.ddinfo_get_wait),
							HealthPotActivity.this);
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putString("hardV", hardV);
				bundle.putString("softV", softV);
				bundle.putString("mac", mac);
				bundle.putString("pwd", pwd);
				bundle.putString("softNew",
						mDeviceSoftVersionNew);
				bundle.putString("softInfo", mDeviceSoftInfo);
				bundle.putBoolean("isUpdate", isUpdate);
				bundle.putBoolean("isShow", isShow);
				bundle.putString("ddinfo_name", MulDeviceUtil.getMulDeviceTitle(
						model, ""));
				bundle.putBoolean("isDirect", false);
				Intent intent = new Intent();
				intent.setClass(HealthPotActivity.this,
						DeviceDetailInfoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		device_share = (TextView) layout.findViewById(R.id.device_share);
		device_share.setClickable(true);
		device_share.setFocusable(true);

		// Share is made visible only for devices DataUtil does not report as direct; otherwise it
		// keeps the visibility given by the layout.
		if (!DataUtil.isDirect(HealthPotActivity.this, mac)) {
			device_share.setVisibility(View.VISIBLE);
		}
		device_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
				Bundle bundle = new Bundle();
				bundle.putString("devicemac", mac);
				bundle.putString("flag", model.getVersion() + "");

				Intent intent = new Intent();
				intent.setClass(HealthPotActivity.this,
						AuthDeviceListActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		device_histroy = (TextView) layout.findViewById(R.id.device_histroy);
		after_histroy = layout.findViewById(R.id.after_histroy);
		device_histroy.setClickable(true);
		device_histroy.setFocusable(true);
		device_histroy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
				Bundle bundle = new Bundle();
				bundle.putString("devicemac", mac);
				bundle.putString("pwd", pwd);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		Drawable drawable_info = getResources().getDrawable(
				R.drawable.zigbee_node_info);
		drawable_info.setBounds(0, 0, drawable_info.getMinimumWidth(),
				drawable_info.getMinimumHeight());
		scene_control_menu_info.setCompoundDrawables(drawable_info, null, null,
				null);

		Drawable drawable_edit = getResources().getDrawable(
				R.drawable.modification_name_icon);
		drawable_edit.setBounds(0, 0, drawable_edit.getMinimumWidth(),
				drawable_edit.getMinimumHeight());
		scene_control_menu_edit.setCompoundDrawables(drawable_edit, null, null,
				null);

		// 设置了可以不显示
		Drawable drawable_share = getResources().getDrawable(
				R.drawable.menu_share);
		drawable_share.setBounds(0, 0, drawable_share.getMinimumWidth(),
				drawable_share.getMinimumHeight());
		device_share.setCompoundDrawables(drawable_share, null, null, null);

		pop = new PopupWindow(layout, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		// 使其聚集 （要为 PopupWindow 设置一个背景）
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失 （创建一个透明的背景，这就是问题所在：这已显式地设置
		// setBackgroundDrawable()为空。否则，该 PopupWindow 不响应 back 按钮事件或触摸外面）
		pop.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		pop.setFocusable(true);
	}

	/** 切换模式视图区域 **/
	private synchronized void switchContent(Fragment fragment, int newModel) {
		// Records the chosen mode, rebuilds the parameter panels for it and hides both picker
		// panels before resetting rings and swapping fragments. It is synchronized, so two
		// switches cannot interleave their fragment transactions.
		LogUtil.logMsg(HealthPotActivity.this, "snj== i1============"+newModel);
		new_model = newModel;
		initModelChage(newModel - 1);
		setTimePacketVisibility(View.GONE);
		setModelPacketVisibility(View.GONE);
			// Each fragment whose mode number differs from the device's current mode gets its ring
			// reset to a full 1 of 1 with no progress text, while the running mode keeps its live
			// display. The numbers follow fragment order: SS 1, BW 2, HC 3, GC 4, BZ 5, DT 6, ZD
			// 7, WN 8, NFYS 9, TP 10, YS 11, ZM 12, ZDY 13. A ring is null until its fragment has
			// built its view.
			if (healthPotSSFragment.getCircle_seekbar() != null && getDefMode() != 1) {
				healthPotSSFragment.getCircle_seekbar().setProgressMax(1);
				healthPotSSFragment.getCircle_seekbar().setProgress(1);
				healthPotSSFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotSSFragment.getCircle_seekbar().invalidate();
			}
			if (healthPotBWFragment.getCircle_seekbar() != null
				    && getDefMode() != 2) {
				healthPotBWFragment.getCircle_seekbar().setProgressMax(1);
				healthPotBWFragment.getCircle_seekbar().setProgress(1);
				healthPotBWFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotBWFragment.getCircle_seekbar().invalidate();
		    }
			if (healthPotHCFragment.getCircle_seekbar() != null
				    && getDefMode() != 3) {
				healthPotHCFragment.getCircle_seekbar().setProgressMax(1);
				healthPotHCFragment.getCircle_seekbar().setProgress(1);
				healthPotHCFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotHCFragment.getCircle_seekbar().invalidate();
		    }
			if (healthPotGCFragment.getCircle_seekbar() != null
				    && getDefMode() != 4) {
				healthPotGCFragment.getCircle_seekbar().setProgressMax(1);
				healthPotGCFragment.getCircle_seekbar().setProgress(1);
				healthPotGCFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotGCFragment.getCircle_seekbar().invalidate();
		    }
			if (healthPotBZFragment.getCircle_seekbar() != null
				    && getDefMode() != 5) {
				healthPotBZFragment.getCircle_seekbar().setProgressMax(1);
				healthPotBZFragment.getCircle_seekbar().setProgress(1);
				healthPotBZFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotBZFragment.getCircle_seekbar().invalidate();
		    }
			if (healthPotTPFragment.getCircle_seekbar() != null
				    && getDefMode() != 10) {
				healthPotTPFragment.getCircle_seekbar().setProgressMax(1);
				healthPotTPFragment.getCircle_seekbar().setProgress(1);
				healthPotTPFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotTPFragment.getCircle_seekbar().invalidate();
		    }
			if (healthPotDTFragment.getCircle_seekbar() != null
				    && getDefMode() != 6) {
				healthPotDTFragment.getCircle_seekbar().setProgressMax(1);
				healthPotDTFragment.getCircle_seekbar().setProgress(1);
				healthPotDTFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotDTFragment.getCircle_seekbar().invalidate();
		    }
			if (healthPotZDFragment.getCircle_seekbar() != null
				    && getDefMode() != 7) {
				healthPotZDFragment.getCircle_seekbar().setProgressMax(1);
				healthPotZDFragment.getCircle_seekbar().setProgress(1);
				healthPotZDFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotZDFragment.getCircle_seekbar().invalidate();
		    }
			if (healthPotZMFragment.getCircle_seekbar() != null
				    && getDefMode() != 12) {
				healthPotZMFragment.getCircle_seekbar().setProgressMax(1);
				healthPotZMFragment.getCircle_seekbar().setProgress(1);
				healthPotZMFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotZMFragment.getCircle_seekbar().invalidate();
		    }
			if (healthPotYSFragment.getCircle_seekbar() != null
				    && getDefMode() != 11) {
				healthPotYSFragment.getCircle_seekbar().setProgressMax(1);
				healthPotYSFragment.getCircle_seekbar().setProgress(1);
				healthPotYSFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotYSFragment.getCircle_seekbar().invalidate();
		    }
			if (healthPotWNFragment.getCircle_seekbar() != null
				    && getDefMode() != 8) {
				healthPotWNFragment.getCircle_seekbar().setProgressMax(1);
				healthPotWNFragment.getCircle_seekbar().setProgress(1);
				healthPotWNFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotWNFragment.getCircle_seekbar().invalidate();
		    }
			if (healthPotNFYSFragment.getCircle_seekbar() != null
				    && getDefMode() != 9) {
				healthPotNFYSFragment.getCircle_seekbar().setProgressMax(1);
				healthPotNFYSFragment.getCircle_seekbar().setProgress(1);
				healthPotNFYSFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotNFYSFragment.getCircle_seekbar().invalidate();
		    }
			if (healthPotZDYFragment.getCircle_seekbar() != null
				    && getDefMode() != 13) {
				healthPotZDYFragment.getCircle_seekbar().setProgressMax(1);
				healthPotZDYFragment.getCircle_seekbar().setProgress(1);
				healthPotZDYFragment.getCircle_seekbar().setmIsShowProgressText(0);
				healthPotZDYFragment.getCircle_seekbar().invalidate();
		    }
		// Fragments are hidden, never removed, so each one is added at most once and later
		// switches only hide and show; checkedFragment then points at the visible one.
		if (checkedFragment != fragment) {
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			if (!fragment.isAdded()) {
				LogUtil.logMsg(HealthPotActivity.this, "snj== i2============"+newModel);
				transaction.hide(checkedFragment)
						.add(R.id.healthpot_main_fragment, fragment).commit();
			} else {
				LogUtil.logMsg(HealthPotActivity.this, "snj== i3============"+newModel);
				transaction.hide(checkedFragment).show(fragment).commit();
			}

			checkedFragment = fragment;
		}

	}
	

	/**
	 * 模式跳转所有UI变化
	 * 
	 * @param i
	 *            模式下标
	 */
	public void initModelChage(int i) {
		// Starts with all five panels hidden, then shows the ones index i uses and writes their
		// range labels; for example index 6 shows only power (100W to 600W) and the bltimer panel
		// (5 to 30 minutes). Any index past 12 falls to default, which shows the removal,
		// heating-temperature and heating-time panels.
		healthpot_removal.setVisibility(View.GONE);
		healthpot_removal_view.setVisibility(View.GONE);

		healthpot_power.setVisibility(View.GONE);
		healthpot_power_view.setVisibility(View.GONE);

		healthpot_bltimer.setVisibility(View.GONE);
		healthpot_bltimer_view.setVisibility(View.GONE);

		healthpot_heatpt.setVisibility(View.GONE);
		healthpot_heatpt_view.setVisibility(View.GONE);

		healthpot_heattimer.setVisibility(View.GONE);
		switch (i) {
		case 0:
			start_temp.setText("60℃");
			end_temp.setText("90℃");
			start_time.setText("0");
			end_time.setText("8"
					+ getResources().getString(R.string.time_unit));
			healthpot_removal.setVisibility(View.VISIBLE);
			healthpot_removal_view.setVisibility(View.VISIBLE);

			healthpot_heatpt.setVisibility(View.VISIBLE);
			healthpot_heatpt_view.setVisibility(View.VISIBLE);

			healthpot_heattimer.setVisibility(View.VISIBLE);

			break;
		// Same as index 0 except a 30℃ lower bound and no removal panel.
		case 1:
			start_temp.setText("30℃");
			end_temp.setText("90℃");
			start_time.setText("0");
			end_time.setText("8"
					+ getResources().getString(R.string.time_unit));

			healthpot_heatpt.setVisibility(View.VISIBLE);
			healthpot_heatpt_view.setVisibility(View.VISIBLE);

			healthpot_heattimer.setVisibility(View.VISIBLE);

			break;
		case 2:
			start_temp.setText("60℃");
			end_temp.setText("90℃");
			start_time.setText("0");
			end_time.setText("8"
					+ getResources().getString(R.string.time_unit));

			start_bltime.setText("5"
					+ getResources().getString(R.string.healthpot_minute));
			end_bltime.setText("20"
					+ getResources().getString(R.string.healthpot_minute));

			start_gl.setText("100W");
			end_gl.setText("600W");

			healthpot_power.setVisibility(View.VISIBLE);
			healthpot_power_view.setVisibility(View.VISIBLE);

			healthpot_bltimer.setVisibility(View.VISIBLE);
			healthpot_bltimer_view.setVisibility(View.VISIBLE);

			healthpot_heatpt.setVisibility(View.VISIBLE);
			healthpot_heatpt_view.setVisibility(View.VISIBLE);

			healthpot_heattimer.setVisibility(View.VISIBLE);

			break;
		// Repeats index 2: power, bltimer (5 to 20 minutes), temperature and time panels with the
		// same ranges.
		case 3:
			start_temp.setText("60℃");
			end_temp.setText("90℃");
			start_time.setText("0");
			end_time.setText("8"
					+ getResources().getString(R.string.time_unit));

			start_bltime.setText("5"
					+ getResources().getString(R.string.healthpot_minute));
			end_bltime.setText("20"
					+ getResources().getString(R.string.healthpot_minute));

			start_gl.setText("100W");
			end_gl.setText("600W");

			healthpot_power.setVisibility(View.VISIBLE);
			healthpot_power_view.setVisibility(View.VISIBLE);

			healthpot_bltimer.setVisibility(View.VISIBLE);
			healthpot_bltimer_view.setVisibility(View.VISIBLE);

			healthpot_heatpt.setVisibility(View.VISIBLE);
			healthpot_heatpt_view.setVisibility(View.VISIBLE);

			healthpot_heattimer.setVisibility(View.VISIBLE);

			break;
		// Like index 2 without the power panel and with a bltimer range of 5 to 120 minutes.
		case 4:
			start_bltime.setText("5"
					+ getResources().getString(R.string.healthpot_minute));
			end_bltime.setText("120"
					+ getResources().getString(R.string.healthpot_minute));

			start_time.setText("0");
			end_time.setText("8"
					+ getResources().getString(R.string.time_unit));

			start_temp.setText("60℃");
			end_temp.setText("90℃");

			healthpot_bltimer.setVisibility(View.VISIBLE);
			healthpot_bltimer_view.setVisibility(View.VISIBLE);

			healthpot_heatpt.setVisibility(View.VISIBLE);
			healthpot_heatpt_view.setVisibility(View.VISIBLE);

			healthpot_heattimer.setVisibility(View.VISIBLE);

			break;
		// Same panels as index 2, but with a bltimer range of 5 to 120 minutes.
		case 5:
			start_temp.setText("60℃");
			end_temp.setText("90℃");
			start_time.setText("0");
			end_time.setText("8"
					+ getResources().getString(R.string.time_unit));

			start_bltime.setText("5"
					+ getResources().getString(R.string.healthpot_minute));
			end_bltime.setText("120"
					+ getResources().getString(R.string.healthpot_minute));

			start_gl.setText("100W");
			end_gl.setText("600W");

			healthpot_power.setVisibility(View.VISIBLE);
			healthpot_power_view.setVisibility(View.VISIBLE);

			healthpot_bltimer.setVisibility(View.VISIBLE);
			healthpot_bltimer_view.setVisibility(View.VISIBLE);

			healthpot_heatpt.setVisibility(View.VISIBLE);
			healthpot_heatpt_view.setVisibility(View.VISIBLE);

			healthpot_heattimer.setVisibility(View.VISIBLE);

			break;
		// Only power and bltimer are shown; the temperature and time labels keep whatever text an
		// earlier index wrote, but their panels stay hidden.
		case 6:
			start_bltime.setText("5"
					+ getResources().getString(R.string.healthpot_minute));
			end_bltime.setText("30"
					+ getResources().getString(R.string.healthpot_minute));

			start_gl.setText("100W");
			end_gl.setText("600W");

			healthpot_power.setVisibility(View.VISIBLE);
			healthpot_power_view.setVisibility(View.VISIBLE);

			healthpot_bltimer.setVisibility(View.VISIBLE);
			healthpot_bltimer_view.setVisibility(View.VISIBLE);

			break;
		// The only index whose heating-time range is in minutes, 20 to 120, with a 40℃ to 70℃
		// temperature range.
		case 7:
			start_temp.setText("40℃");
			end_temp.setText("70℃");

			start_time.setText("20"
					+ getResources().getString(R.string.healthpot_minute));
			end_time.setText("120"
					+ getResources().getString(R.string.healthpot_minute));

			healthpot_heatpt.setVisibility(View.VISIBLE);
			healthpot_heatpt_view.setVisibility(View.VISIBLE);

			healthpot_heattimer.setVisibility(View.VISIBLE);

			break;
		// Same as index 0 but with a 40℃ to 70℃ temperature range.
		case 8:
			start_temp.setText("40℃");
			end_temp.setText("70℃");
			start_time.setText("0");
			end_time.setText("8"
					+ getResources().getString(R.string.time_unit));

			healthpot_removal.setVisibility(View.VISIBLE);
			healthpot_removal_view.setVisibility(View.VISIBLE);

			healthpot_heatpt.setVisibility(View.VISIBLE);
			healthpot_heatpt_view.setVisibility(View.VISIBLE);

			healthpot_heattimer.setVisibility(View.VISIBLE);

			break;
		// Repeats index 4: bltimer 5 to 120 minutes, temperature 60℃ to 90℃, time 0 to 8.
		case 9:
			start_temp.setText("60℃");
			end_temp.setText("90℃");
			start_time.setText("0");
			end_time.setText("8"
					+ getResources().getString(R.string.time_unit));

			start_bltime.setText("5"
					+ getResources().getString(R.string.healthpot_minute));
			end_bltime.setText("120"
					+ getResources().getString(R.string.healthpot_minute));

			healthpot_bltimer.setVisibility(View.VISIBLE);
			healthpot_bltimer_view.setVisibility(View.VISIBLE);

			healthpot_heatpt.setVisibility(View.VISIBLE);
			healthpot_heatpt_view.setVisibility(View.VISIBLE);

			healthpot_heattimer.setVisibility(View.VISIBLE);

			break;
		// Repeats index 5: all panels except removal, with a bltimer range of 5 to 120 minutes.
		case 10:
			start_temp.setText("60℃");
			end_temp.setText("90℃");
			start_time.setText("0");
			end_time.setText("8"
					+ getResources().getString(R.string.time_unit));

			start_bltime.setText("5"
					+ getResources().getString(R.string.healthpot_minute));
			end_bltime.setText("120"
					+ getResources().getString(R.string.healthpot_minute));

			start_gl.setText("100W");
			end_gl.setText("600W");

			healthpot_power.setVisibility(View.VISIBLE);
			healthpot_power_view.setVisibility(View.VISIBLE);

			healthpot_bltimer.setVisibility(View.VISIBLE);
			healthpot_bltimer_view.setVisibility(View.VISIBLE);

			healthpot_heatpt.setVisibility(View.VISIBLE);
			healthpot_heatpt_view.setVisibility(View.VISIBLE);

			healthpot_heattimer.setVisibility(View.VISIBLE);

			break;
		// Like index 6, power and bltimer only, with bltimer reaching 20 minutes.
		case 11:
			start_bltime.setText("5"
					+ getResources().getString(R.string.healthpot_minute));
			end_bltime.setText("20"
					+ getResources().getString(R.string.healthpot_minute));

			start_gl.setText("100W");
			end_gl.setText("600W");

			healthpot_power.setVisibility(View.VISIBLE);
			healthpot_power_view.setVisibility(View.VISIBLE);

			healthpot_bltimer.setVisibility(View.VISIBLE);
			healthpot_bltimer_view.setVisibility(View.VISIBLE);

			break;
		// The only index that shows all five panels, with a 30℃ lower temperature bound.
		case 12:
			start_temp.setText("30℃");
			end_temp.setText("90℃");
			start_time.setText("0");
			end_time.setText("8"
					+ getResources().getString(R.string.time_unit));

			start_bltime.setText("5"
					+ getResources().getString(R.string.healthpot_minute));
			end_bltime.setText("120"
					+ getResources().getString(R.string.healthpot_minute));

			start_gl.setText("100W");
			end_gl.setText("600W");

			healthpot_removal.setVisibility(View.VISIBLE);
			healthpot_removal_view.setVisibility(View.VISIBLE);

			healthpot_power.setVisibility(View.VISIBLE);
			healthpot_power_view.setVisibility(View.VISIBLE);

			healthpot_bltimer.setVisibility(View.VISIBLE);
			healthpot_bltimer_view.setVisibility(View.VISIBLE);

			healthpot_heatpt.setVisibility(View.VISIBLE);
			healthpot_heatpt_view.setVisibility(View.VISIBLE);

			healthpot_heattimer.setVisibility(View.VISIBLE);

			break;
		default:
			healthpot_removal.setVisibility(View.VISIBLE);
			healthpot_removal_view.setVisibility(View.VISIBLE);

			healthpot_heatpt.setVisibility(View.VISIBLE);
			healthpot_heatpt_view.setVisibility(View.VISIBLE);

			healthpot_heattimer.setVisibility(View.VISIBLE);

			break;
		}
	}

	/**
	 * Loads a time into the pickers; handleMessage uses it to show the reported order time.
	 */
	public void setTimePacketTime(int hour,int minute) {
		hourpicker.setValue(hour);
        minuteicker.setValue(minute);
	}
	public int getTimePacketHour() {
		return hourpicker.getValue();
	}
	public int getTimePacketMinute() {
		return minuteicker.getValue();
	}

	/**
	 * Order matters here: imageLength is set before initview uses it as a modulus, and the
	 * Intent's status payload is parsed before initview so the gallery opens on the reported mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_pot_activity);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		handler = new Handler(this);
		minaHandler = new MinaHandler(this, this);
		imageLength = images.length;
		isShowView = false;
		// The Intent must carry extras with mac; backMsg may be absent or empty, in which case
		// parsing is skipped and the screen opens on the first mode.
		Bundle bundle = getIntent().getExtras();
		mac = bundle.getString("mac");
		backMsg = bundle.getString("backMsg");
		model = DeviceDao.getDeviceByMac(this, mac);
		// The phone's MAC is normalised, e.g. AA:BB becomes aa-bb, before checkData and sendSwitch
		// put it into frames on the connected path.
		phoneMac = NetUtil.getMacAddress(HealthPotActivity.this);
		phoneMac = phoneMac.replaceAll(":", "-");
		phoneMac = phoneMac.toLowerCase();
		pwd = model.getPassword();

		// The service gets this activity's handler; handleMessage's 10006 branch expects a map of
		// version fields.
		firewareService = new FirewareService(HealthPotActivity.this, model,
				phoneMac, handler);
		
		if(null != backMsg && !"".equals(backMsg)){
			initData(backMsg);
		}
		initview();

		initCommonHeader();

		// initTopBar's right button opens pop, which initview created through initPop, so initview
		// has to run first.
		initTopBar();
		
	}

	/**
	 * Version details filled by handleMessage's 10006 branch, softV and hardV also by doBack, and
	 * passed on to the detail screen.
	 */
	private String phoneMac;
	private String mDeviceSoftVersionNew;
	private boolean isUpdate;
	FirewareService firewareService;
	private String hardV;
	private String softV;
	private String mDeviceSoftInfo;
	private boolean isShow;

	/**
	 * Does nothing until the service exists; onCreate creates it before onResume can call this.
	 */
	private void checkDevcieVerison() {
		if (null != firewareService) {
			firewareService.checkDeviceVersion();
		}
	}
    
    /**
     * Number of mode images, 13, set in onCreate and used to fold gallery positions into mode
     * indexes.
     */
    private int imageLength;
    /**
     * False while a finger is down on the gallery; handleMessage ignores status replies then.
     */
    private boolean isGalleryStop = true;
	/**
	 * Gallery images in mode order; modelname holds the matching title strings and fragments the
	 * matching fragments, so all three share index = mode number - 1.
	 */
	public static int[] images = {R.drawable.healthpot_ss, R.drawable.healthpot_bw, R.drawable.healthpot_hc, R.drawable.healthpot_gc,
			  R.drawable.healthpot_bz,R.drawable.healthpot_dt,R.drawable.healthpot_zd,R.drawable.healthpot_wn,
			  R.drawable.healthpot_nfys,R.drawable.healthpot_tp,R.drawable.healthpot_ys,R.drawable.healthpot_zm,R.drawable.healthpot_zdy};
   
    /**
     * Index constants 0 to 12 in the same order as images and modelname.
     */
    public static final int modelss = 0;
    public static final int modelbw = 1;
    public static final int modelhc = 2;
    public static final int modelgc = 3;
    public static final int modelbz = 4;
    public static final int modeldt = 5;
    public static final int modelzd = 6;
    public static final int modelwn = 7;
    public static final int modelnfys = 8;
    public static final int modeltp = 9;
    public static final int modelys = 10;
    public static final int modelzm = 11;
    public static final int modelzdy = 12;
    
    public  static int[] modelname = {
      R.string.healthpot_model_ss,
      R.string.healthpot_model_bw,
      R.string.healthpot_model_hc,
      R.string.healthpot_model_gc,
      R.string.healthpot_model_bz,
      R.string.healthpot_model_dt,
      R.string.healthpot_model_zd,
      R.string.healthpot_model_wn,
      R.string.healthpot_model_nfys,
      R.string.healthpot_model_tp,
      R.string.healthpot_model_ys,
      R.string.healthpot_model_zm,
      R.string.healthpot_model_zdy
      };
    
    /**
     * Factor applied to the image width when sizing the gallery in initview; SPACE is the
     * gallery's item spacing in pixels.
     */
    public final static float SCALESIZE = 0.5f;
    public final static int SPACE = 43;
    private   MyGallery galleryFlow;
    
    
    private TimerTask checkStatusTask;
    private Timer checkStatusTimer = null;
    /** 轮训指令 **/
    private void startCheckStateTimer() {
    	// A second call while a timer exists does nothing, so onResume and each short-layout
    	// payload can call this freely.
    	if (checkStatusTimer != null)
    		return;
    	// The TimerTask runs on the timer's own thread, so it only posts message 323; the Handler,
    	// made on the main thread in onCreate, runs checkData there.
    	checkStatusTask = new TimerTask() {
    		public void run() {
    			Message message = Message.obtain();
    			message.what = 323;
    			handler.sendMessage(message);
    		}
    	};
    	checkStatusTimer = new Timer();
    	// First poll after 3 seconds, then every 8 seconds.
    	checkStatusTimer.schedule(checkStatusTask, 3000, 8 * 1000);
    }

    /**
     * Cancelling and nulling the timer lets the next start create a fresh one, since a cancelled
     * Timer cannot be scheduled again.
     */
    private void stopCheckStateTimer() {
    	if (checkStatusTimer != null) {
    		checkStatusTimer.cancel();
    		checkStatusTimer = null;
    	}
    }
    
    
  	/**
  	 * Decoded status fields: isRemoval and isOrder hold single bits as "0" or "1" and both start
  	 * at "1", so handleMessage's order branch stays closed until a payload says otherwise; makeMd
  	 * holds the six remaining mode bits.
  	 */
  	private String modeBits, isRemoval = "1", isOrder = "1";
  	/**
  	 * makeTh and makeTm feed the ring's maximum and progress in the general running case; the bwSp
  	 * and orderSp pairs are hours and minutes shown as total minutes.
  	 */
  	private int makeTh, makeTm;
  	private String makeGl, makeTemp, makeMd;
  	private int bwSpTh, bwSpTm, orderSpTh, orderSpTm;
  	/**
  	 * These accessors return whatever the last parsed payload left, or the defaults when none has
  	 * been parsed yet.
  	 */
  	public String getMac() {
  		return mac;
  	}

  	public String getPhoneMac() {
  		return phoneMac;
  	}

  	public String getPwd() {
  		return pwd;
  	}

  	public DeviceModel getModel() {
  		return model;
  	}

  	public int getMakeTh() {
  		return makeTh;
  	}

  	public int getMakeTm() {
  		return makeTm;
  	}

  	/**
  	 * Returns the raw 8-character bit string of the power byte, not the number held in newGl.
  	 */
  	public String getGl() {
  		return glBits;
  	}

  	public String getNewGl() {
  		return newGl;
  	}
  	private String isAbnormal;
  	public String getIsAbnormal() {
  		return isAbnormal;
  	}

  	public String getMakeGl() {
  		return makeGl;
  	}

  	public String getNewTemp() {
  		return newTemp;
  	}

  	public String getMakeTemp() {
  		return makeTemp;
  	}

  	public int getBwSpTh() {
  		return bwSpTh;
  	}

  	public int getBwSpTm() {
  		return bwSpTm;
  	}

  	public int getOrderSpTh() {
  		return orderSpTh;
  	}

  	public int getOrderSpTm() {
  		return orderSpTm;
  	}

  	public String getIsRemoval() {
  		return isRemoval;
  	}

  	public String getIsOrder() {
  		return isOrder;
  	}

  	public String getMakeMd() {
  		return makeMd;
  	}
  	/** 将设备上报的模式码转换为界面模式序号（从1开始），0表示无对应模式 **/
  	public int getDefMode() {
		// Codes are read in base 2, e.g. makeMd "000111" is 7 and returns 2. Null, zero and 14
		// return 0, as does any code above 14 through the final else; codes 1 to 13 each map to a
		// different mode number. makeMd holds only 0 and 1 digits, so its decimal parse is zero
		// exactly when its binary parse is.
		if (makeMd != null && Integer.valueOf(makeMd, 2) != 14
				&& Integer.valueOf(makeMd) != 0) {
			if (Integer.valueOf(makeMd, 2) == 1) {
				return 1;
			} else if (Integer.valueOf(makeMd, 2) == 2) {
				return 3;
			} else if (Integer.valueOf(makeMd, 2) == 3) {
				return 10;
			} else if (Integer.valueOf(makeMd, 2) == 4) {
				return 5;
			} else if (Integer.valueOf(makeMd, 2) == 5) {
				return 6;
			} else if (Integer.valueOf(makeMd, 2) == 6) {
				return 7;
			} else if (Integer.valueOf(makeMd, 2) == 7) {
				return 2;
			} else if (Integer.valueOf(makeMd, 2) == 8) {
				return 11;
			} else if (Integer.valueOf(makeMd, 2) == 9) {
				return 4;
			} else if (Integer.valueOf(makeMd, 2) == 10) {
				return 9;
			} else if (Integer.valueOf(makeMd, 2) == 11) {
				return 12;
			} else if (Integer.valueOf(makeMd, 2) == 12) {
				return 8;
			} else if (Integer.valueOf(makeMd, 2) == 13) {
				return 13;
			} else {
				return 0;
			}
		}
		else
			return 0;
	}
  	/**
  	 * Becomes true once a reply reports a mode other than 0 or 14, and false after one that
  	 * reports 0 or 14.
  	 */
  	private boolean isBengin = false;
	public boolean isBengin() {
		return isBengin;
	}

	public void setBengin(boolean isBengin) {
		this.isBengin = isBengin;
	}

	/**
	 * Set while the display is in the code-7 state, and at start when the reported mode is 2; it
	 * keeps handleMessage from switching to that mode on every poll. The idle branch and the other
	 * two running branches clear it.
	 */
	private boolean isModelBw;
	// 烹饪状态及参数信息
  	// 温度
  	private String newTemp = "--";
  	// 功率值
  	private String glBits;// 功率二进制
  	/**
  	 * Power as a decimal string in device steps; the labels multiply it by 100, so "3" is shown as
  	 * 300.
  	 */
  	private String newGl = "0";
  	/**
  	 * Cleared in onResume and set by a version result; it gates the device-info menu entry.
  	 */
  	private boolean isGetVersionOk;
  	@Override
  	public boolean handleMessage(Message msg) {
  		// Any message, including a poll tick, first closes the progress dialog from sendSwitch.
  		// msg.obj is turned into text, so a message without obj yields "null" and passes the
  		// emptiness check below.
  		String mag = msg.obj + "";
  		if (myDialog != null) {
  			myDialog.dismiss();
  			myDialog = null;
  		}
  		// A poll tick only sends a status request; its reply comes back later as a separate
  		// message.
  		if (msg.what == 323) {
  			checkData();
  		}

  		Log.e("-=-=-=-=", "ysh-=-=-=" + mag);

  		if (null != mag && !"".equals(mag)) {
  			// Status reply path: what 2 comes from doBack. A payload is parsed only if it has at
  			// least four %-separated fields, and one that initData rejects leaves all views
  			// untouched.
  			if (msg.what == 2 || mag.endsWith("trans_rsp"))
  		  {
  			  // Replies that arrive while the gallery is touched are dropped entirely; the next
  			  // poll brings fresh data.
  			  if (!isGalleryStop) {
  				  return false;
  			  }
  			  if (mag.split("%").length > 3) {
  				  if (!initData(mag)) {
  					  return false;
  				  }
  			  }
  			  // Kept as the latest accepted payload even when it had too few fields to parse.
  			  backMsg = mag;

  			  // Picks the views of the fragment for the device's current mode; with mode 0 no
  			  // branch matches, and the views from sendSwitch or an earlier reply stay in use.
  			  if (getDefMode() == 1 && healthPotSSFragment != null) {
  				  circle_SeekBar = healthPotSSFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotSSFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotSSFragment.getHealthpot_gl();
  			  }
  			  else if (getDefMode() == 2 && healthPotBWFragment != null) {
  				  circle_SeekBar = healthPotBWFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotBWFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotBWFragment.getHealthpot_gl();
  			  }
  			  else if (getDefMode() == 3 && healthPotHCFragment != null) {
  				  circle_SeekBar = healthPotHCFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotHCFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotHCFragment.getHealthpot_gl();
  			  }
  			  else if (getDefMode() == 4 && healthPotGCFragment != null) {
  				  circle_SeekBar = healthPotGCFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotGCFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotGCFragment.getHealthpot_gl();
  			  }
  			  else if (getDefMode() == 5 && healthPotBZFragment != null) {
  				  circle_SeekBar = healthPotBZFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotBZFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotBZFragment.getHealthpot_gl();
  			  }
  			  else if (getDefMode() == 10 && healthPotTPFragment != null) {
  				  circle_SeekBar = healthPotTPFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotTPFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotTPFragment.getHealthpot_gl();
  			  }
  			  else if (getDefMode() == 6 && healthPotDTFragment != null) {
  				  circle_SeekBar = healthPotDTFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotDTFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotDTFragment.getHealthpot_gl();
  			  }
  			  else if (getDefMode() == 7 && healthPotZDFragment != null) {
  				  circle_SeekBar = healthPotZDFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotZDFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotZDFragment.getHealthpot_gl();
  			  }
  			  else if (getDefMode() == 12 && healthPotZMFragment != null) {
  				  circle_SeekBar = healthPotZMFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotZMFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotZMFragment.getHealthpot_gl();
  			  }
  			  else if (getDefMode() == 11 && healthPotYSFragment != null) {
  				  circle_SeekBar = healthPotYSFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotYSFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotYSFragment.getHealthpot_gl();
  			  }
  			  else if (getDefMode() == 8 && healthPotWNFragment != null) {
  				  circle_SeekBar = healthPotWNFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotWNFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotWNFragment.getHealthpot_gl();
  			  }
  			  else if (getDefMode() == 9 && healthPotNFYSFragment != null) {
  				  circle_SeekBar = healthPotNFYSFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotNFYSFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotNFYSFragment.getHealthpot_gl();
  			  }
  			  else if (getDefMode() == 13 && healthPotZDYFragment != null) {
  				  circle_SeekBar = healthPotZDYFragment.getCircle_seekbar();
  				  healthpot_wd = healthPotZDYFragment.getHealthpot_wd();
  				  healthpot_gl = healthPotZDYFragment.getHealthpot_gl();
  			  }

  			  // Clears the progress text on every ring, the current one included, so only the
  			  // branches below decide what the current ring shows.
  			  if(healthPotSSFragment.getCircle_seekbar() != null){
  				  healthPotSSFragment.getCircle_seekbar().setmIsShowProgressText(0);
  				  healthPotSSFragment.getCircle_seekbar().invalidate();
  			  }
			  if(healthPotBWFragment.getCircle_seekbar() != null){
   				  healthPotBWFragment.getCircle_seekbar().setmIsShowProgressText(0);
   				  healthPotBWFragment.getCircle_seekbar().invalidate();
   			  }
			  if(healthPotHCFragment.getCircle_seekbar() != null){
   				  healthPotHCFragment.getCircle_seekbar().setmIsShowProgressText(0);
   				  healthPotHCFragment.getCircle_seekbar().invalidate();
   			  }
			  if(healthPotGCFragment.getCircle_seekbar() != null){
   				  healthPotGCFragment.getCircle_seekbar().setmIsShowProgressText(0);
   				  healthPotGCFragment.getCircle_seekbar().invalidate();
   			  }
			  if(healthPotBZFragment.getCircle_seekbar() != null){
   				  healthPotBZFragment.getCircle_seekbar().setmIsShowProgressText(0);
   				  healthPotBZFragment.getCircle_seekbar().invalidate();
   			  }
			  if(healthPotTPFragment.getCircle_seekbar() != null){
   				  healthPotTPFragment.getCircle_seekbar().setmIsShowProgressText(0);
   				  healthPotTPFragment.getCircle_seekbar().invalidate();
   			  }
			  if(healthPotDTFragment.getCircle_seekbar() != null){
   				  healthPotDTFragment.getCircle_seekbar().setmIsShowProgressText(0);
   				  healthPotDTFragment.getCircle_seekbar().invalidate();
   			  }
			  if(healthPotZDFragment.getCircle_seekbar() != null){
   				  healthPotZDFragment.getCircle_seekbar().setmIsShowProgressText(0);
   				  healthPotZDFragment.getCircle_seekbar().invalidate();
   			  }
			  if(healthPotZMFragment.getCircle_seekbar() != null){
   				  healthPotZMFragment.getCircle_seekbar().setmIsShowProgressText(0);
   				  healthPotZMFragment.getCircle_seekbar().invalidate();
   			  }
			  if(healthPotYSFragment.getCircle_seekbar() != null){
   				  healthPotYSFragment.getCircle_seekbar().setmIsShowProgressText(0);
   				  healthPotYSFragment.getCircle_seekbar().invalidate();
   			  }
			  if(healthPotWNFragment.getCircle_seekbar() != null){
   				  healthPotWNFragment.getCircle_seekbar().setmIsShowProgressText(0);
   				  healthPotWNFragment.getCircle_seekbar().invalidate();
   			  }
			  if(healthPotNFYSFragment.getCircle_seekbar() != null){
   				  healthPotNFYSFragment.getCircle_seekbar().setmIsShowProgressText(0);
   				  healthPotNFYSFragment.getCircle_seekbar().invalidate();
   			  }
			  if(healthPotZDYFragment.getCircle_seekbar() != null){
   				  healthPotZDYFragment.getCircle_seekbar().setmIsShowProgressText(0);
   				  healthPotZDYFragment.getCircle_seekbar().invalidate();
   			  }
  			  
  			  // Nothing can be drawn before some fragment has created its ring.
  			  if (circle_SeekBar == null){
				  return false;
			  }
  			
  			// Abnormal codes 1 to 3 take priority. When one is present, only the toast is shown
  			// and the mode display is left untouched. isAbnormal is set only by the long layout,
  			// and until one such payload has been parsed it counts as no abnormal code.
  			int abnormal = isAbnormal == null ? 0 : Integer.valueOf(isAbnormal, 2);
  			if(abnormal == 1){
  				Toast.makeText(this, getResources().getString(R.string.ysh_abnormal), Toast.LENGTH_SHORT).show();
  			}
  			else if(abnormal == 2){
  				Toast.makeText(this, getResources().getString(R.string.ysh_abnormal_one), Toast.LENGTH_SHORT).show();
  			}
  			else if(abnormal == 3){
  				Toast.makeText(this, getResources().getString(R.string.ysh_abnormal_two), Toast.LENGTH_SHORT).show();
  			}
  			else if (Integer.valueOf(makeMd, 2) == 0 || Integer.valueOf(makeMd, 2) == 14) {
  				// Codes 0 and 14 mean no running mode: the ring becomes a full 1 of 1 and both
  				// labels show placeholders in the againsendn colour.
  				isBengin = false;
  				circle_SeekBar.setProgressMax(1);
  				circle_SeekBar.setProgress(1);
  				circle_SeekBar.setmIsShowProgressText(0);
  				healthpot_wd.setText(getString(R.string.now_temp_text)
  						+ "：--"
  						+ getString(R.string.temperature_unit));
  				healthpot_wd.setTextColor(getResources().getColor(
  						R.color.againsendn));
  				healthpot_gl.setText(getString(R.string.now_power_text)
  						+ "0"
  						+ getString(R.string.healthpot_power_unit));
  				healthpot_gl.setTextColor(getResources().getColor(
  						R.color.againsendn));
  				isModelBw = false;
  			}
  			else {
  				  isBengin = true;
  				  // An isOrder bit of 0 takes priority over the mode: the ring shows the order
  				  // time in minutes (1 h 30 min gives 90) in text style 1, the pickers are set to
  				  // it and the live readings are replaced by placeholders.
  				  if ("0".equals(isOrder)) {
  					circle_SeekBar.setmIsShowProgressText(1);
  					int mTempTime = orderSpTh * 60 + orderSpTm;
  					circle_SeekBar.setHh(mTempTime);
  					setTimePacketTime(orderSpTh, orderSpTm);

  					healthpot_wd.setText(getString(R.string.now_temp_text)
							+ "：--"
							+ getString(R.string.temperature_unit));
			  		healthpot_wd.setTextColor(getResources().getColor(
							R.color.againsendn));
			  		healthpot_gl.setText(getString(R.string.now_power_text)
							+ "0"
							+ getString(R.string.healthpot_power_unit));
			  		healthpot_gl.setTextColor(getResources().getColor(
							R.color.againsendn));
  				  }
  				  else if (Integer.valueOf(makeMd, 2) == 1
  						|| Integer.valueOf(makeMd, 2) == 10
  						|| Integer.valueOf(makeMd, 2) == 12) {
  					  // Codes 1, 10 and 12 show live readings in text style 2 without setting
  					  // progress values; power is newGl times 100, e.g. 3 becomes 300.
  					  healthpot_wd.setText(getString(
  							R.string.now_temp_text)
  							+ "："
  							+ newTemp
  							+ getString(R.string.temperature_unit));
  					  healthpot_wd.setTextColor(getResources().getColor(
  							R.color.bamboo_green));
  					  healthpot_gl.setText(getString(
  							R.string.now_power_text)
  							+ Integer.parseInt(newGl)
							* 100
							+ getString(R.string.healthpot_power_unit));
  					  healthpot_gl.setTextColor(getResources().getColor(
  							R.color.bamboo_green));
  					  isModelBw = false;
  					  circle_SeekBar.setmIsShowProgressText(2);
  				  }
  				  else if(Integer.valueOf(makeMd, 2) == 7){
  					  // Code 7 forces the UI onto mode 2 (fragment index 1, gallery position 651
  					  // with 13 images) unless it is already there or already flagged.
  					  // switchContent sets new_model to 2 and isModelBw is set below, so later
  					  // polls skip this block. The ring then shows the bwSp time in minutes in
  					  // text style 3.
  					  if(new_model != getDefMode() && !isModelBw){
  						switchContent(fragments.get(getDefMode()-1),getDefMode());
  						galleryFlow.setSelection(getDefMode()-1+imageLength*50);
  						checkedFragment = fragments.get(getDefMode()-1);
  					  }
  					  circle_SeekBar.setmIsShowProgressText(3);
   					  healthpot_wd.setText(getString(
   							R.string.now_temp_text)
								+ "："
								+ newTemp
								+ getString(R.string.temperature_unit));
   					  healthpot_wd.setTextColor(getResources().getColor(
   							R.color.healthpot_bwz));
   					  healthpot_gl.setText(getString(
   							R.string.now_power_text)
 								+ Integer.parseInt(newGl)
								* 100
								+ getString(R.string.healthpot_power_unit));
   					 healthpot_gl.setTextColor(getResources().getColor(
  							R.color.healthpot_bwz));
   					 circle_SeekBar.setHh(getBwSpTh()
							* 60 + getBwSpTm());
   					 circle_SeekBar.invalidate();
   					 isModelBw = true;
  				  }else {
  					  // Every other code shows a progress ring with makeTh as maximum and makeTm
  					  // as progress, and also passes makeTm to setHh; after a short-layout payload
  					  // the two values are equal.
  					  isModelBw = false;
  					  circle_SeekBar.setmIsShowProgressText(4);
  					  circle_SeekBar.setProgressMax(makeTh);
  					  circle_SeekBar.setProgress(makeTm);
  					  circle_SeekBar.setHh(makeTm);
  					  healthpot_wd.setText(getString(
  							R.string.now_temp_text)
								+ "："
								+ newTemp
								+ getString(R.string.temperature_unit));
  					  healthpot_wd.setTextColor(getResources().getColor(
  							R.color.bamboo_green));
  					  healthpot_gl.setText(getString(
  							R.string.now_power_text)
								+ Integer.parseInt(newGl)
								* 100
								+ getString(R.string.healthpot_power_unit));
  					  healthpot_gl.setTextColor(getResources().getColor(
  							R.color.bamboo_green));
  				  }
  			  }
  			  circle_SeekBar.invalidate();
  			}
  			else if (msg.what == 10006) {
  				// Version details arrive as a map, and every key read here must be present because
  				// toString and the Boolean casts are applied directly. isShow switches the info
  				// entry and the header button to red icons, otherwise to the normal ones.
  				Map<String, Object> infoMap = (Map<String, Object>) msg.obj;
  				softV = infoMap.get("softwareolde").toString();
  				hardV = infoMap.get("hardware").toString();
  				mDeviceSoftVersionNew = infoMap.get("softwarenew").toString();
  				mDeviceSoftInfo = infoMap.get("versioncontent").toString();
  				isUpdate = (Boolean) infoMap.get("isUpdate");
  				isShow = (Boolean) infoMap.get("isShow");
  				if (isShow) {
  					Drawable drawable_info_red = getResources().getDrawable(
  							R.drawable.zigbee_node_info_red);
  					drawable_info_red.setBounds(0, 0,
  							drawable_info_red.getMinimumWidth(),
  							drawable_info_red.getMinimumHeight());
  					scene_control_menu_info.setCompoundDrawables(drawable_info_red, null, null, null);

  					commonheaderrightbtn
  							.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
  				} else {
  					Drawable drawable_info = getResources().getDrawable(
  							R.drawable.zigbee_node_info);
  					drawable_info.setBounds(0, 0, drawable_info.getMinimumWidth(),drawable_info.getMinimumHeight());
  					scene_control_menu_info.setCompoundDrawables(drawable_info, null, null, null);
  					commonheaderrightbtn
  							.setBackgroundResource(R.drawable.titlebar_dots_drawable);
  				}
  				isGetVersionOk = true;
  			}
  		}
  		return false;
  	}

  	/**
  	 * Set by sendSwitch and cleared by the next handled message; it also has its own 3 s timeout.
  	 */
  	private SuperProgressDialog myDialog;

  	/**
  	 * Sends one status request. With a connection, the frame carries the phone MAC and goes
  	 * through Smart2Thread to mac@XMPPSERVERADDRESS; without one, it carries the device mac and
  	 * goes through Smart1Thread to the stored IP with the argument 45398. Both frames use the same
  	 * fixed hex body and end in trans_req, and replies come back through receiveMsg or
  	 * XmppConnectionEvent.
  	 */
  	private void checkData() {
  		if (NetUtil.isNetConnect()) {
  			String center = "wan_phone%" + phoneMac + "%" + model.getPassword()
  					+ "%F1D102E2A6FA%trans_req";
  			String sendTo = model.getMac()
  					+ "@" + CommonMap.XMPPSERVERADDRESS;
  			Smart2Thread smart2Thread = new Smart2Thread(center, sendTo,
  					this, phoneMac, handler, model, "", minaHandler);
  			smart2Thread.start();
  		} else {
  			String sd = "wan_phone%" + mac + "%" + pwd
  					+ "%F1D102E2A6FA%trans_req";
  			Smart1Thread smart1Thread = new Smart1Thread(sd, "", "", handler,
  					45398, false, HealthPotActivity.this, model.getIp());
  			smart1Thread.start();
  		}
  	}

  	/**
  	 * Decodes field 3 of a %-separated reply as hex bytes, byte n at characters 2n and 2n+1, and
  	 * returns false only when that field is under 14 characters. Above 23 characters is the long
  	 * layout: bytes 3 to 11, with the power byte split so its low four bits become newGl and its
  	 * high four bits isAbnormal, e.g. 00010011 gives newGl 3 and isAbnormal 0001. Shorter payloads
  	 * start polling and read bytes 3 to 10, with makeTm copied from makeTh.
  	 */
  	private boolean initData(String msg) {
  		Log.e("进入界面", "============" + msg);

  		String co = msg.split("%")[3];
  		if (co.length() < 14) {
  			return false;
  		} else if (co.length() > 23) {
  			makeTh = Integer.parseInt(getValue(co, 3));
  			makeTm = Integer.parseInt(getValue(co, 4));

  			glBits = getValue2(co, 5);

  			newTemp = getValue(co, 6);
  			bwSpTh = Integer.parseInt(getValue(co, 7));
  			bwSpTm = Integer.parseInt(getValue(co, 8));

  			orderSpTh = Integer.parseInt(getValue(co, 9));
  			orderSpTm = Integer.parseInt(getValue(co, 10));

  			modeBits = getValue2(co, 11);
  			if (glBits.length() > 7) {
  				newGl = glBits.substring(4, glBits.length());
  				newGl = "" + Integer.valueOf(newGl, 2);
  				isAbnormal =  glBits.substring(0, 4);
  			}
  		} else {
  			// Only this layout starts polling; the long layout leaves the timer as it is.
  			startCheckStateTimer();
  			makeTh = Integer.parseInt(getValue(co, 3));
  			makeTm = makeTh;

  			makeGl = getValue(co, 4);
  			newGl = makeGl;
  			makeTemp = getValue(co, 5);
  			newTemp = makeTemp;

  			bwSpTh = Integer.parseInt(getValue(co, 6));
  			bwSpTm = Integer.parseInt(getValue(co, 7));
  			orderSpTh = Integer.parseInt(getValue(co, 8));
  			orderSpTm = Integer.parseInt(getValue(co, 9));
  			modeBits = getValue2(co, 10);
  		}
  		// modeBits is always 8 characters from getValue2, so it splits into isRemoval, isOrder and
  		// the six-bit makeMd: 01000111 gives 0, 1 and 000111, which is code 7.
  		if (modeBits.length() > 7) {
  			isRemoval = modeBits.substring(0, 1);
  			isOrder = modeBits.substring(1, 2);
  			makeMd = modeBits.substring(2, modeBits.length());
  		}
  		Log.e("========", "====模式====" + modeBits + "==" + "isRemoval==" + isRemoval
  				+ "==isOrder==" + isOrder + "==makeMd==" + makeMd);
  		return true;
  	}

  	/**
  	 * Returns byte num as a decimal string: with g = "00000A1E" and num 3 it takes characters 6
  	 * and 7, "1E", giving "30". A string shorter than 2 * num + 2 characters throws
  	 * StringIndexOutOfBoundsException.
  	 */
  	private String getValue(String g, int num) {
  		String temp = g.substring(num * 2, num * 2 + 2);
  		temp = "" + Integer.valueOf(temp, 16);
  		return temp;
  	}

  	/**
  	 * Returns byte num as an 8-character bit string, padded on the left with zeros: "0A" is 10,
  	 * binary 1010, returned as 00001010.
  	 */
  	private String getValue2(String g, int num) {
  		String temp = g.substring(num * 2, num * 2 + 2);
  		temp = "" + Integer.toBinaryString(Integer.valueOf(temp, 16));
  		StringBuilder sb = new StringBuilder();
  		if (temp.length() == 8) {
  			return temp;
  		}
  		for (int i = 0; i < 8 - temp.length(); i++) {
  			sb.append("0");
  		}

  		return sb.append(temp).toString();
  	}
  	
  	/**
  	 * Sends a control frame built from nine byte values and makes the given views the target of
  	 * the reply's update. Polling stops first and resumes only when a short-layout reply or
  	 * onResume starts it again. With a connection the frame carries the phone MAC and goes through
  	 * Smart2Thread; otherwise it carries the device mac and goes through Smart1Thread.
  	 */
  	public void sendSwitch(HealthPotCircleSeekBar circle_SeekBar,
  			TextView healthpot_wd, TextView healthpot_gl, long f1, long f2,
  			long f3, long f4, long f5, long f6, long f7, String def, long f9) {
  		
  		stopCheckStateTimer();
  		String order;
  		// Each of f1 to f7 becomes two uppercase hex digits, e.g. 5 is 05 and 30 is 1E; the frame
  		// has fixed positions, so each value must stay within 0 to 255.
  		String s1 = Long.toHexString(f1).length() < 2 ? "0"
				+ Long.toHexString(f1) : Long.toHexString(f1);
		s1 = s1.toUpperCase();
		String s2 = Long.toHexString(f2).length() < 2 ? "0"
				+ Long.toHexString(f2) : Long.toHexString(f2);
		s2 = s2.toUpperCase();
		String s3 = Long.toHexString(f3).length() < 2 ? "0"
				+ Long.toHexString(f3) : Long.toHexString(f3);
		s3 = s3.toUpperCase();
		String s4 = Long.toHexString(f4).length() < 2 ? "0"
				+ Long.toHexString(f4) : Long.toHexString(f4);
		s4 = s4.toUpperCase();
		String s5 = Long.toHexString(f5).length() < 2 ? "0"
				+ Long.toHexString(f5) : Long.toHexString(f5);
		s5 = s5.toUpperCase();
		String s6 = Long.toHexString(f6).length() < 2 ? "0"
				+ Long.toHexString(f6) : Long.toHexString(f6);
		s6 = s6.toUpperCase();
		String s7 = Long.toHexString(f7).length() < 2 ? "0"
				+ Long.toHexString(f7) : Long.toHexString(f7);
		s7 = s7.toUpperCase();
		// def is a bit string read in base 2, e.g. 01000111 is 71 and becomes 47.
		String s8 = Long.toHexString(Integer.parseInt(def, 2)).length() < 2 ? "0"
				+ Long.toHexString(Integer.parseInt(def, 2))
				: Long.toHexString(Integer.parseInt(def, 2)).toUpperCase();
		s8 = s8.toUpperCase();
		// Only the last two hex digits of f9 are kept, e.g. 0x1A3 gives A3, so f9 needs a hex form
		// of at least two digits, that is a value of at least 16.
		String s9 = Long.toHexString(f9).substring(
				Long.toHexString(f9).length() - 2).toUpperCase();

		// Stored so handleMessage can update these views when the reply's mode matches no
		// fragment.
		this.circle_SeekBar = circle_SeekBar;
		this.healthpot_wd = healthpot_wd;
		this.healthpot_gl = healthpot_gl;
		// The dialog closes on any handled message; if none arrives within 3000 ms a timeout toast
		// is shown.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(
				HealthPotActivity.this,
				getResources().getString(R.string.waiting),
				getResources().getString(R.string.loading), 3000,
				new SuperProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(SuperProgressDialog dialog) {
						Toast.makeText(
								HealthPotActivity.this,
								""
								+ getResources().getString(R.string.timeout),
								Toast.LENGTH_LONG).show();
					}
				});

		if (NetUtil.isNetConnect()) {
			order = "wan_phone%" + phoneMac + "%" + pwd + "%F1D102E0" + s1
					+ s2 + s3 + s4 + s5 + s6 + s7 + s8 + s9 + "FA%trans_req";
			Log.e("========", "=========cmd========" + order);
			String host = mac + "@" + CommonMap.XMPPSERVERADDRESS;

			Smart2Thread smart2Thread1 = new Smart2Thread(order, host, this,
					phoneMac, handler, model, "", minaHandler);
			smart2Thread1.start();
		}
		else {
			order = "wan_phone%" + mac + "%" + pwd + "%F1D102E0" + s1 + s2
					+ s3 + s4 + s5 + s6 + s7 + s8 + s9 + "FA%trans_req";
			Smart1Thread smart1Thread = new Smart1Thread(order, "", "",
					handler, 45398, false, HealthPotActivity.this, model.getIp());
			smart1Thread.start();
		}

	}
  	
  	@Override
  	protected void onPause() {
  		super.onPause();
  		// Polling stops whenever the screen is paused; onResume starts it again.
  		stopCheckStateTimer();
  	}
  	@Override
	public void doReceive(Intent intent) {
		
	}

	@Override
	public void initHongMiHeader() {
		
	}

	@Override
	public void receiveMsg(Object obj) {
		// Every MinaListener payload is turned into text and handled the same way as an XMPP
		// event.
		String cmd = obj + "";
		doBack(cmd);
	}

	/**
	 * Only trans_rsp replies reach the handler, as what 2, so parsing and view changes happen on
	 * the main thread. A version_ack without %#% writes the versions directly: field 3 "S1-2#H3"
	 * gives softV S1 and hardV H3. One with %#% posts what 1, which handleMessage only uses to
	 * close the dialog.
	 */
	private void doBack(String backMsg) {
		if (backMsg.endsWith("trans_rsp")) {
			Message msg_result = Message.obtain();
			msg_result.what = 2;
			msg_result.obj = backMsg;
			handler.sendMessage(msg_result);
		}
		else if(backMsg.endsWith("version_ack")) {
			if (backMsg.contains("%#%")) {
				Message msg_version_error = Message.obtain();
				msg_version_error.what = 1;
				handler.sendMessage(msg_version_error);
			} else {
				softV = backMsg.split("%")[3].split("#")[0].split("-")[0];
				hardV = backMsg.split("%")[3].split("#")[1];
				isGetVersionOk = true;
			}
		}
	}

	/**
	 * Writes nothing and skips the superclass, so no view or fragment state is kept for
	 * recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent){
		// The event message is read as text and handled by doBack.
		String backMsg = xmppConnectionEvent.msg + "";
		doBack(backMsg);
	}
	@Override
	protected void onResume() {
		// Reloads the device so a rename shows in the title and header, makes sure polling runs,
		// and asks for the version again with the flag cleared until the result arrives.
		super.onResume();
		model = DeviceDao.getDeviceByMac(this, mac);
		setTitle(model.getName());
		commonheadertitle.setText(model.getName());

		// 启动轮训
		startCheckStateTimer();

		isGetVersionOk = false;
		checkDevcieVerison();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
		
	}
}
