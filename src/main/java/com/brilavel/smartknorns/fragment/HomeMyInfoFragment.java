/*
 * Shows the signed-in user's profile panel: nickname, gender icon, avatar, a new-message badge and
 * a firmware red dot. Each row opens a web page or another activity. The fragment also runs a
 * multi-step upload of the user's device data, and steps through download responses the same way.
 * Each server response arrives in doReceive naming the method just completed; the fragment sends
 * the next request and posts progress text through handler, so the shared progress dialog is
 * updated on the main thread. EventBus registration in onCreateView is paired with unregistration
 * in onDestroyView, and onResume relies on views found during onCreateView.
 */
package com.brilavel.smartknorns.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.ProfileDetailActivity;
import com.brilavel.smartknorns.activity.SettingActivity;
import com.brilavel.smartknorns.activity.UpdateFirewaresActivity;
import com.brilavel.smartknorns.activity.WebActivity;
import com.brilavel.smartknorns.activity.WeixinLinkOpenActivity;
import com.brilavel.smartknorns.activity.detection.detectionAcitivity;
import com.brilavel.smartknorns.activity.onlineCustomerService.OCSerActivity;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.ConfigUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.ImageUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.SelectPicPopupWindow;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.UploadOrDownInfoUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.commonutil.synchronization.RemoteControlUtil;
import com.brilavel.smartknorns.commonutil.synchronization.SceneUtil;
import com.brilavel.smartknorns.commonutil.synchronization.UploadUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.BadgeEvent;
import com.brilavel.smartknorns.event.ChangeGenderEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeMyInfoFragment extends SuperBaseFragment implements Handler.Callback,MinaListener,MinaResponseTimeOutListener,MinaSSLReceiveListener {
	
	
	/**
	 * Built with this fragment as its callback, so messages posted from network threads are run by
	 * handleMessage on the main thread. The codes used are 1 (share content), 11 (progress text),
	 * 2 (toast and profile refresh) and 22 (empty response).
	 */
	private Handler handler;
	/**
	 * Passed to downloadDeivce when a downDevice response arrives; it routes MINA callbacks back
	 * to this fragment.
	 */
	private MinaHandler minaHandler;
	private RelativeLayout k_coin_layout;
	private RelativeLayout set_voice_layout;
	private RelativeLayout about_layout;
	private RelativeLayout contact_layout;
	private RelativeLayout seting_layout;
	private RelativeLayout set_gj_layout;
	private TextView mobile_text;
	private ImageButton avatar_btn;
	/**
	 * Host activity cast to MainActivity, so this fragment only works inside that activity; the
	 * cast throws otherwise.
	 */
	private MainActivity ma;
	/**
	 * Re-read from the "userinfo" preferences in onCreateView, onResume, ChangeGenderEvent and
	 * handleMessage, because another screen can change the stored user.
	 */
	private String userid;
	private SelectPicPopupWindow menuWindow;
	private RelativeLayout set_upload_layout;
	private RelativeLayout feedback_layout;
	private ImageView gendericon;
	/**
	 * May be null when no stored user matches userid; most readers fall back to an empty nickname
	 * and the women icon.
	 */
	private UserModel userModel;
	private MinaSSLUtil minaSSLUtil;
	/**
	 * Created when an upload is confirmed; doReceive renews its timeout on each upload step and
	 * dismisses it at the end.
	 */
	private SuperProgressDialog myDialog;
	private ImageView fireware_red_point;
	private boolean flag=false;
	private LinearLayout avatarLayout;
	private RelativeLayout examine_layout;
	/**
	 * False while an upload chain is running; the progress dialog's timeout toast only appears
	 * while it is still false, and the uploadLinkage response sets it back to true.
	 */
	private boolean isUploadFinish=true;
	/**
	 * Keeps the base header setup but hides both header buttons, since this panel has no header
	 * actions.
	 */
	@Override
	public void initCommonHeader(String title) {
		super.initCommonHeader(title);
		commonheaderleftbtn.setVisibility(View.INVISIBLE);
		commonheaderrightbtn.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Runs only when rootView is freshly inflated, so the click listeners are attached once per
	 * inflated layout. A sex value of "1" selects the man icon; anything else, including a null
	 * model, selects the women icon.
	 */
	private void initView(){
		gendericon=(ImageView)rootView.findViewById(R.id.gendericon);
		if(userModel!=null&&"1".equals(userModel.getSex())){
			gendericon.setImageResource(R.drawable.man_little_icon);
		}else{
			gendericon.setImageResource(R.drawable.women_little_icon);
		}

		fireware_red_point=(ImageView)rootView.findViewById(R.id.fireware_red_point);
		
		set_voice_layout=(RelativeLayout)rootView.findViewById(R.id.set_voice_layout);
		set_voice_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataUtil.openWeb(ma, getResources().getString(R.string.url_voice_intro));
			}
		});
		about_layout=(RelativeLayout)rootView.findViewById(R.id.about_layout);
		about_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ma,WebActivity.class);
				// The app's version name is appended to the about page URL, so the page receives
				// the installed version.
				String version=ConfigUtil.getVerName(ma.getBaseContext());
				LogUtil.logMsg(ma, version+"------------");
				intent.putExtra("url", getResources().getString(R.string.url_about)+version);
				ma.startActivity(intent);
			}
		});
		contact_layout=(RelativeLayout)rootView.findViewById(R.id.contact_layout);
		contact_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ma,WebActivity.class);
				intent.putExtra("url", getResources().getString(R.string.url_contact));
				ma.startActivity(intent);
			}
		});
		examine_layout=(RelativeLayout)rootView.findViewById(R.id.examine_layout);
		examine_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), detectionAcitivity.class);
				startActivity(intent);
			}
		});
		set_gj_layout=(RelativeLayout)rootView.findViewById(R.id.set_gj_layout);
		set_gj_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts a sticky "my_no" badge event and stores today's date (yyyy-MM-dd pattern)
				// under fireware_isshow_my before opening the firmware update screen.
				EventBus.getDefault().postSticky(new BadgeEvent("my_no"));
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				LocalInfoUtil.saveValue(getActivity(),"fireware_isshow_my","fireware_isshow_my",sdf.format(new Date()));
				Intent intent=new Intent();
				intent.setClass(getActivity(), UpdateFirewaresActivity.class);
				startActivity(intent);
			}
		});
		seting_layout=(RelativeLayout)rootView.findViewById(R.id.seting_layout);
		seting_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), SettingActivity.class);
				startActivity(intent);
				
			}
		});
		k_coin_layout=(RelativeLayout)rootView.findViewById(R.id.k_coin_layout);
		k_coin_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),WebActivity.class);
				// The user id is concatenated into the query string; a null userid becomes the
				// text "null" by Java string concatenation.
				intent.putExtra("url", "http://"+com.brilavel.smartknorns.commonutil.CommonMap.address("shop.store.example")+"/h5/index.html?userid="+userid+"#/my-score?tab=all");
				startActivity(intent);
			}
		});
		feedback_layout=(RelativeLayout)rootView.findViewById(R.id.feedback_layout);
		feedback_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),OCSerActivity.class);
				startActivity(intent);
			}
		});
		mobile_text=(TextView)rootView.findViewById(R.id.mobile_text);
		mobile_text.setText(userModel!=null?userModel.getNickname():"");
		avatar_btn=(ImageButton)rootView.findViewById(R.id.avatar_btn);
		avatarLayout = (LinearLayout) rootView.findViewById(R.id.avatar_layout);
		avatarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ma,ProfileDetailActivity.class);
				ma.startActivity(intent);
			}
		});
		
		set_upload_layout=(RelativeLayout)rootView.findViewById(R.id.set_upload_layout);
		set_upload_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Asks for confirmation before uploading; cancelling passes a null listener, so
				// the dialog just closes.
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.MaterialDesign));
				builder.setTitle(getActivity().getResources().getString(R.string.confirm_upload_969))
					.setMessage(getActivity().getResources().getString(R.string.confirm_upload_info_970))
					.setPositiveButton(getResources().getString(R.string.auto_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// UploadUtil's static flags mark an upload or download already in
								// progress; in that case only a wait toast is shown and no new
								// chain starts.
								if(UploadUtil.isDownLoad || UploadUtil.isUpdateLoad){
									Toast.makeText(getActivity(), R.string.wait_ten_second, Toast.LENGTH_SHORT).show();
								}else{
									// Cleared before the dialog is created so the timeout listener
									// sees the upload as unfinished.
									isUploadFinish=false;
									// The dialog times out after 10 * 1000 ms = 10 seconds; each
									// later upload step in doReceive resets that timeout to
									// another 10 seconds.
									myDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(), getResources().getString(R.string.title_alert), getActivity().getResources().getString(R.string.uploading_device_data_1403), 10 * 1000, new SuperProgressDialog.OnTimeOutListener() {
										
										@Override
										public void onTimeOut(SuperProgressDialog superProgressDialog) {
											if(!isUploadFinish){
												Toast.makeText(getActivity(),""+getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();
											}
										}
									});
									// Starts the upload chain with this fragment as receiver; the
									// first response reaches doReceive with method saveDevice.
									UploadOrDownInfoUtil.uploadDevice(getActivity(), HomeMyInfoFragment.this);
								}
							}
						})
					.setNegativeButton(getResources().getString(R.string.cancel), null)
					.show();
				
			}
		});
		
		// The avatar path comes from the "userface" preferences; a failed load is logged and the
		// button keeps its current image.
		String faceHeadUrl=LocalInfoUtil.getValueFromSP(getActivity(), "userface", "faceimage");
		
		try {
			Drawable tempPhoto=BitmapUtil.getPhotoFromFile(ma,faceHeadUrl);
			if(tempPhoto!=null){
				avatar_btn.setImageDrawable(tempPhoto);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This undoes initEvent, which runs every time the view is created, while this runs every
		// time the view is destroyed.
		EventBus.getDefault().unregister(this);
	}
	
	/**注册Eventbus事件消息总线**/
	private void initEvent() {
		// Handlers are looked up by method name, so the methods ChangeGenderEvent and BadgeEvent
		// receive these event types.
		EventBus.getDefault().register(this, "BadgeEvent", BadgeEvent.class);
		EventBus.getDefault().register(this, "ChangeGenderEvent", ChangeGenderEvent.class);
	}
	/**
	 * Reloads the user from the database rather than using the event's contents. The "" + prefix
	 * turns a null sex into the text "null", which does not equal "1", so it selects the women
	 * icon.
	 */
	public void ChangeGenderEvent(ChangeGenderEvent event){
		gendericon=(ImageView)rootView.findViewById(R.id.gendericon);
		userid=LocalInfoUtil.getValueFromSP(ma, "userinfo", "userid");
		UserModel um=UserDao.getUserByUserId(ma,userid);
		if((""+um.getSex()).equals("1")){
			gendericon.setImageResource(R.drawable.man_little_icon);
		}else{
			gendericon.setImageResource(R.drawable.women_little_icon);
		}
	}
	/**
	 * Only "new_message" shows the badge; other values, such as the "my_no" posted by the firmware
	 * row, leave it unchanged here.
	 */
	public void BadgeEvent(BadgeEvent event){
		if("new_message".equals(event.msg)){
			ImageView badge=(ImageView)rootView.findViewById(R.id.badge);
			badge.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Restores the badge from the persisted flag when the view is created; only the value "new"
	 * shows it, and nothing here hides it.
	 */
	private void checkMsg() {
		String isNew=LocalInfoUtil.getValueFromSP(ma, "hasNewMessage", "hasNewMessageClick");
		if("new".equals(isNew)){
			ImageView badge=(ImageView)rootView.findViewById(R.id.badge);
			badge.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These fields are reset on every call, including a new Handler and MinaSSLUtil, even when
		// rootView is reused.
		ma=(MainActivity)getActivity();
		userid=LocalInfoUtil.getValueFromSP(ma, "userinfo", "userid");
		handler=new Handler(this);
		minaHandler=new MinaHandler(this,this);
		minaSSLUtil=new MinaSSLUtil(ma);
		userModel=UserDao.getUserByUserId(ma, userid);
		// rootView survives across view recreation. Inflation and listener wiring happen once per
		// rootView, but the code from here on, including event registration, runs on every call.
		if(rootView==null){
			rootView=inflater.inflate(R.layout.myprofile_pannel, container, false);
			initView();
			// 公共head,无按钮
			initCommonHeader(ma.getResources().getString(R.string.main_me));
		}
		initEvent();
		// A reused rootView can still be attached to the previous container; detaching it first
		// lets the framework add it to the new one without a child-already-has-a-parent error.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		checkMsg();

		// Refreshed on every creation because initView, which also sets the icon, only runs for a
		// freshly inflated rootView.
		gendericon=(ImageView)rootView.findViewById(R.id.gendericon);
		
		if(userModel!=null&&"1".equals(userModel.getSex())){
			gendericon.setImageResource(R.drawable.man_little_icon);
		}else{
			gendericon.setImageResource(R.drawable.women_little_icon);
		}
		return rootView;
	}
	/**
	 * Re-reads the user, nickname, gender icon, firmware dot and avatar, so edits made in
	 * ProfileDetailActivity or SettingActivity appear on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		userid=LocalInfoUtil.getValueFromSP(ma, "userinfo", "userid");
		userModel=UserDao.getUserByUserId(ma, userid);
		String faceHeadUrl=LocalInfoUtil.getValueFromSP(getActivity(), "userface", "faceimage");
		mobile_text.setText(userModel!=null?userModel.getNickname():"");
		if(userModel!=null&&"1".equals(userModel.getSex())){
			gendericon.setImageResource(R.drawable.man_little_icon);
		}else{
			gendericon.setImageResource(R.drawable.women_little_icon);
		}
		String isShow=LocalInfoUtil.getValueFromSP(getContext(),"fireware_isshow_red","fireware_isshow_red");
		// The red dot is visible only when the stored value equals "isShow"; any other value,
		// including a missing one, hides it.
		if("isShow".equals(isShow)){
			fireware_red_point.setVisibility(View.VISIBLE);
		}else{
			fireware_red_point.setVisibility(View.GONE);
		}
		try {
			Drawable tempPhoto=BitmapUtil.getPhotoFromFile(ma,faceHeadUrl);
			if(tempPhoto!=null){
				avatar_btn.setImageDrawable(tempPhoto);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the HTTP GET off the main thread and hands the raw response to handler as message 1,
	 * where the popup is shown.
	 */
	private void getShareContent(){
		new Thread(){
			public void run() {
				super.run();
				String url = "http://credit.store.example/KCredit/index.php/Home/Share/getShareContent";
				String sRes = HttpUtil.doGet(url, "");
				Message message = Message.obtain();
				message.what = 1;
				message.obj = sRes;
				handler.sendMessage(message);
			};
		}.start();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The response is parsed as JSON only as a check; if parsing throws, the catch logs it and
		// no popup appears. The popup is anchored at the bottom centre of the activity's mainview.
		if (msg.what == 1) {
			String sRes = msg.obj+"";
			try {
				JSONObject jo = new JSONObject(sRes);
				menuWindow = new SelectPicPopupWindow(ma, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuWindow.dismiss();
						v.getId();
					}
				});
				menuWindow.showAtLocation((View) ma.findViewById(R.id.mainview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Object obj = msg.obj;

			// Progress text from doReceive replaces the dialog message; it is skipped when no
			// dialog has been created.
			if (msg.what == 11) {
				if (myDialog != null) {
					myDialog.setMessage(obj.toString());
				}
			}

			// Both the upload-finished and download-finished messages arrive here; only text
			// containing 下载 also reloads the nickname, gender icon and avatar from storage.
			if (msg.what == 2) {
				Toast.makeText(getActivity(), obj.toString(), Toast.LENGTH_SHORT).show();
				if(obj.toString().contains("下载")) {
					userid=LocalInfoUtil.getValueFromSP(ma, "userinfo", "userid");
					userModel=UserDao.getUserByUserId(ma, userid);
					mobile_text.setText(userModel.getNickname());
					String uid= ""+userModel.getSex();
					if(uid.equals("1")){
						gendericon.setImageResource(R.drawable.man_little_icon);
					}else{
						gendericon.setImageResource(R.drawable.women_little_icon);
					}
					String hearPicUrl=LocalInfoUtil.getValueFromSP(getActivity(), "userface", "faceimage");
					// An empty stored path skips decoding; otherwise the file is decoded, given
					// rounded corners and set on the avatar button.
					if(!hearPicUrl.equals("")){
						try {
							Bitmap tempPhoto = BitmapFactory.decodeFile(hearPicUrl);
							tempPhoto=ImageUtil.getRoundedCornerBitmap(tempPhoto);
							BitmapDrawable bd=new BitmapDrawable(getResources(),tempPhoto);
							avatar_btn.setImageDrawable(bd);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Posted by doReceive when a response is null or empty.
			if(msg.what == 22){
				Toast.makeText(getActivity(), getActivity().getString(R.string.timeout), Toast.LENGTH_LONG).show();
			}
		}
		return true;
	}

	/**
	 * Handles messages ending in subscribeWeixinService_rsp: the text is split on "%" and the
	 * third field is forwarded as openState, so "a%b%open%…subscribeWeixinService_rsp" yields
	 * "open".
	 */
	@Override
	public void receiveMsg(Object obj) {
		String res = ""+obj;
		if (res.endsWith("subscribeWeixinService_rsp")) {
			if (myDialog != null) {
				myDialog.dismiss();
			}
			String ss[] = res.split("%");
			String openState = ss[2];
			Intent intent = new Intent(ma, WeixinLinkOpenActivity.class);
			intent.putExtra("openState", openState);
			ma.startActivity(intent);
		}
	}

	/**
	 * Called once per server response. The res.method field names the step just completed, and
	 * each branch sends the next request, so calls must arrive in chain order for the chain to
	 * advance.
	 */
	@Override
	public void doReceive(String response) {
		LogUtil.logMsg(getActivity(), "atata====hortcut=="+response);
		Log.d("devlog","数据上传"+response);
		// A null or empty response cannot be parsed, so a timeout toast is posted instead and the
		// chain stops.
		if (response == null || "".equals(response)) {
			Message msg = Message.obtain();
			msg.what = 22;
			handler.sendMessage(msg);
			return;
		}
		String userid=LocalInfoUtil.getValueFromSP(getActivity(), "userinfo", "userid");
		try {
			String message="";
			JSONObject jo=new JSONObject(response);
			String result=jo.getJSONObject("res").getString("method");
			// Upload order: saveDevice → shortcuts, saveShortcutDevice → remote controls,
			// uploadRemoteControl → scenes, uploadScene → klight groups, saveShortcutGroup →
			// labels, uploadLabelList → linkage, uploadLinkage → finish. Each step renews the
			// dialog timeout to 10 seconds.
			if(result.equals("saveDevice")){  //数据上传
				UploadOrDownInfoUtil.uploadShortcut(getActivity(), this);
				message=getResources().getString(R.string.upload_main_interface_data_28);
				myDialog.setTimeout(10 * 1000);
			}else if(result.equals("saveShortcutDevice")){
				// Remote control and scene data go out over the MINA SSL connection, and the reply
				// comes back to this same method.
				RemoteControlUtil remoteControlUtil = new RemoteControlUtil();
				String sendMsg = remoteControlUtil.upload(getActivity(), userid);
				MinaSSLUtil minaSSLUtil = new MinaSSLUtil(getActivity());
				minaSSLUtil.sendSSLMsg(sendMsg, this);
				message=getResources().getString(R.string.upload_dremote_34);
				myDialog.setTimeout(10 * 1000);
			}else if(result.equals("uploadRemoteControl")){  //遥控器
				SceneUtil sceneUtil = new SceneUtil();
				String sendMsg = sceneUtil.upload(getActivity(), userid);
				MinaSSLUtil minaSSLUtil = new MinaSSLUtil(getActivity());
				minaSSLUtil.sendSSLMsg(sendMsg, this);
				message=getResources().getString(R.string.upload_scene_35);
				myDialog.setTimeout(10 * 1000);
			}else if(result.equals("uploadScene")){
				UploadOrDownInfoUtil.updateKlightGroup(getActivity(), this);
				message=getResources().getString(R.string.uploading_scene_klightgroup_data);
				myDialog.setTimeout(10 * 1000);
			}else if(result.equals("saveShortcutGroup")){
				UploadOrDownInfoUtil.uploadLabel(getActivity(), this);
				message=getString(R.string.uploading_label_data);
				myDialog.setTimeout(10 * 1000);
			}else if(result.equals("uploadLabelList")){  //标签
				UploadOrDownInfoUtil.updateLinkage(getActivity(), this);
				message=getResources().getString(R.string.uploading_scene_linkage_data_1405);
				myDialog.setTimeout(10 * 1000);
			}else if(result.equals("uploadLinkage")){
				// The final upload step stores the server's des value as new_server_time,
				// dismisses the dialog and marks the upload finished. It returns before message 11
				// so the completion toast is the last update.
				JSONObject res = jo.getJSONObject("res");
				String des = res.getString("des");
				LocalInfoUtil.saveValue(getContext(), "new_server_time", "new_server_time", des);
				if(myDialog.isShowing()){
					myDialog.dismiss();
				}
				isUploadFinish = true;
				String info=getResources().getString(R.string.upload_completed_1406);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = info;
				handler.sendMessage(msg);
				return;
			}
			// Download order: downDevice → remote controls, downloadRemoteControl → shortcuts,
			// downShortcutDevice → klight groups, downShortcutGroup → labels, downloadLabelList →
			// scenes, downloadScene → linkage, downLinkage → user info, getUserInfo → last upload
			// time, getLastUploadTime → finish. Each step stores the received data before
			// requesting the next, and no download step renews the dialog timeout.
			if(result.equals("downDevice")){ //数据下载
				UploadOrDownInfoUtil.downloadDeivce(getActivity(),minaHandler,response);
				RemoteControlUtil remoteControlUtil = new RemoteControlUtil();
				String sendMsg = remoteControlUtil.sendDownload(userid);
				MinaSSLUtil minaSSLUtil = new MinaSSLUtil(getActivity());
				minaSSLUtil.sendSSLMsg(sendMsg, this);
				message=getResources().getString(R.string.downloading_remote_979);
			}else if(result.equals("downloadRemoteControl")){  //遥控器
				// The datalist field is read from the top level of the response, not from res.
				JSONArray remoteJa = new JSONArray(jo.get("datalist").toString());
				RemoteControlUtil remoteControlUtil = new RemoteControlUtil();
				remoteControlUtil.download(getActivity(), remoteJa.toString());
				UploadOrDownInfoUtil.sendDownShortcutMsg(getActivity(),this);
				message=getResources().getString(R.string.downloading_main_interface_973);
			}else if(result.equals("downShortcutDevice")){
				UploadOrDownInfoUtil.downloadShortcut(getActivity(),response);
				UploadOrDownInfoUtil.sendDownKlightgroupMsg(getActivity(), this);
				message=getResources().getString(R.string.down_scene_klightgroup_data);
			}else if(result.equals("downShortcutGroup")){
				UploadOrDownInfoUtil.downloadKlight(getActivity(), response);
				UploadOrDownInfoUtil.sendDownLabelMsg(getActivity(), this);
				message=getString(R.string.down_label_data);
			}else if(result.equals("downloadLabelList")){  //标签
				UploadOrDownInfoUtil.downloadLabel(getActivity(), response);
				SceneUtil sceneUtil = new SceneUtil();
				String sendMsg = sceneUtil.sendDownload(userid);
				MinaSSLUtil minaSSLUtil = new MinaSSLUtil(getActivity());
				minaSSLUtil.sendSSLMsg(sendMsg, this);
				message=getResources().getString(R.string.downloading_scene_980);
			}else if(result.equals("downloadScene")){
				JSONArray sceneJa = new JSONArray(jo.get("datalist").toString());
				SceneUtil sceneUtil = new SceneUtil();
				sceneUtil.download(getActivity(), sceneJa.toString());
				UploadOrDownInfoUtil.sendDownLinkageMsg(getActivity(), this);
				message=getResources().getString(R.string.down_scene_link_data_1407);
			}else if(result.equals("downLinkage")){
				UploadOrDownInfoUtil.downLinkage(getActivity(), response);
				UploadOrDownInfoUtil.sendGetUserInfo(getActivity(), this);
				message=getResources().getString(R.string.down_user_data);
			}else if(result.equals("getUserInfo")){
				UploadOrDownInfoUtil.downUserInfo(getActivity(),response);
				UploadOrDownInfoUtil.getLastUploadTime(getActivity(), this, userid);
			}else if(result.equals("getLastUploadTime")){
				// Like the final upload step, this saves des as new_server_time, then posts the
				// download-success text as message 2 and returns.
				JSONObject res = jo.getJSONObject("res");
				String des = res.getString("des");
				LocalInfoUtil.saveValue(getContext(), "new_server_time", "new_server_time", des);
				myDialog.dismiss();
				String info=getResources().getString(R.string.down_success_1408);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = info;
				handler.sendMessage(msg);
				return;
			}
			// Posted for every non-final step; a method name matching no branch also reaches here
			// with an empty message.
			Message msg = new Message();
			msg.what = 11;
			msg.obj = message;
			handler.sendMessage(msg);
		}catch(Exception e){
			e.printStackTrace();
		}
		flag=true;
	}

	/**
	 * MINA response timeouts cause no action here; the progress dialog's own timer reports
	 * timeouts instead.
	 */
	@Override
	public void doWhenTimeOut(IoSession session) {
	}
}
