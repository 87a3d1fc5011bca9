/*
 * Shows an about screen with the app version, a link that opens a web page and a link that opens
 * the phone dialer, plus a hidden diagnostic dialog reached by tapping the version label 18 times.
 * That dialog lists the stored device MACs plus a "其他" entry. Its "openfire" button sends a relay
 * open/close command and its "mina" button sends a timer check, each on a new Smart2Thread given
 * minaHandler, which is built with this fragment as both of its listeners. Replies reach doReceive
 * or receiveMsg, are filtered by substring, and are posted to handler so that handleMessage shows
 * a toast. The fields macs, i and state are shared by the click listeners and otherMac.
 */
package com.brilavel.smartknorns.fragment;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.base.BaseFragment;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.ConfigUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.mina.core.session.IoSession;

/** 关于fragment*/

public class AboutFragMent extends BaseFragment implements MinaListener, MinaResponseTimeOutListener, Handler.Callback {
	private View parent;
    private TextView now_a,worn_text;
    private RelativeLayout shadowlayer;
    /**
     * Passed to every Smart2Thread started here, so replies and timeouts come back to this
     * fragment's callbacks.
     */
    private MinaHandler minaHandler;
	/**
	 * Built in onCreateView, so handleMessage runs on the thread that created the view.
	 */
	private Handler handler;
	@Override
	public void showSwitch(DeviceModel device) {
		
	}
	public void showShadePopWindow() {
		shadowlayer.setVisibility(View.VISIBLE);
	}

