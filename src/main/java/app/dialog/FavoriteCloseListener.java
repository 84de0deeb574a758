package app.dialog;

import android.view.View;

/**
 * Close button handler; only dismisses the favorite selection dialog.
 */
public final class FavoriteCloseListener implements View.OnClickListener {
    public final FavoriteSelectDialog favoriteDialog;

    @Override
    public final void onClick(View view) {
        favoriteDialog.dismiss();
    }

    public FavoriteCloseListener(FavoriteSelectDialog dialog) {
        favoriteDialog = dialog;
    }
}
