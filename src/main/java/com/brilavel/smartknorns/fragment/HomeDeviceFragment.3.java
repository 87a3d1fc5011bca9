package com.brilavel.smartknorns.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.WebActivity;
import com.brilavel.smartknorns.adapter.IndexGridAdapter;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DensityUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.component.IndexGridView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.slidingMenu.SlidingMenu;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.AdvertisementModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.AddFoxNodeEvent;
import com.brilavel.smartknorns.event.AddToShortcutEvent;
import com.brilavel.smartknorns.event.HomeProgressBarEvent;
import com.brilavel.smartknorns.event.PhoneOnlineStateEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.OnFunDeviceListener;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeDeviceFragment extends SuperBaseFragment implements GestureDetector.OnGestureListener,
        Handler.Callback, SwipeRefreshLayout.OnRefreshListener,
        MinaSSLReceiveListener, MinaListener, MinaResponseTimeOutListener, OnFunDeviceListener {
    private SwipeRefreshLayout mSwipeLayout;
    private boolean refreshAble = true;
    private List<Map<String, Object>> dataSourceList = new ArrayList<Map<String, Object>>();
    private IndexGridAdapter mDragAdapter;
    private IndexGridView indexGridView;
    public ProgressBar progressbar;
    private PopupWindow addDeviceWin;
    private SuperProgressDialog myDialog;
    private AdvertisementModel mAdvertisementModel;
    private Handler mHandler;
    private MinaHandler minaHandler;
    private boolean isPause = false;
    RelativeLayout ad_frame;
    private boolean isFoxRefrash;
    private SlidingMenu mSlidingMenu;

    private String currentOperatingDeviceMac;
    private DeviceModel dm;

    private String currentClickCameraSN = null;
    private boolean hasAdShortCut;

    private View fV;
    private int longClickIndex;
    private boolean isMoveOrDelete;
    private boolean canLongClick;
    private boolean isLongclick;
    private String mulType;
    private Handler handler;
    private MainActivity sfa;

    private String relayOrUsb;

    private ImageButton tempcreditbar;
    KLightGroupModel kLightGroupModel;
    private AdapterView.OnItemLongClickListener gridLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id) {

            // 当前状态是否可以进行长按操作
            if (!canLongClick) {
                // Returning true consumes the press, so no normal click follows while long clicks
                // are disabled.
                return true;
            }
            fV = view;

            // 记录长按位置
            longClickIndex = position;

            // 获取点击图标的类型
            Map<String, Object> item = dataSourceList.get(position);
            // A tile without a shortcutType entry makes toString throw, so every item in
            // dataSourceList is expected to carry this key.
            String shortcutType = item.get("shortcutType").toString();

            // The ad tile is only skipped while hasAdShortCut is true; after cancelShortCutAd it
            // falls through and is treated as an ordinary type.
            if (hasAdShortCut && "ad".equals(shortcutType)) {
                // 广告快捷键不能长按
                return false;
            }

            if (shortcutType.startsWith("shortCut_")) {
                // Shortcut types are split on "_" and read at index 2 (the channel passed to
                // doLongClick) and index 3 (relay or usb); a type with fewer than four parts
                // throws ArrayIndexOutOfBoundsException.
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
                // Builds the id from "" plus the map value so a null or numeric relatedid becomes
                // a string first; a missing or non-numeric value makes parseInt throw
                // NumberFormatException.
                int id1 = Integer.parseInt(""
                        + item.get("relatedid"));
                isLongclick = true;
                if (!shortcutType.equals("klightgroup") && !shortcutType.equals("kbulbgroup")) {
                    dm = DeviceDao.getDeviceById(sfa, id1);
                    if (dm != null) {
                        // Plain device tiles of these versions take no long-press menu and the
                        // press is consumed here; the same versions still go through when reached
                        // as a multi-channel shortcut or a fox module.
                        if ((dm.getVersion() == 6 || dm.getVersion() == 70 || dm.getVersion() == 7 || dm.getVersion() == 8 || dm.getVersion() == 9 || dm.getVersion() == 61 || dm.getVersion() == 62 || dm.getVersion() == 71 ||
                                  dm.getVersion() == 72) && !shortcutType.startsWith("shortCut_") && !shortcutType.equals("fox_nl_module")) {
                            return true;
                        }
                    }

                    // The dialog gives up after 5000 ms and only shows a toast; it does not cancel
                    // the pending request.
                    myDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(),
                            getResources().getString(R.string.title_alert),
                            getActivity().getResources().getString(R.string.loading), 5000,
                            new SuperProgressDialog.OnTimeOutListener() {

                                @Override
                                public void onTimeOut(SuperProgressDialog dialog) {
                                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                                }
                            });

                    // The device is marked "old" before any branch below, so the flag changes even
                    // when the press ends in the local path.
                    DeviceDao.updateDeviceFlagByDeviceId(sfa, id1, "old");
                    // If no device was found for id1, dm is null here and getMac throws, because
                    // the check above only skips the version test.
                    final String mac = dm.getMac();
                    currentOperatingDeviceMac = mac;
                    final String xmppserverip = CommonMap.XMPPSERVERADDRESS;
                    final String username = userid;
                    // Direct (local) devices, no network, or version 1 devices handle the long
                    // press at once; only the remaining devices go through checkDeviceAuth with
                    // the MAC looked up again.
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
                    kLightGroupModel = KLightGroupDao.getDeviceById(sfa, id1);
                    // Light and bulb groups skip the device lookup and the dialog; the shortcut
                    // type itself is passed as the second argument.
                    doLongClick(0, shortcutType);
                }

            }

            return true;
        }

    };

    public void cancelAdvertisement() {
        ad_frame.setVisibility(View.GONE);
        // Saves the ad start time so the banner stays hidden until that value is reached;
        // mAdvertisementModel must be set before this is called.
        LocalInfoUtil.saveValue(sfa, "konke_ad", "home_banner_ad_time",
                mAdvertisementModel.getDeviceadstarttime());
    }


    @Override
    public void onDestroy() {

        if (this.mHandler != null) {

            // Passing null clears every pending message and runnable, so nothing posted earlier
            // runs against a destroyed fragment.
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
        isPause = true;
        // onPause时，滑动界面失去监听
        if (mSlidingMenu != null) {
            // Mode 2 makes the sliding menu ignore swipes while the fragment is paused.
            mSlidingMenu.setTouchModeAbove(2);
        }
        // onPause时，注销事件监听
        EventBus.getDefault().unregister(this, XmppConnectionEvent.class);
        EventBus.getDefault().unregister(this, PhoneOnlineStateEvent.class);
    }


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
        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        View view = mLayoutInflater.inflate(R.layout.adddevice_popwin, null);
        addDeviceWin = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // A background drawable is set so the popup dismisses on outside touch, which only works
        // when a background exists.
        addDeviceWin.setBackgroundDrawable(new BitmapDrawable());
        addDeviceWin.setOutsideTouchable(true);
        addDeviceWin.setFocusable(true);

    }

    public void refreshGrid() {
        // Waits 100 ms and then sends message 6 through the same handler, so the grid refresh runs
        // after pending UI work; handler is null after onDestroy and would throw.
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
        // While refreshAble is false the grid keeps its current data and the reload is skipped.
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
        // Shortcut events are ignored during move or delete so the grid is not rebuilt under the
        // drag.
        if (isMoveOrDelete) {
            return;
        }

        if (event.type != null && "add_plc".equals(event.type)) {

            String mac = event.mac;
            String pwd = event.pwd;
            String xmppserverip = mac + "@"
                    + CommonMap.XMPPSERVERADDRESS;
            // The username is the phone MAC in lower case with ":" replaced by "-", e.g.
            // "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff".
            String username = NetUtil.getMacAddress(sfa)
                    .replaceAll(":", "-").toLowerCase();
            String op = "wan_phone";
            String version = "";
            // The request has five "%"-separated fields: op, username, pwd, "check" and "ssid".
            String msg = op + "%" + username + "%" + pwd + "%" + "check"
                    + "%" + "ssid";
            Thread linksmartThread = new Smart2Thread(msg, xmppserverip,
                    sfa, username, handler, null, version, minaHandler);
            linksmartThread.start();

        } else if (event.type != null && "share".equals(event.type)) {

            // Shared devices reload after a 2000 ms delay with message 272.
            refreshHandler.sendEmptyMessageDelayed(272, 2000);
        } else {
            Message msg = Message.obtain();
            msg.what = 32112;
            handler.sendMessage(msg);
        }

    }

    public void AddFoxNodeEvent(AddFoxNodeEvent event) {
        isFoxRefrash = true;
        String mac = event.deviceMac;
        DeviceModel device = DeviceDao.getDeviceByMac(sfa,
                "" + event.deviceMac);
        checkDeviceAuth(device);

    }

    public void PhoneOnlineStateEvent(PhoneOnlineStateEvent obj) {
        Message msg = Message.obtain();
        msg.what = 32412;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public void HomeProgressBarEvent(HomeProgressBarEvent event) {
        if (event.msg.equals("show")) {
            // The bar is shown only if it is currently GONE, so repeated "show" events do not
            // restart it.
            if (progressbar.getVisibility() != View.GONE) {
                return;
            }
            showProgress();
        } else {
            progressbar.setVisibility(View.GONE);
        }
    }

    public void XmppConnectionEvent(XmppConnectionEvent event) {
        if (event.msg != null) {
            String xmppMessage = event.msg;
            if (xmppMessage.equals("refreshPlug")) {

                initGridInfo();
            }
            // Acknowledgements are told apart by suffix; one message can match several checks, and
            // each match sends its own handler message.
            if (xmppMessage.endsWith("rack") || xmppMessage.endsWith("uack") || xmppMessage.endsWith("klack") || xmppMessage.endsWith("kback")) {
                Message msg = Message.obtain();
                // This message is keyed by arg1 = 111 and keeps the default what of 0.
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
                // Here obj is the Message itself, not the XMPP text.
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
        tempcreditbar = (ImageButton) rootView.findViewById(R.id.tempcreditbar);
        tempcreditbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://shop.vendor.example/Credit/index.php/Home/Index/index?userid=" + userid);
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
        int theme = LocalInfoUtil.getIntValueFromSP(getActivity(), "setinfo", "theme_icon");
        // Theme 1 uses three columns; any other stored value, including none, uses four.
        if (theme == 1) {
            indexGridView.setNumColumns(3);
        } else {
            indexGridView.setNumColumns(4);
        }
        indexGridView.setOnItemLongClickListener(gridLongClickListener);
        indexGridView.setOnItemClickListener(gridClickListener);
        progressbar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        // A 5 px high bar placed 55 dp below the top, added straight to the root, so rootView must
        // be a RelativeLayout.
        RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
        progressLayout.topMargin = DensityUtil.dip2px(getActivity(), 55);
        progressbar.setLayoutParams(progressLayout);
        ((RelativeLayout) rootView).addView(progressbar);
        hideProgressBar();
    }

    private void reorderShortcut() {
        int count = indexGridView.getChildCount();
        for (int index = 0; index < count; index++) {
            // Each visible cell keeps its shortcut id in a hidden TextView; only cells that
            // currently have a view are reordered.
            TextView textView = (TextView) indexGridView.getChildAt(index).findViewById(R.id.id);
            String id = textView.getText() + "";
            ShortCutModel model = ShortcutDao.getShortcutModelById(sfa, Integer.parseInt(id));
            if (model != null) {
                // Every model gets the total shortcut count as its order number, so all visited
                // shortcuts end up with the same value unless updateShortcut changes that count.
                model.setOrderNo(ShortcutDao.getShortcutCount(sfa));
                ShortcutDao.updateShortcut(sfa, model);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All subscriptions are dropped here, including those left by onPause.
        EventBus.getDefault().unregister(this);
        if (mDragAdapter != null) {
            // Bitmaps are recycled only after the view is gone, so the adapter must not draw them
            // again.
            mDragAdapter.recycleBitMap();
        }
    }
}
