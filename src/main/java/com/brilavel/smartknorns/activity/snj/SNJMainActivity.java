/*
 * Drives the control page for one device, found by the "mac" extra, which offers five modes as a
 * looping image gallery over five fragments, each holding a ring progress view. A poll posts
 * message 323 to the handler every 30 seconds after onResume, and checkData then sends a
 * "trans_req" query on a worker thread; replies reach receiveMsg or XmppConnectionEvent, go
 * through doBack, and return to handleMessage as message 2. handleMessage parses the reply's hex
 * bytes in initData into the th, tm, hh, mm, md and other fields, redraws the running mode's ring
 * and starts a one-minute countdown in doCountDown. sendSwitch sends commands on the same two
 * thread paths. A popup menu leads to renaming, version details (message 10006 from
 * FirewareService), sharing and history. onSaveInstanceState stores the last accepted reply
 * locally and the page index in the bundle so that onCreate can rebuild the same state.
 */
package com.brilavel.smartknorns.activity.snj;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AuthDeviceListActivity;
import com.brilavel.smartknorns.activity.DeviceDetailInfoActivity;
import com.brilavel.smartknorns.activity.snj.fragment.SNJMJFragment;
import com.brilavel.smartknorns.activity.snj.fragment.SNJNDFragment;
import com.brilavel.smartknorns.activity.snj.fragment.SNJPCFragment;
import com.brilavel.smartknorns.activity.snj.fragment.SNJSNJFragment;
import com.brilavel.smartknorns.activity.snj.fragment.SNJZDYFragment;
import com.brilavel.smartknorns.activity.snj.view.CircleSeekBar;
import com.brilavel.smartknorns.activity.snj.view.MyGallery;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.adapter.ImageAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

public class SNJMainActivity extends RootActivity implements Handler.Callback, OnClickListener, OnTimeChangedListener, MinaListener, MinaResponseTimeOutListener {

    /**
     * Bundle key under which onSaveInstanceState stores selindex and initView reads it back on
     * recreation.
     */
    private static final String PRV_SELINDEX = "PREV_SELINDEX";
    public static final int SPACE = 43;
    /**
     * Used in initView to size the gallery: width = w + w * 0.5 * 2 + 86, so a 100-pixel wide
     * image gives a width of 286.
     */
    public static final float SCALESIZE = 0.5f;
    private boolean isDirect = false;
    private Handler handler;
    private String mac;
    private String phoneMac, pwd;
    /**
     * Last reply handleMessage accepted; onSaveInstanceState stores it and onCreate parses it
     * again after recreation.
     */
    private String backMsg;
    private Context mContext = null;
    /**
     * Decimal strings that initData decodes from the reply's hex bytes; th:tm give the ring's
     * maximum and hh:mm its remaining minutes, which doCountDown keeps rewriting.
     */
    private String th, tm, hh, mm, ct, cf, tt, ff, md, xx;
    private DeviceModel model;
    /**
     * True while timer_layout is shown; only setTimePacketVisibility changes it.
     */
    public boolean isOnclick = false;
    private LinearLayout timer_layout;
    private TextView snj_time_cancel_tv, snj_time_ok_tv;
    private boolean isShowText;
    /**
     * Its range and value are set per page by setInitTime and initTimePacket; its value is read
     * through getTimePacketHour.
     */
    public NumberPicker hourpicker;
    /**
     * Hidden in initView, but setTimePacketTime still writes minutes to it and getTimePacketMinute
     * reads them.
     */
    private NumberPicker minuteicker;
    /**
     * Tags, images and the fragments list share one order, so index = mode - 1 picks the same page
     * in all three.
     */
    private static final String[] FRAGMENT_TAG = new String[]{"snj", "mj", "nd", "pc", "zdy"};
    public static int[] images = new int[]{R.drawable.snj_snj, R.drawable.snj_mj, R.drawable.snj_nd, R.drawable.snj_pc, R.drawable.snj_zdy};
    private Fragment checkedFragment;

    /**
     * Holds the five fragments in FRAGMENT_TAG order; initView fills it, and the gallery listener
     * and switchContent index it.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Index 0 to 4 of the page shown; switchContent sets it to mode - 1.
     */
    private int selindex = 0;

    /**
     * Gallery positions are reduced modulo this count (5) to get a page index.
     */
    private int imageLength;

    private View after_histroy;

    /**
     * True only while the last reply's md is neither 0 nor 6; doCountDown stops ticking once it
     * turns false.
     */
    private boolean isBengin;

    /**
     * Ring that handleMessage updates: the running mode's ring, or otherwise the ring last passed
     * to sendSwitch.
     */
    private CircleSeekBar circle_seekbar;

    /**
     * One-based mode of the page last selected; 0 until the gallery reports a selection.
     */
    private int nowmod;

    private MinaHandler minaHandler;

    private Timer timer;

    /**
     * Set by initView and, while still null, by onAttachFragment; handleMessage and switchContent
     * read each fragment's ring through these.
     */
    private SNJSNJFragment snj_snjFragment;
    private SNJMJFragment snj_mjFragment;
    private SNJNDFragment snj_ndFragment;
    private SNJPCFragment snj_pcFragment;
    private SNJZDYFragment snj_zdyFragment;

    private MyGallery galleryFlow;

    private SuperProgressDialog myDialog;
    /**
     * This field and the version fields below come from message 10006 and are passed on to
     * DeviceDetailInfoActivity.
     */
    private String mDeviceSoftVersionNew;
    private FirewareService firewareService;

    private TextView device_histroy;

    private String mDeviceSoftInfo;

