/*
 * Renders a two-level device list: each group is a header string, and each child is a map
 * describing one device by "mac", "title", "status", "versionK" and "isNew". Each child row shows
 * the device type icon, its online state and two buttons whose labels come from the plugin records
 * that match the device's mac. The records are held in pluginModels, which setPlugModels replaces;
 * until it is called, every online row shows the USB placeholder labels. A button click chooses
 * its action by the button's current label text. The action opens a module activity, or for the vd
 * module sends an encoded XMPP request and shows a timed progress dialog.
 */
package com.brilavel.smartplugcronus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.RemoteControlDao;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.DevicePluginModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.util.EncryptUtil;
import com.brilavel.smartplugcronus.util.ShowDialogUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;
import com.brilavel.smartplugcronus.view.BodyInductionActivity;
import com.brilavel.smartplugcronus.view.HumitureActivity;
import com.brilavel.smartplugcronus.view.RemoteControlListActivity;
import com.brilavel.smartplugcronus.view.RemoteControlPanelIRActivity;
import com.brilavel.smartplugcronus.view.RemoteControlPanelRFActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * groupList and itemList run in parallel: itemList.get(g) holds the child maps of the header
 * groupList.get(g), so both lists must have the same length.
 */
public class DeviceListExpandableAdapter_bak extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private Context context;
	
	private List<String> groupList =new ArrayList<String>();
	private List<List<Map<String, Object>>> itemList=new ArrayList<List<Map<String, Object>>>(); 
	private FinalDb db;
	/**
	 * Starts empty, so no plugin matches a mac and online rows get the USB1/USB2 labels until
	 * setPlugModels supplies records.
	 */
	private List<DevicePluginModel> pluginModels=new ArrayList<DevicePluginModel>();
	/**
	 * Shared by every row; it holds the dialog from the most recent vd module click on any button.
	 */
	private SuperProgressDialog progressDialog;
	
	/**
	 * The caller's lists are kept as given, not copied, so the adapter reads whatever they hold
	 * when a row is drawn.
	 */
	public DeviceListExpandableAdapter_bak(Context context,List<String> groupList,List<List<Map<String, Object>>> itemList){
		this.context=context;
		mInflater=LayoutInflater.from(context);
		this.groupList=groupList;
		this.itemList=itemList;
		db=FinalDb.create(context);
	}
	public Object getChild(int groupPosition, int childPosition) {
		return itemList.get(groupPosition).get(childPosition);
	}
	/**
	 * The id is just the position within the group, and group ids are likewise positions, so ids
	 * describe places in the list, not devices.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	/**
	 * A new header view is inflated on every call, ignoring convertView. Group 0 gets the
	 * device_list1 color and every later group gets device_list2. The arrow drawable follows
	 * isExpanded.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		convertView=mInflater.inflate(R.layout.device_list_group, null);
		if(groupPosition==0){
			convertView.setBackgroundResource(R.color.device_list1);
		}else{
			convertView.setBackgroundResource(R.color.device_list2);
		}
		TextView text = (TextView) convertView.findViewById(R.id.listgroupName);
		text.setText(groupList.get(groupPosition));

		ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.openlistButton);
		if(isExpanded)imageButton.setBackgroundResource(R.drawable.devicelist_closelist);
		else imageButton.setBackgroundResource(R.drawable.devicelist_open);
		// Keeping the button out of focus lets the group row itself still receive the clicks that
		// expand and collapse it.
		imageButton.setFocusable(false);
		imageButton.setClickable(true);
		return convertView;
	}
	/**
	 * Inflates a fresh row on each call, fills it from the child map and the matching plugin
	 * records, and attaches click handlers that capture this row's mac.
	 */
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Every child map must hold a "mac" entry; a missing one throws here because of the
		// toString call.
		final String mac = itemList.get(groupPosition).get(childPosition).get("mac").toString();
		convertView = mInflater.inflate(R.layout.device_list_item, null);
		final Map<String, Object> map=itemList.get(groupPosition).get(childPosition);
		
		// The row view carries its device mac as its content description.
		convertView.setContentDescription(mac);
		ImageView lineView=(ImageView) convertView.findViewById(R.id.lineView);
		ImageView deviceStatusImage=(ImageView) convertView.findViewById(R.id.deviceStatusImage);
		ImageView deviceOffImage=(ImageView) convertView.findViewById(R.id.deviceOffImage);
		ImageView deviceNew=(ImageView) convertView.findViewById(R.id.devicenew);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		ImageView deviceSImage = (ImageView) convertView.findViewById(R.id.deviceSImage);
		TextView deviceSText = (TextView) convertView.findViewById(R.id.statusText);
		LinearLayout buttonLayout=(LinearLayout)convertView.findViewById(R.id.layout2);
		Button button1=(Button)convertView.findViewById(R.id.button1);
		Button button2=(Button)convertView.findViewById(R.id.button2);
		
		// versionK is compared with equals(2), so only an Integer 2 matches; a Long or the string
		// "2" takes the other branch, and a null versionK throws.
		Object isNew=map.get("isNew");
		Object status=map.get("status");
		Object versionK=map.get("versionK");
		
		//set device type image
		if(versionK.equals(2)){
			deviceStatusImage.setBackgroundResource(R.drawable.addscene_type3);
		}else{
			// For any other version the button strip shrinks to the dimen_size_s10 height and is
			// made invisible, and the divider line is shown instead.
			deviceStatusImage.setBackgroundResource(R.drawable.addscene_type2);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();  
	        params.height = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_s10);  
	        buttonLayout.setLayoutParams(params);  
	        buttonLayout.setVisibility(View.INVISIBLE);
	        lineView.setVisibility(View.VISIBLE);
		}
		
		//set device title
		title.setText(itemList.get(groupPosition).get(childPosition).get("title").toString());
		// Plugin names are collected in the order they appear in pluginModels, and only the first
		// two are ever used.
		List<String> plugsList = new ArrayList<String>();
		for (DevicePluginModel plugModel : pluginModels) {
			if(plugModel.getMac().equals(mac))plugsList.add(plugModel.getPluginName());
		}
		// Only the exact string "online" counts as online; null or any other value gets the
		// offline look.
		if(status!=null&&status.equals("online")){
			deviceSImage.setBackgroundResource(R.drawable.devicelist_online);
			deviceSText.setText(R.string.online);
			deviceSText.setTextColor(context.getResources().getColor(R.color.device_online_font));
			// With zero plugins both buttons are off and labeled USB1/USB2. With one plugin,
			// button1 shows it and button2 stays USB2. With two or more, both buttons are on.
			if(plugsList.size()==0){
				button1.setBackgroundResource(R.drawable.devicelist_item_button_off);
				button2.setBackgroundResource(R.drawable.devicelist_item_button_off);
				button1.setText(context.getResources().getString(R.string.usb1));
				button2.setText(context.getResources().getString(R.string.usb2));
			}else if(plugsList.size()==1){
				button1.setBackgroundResource(R.drawable.devicelist_item_button_on);
				button1.setText(getPlugTitle(plugsList.get(0)));
				button2.setBackgroundResource(R.drawable.devicelist_item_button_off);
				button2.setText(context.getResources().getString(R.string.usb2));
			}else{
				button1.setBackgroundResource(R.drawable.devicelist_item_button_on);
				button2.setBackgroundResource(R.drawable.devicelist_item_button_on);
				String plug1 = plugsList.get(0);
				String plug2 = plugsList.get(1);
				// The first plugin goes on button1 only if it is rf or tp; otherwise the two are
				// swapped. For example, [ir_module, rf_module] gives button1 the rf title and
				// button2 the ir title, while [ir_module, vd_module] gives button1 vd and button2
				// ir.
				if(plug1.equals("rf_module")||plug1.equals("tp_module")){
					button1.setText(getPlugTitle(plug1));
					button2.setText(getPlugTitle(plug2));
				}else {
					button1.setText(getPlugTitle(plug2));
					button2.setText(getPlugTitle(plug1));
				}				
			}
			
		}else{
			deviceSImage.setBackgroundResource(R.drawable.devicelist_off);
			deviceSText.setText(R.string.offline);
			deviceSText.setTextColor(context.getResources().getColor(R.color.device_button_font));
			// The row is freshly inflated, so the online branch can leave this image at its layout
			// default without hiding it.
			deviceOffImage.setVisibility(View.VISIBLE);
			button1.setBackgroundResource(R.drawable.devicelist_item_button_off);
			button2.setBackgroundResource(R.drawable.devicelist_item_button_off);
			button1.setText(context.getResources().getString(R.string.usb1));
			button2.setText(context.getResources().getString(R.string.usb2));
		}
		// isNew is compared by its string form, so a Boolean true and the string "true" both show
		// the badge.
		if(isNew!=null&&isNew.toString().equals("true")){
			deviceNew.setVisibility(View.VISIBLE);
		}else{
			deviceNew.setVisibility(View.GONE);
		}

		button1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Button button=(Button)v;
				String buttonText=button.getText().toString();
				// A label that starts with "USB" makes the click do nothing. The branches below
				// match the localized titles produced by getPlugTitle.
				if(buttonText.startsWith("USB"))return;
				Intent intent=null;
				// The device must exist in DeviceDao's store. Every path that reaches the shared
				// extras, or the vd branch, dereferences the model.
				DeviceModel model=DeviceDao.getDeviceByMac(context, mac);
				
				if(buttonText.equals(context.getString(R.string.rt_module))){
					intent=new Intent(context, BodyInductionActivity.class);
				}else if(buttonText.equals(context.getString(R.string.rf_module))){
					// With no saved rf remotes for this mac, the RF panel opens with only the mac
					// and the method returns early. Otherwise the remote list opens with flag
					// rf_module and then gets the shared mac and pwd extras.
					List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(context, mac, "rf_module");
					if(list==null||list.size()==0){
						intent=new Intent(context, RemoteControlPanelRFActivity.class);
						intent.putExtra("mac", mac);
						context.startActivity(intent);
						return;
					}else{
						intent=new Intent(context, RemoteControlListActivity.class);
						intent.putExtra("flag", "rf_module");
					}
				}else if(buttonText.equals(context.getString(R.string.ir_module))){
					List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(context, mac, "ir_module");
					if(list==null||list.size()==0){
						intent=new Intent(context, RemoteControlPanelIRActivity.class);
						intent.putExtra("mac", mac);
						context.startActivity(intent);
						return;
					}else{
						intent=new Intent(context, RemoteControlListActivity.class);
						intent.putExtra("flag", "ir_module");
					}
				}else if(buttonText.equals(context.getString(R.string.vd_module))){
					// The request string is built from the stored device mac, encoded by
					// EncryptUtil and sent over XMPP. No activity is started here. The dialog
					// times out after 5000, and its timeout listener only shows a toast.
					String devicemac = model.getMac();
					String message = "wan_phone%mac%nopassword%" + devicemac + "%getUserIp";
					XMPPUtil.getInstance(context).sendMessage(
							"xx@getUserIp.devicehub.example",
							EncryptUtil.encode(message));
					progressDialog = ShowDialogUtil
							.showSuperProgressDiaglog(
									context,
									context.getResources().getString(R.string.title_alert),
									context.getResources().getString(R.string.loading),
									5000, new SuperProgressDialog.OnTimeOutListener(){

										@Override
										public void onTimeOut(
												SuperProgressDialog dialog) {
											Toast.makeText(
													context,
													context.getResources()
															.getString(R.string.timeout),
													Toast.LENGTH_LONG).show();
										}});
					return;
				}else{
					// Any other label lands here, including the tp_module title, which no branch
					// above matches.
					intent=new Intent(context,HumitureActivity.class);
				}
				// Every path that falls through to here passes both the mac and the stored device
				// password.
				intent.putExtra("mac", mac);
				intent.putExtra("pwd", model.getPassword());
				context.startActivity(intent);
				
			}
		});
		// Same dispatch as button1, applied to whatever label button2 was given.
		button2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Button button=(Button)v;
				String buttonText=button.getText().toString();
				if(buttonText.startsWith("USB"))return;
				Intent intent=null;
				DeviceModel model=DeviceDao.getDeviceByMac(context, mac);
				if(buttonText.equals(context.getString(R.string.rt_module))){
					intent=new Intent(context, BodyInductionActivity.class);
				}else if(buttonText.equals(context.getString(R.string.rf_module))){
					List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(context, mac, "rf_module");
					if(list==null||list.size()==0){
						intent=new Intent(context, RemoteControlPanelRFActivity.class);
						intent.putExtra("mac", mac);
						context.startActivity(intent);
						return;
					}else{
						intent=new Intent(context, RemoteControlListActivity.class);
						intent.putExtra("flag", "rf_module");
					}
				}else if(buttonText.equals(context.getString(R.string.ir_module))){
					List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(context, mac, "ir_module");
					if(list==null||list.size()==0){
						intent=new Intent(context, RemoteControlPanelIRActivity.class);
						intent.putExtra("mac", mac);
						context.startActivity(intent);
						return;
					}else{
						intent=new Intent(context, RemoteControlListActivity.class);
						intent.putExtra("flag", "ir_module");
					}
				}else if(buttonText.equals(context.getString(R.string.vd_module))){
					String devicemac = model.getMac();
					String message = "wan_phone%mac%nopassword%" + devicemac + "%getUserIp";
					XMPPUtil.getInstance(context).sendMessage(
							"xx@getUserIp.devicehub.example",
							EncryptUtil.encode(message));
					progressDialog = ShowDialogUtil
							.showSuperProgressDiaglog(
									context,
									context.getResources().getString(R.string.title_alert),
									context.getResources().getString(R.string.loading),
									5000, new SuperProgressDialog.OnTimeOutListener(){

										@Override
										public void onTimeOut(
												SuperProgressDialog dialog) {
											Toast.makeText(
													context,
													context.getResources()
															.getString(R.string.timeout),
													Toast.LENGTH_LONG).show();
										}});
					return;
				}else{
					intent=new Intent(context,HumitureActivity.class);
				}
				intent.putExtra("mac", mac);
				intent.putExtra("pwd", model.getPassword());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// A null child list for a group counts as zero children instead of throwing.
		return itemList.get(groupPosition)!=null?itemList.get(groupPosition).size():0;
	}
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}
	public int getGroupCount() {
		return groupList.size();
	}
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	public boolean hasStableIds() {
		return true;
	}
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Swaps in the list reference. Only rows drawn after this call use the new records; rows
	 * already on screen keep their old labels until they are redrawn.
	 */
	public void setPlugModels(List<DevicePluginModel> pluginModels){
		this.pluginModels=pluginModels;
	}

	/**
	 * Maps an internal plugin name to its localized title. Any name other than rt, rf, tp or vd,
	 * for example "xyz", falls through to the ir_module title.
	 */
	private String getPlugTitle(String plugname){
		return plugname.equals("rt_module")?context.getResources().getString(R.string.rt_module):
				plugname.equals("rf_module")?context.getResources().getString(R.string.rf_module):
					plugname.equals("tp_module")?context.getResources().getString(R.string.tp_module):
						plugname.equals("vd_module")?context.getResources().getString(R.string.vd_module):context.getResources().getString(R.string.ir_module); 
	}
}
