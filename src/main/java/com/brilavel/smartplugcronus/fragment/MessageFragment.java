/*
 * Fetches messages from the server and lists them, opening a message's web page in WebActivity
 * when its row is tapped. onCreateView sends a getMessage JSON request through MinaSSLUtil. The
 * reply callback parses the reply as a JSON array and posts it to a Handler. handleMessage then
 * turns each entry into a string map and sets a fresh MessageListAdapter on msglist. The menu
 * button and the overlay both toggle the hosting MenuActivity's side menu.
 */
package com.brilavel.smartplugcronus.fragment;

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

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.MessageListAdapter;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.minautil.MinaSSLReceiveListener;
import com.brilavel.smartplugcronus.minautil.MinaSSLUtil;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.view.MenuActivity;
import com.brilavel.smartplugcronus.view.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Messages
 */
public class MessageFragment extends BaseFragment implements Handler.Callback {
    private View rootView;
    private RelativeLayout shadowlayer;
    private MenuActivity ma;
    private ListView msglist;
    /**
     * Created in onCreateView with this fragment as its callback, so handleMessage runs on the
     * thread that ran onCreateView.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.message_pannel, container, false);

        shadowlayer = (RelativeLayout) rootView.findViewById(R.id.shadowlayer);
        shadowlayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MenuActivity containerUI = (MenuActivity) getActivity();
                containerUI.getResideMenu();
                if (!containerUI.isMenuOpen()) {
                    containerUI.openMenu(0);
                } else {
                    containerUI.closeMenu();
                }
                // The overlay is hidden after the menu is toggled, whichever way the toggle went.
                shadowlayer.setVisibility(View.GONE);
            }
        });
        ma = (MenuActivity) getActivity();
        handler = new Handler(this);


        ImageButton menuButton = (ImageButton) rootView.findViewById(R.id.about_back);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the overlay before toggling the menu, so a later tap on the overlay can
                // toggle the menu back and hide it.
                shadowlayer.setVisibility(View.VISIBLE);
                MenuActivity containerUI = (MenuActivity) getActivity();
                containerUI.getResideMenu();
                if (!containerUI.isMenuOpen()) {
                    containerUI.openMenu(0);
                } else {
                    containerUI.closeMenu();
                }

            }
        });


        msglist = (ListView) rootView.findViewById(R.id.msglist);
        msglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Each row carries its message link in a weburl TextView; prefixing "" turns the
                // CharSequence into a String for the extra.
                TextView tv = (TextView) view.findViewById(R.id.weburl);
                String url = "" + tv.getText();
                Intent intent = new Intent(ma, WebActivity.class);
                intent.putExtra("url", url);
                ma.startActivity(intent);
            }
        });

        MinaSSLUtil minaSSLUtil = new MinaSSLUtil(ma);

        try {
            JSONObject paramObject = new JSONObject();
            // The request sent is
            // {"method":"getMessage","params":{"softwareversion":"1.0.2","userfrom":"android"}}.
            paramObject.put("softwareversion", "1.0.2");
            paramObject.put("userfrom", "android");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("params", paramObject);
            jsonObject.put("method", "getMessage");
            minaSSLUtil.sendSSLMsg(jsonObject.toString(), new MinaSSLReceiveListener() {
                public void doReceive(String msg) {
                    try {
                        // A reply that is not a JSON array throws here and is only logged, so no
                        // adapter is ever set on the list.
                        JSONArray ja = new JSONArray(msg);
                        Message m = new Message();
                        m.obj = ja;
                        // Passing the array through the handler moves list building onto the
                        // handler's thread, whatever thread delivers this reply.
                        handler.sendMessage(m);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception exception) {
            // A failure while building or sending the request is only logged; the view is still
            // returned, with no adapter set on the list.
            exception.printStackTrace();
        }


        return rootView;
    }


    @Override
    public void showSwitch(DeviceModel deviceModel) {

    }

    @Override
    public void doReceive(Intent intent) {


    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is the JSONArray posted by the reply callback.
        JSONArray ja = (JSONArray) msg.obj;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        try {
            // getString throws when an entry lacks any of the six fields; the loop stops at that
            // entry, and the rows already built are still shown. For example, if the third entry
            // lacks weburl, two rows appear.
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", jo.getString("id"));
                map.put("messagecontent", jo.getString("messagecontent"));
                map.put("messagetitle", jo.getString("messagetitle"));
                map.put("messagetype", jo.getString("messagetype"));
                // The server's addtime field is stored under the key msgtime.
                map.put("msgtime", jo.getString("addtime"));
                map.put("weburl", jo.getString("weburl"));
                list.add(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        MessageListAdapter mla = new MessageListAdapter(ma, list);
        msglist.setAdapter(mla);

        // Returning false lets the Handler's own handleMessage run as well, after the list has
        // already been updated.
        return false;
    }

}
