/*
 * Builds the home device grid from stored shortcut records and turns each tap or long press into
 * either a direct screen launch or a network query whose reply decides what happens next. loadData
 * fills dataSourceList from the DAOs, filtered by the label saved in preferences, and the grid
 * adapter draws that list position for position. Taps and long presses record their target in
 * shared fields such as dm, currentOperatingDeviceMac, mulType, relayOrUsb, isLongclick and
 * longClickIndex, then send a request through the XMPP, Mina or UDP helpers. Replies come back as
 * Messages to handleMessage or as calls to receiveMsg, and both read those same fields, so the
 * fields must be set before a request goes out.
 */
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
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;
import androidx.appcompat.view.ContextThemeWrapper;
import com.brilavel.smartknorns.activity.AirControlActivity;
import com.brilavel.smartknorns.activity.AppleTvControlActivity;
import com.brilavel.smartknorns.activity.BodyInductionActivity;
import com.brilavel.smartknorns.activity.CurtainControlActivity;
import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.DeviceDetailMulActivity;
import com.brilavel.smartknorns.activity.DeviceDetailPovosActivity;
import com.brilavel.smartknorns.activity.GarageControlActivity;
import com.brilavel.smartknorns.activity.GhControlActivity;
import com.brilavel.smartknorns.activity.HumitureActivity;
import com.brilavel.smartknorns.activity.McHistoryActivity;
import com.brilavel.smartknorns.activity.MiControlActivity;
import com.brilavel.smartknorns.activity.PlcMainActivity;
import com.brilavel.smartknorns.activity.RadioControlActivity;
import com.brilavel.smartknorns.activity.RemoteControlListActivity;
import com.brilavel.smartknorns.activity.RemoteControlPanelIRActivity;
import com.brilavel.smartknorns.activity.RemoteControlPanelRFActivity;
import com.brilavel.smartknorns.activity.ShowMasterRCActivity;
import com.brilavel.smartknorns.activity.TvControlActivity;
import com.brilavel.smartknorns.activity.VideoActivity;
import com.brilavel.smartknorns.activity.YgHistoryActivity;
import com.brilavel.smartknorns.activity.kcamera.KCameraPlayerActivity;
import com.brilavel.smartknorns.activity.kit.FoxHumitureActivity;
import com.brilavel.smartknorns.activity.kit.FoxLampActivity;
import com.brilavel.smartknorns.activity.minik.MiniKMainActivity;
import com.brilavel.smartknorns.activity.snj.SNJMainActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.IkairUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.event.KCameraInitCameraEvent;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import org.apache.mina.core.session.IoSession;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.brilavel.smartknorns.activity.WebActivity;
import com.brilavel.smartknorns.commonutil.DensityUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.event.AddFoxNodeEvent;
import com.brilavel.smartknorns.event.AddToShortcutEvent;
import com.brilavel.smartknorns.event.HomeProgressBarEvent;
import com.brilavel.smartknorns.event.PhoneOnlineStateEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import butterknife.ButterKnife;
import com.brilavel.smartknorns.activity.AddNewDeviceActivity;
import com.brilavel.smartknorns.activity.ProfileDetailActivity;
import com.brilavel.smartknorns.activity.home.HomeLabelManagementActivity;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.synchronization.UploadUtil;
import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.dao.LabelDeviceOrderDao;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.LabelDeviceOrderModel;
import com.brilavel.smartknorns.event.HuaweiTokenEvent;
import com.brilavel.smartknorns.event.KCameraIconClickEvent;
import com.brilavel.smartknorns.push.api.PushApiOperation;
import com.brilavel.smartknorns.push.api.model.RequestPush;
import com.brilavel.smartknorns.push.api.model.ResponsePush;
import rx.Observer;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import com.brilavel.smartknorns.activity.AddShortcutActivity;
import com.brilavel.smartknorns.activity.ConfigHelpActivity;
import com.brilavel.smartknorns.activity.DeviceConfigureNewActivity;
import com.brilavel.smartknorns.activity.SelectPlugActivity;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.zxing.activity.CaptureActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import com.brilavel.smartknorns.service.BaseUdpBroadcastService;
import com.brilavel.smartknorns.activity.KlightActivity;
import com.brilavel.smartknorns.activity.MagicControlActivity;
import com.brilavel.smartknorns.activity.doorbell.DoorbellMainActivity;
import com.brilavel.smartknorns.activity.healthpot.HealthPotActivity;
import com.brilavel.smartknorns.activity.k2light.K2LightMainActivity;
import com.brilavel.smartknorns.activity.kit.FoxMiniKActivity;
import com.brilavel.smartknorns.activity.kit.FoxSceneSwitchActivity;
import com.brilavel.smartknorns.activity.kit.FoxSmartCurtainActivity;
import com.brilavel.smartknorns.activity.kit.FoxSocketActivity;
import com.brilavel.smartknorns.activity.kit.FoxWallSwitchActivity;
import com.brilavel.smartknorns.activity.kit.FoxconnMainActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.SmartLockMainActivity;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartknorns.event.RefreshFoxconnEvent;
import com.brilavel.smartknorns.event.XmppReloginEvent;
import java.util.Locale;
import java.util.TimerTask;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import com.brilavel.smartknorns.activity.detection.detectionAcitivity;
import com.brilavel.smartknorns.activity.kit.FoxSmartLockActivity;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.MsgParseUtil;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import java.io.UnsupportedEncodingException;
import org.json.JSONObject;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import com.brilavel.smartknorns.activity.k2light.K2LightGroupActivity;
import com.brilavel.smartknorns.activity.klightgroup.KlightGroupActivity;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import smartplug.JniC;

/**
 * Home screen grid of device shortcuts. Each cell is a map from dataSourceList, and a tap is
 * routed by its "shortcutType" value to a status check, an auth request or a detail screen.
 * Home screen fragment showing the device shortcut grid, the label side menu and the add/overflow
 * header buttons. The static indexfragment points at the last created instance.
 */
