package com.brilavel.smartknorns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartknorns.AppStart;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartplugcronus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SceneDetailNewActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void phoneHasAnId() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
    }

    @Test
    public void aNewManualSceneWithOneTaskSaves() {
        Intent add = new Intent().putExtra("type", "add");
        SceneDetailNewActivity scene = Robolectric.buildActivity(SceneDetailNewActivity.class, add).setup().get();
        ((EditText) scene.findViewById(R.id.scene_title)).setText("Evening");
        scene.findViewById(R.id.addtask).performClick();
        Intent toTasks = shadowOf(scene).getNextStartedActivity();
        shadowOf(scene).receiveResult(toTasks, Activity.RESULT_OK, task("K2 Open"));

        scene.findViewById(R.id.commonheaderrightbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(scene.getString(R.string.set_success_1051), ShadowToast.getTextOfLatestToast());
        assertEquals("Evening", SceneDao.getAllScene(scene).get(0).getSceneName());
    }

    /** The task screen's answer for a K2's task. */
    private static Intent task(String title) {
        return new Intent().putExtra("operationType", "add").putExtra("title", title)
                .putExtra("type", "3").putExtra("action", "0").putExtra("mac", "ac-cf-23-00-00-01")
                .putExtra("isNew", "false").putExtra("status", "online").putExtra("deviceName", "K2");
    }

    @Test
    public void twoTasksShowWholeAndASelectedTasksDeleteRemovesIt() {
        SceneDetailNewActivity scene = Robolectric.buildActivity(SceneDetailNewActivity.class,
                new Intent().putExtra("type", "add")).setup().get();
        for (String title : new String[]{"K2 Open", "K2 Close"}) {
            scene.findViewById(R.id.addtask).performClick();
            shadowOf(scene).receiveResult(shadowOf(scene).getNextStartedActivity(), Activity.RESULT_OK, task(title));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView tasks = scene.findViewById(R.id.scene_list);
        Rect shows = new Rect();
        for (int i = 0; i < 2; i++) {
            assertTrue(tasks.getChildAt(i).getGlobalVisibleRect(shows));
            assertEquals(tasks.getChildAt(i).getHeight(), shows.height());
        }

        AppStart.tap(scene, tasks.getChildAt(0));
        AppStart.tap(scene, tasks.getChildAt(0).findViewById(R.id.deleteImage));
        assertEquals(1, tasks.getAdapter().getCount());
        assertEquals("K2 Close", ((TextView) tasks.getChildAt(0).findViewById(R.id.abovetitle)).getText().toString());
    }

    @Test
    public void aConditionWithNoDeviceForItIsAnsweredOk() {
        SceneLinkageListActivity list = Robolectric.buildActivity(SceneLinkageListActivity.class,
                new Intent().putExtra("sceneId", "1")).setup().get();
        ListView conditions = (ListView) list.findViewById(R.id.scene_linkage_list);
        // environment sensing, with no sensor on the account
        conditions.performItemClick(conditions.getAdapter().getView(3, null, conditions), 3, 3);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(list.getString(R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
