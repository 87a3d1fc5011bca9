package com.brilavel.smartknorns.activity.kcamera;

import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.standin.CloudStandIn;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.config.FVideoOsdLogo;
import com.lib.funsdk.support.config.GeneralGeneral;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KCameraSettingListActivityTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    @Test
    public void aRowOpensItsSettingScreenForTheSameCamera() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCameraSettingListActivity.class);
        intent.putExtra("mac", "camera-sn-1");
        intent.putExtra("FUN_DEVICE_ID", 7);
        KCameraSettingListActivity list = Robolectric.buildActivity(KCameraSettingListActivity.class, intent).setup().get();

        ListView rows = (ListView) list.findViewById(R.id.selectionlistview);
        rows.performItemClick(null, 3, 3);

        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(KCameraStoreSettingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("camera-sn-1", opened.getStringExtra("mac"));
        assertEquals(7, opened.getIntExtra("FUN_DEVICE_ID", 0));
    }

    /** A running camera on the SDK's device list, logged in with its password. */
    private static FunDevice cameraOnTheList(String sn) {
        FunSupport.getInstance().startCamera(sn, "pwd", "home");
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, sn);
        camera.loginPsw = "pwd";
        FunSupport.getInstance().getDeviceList().add(camera);
        return camera;
    }

    @Test
    public void aFingerOnStopInTheCardFullChoiceMakesTheCameraStopRecordingWhenItsCardIsFull() {
        FunDevice camera = cameraOnTheList("camera-sn-6");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCameraStoreSettingActivity.class)
                .putExtra("FUN_DEVICE_ID", camera.getId());
        KCameraStoreSettingActivity store = Robolectric.buildActivity(KCameraStoreSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // a finger on the row's word "When the card is full"
        AppStart.tap(store, ((ViewGroup) store.findViewById(R.id.dowhenfullrl)).getChildAt(0));
        KCameraSelectionActivity choice = Robolectric.buildActivity(KCameraSelectionActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) choice.findViewById(R.id.selectionlistview);
        AppStart.tap(choice, rows.getChildAt(1).findViewById(R.id.optionname));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GeneralGeneral.OverWriteType.StopRecord,
                ((GeneralGeneral) camera.getConfig("General.General")).getOverWrite());
    }

    @Test
    public void theStorageScreenShowsTheCardAndFormatEmptiesItsRecordList() {
        FunDevice camera = cameraOnTheList("camera-sn-11");
        FunSupport.getInstance().reachable("camera-sn-11").putFile("h264", Calendar.getInstance(), 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCameraStoreSettingActivity.class)
                .putExtra("FUN_DEVICE_ID", camera.getId());
        KCameraStoreSettingActivity store = Robolectric.buildActivity(KCameraStoreSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7.99G/8.00G", ((TextView) store.findViewById(R.id.volumetv)).getText().toString());

        AppStart.tap(store, store.findViewById(R.id.formatdiskrl));
        AppStart.tap(store, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8.00G/8.00G", ((TextView) store.findViewById(R.id.volumetv)).getText().toString());
        KCameraPicGridActivity records = Robolectric.buildActivity(KCameraPicGridActivity.class, new Intent()
                .putExtra("FUN_DEVICE_ID", camera.getId()).putExtra("FILE_TYPE", "h264;mp4")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((GridView) records.findViewById(R.id.mediagridview)).getAdapter().getCount());
    }

    @Test
    public void aWatermarkSavedOnItsScreenIsSentToTheCameraFromTheImageSettings() {
        FunDevice camera = cameraOnTheList("camera-sn-5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCameraSettingListActivity.class);
        intent.putExtra("FUN_DEVICE_ID", camera.getId());
        KCameraSettingListActivity list = Robolectric.buildActivity(KCameraSettingListActivity.class, intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.selectionlistview);

        rows.performItemClick(null, 5, 5);
        KCameraWatermarkActivity watermark = Robolectric.buildActivity(KCameraWatermarkActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) watermark.findViewById(R.id.watermarket)).setText("Front door");
        watermark.findViewById(R.id.savebtn).performClick();
        rows.performItemClick(null, 1, 1);
        KCameraVisionSettingActivity vision = Robolectric.buildActivity(KCameraVisionSettingActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText title = (EditText) vision.findViewById(R.id.watermarktxt);
        assertEquals("Front door", title.getText().toString());
        assertNotNull(camera.titleDot);
        assertEquals(title.getWidth(), camera.titleDot.st_0_width);
    }

    @Test
    public void theSwitchesTappedBeforeTheCameraAnswersLeaveTheImageSettingsOpen() {
        FunDevice camera = cameraOnTheList("camera-sn-14");
        FunSupport.getInstance().startCamera("camera-sn-14", "pwd", null); // restarted off its Wi-Fi, it answers nothing
        KCameraVisionSettingActivity vision = Robolectric.buildActivity(KCameraVisionSettingActivity.class,
                new Intent().putExtra("FUN_DEVICE_ID", camera.getId())).setup().get();

        ShadowDialog.getLatestDialog().onBackPressed();
        AppStart.tap(vision, vision.findViewById(R.id.watermark));
        AppStart.tap(vision, vision.findViewById(R.id.flip));
        AppStart.tap(vision, vision.findViewById(R.id.leftrightflip));
        assertFalse(vision.isFinishing());
    }

    @Test
    public void theWatermarkSwitchTappedOnTurnsTheCamerasWatermarkOn() {
        FunDevice camera = cameraOnTheList("camera-sn-16");
        KCameraVisionSettingActivity vision = Robolectric.buildActivity(KCameraVisionSettingActivity.class,
                new Intent().putExtra("FUN_DEVICE_ID", camera.getId())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AppStart.tap(vision, vision.findViewById(R.id.watermark));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((FVideoOsdLogo) camera.getConfig(FVideoOsdLogo.CONFIG_NAME)).getEnable());
    }

    /** A login of the camera, shown once on its login screen, is still shown once after the login push is switched. */
    @Test
    public void aLoginShownOnTheLoginScreenIsShownOnceAfterThePushSwitchIsTapped() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        try {
            // the phone is online: its requests go to the cloud
            cloud.startXmpp();
            XMPPUtil.getInstance(RuntimeEnvironment.getApplication()).initXMPPConnect();
            for (int i = 0; i < 100 && !XMPPUtil.isLogin(); i++) {
                Thread.sleep(100);
            }
            // the camera on an account, opened once from a phone of the account: the cloud keeps that login
            String user = new JSONObject(AppStart.send(new JSONObject().put("method", "register").put("params",
                    new JSONObject().put("telephone", "13800000971")))).getJSONObject("res").getString("code");
            AppStart.send(new JSONObject().put("method", "uploadDevice").put("data", new JSONObject().put("userId", user)
                    .put("deviceInfo", new JSONArray().put(new JSONObject().put("deviceMac", "camera-sn-12")
                            .put("deviceName", "Camera").put("deviceType", 10).put("devicePwd", "pwd"))).toString()));
            CountDownLatch opened = new CountDownLatch(1);
            MinaUtil.sendMsg(new MinaHandler(msg -> opened.countDown(), session -> { }),
                    "getAuthState:" + EncryptUtil.minaEncode("wan_phone%camera-sn-12%" + user + "%relay_auth_req"));
            opened.await(10, TimeUnit.SECONDS);
            DeviceModel stored = new DeviceModel();
            stored.setMac("camera-sn-12");
            stored.setPassword("pwd");
            DeviceDao.saveDevice(RuntimeEnvironment.getApplication(), stored);

            KCameraSettingListActivity list = Robolectric.buildActivity(KCameraSettingListActivity.class,
                    new Intent().putExtra("mac", "camera-sn-12")).setup().get();
            AppStart.tap(list, ((ListView) list.findViewById(R.id.selectionlistview)).getChildAt(4));
            KCameraLoginInfoActivity logins = Robolectric.buildActivity(KCameraLoginInfoActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            ListView rows = (ListView) logins.findViewById(R.id.login_info_list);
            for (int i = 0; i < 100 && shown(rows) == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, shown(rows));

            // the switch shows the push off once the cloud has it; the list is then asked for again
            AppStart.tap(logins, logins.findViewById(R.id.detectswitch));
            ImageView pushSwitch = (ImageView) logins.findViewById(R.id.detectswitch);
            for (int i = 0; i < 300 && shadowOf(pushSwitch.getDrawable()).getCreatedFromResId() != R.drawable.kcamera_switch_close; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(R.drawable.kcamera_switch_close, shadowOf(pushSwitch.getDrawable()).getCreatedFromResId());
            for (int i = 0; i < 40 && shown(rows) == 1; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, shown(rows));
        } finally {
            XMPPUtil.getInstance(null).releaseConnection();
            for (int i = 0; i < 100 && XMPPUtil.isLogin(); i++) {
                Thread.sleep(100);
            }
            cloud.stop();
        }
    }

    private static int shown(ListView rows) {
        return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }
}
