/*
 * Edits the alarm contact tied to one fingerprint in three steps. doSave checks the typed name and
 * mobile and, if they are valid, shows the Bluetooth guide dialog with type "updateAlarmFinger".
 * The LockBluetoothEvent of that type then sends the update through DSMControl behind a waiting
 * dialog. DSMControl answers through the handler made in onCreate: success posts IsUpdateEvent and
 * closes, and failure shows a Bluetooth prompt tied to the save button.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.base.SmartDoorLockBaseActivity;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.event.IsUpdateEvent;
import com.brilavel.smartknorns.event.LockBluetoothEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

/**
 * 修改指纹联系人: the person (name and mobile) the lock alerts when this fingerprint opens it.
 * Started with mac, fingerId, fingerLockId, fingerName, fingerType, update and manageUserName.
 */
public class UpdateContactsActivity extends SmartDoorLockBaseActivity implements Handler.Callback {
    private EditText input_name, input_phone;
    private Button save;
    /**
     * Set by doSave and read later by LockBluetoothEvent, so the values sent are the ones last
     * checked, not the live text in the inputs.
     */
    private String name, phone;
    /**
     * Created only when an update is sent, so handleMessage checks it for null before dismissing
     * it.
     */
    private DialogWaitting dialogWaitting;
    /**
     * Uses this activity as its callback and is handed to DSMControl, so DSMControl's results
     * arrive in handleMessage.
     */
    private Handler handler;
    private String mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        mac = getIntent().getStringExtra("mac");
        handler = new Handler(this);
        initCommonHeader();
        commonheadertitle.setText(getIntent().getStringExtra("fingerName"));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        input_name = (EditText) findViewById(R.id.input_name);
        input_phone = (EditText) findViewById(R.id.input_phone);
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    private void doSave() {
        // Spaces are removed everywhere, not just at the ends; for example, "123 4567 8901"
        // becomes "12345678901", which passes the 11-digit check.
        name = input_name.getText().toString().replace(" ", "").trim();
        phone = input_phone.getText().toString().replace(" ", "").trim();
        // A field that is empty after stripping stops the save here with a toast, and no dialog is
        // shown.
        if ("".equals(name) || "".equals(phone)) {
            Toast.makeText(this, "用户名和手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (phone.length() == 11 && phone.matches("[0-9]*")) {
            // The lock is reached over Bluetooth; the guide dialog posts the LockBluetoothEvent
            Intent intent = new Intent();
            // LockBluetoothEvent checks for this same type string, so the two must stay equal.
            intent.putExtra("type", "updateAlarmFinger");
            intent.putExtra("devicetype", "xddoorlock");
            ProtectChargeGuildDialog protectChargeGuildDialog = new ProtectChargeGuildDialog(this);
            protectChargeGuildDialog.setIntent(intent);
            protectChargeGuildDialog.show();
        } else {
            // Reached for any non-empty mobile that is not exactly 11 digits, for example 10
            // digits or one that starts with '+'.
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void LockBluetoothEvent(LockBluetoothEvent action) {
        // Null events and events of other types are ignored, so only this screen's own request
        // leads to a lock call.
        if (action == null || !"updateAlarmFinger".equals(action.type)) {
            return;
        }
        DSMControl control = new DSMControl(this, handler);
        // Shown before the lock call and dismissed only in handleMessage, on either result.
        dialogWaitting = new DialogWaitting(this, 0L);
        dialogWaitting.showMsg(getResources().getString(R.string.loading));
        String loginUser = LocalInfoUtil.getValueFromSP(this, "userinfo", "username");
        // In the order of the SDK's FingerAlarmRelationUpdate: lock, finger, finger name, finger
        // type, the user and his name, then the contact's mobile and name.
        control.updateAlarmFinger(mac, getIntent().getStringExtra("fingerLockId"),
                getIntent().getStringExtra("fingerName"), getIntent().getStringExtra("fingerType"),
                loginUser, getIntent().getStringExtra("manageUserName"), phone, name);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DSMControl.UPDATE_ALARM_SUCCESS:
                if (dialogWaitting != null) dialogWaitting.dismiss();
                // Tells IsUpdateEvent subscribers that the data changed, then closes this screen.
                EventBus.getDefault().post(new IsUpdateEvent(true));
                finish();
                break;
            case DSMControl.UPDATE_ALARM_FAIL:
                if (dialogWaitting != null) dialogWaitting.dismiss();
                // msg.obj is cast to String, so a failure message must carry text or null.
                PromptNotBluetooth.notBluetoothDialog(this, (String) msg.obj, save);
                break;
        }
        // Returning false marks the message as not handled by the callback, so the Handler's own
        // handleMessage also runs.
        return false;
    }
}
