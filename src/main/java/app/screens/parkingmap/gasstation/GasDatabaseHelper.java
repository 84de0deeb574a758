package app.screens.parkingmap.gasstation;

import android.content.Context;
import android.content.res.Resources;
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

/**
 * Supplies the gas SQLite database. It is unpacked from the zipped raw resource into the app's
 * database folder.
 */
public class GasDatabaseHelper implements Serializable {

    public Context context = null;

    public GasDatabaseHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the entry named gas.db is extracted, and it replaces outFile's contents. If the zip has
     * no such entry, outFile is left untouched and whatever is there is opened or created.
     */
    public final SQLiteDatabase copyAndOpen(File outFile) throws IOException {
        Resources r = context.getResources();
        // get input stream of the zipped gas database
        InputStream is = r.openRawResource(R.raw.gas);
        // wrap the resource stream
        SequenceInputStream sis = new SequenceInputStream(
                Collections.enumeration(Arrays.asList(is /* resource stream */)));
        try {
            ZipInputStream zis = new ZipInputStream(sis);
            ZipEntry ze;                                // look for gas.db in the zip
            for (ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
                if (ze.getName().equals("gas.db")) {    // extract gas.db if found
                    outFile.createNewFile();            // output to app folder; overwritten if it exists
                    FileOutputStream fout = new FileOutputStream(outFile, false);

                    // 200 KB buffer
                    byte[] buff = new byte[1024 * 200];
                    int read = 0;
                    // read returns -1 at the end of the entry, which ends the copy.
                    while ((read = zis.read(buff)) > 0)
                        fout.write(buff, 0, read);
                    fout.close();
                    break;
                }
            }
            zis.close();
            sis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Rethrown as IOException so callers handle a single exception type.
            throw new IOException("gas " + "FileNotFoundException " + e.getMessage());
        }

        return SQLiteDatabase.openOrCreateDatabase(outFile, null);
    }

    public final SQLiteDatabase openDatabase() throws IOException {
        // The class-level lock stops two helpers in the same process from copying over the file at
        // the same time.
        synchronized (GasDatabaseHelper.class) {
            File dbFile = context.getDatabasePath("gas.db");
            if (!dbFile.exists()) {                     // db not yet exist -- make a copy from res
                return copyAndOpen(dbFile);
            } else {                                    // db exist -- open if version matches
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                // A stored database whose user_version is not 0 is replaced by a fresh copy from
                // the resource.
                int expectedVersion = 0;
                if (db.getVersion() != expectedVersion) {   // version mismatch -- copy again from res
                    db.close();
                    return copyAndOpen(dbFile);
                } else {                                // version matches.  return opened db
                    return db;
                }
            }

        }
    }
}
