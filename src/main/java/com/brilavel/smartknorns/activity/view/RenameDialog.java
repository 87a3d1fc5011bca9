/*
 * Collects a new name for one of many kinds of entity (devices, light groups, scenes, remote
 * controls, plug-in modules, nodes, doorbell parts, cameras, door locks) and writes it to local
 * database records, and for some kinds also sends it to a server over a Mina session. The caller
 * must call setBundle before the dialog is shown, because onCreate reads every setting from that
 * bundle. onCreate prefills the text box from the bundle and the database. onClick checks the text
 * and posts UPDATA_TITLE_OK to the dialog's own Handler, and handleMessage then picks a save path
 * by the "type" string, broadcasts the new name and dismisses. Server replies come back through
 * receiveMsg/doBack or inline listeners and become messages 1111 (timeout toast) and 2122
 * (dismiss) on the same handler.
 */
package com.brilavel.smartknorns.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.home.ConfigSelectLabelActivity;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.DoorbellNodeDao;
import com.brilavel.smartknorns.database.dao.DoorbellSoundDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.LinkageDao;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartknorns.database.model.DoorbellSoundModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.LinkageModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.FinishConfigureEvent;
import com.brilavel.smartknorns.util.SoftKeyboardUtil;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

public class RenameDialog extends Dialog implements MinaListener,
		MinaResponseTimeOutListener, Handler.Callback, View.OnClickListener {
	/**
	 * Message code for a checked name posted by onClick; the literal codes 2122 (close the dialog)
	 * and 1111 (timeout toast) share the same handler.
	 */
	private static final int UPDATA_TITLE_OK = 20202;
	/**
	 * Set only through setBundle and read without a null check in onCreate, so it must be set
	 * before the dialog is first shown.
	 */
	private Bundle bundle;
	private ImageButton okBtn, closeBtn;
	/**
	 * mac holds the bundle's "title" value and is the key for most lookups; title holds
	 * "updatetitle"; message holds "name", which for version 7 and 8 devices is a comma-joined
	 * list with the main name first and the relay names after it.
	 */
	private String message, title, type, mac;
	private String deviceMac, nodeLongAddress, relayType;
	private EditText messageView;
	private TextView titleView;
	private MinaHandler minaHandler;
	private Handler handler;
	private SuperProgressDialog myDialog;
	private LinkageModel linkageModel;
	private FinalDb db;
	/**
	 * Primary key from the bundle's "id"; depending on type it names a light group, a scene or a
	 * remote control.
	 */
	private int id;
	/**
	 * Device found by mac in onCreate; initTitle and the tp_plugs, rt_plugs, ir_module and
	 * rf_module save paths read its version, where 9 takes the node-plug path.
	 */
	private DeviceModel dm;
	private String doorbellNodeId;
	private String doorbellSoundId;
	/**
	 * True when the dialog is opened during configuration: onCreate then shows per-version default
	 * names, handleMessage appends the built-in relay-name list for versions 7 and 8, and
	 * selectLabel may open label selection.
	 */
	private boolean isConfig;
	/**
	 * Set by any button click, so label selection in selectLabel only follows a dismissal that
	 * came after a click.
	 */
	private boolean isClick;
	/**
	 * Broadcast action sent after each save that reaches the end of UPDATA_TITLE_OK, with the text
	 * box value as the "name" extra.
	 */
	public static final String action = "UpdateTitleActivity_action";

	public RenameDialog(Context context) {
		super(context, R.style.HalfTranslucentDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_rename);
		// Not cancelable, so the dialog closes only through its buttons or through handleMessage
		// and the progress-dialog callbacks.
		this.setCancelable(false);
		titleView = (TextView) findViewById(R.id.titleView);
		messageView = (EditText) findViewById(R.id.inputView);
		okBtn = (ImageButton) findViewById(R.id.okBtn);
		closeBtn = (ImageButton) findViewById(R.id.closeBtn);
		okBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		// minaHandler routes replies of this dialog's own sends to receiveMsg and timeouts to
		// doWhenTimeOut; handler runs handleMessage on the Looper of the thread that runs
		// onCreate.
		minaHandler = new MinaHandler(this, this);
		handler = new Handler(this);
		// The text box is filled in layers: the raw name first, then a relay-specific slice, then
		// the "updatetitle" block, then initTitle for the given type; whichever of these runs last
		// decides what the user sees.
		message = bundle.getString("name");
		mac = bundle.getString("title");
		type = bundle.getString("type");
		deviceMac = bundle.getString("deviceMac");
		nodeLongAddress = bundle.getString("longAddress");
		relayType = bundle.getString("relayType");
		id = bundle.getInt("id");

		doorbellNodeId = bundle.getString("node_id");
		doorbellSoundId = bundle.getString("sound_id");
		isConfig = bundle.getBoolean("isConfig", false);
		messageView.setText(message);
		db = FinalDb.create(getContext());
		dm = DeviceDao.getDeviceByMac(getContext(), mac);
		if (!isConfig) {
			if (message != null && dm != null
					&& (dm.getVersion() == 7 || dm.getVersion() == 8)) {
				// Example for a version 8 device with message "Strip,A,B,C,D": relayType "relay2"
				// takes split index 2, giving "B", and no relayType takes index 0, giving "Strip".
				// The usb1 and usb2 names come from separate device fields, not from the list.
				if (relayType != null && !"".equals(relayType)) {
					if ("relay1".equals(relayType)) {
						messageView.setText(message.split(",")[1]);
					} else if ("relay2".equals(relayType)) {
						messageView.setText(message.split(",")[2]);
					} else if ("relay3".equals(relayType)) {
						messageView.setText(message.split(",")[3]);
					} else if ("relay4".equals(relayType)) {
						messageView.setText(message.split(",")[4]);
					} else if ("usb1".equals(relayType)) {
						messageView.setText(dm.getUsbName1());
					} else if ("usb2".equals(relayType)) {
						messageView.setText(dm.getUsbName2());
					}

				} else {
					messageView.setText(message.split(",")[0]);
				}
			}
		}

		// When "updatetitle" is present it becomes the heading, and the text box is replaced: in
		// config mode by a per-version default (versions 7, 8 and 72 from resources, version 10
		// from a fixed literal), otherwise by the stored device name, and by a generic default
		// when no device matches.
		String titleName = bundle.getString("updatetitle");
		if (titleName != null) {
			title = titleName;

			// This local dm hides the field of the same name; it is looked up again with the same
			// "title" key.
			DeviceModel dm = DeviceDao.getDeviceByMac(getContext(),
					bundle.getString("title"));
			if (dm != null) {
				if (isConfig) {
					// setDefaultName is called first, so the final else branch reads the device
					// name as it stands after that call.
					dm.setDefaultName(getContext());
					if (dm.getVersion() == 7) {
						// Smart Extension Socket
						messageView
								.setText(getContext().getResources().getString(
										R.string.smart_extension_socket_181));
					} else if (dm.getVersion() == 8) {
						// Smart Micro Extension Socket
						messageView
								.setText(getContext().getResources()
										.getString(
												R.string.smart_micro_extension_socket_183));
					} else if(dm.getVersion() == 10){
						messageView
						.setText("智能摄像机");
						
					}else if (dm.getVersion() == 72) {
						messageView.setText(getContext().getResources()
								.getString(R.string.doorlock_finger_name));
						
					}else {
						messageView.setText(dm.getName());
					}
				} else {
					messageView.setText(dm.getName());
				}
			} else {
				messageView.setText(getContext().getResources().getString(
						R.string.update_title_smart));
			}
			titleView.setText(title);
		}
		initTitle(type);
		// Puts the cursor after the prefilled text so typing appends to it.
		messageView.setSelection(messageView.getText().length());
	}

	/**
	 * Must be called before show, since onCreate reads all its keys from this bundle without a
	 * null check.
	 */
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * Overrides the prefill for module and node types. A plug-in module with no shortcut row gets
	 * an empty box or a module default name, and on a version 9 device the stored node name (or a
	 * node default) replaces that. fox_mc and fox_zigbee_node only take the stored node name when
	 * one exists.
	 */
	private void initTitle(String type) {
		if ("remoteControl".equals(type)) {
			ShortCutModel scm = ShortcutDao.getShortCutModelByControlId(
					getContext(), id);
			if (scm == null) {
				messageView.setText("");
			}
		} else if ("tp_plugs".equals(type)) {
			ShortCutModel scm = ShortcutDao.getShortcutModelByMacAndPluginType(
					getContext(), mac, "tp_module");
			if (scm == null) {
				messageView
						.setText(getContext().getResources().getString(
								R.string.humiture_titlebar));
			}

			// Node plug
			if (dm.getVersion() == 9) {
				// The node record is found by the device mac together with the node long address
				// from the bundle; the same pair identifies nodes in every node save path of
				// handleMessage.
				DeviceNodeModel dnm = DeviceNodeDao
						.findDeviceNodeByLongAddress(getContext(), mac,
								nodeLongAddress);
				if (dnm != null) {
					messageView.setText(dnm.getNodeName());
				} else {
					messageView
							.setText(getContext().getResources().getString(
									R.string.huni_node_163));
				}
			}
		} else if ("rt_plugs".equals(type)) {
			ShortCutModel scm = ShortcutDao.getShortcutModelByMacAndPluginType(
					getContext(), mac, "rt_module");
			if (scm == null) {
				messageView.setText(getContext().getResources().getString(
						R.string.rt_module));
			}

			// Node plug
			if (dm.getVersion() == 9) {
				DeviceNodeModel dnm = DeviceNodeDao
						.findDeviceNodeByLongAddress(getContext(), mac,
								nodeLongAddress);
				if (dnm != null) {
					messageView.setText(dnm.getNodeName());
				} else {
					messageView.setText(getContext().getResources().getString(
							R.string.body_sensing_88));
				}
			}
		} else if ("ir_module".equals(type)) {
			ShortCutModel scm = ShortcutDao.getShortcutModelByMacAndPluginType(
					getContext(), mac, "ir_module");
			if (scm == null) {
				messageView.setText("");
			}
			// Unlike the tp and rt cases, ir_module and rf_module look up the node without
			// checking the device version.
			DeviceNodeModel dnm = DeviceNodeDao.findDeviceNodeByLongAddress(
					getContext(), mac, nodeLongAddress);
			if (dnm != null) {
				messageView.setText(dnm.getNodeName());
			}
		} else if ("rf_module".equals(type)) {
			ShortCutModel scm = ShortcutDao.getShortcutModelByMacAndPluginType(
					getContext(), mac, "rf_module");
			if (scm == null) {
				messageView.setText("");
			}
			DeviceNodeModel dnm = DeviceNodeDao.findDeviceNodeByLongAddress(
					getContext(), mac, nodeLongAddress);
			if (dnm != null) {
				messageView.setText(dnm.getNodeName());
			}
		} else if ("yg_module".equals(type)) {
			ShortCutModel scm = ShortcutDao.getShortcutModelByMacAndPluginType(
					getContext(), mac, "yg_module");
			if (scm == null) {
				messageView.setText("");
			}
		} else if ("fox_mc".equals(type)) {
			// Fox mc
			DeviceNodeModel dnm = DeviceNodeDao.findDeviceNodeByLongAddress(
					getContext(), mac, nodeLongAddress);
			if (dnm != null) {
				messageView.setText(dnm.getNodeName());
			}
		} else if ("fox_zigbee_node".equals(type)) {
			DeviceNodeModel dnm = DeviceNodeDao.findDeviceNodeByLongAddress(
					getContext(), mac, nodeLongAddress);
			if (dnm != null) {
				messageView.setText(dnm.getNodeName());
			}
		}
	}

	/**
	 * Receives replies to sends made through minaHandler (the doorbell node save and
	 * updateNameToServer) and passes them to doBack as text.
	 */
	@Override
	public void receiveMsg(Object retMsg) {
		doBack(retMsg + "");

	}

	/**
	 * Left empty, so a timed-out send through minaHandler shows no toast and leaves the dialog
	 * state as it is.
	 */
	@Override
	public void doWhenTimeOut(IoSession session) {

	}

	/**
	 * Decodes the reply as UTF-8. "fail" becomes a timeout toast, and a linkage ack or linkage
	 * push ack closes the dialog. Any other reply is ignored.
	 */
	private void doBack(String back) {
		// Replies are Base64; the decoded bytes are read as UTF-8. If decoding to a string throws,
		// back keeps the raw Base64 text for the checks below.
		byte[] devAddrBytes = Base64Util.decode(back);
		try {
			back = new String(devAddrBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Results are posted to handler, so the toast and the dismissal run in handleMessage
		// rather than directly in this callback.
		if (back.equals("fail")) {
			Message msg = new Message();
			msg.what = 1111;
			handler.sendMessage(msg);
		} else if (back.contains("linkage_ack") || back.contains("linkage_push_ack")) {
			// 联动推任务
			if (myDialog != null) {
				myDialog.dismiss();
			}
			Message msg = new Message();
			msg.what = 2122;
			handler.sendMessage(msg);

		}
	}

	@Override
	public void onClick(View v) {
		// Set before anything else, so a dismissal caused by either button can trigger
		// selectLabel.
		isClick = true;
		// Close hides the soft keyboard and skips every check and the save.
		if (v.getId() == R.id.closeBtn) {
			SoftKeyboardUtil.hideKeyboard(v);
			dismiss();
			return;
		}
		// Appending "" turns the Editable into a String, so input is never null here.
		final String input = messageView.getText() + "";
		// Checks run in this order: emoji, comma, weighted length, empty, then the characters # %
		// &. The first failure shows a toast and returns, leaving the dialog open.
		if (DataUtil.containsEmoji(input)) {
			Toast.makeText(
					getContext(),
					getContext().getResources().getString(
							R.string.name_no_allow_expression_1433),
					Toast.LENGTH_LONG).show();
			return;
		}

		// Commas are rejected because version 7 and 8 devices store their relay names as one
		// comma-joined string that onCreate splits and handleMessage rebuilds.
		if (input.contains(",")) {
			Toast.makeText(
					getContext(),
					getContext().getResources().getString(
							R.string.name_no_allwo_cimma_1434),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (v.getId() != R.id.update_title_close) {
			// Chinese characters count as two
			int length = 0;
			for (int i = 0; i < input.length(); i++) {
				if (isChinese(input.charAt(i))) {
					length = length + 2;
				} else {
					length = length + 1;
				}
			}
			if (length > 12) {
				Toast.makeText(
						getContext(),
						getContext().getResources().getString(
								R.string.enter_less_than_six_words_1435),
						Toast.LENGTH_LONG).show();
				return;
			}

			// An empty input has weight 0 and passes the length check, so this is the check that
			// catches it.
			if (input == null || "".equals(input)) {
				Toast.makeText(getContext(),
						getContext().getResources()
								.getString(R.string.cannot_empty_name_202),
						Toast.LENGTH_LONG).show();
				return;
			}
			if (input.contains("#") || input.contains("%")
					|| input.contains("&")) {
				Toast.makeText(getContext(),
						getContext().getResources()
								.getString(R.string.update_title_error),
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		switch (v.getId()) {
		case R.id.closeBtn:
			isClick = true;
			break;
		case R.id.okBtn:
			isClick = true;
			// The name travels as msg.obj. sendMessage only queues it, so dismiss() below runs
			// first and handleMessage saves after the dialog is already hidden; the later dismiss
			// calls in handleMessage then return early.
			Message msg = Message.obtain();
			msg.what = UPDATA_TITLE_OK;
			msg.obj = input;
			handler.sendMessage(msg);
			break;
		}
		dismiss();
	}

	/**
	 * Counts as "Chinese" any character in the CJK ideograph blocks, CJK symbols and punctuation,
	 * halfwidth and fullwidth forms, or general punctuation, so a typographic dash also weighs 2
	 * in onClick.
	 */
	private static boolean isChinese(char a) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(a);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
	}

	/**
	 * Doubles each single quote for use inside a quoted SQL literal, e.g. "a'b" becomes "a''b";
	 * null is returned as null. Used for the mac and long-address where-clauses built in
	 * handleMessage.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Runs on handler's Looper for three codes: UPDATA_TITLE_OK saves by type, 2122 dismisses,
	 * 1111 shows a timeout toast. It always returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		String inputText = null;
		switch (msg.what) {
		case UPDATA_TITLE_OK:
			inputText = msg.obj + "";
			if ("deviceInfo".equals(type)) {
				// Stores false under the "user_date_update" key before the device is renamed.
				LocalInfoUtil.saveValue(getContext(), "user_date_update",
						"user_date_update", false);

				if (inputText == null || "".equals(inputText)) {
					inputText = getContext().getResources().getString(
							R.string.update_title_smart);

					if ("relay1".equals(relayType)) {
						inputText = getContext().getResources().getString(
								R.string.socket_1_572);
					} else if ("relay2".equals(relayType)) {
						inputText = getContext().getResources().getString(
								R.string.socket_2_573);
					} else if ("relay3".equals(relayType)) {
						inputText = getContext().getResources().getString(
								R.string.socket_3_571);
					} else if ("relay4".equals(relayType)) {
						inputText = getContext().getResources().getString(
								R.string.socket_4_1436);
					} else if ("usb1".equals(relayType)) {
						inputText = "USB1";
					} else if ("usb2".equals(relayType)) {
						inputText = "USB2";
					}
				}
				// A mac containing a comma marks a light group, with id as the group key. The
				// group title and its shortcut take the text box value; version 406 groups look up
				// their shortcut by a different DAO method.
				if (mac.contains(",")) {
					KLightGroupModel glgm = KLightGroupDao.getDeviceById(
							getContext(), id);
					glgm.setGroupTitle(messageView.getText() + "");
					KLightGroupDao.updateGroup(getContext(), glgm);
					
					ShortCutModel scm;
					
					if(glgm.getVersion()==406){
						scm= ShortcutDao
								.getKBulbGroupShortcutByGroupid(getContext(),
										glgm.getId());
					}else{
				    	scm = ShortcutDao
							.getShortcutByGroupid(getContext(),
									glgm.getId());
					}
					
					if (scm != null) {
						scm.setTitle(messageView.getText() + "");
						scm.setDeviceTitle(messageView.getText() + "");
						ShortcutDao.updateShortcut(getContext(), scm);
					}
					dismiss();
				} else {

					// Single device. Versions 7 and 8 rebuild the comma list with the new text in
					// the renamed slot. Example for version 7 with stored parts
					// "Strip","A","B","C", relayType "relay2" and input "Lamp": the result is
					// "Strip,A,Lamp,C". With no relayType the main name is replaced, and in config
					// mode the built-in relay-name list is appended to the input.
					DeviceModel dm = DeviceDao.getDeviceByMac(getContext(),
							mac);
					if (dm.getVersion() == 7) {
						if (isConfig) {
							inputText = inputText
									+ ","
									+ getContext()
											.getResources()
											.getString(
													R.string.socket_1_socket_2_socket_3_1437);
						} else {
							// Smart Extension Socket
							String title = MulDeviceUtil.getMulDeviceTitle(dm,
									"");
							String title1 = MulDeviceUtil.getMulDeviceTitle(dm,
									"relay1");
							String title2 = MulDeviceUtil.getMulDeviceTitle(dm,
									"relay2");
							String title3 = MulDeviceUtil.getMulDeviceTitle(dm,
									"relay3");
							if ("relay1".equals(relayType)) {
								inputText = title + "," + inputText + ","
										+ title2 + "," + title3;
							} else if ("relay2".equals(relayType)) {
								inputText = title + "," + title1 + ","
										+ inputText + "," + title3;
							} else if ("relay3".equals(relayType)) {
								inputText = title + "," + title1 + "," + title2
										+ "," + inputText;
							} else {
								inputText = inputText + "," + title1 + ","
										+ title2 + "," + title3;
							}

						}

					} else if (dm.getVersion() == 8) {
						if (isConfig) {
							inputText = inputText
									+ ","
									+ getContext()
											.getResources()
											.getString(
													R.string.socket_1_socket_2_socket_3_socket_4_1438);
						} else {
							// Smart Micro Extension Socket
							String title = MulDeviceUtil.getMulDeviceTitle(dm,
									"");
							String title1 = MulDeviceUtil.getMulDeviceTitle(dm,
									"relay1");
							String title2 = MulDeviceUtil.getMulDeviceTitle(dm,
									"relay2");
							String title3 = MulDeviceUtil.getMulDeviceTitle(dm,
									"relay3");
							String title4 = MulDeviceUtil.getMulDeviceTitle(dm,
									"relay4");
							if ("relay1".equals(relayType)) {
								inputText = title + "," + inputText + ","
										+ title2 + "," + title3 + "," + title4;
							} else if ("relay2".equals(relayType)) {
								inputText = title + "," + title1 + ","
										+ inputText + "," + title3 + ","
										+ title4;
							} else if ("relay3".equals(relayType)) {
								inputText = title + "," + title1 + "," + title2
										+ "," + inputText + "," + title4;
							} else if ("relay4".equals(relayType)) {
								inputText = title + "," + title1 + "," + title2
										+ "," + title3 + "," + inputText;
							} else if ("usb1".equals(relayType)) {
								inputText = inputText + "," + "USB2";
							} else if ("usb2".equals(relayType)) {
								inputText = "USB1" + "," + inputText;
							} else {
								inputText = inputText + "," + title1 + ","
										+ title2 + "," + title3 + "," + title4;
							}
						}

					}
					
					
					// USB renames save the text box value into the device's USB name field and
					// return here, so the device name, shortcuts, result code and broadcast are
					// left unchanged.
					if ("usb1".equals(relayType)) {
						dm.setUsbName1(messageView.getText()+"");
						DeviceDao.updateDevice(getContext(), dm);
						dismiss();
						return false;
					}else if ("usb2".equals(relayType)) {
						dm.setUsbName2(messageView.getText()+"");
						DeviceDao.updateDevice(getContext(), dm);
						dismiss();
						return false;
					}
					
					
					// The full comma list is stored as the device name, but shortcuts get only
					// part 0 for versions 7 and 8, e.g. "Strip,A,Lamp,C" gives "Strip".
					dm.setName(inputText);
					DeviceDao.updateDevice(getContext(), dm);
					if (dm.getVersion() == 7||dm.getVersion() == 8) {
						inputText = inputText.split(",")[0];
					}
					ShortCutModel scm = ShortcutDao.getShortcutByDeviceid(
							getContext(), dm.getId());
					scm.setTitle(inputText);
					scm.setDeviceTitle(inputText);
					ShortcutDao.updateShortcut(getContext(), scm);
					// After the device's own shortcut, scene details for this mac are updated, and
					// every shortcut listed for the device mac, remote ones included, gets the new
					// device title.
					SceneDao.updateSceneDetail(getContext(), mac);

					List<ShortCutModel> scs = ShortcutDao
							.getDevicetitleByDevicemac(getContext(), mac);
					scs.addAll(ShortcutDao.getRemoteListByDevicemac(
							getContext(), mac));
					for (ShortCutModel shortCutModel : scs) {
						shortCutModel.setDeviceTitle(inputText);
						ShortcutDao.updateShortcut(getContext(),
								shortCutModel);
					}
				}

			} else if ("plc_updateDeviceTitle".equals(type)) {
				// Shows a progress dialog with a 12 000 ms timeout that only toasts, then returns
				// early when no device matches mac.
				myDialog = ShowDialogUtil.showSuperProgressDiaglog(
						getContext(), getContext().getResources().getString(
								R.string.title_alert), getContext()
								.getResources().getString(R.string.loading),
						12 * 1000, new SuperProgressDialog.OnTimeOutListener() {

							@Override
							public void onTimeOut(SuperProgressDialog dialog) {
								Toast.makeText(
										getContext(),
										""
												+ getContext()
														.getResources()
														.getString(
																R.string.timeout),
										Toast.LENGTH_LONG).show();
							}
						});

				// Check the device exists
				DeviceModel dm = DeviceDao.getDeviceByMac(getContext(), mac);
				if (dm == null) {
					return false;
				}

			} else if ("plc".equals(type)) {
				// Falls back to a default name when empty, then renames the device and the
				// shortcut tied to its id.
				if (inputText == null || "".equals(inputText)) {
					inputText = getContext().getResources().getString(
							R.string.homeplug_1334);
				}
				DeviceModel dm = DeviceDao.getDeviceByMac(getContext(), mac);
				dm.setName(inputText);
				DeviceDao.updateDevice(getContext(), dm);
				ShortCutModel scm = ShortcutDao.getShortcutByDeviceid(
						getContext(), dm.getId());
				scm.setTitle(inputText);
				scm.setDeviceTitle(inputText);
				ShortcutDao.updateShortcut(getContext(), scm);
			} else if ("sceneInfo".equals(type)) {
				// Renames the scene through FinalDb by id, then looks for a linkage whose sceneId
				// equals id. Only a linkage with needPush "y" leads to a server update; otherwise
				// the dialog is dismissed.
				SceneModel sm = db.findById(id, SceneModel.class);
				sm.setSceneName(messageView.getText() + "");
				db.update(sm);

				linkageModel = LinkageDao.getLinkageBySearch(getContext(),
						"sceneId='" + id + "'");
				if (linkageModel != null
						&& linkageModel.getNeedPush() != null
						&& "y".equals(linkageModel.getNeedPush())) {
					// On the progress timeout, the current needPush is posted with code 2122,
					// which dismisses this dialog, and a timeout toast is shown.
					myDialog = ShowDialogUtil.showSuperProgressDiaglog(
							getContext(), getContext().getResources()
									.getString(R.string.title_alert),
							getContext().getResources().getString(
									R.string.loading), 12 * 1000,
							new SuperProgressDialog.OnTimeOutListener() {
								@Override
								public void onTimeOut(SuperProgressDialog dialog) {

									String needPush = linkageModel
											.getNeedPush();

									Message msg = new Message();
									msg.what = 2122;
									msg.obj = needPush;
									handler.sendMessage(msg);
									Toast.makeText(
											getContext(),
											""
													+ getContext()
															.getResources()
															.getString(
																	R.string.timeout),
											Toast.LENGTH_LONG).show();
								}
							});
					// linkageModel cannot be null at this point; the real check is the linkage
					// number, and an empty one shows a toast, closes the progress dialog and
					// returns before anything is broadcast.
					if (linkageModel == null || linkageModel.getLinkageNum() == null || linkageModel.getLinkageNum().equals("")) {
						Toast.makeText(getContext(),
								""+getContext().getResources().getString(R.string.select_link_task_1439), Toast.LENGTH_LONG)
								.show();
						if (myDialog != null) {
							myDialog.dismiss();
						}
						return false;
					}
					
					String linkageNum = linkageModel.getLinkageNum();
					String pushStr = linkageModel.getNeedPush();
					// The phone's MAC is lowercased with ':' turned into '-', e.g. "AA:BB" becomes
					// "aa-bb". The fields are joined with '%' in this order: "wan", linkage
					// number, needPush, scene name, phone MAC and the "linkage_needPush" marker.
					String userMac = NetUtil.getMacAddress(getContext())
							.replaceAll(":", "-").toLowerCase();
					String linkage_name = sm.getSceneName();
					String msgStr = "wan%" + linkageNum + "%" + pushStr
							+ "%" + linkage_name + "%" + userMac
							+ "%linkage_needPush";
					try {
						String sendStr = "saveIsLinkageNeedPush:"
								+ Base64Util.encode(msgStr);
						// Uses a fresh MinaHandler with inline listeners instead of minaHandler,
						// so this reply is parsed here and not in doBack.
						MinaUtil.sendMsg(new MinaHandler(new MinaListener() {

							@Override
							public void receiveMsg(Object retObj) {
								String back = retObj + "";
								byte[] devAddrBytes = Base64Util.decode(back);
								try {
									back = new String(devAddrBytes, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								if (back.equals("fail")) {
									Message msg = new Message();
									msg.what = 1111;
									handler.sendMessage(msg);
								} else if (back
										.contains("linkage_push_ack")) {
									// 联动推任务
									if (myDialog != null) {
										myDialog.dismiss();
									}

									// The third '%' field of the ack is the new needPush value:
									// with a reply "a%b%n" it is "n". It is saved to the linkage
									// and sent with code 2122, which dismisses the dialog.
									linkageModel.setNeedPush(back.split("%")[2]);
									LinkageDao.updateLinkage(getContext(),
											linkageModel);

									String needPush = back.split("%")[2];
									Message msg = new Message();
									msg.what = 2122;
									msg.obj = needPush;
									handler.sendMessage(msg);
								}

							}
						}, new MinaResponseTimeOutListener() {
							@Override
							public void doWhenTimeOut(IoSession session) {
								if (myDialog != null) {
									myDialog.dismiss();
								}
								Toast.makeText(
										getContext(),
										""
												+ getContext()
														.getResources()
														.getString(
																R.string.timeout),
										Toast.LENGTH_LONG).show();
							}

						}, false), sendStr);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					dismiss();
				}
			} else if ("remoteControl".equals(type)) {
				// Renames the remote control by id through FinalDb and updates the title of its
				// shortcut, if one exists, through the same FinalDb instance.
				RemoteControlModel rcm = db.findById(id,
						RemoteControlModel.class);
				rcm.setName(messageView.getText() + "");
				db.update(rcm);
				ShortCutModel scm = ShortcutDao.getShortCutModelByControlId(
						getContext(), id);
				if(scm!=null){
					scm.setTitle(messageView.getText() + "");
					db.update(scm);	
				}
			} else if ("tp_plugs".equals(type)) {
				// Humiture plug or node plug

				if (dm.getVersion() == 9) {
					// Version 9 node path: the shortcut is matched on device mac and pluginMac
					// equal to the node long address. The name goes to the server before the local
					// save, and with no matching shortcut the method dismisses and returns,
					// skipping the result code and the broadcast.
					List<ShortCutModel> list = ShortcutDao.getShortcutByWhere(
							getContext(), "deviceMac='" + escapeSqlLiteral(mac)
									+ "' and pluginMac='" + escapeSqlLiteral(nodeLongAddress)
									+ "'");
					DeviceNodeModel dnm = DeviceNodeDao
							.findDeviceNodeByLongAddress(getContext(), mac,
									nodeLongAddress);

					// Save name to server
					updateNameToServer();

					// Save name to local
					if (dnm != null) {
						dnm.setNodeName(inputText);
						DeviceNodeDao.updateDeviceNode(getContext(), dnm);
					}
					if (list == null || list.size() < 1) {
						dismiss();
						return false;
					}
					ShortCutModel scm = list.get(0);
					scm.setTitle(inputText);
					ShortcutDao.updateShortcut(getContext(), scm);
				} else {
					// Other devices rename the tp_module shortcut of this mac; with no such
					// shortcut the method returns before the broadcast.
					ShortCutModel scm = ShortcutDao
							.getShortcutModelByMacAndPluginType(getContext(),
									mac, "tp_module");
					if (scm == null) {
						dismiss();
						return false;
					}
					scm.setTitle(inputText);
					ShortcutDao.updateShortcut(getContext(), scm);
				}

			} else if ("fox_mc".equals(type)) {
				// Same steps as the tp_plugs node path but with no version check; the server
				// update is sent even when no local node is found.
				List<ShortCutModel> list = ShortcutDao.getShortcutByWhere(
						getContext(), "deviceMac='" + escapeSqlLiteral(mac)
								+ "' and pluginMac='" + escapeSqlLiteral(nodeLongAddress) + "'");
				DeviceNodeModel dnm = DeviceNodeDao
						.findDeviceNodeByLongAddress(getContext(), mac,
								nodeLongAddress);
				updateNameToServer();
				if (dnm != null) {
					dnm.setNodeName(inputText);
					DeviceNodeDao.updateDeviceNode(getContext(), dnm);

				}
				if (list == null || list.size() < 1) {
					dismiss();
					return false;
				}
				ShortCutModel scm = list.get(0);
				scm.setTitle(inputText);
				ShortcutDao.updateShortcut(getContext(), scm);
			} else if ("fox_zigbee_node".equals(type)) {
				// The server update is sent only when a local node exists, and a missing shortcut
				// does not return early, so this type always reaches the broadcast.
				List<ShortCutModel> list = ShortcutDao.getShortcutByWhere(
						getContext(), "deviceMac='" + escapeSqlLiteral(mac)
								+ "' and pluginMac='" + escapeSqlLiteral(nodeLongAddress) + "'");
				DeviceNodeModel dnm = DeviceNodeDao
						.findDeviceNodeByLongAddress(getContext(), mac,
								nodeLongAddress);
				if (dnm != null) {
					dnm.setNodeName(inputText);
					DeviceNodeDao.updateDeviceNode(getContext(), dnm);
					updateNameToServer();
				}
				if (list != null && list.size() >= 1) {
					ShortCutModel scm = list.get(0);
					scm.setTitle(inputText);
					ShortcutDao.updateShortcut(getContext(), scm);
				}
			} else if ("rt_plugs".equals(type)) {
				if (dm.getVersion() == 9) {
					List<ShortCutModel> list = ShortcutDao.getShortcutByWhere(
							getContext(), "deviceMac='" + escapeSqlLiteral(mac)
									+ "' and pluginMac='" + escapeSqlLiteral(nodeLongAddress)
									+ "'");
					DeviceNodeModel dnm = DeviceNodeDao
							.findDeviceNodeByLongAddress(getContext(), mac,
									nodeLongAddress);
					updateNameToServer();
					if (dnm != null) {
						dnm.setNodeName(inputText);
						DeviceNodeDao.updateDeviceNode(getContext(), dnm);
					}
					if (list == null || list.size() < 1) {
						dismiss();
						return false;
					}
					ShortCutModel scm = list.get(0);
					scm.setTitle(inputText);
					ShortcutDao.updateShortcut(getContext(), scm);

				} else {
					ShortCutModel scm = ShortcutDao
							.getShortcutModelByMacAndPluginType(getContext(),
									mac, "rt_module");
					if (scm == null) {
						dismiss();
						return false;
					}
					scm.setTitle(inputText);
					ShortcutDao.updateShortcut(getContext(), scm);
				}

			} else if ("ir_module".equals(type)) {

				// Node plug
				if (dm.getVersion() == 9) {
					// Only version 9 devices rename the node record, and only locally; the module
					// shortcut is renamed for every version, and without one the method returns
					// before the broadcast.
					DeviceNodeModel dnm = DeviceNodeDao
							.findDeviceNodeByLongAddress(getContext(), mac,
									nodeLongAddress);
					if (dnm != null) {
						dnm.setNodeName(inputText);
						DeviceNodeDao.updateDeviceNode(getContext(), dnm);
					}
				}

				ShortCutModel scm = ShortcutDao
						.getShortcutModelByMacAndPluginType(getContext(), mac,
								"ir_module");
				if (scm == null) {
					dismiss();
					return false;
				}
				scm.setTitle(inputText);
				ShortcutDao.updateShortcut(getContext(), scm);
			} else if ("rf_module".equals(type)) {
				// Node plug
				if (dm.getVersion() == 9) {
					DeviceNodeModel dnm = DeviceNodeDao
							.findDeviceNodeByLongAddress(getContext(), mac,
									nodeLongAddress);
					if (dnm != null) {
						dnm.setNodeName(inputText);
						DeviceNodeDao.updateDeviceNode(getContext(), dnm);
					}
				}
				ShortCutModel scm = ShortcutDao
						.getShortcutModelByMacAndPluginType(getContext(), mac,
								"rf_module");
				if (scm == null) {
					dismiss();
					return false;
				}
				scm.setTitle(inputText);
				ShortcutDao.updateShortcut(getContext(), scm);
			} else if ("yg_module".equals(type)) {
				ShortCutModel scm = ShortcutDao
						.getShortcutModelByMacAndPluginType(getContext(), mac,
								"yg_module");
				if (scm == null) {
					dismiss();
					return false;
				}
				scm.setTitle(inputText);
				ShortcutDao.updateShortcut(getContext(), scm);
			} else if ("doorbell_node".equals(type)) {
				// Doorbell node
				DoorbellNodeModel dnm = DoorbellNodeDao
						.findDeviceNodeByMacAndNodeId(getContext(), mac, mac
								+ doorbellNodeId);
				if (dnm != null) {
					dnm.setName(messageView.getText() + "");
					DoorbellNodeDao.updateDeviceNode(getContext(), dnm);
					// Save name to server
					String userId = LocalInfoUtil.getValueFromSP(getContext(),
							"userinfo", "userid");
					String nodeTitle = messageView.getText() + "";
					// The server update is skipped without a network connection; any reply goes
					// through minaHandler to doBack.
					if (NetUtil.isNetConnect()) {
						String sendStr = "saveDeviceName:"
								+ Base64Util
										.encode("wan_phone%"
												+ mac
												+ "_"
												+ dnm.getId().substring(17)
												+ "%"
												+ userId
												+ "%"
												+ nodeTitle
												+ "%saveDeviceName");
						try {
							MinaUtil.sendMsg(minaHandler, sendStr, 3l, 3 * 1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if ("sound".equals(type)) {
				// Renames only the local doorbell sound record matched by mac and sound id;
				// nothing is sent to a server.
				DoorbellSoundModel dsm = DoorbellSoundDao
						.findDoorbellSoundByMacAndSoundId(getContext(), mac,
								doorbellSoundId);
				if (dsm != null) {
					dsm.setName(messageView.getText() + "");
					DoorbellSoundDao.updateDoorbellSound(getContext(), dsm);
				}
			} else if ("kcamera".equals(type)) {
				// K Camera
				String userId = LocalInfoUtil.getValueFromSP(getContext(),
						"userinfo", "userid");
				// Save name to server
				try {
					// Sends the name to the server first and only logs the reply, then updates the
					// camera shortcut and the device. All three share one try block, so an
					// exception in any step skips the steps after it.
					MinaRequestTool.getInstance(getContext()).saveDeviceName(
							new MinaListener() {

								@Override
								public void receiveMsg(Object retObj) {
									LogUtil.logMsg(getContext(), "~~~"
											+ retObj);
								}
							}, mac, userId, messageView.getText() + "");
					// Update shortcut
					ShortCutModel scm = ShortcutDao.getCameraShortcutByMac(
							getContext(), mac);
					scm.setTitle(messageView.getText() + "");
					scm.setDeviceTitle(messageView.getText() + "");
					ShortcutDao.updateShortcut(getContext(), scm);
					// Update device
					DeviceModel dm = DeviceDao.getDeviceByMac(getContext(),
							mac);
					
					if (dm != null) {
						dm.setName(messageView.getText() + "");
						DeviceDao.updateDevice(getContext(), dm);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if("xddoorlock".equals(type)){
				//智能门锁
				
				if (inputText == null || "".equals(inputText)) {
					// Falls back to the door-lock default name when empty, then renames the device
					// and the shortcut tied to its id.
					inputText = getContext().getResources().getString(
							R.string.doorlock_name);
				}
				
				DeviceModel dm = DeviceDao.getDeviceByMac(getContext(), mac);
				dm.setName(inputText);
				DeviceDao.updateDevice(getContext(), dm);
				ShortCutModel scm = ShortcutDao.getShortcutByDeviceid(
						getContext(), dm.getId());
				scm.setTitle(inputText);
				scm.setDeviceTitle(inputText);
				ShortcutDao.updateShortcut(getContext(), scm);
			
				
			}

			// -1 is Activity.RESULT_OK, set on the host activity when the dialog's context is one.
			if (getContext() instanceof Activity) {
				((Activity) getContext()).setResult(-1);
			}

			Intent i = new Intent(action);
			// The broadcast carries the text box value, not inputText, so for version 7 and 8
			// devices it is the typed name and not the comma list.
			i.putExtra("name", messageView.getText() + "");
			getContext().sendBroadcast(i);
			// sceneInfo and plc_updateDeviceTitle are left out of this call; for scenes, the 2122
			// message from a reply or a timeout calls dismiss instead.
			if (!"sceneInfo".equals(type) && !"plc_updateDeviceTitle".equals(type)) {
				dismiss();
			}
			
			break;
		case 2122:
			dismiss();
			break;
		case 1111:
			Toast.makeText(getContext(), getContext().getString(R.string.timeout),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return false;
	}
	
	

	/**
	 * The first dismissal posts FinishConfigureEvent. Except for "xddoorlock", it may also open
	 * label selection. A second call (OK dismisses, then handleMessage again) repeats neither.
	 */
	@Override
	public void dismiss() {
		// The isShowing guard makes repeat calls no-ops, so the event and label selection happen
		// at most once per showing.
		if (!isShowing()) {
			return;
		}
		super.dismiss();
		
		// Posted on the default EventBus on every first dismissal, whether or not a save took
		// place.
		EventBus.getDefault().post(new FinishConfigureEvent());

		if(!"xddoorlock".equals(type)){
			selectLabel();
		}
	}

	/**
	 * Sends the text box value under the node long address when the network is connected:
	 * "wan_phone%<longAddress>%<userId>%<name>%saveDeviceName", Base64-encoded after a
	 * "saveDeviceName:" prefix. Replies arrive through minaHandler at receiveMsg and doBack.
	 */
	private void updateNameToServer() {
		// Save name to server
		if (NetUtil.isNetConnect()) {
			String userId = LocalInfoUtil.getValueFromSP(getContext(),
					"userinfo", "userid");
			String nodeTitle = messageView.getText() + "";
			String msg = "saveDeviceName:"
					+ Base64Util.encode("wan_phone%" + nodeLongAddress + "%"
							+ userId + "%" + nodeTitle + "%saveDeviceName");
			try {
				MinaUtil.sendMsg(minaHandler, msg, 3l, 3 * 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Opens label selection for this mac only when the dialog was opened for configuration and a
	 * button was clicked.
	 */
	private void selectLabel() {
		if (isConfig && isClick) {
			Intent intent = new Intent(getContext(),
					ConfigSelectLabelActivity.class);
			intent.putExtra("mac", mac);
			getContext().startActivity(intent);
		}
	}
}
