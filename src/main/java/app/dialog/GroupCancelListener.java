/*
 * Click listener for the group picker's cancel button; any click dismisses the picker without
 * choosing a group.
 */
package app.dialog;

import android.view.View;

public final class GroupCancelListener implements View.OnClickListener {
    public final GroupPickerDialog dialog;

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

    public GroupCancelListener(GroupPickerDialog dialog) {
        this.dialog = dialog;
    }
}
