/*
 * Screen that lists cameras and offers buttons to log in to the FunSupport service, open a player,
 * open setup, or go back. `onCreate` sets the layout and then binds views, and the generated
 * injector wires the button clicks to the public handler methods here. Device data comes from the
 * FunSupport singleton rather than from this class.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevice;

import java.util.List;

/**
 * The fields below are assigned by the generated injector, so they must not be private and stay
 * null until `ButterKnife.inject` runs.
 */
public class KCameraListActivity extends RootActivity {

    Button commonheaderrightbtn;
    Button commonheaderleftbtn;

    ListView cameralistview;
    Button logincamera;

    Button findbtn;
    Button configbtn;

    /**
     * Starts step one of camera configuration as a new screen on top of this one.
     */
    public void showConfig() {
        startActivity(new Intent(this, KCameraConfigureStep1Activity.class));
    }

    /**
     * Requests a login on the FunSupport singleton using the fixed account strings. The result is
     * not read here.
     */
    public void loginCamera() {
        FunSupport.getInstance().login("sampleuser", "PASSWORD_PLACEHOLDER");
    }

    /**
     * Opens the player for the first device FunSupport currently reports. With an empty list
     * nothing happens. With three devices, only index 0's id is passed under "FUN_DEVICE_ID".
     */
    public void doFind() {
        List<FunDevice> optionalDeviceList = FunSupport.getInstance().getDeviceList();
        if (optionalDeviceList.size() > 0) {
            Intent intent = new Intent(KCameraListActivity.this, KCameraPlayerActivity.class);
            intent.putExtra("FUN_DEVICE_ID", optionalDeviceList.get(0).getId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_list_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        // Must follow `setContentView`, because binding searches the inflated layout for the
        // required ids.
        ButterKnife.inject(this);
    }

    @Override
    public void initHongMiHeader() {

    }

    public void ClickRight() {
    }

    /**
     * Bound to the left header button; closes this screen.
     */
    public void ClickLeft() {
        finish();
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
    }
}
