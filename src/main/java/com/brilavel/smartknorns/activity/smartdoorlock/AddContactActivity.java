/*
 * Lets the user add a contact, made of a name and an 11-digit phone number, to the door lock whose
 * address arrives as the "mac" intent extra. The fields are either typed in or filled from the
 * system contact picker through onActivityResult. doSave checks the input, stores the cleaned name
 * and phone, and shows ProtectChargeGuildDialog with an intent typed "addContact". The request to
 * the lock is only sent later, when LockBluetoothEvent receives an event of that type. DSMControl
 * then reports back through the Handler to handleMessage, which closes the wait dialog and either
 * posts IsUpdateEvent and finishes or shows a failure prompt.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.base.SmartDoorLockBaseActivity;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.event.IsUpdateEvent;
import com.brilavel.smartknorns.event.LockBluetoothEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加新联系人
 */
public class AddContactActivity extends SmartDoorLockBaseActivity implements Handler.Callback {
    private EditText input_name, input_phone;
    private ImageView telephone_select_img;
    private Button save;
    /**
     * Popup shown when the lock reports an existing user; the listener dismisses it and sets it
     * back to null.
     */
    private PopupWindow dialogPop;
    /**
     * Values sent to the lock; doSave sets them with spaces stripped, and the contact picker also
     * sets them.
     */
    private String name, phone;
    private DialogWaitting dialogWaitting;
    private Handler handler;
    /**
     * Lock address passed to userAdd; it is null if the starting intent lacked the extra.
     */
    private String mac;
    private boolean isShowHint = true;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        mac = getIntent().getStringExtra("mac");
        // DSMControl posts its results to this Handler, which routes them to handleMessage on this
        // thread.
        handler = new Handler(this);
        initCommonHeader();
        initTop();
        initView();

    }

    @Override
    public void LockBluetoothEvent(LockBluetoothEvent action) {
        if (action == null) return;
        // Only "addContact" events send a request, and they rely on name and phone having been
        // stored by an earlier doSave.
        if ("addContact".equals(action.type)) {
            final DSMControl control = new DSMControl(AddContactActivity.this, handler);
            // Kept in a field so handleMessage can dismiss it whether the add succeeds or fails.
            dialogWaitting = new DialogWaitting(AddContactActivity.this, 0L);
            dialogWaitting.showMsg(getResources().getString(R.string.loading));
            // The account's username, read from the "userinfo" preferences, is sent along as the
            // device user id.
            String device_user_id = LocalInfoUtil.getValueFromSP(this, "userinfo", "username");
            control.userAdd(mac, "1", device_user_id, name, phone);
        }
    }

    private void initTop() {
        commonheadertitle.setText(R.string.add_contact);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // INVISIBLE rather than GONE, so the header keeps its layout.
        commonheaderrightbtn.setVisibility(View.INVISIBLE);

    }

    private void initView() {
        input_name = (EditText) findViewById(R.id.input_name);
        input_phone = (EditText) findViewById(R.id.input_phone);
        save = (Button) findViewById(R.id.save);

        telephone_select_img = (ImageView) findViewById(R.id.telephone_select_img);
        telephone_select_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking from Contacts returns the chosen contact's URI, which onActivityResult
                // handles under request code 0.
                final Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 0);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    private void doSave() {
        // Every space is removed, not just the ends, so "138 0013 8000" becomes "13800138000".
        name = input_name.getText().toString().replace(" ", "").trim();
        phone = input_phone.getText().toString().replace(" ", "").trim();
        // The emptiness test reads the raw field text, so a field holding only spaces gets past it
        // and is judged on its stripped value.
        if ("".equals(input_name.getText().toString())
                || "".equals(input_phone.getText()
                .toString())) {
            Toast.makeText(this, "用户名和手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // "13800138000" passes; "+8613800138000" fails both on length and on the '+'.
            if (phone.length() == 11 && isNumeric(phone)) {
                Intent intent = new Intent();
                // This type matches the string LockBluetoothEvent checks for.
                intent.putExtra("type", "addContact");
                intent.putExtra("devicetype", "xddoorlock");
                ProtectChargeGuildDialog protectChargeGuildDialog = new ProtectChargeGuildDialog(this);
                protectChargeGuildDialog.setIntent(intent);
                protectChargeGuildDialog.show();
            } else {
                Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean isNumeric(String str) {
        // matches() needs the whole string to be digits; the empty string also matches, so only
        // the length check rules it out.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // user added
            case DSMControl.ADD_USER_SUCCESS:
                if (dialogWaitting != null) dialogWaitting.dismiss();
                EventBus.getDefault().post(new IsUpdateEvent("addContact"));
                finish();
                break;
            // error returned by the lock
            case DSMControl.ADD_USER_FAIL:
                if (dialogWaitting != null) dialogWaitting.dismiss();
                // Concatenation turns a null obj into "null", so contains cannot throw.
                String msg_info = msg.obj + "";
                // A lock reply saying the user already exists gets its own popup; every other
                // failure goes to PromptNotBluetooth with the raw message.
                if (msg_info.contains("用户已存在")) {
                    dialogPop = DialogUtil.initPop2(this, null, getString(R.string.add_user_fail),
                            listener, R.drawable.fail_config_icon);
                    dialogPop.showAtLocation(save, Gravity.CENTER, 0, 0);
                } else {
                    PromptNotBluetooth.notBluetoothDialog(AddContactActivity.this,
                            (String) msg.obj, save);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dialogPop != null) {
                dialogPop.dismiss();
                dialogPop = null;
            }
        }
    };

    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case 0:
                    ContentResolver cr = this.getContentResolver();
                    Uri contactData = data.getData();
                    // loadInBackground is called directly, so the contact query runs on the
                    // current thread.
                    CursorLoader cursorLoader = new CursorLoader(this, contactData, null, null, null, null);
                    Cursor cursor = cursorLoader.loadInBackground();
                    // Only the first row of the picked contact is read.
                    cursor.moveToFirst();
                    name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                    input_name.setText(name);
                    // The contact's _id selects its rows in the phone table below.
                    String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                    cursor.close();
                    Cursor phone = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
                            new String[]{contactId}, null);
                    // Each number overwrites the last, so for a contact with two numbers the
                    // second one is kept and shown.
                    while (phone.moveToNext()) {
                        String phoneNumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                        // "this." is needed because the local Cursor named phone hides the field.
                        // The number is stored unstripped, but doSave re-reads and cleans the
                        // input field.
                        this.phone = phoneNumber;
                        input_phone.setText(phoneNumber);
                    }
                    phone.close();
                    break;

            }
        }
    }

}
