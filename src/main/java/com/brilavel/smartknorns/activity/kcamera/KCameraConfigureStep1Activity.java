/*
 * First screen of a camera setup flow, which lets the user continue to step 2 only once the phone
 * is on Wi-Fi and, on Android 8.0 and later, GPS location is on. onCreate inflates the layout,
 * binds the views, and reads the stored user id and the "devicetype" extra. onResume repeats the
 * location check each time the screen comes to the front, so returning from the location settings
 * screen checks again. The location prompt is kept in gpsDialog so that onPause can dismiss it.
 * Other controls open the shop page, a help page, or step 3.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.ConfigHelp2Activity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartplugcronus.R;

public class KCameraConfigureStep1Activity extends AppCompatActivity{

    @InjectView(R.id.txt1) TextView txt1;
    @InjectView(R.id.txt2) TextView txt2;
    @InjectView(R.id.img1) ImageView img1;
    @InjectView(R.id.cancelbtn) ImageButton cancelbtn;
    @InjectView(R.id.nextbtn) ImageButton nextbtn;
    @InjectView(R.id.bottombtnrl) RelativeLayout bottombtnrl;
    private AlertDialog gpsDialog;

    private String userid;
    private String deviceType;
    /**
     * The checks run in order. With no Wi-Fi, the help screen opens with "tips" set and this
     * screen stays. With Wi-Fi but GPS off, only the dialog appears. When both pass, step 2 starts
     * and this activity finishes, so Back does not return here.
     */
    @OnClick(R.id.nextbtn)
    public void doNext(){
        if(!NetUtil.isWifiConnected(this)) {
            Intent intent = new Intent(this, ConfigHelp2Activity.class);
            intent.putExtra("tips", true);
            startActivity(intent);
            return;
        }
        if(!isGetWiFiSSIDSuccess()) return;
        startActivity(new Intent(this, KCameraConfigureStep2Activity.class));
        finish();
    }
    @InjectView(R.id.txt) TextView txt;
    @OnClick(R.id.txt)
    public void doBuy(){
        // userid comes from shared preferences in onCreate. If it is null, string concatenation
        // produces "userId=null" in the URL.
        DataUtil.openWeb(this, getResources().getString(R.string.url_buy_mall)+"userId="+userid+"&productId=camera");
    }

    @InjectView(R.id.img_config_help) ImageView img_config_help;
    @OnClick(R.id.img_config_help)
    public void doHelp(){
        DataUtil.openWeb(this,getString(R.string.config_help));
    }
    @InjectView(R.id.txt5) TextView txt5;
    @OnClick(R.id.txt5)
    public void doVoice(){
        // Opens step 3 without the Wi-Fi or location checks and leaves this activity on the back
        // stack.
        startActivity(new Intent(this, KCameraConfigureStep3Activity.class));
    }
    @OnClick(R.id.cancelbtn)
    public void doFinish(){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_config_step1_pannel);
        // This must come after setContentView, because the injector looks up ids in the inflated
        // layout.
        ButterKnife.inject(this);
        StatusBarUtil.setColor(this,  getResources().getColor(R.color.bg_gray), 77);
        userid = LocalInfoUtil.getValueFromSP(this, "userinfo", "userid");
        Intent intent=getIntent();
        deviceType=intent.getStringExtra("devicetype");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The return value is ignored here. The call is made only so the dialog appears when GPS
        // is off.
        isGetWiFiSSIDSuccess();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // gpsDialog stays null until GPS is first found off. Dismissing it on pause does no harm,
        // because onResume shows a fresh dialog if GPS is still off.
        if(gpsDialog != null) {
            gpsDialog.dismiss();
        }
    }

    public boolean checkGPSEnable(Activity activity)
    {
        LocationManager locationManager = (LocationManager) activity.
                getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. If only network location is on, the result is still
        // false.
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(gpsEnable)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // On API 26+ with GPS off, asks the user to open the location settings and returns false.
    private boolean isGetWiFiSSIDSuccess() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(!checkGPSEnable(this)){
                // Each failed check assigns a new dialog. gpsDialog holds only the latest one, so
                // onPause dismisses just that one.
                gpsDialog = AlertUtil.showDialog(this,
                        getResources().getString(R.string.config_access_to_location_title),
                        getResources().getString(R.string.config_access_to_location_content),
                        getResources().getString(R.string.config_access_to_location_positive),
                        getResources().getString(R.string.config_access_to_location_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // The result is not used here. The check after returning from
                                // settings comes from onResume.
                                startActivityForResult(intent, 0);
                            }
                        }, null);
                return false;
            }
        }
        return true;
    }

}
