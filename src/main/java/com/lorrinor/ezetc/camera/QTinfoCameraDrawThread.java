/*
 * Renders a scrollable strip of highway interchanges and roadside cameras for one segment onto a
 * SurfaceView, from its own thread, paced to at most 25 frames per second. onBuildData turns the
 * POIs in the chosen odometer range into a list of DrawItem rows. onCalculateData picks the window
 * of rows on screen and fills the interchange, camera and road-speed rectangle collections.
 * onPortraitDraw or onLandscapeDraw paints those into an off-screen buffer, which run then copies
 * to the surface at the current scroll offset. Touch handling on the UI thread and the setters
 * share these collections with the render loop by synchronizing on this object; the camera and
 * road-level handles must be set before start, because run uses both.
 */
package com.lorrinor.ezetc.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.VelocityTracker;

import app.common.text.builder.StringBuilderUtil;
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

public class QTinfoCameraDrawThread extends Thread {
	
	public static final int DEFAULT_SEGMENT = 10100;
	
	/**
	 * Extra rows laid out beyond those that fit on screen, so a row partly scrolled in at either
	 * edge is still in the buffer.
	 */
	private static final int NUM_OF_DRAW_ITEM_BUFFER = 2;
	private static final int CAMERA_SIZE_WIDTH = 352;
	private static final int CAMERA_SIZE_HEIGHT = 240;
	
	/**
	 * Direction labels indexed by RoadSpeed.dir: east, south, west, north. The one-character set
	 * is used when cameras are hidden.
	 */
	private static String [] _dirName = new String[]{"東向", "南下", "西向", "北上"};
	private static String [] _dirSimpleName = new String[]{"東", "南", "西", "北"};
	
	/**
	 * One coloured speed strip beside the centre line, between two interchanges. drawRect is in
	 * the unrotated layout space, dir indexes the direction label arrays, and odometer is the
	 * point passed to RoadLevelHandle.
	 */
	public class RoadSpeed{
		public RectF drawRect;
		public int dir = -1;
		public int odometer = 0;

		private RoadSpeed() {}

		@Override
		public String toString() {
			return odometer + " " + dir + " Rect:" + drawRect;
		}
	}
	
	/**
	 * _run keeps the render loop going. _isReady turns true once run has built the first layout,
	 * and setters that touch _drawItems or the camera handle check it first.
	 */
	private boolean _run = false;
	private boolean _isReady = false;
	private Context _context;
	private SurfaceHolder _holder;
	private DrawStyle _style;
	private HashMap<String, POI> _poiMap;
	private Paint _paint = new Paint();
	/**
	 * _drawBuffer holds every row in the window at once and is sized in onInitial. The arrow and
	 * icon bitmaps are mutable copies scaled there.
	 */
	private Bitmap _drawBuffer = null, _arrowBmpUp = null, _arrowBmpDown = null;
	private Bitmap _waitingBmp = null, _playBmp = null, _favoriteBmp = null;
	private QTinfoCameraView.OnSurveillanceCameraClickListener _listener;
	/**
	 * Formats odometer/1000 with one decimal, so 12345 becomes "12.3 KM".
	 */
	private DecimalFormat _dfkm = new DecimalFormat("0.0 KM");
	/**
	 * _arrowOffset animates the arrows inside each speed strip. _waitingClock is the spinner angle
	 * in degrees, advanced by 10 per frame.
	 */
	private int _arrowOffset = 0, _waitingClock = 0;
	private boolean _showCamera = true, _playCamera = true;
	
	//設定參數
	private boolean isPortrait = true;
	private boolean isQtinfo = false;
	/**
	 * True when the range runs with increasing odometer. It is false after onBuildData swaps a
	 * reversed range, and then right cameras are laid out instead of left ones.
	 */
	private boolean loaddir = true;
	private int _odometerstart = 0;
	private int _odometerend = 0;
	private int _segment = DEFAULT_SEGMENT;
	/**
	 * Lane direction of the segment, from RouteIconTable. Cameras whose dir equals it go in the
	 * right slot, and strips with this dir use the up speed and up arrows.
	 */
	private int _dir = 0;
	
	private int _strIc = 0, _endIc = 0;
	
	private DrawSize _screenSize, _cameraSize, _itemSize;
	private int _numOfItemDraw = 0;
	/**
	 * _itemPosition is the index of the first row in the buffer, and _scrollOffset is the
	 * committed offset of the buffer along the scroll axis. _bmpOffset adds the live drag or fling
	 * delta to it and is where the buffer is drawn. After onCalculateData it is zero or negative;
	 * a positive value is a pull towards earlier rows.
	 */
	private int _itemPosition = 0;
	private int _bmpOffset = 0;
	private int _scrollOffset = 0;
	/**
	 * _velocity is the fling speed in pixels per 33 ms from the last ACTION_UP, decayed by 5 each
	 * frame in run. _moveRange is the drag distance not yet folded into _scrollOffset.
	 */
	private int _velocity = 0;
	private int _moveRange = 0;
	
	private ArrayList<DrawItem> _drawItems;
	/**
	 * These collections are rebuilt from scratch by every onCalculateData call, are keyed by POI
	 * tag, and are read by the draw methods and the touch hit test.
	 */
	private HashMap<String, Bitmap> _drawIcConnectMap = new HashMap<String, Bitmap>();
	private HashMap<String, RectF> _drawIcMap = new HashMap<String, RectF>();
	private HashMap<String, RectF> _drawCameraMap = new HashMap<String, RectF>();
	/**
	 * Tags under the finger since ACTION_DOWN. They are drawn highlighted and reported to the
	 * listener on ACTION_UP, and any ACTION_MOVE empties the set.
	 */
	private Set<String> _drawTouchDownSet = new HashSet<String>();
	private ArrayList<RoadSpeed> _drawRoadSpeedList = new ArrayList<RoadSpeed>();
	private Set<String> _favoriteSet = null;
	/**
	 * Maps a POI tag to its index in _drawItems; a second camera merged into a row maps to that
	 * same row.
	 */
	private HashMap<String, Integer> _drawItemsPosMap;
	private HttpURLCameraHandle _cameraHandle = null;
	private RoadLevelHandle _roadLevelHandle;
	/**
	 * Fill colours for the speed strips, indexed by RoadInfo.level.
	 */
	private int [] _roadLevelColors = new int[]{-11184811, -7552226, -2434776, -22251, -2804991};
	
	private VelocityTracker _velocityTracker = null;
	private Point _actionDown = new Point();
	
	/**
	 * Paints the style background stretched to the canvas, or light grey when the style has none.
	 * Each frame starts here, so the previous frame left in the reused buffer is covered.
	 */
	private void clear(Canvas canvas) {
		int width = canvas.getWidth(), height = canvas.getHeight();
		if(_style.background != null) {
			_style.background.setBounds(0, 0, width, height);
			_style.background.draw(canvas);
		}
		else {
			_paint.setColor(Color.LTGRAY);
			canvas.drawRect(0, 0, width, height, _paint);
		}
	}
	
