/*
 * Edits one scene: its list of device actions, the single condition that triggers it, and whether
 * the linked rule sends a push message. initData and onActivityResult fill the screen from the
 * local database and from the condition and action screens. saveSceneBackTimer leaves a command
 * template in linakgeCMD, and doSave later fills that template in. doSave picks a reachable device
 * and sends the finished command through Smart2Thread. The reply reaches receiveMsg and
 * doSaveBack, which post message codes to handleMessage. handleMessage then rewrites the local
 * linkage records and may send a second request that saves the push flag.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.adapter.SceneDataAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.LinkageDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

public class SceneDetailActivity extends RootActivity implements View.OnClickListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener {

    /**
     * Command template shared across the class and kept in a static field. saveSceneBackTimer
     * fills it with the placeholder tokens below, and doSave swaps them for real values. It is
     * reset in onCreate, emptied by doSave when a manual scene is deleted, and reread in
     * handleMessage after a successful save.
     */
    public static String linakgeCMD = "";
    /**
     * Placeholder tokens that doSave looks for inside linakgeCMD; saveSceneBackTimer writes the
     * same text as literals, so these values and those literals must stay identical.
     */
    public static final String linkageMac = "%linkageMacForSave%";
    public static final String linkageTrignum = "%linkageTrinumForSave%";
    public static final String linkageNum = "%linkageNumForSave%";
    public static final String linkageSendMSG = "%linkageSendMSGForSave%";
    public static final String linkagePwd = "%linkagePwdForSave%";

    /**
     * Action rows of the current scene. doSave requires at least one, and getDeviceMac walks them
     * to find a device that can store the linkage.
     */
    private List<SceneDetailModel> detailModels;
    /**
     * Set to the live instance in onCreate so other code can reach this activity.
     */
    public static SceneDetailActivity sceneDetailActivity;
    private RelativeLayout scene_detail_layout, scene_linkage_layout, push_layout, linkage_repeat_layout;
    private TextView scene_action, scene_linkage, linkage_title, linkage_detail, linkage_repeat;
    private ListView scene_list;
    private ImageView linkage_img;
    /**
     * Created with this activity as its callback, so codes 1111, 2222 and 2122 are all handled in
     * handleMessage on the thread that ran onCreate.
     */
    private Handler handler;
    private FinalDb db;
    private String sceneId;
    private String type;
    private SceneModel sceneModel;
    private String deviceMac;
    private String devicePwd;
    /**
     * One progress dialog reference shared by the push toggle, doSave and the reply handlers; each
     * exit path dismisses it when it is non-null.
     */
    private SuperProgressDialog myDialog;

    /**
     * Stored linkage of this scene, if any; doSave reloads it to choose between sending an update
     * and sending a save.
     */
    private LinkageModel linkageModel;
    private List<LinkageDetailModel> linkageDetailModels;
    private SwitchButton  scene_linkage_push_msg;
    /**
     * Push and execution flags read from the stored linkage when the screen loads. handleMessage
     * copies them onto the rebuilt linkage so that a save does not reset them.
     */
    private String needPushTemp, isDoTemp;
    /**
     * Recomputed after each successful save by comparing needPushTemp with the switch; true means
     * a separate push-flag request must be sent.
     */
    private boolean isNeedSavePush;
    /**
     * Passes this activity as both listener and timeout listener, so replies to Smart2Thread
     * commands arrive in receiveMsg.
     */
    private MinaHandler minaHandler;
    private RelativeLayout linkage_detail_layout;
    /**
     * 条件类型
     */
    private String dotype = "manually";
    private SceneDataAdapter sceneAdapter;
    /**
     * Backing rows for scene_list; getSceneDetailData clears and refills it in place, so the
     * adapter built in onCreate keeps pointing at the same list.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    /**
     * Written by initData from the stored condition and by getSaveDeviceInfo when a free timer
     * slot is found; doSave may replace it for timer conditions before it is put into the command.
     */
    private String trignum = "";// 记录联动条件trignum

    /**
     * Binds the header buttons and layout rows to onClick and wires the push switch, which on its
     * own saves the push flag of an already stored linkage.
     */
    private void initView() {
        super.initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.addScene));
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setText(getResources().getString(R.string.complete));
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
        commonheaderrightbtn.setOnClickListener(this);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(this);

        push_layout = (RelativeLayout) findViewById(R.id.push_layout);
        scene_detail_layout = (RelativeLayout) findViewById(R.id.scene_detail_layout);
        scene_detail_layout.setOnClickListener(this);
        scene_linkage_layout = (RelativeLayout) findViewById(R.id.scene_linkage_layout);
        scene_linkage_layout.setOnClickListener(this);
        linkage_detail_layout = (RelativeLayout) findViewById(R.id.linkage_detail_layout);

        scene_linkage = (TextView) findViewById(R.id.scene_linkage);
        scene_linkage.setOnClickListener(this);
        scene_action = (TextView) findViewById(R.id.scene_action);
        scene_action.setOnClickListener(this);

        linkage_title = (TextView) findViewById(R.id.linkage_title);
        linkage_detail = (TextView) findViewById(R.id.linkage_detail);
        linkage_repeat = (TextView) findViewById(R.id.linkage_repeat);

        linkage_repeat_layout = (RelativeLayout) findViewById(R.id.linkage_repeat_layout);
        linkage_img = (ImageView) findViewById(R.id.linkage_img);
        scene_list = (ListView) findViewById(R.id.scene_list);

        scene_linkage_push_msg = (SwitchButton) findViewById(R.id.scene_linkage_push_msg);
        // Fires when the user flips the switch; the request sends the inverse of the stored flag
        // rather than checkState.
        scene_linkage_push_msg.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(SwitchButton switchButton, boolean checkState) {
                // Without a stored linkage there is no push flag to save, so the switch change is
                // left only on screen.
                final LinkageModel lm = LinkageDao.getLinkageBySearch(SceneDetailActivity.this, "sceneId='" + sceneId + "'");
                if (lm == null) {
                    return;
                }
                // The 12 second timeout posts 2122 with the old stored flag, which sets the switch
                // back to its state before the tap.
                myDialog = ShowDialogUtil.showSuperProgressDiaglog(SceneDetailActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(SuperProgressDialog dialog) {
                        String needPush = lm.getNeedPush();
                        Message msg = new Message();
                        msg.what = 2122;
                        msg.obj = needPush;
                        handler.sendMessage(msg);
                        Toast.makeText(SceneDetailActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                    }
                });
                // A linkage judged empty by LinkageUtil has nothing to send, so the dialog is
                // closed at once.
                if (LinkageUtil.isNullLinkageInfo(lm)) {
                    if (null != myDialog) {
                        myDialog.dismiss();
                    }
                    return;
                }
                // The new flag is the inverse of the stored one: "y" becomes "n", while "n", null
                // or any other value becomes "y".
                String linkageNumForSave = lm.getLinkageNum();
                String needPush = lm.getNeedPush();
                if (null != needPush && needPush.equals("y")) {
                    needPush = "n";
                } else {
                    needPush = "y";
                }
                // The scene name is part of the request; if the scene is gone the method returns
                // and the dialog stays up until its timeout.
                sceneModel = SceneDao.getSceneById(SceneDetailActivity.this, Integer.parseInt(sceneId));
                if (null == sceneModel) {
                    return;
                }
                // The phone MAC is lower-cased with colons turned into dashes; for example number
                // 123456, new flag n and scene Home give
                // wan%123456%n%Home%aa-bb-cc-dd-ee-ff%linkage_needPush.
                String mac = NetUtil.getMacAddress(SceneDetailActivity.this);
                String str = mac.replaceAll(":", "-").toLowerCase();
                String linkageNumForTopic = "wan%" + linkageNumForSave + "%" + needPush + "%" + sceneModel.getSceneName() + "%" + str + "%linkage_needPush";
                try {
                    // The whole payload is Base64 encoded and placed after the
                    // saveIsLinkageNeedPush: prefix.
                    String topic = "saveIsLinkageNeedPush:" + Base64Util.encode(linkageNumForTopic);
                    MinaUtil.sendMsg(new MinaHandler(new MinaListener() {
                        @Override
                        public void receiveMsg(Object msg) {
                            // The reply is Base64 text; if UTF-8 decoding fails, the raw reply
                            // string is checked instead.
                            String receivedData = "" + msg;
                            byte[] decode = Base64Util.decode(receivedData);
                            String info;
                            try {
                                info = new String(decode, "UTF-8");
                                receivedData = info;
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }

                            // A fail reply posts 1111, which closes the dialog and shows the
                            // timeout message.
                            if (receivedData.equals("fail")) {
                                Message msg2 = new Message();
                                msg2.what = 1111;
                                handler.sendMessage(msg2);
                                return;
                            }
                            // On an ack, the third field of the '%'-split reply is taken as the
                            // confirmed flag. It is written to the stored linkage and posted as
                            // 2122 so the switch shows it.
                            if (receivedData.contains("linkage_push_ack")) {
                                if (null != myDialog) {
                                    myDialog.dismiss();
                                }
                                LinkageModel m = LinkageDao.getLinkageBySearch(SceneDetailActivity.this, "sceneId='" + sceneId + "'");
                                m.setNeedPush(receivedData.split("%")[2]);
                                LinkageDao.updateLinkage(SceneDetailActivity.this, m);
                                String needPush = receivedData.split("%")[2];
                                Message msg2 = new Message();
                                msg2.what = 2122;
                                msg2.obj = needPush;
                                handler.sendMessage(msg2);
                            }
                        }

                    }, new MinaResponseTimeOutListener() {

                        @Override
                        public void doWhenTimeOut(IoSession session) {
                            if (null != myDialog) {
                                myDialog.dismiss();
                            }
                            Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                        }
                    }, false), topic);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Reads the launch extras type and dotype. Only for "update" does it load the stored scene and
     * condition and fill in the condition row, so in "add" mode sceneId stays null until the
     * action screen returns one.
     */
    private void initData() {
        Bundle b = new Bundle();
        Intent intent = getIntent();
        b = intent.getExtras();
        type = b.getString("type");
        dotype = b.getString("dotype");
        // The sceneId extra must hold an integer; toSceneId gives null for anything else, and
        // Integer.parseInt then throws.
        if ("update".equals(type)) {
            linkage_detail_layout.setVisibility(View.VISIBLE);
            sceneId = toSceneId(b.getString("sceneId"));
            sceneModel = SceneDao.getSceneById(this, Integer.parseInt(sceneId));
            commonheadertitle.setText(sceneModel.getSceneName());
            detailModels = db.findAllByWhere(SceneDetailModel.class, "sceneId=" + sceneId);
            linkageModel = LinkageDao.getLinkageBySearch(SceneDetailActivity.this, "sceneId='" + sceneId + "'");
            linkageDetailModels = LinkageDetailDao.getLinkageBySearch(SceneDetailActivity.this, "linkageId='" + sceneId + "'");
            // Posting 2122 sets the switch from the stored flag once the message loop runs, which
            // is after onCreate has finished.
            if (null != linkageModel) {
                needPushTemp = linkageModel.getNeedPush();
                isDoTemp = linkageModel.getIsDo();
                Message msg = new Message();
                msg.what = 2122;
                msg.obj = needPushTemp;
                handler.sendMessage(msg);
            }
            String linkageTitle = "";
            String linkageDetail = "";
            String linkageRepeat = "";
            // A manual scene shows only a title, so the detail and repeat rows are hidden.
            if ("manually".equals(dotype)) {
                linkageTitle = getResources().getString(R.string.manual_start_652);
                linkage_img.setBackgroundResource(R.drawable.linkage_list_manually_pressed);
                linkage_detail.setVisibility(View.GONE);
                linkage_repeat_layout.setVisibility(View.GONE);
            }
            // The condition checks below run in a fixed order. Each matching one overwrites the
            // title, icon and trignum, and most append to linkageDetail, so when several match the
            // last one sets the title and icon.
            List<LinkageDetailModel> details = LinkageDetailDao.getLinkageBySearch(SceneDetailActivity.this, " linkageId='" + sceneModel.getId() + "'");
            // A timer range holds "on,off" in its result; each half goes through
            // LinkageUtil.getTimer and the two are joined with '-'. A full-width space is added so
            // a sensor text can follow.
            if (!LinkageUtil.isTimerSectionNull(details)) {
                LinkageTempModel linkageModel = LinkageUtil.getLinkageTimer(details);
                String timer = linkageModel.getResult();
                timer = LinkageUtil.getTimer(timer.split(",")[0]) + "-" + LinkageUtil.getTimer(timer.split(",")[1]);
                linkageDetail = getResources().getString(R.string.time_654) + timer + "　";
                linkageRepeat = linkageModel.getRepart();
                trignum = linkageModel.getTrignum();
                linkage_repeat_layout.setVisibility(View.VISIBLE);
            }
            // Sensor conditions take the device MAC from the first detail row plus a kind suffix
            // such as :body. If that device no longer exists, a "has been deleted" title is shown
            // instead of its name.
            if (!LinkageUtil.isBodyNull(details)) {
                trignum = LinkageUtil.getLinkageBodyInfo(details).getTrignum();
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneDetailActivity.this,
                        LinkageUtil.getMac(details.get(0).getMac(), ":body"));
                linkageTitle = null != deviceModel ? getResources().getString(R.string.human_body_sensor_1316) + deviceModel.getName() + "）"
                        : getResources().getString(R.string.human_body_sensor_has_been_deleted_1317);
                linkageDetail += getResources().getString(R.string.sensor_open_1318);
                linkage_img.setBackgroundResource(R.drawable.linkage_list_body_pressed);
            }
            if (!LinkageUtil.isDoorBellNull(details)) {
                trignum = LinkageUtil.getDoorBellInfo(details).getTrignum();
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneDetailActivity.this,
                        LinkageUtil.getMac(details.get(0).getMac(), ":rf"));
                linkageTitle = null != deviceModel ? getResources().getString(R.string.magic_button_1319) + deviceModel.getName() + "）"
                        : getResources().getString(R.string.magic_button_has_been_deleted_1320);
                linkageDetail += getResources().getString(R.string.magic_open_1321);
                linkage_img.setBackgroundResource(R.drawable.linkage_list_rf_pressed);
            }
            // The magnetometer and deviceState texts are built from the trigger number rather than
            // from a stored result.
            if (!LinkageUtil.isMagnetometerNull(details)) {
                trignum = LinkageUtil.getMagnetometer1Info(details).getTrignum();
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneDetailActivity.this,
                        LinkageUtil.getMac(details.get(0).getMac(), ":mc"));
                linkageTitle = null != deviceModel ? getResources().getString(R.string.door_magnet_1322) + deviceModel.getName() + "）"
                        : getResources().getString(R.string.door_magnet_has_been_deleted_1323);
                linkageDetail += LinkageUtil.getMagnetometerStr(trignum);
                linkage_img.setBackgroundResource(R.drawable.scene_linkage_list_door_pressed);
            }
            if (!LinkageUtil.isDeviceStateNull(details)) {
                trignum = LinkageUtil.getDeviceStateInfo(details).getTrignum();
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneDetailActivity.this,
                        LinkageUtil.getMac(details.get(0).getMac(), ":deviceState"));
                linkageTitle = null != deviceModel ? getResources().getString(R.string.plug_1324) + deviceModel.getName() + "）"
                        : getResources().getString(R.string.plug_has_been_deleted_1325);
                linkageDetail += LinkageUtil.getDeviceStateStr(this, trignum);
                linkage_img.setBackgroundResource(R.drawable.scene_linkage_list_device_pressed);
            }
            // For hum and temp the stored result text is shown after the label as it is; for lum,
            // getLumStr combines the trigger number and the result.
            if (!LinkageUtil.isHumNull(details)) {
                LinkageTempModel linkageModel = LinkageUtil.getLinkageHumInfo(details);
                trignum = linkageModel.getTrignum();
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneDetailActivity.this,
                        LinkageUtil.getMac(details.get(0).getMac(), ":hum"));
                linkageTitle = null != deviceModel ? getResources().getString(R.string.environmental_sensor_1326) + deviceModel.getName() + ")"
                        : getResources().getString(R.string.environmental_sensor_has_been_deleted_1327);
                linkageDetail += getResources().getString(R.string.humidity_893) + linkageModel.getResult();
                linkage_img.setBackgroundResource(R.drawable.linkage_list_hum);
            }
            if (!LinkageUtil.isLumNull(details)) {
                LinkageTempModel linkageModel = LinkageUtil.getLinkageLumInfo(details);
                trignum = linkageModel.getTrignum();
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneDetailActivity.this,
                        LinkageUtil.getMac(details.get(0).getMac(), ":lum"));
                linkageTitle = null != deviceModel ? getResources().getString(R.string.environmental_sensor_1326) + deviceModel.getName() + ")"
                        : getResources().getString(R.string.environmental_sensor_has_been_deleted_1327);
                linkageDetail += getResources().getString(R.string.light_891) + LinkageUtil.getLumStr(trignum, linkageModel.getResult());
                linkage_img.setBackgroundResource(R.drawable.linkage_list_lum);
            }
            if (!LinkageUtil.isTempNull(details)) {
                LinkageTempModel linkageModel = LinkageUtil.getLinkageTempInfo(details);
                trignum = linkageModel.getTrignum();
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneDetailActivity.this,
                        LinkageUtil.getMac(details.get(0).getMac(), ":temp"));
                linkageTitle = null != deviceModel ? getResources().getString(R.string.environmental_sensor_1326) + deviceModel.getName() + ")"
                        : getResources().getString(R.string.environmental_sensor_has_been_deleted_1327);
                linkageDetail += getResources().getString(R.string.temperature_889) + linkageModel.getResult();
                linkage_img.setBackgroundResource(R.drawable.linkage_list_temp_pressed);
            }
            // A single timer point replaces the detail text instead of adding to it, and it shows
            // the repeat row.
            if (!LinkageUtil.isTimerPointNull(details)) {// 条件为定时，并且设置具体时间
                LinkageTempModel linkageModel = LinkageUtil.getLinkageTimer(details);
                trignum = linkageModel.getTrignum();
                linkageTitle = getResources().getString(R.string.timerlist_title_back);
                linkageDetail = getResources().getString(R.string.time_654) + LinkageUtil.getTimer(linkageModel.getResult());
                linkageRepeat = linkageModel.getRepart();
                linkage_repeat_layout.setVisibility(View.VISIBLE);
                linkage_img.setBackgroundResource(R.drawable.linkage_list_clock_pressed);
            }
            linkage_title.setText(linkageTitle);
            linkage_detail.setText(linkageDetail);
            // An empty linkageRepeat still goes through TimerUtil.getRepart, so the repeat text
            // comes from its empty case.
            linkage_repeat.setText(TimerUtil.getRepart(linkageRepeat).getShowStr());
        }
    }

    /**
     * Handles three returning screens. Code 1 brings a full condition description, code 2 comes
     * from the condition list, and code 3 comes from the action editor, which in update mode also
     * starts a save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 carries the display texts and the new dotype. The repeat row is shown only when
        // the repeat extra is non-empty.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            linkage_detail_layout.setVisibility(View.VISIBLE);
            Bundle b = new Bundle();
            Intent it = data;
            b = it.getExtras();
            String linkageTitle = b.getString("linkageTitle");
            String linkageDetail = b.getString("linkageDetail");
            String linkageRepeat = b.getString("linkageRepeat");
            if (null != linkageRepeat && !"".equals(linkageRepeat)) {
                linkage_repeat_layout.setVisibility(View.VISIBLE);
                linkage_repeat.setText(TimerUtil.getRepart(linkageRepeat).getShowStr());
            } else {
                linkage_repeat_layout.setVisibility(View.GONE);
            }
            dotype = b.getString("dotype");
            linkage_title.setText(linkageTitle);
            linkage_detail.setText(linkageDetail);
            linkage_detail.setVisibility(View.VISIBLE);
            // These checks are separate ifs and the values are distinct, so at most one icon is
            // set; an unknown dotype keeps the previous icon.
            if ("manually".equals(dotype)) {
                linkage_img.setBackgroundResource(R.drawable.linkage_list_manually_pressed);
            }
            if ("body".equals(dotype)) {
                linkage_img.setBackgroundResource(R.drawable.linkage_list_body_pressed);
            }
            if ("hum".equals(dotype)) {
                linkage_img.setBackgroundResource(R.drawable.linkage_list_hum);
            }
            if ("lum".equals(dotype)) {
                linkage_img.setBackgroundResource(R.drawable.linkage_list_lum);
            }
            if ("temp".equals(dotype)) {
                linkage_img.setBackgroundResource(R.drawable.linkage_list_temp_pressed);
            }
            if ("timer".equals(dotype)) {
                linkage_img.setBackgroundResource(R.drawable.linkage_list_clock_pressed);
            }
            if ("magnetometer".equals(dotype)) {
                linkage_img.setBackgroundResource(R.drawable.scene_linkage_list_door_pressed);
            }
            if ("deviceState".equals(dotype)) {
                linkage_img.setBackgroundResource(R.drawable.scene_linkage_list_device_pressed);
            }
            if ("rf".equals(dotype)) {
                linkage_img.setBackgroundResource(R.drawable.linkage_list_rf_pressed);
            }
        }
        // Code 2 always shows the manual title and icon and hides the detail and repeat rows,
        // whatever dotype comes back.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            linkage_detail_layout.setVisibility(View.VISIBLE);
            linkage_repeat_layout.setVisibility(View.GONE);
            linkage_detail.setVisibility(View.GONE);
            Bundle b = new Bundle();
            Intent it = data;
            b = it.getExtras();
            dotype = b.getString("dotype");
            linkage_title.setText(getResources().getString(R.string.performed_manually_231));
            linkage_detail.setVisibility(View.GONE);
            // The push option is offered only for non-manual conditions.
            if ("manually".equals(dotype)) {
                push_layout.setVisibility(View.GONE);
            } else {
                push_layout.setVisibility(View.VISIBLE);
            }
            linkage_img.setBackgroundResource(R.drawable.linkage_list_manually_pressed);
        }
        // Code 3 returns the scene id, which in add mode is where sceneId first gets a value. The
        // action rows are then reloaded from the database.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            Bundle b = new Bundle();
            Intent it = data;
            b = it.getExtras();
            sceneId = toSceneId(b.getString("sceneId"));
            detailModels = db.findAllByWhere(SceneDetailModel.class, "sceneId=" + sceneId);
            // In update mode the returned actions are saved at once. saveSceneBackTimer first
            // rebuilds linakgeCMD for the current condition; for manually it is not called, so
            // linakgeCMD stays empty and doSave takes its delete path.
            if ("update".equals(type)) {
                if ("timer".equals(dotype)) {
                    saveSceneBackTimer("timer");
                }
                if ("body".equals(dotype)) {
                    saveSceneBackTimer("body");
                }
                if ("temp".equals(dotype)) {
                    saveSceneBackTimer("temp");
                }
                if ("hum".equals(dotype)) {
                    saveSceneBackTimer("hum");
                }
                if ("lum".equals(dotype)) {
                    saveSceneBackTimer("lum");
                }
                if ("magnetometer".equals(dotype)) {
                    saveSceneBackTimer("magnetometer");
                }
                if ("deviceState".equals(dotype)) {
                    saveSceneBackTimer("deviceState");
                }
                if ("rf".equals(dotype)) {
                    saveSceneBackTimer("rf");
                }
                LogUtil.logMsg(this, "====back===" + linakgeCMD);
                doSave();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes to the views that initView
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_detail);
        // 着色 状态栏
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        sceneDetailActivity = this;
        // Clears any template left in the static field by an earlier instance before this screen
        // builds its own.
        linakgeCMD = "";
        db = FinalDb.create(this);
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);

        initView();
        initData();
        // The adapter is bound to list while it is still empty; onResume fills list and notifies
        // the adapter.
        sceneAdapter = new SceneDataAdapter(SceneDetailActivity.this, list);
        scene_list.setAdapter(sceneAdapter);
    }

    /**
     * Alternate header: tapping the title leaves, the back button discards an unsaved new scene,
     * and the right button saves.
     */
    @Override
    public void initHongMiHeader() {
        TextView headerTitle = (TextView) findViewById(R.id.hongmi_header_title);
        headerTitle.setText(getResources().getString(R.string.addScene));
        headerTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton back = (ImageButton) findViewById(R.id.hongmi_header_back);
        back.setOnTouchListener(new View.OnTouchListener() {

            // 新建场景时返回，则删除场景
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on the first touch event the button receives, before a click completes. In
                // add mode it deletes the scene and its action rows so that an abandoned new scene
                // is not kept.
                if ("add".equals(type) && null != sceneId && !"".equals(sceneId)) {
                    SceneDao.deleteSceneById(SceneDetailActivity.this, Integer.parseInt(sceneId));
                    SceneDao.deleteSceneDetailBySceneId(SceneDetailActivity.this, "sceneId=" + Integer.parseInt(sceneId));
                }
                finish();
                return true;
            }
        });

        ImageButton rightBtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        rightBtn.setImageResource(R.drawable.complete_button);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    /**
     * Routes header and row taps. The action editor returns with code 3, and the condition list
     * returns with code 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonheaderrightbtn:
                doSave();
                break;
            case R.id.scene_detail_layout:
            case R.id.scene_action:
                Intent i = new Intent(SceneDetailActivity.this, AddSceneActivity.class);
                // The edit extras are sent only when the scene already has actions; otherwise the
                // editor opens without a scene id.
                if (detailModels != null && detailModels.size() > 0) {

                    i.putExtra("actionType",  "edit");
                    i.putExtra("sceneId",  "" + sceneId);
                }
                startActivityForResult(i, 3);
                break;
            case R.id.scene_linkage_layout:
            case R.id.scene_linkage:
                // The current condition texts are passed on; detail and repeat are joined with a
                // full-width space.
                Bundle b = new Bundle();
                b.putString("sceneId", sceneId);
                b.putString("dotype", dotype);
                b.putString("linkage_title", "" + linkage_title.getText());
                b.putString("linkage_detail", linkage_detail.getText() + "　" + linkage_repeat.getText());
                Intent j = new Intent(SceneDetailActivity.this, SceneLinkageListActivity.class);
                j.putExtras(b);
                startActivityForResult(j, 2);
                break;
            case R.id.commonheaderleftbtn:
                // Same cleanup as the alternate back button: a scene still in add mode is deleted
                // before leaving.
                if ("add".equals(type) && null != sceneId && !"".equals(sceneId)) {
                    SceneDao.deleteSceneById(SceneDetailActivity.this, Integer.parseInt(sceneId));
                    SceneDao.deleteSceneDetailBySceneId(SceneDetailActivity.this, "sceneId=" + Integer.parseInt(sceneId));
                }
                finish();
                break;
        }
    }

    /**
     * 保存场景逻辑
     */
    private void doSave() {
        // Shows a 30 second progress dialog that every early return below dismisses. The dialog's
        // own timeout only shows a message.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 30000,
                new SuperProgressDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(SuperProgressDialog dialog) {
                        Toast.makeText(SceneDetailActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                    }
                });
        // The linkage number gets a suffix: for example a stored 123456 becomes 123456#update,
        // while a new scene gets a random number followed by #save.
        String linkageNum = "";
        String sendCmd = "";
        String sendType = "";
        linkageModel = LinkageDao.getLinkageBySearch(SceneDetailActivity.this, "sceneId='" + sceneId + "'");
        // 将序列号和类型传递给后台
        if (null != linkageModel) {
            linkageNum = linkageModel.getLinkageNum();
            sendType = "update";
        } else {
            linkageNum = LinkageUtil.getRandom();
            sendType = "save";
        }
        linkageNum += "#" + sendType;
        linkageDetailModels = LinkageDetailDao.getLinkageBySearch(SceneDetailActivity.this, "linkageId='" + sceneId + "'");
        LogUtil.logMsg(this, "=============start====" + linakgeCMD);
        // A condition and at least one action are both required before anything is sent.
        if (null == dotype || "".equals(dotype)) {
            Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.condition_can_not_be_empty_1328), Toast.LENGTH_LONG)
                    .show();
            if (null != myDialog) {
                myDialog.dismiss();
            }
            return;
        }
        if (null == detailModels || detailModels.size() < 1) {
            Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.action_cannot_be_empty_1329), Toast.LENGTH_LONG)
                    .show();
            if (null != myDialog) {
                myDialog.dismiss();
            }
            return;
        }
        // An empty template means no condition command was built. For a manual scene, deleteScene
        // clears any conditions still stored on the device; for other kinds the method returns
        // quietly.
        if (null == linakgeCMD || "".equals(linakgeCMD)) {
            if ("manually".equals(dotype)) {
                linakgeCMD = "";
                deleteScene();
                return;
            }
            if (null != myDialog) {
                myDialog.dismiss();
            }
            return;
        }
        // A manual scene with a template left over needs no device command; it is marked as saved
        // locally, and a new scene is first offered for renaming.
        if ("manually".equals(dotype)) {
            if (null != myDialog) {
                myDialog.dismiss();
            }
            if ("add".equals(type)) {
                Bundle b = new Bundle();
                b.putInt("id", Integer.parseInt(sceneId));
                SceneModel model = SceneDao.getSceneById(SceneDetailActivity.this, Integer.parseInt(sceneId));
                b.putString("title", model.getSceneName());
                b.putString("name", model.getSceneName());
                b.putString("type", "sceneInfo");
                RenameDialog r = new RenameDialog(SceneDetailActivity.this);
                r.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onResume();
                    }
                });
                r.setBundle(b);
                r.show();
            }
            type = "update";
            Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.set_success_1051), Toast.LENGTH_LONG).show();

            return;
        }
        // The action command is built from the scene rows; it replaces the send-message
        // placeholder further down.
        sendCmd = new LinkageUtil().getActionCmd(SceneDetailActivity.this, detailModels, db);
        // Sets deviceMac and devicePwd. Passing true makes getSaveDeviceInfo ask for a free slot 6
        // or 7, and it may also set trignum.
        getDeviceMac(true);
        if (null == deviceMac) {
            if (null != myDialog) {
                myDialog.dismiss();
            }
            return;
        }
        // 定时条件缺少可用的触发编号时，重新获取
        if ((trignum == null || "".equals(trignum) || linakgeCMD.contains(linkageTrignum) || trignum.equals("none")) && "timer".equals(dotype)) {
            trignum = LinkageUtil.getTrigNum(SceneDetailActivity.this, 0, true, true, deviceMac);
            if (trignum.equals("none") || "".equals(trignum)) {
                if (null != myDialog) {
                    myDialog.dismiss();
                }
                Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.linkage_trigger_condition_too_more_1330),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Replacement order matters: the linkage number goes in before the action command. Any
        // linkage-number placeholder text brought in later is left in place and caught by the
        // check below.
        linakgeCMD = linakgeCMD.replace(linkageTrignum, trignum);
        linakgeCMD = linakgeCMD.replace(SceneDetailActivity.linkageNum, linkageNum);
        linakgeCMD = linakgeCMD.replace(linkageSendMSG, sendCmd);
        linakgeCMD = linakgeCMD.replace(linkageMac, deviceMac).replace(linkagePwd, devicePwd);
        if (linakgeCMD.contains(SceneDetailActivity.linkageNum)) {
            if (null != myDialog) {
                myDialog.dismiss();
            }
            Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.saving_condition_error_1331), Toast.LENGTH_LONG).show();
            return;
        }
        // After substitution the template splits on "%%" into prefix, number, conditions, action
        // and the linkage tail, so index 2 is the conditions and index 3 is the action.
        String condition1 = linakgeCMD.split("%%")[2];
        // Delete entries for the stored conditions are put ahead of the new ones. The first
        // character of the joined text is then dropped, so with an empty delete list the new
        // conditions come through unchanged.
        String delete = LinkageUtil.getDeleteConditions(this, linkageDetailModels);
        String condition2 = linakgeCMD.split("%%")[2];
        condition1 = delete + "%" + condition1;
        LogUtil.logMsg(SceneDetailActivity.this, "=============condition====" + condition1.substring(1));
        String action = linakgeCMD.split("%%")[3];
        linakgeCMD = "wan_phone" + "%%" + linkageNum + "%%" + condition1.substring(1) + "%%" + action + "%%" + "linkage";
        LogUtil.logMsg(SceneDetailActivity.this, "=============end====" + linakgeCMD);
        // The reply comes back through minaHandler into receiveMsg and doSaveBack.
        String topic = "%linkageMacForSave%@addlinkage." + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread smart2Thread = new Smart2Thread(linakgeCMD, topic, SceneDetailActivity.this, null, handler, null, "addlinkage",
                minaHandler);
        smart2Thread.start();
        // The delete entries are removed from the kept command and its first character is dropped.
        // Losing that character does not move the "%%" fields that handleMessage reads at indices
        // 1 and 2.
        linakgeCMD = linakgeCMD.replace(delete, "").substring(1);
    }

    /**
     * 得到一个可用设备的Mac
     */
    private void getDeviceMac(boolean save) {
        // Looks first for an online, authorised device named by an action row, and then for any
        // authorised device in the shortcut list. getSaveDeviceInfo must accept it in both cases.
        // deviceMac ends as the last candidate tried and is null only if no candidate was ever
        // assigned.
        boolean hasDevice = false;
        for (SceneDetailModel sceneDetailModel : detailModels) {
            int type = sceneDetailModel.getType();
            // For these types the action row holds the device mac directly. For the other listed
            // types the mac comes from the linked RemoteControlModel. A missing control model is
            // skipped.
            if (type == 3 || type == 14 || type == 15 || type == 17) {
                deviceMac = sceneDetailModel.getMac();
            } else if (type == 6) {
                RemoteControlModel controlModel = db.findById(sceneDetailModel.getControlId(), RemoteControlModel.class);
                if (null == controlModel) {
                    continue;
                }
                deviceMac = controlModel.getMac();
            } else if (type == 4 || type == 10 || type == 11) {
                RemoteControlModel controlModel = db.findById(sceneDetailModel.getControlId(), RemoteControlModel.class);
                if (null == controlModel) {
                    continue;
                }
                deviceMac = controlModel.getMac();
            } else if (type == 5 || type == 7 || type == 8 || type == 9) {
                RemoteControlModel controlModel = db.findById(sceneDetailModel.getControlId(), RemoteControlModel.class);
                if (null == controlModel) {
                    continue;
                }
                deviceMac = controlModel.getMac();
            } else if (type == 12 || type == 13) {
                RemoteControlModel controlModel = db.findById(sceneDetailModel.getControlId(), RemoteControlModel.class);
                if (null == controlModel) {
                    continue;
                }
                deviceMac = controlModel.getMac();
            }
            DeviceModel d = DeviceDao.getDeviceByMac(SceneDetailActivity.this, deviceMac);
            devicePwd = DataUtil.getDevicePWD(SceneDetailActivity.this, deviceMac);
            // An isAuth of "n" or an offline state rules a device out before its timer slots are
            // checked.
            if (d != null && !"n".equals(d.getIsAuth()) && d.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {
                if (getSaveDeviceInfo(save)) {
                    hasDevice = true;
                    break;
                }
            }
        }

        if (!hasDevice) {
            // The shortcut fallback does not check the online state, and it returns at the first
            // device that getSaveDeviceInfo accepts.
            List<ShortCutModel> shortCutModels = ShortcutDao.getShortDeviceList(SceneDetailActivity.this, 1);
            if (null != shortCutModels && shortCutModels.size() > 0) {
                String[] nameData = new String[shortCutModels.size()];
                ShortCutModel[] m = new ShortCutModel[shortCutModels.size()];
                for (int i = 0; i < shortCutModels.size(); i++) {
                    nameData[i] = shortCutModels.get(i).getDeviceTitle();
                    m[i] = shortCutModels.get(i);
                    deviceMac = shortCutModels.get(i).getDeviceMac();
                    DeviceModel d = DeviceDao.getDeviceByMac(SceneDetailActivity.this, deviceMac);
                    devicePwd = DataUtil.getDevicePWD(SceneDetailActivity.this, deviceMac);
                    if (d != null && !"n".equals(d.getIsAuth())) {
                        if (getSaveDeviceInfo(save)) {
                            return;
                        }
                    }
                }
            } else {
                Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.available_plug_is_not_found_1332), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Decides whether deviceMac can hold a linkage by checking which timer slots its stored
     * linkage rows already use. A free slot 6 sets trignum to 16 and a free slot 7 sets it to 17;
     * when both are free, 17 is kept. In save mode it returns true if slot 6 or 7 is free,
     * otherwise if any of slots 1, 2, 4 or 5 is free.
     */
    private boolean getSaveDeviceInfo(boolean save) {

        DeviceModel device = DeviceDao.getDeviceByMac(SceneDetailActivity.this, deviceMac);
        // A MAC that checkMac rates as 1, an unknown device, version 6, or a directly connected
        // device is never chosen.
        if (DataUtil.checkMac(deviceMac) == 1 || null == device || device.getVersion() == 6 || device.getIsDirect() == CommonMap.DEVICEISDIRECT_YES) {
            return false;
        } else {
            // The LIKE match also finds rows whose stored MAC has a suffix such as :timer added to
            // this device MAC.
            List<LinkageDetailModel> ms = LinkageDetailDao.getLinkageBySearch(SceneDetailActivity.this, "mac like '%" + deviceMac + "%'");
            boolean has1 = false;
            boolean has2 = false;
            boolean has4 = false;
            boolean has5 = false;
            boolean has6 = false;
            boolean has7 = false;
            if (ms != null && ms.size() > 0) {
                // A slot counts as used when any matching row has a non-empty value for it; empty
                // and null both count as free.
                for (int j = 0; j < ms.size(); j++) {
                    if (ms.get(j).getTimer1() == null || "".equals(ms.get(j).getTimer1())) {

                    } else {
                        has1 = true;
                    }
                    if (ms.get(j).getTimer2() == null || "".equals(ms.get(j).getTimer2())) {

                    } else {
                        has2 = true;
                    }
                    if (ms.get(j).getTimer4() == null || "".equals(ms.get(j).getTimer4())) {

                    } else {
                        has4 = true;
                    }
                    if (ms.get(j).getTimer5() == null || "".equals(ms.get(j).getTimer5())) {

                    } else {
                        has5 = true;
                    }
                    if (ms.get(j).getTimer6() == null || "".equals(ms.get(j).getTimer6())) {

                    } else {
                        has6 = true;
                    }
                    if (ms.get(j).getTimer7() == null || "".equals(ms.get(j).getTimer7())) {

                    } else {
                        has7 = true;
                    }
                }

            }
            // For example, with slot 6 used and slot 7 free, trignum becomes 17 and save mode
            // returns true. trignum is changed even when the method later returns false in
            // non-save mode.
            if (!has6) {
                trignum = "16";
            }
            if (!has7) {
                trignum = "17";
            }
            if (!save) {
                if (!has1 || !has2 || !has4 || !has5) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (!has6 || !has7) {
                    return true;
                }else{
                    return false;
                }
            }
        }
    }

    /**
     * Rebuilds list from the stored action rows, giving each row a title, icon, action label and
     * status. Remote-control rows take their names from RemoteControlModel, and other rows from
     * the device found by MAC.
     */
    private void getSceneDetailData() {
        detailModels = db.findAllByWhere(SceneDetailModel.class, "sceneId=" + sceneId);
        // When the scene has no action rows, both list and the push row are left as they were.
        if (null != detailModels && detailModels.size() > 0) {
            if ("manually".equals(dotype)) {
                push_layout.setVisibility(View.GONE);
            } else {
                push_layout.setVisibility(View.VISIBLE);
            }
            if (null != list && list.size() > 0) {
                list.clear();
            }
            for (SceneDetailModel model : detailModels) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("title", model.getTitle());
                int img = getImage(model.getType());
                map.put("img", img);
                map.put("detail", "开");
                map.put("dotype", dotype);
                map.put("dostatus", getStatusText(model.getDetailStatus()));
                // Type 1 rows keep their own title and the default label.
                if (model.getType() == 1) {
                    list.add(map);
                    continue;
                }
                // Remote-control rows show the control name as the title and the row title as the
                // detail; a status of 0 shows nothing.
                if (model.getType() == 6 || model.getType() == 4 || model.getType() == 10 || model.getType() == 11
                        || model.getType() == 5 || model.getType() == 7 || model.getType() == 8 || model.getType() == 9
                        || model.getType() == 12 || model.getType() == 13) {
                    int controlId = model.getControlId();
                    RemoteControlModel controlModel = db.findById(controlId, RemoteControlModel.class);
                    if (null != controlModel) {
                        map.put("title", controlModel.getName());
                        map.put("detail", model.getTitle());
                    } else {
                        map.put("title", getResources().getString(R.string.remote_control_has_been_deleted_1333));
                        map.put("detail", model.getTitle());
                    }
                    map.put("dostatus", model.getDetailStatus() == 0 ? "" : getStatusText(model.getDetailStatus()));
                    list.add(map);
                    continue;
                }
                // Device rows whose device is missing keep the row title and the default label set
                // above.
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneDetailActivity.this, model.getMac());
                if (null != deviceModel) {
                    String detail = "开";
                    // Action 2 and action 3 use the lamp texts; any other value keeps the default
                    // label.
                    if (model.getAction() == 1) {
                        detail = "关";
                    } else if (model.getAction() == 2) {
                        detail = getResources().getString(R.string.lampOpen);
                    } else if (model.getAction() == 3) {
                        detail = getResources().getString(R.string.lampClose);
                    }
                    // 设备类型为报警器时，action为1表示关
                    if (model.getType() == 16) {
                        detail = getResources().getString(R.string.alarm_is_on_1161);
                        if (model.getAction() == 1) {
                            detail = getResources().getString(R.string.alarm_is_off_1162);
                        }
                    }
                    map.put("title", deviceModel.getName());
                    map.put("detail", detail);
                    // A status of 0 means nothing has run yet, so the device's online state is
                    // shown instead.
                    map.put("dostatus",
                            model.getDetailStatus() == 0 ? getDeviceType(deviceModel.getMac()) : getStatusText(model.getDetailStatus()));

                }
                list.add(map);
            }
        }
    }


    /**
     * Maps status codes to text: 2 is success, 3 is failure and 5 is the no-auto text. Any other
     * code gives an empty string.
     */
    public String getStatusText(int statusInt) {
        String status = "";
        if (statusInt == 2) {
            status =  getResources().getString(R.string.successful_execution_907);
        } else if (statusInt == 3) {
            status = getResources().getString(R.string.execution_failed_908);
        }else if(statusInt == 5) {
        	status = getResources().getString(R.string.no_auto_921);
        }
        return status;
    }

    /**
     * A device that is missing from the database is shown as offline.
     */
    public String getDeviceType(String mac) {
        String status = "";
        DeviceModel device = DeviceDao.getDeviceByMac(SceneDetailActivity.this, mac);
        if (null != device && device.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {
            status =  getResources().getString(R.string.online);
        } else {
            status = getResources().getString(R.string.offline);
        }
        return status;
    }

    /**
     * Receives the reply to a command sent through minaHandler, whether it came from doSave or
     * deleteScene.
     */
    @Override
    public void receiveMsg(Object msg) {
        String backMsg = "" + msg;
        LogUtil.logMsg(this, "======backMsg======" + backMsg);
        doSaveBack(backMsg);
    }

    /**
     * 1111 ends a request with a timeout message. 2222 means the device accepted a save or delete,
     * and the local linkage records are rebuilt. 2122 sets the push switch and, for a new scene,
     * shows the rename dialog.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1111) {
            if (null != myDialog) {
                myDialog.dismiss();
            }
            Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
            return false;
        }
        // The stored linkage and detail rows are always deleted first. A manual scene stops there,
        // because deleteScene's request only cleared conditions on the device.
        if (msg.what == 2222) {
            LinkageDetailDao.deleteLinkageDetail(SceneDetailActivity.this, "linkageId='" + sceneId + "'");
            LinkageDao.deleteLinkage(SceneDetailActivity.this, "sceneId='" + sceneId + "'");
            if ("manually".equals(dotype)) {
                if (null != myDialog) {
                    myDialog.dismiss();
                }
                type = "update";
                Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.set_success_1051), Toast.LENGTH_LONG)
                        .show();
                return false;
            }
            // Reads the number and the conditions from the command kept by doSave. Each condition
            // is split on '#': field 0 is the kind, 2 the trigger number, 3 and 4 the results, 5
            // the repeat and 6 set or unset. Fields 0 to 6 must all be present.
            String needSaveLinkageNum = linakgeCMD.split("%%")[1];
            String newLinkageCMD = linakgeCMD.split("%%")[2];
            String[] singleArray = newLinkageCMD.split("%");
            List<String> itemList = new ArrayList<String>();
            for (int i = 0; i < singleArray.length; i++) {
                String itemAry[] = singleArray[i].split("#");
                String fame = itemAry[0];
                // With fields 3 and 4 as 08:00 and 18:00, the stored result is 08:00,18:00; with
                // 08:00 and none it is just 08:00.
                String result = itemAry[3].equals("none") ? "" : itemAry[3];
                String result2 = itemAry[4].equals("none") ? "" : "," + itemAry[4];
                String repart = itemAry[5];
                // Unset entries are the deletions of old conditions; they add no row and no
                // trigger number.
                if ("unset".equals(singleArray[i].split("#")[6])) {
                    continue;
                } else {
                    String trignum = singleArray[i].split("#")[2];
                    itemList.add(trignum);
                    LinkageDetailModel modelDetail = null;
                    List<LinkageDetailModel> details = LinkageDetailDao.getLinkageBySearch(SceneDetailActivity.this,
                            "linkageId='" + sceneId + "'");
                    // A detail row is updated when one already exists for this scene; otherwise a
                    // new one is saved.
                    if (null != details && details.size() > 0) {
                        modelDetail = details.get(0);
                    }
                    String timerFame = "";
                    if (null != modelDetail) {
                        LinkageDetailDao.updateLinkage(
                                SceneDetailActivity.this,
                                LinkageUtil.setLinkageDetailModel(SceneDetailActivity.this, trignum, sceneId, fame,
                                        result + result2, repart, timerFame));
                    } else {
                        LinkageDetailDao.saveLinkage(
                                SceneDetailActivity.this,
                                LinkageUtil.setLinkageDetailModel(SceneDetailActivity.this, trignum, sceneId, fame,
                                        result + result2, repart, timerFame));
                    }
                }
            }
            // The rebuilt linkage keeps the push and execution flags read at load time.
            LinkageModel m = LinkageUtil.setLinkageModel(SceneDetailActivity.this, itemList, sceneId, needSaveLinkageNum);
            m.setNeedPush(needPushTemp);
            m.setIsDo(isDoTemp);
            LinkageDao.saveLinkage(SceneDetailActivity.this, m);
            /**
             * 判断推送是否需要保存，如果为空则看选择上否，若为有值则看是否相等
             */
            if (null == needPushTemp && scene_linkage_push_msg.getChecked()) {
                isNeedSavePush = true;
            } else if (null != needPushTemp && "y".equals(needPushTemp) && !scene_linkage_push_msg.getChecked()) {
                isNeedSavePush = true;
            } else if (null != needPushTemp && "n".equals(needPushTemp) && scene_linkage_push_msg.getChecked()) {
                isNeedSavePush = true;
            } else {
                isNeedSavePush = false;
            }
            if (isNeedSavePush) {
                LogUtil.logMsg(this, "PPPPPPPPPPPPPPPPP");
                final LinkageModel lm = LinkageDao.getLinkageBySearch(SceneDetailActivity.this, "sceneId='" + sceneId + "'");
                // With no usable stored linkage the push flag cannot be sent, so the switch is
                // turned off and the request ends.
                if (LinkageUtil.isNullLinkageInfo(lm)) {
                    Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                    scene_linkage_push_msg.setChecked(false);
                    if (null != myDialog) {
                        myDialog.dismiss();
                    }
                    return false;
                }
                // Same request as the switch listener: it sends the inverse of the stored flag,
                // which matches the switch in each of the three cases above.
                String linkageNumForSave = lm.getLinkageNum();
                String needPush = lm.getNeedPush();
                if (null != needPush && needPush.equals("y")) {
                    needPush = "n";
                } else {
                    needPush = "y";
                }
                sceneModel = SceneDao.getSceneById(SceneDetailActivity.this, Integer.parseInt(sceneId));
                if (null == sceneModel) {
                    return false;
                }
                String mac = NetUtil.getMacAddress(SceneDetailActivity.this);
                String str = mac.replaceAll(":", "-").toLowerCase();
                String linkageNumForTopic = "wan%" + linkageNumForSave + "%" + needPush + "%" + sceneModel.getSceneName() + "%" + str + "%linkage_needPush";
                try {
                    String topic = "saveIsLinkageNeedPush:" + Base64Util.encode(linkageNumForTopic);
                    MinaUtil.sendMsg(new MinaHandler(new MinaListener() {
                        @Override
                        public void receiveMsg(Object msg) {
                            String receivedData = "" + msg;
                            byte[] decode = Base64Util.decode(receivedData);
                            String info;
                            try {
                                info = new String(decode, "UTF-8");
                                receivedData = info;
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }

                            if (receivedData.equals("fail")) {
                                Message msg2 = new Message();
                                msg2.what = 1111;
                                handler.sendMessage(msg2);
                                return;
                            }
                            if (receivedData.contains("linkage_push_ack")) {
                                if (null != myDialog) {
                                    myDialog.dismiss();
                                }
                                LinkageModel m = LinkageDao.getLinkageBySearch(SceneDetailActivity.this, "sceneId='" + sceneId + "'");
                                m.setNeedPush(receivedData.split("%")[2]);
                                LinkageDao.updateLinkage(SceneDetailActivity.this, m);
                                String needPush = receivedData.split("%")[2];
                                Message msg2 = new Message();
                                msg2.what = 2122;
                                msg2.obj = needPush;
                                handler.sendMessage(msg2);
                            }
                        }

                    }, new MinaResponseTimeOutListener() {

                        @Override
                        public void doWhenTimeOut(IoSession session) {
                            if (null != myDialog) {
                                myDialog.dismiss();
                            }
                            Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                        }
                    }, false), topic);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no push change, saving is complete here. A new scene is offered for
                // renaming and the screen moves to update mode.
                if (null != myDialog) {
                    myDialog.dismiss();
                }
                if ("add".equals(type)) {
                    Bundle b = new Bundle();
                    b.putInt("id", Integer.parseInt(sceneId));
                    SceneModel model = SceneDao.getSceneById(SceneDetailActivity.this, Integer.parseInt(sceneId));
                    b.putString("title", model.getSceneName());
                    b.putString("name", model.getSceneName());
                    b.putString("type", "sceneInfo");
                    RenameDialog r = new RenameDialog(SceneDetailActivity.this);
                    r.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onResume();
                        }
                    });
                    r.setBundle(b);
                    r.show();
                }
                type = "update";
            }
            // The success message is shown even when a push request is still pending. In that case
            // type is still add, and the 2122 reply shows the rename dialog later.
            Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.set_success_1051), Toast.LENGTH_LONG).show();
        }
        if (msg.what == 2122) {
            if (null != myDialog) {
                myDialog.dismiss();
            }
            // A null object turns into the text "null", which leaves the switch off.
            String needPush = "" + msg.obj;
            if (null != needPush && needPush.equals("y")) {
                scene_linkage_push_msg.setChecked(true);
            } else {
                scene_linkage_push_msg.setChecked(false);
            }
            /**
             * 新建场景时弹出重命名对话框
             */
            if ("add".equals(type)) {
                Bundle b = new Bundle();
                b.putInt("id", Integer.parseInt(sceneId));
                SceneModel model = SceneDao.getSceneById(SceneDetailActivity.this, Integer.parseInt(sceneId));
                b.putString("title", model.getSceneName());
                b.putString("name", model.getSceneName());
                b.putString("type", "sceneInfo");
                RenameDialog r = new RenameDialog(SceneDetailActivity.this);
                r.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onResume();
                    }
                });
                r.setBundle(b);
                r.show();
                type = "update";
            }
        }
        return false;
    }

    /**
     * Turns a device reply into a handler code: fail or a repeated linkage number gives 1111, and
     * any other linkage ack gives 2222. Other replies are ignored and leave the dialog to its own
     * timeout.
     */
    private void doSaveBack(String backMsg) {
        if (backMsg.equals("fail")) {
            Message msg = new Message();
            msg.what = 1111;
            handler.sendMessage(msg);
            return;
        }
        if (backMsg.contains("linkage_ack")) {
            if (backMsg.contains("repeat_linkagenum")) {
                Message msg = new Message();
                msg.what = 1111;
                handler.sendMessage(msg);
                return;
            }
            Message msg = new Message();
            msg.what = 2222;
            handler.sendMessage(msg);
            return;
        }
    }

    /**
     * Icon per action type. Type 15 uses the type 14 icon, and type 1 and unknown types use the
     * type 1 icon.
     */
    private int getImage(int type) {
        switch (type) {
            case 2:
                return R.drawable.addscene_type2;
            case 3:
                return R.drawable.addscene_type3;
            case 4:
                return R.drawable.addscene_type4;
            case 5:
                return R.drawable.addscene_type5;
            case 6:
                return R.drawable.addscene_type6;
            case 7:
                return R.drawable.addscene_type7;
            case 8:
                return R.drawable.addscene_type8;
            case 9:
                return R.drawable.addscene_type9;
            case 10:
                return R.drawable.addscene_type10;
            case 11:
                return R.drawable.addscene_type11;
            case 12:
                return R.drawable.addscene_type12;
            case 13:
                return R.drawable.addscene_type13;
            case 14:
                return R.drawable.addscene_type14;
            case 15:
            	return R.drawable.addscene_type14;
            case 16:
            	return R.drawable.addscene_type16;
            case 17:
            	return R.drawable.addscene_type17;
        }
        return R.drawable.addscene_type1;
    }

    /**
     * Normalises an id through int parsing, so "007" becomes "7". Null, " 7" and anything that is
     * not an int give null.
     */
    private static String toSceneId(String value) {
        if (value == null) {
            return null;
        }
        try {
            return String.valueOf(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume so the list is current when the screen comes back, including
        // after the rename dialog calls onResume directly.
        getSceneDetailData();
        sceneAdapter.notifyDataSetChanged();
        super.onResume();
        // Analytics errors are caught so they cannot stop the screen from resuming.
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

    /**
     * Sends an unset entry for every trigger number of every stored condition row so the device
     * drops the conditions of a scene that is now manual. The device's ack then becomes 2222,
     * which deletes the local records.
     */
    private void deleteScene() {
        LinkageUtil util = new LinkageUtil();
        LinkageTempModel newModel = new LinkageTempModel();
        LinkageModel lm = LinkageDao.getLinkageBySearch(SceneDetailActivity.this, "sceneId='" + sceneId + "'");
        String needSaveLinkageNum = "";
        String mac = "";
        // Called only from doSave with dotype manually, so reaching the else branch means a stored
        // linkage exists.
        if (lm == null && "manually".equals(dotype)) {
            if (null != myDialog) {
                myDialog.dismiss();
            }
            type = "update";
            Toast.makeText(SceneDetailActivity.this, getResources().getString(R.string.set_success_1051), Toast.LENGTH_LONG).show();
            return;
        } else {
            needSaveLinkageNum = lm.getLinkageNum();
            List<LinkageDetailModel> details2 = LinkageDetailDao.getLinkageBySearch(SceneDetailActivity.this, "linkageId='" + sceneId + "'");
            String changeLinkage = "";
            for (int j = 0; j < details2.size(); j++) {
                LinkageDetailModel model2 = details2.get(j);
                // Each row may hold several trigger numbers separated by commas; each one becomes
                // an entry with the results and repeat set to none and the state set to unset.
                String[] item2 = util.getTrignum(model2).split(",");
                for (int k = 0; k < item2.length; k++) {
                    mac = util.getMac(model2);
                    String fame = item2[k];
                    String result = "none";
                    String result2 = "none";
                    String repart = "none";
                    newModel = LinkageUtil.setLinkageTemp(newModel, fame, result, result2, repart, "unset");
                    changeLinkage += "%" + util.getLinkageChange(newModel, mac, model2.getPwd());
                }
            }
            // With no entries, nothing is sent, and the progress dialog closes only when its
            // timeout runs out.
            if ("".equals(changeLinkage)) {
                return;
            }
            // Unlike a save, the number part here carries '#' followed by the phone MAC with
            // dashes instead of a save or update suffix.
            String cmd = "wan_phone%%" + needSaveLinkageNum + "#"
                    + NetUtil.getMacAddress(SceneDetailActivity.this).replaceAll(":", "-").toLowerCase() + "%%"
                    + changeLinkage.substring(1) + "%%linkage";
            String topic = "@deletelinkage." + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread smart2Thread = new Smart2Thread(cmd, topic, SceneDetailActivity.this, null, handler, null, "deletelinkage",
                    minaHandler);
            smart2Thread.start();
        }

    }

    /**
     * Builds the linkage command template in linakgeCMD for the given condition kind. Called only
     * from onActivityResult with one of the listed kinds, and doSave then fills in the remaining
     * placeholders.
     */
    private void saveSceneBackTimer(String type) {
        LinkageDetailModel model = null;
        // A timer keeps the trigger, MAC and password as placeholders. Because the trigger
        // placeholder is still in the template, doSave fetches a fresh timer trigger number. Only
        // the start time of "on,off" is sent.
        if ("timer".equals(type)) {
            linkageDetailModels = LinkageDetailDao.getLinkageBySearch(SceneDetailActivity.this, "linkageId='" + sceneId + "'");
            LinkageTempModel newModel = new LinkageTempModel();
            LinkageUtil util = new LinkageUtil();
            LinkageTempModel linkageModel = LinkageUtil.getLinkageTimer(linkageDetailModels);
            String linkageTimer = linkageModel.getResult();
            if (null == linkageTimer || "".equals(linkageTimer)) {
                return;
            }
            String on = linkageTimer.split(",")[0];
            newModel = LinkageUtil.setLinkageTemp(newModel, "%linkageTrinumForSave%", on, "none", linkageModel.getRepart(), "set");
            String changeCMD = util.getLinkageChange(newModel, "%linkageMacForSave%", "%linkagePwdForSave%");
            changeCMD = "%" + changeCMD;
            // Adjacent "%" and "%%" give runs such as "%%%"; splitting on "%%" gives the intended
            // fields only after doSave has replaced the placeholders.
            linakgeCMD = "wan_phone" + "%%" + "%linkageNumForSave%" + "%%" + changeCMD.substring(1) + "%%" + "%linkageSendMSGForSave%" + "%%"
                    + "linkage";
            return;
        } else {
            linkageDetailModels = LinkageDetailDao.getLinkageBySearch(SceneDetailActivity.this, "linkageId='" + sceneId + "'");
            // Without stored detail rows there is nothing to rebuild. The dialog is dismissed and
            // linakgeCMD keeps its previous value.
            if (null == linkageDetailModels || linkageDetailModels.size() < 1) {
                if (null != myDialog) {
                    myDialog.dismiss();
                }
                return;
            }
            model = linkageDetailModels.get(0);
            LinkageTempModel newModel = new LinkageTempModel();
            LinkageUtil util = new LinkageUtil();
            LinkageTempModel linkageModel = LinkageUtil.getLinkageTimer(linkageDetailModels);
            String trignum = "";
            String mac = "";
            String pwd = "";
            String changeCMD = "";
            String on = "";
            // A timer range stored next to a sensor condition is sent again as a set entry first,
            // using the device MAC with the :timer suffix.
            if (null != linkageModel) {
                String linkageTimer = linkageModel.getResult();
                if (null == linkageTimer || "".equals(linkageTimer)) {
                } else {
                    on = linkageTimer.split(",")[0];
                    String off = linkageTimer.split(",")[1];
                    String repart = linkageModel.getRepart();
                    newModel = LinkageUtil.setLinkageTemp(newModel, linkageModel.getTrignum(), on, off, repart, "set");
                    mac = LinkageUtil.getMac(model.getMac(), ":timer");
                    pwd = DataUtil.getDevicePWD(this, mac);
                    changeCMD = util.getLinkageChange(newModel, mac, pwd);
                    changeCMD = "%" + changeCMD;
                }
            }
            // Each kind reads its own condition and adds its own suffix to the first row's MAC,
            // and the device password is looked up for that suffixed MAC.
            if ("body".equals(type)) {
                linkageModel = LinkageUtil.getLinkageBodyInfo(linkageDetailModels);
                /**
                 * 人体感应器，MAC特例，特别用:body
                 */
                mac = LinkageUtil.getMac(model.getMac(), ":body");
                pwd = DataUtil.getDevicePWD(this, mac);
            } else if ("hum".equals(type)) {
                linkageModel = LinkageUtil.getLinkageHumInfo(linkageDetailModels);
                mac = LinkageUtil.getMac(model.getMac(), ":hum");
                pwd = DataUtil.getDevicePWD(this, mac);
            } else if ("lum".equals(type)) {
                linkageModel = LinkageUtil.getLinkageLumInfo(linkageDetailModels);
                mac = LinkageUtil.getMac(model.getMac(), ":lum");
                pwd = DataUtil.getDevicePWD(this, mac);
            } else if ("temp".equals(type)) {
                linkageModel = LinkageUtil.getLinkageTempInfo(linkageDetailModels);
                mac = LinkageUtil.getMac(model.getMac(), ":temp");
                pwd = DataUtil.getDevicePWD(this, mac);
            } else if ("magnetometer".equals(type)) {
                linkageModel = LinkageUtil.getMagnetometer1Info(linkageDetailModels);
                mac = LinkageUtil.getMac(model.getMac(), ":mc");
                pwd = DataUtil.getDevicePWD(this, mac);
            } else if ("deviceState".equals(type)) {
                linkageModel = LinkageUtil.getDeviceStateInfo(linkageDetailModels);
                mac = LinkageUtil.getMac(model.getMac(), ":deviceState");
                pwd = DataUtil.getDevicePWD(this, mac);
            } else if ("rf".equals(type)) {
                linkageModel = LinkageUtil.getDoorBellInfo(linkageDetailModels);
                mac = LinkageUtil.getMac(model.getMac(), ":rf");
                pwd = DataUtil.getDevicePWD(this, mac);
            }
            on = linkageModel.getResult();
            // An empty result or y is sent as none.
            on = null == on || "".equals(on) || "y".equals(on) ? "none" : on;
            // Temperature and humidity results are reduced to the number: the text after the last
            // greater-than or less-than word, cut at the unit. For example, a greater-than word
            // followed by 25°C gives 25.
            if ("temp".equals(type)) {
                String[] items = on.split("大于");
                String on1 = items[items.length - 1];
                items = on1.split("小于");
                on = items[items.length - 1].split("°C")[0];
            } else if ("hum".equals(type)) {
                String[] items = on.split("大于");
                String on1 = items[items.length - 1];
                items = on1.split("小于");
                on = items[items.length - 1].split("%")[0];
            }
            trignum = linkageModel.getTrignum();
            newModel = new LinkageTempModel();
            newModel = LinkageUtil.setLinkageTemp(newModel, trignum, on, "none", "none", "set");
            // When there is no timer part, changeCMD starts empty, so dropping the first character
            // below removes only this leading '%'.
            changeCMD += "%" + util.getLinkageChange(newModel, mac, pwd);
            LogUtil.logMsg(this, "=====back linkagechange" + changeCMD.substring(1));
            // Here the MAC and password are real values; only the linkage number and the action
            // command are left for doSave to fill in.
            linakgeCMD = "wan_phone" + "%%" + "%linkageNumForSave%" + "%%" + changeCMD.substring(1) + "%%" + "%linkageSendMSGForSave%" + "%%"
                    + "linkage";
            return;
        }
    }

    /**
     * The back key discards an unsaved new scene, just like the header back buttons; the event is
     * still passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ("add".equals(type) && null != sceneId && !"".equals(sceneId)) {
                SceneDao.deleteSceneById(SceneDetailActivity.this, Integer.parseInt(sceneId));
                SceneDao.deleteSceneDetailBySceneId(SceneDetailActivity.this, "sceneId=" + Integer.parseInt(sceneId));
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Broadcast intents need no handling on this screen.
     */
    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    /**
     * Timeouts of minaHandler requests are left to the progress dialog's own timeout.
     */
    @Override
    public void doWhenTimeOut(IoSession session) {

    }
}
