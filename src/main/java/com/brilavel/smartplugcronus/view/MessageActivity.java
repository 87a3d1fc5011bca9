/*
 * Shows the list of messages fetched from the server and opens a message's link in a web screen.
 * onCreate sends a getMessage request with a listener of its own, which parses the reply into a
 * JSON array and passes it through the handler. handleMessage turns each element into a row map
 * for the list adapter.
 */
package com.brilavel.smartplugcronus.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.MessageListAdapter;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.minautil.MinaSSLReceiveListener;
import com.brilavel.smartplugcronus.minautil.MinaSSLUtil;
import com.brilavel.smartplugcronus.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements Handler.Callback {
    /**
     * Created in onCreate on the main thread, so handleMessage fills the list there.
     */
    private Handler handler;
    private ListView msglist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.message_pannel);
		handler = new Handler(this);
		msglist = (ListView) findViewById(R.id.msglist);
		
		msglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row keeps its link in a weburl text view, which is read here and passed as
				// the url extra.
				TextView tv =(TextView) view.findViewById(R.id.weburl);
				String   url= tv.getText()+"";
				Intent  intent =new  Intent(MessageActivity.this,WebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}

			public void onNothingSelected(AdapterView<?> parent) {
					
			}
		});
		
		 // The request carries only the software version and source, and is sent once per
		 // onCreate.
		 MinaSSLUtil   minaSSLUtil = new MinaSSLUtil(this);
		 try{
				JSONObject  paramObject=new JSONObject();
				paramObject.put("softwareversion", "1.0.2");
				paramObject.put("userfrom", "android");
				
				JSONObject JsonObject=new  JSONObject();
				JsonObject.put("params",paramObject);
				JsonObject.put("method", "getMessage");
				LogUtil.logMsg(MessageActivity.this, "JsonObject=================!!"+JsonObject.toString());
				minaSSLUtil.sendSSLMsg(JsonObject.toString(), new MinaSSLReceiveListener(){
					public void doReceive(String msg) {
						try {
							// The reply must be a bare JSON array; logging element 0 throws on an
							// empty array, so no message is posted and the list stays empty.
							JSONArray ja = new JSONArray(msg);
							LogUtil.logMsg(MessageActivity.this, "JsonObject================="+msg);
							LogUtil.logMsg(MessageActivity.this, "JsonObject================="+ja.getJSONObject(0).get("messagecontent"));
							// what stays 0, because handleMessage reads only obj.
							Message  m =new Message();
							m.obj = ja;
							handler.sendMessage(m);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});	
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	public void doReceive(Intent intent) {
		
	}

	/**
	 * Each element must have id, messagecontent, messagetitle and messagetype; if one lacks a key
	 * the loop stops, and the rows built so far are still shown.
	 */
	public boolean handleMessage(Message msg) {
		JSONArray ja=(JSONArray) msg.obj;
		List<Map<String, String>> list =new  ArrayList<Map<String, String>>();
		Map<String, String>  map =null;
		try {
			for(int i=0;i<ja.length();i++){
				JSONObject  jo = ja.getJSONObject(i);
				map = new HashMap<String, String>();
				map.put("id", jo.getString("id"));
				map.put("messagecontent", jo.getString("messagecontent"));
				map.put("messagetitle", jo.getString("messagetitle"));
				map.put("messagetype", jo.getString("messagetype"));
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MessageListAdapter  mla =new MessageListAdapter(this, list);
		msglist.setAdapter(mla);
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	public void initHongMiHeader() {
		
	}
}
