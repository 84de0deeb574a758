/*
 * Shows surveillance camera content in a translucent SurfaceView whose drawing and touch handling
 * are done by a CameraDrawThread. Each setter stores its value in a field and, if a thread is
 * running, forwards it, so the state survives while no surface exists. On surfaceCreated the
 * thread is built from those fields, either seeking a position tag or restoring position, scroll
 * offset and segment. On surfaceDestroyed it is stopped and joined, and its position, segment and
 * offset are copied back into the fields. The same three values are saved and restored with the
 * instance state, and the styling read in the constructor sits in one DrawStyle shared with every
 * thread.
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

public class CarModeCameraView extends SurfaceView implements SurfaceHolder.Callback
{
	private static int[] 				ANDROID_ATTRS	= new int[] { android.R.attr.textSize, android.R.attr.textColor, android.R.attr.background};
	private String			  _tag                         = null;
	private int           	    _itemPosition         	     = 0;
	private int           	    _scrollOffset         	     = 0;
	private int           	    _segment                     = 0;
	private boolean           	_isQtinfo                    = false;
	private int           	    _odometerstart               = 0;
	private int           	    _odometerend                 = 0;
	private boolean           	_showCamera                  = true;
	private boolean           	_playCamera                  = true;
	private boolean           	_isDown                      = false;

	private CameraDrawThread 	_thread             	= null;
	private HttpURLCameraHandle _httpURLCameraHandle	= null;
	private RoadLevelHandle     _roadLevelHandle        = null;
	/**
	 * One DrawStyle filled from attributes in the constructor and passed to each new thread.
	 */
	private DrawStyle 			_drawStyle              = new DrawStyle();

	public void setScrollOffset(int scrollOffset)
	{
		_scrollOffset = scrollOffset;
		if(_thread != null)
			_thread.setScrollOffset(scrollOffset);
	}

	public void setItemPosition(int position)
	{
		_itemPosition = position;
		if(_thread != null)
			_thread.setPosition(position);
	}
	
	public void setOdometerstart(int odometerstart)
	{
		_odometerstart = odometerstart;
		if(_thread != null)
			_thread.setOdometerstart(odometerstart);
	}
	
	public void setOdometerend(int odometerend)
	{
		_odometerend = odometerend;
		if(_thread != null)
			_thread.setOdometerend(odometerend);
	}	
	
	
	/**
	 * isDown must not be null, since it is unboxed into _isDown.
	 */
	public void setDirection(Boolean isDown)
	{
		_isDown = isDown;
		if(_thread != null)
			_thread.setDirection(isDown);
	}	

	public void setPositionTag(String tag)
	{
		_tag = tag;
		if(_thread != null)
			_thread.setPositionTag(tag);
	}

	/**
	 * The tag, odometer and direction are stored here and also forwarded to a running thread.
	 */
	public void setPositionTag(String tag, int odometerstart, int odometerend,Boolean isDown)
	{
		_tag = tag;
		_odometerstart = odometerstart;
		_odometerend = odometerend;
		_isDown = isDown;
		if(_thread != null)
			_thread.setPositionTag(tag,odometerstart,odometerend,isDown);
	}
	
	
	public void setSegment(int segment)
	{
		_segment = segment;
		if(_thread != null)
			_thread.setSegment(segment);
	}	
	
	
	public void setQtinfo(boolean isQtinfo)
	{
		_isQtinfo = isQtinfo;
		if(_thread != null)
			_thread.setQTinfo(isQtinfo);
	}
	
	public void showCamera(boolean showCamera)
	{
		_showCamera = showCamera;
		if(_thread != null)
			_thread.showCamera(showCamera);
	}

	public void playCamera(boolean playCamera)
	{
		_playCamera = playCamera;
		if(_thread != null)
			_thread.playCamera(playCamera);
	}


	public void updateFavorite()
	{
		if(_thread != null)
			_thread.updateFavorite();
	}

	private void closeDrawThread()
	{
		synchronized(this)
		{
			if(_thread == null)
				return;
			_thread.finish();
			// The surface may not be touched once surfaceDestroyed returns, so the last frame is waited for.
			try {
				_thread.join();
			} catch (InterruptedException e) {
			}
			// Copying the thread's state back lets the next thread resume there; clearing _tag
			// makes createDrawThread restore that position instead of seeking the tag again.
			_itemPosition = _thread.getPosition();
			_segment = _thread.getSegment();
			_scrollOffset = _thread.getScrollOffset();
			_tag = null;
			_thread = null;
		}
	}

	private void createDrawThread(SurfaceHolder holder)
	{
		synchronized(this)
		{
			if(_thread != null)
				return;
			// The handles and listener are passed only here, so setting them while a thread runs
			// affects only the next thread.
			_thread = new CameraDrawThread(getContext(), holder, _drawStyle);
			_thread.setHttpURLCameraHandle(_httpURLCameraHandle);
			_thread.setRoadLevelHandle(_roadLevelHandle);
			_thread.setOnClickListener(_listener);
			_thread.showCamera(_showCamera);
			_thread.playCamera(_playCamera);
			// Without a tag, the saved QT info, odometer range, segment, direction, position and
			// offset are restored; with a tag, only the tag, odometer range and direction are
			// passed.
			if(_tag == null)
			{
				_thread.setQTinfo(_isQtinfo);
				_thread.setOdometerstart(_odometerstart);
				_thread.setOdometerend(_odometerend);				
				_thread.setSegment(_segment);
				_thread.setDirection(_isDown);
				_thread.setPosition(_itemPosition);
				_thread.setScrollOffset(_scrollOffset);
			}
			else
				_thread.setPositionTag(_tag,_odometerstart,_odometerend,_isDown);
			_thread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		createDrawThread(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		closeDrawThread();
	}

	public void setHttpURLCameraHandle(HttpURLCameraHandle httpURLCameraHandle)
	{
		_httpURLCameraHandle = httpURLCameraHandle;
	}

	public void setRoadLevelHandle(RoadLevelHandle roadLevelHandle)
	{
		_roadLevelHandle = roadLevelHandle;
	}

	private OnCarModeCameraClickListener 	_listener       = null;
	/**
	 * Getters prefer the live thread's values and fall back to the stored fields; getPositionTag
	 * gives null when no thread exists.
	 */
	public int getScrollOffset()
	{
		if(_thread != null)
			return _thread.getScrollOffset();
		return _scrollOffset;
	}

	public int getItemPosition()
	{
		if(_thread != null)
			return _thread.getPosition();
		return _itemPosition;
	}

	public String getPositionTag()
	{
		if(_thread != null)
			return _thread.getPositionTag();
		return null;
	}

	public int getSegment()
	{
		if(_thread != null)
			return _thread.getSegment();
		return _segment;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// The state must be a SurveillanceCameraViewSavedState; the values go into the fields,
		// which the next created thread uses when no tag is set.
		SurveillanceCameraViewSavedState ss = (SurveillanceCameraViewSavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		_itemPosition = ss.itemPosition;
		_scrollOffset = ss.scrollOffset;
		_segment = ss.segment;

	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		SurveillanceCameraViewSavedState ss = new SurveillanceCameraViewSavedState(superState);
		// With no thread running, the stored position, offset and segment are saved.
		if(_thread != null)
		{
			ss.itemPosition = _thread.getPosition();
			ss.scrollOffset = _thread.getScrollOffset();
			ss.segment = _thread.getSegment();
		}
		else
		{
			ss.itemPosition = _itemPosition;
			ss.scrollOffset = _scrollOffset;
			ss.segment = _segment;
		}
		return ss;
	}

	public static interface OnCarModeCameraClickListener
	{
		public void onSelected(POI poi);
	}

	public void setCameraClickListener(OnCarModeCameraClickListener listener)
	{
		_listener = listener;
	}



	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches go to the thread; without one they are still consumed.
		return _thread != null ? _thread.onTouchEvent(event) : true;
	}

	public CarModeCameraView(Context context)
	{
		this(context, null);
	}

	public CarModeCameraView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CarModeCameraView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// textSize defaults to 15 px and textColor to black when the attribute is absent.
		TypedArray camera = context.obtainStyledAttributes(attrs, ANDROID_ATTRS);
		int length = ANDROID_ATTRS.length;
		for(int i = 0; i < length; i++)
		{
			int attr = ANDROID_ATTRS[i];
			switch(attr)
			{
			case android.R.attr.textSize:
				_drawStyle.textSize = camera.getDimensionPixelSize(i, 15);
				break;
			case android.R.attr.textColor:
				_drawStyle.textColor = camera.getColor(i, Color.BLACK);
				break;
			case android.R.attr.background:
				_drawStyle.background = camera.getDrawable(i);
				break;
			}
		}
		camera.recycle();

		// Indexes follow the order of ResourceIds.themeAttrIds; sizes default to 0 except the
		// small text size, which defaults to 10 px.
		TypedArray theme = context.obtainStyledAttributes(attrs, ResourceIds.themeAttrIds, defStyle, 0);
		_drawStyle.drawMargin = theme.getDimensionPixelSize(0, 0);
		_drawStyle.roadSpeedSize = theme.getDimensionPixelSize(3, 0);
		_drawStyle.interchange = theme.getDrawable(1);
		_drawStyle.interchangeBlockSize = theme.getDimensionPixelSize(2, 0);
		_drawStyle.arrowUp = theme.getDrawable(6);
		_drawStyle.arrowDown = theme.getDrawable(5);
		_drawStyle.srcWaiting = theme.getDrawable(9);
		_drawStyle.srcPlay = theme.getDrawable(8);
		_drawStyle.srcFavorite = theme.getDrawable(7);
		_drawStyle.smallTextSize = theme.getDimensionPixelSize(4, 10);
		theme.recycle();


		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
	}
}
