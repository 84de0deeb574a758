/*
 * Sets the attraction fragment's isNavigating flag on any vertical scroll change; horizontal-only
 * changes leave it alone, and this listener never clears it.
 */
package app.ui;

import android.view.View;

public class ScrollStateListener implements View.OnScrollChangeListener {
    public final AttractionInfoFragment f;

    public ScrollStateListener(AttractionInfoFragment fragment) {
        this.f = fragment;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY,
            int oldScrollX, int oldScrollY) {
        if (oldScrollY != scrollY) {
            f.isNavigating = true;
        }
    }
}
