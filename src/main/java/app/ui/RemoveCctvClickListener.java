/*
 * Click handler for a row of the favorite edit list. It shows a confirmation alert and passes a
 * DeleteFavoriteConfirm, bound to the owning fragment and this row's position, as its callback.
 */
package app.ui;

import android.view.View;

import app.dialog.AlertDialogFragment;

public final class RemoveCctvClickListener
        implements View.OnClickListener {
    public final FavoriteEditFragment.EditViewHolder holder;
    /**
     * Row index fixed when the listener is created; this is the index the confirm callback
     * receives.
     */
    public final int position;

    @Override
    public final void onClick(View view) {
        FavoriteEditFragment fragment = this.holder.owner;
        int index = this.position;
        DeleteFavoriteConfirm confirm = new DeleteFavoriteConfirm(fragment, index);
        AlertDialogFragment.Show(fragment.getFragmentManager(), "\u78ba\u5b9a\u8981\u5f9e\u6b64\u8def\u7dda\u79fb\u9664\u6b64CCTV\u55ce\uff1f\n(\u50c5\u79fb\u9664\u5728\u81ea\u8a2d\u8def\u7dda\u8a2d\u5b9a\uff0c\u4e26\u4e0d\u6703\u5f71\u97ff\u539f\u6709\u7684\u5373\u6642\u5f71\u50cf\u986f\u793a\uff01)", confirm);
    }

    public RemoveCctvClickListener(FavoriteEditFragment.EditViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }
}
