/*
 * Shows a device's current and offered firmware, then runs the upgrade once the user confirms and
 * returns the outcome to the caller through result code 10 or RESULT_OK. For version code 72,
 * DSMControl handles the firmware info, the download and the install. It reports progress as
 * Handler messages, and the install begins after a Bluetooth guide dialog closes. For other codes,
 * UpdateFirewareDetailUtile sends the upgrade over the MinaHandler link. Mina replies, broadcast
 * intents and XMPP events all go through doBack, which turns them into Handler messages and starts
 * a polling timer that queries progress until the device reports ok or gives too many zero
 * readings. A hidden tap gesture on the title fetches a replacement MAC over HTTP and writes it to
 * the device.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.UpdateVer;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.HMTitleUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.UpdateFirewareDetailUtile;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * Implements Handler.Callback so that messages posted by timers, worker threads and DSMControl are
 * all handled in handleMessage on the main thread. The Mina listener interfaces deliver socket
 * replies and timeouts.
 */
public class UpdateFirewareDetailActivity extends RootActivity implements Handler.Callback,MinaListener,MinaResponseTimeOutListener,View.OnClickListener{
	
	private TextView fireware_title;
	private TextView fire_new_version;
	private TextView fire_now_version;
	private TextView device_mac;
	private TextView fire_sm;
	
	private TextView fireware_update_btn;
	private TextView fireware_ignore_btn;
	
	/**
	 * Firmware strings from the launching intent. firewareold may carry a '-' suffix, which is cut
	 * off for display and for the version check on codes other than 72.
	 */
	private String firewareold;
	private String firewarenew;
	private String firewaretitle;
	private String sm;
	private String mac;//设备MAC
	/**
	 * Device password from the stored model; it is placed inside the MAC-change and status-check
	 * commands.
	 */
	private String pwd;
	/**
	 * Type string for the replacement-MAC request, chosen from the version code on the worker
	 * thread.
	 */
	private String macType;
	/**
	 * MAC returned by the HTTP request. It must match the device's reply before it is deleted from
	 * the service.
	 */
	private String newMac;
	/**
	 * Stored record for mac. onCreate assumes the lookup finds one, since its version code picks
	 * icons, timeouts and branches throughout.
	 */
	private DeviceModel dm;
	
	private Handler handler;
	/**
	 * Carries the upgrade command and the status queries. Replies come back through receiveMsg and
	 * timeouts through doWhenTimeOut.
	 */
	private MinaHandler minaHandler;
	/**
	 * Single progress dialog shared by the MAC-change, upgrade and download flows. Each flow
	 * either reuses it or replaces it, and later messages update whichever instance is current.
	 */
	private SuperProgressDialog dialgo;
	
	private boolean isShowIgnore;//是否显示忽略按钮
	private String hardV;//硬件版本
	private boolean isShowPoint;//K2设备固件版本不低于SW_VER6.0
	//固件文件路径
	private String filePath;
	/**
	 * Created only for version code 72, so the install calls in onActivityResult and openBluetooth
	 * depend on that code.
	 */
	private DSMControl mDSMControl;

	/**
	 * Latest firmware info from DSMControl. It stays null until GET_NEW_FIRMWARE_VERSION_SUCCESS
	 * arrives; if the user confirms before then, the no-URL toast is shown.
	 */
	private UpdateVer mUpdateVer;
	/**
	 * Counts taps on the title. The sixth tap opens the MAC replacement prompt, and either answer
	 * resets the count to zero.
	 */
	private int macClickIndex;
	
	/**
	 * True between onStart and onStop. doBack and the timer tasks drop their work while it is
	 * false.
	 */
	private boolean isOpen;
	
