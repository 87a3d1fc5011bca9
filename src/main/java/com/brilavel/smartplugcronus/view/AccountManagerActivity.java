/*
 * Shows the signed-in user's account details (avatar, points, nickname, sex, birthday and id) and
 * lets the user change them or log out. Screen data is loaded from local storage in initData on
 * every resume, after initView has bound the views in onCreate. Sex and birthday changes go out as
 * JSON requests through minaSSLUtil. The replies come back to doReceive(String), pass through
 * handler to handleMessage, and only then update the views and the stored userModel. Nickname and
 * password changes open other screens. The avatar goes through pick or capture, then crop, and is
 * saved to a file whose path the next initData reads.
 */
package com.brilavel.smartplugcronus.view;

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

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog;
import com.brilavel.smartplugcronus.dao.UserDao;
import com.brilavel.smartplugcronus.minautil.MinaSSLReceiveListener;
import com.brilavel.smartplugcronus.minautil.MinaSSLUtil;
import com.brilavel.smartplugcronus.model.UserModel;
import com.brilavel.smartplugcronus.util.ImageUtil;
import com.brilavel.smartplugcronus.util.LocalInfoUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.util.ShowDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManagerActivity extends BaseActivity implements
		Handler.Callback, View.OnClickListener, MinaSSLReceiveListener {

	private ImageButton acc_head;
	private RelativeLayout acc_points_layout;
	private RelativeLayout acc_nickname_layout;
	private RelativeLayout acc_birthday_layout;
	private RelativeLayout acc_pwd_layout;
	private RelativeLayout acc_myid_layout;
	private RelativeLayout acc_quit_layout;
	private TextView acc_points;
	private TextView acc_nickname;
	private TextView acc_birthday;
	private TextView acc_myid;
	private TextView acc_quit_text;
	private ImageView acc_sex_man;
	private ImageView acc_sex_women;

	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Request codes that onActivityResult switches on: 0 for a gallery pick, 1 for a camera
	 * capture, 2 for the crop result.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Order matters: index 0 starts the gallery pick and index 1 the camera in the avatar dialog's
	 * item handler.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Built with this activity in onCreate; every sendSSLMsg call passes this as the receiver, so
	 * replies arrive in doReceive(String).
	 */
	private MinaSSLUtil minaSSLUtil;
	/**
	 * Created in onCreate with this as its Callback, so messages posted from doReceive are handled
	 * by handleMessage on the looper of the thread that built it.
	 */
	private Handler handler;
	/**
	 * Reloaded in initData on each resume; handleMessage cases 2 and 3 change it and write it back
	 * through UserDao, and the birthday click reads it.
	 */
	private UserModel userModel;
	/**
	 * Progress dialog of the latest sex or birthday request; handleMessage dismisses it when a
	 * reply is handled.
	 */
	private SuperProgressDialog myDialog;
	private MenuActivity ma;
	/**
	 * Used both to parse and to format, which pads dates: "1990-1-5" parses and formats back as
	 * "1990-01-05".
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the home icon be pressed so onOptionsItemSelected receives android.R.id.home.
		getSupportActionBar().setHomeButtonEnabled(true);
		this.setContentView(R.layout.account_management);

		// Hides the title text and back button in this layout; back navigation here goes through
		// the action bar home item.
		TextView deviceList_title = (TextView) this
				.findViewById(R.id.deviceList_title);
		deviceList_title.setVisibility(View.GONE);
		ImageButton about_back = (ImageButton) this
				.findViewById(R.id.about_back);
		about_back.setVisibility(View.GONE);
		handler = new Handler(this);
		minaSSLUtil = new MinaSSLUtil(this);

		// Runs before the first onResume, so the views that initData writes to are already bound.
		initView();

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so a nickname changed in UpdateNicknameActivity or a freshly
		// cropped avatar shows when the user returns here.
		initData();
		// Also pushes the reloaded nickname into the static nickname view that MenuActivity
		// exposes.
		MenuActivity.nickname.setText(userModel.getNickname() + "");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Each view gets this activity as its listener; onClick tells them apart by view id.
	 */
	private void initView() {
		acc_head = (ImageButton) findViewById(R.id.acc_head);
		acc_head.setOnClickListener(this);
		acc_points = (TextView) findViewById(R.id.acc_points);
		acc_points.setOnClickListener(this);
		acc_nickname = (TextView) findViewById(R.id.acc_nickname);
		acc_nickname.setOnClickListener(this);
		acc_birthday = (TextView) findViewById(R.id.acc_birthday);
		acc_birthday.setOnClickListener(this);
		acc_myid = (TextView) findViewById(R.id.acc_myid);
		acc_myid.setOnClickListener(this);
		acc_points = (TextView) findViewById(R.id.acc_points);
		acc_points.setOnClickListener(this);
		acc_quit_text = (TextView) findViewById(R.id.acc_quit_text);
		acc_quit_text.setOnClickListener(this);
		acc_sex_man = (ImageView) findViewById(R.id.acc_sex_man);
		acc_sex_man.setOnClickListener(this);
		acc_sex_women = (ImageView) findViewById(R.id.acc_sex_women);
		acc_sex_women.setOnClickListener(this);

		acc_points_layout = (RelativeLayout) findViewById(R.id.acc_points_layout);
		acc_points_layout.setOnClickListener(this);
		acc_nickname_layout = (RelativeLayout) findViewById(R.id.acc_nickname_layout);
		acc_nickname_layout.setOnClickListener(this);
		acc_birthday_layout = (RelativeLayout) findViewById(R.id.acc_birthday_layout);
		acc_birthday_layout.setOnClickListener(this);
		acc_pwd_layout = (RelativeLayout) findViewById(R.id.acc_pwd_layout);
		acc_pwd_layout.setOnClickListener(this);
		acc_myid_layout = (RelativeLayout) findViewById(R.id.acc_myid_layout);
		acc_myid_layout.setOnClickListener(this);
		acc_quit_layout = (RelativeLayout) findViewById(R.id.acc_quit_layout);
		acc_quit_layout.setOnClickListener(this);
	}

	private void initData() {
		// The path is written by the crop branch of onActivityResult. An empty value skips
		// decoding, so the layout's default avatar stays; decode or rounding errors are caught and
		// logged.
		String photoPathString = LocalInfoUtil.getValueFromSP(this, "userface",
				"faceimage");
		if (!photoPathString.equals("")) {
			Bitmap photo;
			try {
				photo = BitmapFactory.decodeFile(photoPathString);
				photo = ImageUtil.getRoundedCornerBitmap(photo);
				Drawable drawable = new BitmapDrawable(getResources(), photo);
				setAccHead(drawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 获取本地用户信息
		 */
		String userid = LocalInfoUtil
				.getValueFromSP(AccountManagerActivity.this, "userinfo",
						"userid");
		userModel = UserDao
				.getUserByUserId(AccountManagerActivity.this, userid);
		acc_points.setText(userModel.getPoints() + "分");
		acc_nickname.setText(userModel.getNickname() + "");
		// Only "1" highlights the man icon; any other value, including "null" produced by
		// concatenating a null, highlights the woman icon.
		String sex = userModel.getSex() + "";
		if ("1".equals(sex + "")) {
			acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man_press);
			acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women);
		} else {
			acc_sex_man.setBackgroundResource(R.drawable.acc_sex_man);
			acc_sex_women.setBackgroundResource(R.drawable.acc_sex_women_press);
		}

		// Keeps only the date before the first space and normalises it: "1990-1-5 00:00:00"
		// becomes "1990-01-05". If parsing fails the exception is logged and the field keeps its
		// previous text.
		String birthday = userModel.getBirthday() + "";
		String[] birthdays = birthday.split(" ");
		if (birthdays.length > 0) {
			try {
				acc_birthday.setText(dateFormat.format(dateFormat.parse(birthday
						.split(" ")[0])));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			acc_birthday.setText("");
		}
		acc_myid.setText(userModel.getUserId() + "");
	}

	@Override
	public void initHongMiHeader() {
	}

	@Override
	public void doReceive(Intent intent) {
	}

	/**
	 * Routes a reply by searching the raw text for a method name: getUserInfo becomes what 1,
	 * updateUserSex what 2, updateBirthday what 3. Any other text is dropped. Posting through
	 * handler moves the view updates into handleMessage.
	 */
	@Override
	public void doReceive(String msg) {
		System.out.println("Msg======" + msg);
		if (msg.contains("getUserInfo")) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = msg;
			handler.sendMessage(message);
		} else if (msg.contains("updateUserSex")) {
			Message message = Message.obtain();
			message.what = 2;
			message.obj = msg;
			handler.sendMessage(message);
		} else if (msg.contains("updateBirthday")) {
			Message message = Message.obtain();
			message.what = 3;
			message.obj = msg;
			handler.sendMessage(message);
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		try {
			switch (message.what) {
			case 1:
				String msg = message.obj + "";
				LogUtil.logMsg(this, "downMsg =======" + msg);
				JSONObject jsonObject = new JSONObject(msg);
				String string = jsonObject.get("res") + "";
				if (string == null || "".equals(string)) {
					return true;
				}
				JSONObject jObject = new JSONObject(string);
				String method = jObject.get("method") + "";
				// Every "datalist" entry writes to the same views, so with several entries the
				// last one is what remains. The birthday here is shown as its raw date part,
				// without the padding initData applies.
				if ("getUserInfo".equals(method)) {
					JSONArray jsonArray = new JSONArray(jsonObject.get(
							"datalist").toString());
					int len = jsonArray.length();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject nObject = (JSONObject) jsonArray.get(i);
						acc_points.setText(nObject.getString("points")+"分");
						acc_nickname.setText(nObject.getString("nickname")+"");
						String sex = nObject.getString("sex")+"";
						if ("1".equals(sex + "")) {
							acc_sex_man
									.setBackgroundResource(R.drawable.acc_sex_man_press);
							acc_sex_women
									.setBackgroundResource(R.drawable.acc_sex_women);
						} else {
							acc_sex_man
									.setBackgroundResource(R.drawable.acc_sex_man);
							acc_sex_women
									.setBackgroundResource(R.drawable.acc_sex_women_press);
						}
						String birthday = nObject.getString("birthday")+"";
						acc_birthday.setText(birthday.split(" ")[0]);
						acc_myid.setText(nObject.getString("userid")+"");
					}
					// The progress dialog closes only when the reply names getUserInfo.
					if (myDialog != null) {
						myDialog.dismiss();
					}
				}
				break;
			case 2:
				String msg1 = message.obj + "";
				JSONObject jsonObject1 = new JSONObject(msg1);
				String string1 = jsonObject1.get("res") + "";
				// Dismissed before the checks below, so the dialog closes even for an empty or
				// failed reply.
				if (myDialog != null) {
					myDialog.dismiss();
				}
				if (string1 == null || "".equals(string1)) {
					return true;
				}
				JSONObject jObject1 = new JSONObject(string1);
				// "code" holds either "fail" or the new sex value. For example, "0" is stored in
				// userModel, saved through UserDao, and highlights the woman icon.
				if (jObject1.get("code").equals("fail")) {
					Toast.makeText(this, "修改失败", 0).show();
					return true;
				}
				Toast.makeText(this, "修改成功", 0).show();
				userModel.setSex(jObject1.get("code") + "");
				UserDao.updateUser(this, userModel);
				if ("1".equals(jObject1.get("code") + "")) {
					acc_sex_man
							.setBackgroundResource(R.drawable.acc_sex_man_press);
					acc_sex_women
							.setBackgroundResource(R.drawable.acc_sex_women);
				} else {
					acc_sex_man
							.setBackgroundResource(R.drawable.acc_sex_man);
					acc_sex_women
							.setBackgroundResource(R.drawable.acc_sex_women_press);
				}
				return true;
			case 3:
				String msg2 = message.obj + "";
				System.out.println(msg2);
				JSONObject jsonObject2 = new JSONObject(msg2);
				String string2 = jsonObject2.get("res") + "";
				if (myDialog != null) {
					myDialog.dismiss();
				}
				if (string2 == null || "".equals(string2)) {
					return true;
				}
				JSONObject jObject2 = new JSONObject(string2);
				// Here "code" holds the saved birthday. It is stored and saved before being
				// reformatted for display, so a parse failure at that last step still leaves the
				// model updated.
				if (jObject2.get("code").equals("fail")) {
					Toast.makeText(this, "修改失败", 0).show();
					return true;
				}
				Toast.makeText(this, "修改成功", 0).show();
				userModel.setBirthday(jObject2.get("code") + "");
				UserDao.updateUser(this, userModel);
				acc_birthday.setText(dateFormat.format(dateFormat.parse(jObject2.get("code") + "")));
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		try {
			// The user id from preferences, read on each click, is what the sex and birthday
			// requests send.
			String userid = LocalInfoUtil.getValueFromSP(this, "userinfo",
					"userid");
			switch (v.getId()) {
			case R.id.acc_head:
				// Both choices end in onActivityResult: gallery with request code 0, camera with
				// request code 1.
				new AlertDialog.Builder(this)
						.setTitle("设置头像")
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									Intent intentFromGallery = new Intent();
									intentFromGallery.setType("image/*"); // 设置文件类型
									intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intentFromGallery,
											IMAGE_REQUEST_CODE);
									break;
								case 1:
									// The camera is told to write the full image to
									// DCIM/faceImage.jpg; the camera branch of onActivityResult
									// reads that same path back.
									Intent intentFromCapture = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// 存储照片文件
									File path = Environment
											.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
									intentFromCapture.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(path,
													IMAGE_FILE_NAME)));
									startActivityForResult(intentFromCapture,
											CAMERA_REQUEST_CODE);
									break;
								}
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
				break;
			case R.id.acc_nickname_layout:
			case R.id.acc_nickname_text:
			case R.id.acc_nickname:
				Intent it = new Intent(AccountManagerActivity.this,
						UpdateNicknameActivity.class);
				startActivity(it);
				break;
			case R.id.acc_sex_man:
				// Shows a loading dialog that toasts a timeout message after 12000 ms, then sends
				// {"method":"updateUserSex","params":{"sex":"1","userid":...}}. The icons change
				// only when handleMessage case 2 gets the reply. The woman branch below is the
				// same but sends "0".
				myDialog = ShowDialogUtil.showSuperProgressDiaglog(
						AccountManagerActivity.this, getResources().getString(
								R.string.title_alert), "loading", 12000,
						new SuperProgressDialog.OnTimeOutListener() {
							@Override
							public void onTimeOut(SuperProgressDialog dialog) {
								Toast.makeText(
										AccountManagerActivity.this,
										getResources().getString(
												R.string.timeout) + "", 1)
										.show();
							}

						});
				JSONObject paramObject = new JSONObject();
				JSONObject jsonObject = new JSONObject();
				paramObject.put("sex", "1");
				paramObject.put("userid", userid);
				jsonObject.put("params", paramObject);
				jsonObject.put("method", "updateUserSex");
				LogUtil.logMsg(this,
						"JsonObject=================" + jsonObject.toString()
								+ "");
				minaSSLUtil.sendSSLMsg(jsonObject.toString(), this);
				break;
			case R.id.acc_sex_women:
				myDialog = ShowDialogUtil.showSuperProgressDiaglog(
						AccountManagerActivity.this, getResources().getString(
								R.string.title_alert), "loading", 12000,
						new SuperProgressDialog.OnTimeOutListener() {
							@Override
							public void onTimeOut(SuperProgressDialog dialog) {
								Toast.makeText(
										AccountManagerActivity.this,
										getResources().getString(
												R.string.timeout) + "", 1)
										.show();
							}

						});
				JSONObject paramObject1 = new JSONObject();
				JSONObject jsonObject1 = new JSONObject();
				paramObject1.put("sex", "0");
				paramObject1.put("userid", userid);
				jsonObject1.put("params", paramObject1);
				jsonObject1.put("method", "updateUserSex");
				System.out.println("JsonObject=================" + jsonObject1.toString()
						+ "");
				minaSSLUtil.sendSSLMsg(jsonObject1.toString(), this);
				break;
			case R.id.acc_birthday_layout:
			case R.id.acc_birthday_text:
			case R.id.acc_birthday:
				// Seeds the picker from the stored birthday, or from today if it is null or blank.
				// It expects "yyyy-MM-dd" with an optional time after a space: "1990-01-05
				// 00:00:00" gives 1990, 1 and 5. A malformed value throws, the outer catch logs
				// it, and no picker appears.
				String birthday = userModel.getBirthday();
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				if (birthday == null || "".equals(birthday.trim())) {
					birthday = sdf.format(date);
				}
				
				
				int year = Integer.parseInt(birthday.split("-")[0]);
				int month = Integer.parseInt(birthday.split("-")[1]);
				int day = Integer.parseInt(birthday.split("-")[2].split(" ")[0].trim());
				DatePickerDialog datePicker = new DatePickerDialog(
						AccountManagerActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The picker's month is zero-based, so one is added. The date is
								// sent unpadded, for example "1990-1-5".
								monthOfYear++;
								final String birthday = year
										+ "-"
										+ monthOfYear
										+ "-"
										+ dayOfMonth;
								// Stored in the activity field so handleMessage case 3 can dismiss
								// it when the reply arrives.
								AccountManagerActivity.this.myDialog = ShowDialogUtil
										.showSuperProgressDiaglog(
												AccountManagerActivity.this,
												getResources()
														.getString(
																R.string.title_alert),
												"loading", 12000,
												new SuperProgressDialog.OnTimeOutListener() {
													@Override
													public void onTimeOut(
															SuperProgressDialog dialog) {
														Toast.makeText(
																AccountManagerActivity.this,
																getResources()
																		.getString(
																				R.string.timeout)
																		+ "", 1).show();
													}

												});
								try {
									JSONObject paramObject = new JSONObject();
									JSONObject jsonObject = new JSONObject();
									paramObject.put("birthday", birthday);
									paramObject.put("userid", userid);
									jsonObject.put("params", paramObject);
									jsonObject.put("method", "updateBirthday");
									minaSSLUtil.sendSSLMsg(jsonObject.toString(),
											AccountManagerActivity.this);
								} catch (Exception e) {
								}
							}
						}, year, month - 1, day);
				datePicker.show();
				break;

			case R.id.acc_pwd_layout:
			case R.id.acc_pwd_text:
			case R.id.acc_pwd:

				Intent it1 = new Intent(AccountManagerActivity.this,
						UpdatePwdActivity.class);
				startActivity(it1);
				break;
			// Logging out opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, then clears the saved
			// login and user info preferences.
			case R.id.acc_quit_layout:
			case R.id.acc_quit_text:
				Intent it2 = new Intent(AccountManagerActivity.this,
						LoginActivity.class);
				it2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it2);
				LocalInfoUtil.clearValues(this, "KSmartLoginInfo");
				LocalInfoUtil.clearValues(this, "userinfo");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The avatar is applied as the button's background, so it fills the button's bounds.
	 */
	public void setAccHead(Drawable drawable) {
		acc_head.setBackgroundDrawable(drawable);
	}

	/**
	 * A picked or taken image goes on to a square crop. The cropped image is saved and its path
	 * stored under "userface", so initData shows it as the avatar when the screen resumes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is handled. The camera branch ignores data and
		// reads the file it asked the camera to write.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				File path = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				startPhotoZoom(Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
				break;
			case RESULT_REQUEST_CODE:
				if (data != null && data.getExtras() != null) {
					Bitmap photo = data.getExtras().getParcelable("data");
					// Every crop overwrites the same cache file at JPEG quality 100, so only one
					// avatar image is kept and its path never changes.
					File file = new File(getCacheDir(), IMAGE_FILE_NAME);
					try {
						FileOutputStream stream = new FileOutputStream(file);
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						stream.close();
						LocalInfoUtil.saveValue(this, "userface", "faceimage",
								file.getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks for a 340 by 340 crop of the image, returned inline as the "data" extra.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 340);
		intent.putExtra("outputY", 340);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
}
