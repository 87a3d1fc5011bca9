/*
 * Reuses the rename dialog's layout as a screen. In "finger" mode the fingerprint map fills the
 * input. The positive button sends the trimmed name, with the map's fingerId and fingerType,
 * through DSMControl. The result comes back to handleMessage, which posts IsUpdateEvent and closes
 * on success, or shows the error in a toast. In any other mode the user's name is shown read-only
 * and the positive button is hidden. The negative button closes the screen in both modes.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.FingerprintModel;
import com.brilavel.smartknorns.base.SmartDoorLockBaseActivity;
import com.brilavel.smartknorns.event.IsUpdateEvent;
import com.brilavel.smartknorns.event.LockBluetoothEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 修改名称: type "finger" renames the fingerprint given as "data" (its map: fingerId, fingerType,
 * fingerName...); type "user" shows the lock user given as "data" (a FingerprintModel), whose name
 * the lock server offers no call to change.
 */
public class UpdateNameActivity extends SmartDoorLockBaseActivity implements Handler.Callback {

    private EditText input;
    /**
     * Set only in "finger" mode; the positive button, the only place that reads it, is hidden in
     * the other mode.
     */
    private Map<String, Object> finger;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fingerprint_rename);
        input = (EditText) findViewById(R.id.dialog_input_fingerprint);
        TextView positive = (TextView) findViewById(R.id.dialog_button_positive);
        TextView negative = (TextView) findViewById(R.id.dialog_button_negative);
        if ("finger".equals(getIntent().getStringExtra("type"))) {
            finger = (Map<String, Object>) getIntent().getSerializableExtra("data");
            input.setText("" + finger.get("fingerName"));
        } else {
            FingerprintModel user = (FingerprintModel) getIntent().getSerializableExtra("data");
            input.setText("" + user.getMap().get("fingerAccountName"));
            // In user mode the name can only be viewed: the input is disabled and the positive
            // button is hidden.
            input.setEnabled(false);
            positive.setVisibility(View.GONE);
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = input.getText().toString().trim();
                // An empty or all-space name is ignored without a message.
                if ("".equals(name)) {
                    return;
                }
                // as AddDoorFingerprintConfigFragment renames a new fingerprint
                new DSMControl(UpdateNameActivity.this, new Handler(UpdateNameActivity.this))
                        .updateFingerprintName("" + finger.get("fingerId"), "" + finger.get("fingerType"), name);
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == DSMControl.UPDATE_FINGERPRINT_NAME_SUCCESS) {
            EventBus.getDefault().post(new IsUpdateEvent(true));
            finish();
        } else if (msg.what == DSMControl.UPDATE_FINGERPRINT_NAME_FAIL) {
            // msg.obj is joined to a string, so a null obj shows as "null".
            Toast.makeText(this, "" + msg.obj, Toast.LENGTH_SHORT).show();
        }
        // Returning true marks every message as handled by this callback, so the Handler's own
        // handleMessage is skipped.
        return true;
    }

    /**
     * Renaming goes straight through DSMControl without the guide dialog, so Bluetooth events need
     * no action here.
     */
    @Override
    public void LockBluetoothEvent(LockBluetoothEvent event) {
    }
}