	/**
	 * Message codes for doorbell replies posted from doBack; the reply's field 3 is the payload.
	 */
	private static final int MSG_SWITCH_START_VOICE = 0x1474;
	private static final int MSG_SWITCH_BILU_LIGHT = 0x1475;
	/**
	 * Polling timer, created anew for each confirmed upgrade. doBack schedules a repeating task on
	 * it that posts code 333 every second after a 3 s delay.
	 */
	private Timer checkStatusTimer;
	/**
	 * One-shot timer that posts code 555 once the device reports ok. Its delay depends on the
	 * version code.
	 */
	private Timer timer;
	/**
	 * Number of status replies whose state was "0". More than six stops polling with a timeout
	 * toast.
	 */
	private int index_0;
	/**
	 * Set once polling ends, on ok or too many zeros, so that later replies reaching doBack
	 * schedule no further tasks.
	 */
	private boolean isCheckStop;
	@Override
	public void onResume() {
		super.onResume();
		try{
			MobclickAgent.onResume(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onStart() {
		isOpen=true;;
		super.onStart();
	}
	
	protected void onStop() {
		isOpen=false;;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Both timers run on their own threads. They are cancelled here so their tasks cannot post
		// to handler after the activity is destroyed.
		if(checkStatusTimer!=null)
			checkStatusTimer.cancel();
		if(timer!=null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * Compares dotted version strings numerically, part by part, and returns a negative, zero or
	 * positive value like compareTo. Each part keeps only its leading digits, and a missing or
	 * digitless part counts as 0. For example, "5.6" against "5.10" gives 6-10 = -4, "5.6b" equals
	 * "5.6", and "5" equals "5.0".
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceAll("\\D.*", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D.*", "") : "";
			int d = (p.length() == 0 ? 0 : Integer.parseInt(p)) - (q.length() == 0 ? 0 : Integer.parseInt(q));
			if (d != 0) return d;
		}
		return 0;
	}
	
	/**
	 * Reads the firmware details from the intent extras, looks the device up by MAC and fills the
	 * views. For version code 72 it also starts loading the newest firmware info, whose answer
	 * arrives later as a handler message.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fireware_detail);
		StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green), 77);
		
		//添加通用头部
		initCommonHeader();
		commonheadertitle.setText(getResources().getString(R.string.updatefireware_tite));
		commonheaderrightbtn.setVisibility(View.INVISIBLE);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		// The back arrow reports back=no with result code 10, so the caller can tell a plain exit
		// apart from ignore or a finished upgrade.
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("back", "no");
				setResult(10, intent);
				finish();
			}
		});
		
		// Both are created before anything can post to them, because DSMControl and the worker
		// threads below all deliver through handler.
		minaHandler=new MinaHandler(this, this);
		handler=new Handler(this);
		Bundle bundle=new Bundle();
		Intent intent=getIntent();
		// getExtras replaces the empty Bundle created above. The reads below assume the caller
		// supplied these extras, and firewareold must be non-null for the checks that follow.
		bundle=intent.getExtras();
		firewareold = bundle.getString("firewareold");
		firewarenew = bundle.getString("firewarenew");
		isShowIgnore = bundle.getBoolean("isShowIgnore");
		hardV = bundle.getString("hardV");
		sm = bundle.getString("sm");
		firewaretitle=bundle.getString("firewaretitle");
		
		mac=bundle.getString("mac");
		dm=DeviceDao.getDeviceByMac(this, mac);
		if(dm.getVersion()==2){
			// A plain string comparison, so "SW_VER6.1" passes because '1' sorts after '0' at the
			// last character. isShowPoint later selects the update_new6 prompt and lets doBack
			// poll status for code 2.
			if (firewareold.compareTo("SW_VER6.0") >= 0) {
				isShowPoint=true;
			}
		}
		pwd = dm.getPassword();
		fireware_title=(TextView)findViewById(R.id.fireware_title);
		fire_new_version=(TextView)findViewById(R.id.fire_new_version);
		fire_now_version=(TextView)findViewById(R.id.fire_now_version);
		device_mac=(TextView)findViewById(R.id.device_mac);
		device_mac.setText(getResources().getString(R.string.device)+"mac："+mac);
		fire_sm=(TextView)findViewById(R.id.fire_sm);
		fireware_update_btn=(TextView)findViewById(R.id.fireware_update_btn);
		fireware_update_btn.setOnClickListener(this);
		fireware_ignore_btn=(TextView)findViewById(R.id.fireware_ignore_btn);
		fireware_ignore_btn.setOnClickListener(this);
		if(isShowIgnore){
			fireware_ignore_btn.setVisibility(View.VISIBLE);
		}else{
			fireware_ignore_btn.setVisibility(View.GONE);
		}

		// The newest-version answer, if it arrives, comes back as GET_NEW_FIRMWARE_VERSION_SUCCESS
		// and fills mUpdateVer.
		if(dm.getVersion()==72){
			mDSMControl = new DSMControl(this,handler);
			mDSMControl.loadNewestFirewareVersionInfo(dm.getMulIndex());
		}
		
		// Picks the icon drawn above the title from the version code. setBounds is required
		// because setCompoundDrawables draws with whatever bounds the drawable already has.
		// Unlisted codes fall back to ddinfo_3.
		Drawable img;
		Resources res = this.getResources();
		if (dm.getVersion() == 1) {
			img = res.getDrawable(R.drawable.ddinfo_1);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		} else if (dm.getVersion() == 2) {
			img = res.getDrawable(R.drawable.ddinfo_2);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if (dm.getVersion() == 4) {
			img = res.getDrawable(R.drawable.addscene_mini_pro_ico);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if (dm.getVersion() == 5) {
			img = res.getDrawable(R.drawable.home_k2pro);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if (dm.getVersion() == 6) {
			img = res.getDrawable(R.drawable.home_plc);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if (dm.getVersion() == 7) {
			img = res.getDrawable(R.drawable.home_mul);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if (dm.getVersion() == 8) {
			img = res.getDrawable(R.drawable.home_mic_muldevice);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if (dm.getVersion() == 9) {
			img = res.getDrawable(R.drawable.home_fox);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if (dm.getVersion() == 10) {
			img = res.getDrawable(R.drawable.home_povos);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if (dm.getVersion() == 50 || dm.getVersion() == 51) {
			img = res.getDrawable(R.drawable.home_povos);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if(dm.getVersion()==60){
			img = res.getDrawable(R.drawable.home_klight);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if(dm.getVersion()==70){
			img = res.getDrawable(R.drawable.home_snj);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if (dm.getVersion()==71) {
			img = res.getDrawable(R.drawable.home_bottle);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if(dm.getVersion()==61 || dm.getVersion()==62){
			img = res.getDrawable(R.drawable.home_doorbell);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if(dm.getVersion()==72){
			img = res.getDrawable(R.drawable.home_door);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}else if(dm.getVersion()==65){
			img = res.getDrawable(R.drawable.home_kbulb);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		} else {
			img = res.getDrawable(R.drawable.ddinfo_3);
			img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
		}
		fireware_title.setCompoundDrawables(null, img, null, null);
		fireware_title.setText(firewaretitle);
		fire_new_version.setText(firewarenew);
		// Shows only the text before the first '-', so "SW_VER5.4-abc" displays as "SW_VER5.4".
		fire_now_version.setText(firewareold.split("-")[0]);
		// The literal "nothing" from the intent is displayed as empty text.
		if("nothing".equals(sm)){
			sm="";
		}
		fire_sm.setText(sm);
		// Hidden gesture: from the sixth tap on, a confirm dialog offers to replace the device MAC
		// with one fetched over HTTP.
		fireware_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				macClickIndex++;
				if(macClickIndex>5){
					AlertUtil.showDialog(UpdateFirewareDetailActivity.this, getResources().getString(R.string.title_alert),
							getResources().getString(R.string.sure_replace_device_mac_1420), getResources().getString(R.string.confirm), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reuses an existing dialog. Its timeout callback is empty, so only
							// the result paths below close it.
							if(dialgo==null){
								dialgo= ShowDialogUtil.showSuperProgressDiaglog(UpdateFirewareDetailActivity.this, getResources().getString(R.string.title_alert), "waiting...", 60000, new SuperProgressDialog.OnTimeOutListener() {
									@Override
									public void onTimeOut(SuperProgressDialog dialog) {
									}
								});
							}
							dialgo.setCancelable(false);
							
							// Network I/O runs on a worker thread. Failures reach the UI as code
							// 1235 messages, which handleMessage shows as a long toast.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// 版本转换
									if (dm.getVersion() == 2) {
										macType = "k2";
									} else if (dm.getVersion() == 3) {
										macType = "mini";
									} else if (dm.getVersion() == 4) {
										macType = "minipro";
									} else if (dm.getVersion() == 5) {
										macType = "k2pro";
									} else if (dm.getVersion() == 7) {
										macType = "kk-strip";
									} else if (dm.getVersion() == 9) {
										macType = "kit";
									} else if (dm.getVersion() == 50) {
										macType = "humi\t";
									} else {
										if(dialgo!=null){
											dialgo.dismiss();
										}
										Message msg = Message.obtain();
										msg.what = 1235;
										msg.obj = getResources().getString(R.string.unknown_device_type_1421);
										handler.sendMessage(msg);
										return;
									}
									
									newMac = HttpUtil.doGet("http://sparemac.example:8080/sparemac/k.do", "instruction=getMac&devicetype="
											+ macType);
									// A null reply, or one without this fixed prefix, is reported
									// as unable to obtain a MAC.
									if (newMac != null && newMac.startsWith("28-d9-8a-")) {
										// Fields are joined by '%': current MAC, password, new
										// MAC, then the macaddr keyword. handleMessage accepts the
										// device's answer only when arg1 is 111 and the text ends
										// in "%mack".
										String cmd = "lan_phone%" + mac + "%" + pwd
												+ "%" + newMac + "%macaddr";
										Smart1Thread smart1Thread = new Smart1Thread(cmd, "", "", handler, 45398, dm.getIsDirect() != CommonMap.DEVICEISDIRECT_NO, UpdateFirewareDetailActivity.this,
												dm.getIp(), true);
										smart1Thread.start();
									} else {
										if(dialgo!=null){
											dialgo.dismiss();
										}
										Message msg = Message.obtain();
										msg.what = 1235;
										msg.obj = getResources().getString(R.string.unable_obtain_mac_1422);
										handler.sendMessage(msg);
									}

								}
							}).start();
							
							// Reset right after the worker starts, so the next tap sequence begins
							// from zero.
							macClickIndex=0;
						}
						
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							macClickIndex=0;
						}
					});
				}
				
			}
		});
		
	}

	/**
	 * Handles the two buttons. Update checks permission and version, then asks for confirmation;
	 * ignore stores a flag and closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//确定
		case R.id.fireware_update_btn:
			// Devices whose isAuth is "n" may not upgrade. They return before any timer or dialog
			// is set up.
			if("n".equals(dm.getIsAuth())){
				Toast.makeText(UpdateFirewareDetailActivity.this, getResources().getString(R.string.no_access_to_update_1423), Toast.LENGTH_LONG).show();
				return;
			}
			// Version code 72 uses isUpdateVer on the full strings. Other codes compare only the
			// part before '-' using hasNewVersion.
			if(dm.getVersion()==72){
				if(!DataUtil.isUpdateVer(firewareold, firewarenew)){
					Toast.makeText(UpdateFirewareDetailActivity.this, getResources().getString(R.string.update_nonew_version), Toast.LENGTH_LONG).show();
					return;
				}
			}else{
				if(!DataUtil.hasNewVersion(firewareold.split("-")[0],firewarenew,false)){
					Toast.makeText(UpdateFirewareDetailActivity.this, getResources().getString(R.string.update_nonew_version), Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			// Fresh polling state for this attempt: the counter is zeroed, the stop flag cleared,
			// and a new timer replaces any old one. doBack schedules on this timer once the device
			// replies.
			index_0=0;
			isCheckStop=false;
			if(checkStatusTimer!=null)
				checkStatusTimer.cancel();
			checkStatusTimer=new Timer();
			DialogInterface.OnClickListener onclickListener=new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(dialgo!=null){
						dialgo.dismiss();
					}
					// Version code 72 downloads the file itself. An empty URL, including the case
					// where mUpdateVer never arrived, stops with a toast before any download.
					if(dm.getVersion()== 72){
						String downloadUrl = "";
						if(mUpdateVer!=null){
							downloadUrl = mUpdateVer.getAppUrl();
						}
						if("".equals(downloadUrl)){
							showToast(R.string.not_download_firmware_url);
						}else {
							dialgo = ShowDialogUtil.showSuperProgressDiaglog(UpdateFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.update_new6), 65000, new SuperProgressDialog.OnTimeOutListener() {
								@Override
								public void onTimeOut(SuperProgressDialog dialog) {
								}
							});
							//取下载文件名
							String []tmp = downloadUrl.split("/");
							String name = tmp[tmp.length -1];
							LogUtil.logMsg(null,"DeviceInfoActivity 文件名称 name = "+name);
							mDSMControl.downloadNewVersion(downloadUrl,UpdateFirewareDetailActivity.filePath(mac),name);
						}
						// Returning here skips UpdateFirewareDetailUtile, because code 72 installs
						// through DSMControl after the download succeeds.
						return;
					}else if(!firewareold.equals("1.0")&&compareVersion(firewareold.substring(6), "5.6") <= 0 && dm.getVersion() == 2){
						//当前固件5.6以下再发送升级命令
						dialgo=ShowDialogUtil.showSuperProgressDiaglog(UpdateFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(com.velvatec.xiaodi.biz.sdk.R.string.update), 65000, new SuperProgressDialog.OnTimeOutListener() {
							@Override
							public void onTimeOut(SuperProgressDialog dialog) {
							}
						});
						dialgo.setCancelable(false);
					}else if(dm.getVersion() == 2 || dm.getVersion() == 5){
						if(isShowPoint){
							dialgo=ShowDialogUtil.showSuperProgressDiaglog(UpdateFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.update_new6), 65000, new SuperProgressDialog.OnTimeOutListener() {
								@Override
								public void onTimeOut(SuperProgressDialog dialog) {
								}
							});
							dialgo.setCancelable(false);
						}else{
							dialgo=ShowDialogUtil.showSuperProgressDiaglog(UpdateFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.update_new), 65000, new SuperProgressDialog.OnTimeOutListener() {
								@Override
								public void onTimeOut(SuperProgressDialog dialog) {
								}
							});
							dialgo.setCancelable(false);
						}
						
					}else{
						// Every other code gets the generic waiting prompt with a longer 85 s
						// timeout.
						dialgo=ShowDialogUtil.showSuperProgressDiaglog(UpdateFirewareDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.waiting), 85000, new SuperProgressDialog.OnTimeOutListener() {
							@Override
							public void onTimeOut(SuperProgressDialog dialog) {
							}
						});
						dialgo.setCancelable(false);
					}
					
					// All branches other than code 72 end here and send the upgrade through
					// minaHandler. Device replies then flow through doBack.
					UpdateFirewareDetailUtile.updateUtile(UpdateFirewareDetailActivity.this, dm, minaHandler, hardV);
				}
			};
			String title_alert = getResources().getString(R.string.title_alert);
			String update_ts = getResources().getString(R.string.update_ts);
			String update_ts_isok = getResources().getString(R.string.update_ts_isok);
			// The upgrade starts only from this dialog's confirm button. Its message embeds the
			// offered version.
			AlertUtil.showDialog(UpdateFirewareDetailActivity.this, title_alert, update_ts + firewarenew + update_ts_isok, onclickListener);
			
			break;
		//忽略
		case R.id.fireware_ignore_btn:
			// The key combines the device MAC and the offered version, so each offered version
			// gets its own entry. The stored value is false.
			LocalInfoUtil.saveValue(this, "update_device_" + dm.getMac() + firewarenew, "update_device_" + dm.getMac() + firewarenew, false);
			Intent intent = new Intent();
			intent.putExtra("back", "ignore");
			setResult(10, intent);
			finish();
			break;
		}
		
	}

	
	@Override
	public void doWhenTimeOut(IoSession arg0) {
		if (dialgo != null)
			dialgo.dismiss();
		Toast.makeText(this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
	}

	@Override
	public void receiveMsg(Object msg) {
		// Mina replies are converted to strings and take the same doBack path as broadcast and
		// XMPP messages.
		doBack(msg + "");
	}

	@Override
	public void initHongMiHeader() {
		HMTitleUtil.setTitle(getResources().getString(R.string.updatefireware_tite), null, null, this);  
	}

	@Override
	public void doReceive(Intent intent) {
		// Broadcast replies carry their text in the msgBody extra.
		String msgBody = intent.getStringExtra("msgBody");
		doBack(msgBody);
	}
	
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent xce) {
		doBack(xce.msg);
	}

	/**
	 * 处理设备回复的消息
	 */
	private void doBack(final String msgBody) {
		if(!isOpen)
			return;
		// Checked first, so a reply ending in an ack never reaches the polling logic.
		if(msgBody.endsWith("uack") || msgBody.endsWith("blueack")){
			Message msg = Message.obtain();
			msg.what = 3212;
			msg.obj = msgBody;
			handler.sendMessage(msg);
			return;
		}
		if (msgBody.endsWith("doorbell_vack") && msgBody.split("%").length > 4) {
			String []arrayBack = msgBody.split("%");
			if(msgBody.contains("startvoice")){
				Message msg = handler.obtainMessage();
				msg.what = MSG_SWITCH_START_VOICE;
				msg.obj = arrayBack[3];
				handler.sendMessage(msg);
			}else if(msgBody.contains("blueled")){
				Message msg = handler.obtainMessage();		
				msg.what = MSG_SWITCH_BILU_LIGHT;
				msg.obj = arrayBack[3];
				handler.sendMessage(msg);
			}
		} else if (dm.getVersion() == 3 || dm.getVersion() == 4 ||isShowPoint || dm.getVersion() == 5 
				|| dm.getVersion() == 6|| dm.getVersion() == 7
				|| dm.getVersion() == 8
				|| dm.getVersion() == 9 || dm.getVersion() == 50 
				|| dm.getVersion() == 51 || dm.getVersion() == 60||dm.getVersion()==70
				||dm.getVersion()==61||dm.getVersion()==62||dm.getVersion()==71||dm.getVersion()==65) {//mini、新固，明文,4版本,6版本
			if (msgBody.contains("%check#")) {//固件版本
				Message msg = new Message();
				msg.what = 444;
				msg.obj = msgBody;
				handler.sendMessage(msg);
			}else{//开始定时器
				TimerTask timertask=new TimerTask() {
					@Override
					public void run() {
						if(isOpen){
							Message msg = new Message();
							msg.what = 333;
							handler.sendMessage(msg);
						}
					}
				};
				// Skipped once polling has stopped, or before any upgrade has created the timer.
				// Until then, each qualifying reply adds another repeating task to the same timer.
				if(checkStatusTimer!=null&&!isCheckStop)
					checkStatusTimer.schedule(timertask, 3000, 1000);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		String  backMsg = msg.obj+"";
		LogUtil.logMsg(this, "==========backMsg===" + backMsg);
		// Any message whose text ends in "uack" counts as an ack, whatever its code. The handler
		// only closes the dialog.
		if(msg.what==3212 || backMsg.endsWith("uack")){//收到升级应答
			if (dialgo != null){
				dialgo.dismiss();
			}
			String ack[] = backMsg.split("%");
			if (ack.length == 5) {
				if (ack[1].equals(mac)) {
					
				}
			}
			return true;
		}
		if(msg.what==1235){//修改mac返回结果
			Toast.makeText(this, backMsg, Toast.LENGTH_LONG).show();
			return false;
		}
		// Field 3 of the reply is the MAC the device now reports. It must equal newMac before the
		// fetched MAC is deleted from the service.
		if(msg.arg1==111 && backMsg.endsWith("%mack")){//获取到新mac
			macClickIndex=0;
			String mac=backMsg.split("%")[3];
			// Only the tap flow sets newMac, so a reply without a prior fetch ends with the error
			// toast.
			if(newMac==null||"".equals(newMac)){
				Toast.makeText(this, getResources().getString(R.string.new_mac_error_1426), Toast.LENGTH_LONG).show();
				return false;
			}
			if(mac.equals(newMac)){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Runs on a worker thread. Only the literal "success" counts; any other
						// answer reports a delete error and leaves the dialog open.
						String delRsult=HttpUtil.doGet("http://sparemac.example:8080/sparemac/k.do"
								, "instruction=deleteMac&devicemac=" + newMac);

						if ("success".equals(delRsult)) {
							if(dialgo!=null){
								dialgo.dismiss();
							}
							Message msg = Message.obtain();
							msg.what = 1235;
							msg.obj =getResources().getString(R.string.replace_success_1425) ;
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 1235;
							msg.obj =getResources().getString(R.string.delete_new_mac_error_1428);
							handler.sendMessage(msg);
						}
					}
				}).start();
			}else{
				Toast.makeText(this, getResources().getString(R.string.get_mac_device_mac_inconsistent_1427), Toast.LENGTH_LONG).show();
			}
			return false;
		}
		switch (msg.what) {
		// Each poll tick sends a check query made from the phone's own MAC (colons turned to
		// dashes, lower case) and the password, addressed to mac@server over minaHandler. The
		// answer returns to doBack as a "%check#" reply.
		case 333:
			//查询固件升级状态
			String cmd = "wan_phone%" + NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase()
					+ "%" + pwd + "%check%firmware";
			String sender=mac+"@"+CommonMap.XMPPSERVERADDRESS;
			Smart2Thread smart2Thread=new Smart2Thread(cmd, sender, this, "", null, null, "", minaHandler);
			smart2Thread.start();
			break;
		case 444://接收到固件状态
			// The state is the text after '#' in field 3, so "a%b%c%check#40" gives "40", shown as
			// 40% complete. Zero readings are counted, and the seventh one stops polling with a
			// timeout toast.
			String []arrays=(msg.obj+"").split("%");
			String state=arrays[3].split("#")[1];
			if(state.equals("0")){
				index_0=index_0+1;
			}
			if(index_0>6){
				if (dialgo != null) {
					dialgo.dismiss();
				}
				isCheckStop=true;
				if(checkStatusTimer!=null){
					checkStatusTimer.cancel();
				}
				index_0=0;
				Toast.makeText(this, getResources().getString(R.string.request_timed_out_1166), Toast.LENGTH_LONG).show();
			}else{
				dialgo.setMessage(getResources().getString(R.string.completed_1214)+state+"%");
				// On "ok", polling stops and a one-shot timer posts 555 after 50 s for codes 2 and
				// 5, after 80 s for code 6 (with a cancelable dialog), or after 12 s otherwise.
				if (state.equals("ok")) {
					isCheckStop=true;
					if (dialgo != null) {
						if (dm.getVersion() == 2 || dm.getVersion() == 5) {
							dialgo.setMessage(getResources().getString(R.string.upgrading_firmware_1215));
							if(checkStatusTimer!=null)
								checkStatusTimer.cancel();
							timer = new Timer();
							TimerTask timertask = new TimerTask() {
								@Override
								public void run() {
									if(isOpen){
										Message msg = new Message();
										msg.what = 555;
										handler.sendMessage(msg);
									}
								}
							};
							timer.schedule(timertask, 50000);
						} else if(dm.getVersion() == 6){
							dialgo.setMessage(getResources().getString(R.string.wait_2minutes_for_reboot_1216));
							dialgo.setCancelable(true);
							if(checkStatusTimer!=null)
								checkStatusTimer.cancel();
							timer = new Timer();
							TimerTask timertask = new TimerTask() {
								@Override
								public void run() {
									if(isOpen){
										Message msg = new Message();
										msg.what = 555;
										handler.sendMessage(msg);
									}
								}
							};
							timer.schedule(timertask, 80000);
						}else{
							dialgo.setMessage(getResources().getString(R.string.device_is_on_restarting_342));
							if(checkStatusTimer!=null)
								checkStatusTimer.cancel();
							timer = new Timer();
							TimerTask timertask = new TimerTask() {
								@Override
								public void run() {
									if(isOpen){
										Message msg = new Message();
										msg.what = 555;
										handler.sendMessage(msg);
									}
								}
							};
							timer.schedule(timertask, 12000);
						}
					}
				}
			}
			break;
		case 555://升级完成
			// Ends the upgrade: closes the dialog, reports back=ok with result code 10 and
			// finishes. Without a dialog it only cancels the timer.
			if (timer != null) {
				timer.cancel();
			}
			if(dialgo!=null){
				dialgo.dismiss();
				Toast.makeText(UpdateFirewareDetailActivity.this, getResources().getString(R.string.upgrade_completed_1217), Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("back", "ok");
				setResult(10, intent);
				finish();
			}
			break;
		case DSMControl.GET_NEW_FIRMWARE_VERSION_SUCCESS://加载固件更新信息成功
			// Kept for the download URL used when the user confirms.
			mUpdateVer = (UpdateVer) msg.obj;
			break;
		case DSMControl.DOWNLOAD_NEW_FIRMWARE_VERSION_PROGRESS://下载固件进度
			dialgo.setMessage(getResources().getString(R.string.completed_1214)+ msg.arg1 + "%");
			break;
		case DSMControl.DOWNLOAD_NEW_FIRMWARE_VERSION_SUCCESS://下载固件成功
			if (dialgo != null) {
				dialgo.dismiss();
			}
			// The downloaded path is kept for the install, which begins when the guide dialog
			// opened by openBluetooth is dismissed.
			this.filePath = (String) msg.obj;
			openBluetooth();
			dialgo.setMessage(getResources().getString(R.string.upgrading_firmware_1215));
			break;
		case DSMControl.UPDATE_NEW_FIRMWARE_VERSION_PROGRESS://升级固件进度
			dialgo.setMessage(getResources().getString(R.string.install_completed_1214)+msg.arg1 + "%");
			break;
		case DSMControl.UPDATE_NEW_FIRMWARE_VERSION_SUCCESS://升级固件成功
			if (dialgo != null) {
				dialgo.dismiss();
			}
			// Returns RESULT_OK with the new software version in softV, plus the MAC, unlike the
			// code 10 results of the other paths.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("softV", (msg.obj + ""));
			bundle.putString("mac", mac);
			intent.putExtras(bundle);
			setResult(RESULT_OK,intent);
			finish();
			showToast(R.string.upgrade_completed_1217);
			break;
		case DSMControl.UPDATE_NEW_FIRMWARE_VERSION_FAIL://设备蓝牙未打开
			if (dialgo != null) {
				dialgo.dismiss();
			}
			// The failure text from DSMControl goes into the not-Bluetooth prompt, anchored on the
			// title view.
			PromptNotBluetooth.notBluetoothDialog(UpdateFirewareDetailActivity.this, (String)msg.obj,fireware_title);
			break;
		case DSMControl.DOWNLOAD_NEW_FIRMWARE_VERSION_FAIL://下载固件失败
			if (dialgo != null) {
				dialgo.dismiss();
			}
			showToast(R.string.download_firmware_fail);
			break;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
				case 1:
					dialgo.show();
					dialgo.setMessage(getResources().getString(R.string.upgrading_firmware_1215));
					mDSMControl.updateNewVersion(dm.getMulIndex(), this.filePath, firewareold);
					break;
				default:break;
			}
		}
	}
	
	/**
	 * 打开蓝牙
	 */
	private void openBluetooth() {
		Intent intent = new Intent();
		intent.putExtra("type", "deviceinfo");
		intent.putExtra("devicetype","xddoorlock");
		ProtectChargeGuildDialog protectChargeGuildDialog = new ProtectChargeGuildDialog(this);
		protectChargeGuildDialog.setIntent(intent);
		protectChargeGuildDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialgo.show();
				dialgo.setMessage(getResources().getString(R.string.upgrading_firmware_1215));
				mDSMControl.updateNewVersion(dm.getMulIndex(), filePath, firewareold);
			}
		});
		protectChargeGuildDialog.show();
	}
	
	/**
	 * 固件本地路径
	 */
	public static String filePath(String mac) {
		String path = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().toString()+ File.separator+"konkelock"+File.separator+"firmware"+File.separator+mac+File.separator;
		} else {
			path = Environment.getDownloadCacheDirectory().toString()+ File.separator+"konkelock"+File.separator+"firmware"+File.separator+mac+File.separator;
		}
		return path;
	}
}
