/*
 * Displays and controls one Zigbee wall switch node with one, two or three gangs, whose states are
 * held in result as a comma-separated list such as "on,off". The switch methods and
 * openAllButtons/closeAllButtons build a "#"-joined command from result and send it through
 * OpenfireService, while a Runnable asks MinaService for status every 3 seconds. Replies reach
 * mHandler, either routed from XmppConnectionEvent by receiveMsg or posted directly, and
 * handleMessage updates result, the images, the version fields or removes the node. onCreate must
 * create mHandler before getDeviceDate, and getDeviceDate must run before the header and views are
 * set up, because they need nodeType and the services.
 */
package com.brilavel.smartknorns.activity.kit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.DeviceDetailInfoFoxActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.biz.OpenfireService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.SoundUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

public class FoxWallSwitchActivity extends RootActivity implements Handler.Callback {

	ImageView fox_wall_switch_single;
	ImageView fox_wall_switch_up;
	ImageView fox_wall_switch_bottom;
	ImageView fox_wall_switch_left;
	ImageView fox_wall_switch_right;

	LinearLayout fox_wall_control_layout;
	TextView fox_wall_all_open;
	TextView fox_wall_all_close;

	private OpenfireService service;
	private MinaService minaService;
	private DeviceModel model;
	private DeviceNodeModel deviceNode;
	private SuperProgressDialog mLoadingDialog;
	private String mac;
	private String nodeLongAddress;
	private String nodeShortAddress;
	private String nodeType;
	private SoundPool sp;// 声明一个SoundPool
	private int music;// 定义一个整型用load（）；来设置suondID
	/**
	 * Read from the "user_info" preferences in getDeviceDate, with true as the default; when
	 * false, no switch sound is played.
	 */
	private boolean hasMusic;
	/**
	 * Current gang states, one "on"/"off" per gang joined by commas, e.g. "on" or "on,off,on". It
	 * starts from the launching intent and is replaced by status and ack replies; every command is
	 * computed from it, so a stale value yields a stale toggle.
	 */
	private String result;

	private Handler mHandler;
	/**
	 * What codes for ack and remove-node messages that receiveMsg posts to mHandler.
	 */
	private static final int MSG_OPERATE_WALL_SWITCH = 5478;
	private static final int MSG_DELETE_NODE = 5687;
	/**
	 * Recreated in each onResume and used only to schedule checkStatusTask; onPause removes the
	 * callbacks from the current instance.
	 */
	private Handler timerHandler;
	private String softV;
	private String hardV;
	/**
	 * Set true once a version reply (code 104) has been handled; until then checkDeviceVersion
	 * keeps requesting and showDeviceInfo only shows a wait alert.
	 */
	private boolean isGetVersionOk;

	private ImageButton scene_control_menu;
	private TextView scene_control_menu_info;
	private TextView scene_control_menu_edit;
	private TextView scene_control_menu_delete;
	/**
	 * Menu popup built in initPop and toggled by the header's right button.
	 */
	private PopupWindow pop;

	/**
	 * Toggles a one-gang switch: "on" sends "off" and "off" sends "on". The sound plays and the
	 * loading dialog is shown before the null check, so with no known state the dialog appears but
	 * no command is sent.
	 */
	public void switchSinleButton() {
		if (hasMusic) {
			SoundUtil.playSound(this, sp, music);
		}
		mLoadingDialog = ShowDialogUtil.showLoadingDialog(this,
				5000);
		if (result == null) {
			return;
		} else if ("on".equals(result)) {
			service.requestOpenfire(1, "off");
		} else if ("off".equals(result)) {
			service.requestOpenfire(1, "on");
		}
	}

	/**
	 * Toggles the first gang and resends the others unchanged. Two fields: "on,off" sends
	 * "off#off". Three fields: "off,on,on" sends "on#on#on". Any other field count sends nothing,
	 * although the loading dialog is already shown.
	 */
	public void switchTopButton() {
		mLoadingDialog = ShowDialogUtil.showLoadingDialog(this,
				5000);
		if (result == null) {
			return;
		}
		if (hasMusic) {
			SoundUtil.playSound(this, sp, music);
		}
		String[] x = result.split(",");
		if (x.length == 2) {
			if ("on".equals(x[0])) {
				service.requestOpenfire(1,
						"off#" + x[1]);
			} else if ("off".equals(x[0])) {
				service.requestOpenfire(1,
						"on#" + x[1]);
			}

		} else if (x.length == 3) {
			if ("on".equals(x[0])) {
				service.requestOpenfire(1,
						"off#" + x[1] + "#" + x[2]);
			} else if ("off".equals(x[0])) {
				service.requestOpenfire(1,
						"on#" + x[1] + "#" + x[2]);
			}

		}

	}

