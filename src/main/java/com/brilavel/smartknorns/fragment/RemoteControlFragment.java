/*
 * Shows the stored remote controls as a list and lets the user open, shortcut or delete each one.
 * onCreateView opens the FinalDb store, fills adapterList through loadData and wires up the
 * ListView. The same list object backs the adapter, and both listeners index it by position. A tap
 * maps the numeric type code to a control activity and, on first use, saves a ShortCutModel built
 * from getIcon, getRemoteType and getTitle. A long press asks for confirmation, then removes the
 * related shortcuts, sends a delete message over XMPP to the owning device, deletes the record and
 * reloads the list.
 */
package com.brilavel.smartknorns.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.AirControlActivity;
import com.brilavel.smartknorns.activity.AppleTvControlActivity;
import com.brilavel.smartknorns.activity.CurtainControlActivity;
import com.brilavel.smartknorns.activity.GarageControlActivity;
import com.brilavel.smartknorns.activity.GhControlActivity;
import com.brilavel.smartknorns.activity.MiControlActivity;
import com.brilavel.smartknorns.activity.RadioControlActivity;
import com.brilavel.smartknorns.activity.ShowMasterRCActivity;
import com.brilavel.smartknorns.activity.TmallControlActivity;
import com.brilavel.smartknorns.activity.TvControlActivity;
import com.brilavel.smartknorns.adapter.RemoteControlAdapter;
import com.brilavel.smartknorns.base.BaseFragment;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class RemoteControlFragment extends BaseFragment {

	private RemoteControlAdapter adapter;
	private Context context = null;
	/**
	 * Rows built by loadData, each a map with keys id, dname, deviceName, mac, text, image and
	 * type. The list is cleared and refilled in place, so the adapter, which holds this same list,
	 * sees new rows after notifyDataSetChanged.
	 */
	List<Map<String, Object>> adapterList = new ArrayList<Map<String, Object>>();
	/**
	 * Created in onCreateView, so loadData and both listeners rely on onCreateView having run
	 * first.
	 */
	FinalDb db;

	/**
	 * Called when a fragment will be displayed
	 */
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		db = FinalDb.create(getActivity());
		context = getActivity();
		// Runs before the adapter is built, so the first layout already has rows.
		loadData();

		View view = inflator.inflate(R.layout.remotecontrol_list, container,
				false);
		ListView devicelist = (ListView) view
				.findViewById(R.id.devicelist);
		// This label is added to the list's parent and registered as the empty view, so it appears
		// in place of the list only when adapterList has no rows. It starts as GONE so it stays
		// hidden until the list decides.
		TextView lable = new TextView(getActivity());
		lable.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		lable.setText(getActivity().getResources().getString(
				R.string.buy_install_appropriate_1521));
		lable.setGravity(Gravity.CENTER);
		lable.setVisibility(View.GONE);
		((ViewGroup) devicelist.getParent()).addView(lable);
		devicelist.setEmptyView(lable);
		adapter = new RemoteControlAdapter(context, adapterList);
		// The handler reads the row at position from adapterList, so the adapter and this list
		// must keep the same order.
		devicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				// type is stored as a number in the row map and parsed back from its string form.
				// Values 1 to 10 select an activity; any other value leaves intent null and
				// nothing is started.
				int type = Integer.parseInt(adapterList.get(position)
						.get("type").toString());
				if (type == 1) {
					intent = new Intent(context, AirControlActivity.class);

				} else if (type == 2) {
					intent = new Intent(context, TvControlActivity.class);

				} else if (type == 3) {
					intent = new Intent(context, CurtainControlActivity.class);

				} else if (type == 4) {
					intent = new Intent(context, ShowMasterRCActivity.class);

				} else if (type == 5) {
					intent = new Intent(context, TmallControlActivity.class);

				} else if (type == 6) {
					intent = new Intent(context, RadioControlActivity.class);

				} else if (type == 7) {
					intent = new Intent(context, MiControlActivity.class);
				} else if (type == 8) {
					intent = new Intent(context, AppleTvControlActivity.class);
				} else if (type == 9) {
					intent = new Intent(context, GarageControlActivity.class);
				} else if (type == 10) {
					intent = new Intent(context, GhControlActivity.class);
				}
				if (intent != null) {
					// The id is passed as a String extra, so id 7 is sent as "7".
					intent.putExtra("controlId", adapterList.get(position)
							.get("id").toString());
					startActivity(intent);
				}
				// The shortcut step runs even when no activity matched. In that case getIcon,
				// getRemoteType and getTitle all fall back to their TV values.
				int controlID = Integer.parseInt(adapterList.get(position)
						.get("id").toString());

				// Only the first tap on a control creates a shortcut; later taps find it and skip
				// saving. For example, type 3 gives icon home_curtain, shortcut type
				// "curtainRemoteControl" and the curtain_control title.
				if (!RemoteControlDao
						.isExistShortcut(getActivity(), controlID)) {
					ShortCutModel shortcut = new ShortCutModel();
					shortcut.setIcon(getIcon(type));
					shortcut.setIsOn("on");
					shortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
					shortcut.setOrderNo(0);
					shortcut.setRelatedid(controlID);
					shortcut.setShortcutType(getRemoteType(type));
					shortcut.setTitle(getTitle(type));
					shortcut.setDeviceTitle(adapterList.get(position)
							.get("deviceName") + "");
					shortcut.setPluginType("other");
					db.save(shortcut);
				}

			}

		});

		devicelist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					final View view, final int position, long id) {

				// controlId is captured as final so the confirm handler can use the pressed row's
				// id.
				final int controlId = Integer.parseInt(adapterList.get(position)
						.get("id").toString());
				final String cur_mac = adapterList.get(position).get("mac")
						.toString();
				final String dname = adapterList.get(position).get("dname")
						.toString();
				AlertDialog dlg = new AlertDialog.Builder(
						new ContextThemeWrapper(context,
								R.style.MaterialDesign))
						.setTitle(
								getActivity().getResources().getString(
										R.string.confirm_title))
						.setMessage(
								getActivity()
										.getResources()
										.getString(
												R.string.delete_selected_devices_1312))
						.setPositiveButton(
								getActivity().getResources().getString(
										R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// Order matters: shortcuts are deleted first, then the
										// record is read for emitDelete. emitDelete needs its mac,
										// port and dname, which would be gone after deleteById.
										ShortcutDao
												.deleteShortcutByControlId(
														context, controlId);
										RemoteControlModel remoteControl = RemoteControlDao
												.getControlById(getActivity(),
														controlId);
										emitDelete(remoteControl);

										db.deleteById(RemoteControlModel.class,
												controlId);
										// loadData refills the shared list, and
										// notifyDataSetChanged then redraws it; without that call
										// the removed row would stay on screen.
										loadData();
										adapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel), null)
						.show();

				// Returning true consumes the long press, so the item click handler does not also
				// run.
				return true;
			}
		});
		devicelist.setAdapter(adapter);
		return view;
	}

	/**
	 * Maps the type code to a localized title using the same 1 to 10 codes as the click handler;
	 * any other code yields the TV title.
	 */
	public String getTitle(int type) {
		if (type == 1) {
			return getResources().getString(R.string.air_control);
		} else if (type == 2) {
			return getResources().getString(R.string.tv_control);
		} else if (type == 3) {
			return getResources().getString(R.string.curtain_control);
		} else if (type == 4) {
			return getResources().getString(R.string.universal_control);
		} else if (type == 5) {
			return getResources().getString(R.string.tmall_control);
		} else if (type == 6) {
			return getResources().getString(R.string.radio_control);
		} else if (type == 7) {
			return getResources().getString(R.string.mi_control);
		} else if (type == 8) {
			return getResources().getString(R.string.apple_tv_control);
		} else if (type == 9) {
			return getResources().getString(R.string.garage_control);
		} else if (type == 10) {
			return getResources().getString(R.string.gh_control);
		} else {
			return getResources().getString(R.string.tv_control);
		}
	}

	/**
	 * Tells the device that owns a control to delete it. It looks up the device by the control's
	 * mac and returns without sending anything when no matching device is stored.
	 */
	public void emitDelete(RemoteControlModel remoteControl) {
		DeviceModel ddtemp = DeviceDao.getDeviceByMac(getActivity(),
				remoteControl.getMac());
		if (ddtemp == null) {
			return;
		}
		// uid is the string from NetUtil.getMacAddress with colons replaced by dashes and
		// lowercased, so "AA:BB" becomes "aa-bb".
		String uid = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase();
		// The recipient is the control's mac at the XMPP server address. The body joins fields
		// with % and the operate part with #, giving
		// wan_phone%uid%password%operate#port#delete#dname%uart.
		String xmppto = remoteControl.getMac() + "@" + CommonMap.XMPPSERVERADDRESS;
		String xmppmsg = "wan_phone" + "%" + uid + "%" + ddtemp.getPassword()
				+ "%" + "operate" + "#" + remoteControl.getPort() + "#"
				+ "delete" + "#" + remoteControl.getDname() + "%uart";
		XMPPUtil.getInstance(getActivity()).sendEncodeMessage(xmppto, xmppmsg,
				getActivity(), new Handler(), uid, ddtemp, "",
				new MinaHandler());
	}

	/**
	 * Rebuilds adapterList from every stored RemoteControlModel except type 11, pairing each one
	 * with the name of the device whose mac matches. It clears the list first, so repeated calls
	 * do not duplicate rows.
	 */
	private void loadData() {

		adapterList.clear();
		List<RemoteControlModel> remoteControlList = db
				.findAll(RemoteControlModel.class);
		List<DeviceModel> deviceModelList=db.findAll(DeviceModel.class);
		for (RemoteControlModel item : remoteControlList) {
			if(item.getType()==11)
			{
				continue;
			}
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("id", item.getId());
			listItem.put("dname", item.getDname());
			// Falls back to the smartPlug string when no stored device has the control's mac; the
			// inner loop stops at the first match.
			String deviceNanme=getResources().getString(R.string.smartPlug);
			for(DeviceModel deviceModel:deviceModelList)
			{
				if(deviceModel.getMac().equals(item.getMac()))
				{
					deviceNanme=deviceModel.getName();
					break;
				}
			}
			listItem.put("deviceName", deviceNanme);
			listItem.put("mac", item.getMac());
			listItem.put("text", item.getName());
			listItem.put("image", item.getPhoto());
			listItem.put("type", item.getType());
			adapterList.add(listItem);
		}

	}

	public void showSwitch(DeviceModel deviceModel) {
	}

	public void doReceive(Intent intent) {
	}

	/**
	 * Returns the drawable id saved as the shortcut icon for a type code; codes outside 1 to 10
	 * get the TV icon.
	 */
	public int getIcon(int type) {

		if (type == 1) {
			return R.drawable.home_aircondition_icon;
		} else if (type == 2) {
			return R.drawable.home_tvrc_icon;
		} else if (type == 3) {
			return R.drawable.home_curtain;
		} else if (type == 4) {
			return R.drawable.home_masterrc_icon;
		} else if (type == 5) {
			return 1;
		} else if (type == 6) {
			return R.drawable.home_stereo_icon;
		} else if (type == 7) {
			return R.drawable.home_mirc_icon;
		} else if (type == 8) {
			return R.drawable.home_appletvrc_icon;
		} else if (type == 9) {
			return R.drawable.home_garage;
		} else if (type == 10) {
			return R.drawable.home_gh;
		}
		return R.drawable.home_tvrc_icon;
	}

	/**
	 * Gives the shortcut type string saved with each shortcut. Unmatched codes fall back to
	 * "tvRemoteControl", in line with the fallbacks in getTitle and getIcon.
	 */
	public String getRemoteType(int type) {
		if (type == 1) {
			return "airRemoteControl";
		} else if (type == 2) {
			return "tvRemoteControl";
		} else if (type == 3) {
			return "curtainRemoteControl";
		} else if (type == 4) {
			return "universalRemoteControl";
		} else if (type == 5) {
			return "tmallRemoteControl";
		} else if (type == 6) {
			return "radioRemoteControl";
		} else if (type == 7) {
			return "miRemoteControl";
		} else if (type == 8) {
			return "appleRemoteControl";
		} else if (type == 9) {
			return "garageRemoteControl";
		} else if (type == 10) {
			return "ghRemoteControl";
		}
		return "tvRemoteControl";
	}

}
