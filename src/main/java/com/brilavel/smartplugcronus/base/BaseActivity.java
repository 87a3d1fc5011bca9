/*
 * Subclasses provide two hooks. initHongMiHeader runs once from onCreate, only on the HM device
 * branch, after the custom title view is installed. doReceive is called by an inner receiver that
 * onStart registers and onStop unregisters. The same device test makes onCreateOptionsMenu return
 * false.
 */
package com.brilavel.smartplugcronus.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.brilavel.smartplugcronus.R;

/**
 * Base screen for the app: sets up up-navigation, a custom title bar on devices whose name starts
 * with "HM", and a receiver for the "norvoro.basebroadcast" action while the activity is started.
 */
public abstract class BaseActivity extends ActionBarActivity {
	private BaseReceiver baseReceiver;
	private String actionFilterName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must supply a support action bar, since these three calls use it without a
		// check.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (Build.DEVICE.startsWith("HM")) {
			if (getSupportActionBar() != null) {
				ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
				View viewTitleBar = getLayoutInflater().inflate(
						R.layout.actionbar_title_layout, null);
				viewTitleBar.setBackgroundResource(R.drawable.index_topbar);
				getSupportActionBar().setCustomView(viewTitleBar, lp);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setDisplayOptions(
						ActionBar.DISPLAY_SHOW_CUSTOM);
				getSupportActionBar().setDisplayShowCustomEnabled(true);
			}
			// Runs after the custom title bar is installed, so the subclass hook sees it in place.
			initHongMiHeader();
		}
	}

	public abstract void initHongMiHeader();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (Build.DEVICE.startsWith("HM")) {
			// Returning false keeps the options menu from being displayed on these devices.
			return false;
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs on the main thread for each "norvoro.basebroadcast" intent while the activity is between
	 * onStart and onStop.
	 */
	public abstract void doReceive(Intent intent);

	protected void onStart() {
		// A new receiver is created on each start, so the field holds the one that the next onStop
		// must unregister.
		baseReceiver = new BaseReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("norvoro.basebroadcast");
		registerReceiver(baseReceiver, intentFilter);
		super.onStart();
	};

	protected void onStop() {
		// Unregisters the instance made in the matching onStart. unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		unregisterReceiver(baseReceiver);
		super.onStop();
	};

	/**
	 * A non-static inner class, so it holds its activity and calls that activity's doReceive.
	 */
	private class BaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			doReceive(intent);
		}
	}

	public BaseReceiver getBaseReceiver() {
		return baseReceiver;
	}

	public void setBaseReceiver(BaseReceiver baseReceiver) {
		this.baseReceiver = baseReceiver;
	}

	public String getActionFilterName() {
		return actionFilterName;
	}

	public void setActionFilterName(String actionFilterName) {
		this.actionFilterName = actionFilterName;
	}

	@Override
	protected void onDestroy() {
		

		super.onDestroy();
	}

}
