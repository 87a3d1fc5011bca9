package com.brilavel.smartknorns.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.AddNewDeviceActivity;
import com.brilavel.smartknorns.activity.ProfileDetailActivity;
import com.brilavel.smartknorns.activity.home.HomeLabelManagementActivity;
import com.brilavel.smartknorns.adapter.IndexGridAdapter;
import com.brilavel.smartknorns.adapter.ListViewSlideAdapter;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.synchronization.UploadUtil;
import com.brilavel.smartknorns.component.IndexGridView;
import com.brilavel.smartknorns.component.slidingMenu.SlidingMenu;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.LabelDeviceOrderDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.AdvertisementModel;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.LabelDeviceOrderModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.AddFoxNodeEvent;
import com.brilavel.smartknorns.event.AddToShortcutEvent;
import com.brilavel.smartknorns.event.HomeProgressBarEvent;
import com.brilavel.smartknorns.event.HuaweiTokenEvent;
import com.brilavel.smartknorns.event.KCameraIconClickEvent;
import com.brilavel.smartknorns.push.api.PushApiOperation;
import com.brilavel.smartknorns.push.api.model.RequestPush;
import com.brilavel.smartknorns.push.api.model.ResponsePush;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import rx.Observer;

/**
 * Home screen fragment showing the device shortcut grid, the label side menu and the add/overflow
 * header buttons. The static indexfragment points at the last created instance.
 */
public class HomeDeviceFragment extends SuperBaseFragment implements GestureDetector.OnGestureListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener, MinaSSLReceiveListener, MinaListener, MinaResponseTimeOutListener, OnFunDeviceListener {
    public static HomeDeviceFragment indexfragment;

    public ProgressBar progressbar;
    private List<Map<String, Object>> dataSourceList = new ArrayList<>();
    private MainActivity sfa;
    private IndexGridAdapter mDragAdapter;
    private IndexGridView indexGridView;
    private GestureDetector mGestureDetector;
    private Handler handler;
    private boolean canLongClick;
    private int mScreenWidth;
    private int mscreenHeight;
    private WifiAdmin wifiAdmin;
    private boolean isLogin;

    private boolean hasLoadData = false;

    private SlidingMenu mSlidingMenu;
    private ListView menuList;
    private ListViewSlideAdapter listViewSlideAdapter;
    private RelativeLayout all_device;
    private TextView deviceCount;
    private TextView label_update;
    private MinaHandler minaHandler;
    private DeviceLabelModel deviceLabelModel = null;

    private PopupWindow pop;
    private List<DeviceLabelModel> labels;
    private String label_saveTime;
    private RelativeLayout parentRL;

    ImageView no_device;

    private HashMap<String, Object> mAdShortcutMap;
    private AdvertisementModel mAdvertisementModel;
    private boolean hasAdShortCut;
    private String selectAdShortcut = "0";
    private boolean isPause = false;
    private FinalDb db;

