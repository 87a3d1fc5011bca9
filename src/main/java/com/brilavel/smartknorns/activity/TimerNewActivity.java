/*
 * Shows the timers of one device node, taken from the DeviceInfoModel in the launching intent, and
 * lets the user add, edit or delete them. Add and edit open TimerSettingNewActivity for a result,
 * and the returned TimerModel is merged into mTimerList before initView redraws. Delete asks for
 * confirmation, shows a progress dialog and sends an unset command over XMPP through Smart2Thread.
 * The entry is removed only when a matching ack arrives through XmppConnectionEvent and is passed
 * via mHandle to handleMessage. Set acks only close the adapter's dialog and show a toast.
 */
package com.brilavel.smartknorns.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.TimerNewAdapt;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Handler.Callback so mHandle hands its messages back to handleMessage in this
 * activity.
 */
public class TimerNewActivity extends RootActivity implements Handler.Callback{

    /**
     * Request codes for TimerSettingNewActivity; onActivityResult tells an added timer from an
     * edited one by which code comes back.
     */
    private static final int REQ_ADD_TIMER_TO_SET = 0x81;
    private static final int REQ_UPDATE_TIMER_TO_SET = 0x95;

    @InjectView(R.id.timer_list_view)
    ListView timer_list_view;
    @InjectView(R.id.no_task)
    TextView no_task;

    private RelativeLayout commen_top_bar;
    private TextView commonheadertitle;
    private Button commonheaderleftbtn;
    private Button commonheaderrightbtn;
    /**
     * Holds the timers received in the intent; it is passed on to the settings screen and the
     * adapter, and initView shows no list while it is null.
     */
    private DeviceInfoModel deviceInfoModel;
    /**
     * Working list drawn by the adapter; add, edit and delete all change this list in place.
     */
    private List<TimerModel> mTimerList;
    private TimerNewAdapt mTimerAdapter;
    private String mac;
    private String pwd;
    private String nodeShortAddress;
    private String nodeLongAddress;
    private DeviceNodeModel deviceNode;
    private DeviceModel model;
    private SuperProgressDialog myDialog;
    /**
     * Position of the timer whose deletion is awaiting acknowledgement; only one delete can be
     * tracked at a time, so a second delete before the ack overwrites it. -1 when none is pending.
     */
    private int deleteIndex = -1;

    /**
     * Handler message codes for a set ack and a delete ack.
     */
    private static final int MSG_TIMER_SET = 0x868;
    private static final int MSG_TIMER_DELETE = 0x4BC;

