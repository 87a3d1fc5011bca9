/*
 * Shows the stored scenes as a drag-sortable list and lets the user run, delete, rename, reorder
 * and share them. The static loadData turns database scene and linkage rows into the shared
 * dataSourceList that the adapter displays. onResume and every delete path call loadData again and
 * then notify the adapter. Running a scene hands its detail rows to SceneThread, which sends each
 * device command in turn and blocks on a lock condition until handleMessage, on the handler's
 * thread, records the step's ack or timeout and signals it. Deleting a linked scene first sends an
 * unset command and removes the local rows only when the linkage ack arrives as message 22.
 */
package com.brilavel.smartknorns.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.SceneDetailNewActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.adapter.SceneListAdapter;
import com.brilavel.smartknorns.base.SuperBaseFragment;
import com.brilavel.smartknorns.commonutil.Base64;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.GetAdvertisementThread;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.ImageUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LoadUserImage;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SuperProgressDialog.OnTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DoorbellSoundDao;
import com.brilavel.smartknorns.database.dao.HealthpotDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.LinkageDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DoorbellSoundModel;
import com.brilavel.smartknorns.database.model.HealthpotModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneImage;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.database.model.SceneRecordModel;
import com.brilavel.smartknorns.event.BadgeEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.config.OPPTZControl;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own Handler callback, Mina listener, timeout listener and click listener, so the
 * handler built in onCreateView is the one place where worker threads, event-bus messages and
 * network replies hand results back.
 */
public class HomeSceneFragment extends SuperBaseFragment implements OnGestureListener,Callback, MinaListener, MinaResponseTimeOutListener,OnClickListener{
	/**
	 * Static so the static loadData can reach it; it is set from getActivity() in each
	 * onCreateView, so loadData must not run before the first onCreateView.
	 */
	private static Context sceneContext;
	/**
	 * The shared list the adapter is built on. loadData clears and refills this same instance
	 * rather than replacing it, so the adapter keeps its reference. Each map holds one scene's row
	 * values, such as scene_id, scene_title, dotype and isDo.
	 */
	public static ArrayList<HashMap<String, Object>> dataSourceList=new ArrayList<HashMap<String,Object>>();
	/**
	 * Static for the same reason as sceneContext, and recreated in each onCreateView.
	 */
	private static FinalDb database;
	
	/**
	 * True between onStart and onStop; XmppConnectionEvent drops events while it is false.
	 */
	private boolean isFragmengOpen;
	/**
	 * Checked between codes in sendRemoteControl to abandon the remaining codes and mark the step
	 * failed; SceneThread resets it to false when a run ends.
	 */
	private boolean iscancel=false;
	/**
	 * The scene step SceneThread is running now. It is written on that worker thread and read
	 * under the lock by handleMessage cases 111, 112 and 511 to record the step's outcome.
	 */
	private SceneDetailModel currentDetailModel;
	/**
	 * lock and condition form the handshake between SceneThread and handleMessage. The thread
	 * waits on condition while holding lock, and the handler takes the same lock to update the
	 * step and call signalAll.
	 */
	private Lock lock;
	private Condition condition;
	private SceneListAdapter sceneListAdapter;
	/**
	 * Id, as text, of the scene last chosen for deletion or sharing; handleMessage case 22 parses
	 * it to choose the rows to remove.
	 */
	private String sceneId;
	private ImageView scene_sm,scene_sm_close;
	private static ImageView noscene;
	/**
	 * True while the list is in reorder mode. Item clicks and long clicks are ignored, and drops
	 * are applied only while it is set.
	 */
	public boolean isMoveClick;	
	/**
	 * Progress dialog shared by execute, delete and share; whichever reply arrives dismisses it.
	 */
	private SuperProgressDialog myDialog;
	public DragSortListView scene_list;
	public LayoutInflater layoutin;
	private ImageButton home_scene_recommend_close;
	private static RelativeLayout scene_recommend;
	private ImageView home_scene_recommend_condition_img;
	public HomeMySceneFragment homeMySceneFragment;
	/**
	 * Built in onCreateView with this fragment as callback, so every message that worker threads
	 * post lands in handleMessage on the thread that created the handler.
	 */
	private Handler handler;
	private MinaHandler minaHandler;
	/**
	 * Scratch value reused by loadData for each scene. It is reset to "manually" at the start of
	 * each scene, before the linkage checks overwrite it.
	 */
	private static String dotype;

	@Override
	public void onStart() {
		// Set before super.onStart so that events arriving as the fragment starts are no longer
		// dropped.
		isFragmengOpen=true;
		super.onStart();
	}
	
	/**
	 * Parent fragment that changeFragment forwards to after a successful share; it must be set
	 * before a share reply arrives.
	 */
	public void setFragment(HomeMySceneFragment homeMySceneFragment){
		this.homeMySceneFragment=homeMySceneFragment;
	}
	
