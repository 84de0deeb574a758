/*
 * Click handler bound to one editing row of FavoriteGroupFragment's group list; it reaches the
 * fragment through the holder and opens an EditTextDialog for the group at the stored position.
 */
package app.ui;

import android.view.View;

import app.dialog.EditTextDialog;

/**
 * @see FavoriteGroupFragment.EditingViewHolder
 */
public final class RouteNameClickListener implements View.OnClickListener {

    public final FavoriteGroupFragment.EditingViewHolder holder;
    public final int position;

    public RouteNameClickListener(FavoriteGroupFragment.EditingViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    // Opens a dialog to rename the entry at the position.
    @Override
    public final void onClick(View v) {
        FavoriteGroupFragment fragment = holder.fragment;
        RenameGroupCallback listener = new RenameGroupCallback(fragment, position);
        // The dialog starts with the group's current name, and RenameGroupCallback receives the
        // fragment and the position captured when this listener was made.
        EditTextDialog.newInstance(fragment.getFragmentManager(), "\u4fee\u6539\u81ea\u8a2d\u8def\u7dda\u540d\u7a31", fragment.groups.get(position).name, listener);
    }

}
