package com.brilavel.smartknorns.activity.kcamera;

import org.junit.After;
import org.junit.Before;
import android.provider.Settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.component.ScaleView;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.config.DetectMotion;
import com.lib.funsdk.support.config.OPPTZControl;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.widget.FunVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KCameraPlayerActivityTest {

    /** A device always has an ANDROID_ID, which the screens read as the phone's id; Robolectric has none. */
    @Before
    public void deviceHasAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }
    private static final String MAC = "camera-sn-1";
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<KCameraPlayerActivity> shown;

    /**
     * The screen is left: its video stops and, paused, it takes no later test's recording list, so it
     * plays and posts its picture's times into no later test's player.
     */
    @After
    public void leave() {
        shown.pause();
    }

    /** The account's camera (stored with the password "pwd") and its player screen. */
    private KCameraPlayerActivity open(String sn, FunDevice camera) {
        DeviceModel stored = new DeviceModel();
        stored.setMac(sn);
        stored.setPassword("pwd");
        stored.setVersion(10);
        DeviceDao.saveDevice(context, stored);
        if (!FunSupport.getInstance().getDeviceList().contains(camera)) {
            FunSupport.getInstance().getDeviceList().add(camera);
        }
        Intent intent = new Intent(context, KCameraPlayerActivity.class);
        intent.putExtra("mac", sn);
        intent.putExtra("FUN_DEVICE_ID", camera.getId());
        // shown, its window has the focus, as Android gives it
        shown = Robolectric.buildActivity(KCameraPlayerActivity.class, intent).setup().windowFocusChanged(true);
        return shown.get();
    }

    @Test
    public void opensOnTheGivenCameraAndAPresetButtonTurnsIt() {
        FunSupport.getInstance().startCamera(MAC, "pwd", "home");
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, MAC);
        FunSupport.getInstance().requestDeviceCmdGeneral(camera, new OPPTZControl("SetPreset", 0, 117));
        KCameraPlayerActivity player = open(MAC, camera);
        // the screen reads the camera's presets through the SDK before the buttons act on them
        shadowOf(Looper.getMainLooper()).idle();

        player.findViewById(R.id.prepoint1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OPPTZControl sent = (OPPTZControl) camera.getConfig(OPPTZControl.CONFIG_NAME);
        assertEquals("GotoPreset", sent.getCommand());
        assertEquals(117, sent.getPreset());
    }

    @Test
    public void theCameraButtonsOpenItsPicturesAndItsSettings() {
        FunSupport.getInstance().startCamera("camera-sn-2", "pwd", "home");
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, "camera-sn-2");
        KCameraPlayerActivity player = open("camera-sn-2", camera);

        player.findViewById(R.id.btnDevCapture).performClick();
        Intent pictures = shadowOf(player).getNextStartedActivity();
        assertEquals(KCameraPicGridActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals("jpg", pictures.getStringExtra("FILE_TYPE"));
        assertEquals(camera.getId(), pictures.getIntExtra("FUN_DEVICE_ID", 0));

        player.findViewById(R.id.btnSettings).performClick();
        Intent settings = shadowOf(player).getNextStartedActivity();
        assertEquals(KCameraSettingListActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("camera-sn-2", settings.getStringExtra("mac"));
    }

    @Test
    public void aCameraThatRefusesTheStoredPasswordShowsThePasswordError() {
        FunSupport.getInstance().startCamera("camera-sn-3", "changed", "home");
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, "camera-sn-3");
        open("camera-sn-3", camera);

        // the live video starts a second after the screen shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("(code:-11301)"));
    }

    @Test
    public void aCameraThatTakesThePasswordPlaysAndASnapshotAndARecordingLandInTheAppsFolders() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a grey picture, which JPEG keeps exactly
        FunSupport.getInstance().startCamera("camera-sn-5", "pwd", "home").colour = 0xff808080;
        KCameraPlayerActivity player = open("camera-sn-5",
                FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, "camera-sn-5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, player.findViewById(R.id.textVideoStat).getVisibility());
        // in portrait none of the full-screen buttons shows
        assertTrue(!player.findViewById(R.id.fullscreenshot).isShown() && !player.findViewById(R.id.full_back).isShown());

        player.findViewById(R.id.btnCapture).performClick();
        Bitmap shot = BitmapFactory.decodeFile(new File(CommonMap.KCAMERAPICPATH).listFiles()[0].getPath());
        assertEquals(0xff808080, shot.getPixel(0, 0));

        // the camera's time shows and moves; on its third second the Record button turns on
        TextView time = player.findViewById(R.id.currentvideotime);
        String shown = time.getText().toString();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNotEquals(shown, time.getText().toString());
        assertTrue(player.findViewById(R.id.btnRecord).isEnabled());
        player.findViewById(R.id.btnRecord).performClick();
        // the player stops no recording shorter than 3 s by the phone's clock
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        player.findViewById(R.id.btnRecord).performClick();
        assertEquals(context.getString(R.string.kcamera_recording_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(CommonMap.KCAMERAVIDEOPATH).listFiles()[0].length() > 0);
    }

    @Test
    public void aRecordingOfTheCamerasMotionDetectionShowsOnTheTimelineAndPlaysWhereItIsScrolledTo() throws Exception {
        FunSupport.Camera running = FunSupport.getInstance().startCamera("camera-sn-9", "pwd", "home");
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, "camera-sn-9");
        camera.loginPsw = "pwd";
        FunSupport.getInstance().getDeviceList().add(camera);
        DetectMotion detect = new DetectMotion();
        detect.Enable = true;
        detect.event.RecordEnable = true;
        FunSupport.getInstance().requestDeviceSetConfig(camera, detect);
        // the camera's clock stands at noon today, so its 600 s recording lies within the day the player shows
        Calendar day = Calendar.getInstance();
        FunSDK.DevSetConfigByJson(0, "camera-sn-9", "OPTimeSetting",
                String.format(Locale.US, "{\"OPTimeSetting\":\"%tF 12:00:00\"}", day), -1, 5000, 0);
        running.motion(600);

        // the player asks the camera for its days with recordings and lists the latest day's
        KCameraPlayerActivity player = open("camera-sn-9", camera);
        shadowOf(Looper.getMainLooper()).idle();
        List<FunDevRecordFile> timeline = ((ScaleView) player.findViewById(R.id.playbackscrollbar)).getRecordLs();
        assertEquals(1, timeline.size());
        assertEquals(600, timeline.get(0).recEndTime - timeline.get(0).recStartTime);

        // full screen, the phone turns, a tap on the video shows the timeline (the player takes no
        // scroll in its first 3 s by the phone's clock)
        player.findViewById(R.id.btnScreenRatio).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        shown.configurationChange();
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(player.findViewById(R.id.fullscreenshot).isShown());
        FunVideoView video = player.findViewById(R.id.funVideoView);
        // the player centres its timeline on the camera's time when it shows hh:mm:30, which would
        // move it off the scrolled spot: the user scrolls clear of that
        while (Math.abs(FunSDK.DeviceClock("camera-sn-9") / 1000 % 60 - 28) <= 2) {
            Thread.sleep(100);
        }
        video.performClick();
        // the recording under the cursor in the middle
        int x = (int) timeline.get(0).getLocationRight() - 5 - player.getWindowManager().getDefaultDisplay().getWidth() / 2;
        player.findViewById(R.id.scrollbar).scrollTo(x, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(video.isPlaying());
        assertEquals(FunSDK.ToTimeType(new int[] {day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DATE), 0, 0, 0}) + timeline.get(0).recEndTime, video.getEndTime());
    }
}
