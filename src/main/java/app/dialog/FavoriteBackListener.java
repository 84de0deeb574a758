/*
 * Click listener for the favourite selection dialog's back button; any click dismisses the dialog
 * given to the constructor.
 */
package app.dialog;

import android.view.View;

public final class FavoriteBackListener implements View.OnClickListener {
    public final FavoriteSelectDialog favoriteDialog;

    @Override
    public final void onClick(View view) {
        favoriteDialog.dismiss();
    }

    public FavoriteBackListener(FavoriteSelectDialog dialog) {
        favoriteDialog = dialog;
    }
}