public class HomeDeviceFragment extends SuperBaseFragment implements GestureDetector.OnGestureListener,
        Handler.Callback, SwipeRefreshLayout.OnRefreshListener,
        MinaSSLReceiveListener, MinaListener, MinaResponseTimeOutListener, OnFunDeviceListener {

    private static final String TAG = "HomeDeviceFragment";
    /**
     * Assigned in onCreateView. The static ikairHandler and also the instance field refreshHandler
     * reach every member through this field rather than through the instance that owns them, so
     * after the fragment is recreated both act on whichever instance ran onCreateView last.
     */
    public static HomeDeviceFragment indexfragment;
    /**
     * The hosting MainActivity, cast from getActivity() in onCreateView. Nearly every DAO call and
     * startActivity in this class passes it as the Context, and the sliding menu code reads its
     * isVisible flag and changes its kcamerascreen and iv_filter views, so the fragment can only
     * be hosted by that activity class.
     */
    private MainActivity sfa;
    /**
     * Built in onCreateView with this fragment as its Handler.Callback, so every Message sent to
     * it, whether from the UI thread or from worker threads such as OperationThread and
     * DirectConnectThread, is dispatched to handleMessage on the thread that created it. onDestroy
     * removes its pending messages and sets it to null.
     */
    private Handler handler;
    /**
     * Thin horizontal bar created in code by initView and added to the root layout. It starts
     * hidden; HomeProgressBarEvent shows it through showProgress and hides it again.
     */
    public ProgressBar progressbar;

    /**
     * Overflow menu with the move and delete entries. initPopWin builds it once, and the dots
     * button in the header toggles it between shown and dismissed.
     */
    private PopupWindow pop;

    /**
     * The only what code refreshHandler acts on. onRefresh posts the same value written as 0x110,
     * and ikairHandler posts it for its offline message; both senders delay it by 2000 ms.
     */
    public static final int REFRESH_COMPLETE = 0X110;

    /**
     * Wrapper over the phone's Wi-Fi state. Callers run updateWifi before reading getSSID,
     * getBSSID or getIPAddress so the values are current, and DirectConnectThread also uses it to
     * turn Wi-Fi on and add networks.
     */
    private WifiAdmin wifiAdmin;


    /**
     * Socket for one OperationThread run: each run creates a new one with a 5000 ms receive
     * timeout and closes it in its finally block.
     */
    private DatagramSocket cmdSocket;
    /**
     * Adapter over labels for the sliding menu list; getData refills labels and then notifies it,
     * so the two always change together.
     */
    private ListViewSlideAdapter listViewSlideAdapter;
    private ListView menuList;

    /**
     * 是否长按
     */
    private boolean isLongclick;

    /**
     * All-devices row of the sliding menu. Its click writes "0" as the saved label time, which
     * loadData treats the same as an empty value, so the grid shows every shortcut again.
     */
    private RelativeLayout all_device;

    private FinalDb db;
    /**
     * Current user's record, read in initSlidingMenuView only to show the nickname. When no user
     * matches userid it stays null and the name view keeps its layout text.
     */
    private UserModel userModel;
    /**
     * Counts taps made with no network on a device that is not direct. onResume sets it to 0; the
     * first such tap only increments it and returns, so only a second tap goes on to the normal
     * path. Example: offline, first tap is swallowed and the count becomes 1, the second tap is
     * processed.
     */
    private int connectIndex;

    private TextView delTv;
    private TextView moveTv;
    /**
     * Shows the total shortcut count in the menu in the form "(n)"; getData sets it from
     * ShortcutDao.getShortcutSumCount each time the grid is reloaded.
     */
    private TextView deviceCount;

    /**
     * Remote-control shortcut under check. The tap listener clears it on every tap and
     * checkRemoteControlAuth sets it. When handleMessage gets an authorised status reply (code
     * 101) while it is non-null, it opens a remote-control screen chosen by the remote's port
     * instead of a device screen, and updates this shortcut's online flag.
     */
    private ShortCutModel remoteControlShortcut;

    /**
     * Ad request URL, built in getHomeBannerAd from a string resource with the user id appended as
     * a query parameter, then handed to GetAdvertisementThread.
     */
    private String getAdvertisementUrl;
    private String clickAdvertisementUrl; // 首页Banner点击后的跳转URL
    private String clickAdShortCutUrl; // 首页快捷操作点击后的跳转URL
    /**
     * Progress dialog used by long-press toggles and the PLC config popup. The ack branch of
     * handleMessage, the group ack branch, code 12232 and the shortCut_ offline reply handler
     * dismiss it when a reply arrives.
     */
    private SuperProgressDialog myDialog;

    /**
     * Cleared on entry to drag or delete mode. changeGridDragMode sets it back when drag mode
     * ends; changeGridDeleteable sets it back only when delete mode ends with fIsCancel false.
     * onFling also returns early while it is false.
     */
    private boolean canLongClick;// 长按事件是否可以触发
    /**
     * 长按的View Index
     */
    private int longClickIndex;
    /**
     * Progress dialog for light-group taps. OperationThread dismisses it through runOnUiThread
     * once a group reply arrives, on a reset reply or when Wi-Fi is off; its 5000 ms timeout marks
     * the group's shortcut offline and reloads the grid list.
     */
    private SuperProgressDialog klightmyDialog;
    /**
     * Login preferences; onCreateView reads the ISLOGIN flag from here into isLogin.
     */
    private SharedPreferences sharep;
    /**
     * User preferences; loadData writes ISLOGIN=false here once isLogin was true. This is a
     * different preferences file from the one onCreateView reads the flag from.
     */
    private SharedPreferences sp;

    /******************************
     * 首页Banner、快捷操作区广告
     ******************************/
    private GetAdvertisementThread advertisementThread;
    /**
     * Parsed ad configuration. It stays null until the JSON reply is parsed; the ad cell tap,
     * cancelAdvertisement, cancelShortCutAd and the ad cell built in loadData all read it, and
     * loadData only adds that cell while it is non-null.
     */
    private AdvertisementModel mAdvertisementModel;

    /**
     * What codes for handler. Several are also written as bare numbers elsewhere in this class,
     * for example 32112 in AddToShortcutEvent, 55 and 5 in the tap listener and 3298, 12165 and
     * the 14xxx values in handleMessage and receiveMsg, so a changed value has to be changed at
     * those places too.
     */
    private static final int MSG_ADD_SHORTCUT = 32112;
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
    /**
     * Smart lock details gathered over three replies: the state from code 14245, the battery level
     * from 14545 and the records from 14877. Each reply starts the next request, and the last one
     * passes all three values to the lock screen through jumpToSmartLockActivity.
     */
    private String smartLockState;
    private String smartLockBattery;
    private ArrayList<FoxSmartLockRecordModel> smartLockRecordsList;
    // 列表信息
    private List<DeviceLabelModel> labels;
    /**
     * Save time of the label chosen in the sliding menu, which is the label's key. loadData sets
     * it to "" when no label is chosen or the saved one no longer exists, and the drag and delete
     * code treat "" as the all-devices view.
     */
    private String label_saveTime;
    /**
     * Menu entry that closes the menu and opens the label management screen.
     */
    private TextView label_update;
    MinaSSLReceiveListener mr;
    /**
     * Static handler made with the no-argument constructor, so it binds to the looper of the
     * thread that initialises this class. It handles three codes: 1 adds shortcuts from a fetched
     * device list, 2 opens or refuses a device from its instant status, and 5 schedules a grid
     * refresh.
     */
    public static Handler ikairHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // msg.obj is a list of maps; each contributes its device_id and title to a new
                // shortcut. Afterwards the list is reloaded and a new adapter is installed on the
                // grid instead of refreshing the existing one.
                List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
                for (Map<String, String> map : list) {
                    ShortcutDao.addIkairShortcut(indexfragment.sfa, "" + map.get("device_id"), "" + map.get("title"));
                }
                indexfragment.loadData();
                indexfragment.mDragAdapter = new IndexGridAdapter(indexfragment.sfa, indexfragment.dataSourceList);
                indexfragment.indexGridView.setAdapter(indexfragment.mDragAdapter);

            } else if (msg.what == 2) {
                List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
                // Only the first entry's "s" value is read, so the list must hold at least one
                // entry. When it equals the fixed literal the device screen opens with arg1 as its
                // id; any other value shows an alert.
                if (list.get(0).get("s").equals("在线")) {
                    Intent intent1 = new Intent(indexfragment.sfa, IkairActivity.class);
                    intent1.putExtra("ikairid", "" + msg.arg1);
                    indexfragment.sfa.startActivity(intent1);
                } else {
                    AlertUtil.nomalAlert("提示", "Ikair已经离线", indexfragment.sfa);
                }

            } else if (msg.what == 5) {
                // 设备下线
                try {
                    // Refreshes two seconds later and clears hasLoadData, so the next loadData
                    // call registers the push device list again.
                    indexfragment.refreshHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
                    indexfragment.hasLoadData = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Set by AddFoxNodeEvent so that handleMessage still processes replies while the fragment is
     * stopped, and so that the version 9 node sync posts a sticky refresh event when done.
     * onResume and taps on version-listed devices clear it.
     */
    private boolean isFoxRefrash;
    /**
     * True between onStart and onStop. handleMessage drops every message while it is false unless
     * isFoxRefrash is set, and most screen launches also check it.
     */
    private boolean isActivityOpen;
    /**
     * Login flag read in onCreateView; loadData clears it once and writes false back to the user
     * preferences.
     */
    private boolean isLogin;

    /**
     * Device being operated on. Taps, long presses, AddFoxNodeEvent and camera events set it, and
     * handleMessage, doLongClick, showOffLineDialog and the camera callbacks read it when the
     * reply arrives, so a reply is applied to whichever device was selected last.
     */
    private DeviceModel dm;
    /**
     * Grid cell view of the last tapped or long-pressed item; handleMessage sends it as msg.obj
     * with codes 55 and 5 so the unauthorised dialog or offline overlay refers to that cell.
     */
    private View fV;

    private TextView add_erwm;

    private TextView user_name;


    /**
     * Device model of a version-listed tap; showSwitch copies the remote status into it before
     * posting it with code 2.
     */
    private DeviceModel currentOperatingDevice;
    /**
     * Gateway MAC of the current operation. The tap listener and long press set it; handleMessage
     * uses it to update shortcuts by MAC, to sync child nodes and to open the klight screen,
     * checkState reads the gateway password through it, and node screens receive it as their mac
     * extra.
     */
    private String currentOperatingDeviceMac; //当前正在操作的设备MAC

    private RelativeLayout parentRL;
    private IndexGridView indexGridView;// 可拖动的GridView


    /**
     * 悬浮按钮
     */
    private PopupWindow addDeviceWin;
    /**
     * 悬浮按钮下的透明色背景
     */
    private RelativeLayout addDeviceWinBg;

    /**
     * Overlay window and its root layout, built lazily by shadePopWindow; tapping the layout
     * dismisses addDeviceWin.
     */
    private LinearLayout shadeLL;
    private PopupWindow shadeWindow;
    /**
     * Offline help popup, created once by showOffLineDialog and reused; its last item dismisses it
     * and sets it to null, so the next call builds a new one.
     */
    private PopupWindow dialogPop;
    /**
     * Placeholder image that isShowNoDevice shows when the loaded list is empty; loadData picks
     * one drawable for the all-devices view and another for a label view.
     */
    ImageView no_device;

    /**
     * True while move or delete mode was entered from the overflow menu; AddToShortcutEvent does
     * nothing while it is set, so the grid is not reloaded under an edit.
     */
    private boolean isMoveOrDelete;
    /**
     * Light group being tapped or long-pressed. doLongClick, OperationThread and the group ack
     * branch of handleMessage read its MAC list and status from here.
     */
    KLightGroupModel kLightGroupModel;

    /**
     * Static reference to the more-devices entry, set each time showPopWindow binds the popup
     * views.
     */
    public static TextView addMoreBtn;

    private int plcOffIndex;

    /**
     * PLC Wi-Fi configuration popup built by initPopWindow; code 12232 dismisses it and clears the
     * shared PLC flags.
     */
    private PopupWindow plcPopupWindow;

    /**
     * Firmware download prompt, built on first need by showDownloadSmartKDialog and reused
     * afterwards.
     */
    private AlertDialog mDownloadDialog;
    private GestureDetector mGestureDetector;
    /**
     * Handler created per tap for devices outside the version list. A new tap of that kind
     * replaces it, and both the tap's request and the password retry send their replies to it;
     * onDestroy clears its queue.
     */
    private Handler mHandler;
    private int mScreenWidth;
    private int mscreenHeight;
    /**
     * Left label menu, created once per fragment instance. onPause and the edit modes set its
     * above-touch mode to 2, and onResume and leaving an edit mode set it back to 0.
     */
    private SlidingMenu mSlidingMenu;
    /**
     * Relay index, as a string, of the item being long-pressed: the third part of a shortCut_
     * type, otherwise "0". When it is not "0", the ack branch of handleMessage stores the whole
     * status string in the cell instead of open or closed.
     */
    private String mulType;
    /**
     * Channel the current operation targets, "relay" or "usb". It decides whether an ack is
     * written to the device's status or to its USB state, which value is sent as isOpen, and which
     * channel doLongClick asks MulDeviceUtil about.
     */
    private String relayOrUsb;

    /**
     * Pull-to-refresh container; disabled while drag or delete mode is on and enabled again when
     * the mode ends.
     */
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Progress dialog shared by the tap paths. Each tap that waits on the network replaces it, and
     * each timeout listener checks isShowing first, so a dialog already dismissed by a reply does
     * nothing when its timer fires.
     */
    private ProgressDialog pDialog;

    /**
     * Mina handler built with this fragment as both listener and timeout listener, so replies to
     * requests sent with it arrive in receiveMsg and timeouts in doWhenTimeOut.
     */
    private MinaHandler minaHandler;

    private ImageButton photo;
    private ImageButton tempcreditbar;

    /**
     * Repeating poll for version 70 and 71 devices. cancelYogurtTimer stops it both from the UI
     * thread, when a transparent reply arrives, and from the separate timer thread that ends the
     * poll.
     */
    Timer yogurtTimer;

    /**
     * Backing list of the grid, in grid order; the adapter receives this same list. Device maps
     * carry item_image, id, shortcutType, relatedid, isOnline, isOn, item_text, deviceMac,
     * pluginMac, pluginType, deviceTitle and isselected; the ad map carries only shortcutType,
     * item_text, id and isselected.
     */
    private List<Map<String, Object>> dataSourceList = new ArrayList<>();
    /**
     * Default pairing password until one is set.
     * Default password until the user enters one in the retry dialog.
     */
    private String pwdStr = "nopassword";// 配对密码
    /**
     * initGridInfo and code 32112 re-read it from the grid, so after those calls it refers to the
     * grid's current adapter.
     */
    private IndexGridAdapter mDragAdapter;// 适配器 拖拽的adapter

    /**
     * Whether loadData has registered the push device list. The first load sets it; the static
     * handler's offline message and the token event clear it to force a new registration.
     */
    private boolean hasLoadData = false;
    /**
     * initGridInfo reloads nothing while this is false.
     */
    private boolean refreshAble = true; // 是否可以手动刷新
    /**
     * Starts as the literal text "null", not a null reference.
     * Set to "updown" when a version 70 or 71 device is queried.
     */
    private String updown = "null";

    //广告
    RelativeLayout ad_frame;
    /**
     * Banner image; the banner case of advertisementHandler sets its bitmap, size limits and click
     * target.
     */
    ImageView ad_img;
    ImageView ad_cancel;

    private boolean hasAdShortCut = false; // 是否有首页快捷操作广告项

    private HashMap<String, Object> mAdShortcutMap; // 首页快捷操作广告操作数据

    //记录最新点击的快捷操作项是否是广告项
    private String selectAdShortcut = "0";

    /** 页面是否处于暂停状态 */
    private boolean isPause = false;

    /**
     * Only REFRESH_COMPLETE is handled; any other what value does nothing. Like ikairHandler, it
     * acts through indexfragment.
     */
    public Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    // Reloads labels and shortcuts first, then stops the pull spinner, clears cell
                    // animations and leaves any edit mode.
                    indexfragment.initGridInfo();
                    indexfragment.mSwipeLayout.setRefreshing(false);

                    // getCount is the adapter size but getChildAt only covers cells currently on
                    // screen, so off-screen positions return null and are skipped.
                    for (int i = 0, count = indexfragment.indexGridView.getCount(); i < count; i++) {
                        View view = indexfragment.indexGridView.getChildAt(i);
                        if (view != null) {
                            view.clearAnimation();
                        }
                    }

                    if (indexfragment.indexGridView != null) {
                        indexfragment.indexGridView.stopShake();
                    }

                    // Leaving drag mode through changeGridDragMode also saves the dragged order.
                    if (indexfragment.indexGridView != null && indexfragment.indexGridView.isDragable) {
                        indexfragment.changeGridDragMode();
                    }

                    if (indexfragment.indexGridView != null
                            && indexfragment.indexGridView.isDeleteable()) {
                        // Passing true leaves delete mode without deleting the selected items.
                        indexfragment.changeGridDeleteable(true);
                    }

                    // addDeviceWin is created in onCreateView, so it exists here.
                    if (indexfragment.addDeviceWin.isShowing()) {
                        indexfragment.addDeviceWin.dismiss();
                    }

                    checkFriendsStatus();
                    break;
            }
        }
    };

    /**
     * Handles three codes from GetAdvertisementThread: 25123001 carries the JSON ad configuration,
     * and the two image codes carry the bitmaps that the configuration case requests with
     * getImage.
     */
    private Handler advertisementHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2574387: {
                    // 首页Banner广告图片
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap == null) {
                        return;
                    }
                    // mScreenWidth is refreshed here, but the scale below is chosen from
                    // MainActivity.screenWidth.
                    ad_frame.setVisibility(View.VISIBLE);
                    mScreenWidth = ScreenUtil.getScreenWidth(sfa);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // 按屏幕宽度缩放广告图片
                    double scale;
                    // Example: on a screen at least 1080 pixels wide a 400x100 image is scaled by
                    // 1.5 to 600x150; below 720 pixels by 0.9 to 360x90; in between it stays
                    // 400x100. The casts truncate fractions.
                    if (MainActivity.screenWidth >= 1080) {
                        scale = 1.5;
                    } else if (MainActivity.screenWidth < 720) {
                        scale = 0.9;
                    } else {
                        scale = 1.0;
                    }
                    int scaledWidth = (int) (width * scale);
                    int scaledHeight = (int) (height * scale);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
                    ad_img.setMaxWidth(scaledWidth);
                    ad_img.setMaxHeight(scaledHeight);
                    ad_img.setImageBitmap(scaledBitmap);
                    // Banner taps open clickAdvertisementUrl, which the configuration case set
                    // before requesting this image.
                    ad_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DataUtil.openWeb(getActivity(), clickAdvertisementUrl);
                        }
                    });
                    break;
                }
                case 2574388: {
                    // 首页快捷操作广告图标
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap == null) {
                        return;
                    }
                    // The flag makes loadData append the ad cell; the icon is given to the adapter
                    // first so the rebuilt list can draw it.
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
                case 25123001:
                    try {
                        String result = (String) msg.obj;
                        LogUtil.logMsg(null, "konke_ad result = " + result);
                        Gson gson = new Gson();
                        // Every space in the reply is removed before parsing, including any inside
                        // string values such as URLs.
                        mAdvertisementModel = gson.fromJson(result.replace(" ", ""), AdvertisementModel.class);
                        if (mAdvertisementModel == null) {
                            return;
                        }
                        // Timestamps in the configuration are compared in seconds, so the
                        // millisecond clock is divided by 1000.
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
                        // A missing or non-numeric time makes parseLong throw; the catch below
                        // then skips every remaining ad step for this reply, including the banner
                        // and the shortcut icon.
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
                        // Each red point is raised only when its start time differs from the
                        // stored one and now lies strictly between start and stop. Example: start
                        // 100, stop 200, now 150, stored "90": new_red_point becomes "100" and a
                        // sticky badge event is posted; with stored "100", or now 200, nothing
                        // happens.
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
                        // The recommended scene is switched on with its click URL and image URL
                        // inside its window; outside the window, or when its start time is already
                        // stored, it is switched off.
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
                        // The banner image is requested only when its start time is not the one
                        // saved by cancelAdvertisement and now is inside its window; the bitmap
                        // then arrives as the banner case.
                        if ((savedBannerAdTime == null || "".equals(savedBannerAdTime) || !savedBannerAdTime.equals(deviceadstarttime))
                                && now > deviceAdStart && now < deviceAdStop) {
                            clickAdvertisementUrl = mAdvertisementModel.getDeviceadclickurl() + userid;
                            LogUtil.logMsg(null, "konke_ad clickAdvertisementUrl = " + clickAdvertisementUrl);
                            LogUtil.logMsg(null, "konke_ad getDeviceadimageurl = " + mAdvertisementModel.getDeviceadimageurl());
                            advertisementThread.getImage(mAdvertisementModel.getDeviceadimageurl(), advertisementHandler,
                                    sfa.getResources().getString(R.string.file_advertisement_home_banner), 2574387);
                        }
                        String savedShortcutAdTime = LocalInfoUtil.getValueFromSP(sfa, "konke_ad", "home_shortcut_ad_time");
                        // Same rule for the shortcut icon, using the start time saved by
                        // cancelShortCutAd; the bitmap arrives as the icon case, which enables the
                        // ad cell.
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

    /**
     * Label currently shown; null in the all-devices view or when the saved label no longer
     * exists.
     */
    private DeviceLabelModel deviceLabelModel = null;

    /**
     * Group MAC list and id of the group tapped last; OperationThread reads these fields, not its
     * own, when it opens a group screen.
     */
    private String klightGroupMac = "";
    private String klightGroupId = "";
    /**
     * What code that mHandler treats as a timeout: it reloads the grid and closes the progress
     * dialog.
     */
    private static final int REQUEST_TIME_OUT = 400;
    /**
     * Serial of the camera tapped last; the camera-add callbacks return early while it is null.
     */
    private String currentClickCameraSN = null;

    /**
     * Routes a tap by the cell's shortcutType. Some types open their screen right away, some check
     * status or authorisation first and open the screen from a reply, and group types start an
     * OperationThread. Types that only build an intent fall through to the shared launch at the
     * end.
     */
    private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final TextView shortcutType = (TextView) view.findViewById(R.id.shortcutType);
            remoteControlShortcut = null;
            final Map<String, Object> map = dataSourceList.get(position);
            final String shortcut_type = map.get("shortcutType").toString();
            // The ad cell is handled before relatedid is read; the ad map has no relatedid, and
            // casting its missing value to int would fail.
            if ("ad".equals(shortcut_type)) {
                String url = mAdvertisementModel.getDeviceiconclickurl() + userid;
                DataUtil.openWeb(sfa, url);
                return;
            }
            // Prefixing "" turns a missing MAC into the text "null" rather than a null reference,
            // so the DAO lookup gets a string either way.
            final String deviceMac1 = "" + map.get("deviceMac");
            DeviceModel clickedDevice = DeviceDao.getDeviceByMac(sfa, deviceMac1);
            final int deviceId = (Integer) map.get("relatedid");

            // 未授权且非直连时提示
            if (clickedDevice != null && clickedDevice.getIsAuth() != null
                    && "n".equals(clickedDevice.getIsAuth()) && !DataUtil.isDirect(sfa, deviceMac1)
                    && !shortcut_type.equals("device") && !shortcut_type.equals("kcamera")) {
                // Unauthorised devices that are not direct stop here with code 55, which shows the
                // authority dialog; device and camera types are exempt because they run their own
                // authorisation check below.
                Message msg = new Message();
                msg.what = 55;
                msg.obj = view;
                handler.sendMessage(msg);
                return;
            }

            // Spaces are removed from the MAC list and the group model is loaded before the
            // OperationThread starts, since the thread reads kLightGroupModel. The dialog's 5000
            // ms timeout marks this group's shortcut offline. No branch of the chain below matches
            // a group type, so nothing else runs for this tap.
            if (shortcut_type.equals("klightgroup")) {
                klightGroupMac = map.get("deviceMac").toString();
                klightGroupMac = klightGroupMac.replace(" ", "");
                klightGroupId = map.get("relatedid").toString();
                kLightGroupModel = KLightGroupDao.getDeviceById(sfa, Integer.parseInt(klightGroupId));
                klightmyDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(),
                        getResources().getString(R.string.title_alert),
                        getActivity().getResources().getString(R.string.loading), 5000,
                        new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog dialog) {
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.kli_timeout), Toast.LENGTH_LONG)
                                        .show();
                                ShortCutModel model = ShortcutDao
                                        .getShortcutByGroupid(sfa, Integer.parseInt(klightGroupId));
                                if (model != null) {
                                    model.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                    ShortcutDao.updateShortcut(sfa, model);
                                    loadData();
                                    mDragAdapter.refreshData(dataSourceList);
                                }
                            }
                        });
                // The four-argument constructor sets type, which sends the thread into its group
                // branch; relatedid is passed as its title.
                new OperationThread("check%klight", map.get("deviceMac").toString(),
                        shortcut_type, map.get("relatedid").toString()).start();
            } else if (shortcut_type.equals("kbulbgroup")) {
                // Same as the group branch above but for kbulb groups: the shortcut marked offline
                // on timeout is found with the kbulb group query.
                klightGroupMac = map.get("deviceMac").toString();
                klightGroupMac = klightGroupMac.replace(" ", "");
                klightGroupId = map.get("relatedid").toString();
                kLightGroupModel = KLightGroupDao.getDeviceById(sfa, Integer.parseInt(klightGroupId));
                klightmyDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(),
                        getResources().getString(R.string.title_alert),
                        getActivity().getResources().getString(R.string.loading), 5000,
                        new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog dialog) {
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.kli_timeout), Toast.LENGTH_LONG)
                                        .show();
                                ShortCutModel model = ShortcutDao
                                        .getKBulbGroupShortcutByGroupid(sfa, Integer.parseInt(klightGroupId));
                                if (model != null) {
                                    model.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                    ShortcutDao.updateShortcut(sfa, model);
                                    loadData();
                                    mDragAdapter.refreshData(dataSourceList);
                                }
                            }
                        });
                new OperationThread("check%kbulb", map.get("deviceMac").toString(),
                        shortcut_type, map.get("relatedid").toString()).start();
            }


            // See connectIndex: the first offline tap on a device that is not direct is swallowed.
            if (connectIndex == 0 && !NetUtil.isNetConnect() && !DataUtil.isDirect(sfa, deviceMac1)) {
                connectIndex++;
                return;
            }
            Intent intent = null;
            if (shortcut_type.equals("device")) {
                // isLongclick is cleared so the reply to this tap opens the detail screen rather
                // than sending a toggle.
                isLongclick = false;
                int idx = Integer.parseInt("" + map.get("relatedid"));
                dm = DeviceDao.getDeviceById(sfa, idx);
                if (dm == null) {
                    return;
                }
                final String pwdCheck = dm.getPassword();
                final String deviceMac = dm.getMac();
                // Marks the device as seen, then reloads it so dm carries the updated flag.
                DeviceDao.updateDeviceFlagByDeviceId(sfa, idx, "old");
                dm = DeviceDao.getDeviceById(sfa, idx);
                // Versions in this list go through the status or authorisation queries below; any
                // other version takes the else branch, which sends a request with its own
                // mHandler.
                if ((dm.getVersion() == 2 || dm.getVersion() == 3
                        || dm.getVersion() == 4 || dm.getVersion() == 5
                        || dm.getVersion() == 6 || dm.getVersion() == 7
                        || dm.getVersion() == 8 || dm.getVersion() == 9
                        || dm.getVersion() == 50 || dm.getVersion() == 51
                        || dm.getVersion() == 70
                        || dm.getVersion() == 61 || dm.getVersion() == 62
                        || dm.getVersion() == 71
                        || dm.getVersion() == 60 || dm.getVersion() == 72
                        || dm.getVersion() == 65)
                ) {
                    currentOperatingDevice = dm;
                    currentOperatingDeviceMac = dm.getMac();
                    isFoxRefrash = false;

                    // Direct devices skip the network: the shortcut is marked online, the grid
                    // reloads, and the screen is chosen by version right away.
                    if (DataUtil.isDirect(sfa, dm.getMac())) {
                        ShortCutModel myShortcutDevice = ShortcutDao.getDeviceShortcut(getActivity(),
                                dm.getMac());
                        if (myShortcutDevice != null) {
                            myShortcutDevice.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                            ShortcutDao.updateShortcut(getActivity(), myShortcutDevice);
                            initGridInfo();
                        }
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        if (dm.getVersion() == 3 || dm.getVersion() == 4) {
                            intent = new Intent(sfa, MiniKMainActivity.class);
                        } else if(dm.getVersion() == 6){
                            intent = new Intent(sfa, PlcMainActivity.class);
                        }else if (dm.getVersion() == 7 || dm.getVersion() == 8) {
                            intent = new Intent(sfa, DeviceDetailMulActivity.class);
                        } else if (dm.getVersion() == 50 || dm.getVersion() == 51) {
                            intent = new Intent(sfa, DeviceDetailPovosActivity.class);
                        } else if(dm.getVersion() == 70){
                            intent = new Intent(sfa, SNJMainActivity.class);
                        }else if(dm.getVersion() == 10){
                            intent = new Intent(sfa, KCameraPlayerActivity.class);
                        } else {
                            intent = new Intent(sfa, DeviceDetailActivity.class);
                        }
                        // SINGLE_TOP keeps a second tap from stacking another copy of a screen
                        // already on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("mac", dm.getMac());
                        // 多路插座需要考虑端口

                        if (dm.getStatus().contains("#1001")) {
                            // smartk 插座
                            showDownloadSmartKDialog();
                            return;
                        }

                        // Reached only when the status lacks the #1001 marker; such a status shows
                        // the firmware download prompt instead.
                        intent.putExtra("isOpen", dm.getStatus());
                        intent.putExtra("isDirect", dm.getIsDirect() == CommonMap.DEVICEISDIRECT_NO ? false : true);
                        intent.putExtra("pwd", dm.getPassword());
                        sfa.startActivity(intent);
                        return;
                    }

                    // Its timeout marks this device's shortcut offline, reloads the grid and shows
                    // a toast.
                    pDialog = ShowDialogUtil.showSuperProgressDiaglog(sfa,
                            getResources().getString(R.string.waiting), getResources().getString(R.string.loading),
                            5000, new SuperProgressDialog.OnTimeOutListener() {
                                @Override
                                public void onTimeOut(SuperProgressDialog dialog) {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                        ShortCutModel model = ShortcutDao.getDeviceShortcut(getActivity(),
                                                dm.getMac());
                                        if (model != null) {
                                            model.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                            ShortcutDao.updateShortcut(getActivity(), model);
                                            initGridInfo();
                                        }
                                        Toast.makeText(sfa, getResources().getString(R.string.timeout),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    // 读取本地保存的局域网信息
                    String lanstr = "device_lan#" + dm.getMac();
                    // The saved LAN info and the BSSID are read here; the branches below decide
                    // only on network connectivity.
                    String lanMsg = LocalInfoUtil.getValueFromSP(sfa, lanstr, lanstr);
                    wifiAdmin.updateWifi();
                    String BSSID = wifiAdmin.getBSSID();
                    // With a network the device goes through checkDeviceAuth; handleMessage's case
                    // 101 parses replies whose third %-field is noauth, offline or a status, and
                    // fV keeps the cell for the offline overlay.
                    if (NetUtil.isNetConnect()) {// 有网络 远程
                        fV = view;
                        checkDeviceAuth(dm);
                    } else {// 无网络 局域网直连访问
                        // Without a network a status check goes out through XMPPUtil with
                        // minaHandler, so the reply comes to receiveMsg. The message has five
                        // %-fields: wan_phone, MAC, password, check and a channel, which is klight
                        // for version 60, kbulb for 65 and relay otherwise.
                        String sendUrl = "xx@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
                        String sendMsg = "wan_phone%" + deviceMac + "%" + pwdCheck + "%check%relay";
                        if (dm.getVersion() == 60) {
                            sendMsg = "wan_phone%" + deviceMac + "%" + pwdCheck + "%check%klight";
                        } else if (dm.getVersion() == 65) {
                            sendMsg = "wan_phone%" + deviceMac + "%" + pwdCheck + "%check%kbulb";
                        } else {
                            sendMsg = "wan_phone%" + deviceMac + "%" + pwdCheck + "%check%relay";
                        }
                        // Versions 70 and 71 send a transparent request instead and set updown,
                        // which the trans_rsp branch of handleMessage requires before it opens
                        // their screens.
                        if (dm.getVersion() == 70) {
                            updown = "updown";
                            sendMsg = "wan_phone%" + deviceMac + "%" + pwdCheck + "%F1D101E2A5FA%trans_req";
                        }
                        if (dm.getVersion() == 71) {
                            updown = "updown";
                            sendMsg = "wan_phone%" + deviceMac + "%" + pwdCheck + "%F1D102E2A6FA%trans_req";
                        }

                        // The device is read again so the sent model reflects the flag update
                        // above.
                        DeviceModel mModel = DeviceDao.getDeviceByMac(sfa, deviceMac);// 获取最新的设备信息
                        XMPPUtil.getInstance(sfa).sendEncodeMessage(sendUrl, sendMsg, sfa, handler,
                                "", mModel, "getDeviceStatus", minaHandler);
                    }
                } else {
                    // Devices outside the version list: a request goes out through Smart1Thread at
                    // the end of this branch and the mHandler below handles its replies.
                    pDialog = ShowDialogUtil.showSuperProgressDiaglog(sfa,
                            getResources().getString(R.string.waiting), getResources().getString(R.string.loading),
                            5000, new SuperProgressDialog.OnTimeOutListener() {
                                @Override
                                public void onTimeOut(SuperProgressDialog dialog) {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                        Toast.makeText(sfa, getResources().getString(R.string.timeout),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    final DeviceModel fModel = DeviceDao.getDeviceByMac(sfa, deviceMac);
                    mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            final int code = msg.what;
                            // REQUEST_TIME_OUT only reloads the grid and closes the dialog; it
                            // does not return, so the result check below also runs.
                            if (msg.what == REQUEST_TIME_OUT) {
                                initGridInfo();
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                            // Only results with arg1 111 are processed, and only while the
                            // fragment is started.
                            if (isActivityOpen && msg.arg1 == 111) {// 正常返回的结果集
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                String msgContent = msg.obj.toString();
                                // A reply containing retry means the stored password was refused:
                                // the user is asked for one, it is saved to the device record and
                                // the request is sent again with it, to this same handler.
                                if (msgContent.contains("retry")) {
                                    final EditText edit = new EditText(getActivity());
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                                            new ContextThemeWrapper(getActivity(),
                                                    R.style.MaterialDesign));
                                    dialog.setTitle(getActivity().getResources().getString(R.string.enter_password_96))
                                            .setIcon(android.R.drawable.ic_dialog_info).setView(edit).setNegativeButton(
                                            getActivity().getResources().getString(R.string.cancel), null);
                                    dialog.setPositiveButton(
                                            getActivity().getResources().getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    pwdStr = edit.getText().toString();
                                                    String sendMsg = "wan_phone%" + fModel.getMac() + "%" + pwdStr
                                                            + "%check%request";
                                                    // 写入新密码
                                                    DeviceModel mm = DeviceDao.getDeviceByMac(sfa,
                                                            fModel.getMac());
                                                    mm.setPassword(pwdStr);
                                                    DeviceDao.updateDevice(sfa, mm);
                                                    boolean _direct = false;
                                                    if (mm != null && mm.getIsDirect() == CommonMap.DEVICEISDIRECT_YES) {
                                                        _direct = true;
                                                    }
                                                    new Smart1Thread(sendMsg, "", "", mHandler,
                                                            45398, _direct, sfa).start();
                                                }
                                            });
                                    dialog.show();
                                    return;
                                }
                                // The reply needs at least four %-fields, and field 3 is the
                                // state. Example: "wan_phone%mac%pwd%open%rack" gives "open".
                                String[] arrayMsg = msgContent.split("%");
                                if (arrayMsg.length < 4) {
                                    return;
                                }
                                String deviceStatus = arrayMsg[3];
                                // The shortcut and the device are both marked online, and the
                                // device gets the new state, before the detail screen opens.
                                ShortCutModel myShortcutDevice = ShortcutDao.getShortcutByDeviceid(sfa,
                                        fModel.getId());
                                myShortcutDevice.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                ShortcutDao.updateShortcut(sfa, myShortcutDevice);

                                DeviceModel deviceM = DeviceDao.getDeviceByMac(sfa, fModel.getMac());
                                deviceM.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                deviceM.setStatus(deviceStatus);
                                DeviceDao.updateDevice(sfa, deviceM);

                                // A long press between the tap and the reply suppresses the
                                // screen.
                                if (!isLongclick && isActivityOpen) {
                                    Bundle data = new Bundle();
                                    data.putString("mac", deviceM.getMac());
                                    if (deviceM.getIsDirect() == CommonMap.DEVICEISDIRECT_YES) {
                                        data.putBoolean("isDirect", true);
                                    } else {
                                        data.putBoolean("isDirect", false);
                                    }
                                    data.putString("pwd", deviceM.getPassword());
                                    data.putString("port", fModel.getPort());
                                    data.putString("versionK", fModel.getVersion() + "");
                                    data.putString("isOpen", deviceStatus);
                                    // 多路插座需要考虑端口
                                    Intent intent = new Intent(sfa, DeviceDetailActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtras(data);
                                    startActivity(intent);
                                }
                            }
                        }
                    };
                    // Sends the check request; whether it goes direct is decided from the stored
                    // MAC.
                    String pwd = fModel.getPassword();
                    String sendMsg = "wan_phone%" + fModel.getMac() + "%" + pwd + "%check%request";
                    boolean _direct = DataUtil.isDirect(getActivity(), fModel.getMac());
                    new Smart1Thread(sendMsg, "", "", mHandler, 45398, _direct, sfa).start();
                }
            } else if (shortcut_type.equals("airRemoteControl")) {// 空调
                // Air remotes on a direct device show an alert and stop.
                DeviceModel airDevice = DeviceDao.getDeviceByMac(sfa, map.get("deviceMac").toString());
                if (airDevice != null && airDevice.getIsDirect() == CommonMap.DEVICEISDIRECT_YES) {
                    AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                            getResources().getString(R.string.ddinfo_direct_unuse_plug), sfa);
                    return;
                }
                intent = new Intent(getActivity(), AirControlActivity.class);

            } else if (shortcut_type.equals("tvRemoteControl")) {// 电视
                intent = new Intent(getActivity(), TvControlActivity.class);

            } else if (shortcut_type.equals("curtainRemoteControl")) {// 窗帘
                intent = new Intent(getActivity(), CurtainControlActivity.class);

            } else if (shortcut_type.equals("mcRemoteControl")) {

                // MC remotes on a direct device are refused the same way.
                DeviceModel mc_m = DeviceDao.getDeviceByMac(sfa, map.get("deviceMac").toString());
                if (mc_m != null && mc_m.getIsDirect() == CommonMap.DEVICEISDIRECT_YES) {
                    AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                            getResources().getString(R.string.ddinfo_direct_unuse_plug), sfa);
                    return;
                }
                intent = new Intent(getActivity(), McHistoryActivity.class);

            } else if (shortcut_type.equals("magicRemoteControl")) {
                // Magic remotes are authorised first; handleMessage case 101 opens the control
                // screen from the reply because checkRemoteControlAuth sets remoteControlShortcut.
                fV = view;
                checkRemoteControlAuth(deviceId);
                return;
            } else if (shortcut_type.equals("universalRemoteControl")) {// 通用遥控
                intent = new Intent(getActivity(), ShowMasterRCActivity.class);

            } else if (shortcut_type.equals("appleRemoteControl")) {// appletv遥控
                intent = new Intent(getActivity(), AppleTvControlActivity.class);

            } else if (shortcut_type.equals("miRemoteControl")) {
                intent = new Intent(getActivity(), MiControlActivity.class);

            } else if (shortcut_type.equals("radioRemoteControl")) {// 音响遥控
                intent = new Intent(getActivity(), RadioControlActivity.class);

            } else if (shortcut_type.equals("garageRemoteControl")) {// 车库门遥控
                intent = new Intent(getActivity(), GarageControlActivity.class);

            } else if (shortcut_type.equals("ghRemoteControl")) {// 温室遥控
                intent = new Intent(getActivity(), GhControlActivity.class);

            } else if (shortcut_type.equals("tp_module")) {// Tp
                // The Tp module screen receives the device password, a boolean direct flag and the
                // MAC.
                DeviceModel c_m = DeviceDao.getDeviceByMac(sfa, map.get("deviceMac").toString());
                if (c_m != null && c_m.getIsDirect() == CommonMap.DEVICEISDIRECT_YES) {
                    AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                            getResources().getString(R.string.ddinfo_direct_unuse_plug), sfa);
                    return;
                }
                intent = new Intent(getActivity(), HumitureActivity.class);
                intent.putExtra("pwd", c_m.getPassword());
                intent.putExtra("isDirect", c_m.getIsDirect() == CommonMap.DEVICEISDIRECT_YES);
                intent.putExtra("mac", c_m.getMac());
            } else if (shortcut_type.equals("rt_module")) {// Rt
                DeviceModel rt_m = DeviceDao.getDeviceByMac(sfa, map.get("deviceMac").toString());
                if (rt_m != null && rt_m.getIsDirect() == CommonMap.DEVICEISDIRECT_YES) {
                    AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                            getResources().getString(R.string.ddinfo_direct_unuse_plug), sfa);
                    return;
                }
                intent = new Intent(getActivity(), BodyInductionActivity.class);
                intent.putExtra("pwd", rt_m.getPassword());
                // Here isDirect is put as the raw getIsDirect value, not as a boolean as in the Tp
                // branch, so the receiving screen must read it with the matching type.
                intent.putExtra("isDirect", rt_m.getIsDirect());
                intent.putExtra("mac", rt_m.getMac());
            } else if (shortcut_type.equals("fox_nl_module")) {// foxnl
                // Child-node types share a pattern: a shortcut whose isOnline is 0 posts code 5 to
                // draw the offline overlay and stops.
                final String deviceMac = map.get("deviceMac").toString();
                DeviceModel deviceDById = DeviceDao.getDeviceByMac(sfa, deviceMac);
                dm = deviceDById;
                final int status = Integer.parseInt(map.get("isOnline").toString());
                if (status == 0) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = view;
                    handler.sendMessage(msg);
                    return;
                }
                // Cleared so the reply opens the lamp screen unless a long press happens before it
                // arrives.
                isLongclick = false;
                pDialog = ShowDialogUtil.showSuperProgressDiaglog(sfa,
                        getResources().getString(R.string.waiting), getResources().getString(R.string.loading),
                        5000, new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog dialog) {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                    ShortCutModel model = ShortcutDao.getDeviceShortcut(getActivity(), deviceMac);
                                    if (model != null) {
                                        model.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                        ShortcutDao.updateShortcut(getActivity(), model);
                                        initGridInfo();
                                    }
                                    Toast.makeText(sfa, getResources().getString(R.string.timeout),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                // 请求授权状态
                if (NetUtil.isNetConnect()) {// 有网络 远程
                    // The authorisation request is only sent with a network; without one the
                    // progress dialog is left to time out and mark the shortcut offline.
                    String msg1 = "wan_phone%" + deviceMac + "%" + userid + "%relay_auth_req";

                    String sendUrl1 = "xx@getAuthState." + CommonMap.XMPPSERVERADDRESS;
                    XMPPUtil.getInstance(sfa).sendEncodeMessage(sendUrl1, msg1, getActivity(), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                        }
                    }, "", deviceDById, "getAuthState", new MinaHandler(new MinaListener() {
                        @Override
                        public void receiveMsg(Object msg1) {
                            LogUtil.logMsg(sfa,
                                    "================enter=msg== 2 " + msg1);
                            // Reply fields: index 2 is the relay state or noauth or offline, index
                            // 3 the reply type. Anything other than relay_auth_rsp ends here
                            // without closing the dialog.
                            String relayNum = ("" + msg1).split("%")[2];
                            String rspType = ("" + msg1).split("%")[3];
                            if (rspType.equals("relay_auth_rsp")) {
                                if (relayNum.equals("noauth")) {
                                    deviceDById.setStatus("closed");
                                    deviceDById.setIsAuth("n");
                                    DeviceDao.updateDevice(sfa, deviceDById);
                                    Message msg = new Message();
                                    msg.what = 55;
                                    msg.obj = view;
                                    handler.sendMessage(msg);
                                    return;
                                } else if (relayNum.equals("offline")) {
                                    deviceDById.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                    deviceDById.setStatus("closed");
                                    deviceDById.setIsAuth("y");
                                    DeviceDao.updateDevice(sfa, deviceDById);
                                    Message msg = new Message();
                                    msg.what = 5;
                                    msg.obj = view;
                                    handler.sendMessage(msg);
                                    return;
                                }
                            } else {
                                return;
                            }

                            // The light node is treated as USB, so later acks and toggles use the
                            // device's USB state.
                            relayOrUsb = "usb";

                            // If the user long-pressed while waiting, the toggle is sent instead
                            // of opening the screen.
                            if (isLongclick) {
                                doLongClick(0, relayOrUsb);
                                return;
                            }

                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                            deviceDById.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                            deviceDById.setIsAuth("y");
                            DeviceDao.updateDevice(sfa, deviceDById);

                            // isDeviceLock is asked before the screen opens, with index 0 for this
                            // single light.
                            if (isDeviceLock(deviceDById, 0)) {
                                return;
                            }

                            if (!isLongclick && isActivityOpen) {
                                Bundle data = new Bundle();
                                data.putString("mac", deviceDById.getMac());
                                data.putString("intoType", "mainLIGHT");
                                Intent intent = new Intent(sfa, FoxLampActivity.class);
                                intent.putExtras(data);
                                startActivity(intent);
                            }
                        }
                    }, new MinaResponseTimeOutListener() {
                        @Override
                        public void doWhenTimeOut(IoSession session) {
                        }
                    }));
                }
                return;
            } else if (shortcut_type.equals("fox_tp_module")) {// fox_tp_module
                final String deviceMac = map.get("deviceMac").toString();
                DeviceModel deviceDById = DeviceDao.getDeviceByMac(sfa, deviceMac);
                dm = deviceDById;
                final int status = Integer.parseInt(map.get("isOnline").toString());
                if (status == 0) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = view;
                    handler.sendMessage(msg);
                    return;
                }
                // pluginMac is looked up as the node's long address; a missing node just leaves
                // the address extra out.
                String kitShortAddress = map.get("pluginMac").toString();
                DeviceNodeModel kitNode = DeviceNodeDao.findDeviceNodeByLongAddress(sfa, deviceMac,
                        kitShortAddress);

                Bundle data = new Bundle();
                data.putString("mac", deviceMac);
                data.putString("pwd", DataUtil.getDevicePWD(sfa, deviceMac));
                // Readings start at "0"; the humidity screen gets no current values from here.
                data.putString("nowTemp", "0");
                data.putString("nowHum", "0");
                if (DataUtil.isDirect(sfa, deviceMac)) {
                    data.putBoolean("isDirect", true);
                } else {
                    data.putBoolean("isDirect", false);
                }
                if (kitNode != null) {
                    data.putString("longAddress", kitNode.getNodeLongAdress());
                }
                Intent humitureIntent = new Intent();
                humitureIntent.putExtras(data);
                humitureIntent.setClass(sfa, FoxHumitureActivity.class);
                startActivity(humitureIntent);
                return;
            } else if (shortcut_type.equals("fox_rt_module")) {// fox rtmodule
                final String deviceMac = map.get("deviceMac").toString();
                DeviceModel deviceDById = DeviceDao.getDeviceByMac(sfa, deviceMac);
                dm = deviceDById;
                final int status = Integer.parseInt(map.get("isOnline").toString());
                if (status == 0) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = view;
                    handler.sendMessage(msg);
                    return;
                }
                // The device is read again by MAC; the node lookup uses its MAC and the shortcut's
                // pluginMac.
                DeviceModel device = DeviceDao.getDeviceByMac(sfa, deviceMac);
                DeviceNodeModel kitNode = DeviceNodeDao.findDeviceNodeByLongAddress(sfa, device.getMac(),
                        map.get("pluginMac") + "");
                Bundle data = new Bundle();
                data.putString("mac", device.getMac());
                data.putString("pwd", device.getPassword());
                data.putBoolean("isDirect", device.getIsDirect() == CommonMap.DEVICEISDIRECT_YES ? true : false);
                if (kitNode != null) {
                    data.putString("nodeLongAddress", kitNode.getNodeLongAdress());
                    data.putString("nodeShortAddress", kitNode.getNodeShortAdress());
                }
                intent = new Intent(getActivity(), BodyInductionActivity.class);
                intent.putExtras(data);
            } else if (shortcut_type.equals("fox_mc_module")) {// fox mc module
                final String deviceMac = map.get("deviceMac").toString();
                DeviceModel deviceDById = DeviceDao.getDeviceByMac(sfa, deviceMac);
                dm = deviceDById;
                final int status = Integer.parseInt(map.get("isOnline").toString());
                if (status == 0) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = view;
                    handler.sendMessage(msg);
                    return;
                }
                DeviceModel device = DeviceDao.getDeviceByMac(sfa, deviceMac);
                DeviceNodeModel kitNode = DeviceNodeDao.findDeviceNodeByLongAddress(sfa, device.getMac(),
                        map.get("pluginMac") + "");
                Bundle data = new Bundle();
                data.putString("mac", device.getMac());
                if (kitNode != null) {
                    data.putString("nodeLongAddress", kitNode.getNodeLongAdress());
                    data.putString("nodeShortAddress", kitNode.getNodeShortAdress());
                }
                data.putBoolean("flag", true); // 标志位
                intent = new Intent(getActivity(), McHistoryActivity.class);
                intent.putExtras(data);
            } else if (shortcut_type.equals("fox_minik_module")
                    || shortcut_type.equals("fox_wallswitch1_module")
                    || shortcut_type.equals("fox_wallswitch2_module")
                    || shortcut_type.equals("fox_wallswitch3_module")
                    || shortcut_type.equals("fox_curtain_module")
                    || shortcut_type.equals("fox_sceneswitch_module")
                    || shortcut_type.equals("fox_socket10a_module")
                    || shortcut_type.equals("fox_socket16a_module")
                    || shortcut_type.equals("fox_singlefire1_module")
                    || shortcut_type.equals("fox_singlefire2_module")
                    || shortcut_type.equals("fox_singlefire3_module")) {
                // These node types all query the node state first: checkState sends the request,
                // receiveMsg routes the node status ack to a what code by node type, and
                // handleMessage opens the matching screen.
                currentOperatingDeviceMac = (String) map.get("deviceMac");
                DeviceModel deviceDById = DeviceDao.getDeviceByMac(sfa, currentOperatingDeviceMac);
                dm = deviceDById;
                final int status = Integer.parseInt(map.get("isOnline").toString());
                if (status == 0) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = view;
                    handler.sendMessage(msg);
                    return;
                }
                DeviceNodeModel kitNode = DeviceNodeDao.findDeviceNodeByLongAddress(getActivity(),
                        map.get("deviceMac").toString(), "" + map.get("pluginMac"));

                // The node must exist, since its long address and type are read directly.
                checkState(kitNode.getNodeLongAdress(), kitNode.getNodeType());
                return;
            } else if (shortcut_type.equals("fox_smartlock_module")) {
                // The lock runs a three-step chain: state, then battery, then records, each
                // request started by the previous reply.
                currentOperatingDeviceMac = (String) map.get("deviceMac");
                DeviceModel deviceDById = DeviceDao.getDeviceByMac(sfa, currentOperatingDeviceMac);
                dm = deviceDById;

                String kitShortAddress = "" + map.get("pluginMac");
                DeviceNodeModel kitNode = DeviceNodeDao.findDeviceNodeByLongAddress(getActivity(),
                        map.get("deviceMac").toString(), kitShortAddress);

                checkSmartLockState(kitNode.getNodeLongAdress());
                return;
            } else if (shortcut_type.equals("rf_module")) {// RF
                final String deviceMac = map.get("deviceMac").toString();
                DeviceModel deviceDById = DeviceDao.getDeviceByMac(sfa, deviceMac);

                final int status = Integer.parseInt(map.get("isOnline").toString());
                if (status == 0) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = view;
                    handler.sendMessage(msg);
                    return;
                }

                // RF devices with no saved remotes open the panel that creates one; otherwise the
                // list of remotes opens.
                List<RemoteControlModel> rcList = RemoteControlDao.getListByMacAndFlag(getActivity(),
                        deviceDById.getMac(), "rf_module");
                if (rcList == null || rcList.size() == 0) {

                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Intent showMaster = new Intent(getActivity(),
                            RemoteControlPanelRFActivity.class);
                    showMaster.putExtra("mac", deviceDById.getMac());
                    showMaster.putExtra("node_type", "rf_module");
                    getActivity().startActivity(showMaster);
                    return;
                }

                intent = new Intent(getActivity(), RemoteControlListActivity.class);
                intent.putExtra("pwd", deviceDById.getPassword());
                intent.putExtra("isDirect", deviceDById.getIsDirect());
                intent.putExtra("mac", deviceDById.getMac());
                intent.putExtra("flag", "rf_module");
            } else if (shortcut_type.equals("ir_module")) {// IR
                final String deviceMac = map.get("deviceMac").toString();
                DeviceModel deviceDById = DeviceDao.getDeviceByMac(sfa, deviceMac);
                dm = deviceDById;
                final int status = Integer.parseInt(map.get("isOnline").toString());
                if (status == 0) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = view;
                    handler.sendMessage(msg);
                    return;
                }
                List<RemoteControlModel> rcList = RemoteControlDao.getListByMacAndFlag(getActivity(),
                        deviceDById.getMac(), "ir_module");
                if (rcList == null || rcList.size() == 0) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Intent showMaster = new Intent(getActivity(),
                            RemoteControlPanelIRActivity.class);
                    showMaster.putExtra("mac", deviceDById.getMac());
                    showMaster.putExtra("node_type", "ir_module");
                    getActivity().startActivity(showMaster);
                    return;
                }

                intent = new Intent(getActivity(), RemoteControlListActivity.class);
                intent.putExtra("pwd", deviceDById.getPassword());
                intent.putExtra("isDirect", deviceDById.getIsDirect());
                intent.putExtra("mac", deviceDById.getMac());
                intent.putExtra("flag", "ir_module");
            } else if (shortcut_type.equals("vd_module")) {// 视频记录仪
                final String deviceMac = map.get("deviceMac").toString();
                DeviceModel deviceDById = DeviceDao.getDeviceByMac(sfa, deviceMac);
                dm = deviceDById;
                final int status = Integer.parseInt(map.get("isOnline").toString());
                if (status == 0) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = view;
                    handler.sendMessage(msg);
                    return;
                }
                intent = new Intent(sfa, VideoActivity.class);
                intent.putExtra("devicemac", deviceMac);
                intent.putExtra("devicepwd", deviceDById.getPassword());
                startActivity(intent);
                return;
            } else if (shortcut_type.equals("ikair")) {// 负氧离子设备ikair
                // Its text is read on the worker thread, both as the query id and, parsed as an
                // int, as arg1 for code 2 on the static handler.
                final TextView flag_text = (TextView) view.findViewById(R.id.id);// 只是用于获取设备id
                SharedPreferences sharedPreferences = sfa.getSharedPreferences("ikairinfo", android.content.Context.MODE_PRIVATE);
                final String access_token = sharedPreferences.getString("access_token", "");
                String refresh_token = sharedPreferences.getString("refresh_token", "");
                // The query runs off the UI thread and hands its result to the static handler as
                // code 2.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        List<Map<String, Object>> instant = IkairUtil.getIkairInstantList("" + flag_text.getText(), access_token, "IKAIR_APP_KEY_PLACEHOLDER");
                        Message m = new Message();
                        m.what = 2;
                        m.obj = instant;
                        m.arg1 = Integer.parseInt("" + flag_text.getText());
                        ikairHandler.sendMessage(m);
                    }
                }.start();
            } else if (shortcut_type.equals("yg_module")) {// YG
                final String deviceMac = map.get("deviceMac").toString();
                DeviceModel deviceDById = DeviceDao.getDeviceByMac(sfa, deviceMac);
                dm = deviceDById;
                // YG devices in direct mode show an alert and stop; offline shortcuts post code 5.
                if (deviceDById != null && deviceDById.getIsDirect() == CommonMap.DEVICEISDIRECT_YES) {
                    AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                            getResources().getString(R.string.ddinfo_direct_unuse_plug), sfa);
                    return;
                }
                int temp = Integer.parseInt(map.get("isOnline").toString());
                if (temp == 0) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = view;
                    handler.sendMessage(msg);
                    return;
                }
                intent = new Intent(getActivity(), YgHistoryActivity.class);
                intent.putExtra("mac", deviceDById.getMac());

            } else if (shortcut_type.startsWith("shortCut_")) {
                // Multi-relay shortcuts. The type has four _-separated parts, the relay index at
                // position 2 and relay or usb at position 3. Example: "shortCut_x_2_relay" gives
                // index 2 and channel relay.
                isLongclick = false;
                final String deviceMac = map.get("deviceMac").toString();
                DeviceModel device = DeviceDao.getDeviceByMac(sfa, deviceMac);
                dm = device;
                pDialog = ShowDialogUtil.showSuperProgressDiaglog(sfa,
                        getResources().getString(R.string.waiting), getResources().getString(R.string.loading),
                        5000, new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog dialog) {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                    ShortCutModel model = ShortcutDao.getDeviceShortcut(getActivity(), deviceMac);
                                    if (model != null) {
                                        model.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                        ShortcutDao.updateShortcut(getActivity(), model);
                                        initGridInfo();
                                    }
                                    Toast.makeText(sfa, getResources().getString(R.string.timeout),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                // With a network the authorisation reply decides: noauth posts 55, offline posts
                // 5, otherwise field 2 becomes the device status and the multi-relay screen opens.
                if (NetUtil.isNetConnect()) {// 有网络 远程
                    String msg1 = "wan_phone%" + deviceMac + "%" + userid + "%relay_auth_req";
                    String sendUrl1 = "xx@getAuthState." + CommonMap.XMPPSERVERADDRESS;
                    XMPPUtil.getInstance(sfa).sendEncodeMessage(sendUrl1, msg1, getActivity(), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                        }
                    }, "", device, "getAuthState", new MinaHandler(new MinaListener() {
                        @Override
                        public void receiveMsg(Object msg1) {
                            LogUtil.logMsg(sfa,
                                    "================enter=msg== 3 " + msg1);
                            String relayNum = ("" + msg1).split("%")[2];
                            String rspType = ("" + msg1).split("%")[3];
                            if (rspType.equals("relay_auth_rsp")) {
                                if (relayNum.equals("noauth")) {
                                    device.setStatus("closed");
                                    device.setIsAuth("n");
                                    DeviceDao.updateDevice(sfa, device);
                                    Message msg = new Message();
                                    msg.what = 55;
                                    msg.obj = view;
                                    handler.sendMessage(msg);
                                    return;
                                } else if (relayNum.equals("offline")) {
                                    device.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                    device.setStatus("closed");
                                    device.setIsAuth("y");
                                    DeviceDao.updateDevice(sfa, device);
                                    Message msg = new Message();
                                    msg.what = 5;
                                    msg.obj = view;
                                    handler.sendMessage(msg);
                                    return;
                                }
                            } else {
                                return;
                            }
                            // The index is parsed only after a relay_auth_rsp reply, so a
                            // malformed type fails only when such a reply arrives.
                            int relayIndex = Integer.parseInt(shortcut_type.split("_")[2]);
                            relayOrUsb = shortcut_type.split("_")[3];

                            if (isLongclick) {
                                doLongClick(relayIndex, relayOrUsb);
                                return;
                            }

                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // The reply's relay state is stored before the lock check and the
                            // screen launch.
                            device.setStatus(relayNum);
                            device.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                            device.setIsAuth("y");
                            DeviceDao.updateDevice(sfa, device);
                            //多路完成锁定逻辑
                            if (isDeviceLock(device, relayIndex)) {
                                return;
                            }
                            // 未进行长按操作时打开详情页
                            if (!isLongclick && isActivityOpen) {
                                Intent mIntent = new Intent(sfa, DeviceDetailMulActivity.class);
                                mIntent.putExtra("deviceType", shortcut_type);
                                // 多路插座需要考虑端口
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mIntent.putExtra("mac", device.getMac());
                                if ("usb".equals(shortcut_type.split("_")[3])) {
                                    mIntent.putExtra("isOpen", device.getUsbState());
                                } else {
                                    mIntent.putExtra("isOpen", device.getStatus());
                                }
                                mIntent.putExtra("isDirect", device.getIsDirect() == CommonMap.DEVICEISDIRECT_NO ? false : true);
                                mIntent.putExtra("pwd", device.getPassword());
                                sfa.startActivity(mIntent);
                            }
                        }
                    }, new MinaResponseTimeOutListener() {
                        @Override
                        public void doWhenTimeOut(IoSession session) {
                        }
                    }));
                } else {
                    // Without a network the state is queried directly and the anonymous handler
                    // below updates the tapped cell from the ack.
                    DeviceModel mModel = DeviceDao.getDeviceByMac(sfa, deviceMac);// 获取最新的设备信息
                    int realIndex = Integer.parseInt(shortcut_type.split("_")[2]);
                    relayOrUsb = shortcut_type.split("_")[3];
                    if (isDeviceLock(mModel,realIndex)) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        return;
                    }
                    String sendUrl1 = "xx@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
                    String sendMsg1 = "wan_phone%" + deviceMac + "%" + mModel.getPassword() + "%check%" + relayOrUsb;
                    XMPPUtil.getInstance(sfa).sendEncodeMessage(sendUrl1, sendMsg1, sfa, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Only acks ending in rack, uack or klack are handled; myDialog, not
                            // pDialog, is closed here.
                            if (("" + msg.obj).endsWith("rack") || ("" + msg.obj).endsWith("uack") || ("" + msg.obj).endsWith("klack")) {
                                if (myDialog != null) {
                                    myDialog.dismiss();
                                }
                                if (mModel == null) {
                                    return;
                                }
                                ShortCutModel shortCutModel = ShortcutDao.getDevicesShortcut(getActivity(), mModel.getMac());
                                // 多路插座需要考虑端口
                                String keyWord = shortcut_type.split("_")[2];
                                // The state list is comma-separated with one entry per relay;
                                // entry index minus 1 is compared with open plus the index.
                                // Example: state "open1,close2,open3" and index 2: entry "close2"
                                // differs from "open2", so the cell and shortcut are marked
                                // closed.
                                String relay = "open" + keyWord;
                                // 更新开关状态
                                if (relay.equals(("" + msg.obj).split("%")[3].split(",")[Integer.parseInt(keyWord) - 1])) {
                                    // The item is removed and put back at the same index, and the
                                    // adapter is told, so the cell redraws with the new state.
                                    // position is the tapped cell.
                                    Map<String, Object> itemMap = dataSourceList.get(position);
                                    dataSourceList.remove(position);
                                    itemMap.put("isOn", "open");
                                    dataSourceList.add(position, itemMap);
                                    ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                                    shortCutModel.setIsOn("open");
                                } else {
                                    Map<String, Object> itemMap = dataSourceList.get(position);
                                    dataSourceList.remove(position);
                                    itemMap.put("isOn", "closed");
                                    dataSourceList.add(position, itemMap);
                                    ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                                    shortCutModel.setIsOn("closed");
                                }
                                // The shortcut's isOn is saved, then the full state list is stored
                                // in the device's USB state or relay status.
                                ShortcutDao.updateShortcut(getActivity(), shortCutModel);
                                if ("usb".equals(relayOrUsb)) {
                                    mModel.setUsbState(("" + msg.obj).split("%")[3]);
                                } else {
                                    mModel.setStatus(("" + msg.obj).split("%")[3]);
                                }
                                DeviceDao.updateDevice(getActivity(), mModel);
                                // 未进行长按操作时打开详情页
                                if (!isLongclick && isActivityOpen) {
                                    Intent mIntent = new Intent(sfa, DeviceDetailMulActivity.class);
                                    mIntent.putExtra("deviceType", shortcut_type);
                                    // 多路插座需要考虑端口
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mIntent.putExtra("mac", mModel.getMac());
                                    if ("usb".equals(relayOrUsb)) {
                                        mIntent.putExtra("isOpen", mModel.getUsbState());
                                    } else {
                                        mIntent.putExtra("isOpen", mModel.getStatus());
                                    }
                                    mIntent.putExtra("isDirect", mModel.getIsDirect() == CommonMap.DEVICEISDIRECT_NO ? false : true);
                                    mIntent.putExtra("pwd", mModel.getPassword());
                                    sfa.startActivity(mIntent);
                                }
                            }
                        }
                    }, "", mModel, "getDeviceStatus", minaHandler);
                }
                return;
            }else if(shortcut_type.startsWith("kcamera")){

                // Camera shortcuts. The stored init flag decides: "no" posts an init event and
                // shows a 7000 ms wait dialog, "yes" and any other value continue.
                isLongclick = false;

                longClickIndex = 0;

                final String deviceMac = map.get("deviceMac").toString();
                dm = DeviceDao.getDeviceByMac(sfa, deviceMac);

                String isSuccessStr = LocalInfoUtil.getValueFromSP(sfa,"kcamera","issuccess_"+deviceMac);
                if(isSuccessStr.equals("yes")){

                }else if(isSuccessStr.equals("no")){
                    Toast.makeText(sfa, "正在初始化，请稍后重试", Toast.LENGTH_LONG).show();
                    EventBus.getDefault().postSticky(new KCameraInitCameraEvent(deviceMac,position));
                    pDialog = ShowDialogUtil.showSuperProgressDiaglog(sfa,
                            getResources().getString(R.string.waiting), getResources().getString(R.string.loading),
                            7000, new SuperProgressDialog.OnTimeOutListener() {
                                @Override
                                public void onTimeOut(SuperProgressDialog dialog) {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                }
                            });
                    return;
                }


                // The camera serial is uploaded until the stored flag reads yes.
                String isSuccessStr2 = LocalInfoUtil.getValueFromSP(sfa,"CameraInfo","isUpload");
                if(isSuccessStr2.equals("")||isSuccessStr2.equals("no")){
                    uploadCamera(deviceMac);
                }

                final FunDevice device = FunSupport.getInstance().findDeviceBySn(deviceMac);
                currentClickCameraSN = deviceMac;
                FunDevice fCamera = null;
                // An unknown camera is added to the SDK with default login values, and
                // onDeviceAddedSuccess later continues; a known one has its type and login
                // refreshed in place.
                if (device == null) {
                    fCamera = new FunDevice();
                    fCamera.devSn = dm.getMac();
                    fCamera.devName = dm.getMac();
                    fCamera.devType = FunDevType.EE_DEV_BOUTIQUEROTOT;
                    fCamera.loginName = "admin";
                    fCamera.loginPsw = dm.getPassword();
                    FunSupport.getInstance().requestDeviceAdd(fCamera);
                } else {
                    fCamera = device;
                    fCamera.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
                    fCamera.loginName = "admin";
                    fCamera.loginPsw = dm.getPassword();
                }
                final FunDevice cCamera = fCamera;
                // 请求授权状态
                String msg1 = "wan_phone%" + deviceMac + "%" + userid + "%relay_auth_req";
                String sendUrl2 = "xx@getAuthState." + CommonMap.XMPPSERVERADDRESS;
                // After authorisation every status, online, offline or unknown, posts code 8 to
                // open the player; an offline camera first has its shortcut marked offline.
                XMPPUtil.getInstance(sfa).sendEncodeMessage(sendUrl2, msg1, getActivity(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                }, "", dm, "getAuthState", new MinaHandler(new MinaListener() {
                    @Override
                    public void receiveMsg(Object msg1) {
                        // As in the other authorisation replies, field 2 is the result and field 3
                        // the reply type.
                        String res = ("" + msg1).split("%")[2];
                        String type = ("" + msg1).split("%")[3];
                        LogUtil.logMsg(sfa,
                                "================enter=msg== 4 " + msg1);
                        if (type.equals("relay_auth_rsp")) {
                            if (res.equals("noauth")) {
                                dm.setStatus("closed");
                                dm.setIsAuth("n");
                                DeviceDao.updateDevice(sfa, dm);
                                Message msg = new Message();
                                msg.what = 55;
                                msg.obj = view;
                                handler.sendMessage(msg);
                            } else {
                                dm.setIsAuth("y");
                                DeviceDao.updateDevice(sfa, dm);
                                FunDevice dd = FunSupport.getInstance().findDeviceBySn(dm.getMac());
                                if (dd == null) {
                                    dd = cCamera;
                                }
                                if (dd.devStatus == FunDevStatus.STATUS_ONLINE) {// 在线
                                    Message msg = Message.obtain();
                                    msg.what = 8;
                                    msg.obj = dd;
                                    handler.sendMessage(msg);
                                } else if (dd.devStatus == FunDevStatus.STATUS_OFFLINE) { // 离线
                                    ShortCutModel modelx = ShortcutDao.getCameraShortcutByMac(sfa, dm.getMac());
                                    modelx.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                    ShortcutDao.updateShortcut(sfa, modelx);
                                    Message msg = new Message();
                                    msg.what = 8;
                                    msg.obj = dd;
                                    handler.sendMessage(msg);
                                } else {// 未知
                                    Message msg = new Message();
                                    msg.what = 8;
                                    msg.obj = dd;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    }
                }, new MinaResponseTimeOutListener() {
                    @Override
                    public void doWhenTimeOut(IoSession session) {
                    }
                }));
                return;
            }
            // Shared launch for branches that only built an intent: the dialog is closed and
            // relatedid is added as controlId.
            if (intent != null) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                intent.putExtra("controlId", map.get("relatedid").toString());
                getActivity().startActivity(intent);
            }
        }

    };
    /**
     * Long press toggles a device, relay or light group instead of opening it. It returns true to
     * consume the press, except on the ad cell, which returns false.
     */
    private AdapterView.OnItemLongClickListener gridLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id) {

            // 当前状态是否可以进行长按操作
            if (!canLongClick) {
                return true;
            }
            // fV and longClickIndex tell the ack branch of handleMessage which cell to redraw.
            fV = view;

            // 记录长按位置
            longClickIndex = position;

            // 获取点击图标的类型
            Map<String, Object> item = dataSourceList.get(position);
            String shortcutType = item.get("shortcutType").toString();

            if (hasAdShortCut && "ad".equals(shortcutType)) {
                // 广告快捷键不能长按
                return false;
            }

            // mulType and relayOrUsb are set before any request so the ack branch can tell which
            // channel changed.
            if (shortcutType.startsWith("shortCut_")) {
                mulType = shortcutType.split("_")[2];
                relayOrUsb = shortcutType.split("_")[3];
            } else if (shortcutType.equals("fox_nl_module")) {// 如果是fox多路设备
                mulType = "0";
                relayOrUsb = "usb";
            } else {
                mulType = "0";
                relayOrUsb = "relay";
            }
            // 设备(狐狸多路只有一路）、klightgroup 或者 kbulbgroup
            if (shortcutType.equals("device") || shortcutType.startsWith("shortCut_") || shortcutType.equals("fox_nl_module") ||
                    shortcutType.equals("klightgroup") || shortcutType.equals("kbulbgroup")) {
                // Only these types toggle; other long presses are consumed without action.
                int id1 = Integer.parseInt(""
                        + item.get("relatedid"));
                isLongclick = true;
                if (!shortcutType.equals("klightgroup") && !shortcutType.equals("kbulbgroup")) {
                    dm = DeviceDao.getDeviceById(sfa, id1);
                    if (dm != null) {
                        // For these versions a whole-device long press is consumed and ignored;
                        // only their shortCut_ or light-node items toggle.
                        if ((dm.getVersion() == 6 || dm.getVersion() == 70 || dm.getVersion() == 7 || dm.getVersion() == 8 || dm.getVersion() == 9 || dm.getVersion() == 61 || dm.getVersion() == 62 || dm.getVersion() == 71 ||
                                  dm.getVersion() == 72) && !shortcutType.startsWith("shortCut_") && !shortcutType.equals("fox_nl_module")) {
                            return true;
                        }
                    }

                    // myDialog, not pDialog, covers long presses; its timeout only shows a toast.
                    myDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(),
                            getResources().getString(R.string.title_alert),
                            getActivity().getResources().getString(R.string.loading), 5000,
                            new SuperProgressDialog.OnTimeOutListener() {

                                @Override
                                public void onTimeOut(SuperProgressDialog dialog) {
                                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                                }
                            });

                    // Long press also marks the device as seen.
                    DeviceDao.updateDeviceFlagByDeviceId(sfa, id1, "old");
                    final String mac = dm.getMac();
                    currentOperatingDeviceMac = mac;
                    final String xmppserverip = CommonMap.XMPPSERVERADDRESS;
                    final String username = userid;
                    // Direct devices, no network or version 1 toggle at once; otherwise the
                    // authorisation check runs first, and case 101 calls doLongClick because
                    // isLongclick is now true.
                    if (DataUtil.isDirect(getActivity(), mac) || !NetUtil.isNetConnect() || dm.getVersion() == 1) {
                        if (shortcutType.startsWith("shortCut_")) {
                            doLongClick(Integer.parseInt(mulType), relayOrUsb);
                        } else {
                            if (shortcutType.equals("fox_nl_module")) {
                                doLongClick(0, "usb");
                            } else {
                                doLongClick(0, "relay");
                            }
                        }

                        return true;
                    }
                    DeviceModel device = DeviceDao.getDeviceByMac(
                            getActivity(), mac);

                    checkDeviceAuth(device);
                }else{
                    // Groups toggle over the LAN through doLongClick, with the group type passed
                    // in place of the channel.
                    kLightGroupModel = KLightGroupDao.getDeviceById(sfa, id1);
                    doLongClick(0, shortcutType);
                }

            }

            return true;
        }

    };

    /**
     * Hides the banner and stores the campaign's start time, so the configuration handler does not
     * request the same banner again.
     */
    public void cancelAdvertisement() {
        ad_frame.setVisibility(View.GONE);
        LocalInfoUtil.saveValue(sfa, "konke_ad", "home_banner_ad_time",
                mAdvertisementModel.getDeviceadstarttime());
    }


    @Override
    public void onDestroy() {

        // Pending messages are dropped before the handlers are released.
        if (this.mHandler != null) {

            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
        if (this.handler != null) {

            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // isPause is read by loadData for the title and by onDeviceAddedSuccess to skip work.
        isPause = true;
        // onPause时，滑动界面失去监听
        if (mSlidingMenu != null) {
            mSlidingMenu.setTouchModeAbove(2);
        }
        // onPause时，注销事件监听
        EventBus.getDefault().unregister(this, XmppConnectionEvent.class);
        EventBus.getDefault().unregister(this, PhoneOnlineStateEvent.class);
    }


    /**
     * Turns off the ad cell and stores the icon's start time, so the configuration handler does
     * not request the same icon again.
     */
    private void cancelShortCutAd() {
        hasAdShortCut = false;
        // 保存下一次可显示的时间
        LocalInfoUtil.saveValue(sfa, "konke_ad", "home_shortcut_ad_time",
                mAdvertisementModel.getDeviceiconstarttime());

    }

    /**
     * 初始化添加设备弹出框
     */
    public void initAddDevicePopWin() {
        // Builds a full-screen popup; the empty BitmapDrawable background lets outside touches
        // dismiss it, and the later setFocusable(true) overrides the false passed to the
        // constructor.
        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        View view = mLayoutInflater.inflate(R.layout.adddevice_popwin, null);
        addDeviceWin = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        addDeviceWin.setBackgroundDrawable(new BitmapDrawable());
        addDeviceWin.setOutsideTouchable(true);
        addDeviceWin.setFocusable(true);

    }

    public void refreshGrid() {
        // Waits 100 ms, then posts code 6, which makes handleMessage call initGridInfo on the
        // handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 6;
                handler.sendMessage(message);
            }
        }, 100);
    }


    public void initGridInfo() {
        // getData reloads labels and the count before loadData rebuilds the grid list; the adapter
        // is re-read from the grid and refreshed, and invalidateViews redraws every visible cell.
        if (refreshAble) {
            getData();
            loadData();
            mDragAdapter = (IndexGridAdapter) indexGridView
                    .getAdapter();
            mDragAdapter.refreshData(dataSourceList);
            indexGridView.invalidateViews();
        }
    }

    public void AddToShortcutEvent(AddToShortcutEvent event) {
        // Three event types: add_plc asks the PLC for its SSID, share schedules what 272 on
        // refreshHandler, and anything else posts 32112 to reload the grid. Nothing happens while
        // move or delete mode is on.
        if (isMoveOrDelete) {
            return;
        }

        if (event.type != null && "add_plc".equals(event.type)) {

            String mac = event.mac;
            String pwd = event.pwd;
            // The target is the PLC's MAC at the server; the sender is the phone MAC with colons
            // replaced by dashes and lower-cased, e.g. AA:0B:12 becomes aa-0b-12.
            String xmppserverip = mac + "@"
                    + CommonMap.XMPPSERVERADDRESS;
            String username = NetUtil.getMacAddress(sfa)
                    .replaceAll(":", "-").toLowerCase();
            String op = "wan_phone";
            String version = "";
            String msg = op + "%" + username + "%" + pwd + "%" + "check"
                    + "%" + "ssid";
            // The ssidack reply is turned into code 12231 by XmppConnectionEvent.
            Thread linksmartThread = new Smart2Thread(msg, xmppserverip,
                    sfa, username, handler, null, version, minaHandler);
            linksmartThread.start();

        } else if (event.type != null && "share".equals(event.type)) {

            refreshHandler.sendEmptyMessageDelayed(272, 2000);
        } else {
            Message msg = Message.obtain();
            msg.what = 32112;
            handler.sendMessage(msg);
        }

    }

    public void AddFoxNodeEvent(AddFoxNodeEvent event) {
        // isFoxRefrash lets handleMessage process the authorisation reply even while the fragment
        // is not started, and makes node sync post a sticky refresh event.
        isFoxRefrash = true;
        String mac = event.deviceMac;
        dm = DeviceDao.getDeviceByMac(sfa,
                "" + event.deviceMac);
        checkDeviceAuth(dm);

    }

    public void PhoneOnlineStateEvent(PhoneOnlineStateEvent obj) {
        // Forwarded as 32412 so the header title is updated on the handler's thread.
        Message msg = Message.obtain();
        msg.what = 32412;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public void HomeProgressBarEvent(HomeProgressBarEvent event) {
        if (event.msg.equals("show")) {
            // A bar that is already visible is not restarted.
            if (progressbar.getVisibility() != View.GONE) {
                return;
            }
            showProgress();
        } else {
            progressbar.setVisibility(View.GONE);
        }
    }

    public void XmppConnectionEvent(XmppConnectionEvent event) {
        // Maps XMPP message endings to handler codes: status acks become arg1 111, ssidack 12231,
        // skack 12232, wack 32131 and trans_rsp 32132; refreshPlug reloads the grid directly.
        if (event.msg != null) {
            String xmppMessage = event.msg;
            if (xmppMessage.equals("refreshPlug")) {

                initGridInfo();
            }
            if (xmppMessage.endsWith("rack") || xmppMessage.endsWith("uack") || xmppMessage.endsWith("klack") || xmppMessage.endsWith("kback")) {
                Message msg = Message.obtain();
                msg.arg1 = 111;
                msg.obj = xmppMessage;
                handler.sendMessage(msg);
            }
            if (xmppMessage.endsWith("ssidack")) {
                Message msg = Message.obtain();
                msg.what = 12231;
                msg.obj = xmppMessage;
                handler.sendMessage(msg);
            }
            if (xmppMessage.endsWith("skack")) {
                Message msg = Message.obtain();
                msg.what = 12232;
                msg.obj = xmppMessage;
                handler.sendMessage(msg);
            }
            if (xmppMessage.endsWith("wack")) {
                Message msg = Message.obtain();
                msg.obj = msg;
                msg.what = 32131;
                handler.sendMessage(msg);
            }
            if (xmppMessage.endsWith("trans_rsp")) {
                Message msg = Message.obtain();
                msg.obj = xmppMessage;
                msg.what = 32132;
                handler.sendMessage(msg);
            }
        }
    }

    private void initView() {
        initPopWin();
        // Credit button opens a web page with the user id in the query.
        tempcreditbar = (ImageButton) rootView.findViewById(R.id.tempcreditbar);
        tempcreditbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://" + CommonMap.address("shop.vendor.example") + "/Credit/index.php/Home/Index/index?userid=" + userid);
                startActivity(intent);
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.id_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.gray,
                R.color.timerlist_dark, R.color.blue,
                xm.com.xmuilibrary.R.color.red);

        indexGridView = (IndexGridView) rootView
                .findViewById(R.id.indexgridview);
        indexGridView.setIndexFragment(this);
        // Theme 1 gives three columns; any other stored value gives four.
        int theme = LocalInfoUtil.getIntValueFromSP(getActivity(), "setinfo", "theme_icon");
        if (theme == 1) {
            indexGridView.setNumColumns(3);
        } else {
            indexGridView.setNumColumns(4);
        }
        indexGridView.setOnItemLongClickListener(gridLongClickListener);
        indexGridView.setOnItemClickListener(gridClickListener);
        // The bar is 5 pixels tall with a 55 dp top margin, and is hidden right after it is added.
        progressbar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
        progressLayout.topMargin = DensityUtil.dip2px(getActivity(), 55);
        progressbar.setLayoutParams(progressLayout);
        ((RelativeLayout) rootView).addView(progressbar);
        hideProgressBar();
    }

    private void reorderShortcut() {
        // Gives each visible cell's shortcut the order number that getShortcutCount returns at
        // that moment.
        int count = indexGridView.getChildCount();
        for (int index = 0; index < count; index++) {
            TextView textView = (TextView) indexGridView.getChildAt(index).findViewById(R.id.id);
            String id = textView.getText() + "";
            ShortCutModel model = ShortcutDao.getShortcutModelById(sfa, Integer.parseInt(id));
            if (model != null) {
                model.setOrderNo(ShortcutDao.getShortcutCount(sfa));
                ShortcutDao.updateShortcut(sfa, model);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters every event of this subscriber and recycles the adapter's bitmaps.
        EventBus.getDefault().unregister(this);
        if (mDragAdapter != null) {
            mDragAdapter.recycleBitMap();
        }
    }

    /**
     * Rebuilds dataSourceList from the database. In the all-devices view it takes every shortcut;
     * in a label view, the label's entries in stored order. It also collects authorised devices
     * and their nodes for push registration, and appends the ad cell when allowed.
     */
    private void loadData() {
        try {
            if (dataSourceList != null) {
                dataSourceList.clear();
                // Broken shortcuts are purged before reading.
                ShortcutDao.deleteErrShortcut(sfa);
            }

            String labelSaveTime = LocalInfoUtil.getValueFromSP(sfa, "HomeDeviceLabelActivity", "save_labelTime");
            // "", "0" or a save time with no matching label all mean the all-devices view.
            if (labelSaveTime != null && !"".equals(labelSaveTime) && !"0".equals(labelSaveTime)) {
                label_saveTime = labelSaveTime;
                deviceLabelModel = DeviceLabelDao.getDeviceLabelBySaveTimer(sfa, labelSaveTime);
                if (deviceLabelModel == null) {
                    label_saveTime = "";
                }
            } else {
                label_saveTime = "";
            }

            List<ShortCutModel> mList = new ArrayList<>();
            if ("".equals(label_saveTime) || label_saveTime == null) {
                // The title is only reset while connected or resumed, so a no-connection title set
                // elsewhere is kept while paused and offline.
                if( NetUtil.isNetConnect() || !isPause)  commonheadertitle.setText(sfa.getResources().getString(R.string.home_device_all));
                mList = ShortcutDao.getAllShortcut(sfa);
                no_device.setImageResource(R.drawable.no_device);
            } else {
                if(NetUtil.isNetConnect()) commonheadertitle.setText(deviceLabelModel.getTitle());
                List<LabelDeviceOrderModel> labelDeviceOrderModels = LabelDeviceOrderDao.findAllByDevideLabelId(sfa, label_saveTime);
                // When the label has no order list the method returns with the grid list already
                // cleared.
                if (labelDeviceOrderModels == null) return;
                for (LabelDeviceOrderModel model : labelDeviceOrderModels) {
                    // label_mac is a '#'-separated key of five fields
                    String label_mac = model.getLabel_mac();
                    // Spaces are stripped from each field, matching the " #" separators written by
                    // changeGridDragMode. Example: "m #device #pt #pm #7 " gives m, device, pt, pm
                    // and 7.
                    ShortCutModel shortcut = ShortcutDao.getShortCutModel(sfa, "" + label_mac.split("#")[0].replace(" ", ""), "" + label_mac.split("#")[1].replace(" ", ""), "" + label_mac.split("#")[2].replace(" ", ""), "" + label_mac.split("#")[3].replace(" ", ""), Integer.parseInt(label_mac.split("#")[4].replace(" ", "")));
                    // shortcuts of version 3xx are looked up by their control id
                    if (model.getShortcut_version() >= 300 && model.getShortcut_version() < 400) {
                        shortcut = ShortcutDao.getShortCutModelByControlId(sfa, Integer.parseInt(label_mac.split("#")[4].replace(" ", "")));
                    }
                    if (shortcut != null) {
                        mList.add(shortcut);
                    }
                }
                no_device.setImageResource(R.drawable.no_device_label);
            }
            // The placeholder follows the shortcut list, before remote controls are hidden.
            isShowNoDevice(mList);
            if (mList == null) return;

            ArrayList<RequestPush.Device> devices = new ArrayList<>();
            for (ShortCutModel shortcut : mList) {
                // Only device and camera shortcuts whose device is authorised are registered for
                // push, each with its child nodes; entries without a MAC are left out.
                if ("device".equals(shortcut.getShortcutType()) || "kcamera".equals(shortcut.getShortcutType())) {
                    DeviceModel deviceModel = DeviceDao.getDeviceByMac(getContext(), shortcut.getDeviceMac());
                    if (deviceModel != null && "y".equals(deviceModel.getIsAuth())) {
                        if (!hasLoadData) {
                            Log.d("KonKeMainActivity", "deviceName = " + shortcut.getTitle() + " deviceMac = " + shortcut.getDeviceMac() + " deviceType = " + shortcut.getShortcutType() + " plugMac = " + shortcut.getPluginMac());
                        }
                        RequestPush.Device device = new RequestPush.Device();
                        device.deviceMac = shortcut.getDeviceMac();
                        device.deviceName = shortcut.getTitle();
                        if (!TextUtils.isEmpty(device.deviceMac)) {
                            devices.add(device);
                        }

                        List<DeviceNodeModel> nodeModels = DeviceNodeDao.findDeviceNodeByMac(getContext(), shortcut.getDeviceMac());
                        for (DeviceNodeModel nodeModel : nodeModels) {
                            RequestPush.Device device1 = new RequestPush.Device();
                            device1.deviceMac = nodeModel.getNodeLongAdress();
                            device1.deviceName = nodeModel.getNodeName();
                            if (!TextUtils.isEmpty(device1.deviceMac)) {
                                devices.add(device1);
                            }
                        }
                    }

                }

                Map<String, Object> map = new HashMap<>();
                map.put("item_image", shortcut.getIcon());
                map.put("id", shortcut.getId());
                map.put("shortcutType", shortcut.getShortcutType());
                map.put("relatedid", shortcut.getRelatedid());

                // shortCut_ items take their state from the device record and are skipped when the
                // device is gone. Direct devices get isOnline as Integer 1, others as a String, so
                // readers use toString.
                if (shortcut.getShortcutType().startsWith("shortCut_")) {
                    DeviceModel devicemodel = DeviceDao.getDeviceByMac(sfa, shortcut.getDeviceMac());
                    if (devicemodel == null) {
                        continue;
                    }
                    if (DataUtil.isDirect(sfa, shortcut.getDeviceMac())) {
                        map.put("isOnline", 1);
                    } else {
                        map.put("isOnline", "" + devicemodel.getIsOnline());
                    }
                    // The title comes from MulDeviceUtil with usb or relay plus the index, e.g.
                    // relay2.
                    if ("usb".equals(shortcut.getShortcutType().split("_")[3])) {
                        map.put("isOn", devicemodel.getUsbState());
                        map.put("item_text", MulDeviceUtil.getMulDeviceTitle(devicemodel, "usb" + shortcut.getShortcutType().split("_")[2]));
                    } else {
                        map.put("isOn", devicemodel.getStatus());
                        map.put("item_text", MulDeviceUtil.getMulDeviceTitle(devicemodel, "relay" + shortcut.getShortcutType().split("_")[2]));
                    }
                } else {
                    if (shortcut.getShortcutType().startsWith("fox_nl_module")) {
                        map.put("isOnline", "" + shortcut.getIsOnline());
                        map.put("isOn", shortcut.getIsOn());
                        map.put("item_text", shortcut.getTitle());
                    } else {
                        map.put("isOnline", "" + shortcut.getIsOnline());
                        map.put("isOn", shortcut.getIsOn());
                        map.put("item_text", shortcut.getTitle());
                    }
                }
                map.put("deviceMac", "" + shortcut.getDeviceMac());
                map.put("pluginMac", "" + shortcut.getPluginMac());
                map.put("pluginType", "" + shortcut.getPluginType());
                map.put("deviceTitle", "" + shortcut.getDeviceTitle());
                map.put("isselected", "0");

                // Remote-control shortcuts whose isOn is off are hidden; every other shortcut is
                // shown.
                if (!shortcut.getShortcutType().contains("RemoteControl") || !shortcut.getIsOn().equals("off")) {
                    dataSourceList.add(map);
                }

            }

            if (!hasLoadData) {
                hasLoadData = true;
                // Registration happens once until hasLoadData is cleared; its callbacks do
                // nothing.
                PushApiOperation.getInstance().registerPush(getContext(), devices, new Observer<ResponsePush>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResponsePush responsePush) {

                    }
                });
            }

            // The ad cell goes last and only in the all-devices view, when an ad icon arrived, the
            // configuration is known and no download is running.
            if (("".equals(label_saveTime) || label_saveTime == null) && hasAdShortCut && mAdvertisementModel != null &&!UploadUtil.isDownLoad) {
                mAdShortcutMap = new HashMap<>();
                mAdShortcutMap.put("shortcutType", "ad");
                mAdShortcutMap.put("item_text", mAdvertisementModel.getDeviceiconname());
                mAdShortcutMap.put("id", "999999999");
                mAdShortcutMap.put("isselected", selectAdShortcut);
                dataSourceList.add(mAdShortcutMap);
            }

            if (labelSaveTime != null && !"".equals(labelSaveTime) && !"0".equals(labelSaveTime) ) {

                if(deviceLabelModel !=null ) {
                    // The label's stored count is set to the number of items just loaded.
                    deviceLabelModel.setCount(dataSourceList.size());
                    DeviceLabelDao.updateDeviceLabel(sfa, deviceLabelModel);
                }
            }

            if (isLogin) {
                // The login flag is cleared once, in memory and in the user preferences.
                isLogin = false;
                sp.edit().putBoolean("ISLOGIN", false).commit();
            }
        } catch (Exception e) {
            // Any failure is printed and leaves the list as far as it got.
            e.printStackTrace();
        }
    }

    public void showProgressBar() {
        progressbar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressbar.setVisibility(View.GONE);
    }

    /**
     * Steps the bar: 20 now, then 40, 70, 80 and 90 at one-second steps; it never reaches 100 and
     * stays until a hide event.
     */
    public void showProgress() {
        showProgressBar();
        progressbar.setProgress(20);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressbar.setProgress(40);
            }
        }, 1000L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressbar.setProgress(70);
            }
        }, 2000L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressbar.setProgress(80);
            }
        }, 3000L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressbar.setProgress(90);
            }
        }, 4000L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Each handler method is registered by its name as a string, so renaming any of these
        // methods needs the matching string changed too.
        EventBus.getDefault().register(this, "AddToShortcutEvent", AddToShortcutEvent.class);
        EventBus.getDefault().register(this, "AddFoxNodeEvent", AddFoxNodeEvent.class);
        EventBus.getDefault().register(this, "HomeProgressBarEvent", HomeProgressBarEvent.class);
        EventBus.getDefault().register(this, "KCameraIconClickEvent", KCameraIconClickEvent.class);
        EventBus.getDefault().register(this, "onHuaweiTokenGet", HuaweiTokenEvent.class);
        db = FinalDb.create(getActivity());
        // indexfragment, handler and sfa are set before the views are built, since the static
        // handlers and later calls rely on them.
        indexfragment = this;
        mGestureDetector = new GestureDetector(getActivity(), this);
        minaHandler = new MinaHandler(this, this);
        sharep = getActivity().getSharedPreferences("KSmartLoginInfo", Context.MODE_PRIVATE);
        isLogin = sharep.getBoolean("ISLOGIN", false);
        sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        canLongClick = true;
        handler = new Handler(this);
        sfa = (MainActivity) getActivity();
        wifiAdmin = new WifiAdmin(sfa);
        rootView = inflater.inflate(R.layout.index_fragment, group, false);
        ButterKnife.inject(this, rootView);
        // A root view that still has a parent is detached from it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        parentRL = (RelativeLayout) rootView.findViewById(R.id.parentRL);
        initAddDevicePopWin();
        initView();
        initCommonHeader();
        // Offline start shows the connecting title.
        if (!NetUtil.isNetConnect()) {
            commonheadertitle.setText(getActivity().getResources().getString(R.string.connecting));
        }
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_zigbeeedit_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSlidingMenu.toggle();
            }
        });
        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_add_drawable);
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(sfa, AddNewDeviceActivity.class);
                sfa.startActivity(intent);
            }
        });
        commonheaderrightbtn2.setVisibility(View.VISIBLE);
        commonheaderrightbtn2.setImageResource(R.drawable.titlebar_dots_drawable);
        commonheaderrightbtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    DisplayMetrics metrics = new DisplayMetrics();
                    sfa.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The offset is the screen width minus half the submenu width, with integer
                    // division: 1080 pixels and a 301-pixel submenu give 1080 - 150 = 930.
                    int xOffset = metrics.widthPixels - (int) getResources().getDimension(R.dimen.scene_control_submenu_width) / 2;
                    mScreenWidth = metrics.widthPixels;
                    mscreenHeight = metrics.heightPixels;
                    pop.showAsDropDown(commonheaderrightbtn2, xOffset, (int) getResources().getDimension(R.dimen.scene_index_submenu_y));
                }
            }
        });
        // The adapter gets dataSourceList itself, so later loadData calls fill the same list the
        // adapter draws.
        mDragAdapter = new IndexGridAdapter(sfa, dataSourceList);
        indexGridView.setAdapter(mDragAdapter);
        FunSupport.getInstance().registerOnFunDeviceListener(this);
        labels = new ArrayList<>();
        // The menu is created once per instance; initSlidingMenuView replaces its content each
        // time the view is built.
        if (mSlidingMenu == null) {
            initSlidingMenu();
        }
        initSlidingMenuView();
        // getData loads labels and the count; the grid list itself is filled through initGridInfo
        // in onResume.
        getData();
        // Starts the ad request; its replies arrive on advertisementHandler.
        getHomeBannerAd();
        return rootView;
    }

    private void isShowNoDevice(List<ShortCutModel> mList) {
        // Null or empty lists show the placeholder.
        if(mList == null || mList.size() == 0 ) {
            no_device.setVisibility(View.VISIBLE);
        }
        else {
            no_device.setVisibility(View.GONE);
        }
    }
    private void initSlidingMenuView() {
        // Builds the menu content: user row, label list, all-devices row and label management
        // entry.
        userModel = UserDao.getUserByUserId(sfa, userid);
        View menu = LayoutInflater.from(sfa).inflate(R.layout.menu, null);
        menuList = (ListView) menu.findViewById(R.id.menuList);
        all_device = (RelativeLayout) menu.findViewById(R.id.all_device);
        deviceCount = (TextView) menu.findViewById(R.id.count);
        label_update = (TextView)menu.findViewById(R.id.label_update);
        user_name = (TextView) menu.findViewById(R.id.user_name);
        listViewSlideAdapter = new ListViewSlideAdapter(sfa, labels);
        photo = (ImageButton) menu.findViewById(R.id.avatar_btn);
        menuList.setAdapter(listViewSlideAdapter);
        if (userModel != null) {
            user_name.setText(userModel.getNickname());
        }
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(sfa, ProfileDetailActivity.class);
                sfa.startActivity(intent);
                mSlidingMenu.toggle();
            }
        });
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l ) {
                // Choosing a label stores its save time, which loadData reads to filter the grid.
                LocalInfoUtil.saveValue(sfa, "HomeDeviceLabelActivity", "save_labelTime", "" + labels.get(i).getSave_time());
                initGridInfo();
                mSlidingMenu.toggle();
            }
        });
        all_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalInfoUtil.saveValue(sfa, "HomeDeviceLabelActivity", "save_labelTime", "0");
                initGridInfo();
                mSlidingMenu.toggle();
            }
        });
        label_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSlidingMenu.toggle();
                Intent intent = new Intent(sfa, HomeLabelManagementActivity.class);
                startActivity(intent);

            }
        });

        mSlidingMenu.setMenu(menu);
    }
    private void initSlidingMenu() {
        // The behind offset is 30% of the screen width. The scroll listener dims the activity and
        // hides the camera view while the menu is partly open.
        mSlidingMenu = new SlidingMenu(sfa);
        mSlidingMenu.setMode(0);
        mSlidingMenu.setTouchModeAbove(0);
        mSlidingMenu.setTouchModeBehind(0);

        mSlidingMenu.setShadowDrawable(xm.com.xmuilibrary.R.color.black);
        mSlidingMenu.setShadowWidth(10);
        mSlidingMenu.setBehindOffset((int)(0.3 * ScreenUtil.getScreenWidth(sfa)));
        mSlidingMenu.setFadeEnabled(true);
        mSlidingMenu.setFadeDegree(0.4f);
        mSlidingMenu.attachToActivity(sfa, 1);
        mSlidingMenu.setOnScrollDistanceListener(new SlidingMenu.OnScrollDistanceListener() {
            @Override
            public void onPageScrolled(float distanceToScreen, int offset) {
                setActivityFilter(distanceToScreen);
                if (sfa.isVisible) {
                    if (distanceToScreen > 0)
                        sfa.kcamerascreen.setVisibility(View.GONE);
                    else
                        sfa.kcamerascreen.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setActivityFilter(float alpha) {
        // Filter alpha is 70% of the distance value, e.g. 0.5 gives 0.35; at 0 or below the filter
        // is hidden.
        float m = alpha * 0.7f;
        sfa.iv_filter.setAlpha(m);
        if (m <= 0) {
            if (sfa.iv_filter.isShown()) {
                sfa.iv_filter.setVisibility(View.GONE);
            }
        } else {
            if (!sfa.iv_filter.isShown()) {
                sfa.iv_filter.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getData() {
        try {


            if (labels.size() > 0)
                labels.clear();

            // Labels come from DeviceLabelDao; failures are printed and leave the rest untouched.
            List<DeviceLabelModel> labs = DeviceLabelDao.getDeviceLabelList(sfa);
            for (DeviceLabelModel lm : labs) {
                labels.add(lm);
            }
            listViewSlideAdapter.notifyDataSetChanged();

            int deviceCountInt = ShortcutDao.getShortcutSumCount(sfa);
            deviceCount.setText("(" + deviceCountInt + ")");

            String url = LocalInfoUtil.getValueFromSP(getActivity(), "userface", "faceimage");
            Drawable drawable = null;
            try {
                // The avatar is loaded from the stored file path; a failure keeps the current
                // background.
                drawable = BitmapUtil.getPhotoFromFile(sfa, url);
                if (drawable != null)
                photo.setBackgroundDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getHomeBannerAd() {

        /** 设置线程地址，并启动线程 */
        getAdvertisementUrl = getResources().getString(R.string.url_advertisement_home_banner) + "?userid=" + userid;
        advertisementThread = new GetAdvertisementThread(sfa, getAdvertisementUrl, advertisementHandler);
        advertisementThread.start();
    }

    private void requestToGetDeviceList() {
        LogUtil.logMsg(sfa, "~~~~~~into requestToGetDeviceList");
        FunSupport.getInstance().requestDeviceList();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    private void shadePopWindow(View v) {
        // Dark overlay built once; tapping it closes the add-device popup.
        if (shadeWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.shadewindow, null);
            shadeWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            shadeLL = (LinearLayout) view.findViewById(R.id.pop_layout);
            shadeLL.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    addDeviceWin.dismiss();
                }
            });
        }
        shadeWindow.setFocusable(true);
        shadeWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // 设置窗口显示的位置。
        shadeWindow.showAtLocation(parentRL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    private void showPopWindow(View v) {
        View view;
        // Binds the add-device options each time it is shown, creating the popup on first use.
        if (addDeviceWin == null) {
            // 一个自定义的布局，作为显示的内容
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.popwindow, null);
            addDeviceWin = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            view = addDeviceWin.getContentView();
        }

        addDeviceWinBg = (RelativeLayout) view.findViewById(R.id.pop_layout);
        addDeviceWinBg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addDeviceWin.dismiss();
            }
        });

        add_erwm = (TextView) view.findViewById(R.id.add_erwm);
        add_erwm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addDeviceWin.dismiss();

                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The scan result comes back to onActivityResult with request code 1.
                startActivityForResult(intent, 1);
            }
        });

        TextView add_k2pro = (TextView) view.findViewById(R.id.add_k2pro);
        add_k2pro.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("devicetype", "k2pro");
                Intent intent = new Intent(getActivity(), ConfigHelpActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                addDeviceWin.dismiss();
            }
        });

        TextView addmc = (TextView) view.findViewById(R.id.add_mc);
        addmc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addDeviceWin.dismiss();

                // Collects RF plugins of devices that have a shortcut; none shows a toast, one
                // opens its panel directly, several open the plug chooser.
                FinalDb db = FinalDb.create(getActivity());

                List<Map<String, Object>> plugins = new ArrayList<Map<String, Object>>();
                List<ShortCutModel> shortCutModelsT = ShortcutDao.getDeviceAll(getActivity());
                List<DevicePluginModel> dbModels = db.findAll(DevicePluginModel.class);
                for (DevicePluginModel model : dbModels) {
                    // 当前插座是否被显示在首页列表
                    boolean isDisplayInHome = false;

                    // 只处理已显示在首页列表中的插座
                    if (shortCutModelsT != null) {
                        for (ShortCutModel sc : shortCutModelsT) {
                            if (sc.getDeviceMac() != null && sc.getDeviceMac().equals(model.getMac())) {
                                isDisplayInHome = true;
                                break;
                            }
                        }
                    }

                    if (isDisplayInHome) {
                        String mac = model.getMac();
                        String pluginName = model.getPluginName();
                        DeviceModel dm = DeviceDao.getDeviceByMac(getActivity(), mac);
                        if (null != dm) {
                            if (pluginName.equals("rt_module")) {

                            } else if (pluginName.equals("tp_module")) {

                            } else if (pluginName.equals("rf_module")) {
                                Map<String, Object> item = new HashMap<>();
                                item.put("text", MulDeviceUtil.getMulDeviceTitle(dm, ""));
                                item.put("mac", mac);
                                item.put("pluginName", pluginName);
                                item.put("image", R.drawable.home_rfid_icon);
                                plugins.add(item);
                            }
                        }
                    }
                }

                if (plugins.size() == 0) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_plug_957), Toast.LENGTH_SHORT).show();
                } else if (plugins.size() == 1) {
                    Map<String, Object> m = plugins.get(0);
                    String mac = m.get("mac").toString();
                    String nodeType = m.get("pluginName").toString();
                    if (nodeType.equals("ir_module")) {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Intent intent = new Intent(getActivity(), RemoteControlPanelIRActivity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("node_type", "ir_module");
                        startActivity(intent);
                    } else {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Intent intent = new Intent(getActivity(), RemoteControlPanelRFActivity.class);
                        intent.putExtra("flag", "mc");
                        intent.putExtra("mac", mac);
                        intent.putExtra("node_type", "rf_module");
                        startActivity(intent);
                    }
                } else {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Intent intent = new Intent(getActivity(), SelectPlugActivity.class);
                    intent.putExtra("flag", "mc");
                    getActivity().startActivity(intent);
                }

            }
        });
        TextView addyk = (TextView) view.findViewById(R.id.add_yk);
        addyk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addDeviceWin.dismiss();

                // Same selection as above but for IR and RF plugins; the single-plugin case picks
                // the IR or RF panel by type.
                FinalDb db = FinalDb.create(getActivity());

                List<Map<String, Object>> plugins = new ArrayList<Map<String, Object>>();
                List<ShortCutModel> shortCutModelsT = ShortcutDao.getDeviceAll(getActivity());
                List<DevicePluginModel> dbModels = db.findAll(DevicePluginModel.class);
                for (DevicePluginModel model : dbModels) {
                    // 当前插座是否被显示在首页列表
                    boolean isDisplayInHome = false;

                    // 只处理已显示在首页列表中的插座
                    if (shortCutModelsT != null) {
                        for (ShortCutModel sc : shortCutModelsT) {
                            if (sc.getDeviceMac() != null && sc.getDeviceMac().equals(model.getMac())) {
                                isDisplayInHome = true;
                                break;
                            }
                        }
                    }

                    if (isDisplayInHome) {
                        String mac = model.getMac();
                        String pluginName = model.getPluginName();
                        DeviceModel dm = DeviceDao.getDeviceByMac(getActivity(), mac);
                        if (null != dm) {
                            if (pluginName.equals("rt_module")) {

                            } else if (pluginName.equals("tp_module")) {

                            } else if (pluginName.equals("ir_module") || pluginName.equals("rf_module")) {
                                Map<String, Object> item = new HashMap<>();
                                item.put("text", MulDeviceUtil.getMulDeviceTitle(dm, ""));
                                item.put("mac", mac);
                                item.put("pluginName", pluginName);
                                if (pluginName.equals("ir_module")) {
                                    item.put("image", R.drawable.home_remotecontrol_icon);
                                } else {
                                    item.put("image", R.drawable.home_rfid_icon);
                                }
                                plugins.add(item);
                            }
                        }
                    }


                }

                if (plugins.size() == 0) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_plug_957), Toast.LENGTH_SHORT).show();
                } else if (plugins.size() == 1) {
                    Map<String, Object> m = plugins.get(0);
                    String mac = m.get("mac").toString();
                    String nodeType = m.get("pluginName").toString();
                    if (nodeType.equals("ir_module")) {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Intent intent = new Intent(getActivity(), RemoteControlPanelIRActivity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("node_type", "ir_module");
                        startActivity(intent);
                    } else {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Intent intent = new Intent(getActivity(), RemoteControlPanelRFActivity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("node_type", "rf_module");
                        startActivity(intent);
                    }
                } else {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Intent intent = new Intent(getActivity(), SelectPlugActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        TextView search = (TextView) view.findViewById(R.id.add_search);
        search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addDeviceWin.dismiss();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Intent intent = new Intent(sfa, AddShortcutActivity.class);
                sfa.startActivity(intent);

            }
        });

        addMoreBtn = (TextView) view.findViewById(R.id.add_more);
        addMoreBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addDeviceWin.dismiss();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                SharedPreferences preferences = sfa.getSharedPreferences("ikairinfo", Context.MODE_PRIVATE);

                String access_token = preferences.getString("access_token", "");
                // An empty token opens the authorisation page; otherwise the device list is
                // fetched on a worker thread and posted as code 1 to the static handler.
                if (access_token.equals("")) {

                    Intent intent = new Intent(sfa, WebActivity.class);
                    intent.putExtra("url", "http://oauth.ikair.com/account/phone?client_id=YOUR_IKAIR_CLIENT_ID&response_type=token&state=abc");
                    sfa.startActivity(intent);


                } else {
                    String refresh_token = preferences.getString("refresh_token", "");
                    new Thread() {
                        @Override
                        public void run() {
                            List<Map<String, Object>> list = IkairUtil.getIkairList(access_token, "YOUR_IKAIR_CLIENT_ID");
                            Message message = new Message();
                            message.obj = list;
                            message.what = 1;
                            ikairHandler.sendMessage(message);
                            super.run();
                        }
                    }.start();

                }
            }
        });

        TextView addmini = (TextView) view.findViewById(R.id.add_mini);
        addmini.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("devicetype", "mini");
                Intent intent = new Intent(getActivity(), ConfigHelpActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                addDeviceWin.dismiss();
            }
        });

        TextView add_mul_device = (TextView) view.findViewById(R.id.add_mul_device);
        add_mul_device.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("devicetype", "mul_device");
                Intent intent = new Intent(getActivity(), ConfigHelpActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                addDeviceWin.dismiss();
            }
        });

        TextView addk2 = (TextView) view.findViewById(R.id.add_k2);
        addk2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("devicetype", "k2");
                Intent intent = new Intent(getActivity(), ConfigHelpActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                addDeviceWin.dismiss();
            }
        });


        TextView addk1 = (TextView) view.findViewById(R.id.add_k1);
        addk1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("devicetype", "k1");
                Intent intent = new Intent(getActivity(), DeviceConfigureNewActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);

                addDeviceWin.dismiss();
            }
        });

        addDeviceWin.setFocusable(true);
        // Back dismisses the popup.
        view.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    addDeviceWin.dismiss();
                    return true;
                }
                return false;
            }
        });
        // 设置窗口显示的位置。
        addDeviceWin.showAtLocation(parentRL, Gravity.CENTER, 0, 0);
        // Dismissing the popup also dismisses shadeWindow.
        addDeviceWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                shadeWindow.dismiss();
            }
        });
    }


    public void changeGridDragMode() {

        // Toggles drag mode. Leaving it writes the visible order back: in a label view each cell's
        // index becomes its label order entry, in the all-devices view its shortcut order number.
        // Entering it starts the shake and removes the click listeners.
        canLongClick = false;

        if (indexGridView.isDragable == true) {

            if (!"".equals(label_saveTime) && label_saveTime != null) {

                for (int i = 0; i < dataSourceList.size(); i++) {

                    Map<String, Object> mapTemp = mDragAdapter.getItem(i);

                    // The "0" prefix lets an empty id parse as 0, which matches no shortcut; the
                    // ad id parses as 999999999.
                    int currID = Integer.parseInt("0" + mapTemp.get("id"));

                    ShortCutModel currenShortcut = ShortcutDao.getShortcutModelById(sfa, currID);

                    if (currenShortcut != null) {
                        // Key format matches loadData: five fields each followed by a space,
                        // joined with #. Example: mac m, type device, plugin type pt, plugin mac
                        // pm and related id 7 give "m #device #pt #pm #7 ".
                        String currentLabelMac = currenShortcut.getDeviceMac() + " #"
                                + currenShortcut.getShortcutType() + " #"
                                + currenShortcut.getPluginType() + " #"
                                + currenShortcut.getPluginMac() + " #"
                                + currenShortcut.getRelatedid() + " ";

                        LabelDeviceOrderModel labelDeviceOrderModel = LabelDeviceOrderDao.getLabelDeviceOrderByLabelMac(sfa, currentLabelMac);
                        labelDeviceOrderModel.setDevice_order(i);
                        LabelDeviceOrderDao.updateLabelDeviceOrder(sfa, labelDeviceOrderModel);
                    }

                }

            } else {

                // 遍历整个网格
                for (int i = 0; i < dataSourceList.size(); i++) {

                    Map<String, Object> mapTemp = mDragAdapter.getItem(i);
                    int currID = Integer.parseInt("0" + mapTemp.get("id"));
                    ShortCutModel currenShortcut = ShortcutDao.getShortcutModelById(sfa, currID);
                    if (currenShortcut != null) {
                        currenShortcut.setOrderNo(i);
                        ShortcutDao.updateShortcut(sfa, currenShortcut);
                    }
                }

            }

            canLongClick = true;
            indexGridView.setDragable(false);
            mSwipeLayout.setEnabled(true);
            indexGridView.stopShake();
            indexGridView.setOnItemLongClickListener(gridLongClickListener);
            indexGridView.setOnItemClickListener(gridClickListener);
            initGridInfo();
            // The user_date_update flag is cleared after saving.
            LocalInfoUtil.saveValue(sfa, "user_date_update", "user_date_update", false);

        } else {
            indexGridView.setDragable(true);
            mSwipeLayout.setEnabled(false);
            indexGridView.startShake();
            indexGridView.setOnItemLongClickListener(null);
            indexGridView.setOnItemClickListener(null);
        }
    }

    @SuppressWarnings("unlikely-arg-type")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**显示返回的结果**/
        if (requestCode == 1) {
            // Only request code 1, the scanner, shows its result.
            if (getActivity().RESULT_OK == resultCode) {
                Bundle bundle = data.getExtras();
                Toast.makeText(getActivity(), "" + bundle.getString("result"), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * 检查设备权限
     *
     * @param currentDevice
     */
    public void checkDeviceAuth(DeviceModel currentDevice) {

        // Passes this fragment's handler to MinaService with request type 1.
        new MinaService(sfa, handler, currentDevice, userid, phoneMac).requestMina(1);
    }


    private void uploadCamera(String camera) {
        try {
            // The serial is encoded before upload; a decoded reply of success stores yes, an error
            // stores no, and exceptions are dropped.
            String sn = EncryptUtil.minaEncode(camera);
            HttpUtil.uploadCameraSN(sfa, sn,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            String minaDecode = EncryptUtil.minaDecode(response);
                            if (minaDecode.equals("success")) {
                                LocalInfoUtil.saveValue(sfa, "CameraInfo", "isUpload", "yes");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LocalInfoUtil.saveValue(sfa, "CameraInfo", "isUpload", "no");
                        }
                    });

        } catch (Exception e) {
        }


    }


    // 显示开关状态
    public void showSwitch(DeviceModel remoteDeviceModel) {

        // 判断是否在线
        if (remoteDeviceModel.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {

            // 更新显示开关
            currentOperatingDevice
                    .setStatus(remoteDeviceModel.getStatus());

            // Code 2 makes handleMessage open the detail screen for currentOperatingDevice.
            Message message = new Message();
            message.what = 2;
            message.obj = currentOperatingDevice;
            handler.sendMessage(message);

        } else {

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            showOffLineDialog();
        }
    }


    /**
     * 检查遥控器操作权限
     *
     * @param id
     */
    private void checkRemoteControlAuth(int id) {

        // Opens the wait dialog, then resolves shortcut, remote and device in turn; the
        // authorisation reply is handled by case 101 with remoteControlShortcut set.
        pDialog = ShowDialogUtil.showSuperProgressDiaglog(sfa, getResources().getString(R.string.waiting), getResources().getString(R.string.loading), 5000, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog progressDialog) {

                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                    Toast.makeText(sfa, getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 遥控器
        remoteControlShortcut = ShortcutDao.getShortCutModelByControlId(sfa, id);

        RemoteControlModel currentRemoteControl = RemoteControlDao.getControlById(sfa, remoteControlShortcut.getRelatedid());

        // 获取设备
        dm = DeviceDao.getDeviceByMac(sfa, currentRemoteControl.getMac());

        checkDeviceAuth(dm);
    }


    /**
     * 改变gridview的可删除状态
     * <p/>
     * param fIsCancel  (true：退出删除模式时不删除所选项)
     */
    public void changeGridDeleteable(boolean fIsCancel) {

        // canLongClick is only restored when delete mode is left without cancelling.
        canLongClick = false;

        if (indexGridView.isDeleteable() == true) {

            // 退出删除模式
            indexGridView.setDeleteable(false);
            mSwipeLayout.setEnabled(true);

            // Cancelling leaves every record as is.
            if (fIsCancel) {

            } else {

                canLongClick = true;

                // Collects ids of remotes tied to deleted devices as a comma-terminated list, e.g.
                // "3,5,", which hideRemoteControl receives at the end.
                String updateRemoteControlIds = "";

                int size = dataSourceList.size();
                List<RemoteControlModel> allControl = RemoteControlDao.getAll(getActivity());

                for (int i = 0; i < size; i++) {

                    Map<String, Object> item = dataSourceList.get(i);
                    String deviceMac = "" + item.get("deviceMac");
                    DeviceModel currenDeviceModel = DeviceDao.getDeviceByMac(sfa, deviceMac);
                    int id = Integer.parseInt("" + item.get("id"));

                    String shortType = "" + item.get("shortcutType");
                    String isSelected = "" + item.get("isselected");
                    if (isSelected != null && isSelected.equals("1")) {

                        // A selected ad cell turns the ad off and rebuilds the list.
                        if ("ad".equals(shortType)) {
                            cancelShortCutAd();
                            loadData();
                            mDragAdapter.refreshData(dataSourceList);
                        } else {
                            ShortCutModel currenShortcut = ShortcutDao.getShortcutModelById(sfa, id);

                            if (currenShortcut != null) {

                                String currentLabelMac = currenShortcut.getDeviceMac() + " #"
                                        + currenShortcut.getShortcutType() + " #"
                                        + currenShortcut.getPluginType() + " #"
                                        + currenShortcut.getPluginMac() + " #"
                                        + currenShortcut.getRelatedid() + " ";

                                // In a label view only the label link is removed and the label
                                // count updated; the shortcut stays.
                                if (!"".equals(label_saveTime) && label_saveTime != null) {

                                    LabelDeviceOrderModel labelDeviceOrderModel = LabelDeviceOrderDao.getLabelDeviceOrderByLabelMac(sfa, currentLabelMac);
                                    if (labelDeviceOrderModel != null) {

                                        // 删除对应快捷键同时 更新设备数量
                                        LabelDeviceOrderDao.deleteLabelDeviceOrderById(sfa, labelDeviceOrderModel.getId());
                                        DeviceLabelDao.updateDeviceLabelCount(sfa, labelDeviceOrderModel.getLabel_saveTime());

                                    }

                                } else {

                                    LabelDeviceOrderModel labelDeviceOrderModel = LabelDeviceOrderDao.getLabelDeviceOrderByLabelMac(sfa, currentLabelMac);
                                    if (labelDeviceOrderModel != null) {

                                        // 删除对应快捷键同时 更新设备数量
                                        LabelDeviceOrderDao.deleteLabelDeviceByLabelMac(sfa, currentLabelMac);
                                        DeviceLabelDao.updateDeviceLabelCount(sfa, labelDeviceOrderModel.getLabel_saveTime());
                                    }

                                    // 是否是删除设备
                                    if (shortType.equals("device")) {

                                        // 更新数据库 和 设备相关的都取消标签快捷方式
                                        if (currenShortcut != null) {
                                            // Deleting a device also updates every label count for
                                            // it, removes its plugin shortcuts and collects its
                                            // remotes.
                                            DeviceLabelDao.updateAllDeviceLabelCount(sfa, deviceMac);
                                            ShortcutDao.deleteShortCutPluginAll(sfa, currenShortcut.getDeviceMac());

                                            for (RemoteControlModel remoteControlModel : allControl) {
                                                if (remoteControlModel.getMac().equals(currenShortcut.getDeviceMac())) {
                                                    updateRemoteControlIds = updateRemoteControlIds + remoteControlModel.getId() + ",";
                                                }
                                            }
                                        }
                                    }

                                    // Removal depends on the type: shortCut_ by id, fox_ by MAC
                                    // and plugin MAC with the node hidden from shortcuts, version
                                    // 2 or 5 plugins by plugin name, groups by id plus the group
                                    // record, remotes by id, the rest through deleteShortcut.
                                    if (shortType.startsWith("shortCut_")) {

                                        // 删除相应的快捷方式
                                        ShortcutDao.deleteShortcutByID(sfa, id);
                                    } else if (shortType.startsWith("fox_")) {

                                        ShortcutDao.deleteShortcutByWhere(sfa, "deviceMac='" + deviceMac + "' and pluginMac='" + item.get("pluginMac") + "'");

                                        DeviceNodeModel nodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(sfa, deviceMac, "" + item.get("pluginMac"));
                                        if (nodeModel != null) {
                                            nodeModel.setIsShowInShortcut(false);
                                            DeviceNodeDao.updateDeviceNode(sfa, nodeModel);
                                        }
                                    } else if (!shortType.equals("device") && currenDeviceModel != null && (currenDeviceModel.getVersion() == 2 || currenDeviceModel.getVersion() == 5)) {
                                        ShortcutDao.deleteShortcutByPluginName(sfa, deviceMac, shortType);
                                    } else {
                                        // 取消关联快捷方式

                                        if (shortType.startsWith("klightgroup") || shortType.startsWith("kbulbgroup")) {
                                            ShortcutDao.deleteShortcutByID(sfa, id);
                                            KLightGroupDao.deleteKlightGroupByMac(sfa, deviceMac);
                                        } else {

                                            if (currenShortcut.getShortcutType().contains("RemoteControl")) {
                                                // 遥控器
                                                ShortcutDao.deleteShortcutByID(sfa, id);
                                            } else {
                                                ShortcutDao.deleteShortcut(sfa, id);
                                            }

                                        }

                                    }

                                    // 删除遥控器
                                    if (!shortType.equals("kcamera") && !shortType.equals("ikair") && !shortType.equals("device")
                                            && !shortType.equals("plc") && !shortType.startsWith("shortCut_") && !shortType.startsWith("fox_") && currenShortcut != null && !shortType.startsWith("klightgroup")
                                            && !shortType.startsWith("kbulbgroup")) {

                                        // Remote-control shortcuts also send a delete to the
                                        // hosting device and drop the remote record.
                                        RemoteControlModel remoteControlModel = RemoteControlDao.getControlById(sfa, currenShortcut.getRelatedid());
                                        emitDelete(remoteControlModel);

                                        RemoteControlDao.deleteById(sfa, currenShortcut.getRelatedid());
                                    }

                                    // Cameras also call deleteFriends with their MAC.
                                    if (shortType.equals("kcamera")) {
                                        MinaRequestTool.getInstance(sfa).deleteFriends(deviceMac);
                                    }

                                }

                            }
                        }

                    }
                }

                // Code 56 syncs the friend device list after deletions.
                handler.sendEmptyMessage(56);
                ShortcutDao.hideRemoteControl(getActivity(), updateRemoteControlIds);

            }

            // 刷新网格
            initGridInfo();

            indexGridView.setOnItemLongClickListener(gridLongClickListener);
            indexGridView.setOnItemClickListener(gridClickListener);

        } else {

            // 进入删除模式
            indexGridView.setDeleteable(true);
            mSwipeLayout.setEnabled(false);
            // In delete mode a tap toggles the cell's selection through updateData, read from its
            // selectimg visibility. With fIsCancel true a tap only redraws.
            indexGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    TextView textView = (TextView) view.findViewById(R.id.shortcutType);
                    TextView macText = (TextView) view.findViewById(R.id.devicemac);

                    String shortcutType = textView.getText().toString();

                    if ("ad".equals(shortcutType)) {
                        ImageView selectimg = (ImageView) view.findViewById(R.id.selectimg);
                        int visibility = selectimg.getVisibility();
                        if (visibility == View.GONE) {

                            if (fIsCancel) {
                                ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                            } else {
                                updateData(position, "1");
                                selectAdShortcut = "1";

                            }
                        } else {

                            if (fIsCancel) {
                                ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                            } else {
                                updateData(position, "0");
                                selectAdShortcut = "0";
                            }
                        }
                    } else {
                        DeviceModel deviceModel = null;
                        ShortCutModel shortCutModel = null;

                        if (macText != null && macText.getText() != null) {
                            deviceModel = DeviceDao.getDeviceByMac(sfa, macText.getText().toString());
                            shortCutModel = ShortcutDao.getShortcutByMacAndShortCutType(sfa, macText.getText().toString(), shortcutType);
                        }

                        // 必须是快捷键才可以删除
                        if (!shortcutType.contains("_") || shortcutType.contains("_") && (shortCutModel != null && shortCutModel.getIsOnline() == CommonMap.DEVICEISONLINE_OFFLINE) || shortcutType.startsWith("shortCut_") || shortcutType.startsWith("fox_")
                                || (deviceModel != null && deviceModel.getVersion()==9)) {
                            // Reached when the type has no underscore, or its shortcut is offline,
                            // or it is a shortCut_ or fox_ type, or its device is version 9; &&
                            // binds tighter than || in the condition above.
                            ImageView selectimg = (ImageView) view.findViewById(R.id.selectimg);
                            int visibility = selectimg.getVisibility();
                            if (visibility == View.GONE) {
                                if (fIsCancel) {
                                    ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                                } else {
                                    updateData(position, "1");
                                }

                            } else {
                                if (fIsCancel) {
                                    ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                                } else {
                                    updateData(position, "0");
                                }
                            }
                        }
                    }


                }
            });
        }
    }

    /**
     * 停止拖拽方法
     */
    public void stopDrag() {
        indexGridView.startShake();
    }


    /**
     * 更新删除item图片显示
     *
     * @param position
     */
    private void updateData(int position, String isselected) {
        // Removes and re-adds the same map at the same index after setting isselected, then
        // notifies the adapter.
        Map<String, Object> item = dataSourceList.get(position);
        dataSourceList.remove(position);

        item.put("isselected", isselected);

        dataSourceList.add(position, item);

        ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onDeviceAddedSuccess() {
        // SDK callback after a camera add. Skipped while paused or when no camera was tapped;
        // otherwise the camera is looked up again, re-added if still missing, and the
        // authorisation request is sent.
        if (isPause) return;
        if (this.currentClickCameraSN == null) return;
        FunDevice funDevice = FunSupport.getInstance().findDeviceBySn(this.currentClickCameraSN);
        if (funDevice == null) {
            funDevice = new FunDevice();
            funDevice.devSn = this.dm.getMac();
            funDevice.devName = this.dm.getMac();
            funDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
            funDevice.loginName = "admin";
            funDevice.loginPsw = this.dm.getPassword();
            FunSupport.getInstance().requestDeviceAdd(funDevice);
            Toast.makeText(sfa, "再次请求添加摄像机", Toast.LENGTH_SHORT).show();
        } else {
            funDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
            funDevice.loginName = "admin";
            funDevice.loginPsw = this.dm.getPassword();
        }
        // The user id for the request is read from preferences rather than from the userid field.
        String userName = LocalInfoUtil.getValueFromSP(sfa, "userinfo", "userid");
        String cent = "wan_phone" + "%" + this.currentClickCameraSN + "%" + userName + "%" + "relay_auth_req";
        String toUser = "xx" + "@getAuthState" + "." + CommonMap.XMPPSERVERADDRESS;
        XMPPUtil.getInstance(sfa).sendEncodeMessage(toUser, cent, getActivity(), new Handler() {
            public void handleMessage(android.os.Message msg) {
            }
        }, "", this.dm, "getAuthState", new MinaHandler(new MinaListener() {
            @Override
            public void receiveMsg(Object msg) {
                String auth = (msg + "").split("%")[2];
                String auth_rsp = (msg + "").split("%")[3];
                LogUtil.logMsg(sfa, "================enter=msg== 5 "+ msg);
                // noauth posts 55; any other reply marks the device authorised and opens the
                // player unless the SDK reports the camera offline.
                if (auth_rsp.equals("relay_auth_rsp")) {
                    if (auth.equals("noauth")) {
                        dm.setStatus("closed");
                        dm.setIsAuth("n");
                        DeviceDao.updateDevice(sfa, dm);
                        Message message = new Message();
                        message.what = 55;
                        handler.sendMessage(message);
                    } else {// 打开
                        dm.setIsAuth("y");
                        dm.setStatus("open");
                        DeviceDao.updateDevice(sfa, dm);
                        FunDevice funDevice = null;
                        funDevice = FunSupport.getInstance().findDeviceBySn(
                                dm.getMac());
                        if (funDevice.devStatus == FunDevStatus.STATUS_ONLINE) {
                            Intent mIntent = new Intent(sfa, KCameraPlayerActivity.class);
                            mIntent.putExtra("FUN_DEVICE_ID", funDevice.getId());
                            mIntent.putExtra("mac", dm.getMac());
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sfa.startActivity(mIntent);
                        } else if (funDevice.devStatus == FunDevStatus.STATUS_OFFLINE) {
                            Toast.makeText(sfa, "摄像机不在线", Toast.LENGTH_SHORT).show();
                            ShortCutModel shortCutModel = ShortcutDao.getCameraShortcutByMac(sfa, dm.getMac());
                            shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                            ShortcutDao.updateShortcut(sfa, shortCutModel);
                            dm.setStatus("closed");
                            DeviceDao.updateDevice(sfa, dm);
                        } else {
                            ShortCutModel shortCutModel = ShortcutDao.getCameraShortcutByMac(sfa, dm.getMac());
                            shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                            ShortcutDao.updateShortcut(sfa, shortCutModel);
                            Intent mIntent = new Intent(sfa, KCameraPlayerActivity.class);
                            mIntent.putExtra("FUN_DEVICE_ID", funDevice.getId());
                            mIntent.putExtra("mac", dm.getMac());
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sfa.startActivity(mIntent);
                        }
                    }
                }
            }
        }, new MinaResponseTimeOutListener() {
            @Override
            public void doWhenTimeOut(IoSession arg0) {
            }
        }));
    }

    private void doOnDeviceAddedFailed(){
        FunDevice funDevice = FunSupport.getInstance().findDeviceBySn(this.currentClickCameraSN);
        if (funDevice == null) {
            funDevice = new FunDevice();
            funDevice.devSn = this.dm.getMac();
            funDevice.devName = this.dm.getMac();
            funDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
            funDevice.loginName = "admin";
            funDevice.loginPsw = this.dm.getPassword();
            FunSupport.getInstance().requestDeviceAdd(funDevice);
            Toast.makeText(sfa, "再次请求添加摄像机", Toast.LENGTH_SHORT).show();
        } else {
            funDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
            funDevice.loginName = "admin";
            funDevice.loginPsw = this.dm.getPassword();
        }
        String userName = LocalInfoUtil.getValueFromSP(getActivity(), "userinfo", "userid");
        String cent = "wan_phone" + "%" + this.currentClickCameraSN + "%" + userName + "%" + "relay_auth_req";
        String toUser = "xx" + "@getAuthState" + "." + CommonMap.XMPPSERVERADDRESS;
        XMPPUtil.getInstance(sfa).sendEncodeMessage(toUser, cent, getActivity(), new Handler() {
            public void handleMessage(android.os.Message msg) {
            }
        }, "", this.dm, "getAuthState", new MinaHandler(new MinaListener() {
            @Override
            public void receiveMsg(Object msg) {
                String auth = (msg + "").split("%")[2];
                String auth_rsp = (msg + "").split("%")[3];
                LogUtil.logMsg(sfa, "================enter=msg== 1 "+ msg);
                if (auth_rsp.equals("relay_auth_rsp")) {
                    if (auth.equals("noauth")) {
                        dm.setStatus("closed");
                        dm.setIsAuth("n");
                        DeviceDao.updateDevice(sfa, dm);
                        Message message = new Message();
                        message.what = 55;
                        handler.sendMessage(message);
                    } else {// 打开
                        dm.setIsAuth("y");
                        dm.setStatus("open");
                        DeviceDao.updateDevice(sfa, dm);
                        FunDevice funDevice = null;
                        funDevice = FunSupport.getInstance().findDeviceBySn(
                                dm.getMac());
                        if (funDevice.devStatus == FunDevStatus.STATUS_ONLINE) {
                            Intent mIntent = new Intent(sfa, KCameraPlayerActivity.class);
                            mIntent.putExtra("FUN_DEVICE_ID", funDevice.getId());
                            mIntent.putExtra("mac", dm.getMac());
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sfa.startActivity(mIntent);
                        } else if (funDevice.devStatus == FunDevStatus.STATUS_OFFLINE) {
                            Toast.makeText(sfa, "摄像机不在线", Toast.LENGTH_SHORT).show();
                            ShortCutModel shortCutModel = ShortcutDao.getCameraShortcutByMac(sfa, dm.getMac());
                            shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                            ShortcutDao.updateShortcut(sfa, shortCutModel);
                            dm.setStatus("closed");
                            DeviceDao.updateDevice(sfa, dm);
                        } else {
                            ShortCutModel shortCutModel = ShortcutDao.getCameraShortcutByMac(sfa, dm.getMac());
                            shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                            ShortcutDao.updateShortcut(sfa, shortCutModel);
                            Intent mIntent = new Intent(sfa, KCameraPlayerActivity.class);
                            mIntent.putExtra("FUN_DEVICE_ID", funDevice.getId());
                            mIntent.putExtra("mac", dm.getMac());
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sfa.startActivity(mIntent);
                        }
                    }
                }
            }
        }, new MinaResponseTimeOutListener() {
            @Override
            public void doWhenTimeOut(IoSession arg0) {
            }
        }));
    }

    /**
     * 指定添加设备报错;
     * @param err 错误码
     */
    @Override
    public void onDeviceAddedFailed(Integer err) {
        if (this.currentClickCameraSN == null) return;
        // Only this error code triggers a new device list request.
        if (err == -604101) {
            FunSupport.getInstance().requestDeviceList();
        }
    }

    private void initPopWindow(final String cnt) {
        // The popup is built at most once per PLC config round: hasPLC is set at the end and
        // cleared by code 12232.
        if (!BaseUdpBroadcastService.hasPLC) {
            View view = LayoutInflater.from(sfa).inflate(R.layout.mul_input_dialog, null);
            view.setBackgroundColor(getResources().getColor(R.color.grid_state_focused));
            this.plcPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.plcPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            this.plcPopupWindow.setFocusable(true);
            LogUtil.logMsg(sfa, "---收到config监听" + cnt);
            // The message needs four %-fields: field 1 is the PLC MAC and field 3 starts with the
            // SSID before '#'.
            String[] contents = cnt.split("%");
            if (contents.length < 4) return;
            final String mac = contents[1];
            BaseUdpBroadcastService.tempPlcMac = mac;
            String ssid = contents[3].split("#")[0];

            LayoutInflater.from(sfa);
            final EditText plc_ssid = (EditText) view.findViewById(R.id.plc_ssid);
            plc_ssid.setText(ssid);
            final EditText plc_pwd = (EditText) view.findViewById(R.id.plc_pwd);
            Button button = (Button) view.findViewById(R.id.plc_ok_btn);
            Button cancel_btn = (Button) view.findViewById(R.id.plc_cancel_btn);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Passwords must be letters, digits or underscores and at least 8 characters;
                    // otherwise a toast shows and nothing is sent.
                    if(!(plc_pwd.getText() + "").matches("[A-Za-z0-9_]+")) {
                        Toast.makeText(sfa, getActivity().getResources().getString(R.string.password_can_only_be_1305),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if((plc_pwd.getText() + "").length() < 8) {
                        Toast.makeText(sfa, getActivity().getResources().getString(R.string.password_can_not_eight_characters_1304),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    myDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(), getResources().getString(R.string.title_alert),
                                    getActivity().getResources().getString(R.string.loading), 5000,
                                    new SuperProgressDialog.OnTimeOutListener() {
                                        @Override
                                        public void onTimeOut(SuperProgressDialog dialog) {
                                        }
                                    });

                    String sn = mac;
                    String pwd = DataUtil.getDevicePWD(sfa, sn);
                    DeviceModel deviceModel = DeviceDao.getDeviceByMac(sfa, sn);
                    String toUser = sn + "@" + CommonMap.XMPPSERVERADDRESS;
                    String mac = NetUtil.getMacAddress(sfa).replaceAll(":", "-").toLowerCase();
                    // Sends SSID#password with the sk command to the PLC, then posts 12232 at once
                    // to close the popup.
                    String cnnt = "wan_phone" + "%" + mac + "%" + pwd + "%" + plc_ssid.getText() + "#" + plc_pwd.getText() + "%" + "sk";
                    new Smart2Thread(cnnt, toUser, sfa, mac, handler, deviceModel, "", minaHandler).start();
                    Message msg = Message.obtain();
                    msg.what = 12232;
                    handler.sendMessage(msg);
                }
            });

            cancel_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    String sn = mac;
                    String pwd = DataUtil.getDevicePWD(sfa, sn);
                    DeviceModel deviceModel = DeviceDao.getDeviceByMac(sfa, sn);
                    String toUser = sn + "@" + CommonMap.XMPPSERVERADDRESS;
                    String mac = NetUtil.getMacAddress(sfa).replaceAll(":", "-").toLowerCase();
                    myDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(), getResources().getString(R.string.title_alert),
                            getActivity().getResources().getString(R.string.loading), 5000,
                            new SuperProgressDialog.OnTimeOutListener() {
                                @Override
                                public void onTimeOut(SuperProgressDialog dialog) {
                                }
                            });
                    // Cancel sends the SSID with none as password.
                    String cnnt = "wan_phone" + "%" + mac + "%" + pwd + "%" + plc_ssid.getText() + "#" + "none" + "%" + "sk";
                    new Smart2Thread(cnnt, toUser, sfa, mac, handler, deviceModel, "", minaHandler).start();
                    Message msg = Message.obtain();
                    msg.what = 12232;
                    handler.sendMessage(msg);
                }
            });

            plcPopupWindow.showAtLocation(parentRL, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
        }
        BaseUdpBroadcastService.hasPLC = true;
    }


    /**
     * Processes every reply sent to handler. A first switch handles status, doorbell, light and
     * node codes; cases that break, rather than return, also run the second stage, which handles
     * network state, reloads, acks, group acks and UI codes, or transparent replies.
     */
    @Override
    public boolean handleMessage(final Message msg) {

        // Messages are dropped while the fragment is stopped unless a node refresh is running.
        if ((!isActivityOpen || msg == null) && !isFoxRefrash) {
            return false;
        }
        String response;
        String[] recArray;
        String recDeviceMac;

        switch (msg.what) {
            // Authorisation reply: field 2 is noauth, offline or the device status.
            case 101: {
                response = (String) msg.obj;
                recArray = response.split("%");
                recDeviceMac = recArray[2];
                if (recDeviceMac.equals("noauth")) {
                    dm.setStatus("closed");
                    dm.setIsAuth("n");
                    DeviceDao.updateDevice(sfa, dm);//先更新数据库在跟新界面
                    // Shortcuts for the MAC are updated with the raw reply and offline flag 0.
                    ShortcutDao.updateShortcutByDeviceMac(sfa, currentOperatingDeviceMac, response, 0);
                    Message message = new Message();
                    message.what = 55;
                    message.obj = fV;
                    handler.sendMessage(message);
                } else if (recDeviceMac.equals("offline") && dm.getVersion() != 72) {
                    dm.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                    dm.setStatus("closed");
                    dm.setIsAuth("y");
                    DeviceDao.updateDevice(sfa, dm);
                    ShortcutDao.updateShortcutByDeviceMac(sfa, currentOperatingDeviceMac, recDeviceMac, 0);
                    if (remoteControlShortcut != null) {
                        remoteControlShortcut.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                        ShortcutDao.updateShortcut(sfa, remoteControlShortcut);
                    }
                    Message message = new Message();
                    message.what = 5;
                    message.obj = fV;
                    handler.sendMessage(message);
                } else {
                    dm.setStatus(recDeviceMac);
                    dm.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                    dm.setIsAuth("y");
                    DeviceDao.updateDevice(sfa, dm);//先更新数据库在更新界面
                    ShortcutDao.updateShortcutByDeviceMac(sfa, currentOperatingDeviceMac, recDeviceMac, 1);

                    // With a remote-control shortcut set, the screen depends on the remote's port:
                    // 3031 needs the IR module or, for versions 3 and 4, the main shortcut online;
                    // 3035 needs the RF module online. Otherwise the remote is marked offline and
                    // code 5 shows it.
                    if (remoteControlShortcut != null) {

                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        String relatedType = remoteControlShortcut.getShortcutType();
                        RemoteControlModel rmc = RemoteControlDao.getControlById(sfa, remoteControlShortcut.getRelatedid());
                        Intent intent = null;
                        ShortCutModel rf_s = ShortcutDao.getShortcutModelByMacAndPluginType(sfa, dm.getMac(), "rf_module");
                        ShortCutModel ir_s = ShortcutDao.getShortcutModelByMacAndPluginType(sfa, dm.getMac(), "ir_module");
                        ShortCutModel main_s = ShortcutDao.getShortcutByMac(sfa, dm.getMac());
                        if (rmc != null && rmc.getPort() == 3031) {
                            if (ir_s != null && ir_s.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE || (main_s.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE && (dm.getVersion() == 3 || dm.getVersion() == 4))) {

                                if (relatedType.equals("airRemoteControl")) {
                                    intent = new Intent(getActivity(), AirControlActivity.class);
                                } else if (relatedType.equals("tvRemoteControl")) {
                                    intent = new Intent(getActivity(), TvControlActivity.class);
                                } else if (relatedType.equals("universalRemoteControl")) {
                                    intent = new Intent(getActivity(), ShowMasterRCActivity.class);
                                } else if (relatedType.equals("appleRemoteControl")) {
                                    intent = new Intent(getActivity(), AppleTvControlActivity.class);
                                } else if (relatedType.equals("miRemoteControl")) {
                                    intent = new Intent(getActivity(), MiControlActivity.class);
                                } else if (relatedType.equals("radioRemoteControl")) {
                                    intent = new Intent(getActivity(), RadioControlActivity.class);
                                } else if (relatedType.equals("ghRemoteControl")) {
                                    intent = new Intent(getActivity(), GhControlActivity.class);
                                }
                                remoteControlShortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                ShortcutDao.updateShortcut(sfa, remoteControlShortcut);
                            } else {
                                remoteControlShortcut.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                ShortcutDao.updateShortcut(sfa, remoteControlShortcut);
                                Message message = new Message();
                                message.what = 5;
                                message.obj = fV;
                                handler.sendMessage(message);
                            }

                        } else if (rmc != null && rmc.getPort() == 3035) {
                            if (rf_s != null && rf_s.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {

                                if (relatedType.equals("curtainRemoteControl")) {
                                    intent = new Intent(getActivity(), CurtainControlActivity.class);
                                } else if (relatedType.equals("mcRemoteControl")) {
                                    intent = new Intent(getActivity(), McHistoryActivity.class);
                                } else if (relatedType.equals("magicRemoteControl")) {
                                    intent = new Intent(getActivity(), MagicControlActivity.class);
                                } else if (relatedType.equals("garageRemoteControl")) {
                                    intent = new Intent(getActivity(), GarageControlActivity.class);
                                } else if (relatedType.equals("universalRemoteControl")) {
                                    intent = new Intent(getActivity(), ShowMasterRCActivity.class);
                                }
                                remoteControlShortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                ShortcutDao.updateShortcut(sfa, remoteControlShortcut);
                            } else {
                                remoteControlShortcut.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                ShortcutDao.updateShortcut(sfa, remoteControlShortcut);
                                Message message = new Message();
                                message.what = 5;
                                message.obj = fV;
                                handler.sendMessage(message);
                            }
                        }

                        if (intent != null) {
                            intent.putExtra("controlId", "" + remoteControlShortcut.getRelatedid());
                            getActivity().startActivity(intent);
                        }
                        return false;
                    } else {

                        // Long presses send the toggle instead of opening a screen.
                        if (isLongclick) {
                            if (mulType != null && !"null".equals(mulType) || mulType != null) {
                                doLongClick(Integer.parseInt(mulType), relayOrUsb);
                            }
                            return false;
                        }


                        // Version 9 replies carry module names joined by '&' before the first '#',
                        // then one &-separated node record per '#': type, long address, short
                        // address, state, then an optional Base64 name and display flag. Stored
                        // modules and nodes are created or updated; missing ones are marked
                        // offline or deleted.
                        if (dm.getVersion() == 9) {
                            String[] deviceInfo = recDeviceMac.split("#");
                            List<DeviceNodeModel> rawNodesList = DeviceNodeDao.findDeviceNodeByMac(sfa, currentOperatingDeviceMac);
                            boolean nlOffline = true;
                            boolean irOffline = true;
                            boolean isrfOffline = true;
                            boolean hasZigbee = false;
                            boolean hasNodes = false;
                            // A leading '#' means no modules are reported.
                            if (recDeviceMac.startsWith("#") == false) {
                                String nodes[] = deviceInfo[0].split("&");//子节点
                                for (int i = 0; i < nodes.length; i++) {
                                    String nod = nodes[i];

                                    if ("nl_module".equals(nod)) {
                                        DeviceNodeModel node = DeviceNodeDao.findDeviceNodeByMacAndNodeType(sfa, currentOperatingDeviceMac, nod);
                                        if (node == null) {
                                            node = new DeviceNodeModel();
                                            node.setMac(currentOperatingDeviceMac);
                                            node.setNodeType(nod);
                                            node.setNodeLongAdress(nod);
                                            node.setNodeShortAdress(nod);
                                            node.setIsShowInShortcut(true);
                                            node.setNodeName(sfa.getResources().getString(R.string.colorful_light_1263));
                                            DeviceNodeDao.saveDeviceNode(sfa, node);

                                        }
                                        // The MAC is quoted for the where clause by doubling
                                        // single quotes.
                                        String where_sc = "deviceMac='" + quoteSqlValue(currentOperatingDeviceMac) + "' and shortcutType='fox_nl_module'";
                                        List<ShortCutModel> nodeShortcuts = ShortcutDao.getShortcutByWhere(sfa, where_sc);
                                        if (nodeShortcuts != null && nodeShortcuts.size() > 0) {
                                            ShortCutModel shortCut = nodeShortcuts.get(0);
                                            shortCut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);

                                            shortCut.setRelatedid(dm.getId());
                                            ShortcutDao.updateShortcut(sfa, shortCut);
                                        } else {
                                            ShortCutModel shortCut = new ShortCutModel();
                                            shortCut.setDeviceMac(currentOperatingDeviceMac);
                                            shortCut.setIcon(R.drawable.home_fox_light);
                                            shortCut.setIsOnline(dm.getIsOnline());
                                            shortCut.setOrderNo(ShortcutDao.getShortcutCount(sfa));
                                            shortCut.setPluginMac("nl_module");
                                            shortCut.setPluginType("fox_nl_");
                                            shortCut.setShortcutType("fox_nl_module");
                                            shortCut.setDeviceTitle(dm.getName());
                                            shortCut.setTitle(getResources().getString(R.string.sensor_light_1264));
                                            shortCut.setRelatedid(dm.getId());
                                            ShortcutDao.saveShortcutForFox(sfa, shortCut);
                                        }
                                        nlOffline = false;
                                    }
                                    if ("ir_module".equals(nod)) {
                                        DeviceNodeModel node = DeviceNodeDao.findDeviceNodeByMacAndNodeType(sfa, currentOperatingDeviceMac, nod);
                                        if (node == null) {
                                            node = new DeviceNodeModel();
                                            node.setMac(currentOperatingDeviceMac);
                                            node.setNodeType(nod);
                                            node.setNodeLongAdress(nod);
                                            node.setNodeShortAdress(nod);
                                            node.setNodeName(sfa.getResources().getString(R.string.ir_plug_158));
                                            node.setUrl(getResources().getString(R.string.url_firmware_upgrade_plug_ir));
                                            DeviceNodeDao.saveDeviceNode(sfa, node);

                                        } else {
                                            node.setUrl(getResources().getString(R.string.url_firmware_upgrade_plug_ir));
                                            DeviceNodeDao.updateDeviceNode(sfa, node);
                                        }
                                        ShortCutModel shortCut = ShortcutDao.getShortcutModelByMacAndPluginType(sfa, currentOperatingDeviceMac, "ir_module");
                                        if (shortCut != null) {
                                            shortCut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                            shortCut.setRelatedid(dm.getId());
                                            ShortcutDao.updateShortcut(sfa, shortCut);
                                        } else {
                                            ShortcutDao.saveShortcutForFox(sfa, node, R.drawable.home_remotecontrol_icon, "fox_ir_", "ir_module");
                                        }
                                        irOffline = false;
                                    }
                                    if ("rf_module".equals(nod)) {
                                        DeviceNodeModel node = DeviceNodeDao.findDeviceNodeByMacAndNodeType(sfa, currentOperatingDeviceMac, nod);
                                        if (node == null) {
                                            node = new DeviceNodeModel();
                                            node.setMac(currentOperatingDeviceMac);
                                            node.setNodeType(nod);
                                            node.setNodeLongAdress(nod);
                                            node.setNodeShortAdress(nod);
                                            node.setNodeName(sfa.getResources().getString(R.string.rf_remote_control_159));
                                            node.setUrl(getResources().getString(R.string.url_firmware_upgrade_plug_rf));
                                            DeviceNodeDao.saveDeviceNode(sfa, node);

                                        } else {
                                            node.setUrl(getResources().getString(R.string.url_firmware_upgrade_plug_rf));
                                            DeviceNodeDao.updateDeviceNode(sfa, node);
                                        }
                                        ShortCutModel shortCut = ShortcutDao.getShortcutModelByMacAndPluginType(sfa, currentOperatingDeviceMac, "rf_module");
                                        if (shortCut != null) {
                                            shortCut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                            shortCut.setRelatedid(dm.getId());
                                            ShortcutDao.updateShortcut(sfa, shortCut);
                                        } else {
                                            ShortcutDao.saveShortcutForFox(sfa, node, R.drawable.home_rfid_icon, "fox_rf_", "rf_module");
                                        }
                                        isrfOffline = false;
                                    }
                                }
                            }
                            //遍历掉线的节点
                            if (nlOffline == true) {
                                // Modules absent from the reply are marked offline if they exist.
                                if (DeviceNodeDao.findDeviceNodeByMacAndNodeType(sfa, currentOperatingDeviceMac, "nl_module") != null) {
                                    String where_sc = "deviceMac='" + quoteSqlValue(currentOperatingDeviceMac) + "' and shortcutType='fox_nl_module'";
                                    List<ShortCutModel> nodeShortcuts = ShortcutDao.getShortcutByWhere(sfa, where_sc);
                                    if (nodeShortcuts != null && nodeShortcuts.size() > 0) {
                                        ShortCutModel shortCut = nodeShortcuts.get(0);
                                        shortCut.setIsOn("offline");
                                        shortCut.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                        ShortcutDao.updateShortcut(sfa, shortCut);
                                    }
                                }
                            }
                            if (isrfOffline == true) {
                                if (DeviceNodeDao.findDeviceNodeByMacAndNodeType(sfa, currentOperatingDeviceMac, "rf_module") != null) {
                                    ShortCutModel shortCut = ShortcutDao.getShortcutModelByMacAndPluginType(sfa, currentOperatingDeviceMac, "rf_module");
                                    if (shortCut != null) {
                                        shortCut.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                        ShortcutDao.updateShortcut(sfa, shortCut);
                                    }
                                }
                            }
                            if (irOffline == true) {
                                if (DeviceNodeDao.findDeviceNodeByMacAndNodeType(sfa, currentOperatingDeviceMac, "ir_module") != null) {

                                    ShortCutModel shortCut = ShortcutDao.getShortcutModelByMacAndPluginType(sfa, currentOperatingDeviceMac, "ir_module");
                                    if (shortCut != null) {
                                        shortCut.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                        ShortcutDao.updateShortcut(sfa, shortCut);
                                    }
                                }
                            }
                            ////////////////////////下面判断节点，网关设备开关状态///////////////////////////////////////////////////////////////
                            if (recDeviceMac.endsWith("#") == false) {
                                // A reply ending in '#' skips this node loop, leaving hasNodes
                                // false, so every stored node that is not a module is deleted
                                // below.
                                for (int i = 1; i < deviceInfo.length; i++) {//子节点
                                    String nodes[] = deviceInfo[i].split("&");//子节点
                                    String shortcutType = nodes[0];
                                    String nodeLongAdress = nodes[1];//长地址
                                    String nodeShortAdress = nodes[2];//短地址
                                    String nodeState = nodes[3];//节点状态
                                    DeviceNodeModel node = DeviceNodeDao.findDeviceNodeByLongAddress(sfa, currentOperatingDeviceMac, nodeLongAdress);
                                    if (node == null) {
                                        node = new DeviceNodeModel();
                                        node.setMac(currentOperatingDeviceMac);
                                        node.setNodeType(shortcutType);
                                        node.setNodeLongAdress(nodeLongAdress);
                                        node.setNodeShortAdress(nodeShortAdress);
                                        node.setState(nodeState);
                                        node.setUrl(DataUtil.getZigbeeFirmwareUpdateUrl(getActivity(), shortcutType));
                                        // A non-empty fifth field is decoded from Base64 as the
                                        // name; empty names fall back to the default.
                                        if (nodes.length > 4 && !"".equals(nodes[4])) {
                                            if (nodes.length > 4) {
                                                String nodename = new String(Base64Util.decode(nodes[4]));//base64
                                                if ("".equals(nodename)) {
                                                    DataUtil.setFoxNodeDefaultName(sfa, node);
                                                } else {
                                                    node.setNodeName(nodename);
                                                }
                                            }
                                        } else {
                                            DataUtil.setFoxNodeDefaultName(sfa, node);
                                        }
                                        // For tp_zigbee nodes, a sixth field equal to maindisplay
                                        // makes the node primary; if none is, the tp_zigbee node
                                        // the DAO finds first is made primary below.
                                        if ("tp_zigbee".equals(node.getNodeType()) && nodes.length > 5) {
                                            if ("maindisplay".equals(nodes[5])) {
                                                node.setPrimary(true);
                                                hasZigbee = true;
                                            } else {
                                                node.setPrimary(false);
                                            }
                                        } else if ("tp_zigbee".equals(node.getNodeType()) && nodes.length <= 5) {
                                            node.setPrimary(false);
                                        }
                                        DeviceNodeDao.saveDeviceNode(sfa, node);
                                    } else {//跟新节点短地址
                                        node.setNodeShortAdress(nodeShortAdress);
                                        node.setState(nodeState);
                                        if (deviceInfo[i].split("&").length > 4 && !"".equals(deviceInfo[i].split("&")[4])) {
                                            String nodename = new String(Base64Util.decode(deviceInfo[i].split("&")[4]));//base64
                                            if (!"".equals(nodename)) {
                                                node.setNodeName(nodename);
                                            } else {
                                                DataUtil.setFoxNodeDefaultName(sfa, node);
                                            }
                                        }
                                        if ("tp_zigbee".equals(node.getNodeType()) && nodes.length > 5) {
                                            if ("maindisplay".equals(nodes[5])) {
                                                node.setPrimary(true);
                                                hasZigbee = true;
                                            } else {
                                                node.setPrimary(false);
                                            }
                                        } else if ("tp_zigbee".equals(node.getNodeType()) && nodes.length <= 5) {
                                            node.setPrimary(false);
                                        }
                                        DeviceNodeDao.updateDeviceNode(getActivity(), node);
                                    }
                                    hasNodes = true;
                                }
                                if (!hasZigbee) {
                                    DeviceNodeModel node = DeviceNodeDao.findDeviceNodeByMacAndNodeType(sfa, currentOperatingDeviceMac, "tp_zigbee");
                                    if (node != null) {
                                        node.setPrimary(true);
                                        DeviceNodeDao.updateDeviceNode(sfa, node);
                                    }
                                }
                                // Stored nodes whose long address is absent from the reply are
                                // deleted with their shortcuts; modules are kept.
                                for (int i = 0; i < rawNodesList.size(); i++) {
                                    DeviceNodeModel node = rawNodesList.get(i);
                                    if ("nl_module".equals(node.getNodeType())) {
                                        continue;
                                    }
                                    if ("ir_module".equals(node.getNodeType())) {
                                        continue;
                                    }
                                    if ("rf_module".equals(node.getNodeType())) {
                                        continue;
                                    }
                                    boolean needDelete = true;
                                    for (int j = 1; j < deviceInfo.length; j++) {//子节点
                                        String nodeLongAdress = deviceInfo[j].split("&")[1];//长地址
                                        if (node.getNodeLongAdress().equals(nodeLongAdress)) {
                                            needDelete = false;
                                            break;
                                        }
                                    }
                                    if (needDelete) {
                                        DeviceNodeDao.deleteDeviceNodeModel(sfa, node);
                                        ShortcutDao.deleteShortcutByWhere(sfa, "deviceMac='" + quoteSqlValue(currentOperatingDeviceMac) + "' and pluginMac='" + quoteSqlValue(node.getNodeLongAdress()) + "'");
                                    }

                                }
                            }
                            // 没有收到任何子节点时删除所有非模块节点
                            if (!hasNodes) {
                                for (int j = 0; j < rawNodesList.size(); j++) {
                                    if ("nl_module".equals(rawNodesList.get(j).getNodeType())) {
                                        continue;
                                    }
                                    if ("ir_module".equals(rawNodesList.get(j).getNodeType())) {
                                        continue;
                                    }
                                    if ("rf_module".equals(rawNodesList.get(j).getNodeType())) {
                                        continue;
                                    }
                                    DeviceNodeDao.deleteDeviceNodeModel(sfa, rawNodesList.get(j));
                                    ShortcutDao.deleteShortcutByWhere(sfa, "deviceMac='" + quoteSqlValue(currentOperatingDeviceMac) + "' and pluginMac='" + quoteSqlValue(rawNodesList.get(j).getNodeLongAdress()) + "'");
                                }
                            }

                            if (isFoxRefrash) {//刷新UI
                                EventBus.getDefault().postSticky(new RefreshFoxconnEvent());
                            }

                        } else if (dm.getVersion() == 70) {
                            // Polls every 1000 ms from now and stops after 2500 ms, so up to three
                            // requests go out, at 0, 1000 and 2000 ms; a transparent reply cancels
                            // the poll sooner.
                            updown = "updown";
                            final String cmd = "wan_phone%" + phoneMac + "%" + dm.getPassword() + "%" + "F1D101E2A5FA" + "%trans_req";
                            final String userJID = dm.getMac() + "@" + CommonMap.XMPPSERVERADDRESS;
                            TimerTask task = new TimerTask() {

                                @Override
                                public void run() {
                                    new Smart2Thread(cmd, userJID, sfa, phoneMac, handler, dm, "", minaHandler).start();
                                }
                            };
                            cancelYogurtTimer();
                            yogurtTimer = new Timer();
                            yogurtTimer.schedule(task, 0, 1000);
                            final Timer stopTimer = new Timer();
                            TimerTask tasks = new TimerTask() {

                                @Override
                                public void run() {
                                    cancelYogurtTimer();
                                    stopTimer.cancel();
                                }
                            };
                            stopTimer.schedule(tasks, 2500);
                            return false;
                        } else if (dm.getVersion() == 61 || dm.getVersion() == 62) {

                            // Versions 61 and 62 use Mina request type 11 and return; their screen
                            // opens from a later reply.
                            MinaService ss = new MinaService(sfa, handler, dm, userid, phoneMac);
                            ss.requestMina(11);
                            return false;
                        } else if (dm.getVersion() == 71) {
                            updown = "updown";
                            final String cmd = "wan_phone%" + phoneMac + "%" + dm.getPassword() + "%" + "F1D102E2A6FA" + "%trans_req";
                            final String userJID = dm.getMac() + "@" + CommonMap.XMPPSERVERADDRESS;
                            TimerTask task = new TimerTask() {

                                @Override
                                public void run() {
                                    new Smart2Thread(cmd, userJID, sfa, phoneMac, handler, dm, "", minaHandler).start();
                                    Log.e("==========", "======" + "发送" + "======");
                                }
                            };
                            cancelYogurtTimer();
                            yogurtTimer = new Timer();
                            yogurtTimer.schedule(task, 0, 1000);
                            final Timer stopTimer = new Timer();
                            TimerTask tasks = new TimerTask() {

                                @Override
                                public void run() {
                                    cancelYogurtTimer();
                                    stopTimer.cancel();
                                }
                            };
                            stopTimer.schedule(tasks, 2500);
                            return false;
                        } else if (dm.getVersion() == 60) {
                            wifiAdmin.updateWifi();
                            String wifiSSID = LocalInfoUtil.getValueFromSP(sfa, "klight_lan#" + dm.getMac(), "klight_lan#" + dm.getMac());
                            // LAN is used when the saved SSID for the light matches the current
                            // one and an IP is stored; otherwise the request goes out over WAN.
                            if (wifiSSID != null && wifiSSID.equals(wifiAdmin.getSSID()) && !dm.getIp().isEmpty()) {
                                //使用内网发送
                                final String setSmartCmd = "lan_phone%" + dm.getMac() + "%" + dm.getPassword() + "%" + "check" + "%" + "klight";
                                Smart1Thread smart1Thread = new Smart1Thread(setSmartCmd, "", "", handler, 45398, false, sfa, dm.getIp(), true);
                                smart1Thread.start();
                            } else {
                                //使用外网发送
                                final String setSmartCmd = "wan_phone%" + dm.getMac() + "%" + dm.getPassword() + "%" + "check" + "%" + "klight";
                                final String userJID = dm.getMac() + "@" + "getDeviceStatus" + "." + CommonMap.XMPPSERVERADDRESS;
                                Smart2Thread smart2Thread = new Smart2Thread(setSmartCmd, userJID, sfa, phoneMac, handler, dm, "getDeviceStatus", minaHandler);
                                smart2Thread.start();
                            }
                            return false;
                        } else if (dm.getVersion() == 72) {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Intent intent = new Intent(sfa, SmartLockMainActivity.class);
                            intent.putExtra("mac", dm.getMac());
                            getActivity().startActivity(intent);

                            return false;
                        } else if (dm.getVersion() == 65) {
                            MinaService ss = new MinaService(sfa, handler, dm, userid, phoneMac);
                            ss.requestMina(15);
                            return false;
                        }


                        // Remaining versions open their detail screen directly from the status.
                        if (!isLongclick && isActivityOpen && !isFoxRefrash && dm.getVersion() != 70
                                && dm.getVersion() != 61 && dm.getVersion() != 62 && dm.getVersion() != 71 && dm.getVersion() != 60  && dm.getVersion() != 65) {

                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Intent intent;
                            if (dm.getVersion() == 3 || dm.getVersion() == 4) {
                                intent = new Intent(sfa,
                                        MiniKMainActivity.class);
                            } else if (dm.getVersion() == 6) {
                                intent = new Intent(sfa, PlcMainActivity.class);
                            } else if (dm.getVersion() == 7
                                    || dm.getVersion() == 8) {
                                intent = new Intent(sfa,
                                        DeviceDetailMulActivity.class);
                            } else if (dm.getVersion() == 9) {
                                intent = new Intent(sfa, FoxconnMainActivity.class);
                            } else if (dm.getVersion() == 50
                                    || dm.getVersion() == 51) {
                                intent = new Intent(sfa,
                                        DeviceDetailPovosActivity.class);
                            } else {
                                intent = new Intent(sfa,
                                        DeviceDetailActivity.class);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("mac", dm.getMac());


                            if (dm.getStatus().contains("#1001")) {
                                showDownloadSmartKDialog();
                                return true;
                            }
                            intent.putExtra("isOpen", dm.getStatus());
                            intent.putExtra("isDirect", dm.getIsDirect() != CommonMap.DEVICEISDIRECT_NO);
                            intent.putExtra("pwd", dm.getPassword());
                            sfa.startActivity(intent);
                        }

                    }
                }
                break;
            }
            // Doorbell reply: nodes are '#'-separated in field 3, entries equal to ffffffff are
            // skipped and no_node gives an empty list; the doorbell screen opens even for other
            // replies, without extras.
            case 111: {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                Intent intentDoor = new Intent(getActivity(), DoorbellMainActivity.class);
                response = (String) msg.obj;
                if (response.endsWith("getDoorbellNode_resp")) {
                    String nodesString = response.split("%")[3];
                    ArrayList<DoorbellNodeModel> doorbellNodes = new ArrayList<>();
                    if (!"no_node".equals(nodesString)) {
                        for (int i = 0; i < nodesString.split("#").length; i++) {
                            if (!"ffffffff".equals(nodesString.split("#")[i])) {
                                doorbellNodes.add(new DoorbellNodeModel(nodesString.split("#")[i], false));
                            }
                        }
                    }
                    intentDoor.putExtra("doorbell_nodes", doorbellNodes);
                    intentDoor.putExtra("mac", dm.getMac());
                }
                startActivity(intentDoor);
                break;
            }
            // Field 3 of the reply is passed as isOpen to the K2 light screen.
            case 115: {
                response = (String) msg.obj;
                closeSuperProgressDialog();
                String is_Open = response.split("%")[3];
                Intent k2_intent = new Intent(sfa, K2LightMainActivity.class);
                Bundle k2_bundle = new Bundle();
                k2_bundle.putString("mac", dm.getMac());
                k2_bundle.putString("isOpen", is_Open);
                k2_intent.putExtras(k2_bundle);
                getActivity().startActivity(k2_intent);
                break;
            }
            //智能家居的设备点击 结果处理
            case 12165:
                response = (String) msg.obj;
                closeSuperProgressDialog();
                startNodeActivity(response, FoxMiniKActivity.class);
                break;
            // Field 2 of the lock reply holds the state after '&'; the battery request follows.
            case 14245: {
                response = (String) msg.obj;
                String receiveMac2 = response.split("%")[1];
                String content2 = response.split("%")[2];

                String openFlag = content2.split("&")[1];
                smartLockState = openFlag;
                checkSmartLockBattery(receiveMac2);//获取电池信息

                break;
            }
            case 14474:
                response = (String) msg.obj;
                closeSuperProgressDialog();
                startNodeActivity(response, FoxSocketActivity.class);
                break;
            case 14545: {
                response = (String) msg.obj;
                String receiveMac3 = response.split("%")[1];
                String content3 = response.split("%")[2];
                // Battery is hex; e.g. "5A" becomes "90".
                smartLockBattery = "" + Integer.valueOf(content3, 16);
                checkSmartLockRecords(receiveMac3);
                break;
            }
            case 14745:
                response = (String) msg.obj;
                closeSuperProgressDialog();
                startNodeActivity(response, FoxSceneSwitchActivity.class);
                break;
            case 14785:
                response = (String) msg.obj;
                closeSuperProgressDialog();
                startNodeActivity(response, FoxSmartCurtainActivity.class);
                break;
            case 14877: {
                response = (String) msg.obj;
                String receiveMac4 = response.split("%")[1];
                String content4 = response.split("%")[2];

                // Records are '#'-separated; each has a time and then zero, one or two '&' parts.
                // One extra part: off or password_error map to strings, others to --; two parts:
                // the second name plus a backspace character and the open string.
                String records[] = content4.split("#");
                if (records != null) {
                    smartLockRecordsList = new ArrayList<FoxSmartLockRecordModel>();
                    for (int i = 0; i < records.length; i++) {
                        FoxSmartLockRecordModel record = new FoxSmartLockRecordModel();
                        record.setTime(records[i].split("&")[0]);
                        String[] strs = records[i].split("&");
                        switch (strs.length) {
                            case 1:
                                record.setAction("--");
                                break;
                            case 2:
                                if ("off".equals(strs[1])) {
                                    record.setAction(getResources().getString(R.string.close));
                                } else if ("password_error".equals(strs[1])) {
                                    record.setAction(getResources().getString(R.string.password_error_781));
                                } else {
                                    record.setAction("--");
                                }
                                break;
                            case 3:
                                record.setAction(strs[2] + "\b" + getResources().getString(R.string.open));
                                break;
                        }
                        smartLockRecordsList.add(record);
                    }
                }
                jumpToSmartLockActivity(receiveMac4);
                break;
            }
            case 14878:
                response = (String) msg.obj;
                closeSuperProgressDialog();
                startNodeActivity(response, FoxWallSwitchActivity.class);
                break;
            case 100000: {
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                Intent intentSnj = new Intent(sfa, SmartLockMainActivity.class);
                intentSnj.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentSnj.putExtra("mac", dm.getMac());
                getActivity().startActivity(intentSnj);
                response = "";
                break;
            }
            case 100100:
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                ToastUtils.showShort(getActivity(), "门锁登录失败");
                response = "";
                break;
            default:
                response = "";
                break;
        }

        // Taken unless the message is a klight ack, code 14880 or arg1 111 ending in klack, while
        // online and not in a long press; that case opens the klight screen at the end.
        if (msg.what != 14880 && (msg.arg1 != 111 || !msg.obj.toString().endsWith("klack"))
                || isLongclick || !NetUtil.isNetConnect()) {

            // Offline shows a no-connection title and retries login 10 seconds later; online
            // restores the label or all-devices title and checks friends.
            if (msg.what == 32412) {
                if (commonheadertitle != null) {
                    if (!NetUtil.isNetConnect()) {
                        commonheadertitle.setText(getActivity().getResources().getString(R.string.no_connection));
                        commonheadertitle.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));

                        //10秒重试连接连接xmpp
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new XmppReloginEvent());
                            }
                        }, 10000);
                        return true;
                    }
                    if ("".equals(label_saveTime) || label_saveTime == null || deviceLabelModel == null) {
                        commonheadertitle.setText(getActivity().getResources().getString(R.string.home_device_all));
                    } else {
                        commonheadertitle.setText(deviceLabelModel.getTitle());
                    }
                    checkFriendsStatus();
                    commonheadertitle.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
                }
            } else {
                if (msg.what == 3298) {
                    AlertUtil.nomalAlert(getActivity().getResources().getString(R.string.prompt), getActivity().getResources().getString(R.string.socket_lock_interface_1507), sfa);
                    return true;
                }
                if (msg.what == 32112) {
                    loadData();
                    mDragAdapter = (IndexGridAdapter) indexGridView.getAdapter();
                    mDragAdapter.refreshData(dataSourceList);
                    mDragAdapter.notifyDataSetChanged();
                    //刷新屏幕
                    indexGridView.invalidateViews();
                    return true;
                }
            }

            // wack messages are ignored.
            if (msg.what == 32131) {
                return false;
            }

            // Non-transparent messages; transparent replies skip to the block after.
            if (msg.what != 32132 && !("" + msg.obj).endsWith("trans_rsp")) {
                if (msg.what == 12232) {
                    if (plcPopupWindow != null) {
                        plcPopupWindow.dismiss();
                    }
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    BaseUdpBroadcastService.hasPLC = false;
                    BaseUdpBroadcastService.tempPlcMac = "";
                    return true;
                }
                if (msg.what == 12231) {
                    initPopWindow(response);
                    return true;
                }

                String ackMsg = "" + msg.obj;
                // Device status acks, excluding check#3032 replies, quit messages and code 2020.
                if (!ackMsg.contains("check#3032")
                        && (ackMsg.endsWith("rack") || ackMsg.endsWith("uack") || ackMsg.endsWith("kback") || ackMsg.endsWith("klack"))
                        && msg.what != 2020 && !ackMsg.contains("quit")) {
                    // Version 65 acks coming from the server side are ignored.
                    if (dm != null && dm.getVersion() == 65 && ackMsg.startsWith("wan_server")) {
                        return true;
                    }
                    if (myDialog != null && myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    if (dm == null) {
                        return false;
                    }
                    ShortCutModel main_s = ShortcutDao.getDevicesShortcut(getActivity(), dm.getMac());
                    dm.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                    main_s.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                    if (((String) msg.obj).contains("retry")) {
                        ToastUtils.showShort(sfa, getResources().getString(R.string.device_has_been_reset_248));
                        return false;
                    }

                    // Field 3 is the state; version 9 reads the third '#' part when there are
                    // three, versions 60 and 65 the first. Example version 60: "open#..." counts
                    // as open.
                    boolean isOpen = "open".equals(("" + msg.obj).split("%")[3]);
                    if (dm.getVersion() == 9) {
                        if (("" + msg.obj).split("%")[3].split("#").length == 3) {
                            isOpen = "open".equals(("" + msg.obj).split("%")[3].split("#")[2]);
                        }
                    } else if (dm.getVersion() == 60) {
                        if (("" + msg.obj).split("%")[3].split("#").length > 0) {
                            isOpen = "open".equals(("" + msg.obj).split("%")[3].split("#")[0]);
                        }
                    } else if (dm.getVersion() == 65) {
                        if (("" + msg.obj).split("%")[3].split("#").length > 0) {
                            isOpen = "open".equals(("" + msg.obj).split("%")[3].split("#")[0]);
                        }
                    }

                    // Updates the cell at longClickIndex; onResume and camera taps reset it to 0.
                    if (!"0".equals(mulType)) {
                        String status2 = ("" + msg.obj).split("%")[3];
                        Map<String, Object> map = dataSourceList.get(longClickIndex);
                        dataSourceList.remove(longClickIndex);
                        map.put("isOn", status2);
                        dataSourceList.add(longClickIndex, map);
                        ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                        if (main_s != null)
                            main_s.setIsOn(status2);
                    } else if (isOpen) {

                        Map<String, Object> map = dataSourceList.get(longClickIndex);
                        dataSourceList.remove(longClickIndex);
                        map.put("isOn", "open");
                        dataSourceList.add(longClickIndex, map);
                        ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                        if (main_s != null)
                            main_s.setIsOn("open");
                    } else {
                        Map<String, Object> map = dataSourceList.get(longClickIndex);
                        dataSourceList.remove(longClickIndex);
                        map.put("isOn", "closed");
                        dataSourceList.add(longClickIndex, map);
                        ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                        if (main_s != null)
                            main_s.setIsOn("closed");
                    }
                    if (main_s != null) {
                        ShortcutDao.updateShortcut(getActivity(), main_s);
                    }

                    // The new state goes to the light status, status, USB state or first '#' part,
                    // by version and channel.
                    if (dm.getVersion() == 9) {

                        if (("" + msg.obj).split("%")[3].split("#").length == 3) {
                            dm.setLightStatus(("" + msg.obj).split("%")[3].split("#")[2]);
                        }
                    } else if (dm.getVersion() == 65) {
                        dm.setStatus(("" + msg.obj).split("%")[3]);
                    } else if ("usb".equals(relayOrUsb)) {
                        dm.setUsbState(("" + msg.obj).split("%")[3]);
                    } else if (dm.getVersion() == 60) {
                        if (("" + msg.obj).split("%")[3].split("#").length > 0) {
                            dm.setStatus(("" + msg.obj).split("%")[3].split("#")[0]);
                        }
                    } else {
                        dm.setStatus(("" + msg.obj).split("%")[3]);
                    }
                    DeviceDao.updateDevice(getActivity(), dm);
                    if (!isLongclick && isActivityOpen) {
                        Intent intent2;
                        if (dm.getVersion() == 3
                                || dm.getVersion() == 4) {
                            intent2 = new Intent(sfa,
                                    MiniKMainActivity.class);
                        } else if (dm.getVersion() == 6) {
                            intent2 = new Intent(sfa, PlcMainActivity.class);
                        } else if (dm.getVersion() == 7
                                || dm.getVersion() == 8) {
                            intent2 = new Intent(sfa,
                                    DeviceDetailMulActivity.class);
                        } else if (dm.getVersion() == 9) {
                            intent2 = new Intent(sfa,
                                    FoxconnMainActivity.class);
                        } else if (dm.getVersion() == 50
                                || dm.getVersion() == 51) {
                            intent2 = new Intent(sfa,
                                    DeviceDetailPovosActivity.class);
                        } else if (dm.getVersion() == 60) {
                            intent2 = new Intent(sfa,
                                    KlightActivity.class);
                        } else if (dm.getVersion() == 70) {
                            intent2 = new Intent(sfa,
                                    SNJMainActivity.class);
                        } else if (dm.getVersion() == 65) {
                            intent2 = new Intent(sfa,
                                    K2LightMainActivity.class);
                        } else {
                            intent2 = new Intent(sfa,
                                    DeviceDetailActivity.class);
                        }
                        intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent2.putExtra("mac", dm.getMac());

                        if ("usb".equals(relayOrUsb)) {

                            intent2.putExtra("isOpen", dm.getUsbState());
                        } else {
                            intent2.putExtra("isOpen", dm.getStatus());
                        }
                        intent2.putExtra("isDirect",
                                dm.getIsDirect() != CommonMap.DEVICEISDIRECT_NO);
                        intent2.putExtra("pwd", dm.getPassword());
                        sfa.startActivity(intent2);
                    }
                    return true;
                }

                // && binds tighter, so any message containing kback enters, as does code 2020 with
                // klack. More than four fields are needed; field 3 becomes the group status and
                // the long-pressed cell.
                if (msg.what == 2020 && ("" + msg.obj).contains("klack") ||
                        ("" + msg.obj).contains("kback")) {

                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    try {
                        if (("" + msg.obj).split("%").length > 4) {
                            String status = ("" + msg.obj).split("%")[3];
                            kLightGroupModel.setStatus(status);
                            KLightGroupDao.updateGroup(sfa, kLightGroupModel);
                            ShortCutModel main_s = ShortcutDao.getDevicesShortcut(getActivity(), kLightGroupModel.getLightmacs());
                            Map<String, Object> map = dataSourceList.get(longClickIndex);
                            dataSourceList.remove(longClickIndex);
                            map.put("isOn", status);
                            dataSourceList.add(longClickIndex, map);
                            ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                            main_s.setIsOn(status);
                        }
                    } catch (Exception e) {

                    }

                }

                // While longClickIndex is not 0, only codes 55 and 5 reach the switch below.
                if (longClickIndex != 0 && msg.what != 55 && msg.what != 5) {
                    return false;
                }

                switch (msg.what) {
                    case 55:
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (myDialog != null && myDialog.isShowing()) {
                            myDialog.dismiss();
                        }
                        new AlertDialog.Builder(new android.view.ContextThemeWrapper(getActivity(), R.style.MaterialDesign))
                                .setTitle(getActivity().getResources().getString(R.string.control_authority_313))
                                .setMessage(sfa.getResources().getString(R.string.unauthorized_access_to_device_314))
                                .setPositiveButton(getActivity().getResources().getString(R.string.learn_more_93),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                DataUtil.openWeb(getActivity(), "http://help.vendor.example/auth/");
                                            }
                                        })
                                .setNegativeButton(getActivity().getResources()
                                        .getString(R.string.ok), null).show();
                        break;
                    // Friend sync content is the phone MAC, an underscore and the friend device
                    // MACs joined by commas, skipping MACs where checkMac returns 1. Example:
                    // "aa-bb_m1,m2", or "aa-bb_" with none.
                    case 56: {
                        // 同步朋友的设备列表
                        String phoneMacStr = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-")
                                .toLowerCase(Locale.ENGLISH);
                        String friendMacs = "";
                        for (ShortCutModel model : ShortcutDao.getDeviceAllWhereFriend(getActivity())) {
                            if (DataUtil.checkMac(model.getDeviceMac()) == 1) {
                                continue;
                            }
                            friendMacs = friendMacs + "," + model.getDeviceMac();
                        }
                        String content = phoneMacStr + "_" + (!friendMacs.equals("") ? friendMacs.substring(1) : friendMacs);
                        try {
                            MinaUtil.sendMsgWithNoResponse(minaHandler, "synchroFriends:" + EncryptUtil.minaEncode(content));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LocalInfoUtil.saveValue(sfa, "user_date_update", "user_date_update", false);
                        break;
                    }
                    // Code 1 comes from OperationThread with an online device; code 2 from
                    // showSwitch and DirectConnectThread.
                    case 1: {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (!isLongclick && isActivityOpen) {
                            DeviceModel device = (DeviceModel) msg.obj;
                            Intent intent;
                            if (dm.getVersion() == 3 || dm.getVersion() == 4) {
                                intent = new Intent(sfa, MiniKMainActivity.class);
                            } else if (device.getVersion() == 6) {
                                intent = new Intent(sfa, PlcMainActivity.class);
                            } else if (device.getVersion() == 7 || device.getVersion() == 8) {
                                intent = new Intent(sfa, DeviceDetailMulActivity.class);
                            } else if (device.getVersion() == 9) {
                                intent = new Intent(sfa, FoxconnMainActivity.class);
                            } else if (device.getVersion() == 50 || dm.getVersion() == 51) {
                                intent = new Intent(sfa, DeviceDetailPovosActivity.class);
                            } else if (device.getVersion() == 70) {
                                intent = new Intent(sfa, SNJMainActivity.class);
                            } else {
                                intent = new Intent(sfa, DeviceDetailActivity.class);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("mac", device.getMac());
                            if (device.getStatus().contains("#1001")) {
                                showDownloadSmartKDialog();
                                return true;
                            }
                            intent.putExtra("isOpen", device.getStatus());
                            intent.putExtra("isDirect", device.getIsDirect() != CommonMap.DEVICEISDIRECT_NO);
                            intent.putExtra("pwd", device.getPassword());
                            sfa.startActivity(intent);
                        }
                        break;
                    }
                    case 2: {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (!isLongclick && isActivityOpen) {
                            DeviceModel device = (DeviceModel) msg.obj;
                            device.getMac();
                            Intent intent;
                            if (dm.getVersion() == 3 || dm.getVersion() == 4) {
                                intent = new Intent(sfa, MiniKMainActivity.class);
                            } else if (device.getVersion() == 6) {
                                intent = new Intent(sfa, PlcMainActivity.class);
                            } else if (device.getVersion() == 7 || device.getVersion() == 8) {
                                intent = new Intent(sfa, DeviceDetailMulActivity.class);
                            } else if (device.getVersion() == 9) {
                                intent = new Intent(sfa, FoxconnMainActivity.class);
                            } else if (device.getVersion() == 50 || dm.getVersion() == 51) {
                                intent = new Intent(sfa, DeviceDetailPovosActivity.class);
                            } else if (device.getVersion() == 70) {
                                intent = new Intent(sfa, SNJMainActivity.class);
                            } else {
                                intent = new Intent(sfa, DeviceDetailActivity.class);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("mac", device.getMac());
                            intent.putExtra("isOpen", device.getStatus());
                            intent.putExtra("isDirect", device.getIsDirect() != CommonMap.DEVICEISDIRECT_NO);
                            intent.putExtra("pwd", device.getPassword());
                            sfa.startActivity(intent);
                        }
                        break;
                    }
                    case 3:
                        showOffLineDialog();
                        break;
                    // Password prompt for a device whose reply was retry. For direct devices the
                    // access point name is the fixed prefix, an underscore and MAC octets 3 to 5
                    // upper-cased; e.g. aa:bb:cc:dd:ee:ff gives prefix_DDEEFF.
                    case 4: {// 输入设备密码
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        final DeviceModel ms = (DeviceModel) msg.obj;
                        final String md = ms.getMac();
                        final EditText et = new EditText(sfa);// 创建文本输入框
                        AlertDialog.Builder dia = new AlertDialog.Builder(new android.view.ContextThemeWrapper(getActivity(), R.style.MaterialDesign));// 弹出对话框
                        dia.setTitle(getActivity().getResources().getString(R.string.input_device_password_1508))
                                .setIcon(android.R.drawable.ic_dialog_info).setView(et)
                                .setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                    }
                                });
                        dia.setPositiveButton(getActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pwdStr = et.getText().toString();// 获取文本框内容
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                if (ms.getIsDirect() == CommonMap.DEVICEISDIRECT_YES) {
                                    String wssid = "0K_SP3";
                                    String mac = md;
                                    String[] smacs = mac.split(":");
                                    wssid = wssid + "_" + smacs[3].toUpperCase(Locale.ENGLISH);
                                    wssid = wssid + smacs[4].toUpperCase(Locale.ENGLISH);
                                    wssid = wssid + smacs[5].toUpperCase(Locale.ENGLISH);
                                    new DirectConnectThread(wssid, md).start();
                                } else {
                                    new OperationThread("check%request", md).start();
                                }
                            }
                        });
                        dia.show();
                        break;
                    }
                    // Shows the offline overlay on the cell passed in msg.obj and the offline
                    // help.
                    case 5:
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (myDialog != null && myDialog.isShowing()) {
                            myDialog.dismiss();
                        }
                        if (msg != null && msg.obj != null)
                        {
                            View view = (View) msg.obj;
                            ImageView offlineoverlay = (ImageView) view.findViewById(R.id.offlineoverlay);
                            ImageView badge = (ImageView) view.findViewById(R.id.item_badge);
                            offlineoverlay.setVisibility(View.VISIBLE);
                            badge.setVisibility(View.GONE);
                            showOffLineDialog();
                        }
                        break;
                    case 6:
                        initGridInfo();
                        break;
                    // Opens the camera player after marking its shortcut online.
                    case 8: {
                        FunDevice funDevice = (FunDevice) msg.obj;
                        ShortCutModel m33 = ShortcutDao.getCameraShortcutByMac(sfa, dm.getMac());
                        m33.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                        ShortcutDao.updateShortcut(sfa, m33);
                        dm.setStatus("open");
                        DeviceDao.updateDevice(sfa, dm);
                        Intent intentDo = new Intent(sfa, KCameraPlayerActivity.class);
                        intentDo.putExtra("FUN_DEVICE_ID", funDevice.getId());
                        intentDo.putExtra("mac", dm.getMac());
                        sfa.startActivity(intentDo);
                        break;
                    }
                    case 9:
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (myDialog != null && myDialog.isShowing()) {
                            myDialog.dismiss();
                        }
                        if (msg != null && msg.obj != null)
                        {
                            View view = (View) msg.obj;
                            ImageView offlineoverlay = (ImageView) view.findViewById(R.id.offlineoverlay);
                            ImageView badge = (ImageView) view.findViewById(R.id.item_badge);
                            offlineoverlay.setVisibility(View.VISIBLE);
                            badge.setVisibility(View.GONE);
                            showOffLineDialog();
                            FunSupport.getInstance().requestAllDeviceStatus();
                        }
                        break;
                    // Camera icon event: uploads the serial if needed and opens the player for the
                    // event's camera.
                    case 10: {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        String cameraid = ((KCameraIconClickEvent) msg.obj).cameraid;
                        String lastIsUpload = LocalInfoUtil.getValueFromSP(sfa, "CameraInfo", "isUpload");
                        if (lastIsUpload.equals("") || lastIsUpload.equals("no"))
                            uploadCamera(cameraid);
                        dm = DeviceDao.getDeviceByMac(sfa, cameraid);
                        FunDevice funDevice = FunSupport.getInstance().findDeviceBySn(cameraid);

                        currentClickCameraSN = cameraid;

                        dm.setStatus("open");
                        DeviceDao.updateDevice(sfa, dm);
                        Intent intentCamera = new Intent(sfa, KCameraPlayerActivity.class);
                        intentCamera.putExtra("FUN_DEVICE_ID", funDevice.getId());
                        intentCamera.putExtra("mac", dm.getMac());
                        intentCamera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sfa.startActivity(intentCamera);
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }

            // 透传响应
            String backMsg = "" + msg.obj;
            // Transparent reply: closes the dialog and stops the poll; retry shows a toast.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (backMsg.contains("retry")) {
                Toast.makeText(sfa, R.string.device_has_been_reset_248, Toast.LENGTH_SHORT).show();
                return false;
            }
            cancelYogurtTimer();
            if (dm == null && !"updown".equals(updown)) {
                return false;
            }
            Bundle bundle = new Bundle();
            bundle.putString("mac", dm.getMac());
            bundle.putString("backMsg", backMsg);
            Intent intent;
            // Only a reply carrying the version's marker, with updown set, opens the screen;
            // updown is reset to "null".
            if (backMsg.contains("D101") && dm.getVersion() == 70 && "updown".equals(updown)) {
                intent = new Intent(sfa,
                        SNJMainActivity.class);
                updown = "null";
            } else if (backMsg.contains("D102") && dm.getVersion() == 71 && "updown".equals(updown)) {
                intent = new Intent(sfa,
                        HealthPotActivity.class);
                updown = "null";
            } else {

                return false;
            }
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            sfa.startActivity(intent);
            return false;
        }

        // 打开klight页面
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // Klight ack path: opens the klight screen with the stored state of
        // currentOperatingDeviceMac.
        DeviceModel realDevice = DeviceDao.getDeviceByMac(sfa, currentOperatingDeviceMac);
        Intent intentKlight = new Intent(getActivity(), KlightActivity.class);
        intentKlight.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentKlight.putExtra("mac", realDevice.getMac());
        intentKlight.putExtra("isOpen", realDevice.getStatus());
        intentKlight.putExtra("isDirect", realDevice.getIsDirect() != CommonMap.DEVICEISDIRECT_NO);
        intentKlight.putExtra("pwd", realDevice.getPassword());
        sfa.startActivity(intentKlight);
        return true;

    }

    /**
     * Doubles single quotes for SQL literals; e.g. a'b becomes a''b, and null becomes the text
     * null.
     */
    private static String quoteSqlValue(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Forwarded as code 10 so the camera launch runs on the handler's thread.
     */
    public void KCameraIconClickEvent(KCameraIconClickEvent event) {
        Message msg = new Message();
        msg.what = 10;
        msg.obj = event;
        handler.sendMessage(msg);
    }

    /**
     * Token event: clears hasLoadData so loadData registers push again.
     */
    public void onHuaweiTokenGet(HuaweiTokenEvent event) {
        hasLoadData=false;
        loadData();
    }

    /**
     * Offline help list: 0 opens config help, 1 the offline help page, 2 the detection screen for
     * dm, 3 closes the popup.
     */
    private void showOffLineDialog() {
        AdapterView.OnItemClickListener itemClickListener;
        String[] rt;
        rt = new String[]{this.getActivity().getResources().getString(R.string.reset_instructions),
                this.getActivity().getResources().getString(R.string.offline_description_325),
                this.getActivity().getResources().getString(R.string.examine_devices),
                this.getActivity().getResources().getString(R.string.got_it_102)};
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.dialog_list_item, R.id.name, rt);
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                if (position == 0) {
                    DataUtil.openWeb(sfa, getString(R.string.config_help));
                } else if (position == 1) {
                    DataUtil.openWeb(sfa, "http://help.vendor.example/deviceoffline/");
                } else if (position == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mac", dm.getMac());
                    Intent detectionIntent = new Intent();
                    detectionIntent.setClass(getActivity(), detectionAcitivity.class);
                    detectionIntent.putExtras(bundle);
                    HomeDeviceFragment.this.startActivity(detectionIntent);
                } else if (dialogPop != null) {
                    dialogPop.dismiss();
                    dialogPop = null;
                }
            }
        };
        if (dialogPop == null) {
            dialogPop = DialogUtil.initPop(this.getActivity(), getActivity().getResources().getString(R.string.device_offline_1502),
                    this.getActivity().getResources().getString(R.string.onlinewith_normal_1503), itemClickListener, adapter);
        }
        dialogPop.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onResume() {
        // Registers the connection and online events that onPause drops, resets per-visit state,
        // leaves edit modes, reloads the grid and asks for an XMPP relogin.
        EventBus.getDefault().register(this,"XmppConnectionEvent",XmppConnectionEvent.class);
        EventBus.getDefault().register(this,"PhoneOnlineStateEvent",PhoneOnlineStateEvent.class);

        isFoxRefrash=false;

        selectAdShortcut = "0";

        wifiAdmin.updateWifi();
        connectIndex = 0;
        checkFriendsStatus();
        // isLongclick starts true, so replies that arrive before a new tap do not open screens.
        isLongclick = true;
        int size = indexGridView.getCount();
        for(int i=0;i<size;i++){
            View view = indexGridView.getChildAt(i);
            if(view != null){
                view.clearAnimation();
            }
        }
        if(indexGridView != null){
            indexGridView.stopShake();
        }
        if( (indexGridView!=null) && indexGridView.isDragable){
            changeGridDragMode();
        }
        // Delete mode is left with cancel, so nothing is deleted.
        if((indexGridView!=null) && indexGridView.isDeleteable()){
            changeGridDeleteable(true);
        }
        initGridInfo();
        if(addDeviceWin.isShowing()){
            addDeviceWin.dismiss();
        }
        // longClickIndex 0 lets the general reply codes through the gate in handleMessage.
        longClickIndex = 0;
        setHeaderRightButton();
        EventBus.getDefault().post(new XmppReloginEvent());
        if(mSlidingMenu.getTouchModeAbove() == 2){
            mSlidingMenu.setTouchModeAbove(0);
        }
        super.onResume();
        // isPause is cleared after super.onResume.
        isPause=false;
    }

    /**
     * Restores the dots menu action replaced by edit modes.
     */
    private void setHeaderRightButton(){
        commonheaderrightbtn2.setImageResource(R.drawable.titlebar_dots_drawable);
        commonheaderrightbtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pop.isShowing()){
                    pop.dismiss();
                }else{
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    sfa.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                    int x = outMetrics.widthPixels-
                            ((int)getResources().getDimension(R.dimen.scene_control_submenu_width))/2;
                    int y = (int)getResources().getDimension(R.dimen.scene_index_submenu_y);
                    pop.showAsDropDown(commonheaderrightbtn2,x, y);
                }
            }
        });
    }

    public void checkFriendsStatus() {
        new Thread(){
            public void run() {
                // Asks for friend status on a worker thread through minaHandler; the friend_ack
                // reply is handled in receiveMsg.
                final String newPhoneMac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase(Locale.ENGLISH);
                String user = "xx@getFriendsStatusNew." + CommonMap.XMPPSERVERADDRESS;
                String data = "wan_phone%" + newPhoneMac + "%nopassword%getfriend%freq";
                XMPPUtil.getInstance(getActivity()).sendEncodeMessage(user, data,getActivity(),null,null,null,"getFriendsStatusNew",minaHandler);
                super.run();
            }
        }.start();
    }

    @Override
    public void onStart() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // Replies are accepted from here until onStop.
        isActivityOpen = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        isActivityOpen = false;
        super.onStop();
    }

    public IndexGridView getIndexGridView() {
        return indexGridView;
    }

    public void setIndexGridView(IndexGridView indexGridView) {
        this.indexGridView = indexGridView;
    }

    @Override
    public void onRefresh() {
        // Requests camera statuses, asks the activity to refresh, then runs REFRESH_COMPLETE after
        // 2 seconds.
        FunSupport.getInstance().requestAllDeviceStatus();
        if(getActivity() instanceof MainActivity)
        {
            ((MainActivity)getActivity()).refreshData();
        }

        refreshHandler.sendEmptyMessageDelayed(0x110,2000);
    }

    @Override
    public void doReceive(String str) {
        // Reads res from the JSON and takes no action; parse errors are ignored.
        try{
            String res = "";
            JSONObject object = new JSONObject(str);
            res = object.get("res") + "";
            if(res != null && !"".equals(res)){
            }
        }catch(Exception e){}
    }

    @Override
    public void doWhenTimeOut(IoSession session) {
        // Timeout only shows a toast when the dialog is still open.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            Toast.makeText(sfa,getResources().getString(R.string.response_timeout_1509),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void receiveMsg(Object obj) {
        // Routes Mina replies by ending: klightack to 14880, friend_ack to friend parsing and a
        // refresh, status acks to device parsing and a refresh, node status acks by node type,
        // lock status to 14245 and battery to 14545.
        String backStr = obj+"";
        if (backStr != null && backStr.endsWith("%klightack")) {
            Message msg=new Message();
            msg.what= 14880;
            msg.obj=backStr;
            handler.sendMessage(msg);
        }
        if (backStr != null && backStr.endsWith("friend_ack")) {
            try {
                MsgParseUtil.dealFriendsData(sfa,backStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for(ShortCutModel model:ShortcutDao.getShortDeviceList(sfa)){
                LogUtil.logMsg(sfa,"checkFriends6666====" + model.getDeviceTitle()+"====" +
                        model.getDeviceMac()+"====" +model.getShortcutType());
            }

            refreshGrid();
            return;
        }
        if (backStr != null && (backStr.endsWith("rack") || backStr.endsWith("klack") || backStr.endsWith("kback"))) {
            MsgParseUtil.dealDeviceData(sfa,backStr);
            refreshGrid();
        }else if(backStr != null && backStr.endsWith("getUserIp_ack")){
            Toast.makeText(getActivity(), backStr, Toast.LENGTH_SHORT).show();
        }

        // Node type is found by substring: minik, wall or single-fire switches, curtain, scene
        // switch, sockets.
        if (backStr.endsWith("%zigbee_node_status_ack")) {
            if(backStr.contains("%minik_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = 12165;
                message.obj = backStr;
                handler.sendMessage(message);
            } else if(backStr.contains("%wallswitch1_zigbee") || backStr.contains("%wallswitch2_zigbee") || backStr.contains("%wallswitch3_zigbee")
                    || backStr.contains("%singlefire1_zigbee") || backStr.contains("%singlefire2_zigbee") || backStr.contains("%singlefire3_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = 14878;
                message.obj = backStr + "";
                handler.sendMessage(message);
            } else if(backStr.contains("%curtain_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = 14785;
                message.obj = backStr + "";
                handler.sendMessage(message);
            } else if(backStr.contains("%sceneswitch_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = 14745;
                message.obj = backStr + "";
                handler.sendMessage(message);
            } else if(backStr.contains("%socket10a_zigbee") || backStr.contains("%socket16a_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = 14474;
                message.obj = backStr + "";
                handler.sendMessage(message);
            }
        } else if (backStr.endsWith("%smartlock_status_ack")) {
            Message message = handler.obtainMessage();
            message.what = 14245;
            message.obj = backStr + "";
            handler.sendMessage(message);
        } else if(backStr.endsWith("%battery_ack")){
            Message message = handler.obtainMessage();
            message.what = 14545;
            message.obj = backStr + "";
            handler.sendMessage(message);
        }
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Consumes flings while long press is disabled; otherwise has no effect.
        if(!canLongClick) {
            return true;
        }
        if (e1.getX() > e2.getX() + 150) {
            Math.abs(e1.getY() - e2.getY());
        }
        return false;
    }

    private void doLongClick(int index, final String mac) {
        // Sends an on/off toggle. The mac argument holds the channel or group type, not a MAC. The
        // new state is the opposite of the stored one, defaulting to close when the stored state
        // is open.
        String status = "close";
        // Groups go over the LAN with the password of the first light in the list.
        if("klightgroup".equals(mac)){
            String klightmac = kLightGroupModel.getLightmacs();

            if(!"open".equals(kLightGroupModel.getStatus())){
                status = "open";
            }
            String command = "lan_phone%" + klightmac + "%" + DeviceDao.getDeviceByMac(sfa, klightmac.split(",")[0]).getPassword() + "%" +status + "%klight";
            new UdpUtil(command, sfa, "doLongClick",handler,klightmac);
        }else if("kbulbgroup".equals(mac)){
            String klightmac = kLightGroupModel.getLightmacs();
            if(!"open".equals(kLightGroupModel.getStatus())){
                status = "open";
            }

            String command = "lan_phone%" + klightmac + "%" + DeviceDao.getDeviceByMac(sfa, klightmac.split(",")[0]).getPassword() + "%" +status + "%kbulb";
            new UdpUtil(command, sfa, "doLongClick",handler,klightmac);
        }else {
            String current_mac = dm.getMac();
            boolean isDirect = DataUtil.isDirect(getActivity(), current_mac);
            String password = dm.getPassword();

            // Index 0 toggles the whole device; version 9 uses its light status, others their
            // status.
            if (index == 0) {
                if (dm.getVersion() == 9) {
                    //USB
                    if (!"open".equals(dm.getLightStatus())) {
                        status = "open";
                    }
                } else {
                    if (dm.getStatus().contains("#1001")) {
                        showDownloadSmartKDialog();
                        return;
                    }
                    if (!"open".equals(dm.getStatus())) {
                        status = "open";
                    }
                }
            } else {
                if(isDeviceLock(dm,index)) {
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    return;
                }
                // 多按键开关 按键操作
                String onState = "open";
                String offState = "close";
                String ctrCurrentMulDeviceState = null;
                // Multi-key state for relay plus index, or usb plus index; e.g. index 2 in state
                // open2 becomes close2, anything else becomes open2.
                ctrCurrentMulDeviceState = MulDeviceUtil.getMulDeviceState(
                        dm,
                        "relay" + index);
                if ("usb".equals(mac)) {
                    ctrCurrentMulDeviceState = MulDeviceUtil.getMulDeviceState(
                            dm,
                            "usb" + index);
                }
                // 当前按键打开
                if ((onState + index).equals(ctrCurrentMulDeviceState)) {
                    // 关闭当前按键
                    status = offState + index;
                } else {
                    // 打开当前按键
                    status = onState + index;
                }
            }

            // MACs where checkMac returns 1 use Smart1Thread with a confirm command; others use
            // XMPP when online, or Smart1Thread to the stored IP when not.
            if (DataUtil.checkMac(current_mac) == 1) {
                String cmd = "wan_phone%" + current_mac + "%" + password
                        + "%" + status + "%request";
                String confirmCmd = "wan_phone%" + current_mac + "%" + password
                        + "%confirm#";

                new Smart1Thread(cmd, confirmCmd, "%request", handler,
                        45398,
                        isDirect, getActivity()).start();
            } else {
                final String newPhoneMac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase();
                if (NetUtil.isNetConnect()) {
                    String serviceMsg = "wan_phone%" + newPhoneMac + "%" + password + "%" + status + "%" + mac;
                    // Version 9 wraps the state in an operate command for the usb channel; 60 and
                    // 65 use their own channels.
                    if (dm.getVersion() == 9) {
                        //USB
                        serviceMsg = "wan_phone%" + newPhoneMac + "%" + password + "%" + "operate#3039#" + status + "%usb";
                    } else if (dm.getVersion() == 60) {
                        serviceMsg = "wan_phone%" + newPhoneMac + "%" + password + "%" + status + "%klight";
                    } else if (dm.getVersion() == 65) {
                        serviceMsg = "wan_phone%" + newPhoneMac + "%" + password + "%" + status + "%kbulb";
                    }
                    String to = current_mac + "@" + CommonMap.XMPPSERVERADDRESS;
                    new Smart2Thread(serviceMsg, to, getActivity(), newPhoneMac, handler, dm,"",null).start();
                } else {
                    String string = "wan_phone%" + current_mac + "%" + password + "%" + status + "%" + mac;
                    if (dm.getVersion() == 60) {
                        string = "wan_phone%" + current_mac + "%" + password + "%" + status + "%klight";
                    } else if (dm.getVersion() == 65) {
                        string = "wan_phone%" + current_mac + "%" + password + "%" + status + "%kbulb";
                    }
                    new Smart1Thread(string, "", "", handler, 45398, isDirect, getActivity(), dm.getIp()).start();
                }
            }
        }
    }

    /**
     * 发送查询状态
     * @param mac
     */
    private void checkState(final String mac, String socketMac) {
        // socketMac carries the node type; the password is the gateway's.
        showSuperProgressDialog(5000);
        String current_mac = mac;
        String password =
                DeviceDao.getDeviceByMac(getActivity(), currentOperatingDeviceMac).getPassword();
        String str;
        str = "wan_phone%" + current_mac + "%" + password + "%" + socketMac + "%zigbee_node_status_req";
        String to = "xx@queryZigbeeNodeStatus." + CommonMap.XMPPSERVERADDRESS;
        new Smart2Thread(str, to, getActivity(), phoneMac, handler, dm, "queryZigbeeNodeStatus",new MinaHandler(this,this)).start();
    }

    private void checkSmartLockState(final String mac){
        showSuperProgressDialog(5000);
        if(NetUtil.isNetConnect()){
            // The lock request uses pwdStr and is sent only with a network; otherwise the dialog
            // times out.
            String str = "wan_phone%" + mac + "%" + pwdStr + "%smartlock_status_req";
            String to = "xx@querySmartLockStatus." + CommonMap.XMPPSERVERADDRESS;
            new Smart2Thread(str, to, getActivity(), phoneMac, handler,
                    dm, "querySmartLockStatus",new MinaHandler(this,this)).start();
        }
    }

    private void checkSmartLockBattery(final String mac){
        if(NetUtil.isNetConnect()){
            String str = "wan_phone%" + mac + "%" + pwdStr + "%" + "battery_req";
            String to = "xx@getZigbeeNodeBattery." + CommonMap.XMPPSERVERADDRESS;
            new Smart2Thread(str, to, getActivity(), phoneMac, handler,
                    dm, "getZigbeeNodeBattery",new MinaHandler(this,this)).start();
        }
    }

    private void checkSmartLockRecords(final String mac){
        if(NetUtil.isNetConnect()){
            // The records request is Base64 encoded behind a prefix and the reply decoded as
            // UTF-8; only replies ending in the records ack go on as 14877.
            String str = "wan_phone%" + mac + "%" + pwdStr + "%" + "0" + "%smartlock_records_req";
            String s = "querySmartLockRecords:";
            str = s + Base64Util.encode(str);
            try {
                MinaUtil.sendMsg(new MinaHandler(new MinaListener() {
                    @Override
                    public void receiveMsg(Object obj) {
                        try {
                            String result = new String(Base64Util.decode(obj.toString()),"utf-8");
                            if(result.endsWith("%smartlock_records_ack")){
                                Message message = handler.obtainMessage();
                                message.what = 14877;
                                message.obj = result + "";
                                handler.sendMessage(message);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },this,false),str,2L,2400L);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void jumpToSmartLockActivity(String nodeLongAddress){
        closeSuperProgressDialog();
        // The lock screen gets the gateway MAC, the node address from the last reply and the three
        // gathered values.
        Intent deviceControlIntent = new Intent(getActivity(),FoxSmartLockActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mac",currentOperatingDeviceMac);
        bundle.putString("nodeLongAddress",nodeLongAddress);
        bundle.putSerializable("records",smartLockRecordsList);
        bundle.putString("state",smartLockState);
        bundle.putString("battery",smartLockBattery);
        deviceControlIntent.putExtras(bundle);
        startActivity(deviceControlIntent);
    }

    private void showSuperProgressDialog(int timeout){
        // Replaces pDialog; on timeout it closes and shows a toast.
        pDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(), getResources().getString(R.string.waiting), getResources().getString(R.string.loading), timeout, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog superProgressDialog) {
                closeSuperProgressDialog();
                ToastUtils.showShort(getActivity(), getResources().getString(R.string.timeout));
            }
        });

    }

    private void closeSuperProgressDialog(){
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }

    public void emitDelete(RemoteControlModel mRemoteControlModel) {
        // Skips unknown remotes or devices, then sends a delete for the remote's port and name to
        // the device; types 5 and 11 send the history value instead. Exceptions are ignored.
        if (mRemoteControlModel == null) return;
        DeviceModel openDevice = null;
        openDevice = DeviceDao.getDeviceByMac(getActivity(), mRemoteControlModel.getMac());
        if (openDevice == null) return;
        try {
            String fromMac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase();
            String toMac = mRemoteControlModel.getMac() + "@" + CommonMap.XMPPSERVERADDRESS;
            String content = "wan_phone" + "%" + fromMac + "%" + openDevice.getPassword() +
                    "%operate#" + mRemoteControlModel.getPort() + "#delete#" + mRemoteControlModel.getDname() + "%uart";
            if (mRemoteControlModel.getType() == 5 || mRemoteControlModel.getType() == 11) {
                content = "wan_phone" + "%" + fromMac + "%" + openDevice.getPassword() +
                        "%operate#" + mRemoteControlModel.getPort() + "#delete#dsens#" + mRemoteControlModel.getHistory() + "%uart";
            }
            XMPPUtil.getInstance(getActivity()).sendEncodeMessage(toMac, content, getActivity(), new Handler(), fromMac, openDevice, "", new MinaHandler());
        } catch (Exception e) {

        }
    }

    private void initPopWin() {
        // Builds the overflow menu. Move and delete switch the grid into their mode, lock the
        // sliding menu and turn the header button into a finish button that leaves the mode.
        View popWinView = sfa.getLayoutInflater().inflate(R.layout.home_righttop_menu, null);// 加载菜单布局文件
        moveTv = (TextView) popWinView.findViewById(R.id.movetv);
        moveTv.setClickable(true);
        moveTv.setFocusable(true);
        moveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                isMoveOrDelete = true;
                mSlidingMenu.setTouchModeAbove(2);
                changeGridDragMode();
                commonheaderrightbtn2.setImageResource(R.drawable.nav_right_finish_white);
                commonheaderrightbtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        changeGridDragMode();
                        ((IndexGridAdapter) getIndexGridView().getAdapter()).notifyDataSetChanged();
                        mSlidingMenu.setTouchModeAbove(0);
                        setHeaderRightButton();
                        isMoveOrDelete = false;
                    }
                });
            }
        });

        delTv = (TextView) popWinView.findViewById(R.id.deltv);
        delTv.setClickable(true);
        delTv.setFocusable(true);
        delTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (pop.isShowing()) {
                    pop.dismiss();
                }
                isMoveOrDelete = true;
                mSlidingMenu.setTouchModeAbove(2);
                changeGridDeleteable(false);
                commonheaderrightbtn2.setImageResource(R.drawable.nav_right_finish_white);
                commonheaderrightbtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Finish leaves delete mode with fIsCancel false, so selected items are
                        // deleted.
                        changeGridDeleteable(false);
                        setHeaderRightButton();
                        isMoveOrDelete = false;
                        mSlidingMenu.setTouchModeAbove(0);
                    }
                });
            }
        });

        pop = new PopupWindow(popWinView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    /**
     * 根据status查查询它是否已经锁上
     * @param dm
     * @param location
     */
    private boolean isDeviceLock(DeviceModel dm,int location) {
        // Every branch leaves isLock false, so the method returns false; the relay branch still
        // reads and splits the status.
        boolean isLock = false;
        if ("relay".equals(relayOrUsb)) {
            String status = dm.getStatus();
            String[] statuss = status.split(",");
            if (statuss != null && statuss.length > 0) {
                isLock = false;
            } else {
                isLock = false;
            }
        } else {
            isLock = false;
        }
        return isLock;
    }

    // OperationThread sends commands to a device or light group over UDP, reads the replies,
    // updates the stored device state and opens the matching group screen.
    /**
     * Holds the command and target MAC for one device operation; title is set only by the
     * four-argument constructor, and type is empty unless that constructor sets it.
     */
    private class OperationThread extends Thread {
        /**
         * sendcmd follows the password in the sent message; dev_mac is a device MAC or, for
         * groups, a comma list.
         */
        String sendcmd;
        String type;
        String dev_mac;
        String host_ip;
        String title;

        boolean dev_isInet;

        @SuppressWarnings("unused")
        public OperationThread(String sendcmd, String dev_mac, String type, String title) {
            this.sendcmd = sendcmd;
            this.dev_mac = dev_mac;
            this.type = type;
            this.title = title;
        }

        public OperationThread(String sendcmd, String dev_mac) {
            this.sendcmd = sendcmd;
            this.dev_mac = dev_mac;
            this.type = "";
        }

        /**
         * Sends the command over UDP and waits up to 5000 ms per reply. Devices try the server
         * first, then the device's IP and port; groups broadcast on the LAN. Each phase gives up
         * after a third receive failure. The result updates the device or opens the group screen.
         */
        @Override
        public void run() {
            try {
                JniC jniC = new JniC();
                DeviceModel dbDeviceModel = null;
                if (!type.equals("klightgroup") && !type.equals("kbulbgroup")) {
                    dbDeviceModel = DeviceDao.getDeviceByMac(sfa, dev_mac);
                }
                String Ip = "";
                String pwd = "";
                String status = "";
                String port = "";
                if (type.equals("klightgroup") || type.equals("kbulbgroup")) {

                    String devMac = kLightGroupModel.getLightmacs();
                    String[] macs = devMac.split(",");
                    pwd = DeviceDao.getDeviceByMac(sfa, macs[0]).getPassword();
                } else {
                    // Non-group devices must exist in the database.
                    Ip = dbDeviceModel.getIp();
                    pwd = dbDeviceModel.getPassword();
                }
                // An empty password falls back to pwdStr.
                if (pwd == null || pwd.equals("")) {
                    pwd = pwdStr;
                    if (dbDeviceModel != null) {
                        dbDeviceModel.setPassword(pwdStr);
                    }
                }

                if (dbDeviceModel != null) {
                    status = dbDeviceModel.getStatus();
                    port = dbDeviceModel.getPort();
                }
                int udpTimeOutNum = 5000;
                cmdSocket = new DatagramSocket();
                cmdSocket.setSoTimeout(udpTimeOutNum);
                DatagramPacket datagramPacket;
                boolean flagSendAndRecv = false;
                //获取wifi开关灯状态信息
                String sendStr = null;
                int ioExceptionCount = 0;
                String st = "open";
                String light = "6500";
                String lum = "50";
                String mode = "0";
                if (!type.equals("klightgroup") && !type.equals("kbulbgroup")) {
                    try {
                        // A failed host lookup is printed.
                        host_ip = InetAddress.getByName(CommonMap.address("cmd-server.example")).getHostAddress();

                    } catch (UnknownHostException e1) {
                        e1.printStackTrace();
                    }
                    while (!flagSendAndRecv) {
                        try {
                            DatagramPacket datagramPacket1;
                            InetAddress adds1 = InetAddress.getByName(host_ip);
                            sendStr = "wan_phone%" + dev_mac + "%" + pwd + "%" + sendcmd;
                            byte[] datebyte = jniC.PackageSendData(sendStr, sendStr.length());
                            datagramPacket1 = new DatagramPacket(datebyte, datebyte.length, adds1, 45398);
                            cmdSocket.send(datagramPacket1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        byte[] receMsgBytes = new byte[1024];
                        datagramPacket = new DatagramPacket(receMsgBytes, receMsgBytes.length);

                        try {
                            cmdSocket.receive(datagramPacket);
                            String receMsgByteStr = jniC.AnalyzeRecvData(receMsgBytes, datagramPacket.getLength());
                            String[] str_array = receMsgByteStr.split("%");
                            // A reply needs a fifth field equal to rack; its fourth field is the
                            // state. Example "wan_phone%m%p%open%rack" gives open.
                            if (str_array[4].equals("rack")) {
                                status = str_array[3];
                                flagSendAndRecv = true;
                            }
                        } catch (IOException e) {
                            ioExceptionCount++;
                            if (ioExceptionCount > 2) {
                                break;
                            }
                        }

                    }

                } else {
                    while (!flagSendAndRecv) {
                        if (dev_mac.endsWith(",")) {
                            dev_mac = dev_mac.substring(0, dev_mac.length() - 1);
                        }
                        // Without Wi-Fi the group check stops with a toast.
                        if (NetUtil.isWifiConnected(sfa.getApplicationContext())) {
                            String getAdds = CommonMap.address("255.255.255.255");
                            // Direct mode uses a fixed address instead of broadcast.
                            if (DataUtil.isMiniDirect(sfa)) {
                                getAdds = CommonMap.address("192.168.145.253");
                            }
                            try {
                                InetAddress adds = InetAddress.getByName(getAdds);
                                sendStr = "lan_phone" + "%" + dev_mac.split(",")[0] + "%" + pwd + "%" + sendcmd;
                                byte[] datebyte = jniC.PackageSendData(sendStr, sendStr.length());
                                datagramPacket = new DatagramPacket(datebyte, datebyte.length, adds, 27431);
                                cmdSocket.send(datagramPacket);
                            } catch (IOException e) {
                                ioExceptionCount++;
                                if (ioExceptionCount > 2) {
                                    dev_isInet = true;
                                    flagSendAndRecv = true;
                                    cmdSocket.close();
                                    break;
                                }
                                e.printStackTrace();
                            }
                            try {

                                byte[] receMsgBytesInet = new byte[1024];
                                DatagramPacket recivePacket = new DatagramPacket(receMsgBytesInet, receMsgBytesInet.length);
                                cmdSocket.receive(recivePacket);
                                String receMsgByteStr = jniC.AnalyzeRecvData(receMsgBytesInet, recivePacket.getLength());
                                String[] str_array = receMsgByteStr.split("%");
                                // Messages starting with lan_phone are ignored; any other reply
                                // ends the loop.
                                if (str_array[0].equals("lan_phone")) {
                                    //不做处理，这是硬件直接发送过来的，格式与包含UniCmd的不一样。
                                } else {
                                    if (str_array.length > 3) {
                                        // The ack word itself becomes status, later compared with
                                        // klack or kback.
                                        if (str_array.length > 4 && str_array[4].equals("klack")) {
                                            status = str_array[4];
                                            flagSendAndRecv = true;
                                        } else if (str_array.length > 4 && str_array[4].equals("kback")) {
                                            status = str_array[4];
                                            flagSendAndRecv = true;
                                        }

                                        if (type.equals("kbulbgroup")) {
                                            if ("retry".equals(str_array[3])) {
                                                sfa.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(sfa, getResources().getString(R.string.device_has_been_reset_248), Toast.LENGTH_SHORT).show();
                                                        if (klightmyDialog != null) {
                                                            klightmyDialog.dismiss();
                                                        }
                                                    }
                                                });
                                                return;
                                            } else {
                                                // kbulb state is st#ctp,lum,mode&...; e.g.
                                                // open#6500,50,0 gives open, 6500, 50 and 0, the
                                                // same values used as defaults.
                                                String[] kbulbStatuss = str_array[3].split("#");
                                                if (kbulbStatuss.length > 1) {
                                                    st = kbulbStatuss[0];
                                                    String[] lightSettings = kbulbStatuss[1].split("&");
                                                    light = lightSettings[0].split(",")[0];
                                                    lum = lightSettings[0].split(",")[1];
                                                    mode = lightSettings[0].split(",")[2];
                                                }
                                            }
                                        }
                                    }
                                    sfa.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (klightmyDialog != null) {
                                                klightmyDialog.dismiss();
                                            }

                                        }
                                    });
                                    flagSendAndRecv = true;
                                    cmdSocket.close();
                                }
                            } catch (IOException e) {
                                ioExceptionCount++;
                                if (ioExceptionCount > 2) {
                                    dev_isInet = true;
                                    flagSendAndRecv = true;
                                    cmdSocket.close();
                                    break;
                                }
                            }
                        } else {
                            sfa.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(sfa, "" + getResources().getString(R.string.kli_timeout), Toast.LENGTH_SHORT).show();
                                    if (klightmyDialog != null) {
                                        klightmyDialog.dismiss();
                                    }
                                }
                            });
                            return;
                        }
                    }

                }
                //内网方式
                dev_isInet = false;
                // The LAN phase runs only when the first phase ended without a reply.
                ioExceptionCount = 0;
                while (!flagSendAndRecv) {
                    try {
                        InetAddress adds = InetAddress.getByName(Ip);
                        sendStr = "lan_phone" + "%" + dev_mac + "%" + pwd + "%" + sendcmd;
                        byte[] datebyte = jniC.PackageSendData(sendStr, sendStr.length());
                        datagramPacket = new DatagramPacket(datebyte, datebyte.length, adds, Integer.valueOf(port));
                        cmdSocket.send(datagramPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        byte[] receMsgBytes = new byte[1024];
                        DatagramPacket receivePacket = new DatagramPacket(receMsgBytes, receMsgBytes.length);
                        cmdSocket.receive(receivePacket);
                        String receMsgByteStr = jniC.AnalyzeRecvData(receMsgBytes, receivePacket.getLength());
                        String[] str_array = receMsgByteStr.split("%");
                        if (str_array.length > 3) {
                            if (str_array[4].equals("rack")) {
                                status = str_array[3];
                                flagSendAndRecv = true;
                            }

                        }
                    } catch (IOException e) {
                        ioExceptionCount++;
                        if (ioExceptionCount > 2) {
                            dev_isInet = true;
                            break;
                        }
                    }
                }
                // retry posts code 4 for a password prompt.
                if (status.equals("retry")) {

                    Message message = new Message();
                    message.what = 4;
                    message.obj = dbDeviceModel;
                    handler.sendMessage(message);
                    return;
                }
                if (dbDeviceModel != null) {
                    dbDeviceModel.setStatus(status);
                    // Open devices are marked online and posted as code 1; other states are stored
                    // offline.
                    if (flagSendAndRecv) {
                        if (status.equals("open")) {
                            dbDeviceModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                            Message message = new Message();
                            message.what = 1;
                            message.obj = dbDeviceModel;
                            handler.sendMessage(message);
                        } else {
                            dbDeviceModel.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                        }
                        dbDeviceModel.setStatus(status);
                        dbDeviceModel.setFlag("old");
                    } else {
                        dbDeviceModel.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                        dbDeviceModel.setFlag("off");
                        dbDeviceModel.setStatus(status);
                    }
                    DeviceDao.updateDevice(sfa, dbDeviceModel);
                }
                // A klack status opens the group screen with group id and MACs; kback opens the
                // kbulb group screen with the parsed light values.
                if (type.equals("klightgroup") && (status != null && "klack".equals(status))) {
                    ShortCutModel shortCutModel = ShortcutDao.getShortcutByGroupid(sfa, Integer.parseInt(klightGroupId));
                    if (shortCutModel != null) {
                        shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                        ShortcutDao.updateShortcut(sfa, shortCutModel);
                    }
                    Intent intent = new Intent(sfa, KlightGroupActivity.class);
                    intent.putExtra("groupMac", klightGroupMac);
                    intent.putExtra("groupId", klightGroupId);
                    sfa.startActivity(intent);
                } else if (type.equals("kbulbgroup") && (status != null && "kback".equals(status))) {
                    ShortCutModel shortCutModel = ShortcutDao.getKBulbGroupShortcutByGroupid(sfa, Integer.parseInt(klightGroupId));
                    if (shortCutModel != null) {
                        shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                        ShortcutDao.updateShortcut(sfa, shortCutModel);
                    }
                    Intent intent = new Intent(sfa, K2LightGroupActivity.class);
                    intent.putExtra("groupMac", klightGroupMac);
                    intent.putExtra("groupId", klightGroupId);
                    intent.putExtra("status", st);
                    intent.putExtra("ctp", light);
                    intent.putExtra("lum", lum);
                    intent.putExtra("mode", mode);
                    sfa.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cmdSocket != null) {
                    cmdSocket.close();
                }
            }
        }
    }
    /**
     * Synchronized since the stop-timer thread and handleMessage both cancel.
     */
    private synchronized void cancelYogurtTimer() {
        if ( yogurtTimer != null ) {
            yogurtTimer.cancel();
            yogurtTimer = null;
        }
    }

    /**
     * Opens a node screen with field 1 as the node address and field 3 as the result; replies with
     * fewer than four fields are ignored. Example: "x%L1%p%open" gives L1 and open.
     */
    private void startNodeActivity(String result, Class<?> cls) {
        String[] temp = result.split("%");
        if (temp.length > 3) {
            result = temp[3];
            Intent intent = new Intent(getActivity(), cls);
            Bundle extras = new Bundle();
            extras.putString("mac", currentOperatingDeviceMac);
            extras.putString("nodeLongAddress", temp[1]);
            extras.putString("result", result);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * SDK callbacks with no action here.
     */
    @Override
    public void onDeviceListChanged() {

    }

    @Override
    public void onDeviceRemovedSuccess() {

    }

    @Override
    public void onDeviceRemovedFailed(Integer errCode) {

    }



    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {

    }

    @Override
    public void onLanDeviceListChanged() {

    }

    @Override
    public void onAPDeviceListChanged() {

    }

    /**
     * Gesture callbacks other than onFling do nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Joins the device's access point and, once connected with an IP, posts the device as code 2.
     */
    private class DirectConnectThread extends Thread{
        String ssidStr;
        String deviceMac;

        boolean backOk;
        boolean configBack;

        int number;

        DirectConnectThread(String ssidStr, String deviceMac){
            this.ssidStr=ssidStr;
            this.deviceMac=deviceMac;
        }

        @Override
        public void run() {
            // Wi-Fi is turned on and given a second before the network is added.
            wifiAdmin.openWifi();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            backOk = false;
            wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssidStr, "", 1, 0));
            ConnectivityManager connectivityManager = (ConnectivityManager) sfa.getSystemService(Context.CONNECTIVITY_SERVICE);
            number = 0;

            try {
                Thread.sleep(1000);
                // configBack ends the thread early at each check.
                if (configBack) {
                    backOk = true;
                    return;
                }
                Thread.sleep(1000);
                if (configBack) {
                    backOk = true;
                    return;
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            while (true) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State state = networkInfo.getState();
                // A disconnected state re-adds the network.
                if (state == null || "disconnected".equals(state.toString()) || "DISCONNECTED".equals(state.toString())) {
                    wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssidStr, "", 1, 1));
                }
                wifiAdmin.updateWifi();
                String ssid = wifiAdmin.getSSID();
                int i = 0;
                // Waits up to about 21 seconds for any SSID; giving up returns without posting.
                while (ssid == null || ssid.equals("")) {
                    wifiAdmin.updateWifi();
                    ssid = wifiAdmin.getSSID();
                    if (configBack) {
                        return;
                    }
                    if (i > 20) {
                        Message message1 = new Message();
                        message1.obj = "deviceTimeOut";
                        backOk = true;
                        return;
                    }
                    try {
                        Thread.sleep(1000);
                        i++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Connected to the device's SSID: waits for a non-zero IP, then marks the device
                // online and open.
                if (NetworkInfo.State.CONNECTED == state && ssid.equals(ssidStr)) {
                    wifiAdmin.updateWifi();
                    String ipAddr = DataUtil.intToIp255(wifiAdmin.getIPAddress());
                    while (ipAddr == null || ipAddr.equals("0.0.0.0")) {
                        wifiAdmin.updateWifi();
                        ipAddr = DataUtil.intToIp255(wifiAdmin.getIPAddress());
                        if (configBack) {
                            backOk = true;
                            return;
                        }
                    }
                    DeviceModel deviceModel = DeviceDao.getDeviceByMac(sfa, deviceMac);
                    deviceModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                    deviceModel.setStatus("open");
                    deviceModel.setFlag("old");
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = deviceModel;
                    handler.sendMessage(msg);
                    return;
                }
                try {
                    Thread.sleep(1000);
                    if (configBack) {
                        backOk = true;
                        return;
                    }
                    number += 1;
                    // After 20 rounds the thread returns without posting; every third round
                    // re-adds the network.
                    if (number == 20) {
                        Message message = new Message();
                        message.obj = "timeout";
                        backOk = true;
                        return;
                    }
                    if (number % 3 == 0) {
                        wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssidStr, "", 1, 0));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes the wait dialog and shows the download prompt, built once and not cancelable;
     * download opens a browser.
     */
    private void showDownloadSmartKDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        if (mDownloadDialog == null) {
            mDownloadDialog = new AlertDialog.Builder(getContext())
                    .setMessage("当前设备固件（v1.1.9）仅支持在新版app使用")
                    .setCancelable(false)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse("http://download.example/");
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    })
                    .create();
        }
        if (!mDownloadDialog.isShowing()) {
            mDownloadDialog.show();
        }
    }

}
