package com.brilavel.smartknorns.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.database.dao.DeviceLabelDao;
import com.brilavel.smartknorns.database.model.DeviceLabelModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * 新建/编辑标签: HomeLabelManagementActivity starts it with "isAddNew" true to create a label, or
 * false with "label_id" (the id as text) to rename one. A new label gets the next label_order
 * (DeviceLabelDao.getDeviceLabelCount), no devices (count 0) and the time of creation as its key
 * save_time, the key its devices are linked by (DataUtil.saveAddShortCutlabel).
 */
public class AddNewHomeLabelActivity extends SuperBaseActivity {

	private EditText labelTitle;
	private boolean isAddNew;
	private DeviceLabelModel label;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_nickname);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		isAddNew = getIntent().getBooleanExtra("isAddNew", true);
		if (!isAddNew) {
			label = DeviceLabelDao.getDeviceLabelById(this, Integer.parseInt(getIntent().getStringExtra("label_id")));
		}

		initCommonHeader(getResources().getString(R.string.home_lable_management_title));
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonheaderrightbtn.setBackgroundResource(0x0);
		commonheaderrightbtn.setText(getResources().getString(R.string.complete));
		commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(labelTitle.getText() + "");
			}
		});

		labelTitle = (EditText) findViewById(R.id.nickname);
		if (label != null) {
			labelTitle.setText(label.getTitle());
		}
	}

	/**
	 * Stores the label under the title and closes; an empty title is refused.
	 */
	void save(String title) {
		if ("".equals(title.trim())) {
			Toast.makeText(this, getResources().getString(R.string.cannot_empty_name_202), Toast.LENGTH_SHORT).show();
			return;
		}
		if (label == null) {
			label = new DeviceLabelModel();
			label.setTitle(title);
			label.setSave_time("" + System.currentTimeMillis());
			label.setLabel_order(DeviceLabelDao.getDeviceLabelCount(this));
			label.setCount(0);
			DeviceLabelDao.saveDeviceLabel(this, label);
		} else {
			label.setTitle(title);
			DeviceLabelDao.updateDeviceLabel(this, label);
		}
		// 标识数据有更新
		LocalInfoUtil.saveValue(this, "user_date_update", "user_date_update", false);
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