	/**
	 * Toggles the second gang of a two-gang switch, keeping the first: "on,off" sends "on#on".
	 * result must hold at least two fields, since x[1] is read without a length check.
	 */
	public void switchButtomButton() {
		mLoadingDialog = ShowDialogUtil.showLoadingDialog(this,
				5000);
		if (result == null) {
			return;
		}
		if (hasMusic) {
			SoundUtil.playSound(this, sp, music);
		}
		String[] x = result.split(",");
		if ("on".equals(x[1])) {
			service.requestOpenfire(1, x[0] + "#off");
		} else if ("off".equals(x[1])) {
			service.requestOpenfire(1, x[0] + "#on");
		}
	}

	/**
	 * Toggles the middle gang of a three-gang switch: "on,on,off" sends "on#off#off". result must
	 * hold at least three fields, since x[1] and x[2] are read directly.
	 */
	public void switchLeftButton() {
		mLoadingDialog = ShowDialogUtil.showLoadingDialog(this,
				5000);
		if (result == null) {
			return;
		}
		if (hasMusic) {
			SoundUtil.playSound(this, sp, music);
		}
		String[] x = result.split(",");
		if ("on".equals(x[1])) {
			service.requestOpenfire(1, x[0] + "#off#"
					+ x[2]);
		} else if ("off".equals(x[1])) {
			service.requestOpenfire(1, x[0] + "#on#"
					+ x[2]);
		}
	}

	/**
	 * Toggles the last gang of a three-gang switch: "on,off,off" sends "on#off#on". Like
	 * switchLeftButton, it needs three fields in result.
	 */
	public void switchRightButton() {
		mLoadingDialog = ShowDialogUtil.showLoadingDialog(this,
				5000);
		if (result == null) {
			return;
		}
		if (hasMusic) {
			SoundUtil.playSound(this, sp, music);
		}
		String[] x = result.split(",");
		if ("on".equals(x[2])) {
			service.requestOpenfire(1, x[0] + "#"
					+ x[1] + "#off");
		} else if ("off".equals(x[2])) {
			service.requestOpenfire(1, x[0] + "#"
					+ x[1] + "#on");
		}
	}

	/**
	 * Turns every gang on. It returns before the sound or dialog when no gang is off. "on,off,off"
	 * becomes "on#off#off" and then "on#on#on".
	 */
	public void openAllButtons() {
		if (result == null || !result.contains("off")) {
			return;
		}
		if (hasMusic) {
			SoundUtil.playSound(this, sp, music);
		}
		mLoadingDialog = ShowDialogUtil.showLoadingDialog(this,
				5000);
		service.requestOpenfire(1, result.replace(",",
				"#").replace("off", "on"));
	}

