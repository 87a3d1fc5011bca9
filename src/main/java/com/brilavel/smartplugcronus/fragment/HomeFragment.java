/*
 * Hosts the home screen, which holds two child fragments in one content frame: an index grid
 * (indexFragment) and a scene list (sceneFragment). The tab buttons swap them directly. A fling
 * swaps them behind a two-half 3D rotation. The top-right popup menu puts the showing child into
 * drag or delete mode and rewires the right nav button through a chain of listeners that ends back
 * at the default menu button. On resume a status request goes out on a background thread. Replies
 * arrive through receiveMsg or doReceive, are parsed as '%'-separated text, update device and
 * shortcut rows in FinalDb, and are followed by a refresh broadcast.
 */
package com.brilavel.smartplugcronus.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.IndexGridAdapter;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.customview.IndexGridView;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.RemoteControlDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.brilavel.smartplugcronus.util.BitmapUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.Util_Rotate3DAnimation;
import com.brilavel.smartplugcronus.util.XMPPUtil;
import com.brilavel.smartplugcronus.view.MenuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements GestureDetector.OnGestureListener, View.OnTouchListener,MinaListener, MinaResponseTimeOutListener, Handler.Callback{
	/**
	 * Static and reassigned in every initView call, so it always points at the view of the most
	 * recently created instance.
	 */
	public static ImageView menu_red_point;
	private GestureDetector mGestureDetector;

	private MenuActivity ma;

	private View rootView;

	private FrameLayout framelayout;

	private ImageButton navLeftBtn;
	private ImageButton navRightBtn;

	/**
	 * Static like sceneBtn; each tab button's listener restyles the other button, so both must be
	 * found in initView before either is clicked.
	 */
	public static Button indexBtn;

	public static Button sceneBtn;

	/**
	 * Built with this fragment as both message and timeout listener, and passed to the send in
	 * checkFriendsStatus.
	 */
	private MinaHandler minaHandler;

	private IndexFragment indexFragment;

	private SceneFragment sceneFragment;

	/**
	 * 0 means the index child is showing and 1 the scene child; the popup menu actions use it to
	 * choose which child to put into drag or delete mode.
	 */
	private int showingFragment = 0;

	private FragmentManager manager;

	private ImageButton msgBtn;

	/**
	 * Uses this fragment as its callback, but handleMessage returns false, so only the runnables
	 * posted by the tab buttons do any work here.
	 */
	private Handler handler;
	private TextView delTv;
	private TextView moveTv;
	/**
	 * Created in initPopWin; every right-button listener reads it, so initPopWin must run before
	 * the button can be clicked.
	 */
	private PopupWindow pop;

	private RelativeLayout deviceconfigure_mainbg;

	private RelativeLayout msgbg;

	private FrameLayout mainContentView;

	private FinalDb db;
	private RelativeLayout shadowlayer;

	/**
	 * The null check matters because shadowlayer is only assigned in onCreateView.
	 */
	public void showShadePopWindow() {
		if(shadowlayer !=null) shadowlayer.setVisibility(View.VISIBLE);
	}

	public void hideShadePopWindow() {
		if(shadowlayer !=null) shadowlayer.setVisibility(View.GONE);
	}

	public void initActionBar() {
	}

	
	/**
	 * Starts only the first half of the rotation, from 0 to 90 degrees; SwapViews replaces the
	 * fragment when that half ends. showingFragment is set at once, before the swap is committed.
	 */
	public void switchFragment(int showFragment) {
		if (showFragment == 0) {
			applyRotation(true, indexFragment, 0, 90);
			showingFragment = 0;
		} else {
			applyRotation(true, sceneFragment, 0, 90);
			showingFragment = 1;
		}
	}

	/**
	 * Uses the activity's fragment manager, not a child manager, so the frame is addressed by
	 * container id in the activity's fragment set.
	 */
	public void replaceFragment(Fragment frg, int resId) {
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(resId, frg);
		transaction.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The handler, activity, manager and both children are created before initView, because
		// initView's listeners use all of them.
		minaHandler = new MinaHandler(this, this);
		ma = (MenuActivity) getActivity();

		manager = ma.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		db = FinalDb.create(ma.getBaseContext());

		indexFragment = new IndexFragment();
		sceneFragment = new SceneFragment();

		rootView = inflater.inflate(R.layout.home_fragment, container, false);
		shadowlayer = (RelativeLayout) rootView.findViewById(R.id.shadowlayer);
		// Tapping the shade both hides the shade and closes the side menu.
		shadowlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				ma.closeMenu();
			}
		});
		// Must come after rootView is inflated, since initView looks up all its views in rootView.
		initView();
		initActionBar();

		// onTouch forwards events to this detector, which calls back onFling.
		mGestureDetector = new GestureDetector(getActivity(), this);

		framelayout = (FrameLayout) rootView
				.findViewById(R.id.fragment_content);
		// The transaction was opened before inflation but is committed only here; commit schedules
		// the add, which then targets the frame inside the returned rootView.
		transaction.add(R.id.fragment_content, indexFragment);
		transaction.commit();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void initBg() {
		
		deviceconfigure_mainbg = (RelativeLayout) rootView.findViewById(R.id.deviceconfigure_mainbg);
		
		// API 11 and below take the else branch, which decodes the half-size image and applies it
		// through the older setBackgroundDrawable call.
		if (Build.VERSION.SDK_INT > 11) {
			Bitmap bitmap = BitmapUtil.makeBitMap(getResources(), R.drawable.mainbg);
		} else {
			Bitmap bitmap = BitmapUtil.makeBitMap(getResources(), R.drawable.half_mainbg);
		    BitmapDrawable bd= new BitmapDrawable(getResources(), bitmap); 
		    deviceconfigure_mainbg.setBackgroundDrawable(bd);
		}
	}

	/**
	 * Restores the default menu icon and the show/hide popup listener after a drag or delete mode
	 * is left from outside the popup flow.
	 */
	private void resetRightBtn() {
		navRightBtn.setImageResource(R.drawable.home_nav_righticon);
		navRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				}else{
					DisplayMetrics dm = new DisplayMetrics();
					ma.getWindowManager().getDefaultDisplay().getMetrics(dm);
					// The cast applies to getDimension before the integer division, so with a 1080
					// px screen and a 300 px submenu width the x offset is 1080 - 150 = 930.
					int screenWidth = dm.widthPixels -  (int) getResources().getDimension(
											R.dimen.scene_control_submenu_width)/2;
					pop.showAsDropDown(navRightBtn,
							screenWidth,
							(int)getResources().getDimension(R.dimen.scene_index_submenu_y));
				}
			}
		});
	}

	/**
	 * Each of the two menu items puts the showing child into a mode and swaps the right button to
	 * a finish icon. That finish listener leaves the mode and installs the default popup listener
	 * again, so the button cycles through menu, finish and menu.
	 */
	private void initPopWin() {
		View popview = ma.getLayoutInflater().inflate(
				R.layout.home_righttop_menu, null);
		moveTv = (TextView) popview.findViewById(R.id.movetv);
		moveTv.setClickable(true);
		moveTv.setFocusable(true);
		moveTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first keeps the popup from staying open over the grid that is
				// entering the mode.
				if(pop.isShowing()){
					pop.dismiss();
				}
				if(showingFragment == 0){
					indexFragment.changeGridDragMode();
				}else{
					sceneFragment.changeGridDragMode();
				}
				navRightBtn.setImageResource(R.drawable.nav_right_finish_white);
				navRightBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(showingFragment == 0){
							indexFragment.changeGridDragMode();
						}else{
							sceneFragment.changeGridDragMode();
						}
						
						// The index grid's adapter is refreshed whichever child is showing, so its
						// items redraw in normal mode.
						IndexGridAdapter sga = (IndexGridAdapter) indexFragment.getIndexGridView().getAdapter();
						sga.notifyDataSetChanged();
						navRightBtn.setImageResource(R.drawable.home_nav_righticon);
						navRightBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (pop.isShowing()) {
									pop.dismiss();
								}else{
									DisplayMetrics dm = new DisplayMetrics();
									ma.getWindowManager().getDefaultDisplay().getMetrics(dm);
									int screenWidth = dm.widthPixels -  (int)getResources().getDimension(
															R.dimen.scene_control_submenu_width)/2;
									pop.showAsDropDown(navRightBtn, screenWidth,
											(int)getResources().getDimension(
													R.dimen.scene_index_submenu_y));
								}
							}
						});
					}
				});
			}
		});
		delTv = (TextView) popview.findViewById(R.id.deltv);
		delTv.setClickable(true);
		delTv.setFocusable(true);
		delTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pop.isShowing()){
					pop.dismiss();
				}
				if(showingFragment == 0){
					// The index child takes a flag here, while the scene child's call takes none
					// and returns a result.
					indexFragment.changeGridDeleteable(false);
				}else{
					sceneFragment.changeGridDeleteable();
				}
				navRightBtn.setImageResource(R.drawable.nav_right_finish_white);
				navRightBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(showingFragment == 0){
							indexFragment.changeGridDeleteable(false);
							navRightBtn.setImageResource(R.drawable.home_nav_righticon);
							navRightBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (pop.isShowing()) {
										pop.dismiss();
									}else{
										DisplayMetrics dm = new DisplayMetrics();
										ma.getWindowManager().getDefaultDisplay().getMetrics(dm);
										int screenWidth = dm.widthPixels -  (int)getResources().getDimension(
																R.dimen.scene_control_submenu_width)/2;
										pop.showAsDropDown(navRightBtn, screenWidth,
												(int)getResources().getDimension(
														R.dimen.scene_index_submenu_y));
									}
								}
							});
						}else{
							// The default button comes back only when the scene child reports
							// true; otherwise the finish listener stays, and the next tap calls
							// changeGridDeleteable again.
							boolean isOk = sceneFragment.changeGridDeleteable();
							if(isOk){
								navRightBtn.setImageResource(R.drawable.home_nav_righticon);
								navRightBtn.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (pop.isShowing()) {
											pop.dismiss();
										}else{
											DisplayMetrics dm = new DisplayMetrics();
											ma.getWindowManager().getDefaultDisplay().getMetrics(dm);
											int screenWidth = dm.widthPixels -  (int)getResources().getDimension(
																	R.dimen.scene_control_submenu_width)/2;
											pop.showAsDropDown(navRightBtn, screenWidth,
													(int)getResources().getDimension(
															R.dimen.scene_index_submenu_y));
										}
									}
								});
							}
						}
					}
				});
			}
		});
		// The last argument makes the window focusable, and with a background set and outside
		// touch enabled, a touch outside the popup dismisses it.
		pop = new PopupWindow(popview,
		        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	    pop.setBackgroundDrawable(new BitmapDrawable());
	    pop.setOutsideTouchable(true);
	    pop.setFocusable(true);
	}

	public void initView() {
		// Created first because both tab listeners post delayed work to it.
		handler = new Handler(this);
		initBg();
		initPopWin();
		navRightBtn = (ImageButton) rootView.findViewById(R.id.nav_right_icon);
		navRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				}else{
					DisplayMetrics dm = new DisplayMetrics();
					ma.getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenWidth = dm.widthPixels -  (int)getResources().getDimension(
															R.dimen.scene_control_submenu_width)/2;
					pop.showAsDropDown(navRightBtn,
							screenWidth,
							(int)getResources().getDimension(
									R.dimen.scene_index_submenu_y));
				}
			}
		});
		menu_red_point = (ImageView) rootView.findViewById(R.id.menu_red_point);
		navLeftBtn = (ImageButton) rootView.findViewById(R.id.nav_left_icon);
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ma.isMenuOpen()) {
					ma.openMenu(0);
				} else {
					ma.closeMenu();
				}
			}
		});

		indexBtn = (Button) rootView.findViewById(R.id.indexbtn);
		indexBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posted before the isAdded check, so 200 ms later the index grid leaves drag and
				// delete mode and the right button is reset, even if the click returns early.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(indexFragment.getIndexGridView().isDragable){
							indexFragment.changeGridDragMode();
						}
						if(indexFragment.getIndexGridView().isDeleteable()){
							indexFragment.changeGridDeleteable(true);
						}
						resetRightBtn();
					}
				}, 200);
				// getResources needs the fragment to be attached to its activity, so the click
				// does nothing further when it is not.
				if (!isAdded()) {
					return;
				}
				Button btn = (Button) v;
				btn.setTextColor(getResources().getColor(
						R.color.netconfigure_tabselected_color));
				btn.setBackgroundResource(R.drawable.home_top_leftbg);
				sceneBtn.setTextColor(getResources().getColor(
						android.R.color.white));
				sceneBtn.setBackgroundResource(R.drawable.home_top_rightboard);
				replaceFragment(indexFragment, R.id.fragment_content);
				// Set after the replace is only scheduled, so popup actions target the new child
				// from this point on.
				showingFragment = 0;
			}
		});

		sceneBtn = (Button) rootView.findViewById(R.id.scenebtn);
		sceneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same 200 ms reset as the index tab; it always acts on the index grid, even
				// though the scene child is being shown.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(indexFragment.getIndexGridView().isDragable){
							indexFragment.changeGridDragMode();
						}
						if(indexFragment.getIndexGridView().isDeleteable()){
							indexFragment.changeGridDeleteable(true);
						}
						resetRightBtn();
					}
				}, 200);
				Button btn = (Button) v;
				if (!isAdded()) {
					return;
				}
				btn.setTextColor(getResources().getColor(
						R.color.netconfigure_tabselected_color));
				indexBtn.setTextColor(getResources().getColor(
						android.R.color.white));
				btn.setBackgroundResource(R.drawable.home_top_rightbg);
				indexBtn.setBackgroundResource(R.drawable.home_top_leftboard);
				replaceFragment(sceneFragment, R.id.fragment_content);
				showingFragment = 1;
			}
		});
	}

	/**
	 * Puts indexFragment back into the content frame through the activity's manager, with no
	 * animation and without changing showingFragment.
	 */
	private void ReplaceFragmentMethod() {
		FragmentTransaction tration = getActivity().getSupportFragmentManager()
				.beginTransaction();
		tration.replace(R.id.fragment_content, indexFragment);
		tration.commit();
	}

	/**
  	 * 
  	 * 旋转效果<br/>
  	 * ---------<br/>
  	 *
  	 * @param start 开始角度
  	 * @param end 结束角度
  	 */
	public void applyRotation(boolean zheng, Fragment fragment, float start,
			float end) {
		// Taken from the frame's current size, so both are 0 if the frame has not been laid out
		// yet.
		final float centerX = framelayout.getWidth() / 2.0f;
		final float centerY = framelayout.getHeight() / 2.0f;
		// The last argument is true for this outgoing half, and the second half passes false; 310
		// is the depth given to both halves.
		Util_Rotate3DAnimation rotation = new Util_Rotate3DAnimation(start, end,
				centerX, centerY, 310.0f, true);

		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());

		// zheng is carried through to SwapViews, where it picks whether the second half starts at
		// -90 or 90 degrees.
		rotation.setAnimationListener(new DisplayNextView(zheng, fragment));
		framelayout.startAnimation(rotation);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Every fling toggles the side menu first. It then switches fragments only when the horizontal
	 * travel is over 50 px: from x=100 to x=200 shows the index child, from 200 to 100 shows the
	 * scene child, and 100 to 130 switches nothing.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		MenuActivity ma = (MenuActivity) getActivity();
		boolean isOpened = ma.isMenuOpen();
		if (isOpened) {
			ma.closeMenu();
		} else {
			ma.openMenu(0);
		}

		if (e2.getX() > e1.getX() + 50) {
			// left to right
			switchFragment(0);
		}
		if (e1.getX() > e2.getX() + 50) {
			// right to left
			switchFragment(1);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// All gesture handling goes through the detector, and its result decides whether the touch
		// is consumed.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Posting the swap onto the frame's queue runs it after this animation callback has returned,
	 * rather than inside it.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final boolean mPosition;
		private final Fragment mfragment;

		private DisplayNextView(boolean position, Fragment fragment) {
			mPosition = position;
			mfragment = fragment;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			framelayout.post(new SwapViews(mPosition, mfragment));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		private final boolean mPosition;
		private final Fragment mfragment;

		public SwapViews(boolean position, Fragment fragment) {
			mPosition = position;
			mfragment = fragment;
		}

		/**
		 * Replaces the content with the target fragment, then plays the incoming half from plus or
		 * minus 90 back to 0 with deceleration, so a full switch lasts 500 + 500 ms.
		 */
		public void run() {
			final float centerX = framelayout.getWidth() / 2.0f;
			final float centerY = framelayout.getHeight() / 2.0f;
			Util_Rotate3DAnimation rotation;
			FragmentTransaction tration = getActivity()
					.getSupportFragmentManager().beginTransaction();
			tration.replace(R.id.fragment_content, mfragment);

			if (mPosition) {
				rotation = new Util_Rotate3DAnimation(-90, 0, centerX, centerY,
						310.0f, false);
			} else {
				rotation = new Util_Rotate3DAnimation(90, 0, centerX, centerY,
						310.0f, false);
			}
			// Commit only schedules the replacement, so the new child appears while the incoming
			// rotation is already running.
			tration.commit();

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			framelayout.startAnimation(rotation);
		}
	}

	@Override
	public void onResume() {
		// The status request is sent first, then any drag or delete mode left on the index grid is
		// cleared.
		checkFriendsStatus();
		if(indexFragment!=null){
			// The grid can be null before the index child has created its view, hence the repeated
			// null checks.
			if (indexFragment.getIndexGridView() != null) {
				indexFragment.getIndexGridView().stopShake();
			}
			if (indexFragment.getIndexGridView()!=null && indexFragment.getIndexGridView().isDragable) {
				indexFragment.changeGridDragMode();
				resetRightBtn();
			}
			if(indexFragment.getIndexGridView() !=null && indexFragment.getIndexGridView().isDeleteable()){
				indexFragment.changeGridDeleteable(true);
				resetRightBtn();
			}
		}
		super.onResume();
	}

	public void checkFriendsStatus() {
		new Thread() {
			@Override
			public void run() {
				// Colons become hyphens and letters lower case under a fixed English locale, so
				// "AA:BB:0C" gives "aa-bb-0c" whatever the device locale is.
				final String phoneMac = NetUtil.getMacAddress(ma.getBaseContext()).replaceAll(":", "-").toLowerCase(
						Locale.ENGLISH);
				final String deviceJID = "xx@getFriendsStatus.plugservice.example";
				// Fields are '%'-separated, the same separator the reply handlers split on.
				final String msg = "wan_phone%"+phoneMac+"%nopassword%getfriend%freq";
				// Runs on this background thread rather than the main thread because it sends a
				// message.
				XMPPUtil.getInstance(ma).sendEncodeMessage(deviceJID, msg,getActivity(),null,null,null,"getFriendsStatus", minaHandler);
				// Thread.run with no Runnable target does nothing, so this call has no effect.
				super.run();
			}
		}.start();
	}

	@Override
	public void doReceive(Intent intent) {
		// The message text is read from the "msgBody" extra; a null body is ignored by
		// doReceiveData.
		String body = intent.getStringExtra("msgBody");
		doReceiveData(body);
	}


	public void refreshGrid(){
		indexFragment.refreshGrid();
	}

	@Override
	public void showSwitch(DeviceModel dm) {
		indexFragment.showSwitch(dm);
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
		
	}

	private void doReceiveData(String body) {
		// Dispatches on the body's ending, and a body matching none of the three endings is
		// ignored.
		if(body!=null && body.endsWith("friend_ack")){
			dealFriendsData(body);
		}else if(body!=null && body.endsWith("rack")){
			dealDeviceData(body);
		}else if(body!=null && body.endsWith("getUserIp_ack")){
			Toast.makeText(getActivity(), body, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理插座传递到手机的数据
	 * @param body
	 */
	private void dealDeviceData(String body){
		// Field 1 is the plug MAC and field 3 its state. For example "x%aa-bb%y%open%rack" sets
		// aa-bb online and open, "offline" sets it offline and keeps its old status, and any other
		// state counts as online and closed.
		String[] result = body.split("%");
		if(result.length>=4){
			String plugMac = result[1];
			DeviceModel deviceModel = DeviceDao.getDeviceByMac(getActivity(), plugMac);
			if(deviceModel!=null){
				String status = result[3];
				if(status.equals("offline")){
					deviceModel.setIsOnline(0);
				}else if (status.equals("open")){
					deviceModel.setIsOnline(1);
					deviceModel.setStatus("open");
				}else{
					deviceModel.setIsOnline(1);
					deviceModel.setStatus("closed");
				}
				db.update(deviceModel);
				// The device's shortcut mirrors only the online flag; its on/off state is not
				// touched here.
				ShortCutModel shortCutModel = ShortcutDao.getShortcutByDeviceid(getActivity(), deviceModel.getId());
				if(shortCutModel!=null){
					shortCutModel.setIsOnline(deviceModel.getIsOnline());
					db.update(shortCutModel);
				}
			}
		}
	}

	/**
	 * 处理好友返回的数据
	 * @param body
	 */
	private void dealFriendsData(String body) {
		String[] result = body.split("%");
		if(result.length>=4){
			// Field 3 holds '#'-separated entries of the form mac&status&plugin&plugin.
			// "aa&online&ir_module&&rt_module" maps aa to "online" and to [ir_module, rt_module]:
			// empty plugin names and blank entries are skipped, and a repeated MAC keeps its last
			// entry.
			String[] status = result[3].split("#");
			Map<String,Object> map = new HashMap<String,Object>();
			Map<String,List<String>> map2 = new HashMap<String,List<String>>();
			for (String s : status) {
				if(!s.trim().equals("")){
					String[] ss = s.split("&");

					map.put(ss[0], ss[1]);
					List<String> list = new ArrayList<String>();
					if(ss.length > 2){
						for(int i = 2; i < ss.length; i++){
							if(!ss[i].equals(""))
							list.add(ss[i]);
						}
					}

					map2.put(ss[0], list);
				}
			}
			List<ShortCutModel> deviceList = ShortcutDao.getShortDeviceList(getActivity());
			List<RemoteControlModel> remoteControlList = RemoteControlDao.getAll(getActivity());

			String showRemoteString = "";
			String hideRemoteString = "";
			// Only stored shortcuts whose device MAC appears in the reply are updated; the rest
			// stay as they are.
			for (ShortCutModel deviceModel : deviceList) {
				if(map.containsKey(deviceModel.getDeviceMac())){
					String devicePlugStatus = map.get(deviceModel.getDeviceMac()).toString();
					List<String> list1 = map2.get(deviceModel.getDeviceMac());
					//禁用插件
					List<String> list2 = getOffList(list1);
					List<String> shortcutList = ShortcutDao.getShortList(getActivity(), deviceModel.getDeviceMac());
					//判断插件是否有变化
					if (isChange(list1, shortcutList)) {
						for (String string : list1) {
							if(!shortcutList.contains(string)){
								ShortCutModel model = new ShortCutModel();
								// The current shortcut count becomes the order number, so with 5
								// shortcuts stored the new one gets 5 and is placed after them.
								int orderNo = ShortcutDao.getShortcutCount(ma);
								model.setOrderNo(orderNo);
								model.setIsOn("closed");
								model.setIsOnline(1);
								model.setRelatedid(0);
								model.setShortcutType(string);
								model.setPluginMac("");
								model.setDeviceMac(deviceModel.getDeviceMac());
								// The name prefix picks the title, icon and plugin type; a name
								// with none of these prefixes is saved without them.
								if (string.startsWith("rt_")) {
									model.setTitle(getResources().getString(R.string.rt_module));
									model.setIcon(R.drawable.home_human_icon);
									model.setPluginType("rt_");
								} else if (string.startsWith("ir_")) {
									model.setTitle(getResources().getString(R.string.ir_module));
									model.setIcon(R.drawable.home_remotecontrol_icon);
									model.setPluginType("ir_");
								} else if (string.startsWith("rf_")) {
									model.setTitle(getResources().getString(R.string.rf_module));
									model.setIcon(R.drawable.home_rfid_icon);
									model.setPluginType("rf_");
								}else if (string.startsWith("tp_")) {
									model.setTitle(getResources().getString(R.string.tp_module));
									model.setIcon(R.drawable.home_env_icon);
									model.setPluginType("tp_");
								}else if (string.startsWith("vd_")) {
									model.setTitle(getResources().getString(R.string.vd_module));
									model.setIcon(R.drawable.vd_module);
									model.setPluginType("vd_");
								}
								model.setDeviceTitle(deviceModel.getTitle());
								ShortcutDao.saveShortcut(getActivity(), model);
								// ir_module is matched to remote controls on port 3031 and
								// rf_module to port 3035; their ids are collected as text such as
								// "12,15," for showRemoteControl.
								if(string.equals("ir_module") || string.equals("rf_module")){
									int type = 3031;
									if(string.equals("rf_module")){
										type = 3035;
									}
									for (RemoteControlModel controlModel : remoteControlList) {
										if(controlModel.getMac().equals(deviceModel.getDeviceMac()) && controlModel.getPort() == type){
											showRemoteString+=controlModel.getId()+",";
										}
									}
								}
							}
						}

						// Only names from the fixed list in getOffList can be removed, and only
						// when a shortcut for them exists.
						for (String string : list2) {
							if (shortcutList.contains(string)) {
								ShortcutDao.deleteShortcutByPluginName(getActivity(),
										deviceModel.getDeviceMac(), string);
								if(string.equals("ir_module") || string.equals("rf_module")){
									int type = 3031;
									if(string.equals("rf_module")){
										type = 3035;
									}
									for (RemoteControlModel controlModel : remoteControlList) {
										if(controlModel.getMac().equals(deviceModel.getDeviceMac()) && controlModel.getPort() == type){
											hideRemoteString+=controlModel.getId()+",";
										}
									}
								}
							}
						}
					}
					if(devicePlugStatus.equals("offline")){
						deviceModel.setIsOnline(0);
					}else{
						deviceModel.setIsOnline(1);
					}
					// Updates the shortcut row itself, since deviceModel here is a ShortCutModel.
					db.update(deviceModel);
				}
			}
			// These are called after every device has been processed, even when an ID string is
			// empty. The broadcast then tells listeners to reload their plug views.
			ShortcutDao.showRemoteControl(getActivity(), showRemoteString);
			ShortcutDao.hideRemoteControl(getActivity(), hideRemoteString);
			Intent intent = new Intent();
			intent.putExtra("msgBody", "refreshPlug");
			intent.setAction("norvoro.basebroadcast");
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Returns the known module names missing from list1, in a fixed order: [ir_module] gives
	 * [rt_module, rf_module, tp_module, vd_module].
	 */
	public List<String> getOffList(List<String> list1) {
		List<String> allList = new ArrayList<String>();
		allList.add("rt_module");
		allList.add("rf_module");
		allList.add("ir_module");
		allList.add("tp_module");
		allList.add("vd_module");
		List<String> list2 = new ArrayList<String>();
		for (String string : allList) {
			if(!list1.contains(string)){
				list2.add(string);
			}
		}
		return list2;
	}

	/**
	 * Compares the lists as sets in both directions, so order and duplicates are ignored: [a, a]
	 * and [a] count as unchanged, while [a] and [a, b] count as changed.
	 */
	public boolean isChange(List<String> list1, List<String> list2) {
		for (String string : list1) {
			if(!list2.contains(string)){
				return true;
			}
		}
		for (String string : list2) {
			if(!list1.contains(string)){
				return true;
			}
		}
		return false;
	}

	@Override
	public void receiveMsg(Object obj) {
		// Shares the body parsing with doReceive through doReceiveData.
		doReceiveData(obj.toString());
	}

	public IndexGridView getIndexGridView(){
		// Delegates to the index child, so it returns null in the same cases onResume guards
		// against.
		return indexFragment.getIndexGridView();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
