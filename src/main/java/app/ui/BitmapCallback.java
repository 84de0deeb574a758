package app.ui;

import android.graphics.Bitmap;

import app.etc.sync.FrameGrabber;

public final class BitmapCallback implements FrameGrabber.FrameListener {
    public final AttractionFragment.AttractionAdapter.InfoHolder callback;

    public BitmapCallback(AttractionFragment.AttractionAdapter.InfoHolder callback){
        this.callback = callback;
    }

    @Override
    public final void onFrame(Bitmap frame) {
        // Posts to the main thread, through the holder's view, so the bitmap is not applied on the
        // grabber's thread.
        callback.itemView.post(new ImageSetRunnable(this.callback, frame));
    }
}
