/*
 * Builds and saves one scene: an ordered list of tasks (delays, device actions, remote-control
 * records) plus the trigger condition that runs it. Task rows live as maps in aboveList. In update
 * mode they are loaded from the scene tables; after that they change through pickers, dialogs and
 * child activities whose results come back in onActivityResult. Saving writes SceneModel and
 * SceneDetailModel rows through FinalDb. For a non-manual trigger it then fills the placeholder
 * tokens of the static linakgeCMD template built by saveSceneBackTimer and sends it with
 * Smart2Thread. The reply reaches receiveMsg, doSaveBack turns it into a Handler message, and
 * handleMessage stores the linkage rows, may resend the push flag over MINA, and finishes.
 */
package com.brilavel.smartknorns.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.AddSceneAboveListNewAdapter;
import com.brilavel.smartknorns.adapter.SceneDataAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LinkAgeTrigNumUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.MyTimePickerDialog;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimePicker;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DoorbellNodeDao;
import com.brilavel.smartknorns.database.dao.DoorbellSoundDao;
import com.brilavel.smartknorns.database.dao.KCameraPresetPointDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.LinkageDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartknorns.database.model.DoorbellSoundModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.KcameraPresetPointModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * Acts as its own Handler.Callback, so worker threads and network callbacks post message codes
 * that handleMessage then runs on the main thread. As MinaListener it takes the replies to
 * Smart2Thread sends. As OnTouchListener it drives the hold-to-repeat step buttons of the custom
 * light popup.
 */
