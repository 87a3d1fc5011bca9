/*
 * Gives fragments a broadcast receiver that is registered once on the host activity for a single
 * fixed action, not exported, and unregistered in onDestroy. Each matching intent goes to the
 * subclass's doReceive, and subclasses also implement showSwitch for a DeviceModel.
 */
package com.brilavel.smartknorns.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brilavel.smartknorns.database.model.DeviceModel;

/**
 * Base fragment that forwards "norvoro.basebroadcast" intents to doReceive while the fragment
 * exists.
 */
public abstract class BaseFragment extends Fragment
{
    /**
     * onDestroy unregisters whatever is stored here, so replacing it through setBaseReceiver
     * changes which receiver gets unregistered.
     */
    private BaseReceiver baseReceiver ;
    /**
     * Only read and written by its accessors; the filter in onCreateView uses a fixed action, not
     * this value.
     */
    private String actionFilterName;

    /**
     * Broadcast receiver
     */
    private class BaseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            doReceive(intent);
        }
    }

    /**
     * Registers the broadcast receiver for the base action
     * @param savedInstanceState
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The null check keeps repeated onCreateView calls, such as when the view is rebuilt, from
        // registering a second receiver.
        if (baseReceiver == null)
        {
            baseReceiver = new BaseReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("norvoro.basebroadcast");
            // Registered on the activity, so getActivity must be non-null here.
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            ContextCompat.registerReceiver(getActivity(), baseReceiver, intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        // Subclasses that show a layout must override this, call super for the registration, and
        // return their own view.
        return null;
    }

    public BaseReceiver getBaseReceiver()
    {
        return baseReceiver;
    }

    public void setBaseReceiver(BaseReceiver baseReceiver)
    {
        this.baseReceiver = baseReceiver;
    }

    public String getActionFilterName()
    {
        return actionFilterName;
    }

    public void setActionFilterName(String actionFilterName)
    {
        this.actionFilterName = actionFilterName;
    }

    @Override
    public void onDestroy()
    {
        //Unregisted receiver
        if (baseReceiver != null)
        {
            // Unregisters from the activity it was registered on, which must still be attached
            // when onDestroy runs.
            getActivity().unregisterReceiver(baseReceiver);
        }
        super.onDestroy();
    }


    /**
     * Called on the main thread for each intent carrying the base action.
     */
    public abstract void doReceive(Intent intent);
    public abstract void showSwitch(DeviceModel deviceModel);
}
