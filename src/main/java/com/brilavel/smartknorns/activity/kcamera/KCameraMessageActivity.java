/*
 * Shows a camera's event history as a pull-to-refresh list and marks entries read when they are
 * opened. Both a refresh and a load-more send a history query for the device "mac". Each reply is
 * handed to this activity's Handler as message 5 (refresh, which replaces and sorts the list) or 3
 * (load-more, which appends). Both cases parse the reply into date/picture maps kept in
 * msgDataList, which the adapter displays. Read state lives in a local store keyed by picture
 * path: a tap saves an entry there, and each row's look is chosen by whether that entry exists.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import com.brilavel.smartknorns.component.RefreshListView;
import com.brilavel.smartknorns.component.SerializableArrayList;
import com.brilavel.smartknorns.database.dao.KCameraMessageDao;
import com.brilavel.smartknorns.database.model.KCameraMessageModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Handler.Callback so that query replies arriving through listener callbacks are parsed
 * and applied in handleMessage.
 */
public class KCameraMessageActivity extends RootActivity implements Handler.Callback{
    @InjectView(R.id.msglistview)
    RefreshListView msglistview;
    @InjectView(R.id.commonheaderrightbtn)
    Button commonheaderrightbtn;
    @InjectView(R.id.commonheadertitle)
    TextView commonheadertitle;
    @InjectView(R.id.commonheaderleftbtn)
    Button commonheaderleftbtn;
    @InjectView(R.id.cameraheader)
    RelativeLayout cameraheader;

    /**
     * Device id taken from the launching intent; it is sent with every history query and passed on
     * to the detail screen.
     */
    private String mac;

    /**
     * Offset sent by getHistoryRecords; after every parsed reply it is set to the last index of
     * msgDataList, for example 9 after ten rows.
     */
    private int currentBeginMsgNum = 0;
    private KCameraMsgListAdapter msgAdapter;
    private Handler handler;

