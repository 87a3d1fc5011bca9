/*
 * Second registration screen: it shows the phone number passed in the intent, takes the SMS
 * verification code, and sends it over the Mina SSL channel as a "checkcode" request, while a
 * resend link sends "sendcheckcode" for the same number. Each button sets sendFlag before it
 * sends, so doReceive can tell which request a reply answers. doReceive maps the reply to a
 * message number and posts it to the handler, which shows a toast and, on a verified code, opens
 * step three. A countdown thread posts per-second ticks to the same handler and unlocks resending
 * when it ends.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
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
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RegisterStep2Activity extends SuperBaseActivity implements
		MinaSSLReceiveListener {
	private TextView toptv;
	/**
	 * Phone number read from the "telephone" intent extra; it is sent in both requests and passed
	 * on to step three.
	 */
	private String telephone;
	private EditText telephoneEditText;
	private RelativeLayout nextstep;
	/**
	 * Built in initHandle; a message's what field (1 to 6) carries a request outcome and its arg1
	 * field (10 or 11) carries a countdown tick.
	 */
	private Handler handler;
	/**
	 * The most recently shown waiting dialog; doReceive dismisses it when a reply arrives.
	 */
	private SuperProgressDialog progressDialog;
	private MinaSSLUtil minaSSLUtil;

	/**
	 * 1 means a reply answers a "checkcode" request, 2 means it answers "sendcheckcode"; each of
	 * the two buttons sets it before it sends.
	 */
	private int sendFlag = 1;

	private TextView sendAgainTextView;

	private ImageView alertButton;

	private ImageView delete;

	private ImageView registerbottomtv;

	/**
	 * Set to 1 only when the countdown ends and reset to 0 by a resend click.
	 */
	private int isAbleSendAgain = 0;// 不可重复发送

	/**
	 * Resumes the analytics session; a failure there is printed and does not stop the screen.
	 */
	public void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 顶部
	public void initCommonHeader(String headerTitle) {
		// The left header button closes this screen and the right one stays hidden but keeps its
		// space.
		super.initCommonHeader(headerTitle);
		commonheaderleftbtn
				.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RegisterStep2Activity.this.finish();
			}
		});
		commonheaderrightbtn.setVisibility(View.INVISIBLE);

	}

	/**
	 * The home item closes the screen; every item is reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
		}
		return true;
	}

	private void initView() {
		// 查看手机验证码注册注意事项

		alertButton = (ImageView) this.findViewById(R.id.alertMessage);
		delete = (ImageView) this.findViewById(R.id.delete);

		alertButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(new ContextThemeWrapper(
						RegisterStep2Activity.this, R.style.MaterialDesign))
						.setTitle(
								getResources().getString(
										R.string.regist_prompt_148))
						.setMessage(
								getResources().getString(
										R.string.register_tips))
						.setPositiveButton(
								getResources()
										.getString(R.string.confirm), null)
						.show();
			}
		});
		telephoneEditText = (EditText) findViewById(R.id.mobilenum);
		sendAgainTextView = (TextView) findViewById(R.id.sendAgain);
		toptv = (TextView) this.findViewById(R.id.toptv);
		toptv.setText(telephone);
		nextstep = (RelativeLayout) findViewById(R.id.nextstep_layout);
		// Submits the typed code together with the phone number for checking.
		nextstep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the next reply as a code check, so success leads to step three.
				sendFlag = 1;
				try {
					JSONObject params = new JSONObject();
					params.put("telephone", telephone);
					params.put("checkcode", telephoneEditText.getText());
					JSONObject json = new JSONObject();
					json.put("params", params);
					json.put("method", "checkcode");
					minaSSLUtil
							.sendSSLMsg(json.toString(), RegisterStep2Activity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The dialog gives up after 5000 ms and shows a timeout toast; an earlier reply
				// dismisses it in doReceive.
				progressDialog = ShowDialogUtil.showSuperProgressDiaglog(
						RegisterStep2Activity.this, getResources().getString(
								R.string.title_alert), getResources()
								.getString(R.string.loading), 5000,
						new SuperProgressDialog.OnTimeOutListener() {

							@Override
							public void onTimeOut(SuperProgressDialog dialog) {
								Toast.makeText(
										RegisterStep2Activity.this,
										getResources().getString(
												R.string.timeout),
										Toast.LENGTH_LONG).show();
							}
						});

			}
		});
		sendAgainTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored while the countdown runs.
				if (isAbleSendAgain == 0) {
					return;
				}
				sendAgainTextView
						.setText(getResources()
								.getString(
										R.string.re_acquisition_verification_code_1232));
				sendAgainTextView.setTextColor(getResources().getColor(
						R.color.againsendn));
				isAbleSendAgain = 0;

				// Starts a fresh 59-second countdown that locks the link again.
				new timeThread().start();
				// Marks the next reply as a resend, so success only shows the sent toast.
				sendFlag = 2;

				try {
					JSONObject params = new JSONObject();
					params.put("telephone", telephone);
					JSONObject json = new JSONObject();
					json.put("params", params);
					json.put("method", "sendcheckcode");
					minaSSLUtil
							.sendSSLMsg(json.toString(), RegisterStep2Activity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

				progressDialog = ShowDialogUtil.showSuperProgressDiaglog(
						RegisterStep2Activity.this, getResources().getString(
								R.string.title_alert), getResources()
								.getString(R.string.loading), 5000,
						new SuperProgressDialog.OnTimeOutListener() {

							@Override
							public void onTimeOut(SuperProgressDialog dialog) {
								Toast.makeText(
										RegisterStep2Activity.this,
										getResources().getString(
												R.string.timeout),
										Toast.LENGTH_LONG).show();
							}
						});
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				telephoneEditText.setText("");
			}
		});
		// This local holds the code field's text, not the phone number; it sets the delete icon
		// and the next button for the initial content before the watcher below takes over.
		String telephone = telephoneEditText.getText() + "";
		if ("".equals(telephone) || "null".equals(telephone)) {
			delete.setVisibility(View.GONE);

		} else {
			delete.setVisibility(View.VISIBLE);
		}

		if (telephone.length() != 0) {
			nextstep.setEnabled(true);
			nextstep.setBackgroundResource(R.drawable.login_btn_pressed);
		} else {
			nextstep.setEnabled(false);
			nextstep.setBackgroundResource(R.drawable.login_btn_normal);
		}

		telephoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the delete icon and the next button in step with the field: an empty field
				// hides the icon and disables the button.
				if (s.length() == 0) {
					delete.setVisibility(View.GONE);
				} else {
					delete.setVisibility(View.VISIBLE);
				}

				if (s.length() != 0) {
					nextstep.setEnabled(true);
					nextstep.setBackgroundResource(R.drawable.login_btn_pressed);
				} else {
					nextstep.setEnabled(false);
					nextstep.setBackgroundResource(R.drawable.login_btn_normal);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * The order matters: initHandle must run before the timeThread starts, because the thread
	 * posts to the handler at once.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step2);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		initCommonHeader(getResources().getString(R.string.register));
		minaSSLUtil = new MinaSSLUtil(this);
		Intent intent = getIntent();
		telephone = intent.getStringExtra("telephone");
		initView();
		initHandle();
		// The first countdown starts as soon as the screen opens, so resending is locked for its
		// first 59 seconds.
		new timeThread().start();
	}

	public void initHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Outcome messages come from sendEmptyMessage and so have arg1 0, while countdown
				// messages have what 0, so each message matches only one group of branches below.
				if (msg.what == 1) {
					Toast.makeText(
							RegisterStep2Activity.this,
							getResources().getString(
									R.string.send_successfully_1228),
							Toast.LENGTH_SHORT).show();

				}
				if (msg.what == 2) {
					Toast.makeText(
							RegisterStep2Activity.this,
							getResources().getString(
									R.string.phone_has_been_registered_1309),
							Toast.LENGTH_SHORT).show();

				}
				if (msg.what == 3) {
					Toast.makeText(
							RegisterStep2Activity.this,
							getResources().getString(
									R.string.sent_too_frequently_1230),
							Toast.LENGTH_SHORT).show();

				}

				if (msg.what == 4) {
					Toast.makeText(
							RegisterStep2Activity.this,
							getResources().getString(
									R.string.send_unsuccessfully_1231),
							Toast.LENGTH_SHORT).show();
				}
				if (msg.what == 5) {
					// 跳转界面
					Toast.makeText(
							RegisterStep2Activity.this,
							getResources().getString(
									R.string.verfied_successfully_1234),
							Toast.LENGTH_SHORT).show();
					// A verified code moves on to step three with the same phone number.
					Intent intent = new Intent(RegisterStep2Activity.this,
							RegisterStep3Activity.class);
					intent.putExtra("telephone", telephone);
					// Request code 0; whatever step three returns is handled in onActivityResult.
					RegisterStep2Activity.this.startActivityForResult(intent, 0);

				}
				if (msg.what == 6) {
					Toast.makeText(
							RegisterStep2Activity.this,
							getResources().getString(
									R.string.verfied_unsuccessfully_1235),
							Toast.LENGTH_SHORT).show();
				}
				// The countdown text appends the seconds left and a closing parenthesis; for
				// example, obj "42" shows the prefix, then "42)".
				if (msg.arg1 == 10) {
					String left = msg.obj.toString();
					sendAgainTextView
							.setText(getResources()
									.getString(
											R.string.re_acquisition_verification_code_1236)
									+ left + ")");
				}
				// End of the countdown: restores the resend label and colour and unlocks the link.
				if (msg.arg1 == 11) {
					sendAgainTextView
							.setText(getResources().getString(
									R.string.reacquire_verification_code_147));
					sendAgainTextView.setTextColor(getResources().getColor(
							R.color.againsend));
					isAbleSendAgain = 1;

				}
			};

		};

	}

	@Override
	public void initHongMiHeader() {
		// 标题
		TextView header_title = (TextView) findViewById(R.id.hongmi_header_title);
		header_title.setText(getResources().getString(R.string.store));
		header_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterStep2Activity.this.finish();
			}
		});

		// 返回
		ImageButton hongmi_header_back = (ImageButton) this
				.findViewById(R.id.hongmi_header_back);
		// Any touch event on the back button, even the first press, closes the screen.
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				RegisterStep2Activity.this.finish();
				return true;
			}
		});

		ImageButton hongmi_header_rightbtn = (ImageButton) this
				.findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setVisibility(View.GONE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only when step three returned data does this screen pass that data back with RESULT_OK
		// and close, whatever resultCode was.
		if (data != null) {
			this.setResult(Activity.RESULT_OK, data);
			this.finish();
		}
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {

	}

	@Override
	public void doReceive(Intent intent) {
	}

	@Override
	public void doReceive(String result) {
		System.out.println("msg===========" + result);
		// Dismisses the waiting dialog before the outcome is posted.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		try {
			// The reply's "res" value is turned into a string and parsed again as JSON, so it may
			// arrive as a nested object or as a JSON-encoded string. Its "code" is then matched:
			// "success" gives 5 after a check and 1 after a resend, "exist" gives 2 and "too much"
			// gives 3. For example, {"res":"{\"code\":\"exist\"}"} posts 2.
			JSONObject json = new JSONObject(result);
			String res1 = json.get("res").toString();
			JSONObject res = new JSONObject(res1);
			if (res.get("code").equals("success")) {
				if (sendFlag == 1) {
					handler.sendEmptyMessage(5);
				} else {
					handler.sendEmptyMessage(1);
				}
				return;
			} else if (res.get("code").equals("exist")) {
				handler.sendEmptyMessage(2);
				return;
			} else if (res.get("code").equals("too much")) {
				handler.sendEmptyMessage(3);
				return;
			}

		} catch (Exception e) {

		}

		// Reached for any other code, a missing key or unparsable JSON: 4 after a resend, 6 after
		// a code check.
		if (sendFlag == 2) {
			handler.sendEmptyMessage(4);
		} else {
			handler.sendEmptyMessage(6);
		}

	}

	// 倒计时，结束后允许重新获取验证码
	class timeThread extends Thread {
		public void run() {
			// Posts 59 ticks about one second apart, showing 59 down to 1, then a final arg1 11
			// message about 59 seconds after the start.
			for (int i = 59; i > 0; i--) {
				Message msg = new Message();
				msg.arg1 = 10;
				msg.obj = i + "";
				handler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Message msg = new Message();
			msg.arg1 = 11;
			handler.sendMessage(msg);

		}
	}
}
