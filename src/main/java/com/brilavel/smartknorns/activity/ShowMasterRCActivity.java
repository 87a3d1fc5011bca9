/*
 * Shows a master remote panel whose keys are built at run time. bindKeys reads the saved buttons
 * for controlId and places each one as a ParamButton at its stored x and y inside the mainview
 * FrameLayout. Clicks go to the base class listener, and getCodeWhere and getButtonId answer it
 * with the button's saved id.
 */
package com.brilavel.smartknorns.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavel.smartknorns.component.ParamButton;
import com.brilavel.smartknorns.database.dao.MasterRemoteControlPannelDao;
import com.brilavel.smartknorns.database.model.MasterRemoteControlPannelModel;
import com.brilavel.smartplugcronus.R;

import java.util.List;

/**
 * 万能遥控器 (remote type 4): the panel laid out in MasterControlActivity. Its keys are the saved
 * MasterRemoteControlPannelModel buttons, placed as in ShowMasterRCRecordActivity; their codes are
 * stored and found by the button's id.
 */
public class ShowMasterRCActivity extends ControlPanelActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.showmasterrc_pannel_record;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// this screen only plays the keys
		findViewById(R.id.recordButton).setVisibility(View.GONE);
		findViewById(R.id.playButton).setVisibility(View.GONE);
	}

	@Override
	protected void bindKeys() {
		FrameLayout mainView = (FrameLayout) findViewById(R.id.mainview);
		// Every key gets the same square size, taken from tv_control_iconsize.
		int size = getResources().getDimensionPixelOffset(R.dimen.tv_control_iconsize);
		List<MasterRemoteControlPannelModel> list = MasterRemoteControlPannelDao.getMasterRemoteControlPannelByCpid(this, controlId);
		for (MasterRemoteControlPannelModel model : list) {
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(size, size);
			// Margins from the frame's top-left act as absolute positions, so x 40 and y 120 put a
			// key 40 px right and 120 px down.
			fl.leftMargin = model.getX();
			fl.topMargin = model.getY();
			ParamButton pb = new ParamButton(this);
			pb.setTag(model.getTag());
			pb.setParamBool(model.isAuto());
			pb.setText(model.getTitle());
			pb.setContentDescription(model.getTitle());
			// This id is what getCodeWhere and getButtonId read back on a click.
			pb.setBtnId(model.getId());
			pb.setLayoutParams(fl);
			pb.setOnClickListener(this);
			mainView.addView(pb);
		}
	}

	@Override
	protected String getCodeWhere(View key, String name) {
		// With controlId 3 and button id 7 this gives "remoteControlId=3 and buttonId=7"; name is
		// not used.
		return "remoteControlId=" + controlId + " and buttonId=" + ((ParamButton) key).getBtnId();
	}

	@Override
	protected int getButtonId(View key) {
		return ((ParamButton) key).getBtnId();
	}
}
