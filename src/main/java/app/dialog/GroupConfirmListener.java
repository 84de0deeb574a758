package app.dialog;

import android.view.View;

import app.data.FavoriteDatabase;
import app.data.FavoriteGroup;

/**
 * Applies the picked group: selectedIndex indexes the stored favourite groups.
 */
public final class GroupConfirmListener implements View.OnClickListener {
    public final GroupPickerDialog dialog;

    @Override
    public final void onClick(View view) {
        GroupPickerDialog.PickerCallback callback = dialog.listener;
        int selectedIndex = dialog.selectedIndex;
        // The names were listed in the order of the stored groups.
        FavoriteGroup group = new FavoriteDatabase(view.getContext()).getFavoriteGroups().get(selectedIndex);
        // The picked group is remembered under "lastGroupId" and handed to the listener.
        view.getContext().getSharedPreferences("Settings", 0).edit()
                .putInt("lastGroupId", group.groupId).apply();
        callback.onPicked(dialog, group);

        dialog.dismiss();
    }

    public GroupConfirmListener(GroupPickerDialog dialog) {
        this.dialog = dialog;
    }
}
