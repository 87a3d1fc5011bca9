/*
 * Shows a door lock's history records in a pull-to-refresh, page-on-scroll list, or an empty-state
 * message or a no-wifi panel when nothing is listed. Refresh, load-more and GetDoorLockDataEvent
 * all go through checkHistoryData, which asks MinaService for records from an offset and cursor.
 * The reply comes back on mHandler as message 120, is parsed into maps, reposted as message 1 and
 * merged into mHistoryData. The shared isLoad flag decides whether that merge appends a page or
 * replaces the list, and updateView then picks which of the three views is visible.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.activity.smartdoorlock.SmartLockMainActivity;
import com.brilavel.smartknorns.adapter.MiniKHistoryAdapter;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.GetDoorLockDataEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the callback for mHandler, so both service replies and its own reposted messages run on
 * the thread that created the fragment's view.
 */
public class SmartLockSwitchRecordFragment extends Fragment implements Handler.Callback{
    private SmartLockMainActivity mActivity;
    AutoListView autoListView;
    TextView door_lock_no_record;
    RelativeLayout no_wifi_layout;
    ImageButton set_wifi_btn;

    private boolean isGetHistoryData;
    /**
     * True while a load-more page is requested, so its result is appended; false for a refresh or
     * an event-triggered reload, so the result replaces the list. It is set before each request
     * and read when the reply is handled.
     */
    private boolean isLoad;
    /**
     * The list instance the adapter is bound to; it is only cleared and filled in place, so the
     * adapter keeps seeing it.
     */
    private List<HashMap<String, String>> mHistoryData;
    private List<HashMap<String, String>> tempHistoryData;
    private DeviceModel mDeviceModel;
    private MiniKHistoryAdapter mHistoryAdapter;

    private MinaService mMinaService;
    private Handler mHandler;
    /**
     * Starts at 1 so that, before any event arrives, an empty list shows the no-record text rather
     * than the no-wifi panel.
     */
    private int wifiState = 1;
    /**
     * Cursor sent with load-more requests: the time and action of the first record of the last
     * refreshed page, joined by '&'. It stays null until a first page arrives.
     */
    private String historyTime;


    public SmartLockSwitchRecordFragment() {
        // Required empty public constructor
    }

    public void setWifi(){
        mActivity.startWifiConfigActivity();
    }


    /**
     * 1 : 正常模式 0：休眠模式
     * @param event
     */
    public void GetDoorLockDataEvent(GetDoorLockDataEvent event){
        wifiState = event.msg;
        isLoad = false;
        checkHistoryData(0, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_lock_switch_record, container, false);

        ButterKnife.inject(this, view);
        // The handler is looked up by the name "GetDoorLockDataEvent", so renaming that method
        // stops delivery. Unregistered in onDestroyView.
        EventBus.getDefault().register(this, "GetDoorLockDataEvent", GetDoorLockDataEvent.class);

        // The handler must exist before initData, which passes it to MinaService to deliver
        // replies, and the list must exist before initView's listeners read its size.
        mHandler = new Handler(this);
        mHistoryData = new ArrayList<>();
        isLoad = false;
        initData();
        initView();
        updateView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        // Assumes the host is SmartLockMainActivity; any other host makes this cast throw
        // ClassCastException.
        mActivity = (SmartLockMainActivity) getActivity();
        mDeviceModel = mActivity.getDeviceModel();
        // Without a device model no service is made, and every checkHistoryData call then does
        // nothing, leaving the list empty.
        if (mDeviceModel != null) {
            mMinaService = new MinaService(getActivity(), mHandler, mDeviceModel);
        }
    }

