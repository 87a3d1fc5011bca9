/*
 * Shows a smart lock's fingerprint entries in a list and lets the user rename one through a
 * dialog. getData reads the device, its password, the node address and the list itself from the
 * launching Intent and the device database, so it must run before initView, whose adapter wraps
 * that same list. Tapping a row opens the rename dialog, and a non-empty name is sent as a
 * percent-separated request on a Smart2Thread. The reply is posted back through the Handler, which
 * either updates the entry and refreshes the adapter or shows a failure toast.
 */
package com.brilavel.smartknorns.activity.kit;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.FoxSmartLockFingerprintAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.FoxSmartLockFingerprint;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;

import org.apache.mina.core.session.IoSession;

 public class SmartLockFingerprintActivity extends RootActivity implements Handler.Callback, MinaResponseTimeOutListener  {
     ListView smart_lock_fingerprint_list;
     private DeviceModel model;
     private String mac;
     private String nodeLongAddress;
     private String phoneMac;
     private String pwd;
     private FoxSmartLockFingerprintAdapter mFoxSmartLockFingerprintAdapter;
     private ArrayList<FoxSmartLockFingerprint> fingerprintsList;
     private Handler handler;
     /**
      * Codes that handleMessage switches on; all that matters is that the two values differ.
      */
     private static final int MSG_SAVE_MS_FINGER_FAIL =4545;
     private static final int MSG_SAVE_MS_FINGER =1452;
     /**
      * Holds the text last confirmed in the dialog; the request and its reply keep their own
      * copies, so a later edit does not change a pending update.
      */
     private String mFingerprintName;
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_smart_lock_fingerprint);
         StatusBarUtil.setColor(this, getResources().getColor(
                 R.color.bamboo_green), 77);
         ButterKnife.inject(this);
         // Created in onCreate, so messages posted from the reply callback are handled on the
         // thread that runs onCreate.
         handler = new Handler(this);
         // Must come before initView, since setAdapter hands fingerprintsList to the adapter.
         getData();
         initCommonHeader();
         initView();
         initTopBar();
         setListener();
     }

     private void setListener() {
         smart_lock_fingerprint_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 showModifyNameDialog(position);
             }
         });
     }
     /**
      * Index of the entry most recently renamed. Each reply carries its own index and name.
      */
     private  int mIndex;
     private void showModifyNameDialog(final int position) {
         AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MaterialDesign));
         View view =  View.inflate(this, R.layout.dialog_fingerprint_rename, null);
         // show() returns the dialog, which both button listeners need in order to dismiss it.
         final AlertDialog   myAlertDialog = builder.setView(view).show();
         final EditText dialog_input_fingerprint = (EditText) view.findViewById(R.id.dialog_input_fingerprint);
         TextView positive_button= (TextView) view.findViewById(R.id.dialog_button_positive);
         TextView negative_button= (TextView) view.findViewById(R.id.dialog_button_negative);
         positive_button.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 mFingerprintName = dialog_input_fingerprint.getText().toString();
                 // Only an exactly empty field is refused, and the dialog stays open; a name of
                 // only spaces is sent.
                 if("".equals(mFingerprintName)){
                     ToastUtils.showShort(SmartLockFingerprintActivity.this,getResources().getString(R.string.kit_smart_lock_finger_null));
                 }else{
                     modifyFingerprintName(position,mFingerprintName);
                     myAlertDialog.dismiss();
                 }
             }
         });
         negative_button.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 myAlertDialog.dismiss();
             }
         });

     }

     private void modifyFingerprintName(final int index, final String fingerprintName) {

         // Without a network connection nothing is sent, no message is shown and mIndex keeps its
         // old value.
         if(NetUtil.isNetConnect()){
             mIndex = index;
             // The request names the entry by its value, not by its current display name; index
             // must be a valid position in fingerprintsList.
             String user = fingerprintsList.get(index).getValue();
             // With fields A, P, U and N this becomes
             // "wan_phone%A%P%U%N%smartlock_savefingerprint_req", a fixed field order ending in
             // the command tag.
             String snd="wan_phone"+"%"+nodeLongAddress+"%"+pwd+"%"+user+"%"+fingerprintName+"%"+"smartlock_savefingerprint_req";
             // The recipient address combines the service name with the server address from
             // CommonMap.
             String to="xx@"+"saveSmartLockFingerprint"+"."+CommonMap.XMPPSERVERADDRESS;
             Smart2Thread st=new Smart2Thread(snd,to,SmartLockFingerprintActivity.this,phoneMac,null,model,"saveSmartLockFingerprint", new MinaHandler(new MinaListener() {
                 @Override
                 public void receiveMsg(Object message) {
                     // Success is judged only by this suffix; any other reply, whatever it holds,
                     // counts as a failure.
                     if(message.toString().endsWith("%smartlock_savefingerprint_ack")){
                         // Passes the index as arg1 and the name as obj, so the list is changed in
                         // handleMessage rather than inside this callback.
                         handler.obtainMessage(MSG_SAVE_MS_FINGER, index, 0, fingerprintName).sendToTarget();
                     }else{
                         handler.sendEmptyMessage(MSG_SAVE_MS_FINGER_FAIL);
                     }

                 }
             },SmartLockFingerprintActivity.this));
             st.start();
         }

     }

     private void getData() {

         phoneMac=NetUtil.getMacAddress(this);
         // Turns a MAC such as "AA:BB:CC" into "aa-bb-cc" before it is passed to Smart2Thread.
         phoneMac=phoneMac.replaceAll(":","-").toLowerCase();
         Intent intent=getIntent();
         mac=intent.getStringExtra("mac");
         // The password sent with every rename request comes from this stored device record.
         model= DeviceDao.getDeviceByMac(this,mac);
         pwd=model.getPassword();
         nodeLongAddress=intent.getStringExtra("nodeLongAddress");
         // The caller's serialized list becomes the adapter's data, so changing an entry in it and
         // calling notifyDataSetChanged is enough to redraw the row.
         fingerprintsList= (ArrayList<FoxSmartLockFingerprint>) intent.getSerializableExtra("finger_list");
     }

     private void initView() {
        setAdapter();
     }

     private void initTopBar() {
         commen_top_bar.setBackgroundResource(R.color.bamboo_green);
         commonheadertitle.setText(getResources().getString(R.string.kit_smart_lock_finger_title));
         commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
         commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 finish();
             }
         });
         // INVISIBLE hides the right button but keeps its space in the header layout.
         commonheaderrightbtn.setVisibility(View.INVISIBLE);
     }

     private void setAdapter() {
         mFoxSmartLockFingerprintAdapter = new FoxSmartLockFingerprintAdapter(this,fingerprintsList);
         smart_lock_fingerprint_list.setAdapter(mFoxSmartLockFingerprintAdapter);
     }

     @Override
     public void doReceive(Intent intent) {

     }

     @Override
     public void initHongMiHeader() {

     }

     @Override
     public void XmppConnectionEvent(XmppConnectionEvent event) {

     }

     /**
      * Left empty, so a response timeout gives the user no feedback and leaves the list unchanged.
      */
     @Override
     public void doWhenTimeOut(IoSession session) {

     }

     @Override
     public boolean handleMessage(Message msg) {
         switch (msg.what){

             case MSG_SAVE_MS_FINGER:{
                 // The index and name are carried by the message, so they match the request sent.
                 fingerprintsList.get(msg.arg1).setUsername((String) msg.obj);
                 // The adapter shares fingerprintsList, so the new name appears on the next
                 // redraw.
                 mFoxSmartLockFingerprintAdapter.notifyDataSetChanged();
             }
                 break;
             case MSG_SAVE_MS_FINGER_FAIL:{
                 ToastUtils.showShort(SmartLockFingerprintActivity.this,getResources().getString(R.string.kit_smart_lock_finger_fail));
             }
                 break;
         }
         // Returning false lets Handler.handleMessage run as well; for a plain Handler that method
         // does nothing.
         return false;
     }
 }
