/*
 * Shows the signed-in account's login and logout history in a pull-to-refresh list, fetched page
 * by page from a server over a MINA session, plus a switch whose open/close state is saved in
 * shared preferences. `checkLoginInfo` sends a request through `moduleReport`. A matching reply is
 * handed as a `Message` to `handleMessage`, which passes it to `initData`, where it is parsed into
 * `listData`. The activity and `LoginInfoAdapter` share that same list, so every change to it must
 * be followed by `notifyDataSetChanged`. The `sum` and `isMoreInfo` fields carry the current mode:
 * a fresh refresh replaces the rows, while load-more appends them.
 */
package com.brilavel.smartknorns.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.RefreshListView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

public class LoginHistoryActivity extends RootActivity implements
        View.OnClickListener, Handler.Callback, MinaResponseTimeOutListener, MinaListener {
    private ImageView detectswitch;
    private Handler handler;
    private RefreshListView login_info_list;
    private List<Map<String, Object>> listData;
    private LoginInfoAdapter loginInfoAdapter;
    /**
     * Holds the switch state read from preferences; any value other than "close", including a
     * missing one, is treated as open.
     */
    private String isOpen;
    /**
     * When 0, the next parsed reply replaces the rows; otherwise it holds the row count at the
     * time load-more began, and new rows are appended.
     */
    private int sum = 0;
    /**
     * True only while a load-more request is pending, so an empty reply shows the "no more" toast
     * only in that case.
     */
    private boolean isMoreInfo = false;
    /**
     * Dismissed and cleared whenever a reply reaches `handleMessage`.
     */
    private SuperProgressDialog myDialog;

    private MinaHandler minaHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_history);
        // Tints the status bar green with alpha 77.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);

        initCommonHeader();

        commonheadertitle.setText(R.string.user_login_history_info);
        commonheaderleftbtn
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginHistoryActivity.this.finish();
                    }
                });
        commonheaderrightbtn.setVisibility(View.INVISIBLE);

        // Created on the UI thread, so replies posted from network callbacks run `handleMessage`
        // on the UI thread, where views may be touched.
        handler = new Handler(this);
        minaHandler = new MinaHandler(this,this);
        listData = new ArrayList<Map<String, Object>>();
        initView();
        // Resets paging before the first request, so the first reply fills an empty list.
        sum = 0;
        checkLoginInfo(0);


    }

    /**
     * Requests one page starting at item offset `startIndex`. Every path that gets no usable data
     * calls `onRefreshComplete`, so the list's loading indicator never stays stuck.
     */
    private void checkLoginInfo(final int startIndex) {
        try {
            moduleReport(new MinaListener() {
                @Override
                public void receiveMsg(Object msg) {
                    String obj = msg + "";
                    String cmd = "%account_loginOutHistory_rsp";
                    // Only replies ending in the history response tag are parsed; anything else
                    // just stops the refresh spinner.
                    if(obj.endsWith(cmd)){
                        String[] temp = obj.split("%");
                        // The reply is '%'-separated and the record payload sits in the fourth
                        // field, e.g. "a%b%c%PAYLOAD%account_loginOutHistory_rsp" yields PAYLOAD.
                        String data = temp[3];
                        Message ms = Message.obtain();
                        ms.what = 1;
                        ms.obj = data;
                        handler.sendMessage(ms);
                    }else{
                        login_info_list.onRefreshComplete(true);
                    }
                }
            }, startIndex);
        } catch (Exception e) {
            e.printStackTrace();
            login_info_list.onRefreshComplete(true);
        }
    }

    /**
     * Parses a payload of '#'-separated records, each made of three '&'-separated fields: time,
     * type and phone model. For example, "t1&in&m1#t2&out&m2" adds two rows. Records that do not
     * split into exactly three fields are skipped.
     */
    private void initData(String msg) {

        String[] logininfo = msg.split("#");
        if (logininfo.length > 0) {
            // Clears old rows only for a fresh refresh, so a load-more reply appends after the
            // existing rows.
            if (sum == 0 && listData.size() > 0) {
                listData.clear();
            }
            for (int i = 0; i < logininfo.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                if (logininfo[i].split("&").length == 3) {
                    map.put("time", logininfo[i].split("&")[0]);
                    map.put("type", logininfo[i].split("&")[1]);
                    map.put("phonemodel", logininfo[i].split("&")[2]);
                    listData.add(map);
                }
            }
        }
        login_info_list.onRefreshComplete(true);
        loginInfoAdapter.notifyDataSetChanged();
    }

    private void initView() {
        detectswitch = (ImageView) findViewById(R.id.detectswitch);
        login_info_list = (RefreshListView) findViewById(R.id.login_info_list);
        login_info_list
                .setOnRefreshListener(new RefreshListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh restarts from offset 0 and clears the list first.
                        isMoreInfo = false;
                        if (listData.size() > 0) {
                            listData.clear();
                        }
                        sum = 0;
                        checkLoginInfo(0);

                    }

                    @Override
                    public void onLoadMore() {
                        isMoreInfo = true;
                        // The offset sent is the current row count; with 20 rows shown, the next
                        // request asks for records starting at 20.
                        sum = listData.size();
                        checkLoginInfo(listData.size());

                    }
                });
        detectswitch.setOnClickListener(this);

        loginInfoAdapter = new LoginInfoAdapter(this, listData);
        login_info_list.setAdapter(loginInfoAdapter);
        isOpen = LocalInfoUtil.getValueFromSP(this, "LoginHistroyActivity",
                "deleteswitch");

        if ("close".equals(isOpen)) {
            detectswitch.setImageResource(R.drawable.kcamera_switch_close);
        } else {

            detectswitch.setImageResource(R.drawable.kcamera_switch_open);

        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // String concatenation turns a null `obj` into the text "null", so `data` itself is never
        // null here.
        String data = msg.obj + "";

        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
        if (data == null || "".equals(data)) {
            // An empty reply during load-more means the server has no further records.
            if (isMoreInfo) {
                Toast.makeText(LoginHistoryActivity.this,
                        R.string.user_login_not_more_info, Toast.LENGTH_SHORT)
                        .show();
                isMoreInfo = false;
            }
            login_info_list.onRefreshComplete(true);
            return false;
        }

        // Only what == 1 carries history data; it is what `checkLoginInfo` sets.
        if (msg.what == 1) {
            initData(data);
        }

        return false;
    }

    /**
     * Renders rows from the list shared with the activity; it holds a reference to that list, not
     * a copy.
     */
    public class LoginInfoAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context context;
        private List<Map<String, Object>> listMap;

        public LoginInfoAdapter(Context context, List<Map<String, Object>> data) {

            this.mInflater = LayoutInflater.from(context);
            this.context = context;
            this.listMap = data;

        }

        @Override
        public int getCount() {
            return listMap.size();
        }

        @Override
        public Object getItem(int position) {
            return listMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches child views only for fresh rows; recycled rows reuse the
            // `ViewHolder` stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.login_history_info_item, null);

                holder.login_time = (TextView) convertView
                        .findViewById(R.id.login_time);
                holder.login_type = (TextView) convertView
                        .findViewById(R.id.login_type);
                holder.login_phone_model = (TextView) convertView
                        .findViewById(R.id.login_phone_model);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String timeMinute = listMap.get(position).get("time").toString();
            // Time is split on '-': three parts "A-B-C" show as "A B:C", two parts "A-B" show as
            // "A B", and any other shape is shown unchanged.
            String[] time = timeMinute.split("-");
            if (time.length == 3) {
                String date = time[0] + " " + time[1] + ":" + time[2];
                holder.login_time.setText(date);
            } else if (time.length == 2) {
                String date = time[0] + " " + time[1];
                holder.login_time.setText(date);
            } else {
                holder.login_time.setText(listMap.get(position).get("time")
                        .toString());
            }

            String loginOrOut = listMap.get(position).get("type").toString();

            // Only the exact value "out" shows the logout label; every other type is shown as a
            // login.
            if ("out".equals(loginOrOut)) {
                holder.login_type.setText(getResources().getString(R.string.user_logout));
            } else {
                holder.login_type.setText(R.string.user_login_history_in);
            }

            holder.login_phone_model.setText(listMap.get(position)
                    .get("phonemodel").toString());

            return convertView;
        }

        class ViewHolder {
            TextView login_time;
            TextView login_type;
            TextView login_phone_model;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detectswitch:
                // Flips between "close" and "open", saving the new value under the same preference
                // file and key that `initView` reads.
                if (!"close".equals(isOpen)) {
                    isOpen = "close";
                    LocalInfoUtil.saveValue(LoginHistoryActivity.this,
                            "LoginHistroyActivity", "deleteswitch", "close");
                    detectswitch.setImageResource(R.drawable.kcamera_switch_close);
                } else {
                    isOpen = "open";
                    LocalInfoUtil.saveValue(LoginHistoryActivity.this,
                            "LoginHistroyActivity", "deleteswitch", "open");
                    detectswitch.setImageResource(R.drawable.kcamera_switch_open);
                }
                break;
        }
    }

    /**
     * Builds "wan_phone%<userid>%nopassword%<pageIndex>%account_loginOutHistory", encodes it with
     * `EncryptUtil.minaEncode`, prefixes it with the query name and sends it. Each call gets its
     * own `MinaHandler`, wrapping the given listener and a timeout callback.
     */
    public void moduleReport(MinaListener listener, int pageIndex)
            throws Exception {
        StringBuilder sbCmd = new StringBuilder();
        sbCmd.append("wan_phone");
        sbCmd.append("%");
        sbCmd.append(LocalInfoUtil.getValueFromSP(this, "userinfo", "userid"));
        sbCmd.append("%");
        sbCmd.append("nopassword");
        sbCmd.append("%");
        sbCmd.append(pageIndex);
        sbCmd.append("%");
        sbCmd.append("account_loginOutHistory");
        String originalCMD = sbCmd.toString();
        MinaUtil.sendMsg(new MinaHandler(listener,new MinaResponseTimeOutListener()  {
            @Override
            public void doWhenTimeOut(IoSession sess) {
                // On timeout, waits 3000 ms on the UI handler before stopping the spinner and
                // showing a timeout toast.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        login_info_list.onRefreshComplete(true);
                        Toast.makeText(LoginHistoryActivity.this,
                                "网络超时", Toast.LENGTH_SHORT)
                                .show();

                    }
                },3000);
            }
        }), "queryAccountLoginOutHistory:" + EncryptUtil.minaEncode(originalCMD));
    }

    /**
     * The activity-level MINA callbacks do nothing; history replies and timeouts are handled by
     * the listeners built in `checkLoginInfo` and `moduleReport`.
     */
    @Override
    public void doWhenTimeOut(IoSession sess) {

    }

    @Override
    public void receiveMsg(Object object) {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void doReceive(Intent intent) {

    }

}
