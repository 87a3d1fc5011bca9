/*
 * Robolectric tests for the grid that lists the files of one type on a camera's card. Each test
 * starts a camera, puts files on its card with putFile (type, time and length), lists a FunDevice
 * for it, and opens KCameraPicGridActivity with the FUN_DEVICE_ID and FILE_TYPE extras. The
 * picture test picks a day, checks the single cell's time, and opens KCameraSDMultiPicActivity; it
 * then checks that the downloaded file and the shown page both hold the grey pixel. The record
 * test passes "h264;mp4" and checks that only today's recording is listed, with its start-to-end
 * span, and that a tap opens the same viewer.
 */
package com.brilavel.smartknorns.activity.kcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class KCameraPicGridActivityTest {

    @Test
    public void listsThePicturesOnTheCamerasCardAndATappedOneDownloadsToThePhone() {
        // This class has no @Before, so each test sets ANDROID_ID itself before it builds any
        // screen.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        FunSupport.Camera running = FunSupport.getInstance().startCamera("camera-sn-8", "pwd", "home");
        // a grey picture, which JPEG keeps exactly, put on the card by a hand at the camera
        running.colour = 0xff808080;
        Calendar taken = Calendar.getInstance();
        // The time of day is fixed at 00:00:05, which is exactly the text the cell shows below.
        taken.set(Calendar.HOUR_OF_DAY, 0);
        taken.set(Calendar.MINUTE, 0);
        taken.set(Calendar.SECOND, 5);
        // The last argument is 0 for a picture; the recording test passes 10, which becomes the
        // length of its span.
        running.putFile("jpg", taken, 0);
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, "camera-sn-8");
        // The password matches the one the camera was started with, so the grid's login to the
        // camera succeeds.
        camera.loginPsw = "pwd";
        FunSupport.getInstance().getDeviceList().add(camera);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCameraPicGridActivity.class)
                .putExtra("FUN_DEVICE_ID", camera.getId()).putExtra("FILE_TYPE", "jpg");
        // FILE_TYPE "jpg" restricts the grid to pictures, the same value the player's capture
        // button passes.
        KCameraPicGridActivity grid = Robolectric.buildActivity(KCameraPicGridActivity.class, intent).setup().get();
        // Idling lets the grid's first request to the card finish before Date is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // Date opens the days the card holds, and a finger picks the day
        AppStart.tap(grid, grid.findViewById(R.id.datebtn));
        ListView days = (ListView) grid.findViewById(R.id.datelistview);
        // The first day row holds a container of day cells; its first cell is the only day that
        // has a file here.
        AppStart.tap(grid, ((ViewGroup) days.getChildAt(0).findViewById(R.id.daycontainer)).getChildAt(0));
        GridView pictures = (GridView) grid.findViewById(R.id.mediagridview);
        // Exactly one cell, for the one jpg put on the card.
        assertEquals(1, pictures.getAdapter().getCount());
        View item = pictures.getChildAt(0);
        assertEquals("00:00:05", ((TextView) item.findViewById(R.id.tv_push_result_time)).getText().toString());

        AppStart.tap(grid, item);
        // The grid starts the viewer instead of showing the picture itself, so the started intent
        // is built into the activity.
        Intent opened = shadowOf(grid).getNextStartedActivity();
        KCameraSDMultiPicActivity shown = Robolectric.buildActivity(KCameraSDMultiPicActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The download lands at FunPath.getTempPicPath() plus "_0". Decoding it and reading pixel
        // (0,0) shows the grey came through unchanged.
        assertEquals(0xff808080, BitmapFactory.decodeFile(FunPath.getTempPicPath() + "_0").getPixel(0, 0));
        // and the page shows it
        ImageView page = ((ViewGroup) shown.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.pic);
        assertEquals(0xff808080, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void theRecordListListsTheDaysRecordingsAndNotItsPictures() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        FunSupport.Camera running = FunSupport.getInstance().startCamera("camera-sn-10", "pwd", "home");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 5);
        // A 10 s recording at 00:00:05 today is the only file that should be listed.
        running.putFile("h264", today, 10);
        today.set(Calendar.SECOND, 7);
        running.putFile("jpg", today, 0);
        // The clone is made after the seconds moved to 7, so yesterday's recording starts at
        // 00:00:07 on the previous day and must not be listed.
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        running.putFile("h264", yesterday, 10);
        FunDevice camera = FunSupport.getInstance().buildTempDeivce(FunDevType.EE_DEV_NORMAL_MONITOR, "camera-sn-10");
        camera.loginPsw = "pwd";
        FunSupport.getInstance().getDeviceList().add(camera);

        // as the player's record-list button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KCameraPicGridActivity.class)
                .putExtra("FUN_DEVICE_ID", camera.getId()).putExtra("FILE_TYPE", "h264;mp4");
        KCameraPicGridActivity grid = Robolectric.buildActivity(KCameraPicGridActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView records = (GridView) grid.findViewById(R.id.mediagridview);
        // One cell: the jpg is left out by its type and yesterday's recording by its day, since no
        // day is picked and the grid shows today.
        assertEquals(1, records.getAdapter().getCount());
        View item = records.getChildAt(0);
        // The start 00:00:05 plus the 10 s length gives the end 00:00:15.
        assertEquals("00:00:05 - 00:00:15", ((TextView) item.findViewById(R.id.tv_push_result_time)).getText().toString());
        AppStart.tap(grid, item);
        // Recordings open in the same KCameraSDMultiPicActivity as pictures.
        assertEquals(KCameraSDMultiPicActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }
}
