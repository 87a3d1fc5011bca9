/*
 * Lets the user choose which stored lights belong to a light group, either editing an existing
 * group or creating a new one. The mode comes from the "groupMac" extra: any value other than the
 * text "null" means edit, with "id" naming the group, while "null" means create, with "pwd" kept
 * for the new group. loadListData turns a saved MAC list into rows that hold "mac", "title" and a
 * "select" flag of "istrue" or "isfalse", and each tap flips that flag. The Finish button calls
 * doSave, which joins the selected MACs and refuses a set already bound to another shortcut. It
 * then writes the group and its shortcut through the DAOs and finishes.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.CreateKlGrouoAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * Klight,编辑页面
 */
public class CreateKlightGroupActivity extends RootActivity implements Handler.Callback, View.OnClickListener,
        MinaResponseTimeOutListener, MinaListener {
    /**
     * Result code set only after a new group has been created, together with the extra "back" =
     * "ok".
     */
    public static final int RESULT_CODE = 10;

    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private CreateKlGrouoAdapter createKlGrouoAdapter;
    private FinalDb db = null;
    private ListView klightlist;

    private String groupMac;// 组的mac地址组合
    /**
     * Group id in edit mode; it must parse as an int when saving.
     */
    private String id;
    private String type;
    /**
     * Read only in create mode, where it becomes the new group's password.
     */
    private String pwd;

    /**
     * Holds the rows chosen in the current save attempt, and its size decides whether anything is
     * saved.
     */
    private List<Map<String, Object>> selectList = new ArrayList<Map<String, Object>>();
    private boolean flag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_klight_group);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);

        initCommonHeader();
        commonheadertitle.setText(R.string.create_group);
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CreateKlightGroupActivity.this.finish();
            }
        });
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderrightbtn.setText(R.string.finish);
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
        commonheaderrightbtn.setTextSize(18f);
        commonheaderrightbtn.setBackgroundColor(getResources().getColor(R.color.none_color));
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });

        groupMac = getIntent().getStringExtra("groupMac");
        Log.e("=-=-=-=-", "==groupMac=====" + groupMac);

        // A missing extra gives Java null, which does not equal "null", so that case also takes
        // the edit branch.
        if (!"null".equals(groupMac)) {
            id = getIntent().getStringExtra("id");
        } else {
            pwd = getIntent().getStringExtra("pwd");
        }
        db = FinalDb.create(this.getApplicationContext());
        klightlist = (ListView) findViewById(R.id.klightlist);
        loadListData();
        klightlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // loadListData sets every row to "istrue" or "isfalse", so each tap flips the row
                // and the adapter redraws the list from the same maps.
                if ("isfalse".equals(list.get(position).get("select"))) {
                    list.get(position).put("select", "istrue");
                } else if ("istrue".equals(list.get(position).get("select"))) {
                    list.get(position).put("select", "isfalse");
                }
                createKlGrouoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 加载数据列表
     */
    private void loadListData() {
        // The stored value is read as a bracketed list. For example, "[AA:01, BB:02]" has its
        // first and last characters cut and its spaces removed, then is split into AA:01 and
        // BB:02.
        String lightmacs = LocalInfoUtil.getValueFromSP(this, "lightmacs", "lightmacs");
        if (lightmacs == null || "".equals(lightmacs)) {
            return;
        }
        lightmacs = lightmacs.substring(1, lightmacs.length() - 1);
        lightmacs = lightmacs.replace(" ", "");
        String[] lightMacArr = lightmacs.split(",");
        if (lightMacArr == null) {
            return;
        }
        for (int i = 0; i < lightMacArr.length; i++) {
            // A MAC with no stored device still gets a row titled "Klight", so every saved MAC is
            // listed.
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, lightMacArr[i]);
            Map<String, Object> map = new HashMap<String, Object>();
            if (deviceModel == null || "".equals(deviceModel.toString())) {
                map.put("mac", lightMacArr[i]);
                map.put("title", "Klight");
            } else {
                map.put("mac", deviceModel.getMac());
                map.put("title", deviceModel.getName());
            }
            // Membership is a substring test against groupMac, the comma-joined MAC string passed
            // in by the caller.
            if (groupMac.contains(lightMacArr[i])) {
                map.put("select", "istrue");
            } else {
                map.put("select", "isfalse");
            }
            list.add(map);
        }
        // The adapter is made only when there is at least one row. With none, the list stays empty
        // and the click listener never fires.
        if (list.size() > 0) {
            Log.e("list.name", "=======" + list.get(0).get("title"));
            createKlGrouoAdapter = new CreateKlGrouoAdapter(getApplicationContext(), list);
            klightlist.setAdapter(createKlGrouoAdapter);
        }
    }


    public void doSave() {
        KLightGroupModel group = new KLightGroupModel();
        StringBuffer sb = new StringBuffer();
        selectList.clear();
        // Selecting AA:01 and BB:02 builds "AA:01,BB:02,". trim() strips only whitespace, so the
        // trailing comma stays, and the same string is used for the shortcut lookup and stored as
        // the group's lightmacs.
        for (int i = 0; i < list.size(); i++) {
            if ("istrue".equals(list.get(i).get("select"))) {
                // selectList is a field and is cleared at the start of each press, so it only
                // holds the rows selected for this attempt.
                selectList.add(list.get(i));
                sb.append(String.valueOf(list.get(i).get("mac") + ","));
            }
        }

        if (selectList.size() > 0) {
            ShortCutModel shortCutModel = ShortcutDao.getShortcutByKlightGroupMac(this, sb.toString().trim());

            if (!"null".equals(groupMac)) {
                // Integer.parseInt throws if id is null or not numeric. A shortcut found for this
                // MAC string is accepted only when its related id is this group's. Otherwise a
                // toast is shown and nothing is saved or closed.
                KLightGroupModel deviceModel = KLightGroupDao.getDeviceById(this, Integer.parseInt(id));
                // 根据组群下的设备部分选择绑定的快捷方式(重复检查)
                if (shortCutModel != null && shortCutModel.getRelatedid() != deviceModel.getId()) {
                    Toast.makeText(getApplicationContext(), R.string.klight_group_ishave, Toast.LENGTH_SHORT).show();
                    return;
                }
                deviceModel.setLightmacs(sb.toString().trim());
                KLightGroupDao.updateGroup(this, deviceModel);
                // Keeps the group's shortcut, if it has one, in step with the new MAC list.
                ShortCutModel shortCutModel2 = ShortcutDao.getShortcutByGroupid(this, deviceModel.getId());
                if (shortCutModel2 != null) {
                    shortCutModel2.setDeviceMac(sb.toString().trim());
                    ShortcutDao.updateShortcut(this, shortCutModel2);
                }
            } else {
                // In create mode, any shortcut found for the same MAC string blocks the save.
                if (shortCutModel != null) {
                    Toast.makeText(getApplicationContext(), R.string.klight_group_ishave, Toast.LENGTH_SHORT).show();
                    return;
                }
                group.setStatus("open");
                group.setLightmacs(sb.toString().trim());
                group.setPwd(pwd);
                group.setGroupTitle(getString(R.string.klight_group_title));
                KLightGroupModel groupModel = KLightGroupDao.addKLightGroup(getApplicationContext(), group);
                ShortcutDao.addShortcutByKLightGroup(this.getApplicationContext(), groupModel);
                Intent intent = new Intent();
                intent.putExtra("back", "ok");
                // Only the create path sets a result; an edit finishes without one.
                setResult(RESULT_CODE, intent);
            }

            this.finish();
        } else {
            // With nothing selected, the activity stays open.
            Toast.makeText(getApplicationContext(), R.string.toast_select_klight, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void doWhenTimeOut(IoSession session) {
        // The only connection callback here that acts: it shows the timeout toast.
        Toast.makeText(CreateKlightGroupActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
    }

    @Override
    public void receiveMsg(Object msg) {

    }
}
