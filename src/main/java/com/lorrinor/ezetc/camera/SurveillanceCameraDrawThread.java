/*
 * Renders a scrolling strip of highway interchanges and camera snapshots for one road segment onto
 * a SurfaceHolder, on its own thread, running vertically in portrait and horizontally in
 * landscape. The constructor draws a loading screen, measures the surface and sizes every bitmap.
 * run() then builds the item list from FMDB and loops at up to 25 frames per second: it decays
 * fling velocity, lays out rectangles with onCalculateData, paints them into an off-screen buffer
 * and copies that buffer to the surface shifted by _bmpOffset. UI-thread calls such as
 * onTouchEvent, setSegment, showCamera and setPositionTag change the shared item list, offsets and
 * rectangle maps inside synchronized(this), the same lock the render loop holds while drawing. The
 * surface must be available at construction, and the camera and road-level handles must be set
 * before start(), because the first layout and frame already use them.
 */
package com.lorrinor.ezetc.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.VelocityTracker;

import app.data.FavoriteDatabase;
import app.etc.sync.RouteIconTable;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SurveillanceCameraDrawThread extends Thread
{
  // --------------------------------------------------------------------------------------------
  // -  Private Variable
  // --------------------------------------------------------------------------------------------
  public class RoadSpeed
  {
    // Variable
    public                     int    dir;
    /**
     * Road position the speed is looked up for: the midpoint of two item odometers, multiplied
     * back by 100 into the POI's own units.
     */
    public                     int    odometer;
    /**
     * Block rectangle in the layout frame built by onCalculateData, where x runs across the road
     * and y along the scroll direction; landscape drawing rotates it onto the screen.
     */
    public                     RectF  drawRect;

    // Constructor
    {
      // -1 marks a direction that was never assigned; every block created in onCalculateData gets
      // _dir or _dir - 2.
      dir             = -1;
      odometer        = 0;
    }

    /**
     * Private, so blocks are only created by the enclosing thread.
     */
    private RoadSpeed()
    {
    }

    @Override
    public String toString()
    {
      // Debug text: odometer, direction index and rectangle.
      return odometer + " " + dir + " Rect:" + drawRect;
    }
  }
  /**
   * Indexed by RoadSpeed.dir, so both _dir and _dir - 2 must fall in 0..3; with _dir 3 the
   * right-hand block reads 北上 and the left-hand one 南下.
   */
  private static        String              _dirName[]       = {"東向", "南下", "西向", "北上"};
  /**
   * Single-character forms, used when cameras are hidden and a block carries only a letter and a
   * number.
   */
  private static        String              _dirSimpleName[] = {"東", "南", "西", "北"};
  /**
   * Extra items kept in _drawBuffer beyond those that fill the screen, so a drag of about two item
   * lengths can be shown before onCalculateData must shift _itemPosition.
   */
  private static final int                  NUM_OF_DRAW_ITEM_BUFFER = 2;
  private static final int                  CAMERA_SIZE_WIDTH       = 352;
  private static final int                  CAMERA_SIZE_HEIGHT      = 240;
  /**
   * Segment shown until setSegment or setPositionTag picks another; setSegment ignores 0, so 0
   * cannot clear it.
   */
  public  static final int                  DEFAULT_SEGMENT         = 10100;

  private        Context                   _context          = null;
  private        SurfaceHolder             _holder           = null;
  /**
   * Cleared by finish(); the render loop checks it once per frame, and showCamera only rebuilds
   * while it is true.
   */
  private        boolean                   _run              = false;
  /**
   * Set once run() has built the first item list; playCamera, setSegment and getPositionTag return
   * early while it is false.
   */
  private        boolean                   _isReady          = false;
  private        DrawStyle                 _style            = null;
  private        Paint                     _paint            = new Paint();
  /**
   * Items in road order, each holding an interchange, one or two cameras, or nothing (a spacer);
   * replaced wholesale by onBuildData.
   */
  private        ArrayList<DrawItem>       _drawItems        = null;
  /**
   * POI tag to index in _drawItems, used by showPositionWithTag to bring a tag into view.
   */
  private        HashMap<String, Integer>  _drawItemsPosMap  = null;
  /**
   * POI tag to POI, used to label drawn rectangles and to pass the tapped POI to the click
   * listener.
   */
  private        HashMap<String, POI>      _poiMap           = null;
  /**
   * Off-screen strip holding _numOfItemDraw items, repainted each frame and copied to the surface
   * shifted by _bmpOffset.
   */
  private        Bitmap                    _drawBuffer       = null;
  private        Bitmap                    _arrowBmpUp       = null;
  private        Bitmap                    _arrowBmpDown     = null;
  private        Bitmap                    _waitingBmp       = null;
  private        Bitmap                    _playBmp          = null;
  private        Bitmap                    _favoriteBmp      = null;
  private        Bitmap                    _favoriteBmp2     = null;
  /**
   * Phase of the moving speed arrows, advanced each frame and wrapped at _style.roadSpeedSize, the
   * spacing between repeated arrows, so the motion loops without a jump.
   */
  private        int                       _arrowOffset      = 0;
  /**
   * Rotation in degrees of the loading spinner, increased by 10 per frame.
   */
  private        int                       _waitingClock     = 0;
  private        boolean                   _showCamera       = true;
  private        boolean                   _playCamera       = true;
    private        boolean                   isFavoriteEditing = false;
    private        RoadLevelHandle           _roadLevelHandle  = null;
    private        boolean isPortrait=true;
    private boolean isQtinfo=false;
    /**
     * Written by setOdometerstart, setOdometerend and the three-argument setPositionTag.
     */
    private int _odometerstart=0, _odometerend=0;

  // Variable for data
  private        int                       _segment          = DEFAULT_SEGMENT;   // Current show segment
  private        int                       _dir              = 0;                 // Road Lanes

  // Variable for Draw Data
  private        int                       _strIc            = 0;
  private        int                       _endIc            = 0;
  /**
   * Items that fit in _drawBuffer: the screen length in items, rounded up, plus
   * NUM_OF_DRAW_ITEM_BUFFER.
   */
  private        int                       _numOfItemDraw    = 0;                  // Number of draw item
  private        int                       _itemPosition     = 0;                  // _items[_itemPosition] shows upper of the screen
  private        int                       _bmpOffset        = 0;                  // Offset of _drawBuffer to shift before draw to the screen
  /**
   * Fling speed in pixels per 33 ms from the velocity tracker; the render loop moves the strip by
   * it each frame and brings it 5 closer to zero each time.
   */
  private        int                       _velocity         = 0;
  private        DrawSize                  _screenSize       = null;
  private        DrawSize                  _cameraSize       = null;
  private        DrawSize                  _itemSize         = null;
  /**
   * Formats a kilometre value to one decimal with a KM suffix; 12345 / 1000.0 gives "12.3 KM".
   */
  private        DecimalFormat             _dfkm             = new DecimalFormat("0.0 KM");

  // Draw Data Variable
  private        HashMap<String, Bitmap>   _drawIcConnectMap  = new HashMap<>();    // TagName : Bitmap
  /**
   * Interchange tag to its block in the layout frame, rebuilt by onCalculateData for the buffered
   * items only; also the hit-test source for touches.
   */
  private        HashMap<String, RectF>    _drawIcMap         = new HashMap<>();
  /**
   * Camera tag to its tile rectangle, built and used like _drawIcMap.
   */
  private        HashMap<String, RectF>    _drawCameraMap     = new HashMap<>();
  /**
   * Tags of rectangles under the current finger-down; a drag past the slop clears it, so only a
   * tap that did not drag reports a selection on release.
   */
  private        Set<String>               _drawTouchDownSet  = new HashSet<>();
  /**
   * Speed blocks to paint, two per stretch of road (one per direction) between consecutive visible
   * interchanges, plus one pair up to the last visible camera.
   */
  private        ArrayList<RoadSpeed>      _drawRoadSpeedList = new ArrayList<>();
  /**
   * Committed scroll position in pixels relative to the start of item _itemPosition;
   * onCalculateData folds positive values back into _itemPosition, and _bmpOffset adds any
   * uncommitted drag on top of it.
   */
  private        int                       _scrollOffset      = 0;

  // Favorite Data
  private        Set<String>               _favoriteSet      = null;

  // Screen Control Variable
  private        SurveillanceCameraView.OnSurveillanceCameraClickListener _listener = null;

  // HttpURLCameraHandle
  private        HttpURLCameraHandle       _cameraHandle     = null;

  // Road Info Colors
  private        int[]                    _roadLevelColors   = {0xFF555555, 0xFF8CC31E, 0xFFDAD928, 0xFFFFA915, 0xFFD53301};

  // Control Pan Event
  private        VelocityTracker           _velocityTracker  = null;
  /**
   * Anchor of the current drag; it moves to the latest finger position whenever a drag step makes
   * onCalculateData re-lay the strip, so _moveRange stays relative to the new layout.
   */
  private        Point                     _actionDown       = new Point();
  /**
   * Drag distance along the scroll axis not yet folded into _scrollOffset; it is added on release.
   */
  private        int                       _moveRange        = 0;

  // --------------------------------------------------------------------------------------------
  // -  Function
  // --------------------------------------------------------------------------------------------
  /*
   * Constructor
   * @param context  This context
   * @param holder   Surface holder
   * @param style    Style used to draw camera
   */
  public SurveillanceCameraDrawThread(Context context, SurfaceHolder holder, DrawStyle style)
  {
    // Initial
    _context  = context;
    _holder   = holder;
    _style    = style;
      // Orientation is read only here; layout, touch mapping and drawing all follow this flag, so
      // a later orientation change is not picked up by this instance.
      isPortrait=(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT);

    // Initial Control Parameter
    _paint.setTextSize(_style.textSize);
    _paint.setTypeface(Typeface.DEFAULT_BOLD);
    _paint.setAntiAlias(true);
    // Centre alignment lets every drawText call pass the horizontal centre of its label.
    _paint.setTextAlign(Paint.Align.CENTER);
    _paint.setStyle(Paint.Style.FILL);
    _paint.setStrokeJoin(Paint.Join.ROUND);
    _paint.setStrokeCap(Paint.Cap.ROUND);

    // Update Favorite Set
    updateFavorite();

    // Must run before onInitial: it locks the canvas once and records _screenSize, from which
    // onInitial derives every size. If the surface cannot be locked yet, _screenSize stays null
    // and onInitial throws a NullPointerException.
    onDrawWaiting();
    onInitial();
  }

  /*
   * Clear screen buffer or draw background
   * @param canvas Draw buffer canvas
   */
  private void clear(Canvas canvas)
  {
    int screenWidth  = canvas.getWidth();
    int screenHeight = canvas.getHeight();

    // A style background is stretched over the whole canvas; without one, a flat light grey is
    // painted.
    Drawable background = _style.background;

    if(background != null)
    {
      background.setBounds(0, 0, screenWidth, screenHeight);
      background.draw(canvas);
    }
    else
    {
      _paint.setColor(0xFFCCCCCC);
      canvas.drawRect(0, 0, screenWidth, screenHeight, _paint);
    }
  }

  /**
   * Build data from database
   */
  private void onBuildData()
  {
    // Get segment data from FMDB
    _dir              = RouteIconTable.getRouteLanes(_segment);
    // The query takes _showCamera, so changing camera mode means calling this method again, as
    // showCamera does.
    FMDB fmdb         = new FMDB(_context);
    ArrayList<POI> list = fmdb.getPOIWithSegment(_segment, _showCamera);

    // Clear old object
    _drawItems        = new ArrayList<>();
    _drawItemsPosMap  = new HashMap<>();
    _poiMap           = new HashMap<>();

    // Find camera in front and back of interchange
    POI pPOI       = null;
    // Counts cameras met since the previous interchange pPOI, so a stretch with no camera between
    // two interchanges can be detected.
    int camCounter = 0;
    for(int k=0, size=list.size(); k<size; k++)
    {
      POI curPOI = list.get(k);

      // The index recorded is the current end of _drawItems, taken before anything is appended for
      // this POI.
      _poiMap.put(curPOI.tag, curPOI);
      _drawItemsPosMap.put(curPOI.tag, _drawItems.size());

      DrawItem item = new DrawItem();
      // Odometer in hundreds of the POI's units, so cameras at 12345 and 12399 both become 123 and
      // can share one item.
      item.odometer = curPOI.odometer / 100;

      // Build
      switch(curPOI.type)
      {
        case 0:
          // Put interchange
          item.interchange = curPOI;

          // When two interchanges have no camera between them and cameras are shown, an empty
          // spacer at their mean odometer is appended ahead of the second; 10000 and 12000 give a
          // spacer with odometer 110, so the two interchange blocks are one item apart.
          if(pPOI != null && camCounter == 0 && _showCamera)
          {
            // Put virtual camera
            DrawItem virtualItem = new DrawItem();
            virtualItem.odometer = (pPOI.odometer + curPOI.odometer) / 2 / 100;

            _drawItems.add(virtualItem);
          }

          camCounter = 0;
          pPOI       = curPOI;
          break;

        case 1:
          // Find Camera
          camCounter++;
          // A camera whose direction equals the segment's lane direction _dir goes on the
          // right-hand side of the strip; any other direction goes on the left.
          if(curPOI.dir == _dir)
          {
            item.rightCamera = curPOI;
          }
          else
          {
            item.leftCamera = curPOI;
          }

          // For the final POI the item is appended here and the method returns, so the append
          // after the switch is not reached for it.
          if(k + 1 == size)
          {
            // Last item of list
            _drawItems.add(item);
            return;
          }

          // Check next element has another camera
          POI nPOI = list.get(k + 1);
          // A following camera in the same hundred-unit bucket joins this item if its side is
          // still free, and k++ skips it in the outer loop. A camera for an already-occupied side
          // stays in the list and gets its own item on the next pass.
          if(nPOI.type == 1 && item.odometer == nPOI.odometer / 100)
          {
            if(nPOI.dir == _dir)
            {
              if(item.rightCamera == null)
              {
                item.rightCamera = nPOI;

                _poiMap.put(nPOI.tag, nPOI);
                _drawItemsPosMap.put(nPOI.tag, _drawItems.size());

                // Pop the element from list
                k++;
              }
            }
            else
            {
              if(item.leftCamera == null)
              {
                item.leftCamera = nPOI;

                _poiMap.put(nPOI.tag, nPOI);
                _drawItemsPosMap.put(nPOI.tag, _drawItems.size());

                // Pop the element from list
                k++;
              }
            }
          }
          break;

        // Other POI types still fall through to the append below, giving an empty item at their
        // odometer.
        default:
          break;
      }

      // Put item into array list
      _drawItems.add(item);
    }
  }

  /**
   * Calculate data we need to draw
   * @param offset    Offset of pan this time
   * @return          Is there any data changed
   */
  private boolean onCalculateData(int offset)
  {
    // Get information, widths run along the scroll direction and heights across it
    int screenWidth   = _screenSize.width;
    int screenHeight  = _screenSize.height;
    int itemHeight    = _itemSize.height;
    int cameraWidth   = _cameraSize.width;
    int cameraHeight  = _cameraSize.height;
      // Landscape takes the along-scroll item length from _itemSize.width. Portrait swaps the
      // screen and camera dimensions, so in both cases screenWidth is the scroll length,
      // screenHeight the cross width, cameraWidth the tile's along-scroll size and cameraHeight
      // its cross size.
      if(!isPortrait){
        itemHeight=_itemSize.width;
      }else{
        int tmpW = screenWidth;
        screenWidth=screenHeight;
        screenHeight=tmpW;
        tmpW=cameraWidth;
        cameraWidth=cameraHeight;
        cameraHeight=tmpW;
      }
    int numOfItem     = _drawItems.size();
    boolean isChange  = false;

    // Update offset to scroll offset
    _bmpOffset = offset + _scrollOffset;

    // Check _itemPosition is otu of size of draw item
    _itemPosition = _itemPosition >= numOfItem ? numOfItem - 1 : _itemPosition;

    // A positive offset means the strip was pulled past the start of item _itemPosition.
    if(_bmpOffset > 0)
    {
      // Move down, check is there any item to draw
      int num = (int)Math.ceil((double) _bmpOffset / (double) itemHeight);
      // Steps back by enough whole items to make the offset zero or negative again; itemHeight 200
      // and offset 250 give num 2 and a new offset of 250 - 400 = -150.
      _itemPosition -= num;
      if(_itemPosition < 0)
      {
        // Already at the first item: the scroll stops and the strip is pinned to the start.
        _itemPosition = 0;
        _bmpOffset    = 0;
        _scrollOffset = 0;
        _velocity     = 0;
      }
      else
      {
        _scrollOffset = _bmpOffset -= num * itemHeight;
      }

      isChange = true;
    }
    else if(_drawItems.size() < _numOfItemDraw - NUM_OF_DRAW_ITEM_BUFFER)
    {
      // Small then display
      _itemPosition = 0;
      // Fewer items than fill the screen (the -2 removes the buffer items from the count), so
      // nothing can scroll and everything is pinned at the start.
      _scrollOffset = 0;
      _velocity     = 0;
      _bmpOffset    = 0;
      isChange      = true;
    }
    else if(_drawItems.size() < _numOfItemDraw)
    {
      // Small then draw buffer but bigger then display
      int shift = screenWidth - _drawItems.size() * itemHeight;
      // shift is the offset at which the last item's far edge meets the screen end. Offsets at or
      // above it are kept; lower ones are clamped to it. With a 1000-pixel screen and six
      // 200-pixel items, shift is -200.
      if(_bmpOffset >= shift)
      {
          isChange= false;
      }
      else
      {
        _scrollOffset = shift;
        _bmpOffset    = shift;
        isChange      = true;
      }
    }
    else
    {
      // Bigger then draw buffer
      int shift = screenWidth - (_numOfItemDraw * itemHeight);

      // Here shift is how far the buffer can move before its far end comes into view. Past that
      // point, _itemPosition advances by the whole items scrolled over plus the two buffer items,
      // and the offset keeps only the remainder. With a 1000-pixel screen and seven 200-pixel
      // buffer items, shift is -400; an offset of -450 then advances 0 + 2 items and leaves -450 %
      // 200 = -50, the same visible position.
      if(_bmpOffset < shift)
      {
        // Move down
        _itemPosition += (shift - _bmpOffset) / itemHeight + NUM_OF_DRAW_ITEM_BUFFER;
        isChange      = true;

        _bmpOffset    = _bmpOffset % itemHeight;
        _scrollOffset = _bmpOffset;
      }

      // Near the end of the list the window is pulled back so the buffer stays full, the fling
      // stops, and the last item is aligned to end at the screen edge. With fewer items than the
      // buffer holds, the window starts at item 0 and keeps the current offset.
      if(_drawItems.size() - _itemPosition < _numOfItemDraw)
      {
        // Draw buffer all have item, but do nothing benifit to user
        _itemPosition = _drawItems.size() - _numOfItemDraw;
        _velocity     = 0;
        isChange      = true;

        if(_itemPosition < 0)
        {
          _itemPosition = 0;
          _scrollOffset = _bmpOffset;
        }
        else
        {
          _scrollOffset = screenWidth - _numOfItemDraw * itemHeight;
          _bmpOffset    = _scrollOffset;
        }
      }
    }

    // Clear old draw data
    _drawIcMap.clear();
    // Rectangles are rebuilt from scratch for the new window, so drawing and hit tests only see
    // items that are in the buffer.
    _drawCameraMap.clear();
    _drawRoadSpeedList.clear();
    _drawIcConnectMap.clear();

    // Data Flag
    int iconBegin = (itemHeight - _style.interchangeBlockSize) / 2;
    // The item just before the window, if there is one, anchors the first speed block, so that
    // block starts at the buffer's edge (roadSpeedBegin 0).
    DrawItem preItem = _itemPosition > 0 ? _drawItems.get(_itemPosition - 1) : null;

    ArrayList<POI> camList = new ArrayList<>();       // Cameras in the drawing screen
    DrawItem lastCamItem = null;                      // Last camera item after the latest interchange
    int roadSpeedBegin = 0;                           // Start of the next road speed block
    int lastCamOffset = 0;                            // Offset of the last camera item
    // Walks the buffer's slots; itemOffset is the slot's start along the scroll axis within
    // _drawBuffer.
    for(int k=0; k<_numOfItemDraw; k++)
    {
      // Get correct position of item
      int pos = _itemPosition + k;
      // Ends early when the list runs out before the buffer is full.
      if(pos == numOfItem)
      {
        break;
      }

      int itemOffset = k * itemHeight;
      DrawItem item = _drawItems.get(pos);

      // Build Draw Data
      if(item.interchange != null)
      {
        // Illust Road Speed
        if(preItem != null)
        {
          // Each interchange closes the stretch that began at the previous interchange's centre
          // (or at the buffer start), and the speed is looked up at the midpoint odometer; item
          // odometers 100 and 130 give 115 * 100 = 11500.
          int odometer     = (preItem.odometer + item.odometer) / 2 * 100;
          int roadSpeedEnd = itemHeight / 2 + itemOffset;

          // RoadSpeed at right of data series
          RoadSpeed rightRoadSpeed = new RoadSpeed();
          // The right block sits just right of the centre line, with a 2-pixel gap to the left
          // block, and is tagged with the segment's own direction _dir.
          rightRoadSpeed.drawRect = new RectF(screenHeight / 2 + 1, roadSpeedBegin, screenHeight / 2 + 1 + _style.roadSpeedSize, roadSpeedEnd);
          rightRoadSpeed.dir      = _dir;
          rightRoadSpeed.odometer = odometer;
          _drawRoadSpeedList.add(rightRoadSpeed);

          // RoadSpeed at left of data series
          RoadSpeed leftRoadSpeed = new RoadSpeed();
          leftRoadSpeed.drawRect = new RectF(screenHeight / 2 - 1 - _style.roadSpeedSize, roadSpeedBegin, screenHeight / 2 - 1, roadSpeedEnd);
          // The opposite lane uses direction index _dir - 2.
          leftRoadSpeed.dir      = _dir - 2;
          leftRoadSpeed.odometer = odometer;
          _drawRoadSpeedList.add(leftRoadSpeed);
        }
        roadSpeedBegin = itemHeight / 2 + itemOffset;

        // Draw interchange
        int icPos = itemOffset + iconBegin;
        // The interchange block spans the cross width minus the margins and is centred in its slot
        // by iconBegin.
        RectF icBlock = new RectF(_style.drawMargin, icPos, screenHeight - _style.drawMargin, icPos + _style.interchangeBlockSize);
        _drawIcMap.put(item.interchange.tag, icBlock);

        // Put interchain
        if(item.interchange.ext != null)
        {
          // The route number is the first five characters of the first ';'-separated field of ext,
          // parsed as an integer to pick the route icon; a shorter or non-numeric field makes this
          // throw.
          int    routeName  = Integer.valueOf(item.interchange.ext.split(";")[0].substring(0, 5));
          Bitmap connectBmp = BitmapFactory.decodeResource(_context.getResources(), RouteIconTable.getRouteIcon(routeName));

          // The route icon is scaled to a square of half the interchange block size.
          int blockSize = _style.interchangeBlockSize / 2;
          connectBmp        = Bitmap.createScaledBitmap(connectBmp, blockSize, blockSize, false);
          _drawIcConnectMap.put(item.interchange.tag, connectBmp);
        }

        // Set cur IC item to next pre item
        lastCamItem = null;
        // Clearing lastCamItem means a trailing speed block is added after the loop only when
        // cameras follow the last visible interchange.
        preItem     = item;
      }
      else
      {
        // Icon first draw thread
        if(preItem == null)
        {
          // With no interchange before the window, the first camera item opens the first stretch
          // at its own slot.
          roadSpeedBegin = itemOffset;
          preItem        = item;
        }

        // Put Cameras
        int camPosMain = _style.drawMargin + itemOffset;
        if(item.leftCamera != null)
        {
          // Tiles use the swapped sizes, cameraHeight across and cameraWidth along the scroll
          // axis; the left tile starts at the near margin.
          RectF leftCam = new RectF(_style.drawMargin, camPosMain, _style.drawMargin + cameraHeight, camPosMain + cameraWidth);
          _drawCameraMap.put(item.leftCamera.tag, leftCam);

          camList.add(item.leftCamera);
        }
        if(item.rightCamera != null)
        {
          // The right tile starts past the right speed block plus one margin.
          int camLeft = screenHeight / 2 + _style.roadSpeedSize + _style.drawMargin;
          RectF rightCam = new RectF(camLeft, camPosMain, camLeft + cameraHeight, camPosMain + cameraWidth);
          _drawCameraMap.put(item.rightCamera.tag, rightCam);

          camList.add(item.rightCamera);
        }

        lastCamOffset = itemOffset;
        lastCamItem   = item;
      }
    }

    // Draw cameras
    if(_playCamera)
    {
      // Hands the camera handle exactly the cameras laid out in the buffer.
      _cameraHandle.updateList(camList);
    }

    // Draw RoadSpeed below last item
    if(lastCamItem != null)
    {
      // preItem is non-null here, because the loop set it no later than the first camera item.
      // This block runs from the last interchange's centre to the end of the last camera slot.
      int    odometer     = (preItem.odometer + lastCamItem.odometer) / 2 * 100;
      float  roadSpeedEnd = lastCamOffset + itemHeight;

      RoadSpeed rightRoadSpeed = new RoadSpeed();
      rightRoadSpeed.drawRect = new RectF(screenHeight / 2 + 1, roadSpeedBegin, screenHeight / 2 + 1 + _style.roadSpeedSize, roadSpeedEnd);
      rightRoadSpeed.dir      = _dir;
      rightRoadSpeed.odometer = odometer;
      _drawRoadSpeedList.add(rightRoadSpeed);

      RoadSpeed leftRoadSpeed = new RoadSpeed();
      leftRoadSpeed.drawRect = new RectF(screenHeight / 2 - 1 - _style.roadSpeedSize, roadSpeedBegin, screenHeight / 2 - 1, roadSpeedEnd);
      leftRoadSpeed.dir      = _dir - 2;
      leftRoadSpeed.odometer = odometer;
      _drawRoadSpeedList.add(leftRoadSpeed);
    }

    return isChange;
  }

  /**
   * Draw waiting screen
   */
  private void onDrawWaiting()
  {
    // Lock canvas
    Canvas canvas = _holder.lockCanvas();
    // If the surface is not ready, nothing is measured; see the note in the constructor.
    if(canvas == null)
      return;

    // Initial variable need to build data when draw
    _screenSize = new DrawSize(canvas.getWidth(), canvas.getHeight());

    // Clear Screen
    clear(canvas);

    // Draw text
    _paint.setTextSize(_style.textSize);
    _paint.setColor(_style.textColor);
    // A baseline at (height + textSize) / 2 roughly centres the text vertically.
    canvas.drawText("畫面載入中...", _screenSize.width / 2, (_screenSize.height + _style.textSize) / 2, _paint);

    // Post canvas
    _holder.unlockCanvasAndPost(canvas);
  }

  /**
   * Initial data
   */
  private void onInitial()
  {
    // Initial draw size
    int subSize        = _style.roadSpeedSize - 4;
    // Arrow bitmaps are 4 pixels narrower than a speed block, leaving room for the 2-pixel x inset
    // used when they are drawn.
    int size, numOfItem;
    if(isPortrait){
      // Portrait: each camera tile takes half the screen width less two margins, one speed block
      // and a 2-pixel gap, and its height follows a 146:100 aspect. A 1080-pixel width with margin
      // 10 and block 60 gives a tile of 458 by 313.
      size          = _screenSize.width / 2 - _style.drawMargin * 2 - _style.roadSpeedSize - 2;
      _cameraSize   = new DrawSize(size, size * 100 / 146);
      // Item length is two margins, the tile height and one text line for the kilometre label.
      // With textSize 30 that is 363, and a 1920-pixel screen holds ceil(5.29) = 6 items, so 8 are
      // buffered.
      size          = _style.drawMargin * 2 + _cameraSize.height + _style.textSize;
      numOfItem     = ((int) Math.ceil((double) _screenSize.height / (double) size)) + NUM_OF_DRAW_ITEM_BUFFER;
      _numOfItemDraw = numOfItem;
      _drawBuffer   = Bitmap.createBitmap(_screenSize.width, numOfItem * size, Bitmap.Config.ARGB_8888);
    }else {
      // Landscape applies the same rule to the screen height and derives the tile width from the
      // aspect; the item length has no text line because labels are drawn inside the tile.
      size          = _screenSize.height/2-_style.drawMargin*2-_style.roadSpeedSize-2;
      _cameraSize   = new DrawSize(size * 146 / 100, size);
      size          = _style.drawMargin*2+_cameraSize.width;
      numOfItem     = (int) Math.ceil((double) _screenSize.width/(double) size) + NUM_OF_DRAW_ITEM_BUFFER;
      _numOfItemDraw = numOfItem;
      _drawBuffer   = Bitmap.createBitmap(numOfItem*size, _screenSize.height, Bitmap.Config.ARGB_8888);
    }

    // Initial arrow
    Bitmap swap = ((BitmapDrawable) _style.arrowUp).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    // The source bitmap is kept when its width already matches, and scaled to a square otherwise.
    _arrowBmpUp = swap.getWidth() == subSize ? swap : Bitmap.createScaledBitmap(swap, subSize, subSize, true);
    swap        = ((BitmapDrawable) _style.arrowDown).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    _arrowBmpDown = swap.getWidth() == subSize ? swap : Bitmap.createScaledBitmap(swap, subSize, subSize, true);

    // Initial waiting bitmap
    _waitingBmp = ((BitmapDrawable) _style.srcWaiting).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    _waitingBmp = Bitmap.createScaledBitmap(_waitingBmp, _cameraSize.width / 4, _cameraSize.width / 4, true);

    // Initial play bitmap
    _playBmp    = ((BitmapDrawable) _style.srcPlay).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    _playBmp    = Bitmap.createScaledBitmap(_playBmp, _cameraSize.width / 3, _cameraSize.width / 3, true);

    // Initial favorite bitmap
    _favoriteBmp      = ((BitmapDrawable) _style.srcFavorite).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
    _favoriteBmp      = Bitmap.createScaledBitmap(_favoriteBmp, _cameraSize.height / 4, _cameraSize.height / 4, true);
    BitmapFactory.Options option = new BitmapFactory.Options();
    option.outHeight = _cameraSize.height / 4;
    option.outWidth  = _cameraSize.height / 4;
    // Second favourite marker, drawn in place of _favoriteBmp while favourite editing is on.
    _favoriteBmp2     = BitmapFactory.decodeResource(_context.getResources(), R.drawable.btn_checkbox_on, option);

    // Initial item size
    if(isPortrait){
      // The item spans the whole cross direction, and its along-scroll length equals the slot size
      // used for _drawBuffer above.
      _itemSize = new DrawSize(_screenSize.width, (int) (_cameraSize.height + _style.drawMargin * 2 + _style.textSize));
    }else {
      _itemSize = new DrawSize((int) (_cameraSize.width + _style.drawMargin * 2), _screenSize.height);
    }

    // Debug Information
    String screenSizeInfo = "Screen Size --> " + _screenSize;
    String cameraSizeInfo = "Camera Size --> " + _cameraSize;
    String itemSizeInfo   = "Item Size --> "   + _itemSize;
  }

  //橫向
    private void onLandscapeDraw(Bitmap waitingBuffer) {
        // Layout-frame coordinates map to the screen by using the frame's y as screen x and
        // screenHeight minus the frame's x as screen y; onTouchEvent inverts the same mapping for
        // hit tests.
        Canvas canvas = new Canvas(_drawBuffer);
        // Clear
        clear(canvas);
        int screenHeight  = _screenSize.height;
      // Draw green block of road speed 綠色箭頭
      _paint.setTextSize(_style.textSize);
      for (RoadSpeed rs : _drawRoadSpeedList) {
          RoadLevelHandle.RoadInfo roadInfo = null;             // The road info of current road speed
          Bitmap rsBmp      = null;             // Bitmap responding to current road speed
          int arrowOffset      = 0;                 // The direction to draw the arrow
          // Blocks in the segment's own direction use the up arrow and the upstream speed lookup.
          // Arrows only animate when a speed value is present, and they move in opposite senses
          // for the two directions.
          if(_dir == rs.dir)
          {
              // Up arrow
              roadInfo    = _roadLevelHandle.getUpSpeed(_segment, rs.odometer);
              rsBmp       = _arrowBmpUp;
              arrowOffset = roadInfo.value > 0 ? -_arrowOffset : 0;
          }
          else
          {
              // Down arrow
              roadInfo    = _roadLevelHandle.getDownSpeed(_segment, rs.odometer);
              rsBmp       = _arrowBmpDown;
              arrowOffset = roadInfo.value > 0 ? _arrowOffset : 0;
          }

          // Each block is painted first into its own bitmap, in frame orientation, filled with its
          // road-level colour; the level must be 0..4 to index _roadLevelColors.
          Bitmap infoBuffer = Bitmap.createBitmap((int) rs.drawRect.width(), (int) rs.drawRect.height(), Bitmap.Config.ARGB_8888);
          Canvas infoCanvas = new Canvas(infoBuffer);

          // Draw background
          _paint.setColor(_roadLevelColors[roadInfo.level]);

          infoCanvas.drawRect(0, 0, infoBuffer.getWidth(), infoBuffer.getHeight(), _paint);

          // Draw arrow
          for(int k=0; k<infoBuffer.getHeight(); k+=_style.roadSpeedSize)
          {
              // Arrows repeat every roadSpeedSize pixels, shifted by the animated phase.
              infoCanvas.drawBitmap(rsBmp, 2, k + arrowOffset, _paint);
          }
          //info背景
          canvas.save();
          // Rotating -90 degrees about the destination corner turns the bitmap's height into
          // screen x and its width upward, so the block's frame left edge lands at screenHeight -
          // left.
          canvas.rotate(-90,(float)rs.drawRect.top,screenHeight-rs.drawRect.left);
          canvas.drawBitmap(infoBuffer,rs.drawRect.top,screenHeight-rs.drawRect.left,_paint);
          canvas.restore();
          // Draw information text
          _paint.setColor(0xFFFFFFFF);

          // With cameras hidden, the label is a single-letter direction and the speed, or "--"
          // when there is no speed. With cameras shown, it is the full direction and speed in
          // km/h, or nothing.
          String dirInfo = !_showCamera
                  ? (roadInfo.value > 0 ? _dirSimpleName[rs.dir] + roadInfo.value : "--")
                  : (roadInfo.value > 0 ? _dirName[rs.dir] + " " + roadInfo.value + " km/h" : "");
          // The y position centres the label across the block, using the font ascent.
          canvas.drawText(dirInfo
                    , (rs.drawRect.top+rs.drawRect.bottom)/2.0f
                    , screenHeight-rs.drawRect.left-(_paint.ascent()+infoBuffer.getWidth())/2
                    , _paint);

      }
      // Draw Icon
      int bmpOffsetX = (_cameraSize.width - _playBmp.getWidth()) / 2;
      // These offsets centre the play button within a tile.
      int bmpOffsetY = (_cameraSize.height - _playBmp.getHeight()) / 2;
      _paint.setTextSize(_style.smallTextSize);
      for (Map.Entry<String, RectF> entry : _drawCameraMap.entrySet()) {
          String  tag    = entry.getKey();
          RectF   rect   = entry.getValue();
        _paint.setColor(0xFF000000);

        // Find buffer
        Bitmap iconBitmap = _cameraHandle.getBitmap(tag);
          // A tile with no snapshot yet shows the rotating loading tile while playing, or a black
          // box (paint is black here) when paused.
          if(iconBitmap == null){
              if (_playCamera) canvas.drawBitmap(waitingBuffer,
                      (int)rect.top,(int)screenHeight-(int)rect.right,_paint);
              else canvas.drawRect(
                      (int)rect.top,(int)screenHeight-(int)rect.right,
                      (int)rect.bottom,(int)screenHeight-(int)rect.left,_paint);
          }
          else {
              // The snapshot is rescaled to the tile size on every frame.
              iconBitmap = Bitmap.createScaledBitmap(iconBitmap, _cameraSize.width, _cameraSize.height,true);
              canvas.drawBitmap(iconBitmap,
                      (int)rect.top,(int)screenHeight-(int)rect.right,_paint);
          }
        // Not playing draw play button
        if(!_playCamera){
          canvas.drawBitmap(_playBmp,(int)rect.top+bmpOffsetX,(int)screenHeight-(int)rect.right+bmpOffsetY,_paint);
        }

          POI poi=null;
        // A pressed tile gets a translucent blue overlay.
        if(_drawTouchDownSet.contains(tag))
        {
          // Pressed
          _paint.setColor(0x8055A3E5);
          canvas.drawRect((int)rect.top,(int)screenHeight-(int)rect.right,
                  (int)rect.bottom,(int)screenHeight-(int)rect.left,_paint);
          _paint.setColor(0xFF000000);
        }
          // A tag missing from _poiMap skips its favourite marker and distance label.
          if ((poi = _poiMap.get(tag))==null)continue;
        // The favourite marker sits in the tile's top-right corner, 5 pixels in.
        if(_favoriteSet.contains(tag))
        {
          if(isFavoriteEditing)
              canvas.drawBitmap(_favoriteBmp2, (int)rect.top+_cameraSize.width - _favoriteBmp2.getWidth() - 5, (int)screenHeight-(int)rect.right + 5, _paint);
          else
              canvas.drawBitmap(_favoriteBmp, (int)rect.top+_cameraSize.width - _favoriteBmp.getWidth() - 5, screenHeight-(int)rect.right + 5, _paint);
        }

        // Draw Text
        _paint.setColor(0xFFFFFFFF);
        String text = _dfkm.format(poi.odometer / 1000.0f);
        canvas.drawText(text, rect.top + _cameraSize.width / 2, screenHeight-rect.right+_cameraSize.height-5.0f,_paint);
      }
      // Draw interchange
      _paint.setColor(0xFFFFFFFF);

      int offsetHalf = _style.interchangeBlockSize / 2;
      // Baseline for the kilometre number near the bottom edge, less one margin; it is measured
      // with the small text size still set from the camera loop.
      int textYBase0 = screenHeight - (int)(_paint.descent() - _paint.ascent())/2;
      textYBase0 -= _style.drawMargin;
      _paint.setTextSize(_style.textSize);
      int textYBase1 = (int)(_paint.descent() - _paint.ascent());
      for (Map.Entry<String, RectF> entry : _drawIcMap.entrySet()) {
          String  icTag  = entry.getKey();
          RectF   icRect = entry.getValue();

          // These bounds swap x and y without mirroring, yet still match the screen mapping,
          // because the block spans the cross direction symmetrically from drawMargin to
          // screenHeight - drawMargin.
          Drawable icBmp = _drawTouchDownSet.contains(icTag) ? _style.getPressedInterchangeDrawable() : _style.getNormalInterchangeDrawable();
          icBmp.setBounds((int)icRect.top, (int)icRect.left, (int)icRect.bottom, (int)icRect.right);
          icBmp.draw(canvas);

          POI poi = _poiMap.get(icTag);
          if (poi == null)continue;
          // caculate where to draw the name of interchange
          int tLength = poi.name.length();
          // The name is drawn one character per line and centred vertically: the start leaves room
          // for tLength + 1 lines, and each character first advances one line. A 1080-pixel
          // height, 40-pixel lines and four characters give baselines 480, 520, 560 and 600.
          int textY = ((screenHeight - tLength*textYBase1 - textYBase1) / 2);
          for(int i = 0; i < tLength; i++){
              textY += textYBase1;
              String pStr = poi.name.substring(i,i+1);
              // Round brackets are swapped for vertical-form bracket characters so they read
              // correctly in a vertical column.
              if (pStr.startsWith("("))pStr = "\uFE39";
              else if (pStr.startsWith(")"))pStr = "\uFE3A";
              canvas.drawText(pStr,icRect.top+offsetHalf,textY,_paint);
          }
          if(_favoriteSet.contains(icTag))
          {
              // The favourite marker sits just above the kilometre number.
              canvas.drawBitmap(_favoriteBmp, icRect.top+offsetHalf -_favoriteBmp.getWidth()/2,textYBase0-_style.smallTextSize-_favoriteBmp.getHeight(), _paint);
          }

          Bitmap connectBmp = _drawIcConnectMap.get(icTag);
          if(connectBmp != null)
          {
              // The route icon is centred on the block near its top edge.
              canvas.drawBitmap(connectBmp,
                      icRect.top+offsetHalf - connectBmp.getWidth() / 2,
                      icRect.left+_style.drawMargin, _paint);
          }

          _paint.setTextSize(_style.smallTextSize);
          // Whole kilometres, by integer division.
          canvas.drawText(String.valueOf(poi.odometer / 1000), icRect.top+offsetHalf, textYBase0, _paint);

          // Restores the normal size for the next interchange's name.
          _paint.setTextSize(_style.textSize);
      }
    }
  /**
   * Draw screen
   * @param waitingBuffer Buffer bitmap of loading
   */
  private void onPortraitDraw(Bitmap waitingBuffer)
  {
    // In portrait, layout-frame coordinates equal buffer coordinates, so rectangles are drawn
    // exactly as laid out.
    Canvas canvas = new Canvas(_drawBuffer);

    // Clear
    clear(canvas);
    // Draw green block of road speed
    for(RoadSpeed rs : _drawRoadSpeedList)
    {
      RoadLevelHandle.RoadInfo roadInfo = null;       // The road info of current road speed
      Bitmap        rsBmp       = null;       // Bitmap responding to current road speed
      int           arrowOffset = 0;          // The direction to draw the arrow

      if(_dir == rs.dir)
      {
        // Up arrow
        roadInfo    = _roadLevelHandle.getUpSpeed(_segment, rs.odometer);
        rsBmp       = _arrowBmpUp;
        arrowOffset = roadInfo.value > 0 ? -_arrowOffset : 0;
      }
      else
      {
        // Down arrow
        roadInfo    = _roadLevelHandle.getDownSpeed(_segment, rs.odometer);
        rsBmp       = _arrowBmpDown;
        arrowOffset = roadInfo.value > 0 ? _arrowOffset : 0;
      }

      // Same per-block bitmap as in landscape, coloured by road level and filled with repeating
      // arrows.
      Bitmap infoBuffer = Bitmap.createBitmap((int) rs.drawRect.width(), (int) rs.drawRect.height(), Bitmap.Config.ARGB_8888);
      Canvas infoCanvas = new Canvas(infoBuffer);

      // Draw background
      _paint.setColor(_roadLevelColors[roadInfo.level]);

      infoCanvas.drawRect(0, 0, infoBuffer.getWidth(), infoBuffer.getHeight(), _paint);

      // Draw arrow
      for(int k=0; k<infoBuffer.getHeight(); k+=_style.roadSpeedSize)
      {
        infoCanvas.drawBitmap(rsBmp, 2, k + arrowOffset, _paint);
      }

      // Drawn unrotated at the block's own position.
      canvas.drawBitmap(infoBuffer, rs.drawRect.left, rs.drawRect.top, _paint);

      // Draw information text
      int centerX = (int)(rs.drawRect.left + rs.drawRect.right) / 2;

      _paint.setColor(0xFFFFFFFF);
      _paint.setTextSize(_style.textSize);
      int textSize = (int)(_paint.descent() - _paint.ascent());
      // With cameras hidden, a present speed shows the short direction above the value; a missing
      // speed shows "--".
      if(!_showCamera)
      {
        if(roadInfo.value > 0)
        {
          // Draw speed
          int textOffset = (int) (rs.drawRect.top + (rs.drawRect.height() - _paint.descent()) / 2);

          String dirInfo = _dirSimpleName[rs.dir];
          canvas.drawText(dirInfo, centerX, textOffset, _paint);
          canvas.drawText(String.valueOf(roadInfo.value), centerX, textOffset + textSize, _paint);
        }
        else
        {
          // Draw information
          int textOffset = (int) (rs.drawRect.top + (rs.drawRect.height() - _paint.ascent()) / 2);
          canvas.drawText("--", centerX, textOffset, _paint);
        }
      }
      else
      {
        // With cameras shown, a present speed shows the direction name down the block one
        // character per line, then the value, then "km/h" at a third of the block width.
        if(roadInfo.value > 0)
        {
          // Draw info
          int textHeight    = (int) (textSize * 4 - _paint.descent());
          int currentHeight = (int) (rs.drawRect.top + (rs.drawRect.height() - _paint.descent()) / 2 - textHeight / 2);

          String txt = _dirName[rs.dir];
          for(int k=0; k<txt.length(); k++)
          {
            String s = txt.substring(k, k + 1);
            currentHeight += textSize;
            canvas.drawText(s, centerX, currentHeight, _paint);
          }
          currentHeight += textSize;
          canvas.drawText(String.valueOf(roadInfo.value), centerX, currentHeight, _paint);
          // The reduced size is reset at the top of the next pass and after the loop.
          _paint.setTextSize(rs.drawRect.width() / 3);
          canvas.drawText("km/h", centerX, currentHeight+=textSize, _paint);


        }
        else
        {
          int textHeight = (int)(textSize * 3 - _paint.descent());
          int textOffset = (int) (rs.drawRect.top + (rs.drawRect.height() - _paint.descent()) / 2 - textHeight / 2);
        }
      }
    }

    _paint.setTextSize(_style.textSize);     // restore text size

    // Black for blank paused tiles and for the kilometre labels below the tiles.
    _paint.setColor(0xFF000000);
    // Draw cameras
    int bmpOffsetX = (_cameraSize.width - _playBmp.getWidth()) / 2;
    int bmpOffsetY = (_cameraSize.height - _playBmp.getHeight()) / 2;
    for (Map.Entry<String, RectF> entry : _drawCameraMap.entrySet()) {
      String  tag    = entry.getKey();
      RectF   rect   = entry.getValue();

      // Find buffer
      Bitmap iconBitmap = _cameraHandle.getBitmap(tag);
      // Same snapshot, loading tile and blank box choice as in landscape.
      if(iconBitmap == null)
      {
        if(_playCamera)
        {
            canvas.drawBitmap(waitingBuffer,(int)rect.left,(int)rect.top,_paint);
        }
        else  canvas.drawRect(rect.left,rect.top,rect.right,rect.bottom,_paint);
      }
      else
      {
        iconBitmap = Bitmap.createScaledBitmap(iconBitmap, _cameraSize.width, _cameraSize.height, true);
        canvas.drawBitmap(iconBitmap, (int)rect.left, (int)rect.top, _paint);
      }

      // Not playing draw play button
      if(!_playCamera)
      {
        canvas.drawBitmap(_playBmp,(int)rect.left + bmpOffsetX,(int)rect.top + bmpOffsetY,_paint);
      }

      POI poi = null;
      // Pressed tiles get the translucent overlay; paint then returns to black for the label.
      if(_drawTouchDownSet.contains(tag))
      {
        // Pressed
        _paint.setColor(0x8055A3E5);
        canvas.drawRect((int)rect.left,(int)rect.top,rect.right,(int)rect.bottom,_paint);
        _paint.setColor(0xFF000000);
      }

      // Tiles whose tag has no POI get no marker or label.
      if ((poi = _poiMap.get(tag)) == null)continue;
      if(_favoriteSet.contains(tag))
      {
        if(isFavoriteEditing)
          canvas.drawBitmap(_favoriteBmp2, (int)rect.left+_cameraSize.width - _favoriteBmp2.getWidth() - 5, (int)rect.top + 5, _paint);
        else
          canvas.drawBitmap(_favoriteBmp, (int)rect.left+_cameraSize.width - _favoriteBmp.getWidth() - 5, (int)rect.top + 5, _paint);
      }

      // Draw Text
      String text = _dfkm.format(poi.odometer / 1000.0f);
      // The label goes below the tile, in the item's text line.
      canvas.drawText(text, rect.left + _cameraSize.width / 2, rect.bottom + _style.textSize / 2 + _style.drawMargin, _paint);
    }
    // Draw interchange
    int offsetHalf = _style.interchangeBlockSize / 2;
    // Interchange names and distances are centred on the screen's middle.
    int offsetX    = _screenSize.width / 2;
    _paint.setColor(0xFFFFFFFF);
    for (Map.Entry<String, RectF> entry : _drawIcMap.entrySet()) {
      String  icTag  = entry.getKey();
      RectF   icRect = entry.getValue();

      // The pressed drawable is shown while the block is under the finger.
      Drawable icBmp = _drawTouchDownSet.contains(icTag) ? _style.getPressedInterchangeDrawable() : _style.getNormalInterchangeDrawable();
      icBmp.setBounds((int) icRect.left, (int) icRect.top, (int) icRect.right, (int) icRect.bottom);
      icBmp.draw(canvas);

      POI poi = _poiMap.get(icTag);
      if(poi == null)continue;
      String text = poi.name;
      // The name is drawn on the block's centre line, and the kilometre value one text line below
      // it.
      canvas.drawText(text, offsetX, icRect.top + offsetHalf, _paint);

      if(_favoriteSet.contains(icTag))
      {
        // The favourite marker sits at the block's left, one margin in.
        canvas.drawBitmap(_favoriteBmp, icRect.left +_style.drawMargin
                , icRect.top + offsetHalf - _favoriteBmp.getHeight() / 2, _paint);
      }

      Bitmap connectBmp = _drawIcConnectMap.get(icTag);
      if(connectBmp != null)
      {
        // The route icon is centred half a block in from the right edge.
        canvas.drawBitmap(connectBmp
                , icRect.right - (connectBmp.getWidth() + _style.interchangeBlockSize) / 2
                , icRect.top + offsetHalf - connectBmp.getHeight() / 2, _paint);
      }

      canvas.drawText(_dfkm.format(poi.odometer / 1000.0f), offsetX, icRect.top + offsetHalf + _style.textSize, _paint);
    }
  }

  /**
   * Show the position of tag in the screen
   * @param tag  POI tag
   */
  private void showPositionWithTag(String tag)
  {
    Integer pos = _drawItemsPosMap.get(tag);

    _scrollOffset = 0;
    // An unknown or null tag falls back to the start of the list.
    if(pos == null)
    {
      _itemPosition = 0;
    }
    else
    {
      _itemPosition = pos;                  // the default position
      // If the target is too near the end to sit at the top, the window is pulled back to fill the
      // buffer. A negative scroll then brings the target into view when its slot would end past
      // the screen: with 10 items, 8 buffered and pos 9, the window starts at 2, the slot ends at
      // 8 * 363 = 2904, and a 1920-pixel screen gives _scrollOffset -984.
      if(_drawItems.size() - _itemPosition < _numOfItemDraw)
      {
        // Draw buffer all have item
        _itemPosition = _drawItems.size() - _numOfItemDraw;
        if(_itemPosition < 0)
        {
          _itemPosition = 0;
        }

        int shift = (pos - _itemPosition + 1) * (isPortrait ? _itemSize.height : _itemSize.width);
        int screenLength = isPortrait ? _screenSize.height : _screenSize.width;
        if(screenLength < shift)
        {
          _scrollOffset  = screenLength - shift;
        }
      }
    }

    String positionInfo = "Camera showPositionWithTag:" + tag + " size:" + _drawItems.size() + " _itemPosition:" + _itemPosition + " pos:" + pos;
    // onCalculateData(0) then normalises the offset and rebuilds the rectangles; every caller
    // holds the lock.
    onCalculateData(0);
  }
  //--------------------------------------------------------------------------------------------
  //-  Override Function
  //--------------------------------------------------------------------------------------------
  @Override
  public void run()
  {
    // Initial thread
    _run              = true;
    // Arrow speed scales with the surface height: 1920 pixels give 1920 / 600 + 1 = 4 pixels per
    // frame.
    int bmpArrowSpeed = _screenSize.height / 600 + 1;

    // The first build happens under the lock, so UI calls never see a partly built list.
    synchronized (this) {
      onBuildData();
      onCalculateData(0);
    }

    // Everything has been ready to draw
    _isReady = true;

    try {
      // Draw screen  repeated
      while(_run)
      {
        long start = System.currentTimeMillis();

        // Add clock to waiting clock
        _waitingClock += 10;
        _arrowOffset %= 360;

        // Draw waiting
        Bitmap waitingBuffer = Bitmap.createBitmap(_cameraSize.width, _cameraSize.height, Bitmap.Config.ARGB_8888);
        // A fresh loading tile is rendered each frame with the spinner rotated by _waitingClock;
        // both draw methods paint it on every playing camera that has no snapshot yet.
        Canvas waitingCanvas = new Canvas(waitingBuffer);
        _paint.setColor(0xFF000000);
        waitingCanvas.drawRect(0, 0, _cameraSize.width, _cameraSize.height, _paint);
        waitingCanvas.save();
        waitingCanvas.rotate(_waitingClock, _cameraSize.width / 2, _cameraSize.height / 2);
        waitingCanvas.drawBitmap(_waitingBmp, (_cameraSize.width - _waitingBmp.getWidth()) / 2
                , (_cameraSize.height - _waitingBmp.getHeight()) / 2, _paint);
        waitingCanvas.restore();

        // Lock Canvas
        Canvas canvas = _holder.lockCanvas();
        // No frame this pass; the loop tries again straight away.
        if(canvas == null)
          continue;

        synchronized (this) {
          // The fling loses 5 per frame toward zero; a velocity of 23 moves the strip by 18, 13, 8
          // and 3 before stopping.
          if(_velocity != 0)
          {
            // Add drift and limit
            if(_velocity > 0)
            {
              _velocity -= 5;
              if(_velocity < 0) {
                _velocity = 0;
              }
            }
            else
            {
              _velocity += 5;
              if(_velocity > 0) {
                _velocity = 0;
              }
            }

            // Update control parameter
            _moveRange = _velocity;

            // Update calculate
            if(onCalculateData(_moveRange) == false) {
              // When onCalculateData re-laid nothing, it left _scrollOffset alone, so the step is
              // committed here; otherwise it has already stored the normalised offset.
              _scrollOffset += _moveRange;
            }

            _moveRange = 0;
          }
            // Drawing and copying stay inside the lock, so rectangles and offsets cannot change
            // mid-frame.
            if(isPortrait) {
                // Draw buffer on draw buffer
                onPortraitDraw(waitingBuffer);

                // Draw screen
                canvas.drawBitmap(_drawBuffer, 0, _bmpOffset, _paint);
            }else {
                onLandscapeDraw(waitingBuffer);
                // In landscape the buffer is shifted along x instead of y.
                canvas.drawBitmap(_drawBuffer, _bmpOffset, 0, _paint);
            }
        }

        // Verify surface recreation
        if(_holder.getSurface().isValid()) {
          // The frame is only posted while the surface is still valid.
          _holder.unlockCanvasAndPost(canvas);
        }

        // Update arrow offset
        _arrowOffset += bmpArrowSpeed;
        // Wrapping at the arrow spacing keeps the phase within one repeat.
        _arrowOffset %= _style.roadSpeedSize;

        long dur = (System.currentTimeMillis() - start);
        // Paces frames to at least 40 ms each.
        if(dur < 40) {
          Thread.sleep(40 - dur);
        }
      }
    } catch(InterruptedException ex) {
      // An interruption from finish() ends the loop and the thread.
      ex.getMessage();
    }
  }

  //--------------------------------------------------------------------------------------------
  //-  Public Function
  //--------------------------------------------------------------------------------------------
  /**
   * Finish thread
   */
  public void finish()
  {
    // The interrupt wakes the thread from its frame sleep, so it exits without finishing the wait.
    _run = false;
    interrupt();
  }

  public int getPosition()
  {
    // Index of the first buffered item, which may sit partly or wholly above the screen.
    return _itemPosition;
  }

  /**
   * Get the tag of item currently showing on screen
   * @return Tag of item
   */
  public String getPositionTag()
  {
      if(_isReady == false)return null;

      int index = _itemPosition;
      // Adds the whole items scrolled off the top.
      if(_scrollOffset < 0)index += Math.abs(_scrollOffset) / _itemSize.height;

      // Returns the first item from there that carries a POI, taking its interchange first, then
      // its left camera, then its right one; spacers are passed over.
      while(index < _drawItems.size())
      {
          DrawItem item = _drawItems.get(index ++);
          if(item.interchange != null)return item.interchange.tag;
          if(item.leftCamera != null) return item.leftCamera.tag;
          if(item.rightCamera != null)return item.rightCamera.tag;
      }
      return null;
  }

  public int getScrollOffset()
  {
    return _scrollOffset;
  }

  public int getSegment()
  {
    return _segment;
  }

  /**
   * Handle touch event
   * @param   event  Touch event
   * @return         Always true
   */
  public boolean onTouchEvent(MotionEvent event)
  {
    // Tracking
    if(_velocityTracker == null){
      // One tracker lives from finger-down to release and is recycled on ACTION_UP or
      // ACTION_CANCEL.
      _velocityTracker = VelocityTracker.obtain();
    }
    _velocityTracker.addMovement(event);

    // Update raw event position
    int x = (int)event.getX();
    int y = (int)event.getY();

    // Handle action
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        _velocityTracker.clear();
        _velocity   = 0;

        _actionDown.x = x;
        _actionDown.y = y;

        // Converts the touch into the layout frame. Portrait keeps x and subtracts the copy offset
        // from y; landscape mirrors y into the cross axis and uses x along the scroll, matching
        // onLandscapeDraw.
        int pX = isPortrait ? x : _screenSize.height - y;
        int pY = isPortrait ? y - _bmpOffset : x - _bmpOffset;

        synchronized (this) {
          // Every rectangle under the finger is marked pressed, whether camera or interchange.
          _drawTouchDownSet.clear();
          for (Map.Entry<String, RectF> entry : _drawCameraMap.entrySet()) {
            String tag = entry.getKey();
            RectF rect = entry.getValue();
            if (rect.contains(pX, pY)) {
              _drawTouchDownSet.add(tag);
            }
          }
          for (Map.Entry<String, RectF> entry : _drawIcMap.entrySet()) {
            String tag = entry.getKey();
            RectF rect = entry.getValue();
            if (rect.contains(pX, pY)) {
              _drawTouchDownSet.add(tag);
            }
          }
        }
        break;

      case MotionEvent.ACTION_MOVE:
        int offsetX = x - _actionDown.x;
        int offsetY = y - _actionDown.y;
        // Movements within 20 pixels of the anchor on both axes count as part of a tap and keep
        // the pressed marks.
        if(Math.abs(offsetX) < 20 && Math.abs(offsetY) < 20)
        {
          break;
        }

        // Only the scroll-axis component moves the strip.
        _moveRange  = isPortrait?offsetY:offsetX;

        synchronized (this) {
          // A real drag cancels any pending tap.
          _drawTouchDownSet.clear();

          // When the strip is re-laid, onCalculateData has already stored the new offset, so the
          // anchor resets. Otherwise _moveRange stays pending and is shown through _bmpOffset.
          if(onCalculateData(_moveRange))
          {
            // Update pan event point
            _actionDown.x = x;
            _actionDown.y = y;

            // Clear range
            _moveRange = 0;
          }
        }
        break;

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // Velocity comes out in pixels per 33 ms along the scroll axis, and the render loop's
        // fling takes over from here.
        _velocityTracker.computeCurrentVelocity(33);
        if (isPortrait){
          _velocity=(int)_velocityTracker.getYVelocity();
        }else
        _velocity = (int) _velocityTracker.getXVelocity();

        _velocityTracker.recycle();
        _velocityTracker = null;

        // The pending drag becomes part of the committed offset.
        _scrollOffset += _moveRange;
        _moveRange     = 0;

        synchronized (this) {
          // Click event
          for (String tag : _drawTouchDownSet) {
            // A tap that did not drag reports each tag it hit, with its POI looked up in _poiMap.
            if (_listener != null) {
              _listener.onSelected(_poiMap.get(tag));
            }
          }
          _drawTouchDownSet.clear();
        }
    }

    return true;
  }

  /**
   * Set if it playing cameras
   * @param show  Set to true to play cameras
   */
  public void playCamera(boolean show)
  {
    synchronized (this) {
      // Before the first build, only the flag is stored.
      _playCamera = show;

      if (!_isReady)
        return;

      // Turning playback on re-lays the strip so the handle receives the visible cameras; turning
      // it off drops all connections.
      if (_playCamera) {
        onCalculateData(0);
      } else {
        _cameraHandle.clearAllConnection();
      }
    }
  }

    /**
     * Only changes which favourite marker the camera tiles draw.
     */
    public void setFavoriteEditing(boolean isEdit)
    {
        isFavoriteEditing = isEdit;
    }
    // Set HttpURLCameraHandle
  public void setHttpURLCameraHandle(HttpURLCameraHandle handle)
  {
    // Must be set before run() while playback is on, because the first layout sends the visible
    // cameras to it.
    _cameraHandle = handle;
  }

    public void setOdometerend(int odometerEnd)
    {
        this._odometerend = odometerEnd;
    }

    public void setOdometerstart(int odometerStart)
    {
        this._odometerstart = odometerStart;
    }

    /**
     * The listener receives the POI of each tapped rectangle on release.
     */
    public void setOnClickListener(SurveillanceCameraView.OnSurveillanceCameraClickListener listener)
  {
    _listener = listener;
  }

  /**
   * Set the position of item
   * @param position  Index of the item shown first
   */
  public void setPosition(int position)
  {
    // No lock and no re-layout; the value takes effect at the next onCalculateData.
    _itemPosition = position;
  }

  /**
   * Show position with特定的 tag
   * @param tag  POI Tag name
   */
  public void setPositionTag(String tag)
  {
    if(tag == null)
    {
      return;
    }

    FMDB fmdb = new FMDB(_context);
    // The FMDB lookup runs outside the lock.
    POI  poi  = fmdb.getPOIWithTag(tag);
    String info = "setPositionTag:" + poi;

    if(poi == null)
    {
      // Error case
      return;
    }
    else
    {
      synchronized (this) {
        // Set segment and ready to position
        _showCamera = poi.type == 1 ? true : _showCamera;
        _segment = poi.segment;
        // Rebuilds for the POI's segment and scrolls to the tag; unlike setSegment, this leaves
        // velocity and camera connections as they are.
        onBuildData();
        showPositionWithTag(tag);
      }
    }
  }