	public void hideShadePopWindow() {
		shadowlayer.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Both must exist before any dialog button starts a Smart2Thread or a reply is posted to
		// handler.
		minaHandler = new MinaHandler(this, this);
		handler = new Handler(this);
		
		parent = inflater.inflate(R.layout.about, container, false);
		shadowlayer = (RelativeLayout) parent.findViewById(R.id.shadowlayer);
		// Tapping the overlay hides it.
		shadowlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);// 屏蔽黑影
			}
		});
		TextView aboutVer = (TextView)parent.findViewById(R.id.about_ver);
		now_a = (TextView)parent.findViewById(R.id.now_a);
		worn_text = (TextView)parent.findViewById(R.id.worn_text);
		
		aboutVer.setText(getActivity().getResources().getString(R.string.version)+ConfigUtil.getVerName(getActivity().getBaseContext()));
		List<DeviceModel> allDevice = DeviceDao.getAllDevice(getActivity());
		// One slot beyond the stored devices holds "其他" as the last entry, e.g. 3 devices give
		// length 4, with "其他" at index 3.
		macs = new String[allDevice.size()+1];
		for (int index = 0; index < allDevice.size(); index++) {
			macs[index] = allDevice.get(index).getMac();
		}
		macs[allDevice.size()] = "其他";
		
		// The colons in the phone MAC become dashes and the letters become lowercase, e.g. "AA:BB"
		// becomes "aa-bb"; it is the sender field of every message built below.
		String phoneMac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase(Locale.getDefault());
		// With state starting at "open", the first openfire press flips it and sends "close".
		state = "open";
		
		/***连续点击版本号，弹框显示mac地址***/
		aboutVer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tap count lives in a field, so it keeps counting across taps until it
				// reaches 18 and resets; otherMac also resets it.
				i++;
				if(i==18){
					i=0;
					final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
					List<String> nMacs = new ArrayList<String>();
					// Keeps only the non-null entries, then replaces macs with that array, so the
					// dialog and the button handlers index the same list.
					for (int index = 0; index < macs.length; index++) {
						if (macs[index] != null) {
							nMacs.add(macs[index]);
						}
					}
					macs = nMacs.toArray(new String[nMacs.size()]);
					AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
					b.setTitle(getActivity().getResources().getString(R.string.select_mac_1498));
					// Index 0 starts selected; chooseListener records the choice, which the
					// buttons read back through getWhich.
					b.setSingleChoiceItems(macs, 0, chooseListener);
					b.setPositiveButton("openfire",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The last entry, "其他", opens otherMac for manual entry instead of
							// sending anything.
							if("其他".equals(macs[chooseListener.getWhich()])){
								otherMac(phoneMac);
								return;
							}
							// Each press toggles the shared state before sending, so repeated
							// presses alternate between close and open.
							if ("open".equals(state)){
								state = "close";
							}else{
								state = "open";
							}
							// Fields are joined with "%": "wan_phone", phone MAC, the stored
							// password for the chosen device, state, "relay"; the message goes to
							// the device MAC at the XMPP server address.
							String relay = "wan_phone%" + phoneMac + "%" + DataUtil.getDevicePWD(getActivity(),macs[chooseListener.getWhich()]) + "%" + state + "%relay";
							String to = macs[chooseListener.getWhich()] + "@"+CommonMap.XMPPSERVERADDRESS;
							new Smart2Thread(relay, to, getActivity(),phoneMac,null,null,"",minaHandler).start();
						}
					});
					b.setNeutralButton("mina", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if("其他".equals(macs[chooseListener.getWhich()])){
								otherMac(phoneMac);
								return;
							}
							// Unlike the relay command, the second field is the device MAC rather
							// than the phone MAC, and the message goes to the "timetask."
							// subdomain with the "timetask" argument.
							String msg = "wan_phone%" + macs[chooseListener.getWhich()] + "%" + DataUtil.getDevicePWD(getActivity(), macs[chooseListener.getWhich()]) + "%check#relay%timer";
							String to = macs[chooseListener.getWhich()] + "@" +"timetask."+ CommonMap.XMPPSERVERADDRESS;
							new Smart2Thread(msg, to, getActivity(), phoneMac, null, null, "timetask",minaHandler).start();
						}
					});
					b.setNegativeButton("否", null);
					b.create().show();
				}
			}
		});
		
		
		
		ImageView aboutBack = (ImageView)parent.findViewById(R.id.about_back);
        /*网址*/
        now_a.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataUtil.openWeb(getActivity(), "http://www.vendor.example");
			}
		});
	/*	客服电话	*/
        worn_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 用intent启动拨打电话
		    	Intent intent = new Intent(Intent.ACTION_DIAL);
		    	// ACTION_DIAL only fills in the dialer; the user still has to start the call.
		    	intent.setData(Uri.parse("tel:4000000000"));
		    	startActivity(intent);
			}
		});
		
		return parent;
	}
	/**
	 * Built in onCreateView and replaced with a filtered copy each time the hidden dialog opens.
	 */
	private String[] macs;
	private int i = 0;
	/**
	 * Shared by this dialog and the otherMac dialog, so both openfire buttons toggle the same
	 * value.
	 */
	private String state;
	private void otherMac(final String phoneMac) {
		final EditText et = new EditText(getActivity());
		et.setText("02-00-00-00-00-01");
		// The target MAC is fixed and cannot be edited. et2 holds the password entered in the
		// dialog below the MAC.
		et.setEnabled(false);
		final EditText et2 = new EditText(getActivity());
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(getActivity().getResources().getString(R.string.mini_mac_1499));
		// The icon comes from another library's resource class.
		b.setIcon(xm.com.xmuilibrary.R.drawable.ic_launcher);
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(et);
		ll.addView(et2);
		b.setView(ll);
		b.setPositiveButton("openfire",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ("open".equals(state)){
					state = "close";
				}else{
					state = "open";
				}
				// The password is whatever was typed into et2, used without checking.
				String relay = "wan_phone%" + phoneMac + "%" + et2.getText() + "%" + state + "%relay";
				String to = et.getText() + "@"+CommonMap.XMPPSERVERADDRESS;
				new Smart2Thread(relay, to, getActivity(),phoneMac,null,null,"",minaHandler).start();
			}
		});
		b.setNeutralButton("mina", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both the message and the address use the fixed MAC in et.
				String msg = "wan_phone%" + et.getText() + "%" + et2.getText() + "%check#relay%timer";
				String to = et.getText() + "@" + "timetask." + CommonMap.XMPPSERVERADDRESS;
				new Smart2Thread(msg, to, getActivity(),phoneMac,null,null,"timetask",minaHandler).start();
			}
		});
		b.setNegativeButton(getActivity().getResources().getString(R.string.no), null);
		b.show();
		// Resets the tap counter even though the hidden dialog already reset it.
		i=0;
	}
	/***mina回调消息***/
	@Override
	public void doReceive(Intent intent) {
		// Only a "msgBody" extra that contains "rack" goes on as what 1; any other extra is
		// dropped.
		String msg = intent.getStringExtra("msgBody");
		if(msg != null && msg.contains("rack")){
			Message message = Message.obtain();
			message.what = 1;
			message.obj = msg;
			handler.sendMessage(message);
		}
	}
	@Override
	public void doWhenTimeOut(IoSession ioSession) {
		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.timeout_1500), Toast.LENGTH_LONG).show();
		
	}
	@Override
	public void receiveMsg(Object msg) {
		// Concatenating with "" turns a null msg into "null" instead of throwing.
		String string = ""+msg;
		if(string.contains("tack")){
			Message message = Message.obtain();
			message.what = 2;
			message.obj = string;
			handler.sendMessage(message);//-->handler
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		String result = "" + msg.obj;
		// Takes the fourth "%"-separated field of either message type, e.g. "a%b%c%open%x" gives
		// "open"; only what 1 appends it to the success text.
		String state = result.split("%")[3];
		switch (msg.what) {
		case 1:
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.success)+state, Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.success), Toast.LENGTH_LONG).show();
			break;
		}
		// Returning false lets Handler go on to call its own handleMessage after this callback.
		return false;
	}
}