	/**
	 * Rebuilds _drawItems, _drawItemsPosMap and _poiMap from the database for _segment and the
	 * odometer range; once the loop runs, callers invoke it inside synchronized(this). A row holds
	 * one interchange, one or two cameras sharing the same odometer/100, or nothing at all as a
	 * filler.
	 */
	private void onBuildData() {
		_dir = RouteIconTable.getRouteLanes(_segment);
		FMDB fmdb = new FMDB(_context);
		int start = _odometerstart;
		int end = _odometerend;
		loaddir = true; 
		// A reversed range is queried in ascending order, and loaddir records the reversal for the
		// camera side chosen in onCalculateData.
		if(start > end) {
			loaddir = false;
			int swap = end; end = start; start = swap;
		}
		ArrayList<POI> PoiList = fmdb.getPOIInSegment(_segment, start, end, _showCamera);
		_drawItems = new ArrayList<DrawItem>();
		_drawItemsPosMap = new HashMap<String, Integer>();
		_poiMap = new HashMap<String, POI>();
		
		int count = PoiList.size();
		POI lastIc = null;
		int lastcnt = 0;
		for(int i=0;i<count;i++) {
			POI poi = PoiList.get(i);
			_poiMap.put(poi.tag, poi);
			_drawItemsPosMap.put(poi.tag, _drawItems.size());
			DrawItem di = new DrawItem();
			// Row odometers are kept at one hundredth of the POI value, so two cameras in the same
			// hundred share a row: 12340 and 12399 both give 123.
			di.odometer = poi.odometer / 100;
			
			if(poi.type == 0) {
				di.interchange = poi;
				// Two consecutive interchanges with no camera between them get an empty row at
				// their midpoint when cameras are shown. For example, 12000 and 15000 give
				// 27000/200 = 135. The filler goes in before the interchange row.
				if(lastIc != null && lastcnt == 0 && _showCamera == true ){
					DrawItem di2 = new DrawItem();
					di2.odometer = (lastIc.odometer + poi.odometer) / 200;
					_drawItems.add(di2);
				}
				lastIc = poi;
				lastcnt = 0;

			}
			else if(poi.type == 1) {
				lastcnt++;
				// A camera facing the segment's lane direction takes the right slot; any other
				// camera takes the left slot.
				if(poi.dir == _dir) di.rightCamera = poi;
				else di.leftCamera = poi;
				// The last POI cannot look ahead, so its row is added here and the loop ends.
				if(i + 1 == count) {
					_drawItems.add(di);
					break;
				}
				
				POI next = PoiList.get(i + 1);
				// A following camera at the same row odometer is folded into this row if its slot
				// is still empty, and i++ skips it so it gets no row of its own. A second camera
				// for an already filled slot gets the next row instead.
				if(next.type == 1 && di.odometer == next.odometer / 100) {
					if(next.dir == _dir) {
						if(di.rightCamera == null)  {
							di.rightCamera = next;
							_poiMap.put(next.tag, next);
							_drawItemsPosMap.put(next.tag, _drawItems.size());
							i++;
						}
					}
					else {
						if(di.leftCamera == null) {
							di.leftCamera = next;
							_poiMap.put(next.tag, next);
							_drawItemsPosMap.put(next.tag, _drawItems.size());
							i++;
						}
					}
				}
			}
			_drawItems.add(di);
		}
	}
	
