/*
 * Shows and manages the users and fingerprints stored on one door lock, which the sdkmac extra
 * identifies. Loading is a chain of asynchronous requests whose results come back as messages on
 * handler: first the user fingerprint list, then the lock's alarm fingerprint list, then the
 * lock's user list. Each request is issued only after the previous success has been parsed.
 * Message 100 then merges the three lists into fingerList, which the adapter shares by reference,
 * so all lists are cleared and refilled in place, never replaced. Deletes arrive through
 * LockBluetoothEvent, and a successful delete or an IsUpdateEvent restarts the chain through
 * initData.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.adapter.FingerprintManageAdapter;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMCheck;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.AlarmFringerInfo;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.FingerprintModel;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.GsonUtils;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.LockInfo;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.UserInfo;
import com.brilavel.smartknorns.base.SmartDoorLockBaseActivity;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.event.IsUpdateEvent;
import com.brilavel.smartknorns.event.LockBluetoothEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintManageActivity extends SmartDoorLockBaseActivity implements Handler.Callback {
   public static String manageUserMobile;// 管理员手机号
   /**
    * Message code for the delayed dismissal of the loading dialog that onResume posts.
    * handleMessage handles it alongside the DSMCheck and DSMControl result codes, so it must not
    * equal any of them.
    */
   private static final int MSG_CLOSE_DIALOG = 1431;

   private String sdkmac;
   private DSMCheck dsmCheck;
   private DSMControl dsmControl;
   /**
    * Built in onCreate with this activity as its callback, so results from dsmCheck, dsmControl
    * and the adapter all end in handleMessage on the thread that created it.
    */
   private Handler handler;
   /**
    * Set by result code 10 or by an IsUpdateEvent. onResume consumes it by sending 100, which
    * rebuilds fingerList and notifies the adapter once the page is visible.
    */
   private boolean isCancel;// 是否是新增指纹返回的
   /**
    * Fingerprint groups, one per account, parsed from GET_USER_FINGRT_LIST_SUCCESS. Each model
    * holds a map with fingerAccount and fingerAccountName and a list of per-finger maps, and
    * message 100 writes alarm flags into those maps in place.
    */
   private List<FingerprintModel> dataList;// 获取用户指纹
   /**
    * Filled from GET_FINGER_ALARM_LIST_SUCCESS. An entry marks a finger as alarm when its
    * getAlarmAlarmrelation equals that finger's fingerLockId.
    */
   private List<AlarmFringerInfo> alarmFringerList;// 获取感应报警指纹
   private ListView user_list;
   private FingerprintManageAdapter manageAdapter;
   private List<UserInfo> userList;// 用户列表
   /**
    * The merged list the adapter displays. It is handed to the adapter in initView and only
    * cleared and refilled after that, so the adapter always reads the current data.
    */
   private List<FingerprintModel> fingerList;// 指纹列表
   private DialogWaitting dialogWaitting;
   /**
    * While true, message 100 still rebuilds fingerList but skips notifyDataSetChanged.
    */
   private boolean isOnpause;// 页面跳转是否执行adapter.notifyDataSetChanged()
   public static FingerprintManageActivity fingerprintActivity;
   public static String mMetertype="";
   public static String mSoftwareVersion="";
   private LockInfo mLockInfo;

   @Override
protected void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.fingerprint_manage_layout);
      StatusBarUtil.setColor(this,
            getResources().getColor(R.color.bamboo_green), 77);
      isCancel = false;
      dataList = new ArrayList<>();
      alarmFringerList = new ArrayList<>();
      userList = new ArrayList<>();
      fingerList = new ArrayList<>();
      // The handler must exist before DSMCheck and DSMControl are built, because both receive it.
      handler = new Handler(this);
      dialogWaitting = new DialogWaitting(this, 0);
      dsmCheck = new DSMCheck(this, handler);
      dsmControl = new DSMControl(this, handler);
      // These statics are overwritten by whichever instance was created last. Only
      // fingerprintActivity is cleared in onDestroy.
      fingerprintActivity=this;
      Intent intent = getIntent();
      Bundle data = intent.getExtras();
      // sdkmac may be null or empty here, and initData checks both before any lock request is
      // made.
      sdkmac = data.getString("sdkmac");// 锁的sdkmac
      mSoftwareVersion = data.getString("softwareVersion");
      mMetertype = data.getString("metertype");
      manageUserMobile = data.getString("manageUserMobile");// 管理员手机号
      mLockInfo=(LockInfo) data.getSerializable("lock_info");

      // Registers only the method named IsUpdateEvent, for IsUpdateEvent posts. onDestroy
      // unregisters it.
      EventBus.getDefault().register(this, "IsUpdateEvent",
            IsUpdateEvent.class);
      initCommonHeader();
      initTop();
      initView();
      // Whichever step ends the chain dismisses this dialog: message 100 or a fail case. Otherwise
      // the 15-second close posted in onResume dismisses it.
      dialogWaitting.showMsg(getResources().getString(R.string.loading));
      initData();
   }

   @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // requestCode is not checked, so result code 10 from any started activity marks the list for
      // a rebuild. The add button starts its screen with request code 1.
      if (resultCode == 10) {
         isCancel = true;
      }
   }

   @Override
