package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.ImageUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account screen: shows the stored profile, sends sex and birthday changes over the SSL channel,
 * and runs the pick, crop and upload flow for the head image. Replies arrive through doReceive and
 * are handed to handleMessage on the handler created in onCreate.
 */
public class ProfileDetailActivity extends SuperBaseActivity implements Handler.Callback, View.OnClickListener,MinaSSLReceiveListener {

	private ImageButton acc_head;
	private TextView acc_points;
	private ImageView acc_sex_man;
	private ImageView acc_sex_women;
	private TextView acc_nickname;
	private TextView acc_birthday;
	private TextView acc_myid;

	private RelativeLayout acc_pwd_layout;
	private RelativeLayout acc_points_layout;
	private RelativeLayout acc_nickname_layout;
	private RelativeLayout acc_birthday_layout;
	private RelativeLayout acc_myid_layout;
	private RelativeLayout acc_quit_layout;

	private TextView acc_quit_text;
	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_REQUEST_CODE = 1;
	/* 用来标识请求gallery的activity */
	private static final int IMAGE_REQUEST_CODE = 0;
	/* 裁剪结果标识 */
	private static final int RESULT_REQUEST_CODE = 2;
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private MenuActivity ma;
	private String[] items;
	SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
	private Handler handler;
	/**
	 * 5: the data upload before quitting has finished (UploadUtil), so the account is quit.
	 */
	public static Handler quitHandler;
	private MinaSSLUtil minaSSLUtil;
	private UserModel userModel;
	private SuperProgressDialog myDialog;
	/**
	 * The home or up button closes this screen. Every menu item is reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return true;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_management);
		items = new String[] {
				getResources().getString(R.string.select_local_image_1140),
				getResources().getString(R.string.attach_take_pic)};
		((TextView)this.findViewById(R.id.deviceList_title)).setVisibility(View.GONE);
		((ImageButton)this.findViewById(R.id.about_back)).setVisibility(View.GONE);
		handler = new Handler(this);
		quitHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 5) {
					quit();
				}
				return true;
			}
		});
		minaSSLUtil = new MinaSSLUtil(this);
		initView();
	}

	@Override
	protected void onResume() {
		initData();
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		acc_head = (ImageButton)findViewById(R.id.acc_head);
		acc_head.setOnClickListener(this);

		acc_points = (TextView)findViewById(R.id.acc_points);
		acc_points.setOnClickListener(this);

		acc_nickname = (TextView)findViewById(R.id.acc_nickname);
		acc_nickname.setOnClickListener(this);

		acc_birthday = (TextView)findViewById(R.id.acc_birthday);
		acc_birthday.setOnClickListener(this);

		acc_myid = (TextView)findViewById(R.id.acc_myid);
		acc_myid.setOnClickListener(this);

		acc_points = (TextView)findViewById(R.id.acc_points);
		acc_points.setOnClickListener(this);

		acc_quit_text = (TextView)findViewById(R.id.acc_quit_text);
		acc_quit_text.setOnClickListener(this);

		acc_sex_man = (ImageView)findViewById(R.id.acc_sex_man);
		acc_sex_man.setOnClickListener(this);

		acc_sex_women = (ImageView)findViewById(R.id.acc_sex_women);
		acc_sex_women.setOnClickListener(this);

		acc_points_layout = (RelativeLayout)findViewById(R.id.acc_points_layout);
		acc_points_layout.setOnClickListener(this);

		acc_nickname_layout = (RelativeLayout)findViewById(R.id.acc_nickname_layout);
		acc_nickname_layout.setOnClickListener(this);

		acc_birthday_layout = (RelativeLayout)findViewById(R.id.acc_birthday_layout);
		acc_birthday_layout.setOnClickListener(this);

		acc_pwd_layout = (RelativeLayout)findViewById(R.id.acc_pwd_layout);
		acc_pwd_layout.setOnClickListener(this);

		acc_myid_layout = (RelativeLayout)findViewById(R.id.acc_myid_layout);
		acc_myid_layout.setOnClickListener(this);

		acc_quit_layout = (RelativeLayout)findViewById(R.id.acc_quit_layout);
		acc_quit_layout.setOnClickListener(this);

	}
	/**
	 * Runs on every resume, so changes made on the nickname or password screens show up when
	 * returning here. The avatar is reloaded from the cached file path stored under "userface".
	 */
	private void initData(){
		String faceImg = LocalInfoUtil.getValueFromSP(this,"userface","faceimage");
		// An empty path means no avatar has been saved yet, and the default button background is
		// kept.
		if(!faceImg.equals("")) {
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(faceImg);
				bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
				Drawable draw = new BitmapDrawable(getResources(), bitmap);
				setAccHead(draw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String userid = LocalInfoUtil.getValueFromSP(this,"userinfo","userid");
		userModel = UserDao.getUserByUserId(this,userid);
		// Assumes a local user row exists for the stored user id. A missing row throws here, and
		// onResume does not catch it.
		acc_points.setText(userModel.getPoints()+"");
		acc_nickname.setText(userModel.getNickname()+"");
		String sex = userModel.getSex()+"";
		// Sex is stored as text, and "1" selects the man icon. Any other value, including null,
		// selects the woman icon.
		if("1".equals(sex+"")){
			acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man_press);
			acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women);
		}else{
			acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man);
			acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women_press);
		}

		String birthday = userModel.getBirthday()+"";
		if(birthday.split(" ").length>0){
			try {
				// Parsing and reformatting normalises the date to yyyy-MM-dd, for example
				// "1990-5-1 00:00" becomes "1990-05-01". If parsing fails, the label keeps its
				// previous text.
				birthday = df.format(df.parse(birthday.split(" ")[0]));
				acc_birthday.setText(birthday);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			acc_birthday.setText("");
		}
		acc_myid.setText(userModel.getUserId()+"");
	}

	@Override
	public void doReceive(String json) {
		// Replies are routed by a substring test on the raw text, checked in this order. A reply
		// holding both "getUserInfo" and another method name goes to what 1 only. Replies that
		// match none of the three are dropped.
		if (json.contains("getUserInfo")) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = json;
			// The reply is posted to the handler so the views are touched from the thread that
			// created it in onCreate.
			handler.sendMessage(message);
		}else if(json.contains("updateUserSex")){//修改性别请求的返回
			Message message = Message.obtain();
			message.what = 2;
			message.obj = json;
			handler.sendMessage(message);
		}else if(json.contains("updateBirthday")){//修改生日请求的返回
			Message message = Message.obtain();
			message.what = 3;
			message.obj = json;
			handler.sendMessage(message);
		}
	}

	/**
	 * what 1 fills the views from a getUserInfo reply, what 2 applies a sex change and what 3
	 * applies a birthday change. Any JSON or parse error is caught below, and the method then
	 * returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
				case 1:
					String inputString = msg.obj+"";
					JSONObject json = new JSONObject(inputString);
					// Concatenating with "" turns a JSON null into the text "null", so the null
					// check never trips. Only an empty "res" string takes the early return.
					String res = json.get("res")+"";
					if(res!=null && !"".equals(res)){
						JSONObject dataJson = new JSONObject(res);
						String dataString = dataJson.get("method")+"";
						if("getUserInfo".equals(dataString)){//获取用户信息返回
							JSONArray datalist = new JSONArray(json.get("datalist").toString());//解析JSONArray
							int count = datalist.length();
							// Each entry overwrites the same views, so when the list has several
							// entries the last one is what stays shown.
							for (int i = 0; i < datalist.length(); i++) {
								JSONObject jsonObject = (JSONObject) datalist.get(i);
								acc_points.setText(jsonObject.getString("points") + "分");
								acc_nickname.setText(jsonObject.getString("nickname") + "");
								String sex = jsonObject.getString("sex") + "";
								if ("1".equals(sex + "")) {
									acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man_press);
									acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women);
								} else {
									acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man);
									acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women_press);
								}
								String birthday = jsonObject.getString("birthday") + "";
								// Only the part before the first space is kept, for example
								// "1990-05-01 00:00:00" becomes "1990-05-01".
								birthday = birthday.split(" ")[0];
								acc_birthday.setText(birthday);

								acc_myid.setText(jsonObject.getString("userid") + "");
							}
							if (myDialog != null) {
								myDialog.dismiss();
							}
						}
					}else{
						return true;
					}
				// Case 1 breaks out to return false, while cases 2 and 3 return true.
				break;
				case 2:
					inputString = msg.obj + "";
					json = new JSONObject(inputString);
					String result = json.get("res") + "";
					// The progress dialog is dismissed before the result is checked, so it closes
					// on both failure and success.
					if( myDialog != null ) {
						myDialog.dismiss();
					}
					if(result!=null && !"".equals(result)) {
						JSONObject resjson = new JSONObject(result);
						// The value of "code" is "fail" on failure. Any other value is taken as
						// the new sex, and "1" selects the man icon.
						if(resjson.get("code").equals("fail")){
							Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.modification_failed_31), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.modified_successfully_1141), Toast.LENGTH_SHORT).show();
							// The local record is updated only after the server confirms the
							// change, so a failed request leaves the stored sex as it was.
							userModel.setSex(resjson.get("code")+"");
							UserDao.updateUser(this,userModel);
							if("1".equals(resjson.get("code")+"")){
								acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man_press);
								acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women);
							}else{
								acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man);
								acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women_press);
							}
						}
					}
				return true;
				case 3:
					inputString = msg.obj + "";
					System.out.println(inputString);
					json = new JSONObject(inputString);
					result = json.get("res") + "";
					if( myDialog != null ) {
						myDialog.dismiss();
					}
					if(result!=null && !"".equals(result)) {
						JSONObject resjson = new JSONObject(result);
						if(resjson.get("code").equals("fail")){
							Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.modification_failed_31), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ProfileDetailActivity.this, getResources().getString(R.string.modified_successfully_1141), Toast.LENGTH_SHORT).show();
							// On success "code" carries the new birthday. If it does not parse as
							// yyyy-MM-dd, the record is saved, but the exception skips the label
							// update and the method returns false.
							userModel.setBirthday(resjson.get("code")+"");
							UserDao.updateUser(this,userModel);
							acc_birthday.setText(df.format(df.parse(resjson.get("code")+"")));
						}
					}
					return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		try {
			Intent intent;
			String sessionid = LocalInfoUtil.getValueFromSP(this,"userinfo", "userid");
			switch (v.getId()) {
				case R.id.acc_head:
					new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MaterialDesign))
							.setTitle(getResources().getString(R.string.set_head_photo_1142))
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case 0:
											Intent intentFromGallery = new Intent();
											intentFromGallery.setType("image/*");        // 选择图片
											intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
											/** 请求码 */
											startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
											break;
										case 1:
											// The camera writes to a fixed file in DCIM.
											// onActivityResult rebuilds the same path to find it,
											// so both places must use the same name.
											Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
											String rootpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
											intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
													rootpath, IMAGE_FILE_NAME)));
											startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
											break;
									}
								}
							})
							.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.show();
					break;

				case R.id.acc_pwd:
				case R.id.acc_pwd_text:
				case R.id.acc_pwd_layout:
					intent = new Intent(this,UpdatePwdActivity.class);
					startActivity(intent);
					break;

				case R.id.acc_birthday:
				case R.id.acc_birthday_text:
				case R.id.acc_birthday_layout:
					String birthday = userModel.getBirthday();
					int year;
					int month;
					int day;
					Date date= new Date();
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
					if(birthday==null || "".equals(birthday.trim())){
						birthday = df.format(date);
					}
					// The date is expected as yyyy-MM-dd, with an optional time after a space, for
					// example "1990-05-01 00:00:00" gives 1990, 5 and 1. Other shapes throw and
					// are swallowed by the catch at the end of onClick.
					String[] birthChar = birthday.split("-");
					year = Integer.parseInt(birthChar[0]);
					month = Integer.parseInt(birthChar[1]);
					day = Integer.parseInt(birthChar[2].split(" ")[0].trim());
					new DatePickerDialog(ProfileDetailActivity.this, new DatePickerDialog.OnDateSetListener(){
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// DatePicker months are zero-based, hence the +1 here and month-1
							// below. The fields are not zero-padded, for example May 1 is sent as
							// "1990-5-1".
							String birthday1 = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
							// The 12000 ms timeout only shows a toast. If no reply arrives, the
							// stored birthday is left unchanged.
							myDialog = ShowDialogUtil.showSuperProgressDiaglog(ProfileDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
								@Override
								public void onTimeOut(SuperProgressDialog dialog) {
									Toast.makeText(ProfileDetailActivity.this, ""+getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
								}
							});
							try{
								JSONObject json2Serv = new JSONObject();
								JSONObject params = new JSONObject();
								params.put("birthday", birthday1);
								// sessionid holds the value saved under "userid" in "userinfo", so
								// the request carries the user id.
								params.put("userid", sessionid);
								json2Serv.put("params",params);
								json2Serv.put("method", "updateBirthday");
								minaSSLUtil.sendSSLMsg(json2Serv.toString(),ProfileDetailActivity.this);
							}catch (Exception e){

							}
						}
					},year,month-1,day).show();
					break;

				case R.id.acc_quit_text:
				case R.id.acc_quit_layout:
					// Clearing both login stores before switching screens means the login screen
					// starts with no saved session. CLEAR_TASK drops this activity and everything
					// below it.
					quit();
					break;

				case R.id.acc_nickname:
				case R.id.acc_nickname_text:
				case R.id.acc_nickname_layout:
					intent = new Intent(this,UpdateNicknameActivity.class);
					startActivity(intent);
					break;

				case R.id.acc_sex_man:
					myDialog = ShowDialogUtil.showSuperProgressDiaglog(ProfileDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(SuperProgressDialog dialog) {
							Toast.makeText(ProfileDetailActivity.this, ""+getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
						}
					});

					JSONObject json2Serv = new JSONObject();
					JSONObject params = new JSONObject();
					// "1" marks man and "0" marks woman. These are the same values handleMessage
					// tests against.
					params.put("sex", "1");
					params.put("userid", sessionid);
					json2Serv.put("params",params);
					json2Serv.put("method", "updateUserSex");
					LogUtil.logMsg(this,("JsonObject=================" + json2Serv.toString()));
					minaSSLUtil.sendSSLMsg(json2Serv.toString(),this);
					break;

				case R.id.acc_sex_women:
					myDialog = ShowDialogUtil.showSuperProgressDiaglog(ProfileDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(SuperProgressDialog dialog) {
							Toast.makeText(ProfileDetailActivity.this, ""+getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
						}
					});
					json2Serv = new JSONObject();
					params = new JSONObject();
					params.put("sex", "0");
					params.put("userid", sessionid);
					json2Serv.put("params",params);
					json2Serv.put("method", "updateUserSex");
					minaSSLUtil.sendSSLMsg(json2Serv.toString(),this);
					break;

				case R.id.acc_points:
				case R.id.acc_points_layout:
					break;

				case R.id.acc_myid:
				case R.id.acc_myid_layout:
					break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void quit() {
		LocalInfoUtil.clearValues(this,"KSmartLoginInfo");
		LocalInfoUtil.clearValues(this,"userinfo");
		Intent intent = new Intent(this, LoginOrRegistActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (quitHandler != null) {
			quitHandler.removeCallbacksAndMessages(null);
			quitHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * 设置头像
	 *
	 */
	public void setAccHead(Drawable draw){
		acc_head.setBackgroundDrawable(draw);
	}

	/**
	 * Requests a square 1:1 crop of 340 by 340 pixels, returned inline as the "data" extra. That
	 * extra is why getImageToView reads the bitmap from the extras.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 340);
		intent.putExtra("outputY", 340);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	/**
	 * 保存裁剪之后的图片数据
	 *
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");
			bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
			savePic(bitmap);
			Drawable draw = new BitmapDrawable(this.getResources(),bitmap);
			setAccHead(draw);
		}
	}
	//更新头像
	private void savePic(Bitmap bitmap) {
		String userid = LocalInfoUtil.getValueFromSP(this,"userinfo","userid");
		String image_path_pre = System.currentTimeMillis()+"";
		image_path_pre+=".jpg";
		String filePath = this.getCacheDir().getAbsolutePath() + "/sysfiles/temp/" + image_path_pre;
		// getDir strips the file name, so mkdirs creates only the folder and the file is then
		// written inside it.
		String path = getDir(filePath);
		File file = new File(path);
		file.mkdirs();

		Boolean flag = file.exists();
		try {
			System.out.println("qqqqqqqqqq4");
			BufferedOutputStream stream = new BufferedOutputStream( new FileOutputStream(filePath));
			// PNG is lossless, so the quality argument of 75 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);
			stream.close();
			System.out.println("faceimage==="+ filePath);
			LocalInfoUtil.saveValue(this,"userface","faceimage", filePath);

			// 将头像经过base64转码上传
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bas);
			InputStream inputStream = new ByteArrayInputStream(bas.toByteArray());
			String str = imageInputStreamToString(inputStream);
			JSONObject json2 = new JSONObject();
			JSONObject params = new JSONObject();
			params.put("imageData", str);
			params.put("imageType", "png");
			params.put("userid", userid);
			json2.put("params",params);
			json2.put("method", "uploadImage");
			LogUtil.logMsg(this,("JsonObject=================" + json2.toString()));
			minaSSLUtil.sendSSLMsg(json2.toString(),this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从inputstrean读取string
	 * @param in
	 * @return
	 */
	public String imageInputStreamToString(InputStream in) {
		try {
			// available() on a ByteArrayInputStream is the full remaining length, so one read
			// takes the whole image.
			int len = in.available();
			byte [] buffer = new byte[len];
			in.read(buffer);
			return Base64Util.encode(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getDir(String dir) {
		// Returns the text before the last '/', for example "/a/b/c.jpg" becomes "/a/b". This
		// assumes the path contains a '/'.
		return dir.substring(0, dir.lastIndexOf('/'));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		if(data != null) {
			String showSceneFragment = data.getStringExtra("isShowSceneFragment");
		}
		// Only a cancelled result is skipped. Gallery, camera and crop results each lead to the
		// next step, and the crop result ends in saving and uploading the image.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					// Assumes a non-cancelled gallery result carries data.
					startPhotoZoom(data.getData());
					break;
				case CAMERA_REQUEST_CODE:
					String rootpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
					File pictureFile = new File(rootpath, IMAGE_FILE_NAME);
					Uri imageUri = Uri.fromFile(pictureFile);
					startPhotoZoom(imageUri);
					break;
				case RESULT_REQUEST_CODE:
					if (data != null) {
						getImageToView(data);
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void doReceive(Intent intent){}
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {}
	@Override
	public void initHongMiHeader() {}
}