	@Override
	public void onStop() {
		isFragmengOpen=false;
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		layoutin=inflater;
		database=FinalDb.create(getActivity());
		// The lock and condition are recreated with each view. handleMessage and a running
		// SceneThread must use the same pair for a waiting step to be woken.
		lock=new ReentrantLock();
		condition=lock.newCondition();
		// Registers the method named XmppConnectionEvent as the subscriber for XmppConnectionEvent
		// posts; onDestroyView unregisters it.
		EventBus.getDefault().register(this, "XmppConnectionEvent", XmppConnectionEvent.class);
		new GestureDetector(getActivity(), this);
		handler = new Handler(this);
		// MinaHandler receives this fragment as both message listener and timeout listener, so
		// replies to commands sent with it reach receiveMsg.
		minaHandler = new MinaHandler(this, this);
		sceneContext=getActivity();
		// The inflated view is kept across view recreations. initView and the header setup run
		// only the first time, so the listeners and the adapter are wired once.
		if(rootView==null){
			rootView=inflater.inflate(R.layout.scene_list, container,false);
			initView();
			initCommonHeader();
		}
		// 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		Button days=(Button)rootView.findViewById(R.id.day_tab);
		// The day tab gets a listener with an empty body, so a tap on it does nothing here.
		days.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		LocalInfoUtil.getBooleanValueFromSP(sceneContext, "sceneSm", "isSceneSmShow");
		// The hint image and its close button are hidden whatever the stored sceneSm flag holds.
		scene_sm.setVisibility(View.GONE);
		scene_sm_close.setVisibility(View.GONE);
		return rootView;
	}
	public void changeFragment() {
		homeMySceneFragment.changeFragment();
	}
	/**
	 * Event-bus subscriber that acts only while the fragment is started. It forwards ack strings
	 * ending in rack, lack, uack or humiack to the handler as what 111, which wakes a SceneThread
	 * step waiting on the condition.
	 */
	public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent){
		if(xmppConnectionEvent.msg!=null){
			
			if(!isFragmengOpen){
				return;
			}
			String msg=xmppConnectionEvent.msg;
			LogUtil.logMsg(getActivity(), "addcj=== event\u3000= "+msg);
			
			// Only these suffixes are forwarded; messages with other endings are logged and go no
			// further.
			if(msg.endsWith("rack")||msg.endsWith("lack")||msg.endsWith("uack")||msg.endsWith("humiack")){
				Message message=Message.obtain();
				message.what=111;
				message.obj=msg;
				handler.sendMessage(message);
			}
		}
		
	}
	
	/**
	 * Runs once per cached root view. It finds the widgets, decides whether the recommendation
	 * banner shows, fills dataSourceList through loadData, then attaches the adapter and the list
	 * listeners.
	 */
	private void initView() {
		scene_sm=(ImageView)rootView.findViewById(R.id.scene_sm);
		scene_sm.setVisibility(View.VISIBLE);
		scene_sm.setOnClickListener(this);
		scene_sm_close=(ImageView)rootView.findViewById(R.id.scene_sm_close);
		scene_sm_close.setVisibility(View.VISIBLE);
		scene_sm_close.setOnClickListener(this);
		scene_list=(DragSortListView)rootView.findViewById(R.id.scene_list);
		noscene=(ImageView)rootView.findViewById(R.id.noscene);
		home_scene_recommend_condition_img=(ImageView)rootView.findViewById(R.id.home_scene_recommend_condition_img);
		scene_recommend=(RelativeLayout)rootView.findViewById(R.id.scene_recommend);
		home_scene_recommend_close=(ImageButton)rootView.findViewById(R.id.home_scene_recommend_close);
		
		// The banner shows when the stored flag is set, and in that case the empty-list image
		// stays hidden even if there are no scenes.
		boolean is_show_recommend_scene=LocalInfoUtil.getBooleanValueFromSP(sceneContext, "konke_ad", "is_show_recommend_scene");
		if(is_show_recommend_scene){
			scene_recommend.setVisibility(View.VISIBLE);
			noscene.setVisibility(View.GONE);
			String url=LocalInfoUtil.getValueFromSP(sceneContext, "konke_ad", "url_recommend_scene_img");
			// The same code 2574387 is passed to getImage and checked in handleMessage, so only
			// the reply tagged with it is treated as the banner bitmap.
			new GetAdvertisementThread().getImage(url, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==2574387){
						Bitmap bitmap=(Bitmap)msg.obj;
						scene_recommend.setVisibility(View.VISIBLE);
						BitmapDrawable drawable=new BitmapDrawable(bitmap);
						double height=bitmap.getHeight();
						double width=bitmap.getWidth();
						// Scales the banner to the full screen width while keeping the image's
						// aspect ratio. For a 600 by 300 bitmap on a 1080 px wide screen, 300/600
						// = 0.5 gives a height of 540 px.
						double height_width=height/width;
						double screenWidth=ScreenUtil.getScreenWidth(getActivity());
						double screenHeight=height_width*screenWidth;
						int intHeight=(int)screenHeight;
						scene_recommend.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(getActivity()),intHeight));
						scene_recommend.setBackground(drawable);
						noscene.setVisibility(View.GONE);
					}
				}
			}, sceneContext.getResources().getString(R.string.file_recommend_scene), 2574387);
		}else{
			scene_recommend.setVisibility(View.GONE);
		}
		// loadData must run before the adapter is built, because it fills the list the adapter is
		// given.
		loadData();
		scene_list.setDropListener(onDrop);
		sceneListAdapter=new SceneListAdapter(sceneContext, dataSourceList, this);
		scene_list.setAdapter(sceneListAdapter);
		// Dragging is enabled here, but onResume turns it off again; only doMoveScene turns it
		// back on.
		scene_list.setDragEnabled(true);
		scene_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// In reorder mode a tap belongs to the drag, so no detail screen opens.
				if(isMoveClick){
					return;
				}
				// The scene id and trigger kind are read from text views inside the row, so the
				// row layout must carry scene_id and dotype. Both are passed to the detail screen
				// as an update request.
				TextView scene_id=(TextView)view.findViewById(R.id.scene_id);
				TextView dotype=(TextView)view.findViewById(R.id.dotype);
				Bundle bundle=new Bundle();
				bundle.putString("sceneId", ""+scene_id.getText());
				bundle.putString("type", "update");
				bundle.putString("dotype", ""+dotype.getText());
				Intent intent=new Intent(sceneContext,SceneDetailNewActivity.class);
				intent.putExtras(bundle);
				sceneContext.startActivity(intent);
			}
		});
		
		scene_list.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position,long arg3) {
				if(isMoveClick){
					return true;
				}
	            // Remembers which entry of the choice list is selected. The positive button reads
	            // it, and indices 0 to 4 follow the order of the items array below.
	            final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
	            DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(chooseListener.getWhich()==0){
							String id=""+((TextView)view.findViewById(R.id.scene_id)).getText();
							int sceneId=Integer.parseInt(id);
							SceneModel model=SceneDao.getSceneById(getActivity(), sceneId);
							// Status 5 scenes are never run from here; the user gets a toast
							// instead.
							if(model.getStatus()==5){
								Toast.makeText(
										getActivity(),
										getActivity().getResources().getString(R.string.activate_execute_1510),
										Toast.LENGTH_SHORT).show();
								return;
							}
							doScene(sceneId);
						}else if(chooseListener.getWhich()==1){
							doRename(view);
						}else if(chooseListener.getWhich()==2){
							doDeleteScene(view);
							// The user_date_update flag is cleared right after the delete starts,
							// before any ack for a linked scene has arrived.
							LocalInfoUtil.saveValue(sceneContext, "user_date_update", "user_date_update", false);
						}else if(chooseListener.getWhich()==3){
							doMoveScene();
						}else if(chooseListener.getWhich()==4){
							TextView scene_id=(TextView)view.findViewById(R.id.scene_id);
							doShareScene(""+scene_id.getText());
						}
					}
	            };
	            String[] items=new String[]{
	            		getActivity().getResources().getString(R.string.performed_manually_231),
	            		getActivity().getResources().getString(R.string.updatetitle),
	            		getActivity().getResources().getString(R.string.delete_scene_1511),
	            		getActivity().getResources().getString(R.string.mobile_scene_1512),
	            		getActivity().getResources().getString(R.string.share),};
	            LinkageUtil.getBuilder(sceneContext, getActivity().getResources().getString(R.string.select_operation_1513), items, btnListener,chooseListener);
				return true;
			}

		});
		// Tapping the banner opens the stored web address if there is one, saves the current
		// red-point marker as seen and posts a sticky scene_off badge event.
		scene_recommend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url=LocalInfoUtil.getValueFromSP(sceneContext, "konke_ad", "url_recommend_scene");
				if(url!=null){
					DataUtil.openWeb(sceneContext, url);
				}
				String new_recommend_point=LocalInfoUtil.getValueFromSP(sceneContext, "konke_ad", "new_scene_red_point");
				LocalInfoUtil.saveValue(sceneContext, "konke_ad", "save_scene_red_point", new_recommend_point);
				EventBus.getDefault().postSticky(new BadgeEvent("scene_off"));
			}
		});
		// Closing the banner stores its current marker as cancelled and turns the show flag off
		// for later launches. When the scene table is empty, it brings back the empty-list image
		// that the banner had hidden.
		home_scene_recommend_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scene_recommend.setVisibility(View.GONE);
				String new_recommend_point=LocalInfoUtil.getValueFromSP(sceneContext, "konke_ad", "new_scene");
				LocalInfoUtil.saveValue(sceneContext, "konke_ad", "save_cancel_scene", new_recommend_point);
				LocalInfoUtil.saveValue(sceneContext, "konke_ad", "is_show_recommend_scene", false);
				EventBus.getDefault().postSticky(new BadgeEvent("scene_off"));
				List<SceneModel> scenelist=SceneDao.getAllScene(sceneContext);
				// A null list leaves the image hidden; only an empty, non-null list shows it.
				if(scenelist!=null && scenelist.size()==0){
					noscene.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Each return to the screen leaves reorder mode and rebuilds the list from the database, so
	 * changes made in the detail or rename screens appear.
	 */
	@Override
	public void onResume() {
		isMoveClick=false;
		scene_list.setDragEnabled(false);
		this.loadData();
		sceneListAdapter.notifyDataSetChanged();
		super.onResume();
	}
	/**
	 * Rebuilds dataSourceList from the scene table, one map per scene, in the order SceneDao
	 * returns them. It reads the static view and database fields, so it depends on onCreateView
	 * and initView having run. The empty-list image shows only when there are no scenes and the
	 * banner is not visible.
	 */
	public static void loadData() {
		if(dataSourceList!=null){
			dataSourceList.clear();
		}
		List<SceneModel> sceneModels = SceneDao.getAllScene(sceneContext);
		// getAllScene must return a list rather than null, because its size is read directly.
		if(sceneModels.size()==0 && scene_recommend.getVisibility()!=View.VISIBLE){
			noscene.setVisibility(View.VISIBLE);
		}else{
			noscene.setVisibility(View.GONE);
		}
		for(SceneModel sceneModel:sceneModels){
			dotype="manually";
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			sceneModel.getSceneImage();
			String faceimage=LocalInfoUtil.getValueFromSP(sceneContext, "userface", "faceimage");
			
			String scene_userid;
			// A null owner id counts as empty, and a scene with an empty owner is treated as the
			// current user's own scene.
			if(sceneModel.getUserid()==null){
				scene_userid="";
			}else{
				scene_userid=sceneModel.getUserid();
			}
			String userid=LocalInfoUtil.getValueFromSP(sceneContext, "userinfo", "userid");
			// A scene owned by another user takes its avatar and name from the cached SceneImage
			// row for that owner. When no row is cached, a default icon and the anonymous name are
			// used, and LoadUserImage is started for that user so a later reload can find the row.
			if(!scene_userid.equals("") && !scene_userid.equals(userid)){
				List<SceneImage> scene_user_list=database.findAllByWhere(SceneImage.class, "userid='"+scene_userid+"'");
				if(scene_user_list!=null && scene_user_list.size()>0){
					try {
						// The cached image is stored as Base64 text. If decoding fails, the row
						// keeps only the anonymous name and gets no item_image.
						byte[] byteiImg= Base64Util.decode(scene_user_list.get(0).getData());
						map.put("item_image", ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeByteArray(byteiImg, 0, byteiImg.length)));// 图片;
						map.put("username", scene_user_list.get(0).getUsername());
					} catch (Exception e) {
						e.printStackTrace();
						map.put("username", "匿名");
					}
				}else{
					map.put("item_image", ((BitmapDrawable)sceneContext.getResources().getDrawable(R.drawable.photo_icon_big)).getBitmap());
					map.put("username", "匿名");
					new LoadUserImage(sceneContext, scene_userid).start();
				}
			}else{
				// The user's own scenes show the current user's nickname. If a face image path is
				// stored, that file is shown as a rounded bitmap; an empty path falls back to the
				// default icon.
				map.put("username", UserDao.getUserByUserId(sceneContext, userid).getNickname());
				if(!faceimage.equals("")){
					try {
						Bitmap bitmap = ImageUtil.getRoundedCornerBitmap(BitmapFactory.decodeFile(faceimage));
						map.put("item_image", bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					map.put("item_image", ((BitmapDrawable)sceneContext.getResources().getDrawable(R.drawable.photo_icon_big)).getBitmap());
				}
			}
			// A null share id or canShare is stored as an empty string, so these keys never hold
			// null.
			map.put("scene_shareid", ""+(sceneModel.getShareSceneId()==null?"":sceneModel.getShareSceneId()));
			map.put("scene_status", ""+sceneModel.getStatus());
			map.put("canShare", ""+(sceneModel.getCanShare()==null?"":sceneModel.getCanShare()));
			map.put("scene_title", (sceneModel.getSceneName()).trim());
			 map.put("scene_id", sceneModel.getId());
			
			map.put("userid", scene_userid);
			map.put("createDate", sceneModel.getAddtime());
			// Each linkage check below overwrites the title, the image and dotype when its kind is
			// present. When a scene has more than one kind, the last matching check wins, so a
			// scene with body and timer entries ends up as timer.
			String linkage_title="";
			
			List<LinkageDetailModel> list=LinkageDetailDao.getLinkageBySearch(sceneContext, " linkageId='"+sceneModel.getId()+"'");
			if(!LinkageUtil.isBodyNull(list)){
				linkage_title=sceneContext.getResources().getString(R.string.rt_module);
				map.put("linkage_img", R.drawable.linkage_set_body);
				dotype="body";
			}
			if(!LinkageUtil.isHumNull(list)){
				linkage_title=sceneContext.getResources().getString(R.string.humidity_1514);
				map.put("linkage_img", R.drawable.linkage_set_hum);
				dotype="hum";
			}
			if(!LinkageUtil.isLumNull(list)){
				linkage_title=sceneContext.getResources().getString(R.string.light_1515);
				map.put("linkage_img", R.drawable.linkage_set_lum);
				dotype="lum";
			}
			if(!LinkageUtil.isTempNull(list)){
				linkage_title=sceneContext.getResources().getString(R.string.temperature_1516);
				map.put("linkage_img", R.drawable.linkage_set_temp);
				dotype="temp";
			}
			if(!LinkageUtil.isTimerPointNull(list)){
				linkage_title=sceneContext.getResources().getString(R.string.timerlist_title_back);
				map.put("linkage_img", R.drawable.linkage_set_clock);
				dotype="timer";
			}
			if(!LinkageUtil.isMagnetometerNull(list)){
				linkage_title=sceneContext.getResources().getString(R.string.magnetometer);
				map.put("linkage_img", R.drawable.linkage_set_mc);
				dotype="magnetometer";
			}
			if(!LinkageUtil.isDeviceStateNull(list)){
				linkage_title=sceneContext.getResources().getString(R.string.device_linkage_229);
				map.put("linkage_img", R.drawable.linkage_set_device);
				dotype="deviceState";
			}
			if(!LinkageUtil.isDoorBellNull(list)){
				linkage_title=sceneContext.getResources().getString(R.string.magic_control);
				map.put("linkage_img", R.drawable.linkage_set_rf);
				dotype="rf";
			}
			if(!LinkageUtil.isPlcNull(list)){
				linkage_title=sceneContext.getResources().getString(R.string.homeplug_1334);
				map.put("linkage_img", R.drawable.linkage_set_plc);
				dotype="plc";
			}
			if(!LinkageUtil.isDoorbellNodeNull(list)){
				linkage_title=sceneContext.getResources().getString(R.string.doorbell_name);
				map.put("linkage_img", R.drawable.linkage_set_doorbell);
				dotype="doorbell";
			}
			if(!LinkageUtil.isGasNull(list)){
				linkage_title=sceneContext.getResources().getString(R.string.linkage_gas_name);
				map.put("linkage_img", R.drawable.linkage_set_gas);
				dotype="gas";
			}
			if(!LinkageUtil.isDoorLockDSMNull(list)){
				linkage_title=sceneContext.getResources().getString(R.string.linkage_door_lock_name);
				map.put("linkage_img", R.drawable.linkage_set_doorlock);
				dotype="doorlock";
			}
			
			// For status 5 scenes, the title and dotype come from the numeric link type instead: 1
			// timer, 2 body, 3 temp, 4 hum, 5 lum, 6 magnetometer, 7 deviceState, 8 rf, 9 plc, 10
			// doorbell, 11 gas, 12 doorlock. A link type of "0" keeps the image set above. Any
			// exception here is caught, and the values already set are kept.
			if(sceneModel.getStatus()==5){
				try{
					linkage_title=LinkageUtil.getVirtualStr(Integer.parseInt(sceneModel.getLinkType()));
					if(sceneModel.getLinkType()!=null && !sceneModel.getLinkType().equals("0")){
						map.put("linkage_img", LinkageUtil.getVirtualListImg(Integer.parseInt(sceneModel.getLinkType())));
					}
					LogUtil.logMsg(sceneContext, "timer== linkage_title = "+linkage_title+" sceneModelType = "+sceneModel.getLinkType());
					if(sceneModel.getLinkType().equals("1")){
						dotype="timer";
					}else if(sceneModel.getLinkType().equals("2")){
						dotype="body";
					}else if(sceneModel.getLinkType().equals("3")){
						dotype="temp";
					}else if(sceneModel.getLinkType().equals("4")){
						dotype="hum";
					}else if(sceneModel.getLinkType().equals("5")){
						dotype="lum";
					}else if(sceneModel.getLinkType().equals("6")){
						dotype="magnetometer";
					}else if(sceneModel.getLinkType().equals("7")){
						dotype="deviceState";
					}else if(sceneModel.getLinkType().equals("8")){
						dotype="rf";
					}else if(sceneModel.getLinkType().equals("9")){
						dotype="plc";
					}else if(sceneModel.getLinkType().equals("10")){
						dotype="doorbell";
					}else if(sceneModel.getLinkType().equals("11")){
						dotype="gas";
					}else if(sceneModel.getLinkType().equals("12")){
						dotype="doorlock";
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			map.put("linkage_title", linkage_title);
			map.put("dotype", dotype);
			
			// isDo is notDo only when a linkage row exists for the scene and its flag is exactly
			// notDo. No row, or any other value, gives isDo.
			LinkageModel linkageModel=LinkageDao.getLinkageBySearch(sceneContext, " sceneId='"+sceneModel.getId()+"'");
			if(linkageModel==null){
				map.put("isDo", "isDo");
			}else{
				if("notDo".equals(linkageModel.getIsDo())){
					map.put("isDo", "notDo");
				}else{
					map.put("isDo", "isDo");
				}
			}
			
			dataSourceList.add(map);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, which registers again each time a view is
		// created.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Called through MinaHandler with replies. Only a reply ending in linkage_ack is used: it
	 * closes the progress dialog and passes the text to handleMessage as what 22, which finishes
	 * the local delete.
	 */
	@Override
	public void receiveMsg(Object msg) {
		String msg_xmmp = "" + msg;
		LogUtil.logMsg(getActivity(), "addcj=== backMsg = " + msg_xmmp);
		if (msg_xmmp.endsWith("linkage_ack")) {
			if(myDialog!=null){
				myDialog.dismiss();
			}
			Message handlerMessage = Message.obtain();
			handlerMessage.what = 22;
			handlerMessage.obj = msg_xmmp;
			handler.sendMessage(handlerMessage);
		}
		
		
	}
	/**
	 * Runs on the handler's thread for every message this fragment posts. The first switch looks
	 * at arg1 and the second at what, so one message can pass through both. The what cases 111,
	 * 112 and 511 complete a SceneThread step, 22 completes a delete, and 91, 92 and 2 report
	 * share and run results.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		LogUtil.logMsg(getActivity(), "addcj=== msg 121 = " + msg.obj);
			// A message with arg1 111 whose text ends in one of the ack suffixes is posted again
			// as what 111, with the original message as obj, so it reaches the step-completion
			// case below.
			switch (msg.arg1) {
			case 111:
				String str_rcak = "" + msg.obj;
				if (str_rcak.endsWith("rack") || str_rcak.endsWith("lack") || str_rcak.endsWith("uack")
						|| str_rcak.endsWith("humiack") // humi
						|| str_rcak.endsWith("klack") // klight
						|| str_rcak.endsWith("trans_rsp") // healthpot
						|| str_rcak.endsWith("kback")
				) {
					Message handlerMessage = Message.obtain();
					handlerMessage.what = 111;
					handlerMessage.obj = msg;
					handler.sendMessage(handlerMessage);
				}
				break;
			}
		switch (msg.what) {
		// 91 and 92 come from the share thread; on success the parent fragment is also told to
		// switch view.
		case 91:
			if(myDialog!=null){
				myDialog.dismiss();
			}
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.share_successfully_867), Toast.LENGTH_SHORT).show();
			changeFragment();
			break;
		case 92:
			if(myDialog!=null){
				myDialog.dismiss();
			}
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.share_failed_868), Toast.LENGTH_SHORT).show();
			break;
		case 2: // 情景级联任务执行完毕
			Toast.makeText(getActivity(), getActivity().getString(R.string.exec_success_1028), Toast.LENGTH_SHORT).show();
			if (myDialog != null) { // 取消请求进度框
				myDialog.dismiss();
			}
			break;
		// On "fail", only the dialog closes and a timeout toast shows. Any other text counts as
		// the linkage ack: the scene held in sceneId is removed from the scene, scene detail,
		// linkage detail and linkage tables, and the list is rebuilt.
		case 22:
			if (msg.what == 22) {
				if ("fail".equals(""+msg.obj)) {
					
					if(myDialog!=null){
						myDialog.dismiss();
					}
					
					Toast.makeText(sceneContext, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
					return false;
				} else {
					SceneDao.deleteSceneById(sceneContext, Integer.parseInt(sceneId));
					SceneDao.deleteSceneDetailBySceneId(sceneContext, "sceneId=" + Integer.parseInt(sceneId));
					
					LinkageDetailDao.deleteLinkageDetail(sceneContext, "linkageId='"+sceneId+"'");
					LinkageDao.deleteLinkage(sceneContext, "sceneId='"+sceneId+"'");
					
					loadData();
					sceneListAdapter.notifyDataSetChanged();
				}
				
				if (myDialog != null)
					myDialog.dismiss();
			}
			break;
		// 511 is posted when the step's device is not authorised, and the step status becomes 5.
		// Remote-control types 4, 5, 7 to 13 are left unchanged because SceneThread does not wait
		// on them. signalAll wakes the worker whatever the type.
		case 511:
			lock.lock();
			int type = currentDetailModel.getType();
			if (type != 4 && type != 10 && type != 11 && type != 5 && type != 7
					&& type != 8 && type != 9 && type != 12 && type != 13) {
				currentDetailModel.setDetailStatus(5);
				database.update(currentDetailModel);
			}
			condition.signalAll();
			lock.unlock();
			break;
		// 112 is posted when a device is missing or a wait for an ack timed out; the step status
		// becomes 3.
		case 112:
			lock.lock();
			type = currentDetailModel.getType();
			if (type != 4 && type != 10 && type != 11 && type != 5 && type != 7
					&& type != 8 && type != 9 && type != 12 && type != 13) {
				currentDetailModel.setDetailStatus(3);
				database.update(currentDetailModel);
			}
			condition.signalAll();
			lock.unlock();
			break;
		// 111 is the success path from acks, the event bus and sendKcamera, and it writes status
		// 2. currentDetailModel is null-checked only here, because 111 can also arrive outside a
		// run.
		case 111:
			lock.lock();
			if(currentDetailModel!=null){
			type = currentDetailModel.getType();
			if (type != 4 && type != 10 && type != 11 && type != 5 && type != 7
					&& type != 8 && type != 9 && type != 12 && type != 13) {
				currentDetailModel.setDetailStatus(2);
				database.update(currentDetailModel);
					}
				}
			condition.signalAll();
			lock.unlock();
			break;
		}
		return false;
	}
	
	/**
	 * Applies a drag to the adapter only in reorder mode and only when the position changed. The
	 * new order is written to the database when doMoveScene leaves reorder mode.
	 */
	private DropListener onDrop = new DropListener() {
		public void drop(int from, int to) {
			if (from != to) {
				if(!isMoveClick){
					return;
				}
				HashMap<String, Object> item = sceneListAdapter.getItem(from);
				sceneListAdapter.remove(from);
				sceneListAdapter.insert(item, to);
			}
		}
	};

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent lastX, MotionEvent nowX, float velocityX,
			float velocityY) {

		float distanceY = Math.abs(lastX.getY() - nowX.getY());

		if (nowX.getX() > lastX.getX() + 150) {
			if (distanceY < 100) {
			}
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
	
	/**
	 * Runs one scene's detail rows in order on a worker thread. Each step is marked status 1 and
	 * sent; device steps then wait on the shared lock and condition until handleMessage records
	 * the result, and only then does the next step start. When all steps are done, the scene
	 * status returns to 1 and what 2 is posted.
	 */
	class SceneThread extends Thread{
		private int sceneid;
		private List<SceneDetailModel> detailModels ;
		
		public SceneThread(int sceneid,List<SceneDetailModel> detailModels) {
			super();
			this.sceneid=sceneid;
			this.detailModels=detailModels;
		}
		public void run() {
			for (SceneDetailModel sceneDetailModel : detailModels) {
				try {
					// A 100 ms pause comes before each step.
					Thread.sleep(100);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				// Status 1 is written before sending, and currentDetailModel is pointed at this
				// step so the handler updates the right row.
				sceneDetailModel.setDetailStatus(1);
				database.update(sceneDetailModel);
				handler.sendEmptyMessage(1);
				
				currentDetailModel=sceneDetailModel;
				
				// Type 1 steps are pure delays: the thread sleeps for the configured time and
				// marks the step done without touching the lock.
				if (sceneDetailModel.getType() == 1) {
					long timer = getTime(sceneDetailModel.getHour(), sceneDetailModel.getMinute(), sceneDetailModel.getSecond());
					try {
						Thread.sleep(timer);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					sceneDetailModel.setDetailStatus(2);
					database.update(sceneDetailModel);
					handler.sendEmptyMessage(1);
					
					continue;
				}
				
				// The lock is held from here to the unlock below. condition.await releases it
				// while waiting, which lets handleMessage take it and signal.
				lock.lock();
				// Type 2 waits with no timeout, so only an incoming 111, 112 or 511 message moves
				// the run on.
				if (sceneDetailModel.getType() == 2) {
					send1K(sceneDetailModel.getMac(), sceneDetailModel.getAction());
					
					try {
						condition.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// All these types are sent over the network after the device row is checked. A
				// missing device posts 112 and an unauthorised one ("n") posts 511 instead of
				// sending.
				if(sceneDetailModel.getType() == 3
						||sceneDetailModel.getType() == 14
						|| sceneDetailModel.getType() == 15 
						|| sceneDetailModel.getType() == 16
						|| sceneDetailModel.getType() == 17 
						|| sceneDetailModel.getType() == 18
						|| sceneDetailModel.getType() == 19
						|| sceneDetailModel.getType() == 20
						|| sceneDetailModel.getType() == 21 
						|| sceneDetailModel.getType() == 60 
						|| sceneDetailModel.getType() == 61
						|| sceneDetailModel.getType() == 62
						|| sceneDetailModel.getType() == 71
						|| sceneDetailModel.getType() == 63
						|| sceneDetailModel.getType() == 65){
					
					DeviceModel dm=DeviceDao.getDeviceByMac(getActivity(), sceneDetailModel.getMac());
					if(dm==null){
						Message msg=new Message();
						msg.what=112;
						handler.sendMessage(msg);
					}else{
						if(dm.getIsAuth().equals("n")){
							Message msg=new Message();
							msg.what=511;
							handler.sendMessage(msg);
						}else{
							if (sceneDetailModel.getType() == 16) {
								sendYg(sceneDetailModel.getMac(), sceneDetailModel.getAction());
							}else if(sceneDetailModel.getType() == 18){
								sendKit(sceneDetailModel.getMac(), sceneDetailModel.getAction());
							}else if (sceneDetailModel.getType() == 19||sceneDetailModel.getType() == 20) {
								sendMul(sceneDetailModel.getMac(), sceneDetailModel.getAction());
							} else if (sceneDetailModel.getType() == 21) {
									sendHumi(sceneDetailModel.getMac(), sceneDetailModel.getAction());
							} else if (sceneDetailModel.getType() == 60) {
									sendKlight(sceneDetailModel.getMac(), sceneDetailModel.getAction());
							} else if (sceneDetailModel.getType() == 61||sceneDetailModel.getType() == 62) {
								sendDoorbell(sceneDetailModel.getMac(), sceneDetailModel.getAction());
							} else if (sceneDetailModel.getType() == 71) {
								sendHealthpot(sceneDetailModel.getMac(), sceneDetailModel.getAction());
							} else if (sceneDetailModel.getType() == 63) {
								sendKcamera(sceneDetailModel.getMac(), sceneDetailModel.getAction());
							} else if (sceneDetailModel.getType() == 65) {
									sendKbulb(sceneDetailModel.getMac(), sceneDetailModel.getAction());
							} else {
									// Types 3, 14, 15 and 17, which have no branch of their own,
									// are sent through send2K.
									send2K(sceneDetailModel.getMac(), sceneDetailModel.getAction());
							}
							try {
								// Waits up to 5 s for the ack. On timeout, a what=112 message is
								// posted so the step is marked failed.
								boolean success = condition.await(5, TimeUnit.SECONDS);
							if (!success) {
								Message msg=new Message();
								msg.what=112;
								handler.sendMessage(msg);
								} 
							}catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				}
				// 灯泡分组
				if (sceneDetailModel.getType() == 406) {
					// Type 406 is a bulb group. Its command goes out with no device lookup first,
					// and the step waits up to 5 s like the device types.
					sendKbulbGroup(sceneDetailModel.getMac(), sceneDetailModel.getAction());
					try {
						boolean success = condition.await(5, TimeUnit.SECONDS);
						if (!success) {
							Message msg=new Message();
							msg.what=112;
							handler.sendMessage(msg);
						}
					}catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				// Type 6 steps need their remote-control row. Without it the step is marked 3 and
				// the loop moves on, unlocking first because continue would skip the unlock below.
				if (sceneDetailModel.getType() == 6) {
					RemoteControlModel model=database.findById(sceneDetailModel.getControlId(), RemoteControlModel.class);
					if(model==null){
						currentDetailModel.setDetailStatus(3);
						database.update(currentDetailModel);
						handler.sendEmptyMessage(1);
						lock.unlock();
						continue;
					}
					sendAirControl(sceneDetailModel.getControlId(), sceneDetailModel.getGroupString());
					try {
						boolean success = condition.await(5, TimeUnit.SECONDS);
						if(!success){
							Message msg=new Message();
							msg.what=112;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				lock.unlock();
				
				// Remote-control types run after the lock is released and do not wait on the
				// condition here. sendRemoteControl waits for each code itself and writes the
				// step's final status.
				if (sceneDetailModel.getType() == 4 || sceneDetailModel.getType() == 10
						|| sceneDetailModel.getType() == 11 || sceneDetailModel.getType() == 5
						|| sceneDetailModel.getType() == 7 || sceneDetailModel.getType() == 8
						|| sceneDetailModel.getType() == 9 || sceneDetailModel.getType() == 12
						||sceneDetailModel.getType() == 13) {

					RemoteControlModel model=database.findById(sceneDetailModel.getControlId(), RemoteControlModel.class);
					if(model==null){
						currentDetailModel.setDetailStatus(3);
						database.update(currentDetailModel);
						handler.sendEmptyMessage(1);
						continue;
					}
					int port=model.getPort();
					sendRemoteControl(sceneDetailModel.getControlId(), sceneDetailModel.getRecordIdx());
					
					handler.sendEmptyMessage(1);
				}
			}
			// After the last step the scene status is set back to 1, and what 2 tells the UI the
			// run ended so the progress dialog closes.
			SceneModel model=database.findById(sceneid, SceneModel.class);
			model.setStatus(1);
			database.update(model);
			handler.sendEmptyMessage(2);
			
			iscancel = false;
		}
		/**
		 * 打开或关闭1个KK
		 * 
		 * @param mac
		 *            设备MAC
		 * @param action
		 *            1:关闭，其他：打开
		 */
		private void send1K(String mac, int action) {
			// Action 1 sends close and any other value sends open. Smart1Thread gets the request,
			// the acks string and whether the stored device is marked direct, and the step then
			// waits, with no timeout, for a handler message.
			String wifis =  "wan_phone%" + mac + "%nopassowrd%"
					+ ((action == 1) ? "close" : "open") + "%request";// 1key开关
			String acks = "wan_phone%" + mac + "%nopassowrd%confirm#";
			DeviceModel device=DeviceDao.getDeviceByMac(getActivity(), mac);
			boolean isDirect=false;
			if(device!=null && device.getIsDirect()==CommonMap.DEVICEISDIRECT_YES){
				isDirect=true;
			}
			new Smart1Thread(wifis, acks, "%request", handler, 45398, isDirect, getActivity()).start();
		}
		/**
		 * 提醒控制
		 * 
		 * @param mac
		 * @param action
		 */
		private void sendYg(String mac, int action) {
			// The phone's own MAC, with colons replaced by dashes and lower-cased, is the sender;
			// the device MAC at the XMPP server is the recipient. Action 1 sends the quit command
			// and any other value the remind command.
			String myMac = NetUtil.getMacAddress(getActivity()).replaceAll(":", "-").toLowerCase();
			String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
			String pwd=DataUtil.getDevicePWD(getActivity(), mac);
			String wifi = "wan_phone%" + myMac + "%"+pwd+"%operate" + "#" + "3034"	+ "#remind#60#%uart";
			String stop = "wan_phone%" + myMac + "%"+pwd+"%operate" + "#" + "3034" + "#quit%uart";
			if (action == 1) {
				wifi = stop;
			}
			DeviceModel dm=DeviceDao.getDeviceByMac(getActivity(), mac);
			XMPPUtil.getInstance(getActivity()).sendEncodeMessage(to, wifi, getActivity(), handler, myMac,dm, "",minaHandler);
		}
		
		/**
		 * 一键通断器
		 * 
		 * @param mac
		 * @param action
		 */
		private void send2K(String mac, int action) {
			// Action 1 closes the relay, 2 opens the light and 3 closes the light; 0 or any other
			// value opens the relay.
			DeviceModel dm=DeviceDao.getDeviceByMac(getActivity(), mac);
			String myMac = NetUtil.getMacAddress(getActivity()).replaceAll(":","-").toLowerCase();
			String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
			String cmd = "wan_phone%" + myMac + "%"+dm.getPassword()+"%open%relay"; // 继电器
			if (action == 1) {
				cmd = "wan_phone%" + myMac + "%"+dm.getPassword()+"%close%relay";
			} else if (action == 2) {
				cmd = "wan_phone%" + myMac + "%"+dm.getPassword()+"%open%light";
			} else if (action == 3) {
				cmd = "wan_phone%" + myMac + "%"+dm.getPassword()+"%close%light";
			}
			
			XMPPUtil.getInstance(getActivity()).sendEncodeMessage(to, cmd, getActivity(), handler, myMac,dm, "",minaHandler);
		}

		/**
		 * 湿度感应器控制
		 * 
		 * @param mac
		 * @param action
		 */
		private void sendHumi(String mac, int action) {
			// Like sendKlight below, action 1 sends close and any other value sends open.
			DeviceModel dm=DeviceDao.getDeviceByMac(getActivity(), mac);
			String myMac = NetUtil.getMacAddress(getActivity()).replaceAll(":","-").toLowerCase();
			String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
			String wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%open%humi";
			if (action == 1) {
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%close%humi";
			}
			XMPPUtil.getInstance(getActivity()).sendEncodeMessage(to, wifi, getActivity(), handler, myMac,dm, "",minaHandler);
		}

		/**
		 * klight控制
		 * 
		 * @param mac
		 * @param action
		 */
		private void sendKlight(String mac, int action) {
			DeviceModel dm=DeviceDao.getDeviceByMac(getActivity(), mac);
			String myMac = NetUtil.getMacAddress(getActivity()).replaceAll(":","-").toLowerCase();
			String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
			String wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%open%klight";
			if (action == 1) {
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%close%klight";
			}
			XMPPUtil.getInstance(getActivity()).sendEncodeMessage(to, wifi, getActivity(), handler, myMac,dm, "",minaHandler);
		}

		/**
		 * Actions 0 to 5 map to open, close and the four fixed modes. Other values split their
		 * decimal digits: the first four are the attribute code and the rest its value, so 123456
		 * sends set#attr#1234#56.
		 */
		private void sendKbulb(String mac, int action) {
			DeviceModel dm=DeviceDao.getDeviceByMac(getActivity(), mac);
			String myMac = NetUtil.getMacAddress(getActivity()).replaceAll(":","-").toLowerCase();
			String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
			
			String wifi="";
			if(action ==0){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%open%kbulb";
			}else if(action ==1){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%close%kbulb";
			}else if(action ==2){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%set#mode#4%kbulb";
			}else if(action ==3){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%set#mode#3%kbulb";
			}else if(action ==4){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%set#mode#1%kbulb";
			}else if(action ==5){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%set#mode#2%kbulb";
			}else{
				String code=(action+"").substring(0,4);
				String value=(action+"").substring(4);
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%set#attr#"+code+"#"+value+"%kbulb";
			}
			XMPPUtil.getInstance(getActivity()).sendEncodeMessage(to, wifi, getActivity(), handler, myMac,dm, "",minaHandler);
		}
		// 灯泡分组
		private void sendKbulbGroup(String mac, int action) {
			KLightGroupModel model = KLightGroupDao.getKlightGroupByMac(getActivity(), mac);
			String cmd = "";
			if (action == 0) {
				cmd = "lan_phone%" + mac + "%" + model.getPwd()
						+ "%open%kbulb";
				new UdpUtil(cmd, getActivity(), "isclose", handler, mac);
				return;
			} else if (action == 1) {
				cmd = "lan_phone%" + mac + "%" + model.getPwd()
						+ "%close%kbulb";
				new UdpUtil(cmd, getActivity(), "isopen", handler, mac);
				return;
			} else if (action == 2) {
				cmd = "lan_phone%" + mac + "%" + model.getPwd()
						+ "%set#mode#4%kbulb";
			} else if (action == 3) {
				cmd = "lan_phone%" + mac + "%" + model.getPwd()
						+ "%set#mode#3%kbulb";
			} else if (action == 4) {
				cmd = "lan_phone%" + mac + "%" + model.getPwd()
						+ "%set#mode#1%kbulb";
			} else if (action == 5) {
				cmd = "lan_phone%" + mac + "%" + model.getPwd()
						+ "%set#mode#2%kbulb";
			} else {
				String code = ("" + action).substring(0, 4);
				String value = ("" + action).substring(4);
				cmd = "lan_phone%" + mac + "%" + model.getPwd()
						+ "%set#attr#" + code + "#" + value + "%kbulb";
			}
			String wifis = cmd;
			String acks = "";
			new Smart1Thread(wifis, acks, "", handler, 27431, false, getActivity(), CommonMap.address("255.255.255.255"),true).start();
		}
		/**
		 * 门铃
		 * 
		 * @param mac
		 * @param action
		 */
		private void sendDoorbell(String mac, int action) {
			// The sound id comes from the stored sound list when action falls inside it; past the
			// end, the id counts on from 1. With three stored sounds, action 1 sends the second
			// sound's id and action 4 sends 2. Without a list the id is action plus 1.
			DeviceModel dm=DeviceDao.getDeviceByMac(getActivity(), mac);
			String myMac = NetUtil.getMacAddress(getActivity()).replaceAll(":","-").toLowerCase();
			String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
			
			List<DoorbellSoundModel> sounds=DoorbellSoundDao.findDoorbellSoundByMac(getActivity(), mac);
			String soundId="";
			if(sounds!=null){
				if(action<sounds.size()){
					soundId=sounds.get(action).getId();
				}else{
					soundId=""+(action-sounds.size()+1);
				}
			}else{
				soundId=""+(action+1);
			}
			String wifi="";
			wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%play#music#"+soundId+"%doorbell";
			XMPPUtil.getInstance(getActivity()).sendEncodeMessage(to, wifi, getActivity(), handler, myMac,dm, "",minaHandler);
		}

		/**
		 * Uses the camera FunSupport already knows, or builds one from the stored device row, and
		 * asks it to go to preset number action. No reply is awaited: what 111 is posted at once,
		 * so the waiting step is marked done as soon as the request is issued.
		 */
		private void sendKcamera(String mac, int action) {
			FunDevice device = FunSupport.getInstance().findDeviceBySn(mac);
			if (device == null) {
				DeviceModel dm = DeviceDao.getDeviceByMac(getActivity(), mac);
				device = new FunDevice();
				device.devSn = dm.getMac();
				device.devName = dm.getMac();
				device.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
				device.loginName = "admin";
				device.loginPsw = dm.getPassword();
			}
			OPPTZControl control = new OPPTZControl("GotoPreset", 0, action);
			FunSupport.getInstance().requestDeviceCmdGeneral(device, control);
			Message msg = Message.obtain();
			msg.what = 111;
			msg.obj = "kcamera";
			handler.sendMessage(msg);
		}
		/**
		 * 多路继电器
		 * 
		 * @param mac
		 * @param action
		 */
		private void sendMul(String mac, int action) {
			// Actions 0 to 5 open and close relays 1 to 3 in pairs. Actions 6 and 7 drive USB port
			// 1 on version 7 devices and relay 4 on others, and 8 and 9 drive USB port 2. Any
			// other action leaves the command empty.
			DeviceModel dm=DeviceDao.getDeviceByMac(getActivity(), mac);
			String myMac = NetUtil.getMacAddress(getActivity()).replaceAll(":","-").toLowerCase();
			String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
			String wifi="";
			if(action==0){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%open1%relay"; // 继电器
			}else if(action==1){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%close1%relay";
			}else if(action==2){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%open2%relay"; 
			}else if(action==3){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%close2%relay";
			}else if(action==4){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%open3%relay"; 
			}else if(action==5){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%close3%relay";
			}else if(action==6){
				if(dm.getVersion()==7){
					wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%open1%usb";
				}else{
					wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%open4%relay"; 
				}
			}else if(action==7){
				if(dm.getVersion()==7){
					wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%close1%usb";
				}else{
					wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%close4%relay";
				}
			}else if(action==8){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%open2%usb";
			}else if(action==9){
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%close2%usb";
			}
			
			XMPPUtil.getInstance(getActivity()).sendEncodeMessage(to, wifi, getActivity(), handler, myMac,dm, "",minaHandler);
		}
		/**
		 * kit控制
		 * 
		 * @param mac
		 * @param action
		 */
		private void sendKit(String mac, int action) {
			// Action 1 closes and any other value opens.
			DeviceModel dm=DeviceDao.getDeviceByMac(getActivity(), mac);
			String myMac = NetUtil.getMacAddress(getActivity()).replaceAll(":","-").toLowerCase();
			String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
			String wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%operate#3039#open%usb";
			if (action == 1) {
				wifi = "wan_phone%" + myMac + "%"+dm.getPassword()+"%operate#3039#close%usb";
			}
			XMPPUtil.getInstance(getActivity()).sendEncodeMessage(to, wifi, getActivity(), handler, myMac,dm, "",minaHandler);
		}

		// healthpot
		private void sendHealthpot(String mac, int action) {
			// Builds one pot command from a mode chosen by action 0 to 6. Saved settings for that
			// mode are used when a HealthpotModel row exists, and the shown defaults otherwise.
			// Time is kept in minutes and split into hours and minutes, so the default 480 gives 8
			// and 0. Fields a mode does not use are sent as 255.
			DeviceModel dm = DeviceDao.getDeviceByMac(getActivity(), mac);
			String myMac = NetUtil.getMacAddress(getActivity()).replaceAll(":","-").toLowerCase();
			String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
			String wake = "F1";
			String confirm = "D1";
			String cmd = "02";
			String isOpen = "E0";
			int set_gl = 0;
			int set_blTimer = 0;
			int set_temp = 0;
			int set_hours = 0;
			int set_minutes = 0;
			// Holds eight binary digits: a leading flag, a "1" and the six-digit mode code. For
			// action 1, "11000010" parses to 194.
			StringBuilder set_mode = new StringBuilder();
			if (action == 0) {// 原液浸泡

				HealthpotModel healthpotModel = HealthpotDao
						.findHealthpotByMacAndModel(getActivity(), mac, "000001");
				String removables = "1";
				int time_int = 480;
				int temp_int = 60;
				if (healthpotModel != null) {
					removables = healthpotModel.getSaveRemoval();
					time_int = Integer.parseInt(healthpotModel.getSaveTime());
					temp_int = Integer.parseInt(healthpotModel.getSaveTemp());

				}
				set_hours = time_int / 60;
				set_minutes = time_int % 60;

				set_gl = 255;
				set_blTimer = 255;
				set_temp = temp_int;
				set_mode.append(removables);
				set_mode.append("1");
				set_mode.append("000001");
			} else if (action == 1) {// 制剂
				int gl_int = 3;
				int temp_int = 60;
				int time_int = 480;
				int blTimer_int = 10;
				HealthpotModel healthpotModel = HealthpotDao
						.findHealthpotByMacAndModel(getActivity(), mac, "000010");
				if (healthpotModel != null) {
					gl_int = Integer.parseInt(healthpotModel.getSaveGl());
					blTimer_int = Integer.parseInt(healthpotModel
							.getSaveBlTimer());
					time_int = Integer.parseInt(healthpotModel.getSaveTime());
					temp_int = Integer.parseInt(healthpotModel.getSaveTemp());
				}
				set_hours = time_int / 60;
				set_minutes = time_int % 60;

				set_gl = gl_int;
				set_blTimer = blTimer_int;
				set_temp = temp_int;
				set_mode.append("1");
				set_mode.append("1");
				set_mode.append("000010");
			} else if (action == 2) {// 蒸汽
				int time_int = 480;
				int temp_int = 60;
				int blTimer_int = 40;
				HealthpotModel healthpotModel = HealthpotDao
						.findHealthpotByMacAndModel(getActivity(), mac, "000011");
				if (healthpotModel != null) {
					blTimer_int = Integer.parseInt(healthpotModel
							.getSaveBlTimer());
					time_int = Integer.parseInt(healthpotModel.getSaveTime());
					temp_int = Integer.parseInt(healthpotModel.getSaveTemp());
				}

				set_hours = time_int / 60;
				set_minutes = time_int % 60;

				set_gl = 255;
				set_blTimer = blTimer_int;
				set_temp = temp_int;
				set_mode.append("1");
				set_mode.append("1");
				set_mode.append("000011");
			} else if (action == 3) {// 量子
				int gl_int = 3;
				int time_int = 480;
				int temp_int = 70;
				int blTimer_int = 40;
				HealthpotModel healthpotModel = HealthpotDao
						.findHealthpotByMacAndModel(getActivity(), mac, "000100");
				if (healthpotModel != null) {
					blTimer_int = Integer.parseInt(healthpotModel
							.getSaveBlTimer());
					time_int = Integer.parseInt(healthpotModel.getSaveTime());
					temp_int = Integer.parseInt(healthpotModel.getSaveTemp());
				}
				set_hours = time_int / 60;
				set_minutes = time_int % 60;

				set_gl = 255;
				set_blTimer = blTimer_int;
				set_temp = temp_int;
				set_mode.append("1");
				set_mode.append("1");
				set_mode.append("000100");

			} else if (action == 4) {// 消化
				int gl_int = 3;
				int time_int = 480;
				int temp_int = 70;
				int blTimer_int = 40;
				HealthpotModel healthpotModel = HealthpotDao
						.findHealthpotByMacAndModel(getActivity(), mac, "000101");
				if (healthpotModel != null) {
					gl_int = Integer.parseInt(healthpotModel.getSaveGl());
					blTimer_int = Integer.parseInt(healthpotModel
							.getSaveBlTimer());
					time_int = Integer.parseInt(healthpotModel.getSaveTime());
					temp_int = Integer.parseInt(healthpotModel.getSaveTemp());
				}
				set_hours = time_int / 60;
				set_minutes = time_int % 60;

				set_gl = gl_int;
				set_blTimer = blTimer_int;
				set_temp = temp_int;
				set_mode.append("1");
				set_mode.append("1");
				set_mode.append("000101");

			} else if (action == 5) {// 荧光
				int gl_int = 6;
				int blTimer_int = 5;
				HealthpotModel healthpotModel = HealthpotDao
						.findHealthpotByMacAndModel(getActivity(), mac, "000110");
				if (healthpotModel != null) {
					gl_int = Integer.parseInt(healthpotModel.getSaveGl());
					blTimer_int = Integer.parseInt(healthpotModel
							.getSaveBlTimer());
				}
				set_hours = 255;
				set_minutes = 255;
				set_gl = gl_int;
				set_blTimer = blTimer_int;
				set_temp = 255;
				set_mode.append("1");
				set_mode.append("1");
				set_mode.append("000110");

			} else if (action == 6) {// 取消
				set_hours = 255;
				set_minutes = 255;
				set_gl = 6;
				set_blTimer = 5;
				set_temp = 255;
				set_mode.append("1");
				set_mode.append("1");
				set_mode.append("000000");
			}
			// The checksum is the plain sum of the four fixed header bytes, every field and the
			// mode byte. Parsing Long.toHexString(x) back in base 16 returns x, so each term is
			// just its own value. sendSwitch sends only the last two hex digits of the sum.
			long sum = Long.parseLong(wake, 16) + Long.parseLong(confirm, 16)
					+ Long.parseLong(cmd, 16) + Long.parseLong(isOpen, 16)
					+ Long.parseLong(Long.toHexString(set_blTimer), 16)
					+ Long.parseLong(Long.toHexString(set_gl), 16)
					+ Long.parseLong(Long.toHexString(set_temp), 16)
					+ Long.parseLong(Long.toHexString(set_hours), 16)
					+ Long.parseLong(Long.toHexString(set_minutes), 16)
					+ Long.parseLong(Long.toHexString(255), 16)
					+ Long.parseLong(Long.toHexString(255), 16)
					+ Long.parseLong(
							Long.toHexString(Integer.parseInt(
									set_mode.toString(), 2)), 16);

			// The body is framed by the fixed header bytes and a closing FA, and sent with the
			// trans_req suffix.
			String body = sendSwitch(set_blTimer, set_gl, set_temp, set_hours,
					set_minutes, 255, 255, set_mode.toString(), sum);
			String cmdStr = "wan_phone%" + myMac + "%"
					+ dm.getPassword()+"%F1D102E0"
					+ body
					+ "FA%trans_req";
			XMPPUtil.getInstance(getActivity()).sendEncodeMessage(to, cmdStr,
					getActivity(), handler, myMac, dm, "", minaHandler);

		}

		/**
		 * Writes each field as hex, padding single digits with a leading zero, then the mode byte
		 * and the low two hex digits of sum2, all in upper case. For hours 8 and a sum of 0x5a3,
		 * it writes "08" and ends with "A3".
		 */
		public String sendSwitch(long blTimer, long gl, long temp, long hours,
				long minutes, long isOpen, long isOpen2, String mode, long sum2) {
			StringBuilder bufferStr = new StringBuilder();
			bufferStr
					.append(Long.toHexString(blTimer).length() < 2 ? "0"
							+ Long.toHexString(blTimer) : Long
							.toHexString(blTimer));
			bufferStr
					.append(Long.toHexString(gl).length() < 2 ? "0"
							+ Long.toHexString(gl) : Long.toHexString(gl));
			bufferStr
					.append(Long.toHexString(temp).length() < 2 ? "0"
							+ Long.toHexString(temp) : Long
							.toHexString(temp));
			bufferStr
					.append(Long.toHexString(hours).length() < 2 ? "0"
							+ Long.toHexString(hours) : Long
							.toHexString(hours));
			bufferStr
					.append(Long.toHexString(minutes).length() < 2 ? "0"
							+ Long.toHexString(minutes) : Long
							.toHexString(minutes));
			bufferStr
					.append(Long.toHexString(isOpen).length() < 2 ? "0"
							+ Long.toHexString(isOpen) : Long
							.toHexString(isOpen));
			bufferStr
					.append(Long.toHexString(isOpen2).length() < 2 ? "0"
							+ Long.toHexString(isOpen2) : Long
							.toHexString(isOpen2));

			bufferStr
					.append(Long.toHexString(Integer.parseInt(mode, 2)).length() < 2 ? "0"
							+ Long.toHexString(Integer.parseInt(mode, 2))
							: Long.toHexString(Integer.parseInt(mode, 2)));
			bufferStr.append(Long.toHexString(sum2).substring(
					Long.toHexString(sum2).length() - 2));
			return bufferStr.toString().toUpperCase();
		}

		/**
		 * 万能转换器
		 * 
		 * @param controlId
		 * @param recordCodes
		 */
		private void sendAirControl(int controlId, String recordCodes) {
			// Returns without sending when the remote-control row or its device row is missing,
			// and the caller's 5 s wait then times out and marks the step failed. Unlike the other
			// senders, it gives the XMPP helper no handler or device.
			RemoteControlModel model = database.findById(controlId,RemoteControlModel.class);
			if (model == null) {
				return;
			}
			String myMac = NetUtil.getMacAddress(getActivity()).replaceAll(":","-").toLowerCase();
			String to = model.getMac() + "@" + CommonMap.XMPPSERVERADDRESS;
			DeviceModel device = DeviceDao.getDeviceByMac(getActivity(), model.getMac());
			if (device == null) {
				return;
			}
			String wifis = "wan_phone%" + myMac + "%"+device.getPassword()+"%operate#3031#emityun#"
					+ model.getBrand() + "&" + model.getBrandType() + "#"
					+ recordCodes + "%uart";
			XMPPUtil.getInstance(getActivity()).sendEncodeMessage(to, wifis, getActivity(), null, null, null, "",minaHandler);
		}

		/**
		 * 红外转发
		 * 
		 * @param controlId
		 * @param recordIdxs
		 */
		private void sendRemoteControl(int controlId, String recordIdxs) {

			// Sends the recorded button presses one after another, keeping the gaps between their
			// recorded press times. Each sent code waits up to 3 s on the condition, and any
			// timeout sets k to 0. At the end the step is marked 2 if no wait timed out and 3
			// otherwise.
			RemoteControlModel model = database.findById(controlId, RemoteControlModel.class);
			if (model == null) {
				return;
			}
			
			DeviceModel dm=DeviceDao.getDeviceByMac(getActivity(), model.getMac());

			if (dm == null) {
				return;
			}

			String myMac = NetUtil.getMacAddress(getActivity()).replaceAll(":",
					"-").toLowerCase();
			String to = model.getMac() + "@" + CommonMap.XMPPSERVERADDRESS;

			// The codes arrive as comma-separated record ids; empty pieces are skipped.
			String[] recordIdxArrays = recordIdxs.split(",");
			long tempTime = new Date().getTime();
			int k = 1;
			for (int i = 0; i < recordIdxArrays.length; i++) {
				// iscancel stops the run between codes and marks the step 3 without reaching the k
				// check.
				if (iscancel) {
					currentDetailModel.setDetailStatus(3);
					database.update(currentDetailModel);
					return;
				}
				String recordIdxString = recordIdxArrays[i];
				if (recordIdxString.equals("")) {
					continue;
				}
				int recordIdx = Integer.parseInt(recordIdxString);
				SceneRecordModel recordModel = database.findById(recordIdx,SceneRecordModel.class);

				// The first record only sets the starting time. Each later record sleeps for the
				// gap since the previous one, then sleeps another second if that gap was under
				// 1000 ms. Press times 5000 and 5400 give a 400 ms sleep followed by a 1000 ms
				// sleep.
				if (i == 0) {
					tempTime = recordModel.getPressTime();
				} else {
					long localTempTime = tempTime;
					tempTime = recordModel.getPressTime();
					// 由于开始的时间只是用来算别的学习键的时间间隔，本身不需要发出码
					long interval = tempTime - localTempTime;
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (interval < 1000) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// begin and end records only mark time; nothing is sent for them after their gap
				// is applied.
				if (recordModel.getButtonName().equals("begin")
						|| recordModel.getButtonName().equals("end")) {
					continue;
				}
				
				List<RemoteControlCodeModel> codeModels;
				// Remote types 7, 8 and 10 send the button's English name as a named code instead
				// of a learned code, then wait up to 3 s and move to the next record.
				if(model.getType()==7 || model.getType()==8 || model.getType()==10){
					String wifis = "wan_phone%" + myMac + "%"+dm.getPassword()+"%operate#3031#emityun#xiaomi_tv_"+recordModel.getButtonEname()+"%uart";
					if(model.getType()==8){
						wifis = "wan_phone%" + myMac + "%"+dm.getPassword()+"%operate#3031#emityun#apple_tv_"+recordModel.getButtonEname()+"%uart";
					}else if(model.getType()==10){
						wifis = "wan_phone%" + myMac + "%"+dm.getPassword()+"%operate#3031#emityun#gehua_tv_"+recordModel.getButtonEname()+"%uart";
					}
					XMPPUtil.getInstance(getActivity()).sendEncodeMessage(to, wifis, getActivity(), handler, myMac,dm, "",minaHandler);
					lock.lock();
					try {
						boolean success = condition.await(3, TimeUnit.SECONDS);
						if (!success) {
							Message msg=new Message();
							// Setting k to 0 is what records the failure for this step.
							msg.arg1=112;
							handler.sendMessage(msg);
							k = 0;
						} 
					}catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					lock.unlock();
					continue;
				}else{
					// Learned codes are looked up by button id first, and by button name when that
					// finds nothing or the id is 0. Only the first match is sent.
					int recordId = recordModel.getButtonId();
				 codeModels = database.findAllByWhere(RemoteControlCodeModel.class,"remoteControlId="+controlId+ " and buttonId="+recordId);
					if(codeModels==null || codeModels.size()==0 || recordModel.getButtonId()==0){
						 String recordName = recordModel.getButtonName();
						 // escape quotes so that names with an apostrophe keep a valid where clause
						 codeModels = database.findAllByWhere(RemoteControlCodeModel.class,"remoteControlId="+controlId+ " and buttonName='"+recordName.replace("'", "''")+"'");
					}
				}
				
				// A button with no stored code is skipped with no wait and leaves k as it was.
				if(codeModels==null || codeModels.size()==0){
					continue;
				}
				RemoteControlCodeModel codeModel = codeModels.get(0);
				int port=model.getPort();
				String wifis = "wan_phone%" + myMac + "%"+dm.getPassword()+"%operate#"
						+ port + "#emit#"
						+ model.getDname() + "#" + codeModel.getCodeNo()
						+ "%uart";
				XMPPUtil.getInstance(getActivity()).sendEncodeMessage(to, wifis, getActivity(), handler, myMac,dm, "",minaHandler);
				lock.lock();
				try {
					boolean success = condition.await(3, TimeUnit.SECONDS);
					if (!success) {
						Message msg=new Message();
						msg.arg1=112;
						handler.sendMessage(msg);
						k = 0;
					} 
				}catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				lock.unlock();
			}
			if (k != 0) {
				currentDetailModel.setDetailStatus(2);
			} else {
				currentDetailModel.setDetailStatus(3);
			}
			database.update(currentDetailModel);
		}

		/**
		 * Converts to milliseconds in int arithmetic and widens the result to long on return. 1 h
		 * 2 min 3 s gives 3,600,000 + 120,000 + 3,000 = 3,723,000.
		 */
		private long getTime(int hour, int minute, int second) {

			return hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000;
		}
	}
	
	/**
	 * Only the current user's own scenes, or scenes with no owner, can be shared, and never status
	 * 5 ones. The scene, its linkage info and its detail list are packed into JSON and the user is
	 * asked for a description. A background thread then posts it to the share service, either
	 * creating a new share or updating the existing share id. The result comes back to
	 * handleMessage as 91 or 92.
	 */
	private void doShareScene(String sceneId) {
		this.sceneId=sceneId;
		JSONObject jsonObject=new JSONObject();
		try {
			String mUserId=LocalInfoUtil.getValueFromSP(getActivity(), "userinfo", "userid");
			SceneModel sceneModel=SceneDao.getSceneById(getActivity(), Integer.parseInt(sceneId));
			if(sceneModel.getUserid()!=null && !sceneModel.getUserid().equals("") && !sceneModel.getUserid().equals(mUserId)){
				Toast.makeText(getActivity(), getResources().getString(R.string.no_original_scenes_no_shared_1464), Toast.LENGTH_LONG).show();
				return;
			}
			if(sceneModel.getStatus()==5){
				Toast.makeText(getActivity(), getResources().getString(R.string.replace_virtual_scene_task_1465), Toast.LENGTH_LONG).show();
				return;
			}
			jsonObject.put("sceneName", sceneModel.getSceneName());
			jsonObject.put("sceneImage", sceneModel.getSceneImage());
			jsonObject.put("sceneDate", sceneModel.getAddtime());
			jsonObject.put("sceneCount", sceneModel.getCount());
			jsonObject.put("userid", mUserId);
			
			final LinkageTempModel tempModel=LinkageUtil.getLinkageInfo(getActivity(), sceneId);
			
			if(tempModel!=null){
				jsonObject.put("linkContent", tempModel.getLinkageInfo());
				jsonObject.put("linkType", tempModel.getType());
			}
			List<SceneDetailModel> mSceneDetailList=database.findAllByWhere(SceneDetailModel.class, "sceneId="+sceneId);
			JSONArray details=new JSONArray();
			for(SceneDetailModel sceneDetailModel: mSceneDetailList){
				JSONObject itemJsonObject=new JSONObject();
				if(sceneDetailModel.getType()==1){
					// Delay steps are shared as total seconds, so 1 h 2 min 3 s becomes 3723;
					// other steps send their title.
					int timer=sceneDetailModel.getHour()*60*60+sceneDetailModel.getMinute()*60+sceneDetailModel.getSecond();
					itemJsonObject.put("detailName", timer);
				}else{
					itemJsonObject.put("detailName", sceneDetailModel.getTitle());
				}
				itemJsonObject.put("detailType", sceneDetailModel.getType());
				details.put(itemJsonObject);
			}
			jsonObject.put("details", details);
			
			final EditText edit=(EditText)layoutin.inflate(R.layout.mutiline_edittext, null);
			new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MaterialDesign)).setTitle(getResources().getString(R.string.input_scene_description_1466)).setView(edit)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(getActivity().getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The progress dialog gives up after 10 s with only a toast; a later 91 or 92
					// still dismisses it.
					myDialog = ShowDialogUtil.showSuperProgressDiaglog(sceneContext,getResources().getString(R.string.title_alert),getActivity().getResources().getString(R.string.loading), 10 * 1000, new OnTimeOutListener() {
						@Override
						public void onTimeOut(SuperProgressDialog dialog) {
							Toast.makeText(sceneContext, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
						}
				});
					new Thread(){
						public void run() {
							try {
								String url="http://scene-share.example/index.php/Home/Scene";
								String result=null;
								String sceneDes=edit.getText().toString();
								String sceneIsnullDes=getResources().getString(R.string.without_scene_description_839);
								if(sceneModel.getShareSceneId()!=null && !sceneModel.getShareSceneId().equals("")){
									System.out.println("share update");
									BasicNameValuePair linkType=new BasicNameValuePair("linktype", LinkageUtil.getVirtualStr(Integer.parseInt(tempModel.getType())));
									BasicNameValuePair user_id=new BasicNameValuePair("userid", mUserId);
									// A blank description is replaced with the localized default
									// text.
									BasicNameValuePair user_name=new BasicNameValuePair("scenedes", sceneDes.trim().equals("")?sceneIsnullDes:sceneDes);
									BasicNameValuePair scene_name=new BasicNameValuePair("scenename", sceneModel.getSceneName());
									// The whole JSON object is Base64-encoded into the
									// scenemetadata field.
									BasicNameValuePair scene_countnam=new BasicNameValuePair("scenemetadata", Base64.encode((jsonObject.toString().getBytes())));
									BasicNameValuePair id=new BasicNameValuePair("id", sceneModel.getShareSceneId()+"");
									List<NameValuePair> list=new ArrayList<NameValuePair>();
									list.add(linkType);
									list.add(user_id);
									list.add(user_name);
									list.add(scene_name);
									list.add(scene_countnam);
									list.add(id);
									result=HttpUtil.post(url+"/updateScene", list);
								}else{
									System.out.println("share create");
									BasicNameValuePair linkType=new BasicNameValuePair("linktype", LinkageUtil.getVirtualStr(Integer.parseInt(tempModel.getType())));
									BasicNameValuePair user_id=new BasicNameValuePair("userid", mUserId);
									BasicNameValuePair user_name=new BasicNameValuePair("scenedes", sceneDes.trim().equals("")?sceneIsnullDes:sceneDes);
									BasicNameValuePair scene_name=new BasicNameValuePair("scenename", sceneModel.getSceneName());
									BasicNameValuePair scene_countnam=new BasicNameValuePair("scenemetadata", Base64.encode((jsonObject.toString().getBytes())));
									List<NameValuePair> list=new ArrayList<NameValuePair>();
									list.add(linkType);
									list.add(user_id);
									list.add(user_name);
									list.add(scene_name);
									list.add(scene_countnam);
									result=HttpUtil.post(url+"/createScene", list);
								}
								// Success means the reply contains "success". On a first share the
								// returned sceneid is stored, so later shares take the update
								// path; canShare becomes "no" in both cases.
								if(result.contains("success")){
									if(sceneModel.getShareSceneId()==null || sceneModel.getShareSceneId().equals("")){
										try{
											JSONObject responseObj=new JSONObject(result);
											sceneModel.setShareSceneId(responseObj.getString("sceneid"));
											database.update(sceneModel);
										}catch(Exception e){
											e.printStackTrace();
										}
									}
									sceneModel.setCanShare("no");
									database.update(sceneModel);
									handler.sendEmptyMessage(91);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Reached after any exception or a reply without "success"; a null
							// reply throws at contains and also ends here.
							handler.sendEmptyMessage(92);
						};
					}.start();
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), null).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Status 5 scenes lose only their scene row, and manual scenes are deleted locally at once.
	 * Scenes with triggers first send unset commands to the delete-linkage service. handleMessage
	 * case 22 removes their local rows when the ack arrives, using the sceneId field set here.
	 */
	private void doDeleteScene(final View view) {
		TextView textView = (TextView) view.findViewById(R.id.scene_id);
		String idString = "" + textView.getText();

		int id = Integer.parseInt("" + idString);
		SceneModel sceneModel=SceneDao.getSceneById(sceneContext, id);
		if(sceneModel.getStatus()==5){
			SceneDao.deleteSceneById(sceneContext, id);
			loadData();
			sceneListAdapter.notifyDataSetChanged();
			return;
		}
		// Progress dialog with a 40 s limit; on timeout only a toast shows and the rows stay.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(sceneContext,
				getResources().getString(R.string.title_alert), getActivity().getResources().getString(R.string.loading), 40 * 1000,
				new OnTimeOutListener() {
					@Override
					public void onTimeOut(SuperProgressDialog dialog) {
						Toast.makeText(sceneContext,"" + getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();
					}
				});
		
		TextView dotype=(TextView)view.findViewById(R.id.dotype);
		String deleteStatus = idString;
		sceneId = deleteStatus;
		
		if("manually".equals(""+dotype.getText())){
			if(myDialog!=null){
				myDialog.dismiss();
			}
			//直接删除
			
			SceneDao.deleteSceneById(sceneContext, Integer.parseInt(deleteStatus));
			SceneDao.deleteSceneDetailBySceneId(sceneContext, "sceneId=" + Integer.parseInt(deleteStatus));
			
			LinkageDetailDao.deleteLinkageDetail(sceneContext, "linkageId='"+deleteStatus+"'");
			LinkageDao.deleteLinkage(sceneContext, "sceneId='"+deleteStatus+"'");
			
			loadData();
			sceneListAdapter.notifyDataSetChanged();
		}else{
			String pwd="";
			String cmds="";
			LinkageUtil util = new LinkageUtil();
			LinkageTempModel tempModel = new LinkageTempModel();
			
			LinkageModel lm=LinkageDao.getLinkageBySearch(sceneContext, "sceneId='"+deleteStatus+"'");
			String linkageNum=lm.getLinkageNum();
			List<LinkageDetailModel> detailModels = LinkageDetailDao.getLinkageBySearch(sceneContext, "linkageId='"+deleteStatus+"'");
			// For each linkage detail and each comma-separated trigger number in it, an unset
			// change command is appended with a leading %. substring(1) then drops the first %, so
			// triggers A and B give "A%B".
			for (int i = 0; i < detailModels.size(); i++) {
				LinkageDetailModel detailModel = detailModels.get(i);
				String trignum = util.getTrignum(detailModel);
				String[] trignums = trignum.split(",");
				for (int j = 0; j < trignums.length; j++) {
					String mac=util.getMac(detailModel);
					pwd=DataUtil.getDevicePWD(sceneContext, mac);
					tempModel = LinkageUtil.setLinkageTemp(tempModel, trignums[j], "none", "none", "none", "unset");
					cmds += "%" + util.getLinkageChange(tempModel, mac, pwd);
				}
			}
			// The message carries the linkage number, the phone MAC and the commands, and is sent
			// to the deletelinkage address; replies reach receiveMsg through minaHandler.
			String deleteMsg = "wan_phone%%"+linkageNum+"#"+ NetUtil.getMacAddress(getActivity()).replaceAll(":","-").toLowerCase() + "%%" + cmds.substring(1) + "%%linkage";
			String to = "@deletelinkage."+CommonMap.XMPPSERVERADDRESS;
			
			LogUtil.logMsg(sceneContext, "addcj== =======deleteCMD======="+deleteMsg);
			new Smart2Thread(deleteMsg, to, sceneContext, null, handler,
					null, "deletelinkage", minaHandler).start();
		}
	}
	/**
	 * Enters reorder mode by turning the parent's left title button into a finish button. Pressing
	 * it leaves reorder mode and restores the add action: open a new scene on tab 1, or step back
	 * in the square web view on tab 2. It also writes each row's list index as that scene's order
	 * number.
	 */
	private void doMoveScene() {
		HomeMySceneFragment.title_left.setBackgroundResource(R.drawable.nav_right_finish_white);
		isMoveClick=true;
		scene_list.setDragEnabled(true);
		HomeMySceneFragment.title_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isMoveClick=false;
				scene_list.setDragEnabled(false);
				HomeMySceneFragment.title_left.setBackgroundResource(R.drawable.timerlist_addtimer_selector);
				HomeMySceneFragment.title_left.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(HomeMySceneFragment.flag==1){
							Bundle bundle=new Bundle();
							bundle.putString("type", "add");
							Intent intent=new Intent(sceneContext,SceneDetailNewActivity.class);
							intent.putExtras(bundle);
							sceneContext.startActivity(intent);
						}
						if(HomeMySceneFragment.flag==2 && HomeSceneSquareFragment.webView.canGoBack()){
							HomeSceneSquareFragment.webView.goBack();
						}
					}
				});
				// Order numbers follow the current order of dataSourceList, with the first row
				// getting 0.
				for(int i=0;i<dataSourceList.size();i++){
					String scene_id=""+dataSourceList.get(i).get("scene_id");
					SceneModel model=SceneDao.getSceneById(sceneContext, Integer.parseInt(scene_id));
					model.setOrderNo(i);
					SceneDao.updateScene(sceneContext, model);
				}
			}
		});
	}
	/**
	 * Opens the rename dialog with the scene's id and current name; when the dialog closes,
	 * onResume runs to reload the list with the new name.
	 */
	private void doRename(View v) {
		TextView id_Tv=(TextView)v.findViewById(R.id.scene_id);
		String id=""+id_Tv.getText();
		Bundle bundle=new Bundle();
		bundle.putInt("id", Integer.parseInt(id));
		SceneModel model=SceneDao.getSceneById(sceneContext, Integer.parseInt(id));
		bundle.putString("title", model.getSceneName());
		bundle.putString("name", model.getSceneName());
		bundle.putString("type", "sceneInfo");
		RenameDialog dialog=new RenameDialog(getActivity());
		dialog.setBundle(bundle);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				HomeSceneFragment.this.onResume();
			}
		});
		dialog.show();
		
	}
	
	/**
	 * 执行情景模式
	 * 
	 * @param sceneId
	 */
	public void doScene(int sceneId) {
		// Shows a progress dialog with a one-hour limit, marks the scene status 2 and starts
		// SceneThread with the scene's detail rows in the order the query returns them. Message 2,
		// posted when the thread finishes, closes the dialog.
		SceneModel model=database.findById(sceneId, SceneModel.class);
		List<SceneDetailModel> models=database.findAllByWhere(SceneDetailModel.class, "sceneId="+sceneId);
		
		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.start_execute_1517), Toast.LENGTH_SHORT).show();
		
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(sceneContext,
				getResources().getString(R.string.title_alert), getActivity().getResources().getString(R.string.execute_1518), 60 * 60 * 1000,
				new OnTimeOutListener() {
					@Override
					public void onTimeOut(SuperProgressDialog dialog) {
						Toast.makeText(sceneContext,"" + getResources().getString(R.string.timeout),
								Toast.LENGTH_LONG).show();
					}
				});
		model.setStatus(2);
		database.update(model);
		handler.sendEmptyMessage(1);
		new SceneThread(sceneId, models).start();
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
		
	}

	/**
	 * commonheaderleftbtn opens a new scene in add mode; scene_sm_close stores the hint as
	 * dismissed and hides it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonheaderleftbtn:
			Bundle bundle=new Bundle();
			bundle.putString("type", "add");
			Intent intent=new Intent(sceneContext,SceneDetailNewActivity.class);
			intent.putExtras(bundle);
			sceneContext.startActivity(intent);
			break;
		case R.id.scene_sm_close:
			LocalInfoUtil.saveValue(sceneContext, "sceneSm", "isSceneSmShow", false);
			scene_sm.setVisibility(View.GONE);
			scene_sm_close.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
}
