/*
 * Subclasses implement doReceive for incoming broadcasts and showSwitch for a DeviceModel. They
 * get the receiver set up only when their own onCreateView calls this one.
 */
package com.brilavel.smartplugcronus.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilavel.smartplugcronus.model.DeviceModel;

/**
 * Base fragment that listens for "norvoro.basebroadcast" from view creation until onDestroy.
 */
public abstract class BaseFragment extends Fragment {

	private BaseReceiver baseReceiver;
	private String actionFilterName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered on the first view creation and unregistered only in onDestroy; later
		// onCreateView calls keep the receiver already registered.
		if (baseReceiver == null) {
			baseReceiver = new BaseReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("norvoro.basebroadcast");
			// Registered on the host activity rather than the fragment, so an activity must be
			// attached at this point and must be used again to unregister.
			getActivity().registerReceiver(baseReceiver, intentFilter);
		}
		super.onCreateView(inflater, container, savedInstanceState);
		// Always returns null, so a subclass must return its own view. The superclass call only
		// keeps Fragment's default behaviour.
		return null;
	}

	private class BaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			doReceive(intent);
		}
	}

	public abstract void doReceive(Intent intent);

	public BaseReceiver getBaseReceiver() {
		return baseReceiver;
	}

	public abstract void showSwitch(DeviceModel deviceModel);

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
	public void onDestroy() {
		// The null check covers a fragment whose onCreateView never ran, since in that case no
		// receiver was registered.
		if (baseReceiver != null) {
			getActivity().unregisterReceiver(baseReceiver);
		}
		super.onDestroy();
	}

}
