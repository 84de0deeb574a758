/*
 * Shows the detail screen for one highway stretch between two interchanges. The screen has a
 * header with route icon, names and kilometre range, a map of traffic incidents, a list of those
 * incidents, one chip per event type, and live camera views for cameras on the travel side.
 * Instance packs direction, segment, interchange tags and events into arguments. onCreate resolves
 * the tags to POIs through FMDB and builds the camera list, and onCreateView builds the views from
 * that state. One HttpURLCameraHandle feeds every camera view and follows the fragment lifecycle,
 * RoadLevelHandle runs from onStart to onStop, and fused location updates run from onResume to
 * onPause.
 */
package com.lorrinor.ezetc.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AlertDialogFragment;
import app.client.core.list.ClickableViewHolder;
import app.ui.BaseFragment;
import app.ui.RoadConditionFragment;
import app.etc.sync.RouteIconTable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.lorrinor.ezetc.App;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.camera.CameraShowView;
import com.lorrinor.ezetc.camera.DrawItem;
import com.lorrinor.ezetc.camera.HttpURLCameraHandle;
import com.lorrinor.ezetc.camera.QTinfoCameraView;
import com.lorrinor.ezetc.camera.RoadLevelHandle;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the close icon and as the map-ready callback for the child
 * SupportMapFragment.
 */
public class FM_NH_QTinfo extends BaseFragment implements View.OnClickListener, OnMapReadyCallback{
    private Context mContext;
    /**
     * Direction code from the arguments, used as the key into _dirArray, so it has to be one of -1
     * to 3 for the header to get a label.
     */
    private int Dir = -1;
    /**
     * Formats kilometres with at most two decimals and no trailing zeros, e.g. 12340 / 1000f gives
     * "12.34" and 5000 / 1000f gives "5".
     */
    private static DecimalFormat _dfkm = new DecimalFormat("0.##");
    /**
     * Keys -1 to 3 give the label that starts the header's kilometre line; -1, the default of Dir,
     * gives only a blank.
     */
    private static SparseArray<String> _dirArray = new SparseArray<>(); //行進方向。
    static {
        _dirArray.append(-1, " ");
        _dirArray.append(0, "東向 ");
        _dirArray.append(1, "南下 ");
        _dirArray.append(2, "西向 ");
        _dirArray.append(3, "北上 ");
    }
    private CoordinatorLayout coordinatorlayout;
    private NestedScrollView nestedscrollview;
    private SupportMapFragment mapFragment;
    private RecyclerView _listView;
    private FM_NH_QTinfo.IncidentAdapter adapter;
    /**
     * Screen density, set in onCreateView before any dp-sized view is built; while it is 0 every
     * size multiplied by it comes out as 0 px.
     */
    private float density =0;
    private POI _strIc;
    private POI _endIc;
    /**
     * Route segment code, replaced by the "Segment" argument in onCreate and then used for the
     * route icon, the lane-side lookup, the POI query and the camera view.
     */
    private int _segment = 10100;
    private RoadConditionFragment.TrafficEvent _data;


    private FusedLocationProviderClient _fusedLocationClient;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_LOCATION = 1001;
    private QTinfoCameraView _cameraView;
    private LinearLayout llRoadNmae;
    private boolean _enableCamera = true;
    /**
     * When true, onPause only pauses the shared camera handle so onResume can resume it; when
     * false it drops all of the handle's connections instead.
     */
    private boolean _playCamera = true;  //用來判斷fragment為暫停還是完整離開manager
    private HttpURLCameraHandle _urlCameraHandle = null;
    private RoadLevelHandle _handle= null;
    private Location _location =null;

    /**
     * Keeps the location callback from being registered twice when onResume runs again; set by
     * startLocationUpdates and cleared by stopLocationUpdates.
     */
    private boolean _isLocationUpdate = false;
    private ArrayList<RoadConditionFragment.TrafficEvent> incidentDataList = new ArrayList<>(); //事件資料
    /**
     * Cameras on the travel side of the stretch, filled by vCamearList in onCreate and turned into
     * views by vCareraView in onCreateView.
     */
    private ArrayList<POI> cameraList = new ArrayList<>();
    private LinearLayout llCarera;
    private LocationCallback _locationCallback;
    private int downY = 0;

