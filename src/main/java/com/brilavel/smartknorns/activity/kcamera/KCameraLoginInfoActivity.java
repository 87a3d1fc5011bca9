/*
 * Shows a camera's login history and lets the user turn its push setting on or off; the camera is
 * chosen by the "mac" intent extra. Each request builds a '%'-separated message and a topic, then
 * sends them on a Smart2Thread. Replies come in through receiveMsg or XmppConnectionEvent, and
 * doReceviMsg turns them into handler messages (what 1 for push status, what 2 for login history).
 * handleMessage then updates the switch image and listData on the main thread. A push status reply
 * always triggers a fresh history query from index 0, and each history reply appends rows that the
 * adapter reads straight from the shared listData.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.RefreshListView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

public class KCameraLoginInfoActivity extends RootActivity implements View.OnClickListener, Handler.Callback, MinaResponseTimeOutListener, MinaListener {
    Button commonheaderrightbtn;
    Button commonheaderleftbtn;
    TextView commonheadertitle;
    /**
     * Device address from the intent; it goes into every request message and topic.
     */
    private String mac;
    private DeviceModel model;
    private MinaHandler minaHandler;
    private SuperProgressDialog myDialog;
    private Handler handler;
    private RefreshListView login_info_list;
    private ImageView detectswitch;
    private LoginInfoAdapter loginInfoAdapter;
    /**
     * Backing list shared by reference with LoginInfoAdapter, so changes here show only after
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> listData;
    /**
     * Last push status taken from a reply; it stays null until the first push_ack arrives.
     */
    private String isOpen;

    @Override
    public void doReceive(Intent intent) {

    }

    public void doBack() {
        finish();
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_login_info);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        ButterKnife.inject(this);
        commonheadertitle.setText("登录信息");
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        mac = getIntent().getStringExtra("mac");
        // The handler is bound to the main looper, so handleMessage runs on the UI thread even
        // when replies arrive on network threads.
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        // The model is passed to every Smart2Thread, so it is looked up before the first request.
        model = DeviceDao.getDeviceByMac(this, mac);
        listData = new ArrayList<Map<String, Object>>();
        // The views are set up after this request is sent, but the reply is delivered through the
        // main-thread handler, which cannot run before onCreate returns, so detectswitch is
        // already assigned by then.
        getBaiduPushStatus();
        initView();
    }

    private void getBaiduPushStatus() {
        // Field order is client type, mac, password placeholder, a value ("check" here, or a start
        // index or a status in the other requests), and a request name.
        String md5message = "wan_phone%" + mac + "%nopassword%check%" + "videoLogin" + "%push_request";
        // The topic is the mac, "@", the action name, and the server address suffix.
        String pubTopic = mac + "@" + "getBaiduPushStatus" + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread cloud = new Smart2Thread(md5message, pubTopic, this, phoneMac, handler, model, "getBaiduPushStatus", minaHandler);
        cloud.start();
    }

    /**
     * startIndex is the history offset; 0 asks for the newest page.
     */
    private void checkLoginInfo(int startIndex) {
        String md5message = "wan_phone%" + mac + "%nopassword%" + startIndex + "%vd_loginHistory_req";
        String pubTopic = mac + "@" + "queryVideoLoginHistory" + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread cloud = new Smart2Thread(md5message, pubTopic, this, phoneMac, handler, model, "queryVideoLoginHistory", minaHandler);
        cloud.start();
    }

    private void isOpenPushStatus(String isOpen) {
        // isOpen is the status being requested, either "open" or "close".
        String md5message = "wan_phone%" + mac + "%nopassword%" + isOpen + "%" + "videoLogin" + "%push_request";
        String pubTopic = mac + "@" + "updateBaiduPushStatus" + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread cloud = new Smart2Thread(md5message, pubTopic, this, phoneMac, handler, model, "updateBaiduPushStatus", minaHandler);
        cloud.start();
    }

    private void initView() {
        detectswitch = (ImageView) findViewById(R.id.detectswitch);
        login_info_list = (RefreshListView) findViewById(R.id.login_info_list);
        login_info_list.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the query keeps a refresh from duplicating rows, because
                // initData only appends.
                listData.clear();
                checkLoginInfo(0);
            }
            @Override
            public void onLoadMore() {
                // The offset sent is one less than the row count; with 10 rows loaded, the request
                // asks from index 9.
                checkLoginInfo(listData.size()-1);
            }
        });
        detectswitch.setOnClickListener(this);
        loginInfoAdapter = new LoginInfoAdapter(this, listData);
        login_info_list.setAdapter(loginInfoAdapter);
    }

    private void initData(String info){
        // Entries are separated by '#', fields (time&phone&ip) by '&'
        String[] logins = info.split("#");
        // An empty info string splits into one empty element, which means the camera returned no
        // more entries.
        if(logins == null || (logins.length==1 && "".equals(logins[0]))){
            Toast.makeText(this,"没有更多信息了",Toast.LENGTH_SHORT).show();
        }
        if(logins.length > 0){
            for(int i=0;i<logins.length;i++){
                Map<String, Object> loginMap = new HashMap<String, Object>();
                String[] li = logins[i].split("&");
                // Entries without exactly three '&' fields are skipped silently. For example,
                // "t&p&ip" is added, while "t&p" is dropped.
                if(li.length == 3){
                    loginMap.put("time",logins[i].split("&")[0]);
                    loginMap.put("phonenum",logins[i].split("&")[1]);
                    String ip = logins[i].split("&")[2];
                    // Any third field that DataUtil does not accept as an IP is shown as
                    // "unknown".
                    if(!DataUtil.isIP(ip)){
                        ip = "unknown";
                    }
                    loginMap.put("loginIP",ip);
                    listData.add(loginMap);
                }
            }
        }
        // Ends the refresh or load-more spinner even when nothing was added.
        login_info_list.onRefreshComplete(true);
        loginInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.detectswitch:
                // The dialog times out after 5000 ms; handleMessage dismisses it as soon as any
                // reply arrives.
                myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 5000, new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog dialog) {
                        Toast.makeText(KCameraLoginInfoActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                    }
                });
                // Sends the opposite of the last known status. While isOpen is still null, "open"
                // is requested.
                if("open".equals(isOpen)){
                    isOpenPushStatus("close");
                }else{
                    isOpenPushStatus("open");
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        String retMsg = "" + msg.obj;
        // Any incoming message closes a pending progress dialog, whichever reply type it is.
        if (null != myDialog) {
            myDialog.dismiss();
            myDialog = null;
        }

        if ( retMsg == null || "".equals(retMsg)) {
            return false;
        }

        if (msg.what == 1 || retMsg.endsWith("push_ack")) {
            // The fourth '%'-separated field carries the status. For "a%b%c%open%push_ack", status
            // is "open" and the open switch image is shown.
            String status = retMsg.split("%")[3];
            isOpen = status;
            if ("open".equals(status)) {
                detectswitch.setImageResource(R.drawable.kcamera_switch_open);
            } else {
                detectswitch.setImageResource(R.drawable.kcamera_switch_close);
            }
            // Every push status reply, including the one after a toggle, requests history from
            // index 0 again, so the list is cleared first, as a pull to refresh does.
            listData.clear();
            checkLoginInfo(0);
        }
        if (msg.what == 2 || retMsg.endsWith("vd_loginHistory_rsp")) {
            String[] infoList = retMsg.split("%");
            // The fourth '%'-separated field holds the '#'-joined login entries that initData
            // parses.
            initData(infoList[3]);
        }
        return false;
    }

    @Override
    public void doWhenTimeOut(IoSession ios) {

    }

    @Override
    public void receiveMsg(Object msg) {
        // Replies from the Mina connection and from XMPP events follow the same path.
        doReceviMsg(msg.toString());
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        doReceviMsg(event.msg);
    }

    // what 1: push status reply, what 2: login history reply
    private void doReceviMsg(String msg){
        // Only these two reply suffixes are forwarded; any other message is ignored.
        if (msg.endsWith("push_ack")) {
            Message smg = Message.obtain();
            smg.what = 1;
            smg.obj = msg;
            handler.sendMessage(smg);
        }else if (msg.endsWith("vd_loginHistory_rsp")) {
            Message smg = Message.obtain();
            smg.what = 2;
            smg.obj = msg;
            handler.sendMessage(smg);
        }
    }

    /**
     * Renders one row per map, using the keys "time", "phonenum" and "loginIP" that initData
     * fills.
     */
    public class LoginInfoAdapter extends BaseAdapter {
        private List<Map<String, Object>> listMap;
        private LayoutInflater mInflater;
        private Context context;

        public LoginInfoAdapter(Context context, List<Map<String, Object>> linkListOfMap) {
            mInflater = LayoutInflater.from(context);
            this.context=context;
            listMap = linkListOfMap;
        }

        @Override
        public int getCount() {
            return listMap.size();
        }

        @Override
        public Object getItem(int i) {
            return listMap.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Inflated rows are reused through the tag holder, so each call must reset all three
            // text fields.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.kcamera_login_info_item, null);
                holder.login_time =  (TextView) convertView.findViewById(R.id.login_time);
                holder.login_user =  (TextView) convertView.findViewById(R.id.login_user);
                holder.login_ip =  (TextView) convertView.findViewById(R.id.login_ip);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            String time = listMap.get(position).get("time").toString();
            // A time with exactly three '-' parts, such as "A-B-C", is shown as "A B:C"; any other
            // shape is shown unchanged.
            String[] times = time.split("-");
            if(times.length == 3){
                holder.login_time.setText(times[0] + " " + times[1] + ":" + times[2]);
            }else if(times.length == 3){
                holder.login_time.setText(times[0] + " " + times[1]);
            }else{
                holder.login_time.setText(listMap.get(position).get("time").toString());
            }
            holder.login_user.setText(listMap.get(position).get("phonenum").toString());
            holder.login_ip.setText(listMap.get(position).get("loginIP").toString());
            return convertView;
        }

        class ViewHolder {
            TextView login_time;
            TextView login_user;
            TextView login_ip;
        }
    }
}
