/*
 * Lets the logged-in user turn on a WeChat link for their account, or skips straight to the WeChat
 * device list when started with the extra openState set to "open". On the normal path, the button
 * asks for confirmation, shows a progress dialog and sends a subscribe request through MinaUtil on
 * this screen's MinaHandler. Replies come back through receiveMsg and are passed to handleMessage
 * via the Handler, so all UI changes happen on the main thread. handleMessage acts only on the
 * subscribe response: on success it opens the device list, otherwise it shows an alert.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import org.apache.mina.core.session.IoSession;

public class WeixinLinkOpenActivity
        extends RootActivity
        implements Handler.Callback, MinaListener, MinaResponseTimeOutListener
{
    /**
     * Both constructor arguments are this activity, which implements MinaListener and
     * MinaResponseTimeOutListener, so server traffic for this screen comes back into receiveMsg
     * and doWhenTimeOut.
     */
    private MinaHandler minaHandler;
    /**
     * Created in onCreate on the main thread with this activity as its callback, so messages sent
     * from receiveMsg are handled by handleMessage on that thread.
     */
    private Handler handler;
    /**
     * Stays null until the user confirms the dialog, which is why handleMessage checks it before
     * dismissing.
     */
    private SuperProgressDialog myDialog;
    private Button weixin_open_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The early return matters because finish() does not stop onCreate; without it the layout,
        // handlers and header would still be set up on an activity that is closing.
        String openState = this.getIntent().getStringExtra("openState");
        if ("open".equals(openState)){
            this.startActivity(new Intent(this, WeixinDeviceListActivity.class));
            this.finish();
            return;
        }

        this.setContentView(R.layout.weixin_link_open);
        StatusBarUtil.setColor(WeixinLinkOpenActivity.this, getResources().getColor(R.color.bamboo_green), 77);

        this.handler = new Handler(this);
        this.minaHandler = new MinaHandler(this, this);

        initCommonHeader();
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        commonheadertitle.setText(this.getResources().getString(R.string.open_wechat_connection_1072));


        this.weixin_open_btn = (Button) this.findViewById(R.id.weixin_open_btn);
        this.weixin_open_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertUtil.showDialog(
                        WeixinLinkOpenActivity.this,
                        WeixinLinkOpenActivity.this.getResources().getString(R.string.prompt),
                        WeixinLinkOpenActivity.this.getResources().getString(R.string.is_determine_open_webchat_link_1442),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The dialog's own timeout (12000 passed here) only shows a toast;
                                // it does not cancel the request, so a late reply is still handled
                                // by handleMessage.
                                myDialog = ShowDialogUtil.showSuperProgressDiaglog(
                                        WeixinLinkOpenActivity.this,
                                        WeixinLinkOpenActivity.this.getResources().getString(R.string.title_alert),
                                        WeixinLinkOpenActivity.this.getResources().getString(R.string.loading),
                                        12000,
                                        new SuperProgressDialog.OnTimeOutListener() {

                                            @Override
                                            public void onTimeOut(SuperProgressDialog dialog) {
                                                Toast.makeText(WeixinLinkOpenActivity.this, WeixinLinkOpenActivity.this.getResources().getString(R.string.timeout) + "", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                );

                                try {
                                    // The text after the plain prefix is minaEncode of four
                                    // %-separated fields: "wan_phone", the userid stored under
                                    // "userinfo" in shared preferences, "subscribe", and the
                                    // request tag. If building or sending fails, the stack trace
                                    // is printed and the progress dialog is left to time out.
                                    String msg = "subscribeWeixinService:" + EncryptUtil.minaEncode("wan_phone%" + LocalInfoUtil.getValueFromSP(WeixinLinkOpenActivity.this, "userinfo", "userid") + "%subscribe%subscribeWeixinService_req");
                                    MinaUtil.sendMsg(WeixinLinkOpenActivity.this.minaHandler, msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                );

            }
        });

    }

    @Override
    public void receiveMsg(Object msg) {

        // Appending "" turns a null message into the string "null" instead of throwing.
        String backMsg = msg + "";
        LogUtil.logMsg(this, "=========WeixinLinkOpen=BackMsg====" + backMsg);

        // what = 1 is the only case handleMessage recognises.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = backMsg;
        this.handler.sendMessage(message);

    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what){
            case 1: {

                String result = msg.obj + "";
                // Any other message reaching this screen is ignored and leaves the progress dialog
                // open.
                if (result.endsWith("subscribeWeixinService_rsp")){

                    if (this.myDialog != null){
                        this.myDialog.dismiss();
                    }

                    // For a reply such as "a%b%success%subscribeWeixinService_rsp", parts[2] is
                    // "success". A reply with fewer than three %-separated fields would throw
                    // ArrayIndexOutOfBoundsException here.
                    String[] parts = result.split("%");
                    if ("success".equals(parts[2])){

                        this.startActivity(new Intent(this, WeixinDeviceListActivity.class));
                        this.finish();

                    }else{
                        // Any status other than "success" keeps the user on this screen, so the
                        // button can be pressed again.
                        AlertUtil.nomalAlert(this.getResources().getString(R.string.prompt), this.getResources().getString(R.string.k_not_enough_eam_k_1443), this);
                    }

                }


            }break;
        }

        // Returning false lets Handler go on to its own handleMessage, which does nothing for a
        // plain Handler built with a callback.
        return false;

    }

    /**
     * Required by the base class; this screen shows no extra header here.
     */
    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * Empty, so a Mina response timeout is noticed only by the progress dialog's own timeout.
     */
    @Override
    public void doWhenTimeOut(IoSession arg0) {

    }



}
