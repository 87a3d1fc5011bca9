/*
 * Shows monthly energy use for the node chosen in the hosting activity. Each resume sends request
 * 10, and message 110 returns a reply that both feeds the bar chart and is parsed here into
 * "date&value" entries. The entry for the current month sets the headline value, and every entry
 * after the first becomes one item of the horizontal list.
 */
package com.brilavel.smartknorns.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavel.smartknorns.activity.ElectricityChartNewActivity;
import com.brilavel.smartknorns.adapter.HorizontalListViewAdapter;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.component.HorizontalListView;
import com.brilavel.smartknorns.component.SuperPowerBarChart;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ElectricityChartMonthFragment extends Fragment implements Handler.Callback {
	private Handler handler;
	private HorizontalListView electrict_power_list;
	private TextView currenttemp;
	private SuperPowerBarChart electrict_chat;
	private MinaService minaService;
	private ElectricityChartNewActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler(this);

		getData();
	}

	private void getData() {
		activity = (ElectricityChartNewActivity) getActivity();
	}

	/**
	 * Sends nothing when node or model is missing; otherwise a new service is built on every
	 * resume.
	 */
	private void queryElectricityEnergy() {
		if (activity.node != null && activity.model != null) {
			minaService = new MinaService(getActivity(), handler, activity.model, activity.node);
			minaService.requestMina(10);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_electricity_chart_month, container, false);

		electrict_power_list = (HorizontalListView) view.findViewById(R.id.electrict_power_list);
		currenttemp = (TextView) view.findViewById(R.id.currenttemp);
		electrict_chat = (SuperPowerBarChart) view.findViewById(R.id.electrict_chat);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		queryElectricityEnergy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 110) {	
			String message = (String) msg.obj;
			electrict_chat.mDraw(message);
			// Both spellings of the current month are built, because entries may or may not pad
			// it: in March oneZero is "2024-03" and oneOne "2024-3", while in November both are
			// "2024-11".
			int year = Calendar.getInstance().get(Calendar.YEAR);
			int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
			String oneZero = year + "-" + (month < 10 ? "0" + month : month);
			String oneOne = year + "-" + month;
			// Field 3 of the "%"-split reply holds "#"-separated entries, each a date and a value
			// joined by "&".
			String[] arr = message.split("%")[3].split("#");
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < arr.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// The month is matched up to the "&" so that 2024-1 does not also match 2024-10 to
				// 2024-12.
				if (arr[i].contains(oneZero + "&") || arr[i].contains(oneOne + "&")) {
					//最新电量
					currenttemp.setText(DataUtil.getData(arr[i].split("\\&")[1], 1, "e"));
				}
				// Entry 0 may still set the current value above but never becomes a list item. For
				// "2024-03&12" the item shows the formatted value of "12" under the label "03月",
				// so each date needs a "-".
				if (i != 0) {
					map.put("electrict_power_user", "" + DataUtil.getData(arr[i].split("\\&")[1], 1, "e"));
					String d = arr[i].split("\\&")[0];
					map.put("electrict_power_mother_text", d.split("-")[1] + "月");
					list.add(map);
				}
			}
			HorizontalListViewAdapter hva = new HorizontalListViewAdapter(getActivity(), list);
			electrict_power_list.setAdapter(hva);
		}
		return false;
	}
}
