/*
 * Shows the stored scenes as a grid with a leading "add" tile, opens the add-scene or
 * scene-control screen on tap, and offers a delete mode where selected tiles are removed. Scenes
 * without a linkage are deleted right away; those with linkage details are deleted only after an
 * unset command is sent and its "linkage_ack" returns through receiveMsg. handleMessage, on the
 * handler's thread, is the hub: it counts delete acknowledgements and, for scene runs, writes the
 * current step's status and signals the lock condition that DoSceneThread waits on. The worker
 * thread and handleMessage share currentDetailModel, detailModels, doIndex, iscancel, lock and
 * condition, and device acknowledgements arrive through doReceive and BaseReceiver.
 */
package com.brilavel.smartplugcronus.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.adapter.MsgAdapter;
import com.brilavel.smartplugcronus.adapter.SceneGridAdapter;
import com.brilavel.smartplugcronus.base.BaseFragment;
import com.brilavel.smartplugcronus.customview.SceneGridView;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog;
import com.brilavel.smartplugcronus.customview.SuperProgressDialog.OnTimeOutListener;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.DevicePluginDao;
import com.brilavel.smartplugcronus.dao.LinkageDao;
import com.brilavel.smartplugcronus.dao.LinkageDetailDao;
import com.brilavel.smartplugcronus.dao.SceneDao;
import com.brilavel.smartplugcronus.dao.SpeechDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.DevicePluginModel;
import com.brilavel.smartplugcronus.model.LinkageDetailModel;
import com.brilavel.smartplugcronus.model.LinkageModel;
import com.brilavel.smartplugcronus.model.LinkageTempModel;
import com.brilavel.smartplugcronus.model.RemoteControlCodeModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.SceneDetailModel;
import com.brilavel.smartplugcronus.model.SceneModel;
import com.brilavel.smartplugcronus.model.SceneRecordModel;
import com.brilavel.smartplugcronus.thread.Smart1Thread;
import com.brilavel.smartplugcronus.thread.Smart2Thread;
import com.brilavel.smartplugcronus.util.DataUtil;
import com.brilavel.smartplugcronus.util.LinkageUtil;
import com.brilavel.smartplugcronus.util.LogUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.ShowDialogUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;
import com.brilavel.smartplugcronus.view.AddSceneActivity;
import com.brilavel.smartplugcronus.view.MenuActivity;
import com.brilavel.smartplugcronus.view.MenuActivity.MyOntouchListener;
import com.brilavel.smartplugcronus.view.SceneControlActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * 场景页面fragment
 */
public class SceneFragment extends BaseFragment implements OnGestureListener, Callback, MinaListener, MinaResponseTimeOutListener {

	/**
	 * Custom grid whose isDragable and isDeleteable flags decide which click behaviour applies.
	 */
	private SceneGridView sceneGridView;

	private RelativeLayout parentRL;

	private View rootView;

	private boolean isMsgPannelShowing = false;

	private ImageButton msgBtn;

	private RelativeLayout msgbg;

	private RelativeLayout msgVBar;

	private ListView msgListView;
	
	private LinearLayout shadeLL;

	/**
	 * Backing list given to MsgAdapter; this class only passes it on.
	 */
	private List<Map<String, String>> msgDataList = new ArrayList<Map<String, String>>();

	private RelativeLayout addDeviceWinBg; // 添加设备窗口背景

	/**
	 * Grid rows: index 0 is always the "add" tile, then one map per scene with item_image,
	 * item_text, id, status, count and isselected.
	 */
	private List<Map<String, Object>> dataSourceList = new ArrayList<Map<String, Object>>();

	/**
	 * Host activity captured in onCreateView; used as the context for the receiver, DAOs and
	 * toasts.
	 */
	private Context sfa;

	/**
	 * Built in onCreateView with this fragment as callback, so every message below ends in
	 * handleMessage on the thread that created the view.
	 */
	private Handler handler;

	private GestureDetector mGestureDetector;

	private MyOntouchListener scenelistener;

	/**
	 * Gates onFling: false while a mode switch is in progress, true again after the grid is
	 * rebuilt or drag mode is left.
	 */
	private boolean canLongClick;

	/**
	 * Linkage acknowledgements received in the current delete pass; compared with
	 * deleteHasLinkageLength to know when all replies are in.
	 */
	private int getBackLength;

	/**
	 * Scene id of the row the delete loop is examining; overwritten on every iteration.
	 */
	private int id;

	/**
	 * Number of scenes in the current delete pass whose removal waits for a linkage
	 * acknowledgement.
	 */
	private int deleteHasLinkageLength;

	private Map<String, Object> linkageMap;

	private MinaHandler minaHandler;

	/**
	 * Steps of the scene being run, loaded by DoSceneThread; handleMessage compares doIndex with
	 * its size.
	 */
	private List<SceneDetailModel> detailModels;

	/**
	 * Checked by DoSceneThread before each step and between recorded key presses; the thread
	 * resets it to false when it ends.
	 */
	private boolean iscancel;

	private FinalDb db;

	/**
	 * One-based count of steps DoSceneThread has started; reset to 0 at the start of each run.
	 */
	private int doIndex = 0;

