/*
 * Stores one scene and one device task in the FinalDb database. It then parses the JSON string
 * that SceneUtil.upload builds and checks that the scene carries the task under
 * data.data[0].details.
 */
package com.brilavel.smartknorns.commonutil.synchronization;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The scene upload carries each scene with its tasks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneUtilTest {

    @Test
    public void uploadCarriesADeviceTask() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FinalDb db = FinalDb.create(context);
        // a scene with one plug task, as SceneDetailNewActivity saves it (no remote records)
        SceneModel scene = new SceneModel();
        scene.setSceneName("Evening");
        scene.setStatus(1);
        db.save(scene);
        SceneDetailModel task = new SceneDetailModel();
        // Takes the scene id from the stored row, the only scene in the table, rather than from
        // the object that was saved.
        task.setSceneId(db.findAll(SceneModel.class).get(0).getId());
        task.setType(3);
        task.setMac("ac-cf-23-00-00-01");
        task.setTitle("Lamp Open");
        db.save(task);

        // upload returns the body as a string, and the scenes sit in an array nested under
        // data.data.
        JSONObject sent = new JSONObject(new SceneUtil().upload(context, "10001"));
        JSONArray scenes = sent.getJSONObject("data").getJSONArray("data");
        assertEquals(1, scenes.length());
        JSONArray details = scenes.getJSONObject(0).getJSONArray("details");
        assertEquals(1, details.length());
        assertEquals("ac-cf-23-00-00-01", details.getJSONObject(0).getString("mac"));
    }
}
