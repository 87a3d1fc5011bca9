package com.brilavel.smartknorns.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.brilavel.smartknorns.MainActivity;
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
import com.brilavel.smartknorns.adapter.IndexGridAdapter;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.IkairUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.component.IndexGridView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.AdvertisementModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.KCameraInitCameraEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

/**
 * Home screen grid of device shortcuts. Each cell is a map from dataSourceList, and a tap is
 * routed by its "shortcutType" value to a status check, an auth request or a detail screen.
 */
public class HomeDeviceFragment extends SuperBaseFragment implements GestureDetector.OnGestureListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener, MinaSSLReceiveListener, MinaListener, MinaResponseTimeOutListener,
        OnFunDeviceListener {
    /**
     * Used as msg.what for a request timeout in mHandler.
     */
    private static final int REQUEST_TIME_OUT = 400;
    private List<Map<String, Object>> dataSourceList = new ArrayList<Map<String, Object>>();
    private boolean isActivityOpen;
    private IndexGridAdapter mDragAdapter;// 适配器
    private IndexGridView indexGridView;// 可拖动的GridView

    /**
     * Counts offline taps. After the first, the no-network guard no longer blocks.
     */
    private int connectIndex;
    private Handler handler;
    private View fV;
    private boolean isFoxRefrash;
    private SuperProgressDialog klightmyDialog;
    private SuperProgressDialog myDialog;
    private WifiAdmin wifiAdmin;
    private Handler mHandler;
    private boolean isLongclick;
    private ProgressDialog pDialog;
    private int longClickIndex;
    private DeviceModel currentOperatingDevice;
    /**
     * Default password until the user enters one in the retry dialog.
     */
    private String pwdStr = "nopassword";
    private DeviceModel dm;
    private ShortCutModel remoteControlShortcut;
    private MainActivity sfa;
    /**
     * Set to "updown" when a version 70 or 71 device is queried.
     */
    private String updown = "null";
    private String currentOperatingDeviceMac;
    private String relayOrUsb;
    private String klightGroupMac = "";
    KLightGroupModel kLightGroupModel;
    private String klightGroupId = "";
    private MinaHandler minaHandler;

    private AdvertisementModel mAdvertisementModel;
    private String currentClickCameraSN = null;

    /**
     * Tap handler for the grid. The position indexes dataSourceList directly, so the adapter must
     * show that list in the same order.
     */
    private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final TextView shortcutType = (TextView) view.findViewById(R.id.shortcutType);
            // Cleared on every tap so a value from an earlier tap is not reused.
            remoteControlShortcut = null;
            final Map<String, Object> map = dataSourceList.get(position);
            final String shortcut_type = map.get("shortcutType").toString();
            // Ad cells have no device. The user id is appended to the click URL, and the tap ends
            // here.
            if ("ad".equals(shortcut_type)) {
                String url = mAdvertisementModel.getDeviceiconclickurl() + userid;
                DataUtil.openWeb(sfa, url);
                return;
            }
            final String deviceMac1 = "" + map.get("deviceMac");
            DeviceModel clickedDevice = DeviceDao.getDeviceByMac(sfa, deviceMac1);
            // "relatedid" must hold an Integer. Any other type fails this cast for every shortcut
            // type, including ones that never use deviceId.
            final int deviceId = (Integer) map.get("relatedid");

            // 未授权且非直连时提示
            if (clickedDevice != null && clickedDevice.getIsAuth() != null
                    && "n".equals(clickedDevice.getIsAuth()) && !DataUtil.isDirect(sfa, deviceMac1)
                    && !shortcut_type.equals("device") && !shortcut_type.equals("kcamera")) {
                // what 55 goes to the shared handler with the tapped view as obj. The same code is
                // sent when an auth reply says "noauth".
                Message msg = new Message();
                msg.what = 55;
                msg.obj = view;
                handler.sendMessage(msg);
                return;
            }

            // This branch and the "kbulbgroup" one do not return. They fall through, but no later
            // branch matches these types, so intent stays null and only the thread started here
            // acts.
            if (shortcut_type.equals("klightgroup")) {
                klightGroupMac = map.get("deviceMac").toString();
                klightGroupMac = klightGroupMac.replace(" ", "");
                klightGroupId = map.get("relatedid").toString();
                // The group id comes from "relatedid" as a string. It must parse as an int, or
                // parseInt throws before the dialog is shown.
                kLightGroupModel = KLightGroupDao.getDeviceById(sfa, Integer.parseInt(klightGroupId));
                klightmyDialog = ShowDialogUtil.showSuperProgressDiaglog(getActivity(),
                        getResources().getString(R.string.title_alert),
                        getActivity().getResources().getString(R.string.loading), 5000,
                        new SuperProgressDialog.OnTimeOutListener() {
                            // After 5000 ms with no answer, the group shortcut is marked offline
                            // and the grid is rebuilt from the database.
                            @Override
                            public void onTimeOut(SuperProgressDialog dialog) {
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.kli_timeout), 1)
                                        .show();
                                ShortCutModel model = ShortcutDao
                                        .getShortcutByGroupid(sfa, Integer.parseInt(klightGroupId));
                                if (model != null) {
                                    model.setIsOnline(0);
                                    ShortcutDao.updateShortcut(sfa, model);
                                    loadData();
                                    mDragAdapter.refreshData(dataSourceList);
                                }
                            }
                        });
                // The check runs off the UI thread. Its result is handled elsewhere; the dialog
                // timeout above covers the case with no reply.
                new OperationThread("check%klight", map.get("deviceMac").toString(),
                        shortcut_type, map.get("relatedid").toString()).start();
            } else if (shortcut_type.equals("kbulbgroup")) {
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
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.kli_timeout), 1)
                                        .show();
                                ShortCutModel model = ShortcutDao
                                        .getKBulbGroupShortcutByGroupid(sfa, Integer.parseInt(klightGroupId));
                                if (model != null) {
                                    model.setIsOnline(0);
                                    ShortcutDao.updateShortcut(sfa, model);
                                    loadData();
                                    mDragAdapter.refreshData(dataSourceList);
                                }
                            }
                        });
                new OperationThread("check%kbulb", map.get("deviceMac").toString(),
                        shortcut_type, map.get("relatedid").toString()).start();
            }


            // With no network and no direct link, only the first tap is swallowed. connectIndex
            // then stays above 0, so every later tap goes on even while offline.
            if (connectIndex == 0 && !NetUtil.isNetConnect() && !DataUtil.isDirect(sfa, deviceMac1)) {
                connectIndex++;
                return;
            }
            Intent intent = null;
            if (shortcut_type.equals("device")) {
                isLongclick = false;
                int idx = Integer.parseInt("" + map.get("relatedid"));
                dm = DeviceDao.getDeviceById(sfa, idx);
                if (dm == null) {
                    return;
                }
                final String pwdCheck = dm.getPassword();
                final String deviceMac = dm.getMac();
                // The device is marked "old" and read back, so dm holds the stored row after the
                // update.
                DeviceDao.updateDeviceFlagByDeviceId(sfa, idx, "old");
                dm = DeviceDao.getDeviceById(sfa, idx);
                // Only these version numbers take the status-check path. Every other version goes
                // to the Smart1Thread request in the else branch.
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

                    // On a direct link no query is sent. The shortcut is marked online, any open
                    // progress dialog is closed, and the detail screen opens at once with the
                    // stored status.
                    if (DataUtil.isDirect(sfa, dm.getMac())) {
                        ShortCutModel myShortcutDevice = ShortcutDao.getDeviceShortcut(getActivity(),
                                dm.getMac());
                        if (myShortcutDevice != null) {
                            myShortcutDevice.setIsOnline(1);
                            ShortcutDao.updateShortcut(getActivity(), myShortcutDevice);
                            initGridInfo();
                        }
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        // The screen depends on the version. Any version not listed falls back to
                        // DeviceDetailActivity.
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
                        // SINGLE_TOP reuses a detail screen already on top instead of stacking a
                        // second copy on repeated taps.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("mac", dm.getMac());
                        // 多路插座需要考虑端口

                        if (dm.getStatus().contains("#1001")) {
                            // smartk 插座
                            showDownloadSmartKDialog();
                            return;
                        }

                        intent.putExtra("isOpen", dm.getStatus());
                        intent.putExtra("isDirect", dm.getIsDirect() == 0 ? false : true);
                        intent.putExtra("pwd", dm.getPassword());
                        sfa.startActivity(intent);
                        return;
                    }

                    // Remote path: if no answer arrives within 5000 ms, the shortcut is marked
                    // offline and a timeout toast is shown. The isShowing check keeps a dialog
                    // already closed by a reply from being processed twice.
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
                                            model.setIsOnline(0);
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
                    String lanMsg = LocalInfoUtil.getValueFromSP(sfa, lanstr, lanstr);
                    wifiAdmin.updateWifi();
                    String BSSID = wifiAdmin.getBSSID();
                    // With a network, auth is checked first and the tapped view is kept in fV.
                    // Without one, the status query goes out through XMPPUtil.
                    if (NetUtil.isNetConnect()) {// 有网络 远程
                        fV = view;
                        checkDeviceAuth(dm);
                    } else {// 无网络 局域网直连访问
                        String sendUrl = "xx@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
                        String sendMsg = "wan_phone%" + deviceMac + "%" + pwdCheck + "%check%relay";
                        // The query ends in "klight" for version 60, "kbulb" for 65 and "relay"
                        // for the rest. Versions 70 and 71 then replace it with a trans_req and
                        // set updown.
                        if (dm.getVersion() == 60) {
                            sendMsg = "wan_phone%" + deviceMac + "%" + pwdCheck + "%check%klight";
                        } else if (dm.getVersion() == 65) {
                            sendMsg = "wan_phone%" + deviceMac + "%" + pwdCheck + "%check%kbulb";
                        } else {
                            sendMsg = "wan_phone%" + deviceMac + "%" + pwdCheck + "%check%relay";
                        }
                        if (dm.getVersion() == 70) {
                            updown = "updown";
                            sendMsg = "wan_phone%" + deviceMac + "%" + pwdCheck + "%F1D101E2A5FA%trans_req";
                        }
                        if (dm.getVersion() == 71) {
                            updown = "updown";
                            sendMsg = "wan_phone%" + deviceMac + "%" + pwdCheck + "%F1D102E2A6FA%trans_req";
                        }

                        // The device is read again so the sender gets the row as stored after the
                        // flag update above.
                        DeviceModel mModel = DeviceDao.getDeviceByMac(sfa, deviceMac);// 获取最新的设备信息
                        XMPPUtil.getInstance(sfa).sendEncodeMessage(sendUrl, sendMsg, sfa, handler,
                                "", mModel, "getDeviceStatus", minaHandler);
                    }
                } else {
                    // Older versions: the request goes through Smart1Thread on port 45398, and
                    // replies come back to mHandler.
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
                            // REQUEST_TIME_OUT (400) only refreshes the grid and closes the
                            // dialog. Real results are recognised by arg1 == 111, and only while
                            // the screen is open.
                            if (msg.what == REQUEST_TIME_OUT) {
                                initGridInfo();
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                            if (isActivityOpen && msg.arg1 == 111) {// 正常返回的结果集
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                String msgContent = msg.obj.toString();
                                // A reply containing "retry" asks for the password. The entered
                                // value is saved to the device row and the same request is sent
                                // again, so a wrong password can loop through this dialog.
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
                                                    if (mm != null && mm.getIsDirect() == 1) {
                                                        _direct = true;
                                                    }
                                                    new Smart1Thread(sendMsg, "", "", mHandler,
                                                            45398, _direct, sfa).start();
                                                }
                                            });
                                    dialog.show();
                                    return;
                                }
                                String[] arrayMsg = msgContent.split("%");
                                // Replies with fewer than four "%" fields are dropped. Field 3 is
                                // the device status stored below and passed on as "isOpen".
                                if (arrayMsg.length < 4) {
                                    return;
                                }
                                String deviceStatus = arrayMsg[3];
                                ShortCutModel myShortcutDevice = ShortcutDao.getShortcutByDeviceid(sfa,
                                        fModel.getId());
                                myShortcutDevice.setIsOnline(1);
                                ShortcutDao.updateShortcut(sfa, myShortcutDevice);

                                DeviceModel deviceM = DeviceDao.getDeviceByMac(sfa, fModel.getMac());
                                deviceM.setIsOnline(1);
                                deviceM.setStatus(deviceStatus);
                                DeviceDao.updateDevice(sfa, deviceM);

                                // The detail screen is not opened if a long press started
                                // meanwhile or the screen is gone.
                                if (!isLongclick && isActivityOpen) {
                                    Bundle data = new Bundle();
                                    data.putString("mac", deviceM.getMac());
                                    if (deviceM.getIsDirect() == 1) {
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
                    String pwd = fModel.getPassword();
                    String sendMsg = "wan_phone%" + fModel.getMac() + "%" + pwd + "%check%request";
                    boolean _direct = DataUtil.isDirect(getActivity(), fModel.getMac());
                    new Smart1Thread(sendMsg, "", "", mHandler, 45398, _direct, sfa).start();
                }
            } else if (shortcut_type.equals("airRemoteControl")) {// 空调
                DeviceModel airDevice = DeviceDao.getDeviceByMac(sfa, map.get("deviceMac").toString());
                if (airDevice != null && airDevice.getIsDirect() == 1) {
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

                DeviceModel mc_m = DeviceDao.getDeviceByMac(sfa, map.get("deviceMac").toString());
                if (mc_m != null && mc_m.getIsDirect() == 1) {
                    AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                            getResources().getString(R.string.ddinfo_direct_unuse_plug), sfa);
                    return;
                }
                intent = new Intent(getActivity(), McHistoryActivity.class);

            } else if (shortcut_type.equals("magicRemoteControl")) {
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
                DeviceModel c_m = DeviceDao.getDeviceByMac(sfa, map.get("deviceMac").toString());
                if (c_m != null && c_m.getIsDirect() == 1) {
                    AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                            getResources().getString(R.string.ddinfo_direct_unuse_plug), sfa);
                    return;
                }
                intent = new Intent(getActivity(), HumitureActivity.class);
                intent.putExtra("pwd", c_m.getPassword());
                intent.putExtra("isDirect", c_m.getIsDirect());
                intent.putExtra("mac", c_m.getMac());
            } else if (shortcut_type.equals("rt_module")) {// Rt
                DeviceModel rt_m = DeviceDao.getDeviceByMac(sfa, map.get("deviceMac").toString());
                if (rt_m != null && rt_m.getIsDirect() == 1) {
                    AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                            getResources().getString(R.string.ddinfo_direct_unuse_plug), sfa);
                    return;
                }
                intent = new Intent(getActivity(), BodyInductionActivity.class);
                intent.putExtra("pwd", rt_m.getPassword());
                intent.putExtra("isDirect", rt_m.getIsDirect());
                intent.putExtra("mac", rt_m.getMac());
            } else if (shortcut_type.equals("fox_nl_module")) {// foxnl
                final String deviceMac = map.get("deviceMac").toString();
                DeviceModel deviceDById = DeviceDao.getDeviceByMac(sfa, deviceMac);
                dm = deviceDById;
                // A cell whose "isOnline" is 0 sends what 5 with the view and stops without any
                // request. "isOnline" must parse as an int.
                final int status = Integer.parseInt(map.get("isOnline").toString());
                if (status == 0) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = view;
                    handler.sendMessage(msg);
                    return;
                }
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
                                        model.setIsOnline(0);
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
                            // The auth reply is split on "%". Field 2 is the result and field 3
                            // the reply type. Both are read before the type is checked, so the
                            // reply must have at least four fields.
                            String relayNum = ("" + msg1).split("%")[2];
                            String rspType = ("" + msg1).split("%")[3];
                            // Replies of any other type are ignored. "noauth" stores the device as
                            // closed and unauthorised. "offline" stores it offline but authorised.
                            // Each then hands the view to the handler.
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
                                    deviceDById.setIsOnline(0);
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

                            // This node is treated as a USB port with index 0 for long presses and
                            // lock checks.
                            relayOrUsb = "usb";

                            if (isLongclick) {
                                doLongClick(0, relayOrUsb);
                                return;
                            }

                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                            deviceDById.setIsOnline(1);
                            deviceDById.setIsAuth("y");
                            DeviceDao.updateDevice(sfa, deviceDById);

                            // A locked device stops here after the online state has already been
                            // saved.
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
                // The "pluginMac" value is used as the node address for the lookup. A missing node
                // only leaves out "longAddress".
                String kitShortAddress = map.get("pluginMac").toString();
                DeviceNodeModel kitNode = DeviceNodeDao.findDeviceNodeByLongAddress(sfa, deviceMac,
                        kitShortAddress);

                Bundle data = new Bundle();
                data.putString("mac", deviceMac);
                data.putString("pwd", DataUtil.getDevicePWD(sfa, deviceMac));
                // Temperature and humidity start as "0". The humidity screen gets no live values
                // from here.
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
                DeviceModel device = DeviceDao.getDeviceByMac(sfa, deviceMac);
                DeviceNodeModel kitNode = DeviceNodeDao.findDeviceNodeByLongAddress(sfa, device.getMac(),
                        map.get("pluginMac") + "");
                Bundle data = new Bundle();
                data.putString("mac", device.getMac());
                data.putString("pwd", device.getPassword());
                data.putBoolean("isDirect", device.getIsDirect() == 1 ? true : false);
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
                // The flag tells McHistoryActivity it was opened from a node shortcut.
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
                // The node is assumed to exist. Its long address and type decide which state query
                // checkState sends, and the tap ends there.
                DeviceNodeModel kitNode = DeviceNodeDao.findDeviceNodeByLongAddress(getActivity(),
                        map.get("deviceMac").toString(), "" + map.get("pluginMac"));

                checkState(kitNode.getNodeLongAdress(), kitNode.getNodeType());
                return;
            } else if (shortcut_type.equals("fox_smartlock_module")) {
                currentOperatingDeviceMac = (String) map.get("deviceMac");
                DeviceModel deviceDById = DeviceDao.getDeviceByMac(sfa, currentOperatingDeviceMac);
                dm = deviceDById;

                String kitShortAddress = "" + map.get("pluginMac");
                DeviceNodeModel kitNode = DeviceNodeDao.findDeviceNodeByLongAddress(getActivity(),
                        map.get("deviceMac").toString(), kitShortAddress);

                // The smart lock path skips the online check that the other node types make and
                // goes straight to checkSmartLockState.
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

                List<RemoteControlModel> rcList = RemoteControlDao.getListByMacAndFlag(getActivity(),
                        deviceDById.getMac(), "rf_module");
                // With no remotes saved for this node, the RF panel opens so one can be added.
                // Otherwise the list of saved remotes opens.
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
                // Same rule for IR: no saved remotes opens the IR panel, otherwise the list opens.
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
                // The hidden id text holds the device id. It is read inside the thread, and arg1
                // must parse as an int.
                final TextView flag_text = (TextView) view.findViewById(R.id.id);// 只是用于获取设备id
                SharedPreferences sharedPreferences = sfa.getSharedPreferences("ikairinfo", android.content.Context.MODE_PRIVATE);
                final String access_token = sharedPreferences.getString("access_token", "");
                String refresh_token = sharedPreferences.getString("refresh_token", "");
                // The ikair fetch is a network call, so it runs on its own thread and posts what 2
                // with the result list to ikairHandler.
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
                // Devices on a direct link cannot use this screen and get an alert. Offline cells
                // then get what 5.
                if (deviceDById != null && deviceDById.getIsDirect() == 1) {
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
                                        model.setIsOnline(0);
                                        ShortcutDao.updateShortcut(getActivity(), model);
                                        initGridInfo();
                                    }
                                    Toast.makeText(sfa, getResources().getString(R.string.timeout),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                // With a network, auth is checked first and the relay state comes from the auth
                // reply. Without one, the lock is checked locally and the status query goes
                // through XMPPUtil.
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
                                    device.setIsOnline(0);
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
                            // shortcut_type carries the relay index and the kind in its underscore
                            // fields 2 and 3. "shortCut_x_2_usb" gives relayIndex 2 and relayOrUsb
                            // "usb". A type with fewer than four fields throws here.
                            int relayIndex = Integer.parseInt(shortcut_type.split("_")[2]);
                            relayOrUsb = shortcut_type.split("_")[3];

                            if (isLongclick) {
                                doLongClick(relayIndex, relayOrUsb);
                                return;
                            }

                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // For relay shortcuts, the result field of an authorised reply is
                            // stored as the device status.
                            device.setStatus(relayNum);
                            device.setIsOnline(1);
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
                                mIntent.putExtra("isDirect", device.getIsDirect() == 0 ? false : true);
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
                    DeviceModel mModel = DeviceDao.getDeviceByMac(sfa, deviceMac);// 获取最新的设备信息
                    int realIndex = Integer.parseInt(shortcut_type.split("_")[2]);
                    relayOrUsb = shortcut_type.split("_")[3];
                    // A locked relay stops before any query is sent, and the progress dialog is
                    // closed.
                    if (isDeviceLock(mModel,realIndex)) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        return;
                    }
                    String sendUrl1 = "xx@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
                    // The query ends in "relay" or "usb" from the shortcut type, so a USB port
                    // asks for the USB state.
                    String sendMsg1 = "wan_phone%" + deviceMac + "%" + mModel.getPassword() + "%check%" + relayOrUsb;
                    XMPPUtil.getInstance(sfa).sendEncodeMessage(sendUrl1, sendMsg1, sfa, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Only replies ending in "rack", "uack" or "klack" are handled; other
                            // replies are ignored.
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
                                String relay = "open" + keyWord;
                                // 更新开关状态
                                if (relay.equals(("" + msg.obj).split("%")[3].split(",")[Integer.parseInt(keyWord) - 1])) {
                                    // The item is removed and put back at the same index, and the
                                    // adapter is told, so the cell redraws with the new state.
                                    // longClickIndex must still point at the tapped cell.
                                    Map<String, Object> itemMap = dataSourceList.get(longClickIndex);
                                    dataSourceList.remove(longClickIndex);
                                    itemMap.put("isOn", "open");
                                    dataSourceList.add(longClickIndex, itemMap);
                                    ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                                    shortCutModel.setIsOn("open");
                                } else {
                                    Map<String, Object> itemMap = dataSourceList.get(longClickIndex);
                                    dataSourceList.remove(longClickIndex);
                                    itemMap.put("isOn", "closed");
                                    dataSourceList.add(longClickIndex, itemMap);
                                    ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                                    shortCutModel.setIsOn("closed");
                                }
                                ShortcutDao.updateShortcut(getActivity(), shortCutModel);
                                // The whole status field is stored, in the USB state or the relay
                                // status depending on the port kind.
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
                                    mIntent.putExtra("isDirect", mModel.getIsDirect() == 0 ? false : true);
                                    mIntent.putExtra("pwd", mModel.getPassword());
                                    sfa.startActivity(mIntent);
                                }
                            }
                        }
                    }, "", mModel, "getDeviceStatus", minaHandler);
                }
                return;
            }else if(shortcut_type.startsWith("kcamera")){

                isLongclick = false;

                // Reset so a later handler using longClickIndex starts from the first cell.
                longClickIndex = 0;

                final String deviceMac = map.get("deviceMac").toString();
                dm = DeviceDao.getDeviceByMac(sfa, deviceMac);

                String isSuccessStr = LocalInfoUtil.getValueFromSP(sfa,"kcamera","issuccess_"+deviceMac);
                // "yes" goes on. "no" posts a sticky init event with the position, shows a 7000 ms
                // wait and stops. Any other stored value also goes on.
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


                String isSuccessStr2 = LocalInfoUtil.getValueFromSP(sfa,"CameraInfo","isUpload");
                // Camera info is uploaded when the stored "isUpload" flag is empty or "no".
                if(isSuccessStr2.equals("")||isSuccessStr2.equals("no")){
                    uploadCamera(currentOperatingDeviceMac);
                }

                final FunDevice device = FunSupport.getInstance().findDeviceBySn(deviceMac);
                currentClickCameraSN = deviceMac;
                FunDevice fCamera = null;
                // A camera the SDK does not yet know is built from the stored row, with login
                // "admin" and the saved password, and added. A known camera has its type and login
                // refreshed instead.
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
                // A final copy is kept for the reply callback. The SDK lookup there is retried,
                // and this copy is used if it still finds nothing.
                final FunDevice cCamera = fCamera;
                // 请求授权状态
                String msg1 = "wan_phone%" + deviceMac + "%" + userid + "%relay_auth_req";
                String sendUrl2 = "xx@getAuthState." + CommonMap.XMPPSERVERADDRESS;
                XMPPUtil.getInstance(sfa).sendEncodeMessage(sendUrl2, msg1, getActivity(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                }, "", dm, "getAuthState", new MinaHandler(new MinaListener() {
                    @Override
                    public void receiveMsg(Object msg1) {
                        String res = ("" + msg1).split("%")[2];
                        String type = ("" + msg1).split("%")[3];
                        LogUtil.logMsg(sfa,
                                "================enter=msg== 4 " + msg1);
                        if (type.equals("relay_auth_rsp")) {
                            // Any result other than "noauth" counts as authorised.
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
                                // Every status posts what 8 with the camera. Offline also marks
                                // the camera shortcut offline first.
                                if (dd.devStatus == FunDevStatus.STATUS_ONLINE) {// 在线
                                    Message msg = Message.obtain();
                                    msg.what = 8;
                                    msg.obj = dd;
                                    handler.sendMessage(msg);
                                } else if (dd.devStatus == FunDevStatus.STATUS_OFFLINE) { // 离线
                                    ShortCutModel modelx = ShortcutDao.getCameraShortcutByMac(sfa, dm.getMac());
                                    modelx.setIsOnline(0);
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
            // Shared tail for branches that only built an intent. Any progress dialog is closed,
            // and "relatedid" is passed as "controlId".
            if (intent != null) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                intent.putExtra("controlId", map.get("relatedid").toString());
                getActivity().startActivity(intent);
            }
        }

    };

}
