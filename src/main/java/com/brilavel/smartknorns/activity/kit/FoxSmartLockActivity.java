/*
 * Shows one zigbee smart lock node and sends it commands. Lock state, battery level and history
 * come from the intent extras. The user types a code on a twelve-key image grid, and doUnLock or
 * doDelete then sends a "%"-separated command through Smart2Thread to the gateway's XMPP address.
 * Replies arrive through XmppConnectionEvent, are filtered by doReceiveMsg and are posted to a
 * Handler. Fingerprint and history queries go out through MinaUtil, and their listeners post to
 * the same Handler. handleMessage then parses every reply on the main thread. onCreate must inject
 * the views and run getDeviceDate before the init methods, because those read the fields it fills.
 */
package com.brilavel.smartknorns.activity.kit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.adapter.FoxSmartLockRecordAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.AutoListView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.DevicePluginDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.FoxSmartLockFingerprint;
import com.brilavel.smartknorns.database.model.FoxSmartLockRecordModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class FoxSmartLockActivity extends RootActivity implements Handler.Callback,
        MinaResponseTimeOutListener{
    /**
     * What codes for handleMessage; they only need to differ from one another.
     * MSG_CHECK_MS_RECORDS_NULL is posted internally by parseRecordMsg rather than by a network
     * listener.
     */
    private static final int MSG_DELETE_NODE = 5112;
    private static final int MSG_CHECK_MS_FINGER = 5171;
    private static final int MSG_CHECK_MS_RECORDS = 5628;
    private static final int MSG_CHECK_MS_RECORDS_NULL = 5655;
    private static final int MSG_DO_LOCK = 5877;

    private RelativeLayout commen_top_bar;

    private Button commonheaderleftbtn;
    private Button commonheaderrightbtn;

    private TextView commonheadertitle;
    private TextView device_delete;

    /**
     * Created in onCreate with this activity as its callback, so every message posted from network
     * listeners is processed in handleMessage on the thread that ran onCreate.
     */
    private Handler handler;
    /**
     * Starts false, so typed keys are shown masked until the eye button is pressed.
     */
    private boolean isPasswordShow;
    private DeviceModel model;
    /**
     * Filled by getDeviceDate: mac is the gateway's MAC, phoneMac is this phone's MAC with hyphens
     * in lower case, and pwd is the stored device password; all three appear in every command
     * string.
     */
    private String mac, phoneMac, pwd, nodeShortAddress, nodeLongAddress;
    private FoxSmartLockRecordAdapter mFoxSmartLockRecordAdapter;
    /**
     * Starts as the "records" extra and is appended to by parseRecordMsg. Its size is sent with
     * each history query.
     */
    private ArrayList<FoxSmartLockRecordModel> smartLockRecordsList;
    private String smartLockState, smartLockBattery;
    ImageButton scene_control_menu;
    /**
     * Reloaded in onResume so the title follows renames saved by RenameDialog.
     */
    private DeviceNodeModel deviceNode;//从数据库中取出
    private SuperProgressDialog pDialog;
    /**
     * Built by initPop, toggled by the header's right button and dismissed by cancelPopWindow
     * before any menu action runs.
     */
    private PopupWindow pop;
    /**
     * Scratch reference reused for each of the three menu icons in initPop.
     */
    private Drawable br_icon;
    private TextView scene_control_menu_edit, scene_control_menu_update;

    @Override
    public void initHongMiHeader() {

    }

    /**
     * Looks up the shared header views, so it must run after setContentView.
     */
    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }

    /**
     * Key labels joined by "\b". For example, pressing 1, 2, 3 stores "1\b2\b3". getPassword
     * removes the separators before sending.
     */
    private String mPassword = "";//密码

    GridView smart_lock_keyboard;

    EditText smart_lock_password_edit;

    ImageButton smart_lock_password_cancel, smart_lock_password_eye;

    TextView smart_lock_history_show, smart_lock_history_hide;

    RelativeLayout smart_lock_history_layout;

    AutoListView smart_lock_history_list;

    ImageView smart_lock_state_img, smart_lock_usage_img;

    TextView smart_lock_usage_text;

    ImageButton smart_lock_lock_btn;

    /**
     * Clears the field directly, because showPassword does nothing when the buffer is empty.
     */
    public void clearPassword() {
        mPassword = "";
        smart_lock_password_edit.setText("");
    }

    /**
     * Flips the flag and icon, then re-renders through showPassword. With an empty buffer only the
     * icon changes.
     */
    public void showOrHidePassword() {
        if (isPasswordShow) {
            isPasswordShow = false;
            smart_lock_password_eye.setImageResource(R.drawable.kit_smartlock_password_off);
        } else {
            isPasswordShow = true;
            smart_lock_password_eye.setImageResource(R.drawable.kit_smartlock_password_on);
        }
        showPassword();
    }

    /**
     * The layout is set to GONE only in onAnimationEnd, so it stays on screen while the exit
     * animation plays.
     */
    public void hideHistoryRecord() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.time_picker_exit);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                smart_lock_history_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        smart_lock_history_layout.startAnimation(animation);
    }

    /**
     * VISIBLE is applied only when the enter animation ends.
     */
    public void showHistoryRecord() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.time_picker_enter);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                smart_lock_history_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        smart_lock_history_layout.startAnimation(animation);
    }

    //开锁
    public void doUnLock() {
        // Does nothing when no key has been pressed or the network is down. The 5000 ms progress
        // dialog is closed by the MSG_DO_LOCK reply or by its own timeout.
        if (mPassword != null && !"".equals(mPassword) && NetUtil.isNetConnect()) {
            showSuperProgressDialog(5000);

            String password = getPassword(mPassword);

            // Top-level fields are separated by "%" and the operation's parameters by "#". With
            // code 123 this becomes "...%operate#smartlock_zigbee#<short>#123fffffffff#on%zigbee",
            // so "on" sits at "#" index 4, where handleMessage later reads the lock's status.
            String m = "wan_phone%" + phoneMac + "%" + pwd + "%operate#smartlock_zigbee#" + nodeShortAddress + "#" + password + "#on%zigbee";
            String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;

            // Sends on a background thread; the answer comes back as an XMPP message handled by
            // doReceiveMsg.
            Smart2Thread smartThread = new Smart2Thread(m, to, this, phoneMac, null, model, null, null);
            smartThread.start();
        }
    }

    //    键盘数字转成要发送的密码
    private String getPassword(String password) {
        // Returns twelve "f" characters when password is null.
        String password1 = "ffffffffffff";
        if (password != null) {
            // Removes the "\b" separators and pads with "f" to exactly 12 characters. Example:
            // "1\b2\b3" becomes "123" of length 3. The loop runs for i = 9 down to 1; the first
            // pass gives "123f" and the next eight add the rest, giving "123fffffffff". The keypad
            // caps input at 12 keys, so pass never exceeds 12, and at 12 the loop does not run.
            // "*" and "#" pass through unchanged.
            String pass = password.replace("\b", "").trim();
            if (pass.length() >= 12) {
                password1 = pass;
            }
            for (int i = 12 - pass.length(); i > 0; i--) {
                if (i == 12 - pass.length()) {
                    password1 = pass + "f";
                } else {
                    password1 += "f";
                }
            }
        }
        return password1;
    }

    /**
     * Builds the twelve grid cells in display order. The position mapping in setListeners assumes
     * this order: positions 0 to 8 are digits 1 to 9, 9 is "*", 10 is "0" and 11 is "#".
     */
    private List<HashMap<String, Object>> getData() {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("img", R.drawable.kit_smart_lock_keyboard1);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.kit_smart_lock_keyboard2);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.kit_smart_lock_keyboard3);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.kit_smart_lock_keyboard4);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.kit_smart_lock_keyboard5);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.kit_smart_lock_keyboard6);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.kit_smart_lock_keyboard7);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.kit_smart_lock_keyboard8);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.kit_smart_lock_keyboard9);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.kit_smart_lock_keyboardx);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.kit_smart_lock_keyboard0);
        list.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.kit_smart_lock_keyboardj);
        list.add(map);
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fox_smart_lock);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);

        ButterKnife.inject(this);
        handler = new Handler(this);
        getDeviceDate();
        initCommonHeader();
        initView();
        initTopBar();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
        commonheadertitle.setText(deviceNode.getNodeName());
    }

    @SuppressWarnings("unchecked")
    private void getDeviceDate() {
        Bundle bundle = getIntent().getExtras();
        mac = bundle.getString("mac");
        nodeLongAddress = bundle.getString("nodeLongAddress");
        smartLockRecordsList = (ArrayList<FoxSmartLockRecordModel>) bundle.getSerializable("records");
        smartLockState = bundle.getString("state");
        smartLockBattery = bundle.getString("battery");
        model = DeviceDao.getDeviceByMac(this, mac);
        phoneMac = NetUtil.getMacAddress(this);
        // Normalises the MAC, for example "0A:1B" to "0a-1b", because commands carry it in this
        // form.
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        pwd = model.getPassword();
        deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
        nodeShortAddress = deviceNode.getNodeShortAdress();
    }

    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(deviceNode.getNodeName());
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // pop is already built here, since initView calls initPop before onCreate calls
        // initTopBar.
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                } else {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int screenW = displayMetrics.widthPixels;
                    // Division binds before subtraction, so the offset is the screen width minus
                    // half the submenu width; for example, 1080 - 300/2 = 930 pixels from the
                    // anchor.
                    int dropDownOffsetX = screenW - (int) getResources().getDimension(R.dimen.scene_control_submenu_width) / 2;
                    pop.showAsDropDown(scene_control_menu, dropDownOffsetX, (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                }
            }
        });
    }

    private void initView() {
        // SimpleAdapter binds each map's "img" value into the item's image view.
        SimpleAdapter adapter = new SimpleAdapter(this,
                getData(), R.layout.item_kit_smart_lock_keyboard,
                new String[]{"img"}, new int[]{R.id.item_kit_smart_lock_key});
        smart_lock_keyboard.setAdapter(adapter);
        smart_lock_keyboard.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // TYPE_NULL keeps the soft keyboard away, so the on-screen grid is the only input.
        smart_lock_password_edit.setInputType(InputType.TYPE_NULL);

        if (smartLockState != null) {
            // Any state other than "on", including unexpected strings, shows the closed image.
            if ("on".equals(smartLockState)) {
                smart_lock_state_img.setImageResource(R.drawable.kit_smartlock_on);
            } else {
                smart_lock_state_img.setImageResource(R.drawable.kit_smartlock_off);
            }
        }

        if (smartLockBattery != null) {
            // parseInt throws on a non-numeric extra. Values fall into buckets of ten, so "45"
            // selects usage4. Values outside 0 to 100 leave the image unchanged.
            int p = Integer.parseInt(smartLockBattery);
            if (p >= 0 && p <= 10) {
                smart_lock_usage_img.setImageResource(R.drawable.kit_smartlock_usage0);
            } else if (p > 10 && p <= 20) {
                smart_lock_usage_img.setImageResource(R.drawable.kit_smartlock_usage1);
            } else if (p > 20 && p <= 30) {
                smart_lock_usage_img.setImageResource(R.drawable.kit_smartlock_usage2);
            } else if (p > 30 && p <= 40) {
                smart_lock_usage_img.setImageResource(R.drawable.kit_smartlock_usage3);
            } else if (p > 40 && p <= 50) {
                smart_lock_usage_img.setImageResource(R.drawable.kit_smartlock_usage4);
            } else if (p > 50 && p <= 60) {
                smart_lock_usage_img.setImageResource(R.drawable.kit_smartlock_usage5);
            } else if (p > 60 && p <= 70) {
                smart_lock_usage_img.setImageResource(R.drawable.kit_smartlock_usage6);
            } else if (p > 70 && p <= 80) {
                smart_lock_usage_img.setImageResource(R.drawable.kit_smartlock_usage7);
            } else if (p > 80 && p <= 90) {
                smart_lock_usage_img.setImageResource(R.drawable.kit_smartlock_usage8);
            } else if (p > 90 && p <= 100) {
                smart_lock_usage_img.setImageResource(R.drawable.kit_smartlock_usage9);
            }
            // Strips one leading zero for the label, so "05" shows "5%".
            if (smartLockBattery.startsWith("0")) {
                smart_lock_usage_text.setText(smartLockBattery.substring(1) + "%");
            } else {
                smart_lock_usage_text.setText(smartLockBattery + "%");
            }
        }
        setAdapter();
        initPop();
    }

    /**
     * Creates the adapter the first time the list is non-null. Later calls only call
     * notifyDataSetChanged, relying on the adapter seeing the entries parseRecordMsg appends to
     * the same list.
     */
    private void setAdapter() {
        if (smartLockRecordsList != null) {
            if (mFoxSmartLockRecordAdapter == null) {
                mFoxSmartLockRecordAdapter = new FoxSmartLockRecordAdapter(this, smartLockRecordsList);
                smart_lock_history_list.setAdapter(mFoxSmartLockRecordAdapter);
            } else {
                mFoxSmartLockRecordAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initPop() {
        // The third menu entry reuses the view with id device_share as the delete entry. Each
        // click dismisses the popup before acting.
        View popupView = getLayoutInflater().inflate(R.layout.scene_control_menu, null);
        scene_control_menu_edit = (TextView) popupView.findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);
        scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelPopWindow();
                modifyName();
            }
        });
        scene_control_menu_update = (TextView) popupView.findViewById(R.id.scene_control_menu_update);
        scene_control_menu_update.setText(getResources().getString(R.string.kit_smart_lock_finger));
        scene_control_menu_update.setClickable(true);
        scene_control_menu_update.setFocusable(true);
        scene_control_menu_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelPopWindow();
                checkFingerprints();
            }
        });
        // 删除设置
        device_delete = (TextView) popupView.findViewById(R.id.device_share);
        device_delete.setClickable(true);
        device_delete.setFocusable(true);
        device_delete.setVisibility(View.VISIBLE);
        device_delete.setText(getResources().getString(R.string.remove_child_device_117));
        device_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancelPopWindow();
                deleteDevice();
            }
        });
        br_icon = getResources().getDrawable(R.drawable.zigbee_node_edit);
        // setCompoundDrawables draws with the bounds already set on the drawable, so each icon
        // needs setBounds first.
        br_icon.setBounds(0, 0, br_icon.getMinimumWidth(), br_icon.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(br_icon, null, null, null);
        br_icon = getResources().getDrawable(R.drawable.zigbee_node_finger);
        br_icon.setBounds(0, 0, br_icon.getMinimumWidth(), br_icon.getMinimumHeight());
        scene_control_menu_update.setCompoundDrawables(br_icon, null, null, null);
        br_icon = getResources().getDrawable(R.drawable.zigbee_node_delete);
        br_icon.setBounds(0, 0, br_icon.getMinimumWidth(), br_icon.getMinimumHeight());//设置边界
        device_delete.setCompoundDrawables(br_icon, null, null, null);
        pop = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so the popup can close on outside touches.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    //////////////////////////////////////////////////////点击监听/////////////////////////////////////////////
    private void setListeners() {
        // Maps a grid position to its label: position 4 gives "5", 9 gives "*", 10 gives "0" and
        // 11 gives "#". The first key starts the buffer and each later key adds "\b" plus the
        // label. The length check stops input at 23 characters, which is 12 keys.
        smart_lock_keyboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String num = "" + (position + 1);
                if (position == 9) {
                    num = "*";
                } else if (position == 11) {
                    num = "#";
                } else if (position == 10) {
                    num = "0";
                }

                if (mPassword == null || mPassword.length() == 0) {
                    mPassword = num;
                } else {
                    if (mPassword.length() > 22) {
                        return;
                    }
                    mPassword = mPassword + "\b" + num;
                }
                showPassword();
            }
        });
        // Scrolling the history list to its end asks for more records.
        smart_lock_history_list.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                checkSmartLockRecords(nodeLongAddress);
            }
        });
    }

    private void showPassword() {
        // Masked output shows one star per key. There are (length + 1) / 2 keys because of the
        // separators; for example, "1\b2\b3" has length 5, giving 3 stars written as "*\b*\b*".
        if (mPassword != null && mPassword.length() > 0) {
            if (isPasswordShow) {
                smart_lock_password_edit.setText(mPassword);
            } else {
                String s = "";
                for (int i = 0; i < (mPassword.trim().length() + 1) / 2; i++) {
                    if (s.length() == 0) {
                        s = "*";
                    } else {
                        s += "\b*";
                    }
                }
                smart_lock_password_edit.setText(s);
            }
        }
    }

    private void modifyName() {
        // Values read by RenameDialog; the "type" value tells it which kind of node is being
        // renamed.
        Bundle b = new Bundle();
        b.putString("name", deviceNode.getNodeName());
        b.putString("title", mac);
        b.putString("longAddress", nodeLongAddress);
        b.putString("type", "fox_zigbee_node");

        RenameDialog renameDialog = new RenameDialog(this);
        renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onResume();
            }
        });
        renameDialog.setBundle(b);
        renameDialog.show();
    }

    private void deleteDevice() {
        // Only the confirm button sends the removal; cancel does nothing.
        AlertUtil.showDialog(this, getResources().getString(R.string.prompt),
                getResources().getString(R.string.sure_to_delete_1241),
                getResources().getString(R.string.timerset_set_ok),
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDelete();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    private void doDelete() {
        showSuperProgressDialog(5000);
        // Sends both addresses. handleMessage checks them against this node at "#" indexes 2 and 3
        // of the reply before deleting local data.
        String m = "wan_phone%" + phoneMac + "%" + pwd + "%operate#removeNode#" + nodeShortAddress + "#" + nodeLongAddress + "%zigbee";
        String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread smartThread = new Smart2Thread(m, to, this, phoneMac, null, model, null, null);
        smartThread.start();
    }

    private void checkFingerprints() {
        // Unlike the history query, this one shows a 5000 ms progress dialog, closed by the reply
        // or by its timeout.
        if (NetUtil.isNetConnect()) {
            showSuperProgressDialog(5000);
            // The request label stays plain and the "%"-separated payload is Base64 encoded.
            String m = "querySmartLockFingerprints:" + Base64Util.encode("wan_phone%" + nodeLongAddress + "%" + pwd + "%smartlock_fingerprints_req");
            try {
                MinaHandler h = new MinaHandler(new MinaListener() {
                    @Override
                    public void receiveMsg(Object msg) {
                        try {
                            // Replies are decoded as UTF-8 and accepted only if they end with the
                            // fingerprint ack suffix. They go to the handler so parsing and
                            // starting the next screen happen in handleMessage.
                            String r = new String(Base64Util.decode(msg.toString()), "utf-8");
                            if (r.endsWith("%smartlock_fingerprints_ack")) {
                                Message msg1 = handler.obtainMessage();
                                msg1.what = MSG_CHECK_MS_FINGER;
                                msg1.obj = "" + r;
                                handler.sendMessage(msg1);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, this, false);
                MinaUtil.sendMsg(h, m, 2, 1200 * 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkSmartLockRecords(final String node) {
        if (NetUtil.isNetConnect()) {
            // Sends how many records are already held ("0" before any list exists) alongside the
            // node address.
            String size = "0";
            if (smartLockRecordsList != null) {
                size = "" + smartLockRecordsList.size();
            }
            String m = "querySmartLockRecords:" + Base64Util.encode("wan_phone%" + node + "%" + pwd + "%" + size + "%smartlock_records_req");
            try {
                MinaHandler h = new MinaHandler(new MinaListener() {
                    @Override
                    public void receiveMsg(Object msg) {
                        try {
                            String r = new String(Base64Util.decode(msg.toString()), "utf-8");
                            // Only replies ending with the records ack suffix reach the handler;
                            // any other reply leaves the list's loading state unchanged.
                            if (r.endsWith("%smartlock_records_ack")) {
                                Message msg1 = handler.obtainMessage();
                                msg1.what = MSG_CHECK_MS_RECORDS;
                                msg1.obj = "" + r;
                                handler.sendMessage(msg1);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, this, false);
                MinaUtil.sendMsg(h, m, 2, 1200 * 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void cancelPopWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    private void showSuperProgressDialog(int timeOut) {
        // Each call replaces pDialog. On timeout the dialog is closed and a timeout toast is
        // shown.
        pDialog = ShowDialogUtil.showSuperProgressDiaglog(FoxSmartLockActivity.this, getResources().getString(R.string.waiting), getResources().getString(R.string.loading), timeOut, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog superProgressDialog) {
                closeSuperProgressDialog();
                ToastUtils.showShort(FoxSmartLockActivity.this, getResources().getString(R.string.timeout));
            }
        });
    }

    private void closeSuperProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {// 接受Msg新消息
        doReceiveMsg(event.msg);
    }

    private void doReceiveMsg(String msg) {
        // The removal check runs first. An unlock reply must both end with "%zigbeeack" and carry
        // the smartlock operation; any other message is ignored.
        if (msg.contains("operate#removeNode")) {
            Message msg1 = handler.obtainMessage();
            msg1.what = MSG_DELETE_NODE;
            msg1.obj = msg;
            handler.sendMessage(msg1);
        } else if (msg.endsWith("%zigbeeack") && msg.contains("%operate#smartlock_zigbee")) {
            Message msg1 = handler.obtainMessage();
            msg1.what = MSG_DO_LOCK;
            msg1.obj = msg;
            handler.sendMessage(msg1);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        String r = (String) msg.obj;
        switch (msg.what) {
            case MSG_DO_LOCK:
                String[] s1 = null;
                closeSuperProgressDialog();
                // Takes the fourth "%" field and its fifth "#" token. For example,
                // "...%operate#smartlock_zigbee#<short>#<code>#on%zigbeeack" gives "on". Too few
                // fields closes the dialog without a toast.
                String[] ss = r.split("%");
                if (ss.length > 3) {
                    s1 = ss[3].split("#");
                    if (s1.length > 4) {
                        String st = s1[4];
                        if ("on".equals(st)) {
                            ToastUtils.showShort(this, getResources().getString(R.string.kit_smart_lock_unlock));
                        } else if ("passworderror".equals(st)) {
                            ToastUtils.showShort(this, getResources().getString(R.string.password_error_781));
                        } else if ("onoff_disable".equals(st)) {
                            ToastUtils.showShort(this, getResources().getString(R.string.kit_smart_lock_no_auth));
                        } else {
                            ToastUtils.showShort(this, getResources().getString(R.string.kit_smart_lock_fail));
                        }
                    }
                }
                break;
            case MSG_DELETE_NODE:
                closeSuperProgressDialog();
                String[] s2 = r.split("%");
                if (s2.length > 3) {
                    String[] s3 = s2[3].split("#");
                    if (s3.length > 3) {
                        // Only a reply naming this node's short and long addresses counts as
                        // success. It removes the node's shortcuts, plugin entry and node row,
                        // then closes the screen.
                        if (nodeShortAddress.equals(s3[2]) && nodeLongAddress.equals(s3[3])) {
                            Toast.makeText(this,
                                    getResources().getString(R.string.deleted_successfully_1242),
                                    Toast.LENGTH_SHORT).show();
                            // The where clause is built by string concatenation from mac and
                            // nodeLongAddress.
                            String where = "deviceMac='" + mac + "' and pluginMac='" + nodeLongAddress + "'";
                            ShortcutDao.deleteShortcutByWhere(this, where);
                            DevicePluginDao.deletePluginByMacAndPluginName(this, mac, deviceNode.getNodeType());
                            DeviceNodeDao.deleteDeviceNodeByNodeLongAdress(this, nodeLongAddress);
                            finish();
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.deletion_fails_1266),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case MSG_CHECK_MS_FINGER:
                closeSuperProgressDialog();
                ArrayList<FoxSmartLockFingerprint> fingerprintsList = null;
                String m2 = msg.obj.toString();
                // The third "%" field holds "#"-separated entries of "value&time&username".
                // Entries with fewer than three parts are skipped, and a time of "null" becomes a
                // fixed placeholder. The next screen opens even when no entry parsed.
                String[] s4 = m2.split("%");
                if (s4.length < 3) {
                    break;
                }
                String[] s = s4[2].split("#");
                if (s != null) {
                    fingerprintsList = new ArrayList<FoxSmartLockFingerprint>();
                    for (int i = 0; i < s.length; i++) {
                        String[] f = s[i].split("&");
                        if (f.length < 3) {
                            continue;
                        }
                        FoxSmartLockFingerprint m = new FoxSmartLockFingerprint();
                        m.setValue(f[0]);
                        if ("null".equals(f[1])) {
                            m.setTime("未知时间");
                        } else {
                            m.setTime(f[1]);
                        }
                        m.setUsername(f[2]);
                        fingerprintsList.add(m);
                    }
                }
                Intent mSmartLockFingerprintIntent = new Intent(this, SmartLockFingerprintActivity.class);
                mSmartLockFingerprintIntent.putExtra("finger_list", fingerprintsList);
                mSmartLockFingerprintIntent.putExtra("nodeLongAddress", nodeLongAddress);
                mSmartLockFingerprintIntent.putExtra("mac", mac);
                startActivity(mSmartLockFingerprintIntent);
                break;
            case MSG_CHECK_MS_RECORDS:
                // parseRecordMsg may itself post MSG_CHECK_MS_RECORDS_NULL when the reply has no
                // records. That later message turns off further loading.
                smart_lock_history_list.onLoadComplete();
                parseRecordMsg(r);
                smart_lock_history_list.setResultSize(smartLockRecordsList.size());
                setAdapter();
                break;
            case MSG_CHECK_MS_RECORDS_NULL:
                // No records came back, so paging stops. This assumes the list exists, which
                // parseRecordMsg guarantees before posting this message.
                smart_lock_history_list.onLoadComplete();
                smart_lock_history_list.setLoadEnable(false);
                smart_lock_history_list.setResultSize(smartLockRecordsList.size());
                break;
        }
        return false;
    }

    @Override
    public void doWhenTimeOut(IoSession session) {
    }

    /**
     * Creates the list if the extras supplied none. It then appends one model per "#"-separated
     * record found in the third "%" field.
     */
    private void parseRecordMsg(String msg) {
        if (smartLockRecordsList == null) {
            smartLockRecordsList = new ArrayList<>();
        }
        String[] s = msg.split("%");
        String record = s.length > 2 ? s[2] : null;
        if (record == null || "".equals(record)) {
            handler.sendEmptyMessage(MSG_CHECK_MS_RECORDS_NULL);
            return;
        }
        String[] s1 = record.split("#");
        if (s1 != null) {
            if (smartLockRecordsList == null) {
                smartLockRecordsList = new ArrayList<>();
            }
            for (int i = 0; i < s1.length; i++) {
                FoxSmartLockRecordModel m = new FoxSmartLockRecordModel();
                // Each record is "time", "time&state" or "time&x&name". "t&off" gives the close
                // text and "t&password_error" gives the password error text. "t&x&Name" gives
                // "Name", "\b" and the open text. Any other state gives "--", and four or more
                // parts leave the action unset.
                m.setTime(s1[i].split("&")[0]);
                String[] ss = s1[i].split("&");
                switch (ss.length) {
                    case 1:
                        m.setAction("--");
                        break;
                    case 2:
                        if ("off".equals(ss[1])) {
                            m.setAction(getResources().getString(R.string.close));
                        } else if ("password_error".equals(ss[1])) {
                            m.setAction(getResources().getString(R.string.password_error_781));
                        } else {
                            m.setAction("--");
                        }
                        break;
                    case 3:
                        m.setAction(ss[2] + "\b" + getResources().getString(R.string.open));
                        break;
                }
                smartLockRecordsList.add(m);
            }
        }
    }
}
