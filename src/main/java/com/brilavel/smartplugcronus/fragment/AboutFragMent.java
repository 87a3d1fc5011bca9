/*
 * Runs the About screen of the sliding-menu app: it shows the version label, opens a web page,
 * starts a phone dial and toggles the side menu. Eighteen taps on the version label open a debug
 * dialog. There the user picks a stored device MAC, or types one in, and sends either a relay
 * command or a timer check through a Smart2Thread that uses the shared MinaHandler. Replies come
 * back through doReceive (a broadcast intent) or receiveMsg (the MINA session). Each is posted to
 * the Handler, and handleMessage shows a toast on the UI thread. The tap counter, the MAC list and
 * the open/close state live in fields and are shared by all the dialogs.
 */
package com.brilavel.smartplugcronus.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.thread.Smart2Thread;
import com.brilavel.smartplugcronus.util.ChoiceOnClickListener;
import com.brilavel.smartplugcronus.util.ConfigUtil;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.view.MenuActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.mina.core.session.IoSession;

public class AboutFragMent extends BaseFragment implements MinaListener,MinaResponseTimeOutListener,Handler.Callback{
	private View parent;
	private MenuActivity ma;
	private RelativeLayout shadowlayer;
	private TextView now_a,worn_text;
	private MinaHandler minaHandler;
	private Handler handler;
	/**
	 * Counts taps on the version label. It is reset to 0 when it reaches 18 and again when the
	 * manual-entry dialog opens.
	 */
	private int i=0;
	/**
	 * Holds the stored device MACs plus one trailing sentinel entry that leads to manual entry. It
	 * is rebuilt without nulls each time the debug dialog opens.
	 */
	private String[] macs;
	/**
	 * Flips before every "openfire" send, and the flipped value is what goes out. Since it starts
	 * as "open", the first press sends "close" and the second sends "open".
	 */
	private String state;

	//显示SlidingMenu的控制主界面或各个子fragment的背景图层
	public void showShadePopWindow(){
		shadowlayer.setVisibility(View.VISIBLE);		
	}
		
