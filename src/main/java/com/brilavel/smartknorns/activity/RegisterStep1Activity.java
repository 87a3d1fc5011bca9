/*
 * Runs the first registration screen, which collects a phone number or email address and asks the
 * server to send a check code. When the user taps the fetch button, the input is validated and
 * saved to preferences. It is then sent as a "sendcheckcode" message through MinaSSLUtil, with
 * this activity as the listener, while a progress dialog is shown. doReceive parses the reply and
 * shows toasts through the handler. On success it opens step 2 for phone input or step 3 for email
 * input, and passes their result back up the chain. The fetch button is enabled only while
 * agreementChecked and telephoneEntered are both true.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterStep1Activity extends SuperBaseActivity implements MinaSSLReceiveListener {

    /**
     * Created in initHandle on the thread that runs onCreate, so the toasts posted by doReceive
     * are shown on that thread's looper.
     */
    private Handler handler;
    private MinaSSLUtil minaSSLUtil;
    /**
     * Set on each send and dismissed in doReceive if it is still showing.
     */
    private SuperProgressDialog progressDialog;
    private ImageView alertButton;
    private ImageView delete;
    private RelativeLayout fetchauthcodebtn;
    private EditText telephoneEditText;
    private ImageView registerbottomtv;
    /**
     * Captured when the fetch button is clicked, and read later by doReceive to choose the next
     * step and to fill the extra.
     */
    private String telephone;
    /**
     * Starts true to match the sel_check image that initView sets on the checkbox.
     */
    private boolean agreementChecked = true;
    /**
     * Records whether the field has text, even while the agreement is unchecked, so toggling the
     * checkbox can re-enable the button without new typing.
     */
    private boolean telephoneEntered = false;

    @Override
    public void initCommonHeader(String title) {
        super.initCommonHeader(title);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this activity is brought back with FLAG_ACTIVITY_CLEAR_TOP, it closes itself
        // instead of showing again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the home item closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Wires every view on the screen, then sets the initial delete and button state from whatever
     * text the field already holds.
     */
    private void initView() {
        alertButton = (ImageView) findViewById(R.id.alertMessage);
        delete = (ImageView) findViewById(R.id.delete);

        this.alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(
                        new ContextThemeWrapper(RegisterStep1Activity.this, R.style.MaterialDesign))
                        .setTitle(getResources().getString(R.string.regist_prompt_148))
                        .setMessage(getResources().getString(R.string.register_tips))
                        .setPositiveButton(getResources().getString(R.string.confirm), null)
                        .show();
            }
        });

        // The agreement and policy links both open WebActivity and pass the page address in the
        // "url" extra.
        TextView registerPrivacy = (TextView) findViewById(R.id.registerPrivacy);

        registerPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterStep1Activity.this, WebActivity.class);
                intent.putExtra("url", getString(R.string.url_register_agreement));
                startActivity(intent);
            }
        });

        TextView registerPolicy = (TextView) findViewById(R.id.registerPolicy);

        registerPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterStep1Activity.this, WebActivity.class);
                intent.putExtra("url", getString(R.string.url_register_private_policy));
                startActivity(intent);
            }
        });
        fetchauthcodebtn = (RelativeLayout) findViewById(R.id.fetchauthcodebtn_layout);
        telephoneEditText = (EditText) findViewById(R.id.mobilenum);
        telephoneEditText.setFocusable(true);
        telephoneEditText.setFocusableInTouchMode(true);
        telephoneEditText.requestFocus();
        registerbottomtv = (ImageView) findViewById(R.id.registerbottomtv);
        fetchauthcodebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second guard next to the disabled state, so no request goes out while the
                // agreement is unchecked.
                if (!agreementChecked) {
                    return;
                }
                telephone = telephoneEditText.getText().toString();
                // Input passes if it is an email or exactly 11 characters long. Only the length is
                // checked, so "13800138000" passes and so would any other 11 characters, while
                // "1380013800" is rejected with a toast.
                if ((!isEmail(telephone)) && (telephone.length() != 11)) {
                    //判断11位手机号码
                    Toast.makeText(RegisterStep1Activity.this,
                            getResources().getString(R.string.register_error),
                            Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The number is stored synchronously with commit before the request goes
                        // out, so it is saved even if the send throws.
                        SharedPreferences sp = getSharedPreferences("registerinfo", Context.MODE_PRIVATE);
                        sp.edit().putString("phone", "" + telephoneEditText.getText()).commit();
                        JSONObject params = new JSONObject();
                        params.put("telephone", telephoneEditText.getText());
                        JSONObject message = new JSONObject();
                        message.put("params", params);
                        // The message has the shape
                        // {"params":{"telephone":...},"method":"sendcheckcode"}.
                        message.put("method", "sendcheckcode");
                        minaSSLUtil.sendSSLMsg(message.toString(), RegisterStep1Activity.this);
                    } catch (Exception e) {
                        // A failed build or send is only printed, and the progress dialog below is
                        // still shown and will time out.
                        e.printStackTrace();
                    }
                    // After 5000 ms without a reply the dialog times out and shows a timeout
                    // toast. A reply before then dismisses it in doReceive.
                    progressDialog = ShowDialogUtil.showSuperProgressDiaglog(RegisterStep1Activity.this,
                            getResources().getString(R.string.title_alert),
                            getResources().getString(R.string.loading),
                            5000,
                            new SuperProgressDialog.OnTimeOutListener() {

                                @Override
                                public void onTimeOut(SuperProgressDialog dialog) {
                                    Toast.makeText(RegisterStep1Activity.this,
                                            getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                                }
                            });
                }
            }
        });
        registerbottomtv.setImageResource(R.drawable.sel_check);
        registerbottomtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the agreement flag and its image, then recomputes the button state from
                // both flags.
                if (agreementChecked) {
                    agreementChecked = false;
                    registerbottomtv.setImageResource(R.drawable.sel_nor);
                } else {
                    agreementChecked = true;
                    registerbottomtv.setImageResource(R.drawable.sel_check);
                }
                if (agreementChecked && telephoneEntered) {
                    fetchauthcodebtn.setEnabled(true);
                    fetchauthcodebtn.setBackgroundResource(R.drawable.login_btn_pressed);
                } else {
                    fetchauthcodebtn.setEnabled(false);
                    fetchauthcodebtn.setBackgroundResource(R.drawable.login_btn_normal);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher, which hides this icon and disables the
                // fetch button.
                telephoneEditText.setText("");
            }
        });
        // This local shadows the field and only decides the initial visibility of the delete icon
        // and the initial button state.
        String telephone = telephoneEditText.getText() + "";
        if ("".equals(telephone) || "null".equals(telephone)) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
        }
        // On a fresh screen the field is empty, so the button starts disabled with the normal
        // background.
        if (telephone.length() == 0 || !agreementChecked) {
            telephoneEntered = false;
            fetchauthcodebtn.setEnabled(false);
            fetchauthcodebtn.setBackgroundResource(R.drawable.login_btn_normal);
        } else {
            telephoneEntered = true;
            fetchauthcodebtn.setEnabled(true);
            fetchauthcodebtn.setBackgroundResource(R.drawable.login_btn_pressed);
        }
        telephoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The delete icon is visible exactly while the field has text.
                if (s.length() == 0) {
                    delete.setVisibility(View.GONE);
                } else {
                    delete.setVisibility(View.VISIBLE);
                }

                if (s.length() == 0 || !agreementChecked) {
                    // In this branch either the text is empty or the agreement is unchecked, so
                    // the flag keeps the real text state and the button is disabled.
                    telephoneEntered = s.length() != 0;
                    fetchauthcodebtn.setEnabled(false);
                    fetchauthcodebtn.setBackgroundResource(R.drawable.login_btn_normal);
                } else {
                    telephoneEntered = true;
                    fetchauthcodebtn.setEnabled(true);
                    fetchauthcodebtn.setBackgroundResource(R.drawable.login_btn_pressed);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_step1);

        // Tints the status bar green with alpha 77 out of 255.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);

        initCommonHeader(getResources().getString(R.string.register));

        // Must exist before initView wires the click handler that sends through it.
        minaSSLUtil = new MinaSSLUtil(RegisterStep1Activity.this);

        initView();

        // Built after initView. It is only used once a reply arrives, which needs a click first.
        initHandle();
    }

    public void initHandle() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes map to replies: 1 success, 2 account already registered, 3 sent too often,
                // 4 any other failure.
                if (msg.what == 1) {
                    Toast.makeText(RegisterStep1Activity.this, getResources().getString(R.string.send_successfully_1228), Toast.LENGTH_SHORT).show();
                }
                if (msg.what == 2) {
                    Toast.makeText(RegisterStep1Activity.this, getResources().getString(R.string.account_has_been_registered_1308), Toast.LENGTH_SHORT).show();
                }
                if (msg.what == 3) {
                    Toast.makeText(RegisterStep1Activity.this, getResources().getString(R.string.sent_too_frequently_1230), Toast.LENGTH_SHORT).show();
                }
                if (msg.what == 4) {
                    Toast.makeText(RegisterStep1Activity.this, getResources().getString(R.string.send_unsuccessfully_1231), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public void initHongMiHeader() {
        TextView pre_navigation_title = (TextView) this.findViewById(R.id.hongmi_header_title);
        pre_navigation_title.setText(getResources().getString(R.string.store));
        pre_navigation_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton leftBtn = (ImageButton) findViewById(R.id.hongmi_header_back);
        leftBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Any touch event on the back button, including the first press, closes the screen
                // and consumes the event.
                finish();
                return true;
            }
        });

        ImageButton rightBtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        rightBtn.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the resume analytics call is guarded, while onPause calls MobclickAgent directly.
        try {

            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any non-null result from the next step is passed up as RESULT_OK and this screen closes,
        // whatever the request or result code. A null intent, such as after pressing back with no
        // result set, keeps this screen open.
        if (intent != null) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void doReceive(String message) {
        // The dialog is dismissed before parsing, so it closes on any reply, including one that
        // fails to parse.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            JSONObject result = new JSONObject(message);
            String res = result.get("res").toString();
            JSONObject resultJson = new JSONObject(res);
            if (resultJson.get("code").equals("success")) {
                handler.sendEmptyMessage(1);
                // Routing reads the saved telephone. An email goes to step 3 and anything else to
                // step 2, and both get the value captured at click time.
                if (isEmail(telephone)) {
                    Intent intent = new Intent(RegisterStep1Activity.this, RegisterStep3Activity.class);
                    intent.putExtra("telephone", telephone);
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(RegisterStep1Activity.this, RegisterStep2Activity.class);
                    intent.putExtra("telephone", telephone);
                    startActivityForResult(intent, 0);
                }
                // This screen stays open until the next step returns, and both steps return to this
                // same request code, 0.
            } else if (resultJson.get("code").equals("exist")) {
                handler.sendEmptyMessage(2);
            } else if (resultJson.get("code").equals("too much")) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(4);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Null or empty input returns false before the pattern is compiled again on each call.
     */
    public static boolean isEmail(String string) {
        if (string == null || "".equals(string)) return false;
        Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher m;
        m = pattern.matcher(string);

        return m.matches();
    }
}
