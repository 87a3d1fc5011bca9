/*
 * Lets the user enroll a door-lock fingerprint and optionally give it a nickname. A confirm tap
 * shows a Bluetooth prompt, and dismissing it asks the host activity to run action 6. start()
 * plays a sound, marks enrollment as in progress and sends the request through DSMControl.
 * DSMControl reports back through this fragment's Handler, whose messages move a six-step progress
 * image and show a loading dialog at the last step. On success the fragment renames the new
 * fingerprint to the typed nickname and switches the activity to fragment 4, and on failure it
 * resets the button. isOnClick and userNickName are written on the click side and read on the
 * message side.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.fragment;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brilavel.smartknorns.activity.smartdoorlock.SmartDoorLockConfigActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartplugcronus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDoorFingerprintConfigFragment extends Fragment implements View.OnClickListener, Handler.Callback {
    private Handler handler;
    private Button confirmBtn;
    private EditText namedet;
    private ImageView fingerprintView;
    private TextView fingerprint_explain;
    private DSMControl mDSMControl;
    private SmartDoorLockConfigActivity activity;
    private View rootView;
    /**
     * Created in onCreateView and released in onDestroyView; music holds the sound id returned by
     * load, which start() plays.
     */
    private SoundPool sp;
    private int music;
    /**
     * Cleared by start() and set again by the SUCCESS or FAIL message; while it is false, confirm
     * taps only show a wait toast.
     */
    private boolean isOnClick = true;

    private String fingerId;
    private String fingerName;
    private String fingerType;
    /**
     * Captured, trimmed, on each confirm tap and read later in the SUCCESS message, so the name
     * typed at tap time is the one sent.
     */
    private String userNickName;
    private boolean isShowHint = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_door_fingerprint_layout, container, false);
        activity = (SmartDoorLockConfigActivity) getActivity();
        // Handler(Callback) binds to the current thread's looper, and onCreateView runs on the
        // main thread, so handleMessage can touch views directly.
        handler = new Handler(this);
        mDSMControl = new DSMControl(getContext(), handler);

        //SoundPool  最多允许同时播放10个声音
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music = sp.load(getActivity(), R.raw.start_fingerprints, 1); //加载音乐文件，这时music就代表了该音乐文件。

        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guards against a view destroyed before the pool was created.
        if (sp != null) {
            sp.release();
        }
    }

    private void initView() {
        namedet = (EditText) rootView.findViewById(R.id.namedet);
        fingerprintView = rootView.findViewById(R.id.fingerprint_input_view);
        confirmBtn = (Button) rootView.findViewById(R.id.openDoor_pwd_confirm);
        fingerprint_explain = (TextView) rootView.findViewById(R.id.fingerprint_explain);
        // Limits the nickname to 6 characters.
        namedet.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        confirmBtn.setOnClickListener(this);
    }

    /**
     * Maps progress 1..6 to the matching image, e.g. degree 3 shows fingerprint3; 0 or any
     * out-of-range value shows the empty fingerprint0.
     */
    private void fingerprintUpdata(int degree) {
        LogUtil.logMsg(getActivity(), "addDevice==2" + " Finger fingerprintUpdata degree = " + degree);
        if (degree == 1) {
            fingerprintView.setImageResource(R.drawable.fingerprint1);
        } else if (degree == 2) {
            fingerprintView.setImageResource(R.drawable.fingerprint2);
        } else if (degree == 3) {
            fingerprintView.setImageResource(R.drawable.fingerprint3);
        } else if (degree == 4) {
            fingerprintView.setImageResource(R.drawable.fingerprint4);
        } else if (degree == 5) {
            fingerprintView.setImageResource(R.drawable.fingerprint5);
        } else if (degree == 6) {
            fingerprintView.setImageResource(R.drawable.fingerprint6);
        } else {
            fingerprintView.setImageResource(R.drawable.fingerprint0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DSMControl.ADD_DOOR_FINGERPRINT_START://输入指纹
            {
                fingerprintView.setImageResource(R.drawable.fingerprint0);
                confirmBtn.setText("录制中");

                activity.showToast(R.string.input_fingerprint_start);
            }
            break;
            case DSMControl.ADD_DOOR_FINGERPRINT_SUCCESS://上传指纹
            {
                // Concatenation turns a null obj into the text "null", which fails to parse and
                // lands in the catch, leaving the id fields from any earlier run.
                String value = msg.obj + "";
                try {
                    JSONArray jsonArray = new JSONArray(value);
                    // Only the first entry is read; an empty array skips both the field update and
                    // the rename.
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                        fingerId = jsonObject.optString("fingerId");
                        fingerName = jsonObject.optString("fingerName");
                        fingerType = jsonObject.optString("fingerType");
                        // Rename is sent only when a non-empty nickname was typed; otherwise the
                        // lock keeps the name it reported.
                        if (userNickName != null && !"".equals(userNickName)) {
                            mDSMControl.updateFingerprintName(fingerId, fingerType, userNickName);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reset and fragment switch run even if the JSON could not be parsed.
                confirmBtn.setText(getResources().getString(R.string.fingerprint_input_confirm_txt));
                isOnClick = true;

                activity.cutFragment(4);
                activity.showToast(R.string.settint_fingerprint_succes);
                activity.closeLoadingDialog();
            }
            break;
            case DSMControl.ADD_DOOR_FINGERPRINT_DEGREE://指纹录入进度
            {
                fingerprintUpdata(msg.arg1);
                // Step 6 is the last image step; the loading dialog stays until SUCCESS or FAIL
                // closes it.
                if (msg.arg1 == 6) {
                    activity.londingDailog();
                }
            }
            break;
            case DSMControl.ADD_DOOR_FINGERPRINT_FAIL://提示设备离线
            {
                confirmBtn.setText(getResources().getString(R.string.fingerprint_input_confirm_txt));
                isOnClick = true;
                PromptNotBluetooth.notBluetoothDialog(getActivity(), (String) msg.obj, fingerprint_explain);
                activity.closeLoadingDialog();
                fingerprintView.setImageResource(R.drawable.fingerprint0);
                // The dialog above already covers the Bluetooth-off case, so only other failure
                // texts get a toast too.
                if (!PromptNotBluetooth.isBluetoothOffMessage((String) msg.obj)) {
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
            }
            break;

        }

        // Returning false lets Handler also call its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.openDoor_pwd_confirm: {

                userNickName = namedet.getText().toString().trim();
                // isOnClick is not cleared here but in start(), so repeated taps before start()
                // each show the prompt.
                if (isOnClick) {
                    PromptNotBluetooth.notBluetoothView(getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (getActivity() instanceof SmartDoorLockConfigActivity) {
                                SmartDoorLockConfigActivity configActivity = (SmartDoorLockConfigActivity) getActivity();
                                configActivity.onActExe(6);
                            }
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "录制中，请稍等...", Toast.LENGTH_SHORT).show();
                }

            }
            break;
        }
    }

    public void start() {
        isOnClick = false;
        sp.play(music, 1, 1, 1, 0, 1f);
        confirmBtn.setText("录制中");

        // MAC, device type and username come from static activity fields, with the username passed
        // twice; the outcome returns as the messages handled above.
        mDSMControl.setFinger(SmartDoorLockConfigActivity.deviceMac, activity.mSoftwareVersion, SmartDoorLockConfigActivity.deviceType, activity.mFingeruserdnum, SmartDoorLockConfigActivity.username, SmartDoorLockConfigActivity.username, activity.mLoginUserNickName, "", "", "3");
    }

}