    /**
     * Rebuilds dataSourceList from the database for either all shortcuts or the saved label. Any
     * exception is printed and swallowed, so a failure leaves the list partly filled.
     */
    private void loadData() {
        try {
            if (dataSourceList != null) {
                dataSourceList.clear();
                // Clears the list that the grid adapter holds, so rows are never duplicated across
                // reloads; stale shortcuts are purged before the reload.
                ShortcutDao.deleteErrShortcut(sfa);
            }

            String labelSaveTime = LocalInfoUtil.getValueFromSP(sfa, "HomeDeviceLabelActivity", "save_labelTime");
            // A saved label time of null, "" or "0" means "all devices"; "0" is what the
            // all-devices menu entry stores.
            if (labelSaveTime != null && !"".equals(labelSaveTime) && !"0".equals(labelSaveTime)) {
                label_saveTime = labelSaveTime;
                deviceLabelModel = DeviceLabelDao.getDeviceLabelBySaveTimer(sfa, labelSaveTime);
                // A saved label that no longer exists in the database falls back to showing all
                // shortcuts.
                if (deviceLabelModel == null) {
                    label_saveTime = "";
                }
            } else {
                label_saveTime = "";
            }

            List<ShortCutModel> mList = new ArrayList<>();
            // An empty label_saveTime selects the all-shortcuts branch; the label branch below
            // relies on deviceLabelModel being non-null.
            if ("".equals(label_saveTime) || label_saveTime == null) {
                if( NetUtil.isNetConnect() || !isPause)  commonheadertitle.setText(sfa.getResources().getString(R.string.home_device_all));
                mList = ShortcutDao.getAllShortcut(sfa);
                no_device.setImageResource(R.drawable.no_device);
            } else {
                if(NetUtil.isNetConnect()) commonheadertitle.setText(deviceLabelModel.getTitle());
                List<LabelDeviceOrderModel> labelDeviceOrderModels = LabelDeviceOrderDao.findAllByDevideLabelId(sfa, label_saveTime);
                // A null order list returns early, leaving the grid empty and the no-device image
                // untouched.
                if (labelDeviceOrderModels == null) return;
                for (LabelDeviceOrderModel model : labelDeviceOrderModels) {
                    // label_mac is a '#'-separated key of five fields
                    String label_mac = model.getLabel_mac();
                    // Fields 0 to 3 are passed as strings with spaces removed and field 4 is
                    // parsed as an int. A key with fewer than five fields or a non-numeric fifth
                    // field throws and ends the whole reload in the catch.
                    ShortCutModel shortcut = ShortcutDao.getShortCutModel(sfa, "" + label_mac.split("#")[0].replace(" ", ""), "" + label_mac.split("#")[1].replace(" ", ""), "" + label_mac.split("#")[2].replace(" ", ""), "" + label_mac.split("#")[3].replace(" ", ""), Integer.parseInt(label_mac.split("#")[4].replace(" ", "")));
                    // shortcuts of version 3xx are looked up by their control id
                    if (model.getShortcut_version() >= 300 && model.getShortcut_version() < 400) {
                        // For versions 300 to 399 the lookup by the five fields is replaced, with
                        // field 4 used as the control id.
                        shortcut = ShortcutDao.getShortCutModelByControlId(sfa, Integer.parseInt(label_mac.split("#")[4].replace(" ", "")));
                    }
                    if (shortcut != null) {
                        mList.add(shortcut);
                    }
                }
                no_device.setImageResource(R.drawable.no_device_label);
            }
            // Shows the empty placeholder when no shortcut resolved, even if the label itself has
            // entries.
            isShowNoDevice(mList);
            if (mList == null) return;

            ArrayList<RequestPush.Device> devices = new ArrayList<>();
            for (ShortCutModel shortcut : mList) {
                // Only authorised devices and their nodes are collected for push registration;
                // entries with an empty mac are dropped.
                if ("device".equals(shortcut.getShortcutType()) || "kcamera".equals(shortcut.getShortcutType())) {
                    DeviceModel deviceModel = DeviceDao.getDeviceByMac(getContext(), shortcut.getDeviceMac());
                    if (deviceModel != null && "y".equals(deviceModel.getIsAuth())) {
                        if (!hasLoadData) {
                            // Logged only on the first load, before hasLoadData is set further
                            // down.
                            Log.d("KonKeMainActivity", "deviceName = " + shortcut.getTitle() + " deviceMac = " + shortcut.getDeviceMac() + " deviceType = " + shortcut.getShortcutType() + " plugMac = " + shortcut.getPluginMac());
                        }
                        RequestPush.Device device = new RequestPush.Device();
                        device.deviceMac = shortcut.getDeviceMac();
                        device.deviceName = shortcut.getTitle();
                        if (!TextUtils.isEmpty(device.deviceMac)) {
                            devices.add(device);
                        }

                        List<DeviceNodeModel> nodeModels = DeviceNodeDao.findDeviceNodeByMac(getContext(), shortcut.getDeviceMac());
                        // Assumes findDeviceNodeByMac returns a list, possibly empty, never null.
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

                // Types starting with "shortCut_" are split on "_", reading index 2 as the channel
                // number and index 3 as "usb" or relay. Example: "shortCut_x_2_usb" gives the
                // title key "usb2" and the USB state. Fewer than four parts throws.
                if (shortcut.getShortcutType().startsWith("shortCut_")) {
                    DeviceModel devicemodel = DeviceDao.getDeviceByMac(sfa, shortcut.getDeviceMac());
                    // A sub-channel shortcut whose parent device is gone is left out of the grid
                    // entirely.
                    if (devicemodel == null) {
                        continue;
                    }
                    // A directly reachable device is always shown as online (int 1); otherwise the
                    // stored online flag is used as a string.
                    if (DataUtil.isDirect(sfa, shortcut.getDeviceMac())) {
                        map.put("isOnline", 1);
                    } else {
                        map.put("isOnline", "" + devicemodel.getIsOnline());
                    }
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

                // RemoteControl shortcuts are hidden while their isOn is "off"; every other type
                // is always added.
                if (!shortcut.getShortcutType().contains("RemoteControl") || !shortcut.getIsOn().equals("off")) {
                    dataSourceList.add(map);
                }

            }

            // Push registration runs once per fragment instance with the devices gathered on the
            // first load; later reloads do not re-register. The callbacks ignore all results.
            if (!hasLoadData) {
                hasLoadData = true;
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

            // The ad tile is appended last and only in the all-devices view, and only while no
            // download is running. Its fixed id "999999999" keeps it apart from database ids.
            if (("".equals(label_saveTime) || label_saveTime == null) && hasAdShortCut && mAdvertisementModel != null &&!UploadUtil.isDownLoad) {
                mAdShortcutMap = new HashMap<>();
                mAdShortcutMap.put("shortcutType", "ad");
                mAdShortcutMap.put("item_text", mAdvertisementModel.getDeviceiconname());
                mAdShortcutMap.put("id", "999999999");
                mAdShortcutMap.put("isselected", selectAdShortcut);
                dataSourceList.add(mAdShortcutMap);
            }

            // Stores the shown tile count back on the label, so the label count equals the visible
            // grid size, ad excluded because the ad is only added for all devices.
            if (labelSaveTime != null && !"".equals(labelSaveTime) && !"0".equals(labelSaveTime) ) {

                if(deviceLabelModel !=null ) {
                    deviceLabelModel.setCount(dataSourceList.size());
                    DeviceLabelDao.updateDeviceLabel(sfa, deviceLabelModel);
                }
            }

            // The login flag is consumed once: the first load after login clears it in memory and
            // in "userInfo".
            if (isLogin) {
                isLogin = false;
                sp.edit().putBoolean("ISLOGIN", false).commit();
            }
        } catch (Exception e) {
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
     * Gives a timed fake progress of 20, 40, 70, 80 and 90 over four seconds. It never reaches 100
     * or hides the bar, and the posted steps run even if the bar is hidden meanwhile.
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
        // Registers this fragment on EventBus by method name for each event; onHuaweiTokenGet
        // handles HuaweiTokenEvent.
        EventBus.getDefault().register(this, "AddToShortcutEvent", AddToShortcutEvent.class);
        EventBus.getDefault().register(this, "AddFoxNodeEvent", AddFoxNodeEvent.class);
        EventBus.getDefault().register(this, "HomeProgressBarEvent", HomeProgressBarEvent.class);
        EventBus.getDefault().register(this, "KCameraIconClickEvent", KCameraIconClickEvent.class);
        EventBus.getDefault().register(this, "onHuaweiTokenGet", HuaweiTokenEvent.class);
        db = FinalDb.create(getActivity());
        // Set before any loading so other components can reach the current home fragment.
        indexfragment = this;
        mGestureDetector = new GestureDetector(getActivity(), this);
        minaHandler = new MinaHandler(this, this);
        sharep = getActivity().getSharedPreferences("KSmartLoginInfo", 0);
        isLogin = sharep.getBoolean("ISLOGIN", false);
        sp = getActivity().getSharedPreferences("userInfo", 0);
        canLongClick = true;
        handler = new Handler(this);
        sfa = (MainActivity) getActivity();
        wifiAdmin = new WifiAdmin(sfa);
        // The view is inflated with attachToRoot false; the parent check below detaches it if it
        // already has a parent.
        rootView = inflater.inflate(R.layout.index_fragment, group, false);
        ButterKnife.inject(this, rootView);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        parentRL = (RelativeLayout) rootView.findViewById(R.id.parentRL);
        // The popup must exist before the overflow button handler uses pop.
        initAddDevicePopWin();
        initView();
        initCommonHeader();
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
                    // Division binds to the dimension only: the offset is the screen width minus
                    // half the submenu width. Example: 1080 px wide with a 400 px menu gives 880.
                    int xOffset = metrics.widthPixels - (int) getResources().getDimension(R.dimen.scene_control_submenu_width) / 2;
                    mScreenWidth = metrics.widthPixels;
                    mscreenHeight = metrics.heightPixels;
                    pop.showAsDropDown(commonheaderrightbtn2, xOffset, (int) getResources().getDimension(R.dimen.scene_index_submenu_y));
                }
            }
        });
        // The adapter shares dataSourceList, so loadData must mutate this list in place rather
        // than replace it.
        mDragAdapter = new IndexGridAdapter(sfa, dataSourceList);
        indexGridView.setAdapter(mDragAdapter);
        FunSupport.getInstance().registerOnFunDeviceListener(this);
        labels = new ArrayList<>();
        // The sliding menu is created once per fragment instance and reused if the view is
        // recreated; its content view is rebuilt every time.
        if (mSlidingMenu == null) {
            initSlidingMenu();
        }
        initSlidingMenuView();
        // getData runs after the adapter and menu exist, since loading fills both.
        getData();
        getHomeBannerAd();
        return rootView;
    }

    private void isShowNoDevice(List<ShortCutModel> mList) {
        if(mList == null || mList.size() == 0 ) {
            no_device.setVisibility(View.VISIBLE);
        }
        else {
            no_device.setVisibility(View.GONE);
        }
    }

    private UserModel userModel;
    private TextView user_name;
    private ImageButton photo;
    private SharedPreferences sharep;
    private SharedPreferences sp;
    /**
     * Builds the side menu: the user header, the label list and the all-devices, label-edit and
     * avatar actions. Selecting a label or all devices persists the choice under save_labelTime,
     * which loadData reads.
     */
    private void initSlidingMenuView() {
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
                // The index comes from the list view and is used directly on labels, so labels
                // must stay in step with listViewSlideAdapter.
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
        mSlidingMenu = new SlidingMenu(sfa);
        mSlidingMenu.setMode(0);
        mSlidingMenu.setTouchModeAbove(0);
        mSlidingMenu.setTouchModeBehind(0);

        mSlidingMenu.setShadowDrawable(xm.com.xmuilibrary.R.color.black);
        mSlidingMenu.setShadowWidth(10);
        // The menu leaves 30% of the screen width of content visible when open. Example: 1080 px
        // gives a 324 px offset.
        mSlidingMenu.setBehindOffset((int)(0.3 * ScreenUtil.getScreenWidth(sfa)));
        mSlidingMenu.setFadeEnabled(true);
        mSlidingMenu.setFadeDegree(0.4f);
        mSlidingMenu.attachToActivity(sfa, 1);
        mSlidingMenu.setOnScrollDistanceListener(new SlidingMenu.OnScrollDistanceListener() {
            @Override
            public void onPageScrolled(float distanceToScreen, int offset) {
                // Hides the camera overlay while the menu is partly open and shows it again only
                // when fully closed, and only while the activity reports itself visible.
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

}
