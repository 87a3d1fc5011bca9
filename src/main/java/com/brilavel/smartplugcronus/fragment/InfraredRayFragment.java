/*
 * Shows a remote-control list through RemoteControlAdapter. getData always supplies an empty list,
 * so what appears is the list's centred empty-view notice.
 */
package com.brilavel.smartplugcronus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.RemoteControlAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Infrared fragment
 */
public class InfraredRayFragment extends Fragment {


    /**
     * Set in onCreateView to the hosting activity and passed to the adapter.
     */
    private Context context = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View parent = inflater.inflate(R.layout.remotecontrol_list, container, false);
        ListView listView = (ListView) parent.findViewById(R.id.devicelist);
        TextView tv = new TextView(getActivity());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        tv.setText("相应的插件会在网站上公布，敬请期待！");
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(tv);
        listView.setEmptyView(tv);
        RemoteControlAdapter adapter = new RemoteControlAdapter(context, getData());
        listView.setAdapter(adapter);
        return parent;
    }


    /**
     * get data
     *
     * @return List<Map<String, Object>>
     */
    private List<Map<String, Object>> getData() {
        // Always returns an empty list, so the notice text is what the user sees.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        return list;
    }

}