    private PopupWindow pop;
    /**
     * Created in onResume; onPause cancels the timer and sets it to null so the next onResume
     * builds a new one.
     */
    private TimerTask checkStatusTask;
    private Timer checkStatusTimer = null;
    private String softV;
    private String hardV;
    private boolean isShow;
    private boolean isUpdate;
    /**
     * Reset in onResume; set by message 10006 or by a "version_ack" reply without "%#%". The info
     * menu entry requires it.
     */
    private boolean isGetVersionOk;
    /**
     * Remaining minutes of the running programme, decremented once a minute by doCountDown's
     * runnable.
     */
    private int littleTime;
    private ImageButton scene_control_menu;
    private TextView scene_control_menu_edit;
    private TextView scene_control_menu_info;
    private TextView device_share;
    /**
     * False between a touch down and up on the gallery; handleMessage drops status replies during
     * that time.
     */
    private boolean isGalleryStop = true;
    private boolean isRestoreInstanceState = false;

    public boolean isBengin() {
        return isBengin;
    }

    public void setBengin(boolean isBengin) {
        this.isBengin = isBengin;
    }

    public boolean isShowText() {
        return isShowText;
    }

    public void setShowText(boolean isShowText) {
        this.isShowText = isShowText;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * The order of the steps matters: initData runs before initView so that getDefMode can choose
     * the first page from md, and initTopBar runs after initView because it uses pop, which
     * initPop builds inside initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snj_main_activity);
        mContext = this;
        // The handler is created on the main thread, so messages posted from poll or network
        // threads are handled there.
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        //设置标题栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);

        Bundle bundle = getIntent().getExtras();
        mac = bundle.getString("mac");

        // A fresh start takes the reply from the intent; a recreated activity reads the copy
        // onSaveInstanceState wrote under "snj_msg".
        if (savedInstanceState == null) {
            backMsg = bundle.getString("backMsg");
        } else {
            backMsg = LocalInfoUtil.getValueFromSP(SNJMainActivity.this, "snj_msg", "snj_msg");
        }

