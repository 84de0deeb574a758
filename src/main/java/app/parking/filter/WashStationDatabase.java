/*
 * Keeps a local SQLite copy of the car wash station data, which ships as a zipped raw resource.
 * openDatabase looks for the file in the app's database directory under a class-wide lock, reuses
 * it when its user version is 1, and otherwise extracts the zip entry over it through
 * copyDatabaseFromRaw. Callers receive an open SQLiteDatabase and must close it.
 */
package app.parking.filter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.common.text.builder.StringBuilderUtil;

import com.lorrinor.ezetc.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WashStationDatabase {
    public Context context = null;

    public WashStationDatabase(Context context) {
        this.context = context;
    }

    // Unpacks the database file from the zipped raw resource and opens it.
    public final SQLiteDatabase copyDatabaseFromRaw(File file) throws IOException {
        InputStream openRawResource = this.context.getResources().openRawResource(R.raw.selfwashingstation);
        // A sequence of one stream reads exactly like the resource itself, and the ZipInputStream
        // walks its entries in order.
        SequenceInputStream sequenceInputStream = new SequenceInputStream(Collections.enumeration(Arrays.asList(openRawResource)));
        try {
            ZipInputStream zipInputStream = new ZipInputStream(sequenceInputStream);
            for (ZipEntry nextEntry = zipInputStream.getNextEntry(); nextEntry != null; nextEntry = zipInputStream.getNextEntry()) {
                // Only the entry with this exact name is written; if the zip lacks it, the file is
                // left as it was and openOrCreateDatabase may create an empty database.
                if (nextEntry.getName().equals("selfwashingstation.db")) {
                    file.createNewFile();
                    // Opening with append false truncates the older copy, so a stale database is
                    // fully replaced.
                    FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                    // The copy moves 200 KB at a time and stops when read returns 0 or -1 at the
                    // end of the entry.
                    byte[] buffer = new byte[204800];
                    while (true) {
                        int read = zipInputStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.close();
                    break;
                }
            }
            zipInputStream.close();
            sequenceInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file or resource becomes a plain IOException that carries the original
            // message.
            throw new IOException(StringBuilderUtil.newBuilder("SelfWashingStation FileNotFoundException ").append(e.getMessage()).toString());
        }
        // The version is not set here, so if the packed database's user version isn't 1, every
        // later openDatabase extracts it again.
        return SQLiteDatabase.openOrCreateDatabase(file, (SQLiteDatabase.CursorFactory) null);
    }

    // Opens the local copy, unpacking it again when missing or not at version 1.
    public final SQLiteDatabase openDatabase() throws IOException {
        SQLiteDatabase result;
        // The lock is on the class, so separate instances in one process never check and rewrite
        // the file at the same time.
        synchronized (WashStationDatabase.class) {
            File databasePath = this.context.getDatabasePath("selfwashingstation.db");
            if (!databasePath.exists()) {
                result = copyDatabaseFromRaw(databasePath);
            } else {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(databasePath, (SQLiteDatabase.CursorFactory) null);
                // getVersion reads SQLite's user_version; any value but 1, including 0 for a fresh
                // file, forces extraction.
                if (database.getVersion() != 1) {
                    database.close();
                    result = copyDatabaseFromRaw(databasePath);
                } else {
                    result = database;
                }
            }
        }
        return result;
    }
}
