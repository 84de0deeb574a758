/*
 * Tests FMDB's queries against the freeway database bundled with the app, and BillDatabase's
 * favourite cameras and their groups. The bundled data holds two segments, 10100 and 10300.
 * Interchange, path, POI, tag and location lookups are all checked against that data. A second
 * test damages the copied database and gives it another version number, then expects FMDB to serve
 * the full data again.
 */
package com.lorrinor.ezetc.fmdb;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import app.data.FavoriteDatabase;
import app.data.FavoriteEntry;
import app.data.FavoriteGroup;
import app.data.NewFavoriteEntry;
import app.data.BillDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FMDBTest {
    private final FMDB fmdb = new FMDB(RuntimeEnvironment.getApplication());

    @Test
    public void segmentsInterchangesAndPoisComeFromTheBundledFreewayDatabase() {
        assertEquals(Arrays.asList(10100, 10300), fmdb.getSegmentList(0));

        // Interchange id 0 asks for the possible starts, and a start's id asks for the ends
        // reachable from it.
        ArrayList<Interchange> starts = fmdb.getInterchangeList(10100, 0);
        assertEquals(5, starts.size());
        assertEquals("基隆端", starts.get(0).name);
        ArrayList<Interchange> ends = fmdb.getInterchangeList(10100, starts.get(0).id);
        assertEquals(4, ends.size());
        assertTrue(fmdb.isValidPath(starts.get(0).id, ends.get(0).id));
        // A path from an interchange to itself is not valid.
        assertFalse(fmdb.isValidPath(starts.get(0).id, starts.get(0).id));

        ArrayList<POI> all = fmdb.getPOIWithSegment(10100, true);
        // true lists every POI on the segment and false keeps the interchanges only, so the counts
        // are 7 and 5.
        ArrayList<POI> interchanges = fmdb.getPOIWithSegment(10100, false);
        assertEquals(7, all.size());
        assertEquals(5, interchanges.size());
        // from 汐止系統 to 林口, driving north: descending odometer
        ArrayList<POI> southward = fmdb.getPOIWithSegment(10100, "101000100", "101000410", true);
        assertEquals("汐止系統", southward.get(0).name);
        assertEquals("林口", southward.get(southward.size() - 1).name);
        // Swapping the two tags and the flag reverses the list, so it begins at the other end.
        ArrayList<POI> northward = fmdb.getPOIWithSegment(10100, "101000410", "101000100", false);
        assertEquals("林口", northward.get(0).name);

        POI camera = fmdb.getPOIWithTag("101000150");
        assertEquals(POI.TYPE_CAMERA, camera.type);
        assertTrue(camera.ext.endsWith("101000150.jpg"));
        // An unknown tag gives null.
        assertNull(fmdb.getPOIWithTag("999"));

        Location here = new Location("gps");
        here.setLatitude(25.0700);
        here.setLongitude(121.3870);
        POI trail = fmdb.getTrailWithLocation(here, 0.05f, false);
        assertEquals(10100, trail.segment);
        assertEquals("林口", fmdb.getPOIWithLocation(here, 0.05f).name);
        here.setLatitude(0);
        // With the latitude moved to 0, no trail lies within 0.05 of the point, so the result is
        // null.
        assertNull(fmdb.getTrailWithLocation(here, 0.05f, false));
    }

    @Test
    public void aReplacedCopyOfAnotherVersionIsTakenFromTheArchiveAgain() {
        assertEquals(2, fmdb.getSegmentList(0).size());
        // Opens the copy kept under the app's database path "fm" directly, empties IC and sets
        // user_version to 21. The second assert then expects both segments back on the next query.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("fm").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM IC");
        db.setVersion(21);
        db.close();
        assertEquals(2, fmdb.getSegmentList(0).size());
    }

    @Test
    public void favouriteCamerasAreKeptInGroups() throws Exception {
        BillDatabase db = new BillDatabase(RuntimeEnvironment.getApplication());
        FavoriteEntry old = new FavoriteEntry();
        old.type = 1;
        old.tag = "101000150";
        old.segment = 10100;
        old.odometer = 15000;
        old.name = "南港CCTV";
        db.insertFavorite(old);
        // The old-style favourite row is expected to move into a single default group, group 1,
        // which the asserts below read.
        db.migrateFavorites();

        ArrayList<FavoriteGroup> groups = db.getFavoriteGroups();
        assertEquals(1, groups.size());
        assertEquals("預設路徑1", db.getGroupName(groups.get(0).groupId));
        ArrayList<NewFavoriteEntry> inGroup = db.getFavoritesInGroup(1);
        assertEquals(1, inGroup.size());
        assertTrue(inGroup.get(0).ext.endsWith("101000150.jpg"));

        db.addNewFavorite(1, fmdb.getPOIWithTag("103000380"));
        db.addNewFavorite(1, fmdb.getPOIWithTag("101000300"));
        // getGroupIdsForTag lists the ids of the groups holding the tag.
        assertEquals(Arrays.asList(1), db.getGroupIdsForTag("103000380"));
        // The tag leaves group 1 only. containsTag still finds it until removeFavorite deletes it,
        // after which getAllTags no longer lists it.
        db.removeNewFavorite(1, "101000150");
        ArrayList<NewFavoriteEntry> left = db.getFavoritesInGroup(1);
        // The two cameras added above remain, in the order they were added.
        assertEquals(Arrays.asList("安坑CCTV", "五股測速"), Arrays.asList(left.get(0).name, left.get(1).name));
        assertTrue(db.getGroupIdsForTag("101000150").isEmpty());
        assertTrue(db.containsTag("101000150"));
        db.removeFavorite("101000150");
        assertFalse(db.getAllTags().contains("101000150"));
    }
}
