/*
 * Shows and changes the state of a service reached over a Mina connection. On every resume it asks
 * for the current state, then fills four text views and a switch from the reply. It sends an open
 * or close request when the user flips the switch. Requests go out through MinaUtil with the
 * MinaHandler built in onCreate. Replies arrive in receiveMsg, which dismisses the progress dialog
 * and forwards the raw reply to the handler that parses it. The parser sets isOpenService and
 * endDate, and the header's right button and the non-home menu items read them when they open
 * McOpenServiceActivity.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.core.session.IoSession;

public class McAdvanceSettingActivity extends SuperBaseActivity implements MinaListener ,MinaResponseTimeOutListener {

    @Override
    public void initCommonHeader(String headerTitle) {
        super.initCommonHeader(headerTitle);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right header button loses its background image and becomes a text button that opens
        // the subscription screen.
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setText(getResources().getString(R.string.subscribe_service_126));
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The "date" extra is added only while the last parsed reply said the service is
                // open. endDate is written back in the same yyyy-MM-dd-HH-mm-ss pattern the parser
                // read it with.
                if(isOpenService){
                    bundle.putString("date",new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(endDate));
                }
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(McAdvanceSettingActivity.this,McOpenServiceActivity.class);
                McAdvanceSettingActivity.this.startActivity(intent);
            }
        });
    }

    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private SwitchButton switchButton;
    private Date beginDate;
    private Date endDate;
    private SuperProgressDialog progressDialog;
    private boolean isOpenService = false;
    private MinaHandler minaHandler;
    private Handler handler;
    /**
     * Holds the action item looked up in onCreateOptionsMenu.
     */
    MenuItem menuItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        minaHandler = new MinaHandler(this, this);
        // The handler is created in onCreate on the main thread, so handleMessage can touch views.
        // Only arg1 == 1 is handled, which is the value receiveMsg always sets.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.arg1) {
                    case 1: {
                        Object retMsg = msg.obj;
                        // format reads the server's timestamps. dateFormat prints only the year
                        // and month, each followed by its Chinese marker, for the date range in
                        // text4.
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                        DateFormat dateFormat = new SimpleDateFormat("yyyy"+"年"+"MM"+"月");

                        String backMsg = retMsg + "";
                        LogUtil.logMsg(McAdvanceSettingActivity.this,"======backMsg====="+backMsg);
                        // The reply is '%'-separated like the request, and field index 3 carries
                        // the payload. Replies with fewer than four fields are dropped. For
                        // example, "p%q%r%close" gives backStr[3] = "close".
                        String[] backStr = backMsg.split("%");
                        if(backStr.length < 4){
                            return;
                        }

                        String result = backStr[3];
                        // A bare "open" or "close" answers a changeStatus request and only moves
                        // the switch. Any other payload answers loadData's "check" request.
                        if(result.equals("open") || result.equals("close")){
                            switchButton.setChecked(result.equals("open"));
                        }
                        else {

                            // The '#' fields are: 0 is the service state, 1 is the switch state, 3
                            // goes to text1, 4 goes to text2 and text3, and 5 and 6 are the start
                            // and end timestamps. For example, "open#close#x#A#B#T1#T2" sets
                            // isOpenService true, unchecks the switch, shows A and B, and builds
                            // text4 from T1 and T2.
                            String[] resultStrs = result.split("#");

                            isOpenService = resultStrs[0].equals("open");

                            // When the service is not open, text4 shows the unopened string, and
                            // beginDate and endDate keep whatever they held before.
                            if(!isOpenService) {
                                text4.setText(getResources().getString(R.string.unopened_1283));
                            }
                            else {
                                // If parsing fails, the stack trace is printed and the dates from
                                // the previous reply stay in place.
                                try {
                                    beginDate = format.parse(resultStrs[5]);
                                    endDate = format.parse(resultStrs[6]);

                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                                // The range reads start month, a dash, then end month, both in
                                // dateFormat's year-month form.
                                text4.setText(dateFormat.format(beginDate)+"-"+dateFormat.format(endDate));
                            }

                            switchButton.setChecked(resultStrs[1].equals("open"));
                            text1.setText(resultStrs[3]);
                            text2.setText(resultStrs[4]);
                            text3.setText(resultStrs[4]);
                        }




                    }
                    break;

                }
            }

        };

        setContentView(R.layout.mc_advance_setting);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green), 77);

        text1 = (TextView)findViewById(R.id.text1);
        text2 = (TextView)findViewById(R.id.text2);
        text3 = (TextView)findViewById(R.id.text3);
        text4 = (TextView)findViewById(R.id.text4);
        switchButton = (SwitchButton)findViewById(R.id.isableButton);
        switchButton.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(SwitchButton sb, boolean on) {
                // Only a tap fires this; setChecked calls made while applying a server reply do
                // not, so only the user's changes send an open/close request.
                changeStatus(on ? "open" : "close");
            }
        });

        initCommonHeader(getResources().getString(R.string.advance_setting));
    }

    /**
     * Shows a progress dialog with a 5000 ms timeout and a listener that does nothing, then sends
     * the "check" request. The result arrives later through receiveMsg rather than as a return
     * value. If sending throws, the dialog is dismissed and the exception text is shown in a
     * toast.
     */
    public void loadData() {
        progressDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert),
                getResources().getString(R.string.downloading_1284), 5000, new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog superProgressDialog) {

                    }
                });

        // The user id comes from the "userid" entry of the "userinfo" preferences.
        String userId = LocalInfoUtil.getValueFromSP(this, "userinfo", "userid");
        // With a user id of u1, the request before encoding is "wan_phone%u1%mc%check%voip_req".
        // It is sent prefixed with "voipYunTongXun:" after EncryptUtil.minaEncode.
        String sendStr = "wan_phone" + "%" + userId +"%"+"mc"+"%"
                +"check"+"%"+ "voip_req";

        try {
            MinaUtil.sendMsg(minaHandler, "voipYunTongXun:" + EncryptUtil.minaEncode(sendStr));
        }
        catch (Exception e){
            e.printStackTrace();
            if(null != progressDialog){
                progressDialog.dismiss();
            }
            ToastUtils.show(this, e.toString(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds the same request as loadData, with result ("open" or "close") in place of "check".
     * Its reply carries a bare state in field 3, so only the switch is updated.
     */
    public void changeStatus(String result){
        progressDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert),
                getResources().getString(R.string.downloading_1284), 5000, new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog superProgressDialog) {

                    }
                });

        String userId = LocalInfoUtil.getValueFromSP(this, "userinfo", "userid");
        String sendStr = "wan_phone" + "%" + userId +"%"+"mc"+"%"
                +result+"%"+ "voip_req";

        try {
            MinaUtil.sendMsg(minaHandler, "voipYunTongXun:" + EncryptUtil.minaEncode(sendStr));
        }
        catch (Exception e){
            e.printStackTrace();
            if(null != progressDialog){
                progressDialog.dismiss();
            }
            ToastUtils.show(this, e.toString(), Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {

    }

    /**
     * Each call reapplies a default Configuration to the Resources before returning them, so
     * lookups use default values such as the standard font scale rather than the user's settings.
     */
    @Override
    public Resources getResources()
    {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics() );
        return res;
    }

    @Override
    public void initHongMiHeader(){
        TextView hearder_title = (TextView) findViewById(R.id.hongmi_header_title);
        hearder_title.setText(getResources().getString(R.string.advance_setting));
        hearder_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton header_back = (ImageButton) findViewById(R.id.hongmi_header_back);

        header_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {

        // Reloading on every resume refreshes the state after returning from
        // McOpenServiceActivity. The request is sent before super.onResume runs.
        loadData();

        // On devices whose Build.DEVICE starts with "HM", the title of that header is set again.
        if(Build.DEVICE.startsWith("HM")) {
            TextView hearder_title = (TextView) findViewById(R.id.hongmi_header_title);
            hearder_title.setText(getResources().getString(R.string.advance_setting));
        }
        super.onResume();
    }

    @Override
    public void doWhenTimeOut(IoSession ioSession) {

    }

    @Override
    public void receiveMsg(Object retMsg) {
        // The dialog from whichever request was last sent is dismissed as soon as any reply
        // arrives.
        if(null != progressDialog){
            progressDialog.dismiss();
        }
        Message msg = new Message();
        // arg1 = 1 matches the handler's only case. The raw reply is passed through unparsed.
        msg.arg1 = 1;
        msg.obj = retMsg;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.mc_openservice, menu);
        menuItem = menu.findItem(R.id.addauthbutton);
        // Forces the inflated item to always show in the action bar instead of the overflow menu.
        MenuItemCompat.setShowAsAction(menuItem,  MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            // Any item other than home opens the subscription screen, the same way the right
            // header button does.
            Bundle bundle = new Bundle();
            if(isOpenService){
                bundle.putString("date",new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(endDate));
            }

            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(McAdvanceSettingActivity.this,McOpenServiceActivity.class);
            McAdvanceSettingActivity.this.startActivity(intent);

            return true;
        }
    }
}