    /**
     * Stores every input in the argument bundle, so the values survive fragment recreation. The
     * tags must match POIs in FMDB, because onCreate looks both interchanges up by tag and later
     * code reads their names, odometers and coordinates.
     */
    public static FM_NH_QTinfo Instance(int dir, int segment, String startTag, String endTag, ArrayList<RoadConditionFragment.TrafficEvent> data)
    {
        FM_NH_QTinfo f = new FM_NH_QTinfo();
        Bundle args = new Bundle();
        args.putInt("Dir", dir);
        args.putInt("Segment", segment);
        args.putString("StartTag", startTag);
        args.putString("EndTag", endTag);
        args.putSerializable("Data", data);
        f.setArguments(args);
        return f;
    }

    /**
     * Case-insensitive membership test: for ["Accident"] and "ACCIDENT" it returns true, and an
     * empty list always gives false.
     */
    private boolean bCheckTypeList(List<String> typList, String typ){
        if (typList.size() == 0) {
            return false;
        } else {
            for (String temtyp : typList) {
                if (0 == temtyp.compareToIgnoreCase(typ)) {
                    return true;
                }
            }
            return false;
        }

    }
    /**
     * Asks for high-accuracy fixes once a second. Each result goes to _locationCallback, which
     * keeps the newest in _location. A null looper makes the callbacks run on the calling thread's
     * looper.
     */
    private void startLocationUpdates() {
        if (!_isLocationUpdate) {
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(1000);
            locationRequest.setFastestInterval(1000);
            _fusedLocationClient.requestLocationUpdates(locationRequest, _locationCallback, null);

            //一開始也沒有經緯度資訊，直接取得
            _fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                double lati = location.getLatitude();
                                double longi = location.getLongitude();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.getMessage();
                            e.printStackTrace();
                        }
                    });
            // Set after both requests are issued, so calls from later onResume passes do nothing
            // until stopLocationUpdates clears it.
            _isLocationUpdate = true;
        }
    }
    /**
     * Called from onPause, so no fixes arrive while the screen is not in front.
     */
    private void stopLocationUpdates() {
        if (_isLocationUpdate) {
            _fusedLocationClient.removeLocationUpdates(_locationCallback);
            _isLocationUpdate = false;
        }
    }
    /**
     * Builds cameraList from the segment's POIs that lie between the two interchange odometers.
     * POIs are grouped into DrawItems by odometer / 100. A camera goes in the right slot when its
     * dir equals the segment's lane side, otherwise in the left slot. The camera directly after
     * it, if in the same bucket, can fill the other empty slot. Only the slot that matches the
     * travel direction is kept.
     */
    private void vCamearList(){
        int startOdo = _strIc.odometer;
        int endOdo = _endIc.odometer;
        // Travel from a larger to a smaller odometer keeps right-side cameras, the other way
        // left-side ones. The swap keeps startOdo <= endOdo for the query, e.g. start 30000 and
        // end 12000 give leftSide 0 and the range 12000 to 30000.
        int leftSide =1;
        if(startOdo > endOdo){
            leftSide =0;
            int temp = startOdo;
            startOdo = endOdo;
            endOdo = temp;
        }
        // Lane-side code that each camera's dir is compared with to tell right from left.
        int roadSide = RouteIconTable.getRouteLanes(_segment);

        FMDB dbm = new FMDB(getContext());
        ArrayList<POI> poiList;
        // Cleared before refilling, so a repeated call does not keep cameras from an earlier run.
        cameraList.clear();
        poiList = dbm.getPOIInSegment(_segment, startOdo, endOdo, true);
        ArrayList<DrawItem> itemList = new ArrayList<>();
        for (int i=0, count=poiList.size(); i<count; i++)
        {
            POI item = poiList.get(i);
            DrawItem idItem  = new DrawItem();
            // Integer division puts POIs in the same block of 100 odometer units into one bucket,
            // e.g. 12310 and 12390 both give 123 while 12410 gives 124.
            idItem.odometer = item.odometer / 100;
            // type 1 is a camera
            if (item.type == 1)
            {
                if (item.dir == roadSide)
                    idItem.rightCamera = item;
                else
                    idItem.leftCamera = item;
                if (i+1 == count)
                    break;
                POI next = poiList.get(i+1);
                // Only the POI directly after this one is checked, so two cameras of one bucket
                // are paired only when they sit next to each other in poiList.
                if (next.type == 1 && idItem.odometer == next.odometer/100)
                {
                    if (next.dir == roadSide)
                    {
                        if (idItem.rightCamera == null)
                        {
                            idItem.rightCamera = next;
                            // Skips the merged camera so it gets no DrawItem of its own. If its
                            // slot was already taken, it stays in the list and gets its own item
                            // on the next pass.
                            i++;
                        }
                    }
                    else
                    {
                        if (idItem.leftCamera == null)
                        {
                            idItem.leftCamera = next;
                            i++;
                        }
                    }
                }
            }
            itemList.add(idItem);
        }
        for (DrawItem item : itemList)
        {
            StringBuilder sb = new StringBuilder("Odo:"+item.odometer);
            if (item.interchange != null)
                sb.append(" IC:"+item.interchange.name);
            if (item.leftCamera != null)
                sb.append(" L:"+item.leftCamera.name);
            if (item.rightCamera != null)
                sb.append(" R:"+item.rightCamera.name);
            // Keeps one side only, e.g. with leftSide 1 an item holding both a left and a right
            // camera adds just the left one.
            if (1 == leftSide) {
                if (item.leftCamera!=null) {
                    cameraList.add(item.leftCamera);
                }
            }else{
                if (item.rightCamera!=null) {
                    cameraList.add(item.rightCamera);
                }
            }
        }
    }
    /**
     * Adds one CameraShowView per camera in cameraList to the layout and registers each POI with
     * the shared _urlCameraHandle the views draw from. Close and favourite buttons are hidden
     * although their drawables are set. Needs density and _urlCameraHandle, so it has to run in
     * onCreateView, after onCreate.
     */
    private void vCareraView(LinearLayout linearLay){
        if (cameraList.size() == 0) {
            return;
        }else{
            for (POI poi: cameraList) {
                _urlCameraHandle.add(poi);           //handle 將所有POI存起來。
                // Height is 300 dp converted by density, e.g. density 2.0 gives 600 px; the
                // margins on the next line are raw pixels.
                LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) (300*density));
                layParams.setMargins(5,0,5,10);
                CameraShowView camearShow = new CameraShowView(getActivity());
                camearShow.setHttpURLCameraHandle(_urlCameraHandle);
                camearShow.setPOI(poi, false);
                camearShow.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                camearShow.set_closeDrawable(getResources().getDrawable(R.drawable.ic_close_white_28dp));
                camearShow.set_favoriteOnDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_28dp));
                camearShow.set_favoriteOffDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_border_28dp));
                camearShow.setbShowavorit(false);
                camearShow.setbShowClose(false);
                camearShow.setLayoutParams(layParams);
                linearLay.addView(camearShow);
            }
        }
    }


    /**
     * Adds one white-on-coloured chip per distinct event type, in the order the types first
     * appear. tmpType holds the types already shown and is compared without case, so events
     * "Roadwork", "Accident", "roadwork" give two chips.
     */
    private void vUpDataTypeUI(LinearLayout linearLay){
        if (incidentDataList.size() == 0) {
            return;
        }else{
            // One 80 by 30 dp box shared by every chip, e.g. 240 by 90 px at density 3.0.
            LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams((int)(80*density),(int)(30*density));
            layParams.setMargins(5,5,5,5);
            ArrayList<String> tmpType = new ArrayList<String>();
            for (RoadConditionFragment.TrafficEvent event : incidentDataList)
            {

                // A type already shown gets no second chip.
                if (true == bCheckTypeList(tmpType,event.type) ) {
                    continue;
                }
                TextView tv = new TextView(getActivity());
                tv.setGravity(Gravity.CENTER);
                tv.setText(event.type);
                tv.setBackgroundResource(RouteIconTable.getEventBackground(event.type));
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(16);
                tv.setPadding(10,0,10,0);
                tv.setLayoutParams(layParams);
                linearLay.addView(tv);
                tmpType.add(event.type);
            }
        }
    }

    /**
     * Turns a colour string into a default map pin tinted by the colour's hue only; saturation and
     * brightness are dropped. For example "#FF0000" gives hue 0, a red pin.
     */
    public BitmapDescriptor getMarkerIcon(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // The close icon finishes the whole hosting activity, not just this fragment.
        switch(v.getId()) {
            case R.id.iv_close:
                getActivity().finish();
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from Instance; without them the fields keep their defaults and no camera
        // list is built.
        Bundle data = getArguments();

        if (data != null)
        {
            FMDB dbm = new FMDB(getContext());
            Dir = data.getInt("Dir"); //獲取方向
            _segment = data.getInt("Segment"); //獲取高速公路編碼
            // onCreateView, onStart and onMapReady read these two POIs without checks, so both
            // tags have to resolve here.
            _strIc =dbm.getPOIWithTag(data.getString("StartTag"));//取得高速起點
            _endIc =dbm.getPOIWithTag(data.getString("EndTag"));//取得高速終點

            // The adapter below gets this same list object, so the list rows, map markers and type
            // chips all come from one list.
            incidentDataList = (ArrayList<RoadConditionFragment.TrafficEvent>) data.getSerializable("Data");
            if (incidentDataList.size() > 0) {
                _data = incidentDataList.get(0);
            }
            // Can run before any view exists because it needs only the two interchange POIs and
            // the segment; its result is turned into views in onCreateView.
            vCamearList();
        }
        adapter = new FM_NH_QTinfo.IncidentAdapter(incidentDataList);
        // One camera handle shared by the header camera view and every CameraShowView; onPause,
        // onResume and onDestroy pause, resume and close it.
        _urlCameraHandle = new HttpURLCameraHandle(getContext());
        _handle =  new RoadLevelHandle(getContext());

        _fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(getContext());
        // Each result replaces _location with the newest fix in the batch.
        _locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                _location = locationResult.getLastLocation();
                String loc = "GPS Callback location:" + String.valueOf(_location);
            }
        };
        // Reports this screen by name through the App class; the cast needs the host's Application
        // to be App.
        App app = (App)(getActivity().getApplication());
        app.sendScreenView("Road Information_detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hideTitle();
        View v = inflater.inflate(R.layout.fm_nh_qtinfo, container, false);
        // Read before vUpDataTypeUI and vCareraView below, which size their views by multiplying
        // dp values by it.
        density = getResources().getDisplayMetrics().density; // 获取当前屏幕密度
        RelativeLayout qtinfo_rl =(RelativeLayout)v.findViewById(R.id.qtinfo_rl);
        qtinfo_rl.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
        qtinfo_rl.getBackground().setAlpha(0);
        ((ImageView)v.findViewById(R.id.iv_close)).setOnClickListener(this);
        ((ImageView)v.findViewById(R.id.icon)).setImageResource(RouteIconTable.getRouteIcon(_segment));
        TextView tvText = (TextView)v.findViewById(R.id.text);
        tvText.setText(_strIc.name+" - "+_endIc.name);

        LinearLayout type_ll =(LinearLayout) v.findViewById(R.id.type_ll);


        TextView tvType = (TextView)v.findViewById(R.id.type);

        // Header mileage line, e.g. Dir 3 with odometers 12340 and 30000 gives the Dir 3 label
        // followed by "12.34 - 30 KM ".
        StringBuilder sb = new StringBuilder(_dirArray.get(Dir));

        sb.append(_dfkm.format(_strIc.odometer / 1000f));
        sb.append(" - ");
        sb.append(_dfkm.format(_endIc.odometer / 1000f));
        sb.append(" KM ");
        ((TextView)v.findViewById(R.id.mileage)).setText(sb.toString());

        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map fragment comes from the layout; markers are added later in onMapReady, once the
        // map is ready.
        if (mapFragment != null)
            mapFragment.getMapAsync(this);

        _listView = (RecyclerView)v.findViewById(R.id.list);
        _listView.setHasFixedSize(true);
        // Turned off so the list does not run nested scrolling of its own inside the coordinator
        // layout.
        _listView.setNestedScrollingEnabled(false);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        _listView.setLayoutManager(manager);
        _listView.setAdapter(adapter);

        if (incidentDataList.size() != 0) {
            vUpDataTypeUI(type_ll);
        }
        llRoadNmae =(LinearLayout) v.findViewById(R.id.road_name_ll);
        llCarera = v.findViewById(R.id.camera_ll);
        vCareraView(llCarera);


        final AppBarLayout appbarlayout = (AppBarLayout)v.findViewById(R.id.appbarlayout);
        //取得即時路況畫面
        _cameraView =  (QTinfoCameraView)v.findViewById(R.id.surveill_camera);
        _cameraView.setHttpURLCameraHandle(_urlCameraHandle);
        _cameraView.setRoadLevelHandle(_handle);
        _cameraView.setQtinfo(true);
        _cameraView.setOdometerstart(_strIc.odometer);
        _cameraView.setOdometerend(_endIc.odometer);
        _cameraView .setPositionTag(_strIc.tag,_strIc.odometer,_endIc.odometer);
        _cameraView.showCamera(true);
        _cameraView.playCamera(true);
        AppBarLayout.OnOffsetChangedListener onOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Holds when the app bar has scrolled up by exactly the road-name row's top, i.e.
                // everything above that row is collapsed. The camera view is then told it is
                // scrolled; any other offset clears that flag.
                if (Math.abs(verticalOffset) == llRoadNmae.getTop())    //折叠的时候
                {
                    _cameraView.setbScroll(true);
                }
                else
                {
                    _cameraView.setbScroll(false);
                }

            }
        };
        appbarlayout.addOnOffsetChangedListener(onOffsetChangedListener);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared camera handle after onPause has already paused it or cleared its
        // connections.
        _urlCameraHandle.close();
    }

    /**
     * Adds a marker for each incident, coloured by event type, and fits the view to all of them;
     * with no incidents it centres on the start interchange at zoom 14.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLngBounds.Builder build = new LatLngBounds.Builder();
        LatLng postion;
        if (incidentDataList.size() > 0) {

            for (RoadConditionFragment.TrafficEvent event : incidentDataList)
            {
                postion = new LatLng(event.lat,event.lon);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(postion);
                MarkerOptions mark = new MarkerOptions()
                        .position(postion);
                // Event types missing from the colour table fall back to "#C9DB00".
                String color = RouteIconTable.eventColorByName.get(event.type);
                if (color == null)
                    color = "#C9DB00";
                Marker sp = googleMap.addMarker(mark.icon(getMarkerIcon(color)));
                build.include(sp.getPosition());

            }
            final LatLngBounds bounds = build.build();
            // newLatLngBounds needs the map to have a size, so the move waits for the map-loaded
            // callback; 100 is the padding in pixels around the markers.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
                            bounds, 100);
                    googleMap.moveCamera(cu);
                }
            });
        }else{
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(_strIc.latitude, _strIc.longitude),14));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // _playCamera starts as true, so leaving the screen normally only pauses camera loading,
        // and onResume restarts it.
        if (_playCamera)
            _urlCameraHandle.pause();
        else
            _urlCameraHandle.clearAllConnection();

        // Paired with startLocationUpdates in onResume.
        stopLocationUpdates();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Handles only PERMISSION_REQUEST_LOCATION. A grant starts updates at once, and a denial
        // shows a dialog saying live highway video cannot use interchange positioning. Other
        // request codes are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    startLocationUpdates();
                } else {
                    // permission denied, leave the problem to user
                    AlertDialogFragment.Show(getFragmentManager(), "國道即時影像將無法使用交流道定位功能。");
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Balances the pause done in onPause.
        _urlCameraHandle.resume();

        // Starts updates only when location permission is already granted; the _isLocationUpdate
        // flag stops repeated resumes from registering twice.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            startLocationUpdates();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        _cameraView.setQtinfo(true);
        _cameraView.setOdometerstart(_strIc.odometer);
        _cameraView.setOdometerend(_endIc.odometer);
        _cameraView.setSegment(_segment);
        _cameraView .setPositionTag(_strIc.tag,_strIc.odometer,_endIc.odometer);
        // Runs only between onStart and onStop, where onStop stops it.
        _handle.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        _handle.stop();
    }





    /**
     * Adapter over the same list the fragment holds; every row is an IncidentViewHolder showing
     * type, description and update time.
     */
    public class IncidentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<RoadConditionFragment.TrafficEvent> items = new ArrayList<>();

        /**
         * Keeps the given reference, so the adapter reads the fragment's own incidentDataList.
         */
        public IncidentAdapter(ArrayList<RoadConditionFragment.TrafficEvent> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RoadConditionFragment.TrafficEvent item = items.get(position);
            if(holder instanceof IncidentViewHolder) {
                IncidentViewHolder vh = (IncidentViewHolder) holder;
                vh.typeName.setText(item.type);
                vh.description.setText(item.description);
                vh.updateTime.setText(item.updateTime);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to parent, because RecyclerView adds the row itself.
            return new IncidentViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_item_qtinfo, parent, false));
        }

    }
    /**
     * Looks up the three text views of list_item_qtinfo once, so binding a row only has to set
     * their text.
     */
    public class IncidentViewHolder extends ClickableViewHolder  {

        public TextView typeName;
        public TextView updateTime;
        public TextView description;

        public IncidentViewHolder(View view) {
            super(view);
            RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.title_rl);
            typeName = (TextView)view.findViewById(R.id.typename);
            updateTime = (TextView)view.findViewById(R.id.update_time);
            description = (TextView)view.findViewById(R.id.description);
        }

        @Override
        public void onItemClicked(View v) {

        }
    }

}
