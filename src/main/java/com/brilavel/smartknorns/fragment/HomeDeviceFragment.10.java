package com.brilavel.smartknorns.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.adapter.IndexGridAdapter;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.slidingMenu.SlidingMenu;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.models.FunDevice;
import java.util.Timer;

public class HomeDeviceFragment extends SuperBaseFragment implements  GestureDetector.OnGestureListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener, MinaSSLReceiveListener, MinaListener, MinaResponseTimeOutListener, OnFunDeviceListener {


    private MainActivity sfa;

    private SlidingMenu mSlidingMenu;
    private PopupWindow pop;
    private TextView moveTv;
    private TextView delTv;

    private boolean isMoveOrDelete;

    private Handler handler;

    private ProgressDialog pDialog;

    private String currentOperatingDeviceMac;

    private String relayOrUsb;

    private AlertDialog mDownloadDialog;
    private WifiAdmin wifiAdmin;

    /**
     * The timeout callback closes the dialog and shows a toast, so a request that never answers
     * does not leave the screen blocked.
     */
    private void showSuperProgressDialog(int timeout){
        pDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(), getResources().getString(R.string.waiting), getResources().getString(R.string.loading), timeout, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog superProgressDialog) {
                closeSuperProgressDialog();
                ToastUtils.showShort(getActivity(), getResources().getString(R.string.timeout));
            }
        });

    }

    /**
     * Closing when nothing is shown does nothing, so it can be called from any path.
     */
    private void closeSuperProgressDialog(){
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }

    /**
     * Sends a delete command for one remote-control entry to its parent device over XMPP; it does
     * nothing if the entry is null or its device is not stored.
     */
    public void emitDelete(RemoteControlModel mRemoteControlModel) {
        if (mRemoteControlModel == null) return;
        DeviceModel openDevice = null;
        openDevice = DeviceDao.getDeviceByMac(getActivity(), mRemoteControlModel.getMac());
        if (openDevice == null) return;
        try {
            // The phone's MAC in lower case with dashes, e.g. AA:BB:CC:DD:EE:FF becomes
            // aa-bb-cc-dd-ee-ff, is the sender id in the message.
            String fromMac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase();
            String toMac = mRemoteControlModel.getMac() + "@" + CommonMap.XMPPSERVERADDRESS;
            // Fields are joined by "%" and the operation's parts by "#": sender, device password,
            // then operate#port#delete#name, ending in uart.
            String content = "wan_phone" + "%" + fromMac + "%" + openDevice.getPassword() +
                    "%operate#" + mRemoteControlModel.getPort() + "#delete#" + mRemoteControlModel.getDname() + "%uart";
            // Types 5 and 11 use a different delete payload that carries the history field under
            // "dsens" instead of the name.
            if (mRemoteControlModel.getType() == 5 || mRemoteControlModel.getType() == 11) {
                content = "wan_phone" + "%" + fromMac + "%" + openDevice.getPassword() +
                        "%operate#" + mRemoteControlModel.getPort() + "#delete#dsens#" + mRemoteControlModel.getHistory() + "%uart";
            }
            XMPPUtil.getInstance(getActivity()).sendEncodeMessage(toMac, content, getActivity(), new Handler(), fromMac, openDevice, "", new MinaHandler());
        } catch (Exception e) {

        }
    }

    private void initPopWin() {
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
                // Move mode blocks the sliding menu (touch mode 2) so drag gestures reach the
                // grid, and turns the header button into a finish button.
                isMoveOrDelete = true;
                mSlidingMenu.setTouchModeAbove(2);
                changeGridDragMode();
                commonheaderrightbtn2.setImageResource(R.drawable.nav_right_finish_white);
                commonheaderrightbtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Calling changeGridDragMode again leaves drag mode; the grid is then
                        // redrawn and the menu's touch mode set back to 0.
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
                // Delete mode mirrors move mode: menu touch blocked, header button changed to
                // finish, and the same call runs again on finish.
                isMoveOrDelete = true;
                mSlidingMenu.setTouchModeAbove(2);
                changeGridDeleteable(false);
                commonheaderrightbtn2.setImageResource(R.drawable.nav_right_finish_white);
                commonheaderrightbtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        changeGridDeleteable(false);
                        setHeaderRightButton();
                        isMoveOrDelete = false;
                        mSlidingMenu.setTouchModeAbove(0);
                    }
                });
            }
        });

        // A background drawable is set so touches outside the popup close it.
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

    /**
     * Holds the command and target MAC for one device operation; type and title are set only by
     * the four-argument constructor.
     */
    private class OperationThread extends Thread {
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
        }
    }

    Timer yogurtTimer;
    /**
     * Synchronized so a cancel from another thread cannot cancel and clear the field at the same
     * time; calling it twice is harmless.
     */
    private synchronized void cancelYogurtTimer() {
        if ( yogurtTimer != null ) {
            yogurtTimer.cancel();
            yogurtTimer = null;
        }
    }

    /**
     * Opens a node screen for the device now being operated on, passing the node address and
     * result from a reply.
     */
    private void startNodeActivity(String result, Class<?> cls) {
        String[] temp = result.split("%");
        // Replies are split on "%"; field 1 is the node's long address and field 3 the result, so
        // replies with fewer than four fields open nothing.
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
     * Gesture callbacks return false and consume nothing, so touches pass on to other handlers.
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
     * Connects the phone straight to a device's Wi-Fi; configBack is read between steps to stop
     * early and backOk marks that the thread finished.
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
            wifiAdmin.openWifi();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            backOk = false;
            // Joins the device's own network by its SSID with an empty password, after giving
            // Wi-Fi one second to turn on.
            wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssidStr, "", 1, 0));
            ConnectivityManager connectivityManager = (ConnectivityManager) sfa.getSystemService(Context.CONNECTIVITY_SERVICE);
            number = 0;

            // Waits up to two seconds in one-second steps so an early configuration reply can end
            // the attempt before any polling starts.
            try {
                Thread.sleep(1000);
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
            // Polls once a second until the phone reports the device's network by name; a
            // configuration reply (configBack) ends the thread at any check.
            while (true) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State state = networkInfo.getState();
                // If Wi-Fi is down, the same network is added again, with the last argument 1
                // where the first attempt passed 0.
                if (state == null || "disconnected".equals(state.toString()) || "DISCONNECTED".equals(state.toString())) {
                    wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssidStr, "", 1, 1));
                }
                wifiAdmin.updateWifi();
                String ssid = wifiAdmin.getSSID();
                int i = 0;
                // An empty SSID means no association yet; this inner wait gives up once the
                // counter passes 20, about 21 seconds.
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
                // Success needs both a connected state and the expected SSID; being connected to
                // some other network counts as not there yet.
                if (NetworkInfo.State.CONNECTED == state && ssid.equals(ssidStr)) {
                    wifiAdmin.updateWifi();
                    String ipAddr = DataUtil.intToIp255(wifiAdmin.getIPAddress());
                    // This loop has no sleep and no count: it spins until a non-zero IP is
                    // assigned or configBack is set.
                    while (ipAddr == null || ipAddr.equals("0.0.0.0")) {
                        wifiAdmin.updateWifi();
                        ipAddr = DataUtil.intToIp255(wifiAdmin.getIPAddress());
                        if (configBack) {
                            backOk = true;
                            return;
                        }
                    }
                    // The stored device is marked online, open and old, and goes to the handler as
                    // message 2 for the UI thread.
                    DeviceModel deviceModel = DeviceDao.getDeviceByMac(sfa, deviceMac);
                    deviceModel.setIsOnline(1);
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
                    // Each pass without success adds one; at 20, about 20 seconds, the attempt
                    // stops with backOk set.
                    number += 1;
                    if (number == 20) {
                        Message message = new Message();
                        message.obj = "timeout";
                        backOk = true;
                        return;
                    }
                    // Every third failed pass, e.g. at 3, 6 and 9, the network is added again with
                    // the first settings.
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
     * Any progress dialog is closed first; the download dialog is built once, kept for later
     * calls, and shown only if not already showing.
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
