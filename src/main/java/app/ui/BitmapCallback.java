package app.ui;

import android.graphics.Bitmap;

import app.etc.sync.FrameGrabber;

public final class BitmapCallback implements FrameGrabber.FrameListener {
    public final ImageTarget callback;

    public BitmapCallback(ImageTarget callback){
        this.callback = callback;
    }

    @Override
    public final void onFrame(Bitmap frame) {
        // Posts to the loader's handler so the bitmap is applied on that handler's thread, not the
        // grabber's.
        callback.task.loader.handler.post(new ImageSetRunnable(this.callback, frame));
    }
}
