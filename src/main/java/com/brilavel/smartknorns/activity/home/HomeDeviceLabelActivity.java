/*
 * Lists the saved device labels and lets the user pick one label, pick all devices, delete a label
 * by sliding its row, or open label management. A choice is passed back by writing a
 * save_labelTime value through LocalInfoUtil under the HomeDeviceLabelActivity group and then
 * finishing. The all-devices row writes "0" and a label row writes that label's save time.
 * onCreate builds the views and an adapter over an empty list. onResume fills that list from
 * DeviceLabelDao, so the list is reloaded each time the screen comes back, including after
 * returning from HomeLabelManagementActivity.
 */
package com.brilavel.smartknorns.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.ListViewSlideAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.component.SlideListView;
import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.dao.LabelDeviceOrderDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

public class HomeDeviceLabelActivity extends RootActivity {

    SlideListView home_device_label_list;
    /**
     * Backing data for the adapter: created in onCreate before setAdapter, then only cleared and
     * refilled, never reassigned.
     */
    private List<DeviceLabelModel> list;
    private ListViewSlideAdapter listViewSlideAdapter;

    private TextView home_label_device_all_count;
    private RelativeLayout home_label_device_all_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_device_label);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);

        // Must exist before setAdapter hands it to ListViewSlideAdapter; it stays empty until
        // onResume loads it.
        list = new ArrayList<>();
        initCommonHeader();
        initTopBar();
        initView();
        setAdapter();
    }
    private void initData() {
        getData();
    }

    private void initView() {
        home_label_device_all_count = (TextView) findViewById(R.id.home_label_device_all_count);
        home_label_device_all_layout = (RelativeLayout) findViewById(R.id.home_label_device_all_layout);
        home_device_label_list = (SlideListView) findViewById(R.id.home_device_label_list);

        // The total is read once here; onResume reloads the label list but does not rewrite this
        // count.
        int shortcutSumCount = ShortcutDao.getShortcutSumCount(getApplicationContext());
        home_label_device_all_count.setText("("+shortcutSumCount+")");

        home_label_device_all_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The all-devices row stores "0" rather than a label save time.
                LocalInfoUtil.saveValue(HomeDeviceLabelActivity.this,"HomeDeviceLabelActivity","save_labelTime","0");
                finish();
            }
        });
    }

    private void initTopBar() {
        commonheadertitle.setText(getResources().getText(R.string.home_device_label_title));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);

        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right header button becomes a white text button labelled edit, with its background
        // image removed.
        commonheaderrightbtn.setText(getResources().getText(R.string.edit));
        commonheaderrightbtn.setTextColor(Color.WHITE);
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeDeviceLabelActivity.this, HomeLabelManagementActivity.class);
                startActivity(intent);
            }
        });


    }

    private void setAdapter() {
        listViewSlideAdapter = new ListViewSlideAdapter(this, list);
        home_device_label_list.setAdapter(listViewSlideAdapter);
        listViewSlideAdapter.setOnClickListenerDelete(new ListViewSlideAdapter.OnClickListenerDelete() {
            @Override
            public void OnClickListenerDelete(int pos) {
                // Both deletions read list.get(pos) before initData clears the list, so they must
                // run first; the label's order rows are removed by its save time and the label
                // itself by its id.
                LabelDeviceOrderDao.deleteLabelOrderByLabelTime(HomeDeviceLabelActivity.this,list.get(pos).getSave_time());
                DeviceLabelDao.deleteDeviceLabel(HomeDeviceLabelActivity.this,list.get(pos).getId());
                home_device_label_list.turnToNormal();
                initData();
            }
        });

        home_device_label_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label's save time is stored as a string built by concatenation.
                LocalInfoUtil.saveValue(HomeDeviceLabelActivity.this,"HomeDeviceLabelActivity","save_labelTime",""+ list.get(position).getSave_time());
                finish();
            }
        });

    }

    private void getData(){
        // Clears and refills the same list object instead of assigning a new one, so the object
        // given to the adapter in setAdapter holds the new rows before notifyDataSetChanged
        // redraws them; setAdapter must already have run, which onCreate ensures before onResume.
        if(list.size() > 0){
            list.clear();
        }
        List<DeviceLabelModel> deviceLabelList = DeviceLabelDao.getDeviceLabelList(this);
        for(DeviceLabelModel deviceLabelModel: deviceLabelList){
            list.add(deviceLabelModel);
        }
        listViewSlideAdapter.notifyDataSetChanged();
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
        // Reloads labels on every resume, so labels added, edited or deleted elsewhere show up on
        // return.
        initData();
    }
}
