/*
 * Runs the final registration step: the user enters a password twice and a register request is
 * sent over a MinaSSLUtil connection. The finish button sends a JSON "register" request and shows
 * a progress dialog that times out after 5 seconds. The reply arrives in doReceive(String). On
 * success, doReceive wipes local preferences and every listed database table, then stores the new
 * user. It signals the Handler built in initHandle with codes 1 to 4, and code 4 opens
 * MainActivity. onCreate must run initView, create minaSSLUtil and build the handler before any
 * click or reply can arrive.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MD5Util;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.LabelDeviceOrderModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageModel;
import com.brilavel.smartknorns.database.model.MasterRemoteControlPannelModel;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.database.model.SceneRecordModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * 注册页面
 *
 */
public class RegisterStep3Activity extends SuperBaseActivity implements
		MinaSSLReceiveListener {
	// 密码
	private EditText mobilenumEditText;
	// 确认密码
	private EditText confirmpwdEditText;
	// 注册按钮
	private RelativeLayout finishbtn;
	/**
	 * Set only when the finish button is clicked; doReceive dismisses it if it is still showing,
	 * so it may be null if a reply comes first.
	 */
	private SuperProgressDialog progressDialog;
	/**
	 * Built in initHandle; doReceive posts result codes to it, so a reply must not arrive before
	 * onCreate finishes.
	 */
	private Handler handler;
	/**
	 * Receives this activity as its MinaSSLReceiveListener, so the server reply comes back through
	 * doReceive(String).
	 */
	private MinaSSLUtil minaSSLUtil;
	private ImageView pwd_eye,re_pwd_eye;
	/**
	 * Replaced in onCreate by the "telephone" intent extra and used as both the phone number and
	 * the nickname; it is null if the extra is absent.
	 */
	private String telephone = "xx";
	/**
	 * True means the field is masked; each eye button flips its flag, and the delete-key listeners
	 * clear a field only while its flag is true.
	 */
	private boolean isShowPassword=true,isShowRePassword=true;

	@Override
	public void onResume() {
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

	@Override
	public void initCommonHeader(String title) {
		super.initCommonHeader(title);
		// Header left button closes only this screen, and the right button is hidden but keeps its
		// space.
		commonheaderleftbtn
				.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RegisterStep3Activity.this.finish();
			}
		});

		commonheaderrightbtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns true for every item, so menu handling never reaches the superclass; only the home
	 * item finishes the activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	/**
	 * Wires the password fields, the eye toggles, the enable rules for the finish button, the
	 * delete-key behaviour and the register request.
	 */
	private void initView() {
		mobilenumEditText = (EditText) findViewById(R.id.mobilenum);
		confirmpwdEditText = (EditText) findViewById(R.id.confirmpwd);
		finishbtn = (RelativeLayout) findViewById(R.id.finishbtn_layout);
		finishbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 注册按钮的响应：校验密码后发送注册请求，并显示加载提示
				try {
					// Concatenating with "" turns the Editable into a plain String for comparing.
					String mobilenum = mobilenumEditText.getText() + "";
					String confirmpwd = confirmpwdEditText.getText() + "";
					// Mismatch is checked before length, so "abc" against "abd" shows the
					// not-consistent toast, not the too-short one.
					if (!mobilenum.equals(confirmpwd)) {
						Toast.makeText(RegisterStep3Activity.this,
								getResources().getString( R.string.two_input_is_not_consistent_1237),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Example: "abc12" typed twice passes the match check but has length 5, so the
					// too-short toast shows and nothing is sent.
					if(mobilenum.length() < 6){
						Toast.makeText(RegisterStep3Activity.this,
								getResources().getString( R.string.password_too_short_1238),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The request has the form {"method":"register","params":{...}}; the points
					// and sex fields start at "0".
					JSONObject jo = new JSONObject();
					jo.put("telephone", telephone);
					jo.put("nickname", telephone);
					// Only the MD5 digest of the password is sent, and doReceive stores the same
					// digest.
					jo.put("password", MD5Util.MD5(mobilenumEditText.getText()+""));
					jo.put("phonemodel", Build.MODEL);
					jo.put("phoneosversion", Build.VERSION.SDK);
					jo.put("softwareversion", "1.0.2");
					jo.put("userfrom", "android");
					jo.put("points", "0");
					jo.put("sex", "0");
					// The MAC address is sent lowercase with dashes, so "AA:BB" becomes "aa-bb".
					jo.put("phonemac", NetUtil.getMacAddress(RegisterStep3Activity.this).replaceAll(":", "-").toLowerCase());
					JSONObject retJsonObject = new JSONObject();
					retJsonObject.put("params", jo);
					retJsonObject.put("method", "register");
					// If anything in this try throws, the error is printed and the progress dialog
					// below still appears, although no request may have been sent.
					minaSSLUtil.sendSSLMsg(retJsonObject.toString(), RegisterStep3Activity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached only when validation passed or an exception was caught, because the
				// validation failures return from onClick first. If no reply dismisses the dialog
				// within 5000 ms, the timeout toast is shown.
				progressDialog =
						ShowDialogUtil.showSuperProgressDiaglog(
								RegisterStep3Activity.this,
								getResources().getString( R.string.title_alert),
								getResources().getString( R.string.loading),
								5000,
								new SuperProgressDialog.OnTimeOutListener() {
									@Override
									public void onTimeOut(
											SuperProgressDialog dialog) {
										Toast.makeText(
												RegisterStep3Activity.this,
												getResources().getString( R.string.timeout),
												Toast.LENGTH_LONG).show();
									}
								});
			}
		});

		pwd_eye = (ImageView)findViewById(R.id.pwd_eye);
		re_pwd_eye = (ImageView)findViewById(R.id.re_pwd_eye);
		mobilenumEditText.setTypeface(Typeface.DEFAULT);
		// Both fields start masked, which matches both show flags starting as true.
		mobilenumEditText.setTransformationMethod(new PasswordTransformationMethod());
		confirmpwdEditText.setTypeface(Typeface.DEFAULT);
		confirmpwdEditText.setTransformationMethod(new PasswordTransformationMethod());

		pwd_eye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A masked field becomes plain text with the show icon; a plain field is masked
				// again with the hide icon.
				if(isShowPassword){
					isShowPassword=false;
					mobilenumEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					pwd_eye.setImageResource(R.drawable.show_password_icon);
				}else{
					isShowPassword=true;
					mobilenumEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					pwd_eye.setImageResource(R.drawable.hide_password_icon);
				}
				// Puts the caret back at the end of the text after the transformation changes.
				mobilenumEditText.setSelection(mobilenumEditText.getText().length());
			}
		});
		re_pwd_eye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShowRePassword){
					isShowRePassword=false;
					confirmpwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					re_pwd_eye.setImageResource(R.drawable.show_password_icon);
				}else{
					isShowRePassword=true;
					confirmpwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					re_pwd_eye.setImageResource(R.drawable.hide_password_icon);
				}
				confirmpwdEditText.setSelection(confirmpwdEditText.getText().length());
			}
		});

		// 注册按钮状态随输入改变
		if (mobilenumEditText.getText().length() == 0
				|| confirmpwdEditText.getText().length() == 0) {
			// Sets the initial button state to match the two watchers below, so an empty screen
			// starts disabled.
			finishbtn.setEnabled(false);
			finishbtn.setBackgroundResource(R.drawable.login_btn_normal);
		} else {
			finishbtn.setEnabled(true);
			finishbtn.setBackgroundResource(R.drawable.login_btn_pressed);
		}

		mobilenumEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The button is enabled only when both fields are non-empty; each watcher checks
				// its own new text against the other field.
				if (s.length() == 0
						|| confirmpwdEditText.getText().length() == 0) {
					finishbtn.setEnabled(false);
					finishbtn
							.setBackgroundResource(R.drawable.login_btn_normal);
				} else {
					finishbtn.setEnabled(true);
					finishbtn.setBackgroundResource(R.drawable.login_btn_pressed);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		confirmpwdEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() == 0
						|| mobilenumEditText.getText().length() == 0) {
					finishbtn.setEnabled(false);
					finishbtn
							.setBackgroundResource(R.drawable.login_btn_normal);
				} else {
					finishbtn.setEnabled(true);
					finishbtn.setBackgroundResource(R.drawable.login_btn_pressed);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 密码隐藏时按删除键清空整个输入
		mobilenumEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of delete counts, so one press clears once and the key-up does
				// nothing.
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& isShowPassword){
					mobilenumEditText.setText("");
				}
				// Returning false lets the delete key go on to its normal handling after the field
				// has been cleared.
				return false;
			}
		});

		confirmpwdEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& isShowRePassword){
					confirmpwdEditText.setText("");
				}
				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step3);
		StatusBarUtil.setColor(RegisterStep3Activity.this,getResources().getColor(R.color.bamboo_green),77);
		initCommonHeader(getResources().getString( R.string.register));
		// Read before initView, although initView's click handler reads it only when the request
		// is sent.
		telephone = getIntent().getStringExtra("telephone");
		initView();
		// Created after initView, which is safe because the click handler reads minaSSLUtil only
		// when a click happens.
		minaSSLUtil = new MinaSSLUtil(this);
		initHandle();
	}

	/**
	 * Runs for code 1 and posts code 4 with obj "success" from a new thread, so the success toast
	 * and navigation come in a later handler pass.
	 */
	private void afterRegister() {
		// 注册成功后调用此方法，通知handler跳转到主页面
		new Thread() {
			public void run() {
				super.run();
				Message msg = new Message();
				msg.obj = "success";
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 注册成功失败处理handle
	 */
	public void initHandle() {
		// Codes: 1 starts afterRegister, 2 means the user already exists, 3 means failure, and 4
		// means success and navigates. Any other code is ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					afterRegister();
				}
				// 注册时用户已存在
				if (msg.what == 2) {
					Toast.makeText(RegisterStep3Activity.this,
							getResources().getString( R.string.user_has_already_existed_1310),
							Toast.LENGTH_SHORT).show();
				}
				if (msg.what == 3) {
					Toast.makeText(RegisterStep3Activity.this,
							getResources().getString( R.string.registration_failed_1311),
							Toast.LENGTH_SHORT).show();
				}
				if (msg.what == 4) {
					Toast.makeText(RegisterStep3Activity.this,
							getResources().getString( R.string.registered_successfully_960),
							Toast.LENGTH_SHORT).show();
					// 默认自动登陆
					getSharedPreferences("KSmartLoginInfo", MODE_PRIVATE).edit().putBoolean("AUTO_ISCHECK", true).commit();
					Intent intent = new Intent(RegisterStep3Activity.this, MainActivity.class);
					// Opens MainActivity with CLEAR_TOP, then finishes the shared
					// LoginOrRegistActivity instance if it is set, and finally this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					if(LoginOrRegistActivity.lra != null)
						LoginOrRegistActivity.lra.finish();
					finish();
				}
			}
		};
	}

	// ///////////////// 红米样式ActionBar ====Start=====//////////////////
	/**
	 * 红米标题栏的相关内容
	 */
	@Override
	public void initHongMiHeader() {
		// The title reads the store string, and tapping it closes this screen.
		TextView title_tv = (TextView) findViewById(R.id.hongmi_header_title);
		title_tv.setText(getResources().getString( R.string.store));
		title_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterStep3Activity.this.finish();
			}
		});

		ImageButton back_bt = (ImageButton) findViewById(R.id.hongmi_header_back);
		// Any touch event, including a press-down, finishes the activity, and returning true
		// consumes the event.
		back_bt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				RegisterStep3Activity.this.finish();
				return true;
			}
		});

		// 不显示右侧按钮
		ImageButton rightbtn_bt = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		rightbtn_bt.setVisibility(View.GONE);
	}

	// ///////////////// 红米样式ActionBar ====End=====////////////////

	@Override
	public void doReceive(Intent intent) {

	}

	@Override
	public void doReceive(String msg) {
		LogUtil.logMsg(this, "msg===========" + msg);
		// The dialog is closed before parsing, so it also closes for replies that later fail to
		// parse.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		try {
			// The reply is parsed twice: the "res" field is itself JSON text holding "code". For
			// example, a "code" of "exist" posts code 2.
			JSONObject result = new JSONObject(msg);
			msg = result.get("res").toString();
			result = new JSONObject(msg);

			// equals compares the JSON value with a String, so a numeric code never matches
			// "exist" or "fail" and is taken as success.
			if (result.get("code").equals("exist")) {
				handler.sendEmptyMessage(2);
				return;
			}
			if (result.get("code").equals("fail")) {
				handler.sendEmptyMessage(3);
				return;
			}
			// Clears earlier local session values and every listed table before the new user is
			// stored, so no previous account data is left.
			LocalInfoUtil.clearValues(this, "new_server_time");
			LocalInfoUtil
					.clearValues(this, "fireware_isshow_my");
			LocalInfoUtil.clearValues(this, "userinfo");
			FinalDb db = FinalDb.create(this);
			db.deleteAll(UserModel.class);
			db.deleteAll(DeviceModel.class);
			db.deleteAll(ShortCutModel.class);
			db.deleteAll(RemoteControlCodeModel.class);
			db.deleteAll(RemoteControlModel.class);
			db.deleteAll(MasterRemoteControlPannelModel.class);
			db.deleteAll(SceneModel.class);
			db.deleteAll(SceneDetailModel.class);
			db.deleteAll(SceneRecordModel.class);
			db.deleteAll(KLightGroupModel.class);
			db.deleteAll(LinkageModel.class);
			db.deleteAll(LinkageDetailModel.class);
			db.deleteAll(DeviceNodeModel.class);
			db.deleteAll(DevicePluginModel.class);
			db.deleteAll(DeviceLabelModel.class);
			db.deleteAll(LabelDeviceOrderModel.class);

			// Saved with local id 1. The user id is whatever "code" the server returned, for
			// example "1234" becomes userId "1234".
			UserModel userModel = new UserModel();
			userModel.setBirthday(" ");
			userModel.setId(1);
			userModel.setNickname(telephone);
			userModel.setPoints("0");
			userModel.setSex("0");
			userModel.setMobilenum(telephone);
			userModel.setPwd(MD5Util.MD5(mobilenumEditText.getText()+""));// 密码经过MD5加密
			userModel.setUserId(result.get("code") + "");
			UserDao.saveUser(this, userModel);
			// 通知handler注册成功
			handler.sendEmptyMessage(1);
			// These preference writes run after code 1 is posted, so the handler may react before
			// they finish.
			LocalInfoUtil.saveValue(this, "userinfo", "userid", result.get("code") + "");
			LocalInfoUtil.saveValue(this, "userinfo", "username", telephone);
			LocalInfoUtil.saveValue(this, "userinfo", "userpwd", MD5Util.MD5(mobilenumEditText.getText()+""));
			LocalInfoUtil.saveValue(this, "userinfo", "is_before_416_user", false);
		} catch (Exception e) {
			// Any parsing error, such as a missing "res" or "code", is reported as a registration
			// failure.
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {

	}
}
