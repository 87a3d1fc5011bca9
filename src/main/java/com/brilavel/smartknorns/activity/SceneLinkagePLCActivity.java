/*
 * Lets the user set a scene trigger in which a chosen device either joins or leaves a chosen PLC
 * unit. initData loads any saved linkage for the scene id and marks its direction, PLC and trigger
 * number. onClick has the user pick a PLC from the plcMacs extra and then one of that PLC's
 * devices. doSave asks the PLC for its current linkage list; the reply passes through doReceive or
 * receiveMsg into doBack, which posts it to the main-thread Handler, and handleMessage then picks
 * a free trigger number, builds the save command and returns the result. checkPlcMac, val1,
 * isOutChecked and trigNum carry the state between these steps.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LinkAgeTrigNumUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.PhoneInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.PlcDevicesDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.PlcDevicesModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;

public class SceneLinkagePLCActivity extends RootActivity implements Handler.Callback,
        MinaListener, MinaResponseTimeOutListener, View.OnClickListener {

    /**
     * Device record of the selected PLC, reloaded in doSave and handed to the query thread.
     */
    private DeviceModel model;
    /**
     * isOutChecked is true when the trigger is a device leaving the PLC. isChanged becomes true on
     * any row click and makes the back button or back key offer to save.
     */
    private boolean isOutChecked, isChanged;
    /**
     * trigNum is the trigger number that will be saved. linkageMac is the PLC of the saved linkage
     * and is empty when there is none or the PLC is unknown. localState is "into" or "out" from
     * the saved trigger, or null when trigNum matched neither table.
     */
    private String trigNum, linkageMac = "", linkagePwd = "", localState;
    private String sceneId;
    /**
     * val1 is the MAC of the chosen device. checkPlcMac is the PLC currently selected and starts
     * as the saved one.
     */
    private String phoneMac, val1, checkPlcMac;
    private TextView linkage_title, linkage_condition;
    private TextView linkage_out_title, linkage_out_condition;
    private RelativeLayout linkage_body_layout, linkage_out_body_layout;
    private Handler handler;
    /**
     * MACs of the PLCs offered for selection, taken from the launching Intent. The index of each
     * dialog choice maps into this list.
     */
    private ArrayList<String> plcMacs;
    private MinaHandler minaHandler;
    /**
     * Progress dialog opened by doSave. It stays up until a validation failure or handleMessage
     * dismisses it.
     */
    private SuperProgressDialog myDialog;

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page resume to the Umeng analytics agent. Any exception is printed, so it
        // never stops the activity from resuming.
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

    protected void initBg() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.timerset_mainbg);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Bitmap bitmap = BitmapUtil.makeBitMap(getResources(),
                    R.drawable.mainbg);

        } else {
            // On API levels up to Honeycomb, the half_mainbg bitmap is wrapped in a BitmapDrawable
            // and set as the layout's background.
            Bitmap bitmap = BitmapUtil.makeBitMap(getResources(),
                    R.drawable.half_mainbg);
            linearLayout.setBackgroundDrawable(new BitmapDrawable(
                    getResources(), bitmap));
        }
    }

    /**
     * Both rows get the same PLC icon on the left and the unchecked mark on the right. The
     * right-hand mark is later swapped for the pressed one to show the selected direction.
     * setCompoundDrawables uses each drawable's existing bounds, so every drawable is given bounds
     * from its minimum size first.
     */
    protected void initView() {
        initBg();
        // PLC接入
        linkage_body_layout = (RelativeLayout) findViewById(R.id.linkage_body_layout);
        linkage_title = (TextView) findViewById(R.id.linkage_title);
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.linkage_detail_plc_pressed);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        linkage_title.setCompoundDrawables(drawable, null, null, null);
        linkage_condition = (TextView) findViewById(R.id.linkage_condition);
        Drawable right = res.getDrawable(R.drawable.linkage_set_check);
        right.setBounds(0, 0, right.getMinimumWidth(),
                right.getMinimumHeight());
        linkage_condition.setCompoundDrawables(null, null, right, null);
        // Clicks on either row are handled by this activity's onClick.
        linkage_body_layout.setOnClickListener(this);

        // PLC脱离
        linkage_out_body_layout = (RelativeLayout) findViewById(R.id.linkage_out_body_layout);
        linkage_out_title = (TextView) findViewById(R.id.linkage_out_title);
        Resources resources = getResources();
        Drawable d = resources.getDrawable(R.drawable.linkage_detail_plc_pressed);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        linkage_out_title.setCompoundDrawables(d, null, null, null);
        linkage_out_condition = (TextView) findViewById(R.id.linkage_out_condition);
        Drawable r = resources.getDrawable(R.drawable.linkage_set_check);
        r.setBounds(0, 0, r.getMinimumWidth(), r.getMinimumHeight());
        linkage_out_condition.setCompoundDrawables(null, null, r, null);
        linkage_out_body_layout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_plc);
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.bamboo_green), 77);
        // This prompt appears each time the activity is created, before the user makes any choice.
        AlertUtil.nomalAlert(getResources().getString(R.string.prompt),
                getResources().getString(R.string.plc_linkage_applies_1381), this);
        phoneMac = PhoneInfoUtil.getPhoneMac(this);
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.homeplug_1334));
        // The background is cleared so the right header button shows the "complete" text. Tapping
        // it saves at once, with no confirmation.
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setText(getResources().getString(R.string.complete));
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneLinkagePLCActivity.this.doSave();
            }
        });
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing was clicked the screen simply closes. Otherwise the user chooses
                // between saving through doSave and discarding.
                if (isChanged) {
                    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SceneLinkagePLCActivity.this.doSave();
                        }
                    };
                    DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SceneLinkagePLCActivity.this.finish();
                        }
                    };
                    AlertUtil.showDialog(SceneLinkagePLCActivity.this,
                            SceneLinkagePLCActivity.this.getResources().getString(R.string.prompt),
                            SceneLinkagePLCActivity.this.getResources().getString(R.string.save_or_not_649),
                            SceneLinkagePLCActivity.this.getResources().getString(R.string.save),
                            SceneLinkagePLCActivity.this.getResources().getString(R.string.no_650), ok, no);
                } else {
                    SceneLinkagePLCActivity.this.finish();
                }
            }
        });
        // The Handler is created here on the main thread, so handleMessage always runs on that
        // thread and can touch views. Both handlers must exist before doSave can run. initView has
        // to come before initData, because initData writes into the views that initView looks up.
        handler = new Handler(this);
        minaHandler = new MinaHandler(SceneLinkagePLCActivity.this, this);
        isChanged = false;
        initView();
        initData();
    }

    protected void initData() {
        Bundle bundle = this.getIntent().getExtras();
        sceneId = bundle.getString("sceneId");
        plcMacs = bundle.getStringArrayList("plcMacs");
        // For a new linkage with no scene id, the method returns here. linkageMac stays empty and
        // checkPlcMac and val1 stay null, so doSave refuses to proceed until a PLC and a device
        // have been picked.
        if (null == sceneId || "".equals(sceneId)) {
            return;
        }
        // Loads the saved detail rows for this scene. The scene id is inserted directly into the
        // where clause.
        List<LinkageDetailModel> linkagedetailModels = LinkageDetailDao
                .getLinkageBySearch(this,
                        "linkageId='" + sceneId + "'");
        LinkageTempModel linkageTempModel = LinkageUtil
                .getLinkageTrigNumInfo(linkagedetailModels);
        // The two loops below classify the saved trigger number. A match in PLC_UP_TRIGNUM means
        // joining and sets localState to "into"; a match in PLC_DOWM_TRIGNUM means leaving and
        // sets "out". With no match, localState stays null and isOutChecked stays false.
        trigNum = linkageTempModel.getTrignum();
        for (int i = 0; i < LinkAgeTrigNumUtil.PLC_UP_TRIGNUM.length; i++) {
            if (LinkAgeTrigNumUtil.PLC_UP_TRIGNUM[i].equals(trigNum)) {
                isOutChecked = false;
                localState = "into";
                break;
            }
        }
        for (int i = 0; i < LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM.length; i++) {
            if (LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM[i].equals(trigNum)) {
                isOutChecked = true;
                localState = "out";
                break;
            }
        }
        // val1 is not restored here. Even when editing, a device has to be chosen again in onClick
        // before doSave will send anything.
        if (linkagedetailModels != null && linkagedetailModels.size() > 0) {
            // The PLC MAC is taken from the first detail row's MAC. linkageMac and checkPlcMac
            // both start from it, so handleMessage can tell whether the user later switched to
            // another PLC.
            linkageMac = LinkageUtil.getMac(linkagedetailModels.get(0).getMac(),
                    ":plc");
            checkPlcMac = linkageMac;
            linkagePwd = DataUtil
                    .getDevicePWD(this, linkageMac);
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(this,
                    linkageMac);
            if (deviceModel != null) {
                // The row for the saved direction gets the pressed mark, and its title gets the
                // device name and a closing parenthesis appended.
                Drawable back = getResources().getDrawable(R.drawable.linkage_set_check_pressed);
                back.setBounds(0, 0, back.getMinimumWidth(), back.getMinimumHeight());
                if (isOutChecked) {
                    linkage_out_condition.setCompoundDrawables(null, null, back, null);
                    linkage_out_title.setText(getResources().getString(R.string.device_leaves_the_plc_1382)
                                    + deviceModel.getName() + "）"
                    );
                } else {
                    linkage_condition.setCompoundDrawables(null, null, back, null);
                    linkage_title.setText(getResources().getString(R.string.device_accesses_plc_1383)
                            + deviceModel.getName() + "）"
                    );
                }
            } else {
                // If the PLC is not in the device table, linkageMac is cleared. It then never
                // equals checkPlcMac, so handleMessage always searches for a fresh trigger number.
                linkageMac = "";
            }
        }
    }

    private void doSave() {
        // The dialog's 12000 timeout only shows a toast. The dialog itself is closed by the checks
        // below or later by handleMessage.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(SceneLinkagePLCActivity.this, getResources().getString(R.string.title_alert),
                getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(SuperProgressDialog dialog) {
                        Toast.makeText(SceneLinkagePLCActivity.this,
                                "" + getResources().getString(R.string.timeout),
                                Toast.LENGTH_LONG).show();
                    }
                });
        // The PLC is checked first and then the device. Each failure closes the dialog that was
        // just opened and explains what to pick.
        if (null == checkPlcMac || "".equals(checkPlcMac)) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            Toast.makeText(this, getResources().getString(R.string.select_homeplug_first_1384), Toast.LENGTH_LONG).show();
            return;
        }
        if (null == val1 || "".equals(val1)) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            Toast.makeText(this, getResources().getString(R.string.select_device_first_1385), Toast.LENGTH_LONG).show();
            return;
        }
        model = DeviceDao.getDeviceByMac(this, checkPlcMac);
        // The query is addressed as the PLC MAC plus "@getPlcLinklist." plus the server address.
        // Its body is "wan_phone%<mac>%<password>%check%getPlcLinklist", using that PLC's stored
        // password. The answer arrives later as a message ending in getPlcLinklist_ack.
        String fromUser = checkPlcMac + "@getPlcLinklist."
                + CommonMap.XMPPSERVERADDRESS;
        String msg = "wan_phone%" + checkPlcMac + "%"
                + DataUtil.getDevicePWD(SceneLinkagePLCActivity.this, checkPlcMac) + "%check%getPlcLinklist";
        Smart2Thread thread = new Smart2Thread(msg, fromUser,
                SceneLinkagePLCActivity.this, phoneMac, handler, model,
                "getPlcLinklist", minaHandler);
        thread.start();
    }

    @Override
    public void onClick(View v) {
        // This is set on any click, before anything is confirmed, so leaving after merely opening
        // a dialog still prompts to save. Both rows run the same two-step choice: first a PLC,
        // then a device attached to it. They differ only in the direction flag and in which row
        // gets the pressed mark.
        isChanged = true;
        switch (v.getId()) {
            case R.id.linkage_body_layout://接入
                int length = plcMacs.size();
                // Names are built in plcMacs order, so a chosen index maps straight back to
                // plcMacs.
                String[] namePlcs = new String[length];
                for (int i = 0; i < plcMacs.size(); i++) {
                    namePlcs[i] = DeviceDao.getDeviceByMac(SceneLinkagePLCActivity.this, plcMacs.get(i)).getName();
                }
                final ChoiceOnClickListener chooseIntoListener = new
                        ChoiceOnClickListener();
                DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The PLC and its password change as soon as a PLC is confirmed, even if
                        // no device is chosen afterwards.
                        checkPlcMac = plcMacs.get(chooseIntoListener.getWhich());
                        linkagePwd = DataUtil.getDevicePWD(SceneLinkagePLCActivity.this, checkPlcMac);
                        List<PlcDevicesModel> pdms = PlcDevicesDao.getDevicesByWhere(SceneLinkagePLCActivity.this,
                                "mac='" +
                                        plcMacs.get(chooseIntoListener.getWhich()) + "'"
                        );
                        // A PLC with no attached devices cannot be used. checkPlcMac has already
                        // been updated, so val1 is cleared and a device must be picked again.
                        if (pdms == null || pdms.size() < 1) {
                            val1 = "";
                            Toast.makeText(SceneLinkagePLCActivity.this, getResources().getString(R.string.no_device_connects_plc_1386), Toast.LENGTH_LONG).show();
                        } else {
                            // Names follow the order of pdms, so the chosen index maps back to
                            // that device's MAC.
                            String[] names = new String[pdms.size()];
                            for (int i = 0; i < pdms.size(); i++) {
                                names[i] = pdms.get(i).getDeviceName();
                            }
                            final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The direction is fixed only when a device is confirmed. This
                                    // row gets the pressed mark and the leaving row is reset, so
                                    // only one row ever shows as selected.
                                    isOutChecked = false;
                                    val1 = pdms.get(chooseListener.getWhich()).getDeviceMac();
                                    Drawable checked = SceneLinkagePLCActivity.this.getResources()
                                            .getDrawable(R.drawable.linkage_set_check_pressed);
                                    checked.setBounds(0, 0, checked.getMinimumWidth(), checked.getMinimumHeight());
                                    linkage_condition.setCompoundDrawables(null, null, checked, null);
                                    Drawable unChecked = getResources().getDrawable(R.drawable.linkage_set_check);
                                    unChecked.setBounds(0, 0, unChecked.getMinimumWidth(), unChecked.getMinimumHeight());
                                    linkage_out_condition.setCompoundDrawables(null, null, unChecked, null);
                                }
                            };
                            LinkageUtil.getBuilder(SceneLinkagePLCActivity.this,
                                    SceneLinkagePLCActivity.this.getResources().getString(R.string.select_device_1350)
                                    , names, listener, chooseListener);
                        }
                    }
                };
                LinkageUtil.getBuilder(SceneLinkagePLCActivity.this,
                        getResources().getString(R.string.select_homeplug_1387)
                        , namePlcs, ok, chooseIntoListener);
                break;
            case R.id.linkage_out_body_layout://脱离
                int lengthOut = plcMacs.size();
                String[] namePlcOuts = new String[lengthOut];
                for (int i = 0; i < plcMacs.size(); i++) {
                    namePlcOuts[i] = DeviceDao.getDeviceByMac(SceneLinkagePLCActivity.this, plcMacs.get(i)).getName();
                }
                final ChoiceOnClickListener chooseOutListener = new
                        ChoiceOnClickListener();
                DialogInterface.OnClickListener okOut = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same steps as the joining branch, but for the leaving direction.
                        checkPlcMac = plcMacs.get(chooseOutListener.getWhich());
                        linkagePwd = DataUtil.getDevicePWD(SceneLinkagePLCActivity.this, checkPlcMac);
                        List<PlcDevicesModel> pdms = PlcDevicesDao.getDevicesByWhere(SceneLinkagePLCActivity.this,
                                "mac='" +
                                        plcMacs.get(chooseOutListener.getWhich()) + "'"
                        );
                        if (pdms == null || pdms.size() < 1) {
                            val1 = "";
                            Toast.makeText(SceneLinkagePLCActivity.this, getResources().getString(R.string.no_device_connects_plc_1386), Toast.LENGTH_LONG).show();
                        } else {
                            String[] names = new String[pdms.size()];
                            for (int i = 0; i < pdms.size(); i++) {
                                names[i] = pdms.get(i).getDeviceName();
                            }
                            final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Marks leaving as the direction and moves the pressed mark
                                    // from the joining row to this row.
                                    isOutChecked = true;
                                    val1 = pdms.get(chooseListener.getWhich()).getDeviceMac();
                                    Drawable checked = SceneLinkagePLCActivity.this.getResources()
                                            .getDrawable(R.drawable.linkage_set_check_pressed);
                                    checked.setBounds(0, 0, checked.getMinimumWidth(), checked.getMinimumHeight());
                                    linkage_out_condition.setCompoundDrawables(null, null, checked, null);
                                    Drawable unChecked = getResources().getDrawable(R.drawable.linkage_set_check);
                                    unChecked.setBounds(0, 0, unChecked.getMinimumWidth(), unChecked.getMinimumHeight());
                                    linkage_condition.setCompoundDrawables(null, null, unChecked, null);
                                }
                            };
                            LinkageUtil.getBuilder(SceneLinkagePLCActivity.this,
                                    SceneLinkagePLCActivity.this.getResources().getString(R.string.select_device_1350)
                                    , names, listener, chooseListener);
                        }
                    }
                };
                LinkageUtil.getBuilder(SceneLinkagePLCActivity.this,
                        getResources().getString(R.string.select_homeplug_1387)
                        , namePlcOuts, okOut, chooseOutListener);
                break;
            default:
                break;
        }
    }

    @Override
    public void doReceive(Intent intent) {
        // The reply text is carried in the Intent's msgBody extra.
        String msgBody = intent.getStringExtra("msgBody");
        doBack(msgBody);
    }

    @Override
    public void receiveMsg(Object msg) {
        // String concatenation turns a null msg into "null". doBack ignores it because it lacks
        // the ack suffix.
        doBack(msg + "");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Code 123 is set only by doBack for getPlcLinklist_ack replies. Any other code goes
        // through the else branch.
        String obj = "" + msg.obj;
        if (msg.what == 123) {
            // The reply is split on "%", and its fourth field lists the PLC's existing linkages
            // joined by "&". Each entry starts with its trigger number before "#". For example, a
            // field "a#x&b#y" gives old trigger numbers a and b.
            String[] allLinkage = obj.split("%")[3].split("&");
            // A reply containing "%%" skips the search and takes a fixed trigger number: 65 when
            // leaving, 64 when joining.
            if (obj.contains("%%")) {
                if (isOutChecked) {
                    trigNum = "65";
                } else {
                    trigNum = "64";
                }
            } else {
                // A new trigger number is searched for only when the PLC differs from the saved
                // one or the direction changed. Otherwise the trigNum from initData is reused, so
                // editing the same PLC and direction keeps the same slot.
                if (!(checkPlcMac.equals(linkageMac))
                        || ("into".equals(localState) && isOutChecked)
                        || ("out".equals(localState) && !isOutChecked)) {
                    boolean isContant;
                    if (isOutChecked) {
                        isContant = true;
                        // Picks the first PLC_DOWM_TRIGNUM entry that no old linkage uses. If the
                        // table is [a, b, c] and the reply lists a and b, trigNum becomes c. If
                        // every entry is taken, isContant ends false.
                        for (int i = 0; i < LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM.length; i++) {
                            isContant = true;
                            for (int j = 0; j < allLinkage.length; j++) {
                                String oldTrigNum = allLinkage[j].split("#")[0];
                                if (LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM[i].equals(oldTrigNum)) {
                                    isContant = false;
                                    break;
                                }
                            }
                            if (isContant) {
                                trigNum = LinkAgeTrigNumUtil.PLC_DOWM_TRIGNUM[i];
                                break;
                            }
                        }
                        // No free slot is left: the dialog is closed, a toast is shown, and
                        // nothing is saved or returned.
                        if (!isContant) {
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }
                            Toast.makeText(this, SceneLinkagePLCActivity.this.getResources().getString(R.string.plc_conditions_too_more_1388), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    } else {
                        isContant = true;
                        // Same first-free search over PLC_UP_TRIGNUM for the joining direction.
                        for (int i = 0; i < LinkAgeTrigNumUtil.PLC_UP_TRIGNUM.length; i++) {
                            isContant = true;
                            for (int j = 0; j < allLinkage.length; j++) {
                                String oldTrigNum = allLinkage[j].split("#")[0];
                                if (LinkAgeTrigNumUtil.PLC_UP_TRIGNUM[i].equals(oldTrigNum)) {
                                    isContant = false;
                                    break;
                                }
                            }
                            if (isContant) {
                                trigNum = LinkAgeTrigNumUtil.PLC_UP_TRIGNUM[i];
                                break;
                            }
                        }
                        if (!isContant) {
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }
                            Toast.makeText(this, SceneLinkagePLCActivity.this.getResources().getString(R.string.plc_conditions_too_more_1388), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                }
            }
            if (myDialog != null) {
                myDialog.dismiss();
            }
            LinkageUtil linkageUtile = new LinkageUtil();
            Bundle linkageBundle = new Bundle();
            LinkageTempModel linkageTempModel = new LinkageTempModel();
            String linkageNumTemp = "none";
            String linkageSendMSGTemp = "none";
            // The temp model holds trigNum and val1 with "none" for the two other values and "set"
            // as the mode. getLinkageChange combines it with the PLC MAC and password to produce
            // the linkage number string.
            linkageTempModel = LinkageUtil.setLinkageTemp(linkageTempModel, trigNum, val1, linkageNumTemp, linkageSendMSGTemp, "set");
            String linkageNum = linkageUtile.getLinkageChange(linkageTempModel, checkPlcMac, linkagePwd);
            linkageNum = "%" + linkageNum;
            if ("".equals(linkageNum)) {
                return false;
            }
            // substring(1) removes the "%" added two lines above. The command is stored in a
            // static field of SceneDetailNewActivity, not in the result Intent.
            SceneDetailNewActivity.linakgeCMD = "wan_phone%%%linkageNumForSave%%%"
                    + linkageNum.substring(1)
                    + "%%%linkageSendMSGForSave%%%linkage";
            LogUtil.logMsg(this, "============="
                    + SceneDetailNewActivity.linakgeCMD);
            if (myDialog != null) {
                myDialog.dismiss();
            }
            DeviceModel model = DeviceDao.getDeviceByMac(this, checkPlcMac);
            String linkageTitle = getResources().getString(R.string.homeplug_1334)
                    + "（" + model.getName() + "）";
            // The detail text follows the chosen direction, and the title carries the PLC's name.
            // Together with deviceMac and dotype "plc", these go back to the caller as a RESULT_OK
            // result.
            linkageBundle.putString("linkageDetail", (isOutChecked ?
                    "" + getResources().getString(R.string.device_disconnect_1337) :
                    "" + getResources().getString(R.string.device_access_1336)
            ));
            linkageBundle.putString("linkageTitle", linkageTitle);
            linkageBundle.putString("deviceMac", checkPlcMac);
            linkageBundle.putString("dotype", "plc");
            Intent recIntent = new Intent();
            recIntent.putExtras(linkageBundle);
            SceneLinkagePLCActivity.this.setResult(RESULT_OK, recIntent);
            // Finishes the static SceneLinkageListActivity instance as well as this activity, so
            // both screens close once the result is set.
            SceneLinkageListActivity.sceneLinkageListActivity.finish();
            SceneLinkagePLCActivity.this.finish();
        } else {
            // A message with any other code goes back through doBack. Only bodies ending in the
            // ack suffix are posted again, as code 123.
            doBack(obj);
        }
        return false;
    }

    private void doBack(String backMsg) {
        // Only replies ending in getPlcLinklist_ack are acted on; everything else is logged and
        // dropped. Posting to the Handler created in onCreate moves the work to the main thread,
        // whichever thread delivered the reply.
        if (null == backMsg) {
            return;
        }
        LogUtil.logMsg(this, "======SceneLinkagePLCActivity=BackMsg=======" + backMsg);
        if (backMsg.endsWith("getPlcLinklist_ack")) {
            Message msg = Message.obtain();
            msg.what = 123;
            msg.obj = "" + backMsg;
            handler.sendMessage(msg);
        }
    }

    /**
     * Does nothing. A slow reply shows up only through the progress dialog's timeout set in
     * doSave.
     */
    @Override
    public void doWhenTimeOut(IoSession session) {
    }

    /**
     * Changes in the XMPP connection are ignored on this screen.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This uses the same save-or-discard prompt as the header back button. The back key is
        // consumed here, so the default back handling does not also finish the activity while
        // the dialog is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isChanged) {
                DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SceneLinkagePLCActivity.this.doSave();
                    }
                };
                DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SceneLinkagePLCActivity.this.finish();
                    }
                };
                AlertUtil.showDialog(this,
                        this.getResources().getString(R.string.prompt),
                        this.getResources().getString(R.string.save_or_not_649),
                        this.getResources().getString(R.string.save),
                        this.getResources().getString(R.string.no_650), ok, no);
            } else {
                this.finish();
            }
            return true;
        }
        // Keys other than back, and back key-up events, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing here.
     */
    @Override
    public void initHongMiHeader() {

    }
}
