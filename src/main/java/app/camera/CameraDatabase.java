/*
 * Gives the app shared access to one SQLCipher-encrypted camera database, which ships as an asset
 * and is copied into the app's database directory. All instances share a single static connection
 * kept by a reference count. open2 opens the connection or raises the count, and close lowers the
 * count and closes the connection at zero; both lock on the class. getCameras reads the whole
 * camera table and saveCameras replaces it, both through that connection, so they work only
 * between an open2 and its matching close.
 */
package app.camera;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import app.common.text.builder.StringBuilderUtil;

public class CameraDatabase implements AutoCloseable {
    /**
     * The one connection shared by every instance; null means no open2 call is outstanding.
     */
    public static SQLiteDatabase database;
    /**
     * Number of open2 calls not yet matched by close; it has meaning only while database is
     * non-null.
     */
    public static int openCount;
    public Context context;

    public CameraDatabase(Context c) {
        context = c;
    }

    /**
     * Truncates the target file, because the stream opens with append false. It then copies the
     * bundled asset in 204800-byte (200 KiB) chunks until read stops returning bytes, and opens
     * the copy read-write with the fixed passphrase.
     */
    public final SQLiteDatabase copyAndOpen(File file) throws IOException {
        FileOutputStream os = new FileOutputStream(file, false);
        InputStream is = context.getAssets().open("cameraToFreeway.db");
        try {
            int bytes_read;
            byte[] buffer = new byte[204800];
            while ((bytes_read = is.read(buffer)) > 0)
                os.write(buffer, 0, bytes_read);
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IOException(StringBuilderUtil
                    .builderOfPair("cameraToFreeway.db", " FileNotFoundException ")
                    .append(e.getMessage()).toString());
        }
        return SQLiteDatabase.openDatabase(file.getPath(), "<DB_PASSPHRASE>", null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public void close() {
        // Example: two open2 calls leave openCount at 2. The first close drops it to 1 and keeps
        // the connection. The second drops it to 0, closes the connection and nulls the field.
        // Once the field is null, further close calls return without touching the count.
        synchronized (CameraDatabase.class) {
            if (database == null) return;
            if (--openCount == 0) {
                database.close();
                database = null;
            }
        }
    }

    public ArrayList<CameraRecord> getCameras() throws SQLException {
        ArrayList<CameraRecord> list = new ArrayList<>();
        CameraRecord r;
        // Reads every row and looks up each column by name, so the table must keep the ID, Lon,
        // Lat, SpeedLimit, Type, Direction, Exception and Note columns. The static connection is
        // used without the class lock.
        Cursor cu = database.rawQuery("SELECT * FROM camera", null);
        while (cu.moveToNext()) {
            r = new CameraRecord();
            r.id = cu.getInt(cu.getColumnIndex("ID"));
            r.longitude = cu.getDouble(cu.getColumnIndex("Lon"));
            r.latitude = cu.getDouble(cu.getColumnIndex("Lat"));
            r.speedLimit = cu.getInt(cu.getColumnIndex("SpeedLimit"));
            r.type = cu.getInt(cu.getColumnIndex("Type"));
            r.direction = cu.getDouble(cu.getColumnIndex("Direction"));
            r.exception = cu.getString(cu.getColumnIndex("Exception"));
            r.note = cu.getString(cu.getColumnIndex("Note"));
            list.add(r);
        }
        cu.close();
        list.size();
        return list;
    }

    public void open2() throws IOException {
        File file;
        // The class lock makes the check and the open one atomic step, so two concurrent first
        // callers cannot both open a connection.
        synchronized (CameraDatabase.class) {
            if (database != null) {
                openCount++;
                return;
            }
            // SQLCipher's native libraries must be loaded before any database below is opened.
            SQLiteDatabase.loadLibs(context);
            file = context.getDatabasePath("cameraToFreeway.db");
            if (!file.exists()) {
                database = copyAndOpen(file);
                // A fresh copy is the current one; the one-time recopy below is for older files.
                context.getSharedPreferences("ezetc", Context.MODE_PRIVATE).edit().putInt("db_version", 2).apply();
            } else {
                try {
                    database = SQLiteDatabase.openDatabase(file.getPath(),
                            "<DB_PASSPHRASE>", null, SQLiteDatabase.OPEN_READWRITE);
                } catch (SQLiteException e) {
                    // If the existing file cannot be opened, for example because it is damaged or
                    // was not written with this passphrase, it is replaced by a fresh asset copy.
                    database = copyAndOpen(file);
                }
                SharedPreferences sp = context.getSharedPreferences("ezetc", Context.MODE_PRIVATE);
                int dbver = sp.getInt("db_version", 1);
                // A file recorded as older than version 2 (a missing key counts as 1) is closed
                // and replaced once by the asset copy. The stored version is then raised, so later
                // opens skip this step.
                if (dbver < 2) {
                    database.close();
                    database = null;
                    database = copyAndOpen(file);
                    sp.edit().putInt("db_version", 2).apply();
                }
            }
            // Only the caller that created the connection reaches this line; later callers take
            // the early return above.
            openCount = 1;
        }
    }

    public void saveCameras(ArrayList<CameraRecord> c) {
        c.size();
        // Clears and refills the table inside one transaction. If any statement throws,
        // endTransaction runs without setTransactionSuccessful, which rolls back the change and
        // keeps the old rows. An empty list leaves the table empty.
        database.beginTransaction();
        try {
            database.execSQL("DELETE FROM camera");
            for (CameraRecord rec : c) {
                ContentValues v = new ContentValues();
                v.put("ID", rec.id);
                v.put("Type", rec.type);
                v.put("Lon", rec.longitude);
                v.put("Lat", rec.latitude);
                v.put("Direction", rec.direction);
                v.put("SpeedLimit", rec.speedLimit);
                v.put("Exception", rec.exception);
                v.put("Note", rec.note);
                database.insert("camera", null, v);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
