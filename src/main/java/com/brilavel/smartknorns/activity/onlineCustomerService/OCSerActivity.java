/*
 * Shows an online customer service screen made of three repeated rows, each with a message icon
 * and a phone icon. onCreate loads the layout, lets ButterKnife fill the row fields and sets up
 * the header. initView then finds both icons inside each row and tags them 1 to 6. onClick uses
 * the tag to choose the action: odd tags open a web feedback page, and even tags request the call
 * permission and dial a fixed number.
 */
package com.brilavel.smartknorns.activity.onlineCustomerService;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * 在线客服首页
 *
 */
public class OCSerActivity extends RootActivity implements View.OnClickListener {

    private Context mContext;
    ImageView msg1;
    ImageView msg2;
    ImageView msg3;
    ImageView tel1;
    ImageView tel2;
    ImageView tel3;

    View msg_tel_1;
    View msg_tel_2;
    View msg_tel_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_customer_service_layout);
        mContext = this;
        // This must run before initView, which dereferences msg_tel_1 to msg_tel_3; those fields
        // stay null until injection fills them.
        ButterKnife.inject(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        commonheaderrightbtn.setVisibility(View.GONE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheadertitle.setText(getResources().getString(R.string.feedback));
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        initView();

    }

    /**
     * Left empty because this screen does nothing with broadcasts, the alternate header or XMPP
     * connection events.
     */
    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent action) {

    }

    /**
     * 初始化视图
     */
    public void initView() {
        // Each row holds views with the same ids msg and tel, so the lookup is scoped to the row
        // view to get three distinct icons.
        msg1 = (ImageView) msg_tel_1.findViewById(R.id.msg);
        tel1 = (ImageView) msg_tel_1.findViewById(R.id.tel);
        msg2 = (ImageView) msg_tel_2.findViewById(R.id.msg);
        tel2 = (ImageView) msg_tel_2.findViewById(R.id.tel);
        msg3 = (ImageView) msg_tel_3.findViewById(R.id.msg);
        tel3 = (ImageView) msg_tel_3.findViewById(R.id.tel);

        // Message icons get odd tags and phone icons get even tags, and onClick depends on that
        // parity. For example, tel2 has tag 4 and goes to the call branch.
        msg1.setTag(1);
        tel1.setTag(2);
        msg2.setTag(3);
        tel2.setTag(4);
        msg3.setTag(5);
        tel3.setTag(6);
        msg1.setOnClickListener(this);
        tel1.setOnClickListener(this);
        msg2.setOnClickListener(this);
        tel2.setOnClickListener(this);
        msg3.setOnClickListener(this);
        tel3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view that uses this listener was given an Integer tag in initView, so the cast
        // finds a value.
        int tag = (Integer) v.getTag();
        Intent intent;
        switch (tag) {
            case 2:
            case 4:
            case 6:
                requestPermissionOnlyOne(Manifest.permission.CALL_PHONE, new PermissionListener() {
                    @Override
                    public void onPermissionResult(String permission, String errorMsg) {
                        // When both arguments are null the permission was granted. If only
                        // permission is null, errorMsg is shown in the denial dialog. A non-null
                        // permission leads to no action.
                        if (permission == null && errorMsg == null) {
                            // ACTION_CALL dials without asking the user, which is why CALL_PHONE
                            // is requested first.
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
                            startActivity(callIntent);
                        } else {
                            if (permission == null) {
                                showPermissionDeniedDialog(errorMsg, null);
                            }
                        }
                    }
                });
                break;
            case 1:
            case 3:
            case 5:
                // All three message icons open the same page, whose address comes from the
                // url_feedback string resource.
                intent = new Intent(mContext, WebCustomerActivity.class);
                intent.putExtra("url", getResources().getString(R.string.url_feedback));
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
