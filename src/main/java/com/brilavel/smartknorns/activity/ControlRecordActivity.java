package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.SceneRecordModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the keys pressed on a remote-control panel for a scene, as TvControlRecordActivity does:
 * each learned key pressed is sent and kept with its time between a "begin" and an "end" marker;
 * "complete" saves them as SceneRecordModel rows and returns title, controlId and recordIdx
 * (their ids). A "recordIdx" extra brings back a saved recording, which a new one replaces.
 */
public abstract class ControlRecordActivity extends ControlPanelActivity {

	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String recordIdxString = getIntent().getStringExtra("recordIdx");
		if (recordIdxString != null) {
			for (String recordIdx : recordIdxString.split(",")) {
				SceneRecordModel model = db.findById(recordIdx, SceneRecordModel.class);
				addRecord(model.getButtonName(), model.getButtonId(), model.getPressTime());
			}
		} else {
			addRecord("begin", 0, new Date().getTime());
		}
	}

	private void addRecord(String buttonName, int buttonId, long time) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("buttonName", buttonName);
		map.put("buttonId", buttonId);
		map.put("time", time);
		recordList.add(map);
	}

	/**
	 * Only keys with a learned code are sent and recorded.
	 */
	@Override
	public void onClick(View view) {
		if (view.getContentDescription() == null) {
			return;
		}
		String name = view.getContentDescription().toString();
		List<RemoteControlCodeModel> list = db.findAllByWhere(RemoteControlCodeModel.class, getCodeWhere(view, name));
		if (list == null || list.size() == 0) {
			Toast.makeText(this, getResources().getString(R.string.button_is_not_earned_1194), Toast.LENGTH_SHORT).show();
			return;
		}
		// a recording brought back is replaced by the new one
		if (!"begin".equals(recordList.get(0).get("buttonName")) || "end".equals(recordList.get(recordList.size() - 1).get("buttonName"))) {
			recordList.clear();
			addRecord("begin", 0, new Date().getTime());
		}
		super.onClick(view);
		addRecord(name, view.getId(), new Date().getTime());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.complete_button, menu);
		MenuItem item = menu.findItem(R.id.completeButton);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (getShowTitle().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.please_record_first_1167), Toast.LENGTH_SHORT).show();
			return true;
		}
		if (!"end".equals(recordList.get(recordList.size() - 1).get("buttonName"))) {
			addRecord("end", 0, new Date().getTime());
		}
		Intent intent = new Intent();
		intent.putExtra("title", controlModel.getName() + "\b" + getShowTitle());
		intent.putExtra("controlId", getIntent().getStringExtra("controlId"));
		intent.putExtra("recordIdx", getRecordIdx());
		setResult(Activity.RESULT_OK, intent);
		finish();
		return true;
	}

	/**
	 * The recorded key names joined by " + ".
	 */
	String getShowTitle() {
		StringBuilder text = new StringBuilder();
		for (Map<String, Object> map : recordList) {
			String buttonName = map.get("buttonName").toString();
			if (!buttonName.equals("begin") && !buttonName.equals("end")) {
				if (text.length() > 0) {
					text.append(" + ");
				}
				text.append(buttonName);
			}
		}
		return text.toString();
	}

	/**
	 * Saves the recording as SceneRecordModel rows and returns their ids joined by commas.
	 */
	private String getRecordIdx() {
		StringBuilder text = new StringBuilder();
		for (Map<String, Object> map : recordList) {
			SceneRecordModel model = new SceneRecordModel();
			model.setButtonId((Integer) map.get("buttonId"));
			model.setControlId(controlId);
			model.setButtonName(map.get("buttonName").toString());
			model.setPressTime((Long) map.get("time"));
			db.save(model);
			List<SceneRecordModel> list = db.findAll(SceneRecordModel.class);
			if (text.length() > 0) {
				text.append(",");
			}
			text.append(list.get(list.size() - 1).getId());
		}
		return text.toString();
	}
}
