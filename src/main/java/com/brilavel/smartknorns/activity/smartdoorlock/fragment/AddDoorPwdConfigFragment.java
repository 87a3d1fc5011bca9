/*
 * Lets the user set a six-digit numeric door password. On view creation it asks DSMControl to
 * generate a temporary password. A confirm tap validates the entry: it must be six digits and must
 * not be one repeated digit or a run rising by one. A valid tap then shows a Bluetooth prompt, and
 * dismissing it asks the host activity to run action 5. start() shows a loading dialog and sends
 * the stored password. The Handler's success case switches the activity to fragment 3, and its
 * failure case shows an offline dialog; both cases re-enable the confirm button.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brilavel.smartknorns.activity.smartdoorlock.SmartDoorLockConfigActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.commonutil.DoorUtils;
import com.brilavel.smartplugcronus.R;

public class AddDoorPwdConfigFragment extends Fragment implements View.OnClickListener, Handler.Callback {

    private EditText pwdet;
    private ImageButton eyePwd;
    private Button pwdConfirm;
    private View rootView;
    private DSMControl mDSMControl;
    private SmartDoorLockConfigActivity activity;
    private Handler handler;
    /**
     * Set false after a valid confirm tap and true again by either result message; while false,
     * taps only show a wait toast.
     */
    private boolean isOnClick = true;

    /**
     * Saved on confirm tap and read by start(), so a tap must come before start() sends it.
     */
    private String devicePwd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_door_pwd_layout, container, false);

        activity = (SmartDoorLockConfigActivity) getActivity();
        handler = new Handler(this);
        mDSMControl = new DSMControl(activity.mContext, handler);

        initView();

        mDSMControl.getTemporaryPasswordGenerate(SmartDoorLockConfigActivity.deviceMac, activity.mSoftwareVersion, SmartDoorLockConfigActivity.username);

        return rootView;
    }

    private void initView() {
        pwdet = (EditText) rootView.findViewById(R.id.pwdet);
        eyePwd = (ImageButton) rootView.findViewById(R.id.eye);
        pwdConfirm = (Button) rootView.findViewById(R.id.openDoor_pwd_confirm);

        // Shows a phone keypad.
        pwdet.setInputType(InputType.TYPE_CLASS_PHONE);
        pwdet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        eyePwd.setOnClickListener(this);
        pwdConfirm.setOnClickListener(this);

    }

    private void showOrHidePassword() {
        // Any type other than 129 goes to the else branch, so the first eye tap turns the initial
        // phone type into masked text with a gray eye.
        if (pwdet.getInputType() == 129) {
            eyePwd.setBackgroundResource(R.drawable.netconfigure_eye_blue);
            pwdet.setInputType(145); // 1表示TYPE_CLASS_TEXT   144表示TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            pwdet.setInputType(129);//1表示TYPE_CLASS_TEXT  128表示TYPE_TEXT_VARIATION_PASSWORD
            eyePwd.setBackgroundResource(R.drawable.netconfigure_eye_gray);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DSMControl.ADD_DOOR_PWD_SUCCESS://请求设置密码结果
            {
                isOnClick = true;
                activity.closeLoadingDialog();
                activity.cutFragment(3);
                activity.showToast(R.string.settint_pwd_succes);
            }
            break;
            case DSMControl.ADD_DOOR_PWD_FAIL://提示设备离线
            {
                isOnClick = true;
                PromptNotBluetooth.notBluetoothDialog(getActivity(), (String) msg.obj, pwdConfirm);
                activity.closeLoadingDialog();
            }
            break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eye: {
                showOrHidePassword();
            }
            break;
            case R.id.openDoor_pwd_confirm: {
                devicePwd = pwdet.getText().toString().trim();


                // toString never yields null here; this rejects entries like "12345" (too short)
                // or "12a456" (not numeric).
                if (devicePwd == null || "".equals(devicePwd) || devicePwd.length() != 6 || !DoorUtils.isNumeric(devicePwd)) {
                    activity.showToast(R.string.password_cannot_error);
                    return;
                }

                // Clears the field so the user must type a new password.
                if (isPwdSimpleness(devicePwd)) {
                    pwdet.setText("");
                    activity.showToast(R.string.error_pwd_simpleness);
                    return;
                }

                if (isOnClick) {
                    PromptNotBluetooth.notBluetoothView(getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (getActivity() instanceof SmartDoorLockConfigActivity) {
                                SmartDoorLockConfigActivity configActivity = (SmartDoorLockConfigActivity) getActivity();
                                configActivity.onActExe(5);
                            }
                        }
                    });
                    // Set before the prompt's outcome is known, so a second tap while it is
                    // pending gets the wait toast.
                    isOnClick = false;
                } else {
                    Toast.makeText(getActivity(), "设置密码中，请稍等...", Toast.LENGTH_SHORT).show();
                }

            }
            break;
        }
    }

    /**
     * Counts adjacent digit pairs: a for equal pairs, b for pairs rising by exactly one. Six
     * digits give five pairs, e.g. "111111" gives a=5 and "123456" gives b=5. A descending run
     * like "654321" gives b=0, and "890123" stops counting at the 9→0 pair, so neither is flagged.
     * parseInt relies on the isNumeric check having already passed.
     */
    private boolean isPwdSimpleness(String str) {
        boolean sta = false;
        int a = 0, b = 0;
        for (int i = 0; i < str.length(); i++) {
            int c = Integer.parseInt(str.charAt(i) + "");
            if (i != str.length() - 1) {
                int strI1 = Integer.parseInt(str.charAt(i + 1) + "");
                if (strI1 == c) {//相同加1
                    a++;
                } else if (strI1 == c + 1) {//升序
                    b++;
                }
            }
        }

        // Both counts reach 5 only when all five pairs match, so mixed patterns such as "112233"
        // pass.
        if (a == 5 || b == 5) {
            return true;
        }

        return sta;

    }

    public void start() {
        // Closed by either the success or the failure case in handleMessage.
        activity.londingDailog();
        mDSMControl.setDevPwd(SmartDoorLockConfigActivity.deviceMac, "", "1", devicePwd);
    }

}
