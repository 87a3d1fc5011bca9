package com.brilavel.smartknorns.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.AirControlActivity;
import com.brilavel.smartknorns.activity.AppleTvControlActivity;
import com.brilavel.smartknorns.activity.CurtainControlActivity;
import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.DeviceDetailMulActivity;
import com.brilavel.smartknorns.activity.DeviceDetailPovosActivity;
import com.brilavel.smartknorns.activity.GarageControlActivity;
import com.brilavel.smartknorns.activity.GhControlActivity;
import com.brilavel.smartknorns.activity.KlightActivity;
import com.brilavel.smartknorns.activity.MagicControlActivity;
import com.brilavel.smartknorns.activity.McHistoryActivity;
import com.brilavel.smartknorns.activity.MiControlActivity;
import com.brilavel.smartknorns.activity.PlcMainActivity;
import com.brilavel.smartknorns.activity.RadioControlActivity;
import com.brilavel.smartknorns.activity.ShowMasterRCActivity;
import com.brilavel.smartknorns.activity.TvControlActivity;
import com.brilavel.smartknorns.activity.doorbell.DoorbellMainActivity;
import com.brilavel.smartknorns.activity.healthpot.HealthPotActivity;
import com.brilavel.smartknorns.activity.k2light.K2LightMainActivity;
import com.brilavel.smartknorns.activity.kcamera.KCameraPlayerActivity;
import com.brilavel.smartknorns.activity.kit.FoxMiniKActivity;
import com.brilavel.smartknorns.activity.kit.FoxSceneSwitchActivity;
import com.brilavel.smartknorns.activity.kit.FoxSmartCurtainActivity;
import com.brilavel.smartknorns.activity.kit.FoxSocketActivity;
import com.brilavel.smartknorns.activity.kit.FoxWallSwitchActivity;
import com.brilavel.smartknorns.activity.kit.FoxconnMainActivity;
import com.brilavel.smartknorns.activity.minik.MiniKMainActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.SmartLockMainActivity;
import com.brilavel.smartknorns.activity.snj.SNJMainActivity;
import com.brilavel.smartknorns.adapter.IndexGridAdapter;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.IndexGridView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartknorns.database.model.FoxSmartLockRecordModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.KCameraIconClickEvent;
import com.brilavel.smartknorns.event.RefreshFoxconnEvent;
import com.brilavel.smartknorns.event.XmppReloginEvent;
import com.brilavel.smartknorns.service.BaseUdpBroadcastService;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.models.FunDevice;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeDeviceFragment extends SuperBaseFragment implements GestureDetector.OnGestureListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener, MinaSSLReceiveListener, MinaListener, MinaResponseTimeOutListener, OnFunDeviceListener {
    private IndexGridView indexGridView;
    private List<Map<String, Object>> dataSourceList = new ArrayList<>();
    private IndexGridAdapter mDragAdapter;
    private ProgressDialog pDialog;
    private boolean isLongclick;
    private int longClickIndex;
    private String pwdStr = "nopassword";
    private Handler handler;
    private String relayOrUsb;
    private boolean isActivityOpen;
    private String mulType;
    private DeviceModel dm;
    private MainActivity sfa;
    private MinaHandler minaHandler;
    private WifiAdmin wifiAdmin;
    private String updown = "null";
    private boolean isFoxRefrash;
    Timer yogurtTimer;
    KLightGroupModel kLightGroupModel;
    private String currentOperatingDeviceMac; //当前正在操作的设备MAC
    private PopupWindow plcPopupWindow;
    private String smartLockBattery;
    private String smartLockState;
    private ArrayList<FoxSmartLockRecordModel> smartLockRecordsList;
    private String label_saveTime;
    private DeviceLabelModel deviceLabelModel = null;
    private SuperProgressDialog myDialog;
    private String currentClickCameraSN = null;
    private View fV;
    private ShortCutModel remoteControlShortcut;


    @Override
    public boolean handleMessage(final Message msg) {

        // Messages are dropped while the fragment is not open or the message is null, but a
        // Foxconn refresh (isFoxRefrash) bypasses that guard so gateway node data is still written
        // to the database and a RefreshFoxconnEvent can be posted.
        if ((!isActivityOpen || msg == null) && !isFoxRefrash) {
            return false;
        }
        String response;
        String[] recArray;
        String recDeviceMac;

        switch (msg.what) {
            // Status reply for the device in dm. The reply is split on "%" and field 2 holds
            // either "noauth", "offline" or the device status string, so a reply with fewer than
            // three fields throws here.
            case 101: {
                response = (String) msg.obj;
                recArray = response.split("%");
                recDeviceMac = recArray[2];
                // "noauth" marks the device closed and unauthorized. The database is written
                // before message 55 is posted, so the authority dialog and later reads see the
                // stored state.
                if (recDeviceMac.equals("noauth")) {
                    dm.setStatus("closed");
                    dm.setIsAuth("n");
                    DeviceDao.updateDevice(sfa, dm);//先更新数据库在跟新界面
                    // The whole raw response is passed here, while the other branches pass only
                    // field 2.
                    ShortcutDao.updateShortcutByDeviceMac(sfa, currentOperatingDeviceMac, response, 0);
                    Message message = new Message();
                    message.what = 55;
                    message.obj = fV;
                    handler.sendMessage(message);
                } else if (recDeviceMac.equals("offline") && dm.getVersion() != 72) {
                    dm.setIsOnline(0);
                    dm.setStatus("closed");
                    dm.setIsAuth("y");
                    DeviceDao.updateDevice(sfa, dm);
                    ShortcutDao.updateShortcutByDeviceMac(sfa, currentOperatingDeviceMac, recDeviceMac, 0);
                    // remoteControlShortcut is set only when a remote-control tile started this
                    // request. Its online flag has to follow the host device so the tile overlay
                    // matches.
                    if (remoteControlShortcut != null) {
                        remoteControlShortcut.setIsOnline(0);
                        ShortcutDao.updateShortcut(sfa, remoteControlShortcut);
                    }
                    Message message = new Message();
                    message.what = 5;
                    message.obj = fV;
                    handler.sendMessage(message);
                } else {
                    // Any other value in field 2 is stored as the device status and the device
                    // counts as online and authorized.
                    dm.setStatus(recDeviceMac);
                    dm.setIsOnline(1);
                    dm.setIsAuth("y");
                    DeviceDao.updateDevice(sfa, dm);//先更新数据库在更新界面
                    ShortcutDao.updateShortcutByDeviceMac(sfa, currentOperatingDeviceMac, recDeviceMac, 1);

                    // Remote-control tile path. The activity that opens depends on the stored
                    // control's port and on whether the matching plug module is online; when no
                    // branch matches, intent stays null and nothing is started.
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
                        // Port 3031 controls need the IR module shortcut online, or the main
                        // shortcut online on versions 3 or 4. main_s is dereferenced without a
                        // null check when ir_s is missing or offline.
                        if (rmc != null && rmc.getPort() == 3031) {
                            if (ir_s != null && ir_s.getIsOnline() == 1 || (main_s.getIsOnline() == 1 && (dm.getVersion() == 3 || dm.getVersion() == 4))) {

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
                                remoteControlShortcut.setIsOnline(1);
                                ShortcutDao.updateShortcut(sfa, remoteControlShortcut);
                            } else {
                                remoteControlShortcut.setIsOnline(0);
                                ShortcutDao.updateShortcut(sfa, remoteControlShortcut);
                                Message message = new Message();
                                message.what = 5;
                                message.obj = fV;
                                handler.sendMessage(message);
                            }

                        } else if (rmc != null && rmc.getPort() == 3035) {
                            if (rf_s != null && rf_s.getIsOnline() == 1) {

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
                                remoteControlShortcut.setIsOnline(1);
                                ShortcutDao.updateShortcut(sfa, remoteControlShortcut);
                            } else {
                                remoteControlShortcut.setIsOnline(0);
                                ShortcutDao.updateShortcut(sfa, remoteControlShortcut);
                                Message message = new Message();
                                message.what = 5;
                                message.obj = fV;
                                handler.sendMessage(message);
                            }
                        }

                        if (intent != null) {
                            // controlId is passed as a String, built from the related id.
                            intent.putExtra("controlId", "" + remoteControlShortcut.getRelatedid());
                            getActivity().startActivity(intent);
                        }
                        return false;
                    } else {

                        // For a long click the status reply only feeds doLongClick, using mulType
                        // parsed as an int, and no detail screen is opened. This branch runs
                        // whenever mulType is non-null, and a non-numeric mulType throws
                        // NumberFormatException.
                        if (isLongclick) {
                            if (mulType != null && !"null".equals(mulType) || mulType != null) {
                                doLongClick(Integer.parseInt(mulType), relayOrUsb);
                            }
                            return false;
                        }


                        // Version 9 (Foxconn gateway) status layout: "<modules>#<node>#<node>...".
                        // <modules> is a "&"-joined list such as "nl_module&ir_module". Each
                        // <node> is "type&longAddr&shortAddr&state[&base64Name[&maindisplay]]".
                        // For example "ir_module#tp_zigbee&0011&22&on&&maindisplay" gives one IR
                        // module and one primary zigbee node.
                        if (dm.getVersion() == 9) {
                            String[] deviceInfo = recDeviceMac.split("#");
                            // The node list is read before any insert or update so the stale-node
                            // sweep below compares against what was stored before this reply.
                            List<DeviceNodeModel> rawNodesList = DeviceNodeDao.findDeviceNodeByMac(sfa, currentOperatingDeviceMac);
                            boolean nlOffline = true;
                            boolean irOffline = true;
                            boolean isrfOffline = true;
                            boolean hasZigbee = false;
                            boolean hasNodes = false;
                            // A leading "#" means an empty module list. All three module flags
                            // then stay true and each stored module is marked offline below.
                            if (recDeviceMac.startsWith("#") == false) {
                                String nodes[] = deviceInfo[0].split("&");//子节点
                                for (int i = 0; i < nodes.length; i++) {
                                    String nod = nodes[i];

                                    // The nl module is stored once, with its type string reused as
                                    // the long and short address, and its shortcut is matched by
                                    // shortcutType "fox_nl_module" rather than by plugin type.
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
                                        String where_sc = "deviceMac='" + quoteSqlValue(currentOperatingDeviceMac) + "' and shortcutType='fox_nl_module'";
                                        List<ShortCutModel> nodeShortcuts = ShortcutDao.getShortcutByWhere(sfa, where_sc);
                                        if (nodeShortcuts != null && nodeShortcuts.size() > 0) {
                                            ShortCutModel shortCut = nodeShortcuts.get(0);
                                            shortCut.setIsOnline(1);

                                            shortCut.setRelatedid(dm.getId());
                                            ShortcutDao.updateShortcut(sfa, shortCut);
                                        } else {
                                            ShortCutModel shortCut = new ShortCutModel();
                                            shortCut.setDeviceMac(currentOperatingDeviceMac);
                                            shortCut.setIcon(R.drawable.home_fox_light);
                                            shortCut.setIsOnline(dm.getIsOnline());
                                            // The new shortcut takes the current shortcut count as
                                            // its order number, so it is placed after every
                                            // existing tile.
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
                                    // IR and RF module nodes get their firmware URL rewritten on
                                    // every reply, so a stored node picks up the URL from the
                                    // current resources.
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
                                            shortCut.setIsOnline(1);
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
                                            shortCut.setIsOnline(1);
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
                                if (DeviceNodeDao.findDeviceNodeByMacAndNodeType(sfa, currentOperatingDeviceMac, "nl_module") != null) {
                                    String where_sc = "deviceMac='" + quoteSqlValue(currentOperatingDeviceMac) + "' and shortcutType='fox_nl_module'";
                                    List<ShortCutModel> nodeShortcuts = ShortcutDao.getShortcutByWhere(sfa, where_sc);
                                    if (nodeShortcuts != null && nodeShortcuts.size() > 0) {
                                        ShortCutModel shortCut = nodeShortcuts.get(0);
                                        // Only the nl shortcut also has its isOn set to "offline";
                                        // the IR and RF shortcuts only have their online flag
                                        // cleared.
                                        shortCut.setIsOn("offline");
                                        shortCut.setIsOnline(0);
                                        ShortcutDao.updateShortcut(sfa, shortCut);
                                    }
                                }
                            }
                            if (isrfOffline == true) {
                                if (DeviceNodeDao.findDeviceNodeByMacAndNodeType(sfa, currentOperatingDeviceMac, "rf_module") != null) {
                                    ShortCutModel shortCut = ShortcutDao.getShortcutModelByMacAndPluginType(sfa, currentOperatingDeviceMac, "rf_module");
                                    if (shortCut != null) {
                                        shortCut.setIsOnline(0);
                                        ShortcutDao.updateShortcut(sfa, shortCut);
                                    }
                                }
                            }
                            if (irOffline == true) {
                                if (DeviceNodeDao.findDeviceNodeByMacAndNodeType(sfa, currentOperatingDeviceMac, "ir_module") != null) {

                                    ShortCutModel shortCut = ShortcutDao.getShortcutModelByMacAndPluginType(sfa, currentOperatingDeviceMac, "ir_module");
                                    if (shortCut != null) {
                                        shortCut.setIsOnline(0);
                                        ShortcutDao.updateShortcut(sfa, shortCut);
                                    }
                                }
                            }
                            ////////////////////////下面判断节点，网关设备开关状态///////////////////////////////////////////////////////////////
                            if (recDeviceMac.endsWith("#") == false) {
                                for (int i = 1; i < deviceInfo.length; i++) {//子节点
                                    String nodes[] = deviceInfo[i].split("&");//子节点
                                    // Each node entry needs at least four "&" fields; a shorter
                                    // entry throws ArrayIndexOutOfBoundsException and stops the
                                    // rest of the update.
                                    String shortcutType = nodes[0];
                                    String nodeLongAdress = nodes[1];//长地址
                                    String nodeShortAdress = nodes[2];//短地址
                                    String nodeState = nodes[3];//节点状态
                                    // Nodes are matched by long address. The short address and
                                    // state can change between replies and are overwritten on each
                                    // one.
                                    DeviceNodeModel node = DeviceNodeDao.findDeviceNodeByLongAddress(sfa, currentOperatingDeviceMac, nodeLongAdress);
                                    if (node == null) {
                                        node = new DeviceNodeModel();
                                        node.setMac(currentOperatingDeviceMac);
                                        node.setNodeType(shortcutType);
                                        node.setNodeLongAdress(nodeLongAdress);
                                        node.setNodeShortAdress(nodeShortAdress);
                                        node.setState(nodeState);
                                        node.setUrl(DataUtil.getZigbeeFirmwareUpdateUrl(getActivity(), shortcutType));
                                        // Field 4 is a Base64 node name. When it is missing,
                                        // empty, or decodes to an empty string, DataUtil supplies
                                        // the default name.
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
                                        // Field 5 equal to "maindisplay" marks the primary zigbee
                                        // node. Any other value, or no field 5, clears the flag.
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
                                        // For a known node a missing or empty name field keeps the
                                        // stored name; only a name that decodes to empty resets it
                                        // to the default.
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
                                // When no entry claimed "maindisplay", the first tp_zigbee node
                                // found for this gateway is made primary, so there is still one
                                // main display when one exists.
                                if (!hasZigbee) {
                                    DeviceNodeModel node = DeviceNodeDao.findDeviceNodeByMacAndNodeType(sfa, currentOperatingDeviceMac, "tp_zigbee");
                                    if (node != null) {
                                        node.setPrimary(true);
                                        DeviceNodeDao.updateDeviceNode(sfa, node);
                                    }
                                }
                                // Stale-node sweep: a stored zigbee node whose long address is
                                // absent from this reply is deleted together with its shortcut.
                                // Module nodes are skipped because the module list manages them.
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

                            // Only a refresh posts the sticky event. A normal click continues to
                            // the detail screen further down.
                            if (isFoxRefrash) {//刷新UI
                                EventBus.getDefault().postSticky(new RefreshFoxconnEvent());
                            }

                        } else if (dm.getVersion() == 70) {
                            // updown = "updown" marks a pending transparent request. The trans_rsp
                            // handler only opens the device screen while this flag is set, and
                            // resets it afterwards.
                            updown = "updown";
                            final String cmd = "wan_phone%" + phoneMac + "%" + dm.getPassword() + "%" + "F1D101E2A5FA" + "%trans_req";
                            final String userJID = dm.getMac() + "@" + CommonMap.XMPPSERVERADDRESS;
                            // The request is resent every 1000 ms starting at once, and a second
                            // timer cancels it after 2500 ms, so at most three sends go out (at 0,
                            // 1000 and 2000 ms). The previous timer is cancelled first so two
                            // polling loops never overlap.
                            TimerTask task = new TimerTask() {

                                @Override
                                public void run() {
                                    new Smart2Thread(cmd, userJID, sfa, phoneMac, handler, dm, "", minaHandler).start();
                                }
                            };
                            cancelYogurtTimer();
                            yogurtTimer = new Timer();
                            yogurtTimer.schedule(task, 0, 1000);
                            TimerTask tasks = new TimerTask() {

                                @Override
                                public void run() {
                                    cancelYogurtTimer();
                                }
                            };
                            new Timer().schedule(tasks, 2500);
                            return false;
                        } else if (dm.getVersion() == 61 || dm.getVersion() == 62) {

                            // Versions 61 and 62 check status through MinaService request 11; the
                            // screen opens when that reply arrives on this handler.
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
                            TimerTask tasks = new TimerTask() {

                                @Override
                                public void run() {
                                    cancelYogurtTimer();
                                }
                            };
                            new Timer().schedule(tasks, 2500);
                            return false;
                        } else if (dm.getVersion() == 60) {
                            wifiAdmin.updateWifi();
                            String wifiSSID = LocalInfoUtil.getValueFromSP(sfa, "klight_lan#" + dm.getMac(), "klight_lan#" + dm.getMac());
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


                        // Versions handled above by asynchronous requests are excluded again here.
                        // For them this method has already returned, so this path covers only
                        // devices whose status reply is final.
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


                            // A status containing "#1001" shows the download dialog and returns
                            // before any activity is started.
                            if (dm.getStatus().contains("#1001")) {
                                showDownloadSmartKDialog();
                                return true;
                            }
                            intent.putExtra("isOpen", dm.getStatus());
                            intent.putExtra("isDirect", dm.getIsDirect() != 0);
                            intent.putExtra("pwd", dm.getPassword());
                            sfa.startActivity(intent);
                        }

                    }
                }
                break;
            }
            // Doorbell reply. The node list in field 3 is "#"-separated; "no_node" means none and
            // "ffffffff" entries are skipped. The doorbell screen opens even when the reply has a
            // different ending, only without the extras.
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
            case 115: {
                response = (String) msg.obj;
                closeSuperProgressDialog();
                // Field 3 of the K2 light reply is passed on as the on/off state.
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
            // Smart lock status reply. Field 2 is "&"-separated and its second part is the lock
            // state. A battery query follows, then the record query, and the lock screen opens
            // only after the records arrive (14877).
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
                // Field 2 is the battery level in hexadecimal, stored as a decimal string. For
                // example "5a" becomes "90".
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

                // Each record is "time[&action[&user]]". One part gives "--", two parts map "off"
                // and "password_error" to text, three parts put the user before the "open" text.
                // Records with more than three parts keep the time and no action.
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

        // The general branch runs unless the message is 14880, or a klight ack ("klack" with arg1
        // 111). A long click or a lost network always forces the general branch, so the klight
        // screen at the end of this method opens only for a finished, online klight ack.
        if (msg.what != 14880 && (msg.arg1 != 111 || !msg.obj.toString().endsWith("klack"))
                || isLongclick || !NetUtil.isNetConnect()) {

            // 32412 is the connection state update. Without network the title shows "no
            // connection" and an XMPP re-login is requested after 10 000 ms.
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
                    // The title falls back to "all devices" when no label is selected.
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
                // 32112 reloads the grid from the database and redraws every visible cell.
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

            if (msg.what == 32131) {
                return false;
            }

            // 32132 and any message ending in "trans_rsp" skip this block and go to the
            // transparent response handler below.
            if (msg.what != 32132 && !("" + msg.obj).endsWith("trans_rsp")) {
                if (msg.what == 12232) {
                    if (plcPopupWindow != null) {
                        plcPopupWindow.dismiss();
                    }
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    // A PLC failure clears the static PLC discovery state, so a later broadcast
                    // can offer the PLC again.
                    BaseUdpBroadcastService.hasPLC = false;
                    BaseUdpBroadcastService.tempPlcMac = "";
                    return true;
                }
                if (msg.what == 12231) {
                    initPopWindow(response);
                    return true;
                }

                String ackMsg = "" + msg.obj;
                // Switch acks end in "rack", "uack", "kback" or "klack". "check#3032" replies,
                // "quit" messages and 2020 (klight group) are excluded; group acks are handled in
                // the next block.
                if (!ackMsg.contains("check#3032")
                        && (ackMsg.endsWith("rack") || ackMsg.endsWith("uack") || ackMsg.endsWith("kback") || ackMsg.endsWith("klack"))
                        && msg.what != 2020 && !ackMsg.contains("quit")) {
                    // For version 65, acks relayed from "wan_server" are consumed without changing
                    // state.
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
                    dm.setIsOnline(1);
                    // main_s is dereferenced here before the later null checks, so a device with
                    // no shortcut throws at this line.
                    main_s.setIsOnline(1);
                    if (((String) msg.obj).contains("retry")) {
                        ToastUtils.showShort(sfa, getResources().getString(R.string.device_has_been_reset_248));
                        return false;
                    }

                    // Field 3 carries the state. Version 9 packs three "#" parts with the light
                    // state in the third, so "x#y#open" counts as open. Versions 60 and 65 use the
                    // first "#" part.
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

                    // For any mulType other than "0" the raw field 3 is stored as the tile's isOn
                    // without being reduced to open or closed. The tile at longClickIndex is
                    // replaced in place to keep its grid position.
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

                    // The stored state follows the device kind: the light status for version 9,
                    // the USB state when the USB output was toggled, the first "#" part for
                    // version 60, otherwise the raw field 3.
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
                                dm.getIsDirect() != 0);
                        intent2.putExtra("pwd", dm.getPassword());
                        sfa.startActivity(intent2);
                    }
                    return true;
                }

                // Klight group ack. It needs more than four "%" fields. Any failure, such as a
                // null group, shortcut or index, is swallowed so the handler carries on.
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

                // Only the first tile (longClickIndex 0) continues into the result switch; every
                // other index returns here unless the message is 55 (no authority) or 5 (offline).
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
                    case 56: {
                        // 同步朋友的设备列表
                        String phoneMacStr = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-")
                                .toLowerCase(Locale.ENGLISH);
                        String friendMacs = "";
                        for (ShortCutModel model : ShortcutDao.getDeviceAllWhereFriend(getActivity())) {
                            // Devices for which checkMac returns 1 are left out of the sync list.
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
                        // The flag is cleared after sending, whether or not the send threw.
                        LocalInfoUtil.saveValue(sfa, "user_date_update", "user_date_update", false);
                        break;
                    }
                    case 1: {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (!isLongclick && isActivityOpen) {
                            DeviceModel device = (DeviceModel) msg.obj;
                            Intent intent;
                            // The version 3/4 check reads dm while the other checks read the
                            // device in the message; both are used as given.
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
                            intent.putExtra("isDirect", device.getIsDirect() != 0);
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
                            intent.putExtra("isDirect", device.getIsDirect() != 0);
                            intent.putExtra("pwd", device.getPassword());
                            sfa.startActivity(intent);
                        }
                        break;
                    }
                    case 3:
                        showOffLineDialog();
                        break;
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
                                // Direct mode joins the device's own access point. Its SSID is
                                // "0K_SP3_" plus the last three MAC octets in upper case, e.g. MAC
                                // aa:bb:cc:dd:ee:ff gives "0K_SP3_DDEEFF". A MAC with fewer than
                                // six ":" parts throws here.
                                if (ms.getIsDirect() == 1) {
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
                    case 5:
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (myDialog != null && myDialog.isShowing()) {
                            myDialog.dismiss();
                        }
                        // msg.obj must be the tile View posted with codes 5 and 55; the overlay is
                        // shown and the badge hidden before the offline dialog.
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
                    case 8: {
                        FunDevice funDevice = (FunDevice) msg.obj;
                        ShortCutModel m33 = ShortcutDao.getCameraShortcutByMac(sfa, dm.getMac());
                        m33.setIsOnline(1);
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
                            // Camera offline additionally asks the camera SDK to refresh the
                            // status of every device.
                            FunSupport.getInstance().requestAllDeviceStatus();
                        }
                        break;
                    case 10: {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        String cameraid = ((KCameraIconClickEvent) msg.obj).cameraid;
                        // The camera is uploaded only when the stored flag is empty or "no".
                        String lastIsUpload = LocalInfoUtil.getValueFromSP(sfa, "CameraInfo", "isUpload");
                        if (lastIsUpload.equals("") || lastIsUpload.equals("no"))
                            uploadCamera(cameraid);
                        // dm is replaced with the clicked camera, so later replies in this handler
                        // refer to that camera.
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
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (backMsg.contains("retry")) {
                Toast.makeText(sfa, R.string.device_has_been_reset_248, Toast.LENGTH_SHORT).show();
                return false;
            }
            cancelYogurtTimer();
            // The handler bails out only when dm is null and no transparent request is pending; dm
            // is still dereferenced below if updown is "updown".
            if (dm == null && !"updown".equals(updown)) {
                return false;
            }
            Bundle bundle = new Bundle();
            bundle.putString("mac", dm.getMac());
            bundle.putString("backMsg", backMsg);
            Intent intent;
            // The screen opens only when the reply carries the command code of the pending request
            // and dm has the matching version (70 for D101, 71 for D102). updown is reset so a
            // later duplicate reply opens nothing.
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
        // The klight screen uses the device re-read from the database by the current MAC rather
        // than dm.
        DeviceModel realDevice = DeviceDao.getDeviceByMac(sfa, currentOperatingDeviceMac);
        Intent intentKlight = new Intent(getActivity(), KlightActivity.class);
        intentKlight.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentKlight.putExtra("mac", realDevice.getMac());
        intentKlight.putExtra("isOpen", realDevice.getStatus());
        intentKlight.putExtra("isDirect", realDevice.getIsDirect() != 0);
        intentKlight.putExtra("pwd", realDevice.getPassword());
        sfa.startActivity(intentKlight);
        return true;

    }

    /**
     * Doubles single quotes so a value can sit inside a '...' SQL literal, e.g. "a'b" becomes
     * "a''b". String.valueOf turns null into "null".
     */
    private static String quoteSqlValue(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
