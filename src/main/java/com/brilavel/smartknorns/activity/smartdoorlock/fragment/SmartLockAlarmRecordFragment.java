/*
 * Shows the door lock's alarm records in a paged pull-to-refresh list. checkHistoryData sends
 * request 21 with an offset and a cursor, and the reply comes back to handleMessage as code 121: a
 * '%'-separated string whose fourth field holds '#'-separated time&action records. These are
 * parsed into maps and posted again as code 1, which either replaces or extends mHistoryData,
 * depending on isLoad, and then refreshes the adapter and the panel visibility. A
 * GetDoorLockDataEvent from EventBus sets wifiState and starts a fresh load; with no records, a
 * wifiState of 0 shows the no-Wi-Fi panel.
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
import com.brilavel.smartknorns.commonutil.LogUtil;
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
 * 门锁报警记录 Fragment
 */
public class SmartLockAlarmRecordFragment extends Fragment implements Handler.Callback {

    private Handler mHandler;
    /**
     * Cursor in "time&action" form, taken from the first record of the latest first-page reply and
     * sent with each load-more request.
     */
    private String historyTime;//历史纪录最后加载到的时间
    private List<HashMap<String,String>> mHistoryData;
    private List<HashMap<String,String>> tempHistoryData;
    private SmartLockMainActivity mActivity;
    private DeviceModel mDeviceModel;
    private MinaService mMinaService;// mina连接服务
    private MiniKHistoryAdapter mHistoryAdapter;
    //是否是加载更多
    private boolean isLoad;
    private boolean isGetHistoryData; //是否获取到历史数据
    /**
     * With an empty list, 0 shows the no-Wi-Fi panel and any other value shows the no-record text.
     */
    private int wifiState = 1;

    /**
     * Package-private so the generated ViewInjector can assign these fields.
     */
    AutoListView autoListView;
    TextView door_lock_no_record;
    RelativeLayout no_wifi_layout;
    ImageButton set_wifi_btn;
    /**
     * 跳转到添加wifi的页面
     */
    public void setWifi(){
        mActivity.startWifiConfigActivity();
    }

    /**
     * 收到门锁数据事件，更新wifi状态并刷新报警记录（EventBus按方法名调用）
     * @param event
     */
    public void GetDoorLockDataEvent(GetDoorLockDataEvent event) {
        // The event's msg becomes the Wi-Fi state, and the list is reloaded from offset 0,
        // replacing the current records.
        wifiState = event.msg;
        isLoad=false;
        checkHistoryData(0, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_smart_lock_alarm_record, container, false);
        ButterKnife.inject(this, rootView);
        // The check stops a recreated view from registering twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this, "GetDoorLockDataEvent", GetDoorLockDataEvent.class);
        }
        // Created before initData, because MinaService takes this handler.
        mHandler = new Handler(this);
        mHistoryData=new ArrayList<>();
        isLoad=false;
        //初始化数据对象
        initData();
        //初始化页面控件
        initView();
        //配置页面
        updateView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData(){
        mActivity = (SmartLockMainActivity) getActivity();
        mDeviceModel = mActivity.getDeviceModel();
        // Without a device model, mMinaService stays null, so checkHistoryData does nothing and
        // the list stays empty.
        if (mDeviceModel != null) {
            mMinaService = new MinaService(getActivity(),mHandler,mDeviceModel);
        }
    }

