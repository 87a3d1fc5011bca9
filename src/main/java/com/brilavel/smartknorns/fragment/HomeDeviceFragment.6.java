package com.brilavel.smartknorns.fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.adapter.IndexGridAdapter;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.component.IndexGridView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.LabelDeviceOrderDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.LabelDeviceOrderModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.OnFunDeviceListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeDeviceFragment extends SuperBaseFragment implements GestureDetector.OnGestureListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener, MinaSSLReceiveListener, MinaListener, MinaResponseTimeOutListener, OnFunDeviceListener {

    private String selectAdShortcut = "0";
    private ProgressDialog pDialog;
    private DeviceModel dm;
    private List<Map<String, Object>> dataSourceList = new ArrayList<>();
    private IndexGridAdapter mDragAdapter;//拖拽的adapter
    private SwipeRefreshLayout mSwipeLayout;
    private MainActivity sfa;
    private Handler handler;
    private String label_saveTime;
    private ShortCutModel remoteControlShortcut;
    private DeviceModel currentOperatingDevice;
    private IndexGridView indexGridView;
    private boolean canLongClick;


    /**
     * Toggles drag mode. Leaving drag mode saves the new order and restores the click handlers;
     * entering it removes them so taps and long presses cannot fire while items move.
     */
    public void changeGridDragMode() {

        canLongClick = false;

        if (indexGridView.isDragable == true) {

            // A non-empty label_saveTime means the grid shows one label, so the order is stored
            // per label in LabelDeviceOrder; otherwise the order is written on the shortcut
            // itself.
            if (!"".equals(label_saveTime) && label_saveTime != null) {

                // The grid position i becomes the saved order, so the adapter's item order must
                // match what the user dragged before this runs.
                for (int i = 0; i < dataSourceList.size(); i++) {

                    Map<String, Object> mapTemp = mDragAdapter.getItem(i);

                    // Prefixing "0" lets a missing id parse: a null id reads as "0null" and
                    // throws, but an empty id yields 0, and "12" becomes "012", which still parses
                    // as 12.
                    int currID = Integer.parseInt("0" + mapTemp.get("id"));

                    ShortCutModel currenShortcut = ShortcutDao.getShortcutModelById(sfa, currID);

                    if (currenShortcut != null) {
                        // This key must be built exactly as in changeGridDeleteable (mac, shortcut
                        // type, plugin type, plugin mac and related id, each joined by " #" and
                        // ending in a space), or the label order lookup will not find the row.
                        String currentLabelMac = currenShortcut.getDeviceMac() + " #"
                                + currenShortcut.getShortcutType() + " #"
                                + currenShortcut.getPluginType() + " #"
                                + currenShortcut.getPluginMac() + " #"
                                + currenShortcut.getRelatedid() + " ";

                        // Unlike the delete path, the result is used without a null check, so a
                        // shortcut that has no label order row under the current label will throw
                        // here.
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

            // These steps run only after every order has been saved, so initGridInfo reloads the
            // grid in its new order.
            canLongClick = true;
            indexGridView.setDragable(false);
            mSwipeLayout.setEnabled(true);
            indexGridView.stopShake();
            indexGridView.setOnItemLongClickListener(gridLongClickListener);
            indexGridView.setOnItemClickListener(gridClickListener);
            initGridInfo();
            // Clears the user_date_update flag after the order has been saved.
            LocalInfoUtil.saveValue(sfa, "user_date_update", "user_date_update", false);

        } else {
            indexGridView.setDragable(true);
            mSwipeLayout.setEnabled(false);
            indexGridView.startShake();
            // The click listeners are removed while dragging and are put back only on the exit
            // path above.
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

        // The result comes back through handler; request code 1 is passed straight to MinaService.
        new MinaService(sfa, handler, currentDevice, userid, phoneMac).requestMina(1);
    }


    private void uploadCamera(String camera) {
        try {
            // The serial number is encoded before upload, and the reply is decoded before it is
            // compared with "success".
            String sn = EncryptUtil.minaEncode(camera);
            HttpUtil.uploadCameraSN(sfa, sn,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            String minaDecode = EncryptUtil.minaDecode(response);
                            if (minaDecode.equals("success")) {
                                // The isUpload flag records whether the upload succeeded; any
                                // reply other than "success" leaves the previous value unchanged.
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
        if (remoteDeviceModel.getIsOnline() == 1) {

            // 更新显示开关
            currentOperatingDevice
                    .setStatus(remoteDeviceModel.getStatus());

            // Sends what=2 so the switch state is redrawn on the handler's thread, which holds
            // currentOperatingDevice with the status just copied from the remote model.
            Message message = new Message();
            message.what = 2;
            message.obj = currentOperatingDevice;
            handler.sendMessage(message);

        } else {

            // The wait dialog is closed before the offline dialog opens, so the two are never
            // shown at once.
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

        // The dialog times out after 5000 ms, and the timeout toast appears only if the dialog is
        // still open, so a reply that arrived first suppresses it.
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

        // There is no null check on this chain; a control id with no shortcut, or a shortcut with
        // no remote control, throws here.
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

        canLongClick = false;

        if (indexGridView.isDeleteable() == true) {

            // 退出删除模式
            indexGridView.setDeleteable(false);
            mSwipeLayout.setEnabled(true);

            if (fIsCancel) {

            } else {

                canLongClick = true;

                // Collects the ids of remote controls tied to deleted devices as "id,id," and
                // passes them to hideRemoteControl after the loop.
                String updateRemoteControlIds = "";

                int size = dataSourceList.size();
                // All remote controls are loaded once before the loop, so lookups inside the loop
                // do not query the database again.
                List<RemoteControlModel> allControl = RemoteControlDao.getAll(getActivity());

                for (int i = 0; i < size; i++) {

                    Map<String, Object> item = dataSourceList.get(i);
                    String deviceMac = "" + item.get("deviceMac");
                    DeviceModel currenDeviceModel = DeviceDao.getDeviceByMac(sfa, deviceMac);
                    // Unlike the drag path, this parses without the "0" prefix, so an empty id
                    // throws here.
                    int id = Integer.parseInt("" + item.get("id"));

                    String shortType = "" + item.get("shortcutType");
                    String isSelected = "" + item.get("isselected");
                    if (isSelected != null && isSelected.equals("1")) {

                        if ("ad".equals(shortType)) {
                            // The ad tile has no shortcut row, so it is cancelled separately and
                            // the list is reloaded at once.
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

                                // Under a label view only the label link is removed; the shortcut
                                // itself is kept.
                                if (!"".equals(label_saveTime) && label_saveTime != null) {

                                    LabelDeviceOrderModel labelDeviceOrderModel = LabelDeviceOrderDao.getLabelDeviceOrderByLabelMac(sfa, currentLabelMac);
                                    if (labelDeviceOrderModel != null) {

                                        // 删除对应快捷键同时 更新设备数量
                                        LabelDeviceOrderDao.deleteLabelDeviceOrderById(sfa, labelDeviceOrderModel.getId());
                                        DeviceLabelDao.updateDeviceLabelCount(sfa, labelDeviceOrderModel.getLabel_saveTime());

                                    }

                                } else {

                                    // In the all-devices view, the label link is removed first,
                                    // then the shortcut and any related records.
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
                                            DeviceLabelDao.updateAllDeviceLabelCount(sfa, deviceMac);
                                            ShortcutDao.deleteShortCutPluginAll(sfa, currenShortcut.getDeviceMac());

                                            for (RemoteControlModel remoteControlModel : allControl) {
                                                if (remoteControlModel.getMac().equals(currenShortcut.getDeviceMac())) {
                                                    updateRemoteControlIds = updateRemoteControlIds + remoteControlModel.getId() + ",";
                                                }
                                            }
                                        }
                                    }

                                    if (shortType.startsWith("shortCut_")) {

                                        // 删除相应的快捷方式
                                        ShortcutDao.deleteShortcutByID(sfa, id);
                                    } else if (shortType.startsWith("fox_")) {

                                        // Fox items are keyed by device mac and plugin mac, and
                                        // both values are put straight into the SQL where clause.
                                        ShortcutDao.deleteShortcutByWhere(sfa, "deviceMac='" + deviceMac + "' and pluginMac='" + item.get("pluginMac") + "'");

                                        DeviceNodeModel nodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(sfa, deviceMac, "" + item.get("pluginMac"));
                                        if (nodeModel != null) {
                                            // Hides the node from shortcuts without deleting it,
                                            // so the device node itself is kept.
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

                                            // Remote control shortcuts are removed by id; other
                                            // shortcuts go through deleteShortcut.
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

                                        // The control is read before deleteById so emitDelete
                                        // still gets its data.
                                        RemoteControlModel remoteControlModel = RemoteControlDao.getControlById(sfa, currenShortcut.getRelatedid());
                                        emitDelete(remoteControlModel);

                                        RemoteControlDao.deleteById(sfa, currenShortcut.getRelatedid());
                                    }

                                    if (shortType.equals("kcamera")) {
                                        // A camera is also removed from the friend list keyed by
                                        // its mac.
                                        MinaRequestTool.getInstance(sfa).deleteFriends(deviceMac);
                                    }

                                }

                            }
                        }

                    }
                }

                // Message 56 is sent once after all deletions, not once per item.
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
            // Only items that pass the check below can be selected; an item whose shortcut type
            // has an underscore, is online and is not shortCut_ or fox_ is not selectable unless
            // its device is version 9.
            indexGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long id) {

                    TextView textView = (TextView) arg1.findViewById(R.id.shortcutType);
                    TextView macText = (TextView) arg1.findViewById(R.id.devicemac);

                    String shortcutType = (String) textView.getText().toString();

                    if ("ad".equals(shortcutType)) {
                        ImageView selectimg = (ImageView) arg1.findViewById(R.id.selectimg);
                        int visibility = selectimg.getVisibility();
                        if (visibility == View.GONE) {

                            // With fIsCancel set, a tap only redraws and does not change the
                            // selection.
                            if (fIsCancel) {
                                ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
                            } else {
                                updateData(position, "1");
                                // selectAdShortcut mirrors whether the ad tile is currently
                                // selected.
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
                        if (!shortcutType.contains("_") || shortcutType.contains("_") && (shortCutModel != null && shortCutModel.getIsOnline() == 0) || shortcutType.startsWith("shortCut_") || shortcutType.startsWith("fox_")
                                || (deviceModel != null && deviceModel.getVersion()==9)) {
                            ImageView selectimg = (ImageView) arg1.findViewById(R.id.selectimg);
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
        // Despite the name, this keeps the shake animation running.
        indexGridView.startShake();
    }


    /**
     * 更新删除item图片显示
     *
     * @param position
     */
    private void updateData(int position, String isselected) {
        // The map is removed and put back at the same index, so the list keeps its order and its
        // size.
        Map<String, Object> item = dataSourceList.get(position);
        dataSourceList.remove(position);

        item.put("isselected", isselected);

        dataSourceList.add(position, item);

        ((IndexGridAdapter) indexGridView.getAdapter()).notifyDataSetChanged();
    }


}
