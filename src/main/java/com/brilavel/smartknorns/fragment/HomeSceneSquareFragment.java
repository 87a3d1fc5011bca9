package com.brilavel.smartknorns.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.brilavel.smartknorns.activity.AliPayActivity;
import com.brilavel.smartknorns.adapter.SceneListAdapter;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LoadUserImage;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.ProgressWebView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.LinkageDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSceneSquareFragment extends SuperBaseFragment implements MinaListener, MinaResponseTimeOutListener, Handler.Callback {
    /**
     * Host fragment that onPageFinished tells whether the WebView has back history, so setFragment
     * must be called before the first page finishes loading.
     */
    public HomeMySceneFragment homeMySceneFragment;

    public void setFragment(HomeMySceneFragment homeMySceneFragment) {
        this.homeMySceneFragment = homeMySceneFragment;
    }

    private void initView() {


    }

    /**
     * Local id, as a string, of the existing scene being replaced; the confirm dialog sets it and
     * case 22 uses it to delete that scene's rows.
     */
    private String sceneId;
    private Condition condition;
    private Lock lock;
    private android.content.Context sceneContext;
    private FinalDb database;
    private SceneDetailModel currentDetailModel;
    private SuperProgressDialog myDialog;
    private MinaHandler minaHandler;
    private SceneListAdapter sceneListAdapter;
    public DragSortListView scene_list;
    private boolean iscancel = false;
    public ArrayList<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();
    /**
     * Recommend URL resource with the user id appended; onCreateView rebuilds it each time.
     */
    public static String main_url;
    public String lastUrl = "";
    /**
     * Static, so it is shared by every instance of this fragment; onDestroy sets it to null.
     */
    public static ProgressWebView webView;
    private Handler handler;
    private ImageView scene_sm;
    private ImageView scene_sm_close;
    public boolean isMoveClick;
    /**
     * Message code for payment results, handled by case 2 of handleMessage.
     */
    private static final int PAY_STATES = 2;
    /**
     * Lets the toast for a missing pay app show only once per fragment instance, even though every
     * http link posts code 10002 when the app is absent.
     */
    private boolean isShow = false;
    /**
     * Set in onCreateView to "10001" when checkAliPayInstalled finds a handler and "10002" when it
     * does not; only posted as a pay state when no handler was found.
     */
    private String alipaycode = "";
    private boolean isAlipay = false;

    /**
     * Return URL from h5Pay; it is written on the pay worker thread.
     */
    private String resultUrl = "";

    /**
     * Static flag set after each page load: true when the finished URL has "#/payment", contains
     * the mclient.alipay.com host, or equals urlGet exactly.
     */
    public static boolean isGoBackMain;
    private String urlGet = "http://www.shop.example/api/m_index.php";

    @Override
    public void onStart() {
        // Read by XmppConnectionEvent, which drops events while the fragment is stopped.
        isFragmengOpen = true;
        super.onStart();

    }

    @Override
    public void onStop() {
        isFragmengOpen = false;
        super.onStop();

    }

    @Override
    public void onDestroy() {
        webView = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call makes a new database handle, a MinaHandler that reports back to this fragment
        // as both message and timeout listener, and a Handler whose callback is handleMessage.
        // Because onCreateView runs on the main thread, that Handler runs messages on the main
        // looper.
        database = FinalDb.create(getActivity());
        minaHandler = new MinaHandler(this, this);
        handler = new Handler(this);

        sceneContext = this.getActivity();
        // rootView is kept across view recreation, so the layout is inflated and the header set up
        // only once. A reused view may still be attached to its old parent, so it is removed
        // first; otherwise adding it to the new container would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.scene_square, container, false);
            initView();
            //设置公告头部
            initCommonHeader();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // The year tab swaps the whole tab content for a new HomeSceneFragment instead of pushing
        // onto the back stack.
        Button year_tab = (Button) rootView.findViewById(R.id.year_tab);
        year_tab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.realtabcontent, new HomeSceneFragment()).commit();
            }
        });
        commonheaderrightbtn.setVisibility(View.INVISIBLE);

        // The left header button steps back in the WebView history, but it is hidden with GONE
        // just below.
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoBack()){
                    webView.goBack();
                }
            }
        });

        commonheaderleftbtn.setVisibility(View.GONE);

        webView = (ProgressWebView) rootView.findViewById(R.id.webView);
        // LOAD_NO_CACHE makes every page load fetch fresh content from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Hides the bar when loading reaches 100 and shows it again when a new load
                // reports progress.
                if (newProgress == 100) {
                    webView.progressbar.setVisibility(View.GONE);
                } else {
                    if (webView.progressbar.getVisibility() == View.GONE)
                        webView.progressbar.setVisibility(View.VISIBLE);
                    webView.progressbar.setProgress(newProgress);

                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles longer than six characters are cut to their first six plus "...": for
                // example, "Recommended" becomes "Recomm...".
                if (title.length() > 6) {
                    commonheadertitle.setText(title.substring(0, 6) + "...");
                } else {
                    commonheadertitle.setText(title);
                }

            }
        };
        webView.setWebChromeClient(wvcc);

        // Asks whether any app can open the url_is_pay URI; the answer decides which branch
        // shouldOverrideUrlLoading takes for http links.
        isAlipay = checkAliPayInstalled(getActivity(), getResources().getString(R.string.url_is_pay));
        if (isAlipay) {
            alipaycode = "10001";
        } else {
            alipaycode = "10002";
        }
        webView.getSettings().setJavaScriptEnabled(true);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                System.err.println("SslError:" + error);
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("url is!!~" + url);
                // The prefix "http" also matches "https". Every such URL returns true, so the
                // WebView never loads it on its own; pages load only through view.loadUrl.
                if (url.startsWith("http") || url.startsWith("https")) {
                    // With the pay app present, PayTask pulls order info out of the URL. A
                    // non-empty result means this is a payment page, so h5Pay runs on a new thread
                    // and its result code is posted to the Handler. An empty result means an
                    // ordinary page, which is loaded normally.
                    if (isAlipay) {
                        final PayTask task = new PayTask(getActivity());
                        final String payOrderInfo = task.fetchOrderInfoFromH5PayUrl(url);
                        if (!TextUtils.isEmpty(payOrderInfo)) {
                            Runnable payInH5 = new Runnable() {
                                @Override
                                public void run() {
                                    H5PayResultModel result = task.h5Pay(payOrderInfo, true);
                                    String resultCode = result.getResultCode();
                                    resultUrl = result.getReturnUrl();
                                    // An empty result code posts nothing, so the page stays as it
                                    // is.
                                    if (!TextUtils.isEmpty(resultCode)) {
                                        Message msg = Message.obtain();
                                        msg.what = PAY_STATES;
                                        msg.obj = resultCode;
                                        handler.sendMessage(msg);
                                    }
                                }
                            };

                            Thread payThread = new Thread(payInH5);
                            payThread.start();
                        } else {
                            view.loadUrl(url);
                        }
                    } else {
                        // Without the pay app, each http link loads and also posts alipaycode
                        // ("10002"). Case 2 shows the no-app toast only the first time.
                        view.loadUrl(url);
                        Message msg = Message.obtain();
                        msg.what = PAY_STATES;
                        msg.obj = alipaycode;
                        handler.sendMessage(msg);
                    }
                    return true;

                } else if (url.startsWith("downloadscene://")) {
                    String sSceneidsceneJson = url.split("://")[1];
                    String[] array = sSceneidsceneJson.split("\\|");
                    try {
                        downSence(array[0], new String(Base64Util.decode(array[1]), "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("dopay://")) {
                    final String orderid = url.split("://")[1];
                    new Thread() {
                        public void run() {
                            super.run();
                            String jsonPostUrl = "http://credit.shop.example/KCredit/index.php/Home/Order/getOrderInfo";
                            String httpPostBody = "orderid=" + orderid;
                            String reqJson = HttpUtil.post(jsonPostUrl, httpPostBody);
                            Message message = new Message();
                            message.what = 1;
                            message.obj = reqJson;
                            handler.sendMessage(message);
                        }

                        ;
                    }.start();

                    return true;
                }

                // Other schemes return false, so the WebView handles them itself.
                return false;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("page url:" + url);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.contains("#/payment") || url.contains("//mclient.alipay.com/") || urlGet.equals(url)) {
                    isGoBackMain = true;
                } else {
                    isGoBackMain = false;
                }
                // Tells the host fragment 1 when there is back history and 0 when there is none.
                if (webView.canGoBack()) {
                    homeMySceneFragment.changeLeftButtonStatus(1);
                } else {
                    homeMySceneFragment.changeLeftButtonStatus(0);


                }

                super.onPageFinished(view, url);
            }
        });
        // User id read from the "userinfo" shared preferences under the key "userid" and appended
        // to the recommend URL.
        final String userid = LocalInfoUtil.getValueFromSP(getActivity(), "userinfo", "userid");

        main_url = getResources().getString(R.string.url_scene_recommend) + userid;
        webView.loadUrl(main_url);


        return rootView;

    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }

    private String result;
    private String sSceneid;

    /**
     * Stores the id and JSON in fields because the replace path finishes later, in case 22.
     * Existing scenes are found by shareSceneId, with single quotes doubled so the id fits inside
     * the SQL string literal. When no scene matches, the scene is saved at once; when one matches,
     * a confirm dialog takes over.
     */
    public void downSence(String sSceneid, String result) {

        this.sSceneid = sSceneid;
        this.result = result;
        // 为 true 表示本地没有该分享场景，直接保存
        boolean flag = false;
        try {


            FinalDb db = FinalDb.create(getActivity());
            List<SceneModel> sceneModels = db.findAllByWhere(SceneModel.class, "shareSceneId" + "=" + "'" + String.valueOf(sSceneid).replace("'", "''") + "'");
            if (sceneModels != null && sceneModels.size() > 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MaterialDesign));

                builder.setTitle(getActivity().getResources().getString(R.string.confirm_title)).setMessage(getResources().getString(R.string.exist_again_1519)).setPositiveButton(getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Progress dialog with a 40000 ms limit that shows a timeout toast when
                        // the limit runs out.
                        myDialog = ShowDialogUtil.showSuperProgressDiaglog(sceneContext, getResources().getString(R.string.title_alert), getActivity().getResources().getString(R.string.loading), 40000, new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog dialog) {
                                Toast.makeText(sceneContext, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                            }
                        });
                        sceneId = "" + sceneModels.get(0).getId();
                        String sceneType = "manually";
                        // Linkage details are stored with the scene's local id as their linkageId.
                        List<LinkageDetailModel> linkageDetailModels = LinkageDetailDao.getLinkageBySearch(sceneContext, " linkageId='" + sceneModels.get(0).getId() + "'");

                        // In this chain the first category with data wins. Gas is checked
                        // separately afterwards, so it overrides every other category: details
                        // that have both body and gas triggers give "gas". Only "manually" means
                        // no trigger was found.
                        if (!LinkageUtil.isBodyNull(linkageDetailModels)) {
                            sceneType = "body";
                        } else if (!LinkageUtil.isHumNull(linkageDetailModels)) {
                            sceneType = "hum";
                        } else if (!LinkageUtil.isLumNull(linkageDetailModels)) {
                            sceneType = "lum";
                        } else if (!LinkageUtil.isTempNull(linkageDetailModels)) {
                            sceneType = "temp";
                        } else if (!LinkageUtil.isTimerPointNull(linkageDetailModels)) {
                            sceneType = "timer";
                        } else if (!LinkageUtil.isMagnetometerNull(linkageDetailModels)) {
                            sceneType = "magnetometer";
                        } else if (!LinkageUtil.isDeviceStateNull(linkageDetailModels)) {
                            sceneType = "deviceState";
                        } else if (!LinkageUtil.isDoorBellNull(linkageDetailModels)) {
                            sceneType = "rf";
                        } else if (!LinkageUtil.isPlcNull(linkageDetailModels)) {
                            sceneType = "plc";
                        } else if (!LinkageUtil.isDoorBellNull(linkageDetailModels)) {
                            sceneType = "doorbell";
                        }

                        if (!LinkageUtil.isGasNull(linkageDetailModels)) {
                            sceneType = "gas";
                        }


                        // A manual scene has no linkage on any device, so its four kinds of local
                        // rows are deleted, the new copy is saved, and 91 or 92 is posted right
                        // away.
                        if ("manually".equals(sceneType)) {
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }

                            SceneDao.deleteSceneById(sceneContext, Integer.parseInt(sceneId));
                            SceneDao.deleteSceneDetailBySceneId(sceneContext, "sceneId" + "=" + Integer.parseInt(sceneId));
                            LinkageDetailDao.deleteLinkageDetail(sceneContext, "linkageId" + "=" + "'" + sceneId + "'");
                            LinkageDao.deleteLinkage(sceneContext, "sceneId" + "=" + "'" + sceneId + "'");

                            try {
                                saveScene(sSceneid, result);
                                handler.sendEmptyMessage(91);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(92);
                            }


                        } else {


                            // Otherwise a delete command is built with one %-prefixed segment for
                            // each trigger number of each detail, with the mode fields set to
                            // none/unset. For example, one detail with trignum "3,5" gives "%A%B",
                            // and substring(1) below turns that into "A%B".
                            LinkageUtil linkageUtil = new LinkageUtil();
                            LinkageTempModel linkageTempModel = new LinkageTempModel();

                            String xmldeletelinkage_ = "";
                            String currentsceneId = LinkageDao.getLinkageBySearch(sceneContext, "sceneId" + "=" + "'" + sceneId + "'").getLinkageNum();

                            List<LinkageDetailModel> linkageDetailModelsdelete = LinkageDetailDao.getLinkageBySearch(sceneContext, "linkageId" + "=" + "'" + sceneId + "'");

                            for (int i = 0; i < linkageDetailModelsdelete.size(); i++) {
                                LinkageDetailModel model = linkageDetailModelsdelete.get(i);
                                String trignumTemporary = linkageUtil.getTrignum(model);
                                String trignum[] = trignumTemporary.split(",");//多个触发设备字节存储，auto_progress.trignum分割符为：，
                                for (int j = 0; j < trignum.length; j++) {
                                    String mac = linkageUtil.getMac(model);
                                    String passwd = DataUtil.getDevicePWD(sceneContext, mac);
                                    linkageTempModel = LinkageUtil.setLinkageTemp(linkageTempModel, trignum[j], "none", "none", "none", "unset");
                                    xmldeletelinkage_ = xmldeletelinkage_ + "%" + (linkageUtil.getLinkageChange(linkageTempModel, mac, passwd));
                                }
                            }

                            /*<wan_phone%%合成编号#sender macID%%
                            触发设备编号%%linkage>*/
                            String currentmac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase();

                            final String xmppserveraddress = CommonMap.XMPPSERVERADDRESS;

                            final String deleteCMD = "wan_phone" + "%%" + currentsceneId + "#" + currentmac + "%%" + xmldeletelinkage_.substring(1) + "%%linkage";

                            // Target address is "@deletelinkage." plus the XMPP server address.
                            final String server = "@" + "deletelinkage" + "." + xmppserveraddress;

                            LogUtil.logMsg(sceneContext, "=========deleteCMD=======" + deleteCMD);
                            // minaHandler is passed along with the command. Its listener,
                            // receiveMsg, posts message 22 when a reply ends in "linkage_ack", and
                            // case 22 then deletes the local rows and saves the new scene.
                            Smart2Thread br = new Smart2Thread(deleteCMD, server, sceneContext, null, handler, null, "deletelinkage", minaHandler);
                            br.start();
                        }


                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {


                    // Cancelling keeps the existing scene and steps the WebView back one page.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    }

                }).show();
            } else {
                // Only this path sets flag, so only this path reaches the 91/92 messages below.
                flag = true;
                saveScene(sSceneid, result);
            }
            if (flag) {
                handler.sendEmptyMessage(91);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            if (flag) {
                handler.sendEmptyMessage(92);
            }
        }
    }

    /**
     * Saves a scene row and its detail rows from the shared JSON. orderNo is one more than the
     * last row in orderNo order, or 1 when the table is empty: stored values 1, 2 and 5 give 6.
     * Image 1 and status 5 are fixed values. A missing sceneName, userid, sceneCount, linkType or
     * linkContent throws JSONException before anything is saved.
     */
    public void saveScene(String sSceneid, String result) throws JSONException {
        FinalDb dp = FinalDb.create(getActivity());
        List<SceneModel> list = dp.findAll(SceneModel.class, "orderNo");
        JSONObject object = new JSONObject(result);
        SceneModel sm = new SceneModel();
        sm.setAddtime(new Date().getTime());
        if (list.size() > 0) {
            sm.setOrderNo(list.get(list.size() - 1).getOrderNo() + 1);
        } else {
            sm.setOrderNo(1);
        }
        sm.setSceneImage(1);
        sm.setSceneName(object.getString("sceneName"));
        sm.setStatus(5);
        sm.setUserid(object.getString("userid"));
        sm.setCount(object.getInt("sceneCount"));
        sm.setShareSceneId(sSceneid);
        sm.setLinkType(object.getString("linkType"));
        sm.setLinkContent(object.getString("linkContent"));

        dp.save(sm);
        // Starts a loader for the sharing user's image, keyed by the userid from the JSON.
        LoadUserImage loadUserImage = new LoadUserImage(getActivity(), object.getString("userid"));
        loadUserImage.start();

        // The scene's id is taken from the last row findAll returns, and each detail row links to
        // it through setSceneId.
        List<SceneModel> lis = dp.findAll(SceneModel.class);
        sm.setId(lis.get(lis.size() - 1).getId());
        JSONArray array = object.getJSONArray("details");
        System.out.println("detailScene size:" + array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String detailName = item.getString("detailName");
            int detailType = item.getInt("detailType");
            SceneDetailModel sdm = new SceneDetailModel();
            sdm.setTitle(detailName);
            sdm.setSceneId(sm.getId());
            sdm.setType(detailType);
            // For a delay step, detailName holds a number of seconds. A value that is not a number
            // skips the step, so no row is saved for it. Stored fields are hour 0, minute total/60
            // and second total%60. The title splits the total fully: 3725 gives 1 hour, 2 minutes
            // and 5 seconds, with minute 62 and second 5 stored, and zero parts left out of the
            // title.
            if (detailType == 1) {// 场景动作类型是延时：标题显示为“延时”加时长
                int currentTimePoint = -1;
                try {
                    currentTimePoint = Integer.parseInt(detailName);
                } catch (Exception e1) {

                    e1.printStackTrace();
                    continue;
                }
                sdm.setHour(0);
                sdm.setMinute(currentTimePoint / 60);
                sdm.setSecond(currentTimePoint % 60);

                String sHour = "";
                String sMinute = "";
                String sSecond = "";

                int nHour = currentTimePoint / (60 * 60);
                if (nHour != 0) {
                    sHour = nHour + getResources().getString(xm.com.xmuilibrary.R.string.hour);
                }

                int nMinute = (currentTimePoint - nHour * 60 * 60) / 60;
                if (nMinute != 0) {
                    sMinute = nMinute + getResources().getString(xm.com.xmuilibrary.R.string.minute);
                }

                int nSecond = (currentTimePoint - nHour * 60 * 60 - nMinute * 60);
                if (nSecond != 0) {
                    sSecond = nSecond + getResources().getString(xm.com.xmuilibrary.R.string.second);
                }

                String timePoint = sHour + sMinute + sSecond;
                sdm.setTitle(getResources().getString(R.string.interval_906) + timePoint);
            }
            dp.save(sdm);
        }

    }

    /**
     * Event handler that ignores events with a null message and events that arrive while the
     * fragment is stopped. It forwards messages ending in rack, lack or uack to the Handler as
     * what 111.
     */
    public void XmppConnectionEvent(XmppConnectionEvent connectionEvent) {
        if (connectionEvent.msg == null) {
            return;
        }
        if (!isFragmengOpen) {
            return;
        }
        String reuslt = connectionEvent.msg;
        if (reuslt.endsWith("rack") || reuslt.endsWith("lack") || reuslt.endsWith("uack")) {
            Message message = Message.obtain();
            message.what = 111;
            message.obj = reuslt;
            handler.sendMessage(message);
        }

    }

    /**
     * Set true in onStart and false in onStop.
     */
    private boolean isFragmengOpen;
    private String dotype;

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.arg1 == 111) {
            String image = "" + msg.obj;
            if (image.endsWith("rack") || image.endsWith("lack") || image.endsWith("uack")) {
                Message message = Message.obtain();
                message.what = 111;
                message.obj = msg;
                handler.sendMessage(message);
            }

        }
        int what = msg.what;
        switch (what) {

            // Reply to a dopay request. A "fail" result or unreadable JSON shows a retry toast.
            // Otherwise the activity starts AliPayActivity with request code 0 and payparam
            // "productid|payamt|orderid", for example "p1|9.90|123".
            case 1:
                String json = "" + msg.obj;
                try {
                    JSONObject objcet = new JSONObject(json);
                    if (objcet.getString("result").equals("fail")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_try_again_1441), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), AliPayActivity.class);
                        intent.putExtra("payparam", objcet.getString("productid") + "|" + objcet.getString("payamt") + "|" + objcet.getString("orderid"));
                        getActivity().startActivityForResult(intent, 0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_try_again_1441), Toast.LENGTH_SHORT).show();
                }
                break;
            // Maps the pay result code to a toast and sometimes a page to load. 9000 loads
            // url_pay_success; 4000, 6001 and 6002 load url_pay_failed; 8000 and 5000 only show a
            // toast; 10002 shows the no-app toast once; any other code, including 10001, does
            // nothing.
            case 2:
                String resultInfo = msg.obj + "";
                String eUrl = "";
                if (TextUtils.equals(resultInfo, "9000")) {
                    eUrl = getResources().getString(R.string.url_pay_success);
                    String str = getResources().getString(R.string.pay_result_1);
                    Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultInfo, "8000")) {
                    String str = getResources().getString(R.string.pay_result_2);
                    Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultInfo, "4000")) {
                    eUrl = getResources().getString(R.string.url_pay_failed);
                    String str = getResources().getString(R.string.pay_result_3);
                    Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultInfo, "5000")) {
                    String str = getResources().getString(R.string.pay_result_4);
                    Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultInfo, "6001")) {
                    eUrl = getResources().getString(R.string.url_pay_failed);
                    String str = getResources().getString(R.string.pay_result_5);
                    Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultInfo, "6002")) {
                    eUrl = getResources().getString(R.string.url_pay_failed);
                    String str = getResources().getString(R.string.pay_result_6);
                    Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultInfo, "10002")) {
                    if (!isShow) {
                        isShow = true;
                        String str = getResources().getString(R.string.no_alipay_app);
                        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                    }
                }
                // eUrl is a format string that gets userid filled in; codes that leave it empty
                // load no page.
                if (!TextUtils.isEmpty(eUrl)) {
                    String urlPay = String.format(eUrl, userid);
                    webView.loadUrl(urlPay);
                }
                break;
            // A "fail" reply dismisses the dialog and shows a timeout toast. Any other reply
            // deletes the old scene's rows by sceneId and saves the copy held in sSceneid and
            // result, which downSence stored earlier.
            case 22:

                if (msg.what == 22) {
                    String result = "" + msg.obj;
                    if ("fail".equals(result)) {
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        Toast.makeText(sceneContext, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                        break;
                    }
                    SceneDao.deleteSceneById(sceneContext, Integer.parseInt(sceneId));
                    SceneDao.deleteSceneDetailBySceneId(sceneContext, "sceneId" + "=" + Integer.parseInt(sceneId));
                    LinkageDetailDao.deleteLinkageDetail(sceneContext, "linkageId" + "=" + "'" + sceneId + "'");
                    LinkageDao.deleteLinkage(sceneContext, "sceneId" + "=" + "'" + sceneId + "'");
                    try {
                        saveScene(sSceneid, this.result);
                        handler.sendEmptyMessage(91);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(92);
                    }
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }

                }
                break;

            // After a download succeeds or fails, the WebView steps back one page, away from the
            // download link.
            case 91:
                Toast.makeText(getActivity(), getResources().getString(R.string.download_successfully_172), Toast.LENGTH_SHORT).show();
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case 92:
                Toast.makeText(getActivity(), getResources().getString(R.string.download_fail_936), Toast.LENGTH_SHORT).show();
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
        }
        // Returning false lets Handler.handleMessage run as well; a plain Handler does nothing
        // there.
        return false;

    }

    @Override
    public void receiveMsg(Object msg) {
        // Reply from the MINA session. Only replies ending in "linkage_ack" are posted as message
        // 22, so the deletion and save run through the Handler, not in this callback.
        String udNickName = "" + msg;
        if (udNickName.endsWith("linkage_ack")) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            Message message = Message.obtain();
            message.what = 22;
            message.obj = udNickName;
            handler.sendMessage(message);
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the URI and returns true when some installed activity
     * resolves it.
     */
    public static boolean checkAliPayInstalled(Context context, String uri) {
        Uri uriAlipay = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriAlipay);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
}
