/*
 * Shows a selectable list for one doorbell setting, chosen by the request extra. The modes are
 * alarm repeat (seven entries, several may be chosen), alarm close (four entries, one chosen), and
 * button sound (the host's custom sounds from DoorbellSoundDao followed by the built-in sound
 * array, one chosen). The starting selection comes from the select_value extra. Item clicks update
 * mListFlag, select_value and mSoundId and refresh the adapter, and in sound mode they also ask
 * the host to play the chosen sound. Back or the header's left button calls save, which returns
 * select_value and select_sound_id with RESULT_OK and finishes.
 */
package com.brilavel.smartknorns.activity.doorbell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.DoorbellSettingAdapter;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DoorbellSoundDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DoorbellSoundModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DoorbellListSettingActivity extends Activity {

	/**
	 * Request codes matched against the request extra; any other value leaves the title and list
	 * data unset.
	 */
	private final static int REQ_ALARM_REPEAT_TO_SETTING = 1010;
	private final static int REQ_ALARM_CLOSE_TO_SETTING = 1011;
	private final static int REQ_BUTTON_TO_SETTING = 1020;

	private String[] mListData;
	private boolean[] mListFlag;
	private int requestCode;
	private RelativeLayout commen_top_bar;	
	private Button commonheaderleftbtn;
	private TextView commonheadertitle;
	private Button commonheaderrightbtn;
	private ListView doorbell_setting_list;
	
	private DoorbellSettingAdapter mSettingAdapter;
	private String select_value;
	private String mSoundId;
	/**
	 * Number of custom sounds at the head of the sound list; positions below it map to custom
	 * sound ids, the rest to built-in ids starting at 1.
	 */
	private int mCustomSoundLength;

	private ArrayList<String> soundListName;
	private ArrayList<DoorbellSoundModel> mCustomSound;
	private String mac;
	private DeviceModel model;//门铃主机对象
	private String phoneMac;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doorbell_list_setting);
		StatusBarUtil.setColor(DoorbellListSettingActivity.this, getResources().getColor(R.color.bamboo_green),77);
		getData();
		initCommonHeader();
		initTopBar();
		initView();
		setListeners();
	}

	@Override
	public void onBackPressed() {
		// save already sets the result and calls finish before the default back handling runs.
		save();
		super.onBackPressed();
	}

	private void getData() {
		Intent intent = getIntent();
		requestCode = intent.getIntExtra("request", 0);
		mac = intent.getStringExtra("mac");
		model = DeviceDao.getDeviceByMac(this, mac);
		phoneMac = NetUtil.getMacAddress(this);
		// Normalised to lowercase, hyphen-separated form for the sender field of the play message.
		phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
		pwd = model.getPassword();
	}
	
	private void initCommonHeader() {

		commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
		commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
		commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
		commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);

	}

	private void initTopBar() {

		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);

		// The left header button saves and closes, like the back key.
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		commonheaderrightbtn.setVisibility(View.INVISIBLE);

	}
	
	private void initView(){
		doorbell_setting_list = (ListView)findViewById(R.id.doorbell_setting_list);
		// selectView fills mListData and mListFlag, which setAdapter needs, so it must run first.
		selectView(requestCode);
		setAdapter();
	}
	
	private void selectView(int request){
		if (request == REQ_ALARM_REPEAT_TO_SETTING) {
			commonheadertitle.setText(getResources().getString(R.string.doorbell_alarm_repeat_setting));
		} else if (request == REQ_ALARM_CLOSE_TO_SETTING) {
			commonheadertitle.setText(getResources().getString(R.string.doorbell_alarm_close_setting2));
		} else if (request == REQ_BUTTON_TO_SETTING) {
			commonheadertitle.setText(getResources().getString(R.string.doorbell_button_setting));
		}
		setListData(request);
	}
	
	private void setListeners(){
		
		doorbell_setting_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Repeat mode toggles the tapped item; the other modes make it the only selection.
				if (requestCode==REQ_ALARM_REPEAT_TO_SETTING) {
					setMoreSelectItem(position);
					setAdapter();
				}else{
					setSelectItem(position);
					setAdapter();
					if (requestCode == REQ_BUTTON_TO_SETTING){
						String soundId = "";
						if (position < mCustomSoundLength){
							soundId = mCustomSound.get(position).getId();
						}else{
							// Built-in sounds are numbered from 1 after the custom ones, e.g. with
							// 2 custom sounds position 3 sends id 2.
							soundId = position - mCustomSoundLength + 1 + "";
						}
						sendPlayVoiceMsg(soundId);
					}
				}
			}
		});
	}
	
	private void save(){
		Intent intent = new Intent();
		intent.putExtra("select_value", select_value);
		intent.putExtra("select_sound_id", mSoundId);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void setListData(int request){
		if (request==REQ_ALARM_REPEAT_TO_SETTING) {
			mListData = new String[]{
					getResources().getString(R.string.doorbell_alarm_repeat4),
					getResources().getString(R.string.doorbell_alarm_repeat5),
					getResources().getString(R.string.doorbell_alarm_repeat6),
					getResources().getString(R.string.doorbell_alarm_repeat7),
					getResources().getString(R.string.doorbell_alarm_repeat8),
					getResources().getString(R.string.doorbell_alarm_repeat9),
					getResources().getString(R.string.doorbell_alarm_repeat10),};

			setMoreSelectFlag();

		} else if(request == REQ_ALARM_CLOSE_TO_SETTING){
			mListData = new String[]{
					getResources().getString(R.string.doorbell_alarm_close0),
					getResources().getString(R.string.doorbell_alarm_close1),
					getResources().getString(R.string.doorbell_alarm_close2),
					getResources().getString(R.string.doorbell_alarm_close3),};
			setSelectFlag();
		}else if(request == REQ_BUTTON_TO_SETTING){
			List<DoorbellSoundModel> doorbellSoundModels = DoorbellSoundDao.findDoorbellSoundByMac(this, mac);
			List<String> soundListName = new ArrayList<>();
			mCustomSound = new ArrayList<>();
			// Custom sounds come first in mListData, so their indices match mCustomSound; built-in
			// names from the doorbell_sounds_list array follow.
			mCustomSoundLength = doorbellSoundModels.size();
			if (doorbellSoundModels != null){
				for (int i = 0; i < mCustomSoundLength; i++) {
					soundListName.add(doorbellSoundModels.get(i).getName());
					mCustomSound.add(doorbellSoundModels.get(i));
				}
			}
			List<String> defaultSound =Arrays.asList(getResources().getStringArray(R.array.doorbell_sounds_list));
			soundListName.addAll(defaultSound);
			mListData = new String[soundListName.size()];
			for (int i = 0; i < soundListName.size(); i++) {
				mListData[i] = soundListName.get(i);
			}
			setSelectFlag();
		}

	}
	
	//设置已经被选中的项目为"true"
	private void setMoreSelectFlag(){
		// select_value is a comma-joined list of labels, so each entry is marked if its text
		// occurs anywhere in it; e.g. "A,C" marks A and C. The doorbell_alarm_repeat1 text marks
		// every entry.
		mListFlag = new boolean[mListData.length];
		select_value = getIntent().getStringExtra("select_value");

		for (int i = 0; i < mListData.length; i++) {
			if (select_value.contains(mListData[i])) {
				mListFlag[i] = true;
			}
			if (getResources().getString(R.string.doorbell_alarm_repeat1).equals(select_value)) {
				mListFlag[i] = true;
			}
		}
	}
	
	private void setSelectFlag(){
		mListFlag = new boolean[mListData.length];
		select_value = getIntent().getStringExtra("select_value");
		// In sound mode the first exact label match is selected and its id derived as in
		// setSelectItem; with no match nothing is selected and mSoundId stays unset.
		if (requestCode == REQ_BUTTON_TO_SETTING){
			for (int i = 0; i < mListData.length; i++) {
				if (select_value.equals(mListData[i])) {
					mListFlag[i] = true;
					if (i > mCustomSoundLength -1){
						mSoundId = i + 1 - mCustomSoundLength + "";
					}else{
						mSoundId = mCustomSound.get(i).getId();
					}
					break;
				}
			}
		}else{
			// The other single-select mode stores the 1-based position as mSoundId.
			for (int i = 0; i < mListData.length; i++) {
				if (select_value.equals(mListData[i])) {
					mListFlag[i] = true;
					mSoundId = (i + 1) +"";
					return;
				}
			}
			// With no match in close mode the second entry is selected by default; mSoundId is not
			// set on this path.
			if (requestCode==REQ_ALARM_CLOSE_TO_SETTING) {
				mListFlag[1] = true;
				select_value = mListData[1];
			}
		}

	}

	/**
	 * 发送网络数据，播放音乐
	 * @param select_sound_id
	 */
	private void sendPlayVoiceMsg(String select_sound_id) {

		// Without a network the preview is skipped silently; the selection itself is still kept.
		if (!NetUtil.isNetConnect()) {
			return ;
		}

		// Format: wan_phone%<phone MAC>%<password>%play#music#<sound id>%doorbell, sent to the
		// host's XMPP address on a Smart2Thread.
		String msg = "wan_phone%" + phoneMac + "%" + pwd + "%play#music#"
				+ select_sound_id + "%" + "doorbell";

		String msgto = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		Smart2Thread smart2Thread = new Smart2Thread(msg, msgto, this, phoneMac, null, model, "", null);
		smart2Thread.start();
	}
	
	private void setAdapter(){
		// The adapter is built once with the mListData and mListFlag arrays; later calls only
		// refresh it, since the click handlers change mListFlag in place.
		if (mSettingAdapter==null) {
			mSettingAdapter = new DoorbellSettingAdapter(this, mListData, mListFlag);
			doorbell_setting_list.setAdapter(mSettingAdapter);
		}else {
			mSettingAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Makes index the only flagged entry and records its label; mSoundId follows the same mapping
	 * as setSelectFlag, e.g. close mode index 2 gives 3.
	 */
	private void setSelectItem(int index) {
		for (int i = 0; i < mListFlag.length; i++) {
			if (i == index) {
				mListFlag[i] = true;
			}else {
				mListFlag[i] = false;
			}
		}
		select_value = mListData[index];
		if (requestCode == REQ_BUTTON_TO_SETTING){
			if (index > mCustomSoundLength -1){
				mSoundId = index + 1 - mCustomSoundLength + "";
			}else{
				mSoundId = mCustomSound.get(index).getId();
			}
		}else{
			mSoundId = (index + 1) + "";
		}
	}
	
	/**
	 * Toggles index, then rebuilds select_value from every flagged label in list order, joined
	 * with commas; with none flagged it is the empty string. mSoundId is not touched.
	 */
	private void setMoreSelectItem(int index){
		if(mListFlag[index]) {
			mListFlag[index] = false;
		}else {
			mListFlag[index] = true;
		}
		
		select_value = "";
		for (int i = 0; i < mListFlag.length; i++) {
			if (mListFlag[i] == true) {
				if ("".equals(select_value)) {
					select_value = mListData[i];
				}else {
					select_value = select_value + "," + mListData[i];
				}
			}
		}
	}
}
