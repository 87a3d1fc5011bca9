/*
 * Lets the signed-in user change their password. The finish button needs a non-empty old password
 * and matching new and confirm fields of at least 6 characters. It then sends an updatePwdNew
 * request holding MD5 hashes of the new and old passwords over MinaSSLUtil. Replies that contain
 * updatePwdNew reach doReceive, which posts them to a Handler made in onCreate, so handleMessage
 * runs on the main thread. handleMessage turns the reply code into a toast and closes the screen
 * on success. userid is read from shared preferences in onCreate and used by the click handler.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MD5Util;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UpdatePwdActivity extends RootActivity implements Handler.Callback,MinaSSLReceiveListener
{
	private Handler handler;
	private EditText pwd, comPwd,old_pwd;
	private Button comBtn;
	private MinaSSLUtil minaSSLUtil;
	private String userid;
	
	//加载动画
	private SuperProgressDialog myDialog;
	@Override
	public void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this) ;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pwd);
		StatusBarUtil.setColor(UpdatePwdActivity.this,getResources().getColor(R.color.bamboo_green), 77);
		initCommonHeader();
		commonheadertitle.setText(getResources().getString(R.string.update_pwd_title));
		// The right header button is hidden because comBtn submits the form.
		commonheaderrightbtn.setVisibility(View.INVISIBLE);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		pwd=(EditText) findViewById(R.id.pwd);
		old_pwd=(EditText) findViewById(R.id.old_pwd);
		comPwd=(EditText) findViewById(R.id.confirmpwd);
		comBtn=(Button) findViewById(R.id.finishbtn);
		handler = new Handler(this);
		minaSSLUtil = new MinaSSLUtil(this);
		// Read once here from the "userinfo" shared preferences and sent with every request.
		userid = LocalInfoUtil.getValueFromSP(this, "userinfo", "userid");
		comBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Joining each Editable with "" gives non-null Strings, so the empty-string test
				// is what catches a missing old password.
				String newPwd=UpdatePwdActivity.this.pwd.getText()+"";
				String commitPwd=UpdatePwdActivity.this.comPwd.getText()+"";
				String oldPwd=UpdatePwdActivity.this.old_pwd.getText()+"";
			if (!"".equals(oldPwd) && oldPwd != null) {
				// The match is checked before the length, so "abc" against "abcd" reports a
				// mismatch. "12345" typed twice passes this check and then fails 5 < 6.
				if(!newPwd.equals(commitPwd)){
					Toast.makeText(UpdatePwdActivity.this, getResources().getString(R.string.two_input_is_not_consistent_1237), Toast.LENGTH_SHORT).show();
				}else{
					if (newPwd.length()<6) {
						Toast.makeText(UpdatePwdActivity.this, getResources().getString(R.string.password_too_short_1238), Toast.LENGTH_SHORT).show();
					}else {
						   JSONObject constant = new JSONObject();// 主节点
							JSONObject params = new JSONObject();// params 节点
							try {
								// Both passwords are sent as MD5Util.MD5 of the typed text; the
								// new one comes from the pwd field.
								params.put("pwd", MD5Util.MD5(""+newPwd));
								params.put("userid", userid);
								params.put("oldPwd", MD5Util.MD5(""+oldPwd));
								constant.put("params", params);
								constant.put("method", "updatePwdNew");
								// Only the method name is logged here, not the params with the
								// hashes.
								LogUtil.logMsg(UpdatePwdActivity.this, "JsonObject=================" + constant.optString("method"));
								// The reply comes back to this activity through doReceive(String).
								minaSSLUtil.sendSSLMsg(constant.toString(), UpdatePwdActivity.this);
								
							} catch (Exception e) {
							}
					}
				}
			}else
			{
				Toast.makeText(UpdatePwdActivity.this,R.string.old_password_null,Toast.LENGTH_SHORT).show();
			}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		try{
		if (msg.what == 1) {
			String recMsg = "" + msg.obj;
			JSONObject ret = new JSONObject(recMsg);
			// "res" holds a second JSON object as text. A missing key throws, and the catch block
			// shows the failure toast.
			String recContent="" + ret.get("res");
				if (myDialog != null) {
				myDialog.dismiss();
			}
			if (recContent == null || "".equals(recContent)) {
			} else {
				JSONObject jsmsg = new JSONObject(recContent);
				// There are three outcomes: "fail" gives a generic failure toast, "oldPwdError"
				// says the old password is wrong, and any other code counts as success and closes
				// the screen.
				if(jsmsg.get("code").equals("fail"))
				{
					Toast.makeText(this, getResources().getString(R.string.modification_failed_31), Toast.LENGTH_SHORT).show();
				}
				else if(jsmsg.get("code").equals("oldPwdError")){
					Toast.makeText(UpdatePwdActivity.this,R.string.old_pwd_error,Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(this, getResources().getString(R.string.modified_successfully_1141), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
		} catch (Exception e) {
			// Parse errors and missing keys end here and show the same failure toast as a "fail"
			// reply.
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.modification_failed_31), Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	@Override
	public void doReceive(String str) {
		// Replies to other requests are dropped, so only updatePwdNew answers reach handleMessage
		// as what 1.
		if(str.contains("updatePwdNew")){
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = str;
		handler.sendMessage(msg);
		}
	}
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		
	}
	@Override
	public void doReceive(Intent intent) {
		
	}
	@Override
	public void initHongMiHeader() {
		
	}

}
