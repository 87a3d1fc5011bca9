/*
 * Adds a user to a smart door lock identified by the MAC passed in the intent, taking a name and
 * an optional 11-digit phone number that can also be filled from a picked contact. doSave
 * validates the fields and shows a ProtectChargeGuildDialog carrying type "addNewUser". A
 * LockBluetoothEvent of that type then sends the add command through DSMControl. DSMControl
 * reports back through handleMessage: success shows a dialog that can go on to fingerprint
 * enrolment, and failure shows a popup or a Bluetooth prompt. The name and telephone fields are
 * shared between the save step, the event handler and the success dialog.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.base.SmartDoorLockBaseActivity;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.event.IsUpdateEvent;
import com.brilavel.smartknorns.event.LockBluetoothEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加新用户
 */
public class AddNewUserActivity extends SmartDoorLockBaseActivity implements Handler.Callback {

    /**
     * Fields read by doSave when the user confirms; the contact picker in onActivityResult can
     * overwrite them.
     */
    private EditText add_namedet;
    private EditText add_telephone_et;
    private Button add_user_confirm;
    private Handler handler;
    private AlertDialog alertDialog; // 成功添加用户
    private ImageView telephone_select_img;
    /**
     * Set by doSave from the input field, and replaced by a generated number in LockBluetoothEvent
     * when it is empty. The success dialog passes it on as the fingerprint account.
     */
    private String telephone;//手机号
    private String userName;
    /**
     * Waiting dialog created per add request and dismissed in both result branches of
     * handleMessage.
     */
    private DialogWaitting pDialog;
    /**
     * Lock MAC from the "sdkmac" extra, used for the add command and forwarded to fingerprint
     * enrolment.
     */
    private String mac;

    private PopupWindow dialogPop;
    /**
     * Shared close action for the failure popup; nulling the field lets a later failure build a
     * fresh popup.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialogPop != null) {
                dialogPop.dismiss();
                dialogPop = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_user_layout);
        // Status bar tinted with the activity colour at alpha 77.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        // The activity is the handler's callback, so DSMControl results arrive in handleMessage on
        // the main thread.
        handler = new Handler(this);
        mac = getIntent().getStringExtra("sdkmac");
        initCommonHeader();
        initTop();
        initView();
    }

    @Override
    public void LockBluetoothEvent(LockBluetoothEvent event) {
        // Events without a type are ignored; only "addNewUser" starts the lock command.
        if (event.type == null) {
            return;
        }

        if ("addNewUser".equals(event.type)) {
            DSMControl control = new DSMControl(this, handler);
            pDialog = new DialogWaitting(this, 0);
            pDialog.showMsg(getResources().getString(R.string.loading));
            // The value stored under "username" in the "userinfo" preferences is passed to userAdd
            // in the password position.
            String pwd = LocalInfoUtil.getValueFromSP(this, "userinfo", "username");
            // The empty check comes first, but "".equals(null) is false, so a null telephone still
            // reaches the second test and gets a generated number.
            if ("".equals(telephone) || telephone == null) {
                telephone = numTel();
            }
            // Sends the add command with the literal "1" as its second argument; the result comes
            // back as an ADD_USER_SUCCESS or ADD_USER_FAIL message.
            control.userAdd(mac, "1", pwd, userName, telephone);
        }
    }

    private void initTop() {
        commonheadertitle.setText(R.string.add_new_user);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
    }

    private void initView() {

        add_namedet = (EditText) findViewById(R.id.add_namedet);
        add_telephone_et = (EditText) findViewById(R.id.add_telephone_et);
        add_user_confirm = (Button) findViewById(R.id.add_user_confirm);
        telephone_select_img = (ImageView) findViewById(R.id.telephone_select_img);
        telephone_select_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionOnlyOne(Manifest.permission.READ_CONTACTS,
                        new RootActivity.PermissionListener() {
                            @Override
                            public void onPermissionResult(String firstRequestPermission, String firstDeniedPermission) {
                                // Both values null means the contacts permission is granted, so
                                // the picker opens. A denial shows the denied dialog, whose button
                                // does nothing extra.
                                if (null == firstRequestPermission && null == firstDeniedPermission) {
                                    Intent intent = new Intent(Intent.ACTION_PICK,
                                            ContactsContract.Contacts.CONTENT_URI);
                                    // 开启一个带有返回值的Activity，请求码为0
                                    startActivityForResult(intent, 0);
                                } else if (null != firstDeniedPermission) {
                                    // 权限被拒绝
                                    showPermissionDeniedDialog(firstDeniedPermission, new
                                            DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                }
                            }
                        });
            }
        });
        add_user_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    /**
     * Builds an 11-character placeholder number for users saved without a phone. It takes five
     * digits, each from (int)(Math.random()*9) and so 0 to 8, between "000" and "000". For
     * example, digits 3,0,8,1,4 give "00030814000".
     */
    private String numTel() {
        String result = "";
        for (int i = 0; i < 5; i++) {
            result += (int) (Math.random() * 9);
        }
        return "000" + result + "000";
    }

