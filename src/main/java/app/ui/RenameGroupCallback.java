/*
 * Applies a confirmed rename from the text dialog to the favorite group at a fixed list index. It
 * writes the new name to that group's row by GroupId inside a transaction, then updates the
 * in-memory group and tells the adapter to redraw. A cancelled dialog changes nothing.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.data.FavoriteDatabase;
import app.data.FavoriteGroup;
import app.dialog.EditTextDialog;

public final class RenameGroupCallback
        implements EditTextDialog.OnEditConfirmListener {

    public final int groupIndex;
    public final FavoriteGroupFragment owner;

    public RenameGroupCallback(FavoriteGroupFragment owner, int groupIndex) {
        this.owner = owner;
        this.groupIndex = groupIndex;
    }

    @Override
    public final void onResult(boolean confirmed, String value) {
        if (confirmed) {
            // groupIndex is the list position captured when the callback was built; it must still
            // be valid in owner.groups.
            FavoriteGroup group = owner.groups.get(groupIndex);
            SQLiteOpenHelper helper = new FavoriteDatabase(owner.context);
            int groupId = group.groupId;
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("UPDATE FW_New_Favorite_Group SET Name = ? WHERE GroupId = ?",
                    new Object[]{value, groupId});
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            group.name = value;
            owner.adapter.notifyDataSetChanged();
        }
    }
}
