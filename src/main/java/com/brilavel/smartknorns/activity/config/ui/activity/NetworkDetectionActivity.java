/*
 * Runs a network diagnostics screen for the device whose MAC and type arrive as Intent extras.
 * getData fills the fixed facts about the account, phone, app and device; startDetection clears
 * the result views and starts an OuternetThread. That worker stores its results in fields and
 * posts Handler messages, which handleMessage turns into text on the UI thread: what 1 for network
 * status and public IP/ISP, what 2 for the two port checks, and what 3 for each ping output line.
 * The copy button reads those same string fields into one plain-text report on the clipboard. In
 * onCreate, view binding has to come before getData, which writes to the views.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.activity.detection.ClientDetection;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.HttpInvoker;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.NetworkToolsUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.OuternetModel;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkDetectionActivity extends RootActivity implements Handler.Callback {
    private Context mContext;

    Button detection;

    ScrollView main_layout;

    TextView account_number;

    TextView phone_model;

    TextView phone_os;

    TextView app_version;

    TextView phone_mac;

    TextView device_mac;

    TextView current_network_status;

    TextView outnetip;

    TextView isp;

    TextView dns_parse;

    TextView server_txt;

    TextView port1;

    TextView port2;

    TextView ping_ip;

    /**
     * These values start as a single space and are printed as they are by copyInfo, so a report
     * copied before any detection shows blank values after each label.
     */
    private String username = " ";
    private String phoneModel = " ";
    private String phoneOS = " ";
    private String appversion = " ";
    private String phoneMac = " ";
    private String mDeviceMac = " ";
    private String mOfflineDevice = " ";
    private String networkStatus = " ";
    private String outNetworkIp = " ";
    private String outNetworkIsp = " ";
    private String portState1 = " ";
    private String portState2 = " ";

    /**
     * The clipboard service is looked up once in onCreate and used by copy; mClipData holds the
     * last clip that was set.
     */
    private ClipboardManager cmb;
    private ClipData mClipData;

    private NetworkToolsUtil tools;

    private OuternetThread mThread;

    private Handler handler;

    /**
     * Read by a worker only at the start of run; startDetection sets it and clears it again within
     * the same call.
     */
    private boolean isAfresh = false;
    /**
     * Created by the worker just before the ping step and read on the UI thread by message 3 and
     * copyInfo; it stays null until a detection reaches that step.
     */
    private StringBuffer sbPing;

    /**
     * Assigned by the worker before message 2 is sent, so handleMessage can read isConnected on
     * them when that message arrives.
     */
    private ClientDetection clientDet1;
    private ClientDetection clientDet2;

    private String ip_devdiv;
    private String verjson;

    /**
     * Filled only when the lookup response has a non-blank "data" field; otherwise it keeps its
     * earlier value, which is null before any successful lookup.
     */
    private OuternetModel outModel;

    private String deviceType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_detection);
        mContext = this;
        // Runs after setContentView so that the layout exists when views are bound.
        ButterKnife.inject(this);

        // Built on the main thread with this activity as callback, so every message the worker
        // sends is handled in handleMessage on the UI thread.
        handler = new Handler(this);

        initCommonHeader(-1);
        initTopBar();

        cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

        getData();

    }

    private void initTopBar() {

        // The header's right button becomes a black text "copy" button with no background and a 16
        // dp right margin; the left button closes the screen.
        commonheaderrightbtn.setText(getResources().getString(R.string.common_copy));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) commonheaderrightbtn.getLayoutParams();
        layoutParams.rightMargin = ScreenUtil.dip2px(this, 16.0f);
        commonheaderrightbtn.setLayoutParams(layoutParams);

        commonheadertitle.setText(getResources().getString(R.string.devices_offline_network_detection));

        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkDetectionActivity.this.finish();
            }
        });
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setTextColor(Color.BLACK);
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyInfo();
            }
        });
    }

    private void getData() {
        // 用户ID
        UserModel user = UserDao.getUserByUserId(this, LocalInfoUtil.getValueFromSP(this, "userinfo", "userid"));
        if (user != null) {
            username = user.getUserId();
        } else {
            username = LocalInfoUtil.getValueFromSP(mContext, "userinfo", "username");
        }
        account_number.setText(username);

        // 手机型号
        phoneModel = android.os.Build.MODEL;
        phone_model.setText(phoneModel);

        // 手机操作系统
        phoneOS = "Android " + android.os.Build.VERSION.RELEASE;
        phone_os.setText(phoneOS);

        // appversion
        tools = new NetworkToolsUtil(mContext);
        appversion = tools.getAppVersion();
        app_version.setText(appversion);

        server_txt.setText("" + getResources().getString(R.string.offline_detection_server));

        // phoneMac
        phoneMac = NetUtil.getMacAddress(mContext);
        // Colons become dashes and letters become lower case, so "AA:BB:CC:DD:EE:FF" is shown and
        // copied as "aa-bb-cc-dd-ee-ff".
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        phone_mac.setText(phoneMac);

        // 设备MAC
        mDeviceMac = getIntent().getStringExtra("mac");
        deviceType = getIntent().getStringExtra("type");
        // mOfflineDevice keeps the plain label and MAC for the copied report, while the view gets
        // the same text wrapped in grey HTML font tags.
        mOfflineDevice = getResources().getString(R.string.offline_detection_device_mac) + BlankChar + mDeviceMac;
        device_mac.setText(Html.fromHtml("<font size='15sp'></font><font color='#717171'>" + getResources().getString(R.string.offline_detection_device_mac) + BlankChar + mDeviceMac + "</font>"));
    }

    /**
     * 开始离线检测
     */
    public void startDetection() {
        // Old results are cleared first, so views from an earlier run never mix with new ones.
        current_network_status.setText("");
        outnetip.setText("");
        isp.setText("");
        dns_parse.setText("");
        port1.setText("");
        port2.setText("");
        ping_ip.setText("");

        detection.setText(this.getResources().getString(R.string.offline_detection_reboot_test));
        if (mThread != null && mThread.isAlive()) {
            // The running thread is interrupted and stops at its next step, so only the new one
            // fills the results. isAfresh is set and cleared right away, so a new thread always
            // sees false when it starts.
            mThread.interrupt();
            isAfresh = true;
            mThread = null;
            isAfresh = false;
            mThread = new OuternetThread();
            mThread.start();
        } else {
            isAfresh = false;
            mThread = new OuternetThread();
            mThread.start();
        }
    }

    /**
     * Backspace character placed between a label and the device MAC or device type, both on screen
     * and in the copied report.
     */
    private static final String BlankChar = "\b";

    /**
     * 拷贝信息到粘贴板
     */
    private void copyInfo() {

        StringBuffer sb = new StringBuffer();
        sb.append("------ " + getResources().getString(R.string.offline_detection_base_info) + " ------" + "\t\n");
        sb.append(getResources().getString(R.string.offline_detection_account_id) + username + "\t\n");
        sb.append(getResources().getString(R.string.offline_detection_phone_model) + phoneModel + "\t\n");
        sb.append(getResources().getString(R.string.offline_detection_system_version) + phoneOS + "\t\n");
        sb.append(getResources().getString(R.string.offline_detection_app_version) + appversion + "\t\n");
        sb.append(getResources().getString(R.string.offline_detection_phone_mac) + phoneMac + "\t\n");
        sb.append("------ " + getResources().getString(R.string.offline_detection_device_name) + " ------" + "\t\n");
        sb.append(mOfflineDevice + "\t\n");
        sb.append(getResources().getString(R.string.device_type) + ":" + BlankChar + deviceType + "\t\n");
        sb.append("------ " + getResources().getString(R.string.offline_detection_network_test) + " ------" + "\t\n");
        sb.append(getResources().getString(R.string.offline_detection_network_status) + networkStatus + "\t\n");

        sb.append("------ " + getResources().getString(R.string.offline_detection_carrier_info) + " ------" + "\t\n");
        sb.append(getResources().getString(R.string.offline_detection_ip) + outNetworkIp + "\t\n");
        sb.append(getResources().getString(R.string.offline_detection_isp) + outNetworkIsp + "\t\n");
        // The server line comes from the XMPP address: "Europe" when it contains "oversea",
        // otherwise "America".
        sb.append(getResources().getString(R.string.offline_detection_server) + (CommonMap.XMPPSERVERADDRESS.contains("oversea") ? "Europe" : "America") + "\t\n");

        sb.append("------ " + getResources().getString(R.string.offline_detection_port_test) + " ------" + "\t\n");
        sb.append(getResources().getString(R.string.offline_detection_port1) + portState1 + "\t\n");
        sb.append(getResources().getString(R.string.offline_detection_port2) + portState2 + "\t\n");
        sb.append("------ " + getResources().getString(R.string.offline_detection_ping_test) + " ------" + "\t\n");
        // The ping section is added only when a detection has reached the ping step, so before
        // that the report ends after its heading.
        if (sbPing != null) {
            sb.append(sbPing.toString() + "\t\n");
        }
        copy(sb);
    }

    public void copy(StringBuffer sbCopy) {

        // 创建一个新的文本clip对象
        mClipData = ClipData.newPlainText("Simple test", sbCopy.toString());

        // 把clip对象放在剪贴板中
        cmb.setPrimaryClip(mClipData);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.offline_detection_copy_to_clip), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // The network status is read at the moment the message is handled, not by the worker.
            networkStatus = tools.getCurrentNetworkStatus(this);
            current_network_status.setText(networkStatus);

            // IP and ISP stay unchanged when no lookup has produced a model; the ISP line joins
            // the decoded country, city and ISP with single spaces.
            if (outModel != null) {
                outNetworkIp = outModel.getData().getIp();
                outnetip.setText(outNetworkIp);

                outNetworkIsp = decode(outModel.getData().getCountry()) + " " + decode(outModel.getData().getCity()) + " " + decode(outModel.getData().getIsp());
                isp.setText(outNetworkIsp);
            }

        } else if (msg.what == 2) {

            // Message 2 is sent only after both ClientDetection runs have finished, so each
            // isConnected reflects a completed attempt.
            if (clientDet1.isConnected()) {
                portState1 = getResources().getString(R.string.offline_detection_network_status_ok);
            } else {
                portState1 = getResources().getString(R.string.offline_detection_network_status_not);
            }

            if (clientDet2.isConnected()) {
                portState2 = getResources().getString(R.string.offline_detection_network_status_ok);
            } else {
                portState2 = getResources().getString(R.string.offline_detection_network_status_not);
            }
            port1.setText(portState1);
            port2.setText(portState2);
        } else if (msg.what == 3) {
            // Each ping line triggers this message, so the ping view is rewritten with the whole
            // buffer so far and the page scrolls to the bottom to keep the newest line visible.
            if (sbPing != null) {
                ping_ip.setText(sbPing.toString());
                main_layout.fullScroll(ScrollView.FOCUS_DOWN);
            }

        }
        // Returning false lets the Handler's own handleMessage run as well; the plain Handler
        // built in onCreate adds nothing.
        return false;
    }

    /**
     * ping
     */
    public boolean ping(String ip, int count, StringBuffer output) {
        String cmd = "ping -c " + count + " " + ip;
        boolean result = false;
        Process proc = null;
        BufferedReader reader = null;

        try {
            proc = Runtime.getRuntime().exec(cmd);
            if (proc == null) {
                append(output, "ping fail:process is null.");
                return result;
            }
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line;
            // Reading stops at the end of the output or as soon as the worker is interrupted by a
            // new detection.
            while ((line = reader.readLine()) != null && !Thread.currentThread().isInterrupted()) {
                append(output, line);
            }

            // waitFor blocks until ping exits, and exit code 0 counts as success. An IOException
            // or InterruptedException falls into the empty catches, so result stays false with no
            // message added.
            if (proc.waitFor() == 0) {
                append(output, "exec cmd success:" + cmd);
                result = true;
            } else {
                append(output, "exec cmd fail.");
            }
            append(output, "exec finished.");

        } catch (IOException e) {

        } catch (InterruptedException e) {

        } finally {
            // The process is destroyed and the reader closed on every path, including after an
            // interrupt, so a cancelled ping does not keep running.
            if (proc != null) {
                proc.destroy();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
        }
        return result;
    }

    /**
     * Every call posts message 3, even when the buffer is null; the UI then shows sbPing, the same
     * buffer the worker passes in.
     */
    private void append(StringBuffer bufferLog, String str) {
        if (bufferLog != null) {
            bufferLog.append(str + "\n");
        }

        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);

    }

    public static String decode(String unicodeStr) {
        if (unicodeStr == null) {
            return null;
        }
        StringBuffer retBuf = new StringBuffer();
        int maxLoop = unicodeStr.length();
        for (int i = 0; i < maxLoop; i++) {
            if (unicodeStr.charAt(i) == '\\') {
                if ((i < maxLoop - 5) && ((unicodeStr.charAt(i + 1) == 'u') || (unicodeStr.charAt(i + 1) == 'U')))
                    try {
                        retBuf.append((char) Integer.parseInt(unicodeStr.substring(i + 2, i + 6), 16));
                        i += 5;
                    } catch (NumberFormatException e) {
                        retBuf.append(unicodeStr.charAt(i));
                    }
                else
                    retBuf.append(unicodeStr.charAt(i));
            } else {
                retBuf.append(unicodeStr.charAt(i));
            }
        }
        return retBuf.toString();

    }

    /**
     * Worker that runs the steps in order: public IP and ISP lookup, DNS lookup of the XMPP
     * server, port checks on 9123 and 5222, then a 10-count ping. An IO or JSON error, or an
     * interrupt from a new detection, stops the thread and skips the later steps.
     */
    class OuternetThread extends Thread {
        @Override
        public void run() {
            try {
                // A thread that sees this flag interrupts itself and ends before doing any network
                // work.
                if (isAfresh) {
                    interrupt();
                    return;
                }

                // The lookup is a POST with no parameters; the response is parsed twice, once as a
                // JSONObject to check "data" and once by Gson into OuternetModel.
                verjson = HttpInvoker.httpPost(getResources().getString(R.string.url_outernet), null, null);
                if (isInterrupted()) return;
                Gson gson = new Gson();

                JSONObject jsonObject = new JSONObject(verjson);
                // getString throws JSONException when "data" is missing, which ends the thread
                // before message 1 and every later step.
                String data = jsonObject.getString("data");
                if (data != null && !"".equals(data.trim())) {
                    outModel = gson.fromJson(verjson, OuternetModel.class);
                }
                // Message 1 is sent even when "data" was blank, so the network status is still
                // shown.
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);

                // The XMPP server name is resolved once, and its address is used for both port
                // checks and the ping.
                InetAddress ia = InetAddress.getByName(CommonMap.XMPPSERVERADDRESS);
                if (isInterrupted()) return;
                ip_devdiv = ia.getHostAddress();

                clientDet1 = new ClientDetection(ip_devdiv, 9123);
                // run() is called directly, so each port check blocks this worker thread before
                // the next step.
                clientDet1.run();
                if (isInterrupted()) return;

                clientDet2 = new ClientDetection(ip_devdiv, 5222);
                clientDet2.run();
                if (isInterrupted()) return;

                Message msg2 = Message.obtain();
                msg2.what = 2;
                handler.sendMessage(msg2);

                sbPing = new StringBuffer();

                // The worker sends no message of its own after the ping; progress is reported line
                // by line through append.
                ping(ip_devdiv, 10, sbPing);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These RootActivity overrides do nothing on this screen.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
    }

    @Override
    public void doReceive(Intent intent) {
    }

    @Override
    public void initHongMiHeader() {
    }
}
