/*
 * Fetches server messages and lists them. onCreateView sends the JSON request
 * {"method":"getMessage","params":{…}} through MinaSSLUtil. The reply listener parses the text as
 * a JSON array and posts it to the Handler, and handleMessage turns each entry into a map for
 * MessageListAdapter. Tapping a row opens WebActivity with that row's weburl text.
 */
package com.brilavel.smartknorns.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brilavel.smartknorns.activity.WebActivity;
import com.brilavel.smartknorns.adapter.MessageListAdapter;
import com.brilavel.smartknorns.base.BaseFragment;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements Handler.Callback {
    private FragmentActivity ma;
    private RelativeLayout shadowlayer;
    private View rootView;
    private ListView msglist;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.message_pannel, container, false);
        ma = getActivity();
        // The Handler is created before the request, so the reply listener can always post to it
        // and the list is updated on the thread that built the view.
        handler = new Handler(this);
        ImageButton ib = (ImageButton) rootView.findViewById(R.id.about_back);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        msglist = (ListView) rootView.findViewById(R.id.msglist);
        msglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView weburltv = view.findViewById(R.id.weburl);
                // The URL comes from the tapped row's weburl TextView and is passed to WebActivity
                // under "url".
                String url = weburltv.getText() + "";
                Intent intent = new Intent(ma, WebActivity.class);
                intent.putExtra("url", url);
                ma.startActivity(intent);
            }
        });

        MinaSSLUtil ms = new MinaSSLUtil(ma);
        try {
            JSONObject params = new JSONObject();
            params.put("softwareversion", "1.0.2");
            params.put("userfrom", "android");
            JSONObject json = new JSONObject();
            json.put("params", params);
            json.put("method", "getMessage");

            ms.sendSSLMsg(json.toString(), new MinaSSLReceiveListener() {
                @Override
                public void doReceive(String s) {
                    try {
                        // A reply that is not a JSON array throws here and is only logged, so
                        // nothing is posted and the list stays as it was.
                        JSONArray msgs = new JSONArray(s);
                        Message msg = new Message();
                        msg.obj = msgs;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void showSwitch(DeviceModel dm) {

    }

    @Override
    public void doReceive(Intent i) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the SSL reply listener posts to this Handler, so obj is the parsed JSONArray.
        JSONArray msgs = (JSONArray) msg.obj;
        List<Map<String, String>> msgdata = new ArrayList<>();
        try {
            // Each entry needs all six keys. A missing key ends the loop, so entries already read
            // are still shown and later ones are dropped; "addtime" is stored as "msgtime".
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject json = msgs.getJSONObject(i);
                Map<String, String> item = new HashMap<>();
                item.put("id", json.getString("id"));
                item.put("messagecontent", json.getString("messagecontent"));
                item.put("messagetitle", json.getString("messagetitle"));
                item.put("messagetype", json.getString("messagetype"));
                item.put("msgtime", json.getString("addtime"));
                item.put("weburl", json.getString("weburl"));
                msgdata.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new adapter is set on every reply, replacing the whole list.
        MessageListAdapter madapter = new MessageListAdapter(ma, msgdata);
        msglist.setAdapter(madapter);
        return false;
    }
}