protected void onResume() {
      super.onResume();
      // Each onResume posts a new close 15000 ms later through a fresh Handler on the main thread,
      // which forwards it to handler. The alarm-list and user-list fail cases do not dismiss the
      // dialog themselves, so this close ends the wait in those cases.
      new Handler().postDelayed(new Runnable() {
         @Override
		public void run() {
            handler.sendEmptyMessage(MSG_CLOSE_DIALOG);
         }
      }, 15000);
      isOnpause = false;
      // Re-sends 100 so that a rebuild skipped while paused reaches the adapter. No new lock
      // request is made here.
      if (isCancel) {
         isCancel = false;
         handler.sendEmptyMessage(100);
      }
   }

   @Override
protected void onPause() {
      super.onPause();
      isOnpause = true;
   }

   private void initTop() {
      commen_top_bar.setBackgroundResource(R.color.bamboo_green);
      commonheadertitle.setText(getResources().getString(
            R.string.user_fingerprint_manage));
      commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
      commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
         @Override
		public void onClick(View v) {
            finish();
         }
      });

      commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_add_drawable);
      commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
         @Override
		public void onClick(View v) {
            Intent intent = new Intent(FingerprintManageActivity.this,
                    AddNewUserActivity.class);
            intent.putExtra("sdkmac", sdkmac);
            intent.putExtra("manageUserMobile", manageUserMobile);
            intent.putExtra("mLockInfo", mLockInfo);
            // When the started screen returns result code 10, onActivityResult marks this list for
            // a rebuild on the next onResume.
            startActivityForResult(intent, 1);
         }
      });
   }

   private void initView() {
      user_list = (ListView) findViewById(R.id.user_list);
      // The adapter receives the handler, the dialog and the same list instances this activity
      // fills. It can therefore post messages to handleMessage and read users and alarm entries
      // directly.
      manageAdapter = new FingerprintManageAdapter(FingerprintManageActivity.this,
            fingerList, handler, mLockInfo, sdkmac, manageUserMobile, userList, alarmFringerList, dialogWaitting);
      user_list.setAdapter(manageAdapter);
      user_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
               long arg3) {
            // Opens the adapter's popup for the tapped row. Case 12 closes it again when a delete
            // starts.
            manageAdapter.openPopWindow(true, position);
         }
      });
   }

   private void initData() {
      // If sdkmac is null, "".equals(null) is false, so the first test passes and the null test
      // sends it to the toast. Without a MAC nothing loads, and the dialog waits for the delayed
      // close.
      if (!"".equals(sdkmac) && sdkmac != null) {
         dsmCheck.getUserFingerList(sdkmac);
      } else {
         Toast.makeText(FingerprintManageActivity.this, "mac为空，请退出再试",
               Toast.LENGTH_LONG).show();
      }
   }

   @SuppressWarnings("unchecked")
