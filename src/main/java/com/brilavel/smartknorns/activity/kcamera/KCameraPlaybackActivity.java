/*
 * Plays back one recorded camera clip on a FunVideoView and lets the user save it to storage.
 * onCreate reads the device id, the day Calendar and a dataType extra, then starts either
 * time-range playback from a FunDevRecordFile or file playback from a FunFileData. Once the player
 * is prepared, a java.util.Timer posts message 1 every second to advance an elapsed-time label,
 * and message 256 re-posts itself every 500 ms to poll the player position. doDownload starts an
 * SDK download and updates a shared ProgressDialog from OnFunSDKResult or from the file-listener
 * callbacks.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.basic.G;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.event.KCameraRefreshTimeEvent;
import com.brilavel.smartknorns.event.KCameraUpdateNameEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceFileListener;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunFileData;
import com.lib.funsdk.support.utils.TimeUtils;
import com.lib.funsdk.support.widget.FunVideoView;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 监控回放界面
 * 
 * @function
 * @see 一个录像文件，通过两种形式播放：1 通过文件形式 2 通过时间形式
 */
public class KCameraPlaybackActivity extends RootActivity implements
		MediaPlayer.OnPreparedListener, Handler.Callback, IFunSDKResult,
		OnFunDeviceFileListener {
	/**
	 * Created in each play method and scheduled in onPrepared; it is cancelled when the elapsed
	 * count reaches total, or in onDestroy.
	 */
	private Timer timer;

	private ProgressDialog dialog;
	/**
	 * 视频文件
	 * 
	 * @see {@link FunDevRecordFile }
	 */
	private FunDevRecordFile recordFile;
	/**
	 * 标记用于按文件形式播放录像的录像文件信息
	 * {@code FunFileData}和{@code FunDevRecordFile}两类FunSupport.requestDeviceFileList
	 * 函数接口返回值单元
	 */
	private FunFileData fileData;
	/** 查询时间，精确到客户点击的那一整天 */
	private Calendar calendar;
	/** xml中定义的视频 */
	FunVideoView funVideoView;
	/** 设备对象 */
	private FunDevice mFunDevice = null;
	/**
	 * Either "fundevrecordfile" for time playback or "funfiledata" for file playback; any other
	 * value starts no playback.
	 */
	private String dataType = null;
	/** 文件集合的索引 */
	private int position = 0;
	int _msgId;
	private TextView kcamera_timer_now;
	private TextView kcamera_end_time;
	private ProgressBar kcamera_timer_seekbar;
	/**
	 * Absolute SDK times: the day's midnight from FunSDK.ToTimeType plus the record's offsets in
	 * seconds.
	 */
	private int fromTime;// 时间－秒
	private int toTime;// 时间－秒
	/**
	 * Clip length in seconds, set only in playRecordVideoByTime; it is both the progress bar
	 * maximum and the stop point of the one-second counter.
	 */
	private int total;

	/** 关闭本页面 */
	public void clickBack() {
		finish();
	}

	/**
	 * EventBus calls this method by the name passed to register in onCreate, so the method name
	 * must stay as it is. It shows the event's timestamp and stops playback once that time, parsed
	 * as yyyy-MM-dd HH:mm:ss and cut to seconds, passes the player's end time.
	 */
	public void KCameraRefreshTimeEvent(KCameraRefreshTimeEvent event) {
		currentvideotime.setText(event.msg);
		if (TimeUtils.string2Long(event.msg, "yyyy-MM-dd HH:mm:ss") / 1000 > funVideoView
				.getEndTime()) {
			funVideoView.stopPlayback();
		}

	}

	public void doDownload() {
		// The download starts only when the callback reports no outstanding permission and no
		// denied permission.
		requestPermissionOnlyOne(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				new PermissionListener() {
					@Override
					public void onPermissionResult(String permission,
							String permissionDeniedPermisison) {
						if (permission == null
								&& permissionDeniedPermisison == null) {

							int val = 0;

							// File type 0 and channel 0 go into the search struct; initSearchInfo
							// fills the start and end times from the current record.
							H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
							info.st_1_nFileType = 0;
							Date mDate = ((Calendar) getIntent()
									.getSerializableExtra("calendar"))
									.getTime();
							initSearchInfo(info, mDate, 0, 0);

							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd", Locale.getDefault());
							// A time record downloads by time range through FunSDK. Otherwise the
							// file record downloads through FunSupport and reports back on the
							// file-listener callbacks. Both file names are the day as yyyy-MM-dd
							// plus the start and end seconds.
							if (recordFile != null) {
								filename = CommonMap.KCAMERAVIDEODOWNLOADPATH
										+ "/"
										+ format.format(mDate)
										+ "-"
										+ recordFile.getRecStartTime()
										+ "-"
										+ recordFile.getRecEndTime() + ".mp4";
								// The id from GetId routes progress and completion to
								// OnFunSDKResult; the returned code is only logged.
								val = FunSDK.DevDowonLoadByTime(
										GetId(),
										mFunDevice.getDevSn(),
										G.ObjToBytes(info),
										filename,
										-1);
								LogUtil.logMsg(KCameraPlaybackActivity.this,
										"~~~~~~~~~~~~downloadval:" + val);
							} else {

								filename = CommonMap.KCAMERAVIDEODOWNLOADPATH
										+ "/"
										+ format.format(mDate)
										+ "-"
										+ (int) (TimeUtils.string2Long(
												fileData.getBeginTimeStr(),
												"HH:mm:ss") / 1000)
										+ "-"
										+ (int) (TimeUtils.string2Long(
												fileData.getEndTimeStr(),
												"HH:mm:ss") / 1000) + ".mp4";
								FunSupport.getInstance()
										.requestDeviceDownloadByFile(
												mFunDevice,
												G.ObjToBytes(fileData
														.getFileData()),
												filename, position);
							}

							// Progress runs from 0 to 100 percent; onDeviceFileDownCompleted or
							// case 5117 of OnFunSDKResult dismisses the dialog.
							progressDialog = new ProgressDialog(
									KCameraPlaybackActivity.this);
							progressDialog
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											FunSDK.DevStopDownLoad(GetId());
											Toast.makeText(
													KCameraPlaybackActivity.this,
													"取消下载", Toast.LENGTH_SHORT)
													.show();
										}
									});
							progressDialog.setTitle("下载中...");
							progressDialog.setMessage("请稍后...");
							progressDialog
									.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							progressDialog.setMax(100);
							progressDialog.setCancelable(false);
							progressDialog.show();
						} else if (permissionDeniedPermisison != null) {
							showPermissionDeniedDialog(
									permissionDeniedPermisison, null);
						}
					}
				});

	}

	LinearLayout bottomMenu;
	RelativeLayout cameraheader;
	Button commonheaderleftbtn;
	Button commonheaderrightbtn;
	TextView commonheadertitle;
	TextView currentvideotime;
	ImageButton btnDownload;
	ProgressBar kcameraTimerSeekbar;
	TextView kcameraTimerNow;
	TextView kcameraEndTime;

	/**
	 * setContentView must run before ButterKnife.inject so the required views exist. The handler
	 * uses this activity as its Callback and is created before any playback can post messages.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcamera_playback_pannel);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		ButterKnife.inject(this);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		commonheaderrightbtn.setVisibility(View.GONE);
		handler = new Handler(this);
		EventBus.getDefault().register(this,
				"KCameraRefreshTimeEvent",
				KCameraRefreshTimeEvent.class);
		// 获取查询采取的时间，其实精确到天
		calendar = (Calendar) getIntent().getSerializableExtra("calendar");
		// Without the day Calendar neither playback mode can build its times, so the screen
		// closes.
		if (calendar == null) {
			finish();
			return;
		}
		// These lookups use the same ids as the injected kcameraEndTime, kcameraTimerNow and
		// kcameraTimerSeekbar, so both fields of each pair point at one view.
		kcamera_end_time = (TextView) this.findViewById(R.id.kcamera_end_time);
		kcamera_timer_now = (TextView) this
				.findViewById(R.id.kcamera_timer_now);

		kcamera_timer_seekbar = (ProgressBar) this
				.findViewById(R.id.kcamera_timer_seekbar);
		commonheadertitle.setText("视频播放");
		// A missing device id falls back to 0; an id with no known device closes the screen.
		int funDeviceId = this.getIntent().getIntExtra("FUN_DEVICE_ID", 0);
		mFunDevice = FunSupport.getInstance().findDeviceById(funDeviceId);
		dataType = getIntent().getStringExtra("dataType");
		if (mFunDevice == null) {
			finish();
			return;
		}
		funVideoView.setOnPreparedListener(this);

		if ("fundevrecordfile".equals(dataType)) { // 时间类型
			recordFile = (FunDevRecordFile) this.getIntent()
					.getSerializableExtra("videofile");
			playRecordVideoByTime(recordFile);
		} else if ("funfiledata".equals(dataType)) { // 文件类型
			fileData = (FunFileData) this.getIntent().getSerializableExtra(
					"videofile");
			position = this.getIntent().getIntExtra("position", 0);
			playRecordVideoByFile(fileData);
		}
		// 注册监听
		FunSupport.getInstance().registerOnFunDeviceFileListener(this);

		// Lets other code change the header title by posting a KCameraUpdateNameEvent, also bound
		// by method name.
		EventBus.getDefault().register(this, "KCameraUpdateNameEvent",
				KCameraUpdateNameEvent.class);
	}

	public void KCameraUpdateNameEvent(KCameraUpdateNameEvent event){
		commonheadertitle.setText(event.msg);
	}
	SeekBar seekbar;
	/**
	 * 按录像文件的起止时间播放
	 */
	private void playRecordVideoByFile() {
		funVideoView.stopPlayback();
		funVideoView.playRecordByTime(mFunDevice.getDevSn(),
				recordFile.recStartTime, recordFile.recEndTime,
				mFunDevice.CurrChannel);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Hides the wait dialog, sets the range labels, turns sound on and starts the one-second
		// tick that drives case 1 of handleMessage. The Timer thread only posts a message, so
		// label updates stay on the main thread.
		LogUtil.logMsg(KCameraPlaybackActivity.this, "onPrepared");
		hideWaitDialog();
		refreshPlayInfo();
		funVideoView.setMediaSound(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	/**
	 * The progress maximum is the player's end time minus its start time in seconds; for example,
	 * start 100 and end 400 give 300. With a valid range, both labels show HH:mm:ss in the default
	 * time zone and the 500 ms poll starts; otherwise polling and playback stop.
	 */
	private void refreshPlayInfo() {
		int startTm = funVideoView.getStartTime();
		int endTm = funVideoView.getEndTime();
		int MaxProgress = endTm - startTm;
		kcamera_timer_seekbar.setMax(MaxProgress);
		Log.i("startTm", "TTTT----" + startTm);
		Log.i("endTm", "TTTT----" + endTm);
		Log.i("MaxProgress", "TTT----" + MaxProgress);
		if ((startTm > 0) && (endTm > startTm)) {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss",
					Locale.ENGLISH);
			kcamera_timer_now.setText(format.format(new Date(startTm * 1000l)));
			kcameraEndTime.setText(format.format(new Date(endTm * 1000l)));
			resetProgressInterval();
		} else {
			cleanProgressInterval();
		}
	}

	/**
	 * 重置进度间隔
	 */
	private void resetProgressInterval() {
		// Pending 256 messages are removed first so at most one poll is queued, and repeated calls
		// don't speed up the refresh rate.
		if (null != handler) {
			handler.removeMessages(256);
			handler.sendEmptyMessageDelayed(256, 500);
		}
	}

	/**
	 * 清除进度间隔
	 */
	private void cleanProgressInterval() {
		if (null != handler) {
			handler.removeMessages(256);
		}
		funVideoView.stopPlayback();
	}

	/**
	 * 用于通过时间播放
	 * 
	 * @see KCameraPlaybackActivity#playRecordVideoByFile(FunFileData)
	 * @param recordFile
	 */
	private void playRecordVideoByTime(FunDevRecordFile recordFile) {
		// The day's midnight is built from the Calendar, whose MONTH field is zero-based and needs
		// the +1. Example: recStartTime 3600 and recEndTime 7330 give total 3730, shown as
		// 1:02:10; a total of 125 shows as 02:05.
		funVideoView.stopPlayback();
		int[] startTime = { calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0 };
		fromTime = FunSDK.ToTimeType(startTime) + recordFile.recStartTime;
		toTime = FunSDK.ToTimeType(startTime) + recordFile.recEndTime;
		funVideoView.playRecordByTime(mFunDevice.getDevSn(), fromTime, toTime,
				mFunDevice.CurrChannel);

		total = toTime - fromTime;

		kcamera_timer_seekbar.setMax(total);
		int minute = total % 3600 / 60;
		int hour = total / 3600;
		int second = total % 3600 % 60;

		// 重置stringbuilder
		mFormatBuilder.setLength(0);
		if (hour > 0) {
			kcamera_end_time.setText(mFormatter.format("%d:%02d:%02d", hour,
					minute, second).toString());
		} else {
			kcamera_end_time.setText(mFormatter.format("%02d:%02d", minute,
					second).toString());
		}
		funVideoView.setMediaSound(true);
		timer = new Timer();
	}

	/**
	 * 用于通过文件播放
	 * 
	 * @see KCameraPlaybackActivity#playRecordVideoByTime(FunDevRecordFile)
	 * @param fileData
	 */
	private void playRecordVideoByFile(FunFileData fileData) {
		// total is not set here, and while it is 0, case 1 of handleMessage cancels the timer on
		// its first tick.
		timer = new Timer();
		funVideoView.stopPlayback();
		showWaitDialog();
		funVideoView.playRecordByFile(mFunDevice.getDevSn(),
				fileData.getFileData(), mFunDevice.CurrChannel);
		funVideoView.setMediaSound(true);
	}

	int timeri = 0;
	private Handler handler;

	StringBuilder mFormatBuilder;

	Formatter mFormatter;

	/**
	 * Runs on the main thread. Message 1 adds one second to timeri and formats it like the end
	 * label (timeri 65 shows 01:05) until it equals total, and then cancels the timer. Message 256
	 * reads the player position and re-arms itself for another 500 ms. Returning true marks each
	 * message as handled.
	 */
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 1:
			if (timeri != total) {
				timeri++;

				int minute = timeri % 3600 / 60;
				int hour = timeri / 3600;
				int second = timeri % 3600 % 60;

				// 重置stringbuilder
				mFormatBuilder.setLength(0);
				if (hour > 0) {
					String playtime = mFormatter.format("%d:%02d:%02d", hour,
							minute, second).toString();
					kcamera_timer_now.setText(playtime);
				} else {
					String playtime = mFormatter.format("%02d:%02d", minute,
							second).toString();
					kcamera_timer_now.setText(playtime);
				}
				kcamera_timer_seekbar.setProgress(timeri);
			} else {
				timer.cancel();
			}
			break;

		case 256:
			refreshProgress();
			resetProgressInterval();
			break;
		}
		return true;
	}

	String filename = "";

	/**
	 * Only a positive position updates the views. The bar gets the position minus the player's
	 * start time; for example, position 250 with start 100 sets progress 150. Both this poll and
	 * the one-second counter write to kcamera_timer_now and the bar.
	 */
	private void refreshProgress() {
		int tm = funVideoView.getPosition();
		if (tm > 0) {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss",
					Locale.ENGLISH);
			kcamera_timer_now.setText(format.format(new Date(tm * 1000l)));
			Log.i("TTTT", "TTTT----" + format.format(new Date(tm * 1000l)));
			kcamera_timer_seekbar.setProgress(tm - funVideoView.getStartTime());
		}
	}

	/**
	 * 根据录像文件和日期初始化搜索信息
	 * 
	 * @param info
	 *            要搜索的时间结构体
	 * @param mDate
	 *            时间日期
	 * @param channel
	 *            通道
	 * @param flag
	 *            说明：0-表示end为录像文件的时间，否则取mDate的时分秒
	 */
	private void initSearchInfo(H264_DVR_FINDINFO info, Date mDate,
			int channel, int flag) {
		// Splits second-of-day offsets into hour, minute and second (recStartTime 3725 becomes
		// 1:02:05), and takes year, month+1 and day from mDate. With a non-zero flag, the end time
		// is mDate's own clock time instead. If neither record is set, only the channel is
		// written.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);
		if (recordFile != null) {
			info.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
			info.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
			info.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
			info.st_2_startTime.st_3_dwHour = (recordFile.recStartTime / 60 / 60);
			info.st_2_startTime.st_4_dwMinute = (recordFile.recStartTime % 3600 / 60);
			info.st_2_startTime.st_5_dwSecond = (recordFile.recStartTime % 3600 % 60);

			info.st_3_endTime.st_0_dwYear = calendar.get(Calendar.YEAR);
			info.st_3_endTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
			info.st_3_endTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
			if (flag == 0) {

				info.st_3_endTime.st_3_dwHour = (recordFile.recEndTime / 60 / 60);
				info.st_3_endTime.st_4_dwMinute = (recordFile.recEndTime % 3600 / 60);
				info.st_3_endTime.st_5_dwSecond = (recordFile.recEndTime % 3600 % 60);
			} else {
				info.st_3_endTime.st_3_dwHour = calendar
						.get(Calendar.HOUR_OF_DAY);
				info.st_3_endTime.st_4_dwMinute = calendar.get(Calendar.MINUTE);
				info.st_3_endTime.st_5_dwSecond = calendar.get(Calendar.SECOND);
			}
		} else if (fileData != null) {
			info.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
			info.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
			info.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
			info.st_2_startTime.st_3_dwHour = (int) (TimeUtils.string2Long(
					fileData.getBeginTimeStr(), "HH:mm:ss") / 1000) / 60 / 60;
			info.st_2_startTime.st_4_dwMinute = (int) (TimeUtils.string2Long(
					fileData.getBeginTimeStr(), "HH:mm:ss") / 1000) % 3600 / 60;
			info.st_2_startTime.st_5_dwSecond = (int) (TimeUtils.string2Long(
					fileData.getBeginTimeStr(), "HH:mm:ss") / 1000) % 3600 % 60;
			info.st_3_endTime.st_0_dwYear = calendar.get(Calendar.YEAR);
			info.st_3_endTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
			info.st_3_endTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
			if (flag == 0) {
				info.st_3_endTime.st_3_dwHour = (int) (TimeUtils.string2Long(
						fileData.getBeginTimeStr(), "HH:mm:ss") / 1000) / 60 / 60;
				info.st_3_endTime.st_4_dwMinute = (int) (TimeUtils.string2Long(
						fileData.getBeginTimeStr(), "HH:mm:ss") / 1000) % 3600 / 60;
				info.st_3_endTime.st_5_dwSecond = (int) (TimeUtils.string2Long(
						fileData.getBeginTimeStr(), "HH:mm:ss") / 1000) % 3600 % 60;
			} else {
				info.st_3_endTime.st_3_dwHour = calendar
						.get(Calendar.HOUR_OF_DAY);
				info.st_3_endTime.st_4_dwMinute = calendar.get(Calendar.MINUTE);
				info.st_3_endTime.st_5_dwSecond = calendar.get(Calendar.SECOND);
			}
		}
		info.st_0_nChannelN0 = channel;
	}

	ProgressDialog progressDialog;

	/**
	 * Synchronized so that concurrent callers don't interleave the read and the write of _msgId;
	 * the previous id goes back to FunSDK.GetId with this activity as the result receiver.
	 */
	public synchronized int GetId() {
		return _msgId = FunSDK.GetId(_msgId, this);
	}

	/**
	 * In case 5118, arg1 is read as the total and arg2 as the amount done: 512 of 2048 gives 25,
	 * shown as 已下载 25.00%. Case 5117 dismisses the dialog and shows the saved path. Other messages
	 * are ignored, and 0 is returned.
	 */
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		case 5117:
			progressDialog.dismiss();
			Toast.makeText(this, "文件保存在:" + filename, Toast.LENGTH_LONG).show();
			break;
		case 5118: {
			double all = msg.arg1;
			double now = msg.arg2;
			double dat = now * 100;
			dat /= all;
			progressDialog.setProgress((int) dat);
			DecimalFormat df = new DecimalFormat(
					"#########0.00");
			progressDialog.setMessage("已下载 " + df.format(dat) + "%");
		}
			break;
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer and removing messages 1 and 256 stops further ticks and polls from
		// touching the views of a destroyed screen.
		FunSupport.getInstance().removeOnFunDeviceFileListener(this);
		if (null != timer) {
			timer.cancel();
		}
		if (null != handler) {
			handler.removeMessages(1);
			handler.removeMessages(256);
		}
	}

	@Override
	public void onDeviceFileDownCompleted(FunDevice devSn, String filePath,
			int totalSize) {
		if (progressDialog == null) {
			return;
		}
		progressDialog.dismiss();
		Toast.makeText(this, "文件保存在:" + filePath, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDeviceFileDownProgress(int totalSize, int filePos,
			int notifyUser) {
		if (progressDialog == null) {
			return;
		}
		// Uses the same percentage as OnFunSDKResult, computed in double: filePos 512 of totalSize
		// 2048 gives 25.00%.
		double dat = filePos;
		dat *= 100;
		dat /= totalSize;
		progressDialog.setProgress((int) dat);
		DecimalFormat df = new DecimalFormat("#########0.00");
		progressDialog.setMessage("已下载 " + df.format(dat) + "%");
	}

	@Override
	public void onDeviceFileDownStart(boolean success, int totalSize) {

	}

	@Override
	public void initHongMiHeader() {
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {

	}

	@Override
	public void doReceive(Intent intent) {

	}
}
