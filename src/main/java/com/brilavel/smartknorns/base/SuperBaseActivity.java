package com.brilavel.smartknorns.base;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.brilavel.smartplugcronus.R;

/**
 * Base screen for the screens that keep an action bar: sets up up-navigation and, on devices whose
 * name starts with "HM", a custom title bar that subclasses fill in initHongMiHeader. Everything
 * else comes from RootActivity.
 */
public abstract class SuperBaseActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme without an action bar leaves getActionBar() null, and then there is nothing to
		// set up.
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return;
		}
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// On devices whose name starts with "HM" the standard title is replaced by a custom view
		// filling the bar, and subclasses then build their own header in initHongMiHeader.
		if (Build.DEVICE.startsWith("HM")) {
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			View viewTitleBar = getLayoutInflater().inflate(
					R.layout.actionbar_title_layout, null);
			viewTitleBar.setBackgroundResource(R.drawable.index_topbar);
			actionBar.setCustomView(viewTitleBar, lp);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags set earlier, so
			// only the custom view is shown.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			initHongMiHeader();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Those devices show no options menu.
		if (Build.DEVICE.startsWith("HM")) {
			return false;
		}
		return super.onCreateOptionsMenu(menu);
	}
}
