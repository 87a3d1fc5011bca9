/*
 * Signs a user in by phone number and password over an SSL message channel, then downloads the
 * user's profile into the local database before opening the main screen. A click on the login
 * button sends a doLogin request, and doReceive routes each reply by its text. The handler turns a
 * successful login into a getUserInfo request, a saved profile into the move to the main screen,
 * and a failed login into a message. Shared preferences decide at start whether this form is
 * skipped, and the same preferences are set once a profile is saved.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MD5Util;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as its own Handler callback and as the listener passed with each SSL send, so every
 * reply arrives through doReceive on this instance.
 */
public class LoginActivity extends SuperBaseActivity implements Handler.Callback ,MinaSSLReceiveListener{
    private EditText mobilenum;
    private EditText pwd;
	private Button   registerbtn;
    private Button   dologin; 
    public  Button   forgetPasswordButton;
    /**
     * Set only after the rows from a getUserInfo reply have been saved; code 3 moves on only when
     * it is true.
     */
    private boolean  isGetUserInfoOk;
    /**
     * Built in onCreate on the main thread, so handleMessage runs there; the reply parsers post
     * codes 1, 2 and 3 to it instead of acting directly.
     */
    private Handler  handler;
    private MinaSSLUtil minaSSLUtil;
    /**
     * Progress dialog for a login attempt; it stays null until the login button has passed
     * validation once.
     */
    private SuperProgressDialog myDialog;
    /**
     * Login preferences file: AUTO_ISCHECK and hasPwd are read at start, and AUTO_ISCHECK and
     * ISLOGIN are written after a full login.
     */
    private SharedPreferences sp;
    
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
	private void initView() {
		mobilenum     = (EditText) findViewById(R.id.mobilenum);
		forgetPasswordButton =(Button)findViewById(R.id.forgetPassword);
		pwd           = (EditText) findViewById(R.id.pwd);
		registerbtn   = (Button)findViewById(R.id.registerbtn);
		dologin       = (Button) findViewById(R.id.dologin); 
		
		registerbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Started for a result so that onActivityResult can skip the login when
				// registration returns data.
				Intent intent =new Intent(LoginActivity.this,RegisterStep1Activity.class);
				startActivityForResult(intent,0);
			}
		});
		
		
		dologin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Appending an empty string turns the Editable into its text; an empty phone
				// number or password stops here with a prompt, and no request is sent.
				if("".equals(mobilenum.getText()+"")){
					Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				if("".equals(pwd.getText()+"")){
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				
		    	// The dialog times out after 12 * 1000 = 12000 ms, and its listener only shows a
		    	// timeout message.
		    	myDialog = ShowDialogUtil.showSuperProgressDiaglog(LoginActivity.this,getResources().getString(R.string.title_alert),"loading",12*1000,new SuperProgressDialog.OnTimeOutListener(){

					public void onTimeOut(SuperProgressDialog dialog) {
						Toast.makeText(	LoginActivity.this, getResources().getString(R.string.timeout)+"", Toast.LENGTH_LONG).show();
					}});
				
				try{
					JSONObject  paramObject=new JSONObject();
					paramObject.put("mobilenum",       mobilenum.getText()+"");
					// The phone number is sent as both mobilenum and nickname.
					paramObject.put("nickname",        mobilenum.getText()+"");
					// Only the MD5 hash of the password is sent, and loginBack stores the same
					// hash.
					paramObject.put("password",        MD5Util.MD5(pwd.getText()+""));
					paramObject.put("phonemodel",      Build.MODEL);
					paramObject.put("phoneosversion",  Build.VERSION.SDK);
					paramObject.put("softwareversion", "1.0.2");
					paramObject.put("userfrom", "android");
					
					// The request has the shape {"params": {...}, "method": "doLogin"}; doReceive
					// later recognises the reply by the text doLogin.
					JSONObject JsonObject=new  JSONObject();
					JsonObject.put("params",paramObject);
					JsonObject.put("method", "doLogin");
					LogUtil.logMsg(LoginActivity.this, "JsonObject================="+JsonObject.optString("method"));
					minaSSLUtil.sendSSLMsg(JsonObject.toString(),LoginActivity.this);	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		
		//忘记密码: this version has no forgot-password screen (ForgetPasswordStep1Activity), so the button is hidden
		forgetPasswordButton.setVisibility(View.GONE);
	}
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getActionBar()!=null){
			getActionBar().hide();
		}
		setContentView(R.layout.login_pannel);
		sp = getSharedPreferences("KSmartLoginInfo", MODE_PRIVATE);
        // A previous full login sets AUTO_ISCHECK, so the form is skipped; when hasPwd is false
        // the main screen opens directly.
        if(sp.getBoolean("AUTO_ISCHECK", false)){
        	if(!sp.getBoolean("hasPwd",false)){
        		Intent intent =new Intent(LoginActivity.this,MainActivity.class);
        		startActivity(intent);
        		this.finish();
        		return;
        	}
        	
        	else{
        		// LoginOrRegistActivity opens the gesture check for a saved gesture password
        		Intent intent =new Intent(LoginActivity.this,LoginOrRegistActivity.class);
        		startActivity(intent);
        		this.finish();
        		return;
        	}
        }
		
		// Views come first so the click handlers exist; the handler and SSL util are assigned
		// before any click can run, because clicks are delivered only after onCreate returns.
		initView();
		minaSSLUtil  = new MinaSSLUtil(this);
		handler = new Handler(this);
		minaSSLUtil  = new MinaSSLUtil(this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that carries data, whatever its request code, counts as a finished
		// registration. NO_HISTORY keeps MainActivity out of the back stack once the user leaves
		// it.
		if(data!=null){
			Intent intent =new Intent(LoginActivity.this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			finish();
		}
	}

	
	protected void onDestroy() {
		this.finish();
		super.onDestroy();
	}

	//下载用户信息入数据库
	private void downUserInfo(String resstr) {
	// Handles a getUserInfo reply: its res field holds a JSON string whose method must be
	// getUserInfo, and datalist holds the users.
	FinalDb db = FinalDb.create(LoginActivity.this);
    try{	
        JSONObject jo = new JSONObject(resstr);
        // The concatenation means resDatastr is never null; a missing res key throws into the
        // empty catch, so nothing is saved and no message is posted.
        String resDatastr = ""+jo.get("res");
        if(resDatastr==null||"".equals(resDatastr)){
        	return;
        }
        JSONObject resdatajo = new JSONObject(resDatastr);
        String   method = (""+resdatajo.get("method"));
        if("getUserInfo".equals(method)){
        	JSONArray jsonarray=new JSONArray(jo.get("datalist").toString());
        	// An empty list shows the failure text and returns before the old rows are deleted, so
        	// the database keeps its previous users.
        	if(jsonarray.length()==0){
        		Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
        		return;
        	}
            //清空原有数据库
        	db.deleteAll(UserModel.class);
        	
        	// Old users were deleted just before, so after this loop the table holds only rows
        	// from this reply.
        	for (int i = 0; i < jsonarray.length(); i++) {
        		JSONObject userJson = (JSONObject)jsonarray.get(i);
                UserModel sm = new UserModel();
                sm.setBirthday(userJson.getString("birthday") +"");
                sm.setNickname(userJson.getString("nickname") +"");
                // A points value whose text is "null" is stored as "0"; any other text is kept as
                // it is.
                sm.setPoints(("null".equals(userJson.getString("points") +"")?"0":userJson.getString("points") +""));
                sm.setSex(userJson.getString("sex") +"");
                sm.setUserId(userJson.getString("userid") +"");
                // The phone number comes from the username that loginBack saved, not from the
                // reply.
                sm.setMobilenum(LocalInfoUtil.getValueFromSP(this, "userinfo", "username"));
                UserDao.saveUser(this, sm);
        	}
        	
        	// The flag and message 3 are reached only after every row is saved; an exception in
        	// the loop skips both.
        	isGetUserInfoOk=true;
			Message   mg1=Message.obtain();
			mg1.what=3;
			handler.sendMessage(mg1);
        }
	  
    }catch(Exception e){  	
    	
    }
}
	
    /**
     * Handles a doLogin reply: res holds a JSON string whose code is either fail or, on success,
     * the user id.
     */
    private void loginBack(String contentB){
    	try{
        JSONObject jo = new JSONObject(contentB);
        String resStr = ""+jo.get("res");
        if(resStr==null||"".equals(resStr)){
        	return;
        }
        JSONObject joIn = new JSONObject(resStr);
        
        // On fail, code 2 dismisses the dialog and shows the failure text on the main thread.
        if(joIn.get("code").equals("fail")){
            handler.sendEmptyMessage(2);  
            return;
        }
       
        //保存userid
        LocalInfoUtil.saveValue(this, "userinfo", "userid", joIn.get("code")+"");
        // MainActivity checks the login again with these, as RegisterStep3Activity stores them
        LocalInfoUtil.saveValue(this, "userinfo", "username", mobilenum.getText()+"");
        LocalInfoUtil.saveValue(this, "userinfo", "userpwd", MD5Util.MD5(pwd.getText()+""));
         
        //通知主线程请求用户信息
        handler.sendEmptyMessage(1); 
        
    }catch(Exception e){  	
    	
    } 
   }
	
	
	/**
	 * 获取用户信息
	 */
	private void sendGetUserInfo(){
		// Sends {"method": "getUserInfo", "data": {"userid": ...}} with the id that loginBack
		// saved; the reply returns through doReceive.
		try{	
			String userId = LocalInfoUtil.getValueFromSP(this, "userinfo", "userid");
				JSONObject updatata = new JSONObject();
				   try {
					   updatata.put("method", "getUserInfo");
					   JSONObject userData = new JSONObject();
					   userData.put("userid", userId);
					   updatata.put("data", userData);
					} catch (Exception e) {
					e.printStackTrace();
				   }
				LogUtil.logMsg(this,"updatata======" + updatata.toString());
				minaSSLUtil.sendSSLMsg(updatata.toString(),this);
		}catch(Exception e){  	
		
		}
	}
	
	/*
	 * 处理登录返回
	 */
	public boolean handleMessage(Message msg) {
		// Codes are 1 after a successful login, 2 after a failed one and 3 after the profile is
		// saved; each is checked separately.
		if(msg.what==1){
			sendGetUserInfo();
		}
		
		if(msg.what==2){
			if(myDialog!=null){
				myDialog.dismiss();
			}
			Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
		}
		
		if(msg.what==3){
		  if(isGetUserInfoOk){
			// Setting AUTO_ISCHECK makes the next onCreate skip the form.
			sp.edit().putBoolean("AUTO_ISCHECK", true).commit();
			sp.edit().putBoolean("ISLOGIN", true).commit();
			Intent intent =new Intent(LoginActivity.this,MainActivity.class);
			intent.putExtra("isLogin", true);
			startActivity(intent);
			myDialog.dismiss();
			finish();
		  }
		}
		return true;
	}

	/**
	 * Routes by substring: a reply containing doLogin goes to loginBack, and one containing
	 * getUserInfo goes to downUserInfo. Both checks run, so text containing both names reaches
	 * both.
	 */
	public void doReceive(String msg) {
		if(msg.contains("doLogin")){
			loginBack(msg);
		}
		
		if(msg.contains("getUserInfo")){
			downUserInfo(msg);
		}
	}

	@Override
	public void initHongMiHeader() {
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}

	@Override
	public void doReceive(Intent intent) {
	}
}
