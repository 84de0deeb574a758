/*
 * Shows a vertical strip of camera snapshots on a transparent surface above the window, each with
 * a distance-and-name caption, plus a close button at the top left and a favourite toggle at the
 * top right. The constructor reads sizes and button images from styled attributes. surfaceCreated
 * sizes the view from the list length and starts a render thread. That thread repaints the whole
 * strip about every 90 ms from bitmaps fetched by tag through the HttpURLCameraHandle. The thread
 * and the touch handler share the list, the favourite flag and the measured sizes as plain fields.
 */
package com.lorrinor.ezetc.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewGroup;

import app.attrs.ResourceIds;

import com.lorrinor.ezetc.fmdb.POI;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class QtCameraShowView extends SurfaceView implements SurfaceHolder.Callback {

	public interface OnCameraShowViewClickListener {
		void OnClick(POI poi, boolean favorite);
	}
	
	/**
	 * Render loop that runs from surfaceCreated until surfaceDestroyed calls finish; its Paint is
	 * used only inside run after construction.
	 */
	public class CameraShowThread extends Thread {
		
		private boolean _run = true;
		private Paint _paint = null;
		
		public CameraShowThread() {
			_paint = new Paint();
    		// _textSize is read here, so the thread must be created after the constructor has
    		// loaded the styled attributes.
    		_paint.setTextSize(_textSize);
    		_paint.setTypeface(Typeface.DEFAULT_BOLD);
    		_paint.setAntiAlias(true);
    		_paint.setStyle(Paint.Style.FILL);
    		_paint.setStrokeJoin(Paint.Join.ROUND);
    		_paint.setStrokeCap(Paint.Cap.ROUND);
		}
		
		private void clear(Canvas canvas) {
        	int width = canvas.getWidth();
    		int height = canvas.getHeight();
			_paint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, width, height, _paint);
		}
		
		/**
		 * Clearing the flag alone could leave the thread asleep for up to 100 ms; the interrupt
		 * wakes a sleep at once, and the InterruptedException ends run.
		 */
		public void finish() {
			_run = false;
			interrupt();
		}
		
		@Override
		public void run() {
			int ascent = -(int) _paint.ascent();
			
        	// The three button images are scaled once to the button size before the loop, so the
        	// drawables must be BitmapDrawables by the time the thread starts.
        	Bitmap buttonClose = ((BitmapDrawable) _closeDrawable).getBitmap();
        	buttonClose = Bitmap.createScaledBitmap(buttonClose, _buttonWidth, _buttonHeight, true);
			
			Bitmap buttonFavoriteOff = ((BitmapDrawable) _favoriteOffDrawable).getBitmap();
			buttonFavoriteOff = Bitmap.createScaledBitmap(buttonFavoriteOff, _buttonWidth, _buttonHeight, true);

			Bitmap buttonFavoriteOn = ((BitmapDrawable) _favoriteOnDrawable).getBitmap();
			buttonFavoriteOn = Bitmap.createScaledBitmap(buttonFavoriteOn, _buttonWidth, _buttonHeight, true);

			try {
				while (_run) {
					// With an empty list the thread polls every 100 ms without locking the canvas.
					if (_cameraList.size() == 0) {
						Thread.sleep(100);
						continue;
					}
					
					// lockCanvas returns null when the surface isn't ready; that case also waits
					// 100 ms and retries.
					Canvas canvas = _holder.lockCanvas();
					
					if (canvas != null) {
						clear(canvas);

						int width = canvas.getWidth();
						int height = canvas.getHeight();
						
						int count = _cameraList.size() - 1;
						
						for (int i = 0 ; i < _cameraList.size() ; i++) {
							// This local copy leaves the field alone, so a close tap reports the
							// item from setPOI.
							POI _poi = _cameraList.get(i);
							
							int j = (_cameraList.size()) - i;

		            		Bitmap bmp = _httpURLCameraHandle.getBitmap(_poi.tag);
		            		int y = _bmpHeight;
		            		// Row pitch is the bitmap height plus a button-high caption band with
		            		// a margin on each side: with a 736 px bitmap, 20 px margins and 40 px
		            		// buttons, row 1 starts at y = 816.
		            		int yAdd = _drawMargin*2 + _buttonHeight;
		            		if (bmp != null) {
		            			// The fetched bitmap is rescaled on every frame to the size set by
		            			// calculateViewSize.
		            			bmp = Bitmap.createScaledBitmap(bmp, _bmpWidth, _bmpHeight, true);
		            			canvas.drawBitmap(bmp, 0, y*i + (yAdd)*i, _paint);
		            		} else {
		            			// While the handle has no bitmap for this tag, a placeholder
		            			// caption is drawn centred at (bmpWidth/2, bmpHeight/2).
		            			_paint.setColor(Color.WHITE);
		            			_paint.setTextAlign(Align.CENTER);
		            			canvas.drawText("讀取中..", _bmpWidth / 2, _bmpHeight / 2, _paint);
		            		}
		            		
		            		//set background
		            		_paint.setColor(0x80000000);
		            		// A half-transparent black band (alpha 0x80) spans the full width over
		            		// the bottom margin plus one button height.
		            		canvas.drawRect(0, height - _buttonHeight - _drawMargin, width, height, _paint);
		            		

							_paint.setColor(Color.WHITE);
							_paint.setTextAlign(Align.LEFT);
							
							// The odometer divided by 1000 is shown with two decimals and a
							// trailing unit before the name, so 2500 gives "2.50 KM ".
							String showText = _df.format(_poi.odometer/1000f)
												+ _poi.name;
							
							
							// Baseline is measured up from the canvas bottom. The last item (j =
							// 1) sits at height - margin - (buttonHeight - ascent)/2, which
							// centres the text in the button-high band above the bottom margin.
							// Each earlier item moves up one row pitch, the same pitch the bitmaps use.
							canvas.drawText(showText
									, _drawMargin
									, height - (count - i)*(y + yAdd) - (_buttonHeight - ascent)/2 - _drawMargin
									, _paint);
						}

						// Buttons are drawn after the rows so they stay on top; the favourite
						// image follows _favorite, which touches toggle on the UI thread.
						canvas.drawBitmap(buttonClose, _drawMargin, _drawMargin, _paint);
						canvas.drawBitmap(_favorite ? buttonFavoriteOn : buttonFavoriteOff, width - _buttonWidth - _drawMargin, _drawMargin, _paint);
						_holder.unlockCanvasAndPost(canvas);
						// Frames are spaced by about 90 ms plus drawing time.
						Thread.sleep(90);
					} else {
						Thread.sleep(100);
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Rows added to the screen-filling row count in onInitial; onCalculateData also subtracts them
	 * in its fits-on-screen test.
	 */
	private static final int NUM_OF_DRAW_ITEM_BUFFER = 2;
	/**
	 * Source frame size; calculateViewSize keeps this 352:240 aspect when scaling snapshots.
	 */
	public static final int CAMERA_WIDTH = 352;
	public static final int CAMERA_HEIGHT = 240;
	public static final DecimalFormat _df = new DecimalFormat("0.00 KM ");

	private SurfaceHolder _holder = null;
	private CameraShowThread _thread = null;
	private boolean _portrait = true;
	private boolean _favorite = true;
	private boolean _favoritePressed = false;
	private boolean _closePressed = false;
	private RectF _closeRect = new RectF();
	private RectF _favoriteRect = new RectF();
	/**
	 * Replaced by setCameraList and read by the render thread every frame; its size at
	 * surfaceCreated fixes the portrait height.
	 */
	private ArrayList<POI> _cameraList = new ArrayList<POI>();
	
	private Bitmap _drawBuffer = null;
	private DrawSize _cameraSize;
	private DrawSize _itemSize;
	/**
	 * Row count from onInitial: screen height over row height, rounded up, plus the buffer.
	 */
	private int _numOfItemDraw = 0;
	private int _itemPosition = 0;
	private int _bmpOffset = 0;
	private int _velocity = 0;
	private VelocityTracker _velocityTracker = null;
	private Point _actionDown = new Point();
	private int _scrollOffset = 0;
	private int _moveRange = 0;
	
	private Drawable _background = null;
	private Drawable _closeDrawable = null;
	private Drawable _favoriteOnDrawable = null;
	private Drawable _favoriteOffDrawable = null;
	private int _textSize = 0;
	private int _textColor = Color.WHITE;
	private int _drawMargin = 0;
	private int _buttonWidth = 0;
	private int _buttonHeight = 0;
	private int _bmpWidth = 0;
	private int _bmpHeight = 0;
	/**
	 * Set only by setPOI and handed to the listener on a close tap.
	 */
	private POI _poi = null;
	private DrawSize _screenSize;
	private HttpURLCameraHandle _httpURLCameraHandle;
	private boolean bShowClose = true;
	private boolean bShowavorit = true;
	/** The attrs we care about. */
	private static int[] ANDROID_ATTRS = {
	    android.R.attr.textSize,
	    android.R.attr.textColor,
	    android.R.attr.background,
	};
	
	/**
	 * The listener is called from onTouchEvent on the UI thread.
	 */
	public void setOnCameraShowViewClickListener(CameraShowView.OnCameraShowViewClickListener listener) {
		_listener = listener;
	}
	
	private CameraShowView.OnCameraShowViewClickListener _listener = null;
	
	public QtCameraShowView(Context context) {
		this(context, null);
	}
	
	public QtCameraShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public QtCameraShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// obtainStyledAttributes returns values by position in the id array, so the switch maps
		// each index back to its attribute; the array must stay in ascending id order.
		TypedArray a = context.obtainStyledAttributes(attrs, ANDROID_ATTRS);
		
		for (int i=0;i<ANDROID_ATTRS.length;i++) {
			switch (ANDROID_ATTRS[i]) {
			case android.R.attr.textSize:
			    _textSize = a.getDimensionPixelSize(i, 5);
			    break;
			case android.R.attr.textColor:
			    _textColor = a.getColor(i, Color.BLACK);
			    break;
			case android.R.attr.background:
			    _background = a.getDrawable(i);
			    break;
			}
		}
		a.recycle();

		a = context.obtainStyledAttributes(attrs,
                ResourceIds.toolbarAttrIds, defStyle, 0);
		// Indexes 0 to 5 follow ResourceIds.toolbarAttrIds: button height, button width, margin,
		// then the close, favourite-off and favourite-on images. Missing dimensions default to 20
		// px.
		_drawMargin = a.getDimensionPixelSize(2, 20);
		_buttonWidth = a.getDimensionPixelSize(1, 20);
		_buttonHeight = a.getDimensionPixelSize(0, 20);
        _closeDrawable = a.getDrawable(3);
        _favoriteOffDrawable = a.getDrawable(4);
        _favoriteOnDrawable = a.getDrawable(5);
        a.recycle();
		
        _portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // A top-most transparent surface lets only painted pixels cover the views behind it.
        setZOrderOnTop(true);
		_holder = getHolder();
		_holder.setFormat(PixelFormat.TRANSPARENT);
		_holder.addCallback(this);
		
		// In the constructor the view has no surface yet, so onDrawWaiting falls back to 352x600
		// and onInitial sizes its rows from that.
		onDrawWaiting();
		onInitial();
	}	

	/**
	 * Portrait fills the width and stacks one row per POI; landscape fills the height with one
	 * snapshot's width.
	 */
	private void calculateViewSize() {
		int width = getWidth();
		int height = getHeight();
		
		if (_portrait) {
			_bmpWidth = width;
			// A 1080 px width gives 1080*240*100/352 = 73636, then /100 = 736 px.
			_bmpHeight = _bmpWidth * CAMERA_HEIGHT * 100 / CAMERA_WIDTH / 100;

			int itemHeight = _bmpHeight + _drawMargin*2 + _buttonHeight;
			// An empty list gives a height of 0.
			height = _cameraList.size() * itemHeight;
		} else {
			_bmpHeight = height;
			// A 600 px height gives 600*352*100/240 = 88000, then /100 = 880 px.
			_bmpWidth = _bmpHeight * CAMERA_WIDTH * 100 / CAMERA_HEIGHT / 100;
			width = _bmpWidth;
		}
		
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		lp.width = width;
		setLayoutParams(lp);
		
		// Hit areas span each button plus a margin on every side, so 20 px margins and 40 px
		// buttons give an 80x80 close area at the top left.
		_closeRect.top = 0;
		_closeRect.bottom = _buttonHeight + _drawMargin*2;
		_closeRect.left = 0;
		_closeRect.right = _buttonWidth + _drawMargin*2;
		
		_favoriteRect.top = 0;
		_favoriteRect.bottom = _buttonHeight + _drawMargin*2;
		_favoriteRect.left = width - _buttonWidth - _drawMargin*2;
		_favoriteRect.right = width;
	}
	
	/**
	 * Applies a vertical drag offset to the scroll state and returns true when the first row index
	 * or the offset was reset or clamped; only offsets below zero are limited.
	 */
	private boolean onCalculateData(int offset) {
		int y = 0;
		int width = _screenSize.width;
		int height = _screenSize.height;
		int itemHeight = _itemSize.height;
		int cameraWidth = _cameraSize.width;
		int cameraHeight = _cameraSize.height;
		int listSize = _cameraList.size();
		int y1 = 0;
		
		//每張item相同大小, 故邊界內限制最多顯示幾張
		//向上滑y1為負, 向下滑y1為正
		_bmpOffset = y1 = offset + _scrollOffset;
		
		if (_itemPosition >= listSize) {
			// An empty list sets this to -1.
			_itemPosition = listSize - 1;
		}
		
		boolean dataChange = false;
		
		if (y1 < 0) {
			//小於最大顯示量, 直接歸零
			//大於等於, 要還原資料
			if (_cameraList.size() < _numOfItemDraw - NUM_OF_DRAW_ITEM_BUFFER) {
				// A list short enough to fit cannot scroll, so everything returns to the top.
				_itemPosition = 0;
				_scrollOffset = 0;
				_velocity = 0;
				_bmpOffset = 0;
				dataChange = true;
			} else if (_cameraList.size() >= _numOfItemDraw) {
				// y1 becomes the lowest offset at which the drawn rows still reach the screen
				// bottom: with the 600 px fallback, 120 px rows and 7 rows, 600 - 840 = -240.
				y1 = - (itemHeight *_numOfItemDraw);
				y1 += height;
				
				if (_bmpOffset < y1) {
					// Past that bound the index advances by the whole rows passed plus the buffer,
					// and the offset keeps only the partial row. Java's % keeps the sign, so -500
					// gives (260/120)+2 = 4 rows and an offset of -20.
					int offsetCount = ((y1 - _bmpOffset) / itemHeight) + NUM_OF_DRAW_ITEM_BUFFER;
					
					_itemPosition += offsetCount;

					y = _bmpOffset % itemHeight;
					_bmpOffset = _scrollOffset = y;

					dataChange = true;
				}
				
				// Fewer rows left than a full draw set means the end was reached. The index is
				// pulled back so the last rows fill the set, or to 0 for a shorter list, and the
				// velocity stops.
				if (_cameraList.size() - _itemPosition < _numOfItemDraw) {
					_itemPosition = _cameraList.size() - _numOfItemDraw;
					
					if (_itemPosition < 0) {
						_itemPosition = 0;
						_scrollOffset = _bmpOffset;
					} else {
						_scrollOffset = _bmpOffset = y1;
					}
				
					_velocity = 0;
					dataChange = true;
				}
			} else {
				// A list between the fit limit and a full draw set stops when its last row meets
				// the screen bottom.
				y = height - _cameraList.size() * itemHeight;
				if (_bmpOffset < y) {
					_bmpOffset = _scrollOffset = y;
					dataChange = true;
				}
			}
		}
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		for (int i=0;i<_numOfItemDraw;i++) {
			if (_itemPosition + i == listSize)
				break;
			
			list.add(_itemPosition + i);
		}
		
		return dataChange;
	}
	
	private void onDrawWaiting() {
		// When lockCanvas returns null, a fixed 352x600 size stands in for the drawing area.
		Canvas canvas = _holder.lockCanvas();
		if (canvas == null) {
			_screenSize = new DrawSize(352, 600);
		} else {
			_screenSize = new DrawSize(canvas.getWidth(), canvas.getHeight());
		}
	}
	
	private void onInitial() {
		// Rows are half the screen width wide with a 100:146 aspect. With 352x600 that is 176x120,
		// ceil(600/120)+2 = 7 rows, and a 352x840 ARGB_8888 buffer.
		int width = _screenSize.width / 2;
		int height = width * 100 / 146;
		
		_numOfItemDraw = (int) Math.ceil((double) _screenSize.height / height) + NUM_OF_DRAW_ITEM_BUFFER;
		_drawBuffer = Bitmap.createBitmap(_screenSize.width, _numOfItemDraw*height, Config.ARGB_8888);
		
		_cameraSize = new DrawSize(width, height);
		_itemSize = new DrawSize(_screenSize.width, height);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The pressed flags record where the press began; the tap itself is decided on
			// release.
			_favoritePressed = _favoriteRect.contains(x, y);
			_closePressed = _closeRect.contains(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_favoritePressed = _closePressed = false;

			// A release or cancel inside the favourite area flips the flag the thread draws.
			// Inside the close area it reports the setPOI item with the flag as it now stands.
			if (_favoriteRect.contains(x, y)) {
				_favorite = !_favorite;
			}
			 
			if (_closeRect.contains(x, y)) {
				if (_listener != null)
					_listener.OnClick(_poi, _favorite);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int distanceX = x - _actionDown.x;
			int distanceY = y - _actionDown.y;
			
			// Moves within 20 px of the anchor on both axes are ignored as jitter.
			if (Math.abs(distanceX) < 20 && Math.abs(distanceY) < 20) {
				return true;
			}
			
			_moveRange = distanceY;
			
			synchronized (this) {
				// After a clamp the anchor moves to this point and the range clears, so the next
				// move is measured from here.
				if (onCalculateData(_moveRange)) {
					_actionDown.x = x;
					_actionDown.y = y;
					_moveRange = 0;
				}
			}
			break;
		}
		
		return true;
	}

	public void setCameraList(ArrayList<POI> list) {
		// The list is stored by reference and read by the render thread; the view height follows
		// it only at surfaceCreated.
		_cameraList = list;
	}

	public void setPOI(POI poi, boolean favorite) {
		// The new favourite state shows on the next frame.
		_poi = poi;
		_favorite = favorite;
	}

	
	public void setHttpURLCameraHandle(HttpURLCameraHandle httpURLCameraHandle) {
		_httpURLCameraHandle = httpURLCameraHandle;
	}

	public void set_closeDrawable(Drawable _closeDrawable) {
		// The image setters affect only a thread started afterwards, since run scales the images
		// once at start.
		this._closeDrawable = _closeDrawable;
	}

	public void set_favoriteOnDrawable(Drawable _favoriteOnDrawable) {
		this._favoriteOnDrawable = _favoriteOnDrawable;
	}

	public void set_favoriteOffDrawable(Drawable _favoriteOffDrawable) {
		this._favoriteOffDrawable = _favoriteOffDrawable;
	}
	
	public void set_background(Drawable _background) {
		this._background = _background;
	}
	
	public void setbShowClose(boolean bShowAc) {
		this.bShowClose=bShowAc;
	}
	public void setbShowavorit(boolean bShowAc) {
		this.bShowavorit=bShowAc;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Sizing runs first so the thread sees the final bitmap sizes and hit areas; the start is
		// posted, and the null check keeps a single thread.
		calculateViewSize();
		post(new Runnable() {
			
			@Override
			public void run() {
				if (_thread != null)
					return;

				_thread = new CameraShowThread();
				_thread.start();
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (_thread == null)
			return;

		_thread.finish();
		// The surface may not be touched once this returns, so the last frame is waited for.
		try {
			_thread.join();
		} catch (InterruptedException e) {
		}
		// Clearing the field lets the next surfaceCreated start a new thread.
		_thread = null;
	}
}
