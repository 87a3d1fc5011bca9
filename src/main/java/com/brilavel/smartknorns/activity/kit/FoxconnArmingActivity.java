/*
 * Lists a gateway's rt_zigbee and mc_zigbee nodes, each row with an arming switch, and keeps those
 * switches in step with the device. onCreate reads mac and pwd and loads the nodes, then loadSts
 * asks over Mina for their states. receiveMsg turns replies into Handler messages so that
 * handleMessage can set each visible row's switch on the main thread. Toggling a switch posts a
 * sticky MC or RT event, which EventBus delivers to the method of the same name here; that method
 * shows a progress dialog and starts a Smart2Thread with the push request. myDialog is shared, and
 * any handled message or Mina timeout dismisses it.
 */
package com.brilavel.smartknorns.activity.kit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.FoxconnArmingAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.event.ChangeFoxconnMCPushEvent;
import com.brilavel.smartknorns.event.ChangeFoxconnRTPushEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class FoxconnArmingActivity extends RootActivity implements MinaListener,MinaResponseTimeOutListener,Handler.Callback{

    /**
     * Set by the view injector during ButterKnife.inject in onCreate.
     */
    ListView armlistview;

    /**
     * Nodes shown in the list, in query order; loadSts sends their addresses in this same order.
     */
    private List<DeviceNodeModel> dnms=new ArrayList<>();
    private SuperProgressDialog myDialog;
    private String mac;
    private String pwd;
    private MinaHandler minaHandler;
    private Handler handler;
    /**
     * Open states from the latest status reply. It is cleared for each reply and gets an entry
     * only for rows that have a child view.
     */
    private List<Object> stsList=new ArrayList<>();
    private FoxconnArmingAdapter adapter;
    private SuperProgressDialog myBarDialog;

    @Override
    public void initCommonHeader(String headerTitle) {
        super.initCommonHeader(headerTitle);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FoxconnArmingActivity.this.finish();
            }
        });
        // INVISIBLE hides the right button but keeps its space, so the header layout does not
        // shift.
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Must run after armlistview is injected and minaHandler exists, because it sets the adapter
     * and then sends the status request.
     */
    private void initData() {
        // Quotes in the mac are doubled before it goes into the SQL literal, so a mac of a'b gives
        // mac='a''b'.
        List<DeviceNodeModel> tempDnms = DeviceNodeDao.findDeviceNodeBySearchWhere(this, "mac='"+escapeSqlLiteral(mac)+"'");
        for(int i=0;i<tempDnms.size();i++)
        {
            String nodeType=tempDnms.get(i).getNodeType();

            // A null type, or any type other than these two, is left out of the list.
            if(nodeType!=null&&"rt_zigbee".equals(nodeType)){

                dnms.add(tempDnms.get(i));
            }else{

                if(nodeType!=null&&"mc_zigbee".equals(nodeType)){

                    dnms.add(tempDnms.get(i));
                }
            }
        }
        adapter=new FoxconnArmingAdapter(this,dnms);
        armlistview.setAdapter(adapter);
        //加载状态数据
        loadSts();
    }

    /**
     * Returns null for null input; otherwise each single quote becomes two, which is how SQLite
     * writes a quote inside a '...' literal.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Joins the node long addresses with # and no trailing separator: nodes A and B give A#B, and
     * an empty list gives an empty field. The request wan_phone%mac%pwd%A#B%nodesMs is encoded
     * with EncryptUtil.minaEncode and prefixed getNodesMs:. A failed send is only printed. The
     * nodesMs_ack reply reaches handleMessage as what 2.
     */
    private void loadSts() {
        String Req="";
        for(int i=0;i<dnms.size();i++) {
            DeviceNodeModel dnm = dnms.get(i);
            if(i!=dnms.size()-1) {
                Req = Req +dnm.getNodeLongAdress()+"#";
            }else{

                Req = Req +dnm.getNodeLongAdress();
            }
        }
        String snd="wan_phone"+"%"+mac+"%"+pwd+"%"+Req+"%"+"nodesMs";
        try {
            MinaUtil.sendMsg(minaHandler,"getNodesMs:"+ EncryptUtil.minaEncode(snd));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foxconnarming_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(
                R.color.bamboo_green), 77);
        // Injection must come before initData, which sets the adapter on armlistview.
        ButterKnife.inject(this);
        mac = getIntent().getStringExtra("mac");
        pwd= getIntent().getStringExtra("pwd");
        // Created before initData because loadSts sends through it; this activity serves as both
        // its message listener and its timeout listener.
        minaHandler=new MinaHandler(this,this);
        // Created on the main thread, so the messages that receiveMsg sends are handled in
        // handleMessage on that thread.
        handler=new Handler(this);
        initCommonHeader(getResources().getString(R.string.one_click_deployment_82));
        //加载数据
        initData();
        // Subscribes the two methods named here to their event types; the switch listener set in
        // handleMessage posts these events.
        EventBus.getDefault().register(this, "ChangeFoxconnMCPushEvent", ChangeFoxconnMCPushEvent.class);
        EventBus.getDefault().register(this, "ChangeFoxconnRTPushEvent", ChangeFoxconnRTPushEvent.class);
    }
