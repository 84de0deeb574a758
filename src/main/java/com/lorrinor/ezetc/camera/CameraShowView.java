/*
 * Shows the camera image of one POI on a translucent, top-layered SurfaceView and draws it from a
 * background thread. When the surface is created, the view first resizes itself to the camera
 * aspect ratio and lays out the two button hit areas, then starts one CameraShowThread. That
 * thread redraws about every 30 ms: a black fill, then the bitmap fetched from HttpURLCameraHandle
 * by the POI's tag (or a placeholder text), a caption bar, and the close and favorite buttons.
 * Touch handling on the UI thread updates the pressed and favorite flags, which the drawing thread
 * reads on its next frame. The handle and the three button drawables must be set before the thread
 * runs.
 */
package com.lorrinor.ezetc.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.attrs.ResourceIds;

import com.lorrinor.ezetc.fmdb.POI;

import java.text.DecimalFormat;

public class CameraShowView  extends SurfaceView implements SurfaceHolder.Callback {

	public static final int	CAMERA_WIDTH		= 352;
	public static final int	CAMERA_HEIGHT		= 240;
	/**
	 * Turns metres divided by 1000 into a caption prefix, e.g. odometer 12340 gives "12.34 KM ".
	 */
	public static final DecimalFormat _df = new DecimalFormat("0.00 KM ");

	private static int[] 				ANDROID_ATTRS	= new int[] { android.R.attr.textSize, android.R.attr.textColor, android.R.attr.background};
	private SurfaceHolder 	_holder         = null;

	/**
	 * Only one drawing thread exists at a time; it is created in surfaceCreated and cleared in
	 * surfaceDestroyed.
	 */
	private CameraShowThread	_thread     	= null;
	private HttpURLCameraHandle 	_httpURLCameraHandle	= null;
	/**
	 * Holds the canvas of the most recently posted frame, returned by getM_canva.
	 */
	private Canvas m_canva;

	public CameraShowView(Context context)
	{
		this(context, null);
	}

	public CameraShowView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CameraShowView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Only the attributes listed in ANDROID_ATTRS are read, so the switch maps each index back
		// to its attribute; the text size defaults to 5 px and the text colour to black when
		// absent.
		TypedArray array = context.obtainStyledAttributes(attrs, ANDROID_ATTRS);
		int length = ANDROID_ATTRS.length;
		for(int i = 0; i < length; i++)
		{
			int attr = ANDROID_ATTRS[i];
			switch(attr)
			{
			case android.R.attr.textSize:
				_textSize = array.getDimensionPixelSize(i, 5);
				break;
			case android.R.attr.textColor:
				_textColor = array.getColor(i, Color.BLACK);
				break;
			case android.R.attr.background:
				_background = array.getDrawable(i);
				break;
			}
		}
		array.recycle();

		TypedArray custom = context.obtainStyledAttributes(attrs, ResourceIds.toolbarAttrIds, defStyle, 0);
		// Indexes follow the order of ResourceIds.toolbarAttrIds; sizes default to 20 px.
		_drawMargin = custom.getDimensionPixelSize(2, 20);
		_buttonWidth = custom.getDimensionPixelSize(1, 20);
		_buttonHeight = custom.getDimensionPixelSize(0, 20);
		_closeDrawable = custom.getDrawable(3);
		_favoriteOffDrawable = custom.getDrawable(4);
		_favoriteOnDrawable = custom.getDrawable(5);
		custom.recycle();