	/**
	 * Clamps the scroll state for delta dScroll, then rebuilds the rectangles for the rows in the
	 * window. Returns true when it rebased _itemPosition or clamped the offset, which tells
	 * callers the delta is already absorbed into _scrollOffset. In landscape, width and height are
	 * swapped so the layout is computed as if vertical; it is rotated only when drawn.
	 */
	private boolean onCalculateData(int dScroll) {
		int drawWidth, drawHeight, cameraWidth = _cameraSize.width, cameraHeight = _cameraSize.height, itemHeight = _itemSize.height;
		drawWidth = _screenSize.width;
		drawHeight = _screenSize.height;
	
		if(!isPortrait) {
			cameraWidth = _cameraSize.height;
			cameraHeight = _cameraSize.width;
			itemHeight = _itemSize.width;
			drawWidth = _screenSize.height;
			drawHeight = _screenSize.width;
		}
		
		int numOfItem = _drawItems.size();
		boolean updated = false;
		
		_bmpOffset = dScroll + _scrollOffset;
		// Keeps the first row inside the list after a rebuild shrank it.
		if(_itemPosition >= numOfItem) {
			_itemPosition = numOfItem - 1;
		}
		//上捲
		if(_bmpOffset > 0) {
			// Pulled down past the first row: steps back enough whole rows to bring the offset to
			// zero or below. With itemHeight 200 and offset 50, up is 1 and the offset becomes
			// -150, so the previous row shows its bottom 50 pixels.
			int up = (int)Math.ceil((double)_bmpOffset / (double)itemHeight);
			//已達最上方
			if((_itemPosition -= up) < 0) {
				_itemPosition = 0;
				_bmpOffset = _scrollOffset = 0;
				_velocity = 0;
			}
			else {
				_bmpOffset -= (up * itemHeight);
				_scrollOffset = _bmpOffset;
			}
			updated = true;
		}
		else {
			// There are fewer rows than the screen holds (rounded up), so the list is pinned at
			// the top and cannot scroll.
			if(_drawItems.size() < _numOfItemDraw - NUM_OF_DRAW_ITEM_BUFFER) {
				_itemPosition = 0;
				_scrollOffset = 0;
				_velocity = 0;
				_bmpOffset = 0;
				updated = true;
			}
			else if(_drawItems.size() < _numOfItemDraw) {
				// The rows nearly fill the window. down is the offset that puts the last row's
				// bottom on the screen's bottom edge, and scrolling may not go further than that.
				int down = (drawHeight - _drawItems.size() * itemHeight);
				if(_bmpOffset < down) {
					_scrollOffset = down;
					_bmpOffset = down;
					updated = true;
				}
			}
			else {
				// down is the lowest offset at which the buffer still covers the screen. Past it,
				// whole rows are dropped from the top and only the remainder is kept. With
				// drawHeight 1000, itemHeight 200 and 7 rows, down is -400, and an offset of -450
				// advances 0 + 2 rows and keeps -450 % 200 = -50.
				int down = drawHeight - _numOfItemDraw * itemHeight;
				if(_bmpOffset < down) {
					int up = (down - _bmpOffset) / itemHeight + 2; 
					_itemPosition += up;
					_scrollOffset = _bmpOffset % itemHeight;
					_bmpOffset = _scrollOffset;
					updated = true;
				}
				// Near the end of the list, the window is pulled back so it ends on the last row,
				// and the offset is pinned so that row's bottom meets the screen's bottom. This
				// also stops a fling.
				if(_drawItems.size() - _itemPosition < _numOfItemDraw) {
					if((_itemPosition = _drawItems.size() - _numOfItemDraw) < 0) {
						_itemPosition = 0;
						_scrollOffset = _bmpOffset;
					}
					else {
						_scrollOffset = drawHeight - _numOfItemDraw * itemHeight;
						_bmpOffset = _scrollOffset;
					}
					_velocity = 0;
					updated = true;
				}
			}
		}
		
		_drawIcMap.clear();
		_drawCameraMap.clear();
		_drawRoadSpeedList.clear();
		_drawIcConnectMap.clear();
		// Centres the interchange block vertically inside its row.
		int padding = (itemHeight - _style.interchangeBlockSize) / 2;
		DrawItem preItem = null, lastItem = null;
		// Starting from the row above the window lets the first speed strips reach back to the top
		// of the buffer.
		if(_itemPosition>0) preItem = _drawItems.get(_itemPosition-1);
		// tmpY is where the next speed strip starts, and cy is the top of the last camera row
		// seen.
		int tmpY = 0, cy = 0;
		ArrayList<POI> cameraList = new ArrayList<POI>();
		for(int i = 0; i < _numOfItemDraw; i++) {
			int pos = _itemPosition + i;
			if(pos == numOfItem) break;
			int top = i * itemHeight;
			DrawItem item = _drawItems.get(pos);
			if(item.interchange != null) {
				if(preItem != null) {
					// A strip between two interchanges reads speed at the midpoint of their row
					// odometers, scaled back by 100: 123 and 135 give 129 * 100 = 12900. The right
					// strip takes the lane direction, and the left one takes _dir - 2.
					int od = (preItem.odometer + item.odometer) / 2 * 100;
					RoadSpeed rs = new RoadSpeed();
					rs.drawRect = new RectF(drawWidth/2 +1, tmpY, drawWidth/2 +1 + _style.roadSpeedSize, top + itemHeight/2 );
					rs.dir = _dir;
					rs.odometer = od;
					_drawRoadSpeedList.add(rs);
					
					RoadSpeed rs2 = new RoadSpeed();
					rs2.drawRect = new RectF(drawWidth/2 -1 - _style.roadSpeedSize, tmpY, drawWidth/2 -1, top + itemHeight/2 );
					rs2.dir = _dir - 2;
					rs2.odometer = od;
					_drawRoadSpeedList.add(rs2);
				}
				// The next strip starts at this interchange's vertical centre.
				tmpY = top + itemHeight/2;
				RectF rect = new RectF(_style.drawMargin, top + padding, drawWidth - _style.drawMargin, top + padding + _style.interchangeBlockSize);
				_drawIcMap.put(item.interchange.tag, rect);
				preItem = item;
				lastItem = null;
				if(item.interchange.ext == null) continue; //沒有交流道資訊
				// The route icon id is the first five characters of the first ';'-separated field
				// of ext. The resource is decoded and scaled to half the block size on every
				// layout pass.
				String [] temp = item.interchange.ext.split(";");
				String sAno = temp[0].substring(0, 5);
				int AnoId = Integer.valueOf(sAno).intValue();
				Bitmap bmp = BitmapFactory.decodeResource(_context.getResources(), RouteIconTable.getRouteIcon(AnoId));
				bmp = Bitmap.createScaledBitmap(bmp, _style.interchangeBlockSize/2, _style.interchangeBlockSize/2, false);
				_drawIcConnectMap.put(item.interchange.tag, bmp);
			}
			else {
				if(preItem == null) {
					preItem = item;
					tmpY = top ;
				}
				int y = _style.drawMargin;
				int x = _style.drawMargin;
				// Only one camera column is laid out: left cameras at the left margin for an
				// increasing range, or right cameras just past the right speed strip for a
				// reversed one.
				if(true == loaddir) {
					if(item.leftCamera != null) {
						RectF rect = new RectF(x, top + y, x + cameraWidth, top + y + cameraHeight);
						_drawCameraMap.put(item.leftCamera.tag, rect);
						cameraList.add(item.leftCamera);
					}					
				} else {
					if(item.rightCamera != null) {
						x = drawWidth / 2 + _style.roadSpeedSize + _style.drawMargin;
						RectF rect = new RectF(x, top + y, x + cameraWidth, top + y + cameraHeight);
						_drawCameraMap.put(item.rightCamera.tag, rect);
						cameraList.add(item.rightCamera);
					}
				}
				lastItem = item;
				cy = top;
			}
		}
		
		// While playback is on, the camera handle is given the cameras now in the window.
		if(_playCamera == true) _cameraHandle.updateList(cameraList);
		
		// Camera rows after the last interchange in the window get a closing strip pair down to
		// the bottom of the last camera row. preItem is non-null by then, because the camera
		// branch fills it when empty.
		if(lastItem != null) {
			int od = (preItem.odometer + lastItem.odometer) / 2 * 100;
			RoadSpeed rs = new RoadSpeed();
			rs.drawRect = new RectF(drawWidth/2 +1, tmpY, drawWidth/2 +1 + _style.roadSpeedSize, cy + itemHeight);
			rs.dir = _dir;
			rs.odometer = od;
			_drawRoadSpeedList.add(rs);
			
			RoadSpeed rs2 = new RoadSpeed();
			rs2.drawRect = new RectF(drawWidth/2 -1 - _style.roadSpeedSize, tmpY, drawWidth/2 -1, cy + itemHeight);
			rs2.dir = _dir - 2;
			rs2.odometer = od;
			_drawRoadSpeedList.add(rs2);
		}
		
		return updated;
	}
	
