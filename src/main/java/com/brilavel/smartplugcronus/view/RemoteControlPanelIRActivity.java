/*
 * Screen that lists remote-control types for one smart plug, chosen by the "mac" intent extra.
 * Most tiles save a RemoteControlModel plus a ShortCutModel pointing at it through FinalDb, then
 * open that control's screen with the new record id. The air tile runs a learning handshake
 * instead: a popup appears, one background thread sends learn and then check messages through
 * XMPPUtil and blocks on two lock conditions, and another animates the wait text. doReceive,
 * reached from the handler, receiveMsg or the Intent overload, signals those conditions and turns
 * a match reply into a saved air controller. The shared flag isWait keeps both threads looping
 * until cancel, a match or onDestroy clears it.
 */
package com.brilavel.smartplugcronus.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.brilavel.smartplugcronus.service.MessageService;
import com.brilavel.smartplugcronus.util.ChoiceOnClickListener;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.WifiAdminUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * Implements the Mina listener interfaces so replies arriving over the Mina session reach
 * doReceive through receiveMsg.
 */
public class RemoteControlPanelIRActivity extends BaseActivity implements MinaListener, MinaResponseTimeOutListener {

	private DeviceModel deviceModel;
	private FinalDb db;

	View tvControl;
	View airControl;
	View radioControl;
	View miControl;
	View universalControl;
	View appleTvControl;
	View ghControl;
	View curtainControl;
	View garageControl;
	View mainLayout;

	private PopupWindow popupWindow;
	private View popupWindowView;
	ImageButton cancelButton;
	TextView waitTextView;
	/**
	 * One lock guards both conditions; the learning thread awaits them and doReceive signals them,
	 * each side holding the lock as Condition requires.
	 */
	private Lock lock;
	private Condition operateCondition;
	private Condition checkCondition;

	/**
	 * Runs on the main looper: arg1 1 carries new wait text in a Bundle, arg1 111 carries a reply
	 * string in obj for doReceive.
	 */
	private Handler handler;
	/**
	 * Stops a second brand-choice dialog from opening while one is on screen; reset by the OK,
	 * cancel and back-cancel paths.
	 */
	private boolean dialogShowing = false;
	/**
	 * Read by both worker threads and written from the UI; while true the learning loops resend
	 * and the wait text keeps animating.
	 */
	private boolean isWait = false;

	private MinaHandler minaHandler;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
		// Passed to every sendEncodeMessage call, with this activity as its listener, so socket
		// replies come back through receiveMsg.
		minaHandler = new MinaHandler(this, this);
		WifiAdminUtil wifiUtil = new WifiAdminUtil(this);
		String ssid = wifiUtil.getSSID();
		// An empty SSID, or one starting with neither of the two prefixes, picks the full layout;
		// otherwise the direct layout is used. The same test guards the image8 lookup below.
		if(ssid == null || "".equals(ssid) || !(ssid.startsWith("0K_SP3_") || ssid.startsWith("mini_"))) {
			setContentView(R.layout.remotecontrol_panel_ir);
		}else {
			setContentView(R.layout.remotecontrol_panel_ir_direct);
		}
		getSupportActionBar().setHomeButtonEnabled(true);

		db = FinalDb.create(this);

		// Overwrites the field's empty default; the DeviceDao lookup and every saved model and
		// message target use this value.
		mac = getIntent().getStringExtra("mac");
		deviceModel = DeviceDao.getDeviceByMac(this, mac);

		lock = new ReentrantLock();
		operateCondition = lock.newCondition();
		checkCondition = lock.newCondition();