    private void doSave() {
        // Spaces are removed everywhere, not only at the ends, before validation.
        userName = add_namedet.getText().toString().replace(" ", "").trim();
        telephone = add_telephone_et.getText().toString().replace(" ", "").trim();
        if (!"".equals(userName)) {
            // A typed number must be exactly 11 characters, all ASCII digits. "1380013800" (10
            // digits) or "1380013800a" gets the format toast.
            if (!"".equals(telephone)) {
                if (telephone.length() == 11 && isNumeric(telephone)) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "addNewUser");
                    intent.putExtra("devicetype", "xddoorlock");
                    ProtectChargeGuildDialog dialog = new ProtectChargeGuildDialog(this);
                    dialog.setIntent(intent);
                    dialog.show();
                } else {
                    Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                }
            } else {//手机号为空时
                Intent intent = new Intent();
                intent.putExtra("type", "addNewUser");
                intent.putExtra("devicetype", "xddoorlock");
                ProtectChargeGuildDialog dialog = new ProtectChargeGuildDialog(this);
                dialog.setIntent(intent);
                dialog.show();
            }
        } else {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 用户添加成功弹出框显示
     */
    private void diloagView() {
        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper
                (AddNewUserActivity.this, R.style.MaterialDesign)).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_view);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        // The dialog takes 8/9 of the screen width with integer math, so 1080 px gives 960.
        lp.width = ScreenUtil.getScreenWidth(this) * 8 / 9;
        window.setAttributes(lp);

        TextView msg_set = (TextView) window.findViewById(xm.com.xmuilibrary.R.id.message);
        msg_set.setText(R.string.add_user_true);
        // 退出
        Button button1 = (Button) window.findViewById(R.id.button1);
        button1.setText(R.string.cancel);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        // 去录入指纹
        Button button2 = (Button) window.findViewById(R.id.button2);
        button2.setText(R.string.agine);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddNewUserActivity.this,
                        AddFingerprintActivity.class);
                // Uses the telephone field, which may be the generated placeholder, rather than
                // re-reading the input.
                intent.putExtra("fingerAccount", telephone.replace(" ", "")
                        .trim());
                // The name is re-read from the input field with spaces removed, matching what
                // doSave sent.
                intent.putExtra("fingerAccountName", add_namedet.getText().toString().replace(" ", "")
                        .trim());
                intent.putExtra("mac", mac);
                intent.putExtra("manageUserMobile", getIntent().getStringExtra("manageUserMobile"));
                intent.putExtra("lock_info", getIntent().getStringExtra("mLockInfo"));
                startActivity(intent);
                alertDialog.dismiss();
                finish();
            }
        });
        // Posted in addition to the "addContact" event that handleMessage sends just before this
        // dialog is shown.
        EventBus.getDefault().post(new IsUpdateEvent(true));

    }

    /**
     * 判断字符串是否是数字
     */
    public boolean isNumeric(String str) {
        // "*" also matches the empty string; doSave handles empty input before calling this.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DSMControl.ADD_USER_SUCCESS: // 添加用户成功
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                EventBus.getDefault().post(new IsUpdateEvent("addContact"));
                diloagView();
                break;

            case DSMControl.ADD_USER_FAIL: // 添加用户失败
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                // Concatenating with "" turns a null obj into "null" instead of throwing. Only the
                // already-exists text gets the fail popup. Any other failure goes to the Bluetooth
                // prompt with the message cast to String.
                if (("" + msg.obj).contains("用户已存在")) {
                    dialogPop = DialogUtil.initPop2(this, null, getString(R.string.add_user_fail),
                            listener, R.drawable.fail_config_icon);
                    dialogPop.showAtLocation(add_user_confirm, Gravity.CENTER, 0, 0);
                } else {
                    PromptNotBluetooth.notBluetoothDialog(this, (String) msg.obj, add_user_confirm);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is checked; the contact picker started with code 0 is the only activity
        // started for a result here.
        super.onActivityResult(requestCode, resultCode, data);

        // 判断结果码是否正确
        if (resultCode == Activity.RESULT_OK) {
            Cursor cursor = null;
            Cursor phone = null;
            try {
                ContentResolver reContentResolverol = getContentResolver();
                // 查询联系人数据的Uri
                Uri contactData = data.getData();
                // 查询这个联系人在Contacts表中的全部信息
                CursorLoader loader = new CursorLoader(this, contactData,
                        null, null, null, null);
                // loadInBackground runs the query on the calling thread here, and it returns a
                // cursor over the picked contact's row.
                cursor = loader.loadInBackground();
                cursor.moveToFirst();
                // 查询这个联系人的=========姓名
                String username = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (username == null) {
                    // Returning here still runs the finally block, so both cursors are closed.
                    return;
                }
                add_namedet.setText(username);
                // 通过这个联系人Contacts表中的_id获取联系人Phone表中的信息
                String contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));
                // Looks up phone rows whose CONTACT_ID equals the picked contact's _id, built
                // directly into the selection string.
                phone = reContentResolverol.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                        null, null);
                // 循环取出存储在Phone中相关联系人的所有电话信息
                while (phone.moveToNext()) {
                    // 得到手机号
                    String usernumber = phone
                            .getString(phone
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Each phone number overwrites the previous one, so the field ends up holding
                    // the last number returned.
                    add_telephone_et.setText(usernumber);
                }
            } catch (Exception e) {
                // Any failure in the lookup, such as a missing row or permission, ends here with a
                // toast instead of crashing.
                e.printStackTrace();
                Toast.makeText(this, "添加失败，请先获取读取联系人权限", Toast.LENGTH_SHORT).show();
            } finally {
                // Both cursors are closed whether the lookup succeeded, failed or returned early.
                if (phone != null) {
                    phone.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
    }
}
