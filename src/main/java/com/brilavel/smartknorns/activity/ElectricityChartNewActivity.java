/*
 * Builds its screen in code: a row of two equal tabs above a frame that fills the rest of the
 * height, with the day chart shown first. The kit and node are looked up once in onCreate from the
 * "mac" and "nodeLongAddress" extras, which must be present. Each tab press swaps a new chart
 * fragment into the frame.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import android.app.Fragment;

import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.fragment.ElectricityChartDayFragment;
import com.brilavel.smartknorns.fragment.ElectricityChartMonthFragment;
import com.brilavel.smartplugcronus.R;

/**
 * 电量统计 of a kit socket node ("mac" of the kit, "nodeLongAddress" of the node): the day and
 * month charts, whose fragments read model, node and phoneMac from here.
 */
public class ElectricityChartNewActivity extends RootActivity implements View.OnClickListener {

	/**
	 * Public and set in onCreate before the first fragment is added, so a chart fragment can read
	 * both from its host activity.
	 */
	public DeviceModel model;
	public DeviceNodeModel node;

	private Button dayTab;
	private Button monthTab;
	private FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String mac = bundle.getString("mac");
		model = DeviceDao.getDeviceByMac(this, mac);
		// The node is found by the kit's mac together with its long address, not by the address
		// alone.
		node = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, bundle.getString("nodeLongAddress"));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout tabs = new LinearLayout(this);
		dayTab = new Button(this);
		dayTab.setText(R.string.day);
		dayTab.setOnClickListener(this);
		monthTab = new Button(this);
		monthTab.setText(R.string.month);
		monthTab.setOnClickListener(this);
		// Width 0 with weight 1 on both tabs splits the row into two equal halves.
		tabs.addView(dayTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		tabs.addView(monthTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(tabs);
		container = new FrameLayout(this);
		// replace() finds the frame by id, so a view built in code needs a generated id before any
		// fragment is shown.
		container.setId(View.generateViewId());
		// Height 0 with weight 1 lets the chart frame take all height left under the tabs.
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		show(new ElectricityChartDayFragment());
	}

	private void show(Fragment fragment) {
		// replace drops whatever chart is shown, so only one fragment is ever in the frame, and
		// commit only schedules the change.
		getFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity with the two tab buttons; any other view does nothing.
		if (v == dayTab) {
			show(new ElectricityChartDayFragment());
		} else if (v == monthTab) {
			show(new ElectricityChartMonthFragment());
		}
	}

	/**
	 * No header, connection or broadcast handling is needed on this screen.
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
}
