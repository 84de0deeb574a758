/*
 * Runs as a background thread that renders a scrolling strip of highway interchanges and roadside
 * cameras for one road segment onto a SurfaceHolder, about every 40 ms. onBuildData loads POIs
 * from FMDB into DrawItem rows. onCalculateData turns the scroll state into the first visible row
 * and lays out rectangles for interchanges, cameras and speed bars. onPortraitDraw or
 * onLandscapeDraw then paints those rectangles into an off-screen buffer that run() blits at
 * _bmpOffset. Touch handlers on the UI thread change the scroll offset and velocity and hit-test
 * the same rectangles; shared layout state is guarded by synchronizing on this. The constructor
 * sizes everything from the surface's canvas, and a camera handle must be set before start().
 */
package com.lorrinor.ezetc.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.VelocityTracker;

import app.data.FavoriteDatabase;
import app.etc.sync.RouteIconTable;

import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CameraDrawThread extends Thread{
	/**
	 * Segment used until setSegment or a setPositionTag overload replaces it.
	 */
	public static final int DEFAULT_SEGMENT = 10100;
	private static final int CAMERA_SIZE_WIDTH = 352;
	private static final int CAMERA_SIZE_HEIGHT = 240;
	/**
	 * Extra rows laid out beyond those that fit on screen, so a drag of part of a row still shows
	 * content; onCalculateData also uses it as a slack threshold.
	 */
	private static final int NUM_OF_DRAW_ITEM_BUFFER = 2;
	/**
	 * Indexed by RoadSpeed.dir when building landscape speed labels; _dirSimpleName is the shorter
	 * form used when cameras are hidden.
	 */
	private static String[] _dirName = {"東向", "南下", "西向", "北上"};
	private static String[] _dirSimpleName = {"東", "南", "西", "北"};
			
	/**
	 * Formats poi.odometer divided by 1000 with one decimal, e.g. 12340 becomes "12.3 KM".
	 */
	private DecimalFormat _dfkm = new DecimalFormat("0.0 KM");
	
	private DrawStyle _style;
	private boolean _run = false;
	private boolean _isReady = false;
	private SurfaceHolder _holder;
	private Context _context;
	private Paint _paint = new Paint();
	/**
	 * Off-screen bitmap holding _numOfItemDraw rows along the scroll axis; run() copies it to the
	 * surface shifted by _bmpOffset.
	 */
	private Bitmap _drawBuffer = null;
	private Bitmap _arrowBmpUp = null;
	private Bitmap _arrowBmpDown = null;
	private Bitmap _waitingBmp = null;
	private Bitmap _playBmp = null;
	private Bitmap _favoriteBmp = null;
	/**
	 * Animation phase of the speed-bar arrows, advanced each frame by arrowStep and wrapped to
	 * roadSpeedSize.
	 */
	private int _arrowOffset = 0;
	/**
	 * Rotation in degrees of the loading spinner drawn in camera placeholders, +10 per frame.
	 */
	private int _waitingClock = 0;
	private boolean _showCamera = true;
	/**
	 * When true the camera handle receives the visible camera list on each layout; when false its
	 * connections are cleared and a play icon is overlaid.
	 */
	private boolean _playCamera = true;
	private boolean isPortrait = true;
	private boolean isQtinfo = false;
	/**
	 * True when the odometer range runs upward (start <= end); it picks which camera slot gets a
	 * rectangle in onCalculateData.
	 */
	private boolean loaddir=true;
	private int _odometerstart=0;
	private int _odometerend=0;
	private int _segment = DEFAULT_SEGMENT;
	/**
	 * Lane direction for the segment from RouteIconTable; a camera whose dir equals it goes in the
	 * rightCamera slot.
	 */
	private int _dir = 0;
	private int _strIc = 0;
	private int _endIc = 0;
	/**
	 * Number of rows laid out per frame: the rows that fit on screen plus NUM_OF_DRAW_ITEM_BUFFER.
	 */
	private int _numOfItemDraw = 0;
	/**
	 * Index in _drawItems of the first row drawn into _drawBuffer.
	 */
	private int _itemPosition = 0;
	private int _bmpOffset = 0;						//螢幕給 View 的位移
	/**
	 * Fling speed set on touch release and decayed by 5 per frame in run().
	 */
	private int _velocity = 0;
	/**
	 * Chooses which camera slot a non-interchange row must fill to survive filtering in
	 * onCalculateData.
	 */
	private boolean _isDown;
	
	private ArrayList<DrawItem> _drawItems;
	/**
	 * Maps POI tag to row index in _drawItems; removeDrawItem keeps the indices of later rows in
	 * step.
	 */
	private HashMap<String, Integer> _drawItemsPosMap; 
	private HashMap<String, POI> _poiMap;
	/**
	 * The four maps and list below are rebuilt on each onCalculateData call, in buffer coordinates
	 * laid out as if portrait.
	 */
	private HashMap<String, Bitmap> _drawIcConnectMap = new HashMap<String, Bitmap>();
	private HashMap<String, RectF> _drawIcMap = new HashMap<String, RectF>();
	private HashMap<String, RectF> _drawCameraMap = new HashMap<String, RectF>();
	private Set<String> _drawTouchDownSet = new HashSet<String>();
	private ArrayList<RoadSpeed> _drawRoadSpeedList = new ArrayList<CameraDrawThread.RoadSpeed>();
	private Set<String> _favoriteSet = null;
	private HttpURLCameraHandle _cameraHandle = null;
	private RoadLevelHandle _roadLevelHandle;
	private int[] _roadLevelColors = {
			Color.argb(255, 85, 85, 85),
			Color.argb(255, 140, 195, 30),
			Color.argb(255, 218, 217, 40),
			Color.argb(255, 255, 169, 21),
			Color.argb(255, 213, 51, 1),
	};
	private VelocityTracker _velocityTracker = null;
	private Point _actionDown = new Point();
	/**
	 * Committed scroll in pixels along the list axis, added to the live drag distance in
	 * onCalculateData.
	 */
	private int _scrollOffset = 0;
	/**
	 * Drag distance since the last touch anchor; folded into _scrollOffset on release.
	 */
	private int _moveRange = 0;
	private DrawSize _cameraSize;
	private DrawSize _itemSize;
	private DrawSize _screenSize;
	private CarModeCameraView.OnCarModeCameraClickListener _listener;
	/**
	 * 建構子
	 * @param context = 相關的 Context
	 * @param holder = 要繪圖的 SurfaceHolder
	 * @param style = DrawStyle 士用來設定繪圖風格
	 */
	
	public CameraDrawThread(Context context, SurfaceHolder holder, DrawStyle style) {
		this._context = context;
		this._holder = holder;
		this._style = style;
		
		this.isPortrait = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

		_paint.setTextSize(_style.textSize);
		_paint.setAntiAlias(true);
		_paint.setTextAlign(Align.CENTER);
		_paint.setStyle(Style.FILL);
		_paint.setStrokeJoin(Join.ROUND);
		_paint.setStrokeCap(Cap.ROUND);
		_paint.setColor(Color.WHITE);
		updateFavorite();
		
		onDrawWaiting();
		onInitial();
	}
	
	private void clear(Canvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		
		if (_style.background != null) {
			_style.background.setBounds(0, 0, w, h);
			_style.background.draw(canvas);
		}
		else {
			_paint.setColor(Color.WHITE);
			canvas.drawRect(0, 0, w, h, _paint);
		}
	}
	/**
	 * Queries the segment's POIs between the ordered odometer bounds and builds one DrawItem per
	 * interchange (type 0) or camera (type 1). A camera is merged with the next POI only when that
	 * is a camera at the same odometer/100 whose slot in the row is still empty. For example, a
	 * camera with dir == _dir at 12340 and an opposite-direction camera at 12399 share row 123;
	 * two same-side cameras stay in separate rows.
	 */
	private void onBuildData() {
		_dir = RouteIconTable.getRouteLanes(_segment);
		ArrayList<POI> poiList;
		FMDB fmdb = new FMDB(_context);
		int odometerstart=_odometerstart;
		int odometerend=_odometerend;
		loaddir=true;
		// A reversed range is swapped for the query, and loaddir records the reversal.
		if(odometerstart>odometerend){
			loaddir=false;
			odometerend=_odometerstart;
			odometerstart=_odometerend;
		}
		poiList = fmdb.getPOIInSegment(_segment, odometerstart, odometerend, _showCamera);
		
		_drawItems = new ArrayList<DrawItem>();
		_drawItemsPosMap = new HashMap<String, Integer>();
		_poiMap = new HashMap<String, POI>();
		POI prePOI = null;
		boolean isLastICShow = true;
		for (int i = 0, max = poiList.size(); i < max; i++) {
			POI poi = poiList.get(i);
			_poiMap.put(poi.tag, poi);
			// Recorded before the add, so the value is this row's index.
			_drawItemsPosMap.put(poi.tag, _drawItems.size());
			DrawItem drawItem = new DrawItem();
			// Row odometer in hundreds, e.g. 12345 becomes 123; merging and speed-bar midpoints
			// use this unit.
			drawItem.odometer = poi.odometer / 100;
			if (poi.type == 0) {
				drawItem.interchange = poi;
				if (prePOI != null && isLastICShow && _showCamera) {
					DrawItem middleItem = new DrawItem();
					middleItem.odometer = (prePOI.odometer + poi.odometer)  / 200;
				}
				
				isLastICShow = true;
				prePOI = poi;
			}
			else {
				if (poi.type == 1) {
					isLastICShow = false;
					if (poi.dir == _dir) {
						drawItem.rightCamera = poi;
					}
					else {
						drawItem.leftCamera = poi;
					}
					// 同一公里處的另一方向攝影機併入同一項目
					if (i + 1 < max) {
						POI nextPOI = poiList.get(i + 1);
						if (nextPOI.type == 1 && drawItem.odometer == nextPOI.odometer / 100) {
							if (nextPOI.dir == _dir) {
								if (drawItem.rightCamera == null) {
									drawItem.rightCamera = nextPOI;
									_poiMap.put(nextPOI.tag, nextPOI);
									_drawItemsPosMap.put(nextPOI.tag, _drawItems.size());
									i++;
								}
							}
							else {
								if (drawItem.leftCamera == null) {
									drawItem.leftCamera = nextPOI;
									_poiMap.put(nextPOI.tag, nextPOI);
									_drawItemsPosMap.put(nextPOI.tag, _drawItems.size());
									i++;
								}
							}
						}
					}
				}
				
			}
			_drawItems.add(drawItem);
		}
	}
	
	/**
	 * Removes a row and moves every larger stored index down by one. Entries that pointed at the
	 * removed index keep it and now resolve to the row that slid into its place.
	 */
	private void removeDrawItem(int index) {
		_drawItems.remove(index);
		for (Map.Entry<String, Integer> e : _drawItemsPosMap.entrySet()) {
			if (e.getValue() > index) e.setValue(e.getValue() - 1);
		}
	}

	/**
	 * Converts acOffset (the live drag) plus _scrollOffset into _itemPosition and a pixel
	 * _bmpOffset, clamping at both ends of the list, then lays out rectangles for the rows in
	 * view. It returns true when rows shifted or a clamp fired; callers then reset their drag
	 * anchor. In landscape the screen, item and camera sizes are swapped so the same math runs
	 * along x.
	 */
	private boolean onCalculateData(int acOffset) {
		int sw = (isPortrait)? _screenSize.width : _screenSize.height;
		int sh = (isPortrait)? _screenSize.height : _screenSize.width;
		int ih = (isPortrait)? _itemSize.height : _itemSize.width;
		int cw = (isPortrait)? _cameraSize.width : _cameraSize.height;
		int ch = (isPortrait)? _cameraSize.height : _cameraSize.width;
		int middleofsw = sw / 2;
		// Rows lacking a camera in the chosen slot are deleted from _drawItems; only onBuildData
		// brings them back.
		if(_isDown){
			// Items with no camera on the chosen side, other than interchange items, are
			// removed from _drawItems itself rather than skipped when drawing.
			for(int i=0;i<_drawItems.size();i++) {
				if (_drawItems.get(i).interchange==null && _drawItems.get(i).leftCamera==null) {
					removeDrawItem(i);
					i--;
				}
			}
		}else{
			for(int i=0;i<_drawItems.size();i++) {
				if (_drawItems.get(i).interchange==null && _drawItems.get(i).rightCamera==null) {
					removeDrawItem(i);
					i--;
				}
			}
		}
		int max = _drawItems.size();
		int offset = acOffset + _scrollOffset;
		_bmpOffset = offset;
		if (_itemPosition >= max)
			_itemPosition = max - 1;
		boolean changed = false;
		// 上拉
		if (offset > 0) {
			// Pulled down past the first row: step back whole rows. With ih=300 and offset=450,
			// ceil(1.5)=2 rows back and _bmpOffset becomes 450-600=-150.
			double tmpOffset = (double)offset / (double)ih;
			int moreItem = (int)Math.ceil(tmpOffset);
			_itemPosition -= moreItem;
			if (_itemPosition < 0) {
				_itemPosition = 0;
				_bmpOffset = 0;
				_scrollOffset = 0;
				_velocity = 0;
			}
			else {
				_bmpOffset -= moreItem*ih;
				_scrollOffset = _bmpOffset;
			}
			changed = true;
		}
		// 下拉
		else {
			// 項目低於螢幕大小
			if (_drawItems.size() < _numOfItemDraw - NUM_OF_DRAW_ITEM_BUFFER) {
				_itemPosition = 0;
				changed = true;
				_scrollOffset = 0;
				_velocity = 0;
				_bmpOffset = 0;
			} else if (_drawItems.size() < _numOfItemDraw) {
				// Not enough rows to fill the screen: the offset may not drop below diff, so the
				// last row stays at the bottom edge. With sh=1000, 3 rows and ih=300, diff=100.
				int diff = sh - _drawItems.size()*ih;
				if (_bmpOffset < diff) {
					_scrollOffset = diff;
					_bmpOffset = diff;
					changed = true;
				}
			}
			else {
				// Scrolled past the buffer's end: advance rows. With sh=1000, ih=300 and 6 rows,
				// diff=-800; _bmpOffset=-950 gives moreItem=150/300+2=2 and
				// _bmpOffset=-950%300=-50.
				int diff = sh - _numOfItemDraw*ih;
				if (_bmpOffset < diff) {
					int moreItem = (diff - _bmpOffset)/ih + NUM_OF_DRAW_ITEM_BUFFER;
					_itemPosition += moreItem;
					_bmpOffset = _bmpOffset%ih;
					_scrollOffset = _bmpOffset;
					changed = true;
				}
				// Near the list end, the first row is clamped so the last page is full and aligned
				// to the screen bottom.
				if (_drawItems.size() - _itemPosition < _numOfItemDraw) {
					_itemPosition = _drawItems.size() - _numOfItemDraw;
					if (_itemPosition < 0) {
						_itemPosition = 0;
						_scrollOffset = _bmpOffset;
					}
					else {
						_bmpOffset = sh - _numOfItemDraw*ih;
						_scrollOffset = _bmpOffset;
					}
					_velocity = 0;
					changed = true;
				}
			}
		}
		_drawIcMap.clear();
		_drawCameraMap.clear();
		_drawRoadSpeedList.clear();
		_drawIcConnectMap.clear();
		// Vertical gap that centres the interchange block in its row.
		int iconGap = (ih - _style.interchangeBlockSize)/2;
		// The row above the view lets the first speed bar start off screen.
		DrawItem preDrawItem = _itemPosition > 0 ? _drawItems.get(_itemPosition-1) : null;
		int prePos = 0;
		DrawItem prePrePrePreCamera = null;
		int prePrePreCamera = 0;
		ArrayList<POI> toSetCameraConnection = new ArrayList<POI>();
		for (int i = 0; i < _numOfItemDraw && _itemPosition + i != max; i++) {
			int pos = _itemPosition + i;
			int nowStartPositionY = i * ih;
			DrawItem drawItem = _drawItems.get(pos);
			if (drawItem.interchange != null) {
				if (preDrawItem != null) {
					// Speed lookup point is the midpoint of the two rows, back in POI units: rows
					// 120 and 130 give 12500.
					int odometer = (preDrawItem.odometer + drawItem.odometer)/2 * 100;
					RoadSpeed road1 = new RoadSpeed();
					// Two bars sit on either side of the centre line, one for _dir and one for
					// _dir - 2.
					int rectLeft1 = middleofsw + 1;
					int rectRight1 = rectLeft1 + _style.roadSpeedSize;
					road1.drawRect = new RectF(rectLeft1, prePos, rectRight1, nowStartPositionY + ih/2);
					road1.dir = _dir;
					road1.odometer = odometer;
					_drawRoadSpeedList.add(road1);
					RoadSpeed road2 = new RoadSpeed();
					int rectRight2 = middleofsw - 1;
					int rectLeft2 = rectRight2 - _style.roadSpeedSize;
					road2.drawRect = new RectF(rectLeft2, prePos, rectRight2, nowStartPositionY + ih/2);
					road2.dir = (_dir - 2);
					road2.odometer = odometer;
					_drawRoadSpeedList.add(road2);
				}
				preDrawItem = drawItem;
				// The next bar starts at the centre of this interchange row.
				prePos = nowStartPositionY + ih/2;
				prePrePrePreCamera = null;
				
				RectF rectF = new RectF(_style.drawMargin, nowStartPositionY + iconGap, sw - _style.drawMargin, nowStartPositionY + iconGap + _style.interchangeBlockSize);
				_drawIcMap.put(drawItem.interchange.tag, rectF);
				String ic = drawItem.interchange.ext;
				if (ic != null) {
					String[] tmps = ic.split(";");
					// The first five characters of the first ';' field are parsed as a number and
					// passed to RouteIconTable.getRouteIcon.
					int code = Integer.valueOf(tmps[0].substring(0, 5));

					Bitmap icBmp = BitmapFactory.decodeResource(_context.getResources(), RouteIconTable.getRouteIcon(code));
					icBmp = Bitmap.createScaledBitmap(icBmp, _style.interchangeBlockSize/2, _style.interchangeBlockSize/2, false);
					_drawIcConnectMap.put(drawItem.interchange.tag, icBmp);
				}
			}
			else {
				if (preDrawItem == null) {
					prePos = nowStartPositionY;
					preDrawItem = drawItem;
				}
				
				int textSizeGap2 = _style.drawMargin + _style.textSize/2;
				// Only one camera slot per row is laid out, chosen by the odometer direction.
				if(true == loaddir){
					if (drawItem.leftCamera != null) {
						RectF rectF = new RectF(_style.drawMargin * 2, nowStartPositionY, (_style.drawMargin * 2 + cw), nowStartPositionY + ch);
						_drawCameraMap.put(drawItem.leftCamera.tag, rectF);
						toSetCameraConnection.add(drawItem.leftCamera);
					}
				}else{
					if (drawItem.rightCamera != null) {
						RectF rectF = new RectF(_style.drawMargin * 2, nowStartPositionY, (_style.drawMargin * 2 + cw), nowStartPositionY + ch);
						_drawCameraMap.put(drawItem.rightCamera.tag, rectF);
						toSetCameraConnection.add(drawItem.rightCamera);
					}
				}
				// Remembers the last camera row so a trailing bar can run past the last
				// interchange.
				prePrePreCamera = nowStartPositionY;
				prePrePrePreCamera = drawItem;
			}
		}
		// 設定連結
		if(_playCamera)
			_cameraHandle.updateList(toSetCameraConnection);
		// Closes the bar from the last interchange centre to the end of the last camera row.
		if (prePrePrePreCamera != null) {
			int odometer = (preDrawItem.odometer + prePrePrePreCamera.odometer)/2 * 100;
			int rectLeft1 = middleofsw + 1;
			int rectRight1 = rectLeft1 + _style.roadSpeedSize;
			RoadSpeed road1 = new RoadSpeed();
			road1.drawRect = new RectF(rectLeft1, prePos, rectRight1, prePrePreCamera + ih);
			road1.dir = _dir;
			road1.odometer = odometer;
			_drawRoadSpeedList.add(road1);
			RoadSpeed road2 = new RoadSpeed();
			int rectRight2 = middleofsw - 1;
			int rectLeft2 = rectRight2 - _style.roadSpeedSize;
			road2.drawRect = new RectF(rectLeft2, prePos, rectRight2, prePrePreCamera + ih);
			road2.dir = (_dir - 2);
			road2.odometer = odometer;
			_drawRoadSpeedList.add(road2);
		}
		return changed;
	}
	
	/**
	 * Draws a centred loading message and records the canvas size as _screenSize; if the surface
	 * has no canvas yet, it does nothing.
	 */
	private void onDrawWaiting() {
		Canvas canvas = this._holder.lockCanvas();
		if(canvas == null) return;
		this._screenSize = new DrawSize(canvas.getWidth(), canvas.getHeight());
		clear(canvas);
		_paint.setTextSize(_style.textSize);
		_paint.setColor(_style.textColor);
		canvas.drawText("畫面載入中...",  _screenSize.width / 2, (_screenSize.height + _style.textSize)/2, _paint);
		this._holder.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * Derives row and camera sizes from the screen with a fixed 146:100 camera aspect. In
	 * portrait, for example, width 1080, margin 20 and height 1920 give cw=1000, ch=684, ih=724
	 * and ceil(1920/724)+2=5 rows. Icons are copied to mutable ARGB bitmaps and scaled relative to
	 * the camera size.
	 */
	private void onInitial() {
		// Arrow size leaves 2 px on each side of a speed bar; arrows are drawn at x=2.
		int aw = _style.roadSpeedSize - 4;
		int iw, ih, cw, ch;
		if (isPortrait) {
			iw = this._screenSize.width;
			cw = iw - _style.drawMargin*4;
			ch = cw*100/146;
			ih = ch + _style.drawMargin*2;
			_numOfItemDraw = (int)Math.ceil(_screenSize.height/(double)ih) + NUM_OF_DRAW_ITEM_BUFFER;
			_drawBuffer = Bitmap.createBitmap(_screenSize.width, _numOfItemDraw * ih, Bitmap.Config.ARGB_8888);
		}else{
			ih = this._screenSize.height;
			ch = ih/2 - _style.drawMargin*2 - _style.roadSpeedSize -2;
			cw = ch*146/100;
			iw = cw + _style.drawMargin*2;
			_numOfItemDraw = (int)Math.ceil(this._screenSize.width/(double)iw) + NUM_OF_DRAW_ITEM_BUFFER;
			_drawBuffer = Bitmap.createBitmap(_numOfItemDraw * iw, _screenSize.height, Bitmap.Config.ARGB_8888);
		}
		Bitmap b = ((BitmapDrawable)_style.arrowUp).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		if (b.getWidth() == aw) {
			_arrowBmpUp = b;
		} else {
			_arrowBmpUp = Bitmap.createScaledBitmap(b, aw, aw, true);
		}
		b = ((BitmapDrawable)_style.arrowDown).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		if (b.getWidth() == aw) {
			_arrowBmpDown = b;
		} else {
			_arrowBmpDown = Bitmap.createScaledBitmap(b, aw, aw, true);
		}
		
		b = ((BitmapDrawable)_style.srcWaiting).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		aw = cw/4;
		_waitingBmp = Bitmap.createScaledBitmap(b, aw, aw, true);
		
		b = ((BitmapDrawable)_style.srcPlay).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		aw = cw/3;
		_playBmp = Bitmap.createScaledBitmap(b, aw, aw, true);
		
		b = ((BitmapDrawable)_style.srcFavorite).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		aw = ch/4;
		_favoriteBmp = Bitmap.createScaledBitmap(b, aw, aw, true);
		
		_cameraSize = new DrawSize(cw, ch);
		_itemSize = new DrawSize(iw, ih);
	}
	
	/**
	 * Layout rectangles are in portrait coordinates, so each point (x, y) is drawn at (y, sh - x).
	 * Each speed bar is painted into its own bitmap, then rotated -90 degrees about its
	 * destination corner and labelled with its speed.
	 */
	private void onLandscapeDraw(Bitmap camera) {
		Canvas canvas = new Canvas(_drawBuffer);
		clear(canvas);
		
		int sh = this._screenSize.height;
		_paint.setTextSize(_style.textSize);
		
		for (RoadSpeed r : _drawRoadSpeedList) {
			Bitmap arrow = null;
			RoadLevelHandle.RoadInfo sInfo = null;
			int aOffset = 0;
			if (_dir == r.dir) {
				sInfo = _roadLevelHandle.getUpSpeed(_segment, r.odometer);
				arrow = _arrowBmpUp;
				// Arrows animate only when a speed value is known; up and down arrows move in
				// opposite directions.
				aOffset = sInfo.value > 0 ? -_arrowOffset : 0;
			}
			else {
				sInfo = _roadLevelHandle.getDownSpeed(_segment, r.odometer);
				arrow = _arrowBmpDown;
				aOffset = sInfo.value > 0 ? _arrowOffset : 0;
			}
			Bitmap drawBar = Bitmap.createBitmap((int)r.drawRect.width(), (int)r.drawRect.height(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(drawBar);
			_paint.setColor(_roadLevelColors[sInfo.level]);
			c.drawRect(0, 0, drawBar.getWidth(), drawBar.getHeight(), _paint);
			// Arrows are tiled every roadSpeedSize pixels along the bar.
			for (int i = 0; i < drawBar.getHeight(); i += _style.roadSpeedSize) {
				c.drawBitmap(arrow, 2, i+aOffset, _paint);
			}
			
			canvas.save();
			canvas.rotate(-90, r.drawRect.top, sh - r.drawRect.left);
			canvas.drawBitmap(drawBar, r.drawRect.top, sh - r.drawRect.left, _paint);
			canvas.restore();
			
			_paint.setColor(Color.WHITE);
			// Text stays "讀取中" while no speed value is known in camera mode; without cameras it
			// shows a short direction label or "--".
			String s = "讀取中";
			if (!this._showCamera) {
				if (sInfo.value > 0) {
					s = _dirSimpleName[r.dir] + sInfo.value; 
				}
				else {
					s = "--";
				}
			}
			else {
				if (sInfo.value > 0) {
					s = _dirName[r.dir] +" " + sInfo.value + " km/h";
				}
			}
			canvas.drawText(s, (r.drawRect.top + r.drawRect.bottom)/2, sh - r.drawRect.left - (_paint.ascent()+drawBar.getWidth()) / 2, _paint);

		}

		int playX = (_cameraSize.width - this._playBmp.getWidth())/2;
		int playY = (_cameraSize.height - this._playBmp.getHeight())/2;
		_paint.setTextSize(_style.smallTextSize);
		for (Map.Entry<String, RectF> cs : _drawCameraMap.entrySet()) {
			String tag = cs.getKey();
			RectF rectF = cs.getValue();
			_paint.setColor(Color.BLACK);
			Bitmap cam = this._cameraHandle.getBitmap(tag);
			// With no frame yet, the spinner placeholder is shown when playing, or a black box
			// when not.
			if (cam == null) {
				if (_playCamera) {
					canvas.drawBitmap(camera, (int) rectF.top, sh - (int)rectF.right, _paint);
				}
				else {
					canvas.drawRect((int) rectF.top, sh - (int)rectF.right, (int)rectF.bottom, sh - (int)rectF.left, _paint);
				}
			}
			else {
				// Frames are scaled to the computed camera size before drawing.
				cam = Bitmap.createScaledBitmap(cam, this._cameraSize.width, this._cameraSize.height, true);
				canvas.drawBitmap(cam, (int) rectF.top, sh - (int)rectF.right, _paint);
			}

			if (!_playCamera) {
				canvas.drawBitmap(_playBmp, (int) rectF.top + playX, sh - (int)rectF.right + playY, _paint);
			}
			// Cameras under the current finger get a translucent highlight.
			if (this._drawTouchDownSet.contains(tag)){ 
				_paint.setColor(0x8055a3e5);
				canvas.drawRect((int) rectF.top, sh - (int)rectF.right, (int)rectF.bottom, sh - (int)rectF.left, _paint);
				_paint.setColor(Color.BLACK);
			}

			POI poi = _poiMap.get(tag);
			if (poi == null) continue;
			
			if (_favoriteSet.contains(tag)) {
				canvas.drawBitmap(_favoriteBmp, (int) rectF.top + _cameraSize.width - _favoriteBmp.getWidth() - 5, sh - (int)rectF.right + 5, _paint);
			}
			_paint.setColor(Color.WHITE);
			String dis = this._dfkm.format((float)poi.odometer/1000f);
			canvas.drawText(dis, rectF.left + _cameraSize.width/2, rectF.bottom + _style.textSize/2 + _style.drawMargin, _paint);
		}
	}
	/**
	 * Paints cameras first, then interchange blocks with name, favorite mark, route icon and
	 * distance. Speed bars are not drawn in portrait.
	 */
	private void onPortraitDraw(Bitmap camera) {
		Canvas canvas = new Canvas(_drawBuffer);
		clear(canvas);
		_paint.setTextSize(_style.textSize);
		_paint.setColor(Color.BLACK);
		int playX = (_cameraSize.width - this._playBmp.getWidth())/2;
		int playY = (_cameraSize.height - this._playBmp.getHeight())/2;
		
		for (Map.Entry<String, RectF> cs : _drawCameraMap.entrySet()) {
			String tag = cs.getKey();
			RectF rectF = cs.getValue();
			Bitmap cam = this._cameraHandle.getBitmap(tag);
			if (cam == null) {
				if (_playCamera) {
					canvas.drawBitmap(camera, (int) rectF.left, (int) rectF.top, _paint);
				}
				else {
					canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, _paint);
				}
			}
			else {
				cam = Bitmap.createScaledBitmap(cam, this._cameraSize.width, this._cameraSize.height, true);
				canvas.drawBitmap(cam, (int) rectF.left, (int) rectF.top, _paint);
			}

			if (!_playCamera) {
				canvas.drawBitmap(_playBmp, (int) rectF.left + playX, (int) rectF.top + playY, _paint);
			}

			POI poi = _poiMap.get(tag);
		}
		
		int iconOffset = _style.interchangeBlockSize / 2;
		int middle = _screenSize.width / 2;
		_paint.setColor(Color.WHITE);
		for (Map.Entry<String, RectF> ic : _drawIcMap.entrySet()) {
			String tag = ic.getKey();
			RectF rectF = ic.getValue();
			Drawable drawable = null;
			// A pressed interchange uses the style's pressed drawable.
			if (this._drawTouchDownSet.contains(tag)){ 
				drawable = _style.getPressedInterchangeDrawable();
			}
			else {
				drawable = _style.getNormalInterchangeDrawable();
			}
			drawable.setBounds((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
			drawable.draw(canvas);
			
			POI poi = _poiMap.get(tag);
			if (poi == null) continue;
			canvas.drawText(poi.name, middle, rectF.top + iconOffset, _paint);
			if (_favoriteSet.contains(tag)) {
				canvas.drawBitmap(_favoriteBmp, rectF.left + _style.drawMargin, rectF.top + iconOffset -  _favoriteBmp.getHeight()/2, _paint);
			}
			
			Bitmap icBmp = _drawIcConnectMap.get(tag);
			if (icBmp != null) {
				// The route icon is centred vertically in the block, near its right edge.
				canvas.drawBitmap(icBmp, 
						rectF.right - (_style.interchangeBlockSize+icBmp.getWidth())/2, 
						rectF.top + iconOffset - icBmp.getHeight()/2,
						_paint);
			}
			String dis = this._dfkm.format((float)poi.odometer/1000f);
			canvas.drawText(dis, middle, rectF.top + iconOffset + _style.textSize, _paint);

		}
	}
	
	/**
	 * Makes the tag's row the first row, clamped so the last page stays full. If the row then lies
	 * below the screen, a negative scroll lifts it into view. With 10 rows, 5 drawn and pos=8:
	 * _itemPosition=5, y=4*ih, and when sh < y, _scrollOffset = sh - y. An unknown tag resets to
	 * the top.
	 */
	private void showPositionWithTag(String tag) {
		Integer pos = _drawItemsPosMap.get(tag);
		_scrollOffset = 0;
		if (pos == null) {
			_itemPosition = 0;
		}else{
			
			_itemPosition = pos;
			
			if (_drawItems.size() - _itemPosition < _numOfItemDraw) {
				_itemPosition = _drawItems.size() - _numOfItemDraw;
				if (_itemPosition < 0) {
					_itemPosition = 0;
				}
				
				int y = (pos - _itemPosition+1)*(isPortrait ? _itemSize.height : _itemSize.width);
				int sh = isPortrait ? _screenSize.height : _screenSize.width;
				if (sh < y) {
					_scrollOffset = sh - y;
				}
			}
		}
		onCalculateData(0);
	}
	
	/**
	 * Interrupting cuts short the frame sleep, so run() ends right away.
	 */
	public void finish() {
		this._run = false;
		interrupt();
	}
	
	public int getPosition() {
		return _itemPosition;
	}

	/**
	 * Returns null until run() has built data. Otherwise it skips the whole rows hidden by a
	 * negative scroll (divided by the item height) and returns the first tag found from there on.
	 */
	public String getPositionTag() {
		if (!_isReady) return null;
		int p = _itemPosition;
		if (_scrollOffset < 0) {
			p += Math.abs(_scrollOffset)/_itemSize.height;
		}
		while (p < _drawItems.size()) {
			DrawItem drawItem = _drawItems.get(p++);
			if (drawItem.interchange != null) {
				return drawItem.interchange.tag;
			}
			if (drawItem.leftCamera != null) {
				return drawItem.leftCamera.tag;
			}
			if (drawItem.rightCamera != null) {
				return drawItem.rightCamera.tag;
			}
		}
		return null;
	}
	
	public int getScrollOffset() {
		return _scrollOffset;
	}
	public int getSegment() {
		return this._segment;
	}
	/**
	 * DOWN records the anchor and hit-tests the buffer-space rectangles; in landscape the rotation
	 * is reversed with pos = screen height - y. MOVE relayouts with the drag distance and
	 * re-anchors once rows shift, since the offset is then already folded in. UP and CANCEL start
	 * a fling and report each touched POI to the listener.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(_velocityTracker == null) {
			_velocityTracker = VelocityTracker.obtain();
		}
		_velocityTracker.addMovement(event);
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			_velocityTracker.clear();
			_velocity = 0;
			_actionDown.x = x;
			_actionDown.y = y;
			int pos = 0;
			int point = 0;
			if (isPortrait) {
				pos = x;
				point = y - _bmpOffset;
			} else {
				pos = _screenSize.height - y;
				point = x - _bmpOffset;
			}
			synchronized (this) {
				_drawTouchDownSet.clear();
				for (Map.Entry<String, RectF> cs : _drawCameraMap.entrySet()) {
					String tag = cs.getKey();
					RectF rectF = cs.getValue();
					if (rectF.contains(pos, point)) {
						_drawTouchDownSet.add(tag);
					}
				}

				for (Map.Entry<String, RectF> cs : _drawIcMap.entrySet()) {
					String tag = cs.getKey();
					RectF rectF = cs.getValue();
					if (rectF.contains(pos, point)) {
						_drawTouchDownSet.add(tag);
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int offsetX = x - _actionDown.x;
			int offsetY = y - _actionDown.y;
			if (isPortrait) {
				_moveRange = offsetY;
			} else {
				_moveRange = offsetX;
			}
			synchronized (this) {
				_drawTouchDownSet.clear();
				if (onCalculateData(_moveRange)) {
					_actionDown.x = x;
					_actionDown.y = y;
					_moveRange = 0;
				}
			}
			break;
		case MotionEvent.ACTION_UP: 
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per 33 ms; run() then spends it frame by frame.
			_velocityTracker.computeCurrentVelocity(1000/30);
			if (isPortrait) {
				_velocity = (int) _velocityTracker.getYVelocity();
			}
			else {
				_velocity = (int) _velocityTracker.getXVelocity();
			}
			_velocityTracker.recycle();
			_velocityTracker = null;
			_scrollOffset += _moveRange;
			_moveRange = 0;
			
			synchronized (this) {
				for (String tag : _drawTouchDownSet)
					if (_listener != null) _listener.onSelected(_poiMap.get(tag));
				_drawTouchDownSet.clear();
			}
		default:
			break;
		}
		
		
		
		return true;
	}
	/**
	 * Before run() is ready only the flag is stored. Turning playback on relays out so the handle
	 * gets the list again.
	 */
	public void playCamera(boolean play) {
		synchronized (this) {
			this._playCamera = play;
			if (!_isReady) return;
			if (_playCamera) {
				onCalculateData(0);
			}
			else {
				_cameraHandle.clearAllConnection();
			}
		}
	}
	
	@Override
	public void run() {
		_run = true;
		// Arrow speed grows with screen height: 1920 gives 1920/600+1=4 px per frame.
		int arrowStep = (_screenSize.height / 600)+1;
		synchronized (this) {
			onBuildData();
			onCalculateData(0);
		}
		_isReady = true;
		try {
			while(_run) {
				long time = System.currentTimeMillis();
				_waitingClock += 10;
				_arrowOffset %= 360;
				Bitmap camera = Bitmap.createBitmap(_cameraSize.width, _cameraSize.height, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(camera);
				_paint.setColor(Color.BLACK);
				c.drawRect(0, 0, _cameraSize.width, _cameraSize.height, _paint);
				
				c.save();
				// The spinner turns by _waitingClock degrees about the placeholder centre.
				c.rotate(_waitingClock, _cameraSize.width/2, _cameraSize.height/2);
				c.drawBitmap(_waitingBmp, (_cameraSize.width - _waitingBmp.getWidth())/2, (_cameraSize.height - _waitingBmp.getHeight())/2, _paint);
				c.restore();
				
				Canvas canvas = _holder.lockCanvas();
				if(canvas == null) continue;
				synchronized (this) {
					// The fling decays by 5 toward zero each frame, e.g. 23, 18, 13, 8, 3, 0. Each
					// value acts as a drag; when no rows shift, it is added to the scroll.
					if (_velocity != 0) {
						if (_velocity > 0) {
							_velocity -= 5;
							if (_velocity < 0)
								_velocity = 0;
						}
						else {
							_velocity += 5;
							if (_velocity > 0)
								_velocity = 0;
						}
						_moveRange = _velocity;
						if (!onCalculateData(_moveRange)) {
							_scrollOffset += _moveRange;
							
						}
						_moveRange = 0;
					}
					if (isPortrait) {
						this.onPortraitDraw(camera);
						canvas.drawBitmap(_drawBuffer, 0, _bmpOffset, _paint);
					} else {
						this.onLandscapeDraw(camera);
						canvas.drawBitmap(_drawBuffer, _bmpOffset, 0, _paint);
					}
				}
				_holder.unlockCanvasAndPost(canvas);
				
				_arrowOffset += arrowStep;
				_arrowOffset %= _style.roadSpeedSize;
				time = System.currentTimeMillis() - time;
				if (time < 40) {
					Thread.sleep(40 - time);
				}
			}
		} catch (InterruptedException e) {
			// finish() interrupts the sleep and ends the loop
			e.getMessage();
		}

	}
	/**
	 * Takes effect on the next onCalculateData; rows already filtered out return only after
	 * onBuildData.
	 */
	public void setDirection(boolean isDown) {
		this._isDown = isDown;
	}
	
	public void setHttpURLCameraHandle(HttpURLCameraHandle handle) {
		this._cameraHandle = handle;
	}
	/**
	 * Range changes take effect on the next onBuildData.
	 */
	public void setOdometerend(int odometerend) {
		this._odometerend = odometerend;
	}
	public void setOdometerstart(int odometerstart) {
		this._odometerstart = odometerstart;
	}

	public void setOnClickListener(CarModeCameraView.OnCarModeCameraClickListener l) {
		this._listener = l;
	}
	
	public void setPosition(int position) {
		this._itemPosition = position;
	}
	
	/**
	 * A camera tag turns camera mode on so the camera is in the query. The segment switches to the
	 * POI's segment, the rows are rebuilt, and the tag's row is scrolled into view. The database
	 * lookup runs outside the lock.
	 */
	public void setPositionTag(String tag) {
		if(tag == null) return;
		FMDB fmdb = new FMDB(_context);
		POI poi = fmdb.getPOIWithTag(tag);
		if (poi == null) {
			return;
		}
		synchronized (this) {
			if (poi.type == 1) {
				this._showCamera = true;
			}
			this._segment = poi.segment;
			onBuildData();
			showPositionWithTag(tag);
		}
		
		
	}
	
	public void setQTinfo(boolean isQT) {
		this.isQtinfo = isQT;
	}
	public void setRoadLevelHandle(RoadLevelHandle roadLevelHandle) {
		this._roadLevelHandle = roadLevelHandle;
	}
	
	public void setScrollOffset(int scrollOffset) {
		this._scrollOffset = scrollOffset;
	}
	
	/**
	 * Zero and the current segment are ignored. Before run() is ready only the field changes, and
	 * run() builds from it.
	 */
	public void setSegment(int segment) {
		if (segment == 0 || _segment == segment) {
			return;
		}
		_segment = segment;
		synchronized (this) {
			if (!_isReady) return;
			_itemPosition = 0;
			_velocity = 0;
			_scrollOffset = 0;
			_cameraHandle.clearAllConnection();
			onBuildData();
			onCalculateData(0);
		}
	}
	
	/**
	 * Before run() starts only the flag is stored. Otherwise it remembers the first interchange at
	 * or after the current row, rebuilds, and scrolls back to it; with none found it returns to
	 * the top.
	 */
	public void showCamera(boolean showCamera) {
		synchronized (this) {
			this._showCamera = showCamera;
			if (!_run) return;
			String targetTag = null;
			if (_isReady) {
				this._velocity = 0;
				_cameraHandle.clearAllConnection();
				int p = 0;
				String name = null;
				p = this._itemPosition;
				while (p < _drawItems.size()) {
					DrawItem drawItem = _drawItems.get(p++);
					if (drawItem.interchange != null) {
						targetTag = drawItem.interchange.tag;
						name = drawItem.interchange.name;
						break;
					}
				}
			}
			onBuildData();
			showPositionWithTag(targetTag);
		}
	}
	
	public void updateFavorite() {
		synchronized (this) {
			_favoriteSet = new FavoriteDatabase(_context).getAllTags();
		}
	}
	
	/**
	 * Like setPositionTag(String), but also sets the odometer range and direction before
	 * rebuilding.
	 */
	public void setPositionTag(String tag,int start,int end,Boolean updown) {
		if(tag == null) return;
		FMDB fmdb = new FMDB(_context);
		POI poi = fmdb.getPOIWithTag(tag);
		if (poi == null) {
			return;
		}
		synchronized (this) {
			if (poi.type == 1) {
				this._showCamera = true;
			}
			this._segment = poi.segment;
			this._odometerstart = start;
			this._odometerend = end;
			this._isDown = updown;
			onBuildData();
			showPositionWithTag(tag);
		}
	}
	/**
	 * One speed bar: its rectangle in portrait buffer coordinates, plus the direction and odometer
	 * used for the speed lookup.
	 */
	public class RoadSpeed {
		public RectF drawRect;
		public int dir = -1;
		public int odometer = 0;

		private RoadSpeed() {}

		@Override
		public String toString() {
			return new StringBuilder().append(odometer).append(" ").append(dir).append(" Rect:").append(drawRect).toString();
		}
	}
}
