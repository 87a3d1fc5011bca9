/*
 * Checks SceneDao against rows written straight through FinalDb: scenes are listed by their order
 * number, a scene can be renamed, read by id and deleted along with its steps, and a device's new
 * name is written into the titles of steps that act on it. The helpers save through the same
 * FinalDb the DAO reads, so the test data never passes through SceneDao. Each test builds its own
 * scenes and steps.
 */
package com.brilavel.smartknorns.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created per test instance from the application context; every helper below writes or reads
     * through it.
     */
    private final FinalDb db = FinalDb.create(context);

    private SceneModel scene(String name, int orderNo) {
        SceneModel scene = new SceneModel();
        scene.setSceneName(name);
        scene.setOrderNo(orderNo);
        db.save(scene);
        return scene;
    }

    /**
     * The type decides which steps a rename touches: in the second test the type 2 step with mac1
     * is renamed while the type 1 step with the same mac is left as it was.
     */
    private void step(int sceneId, int type, String mac, String title) {
        SceneDetailModel detail = new SceneDetailModel();
        detail.setSceneId(sceneId);
        detail.setType(type);
        detail.setMac(mac);
        detail.setTitle(title);
        db.save(detail);
    }

    /**
     * The where clause is built by concatenation, the same form deleteSceneDetailBySceneId takes
     * as its argument.
     */
    private List<SceneDetailModel> steps(int sceneId) {
        return db.findAllByWhere(SceneDetailModel.class, "sceneId=" + sceneId);
    }

    @Test
    public void scenesAreListedByOrderUpdatedAndDeletedWithTheirSteps() {
        // Saved out of order, so the listing proves sorting by orderNo rather than by insertion:
        // Morning (1) must come before Night (2).
        scene("Night", 2);
        scene("Morning", 1);

        List<SceneModel> scenes = SceneDao.getAllScene(context);
        assertEquals("Morning", scenes.get(0).getSceneName());
        SceneModel night = scenes.get(1);
        int morningId = scenes.get(0).getId();
        step(night.getId(), 2, "mac1", "Plug on");
        step(morningId, 1, "", "Delay 5");

        night.setSceneName("Late");
        SceneDao.updateScene(context, night);
        assertEquals("Late", SceneDao.getSceneById(context, night.getId()).getSceneName());

        // The caller builds the raw where clause, and steps are deleted before the scene itself.
        SceneDao.deleteSceneDetailBySceneId(context, "sceneId=" + night.getId());
        SceneDao.deleteSceneById(context, night.getId());
        assertNull(SceneDao.getSceneById(context, night.getId()));
        // Only the deleted scene's step goes; Morning's step under its own id is kept.
        assertEquals(0, steps(night.getId()).size());
        assertEquals(1, steps(morningId).size());
    }

    @Test
    public void renamedDeviceRenamesItsDeviceSteps() {
        int sceneId = scene("Night", 1).getId();
        step(sceneId, 2, "mac1", "Plug on");
        step(sceneId, 1, "mac1", "Delay 5");
        DeviceModel device = new DeviceModel();
        device.setMac("mac1");
        device.setName("Lamp");
        DeviceDao.saveDevice(context, device);

        // The device is saved first because the call gets only the mac; the new name Lamp turns
        // "Plug on" into "Lamp on", and "Delay 5" stays as it was.
        SceneDao.updateSceneDetail(context, "mac1");

        List<SceneDetailModel> steps = steps(sceneId);
        assertEquals("Lamp on", steps.get(0).getTitle());
        assertEquals("Delay 5", steps.get(1).getTitle());
    }
}
