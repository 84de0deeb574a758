/*
 * Deletes one favorite once the user confirms in an alert dialog. The entry at position in the
 * owner's list is looked up in FW_New_Favorite by its record id. Within one transaction the row is
 * deleted, and every later entry of the same group has its ONo lowered by one, so the group's
 * order numbers stay consecutive. The owning FavoriteEditFragment's list and adapter are then
 * updated, and its empty-group layout is shown once no items remain.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.data.FavoriteDatabase;
import app.data.NewFavoriteEntry;
import app.dialog.AlertDialogFragment;

public class DeleteFavoriteConfirm implements AlertDialogFragment.AlertDialogListener {
    public final FavoriteEditFragment owner;
    public final int position;

    public DeleteFavoriteConfirm(FavoriteEditFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onButtonClicked(boolean positive) {
        // A negative click does nothing; only a positive one runs the delete.
        if (positive) {
            NewFavoriteEntry fav = owner.items.get(position);
            FavoriteDatabase dbHelper = new FavoriteDatabase(
                    owner.context);
            int id = fav.recordId;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            Cursor c = db.rawQuery("SELECT ONo, GroupId FROM FW_New_Favorite WHERE Id = " +
                    id, null);
            // With no row for this id there is nothing to delete or renumber, so the transaction
            // ends without being marked successful and nothing is written. The list item is still
            // removed further down.
            if (c.getCount() == 0) {
                c.close();
                db.endTransaction();
            } else {
                // ONo and GroupId have to be read before the DELETE, because the row is gone
                // afterwards and the renumbering needs both values.
                c.moveToFirst();
                int floor = c.getInt(0);
                int groupId = c.getInt(1);
                c.close();
                db.execSQL("DELETE FROM FW_New_Favorite WHERE Id = " + id);
                // 同群組中排序在後者，序號往前遞補
                Cursor c2 = db.rawQuery(
                        "SELECT * FROM FW_NEW_Favorite WHERE " +
                                "GroupId = " + groupId + " AND " +
                                "ONo > " + floor, null);
                // Example: deleting ONo 2 from a group holding 1, 2, 3, 4 rewrites 3 to 2 and 4 to
                // 3.
                while (c2.moveToNext()) {
                    int higherOrderId = c2.getInt(c2.getColumnIndex("Id"));
                    int higherOrderNo = c2.getInt(c2.getColumnIndex("ONo"));
                    higherOrderNo -= 1;
                    String query = new StringBuilder(
                            "UPDATE FW_New_Favorite SET ONo = ")
                            .append(higherOrderNo).append(" WHERE Id = ")
                            .append(higherOrderId).toString();
                    db.execSQL(query);
                }
                c2.close();
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
            // The list entry is removed by index rather than by record id, so position must still
            // point at the same item as when the dialog opened.
            owner.items.remove(position);
            owner.adapter.notifyDataSetChanged();
            if (owner.items.size() == 0) {
                owner.emptyGroupLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getButtonText(boolean positive) {
        return positive ? "確定" : "取消";
    }
}
