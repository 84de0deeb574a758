/*
 * Deletes one favorite group once the user confirms with the OK button. The group's row is removed
 * from FW_New_Favorite_Group in a transaction, and every later group's ONo is reduced by one.
 * After that, the entry is dropped from the owning fragment's groups list and its adapter is told
 * to redraw.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.FavoriteDatabase;
import app.data.FavoriteGroup;
import app.dialog.AlertDialogFragment;

public class DeleteGroupListener implements AlertDialogFragment.AlertDialogListener {
    /**
     * Index into owner.groups, fixed when the listener is built; it must still point at the same
     * group when the button is clicked.
     */
    public final int position;
    public final FavoriteGroupFragment owner;

    public DeleteGroupListener(FavoriteGroupFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onButtonClicked(boolean isOK) {
        if (isOK) {
            FavoriteGroup g = owner.groups.get(position);
            FavoriteDatabase db = new FavoriteDatabase(owner.context);
            int groupId = g.groupId;

            SQLiteDatabase database = db.getWritableDatabase();
            database.beginTransaction();
            // ONo is the group's place in the display order; only the first row's value is used as
            // the slot being freed.
            Cursor tmpCursor = database.rawQuery("SELECT ONo FROM FW_New_Favorite_Group WHERE GroupId = " + groupId
                    + " ORDER BY ONo", null);

            // No row for this group: the transaction ends without being marked successful, so
            // nothing is written, and the list entry below is still removed.
            if (tmpCursor.getCount() == 0) {
                tmpCursor.close();
                database.endTransaction();
                database.close();
            }
            else {
                tmpCursor.moveToFirst();
                int num = tmpCursor.getInt(0);
                tmpCursor.close();

                database.execSQL("DELETE FROM FW_New_Favorite_Group WHERE GroupId = " + groupId);
                // Each group after the freed slot moves up one place. Example: deleting ONo 2 from
                // 1, 2, 3, 4 turns 3 into 2 and 4 into 3.
                tmpCursor = database.rawQuery("SELECT * FROM FW_New_Favorite_Group WHERE ONo > " + num, null);

                while (tmpCursor.moveToNext()) {
                    database.execSQL("UPDATE FW_New_Favorite_Group SET ONo = " + (tmpCursor.getInt(tmpCursor.getColumnIndex("ONo")) - 1)
                            + " WHERE GroupId = " + tmpCursor.getInt(tmpCursor.getColumnIndex("GroupId")));
                }

                tmpCursor.close();
                // Marking success before endTransaction commits the delete and all the renumbering
                // together.
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }

            owner.groups.remove(position);
            owner.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getButtonText(boolean isOK) {
        if (isOK) {
            return "\u78ba\u5b9a";
        }
        return "\u53d6\u6d88";
    }
}