        LogUtil.logMsg(mContext, "snj== onCreate backMsg = " + backMsg);
        // With no reply, the parsed fields stay null, getDefMode returns -1 and initView opens the
        // first page.
        if (backMsg != null && !"".equals(backMsg)) {
            initData(backMsg);
        }
        model = DeviceDao.getDeviceByMac(this, mac);
        phoneMac = NetUtil.getMacAddress(this);
        // Turns a phone MAC such as "AA:BB:CC" into "aa-bb-cc", the form placed in network
        // commands.
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        pwd = model.getPassword();
        firewareService = new FirewareService(this, model, phoneMac, handler);
        imageLength = images.length;
        initView(savedInstanceState);
        initCommonHeader();
        initTopBar();
    }

    private void checkData() {
        String cmd, type, topic;
        if (NetUtil.isNetConnect() && !isDirect) {
            cmd = "wan_phone%" + phoneMac + "%" + model.getPassword() + "%" + "F1D101E2A5FA" + "%trans_req";
            topic = model.getMac() + "@" + CommonMap.XMPPSERVERADDRESS;
            // start() executes the request on a worker thread, like the second path and sendSwitch.
            new Smart2Thread(cmd, topic, this, phoneMac, handler, model, "", minaHandler).start();
        } else {
            cmd = "wan_phone%" + mac + "%" + pwd + "%" + "F1D101E2A5FA" + "%trans_req";
            type = "";
            topic = "";
            new Smart1Thread(cmd, type, topic, handler, 45398, isDirect, this, model.getIp()).start();
        }

    }

    /**
     * Handles three kinds of message: 323 from the poll timer sends a new query, message 2 or any
     * text ending in "trans_rsp" refreshes the rings, and 10006 carries the firmware version map.
     * It returns false in every branch.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // String concatenation turns the message object into text, so a non-text obj is checked
        // here by its toString.
        String backMsg = msg.obj + "";
        if (backMsg == null)
            return false;
        // Posted every 30 seconds by checkStatusTask in onResume; the answer returns later as
        // message 2.
        if (msg.what == 323) {
            checkData();
        }
        LogUtil.logMsg(mContext, "snj== handleMessage backMsg ================" + backMsg);
        if (msg.what == 2 || backMsg.endsWith("trans_rsp")) {
            // While a finger is on the gallery the reply is dropped, so the ring is not redrawn
            // mid-swipe; the next 30-second poll brings a fresh one.
            if (!isGalleryStop) {
                return false;
            }
            // Replies with four or more "%" fields are parsed; if initData rejects the data field,
            // the reply is dropped and this.backMsg keeps its old value.
            if (backMsg.split("%").length > 3) {
                if (!initData(backMsg)) {
                    return false;
                }
            }
            this.backMsg = backMsg;
            // Picks the ring of the running mode. When getDefMode returns -1 (md 0, 6 or unset),
            // circle_seekbar keeps whatever it held before, from an earlier reply or sendSwitch.
            if (getDefMode() == 0 && snj_snjFragment != null) {
                circle_seekbar = snj_snjFragment.getCircle_seekbar();
            } else if (getDefMode() == 1 && snj_mjFragment != null) {
                circle_seekbar = snj_mjFragment.getCircle_seekbar();
            } else if (getDefMode() == 2 && snj_ndFragment != null) {
                circle_seekbar = snj_ndFragment.getCircle_seekbar();
            } else if (getDefMode() == 3 && snj_pcFragment != null) {
                circle_seekbar = snj_pcFragment.getCircle_seekbar();
            } else if (getDefMode() == 4 && snj_zdyFragment != null) {
                circle_seekbar = snj_zdyFragment.getCircle_seekbar();
            }

            // Clears the progress text on every created ring first, so that at most the selected
            // ring shows it after this reply.
            if (snj_snjFragment.getCircle_seekbar() != null) {
                isBengin = false;
                snj_snjFragment.getCircle_seekbar().setIsShowProgressText(false);
                snj_snjFragment.getCircle_seekbar().invalidate();
            }

            if (snj_mjFragment.getCircle_seekbar() != null) {
                isBengin = false;
                snj_mjFragment.getCircle_seekbar().setIsShowProgressText(false);
                snj_mjFragment.getCircle_seekbar().invalidate();
            }
            if (snj_ndFragment.getCircle_seekbar() != null) {
                isBengin = false;
                snj_ndFragment.getCircle_seekbar().setIsShowProgressText(false);
                snj_ndFragment.getCircle_seekbar().invalidate();
            }
            if (snj_pcFragment.getCircle_seekbar() != null) {
                isBengin = false;
                snj_pcFragment.getCircle_seekbar().setIsShowProgressText(false);
                snj_pcFragment.getCircle_seekbar().invalidate();
            }

            if (snj_zdyFragment.getCircle_seekbar() != null) {
                isBengin = false;
                snj_zdyFragment.getCircle_seekbar().setIsShowProgressText(false);
                snj_zdyFragment.getCircle_seekbar().invalidate();
            }

            // No ring has been created yet, so there is nothing to draw or count down.
            if (circle_seekbar == null) {
                return false;
            }
            // Both values are in minutes: th "1", tm "30" give a maximum of 90; hh "0", mm "45"
            // give 45 remaining, drawn as 45 of 90.
            int maxTime = Integer.parseInt(th) * 60 + Integer.parseInt(tm);
            int lessTime = Integer.parseInt(hh) * 60 + Integer.parseInt(mm);
            // md 0 and 6 are the same values getDefMode treats as no running mode; only other
            // values show the text and let the countdown run.
            if (Integer.parseInt(md) != 0 && Integer.parseInt(md) != 6) {
                isBengin = true;
                circle_seekbar.setIsShowProgressText(true);
            } else {
                isBengin = false;
                circle_seekbar.setIsShowProgressText(false);
            }
            circle_seekbar.setProgressMax(maxTime);
            circle_seekbar.setProgress(lessTime);
            circle_seekbar.invalidate();
            setTimePacketTime(Integer.parseInt(th), Integer.parseInt(tm));
            // doCountDown restarts from the hh:mm just parsed and replaces any tick still pending.
            doCountDown(circle_seekbar.getProgressMax(), circle_seekbar);

        } else if (msg.what == 10006) {
            // The map comes from FirewareService, which was given this handler in onCreate; each
            // key read here must be present.
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            softV = map.get("softwareolde").toString();
            hardV = map.get("hardware").toString();
            mDeviceSoftVersionNew = map.get("softwarenew").toString();
            mDeviceSoftInfo = map.get("versioncontent").toString();
            isUpdate = (Boolean) map.get("isUpdate");
            isShow = (Boolean) map.get("isShow");
            // isShow switches both the menu entry's icon and the header's dots button to their red
            // variants.
            if (isShow) {
                Drawable leftDrawable = this.getResources().getDrawable(R.drawable.zigbee_node_info_red);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                scene_control_menu_info.setCompoundDrawables(leftDrawable, null, null, null);
                commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
            } else {
                Drawable leftDrawable = this.getResources().getDrawable(R.drawable.zigbee_node_info);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                scene_control_menu_info.setCompoundDrawables(leftDrawable, null, null, null);
                commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
            }
            isGetVersionOk = true;
        }
        return false;
    }

    /**
     * Reads byte number `number` as two hex characters at offset 2 * number and returns it in
     * decimal: for data "000102030A" and number 4, characters 8 to 9 are "0A", giving "10".
     */
    private String getValue(String str, int number) {
        return Integer.valueOf(str.substring(number * 2, number * 2 + 2), 16) + "";
    }

    /**
     * Counts the running programme's remaining minutes (hh, mm) down on its ring, one a minute; a
     * new call replaces the countdown, which ends at zero or when the programme stops.
     */
    public synchronized void doCountDown(final int max, final CircleSeekBar object) {
        // Ticks are posted with this activity as token, so this call removes a pending tick and
        // only one countdown runs at a time.
        handler.removeCallbacksAndMessages(this);
        littleTime = getLittleTiem();
        if (!isBengin || littleTime <= 0) {
            return;
        }
        // The first tick runs one minute from now on the uptime clock, and each tick reposts
        // itself with the same token.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // Rechecked on every tick, so a newer reply that clears isBengin or leaves no time
                // ends the loop.
                if (!isBengin || littleTime <= 0) {
                    return;
                }
                littleTime--;
                // hh and mm are rewritten so that getLittleTiem and the getters see the reduced
                // time: 61 minutes left becomes 60, giving hh "1" and mm "0".
                hh = "" + littleTime / 60;
                mm = "" + littleTime % 60;
                object.setProgress(littleTime);
                object.invalidate();
                handler.postAtTime(this, SNJMainActivity.this, SystemClock.uptimeMillis() + 60 * 1000);
            }
        }, this, SystemClock.uptimeMillis() + 60 * 1000);
    }

    /**
     * Sets up the header fields inherited from RootActivity: the left button closes the activity
     * and the right button toggles the popup menu.
     */
    @SuppressWarnings("ConstantConditions")
    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(model.getName());
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // The cast and the division apply only to the dimension: a 1080-pixel screen
                    // and a 300-pixel submenu width give an x offset of 1080 - 150 = 930 from the
                    // anchor.
                    int percentWidth = dm.widthPixels - (int) getResources().getDimension(R.dimen.scene_control_submenu_width) / 2;
                    pop.showAsDropDown(scene_control_menu, percentWidth, (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                }
            }
        });
    }

    /**
     * Builds the picker, the five fragments and the looping gallery. Both branches end with all
     * five fragments added under their tags, all hidden, then the selected one shown, each step in
     * its own committed transaction.
     */
    @SuppressWarnings("ConstantConditions")
    private void initView(final Bundle savedInstanceState) {

        timer_layout = (LinearLayout) findViewById(R.id.timer_layout);
        snj_time_cancel_tv = (TextView) findViewById(R.id.snj_time_cancel_tv);
        snj_time_cancel_tv.setOnClickListener(this);
        snj_time_ok_tv = (TextView) findViewById(R.id.snj_time_ok_tv);
        snj_time_ok_tv.setOnClickListener(this);

        hourpicker = (NumberPicker) findViewById(R.id.hourpicker);
        minuteicker = (NumberPicker) findViewById(R.id.minuteicker);
        minuteicker.setVisibility(View.GONE);
        // th and tm stay null until initData has accepted a reply; the picker keeps its value then.
        if (th != null && tm != null) {
            setTimePacketTime(Integer.parseInt(th), Integer.parseInt(tm));
        }
        final ImageAdapter adapter1 = new ImageAdapter(this, images);
        // After recreation the fragment manager holds the old fragments under their tags; they are
        // removed and replaced by fresh instances so that the fields and the list refer to the
        // attached ones.
        if (savedInstanceState != null) {
            // Falls back to the current selindex, 0, when the bundle has no saved index.
            selindex = savedInstanceState.getInt(PRV_SELINDEX, selindex);
            snj_snjFragment = (SNJSNJFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG[0]);
            snj_mjFragment = (SNJMJFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG[1]);
            snj_ndFragment = (SNJNDFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG[2]);
            snj_pcFragment = (SNJPCFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG[3]);
            snj_zdyFragment = (SNJZDYFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG[4]);

            fragments.add(snj_snjFragment);
            fragments.add(snj_mjFragment);
            fragments.add(snj_ndFragment);
            fragments.add(snj_pcFragment);
            fragments.add(snj_zdyFragment);
            for (int i = 0; i < 5; i++) {
                getFragmentManager().beginTransaction().remove(fragments.get(i)).commit();
            }

            snj_snjFragment = SNJSNJFragment.getInstanceFragment();
            snj_mjFragment = SNJMJFragment.getInstanceFragment();
            snj_ndFragment = SNJNDFragment.getInstanceFragment();
            snj_pcFragment = SNJPCFragment.getInstanceFragment();
            snj_zdyFragment = SNJZDYFragment.getInstanceFragment();
            if (fragments != null) {
                fragments.clear();
            }
            fragments.add(snj_snjFragment);
            fragments.add(snj_mjFragment);
            fragments.add(snj_ndFragment);
            fragments.add(snj_pcFragment);
            fragments.add(snj_zdyFragment);

            galleryFlow = (MyGallery) findViewById(R.id.Gallery01);
            galleryFlow.setAdapter(adapter1);
            // Starts 250 positions in so the gallery can scroll either way; selindex 2 gives 252,
            // and 252 % 5 maps back to page 2.
            galleryFlow.setSelection(selindex + imageLength * 50);
            checkedFragment = fragments.get(selindex);
            isShowText = true;
            getFragmentManager().beginTransaction().add(R.id.snj_main_fragment, fragments.get(0), FRAGMENT_TAG[0]).commit();
            getFragmentManager().beginTransaction().add(R.id.snj_main_fragment, fragments.get(1), FRAGMENT_TAG[1]).commit();
            getFragmentManager().beginTransaction().add(R.id.snj_main_fragment, fragments.get(2), FRAGMENT_TAG[2]).commit();
            getFragmentManager().beginTransaction().add(R.id.snj_main_fragment, fragments.get(3), FRAGMENT_TAG[3]).commit();
            getFragmentManager().beginTransaction().add(R.id.snj_main_fragment, fragments.get(4), FRAGMENT_TAG[4]).commit();

            getFragmentManager().beginTransaction().hide(fragments.get(0)).commit();
            getFragmentManager().beginTransaction().hide(fragments.get(1)).commit();
            getFragmentManager().beginTransaction().hide(fragments.get(2)).commit();
            getFragmentManager().beginTransaction().hide(fragments.get(3)).commit();
            getFragmentManager().beginTransaction().hide(fragments.get(4)).commit();

            getFragmentManager().beginTransaction().show(checkedFragment).commit();

        } else {
            snj_snjFragment = SNJSNJFragment.getInstanceFragment();
            snj_mjFragment = SNJMJFragment.getInstanceFragment();
            snj_ndFragment = SNJNDFragment.getInstanceFragment();
            snj_pcFragment = SNJPCFragment.getInstanceFragment();
            snj_zdyFragment = SNJZDYFragment.getInstanceFragment();

            fragments.add(snj_snjFragment);
            fragments.add(snj_mjFragment);
            fragments.add(snj_ndFragment);
            fragments.add(snj_pcFragment);
            fragments.add(snj_zdyFragment);

            galleryFlow = (MyGallery) findViewById(R.id.Gallery01);
            galleryFlow.setAdapter(adapter1);
            // A fresh start opens the running mode's page: md "3" gives getDefMode 2 and position
            // 252; with no running mode it opens page 0.
            selindex = getDefMode() == -1 ? 0 : getDefMode();
            galleryFlow.setSelection(imageLength * 50 + selindex);
            checkedFragment = fragments.get(selindex);
            isShowText = true;

            getFragmentManager().beginTransaction().add(R.id.snj_main_fragment, fragments.get(0), FRAGMENT_TAG[0]).commit();
            getFragmentManager().beginTransaction().add(R.id.snj_main_fragment, fragments.get(1), FRAGMENT_TAG[1]).commit();
            getFragmentManager().beginTransaction().add(R.id.snj_main_fragment, fragments.get(2), FRAGMENT_TAG[2]).commit();
            getFragmentManager().beginTransaction().add(R.id.snj_main_fragment, fragments.get(3), FRAGMENT_TAG[3]).commit();
            getFragmentManager().beginTransaction().add(R.id.snj_main_fragment, fragments.get(4), FRAGMENT_TAG[4]).commit();

            getFragmentManager().beginTransaction().hide(fragments.get(0)).commit();
            getFragmentManager().beginTransaction().hide(fragments.get(1)).commit();
            getFragmentManager().beginTransaction().hide(fragments.get(2)).commit();
            getFragmentManager().beginTransaction().hide(fragments.get(3)).commit();
            getFragmentManager().beginTransaction().hide(fragments.get(4)).commit();

            getFragmentManager().beginTransaction().show(checkedFragment).commit();
        }

        galleryFlow.setSpacing(SPACE);
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snj_snj);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) galleryFlow.getLayoutParams();
        // The gallery's width is derived from the first image's bitmap width, as in the SCALESIZE
        // example.
        params.width = mBitmap.getWidth() + (int) (mBitmap.getWidth() * SCALESIZE * 2) + 86;
        //设置gallery的宽度
        galleryFlow.setLayoutParams(params);
        // Position 252 gives page index 2 and the one-based mode 3 for switchContent; any
        // exception is printed and the selection is ignored.
        galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                try {
                    LogUtil.logMsg(SNJMainActivity.this, "snj== index====" + position + "index % = " + position % imageLength);
                    adapter1.setSelectItem(position % imageLength);
                    switchContent(fragments.get(position % imageLength), position % imageLength + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Returns false so the gallery still scrolls; the listener only records whether a finger
        // is down for handleMessage.
        galleryFlow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        isGalleryStop = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        isGalleryStop = false;
                        break;
                }
                return false;
            }
        });

        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
        // initPop needs scene_control_menu found first, since the popup is shown as a drop-down
        // from it.
        initPop();
    }

    /**
     * Maps md to a page index: null, "0" and "6" give -1 (no running mode), and any other value n
     * gives n - 1, so md "5" gives 4, the last page.
     */
    public int getDefMode() {
        LogUtil.logMsg(mContext, "snj== getDefMode md = " + md);
        if (md == null || Integer.valueOf(md) == 6 || Integer.valueOf(md) == 0) {
            return -1;
        } else {
            return Integer.valueOf(md) - 1;
        }
    }

    /**
     * Total programme minutes th * 60 + tm, or 0 before any reply has been parsed.
     */
    public int getMaxTime() {
        if (th != null && tm != null) {
            return Integer.parseInt(th) * 60 + Integer.parseInt(tm);
        } else
            return 0;
    }

    /**
     * Remaining minutes hh * 60 + mm, the start value for doCountDown; 0 before any reply.
     */
    public int getLittleTiem() {
        if (hh != null && mm != null) {
            return Integer.parseInt(hh) * 60 + Integer.parseInt(mm);
        } else
            return 0;
    }

    /**
     * mode is 1-based; selindex becomes mode - 1 and indexes FRAGMENT_TAG.
     */
    private synchronized void switchContent(Fragment fragment, int mode) {
        LogUtil.logMsg(this, "snj== i1============" + mode);
        nowmod = mode;
        selindex = mode - 1;
        // Hides the picker and loads the new page's default time and range into it.
        setTimePacketVisibility(View.GONE);
        initTimePacket(selindex);
        // Each ring except the running mode's is reset to a full 1-of-1 ring without text; the
        // running mode's ring keeps its live progress.
        if (snj_snjFragment.getCircle_seekbar() != null && getDefMode() != 0) {
            snj_snjFragment.getCircle_seekbar().setProgressMax(1);
            snj_snjFragment.getCircle_seekbar().setProgress(1);
            snj_snjFragment.getCircle_seekbar().setIsShowProgressText(false);
            snj_snjFragment.getCircle_seekbar().invalidate();
        }

        if (snj_mjFragment.getCircle_seekbar() != null && getDefMode() != 1) {
            snj_mjFragment.getCircle_seekbar().setProgressMax(1);
            snj_mjFragment.getCircle_seekbar().setProgress(1);
            snj_mjFragment.getCircle_seekbar().setIsShowProgressText(false);
            snj_mjFragment.getCircle_seekbar().invalidate();
        }

        if (snj_ndFragment.getCircle_seekbar() != null && getDefMode() != 2) {
            snj_ndFragment.getCircle_seekbar().setProgressMax(1);
            snj_ndFragment.getCircle_seekbar().setProgress(1);
            snj_ndFragment.getCircle_seekbar().setIsShowProgressText(false);
            snj_ndFragment.getCircle_seekbar().invalidate();
        }
        if (snj_pcFragment.getCircle_seekbar() != null && getDefMode() != 3) {
            snj_pcFragment.getCircle_seekbar().setProgressMax(1);
            snj_pcFragment.getCircle_seekbar().setProgress(1);
            snj_pcFragment.getCircle_seekbar().setIsShowProgressText(false);
            snj_pcFragment.getCircle_seekbar().invalidate();
        }

        if (snj_zdyFragment.getCircle_seekbar() != null && getDefMode() != 4) {
            snj_zdyFragment.getCircle_seekbar().setProgressMax(1);
            snj_zdyFragment.getCircle_seekbar().setProgress(1);
            snj_zdyFragment.getCircle_seekbar().setIsShowProgressText(false);
            snj_zdyFragment.getCircle_seekbar().invalidate();
        }

        // Swaps only when the page changed: the old page is hidden and the new one is added under
        // its tag if it is not attached yet, or shown otherwise.
        if (checkedFragment != fragment) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (!fragment.isAdded()) {
                transaction.hide(checkedFragment).add(R.id.snj_main_fragment, fragment, FRAGMENT_TAG[selindex]).commit();
            } else {
                transaction.hide(checkedFragment).show(fragment).commit();
            }
            checkedFragment = fragment;
        }
    }

    /**
     * Sets the picker's default value and hour range for the snj page's choices 0 to 2: 8 in 6..8,
     * 10 in 9..11, 14 in 12..15. Any other id leaves the picker as it is.
     */
    public void setInitTime(int id) {
        if (id == 0) {
            setTimePacketTime(8, 0);
            hourpicker.setMaxValue(8);
            hourpicker.setMinValue(6);
        } else if (id == 1) {
            setTimePacketTime(10, 0);
            hourpicker.setMaxValue(11);
            hourpicker.setMinValue(9);
        } else if (id == 2) {
            setTimePacketTime(14, 0);
            hourpicker.setMaxValue(15);
            hourpicker.setMinValue(12);
        }
    }


    /**
     * Loads per-page picker defaults by page index: page 0 follows the snj fragment's clicked
     * choice, pages 1 to 3 set fixed ranges, and page 4 or any other index, such as -1, leaves the
     * picker unchanged.
     */
    public void initTimePacket(int id) {
        LogUtil.logMsg(this, "snj== i4============" + id);
        switch (id) {
            case 0:
                if (snj_snjFragment != null) {

                    int id1 = snj_snjFragment.getClickIndex();
                    setInitTime(id1);
                    snj_snjFragment.setCheckState(id1);
                }
                break;
            case 1:
                // The value is set again after the range so that 36 is applied within the 36..60
                // range; the same pattern repeats for pages 2 and 3.
                setTimePacketTime(36, 0);
                hourpicker.setMaxValue(60);
                hourpicker.setMinValue(36);
                setTimePacketTime(36, 0);
                break;
            case 2:
                setTimePacketTime(16, 0);
                hourpicker.setMaxValue(24);
                hourpicker.setMinValue(16);
                setTimePacketTime(16, 0);
                break;
            case 3:
                setTimePacketTime(24, 0);
                hourpicker.setMaxValue(72);
                hourpicker.setMinValue(24);
                setTimePacketTime(24, 0);
                break;
        }
    }

    /**
     * Builds the popup menu with four entries: rename, device info, share and history. Each entry
     * dismisses the popup before acting.
     */
    private void initPop() {
        View viewContent = getLayoutInflater().inflate(R.layout.scene_control_menu, null);
        scene_control_menu_edit = (TextView) viewContent.findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);
        scene_control_menu_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                Bundle selectBundle = new Bundle();
                selectBundle.putString("name", model.getName());
                selectBundle.putString("title", mac);
                selectBundle.putString("type", "deviceInfo");
                selectBundle.putString("relayType", "");
                RenameDialog selectDialog = new RenameDialog(SNJMainActivity.this);
                selectDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Calls onResume directly to reload the model so the header shows the new
                        // name; this also restarts the version check.
                        onResume();
                    }
                });
                selectDialog.setBundle(selectBundle);
                selectDialog.show();
            }
        });

        scene_control_menu_info = (TextView) viewContent.findViewById(R.id.scene_control_menu_update);
        scene_control_menu_info.setText(getResources().getString(R.string.ddinfo_name_title));
        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);
        scene_control_menu_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // Until a version result has arrived, the entry asks for it again and shows a wait
                // alert instead of opening the details.
                if (!isGetVersionOk) {
                    checkDevcieVerison();
                    AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), SNJMainActivity.this);
                    return;
                }
                Bundle mBundle = new Bundle();
                mBundle.putString("hardV", hardV);
                mBundle.putString("softV", softV);
                mBundle.putString("mac", mac);
                mBundle.putString("pwd", pwd);
                mBundle.putString("softNew", mDeviceSoftVersionNew);
                mBundle.putString("softInfo", mDeviceSoftInfo);
                mBundle.putBoolean("isUpdate", isUpdate);
                mBundle.putBoolean("isShow", isShow);
                mBundle.putString("ddinfo_name", MulDeviceUtil.getMulDeviceTitle(model, ""));
                mBundle.putBoolean("isDirect", false);
                Intent mIntent = new Intent();
                mIntent.setClass(SNJMainActivity.this, DeviceDetailInfoActivity.class);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                if (myDialog != null) {
                    myDialog.dismiss();
                }
            }
        });

        device_share = (TextView) viewContent.findViewById(R.id.device_share);
        device_share.setClickable(true);
        device_share.setFocusable(true);
        // Share and history are made visible only when DataUtil.isDirect is false for this MAC;
        // otherwise they keep the visibility set in the layout.
        if (!DataUtil.isDirect(SNJMainActivity.this, mac)) {
            device_share.setVisibility(View.VISIBLE);
        }
        device_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("devicemac", mac);
                bundle.putString("flag", model.getVersion() + "");
                Intent intent = new Intent();
                intent.setClass(SNJMainActivity.this, AuthDeviceListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        device_histroy = (TextView) viewContent.findViewById(R.id.device_histroy);
        after_histroy = viewContent.findViewById(R.id.after_histroy);
        device_histroy.setClickable(true);
        device_histroy.setFocusable(true);
        if (!DataUtil.isDirect(SNJMainActivity.this, mac)) {
            device_histroy.setVisibility(View.VISIBLE);
            after_histroy.setVisibility(View.VISIBLE);
        }
        device_histroy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }

                Bundle bundle = new Bundle();
                bundle.putString("devicemac", mac);
                bundle.putString("pwd", pwd);
                Intent intent = new Intent();
                intent.setClass(SNJMainActivity.this, SnjHistoryActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        Drawable leftDrawable = this.getResources().getDrawable(R.drawable.zigbee_node_info);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        scene_control_menu_info.setCompoundDrawables(leftDrawable, null, null, null);

        Drawable leftDrawable1 = this.getResources().getDrawable(R.drawable.modification_name_icon);
        leftDrawable1.setBounds(0, 0, leftDrawable1.getMinimumWidth(), leftDrawable1.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(leftDrawable1, null, null, null);

        Drawable leftDrawable2 = this.getResources().getDrawable(R.drawable.menu_share);
        leftDrawable2.setBounds(0, 0, leftDrawable2.getMinimumWidth(), leftDrawable2.getMinimumHeight());
        device_share.setCompoundDrawables(leftDrawable2, null, null, null);
        pop = new PopupWindow(viewContent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // Setting a background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    }

    /**
     * Cancel hides the picker and restores the current page's defaults (nowmod - 1); OK only hides
     * it, keeping the chosen value for getTimePacketHour.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.snj_time_cancel_tv) {
            setTimePacketVisibility(View.GONE);
            initTimePacket(nowmod - 1);
        } else if (vId == R.id.snj_time_ok_tv) {
            setTimePacketVisibility(View.GONE);
        }
    }

    private void checkDevcieVerison() {
        if (firewareService != null) {
            firewareService.checkDeviceVersion();
        }
    }

    /**
     * Builds and sends a command. Each time value becomes upper-case hex of at least two digits (5
     * gives "05", 26 gives "1A", 300 gives "12C"), and the serial contributes its last two hex
     * digits (0x1234 gives "34"). All of it goes into a "%"-joined frame ending in "trans_req".
     */
    public void sendSwitch(CircleSeekBar sb, long beginTIme1, long beginTIme2, long endTime1, long endTime2, String command, long serialNnumber) {
        String beginTIme1Str = (Long.toHexString(beginTIme1).length() < 2 ? "0" + Long.toHexString(beginTIme1) : Long.toHexString(beginTIme1)).toUpperCase();
        String beginTIme2Str = (Long.toHexString(beginTIme2).length() < 2 ? "0" + Long.toHexString(beginTIme2) : Long.toHexString(beginTIme2)).toUpperCase();
        String endTIme1Str = (Long.toHexString(endTime1).length() < 2 ? "0" + Long.toHexString(endTime1) : Long.toHexString(endTime1)).toUpperCase();
        String endTIme2Str = (Long.toHexString(endTime2).length() < 2 ? "0" + Long.toHexString(endTime2) : Long.toHexString(endTime2)).toUpperCase();
        String serialNumber = Long.toHexString(serialNnumber).substring(Long.toHexString(serialNnumber).length() - 2).toUpperCase();
        // Remembered so that later replies without a running mode still update this ring.
        circle_seekbar = sb;
        String type, topic, cmd;
        // Same path choice as checkData: the network path carries the phone MAC and an XMPP topic,
        // the other path the device MAC and the model's IP.
        if (NetUtil.isNetConnect() && !isDirect) {
            cmd = "wan_phone%" + phoneMac + "%" + pwd + "%" + "F1D101E0" + beginTIme1Str + beginTIme2Str + endTIme1Str + endTIme2Str + command + "00" + serialNumber + "FA" + "%trans_req";
            LogUtil.logMsg(mContext, "snj== sendSwitch cmd = " + cmd);
            type = "";
            topic = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            new Smart2Thread(cmd, topic, this, phoneMac, handler, model, type, minaHandler).start();
        } else {
            cmd = "wan_phone%" + mac + "%" + pwd + "%" + "F1D101E0" + beginTIme1Str + beginTIme2Str + endTIme1Str + endTIme2Str + command + "00" + serialNumber + "FA" + "%trans_req";
            type = "";
            topic = "";
            new Smart1Thread(cmd, type, topic, handler, 45398, isDirect, this, model.getIp()).start();
        }
    }

    /**
     * Reloads the model so a rename shows at once, starts the 30-second poll and asks
     * FirewareService for the device version.
     */
    @Override
    protected void onResume() {
        super.onResume();
        model = DeviceDao.getDeviceByMac(SNJMainActivity.this, mac);
        setTitle(model.getName());
        commonheadertitle.setText(model.getName());
        // A new task is made on every call, but it is scheduled only when no timer exists; a call
        // from the rename dialog while the timer is running leaves the running task in place.
        checkStatusTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 323;
                handler.sendMessage(message);
            }
        };
        if (checkStatusTimer == null) {
            checkStatusTimer = new Timer();
            // The first poll comes 30 seconds after resume and then every 30 seconds; the timer
            // thread only posts message 323, and the query runs from handleMessage.
            checkStatusTimer.schedule(checkStatusTask, 30 * 1000, 30 * 1000);
        }
        isGetVersionOk = false;
        checkDevcieVerison();
    }

    /**
     * isOnclick follows VISIBLE and GONE only; INVISIBLE changes the layout but not the flag.
     */
    public void setTimePacketVisibility(int visibility) {
        timer_layout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            isOnclick = true;
        } else if (visibility == View.GONE) {
            isOnclick = false;
        }
    }

    /**
     * NumberPicker keeps values inside its current range, so a time outside the range set for the
     * page is clamped.
     */
    public void setTimePacketTime(int hour, int minute) {
        hourpicker.setValue(hour);
        minuteicker.setValue(minute);
    }

    public int getTimePacketHour() {
        return hourpicker.getValue();
    }

    public int getTimePacketMinute() {
        return minuteicker.getValue();
    }

    /**
     * Decodes the fourth "%" field. Data under 14 characters is rejected; data over 20 characters
     * uses the long layout, bytes 3 to 12; otherwise the short layout, bytes 3 to 8, copies th:tm
     * into hh:mm and leaves tt and ff unchanged. For example, byte 3 "01" and byte 4 "1E" give th
     * "1" and tm "30", 90 minutes.
     */
    private boolean initData(String backMsg) {
        String data = backMsg.split("%")[3];
        if (data.length() < 14) {
            //data错误
            return false;
        }
        if (data.length() > 20) {
            th = getValue(data, 3);
            tm = getValue(data, 4);
            hh = getValue(data, 5);
            mm = getValue(data, 6);
            ct = getValue(data, 7);
            cf = getValue(data, 8);
            tt = getValue(data, 9);
            ff = getValue(data, 10);
            md = getValue(data, 11);
            xx = getValue(data, 12);
        } else {
            th = getValue(data, 3);
            tm = getValue(data, 4);
            hh = th;
            mm = tm;
            ct = getValue(data, 5);
            cf = getValue(data, 6);
            md = getValue(data, 7);
            xx = getValue(data, 8);
        }
        return true;
    }

    /**
     * Replies arriving as XMPP events take the same route as receiveMsg.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent evnet) {
        doBack(evnet.msg + "");
    }

    public String getTh() {
        return th;
    }

    public String getTm() {
        return tm;
    }

    public String getHh() {
        return hh;
    }

    public String getMm() {
        return mm;
    }

    public String getCt() {
        return ct;
    }

    public String getCf() {
        return cf;
    }

    public String getTt() {
        return tt;
    }

    public String getFf() {
        return ff;
    }

    /**
     * md is returned with a leading "0", e.g. 3 gives "03"; a two-digit value would give three
     * characters. An unset md, before any reply, gives "00", no mode, as in getDefMode.
     */
    public String getMd() {
        return "0" + (md == null ? 0 : Integer.parseInt(md));
    }

    public String getXx() {
        return xx;
    }

    /**
     * Called by the MinaListener side; doBack moves status replies onto the handler rather than
     * handling them here.
     */
    @Override
    public void receiveMsg(Object object) {
        doBack(object + "");
    }

    /**
     * Routes a reply by its ending: "trans_rsp" becomes message 2; "version_ack" containing "%#%"
     * becomes message 1, and otherwise its version text is parsed here. For "%"-field 3
     * "1.2-x#H3", softV becomes "1.2" and hardV "H3". Any other ending is ignored.
     */
    private void doBack(String backMsg) {
        LogUtil.logMsg(mContext, "snj== doBack===========backMsg = " + backMsg);

        if (backMsg.endsWith("trans_rsp")) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = backMsg;
            handler.sendMessage(msg);
        } else if (backMsg.endsWith("version_ack")) {
            if (backMsg.contains("%#%")) {
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            } else {
                softV = backMsg.split("%")[3].split("#")[0].split("-")[0];
                hardV = backMsg.split("%")[3].split("#")[1];
                isGetVersionOk = true;
            }
        }
    }

    /**
     * The model is written back to the database, the poll timer is cancelled and any pending
     * countdown tick is removed using the same token doCountDown posts with.
     */
    @Override
    protected void onDestroy() {
        DeviceDao.updateDevice(mContext, model);
        super.onDestroy();
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
        }
        handler.removeCallbacksAndMessages(this);
    }


    /**
     * A cancelled Timer cannot schedule again, so the field is set to null and onResume creates a
     * new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != checkStatusTimer) {
            checkStatusTimer.cancel();
            checkStatusTimer = null;
        }
    }


    @Override
    public void doWhenTimeOut(IoSession arg0) {
    }

    /**
     * Parses hex text, so "1A" gives 26; non-hex text throws NumberFormatException.
     */
    public int str_16to10(String str16) {
        return Integer.valueOf(str16, 16);
    }

    /**
     * Gives lower-case hex without padding: 26 gives "1a" and 5 gives "5", unlike sendSwitch's
     * padded upper-case form.
     */
    public String str_10to16(int number) {
        return Integer.toHexString(number);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The selected page index is put into the bundle and the last reply is stored locally under
     * "snj_msg", the key onCreate reads when a saved state is passed in.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putInt(PRV_SELINDEX, selindex);
        // A null reply is stored as "", which onCreate's empty check skips, so nothing is parsed
        // after recreation.
        LocalInfoUtil.saveValue(SNJMainActivity.this, "snj_msg", "snj_msg", backMsg == null ? "" : backMsg);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        isRestoreInstanceState = true;
    }

    /**
     * Fills each fragment field only while it is still null, so a field already set by initView is
     * not replaced by a later attach.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (snj_snjFragment == null && fragment instanceof SNJSNJFragment) {
            snj_snjFragment = (SNJSNJFragment) fragment;
        } else if (snj_mjFragment == null && fragment instanceof SNJMJFragment) {
            snj_mjFragment = (SNJMJFragment) fragment;
        } else if (snj_ndFragment == null && fragment instanceof SNJNDFragment) {
            snj_ndFragment = (SNJNDFragment) fragment;
        } else if (snj_pcFragment == null && fragment instanceof SNJPCFragment) {
            snj_pcFragment = (SNJPCFragment) fragment;
        } else if (snj_zdyFragment == null && fragment instanceof SNJZDYFragment) {
            snj_zdyFragment = (SNJZDYFragment) fragment;
        }
    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void initHongMiHeader() {

    }
}
