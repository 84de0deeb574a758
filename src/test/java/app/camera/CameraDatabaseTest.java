/*
 * Robolectric test of CameraDatabase's shared static connection: each open2 is counted and each
 * close undoes one, so the static database becomes null only when every open has a matching close.
 * On first use the bundled camera list is copied in, a saved list then replaces it, and a user
 * version set on the shared connection survives reopening.
 */
package app.camera;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraDatabaseTest {
    /**
     * Closes until the static connection is gone, so an unbalanced open in a failed test can't
     * leak into the next.
     */
    @After
    public void closeShared() {
        while (CameraDatabase.database != null) new CameraDatabase(RuntimeEnvironment.getApplication()).close();
    }

    @Test
    public void firstUseCopiesTheBundledCamerasAndASavedListReplacesThem() throws Exception {
        try (CameraDatabase db = new CameraDatabase(RuntimeEnvironment.getApplication())) {
            db.open2();
            ArrayList<CameraRecord> cameras = db.getCameras();
            // A fresh database is filled from the bundled list, three rows here.
            assertEquals(3, cameras.size());
            assertEquals("AEA", cameras.get(0).exception);
            assertEquals(100, cameras.get(0).speedLimit);
        }
        // One open and one close bring the shared connection back to null.
        assertNull(CameraDatabase.database);

        try (CameraDatabase db = new CameraDatabase(RuntimeEnvironment.getApplication())) {
            db.open2();
            CameraRecord camera = new CameraRecord();
            camera.id = 42;
            camera.speedLimit = 90;
            camera.note = "國道3號 新店";
            ArrayList<CameraRecord> update = new ArrayList<>();
            update.add(camera);
            // saveCameras replaces the whole list, so only camera 42 is left on the next open.
            db.saveCameras(update);
            // The version is set on the shared connection directly and checked after reopening.
            CameraDatabase.database.setVersion(7);
        }

        try (CameraDatabase db = new CameraDatabase(RuntimeEnvironment.getApplication())) {
            db.open2();
            // A second open2 on the same instance adds another open that needs its own close.
            db.open2();
            ArrayList<CameraRecord> cameras = db.getCameras();
            assertEquals(1, cameras.size());
            assertEquals("國道3號 新店", cameras.get(0).note);
            assertEquals(7, CameraDatabase.database.getVersion());
            // One close after two opens leaves the connection open; try-with-resources then
            // supplies the second close.
            db.close();
            assertNotNull(CameraDatabase.database);
        }
    }
}
