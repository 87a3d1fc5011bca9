/*
 * Builds one row per device map for an Android list, showing the device-type icon, title, online
 * or offline state, a "new" badge and two plug buttons. Row state comes from the map keys "mac",
 * "title", "status", "isNew" and "versionK". Button labels come from the plugin records given to
 * setPlugModels whose MAC matches the row. A tap turns the visible label back into a module kind
 * and opens the matching screen, or for the vd module sends an encoded XMPP message and shows a
 * progress dialog. Rendering and clicks meet only through these label strings.
 */
package com.brilavel.smartplugcronus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class DeviceListExpandableAdapter extends BaseAdapter {

	/**
	 * Holds the dialog from the latest vd_module tap on any row; each such tap overwrites it.
	 */
	private SuperProgressDialog progressDialog;
	private Context context;
	private LayoutInflater mInflater;
	private FinalDb db;

	/**
	 * Backing rows; the constructor replaces this with the caller's list reference. Each map needs
	 * non-null "mac", "title" and "versionK" values, or getView returns null for that row.
	 */
	private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
	/**
	 * Shared by all rows: every getView call scans the whole list for entries with the row's MAC.
	 */
	private List<DevicePluginModel> pluginModels = new ArrayList<DevicePluginModel>();

	public DeviceListExpandableAdapter(Context context, List<String> groupList,
			List<Map<String, Object>> list) {

		this.context = context;
		mInflater = LayoutInflater.from(context);
		itemList = list;
		db = FinalDb.create(context);
	}

	/**
	 * Only swaps the reference; nothing here calls notifyDataSetChanged, so rows already on screen
	 * keep their old labels until the list is redrawn.
	 */
	public void setPlugModels(List<DevicePluginModel> list) {
		pluginModels = list;
	}

	/**
	 * Maps a plugin name to its localized label. Any name other than the four checked, including
	 * "ir_module" itself, gets the ir_module label. The click handlers compare button text against
	 * these same string resources.
	 */
	private String getPlugTitle(String plugname) {
		String plugTitle = "";
		if (plugname.equals("rt_module")) {
			plugTitle = context.getResources().getString(R.string.rt_module);
		} else if (plugname.equals("rf_module")) {
			plugTitle = context.getResources().getString(R.string.rf_module);
		} else if (plugname.equals("tp_module")) {
			plugTitle = context.getResources().getString(R.string.tp_module);
		} else if (plugname.equals("vd_module")) {
			plugTitle = context.getResources().getString(R.string.vd_module);
		} else {
			plugTitle = context.getResources().getString(R.string.ir_module);
		}

		return plugTitle;
	}

	@Override
	public int getCount() {

		return itemList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return itemList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int groupPosition, View convertView,
			ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		final View v;
		RelativeLayout.LayoutParams params;
		// Any exception here, such as a missing "mac" key, is printed and the method returns null.
		try {
			final String mac = itemList.get(groupPosition).get("mac")
					.toString();
			final Map<String, Object> mapp = itemList.get(groupPosition);
			v = mInflater.inflate(R.layout.device_list_item, null);

			// Tags the row view with its MAC.
			v.setContentDescription(mac);
			ImageView lineView = (ImageView) v.findViewById(R.id.lineView);
			ImageView deviceStatusImage = (ImageView) v
					.findViewById(R.id.deviceStatusImage);
			final ImageView deviceOffImage = (ImageView) v
					.findViewById(R.id.deviceOffImage);
			final ImageView deviceNew = (ImageView) v
					.findViewById(R.id.devicenew);
			final TextView textView = (TextView) v.findViewById(R.id.title);
			final ImageView deviceSImage = (ImageView) v
					.findViewById(R.id.deviceSImage);
			final TextView deviceSText = (TextView) v
					.findViewById(R.id.statusText);
			LinearLayout buttonLayout = (LinearLayout) v
					.findViewById(R.id.layout2);

			Button button1 = (Button) v.findViewById(R.id.button1);
			Button button2 = (Button) v.findViewById(R.id.button2);
			Object isNew = mapp.get("isNew");
			Object status = mapp.get("status");
			Object versionK = mapp.get("versionK");

			// equals on the boxed value matches only Integer objects, so a Long 2 or the String
			// "2" falls through every branch and leaves the layout's default icon.
			if (versionK.equals(2)) {
				deviceStatusImage.setBackgroundResource(R.drawable.addscene_type3);
			} else if (versionK.equals(1)){
				deviceStatusImage.setBackgroundResource(R.drawable.addscene_type2);
			} else if (versionK.equals(3) || versionK.equals(4)) {
				deviceStatusImage
						.setBackgroundResource(R.drawable.addscene_type14);
			}

			// Only version 2 devices show the plugin buttons
			if (!versionK.equals(2)) {
				// Rows that are not version 2 shrink the button strip to dimen_size_s10 and hide
				// it with INVISIBLE. The strip keeps that small height, and the divider line is
				// shown instead.
				params = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
				params.height = context.getResources().getDimensionPixelOffset(R.dimen.dimen_size_s10);
				buttonLayout.setLayoutParams(params);

				buttonLayout.setVisibility(View.INVISIBLE);
				lineView.setVisibility(View.VISIBLE);
			}

			textView.setText(itemList.get(groupPosition).get("title")
					.toString());

			// Plugin names for this MAC, in the order they appear in pluginModels.
			List<String> plugsList = new ArrayList<String>();
			for (DevicePluginModel pluginModel : pluginModels) {
				if (pluginModel.getMac().equals(mac)) {
					plugsList.add(pluginModel.getPluginName());
				}
			}

			// A null status or any value other than "online" takes the offline branch.
			if (status != null && status.equals("online")) {

				deviceSImage
						.setBackgroundResource(R.drawable.devicelist_online);
				deviceSText.setText(R.string.online);
				deviceSText.setTextColor(context.getResources().getColor(
						R.color.device_online_font));

				// No plugin means both buttons show the empty USB slots. With exactly one plugin
				// it goes on button1.
				if (plugsList.size() == 0) {
					button1.setBackgroundResource(R.drawable.devicelist_item_button_off);
					button2.setBackgroundResource(R.drawable.devicelist_item_button_off);
					button1.setText(context.getResources().getString(R.string.usb1));
					button2.setText(context.getResources().getString(R.string.usb2));
				} else if (plugsList.size() == 1) {
					button1.setBackgroundResource(R.drawable.devicelist_item_button_on);
					button1.setText(getPlugTitle(plugsList.get(0)));
					button2.setBackgroundResource(R.drawable.devicelist_item_button_off);
					button2.setText(context.getResources().getString(R.string.usb2));
				} else {
					button1.setBackgroundResource(R.drawable.devicelist_item_button_on);
					button2.setBackgroundResource(R.drawable.devicelist_item_button_on);

					// Only the first two plugins are shown. If the first is rf or tp the order is
					// kept, otherwise the two swap. Example: [ir_module, rf_module] gives button1
					// the rf label and button2 the ir label, while [rt_module, vd_module] puts vd
					// on button1 and rt on button2.
					String plug1 = plugsList.get(0);
					String plug2 = plugsList.get(1);
					if (plug1.equals("rf_module") || plug1.equals("tp_module")) {
						button1.setText(getPlugTitle(plug1));
						button2.setText(getPlugTitle(plug2));
					} else {
						button1.setText(getPlugTitle(plug2));
						button2.setText(getPlugTitle(plug1));
					}
				}
				
			} else {
				deviceSImage.setBackgroundResource(R.drawable.devicelist_off);
				deviceSText.setText(R.string.offline);
				deviceSText.setTextColor(context.getResources().getColor(
						R.color.device_button_font));
				// Offline rows show the off overlay and reset both buttons to the USB labels,
				// whatever plugins are recorded.
				deviceOffImage.setVisibility(View.VISIBLE);
				
				button1.setBackgroundResource(R.drawable.devicelist_item_button_off);
				button2.setBackgroundResource(R.drawable.devicelist_item_button_off);
				button1.setText(context.getResources().getString(R.string.usb1));
				button2.setText(context.getResources().getString(R.string.usb2));
			}
			// Comparing toString lets either Boolean true or the String "true" show the badge.
			if (isNew != null && isNew.toString().equals("true")) {
				deviceNew.setVisibility(View.VISIBLE);
			} else {
				deviceNew.setVisibility(View.GONE);
			}

			// Dispatch depends only on the button's current text, which getView set from
			// getPlugTitle or the usb strings.
			button1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Button button = (Button) v;
					String plugTile = button.getText().toString();
					// Empty slots are recognised by a label that begins with "USB". The usb1 and
					// usb2 strings must start that way for these taps to be ignored.
					if (plugTile.startsWith("USB")) {
						return;
					}
					// The stored device record supplies the password extra, and the MAC for the
					// vd_module message.
					DeviceModel model = DeviceDao.getDeviceByMac(context, mac);

					Intent intent;
					if (plugTile.equals(context.getString(R.string.rt_module))) {
						intent = new Intent(context, BodyInductionActivity.class);
					} else if (plugTile.equals(context
							.getString(R.string.rf_module))) {
						List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(
								context, mac, "rf_module");
						// With no saved rf remotes for this MAC, the RF panel opens directly with
						// only the "mac" extra. Otherwise the remote list opens with the flag,
						// plus mac and pwd added below.
						if (list == null || list.size() == 0) {
							intent = new Intent(context,
									RemoteControlPanelRFActivity.class);
							intent.putExtra("mac", mac);
							context.startActivity(intent);
							return;
						}
						intent = new Intent(context,
								RemoteControlListActivity.class);
						intent.putExtra("flag", "rf_module");

					} else if (plugTile.equals(context
							.getString(R.string.ir_module))) {
						List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(
								context, mac, "ir_module");
						// Same rule as the rf branch, using the "ir_module" flag and the IR panel.
						if (list == null || list.size() == 0) {
							intent = new Intent(context,
									RemoteControlPanelIRActivity.class);
							intent.putExtra("mac", mac);
							context.startActivity(intent);
							return;
						}
						intent = new Intent(context,
								RemoteControlListActivity.class);
						intent.putExtra("flag", "ir_module");

					} else if (plugTile.equals(context
							.getString(R.string.vd_module))) {
						String devicemac = model.getMac();
						// Builds a percent-separated command holding the device MAC, encodes it
						// with EncryptUtil and sends it over XMPP. No reply is handled in this
						// class.
						String sendMessage1 = "wan_phone%mac%nopassword%"
								+ devicemac + "%getUserIp";
			
						XMPPUtil.getInstance(context).sendMessage(
								"xx@getUserIp.vendor.example",
								EncryptUtil.encode(sendMessage1));
						// The dialog gets 5000 as its timeout argument. When its listener fires, a
						// long timeout toast appears. The handler then returns, so no activity
						// starts.
						progressDialog = ShowDialogUtil.showSuperProgressDiaglog(context, context.getResources().getString(R.string.title_alert), context.getResources().getString(R.string.loading),
											5000, new SuperProgressDialog.OnTimeOutListener() {
												
												@Override
												public void onTimeOut(SuperProgressDialog progressDialog) {
													Toast.makeText(context, context.getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
												}
											});
						return;
					} else {
						// Any other label, which in practice means the tp_module title, opens
						// HumitureActivity.
						intent = new Intent(context, HumitureActivity.class);
					}
					// Reached by the rt, humiture and non-empty rf/ir list branches; each gets the
					// MAC and the stored password.
					intent.putExtra("mac", mac);
					intent.putExtra("pwd", model.getPassword());
					context.startActivity(intent);
				}
			});

			// Mirrors button1's dispatch line for line, so any change to one handler must be made
			// in the other too.
			button2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Button button = (Button) v;
					String plugTile = button.getText().toString();
					if (plugTile.startsWith("USB")) {
						return;
					}
					DeviceModel model = DeviceDao.getDeviceByMac(context, mac);

					Intent intent;
					if (plugTile.equals(context.getString(R.string.rt_module))) {
						intent = new Intent(context, BodyInductionActivity.class);
					} else if (plugTile.equals(context
							.getString(R.string.rf_module))) {
						List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(
								context, mac, "rf_module");
						if (list == null || list.size() == 0) {
							intent = new Intent(context,
									RemoteControlPanelRFActivity.class);
							intent.putExtra("mac", mac);
							context.startActivity(intent);
							return;
						}
						intent = new Intent(context,
								RemoteControlListActivity.class);
						intent.putExtra("flag", "rf_module");

					} else if (plugTile.equals(context
							.getString(R.string.ir_module))) {
						List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(
								context, mac, "ir_module");
						if (list == null || list.size() == 0) {
							intent = new Intent(context,
									RemoteControlPanelIRActivity.class);
							intent.putExtra("mac", mac);
							context.startActivity(intent);
							return;
						}
						intent = new Intent(context,
								RemoteControlListActivity.class);
						intent.putExtra("flag", "ir_module");

					} else if (plugTile.equals(context
							.getString(R.string.vd_module))) {
						String devicemac = model.getMac();
						String sendMessage1 = "wan_phone%mac%nopassword%"
								+ devicemac + "%getUserIp";
			
						XMPPUtil.getInstance(context).sendMessage(
								"xx@getUserIp.vendor.example",
								EncryptUtil.encode(sendMessage1));
						progressDialog = ShowDialogUtil.showSuperProgressDiaglog(context, context.getResources().getString(R.string.title_alert), context.getResources().getString(R.string.loading),
											5000, new SuperProgressDialog.OnTimeOutListener() {
												
												@Override
												public void onTimeOut(SuperProgressDialog progressDialog) {
													Toast.makeText(context, context.getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
												}
											});
						return;
					} else {
						intent = new Intent(context, HumitureActivity.class);
					}
					intent.putExtra("mac", mac);
					intent.putExtra("pwd", model.getPassword());
					context.startActivity(intent);
				}
			});

			return v;

		} catch (Exception e) {
			// The stack trace is printed and the method falls through to return null.
			e.printStackTrace();
		}

		return null;
	}
}
