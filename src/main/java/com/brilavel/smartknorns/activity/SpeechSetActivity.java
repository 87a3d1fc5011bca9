/*
 * Lists each scene next to its speech name, and renames the speech when a row is long-pressed.
 * getData walks all scenes in order, creates or repairs one speech record per scene, and returns
 * one display string per scene. A confirmed rename stores the typed text, then rebuilds the rows
 * from getData and sets a new adapter, so the list always shows what is stored.
 */
package com.brilavel.smartknorns.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.dao.SpeechDao;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.database.model.SpeechModel;

import java.util.ArrayList;
import java.util.List;

public class SpeechSetActivity extends SuperBaseActivity {
	private ListView speech_list;
	/**
	 * Replaced together with the adapter after each rename, rather than changed in place.
	 */
	private List<String> datast;
	private ArrayAdapter<String> adapter;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.speech_set);
		speech_list = (ListView) findViewById(R.id.speech_list);
		datast = getData();
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, datast);
		speech_list.setAdapter(adapter);
		speech_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, final int i, long arg3) {
						// The dialog's text box starts empty, so the user types the whole new
						// name.
						final EditText inputServer = new EditText(
								SpeechSetActivity.this);
						inputServer.setFocusable(true);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SpeechSetActivity.this);
						builder.setTitle("修改名称").setView(inputServer)
								.setNegativeButton("取消", null);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The text is stored as typed. An empty entry is then
										// reset to the scene name by the getData call below, so
										// the row shows "Scene(Scene)" again.
										String s = inputServer.getText()
												.toString();
										List<SceneModel> ls = SceneDao
												.getAllScene(SpeechSetActivity.this);
										// The tapped position indexes the scene list, the same
										// order getData uses to build the rows.
										SpeechModel sp = SpeechDao.getSpeechByrelationId(
												SpeechSetActivity.this, "" + ls.get(i).getId());
										// getData has already made a record for every listed
										// scene, so this lookup expects to find one.
										sp.setSpeechName(s);
										SpeechDao.updateSpeech(
												SpeechSetActivity.this, sp);
										datast = getData();
										adapter = new ArrayAdapter<String>(
												SpeechSetActivity.this,
												android.R.layout.simple_expandable_list_item_1,
												datast);
										speech_list.setAdapter(adapter);
									}
								});
						builder.show();
						// The long press is reported as not consumed.
						return false;
					}
				});
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each row is "speechName(sceneName)". A scene with no speech record gets one created using the
	 * scene name, and a null or empty name is set to the scene name, so the first call writes to
	 * the database.
	 */
	private List<String> getData() {
		List<SceneModel> scenelist = SceneDao
				.getAllScene(SpeechSetActivity.this);
		List<String> dataall = new ArrayList<String>();
		SpeechModel sp = new SpeechModel();
		for (int i = 0; i < scenelist.size(); i++) {
			sp = SpeechDao.getSpeechByrelationId(SpeechSetActivity.this, ""
					+ scenelist.get(i).getId());
			if (sp == null || sp.getSpeechName() == null
					|| "".equals(sp.getSpeechName())) {
				// Decides between insert and update. A missing record is saved as new, while a
				// record with a null or empty name is rewritten in place.
				boolean isNew = sp == null;
				if (isNew) {
					sp = new SpeechModel();
				}
				sp.setRelationId("" + scenelist.get(i).getId());
				sp.setSpeechName(scenelist.get(i).getSceneName());
				// Every record made or repaired here gets speech type "1".
				sp.setSpeechType("1");
				if (isNew) {
					SpeechDao.saveSpeech(SpeechSetActivity.this, sp);
				} else {
					SpeechDao.updateSpeech(SpeechSetActivity.this, sp);
				}
				// The name was just set to the scene name, so a scene called "Home" shows as
				// "Home(Home)".
				dataall.add(scenelist.get(i).getSceneName() + "("
						+ scenelist.get(i).getSceneName() + ")");
			} else {
				// A stored name is shown before the scene name, e.g. speech "Go home" for scene
				// "Home" gives "Go home(Home)".
				dataall.add(sp.getSpeechName() + "("
						+ scenelist.get(i).getSceneName() + ")");
			}
		}
		return dataall;
	}

	@Override
	public void initHongMiHeader() {

	}

	@Override
	public void doReceive(Intent intent) {
		
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}
}
