/*
 * Runs a firmware upgrade for a gateway device, or for one of its child nodes, from a screen that
 * shows the current and offered versions. Tapping update compares the versions and posts a `what`
 * code to the Handler, which shows a confirm dialog. The dialog's listener sends the upgrade
 * command either as a text command through Smart2Thread or through OpenfireService. Replies from
 * the socket listener, broadcast intents and XMPP events all go through doBack, which reads their
 * suffix and either posts a progress message or schedules repeating status polls on
 * checkStatusTimer. handleMessage runs on the main thread, keeps one shared progress dialog up to
 * date, stops polling on success, failure or too many zero-progress replies, and on success
 * returns result code 10. isCheckStop, index_0, dialgo and both timers are shared by all these
 * paths, so onClick resets them before each upgrade.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.OpenfireService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.HMTitleUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * The activity is its own Handler callback, socket reply listener, socket timeout listener and
 * click listener, so every reply and every timer tick ends up in the methods of this one instance.
 */
public class UpdateKitFirewareDetailActivity extends RootActivity implements Handler.Callback, MinaListener, MinaResponseTimeOutListener, View.OnClickListener {

	private TextView fire_sm, fire_now_version, fire_new_version, device_mac, fireware_title;
	private TextView fireware_update_btn;
	/**
	 * Created in onCreate, so it is bound to the main thread. Timer tasks run on the Timer's own
	 * thread and only post messages through this handler, so all dialog and toast work happens on
	 * the UI thread.
	 */
	private Handler handler;

	/**
	 * True between onStart and onStop. Timer tasks check it and post nothing while the screen is
	 * stopped, but the timers keep ticking.
	 */
	private boolean isOpen = false;

	/**
	 * These are `what` codes read by handleMessage. The delayed finish step uses the literal 555
	 * rather than a named constant.
	 */
	private final int NEED_UPDATE_ZGB = 1;
	private final int NEED_UPDATE_ZGB_MINI_K = 10; // 小微设备
	/**
	 * Posted again on every tick of a repeating timer once a node reports that its firmware
	 * operation has started. Each tick sends a progress query through checkNodeUpgrade.
	 */
	private final int NEED_UPDATE_ZGB_NODE = 11;
	private final int NEED_UPDATE_ZGB_NODE_FIRE_K = 13;
	private final int NEED_UPDATE_ZGB_NODE_INFARED = 14;
	private final int NEED_UPDATE_WIFI = 2;
	private final int NO_NEED_UPGRADE = 111;
	private final int GET_ZGB_NUM = 5;
	private final int SEND_WIFI_UPDATE = 7;
	private final int GET_WIFI_NUM = 6;
	private final int NEED_CHECK_ZGB = 3;
	private final int NEED_CHECK_WIFI = 4;
	private final int GET_ZGB_NODE_NUM = 12;

	private final int NEED_CHECK_IR = 15;

	private final int NEED_CHECK_RF = 16;
	private final int GET_PLUG_NUM = 17;

	/**
	 * Built with this activity for both of its arguments and passed to the Smart2Thread commands
	 * for the gateway. Replies come back through receiveMsg and doWhenTimeOut.
	 */
	private MinaHandler minaHandler;
	/**
	 * These are the current and offered versions from the extras "softV" and "softNew". They are
	 * compared in onClick and again in the progress handlers, which use the result to decide
	 * whether a second stage follows and whether the text carries a "1/2" or "2/2" prefix.
	 */
	private String firewarenew, firewareold;
	private String newSoftV, zcbNewVersion;

	/**
	 * Read only on the gateway path (nodeType null). onClick compares it with zcbNewVersion once
	 * the first version comparison finds nothing newer.
	 */
	private String zcbSoftV;
	private String mac;

	/**
	 * Comes from the extras and is used in the status-check commands. The commands that start an
	 * upgrade use dm.getPassword() instead.
	 */
	private String pwd;

	/**
	 * One progress dialog is shared by all stages. The confirm listeners replace it, and several
	 * handler branches do nothing further while it is null.
	 */
	private SuperProgressDialog dialgo;

	/**
	 * Drives the status polls. It is replaced by a new Timer on each update tap and before the
	 * second gateway stage, because a java.util.Timer throws if asked to schedule after it has
	 * been cancelled.
	 */
	private Timer checkStatusTimer;

	/**
	 * Only used to wait 30 seconds after a reported "ok" while the device restarts, then post 555.
	 */
	private Timer finishDelayTimer;

