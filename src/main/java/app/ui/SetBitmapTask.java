/*
 * Runnable that shows one bitmap in the fragment's photo view; BitmapLoadCallback posts it to the
 * fragment's handler.
 */
package app.ui;

import android.graphics.Bitmap;

public final class SetBitmapTask implements Runnable {
    public final AttractionInfoFragment f;
    public final Bitmap b;

    @Override
    public final void run() {
        f.photoView.setImageBitmap(b);
    }

    public SetBitmapTask(AttractionInfoFragment fragment, Bitmap bitmap) {
        f = fragment;
        b = bitmap;
    }
}