	//隐藏SlidingMenu的控制主界面或各个子fragment的背景图层
	public void hideShadePopWindow() {
		shadowlayer.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// This fragment is both the message listener and the timeout listener, so replies reach
		// receiveMsg and timeouts reach doWhenTimeOut. It must exist before any Smart2Thread is
		// started, because every thread here is given it.
		minaHandler= new MinaHandler(this, this);
		// The Handler is bound to the thread that creates the view, so handleMessage and its
		// toasts run there even when a reply arrives on a background thread.
		handler = new Handler(this);
		parent = inflater.inflate(R.layout.about, container, false);
		ma = (MenuActivity) getActivity();
		shadowlayer=(RelativeLayout)parent.findViewById(R.id.shadowlayer);
		// Tapping the dimmed layer hides it and closes the sliding menu.
		shadowlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				ma.closeMenu();
			}
		});
		TextView about_ver=(TextView) parent.findViewById(R.id.about_ver);
		now_a=(TextView) parent.findViewById(R.id.now_a);
		worn_text=(TextView) parent.findViewById(R.id.worn_text);
		about_ver.setText("版本"+ConfigUtil.getVerName(getActivity().getBaseContext()));
		List<DeviceModel> devices = DeviceDao.getAllDevice(getActivity());
		// The array has one extra slot for the sentinel. With 2 stored devices the length is 3:
		// indexes 0 and 1 hold MACs and index 2 holds the sentinel.
		macs = new String[devices.size()+1];
		for(int i=0;i<devices.size();i++){
			macs[i] =devices.get(i).getMac();
		}
		macs[devices.size()] = "其他";
		// The phone MAC is normalised from colon-separated form to lower-case dash-separated form,
		// e.g. "AA:BB" becomes "aa-bb". This value fills the sender field of each command.
		final String phoneMac=NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase(Locale.getDefault());
		state="open";
		// hidden debug dialog, opened after 18 taps on the version label
		about_ver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				i++;
				if (i==18) {
					i=0;
					final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
					List<String> strs = new ArrayList<String>();
					// Null entries are dropped so the dialog only lists real items, and the
					// filtered array replaces the field.
					for (int i = 0; i < macs.length; i++) {
						if (macs[i] != null) {
							strs.add(macs[i]);
						}
					}
					macs = strs.toArray(new String[strs.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("请选择mac");
					// Item 0 starts checked. chooseListener records the current choice, and both
					// buttons read it through getWhich().
					builder.setSingleChoiceItems(macs, 0, chooseListener);
					builder.setPositiveButton("openfire",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Picking the sentinel opens the manual-entry dialog instead
									// of sending anything.
									if ("其他".equals(macs[chooseListener.getWhich()])) {
										otherMac(phoneMac);
									} else { 
										if ("open".equals(state)) {
											state = "close";
										} else {
											state = "open";
										}
										// The command is a %-separated string: "wan_phone", phone
										// MAC, the device password looked up by MAC, the new
										// state, then "relay". It is addressed to the device MAC
										// at the bare domain.
										String cmd = "wan_phone%"+ phoneMac+ "%"
												+ DataUtil.getDevicePWD(getActivity(),macs[chooseListener.getWhich()]) + "%"
												+ state + "%relay";
										String userJID = macs[chooseListener.getWhich()]
												+ "@" + "smartplug.example";
										Smart2Thread st2 = new Smart2Thread(cmd,
												userJID, getActivity(), phoneMac,null,null,
												"", minaHandler);
										st2.start();
									}
								}
							});
					builder.setNeutralButton("mina",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if ("其他".equals(macs[chooseListener.getWhich()])) {
										otherMac(phoneMac);
									} else { 
										// The timer check puts the device MAC, not the phone MAC,
										// in the second field. It is addressed to the timetask
										// subdomain and passes "timetask" to the thread.
										String cmd = "wan_phone%"
												+ macs[chooseListener.getWhich()]+ "%"
												+ DataUtil.getDevicePWD(getActivity(),macs[chooseListener.getWhich()]) + "%"
												+ "check#relay%timer";
										String userJID = macs[chooseListener.getWhich()]
												+ "@timetask." + "smartplug.example";
										Smart2Thread s2t = new Smart2Thread(cmd,userJID,getActivity(),
												phoneMac, null, null,"timetask",minaHandler);
										s2t.start();
									}
								}
							});
					builder.setNegativeButton("否", null);
					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		});
		ImageButton menuButton = (ImageButton) parent.findViewById(R.id.about_back);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MenuActivity activity=(MenuActivity) getActivity();
				// The back button toggles the sliding menu, opening page 0 when the menu is
				// closed.
				if (!activity.isMenuOpen()) {
					activity.openMenu(0);
				} else {
					activity.closeMenu();
				}
			}
		});	
		now_a.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent();        
		        intent.setAction("android.intent.action.VIEW");    
		        Uri content_url = Uri.parse("http://www.plugvendor.example");   
		        intent.setData(content_url);  
		        startActivity(intent);
			}
		});
		worn_text.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(Intent.ACTION_DIAL); 
		        Uri content_url = Uri.parse("tel:4000000000");   
		        intent.setData(content_url);  
		        startActivity(intent);
			}
		});
		return parent;
	}
	/**
	 * Builds a dialog with a fixed, disabled MAC field (et) and an editable field (et2) whose text
	 * becomes the password field of the command. Its two buttons send the same two command shapes
	 * as the list dialog, using et in place of the chosen MAC.
	 */
	private void otherMac(final String phoneMac) {
		final EditText et= new EditText(getActivity());
		et.setText("00-00-5e-00-53-01");
		et.setEnabled(false);
		final EditText et2 = new EditText(getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("请输入小Kmac");
		builder.setIcon(R.drawable.ic_launcher);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(et);
		layout.addView(et2);
		builder.setView(layout);
		builder.setPositiveButton("openfire", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				if ("open".equals(state)) {
					state = "close";
				} else {
					state = "open";
				}
				String cmd = "wan_phone%"+ phoneMac+ "%"+ et2.getText() + "%"+ state + "%relay";
				String userJID = et.getText() + "@" + "smartplug.example";
				Smart2Thread st2 = new Smart2Thread(cmd,userJID, getActivity(),
						phoneMac,null,null,"", minaHandler);
				st2.start();
			}
		});
		builder.setNeutralButton("mina", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String cmd = "wan_phone%"+ et.getText()+ "%"+ et2.getText() + "%"
						+ "check#relay%timer";
				String userJID = et.getText() +  "@timetask." + "smartplug.example";
				Smart2Thread s2t = new Smart2Thread(cmd,userJID,getActivity(),
						phoneMac, null, null,"timetask",minaHandler);
				s2t.start();
			}
		});
		builder.setNegativeButton("否", null);
		builder.show();
		// Resets the tap count so that eighteen more taps are needed to reopen the debug dialog.
		i=0;
	}
	@Override
	public void doReceive(Intent intent) {
		String bsgMsg = intent.getStringExtra("msgBody");
		// Only broadcast bodies containing "rack" are forwarded, tagged as what 1, so
		// handleMessage shows their fourth field.
		if (bsgMsg.contains("rack")) {
			Message msg = Message.obtain();
			msg.what=1;
			msg.obj=bsgMsg;
			handler.sendMessage(msg);
		}
	}
	@Override
	public void showSwitch(DeviceModel model) {
	}
	/**
	 * Called by MinaHandler when no response arrives in time; it shows a long failure toast.
	 */
	@Override
	public void doWhenTimeOut(IoSession session) {
		Toast.makeText(getActivity(), "失败:超时", Toast.LENGTH_LONG).show();
	}
	@Override
	public void receiveMsg(Object message) {
		// Concatenating with "" turns a null message into the text "null" instead of throwing, so
		// the substring check still runs.
		String bsgMsg = message + "";
		// Only session replies containing "tack" are forwarded, tagged as what 2, which gives a
		// plain success toast.
		if (bsgMsg.contains("tack")){
			Message msg = Message.obtain();
			msg.what=2;
			msg.obj=bsgMsg;
			handler.sendMessage(msg);
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		// The fourth %-separated field is taken from the reply, e.g. "a%b%c%on" gives "on". Only
		// case 1 shows it.
		String resutl= (msg.obj + "").split("%")[3];
		switch (msg.what) {
		case 1:
			Toast.makeText(getActivity(),"成功"+resutl , Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(getActivity(),"成功" , Toast.LENGTH_LONG).show();
			break;
		}
		// Returning false lets the Handler go on to its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

}
