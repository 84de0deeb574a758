/*
 * Shows one highway section between two interchanges as a dialog. onCreate resolves the start and
 * end POIs from FMDB by their argument tags and collects the roadside cameras between them.
 * onCreateView then builds the header with the route icon, the names and the direction and km
 * range. It also fills the incident list and a camera view fed from that camera list. A
 * SupportMapFragment taken from the hosting activity receives onMapReady, which turns the
 * incidents into coloured markers. Lifecycle callbacks start and stop the road-level handle, pause
 * or resume the camera handle and toggle location updates. onCreateView reads _strIc and _endIc,
 * so it depends on the arguments that Instance stores.
 */
package com.lorrinor.ezetc.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AlertDialogFragment;
import app.ui.RoadConditionFragment.TrafficEvent;
import app.etc.sync.RouteIconTable;
import app.client.core.list.ClickableViewHolder;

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
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.camera.DrawItem;
import com.lorrinor.ezetc.camera.HttpURLCameraHandle;
import com.lorrinor.ezetc.camera.QtCameraShowView;
import com.lorrinor.ezetc.camera.RoadLevelHandle;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QTinfoDialogFragment extends DialogFragment implements View.OnClickListener, OnMapReadyCallback, View.OnScrollChangeListener
{
    /**
     * Request code that onRequestPermissionsResult matches before it either starts location
     * updates or shows the denial alert.
     */
    private final int PERMISSION_REQUEST_LOCATION = 1001;

    private CoordinatorLayout coordinatorlayout;
    private NestedScrollView nestedscrollview;
    private LinearLayout llCarera, llRoadNmae;
    private RecyclerView _listView;

    private ArrayList<TrafficEvent> incidentDataList = new ArrayList<>();

    /**
     * Keeps at most two decimals and drops trailing zeros, so an odometer of 12300 divided by 1000
     * prints as "12.3" and 5000 prints as "5".
     */
    private static DecimalFormat kmFormat = new DecimalFormat("0.##");
    /**
     * Both defaults are replaced from the arguments in onCreate; Dir picks the header prefix from
     * _dirArray, and Segment selects the route icon, the lane scheme and the camera query.
     */
    private int Dir = -1;
    private int Segment = 10100;
    private POI _strIc, _endIc;
    private float density = 0f;
    private IncidentAdapter adapter;
    /**
     * Direction prefixes keyed -1 to 3, where -1 maps to a single space; each label ends in a
     * space so the mileage text reads as prefix, start km, " - ", end km, " KM ".
     */
    private static SparseArray<String> _dirArray = new SparseArray<>();
    private TrafficEvent _data;
    private SupportMapFragment mapFragment;

    // Camera
    private boolean _enableCamera = true;
    /**
     * No assignment to this flag appears in the class, so as initialised onPause pauses the camera
     * handle instead of clearing its connections.
     */
    private boolean _playCamera = true;
    private HttpURLCameraHandle _urlCameraHandle = null;
    private RoadLevelHandle _roadLevelHandle = null;

    private FusedLocationProviderClient _fusedLocationClient;
    private Location _location = null;
    private LocationCallback _locationCallback;

    /**
     * Makes startLocationUpdates register the callback at most once and lets stopLocationUpdates
     * remove it only while it is registered.
     */
    private boolean _isLocationUpdate = false;

    static
    {
        _dirArray.append(-1, " ");
        _dirArray.append(0, "東向 ");
        _dirArray.append(1, "南下 ");
        _dirArray.append(2, "西向 ");
        _dirArray.append(3, "北上 ");
    }

    /**
     * Stores the interchange tags rather than POI objects; onCreate resolves them through FMDB,
     * and the event list travels in the Bundle as a Serializable.
     */
    public static QTinfoDialogFragment Instance(int dir, int segment, String strIC, String endIc, ArrayList<TrafficEvent> data)
    {
        QTinfoDialogFragment frag = new QTinfoDialogFragment();

        Bundle args = new Bundle();
        args.putInt("Dir", dir);
        args.putInt("Segment", segment);
        args.putString("StartTag", strIC);
        args.putString("EndTag", endIc);
        args.putSerializable("Data", data);
        frag.setArguments(args);

        return frag;
    }

    /**
     * With instance retention the fields, including cameraList and both handles, survive a
     * configuration change instead of being rebuilt.
     */
    public QTinfoDialogFragment()
    {
        setStyle(STYLE_NO_TITLE, 0);
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the lists stay empty and _strIc and _endIc stay null, which
        // onCreateView then dereferences.
        if (args != null) {
            FMDB fmdb = new FMDB(getContext());

            Dir = args.getInt("Dir");
            Segment = args.getInt("Segment");
            _strIc = fmdb.getPOIWithTag(args.getString("StartTag"));
            _endIc = fmdb.getPOIWithTag(args.getString("EndTag"));

            // The first event is kept in _data; vCamearList runs after this block because it needs
            // both resolved POIs.
            incidentDataList = (ArrayList<TrafficEvent>) args.getSerializable("Data");
            if (incidentDataList.size() > 0)
                _data = incidentDataList.get(0);

            // 取得車影機
            vCamearList();
        }

        // The adapter holds the same list object as incidentDataList, so the list view and
        // onMapReady show the same events.
        adapter = new IncidentAdapter(incidentDataList);

        // Created here rather than in onCreateView because onStart, onResume, onPause and
        // onDestroy all use these objects.
        _urlCameraHandle = new HttpURLCameraHandle(getContext());
        _roadLevelHandle = new RoadLevelHandle(getContext());
        _fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        // The callback only keeps the newest fix in _location; it fires only while
        // startLocationUpdates has it registered.
        _locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult)
            {
                super.onLocationResult(locationResult);
                _location = locationResult.getLastLocation();
                String str = "GPS Callback location:" + String.valueOf(_location);
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);

        View rootView = inflater.inflate(R.layout.dialog_qtinfo, container, false);

        // Read before vCareraView, which sizes the camera view from it.
        density = getResources().getDisplayMetrics().density;


        ImageView iv = rootView.findViewById(R.id.iv_close);
        iv.setOnClickListener(this);

        ImageView icon = rootView.findViewById(R.id.icon);
        icon.setImageResource(RouteIconTable.getRouteIcon(Segment));

        TextView t = rootView.findViewById(R.id.text);
        t.setText(_strIc.name + " - " + _endIc.name);

        LinearLayout LLview = rootView.findViewById(R.id.type_ll);
        TextView tv = rootView.findViewById(R.id.type);

        // For example Dir 1 with odometers 12300 and 15000 gives the Dir 1 prefix followed by
        // "12.3 - 15 KM ".
        StringBuilder mileage = (new StringBuilder(_dirArray.get(Dir))).append(kmFormat.format(_strIc.odometer / 1000.0F)).append(" - ").append(kmFormat.format(_endIc.odometer / 1000.0F)).append(" KM ");
        t = rootView.findViewById(R.id.mileage);
        t.setText(mileage.toString());

        // The map fragment is looked up in the activity's fragment manager, not this dialog's
        // child manager; if it is absent no marker is drawn, and onDestroy removes it when
        // present.
        mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null)
        {
            mapFragment.getMapAsync(this);
        }

        // Create list view
        _listView = rootView.findViewById(R.id.list);
        _listView.setHasFixedSize(true);
        // Turning nested scrolling off lets the list move with the enclosing scroll view instead
        // of scrolling on its own.
        _listView.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        _listView.setLayoutManager(linearLayoutManager);
        _listView.setAdapter(adapter);

        // 車影機
        llCarera = rootView.findViewById(R.id.camera_ll);
        // Uses cameraList built in onCreate and the density read above.
        vCareraView(llCarera);

        // 道路名稱
        llRoadNmae = rootView.findViewById(R.id.road_name_ll);

        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.iv_close:
            {
                dismiss();
            }
            break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Removes the activity-level map fragment that this dialog attached its map callback to.
        if (mapFragment != null)
        {
            FragmentManager ft = getActivity().getSupportFragmentManager();
            ft.beginTransaction().remove(mapFragment).commit();
        }

        _urlCameraHandle.close();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Paired with onStart so the road-level handle runs only while the dialog is visible.
        _roadLevelHandle.stop();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        _roadLevelHandle.start();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pausing keeps camera connections for onResume, while clearing them drops them; location
        // updates stop in both cases.
        if (_playCamera)
            _urlCameraHandle.pause();
        else
            _urlCameraHandle.clearAllConnection();
        stopLocationUpdates();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        _urlCameraHandle.resume();

        // Only the coarse permission is checked here; without it no updates start until
        // onRequestPermissionsResult grants it.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    private ArrayList<POI> cameraList = new ArrayList<>();

    /**
     * Queries POIs between the two odometers and groups cameras into DrawItems, each with a left
     * and a right slot. It then keeps one side according to the travel direction. The result goes
     * into the cameraList field; the local list declared below shadows that field.
     */
    private void vCamearList()
    {
        int fromOdo = _strIc.odometer;
        int endOdo = _endIc.odometer;
        int temp;

        boolean bFwd = false;
        // For example a start of 15000 and an end of 12300 are swapped to query 12300 to 15000,
        // and bFwd stays false.
        if (fromOdo > endOdo)
        { // REV
            temp = fromOdo;
            fromOdo = endOdo;
            endOdo = temp;
        }
        else
            bFwd = true;

        // A camera whose dir equals this lane scheme goes in the right slot; every other camera
        // goes in the left slot.
        int systemScheme = RouteIconTable.getRouteLanes(Segment);
        FMDB fmdb = new FMDB(getContext());
        cameraList.clear();

        ArrayList<POI> cameraList = fmdb.getPOIInSegment(Segment, fromOdo, endOdo, true);
        ArrayList<DrawItem> rawItems = new ArrayList<>();
        int cameraCount = cameraList.size();

        for (int i = 0, end = cameraCount; i < end; i++)
        {
            POI poi = cameraList.get(i);
            DrawItem item = new DrawItem();
            // Cameras share an item when their odometers fall in the same bucket of 100, for
            // example 12345 and 12399 both give 123.
            item.odometer = poi.odometer / 100;
            if (poi.type == 1) {
                if (poi.dir == systemScheme) {
                    item.rightCamera = poi;
                } else {
                    item.leftCamera = poi;
                }
                // The next POI joins this item only if it is also a camera in the same bucket and
                // its side is still empty; i++ then skips it. A third camera in the same bucket,
                // or one for an occupied side, starts its own item.
                if (i + 1 < end) {
                    POI poi1 = cameraList.get(i + 1);
                    if (poi1.type == 1 && item.odometer == poi1.odometer / 100) {
                        if (poi1.dir == systemScheme) {
                            if (item.rightCamera == null) {
                                item.rightCamera = poi1;
                                i++;
                            }
                        } else {
                            if (item.leftCamera == null) {
                                item.leftCamera = poi1;
                                i++;
                            }
                        }
                    }
                }
            }
            // POIs whose type is not 1 still add an item with no cameras, so the filter below
            // drops them.
            rawItems.add(item);
        }

        for (DrawItem item: rawItems)
        {
            StringBuilder sb = new StringBuilder("Odo:" + item.odometer);
            if (item.interchange != null) {
                sb.append((" IC:" + item.interchange.name));
            }
            if (item.leftCamera != null) {
                sb.append((" L:" + item.leftCamera.name));
            }
            if (item.rightCamera != null) {
                sb.append((" R:" + item.rightCamera.name));
            }
            // Forward travel keeps left-slot cameras and reverse travel keeps right-slot cameras;
            // an item with only the other side adds nothing.
            if (bFwd)
            {
                POI poi = item.leftCamera;
                if (poi != null)
                    this.cameraList.add(poi);
            }
            else
            {
                POI poi = item.rightCamera;
                if (poi != null)
                    this.cameraList.add(poi);
            }
        }
    }

    private void vCareraView(LinearLayout LLview)
    {
        // With no cameras, nothing is registered with the handle and no camera view is added.
        if (cameraList.size() == 0)
            return;

        for (POI poi : cameraList)
        {
            _urlCameraHandle.add(poi);
        }


        // Height is 300 dp per camera, so density 2 with three cameras gives 1800 px; the margins
        // are raw pixels.
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(density * 300*cameraList.size()));
        vp.setMargins(5, 0, 5, 10);

        QtCameraShowView cameraView = new QtCameraShowView(getActivity());
        cameraView.setHttpURLCameraHandle(_urlCameraHandle);
        cameraView.setCameraList(cameraList);
        cameraView.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        cameraView.set_closeDrawable(getResources().getDrawable(R.drawable.ic_close_white_28dp));
        cameraView.set_favoriteOnDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_28dp));
        cameraView.set_favoriteOffDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_border_28dp));
        cameraView.setbShowavorit(false);
        cameraView.setbShowClose(false);
        cameraView.setLayoutParams(vp);

        LLview.addView(cameraView);
    }



    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (incidentDataList.size() > 0) {
            for (TrafficEvent event: incidentDataList) {
                LatLng latLng = new LatLng(event.lat, event.lon);
                MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                // Event types without an entry in the colour table fall back to the fixed colour
                // string.
                String color = RouteIconTable.eventColorByName.get(event.type);
                if (color == null)
                    color = "#C9DB00";
                Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(getMarkerIcon(color)));
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();

            // Fitting the bounds waits for the map to load, because newLatLngBounds with padding
            // needs the map's laid-out size; the padding is 100 px.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                    googleMap.moveCamera(cu);
                }
            });
        } else {
            // With no incidents the camera centres on the start interchange at zoom 14.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(_strIc.latitude, _strIc.longitude), 14));
        }
    }

    /**
     * Only the hue of the parsed colour reaches the default marker, so saturation and brightness
     * are lost; Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public BitmapDescriptor getMarkerIcon(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    public void show(FragmentManager manager)
    {
        // Uses the class name as the tag, so a second show through this method finds the first
        // instance and returns.
        show(manager, getClass().getName());
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        // Holds a class-wide lock so the tag lookup and the add run together;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        synchronized (DialogFragment.class)
        {
            if (manager.findFragmentByTag(tag) != null)
                return;
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Adapter with one view type and one row per traffic event, showing its type, description and
     * update time.
     */
    public class IncidentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        public ArrayList<TrafficEvent> incidents = new ArrayList<>();

        public IncidentAdapter(ArrayList<TrafficEvent> incidents) {
            // Keeps the caller's list object rather than a copy.
            this.incidents = incidents;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            final TrafficEvent incidents = this.incidents.get(position);

            // onCreateViewHolder only creates TitleViewHolder, so every bound row passes this
            // check.
            if (holder instanceof TitleViewHolder)
            {
                TitleViewHolder _holder = (TitleViewHolder) holder;
                _holder.typeName.setText(incidents.type);
                _holder.description.setText(incidents.description);
                _holder.updateTime.setText(incidents.updateTime);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_qtinfo, parent, false);
            return new QTinfoDialogFragment.TitleViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.incidents.size();
        }
    }

    /**
     * Inner class so that it can reach the dialog's context; onItemClicked does nothing, so rows
     * react to no taps.
     */
    public class TitleViewHolder extends ClickableViewHolder
    {
        public TextView typeName, updateTime, description;

        public TitleViewHolder(View itemView)
        {
            super(itemView);

            RelativeLayout titleRl = itemView.findViewById(R.id.title_rl);

            typeName = itemView.findViewById(R.id.typename);
            updateTime = itemView.findViewById(R.id.update_time);
            description = itemView.findViewById(R.id.description);
        }

        @Override
        public void onItemClicked(View view) {
        }
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        scrollY = (int) llRoadNmae.getY();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Both a denial and an empty result array take the else branch and show the alert.
        switch (requestCode) {
            case PERMISSION_REQUEST_LOCATION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    AlertDialogFragment.Show(getFragmentManager(), "國道即時影像將無法使用交流道定位功能。");
                }
                break;
            }
        }
    }

    /**
     * Requests high-accuracy fixes every 10 s, and at most every 5 s; the null looper delivers
     * callbacks on the calling thread, here the main thread from onResume or the permission
     * result.
     */
    private void startLocationUpdates() {
        if (_isLocationUpdate == false) {
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            _fusedLocationClient.requestLocationUpdates(locationRequest, _locationCallback, null);

            _fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location)
                {
                    if (location != null)
                    {
                        location.getLatitude();
                        location.getLongitude();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e)
                {
                    e.getMessage();
                    e.printStackTrace();
                }
            });

            // The flag is set as soon as the request is issued, without waiting for the location
            // task to succeed.
            _isLocationUpdate = true;
        }
    }

    private void stopLocationUpdates() {
        if (_isLocationUpdate) {
            // Removing the callback stops _location from updating; the last value stays stored.
            _fusedLocationClient.removeLocationUpdates(_locationCallback);
            _isLocationUpdate = false;
        }
    }

    // Only the first entry of the list is compared
    private boolean bCheckTypeList(List<String> list, String type) {
        // An empty list returns false without comparing, and the comparison ignores case, so
        // "Accident" matches "accident".
        if (list.size() == 0)
            return false;

        boolean ret = false;

        Iterator<String> it = list.iterator();
        if ((ret == false) && it.hasNext()) {
            String str = it.next();

            if (str.compareToIgnoreCase(type) == 0)
                ret = true;
        }

        return ret;
    }

    private void vUpDataTypeUI(LinearLayout LLview)
    {
        if (incidentDataList.size() == 0)
            return;

        // Each type chip is 80 by 30 dp, for example 240 by 90 px at density 3.
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams((int)(density * 80), (int)(density * 30));
        vp.setMargins(5, 5, 5, 5);
        List<String> typeList = new ArrayList<String>();

        for (TrafficEvent incident : incidentDataList) {

            // The loop ends at the first match against typeList's first entry. For types A, B, A,
            // two chips are added and the third event stops the loop. For A, B, B, the second B is
            // compared only with A, so three chips are added.
            if (bCheckTypeList(typeList, incident.type) == true)
                break;

            TextView tv = new TextView(getActivity());
            tv.setGravity(Gravity.CENTER);
            tv.setText(incident.type);
            tv.setBackgroundResource(RouteIconTable.getEventBackground(incident.type));
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(16);
            tv.setPadding(10, 0, 10, 0);
            tv.setLayoutParams(vp);
            LLview.addView(tv);

            typeList.add(incident.type);
        }
    }
}
