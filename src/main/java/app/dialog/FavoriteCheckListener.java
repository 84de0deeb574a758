/*
 * Toggles one favourite group for the dialog's camera when its row is clicked. If the group
 * already holds the camera tag, the checkbox turns off and that entry is removed. Otherwise the
 * checkbox turns on, and the camera's POI, looked up by tag, is added to the group. Either way the
 * dialog's selected ids are reloaded from the database and the whole list is redrawn.
 */
package app.dialog;

import android.view.View;

import app.data.FavoriteDatabase;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;

public final class FavoriteCheckListener implements View.OnClickListener {
    public final FavoriteSelectDialog.FavoriteViewHolder holder;
    /**
     * This is the adapter position captured at bind time; it indexes dialog.groups.
     */
    public final int position;

    @Override
    public final void onClick(View view) {
        FavoriteSelectDialog.FavoriteViewHolder holderconv = holder;
        int pos = position;
        FavoriteDatabase database = new FavoriteDatabase(holderconv.dialog.context);

        if (FavoriteSelectDialog.isSelected(holderconv.dialog, holderconv.dialog.groups.get(pos).groupId)) {
            holderconv.radioImage.setImageResource(R.drawable.btn_checkbox_off);
            database.removeNewFavorite(holderconv.dialog.groups.get(pos).groupId, holderconv.dialog.cameraTag);
        } else {
            holderconv.radioImage.setImageResource(R.drawable.btn_checkbox_on);
            FMDB fmdb = new FMDB(holderconv.dialog.context);
            POI poi = fmdb.getPOIWithTag(holderconv.dialog.cameraTag);
            database.addNewFavorite(holderconv.dialog.groups.get(pos).groupId, poi);
        }
        // Reloading from the database keeps selectedIds matched to what was stored, so isSelected
        // is correct on the next bind of every row.
        holderconv.dialog.selectedIds = database.getGroupIdsForTag(holderconv.dialog.cameraTag);
        (holderconv.dialog.adapter).notifyDataSetChanged();
    }

    public FavoriteCheckListener(FavoriteSelectDialog.FavoriteViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }
}
