/*
 * Hosts the store page in a progress-showing WebView and turns special links from it into native
 * actions. The WebViewClient built in initView sorts each navigation: a customer-service link
 * opens a separate activity, and web links either go through the payment SDK's H5 interception or
 * load normally. The custom dopay and doshare schemes start background requests, and an app scheme
 * opens another installed app. Worker threads never touch views; they post Messages to the Handler
 * built on this fragment in onCreateView, and handleMessage turns payment codes and server replies
 * into toasts, page loads or a payment activity. onPageFinished keeps the header back button and
 * the isGoBackMain flag in step with the current page, and the button's click handler reads that
 * flag.
 */
package com.brilavel.smartknorns.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.brilavel.smartknorns.activity.AliPayActivity;
import com.brilavel.smartknorns.activity.onlineCustomerService.WebCustomerActivity;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.IkairUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.PayResult;
import com.brilavel.smartknorns.component.ProgressWebView;
import com.brilavel.smartknorns.event.WebLoadEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现界面<br>
 */
public class HomeDiscoverFragment extends SuperBaseFragment implements Handler.Callback {
    private ProgressWebView webView;
    /**
     * Start page, built in initView from the user id; also where the back button goes on payment
     * pages.
     */
    private String main_url;
    private String userid;
    private FragmentActivity fa;
    private JSObject jsobject;
    /**
     * Set the first time code 10002 is handled, so later 10002 messages change nothing.
     */
    private boolean isShow = false;

    /**
     * Created in onCreateView on the main thread, before initView, so messages posted by the
     * worker threads are handled on the main thread and the client never posts to a null handler.
     */
    private Handler handler;
    /**
     * Message code for payment outcomes; the other codes handled are 1 for order info, 4 to 6 for
     * share content and 100001 for a PayResult.
     */
    private static final int PAY_STATES = 2;

    /**
     * Set to 10001 when a pay app is found and 10002 otherwise; only the branch for a missing pay
     * app sends it, so the value sent is 10002.
     */
    private String alipaycode = "";
    private boolean isAlipay = false;
    /**
     * True while the last finished page is a payment page or the urlGet page; the back button then
     * reloads main_url instead of stepping back in history.
     */
    private boolean isGoBackMain = false;

    private String resultUrl = "";
    private String urlGet = "http://www.shopvendor.example/api/m_index.php";

