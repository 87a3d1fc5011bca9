/*
 * Shows the device labels for management. The header add button opens AddNewHomeLabelActivity with
 * isAddNew true. Tapping a row opens the same screen with isAddNew false and the label id as a
 * string extra. DragListView's static isDeleteShown decides whether a tap edits the row or only
 * closes an open delete state. The list is reloaded from DeviceLabelDao in onResume, so labels
 * added or changed on the edit screen appear on return.
 */
package com.brilavel.smartknorns.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.HomeLabelManagementAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页管理分组界面
 */
public class HomeLabelManagementActivity extends RootActivity {

    private DragListView home_label_management_list;
    private List<DeviceLabelModel> list;
    private HomeLabelManagementAdapter homeLableManagementAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_label_management);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);
        // Created before initView passes it to the adapter; initData later clears and refills this
        // same object.
        list = new ArrayList<>();
        initCommonHeader();
        initTopBar();
        initView();
    }

    private void initTopBar() {

        commonheadertitle.setText(getResources().getText(R.string.home_lable_management_title));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);

        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_add_drawable);
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeLabelManagementActivity.this,AddNewHomeLabelActivity.class);
                intent.putExtra("isAddNew",true);
                startActivity(intent);
            }
        });

    }

    private void initView() {
        home_label_management_list = (DragListView) findViewById(R.id.home_label_management_list);
        homeLableManagementAdapter = new HomeLabelManagementAdapter(this,list);
        home_label_management_list.setAdapter(homeLableManagementAdapter);

        home_label_management_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isDeleteShown and turnToNormal are static members of DragListView, so this state
                // belongs to the class rather than to this list instance.
                boolean deleteShown = DragListView.isDeleteShown;
                if(!deleteShown){
                    // Guards list.get(position) below when no labels are loaded.
                    if(list.size() == 0){
                        return;
                    }
                    Intent intent = new Intent(HomeLabelManagementActivity.this,AddNewHomeLabelActivity.class);
                    intent.putExtra("isAddNew",false);
                    // The id is concatenated into a String extra rather than put as an int.
                    intent.putExtra("label_id",""+list.get(position).getId());
                    startActivity(intent);
                }else{
                    // A tap while a delete control is showing only resets the list and opens
                    // nothing.
                    DragListView.turnToNormal();
                }

            }
        });

    }

    private void initData(){
        // Refills in place after clearing, so the list passed to the adapter built in initView is
        // the one updated; this runs on every resume, after onCreate has created that adapter.
        if(list.size() > 0){
            list.clear();
        }
        List<DeviceLabelModel> deviceLabelList = DeviceLabelDao.getDeviceLabelList(this);
        for(DeviceLabelModel deviceLabelModel: deviceLabelList){
            list.add(deviceLabelModel);
        }
        homeLableManagementAdapter.notifyDataSetChanged();

    }
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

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
        initData();
    }
}
