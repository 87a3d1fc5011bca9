/*
 * Lists the users bound to a door lock, each row showing the user's name (with a 管理员 suffix for
 * the manager account), a validity date range and a nested list of that user's fingerprints. One
 * full-screen PopupWindow, built once in the constructor, serves as the action menu for both users
 * and fingerprints. openPopWindow or a tap on a fingerprint first writes isSelectUser, position or
 * map, and the three menu buttons then read that state to open a delete dialog or start an edit
 * activity. The add button starts AddFingerprintActivity with the lock, account and matching user
 * info.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.smartdoorlock.AddFingerprintActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.FingerprintManageActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.TimePeriodUpdateActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.UpdateContactsActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.UpdateNameActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.AlarmFringerInfo;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.FingerprintModel;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.LockInfo;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.UserInfo;
import com.brilavel.smartknorns.activity.smartdoorlock.view.MyListView;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartplugcronus.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FingerprintManageAdapter extends BaseAdapter{
	private Context context;
	private List<FingerprintModel> dataList;
	private Handler handler;
	private LockInfo mLockInfo;
	private String mac;
	private String manageUserMobile;
	private List<UserInfo> userList;
	private DSMControl dsmControl;
	private LayoutInflater mInflater;
	private RelativeLayout layout_1;
	private RelativeLayout layout_2;
	private RelativeLayout layout_3;
	private RelativeLayout cancel_layout;
	private TextView layout_1_text;
	private TextView layout_2_text;
	private TextView layout_3_text;
	private View view;
	private PopupWindow popupWindow;
	/**
	 * Map of the fingerprint last tapped in a nested list; the popup buttons read it when
	 * isSelectUser is false.
	 */
	private Map<String, Object> map;
	/**
	 * True when the popup was opened for a user row and false for a fingerprint; every popup
	 * button branches on it.
	 */
	private boolean isSelectUser;
	private UserInfo mUserInfo;
	private int fingerPosition;
	/**
	 * Assigned only when the manager's row is bound in getView, so it stays null until that row
	 * has been shown; passed on to UpdateContactsActivity.
	 */
	private String manageUserName;
	/**
	 * Index of the user row targeted by the popup, written only by openPopWindow when isUser is
	 * true.
	 */
	private int position;
	private List<AlarmFringerInfo> alarmFringerInfoList;
	private boolean isShowHint1 = true;
	private boolean isShowHint2 = true;
	private boolean isShowHint3 = true;
	private boolean isShowHint4 = true;
	private boolean isShowHint5 = true;
	private boolean isShowHint6 = true;
	private boolean isShowHint7 = true;
	private boolean isShowHint8 = true;
	private DialogWaitting dialogWaitting;

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	/**
	 * initPop runs here and reads FingerprintManageActivity.fingerprintActivity for the display
	 * size, so that static reference must be set before this adapter is created.
	 */
	public FingerprintManageAdapter(Context context, List<FingerprintModel> dataList, Handler handler,
									LockInfo mLockInfo, String mac, String manageUserMobile, List<UserInfo> userList,
									List<AlarmFringerInfo> alarmFringerInfoList ,DialogWaitting dialogWaitting) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.dataList = dataList;
		this.mLockInfo = mLockInfo;
		this.mac = mac;
		this.manageUserMobile = manageUserMobile;
		this.userList = userList;
		this.alarmFringerInfoList = alarmFringerInfoList;
		this.dialogWaitting = dialogWaitting;
		dsmControl = new DSMControl(context, handler);
		initPop();
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {

		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.fingerprint_management_item_layout, null);
			holder.administrator_tv = (TextView) view.findViewById(R.id.administrator_tv);
			holder.aging_model_value_tv = (TextView) view.findViewById(R.id.aging_model_value_tv);
			holder.add_fingerprint_image = (ImageView) view.findViewById(R.id.add_fingerprint_image);
			holder.fingerprint_list = (MyListView) view.findViewById(R.id.fingerprint_list);
			holder.door_administrator_layout = (RelativeLayout) view.findViewById(R.id.door_administrator_layout);
			holder.add_fingerprint = (RelativeLayout) view.findViewById(R.id.add_fingerprint);
			view.setTag(holder);
		} else {
			view =  convertView;
			holder = (ViewHolder) view.getTag();
		}

		// The row index is stored on the add button so its click handler reads back the index of
		// the item this row currently shows.
		holder.add_fingerprint.setTag(position);

		final FingerprintModel fingerprintModel = dataList.get(position);   //取用户绑定信息

		// Concatenating with "" lets a missing fingerAccount compare as "null" instead of
		// throwing; the manager's name is also remembered for the contacts screen.
		if (manageUserMobile.equals("" + fingerprintModel.getMap().get("fingerAccount"))){  //判断是否为管理员
			holder.administrator_tv.setText(fingerprintModel.getMap().get("fingerAccountName")+"(管理员)");
			manageUserName = (""+fingerprintModel.getMap().get("fingerAccountName"));
		}else{
			holder.administrator_tv.setText((""+fingerprintModel.getMap().get("fingerAccountName")) );
		}   
			
		String aging_str = context.getResources().getString(R.string.aging_model_value_txt);     // 时效模式:
		// An empty time set or the all-days default keeps the generic label. Otherwise the value
		// is split on '#' and only its third part, a range shaped "Y M D-Y M D", is shown with
		// spaces turned into slashes, so "A B C-D E F" becomes "A/B/C-D/E/F".
		if ("".equals("" + fingerprintModel.getMap().get("usertimeset")) || "00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31".equals(""+fingerprintModel.getMap().get("usertimeset"))){
			aging_str = context.getResources().getString(R.string.aging_model_value_txt);  //用户时效为空或为默认值
		}else{
			String[] bb = ((String)fingerprintModel.getMap().get("usertimeset")).split("#");
			aging_str =  bb[2].split("-")[0].replace(" ", "/")  + "-" +  bb[2].split("-")[1].replace(" ", "/");  //用户时效不为空 仅显示日期范围
		}
		holder.aging_model_value_tv.setText(aging_str + "");

		// A new nested adapter is built on every bind, so the inner list always reflects this
		// user's current fingerprints.
		FingerprintAdater adater = new FingerprintAdater(context, dataList.get(position).getDataList());
		holder.fingerprint_list.setAdapter(adater);

		final ViewHolder vh = holder;

		//添加指纹
		holder.add_fingerprint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int position = (Integer) vh.add_fingerprint.getTag();
				FingerprintModel model = dataList.get(position);
				// If the first fingerprint has alarmtype true it is left out of the count: with 9
				// entries and the first one flagged, number becomes 8 and another may be added,
				// while 9 unflagged entries hit the limit.
				int number = model.getDataList().size();
				if (number > 0){
					boolean isTrue = (boolean)model.getDataList().get(0).get("alarmtype");
					if (isTrue){
						number = model.getDataList().size() -1 ;
					}
				}

				if (number < 9){   //用户录制指纹个数小于9
					Intent intent = new Intent(context, AddFingerprintActivity.class);
					intent.putExtra("fingerAccount", "" + model.getMap().get("fingerAccount"));  //用户Id
					intent.putExtra("fingerAccountName", "" + model.getMap().get("fingerAccountName")); //用户姓名
					intent.putExtra("mac", mac);
					intent.putExtra("manageUserMobile", manageUserMobile); //管理员账号
					intent.putExtra("lock_info", mLockInfo);  //门锁信息
					// userList is indexed with the same position as dataList, so the two lists
					// must share their order.
					intent.putExtra("user_info", (Serializable)userList.get(position));  //对应列表的用户信息
					context.startActivity(intent);
				}else {
					Toast.makeText(context,"当前用户录制指纹数已达上限，如需继续录制，请先删除部分指纹",Toast.LENGTH_SHORT).show();
				}
			}
		});

		holder.fingerprint_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The shared popup's texts and visibility are reset for fingerprint mode on each
				// tap, because an earlier user-mode opening may have changed them; the position
				// field is left as it was.
				layout_1_text.setText(R.string.delete_fingerprint);
				layout_2_text.setText(R.string.kit_smart_lock_finger);
				layout_3_text.setText(R.string.setting_contacts);
				isSelectUser = false;
				fingerPosition = arg2;
				layout_1.setVisibility(View.VISIBLE);
				map = (Map<String, Object>) arg0.getItemAtPosition(arg2);  //获取用户指纹信息
				// A fingerprint with alarm false but alarmtype true gets no contacts button; one
				// with alarm true keeps the button but relabels it to update its contacts.
				if ((boolean)map.get("alarm") == false && (boolean)map.get("alarmtype") == true){
					layout_3.setVisibility(View.GONE);
				}else {
					if ((boolean)map.get("alarm")){
						layout_3_text.setText(R.string.update_contacts);
					}
					layout_3.setVisibility(View.VISIBLE);
				}
				// Passing false skips the user setup in openPopWindow, so only the state written
				// above is used.
				openPopWindow(false ,arg2);
			}
		});
		return view;
	}

	/**
	 * With isUser true, prepares the menu for the user at position: relabels the buttons, hides
	 * delete for the manager's own row and stores position for the button handlers. With false it
	 * only shows the popup as already prepared by the caller.
	 */
	public void openPopWindow(boolean isUser, int position){
		if (isUser){
			layout_1_text.setText(context.getResources().getString(R.string.delete_user));
			layout_2_text.setText(R.string.update_aging_model);
			layout_3_text.setText(R.string.update_user_name);
			layout_3.setVisibility(View.VISIBLE);
			isSelectUser = true;
			if (dataList.get(position).getMap().get("fingerAccount").equals(manageUserMobile)){
				layout_1.setVisibility(View.GONE);
			}else{
				layout_1.setVisibility(View.VISIBLE);
			}
			this.position = position;
		}
		// The activity's decor view is used as the anchor; showAtLocation needs only a view
		// that carries a window token.
		popupWindow.showAtLocation(FingerprintManageActivity.fingerprintActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Inflates the menu once and wires its buttons; each handler branches on isSelectUser, so
	 * openPopWindow or a fingerprint tap must have set the shared state before a button is
	 * pressed.
	 */
	private void initPop() {
		view = mInflater.inflate(R.layout.popwindown_lock, null);

		// Sized to the full display height and width, so the menu layout covers the whole screen.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int height = FingerprintManageActivity.fingerprintActivity.getWindowManager().getDefaultDisplay().getHeight();
		int width = FingerprintManageActivity.fingerprintActivity.getWindowManager().getDefaultDisplay().getWidth();
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		layout_1 = (RelativeLayout) view.findViewById(R.id.layout_1);
		layout_1_text = (TextView) view.findViewById(R.id.layout_1_text);
		layout_2 = (RelativeLayout) view.findViewById(R.id.layout_2);
		layout_2_text = (TextView) view.findViewById(R.id.layout_2_text);
		layout_3 = (RelativeLayout) view.findViewById(R.id.layout_3);
		layout_3_text = (TextView) view.findViewById(R.id.layout_3_text);
		cancel_layout = (RelativeLayout) view.findViewById(R.id.cancel_layout);

		// A tap anywhere on the popup's root view that no button consumes closes the menu.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		cancel_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		//删除用户 or 删除指纹
		layout_1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Deletion goes through ProtectChargeGuildDialog, which receives the action type,
				// the user's or fingerprint's map and the device type in an intent instead of a
				// started activity.
				if (isSelectUser){

					Intent intent = new Intent();
					intent.putExtra("type", "deleteuser");      //按钮展示内容
					intent.putExtra("map", (Serializable)dataList.get(position).getMap());
					intent.putExtra("devicetype", "xddoorlock");   //传xddoorlock
					ProtectChargeGuildDialog chargeGuildDialog = new ProtectChargeGuildDialog(context);
					chargeGuildDialog.setIntent(intent);
					chargeGuildDialog.show();

				}else{

					Intent intent = new Intent();
					intent.putExtra("type", "deletefingerprint");   //按钮展示内容
					intent.putExtra("map", (Serializable)map);
					intent.putExtra("devicetype", "xddoorlock");     //传xddoorlock
					ProtectChargeGuildDialog chargeGuildDialog = new ProtectChargeGuildDialog(context);
					chargeGuildDialog.setIntent(intent);
					chargeGuildDialog.show();
				}
			}
		});

		//用户时效 or 修改指纹
		layout_2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				if (isSelectUser){

					Intent intent = new Intent(context, TimePeriodUpdateActivity.class);        //添加用户时效
					intent.putExtra("mac", mac);

					// Looks up the userList entry whose account matches this row; if several
					// match, the last one is sent, and if none match, the intent carries no
					// userinfo extra.
					for (int i = 0; i < userList.size(); i++){
						if (dataList.get(position).getMap().get("fingerAccount").equals(userList.get(i).getUseraccount())){
							intent.putExtra("userinfo", (Serializable)userList.get(i));
						}
					}
					context.startActivity(intent);
					popupWindow.dismiss();
				}else{

					Intent intent = new Intent(context, UpdateNameActivity.class);  //修改指纹
					intent.putExtra("type", "finger");
					intent.putExtra("data", (Serializable)map);
					context.startActivity(intent);
					popupWindow.dismiss();
				}
			}
		});

		//用户名修改   修改指纹联系人
		layout_3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				if (isSelectUser){

					Intent intent = new Intent(context, UpdateNameActivity.class);  //修改用户
					intent.putExtra("type", "user");
					// The whole FingerprintModel is passed here, unlike the delete branch, which
					// passes only its map.
					intent.putExtra("data", (Serializable)dataList.get(position));
					intent.putExtra("mac", mac);
					context.startActivity(intent);
					popupWindow.dismiss();
				}else{    //修改指纹联系人

					Intent intent = new Intent(context, UpdateContactsActivity.class);
					intent.putExtra("mac", mac);
					intent.putExtra("fingerId", "" + map.get("fingerId"));
					intent.putExtra("fingerLockId", "" + map.get("fingerLockId"));
					intent.putExtra("fingerName", "" + map.get("fingerName"));
					intent.putExtra("fingerType", "" + map.get("fingerType"));
					// update is true exactly when the fingerprint's alarm flag is true, matching
					// the update_contacts label chosen when the popup was opened.
					if ((boolean)map.get("alarm")){
						intent.putExtra("update", true);
					}else{
						intent.putExtra("update", false);
					}
					intent.putExtra("manageUserName", manageUserName);
					context.startActivity(intent);
					popupWindow.dismiss();
				}
			}
		});
	}

	public class ViewHolder {
		public TextView administrator_tv;
		public TextView aging_model_value_tv;
		public RelativeLayout add_fingerprint;
		public ImageView add_fingerprint_image;
		public MyListView fingerprint_list;
		public RelativeLayout door_administrator_layout;
	}
	
}