	/**
	 * Shows a centred loading message directly on the surface and records the surface size, which
	 * onInitial depends on. If the surface cannot be locked, nothing is drawn or recorded.
	 */
	private void onDrawWaiting() {
		Canvas canvas = _holder.lockCanvas();
		if(canvas == null) return;
		_screenSize = new DrawSize(canvas.getWidth(), canvas.getHeight());
		clear(canvas);
		_paint.setTextSize(_style.textSize);
		_paint.setColor(_style.textColor);
		canvas.drawText("畫面載入中...", _screenSize.width / 2, (_screenSize.height + _style.textSize) / 2, _paint);
		_holder.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * Derives camera, row and buffer sizes from _screenSize, then scales the bitmaps to them.
	 * Cameras keep a 146:100 aspect. In portrait, a camera is half the screen width minus two
	 * margins, one strip and 2 pixels: width 1080, margin 10 and strip 60 give 458 by 458*100/146
	 * = 313.
	 */
	private void onInitial() {
		Bitmap srcBmp = null;
		int pinWidth = _style.roadSpeedSize;
		int pinBitmapSize = pinWidth - 4;
		int drawItemHeight, drawItemWidth, cameraHeight, cameraWidth;
		
		
		if(isPortrait) {
			int viewWidth = _screenSize.width / 2 - _style.drawMargin * 2 - _style.roadSpeedSize - 2;
			cameraWidth = viewWidth;
			cameraHeight = viewWidth * 100 / 146;
			drawItemWidth = _screenSize.width;
			drawItemHeight = cameraHeight + _style.textSize + _style.drawMargin * 2;
			double d = (double)_screenSize.height / (double)drawItemHeight;
			// The window holds the rows that fit on screen, rounded up, plus the two-row buffer.
			// The off-screen bitmap is that many rows tall.
			_numOfItemDraw = (int)Math.ceil(d) + NUM_OF_DRAW_ITEM_BUFFER;
			_drawBuffer = Bitmap.createBitmap(_screenSize.width, drawItemHeight * _numOfItemDraw, Bitmap.Config.ARGB_8888);
		}
		else {
			// Landscape measures from half the screen height and stacks rows left to right, each
			// one camera wide plus margins. _cameraSize and _itemSize keep the on-screen
			// orientation, and onCalculateData swaps them back.
			int viewHeight = _screenSize.height / 2 - _style.drawMargin * 2 - _style.roadSpeedSize - 2;
			cameraWidth = viewHeight * 146 / 100;
			cameraHeight = viewHeight;
			drawItemWidth = cameraWidth + _style.drawMargin * 2;
			drawItemHeight = _screenSize.height;
			double d = (double)_screenSize.width / (double)drawItemWidth;
			_numOfItemDraw = (int)Math.ceil(d) + NUM_OF_DRAW_ITEM_BUFFER;
			_drawBuffer = Bitmap.createBitmap(drawItemWidth * _numOfItemDraw, _screenSize.height, Bitmap.Config.ARGB_8888);
		}
		srcBmp = ((BitmapDrawable) _style.arrowUp).getBitmap(); 
		// Copies are taken as mutable ARGB_8888 before scaling. Arrows are sized to the strip
		// width less 4, so they fit with the 2-pixel inset used when drawing.
		srcBmp = srcBmp.copy(Bitmap.Config.ARGB_8888, true);
		if(srcBmp.getWidth() == pinBitmapSize) {
			_arrowBmpUp = srcBmp;
		}
		else {
			_arrowBmpUp = Bitmap.createScaledBitmap(srcBmp, pinBitmapSize, pinBitmapSize, true);
		}
		
		
		srcBmp = ((BitmapDrawable) _style.arrowDown).getBitmap(); 
		srcBmp = srcBmp.copy(Bitmap.Config.ARGB_8888, true);
		if(srcBmp.getWidth() == pinBitmapSize) {
			_arrowBmpDown = srcBmp;
		}
		else {
			_arrowBmpDown = Bitmap.createScaledBitmap(srcBmp, pinBitmapSize, pinBitmapSize, true);
		}
		
		// The spinner, play and favourite icons scale from the camera size: a quarter of the
		// width, a third of the width, and a quarter of the height.
		_waitingBmp = ((BitmapDrawable) _style.srcWaiting).getBitmap();
		_waitingBmp = _waitingBmp.copy(Bitmap.Config.ARGB_8888, true);
		_waitingBmp = Bitmap.createScaledBitmap(_waitingBmp, cameraWidth / 4, cameraWidth / 4, true);
		
		_playBmp = ((BitmapDrawable) _style.srcPlay).getBitmap();
		_playBmp = _playBmp.copy(Bitmap.Config.ARGB_8888, true);
		_playBmp = Bitmap.createScaledBitmap(_playBmp, cameraWidth / 3, cameraWidth / 3, true);
		
		_favoriteBmp = ((BitmapDrawable) _style.srcFavorite).getBitmap();
		_favoriteBmp = _favoriteBmp.copy(Bitmap.Config.ARGB_8888, true);
		_favoriteBmp = Bitmap.createScaledBitmap(_favoriteBmp, cameraHeight / 4, cameraHeight / 4, true);
		
		_cameraSize = new DrawSize(cameraWidth, cameraHeight);
		_itemSize = new DrawSize(drawItemWidth, drawItemHeight);
		StringBuilderUtil.newBuilder("Screen Size --> ").append(_screenSize).toString();
		String cameraSizeText = "Camera Size --> " + _cameraSize;
		String itemSizeText = "Item Size --> " + _itemSize;
	}
	
	/**
	 * Paints the landscape frame into _drawBuffer from rectangles computed in the unrotated
	 * layout. A layout point (x, y) lands on the buffer at (y, height - x), so a rectangle's top
	 * becomes its left edge and height - right becomes its top edge.
	 */
	private void onLandscapeDraw(Bitmap waitingPhoto) {
		int height = _screenSize.height;
		Canvas canvas = new Canvas(_drawBuffer);
		clear(canvas);
		
		_paint.setTextSize(_style.textSize);
		for(RoadSpeed rs : _drawRoadSpeedList) {
			RoadLevelHandle.RoadInfo roadInfo;
			Bitmap arrowBmp;
			int arrowOffset;
			if(_dir == rs.dir) {
				roadInfo = _roadLevelHandle.getUpSpeed(_segment, rs.odometer);
				arrowBmp = _arrowBmpUp;
				// While a speed is known, arrows drift with their direction of travel; otherwise
				// they stay still. Up strips shift by -_arrowOffset and down strips by
				// +_arrowOffset.
				arrowOffset = roadInfo.value > 0 ? -_arrowOffset : 0;
			}
			else {
				roadInfo = _roadLevelHandle.getDownSpeed(_segment, rs.odometer);
				arrowBmp = _arrowBmpDown;
				arrowOffset = roadInfo.value > 0 ? _arrowOffset : 0;
			}
			// Each strip is first rendered upright into its own bitmap: coloured by speed level,
			// with arrows tiled every roadSpeedSize pixels. It is then drawn with the canvas
			// rotated -90 degrees around its landscape position.
			Bitmap bitmap = Bitmap.createBitmap((int)rs.drawRect.width(), (int)rs.drawRect.height(), Bitmap.Config.ARGB_8888);
			Canvas c2 = new Canvas(bitmap);
			_paint.setColor(_roadLevelColors[roadInfo.level]);
			c2.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), _paint);
			for(int i=0;i<bitmap.getHeight(); i += _style.roadSpeedSize) {
				c2.drawBitmap(arrowBmp, 2, i + arrowOffset, _paint);
			}
			canvas.save();
			canvas.rotate(-90, rs.drawRect.top, height - rs.drawRect.left);
			canvas.drawBitmap(bitmap, rs.drawRect.top, height - rs.drawRect.left, _paint);
			canvas.restore();
			_paint.setColor(Color.WHITE);
			String text;
			// With cameras hidden, the label is the one-character direction plus the speed, or
			// "--". Otherwise it is the full direction name and speed with " km/h", or a loading
			// text while no speed is known.
			if(_showCamera == false) {
				text = roadInfo.value > 0 ? _dirSimpleName[rs.dir] + roadInfo.value : "--";
			}
			else {
				text = roadInfo.value > 0 ? StringBuilderUtil.appendRoadSpeed(new StringBuilder(_dirName[rs.dir] + " "), roadInfo.value, " km/h") : "讀取中";
			}
			float xPos = (rs.drawRect.top + rs.drawRect.bottom) / 2;
			float yPos = height - rs.drawRect.left;
			yPos -= (bitmap.getWidth() + _paint.ascent()) / 2;
			canvas.drawText(text, xPos, yPos, _paint);
		}
		
