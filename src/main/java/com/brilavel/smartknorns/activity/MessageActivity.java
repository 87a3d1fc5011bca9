/*
 * Shows a list of messages fetched from a server. onCreate builds a "getMessage" JSON request and
 * sends it through MinaSSLUtil. The receive listener parses the reply as a JSON array and posts it
 * through the Handler, so handleMessage runs on the UI thread. handleMessage turns each entry into
 * a map of four string fields and sets a MessageListAdapter. Tapping a row opens WebActivity with
 * the URL shown in that row.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartknorns.adapter.MessageListAdapter;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends SuperBaseActivity implements
		Handler.Callback {

	private ListView msglist;
	private Handler handler;

	@Override
	public void initHongMiHeader() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_pannel);
		
		// Created in onCreate, so it is bound to the main looper; it must exist before sendSSLMsg,
		// because the reply listener posts through it.
		handler= new Handler(this);

		msglist = (ListView) findViewById(R.id.msglist);
		
		// This fires when an item is clicked, including a touch tap.
		msglist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				TextView weburl = (TextView) view.findViewById(R.id.weburl);
				// Appending "" turns the view's CharSequence into a String, so an empty field
				// gives "".
				String url = weburl.getText() + "";
				Intent intent = new Intent(MessageActivity.this,
						WebActivity.class);
				intent.putExtra("url", url);
				
				startActivity(intent);

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
			
		});

		MinaSSLUtil ssl = new MinaSSLUtil(this);

		try {
			JSONObject paramsobj = new JSONObject();
			paramsobj.put("softwareversion",
					"1.0.2");
			paramsobj.put("userfrom", "android");
			JSONObject jo = new JSONObject();
			jo.put("params", paramsobj);
			jo.put("method", "getMessage");
			LogUtil.logMsg(MessageActivity.this, "JsonObject=================!!" + jo.toString());
			ssl.sendSSLMsg(jo.toString(), new MinaSSLReceiveListener(){

				public void doReceive(String msg) {
					try {
						// The reply must be a JSON array; any other text throws here, nothing is
						// posted, and no adapter is ever set on the list.
						JSONArray msgs = new JSONArray(msg);
						LogUtil.logMsg(MessageActivity.this, "JsonObject=================" + msg);
						// The first entry is logged only when the reply array is not empty.
						LogUtil.logMsg(MessageActivity.this, "JsonObject=================" + (msgs.length() > 0 ? msgs.getJSONObject(0).get("messagecontent") : ""));
						Message m = new Message();
						m.obj = msgs;
						
						// hand the parsed list to the UI thread
						handler.sendMessage(m);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
			

		} catch (Exception e) {
			// If building or sending the request fails, the error is only printed and the list
			// stays empty.
			e.printStackTrace();
		}
		

	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		
		
	}

	@Override
	public void doReceive(Intent intent) {
		
	}




	@Override
	public boolean handleMessage(Message msg) {
		// The cast holds because the reply listener is the only code that posts to this handler,
		// and it always posts a JSONArray.
		JSONArray jsonarray = (JSONArray) msg.obj;

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		Map<String, String> map;
		JSONObject obj;
		try {
			// An entry missing any of the four keys throws and ends the loop, but the maps already
			// added are kept. For example, if the third entry lacks "messagetype", only the first
			// two rows are shown.
			for (int i = 0; i < jsonarray.length(); i++) {
				obj = jsonarray.getJSONObject(i);
				map = new HashMap<String, String>();
				map.put("id", obj.getString("id"));
				map.put("messagecontent", obj.getString("messagecontent"));
				map.put("messagetitle", obj.getString("messagetitle"));
				map.put("messagetype", obj.getString("messagetype"));
				data.add(map);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		MessageListAdapter adapter = new MessageListAdapter(this, data);

		msglist.setAdapter(adapter);

		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}
}