    private Handler mHandle;
    private String phoneMac;
    private String nodeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_new);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);

        // Views must be injected before initView and setListener touch timer_list_view and
        // no_task.
        ButterKnife.inject(this);
        // Created in onCreate on the main thread, so messages posted from doReceiveMsg are handled
        // on that thread.
        mHandle = new Handler(this);
        // Runs before initView because it fills mTimerList and deviceInfoModel, which decide
        // whether the list or the empty text is shown.
        getDeviceData();
        // initCommonHeader looks up the header views that initTopBar then styles, so this order is
        // required.
        initCommonHeader();
        initTopBar();
        initView();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new timer is appended. If the activity started with no list, a fresh one is made and,
        // when there was also no DeviceInfoModel, wrapped in a new one so initView's non-null
        // check passes.
        if (requestCode == REQ_ADD_TIMER_TO_SET && resultCode == RESULT_OK){
            TimerModel timerModel = (TimerModel) data.getSerializableExtra("timerModel");
            if (mTimerList == null) {
                mTimerList = new ArrayList<TimerModel>();
                mTimerList.add(timerModel);
                if (deviceInfoModel == null) {
                    deviceInfoModel = new DeviceInfoModel();
                    deviceInfoModel.setTimingList(mTimerList);
                }
            } else {
                mTimerList.add(timerModel);
            }
            // Redraws: the first timer creates the adapter, and later ones only refresh it.
            initView();
        } else if (requestCode == REQ_UPDATE_TIMER_TO_SET && resultCode == RESULT_OK){
            TimerModel timerModel = (TimerModel) data.getSerializableExtra("timerModel");
            // index is the position sent by updateTimerList, and the edited timer replaces the
            // entry at that position.
            int index = data.getIntExtra("index", 0);
            mTimerList.set(index, timerModel);
            initView();
        }
    }

    private void getDeviceData(){
        Bundle bundle = getIntent().getExtras();
        // getExtras() must not be null here, since the bundle is read without a check.
        mac = bundle.getString("mac");
        pwd = bundle.getString("pwd");
        deviceInfoModel = (DeviceInfoModel) bundle.getSerializable("deviceInfoModel");
        phoneMac = NetUtil.getMacAddress(this);
        // The phone MAC is rewritten with dashes in lower case, e.g. AA:BB:CC:DD:EE:FF becomes
        // aa-bb-cc-dd-ee-ff, before it goes into outgoing command strings.
        phoneMac = phoneMac.replaceAll(":","-").toLowerCase();
        nodeType = bundle.getString("nodeType");

        if (deviceInfoModel != null){
            mTimerList = deviceInfoModel.getTimingList();
        }
        model = DeviceDao.getDeviceByMac(this, mac);
        nodeLongAddress = bundle.getString("nodeLongAddress");
        nodeShortAddress = bundle.getString("nodeShortAddress");
        // The node record is found by the device mac and the node's long address, and is later
        // handed to the adapter.
        deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);

    }

    private void initTopBar(){
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.timerlist_title_back));

        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_add_drawable);
        // Opens the settings screen in add mode with the same device and node data; the result
        // returns to onActivityResult under REQ_ADD_TIMER_TO_SET.
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TimerNewActivity.this, TimerSettingNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mac", mac);
                bundle.putString("pwd", pwd);
                bundle.putString("nodeLongAddress", nodeLongAddress);
                bundle.putString("nodeShortAddress", nodeShortAddress);
                bundle.putString("flag","add");
                bundle.putSerializable("deviceInfoModel", deviceInfoModel);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQ_ADD_TIMER_TO_SET);
            }
        });
    }

    private void initView(){

        // The list is shown only when there is a DeviceInfoModel and at least one timer; otherwise
        // the empty-state text is shown.
        if (deviceInfoModel != null && mTimerList != null && mTimerList.size() > 0){
            showListView();
        }else{
            showNoSettingView();
        }

    }

    private void setListener(){
        // A tap edits the timer at that position, and a long press asks to delete it.
        timer_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateTimerList(position);
            }
        });

        timer_list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteTimerList(position);
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });

    }

    private void deleteTimerList(final int index){
        new AlertDialog.Builder(new ContextThemeWrapper(TimerNewActivity.this,R.style.MaterialDesign))
                .setTitle(getResources().getString(R.string.title_alert))
                .setMessage(getResources().getString(R.string.timer_isdelete))
                .setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            // On confirm: show a blocking progress dialog, record the pending
                            // index, then send the unset command; the timer stays in the list
                            // until handleMessage gets the ack.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The dialog is created once, reused across deletes and
                                // reconfigured on each one.
                                if (myDialog == null){
                                    myDialog = new SuperProgressDialog(TimerNewActivity.this);
                                }

                                myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                                // After 5000 ms a timeout toast is shown.
                                myDialog.setTimeOut(5000, new SuperProgressDialog.OnTimeOutListener() {
                                    @Override
                                    public void onTimeOut(SuperProgressDialog dialog) {
                                        Toast.makeText(TimerNewActivity.this, getResources().getString(R.string.timeout),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });

                                myDialog.setCanceledOnTouchOutside(false);
                                myDialog.setProgressStyle(SuperProgressDialog.STYLE_SPINNER);// 风格
                                myDialog.setTitle(getResources().getString(R.string.waiting));
                                myDialog.setMessage(getResources().getString(R.string.deleting));
                                myDialog.setMax(100);
                                myDialog.setIndeterminate(true);
                                // Not cancelable by back or by an outside touch, so the user
                                // cannot dismiss it while waiting.
                                myDialog.setCancelable(false);
                                myDialog.show();

                                deleteIndex = index;
                                // The timer's stored message id tells the device which alarm to
                                // clear.
                                String msgId = mTimerList.get(index).getMsgId();
                                // Without a network connection no command is sent.
                                if (NetUtil.isNetConnect()) {
                                    // The device is addressed by an XMPP JID built from its mac
                                    // and the server address in CommonMap.
                                    String jid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                                    // Fields are joined with '%' at the outer level and '#' inside
                                    // the operate section. The alarm section ends in unset,
                                    // matching the #unset%zigbeeack ending that doReceiveMsg looks
                                    // for.
                                    String msgBody = "wan_phone" + "%" + phoneMac + "%" + pwd + "%" + "operate" + "#" +nodeType + "#" +nodeShortAddress + "#" + "alarm" + "#" + msgId + "#" + "en" + "#" + "opentime" + "#" + "openEn" + "#" + "closetime" + "#" + "closeEn" + "#" + "repart" + "#" + "unset" + "%" + "zigbee";
                                    Smart2Thread st2 = new Smart2Thread(msgBody, jid,TimerNewActivity.this,phoneMac,null,model,"",null);
                                    // The command is sent from the separate Smart2Thread started
                                    // here rather than on the UI thread.
                                    st2.start();

                                }

                            }

                        }).setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
    }


    /**
     * Opens the settings screen in update mode with the tapped index, which comes back in the
     * result so onActivityResult can replace that entry.
     */
    private void updateTimerList(int index){
        Intent intent = new Intent(TimerNewActivity.this, TimerSettingNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("pwd", pwd);
        bundle.putString("nodeLongAddress", nodeLongAddress);
        bundle.putString("nodeShortAddress", nodeShortAddress);
        bundle.putString("flag","update");
        bundle.putInt("index", index);
        bundle.putSerializable("deviceInfoModel", deviceInfoModel);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_UPDATE_TIMER_TO_SET);

    }

    private void showListView(){
        no_task.setVisibility(View.GONE);
        timer_list_view.setVisibility(View.VISIBLE);
        setAdapter();
    }

    private void showNoSettingView(){
        no_task.setVisibility(View.VISIBLE);
        timer_list_view.setVisibility(View.GONE);
    }

    private void setAdapter(){
        // The adapter is built once with the current list; later calls only call
        // notifyDataSetChanged on it.
        if (mTimerAdapter == null){
            mTimerAdapter = new TimerNewAdapt(TimerNewActivity.this, mTimerList, deviceInfoModel, mac,nodeShortAddress,deviceNode);
            timer_list_view.setAdapter(mTimerAdapter);
        }else{
            mTimerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        doReceiveMsg(event.msg);
    }

    private void doReceiveMsg(String message){
        // Acks are told apart by their endings, and both must contain #alarm#, so messages without
        // it are ignored.
        if(message.endsWith("#set%zigbeeack") && message.contains("#alarm#")){
            // Set acks carry the message text in obj, while delete acks send only the code.
            Message message1 =mHandle.obtainMessage();
            message1.what = MSG_TIMER_SET;
            message1.obj=message;
            mHandle.sendMessage(message1);
        }else if(message.endsWith("#unset%zigbeeack") && message.contains("#alarm#")){
            mHandle.sendEmptyMessage(MSG_TIMER_DELETE);
        }
    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TIMER_SET:
                // A set ack closes the adapter's dialog through cancelDialog and confirms with a
                // toast.
                if(mTimerAdapter != null){
                    mTimerAdapter.cancelDialog();
                }
                ToastUtils.showShort(TimerNewActivity.this, getResources().getString(R.string.setSuccess));


                break;
            case MSG_TIMER_DELETE:
                // The delete progress dialog is closed whether or not a delete is pending.
                if (myDialog != null){
                    if (myDialog.isShowing()){
                        myDialog.dismiss();
                    }
                }

                // A delete ack with nothing pending is ignored.
                if (deleteIndex < 0){
                    break;
                }
                // Removes the entry recorded when the user confirmed, then clears the marker so a
                // repeated ack removes nothing more.
                mTimerList.remove(deleteIndex);
                deleteIndex = -1;
                // When the last timer is gone, the empty-state view replaces the list.
                if (mTimerList.size() == 0){
                    showNoSettingView();
                }else{
                    setAdapter();
                }

                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }
}
