/*
 * Supplies the parking SQLite database by unpacking it from a zipped raw resource into the app's
 * database path and opening it. getDatabase is the entry point: under a class-wide lock it opens
 * the existing file, or calls extractDatabase when the file is missing or its user version is not
 * 0. extractDatabase streams the zip entry to disk and then opens the written file, so the Context
 * passed to the constructor must be set before either method runs.
 */
package app.parking.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrinor.ezetc.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ParkingDbLoader implements Serializable {
    public Context context = null;

    public ParkingDbLoader(Context context) {
        this.context = context;
    }

    // Unzips parking.db from the raw resource into the given file and opens it.
    public final SQLiteDatabase extractDatabase(File iden) throws IOException {
        InputStream is = context.getResources().openRawResource(R.raw.parking);
        SequenceInputStream asdf = new SequenceInputStream(Collections.enumeration(Arrays.asList(is)));
        try {
            ZipInputStream zis = new ZipInputStream(asdf);
            // Entries are read in order until one is named exactly parking.db; if no entry
            // matches, nothing is written and the open below works on whatever file is already
            // there, or creates one.
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                if (ze.getName().equals("parking.db")) {
                    iden.createNewFile();
                    // append false truncates an existing file, so a re-extraction replaces the old
                    // copy rather than adding to it.
                    FileOutputStream outBuffer = new FileOutputStream(iden, false);
                    byte[] fileBuffer = new byte[1024 * 200];
                    int count = 0;
                    // read returns -1 at the end of the current entry, which ends the copy.
                    while ((count = zis.read(fileBuffer)) > 0) {
                        outBuffer.write(fileBuffer, 0, count);
                    }
                    outBuffer.close();
                    break;
                } else {
                    ze = zis.getNextEntry();
                }

            }
            zis.close();
            asdf.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            // Only FileNotFoundException is rewrapped with the PARKING prefix; other IOExceptions
            // propagate unchanged.
            throw new IOException("PARKING FileNotFoundException " + ex.getMessage());
        }

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(iden, null);
        return db;
    }

    public final SQLiteDatabase getDatabase() throws IOException {
        // Locking on the class object serializes the check and extraction across all loader
        // instances.
        synchronized (ParkingDbLoader.class) {
            File iden = context.getDatabasePath("parking.db");
            if (!iden.exists()) {
                return extractDatabase(iden);
            } else {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(iden, null);
                // Any nonzero user version sends the file through extraction again; the handle is
                // closed first so the file is not held open while it is rewritten.
                if (db.getVersion() != 0) {
                    db.close();
                    return extractDatabase(iden);
                } else {
                    return db;
                }
            }
        }
    }
}
