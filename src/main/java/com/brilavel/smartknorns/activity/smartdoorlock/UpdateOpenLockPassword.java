/*
 * Lets the user replace a door lock's six-digit opening password, given the lock's MAC and current
 * password from the launching intent. Tapping confirm checks the entry locally for length, digits
 * and weak patterns. Only then does it hand the old and new passwords to DSMControl, from the
 * dismiss callback of the Bluetooth prompt. DSMControl reports back through a Handler bound to
 * this activity, and handleMessage closes the waiting dialog. On success the screen finishes; on
 * failure it shows the lock's error.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.commonutil.DoorUtils;
import com.brilavel.smartknorns.component.CommonHeaderView;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * Acts as its own click listener and as the Handler.Callback that receives DSMControl's result
 * messages.
 */
public class UpdateOpenLockPassword extends RootActivity implements View.OnClickListener, Handler.Callback {

	private EditText pwdet;
	private ImageButton eyePwd;
	private CommonHeaderView commonheaderview;
	private Button pwdConfirm;
	private boolean isShowHint = true;
	private DialogWaitting pDialog;
	private Handler handler;
	private DSMControl mDSMControl;
	private String mac;
	private String devicePwd;
	private String oldPassword;

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent connEvent) {

	}

	@Override
	public void doReceive(Intent intent) {

	}

	@Override
	public void initHongMiHeader() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_door_pwd_layout);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		handler = new Handler(this);
		// Both extras go unchanged into setDevPwd; if either is absent the request is sent with
		// null.
		mac = getIntent().getStringExtra("sdkmac");
		oldPassword = getIntent().getStringExtra("oldpassword");
		// DSMControl is given the handler built just above, so its success and failure messages
		// arrive in handleMessage on this activity.
		mDSMControl = new DSMControl(this, handler);

		initCommonHeader();
		initTop();
		initView();
	}

	private void initTop() {
		commonheadertitle.setText(R.string.opendoor_detail_txt);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonheaderrightbtn.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		commonheaderview = (CommonHeaderView) findViewById(R.id.commonheaderview);
		commonheaderview.setVisibility(View.VISIBLE);
		pwdet = (EditText) findViewById(R.id.pwdet);
		eyePwd = (ImageButton) findViewById(R.id.eye);
		pwdConfirm = (Button) findViewById(R.id.openDoor_pwd_confirm);
		pwdet.setInputType(InputType.TYPE_CLASS_PHONE);
		// The six-character cap matches the confirm check, which rejects any other length.
		pwdet.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		eyePwd.setOnClickListener(this);
		pwdConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.eye:
			showOrHidePassword();
			break;
		case R.id.openDoor_pwd_confirm:
			String edtest = pwdet.getText().toString().trim();
			// Stored before validation because the dismiss callback below reads this field later,
			// not the local copy.
			devicePwd = edtest;

			// Empty, non-six-length and non-numeric entries all fail here with one message.
			if ((edtest == null) || ("".equals(edtest)) || (edtest.length() != 6) || (!DoorUtils.isNumeric(edtest))) {
				showToast(R.string.password_cannot_error);
				return;
			}
			if (edtest.length() != 6) {
				showToast(R.string.door_pwd_short);
				return;
			}
			// The weak-pattern check runs after the digit check, so isPwdSimpleness only receives
			// six numeric characters. It clears the field so the user must retype.
			if (isPwdSimpleness(edtest)) {
				pwdet.setText("");
				showToast(R.string.error_pwd_simpleness);
				return;
			}
			// The password is sent only in the dismiss callback, so nothing reaches the lock until
			// the prompt's dialog is dismissed.
			PromptNotBluetooth.notBluetoothView(UpdateOpenLockPassword.this, new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// 正在请稍后
					pDialog = new DialogWaitting(UpdateOpenLockPassword.this, 0L);
					pDialog.showMsg(getResources().getString(R.string.loading));
					// 设置门锁密码
					mDSMControl.setDevPwd(mac, oldPassword, "1", devicePwd);
				}
			});

			break;
		}
	}

	private void showOrHidePassword() {
		// initView sets a phone input type, which is not 129, so the first tap takes the else
		// branch and sets 129 with the gray eye. Later taps alternate between 129 and 0x91,
		// swapping the eye icon to match.
		if (this.pwdet.getInputType() == 129) {
			this.eyePwd.setBackgroundResource(R.drawable.netconfigure_eye_blue);
			this.pwdet.setInputType(0x91);
		} else {
			this.pwdet.setInputType(129);
			this.eyePwd.setBackgroundResource(R.drawable.netconfigure_eye_gray);
		}
	}

	/**
	 * Counts adjacent digit pairs that repeat or rise by exactly one; a six-digit entry has five
	 * pairs. "123456" gives sequence 5 and "111111" gives repeat 5, so both are weak. "112345"
	 * gives repeat 1 and sequence 4, and the falling "654321" counts neither, so both pass.
	 */
	private boolean isPwdSimpleness(String ps) {
		int sequence = 0;
		int repeat = 0;
		for (int i = 0; i < ps.length(); i++) {
			int oneIntArr = Integer.parseInt(ps.charAt(i) + "");
			if (i != ps.length() - 1) {
				int twoInt = Integer.parseInt(ps.charAt(i + 1) + "");
				if (twoInt == oneIntArr) {
					repeat += 1;
				} else if (twoInt == oneIntArr + 1) {
					sequence += 1;
				}
			}
		}
		if ((sequence == 5) || (repeat == 5)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DSMControl.ADD_DOOR_PWD_SUCCESS:
			if (pDialog != null) {
				pDialog.dismiss();
			}
			showToast(R.string.settint_pwd_succes);
			finish();
			break;
		case DSMControl.ADD_DOOR_PWD_FAIL:
			// The failure text is passed to PromptNotBluetooth, and a toast follows only when
			// isBluetoothOffMessage says it is not the Bluetooth-off message.
			PromptNotBluetooth.notBluetoothDialog(UpdateOpenLockPassword.this, (String) msg.obj, pwdConfirm);
			if (pDialog != null) {
				pDialog.dismiss();
			}
			if (!PromptNotBluetooth.isBluetoothOffMessage((String) msg.obj)) {
				Toast.makeText(UpdateOpenLockPassword.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
