/*
 * Lets the signed-in user change their nickname. onCreate fills the field from the locally stored
 * user record. The header's right button checks the text and sends an updateNickname request
 * through MinaSSLUtil, which reports replies to doReceive. doReceive posts matching replies to a
 * Handler made on the main thread, so handleMessage parses them there, shows a toast and, on
 * success, writes the user record back and closes the screen. userid and userModel are loaded once
 * in onCreate and are shared by the click handler and handleMessage.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UpdateNicknameActivity extends RootActivity implements Handler.Callback,MinaSSLReceiveListener
{
	/**
	 * Built in onCreate with this activity as its callback, so every message posted by doReceive
	 * is handled in handleMessage on the main thread.
	 */
	private Handler handler;
	private MinaSSLUtil minaSSLUtil;
	private String userid;
	private UserModel userModel;
	private EditText nickname;
	//加载动画
	private SuperProgressDialog myDialog;
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Starts the Umeng analytics session for this screen; onPause ends it.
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
		setContentView(R.layout.update_nickname);
		StatusBarUtil.setColor(UpdateNicknameActivity.this,getResources().getColor(R.color.bamboo_green), 77);
		initCommonHeader();
		commonheadertitle.setText(getResources().getString(R.string.update_nickname_title));
		// Clearing the background leaves the right button as a plain "complete" text button.
		commonheaderrightbtn.setBackgroundResource(0x0);
		commonheaderrightbtn.setText(getResources().getString(R.string.complete));
		commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Joining the Editable with "" gives a String that is never null, so the empty
				// check is the test that stops blank input.
				String nickname_update=UpdateNicknameActivity.this.nickname.getText()+"";
				 if(nickname_update==null|| "".equals(nickname_update)){
					 Toast.makeText(UpdateNicknameActivity.this, getResources().getString(R.string.nick_no_empty_1430), Toast.LENGTH_SHORT).show();
				 }else{
					 // A 21-character nickname is rejected here and a 20-character one is sent.
					 if(nickname_update.length()>20) {
						 Toast.makeText(UpdateNicknameActivity.this, getResources().getString(R.string.nick_is_too_long_1431), Toast.LENGTH_SHORT).show();
						 return ;
					 }
					//调用接口
						JSONObject constant = new JSONObject();// 主节点
						JSONObject params = new JSONObject();// params 节点
						try {
							params.put("nickname", ""+nickname_update);
							params.put("userid", userid);
							constant.put("params", params);
							constant.put("method", "updateNickname");
							LogUtil.logMsg(UpdateNicknameActivity.this, "JsonObject=================" + constant.toString());
							// This activity is passed as the listener, so the reply comes back
							// through doReceive(String).
							minaSSLUtil.sendSSLMsg(constant.toString(), UpdateNicknameActivity.this);
							
						} catch (Exception e) {
							Log.e("update nickname error", e.toString());
						}
				 }
				
			}
		});
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		// This must be found before the setText at the end of onCreate, which fills it.
		nickname=(EditText) findViewById(R.id.nickname);
		handler = new Handler(this);
		minaSSLUtil = new MinaSSLUtil(this);
		userid = LocalInfoUtil.getValueFromSP(this, "userinfo", "userid");
		// userid comes from the "userinfo" shared preferences; handleMessage edits this record and
		// saves it again.
		userModel = UserDao.getUserByUserId(this, userid);
		nickname.setText(""+userModel.getNickname());
	}

	@Override
	public boolean handleMessage(Message msg) {
		try{
		// doReceive only ever posts what 1.
		if (msg.what == 1) {
			String recMsg = "" + msg.obj;
			JSONObject ret = new JSONObject(recMsg);
			// The reply's "res" value holds a second JSON object as text. If the key is missing,
			// get throws and the catch block shows the failure toast.
			String recContent="" + ret.get("res");
				if (myDialog != null) {
				myDialog.dismiss();
			}
			if (recContent == null || "".equals(recContent)) {
			} else {
				JSONObject jsmsg = new JSONObject(recContent);
				// Only the code "fail" counts as failure; any other code is treated as success.
				if(jsmsg.get("code").equals("fail"))
				{
					Toast.makeText(this, getResources().getString(R.string.modification_failed_31), Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(this, getResources().getString(R.string.modified_successfully_1141), Toast.LENGTH_SHORT).show();
					//更新DB
					userModel.setNickname(jsmsg.get("code")+"");
					// Saves the changed record through UserDao, then finish closes the screen.
					UserDao.updateUser(this, userModel);
					finish();
				}
			}
			}
		} catch (Exception e) {
			// Any parse error or missing "code" key ends here with the same failure toast as a
			// "fail" reply.
			Log.e("update nickname error", e.toString());
			Toast.makeText(this, getResources().getString(R.string.modification_failed_31), Toast.LENGTH_SHORT).show();
		}
		// Returning true tells the Handler that the message has been handled.
		return true;
	}

	@Override
	public void doReceive(String str) {
		// Any received text that lacks the method name is ignored, so replies to other requests
		// never reach handleMessage.
		if(str.contains("updateNickname")){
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
