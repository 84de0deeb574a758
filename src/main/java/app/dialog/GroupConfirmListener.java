package app.dialog;

import android.view.View;

import app.ui.FavoriteFragment;

/**
 * Applies the picked group; listener must be a FavoriteFragment.GroupPickerCallback, and
 * selectedIndex must index fragment.groups.
 */
public final class GroupConfirmListener implements View.OnClickListener {
    public final GroupPickerDialog dialog;

    @Override
    public final void onClick(View view) {
        GroupPickerDialog dialogConv = dialog;

        FavoriteFragment.GroupPickerCallback callback = (FavoriteFragment.GroupPickerCallback) dialogConv.listener;
        int selectedIndex = dialogConv.selectedIndex;
        // Only a change of group is saved under "lastGroupId" and triggers a content refresh.
        if (callback.fragment.groupId != callback.fragment.groups.get(selectedIndex).groupId) {
            callback.fragment.groupId = callback.fragment.groups.get(selectedIndex).groupId;
            callback.fragment.context.getSharedPreferences("Settings", 0).edit()
                    .putInt("lastGroupId", callback.fragment.groupId).apply();
            callback.fragment.refreshContent();
        }

        dialogConv.dismiss();
    }

    public GroupConfirmListener(GroupPickerDialog dialog) {
        this.dialog = dialog;
    }
}