	/**
	 * Created together with condition by each DoSceneThread constructor, so handleMessage always
	 * signals the most recently built thread.
	 */
	private Lock lock;

	private Condition condition;

	/**
	 * Step currently running; handleMessage writes its status when an acknowledgement or timeout
	 * message arrives.
	 */
	private SceneDetailModel currentDetailModel = null;

	/**
	 * Progress dialog shown during a delete pass or a scene run.
	 */
	private SuperProgressDialog myDialog;

	/**
	 * True only between onStart and onStop; BaseReceiver drops broadcasts while it is false.
	 */
	private boolean isFragmengOpen;

	private int linkageid;

	/**
	 * Registered in initView and unregistered in onDestroyView.
	 */
	private BaseReceiver baseReceiver;

	/**
	 * Rebuilds dataSourceList and sets a fresh adapter, which also re-enables flings; called on
	 * resume and after each delete.
	 */
	private void initGridInfo() {
		canLongClick = true;
		loadData();
		SceneGridAdapter adapter = new SceneGridAdapter(getActivity(), dataSourceList);
		sceneGridView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		// Set before the superclass call so broadcasts during start are already accepted.
		isFragmengOpen = true;
		super.onStart();
	}

	@Override
	public void onStop() {
		isFragmengOpen = false;
		super.onStop();
	}

