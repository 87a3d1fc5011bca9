/*
 * Settings screen fragment shown inside MenuActivity: it wires its layout rows to actions and runs
 * a multi-step sync of local configuration with a server. Upload and download each run as a chain:
 * a confirmed click starts the first request, and every reply that reaches doReceive(String) is
 * matched on its "res.method" value, stored locally where needed, and used to send the next
 * request, until the last step dismisses the progress dialog. Progress text and toasts go through
 * the public static handler built in onCreateView, keyed by message.what codes 1, 2, 22, 55 and
 * 11111. Two switches keep their state in SharedPreferences, and onResume redraws the account
 * picture.
 */
package com.brilavel.smartplugcronus.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog;
import com.brilavel.smartplugcronus.customview.SwitchButton;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.minautil.MinaSSLReceiveListener;
import com.brilavel.smartplugcronus.minautil.MinaSSLUtil;
import com.brilavel.smartplugcronus.minautil.MinaUtil;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.SceneModel;
import com.brilavel.smartplugcronus.service.UpdateAppService;
import com.brilavel.smartplugcronus.util.Base64Util;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.EncryptUtil;
import com.brilavel.smartplugcronus.util.ImageUtil;
import com.brilavel.smartplugcronus.util.LocalInfoUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.ShowDialogUtil;
import com.brilavel.smartplugcronus.util.UploadOrDownInfoUtil;
import com.brilavel.smartplugcronus.util.synchronization.RemoteControlUtil;
import com.brilavel.smartplugcronus.util.synchronization.SceneUtil;
import com.brilavel.smartplugcronus.view.GestureEditActivity;
import com.brilavel.smartplugcronus.view.MenuActivity;
import com.brilavel.smartplugcronus.view.UpdateFirewaresActivity;
import com.brilavel.smartplugcronus.view.WornActivity;

import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As a MinaSSLReceiveListener it takes server replies in doReceive(String). As a Handler.Callback
 * its handleMessage shows toasts for the handler's code 22 and for direct calls.
 */
