package com.brilavel.smartknorns.activity.kcamera;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.component.DeputyScaleView;
import com.brilavel.smartknorns.component.ScaleView;
import com.brilavel.smartknorns.component.ScrollViewWithListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.KCameraReloginEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.config.EncodeCapability;
import com.lib.funsdk.support.config.OPCompressPic;
import com.lib.funsdk.support.config.SimplifyEncode;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunFileData;
import com.lib.funsdk.support.models.FunStreamType;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.funsdk.support.widget.FunVideoView;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import de.greenrobot.event.EventBus;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KCameraPlayerActivity extends RootActivity implements View.OnClickListener, OnFunDeviceOptListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, Handler.Callback, OnFunDeviceRecordListener, IFunSDKResult {

    private FunDevice mFunDevice;
    private FunVideoView mFunVideoView;
    private Button mBtnStream;
    private Handler handler;
    private int mImageSizePerChannel;
    private long mResolutionMask;
    private long mComb_ResolutionMask;
    private JSONArray mExImageSizePerChannelEx_Array;
    private String mac;
    private boolean isFirstDateClick;
    private boolean mCanToPlay;
    private boolean mLoginWithNewPasswd;
    private boolean isGetFileList;
    ScaleView playbackscrollbar;

    DeputyScaleView deputyplaybackscrollbar;

    FunVideoView funVideoView;

    LinearLayout timescrollbg;

    HorizontalScrollView timescroll;

    View centerindicator;

    Button commonheaderrightbtn;

    private ScrollViewWithListener scrollView;
    private List<FunDevRecordFile> requestRecordFiles;
    private Calendar calendar;
    private boolean isDown;
    private boolean isPlayback;
    private boolean isPause;
    private int scalecontainerWidth;
    private boolean isAutoChange;
    int _nMinSubRes;
    public int N_RESOLUTION_COUNT;

    /**
     * Pixel count for each resolution index; GetIndex maps a resolution name to the same index, so
     * the two lists must keep the same order. Example: index 11 gives 921600, which is 1280 x 720.
     */
    static final int[] s_fps = {405504, // D1
            202752, // HD1
            202752, // BCIF
            101376, // CIF
            25344, // QCIF
            307200, // VGA
            76800,    // QVGA
            230400, // SVCD
            20480, // QQVGA
            46080, // ND1
            534528, // 650TVL
            921600, // 720P
            1228800, // 1_3M
            1920000, // UXGA
            2073600,// 1080P
            2304000, // WUXGA
            2635776, // 2_5M
            3145728, // 3M
            5271552, // 5M
            1036800, // 1080N
    };

    private final String[] DEV_CONFIGSENCODE;

    private String[] DEV_CONFIGS;

    private int isSet77;

    boolean isCruise;
    List<Button> btns;
    private List<Integer> prePointList;
    private int timescrollbgW;
    private List<String> mSettingConfigs;
    private String mSysTime;

    /**
     * Sends the phone's local time, formatted "yyyy-MM-dd HH:mm:ss", to the device as
     * OPTimeSetting, so that device times line up with what the phone shows. The device handles it
     * with a 5000 ms timeout.
     */
    private void onTimeSyn() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        mSysTime = sdf.format(cal.getTime());

        JSONObject json = new JSONObject();
        try {
            json.put("Name", "OPTimeSetting");
            json.put("SessionID", 1);
            json.put("OPTimeSetting", mSysTime);
            FunSDK.DevSetConfigByJson(GetId(), mFunDevice.getDevSn(), "OPTimeSetting", json.toString(), -1, 5000, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {
        // Logins that finish after the screen is paused are ignored, so no device requests go out
        // in the background.
        if (isPause )
            return;
        if (mFunDevice != null && funDevice != null && mFunDevice.getId() == funDevice.getId()) {
            // The new password is saved only once a login with it has succeeded, so a wrong
            // password is never stored.
            if (mLoginWithNewPasswd) {
                FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), mFunDevice.loginPsw);
            }
            onTimeSyn();
            requestSystemInfo();
        }
    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {
        // Only error -10005 is retried. After 3 s the device logs in again, and the last date
        // button is clicked, or the time bar is built, so that the record list reloads.
        if (errCode == -10005) {
            // 延时后重新登录
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, mac);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginDevice();
                    if (btns != null && btns.size() > 0) {
                        btns.get(btns.size() - 1).performClick();
                    } else {
                        initTimeScroll();
                    }
                }
            }, 3000);
        }
    }

    /**
     * A zero per-channel mask is treated as unset, and the general ResolutionMask is used instead.
     * The long is cut to int, so only the low 32 bits are kept.
     */
    int GetMainResMark() {
        //如果没有主分辨率掩码项，以分辨率能力掩码为主开掩码
        return mImageSizePerChannel == 0 ? (int) mResolutionMask : mImageSizePerChannel;
    }

    /**
     * An index outside s_fps falls back to index 0 instead of throwing. GetResMark loops up to bit
     * 20, and s_fps has only 20 entries, so bit 20 is always sized as index 0.
     */
    int GetResolutionSize(int nIndex) {
        if (nIndex >= 0 && nIndex < s_fps.length) {
            return s_fps[nIndex];
        }
        return s_fps[0];
    }

    /**
     * Only "720P" and "1080P" change the main stream, and only "D1" and "CIF" change the extra
     * stream. Any other ID still pushes the encode config back unchanged.
     */
    private void changeResolution(String resolutionID) {
        if (_nMinSubRes == -1)
            InitMinSubRes();
        SimplifyEncode encode = (SimplifyEncode) mFunDevice.getConfig("Simplify.Encode");
        if (encode != null) {
            if (resolutionID.equals("720P") || resolutionID.equals("1080P")) {
                encode.mainFormat.video.Resolution = resolutionID;
            }
            if (resolutionID.equals("D1") || resolutionID.equals("CIF")) {
                encode.extraFormat.video.Resolution = resolutionID;
            }
            // This list is cleared outside its lock but added to inside it. Any other code that
            // uses the same lock does not cover the clear.
            mSettingConfigs.clear();
            synchronized (mSettingConfigs) {
                mSettingConfigs.add(encode.getConfigName());
            }
            FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, encode);
        } else {
            // With no cached encode config there is nothing to change. The configs are marked
            // invalid and requested again, and the chosen resolution is not applied.
            for (String config : DEV_CONFIGSENCODE) {
                mFunDevice.invalidConfig(config);
                FunSupport.getInstance().requestDeviceConfig(mFunDevice, config);
            }
        }
    }


    /**
     * Keeps the bits of nResolutionMask whose pixel count times nMinSize is at most nMaxSize.
     * Example: with bit 11 set (921600), nMinSize 2 and nMaxSize 2000000, bit 11 stays because
     * 1843200 <= 2000000.
     */
    int GetResMark(int nMaxSize, int nMinSize, int nResolutionMask) {
        int nResRet = 0;
        for (int i = 0; i <= 20; ++i) {
            // The product is int arithmetic, so a large nMinSize can overflow and let a bit
            // through.
            if ((nResolutionMask & (1 << i)) != 0 && (GetResolutionSize(i)) * nMinSize <= nMaxSize) {
                nResRet |= (1 << i);
            }
        }
        return nResRet;
    }


    /**
     * Reads the sub-stream mask that the device lists for main resolution nMain. Entries are hex
     * strings with a two-character prefix, so "0x1A" parses as 26.
     */
    int GetSubResMark(int nMain) {
        int mark = 0;
        if (mExImageSizePerChannelEx_Array != null) {
            // optString returns an empty string when nMain is past the end of the array, so the
            // length check below skips it and the combined mask is used.
            String szRes = mExImageSizePerChannelEx_Array.optString(nMain);
            if (szRes != null && szRes.length() > 2) {
                // A body that is not hex throws NumberFormatException, and nothing here catches
                // it.
                mark = Integer.parseInt(szRes.substring(2, szRes.length()), 16);
            }
        }
        //为0的时候，以通用组合掩码为准
        return mark == 0 ? (int) mComb_ResolutionMask : mark;
    }

    /**
     * Scans every main resolution the device supports and stores in _nMinSubRes the index of the
     * smallest sub-stream resolution allowed under any of them. If no bit matches, _nMinSubRes
     * keeps its old value. The return value is always 0.
     */
    int InitMinSubRes() {
        int nResMin = 0;
        int nMainResMask = GetMainResMark();
        //遍历主码流每种分辨率，找到所支持的子码流中分辨率最小的一个
        for (int i = 0; i < N_RESOLUTION_COUNT; ++i) {
            // Only the first N_RESOLUTION_COUNT bits are checked, so this field must be set before
            // the scan runs.
            if ((nMainResMask & (1 << i)) != 0) {
                //获取在当前主分辨率下，所有的可选的子码流
                int nSubResMask = GetSubResMark(i);
                for (int j = 0; j < N_RESOLUTION_COUNT; ++j) {
                    // nResMin == 0 means nothing has been found yet, so the first allowed sub
                    // resolution is always taken.
                    if ((nSubResMask & 1 << j) != 0 && (nResMin == 0 || nResMin > GetResolutionSize(j))) {
                        nResMin = GetResolutionSize(j);
                        _nMinSubRes = j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String jsonName, int param2) {
        if (isPause) {
            return;
        }
        // SystemInfo arriving is what allows playback to start. PTZ presets are asked for only on
        // devices that support PTZ.
        if ("SystemInfo".equals(jsonName)) {
            mCanToPlay = true;
            MyUtils.detectWifiNetwork(this);
            if (mFunDevice.isSupportPTZ()) {
                requestPTZPreset();
                Log.v("prepoint", "request");
            }
        } else if ("Uart.PTZPreset".equals(jsonName)) {
            LogUtil.logMsg(this, "~~~预置点设置成功");
            if (!isDown) {
                isDown = true;
            }
            initPoints();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isSet77 picks the follow-up after the presets reload. 1 visits presets 117,
                    // 127 and 137 in turn, then sends message 4. 2 sends message 7.
                    if (isSet77 == 1) {
                        try {
                            // isCruise is cleared before the visits start, so a second preset
                            // reply cannot run the tour again.
                            if (isCruise) {
                                isCruise = false;
                                if (prePointList.contains(117)) {
                                    jumpToPoint(117);
                                    // This wait runs inside a Runnable posted to the handler. If
                                    // that handler runs on the main thread, the UI is blocked for
                                    // up to 18 s.
                                    Thread.sleep(6000);
                                }
                                if (prePointList.contains(127)) {
                                    jumpToPoint(127);
                                    Thread.sleep(6000);
                                }
                                if (prePointList.contains(137)) {
                                    jumpToPoint(137);
                                    Thread.sleep(6000);
                                }
                                handler.sendEmptyMessage(4);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (isSet77 == 2) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                handler.sendEmptyMessage(7);
                            }
                        }.start();
                    }

                }
            }, 2000);
        } else if ("OPPTZControl".equals(jsonName)) {
            LogUtil.logMsg(this, "~~~预置点操作成功");
            // A successful preset command is followed by a fresh preset list, which comes back
            // through the Uart.PTZPreset branch above.
            requestPTZPreset();
            if (isSet77 == 4) {
                deleteStartPoint();
            }
        }
        // Config replies for other devices are left out of the encode check. A reply that fails
        // this check still reaches the mFunDevice lookups below, which assume that mFunDevice is
        // not null.
        if (mFunDevice != null && funDevice.getId() == mFunDevice.getId()) {
            if (isCurrentUsefulConfig(jsonName)) {
                isAllConfigGetted();
                SimplifyEncode encode = (SimplifyEncode) mFunDevice.getConfig("Simplify.Encode");
                if (encode != null) {
                    int mainvideo = encode.mainFormat.video.Quality;
                }
            }
        }

        // Runs again after every config reply, because the masks that InitMinSubRes reads may only
        // now be filled in.
        if (_nMinSubRes == -1) {
            InitMinSubRes();
        }
        SimplifyEncode encode = (SimplifyEncode) mFunDevice.getConfig("Simplify.Encode");
        EncodeCapability caps = (EncodeCapability) mFunDevice.getConfig("EncodeCapability");
        if (encode != null && caps != null) {
            LogUtil.logMsg(this, caps.ImageSizePerChannel + " " + caps.ResolutionMask + " " + caps.Comb_ResolutionMask + " " + caps.ExImageSizePerChannelEx + " " + caps.MaxEncodePowerPerChannel);
            Log.d("TTT", "Resolution: " + encode.mainFormat.video.Resolution + "Index: " + GetIndex(encode.mainFormat.video.Resolution));
        }

        if (_nMinSubRes == -1) {
            InitMinSubRes();
        }
    }

    /**
     * Returns the s_fps index for a resolution name, or -1 if the name is unknown. A null name
     * throws.
     */
    int GetIndex(String Resolution) {
        if (Resolution.equals("D1")) {
            return 0;
        } else if (Resolution.equals("HD1")) {
            return 1;
        } else if (Resolution.equals("BCIF")) {
            return 2;
        } else if (Resolution.equals("CIF")) {
            return 3;
        } else if (Resolution.equals("QCIF")) {
            return 4;
        } else if (Resolution.equals("VGA")) {
            return 5;
        } else if (Resolution.equals("QVGA")) {
            return 6;
        } else if (Resolution.equals("SVCD")) {
            return 7;
        } else if (Resolution.equals("QQVGA")) {
            return 8;
        } else if (Resolution.equals("ND1")) {
            return 9;
        } else if (Resolution.equals("650TVL")) {
            return 10;
        } else if (Resolution.equals("720P")) {
            return 11;
        } else if (Resolution.equals("1_3M")) {
            return 12;
        } else if (Resolution.equals("UXGA")) {
            return 13;
        } else if (Resolution.equals("1080P")) {
            return 14;
        } else if (Resolution.equals("WUXGA")) {
            return 15;
        } else if (Resolution.equals("2_5M")) {
            return 16;
        } else if (Resolution.equals("3M")) {
            return 17;
        } else if (Resolution.equals("5M")) {
            return 18;
        } else if (Resolution.equals("1080N")) {
            return 19;
        }
        return -1;
    }

    /**
     * True only when every config in DEV_CONFIGS is cached on the device.
     */
    private boolean isAllConfigGetted() {
        for (String config : DEV_CONFIGS) {
            if (mFunDevice.getConfig(config) == null) {
                return false;
            }
        }
        return true;
    }

    private boolean isCurrentUsefulConfig(String name) {
        for (int i = 0; i < DEV_CONFIGS.length; i++) {
            if (DEV_CONFIGS[i].equals(name)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String jsonName, Integer errCode) {
        // A failed preset command shows only a toast. Other failures also close the wait dialog,
        // which would otherwise stay on screen.
        if ("OPPTZControl".equals(jsonName)) {
            //设置预置点时发生错误
            Toast.makeText(getApplicationContext(), R.string.user_set_preset_fail, Toast.LENGTH_SHORT).show();
        } else {
            hideWaitDialog();
            showToast(FunError.getErrorStr(errCode));
        }
    }


    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {
        LogUtil.logMsg(this, "onDeviceFileListChanged");
    }

    private void hideScrollStuff() {
        scrollView.setVisibility(View.GONE);
        centerindicator.setVisibility(View.GONE);
        timescroll.setVisibility(View.GONE);
    }

    private void showScrollStuff() {
        scrollView.setVisibility(View.VISIBLE);
        centerindicator.setVisibility(View.VISIBLE);
        timescroll.setVisibility(View.VISIBLE);
    }

    /**
     * Live view centres the time bar on the current clock time, and playback follows the camera
     * time. If the record list has not arrived yet, this retries through landspaceScrollToNow
     * every second.
     */
    private void scrollToNow() {
        if (isPlayback) {
            scrollToCameraTime();
        } else {
            List<FunDevRecordFile> recordLs = playbackscrollbar.getRecordLs();
            if (requestRecordFiles == null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        landspaceScrollToNow();
                    }
                }, 1000);
                return;
            }
            // The comparator compares one file's start time with the other's end time. The list it
            // sorts is requestRecordFiles, while lastItem is taken from the scale view's own list.
            Collections.sort(requestRecordFiles, new Comparator<FunDevRecordFile>() {
                @Override
                public int compare(FunDevRecordFile lhs, FunDevRecordFile rhs) {
                    return lhs.getRecStartTime().compareTo(rhs.getRecEndTime());
                }
            });
            FunDevRecordFile lastItem = null;
            try {
                // An empty list throws here; the exception is caught, and lastItem stays null.
                lastItem = recordLs.get(recordLs.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            String strNowTime = df.format(date);
            //获取当前应该定位到的点
            timescrollbgW = timescrollbg.getWidth();
            if (timescrollbgW == 0) //如果宽度为0的话，说明布局文件还没有加载好，这时跳出方法
                return;
            int totalScrollW = timescrollbgW;
            // totalScrollW / 24 is integer division, so any remainder is lost. Example: for a
            // width of 2400, one hour is 100 px and one minute about 1.67 px, so 12:30:00 gives
            // cuW = 1200 + 50 = 1250.
            float bigW = totalScrollW / 24;
            float smallW = bigW / 60.0F;
            float softW = smallW / 60.0F;
            int cuW = (int) (Integer.parseInt(strNowTime.split(":")[0]) * bigW) + (int) (Integer.parseInt(strNowTime.split(":")[1]) * smallW) + (int) (Integer.parseInt(strNowTime.split(":")[2]) * softW);
            //屏幕宽度
            int swidth = getWindowManager().getDefaultDisplay().getWidth();
            int avg = swidth / 4;
            if (lastItem != null) {
                float locatRight = lastItem.getLocationRight();
                if (locatRight > (cuW - swidth / 2)) {
                    // Subtracting half the screen width places the current time under the centre
                    // indicator. Both branches scroll to the same spot. The extra 1 px is the only
                    // thing this method does that landspaceScrollToNow does not.
                    scrollView.scrollTo(cuW - swidth / 2 + 1, 0);
                    return;
                }
            }
            scrollView.scrollTo(cuW - swidth / 2 + 1, 0);
        }
    }

    /**
     * Same as scrollToNow, but without the extra pixel and with a pause check, because it also
     * runs from delayed retries.
     */
    private void landspaceScrollToNow() {
        if (isPause)
            return;
        if (isPlayback) {
            scrollToCameraTime();
        } else {
            List<FunDevRecordFile> recordLs = playbackscrollbar.getRecordLs();
            if (requestRecordFiles == null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        landspaceScrollToNow();
                    }
                }, 1000);
                return;
            }
            Collections.sort(requestRecordFiles, new Comparator<FunDevRecordFile>() {
                @Override
                public int compare(FunDevRecordFile lhs, FunDevRecordFile rhs) {
                    return lhs.getRecStartTime().compareTo(rhs.getRecEndTime());
                }
            });
            FunDevRecordFile lastItem = null;
            try {
                lastItem = recordLs.get(recordLs.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            String strNowTime = df.format(date);
            //获取当前应该定位到的点
            timescrollbgW = timescrollbg.getWidth();
            if (timescrollbgW == 0) //如果宽度为0的话，说明布局文件还没有加载好，这时跳出方法
                return;
            int totalScrollW = timescrollbgW;
            float bigW = totalScrollW / 24;
            float smallW = bigW / 60.0F;
            float softW = smallW / 60.0F;
            int cuW = (int) (Integer.parseInt(strNowTime.split(":")[0]) * bigW) + (int) (Integer.parseInt(strNowTime.split(":")[1]) * smallW) + (int) (Integer.parseInt(strNowTime.split(":")[2]) * softW);
            //屏幕宽度
            int swidth = getWindowManager().getDefaultDisplay().getWidth();
            int avg = swidth / 4;
            if (lastItem != null) {
                float locatRight = lastItem.getLocationRight();
                if (locatRight > (cuW - swidth / 2)) {
                    scrollView.scrollTo(cuW - swidth / 2, 0);
                    return;
                }
            }
            scrollView.scrollTo(cuW - swidth / 2, 0);
        }
    }


    /*******************************************************************
     * onRequestRecordListSuccess:
     * 功能:请求设备上的录像数据源成功回调
     * @param list 播放器可用的录像源数据
     ********************************************************************/
    @Override
    public void onRequestRecordListSuccess(List<FunDevRecordFile> list) {
        // The flag is set before the pause check, so the list counts as fetched even when a paused
        // screen ignores it.
        isGetFileList = true;
        if (isPause)
            return;
        if (list == null) return;
        this.requestRecordFiles = list;
        playbackscrollbar.setRecordDatas(list);
        playbackscrollbar.isDraw = true;
        playbackscrollbar.invalidate();
        deputyplaybackscrollbar.setRecordDatas(list);
        deputyplaybackscrollbar.isDraw = true;
        deputyplaybackscrollbar.invalidate();
        // The width is read right after invalidate, so it may still be the size from before the
        // redraw.
        scalecontainerWidth = playbackscrollbar.getWidth();
        scrollToNow();
        // Both posts wait 50 ms, so they run after the layout pass has used the new data.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFirstDateClick) {
                    isFirstDateClick = false;
                    hideScrollStuff();
                }
            }
        }, 50);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timescroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 50);
    }

    /**
     * function:根据需要播放录像的文件，播放录像
     */
    private void playRecordVideoByTime(FunDevRecordFile recordFile) {
        // Record times are seconds since the start of the selected day. Adding the value that
        // FunSDK.ToTimeType gives for that day's midnight turns them into full timestamps.
        // Calendar months start at 0, so 1 is added.
        funVideoView.stopPlayback();
        int[] iArray = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0};
        int recStartTimeLong = FunSDK.ToTimeType(iArray) + recordFile.recStartTime;
        int recEndTimeLong = FunSDK.ToTimeType(iArray) + recordFile.recEndTime;
        funVideoView.playRecordByTime(mFunDevice.getDevSn(), recStartTimeLong, recEndTimeLong, mFunDevice.CurrChannel);
        funVideoView.setMediaSound(true);
    }

    /*******************************************************************
     * onDeviceFileListChanged:
     * 功能:文件源数据回调
     * @param funDevice 查询的设备对象
     * @param list 播放器可用的录像源数据
     * @param i 扩展字段
     ********************************************************************/
    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] list, byte[] i) {
        List<FunFileData> recordFiles = new ArrayList<>();
        if (funDevice == null || mFunDevice == null || funDevice.getId() != mFunDevice.getId()) {
            return;
        }
        // A null list throws here, because only the device IDs are checked above.
        for (H264_DVR_FILE_DATA h264_dvr_file_data : list) {
            recordFiles.add(new FunFileData(h264_dvr_file_data, new OPCompressPic()));
        }
        if (recordFiles.size() == 0) {
            scrollView.setVisibility(View.GONE);
            centerindicator.setVisibility(View.GONE);
            timescroll.setVisibility(View.GONE);
        }
    }

    /*******************************************************************
     * onError:
     * 功能:播放中出现错误回调
     * @param mediaPlayer 视频播放器对象
     * @param what 失败类型
     * @param extra 错误码
     *@return 错误已处理
     ********************************************************************/
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        DeviceModel model = DeviceDao.getDeviceByMac(this,mac);
        if (model != null)
            ToastUtils.showShort(this,getString(R.string.kcamera_have_error)+"(code:"+ extra+"), sn:"+model.getMac()+" "+FunError.getErrorStr(extra));
        else ToastUtils.showShort(this,getString(R.string.kcamera_have_error)+"(code:"+ extra+")"+FunError.getErrorStr(extra));

        // The flag is cleared right after the toast.
        ToastUtils.isShow=false;

        loginDevice();
        // Errors -210008 and -210009 switch to the secondary stream and play again at once. Other
        // errors log in again and retry the whole view after 5 s.
        if (-210009 != extra && -210008 != extra) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (btns != null && btns.size() > 0) {
                        btns.get(btns.size() - 1).performClick();
                    } else {
                        initTimeScroll();
                    }
                    playRealMedia();
                }
            }, 5000);
        } else {
            if (mFunVideoView != null) {
                mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
                mBtnStream.setText(getString(R.string.quality_flunet));
                isAutoChange = true;
                playRealMedia();
            }
        }
        // The header button stays disabled until a relogin is done elsewhere. The sticky event
        // lets subscribers that register later still see that a relogin was asked for.
        commonheaderrightbtn.setEnabled(false);

        EventBus.getDefault().postSticky(new KCameraReloginEvent());
        return true;

    }


}