		int playWidthPadding = (_cameraSize.width - _playBmp.getWidth()) / 2;
		int playHeightPadding = (_cameraSize.height - _playBmp.getHeight()) / 2;
		
		_paint.setTextSize(_style.smallTextSize);
		for(Map.Entry<String, RectF> entry : _drawCameraMap.entrySet()) {
			String tag = entry.getKey();
			RectF rectF = entry.getValue();
			_paint.setColor(Color.BLACK);
			Bitmap photo = _cameraHandle.getBitmap(tag);
		    // Without a frame yet, the slot shows the spinner while playback is on and a black box
		    // while it is off. Frames are rescaled to the camera size every time they are drawn.
		    if (photo ==null)
			{
		    	if (_playCamera == true)
		    		canvas.drawBitmap(waitingPhoto, (int) rectF.top, height - (int) rectF.right, _paint);
		    	else
		    		canvas.drawRect((int) rectF.top, height - (int) rectF.right, (int) rectF.bottom, height - (int) rectF.left, _paint);
			}
		    else
		    {
		    	Bitmap newphoto = Bitmap.createScaledBitmap(photo, _cameraSize.width, _cameraSize.height, true);
		    	canvas.drawBitmap(newphoto, (int) rectF.top, height - (int) rectF.right, _paint);
		    }

		    //畫出攝影機播放的小圖
		    if (_playCamera == false)
		    	canvas.drawBitmap(_playBmp, (int) rectF.top + playWidthPadding, height - (int) rectF.right + playHeightPadding, _paint);
			
			// A pressed slot gets a translucent overlay on top of its picture.
			if(_drawTouchDownSet.contains(tag)) {
				_paint.setColor(0x8055A3E5);
				canvas.drawRect((int) rectF.top, height - (int) rectF.right, (int) rectF.bottom, height - (int) rectF.left, _paint);
				_paint.setColor(Color.BLACK);
			}
			
			POI camera = _poiMap.get(tag);
			if(camera == null) continue;
			// Favourites get the star in the slot's top-right corner, inset by 5 pixels.
			if(_favoriteSet.contains(tag)) {
				canvas.drawBitmap(_favoriteBmp, (int) rectF.top + _cameraSize.width - _favoriteBmp.getWidth() - 5, height - (int) rectF.right + 5, _paint);
			}

			
			_paint.setColor(Color.WHITE);
			float xPos = rectF.left + (_cameraSize.width / 2);
			float yPos = rectF.bottom + _style.textSize / 2 + _style.drawMargin;
			canvas.drawText(_dfkm.format((float)camera.odometer / 1000), xPos, yPos, _paint);
		}
		
		_paint.setColor(Color.WHITE);
		int textPadX = _style.interchangeBlockSize / 2;
		int lineHeight;
		// This is measured while the paint still has the small text size from the camera labels.
		// The baseline sits half a small line plus a margin above the bottom edge, and the
		// interchange odometer is drawn on it.
		int textPadY = height - (int) (_paint.descent() - _paint.ascent())/2 - _style.drawMargin;

		_paint.setTextSize(_style.textSize);
		lineHeight = (int) (_paint.descent() - _paint.ascent());
		