public class SetinfoFragment extends BaseFragment implements
		View.OnClickListener, MinaSSLReceiveListener, Handler.Callback {

	private ImageView acc_image, set_acc_img;
	private RelativeLayout updateapp;
	private MenuActivity ma;
	private RelativeLayout shadowlayer;
	/**
	 * Created only when an upload or download is confirmed; message code 1 updates its text and
	 * the last step of each chain dismisses it.
	 */
	private SuperProgressDialog myDialog;
	private boolean flag = false;
	private ImageView update_red_point, fireware_red_point;
	/**
	 * Public and static, and replaced on every onCreateView, so only the handler of the latest
	 * view is reachable; it may be built on a background thread and carries the progress and toast
	 * messages posted there.
	 */
	public static Handler handler;

	/**
	 * Shared handler used for the fire-and-forget synchroFriends message and handed to
	 * downloadDeivce in the first download step.
	 */
	private MinaHandler minaHandler = new MinaHandler();

	private RelativeLayout worn_layout;
	private RelativeLayout set_upload_layout;
	private RelativeLayout set_download_layout;
	private RelativeLayout set_acc_layout;
	private RelativeLayout set_gj_layout;

	public void showShadePopWindow() {
		shadowlayer.setVisibility(View.VISIBLE);

	}

	public void hideShadePopWindow() {
		shadowlayer.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.setinfo, container, false);

		// The getActivity() null check drops any message that arrives after the fragment is
		// detached, because every branch needs a Context.
		handler = new Handler() {
			public void handleMessage(android.os.Message message) {
				if (getActivity() == null) {
					return;
				}
				if (message.what == 22) {
					SetinfoFragment.this.handleMessage(message);
					return;
				}
				// Code 11111 carries a JSONObject with sceneId, linkageNum and needPush; it is
				// ignored unless the scene exists in the local FinalDb.
				if (message.what == 11111) {
					try {
						FinalDb db = FinalDb.create(getActivity());
						JSONObject nObject = (JSONObject) message.obj;
						String sceneId = nObject.getString("sceneId");
						SceneModel sceneModel = db.findById(sceneId,
								SceneModel.class);
						if (sceneModel != null) {
							String phoneMac = NetUtil
									.getMacAddress(getActivity());
							String pushState = nObject.getString("needPush");
							// The MAC is normalised to dashes and lower case, so
							// "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff".
							phoneMac = phoneMac.replaceAll(":", "-")
									.toLowerCase();
							// Five fields are joined with "%" and end in "%linkage_needPush"; the
							// whole string is Base64-encoded and prefixed with
							// "saveIsLinkageNeedPush:" before it is sent.
							String cmd = "wan%"
									+ nObject.getString("linkageNum") + "%"
									+ pushState + "%"
									+ sceneModel.getSceneName() + "%"
									+ phoneMac + "%linkage_needPush";
							cmd = "saveIsLinkageNeedPush:"
									+ Base64Util.encode(cmd);
							LogUtil.logMsg(getActivity(), "uuuuuuuuuuu====cmd" + cmd);
							MinaUtil.sendMsg(new MinaHandler(
									new MinaListener() {

										@Override
										public void receiveMsg(Object message) {
											LogUtil.logMsg(getActivity(), "uuuuuuuuuuu====back"+message);

										}
									},
									new MinaResponseTimeOutListener() {

										@Override
										public void doWhenTimeOut(
												IoSession session) {
											LogUtil.logMsg(getActivity(), "uuuuuuuuuuu====timeout");
										}
									}, false), cmd);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Codes 1, 2 and 55 are tested by separate ifs; any other code other than 22
					// or 11111 does nothing.
					Object string = message.obj;
					if (message.what == 1) {
						if (myDialog != null) {
							myDialog.setMessage(string.toString());
						}
					}
					if (message.what == 2)
						Toast.makeText(getActivity(), string.toString(), 0).show();
					// Code 55 is posted by the first download step. It sends the phone MAC plus
					// the MACs of local devices whose checkMac result is not 1, with no reply
					// expected.
					if (message.what == 55) {
						String phoneMac = NetUtil.getMacAddress(getActivity())
								.replaceAll(":", "-")
								.toLowerCase(Locale.ENGLISH);
						List<DeviceModel> list = DeviceDao
								.getAllDevice(getActivity());
						String msg = "";
						for (DeviceModel deviceModel : list) {
							if (DataUtil.checkMac(deviceModel.getMac()) != 1) {
								msg = msg + "," + deviceModel.getMac();
							}
						}
						// The loop puts a comma before every MAC, so the first character is cut
						// off: devices m1 and m2 give ",m1,m2" and then "m1,m2". With no matching
						// device msg stays "", and the payload becomes "aa-bb-cc-dd-ee-ff_".
						if(!msg.equals("")){
							msg = msg.substring(1);
						}
						msg = phoneMac + "_" + msg;

						try {
							MinaUtil.sendMsgWithNoResponse(minaHandler, "synchroFriends:"
									+ EncryptUtil.minaEncode(msg));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
		};
		// Cast to MenuActivity, so this fragment can only be hosted by that activity; the field is
		// used by the shadow-layer click.
		ma = (MenuActivity) getActivity();

		acc_image = (ImageView) view.findViewById(R.id.set_acc_img);
		fireware_red_point = (ImageView) view
				.findViewById(R.id.fireware_red_point);

		shadowlayer = (RelativeLayout) view.findViewById(R.id.shadowlayer);
		shadowlayer.setOnClickListener(this);

		worn_layout = (RelativeLayout) view.findViewById(R.id.worn_layout);
		worn_layout.setOnClickListener(this);

		updateapp = (RelativeLayout) view.findViewById(R.id.updateapp);
		updateapp.setOnClickListener(this);

		set_upload_layout = (RelativeLayout) view
				.findViewById(R.id.set_upload_layout);
		set_upload_layout.setOnClickListener(this);
		set_download_layout = (RelativeLayout) view
				.findViewById(R.id.set_download_layout);
		set_download_layout.setOnClickListener(this);
		set_acc_layout = (RelativeLayout) view
				.findViewById(R.id.set_acc_layout);
		set_acc_layout.setOnClickListener(this);
		set_gj_layout = (RelativeLayout) view.findViewById(R.id.set_gj_layout);
		set_gj_layout.setOnClickListener(this);

		update_red_point = (ImageView) view.findViewById(R.id.update_red_point);
		// The red points mirror static flags on MenuActivity and are read only when the view is
		// created, so a flag that changes later shows only after the view is rebuilt.
		if (MenuActivity.isUpdate) {
			update_red_point.setVisibility(View.VISIBLE);
		} else {
			update_red_point.setVisibility(View.GONE);
		}
		if (MenuActivity.canFirewareUpdata) {
			fireware_red_point.setVisibility(View.VISIBLE);
		} else {
			fireware_red_point.setVisibility(View.GONE);
		}
		set_acc_img = (ImageView) view.findViewById(R.id.set_acc_img);
		set_acc_img.setOnClickListener(this);
		ImageButton menuButton = (ImageButton) view
				.findViewById(R.id.about_back);
		menuButton.setOnClickListener(this);
		SwitchButton switchButton = (SwitchButton) view
				.findViewById(R.id.set_zd_sbt);
		final SwitchButton set_pwd_sbt = (SwitchButton) view
				.findViewById(R.id.set_pwd_sbt);
		// The set_zd_sbt switch starts from the boolean "x" in preferences file "x", defaulting to
		// false; the listener writes each change back and vibrates for 50 ms only when it is
		// turned on.
		final SharedPreferences sp = getActivity().getBaseContext()
				.getSharedPreferences("x", Activity.MODE_PRIVATE);
		boolean b = sp.getBoolean("x", false);
		if (b) {
			switchButton.setChecked(true);
		}
		switchButton.setOnChangedListener(new SwitchButton.OnChangedListener() {

			@Override
			public void OnChanged(SwitchButton wiperSwitch, boolean checkState) {
				if (checkState) {
					Vibrator vibrator = (Vibrator) getActivity()
							.getBaseContext().getSystemService(
									Service.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				SharedPreferences sp = getActivity().getBaseContext()
						.getSharedPreferences("x", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("x", checkState);
				edit.commit();
			}

		});
		// The set_pwd_sbt switch shows "hasPwd" from KSmartLoginInfo.
		final SharedPreferences pwdSp = getActivity().getSharedPreferences(
				"KSmartLoginInfo", Activity.MODE_PRIVATE);
		boolean hasPwd = pwdSp.getBoolean("hasPwd", false);
		set_pwd_sbt.setChecked(hasPwd);
		set_pwd_sbt.setOnChangedListener(new SwitchButton.OnChangedListener() {

			@Override
			public void OnChanged(SwitchButton wiperSwitch, boolean checkState) {
				// Turning the switch on opens GestureEditActivity without writing "hasPwd";
				// turning it off writes false at once.
				if (set_pwd_sbt.getChecked()) {
					Intent it = new Intent(getActivity(),
							GestureEditActivity.class);
					getActivity().startActivity(it);
				} else {
					pwdSp.edit().putBoolean("hasPwd", checkState).commit();
				}
			}
		});

		return view;

	};

	
	@Override
	public void doReceive(Intent intent) {
		
	}

	@Override
	public void showSwitch(DeviceModel dm) {
		
	}

	@Override
	public void onResume() {
		// An empty stored path skips the redraw; a decode or rounding failure is caught and
		// printed, so the previous background stays.
		String photoPathString = LocalInfoUtil.getValueFromSP(getActivity(),
				"userface", "faceimage");
		if (!photoPathString.equals("")) {
			try {
				Bitmap photo = BitmapFactory.decodeFile(photoPathString);
				photo = ImageUtil.getRoundedCornerBitmap(photo);
				Drawable drawable = new BitmapDrawable(getResources(), photo);
				acc_image.setBackgroundDrawable(drawable);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		super.onResume();
	}

	/**
	 * The two upload and download cases only ask for confirmation; the real work starts in each
	 * positive-button listener.
	 */
	@Override
	public void onClick(View v) {
		String userid = LocalInfoUtil.getValueFromSP(getActivity(), "userinfo",
				"userid");
		switch (v.getId()) {
		// The back button toggles the side menu, opening it at index 0 when it is closed.
		case R.id.about_back: {
			MenuActivity activity = (MenuActivity) getActivity();
			if (!activity.isMenuOpen()) {
				activity.openMenu(0);
			} else {
				activity.closeMenu();
			}
			break;
		}
		// Tapping the shade hides it and closes the menu, undoing showShadePopWindow.
		case R.id.shadowlayer:
			v.setVisibility(View.GONE);
			ma.closeMenu();
			break;
		// The row and its image both swap MenuActivity's content to the account fragment and set
		// accountFlag to 2; the local ma here shadows the field.
		case R.id.set_acc_layout:
		case R.id.set_acc_img:
			AccountManagerFragMent fragMent = new AccountManagerFragMent();
			MenuActivity ma = (MenuActivity) getActivity();
			ma.fragment = fragMent;
			ma.changeFragment(fragMent);
			ma.accountFlag = 2;
			break;
		// The update service starts only when MenuActivity.isUpdate is set; otherwise a short
		// toast says the app is already current.
		case R.id.updateapp:
			if (MenuActivity.isUpdate) {
				getActivity().getBaseContext().startService(
						new Intent(getActivity().getBaseContext(),
								UpdateAppService.class));
			} else {
				Toast.makeText(getActivity().getBaseContext(), "当前已是最新版本",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.set_gj_layout: {
			Intent intent = new Intent();
			intent.setClass(getActivity(), UpdateFirewaresActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.worn_layout:
			Intent intent = new Intent();
			intent.setClass(getActivity(), WornActivity.class);
			startActivity(intent);
			break;
		case R.id.set_upload_layout: {
			new AlertDialog.Builder(getActivity())
					.setTitle("请确认上传配置")
					.setMessage("上传账号配置会将本地配置上传到云端并替换之前配置。")
					.setPositiveButton("好的",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface arg0, int arg1) {
									// The progress dialog is created before the first request, so
									// the following doReceive steps can update and dismiss it; its
									// timeout only shows a toast.
									myDialog = ShowDialogUtil.showSuperProgressDiaglog(
											getActivity(),
											getResources().getString(
													R.string.title_alert),
											"正在上传设备数据...", 30000,
											new SuperProgressDialog.OnTimeOutListener() {

												@Override
												public void onTimeOut(
														SuperProgressDialog dialog) {
													Toast.makeText(
															getActivity(),
															getResources()
																	.getString(
																			R.string.timeout),
															Toast.LENGTH_LONG)
															.show();
												}
											});
									// Passes this fragment along, so replies come back through the
									// MinaSSLReceiveListener callback, which starts with
									// saveDevice.
									UploadOrDownInfoUtil.uploadDevice(
											getActivity(), SetinfoFragment.this);
								}
							}).setNegativeButton("取消", null).show();
			break;
		}
		case R.id.set_download_layout: {
			new AlertDialog.Builder(getActivity())
					.setTitle("请确认下载配置")
					.setMessage("下载账号配置会将云端配置下载到本地并替换本地配置。")
					.setPositiveButton("好的",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface arg0, int arg1) {
									myDialog = ShowDialogUtil.showSuperProgressDiaglog(
											getActivity(),
											getResources().getString(
													R.string.title_alert),
											"正在下载设备数据...", 30000,
											new SuperProgressDialog.OnTimeOutListener() {

												@Override
												public void onTimeOut(
														SuperProgressDialog dialog) {
													Toast.makeText(
															getActivity(),
															getResources()
																	.getString(
																			R.string.timeout),
															Toast.LENGTH_LONG)
															.show();
												}
											});
									// Starts the download chain, whose first reply is expected
									// with method downDevice.
									UploadOrDownInfoUtil.sendDownDeviceMsg(
											getActivity(), SetinfoFragment.this);
								}
							}).setNegativeButton("取消", null).show();
			break;
		}
		}
	}

	/**
	 * Each reply names the step it answers in res.method. The matching branch saves any returned
	 * data and sends the next request with this fragment as the receiver, so the steps run in
	 * order: saveDevice, saveShortcutDevice, uploadRemoteControl, uploadScene, uploadLinkage for
	 * upload, and downDevice, downShortcutDevice, downloadRemoteControl, downloadScene,
	 * downLinkage for download.
	 */
	@Override
	public void doReceive(String msg) {
		System.out.println("message======="+msg);
		// An empty reply is reported as message 22, which the Handler built in onCreateView passes
		// to handleMessage to show the timeout toast.
		if (msg == null || "".equals(msg)) {
			Message m = Message.obtain();
			m.what = 22;
			handler.sendMessage(m);
		} else {
			String userid = LocalInfoUtil.getValueFromSP(getActivity(),
					"userinfo", "userid");
			String message = "";
			// A parse failure or missing key is caught and printed, so the chain stops with no
			// toast and the dialog stays until its timeout.
			try {
				JSONObject mjsonObject = new JSONObject(msg);
				String method = mjsonObject.getJSONObject("res").getString(
						"method");
				if (method.equals("saveDevice")) {
					UploadOrDownInfoUtil
							.uploadShortcut(getActivity(), SetinfoFragment.this);
					message = "正在上传主界面数据...";
				}
				// 上传第二步
				else if (method.equals("saveShortcutDevice")) {

					// RemoteControlUtil and SceneUtil build JSON that is sent over MinaSSLUtil,
					// while the other steps go through UploadOrDownInfoUtil.
					String jsonString = new RemoteControlUtil().upload(
							getActivity(), userid);
					new MinaSSLUtil(getActivity()).sendSSLMsg(jsonString,
							SetinfoFragment.this);
					message = "正在上传遥控数据...";
				}
				// 上传第三步
				else if (method.equals("uploadRemoteControl")) {
					String jsonString = new SceneUtil().upload(getActivity(),
							userid);
					new MinaSSLUtil(getActivity()).sendSSLMsg(jsonString,
							SetinfoFragment.this);
					message = "正在上传场景数据...";
				}
				// 上传第四步
				else if (method.equals("uploadScene")) {
					UploadOrDownInfoUtil
							.updateLinkage(getActivity(), SetinfoFragment.this);
					message = "正在上传场景联动数据...";
				}
				// 上传第五步
				else if (method.equals("uploadLinkage")) {
					// The last upload step posts code 2 for a toast and returns before the shared
					// code-1 progress update below.
					if (myDialog.isShowing()) {
						myDialog.dismiss();
					}
					message = "上传完成";
					Message m = new Message();
					m.what = 2;
					m.obj = message;
					handler.sendMessage(m);
					return;
				}

				// 下载第一步
				if (method.equals("downDevice")) {

					// The device list is stored before the shortcut request is sent, and code 55
					// then reports the device MACs through the handler.
					UploadOrDownInfoUtil.downloadDeivce(getActivity(),
							minaHandler, msg);
					UploadOrDownInfoUtil.sendDownShortcutMsg(getActivity(),this);
					handler.sendEmptyMessage(55);
					message = "正在下载主界面数据...";

				}
				// 下载第二步
				else if (method.equals("downShortcutDevice")) {
					UploadOrDownInfoUtil.downloadShortcut(getActivity(), msg);
					String sendMessage = new RemoteControlUtil()
							.sendDownload(userid);
					new MinaSSLUtil(getActivity()).sendSSLMsg(sendMessage,
							SetinfoFragment.this);
					message = "正在下载遥控数据...";
				}
				// 下载第三步
				else if (method.equals("downloadRemoteControl")) {
					// The datalist value is turned back into a string so the util gets the raw
					// JSON array text.
					JSONArray jsonArray = new JSONArray(mjsonObject.get(
							"datalist").toString());
					new RemoteControlUtil().download(getActivity(),
							jsonArray.toString());
					String sendMessage = new SceneUtil().sendDownload(userid);
					new MinaSSLUtil(getActivity()).sendSSLMsg(sendMessage,
							SetinfoFragment.this);
					message = "正在下载场景数据...";
				}
				// 下载第四步
				else if (method.equals("downloadScene")) {
					JSONArray jsonArray = new JSONArray(mjsonObject.get(
							"datalist").toString());
					new SceneUtil().download(getActivity(), jsonArray.toString());
					UploadOrDownInfoUtil.sendDownLinkageMsg(getActivity(),SetinfoFragment.this);
					message = "正在下载场景联动数据...";
				}
				// 下载第五步
				else if (method.equals("downLinkage")) {
					UploadOrDownInfoUtil.downLinkage(getActivity(), msg);
					// The last download step also returns early and posts code 2, so its "done"
					// text is shown as a toast and not as dialog text.
					myDialog.dismiss();
					message = "下载完成";
					Message m = new Message();
					m.what = 2;
					m.obj = message;
					handler.sendMessage(m);
					return;
				}

				// Steps that are not last post code 1 to set the dialog text; a method that
				// matches no branch posts an empty string.
				Message m = new Message();
				m.what = 1;
				m.obj = message;
				handler.sendMessage(m);

			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// Set after each non-empty reply unless a final step returned early.
			flag = true;
		}
	}

	/**
	 * Code 22 shows the localized timeout text; any other message shows its obj as a long toast,
	 * and returning false does not stop the handler's own handleMessage from running.
	 */
	@Override
	public boolean handleMessage(Message message) {
		if (message.what == 22) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.timeout), 1).show();
		} else {
			String msg = "" + message.obj;
			if (msg.contains("")) {
				
			}
			Toast.makeText(getActivity(), "" + message.obj, Toast.LENGTH_LONG).show();
		}
		return false;
	}
}