    private void initView(){
        autoListView.setSelector(new ColorDrawable(0));
        //设置分页显示多少数据
        autoListView.setPageSize(13);
        autoListView.setNeedPullDown(true);
        //设置下拉刷新和加载的监听
        autoListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                isLoad=true;
                // Loading more passes the current count and the cursor's time&action pair so the
                // next page continues from there.
                checkHistoryData(mHistoryData.size(),historyTime);
            }
        });
        autoListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoad=false;
                // A refresh asks again from offset 0 with an empty cursor.
                checkHistoryData(0,"");
            }
        });
    }

    /**  请求报警纪录
     * @param number 分页标志位。从0开始
     * @param historyTime 上次加载到的记录，格式为 时间&动作
     */
    private void checkHistoryData(int number, String historyTime){
        if (mMinaService != null){
            // The offset is the number of records already loaded, e.g. 13 after one full page.
            mMinaService.setNumber(number);
            mMinaService.setValue(historyTime);
            mMinaService.requestMina(21);
        }
    }

    /**
     * 配置listview适配器
     * @param mList
     */
    private void setHistoryAdapter(List<HashMap<String,String>> mList){
        // The adapter keeps the first list it is given and later calls only notify it, so updates
        // depend on mHistoryData being changed in place.
        if (mHistoryAdapter == null){
            mHistoryAdapter = new MiniKHistoryAdapter(getActivity(),mList,"doorAlarm");
            autoListView.setAdapter(mHistoryAdapter);
        }else {
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        LogUtil.logMsg(null,"SmartLock== handleMessage msg = "+msg);
        switch (msg.what) {
            case 1:
                ArrayList<HashMap<String,String>> mList = (ArrayList<HashMap<String, String>>) msg.obj;
                    autoListView.onLoadComplete();
                    autoListView.onRefreshComplete();
                if (mHistoryData == null) {
                    mHistoryData = new ArrayList<HashMap<String, String>>();
                }
                // A fresh load or refresh replaces the list, while load-more appends to it.
                if (!isLoad) {
                    if (mHistoryData != null && mHistoryData.size() > 0) {
                        mHistoryData.clear();
                    }
                }
                if (mList != null) {
                    if (mList.size() > 0) {
                        mHistoryData.addAll(mList);
                    }
                    // When the total reaches exactly 200, the list is told the page size of 13;
                    // otherwise it is told the number of records in this reply.
                    if (mHistoryData.size() == 200) {
                        autoListView.setResultSize(13);
                    } else {
                        autoListView.setResultSize(mList.size());
                    }
                }
                setHistoryAdapter(mHistoryData);
                updateView();
                break;
            case 121:
                // The fourth '%' field holds the records, e.g. "a%b%c%t1&a1#t2&a2" gives two maps;
                // a record without '&' throws ArrayIndexOutOfBoundsException.
                String[] strings=((String)msg.obj).split("%");
                String dataStr=strings[3];
                // An empty reply clears the list unless this is load-more, and reports a result
                // size of 0.
                if (dataStr==null||"".equals(dataStr)){
                    isGetHistoryData=false;
                    if (mHistoryData==null) {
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
                }else {
                    //历史记录的数据，格式为 时间&动作#时间&动作#...
                    String[] tempHistory=dataStr.split("#");
                    tempHistoryData = new ArrayList<>();
                    for (int i = 0; i < tempHistory.length; i++) {
                        HashMap<String,String> map=new HashMap();
                        map.put("time",tempHistory[i].split("&")[0]);
                        map.put("action",tempHistory[i].split("&")[1]);
                        tempHistoryData.add(map);
                        // The cursor is the first record of a first page; later pages keep it
                        // and ask from their offset after it.
                        if(i==0&&!isLoad){
                            historyTime=tempHistory[0].split("&")[0]+"&"+tempHistory[0].split("&")[1];
                        }
                    }
                    isGetHistoryData=true;
                    // Each reply fills a new temp list, which is posted as a new message and not
                    // handled inline.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = tempHistoryData;
                    mHandler.sendMessage(message);
                }
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * 配置报警记录页面
     */
    private void updateView() {
        // An empty list shows the no-Wi-Fi panel when wifiState is 0 and the no-record text
        // otherwise; a non-empty list is shown, and the activity is told that records exist and
        // asked to show its no-Wi-Fi toast.
        if(mHistoryData==null||mHistoryData.size()==0){
            if(wifiState ==0){
                no_wifi_layout.setVisibility(View.VISIBLE);
                autoListView.setVisibility(View.GONE);
                door_lock_no_record.setVisibility(View.GONE);
            }else {
                no_wifi_layout.setVisibility(View.GONE);
                autoListView.setVisibility(View.GONE);
                door_lock_no_record.setVisibility(View.VISIBLE);
            }
        }else {
            no_wifi_layout.setVisibility(View.GONE);
            autoListView.setVisibility(View.VISIBLE);
            door_lock_no_record.setVisibility(View.GONE);
            mActivity.setHasAlarmRecord(true);
            mActivity.showNoWifiToast();

        }
        // The refresh time shown by the list is updated only after a fresh load, not after
        // load-more.
        if (!isLoad) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            autoListView.onRefreshComplete(dateFormat.format(System.currentTimeMillis()));
        }
    }

}