/**
* 控制Mc退散防盗设置
* */
    public void ChangeFoxconnMCPushEvent(ChangeFoxconnMCPushEvent event)
    {

        // msg is the switch state before the tap. If the tracked tag was true, the listener sends
        // open, so action becomes close and the switch is set unchecked. If the tag was false, msg
        // is close, action becomes open and the switch is checked.
        DeviceNodeModel dnm=event.dnm;
        String msg=event.msg;
        SwitchButton wiperSwitch=event.wiperSwitch;
        // Replaces myDialog with a new progress dialog, which handleMessage or doWhenTimeOut later
        // dismisses; the timeout callback here only shows a toast.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(FoxconnArmingActivity.this,
                getResources().getString(R.string.title_alert),
                getResources().getString(R.string.loading),
                40500, new SuperProgressDialog.OnTimeOutListener() {

                    public void onTimeOut(SuperProgressDialog pDialog) {
                        Toast.makeText(FoxconnArmingActivity.this,
                                FoxconnArmingActivity.this.getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
                                .show();

                    }
                });
        //重新赋值
        String action="";
        if("open".equals(msg)){
            action="close";
        }else{

            action="open";
        }
        wiperSwitch.setChecked(!"open".equals(msg));
        // MC requests carry an extra mc field before push_request, for example
        // wan_phone%node%pwd%close%mc%push_request.
        String snd="wan_phone"+"%"+dnm.getNodeLongAdress()+"%"+pwd+"%"+action+"%mc%push_request";
        // Addressed as nodeLongAddress@updateBaiduPushStatus followed by a dot and
        // CommonMap.XMPPSERVERADDRESS.
        String to=dnm.getNodeLongAdress()+"@"+"updateBaiduPushStatus"+"."+CommonMap.XMPPSERVERADDRESS;
        // Passes minaHandler, the handler that feeds receiveMsg, to the thread.
        Smart2Thread st2=new Smart2Thread(snd,to,FoxconnArmingActivity.this,"",null,null,"updateBaiduPushStatus",minaHandler);
        st2.start();
    }
    /***
    * 角插退散防盗设置
    * **/
    public void ChangeFoxconnRTPushEvent(ChangeFoxconnRTPushEvent event)
    {
        String msg=event.msg;
        final DeviceNodeModel dnm=event.dnm;
        SwitchButton wiperSwitch=event.wiperSwitch;
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(FoxconnArmingActivity.this,
                getResources().getString(R.string.title_alert),
                getResources().getString(R.string.loading),
                40500, new SuperProgressDialog.OnTimeOutListener() {

                    public void onTimeOut(SuperProgressDialog pDialog) {
                        Toast.makeText(FoxconnArmingActivity.this,
                                FoxconnArmingActivity.this.getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
                                .show();

                    }
                });
        //重新赋值
        String action="";
        if("open".equals(msg)){
            action="close";
        }else{

            action="open";
        }
        // Same toggle rule as the MC method: the switch ends up unchecked when msg is open.
        wiperSwitch.setChecked(!"open".equals(msg));
        // Unlike the MC request, no mc field comes before push_request.
        String snd="wan_phone"+"%"+dnm.getNodeLongAdress()+"%"+pwd+"%"+action+"%push_request";
        String to=dnm.getNodeLongAdress()+"@"+"updateBaiduPushStatus"+"."+CommonMap.XMPPSERVERADDRESS;
        Smart2Thread st2=new Smart2Thread(snd,to,FoxconnArmingActivity.this,"",null,null,"updateBaiduPushStatus",minaHandler);
        st2.start();
    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics errors on resume are caught and printed so they do not stop onResume.
        try {
            MobclickAgent.onResume(this);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event)
    {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what)
        {
            case 1:
                //更新一键部署回应
                String backMsgSet=msg.obj+"";
                break;
            case 2:
                String backMsg=msg.obj+"";
                // Field 3 of the %-split reply holds entries joined by &, each written
                // name#status, as in A#open&B#close. Every entry needs a # because index 1 is
                // read.
                String statustr=backMsg.split("%")[3];
                String[] statusnodes=statustr.split("&");
                stsList.clear();
                for(int i=0;i<statusnodes.length;i++) {
                    String nodeName=statusnodes[i].split("#")[0];
                    String status=statusnodes[i].split("#")[1];

                    // Entry i goes to the i-th child counted from the bottom: with 3 visible
                    // children, entry 0 sets child 2 and entry 2 sets child 0. Rows without a
                    // child view give null and are skipped.
                    View item=armlistview.getChildAt(armlistview.getChildCount()-1-i);
                    // Only the exact text open counts as on; any other status is off.
                    boolean isOpen=status.equals("open")?true:false;
                    if(item!=null){
                        SwitchButton sb=((SwitchButton)item.findViewById(R.id.armswitch));
                        sb.setChecked(isOpen);
                        stsList.add(isOpen);
                        // The sbtag tag holds the state the listener reads, kept apart from the
                        // switch's checked state.
                        sb.setTag(R.id.sbtag,isOpen);
                        sb.setOnChangedListener(new SwitchButton.OnChangedListener() {
                            @Override
                            public void OnChanged(SwitchButton wiperSwitch, boolean checkState) {
                                // Reads the tracked state and flips it, so repeated taps alternate
                                // the requested action even before any reply arrives.
                                boolean currentState=(boolean)wiperSwitch.getTag(R.id.sbtag);
                                wiperSwitch.setTag(R.id.sbtag,!currentState);
                                // The row's node comes from the foxconnarmitemvalue tag, and its
                                // type picks the RT or MC event.
                                DeviceNodeModel dnm=(DeviceNodeModel)wiperSwitch.getTag(R.id.foxconnarmitemvalue);
                                //判断是否mc设备还是角插rt设备
                                if(dnm.getNodeType().equals("rt_zigbee")) {
                                    // msg carries the state before the tap, so a tracked false
                                    // posts close.
                                    EventBus.getDefault().postSticky(new ChangeFoxconnRTPushEvent(dnm, wiperSwitch,!currentState ? "close":"open"));
                                }else
                                {
                                    EventBus.getDefault().postSticky(new ChangeFoxconnMCPushEvent(dnm, wiperSwitch,!currentState ? "close":"open"));
                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
        if(myDialog!=null) {
            myDialog.dismiss();
        }
        return false;
    }

    @Override
    public void doWhenTimeOut(IoSession session) {
        if(myDialog!=null){

            myDialog.dismiss();
        }

        Toast.makeText(this,
                this.getResources().getString(R.string.timeout),  Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void receiveMsg(Object message) {
        // Any reply that contains rt_ack is ignored. Otherwise a push_ack suffix becomes what 1
        // and a nodesMs_ack suffix becomes what 2, and both go to handler so that view work
        // happens on the main thread.
        String backMsg=message+"";
        LogUtil.logMsg(this,"======backMsg====="+backMsg);
        String split=message+"";
        if(!split.contains("rt_ack")) {
            if(backMsg.endsWith("push_ack")){
                //更新一键部署回应
                String resultSet=backMsg.split("%")[3];
                Message msg2=new Message();
                msg2.obj=backMsg;
                msg2.what=1;
                handler.sendMessage(msg2);
            }else if(backMsg.endsWith("check_push_timer_resp")){

            }else if(backMsg.endsWith("rt_new_ack")){

            }else if(backMsg.endsWith("nodesMs_ack")){

                Message msg2=new Message();
                msg2.obj=backMsg;
                msg2.what=2;
                handler.sendMessage(msg2);
            }
        }
    }
}
