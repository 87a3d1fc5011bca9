package com.brilavel.smartknorns.fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.activity.AddShortcutActivity;
import com.brilavel.smartknorns.activity.ConfigHelpActivity;
import com.brilavel.smartknorns.activity.DeviceConfigureNewActivity;
import com.brilavel.smartknorns.activity.RemoteControlPanelIRActivity;
import com.brilavel.smartknorns.activity.RemoteControlPanelRFActivity;
import com.brilavel.smartknorns.activity.SelectPlugActivity;
import com.brilavel.smartknorns.activity.WebActivity;
import com.brilavel.smartknorns.adapter.ListViewSlideAdapter;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.GetAdvertisementThread;
import com.brilavel.smartknorns.commonutil.IkairUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.zxing.activity.CaptureActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class HomeDeviceFragment extends SuperBaseFragment implements GestureDetector.OnGestureListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener, MinaSSLReceiveListener, MinaListener, MinaResponseTimeOutListener, OnFunDeviceListener {

    private RelativeLayout parentRL;

    private ListViewSlideAdapter listViewSlideAdapter;


    private PopupWindow addDeviceWin;
    private RelativeLayout addDeviceWinBg;
    private TextView add_erwm;


    public static TextView addMoreBtn;
    private MainActivity sfa;

    private GetAdvertisementThread advertisementThread;

    // 列表信息
    private List<DeviceLabelModel> labels;
    private PopupWindow shadeWindow;
    private LinearLayout shadeLL;
    private TextView deviceCount;
    private String getAdvertisementUrl;
    private ImageButton photo;
    private FinalDb db;
    private ProgressDialog pDialog;

    private void setActivityFilter(float alpha) {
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
                SharedPreferences preferences = sfa.getSharedPreferences("ikairinfo", 0);

                String access_token = preferences.getString("access_token", "");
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
        addDeviceWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                shadeWindow.dismiss();
            }
        });
    }

}
