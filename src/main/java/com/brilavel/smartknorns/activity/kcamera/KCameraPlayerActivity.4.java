package com.brilavel.smartknorns.activity.kcamera;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.component.DeputyScaleView;
import com.brilavel.smartknorns.component.KScrollViewListener;
import com.brilavel.smartknorns.component.ScaleView;
import com.brilavel.smartknorns.component.ScrollViewWithListener;
import com.brilavel.smartplugcronus.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.config.DevCmdOPSCalendar;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunFileData;
import com.lib.funsdk.support.widget.FunVideoView;
import java.util.Calendar;
import java.util.List;

public class KCameraPlayerActivity extends RootActivity implements
		View.OnClickListener, OnFunDeviceOptListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, Handler.Callback,
		OnFunDeviceRecordListener, IFunSDKResult {

	TextView playsts;
	ImageButton torealtimebtn;
	ScrollViewWithListener scrollbar;
	RelativeLayout scalecontainer;
	LinearLayout timescrollbg;
	RelativeLayout fullbtnrl;
	ScaleView playbackscrollbar;
	DeputyScaleView deputyplaybackscrollbar;
	FunVideoView funVideoView;
	TextView indicatortxt;

	private Calendar calendar;
	private int timescrollbgW;
	private ScrollViewWithListener scrollView;
	private int currentScrollX;
	private int scalecontainerWidth;
	private List<FunDevRecordFile> requestRecordFiles;
	private boolean isStartPlayback;
	private int testi;
	private long currentTime;
	private Boolean isAutoJump;
	private FunDevRecordFile currentVideoRecord;
	private boolean isDayGet;
	private Handler handler;
	private FunDevice mFunDevice;
	private FunVideoView mFunVideoView;
	private TextView mTextVideoStat;
	private boolean isRecording;
	private boolean isPlayback;
	private boolean isPause;

	private void playRecordVideoByFile(FunFileData ffd) {
		// Any current stream is stopped before a new one is started on the same view.
		mFunVideoView.stopPlayback();
		mFunVideoView.playRecordByFile(mFunDevice.getDevSn(), ffd.getFileData(), mFunDevice.CurrChannel);
	}

	private void playRecordVideoByFile(FunDevRecordFile recordfile){
		mFunVideoView.stopPlayback();
		mFunVideoView.playRecordByTime(mFunDevice.getDevSn(),
				recordfile.recStartTime,
				recordfile.recEndTime,
				mFunDevice.CurrChannel);

	}

	private long SDCardTipShowTime;

    private Boolean isAutoScroll;
    private void doWhenScrollChange(final int fScrollX) {
        long currentTime = System.currentTimeMillis();
        // Scroll handling is skipped for 3 s after the time stored in currentTime.
        if (currentTime - KCameraPlayerActivity.this.currentTime < 3000) {
            return;
        }
        if (requestRecordFiles == null || requestRecordFiles.size() == 0) {
            if (currentTime - SDCardTipShowTime > 5000) {
                Toast.makeText(KCameraPlayerActivity.this, "\u6b63\u5728\u83b7\u53d6SD\u5361\u6570\u636e\uff0c\u8bf7\u7b49\u5f85", Toast.LENGTH_SHORT).show();
                SDCardTipShowTime = KCameraPlayerActivity.this.currentTime;
            }
            return;
        }

        // The screen width is needed because the time cursor sits at the middle of the screen, at
        // scrollX + width / 2.
        final int width = getWindowManager().getDefaultDisplay().getWidth();
        scalecontainerWidth = scalecontainer.getWidth();
        // The strip width is read once, on the first scroll after the layout has been measured.
        // Before that it would still be 0.
        if (timescrollbgW == 0) {
            timescrollbgW = timescrollbg.getWidth();
        }
        scrollCircle();
        // A wrap jump from scrollCircle has just moved the view, and that move must not start
        // playback.
        if(isAutoJump){
            return;
        }
        // The main scale is checked first. The deputy scale is used only when the main one has no
        // file at this position.
        final FunDevRecordFile ffd = playbackscrollbar.getCurrentRecordVideoFile(scrollView, fScrollX, width);
        final FunDevRecordFile ffddeputy = deputyplaybackscrollbar.getCurrentRecordVideoFile(scrollView, fScrollX, width);
        if (ffd != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentScrollX = scrollView.getScrollX();

                    // This only goes on if the user has held the same position for the full second
                    // since the scroll event. Any later movement cancels the start.
                    if (fScrollX != currentScrollX) {
                        return;
                    }
                    FunDevRecordFile curffd = playbackscrollbar.getCurrentRecordVideoFile(scrollView, currentScrollX, width);
                    if (ffd != null) {
						if(ffd.equals(curffd)){
							// Only one playback start is allowed at a time. The flag is cleared 5
							// s later, not when playback is ready.
							if (!isStartPlayback) {
								currentVideoRecord = curffd;
								isStartPlayback = true;
								fullbtnrl.setVisibility(View.GONE);
								testi++;
								// The "broadcast" value shows the playback-mode text once. It is
								// then overwritten with "playback", so later starts show the
								// waiting text instead.
								if ("broadcast".equals(LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, KCameraPlayerActivity.class.getSimpleName(), "broadcast"))) {
									mTextVideoStat.setText(R.string.kacmera_play_back_model);
									LocalInfoUtil.saveValue(KCameraPlayerActivity.this, KCameraPlayerActivity.class.getSimpleName(),"broadcast", "playback");
								} else {
									mTextVideoStat.setText(R.string.wait_for_moment_1416);
								}
								mTextVideoStat.setVisibility(View.VISIBLE);
								// timescrollbgW / 24 is integer division, so an hour is a whole
								// number of pixels. For a 2880 px strip that is 120 px per hour, 2
								// px per minute and 1/30 px per second.
								float oneHourlength = timescrollbgW / 24;
								float oneMinLength = oneHourlength / 60f;
								String starttime = curffd.getRecStartTime();
								float startpos = DateUtil.getHour(starttime)
										* oneHourlength + DateUtil.getMin(starttime) * oneMinLength + DateUtil.getSec(starttime) * (oneMinLength / 60f);
								// This is the distance in pixels from the recording's start to the
								// screen centre. It is the point the user selected.
								int xpos = (int) ((scrollView.getScrollX()
										+ width / 2 - startpos));
								isPlayback = true;
								playRecordVideoByTime(curffd, xpos);
								playsts.setText("\u56de\u653e\u4e2d...");
								torealtimebtn.setVisibility(View.VISIBLE);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										isStartPlayback = false;
									}
								}, 5000);

								startScrollTimer();
							}
						}
					}
				}
			}, 1000);
		} else if (ffddeputy != null) {

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					currentScrollX = scrollView.getScrollX();

					if (fScrollX != currentScrollX) {
						return;
					}
					FunDevRecordFile curffd = deputyplaybackscrollbar.getCurrentRecordVideoFile(scrollView, currentScrollX, width);
					if (ffddeputy != null && ffddeputy.equals(curffd)) {
						if (!isStartPlayback) {
							currentVideoRecord = curffd;
							isStartPlayback = true;
							fullbtnrl.setVisibility(View.GONE);
							testi++;
							if ("broadcast".equals(LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, KCameraPlayerActivity.class.getSimpleName(), "broadcast"))) {
								mTextVideoStat.setText(R.string.kacmera_play_back_model);
								LocalInfoUtil.saveValue(KCameraPlayerActivity.this, KCameraPlayerActivity.class.getSimpleName(),"broadcast", "playback");
							} else {
								mTextVideoStat.setText(R.string.wait_for_moment_1416);
							}
							mTextVideoStat.setVisibility(View.VISIBLE);
							float oneHourlength = timescrollbgW / 24;
							float oneMinLength = oneHourlength / 60f;
							String starttime = curffd.getRecStartTime();
							float startpos = DateUtil.getHour(starttime)
									* oneHourlength + DateUtil.getMin(starttime) * oneMinLength + DateUtil.getSec(starttime) * (oneMinLength / 60f);
							int xpos = (int) ((scrollView.getScrollX()
									+ width / 2 - startpos));
							playRecordVideoByTime(curffd, xpos);
							torealtimebtn.setVisibility(View.VISIBLE);

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									isStartPlayback = false;
								}
							}, 5000);

						}
					}

				}
			}, 1000);
		} else {

			// No recording under the cursor: snap to the start of the recording that follows the gap.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int xpos = 0;
					List<FunDevRecordFile> ls = playbackscrollbar.getRecordLs();
					if (ls == null) {
						return;
					}
					currentScrollX = scrollView.getScrollX();
					if (fScrollX != currentScrollX) {
						return;
					}

					// mSranX is half the screen width, the position of the centre cursor.
					int mSranX = getWindowManager().getDefaultDisplay().getWidth() / 2;
					int ls_leng = ls.size();
					for (int i = 0; i < ls_leng; i++) {
						// For i = 0 the previous index wraps to the last file. The gap before the
						// first recording is then measured against the end of the last recording.
						int tmp_index = 0 != i ? i - 1 : ls.size() - 1;
						String starttime = ls.get(i).getRecStartTime();
						String endtime = ls.get(tmp_index).getRecEndTime();
						float oneHourlength = timescrollbgW / 24;
						float oneMinLength = oneHourlength / 60f;
						float oneSeclength = oneMinLength / 60f;
						float startpos = DateUtil.getHour(starttime)
								* oneHourlength + DateUtil.getMin(starttime) * oneMinLength + DateUtil.getSec(starttime) * oneSeclength;
						float endpos = DateUtil.getHour(endtime)
								* oneHourlength + DateUtil.getMin(endtime) * oneMinLength + DateUtil.getSec(endtime) * oneSeclength;
						float xposnow = (scrollView.getScrollX() + mSranX);
						// The centre of the screen lies in the gap between the previous
						// recording's end and this recording's start. That start becomes the snap
						// target.
						if (xposnow <= startpos && xposnow >= endpos) {
							xpos = (int) startpos;
							break;
						}
					}

					// A target of 0 means no gap matched, so the timeline is left where it is.
					if (xpos != 0) {
						// This scrolls so the recording start sits at the screen centre. The extra
						// pixel lands the cursor just inside the recording, so the next scroll
						// event finds a file there.
						scrollView.scrollTo(xpos - mSranX + 1, 0);
					}
				}
			}, 2500);
		}
	}

	private void showIndicatorTxt(int mScrollX) {
        if(isAutoJump){
            return;
        }
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			indicatortxt.setVisibility(View.VISIBLE);
		} else {
			indicatortxt.setVisibility(View.GONE);
		}
		float oneHourlength = timescrollbgW / 24;
		float oneMinLength = oneHourlength / 60f;
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int mSranX = width / 2;
		int endxpos = mScrollX + mSranX;
		LogUtil.logMsg(KCameraPlayerActivity.this, "~~~indicator:" + width + " " + endxpos / oneMinLength + " " + oneMinLength + " " + mScrollX);
		// The centre position in hours. Past the strip's end the value runs over 24 and is folded
		// back into 0 to 24.
		float curpos = endxpos / oneHourlength;
		if (curpos > 24) {
			curpos = curpos - 24;
		}
		int hour = (int) curpos;

		// These are the pixels past the whole hour, later divided into minutes. The int cast
		// matches the whole-pixel hour length above.
		float minpos = endxpos - (hour * (int) oneHourlength);

		minpos /= oneMinLength;
		String hourstr = hour > 9 ? hour + "" : "0" + hour;
		// A minute of exactly 60 is not folded by the check, which only folds values above 60.
		int min = (int) (minpos > 60 ? minpos % 60 : minpos);
		String minstr = min > 9 ? min + "" : "0" + min;
		indicatortxt.setText(hourstr + ":" + minstr);
		// The label hides again 1 s after each scroll update.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				indicatortxt.setVisibility(View.GONE);
			}
		}, 1000);
	}

	// Wraps the timeline around when it is scrolled past either end.
	private void scrollCircle() {
        LogUtil.logMsg(KCameraPlayerActivity.this, "~~~scrollCircle:" + scrollView.getScrollX());
		scalecontainerWidth = scalecontainer.getWidth();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// At the left edge the view jumps to the strip's end, one pixel before the wrap test below
		// would trigger.
		if (scrollView.getScrollX() == 0) {
            if(!isAutoJump){
                // isAutoJump blocks the scroll events caused by the jump itself for 50 ms. This
                // keeps the two branches from jumping back and forth.
                isAutoJump = true;
                LogUtil.logMsg(KCameraPlayerActivity.this, "~~~scrollCircle:to zero");
                scrollView.scrollTo(timescrollbgW - 1, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAutoJump = false;
                    }
                }, 50);
            }
		} else if (scrollView.getScrollX() > timescrollbgW ) {
            if(!isAutoJump){
                isAutoJump = true;
                LogUtil.logMsg(KCameraPlayerActivity.this, "~~~scrollCircle:to end");
                scrollView.scrollTo(1, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAutoJump = false;
                    }
                }, 50);
            }
		}
	}

	private void initVideoScrollBar() {

		scrollView = (ScrollViewWithListener) findViewById(R.id.scrollbar);
		final int SDK_INT = Build.VERSION.SDK_INT;
		// View.setOnScrollChangeListener only exists from API 23. Older versions use the custom
		// listener, which has the same logic.
		if (SDK_INT < 23) {
			scrollView.setScrollViewListener(new KScrollViewListener() {

				public void onScrollChanged(
						ScrollViewWithListener scrollView, int x, int y,
						int oldx, int oldy) {
					LogUtil.logMsg(KCameraPlayerActivity.this, "isRecording" + isRecording + " isPause:" + isPause + " isAutoScroll:" + String.valueOf(isAutoScroll));

					// Until the record list has arrived, scrolling only shows the waiting tip, at
					// most once every 5 s.
					if (requestRecordFiles == null || requestRecordFiles.size() == 0) {
						currentTime = System.currentTimeMillis();
						if (currentTime - SDCardTipShowTime > 5000) {
							Toast.makeText(KCameraPlayerActivity.this, "\u6b63\u5728\u83b7\u53d6SD\u5361\u6570\u636e\uff0c\u8bf7\u7b49\u5f85", Toast.LENGTH_SHORT).show();
							SDCardTipShowTime = currentTime;
						}
						return;
					}

					scrollCircle();
					// While recording or paused, the timeline still wraps, but no playback starts
					// and the time label does not change.
					if (isRecording) {
						return;
					}
					if (isPause) {
						return;
					}

					// Scrolling done by the auto-scroll timer does not start a new playback. It
					// only updates the label.
					if (!isAutoScroll) {
						doWhenScrollChange(x);
					}
					showIndicatorTxt(x);

				}
			});
		} else {
			scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					LogUtil.logMsg(KCameraPlayerActivity.this, "isRecording" + isRecording + " isPause:" + isPause + " isAutoScroll:" + String.valueOf(isAutoScroll));

					if (requestRecordFiles == null || requestRecordFiles.size() == 0) {
						currentTime = System.currentTimeMillis();
						if (currentTime - SDCardTipShowTime > 5000) {
							Toast.makeText(KCameraPlayerActivity.this, "\u6b63\u5728\u83b7\u53d6SD\u5361\u6570\u636e\uff0c\u8bf7\u7b49\u5f85", Toast.LENGTH_SHORT).show();
							SDCardTipShowTime = currentTime;
						}

						return;
					}

					scrollCircle();
					if (isRecording) {
						return;
					}
					if (isPause) {
						return;
					}

					if (!isAutoScroll) {
						doWhenScrollChange(scrollX);
					}
					showIndicatorTxt(scrollX);
				}
			});
		}

	}

	private void playRecordVideoByTime(FunDevRecordFile recordfile,
			int curScrollx) {
		// Despite the name, min is a count of seconds. The pixel offset is divided by the pixels
		// per second of the 24-hour strip. With a strip 2880 px wide that is 1/30 px per second,
		// so an offset of 60 px gives 1800 seconds into the recording.
		int min = (int) (curScrollx / (timescrollbgW / 24 / 60f / 60f));
		funVideoView.stopPlayback();
		int[] timenow = new int[] { calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
				0, 0, 0 };
		// ToTimeType is given today's date at 00:00:00. The record's start and end fields are
		// added to that value, so here they are treated as offsets from midnight.
		int starttime = FunSDK.ToTimeType(timenow) + recordfile.recStartTime;
		int endtime = FunSDK.ToTimeType(timenow) + recordfile.recEndTime;
		// Math.abs keeps a negative offset from seeking before the recording starts. This happens
		// when the centre is slightly left of startpos.
		int currtime = starttime + Math.abs(min);

		funVideoView.playRecordByTime(mFunDevice.getDevSn(), currtime, endtime, mFunDevice.CurrChannel);
		funVideoView.setMediaSound(true);
	}

	private void initTimeScroll() {
		Calendar calendar = Calendar.getInstance();
		DevCmdOPSCalendar opsCalendar = (DevCmdOPSCalendar) mFunDevice
				.checkConfig("OPSCalendar");
		opsCalendar.setEvent("*");
		opsCalendar.setFileType("h264");
		opsCalendar.setRev("");
		// Calendar months are zero-based, while the device request takes months numbered from 1.
		opsCalendar.setMonth(calendar.get(Calendar.MONTH) + 1);
		opsCalendar.setYear(calendar.get(Calendar.YEAR));
		FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, opsCalendar);

		// In January, also request December of the previous year.
		if (calendar.get(Calendar.MONTH) + 1 == 1) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isDayGet = false;
					Calendar c = Calendar.getInstance();
					DevCmdOPSCalendar op = (DevCmdOPSCalendar) mFunDevice
							.checkConfig("OPSCalendar");
					op.setEvent("*");
					op.setFileType("h264");
					op.setRev("");
					op.setMonth(12);
					op.setYear(c.get(Calendar.YEAR) - 1);
					FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice,
							op);
				}
			}, 2000);
		}
	}

}