	/**
	 * These flags make sure an "ok" progress reply is acted on only once per stage, even if more
	 * replies with "ok" arrive.
	 */
	private boolean isZGBUpdateBackOK;
	private boolean isWIFIUpdateBackOK;
	/**
	 * While true, doBack schedules no new polls. It is set on success, failure, timeout and
	 * destroy, and cleared when an upgrade starts, in SEND_WIFI_UPDATE and in startUpgradePlug.
	 */
	private boolean isCheckStop;
	private TextView fireware_ignore_btn;
	private boolean isShowIgnore;
	/**
	 * Looked up by mac in onCreate. It supplies the password in the upgrade commands and the mac
	 * in the ignore key.
	 */
	private DeviceModel dm;
	private String nodeLongAddress;
	private String nodeShortAddress;
	/**
	 * Found by gateway mac and nodeLongAddress. Its node type decides the operate id that
	 * getPlugOperateId returns.
	 */
	private DeviceNodeModel deviceNodeModel;
	/**
	 * Null means the screen is upgrading the gateway itself. Any value means a child node, which
	 * changes the icon, the version text, the ignore key and the upgrade path.
	 */
	private String nodeType;
	/**
	 * Counts progress replies that report zero in the current stage. More than 20 such replies
	 * (more than 4 in the Wi-Fi stage) abandons the upgrade as timed out.
	 */
	private int index_0;
	/**
	 * Created in onCreate whenever nodeType is set. It is also created lazily in startUpgradePlug,
	 * so checkPlugUpgrade, which is only reached on node paths, finds it non-null.
	 */
	private OpenfireService openFireService;

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Analytics failures are caught here so they cannot break onResume.
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		isOpen = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isOpen = false;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Setting isCheckStop and cancelling both timers stops any further polls or the delayed
		// finish from posting after the activity is gone.
		isCheckStop = true;
		if (null != checkStatusTimer) {
			checkStatusTimer.cancel();
		}
		if (null != finishDelayTimer) {
			finishDelayTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fireware_detail);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		this.initCommonHeader();
		commonheadertitle.setText(getResources().getString(R.string.updatefireware_tite));

		commonheaderrightbtn.setVisibility(View.INVISIBLE);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		minaHandler = new MinaHandler(this, this);
		handler = new Handler(this);

		Bundle bundle = new Bundle();
		// getExtras returns null when the intent carries no extras, and the getString calls below
		// would then throw, so this screen must be started with its bundle.
		bundle = getIntent().getExtras();

		firewareold = bundle.getString("softV");

		firewarenew = bundle.getString("softNew");
		String softInfo = bundle.getString("softInfo");
		newSoftV = bundle.getString("new_softV");
		String ddinfoName = bundle.getString("ddinfo_name");
		mac = bundle.getString("mac");

		// dm may be null if no device with this mac is stored. The ignore and upgrade commands
		// dereference it.
		dm = DeviceDao.getDeviceByMac(UpdateKitFirewareDetailActivity.this, mac);

		pwd = bundle.getString("pwd");

		nodeType = bundle.getString("nodeType");
		nodeLongAddress = bundle.getString("nodeLongAddress");
		nodeShortAddress = bundle.getString("nodeShortAddress");

		isShowIgnore = bundle.getBoolean("isShowIgnore");
		boolean isDirect = bundle.getBoolean("isDirect");

		fireware_title = (TextView) findViewById(R.id.fireware_title);

		fire_new_version = (TextView) findViewById(R.id.fire_new_version);
		fire_now_version = (TextView) findViewById(R.id.fire_now_version);
		device_mac = (TextView) findViewById(R.id.device_mac);

		device_mac.setText(getResources().getString(R.string.device) + "mac：" + mac);

		fire_sm = (TextView) findViewById(R.id.fire_sm);

		fireware_update_btn = (TextView) findViewById(R.id.fireware_update_btn);
		fireware_update_btn.setOnClickListener(this);

		fireware_ignore_btn = (TextView) findViewById(R.id.fireware_ignore_btn);
		fireware_ignore_btn.setOnClickListener(this);

		if (isShowIgnore) {
			fireware_ignore_btn.setVisibility(View.VISIBLE);
		} else {
			fireware_ignore_btn.setVisibility(View.GONE);
		}

		Drawable drawable = null;

		// Gateway branch. Both version strings are reformatted for display, so zcbNewVersion must
		// contain "ZCB_SW" followed by text, or indexing [1] throws.
		if (null == nodeType) {
			drawable = this.getResources().getDrawable(R.drawable.home_fox);

			zcbSoftV = bundle.getString("zcb_softV");
			zcbNewVersion = bundle.getString("zgbNewVersion");
			// Shows only the part before the first dash. For example, "3.1-beta" displays as
			// "3.1".
			fire_now_version.setText(newSoftV.split("-")[0]);
			// For example, firewarenew "2.0" and zcbNewVersion "ZCB_SW1.2.3" give "1.2.3" after
			// the split, then "123" once the dots are removed, and display "2.0.123".
			fire_new_version.setText(firewarenew + "." + zcbNewVersion.split("ZCB_SW")[1].replace(".", ""));

		} else {

			// Node branch. Versions are shown as given, and a service is prepared for the
			// node-level requests.
			fire_new_version.setText(firewarenew);
			fire_now_version.setText(firewareold);

			deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(UpdateKitFirewareDetailActivity.this, mac, nodeLongAddress);

			openFireService = new OpenfireService(this, phoneMac, dm, deviceNodeModel);

			// Only the icon depends on the node type. Any type not listed falls through to the
			// plug icon.
			if ("minik_zigbee".equals(nodeType)) {
				drawable = this.getResources().getDrawable(R.drawable.home_plug_generation3_icon);

			} else if ("rt_zigbee".equals(nodeType)) {

				drawable = this.getResources().getDrawable(R.drawable.home_human_icon);

			} else if ("mc_zigbee".equals(nodeType)) {

				drawable = this.getResources().getDrawable(R.drawable.home_menci);

			} else if ("wallswitch1_zigbee".equals(nodeType) || "singlefire1_zigbee".equals(nodeType)) {
				drawable = this.getResources().getDrawable(R.drawable.home_wallswitch1_zigbee);

			} else if ("wallswitch2_zigbee".equals(nodeType) || "singlefire2_zigbee".equals(nodeType)) {
				drawable = this.getResources().getDrawable(R.drawable.home_wallswitch2_zigbee);

			} else if ("wallswitch3_zigbee".equals(nodeType) || "singlefire3_zigbee".equals(nodeType)) {
				drawable = this.getResources().getDrawable(R.drawable.home_wallswitch3_zigbee);

			} else if ("curtain_zigbee".equals(nodeType)) {
				drawable = this.getResources().getDrawable(R.drawable.home_curtain_zigbee);

			} else if ("sceneswitch_zigbee".equals(nodeType)) {
				drawable = this.getResources().getDrawable(R.drawable.home_scene_switch);

			} else if ("socket10a_zigbee".equals(nodeType)) {
				drawable = this.getResources().getDrawable(R.drawable.home_socket10a_zigbee);

			} else if ("socket16a_zigbee".equals(nodeType)) {
				drawable = this.getResources().getDrawable(R.drawable.home_socket16a_zigbee);

			} else if ("smartlock_zigbee".equals(nodeType)) {
				drawable = this.getResources().getDrawable(R.drawable.home_smart_lock);

			} else if ("ir_module".equals(nodeType)) {
				drawable = this.getResources().getDrawable(R.drawable.home_remotecontrol_icon);

			} else if ("rf_module".equals(nodeType)) {
				drawable = this.getResources().getDrawable(R.drawable.home_rfid_icon);

			} else if ("tp_zigbee".equals(nodeType)) {
				drawable = this.getResources().getDrawable(R.drawable.home_env_icon);

			} else {
				drawable = this.getResources().getDrawable(R.drawable.home_plug_generation3_icon);
			}
		}

