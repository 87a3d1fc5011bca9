/*
 * Binds each timer entry, a map of string keys to values, into a timerlistitem row. When the row's
 * switch is toggled, it turns that into a timer command for the device. A row's on/off state is
 * read from the shared static array isOpen: by row position when the row is drawn, and by the
 * entry's id when it is toggled. A toggle builds the command with getCmd, then sends it by
 * Smart1Thread, by UdpUtil, or through the OnSwitchChangedListener, depending on
 * DataUtil.checkMac, the network state and relayType. handleMessage takes the send result on the
 * handler's thread, closes the loading dialog, and on success stores the last command in
 * DeviceDetailActivity.timeList.
 */
package com.brilavel.smartknorns.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.TimerActivity;
import com.brilavel.smartknorns.cache.TimerCache;
import com.brilavel.smartknorns.commonutil.AsyncImageLoader;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerAdapt extends ArrayAdapter<HashMap<String, Object>>  implements SwitchButton.OnChangedListener,Handler.Callback{
	/** 记录闹钟的开关情况 */
	private static boolean[] isOpen = new boolean[10];
	private  ListView listView;
	private  List<HashMap<String, Object>> datelist;
	private AsyncImageLoader asyncImageLoader;
	private TimerActivity context;
	Drawable tempImage;

	/**
	 * Holds the map of whichever row was bound last; each switch listener uses its own captured
	 * final map instead.
	 */
	private Map commonMap;
	private Handler handler;
	/**
	 * Last command built by a toggle; handleMessage writes it into DeviceDetailActivity.timeList
	 * when a send succeeds.
	 */
	private  String cmd;
	private SuperProgressDialog myDialog;
	/**
	 * Id of the entry toggled last, used by handleMessage as the timeList slot.
	 */
	private int index;
	private String mac,pwd;
	/**
	 * Set to true on every toggle; this class never clears it.
	 */
	public static boolean isSwitchClick;
	private  boolean isDirect;
	private String userip;
	private  String relayType;

	private OnSwitchChangedListener onSwitchChangedListener;

	// 定义接口
	public interface OnSwitchChangedListener {
		/**
		 * Receives the rewritten relay message, the toggled entry's id and the unrewritten
		 * command.
		 */
		void onChanged(String message, int index, String cmd);
	}


	public void setOnSwitchChangedListener(
			OnSwitchChangedListener onSwitchChangedListener) {
		this.onSwitchChangedListener = onSwitchChangedListener;
	}

	/**
	 * Resource id 0 is passed because getView inflates its own layout; Handler(this) binds to the
	 * constructing thread's looper, so send results arrive in handleMessage on that thread.
	 */
	public TimerAdapt(TimerActivity context,  ArrayList<HashMap<String, Object>> list,
			ListView listview, boolean[] open,String mac,String pwd,boolean isDirect,String userip, String relayType) {
		super(context, 0, list);
		listView = listview;
		datelist = list;
		asyncImageLoader = new AsyncImageLoader();
		this.context = context;
		isOpen = open;
		handler = new Handler(this);
		this.mac=mac;
		this.pwd=pwd;
		this.isDirect = isDirect;
		this.userip = userip;
		this.relayType = relayType;

	}

	/**
	 * 设置开关的状态
	 * 
	 * @param open
	 */
	public static void setIsOpen(boolean[] open) {
		isOpen = open;
	}

	/**
	 * The URL tag lets the load callback find the view through the ListView; if the row was
	 * recycled and re-tagged with another URL, findViewWithTag returns null and the drawable is
	 * dropped.
	 */
	public void setImgWithUrl(ImageView view, String url) {
		view.setTag(url);
		asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) this.getContext();

		// Inflate the views from XML
		View rowView = convertView;
		TimerCache viewCache = null;
		// New rows get a TimerCache stored as their tag; recycled rows reuse it and skip the
		// findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.timerlistitem, null);
			viewCache = new TimerCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (TimerCache) rowView.getTag();
		}
		// 获取一个视图中各个显示子元素的引用
		final Map commonMap = this.getItem(position);
		this.commonMap = commonMap;
		TextView onTime = viewCache.getOnTime();
		TextView close_realtime = viewCache.getClose_realtime();
		TextView open_realtime = viewCache.getOpen_realtime();
		TextView offTime = viewCache.getOffTime();
		final TextView repeatDate = viewCache.getRepeat_date();
		TextView repeat_date_index = viewCache.getRepeat_date_index();
		final TextView timerid = viewCache.getTimerid();
		final TextView openen = viewCache.getOpenen();
		final TextView closeen = viewCache.getCloseen();
		final SwitchButton state = viewCache.getTimeset_en();

		 // Throws NumberFormatException if the entry has no "id", because the key then
		 // concatenates to "null".
		 final  Integer idint = Integer.parseInt(commonMap.get("id") + "");
		
		 close_realtime.setText(TimerUtil.getTime(commonMap.get("close_realtime") + ""));
		 open_realtime.setText(TimerUtil.getTime(commonMap.get("open_realtime") + ""));
		onTime.setText(TimerUtil.getTime(commonMap.get("OnTime") + ""));
		offTime.setText(TimerUtil.getTime(commonMap.get("offTime") + ""));
		timerid.setText(commonMap.get("timerid") + "");
		
		openen.setText(commonMap.get("itemInfo_opentime_en") + "");
		closeen.setText(commonMap.get("itemInfo_closetime_en") + "");
		
		// Both the display text and the index text come from the same "repart_data" value.
		repeatDate.setText(TimerUtil.getRepart(commonMap.get("repart_data")+"").getShowStr());
		repeat_date_index.setText(TimerUtil.getRepart(commonMap.get("repart_data")+"").getIndexStr());
		state.setChecked(isOpen[position]);
		state.setOnChangedListener(new SwitchButton.OnChangedListener() {

			@Override
			public void OnChanged(SwitchButton chkSwitch, boolean checkState) {
				isSwitchClick = true;
				index = idint;
				// The new switch state is stored under the entry's id, not its list position.
				isOpen[idint] = state.getChecked();

				cmd = getCmd(commonMap.get("open_realtime") + "", commonMap .get("close_realtime") + "", commonMap.get("timerid") + "", commonMap.get("repart_data") + "",isOpen[idint],  openen.getText() + "", closeen.getText()+"",mac);

				// Confirmation string expected with the reply, e.g.
				// "wan_phone%<mac>%<pwd>%confirm#".
				String comfirm = "wan_phone%"+mac+"%"+pwd+"%confirm#";		
				// When checkMac returns 1: a 5000 ms loading dialog is shown unless one is already
				// up, then the command goes out on port 45398 with the confirm string and "%timer"
				// tag.
				if(DataUtil.checkMac(mac)==1){							
                if (myDialog == null || !myDialog.isShowing()) {
					myDialog = ShowDialogUtil.showLoadingDialog(context,
							5000);

				}	
				new Smart1Thread(cmd,comfirm,"%timer",handler, 45398, isDirect, context).start();					
				}else{
					if(NetUtil.isNetConnect()){
						// The activity's deleteTimer runs first, with the same fields and the
						// current dialog, before the command is rebuilt below.
						context.deleteTimer(commonMap.get("open_realtime") + "", commonMap .get("close_realtime") + "", commonMap.get("timerid") + "", commonMap.get("repart_data") + "", isOpen[idint], openen.getText() + "", closeen.getText()+"",mac,myDialog);

						// Phone MAC in lowercase dash form, e.g. "AA:BB:CC" becomes "aa-bb-cc";
						// used instead of the device mac for non-group types.
						String ddd = NetUtil.getMacAddress(context).replaceAll(":", "-").toLowerCase();

							// Group relay types keep the device mac, switch the prefix to
							// lan_phone and send over UDP.
							if("klightgroup".equals(relayType) || "kbulbgroup".equals(relayType) || "kbulbgroup".equals(relayType)) {
									cmd = getCmd("" + commonMap.get("open_realtime"), "" + commonMap.get("close_realtime"), "" + commonMap.get("timerid"), "" + commonMap.get("repart_data"), isOpen[idint], "" + openen.getText(), "" + closeen.getText(), mac);
						cmd = cmd.replace("wan_phone","lan_phone");
						new UdpUtil(cmd,context,"timer",handler,mac);
							}else{
								cmd = getCmd("" + commonMap.get("open_realtime"), "" + commonMap.get("close_realtime"), "" + commonMap.get("timerid"), "" + commonMap.get("repart_data"), isOpen[idint], "" + openen.getText(), "" + closeen.getText(), ddd);

									// Every "set" becomes "set#relay", so "...#set%timer" turns
									// into "...#set#relay%timer"; "relay" is then swapped for
									// "foxlight" or "usb" for those types.
									String message = cmd.replace("set", "set#relay");
									if ("fox_light".equals(relayType)) {
										message = message.replace("relay", "foxlight");
									} else if ("fox_usb".equals(relayType)) {
										message = message.replace("relay", "usb");
									}
									LogUtil.logMsg(context, "deleteTimer== message = " + message);
									if (onSwitchChangedListener != null)
										onSwitchChangedListener.onChanged(message, index, cmd);
							}
					}else{
						// A new dialog is created whenever none is showing; handleMessage
						// dismisses it.
						if (myDialog == null || !myDialog.isShowing()) {
							myDialog = ShowDialogUtil.showLoadingDialog(context,
									5000);

						}
						// Offline path: it sends the command built from the device mac with
						// "set#relay", no confirm string or tag, and addressed with userip.
						LogUtil.logMsg(context,"deleteTimer== message2 = "+cmd.replace("set", "set#relay"));
						new Smart1Thread(cmd.replace("set", "set#relay"),"","",handler, 45398, isDirect, context, userip).start();
					}
				}
			}
		});
		// For any id other than 111, the switch is set again from isOpen at the id, overriding the
		// position-based value set above.
		if (idint != 111) {
			if (isOpen[idint] == true) {
				state.setChecked(true);
			} else
				state.setChecked(false);
		}

		return rowView;
	}

	/**
	 * Example: timerId 3, checked, open "0800" with flag "1", close "1800" with flag "1", repart
	 * "0111110" gives "wan_phone%<dddd>%<pwd>%alarm#3#y#0800#1#1800#1#0111110#set%timer".
	 */
	private String getCmd(String dateTex, String dateTex2, String timerId, String repart, boolean checked, String itemInfo_opentime_en,String itemInfo_closetime_en,String dddd) {
		String cmd = "alarm#" + timerId + "#" + ((checked) ? "y" : "n") + "#"
				+ dateTex + "#" +itemInfo_opentime_en+"#" + dateTex2 + "#" + itemInfo_closetime_en+"#"+repart + "#";
		cmd = "wan_phone%"+dddd+"%"+pwd+"%"+cmd+"set%timer";

		return cmd;

	}
	/**
	 * arg1 111 means the send succeeded and 112 means timeout; any other value is only logged.
	 * Returning false lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		LogUtil.logMsg(context, "time== bsgMsg = " + msg.obj);
		switch (msg.arg1) {
		case 111:
			if (myDialog != null)
				myDialog.dismiss();
			// The command is recorded at the id of the last toggle, so a later toggle before the
			// reply moves the slot.
			DeviceDetailActivity.timeList[index] = cmd;

			break;
		case 112://time out
			if (myDialog != null)
				myDialog.dismiss();
			Toast.makeText(context, context.getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
			break;
		}

		return false;
	}
	/**
	 * Left empty; each row registers its own listener in getView.
	 */
	@Override
	public void OnChanged(SwitchButton chkSwitch, boolean checkState) {

	}
}