public class SceneDetailNewActivity extends RootActivity implements View.OnClickListener, Handler.Callback,
		MinaListener, MinaResponseTimeOutListener, View.OnTouchListener {

	private TextView linkage_title, linkage_detail, linkage_repeat;
	private ImageView linkage_img, linkage_virtual_img;
	private ListView scene_list;
	private SceneDataAdapter la;
	private EditText scene_title;
	/**
	 * Either "add" or "update", taken from the launching intent. In "add" mode, leaving without
	 * saving deletes the draft scene rows. Several success paths switch it to "update", so a later
	 * back press keeps the saved rows.
	 */
	private String type;
	private SwitchButton scene_linkage_push_msg;
	/**
	 * Anchor view for showing the custom light popup at the centre; tapping it also clears the row
	 * selection in the task list.
	 */
	private LinearLayout linearLayout;// 基准
	private FinalDb db;
	private Handler handler;
	/**
	 * Task rows re-read from the database after each save. getDeviceMac and the action command
	 * read them, so they must be refreshed after doSaveScene rewrites the rows.
	 */
	private List<SceneDetailModel> detailModels;
	/**
	 * Row maps for scene_list, rebuilt by getSceneDetailData on every resume.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Placeholder tokens inside linakgeCMD. saveSceneBackTimer writes them into the template, and
	 * doSave replaces each one with the real action message, trigger number, linkage number,
	 * device MAC and password before sending.
	 */
	public static final String linkageSendMSG = "%linkageSendMSGForSave%";// 条件指令在此
	private RelativeLayout linkage_detail_layout;// 联动详细
	private String sceneId;
	private SceneModel sceneModel;
	private LinkageModel linkageModel;
	private String deviceMac;
	private String devicePwd;
	private String trignum = "";
	public static final String linkageTrignum = "%linkageTrinumForSave%";
	public static final String linkageNum = "%linkageNumForSave%";
	public static final String linkageMac = "%linkageMacForSave%";
	public static final String linkagePwd = "%linkagePwdForSave%";
	/**
	 * Static pointer to the newest instance, set in onCreate and used as the Toast context in
	 * doSave.
	 */
	public static SceneDetailNewActivity SceneDetailNewActivity_2 = null;
	/**
	 * Shared linkage command. Empty means no condition command is pending: the back button then
	 * leaves without asking, and doSave takes its manual or local-only branch. Cleared in
	 * onCreate. After a send it keeps the new conditions, which handleMessage parses on success.
	 */
	public static String linakgeCMD = "";
	public static String oldCMD = "";
	/**
	 * Trigger kind, "manually" by default and whenever the extra is empty. The other values the
	 * code checks are timer, body, temp, hum, lum, magnetometer, deviceState, rf, plc, doorbell,
	 * gas and doorlock; each one picks an icon and a condition builder.
	 */
	private String dotype = "manually";
	private String delay = "nothave";
	public Button addTask, addDelay;
	private List<LinkageDetailModel> linkageDetailModels;
	/**
	 * Set to 1 after a temperature condition and 2 after a humidity one. It is kept as a field, so
	 * a trigger of another kind reuses whatever value the last call left.
	 */
	private int ishum = 1;
	/**
	 * Linkage flags read when the screen opens and copied into the LinkageModel rebuilt after a
	 * successful save. needPushTemp is also compared with the push switch to decide whether the
	 * push flag must be sent again.
	 */
	private String isDoTemp;
	private String needPushTemp;// 消息推送
	/**
	 * Index where a task returned by the task picker is inserted or replaced. The add-task button
	 * sets it to the list size; tapping a row sets it to that row.
	 */
	private int currentIndex = 0;
	/**
	 * "add" appends a new row. Any other value makes the pickers, dialogs and record results
	 * replace the row at operationIndex instead.
	 */
	public String operationType = "add";// 新增任务，修改操作
	public int operationIndex = 0;// 修改操作时操作选项index
	private AddSceneAboveListNewAdapter aboveAdapter = null;
	private ListView aboveListView;
	/**
	 * The scene's tasks in display order. Every map has an Integer "type", and the other keys
	 * depend on it: hour/minute/second for type 1, mac/isNew/status/deviceName/action for device
	 * types, and controlId plus groupString or recordIdx for remote types.
	 */
	private List<Map<String, Object>> aboveList = new ArrayList<Map<String, Object>>();
	/**
	 * Row being edited through clickList; saveBulbTask copies its mac, status and title into the
	 * row it builds.
	 */
	private Map<String, Object> selectAboveMap;
	/**
	 * Screen width in pixels, handed to the task adapter whenever a row is selected.
	 */
	private int aboveWidth = 0;
	private CheckBox val1_cbo, val2_cbo, delete_cbo;
	private ImageButton val1_subbtn, val1_addbtn, val2_subbtn;
	private TextView linkage_delete_title, linkage_ok, linkage_cancel, linkage_pop_title, linkage_val1_title,
			linkage_val2_title, linkage_val1_text, linkage_val2_text;
	private RelativeLayout linkage_ok_layout, linkage_cancel_layout;
	private MinaHandler minaHandler;
	/**
	 * Scene name when the screen opened. If the name differs after a save, the push flag is sent
	 * again so the server gets the new name.
	 */
	private String oldSceneName = "";
	private boolean isNeedSavePush;
	/**
	 * Label arrays and current indices for the custom light popup. handleMessage keeps each index
	 * between 0 and its array length minus one.
	 */
	private String[] ctpStr, lumStr;
	private int tempNum1, tempNum2;
	private PopupWindow linkagePop;
	/**
	 * Sleep in milliseconds between repeated steps while a popup button is held.
	 */
	private int accelerationVal;
	private String[] soundArr;
    /**
     * Preset points for a type 63 task. The dialog choice index points into this list and into
     * nameList at the same time.
     */
    List<KcameraPresetPointModel> kcameraPresetPointModelList;
	String[] nameList  = null;
	private boolean isShowHint;//文字提示，判断是否有修操作
	private boolean isChangeDelay;//文字提示，判断延时修改
	/**
	 * True between onStart and onStop; handleMessage ignores every message while it is false.
	 */
	private boolean isActivityOpen;
	/**
	 * Set when the condition detail screen returns. From then on saveSceneBackTimer returns at
	 * once and leaves linakgeCMD as that screen left it.
	 */
	private boolean isLinkageDetailBack;
	private SuperProgressDialog myDialog;
	/**
	 * Volatile because the step thread reads both fields while the main thread changes them.
	 */
	private volatile boolean isTouchDown; // acceleration
	private volatile Thread stepThread;

	/**
	 * Binds the header, task list, trigger row and push switch. The switch listener sends the
	 * inverted push flag to the server, and the reply, or the lack of one, sets the switch through
	 * message 2122.
	 */
	private void initView() {
		// 头部标题
		super.initCommonHeader();
		commonheadertitle.setText(getResources().getString(R.string.addScene));
		commonheadertitle.requestFocus();
		commonheaderrightbtn.setBackgroundResource(0);// 右按钮背景
		commonheaderrightbtn.setText(getResources().getString(R.string.complete));// 右按钮文字
		commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));// 右按钮文字颜色
		commonheaderrightbtn.setOnClickListener(this);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(this);

		// 联动
		linkage_detail_layout = (RelativeLayout) findViewById(R.id.linkage_detail_layout);
		linkage_detail_layout.setOnClickListener(this);
		aboveListView = (ListView) findViewById(R.id.scene_list);
		addTask = (Button) findViewById(R.id.addtask);
		addDelay = (Button) findViewById(R.id.adddelay);
		addTask.setOnClickListener(this);
		addDelay.setOnClickListener(this);
		linearLayout = (LinearLayout) findViewById(R.id.scene_control_title_bg);
		linearLayout.setOnClickListener(this);
		aboveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already selected does nothing. Any other tap selects
				// that row, marks the scene as edited and makes it the insert position.
				if (aboveAdapter.getCurrentIndex() == position) {
					return;
				} else {
					isShowHint = true;//文字提示，选择操作
					currentIndex = position;
					aboveAdapter.setCurrentIndex(position);
					aboveAdapter.setMLength(aboveWidth);
					aboveAdapter.notifyDataSetChanged();
				}
			}
		});
		scene_title = (EditText) findViewById(R.id.scene_title);// 场景名
		linkage_title = (TextView) findViewById(R.id.linkage_title);// 手动/温度来源
		linkage_detail = (TextView) findViewById(R.id.linkage_detail);// 温度条件
		linkage_repeat = (TextView) findViewById(R.id.linkage_repeat);

		// 图片
		linkage_img = (ImageView) findViewById(R.id.linkage_img);
		linkage_virtual_img = (ImageView) findViewById(R.id.linkage_virtual_img);// M版型号图片
		scene_list = (ListView) findViewById(R.id.scene_list);// 任务list
		scene_linkage_push_msg = (SwitchButton) findViewById(R.id.scene_linkage_push_msg);// 消息推送
		scene_linkage_push_msg.setOnChangedListener(new SwitchButton.OnChangedListener() {

			@Override
			public void OnChanged(SwitchButton switchButton, boolean CheckState) {
				// A manual scene has no push, so message 2122 with "n" puts the switch back to
				// off.
				if ("manually".equals(dotype)) {
					Toast.makeText(SceneDetailNewActivity.this,
							getResources().getString(R.string.manual_start_has_no_push_function_905),
							Toast.LENGTH_LONG).show();
					Message msg = new Message();
					msg.what = 2122;
					msg.obj = "n";
					handler.sendMessage(msg);
				} else {
					// Without a stored linkage for this scene nothing is sent, and the switch
					// stays where the user moved it.
					final LinkageModel lm = LinkageDao.getLinkageBySearch(SceneDetailNewActivity.this,
							"sceneId='" + sceneId + "'");
					if (lm == null) {
						return;
					}
					// 12-second progress dialog. On timeout the switch is reset to the stored flag
					// through message 2122.
					myDialog = ShowDialogUtil.showSuperProgressDiaglog(SceneDetailNewActivity.this,
							getResources().getString(R.string.title_alert),
							getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
								@Override
								public void onTimeOut(SuperProgressDialog myd) {
									String oKCallbackStr = lm.getNeedPush();
									Message msg = new Message();
									msg.what = 2122;
									msg.obj = oKCallbackStr;
									handler.sendMessage(msg);

									Toast.makeText(SceneDetailNewActivity.this,
											"" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
											.show();
									return;
								}
							});
					if (LinkageUtil.isNullLinkageInfo(lm)) {
						if (myDialog != null) {
							myDialog.dismiss();
						}
						return;
					}
					String macTemp = lm.getLinkageNum();
					String needPush = lm.getNeedPush();
					// The sent flag is the opposite of the stored one: "y" becomes "n", while "n",
					// any other value and null all become "y".
					String temp;
					if (needPush != null) {
						if (needPush.equals("y")) {
							temp = "n";
						} else {
							temp = "y";
						}
					} else {
						temp = "y";
					}
					// sceneId must be numeric here. If the scene row is gone the send stops and
					// the progress dialog runs to its timeout.
					sceneModel = SceneDao.getSceneById(SceneDetailNewActivity.this, Integer.parseInt(sceneId));
					if (sceneModel == null) {
						return;
					}
					String imeiCode = NetUtil.getMacAddress(SceneDetailNewActivity.this);
					// Device id used in the message: colons become hyphens and letters become
					// lower case, so "AA:BB:CC" turns into "aa-bb-cc".
					imeiCode = imeiCode.replaceAll(":", "-").toLowerCase();
					// Fields are joined by "%": "wan", the linkage number, the new flag, the scene
					// name (the typed name, or the stored one when the box is empty), the device
					// id, and the "linkage_needPush" tag.
					String sendMsg = "wan" + "%" + macTemp + "%" + temp + "%"
							+ (("" + scene_title.getText()).equals("") ? sceneModel.getSceneName()
									: "" + scene_title.getText()) + "%" + imeiCode + "%linkage_needPush";
					try {
						// The body is Base64-encoded and prefixed with "saveIsLinkageNeedPush:".
						// The reply comes back Base64-encoded as well and is decoded as UTF-8
						// below.
						String cmd = "saveIsLinkageNeedPush" + ":" + Base64Util.encode(sendMsg);
						MinaUtil.sendMsg(new MinaHandler(new MinaListener() {
							@Override
							public void receiveMsg(Object message) {
								String oKCallbackStr = message + "";
								byte[] bytes64 = Base64Util.decode(oKCallbackStr);
								try {
									oKCallbackStr = new String(bytes64, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								// "fail" posts 1111, which shows a timeout toast. A reply
								// containing "linkage_push_ack" carries the new flag as its third
								// %-separated field; that flag is saved to the linkage row and
								// applied to the switch. For "a%b%y" the field is "y". Other
								// replies are ignored.
								if (oKCallbackStr.equals("fail")) {
									Message msg = new Message();
									msg.what = 1111;
									handler.sendMessage(msg);
								} else if (oKCallbackStr.contains("linkage_push_ack")) {
									if (myDialog != null) {
										myDialog.dismiss();
									}

									LinkageModel lm = LinkageDao.getLinkageBySearch(SceneDetailNewActivity.this,
											"sceneId='" + sceneId + "'");
									// 判断是否需要推送
									String needPush = oKCallbackStr.split("%")[2];
									// 保存
									lm.setNeedPush(needPush);
									LinkageDao.updateLinkage(SceneDetailNewActivity.this, lm);

									String oKCallbackStr_sec = oKCallbackStr.split("%")[2];
									Message msg = new Message();
									msg.what = 2122;
									msg.obj = oKCallbackStr_sec;
									handler.sendMessage(msg);
								}
							}
						}, new MinaResponseTimeOutListener() {
							@Override
							public void doWhenTimeOut(IoSession session) {
								if (myDialog != null) {
									myDialog.dismiss();
								}

								Toast.makeText(SceneDetailNewActivity.this,
										getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
								return;
							}
						}, false), cmd);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Reads type and dotype from the intent. In update mode it loads the scene into aboveList,
	 * giving each device task a live status, then derives the trigger title, detail and repeat
	 * texts from the linkage detail rows. The trigger checks are separate ifs: a later match
	 * overwrites title, icon and trignum, while detail mostly accumulates.
	 */
	private void initData() {
		Bundle bd = new Bundle();
		Bundle extras = getIntent().getExtras();
		type = extras.getString("type");
		dotype = extras.getString("dotype");
		if (dotype == null || dotype.equals("")) {
			dotype = "manually";
		}
		if ("update".equals(type)) {
			linkage_detail_layout.setVisibility(View.VISIBLE);
			sceneId = extras.getString("sceneId");
			// In update mode the extras must carry a numeric sceneId for an existing scene; the
			// scene name seeds both the edit box and oldSceneName.
			sceneModel = SceneDao.getSceneById(this, Integer.parseInt(sceneId));
			oldSceneName = sceneModel.getSceneName();
			scene_title.setText(sceneModel.getSceneName());
			List<SceneDetailModel> models = db.findAllByWhere(SceneDetailModel.class, "sceneId=" + Integer.parseInt(sceneId));
			for (SceneDetailModel sceneDetailModel : models) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", sceneDetailModel.getTitle());
				map.put("type", sceneDetailModel.getType());
				if (sceneDetailModel.getType() == 1) {
					map.put("hour", sceneDetailModel.getHour());
					map.put("minute", sceneDetailModel.getMinute());
					map.put("second", sceneDetailModel.getSecond());
				} else if (sceneDetailModel.getType() == 2 || sceneDetailModel.getType() == 3 || sceneDetailModel.getType() == 14
						|| sceneDetailModel.getType() == 15 || sceneDetailModel.getType() == 16 || sceneDetailModel.getType() == 17
						|| sceneDetailModel.getType() == 18 || sceneDetailModel.getType() == 19 || sceneDetailModel.getType() == 20
						|| sceneDetailModel.getType() == 21 || sceneDetailModel.getType() == 60
            || sceneDetailModel.getType() == 61 || sceneDetailModel.getType() == 62
            || sceneDetailModel.getType() == 71 || sceneDetailModel.getType() == 63 || sceneDetailModel.getType() == 65) {
					map.put("mac", sceneDetailModel.getMac());

					DeviceModel dn = DeviceDao.getDeviceByMac(this, sceneDetailModel.getMac());
					map.put("isNew", sceneDetailModel.getIsNew());
					if (dn != null) {
						if ("n".equals(dn.getIsAuth())) {
							map.put("status", "noauth");
						} else {
							if (dn.getIsOnline() == CommonMap.DEVICEISONLINE_OFFLINE) {
								map.put("status", "offline");
							} else if (dn.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {
								map.put("status", "online");
							} else {
								map.put("status", "noauth");
							}
						}
					} else {
						map.put("status", sceneDetailModel.getStatus());
					}
					map.put("deviceName", sceneDetailModel.getDeviceName());
					map.put("action", sceneDetailModel.getAction());
				} else if (sceneDetailModel.getType() == 406) {
          map.put("mac", sceneDetailModel.getMac());
          map.put("isNew", sceneDetailModel.getIsNew());
          map.put("deviceName", sceneDetailModel.getDeviceName());
          map.put("action", sceneDetailModel.getAction());
          KLightGroupModel kLightGroupModel = KLightGroupDao.getKlightGroupByMac(this, sceneDetailModel.getMac());
          if (kLightGroupModel != null) {
            ShortCutModel groupShortCutModel =
                ShortcutDao.getKBulbGroupShortcutByGroupid(this, kLightGroupModel.getId());
            if (groupShortCutModel != null) {
              if (groupShortCutModel.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {
                map.put("status", "online");
              } else {
                map.put("status", "offline");
              }
              aboveList.add(map);
              continue;
            } else {
              map.put("status", "noauth");
            }
          } else {
            map.put("status", "noauth");
          }
        } else {
					// Remote-control tasks get their status from the device behind the remote; an
					// unauthorised device leaves an empty status. Type 6 keeps groupString and the
					// others keep recordIdx. If the remote is gone, only title, type and controlId
					// are stored.
					map.put("controlId", sceneDetailModel.getControlId());
					RemoteControlModel rm = RemoteControlDao.getControlById(this, sceneDetailModel.getControlId());
					if (rm != null) {
						DeviceModel dn = DeviceDao.getDeviceByMac(this, rm.getMac());
						if ("y".equals(dn.getIsAuth())) {
							if (dn.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {
								map.put("status", "online");
							} else if (dn.getIsOnline() == CommonMap.DEVICEISONLINE_OFFLINE) {
								map.put("status", "offline");
							}
						} else {
							map.put("status", "");
						}
						if (sceneDetailModel.getType() == 6) {
							map.put("groupString", sceneDetailModel.getGroupString());
						} else {
							map.put("recordIdx", sceneDetailModel.getRecordIdx());
						}
					}
				}
				// For scenes with status 5, every non-delay task is marked "virtual"; doSaveScene
				// refuses to save while any such row is left.
				if (sceneModel.getStatus() == 5 && sceneDetailModel.getType() != 1) {
					map.put("virtual", "true");// 标记为虚拟场景
				}
				aboveList.add(map);
			}

			commonheadertitle.setText(getResources().getString(R.string.scene_menu_edit));

			List<SceneDetailModel> sceneDetailModels = db.findAllByWhere(SceneDetailModel.class, "sceneId=" + sceneId);
			linkageModel = LinkageDao.getLinkageBySearch(this, "sceneId='" + sceneId + "'");
			linkageDetailModels = LinkageDetailDao.getLinkageBySearch(this, "linkageId='" + sceneId + "'");
			// The initial switch state goes through message 2122, which handleMessage processes
			// only after onCreate has returned.
			if(linkageModel != null){
			needPushTemp = linkageModel.getNeedPush();
			isDoTemp = linkageModel.getIsDo();
			Message msg = new Message();
			msg.what = 2122;
			msg.obj = needPushTemp;
			handler.sendMessage(msg);
			}

			// 手动/温度来源
			String title = "";
			if ("manually".equals(dotype)) {
				title = getResources().getString(R.string.manual_start_652);
				linkage_img.setBackgroundResource(R.drawable.linkage_list_manually_pressed);
				linkage_detail.setVisibility(View.GONE);
				linkage_repeat.setVisibility(View.GONE);
			}
			String detail = "";
			String repeat = "";
			// M版触发
			if (sceneModel.getStatus() == 5) {

				// For status 5 the linked content becomes both title and detail. The virtual image
				// is made visible, and doSave rejects the save while it stays visible.
				title = sceneModel.getLinkContent();
				linkage_img.setBackgroundResource(LinkageUtil.getVirtualImg(Integer.parseInt(sceneModel.getLinkType())));

				detail = sceneModel.getLinkContent();
				linkage_virtual_img.setVisibility(View.VISIBLE);
				linkage_detail.setVisibility(View.GONE);
				linkage_repeat.setVisibility(View.GONE);
			}
			String linkageId = sceneModel.getId() + "";
			// Linkage detail rows are keyed by a linkageId equal to the scene id.
			String where = " linkageId='" + linkageId + "'";
			List<LinkageDetailModel> linkageDetailModels = LinkageDetailDao.getLinkageBySearch(this, where);
			// A time window is stored as "start,end". Each half is formatted by
			// LinkageUtil.getTimer and the two are joined with "-" plus a full-width space; the
			// window's trigger number is kept for re-saving.
			if (!LinkageUtil.isTimerSectionNull(linkageDetailModels)) {
				LinkageTempModel ltm = LinkageUtil.getLinkageTimer(linkageDetailModels);
				String detailTemp = ltm.getResult();
				String start = detailTemp.split(",")[0];
				String end = detailTemp.split(",")[1];
				String startOutside = "";
				String endOutside = "";
				startOutside = LinkageUtil.getTimer(start);
				endOutside = LinkageUtil.getTimer(end);

				String timer = startOutside + "-" + endOutside + "　";
				detail = getResources().getString(R.string.time_654) + timer;
				repeat = ltm.getRepart();
				trignum = ltm.getTrignum();
				linkage_repeat.setVisibility(View.VISIBLE);
			}
			// Each sensor block follows the same pattern. It takes trignum from the matching
			// helper and strips a suffix such as ":body" from the first detail row's MAC with
			// LinkageUtil.getMac to find the device. It names that device in the title, or falls
			// back to a deleted-device text, then appends to detail and sets the icon.
			if (!LinkageUtil.isBodyNull(linkageDetailModels)) {
				LinkageTempModel bodyTemp = LinkageUtil.getLinkageBodyInfo(linkageDetailModels);
				trignum = bodyTemp.getTrignum();
				DeviceModel deviceModel = DeviceDao.getDeviceByMac(this,
						LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":body"));
				if (deviceModel != null) {
					title = getResources().getString(R.string.human_body_sensor_1316) + deviceModel.getName() + "）";
				} else {
					title = getResources().getString(R.string.human_body_sensor_has_been_deleted_1317);
				}
				detail += getResources().getString(R.string.sensor_open_1318);
				linkage_img.setBackgroundResource(R.drawable.linkage_list_body_pressed);
			}
			if (!LinkageUtil.isGasNull(linkageDetailModels)) {
				LinkageTempModel bodyTemp = LinkageUtil.getLinkageGasInfo(linkageDetailModels);
				trignum = bodyTemp.getTrignum();
				DeviceModel deviceModel = DeviceDao.getDeviceByMac(this,
						LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":gas"));
				if (deviceModel != null) {
					title = getResources().getString(R.string.gas_sensor) + deviceModel.getName() + "）";
				} else {
					title = getResources().getString(R.string.gas_sensor_has_been_deleted);
				}
				detail += getResources().getString(R.string.sensor_open_1318);
				linkage_img.setBackgroundResource(R.drawable.linkage_list_qigan_pressed);
			}
			if (!LinkageUtil.isDoorLockDSMNull(linkageDetailModels)) {
				LinkageTempModel doorlockTemp = LinkageUtil.getLinkageDoorLockInfo(linkageDetailModels);
        trignum = doorlockTemp.getTrignum();
				DeviceModel deviceModel = DeviceDao.getDeviceByMac(this,
						LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":kkSmartLock"));
				if (deviceModel != null) {
					title = getResources().getString(R.string.door_lock_condition_name) + deviceModel.getName() + "）";
				} else {
					title = getResources().getString(R.string.door_lock_linkage_title_delete);
				}
        // Door-lock trigger numbers "1001", "1002" and "1003" each pick one of three condition
        // texts; any other number adds no text.
        if ("1001".equals(doorlockTemp.getTrignum())) {
          detail += getResources().getString(R.string.door_lock_condition1);
        } else if ("1002".equals(doorlockTemp.getTrignum())) {
          detail += getResources().getString(R.string.door_lock_condition2);
        } else if ("1003".equals(doorlockTemp.getTrignum())) {
          detail += getResources().getString(R.string.door_lock_condition3);
        }
				linkage_img.setBackgroundResource(R.drawable.linkage_list_doorlock_pressed);
			}
			if (!LinkageUtil.isDoorBellNull(linkageDetailModels)) {
				LinkageTempModel rfTemp = LinkageUtil.getDoorBellInfo(linkageDetailModels);
				trignum = rfTemp.getTrignum();
				DeviceModel deviceModel = DeviceDao.getDeviceByMac(this,
						LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":rf"));
				if (deviceModel != null) {
					title = getResources().getString(R.string.magic_button_1319) + deviceModel.getName() + "）";
				} else {
					title = getResources().getString(R.string.magic_button_has_been_deleted_1320);
				}
				detail += getResources().getString(R.string.magic_open_1321);
				linkage_img.setBackgroundResource(R.drawable.linkage_list_rf_pressed);
			}
      // Doorbell: ":doorBell" is normalised to ":doorbell", and the node MAC is the text after it.
      // If val1 contains "short" or "long" and has a "-" suffix, that suffix is appended to form
      // the node id. For MAC "m:doorbellN1" and val1 "short-2" the node id is "N12"; otherwise the
      // id is empty and the default button name is used.
      if (!LinkageUtil.isDoorbellNodeNull(linkageDetailModels)) {
        LinkageDetailModel linkageDetailModel = linkageDetailModels.get(0);
        trignum = linkageDetailModel.getTrigNum();
        linkage_img.setBackgroundResource(R.drawable.linkage_list_doorbell_pressed);
        String doorbellMac = linkageDetailModel.getMac();
        if (doorbellMac.contains(":doorBell")) {
          doorbellMac = doorbellMac.replaceAll(":doorBell", ":doorbell");
        }
        String nodeMac = doorbellMac.split(":doorbell")[1];
        String val1 = linkageDetailModel.getVal1();
        String nodeId = nodeMac;
        if (val1.contains("short") || val1.contains("long")) {
          if (val1.split("-").length > 1) {
            nodeId = nodeId + linkageDetailModels.get(0).getVal1().split("-")[1];
          } else {
            nodeId = "";
          }
        } else {
          nodeId = "";
        }
        DoorbellNodeModel doorbellNodeModel =
                DoorbellNodeDao.findDeviceNodeByMacAndNodeId(this, nodeMac, nodeId);
        String doorbellName = getResources().getString(R.string.doorbell_button_name);
        if (doorbellNodeModel != null) {
          if (doorbellNodeModel.getName() != null) {
            doorbellName = doorbellNodeModel.getName();
          }
        }
        DeviceModel deviceModel = DeviceDao.getDeviceByMac(this,
                LinkageUtil.getMac(doorbellMac, ":doorbell"));
        if (deviceModel != null) {
          title = getResources().getString(R.string.doorbell_linkage_subtitle)
                  + "（" + doorbellName + "）";
          String action;
          // Trigger numbers "82" to "85" read as a short click and any other as a long click;
          // substring(2) drops the first two characters of the chosen string.
          if ("82".equals(linkageDetailModels.get(0).getTrigNum())
                  || "83".equals(linkageDetailModels.get(0).getTrigNum())
                  || "84".equals(linkageDetailModels.get(0).getTrigNum())
                  || "85".equals(linkageDetailModels.get(0).getTrigNum())) {
            action = getResources().getString(R.string.doorbell_linkage_short_click).substring(2);
          } else {
            action = getResources().getString(R.string.doorbell_linkage_long_click).substring(2);
          }
          detail = detail + getResources().getString(R.string.doorbell_linkage_action) + action;
        } else {
          title = getResources().getString(R.string.doorbell_linkage_title_delete);
        }
      }
      if (!LinkageUtil.isPlcNull(linkageDetailModels)) {
        LinkageTempModel plcTemp = LinkageUtil.getPlcInfo(linkageDetailModels);
        trignum = plcTemp.getTrignum();
        DeviceModel deviceModel = DeviceDao.getDeviceByMac(this,
            LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":plc"));
        if (deviceModel != null) {
          title = getResources().getString(R.string.homeplug_1334) + "（" + deviceModel.getName() + "）";
        } else {
          title = getResources().getString(R.string.homeplug_has_been_deleted_1335);
        }

        // The PLC trigger number is matched against the up list and then the down list; each list
        // adds its text at most once.
        for (int i = 0; i < LinkAgeTrigNumUtil.PLC_UP_TRIGNUM.length; i++) {
          if (LinkAgeTrigNumUtil.PLC_UP_TRIGNUM[i].equals(trignum)) {
            detail += getResources().getString(R.string.device_access_1336);
            break;
          }
        }
        for (int i = 0; i < LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM.length; i++) {
          if (LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM[i].equals(trignum)) {
            detail += getResources().getString(R.string.device_disconnect_1337);
            break;
          }
        }
        linkage_img.setBackgroundResource(R.drawable.linkage_list_plc_pressed);
      }
			if (!LinkageUtil.isMagnetometerNull(linkageDetailModels)) {
				LinkageTempModel magnetometerTemp = LinkageUtil.getMagnetometer1Info(linkageDetailModels);
				trignum = magnetometerTemp.getTrignum();

				DeviceModel deviceModel = DeviceDao.getDeviceByMac(this,
						LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":mc"));
				if (deviceModel != null) {
					title = getResources().getString(R.string.door_magnet_1322) + deviceModel.getName() + "）";
				} else {
					title = getResources().getString(R.string.door_magnet_has_been_deleted_1323);
				}
				detail += LinkageUtil.getMagnetometerStr(trignum);
				linkage_img.setBackgroundResource(R.drawable.scene_linkage_list_door_pressed);
			}
			if (!LinkageUtil.isDeviceStateNull(linkageDetailModels)) {
				LinkageTempModel deviceStateTemp = LinkageUtil.getDeviceStateInfo(linkageDetailModels);
				trignum = deviceStateTemp.getTrignum();

				DeviceModel deviceModel = DeviceDao.getDeviceByMac(this,
						LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":deviceState"));
				if (deviceModel != null) {
					title = getResources().getString(R.string.plug_1324) + MulDeviceUtil.getMulDeviceTitle(deviceModel, "") + "）";
				} else {
					title = getResources().getString(R.string.plug_has_been_deleted_1325);
				}
				detail += LinkageUtil.getDeviceStateStr(this, trignum);
				
				linkage_img.setBackgroundResource(R.drawable.scene_linkage_list_device_pressed);
			}
			if (!LinkageUtil.isHumNull(linkageDetailModels)) {
				LinkageTempModel humTemp = LinkageUtil.getLinkageHumInfo(linkageDetailModels);
				trignum = humTemp.getTrignum();
				DeviceModel deviceModel = DeviceDao.getDeviceByMac(this,
						LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":hum"));
				if (deviceModel != null) {
					title = getResources().getString(R.string.environmental_sensor_1326) + deviceModel.getName() + ")";
				} else {
					title = getResources().getString(R.string.environmental_sensor_has_been_deleted_1327);
				}
				detail += getResources().getString(R.string.humidity_893) + humTemp.getResult();
				linkage_img.setBackgroundResource(R.drawable.linkage_list_hum);
			}
			if (!LinkageUtil.isLumNull(linkageDetailModels)) {
				LinkageTempModel lumTemp = LinkageUtil.getLinkageLumInfo(linkageDetailModels);
				trignum = lumTemp.getTrignum();
				DeviceModel deviceModel = DeviceDao.getDeviceByMac(this,
						LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":lum"));
				if (deviceModel != null) {
					title = getResources().getString(R.string.environmental_sensor_1326) + deviceModel.getName() + ")";
				} else {
					title = getResources().getString(R.string.environmental_sensor_has_been_deleted_1327);
				}

				detail += getResources().getString(R.string.light_891)
						+ LinkageUtil.getLumStr(trignum, lumTemp.getResult());
				linkage_img.setBackgroundResource(R.drawable.linkage_list_lum);
			}
			if (!LinkageUtil.isTempNull(linkageDetailModels)) {
				LinkageTempModel tempTemp = LinkageUtil.getLinkageTempInfo(linkageDetailModels);
				trignum = tempTemp.getTrignum();
				DeviceModel deviceModel = DeviceDao.getDeviceByMac(this,
						LinkageUtil.getMac(linkageDetailModels.get(0).getMac(), ":temp"));
				if (deviceModel != null) {
					title = getResources().getString(R.string.environmental_sensor_1326) + deviceModel.getName() + ")";
				} else {
					title = getResources().getString(R.string.environmental_sensor_has_been_deleted_1327);
				}
				
				String tempStr = tempTemp.getResult();
				// For Fahrenheit, the Celsius number after the marker is converted and truncated.
				// "大于25°C" gives 25 × 1.8 + 32 = 77, shown as ">77℉"; 21 gives 69.8, shown as
				// ">69℉". In Celsius the marker just becomes ">" or "<" and "°C" stays.
				if(!DataUtil.isC(this)){
					if (tempStr.contains("大于")) {
						tempStr = tempStr.split("大于")[1];
						double fTemp = Integer.parseInt(tempStr.split("°C")[0]) * 1.8 + 32;
						tempStr = ">" + (int)fTemp + "℉";
						
					} else if (tempStr.contains("小于")) {
						tempStr = tempStr.split("小于")[1];
						double fTemp = Integer.parseInt(tempStr.split("°C")[0]) * 1.8 + 32;
						tempStr = "<" + (int)fTemp + "℉";
					}
				} else {
					if (tempStr.contains("大于")) {
						tempStr = tempStr.split("大于")[1];
						tempStr = ">" + tempStr;
					} else if (tempStr.contains("小于")) {
						tempStr = tempStr.split("小于")[1];
						tempStr = "<" + tempStr;
					}
				}

				detail += getResources().getString(R.string.temperature_889) + tempStr;
				linkage_img.setBackgroundResource(R.drawable.linkage_list_temp_pressed);
			}
			// 旧版时间点
			if (!LinkageUtil.isTimerPointNull(linkageDetailModels)) {
				// A time-point trigger replaces title and detail outright, so it wins over every
				// block above it.
				LinkageTempModel timeLinkage = LinkageUtil.getLinkageTimer(linkageDetailModels);
				trignum = timeLinkage.getTrignum();
				title = getResources().getString(R.string.timerlist_title_back);
				detail = getResources().getString(R.string.time_654)
						+ LinkageUtil.getTimer(timeLinkage.getResult());
				repeat = timeLinkage.getRepart();
				linkage_repeat.setVisibility(View.VISIBLE);
				linkage_img.setBackgroundResource(R.drawable.linkage_list_clock_pressed);
			}
			linkage_title.setText(title);
			linkage_detail.setText(detail);
			// The repeat value is turned into display text by TimerUtil; when no timer block
			// matched, the empty default is passed.
			linkage_repeat.setText(TimerUtil.getRepart(repeat).getShowStr());
		} else {
			// Add mode starts with a manual trigger and hides the detail and repeat lines.
			linkage_title.setText(getResources().getString(R.string.manual_start_652));
			linkage_img.setBackgroundResource(R.drawable.linkage_list_manually_pressed);

			linkage_detail.setVisibility(View.GONE);
			linkage_repeat.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			oldCMD = "hasChange";//文字提示
			if (requestCode == 1 && resultCode == RESULT_OK && data != null) {// 新增任务返回
				// This local operationType, sent back by the picker, chooses between insert and
				// replace at currentIndex; the field of the same name is not read here.
				String operationType = data.getStringExtra("operationType");
				String title = data.getStringExtra("title");
				// The picker sends type as a string. It is parsed so the map holds an Integer,
				// which clickList and the save code compare against.
				int type = Integer.parseInt(data.getStringExtra("type"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", title);
				map.put("type", type);
				if (type == 1) {
					map.put("hour", data.getStringExtra("hour"));
					map.put("minute", data.getStringExtra("minute"));
					map.put("second", data.getStringExtra("second"));
				} else if (type == 2 || type == 3 || type == 14 || type == 15 || type == 16 || type == 17
						|| type == 18 || type == 19 || type == 20 || type == 21 || type == 60 || type == 61
						|| type == 62 || type == 71 || type == 63 || type == 65 || type == 406) {
					map.put("mac", data.getStringExtra("mac"));
					map.put("isNew", data.getStringExtra("isNew"));
					map.put("status", data.getStringExtra("status"));
					map.put("deviceName", data.getStringExtra("deviceName"));
					map.put("action", data.getStringExtra("action"));
					LogUtil.logMsg(this, "addcj== onActivityResult action = " + data.getStringExtra("action")
							+ " deviceName = " + data.getStringExtra("deviceName") + " status = "
							+ data.getStringExtra("status") + " isNew = " + data.getStringExtra("isNew") + " mac = "
							+ data.getStringExtra("mac"));
				} else {
					// Remote task: status is looked up through the remote and its device. A
					// missing remote or device throws, and the catch below swallows it.
					map.put("controlId", data.getStringExtra("controlId"));
					{
						RemoteControlModel remoteControlModel = RemoteControlDao.getControlById(SceneDetailNewActivity.this,
								Integer.parseInt(data.getStringExtra("controlId")));
						DeviceModel dn = DeviceDao.getDeviceByMac(SceneDetailNewActivity.this,
								remoteControlModel.getMac());
						if ("y".equals(dn.getIsAuth())) {
							if (dn.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {
								map.put("status", "online");
							} else if (dn.getIsOnline() == CommonMap.DEVICEISONLINE_OFFLINE) {
								map.put("status", "offline");
							}
						} else {
							map.put("status", "");
						}
					}
					if (type == 6) {
						map.put("groupString", data.getStringExtra("groupString"));
					} else {
						map.put("recordIdx", data.getStringExtra("recordIdx"));
					}
				}
				if (operationType.equals("add")) {
					aboveList.add(currentIndex, map);
				} else if (operationType.equals("edit") || operationType.equals("replace")) {
					aboveList.set(currentIndex, map);
				}
				aboveAdapter.notifyDataSetChanged();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 遥控器
		if (requestCode == 6 || requestCode == 4 || requestCode == 11 || requestCode == 10 || requestCode == 5
				|| requestCode == 7 || requestCode == 8 || requestCode == 9 || requestCode == 12 || requestCode == 13) {
			if (data == null) {
				return;
			}
			String title = data.getStringExtra("title");
			String controlId = data.getStringExtra("controlId");

			RemoteControlModel rm = RemoteControlDao.getControlById(this, Integer.parseInt(controlId));
			DeviceModel dn = DeviceDao.getDeviceByMac(this, rm.getMac());
			String groupString = data.getStringExtra("groupString");
			String recordIdx = data.getStringExtra("recordIdx");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", title);
			map.put("type", requestCode);
			map.put("controlId", controlId);
			if ("y".equals(dn.getIsAuth())) {
				if (dn.getIsOnline() == CommonMap.DEVICEISONLINE_OFFLINE) {
					map.put("status", "offline");
				} else if (dn.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {
					map.put("status", "online");
				}
			} else {
				map.put("status", "noAuth");
			}

			if (requestCode == 6) {
				map.put("groupString", groupString);
			} else {
				map.put("recordIdx", recordIdx);
			}
			if (operationType.equals("add")) {
				aboveList.add(map);
			} else {
				aboveList.set(operationIndex, map);
			}
			aboveAdapter.notifyDataSetChanged();
		}

		if (requestCode == 111 && resultCode == RESULT_OK) {

			// Marks that the detail screen owns linakgeCMD now, so saveSceneBackTimer leaves it
			// untouched.
			isLinkageDetailBack = true;
			linkage_detail_layout.setVisibility(View.VISIBLE);

			Bundle bd = new Bundle();
			bd = data.getExtras();
			String linkageTitle = bd.getString("linkageTitle");
			String linkageDetail = bd.getString("linkageDetail");
			String linkageRepeat = bd.getString("linkageRepeat");

			// The repeat line is shown only when a non-empty repeat value came back.
			if (linkageRepeat != null && !"".equals(linkageRepeat)) {
				linkage_repeat.setVisibility(View.VISIBLE);
				linkage_repeat.setText(TimerUtil.getRepart(linkageRepeat).getShowStr());
			} else {
				linkage_repeat.setVisibility(View.GONE);
			}
			dotype = bd.getString("dotype");
			linkage_title.setText(linkageTitle);
			linkage_detail.setText(linkageDetail);
			linkage_detail.setVisibility(View.VISIBLE);
			if ("manually".equals(dotype)) {
				linkage_img.setBackgroundResource(R.drawable.linkage_list_manually_pressed);
			}

			if ("body".equals(dotype)) {
				linkage_img.setBackgroundResource(R.drawable.linkage_list_body_pressed);
			}
			if ("hum".equals(dotype)) {
				linkage_img.setBackgroundResource(R.drawable.linkage_list_hum);
			}
			if ("lum".equals(dotype)) {
				linkage_img.setBackgroundResource(R.drawable.linkage_list_lum);
			}
			if ("temp".equals(dotype)) {
				linkage_img.setBackgroundResource(R.drawable.linkage_list_temp_pressed);
			}
			if ("timer".equals(dotype)) {
				linkage_img.setBackgroundResource(R.drawable.linkage_list_clock_pressed);
			}
			if ("magnetometer".equals(dotype)) {
				linkage_img.setBackgroundResource(R.drawable.scene_linkage_list_door_pressed);
			}
			if ("deviceState".equals(dotype)) {
				linkage_img.setBackgroundResource(R.drawable.scene_linkage_list_device_pressed);
			}
			if ("rf".equals(dotype)) {
				linkage_img.setBackgroundResource(R.drawable.linkage_list_rf_pressed);
			}
      if ("plc".equals(dotype)) {
        linkage_img.setBackgroundResource(R.drawable.linkage_list_plc_pressed);
      }
      if ("doorbell".equals(dotype)) {
        linkage_img.setBackgroundResource(R.drawable.linkage_list_doorbell_pressed);
      }
			if ("gas".equals(dotype)) {
				linkage_img.setBackgroundResource(R.drawable.linkage_list_qigan_pressed);
			}
			if ("doorlock".equals(dotype)) {
				linkage_img.setBackgroundResource(R.drawable.linkage_list_doorlock_pressed);
			}
			// M版触发
			linkage_virtual_img.setVisibility(View.GONE);

		}
		// 手动
		if (requestCode == 112 && resultCode == RESULT_OK) {
			// Request 112 comes from the trigger list opened by the trigger row. The scene becomes
			// manual, and the detail, repeat and virtual lines are hidden.
			linkage_detail_layout.setVisibility(View.VISIBLE);
			linkage_repeat.setVisibility(View.GONE);
			linkage_detail.setVisibility(View.GONE);

			Bundle bd = new Bundle();
			bd = data.getExtras();
			dotype = bd.getString("dotype");
			linkage_title.setText(getResources().getString(R.string.performed_manually_231));
			linkage_detail.setVisibility(View.GONE);
			linkage_virtual_img.setVisibility(View.GONE);
			linkage_img.setBackgroundResource(R.drawable.linkage_list_manually_pressed);

		}

		// 被联动
		if (requestCode == 113 && resultCode == RESULT_OK) {

			Bundle bd = new Bundle();
			Bundle extras = data.getExtras();
			// Request 113 returns a scene id and the tasks are reloaded. In update mode the
			// command template is rebuilt for the current trigger before doSave runs.
			sceneId = extras.getString("sceneId");
			detailModels = db.findAllByWhere(SceneDetailModel.class, "sceneId=" + sceneId);
			if ("update".equals(type)) {
				if ("timer".equals(dotype)) {
					saveSceneBackTimer("timer");
				}
				if ("body".equals(dotype)) {
					saveSceneBackTimer("body");
				}
				if ("temp".equals(dotype)) {
					saveSceneBackTimer("temp");
				}
				if ("hum".equals(dotype)) {
					saveSceneBackTimer("hum");
				}
				if ("lum".equals(dotype)) {
					saveSceneBackTimer("lum");
				}
				if ("magnetometer".equals(dotype)) {
					saveSceneBackTimer("magnetometer");
				}
				if ("deviceState".equals(dotype)) {
					saveSceneBackTimer("deviceState");
				}
				if ("rf".equals(dotype)) {
					saveSceneBackTimer("rf");
				}
        if ("plc".equals(dotype)) {
          saveSceneBackTimer("plc");
        }
        if ("doorbell".equals(dotype)) {
          saveSceneBackTimer("doorbell");
        }
				if ("gas".equals(dotype)) {
					saveSceneBackTimer("gas");
				}
				if ("doorlock".equals(dotype)) {
					saveSceneBackTimer("doorlock");
				}
				doSave();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_detail_new);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		aboveWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		SceneDetailNewActivity_2 = SceneDetailNewActivity.this;
		// Static command strings are reset so values from an earlier instance do not leak into
		// this one.
		linakgeCMD = "";
		oldCMD = "";
		db = FinalDb.create(this);
		handler = new Handler(this);
		minaHandler = new MinaHandler(this, this);
		initView();
		initData();
		la = new SceneDataAdapter(this, list);
		scene_list.setAdapter(la);
		aboveAdapter = new AddSceneAboveListNewAdapter(this, aboveList, handler);
		aboveAdapter.setCountTextView(null);
		aboveListView.setAdapter(aboveAdapter);
	}

	@Override
	public void initHongMiHeader() {
		TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(R.string.addScene));
		// 返回按钮
		ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A draft created in add mode is deleted only when it already has an id.
				if ("add".equals(type)) {
					if (sceneId != null && !"".equals(sceneId)) {
						SceneDao.deleteSceneById(SceneDetailNewActivity.this, Integer.parseInt(sceneId));
						SceneDao.deleteSceneDetailBySceneId(SceneDetailNewActivity.this, "sceneId=" + Integer.parseInt(sceneId));
					}
				}
				finish();
				return true;
			}
		});
		// 完成按钮
		ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setImageResource(R.drawable.complete_button);
		hongmi_header_rightbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSave();
			}
		});
	}

	@Override
	public void doReceive(Intent intent) {
		LogUtil.logMsg(SceneDetailNewActivity.this, "doReceive intent = " + intent.getStringExtra("msgBody"));
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		LogUtil.logMsg(SceneDetailNewActivity.this, "doReceive event = " + event.msg);
	}

	/**
	 * Edits or adds a task based on the tapped row's type. A delay opens a time picker, a device
	 * type opens a single-choice dialog, and a remote type starts its record screen with the type
	 * as the request code. Type values must be Integer: equals(1) is false for the string "1".
	 */
	public void clickList(final Map<String, Object> map) {
		selectAboveMap = map;
		if (map.get("type").equals(1)) {
			// From API level 11 the custom picker with seconds opens at 0:00:05. Older systems use
			// the platform hour/minute picker at 0:05, with seconds fixed at 0.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				MyTimePickerDialog builder = new MyTimePickerDialog(new ContextThemeWrapper(this,
						R.style.NiceAlertDialog), new MyTimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute, int second) {

						Map<String, Object> map = new HashMap<String, Object>();
						// Only non-zero parts appear in the title: 0 h, 1 min, 30 s gives
						// "1"+minute+"30"+second after the interval label. All zeros leave only
						// the label.
						String hm = "";
						if (hourOfDay != 0) {
							hm += hourOfDay + getResources().getString(xm.com.xmuilibrary.R.string.hour);
						}
						if (minute != 0) {
							hm += minute + getResources().getString(xm.com.xmuilibrary.R.string.minute);
						}
						if (second != 0) {
							hm += second + getResources().getString(xm.com.xmuilibrary.R.string.second);
						}
						map.put("title", getResources().getString(R.string.interval_906) + hm);
						map.put("type", 1);
						map.put("hour", hourOfDay);
						map.put("minute", minute);
						map.put("second", second);
						if (operationType.equals("add")) {
							aboveList.add(map);
						} else {
							aboveList.set(operationIndex, map);
						}
						aboveAdapter.notifyDataSetChanged();
						
						// In update mode the condition template is rebuilt right after the change.
						saveBack();
					}
				}, 0, 0, 5, true);
				builder.show();
			} else {
				TimePickerDialog builder = new TimePickerDialog(new ContextThemeWrapper(this, R.style.NiceAlertDialog),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(android.widget.TimePicker tp, int of, int om) {
								Map<String, Object> map = new HashMap<String, Object>();
								String hm = "";
								if (of != 0) {
									hm += of + getResources().getString(xm.com.xmuilibrary.R.string.hour);
								}
								if (om != 0) {
									hm += om + getResources().getString(xm.com.xmuilibrary.R.string.minute);
								}
								map.put("title", getResources().getString(R.string.interval_906) + hm);
								map.put("type", 1);
								map.put("hour", of);
								map.put("minute", om);
								map.put("second", 0);
								if (operationType.equals("add")) {
									aboveList.add(map);
								} else {
									aboveList.set(operationIndex, map);
								}
								aboveAdapter.notifyDataSetChanged();
								
								saveBack();
							}
						}, 0, 5, true);
				builder.setTitle(getResources().getString(R.string.pleaseSelectDelayTime));
				builder.show();
			}
		}
		if (map.get("type").equals(2) || map.get("type").equals(3) || map.get("type").equals(14)
				|| map.get("type").equals(15) || map.get("type").equals(16) || map.get("type").equals(17)
				|| map.get("type").equals(18) || map.get("type").equals(19) || map.get("type").equals(20)
				|| map.get("type").equals(21) || map.get("type").equals(60) || map.get("type").equals(61)
        || map.get("type").equals(62) || map.get("type").equals(71) || map.get("type").equals(63)
        || map.get("type").equals(65) || map.get("type").equals(406)) {
			// Set when a camera has no preset points; the dialog is then built but never shown.
			boolean isNo = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
					R.style.MaterialDesign));
			builder.setTitle(getResources().getString(R.string.pleaseSelectTask));
			final ChoiceOnClickListener tcl = new ChoiceOnClickListener();
			// Choice lists by type, each starting on item 0. ChoiceOnClickListener keeps the last
			// index picked, which the OK handler reads.
			if (map.get("type").equals(3) || map.get("type").equals(17)) {
				builder.setSingleChoiceItems(R.array.openOrClose2, 0, tcl);
			} else if (map.get("type").equals(16)) {
				builder.setSingleChoiceItems(R.array.openOrClose3, 0, tcl);
			} else if (map.get("type").equals(18)) {
				builder.setSingleChoiceItems(R.array.openOrClose4, 0, tcl);
			} else if (map.get("type").equals(19)) {
				builder.setSingleChoiceItems(R.array.openOrClose5, 0, tcl);
			} else if (map.get("type").equals(20)) {
				builder.setSingleChoiceItems(R.array.openOrClose6, 0, tcl);
			} else if (map.get("type").equals(21)) {
				builder.setSingleChoiceItems(R.array.openOrClose7, 0, tcl);
			} else if (map.get("type").equals(60)) {
				builder.setSingleChoiceItems(R.array.openOrClose8, 0, tcl);
			} else if (map.get("type").equals(61)) {
				// Doorbell types list the device's custom sounds first and the built-in sounds
				// after them, the same order getSoundId relies on.
				soundArr = getSoundArr((String) map.get("mac"));
				builder.setSingleChoiceItems(soundArr, 0, tcl);
			} else if (map.get("type").equals(62)) {
				soundArr = getSoundArr((String) map.get("mac"));
				builder.setSingleChoiceItems(soundArr, 0, tcl);
			} else if (map.get("type").equals(71)) {
				builder.setSingleChoiceItems(R.array.healthpotmodel, 0, tcl);
			} else if (map.get("type").equals(65)) {
				builder.setSingleChoiceItems(R.array.kbulbopenOrClose, 0, tcl);
			} else if (map.get("type").equals(406)) {
				builder.setSingleChoiceItems(R.array.kbulbopenOrClose, 0, tcl);
      } else if (map.get("type").equals(63)) {
			    // Camera presets are read fresh each time. Their names fill nameList, so the
			    // dialog index maps to both the name and the preset point.
			    kcameraPresetPointModelList =KCameraPresetPointDao.selectListKcameraPre(this,map.get("mac").toString());
          if (kcameraPresetPointModelList != null && kcameraPresetPointModelList.size() >0){
            nameList = new String[kcameraPresetPointModelList.size()];
            for(int i = 0; i < kcameraPresetPointModelList.size(); i++){
              nameList[i] = kcameraPresetPointModelList.get(i).getName();
              builder.setSingleChoiceItems(nameList , 0, tcl);
              }
          }else {
            isNo = true;
            // 未设置巡航点
            Toast.makeText(SceneDetailNewActivity.this,R.string.kcamera_not_cruise_position ,Toast.LENGTH_SHORT).show();
          }

			} else {
				builder.setSingleChoiceItems(R.array.openOrClose, 0, tcl);
			}
			final AlertDialog.Builder a = builder;
			DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Map<String, Object> map2 = new HashMap<String, Object>();
					// Building the new row on OK. Sound and camera rows take the label alone. A
					// group row with any choice but 6 takes the group title plus the label. Other
					// rows take the device title plus the label.
					if (map.get("type").equals(61) || map.get("type").equals(62)||map.get("type").equals(63)) {
						map2.put("title", intToString(tcl.getWhich()));
					} else if (map.get("type").equals(406) && tcl.getWhich() != 6) {
              KLightGroupModel klg =
                      KLightGroupDao.getKlightGroupByMac(SceneDetailNewActivity.this,
                              map.get("mac").toString());
              if (klg != null) {
                map2.put("title", klg.getGroupTitle() + " " + intToString(tcl.getWhich()));
              }
          }else {
						// Choice 6 on a light or light group opens the custom popup with both
						// indices at their last entries. saveBulbTask adds the row later, so
						// nothing is added here.
						if ((map.get("type").equals(65) || map.get("type").equals(406)) && tcl.getWhich() == 6) {
							ctpStr = getResources().getStringArray(R.array.k2_light_ctp);
							lumStr = getResources().getStringArray(R.array.k2_light_lum);
							tempNum1 = ctpStr.length - 1;
							tempNum2 = lumStr.length - 1;
							initPop();
							linkagePop.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);
							dialog.dismiss();
							return;
						}
						DeviceModel dn = DeviceDao.getDeviceByMac(SceneDetailNewActivity.this,
								map.get("mac").toString());
						map2.put("title", MulDeviceUtil.getMulDeviceTitle(dn, "") + " "
								+ intToString(tcl.getWhich()));
					}
					// For a camera the action is the preset point of the chosen preset; for every
					// other type it is the choice index as text.
					if(map.get("type").equals(63)){
            map2.put("action", "" + kcameraPresetPointModelList.get(tcl.getWhich()).getPoint());
          }else {
            map2.put("action", "" + tcl.getWhich());
          }
					map2.put("type", map.get("type"));
					map2.put("mac", map.get("mac"));
					map2.put("isNew", map.get("isNew"));
					map2.put("status", map.get("status"));
					// deviceName copies the tapped row's title, so the device name shown earlier
					// carries over into the new row.
					map2.put("deviceName", map.get("title"));
					if (operationType.equals("add")) {
						aboveList.add(map2);
					} else {
						aboveList.set(operationIndex, map2);
					}
					aboveAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}

				// Maps a choice index to the text saved as the task title. Doorbell sounds give
				// "doorRing#<sound id>#<sound name>"; with two custom sounds, index 3 is the
				// second built-in sound and yields id "2". Indices past 6 give an empty string.
				private String intToString(int i) {
					if (map.get("type").equals(61)
						|| map.get("type").equals(62)
          ) {
						return "doorRing#" + getSoundId((String) map.get("mac"), i) + "#"
								+ getSoundArr(map.get("mac").toString())[i];
					} else if (map.get("type").equals(19)) {
						return SceneDetailNewActivity.this.getResources().getStringArray(R.array.openOrClose5)[i];
					} else if (map.get("type").equals(20)) {
						return SceneDetailNewActivity.this.getResources().getStringArray(R.array.openOrClose6)[i];
					}
					// Types without their own array share this table; the meaning of each index
					// depends on the type checks inside each case.
					switch (i) {
					case 0:
						if (map.get("type").equals(16)) {
							return SceneDetailNewActivity.this.getResources().getString(R.string.alarm_is_on_1161);
						} else if (map.get("type").equals(18)) {
							return SceneDetailNewActivity.this.getResources().getString(R.string.colorful_light_is_on_1163);
						} else if (map.get("type").equals(71)) {
							return SceneDetailNewActivity.this.getResources().getString(R.string.healthpot_modelss);
						} else if (map.get("type").equals(63)) {
							return SceneDetailNewActivity.this.nameList[0];
            } else {
              return SceneDetailNewActivity.this.getResources().getString(R.string.open);
            }
					case 1:
						if (map.get("type").equals(16)) {
							return SceneDetailNewActivity.this.getResources().getString(R.string.alarm_is_off_1162);
						} else if (map.get("type").equals(18)) {
							return SceneDetailNewActivity.this.getResources().getString(R.string.colorful_light_is_off_1164);
						} else if (map.get("type").equals(71)) {
							return SceneDetailNewActivity.this.getResources().getString(R.string.healthpot_modelhc);
						} else if (map.get("type").equals(63)) {
							return SceneDetailNewActivity.this.nameList[1];
            } else {
              return SceneDetailNewActivity.this.getResources().getString(R.string.close);
            }
					case 2:
						if (map.get("type").equals(71)) {
							return SceneDetailNewActivity.this.getResources().getString(R.string.healthpot_modeltp);
						} else if (map.get("type").equals(63)) {
							return SceneDetailNewActivity.this.nameList[2];
						} else  if (map.get("type").equals(65) || map.get("type").equals(406)) {
              return SceneDetailNewActivity.this.getResources().getString(R.string.k2_light_bottom_mode11);
            } else {
              return SceneDetailNewActivity.this.getResources().getString(R.string.lampOpen);
            }
					case 3:
						if (map.get("type").equals(71)) {
							return SceneDetailNewActivity.this.getResources().getString(R.string.healthpot_modelbz);
					  } else  if (map.get("type").equals(65) || map.get("type").equals(406)) {
              return SceneDetailNewActivity.this.getResources().getString(R.string.k2_light_bottom_mode22);
            } else {
              return SceneDetailNewActivity.this.getResources().getString(R.string.lampClose);
            }
					case 4:
						if (map.get("type").equals(65) || map.get("type").equals(406)) {
							return SceneDetailNewActivity.this.getResources().getString(R.string.k2_light_bottom_mode33);
						} else {
							return SceneDetailNewActivity.this.getResources().getString(R.string.healthpot_modeldt);
						}
					case 5:
						if (map.get("type").equals(65) || map.get("type").equals(406)) {
							return SceneDetailNewActivity.this.getResources().getString(R.string.k2_light_bottom_mode44);
						} else {
							return SceneDetailNewActivity.this.getResources().getString(R.string.healthpot_modelzd);
						}
					case 6:
						if ((map.get("type").equals(65) || map.get("type").equals(406))) {
							return SceneDetailNewActivity.this.getResources().getString(R.string.k2_light_linkage5);
						} else {
							return SceneDetailNewActivity.this.getResources().getString(R.string.cancel);
						}
					}
					return "";
				}
			};
			a.setPositiveButton(getResources().getString(R.string.ok), ocl);
			a.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});
			Dialog d = a.create();
			if (!isNo){
        d.show();
      }


		}

		// An existing record index is passed on so the record screen can show the current choice.
		String recordIdx = "";
		if (map.get("recordIdx") != null) {
			recordIdx = map.get("recordIdx").toString();
		}

		if (map.get("type").equals(6)) {
			// 空调
			Intent intent = new Intent(this, AirControlRecordActivity.class);
			intent.putExtra("controlId", map.get("controlId").toString());
			startActivityForResult(intent, 6);
		} else if (map.get("type").equals(4)) {
			// 电视
			Intent intent = new Intent(this, TvControlRecordActivity.class);
			intent.putExtra("controlId", map.get("controlId").toString());
			if (!recordIdx.equals("")) {
				intent.putExtra("recordIdx", recordIdx);
			}
			startActivityForResult(intent, 4);
		} else if (map.get("type").equals(11)) {
			// 窗帘
			Intent intent = new Intent(this, CurtainControlRecordActivity.class);
			intent.putExtra("controlId", map.get("controlId").toString());
			if (!recordIdx.equals("")) {
				intent.putExtra("recordIdx", recordIdx);
			}
			startActivityForResult(intent, 11);
		} else if (map.get("type").equals(10)) {
			// 批量遥控器
			Intent intent = new Intent(this, ShowMasterRCRecordActivity.class);
			intent.putExtra("controlId", map.get("controlId").toString());
			if (!recordIdx.equals("")) {
				intent.putExtra("recordIdx", recordIdx);
			}
			startActivityForResult(intent, 10);
		} else if (map.get("type").equals(5)) {
			// 天猫
			Intent intent = new Intent(this, TmallControlRecordActivity.class);
			intent.putExtra("controlId", map.get("controlId").toString());
			if (!recordIdx.equals("")) {
				intent.putExtra("recordIdx", recordIdx);
			}
			startActivityForResult(intent, 5);
		} else if (map.get("type").equals(7)) {
			// 收音机
			Intent intent = new Intent(this, RadioControlRecordActivity.class);
			intent.putExtra("controlId", map.get("controlId").toString());
			if (!recordIdx.equals("")) {
				intent.putExtra("recordIdx", recordIdx);
			}
			startActivityForResult(intent, 7);
		} else if (map.get("type").equals(8)) {
			// 小米盒子
			Intent intent = new Intent(this, MiControlRecordActivity.class);
			intent.putExtra("controlId", map.get("controlId").toString());
			if (!recordIdx.equals("")) {
				intent.putExtra("recordIdx", recordIdx);
			}
			startActivityForResult(intent, 8);
		} else if (map.get("type").equals(9)) {
			// appleTV/电视+
			Intent intent = new Intent(this, AppleTvControlRecordActivity.class);
			intent.putExtra("controlId", map.get("controlId").toString());
			if (!recordIdx.equals("")) {
				intent.putExtra("recordIdx", recordIdx);
			}
			startActivityForResult(intent, 9);
		} else if (map.get("type").equals(12)) {
			// 车库遥控器
			Intent intent = new Intent(this, GarageControlRecordActivity.class);
			intent.putExtra("controlId", map.get("controlId").toString());
			if (!recordIdx.equals("")) {
				intent.putExtra("recordIdx", recordIdx);
			}
			startActivityForResult(intent, 12);
		} else if (map.get("type").equals(13)) {
			// 气惯遥控器
			Intent intent = new Intent(this, GhControlRecordActivity.class);
			intent.putExtra("controlId", map.get("controlId").toString());
			if (!recordIdx.equals("")) {
				intent.putExtra("recordIdx", recordIdx);
			}
			startActivityForResult(intent, 13);
		}
	}

	/**
	 * Indices below the custom-sound count return that sound's stored id. Later indices return
	 * their 1-based position in the built-in list: with 2 custom sounds, index 2 gives "1" and
	 * index 4 gives "3". With no list at all, index i gives i + 1.
	 */
	private String getSoundId(String deviceMac, int arrIndex) {
		List<DoorbellSoundModel> doorbellSoundModels =
				DoorbellSoundDao.findDoorbellSoundByMac(SceneDetailNewActivity.this, deviceMac);
		if (doorbellSoundModels != null) {
			int doorbellSoundModelsSize = doorbellSoundModels.size();
			if (doorbellSoundModelsSize > arrIndex) {
				DoorbellSoundModel doorbellSoundModel = doorbellSoundModels.get(arrIndex);
				return doorbellSoundModel.getId();
			} else {
				int offset = arrIndex - doorbellSoundModelsSize + 1;
				return offset + "";
			}
		} else {
			return (arrIndex + 1) + "";
		}
	}

	/**
	 * Custom sound names for the device come first, then the built-in list, matching the index
	 * rules of getSoundId. The query runs again on every call.
	 */
	private String[] getSoundArr(String deviceMac) {
		List<DoorbellSoundModel> doorbellSoundModels =
				DoorbellSoundDao.findDoorbellSoundByMac(SceneDetailNewActivity.this, deviceMac);
		List<String> doorbellNames = new ArrayList<String>();
		if (doorbellSoundModels != null) {
			for (int i = 0; i < doorbellSoundModels.size(); i++) {
				DoorbellSoundModel doorbellSoundModel = doorbellSoundModels.get(i);
				doorbellNames.add(doorbellSoundModel.getName());
			}
		}
		doorbellNames.addAll(Arrays.asList(getResources().getStringArray(R.array.doorbell_sounds_list)));
		String[] doorbellArr = new String[doorbellNames.size()];
		for (int j = 0; j < doorbellNames.size(); j++) {
			doorbellArr[j] = doorbellNames.get(j);
		}
		return doorbellArr;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linkage_detail_layout: {
			Bundle bd = new Bundle();
			// The current trigger summary is passed along with the scene id; the screen answers
			// with request code 112.
			bd.putString("sceneId", sceneId);
			bd.putString("dotype", dotype);
			bd.putString("linkage_title", "" + linkage_title.getText());
			bd.putString("linkage_detail", "" + linkage_detail.getText() + "　" + linkage_repeat.getText());
			Intent intent = new Intent(this, SceneLinkageListActivity.class);
			intent.putExtras(bd);
			startActivityForResult(intent, 112);
			break;
		}
		// Adds a delay at the end of the list whatever operationType holds, and does not rebuild
		// the condition template as clickList does.
		case R.id.adddelay:
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				MyTimePickerDialog builder = new MyTimePickerDialog(new ContextThemeWrapper(this,
						R.style.NiceAlertDialog), new MyTimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute, int second) {
						Map<String, Object> map = new HashMap<String, Object>();
						String hm = "";
						if (hourOfDay != 0) {
							hm += hourOfDay + getResources().getString(xm.com.xmuilibrary.R.string.hour);
						}
						if (minute != 0) {
							hm += minute + getResources().getString(xm.com.xmuilibrary.R.string.minute);
						}
						if (second != 0) {
							hm += second + getResources().getString(xm.com.xmuilibrary.R.string.second);
						}
						map.put("title", getResources().getString(R.string.interval_906) + hm);
						map.put("type", 1);
						map.put("hour", hourOfDay);
						map.put("minute", minute);
						map.put("second", second);
						aboveList.add(map);
						aboveAdapter.notifyDataSetChanged();
						
					}
				}, 0, 0, 5, true);
				builder.show();
			} else {
				TimePickerDialog builder = new TimePickerDialog(new ContextThemeWrapper(this, R.style.NiceAlertDialog),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(android.widget.TimePicker tp, int of, int om) {
								Map<String, Object> map = new HashMap<String, Object>();
								String hm = "";
								if (of != 0) {
									hm += of + getResources().getString(xm.com.xmuilibrary.R.string.hour);
								}
								if (om != 0) {
									hm += om + getResources().getString(xm.com.xmuilibrary.R.string.minute);
								}
								map.put("title", getResources().getString(R.string.interval_906) + hm);
								map.put("type", 1);
								map.put("hour", of);
								map.put("minute", om);
								map.put("second", 0);
								aboveList.add(map);
								aboveAdapter.notifyDataSetChanged();
								
							}
						}, 0, 5, true);
				builder.setTitle(getResources().getString(R.string.pleaseSelectDelayTime));
				builder.show();
			}
			break;
		case R.id.addtask: {
			isShowHint = true;//文字提示
			// isDelay tells the picker whether the scene already holds at least one delay task.
			boolean isDelay = false;
			if (!(aboveList == null || aboveList.size() <= 0)) {
				for (Map<String, Object> m : aboveList) {
					int type = Integer.parseInt(m.get("type").toString());
					if (type == 1) {
						isDelay = true;
					}
				}
			}
			Intent intent = new Intent(this, AddSceneDeviceListActivity.class);
			intent.putExtra("operationType", "add");
			intent.putExtra("lType", "");
			intent.putExtra("dotype", dotype);
			intent.putExtra("isDelay", isDelay);
			startActivityForResult(intent, 1);
			// The returned task is inserted at currentIndex, so setting it to the current size
			// appends it.
			currentIndex = aboveList.size();
			aboveAdapter.notifyDataSetChanged();
			break;
		}
		case R.id.scene_control_title_bg:
			aboveAdapter.setCurrentIndex(-1);
			aboveAdapter.notifyDataSetChanged();
			break;
		case R.id.commonheaderleftbtn:
			// With no pending command, or no edit since opening, a draft scene is deleted at once
			// and the screen closes without asking.
			if ("add".equals(type) && ("".equals(linakgeCMD) || !isShowHint)) {
				if (sceneId != null && !"".equals(sceneId)) {
					SceneDao.deleteSceneById(SceneDetailNewActivity.this, Integer.parseInt(sceneId));
					SceneDao.deleteSceneDetailBySceneId(SceneDetailNewActivity.this, "sceneId=" + Integer.parseInt(sceneId));
				}
			}
			DialogInterface.OnClickListener sureListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doSave();
				}
			};

			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LogUtil.logMsg(SceneDetailNewActivity.this, "newCondition discarded");
					if ("add".equals(type) && sceneId != null && !"".equals(sceneId)) {
						SceneDao.deleteSceneById(SceneDetailNewActivity.this, Integer.parseInt(sceneId));
						SceneDao.deleteSceneDetailBySceneId(SceneDetailNewActivity.this, "sceneId=" + Integer.parseInt(sceneId));
					}
					finish();
				}
			};
			// Otherwise the user chooses between saving and discarding; discarding in add mode
			// deletes the draft scene first.
			if("".equals(linakgeCMD)||!isShowHint){//文字提示
				finish();
			}else {
				AlertUtil.showDialog(this, getResources().getString(R.string.prompt),
						getResources().getString(R.string.save_or_not_649), getResources().getString(R.string.save),
						getResources().getString(R.string.no_650), sureListener, cancelListener);
			}

			break;
		case R.id.commonheaderrightbtn:

			try {
				doSave();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Checks the task list and writes it. At least one non-delay task and no virtual rows are
	 * required. A new scene gets orderNo one above the current maximum, so orders 1, 4 and 2 give
	 * 5. An existing scene is reloaded and updated, and its old task rows are deleted before all
	 * rows from aboveList are saved again.
	 */
	private boolean doSaveScene() {

		int count = 0;
		for (Map<String, Object> m : aboveList) {
			int type = Integer.parseInt(m.get("type").toString());
			if (!(type == 1)) {
				count++;
			}
		}

		for (Map<String, Object> m : aboveList) {
			if (m.get("virtual") != null) {
				Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.replace_scene_929),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		if (count == 0) {
			Toast.makeText(SceneDetailNewActivity.this,
					getResources().getString(R.string.no_task_in_scene_saved_fail_1156), Toast.LENGTH_SHORT).show();
			return false;
		}

		List<SceneModel> orderbys = this.db.findAll(SceneModel.class);
		int ord = 0;
		for (SceneModel sceneModel2 : orderbys) {
			if (sceneModel2.getOrderNo() > ord) {
				ord = sceneModel2.getOrderNo();
			}
		}
		SceneModel model = new SceneModel();

		model.setSceneImage(1);
		model.setSceneName(scene_title.getText().toString());
		model.setStatus(1);
		model.setAddtime(new Date().getTime());
		model.setOrderNo(ord + 1);
		model.setCount(count);
		if (sceneId != null) {
			// Editing a scene whose row is gone fails here with a toast, and the model prepared
			// above is dropped.
			model = this.db.findById(Integer.parseInt(sceneId), SceneModel.class);
			if (model == null) {
				Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.unable_connect_server_30), Toast.LENGTH_SHORT).show();
				return false;
			}
			model.setSceneImage(1);
			model.setSceneName(scene_title.getText().toString());
			model.setStatus(1);
			model.setCanShare("");
			model.setCount(count);
			db.update(model);
			// Old task rows are removed so the loop below can write the whole list again without
			// leaving duplicates.
			db.deleteByWhere(SceneDetailModel.class, " sceneid= " + Integer.parseInt(sceneId));
		} else {
			db.save(model);
		}

		// The last SceneModel returned by findAll is taken as the saved scene; its id becomes
		// sceneId when no id existed yet.
		List<SceneModel> list = db.findAll(SceneModel.class);
		model = list.get(list.size() - 1);



		for (Map<String, Object> m : aboveList) {
			SceneDetailModel detailModel = new SceneDetailModel();
			detailModel.setTitle(m.get("title").toString());
			int type = Integer.parseInt(m.get("type").toString());
			detailModel.setType(type);
			if (type == 1) {
				detailModel.setHour(Integer.parseInt(m.get("hour").toString()));
				detailModel.setMinute(Integer.parseInt(m.get("minute").toString()));
				detailModel.setSecond(Integer.parseInt(m.get("second").toString()));
			} else if (type == 2 || type == 3 || type == 14 || type == 15 || type == 16 || type == 17 || type == 18
					|| type == 19 || type == 20 || type == 21 || type == 60 || type == 61 || type == 62 || type == 71
          || type == 63 || type == 65 || type == 406) {
				detailModel.setMac(m.get("mac").toString());
				detailModel.setIsNew(m.get("isNew").toString());
				detailModel.setStatus(m.get("status").toString());
				detailModel.setDeviceName(m.get("deviceName").toString());
				// action must parse as an int. A custom light row stores its two value texts
				// joined, so "3000K" and "80%" give 300080.
				detailModel.setAction(Integer.parseInt(m.get("action").toString()));
				detailModel.setDetailStatus(1);
			} else {
				detailModel.setControlId(Integer.parseInt(m.get("controlId").toString()));
				if (type == 6) {
					detailModel.setGroupString(m.get("groupString").toString());
				} else {
					detailModel.setRecordIdx(m.get("recordIdx").toString());
				}
			}
			// With a known sceneId, every row is tied to it. Otherwise the new scene's id is used
			// and stored in sceneId for the steps that follow.
			if (!(sceneId == null || model.equals(""))) {
				detailModel.setSceneId(Integer.parseInt(sceneId));
			} else {
				detailModel.setSceneId(model.getId());
				sceneId = model.getId() + "";
			}

			db.save(detailModel);

		}
		return true;

	}

	/**
	 * Saves locally, then decides what to send. A pending command with a manual trigger, or no
	 * command with a non-manual trigger, finishes without sending. No command with a manual
	 * trigger removes the remote linkage through deleteScene. Otherwise the template is filled and
	 * sent, and handleMessage finishes on success. Each early exit dismisses the 30-second
	 * progress dialog.
	 */
	private void doSave() {
		if (("" + scene_title.getText()).equals("")) {
			Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.scene_no_empty),
					Toast.LENGTH_LONG).show();
			return;
		} else {
			myDialog = ShowDialogUtil.showSuperProgressDiaglog(SceneDetailNewActivity.this,
					getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 30000,
					new SuperProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(SuperProgressDialog myd) {
							Toast.makeText(SceneDetailNewActivity.this,
									"" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
						}
					});
			if (!doSaveScene()) {
				myDialog.dismiss();
				return;
			}
			detailModels = db.findAllByWhere(SceneDetailModel.class, "sceneId=" + sceneId);
			linkageModel = LinkageDao.getLinkageBySearch(this, "sceneId='" + sceneId + "'");
			// Linkage number: the stored one plus "#update" for an existing linkage, or a random
			// one plus "#save" for a new one.
			String Num;
			if (linkageModel != null) {
				Num = linkageModel.getLinkageNum() + "#" + "update";
			} else {
				Num = LinkageUtil.getRandom() + "#" + "save";
			}
			linkageDetailModels = LinkageDetailDao.getLinkageBySearch(this, "linkageId='" + sceneId + "'");
			// Rebuilds the template for the current trigger in update mode before the checks
			// below.
			if (linkageDetailModels != null){
				saveBack();
			}

			// An empty trigger, or a virtual trigger image still showing, blocks the send even
			// though the scene rows are already written.
			if (dotype == null || "".equals(dotype) || linkage_virtual_img.getVisibility() == View.VISIBLE) {
				Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.condition_can_not_be_empty_1328),
						Toast.LENGTH_LONG).show();
				if (myDialog != null) {
					myDialog.dismiss();
				}
				return;
			}
			// Tasks are re-read after doSaveScene; if none are found the send stops here.
			if (detailModels == null || detailModels.size() < 1) {
				Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.action_cannot_be_empty_1329),
						Toast.LENGTH_LONG).show();
				if (myDialog != null) {
					myDialog.dismiss();
				}
				return;
			}

			if (linakgeCMD != null && !"".equals(linakgeCMD)) {
				if ("manually".equals(dotype)) {
					if (myDialog != null) {
						myDialog.dismiss();
					}
					if ("add".equals(type)) {
						// 保存引导添加定时
						LocalInfoUtil.saveValue(this, "addSence_point", "addSence_point", false);
					}
					LocalInfoUtil.saveValue(this, "user_date_update", "user_date_update", false);// 刷新主页
					type = "update";
					Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.set_success_1051), Toast.LENGTH_LONG).show();
					finish();
					return;
				}

				// getActionCmd returns "shortTime", "longTime" or "kcamera" when the tasks cannot
				// form a valid action. Each of these gets its own toast and stops the save.
				String sendMsg = new LinkageUtil().getActionCmd(this, detailModels, db);
				LogUtil.logMsg(SceneDetailNewActivity.this, "addcj== sendMsg = " + sendMsg);
				if ("shortTime".equals(sendMsg)) {
					Toast.makeText(SceneDetailNewActivity_2, R.string.healthpot_work_shorttime, Toast.LENGTH_SHORT).show();
					if (myDialog != null) {
						myDialog.dismiss();
					}
					return;
				} else if ("longTime".equals(sendMsg)) {
					Toast.makeText(SceneDetailNewActivity_2, R.string.healthpot_work_longtime, Toast.LENGTH_SHORT).show();
					if (myDialog != null) {
						myDialog.dismiss();
					}
					return;
        } else if ("kcamera".equals(sendMsg)) {
          Toast.makeText(SceneDetailNewActivity_2, R.string.kcamera_scene_condition, Toast.LENGTH_SHORT).show();
          if (myDialog != null) {
            myDialog.dismiss();
          }
          return;
        }
				// Picks the device that will hold the linkage, filling deviceMac and devicePwd and
				// possibly trignum. A null deviceMac means none was found and a message has
				// already been shown.
				getDeviceMac(true);
				if (deviceMac == null) {
					if (myDialog != null) {
						myDialog.dismiss();
					}
					return;
				}

				// The trigger number chosen earlier replaces its token; an empty trignum simply
				// removes the token.
				linakgeCMD = linakgeCMD.replace(linkageTrignum, trignum);

				// Precedence is (A && B && C) || !(timer && D). With a usable trignum the first
				// part is true. Otherwise a non-timer trigger makes the second part true and the
				// send still goes ahead. Only for a timer is trignum fetched again, and an answer
				// of "none" or empty ends in the too-many-conditions toast.
				if ((trignum != null && !"".equals(trignum)) && !linakgeCMD.contains(linkageTrignum) && !trignum.equals("none")
						|| !("timer".equals(dotype) && ((trignum = LinkageUtil.getTrigNum(SceneDetailNewActivity.this, 0,
								true, true, deviceMac)).equals("none") || "".equals(trignum)))) {
					// The remaining tokens get the linkage number, the action message from
					// getActionCmd, and the chosen device's MAC and password.
					linakgeCMD = linakgeCMD.replace(linkageNum, Num).replace(linkageSendMSG, sendMsg)
							.replace(linkageMac, deviceMac).replace(linkagePwd, devicePwd);

					// A linkage-number token still present after replacement means the command
					// could not be filled, so the send is abandoned.
					if (linakgeCMD.contains(linkageNum)) {
						if (myDialog != null) {
							myDialog.dismiss();
						}
						Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.saving_condition_error_1331),
								Toast.LENGTH_LONG).show();
						return;
					}

					// The command is "%%"-separated, with field 2 holding the conditions and field
					// 3 the actions. The old conditions from getDeleteConditions go in front of
					// the new ones, and substring(1) drops the leading "%": with no old
					// conditions, "%N" becomes "N".
					String newCondition = linakgeCMD.split("%%")[2];
					String oldCondition = "";
					oldCondition = LinkageUtil.getDeleteConditions(this, linkageDetailModels);
					String condition = oldCondition + "%" + newCondition;
					String doMsg = linakgeCMD.split("%%")[3];

					linakgeCMD = "wan_phone" + "%%" + Num + "%%" + condition.substring(1) + "%%" + doMsg + "%%"
							+ "linkage";
					String doSyncSecmuture = "%linkageMacForSave%" + "@" + "addlinkage" + "."
							+ CommonMap.XMPPSERVERADDRESS;
					LogUtil.logMsg(SceneDetailNewActivity.this,
							"addcj== linakgeCMD doMsg = " + doMsg);
					// The send runs on its own thread; the reply comes back through minaHandler to
					// receiveMsg.
					Smart2Thread smart2 = new Smart2Thread(linakgeCMD, doSyncSecmuture, this, null, handler, null,
							"addlinkage", minaHandler);
					smart2.start();

					// The old-condition text is removed again so that field 2, which handleMessage
					// parses on success, holds only the new conditions. substring(1) then drops
					// one leading character, and only fields 1 and 2 are read afterwards.
					linakgeCMD = linakgeCMD.replace(oldCondition, "").substring(1);
				} else {
					if (myDialog != null) {
						myDialog.dismiss();
					}
					Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.linkage_trigger_condition_too_more_1330),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// A manual scene with no command asks the server to drop any linkage; deleteScene
				// finishes at once when there is none.
				if ("manually".equals(dotype)) {
					linakgeCMD = "";
					deleteScene();

				} else {
					if (myDialog != null) {
						myDialog.dismiss();
					}
					if ("add".equals(type)) {
						// 保存引导添加定时
						LocalInfoUtil.saveValue(this, "addSence_point", "addSence_point", false);
					}
					LocalInfoUtil.saveValue(this, "user_date_update", "user_date_update", false);
					Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.set_success_1051), Toast.LENGTH_LONG).show();
					finish();
				}

			}
		}
	}

	/**
	 * First tries the scene's own devices in task order. Each device task, or the device behind a
	 * remote, becomes deviceMac, and the first device that exists, is not unauthorised, is online
	 * and passes getSaveDeviceInfo is kept. Tasks of other types leave deviceMac as the previous
	 * pass left it.
	 */
	private void getDeviceMac(boolean isAddLink) {
		boolean haveDevice = false;
		for (SceneDetailModel model : detailModels) {
			int type = model.getType();
			if (type == 3 || type == 14 || type == 15 || type == 17 || type == 18 || type == 19 || type == 20
					|| type == 21 || type == 60 || type == 61 || type == 62 || type == 71 || type == 63 || type == 65 || type == 406) {
				deviceMac = model.getMac();
			} else {
				if (type == 6) {
					RemoteControlModel rcm = db.findById(model.getControlId(), RemoteControlModel.class);
					if (rcm == null) {
						continue;
					}
					deviceMac = rcm.getMac();
				} else if (type == 4 || type == 10 || type == 11 || type == 5 || type == 7 || type == 8
						|| type == 9 || type == 12 || type == 13) {
					RemoteControlModel rcm = db.findById(model.getControlId(), RemoteControlModel.class);
					if (rcm == null) {
						continue;
					}
					deviceMac = rcm.getMac();
				}
			}

			DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, deviceMac);
			devicePwd = DataUtil.getDevicePWD(SceneDetailNewActivity.this, deviceMac);
			if (deviceModel != null && !"n".equals(deviceModel.getIsAuth()) && deviceModel.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {
				if (getSaveDeviceInfo(isAddLink)) {
					haveDevice = true;
					break;
				}
			}
		}
		// Fallback over the shortcut device list. Here online state is not required, only a device
		// row that is not unauthorised and that passes getSaveDeviceInfo.
		if (!haveDevice) {
			List<ShortCutModel> list = ShortcutDao.getShortDeviceList(this, 1);
			if (list != null && list.size() > 0) {
				ShortCutModel[] dataList = new ShortCutModel[list.size()];
				String[] nameArr = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					nameArr[i] = list.get(i).getDeviceTitle();
					dataList[i] = list.get(i);
					// deviceMac is overwritten on every pass. If no device qualifies, it is
					// cleared after the search.
					deviceMac = list.get(i).getDeviceMac();
					DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, deviceMac);
					devicePwd = DataUtil.getDevicePWD(SceneDetailNewActivity.this, deviceMac);
					if (deviceModel != null && !"n".equals(deviceModel.getIsAuth())) {
						haveDevice = getSaveDeviceInfo(isAddLink);
						if (haveDevice) {
							break;
						}
					}
				}
				if (!haveDevice) {
					Toast.makeText(SceneDetailNewActivity.this,
							getResources().getString(R.string.available_plug_is_not_found_1332), Toast.LENGTH_SHORT).show();
				}
			} else {
        // With no shortcuts at all, scenes holding a camera task get a dialog with a help link and
        // the progress dialog is closed; other scenes get a toast.
        boolean haveKCamera = false;
			  for (SceneDetailModel model : detailModels){
          if (model.getType() == 63) {
            haveKCamera = true;
          }
        }
				if(haveKCamera){
          AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MaterialDesign));
          builder.setMessage(getResources().getString(R.string.kcamera_not_conform_sencen))
                  .setPositiveButton(getResources().getString(R.string.learn_sencen_details), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      DataUtil.openWeb(SceneDetailNewActivity.this, "http://scenehelp.example");
                    }
                  }).setNegativeButton(getResources().getString(R.string.auto_ok), null)
                  .show();
          if (myDialog != null) {
            myDialog.dismiss();
          }
				} else
          {
          Toast.makeText(SceneDetailNewActivity.this,
                  getResources().getString(R.string.available_plug_is_not_found_1332), Toast.LENGTH_SHORT).show();
        }
			}
		}
		// Cleared so doSave sees that no device was chosen.
		if (!haveDevice) {
			deviceMac = null;
		}
	}

	/**
	 * Checks whether deviceMac can store a linkage. checkMac must not return 1, the version must
	 * not be 6, 71 or 10, and the device must not be direct. It then marks which of timer slots 1,
	 * 2, 4, 5, 6 and 7 are used by any detail row whose MAC contains deviceMac.
	 */
	private boolean getSaveDeviceInfo(boolean isAddLink) {
		boolean resultFlag = false;
		DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, deviceMac);
		if (DataUtil.checkMac(deviceMac) != 1 && deviceModel.getVersion() != 6 && deviceModel.getVersion() != 71
				&& deviceModel.getVersion() != 10 && deviceModel != null && deviceModel.getIsDirect() != CommonMap.DEVICEISDIRECT_YES) {
			List<LinkageDetailModel> list = LinkageDetailDao.getLinkageBySearch(this, "mac like '%" + deviceMac + "%'");
			boolean haveTimer1 = false;
			boolean haveTimer2 = false;
			boolean haveTimer4 = false;
			boolean haveTimer5 = false;
			boolean haveTimer6 = false;
			boolean haveTimer7 = false;
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getTimer1() != null && !"".equals(list.get(i).getTimer1())) {
						haveTimer1 = true;
					}
					if (list.get(i).getTimer2() != null && !"".equals(list.get(i).getTimer2())) {
						haveTimer2 = true;
					}
					if (list.get(i).getTimer4() != null && !"".equals(list.get(i).getTimer4())) {
						haveTimer4 = true;
					}
					if (list.get(i).getTimer5() != null && !"".equals(list.get(i).getTimer5())) {
						haveTimer5 = true;
					}
					if (list.get(i).getTimer6() != null && !"".equals(list.get(i).getTimer6())) {
						haveTimer6 = true;
					}
					if (list.get(i).getTimer7() != null && !"".equals(list.get(i).getTimer7())) {
						haveTimer7 = true;
					}
				}
			}
			// A free slot 6 sets trignum to "16", and a free slot 7 then overwrites it with "17".
			// So both free gives "17", only 6 free gives "16", and neither leaves trignum
			// unchanged.
			if (!haveTimer6) {
				trignum = "16";
			}
			if (!haveTimer7) {
				trignum = "17";
			}
			// Outside linkage mode, one of slots 1, 2, 4 or 5 must be free.
			if (!isAddLink && (!haveTimer1 || !haveTimer2 || !haveTimer4 || !haveTimer5)) {
				resultFlag = true;
			}
			// In linkage mode, slot 6 or slot 7 must be free.
			if (isAddLink && (!haveTimer6 || !haveTimer7)) {
				resultFlag = true;
			}
		}
		return resultFlag;
	}

	/**
	 * Builds the rows for scene_list from the stored tasks. The list is cleared only when the
	 * scene has tasks, so with none the old rows stay. Remote rows show the remote's name with the
	 * task title as detail. Device rows show the device title and a text for the action. A device
	 * that is gone keeps the task title and the default detail.
	 */
	private void getSceneDetailData() {
		detailModels = db.findAllByWhere(SceneDetailModel.class, "sceneId=" + sceneId);
		if (detailModels != null && detailModels.size() > 0) {
			if (list != null && list.size() > 0) {
				list.clear();
			}
			for (SceneDetailModel detailModel : detailModels) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", detailModel.getTitle());
				map.put("img", getImage(detailModel.getType()));
				map.put("detail", "开");
				map.put("dotype", dotype);
				// Status 0 shows nothing; for device rows it is replaced below by the device's
				// online text.
				String dostatus = getStatusText(detailModel.getDetailStatus());
				if (detailModel.getDetailStatus() == 0) {
					dostatus = "";
				}
				map.put("dostatus", dostatus);

				int type = detailModel.getType();
				if (type == 1) {
				} else if (type == 6 || detailModel.getType() == 4 || type == 10 || type == 11 || type == 5
						|| type == 7 || type == 8 || type == 9 || type == 12 || type == 13) {
					int controlId = detailModel.getControlId();
					RemoteControlModel rcm = db.findById(controlId, RemoteControlModel.class);
					if (rcm != null) {
						map.put("title", rcm.getName());
						map.put("detail", detailModel.getTitle());
					} else {
						map.put("title", getResources().getString(R.string.remote_control_has_been_deleted_1333));
						map.put("detail", detailModel.getTitle());
					}
					dostatus = getStatusText(detailModel.getDetailStatus());
					if (detailModel.getDetailStatus() == 0) {
						dostatus = "";
					}
					map.put("dostatus", dostatus);
				} else {
					DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, detailModel.getMac());
					if (deviceModel != null) {
						String detailStr = "开";
						// Version 71 maps actions 0 to 6 onto mode texts, and version 10 shows the
						// task title. Other devices map actions 1, 3 and 2; types 16 and 18 then
						// override that with on/off texts, with action 1 meaning off.
						if (deviceModel.getVersion() == 71) {
							if (detailModel.getAction() == 0) {
								detailStr = getResources().getString(R.string.healthpot_modelss);
							} else if (detailModel.getAction() == 1) {
								detailStr = getResources().getString(R.string.healthpot_modelhc);
							} else if (detailModel.getAction() == 2) {
								detailStr = getResources().getString(R.string.healthpot_modeltp);
							} else if (detailModel.getAction() == 3) {
								detailStr = getResources().getString(R.string.healthpot_modelbz);
							} else if (detailModel.getAction() == 4) {
								detailStr = getResources().getString(R.string.healthpot_modeldt);
							} else if (detailModel.getAction() == 5) {
								detailStr = getResources().getString(R.string.healthpot_modelzd);
							} else if (detailModel.getAction() == 6) {
								detailStr = getResources().getString(R.string.cancel);
							}
						} else {
							if (deviceModel.getVersion() == 10) {
								detailStr = detailModel.getTitle();
							} else {
								if (detailModel.getAction() == 1) {
									detailStr = "关";
								} else if (detailModel.getAction() == 3) {
                  detailStr = getResources().getString(R.string.lampClose);
                } else if (detailModel.getAction() == 2) {
                  detailStr = getResources().getString(R.string.lampOpen);
                }
								if (detailModel.getType() == 16) {
									detailStr = getResources().getString(R.string.alarm_is_on_1161);
									if (detailModel.getAction() == 1) {
										detailStr = getResources().getString(R.string.alarm_is_off_1162);
									}
								}
								if (detailModel.getType() == 18) {
									detailStr = getResources().getString(R.string.colorful_light_is_on_1163);
									if (detailModel.getAction() == 1) {
										detailStr = getResources().getString(R.string.colorful_light_is_off_1164);
									}
								}
							}
						}
						map.put("title", MulDeviceUtil.getMulDeviceTitle(deviceModel, ""));
						map.put("detail", detailStr);
						dostatus = getStatusText(detailModel.getDetailStatus());
						if (detailModel.getDetailStatus() == 0) {
							dostatus = getDeviceType(deviceModel.getMac());
						}
						map.put("dostatus", dostatus);
					}
				}
				list.add(map);
			}
		}

	}

	/**
	 * Codes 2, 3 and 5 map to their result texts; every other code, 0 included, gives an empty
	 * string.
	 */
	public String getStatusText(int isDoLedDetail) {
		if (isDoLedDetail == 2) {
			return getResources().getString(R.string.successful_execution_907);
		} else if (isDoLedDetail == 3) {
			return getResources().getString(R.string.execution_failed_908);
		} else if (isDoLedDetail == 5) {
			return getResources().getString(R.string.no_auto_921);
		}
		return "";
	}

	/**
	 * Returns the online text only for a stored device marked online; a missing device counts as
	 * offline.
	 */
	public String getDeviceType(String deviceId) {

		DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, deviceId);
		if (deviceModel != null) {
			if (deviceModel.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {
				return getResources().getString(R.string.online);
			} else {
				return getResources().getString(R.string.offline);
			}
		} else {
			return getResources().getString(R.string.offline);
		}

	}

	@Override
	public void receiveMsg(Object arg0) {
		doSaveBack(arg0 + "");
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (!isActivityOpen) {
			return false;
		}
		LogUtil.logMsg(this, "addcj== handleMessage msg = " + msg.obj);
		switch (msg.what) {
		case 11:
			int minusIndex = tempNum1;
			if (minusIndex != 0) {
				tempNum1 = minusIndex - 1;
			}
			linkage_val1_text.setText(ctpStr[tempNum1]);
			break;
		case 22:
			int addIndex = tempNum1;
			if (addIndex != ctpStr.length - 1) {
				tempNum1 = addIndex + 1;
			}
			linkage_val1_text.setText(ctpStr[tempNum1]);
			break;
		case 33:
			int minusIndex2 = tempNum2;
			if (minusIndex2 != 0) {
				tempNum2 = minusIndex2 - 1;
			}
			linkage_val2_text.setText(lumStr[tempNum2]);
			break;
		case 44:
			int addIndex2 = tempNum2;
			if (addIndex2 != lumStr.length - 1) {
				tempNum2 = addIndex2 + 1;
			}
			linkage_val2_text.setText(lumStr[tempNum2]);
			break;

		default:
			break;
		}
		if (msg.what == 991) {
			Toast.makeText(SceneDetailNewActivity.this,
					getResources().getString(R.string.replace_device_first_1338),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (msg.what == 1111) {
			if (myDialog != null) {
				myDialog.dismiss();
			}
			Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
					.show();
			return false;
		}
		if (msg.what == 2222) {
			// The local linkage rows are removed first; they are written again below from the
			// command the server accepted.
			LinkageDetailDao.deleteLinkageDetail(SceneDetailNewActivity.this, "linkageId='" + sceneId + "'");
			LinkageDao.deleteLinkage(SceneDetailNewActivity.this, "sceneId='" + sceneId + "'");
			if ("manually".equals(dotype)) {
				if (myDialog != null) {
					myDialog.dismiss();
				}
				if ("add".equals(type)) {
					// 保存引导添加定时
					LocalInfoUtil.saveValue(this, "addSence_point", "addSence_point", false);
				}
				type = "update";
				isShowHint = false;//文字提示
				Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.set_success_1051), Toast.LENGTH_LONG).show();
				finish();
				LocalInfoUtil.saveValue(this, "user_date_update", "user_date_update", false);
				return false;
			} else {
				// Field 1 of linakgeCMD is the linkage number and field 2 the conditions, split by
				// "%". Each condition splits by "#": 0 MAC, 2 trigger number, 3 and 4 times, 5
				// result, 6 set/unset. "m#x#16#0800#1800#r#set" gives times "0800,1800"; with
				// "none" in 4 it gives just "0800".
				String saveSendMsg = linakgeCMD.split("%%")[1];
				String triSucreturnMsg = linakgeCMD.split("%%")[2];
				String[] saveSendMsgArr = triSucreturnMsg.split("%");
				List<String> trignumList = new ArrayList<String>();
				for (int i = 0; i < saveSendMsgArr.length; i++) {
					String saveMac = saveSendMsgArr[i].split("#")[0];
					String timer1 = saveSendMsgArr[i].split("#")[3].equals("none") ? ""
							: saveSendMsgArr[i].split("#")[3];
					String timer2 = timer1
							+ (saveSendMsgArr[i].split("#")[4].equals("none") ? "" : "," + saveSendMsgArr[i].split("#")[4]);
					String result = saveSendMsgArr[i].split("#")[5];

					// "unset" conditions are removals, so they are neither stored nor added to the
					// trigger list.
					if (!"unset".equals(saveSendMsgArr[i].split("#")[6])) {
						String getTrignum = saveSendMsgArr[i].split("#")[2];
						trignumList.add(getTrignum);
						LinkageDetailModel linkageDetailModel = null;
						List<LinkageDetailModel> list = LinkageDetailDao.getLinkageBySearch(
								SceneDetailNewActivity.this, "linkageId='" + sceneId + "'");
						if (list != null && list.size() > 0) {
							linkageDetailModel = list.get(0);
						}

						if (linkageDetailModel != null) {
							// Kit temperature and humidity trigger numbers store the result in the
							// last argument with "0" in its place. Others store the result first
							// and leave the last argument empty.
							if (LinkageUtil.isKitTempTrigNum(getTrignum) || LinkageUtil.isKitHumTrigNum(getTrignum)) {
								LinkageDetailDao.updateLinkage(SceneDetailNewActivity.this,
										LinkageUtil.setLinkageDetailModel(SceneDetailNewActivity.this, getTrignum, sceneId, saveMac,
												timer2, "0", result));
							} else {
								LinkageDetailDao.updateLinkage(SceneDetailNewActivity.this,
										LinkageUtil.setLinkageDetailModel(SceneDetailNewActivity.this, getTrignum, sceneId, saveMac,
												timer2, result, ""));
							}
						} else {
							if (LinkageUtil.isKitTempTrigNum(getTrignum) || LinkageUtil.isKitHumTrigNum(getTrignum)) {
								LinkageDetailDao.saveLinkage(SceneDetailNewActivity.this,
										LinkageUtil.setLinkageDetailModel(SceneDetailNewActivity.this, getTrignum, sceneId, saveMac,
												timer2, "0", result));
							} else {
								LinkageDetailDao.saveLinkage(SceneDetailNewActivity.this,
										LinkageUtil.setLinkageDetailModel(SceneDetailNewActivity.this, getTrignum, sceneId, saveMac,
												timer2, result, ""));
							}
						}
					}
				}
				// The linkage row keeps the push and run flags that were read when the screen
				// opened.
				LinkageModel lm = LinkageUtil.setLinkageModel(SceneDetailNewActivity.this, trignumList, sceneId, saveSendMsg);
				lm.setNeedPush(needPushTemp);
				lm.setIsDo(isDoTemp);
				LinkageDao.saveLinkage(SceneDetailNewActivity.this, lm);
				
				
				// The push flag is sent again when the switch differs from the stored flag (null
				// counts as off) or the scene was renamed.
				if(needPushTemp == null && scene_linkage_push_msg.getChecked()){
					isNeedSavePush = true;
				} else if(needPushTemp != null && "y".equals(needPushTemp) && !scene_linkage_push_msg.getChecked()){
					isNeedSavePush = true;
				} else if(needPushTemp != null && "n".equals(needPushTemp) && scene_linkage_push_msg.getChecked()){
					isNeedSavePush = true;
				} else if(!oldSceneName.equals("" + scene_title.getText())){
					isNeedSavePush = true;
				} else {
					isNeedSavePush = false;
				}
				if(isNeedSavePush){
					LinkageModel linkageModel = LinkageDao.getLinkageBySearch(SceneDetailNewActivity.this,
							"sceneId='" + sceneId + "'");
					if (LinkageUtil.isNullLinkageInfo(linkageModel)) {
						Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
								.show();
						// Without usable linkage info the push flag is not sent and the switch is
						// turned off.
						scene_linkage_push_msg.setChecked(false);
						if (myDialog != null) {
							myDialog.dismiss();
						}
						return false;
					} else {
						String macTemp = linkageModel.getLinkageNum();
						linkageModel.getNeedPush();
						String temp = scene_linkage_push_msg.getChecked() ? "y" : "n";
						sceneModel = SceneDao.getSceneById(SceneDetailNewActivity.this, Integer.parseInt(sceneId));
						if (sceneModel == null) {
							return false;
						}
						String imeiCode = NetUtil.getMacAddress(SceneDetailNewActivity.this);
						imeiCode = imeiCode.replaceAll(":", "-").toLowerCase();
						String sendMsg = "wan" + "%" + macTemp + "%" + temp + "%"
								+ (("" + scene_title.getText()).equals("") ? sceneModel.getSceneName()
										: "" + scene_title.getText()) + "%" + imeiCode + "%linkage_needPush";
						try {
							String cmd = "saveIsLinkageNeedPush" + ":" + Base64Util.encode(sendMsg);
							MinaUtil.sendMsg(new MinaHandler(new MinaListener() {
								@Override
								public void receiveMsg(Object message) {
									String oKCallbackStr = message + "";
									byte[] bytes64 = Base64Util.decode(oKCallbackStr);
									try {
										oKCallbackStr = new String(bytes64, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}

									if (oKCallbackStr.equals("fail")) {
										Message msg = new Message();
										msg.what = 1111;
										handler.sendMessage(msg);
									} else if (oKCallbackStr.contains("linkage_push_ack")) {
										if (myDialog != null) {
											myDialog.dismiss();
										}
										LinkageModel lm = LinkageDao.getLinkageBySearch(SceneDetailNewActivity.this,
												"sceneId='" + sceneId + "'");
										// 判断是否需要推送
										String needPush = oKCallbackStr.split("%")[2];
										// 保存
										lm.setNeedPush(needPush);
										LinkageDao.updateLinkage(SceneDetailNewActivity.this, lm);

										String oKCallbackStr_sec = oKCallbackStr.split("%")[2];
										Message msg = new Message();
										msg.what = 2122;
										msg.obj = oKCallbackStr_sec;
										handler.sendMessage(msg);
									}
								}
							}, new MinaResponseTimeOutListener() {
								@Override
								public void doWhenTimeOut(IoSession session) {
									if (myDialog != null) {
										myDialog.dismiss();
									}
									Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
											.show();
									return;
								}
							}, false), cmd);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					if (myDialog != null) {
						myDialog.dismiss();
					}
					if ("add".equals(type)) {
			            // 保存引导添加定时
			            LocalInfoUtil.saveValue(this, "addSence_point", "addSence_point", false);
			        }
				    type = "update";
				}

				// The screen finishes here even while the push request is in flight. Once onStop
				// clears isActivityOpen, that request's 2122 or 1111 message is ignored.
				if ("add".equals(type)) {
					// 保存引导添加定时
					LocalInfoUtil.saveValue(this, "addSence_point", "addSence_point", false);
				}
				LocalInfoUtil.saveValue(this, "user_date_update", "user_date_update", false);
				isShowHint = false;//文字提示
				Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.set_success_1051), Toast.LENGTH_LONG).show();
				finish();
			}
		}

		if (msg.what == 2122) {
			if (myDialog != null) {
				myDialog.dismiss();
			}
			String oKCallbackStr = msg.obj + "";
			// Only "y" turns the switch on; anything else, null included, turns it off.
			if (oKCallbackStr != null && oKCallbackStr.equals("y")) {
				scene_linkage_push_msg.setChecked(true);
			} else {
				scene_linkage_push_msg.setChecked(false);
			}
			// Any push reply also moves an add screen into update mode, so a later back press
			// keeps the scene.
			if ("add".equals(type)) {
				type = "update";
			}
		}
		return false;
	}

	/**
	 * "fail", or an ack that also contains "repeat_linkagenum", posts 1111; any other reply
	 * containing "linkage_ack" posts 2222. Replies matching neither are ignored, and the progress
	 * dialog runs to its timeout.
	 */
	private void doSaveBack(String oKCallbackStr) {
		if (oKCallbackStr.equals("fail")) {
			Message msg = new Message();
			msg.what = 1111;
			handler.sendMessage(msg);
		} else if (oKCallbackStr.contains("linkage_ack")) {
			if (oKCallbackStr.contains("repeat_linkagenum")) {
				Message msg = new Message();
				msg.what = 1111;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 2222;
				handler.sendMessage(msg);
			}

		}
	}

	@Override
	protected void onResume() {
		// The row list is rebuilt on each resume so results written by other screens show up.
		getSceneDetailData();
		la.notifyDataSetChanged();
		super.onResume();
		try {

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

	/**
	 * Asks the server to remove every trigger of this scene's linkage; manual scenes without a
	 * linkage finish at once. Each detail row may hold several comma-separated trigger numbers,
	 * and each one becomes an "unset" condition with "none" values. A success reply goes through
	 * 2222, which deletes the local rows and finishes.
	 */
	private void deleteScene() {
		// 删除操作，多个trignum都要删除
		String linkcondition = "";
		LinkageUtil linkageUtil = new LinkageUtil();
		LinkageTempModel lm = new LinkageTempModel();
		LinkageModel linkageModel = LinkageDao.getLinkageBySearch(SceneDetailNewActivity.this,
				"sceneId='" + sceneId + "'");
		if (linkageModel == null && "manually".equals(dotype)) {
			if (myDialog != null) {
				myDialog.dismiss();
			}
			if ("add".equals(type)) {
				// 保存引导添加定时
				LocalInfoUtil.saveValue(this, "addSence_point", "addSence_point", false);
			}
			LocalInfoUtil.saveValue(this, "user_date_update", "user_date_update", false);
			type = "update";
			isShowHint = false;//文字提示
			Toast.makeText(SceneDetailNewActivity.this, getResources().getString(R.string.set_success_1051), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		String linkageNum = linkageModel.getLinkageNum();
		List<LinkageDetailModel> linkageDetailModels = LinkageDetailDao.getLinkageBySearch(SceneDetailNewActivity.this,
				"linkageId='" + sceneId + "'");
		for (int i = 0; i < linkageDetailModels.size(); i++) {
			LinkageDetailModel linkageDetailModel = linkageDetailModels.get(i);
			String trinumlist = linkageUtil.getTrignum(linkageDetailModel);
			String[] trignumTemp = trinumlist.split(",");
			for (int k = 0; k < trignumTemp.length; k++) {
				String mac = linkageUtil.getMac(linkageDetailModel);
				lm = LinkageUtil.setLinkageTemp(lm, trignumTemp[k], "none", "none", "none", "unset");
				linkcondition = linkcondition + "%" + linkageUtil.getLinkageChange(lm, mac, linkageDetailModel.getPwd());
			}
		}
		// With no conditions nothing is sent, and the progress dialog stays until its timeout.
		if ("".equals(linkcondition)) {
			return;
		}
		String imeiCode = NetUtil.getMacAddress(SceneDetailNewActivity.this);

		imeiCode = imeiCode.replaceAll(":", "-").toLowerCase();

		// The linkage number is followed by "#" and this phone's id; the fields are joined with
		// "%%".
		linkcondition = "wan_phone" + "%%" + linkageNum + "#" + imeiCode + "%%" + linkcondition.substring(1) + "%%"
				+ "linkage";
		String doSyncSecmuture = "@" + "deletelinkage" + "." + CommonMap.XMPPSERVERADDRESS;
		Smart2Thread smart2 = new Smart2Thread(linkcondition, doSyncSecmuture, this, null, handler, null,
				"deletelinkage", minaHandler);
		smart2.start();
	}

	/**
	 * Rebuilds linakgeCMD for the given trigger from the stored detail rows. The linkage number,
	 * action message, trigger number and device tokens are left in place for doSave to fill.
	 * Skipped once the detail screen has returned.
	 */
	private void saveSceneBackTimer(String dotype) {
		if (isLinkageDetailBack) {
			return;
		}
		String linkageSendMSGTemp = "";

		String timerMac = "";
		String timerPwd = "";
		// A timer trigger has one condition. Trigger number, MAC and password stay as tokens; the
		// start time and repeat come from the stored window.
		if ("timer".equals(dotype)) {
			linkageDetailModels = LinkageDetailDao.getLinkageBySearch(SceneDetailNewActivity.this,
					"linkageId='" + sceneId + "'");
			// 非联动情况
			if (linkageDetailModels == null || linkageDetailModels.size() < 1) {
				return;
			}
			LinkageTempModel lm = new LinkageTempModel();
			LinkageUtil linkageUtil = new LinkageUtil();
			LinkageTempModel timeSectionModel = LinkageUtil.getLinkageTimer(linkageDetailModels);
			if (timeSectionModel != null) {
				String timeStart = timeSectionModel.getResult();
				if (timeStart != null && !"".equals(timeStart)) {
					String repeat = timeSectionModel.getRepart();
					lm = LinkageUtil.setLinkageTemp(lm, "%linkageTrinumForSave%", timeStart.split(",")[0], "none",
							repeat, "set");
					String linkageSendMsg = linkageUtil.getLinkageChange(lm, "%linkageMacForSave%",
							"%linkagePwdForSave%");
					linkageSendMSGTemp += "%" + linkageSendMsg;

					if (!isLinkageDetailBack) {
						linakgeCMD = "wan_phone" + "%%" + "%linkageNumForSave%" + "%%" + linkageSendMSGTemp.substring(1) + "%%"
								+ "%linkageSendMSGForSave%" + "%%linkage";
					}
				}
			}
		} else {
			linkageDetailModels = LinkageDetailDao.getLinkageBySearch(SceneDetailNewActivity.this,
					"linkageId='" + sceneId + "'");
			// 非联动情况
			if (linkageDetailModels == null || linkageDetailModels.size() < 1) {
				if (myDialog != null) {
					myDialog.dismiss();
				}
				return;
			}
			LinkageDetailModel linkageDetailModel = linkageDetailModels.get(0);
			LinkageTempModel lm = new LinkageTempModel();
			LinkageUtil linkageUtil = new LinkageUtil();
			LinkageTempModel timeSectionModel = LinkageUtil.getLinkageTimer(linkageDetailModels);
			if (timeSectionModel != null) {
				String timeStart = timeSectionModel.getResult();
				if (timeStart != null && !"".equals(timeStart)) {
					String timeStartReal = timeStart.split(",")[0];
					String timeEndReal = "";
					// The end time is optional; a window of "start" alone yields an empty end.
					if (timeStart.split(",").length > 1) {
						timeEndReal = timeStart.split(",")[1];
					}
					String repeat = timeSectionModel.getRepart();
					lm = LinkageUtil.setLinkageTemp(lm, timeSectionModel.getTrignum(), timeStartReal, timeEndReal, repeat,
							"set");
					// A time window on a sensor trigger becomes its own condition on the device
					// behind the ":timer" MAC, placed before the sensor condition.
					timerMac = LinkageUtil.getMac(linkageDetailModel.getMac(), ":timer");
					timerPwd = DataUtil.getDevicePWD(this, timerMac);
					linkageSendMSGTemp = "%" + linkageUtil.getLinkageChange(lm, timerMac, timerPwd);
				}
			}

			// Appends the sensor condition after any time-window condition.
			linkageSendMSGTemp = getTemperatureSaveBack(linkageUtil, linkageDetailModels, linkageDetailModel, dotype,
					linkageSendMSGTemp, timerMac, timerPwd);

			if (!isLinkageDetailBack) {
				LogUtil.logMsg(SceneDetailNewActivity.this, "addcj== linkageNum = " + "%linkageNumForSave%"
						+ " linkageSendMSG = " + "%linkageSendMSGForSave%");
				linakgeCMD = "wan_phone" + "%%" + "%linkageNumForSave%" + "%%" + linkageSendMSGTemp.substring(1) + "%%"
						+ "%linkageSendMSGForSave%" + "%%linkage";

			}
		}
	}

	/**
	 * Builds one sensor condition and appends it with a leading "%". The trigger kind chooses the
	 * LinkageUtil reader and the MAC suffix, and the device password comes from DataUtil. For an
	 * unknown kind the MAC and password passed in are kept.
	 */
	private String getTemperatureSaveBack(LinkageUtil linkageUtil, List<LinkageDetailModel> temperaturesList,
			LinkageDetailModel linkageDetailModel, String triggercondition, String linkageSendMsgTemp,
			String temperatureMac, String temperaturePassword) {
		LinkageTempModel temperatureModel = null;
		LinkageTempModel lm = new LinkageTempModel();
		if ("body".equals(triggercondition)) {
			temperatureModel = LinkageUtil.getLinkageBodyInfo(temperaturesList);
		} else if ("hum".equals(triggercondition)) {
			temperatureModel = LinkageUtil.getLinkageHumInfo(temperaturesList);
		} else if ("lum".equals(triggercondition)) {
			temperatureModel = LinkageUtil.getLinkageLumInfo(temperaturesList);
		} else if ("temp".equals(triggercondition)) {
			temperatureModel = LinkageUtil.getLinkageTempInfo(temperaturesList);
		} else if ("magnetometer".equals(triggercondition)) {
			temperatureModel = LinkageUtil.getMagnetometer1Info(temperaturesList);
		} else if ("deviceState".equals(triggercondition)) {
			temperatureModel = LinkageUtil.getDeviceStateInfo(temperaturesList);
		} else if ("rf".equals(triggercondition)) {
			temperatureModel = LinkageUtil.getDoorBellInfo(temperaturesList);
		} else if ("plc".equals(triggercondition)) {
			temperatureModel = LinkageUtil.getPlcInfo(temperaturesList);
		} else if ("doorbell".equals(triggercondition)) {
      temperatureModel = LinkageUtil.getPlcInfo(temperaturesList);
    } else if ("gas".equals(triggercondition)) {
			temperatureModel = LinkageUtil.getLinkageGasInfo(temperaturesList);
		} else if ("doorlock".equals(triggercondition)) {
			temperatureModel = LinkageUtil.getLinkageDoorLockInfo(temperaturesList);
		}

		if ("body".equals(triggercondition)) {
			temperatureMac = LinkageUtil.getMac(linkageDetailModel.getMac(), ":body");
			temperaturePassword = DataUtil.getDevicePWD(this, temperatureMac);
		} else if ("hum".equals(triggercondition)) {
			temperatureMac = LinkageUtil.getMac(linkageDetailModel.getMac(), ":hum");
			temperaturePassword = DataUtil.getDevicePWD(this, temperatureMac);
		} else if ("lum".equals(triggercondition)) {
			temperatureMac = LinkageUtil.getMac(linkageDetailModel.getMac(), ":lum");
			temperaturePassword = DataUtil.getDevicePWD(this, temperatureMac);
		} else if ("temp".equals(triggercondition)) {
			temperatureMac = LinkageUtil.getMac(linkageDetailModel.getMac(), ":temp");
			temperaturePassword = DataUtil.getDevicePWD(this, temperatureMac);
		} else if ("magnetometer".equals(triggercondition)) {
			temperatureMac = LinkageUtil.getMac(linkageDetailModel.getMac(), ":mc");
			temperaturePassword = DataUtil.getDevicePWD(this, temperatureMac);
		} else if ("deviceState".equals(triggercondition)) {
			temperatureMac = LinkageUtil.getMac(linkageDetailModel.getMac(), ":deviceState");
			temperaturePassword = DataUtil.getDevicePWD(this, temperatureMac);
		} else if ("rf".equals(triggercondition)) {
			temperatureMac = LinkageUtil.getMac(linkageDetailModel.getMac(), ":rf");
			temperaturePassword = DataUtil.getDevicePWD(this, temperatureMac);
		} else if ("plc".equals(triggercondition)) {
			temperatureMac = LinkageUtil.getMac(linkageDetailModel.getMac(), ":plc");
			temperaturePassword = DataUtil.getDevicePWD(this, temperatureMac);
    } else if ("doorbell".equals(triggercondition)) {
      String macData = linkageDetailModel.getMac();
      if (macData.contains(":doorBell")) {
        macData = macData.replaceAll(":doorBell", ":doorbell");
      }
      temperatureMac = LinkageUtil.getMac(macData, ":doorbell");
      temperaturePassword = DataUtil.getDevicePWD(this, temperatureMac);
    } else if ("gas".equals(triggercondition)) {
			temperatureMac = LinkageUtil.getMac(linkageDetailModel.getMac(), ":gas");
			temperaturePassword = DataUtil.getDevicePWD(this, temperatureMac);
    } else if ("doorlock".equals(triggercondition)) {
			temperatureMac = LinkageUtil.getMac(linkageDetailModel.getMac(), ":kkSmartLock");
			temperaturePassword = DataUtil.getDevicePWD(this, temperatureMac);
    }

		DeviceModel devicemodel = DeviceDao.getDeviceByMac(this, temperatureMac);
		// Version 9 devices read low and high thresholds and a third value from the detail row;
		// null, empty and "y" all become "none".
		if (devicemodel != null && devicemodel.getVersion() == 9) {

			String from_temp = linkageDetailModel.getShortAddress();
			String from_threshold_low = linkageDetailModel.getVal1();
			String from_threshold_height = linkageDetailModel.getVal2();

			if (from_threshold_low == null || "".equals(from_threshold_low) || "y".equals(from_threshold_low)) {
				from_threshold_low = "none";
			}
			if (from_threshold_height == null || "".equals(from_threshold_height) || "y".equals(from_threshold_height)) {
				from_threshold_height = "none";
			}
			if (from_temp == null || "".equals(from_temp) || "y".equals(from_temp)) {
				from_temp = "none";
			}
			if ("temp".equals(triggercondition)) {
				// Markers and unit are stripped by taking the last piece of each split. "大于30°C"
				// gives "30", and "none" stays "none".
				int tempSize = from_threshold_low.split("大于").length;
				from_threshold_low = from_threshold_low.split("大于")[tempSize - 1];
				tempSize = from_threshold_low.split("小于").length;
				from_threshold_low = from_threshold_low.split("小于")[tempSize - 1].split("°C")[0];

				tempSize = from_threshold_height.split("大于").length;
				from_threshold_height = from_threshold_height.split("大于")[tempSize - 1];
				tempSize = from_threshold_height.split("小于").length;
				from_threshold_height = from_threshold_height.split("小于")[tempSize - 1].split("°C")[0];

				ishum = 1;
			} else if ("hum".equals(triggercondition)) {
				int tempSize = from_threshold_low.split("大于").length;
				from_threshold_low = from_threshold_low.split("大于")[tempSize - 1];
				tempSize = from_threshold_low.split("小于").length;
				from_threshold_low = from_threshold_low.split("小于")[tempSize - 1].split("%")[0];

				tempSize = from_threshold_height.split("大于").length;
				from_threshold_height = from_threshold_height.split("大于")[tempSize - 1];
				tempSize = from_threshold_height.split("小于").length;
				from_threshold_height = from_threshold_height.split("小于")[tempSize - 1].split("%")[0];

				ishum = 2;
			}

			if (ishum == 2) {
				LogUtil.logMsg(SceneDetailNewActivity.this, "addcj== linkage_detail = " + linkage_detail.getText().toString()
						+ " getTrignum = " + temperatureModel.getTrignum());
				lm = LinkageUtil.setLinkageTemp(lm, temperatureModel.getTrignum(), from_threshold_low,
						from_threshold_height, from_temp, "set");
			} else {
				lm = LinkageUtil.setLinkageTemp(lm, temperatureModel.getTrignum(), from_threshold_low,
						from_threshold_height, from_temp, "set");
			}
		} else {
			// Other devices use the single result from the reader; null, empty or "y" become
			// "none".
			String temperatureResult = temperatureModel.getResult();
			if (temperatureResult == null || "".equals(temperatureResult) || "y".equals(temperatureResult)) {
				temperatureResult = "none";
			}
			if ("temp".equals(triggercondition)) {
				int tempSize = temperatureResult.split("大于").length;
				temperatureResult = temperatureResult.split("大于")[tempSize - 1];
				tempSize = temperatureResult.split("小于").length;
				temperatureResult = temperatureResult.split("小于")[tempSize - 1].split("°C")[0];

				ishum = 1;
			} else if ("hum".equals(triggercondition)) {
				int tempSize = temperatureResult.split("大于").length;
				temperatureResult = temperatureResult.split("大于")[tempSize - 1];
				tempSize = temperatureResult.split("小于").length;
				temperatureResult = temperatureResult.split("小于")[tempSize - 1].split("%")[0];

				ishum = 2;
			}
			if (ishum == 2) {
				LogUtil.logMsg(SceneDetailNewActivity.this, "addcj== linkage_detail = " + linkage_detail.getText().toString()
						+ " getTrignum = " + temperatureModel.getTrignum());
				// Humidity takes its trigger number from the shown detail text through Trignum
				// rather than from the stored row.
				lm = LinkageUtil.setLinkageTemp(lm, Trignum("" + linkage_detail.getText().toString()),
						temperatureResult, "none", "none", "set");
			} else {
				lm = LinkageUtil.setLinkageTemp(lm, temperatureModel.getTrignum(), temperatureResult, "none", "none",
						"set");
			}
		}
		String linkageSendMsg = linkageUtil.getLinkageChange(lm, temperatureMac, temperaturePassword);
		linkageSendMsgTemp = linkageSendMsgTemp + "%" + linkageSendMsg;

		return linkageSendMsgTemp;
	}

	/**
	 * For text containing "%", the result is "8" when it has "小于" but not "大于", and "7" otherwise.
	 * Text without "%" gives "".
	 */
	private String Trignum(String lt) {
		if (lt.contains("%")) {
			if (lt.contains("大于")) {

				return "7";
			} else if (lt.contains("小于")) {

				return "8";
			} else {
				return "7";
			}
		} else {
			return "";
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ("add".equals(type)) {
				if (sceneId != null && !"".equals(sceneId)) {
					SceneDao.deleteSceneById(SceneDetailNewActivity.this, Integer.parseInt(sceneId));
					SceneDao.deleteSceneDetailBySceneId(SceneDetailNewActivity.this, "sceneId=" + Integer.parseInt(sceneId));
				}
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void doWhenTimeOut(IoSession session) {

	}

	/**
	 * Only in update mode, rebuilds the template for the current trigger. Manual and unknown
	 * triggers change nothing.
	 */
	private void saveBack(){
		if ("update".equals(type)) {
			if ("timer".equals(dotype)) {
				saveSceneBackTimer("timer");
			}
			if ("body".equals(dotype)) {
				saveSceneBackTimer("body");
			}
			if ("temp".equals(dotype)) {
				saveSceneBackTimer("temp");
			}
			if ("hum".equals(dotype)) {
				saveSceneBackTimer("hum");
			}
			if ("lum".equals(dotype)) {
				saveSceneBackTimer("lum");
			}
			if ("magnetometer".equals(dotype)) {
				saveSceneBackTimer("magnetometer");
			}
			if ("deviceState".equals(dotype)) {
				saveSceneBackTimer("deviceState");
			}
			if ("rf".equals(dotype)) {
				saveSceneBackTimer("rf");
			}
      if ("plc".equals(dotype)) {
        saveSceneBackTimer("plc");
      }
      if ("doorbell".equals(dotype)) {
        saveSceneBackTimer("doorbell");
      }
			if ("gas".equals(dotype)) {
				saveSceneBackTimer("gas");
			}
			if ("doorlock".equals(dotype)) {
				saveSceneBackTimer("doorlock");
			}
		}
	}
	
	/**
	 * Builds the full-screen popup for custom light values; touching outside closes it. Both OK
	 * views call saveBulbTask, and both cancel views only close it. The step buttons use this
	 * activity's onTouch, whose messages change the shown values.
	 */
	private void initPop() {
		LayoutInflater li = LayoutInflater.from(SceneDetailNewActivity.this);
		View dialogLayoutCommon = li.inflate(R.layout.linkage_pop, null);
		linkagePop = new PopupWindow(dialogLayoutCommon, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
		linkagePop.setBackgroundDrawable(new BitmapDrawable());
		linkagePop.setOutsideTouchable(true); // 点击popwindow外屏，popwindow消失
		linkagePop.setFocusable(true);
		linkage_pop_title = (TextView) dialogLayoutCommon.findViewById(com.base.R.id.title); // 标题
		linkage_val1_title = (TextView) dialogLayoutCommon.findViewById(R.id.val1_title);
		linkage_val2_title = (TextView) dialogLayoutCommon.findViewById(R.id.val2_title);
		linkage_delete_title = (TextView) dialogLayoutCommon.findViewById(R.id.delete_title);
		linkage_val1_text = (TextView) dialogLayoutCommon.findViewById(R.id.val1_text);
		linkage_val2_text = (TextView) dialogLayoutCommon.findViewById(R.id.val2_text);
		
		linkage_pop_title.setText(getResources().getString(R.string.k2_light_linkage_custom_title));
		linkage_val1_title.setText(getResources().getString(R.string.k2_light_color_value1));
		linkage_val2_title.setText(getResources().getString(R.string.k2_light_color_value2));
		// The shown values start from the current indices, which clickList sets to the last entry
		// of each array.
		linkage_val1_text.setText(ctpStr[tempNum1]);
		linkage_val2_text.setText(lumStr[tempNum2]);
		linkage_cancel = (TextView) dialogLayoutCommon.findViewById(R.id.cancel); // 取消
		linkage_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != linkagePop) {
					if (linkagePop.isShowing()) {
						linkagePop.dismiss();
					}
				}
			}
		});
		linkage_ok = (TextView) dialogLayoutCommon.findViewById(R.id.ok);
		linkage_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveBulbTask();
				if (null != linkagePop) {
					if (linkagePop.isShowing()) {
						linkagePop.dismiss();
					}
				}
			}
		});
		linkage_cancel_layout = (RelativeLayout) dialogLayoutCommon.findViewById(R.id.cancel_layout);
		linkage_cancel_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != linkagePop) {
					if (linkagePop.isShowing()) {
						linkagePop.dismiss();
					}
				}
			}
		});
		linkage_ok_layout = (RelativeLayout) dialogLayoutCommon.findViewById(R.id.ok_layout);
		linkage_ok_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveBulbTask();
				if (null != linkagePop) {
					if (linkagePop.isShowing()) {
						linkagePop.dismiss();
					}
				}
			}
		});
		val1_cbo = (CheckBox) dialogLayoutCommon.findViewById(R.id.val1_cbo);
		val2_cbo = (CheckBox) dialogLayoutCommon.findViewById(R.id.val2_cbo);
		delete_cbo = (CheckBox) dialogLayoutCommon.findViewById(R.id.delete_cbo);
		val1_cbo.setVisibility(View.GONE);
		val2_cbo.setVisibility(View.GONE);
		delete_cbo.setVisibility(View.GONE);

		val1_subbtn = (ImageButton) dialogLayoutCommon.findViewById(R.id.val1_subbtn);
		val1_subbtn.setOnTouchListener(this);
		val1_addbtn = (ImageButton) dialogLayoutCommon.findViewById(R.id.val1_addbtn);
		val1_addbtn.setOnTouchListener(this);
		val2_subbtn = (ImageButton) dialogLayoutCommon.findViewById(R.id.val2_subbtn);
		val2_subbtn.setOnTouchListener(this);
		val2_subbtn = (ImageButton) dialogLayoutCommon.findViewById(R.id.val2_addbtn);
		val2_subbtn.setOnTouchListener(this);
	}
	
	/**
	 * Builds a new row for the custom light values. The title is the first line of the selected
	 * row's title plus a newline, the first value, a "\b" separator and the second value;
	 * deviceName is that first line.
	 */
	private void saveBulbTask() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append(linkage_val1_title.getText().toString()).append(linkage_val1_text.getText().toString());
		sb.append("\b");
		sb.append(linkage_val2_title.getText().toString()).append(linkage_val2_text.getText().toString());
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", ("" + selectAboveMap.get("title")).split("\n")[0] + " " + sb);
		map.put("type", Integer.parseInt(selectAboveMap.get("type").toString()));
		map.put("mac", selectAboveMap.get("mac").toString());
		map.put("isNew", selectAboveMap.get("isNew").toString());
		map.put("status", selectAboveMap.get("status").toString());
		map.put("deviceName", ("" + selectAboveMap.get("title")).split("\n")[0]);
		// Action is the first value up to "K" joined with the second value up to "%".
		map.put("action", linkage_val1_text.getText().toString().split("K")[0] + linkage_val2_text.getText().toString().split("%")[0]);
		if (operationType.equals("add")) {
			aboveList.add(map);
		} else {
			aboveList.set(operationIndex, map);
		}
		aboveAdapter.notifyDataSetChanged();

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Holding a button repeats the step up to 99 times. The sleep between steps drops 400,
		// 300, 200, 100, 0 ms, then stays at 50 ms until ACTION_UP or ACTION_CANCEL clears isTouchDown
		// or a newer press starts its own thread.
		int action = event.getAction();
		// Captured for the worker thread, which uses it to choose the message code.
		final int viewId = v.getId();
		// 按下的时候调用，一直执行
		if (action == MotionEvent.ACTION_DOWN) {
			isTouchDown = true;
			accelerationVal = 500;
			// A new press replaces stepThread, so the older thread sees the change and stops at
			// its next check.
			stepThread = new Thread() {

				@Override
				public void run() {
					// The loop stops after 99 steps, on release, or when a newer press has
					// replaced stepThread.
					for (int i = 0; i < 99 && isTouchDown && stepThread == this; i++) {
						if ((accelerationVal - 100) < 0) {
							accelerationVal = 50;
						} else {
							accelerationVal = accelerationVal - 100;
						}
						// Each step posts one code that handleMessage applies on the main thread:
						// 11 and 22 move the first value down or up, and 33 and 44 do the same for
						// the second.
						Message msg = Message.obtain();
						switch (viewId) {
						case R.id.val1_subbtn:
							msg.what = 11;
							handler.sendMessage(msg);
							break;
						case R.id.val1_addbtn:
							msg.what = 22;
							handler.sendMessage(msg);
							break;
						case R.id.val2_subbtn:
							msg.what = 33;
							handler.sendMessage(msg);
							break;
						case R.id.val2_addbtn:
							msg.what = 44;
							handler.sendMessage(msg);
							break;

						default:
							break;
						}

						try {
							Thread.sleep(accelerationVal);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			};
			stepThread.start();
			return true;
		}

		// ACTION_UP时调用
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// ACTION_UP and ACTION_CANCEL both stop the loop.
			isTouchDown = false;
			return false;
		}

		return false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens the gate in handleMessage.
		isActivityOpen = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Messages arriving after this point are ignored, and any progress dialog is closed.
		isActivityOpen = false;
		if (myDialog != null) {
			myDialog.dismiss();
		}
	}
	
	/**
	 * Icon for a task type; type 1 and any unknown type fall back to the default icon.
	 */
	private int getImage(int type) {
		switch (type) {
		case 2:// 单控开关
			return R.drawable.addscene_type2;
		case 3:// 三路开关
			return R.drawable.addscene_type3;
		case 4:// 电视控制器
			return R.drawable.addscene_type4;
		case 5:// 天猫精灵
			return R.drawable.addscene_type5;
		case 6:// 空调
			return R.drawable.addscene_type6;
		case 7:// 收音机
			return R.drawable.addscene_type7;
		case 8:// 小米盒子
			return R.drawable.addscene_type8;
		case 9:// apple tv
			return R.drawable.addscene_type9;
		case 10:// 批量遥控器
			return R.drawable.addscene_type10;
		case 11:// 智能窗帘
			return R.drawable.addscene_type11;
		case 12:// 车库遥控器
			return R.drawable.addscene_type12;
		case 13:// 气惯遥控器
			return R.drawable.addscene_type13;
		case 14:// 蓝牙mini
			return R.drawable.addscene_type14;
		case 15:// 蓝牙pro
			return R.drawable.addscene_mini_pro_ico;
		case 16:// 报警设备
			return R.drawable.addscene_type16;
		case 17:// 静音模式
			return R.drawable.addscene_type17;
		case 18:// 七彩灯
			return R.drawable.add_scene_fox;
		case 19:// 家居多联
			return R.drawable.addscene_mul;
		case 20:// mic多联
			return R.drawable.add_scene_mic_muldevice;
		case 21:
			return R.drawable.addscene_povos;
		case 60:// K系列设备
			return R.drawable.home_klight1;
		case 61:// 门铃
			return R.drawable.add_doorbell;
		case 62:// 磁力门铃
			return R.drawable.add_doorbell;
		case 63:// KCamera系列IPC摄像头设备
			return R.drawable.add_kcamera;
		case 71:// 养生壶
			return R.drawable.add_bottle;
		case 65:// K2联动
			return R.drawable.add_kbulb;
		case 406:// K2联动组 分组
			return R.drawable.add_kbulb_group;
		default:
			return R.drawable.addscene_type1;
		}
	}
}
