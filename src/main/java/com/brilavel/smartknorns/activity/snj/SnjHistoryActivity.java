/*
 * Shows a paged history list for one device whose MAC and password arrive in the launching intent.
 * Each page is requested on a Smart2Thread with a "get_tt_data#offset" command. Replies from the
 * Mina listener or an XMPP event pass through doBack, which forwards only text ending in "tt_ack"
 * to the handler as message 11. handleMessage splits each reply into records, turns them into maps
 * of day label, time and two hex-decoded numbers, and appends them to the list the adapter shows.
 * Pull-to-refresh clears the list and asks for offset 0, while loading more advances the offset by
 * the size of the last reply.
 */
package com.brilavel.smartknorns.activity.snj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.mina.core.session.IoSession;

/**
 * The activity is its own handler callback, Mina listener and list refresh and load listener, so
 * network replies and list events all meet in the methods below.
 */
public class SnjHistoryActivity extends RootActivity implements Handler.Callback, View.OnClickListener, MinaListener, MinaResponseTimeOutListener,
        AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener {

    private AutoListView snj_listview;
    private Handler handler;
    private ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
    private SnjHistoryAdapter snjHistoryAdapter;
    private MinaHandler minaHandler;
    private String phoneMac;
    private String mac;
    private String pwd;
    private DeviceModel model;
    /**
     * Count of records in the most recent reply. It is kept between messages so load and refresh
     * completions can report it and onLoad can advance the offset.
     */
    int size = 0;
    /**
     * Offset of the next page request, the sum of record counts received since the last refresh.
     */
    int num = 0;


    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        // A null msg becomes "null", which lacks the "tt_ack" ending and is dropped by doBack.
        doBack(event.msg + "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snj_history_activity);
        StatusBarUtil.setColor(SnjHistoryActivity.this, SnjHistoryActivity.this.getResources().getColor(R.color.bamboo_green), 77);
        this.mac = getIntent().getStringExtra("devicemac");
        this.pwd = getIntent().getStringExtra("pwd");
        handler = new Handler(this);
        this.minaHandler = new MinaHandler(this, this);
        phoneMac = NetUtil.getMacAddress(this);
        // For example, "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff".
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        model = DeviceDao.getDeviceByMac(this, mac);

        initCommonHeader();
        initview();
        initTopBar();
        // initdata runs last because it uses mac, pwd, model, handler and minaHandler set above,
        // and its replies are appended to the adapter that initview created.
        initdata();
    }

    private void initdata() {
        // Fields are joined with "%", and the number after "#" is the record offset, 0 for the
        // first page.
        String cmd = "wan_phone%" + mac + "%" + pwd + "%" + "get_tt_data#0%tt_req";
        String to = mac + "@queryTt." + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread smart2Thread = new Smart2Thread(cmd, to, this, phoneMac, handler, model, "queryTt", minaHandler);
        smart2Thread.start();
    }

    private void initview() {
        snj_listview = (AutoListView) findViewById(R.id.snj_listview);
        snjHistoryAdapter = new SnjHistoryAdapter(this, datas);
        snj_listview.setAdapter(snjHistoryAdapter);
        snj_listview.setOnRefreshListener(this);
        snj_listview.setOnLoadListener(this);
        snj_listview.setPageSize(13);
    }

    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(R.string.device_history);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnjHistoryActivity.this.finish();
            }
        });
        commonheaderrightbtn.setVisibility(View.GONE);
    }

    @Override
    public boolean handleMessage(Message message) {
        // A null obj, as in the completion messages 0 and 1, gives "null", so only replies enter
        // the parsing branch.
        String s = message.obj + "";
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String nowdate = formatter.format(date);
        if (message.what == 11 || s.endsWith("tt_ack")) {

            // Field 3 of the "%"-split reply holds the records, separated by "#".
            String[] didata = s.split("%");
            // An empty field 3 yields no records, so size is 0 and the "no more data" toast is shown.
            String[] didata_split = didata[3].isEmpty() ? new String[0] : didata[3].split("#");
            size = didata_split.length;
            if (size > 0) {
                for (int i = 0; i < didata_split.length; i++) {
                    HashMap<String, Object> map = new HashMap<>();
                    // The first ten characters are the "yyyy-MM-dd" date, which is compared with
                    // today to choose the label.
                    String hisday = didata_split[i].substring(0, 10);
                    try {
                        // A record dated the day before today gives 1, so its row is labelled
                        // yesterday.
                        int day = daysBetween(hisday, nowdate);

                        if (day == 0) {
                            map.put("hisDay", getString(R.string.today));
                        } else if (day == 1) {
                            map.put("hisDay", getString(R.string.yesterday));
                        } else {
                            // Index 0 is skipped, so for "2020-05-17" the shown text uses "05" and
                            // "17" with the month and day label strings.
                            String[] day_split = hisday.split("-");
                            String month = day_split[1];
                            String dayOfMonth = day_split[2];
                            map.put("hisDay", month + getString(R.string.month) + dayOfMonth + getString(R.string.day));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Hour and minute are dash-separated fields 3 and 4 of the record, so fields
                    // "08" and "30" give "08:30".
                    String time = didata_split[i].split("-")[3] + ":" + didata_split[i].split("-")[4];
                    map.put("hisTime", time);
                    int tt = 0;
                    int model = 0;
                    // The part after "&" is read as hex pairs. Characters 6 to 8 always give tt,
                    // and the model byte sits at 22 to 24 in strings longer than 20 characters,
                    // otherwise at 14 to 16. A pair "1A" gives 26.
                    if (didata_split[i].split("&")[1].length() > 20) {
                        tt = Integer.valueOf(didata_split[i].split("&")[1].substring(6, 8), 16);
                        model = Integer.valueOf(didata_split[i].split("&")[1].substring(22, 24), 16);
                    } else {
                        tt = Integer.valueOf(didata_split[i].split("&")[1].substring(6, 8), 16);
                        model = Integer.valueOf(didata_split[i].split("&")[1].substring(14, 16), 16);
                    }
                    // Both values are stored as decimal strings under "hisModel" and "histh" for
                    // the adapter.
                    map.put("hisModel", model + "");
                    map.put("histh", tt + "");
                    datas.add(map);
                }

            } else {
                // This toast also appears when a load-more reply is empty, and the existing rows
                // stay in place.
                Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
            }

            // The adapter from initview normally exists, so the else branch only rebuilds it over
            // the same list.
            if (snjHistoryAdapter != null) {
                snjHistoryAdapter.notifyDataSetChanged();
            } else {
                snjHistoryAdapter = new SnjHistoryAdapter(this, datas);
                snj_listview.setAdapter(snjHistoryAdapter);
            }


        }


        // Message 1 ends a load-more and message 0 ends a refresh, while message 11 matches
        // neither.
        switch (message.what) {
            case 1:
                snj_listview.onLoadComplete();
                break;
            case 0:
                snj_listview.onRefreshComplete();
                break;
        }
        // size still holds the last reply's count, so a completion after an empty reply skips this
        // update.
        if (size != 0) {
            snj_listview.setResultSize(size);
            snjHistoryAdapter.notifyDataSetChanged();

        }

        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    public void doReceive(Intent arg1) {

    }

    @Override
    public void onClick(View v) {

    }

    public void doBack(String s) {
        LogUtil.logMsg(SnjHistoryActivity.this, "===s======" + s);
        // Any other reply is only logged.
        if (s.endsWith("tt_ack")) {
            Message message = Message.obtain();
            message.obj = s;
            // Posting through the handler moves parsing and list updates onto the looper of the
            // handler created in onCreate, which is the main thread.
            message.what = 11;
            handler.sendMessage(message);
        }


    }

    @Override
    public void doWhenTimeOut(IoSession ios) {

    }

    @Override
    public void receiveMsg(Object obj) {
        // Mina replies take the same path as XMPP events.
        doBack(obj + "");

    }

    @Override
    public void initHongMiHeader() {

    }

    /**
     * Whole days from startTime to endTime, both "yyyy-MM-dd" in the default time zone. The
     * division is rounded, so a day shortened or lengthened by a clock change still counts as one
     * day. A future start date gives a negative result.
     */
    public static int daysBetween(String startTime, String endTime)
            throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // 设置开始和结束时间
        Date start = new Date();
        Calendar cal = Calendar.getInstance();
        start = format.parse(startTime);
        // 计算日历上的时间不能写在setTime前面！！！
        cal.setTime(start);

        long start_time = cal.getTimeInMillis();
        start = format.parse(endTime);
        cal.setTime(start);
        long end_time = cal.getTimeInMillis();
        // The millisecond difference is divided by 86,400,000, so dates one day apart give exactly
        // 1.0, which rounds to 1.
        long between_days = Math.round((end_time - start_time) / (1000.0 * 3600 * 24));
        return Integer.parseInt(String.valueOf(between_days));
    }

    @Override
    public void onLoad() {
        // If a first page returns 13 records, num becomes 13 and the request is "get_tt_data#13".
        // After an empty reply, num stays where it was.
        num += size;
        String cmd = "wan_phone%" + mac + "%" + pwd + "%" + "get_tt_data#" + num + "%tt_req";
        String to = mac + "@queryTt." + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread smart2Thread = new Smart2Thread(cmd, to, this, phoneMac, handler, model, "queryTt", minaHandler);
        smart2Thread.start();

        try {
            // The completion message is sent only after this 700 ms pause on the calling thread. A
            // reply handled later still adds its rows through message 11.
            Thread.sleep(700);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onRefresh() {
        // The list is emptied before the page-0 request, so the refreshed rows replace the old
        // ones instead of being added to them. num is reset to match the page-0 request.
        datas.clear();
        num = 0;
        initdata();
        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message msg = handler.obtainMessage();
        // Message 0 makes handleMessage call onRefreshComplete.
        msg.what = 0;
        handler.sendMessage(msg);
    }
}