		// setCompoundDrawables draws using the drawable's bounds, so they must be set first or the
		// icon would have zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		fireware_title.setCompoundDrawables(null, drawable, null, null);

		fireware_title.setText(ddinfoName);

		// The placeholder "nothing" is shown as an empty description.
		softInfo = ("nothing".equals(softInfo) ? "" : softInfo);

		fire_sm.setText(softInfo);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fireware_update_btn:

			// Every tap starts a fresh upgrade attempt: polling is allowed again, both "ok" guards
			// are cleared and the zero-progress counter restarts.
			isCheckStop = false;
			isZGBUpdateBackOK = false;
			isWIFIUpdateBackOK = false;

			index_0 = 0;

			// The old timer is cancelled so its pending polls stop, and a new one is needed
			// because a cancelled Timer cannot accept new tasks.
			if (null != checkStatusTimer) {
				checkStatusTimer.cancel();
			}
			checkStatusTimer = new Timer();

			// Only minik_zigbee, ir_module and rf_module nodes post anything here. A tap on any
			// other node type does nothing.
			if (null != nodeType) {
				if ("minik_zigbee".equals(nodeType)) {

					// minik_zigbee posts NEED_UPDATE_ZGB_MINI_K, ir_module posts
					// NEED_UPDATE_ZGB_NODE_FIRE_K and rf_module posts
					// NEED_UPDATE_ZGB_NODE_INFARED. All three end at the doZGBNodeUpdate confirm
					// listener.
					if (DataUtil.hasNewVersion(firewareold, firewarenew, false)) {
						Message m = Message.obtain();
						m.what = NEED_UPDATE_ZGB_MINI_K;
						handler.sendMessage(m);

					} else {
						// 固件为最新版本，不需要升级
						Message m = Message.obtain();
						m.what = NO_NEED_UPGRADE;
						handler.sendMessage(m);
					}

				} else if ("ir_module".equals(nodeType)) {
					// 检测固件是否有更新
					if (!DataUtil.hasNewVersion(firewareold, firewarenew, false)) {
						// 固件为最新版本，不需要升级
						Message m = Message.obtain();
						m.what = NO_NEED_UPGRADE;
						handler.sendMessage(m);

					} else {
						Message m = Message.obtain();
						m.what = NEED_UPDATE_ZGB_NODE_FIRE_K;
						handler.sendMessage(m);
					}

				} else if ("rf_module".equals(nodeType)) {
					if (!DataUtil.hasNewVersion(firewareold, firewarenew, false)) {
						// 固件为最新版本，不需要升级
						Message m = Message.obtain();
						m.what = NO_NEED_UPGRADE;
						handler.sendMessage(m);
					} else {
						Message m = Message.obtain();
						m.what = NEED_UPDATE_ZGB_NODE_INFARED;
						handler.sendMessage(m);
					}

				}

			} else {

				// 检测固件是否有更新
				if (DataUtil.hasNewVersion(firewareold, firewarenew, false)) {
					Message m = Message.obtain();
					m.what = NEED_UPDATE_ZGB;
					handler.sendMessage(m);

				} else if (DataUtil.hasNewVersion(zcbSoftV, zcbNewVersion, false)) {
					Message m = Message.obtain();
					m.what = NEED_UPDATE_WIFI;
					handler.sendMessage(m);

				} else {
					// 固件为最新版本，不需要升级
					Message m = Message.obtain();
					m.what = NO_NEED_UPGRADE;
					handler.sendMessage(m);
				}
			}
			break;

		case R.id.fireware_ignore_btn:

			if (null == nodeType) {
				// Stores a preference whose key joins the device mac with the offered version,
				// with the node type added for nodes, so the skip applies only to that exact
				// offer.
				LocalInfoUtil.saveValue(this, "update_device_" + dm.getMac() + firewarenew, "update_device_" + dm.getMac() + firewarenew, false);

			} else {

				LocalInfoUtil.saveValue(this, "update_device_" + dm.getMac() + firewarenew + nodeType, "update_device_" + dm.getMac() + firewarenew + nodeType, false);
			}