    private DialogWaitting mWaitDialog;

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * Backing list shared with the adapter by reference, so changes show after
     * notifyDataSetChanged. Each map holds the keys "date" and "pic", and the whole list goes to
     * the detail screen.
     */
    private SerializableArrayList<Map<String, String>> msgDataList = new SerializableArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.bamboo_green), 77);
        setContentView(R.layout.activity_kcanera_message);
        // Must run before initView, which uses the injected fields straight away.
        ButterKnife.inject(this);

        // Created on the main thread, so handleMessage runs there and may touch the list and the
        // adapter.
        handler = new Handler(this);

        initView();
        // mac is read here in onCreate, before onResume sends the first query with it.
        initData();
    }

    private void initData() {
        mac = getIntent().getStringExtra("mac");
    }

    /**
     * Load-more request: the reply is posted as message 3, which appends rows after the current
     * ones.
     */
    private void getHistoryRecords() {
        try {
            MinaRequestTool.getInstance(KCameraMessageActivity.this).queryVideoHistory(new MinaListener() {
                @Override
                public void receiveMsg(Object o) {
                    Message message = new Message();
                    message.obj = o;
                    message.what = 3;
                    handler.sendMessage(message);
                }
            }, mac, currentBeginMsgNum);
        } catch (Exception e) {
            e.printStackTrace();
            // If the request cannot be sent, the list's loading state is still ended.
            msglistview.onRefreshComplete(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the detail screen. A page is only
        // loaded while the list is empty; otherwise the rows are redrawn to show the read state.
        if (msgDataList.isEmpty()) {
            getHistoryRecords();
        } else {
            msgAdapter.notifyDataSetChanged();
        }
    }

    private void initView(){

        commonheaderrightbtn.setVisibility(View.GONE);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commonheadertitle.setText(getResources().getString(R.string.ez_event_message_detail));

        msgAdapter = new KCameraMsgListAdapter(this, msgDataList);
        msglistview.setAdapter(msgAdapter);
        // A pull refresh always queries from offset 0 and posts message 5, which replaces the
        // list.
        msglistview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                long t = System.currentTimeMillis();

                try {
                    MinaRequestTool.getInstance(KCameraMessageActivity.this).queryVideoHistory(new MinaListener() {
                        @Override
                        public void receiveMsg(Object data) {
                            Message message = new Message();
                            message.obj = data;
                            message.what = 5;
                            handler.sendMessage(message);
                        }
                    }, mac, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    msglistview.onRefreshComplete(true);
                }
            }

            @Override
            public void onLoadMore() {

                // The list stops growing at 60 rows; at or past that size, only a notice is shown.
                if (msgDataList.size() >= 60) {
                    Toast.makeText(KCameraMessageActivity.this, R.string.kcamera_not_msg_only60 , Toast.LENGTH_SHORT).show();
                    msglistview.onRefreshComplete(true);
                    return;
                } else {
                    getHistoryRecords();
                }

            }
        });
        msglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(KCameraMessageActivity.this, KCameraPicMutilDetailActivity.class);
                // The picture path is read from the row's hidden text view, where getView stored
                // map "pic".
                TextView picurl = (TextView) view.findViewById(R.id.picurl);
                String picurlStr = "" + picurl.getText();
                TextView datetv = (TextView) view.findViewById(R.id.datetv);


                /**
                 * 本地事活记录标为已读
                 */
                KCameraMessageModel model  = KCameraMessageDao.getKCameraMessageByPicUrl(KCameraMessageActivity.this, picurlStr);
                // Saving a model that holds only the path is enough; getView treats any stored
                // record for a path as read.
                if (model == null) {
                    model = new KCameraMessageModel();
                    model.setPicurl(picurlStr);
                    KCameraMessageDao.saveKCameraMessage(KCameraMessageActivity.this,model);
                }

                intent.putExtra("url", picurlStr);
                intent.putExtra("date", datetv.getText());
                // The full list and the tapped position are sent so the detail screen can step
                // through the other entries.
                intent.putExtra("list", msgDataList);
                intent.putExtra("position", position);
                intent.putExtra("mac", mac);
                startActivity(intent);
            }
        });
    }
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case 5 : { // 刷新
                String content = "" + msg.obj;
                // The reply is split on "%" and the entries are taken from the fourth field.
                // Entries are separated by "#", and date and picture inside an entry by "&". A
                // reply with fewer than four fields ends the refresh.
                String[] contentList = content.split("%");
                if (contentList.length < 4) {
                    msglistview.onRefreshComplete(true);
                    return false;
                }
                final String datas = contentList[3];
                String[] dataList = datas.split("#");

                /**
                 * 没有更多历史纪录了，不要滑动了
                 */
                if (dataList.length == 0 || (dataList.length == 1 && "".equals(dataList[0]))) {
                    // An empty entries field (split yields [""]) or one made only of "#" (split
                    // yields []) ends the refresh without clearing the rows already shown.
                    Toast.makeText(this, R.string.kcamera_not_more_msg , Toast.LENGTH_SHORT).show();
                    msglistview.onRefreshComplete(true);
                    return false;
                }

                String date ;
                String pic;
                // Cleared only after the reply passes the checks above, so a failed refresh keeps
                // the old rows.
                msgDataList.clear();
                for (int i = 0; i < dataList.length; i++) {
                    try {
                        // An entry without "&" throws on index 1 and is skipped. For example,
                        // "d1&p1#bad" gives one row.
                        date = dataList[i].split("&")[0];
                        pic = dataList[i].split("&")[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue ;
                    }
                    Map map = new HashMap<String, String>();
                    map.put("date", date);
                    map.put("pic", pic);
                    msgDataList.add(map);
                }

                /**
                 * currentBeginMsgNum为最后一条记录的下标
                 */
                currentBeginMsgNum = msgDataList.size()-1;
                /**
                 * 根据列表事项的时间降序排列
                 */
                Collections.sort(msgDataList, new Comparator<Map<String,String>>() {
                    // Orders by date string in descending order, so the greatest string comes
                    // first.
                    @Override
                    public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                        return rhs.get("date").compareTo(lhs.get("date"));
                    }
                });
                msglistview.onRefreshComplete(true);
                msgAdapter.notifyDataSetChanged();
                break;
            }
            case 3 : { // 加载更多
                // Dismisses the wait dialog if one was created.
                if (mWaitDialog != null) {
                    hideWaitDialog();
                }
                String content = "" + msg.obj;
                String[] contentList = content.split("%");
                if (contentList.length < 4) {
                    msglistview.onRefreshComplete(true);
                    return false;
                }
                final String datas = contentList[3];
                String[] dataList = datas.split("#");

                /**
                 * 没有更多历史纪录了，不要滑动了
                 */
                if (dataList.length == 0 || (dataList.length == 1 && "".equals(dataList[0]))) {
                    msglistview.onRefreshComplete(true);
                    return false;
                }

                String date ;
                String pic;
                // Rows are appended in reply order and, unlike a refresh, are not sorted.
                for (int i = 0; i < dataList.length; i++) {
                    try {
                        date = dataList[i].split("&")[0];
                        pic = dataList[i].split("&")[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue ;
                    }
                    Map map = new HashMap<String, String>();
                    map.put("date", date);
                    map.put("pic", pic);
                    msgDataList.add(map);
                }

                /**
                 * currentBeginMsgNum为最后一条记录的下标
                 */
                currentBeginMsgNum = msgDataList.size()-1;
                msglistview.onRefreshComplete(true);
                msgAdapter.notifyDataSetChanged();
                break;
            }
        }
        // Returns false in every case.
        return false;
    }

    /**
     * Displays msgDataList rows, marking each one read or unread from the local store.
     */
    public class KCameraMsgListAdapter extends ArrayAdapter<Map<String, String>> {
        private List<Map<String, String>> list;
        public KCameraMsgListAdapter(Context context, List<Map<String, String>> list) {
            super(context, 0, list);
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Activity activity = (Activity) getContext();
            Map<String, String> map = list.get(position);
            // A new row is inflated on every call, and convertView is not used.
            View view = activity.getLayoutInflater().inflate(R.layout.kcamera_msg_list_item, null);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
            /**
             * date 以 "-" 分隔
             */
            String date = map.get("date");
            // Needs at least five "-" parts; "a-b-c-d-e" becomes "a/b/c d" plus the hour label,
            // then "e" plus the minute label. Fewer parts throw.
            date = date.split("-")[0] + "/" + date.split("-")[1] + "/" +
                    date.split("-")[2] + " " + date.split("-")[3] + getString(R.string.doorbell_hour) + date.split("-")[4] + getString(R.string.device_setup_record_minute);
            viewHolder.datetv.setText(date);
            viewHolder.picurl.setText(map.get("pic"));

            // One store lookup per row drawn. Because of this, a redraw after a tap shows the row
            // as read.
            KCameraMessageModel model = KCameraMessageDao.getKCameraMessageByPicUrl(KCameraMessageActivity.this, map.get("pic"));

            if (model == null) {
                viewHolder.msgicon.setImageResource(R.drawable.kcamera_msg_unread_icon);
                viewHolder.des.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.black));
                viewHolder.datetv.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.black));
            } else {
                viewHolder.msgicon.setImageResource(R.drawable.kcamera_msg_read_icon);
                viewHolder.des.setTextColor(getResources().getColor(R.color.gray));
                viewHolder.datetv.setTextColor(getResources().getColor(R.color.gray));
            }

            return view;
        }

        class ViewHolder {
            @InjectView(R.id.msgicon)
            ImageView msgicon;
            @InjectView(R.id.des)
            TextView des;
            @InjectView(R.id.datetv)
            TextView datetv;
            @InjectView(R.id.msgarrow)
            ImageView msgarrow;
            @InjectView(R.id.picurl)
            TextView picurl;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    @Override
    public void showWaitDialog(String msg) {
        // The dialog is created on first use and reused after that.
        if (mWaitDialog == null) {
            mWaitDialog = new DialogWaitting(this);
        }
        mWaitDialog.show(msg);
    }

    @Override
    public void hideWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
