/*
 * Hands out a lock's temporary passwords. On creation it reads the lock's mac, software version
 * and remaining password count from the launching intent, opens a loading dialog and asks DSMCheck
 * for the lock's info. DSMCheck and DSMControl both get this activity's Handler, so each reply
 * comes back through handleMessage, which closes the dialog and updates the count shown in
 * add_namedet. A successful assignment opens the SMS app with the password text filled in. The
 * phone number can be typed, or picked from contacts once READ_CONTACTS is granted, and the pick
 * is handled in onActivityResult.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.Manifest;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMCheck;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.LockInfo;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

public class TemporaryPasswordActivity extends RootActivity  implements Handler.Callback{
	/**
	 * Loading dialog for the pending request; it is replaced on each londingDailog call and set to
	 * null by closeLoadingDialog.
	 */
	public ProgressDialog pDialog;
	
	/**
	 * Last toast shown, kept so showToast can cancel it before showing the next one.
	 */
	public Toast mToast= null;
	TextView add_namedet;
	Button afresh_create_bnt;

	EditText add_telephone_et;
	ImageView telephone_clear_img;
	ImageView telephone_select_img;
	Button add_user_confirm;
	
	private PendingIntent sentPI;
	private PendingIntent deliverPI;
	private String  shareTelName;
	private String  shareTel;
	/**
	 * Number captured when a password is requested, so the SMS goes to that number even if the
	 * field is edited before the reply arrives.
	 */
	private String  sharedMobile;
	private String  mac;
	private String  username;
	/**
	 * Passwords still free on the lock: taken from the intent extra, replaced by the lock info
	 * reply, reset to the number of generated codes, and lowered by one on each assignment. Zero
	 * blocks addTemporaryPassword.
	 */
	private int mLockTemppassNum;
	
	private Handler  handler;
	private Context mContext;
	private String mSoftwareVersion;
	
	private DSMControl mDSMControl;
	private DSMCheck mDSMCheck;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temporary_password_setting_layout);
		//改变状态栏颜色 
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		ButterKnife.inject(this);
		
		// Built with this activity as its callback, so messages posted by DSMControl and DSMCheck
		// reach handleMessage on the main thread.
		handler = new Handler(this);
		mContext = this;
		Bundle bundle = getIntent().getExtras();
		mac = bundle.getString("sdkmac");
		mSoftwareVersion = bundle.getString("softwareVersion");
		// The count arrives as a string extra and is parsed here; it is shown until the lock info
		// reply replaces it.
		mLockTemppassNum = Integer.parseInt(bundle.getString("lockTemppassNum"));
		
		username = LocalInfoUtil.getValueFromSP(this, "userinfo" , "username");
		
		mDSMControl = new DSMControl(this,handler);
		
		// The dialog opens before the request, so the reply's closeLoadingDialog has something to
		// dismiss; if getDevInfoByMac throws, the dialog is closed after 1500 ms instead.
		londingDailog();
		mDSMCheck = new DSMCheck(this, handler);
		try{
			mDSMCheck.getDevInfoByMac(username, mac);
		}catch(Exception e){
			handler.postDelayed(new Runnable() {
				public void run() {
					closeLoadingDialog();
				}
			}, 1500);
		}
		initCommonHeader();
		initTop();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initHongMiHeader() {
		
	}
	
	@Override
	public void doReceive(Intent intent) {
		
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}
	
	    
	private void initTop() {
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheadertitle.setText(this.getResources().getString(R.string.temporary_password));
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		commonheaderrightbtn.setVisibility(View.GONE);
	}
	
	public void getTelClick(View view){
		requestPermissionOnlyOne(Manifest.permission.READ_CONTACTS, new PermissionListener() {
			
			@Override
			public void onPermissionResult(String permission, String permissionDenied) {
				// Both values null means the permission is held, so the contact picker opens with
				// request code 0, which onActivityResult checks.
				if(permission == null && permissionDenied == null){
					Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, 0);
				}else if(permissionDenied != null){
					// The click listener is empty, so closing the dialog does nothing further.
					showPermissionDeniedDialog(permissionDenied, new  DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
				}
			}
		});
	}
	
	public void getTemporaryPassword(){
		// The request runs only after the PromptNotBluetooth dialog is dismissed. A null
		// mSoftwareVersion is sent as the text null, because it is joined with an empty string.
		PromptNotBluetooth.notBluetoothView(this, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				londingDailog();
				mDSMControl.getTemporaryPasswordGenerate(mac,mSoftwareVersion+"",username);
			}
		});
	}
	
	public void telephoneClear(){
		add_telephone_et.setText("");
	}
	
	public void addTemporaryPassword(){
		// With no passwords left, a toast is shown and no request is sent.
		if(mLockTemppassNum == 0){
			showToast(R.string.pwd_num_useup);
			return;
		}
		
		londingDailog();
		String  telStr = add_telephone_et.getText().toString().trim();
		sharedMobile = ""+telStr;
		mDSMControl.addTemporaryPassword(mac,telStr);
	}
	
	private void initView(){
		add_namedet.setText(""+mLockTemppassNum);
		String  telStr = add_telephone_et.getText().toString().trim();
		// Hides the clear icon at start when the field is empty; the watcher below keeps it in
		// step with later edits.
		if(telStr.length() == 0){
			telephone_clear_img.setVisibility(View.GONE);
		}
		add_telephone_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().length()==0){
					telephone_clear_img.setVisibility(View.GONE);
				}else{
					telephone_clear_img.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
	
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
			case DSMCheck.SINGLE_GET_DEVICE_LIST_INFO_SUCCESS:
					// lock info loaded
					closeLoadingDialog();
					LockInfo lockInfo = (LockInfo)msg.obj;
					mLockTemppassNum = Integer.parseInt(lockInfo.getLockTemppassNum());
					add_namedet.setText(""+mLockTemppassNum);
				break;
			case DSMControl.TEMPORARY_PWD_NUM_SUCCESS:
					// new temporary passwords generated, comma separated
					closeLoadingDialog();
					// The reply is a comma-separated list of codes. For example, a,b,c splits into
					// three parts, and three becomes the new count; a reply with no comma counts
					// as one.
					String passCode = ""+msg.obj;
					String  pstArray[] = passCode.split(",");
					mLockTemppassNum = pstArray.length;
					add_namedet.setText(""+pstArray.length);
					showToast(R.string.send_sms_num_succes);
				break;
			case DSMControl.ADD_TEMPORARY_PWD_NUM_SUCCESS:
					// temporary password assigned, send it by SMS
					closeLoadingDialog();
					// The assigned password fills the send_msg_txt format string, the count drops
					// by one, and the SMS app opens addressed to sharedMobile.
					String  drivercode = String.format(getResources().getString(R.string.send_msg_txt),msg.obj);
					mLockTemppassNum--;
					add_namedet.setText(""+mLockTemppassNum);
					sendSmsWithBody(mContext,sharedMobile,drivercode);
				break;
			case DSMControl.TEMPORARY_PWD_NUM_FAIL:
					closeLoadingDialog();
					// The failure text carried in msg.obj goes to PromptNotBluetooth together with
					// the confirm button.
					PromptNotBluetooth.notBluetoothDialog(this, (String)msg.obj, add_user_confirm);
					showToast(R.string.send_sms_num_fail);
				break;
			case DSMControl.ADD_TEMPORARY_PWD_NUM_FAIL:
					closeLoadingDialog();
					showToast(R.string.send_sms_fail);
				break;
			default:
				break;
		}
		// Returning false lets the Handler run its own handleMessage as well, which does nothing
		// for a plain Handler.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 0){
			ContentResolver  cr = getContentResolver();
			Uri  uri = data.getData();
			Cursor cursor = new CursorLoader(this,uri, null, null, null, null).loadInBackground();
			// The result of moveToFirst is not checked, so an empty cursor throws on the next
			// read. Both cursors are closed once read.
			cursor.moveToFirst();
			shareTelName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));  
			String  contactsid = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			cursor.close();
			// Phone rows for the picked contact. Each row overwrites the field, so the last number
			// found wins, with its spaces removed.
			Cursor  phone_cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
																			null, "contact_id = "+contactsid, null, null);
			while(phone_cursor.moveToNext()){
				shareTel = phone_cursor.getString(phone_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				add_telephone_et.setText(shareTel.replace(" ", ""));
			}
			phone_cursor.close();
		}
	}
	
	public void londingDailog(){
		// The progress dialog times out after 50000 ms and then dismisses itself if still showing;
		// that path leaves pDialog set, while closeLoadingDialog sets it to null.
		pDialog = ShowDialogUtil.showSuperProgressDiaglog(this,this.getResources().getString(R.string.waiting),
																					this.getResources().getString(R.string.loading), 50000,
																					new SuperProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(SuperProgressDialog superProgressDialog) {
				if(pDialog != null && pDialog.isShowing()){
					pDialog.dismiss();
				}
			}
		});
	}
	
	public void closeLoadingDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
	
	@Override
	public void showToast(int callback) { 
		// Only positive resource ids are shown; zero or below is ignored.
		if(callback > 0){
			if(mToast!= null){
				mToast.cancel();
			}
			mToast = Toast.makeText(this, callback, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}
	
	/**
	 * Opens the SMS app with the given number and message body prefilled.
	 */
	public static void sendSmsWithBody(Context ctx, String phone, String body)
	{
		// The smsto: URI gives the recipient and the sms_body extra fills in the text, so the
		// message opens in the SMS app rather than being sent from here.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
				+ phone));
		sendIntent.putExtra("sms_body", body);
		ctx.startActivity(sendIntent);
	}	
}