	/**
	 * Turns every gang off. "on,off" becomes "on#off" and then "off#off"; because "off" does not
	 * contain "on", fields already off stay unchanged.
	 */
	public void closeAllButtons() {
		if (result == null || !result.contains("on")) {
			return;
		}
		if (hasMusic) {
			SoundUtil.playSound(this, sp, music);
		}
		mLoadingDialog = ShowDialogUtil.showLoadingDialog(this,
				5000);
		service.requestOpenfire(1, result.replace(",",
				"#").replace("on", "off"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fox_wall_switch);
		StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green),77);
		ButterKnife.inject(this);
		// mHandler must exist before getDeviceDate, which hands it to MinaService; it is created
		// here in onCreate, so handleMessage runs on the main thread.
		mHandler = new Handler(this);
		// Loads nodeType, model and the services, which initTopBar and initView read next.
		getDeviceDate();
		initCommonHeader();
		initTopBar();
		initView();
		initSound();
	}

	private void initSound() {
		sp = SoundUtil.initSound();
		music = SoundUtil.loadSound(this, sp, R.raw.switch_sound);
	}

	@Override
	protected void onDestroy() {
		// Releases the SoundPool loaded in initSound; sp is null only if onCreate did not reach
		// initSound.
		if (sp != null) {
			sp.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the node again so a name changed elsewhere (for example by the rename dialog)
		// replaces the type-based title set in initTopBar; a null or empty name keeps that title.
		deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac,
				nodeLongAddress);
		if (deviceNode != null) {
			if (deviceNode.getNodeName() != null
					&& !"".equals(deviceNode.getNodeName())) {
				commonheadertitle.setText(deviceNode.getNodeName());
			}
		}
		// A new Handler is created on each resume, so onPause and the rename dismiss listener
		// remove checkStatusTask only from the current instance.
		timerHandler = new Handler();
		timerHandler.postDelayed(checkStatusTask, 3000L);
		// Requests the version again on each resume until a 104 reply has set isGetVersionOk.
		checkDeviceVersion();
	}

	@Override
	protected void onPause() {
		// Stops the polling loop while the activity is not visible; checkStatusTask would
		// otherwise keep reposting itself.
		timerHandler.removeCallbacks(checkStatusTask);
		super.onPause();
	}

	@Override
	public void doReceive(Intent intent) {

	}
	@Override
	public void initHongMiHeader() {

	}

	/**
	 * Reads the sound preference and the "mac", "result" and "nodeLongAddress" extras; getExtras()
	 * must not be null. service and minaService are created only when the node is found in the
	 * database, so otherwise both stay null; checkStatusTask and checkDeviceVersion check
	 * minaService, but the switch and delete methods call service directly.
	 */
	private void getDeviceDate() {
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		hasMusic = mSharedPreferences.getBoolean("hasMusic", true);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mac = bundle.getString("mac");
		result = bundle.getString("result");
		nodeLongAddress = bundle.getString("nodeLongAddress");
		if (!(mac == null)) {
			model = DeviceDao.getDeviceByMac(this, mac);
		}
		if (!(nodeLongAddress == null)) {
			deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac,
					nodeLongAddress);
			if (deviceNode != null) {
				nodeShortAddress = deviceNode.getNodeShortAdress();
				nodeType = deviceNode.getNodeType();
				service = new OpenfireService(this, phoneMac, model,
						deviceNode);
				minaService = new MinaService(this, mHandler, model, deviceNode);
			}
		}
	}

	/**
	 * Shows the images that match the gang count: one image for "…1_zigbee", up and bottom for
	 * "…2_zigbee", up, left and right for "…3_zigbee"; the all on/off layout is hidden for one
	 * gang. An unknown or null type leaves the layout's default visibility. The popup is built
	 * here, so it exists before the header's right button can be pressed.
	 */
	private void initView() {
		if (nodeType != null) {
			if ("wallswitch1_zigbee".equals(nodeType)
					|| "singlefire1_zigbee".equals(nodeType)) {
				fox_wall_switch_single.setVisibility(View.VISIBLE);
				fox_wall_control_layout.setVisibility(View.GONE);
			} else if ("wallswitch2_zigbee".equals(nodeType)
					|| "singlefire2_zigbee".equals(nodeType)) {
				fox_wall_switch_single.setVisibility(View.GONE);
				fox_wall_switch_up.setVisibility(View.VISIBLE);
				fox_wall_switch_bottom.setVisibility(View.VISIBLE);
				fox_wall_control_layout.setVisibility(View.VISIBLE);
			} else if ("wallswitch3_zigbee".equals(nodeType)
					|| "singlefire3_zigbee".equals(nodeType)) {
				fox_wall_switch_single.setVisibility(View.GONE);
				fox_wall_switch_up.setVisibility(View.VISIBLE);
				fox_wall_switch_left.setVisibility(View.VISIBLE);
				fox_wall_switch_right.setVisibility(View.VISIBLE);
				fox_wall_control_layout.setVisibility(View.VISIBLE);
			}
		}
		updateSwitchView(result);
		initPop();
	}

	/**
	 * Sets each gang image from result; any field other than "on" shows as off. For wallswitch2
	 * and wallswitch3, result must hold two or three fields, since the indexes are read directly.
	 */
	private void updateSwitchView(String result) {
		if (result == null) {
			return;
		}
		if (nodeType != null) {
			if ("wallswitch1_zigbee".equals(nodeType)) {
				if ("on".equals(result)) {
					fox_wall_switch_single
							.setImageResource(R.drawable.fox_wall_on_single);
				} else {
					fox_wall_switch_single
							.setImageResource(R.drawable.fox_wall_off_single);
				}
			} else if ("wallswitch2_zigbee".equals(nodeType)) {
				if ("on".equals(result.split(",")[0])) {
					fox_wall_switch_up
							.setImageResource(R.drawable.fox_wall_on_up);
				} else {
					fox_wall_switch_up
							.setImageResource(R.drawable.fox_wall_off_up);
				}
				if ("on".equals(result.split(",")[1])) {
					fox_wall_switch_bottom
							.setImageResource(R.drawable.fox_wall_on_bottom);
				} else {
					fox_wall_switch_bottom
							.setImageResource(R.drawable.fox_wall_off_bottom);
				}
			} else if ("wallswitch3_zigbee".equals(nodeType)) {
				if ("on".equals(result.split(",")[0])) {
					fox_wall_switch_up
							.setImageResource(R.drawable.fox_wall_on_up);
				} else {
					fox_wall_switch_up
							.setImageResource(R.drawable.fox_wall_off_up);
				}
				if ("on".equals(result.split(",")[1])) {
					fox_wall_switch_left
							.setImageResource(R.drawable.fox_wall_on_left);
				} else {
					fox_wall_switch_left
							.setImageResource(R.drawable.fox_wall_off_left);
				}
				if ("on".equals(result.split(",")[2])) {
					fox_wall_switch_right
							.setImageResource(R.drawable.fox_wall_on_right);
				} else {
					fox_wall_switch_right
							.setImageResource(R.drawable.fox_wall_off_right);
				}
			} else if ("singlefire1_zigbee".equals(nodeType)) {
				if ("on".equals(result)) {
					fox_wall_switch_single
							.setImageResource(R.drawable.fox_wall_on_single);
				} else {
					fox_wall_switch_single
							.setImageResource(R.drawable.fox_wall_off_single);
				}
			} else if ("singlefire2_zigbee".equals(nodeType)) {
				// A singlefire node may report a single state for all gangs: "on" lights both
				// images. Any count other than one or two fields changes nothing.
				String[] x = result.split(",");
				if (x.length == 1) {
					if ("on".equals(result)) {
						fox_wall_switch_up
								.setImageResource(R.drawable.fox_wall_on_up);
						fox_wall_switch_bottom
								.setImageResource(R.drawable.fox_wall_on_bottom);
					} else if ("off".equals(result)) {
						fox_wall_switch_up
								.setImageResource(R.drawable.fox_wall_off_up);
						fox_wall_switch_bottom
								.setImageResource(R.drawable.fox_wall_off_bottom);
					}
				} else if (x.length == 2) {
					if ("on".equals(result.split(",")[0])) {
						fox_wall_switch_up
								.setImageResource(R.drawable.fox_wall_on_up);
					} else {
						fox_wall_switch_up
								.setImageResource(R.drawable.fox_wall_off_up);
					}
					if ("on".equals(result.split(",")[1])) {
						fox_wall_switch_bottom
								.setImageResource(R.drawable.fox_wall_on_bottom);
					} else {
						fox_wall_switch_bottom
								.setImageResource(R.drawable.fox_wall_off_bottom);
					}
				}
			} else if ("singlefire3_zigbee".equals(nodeType)) {
				// Same for three gangs: "off" sets up, left and right off, while "on,off,on" sets
				// up on, left off and right on. Counts other than one or three leave the images
				// unchanged.
				String[] x = result.split(",");
				if (x.length == 1) {
					if ("on".equals(result)) {
						fox_wall_switch_up
								.setImageResource(R.drawable.fox_wall_on_up);
						fox_wall_switch_left
								.setImageResource(R.drawable.fox_wall_on_left);
						fox_wall_switch_right
								.setImageResource(R.drawable.fox_wall_on_right);
					} else if ("off".equals(result)) {
						fox_wall_switch_up
								.setImageResource(R.drawable.fox_wall_off_up);
						fox_wall_switch_left
								.setImageResource(R.drawable.fox_wall_off_left);
						fox_wall_switch_right
								.setImageResource(R.drawable.fox_wall_off_right);
					}
				} else if (x.length == 3) {
					if ("on".equals(result.split(",")[0])) {
						fox_wall_switch_up
								.setImageResource(R.drawable.fox_wall_on_up);
					} else {
						fox_wall_switch_up
								.setImageResource(R.drawable.fox_wall_off_up);
					}
					if ("on".equals(result.split(",")[1])) {
						fox_wall_switch_left
								.setImageResource(R.drawable.fox_wall_on_left);
					} else {
						fox_wall_switch_left
								.setImageResource(R.drawable.fox_wall_off_left);
					}
					if ("on".equals(result.split(",")[2])) {
						fox_wall_switch_right
								.setImageResource(R.drawable.fox_wall_on_right);
					} else {
						fox_wall_switch_right
								.setImageResource(R.drawable.fox_wall_off_right);
					}
				}
			}
		}

	}

	/**
	 * Builds the popup with three entries: rename, device info and remove node. The info entry
	 * opens the details before dismissing; the other two dismiss first.
	 */
	private void initPop() {
		View view = this.getLayoutInflater().inflate(R.layout.scene_control_menu, null);
		scene_control_menu_edit = (TextView) view.findViewById(R.id.scene_control_menu_edit);
		scene_control_menu_edit.setText(this.getResources().getString(R.string.ddinfo_menu_update));
		scene_control_menu_edit.setClickable(true);
		scene_control_menu_edit.setFocusable(true);
		scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelPopWindow();
				modifyName();
			}
		});

		scene_control_menu_info = (TextView) view.findViewById(R.id.scene_control_menu_update);
		scene_control_menu_info.setVisibility(View.VISIBLE);
		scene_control_menu_info.setText(this.getResources().getString(R.string.ddinfo_name_title));
		scene_control_menu_info.setClickable(true);
		scene_control_menu_info.setFocusable(true);
		scene_control_menu_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDeviceInfo();
				cancelPopWindow();
			}
		});
		scene_control_menu_delete = (TextView) view.findViewById(R.id.device_histroy);
		scene_control_menu_delete.setVisibility(View.VISIBLE);
		scene_control_menu_delete.setText(this.getResources().getString(R.string.remove_child_device_117));
		scene_control_menu_delete.setClickable(true);
		scene_control_menu_delete.setFocusable(true);
		scene_control_menu_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelPopWindow();
				deleteDevice();
			}
		});

		// setCompoundDrawables draws nothing unless bounds are set, so each icon is given its
		// intrinsic minimum size.
		Drawable info = this.getResources().getDrawable(R.drawable.zigbee_node_info);
		info.setBounds(0, 0, info.getMinimumWidth(), info.getMinimumHeight());
		scene_control_menu_info.setCompoundDrawables(info, null, null, null);
		Drawable edit = this.getResources().getDrawable(R.drawable.zigbee_node_edit);
		edit.setBounds(0, 0, edit.getMinimumWidth(), edit.getMinimumHeight());
		scene_control_menu_edit.setCompoundDrawables(edit, null, null, null);
		Drawable del = this.getResources().getDrawable(R.drawable.zigbee_node_delete);
		del.setBounds(0, 0, del.getMinimumWidth(), del.getMinimumHeight());
		scene_control_menu_delete.setCompoundDrawables(del, null, null, null);

		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both sizes; the last argument makes the
		// popup focusable.
		pop = new PopupWindow(view, -2, -2, true);
		// A non-null background lets a PopupWindow close when touched outside on older Android
		// releases.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
	}

	/**
	 * Without version data it re-requests the version and shows a wait alert; the user has to open
	 * the entry again once the 104 reply is in. With it, the detail screen gets the node's
	 * identity, password, name, type and versions, with hasBattery and isDirect fixed to false.
	 */
	private void showDeviceInfo() {
		if (!isGetVersionOk) {
			checkDeviceVersion();
			AlertUtil.nomalAlert(this.getResources().getString(R.string.title_alert),
					this.getResources().getString(R.string.ddinfo_get_wait), this);
		} else {
			Bundle mBundle = new Bundle();
			mBundle.putString("mac", mac);
			mBundle.putString("nodeLongAddress", nodeLongAddress);
			mBundle.putString("nodeShortAddress", nodeShortAddress);
			mBundle.putString("pwd", model.getPassword());
			mBundle.putString("ddinfo_name", deviceNode.getNodeName());
			mBundle.putString("nodeType", deviceNode.getNodeType());
			mBundle.putString("softV", softV);
			mBundle.putString("hardV", hardV);
			mBundle.putBoolean("hasBattery", false);
			mBundle.putBoolean("isDirect", false);
			Intent toIntent = new Intent(this,
					DeviceDetailInfoFoxActivity.class);
			toIntent.putExtras(mBundle);
			startActivity(toIntent);
		}

	}

	/**
	 * Sends Mina request 4 only until a version reply has arrived; with no minaService nothing is
	 * requested, so isGetVersionOk stays false.
	 */
	private void checkDeviceVersion() {
		if (!isGetVersionOk) {
			if (minaService != null) {
				minaService.requestMina(4);
			}
		}
	}

	/**
	 * Asks for confirmation first; cancelling does nothing, and only confirming calls doDelete.
	 */
	private void deleteDevice() {
		AlertUtil.showDialog(FoxWallSwitchActivity.this,
				this.getResources().getString(R.string.prompt),
				this.getResources()
						.getString(R.string.sure_to_delete_1241), this
						.getResources().getString(R.string.timerset_set_ok),
				this.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doDelete();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	/**
	 * Sends Openfire request 2 with no payload; the outcome is handled by MSG_DELETE_NODE in
	 * handleMessage, which also closes this loading dialog.
	 */
	private void doDelete() {
		mLoadingDialog = ShowDialogUtil.showLoadingDialog(this,
				5000);
		service.requestOpenfire(2, null);
	}

	private void cancelPopWindow() {
		if (pop != null) {
			if (pop.isShowing()) {
				pop.dismiss();
			}
		}
	}

	/**
	 * The single-module title is the default and is replaced for the two- and three-gang wall
	 * switches; all three singlefire types share one title string.
	 */
	private void initTopBar() {
		scene_control_menu = (ImageButton) this
				.findViewById(R.id.scene_control_menu);
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheadertitle.setText(getResources().getString(
				R.string.wallswitch_sigle_module));
		if ("wallswitch2_zigbee".equals(nodeType)) {
			commonheadertitle.setText(getResources().getString(
					R.string.wallswitch_double_module));
		} else if ("wallswitch3_zigbee".equals(nodeType)) {
			commonheadertitle.setText(getResources().getString(
					R.string.wallswitch_triple_module));
		} else if ("singlefire1_zigbee".equals(nodeType)) {
			commonheadertitle.setText(getResources().getString(
					R.string.singlefire_triple_module));
		} else if ("singlefire2_zigbee".equals(nodeType)) {
			commonheadertitle.setText(getResources().getString(
					R.string.singlefire_triple_module));
		} else if ("singlefire3_zigbee".equals(nodeType)) {
			commonheadertitle.setText(getResources().getString(
					R.string.singlefire_triple_module));
		}
		commonheaderleftbtn
				.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// pop is created in initView, which onCreate runs right after this method, so it
				// exists before any click.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					float density = getResources().getDimension(
							R.dimen.scene_control_submenu_width);
					// Only the submenu width is halved, because of the int cast and precedence:
					// 1080 pixels wide and a 300-pixel dimension give 1080 - 150 = 930.
					int width = dm.widthPixels - ((int) density) / 2;
					pop.showAsDropDown(scene_control_menu, width, (int) getResources()
							.getDimension(R.dimen.scene_control_submenu_y));
				}
			}
		});
	}

	/**
	 * Polls the node's status with Mina request 3 every 3 seconds; it reposts itself even when
	 * minaService is null, so the loop runs until onPause or the rename dismiss listener removes
	 * it.
	 */
	private Runnable checkStatusTask = new Runnable() {
		@Override
		public void run() {
			if (minaService != null) {
				minaService.requestMina(3);
			}
			timerHandler.postDelayed(this, 3000L);
		}
	};

	// 重命名

	private void modifyName() {
		// RenameDialog gets the current name, the device MAC as title, the node's long address and
		// the fixed type "fox_zigbee_node".
		Bundle mBundle = new Bundle();
		mBundle.putString("name", deviceNode.getNodeName());
		mBundle.putString("title", mac);
		mBundle.putString("longAddress", nodeLongAddress);
		mBundle.putString("type", "fox_zigbee_node");
		RenameDialog mRenameDialog = new RenameDialog(this);
		mRenameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Calling onResume re-reads the node so the title shows the new name. It also
				// posts a status poll on a fresh handler, so the earlier loop is removed first.
				timerHandler.removeCallbacks(checkStatusTask);
				onResume();
			}
		});
		mRenameDialog.setBundle(mBundle);
		mRenameDialog.show();
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		receiveMsg(event.msg);
	}

	/**
	 * Only two kinds of message pass: operate acks for wallswitch or singlefire that end with
	 * "%zigbeeack", and any message containing "operate#removeNode". Everything else is dropped.
	 * Both go through mHandler, so handleMessage runs on the main thread.
	 */
	private void receiveMsg(String msg) {
		if (msg != null) {
			if (msg.endsWith("%zigbeeack")
					&& (msg.contains("%operate#wallswitch") || msg.contains("%operate#singlefire"))) {
				Message msgSend = mHandler.obtainMessage();
				msgSend.what = MSG_OPERATE_WALL_SWITCH;
				msgSend.obj = msg;
				mHandler.sendMessage(msgSend);
			} else if (msg.contains("operate#removeNode")) {
				Message msgSend = mHandler.obtainMessage();
				msgSend.what = MSG_DELETE_NODE;
				msgSend.obj = msg;
				mHandler.sendMessage(msgSend);
			}
		}
	}

	/**
	 * Every case reads the fourth "%"-separated field. Codes 103 and 104 are not posted by this
	 * class; they arrive on mHandler, which is also given to MinaService. It always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// node switch status
			case 103:
			{
				String result = (String) msg.obj;
				// A status reply such as "a%b%c%on,off" becomes result "on,off"; replies with
				// three or fewer fields are ignored.
				String[] x = result.split("%");
				if (x.length > 3) {
					result = x[3];
					this.result = result;
					updateSwitchView(result);
				}
				break;
			}
			case MSG_DELETE_NODE:
			{
				String msgData = (String) msg.obj;
				String[] x = msgData.split("%");
				if (x.length > 3) {
					// The loading dialog closes as soon as the reply has a fourth field, whether
					// or not it names this node.
					ShowDialogUtil.closeSuperProgressDialog(mLoadingDialog);
					String[] y = x[3].split("#");
					if (y.length > 3) {
						// The reply names this node only when "#" field 2 equals the short address
						// and field 3 the long address, e.g. "operate#removeNode#S#L". Then the
						// node's shortcuts and its node row are deleted and the screen closes; any
						// other node gives the failure toast. nodeShortAddress must not be null
						// here.
						if (nodeShortAddress.equals(y[2]) && nodeLongAddress.equals(y[3])) {
							Toast.makeText(this, getResources().getString(R.string.deleted_successfully_1242),
									Toast.LENGTH_SHORT).show();
							String deleteWhere = "deviceMac='" + mac + "' and pluginMac='" + nodeLongAddress + "'";
							ShortcutDao.deleteShortcutByWhere(this, deleteWhere);
							DeviceNodeDao.deleteDeviceNodeByNodeLongAdress(this, nodeLongAddress);
							finish();
						} else {
							Toast.makeText(this, getResources().getString(R.string.deletion_fails_1266),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			}
			case MSG_OPERATE_WALL_SWITCH:
			{
				String msgData = (String) msg.obj;
				if (msgData != null) {
					// The ack's fourth "%" field carries "...<shortAddress>#<states>". The text
					// after this node's short address becomes the new result with "#" turned into
					// ",", e.g. "0A1B#on#off" gives "on,off". A message without that address
					// is ignored, since index [1] does not exist.
					String[] parts = msgData.split("%")[3].split(nodeShortAddress
							+ "#");
					if (parts.length > 1) {
						String result = parts[1].replace("#", ",");
						this.result = result;
						ShowDialogUtil.closeSuperProgressDialog(mLoadingDialog);
						updateSwitchView(result);
					}
				}
				break;
			}
			// software and hardware version
			case 104:
			{
				String msgData = (String) msg.obj;
				// The fourth field holds "soft#hard"; with fewer than two parts both versions
				// become empty strings, and the flag is set either way so requests stop.
				String result = msgData.split("%")[3];
				String[] x = result.split("#");
				if (x.length > 1) {
					softV = x[0];
					hardV = x[1];
				} else {
					softV = "";
					hardV = "";
				}
				isGetVersionOk = true;
			}
		}
		return false;
	}
}
