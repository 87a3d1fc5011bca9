package com.brilavel.smartknorns.activity.kcamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.EmojiUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.SoundUtil;
import com.brilavel.smartknorns.component.KCameraConfirmDialog;
import com.brilavel.smartknorns.component.KCameraRenameDialog;
import com.brilavel.smartknorns.database.dao.KCameraPresetPointDao;
import com.brilavel.smartknorns.database.model.KcameraPresetPointModel;
import com.brilavel.smartplugcronus.R;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.config.OPPTZControl;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.widget.FunVideoView;
import com.lib.sdk.struct.SDK_SearchByTime;
import java.util.Calendar;
import java.util.List;

public class KCameraPlayerActivity extends RootActivity implements View.OnClickListener,
        OnFunDeviceOptListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        Handler.Callback,OnFunDeviceRecordListener,IFunSDKResult{
    private FunDevice mFunDevice;
    private FunVideoView mFunVideoView;

    TextView pointtxt1,pointtxt2,pointtxt3;
    private SoundPool sp;
    private int pointmusic;
    ImageButton mutebtn,prepoint1,prepoint2,prepoint3,fullmute;
    Button startcruisebtn,autocruisebtn;
    boolean isCruise;
    RelativeLayout cruisetip,tabrl1,tabrl2,tabrl3,rpop;
    ImageView green1,green2,green3;

    private Button mBtnStream;

    private boolean isDown;
    private PopupWindow popupWindow;
    private EditText pointTitleTV;
    private boolean isSoundOff;//是否已经静音


    /**
     * 存储预置点编号
     */
    private List<Integer> prePointList;

    private Calendar calendar;

    private  String mac;

    /**
     * 巡航状态标记：
     * 1. 开始巡航
     * 2. 自动巡航
     * 4. 删除77号巡航点
     */
    private int isSet77 ;

    public void clickFullScreenshot() {
        this.tryToCapture();
    }

    public void clickFullRecord() {
        this.tryToRecord();
    }

    /**
     * 静音操作
     */
    public void clickFullMute() {
        // Each call switches the mute state. The stored "mute" flag, both button icons and the
        // player's sound are all updated so they stay in step.
        if(isSoundOff) {
            mutebtn.setImageResource(R.drawable.kcamera_mute_btn);
            fullmute.setImageResource(R.drawable.kcamera_full_mute);
            LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "kcamera", "mute", "false");
            mFunVideoView.setMediaSound(true);
            isSoundOff = false;
            Toast.makeText(KCameraPlayerActivity.this, R.string.kcamera_mute_cancle, Toast.LENGTH_SHORT).show();
        } else {
            mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
            fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
            LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "kcamera", "mute", "true");
            mFunVideoView.setMediaSound(false);
            isSoundOff = true;
            Toast.makeText(KCameraPlayerActivity.this, R.string.kcamera_mute_set, Toast.LENGTH_SHORT).show();
        }
    }

    public void showSetting() {
        Intent i =new Intent(KCameraPlayerActivity.this,KCameraSettingListActivity.class);
        // The device id is passed on with a default of 0 when the starting intent does not carry
        // one.
        int devId= getIntent().getIntExtra("FUN_DEVICE_ID",0);
        i.putExtra("mac",mac);
        i.putExtra("FUN_DEVICE_ID",devId);
        startActivity(i);
    }


    /**
     * 添加巡航请求的功能,77点
     * 实现"自动巡航"功能、"开始巡航"功能
     */
    private void addStartPoint(){
        // Preset 77 is the cruise start point, used by both the "start cruise" and the "auto
        // cruise" flows.
        OPPTZControl mOPPTZControl = new OPPTZControl("SetPreset", 0, 77);
        FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, mOPPTZControl);
    }
    /**
     * 删除巡航请求的功能,77点
     */
    private void deleteStartPoint(){
        isSet77 = 4;
        OPPTZControl mOPPTZControl = new OPPTZControl("ClearPreset", 0, 77);
        FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, mOPPTZControl);
    }

    public void doStartCruise() {
        // Cruising needs at least one of the three preset slots 117, 127 or 137. If none of them
        // is in the list, nothing is sent and isSet77 keeps its old value.
        if(!prePointList.contains(117) && !prePointList.contains(127) && !prePointList.contains(137)){
            Toast.makeText(KCameraPlayerActivity.this,R.string.kacmera_preset_point_condition,Toast.LENGTH_SHORT).show();
            return ;
        }
        // isSet77 marks which flow started the request to preset 77: 1 here, 2 for the automatic
        // cruise, 4 for a delete. It is only written here, never cleared.
        isSet77 =1;
        cruisetip.setVisibility(View.VISIBLE);

        // Because of the check above, the list is never empty here, so only the "start" toast can
        // show.
        if(prePointList.size()>0 ){
            Toast.makeText(KCameraPlayerActivity.this,R.string.kcamera_preset_point_start,Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(KCameraPlayerActivity.this,R.string.kacmera_preset_point_notset,Toast.LENGTH_SHORT).show();
        }

        // The request goes out on a new thread, and isCruise is set on that thread rather than on
        // the UI thread. The two buttons are turned off at once on the UI thread, so a second tap
        // cannot start another cruise. Nothing shown here turns them back on.
        new Thread(){
            @Override
            public void run() {
                LogUtil.logMsg(KCameraPlayerActivity.this,"~~~开始操作预置点");

                isCruise = true;
                //向77号点发送"设置巡航请求"
                addStartPoint();
            }
        }.start();

        startcruisebtn.setEnabled(false);
        autocruisebtn.setEnabled(false);
    }

    public void doAutoStartCruise() {
        cruisetip.setVisibility(View.VISIBLE);
        isSet77 = 2;
        new Thread() {
            @Override
            public void run() {
                //向77号点发送"设置巡航请求"
                addStartPoint();
            }
        }.start();
        startcruisebtn.setEnabled(false);
        autocruisebtn.setEnabled(false);
    }

    public void doBack() {
        this.finish();
    }

    public void ClickMsgTab() {
        tabrl1.setVisibility(View.VISIBLE);
        tabrl2.setVisibility(View.GONE);
        tabrl3.setVisibility(View.GONE);
        green1.setVisibility(View.VISIBLE);
        green2.setVisibility(View.GONE);
        green3.setVisibility(View.GONE);
    }

    public void ClickCruiseTab() {
        tabrl1.setVisibility(View.GONE);
        tabrl2.setVisibility(View.GONE);
        tabrl3.setVisibility(View.VISIBLE);
        green1.setVisibility(View.GONE);
        green2.setVisibility(View.GONE);
        green3.setVisibility(View.VISIBLE);
    }

    public void ClickControlTab() {
        tabrl1.setVisibility(View.GONE);
        tabrl2.setVisibility(View.VISIBLE);
        tabrl3.setVisibility(View.GONE);
        green1.setVisibility(View.GONE);
        green2.setVisibility(View.VISIBLE);
        green3.setVisibility(View.GONE);
    }

    private void jumpToPoint(int point) {
        // Moving to a preset clears isDown. Setting a preset clears it the same way.
        isDown = false;
        OPPTZControl mOPPTZControl = new OPPTZControl("GotoPreset", 0, point);
        FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, mOPPTZControl);
    }

    private void deletePoint(int point) {
        OPPTZControl mOPPTZControl = new OPPTZControl("ClearPreset", 0, point);
        FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, mOPPTZControl);
    }

    public void ClickPrepoint1() {
        if(prePointList.contains(117)){
            SoundUtil.playSound(this,sp,pointmusic);
            jumpToPoint(117);
        }else{
            showConfirmDialog(117,117);
        }
    }

    public void ClickPrepoint2() {
        if(prePointList.contains(127)){
            SoundUtil.playSound(this,sp,pointmusic);
            jumpToPoint(127);
        }else{
            showConfirmDialog(127,127);
        }
    }

    public void ClickPrepoint3() {
        if(prePointList.contains(137)){
            SoundUtil.playSound(this,sp,pointmusic);
            jumpToPoint(137);
        }else {
            showConfirmDialog(137,137);
        }
    }

    private void showLongPop(final View anchor, int xPos, final int yPos, final int location) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popView = inflater.inflate(R.layout.kcamera_pop_long, null);
        Button rebind = (Button) popView.findViewById(R.id.rebindbtn);
        rebind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(anchor.equals(prepoint1)) {
                    showConfirmDialog(location,117);
                } else if(anchor.equals(prepoint2)) {
                    showConfirmDialog(location,127);
                } else if(anchor.equals(prepoint3)) {
                    showConfirmDialog(location,137);
                }
                popupWindow.dismiss();
            }
        });
        Button rename = (Button) popView.findViewById(R.id.renamebtn);
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(anchor.equals(prepoint1)) {
                    showRenameDialog(117,117);
                } else if(anchor.equals(prepoint2)) {
                    showRenameDialog(127,127);
                } else if(anchor.equals(prepoint3)) {
                    showRenameDialog(137,137);
                }
                popupWindow.dismiss();
            }
        });
        // Each call puts a new window in the shared popupWindow field. The dismiss handlers close
        // whichever window was assigned last.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Transparent background so that touches outside the popup are detected
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //可通过event判断触摸位置的坐标等操作
                return false;
            }
        });

        int[] location1 = new int[2];
        anchor.getLocationOnScreen(location1);
        Drawable drawable = getResources().getDrawable(R.drawable.kcamera_bubble_big);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The popup sits above the anchor. The vertical offset is the height of the bubble image
        // plus the anchor's height, and the horizontal offset is half of (anchor width minus
        // bubble width), moved left by a dimension resource. This cast works only if
        // kcamera_bubble_big is a bitmap drawable.
        int height = bitmap.getHeight() + anchor.getHeight();
        int width = anchor.getWidth() - bitmap.getWidth();
        // Any anchor other than the three preset buttons falls back to the position of preset 1.
        if(anchor.equals(prepoint1)) {
            popupWindow.showAsDropDown(findViewById(R.id.prepoint1), width/2 - getPxFromResource(R.dimen.kcamera_left_prepoint1), -height);
        } else if(anchor.equals(prepoint2)) {
            popupWindow.showAsDropDown(findViewById(R.id.prepoint2), width/2 - getPxFromResource(R.dimen.kcamera_left_prepoint1), -height);
        } else if(anchor.equals(prepoint3)) {
            popupWindow.showAsDropDown(findViewById(R.id.prepoint3), width/2 - getPxFromResource(R.dimen.kcamera_left_prepoint1), -height);
        } else {
            popupWindow.showAsDropDown(findViewById(R.id.prepoint1), width/2 - getPxFromResource(R.dimen.kcamera_left_prepoint1), -height);
        }
    }

    public void clickChaoqing() {
        mBtnStream.setText(R.string.kcamera_chaoqing_text);
        /* 切换到 超清 */
        switchMediaStream(3);
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this,"kcamera","definition_"+mac,"chaoqing");
        rpop.setVisibility(View.GONE);
    }

    public void clickGaoqing() {
        mBtnStream.setText(R.string.quality_hd);
        /* 切换到 高清 */
        switchMediaStream(2);
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this,"kcamera","definition_"+mac,"gaoqing");
        rpop.setVisibility(View.GONE);
    }

    public void clickBiaoqing() {
        mBtnStream.setText(R.string.kacmera_biaoqing_text);
        /* 切换到 标清 */
        switchMediaStream(1);
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this,"kcamera","definition_"+mac,"biaoqing");
        rpop.setVisibility(View.GONE);
    }

    public void clickLiuchang() {
        mBtnStream.setText(R.string.quality_flunet);
        /* 切换到 流畅 */
        switchMediaStream(0);
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this,"kcamera","definition_"+mac,"liuchang");
        rpop.setVisibility(View.GONE);
    }

    public void clickRpop() {
        rpop.setVisibility(View.GONE);
    }

    private void showResolutionPop(View anchor, int xPos, int yPos, final int offset) {
        // Each call shows the quality panel if it is hidden and hides it if it is shown. The other
        // arguments are not used.
        if(rpop.getVisibility() == View.GONE) {
            rpop.setVisibility(View.VISIBLE);
        } else {
            rpop.setVisibility(View.GONE);
        }
    }

    private void showRenameDialog(int i,int prepoint) {
        KCameraRenameDialog.Builder builder = new KCameraRenameDialog.Builder(KCameraPlayerActivity.this);

        switch (prepoint){
            case 117:
                builder.setTitle(""+pointtxt1.getText());
                break;
            case 127:
                builder.setTitle(""+pointtxt2.getText());
                break;
            case 137:
                builder.setTitle(""+pointtxt3.getText());
                break;
            default :
                break;
        }

        builder.setPositiveButton(R.string.timerset_set_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A valid name is not blank, has at most six characters and contains no emoji. A
                // failed check only shows a toast and leaves the dialog open.
                if (pointTitleTV.getText().toString().trim().equals("")){
                    Toast.makeText(KCameraPlayerActivity.this,R.string.kcamera_point_title_name_null,Toast.LENGTH_SHORT).show();
                } else  if (pointTitleTV.getText().length()>6){
                    Toast.makeText(KCameraPlayerActivity.this,R.string.kcamera_point_title_name_oversix,Toast.LENGTH_SHORT).show();
                } else if (EmojiUtil.containsEmoji(""+ pointTitleTV.getText()) ==true){
                    Toast.makeText(KCameraPlayerActivity.this,R.string.kcamera_point_title_notfeet,Toast.LENGTH_SHORT).show();
                }else {

                    // The name is kept in two places: in preferences under
                    // "prepoint<point>_<mac>", which initPrepointTxt reads, and in the
                    // preset-point table, which is updated or else inserted. Both must be changed
                    // together.
                    LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "kcamera", "prepoint" + prepoint + "_" + mac, "" + pointTitleTV.getText());

                    /**
                     *   修改表
                     */
                        KcameraPresetPointModel model = KCameraPresetPointDao.findKcameraPresetPointByMacAndPoint(KCameraPlayerActivity.this, mac, prepoint);
                        if (model != null) {
                                model.setName("" + pointTitleTV.getText());
                                KCameraPresetPointDao.updateKcameraPresetPoint(KCameraPlayerActivity.this, model);
                        } else {
                                model = new KcameraPresetPointModel();
                                model.setName("" + pointTitleTV.getText());
                                model.setPoint(prepoint);
                                model.setMac(mac);
                                KCameraPresetPointDao.saveKcameraPresetPoint(KCameraPlayerActivity.this, model);
                        }

                    switch (prepoint){
                        case 117:
                            pointtxt1.setText(pointTitleTV.getText());
                            break;
                        case 127:
                            pointtxt2.setText(pointTitleTV.getText());
                            break;
                        case 137:
                            pointtxt3.setText(pointTitleTV.getText());
                            break;
                        default :
                            break;
                    }

                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();

        // The name field is only fetched after show(), so it is set before the positive button can
        // run. Before the first rename, pointTitleTV is null.
        pointTitleTV = builder.getTitlenameTv();
        pointTitleTV.requestFocus();
    }

    private void initPrepointTxt(int prepoint) {
        switch (prepoint) {
            case 117:
                String value1 = LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, "kcamera", "prepoint" + prepoint+"_"+mac);
                if (value1.equals("")) {
                    pointtxt1.setText(R.string.kcamera_point_name117);
                } else {
                    pointtxt1.setText(value1);
                }
                break;
            case 127:
                String value2 = LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, "kcamera", "prepoint" + prepoint+"_"+mac);
                if (value2.equals("")) {
                    pointtxt2.setText(getResources().getString(R.string.kcamera_point_name127));
                } else {
                    pointtxt2.setText(value2);
                }
                break;
            case 137:
                String value3 = LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, "kcamera", "prepoint" + prepoint+"_"+mac);
                if (value3.equals("")) {
                    pointtxt3.setText(R.string.kcamera_point_name137);
                } else {
                    pointtxt3.setText(value3);
                }
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog(final int i,final int prepoint) {
        KCameraConfirmDialog.Builder builder = new KCameraConfirmDialog.Builder(KCameraPlayerActivity.this);
        builder.setTitle(getString(R.string.kcamera_bound_new_point));
        builder.setPositiveButton(getResources().getString(R.string.timerset_set_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isDown = false;
                // Every caller passes 117, 127, 137 or 1, so this check always passes. SetPreset
                // is sent twice, first with the value 0 and then with -1 in the second field.
                // After that the preset list is asked for again.
                if(prepoint<=200) {
                    OPPTZControl setPointContor = new OPPTZControl("SetPreset", 0, prepoint);
                    FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, setPointContor);
                    OPPTZControl setPointContor1 = new OPPTZControl("SetPreset", -1, prepoint);
                    FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, setPointContor1);
                }
                requestPTZPreset();
                // The label is read from stored preferences, not from the device reply, so it can
                // show even if setting the preset fails. The stored value must not be null,
                // because equals is called on it.
                initPrepointTxt(prepoint);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    private void showShortPop(View anchor, int xPos, final int yPos, final int location) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popView = inflater.inflate(R.layout.kcamera_pop_short, null);
        Button bindpoint = (Button) popView.findViewById(R.id.bindpointbtn);
        bindpoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The short popup always binds preset 1, whatever location is given.
                showConfirmDialog(location,1);
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Transparent background so that touches outside the popup are detected
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //可通过event判断触摸位置的坐标等操作
                return false;
            }
        });

        // The x position is moved left by two thirds of the anchor's width. Integer division runs
        // first, so a width of 100 gives 100/3*2 = 66.
        popupWindow.showAtLocation(anchor, Gravity.TOP, xPos - anchor.getWidth()/3*2, yPos);
    }

    private int getPxFromResource(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    public boolean LongClickPrepoint1(){
            if(!prePointList.contains(117)){
                showConfirmDialog(117,117);
            }else {
                int[] location = new int[2];
                prepoint1.getLocationOnScreen(location);
                // xPos and yPos are passed in, but showLongPop does not use them. Only the anchor
                // sets where the popup goes.
                showLongPop(prepoint1, location[0] - 460, location[1] - 100, 1);
            }
        return true;
    }

    public boolean LongClickPrepoint2(){
        if(!prePointList.contains(127)){
            int[] location = new int[2];
            prepoint2.getLocationOnScreen(location);
            showConfirmDialog(127,127);
        }else {
            int[] location = new int[2];
            prepoint2.getLocationOnScreen(location);
            showLongPop(prepoint2, location[0] -460 , location[1] - 100, 2);
        }
        return true;
    }

    public boolean LongClickPrepoint3(){
        if(!prePointList.contains(137)){
            int[] location = new int[2];
            prepoint3.getLocationOnScreen(location);
            showConfirmDialog(137,137);
        }else {
            int[] location = new int[2];
            prepoint3.getLocationOnScreen(location);
            showLongPop(prepoint3, location[0] -460 , location[1] - 100, 3);
        }
        return true;
    }

    private  int MasktoInt(int maskid) {
        // Returns 1 shifted left by maskid, for example maskid 3 gives 8. Java masks an int shift
        // count to its low five bits, so 32 wraps back to 1 and 31 gives a negative value.
        int aa = 0 ;
        int base = 1;
        base = base << maskid;
        aa |= base;
        System.out.println("TTTT-------maskofchannel = "+aa);

        return aa;
    }

    private void doSearchFile(String datetext) {
        // Expects text shaped like "M月D日", for example "3月15日", which gives month "3" and day
        // "15". Input without "月", or with a non-numeric part, throws before any request is sent.
        // The year always comes from the shared calendar's current year field.
        String month = datetext.split("月")[0];
        String day = datetext.split("月")[1].replace("日", "");
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so month 3 is stored as 2 and converted back with +1
        // below. Setting the date moves the shared calendar, and the next search reads its year
        // from this new date.
        calendar.set(year, Integer.parseInt(month)-1, Integer.parseInt(day));

        int[] searchDate = new int[3];
        searchDate[0] = calendar.get(Calendar.YEAR);
        searchDate[1] = calendar.get(Calendar.MONTH)+1;
        searchDate[2] = calendar.get(Calendar.DAY_OF_MONTH);

        SDK_SearchByTime searchByTime = new SDK_SearchByTime();
        searchByTime.st_6_nHighStreamType = 0;
        searchByTime.st_7_nLowStreamType = 0;
        // The low channel field gets a one-bit mask of the current channel: channel 0 gives 1 and
        // channel 2 gives 4.
        searchByTime.st_1_nLowChannel = MasktoInt(mFunDevice.CurrChannel);

        searchByTime.st_2_nFileType = 0;
        searchByTime.st_3_stBeginTime.st_0_year = searchDate[0];
        searchByTime.st_3_stBeginTime.st_1_month = searchDate[1];
        searchByTime.st_3_stBeginTime.st_2_day = searchDate[2];
        // The window covers the whole chosen day, from 00:00:00 to 23:59:59 on the same date.
        searchByTime.st_3_stBeginTime.st_4_hour = 0;
        searchByTime.st_3_stBeginTime.st_5_minute = 0;
        searchByTime.st_3_stBeginTime.st_6_second = 0;

        searchByTime.st_4_stEndTime.st_0_year = searchDate[0];
        searchByTime.st_4_stEndTime.st_1_month = searchDate[1];
        searchByTime.st_4_stEndTime.st_2_day = searchDate[2];
        searchByTime.st_4_stEndTime.st_4_hour = 23;
        searchByTime.st_4_stEndTime.st_5_minute = 59;
        searchByTime.st_4_stEndTime.st_6_second = 59;

        FunSupport.getInstance().requestDeviceFileListByTime(mFunDevice, searchByTime);
    }

}
