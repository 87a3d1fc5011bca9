package com.brilavel.smartknorns.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.kcamera.KCameraPlayerActivity;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.service.BaseUdpBroadcastService;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;

import org.apache.mina.core.session.IoSession;

public class HomeDeviceFragment extends SuperBaseFragment implements GestureDetector.OnGestureListener,
        SwipeRefreshLayout.OnRefreshListener, Handler.Callback,
        MinaSSLReceiveListener, MinaListener, MinaResponseTimeOutListener, OnFunDeviceListener {
    private Handler handler;
    private MainActivity sfa;
    private SuperProgressDialog myDialog;
    private MinaHandler minaHandler;
    private DeviceModel dm;
    private PopupWindow plcPopupWindow;
    private RelativeLayout parentRL;
    private String currentClickCameraSN = null;
    /** 页面是否处于暂停状态 */
    private boolean isPause = false;

    @Override
    public void onDeviceAddedSuccess() {
        // Nothing happens while the page is paused or before a camera has been clicked.
        if (isPause) return;
        if (this.currentClickCameraSN == null) return;
        // The SDK is searched by the clicked SN. When it does not know the device yet, a new add
        // request is built from dm's MAC and password with login "admin". When it does know the
        // device, its type and credentials are refreshed in place.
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
        String userName = LocalInfoUtil.getValueFromSP(sfa, "userinfo", "userid");
        // The auth request has the form "wan_phone%<camera sn>%<user id>%relay_auth_req" and goes
        // to the getAuthState service on the XMPP server.
        String cent = "wan_phone" + "%" + this.currentClickCameraSN + "%" + userName + "%" + "relay_auth_req";
        String toUser = "xx" + "@getAuthState" + "." + CommonMap.XMPPSERVERADDRESS;
        XMPPUtil.getInstance(sfa).sendEncodeMessage(toUser, cent, getActivity(), new Handler() {
            public void handleMessage(android.os.Message msg) {
            }
        }, "", this.dm, "getAuthState", new MinaHandler(new MinaListener() {
            @Override
            public void receiveMsg(Object msg) {
                // The reply is read as "%"-separated fields: field 2 is the auth state and field 3
                // must be "relay_auth_rsp". Any other reply is ignored.
                String auth = (msg + "").split("%")[2];
                String auth_rsp = (msg + "").split("%")[3];
                LogUtil.logMsg(sfa, "================enter=msg== 5 "+ msg);
                if (auth_rsp.equals("relay_auth_rsp")) {
                    // Without authorization the device is stored as closed and unauthorised, and
                    // message 55 is posted to the fragment's handler.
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
                        // After authorization the SDK device is looked up by dm's MAC, not by the
                        // clicked SN.
                        funDevice = FunSupport.getInstance().findDeviceBySn(
                                dm.getMac());
                        // An online camera opens the player directly. FLAG_ACTIVITY_NEW_TASK lets
                        // the start work from this callback's context.
                        if (funDevice.devStatus == FunDevStatus.STATUS_ONLINE) {
                            Intent mIntent = new Intent(sfa, KCameraPlayerActivity.class);
                            mIntent.putExtra("FUN_DEVICE_ID", funDevice.getId());
                            mIntent.putExtra("mac", dm.getMac());
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sfa.startActivity(mIntent);
                        } else if (funDevice.devStatus == FunDevStatus.STATUS_OFFLINE) {
                            Toast.makeText(sfa, "摄像机不在线", Toast.LENGTH_SHORT).show();
                            ShortCutModel shortCutModel = ShortcutDao.getCameraShortcutByMac(sfa, dm.getMac());
                            shortCutModel.setIsOnline(0);
                            ShortcutDao.updateShortcut(sfa, shortCutModel);
                            dm.setStatus("closed");
                            DeviceDao.updateDevice(sfa, dm);
                        } else {
                            ShortCutModel shortCutModel = ShortcutDao.getCameraShortcutByMac(sfa, dm.getMac());
                            shortCutModel.setIsOnline(1);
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
     * This runs the same steps as onDeviceAddedSuccess, but it has no pause check and no null
     * check on the clicked SN.
     */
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
                // The reply has the same layout as in onDeviceAddedSuccess: field 2 is the auth
                // state and field 3 must be "relay_auth_rsp".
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
                        // The device is looked up by dm's MAC and then routed by its status in the
                        // same way as in onDeviceAddedSuccess.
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
                            shortCutModel.setIsOnline(0);
                            ShortcutDao.updateShortcut(sfa, shortCutModel);
                            dm.setStatus("closed");
                            DeviceDao.updateDevice(sfa, dm);
                        } else {
                            ShortCutModel shortCutModel = ShortcutDao.getCameraShortcutByMac(sfa, dm.getMac());
                            shortCutModel.setIsOnline(1);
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
        // Failures are ignored when no camera was clicked.
        if (this.currentClickCameraSN == null) return;
        // Only error -604101 is handled, by asking the SDK for its device list again. All other
        // codes are dropped here.
        if (err == -604101) {
            FunSupport.getInstance().requestDeviceList();
        }
    }

    private void initPopWindow(final String cnt) {
        // The popup is built only while no PLC prompt has been handled yet.
        if (!BaseUdpBroadcastService.hasPLC) {
            View view = LayoutInflater.from(sfa).inflate(R.layout.mul_input_dialog, null);
            view.setBackgroundColor(getResources().getColor(R.color.grid_state_focused));
            this.plcPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // A background drawable is set and the window is made focusable so that it can take
            // input and be dismissed.
            this.plcPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            this.plcPopupWindow.setFocusable(true);
            LogUtil.logMsg(sfa, "---收到config监听" + cnt);
            // The config text is split on "%": field 1 is the device MAC and field 3 holds the
            // SSID before any "#". For example, "a%m1%b%home#x" gives the MAC "m1" and the SSID
            // "home". With fewer than four fields the method returns here, before hasPLC is set,
            // so a later message can still open the popup.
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
                    // The character set is checked before the length. Only letters, digits and "_"
                    // pass, and an empty field fails here first.
                    if(!(plc_pwd.getText() + "").matches("[A-Za-z0-9_]+")) {
                        Toast.makeText(sfa, getActivity().getResources().getString(R.string.password_can_only_be_1305),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A password must have at least 8 characters.
                    if((plc_pwd.getText() + "").length() < 8) {
                        Toast.makeText(sfa, getActivity().getResources().getString(R.string.password_can_not_eight_characters_1304),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The progress dialog times out after 5000 ms, and its timeout callback does
                    // nothing.
                    myDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(), getResources().getString(R.string.title_alert),
                                    getActivity().getResources().getString(R.string.loading), 5000,
                                    new SuperProgressDialog.OnTimeOutListener() {
                                        @Override
                                        public void onTimeOut(SuperProgressDialog dialog) {
                                        }
                                    });

                    String sn = mac;
                    // sn is the MAC taken from the config message. The device password and the
                    // stored model are both looked up by it.
                    String pwd = DataUtil.getDevicePWD(sfa, sn);
                    DeviceModel deviceModel = DeviceDao.getDeviceByMac(sfa, sn);
                    String toUser = sn + "@" + CommonMap.XMPPSERVERADDRESS;
                    // This local mac hides the captured device MAC, so sn above keeps the device's
                    // address. From here on, mac is this phone's own address with ":" turned into
                    // "-" and lowercased, for example "AA:BB" becomes "aa-bb".
                    String mac = NetUtil.getMacAddress(sfa).replaceAll(":", "-").toLowerCase();
                    // The payload has the form "wan_phone%<phone mac>%<device
                    // pwd>%<ssid>#<password>%sk" and is sent to the device's own XMPP address.
                    String cnnt = "wan_phone" + "%" + mac + "%" + pwd + "%" + plc_ssid.getText() + "#" + plc_pwd.getText() + "%" + "sk";
                    new Smart2Thread(cnnt, toUser, sfa, mac, handler, deviceModel, "", minaHandler).start();
                    Message msg = Message.obtain();
                    // This message is posted right after the thread starts, without waiting for
                    // its reply.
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
                    // Cancel still sends the configuration, but with the literal "none" in place
                    // of the Wi-Fi password.
                    String cnnt = "wan_phone" + "%" + mac + "%" + pwd + "%" + plc_ssid.getText() + "#" + "none" + "%" + "sk";
                    new Smart2Thread(cnnt, toUser, sfa, mac, handler, deviceModel, "", minaHandler).start();
                    Message msg = Message.obtain();
                    msg.what = 12232;
                    handler.sendMessage(msg);
                }
            });

            // The popup is centred over parentRL, so parentRL must already be set when this runs.
            plcPopupWindow.showAtLocation(parentRL, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
        }
        // The flag is set even when the popup was not built, so this popup is shown at most once
        // until hasPLC is cleared again.
        BaseUdpBroadcastService.hasPLC = true;
    }

}
