/*
 * Supplies the charging-station SQLite database, unpacking it from a zip raw resource into the
 * app's database path when needed. getDatabase reuses an existing file whose user version is 1.
 * Otherwise it unpacks again through extractDatabase, which overwrites the file and opens it.
 */
package app.screens.parkingmap.charger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrinor.ezetc.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ChargeStationDatabase implements Serializable {

    public Context context = null;

    public ChargeStationDatabase(Context context){
        this.context = context;
    }

    /**
     * Copies only the entry named chargestation.db, in 200 KB chunks, and stops after it. Without
     * that entry nothing is written, and the path is opened as it stands, or created empty.
     */
    public final SQLiteDatabase extractDatabase(File file) throws IOException {
        SequenceInputStream stream = new SequenceInputStream(Collections.enumeration(Arrays.asList(
                context.getResources().openRawResource(R.raw.chargestation))));
        try {
            ZipInputStream zip = new ZipInputStream(stream);
            ZipEntry zipEntry = zip.getNextEntry();
            while (zipEntry != null) {
                String entryName = zipEntry.getName();
                if (entryName.equals("chargestation.db")) {
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file, false);
                    byte[] buffer = new byte[1024 * 200];
                    int nBytesRead;
                    // ZipInputStream.read returns -1 at the end of the current entry, which ends
                    // the copy.
                    while ((nBytesRead = zip.read(buffer)) > 0) {
                        fos.write(buffer, 0, nBytesRead);
                    }
                    fos.close();
                    break;
                }
                zipEntry = zip.getNextEntry();
            }
            zip.close();
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IOException("chargeStation FileNotFoundException " + e.getMessage());
        }
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    public final SQLiteDatabase getDatabase() throws IOException {
        // Locks on the class so that concurrent callers don't unpack into the same file at once.
        synchronized (ChargeStationDatabase.class) {
            File file = context.getDatabasePath("chargestation.db");
            if (file.exists() == false) {
                return extractDatabase(file);
            }
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);


            // Any version other than 1 replaces the file. The handle is closed first, so the old
            // database isn't open while it is overwritten.
            if (db.getVersion() != 1) {
                db.close();
                return extractDatabase(file); //unpack again
            }
            return db;
        }
    }
}