		// Orientation is read once here, so calculateViewSize uses the orientation the view was
		// built in.
		_portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Draw above the window so the transparent surface overlays other views
		setZOrderOnTop(true);
		_holder = getHolder();
		_holder.setFormat(PixelFormat.TRANSLUCENT);
		_holder.addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0)
	{
		calculateViewSize();
		// The thread is started later from the UI queue, and the null check keeps a second post
		// from starting another thread.
		post(new Runnable(){
			@Override
			public void run() {
				if(_thread != null)
					return;
				_thread = new CameraShowThread();
				_thread.start();				
			}			
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0)
	{
		if(_thread == null)
			return;
		// Signals the thread to stop and waits until it has finished its last frame.
		_thread.finish();
		try
		{
			// An interrupt while waiting is ignored and the reference is still cleared.
			_thread.join();
		}
		catch(InterruptedException e)
		{
		}
		_thread = null;
	}

	public void setHttpURLCameraHandle(HttpURLCameraHandle httpURLCameraHandle)
	{
		_httpURLCameraHandle = httpURLCameraHandle;
	}

	private boolean _portrait     	= true;
	private boolean _favorite     	= true;
	private boolean _favoritePressed = false;
	private boolean _closePressed = false;

	private RectF	_closeRect		= new RectF();
	private RectF	_favoriteRect	= new RectF();

	private Drawable	_background		                = null;
	private Drawable	_closeDrawable	                = null;
	private Drawable	_favoriteOnDrawable				= null;
	private Drawable	_favoriteOffDrawable			= null;
	private int _textSize  = 0;
	private int _textColor = Color.WHITE;
	private int _drawMargin                             = 0;
	private int _buttonWidth	                        = 0;
	private int _buttonHeight	                        = 0;
	private int _bmpWidth                               = 0;
	private int _bmpHeight                              = 0;

	private POI _poi = null;

	private boolean bShowClose = true;
	private boolean bShowavorit = true;

	public void setbShowClose(boolean bShowClose) {
		this.bShowClose = bShowClose;
	}

	public void setbShowavorit(boolean bShowavorit) {
		this.bShowavorit = bShowavorit;
	}

	public void set_closeDrawable(Drawable mCloseDrawable) {
		this._closeDrawable = mCloseDrawable;
	}

	public void set_favoriteOnDrawable(Drawable mFavoriteDrawable) {
		this._favoriteOnDrawable = mFavoriteDrawable;
	}

	public void set_background(Drawable mBackground) {
		_background = mBackground;
	}

	/**
	 * The POI and favorite state are read by the drawing thread on each frame; until a POI is set,
	 * the thread only sleeps.
	 */
	public void setPOI(POI poi, boolean favorite){
		_poi = poi;
		_favorite = favorite;
	}

	public void set_favoriteOffDrawable(Drawable mFavoriteOffDrawable) {
		this._favoriteOffDrawable = mFavoriteOffDrawable;
	}

	private OnCameraShowViewClickListener 	_listener       = null;

	public static interface OnCameraShowViewClickListener
	{
		public void OnClick(POI poi, boolean favorite);
	}

	public Canvas getM_canva() {
		return m_canva;
	}

	public void setOnCameraShowViewClickListener(OnCameraShowViewClickListener listener)
	{
		_listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			_favoritePressed = _favoriteRect.contains(x, y);
			_closePressed = _closeRect.contains(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			_favoritePressed = false;
			_closePressed = false;
			break;
		case MotionEvent.ACTION_UP:
			_favoritePressed = false;
			_closePressed = false;
			if(bShowavorit && _favoriteRect.contains(x, y))
			{
				// Tapping favorite flips the state, and the new state is what a following close
				// tap reports.
				if(_favorite)
					_favorite = false;
				else
					_favorite = true;
			}
			if(bShowClose && _closeRect.contains(x, y))
			{
				// The listener gets the current POI and favorite flag; with no listener the tap
				// does nothing.
				if(_listener != null)
					_listener.OnClick(_poi, _favorite);
			}
			break;
		}
		return true;
	}
	
	private void calculateViewSize()
	{
		int width = getWidth();
		int height = getHeight();
		if(_portrait)
		{
			_bmpWidth = width;
			_bmpHeight = _bmpWidth * CAMERA_HEIGHT * 100 / CAMERA_WIDTH / 100;
			height = _bmpHeight + _drawMargin * 2 + _buttonHeight;
		}	
		else
		{
			_bmpHeight = height;
			_bmpWidth = _bmpHeight * CAMERA_WIDTH * 100 / CAMERA_HEIGHT / 100;
			width = _bmpWidth;
		}
		// getLayoutParams must be non-null here, which holds once the view sits in a parent
		// layout.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		params.width = width;
		setLayoutParams(params);

		// The close hit area covers the top-left corner, a button plus margins on each side.
		_closeRect.top = 0;
		_closeRect.bottom = _drawMargin * 2 + _buttonHeight;
		_closeRect.left = 0;
		_closeRect.right = _drawMargin * 2 + _buttonWidth;

		_favoriteRect.top = 0;
		_favoriteRect.bottom = _drawMargin * 2 + _buttonHeight;
		// The favorite hit area mirrors it in the top-right corner of the computed width.
		_favoriteRect.left = width - _buttonWidth - _drawMargin * 2;
		_favoriteRect.right = width;
	}

	public class CameraShowThread extends Thread
	{
		private boolean	_run          = true;
		private Paint   _paint  	  = new Paint();

		private void clear(Canvas canvas)
		{			
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			_paint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, width, height, _paint);
		}

		public CameraShowThread()
		{
			_paint.setTextSize(_textSize);
			_paint.setTypeface(Typeface.DEFAULT_BOLD);
			_paint.setAntiAlias(true);
			_paint.setStyle(Paint.Style.FILL);
			_paint.setStrokeJoin(Paint.Join.ROUND);
			_paint.setStrokeCap(Paint.Cap.ROUND);
		}

		public void finish()
		{
			_run = false;
			interrupt();
		}

		@Override
		public void run()
		{
			// Ascent is negative, so this gives the text height above the baseline.
			int textHeight =  - (int)_paint.ascent();
			// The drawables must be BitmapDrawables; each button bitmap is scaled to the button
			// size once, before the loop.
			Bitmap bmpClose = ((BitmapDrawable)_closeDrawable).getBitmap();
			bmpClose = Bitmap.createScaledBitmap(bmpClose, _buttonWidth, _buttonHeight, true);

			Bitmap bmpFavoriteOff = ((BitmapDrawable)_favoriteOffDrawable).getBitmap();
			bmpFavoriteOff = Bitmap.createScaledBitmap(bmpFavoriteOff, _buttonWidth, _buttonHeight, true);

			Bitmap bmpFavoriteOn = ((BitmapDrawable)_favoriteOnDrawable).getBitmap();
			bmpFavoriteOn = Bitmap.createScaledBitmap(bmpFavoriteOn, _buttonWidth, _buttonHeight, true);

			try
			{
				while(_run)
				{
					
					if(_poi == null)
					{
						// No POI yet: poll every 100 ms instead of drawing.
						sleep(100);
						continue;
					}
					Canvas canvas = null;
					canvas = _holder.lockCanvas();
					// lockCanvas returns null while the surface is not ready, so the frame is
					// retried after 100 ms.
					if(canvas == null)
					{						
						sleep(100);
						continue;
					}
					clear(canvas);
					
					int width = canvas.getWidth();
					int height = canvas.getHeight();
					Bitmap bmp = _httpURLCameraHandle.getBitmap(_poi.tag);
					if(bmp != null)
					{
						// The camera bitmap is scaled to the size from calculateViewSize and drawn
						// at the top-left.
						bmp = Bitmap.createScaledBitmap(bmp, _bmpWidth, _bmpHeight, true);
						canvas.drawBitmap(bmp, 0, 0, _paint);
					}
					else
					{
						_paint.setColor(Color.WHITE);
						_paint.setTextAlign(Align.CENTER);
						canvas.drawText("讀取中..", _bmpWidth / 2, _bmpHeight / 2, _paint);
					}
					_paint.setColor(0x80000000);
					// Semi-transparent black bar along the bottom, button height plus one margin
					// tall, e.g. from 500 to 540 on a 540 px canvas with 20 px sizes.
					canvas.drawRect(0, height - _buttonHeight - _drawMargin,  width,  height, _paint);
					_paint.setColor(Color.WHITE);
					_paint.setTextAlign(Align.LEFT);
					// The baseline centres the text in the bar, e.g. height 540, button 20, text
					// height 14 gives 540-3-20 = 517.
					canvas.drawText(_df.format(_poi.odometer / 1000.f) +
							_poi.name, _drawMargin, height - (_buttonHeight - textHeight) / 2 - _drawMargin, _paint);

					if(true == bShowClose){
						canvas.drawBitmap(bmpClose, _drawMargin, _drawMargin, _paint);
					}
					if(_favoritePressed)
					{
						// Translucent blue highlight behind the favorite button while a touch is
						// held on it.
						_paint.setColor(0x8055A3E5);
						canvas.drawRect((int) _favoriteRect.left, (int) _favoriteRect.top, (int) _favoriteRect.right, (int) _favoriteRect.bottom, _paint);
					}
					if(true == bShowavorit){
						canvas.drawBitmap(_favorite ? bmpFavoriteOn : bmpFavoriteOff, width - _drawMargin - bmpClose.getWidth(), _drawMargin, _paint);
					}
					_holder.unlockCanvasAndPost(canvas);
					m_canva = canvas;
					// About 30 ms between frames; an interrupt here ends the loop.
					sleep(30);
				}
			}
			catch(InterruptedException e)
			{
			}
		}
	}
}
