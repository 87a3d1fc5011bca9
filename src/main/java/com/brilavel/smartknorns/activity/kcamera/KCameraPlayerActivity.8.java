package com.brilavel.smartknorns.activity.kcamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DensityUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.commonutil.UIFactory;
import com.brilavel.smartknorns.component.ScaleView;
import com.brilavel.smartknorns.component.ScrollViewWithListener;
import com.brilavel.smartplugcronus.R;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.FileUtils;
import com.lib.funsdk.support.widget.FunVideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera player screen.
 */
public class KCameraPlayerActivity extends RootActivity implements
		View.OnClickListener, OnFunDeviceOptListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, Handler.Callback,
		OnFunDeviceRecordListener, IFunSDKResult {

	/** this device */
	private FunDevice mFunDevice;
	/** video window */
	private RelativeLayout mLayoutVideoWnd;
	/** video view */
	private FunVideoView mFunVideoView;
	private Button mBtnStream;
	private ImageView mBtnScreenRatio;

	private int currentDirection;// 1 = landscape, 0 = portrait
	/** True while the time scroll bar is being scrolled by the program */
	private Boolean isAutoScroll;
	private boolean isPlayback;

	private Handler handler;
	private Handler mHandler;

	// Screenshot preview
	private void toastScreenShotPreview(final String path) {
		View view = getLayoutInflater().inflate(R.layout.xm_screenshot_preview,
				null, false);
		ImageView iv = (ImageView) view
				.findViewById(R.id.iv_screenshot_preview);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		// Decodes with default settings; the options built above are never passed, so RGB_565 and
		// dithering have no effect here.
		iv.setImageBitmap(BitmapFactory.decodeFile(path));
		new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.MaterialDesign))
				.setTitle(R.string.device_socket_capture_preview)
				.setView(view)
				.setPositiveButton(R.string.save,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								File mFile = new File(path);
								// The saved copy keeps the file name of the screenshot, so a
								// second save of the same shot finds it already present and is
								// refused.
								File file = new File(FunPath.PATH_PHOTO
										+ File.separator + mFile.getName());
								// An existing file is left untouched and only a message is shown;
								// nothing is ever overwritten.
								if (file.exists()) {
									LogUtil.logMsg(
											KCameraPlayerActivity.this,
											KCameraPlayerActivity.this
													.getResources()
													.getString(
															R.string.device_socket_capture_exist));
								} else {
									FileUtils
											.copyFile(path, FunPath.PATH_PHOTO
													+ File.separator
													+ mFile.getName());
									LogUtil.logMsg(
											KCameraPlayerActivity.this,
											KCameraPlayerActivity.this
													.getResources()
													.getString(
															R.string.device_socket_capture_save_success));
								}

							}
						})
				.setNegativeButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Delete removes the screenshot at its original path, whether or
								// not a copy was saved before.
								FunPath.deleteFile(path);
								LogUtil.logMsg(
										KCameraPlayerActivity.this,
										KCameraPlayerActivity.this
												.getResources()
												.getString(
														R.string.deleted_successfully_1242));
							}
						}).show();
	}

	private void toastRecordSucess(final String path) {
		Toast.makeText(this, R.string.kcamera_recording_success,
				Toast.LENGTH_SHORT).show();
	}

	private void showVideoControlBar() {
		// Animates only on a real hidden-to-shown change, so repeated taps don't restart the
		// slide-in.
		if (playbackscrollbar.getVisibility() != View.VISIBLE) {
			// Slides in from 42dp below its final position over 200ms.
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
					UIFactory.dip2px(this, 42), 0);
			translateAnimation.setDuration(200);
			playbackscrollbar.startAnimation(translateAnimation);
			playbackscrollbar.setVisibility(View.VISIBLE);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// This animation is built but never started or assigned to a view, so it has no
			// visible effect.
			new TranslateAnimation(0, 0, -UIFactory.dip2px(this, 48), 0)
					.setDuration(200);
		}
		// Message 258 auto-hides the bar; removing it first keeps only one pending, so each show
		// restarts the full 10 second countdown.
		mHandler.removeMessages(258);
		mHandler.sendEmptyMessageDelayed(258, 10000);
	}

	private void hideVideoControlBar() {
		if (playbackscrollbar.getVisibility() != View.GONE) {
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
					0, UIFactory.dip2px(this, 42));
			translateAnimation.setDuration(200);
			playbackscrollbar.startAnimation(translateAnimation);
			playbackscrollbar.setVisibility(View.GONE);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			new TranslateAnimation(0, 0, 0, -UIFactory.dip2px(this, 48))
					.setDuration(200);
		}
		// Hiding cancels the pending auto-hide so it can't fire after a manual hide.
		mHandler.removeMessages(258);
	}

	TextView playsts;

	// Landscape Mode
	/*** Play the video in landscape */
	private void showAsLandscape() {
		// Any exception in the landscape layout change is printed and swallowed, leaving the
		// screen partly switched.
		try {
			// Hide pop-up
			dismissMsgPop();
			// Set the current status of horizontal
			currentDirection = 1;
			// Hide status bar
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			/* Revise layout parameters */
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutVideoWnd
					.getLayoutParams();
			layoutParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
			layoutParams.topMargin = 0;
			mLayoutVideoWnd.setLayoutParams(layoutParams);
			/* Shift the play status label */
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) playsts
					.getLayoutParams();
			params2.leftMargin = ScreenUtil.dip2px(this, 40);
			playsts.setLayoutParams(params2);
			// The view changes run 500ms later, after the orientation change has been applied.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					cameraheader.setVisibility(View.GONE);
					fullRecord.setVisibility(View.GONE);
					fullShot.setVisibility(View.GONE);
					fullBack.setVisibility(View.VISIBLE);
					mBtnScreenRatio.setVisibility(View.GONE);
					mBtnStream.setVisibility(View.VISIBLE);

					String isFirsr = LocalInfoUtil.getValueFromSP(
							KCameraPlayerActivity.this,
							"KCameraPlayerActivity", "kcmare_fullscreen");

					// Two opposite 150px slides, each repeated twice in reverse, for the gesture
					// hint.
					animation = new TranslateAnimation(0, 150, 0, 0);

					animation2 = new TranslateAnimation(0, -150, 0, 0);
					animation.setDuration(2000);
					animation.setRepeatCount(2);
					animation.setRepeatMode(Animation.REVERSE);
					animation2.setDuration(2000);
					animation2.setRepeatCount(2);
					animation2.setRepeatMode(Animation.REVERSE);
					// The hint overlay and its timer start only when the stored value is "yes",
					// and "yes" is written back, so it keeps showing on every landscape switch.
					if ("yes".equals(isFirsr)) {
						one_show.setVisibility(View.VISIBLE);
						LocalInfoUtil.saveValue(
								KCameraPlayerActivity.this,
								"KCameraPlayerActivity",
								"kcmare_fullscreen", "yes");
						// TimerTask runs on the timer's own thread, not the UI thread, yet it
						// touches the gesture view and animations.
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								animation.cancel();
								animation2.cancel();
								if (flag) {
									gesture.setAnimation(animation);
									animation.startNow();
								} else {
									gesture.setAnimation(animation2);
									animation2.startNow();
								}
								// Flips each run so the hint swings right, then left, alternately.
								flag = !flag;
							}
						};
						checkStatusTimer = new Timer();
						// Alternate the gesture hint animation every 4 seconds
						checkStatusTimer.schedule(timerTask, 0, 4000);
					} else
						one_show.setVisibility(View.GONE);
					one_show.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							one_show.setVisibility(View.GONE);
							// The null check keeps a second tap from cancelling an already cleared
							// timer.
							if (checkStatusTimer != null) {
								animation.cancel();
								animation2.cancel();

								checkStatusTimer.cancel();
								checkStatusTimer = null;
							}
						}
					});

					RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mBtnStream
							.getLayoutParams();
					// Raw pixels, not dp, so the button's position depends on screen density.
					layoutParams2.topMargin = 800;
					mBtnStream.setLayoutParams(layoutParams2);

					int height = getWindowManager().getDefaultDisplay()
							.getHeight();
					RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) scrollbar
							.getLayoutParams();
					// Reanchors the scroll bar above the time scroll for landscape; showAsPortrait
					// undoes this with the reverse rules.
					params3.removeRule(RelativeLayout.ALIGN_TOP);
					params3.addRule(RelativeLayout.ABOVE,R.id.timescroll);
					scrollbar.setLayoutParams(params3);
					// isAutoScroll stays true for 2s so scroll events from landspaceScrollToNow
					// are not taken as user scrolling.
					isAutoScroll = true;
					landspaceScrollToNow();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							isAutoScroll = false;

						}
					}, 2000);

					RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) mBtnStream
							.getLayoutParams();
					RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) rpop
							.getLayoutParams();
					// Places rpop from the screen height minus 160dp, the stream button height,
					// its bottom margin and 10px. With height 1080, 160dp = 480px, button 100,
					// margin 0: 1080 - 480 - 100 - 0 - 10 = 490.
					params5.topMargin = height - ScreenUtil.dip2px(KCameraPlayerActivity.this, 160) - mBtnStream.getHeight() - params4.bottomMargin
							- 10;

					RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) timescroll
							.getLayoutParams();
					params6.removeRule(RelativeLayout.ALIGN_TOP);
					params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					timescroll.setLayoutParams(params6);

					// A further 500ms delay, so these visibility changes land after the layout
					// changes above.
					if (isPlayback) {
						fullbtnrl.setVisibility(View.GONE);
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								torealtimebtn.setVisibility(View.GONE);
								fullTorealtime.setVisibility(View.GONE);
								torealtimebtn.setVisibility(View.VISIBLE);
								fullbtnrl.setVisibility(View.GONE);
								showScrollStuff();

							}
						}, 500);

					} else {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								fullbtnrl.setVisibility(View.VISIBLE);
								hideScrollStuff();
								fullTorealtime
										.setVisibility(View.GONE);
								torealtimebtn.setVisibility(View.GONE);
								fullbtnrl.setVisibility(View.VISIBLE);

							}
						}, 500);

					}
				}
			}, 500);
			// Set on the surface view as well, so taps are caught whichever view receives them.
			mFunVideoView.setOnClickListener(new OnVideoViewClickListener());
			mFunVideoView.mSufaceView.setOnClickListener(new OnVideoViewClickListener());
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private PopupWindow popMessageChange;

	// Hide the message popup
	private void dismissMsgPop() {
		if (popMessageChange != null) {
			popMessageChange.dismiss();
		}
	}

	private boolean flag;
	private Timer checkStatusTimer;

	private TranslateAnimation animation;

	private TranslateAnimation animation2;

	LinearLayout layoutVideoControl;
	LinearLayout controllertabs;
	ScrollViewWithListener scrollbar;
	HorizontalScrollView timescroll;
	RelativeLayout one_show;
	RelativeLayout fullbtnrl;
	RelativeLayout cameraheader;
	ImageView gesture;
	RelativeLayout rpop;
	ImageButton fullRecord;
	ImageButton fullShot;
	ImageButton fullTorealtime;

	ScaleView playbackscrollbar;

	ImageButton fullBack;
	RelativeLayout rootView;

	ImageButton torealtimebtn;
	ImageView btnScreenRatio;

	// Portrait display mode
	/*** Play the video in portrait */
	private void showAsPortrait() {

		// Full screen is cleared before the layout change, so the height below excludes the status
		// bar.
		currentDirection = 0;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutVideoWnd
				.getLayoutParams();
		// A temporary 240dp height with 48dp top margin; the delayed task below replaces it with
		// 200dp and no margin.
		layoutParams.height = UIFactory.dip2px(this, 240);
		layoutParams.topMargin = UIFactory.dip2px(this, 48);
		mLayoutVideoWnd.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) playsts.getLayoutParams();
		params5.leftMargin = ScreenUtil.dip2px(this, 10);
		playsts.setLayoutParams(params5);
		// Modify the full-screen status of the control bar
		cameraheader.setVisibility(View.VISIBLE);
		fullBack.setVisibility(View.GONE);
		mBtnStream.setVisibility(View.GONE);
		// Runs 100ms later; the 2000ms tasks below set the final playback or live visibility after
		// it.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				fullbtnrl.setVisibility(View.GONE);
				fullBack.setVisibility(View.GONE);
				rootView.invalidate();
				mLayoutVideoWnd.invalidate();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutVideoWnd
						.getLayoutParams();
				LogUtil.logMsg(KCameraPlayerActivity.this,
						layoutParams.height + "~~~");
				layoutParams.topMargin = 0;
				layoutParams.height = DensityUtil.dip2px(
						KCameraPlayerActivity.this, 200);
				mLayoutVideoWnd.setLayoutParams(layoutParams);
				fullRecord.setVisibility(View.GONE);
				mBtnStream.setVisibility(View.VISIBLE);
				mBtnScreenRatio.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams tempLayoutParams = (RelativeLayout.LayoutParams) mBtnStream.getLayoutParams();
				tempLayoutParams.topMargin = 400;
				mBtnStream.setLayoutParams(tempLayoutParams);

				RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) timescroll.getLayoutParams();
				params6.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params6.addRule(RelativeLayout.ALIGN_TOP, R.id.controllertabs);
				timescroll.setLayoutParams(params6);

				RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) scrollbar
						.getLayoutParams();
				tParams.removeRule(RelativeLayout.ABOVE);
				tParams.addRule(RelativeLayout.ALIGN_TOP, R.id.layoutVideoControl);
				scrollbar.setLayoutParams(tParams);
				if (isPlayback) {

					showScrollStuff();
					mBtnStream.setVisibility(View.GONE);
					btnScreenRatio.setVisibility(View.GONE);

					fullTorealtime.setVisibility(View.GONE);
				}
				// Same guard as in landscape, but held for 5s, longer than the 2s used there.
				isAutoScroll = true;
				scrollToNow();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isAutoScroll = false;

					}
				}, 5000);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnStream.getLayoutParams();
				RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) rpop.getLayoutParams();
				params7.topMargin = 0;

			}
		}, 100);
		if (isPlayback) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					torealtimebtn.setVisibility(View.VISIBLE);
					fullTorealtime.setVisibility(View.GONE);
					fullbtnrl.setVisibility(View.GONE);
					showScrollStuff();

				}
			}, 2000);

		} else {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					hideScrollStuff();
					fullTorealtime.setVisibility(View.GONE);
					fullbtnrl.setVisibility(View.GONE);
					torealtimebtn.setVisibility(View.GONE);
				}
			}, 2000);

		}
	}

	/**
	 * Switch video landscape and portrait
	 */
	private void switchOrientation() {

		// Stops the hint timer before rotating so its thread can't keep driving animations on a
		// layout that is about to change.
		if (checkStatusTimer != null) {
			animation.cancel();
			animation2.cancel();

			checkStatusTimer.cancel();
			checkStatusTimer = null;
			one_show.setVisibility(View.GONE);
		}
		// Anything not already landscape goes landscape; otherwise it forces portrait.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// vertical mode switch
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Repeats the delayed portrait sizing from showAsPortrait, setting the 200dp height
			// and visibilities.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					rootView.invalidate();
					mLayoutVideoWnd.invalidate();
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLayoutVideoWnd
							.getLayoutParams();
					LogUtil.logMsg(KCameraPlayerActivity.this,
							layoutParams.height + "~~~");
					layoutParams.topMargin = 0;
					layoutParams.height = DensityUtil.dip2px(
							KCameraPlayerActivity.this, 200);
					mLayoutVideoWnd.setLayoutParams(layoutParams);
					fullRecord.setVisibility(View.GONE);
					mBtnStream.setVisibility(View.VISIBLE);
					mBtnScreenRatio.setVisibility(View.VISIBLE);
				}
			}, 100);
		}

	}

	private void startDeviceSetup() {
		// The intent has no target component, so starting it depends on what resolves an empty
		// intent.
		Intent intent = new Intent();

			intent.putExtra("FUN_DEVICE_ID", mFunDevice.getId());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
	}
}