    private void initView() {
        // Color 0 is fully transparent, so tapped rows show no highlight.
        autoListView.setSelector(new ColorDrawable(0));
        // The same 13 is reported back through setResultSize when the accumulated list holds
        // exactly 200 records.
        autoListView.setPageSize(13);
        // 启动下拉刷新功能
        autoListView.setNeedPullDown(true);
        // 设置监听接口
        autoListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            public void onLoad() {
                isLoad = true;
                // Asks for records after those already shown: with 26 listed, the offset is 26,
                // sent together with the saved cursor.
                checkHistoryData(mHistoryData.size(), historyTime);
            }
        });
        autoListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            public void onRefresh() {
                isLoad = false;
                checkHistoryData(0, "");
            }
        });
    }

    /**
     * Both values are stored on the service before the request, so it reads the offset and cursor
     * of this call; with no service, the request is skipped.
     */
    private void checkHistoryData(int number,String value){
        if(mMinaService != null){
            mMinaService.setNumber(number);
            mMinaService.setValue(value);
            // request the door lock history records
            mMinaService.requestMina(20);
        }
    }

    private void setHistoryAdapter(List<HashMap<String, String>> mHistoryData) {
        // The adapter is created once and bound to the list passed the first time. Later calls
        // only notify it, so they show changes only if that same list instance was changed in
        // place.
        if (mHistoryAdapter == null) {
            mHistoryAdapter = new MiniKHistoryAdapter(getActivity(), mHistoryData, "doorOpen");
            autoListView.setAdapter(mHistoryAdapter);
        } else {
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // parsed history records, posted from the raw response below
            case 1:
                List<HashMap<String,String>> list = (List<HashMap<String,String>>) msg.obj;

                // Ends the footer's loading state first, even when list is null.
                autoListView.onLoadComplete();
                if(mHistoryData == null){
                    mHistoryData = new ArrayList<>();
                }
                // A refresh clears the old rows first; a load-more keeps them and appends.
                if(!isLoad){
                    if(mHistoryData != null && mHistoryData.size() > 0){
                        mHistoryData.clear();
                    }
                }

                if (list != null) {
                    if (list.size() > 0) {
                        mHistoryData.addAll(list);
                    }

                    // When the list holds exactly 200 records, 13 is reported as the result size;
                    // otherwise the size of this batch is reported, so a load-more returning 5
                    // reports 5.
                    if (mHistoryData.size() == 200) {
                        autoListView.setResultSize(13);
                    } else {
                        autoListView.setResultSize(list.size());
                    }

                }
                setHistoryAdapter(mHistoryData);
                updateView();
                break;
            // raw history response: records in field 3, separated by '#', time and action by '&'
            case 120:
                String s = (String) msg.obj;
                // The -1 limit keeps trailing empty fields, and a reply with fewer than four
                // '%'-separated fields throws ArrayIndexOutOfBoundsException. For example,
                // "a%b%c%t1&x#t2&y" gives record "t1&x#t2&y" and two maps, {time=t1, action=x} and
                // {time=t2, action=y}.
                String[] records = s.split("%", -1);
                String record = records[3];
                if (record != null && !"".equals(record)) {
                    String[] record2 = record.split("#");
                    tempHistoryData = new ArrayList<>();
                    for (int i = 0; i < record2.length; i++) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("time", record2[i].split("&")[0]);
                        // Each entry must contain '&'; an entry without one throws
                        // ArrayIndexOutOfBoundsException on index 1, and any text after a second
                        // '&' is dropped.
                        map.put("action", record2[i].split("&")[1]);
                        tempHistoryData.add(map);
                        if(i == 0){
                            if(!isLoad){
                                // The cursor is set from a first page only, so later pages do not
                                // move it.
                                historyTime = record2[i].split("&")[0] + "&" + record2[i].split("&")[1];
                            }
                        }
                    }
                    isGetHistoryData = true;

                    Message msg2 = new Message();
                    msg2.what = 1;
                    // Each response fills a new tempHistoryData; it is posted as a new message and
                    // copied into mHistoryData when that message is handled.
                    msg2.obj = tempHistoryData;
                    mHandler.sendMessage(msg2);
                } else {
                    // An empty field 3 means no records: a refresh empties the list, a load-more
                    // keeps it, and the result size becomes 0.
                    isGetHistoryData = false;
                    if (mHistoryData == null) {
                        autoListView.setVisibility(View.GONE);
                        door_lock_no_record.setVisibility(View.VISIBLE);
                        mHistoryData = new ArrayList<>();
                    }
                    if (!isLoad) {
                        mHistoryData.clear();
                    }
                    setHistoryAdapter(mHistoryData);
                    autoListView.setResultSize(0);
                    updateView();
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    private void updateView() {

        // An empty list shows the no-wifi panel only when the last event reported 0; any other
        // state shows the no-record text.
        if (mHistoryData == null || mHistoryData.size() == 0) {
            if(wifiState == 0){
                no_wifi_layout.setVisibility(View.VISIBLE);
                autoListView.setVisibility(View.GONE);
                door_lock_no_record.setVisibility(View.GONE);
            }else{
                no_wifi_layout.setVisibility(View.GONE);
                autoListView.setVisibility(View.GONE);
                door_lock_no_record.setVisibility(View.VISIBLE);
            }
        } else {
            no_wifi_layout.setVisibility(View.GONE);
            autoListView.setVisibility(View.VISIBLE);
            door_lock_no_record.setVisibility(View.GONE);
            // Runs on every update that shows records, not once, so the activity is told and the
            // toast method is called after each refresh or page.
            mActivity.setHasOpenRecord(true);
            mActivity.showNoWifiToast();
        }
        // Only a refresh stamps the pull-down header with the current local time; a load-more
        // leaves it as it is.
        if(!isLoad) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            autoListView.onRefreshComplete(sdf.format(System.currentTimeMillis()));
        }
    }
}
