/*
 * Forwards each FrameGrabber frame to the fragment's handler as a SetBitmapTask, so the photo view
 * is set on the handler's thread.
 */
package app.ui;

import android.graphics.Bitmap;

import app.etc.sync.FrameGrabber;

public final class BitmapLoadCallback implements FrameGrabber.FrameListener {
    public final AttractionInfoFragment f;

    @Override
    public final void onFrame(Bitmap bitmap) {
        f.handler.post(new SetBitmapTask(f, bitmap));
    }

    public BitmapLoadCallback(AttractionInfoFragment fragment) {
        f = fragment;
    }
}
