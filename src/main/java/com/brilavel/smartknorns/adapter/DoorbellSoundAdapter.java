/*
 * Lists doorbell sounds as rows that play the sound on tap and open a hidden rename/delete strip.
 * Each row action builds a percent-delimited command string from the phone's hyphenated MAC, the
 * device password and an action on the sound's id. It then starts a Smart2Thread addressed to the
 * device's mac joined with "@" and the CommonMap server address. The device record, its password
 * and the phone MAC are read once in the constructor and shared by every command. The open strip
 * follows each model's clicked flag, which showEditLayout keeps set on at most one row.
 */
package com.brilavel.smartknorns.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DoorbellSoundModel;
import com.brilavel.smartplugcronus.R;

import java.util.List;

public class DoorbellSoundAdapter extends BaseAdapter{

	private static final String TAG = "DoorbellSoundAdapter";
	private Context context;
	/**
	 * Mac of the doorbell device, used both to look up its stored record and to address every
	 * command.
	 */
	private String mac;
	private List<DoorbellSoundModel> data;
	private LayoutInflater mInflater = null;
    private SuperProgressDialog pDialog;
	private String phoneMac;
	private String pwd;
    private DeviceModel model;

    /**
     * Leaves every field null, so getCount and getView need the four-argument constructor.
     */
    public DoorbellSoundAdapter() {
		super();
	}
	
