/*
 * Shows the push-timer schedule of a camera, found by the MAC in the launch intent, and lets the
 * user add, edit or delete it. onCreate requests the schedule over the MINA connection. Each reply
 * reaches minaListener, is stored in cmdStr and is forwarded as message 1 to the Handler, whose
 * handleMessage rebuilds mTimerList and the list adapter. A tap or the add button opens
 * KCameraMsgSettingActivity. A long press sends an unset command that getCmd builds from the last
 * reply. A KCameraRefreshTimerEvent triggers a fresh request.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.event.KCameraRefreshTimerEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KCameraTimerActivity extends RootActivity implements Handler.Callback {
    ListView timer_list_view;
    TextView no_task;

    private String nodeLongAddress;
    private String nodeShortAddress;
    private String mac;
    private String nodeType;
    private String pwd;
    private String phoneMac;
    /**
     * Raw text of the latest reply; getCmd parses it and updateTimerList passes it on, so both
     * depend on a reply having arrived first.
     */
    private String cmdStr;
    /**
     * Indexes 0 to 6 stand for day numbers 1 to 7 in getCmd; when none is true, the command
     * carries 0 instead.
     */
    private boolean[] dayFlag = new boolean[7];
    private DeviceModel model;
    private DeviceInfoModel deviceInfoModel;

    private DeviceNodeModel deviceNode;
    private SuperProgressDialog myDialog;

    /**
     * Handler message codes handled besides 1, which minaListener posts for every reply.
     */
    private static final int MSG_TIMER_SET = 2152;
    private static final int MSG_TIMER_DELETE = 1212;
    private int deleteIndex;

    /**
     * Request codes for startActivityForResult that tell an add flow from an update flow.
     */
    private static final int REQ_ADD_TIMER_TO_SET = 129;
    private static final int REQ_UPDATE_TIMER_TO_SET = 149;

    /**
     * Holds at most one schedule entry, because handleMessage clears it and adds one map per
     * reply; the keys are starttime, endtime and day.
     */
    private List<Map<String, String>> mTimerList = new ArrayList<Map<String, String>>();
    private KCameraTimerAdapter mTimerAdapter;
    private RelativeLayout commen_top_bar;
    private Button commonheaderleftbtn;
    private Button commonheaderrightbtn;
    private TextView commonheadertitle;
    private Handler mHandle;

    /**
     * Called with each reply to a push-timer request; posting it to mHandle moves list and view
     * updates onto the thread that built the Handler, which is the main thread here.
     */
    private MinaListener minaListener = new MinaListener() {
        @Override
        public void receiveMsg(Object o) {
            LogUtil.logMsg(KCameraTimerActivity.this, "~~~!" + o);
            // Saved before posting, so getCmd and the update screen see the same raw reply that
            // the list was built from.
            cmdStr = o + "";
            Message message = new Message();
            message.what = 1;
            message.obj = o;
            mHandle.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_timer_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        // Injection must come before initView and setListener, which use timer_list_view and
        // no_task; the header lookup likewise comes before initTopBar.
        ButterKnife.inject(this);
        // Created before getData, so a reply cannot reach a null handler.
        mHandle = new Handler(this);
        mac = getIntent().getStringExtra("mac");
        initCommonHeader();
        initTopBar();
        initView();
        setListener();
        getData();
        // Subscribes the method of that name, so each KCameraRefreshTimerEvent re-requests the
        // schedule.
        EventBus.getDefault().register(this, "KCameraRefreshTimerEvent", KCameraRefreshTimerEvent.class);
    }

    public void KCameraRefreshTimerEvent(KCameraRefreshTimerEvent event) {
        getData();
    }

    /**
     * Looks up the stored device for its password and asks for the push timer; any exception is
     * printed and swallowed, leaving the shown list unchanged.
     */
    private void getData() {
        try {
            DeviceModel model = DeviceDao.getDeviceByMac(this, mac);
            MinaRequestTool.getInstance(this).getPushTimer(minaListener, mac,
                    model.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText("推送时间设置");
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_add_drawable);
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The add flow passes no cmdStr or index, unlike updateTimerList, and is told
                // apart by flag add and REQ_ADD_TIMER_TO_SET.
                Intent intent = new Intent(KCameraTimerActivity.this, KCameraMsgSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mac", mac);
                bundle.putString("pwd", pwd);
                bundle.putString("nodeLongAddress", nodeLongAddress);
                bundle.putString("nodeShortAddress", nodeShortAddress);
                bundle.putString("flag", "add");
                bundle.putSerializable("deviceInfoModel",deviceInfoModel);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQ_ADD_TIMER_TO_SET);
            }
        });
    }

    private void initView() {
        // The list shows only when deviceInfoModel has at least one timing entry; otherwise the
        // empty message shows until handleMessage sets the views.
        if (deviceInfoModel != null && mTimerList != null && deviceInfoModel.getTimingList().size()>0) {
            showListView();
        } else {
            showNoSettingView();
        }
    }

    private void setListener() {
        timer_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap opens the editor for the entry at that position.
                updateTimerList(i);
            }
        });

        timer_list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press, so the tap listener is not also fired.
                deleteTimerList(i);
                return true;
            }
        });
    }

    /*
     * 拼接cmd
	 */
    public String getCmd() {
        // Builds video#start#end#days#, where start and end are characters 11 to 15 of the second
        // and third '#' fields of reply field 3; a value shaped yyyy-MM-dd HH:mm:ss yields HH:mm.
        // With dayFlag[0] and dayFlag[2] set, day becomes ,1,3, and cutting the leading comma
        // gives video#HH:mm#HH:mm#1,3#. A null cmdStr, too few fields or a value under 16
        // characters throws.
        boolean dayFlagFlag = false;
        String day = "";
        for (int i = 0; i < 7; i++) {
            if (dayFlag[i] && !dayFlagFlag) {
                dayFlagFlag = true;
            }
            if (dayFlag[i]) {
                day += "," + (i + 1);
            }
        }
        String[] cmdArray = cmdStr.split("%");
        String[] startArray = cmdArray[3].split("#");
        String starttime = startArray[1].substring(11, 16);
        String endArray[] = cmdArray[3].split("#");
        String endtime = endArray[2].substring(11, 16);
        String cmd = "video#" + starttime + "#";
        cmd += endtime + "#";
        // When no day is picked the command carries 0, which the list shows as all days.
        if (!dayFlagFlag) {
            cmd += "0#";
        } else {
            cmd += day.substring(1) + "#";
        }
        return cmd;
    }

    private void deleteTimerList(final int index) {
        // The themed wrapper styles only this dialog and leaves the activity's own theme
        // unchanged.
        new AlertDialog.Builder(new ContextThemeWrapper(KCameraTimerActivity.this, R.style.MaterialDesign))
                .setTitle(getResources().getString(R.string.title_alert))
                .setMessage(getResources().getString(R.string.timer_isdelete))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceModel model = DeviceDao.getDeviceByMac(KCameraTimerActivity.this, mac);
                        try {
                            // Sends the command rebuilt from the last reply with action unset;
                            // getCmd runs inside the try, so a parse error is only printed and
                            // nothing is sent.
                            MinaRequestTool.getInstance(KCameraTimerActivity.this).savePushTimer(minaListener,
                                    mac, model.getPassword(), getCmd(), "unset");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Opens the editor in update mode and hands it the raw reply and the row position, together
     * with the device data.
     */
    private void updateTimerList(int index) {
        Intent intent = new Intent(this, KCameraMsgSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("pwd", pwd);
        bundle.putString("cmdStr", cmdStr);
        bundle.putString("nodeLongAddress", nodeLongAddress);
        bundle.putString("nodeShortAddress", nodeShortAddress);
        bundle.putString("flag", "update");
        bundle.putInt("index", index);
        bundle.putSerializable("deviceInfoModel",deviceInfoModel);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_UPDATE_TIMER_TO_SET);
    }

    private void showListView() {
        no_task.setVisibility(View.GONE);
        timer_list_view.setVisibility(View.VISIBLE);
        setAdapter();
    }

    private void showNoSettingView() {
        no_task.setVisibility(View.VISIBLE);
        timer_list_view.setVisibility(View.GONE);
    }

    /**
     * Refreshes only an adapter kept in mTimerAdapter; when none is held, the call changes
     * nothing.
     */
    private void setAdapter() {
        if (mTimerAdapter != null) {
            mTimerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }

    public class KCameraTimerAdapter extends BaseAdapter {
        private List<Map<String, String>> data;
        private LayoutInflater mInflater;
        private DeviceModel model;
        private String phoneMac;

        public KCameraTimerAdapter(Context context, List<Map<String, String>> data) {
            this.data = data;
            this.mInflater = LayoutInflater.from(context);
            // Colons become dashes and letters become lowercase, so AA:BB:CC becomes aa-bb-cc.
            String phoneMac = NetUtil.getMacAddress(context);
            phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
            this.phoneMac = phoneMac;
            this.model = DeviceDao.getDeviceByMac(context, mac);

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Map<String, String> getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // indexOf compares maps by content, so equal entries share the id of the first match.
            return data.indexOf(getItem(i));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.kcamera_timer_list_item, null);
                viewHolder.open_time = (TextView) convertView.findViewById(R.id.open_time);
                viewHolder.close_time = (TextView) convertView.findViewById(R.id.close_time);
                viewHolder.repeat_date = (TextView) convertView.findViewById(R.id.repeat_date);
                viewHolder.timer_list_en = (SwitchButton) convertView.findViewById(R.id.timerlist_en);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Reset on every bind, because a recycled row keeps the state of the row it last
            // showed.
            viewHolder.timer_list_en.setChecked(false);

            String openTime = data.get(position).get("starttime");
            String closeTime = data.get(position).get("endtime");

            // Shows characters 11 to 15, the HH:mm part of a yyyy-MM-dd HH:mm:ss value; a shorter
            // value throws.
            viewHolder.open_time.setText(openTime.substring(11, 16));
            viewHolder.close_time.setText(closeTime.substring(11, 16));

            String day = data.get(position).get("day");
            // Day digits map 1 to Sunday through 7 to Saturday and 0 to all, so 2,4 becomes 周一,周三;
            // the labels contain no digits, so later replacements never alter earlier ones.
            day = day.replace("1", "周日");
            day = day.replace("2", "周一");
            day = day.replace("3", "周二");
            day = day.replace("4", "周三");
            day = day.replace("5", "周四");
            day = day.replace("6", "周五");
            day = day.replace("7", "周六");
            day = day.replace("0", "全部");
            viewHolder.repeat_date.setText(day);

            //开关置为不可见。
            viewHolder.timer_list_en.setVisibility(View.INVISIBLE);
            // The listener body is empty, so toggling the switch triggers nothing.
            viewHolder.timer_list_en.setOnChangedListener(new SwitchButton.OnChangedListener() {

                @Override
                public void OnChanged(SwitchButton view, boolean enable) {
                }
            });
            return convertView;
        }

        /**
         * Dismisses the activity's progress dialog only while it is showing.
         */
        public void cancelDialog() {
            if (myDialog != null && myDialog.isShowing())
                myDialog.dismiss();
        }

        private class ViewHolder {
            private TextView open_time;
            private TextView close_time;
            private TextView repeat_date;
            private SwitchButton timer_list_en;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // Each reply replaces the list. A reply whose field 3 is x#S#E#D gives one entry with
            // start S, end E and day D, and the entry is skipped when either time is all. Fewer
            // than four '%' or '#' fields throw here, outside any try.
            case 1:
                mTimerList.clear();
                // The reply is split on '%', and field 3 is split on '#' into start, end and day.
                // It is read from the Message's obj payload.
                String[] dataArray = ("" + message.obj).split("%");
                String[] locArray = dataArray[3].split("#");

                String starttime = locArray[1];
                String endtime = locArray[2];
                String day = locArray[3];

                Map<String, String> map = new HashMap<String, String>();
                map.put("starttime", starttime);
                map.put("endtime", endtime);
                map.put("day", day);
                if (!starttime.equals("all") && !endtime.equals("all")) {
                    mTimerList.add(map);
                }

                // A new adapter is set in both branches, so the list stays in step with mTimerList
                // even while it is hidden.
                if (mTimerList.size() != 0) {
                    no_task.setVisibility(View.GONE);
                    timer_list_view.setVisibility(View.VISIBLE);
                    KCameraTimerAdapter adapter = new KCameraTimerAdapter(KCameraTimerActivity.this, mTimerList);
                    timer_list_view.setAdapter(adapter);
                } else {
                    no_task.setVisibility(View.VISIBLE);
                    timer_list_view.setVisibility(View.GONE);
                    KCameraTimerAdapter adapter = new KCameraTimerAdapter(KCameraTimerActivity.this, mTimerList);
                    timer_list_view.setAdapter(adapter);
                }
                break;
            // Removes the row at deleteIndex after closing any progress dialog; if the list is
            // left empty, the empty message is shown.
            case MSG_TIMER_DELETE:
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                mTimerList.remove(deleteIndex);
                if (mTimerList.size() == 0) {
                    showNoSettingView();
                } else {
                    setAdapter();
                }
                break;
            // Closes the adapter's progress dialog when an adapter is held, then confirms success
            // with a toast.
            case MSG_TIMER_SET:
                if (mTimerAdapter != null) {
                    mTimerAdapter.cancelDialog();
                }
                ToastUtils.showShort(KCameraTimerActivity.this, getResources().getString(R.string.setSuccess));
                break;
        }
        // Returning false lets the Handler's own handleMessage run afterwards, which does nothing
        // for a plain Handler.
        return false;
    }
}
