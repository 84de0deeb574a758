/*
 * Hosts a surface-backed camera list whose drawing, scrolling and touch handling run on a
 * SurveillanceCameraDrawThread that exists only while the surface does. The view keeps every
 * setting in its own fields. surfaceCreated builds a thread from those fields, and
 * surfaceDestroyed stops it and copies position, segment and scroll offset back, so they outlive
 * the surface and are what onSaveInstanceState parcels. Setters write the field and forward the
 * value to the live thread if there is one, and getters prefer the thread's current value. Thread
 * creation and teardown both run under the view's monitor.
 */
package com.lorrinor.ezetc.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.attrs.ResourceIds;

import com.lorrinor.ezetc.fmdb.POI;

public class SurveillanceCameraView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Handed to the draw thread, which receives the selected POI; the view itself only passes it
     * on and never calls it.
     */
    public interface OnSurveillanceCameraClickListener {
        void onSelected(POI poi);
    }

    /**
     * The first TypedArray returns values in this array's order, which is why the constructor
     * switches on ANDROID_ATTRS[i] and reads index i.
     */
    private static int[] ANDROID_ATTRS = {
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.background
    };

    /**
     * Set only in createDrawThread and cleared in closeDrawThread, so it is non-null only between
     * surfaceCreated and surfaceDestroyed; every method that forwards to it checks for null first.
     */
    private SurveillanceCameraDrawThread _thread = null;

    /**
     * When non-null, the next thread is placed by tag and odometer range instead of by segment,
     * position and offset; closeDrawThread clears it, so it affects only one thread.
     */
    private String _tag = null;
    private int _itemPosition = 0;
    private int _scrollOffset = 0;
    private int _segment = 0;
    private boolean _isQtinfo = false;
    private int _odometerstart = 0;
    private int _odometerend = 0;
    /**
     * These two handles and the listener are passed to a thread only when it is created, so
     * setting them while a thread runs changes nothing until the surface is recreated.
     */
    private HttpURLCameraHandle _httpURLCameraHandle = null;
    private RoadLevelHandle _roadLevelHandle = null;

    private boolean _showCamera = true;
    private boolean _playCamera = true;
    private boolean isFavoriteEditing = false;
    private OnSurveillanceCameraClickListener _listener = null;

    /**
     * Filled once by the constructor from XML and theme attributes and handed to each draw thread.
     */
    private DrawStyle _drawStyle = new DrawStyle();

    public SurveillanceCameraView(Context context) {
        this(context, null);
    }

    public SurveillanceCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurveillanceCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, ANDROID_ATTRS);
        for (int i = 0; i < ANDROID_ATTRS.length; i++) {
            int attr_name = ANDROID_ATTRS[i];
            switch (attr_name) {
                case android.R.attr.textSize:
                    // Defaults apply when an attribute is absent: 15 px text, black text, and no
                    // background drawable.
                    _drawStyle.textSize = a.getDimensionPixelSize(i, 15);
                    break;
                case android.R.attr.textColor:
                    _drawStyle.textColor = a.getColor(i, Color.BLACK);
                    break;
                case android.R.attr.background:
                    _drawStyle.background = a.getDrawable(i);
                    break;
            }
        }
        a.recycle();

        // Second pass over the app's theme attributes through defStyle; the numeric indices below
        // are positions in ResourceIds.themeDarkAttrIds, so reordering that array changes which
        // value lands in each field.
        a = context.obtainStyledAttributes(attrs, ResourceIds.themeDarkAttrIds, defStyle, 0);

        _drawStyle.drawMargin = a.getDimensionPixelSize(0, 0);
        _drawStyle.roadSpeedSize = a.getDimensionPixelSize(3, 0);

        _drawStyle.interchange = a.getDrawable(1);
        _drawStyle.interchangeBlockSize = a.getDimensionPixelSize(2, 0);

        _drawStyle.arrowUp = a.getDrawable(6);
        _drawStyle.arrowDown = a.getDrawable(5);

        _drawStyle.srcWaiting = a.getDrawable(9);
        _drawStyle.srcPlay = a.getDrawable(8);
        _drawStyle.srcFavorite = a.getDrawable(7);

        _drawStyle.smallTextSize = a.getDimensionPixelSize(4, 10);
        a.recycle();

        SurfaceHolder holder = this.getHolder();
        // A translucent format lets whatever lies beneath show through transparent parts of the
        // surface.
        holder.setFormat(PixelFormat.TRANSLUCENT);

        // Registering this view as the callback ties the draw thread's life to the surface's.
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        createDrawThread(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeDrawThread();
    }

    private void createDrawThread(SurfaceHolder holder) {
        synchronized (this) {
            // Guards against starting a second thread if surfaceCreated arrives again without a
            // destroy in between.
            if (_thread != null) return;

            _thread = new SurveillanceCameraDrawThread(this.getContext(), holder, _drawStyle);
            _thread.setHttpURLCameraHandle(this._httpURLCameraHandle);
            _thread.setRoadLevelHandle(_roadLevelHandle);
            _thread.setOnClickListener(_listener);
            _thread.showCamera(_showCamera);
            _thread.playCamera(_playCamera);
            _thread.setFavoriteEditing(isFavoriteEditing);

            // Tag placement wins: with a tag set, qtinfo, segment, position and offset are not
            // pushed, and the odometer range travels with the tag instead.
            if (_tag == null) {
                _thread.setQTinfo(_isQtinfo);
                _thread.setOdometerstart(_odometerstart);
                _thread.setOdometerend(_odometerend);
                _thread.setSegment(_segment);
                _thread.setPosition(_itemPosition);
                _thread.setScrollOffset(_scrollOffset);
            } else {
                _thread.setPositionTag(_tag, _odometerstart, _odometerend);
            }

            // Started only after every setting is applied, so the running thread begins with all
            // of them.
            _thread.start();
        }
    }

    private void closeDrawThread() {
        synchronized (this) {
            if (_thread == null) return;

            SurveillanceCameraDrawThread thread = _thread;
            thread.finish();
            // The surface may not be touched once surfaceDestroyed returns, so the last frame is
            // waited for.
            try {
                thread.join();
            } catch (InterruptedException e) {
            }

            // Reading back after join captures the thread's final state, which the next
            // createDrawThread pushes again; clearing _tag makes the next surface resume from
            // these values rather than from the tag.
            _itemPosition = _thread.getPosition();
            _segment = _thread.getSegment();
            _scrollOffset = _thread.getScrollOffset();

            _tag = null;
            _thread = null;
        }
    }

    public void setHttpURLCameraHandle(HttpURLCameraHandle httpURLCameraHandle) {
        _httpURLCameraHandle = httpURLCameraHandle;
    }

    public void setRoadLevelHandle(RoadLevelHandle roadLevelHandle) {
        _roadLevelHandle = roadLevelHandle;
    }

    public void setCameraClickListener(OnSurveillanceCameraClickListener listener) {
        _listener = listener;
    }

    /**
     * Each of these setters stores the value first, so it survives until the next thread is built,
     * then forwards it to the running thread if there is one.
     */
    public void setQtinfo(boolean isQtinfo) {
        _isQtinfo = isQtinfo;
        if (_thread != null) _thread.setQTinfo(isQtinfo);
    }

    public void setOdometerstart(int odometerstart) {
        _odometerstart = odometerstart;
        if (_thread != null) _thread.setOdometerstart(odometerstart);
    }

    public void setOdometerend(int odometerend) {
        _odometerend = odometerend;
        if (_thread != null) _thread.setOdometerend(odometerend);
    }

    public void setSegment(int segment) {
        _segment = segment;
        if (_thread != null) _thread.setSegment(segment);
    }

    public void setItemPosition(int position) {
        this._itemPosition = position;
        if (_thread != null) _thread.setPosition(position);
    }

    public void setScrollOffset(int scrollOffset) {
        _scrollOffset = scrollOffset;
        if (_thread != null) _thread.setScrollOffset(scrollOffset);
    }

    /**
     * Unlike the three-argument form, this leaves the stored odometer range unchanged, so a later
     * thread pairs the tag with whatever range was last set.
     */
    public void setPositionTag(String tag) {
        _tag = tag;
        if (_thread != null) _thread.setPositionTag(tag);
    }

    public void setPositionTag(String tag, int odometerstart, int odometerend) {
        _tag = tag;
        _odometerstart = odometerstart;
        _odometerend = odometerend;
        if (_thread != null) _thread.setPositionTag(tag, odometerstart, odometerend);
    }

    /**
     * Prefers the live thread's value, which can move as the user scrolls; the field holds the
     * last value that was set, restored or read back at teardown.
     */
    public int getItemPosition() {
        if (_thread != null) return _thread.getPosition();
        return _itemPosition;
    }

    public int getScrollOffset() {
        if (_thread != null) return _thread.getScrollOffset();
        return _scrollOffset;
    }

    public int getSegment() {
        if (_thread != null) return _thread.getSegment();
        return _segment;
    }

    /**
     * Returns null when no thread exists, even if a tag is set and waiting for the next surface.
     */
    public String getPositionTag() {
        if (_thread != null) return _thread.getPositionTag();
        return null;
    }

    public void showCamera(boolean showCamera) {
        _showCamera = showCamera;
        if (_thread == null) return;
        _thread.showCamera(showCamera);
    }

    public void playCamera(boolean playCamera) {
        _playCamera = playCamera;
        if (_thread == null) return;
        _thread.playCamera(playCamera);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state has the type built by onSaveInstanceState. Only position, offset and
        // segment are restored, and they reach the draw thread when the next one is created.
        SurveillanceCameraViewSavedState ss = (SurveillanceCameraViewSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        _itemPosition = ss.itemPosition;
        _scrollOffset = ss.scrollOffset;
        _segment = ss.segment;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SurveillanceCameraViewSavedState ss = new SurveillanceCameraViewSavedState(superState);

        // With no running thread, the saved position, offset and segment come from the stored fields.
        if (_thread != null) {
            ss.itemPosition = _thread.getPosition();
            ss.scrollOffset = _thread.getScrollOffset();
            ss.segment = _thread.getSegment();
        } else {
            ss.itemPosition = _itemPosition;
            ss.scrollOffset = _scrollOffset;
            ss.segment = _segment;
        }

        return ss;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no thread the touch is still reported as handled, so the event is not passed on.
        if (_thread == null) return true;
        else {
            return _thread.onTouchEvent(event);
        }
    }

    public void setFavoriteEditing(boolean isFavoriteEditing) {
        this.isFavoriteEditing = isFavoriteEditing;
        if (_thread != null) _thread.setFavoriteEditing(isFavoriteEditing);
    }

    /**
     * Unlike the other setters there is nothing to store, so the call is dropped when no thread
     * exists.
     */
    public void updateFavorite() {
        if (this._thread != null) {
            _thread.updateFavorite();
        }
    }
}
