/*
 * Lists backup files with the "ezetc" extension and offers to restore, share or delete each one.
 * The adapter gathers files from three places: the app's external files directory, the root of
 * external storage and the public Downloads folder. It keeps two parallel lists, the file and a
 * label for where it was found. With no files it shows one disabled placeholder row. Tapping a
 * real row opens a four-item menu that starts RestoreDialog with the file's path, shares it
 * through a FileProvider URI, or asks for confirmation through DeleteConfirmCallback, which
 * reloads this adapter after a delete.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lorrinor.ezetc.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class RestoreListDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    public ListView listView;
    /**
     * Kept as a field so DeleteConfirmCallback can call reload on it after removing a file.
     */
    public BackupFileAdapter adapter;

    public class BackupFileAdapter extends BaseAdapter {
        /**
         * files and filePaths are parallel: index i of filePaths is the location label for
         * files[i], so both must always be added to together.
         */
        public ArrayList<File> files = new ArrayList<>();
        public ArrayList<String> filePaths = new ArrayList<>();
        public LayoutInflater inflater;

        public BackupFileAdapter() {
            inflater = LayoutInflater.from(getContext());
            // Loads in the constructor, so the list is filled before the ListView first asks for
            // rows.
            reload();
        }

        public void reload() {
            // Clearing both lists first keeps repeated reloads from duplicating entries.
            files.clear();
            filePaths.clear();

            // The label built next is display text from the package name, not a path read from
            // this directory.
            File externalFilesDir = getContext().getExternalFilesDir("");
            String path = "/Android/data/" + getActivity().getPackageName() + "/files";

            File[] fileList = externalFilesDir.listFiles();
            // listFiles returns null when the directory is missing or unreadable, so each source
            // is skipped in that case.
            if(fileList != null) {
                for(File file: fileList) {
                    // The extension test is an exact, case-sensitive match on the text after the
                    // last dot: "trip.ezetc" matches, "trip.EZETC" does not.
                    if(FilenameUtils.getExtension(file.getName()).equals("ezetc")) {
                        files.add(file);
                        filePaths.add(path);
                    }
                }
            }

            fileList = Environment.getExternalStorageDirectory().listFiles();
            new StringBuilder("ExternalStorageDirectory:").append(fileList).toString();
            if(fileList != null) {
                for(File file: fileList) {
                    if(FilenameUtils.getExtension(file.getName()).equals("ezetc")) {
                        files.add(file);
                        filePaths.add("SD Card:/");
                    }
                }
            }

            fileList = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
            new StringBuilder("Download:").append(fileList).toString();
            if(fileList != null) {
                for(File file: fileList) {
                    if(FilenameUtils.getExtension(file.getName()).equals("ezetc")) {
                        files.add(file);
                        filePaths.add("Download:/");
                    }
                }
            }

            // Tells the ListView to redraw, which matters when reload runs again after a delete.
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnabled(int position) {
            // With no files the placeholder row is disabled, so onItemClick never receives its
            // null item.
            return files.size() != 0;
        }

        @Override
        public int getCount() {
            // Reports one row when empty so the placeholder text can be shown.
            if(files.size() == 0)   return 1;
            return files.size();
        }

        @Override
        public Object getItem(int i) {
            if(files.size() == 0)   return null;
            return files.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates with a null parent, so layout params from the row layout's root are not
            // applied.
            if(view == null)
                view = inflater.inflate(R.layout.list_item_file_info, null);

            TextView filenameText = (TextView) view.findViewById(R.id.filename);
            TextView filePathText = (TextView) view.findViewById(R.id.path);
            if(files.size() == 0) {
                filenameText.setText("無任何還原檔案");
                filePathText.setText("檔案位置：/");
            } else {
                // Shows the name without its extension, e.g. "trip.ezetc" appears as "trip".
                filenameText.setText(FilenameUtils.getBaseName(files.get(i).getName()));
                filePathText.setText(filePaths.get(i));
            }

            return view;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_restore_list, container, false);

        listView = (ListView) view.findViewById(R.id.list);
        // The adapter is created here, after the fragment is attached, because its constructor
        // uses getContext and getActivity.
        listView.setAdapter(adapter = new BackupFileAdapter());
        listView.setOnItemClickListener(this);

        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Always a File, since the only row with a null item is disabled.
        final File backup = (File)adapterView.getItemAtPosition(i);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The switch below relies on this order: 0 restore, 1 share, 2 delete, 3 cancel.
        builder.setItems(new String[]{"開始還原資料", "分享備份檔","刪除備份檔", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch(i) {
                    case 0:
                        RestoreDialog dialog = new RestoreDialog();
                        Bundle args = new Bundle();
                        // RestoreDialog receives the backup's path under the key "Path".
                        args.putString("Path", backup.getPath());
                        dialog.setArguments(args);
                        dialog.show(getFragmentManager());
                        break;
                    case 1:
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("application/ezetc");
                            // The authority is the package name plus ".provider" and must match a
                            // FileProvider declared by the app; the read-grant flag below lets the
                            // receiving app open the content URI.
                            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", backup);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.putExtra(Intent.EXTRA_TITLE, "還原檔案分享");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            AlertDialogFragment.Show(getFragmentManager(), "無法分享還原檔案！");
                        }
                        break;
                    case 2:
                        String message = "是否刪除備份檔案，" + FilenameUtils.getBaseName(backup.getName()) + "呢？";
                        // Passes this dialog so the callback can reach adapter and reload it after
                        // the file is gone.
                        AlertDialogFragment.Show(getFragmentManager(), message, new DeleteConfirmCallback(RestoreListDialog.this, backup));
                        break;
                    default:
                        // "取消" and any other index just close the menu.
                        dialogInterface.dismiss();
                }
            }
        });
        builder.create().show();
    }
}