	/**
	 * Needs sfa and rootView set by onCreateView first; registers the receiver, wires the message
	 * list, fills the grid and installs the normal click handlers.
	 */
	private void initView() {
		baseReceiver = new BaseReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("norvoro.basebroadcast");
		sfa.registerReceiver(baseReceiver, intentFilter);
		msgVBar = (RelativeLayout) rootView.findViewById(R.id.msgvbar); // 中间功能显示列表
		msgListView = (ListView) rootView.findViewById(R.id.msglistview);
		MsgAdapter ma = new MsgAdapter(getActivity(), msgDataList, msgListView);
		msgListView.setAdapter(ma);
		sceneGridView = (SceneGridView) rootView.findViewById(R.id.indexgridview);
		initGridInfo();
		sceneGridView.setNumColumns(3);
		// Consumes long presses so they trigger no other handling.
		OnItemLongClickListener longClickListener = new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				return true;
			}
		};

		// 监听短按，点击事件
		OnItemClickListener clickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// Taps do nothing while the grid is in drag or delete mode.
				if (sceneGridView.isDragable || sceneGridView.isDeleteable())
					return;
				// Position 0 is the "add" tile placed first by loadData.
				if (position == 0) {
					Intent intent = new Intent(sfa, AddSceneActivity.class);
					// Started through the activity, so the result goes to the activity rather than
					// this fragment.
					getActivity().startActivityForResult(intent, 0);
				} else {
					Map<String, Object> map = dataSourceList.get(position);
					// The id is stored as an Integer; concatenating with "" lets parseInt read it
					// regardless of its boxed type.
					int sceneid = Integer.parseInt("" + map.get("id"));
					LogUtil.logMsg(sfa, "-----sceneid is " + sceneid);
					SceneDao.getSceneById(sfa, sceneid);
					((Integer) dataSourceList.get(position).get("status")).intValue();
					Intent i = new Intent(getActivity(), SceneControlActivity.class);
					// The scene id is passed as a string extra under "sceneId".
					i.putExtra("sceneId", dataSourceList.get(position).get("id").toString());
					getActivity().startActivity(i);
				}

			}
		};
		
		sceneGridView.setOnItemLongClickListener(longClickListener);
		sceneGridView.setOnItemClickListener(clickListener);
		msgbg = (RelativeLayout) rootView.findViewById(R.id.msgbg);
		msgBtn = (ImageButton) rootView.findViewById(R.id.msgbtn);
		msgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * Clears the list and adds the "add" tile, then one row per scene from SceneDao. Image choice:
	 * sceneImage 1 to 5 selects a specific drawable, e.g. 3 gives scene_2_2; 0 or anything above 5
	 * falls back to index_scene.
	 */
	public void loadData() {

		if (dataSourceList != null) {
			dataSourceList.clear();
		}
		// The "add" tile has no status or isselected key, so the delete loop reads its isselected
		// as the text "null" and skips it.
		HashMap<String, Object> map = new HashMap<String, Object>(); // 添加场景按钮
		map.put("item_image", R.drawable.index_adddevice_icon);
		map.put("item_text", "添加");
		map.put("id", 0);
		dataSourceList.add(map);
		List<SceneModel> sceneModelList = SceneDao.getAllScene(sfa);
		for (SceneModel sceneModel : sceneModelList) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			int index = sceneModel.getSceneImage();
			if (index == 1) {
				map1.put("item_image", R.drawable.index_scene);
			} else if (index == 2) {
				map1.put("item_image", R.drawable.scene_1_2);
			} else if (index == 3) {
				map1.put("item_image", R.drawable.scene_2_2);
			} else if (index == 4) {
				map1.put("item_image", R.drawable.scene_3_2);
			} else if (index == 5) {
				map1.put("item_image", R.drawable.scene_4_2);
			} else {
				map1.put("item_image", R.drawable.index_scene);
			}

			map1.put("item_text", sceneModel.getSceneName());
			map1.put("id", sceneModel.getId());
			map1.put("status", sceneModel.getStatus());
			map1.put("count", sceneModel.getCount());
			// Every scene starts unselected; delete mode flips this to "1" through updateData.
			map1.put("isselected", "0");
			dataSourceList.add(map1);
		}

	}

	/**
	 * 更新数据
	 * 
	 * @param position
	 */
	private void updateData(int position, String select) {
		// Updates the row's isselected flag in place (remove and reinsert at the same index keeps
		// the order) and tells the adapter to redraw.
		Map<String, Object> newMap = dataSourceList.get(position);
		dataSourceList.remove(position);
		newMap.put("isselected", select);
		dataSourceList.add(position, newMap);
		SceneGridAdapter sga = (SceneGridAdapter) sceneGridView.getAdapter();
		sga.notifyDataSetChanged();
	}

	/**
	 * Order matters: the gesture listener is registered with the host, which must be a
	 * MenuActivity or the cast fails; handler and sfa must exist before initView, since initView
	 * and loadData use them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		canLongClick = true;
		mGestureDetector = new GestureDetector(getActivity(), this);
		scenelistener = new MyOntouchListener() {
			@Override
			public void onTouchEvent(MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
			}
		};
		((MenuActivity) getActivity()).registerListener(scenelistener);
		db = FinalDb.create(getActivity());
		handler = new Handler(this);
		sfa = getActivity();
		rootView = inflater.inflate(R.layout.scene_fragment, container, false);
		parentRL = (RelativeLayout) rootView.findViewById(R.id.parentRL);
		// This fragment is both the message listener and the timeout listener for the socket
		// handler.
		minaHandler = new MinaHandler(this, this);
		initView();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Unregisters only once and clears the reference so a second call does nothing.
		if (baseReceiver != null) {
			sfa.unregisterReceiver(baseReceiver);
			baseReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 改变拖动模式
	 */
	public void changeGridDragMode() {
		// Toggles drag mode. Entering it leaves canLongClick false so flings are ignored; leaving
		// it sets canLongClick back to true.
		canLongClick = false;
		if (sceneGridView.isDragable) {
			canLongClick = true;
			sceneGridView.setDragable(false);
		} else {
			sceneGridView.setDragable(true);
		}
	}

	/**
	 * Rebuilds the grid and puts back the normal tap handler, replacing the selection handler
	 * installed by delete mode.
	 */
	private void initAfterDelete() {
		initGridInfo();
		OnItemClickListener clickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				if (sceneGridView.isDragable)
					return;
				if (position == 0) {
					Intent intent = new Intent(sfa, AddSceneActivity.class);
					getActivity().startActivityForResult(intent, 0);
				} else {
					Map<String, Object> map = dataSourceList.get(position);
					int sceneid = Integer.parseInt("" + map.get("id"));
					LogUtil.logMsg(sfa, "-----sceneid is " + sceneid);
					SceneDao.getSceneById(sfa, sceneid);
					Intent i = new Intent(getActivity(), SceneControlActivity.class);
					i.putExtra("sceneId", dataSourceList.get(position).get("id").toString());
					getActivity().startActivity(i);
				}

			}
		};
		sceneGridView.setOnItemClickListener(clickListener);
	}

	/**
	 * 改变删除模式
	 */
	public boolean changeGridDeleteable() {
		// Two-phase toggle that always returns true. The first call enables delete mode and
		// installs a selection handler; the next call deletes every row marked "1" and returns to
		// normal mode.
		canLongClick = false;
		if (sceneGridView.isDeleteable()) // 删除选中的场景
		{
			// Row count taken once; the list is not changed during the loop because rebuilding
			// happens afterwards or in handleMessage.
			int itemCount = dataSourceList.size();
			int deleteLength = 0;

			// Both counters restart for this pass; handleMessage compares them to close the
			// dialog.
			deleteHasLinkageLength = 0;

			getBackLength = 0;
			sceneGridView.setDeleteable(false);
			// Dialog times out after 40000 ms; on timeout the grid is rebuilt and a timeout toast
			// shown, whatever acknowledgements are still missing.
			myDialog = ShowDialogUtil.showSuperProgressDiaglog(sfa, getResources().getString(R.string.title_alert),
					"loading", 40000, new OnTimeOutListener() {

						@Override
						public void onTimeOut(SuperProgressDialog dialog) {
							// 这里处理操作超时的情况
							initAfterDelete();
							Toast.makeText(sfa, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
						}
					});
			for (int i = 0; i < itemCount; i++) {
				linkageMap = dataSourceList.get(i);
				id = Integer.parseInt("" + linkageMap.get("id"));
				// For the "add" tile, "" + null gives "null", which fails the "1" check.
				String isselected = "" + linkageMap.get("isselected");
				if (isselected == null || !isselected.equals("1"))
					continue;
				deleteLength++;
				// A scene with no linkage row is deleted directly in the final else branch.
				LinkageModel linkageModel = LinkageDao.getLinkageBySearch(sfa, "sceneId='" + id + "'");
				if (linkageModel != null) {
					linkageid = linkageModel.getId();
					String linkageNum = linkageModel.getLinkageNum();
					String linkageChange = "";
					LinkageUtil lu = new LinkageUtil();
					LinkageTempModel ltm = new LinkageTempModel();
					// Details are matched on linkageId equal to the linkage's sceneId value.
					List<LinkageDetailModel> linkageDetails = LinkageDetailDao.getLinkageBySearch(sfa, "linkageId='"
							+ linkageModel.getSceneId() + "'");
					if (linkageDetails != null && linkageDetails.size() >= 1) {
						for (int linkageIndex = 0; linkageIndex < linkageDetails.size(); linkageIndex++) {
							LinkageDetailModel LinkageDetailModel1 = linkageDetails.get(linkageIndex);
							// Each trigger number of each detail adds one "unset" change for that
							// detail's MAC and password.
							String[] trignums = lu.getTrignum(LinkageDetailModel1).split(",");
							for (int trignumIndex = 0; trignumIndex < trignums.length; trignumIndex++) {
								String mac = lu.getMac(LinkageDetailModel1);
								ltm = LinkageUtil.setLinkageTemp(ltm, trignums[trignumIndex], "none", "none", "none", "unset");

								// Each part gets a leading "%"; substring(1) later drops the first
								// one, so parts a and b become "a%b".
								linkageChange += "%" +
										lu.getLinkageChange(ltm, mac, LinkageDetailModel1.getPwd());
							}
						}

						// With no change text there is nothing to send, so linkage details,
						// linkage, scene and speech rows are removed at once.
						if ("".equals(linkageChange)) {
							LinkageDetailDao.deleteLinkageDetail(sfa, "linkageId='" + linkageModel.getSceneId() + "'");
							LinkageDao.deleteLinkage(sfa, "sceneId='" + linkageModel.getSceneId() + "'");
							SceneDao.deleteSceneById(sfa, id);
							SpeechDao.deleteSpeechByRelationId(sfa, id + "");
						} else {

							// 手机mac地址
							String phoneMac = NetUtil.getMacAddress(getActivity());
							// Normalises the phone MAC, e.g. "AA:BB:CC" becomes "aa-bb-cc".
							phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();

							// One more acknowledgement to wait for before the dialog may close.
							deleteHasLinkageLength++;
							// handleMessage later reads the second "%%"-separated field of the
							// reply and takes the part before "#" as the linkage number, matching
							// linkageNum here.
							String cmd = "wan_phone%%" + linkageNum + "#" + phoneMac + "%%" + linkageChange.substring(1) + "%%linkage";
							String userJID = "@deletelinkage.device-relay.example";
							// Runs the send on its own thread; the reply comes back through
							// minaHandler to receiveMsg.
							Smart2Thread st2 = new Smart2Thread(cmd, userJID, sfa, null, handler, null, "deletelinkage", minaHandler);
							st2.start();
						}
					} else {
						// Linkage without details: only the scene and its speech entries are
						// deleted here.
						SceneDao.deleteSceneById(sfa, id);
						SpeechDao.deleteSpeechByRelationId(sfa, id + "");
					}
				} else {
					SceneDao.deleteSceneById(sfa, id);
					SpeechDao.deleteSpeechByRelationId(sfa, id + "");
				}
			}
			// Nothing was selected, so the grid is rebuilt to restore the normal tap handler.
			if (deleteLength == 0)
				initAfterDelete();
			// No reply is pending, so the pass ends now; otherwise handleMessage finishes it when
			// acknowledgements arrive.
			if (deleteHasLinkageLength == 0) {
				initAfterDelete();
				if (myDialog != null)
					myDialog.dismiss();
			}
			return true;
		}
		// Entering delete mode: taps now toggle the selection marker instead of opening screens.
		sceneGridView.setDeleteable(true);

		OnItemClickListener clickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				ImageView iv = (ImageView) v.findViewById(R.id.sceneSelectimg);
				// The "add" tile at position 0 can never be selected.
				if (position != 0) {
					if (iv.getVisibility() == View.GONE) {
						iv.setVisibility(View.VISIBLE);
						updateData(position, "1");
					} else {
						iv.setVisibility(View.GONE);
						updateData(position, "0");
					}
				}

			}
		};
		sceneGridView.setOnItemClickListener(clickListener);
		return true;
	}

	/**
	 * Each check below is an independent if, so one message can match several branches; returning
	 * false reports it as not consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		final int what = msg.what;

		// what 2 is sent by DoSceneThread when every step ran, what 3 when the run was cancelled.
		if (msg.what == 2) {
			if (myDialog != null)
				myDialog.dismiss();
			Toast.makeText(sfa, "执行结束", Toast.LENGTH_SHORT).show();
		}

		if (msg.what == 3) {
			if (myDialog != null)
				myDialog.dismiss();
			Toast.makeText(sfa, "执行中止", Toast.LENGTH_SHORT).show();
		}

		// arg1 111 is a success acknowledgement from doReceive or BaseReceiver. The lock null
		// check skips it until a DoSceneThread has created the lock.
		if (msg.arg1 == 111 && lock != null) {
			lock.lock();
			if (currentDetailModel != null) {
				int modelType = currentDetailModel.getType();
				// Types 4, 5 and 7 to 13 get their status from sendRemoteControl, so only other
				// step types are marked done (2) here.
				if (modelType == 4 || modelType == 10 || modelType == 11 || modelType == 5 || modelType == 7 || modelType == 8 || modelType == 9
						|| modelType == 12 || modelType == 13) {

				} else {
					currentDetailModel.setDetailStatus(2);
					db.update(currentDetailModel);
				}
			}

			// Wakes the worker blocked in condition.await; taking the lock first means the signal
			// cannot arrive between the worker's send and its await.
			condition.signalAll();
			lock.unlock();
		}

		// arg1 112 is posted by the worker after a wait times out; the step is marked failed (3).
		if (msg.arg1 == 112) {
			lock.lock();
			int modelType = currentDetailModel.getType();

			if (modelType == 4 || modelType == 10 || modelType == 11 || modelType == 5 || modelType == 7 || modelType == 8 || modelType == 9
					|| modelType == 12 || modelType == 13) {

			} else {
				currentDetailModel.setDetailStatus(3);
				db.update(currentDetailModel);
			}

			condition.signalAll();
			lock.unlock();
		}

		// Dismisses the dialog once doIndex reaches one past the number of steps.
		if (detailModels != null && doIndex == detailModels.size() + 1) {
			if (myDialog != null)
				myDialog.dismiss();
		}

		// arg1 511 is posted when the target device is not authorised; the step is marked with
		// status 5.
		if (msg.arg1 == 511) {
			lock.lock();

			int modelType = currentDetailModel.getType();

			if (modelType == 4 || modelType == 10 || modelType == 11 || modelType == 5 || modelType == 7 || modelType == 8 || modelType == 9
					|| modelType == 12 || modelType == 13) {

			} else {
				currentDetailModel.setDetailStatus(5);
				db.update(currentDetailModel);
			}

			condition.signalAll();
			lock.unlock();
		}

		// what 22 carries a linkage reply from receiveMsg, or "fail".
		if (msg.what == 22) {
			if ("fail".equals("" + msg.obj)) {
				if (myDialog != null)
					myDialog.dismiss();
				Toast.makeText(sfa, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
			} else {
				// Counted before parsing so the dialog check below sees this reply.
				getBackLength++;

				String linkageSucess = "" + msg.obj;
				// Example: a reply "x%%12#aa-bb%%y" yields "12#aa-bb", and the split on "#" leaves
				// linkage number "12".
				String linkageNum = linkageSucess.split("%%")[1];
				LinkageModel lm = LinkageDao.getLinkageBySearch(getActivity(),
						"linkageNum=" + DatabaseUtils.sqlEscapeString(linkageNum.split("#")[0]));
				if (lm != null) {
					String sceneid = lm.getSceneId();
					LinkageDetailDao.deleteLinkageDetail(sfa, "linkageId=" + DatabaseUtils.sqlEscapeString(sceneid));
					LinkageDao.deleteLinkage(sfa, "sceneId=" + DatabaseUtils.sqlEscapeString(sceneid));
					SceneDao.deleteSceneById(sfa, Integer.parseInt(sceneid));
					SpeechDao.deleteSpeechByRelationId(sfa, sceneid + "");
				}

				// The grid is rebuilt after each reply so deleted scenes vanish as
				// acknowledgements come in.
				initAfterDelete();

				if (getBackLength == deleteHasLinkageLength && myDialog != null)
					myDialog.dismiss();
			}

		}
		return false;
	}

	@Override
	public void onResume() {
		// Broadcasts "resetbtn" on the shared action; BaseReceiver ignores it because it does not
		// end with an ack suffix.
		Intent intent = new Intent();
		intent.putExtra("msgBody", "resetbtn");
		intent.setAction("norvoro.basebroadcast");
		sfa.sendBroadcast(intent);
		// Reloads scenes so rows added or changed in other screens appear.
		initGridInfo();
		super.onResume();
	}

	/**
	 * Any intent delivered by the socket handler is treated as a success acknowledgement for the
	 * current step.
	 */
	@Override
	public void doReceive(Intent intent) {

		Message m = new Message();
		m.arg1 = 111;
		handler.sendMessage(m);

	}

	@Override
	public void showSwitch(DeviceModel dm) {

	}

	@Override
	public void doWhenTimeOut(IoSession session) {

	}

	/**
	 * Only replies ending in "linkage_ack" matter. The count is incremented later on the handler's
	 * thread, so getBackLength + 1 anticipates this reply when deciding whether it is the last
	 * one.
	 */
	@Override
	public void receiveMsg(Object message) {
		String msg = "" + message;
		if (msg.endsWith("linkage_ack")) {
			if (myDialog != null && getBackLength + 1 >= deleteHasLinkageLength)
				myDialog.dismiss();
			Message m = Message.obtain();
			m.what = 22;
			m.obj = msg;
			// Counting and database work happen in handleMessage on the handler's thread.
			handler.sendMessage(m);
		}
	}

	/**
	 * Turns broadcast replies ending in "rack", "lack" or "uack" into arg1 111 success messages,
	 * only while the fragment is started.
	 */
	private class BaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getStringExtra("msgBody") != null && isFragmengOpen) {
				String msg = intent.getStringExtra("msgBody");
				if (msg.endsWith("rack") || msg.endsWith("lack") || msg.endsWith("uack")) {
					Message m = Message.obtain();
					m.arg1 = 111;
					m.obj = msg;
					handler.sendMessage(m);
				}
			}

		}
	}

	/**
	 * Runs one scene's steps in order on a background thread, blocking on condition between steps
	 * until handleMessage signals or a wait times out.
	 */
	private class DoSceneThread extends Thread {
		private int sceneId;

		public DoSceneThread(int sceneId) {
			this.sceneId = sceneId;

			// Replaces the shared lock and condition, so the thread must be constructed before it
			// starts and before acknowledgements for it arrive.
			lock = new ReentrantLock();
			condition = lock.newCondition();
		}

		@Override
		public void run() {
			doIndex = 0;
			// Steps come from the database in the order findAllByWhere returns them.
			detailModels = db.findAllByWhere(SceneDetailModel.class, "sceneId=" + sceneId);
			for (SceneDetailModel model : detailModels) {
				// Counted before the cancel check, so a cancelled step is counted too.
				doIndex++;
				// 检查是否中止
				if (!iscancel) {
					try {
						// Short pause of 100 ms before each step starts.
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Status 1 marks the step as running; the empty message only triggers
					// handleMessage's doIndex check.
					model.setDetailStatus(1);
					db.update(model);

					handler.sendEmptyMessage(1);

					// Set before any command is sent so handleMessage updates the right step.
					currentDetailModel = model;

					// Type 1 is a pure delay, e.g. 0 h 1 min 30 s sleeps 90000 ms, then the step
					// is marked done.
					if (model.getType() == 1) {
						long second = getTime(model.getHour(), model.getMinute(), model.getSecond());
						try {
							Thread.sleep(second);
						} catch (Exception e) {
							e.printStackTrace();
						}
						model.setDetailStatus(2);
						db.update(model);
						handler.sendEmptyMessage(1);
					} else {
						// Held across each send and released by await, so the acknowledgement
						// handler can only signal once the worker waits.
						lock.lock();

						if (model.getType() == 2) { // 执行普通插座
							// Type 2 waits with no timeout, until an arg1 111 message signals.
							send1K(model.getMac(), model.getAction());

							try {
								condition.await();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// Types 3, 14 and 15 use the relay path with a 5-second wait; a device
						// flagged "n" is not contacted and gets status 5 instead.
						if (model.getType() == 3 || model.getType() == 14 || model.getType() == 15) { // 二代协议
							// 判断用户是否授权

							DeviceModel dm = DeviceDao.getDeviceByMac(getActivity(), model.getMac());
							// 没有授权，不能操作
							if (dm.getIsAuth().equals("n")) {
								Message m = new Message();
								m.arg1 = 511;
								handler.sendMessage(m);
							} else {
								send2K(model.getMac(), model.getAction());

								try {
									boolean b = condition.await(5, TimeUnit.SECONDS);
									if (!b) {
										Message m = new Message();
										m.arg1 = 112;
										handler.sendMessage(m);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Type 6 needs a stored remote control and an "ir_module" plugin on its
						// device; otherwise the step is marked failed and skipped, releasing the
						// lock held since above.
						if (model.getType() == 6) { // 红外遥控器

							RemoteControlModel controlModel = db.findById(model.getControlId(), RemoteControlModel.class);
							if (controlModel == null) {
								currentDetailModel.setDetailStatus(3);
								db.update(currentDetailModel);
								handler.sendEmptyMessage(1);
								lock.unlock();
								continue;
							} else {
								List<DevicePluginModel> pList = DevicePluginDao.getDeviceByMacAndPlugName(getActivity(),
										controlModel.getMac(), "ir_module");
								if (pList == null || pList.size() == 0) {
									currentDetailModel.setDetailStatus(3);
									db.update(currentDetailModel);
									handler.sendEmptyMessage(1);
									lock.unlock();
									continue;
								}
							}
							sendAirControl(model.getControlId(), model.getGroupString());
							try {
								boolean b = condition.await(5, TimeUnit.SECONDS);
								if (!b) {
									Message m = new Message();
									m.arg1 = 112;
									handler.sendMessage(m);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// Released before the remote-control types, which take the lock per key
						// inside sendRemoteControl.
						lock.unlock();

						int modelType = model.getType();
						if (modelType == 4 || modelType == 10 || modelType == 11 || modelType == 5 || modelType == 7 || modelType == 8
								|| modelType == 9 || modelType == 12 || modelType == 13) {

							RemoteControlModel controlModel = db.findById(model.getControlId(), RemoteControlModel.class);
							String plugName = "ir_module";
							if (controlModel == null) {
								currentDetailModel.setDetailStatus(3);
								db.update(currentDetailModel);
								handler.sendEmptyMessage(1);
								continue;
							} else {
								// Port 3035 selects the "rf_module" plugin; any other port selects
								// "ir_module".
								plugName = controlModel.getPort() == 3035 ? "rf_module" : "ir_module";
								List<DevicePluginModel> pList = DevicePluginDao.getDeviceByMacAndPlugName(getActivity(),
										controlModel.getMac(), plugName);
								if (pList == null || pList.size() == 0) {
									currentDetailModel.setDetailStatus(3);
									db.update(currentDetailModel);
									handler.sendEmptyMessage(1);
									continue;
								}
							}

							sendRemoteControl(model.getControlId(), model.getRecordIdx());

							// Status was already written by sendRemoteControl; this message only
							// triggers handleMessage's checks.
							handler.sendEmptyMessage(1);
						}
					}
				} else {
					// On cancel the scene's status is set back to 1, the last started step marked
					// stopped (3), and what 3 posted.
					SceneModel sceneModel = db.findById(sceneId, SceneModel.class);
					sceneModel.setStatus(1);
					db.update(sceneModel);
					currentDetailModel.setDetailStatus(3);
					db.update(currentDetailModel);
					handler.sendEmptyMessage(3);

					iscancel = false;
					return;
				}
			}

			// After the last step the scene's status returns to 1 and what 2 closes the run.
			SceneModel sceneModel = db.findById(sceneId, SceneModel.class);
			sceneModel.setStatus(1);
			db.update(sceneModel);

			handler.sendEmptyMessage(2);

			iscancel = false;
		}

		/**
		 * Action 1 sends "close", any other value "open". The flag b is true only for a device
		 * whose isDirect is 1, and the handler receives the reply.
		 */
		private void send1K(String mac, int action) {
			String state = "open";
			if (action == 1) {
				state = "close";
			}
			String pwd = "nopassowrd"; // 一代协议永远为nopassword
			String cmd = "wan_phone%" + mac + "%" + pwd + "%" + state + "%" + "request";
			String confirmBeforeCmd = "wan_phone%" + mac + "%" + pwd + "%confirm#";
			String confirmAfterCmd = "%request";

			DeviceModel model = DeviceDao.getDeviceByMac(getActivity(), mac);
			boolean b = false;
			if (model != null && model.getIsDirect() == 1)
				b = true;

			Smart1Thread st = new Smart1Thread(cmd, confirmBeforeCmd, confirmAfterCmd, handler, 45398, b, getActivity());
			st.start();
		}

		/**
		 * Action 1 closes the relay, 2 opens the light, 3 closes the light; any other value opens
		 * the relay.
		 */
		private void send2K(String mac, int action) {
			String phoneMac = NetUtil.getMacAddress(getActivity());
			phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
			String address = mac + "@" + "device-relay.example";
			String pwd = DataUtil.getDevicePWD(getActivity(), mac);
			String message = "wan_phone%" + phoneMac + "%" + pwd + "%open%relay";
			if (action == 1) {
				message = "wan_phone%" + phoneMac + "%" + pwd + "%close%relay";
			} else if (action == 2) {
				message = "wan_phone%" + phoneMac + "%" + pwd + "%open%light";
			} else if (action == 3) {
				message = "wan_phone%" + phoneMac + "%" + pwd + "%close%light";
			}
			DeviceModel deviceModel = DeviceDao.getDeviceByMac(getActivity(), mac);
			XMPPUtil.getInstance(getActivity()).sendEncodeMessage(address, message, getActivity(), handler, phoneMac, deviceModel, "",
					minaHandler);
		}

		/*
		 * 控制空调
		 */
		private void sendAirControl(int airId, String groupString) {
			// The command combines the control's brand, brand type and the step's group string; no
			// handler is passed, so the reply must arrive through the socket handler or the
			// broadcast receiver.
			RemoteControlModel controlModel = db.findById(airId, RemoteControlModel.class);
			if (controlModel != null) {
				String phoneMac = NetUtil.getMacAddress(getActivity());
				phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
				String address = controlModel.getMac() + "@" + "device-relay.example";
				String pwd = DataUtil.getDevicePWD(getActivity(), controlModel.getMac());
				String message = "wan_phone%" + phoneMac + "%" + pwd + "%operate#3031#emityun#" + controlModel.getBrand() + "&"
						+ controlModel.getBrandType() + "#" + groupString + "%uart";
				XMPPUtil.getInstance(getActivity()).sendEncodeMessage(address, message, getActivity(), null, null, null, "", minaHandler);
			}
		}

		/*
		 * 控制遥控设备
		 */
		private void sendRemoteControl(int controlId, String recordIdx) {
			// Replays recorded key presses, whose record ids are comma separated in recordIdx,
			// keeping their original spacing. Example: press times 1000, 1400 and 4000 give a 400
			// ms sleep plus 1000 ms (gap under one second), then 2600 ms. Status ends 2 if every
			// wait succeeded, else 3.
			boolean isSuccess = true;
			RemoteControlModel controlModel = db.findById(controlId, RemoteControlModel.class);
			if (controlModel != null) {
				DeviceModel deviceModel = DeviceDao.getDeviceByMac(getActivity(), controlModel.getMac());
				if (controlModel != null) {
					String phoneMac = NetUtil.getMacAddress(getActivity());
					phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
					String pwd = DataUtil.getDevicePWD(getActivity(), controlModel.getMac());
					String address = controlModel.getMac() + "@" + "device-relay.example";
					String[] idx = recordIdx.split(",");

					long time = new Date().getTime();
					for (int i = 0; i < idx.length; i++) {
						// Cancel is checked before every key; the step is marked stopped and the
						// remaining keys are skipped.
						if (iscancel) {
							currentDetailModel.setDetailStatus(3);
							db.update(currentDetailModel);
							return;
						}
						String id = idx[i];
						// Empty entries, such as the middle one in "3,,5", are skipped.
						if (!id.equals("")) {
							int d = Integer.parseInt(id);
							SceneRecordModel recordModel = db.findById(d, SceneRecordModel.class);

							// The first record only sets the time reference; later ones sleep for
							// the gap since the previous press.
							if (i == 0) {
								time = recordModel.getPressTime();
							} else {
								long nextTime = recordModel.getPressTime();

								long timex = nextTime - time;

								try {
									Thread.sleep(timex);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								if (timex < 1000)
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								time = nextTime;
							}

							// "begin" and "end" records only mark timing and send nothing.
							if (recordModel.getButtonName().equals("begin") || recordModel.getButtonName().equals("end")) {
								continue;
							} else if (controlModel.getType() == 7 || controlModel.getType() == 8 || controlModel.getType() == 10) {
								String message = "wan_phone%" + phoneMac + "%" + pwd + "%operate#3031#emityun#xiaomi_tv_"
										+ recordModel.getButtonEname() + "%uart";
								if (controlModel.getType() == 8) {
									message = "wan_phone%" + phoneMac + "%" + pwd + "%operate#3031#emityun#apple_tv_"
											+ recordModel.getButtonEname() + "%uart";
								} else if (controlModel.getType() == 10) {
									message = "wan_phone%" + phoneMac + "%" + pwd + "%operate#3031#emityun#gehua_tv_"
											+ recordModel.getButtonEname() + "%uart";
								}
								XMPPUtil.getInstance(sfa).sendEncodeMessage(address, message, sfa, handler, phoneMac, deviceModel, "",
										minaHandler);
								lock.lock();
								try {
									// Each key waits up to 3 s for a success signal; a timeout
									// posts 112 and makes the step's final status 3.
									boolean b = condition.await(3, TimeUnit.SECONDS);
									if (!b) {
										Message m = new Message();
										isSuccess = false;
										m.arg1 = 112;
										handler.sendMessage(m);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								lock.unlock();
							} else {
								// The code is looked up by button id, then by button name; a key
								// with no stored code is skipped.
								List<RemoteControlCodeModel> codeModels = db.findAllByWhere(RemoteControlCodeModel.class,
										"remoteControlId=" + controlId + " and buttonId=" + recordModel.getButtonId());
								if (codeModels == null || codeModels.size() == 0) {
									codeModels = db.findAllByWhere(RemoteControlCodeModel.class,
											"remoteControlId=" + controlId + " and buttonName='" + recordModel.getButtonName() + "'");
								}

								if (codeModels == null || codeModels.size() == 0)
									continue;

								RemoteControlCodeModel codeModel = codeModels.get(0);
								int port = controlModel.getPort();
								// The control's own port is put into the emit command, together
								// with its dname and the code number.
								String message = "wan_phone%" + phoneMac + "%" + pwd + "%operate#" + port + "#emit#" + controlModel.getDname()
										+ "#" + codeModel.getCodeNo() + "%uart";

								XMPPUtil.getInstance(getActivity()).sendEncodeMessage(address, message, getActivity(), handler, phoneMac,
										deviceModel, "", minaHandler);
								lock.lock();
								try {
									boolean b = condition.await(3, TimeUnit.SECONDS);
									if (!b) {
										Message m = new Message();
										m.arg1 = 112;
										isSuccess = false;
										handler.sendMessage(m);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								lock.unlock();
							}
						}
					}

					if (isSuccess)
						currentDetailModel.setDetailStatus(2);
					else
						currentDetailModel.setDetailStatus(3);

					db.update(currentDetailModel);

				}
			}
		}

		/**
		 * Converts a delay to milliseconds, e.g. 1 h 2 min 3 s gives 3600000 + 120000 + 3000 =
		 * 3723000.
		 */
		private long getTime(int hour, int minute, int second) {
			long l = 0;
			// Computed in int before widening to long, so it stays exact only while the sum is
			// below Integer.MAX_VALUE, about 596 hours.
			l = hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000;
			return l;
		}
	}

	/**
	 * Of the gesture callbacks, only onFling acts; the others return false or do nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings are consumed and ignored in drag mode or while a mode switch has left
		// canLongClick false.
		if (sceneGridView.isDragable || !canLongClick)
			return true;
		// A rightward fling switches tabs: e.g. from (100, 500) to (300, 560) moves 200 px right
		// (over 150) with 60 px vertical drift (under 150), so the index button is clicked.
		if (e2.getX() > e1.getX() + 150 && Math.abs(e1.getY() - e2.getY()) < 150) {
			HomeFragment.indexBtn.performClick();
		}
		return false;
	}

}