		mainLayout = findViewById(R.id.mainLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindowView = inflater.inflate(R.layout.wait_popwindow, null);
		Drawable background = popupWindowView.getBackground();
		// 230 out of 255 keeps the wait overlay slightly see-through.
		background.setAlpha(230);
		popupWindowView.setBackgroundDrawable(background);

		cancelButton = (ImageButton) popupWindowView
				.findViewById(R.id.cancelImage);
		TextView text1 = (TextView) popupWindowView.findViewById(R.id.text1);
		text1.setText("按遥控器开关键进行学习");
		waitTextView = (TextView) popupWindowView.findViewById(R.id.waitText);
		// The last argument makes the full-screen popup focusable, so it takes touches until it is
		// dismissed.
		popupWindow = new PopupWindow(popupWindowView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.popupAnimation);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String text = bundle.getString("text");
						waitTextView.setText(text);
					}
				}

				if (msg.arg1 == 111) {
					String backString = msg.obj.toString();

					doReceive(backString);
				}
			}
		};

		tvControl = findViewById(R.id.image1);

		tvControl.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// Seconds since the epoch, cast to int, only make the dname unique, e.g.
				// 12,345,678 ms gives 12345 and "tv_12345".
				int id = (int) (new Date().getTime() / 1000);
				RemoteControlModel model = new RemoteControlModel();
				model.setDname("tv_" + id);
				model.setName(getResources().getString(R.string.tv_control));
				model.setPhoto(R.drawable.addscene_type4);
				model.setMac(mac);
				model.setType(2);
				model.setStatus("open");
				db.save(model);

				// The last row of findAll is taken as the record just saved, since save does not
				// hand its id back here.
				List<RemoteControlModel> models = db
						.findAll(RemoteControlModel.class);
				RemoteControlModel realModel = models.get(models.size() - 1);

				ShortCutModel shortCutModel = new ShortCutModel();
				shortCutModel.setIcon(R.drawable.home_tvrc_icon);
				shortCutModel.setIsOn("on");
				shortCutModel.setIsOnline(1);
				// The shortcut's order number is the current shortcut count, e.g. 3 existing
				// shortcuts give orderNo 3.
				int orderNo = ShortcutDao.getShortcutCount(RemoteControlPanelIRActivity.this);
				shortCutModel.setOrderNo(orderNo);
				shortCutModel.setRelatedid(realModel.getId());
				shortCutModel.setShortcutType("tvRemoteControl");
				shortCutModel.setTitle(getResources().getString(
						R.string.tv_control));
				shortCutModel.setDeviceTitle(deviceModel.getName());
				shortCutModel.setPluginType("other");
				db.save(shortCutModel);

				Intent intent = new Intent(RemoteControlPanelIRActivity.this,
						TvControlActivity.class);
				// The target screen receives the id as a String extra, hence the + "".
				intent.putExtra("controlId", realModel.getId() + "");
				startActivity(intent);

			}
		});

		airControl = findViewById(R.id.image2);

		airControl.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {

				// Popup, flag and threads must start in this order: both threads loop only while
				// isWait is true, so setting it first keeps them from exiting at once.
				popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

				isWait = true;

				// startLearn blocks on condition waits, so it runs off the UI thread.
				new sendMessageThread().start();
				new waitTextThread().start();
			}
		});
		radioControl = findViewById(R.id.image3);

		radioControl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = (int) (new Date().getTime() / 1000);
				RemoteControlModel model = new RemoteControlModel();
				model.setDname("radio_" + id);
				model.setName(getResources().getString(R.string.radio_control));
				model.setPhoto(R.drawable.addscene_type7);
				model.setMac(mac);
				model.setType(6);
				model.setStatus("open");
				db.save(model);

				List<RemoteControlModel> models = db
						.findAll(RemoteControlModel.class);
				RemoteControlModel realModel = models.get(models.size() - 1);

				ShortCutModel shortCutModel = new ShortCutModel();
				shortCutModel.setIcon(R.drawable.home_stereo_icon);
				shortCutModel.setIsOn("on");
				shortCutModel.setIsOnline(1);
				int orderNo = ShortcutDao.getShortcutCount(RemoteControlPanelIRActivity.this);
				shortCutModel.setOrderNo(orderNo);
				shortCutModel.setRelatedid(realModel.getId());
				shortCutModel.setShortcutType("radioRemoteControl");
				shortCutModel.setTitle(getResources().getString(
						R.string.radio_control));
				shortCutModel.setDeviceTitle(deviceModel.getName());
				shortCutModel.setPluginType("other");
				db.save(shortCutModel);

				Intent intent = new Intent(RemoteControlPanelIRActivity.this,
						RadioControlActivity.class);
				intent.putExtra("controlId", realModel.getId() + "");
				startActivity(intent);
			}
		});

		miControl = findViewById(R.id.image4);

		miControl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = (int) (new Date().getTime() / 1000);
				RemoteControlModel model = new RemoteControlModel();
				model.setDname("mi_" + id);
				model.setName(getResources().getString(R.string.mi_control));
				model.setPhoto(R.drawable.addscene_type8);
				model.setMac(mac);
				model.setType(7);
				model.setStatus("open");
				db.save(model);

				List<RemoteControlModel> models = db
						.findAll(RemoteControlModel.class);
				RemoteControlModel realModel = models.get(models.size() - 1);

				ShortCutModel shortCutModel = new ShortCutModel();
				shortCutModel.setIcon(R.drawable.home_mirc_icon);
				shortCutModel.setIsOn("on");
				shortCutModel.setIsOnline(1);
				int orderNo = ShortcutDao.getShortcutCount(RemoteControlPanelIRActivity.this);
				shortCutModel.setOrderNo(orderNo);
				shortCutModel.setRelatedid(realModel.getId());
				shortCutModel.setShortcutType("miRemoteControl");
				shortCutModel.setTitle(getResources().getString(
						R.string.mi_control));
				shortCutModel.setDeviceTitle(deviceModel.getName());
				shortCutModel.setPluginType("other");
				db.save(shortCutModel);

				Intent intent = new Intent(RemoteControlPanelIRActivity.this,
						MiControlActivity.class);
				intent.putExtra("controlId", realModel.getId() + "");
				startActivity(intent);

			}
		});

		universalControl = findViewById(R.id.image5);

		universalControl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No record is created for this tile; the next screen only gets the plug's mac.
				Intent intent = new Intent(RemoteControlPanelIRActivity.this,
						MasterControlActivity.class);
				intent.putExtra("mac", mac);
				startActivity(intent);

			}
		});

		appleTvControl = findViewById(R.id.image6);

		appleTvControl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = (int) (new Date().getTime() / 1000);
				RemoteControlModel model = new RemoteControlModel();
				model.setDname("apple_" + id);
				model.setName(getResources().getString(R.string.apple_tv_control));
				model.setPhoto(R.drawable.addscene_type9);
				model.setMac(mac);
				model.setType(8);
				model.setStatus("open");
				db.save(model);

				List<RemoteControlModel> models = db
						.findAll(RemoteControlModel.class);
				RemoteControlModel realModel = models.get(models.size() - 1);

				ShortCutModel shortCutModel = new ShortCutModel();
				shortCutModel.setIcon(R.drawable.home_appletvrc_icon);
				shortCutModel.setIsOn("on");
				shortCutModel.setIsOnline(1);
				int orderNo = ShortcutDao.getShortcutCount(RemoteControlPanelIRActivity.this);
				shortCutModel.setOrderNo(orderNo);
				shortCutModel.setRelatedid(realModel.getId());
				shortCutModel.setShortcutType("appleRemoteControl");
				shortCutModel.setTitle(getResources().getString(
						R.string.apple_tv_control));
				shortCutModel.setDeviceTitle(deviceModel.getName());
				shortCutModel.setPluginType("other");
				db.save(shortCutModel);

				Intent intent = new Intent(RemoteControlPanelIRActivity.this,
						AppleTvControlActivity.class);
				intent.putExtra("controlId", realModel.getId() + "");
				startActivity(intent);

			}
		});

		if(ssid == null || "".equals(ssid) || !(ssid.startsWith("0K_SP3_") || ssid.startsWith("mini_"))) {			
			// image8 is looked up only under the full-layout condition, matching the layout chosen
			// in onCreate.
			ghControl = findViewById(R.id.image8);
	
			ghControl.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					int id = (int) (new Date().getTime() / 1000);
					RemoteControlModel model = new RemoteControlModel();
					model.setDname("gehua_" + id);
					model.setName(getResources().getString(R.string.gh_control));
					model.setPhoto(R.drawable.addscene_type13);
					// Unlike the other tiles this model also stores port 3031, the same number
					// used in the learning messages.
					model.setPort(3031);
					model.setMac(mac);
					model.setType(10);
					model.setStatus("open");
					db.save(model);
	
					List<RemoteControlModel> models = db
							.findAll(RemoteControlModel.class);
					RemoteControlModel realModel = models.get(models.size() - 1);
	
					ShortCutModel shortCutModel = new ShortCutModel();
					shortCutModel.setIcon(R.drawable.home_gh);
					shortCutModel.setIsOn("on");
					shortCutModel.setIsOnline(1);
					int orderNo = ShortcutDao.getShortcutCount(RemoteControlPanelIRActivity.this);
					shortCutModel.setOrderNo(orderNo);
					shortCutModel.setRelatedid(realModel.getId());
					shortCutModel.setShortcutType("ghRemoteControl");
					shortCutModel.setTitle(getResources().getString(
							R.string.gh_control));
					shortCutModel.setDeviceTitle(deviceModel.getName());
					shortCutModel.setPluginType("other");
					db.save(shortCutModel);
	
					Intent intent = new Intent(RemoteControlPanelIRActivity.this,
							GhControlActivity.class);
					intent.putExtra("controlId", realModel.getId() + "");
					startActivity(intent);
	
				}
			});
		}

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Clearing isWait ends the wait-text loop and keeps startLearn or checkLearn from
				// resending after their current 3-second wait.
				isWait = false;

				quit();
			}
		});

	}

	/**
	 * Sends a quit command for the same 3031 channel; a fresh Handler is passed, so nothing here
	 * reacts to its reply.
	 */
	public void quit() {
		// The phone's MAC with colons turned into dashes and lowercased, placed as the second
		// %-separated field of every message.
		String formatUpperMac = NetUtil.getMacAddress(this)
				.replaceAll(":", "-").toLowerCase();
		String toId = mac + "@" + "kankun-smartplug.com";
		String message = "wan_phone%" + formatUpperMac + "%"
				+ deviceModel.getPassword() + "%operate#" + "3031"
				+ "#quit%uart";
		XMPPUtil.getInstance(this).sendEncodeMessage(toId, message, this,
				new Handler(), formatUpperMac, deviceModel, "", minaHandler);
	}

	/**
	 * First phase of learning: sends operate#3031#learnyun, then waits up to 3 seconds for
	 * doReceive to signal operateCondition. A timeout resends by calling itself while isWait
	 * holds; a signal moves on to checkLearn on this same thread.
	 */
	public void startLearn(String mac) {
		String formatUpperMac = NetUtil.getMacAddress(this)
				.replaceAll(":", "-").toLowerCase();
		String toId = mac + "@" + "kankun-smartplug.com";
		String message = "wan_phone%" + formatUpperMac + "%"
				+ deviceModel.getPassword() + "%operate#" + "3031"
				+ "#learnyun%uart";
		XMPPUtil.getInstance(this).sendEncodeMessage(toId, message, this,
				handler, formatUpperMac, deviceModel, "", minaHandler);

		try {
			lock.lock();

			// await returns false on timeout and true when signalled; a reply handled before this
			// wait begins wakes nothing, and the next resend covers it.
			boolean _signal = operateCondition.await(3, TimeUnit.SECONDS);
			lock.unlock();

			// resend until the plug acknowledges or the wait is cancelled
			if (!_signal) {

				if (isWait) {
					startLearn(mac);
				}
			} else {
				checkLearn(mac);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Second phase: sends check#3031#learnyun and waits up to 3 seconds on checkCondition,
	 * repeating by recursion until a match reply signals it or isWait is cleared.
	 */
	public void checkLearn(String mac) {
		String formatUpperMac = NetUtil.getMacAddress(this)
				.replaceAll(":", "-").toLowerCase();
		String toId = mac + "@" + "kankun-smartplug.com";
		String message = "wan_phone%" + formatUpperMac + "%"
				+ deviceModel.getPassword() + "%check#" + "3031"
				+ "#learnyun%uart";
		XMPPUtil.getInstance(this).sendEncodeMessage(toId, message, this,
				handler, formatUpperMac, deviceModel, "", minaHandler);

		try {
			lock.lock();

			boolean _signal = checkCondition.await(3, TimeUnit.SECONDS);
			lock.unlock();

			// A signal ends the polling here; the match itself is handled in doReceive.
			if (!_signal) {

				if (isWait) {
					checkLearn(mac);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void doReceive(Intent intent) {
		String message = intent.getStringExtra("msgBody");

		doReceive(message);
	}

	/**
	 * Splits a reply on "%" and reads the fourth field, e.g. "a%b%c%operate#3031#learnyun" gives
	 * temps[3] = "operate#3031#learnyun". Replies with fewer than four fields are ignored.
	 */
	public void doReceive(String message) {
		String[] temps = message.split("%");

		if (temps.length >= 4) {
			// Exact match: the plug acknowledged the learn command, which releases startLearn's
			// wait.
			if (temps[3].equals("operate#3031#learnyun")) {
				lock.lock();
				operateCondition.signalAll();
				lock.unlock();
			}

			// A prefix test, because brand entries follow "match" in the same field.
			if (temps[3].startsWith("check#3031#learnyun#match")) {
				lock.lock();
				checkCondition.signalAll();
				lock.unlock();
				
				// wasWaiting keeps the value from before this reset so the single-match path can
				// tell whether learning was still active.
				popupWindow.dismiss();
				boolean wasWaiting = isWait;
				isWait = false;

				// entries after the fourth field are "brand&type" pairs
				String[] brandsAndModels = temps[3].split("#");
				// Sized for the entries after the four fixed parts, e.g.
				// "check#3031#learnyun#match#A&1#B&2" splits into 6 parts, giving 2 slots.
				final CharSequence[] brands = new String[brandsAndModels.length - 4];
				final CharSequence[] brandTypes = new String[brandsAndModels.length - 4];

				// More than 5 parts means at least two candidates, so the user picks; exactly 5
				// means one candidate.
				if (brandsAndModels.length > 5) {

					for (int i = 4; i < brandsAndModels.length; i++) {
						String[] infos = brandsAndModels[i].split("&");

						// An entry without "&" gets an empty type, e.g. "A" gives brand "A" and
						// type "".
						brands[i - 4] = infos.length > 0 ? infos[0] : "";
						brandTypes[i - 4] = infos.length > 1 ? infos[1] : "";
					}

					// Repeated match replies while the dialog is open are parsed but shown no
					// second time.
					if (!dialogShowing) {
						dialogShowing = true;
						
						CharSequence[] showBrandList = new String[brandsAndModels.length - 4];
						for (int i = 0; i < brands.length; i++) {
							// Shows the airMap name when one exists for the brand key and
							// otherwise the raw brand, followed by the type, e.g. "A 1".
							String englishName = MessageService.airMap
									.get(brands[i]);
							if(englishName == null) {
								showBrandList[i] = brands[i] + " " + brandTypes[i];
							}else {
								showBrandList[i] = englishName + " " + brandTypes[i];
							}
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(
								RemoteControlPanelIRActivity.this);

						builder.setTitle(getResources().getString(
								R.string.pleaseSelectControl));

						final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();

						// The first entry starts selected, so pressing OK without a tap uses index
						// 0.
						builder.setSingleChoiceItems(showBrandList, 0,
								chooseListener);

						final DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The chosen index picks from brands and brandTypes, not the
								// display list, so the stored brand is the raw key.
								String brand = brands[chooseListener.getWhich()]
										.toString();
								String brandType = brandTypes[chooseListener
										.getWhich()].toString();
								int controlId = saveAirControl(brand, brandType);

								dialog.dismiss();

								Intent intent = new Intent(
										RemoteControlPanelIRActivity.this,
										AirControlActivity.class);
								intent.putExtra("controlId", controlId + "");
								startActivity(intent);
								// Reset only after the new screen starts, so another match in
								// between cannot open a second dialog.
								dialogShowing = false;
							}
						};

						builder.setPositiveButton(
								getResources().getString(R.string.ok),
								btnListener);

						builder.setNegativeButton(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										dialogShowing = false;
									}
								});

						// Back-button dismissal calls neither button listener, so the flag is also
						// reset here.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialogShowing = false;
							}
						});

						builder.create().show();
					}

				} else if (brandsAndModels.length == 5) {
					// A single match arriving after the wait ended, by cancel or an earlier match,
					// is dropped instead of saving another controller.
					if (!wasWaiting) {
						return;
					}
					// The only candidate is the fifth part, e.g. "check#3031#learnyun#match#A&1"
					// gives brand "A" and type "1".
					String[] infos = brandsAndModels[brandsAndModels.length - 1]
							.split("&");

					String brand = infos.length > 0 ? infos[0] : "";
					String brandType = infos.length > 1 ? infos[1] : "";

					int controlId = saveAirControl(brand, brandType);

					Intent intent = new Intent(this, AirControlActivity.class);
					intent.putExtra("controlId", controlId + "");
					startActivity(intent);
				} else {
					// Reached when nothing follows "match", e.g. exactly 4 parts.
					Toast.makeText(this, "无法识别的遥控器", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Saves an air controller of type 1 with the given brand and type, adds its home shortcut, and
	 * returns the id that AirControlActivity receives.
	 */
	public int saveAirControl(String brand, String brandType) {
		int id = (int) (new Date().getTime() / 1000);
		RemoteControlModel model = new RemoteControlModel();
		model.setDname("air_" + id);
		model.setBrand(brand);
		model.setBrandType(brandType);
		model.setName(getResources().getString(R.string.air_control));
		model.setPhoto(R.drawable.addscene_type6);
		model.setMac(mac);
		model.setStatus("open");
		model.setType(1);
		db.save(model);

		List<RemoteControlModel> models = db
				.findAll(RemoteControlModel.class);

		ShortCutModel shortCutModel = new ShortCutModel();
		shortCutModel.setIcon(R.drawable.home_aircondition_icon);
		shortCutModel.setIsOn("open");
		shortCutModel.setIsOnline(1);
		int orderNo = ShortcutDao.getShortcutCount(this);
		shortCutModel.setOrderNo(orderNo);
		shortCutModel.setRelatedid(models.get(models.size() - 1).getId());
		shortCutModel.setShortcutType("airRemoteControl");
		shortCutModel.setTitle(getResources().getString(
				R.string.air_control));
		shortCutModel.setDeviceTitle(deviceModel.getName());
		shortCutModel.setPluginType("other");
		db.save(shortCutModel);

		// Returns the id of the same last row that the shortcut's relatedid uses.
		return models.get(models.size() - 1).getId();
	}

	/**
	 * Wraps startLearn so its blocking waits and recursion stay off the UI thread.
	 */
	class sendMessageThread extends Thread {
		@Override
		public void run() {
			startLearn(mac);
		}
	}

	/**
	 * Animates the popup text every 300 ms until isWait turns false; the field counts the dots
	 * shown.
	 */
	class waitTextThread extends Thread {
		private int i = 1;

		@Override
		public void run() {

			while (isWait) {
				String text = "等待中";
				// The inner loop variables shadow the field, so this.i is used for the bound.
				for (int i = 0; i < this.i; i++) {
					text += ".";
				}

				// Pads with spaces to six characters after the prefix, e.g. i = 2 gives two dots
				// and four spaces, so the text width stays fixed.
				for (int i = 0; i < 6 - this.i; i++) {
					text += " ";
				}

				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("text", text);
				message.setData(bundle);
				message.arg1 = 1;
				// TextView updates must happen on the main thread, so the text goes through the
				// handler with arg1 1.
				handler.sendMessage(message);

				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Cycles the dot count 1 through 6 and back to 1.
				this.i++;
				if (this.i > 6) {
					this.i = 1;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Ends the wait-text thread and any learning resends once the screen is gone.
		isWait = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow, enabled in onCreate, closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
		
	}

	@Override
	public void receiveMsg(Object message) {
		// Mina replies reach the same parser as broadcast and handler replies.
		doReceive(message.toString());
	}

	/**
	 * Set from the "mac" intent extra in onCreate and read by the click handlers and the learning
	 * thread.
	 */
	String mac = "";

	@Override
	public void initHongMiHeader() {
		TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(R.string.remotecontrol_info_panel));
		hongmi_header_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		// Any touch event, including the first down event, finishes the activity, and returning
		// true consumes it.
		hongmi_header_back.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		
		ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setVisibility(View.GONE);
	}
}
