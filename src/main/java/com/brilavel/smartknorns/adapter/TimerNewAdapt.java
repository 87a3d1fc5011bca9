/*
 * Shows a list of TimerModel entries in timerlistitem rows and sends a timer-set command over
 * Smart2Thread when a row's switch is flipped. The constructor loads the device record by mac for
 * its password and converts the phone's MAC to lowercase dash form; both go into each command
 * built by CommandUtils.buildTimerSetCmd. A flip first updates the entry in the shared list, then
 * wraps the whole list with the node short address in a new DeviceInfoModel. Switching off needs a
 * network and shows a progress dialog that cancelDialog closes. Switching on sends at once and
 * opens TimerSettingNewActivity in update mode for that position.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.TimerSettingNewActivity;
import com.brilavel.smartknorns.commonutil.CommandUtils;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartplugcronus.R;

import java.util.List;

public class TimerNewAdapt extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference, so setEnable in a row listener also changes the caller's list.
	 */
	private List<TimerModel> data;
	private Context context;
	private String mac;
	private String phoneMac;
	private DeviceModel model;
	private String psd;
	private DeviceInfoModel deviceInfoModel;
	private String nodeShortAddress;
	private SuperProgressDialog myDialog;
	private DeviceNodeModel deviceNode;
	public TimerNewAdapt(Context context, List<TimerModel> data,
			DeviceInfoModel deviceInfoModel,String mac,String nodeShortAddress,
			DeviceNodeModel deviceNode) {
		this.context = context;
		this.data = data;
		this.mac = mac;
		this.mInflater = LayoutInflater.from(this.context);
		phoneMac = NetUtil.getMacAddress(context);
		// Colons become dashes and letters are lowercased, e.g. "AA:BB:CC" becomes "aa-bb-cc".
		phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
		// A device with this mac must exist in DeviceDao, since its password is read right away.
		model = DeviceDao.getDeviceByMac(context, mac);
		psd = model.getPassword();
		this.deviceInfoModel = deviceInfoModel;
		this.nodeShortAddress = nodeShortAddress;
		this.deviceNode = deviceNode;
	}

	public int getCount() {
		return data.size();
	}

	public TimerModel getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// indexOf returns the first equal element, so entries that compare equal share the lower
		// id.
		return data.indexOf(getItem(position));
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.timerlistitem, null);
			holder.open_time = (TextView) convertView.findViewById(R.id.open_time);
			holder.close_time = (TextView) convertView.findViewById(R.id.close_time);
			holder.repeat_date = (TextView) convertView.findViewById(R.id.repeat_date);
			holder.timer_list_en = (SwitchButton) convertView.findViewById(R.id.timerlist_en);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TimerModel model = data.get(position);
		holder.timer_list_en.setChecked(model.isEnable());
		if (model.isOpenEnable()) {
			// Characters 11 to 15 are the HH:mm part of a "yyyy-MM-dd HH:mm:ss" value, e.g. "...
			// 08:30:00" shows "08:30"; shorter strings throw.
			holder.open_time.setText(data.get(position).getOpenTime().substring(11, 16));
		} else {
			holder.open_time.setText("--:--");
		}

		if (model.isCloseEnable()) {
			holder.close_time.setText(data.get(position).getCloseTime().substring(11, 16));
		} else {
			holder.close_time.setText("--:--");
		}

		holder.repeat_date.setText(TimerUtil.getRepart(model.getWeek()).getShowStr());
		holder.timer_list_en.setOnChangedListener(new SwitchButton.OnChangedListener() {
			
			@Override
			public void OnChanged(SwitchButton chkSwitch, boolean checkState) {
				// The list is changed before anything is sent, so the row shows the new state even
				// if the send fails.
				data.get(position).setEnable(checkState);
				DeviceInfoModel newDeviceInfoModel = new DeviceInfoModel();
				// The whole list is sent; the position tells buildTimerSetCmd which entry changed.
				newDeviceInfoModel.setTimingList(data);
				newDeviceInfoModel.setNodeShortAddress(nodeShortAddress);
				if (checkState == false) {
					// Turning off sends only when the network is connected; with none, the local
					// model and the switch are put back on and the user is told.
					if (NetUtil.isNetConnect()) {
						// The dialog times out after 5000 ms with a toast; otherwise cancelDialog
						// closes it.
						myDialog = ShowDialogUtil.showSuperProgressDiaglog(context, context.getResources().getString(R.string.waiting), context.getResources().getString(R.string.saving), 5000, new SuperProgressDialog.OnTimeOutListener() {
							
							@Override
							public void onTimeOut(SuperProgressDialog dialog) {
								ToastUtils.showShort(context, context.getResources().getString(R.string.timeout));
							}
						});
						// XMPP address of the device, mac at the configured server.
						String to = mac+"@"+CommonMap.XMPPSERVERADDRESS;
						String cmd = CommandUtils.buildTimerSetCmd(deviceNode.getNodeType(), newDeviceInfoModel,position,phoneMac, psd);
						Smart2Thread thread = new Smart2Thread(cmd, to,context,phoneMac,null,TimerNewAdapt.this.model,"",null);
						thread.start();
					} else {
						// Puts the entry and switch back on, since the off command could not be
						// sent.
						data.get(position).setEnable(true);
						chkSwitch.setChecked(true);
						ToastUtils.showShort(context, context.getResources().getString(R.string.network_is_not_available_1276));
					}
				}else {
					// Switching on skips the network check and dialog.
					String to = mac+"@"+CommonMap.XMPPSERVERADDRESS;
					String cmd = CommandUtils.buildTimerSetCmd(deviceNode.getNodeType(), newDeviceInfoModel,position,phoneMac, psd);
					Smart2Thread thread = new Smart2Thread(cmd, to,context,phoneMac,null,TimerNewAdapt.this.model,"",null);
					thread.start();
					Intent intent=new Intent(context,TimerSettingNewActivity.class);
					Bundle b=new Bundle();
					b.putString("mac",mac);
					b.putString("pwd", psd);
					b.putString("nodeShortAddress", nodeShortAddress);
					b.putString("flag","update");
					b.putInt("index",position);
					// The constructor's deviceInfoModel is passed, not the newly built one.
					b.putSerializable("deviceInfoModel", deviceInfoModel);
					intent.putExtras(b);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	/**
	 * Safe to call when no dialog was ever shown.
	 */
	public void cancelDialog(){
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
	}

	private static class ViewHolder {
		private TextView open_time, close_time, repeat_date;
		private SwitchButton timer_list_en;
	}

	
}
