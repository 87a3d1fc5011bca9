package com.brilavel.smartknorns.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.Gson;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.IkairActivity;
import com.brilavel.smartknorns.adapter.IndexGridAdapter;
import com.brilavel.smartknorns.adapter.ListViewSlideAdapter;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.GetAdvertisementThread;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.component.IndexGridView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.slidingMenu.SlidingMenu;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.AdvertisementModel;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.FoxSmartLockRecordModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.BadgeEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.OnFunDeviceListener;

import de.greenrobot.event.EventBus;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.tsz.afinal.FinalDb;

public class HomeDeviceFragment extends SuperBaseFragment implements GestureDetector.OnGestureListener,
        Handler.Callback, SwipeRefreshLayout.OnRefreshListener,
        MinaSSLReceiveListener, MinaListener, MinaResponseTimeOutListener, OnFunDeviceListener {

    private static final String TAG = "HomeDeviceFragment";
    public static HomeDeviceFragment indexfragment;
    private MainActivity sfa;
    private Handler handler;
    public ProgressBar progressbar;

    private PopupWindow pop;

    public static final int REFRESH_COMPLETE = 0X110;

    private WifiAdmin wifiAdmin;


    private DatagramSocket cmdSocket;
    private ListViewSlideAdapter listViewSlideAdapter;
    private ListView menuList;

    private boolean isLongclick;

    private RelativeLayout all_device;

    private FinalDb db;
    private UserModel userModel;
    private int connectIndex;

    private TextView delTv;
    private TextView moveTv;
    private TextView deviceCount;

    private ShortCutModel remoteControlShortcut;

    private String getAdvertisementUrl;
    private String clickAdvertisementUrl; // 首页Banner点击后的跳转URL
    private String clickAdShortCutUrl; // 首页快捷操作点击后的跳转URL
    private SuperProgressDialog myDialog;

    private boolean canLongClick;// 长按事件是否可以触发
    private int longClickIndex;
    private SuperProgressDialog klightmyDialog;
    private SharedPreferences sharep;
    private SharedPreferences sp;

    /******************************
     * 首页Banner、快捷操作区广告
     ******************************/
    private GetAdvertisementThread advertisementThread;
    private AdvertisementModel mAdvertisementModel;

    private static final int MSG_ADD_SHORTCUT = 32112;
    /**
     * Message codes for the fragment's handlers; the values only need to be distinct from one
     * another.
     */
    private static final int MSG_PHONE_ONLINE_STATUS = 32412;
    private static final int DOORBELL_NODE_CHECK = 10012;
    private static final int MSG_DEVICE_NO_AUTH = 55;
    private static final int MSG_DEVICE_OFFLINE = 5;
    private static final int MSG_UNVARNISHED_TRANSMISSION = 32132;
    private static final int DOWN_KLIGHT = 14880;
    private static final int MSG_CHECK_SMART_SOCKET = 14474;
    private static final int MSG_CHECK_MS_STATE = 14245;
    private static final int MSG_CHECK_MS_BATTERY = 14545;
    private static final int MSG_CHECK_MS_RECORDS = 14877;
    private static final int MSG_CHECK_WALL_SWITCH = 14878;
    private static final int MSG_SOCKET_LOCK = 3298;
    private static final int MSG_CHECK_SCENE_SWITCH = 14745;
    private static final int MSG_CHECK_SMART_CURTAIN = 14785;
    private static final int MSG_CHECK_MINI_K = 12165;
    private String smartLockState;
    private String smartLockBattery;
    private ArrayList<FoxSmartLockRecordModel> smartLockRecordsList;
    private List<DeviceLabelModel> labels;
    private String label_saveTime;
    private TextView label_update;
    MinaSSLReceiveListener mr;
    /**
     * Static handler shared by every instance; each branch reaches the view through indexfragment,
     * which must already be set and attached before a message arrives, or the fields it reads are
     * null.
     */
    public static Handler ikairHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
                for (Map<String, String> map : list) {
                    // The "" + prefix turns a missing key into the text "null" rather than a null
                    // argument.
                    ShortcutDao.addIkairShortcut(indexfragment.sfa, "" + map.get("device_id"), "" + map.get("title"));
                }
                // Shortcuts are added first so loadData picks them up; a new adapter is then built
                // from the reloaded list instead of refreshing the old one.
                indexfragment.loadData();
                indexfragment.mDragAdapter = new IndexGridAdapter(indexfragment.sfa, indexfragment.dataSourceList);
                indexfragment.indexGridView.setAdapter(indexfragment.mDragAdapter);

            } else if (msg.what == 2) {
                List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
                // Only the first map in the list is read; an empty list throws here, and so does a
                // map with no "s" key.
                if (!list.get(0).get("s").equals("在线")) {
                    Intent intent1 = new Intent(indexfragment.sfa, IkairActivity.class);
                    // msg.arg1 carries the device id and is passed on as a string.
                    intent1.putExtra("ikairid", "" + msg.arg1);
                    indexfragment.sfa.startActivity(intent1);
                } else {
                    AlertUtil.nomalAlert("提示", "Ikair已经离线", indexfragment.sfa);
                }

            } else if (msg.what == 5) {
                // 设备下线
                try {
                    // Waits 2000 ms before rebuilding the grid; hasLoadData is cleared so the next
                    // load runs again instead of being skipped.
                    indexfragment.refreshHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
                    indexfragment.hasLoadData = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private boolean isFoxRefrash;
    private boolean isActivityOpen;
    private boolean isLogin;

    private DeviceModel dm;
    private View fV;

    private TextView add_erwm;

    private TextView user_name;


    private DeviceModel currentOperatingDevice;
    private String currentOperatingDeviceMac;

    private RelativeLayout parentRL;
    private IndexGridView indexGridView;


    /**
     * 悬浮按钮
     */
    private PopupWindow addDeviceWin;
    /**
     * 悬浮按钮下的透明色背景
     */
    private RelativeLayout addDeviceWinBg;

    private LinearLayout shadeLL;
    private PopupWindow shadeWindow;
    private PopupWindow dialogPop;
    ImageView no_device;

    private boolean isMoveOrDelete;
    KLightGroupModel kLightGroupModel;

    public static TextView addMoreBtn;

    private int plcOffIndex;

    private PopupWindow plcPopupWindow;

    private AlertDialog mDownloadDialog;
    private GestureDetector mGestureDetector;
    private Handler mHandler;
    private int mScreenWidth;
    private int mscreenHeight;
    private SlidingMenu mSlidingMenu;
    private String mulType;
    private String relayOrUsb;

    private SwipeRefreshLayout mSwipeLayout;

    private ProgressDialog pDialog;

    private MinaHandler minaHandler;

    private ImageButton photo;
    private ImageButton tempcreditbar;

    Timer yogurtTimer;

    private List<Map<String, Object>> dataSourceList = new ArrayList<>();
    /**
     * Default pairing password until one is set.
     */
    private String pwdStr = "nopassword";// 配对密码
    private IndexGridAdapter mDragAdapter;

    private boolean hasLoadData = false;
    private boolean refreshAble = true; // 是否可以手动刷新
    /**
     * Starts as the literal text "null", not a null reference.
     */
    private String updown = "null";

    //广告
    RelativeLayout ad_frame;
    ImageView ad_img;
    ImageView ad_cancel;

    private boolean hasAdShortCut = false; // 是否有首页快捷操作广告项

    private HashMap<String, Object> mAdShortcutMap; // 首页快捷操作广告操作数据

    //记录最新点击的快捷操作项是否是广告项
    private String selectAdShortcut = "0";

    private boolean isPause = false;

    public Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    // Runs through the static indexfragment, not the enclosing instance, so it
                    // acts on whichever fragment last set that field; a refresh posted from an
                    // earlier instance still updates the current one.
                    indexfragment.initGridInfo();
                    indexfragment.mSwipeLayout.setRefreshing(false);

                    // The loop runs to the adapter's item count, but getChildAt only covers rows
                    // currently attached, so off-screen positions return null and are skipped.
                    for (int i = 0, count = indexfragment.indexGridView.getCount(); i < count; i++) {
                        View view = indexfragment.indexGridView.getChildAt(i);
                        if (view != null) {
                            view.clearAnimation();
                        }
                    }

                    if (indexfragment.indexGridView != null) {
                        indexfragment.indexGridView.stopShake();
                    }

                    // Leaving drag mode is done by toggling, so it is called only while isDragable
                    // is true; calling it otherwise would switch drag mode on instead.
                    if (indexfragment.indexGridView != null && indexfragment.indexGridView.isDragable) {
                        indexfragment.changeGridDragMode();
                    }

                    if (indexfragment.indexGridView != null
                            && indexfragment.indexGridView.isDeleteable()) {
                        indexfragment.changeGridDeleteable(true);
                    }

                    if (indexfragment.addDeviceWin.isShowing()) {
                        indexfragment.addDeviceWin.dismiss();
                    }

                    // Runs after the grid has been rebuilt and every edit mode has been left, so
                    // the status check works against the refreshed list.
                    checkFriendsStatus();
                    break;
            }
        }
    };

    private Handler advertisementHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Banner image result; the 2574387 code is the one passed to getImage for the
                // banner download below.
                case 2574387: {
                    // 首页Banner广告图片
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap == null) {
                        return;
                    }
                    ad_frame.setVisibility(View.VISIBLE);
                    mScreenWidth = ScreenUtil.getScreenWidth(sfa);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // 按屏幕宽度缩放广告图片
                    double scale;
                    // Scale depends only on MainActivity.screenWidth: 1080 and above gives 1.5,
                    // below 720 gives 0.9, anything else 1.0. For example, a 400x120 image on a
                    // 1080-wide screen becomes 600x180.
                    if (MainActivity.screenWidth >= 1080) {
                        scale = 1.5;
                    } else if (MainActivity.screenWidth < 720) {
                        scale = 0.9;
                    } else {
                        scale = 1.0;
                    }
                    // The cast truncates; at 0.9 a 333-pixel width becomes 299.
                    int scaledWidth = (int) (width * scale);
                    int scaledHeight = (int) (height * scale);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
                    ad_img.setMaxWidth(scaledWidth);
                    ad_img.setMaxHeight(scaledHeight);
                    ad_img.setImageBitmap(scaledBitmap);
                    ad_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads clickAdvertisementUrl at click time, so a later ad message
                            // that changes the field also changes where this click goes.
                            DataUtil.openWeb(getActivity(), clickAdvertisementUrl);
                        }
                    });
                    break;
                }
                // Shortcut icon result; matches the 2574388 code passed to getImage for the
                // shortcut icon.
                case 2574388: {
                    // 首页快捷操作广告图标
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap == null) {
                        return;
                    }
                    // Set before the adapter check, so loadData sees the ad entry even when no
                    // adapter exists yet; the icon itself is only handed over if an adapter is
                    // present.
                    hasAdShortCut = true;
                    if (bitmap != null && mDragAdapter != null) {
                        mDragAdapter.setAdIconBitmap(bitmap);
                    }
                    loadData();
                    if (mDragAdapter != null) {
                        mDragAdapter.refreshData(dataSourceList);
                    }
                    break;
                }
                // Ad configuration as a JSON string. Every failure in here, including a missing or
                // non-numeric time field, is caught below and ends the whole update.
                case 25123001:
                    try {
                        String result = (String) msg.obj;
                        LogUtil.logMsg(null, "konke_ad result = " + result);
                        Gson gson = new Gson();
                        // All spaces are removed before parsing, including any inside values such
                        // as URLs.
                        mAdvertisementModel = gson.fromJson(result.replace(" ", ""), AdvertisementModel.class);
                        if (mAdvertisementModel == null) {
                            return;
                        }
                        // The server times are compared as seconds, so the millisecond timestamp
                        // is divided by 1000.
                        long now = DateUtil.getTimestamp() / 1000L;
                        String savedShopRedPoint = LocalInfoUtil.getValueFromSP(sfa, "konke_ad", "save_red_point");
                        String savedSceneRedPoint = LocalInfoUtil.getValueFromSP(sfa, "konke_ad", "save_scene_red_point");
                        String savedCancelScene = LocalInfoUtil.getValueFromSP(sfa, "konke_ad", "save_cancel_scene");
                        String savedTuijianScene = LocalInfoUtil.getValueFromSP(sfa, "konke_ad", "save_tuijian_scene");
                        String shopredpointstarttime = mAdvertisementModel.getShopredpointstarttime();
                        String sceneredpointstarttime = mAdvertisementModel.getSceneredpointstarttime();
                        String sceneimagestarttime = mAdvertisementModel.getSceneimagestarttime();
                        String shopredpointstoptime = mAdvertisementModel.getShopredpointstoptime();
                        String sceneredpointstoptime = mAdvertisementModel.getSceneredpointstoptime();
                        String sceneimagestoptime = mAdvertisementModel.getSceneimagestoptime();
                        String deviceadstarttime = mAdvertisementModel.getDeviceadstarttime();
                        String deviceadstoptime = mAdvertisementModel.getDeviceadstoptime();
                        String scenetuijianstarttime = mAdvertisementModel.getScenetuijianstarttime();
                        String scenetuijianstopttime = mAdvertisementModel.getScenetuijianstopttime();
                        String deviceiconimageurl = mAdvertisementModel.getDeviceiconimageurl();
                        String deviceiconclickurl = mAdvertisementModel.getDeviceiconclickurl();
                        String deviceiconstarttime = mAdvertisementModel.getDeviceiconstarttime();
                        String deviceiconstoptime = mAdvertisementModel.getDeviceiconstoptime();
                        // Each time field must parse as a long; one bad or null value throws and
                        // none of the later badges, banner or shortcut are applied.
                        long shopRedPointStart = Long.parseLong(shopredpointstarttime);
                        long shopRedPointStop = Long.parseLong(shopredpointstoptime);
                        long sceneRedPointStart = Long.parseLong(sceneredpointstarttime);
                        long sceneRedPointStop = Long.parseLong(sceneredpointstoptime);
                        long sceneImageStart = Long.parseLong(sceneimagestarttime);
                        long sceneImageStop = Long.parseLong(sceneimagestoptime);
                        long deviceAdStart = Long.parseLong(deviceadstarttime);
                        long deviceAdStop = Long.parseLong(deviceadstoptime);
                        long sceneTuijianStart = Long.parseLong(scenetuijianstarttime);
                        long sceneTuijianStop = Long.parseLong(scenetuijianstopttime);
                        long deviceIconStart = Long.parseLong(deviceiconstarttime);
                        long deviceIconStop = Long.parseLong(deviceiconstoptime);
                        // A badge is raised only when this start time differs from the one stored
                        // under the save_* key and now lies strictly inside (start, stop). The new
                        // start time is stored under new_*, not save_*, so the same window keeps
                        // matching on each run until save_red_point is updated.
                        if (!savedShopRedPoint.equals(shopredpointstarttime) && now > shopRedPointStart && now < shopRedPointStop) {
                            LocalInfoUtil.saveValue(sfa, "konke_ad", "new_red_point", shopredpointstarttime);
                            EventBus.getDefault().postSticky(new BadgeEvent("shop"));
                        }
                        if (!savedSceneRedPoint.equals(sceneredpointstarttime) && now > sceneRedPointStart && now < sceneRedPointStop) {
                            LocalInfoUtil.saveValue(sfa, "konke_ad", "new_scene_red_point", sceneredpointstarttime);
                            EventBus.getDefault().postSticky(new BadgeEvent("scene"));
                        }
                        if (!savedTuijianScene.equals(scenetuijianstarttime) && now > sceneTuijianStart && now < sceneTuijianStop) {
                            LocalInfoUtil.saveValue(sfa, "konke_ad", "new_tuijian_scene_red_point", scenetuijianstarttime);
                            LocalInfoUtil.saveValue(sfa, "konke_ad", "scence_tuijian", false);
                        }
                        // Outside the window, or once the start time equals the stored one, the
                        // recommended scene flag is written as false, so an expired entry is
                        // hidden on the next run.
                        if (!savedCancelScene.equals(sceneimagestarttime) && now > sceneImageStart && now < sceneImageStop) {
                            LocalInfoUtil.saveValue(sfa, "konke_ad", "new_scene", sceneimagestarttime);
                            LocalInfoUtil.saveValue(sfa, "konke_ad", "is_show_recommend_scene", true);
                            LocalInfoUtil.saveValue(sfa, "konke_ad", "url_recommend_scene",
                                    mAdvertisementModel.getSceneclickurl() + userid);
                            LocalInfoUtil.saveValue(sfa, "konke_ad", "url_recommend_scene_img",
                                    mAdvertisementModel.getSceneimageurl());
                        } else {
                            LocalInfoUtil.saveValue(sfa, "konke_ad", "is_show_recommend_scene", false);
                        }
                        String savedBannerAdTime = LocalInfoUtil.getValueFromSP(sfa, "konke_ad", "home_banner_ad_time");
                        // The banner is fetched when no banner time is stored or the stored one
                        // differs from deviceadstarttime, and only inside the window. The URL is
                        // set before the download so it is ready when the image arrives.
                        if ((savedBannerAdTime == null || "".equals(savedBannerAdTime) || !savedBannerAdTime.equals(deviceadstarttime))
                                && now > deviceAdStart && now < deviceAdStop) {
                            clickAdvertisementUrl = mAdvertisementModel.getDeviceadclickurl() + userid;
                            LogUtil.logMsg(null, "konke_ad clickAdvertisementUrl = " + clickAdvertisementUrl);
                            LogUtil.logMsg(null, "konke_ad getDeviceadimageurl = " + mAdvertisementModel.getDeviceadimageurl());
                            advertisementThread.getImage(mAdvertisementModel.getDeviceadimageurl(), advertisementHandler,
                                    sfa.getResources().getString(R.string.file_advertisement_home_banner), 2574387);
                        }
                        String savedShortcutAdTime = LocalInfoUtil.getValueFromSP(sfa, "konke_ad", "home_shortcut_ad_time");
                        // Same rule as the banner, keyed on home_shortcut_ad_time and the device
                        // icon window.
                        if ((savedShortcutAdTime == null || "".equals(savedShortcutAdTime) || !savedShortcutAdTime.equals(deviceiconstarttime))
                                && now > deviceIconStart && now < deviceIconStop) {
                            clickAdShortCutUrl = deviceiconclickurl + userid;
                            advertisementThread.getImage(deviceiconimageurl, advertisementHandler,
                                    sfa.getResources().getString(R.string.file_advertisement_home_shortcut), 2574388);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private DeviceLabelModel deviceLabelModel = null;

    private String klightGroupMac = "";
    private String klightGroupId = "";

}