			Intent i = new Intent();
			i.putExtra("back", "ignore");
			// Result code 10 with back=ignore tells the caller that the offer was skipped. The
			// success paths use the same code with back=ok.
			setResult(10, i);
			finish();

			break;

		default:
			break;
		}

	}

	@Override
	public void doWhenTimeOut(IoSession session) {
		// A socket timeout ends the wait by closing the progress dialog. Timers already running
		// are left alone.
		if (null != dialgo) {
			dialgo.dismiss();
		}
		Toast.makeText(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
	}

	@Override
	public void receiveMsg(Object msg) {
		// Concatenating with "" turns a null reply into the string "null", so doBack always gets a
		// non-null string.
		doBack("" + msg);

	}

	@Override
	public void initHongMiHeader() {
		HMTitleUtil.setTitle(getResources().getString(R.string.updatefireware_tite), null, null, this);

	}

	@Override
	public void doReceive(Intent intent) {
		String msgBody = intent.getStringExtra("msgBody");
		doBack(msgBody);
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		doBack(event.msg);
	}

	/**
	 * Sorts a reply by its suffix and markers. Progress replies go straight to the handler with
	 * the body attached, and acknowledgements of a started operation schedule a repeating poll on
	 * checkStatusTimer.
	 */
	private void doBack(String msg) {
		msg = msg + "";
		// This suffix is tested before "fack", so ZCB replies never reach the Wi-Fi branch.
		if (msg.endsWith("ZCB_firmwareack")) {

			if (msg.contains("%check#")) {

				Message m = new Message();
				m.what = GET_ZGB_NUM;
				m.obj = msg;
				handler.sendMessage(m);

			} else {

				// The first ZCB acknowledgement (without "%check#") starts polling. Every matching
				// acknowledgement adds one more repeating task to the same timer.
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						if (isOpen) {
							LogUtil.logMsg(UpdateKitFirewareDetailActivity.this, "============checked==");
							Message m = new Message();
							m.what = NEED_CHECK_ZGB;
							handler.sendMessage(m);
						}
					}
				};

				if (null != checkStatusTimer && !isCheckStop) {
					// The first poll comes 3 seconds later, then one every 2 seconds, until the
					// timer is cancelled. Nothing is scheduled once isCheckStop is set.
					checkStatusTimer.schedule(task, 3000, 2000);
				}
			}

		} else {
			// Wi-Fi firmware replies: progress replies carry "%check#", and anything else is
			// treated as the start acknowledgement.
			if (msg.endsWith("fack")) {

				if (msg.contains("%check#")) {
					Message m = new Message();
					m.what = GET_WIFI_NUM;
					m.obj = msg;
					handler.sendMessage(m);
				} else {

					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							if (isOpen) {
								LogUtil.logMsg(UpdateKitFirewareDetailActivity.this, "============checked==");
								Message m = new Message();
								m.what = NEED_CHECK_WIFI;
								handler.sendMessage(m);
							}
						}
					};

					if (null != checkStatusTimer && !isCheckStop) {
						// The Wi-Fi stage polls faster, every 1 second after a 3-second delay.
						checkStatusTimer.schedule(task, 3000, 1000);
					}

				}

			} else {
				// These node branches need nodeType set, so gateway screens ignore zigbee replies.
				if (null != nodeType && msg.endsWith("%zigbeeack") && msg.contains("%operate#firmware")) {

					// 开始升级
					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							if (isOpen) {
								handler.sendEmptyMessage(NEED_UPDATE_ZGB_NODE);
							}
						}
					};
					if (null != checkStatusTimer && !isCheckStop) {
						checkStatusTimer.schedule(task, 3000, 2000);
					}

				} else if (null != nodeType && msg.endsWith("%zigbeeack") && msg.contains("%operate#check_progress")) {

					Message m = new Message();
					m.what = GET_ZGB_NODE_NUM;
					m.obj = msg;
					handler.sendMessage(m);

				} else {

					// Replies to the OpenfireService requests for IR and RF modules. The operate
					// id in the fourth %-field picks which poll to start.
					if (null != nodeType && msg.endsWith("%uack") && msg.contains("#update#")) {
						if (msg.contains("%operate#")) {

							// For example, "p%q%r%operate#3031#update#x%uack" gives fourth field
							// "operate#3031#update#x", and its second #-part is "3031". The ids
							// match those from getPlugOperateId.
							String operateId = msg.split("%")[3].split("#")[1];

							if ("3031".equals(operateId)) {
								// 开始升级
								TimerTask task = new TimerTask() {

									@Override
									public void run() {
										if (isOpen) {
											LogUtil.logMsg(UpdateKitFirewareDetailActivity.this, "============checked==");
											Message m = new Message();
											m.what = NEED_CHECK_IR;
											handler.sendMessage(m);
										}
									}
								};

								if (null != checkStatusTimer && !isCheckStop) {
									checkStatusTimer.schedule(task, 3000, 2000);
								}

							} else if ("3035".equals(operateId)) {
								TimerTask task = new TimerTask() {

									@Override
									public void run() {
										if (isOpen) {
											LogUtil.logMsg(UpdateKitFirewareDetailActivity.this, "============checked==");
											Message m = new Message();
											m.what = NEED_CHECK_RF;
											handler.sendMessage(m);
										}
									}
								};

								if (null != checkStatusTimer && !isCheckStop) {
									checkStatusTimer.schedule(task, 3000, 2000);
								}

							}

						} else if (msg.contains("%check#")) {
							// Progress replies for IR and RF modules go to GET_PLUG_NUM with the
							// body attached.
							Message m = new Message();
							m.what = GET_PLUG_NUM;
							m.obj = msg;
							handler.sendMessage(m);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Every device-directed command in this method goes to the gateway's JID, formed from its
		// mac and the XMPP server address.
		String toJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		Smart2Thread smartThread = null;
		Object obj = msg.obj;
		// A message without obj gives "null" here. Only the progress cases, which always attach
		// the reply body, parse it.
		String bodyStr = obj + "";

		switch (msg.what) {

		case NEED_UPDATE_ZGB:// 检测到需要更新ZGB

			if (null != dialgo) {
				dialgo.dismiss();
			}

			AlertUtil.showDialog(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.detect_new_firmware_1222) + getResources().getString(R.string.update_ts_isok),
					doZGBUpdate);

			break;

		case NEED_UPDATE_ZGB_MINI_K:// 小微（zigbee模块）检测到新版本

			if (null != dialgo) {
				dialgo.dismiss();
			}

			AlertUtil.showDialog(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.detect_new_firmware_1222) + getResources().getString(R.string.update_ts_isok),
					doZGBNodeUpdate);

			break;

		case NEED_UPDATE_ZGB_NODE_FIRE_K:// 小微（Infared模块）检测到新版本
			if (null != dialgo) {
				dialgo.dismiss();
			}

			AlertUtil.showDialog(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.detect_new_firmware_1222) + getResources().getString(R.string.update_ts_isok),
					doZGBNodeUpdate);

			break;

		case NEED_UPDATE_ZGB_NODE_INFARED:

			if (null != dialgo) {
				dialgo.dismiss();
			}

			AlertUtil.showDialog(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.detect_new_firmware_1222) + getResources().getString(R.string.update_ts_isok),
					doZGBNodeUpdate);

			break;

		// Unlike the other confirm cases, this one leaves any current dialog open. doWIFIUpdate
		// then reuses it if it is still showing.
		case NEED_UPDATE_WIFI:

			AlertUtil.showDialog(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.detect_new_firmware_1222) + getResources().getString(R.string.update_ts_isok),
					doWIFIUpdate);

			break;

		case NO_NEED_UPGRADE:

			Toast.makeText(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.update_nonew_version), Toast.LENGTH_LONG).show();

			break;

		case NEED_CHECK_ZGB: // 检测ZGB是否升级成功

			// The status query uses the pwd from the extras. Its reply comes back through doBack
			// as a "%check#" ZCB reply.
			String cmd8 = "wan_phone%" + phoneMac + "%" + pwd + "%check%ZCB_firmware";
			smartThread = new Smart2Thread(cmd8, toJid, UpdateKitFirewareDetailActivity.this, "", null, null, "", minaHandler);
			smartThread.start();
			break;

		case NEED_CHECK_WIFI:
			String cmd7 = "wan_phone%" + phoneMac + "%" + pwd + "%check%firmware";
			smartThread = new Smart2Thread(cmd7, toJid, UpdateKitFirewareDetailActivity.this, "", null, null, "", minaHandler);
			smartThread.start();

			break;

		// IR and RF polls share one query. The module kind is carried by the operate id that
		// getPlugOperateId picks.
		case NEED_CHECK_IR:
			checkPlugUpgrade();

			break;
		case NEED_CHECK_RF:
			checkPlugUpgrade();
			break;

		case NEED_UPDATE_ZGB_NODE:

			checkNodeUpgrade();

			break;

		case GET_ZGB_NODE_NUM:

			// Example body "a%b%c%operate#check_progress#type#addr#45%zigbeeack": the fourth field
			// splits on "#" into five parts, and part 4 is the progress "45". Shorter replies are
			// ignored.
			String[] array = bodyStr.split("%");

			if (array.length > 3) {

				if (array[3].split("#").length > 4) {

					String progress = array[3].split("#")[4];

					// "none" means nothing to report yet. The reply is dropped without touching
					// the counter.
					if ("none".equals(progress)) {

						break;

					} else if ("fail".equals(progress)) {

						// 升级失败
						if (null != dialgo && dialgo.isShowing()) {
							// 结束升级操作
							dialgo.dismiss();
						}

						// On failure, polling stops for good until the next update tap resets
						// isCheckStop and the timer.
						isCheckStop = true;
						if (null != checkStatusTimer) {
							checkStatusTimer.cancel();
						}

						ToastUtils.showShort(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.updating_fail_307));

						break;

					} else if (progress.equals("0.0")) {

						// A progress of "0.0" makes sure a dialog is visible and counts toward the
						// timeout.
						if (null == dialgo || !dialgo.isShowing()) {
							dialgo = ShowDialogUtil.showSuperProgressDiaglog(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.title_alert),
									getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {
										@Override
										public void onTimeOut(SuperProgressDialog dialog) {

										}
									});
						}

						index_0++;
					}

					// The 21st zero reply abandons the upgrade. With polls every 2 seconds that is
					// roughly 40 seconds of no progress.
					if (index_0 > 20) {
						if (null != dialgo) {
							dialgo.dismiss();
						}

						isCheckStop = true;
						if (null != checkStatusTimer) {
							checkStatusTimer.cancel();
						}

						index_0 = 0;

						Toast.makeText(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.request_timed_out_1166), Toast.LENGTH_LONG).show();

					} else {

						if (!"ok".equals(progress)) {
							// Any other value is shown as a percentage, for example "45" becomes a
							// message ending in "45%".
							obj = getResources().getString(R.string.kit_node_upgrade) + getResources().getString(R.string.completed_1214) + progress + "%";

							if (null == dialgo) {
								dialgo = ShowDialogUtil.showSuperProgressDiaglog(UpdateKitFirewareDetailActivity.this, null, obj + "", 2000000, new SuperProgressDialog.OnTimeOutListener() {
									@Override
									public void onTimeOut(SuperProgressDialog dialog) {
										ToastUtils.showShort(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.request_timed_out_1166));
									}
								});
							}
							dialgo.setMessage(obj + "");
						} else if ("ok".equals(progress)) {

							// "ok" stops polling, shows a restarting message, and schedules the
							// finish 30 seconds later so the node can reboot first.
							isCheckStop = true;

							dialgo.setMessage(getResources().getString(R.string.device_is_on_restarting_342));

							if (null != checkStatusTimer) {
								checkStatusTimer.cancel();
							}

							finishDelayTimer = new Timer();

							TimerTask task = new TimerTask() {

								@Override
								public void run() {
									if (isOpen) {
										Message m = new Message();
										m.what = 555;
										handler.sendMessage(m);
									}

								}
							};

							finishDelayTimer.schedule(task, 30000);

						}
					}

				}

			}

			break;

		case GET_PLUG_NUM:

			String[] deviceArray = bodyStr.split("%");

			// The plug reply puts progress in part 3 of the fourth field. For example,
			// "p%q%r%check#update#id#60%uack" yields "60". The code assumes the reply has at least
			// four %-fields.
			if (deviceArray[3].split("#").length > 3) {

				String progress = deviceArray[3].split("#")[3];
				if ("none".equals(progress)) {

					break;

				} else if ("fail".equals(progress)) {

					// 升级失败
					if (null != dialgo && dialgo.isShowing()) {
						// 结束升级操作
						dialgo.dismiss();
					}

					isCheckStop = true;
					if (null != checkStatusTimer) {
						checkStatusTimer.cancel();
					}

					ToastUtils.showShort(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.updating_fail_307));

					break;

				} else if (progress.equals("0")) {

					if (null == dialgo || !dialgo.isShowing()) {
						dialgo = ShowDialogUtil.showSuperProgressDiaglog(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.title_alert),
								getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {
									@Override
									public void onTimeOut(SuperProgressDialog dialog) {

									}
								});
					}

					index_0++;

				}

				if (index_0 > 20) {
					if (null != dialgo) {
						dialgo.dismiss();
					}

					isCheckStop = true;
					if (null != checkStatusTimer) {
						checkStatusTimer.cancel();
					}

					index_0 = 0;

					Toast.makeText(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.request_timed_out_1166), Toast.LENGTH_LONG).show();

				} else {

					if (!"ok".equals(progress)) {
						obj = getResources().getString(R.string.completed_1214) + progress + "%";

						// The percentage is shown only if a dialog exists. No new dialog is
						// created on this path.
						if (dialgo != null) {
							dialgo.setMessage(obj + "");
						}
					} else if ("ok".equals(progress)) {

						// Plug upgrades finish right away on "ok", with no restart delay, and
						// return back=ok with result code 10.
						isCheckStop = true;

						dialgo.setMessage(getResources().getString(R.string.upgrade_completed_1217));

						if (null != checkStatusTimer) {
							checkStatusTimer.cancel();
						}

						dialgo.dismiss();

						Toast.makeText(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.upgrade_completed_1217), Toast.LENGTH_LONG).show();

						Intent i = new Intent();
						i.putExtra("back", "ok");
						setResult(10, i);
						finish();

					}
				}

			}

			break;

		case GET_ZGB_NUM: // 获取固件升级进度（zigbee）

			// Example body "a%b%c%check#37%ZCB_firmwareack" gives fourth field "check#37", so the
			// progress is "37".
			String[] zgb = bodyStr.split("%");

			String progressZgb = zgb[3].split("#")[1];// 升级进度

			if (progressZgb.equals("0")) {
				index_0++;
			}

			// 超时
			if (index_0 > 20) {
				if (null != dialgo) {
					dialgo.dismiss();
				}

				isCheckStop = true;
				if (null != checkStatusTimer) {
					checkStatusTimer.cancel();
				}
				index_0 = 0;

				Toast.makeText(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.request_timed_out_1166), Toast.LENGTH_LONG).show();

				break;
			}

			// Without a dialog there is nothing to update. The counter and timeout check above
			// still run.
			if (null == dialgo)
				break;

			LogUtil.logMsg(UpdateKitFirewareDetailActivity.this, "sssssssssssssss=== " + progressZgb + " ====" + dialgo);
			if (!"ok".equals(progressZgb)) {
				// The "1/2" prefix appears when the firmware version comparison says a second
				// stage will follow.
				if (DataUtil.hasNewVersion(firewareold, firewarenew, false)) {
					obj = getResources().getString(R.string.completed_1214) + "1/2  " + progressZgb + "%";
				} else {
					obj = getResources().getString(R.string.completed_1214) + progressZgb + "%";
				}

				dialgo.setMessage(obj + "");

			}

			// On the first "ok" of the ZCB stage, polling stops. The next step depends on whether
			// a kit.bin stage is still needed.
			if (progressZgb.equals("ok") && null != dialgo && !isZGBUpdateBackOK) {
				isZGBUpdateBackOK = true;
				isCheckStop = true;

				if (null != checkStatusTimer) {
					checkStatusTimer.cancel();
				}

				// Second stage: the counter is reset and a new timer is made so the Wi-Fi polls
				// can be scheduled. isCheckStop is cleared later in SEND_WIFI_UPDATE, after the
				// stale ZCB polls can no longer schedule.
				if (DataUtil.hasNewVersion(firewareold, firewarenew, false)) {
					isCheckStop = true;
					index_0 = 0;
					checkStatusTimer = new Timer();
					Message m = Message.obtain();
					m.what = SEND_WIFI_UPDATE;
					handler.sendMessage(m);
				} else {
					// Single stage: the device restarts, and the screen finishes after 30 seconds.
					isCheckStop = true;
					dialgo.setMessage(getResources().getString(R.string.device_is_on_restarting_342));

					if (null != checkStatusTimer) {
						checkStatusTimer.cancel();
					}

					finishDelayTimer = new Timer();

					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							if (isOpen) {
								Message m = new Message();
								m.what = 555;
								handler.sendMessage(m);
							}

						}
					};

					finishDelayTimer.schedule(task, 30000);
				}
			}

			break;

		case GET_WIFI_NUM: // 获取固件升级进度（Wi-Fi）

			String[] wifi = bodyStr.split("%");

			// Wi-Fi progress uses the same layout as the ZCB reply: the second #-part of the
			// fourth %-field.
			String progressWifi = wifi[3].split("#")[1];// 升级进度

			if (progressWifi.equals("0")) {
				index_0++;
			}

			// 超时
			if (index_0 > 4) {
				if (null != dialgo) {
					dialgo.dismiss();
				}
				isCheckStop = true;
				if (null != checkStatusTimer) {
					checkStatusTimer.cancel();
				}
				index_0 = 0;

				Toast.makeText(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.request_timed_out_1166), Toast.LENGTH_LONG).show();

				break;
			}

			if (null == dialgo)
				break;

			LogUtil.logMsg(UpdateKitFirewareDetailActivity.this, "wwwwwwwwwwwwwww=== " + progressWifi + " ====" + dialgo);
			if (!"ok".equals(progressWifi)) {
				if (DataUtil.hasNewVersion(firewareold, firewarenew, false)) {
					// "2/2" marks the kit.bin stage of a two-stage upgrade.
					obj = getResources().getString(R.string.completed_1214) + "2/2  " + progressWifi + "%";
				} else {
					obj = getResources().getString(R.string.completed_1214) + progressWifi + "%";
				}

				dialgo.setMessage(obj + "");
			}

			// The Wi-Fi "ok" always ends the upgrade with the restart message and a 30-second
			// delayed finish.
			if (progressWifi.equals("ok") && null != dialgo && !isWIFIUpdateBackOK) {
				isWIFIUpdateBackOK = true;
				isCheckStop = true;

				dialgo.setMessage(getResources().getString(R.string.device_is_on_restarting_342));

				if (null != checkStatusTimer) {
					checkStatusTimer.cancel();
				}

				finishDelayTimer = new Timer();

				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						if (isOpen) {
							Message m = new Message();
							m.what = 555;
							handler.sendMessage(m);
						}

					}
				};

				finishDelayTimer.schedule(task, 30000);
			}

			break;

		case SEND_WIFI_UPDATE: // 发送指令给固件进行wi-Fi固件升级

			// Polling is allowed again, so the acknowledgement of this command can schedule Wi-Fi
			// polls on the timer created just before.
			isCheckStop = false;

			// A new dialog is made only when one exists but has been hidden. A null dialgo stays
			// null.
			if (null != dialgo && !dialgo.isShowing()) {
				dialgo = ShowDialogUtil.showSuperProgressDiaglog(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.title_alert),
						getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {
							@Override
							public void onTimeOut(SuperProgressDialog dialog) {

							}
						});
			}

			// An extra path segment is added only when both the XMPP server and the MINA host
			// equal the alternate host constant. The trailing "%firmware" becomes the command's
			// operator field.
			String httpUrl = "http://www.vendor-cloud.example" + (CommonMap.XMPPSERVERADDRESS.equals("alt-cloud.example") && CommonMap.MINAHOST.equals("alt-cloud.example") ? "/alt-cloud" : "") + "/kit/kit.bin%firmware";

			// Sends the kit.bin address to the gateway using the stored device password.
			String cmd9 = "wan_phone%" + phoneMac + "%" + dm.getPassword() + "%" + httpUrl;
			smartThread = new Smart2Thread(cmd9, toJid, UpdateKitFirewareDetailActivity.this, "", null, null, "", minaHandler);
			smartThread.start();
			break;

		case 555:// 说明升级完成了，返回WIFI列表
			if (null != finishDelayTimer) {
				finishDelayTimer.cancel();
			}

			// Success is reported only if a progress dialog exists. Otherwise the delayed finish
			// does nothing but cancel its timer.
			if (null != dialgo) {
				dialgo.dismiss();

				Toast.makeText(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.upgrade_completed_1217), Toast.LENGTH_LONG).show();

				Intent i = new Intent();
				i.putExtra("back", "ok");
				setResult(10, i);
				finish();
			}

			break;

		}

		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}

	/**
	 * 弹框提示去更新ZGB
	 */
	private DialogInterface.OnClickListener doZGBUpdate = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface v, int which) {

			dialgo = ShowDialogUtil.showSuperProgressDiaglog(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(SuperProgressDialog dialog) {

				}
			});
			// Not cancelable, so the user cannot dismiss the dialog that every later progress step
			// relies on.
			dialgo.setCancelable(false);

			String hostStr = "";
			// hostStr is empty, so the address is the fixed zigbee image path with no alternate
			// segment.
			String downUrl = "http://www.vendor-cloud.example" + hostStr + "/kit/zigbee/zcb.bin";// zicbee最新版本店家的URL

			// WAN_PHONE, mac, pwd, URL, OPERATORTYPE
			String cmd3 = "wan_phone%" + phoneMac + "%" + dm.getPassword() + "%" + downUrl + "%ZCB_firmware";// 要发送的指令
			String toJid2 = mac + "@" + CommonMap.XMPPSERVERADDRESS;// 要发送的智能设备JID
			Smart2Thread smartThread = new Smart2Thread(cmd3, toJid2, UpdateKitFirewareDetailActivity.this, "", null, null, "", minaHandler);
			smartThread.start();

		}
	};
	/**
	 * Confirm listener shared by the minik, IR and RF node paths. It opens a cancelable dialog and
	 * starts the node upgrade through OpenfireService.
	 */
	private DialogInterface.OnClickListener doZGBNodeUpdate = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface v, int which) {

			dialgo = ShowDialogUtil.showSuperProgressDiaglog(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(SuperProgressDialog dialog) {

				}
			});

			dialgo.setCancelable(true);

			startUpgradePlug();
		}
	};

	private DialogInterface.OnClickListener doPlugUpdate = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface v, int which) {

			dialgo = ShowDialogUtil.showSuperProgressDiaglog(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(SuperProgressDialog dialog) {

				}
			});

			dialgo.setCancelable(true);

			startUpgradePlug();
		}
	};

	/**
	 * Re-enables polling and sends request code 4 with the module's operate id. The reply arrives
	 * in doBack as a "%uack" with "#update#".
	 */
	private void startUpgradePlug() {

		isCheckStop = false;

		if (openFireService == null) {
			openFireService = new OpenfireService(this, phoneMac, dm, deviceNodeModel);
		}

		openFireService.requestOpenfire(4, getPlugOperateId());

	}

	/**
	 * Maps the stored node type to the operate id sent to OpenfireService: "3035" for rf_module
	 * and "3031" for ir_module. Any other type, including minik_zigbee, gets an empty string.
	 */
	private String getPlugOperateId() {

		String operateId = "";

		if (null != deviceNodeModel) {
			if ("rf_module".equals(deviceNodeModel.getNodeType())) {
				operateId = "3035";
			} else if ("ir_module".equals(deviceNodeModel.getNodeType())) {
				operateId = "3031";
			}
		}

		return operateId;

	}

	/**
	 * Confirm listener for a kit.bin upgrade, used both on its own and from the NEED_UPDATE_WIFI
	 * case. It reuses a dialog that is still showing instead of opening a second one.
	 */
	private DialogInterface.OnClickListener doWIFIUpdate = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface v, int which) {

			if (null == dialgo || !dialgo.isShowing()) {

				LogUtil.logMsg(UpdateKitFirewareDetailActivity.this, "=======dialgo395");

				dialgo = ShowDialogUtil.showSuperProgressDiaglog(UpdateKitFirewareDetailActivity.this, getResources().getString(R.string.title_alert),
						getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {
							@Override
							public void onTimeOut(SuperProgressDialog dialog) {

							}
						});
				// Only the gateway path locks the dialog. Node paths leave it cancelable.
				if (null == nodeType) {
					dialgo.setCancelable(false);
				}
			}

			String httpUrl = "http://www.vendor-cloud.example" + (CommonMap.XMPPSERVERADDRESS.equals("alt-cloud.example") && CommonMap.MINAHOST.equals("alt-cloud.example") ? "/alt-cloud" : "") + "/kit/kit.bin%firmware";// WIFI最新版本店家的URL

			// WAN_PHONE, mac, pwd, URL, OPERATORTYPE
			String cmd2 = "wan_phone%" + phoneMac + "%" + dm.getPassword() + "%" + httpUrl;// 要发送的指令
			String toJid2 = mac + "@" + CommonMap.XMPPSERVERADDRESS;// 要发送的智能设备JID

			Smart2Thread smartThread2 = new Smart2Thread(cmd2, toJid2, UpdateKitFirewareDetailActivity.this, "", null, null, "", minaHandler);
			smartThread2.start();
		}
	};

	private void checkPlugUpgrade() {
		// Request code 5 queries progress for the same operate id that code 4 started. Progress
		// comes back as a "%check#" "%uack" reply.
		openFireService.requestOpenfire(5, getPlugOperateId());
	}

	private void checkNodeUpgrade() {

		// Queries the node's progress by node type and short address. The reply ends in
		// "%zigbeeack" with "%operate#check_progress" and goes to GET_ZGB_NODE_NUM.
		String cmd5 = "wan_phone%" + phoneMac + "%" + pwd + "%" + "operate#check_progress#" + nodeType + "#" + nodeShortAddress + "%zigbee";
		String toJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;// 要发送的智能设备JID
		// Unlike the gateway commands, this one passes no MinaHandler, so its reply is expected
		// through the intent or XMPP routes into doBack.
		Smart2Thread smartThread = new Smart2Thread(cmd5, toJid, UpdateKitFirewareDetailActivity.this, "", null, null, "", null);
		smartThread.start();
	}
}
