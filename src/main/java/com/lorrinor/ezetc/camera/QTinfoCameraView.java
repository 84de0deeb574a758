/*
 * A SurfaceView whose drawing is done by a background draw thread that exists only while the
 * surface exists. The view keeps its own copy of the position, segment, scroll offset, odometer
 * range, tag and flags. Each setter stores its value and forwards it to the live thread, so
 * settings made before surfaceCreated are applied when the thread is built. When the surface is
 * destroyed, the thread is stopped and joined, and its position, segment and scroll offset are
 * copied back so the next thread resumes there.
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

public class QTinfoCameraView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * The loop below uses the array index i as the TypedArray index, so each switch case reads the
	 * value of the attribute at the same position in this array.
	 */
	private static int[] ANDROID_ATTRS = new int[] {
		android.R.attr.textSize,
		android.R.attr.textColor,
		android.R.attr.background
	};

	public interface OnSurveillanceCameraClickListener {
		void onSelected(POI camera);
	}

	private String _tag = null;
	private int _itemPosition = 0;
	private int _scrollOffset = 0;
	private int _segment = 0;
	private boolean _isQtinfo = false;
	private int _odometerstart = 0;
	private int _odometerend = 0;
	public QTinfoCameraView(Context context) {
		this(context, null);
	}

	private boolean _showCamera = true;
	private boolean _playCamera = true;
	private boolean bScroll = false;

	private QTinfoCameraDrawThread _thread = null;
	private HttpURLCameraHandle _httpURLCameraHandle = null;
	private RoadLevelHandle _roadLevelHandle = null;
	private OnSurveillanceCameraClickListener _listener = null;
	private DrawStyle _drawStyle = new DrawStyle();

	public QTinfoCameraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QTinfoCameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Defaults apply when an attribute is absent: text size 15 px, black text, and whatever
		// getDrawable returns for a missing background.
		TypedArray a = context.obtainStyledAttributes(attrs, ANDROID_ATTRS);
		for (int i = 0; i < ANDROID_ATTRS.length; i++) {
			switch (ANDROID_ATTRS[i]) {
			case android.R.attr.textSize:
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

		// Values are read by fixed index into ResourceIds.themeAltAttrIds, so these indices must
		// stay in step with the order of that array.
		a = context.obtainStyledAttributes(attrs, ResourceIds.themeAltAttrIds, defStyle, 0);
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

		SurfaceHolder holder = getHolder();
		// A translucent format gives the surface an alpha channel.
		holder.setFormat(PixelFormat.TRANSLUCENT);
		// Registering the callback ties the draw thread's lifetime to surfaceCreated and
		// surfaceDestroyed.
		holder.addCallback(this);
	}

	/**
	 * Synchronized on the view, as createDrawThread is, so starting and stopping a thread cannot
	 * interleave.
	 */
	private void closeDrawThread() {
		synchronized (this) {
			if (_thread == null) {
				return;
			}
			_thread.finish();
			// The surface may not be touched once surfaceDestroyed returns, so the last frame is waited for.
			try {
				_thread.join();
			} catch (InterruptedException e) {
			}
			// The state is copied only after join, when the thread has stopped changing it, so the
			// next thread resumes from the last drawn place.
			_itemPosition = _thread.getPosition();
			_segment = _thread.getSegment();
			_scrollOffset = _thread.getScrollOffset();
			// Clearing the tag makes the next createDrawThread restore by the saved segment,
			// position and offset instead of resolving the tag again.
			_tag = null;
			_thread = null;
		}
	}

	private void createDrawThread(SurfaceHolder holder) {
		synchronized (this) {
			// Returns early if a thread already exists, so a repeated surfaceCreated does not
			// start a second one.
			if (_thread != null) {
				return;
			}
			_thread = new QTinfoCameraDrawThread(getContext(), holder, _drawStyle);
			// The handles and listener reach a thread only here; their setters do not update a
			// running thread, so new ones take effect at the next surface creation.
			_thread.setHttpURLCameraHandle(_httpURLCameraHandle);
			_thread.setRoadLevelHandle(_roadLevelHandle);
			_thread.setOnClickListener(_listener);
			_thread.showCamera(_showCamera);
			_thread.playCamera(_playCamera);
			// With a tag set, the tag and odometer range decide the start point. The QTinfo flag,
			// segment, position and scroll offset are not passed in that case.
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
			_thread.start();
		}
	}

	public int getItemPosition() {
		// _thread is read once into a local, so a concurrent closeDrawThread cannot null it
		// between the check and the call.
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			return thread.getPosition();
		}
		return _itemPosition;
	}

	public String getPositionTag() {
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			return thread.getPositionTag();
		}
		// Returns null whenever no thread is running, even if a tag was stored through
		// setPositionTag.
		return null;
	}

	public int getScrollOffset() {
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			return thread.getScrollOffset();
		}
		return _scrollOffset;
	}

	public int getSegment() {
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			return thread.getSegment();
		}
		return _segment;
	}

	public boolean getisbScroll() {
		return bScroll;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state was produced by this view's onSaveInstanceState.
		SurveillanceCameraViewSavedState ss = (SurveillanceCameraViewSavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// The restored values are only stored; a running thread is not updated, so they are
		// applied when the next thread is created.
		_itemPosition = ss.itemPosition;
		_scrollOffset = ss.scrollOffset;
		_segment = ss.segment;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable p = super.onSaveInstanceState();
		SurveillanceCameraViewSavedState ss = new SurveillanceCameraViewSavedState(p);
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			ss.itemPosition = thread.getPosition();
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
		QTinfoCameraDrawThread thread = _thread;
		if (thread == null) {
			return true;
		}
		if (!bScroll) {
			return true;
		}
		return thread.onTouchEvent(event);
	}

	public void playCamera(boolean enabled) {
		_playCamera = enabled;
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			thread.playCamera(enabled);
		}
	}

	/**
	 * The listener is stored only and reaches a thread at its creation.
	 */
	public void setCameraClickListener(OnSurveillanceCameraClickListener listener) {
		_listener = listener;
	}

	public void setHttpURLCameraHandle(HttpURLCameraHandle handle) {
		_httpURLCameraHandle = handle;
	}

	public void setItemPosition(int offset) {
		_itemPosition = offset;
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			thread.setPosition(offset);
		}
	}
	
	public void setOdometerend(int offset) {
		_odometerend = offset;
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			thread.setOdometerend(offset);
		}
	}

	public void setOdometerstart(int offset) {
		_odometerstart = offset;
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			thread.setOdometerstart(offset);
		}
	}

	/**
	 * The stored odometer range is kept unchanged; the running thread receives only the tag.
	 */
	public void setPositionTag(String tag) {
		_tag = tag;
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			thread.setPositionTag(tag);
		}
	}

	public void setPositionTag(String tag, int odometerstart, int odometerend) {
		_tag = tag;
		_odometerstart = odometerstart;
		_odometerend = odometerend;
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			thread.setPositionTag(tag, odometerstart, odometerend);
		}
	}

	public void setQtinfo(boolean isQtinfo) {
		_isQtinfo = isQtinfo;
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			thread.setQTinfo(isQtinfo);
		}
	}

	public void setRoadLevelHandle(RoadLevelHandle handle) {
		_roadLevelHandle = handle;
	}
	
	public void setScrollOffset(int offset) {
		_scrollOffset = offset;
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			thread.setScrollOffset(offset);
		}
	}

	public void setSegment(int segment) {
		_segment = segment;
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			thread.setSegment(segment);
		}
	}

	/**
	 * The flag is not forwarded to the thread; it only gates whether onTouchEvent passes events
	 * on.
	 */
	public void setbScroll(boolean bScroll) {
		this.bScroll = bScroll;
	}

	public void showCamera(boolean enabled) {
		_showCamera = enabled;
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			thread.showCamera(enabled);
		}
	}
	
	/**
	 * Size and format changes are not handled here; the thread keeps the holder it was given.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		createDrawThread(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeDrawThread();
	}

	/**
	 * Has no effect when no thread is running, and nothing is stored for a later thread.
	 */
	public void updateFavorite() {
		QTinfoCameraDrawThread thread = _thread;
		if (thread != null) {
			thread.updateFavorite();
		}
	}

}
