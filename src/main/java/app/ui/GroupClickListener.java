/*
 * Opens a FavoriteEditFragment for the group at position in the owning FavoriteGroupFragment,
 * passing that group's groupId under the "groupId" argument. position is fixed when the listener
 * is built, so it must still match the groups list when the click arrives.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

public final class GroupClickListener implements View.OnClickListener {
    public final FavoriteGroupFragment.NormalViewHolder parent;
    public final int position;

    public GroupClickListener(FavoriteGroupFragment.NormalViewHolder parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        FavoriteEditFragment fragment = new FavoriteEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("groupId", parent.fragment.groups.get(position).groupId);
        fragment.setArguments(bundle);
        fragment.actionActivity(parent.fragment.context);
    }
}