	/**
	 * Requires a device stored under mac, since the password is read from the DeviceDao result
	 * without a check. The phone MAC is normalised, e.g. "AA:BB:CC" becomes "aa-bb-cc", to fit the
	 * command format.
	 */
	public DoorbellSoundAdapter(Context context,List<DoorbellSoundModel> data,String mac,SuperProgressDialog pDialog) {
		super();
		this.context = context;
		this.data = data;
		this.mac = mac;
		this.pDialog = pDialog;
		this.model = DeviceDao.getDeviceByMac(context, mac);
		this.phoneMac = NetUtil.getMacAddress(context);
		this.phoneMac = this.phoneMac.replaceAll(":", "-").toLowerCase();
		this.pwd = model.getPassword();
        this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public DoorbellSoundModel getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first element equal to the item at position, so it equals
		// position unless an earlier element is equal.
		return this.data.indexOf(this.data.get(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Only a fresh row is inflated and has its views cached in a ViewHolder stored as its tag;
		// recycled rows reuse that holder.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.item_doorbell_sound, null);
			holder.name = (TextView)convertView.findViewById(R.id.doorbell_sound_name);
			holder.edit = (TextView)convertView.findViewById(R.id.doorbell_sound_edit);
			holder.doorbell_sound_name_system = (TextView)convertView.findViewById(R.id.doorbell_sound_name_system);
			holder.editName = (ImageButton)convertView.findViewById(R.id.doorbell_sound_edit_img);
			holder.delete = (ImageButton)convertView.findViewById(R.id.doorbell_sound_delete);
			holder.doorbell_sound_layout = (RelativeLayout)convertView.findViewById(R.id.doorbell_sound_layout);
			holder.doorbell_sound_edit_layout = (RelativeLayout)convertView.findViewById(R.id.doorbell_sound_edit_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Listeners are set again on every bind because the position they capture changes when a
		// row is recycled.
		holder.doorbell_sound_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendPlayVoiceMsg(data.get(position));
			}
		});
		
		holder.name.setText(data.get(position).getName());

		holder.editName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditLayout(position);
			}
		});

 		holder.edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editName(data.get(position));
			}
		});
		
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSound(data.get(position));
			}
		});
		
		// Only a row whose clicked flag is set shows the edit strip, and both parts get the gray
		// highlight; other rows are white with the strip gone.
		if(data.get(position).isClicked()){
			holder.doorbell_sound_edit_layout.setVisibility(View.VISIBLE);
			holder.doorbell_sound_edit_layout.setBackgroundColor(context.getResources().getColor(R.color.gray_e));
			holder.doorbell_sound_layout.setBackgroundColor(context.getResources().getColor(R.color.gray_e));
		}else{
			holder.doorbell_sound_edit_layout.setBackgroundColor(Color.WHITE);
			holder.doorbell_sound_layout.setBackgroundColor(Color.WHITE);
			holder.doorbell_sound_edit_layout.setVisibility(View.GONE);
		}
		
		// The rename button is visible either way; the system label shows only for system sounds
		// and otherwise keeps its space (INVISIBLE, not GONE).
		if(data.get(position).isSystem()){
            holder.editName.setVisibility(View.VISIBLE);
			holder.doorbell_sound_name_system.setVisibility(View.VISIBLE);
		}
		else{
            holder.editName.setVisibility(View.VISIBLE);
			holder.doorbell_sound_name_system.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class ViewHolder{
		private TextView name;
		private TextView edit;
		private TextView doorbell_sound_name_system;
		private ImageButton editName;
		private ImageButton delete;
		private RelativeLayout doorbell_sound_layout;
		private RelativeLayout doorbell_sound_edit_layout;
	}
	
	/**
	 * Does nothing without a network. Example: phone MAC aa-bb, password p and sound id 3 give
	 * "wan_phone%aa-bb%p%play#music#3%doorbell".
	 */
	private void sendPlayVoiceMsg(DoorbellSoundModel model){
        if (!NetUtil.isNetConnect()) {
            return;
        }
        String sendString = "wan_phone%" + phoneMac + "%"+pwd+"%"+ "play#music#"+model.getId()+ "%doorbell";
        String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread run = new Smart2Thread(sendString,to,this.context,phoneMac,null,this.model,"", null);
        run.start();
	}

	/**
	 * System sounds only get a toast and nothing is sent. Otherwise the dialog is shown before the
	 * network check, so with no network it stays up until the 5000 ms timeout, which dismisses it
	 * and shows the delete-failed toast.
	 */
	private void deleteSound(DoorbellSoundModel model){
		if(model.isSystem()){
			ToastUtils.showShort(this.context, "系统自带，无法删除");
		}else{
			// Replaces the dialog passed to the constructor, so closeDialog afterwards acts on
			// this one.
			this.pDialog = ShowDialogUtil.showSuperProgressDiaglog(this.context,
                    this.context.getResources().getString(R.string.waiting),
                    this.context.getResources().getString(R.string.loading), 5000, new SuperProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(SuperProgressDialog pDialog) {
                            DoorbellSoundAdapter.this.pDialog.dismiss();
                            ToastUtils.showShort(context, context.getResources().getString(R.string.doorbell_sound_delete_fail));
						}
					});
            if(!NetUtil.isNetConnect()) {
                return;
            }
            String sendString = "wan_phone%" + phoneMac + "%"+pwd+"%"+ "delete#music#"+model.getId()+ "%doorbell";
            String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            // The Handler binds to the calling thread's looper, the UI thread when this runs from
            // a click.
            Smart2Thread runDeleteSound = new Smart2Thread(sendString,to,this.context,phoneMac,new Handler(),this.model,"", null);
            runDeleteSound.start();
		}
	}


	/**
	 * Does nothing when no dialog is set or the current one is already hidden.
	 */
	public void closeDialog(){
		if(this.pDialog != null && this.pDialog.isShowing()){
			this.pDialog.dismiss();
		}
	}

	/**
	 * Toggles position and clears every other row, so at most one strip is open: tapping row 2
	 * while row 0 is open opens 2 and closes 0, and tapping row 2 again closes it. The list is
	 * notified once per item inside the loop.
	 */
	private void showEditLayout(int position) {
		for (int i = 0; i < data.size(); i++) {
			if(i == position){
				if (data.get(i).isClicked()) {
					data.get(i).setClicked(false);
				} else {
					data.get(i).setClicked(true);
				}
			} else{
				data.get(i).setClicked(false);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * System sounds only get a toast. Otherwise the rename dialog receives the current name, the
	 * device mac as title, type "sound" and the sound id.
	 */
	private void editName(DoorbellSoundModel model){
		if(model.isSystem()){
			ToastUtils.showShort(this.context, "系统自带，无法编辑");
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("name", model.getName());
			bundle.putString("title", mac);
			bundle.putString("type", "sound");
			bundle.putString("sound_id", model.getId());
			RenameDialog renameDialog = new RenameDialog(this.context);
			renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
			renameDialog.setBundle(bundle);
			renameDialog.show();
		}
	}
}
