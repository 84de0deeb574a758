/*
 * Adds a favorite group when the name dialog is confirmed. The new row goes in after the current
 * highest ONo, then the whole list is reloaded from the database and the owner's adapter is
 * refreshed.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.FavoriteDatabase;
import app.dialog.EditTextDialog;

public final class NewGroupListener implements EditTextDialog.OnEditConfirmListener {
    public final FavoriteGroupFragment owner;

    public NewGroupListener(FavoriteGroupFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(boolean isOK, String txt) {
        if (isOK) {
            FavoriteDatabase db = new FavoriteDatabase(owner.context);
            SQLiteDatabase database = db.getWritableDatabase();
            database.beginTransaction();
            Cursor tmpCursor = database.rawQuery("SELECT ONo FROM FW_New_Favorite_Group ORDER BY ONo DESC Limit 1",
                    null);
            // An empty table gives 0, so the first group gets ONo 1; if the highest ONo is 3, the
            // new row gets 4.
            int lastNum = tmpCursor.moveToFirst() ? tmpCursor.getInt(0) : 0;
            tmpCursor.close();
            // Bound arguments pass the typed name as a value, so it is not spliced into the SQL
            // text.
            database.execSQL("INSERT INTO FW_New_Favorite_Group(ONo,Name) VALUES(?,?)",
                    new Object[]{Integer.valueOf(lastNum + 1), txt});
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
            // The whole list is replaced, so the new group is read back from the database rather
            // than built here.
            owner.groups = db.getFavoriteGroups();
            owner.adapter.notifyDataSetChanged();
        }
    }
}