    /**
     * Uses the method-name form of EventBus registration, so posted WebLoadEvent objects reach the
     * public WebLoadEvent method below; this runs on every onCreateView, and any exception from
     * registering is printed and ignored.
     */
    private void initEvent() {
        try {
            EventBus.getDefault().register(this, "WebLoadEvent", WebLoadEvent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a package is installed by asking PackageManager for its info; a null or
     * empty name gives false without a lookup, and the flag also matches apps removed with their
     * data kept.
     */
    public boolean checkPackage(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            fa.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * EventBus target that loads the posted URL into this fragment's WebView, so it needs initView
     * to have run first.
     */
    public void WebLoadEvent(WebLoadEvent event) {
        LogUtil.logMsg(getActivity(), "shop== url = " + event.url);
        webView.loadUrl(event.url);
    }

    /**
     * 初始界面控件
     *
     */
    private void initView() {
        webView = (ProgressWebView) rootView.findViewById(R.id.webView);
        // Pages are always fetched from the network, never served from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Requests focus on press and release so fields inside the page can take keyboard input;
        // returning false leaves the touch for the WebView to handle as usual.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocusFromTouch();
                        }
                        break;
                }
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            public void onReceivedSslError(
                    WebView view, SslErrorHandler handler, SslError error) {

                // Any certificate error cancels that load instead of continuing it.
                handler.cancel(); // Android默认的处理方式
            }

            // Returning true means the fragment took the URL over; returning false lets the
            // WebView load it. Branches are tested in order, so the customer-service check wins
            // over the general web-link branch.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("url is!!~2 " + url);
                if (url.contains("//kefu.easemob.com/webim/im.html?tenantId=YOUR_TENANT_ID")) {
                    Intent intent = new Intent(getActivity(), WebCustomerActivity.class);
                    intent.putExtra("url", getResources().getString(R.string.url_feedback));
                    startActivity(intent);

                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // When a pay app exists, the SDK inspects the URL for an H5 payment order; an
                    // empty order string means an ordinary page, which is then loaded directly.
                    if (isAlipay) {  // 如果是有支付宝的
                        final PayTask task = new PayTask(getActivity());
                        final String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
                        if (!TextUtils.isEmpty(orderInfo)) {
                            // h5Pay blocks until payment finishes, so it runs off the main thread;
                            // only a non-empty result code is posted, and handleMessage picks the
                            // page to load from it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    H5PayResultModel result = task.h5Pay(orderInfo, true);
                                    String resultStatus = result.getResultCode();
                                    resultUrl = result.getReturnUrl();
                                    if (!TextUtils.isEmpty(resultStatus)) {
                                        Message msg = Message.obtain();
                                        msg.what = PAY_STATES;
                                        msg.obj = resultStatus;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }).start();
                            return true;
                        } else {
                            view.loadUrl(url);
                        }
                    } else {
                        // Without a pay app each web link is loaded and also posts code 10002,
                        // which handleMessage acts on only once.
                        view.loadUrl(url);
                        Message msg = Message.obtain();
                        msg.what = PAY_STATES;
                        msg.obj = alipaycode;
                        handler.sendMessage(msg);
                    }
                } else if (url.startsWith("dopay://")) {  // 商店里的支付方式
                    String pids = url.split("://")[1];
                    final String orderid = pids;

                    new Thread() {
                        public void run() {
                            super.run();
                            String getDeviceInfo = HttpUtil.post("http://credit.shopvendor.example/Credit/index.php/Home/Order/getOrderInfo", "orderid=" + orderid);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = getDeviceInfo;
                            handler.sendMessage(msg);
                        }

                        ;
                    }.start();

                    return true;
                } else if (url.startsWith("doshare://")) {  // 商店里的分享
                    final String redirectUrl = url.split("://")[1];
                    afterShared(redirectUrl);
                    return true;
                } else if (url.startsWith("taobao://")) {
                    // The app link opens only if that package is installed; either way control
                    // falls through to return false.
                    if (checkPackage("com.taobao.taobao")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }

                }
                return false;
            }

            // Fetches share content in the background and posts it under a code chosen from the
            // target name: timeline 4, weibo 5, wechat 6. Any other name leaves what at 0, which
            // handleMessage ignores.
            private void afterShared(final String redirectUrl) {
                new Thread() {
                    public void run() {
                        super.run();
                        String getShareContent = HttpUtil.doGet("http://credit.shopvendor.example/Credit/index.php/Home/Share/getShareContent", "");
                        Message msg = Message.obtain();
                        if (redirectUrl.equals("timeline")) {
                            msg.what = 4;
                        } else if (redirectUrl.equals("weibo")) {
                            msg.what = 5;
                        } else if (redirectUrl.equals("wechat")) {
                            msg.what = 6;
                        }
                        msg.obj = getShareContent;
                        handler.sendMessage(msg);
                    }

                    ;
                }.start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The back button shows only when there is history and the page is not the start
                // page; the first load of main_url therefore keeps it hidden.
                if (webView.canGoBack() && !TextUtils.equals(main_url, url)) {
                    commonheaderleftbtn.setVisibility(View.VISIBLE);
                } else {
                    commonheaderleftbtn.setVisibility(View.GONE);
                }

                if(url.contains("#/payment") || url.contains("//mclient.alipay.com/") || urlGet.equals(url)){
                    isGoBackMain = true;
                }else {
                    isGoBackMain = false;
                }

                // On the OAuth success page the four query values are saved in the ikairinfo
                // preferences, one commit per key, and then IkairUtil.getIkairList is called with
                // the access token and client id. A missing parameter gives null, which putString
                // treats as removing that key.
                if (url.contains("oauth.ikair.com/success.htm")) {

                    Uri uri = Uri.parse(url);
                    String ikair_access_token = uri.getQueryParameter("access_token");
                    String ikair_client_id = uri.getQueryParameter("client_id");
                    String ikair_title = uri.getQueryParameter("title");
                    String ikair_refresh_token = uri.getQueryParameter("refresh_token");
                    SharedPreferences sharedPreferences = fa.getSharedPreferences("ikairinfo",
                            Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("access_token", ikair_access_token).commit();
                    sharedPreferences.edit().putString("client_id", ikair_client_id).commit();
                    sharedPreferences.edit().putString("title", ikair_title).commit();
                    sharedPreferences.edit().putString("refresh_token", ikair_refresh_token).commit();
                    IkairUtil.getIkairList(ikair_access_token, ikair_client_id);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        // The user id is added as a query value, so when none is stored the URL carries the text
        // null.
        main_url = "http://" + CommonMap.address("shop.shopvendor.example") + "/h5/index.html?userid=" + userid;
        webView.loadUrl(main_url);
    }

    private void afterShared() {
        new Thread() {
            public void run() {
                super.run();
                HttpUtil.post("http://shop.shopvendor.example/Credit/index.php/Home/Share/doShare", "userid=" + userid);
            }

            ;
        }.start();
    }

    @Override
    public void initCommonHeader(String title) {
        super.initCommonHeader(title);
        commonheaderleftbtn.setVisibility(View.GONE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isGoBackMain){
                    webView.loadUrl(main_url);
                }else {
                    webView.goBack();
                }
            }
        });

        commonheaderrightbtn.setBackgroundColor(getResources().getColor(R.color.none_color));
        commonheaderrightbtn.setText(getActivity().getResources().getString(R.string.refreshing));
        commonheaderrightbtn.setTextSize(18);
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));

        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the activity, user id and handler are set before initView, because
        // initView builds main_url from userid and its client posts to handler. The pay-app check
        // and code are refreshed on each call, while the view and WebView are built only once, so
        // a recreated view keeps its page.
        super.onCreateView(inflater, container, savedInstanceState);
        initEvent();
        fa = getActivity();
        userid = LocalInfoUtil.getValueFromSP(fa, "userinfo", "userid");
        handler = new Handler(this);

        isAlipay = checkAliPayInstalled(getActivity(), getResources().getString(R.string.url_is_pay));
        alipaycode = isAlipay ? "10001" : "10002";
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_discover_pannel, container, false);
            initView();
            initCommonHeader(getResources().getString(R.string.store));
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {      // 点击ActionBar 的返回按钮
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else {
            if (item.getTitle().equals(getResources().getString(R.string.close))) {
            } else if (item.getTitle().equals(getResources().getString(R.string.refresh))) {
                webView.reload();
            }
        }

        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the fragment is detached are dropped. Returning false is
        // harmless because the Handler is not subclassed, so its own handleMessage does nothing.
        if (getActivity() == null) {
            return false;
        }
        String str = String.valueOf(msg.obj);
        String url = "";
        String res = "" + str;
        switch (msg.what) {
            case PAY_STATES:
                // 9000 loads the success page with a toast and 4000 the failure page with a toast.
                // 6001 and 6002 load the failure page silently, while 8000 and 5000 load nothing.
                if (TextUtils.equals(res, "9000")) {
                    url = getResources().getString(R.string.url_pay_success);;
                    String result = getResources().getString(R.string.pay_result_1);
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(res, "8000")) {
                    url = "";
                    String result = getResources().getString(R.string.pay_result_2);
                } else if (TextUtils.equals(res, "4000")) {
                    url = getResources().getString(R.string.url_pay_failed);
                    String result = getResources().getString(R.string.pay_result_3);
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(res, "5000")) {
                    url = "";
                    String result = getResources().getString(R.string.pay_result_4);
                } else if (TextUtils.equals(res, "6001")) {
                    url = getResources().getString(R.string.url_pay_failed);
                    String result = getResources().getString(R.string.pay_result_5);
                } else if (TextUtils.equals(res, "6002")) {
                    url = getResources().getString(R.string.url_pay_failed);
                    String result = getResources().getString(R.string.pay_result_6);
                } else if (TextUtils.equals(res, "10002")) {
                    if (!isShow) {
                        isShow = true;
                        String result = getResources().getString(R.string.no_alipay_app);
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    // The resource URL is used as a format string, so a %s in it is replaced by
                    // the user id before loading.
                    url = String.format(url, userid);
                    webView.loadUrl(url);
                }
                break;

            case 1:

                // Expects JSON with a result field; any value other than fail must also carry
                // productid, payamt and orderid, which are joined as, e.g., 7|9.90|123. A missing
                // key or a reply that is not JSON ends in the catch and shows the retry toast.
                String payinfo = "" + msg.obj;
                try {
                    JSONObject json = new JSONObject(payinfo);
                    String result = json.getString("result");
                    if (result.equals("fail")) {
                        Toast.makeText(fa, "请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent1 = new Intent(fa, AliPayActivity.class);
                        intent1.putExtra("payparam", json.getString("productid") + "|" + json.getString("payamt") + "|" + json.getString("orderid"));
                        // Started from the activity with request code 0, so the result goes to the
                        // activity's onActivityResult, not to this fragment.
                        fa.startActivityForResult(intent1, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(fa, "请重试!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:

                String results = "" + msg.obj;
                try {
                    new JSONObject(results);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 5:
                String resultw = "" + msg.obj;
                try {
                    new JSONObject(resultw);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                String resultwx = "" + msg.obj;
                try {
                    new JSONObject(resultwx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 100001:
                // Here msg.obj must be a PayResult; its result and status are shown in an alert.
                PayResult pr = (PayResult) msg.obj;
                AlertUtil.nomalAlert(getActivity().getResources().getString(R.string.prompt), "支付成功" + pr.getResult() + "  !!" + pr.getResultStatus(), fa);
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Methods marked JavascriptInterface can be called by page script once the object is added to
     * a WebView; this one shows a toast and returns a fixed string.
     */
    public class JSObject {
        private Context context;

        public JSObject(Context mcontext) {
            context = mcontext;
        }

        @JavascriptInterface
        public String JsCallAndroid() {
            Toast.makeText(context, "JsCallAndroid", Toast.LENGTH_SHORT).show();
            return "JS call Andorid";
        }
    }

    @Override
    public void onDestroy() {
        // Loads a blank page and clears history to stop page activity, then removes the WebView
        // from its parent before destroy, which WebView expects.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Resolves a VIEW intent for the URI and returns true when any installed activity can handle
     * it; the caller passes a pay-app URI from resources.
     */
    public static boolean checkAliPayInstalled(Context context, String uri) {
        Uri uriURL = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriURL);
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = intent.resolveActivity(packageManager);
        return componentName != null; // 是否存在支付宝
    }

}
