/*
 * Answers the delete confirmation for one backup file: on the positive button it deletes the file
 * and, only when the delete succeeds, reloads the restore list's adapter so the row disappears.
 */
package app.dialog;

import java.io.File;

public class DeleteConfirmCallback implements AlertDialogFragment.AlertDialogListener {
    public final RestoreListDialog restoreList;
    public final File file;

    public DeleteConfirmCallback(RestoreListDialog restoreList, File file) {
        this.restoreList = restoreList;
        this.file = file;
    }

    @Override
    public void onButtonClicked(boolean isPositive) {
        if(!isPositive) return;

        if(file.delete())
            restoreList.adapter.reload();
    }

    @Override
    public String getButtonText(boolean isPositive) {
        if(isPositive) return "刪除";
        else return null;
    }
}
