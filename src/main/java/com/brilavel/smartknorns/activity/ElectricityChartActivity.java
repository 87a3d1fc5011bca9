/*
 * Shows a smart plug's energy figures: a monthly consumption list and bar chart, and the day's
 * power curve with the current wattage. onCreate reads mac and pwd from the intent extras and
 * sends an energy query and a daily-power query through Smart2Thread. Replies arrive through
 * doReceive, XmppConnectionEvent or receiveMsg, and all of them go to doReceviMsg. That method
 * sorts each reply by its ending and posts messages to the Handler, whose handleMessage updates
 * the text views. Between onResume and onPause a Timer makes handleMessage send a power check
 * every 10 seconds, over WAN or LAN.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.HorizontalListViewAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.HMTitleUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.PhoneInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.HorizontalListView;
import com.brilavel.smartknorns.component.PowerLineView;
import com.brilavel.smartknorns.component.SuperPowerBarChart;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

public class ElectricityChartActivity extends RootActivity implements View.OnClickListener, Handler.Callback,MinaListener,MinaResponseTimeOutListener {

	private SuperPowerBarChart electrict_chat;
	
	private PowerLineView power_line;

	/**
	 * electrict_msg keeps the latest full energy_ack reply so the year tab can redraw without a
	 * new query; mac and pwd come from the intent extras and go into every command string.
	 */
	private String electrict_msg,mac,pwd;
	
	/**
	 * Latest power_ack reply; drawLinThread draws the day curve from it and handleMessage reads
	 * the max and min fields from it for message 22.
	 */
	private String power_msg;
	
	private TextView power_min,power_max,now_month,currenttemp,now_power_text,power_clean;

	private RelativeLayout electrict_layout,power_layout;

	private Button year_tab,day_tab;

	/**
	 * nowElectrictUse and time are the current month's value and month number taken from the
	 * energy reply; nowPower is the latest real-time wattage parsed from a push or check reply.
	 */
	private String nowElectrictUse,time,nowPower;
	
	DeviceModel model;
	
	/**
	 * Port handed to Smart1Thread for the LAN power check.
	 */
	int port = 45398;
	
	/**
	 * Set from DataUtil.isDirect for this mac; when true, the periodic check always goes through
	 * Smart1Thread, even with a network connection.
	 */
	private boolean isDirect;
	
	private HorizontalScrollView mainview,power_mainview;
	
	private HorizontalListView electrict_power_list;
	
	private Handler handler;

	private Timer timer;

	private TimerTask task;
	
	private boolean isDrawOK = true;
	
	/**
	 * Tells onRestart which tab to restore.
	 */
	private int currentDataMode = 0;//0,day;1,year
	
	/**
	 * Passed to every Smart2Thread; this activity is its listener, so replies come back through
	 * receiveMsg and timeouts through doWhenTimeOut.
	 */
	private MinaHandler minaHandler;

	/**
	 * Replaced whenever a new progress dialog is shown, so only the most recent dialog can be
	 * dismissed through this field.
	 */
	private SuperProgressDialog myDialog;
	
	/**
	 * Set by initHongMiHeader; when true, each tab switch applies the HMTitleUtil title again.
	 */
	private boolean isHM = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.energy_count);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);
        this.handler = new Handler(this);
        minaHandler = new MinaHandler(this,this);
        // Dismissed by the what 1 message from handleMessage or by doWhenTimeOut; if neither
        // comes, it times out after 10000 ms and only shows a toast.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert),"loading...",10000,new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog superProgressDialog) {
                Toast.makeText(ElectricityChartActivity.this,getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();
            }
        });
        initCommonHeader();
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.device_electrict));
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        // Hides all four chart views before finishing, the same steps onKeyDown takes for the back
        // key.
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                power_layout.setVisibility(android.view.View.GONE);
                power_line.setVisibility(View.GONE);
                electrict_layout.setVisibility(android.view.View.GONE);
    			electrict_chat.setVisibility(android.view.View.GONE);
                finish();
            }
        });
        initView();
        initDate();
        // The tab buttons are only assigned in initView, so their listeners must be set after it
        // runs.
        year_tab.setOnClickListener(this);
        day_tab.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.year_tab:
			currentDataMode = 1;
			// The year tab sends no query; it redraws the bar chart from the cached electrict_msg
			// and dismisses this dialog later in the same call.
			this.myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert),"loading...",40500,new SuperProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(SuperProgressDialog superProgressDialog) {
					Toast.makeText(ElectricityChartActivity.this,getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();
				}
			});
			// The day branch makes day_tab unclickable while it is showing, so here it is
			// re-enabled when the view leaves the day tab.
			day_tab.setClickable(true);
			electrict_layout.setVisibility(android.view.View.VISIBLE);
			electrict_chat.setVisibility(android.view.View.VISIBLE);
			electrict_chat.mDraw(electrict_msg);
			power_layout.setVisibility(android.view.View.GONE);
			power_line.setVisibility(View.GONE);
			if (isHM) {
				HMTitleUtil.setTitle(getResources().getString(R.string.device_electrict), null, null, this);
			}
			year_tab.setTextColor(this.getResources().getColor(xm.com.xmuilibrary.R.color.white));
			year_tab.setBackgroundColor(this.getResources().getColor(R.color.bamboo_green));
			day_tab.setTextColor(this.getResources().getColor(R.color.bamboo_green));
			day_tab.setBackgroundColor(this.getResources().getColor(xm.com.xmuilibrary.R.color.white));
			if (this.myDialog != null) {
				this.myDialog.dismiss();
			}
			break;
		case R.id.day_tab:
			currentDataMode = 0;
			// This dialog stays up until drawLinThread finishes and sends what 1, which
			// handleMessage uses to dismiss it.
			this.myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert),"loading...",40500,new SuperProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(SuperProgressDialog superProgressDialog) {
					Toast.makeText(ElectricityChartActivity.this,getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();
				}
			});
			day_tab.setClickable(false);
			electrict_layout.setVisibility(android.view.View.GONE);
			electrict_chat.setVisibility(android.view.View.GONE);
			power_layout.setVisibility(android.view.View.VISIBLE);
			power_line.setVisibility(View.VISIBLE);
			if (isHM) {
				HMTitleUtil.setTitle(getResources().getString(R.string.device_electrict), null, null, this);
			}
			year_tab.setTextColor(this.getResources().getColor(R.color.bamboo_green));
			day_tab.setTextColor(this.getResources().getColor(xm.com.xmuilibrary.R.color.white));
			year_tab.setBackgroundColor(this.getResources().getColor(xm.com.xmuilibrary.R.color.white));
			day_tab.setBackgroundColor(this.getResources().getColor(R.color.bamboo_green));
			// Drawing runs on its own thread because each failed attempt sleeps for a second
			// before retrying.
			new drawLinThread().start();
			break;
		case R.id.power_clean:
			// The clear request is only sent after the user confirms in the AlertUtil dialog.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					myDialog = ShowDialogUtil.showSuperProgressDiaglog(ElectricityChartActivity.this, getResources().getString(R.string.title_alert),"loading...",10000,new SuperProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(SuperProgressDialog superProgressDialog) {
							Toast.makeText(ElectricityChartActivity.this,getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();
						}
					});
					// With mac "A1" and pwd "p" this builds
					// "wan_phone%A1%p%dl_modlue#power#0#energy#0%power_clean".
					String str = "wan_phone" + "%" + mac
							+ "%" + pwd
							+ "%" + "dl_modlue#power#0#energy#0"
							+ "%" + "power_clean";
					// When the power_clean_ack reply arrives, doReceviMsg calls initDate again so
					// both charts reload.
					new Smart2Thread(str, mac + "@powerClean."+CommonMap.XMPPSERVERADDRESS, ElectricityChartActivity.this, null, null, null, "powerClean", minaHandler).start();
				}
			};
			String btn1 = getResources().getString(R.string.prompt);
			String btn2 = getResources().getString(R.string.sure_to_clear_day_records_1225);
			AlertUtil.showDialog(this, btn1, btn2, listener);
			break;
		}
	}

	private void initView() {
		electrict_chat = (SuperPowerBarChart) this.findViewById(R.id.electrict_chat);
		power_line = (PowerLineView) this.findViewById(R.id.power_line);
		LinearLayout.LayoutParams  paramsPower = (LinearLayout.LayoutParams) power_line.getLayoutParams();
		paramsPower.width = this.getResources().getDimensionPixelSize(R.dimen.power_width);
		power_line.setLayoutParams(paramsPower);
		power_mainview = (HorizontalScrollView) this.findViewById(R.id.power_mainview);
		mainview = (HorizontalScrollView) this.findViewById(R.id.mainview);
		electrict_power_list = (HorizontalListView) this.findViewById(R.id.electrict_power_list);
		electrict_layout = (RelativeLayout) this.findViewById(R.id.electrict_layout);
		power_layout = (RelativeLayout) this.findViewById(R.id.power_layout);
		year_tab = (Button) this.findViewById(R.id.year_tab);
		day_tab = (Button) this.findViewById(R.id.day_tab);
		currenttemp = (TextView) this.findViewById(R.id.currenttemp);
		now_month = (TextView) this.findViewById(R.id.now_month);
		power_min = (TextView) this.findViewById(R.id.power_min);
		power_max = (TextView) this.findViewById(R.id.power_max);
		power_clean = (TextView) this.findViewById(R.id.power_clean);
		now_power_text = (TextView) this.findViewById(R.id.now_power_text);
		power_clean.setOnClickListener(this);
	}

	/**
	 * Also called again after power_clean_ack to re-query the data; doReceviMsg handles the two
	 * replies when they end in energy_ack and power_ack.
	 */
	private void initDate() {
		Bundle bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		mac = bundle.getString("mac");
		isDirect = DataUtil.isDirect(ElectricityChartActivity.this, mac);
		model = DeviceDao.getDeviceByMac(this, mac);
		pwd = bundle.getString("pwd");
		// With mac "A1" and pwd "p" this is "wan_phone%A1%p%get_energy%energy".
		String str = "wan_phone%" + mac + "%"
				+ pwd + "%get_energy%energy";
		new Smart2Thread(str, mac+"@queryElectricity."+CommonMap.XMPPSERVERADDRESS, ElectricityChartActivity.this, "", null, null, "queryElectricity", minaHandler).start();
		String powerCmd = "wan_phone%" + mac + "%"
				+ pwd + "%get_power_day%power";
		new Smart2Thread(powerCmd, mac+"@queryElectricity."+CommonMap.XMPPSERVERADDRESS, ElectricityChartActivity.this, null, null, null, "queryElectricity", minaHandler).start();
	}
	
	@Override
	public void doReceive(Intent intent) {
		String bsgMsg = intent.getStringExtra("msgBody");
		doReceviMsg(bsgMsg);
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		String bsgMsg = event.msg;
		doReceviMsg(bsgMsg);
	}


	// 捕获返回键的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The view cleanup and finish happen for the back key only, and the event still goes on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			power_layout.setVisibility(android.view.View.GONE);
			power_line.setVisibility(View.GONE);
			electrict_layout.setVisibility(android.view.View.GONE);
			electrict_chat.setVisibility(android.view.View.GONE);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// In day mode the full tab click runs again, which redraws the curve and resets the tab
		// colours; in year mode only the bar chart is redrawn.
		if (currentDataMode ==0) {
			day_tab.performClick();
		}else {
			electrict_chat.mDraw(electrict_msg);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Posting delays the scroll until after layout; scrollTo clamps to the scrollable range,
		// so with content narrower than 5000 px each view opens at its right end.
		mainview.post(new Runnable() {
            @Override
            public void run() {
                mainview.scrollTo(5000, 0);
            }
        });
		power_mainview.post(new Runnable() {
			@Override
			public void run() {
				power_mainview.scrollTo(5000, 0);
			}
		});
		// A new TimerTask is made on every resume because a TimerTask can be scheduled only once;
		// any old timer is cancelled first, so only one timer posts message 323.
		task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 323;
				handler.sendMessage(msg);
			}
		};
		if (timer != null) {
			timer.cancel();
		}
		int interval = 10;
		timer = new Timer();
		// The first check fires after 10 ms and then every 10 000 ms; the message is handled on
		// the thread that created the Handler in onCreate.
		timer.schedule(task, 10, 1000 * interval);
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public void onPause() {
		super.onPause();
		// Cancelled and cleared so the periodic checks stop while the activity is in the
		// background.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		LogUtil.logMsg(this, "dl== handleMessage bsgMsg = " + msg.obj);
		// Periodic check: the WAN command carries the phone's own MAC but goes to the device's
		// address, while the LAN command carries the device mac and is sent to the stored device
		// IP on port.
		if (msg.what == 323) {
			String cmd = "";
			String currentMac = PhoneInfoUtil.getPhoneMac(this);
			DeviceModel model_temp = DeviceDao.getDeviceByMac(this, mac);
			if (NetUtil.isNetConnect() && !isDirect){
				cmd = "wan_phone" + "%" + currentMac
						+ "%" + pwd
						+ "%" + "check%power";
				new Smart2Thread(cmd, mac+"@"+CommonMap.XMPPSERVERADDRESS, ElectricityChartActivity.this, currentMac, handler, model_temp, "queryElectricity", minaHandler).start();
			} else {
				cmd = "lan_phone" + "%" + mac
						+ "%" + pwd
						+ "%" + "check%power";
				new Smart1Thread(cmd, "", "", handler, port, isDirect, ElectricityChartActivity.this, model_temp.getIp()).start();
			}
			return true;
		}
		
		// what 1 comes from drawLinThread and from power pushes; either one ends the loading
		// dialog.
		if (msg.what==1) {
			if (this.myDialog != null) {
				this.myDialog.dismiss();
			}
		}
		String revicerBsgMsg = ""+msg.obj;
		// The wattage is the third '#' field, cut at the first '%': "x#power#230.5%pack" gives
		// "230.5". drawLinThread sends a null obj, which becomes "null" and is skipped, so that
		// message only dismisses the dialog.
		if (msg.what == 1||msg.arg1== 111) {
			//实时功率反馈
			if (revicerBsgMsg!=null&&!"null".equals(revicerBsgMsg)&&revicerBsgMsg.split("#").length>=3) {
				nowPower = DataUtil.getData(revicerBsgMsg.split("#")[2].split("%")[0],1,"p");
				if (nowPower!=null && !"".equals(nowPower)) {
					now_power_text.setText(nowPower+"w");
				}
			}
			return true;
		}
		// Sent after a power_ack reply; the fifth and sixth '%' fields of power_msg are shown as
		// the maximum and minimum.
		if (msg.what==22) {
			String[] temp = power_msg.split("%");
			power_max.setText(DataUtil.getData(temp[4],1,"p"));
			power_min.setText(DataUtil.getData(temp[5],1,"p"));
		}
		
		
		// arg1 1 is posted by doReceviMsg when it finds the current month; case 111 has no break
		// and continues into case 1.
		switch (msg.arg1) {
            case 111:
                //当前功率
                if (revicerBsgMsg.contains("#power#") && revicerBsgMsg.endsWith("%pack")) {
                    nowPower=""+revicerBsgMsg.split("%pack")[0].split("#")[2];
                }
			case 1:
				//当前月总消耗
				currenttemp.setText(DataUtil.getData(nowElectrictUse, 1, "e"));
				if (time!=null&&!"".equals(time)) {
					now_month.setText("　"+Integer.parseInt(time)+"月");
				}
				break;
		}
		return false;
	}

	@Override
	public void doWhenTimeOut(IoSession ioSession) {
		if (this.myDialog != null) {
			this.myDialog.dismiss();
		}
		Toast.makeText(this, getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();
	}

	@Override
	public void receiveMsg(Object obj) {
		// Posted through the Handler so that doReceviMsg, which changes views, runs on the
		// Handler's thread and not on the caller's thread.
		final String bsgMsg = obj+"";
		handler.post(new Runnable() {
			@Override
			public void run() {
				doReceviMsg(bsgMsg);
			}
		});
	}
	
	/**
	 * Each ending is checked with its own if, so one message is handled by every branch whose test
	 * it passes.
	 */
	private void doReceviMsg(String bsgMsg) {
		LogUtil.logMsg(this, "dl== bsgMsg = " + bsgMsg);

		if (bsgMsg.endsWith("energy_ack")) {
			electrict_msg = bsgMsg;
			Calendar cal=Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH)+1;
			// Both the zero-padded and the plain month form are tried, e.g. "Y-03" and "Y-3" for
			// March of year Y.
			String todayMonth =year+"-"+(month<10?("0"+month):month);
			String todayMonth2 =year+"-"+(month);
			// The fourth '%' field is a '#'-separated list of "year-month&value" entries; the
			// first entry is checked for the current month but is left out of the list.
			String[] list = bsgMsg.split("%")[3].split("#");
			ArrayList<HashMap<String, Object>> List = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < list.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (list[i].contains(todayMonth)||list[i].contains(todayMonth2)) {
					nowElectrictUse = list[i].split("\\&")[1];
					time = list[i].split("\\&")[0].split("-")[1];
					Message msg = Message.obtain();
					msg.arg1 =1;
					handler.sendMessage(msg);
				}
				if (i!=0) {
					String currentYear=list[i].split("-")[0];
					// Only entries from this year or the previous year show their value; older
					// entries are shown as a formatted zero.
					if (currentYear.equals(""+year) ||currentYear.equals(""+(year-1))) {
						map.put("electrict_power_user", ""+DataUtil.getData(list[i].split("\\&")[1],1,"e"));
					}else {
						map.put("electrict_power_user", ""+DataUtil.getData("0.0",1,"e"));
					}
					String month_text= list[i].split("\\&")[0].split("-")[1];
					map.put("electrict_power_mother_text", month_text+"月");
					List.add(map);
				}
			}
			// A new adapter is built for each energy reply, replacing the previous list.
			HorizontalListViewAdapter adapter = new HorizontalListViewAdapter(this, List);
        	adapter.notifyDataSetChanged();
				electrict_power_list.setAdapter(adapter);
		}
		
		//功率统计
		 if (bsgMsg.endsWith("power_ack")) {
			 power_msg = bsgMsg;
			 // The curve is redrawn on a background thread, while message 22 fills in the max and
			 // min labels on the Handler's thread.
			 new drawLinThread().start();
			 Message msg = Message.obtain();
			 msg.what =22;
			 msg.obj = bsgMsg;
			 handler.sendMessage(msg);
		}
		 
		 //收到推送信息
		if(bsgMsg.endsWith("pack")&&bsgMsg.contains("#power#")){
			Message msg = Message.obtain();
            msg.what =1;
            msg.obj = bsgMsg;
            handler.sendMessage(msg);

		}

		
		//清除功率记录反馈
		if (bsgMsg.endsWith("power_clean_ack")) {
			initDate();
			Toast.makeText(this, getResources().getString(R.string.day_records_cleared_1226), Toast.LENGTH_LONG).show();
		}	
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void initHongMiHeader() {
		isHM = HMTitleUtil.setTitle(getResources().getString(R.string.device_electrict), null, null, this);
    }
	
	/**
	 * Tries power_line.mDraw up to five times, one second apart, stopping early on success; it
	 * always ends by sending what 1, which closes the day tab's loading dialog.
	 */
	class drawLinThread extends Thread{
		@Override
		public void run() {
			int count = 0;
			while (count<5) {
				count ++;
				boolean b = power_line.mDraw(ElectricityChartActivity.this, power_msg,"power",DataUtil.getData(nowPower,1,"p"));
				if (b) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Message msg = Message.obtain();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
	
}
