/*
 * Runnable that sets a captured bitmap onto an attraction list row's image view when run, so the
 * assignment happens whenever and wherever the runnable is executed.
 */
package app.ui;

import android.graphics.Bitmap;

public final class ImageSetRunnable implements Runnable {
    public final AttractionFragment.AttractionAdapter.InfoHolder target;
    public final Bitmap bitmap;

    @Override // java.lang.Runnable
    public final void run() {
        this.target.image.setImageBitmap(this.bitmap);
    }

    public ImageSetRunnable(AttractionFragment.AttractionAdapter.InfoHolder target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }
}
