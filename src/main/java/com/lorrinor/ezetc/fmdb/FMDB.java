/*
 * Serves road data from a SQLite database that ships zipped inside a raw resource, and maps its
 * rows into Interchange, ICVertex and POI objects. Every public method first calls
 * getReadableDatabase, which extracts the database to the app's database path when it is missing
 * or its version differs. The method then runs its query, copies the cursor rows into plain
 * objects and closes the database in a finally block. An IOException during opening is swallowed,
 * so callers get an empty list, null or false instead. updateCCTV is the one writer: it replaces
 * every Type 1 POI row inside a single transaction.
 */
package com.lorrinor.ezetc.fmdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMDB implements Serializable {
    /**
     * Used both as the name of the zip entry to extract and as the name of the database file under
     * the app's database path.
     */
    private static final String DATABASE_NAME = "fm";
    /**
     * Supplies the raw resource and the database path, so it must be set before any query runs.
     */
    private Context _context = null;

    public FMDB(Context context) {
        _context = context;
    }

    /**
     * Copies the zip entry named DATABASE_NAME from the raw resource over databaseFile, then opens
     * that file. The copy runs in BUFFER_SIZE chunks and stops at the first matching entry. If no
     * entry matches, nothing is written, and openOrCreateDatabase then opens, or creates, whatever
     * file is at that path. A FileNotFoundException is rethrown as an IOException, so callers only
     * handle one exception type.
     */
    private SQLiteDatabase cloneDB(File databaseFile) throws IOException {
        InputStream is = new SequenceInputStream(Collections.enumeration(Arrays.asList(_context.getResources().openRawResource(R.raw.fm))));
        try {
            ZipInputStream ris = new ZipInputStream(is);

            ZipEntry ze;
            while ((ze = ris.getNextEntry()) != null) {
                if (ze.getName().equals(DATABASE_NAME)) {
                    databaseFile.createNewFile();
                    // The false flag truncates any older copy, which lets getReadableDatabase
                    // re-extract over an outdated file.
                    FileOutputStream fos = new FileOutputStream(databaseFile, false);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len = 0;
                    while((len = ris.read(buffer)) > 0){
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    break;
                }
            }
            ris.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IOException("FMDB FileNotFoundException "+e.getMessage());
        }
        return SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
    }

    /**
     * Size of the chunk used when copying the zip entry to disk (200 KiB).
     */
    private final static int BUFFER_SIZE = 1024 * 200;

    /**
     * Locks on the class rather than the instance, so that two FMDB objects never extract or open
     * the file at the same moment. The stored user version is compared with 22; any other value
     * closes the file and replaces it with a fresh extract. Rows written by updateCCTV therefore
     * live only in the extracted copy and are lost when it is re-extracted.
     */
    private SQLiteDatabase getReadableDatabase() throws IOException {
        synchronized (FMDB.class)  {
            File databaseFile = _context.getDatabasePath(DATABASE_NAME);
            if(!databaseFile.exists()) {
                return cloneDB(databaseFile);
            }
            else {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
                if (database.getVersion() != 22) {
                    database.close();
                    return cloneDB(databaseFile);
                }
                return database;
            }
        }
    }

    /**
     * Returns the distinct Segment values of IC rows, sorted ascending and joined to their end
     * POI. A fromIcId of 0 means no filter; any other value keeps only rows whose StrId equals it.
     * For example, 5 appends "WHERE IC.StrId=5". The id is concatenated as an int, so no quoting
     * is involved. On an IOException the list comes back empty.
     */
    public ArrayList<Integer> getSegmentList(int fromIcId) {
        ArrayList<Integer> segmentList = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            StringBuilder sql = new StringBuilder("SELECT Segment FROM(SELECT DISTINCT Segment AS Segment FROM IC JOIN POI AS EndPOI ON EndPOI.Id = IC.EndId ");
            if(fromIcId != 0)
                sql.append("WHERE IC.StrId=" +  fromIcId);
            sql.append(" )ORDER BY Segment ASC");
            Cursor cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                segmentList.add(cursor.getInt(0));
            }
            cursor.close();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if(db != null)
                db.close();
        }
        return segmentList;
    }

    /**
     * With fromIcId 0, lists the start POIs of IC rows that lie in segmentId. Otherwise it lists
     * the end POIs in segmentId that an IC row links from fromIcId. GROUP BY collapses the many IC
     * rows that share one POI into a single Interchange, and results are ordered by POI id.
     */
    public ArrayList<Interchange> getInterchangeList( int segmentId, int fromIcId) {
        ArrayList<Interchange> icList = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            Cursor cursor;
            if(fromIcId == 0)
                cursor = db.rawQuery("SELECT POI.Id,POI.Tag,POI.Name,POI.Segment From IC LEFT JOIN POI ON POI.id=IC.StrId WHERE POI.Segment = ? GROUP BY POI.Id,POI.Tag,POI.Name,POI.Segment ORDER BY POI.Id ASC", new String[]{String.valueOf(segmentId)});
            else
                cursor = db.rawQuery("SELECT EndPOI.Id,EndPOI.Tag,EndPOI.Name,EndPOI.Segment from IC LEFT JOIN POI AS StrPOI  On StrPOI.id=IC.StrId LEFT JOIN POI AS EndPOI  On EndPOI.id=IC.EndId WHERE  EndPOI.Segment = ? AND IC.StrId=? GROUP BY EndPOI.Id,EndPOI.Tag,EndPOI.Name,EndPOI.Segment ORDER BY EndPOI.Id ASC", new String[]{String.valueOf(segmentId), String.valueOf(fromIcId)});
            while (cursor.moveToNext()) {
                Interchange interchange = new Interchange();
                interchange.id = cursor.getInt(0);
                interchange.tag = cursor.getString(1);
                interchange.name = cursor.getString(2);
                interchange.segment = cursor.getInt(3);
                icList.add(interchange);
            }
            cursor.close();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if(db != null)
                db.close();
        }
        return icList;
    }

    /**
     * Builds an adjacency map keyed by Graph.StrId. Each Graph row becomes an ICVertex carrying
     * its end POI's id, tag, segment and name, plus the four weight columns. Lists are created
     * lazily on the first edge for a key, so a start id with no rows has no key at all, rather
     * than an empty list.
     */
    public HashMap<Integer, ArrayList<ICVertex>> getMartix(){
        HashMap<Integer, ArrayList<ICVertex>>  matrix =new HashMap<Integer, ArrayList<ICVertex>>();
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT StrId,Id,Tag,Segment,Name,W0,W1,W2,WO FROM Graph JOIN POI ON POI.id = Graph.EndId", null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                ArrayList<ICVertex> edges = matrix.get(id);
                if(edges == null) {
                    edges = new ArrayList<ICVertex>();
                    matrix.put(id, edges);
                }
                ICVertex edge = new ICVertex();
                edge.id = cursor.getInt(1);
                edge.tag = cursor.getString(2);
                edge.segment = cursor.getInt(3);
                edge.name = cursor.getString(4);
                edge.w0 = cursor.getFloat(5);
                edge.w1 = cursor.getFloat(6);
                edge.w2 = cursor.getFloat(7);
                edge.wo = cursor.getFloat(8);
                edge.toString();
                edges.add(edge);
            }
            cursor.close();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if(db != null)
                db.close();
        }
        return matrix;
    }
    /**
     * True when at least one IC row has exactly this StrId and EndId pair. False when none does,
     * or when the database could not be opened.
     */
    public boolean isValidPath(int strId,int endId) {
        boolean isValid = false;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT StrId,EndId FROM IC WHERE StrId=? AND EndId=?", new String[]{String.valueOf(strId),String.valueOf(endId)});
            isValid = cursor.getCount() > 0;
            cursor.close();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if(db != null)
                db.close();
        }
        return isValid;
    }

    /**
     * Returns the POIs of one segment whose Tag lies between the two tags, inclusive, compared as
     * strings. When strTg sorts before endTg, results are ascending by odometer. Otherwise the
     * bounds are swapped so the SQL range stays low to high, and the order becomes descending. For
     * example, strTg "B" and endTg "A" bind {"A","B"} and sort DESC. Equal tags take the
     * descending branch. The type=0 filter drops the Type 1 rows that updateCCTV inserts.
     */
    public ArrayList<POI> getPOIWithSegment(int segmentId, String strTg, String endTg, boolean includeCCTV) {
        ArrayList<POI> poiList = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            StringBuilder sb = new StringBuilder("SELECT Id,Tag,Segment,Name,Type,Odometer,Lat,Long,Dir,Ext FROM POI WHERE Segment=");
            sb.append(segmentId);
            if(!includeCCTV) {
                sb.append(" AND type=0 ");
            }
            String[] args;
            // compareTo on a null tag throws a NullPointerException, which this method does not
            // catch.
            if(strTg.compareTo(endTg) < 0) {
                sb.append(" AND tag >= ? AND tag <= ? ");
                sb.append(" ORDER BY Odometer ASC,Type ASC");
                args = new String[]{strTg, endTg};
            }
            else {
                sb.append(" AND tag >= ? AND tag <= ? ");
                sb.append(" ORDER BY Odometer DESC,Type DESC");
                args = new String[]{endTg, strTg};
            }

            Cursor cursor = db.rawQuery(sb.toString(), args);
            while (cursor.moveToNext()) {
                POI poi = new POI();
                poi.id = cursor.getInt(0);
                poi.tag = cursor.getString(1);
                poi.segment = cursor.getInt(2);
                poi.name = cursor.getString(3);
                poi.type = cursor.getInt(4);
                poi.odometer = cursor.getInt(5);
                poi.latitude = cursor.getDouble(6);
                poi.longitude = cursor.getDouble(7);
                poi.dir = cursor.getInt(8);
                poi.ext = cursor.getString(9);
                poiList.add(poi);
            }
            cursor.close();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if(db != null)
                db.close();
        }
        return poiList;
    }

    /**
     * Returns every POI of the segment in ascending odometer order, with Type breaking ties, and
     * with Type 1 rows removed unless includeCCTV is set.
     */
    public ArrayList<POI> getPOIWithSegment(int segmentId, boolean includeCCTV) {
        ArrayList<POI> poiList = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            StringBuilder sb = new StringBuilder("SELECT Id,Tag,Segment,Name,Type,Odometer,Lat,Long,Dir,Ext FROM POI WHERE Segment=");
            sb.append(segmentId);
            if(!includeCCTV) {
                sb.append(" AND type=0 ");
            }
            sb.append(" ORDER BY Odometer ASC,Type ASC");

            Cursor cursor = db.rawQuery(sb.toString(), null);
            while (cursor.moveToNext()) {
                POI poi = new POI();
                poi.id = cursor.getInt(0);
                poi.tag = cursor.getString(1);
                poi.segment = cursor.getInt(2);
                poi.name = cursor.getString(3);
                poi.type = cursor.getInt(4);
                poi.odometer = cursor.getInt(5);
                poi.latitude = cursor.getDouble(6);
                poi.longitude = cursor.getDouble(7);
                poi.dir = cursor.getInt(8);
                poi.ext = cursor.getString(9);
                poiList.add(poi);
            }
            cursor.close();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if(db != null)
                db.close();
        }
        return poiList;
    }

    /**
     * Returns the segment's POIs whose Odometer lies in the inclusive range startOdo to endOdo, in
     * ascending order. If startOdo is greater than endOdo, no row matches and the list is empty.
     */
    public ArrayList<POI> getPOIInSegment(int segmentId, int startOdo, int endOdo, boolean includeCCTV) {
        ArrayList<POI> poiList = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            String sql_str = "SELECT Id,Tag,Segment,Name,Type,Odometer,Lat,Long,Dir,Ext FROM POI WHERE Segment=" + segmentId;
            if(!includeCCTV)
                sql_str += " AND type=0 ";
            sql_str += " AND Odometer >= " + startOdo + " AND Odometer <= " + endOdo;
            Cursor cursor = db.rawQuery(sql_str+" ORDER BY Odometer ASC,Type ASC", null);
            while (cursor.moveToNext()) {
                POI poi = new POI();
                poi.id = cursor.getInt(0);
                poi.tag = cursor.getString(1);
                poi.segment = cursor.getInt(2);
                poi.name = cursor.getString(3);
                poi.type = cursor.getInt(4);
                poi.odometer = cursor.getInt(5);
                poi.latitude = cursor.getDouble(6);
                poi.longitude = cursor.getDouble(7);
                poi.dir = cursor.getInt(8);
                poi.ext = cursor.getString(9);
                poiList.add(poi);
            }
            cursor.close();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if(db != null)
                db.close();
        }
        return poiList;
    }

    /**
     * A null tag returns null without opening the database. When several rows share a tag, only
     * the first one the cursor returns is used. An unknown tag also yields null.
     */
    public POI getPOIWithTag(String tag) {
        POI poi = null;
        if(tag == null)
            return poi;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT Id,Tag,Segment,Name,Type,Odometer,Lat,Long,Dir,Ext FROM POI WHERE Tag=?", new String[]{tag});
            if (cursor.moveToNext()) {
                poi = new POI();
                poi.id = cursor.getInt(0);
                poi.tag = cursor.getString(1);
                poi.segment = cursor.getInt(2);
                poi.name = cursor.getString(3);
                poi.type = cursor.getInt(4);
                poi.odometer = cursor.getInt(5);
                poi.latitude = cursor.getDouble(6);
                poi.longitude = cursor.getDouble(7);
                poi.dir = cursor.getInt(8);
                poi.ext = cursor.getString(9);
            }
            cursor.close();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if(db != null)
                db.close();
        }
        return poi;
    }
    /**
     * Finds the Trail point nearest to the location, within a box of plus or minus range applied
     * directly to latitude and longitude degrees. The box bounds are exclusive. Distance comes
     * from Utility.GetDistance. Segment 10101 points are tracked apart from all other points, and
     * the nearest 10101 point wins whenever one exists and the GPS is fixed, even if a point on
     * another segment is closer. The returned POI has only segment, odometer, latitude and
     * longitude filled.
     */
    public POI getTrailWithLocation(Location location, float range, boolean isGPSNotFixed) {
        POI currentPOI = null;
        POI nearElevatedPOI = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            String[]  value = new String[]{String.valueOf(location.getLatitude() - range),String.valueOf(location.getLatitude() + range), String.valueOf(location.getLongitude() - range), String.valueOf(location.getLongitude() + range)};
            Cursor cursor = db.rawQuery("SELECT Segment,Odometer,Lat,Long FROM Trail WHERE Lat>? AND Lat<? AND Long >? AND Long <?", value);
            double ipoiGap = Double.MAX_VALUE;
            double elevatedGap = Double.MAX_VALUE;
            while (cursor.moveToNext()) {
                POI poi = new POI();
                poi.segment = cursor.getInt(0);
                poi.odometer = cursor.getInt(1);
                poi.latitude = cursor.getDouble(2);
                poi.longitude = cursor.getDouble(3);
                double gap = Utility.GetDistance(location.getLatitude(), location.getLongitude(), poi.latitude, poi.longitude);
                // segment 10101 is the elevated road
                if(poi.segment == 10101) {
                    if(gap < elevatedGap) {
                        elevatedGap = gap;
                        nearElevatedPOI = poi;
                    }
                }
                else if(gap < ipoiGap){
                    ipoiGap = gap;
                    currentPOI = poi;
                }
            }
            cursor.close();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if(db != null)
                db.close();
        }
        String DebugStr = "nearElevatedPOI:" + nearElevatedPOI;
        // With isGPSNotFixed set and only segment 10101 points in range, currentPOI is still null,
        // so the result is null.
        if(isGPSNotFixed || nearElevatedPOI == null)
            return currentPOI;
        return nearElevatedPOI;
    }

    /**
     * Returns the POI nearest to the location among those inside the plus or minus range box, or
     * null if the box is empty. The strict comparison keeps the first row read when two distances
     * tie.
     */
    public POI getPOIWithLocation(Location location, float range) {
        POI poi = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            String[]  value = new String[]{String.valueOf(location.getLatitude() - range),String.valueOf(location.getLatitude() + range), String.valueOf(location.getLongitude() - range), String.valueOf(location.getLongitude() + range)};
            Cursor cursor = db.rawQuery("SELECT Id,Tag,Segment,Name,Type,Odometer,Lat,Long,Dir,Ext FROM POI WHERE Lat>? AND Lat<? AND Long >? AND Long <?", value);
            double gap = Double.MAX_VALUE;
            while (cursor.moveToNext()) {
                POI ipoi = new POI();
                ipoi.id = cursor.getInt(0);
                ipoi.tag = cursor.getString(1);
                ipoi.segment = cursor.getInt(2);
                ipoi.name = cursor.getString(3);
                ipoi.type = cursor.getInt(4);
                ipoi.odometer = cursor.getInt(5);
                ipoi.latitude = cursor.getDouble(6);
                ipoi.longitude = cursor.getDouble(7);
                ipoi.dir = cursor.getInt(8);
                ipoi.ext = cursor.getString(9);
                double newGap = Utility.GetDistance(location.getLatitude(), location.getLongitude(), ipoi.latitude, ipoi.longitude);
                if(newGap < gap) {
                    gap = newGap;
                    poi = ipoi;
                    String debug = "POI LOC("+gap+"):"+poi;
                }
            }
            cursor.close();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if(db != null)
                db.close();
        }
        return poi;
    }

    /**
     * Replaces every Type 1 POI row with the entries of a JSON array. Each entry's Url is stored
     * in the Ext column. Everything runs in one transaction, so a parse error or a missing key
     * throws before setTransactionSuccessful. endTransaction then rolls back, and the DELETE is
     * undone too. Both exception types are passed on to the caller.
     */
    public void updateCCTV(String cctv) throws IOException, JSONException {
        SQLiteDatabase marks = null;
        try {
            marks = getReadableDatabase();
            marks.beginTransaction();
            JSONArray cctv_items = new JSONArray(cctv);
            marks.execSQL("DELETE FROM POI WHERE Type=1");
            for(int index=0 ; index<cctv_items.length() ; ++index) {
                JSONObject item = cctv_items.getJSONObject(index);
                String tag = item.getString("Tag");
                String url = item.getString("Url");
                marks.execSQL("INSERT INTO POI(Type,Odometer,Dir,Segment,Name,Lat,Long,Tag,Ext) VALUES(1,?,?,?,?,?,?,?,?)" , new String[] {String.valueOf(item.getInt("Odometer")),
                        String.valueOf(item.getInt("Dir")), String.valueOf(item.getInt("Segment")),
                        item.getString("Name"), String.valueOf(item.getDouble("Lat")), String.valueOf(item.getDouble("Long")),
                        item.getString("Tag"), item.getString("Url")});
            }
            marks.setTransactionSuccessful();
        } catch (IOException e) {
            e.getMessage();
            throw e;
        } catch (JSONException e) {
            e.getMessage();
            throw e;
        } finally {
            // The null check matters because marks stays null when getReadableDatabase throws; in
            // that case no transaction was ever begun.
            if(marks != null){
                marks.endTransaction();
                marks.close();
            }
        }
    }

    /**
     * Returns the POIs in a segment from the given odometer onward, in the direction of travel,
     * led by the one POI just behind that point. Take odometers 10, 20 and 30 with odometer 25.
     * Ascending gives [20, 30]: the largest below 25, then everything at or above it. Descending
     * gives [30, 20, 10]: the smallest above 25, then everything at or below it, in descending
     * order. isAscending is unboxed, so a null value throws a NullPointerException that is not
     * caught here.
     */
    public ArrayList<POI> getPOIInSegment(int segmentId, Boolean isAscending, int odometer ,boolean includeCCTV) {
        ArrayList<POI> poiList = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            String sql_str = "SELECT Id,Tag,Segment,Name,Type,Odometer,Lat,Long,Dir,Ext FROM POI WHERE Segment=" + segmentId;
            if(!includeCCTV)
                sql_str += " AND type=0 ";
            if(isAscending) {
                /*Try Get Previous*/
                String previous_sustr = sql_str + " AND Odometer < " + odometer;
                // LIMIT 1 together with the DESC order picks the single closest POI below the
                // odometer, which becomes the list's first element.
                Cursor cursor_previous = db.rawQuery(previous_sustr + " ORDER BY Odometer DESC,Type DESC LIMIT 1", null);
                if (cursor_previous.moveToNext()) {
                    POI poi = new POI();
                    poi.id = cursor_previous.getInt(0);
                    poi.tag = cursor_previous.getString(1);
                    poi.segment = cursor_previous.getInt(2);
                    poi.name = cursor_previous.getString(3);
                    poi.type = cursor_previous.getInt(4);
                    poi.odometer = cursor_previous.getInt(5);
                    poi.latitude = cursor_previous.getDouble(6);
                    poi.longitude = cursor_previous.getDouble(7);
                    poi.dir = cursor_previous.getInt(8);
                    poi.ext = cursor_previous.getString(9);
                    poiList.add(poi);
                }
                cursor_previous.close();

                String sql_asc_str = sql_str + " AND Odometer >= " + odometer;
                sql_str = sql_asc_str + " ORDER BY Odometer ASC,Type ASC";
            }
            else {
                /*Try Get the next item*/
                String next_substr = sql_str + " AND Odometer > " + odometer;
                // Mirror of the ascending case: ASC with LIMIT 1 picks the closest POI above the
                // odometer.
                Cursor cursor_next = db.rawQuery(next_substr + " ORDER BY Odometer ASC,Type ASC LIMIT 1", null);
                if (cursor_next.moveToNext()) {
                    POI poi = new POI();
                    poi.id = cursor_next.getInt(0);
                    poi.tag = cursor_next.getString(1);
                    poi.segment = cursor_next.getInt(2);
                    poi.name = cursor_next.getString(3);
                    poi.type = cursor_next.getInt(4);
                    poi.odometer = cursor_next.getInt(5);
                    poi.latitude = cursor_next.getDouble(6);
                    poi.longitude = cursor_next.getDouble(7);
                    poi.dir = cursor_next.getInt(8);
                    poi.ext = cursor_next.getString(9);
                    poiList.add(poi);
                }
                cursor_next.close();

                String sql_desc_str = sql_str + " AND Odometer <= " + odometer;
                sql_str = sql_desc_str + " ORDER BY Odometer DESC,Type DESC";
            }

            // The second query's range includes the odometer itself, so a POI sitting exactly
            // there appears in the main run and not as the leading element.
            Cursor cursor = db.rawQuery(sql_str, null);
            while (cursor.moveToNext()) {
                POI poi = new POI();
                poi.id = cursor.getInt(0);
                poi.tag = cursor.getString(1);
                poi.segment = cursor.getInt(2);
                poi.name = cursor.getString(3);
                poi.type = cursor.getInt(4);
                poi.odometer = cursor.getInt(5);
                poi.latitude = cursor.getDouble(6);
                poi.longitude = cursor.getDouble(7);
                poi.dir = cursor.getInt(8);
                poi.ext = cursor.getString(9);
                poiList.add(poi);
            }
            cursor.close();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if(db != null)
                db.close();
        }
        return poiList;
    }
}