		for(Map.Entry<String, RectF> entry : _drawIcMap.entrySet()) {
			String tag = entry.getKey();
			RectF rectF = entry.getValue();
			// Interchange blocks use the pressed drawable while touched. Their bounds swap the
			// axes in the same way as the other rectangles.
			Drawable drawable = _drawTouchDownSet.contains(tag) ? _style.getPressedInterchangeDrawable() : _style.getNormalInterchangeDrawable();
			
			drawable.setBounds((int) rectF.top, (int) rectF.left, (int) rectF.bottom, (int) rectF.right);
			drawable.draw(canvas);
			
			
			POI ic = _poiMap.get(tag);
			if(ic == null) continue;
			// The name is stacked vertically, one character per line, and centred along the screen
			// height. Each step adds lineHeight before drawing, so the first character sits one
			// line below (height - total - line) / 2. Brackets are swapped for their vertical
			// presentation forms.
			int textSizeV = ic.name.length() * lineHeight;
			int ofsy = (height - textSizeV - lineHeight) / 2;

			// Draw the name vertically, one character per line
			for (int i = 0; i < ic.name.length(); i++)
			{
				ofsy += lineHeight;

				String test = ic.name.substring(i, i+1);
				if(test.startsWith("(")) test = "︹";
				else if(test.startsWith(")")) test = "︺";
				canvas.drawText(test, rectF.top + textPadX, ofsy, _paint);
			}

			if(_favoriteSet.contains(tag)) {
				canvas.drawBitmap(
					_favoriteBmp, 
					rectF.top + textPadX - _favoriteBmp.getWidth()/2, 
					textPadY - _style.smallTextSize - _favoriteBmp.getHeight(), _paint);
			}
			Bitmap connectBitmap = _drawIcConnectMap.get(tag);
			if(connectBitmap != null) {
				canvas.drawBitmap(connectBitmap, 
						rectF.top + textPadX - connectBitmap.getWidth()/2, 
						rectF.left + _style.drawMargin,
						_paint);
			}

			_paint.setTextSize(_style.smallTextSize);
			// The interchange odometer is shown in whole units of 1000 at the small size. The
			// normal size is then restored for the next interchange name.
			canvas.drawText(String.valueOf(ic.odometer / 1000), rectF.top + textPadX, textPadY, _paint);

			_paint.setTextSize(_style.textSize);
		}
	}
	
	/**
	 * Paints the portrait frame into _drawBuffer straight from the layout rectangles, in the same
	 * order as landscape: speed strips first, then camera slots, then interchange blocks.
	 */
	private void onPortraitDraw(Bitmap waitingPhoto) {
		int textPadX = _screenSize.width / 2;
		int textPadY;
		Canvas canvas = new Canvas(_drawBuffer);
		clear(canvas);
		
		for(RoadSpeed rs : _drawRoadSpeedList) {
			RoadLevelHandle.RoadInfo roadInfo;
			Bitmap arrowBmp;
			int arrowOffset;
			
			if(_dir == rs.dir) {
				roadInfo = _roadLevelHandle.getUpSpeed(_segment, rs.odometer);
				arrowBmp = _arrowBmpUp;
				arrowOffset = roadInfo.value > 0 ? -_arrowOffset : 0;
			}
			else {
				roadInfo = _roadLevelHandle.getDownSpeed(_segment, rs.odometer);
				arrowBmp = _arrowBmpDown;
				arrowOffset = roadInfo.value > 0 ? _arrowOffset : 0;
			}
			Bitmap bitmap = Bitmap.createBitmap((int) rs.drawRect.width(), (int) rs.drawRect.height(), Bitmap.Config.ARGB_8888);
			Canvas c2 = new Canvas(bitmap);
			_paint.setColor(_roadLevelColors[roadInfo.level]);
			c2.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), _paint);
			for(int i=0;i<bitmap.getHeight(); i += _style.roadSpeedSize) {
				c2.drawBitmap(arrowBmp, 2, i + arrowOffset, _paint);
			}
			canvas.drawBitmap(bitmap, rs.drawRect.left, rs.drawRect.top, _paint);
			
			// Labels are centred on the strip. With cameras hidden, they show the direction
			// character above the speed, or "--" when no speed is known.
			textPadX = (int) (rs.drawRect.left + rs.drawRect.right) / 2;
			_paint.setColor(Color.WHITE);
			_paint.setTextSize(_style.textSize);
			int lineHeight = (int) (_paint.descent() - _paint.ascent());
			
			if(_showCamera == false) {
				if(roadInfo.value > 0) {
					textPadY = (int) (rs.drawRect.top + (rs.drawRect.height() - _paint.descent()) / 2);
					String text = _dirSimpleName[rs.dir];
					canvas.drawText(text, textPadX, textPadY, _paint);
					text = String.valueOf(roadInfo.value);
					canvas.drawText(text, textPadX, textPadY + lineHeight, _paint);
				}
				else {
					textPadY = (int) (rs.drawRect.top + (rs.drawRect.height() - _paint.ascent()) / 2);
					canvas.drawText("--", textPadX, textPadY, _paint);
				}
			}
			else {
				if(roadInfo.value > 0) {
					// The full label stacks each character of the two-character direction name,
					// then the speed, then a "km/h" line, centred as a four-line block. The unit
					// shrinks to a third of the strip width so it fits across. The loading text is
					// centred as a three-line block.
					int textBlockHeight = (int) ((lineHeight * 4) - _paint.descent());
					textPadY = (int) (rs.drawRect.top + (rs.drawRect.height() - _paint.descent()) / 2 - (textBlockHeight / 2));
					String text = _dirName[rs.dir];
					for(int i = 0; i < text.length(); i++) {
						String t = text.substring(i, i + 1);
						textPadY += lineHeight;
						canvas.drawText(t, textPadX, textPadY, _paint);
					}
					
					textPadY += lineHeight;
					text = String.valueOf(roadInfo.value);
					canvas.drawText(text, textPadX, textPadY, _paint);
					
					_paint.setTextSize(rs.drawRect.width() / 3);
					textPadY += lineHeight;
					canvas.drawText("km/h", textPadX, textPadY, _paint);
				}
				else {
					int textBlockHeight = (int) ((lineHeight * 3) - _paint.descent());
					textPadY = (int) (rs.drawRect.top + (rs.drawRect.height() - _paint.descent()) / 2 - (textBlockHeight / 2));
					String text = "讀取中";
					for(int i = 0; i < text.length(); i++) {
						String t = text.substring(i, i + 1);
						textPadY += lineHeight;
						canvas.drawText(t, textPadX, textPadY, _paint);
					}
				}
			}
		}
		
		
		_paint.setTextSize(_style.textSize);
		_paint.setColor(Color.BLACK);
		
		// These offsets centre the play icon over a camera slot.
		int playWidthPadding = (_cameraSize.width - _playBmp.getWidth()) / 2;
		int playHeightPadding = (_cameraSize.height - _playBmp.getHeight()) / 2;
		for(Map.Entry<String, RectF> entry : _drawCameraMap.entrySet()) {
			String tag = entry.getKey();
			RectF rectF = entry.getValue();
			Bitmap photo = _cameraHandle.getBitmap(tag);
			if(photo==null) {
				if (_playCamera == true)
					canvas.drawBitmap(waitingPhoto, (int) rectF.left, (int) rectF.top, _paint);
				else
					canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, _paint);
			} else{
				Bitmap newphoto = Bitmap.createScaledBitmap(photo, _cameraSize.width, _cameraSize.height, true);
				canvas.drawBitmap(newphoto, (int) rectF.left, (int) rectF.top, _paint);
			} 

		    //畫出攝影機播放的小圖
		    if (_playCamera == false)
		    	canvas.drawBitmap(_playBmp, (int) rectF.left + playWidthPadding, (int) rectF.top + playHeightPadding, _paint);
			
			POI camera = _poiMap.get(tag);
			if(camera == null) continue;
			_paint.setColor(Color.WHITE);
			float xPos = rectF.left + (_cameraSize.width / 2);
			float yPos = rectF.bottom + _style.textSize / 2 + _style.drawMargin;
			canvas.drawText(_dfkm.format((float)camera.odometer / 1000), xPos, yPos, _paint);
		}
		
		// Here textPadY holds the horizontal centre of the screen, and textPadX the offset down to
		// the block's middle line. The name sits on that line and the odometer one text size below
		// it.
		textPadX = _style.interchangeBlockSize / 2;
		textPadY = _screenSize.width / 2;
		_paint.setColor(Color.WHITE);
		for(Map.Entry<String, RectF> entry : _drawIcMap.entrySet()) {
			String tag = entry.getKey();
			RectF rectF = entry.getValue();
			Drawable drawable = _drawTouchDownSet.contains(tag) ? _style.getPressedInterchangeDrawable() : _style.getNormalInterchangeDrawable();
			
			drawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
			drawable.draw(canvas);
			
			POI ic = _poiMap.get(tag);
			if(ic == null) continue;
			canvas.drawText(ic.name, textPadY, rectF.top + textPadX, _paint);
			// Favourite interchanges get the star at the block's left margin, vertically centred
			// on the name line.
			if(_favoriteSet.contains(tag)) {
				canvas.drawBitmap(_favoriteBmp, rectF.left + _style.drawMargin, rectF.top + textPadX - _favoriteBmp.getHeight()/2, _paint);
			}
			Bitmap connectBitmap = _drawIcConnectMap.get(tag);
			if(connectBitmap != null) {
				canvas.drawBitmap(connectBitmap, 
						rectF.right - (connectBitmap.getWidth() + _style.interchangeBlockSize) / 2, 
						rectF.top + textPadX - connectBitmap.getHeight()/2, 
						_paint);
			}
			String odometerText = _dfkm.format((float)ic.odometer / 1000);
			canvas.drawText(odometerText, textPadY, rectF.top + textPadX + _style.textSize, _paint);
		}
	}
	
	/**
	 * Moves the window so the row for tag comes first, or to the top when the tag is null or not
	 * in the list. Near the end, the window is backed up to finish on the last row, and if the
	 * target then falls below the screen the offset is lifted by the excess. With 20 rows, 7 in
	 * the window, target 18 and 200-pixel rows on a 1000-pixel screen, this gives position 13 and
	 * offset 1000 - 6*200 = -200.
	 */
	private void showPositionWithTag(String tag) {
		Integer newPos = _drawItemsPosMap.get(tag);
		_scrollOffset = 0;
		if(newPos == null) {
			_itemPosition = 0;
		}
		else {
			_itemPosition = newPos;
			if(_drawItems.size() - _itemPosition < _numOfItemDraw) {
				if((_itemPosition = _drawItems.size() - _numOfItemDraw) < 0) _itemPosition = 0;
				int iAddHeight = (newPos - _itemPosition + 1) * (isPortrait ? _itemSize.height : _itemSize.width);
				int iShowHeight = isPortrait ? _screenSize.height : _screenSize.width;
				if(iShowHeight < iAddHeight) _scrollOffset = iShowHeight - iAddHeight;
			}
		}
		StringBuilderUtil.newBuilderWithTag("Camera showPositionWithTag:", tag, " size:").append(_drawItems.size()).append(" _itemPosition:").append(_itemPosition).append(" pos:").append(newPos).toString();
		onCalculateData(0);
	}

	public QTinfoCameraDrawThread(Context context, SurfaceHolder holder, DrawStyle style) {
		_context = context;
		_holder = holder;
		_style = style;
		
		// Orientation is read once here and fixed for the thread's lifetime.
		isPortrait =  context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		
		_paint.setTextSize(_style.textSize);
		_paint.setAntiAlias(true);
		// With centre alignment, every drawText x in the draw methods is a horizontal centre.
		_paint.setTextAlign(Paint.Align.CENTER);
		_paint.setStyle(Paint.Style.FILL);
		_paint.setStrokeJoin(Paint.Join.ROUND);
		_paint.setStrokeCap(Paint.Cap.ROUND);
		
		// onDrawWaiting has to run before onInitial, because it is where _screenSize gets set.
		updateFavorite();
		onDrawWaiting();
		onInitial();
	}
	
	/**
	 * Clearing the flag ends the loop after the current frame. The interrupt wakes a pending
	 * sleep, which leaves run through the InterruptedException handler.
	 */
	public void finish() {
		_run = false;
		interrupt();
	}
	
	public int getPosition() {
		return _itemPosition;
	}
	
	/**
	 * Returns the tag of the first row at or past the top of the screen. Whole rows hidden by a
	 * negative offset are skipped (offset -450 with 200-pixel rows skips 2). Rows are then scanned
	 * for an interchange, left camera or right camera tag, in that order.
	 */
	public String getPositionTag() {
		if(_isReady == false) return null;
		int i = _itemPosition;
		if(_scrollOffset < 0) {
			i += Math.abs(_scrollOffset) / _itemSize.height;
		}
		while(i < _drawItems.size()) {
			DrawItem item = _drawItems.get(i++);
			if(item.interchange != null) return item.interchange.tag;
			if(item.leftCamera != null) return item.leftCamera.tag;
			if(item.rightCamera != null) return item.rightCamera.tag;
		}
		return null;
	}
	
	public int getScrollOffset() {
		return _scrollOffset;
	}
	
	public int getSegment() {
		return _segment;
	}
	
	/**
	 * Runs on the UI thread. The shared collections are only touched inside synchronized(this),
	 * the same lock the render loop holds while drawing.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(_velocityTracker == null) _velocityTracker = VelocityTracker.obtain();
		_velocityTracker.addMovement(event);
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch(event.getAction()) {
		// Stores the anchor for drag deltas, stops any fling, and converts the touch to layout
		// coordinates before hit-testing the current rectangles.
		case MotionEvent.ACTION_DOWN:
			_velocityTracker.clear();
			_velocity = 0;
			_actionDown.x = x;
			_actionDown.y = y;
			
			if(isPortrait == true){
				y = y - _bmpOffset;
			}
			else{
				// The landscape buffer is drawn rotated, so map the touch point back into buffer coordinates
				int rotatedX = _screenSize.height - y;
				y = x - _bmpOffset;
				x = rotatedX;
			}
			
			synchronized (this) {
				_drawTouchDownSet.clear();
				for(Map.Entry<String, RectF> entry : _drawCameraMap.entrySet()) {
					String tag = entry.getKey();
					RectF rectF = entry.getValue();
					if(rectF.contains(x, y)) {
						_drawTouchDownSet.add(tag);
					}
				}
				for(Map.Entry<String, RectF> entry : _drawIcMap.entrySet()) {
					String tag = entry.getKey();
					RectF rectF = entry.getValue();
					if(rectF.contains(x, y)) {
						_drawTouchDownSet.add(tag);
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Velocity is measured per 1000/30 = 33 ms and becomes the fling that the render loop
			// decays. The drag so far is folded into _scrollOffset.
			_velocityTracker.computeCurrentVelocity(1000/30);
			if(isPortrait) _velocity = (int) _velocityTracker.getYVelocity();
			else _velocity = (int) _velocityTracker.getXVelocity();
			_velocityTracker.recycle();
			_velocityTracker = null;
			_scrollOffset += _moveRange;
			_moveRange = 0;
			synchronized (this) {
				// Only a touch that never moved still has tags here, because every ACTION_MOVE
				// clears the set. Each tag is reported with its POI from _poiMap.
				for(String tag : _drawTouchDownSet) {
					if(_listener != null) _listener.onSelected(_poiMap.get(tag));
				}
				_drawTouchDownSet.clear();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag is measured from the anchor. When onCalculateData rebased the layout, it
			// already folded the delta into _scrollOffset, so the anchor moves to the current
			// point and the delta restarts at zero.
			int dx = x - _actionDown.x;
			int dy = y - _actionDown.y;
			if(isPortrait) _moveRange = dy;
			else _moveRange = dx;
			synchronized (this) {
				_drawTouchDownSet.clear();
				if(onCalculateData(_moveRange)) {
					_actionDown.x = x;
					_actionDown.y = y;
					_moveRange = 0;
				}
			}
			break;
		}
		return true;
	}
	
	/**
	 * Before run is ready, only the flag is stored. Turning playback on recalculates the layout so
	 * the camera handle receives the visible cameras; turning it off drops all camera connections.
	 */
	public void playCamera(boolean playcamera){
		synchronized (this) {
			_playCamera = playcamera;
			if(_isReady == false) return;
			
			if(_playCamera == true)
				onCalculateData(0);
			else
				_cameraHandle.clearAllConnection();
		}
	}
	
	@Override
	public void run() {
		_run = true;
		// Arrow speed in pixels per frame grows with screen height: a height of 1920 gives
		// 1920/600 + 1 = 4.
		int waitingSpeed = (_screenSize.height / 600) + 1;
		// The first build and layout run on this thread under the lock, and only then is _isReady
		// set.
		synchronized (this) {
			onBuildData();
			onCalculateData(0);
		}
		_isReady = true;
		try {
			while(_run) {
				long nStartTime = System.currentTimeMillis();
				_waitingClock += 10;
				_arrowOffset = _arrowOffset % 360;

				// A fresh placeholder bitmap is drawn each frame: black, with the spinner icon
				// rotated by _waitingClock around its centre.
				Bitmap waitingPhoto = Bitmap.createBitmap(_cameraSize.width, _cameraSize.height, Bitmap.Config.ARGB_8888);
				Canvas waitingCanvas = new Canvas(waitingPhoto);
				_paint.setColor(Color.BLACK);
				waitingCanvas.drawRect(0, 0, _cameraSize.width, _cameraSize.height, _paint);
				waitingCanvas.save();
				waitingCanvas.rotate(_waitingClock, _cameraSize.width / 2, _cameraSize.height / 2);
				waitingCanvas.drawBitmap(_waitingBmp, (_cameraSize.width - _waitingBmp.getWidth()) / 2, (_cameraSize.height - _waitingBmp.getHeight()) / 2, _paint);
				waitingCanvas.restore();

				Canvas canvas = _holder.lockCanvas();
				// If the surface cannot be locked, the frame is skipped and the loop retries
				// without sleeping.
				if(canvas == null) continue;
				synchronized (this) {
					// A fling slows by 5 each frame until it reaches zero, and each step scrolls
					// by the current velocity. When the layout did not rebase, the step is added
					// to _scrollOffset here.
					if(_velocity != 0) {
						if(_velocity > 0) {
							if((_velocity -= 5) < 0) _velocity = 0;
						}
						else {
							if((_velocity += 5) > 0) _velocity = 0;
						}
						if(onCalculateData(_moveRange = _velocity) == false) {
							_scrollOffset += _moveRange;
						}
						_moveRange = 0;
					}
					if(isPortrait) {
						onPortraitDraw(waitingPhoto);
						// The buffer is drawn shifted along the scroll axis by _bmpOffset.
						canvas.drawBitmap(_drawBuffer, 0, _bmpOffset, _paint);
					}
					else {
						onLandscapeDraw(waitingPhoto); 
						canvas.drawBitmap(_drawBuffer, _bmpOffset, 0, _paint);
					}
				}
				_holder.unlockCanvasAndPost(canvas);
				_arrowOffset += waitingSpeed;
				// Wrapping at the strip size keeps the arrow pattern continuous, since the arrows
				// repeat every roadSpeedSize pixels.
				_arrowOffset = _arrowOffset % _style.roadSpeedSize;
				long nEndTime = System.currentTimeMillis();
				long nDiffTime = nEndTime - nStartTime;
				// Sleeps out the rest of a 40 ms frame, which caps the loop at 25 frames per
				// second.
				if(nDiffTime < (1000 / 25)) Thread.sleep(1000 / 25 - nDiffTime);
			}
		} catch(InterruptedException e) {
			e.getMessage();
		}
	}
	
	/**
	 * run lays out cameras through this handle while playback is on, so it is needed before start.
	 */
	public void setHttpURLCameraHandle(HttpURLCameraHandle cameraHandle) {
		_cameraHandle = cameraHandle;
	}

	public void setOdometerend(int odometerend) {
		_odometerend = odometerend;
	}

	public void setOdometerstart(int odometerstart) {
		_odometerstart = odometerstart;
	}

	public void setOnClickListener(QTinfoCameraView.OnSurveillanceCameraClickListener listener) {
		_listener = listener;
	}

	/**
	 * Takes effect at the next onCalculateData, which clamps it to the list.
	 */
	public void setPosition(int position) {
		_itemPosition = position;
	}
	
	/**
	 * Looks the tag up in the database and switches to its segment. A camera tag turns cameras on
	 * so its row exists. The odometer range is kept, so a tag outside it is not in the rebuilt
	 * list and the view goes to the top.
	 */
	public void setPositionTag(String tag) {
		if(tag == null) return;
		FMDB fmdb = new FMDB(_context);
		POI poi = fmdb.getPOIWithTag(tag);
		String logText = "setPositionTag:" + poi;
		if(poi == null) return;
		synchronized (this) {
			if(poi.type == 1) _showCamera = true;
			_segment = poi.segment;
			onBuildData();
			showPositionWithTag(tag);
		}
	}

	public void setQTinfo(boolean isQtinfo) {
		this.isQtinfo = isQtinfo;
	}

	/**
	 * Supplies the speeds for the strips. Every frame queries it, so it is needed before start.
	 */
	public void setRoadLevelHandle(RoadLevelHandle roadLevelHandle) {
		_roadLevelHandle = roadLevelHandle;
	}

	public void setScrollOffset(int scrollOffset) {
		_scrollOffset = scrollOffset;
	}
	
	/**
	 * Zero and the current segment are ignored. Before the first layout, only the value is stored
	 * for run to use; afterwards, the list restarts at the top with all camera connections
	 * dropped.
	 */
	public void setSegment(int segment) {
		if(segment == 0) return;
		if(_segment == segment) return;
		_segment = segment;
		synchronized (this) {
			if(_isReady == false) return;
			_itemPosition = 0;
			_velocity = 0;
			_scrollOffset = 0;
			_cameraHandle.clearAllConnection();
			onBuildData();
			onCalculateData(0);
		}
	}
	
	/**
	 * Stores the flag, and once running, rebuilds the rows with or without cameras. Because camera
	 * rows shift the indices, it keeps the view on the first interchange at or after the current
	 * position, or returns to the top if there is none.
	 */
	public void showCamera(boolean showCamera) {
		synchronized (this) {
			_showCamera = showCamera;
			if(_run == false) return;
			String oTag = null, oName = null;
			if(_isReady) {
				_velocity = 0;
				_cameraHandle.clearAllConnection();
				for(int i = _itemPosition; i < _drawItems.size(); i++) {
					DrawItem item = _drawItems.get(i);
					if(item.interchange != null) {
						oTag = item.interchange.tag;
						oName = item.interchange.name;
						break;
					}
				}
			}
			onBuildData();
			showPositionWithTag(oTag);
		}
	}
	
	/**
	 * Reloads the favourite tags. The draw methods read this set every frame to place the star
	 * icons.
	 */
	public void updateFavorite() {
		synchronized (this) {
			_favoriteSet = new FavoriteDatabase(_context).getAllTags();
		}
	}


	//設定參數
	
	public void setPositionTag(String tag, int odometerstart, int odometerend) {

		// Works like the one-argument form, but also replaces the odometer range before
		// rebuilding, so the rows are limited to that range.
		if(tag == null) return;
		FMDB fmdb = new FMDB(_context);
		POI poi = fmdb.getPOIWithTag(tag);
		String logText = "setPositionTag:" + poi;
		if(poi == null) return;
		synchronized (this) {
			if(poi.type == 1) _showCamera = true;
			_segment = poi.segment;
			_odometerstart = odometerstart;
			_odometerend = odometerend;
			onBuildData();
			showPositionWithTag(tag);
		}
	}

}
