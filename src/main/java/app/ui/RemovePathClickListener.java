/*
 * Handles a remove click on a row of FavoriteGroupFragment's editing list. When the fragment holds
 * exactly one group, it only shows an alert message and keeps the group. Otherwise it shows a
 * confirmation alert, and a DeleteGroupListener built with the fragment and this row's position
 * handles the answer.
 */
package app.ui;

import android.view.View;

import app.dialog.AlertDialogFragment;

public final class RemovePathClickListener implements View.OnClickListener {
    public final FavoriteGroupFragment.EditingViewHolder owner;
    public final int position;

    public RemovePathClickListener(FavoriteGroupFragment.EditingViewHolder owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        FavoriteGroupFragment.EditingViewHolder holder = owner;
        int position = this.position;
        FavoriteGroupFragment fragment = holder.fragment;

        if (fragment.groups.size() == 1) {
            String message = "很抱歉！\n自設路線僅剩最後一筆無法移除，敬請見諒！";
            AlertDialogFragment.Show(fragment.getFragmentManager(), message);
        } else {
            DeleteGroupListener listener = new DeleteGroupListener(fragment, position);
            String message = "確定要從此路線移除此CCTV嗎？\n(僅移除在自設路線設定，並不會影響原有的即時影像顯示！)";
            AlertDialogFragment.Show(fragment.getFragmentManager(), message, listener);
        }
    }
}