public void setQTinfo(boolean isQT){
  isQtinfo=isQT;
}

    /**
     * Set RoadLevel Object, use to get road level
     * @param roadLevel  Handle that provides road levels
     */
  public void setRoadLevelHandle(RoadLevelHandle roadLevel){
    // Must be set before the first frame, because both draw methods query it for every speed
    // block.
    _roadLevelHandle = roadLevel;
  }

  public void setScrollOffset(int offset)
  {
    // No lock and no re-layout, like setPosition.
    _scrollOffset = offset;
  }

  /**
   * Set segment
   * @param segment Segment number
   */
  public void setSegment(int segment)
  {
    // 0 and the current segment are ignored.
    if(segment == 0 || _segment == segment)
    {
      return;
    }

    // Stored before the lock is taken, so a call made before run() makes run() build this segment.
    _segment = segment;

    synchronized (this) {
      if(!_isReady)
      {
        return;
      }

      // Clear parameter
      _itemPosition     = 0;
      // Resets scrolling and fling for the new segment.
      _velocity         = 0;
      _scrollOffset     = 0;

      // Connections for the old segment's cameras are dropped before the rebuild.
      _cameraHandle.clearAllConnection();

      // Build data and calculate
      onBuildData();
      onCalculateData(0);
    }

  }

  /**
   * Set whether cameras are shown
   * @param  show  Set to false to show interchanges only
   */
  public void showCamera(boolean show)
  {
    synchronized (this) {
      _showCamera = show;
      // Before the thread runs, only the flag is stored, and run() builds with it.
      if(_run == false)
      {
        return;
      }

      // Get current tag and name
      String curTag    = null;
      if(_isReady)
      {
        // Reset parameter
        _velocity = 0;
        _cameraHandle.clearAllConnection();

        // The first interchange at or after the current window is remembered so the view returns
        // to it after the rebuild; if none is found, or the first build has not happened yet, the
        // list restarts at its beginning.
        int pos = _itemPosition;
        while(pos < _drawItems.size())
        {
          // Get first interchange to be the recover item
          DrawItem item = _drawItems.get(pos ++);
          if(item.interchange != null)
          {
            curTag  = item.interchange.tag;
            String currName = item.interchange.name;
            break;
          }
        }
      }

      // Build and show position with
      onBuildData();
      showPositionWithTag(curTag);
    }
  }

  /**
   * Update favorite data set
   */
  public void updateFavorite()
  {
    synchronized (this) {
      FavoriteDatabase fdb = new FavoriteDatabase(_context);

      // Check if there has any new favorite item
      SharedPreferences pref = _context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
      // The "isNewFavorite" preference picks the source of favourite tags.
      boolean hasNewFavorite = pref.getBoolean("isNewFavorite", false);
      if(hasNewFavorite)
      {
        // Query new favorite
        Set<String>    tags = new HashSet<>();
        SQLiteDatabase db   = fdb.getReadableDatabase();
        // DISTINCT keeps each tag once; the set removes duplicates as well.
        Cursor         cursor = db.rawQuery("SELECT DISTINCT Tag FROM FW_New_Favorite", null);
        while(cursor.moveToNext())
        {
          String tag = cursor.getString(0);
          tags.add(tag);
        }
        cursor.close();
        db.close();

        // The set is replaced wholesale under the lock, so drawing never sees a half-filled set.
        _favoriteSet = tags;
      }
      else
      {
        // Get favorite from old way
        _favoriteSet = fdb.getAllTags();
      }
    }
  }

  public void setPositionTag(String tag,int odometerstart,int odometerend) {
    // Same as setPositionTag(String), but also stores the odometer range before rebuilding.
    if(tag == null)
    {
      return;
    }

    FMDB fmdb = new FMDB(_context);
    POI  poi  = fmdb.getPOIWithTag(tag);
    String info = "setPositionTag:" + poi;

    if(poi == null)
    {
      // Error case
      return;
    }
    else
    {
      synchronized (this) {
        // Set segment and ready to position
        _showCamera = poi.type == 1 ? true : _showCamera;
        _segment = poi.segment;
        this._odometerstart = odometerstart;
        this._odometerend = odometerend;

          onBuildData();

        showPositionWithTag(tag);

      }
    }
  }
}