@Override
   public boolean handleMessage(Message msg) {
      // Each success case of the load chain treats msg.obj as a list whose elements, turned into
      // strings, are JSON arrays. Returning false lets the Handler's own handleMessage run as
      // well.
      switch (msg.what) {
      case MSG_CLOSE_DIALOG:
         if (dialogWaitting != null) {
            dialogWaitting.dismiss();
         }
         break;

      case DSMControl.DELETE_USER_FAIL:// 删除用户失败
         PromptNotBluetooth.notBluetoothDialog(FingerprintManageActivity.this,
               (String) msg.obj, commonheadertitle);
         if (!PromptNotBluetooth.isBluetoothOffMessage((String) msg.obj)) {
            Toast.makeText(FingerprintManageActivity.this, "用户删除失败", Toast.LENGTH_SHORT).show();
         }
         if (dialogWaitting != null) {
            dialogWaitting.dismiss();
         }
         break;

      case DSMControl.DELETE_FINGERPRINT_FAIL:// 删除指纹失败
         PromptNotBluetooth.notBluetoothDialog(FingerprintManageActivity.this,
               (String) msg.obj, commonheadertitle);
         Toast.makeText(FingerprintManageActivity.this, "指纹删除失败", Toast.LENGTH_SHORT).show();
         if (dialogWaitting != null) {
            dialogWaitting.dismiss();
         }
         break;

      // A successful delete reloads all three lists through initData instead of removing the row
      // locally.
      case DSMControl.DELETE_FINGERPRINT_SUCCESS:// 删除指纹成功
         Toast.makeText(FingerprintManageActivity.this, "指纹删除成功", Toast.LENGTH_SHORT).show();
         if (dialogWaitting != null) {
            dialogWaitting.dismiss();
         }
         initData();
         break;

      case DSMControl.DELETE_USER_SUCCESS:// 删除用户成功
         Toast.makeText(FingerprintManageActivity.this, "用户删除成功", Toast.LENGTH_SHORT).show();
         if (dialogWaitting != null) {
            dialogWaitting.dismiss();
         }
         initData();
         break;

      case DSMCheck.LOAD_USER_LIST_SUCCESS:// 获取用户列表
         // userList is the adapter's instance, so it is emptied in place rather than replaced.
         if (userList != null && userList.size() > 0) {
            userList.clear();
         }
         List<Object> list8 = (List<Object>) msg.obj;
         if (list8 != null && list8.size() > 0) {
            for (int i = 0; i < list8.size(); i++) {
               try {
                  // Each element is turned into a string and then parsed. An element that is not a
                  // JSON array throws, and that element is skipped.
                  JSONArray jsonArray = new JSONArray(list8.get(i) + "");
                  if (jsonArray.length() > 0) {
                     for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        userList.add((UserInfo) GsonUtils
                              .string2Object(jsonObject.toString(),
                                    UserInfo.class));
                     }
                  }
                  // This sends 100 once for each element of list8 that parses, so the merge may
                  // run several times. If every element throws JSONException, 100 is never sent
                  // and the list stays as it was.
                  handler.sendEmptyMessage(100);
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }
         } else {
            // A null or empty result still sends 100. The merge loops over users, so fingerList
            // then ends up empty.
            handler.sendEmptyMessage(100);
         }
         break;

      // The chain stops here because the user list is never requested. The dialog closes only on
      // the delayed close.
      case DSMCheck.GET_FINGER_ALARM_LIST_FAIL:
         PromptNotBluetooth.notBluetoothDialog(FingerprintManageActivity.this,
               (String) msg.obj, commonheadertitle);
         break;

      case DSMCheck.GET_USER_FINGRT_LIST_SUCCESS:// 获取用户指纹列表
         List<Object> list1 = (List<Object>) msg.obj;
         if (dataList != null && dataList.size() > 0) {
            dataList.clear();
         }
         if (list1.size() > 0) {
            for (int i = 0; i < list1.size(); i++) {
               try {
                  // optString yields "" for a missing key, so every per-finger value is a string,
                  // and fingerLockId is never null in the merge.
                  JSONArray jsonArray = new JSONArray(list1.get(i) + "");
                  if (jsonArray.length() > 0) {
                     for (int j = 0; j < jsonArray.length(); j++) {
                        Map<String, Object> map = new HashMap<String, Object>();

                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        map.put("fingerAccount",
                              jsonObject.optString("fingerAccount"));
                        map.put("fingerAccountName",
                              jsonObject.optString("fingerAccountName"));
                        // getJSONArray throws when fingerList is missing, which abandons the rest
                        // of that element's array. Groups already added stay in dataList.
                        JSONArray jsonArray1 = jsonObject
                              .getJSONArray("fingerList");
                        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                        if (jsonArray1 != null && jsonArray1.length() > 0) {
                           for (int k = 0; k < jsonArray1.length(); k++) {
                              JSONObject object1 = jsonArray1.getJSONObject(k);
                              Map<String, Object> map1 = new HashMap<String, Object>();

                              map1.put("deleteState",
                                    object1.optString("deleteState"));
                              map1.put("fingerId",
                                    object1.optString("fingerId"));
                              map1.put("fingerLockId",
                                    object1.optString("fingerLockId"));
                              map1.put("fingerName",
                                    object1.optString("fingerName"));
                              map1.put("fingerNum",
                                    object1.optString("fingerNum"));
                              map1.put("fingerType",
                                    object1.optString("fingerType"));
                              map1.put("item1", object1.optString("item1"));
                              map1.put("item2", object1.optString("item2"));
                              map1.put("item3", object1.optString("item3"));
                              map1.put("item4", object1.optString("item4"));
                              map1.put("item5", object1.optString("item5"));
                              map1.put("lockSeq", object1.optString("lockSeq"));
                              map1.put("manageAccount",
                                    object1.optString("manageAccount"));
                              map1.put("remark", object1.optString("remark"));
                              map1.put("userAccont",
                                    object1.optString("userAccont"));
                              map1.put("userName",
                                    object1.optString("userName"));

                              data.add(map1);
                           }
                        }
                        FingerprintModel fingerprintModel = new FingerprintModel(
                              map, data);
                        dataList.add(fingerprintModel);
                     }
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }
         }
         // The alarm list is requested only after dataList is filled, so the merge in 100 sees
         // both.
         dsmCheck.getFingerAlarmUserList(sdkmac);// 获取感应报警指纹列表
         break;

      case DSMCheck.GET_FINGER_ALARM_LIST_SUCCESS:// 获取锁上感应报警指纹列表
         if (alarmFringerList != null && alarmFringerList.size() > 0) {
            alarmFringerList.clear();
         }
         List<Object> list2 = (List<Object>) msg.obj;
         if (list2.size() > 0) {
            for (int i = 0; i < list2.size(); i++) {
               try {
                  JSONArray jsonArray = new JSONArray(list2.get(i) + "");
                  if (jsonArray.length() > 0) {
                     for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        alarmFringerList.add((AlarmFringerInfo) GsonUtils
                              .string2Object(jsonObject.toString(),
                                    AlarmFringerInfo.class));
                     }
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }
         }
         // The user list is requested last, and its success leads to the merge in 100.
         dsmCheck.loadUserListOnDevice(sdkmac);
         break;

      // Ends the chain before the alarm and user requests. It shows the msg.obj text and closes
      // the dialog.
      case DSMCheck.GET_USER_FINGRT_LIST_FAIL:// 获取用户指纹报错
         PromptNotBluetooth.notBluetoothDialog(FingerprintManageActivity.this,
               (String) msg.obj, commonheadertitle);
         Toast.makeText(FingerprintManageActivity.this, msg.obj + "",
               Toast.LENGTH_SHORT).show();
         if (dialogWaitting != null) {
            dialogWaitting.dismiss();
         }
         break;

      // Like the alarm-list failure, this leaves the dialog for the delayed close.
      case DSMCheck.LOAD_USER_LIST_FAIL:// 获取用户报错
         PromptNotBluetooth.notBluetoothDialog(FingerprintManageActivity.this,
               (String) msg.obj, commonheadertitle);
         break;

      // Dismisses the dialog and refreshes the rows without rebuilding fingerList.
      case 1:
         if (dialogWaitting != null) {
            dialogWaitting.dismiss();
         }
         manageAdapter.notifyDataSetChanged();
         break;

      // Shows the loading dialog again and closes the adapter popup before each delete request.
      case 12:
         if (dialogWaitting != null) {
            dialogWaitting.showMsg(getResources().getString(R.string.loading));
         }
         if (manageAdapter.getPopupWindow() != null
               && manageAdapter.getPopupWindow().isShowing()) {
            manageAdapter.getPopupWindow().dismiss();
         }
         break;

      // Rebuilds fingerList with one model per lock user, in userList order. Fingerprint groups
      // whose account matches no user are left out, and a user with no group gets an empty finger
      // list.
      case 100:
         if (dialogWaitting != null) {
            dialogWaitting.dismiss();
         }
         if (fingerList != null && fingerList.size() > 0) {
            fingerList.clear();
         }

         for (int i = 0; i < userList.size(); i++) {
            Map<String, Object> map2 = new HashMap<String, Object>();
            List<Map<String, Object>> data1 = new ArrayList<>();

            map2.put("fingerAccountName", userList.get(i).getNickname());
            map2.put("fingerAccount", userList.get(i).getUseraccount());
            map2.put("usertimeset", userList.get(i).getUsertimeset());

            // alarmtype belongs to one user and is not reset between matching groups. If two
            // groups share an account, the later group's fingers also take on the earlier group's
            // alarm.
            boolean alarmtype = false;// 是否有感应报警指纹
            for (int j = 0; j < dataList.size(); j++) {
               if (userList.get(i).getUseraccount()
                     .equals(dataList.get(j).getMap().get("fingerAccount"))) {

                  for (int k = 0; k < dataList.get(j).getDataList().size(); k++) {

                     @SuppressWarnings("rawtypes")
                  Map map = dataList.get(j).getDataList().get(k);
                     // The flag is reset first, because the same maps from dataList are reused on
                     // every rebuild.
                     map.put("alarm", false);
                     for (int m = 0; m < alarmFringerList.size(); m++) {
                        // Example: a user's fingers have fingerLockId "3" and "7", and one alarm
                        // entry's relation is "7". Finger 7 gets alarm true, finger 3 gets false,
                        // and both get alarmtype true below.
                        if (map.get("fingerLockId").equals(
                              alarmFringerList.get(m).getAlarmAlarmrelation())) {
                           map.put("alarm", true);
                           alarmtype = true;
                           break;
                        }
                     }
                  }

                  // The model shares these maps with dataList rather than copying them. If several
                  // groups match, the last one's list is kept.
                  data1 = dataList.get(j).getDataList();
                  for (Map<String, Object> mapx : data1) {
                     mapx.put("alarmtype", alarmtype);
                  }
               }
            }

            FingerprintModel fingerprintModel = new FingerprintModel(map2,
                  data1);
            fingerList.add(fingerprintModel);
         }

         // When paused, the fresh fingerList waits until onResume sends 100 again, which happens
         // only if isCancel is set.
         if (!isOnpause) {
            manageAdapter.notifyDataSetChanged();
         }
         break;

      default:
         break;

      }
      return false;
   }

   /**
    * Turns a delete request that carries a row's map into a DSMControl call, and the outcome
    * returns as a DELETE_ message. Event types other than deleteuser and deletefingerprint are
    * ignored.
    */
   @SuppressWarnings("unchecked")
@Override
   public void LockBluetoothEvent(LockBluetoothEvent event) {
      if (event == null) {
         return;
      }
      String username;
      if ("deleteuser".equals(event.type)) {// 删除用户
         handler.sendEmptyMessage(12);
         // The acting account name is read from the username key of the userinfo shared
         // preferences.
         username = LocalInfoUtil.getValueFromSP(
               FingerprintManageActivity.this, "userinfo", "username");
         dsmControl.deleteUser(sdkmac, username, manageUserMobile,
               event.map.get("fingerAccount") + "");
      } else if ("deletefingerprint".equals(event.type)) {
         handler.sendEmptyMessage(12);
         // A fingerprint delete needs that finger's fingerId, fingerLockId and fingerType, taken
         // from the per-finger map built during parsing.
         dsmControl.deleteFingerprint(sdkmac, event.map.get("fingerId") + "",
               event.map.get("fingerLockId") + "",
               event.map.get("fingerType") + "");
      }
   }

   /**
    * Reloads now and also sets isCancel. If the load finishes while the page is paused, the next
    * onResume still notifies the adapter.
    */
   public void IsUpdateEvent(IsUpdateEvent event) {
      if (event == null) {
         return;
      }
      if (event.isupdate == true) {
         initData();
         isCancel = true;
      }
   }

   @Override
protected void onDestroy() {
      super.onDestroy();
      EventBus.getDefault().unregister(this);
      // Clears the static only while it still points to this instance, so a newer instance's
      // reference survives this one's destruction.
      if (fingerprintActivity == this) {
         fingerprintActivity = null;
      }
   }
}
