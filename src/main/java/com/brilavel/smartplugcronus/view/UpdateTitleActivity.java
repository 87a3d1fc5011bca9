/*
 * Lets the user rename a device, a scene, a remote control or a plugin module shortcut, chosen by
 * the "type" extra, and writes the new name into the local records that show it. onCreate reads
 * the launching intent's extras, and initTitle then pre-fills the edit box. onClick checks the
 * text, runs the update for that type and usually finishes. For a scene whose linkage has push
 * enabled, it also sends the new scene name to the server over a MINA session and waits for a
 * reply before closing. Replies and timeouts reach handleMessage through the shared Handler, which
 * finishes on code 2122 and shows a timeout toast on 1111.
 */
package com.brilavel.smartplugcronus.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.LinkageDao;
import com.brilavel.smartplugcronus.dao.SceneDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.minautil.MinaUtil;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.LinkageModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.SceneModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.brilavel.smartplugcronus.util.Base64Util;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.ShowDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

public class UpdateTitleActivity extends ActionBarActivity implements View.OnClickListener, Handler.Callback,
		MinaListener, MinaResponseTimeOutListener
{
	private EditText update_title_edit;
	private TextView updatetitle;
	private ImageButton update_title_close, update_title_ok;
	/**
	 * name pre-fills the edit box, mac keys the device and plugin shortcut lookups, and type
	 * selects which record onClick updates.
	 */
	private String name, mac,type;
	/**
	 * Database id of the scene or remote control being renamed; for remote controls it also finds
	 * the linked shortcut.
	 */
	private int id;
	private FinalDb db;
	
	/**
	 * Set in onClick for scene renames and read later by the dialog timeout and reply callbacks,
	 * so it must stay assigned while the dialog is open.
	 */
	private LinkageModel linkageModel;
	private SuperProgressDialog myDialog;
	private MinaHandler minaHandler;
	private Handler handler;
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_title);
		// This activity is the listener of minaHandler, so replies that arrive through it go to
		// receiveMsg and then doBack.
		minaHandler = new MinaHandler(this, this);
		// Built with this activity as its callback, so messages posted from the network and
		// timeout callbacks run handleMessage on the thread that created it.
		handler = new Handler(this);
		db=FinalDb.create(this);
		
		update_title_edit = (EditText) findViewById(R.id.update_title_edit);
		update_title_close = (ImageButton) findViewById(R.id.update_title_close);
		update_title_ok = (ImageButton) findViewById(R.id.update_title_ok);
		Bundle extras = new Bundle();
		extras = getIntent().getExtras();
		name = extras.getString("name");
		// The MAC address is passed under the key "title", not "mac".
		mac = extras.getString("title");
		type=extras.getString("type");
		id=extras.getInt("id");
		update_title_close.setOnClickListener(this);
		update_title_ok.setOnClickListener(this);
		update_title_edit.setText(name);
		updatetitle = (TextView) findViewById(R.id.updatetitle);
		// When an "updatetitle" extra is present, it replaces the header text, and the edit box
		// gets the same fixed default device name used by the deviceInfo branch instead of the
		// passed name.
		String ut = extras.getString("updatetitle");
		if (ut != null)
		{
			updatetitle.setText(ut);
			update_title_edit.setText("智能插座");
		}
		// Runs after the box is filled, so its per-type defaults can overwrite the passed name.
		initTitle(type);
	}
	
	/**
	 * For remote controls and plugin modules, checks whether a shortcut exists for this record.
	 * When none does, the edit box is cleared or, for tp_plugs and rt_plugs, set to a fixed label.
	 * Other types, such as deviceInfo and sceneInfo, keep the passed name.
	 */
	private void initTitle(String type)
	{
		if("remoteControl".equals(type))
		{
			ShortCutModel shortCutModel = ShortcutDao.getShortCutModelByControlId(this, id);
			if (shortCutModel == null)
			{
				update_title_edit.setText("");
			}
		}
		else if("tp_plugs".equals(type))
		{
			// The intent type tp_plugs is stored in shortcuts under the plugin type tp_module, and
			// rt_plugs maps to rt_module the same way.
			ShortCutModel shortModel = ShortcutDao.getShortcutModelByMacAndPluginType(this, mac,"tp_module");
			if (shortModel == null)
			{
				update_title_edit.setText("环境监测");
			}
		}
		else if("rt_plugs".equals(type))
		{
			ShortCutModel shortModel = ShortcutDao.getShortcutModelByMacAndPluginType(this, mac,"rt_module");
			if (shortModel == null)
			{
				update_title_edit.setText("人体感应");
			}
		}
		else if("ir_module".equals(type))
		{
			ShortCutModel shortModel = ShortcutDao.getShortcutModelByMacAndPluginType(this, mac,"ir_module");
			if (shortModel == null)
			{
				update_title_edit.setText("");
			}
		}
		else if("rf_module".equals(type))
		{
			ShortCutModel shortModel = ShortcutDao.getShortcutModelByMacAndPluginType(this, mac,"rf_module");
			if (shortModel == null)
			{
				update_title_edit.setText("");
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Concatenating with "" turns the editable text into a String.
		String title=""+update_title_edit.getText();
		if(v.getId()!=R.id.update_title_close&&DataUtil.containsEmoji(title)){
			Toast.makeText(this, "名字中不能包含表情", Toast.LENGTH_LONG).show();
		}else{
			// The length and empty checks are skipped for the close button, as is the emoji check
			// above.
			if(v.getId()!=R.id.update_title_close){
				// Example: a seven-character name is rejected with a toast, and a six-character
				// name passes on.
				if(title.length()>6){
					Toast.makeText(this, "请输入小于六个字", Toast.LENGTH_LONG).show();
					return;
				}
				if(title==null||"".equals(title)){
					Toast.makeText(this, "名称不能为空", Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			switch (v.getId())
			{
				case R.id.update_title_close:
					finish();
					break;
				case R.id.update_title_ok:
					
					// Renaming a device updates its device row, its own shortcut, the scene
					// details tied to its MAC, and the device title on every device and remote
					// shortcut under that MAC.
					if("deviceInfo".equals(type)){
						if (title == null || "".equals(title))
						{// 当名称为空的时候设置默认的名字为智能插座
							title = "智能插座";
						}
						// Requires a stored device for mac and a shortcut for that device's id,
						// since both lookups are used directly.
						DeviceModel device = DeviceDao.getDeviceByMac(UpdateTitleActivity.this, mac);
						device.setName(title);
						DeviceDao.updateDevice(this, device);
						ShortCutModel shortModel=ShortcutDao.getShortcutByDeviceid(this, device.getId());
						shortModel.setTitle(title);
						shortModel.setDeviceTitle(title);
						ShortcutDao.updateShortcut(this, shortModel);
						SceneDao.updateSceneDetail(this, mac);
						List<ShortCutModel> devices=ShortcutDao.getDevicetitleByDevicemac(this, mac);
						List<ShortCutModel> remotes=ShortcutDao.getRemoteListByDevicemac(this, mac);
						// Device and remote shortcuts are merged so that one loop rewrites
						// deviceTitle on both.
						devices.addAll(remotes);
						for(ShortCutModel shortCutModel:devices){
							shortCutModel.setDeviceTitle(title);
							ShortcutDao.updateShortcut(this, shortCutModel);
						}
					}else if("sceneInfo".equals(type)){
						// The scene name is saved locally first. The server is contacted only when
						// the scene's linkage has needPush equal to "y"; otherwise the activity
						// closes right away.
						SceneModel sceneModel=db.findById(id, SceneModel.class);
						sceneModel.setSceneName(update_title_edit.getText()+"");
						db.update(sceneModel);
						// The linkage is found by a search condition on sceneId built from the
						// scene id.
						linkageModel=LinkageDao.getLinkageBySearch(this,"sceneId='"+id+"'");
						if (linkageModel != null && linkageModel.getNeedPush() != null
								&& "y".equals(linkageModel.getNeedPush()))
						{
							// Progress dialog with a 12-second timeout. When it times out, it
							// still posts 2122, so the activity closes even without a server
							// reply.
							myDialog=ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert), "loading",
									12*1000, new SuperProgressDialog.OnTimeOutListener()
							{
								@Override
								public void onTimeOut(SuperProgressDialog dialog)
								{
									String needPush=linkageModel.getNeedPush();
									Message m=new Message();
									m.what=2122;
									m.obj=needPush;
									handler.sendMessage(m);
									Toast.makeText(UpdateTitleActivity.this, getResources().getString(R.string.timeout)+"", 1).show();
								}
							});
							// A linkage without a linkage number cannot be sent. The dialog opened
							// just before is dismissed, and the activity stays open.
							if (linkageModel == null || linkageModel.getLinkageNum() == null|| linkageModel.getLinkageNum().equals(""))
							{
								Toast.makeText(this, "请先选择联动条件", 1).show();
								if (myDialog != null)
									myDialog.dismiss();
								return;
							}
							
							String linkageNum = linkageModel.getLinkageNum();
							String needPush = linkageModel.getNeedPush();
							String phoneMac = NetUtil.getMacAddress(this);
							// Colons in the phone MAC become dashes and the letters are lowercased
							// before the MAC goes into the command.
							phoneMac = phoneMac.replaceAll(":", "-");
							phoneMac = phoneMac.toLowerCase();
							// Fields are joined with % in this order: wan, linkage number,
							// needPush, scene name, phone MAC and the fixed tag linkage_needPush.
							String cmd = "wan%" + linkageNum + "%" + needPush + "%"
									+ sceneModel.getSceneName() + "%" + phoneMac + "%linkage_needPush";
							try
							{
								// The whole %-joined string is Base64-encoded, and the plain
								// saveIsLinkageNeedPush: prefix stays outside the encoding.
								cmd = "saveIsLinkageNeedPush:" + Base64Util.encode(cmd);
								MinaUtil.sendMsg(new MinaHandler(new MinaListener()
								{
									@Override
									public void receiveMsg(Object message)
									{
										// Replies arrive Base64-encoded. After decoding, the
										// literal fail posts 1111, which shows a timeout toast.
										String bsgMsg = "" + message;
										byte[] decoded = Base64Util.decode(bsgMsg);
										try
										{
											bsgMsg = new String(decoded, "UTF-8");
											
										}
										catch (UnsupportedEncodingException e)
										{
											e.printStackTrace();
										}
										if (bsgMsg.equals("fail"))
										{
											Message m = new Message();
											m.what = 1111;
											handler.sendMessage(m);
										}
										else
										{
											if (bsgMsg.contains("linkage_push_ack"))
											{
												if (myDialog != null)
												{
													myDialog.dismiss();
												}
												// The third %-separated field of the ack becomes the
												// new needPush value. It is stored on the linkage
												// and passed in the 2122 message that closes the
												// activity. Example: a reply whose fields are x, y
												// and n stores n.
												linkageModel.setNeedPush(bsgMsg.split("%")[2]);
												LinkageDao.updateLinkage(UpdateTitleActivity.this, linkageModel);
												String needPush=bsgMsg.split("%")[2];
												Message m=new Message();
												m.what=2122;
												m.obj=needPush;
												handler.sendMessage(m);
											}
										}
									}
								}, new MinaResponseTimeOutListener()
								{
									@Override
									public void doWhenTimeOut(IoSession session)
									{
										// On a response timeout the dialog closes and a toast
										// appears, but the activity stays open.
										if (myDialog != null)
										{
											myDialog.dismiss();
										}
										Toast.makeText(UpdateTitleActivity.this,getResources().getString(R.string.timeout)+"", 1).show();
									}
								}, false), cmd);
							}
							catch (Exception e1)
							{
								e1.printStackTrace();
							}
						}else{
							finish();
						}
					}else if("remoteControl".equals(type)){
						// Renames the remote control and, if one exists, the shortcut linked to
						// its id, both through FinalDb directly.
						RemoteControlModel controlModel=db.findById(id, RemoteControlModel.class);
						controlModel.setName(update_title_edit.getText()+"");
						db.update(controlModel);
						ShortCutModel shortCutModel = ShortcutDao.getShortCutModelByControlId(this, id);
						if(shortCutModel!=null){
							shortCutModel.setTitle(update_title_edit.getText()+"");
							db.update(shortCutModel);
						}
					}else if("tp_plugs".equals(type)){
						// A plugin rename only changes the matching shortcut's title. When there
						// is no shortcut, the activity just closes.
						ShortCutModel shortModel = ShortcutDao.getShortcutModelByMacAndPluginType(this, mac,"tp_module");
						if(shortModel!=null){
							shortModel.setTitle(title);
							ShortcutDao.updateShortcut(this, shortModel);
						}else{
							finish();
							// The break leaves the switch, so the finish after the type chain is
							// not called a second time.
							break;
						}
					}else if("rt_plugs".equals(type)){
						ShortCutModel shortModel = ShortcutDao.getShortcutModelByMacAndPluginType(this, mac,"rt_module");
						if(shortModel!=null){
							shortModel.setTitle(title);
							ShortcutDao.updateShortcut(this, shortModel);
						}else{
							finish();
							break;
						}
					}else if("ir_module".equals(type)){
						ShortCutModel shortModel = ShortcutDao.getShortcutModelByMacAndPluginType(this, mac,"ir_module");
						if(shortModel!=null){
							shortModel.setTitle(title);
							ShortcutDao.updateShortcut(this, shortModel);
						}else{
							finish();
							break;
						}
					}else if("rf_module".equals(type)){
						ShortCutModel shortModel = ShortcutDao.getShortcutModelByMacAndPluginType(this, mac,"rf_module");
						if(shortModel!=null){
							shortModel.setTitle(title);
							ShortcutDao.updateShortcut(this, shortModel);
						}else{
							finish();
							break;
						}
					}
					// A scene rename closes through the dialog, the reply or its own else branch,
					// so only the other types finish here.
					if(!"sceneInfo".equals(type)){
						finish();
					}
					
					break;

				default:
					break;
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false shows no options menu.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{ // 判断是否安返回键
			finish();
		}
		// Returns true for every key, so all keys are consumed and only back has an effect, which
		// is closing the activity.
		return true;
	}

	@Override
	public void receiveMsg(Object message) {
		String bsgMsg = "" + message;
		doBack(bsgMsg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 1111 shows a timeout toast and 2122 closes the activity. Returning false leaves the
		// Handler free to process the message as well.
		switch (msg.what) {
		case 1111:
			Toast.makeText(this, getString(R.string.timeout), Toast.LENGTH_SHORT).show();
			break;
		case 2122:
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Decodes a Base64 reply. fail posts 1111. A reply containing linkage_ack dismisses the
	 * dialog, then posts 2122 if it also contains linkage_push_ack and 1111 otherwise. Any other
	 * reply is ignored.
	 */
	private void doBack(String bsgMsg) {
		byte[] decoded = Base64Util.decode(bsgMsg);
		try {
			bsgMsg = new String(decoded, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (bsgMsg.equals("fail")) {
			Message m = new Message();
			m.what = 1111;
			handler.sendMessage(m);
		} else if (bsgMsg.contains("linkage_ack")) {
			if (myDialog != null) {
				myDialog.dismiss();
			}
			if (bsgMsg.contains("linkage_push_ack")) {
				if (myDialog != null) {
					myDialog.dismiss();
				}
				Message m = new Message();
				m.what = 2122;
				handler.sendMessage(m);
			} else {
				Message m = new Message();
				m.what = 1111;
				handler.sendMessage(m);
			}
		}
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
	}
}
