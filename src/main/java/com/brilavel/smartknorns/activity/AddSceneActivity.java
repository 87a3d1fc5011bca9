/*
 * Keeps the scene's tasks in memory while the screen is open and writes them to the database only
 * in save. details holds the tasks and titles their labels in the same order, so one list position
 * indexes both. showTasks rebuilds titles after every change and shows the empty-list hint when
 * there are no tasks. onActivityResult turns each returned task into a SceneDetailModel, and save
 * replaces the scene's stored rows with details.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartplugcronus.R;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 情景动作: the tasks of a scene, started for a result by SceneDetailActivity, with "actionType"
 * "edit" and "sceneId" when the scene already has tasks. "Add to scene" picks a task in
 * AddSceneDeviceListActivity (operationType "add"), a long press removes one, and "Complete"
 * stores the tasks (SceneDetailModel rows, as SceneDetailNewActivity stores them), making the
 * scene first when there is none, and returns its "sceneId".
 */
public class AddSceneActivity extends SuperBaseActivity {

	/**
	 * Request code of the task picker; results for any other code are ignored.
	 */
	private static final int REQUEST_ADD = 1;

	private FinalDb db;
	private String sceneId;
	/**
	 * The order of this list is the order in which the tasks are saved.
	 */
	private List<SceneDetailModel> details = new ArrayList<SceneDetailModel>();
	private List<String> titles = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView noTask;

	/**
	 * The API level of the running device.
	 */
	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer_new);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		db = FinalDb.create(this);
		// In edit mode the stored tasks are loaded; sceneId must be a decimal number, or parseInt
		// throws.
		if ("edit".equals(getIntent().getStringExtra("actionType"))) {
			sceneId = getIntent().getStringExtra("sceneId");
			details.addAll(db.findAllByWhere(SceneDetailModel.class, "sceneId=" + Integer.parseInt(sceneId)));
		}

		initCommonHeader(getResources().getString(R.string.scene_menu_edit));
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Clears the background so the button shows only its text.
		commonheaderrightbtn.setBackgroundResource(0x0);
		commonheaderrightbtn.setText(getResources().getString(R.string.complete));
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		ListView listView = (ListView) findViewById(R.id.timer_list_view);
		TextView add = new TextView(this);
		add.setText(getResources().getString(R.string.insertScene));
		// 48 dp in pixels, e.g. 96 px at density 2.0.
		add.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddSceneActivity.this, AddSceneDeviceListActivity.class);
				intent.putExtra("operationType", "add");
				startActivityForResult(intent, REQUEST_ADD);
			}
		});
		// The footer is added before setAdapter, which older platform versions require.
		listView.addFooterView(add);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row has position details.size(), so a long press on it removes
				// nothing.
				if (position < details.size()) {
					details.remove(position);
					showTasks();
				}
				// Returning true consumes the press, so a click does not also fire.
				return true;
			}
		});
		noTask = (TextView) findViewById(R.id.no_task);
		showTasks();
	}

	private void showTasks() {
		titles.clear();
		for (SceneDetailModel detail : details) {
			titles.add(detail.getTitle());
		}
		adapter.notifyDataSetChanged();
		noTask.setVisibility(details.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result for another request changes nothing.
		if (requestCode != REQUEST_ADD || resultCode != RESULT_OK || data == null) {
			return;
		}
		// the task as AddSceneDeviceListActivity returns it: 1 a delay, the device types an
		// action on a device, any other a remote-control key
		SceneDetailModel detail = new SceneDetailModel();
		detail.setTitle(data.getStringExtra("title"));
		// Every task needs "type"; a missing one makes parseInt throw.
		int type = Integer.parseInt(data.getStringExtra("type"));
		detail.setType(type);
		if (type == 1) {
			detail.setHour(Integer.parseInt(data.getStringExtra("hour")));
			detail.setMinute(Integer.parseInt(data.getStringExtra("minute")));
			detail.setSecond(Integer.parseInt(data.getStringExtra("second")));
		} else if (data.getStringExtra("mac") != null) {
			detail.setMac(data.getStringExtra("mac"));
			detail.setIsNew(data.getStringExtra("isNew"));
			detail.setStatus(data.getStringExtra("status"));
			detail.setDeviceName(data.getStringExtra("deviceName"));
			detail.setAction(Integer.parseInt(data.getStringExtra("action")));
			detail.setDetailStatus(1);
		} else {
			detail.setControlId(Integer.parseInt(data.getStringExtra("controlId")));
			// Type 6 keys store a group string, and other keys store a record index.
			if (type == 6) {
				detail.setGroupString(data.getStringExtra("groupString"));
			} else {
				detail.setRecordIdx(data.getStringExtra("recordIdx"));
			}
		}
		// New tasks are added at the end of the list.
		details.add(detail);
		showTasks();
	}

	private void save() {
		// A scene with no tasks is refused with a toast.
		if (details.isEmpty()) {
			Toast.makeText(this, getResources().getString(R.string.action_cannot_be_empty_1329), Toast.LENGTH_SHORT).show();
			return;
		}
		if (sceneId == null) {
			// a new scene goes after the last one
			int ord = 0;
			for (SceneModel scene : db.findAll(SceneModel.class)) {
				ord = Math.max(ord, scene.getOrderNo());
			}
			SceneModel model = new SceneModel();
			model.setSceneImage(1);
			model.setSceneName(getResources().getString(R.string.addScene));
			model.setStatus(1);
			model.setAddtime(new Date().getTime());
			model.setOrderNo(ord + 1);
			db.save(model);
			// The new row's id is taken as the id of the last scene that findAll returns.
			List<SceneModel> scenes = db.findAll(SceneModel.class);
			sceneId = "" + scenes.get(scenes.size() - 1).getId();
		} else {
			// Editing deletes every stored task of the scene before the loop below saves details
			// again, so removed tasks stay removed and the list order is kept.
			db.deleteByWhere(SceneDetailModel.class, "sceneId=" + Integer.parseInt(sceneId));
		}
		for (SceneDetailModel detail : details) {
			// Each task is tied to the scene, whether it was just made or is being edited.
			detail.setSceneId(Integer.parseInt(sceneId));
			db.save(detail);
		}
		Intent intent = new Intent();
		// The caller gets the id as a string, including for a scene made here.
		intent.putExtra("sceneId", sceneId);
		setResult(RESULT_OK, intent);
		finish();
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
}
