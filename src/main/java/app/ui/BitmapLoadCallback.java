package app.ui;

import android.graphics.Bitmap;

import app.util.BitmapLoader;

public final class BitmapLoadCallback implements BitmapLoader.Callback {
    public final AttractionInfoFragment f;

    /**
     * The bitmap is posted through the fragment's handler rather than set directly here.
     */
    @Override
    public final void onFrame(Bitmap bitmap) {
        f.handler.post(new SetBitmapTask(f, bitmap));
    }

    public BitmapLoadCallback(AttractionInfoFragment fragment) {
        f = fragment;
    }
}
