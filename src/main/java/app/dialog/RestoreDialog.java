/*
 * Reuses BackupDialog's password form with the confirm field hidden, and overrides run to restore
 * instead of back up. run reads the first 512 bytes of the file named by the Path argument and
 * takes a version string from them. It then sets the key from the password's MD5 and lets
 * EncryptedArchiveLoader load the archive, mapping a result of 0 to success.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.backup.EncryptedArchiveLoader;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Asks for the password of the backup file at the "Path" argument and restores it: the key is the
 * password's MD5 and the file's header tells its format version.
 */
public class RestoreDialog extends BackupDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.restore_title);
        // Hidden so that BackupDialog.onClick skips the match check and only requires a non-empty
        // password.
        againEdit.setVisibility(View.GONE);
        return view;
    }

    @Override
    public String run(String password) {
        File file = new File(getArguments().getString("Path"));
        EncryptedArchiveLoader loader = new EncryptedArchiveLoader(getContext(), file);
        // A full 512-byte header is required; if one read returns fewer bytes, as with a file
        // shorter than that, the restore fails before the loader is used.
        byte[] header = new byte[512];
        try (FileInputStream in = new FileInputStream(file)) {
            if (in.read(header) != header.length) {
                return getString(R.string.restore_failed);
            }
        } catch (IOException e) {
            return getString(R.string.restore_failed);
        }
        // The version is read by readCString from offset 32 of the header, with length 16, and
        // must be set on the loader before load.
        loader.version = loader.readCString(header, 32, 16);
        loader.key = Utility.generalMD5(password);
        // Only a zero from load counts as restored; any other value gives the failed message.
        return getString(loader.load() == 0 ? R.string.restore_done : R.string.restore_failed);
    }
}
