/*
 * Lists the stored home labels by title and, when one is tapped, files the device whose mac came
 * in the intent under that label, then closes. The label order comes from
 * DeviceLabelDao.getDeviceLabelList, and one list object feeds both the shown titles and the click
 * lookup, so row positions match labels. Filing goes through the device's shortcut record, and a
 * device with no shortcut is left as it was.
 */
package com.brilavel.smartknorns.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择标签: after a device ("mac") is configured or renamed, the user puts it under one of his
 * home labels; back leaves it without a label.
 */
public class ConfigSelectLabelActivity extends SuperBaseActivity {

	/**
	 * Kept as a field so a tapped row position can be mapped back to its label.
	 */
	private List<DeviceLabelModel> labels;
	private String mac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mac = getIntent().getStringExtra("mac");
		labels = DeviceLabelDao.getDeviceLabelList(this);
		List<String> titles = new ArrayList<String>();
		for (DeviceLabelModel label : labels) {
			titles.add(label.getTitle());
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes labels directly, because titles were added one per label in
				// list order; for example, tapping row 2 files the device under labels.get(2).
				addToLabel(labels.get(position));
				finish();
			}
		});
		setContentView(listView);
	}

	private void addToLabel(DeviceLabelModel label) {
		ShortCutModel shortCut = ShortcutDao.getShortcutAllByMac(this, mac);
		// No shortcut is stored for this mac, so there is nothing to link, and the update flag
		// below is not set either.
		if (shortCut == null) {
			return;
		}
		// The label's save_time is the key devices are linked by, so it is passed rather than the
		// label's title or id.
		DataUtil.saveAddShortCutlabel(this, label.getSave_time(), shortCut);
		// 标识数据有更新
		LocalInfoUtil.saveValue(this, "user_date_update", "user_date_update", false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so no menu selection is passed on to the superclass.
		return true;
	}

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
