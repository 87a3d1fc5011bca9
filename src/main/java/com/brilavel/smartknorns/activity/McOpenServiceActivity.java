/*
 * Subscribes the user to a service for a chosen number of years. The plus and minus buttons change
 * year, which never drops below 1, and the label shows year*20 followed by the k_credit string.
 * The open button sends "open#<years>" in the same Mina request format McAdvanceSettingActivity
 * uses, unless the stored user id is an email address. receiveMsg dismisses the progress dialog
 * and posts 1 or 2 to the handler, which either shows a success toast and finishes or shows a
 * failure toast.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.regex.Pattern;

import org.apache.mina.core.session.IoSession;

/**
 * 开通云通讯服务
 */
public class McOpenServiceActivity extends SuperBaseActivity implements MinaListener ,MinaResponseTimeOutListener {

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

        commonheaderrightbtn.setVisibility(View.INVISIBLE);
    }

    public static boolean isEmail(String strEmail) {

        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

        if (strEmail == null || "".equals(strEmail))
            return false;
        else
            return Pattern.compile(strPattern).matcher(strEmail).matches();

    }


    private RelativeLayout openButton;
    private ImageButton reduceButton;
    private ImageButton addButton;
    private TextView yearText;
    /**
     * Starts at 1. The minus handler keeps it at 1 or above; the plus handler sets no upper limit.
     */
    private int year = 1;

    private SuperProgressDialog progressDialog;
    private MinaHandler minaHandler;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        minaHandler = new MinaHandler(this, this);
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                // what == 1 means the reply contained "success". The screen then closes and
                // returns to the one that launched it. Any other value shows the failure string
                // and leaves the screen open for another try.
                if(msg.what == 1){
                    Toast.makeText(McOpenServiceActivity.this,getResources().getString(R.string.subscribed_successfully_133),Toast.LENGTH_SHORT).show();
                    finish();
                }
                else {
                    Toast.makeText(McOpenServiceActivity.this,getResources().getString(R.string.deficiency_points_1288),Toast.LENGTH_SHORT).show();

                }
            }

        };
        setContentView(R.layout.mc_open_service);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green), 77);

        initCommonHeader(getResources().getString(R.string.subscribe_service_126));

        openButton = (RelativeLayout)findViewById(R.id.openButton);

        reduceButton = (ImageButton)findViewById(R.id.reduceButton);
        addButton = (ImageButton)findViewById(R.id.addButton);
        yearText = (TextView)findViewById(R.id.yearText);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the user id check, so the early return below has to
                // dismiss it.
                progressDialog = ShowDialogUtil.showSuperProgressDiaglog(McOpenServiceActivity.this, getResources().getString(R.string.title_alert),
                        getResources().getString(R.string.downloading_1284), 5000, new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog superProgressDialog) {

                            }
                        });

                String userId = LocalInfoUtil.getValueFromSP(McOpenServiceActivity.this, "userinfo", "userid");

                // A user id that looks like an email address is turned away with a tip toast, and
                // no request is sent.
                if(McOpenServiceActivity.isEmail(userId)){
                    if(null != progressDialog){
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(McOpenServiceActivity.this,getResources().getString(R.string.mc_phone_call_service_tip),Toast.LENGTH_SHORT);
                    return;
                }
                // With year 2 and user id u1, this gives "wan_phone%u1%mc%open#2%voip_req". It is
                // then encoded and prefixed exactly as in the status requests.
                String sendStr = "wan_phone" + "%" + userId +"%"+"mc"+"%"
                        +"open#"+year+"%"+ "voip_req";

                try {
                    MinaUtil.sendMsg(minaHandler, "voipYunTongXun:" + EncryptUtil.minaEncode(sendStr));
                }
                catch (Exception e){
                    e.printStackTrace();
                    if(null != progressDialog){
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(McOpenServiceActivity.this, e.toString(), Toast.LENGTH_SHORT);
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going from 2 to 3, the label becomes "3", the year string, "60", then the
                // k_credit string.
                year++;
                yearText.setText(year + getResources().getString(xm.com.xmuilibrary.R.string.year) +
                        year*20 + getResources().getString(R.string.k_credit));
            }
        });

        reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard keeps year at 1 or above, so the request never asks for zero years.
                if(year == 1){
                    return;
                }
                year--;
                yearText.setText(year + getResources().getString(xm.com.xmuilibrary.R.string.year) +
                        year*20 + getResources().getString(R.string.k_credit));
            }
        });
    }


    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {

    }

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

        // Unlike McAdvanceSettingActivity, nothing is loaded on resume; only the title of that
        // header is reset.
        if(Build.DEVICE.startsWith("HM")) {
            TextView hearder_title = (TextView) findViewById(R.id.hongmi_header_title);
            hearder_title.setText(getResources().getString(R.string.advance_setting));
        }
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        // Every item counts as handled, but only home closes the screen.
        return true;
    }

    @Override
    public void doWhenTimeOut(IoSession ioSession) {

    }

    @Override
    public void receiveMsg(Object retMsg) {
        String msg = retMsg + "";
        if(null != progressDialog){
            progressDialog.dismiss();
        }
        // "success" may appear anywhere in the raw reply string. Anything without it, including an
        // empty reply, takes the failure path.
        if(msg.contains("success")){
            handler.sendEmptyMessage(1);
        }
        else {
            handler.sendEmptyMessage(2);
        }

    }
}
