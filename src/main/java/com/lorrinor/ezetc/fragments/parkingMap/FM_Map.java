/*
 * Shows parking lots, gas stations, chargers, car washes and attractions on a Google Map. It draws
 * only the spots inside the visible region and adds more as the camera settles. Once the map is
 * ready and loaded, four SQLite tables are read into the view model and loadCount goes up; at 2,
 * the chosen category plus attractions become displayedSpotsLiveData. That list is cut to the
 * visible bounds into filteredSpotsLiveData, whose observer appends each batch to displayedSpots
 * and hands it to the cluster manager or, for attractions, to a plain marker collection. Marker
 * clicks, list scrolling and map taps share selectedMarker, selectedPosition and the mapReady and
 * cameraMoved flags, which keep one highlighted marker in step with the station list.
 */
package com.lorrinor.ezetc.fragments.parkingMap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.etc.sync.EventLogger;
import app.data.AttractionData.Attraction;
import app.databinding.MapFragmentBinding;
import app.dialog.AlertDialogFragment;
import app.dialog.ProgressDialogFragment;
import app.ui.BaseFragment;
import app.screens.parkingmap.AttractionsLoader;
import app.screens.parkingmap.CategoryPickerDialog;
import app.screens.parkingmap.ParkingMapViewModel;
import app.screens.parkingmap.ParkingSpot;
import app.screens.parkingmap.StationAdapter;
import app.screens.parkingmap.StationMarker;
import app.screens.parkingmap.charger.ChargeStation;
import app.screens.parkingmap.charger.ChargeStationDatabase;
import app.screens.parkingmap.gasstation.GasDatabaseHelper;
import app.screens.parkingmap.gasstation.GasStation;
import app.parking.db.ParkingDbLoader;
import app.parking.db.PriceMarkerFactory;
import app.parking.filter.WashStation;
import app.parking.filter.WashStationDatabase;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FM_Map extends BaseFragment implements OnMapReadyCallback {

    public MapFragmentBinding binding;
    /**
     * Static so FilterClickListener can read it as FM_Map.viewModel; every onCreateView replaces
     * it with the view model of the newest instance.
     */
    public static ParkingMapViewModel viewModel;
    private SupportMapFragment mapFragment;
    public GoogleMap mMap;
    public Context mContext;
    /**
     * The code that onRequestPermissionsResult matches to recognise the answer to the location
     * request made in getLocationPermission.
     */
    private final int PERMISSION_REQUEST_LOCATION = 1001;
    private FusedLocationProviderClient _fusedLocationClient;
    private MarkerManager markerManager;
    /**
     * Holds the attraction markers, which are drawn without clustering. It and clusterManager are
     * created in onMapReady, so the observers that touch them must not fire before then.
     */
    public MarkerManager.Collection collection;
    public ClusterManager<StationMarker> clusterManager;
    public ParkingClusterRenderer clusterRenderer;
    /**
     * Stays null when onCreate finds no network, so setUpCluster skips dismissing it.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * 16 is above the zoom-12 limit in onCameraIdle, so centering on a spot or on the user lands
     * in the branch that loads nearby spots.
     */
    private int DEFAULT_ZOOM = 16;
    /**
     * Null until getDeviceLocation gets a fix. While null, the my-location button does nothing and
     * onCameraIdle shows the plain btn_location icon.
     */
    private Location lastKnownLocation = null;
    public Boolean byCount = null;
    public Boolean byHour = null;
    public Boolean hasChargeLimit = null;
    public Boolean ProgressiveRates = false;
    public int distanceProgress = -1;
    public int priceRangeProgress = -1;
    /**
     * Replaced by PickerClickListener with a new dialog on every click.
     */
    CategoryPickerDialog mapPickerDialog = null;
    /**
     * Passed to each new CategoryPickerDialog by PickerClickListener.
     */
    public int count = 0;
    /**
     * Holds the arguments set by Instance. getDeviceLocation reads poiName and the coordinates
     * from it once the location task completes.
     */
    private Bundle args;

    /**
     * Opens the map on one category. In onCreateView, mapItemType becomes
     * viewModel.categoryFilter: 0 parking, 1 gas, 2 charging, 3 car wash.
     */
    public static FM_Map Instance(int iMapItemTYpe) {
        FM_Map fragment = new FM_Map();
        Bundle args = new Bundle();
        args.putInt("mapItemType", iMapItemTYpe);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds a point to center on instead of the user: when poiName is set, getDeviceLocation
     * animates to latitude/longitude. bAttractionInter becomes viewModel.isFiltering.
     */
    public static FM_Map Instance(int iMapItemTYpe, String location, double lat, double lng, boolean bAttractionInter) {
        FM_Map fragment = new FM_Map();
        Bundle args = new Bundle();
        args.putInt("mapItemType", iMapItemTYpe);
        args.putString("poiName", location);
        args.putDouble("latitude", lat);
        args.putDouble("longitude", lng);
        args.putBoolean("bAttractionInter", bAttractionInter);
        fragment.setArguments(args);
        return fragment;
    }

    public FM_Map() {  }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so that onCreate, which runs later, can check the network
        // with it.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When offline, only an alert is shown and no progress dialog is created.
        if (!Utility.IsNetworkAvailable(mContext)) {
            AlertDialogFragment.Show(getFragmentManager(), R.string.no_connection);
        } else {
            // The dialog stays up until setUpCluster dismisses it after the first batch is drawn.
            progressDialog = ProgressDialogFragment.showWithMessage(getFragmentManager(), "載入中...");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setTitle("資訊地圖");
        // Scoped to this fragment, so each new instance gets its own view model, and the static
        // field then points at the newest one.
        viewModel = new ViewModelProvider(this).get(ParkingMapViewModel.class);
        binding = DataBindingUtil.inflate(inflater, R.layout.fm_parking_map, container, false);
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);
        mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
        // Calls getMapAsync now or after the permission answer, so onMapReady can only run after
        // mapFragment has been looked up.
        getLocationPermission();

        _fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

        if (savedInstanceState != null) {
            lastKnownLocation = savedInstanceState.getParcelable("location");
            lastKnownLocation = savedInstanceState.getParcelable("camera_tion");
        }

        // Replaced below when arguments exist, after categoryFilter has been set from them.
        binding.stationList.setAdapter(new StationAdapter(mContext, viewModel));

        // When offline, the root layout gets no click listener, so the category picker can't be
        // opened.
        if (Utility.IsNetworkAvailable(mContext)) {
            binding.rootLayout.setOnClickListener(new PickerClickListener(this));
        }

        // Keeps the map in step with manual scrolling of the station list: when a scroll settles,
        // the first visible spot becomes the selection, the camera centers on it and its marker is
        // enlarged.
        binding.stationList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                // Setting mapReady makes the next onCameraIdle only recluster, so the camera moves
                // made here don't queue new spots.
                viewModel.mapReady = true;
                if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)lm;
                    int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    // cameraMoved is true after a marker click has scrolled the list, so the list
                    // doesn't move the camera back. An unchanged first position needs no work.
                    if (firstPosition != viewModel.selectedPosition && !viewModel.cameraMoved) {
                        // firstPosition is used as an index into displayedSpots, so list rows are
                        // taken to follow that list's order.
                        ParkingSpot s = viewModel.displayedSpots.get(firstPosition);
                        LatLng latLng = new LatLng(s.latitude, s.longitude);
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float)DEFAULT_ZOOM));
                        binding.stationList.smoothScrollToPosition(firstPosition);
                        // Looks up the drawn marker by position. It is null when the spot sits
                        // inside a cluster bubble or has not been rendered, and then no icon
                        // changes.
                        Marker marker = mapDataPoiFindMyItem(s);
                        LatLng Mylatlng = new LatLng(s.latitude, s.longitude);
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Mylatlng, (float)DEFAULT_ZOOM));
                        if (marker != null) {
                            // updateMapIcon also shrinks the previous selection and stores this
                            // marker as selectedMarker.
                            updateMapIcon(marker);
                        }
                        binding.stationList.smoothScrollToPosition(firstPosition);
                        viewModel.selectedPosition = firstPosition;
                        viewModel.selectedMarker = marker;
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll movement clears the flag set by marker clicks, so the next settled
                // scroll is handled again.
                viewModel.cameraMoved = false;
            }
        });
        binding.filterButton.setOnClickListener(new FilterClickListener(this));
        // Whenever allPois changes, only the spots inside the visible region are queued for
        // drawing. A new list (a category or a filter) replaces what was drawn, so the station
        // list and the attraction markers start anew.
        viewModel.displayedSpotsLiveData.observe(getViewLifecycleOwner(), new Observer<List<ParkingSpot>>() {
            @Override
            public void onChanged(List<ParkingSpot> spots) {
                // Emptying displayedSpots resets the duplicate check in onCameraIdle, so every
                // visible spot of the new list is drawn again.
                viewModel.displayedSpots.clear();
                // collection and clusterManager exist only after onMapReady. This observer is
                // reached through the loadCount path, which starts in onMapLoaded, so they are set
                // by then.
                collection.clear();
                clusterManager.clearItems();
                // findNearPoi reads the new list through displayedSpotsLiveData, which already
                // holds it when onChanged runs.
                viewModel.filteredSpotsLiveData.setValue(findNearPoi());
            }
        });
        viewModel.loadCount.observe(getViewLifecycleOwner(), count -> {
            // Both the databases and the attractions have to be loaded
            if (count >= 2) {
                ArrayList<ParkingSpot> dbPoi = new ArrayList<>();
                // categoryFilter picks the one table shown. A value outside 0 to 3 leaves only the
                // attractions.
                switch (viewModel.categoryFilter) {
                    case 0:
                        dbPoi.addAll(viewModel.parkingLots);
                        break;
                    case 1:
                        dbPoi.addAll(viewModel.gasStations);
                        break;
                    case 2:
                        dbPoi.addAll(viewModel.chargers);
                        break;
                    case 3:
                        dbPoi.addAll(viewModel.carWashes);
                        break;
                }
                // Attractions are appended to every category, so they follow the database spots in
                // the list.
                dbPoi.addAll(viewModel.attractionsLiveData.getValue());
                // Triggers the observer above, which clears the map and draws the visible part of
                // this list.
                viewModel.displayedSpotsLiveData.setValue(dbPoi);
            }
        });
        binding.myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until a location is known.
                if (lastKnownLocation != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()), DEFAULT_ZOOM));
                }
            }
        });

        args = getArguments();
        if (args != null) {
            // Read before the label switch and before the adapter is rebuilt, so both see the
            // chosen category.
            viewModel.categoryFilter = args.getInt("mapItemType");
            viewModel.isFiltering = args.getBoolean("bAttractionInter");

            // The label names the category; for values outside 0 to 3 the layout's own text stays.
            switch (viewModel.categoryFilter) {
                case 0:
                    binding.mapText.setText("停車場");
                    break;
                case 1:
                    binding.mapText.setText("加油站");
                    break;
                case 2:
                    binding.mapText.setText("充電站");
                    break;
                case 3:
                    binding.mapText.setText("自助洗車");
                    break;
            }
            binding.stationList.setAdapter(new StationAdapter(mContext, viewModel));
        }
        return binding.getRoot();
    }

    /**
     * Checks only fine location. If it is granted, the map loads at once; otherwise both location
     * permissions are requested and onRequestPermissionsResult loads the map.
     */
    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            mapFragment.getMapAsync(this);
        } else {
            requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"}, PERMISSION_REQUEST_LOCATION);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The floor is zoom 9, so the zoom-6 camera moves in getDeviceLocation end at 9.
        mMap.setMinZoomPreference(9f);

        // One MarkerManager owns both the attraction collection and the cluster manager's markers,
        // so a single map click listener can route each click to its owner.
        markerManager = new MarkerManager(mMap);
        collection = markerManager.newCollection();
        clusterManager = new ClusterManager<>(mContext, mMap, markerManager);

        // Its constructor reads mContext, mMap and clusterManager, so it has to be built after
        // those are set.
        if (clusterRenderer == null) {
            clusterRenderer = new ParkingClusterRenderer();
        }

        clusterManager.setRenderer(clusterRenderer);
        // Each batch is appended to displayedSpots before it is drawn. The duplicate check in
        // onCameraIdle relies on that list growing while the map moves.
        viewModel.filteredSpotsLiveData.observe(getViewLifecycleOwner(), spots -> {
            viewModel.displayedSpots.addAll(spots);
            setUpCluster(spots);
        });

        // Runs after every camera move. mapReady tells whether the move came from a selection
        // (marker click or list scroll) or from the user panning and zooming.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                CameraPosition cameraPosition = mMap.getCameraPosition();
                if (!viewModel.mapReady) {
                    if (viewModel.displayedSpotsLiveData.getValue() != null) {
                        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                        // The button shows btn_my_location only while the user's position is
                        // inside the visible bounds.
                        if (lastKnownLocation != null) {
                            if (bounds.contains(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()))) {
                                binding.myLocationButton.setImageResource(R.drawable.btn_my_location);
                            } else {
                                binding.myLocationButton.setImageResource(R.drawable.btn_location);
                            }
                        } else {
                            binding.myLocationButton.setImageResource(R.drawable.btn_location);
                        }
                        // Above zoom 12, spots load step by step: each visible spot whose exact
                        // coordinates are not yet in displayedSpots goes into a new batch.
                        // Example: A, B and C visible with A already drawn gives [B, C]. Two spots
                        // with identical coordinates count as one, so only the first is drawn.
                        if (cameraPosition.zoom > 12) {
                            // The list stays hidden until a marker is clicked.
                            binding.stationList.setVisibility(View.INVISIBLE);
                            ArrayList<ParkingSpot> inBound = new ArrayList<>();
                            for (int i = 0; i < viewModel.displayedSpotsLiveData.getValue().size(); i++) {
                                ParkingSpot s = viewModel.displayedSpotsLiveData.getValue().get(i);
                                if (bounds.contains(new LatLng(s.latitude, s.longitude))) {
                                    Boolean existing = false;
                                    for (int iExisting = 0; iExisting < viewModel.displayedSpots.size(); iExisting++) {
                                        ParkingSpot poi = viewModel.displayedSpots.get(iExisting);
                                        LatLng existingLatLng = new LatLng(poi.latitude, poi.longitude);
                                        LatLng inBoundLatLng = new LatLng(s.latitude, s.longitude);
                                        if (inBoundLatLng.equals(existingLatLng)) {
                                            existing = true;
                                            break;
                                        }
                                    }

                                    if (!existing) {
                                        inBound.add(s);
                                    }
                                }
                            }
                            // The filtered observer appends this batch to displayedSpots and draws
                            // it, so the next idle counts these spots as existing. An empty batch
                            // still reaches setUpCluster.
                            viewModel.filteredSpotsLiveData.setValue(inBound);
                            clusterManager.onCameraIdle();
                        } else if (cameraPosition.zoom < 13) {
                            // Zooming out of cluster zoom
                            viewModel.mapReady = false;
                            // zoom is a float: 12.0 and below land here, while 12.5 takes the
                            // branch above. No spots are added at these zooms.
                            clusterManager.onCameraIdle();
                        }
                    }
                } else {
                    // The move came from a selection, so this only reclusters, then clears the
                    // flag so the next user move loads spots again.
                    clusterManager.onCameraIdle();
                    viewModel.mapReady = false;
                }
            }
        });

        // Tapping empty map deselects: the selected marker gets its small icon at z-index 0
        // according to its data type, and the list is hidden.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Marker marker = viewModel.selectedMarker;
                if (marker != null) {
                    // Matches by marker position in displayedSpotsLiveData. If nothing matches,
                    // the icon is left as is, but the selection is still cleared.
                    Object entry = markerFindMapData(marker);
                    if (entry instanceof app.parking.db.ParkingSpot) {
                        app.parking.db.ParkingSpot parkingSpot = (app.parking.db.ParkingSpot) entry;
                        if (parkingSpot != null) {
                            viewModel.selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(new PriceMarkerFactory(mContext).createPriceMarker(String.valueOf(parkingSpot.rate), Color.BLACK, false)));
                            viewModel.selectedMarker.setZIndex(0f);
                        }
                    } else if (entry instanceof GasStation) {
                        GasStation gas = (GasStation) entry;
                        if (gas != null) {
                            viewModel.selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(findGasDealerIcon(gas.brand, false)));
                            viewModel.selectedMarker.setZIndex(0f);
                        }
                    } else if (entry instanceof ChargeStation) {
                        ChargeStation parkingSpot = (ChargeStation)entry;
                        if (parkingSpot != null) {
                            viewModel.selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(parkingSpot.getMarkerIcon(false)));
                            viewModel.selectedMarker.setZIndex(0f);
                        }
                    }
                    else if (entry instanceof WashStation) {
                        WashStation parkingSpot = (WashStation)entry;
                        if (parkingSpot != null) {
                            viewModel.selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(parkingSpot.getIconRes(false)));
                            viewModel.selectedMarker.setZIndex(0f);
                        }
                    }
                    else if (entry instanceof Attraction) {
                        Attraction parkingSpot = (Attraction)entry;
                        if (parkingSpot != null) {
                            viewModel.selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.poi_scenic_s));
                            viewModel.selectedMarker.setZIndex(0f);
                        }
                    }
                    binding.stationList.setVisibility(View.INVISIBLE);
                    viewModel.selectedMarker = null;
                }
            }
        });

        // Called only now because updateLocationUI returns at once while mMap is null.
        updateLocationUI();
        // Needs mMap, since its callback moves the camera.
        getDeviceLocation();

        // Fires once the map has finished loading. It reads the four tables into the view model on
        // the UI thread, raises loadCount and starts the attraction loader.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Load the POI databases once the map is loaded
                ParkingDbLoader parkingDbLoader = new ParkingDbLoader(mContext);
                GasDatabaseHelper gasDatabaseHelper = new GasDatabaseHelper(mContext);
                ChargeStationDatabase chargeStationDatabase = new ChargeStationDatabase(mContext);
                WashStationDatabase washStationDatabase = new WashStationDatabase(mContext);

                // Parking and Gas rows are read by column index, so their constructors depend on
                // the table's column order; CHARGESPOT and WASHSPOT are read by column name.
                ArrayList<app.parking.db.ParkingSpot> parkingLots = new ArrayList<>();
                SQLiteDatabase parkingDb = null;
                // An IOException is only printed, and the list then stays empty. finally closes
                // the database whether reading finished or not.
                try {
                    parkingDb = parkingDbLoader.getDatabase();
                    Cursor cursor = parkingDb.rawQuery("SELECT * FROM Parking", null);
                    while (cursor.moveToNext()) {
                        parkingLots.add(new app.parking.db.ParkingSpot(cursor.getString(0), cursor.getString(1),
                                cursor.getString(2), cursor.getString(3), cursor.getDouble(4),
                                cursor.getDouble(5), cursor.getInt(6),
                                cursor.getInt(7), cursor.getDouble(8),
                                cursor.getString(9), cursor.getString(10),
                                cursor.getInt(11), cursor.getString(12),
                                cursor.getString(13), cursor.getString(14), cursor.getString(15)));
                    }
                    cursor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (parkingDb != null) {
                        parkingDb.close();
                    }
                }
                // Assigned even after a failure, so the loadCount switch finds a list, possibly
                // empty.
                viewModel.parkingLots = parkingLots;

                ArrayList<GasStation> gasStations = new ArrayList<>();
                SQLiteDatabase gasDb = null;
                try {
                    gasDb = gasDatabaseHelper.openDatabase();
                    Cursor cursor = gasDb.rawQuery("SELECT * FROM Gas", null);
                    while (cursor.moveToNext()) {
                        gasStations.add(new GasStation(cursor.getString(0), cursor.getString(1),
                                cursor.getString(2), cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getString(6), cursor.getString(7),
                                cursor.getString(8), cursor.getString(9), cursor.getString(10),
                                cursor.getString(11), cursor.getString(12), cursor.getString(13),
                                cursor.getDouble(14), cursor.getDouble(15), cursor.getString(16),
                                cursor.getString(17), cursor.getString(18)));
                    }
                    cursor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (gasDb != null) {
                        gasDb.close();
                    }
                }
                viewModel.gasStations = gasStations;

                ArrayList<ChargeStation> chargers = new ArrayList<>();
                SQLiteDatabase chargeDb = null;
                try {
                    chargeDb = chargeStationDatabase.getDatabase();
                    Cursor cursor = chargeDb.rawQuery("SELECT * FROM CHARGESPOT", null);
                    while (cursor.moveToNext()) {
                        // Coordinates and name go to the constructor. latitude3 and longitude3
                        // repeat the coordinates, and addMapItems places charge markers with them.
                        ChargeStation station = new ChargeStation(cursor.getDouble(cursor.getColumnIndex("latitude")),
                                cursor.getDouble(cursor.getColumnIndex("longitude")),
                                cursor.getString(cursor.getColumnIndex("name")));
                        station.name = cursor.getString(cursor.getColumnIndex("id"));
                        station.address = cursor.getString(cursor.getColumnIndex("name"));
                        station.status = cursor.getString(cursor.getColumnIndex("city"));
                        station.operator = cursor.getString(cursor.getColumnIndex("district"));
                        station.openHours = cursor.getString(cursor.getColumnIndex("address"));
                        station.phone = cursor.getString(cursor.getColumnIndex("tel"));
                        station.latitude3 = cursor.getDouble(cursor.getColumnIndex("latitude"));
                        station.longitude3 = cursor.getDouble(cursor.getColumnIndex("longitude"));
                        station.chargerCount = cursor.getString(cursor.getColumnIndex("floor"));
                        station.connectorCounts = cursor.getString(cursor.getColumnIndex("parkingAmount"));
                        station.plugType = cursor.getString(cursor.getColumnIndex("chargeType"));
                        station.category = cursor.getString(cursor.getColumnIndex("chargeSpec"));
                        station.fee = cursor.getString(cursor.getColumnIndex("chargePower"));
                        station.iconKey = cursor.getString(cursor.getColumnIndex("poiIcon"));
                        station.power = cursor.getString(cursor.getColumnIndex("note"));
                        station.image = cursor.getString(cursor.getColumnIndex("todayServiceTime"));
                        station.remark = cursor.getString(cursor.getColumnIndex("simpleDescript"));
                        chargers.add(station);
                    }
                    cursor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (chargeDb != null) {
                        chargeDb.close();
                    }
                }
                viewModel.chargers = chargers;

                ArrayList<WashStation> carWashes = new ArrayList<>();
                SQLiteDatabase washDb = null;
                try {
                    washDb = washStationDatabase.openDatabase();
                    Cursor cursor = washDb.rawQuery("SELECT * FROM WASHSPOT", null);
                    while (cursor.moveToNext()) {
                        // Coordinates and name go to the constructor; the other columns fill
                        // fields afterwards.
                        WashStation station = new WashStation(cursor.getDouble(cursor.getColumnIndex("latitude")),
                                cursor.getDouble(cursor.getColumnIndex("longitude")),
                                cursor.getString(cursor.getColumnIndex("name")));
                        station.stationId = cursor.getString(cursor.getColumnIndex("id"));
                        station.city = cursor.getString(cursor.getColumnIndex("city"));
                        station.district = cursor.getString(cursor.getColumnIndex("district"));
                        station.address = cursor.getString(cursor.getColumnIndex("address"));
                        cursor.getString(cursor.getColumnIndex("note"));
                        station.todayServiceTime = cursor.getString(cursor.getColumnIndex("todayServiceTime"));
                        carWashes.add(station);
                    }
                    cursor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (washDb != null) {
                        washDb.close();
                    }
                }
                viewModel.carWashes = carWashes;

                // Adds one for the databases. The onCreateView observer waits for 2, and its
                // comment says the other count comes from the attractions. getValue() is unboxed
                // here, so loadCount needs an initial value.
                viewModel.loadCount.setValue(viewModel.loadCount.getValue() + 1);
                // Attractions load on a separate thread, while the four tables above are read on
                // the thread running this callback.
                new Thread(new AttractionsLoader(viewModel, getActivity())).start();
            }
        });
    }

    /**
     * Called once per batch by the filtered-spots observer: it registers both click listeners
     * again, adds the batch, reclusters and removes the progress dialog.
     */
    private void setUpCluster(List<ParkingSpot> spots) {
        // Sets mapReady so the camera move that follows only reclusters, and cameraMoved so the
        // list scroll doesn't move the camera again.
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<StationMarker>() {
            @Override
            public boolean onClusterItemClick(StationMarker stationMarker) {
                viewModel.mapReady = true;
                binding.stationList.setVisibility(View.VISIBLE);
                viewModel.cameraMoved = true;
                updateMapIcon(clusterRenderer.getMarker(stationMarker));
                // Finds the list row by exact position; the first spot with these coordinates
                // wins.
                for (int i = 0; i < viewModel.displayedSpots.size(); i++) {
                    ParkingSpot s = viewModel.displayedSpots.get(i);
                    if (new LatLng(s.latitude, s.longitude).equals(stationMarker.position)) {
                        viewModel.selectedPosition = i;
                        binding.stationList.scrollToPosition(i);
                        break;
                    }
                }
                // Returning false keeps the map's default reaction of centering on the marker; no
                // info window opens because the renderer sets titles to null.
                return false;
            }
        });

        // Attraction markers are matched to their row by snippet, which addMapItems sets to
        // spotName; the first equal name wins.
        collection.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                viewModel.mapReady = true;
                binding.stationList.setVisibility(View.VISIBLE);
                viewModel.cameraMoved = true;
                String poiName = marker.getSnippet();

                updateMapIcon(marker);

                for (int i = 0; i < viewModel.displayedSpots.size(); i++) {
                    ParkingSpot s = viewModel.displayedSpots.get(i);
                    if (s.spotName.equals(poiName)) {
                        viewModel.selectedPosition = i;
                        binding.stationList.scrollToPosition(i);
                        break;
                    }
                }

                return false;
            }
        });

        // The MarkerManager forwards each click to the collection or cluster manager that owns the
        // marker.
        mMap.setOnMarkerClickListener(markerManager);

        // Items are added first so the cluster pass that follows includes them.
        addMapItems(spots);
        clusterManager.cluster();
        // Every batch calls dismiss, so the dialog goes away once the first batch is drawn.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Both answers load the map. Without the permission, updateLocationUI catches the
     * SecurityException and getDeviceLocation moves to its fixed fallback point.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapFragment.getMapAsync(this);
            } else {
                mapFragment.getMapAsync(this);
            }
        }
    }

    /**
     * The built-in location button and toolbar are turned off, and the layout's myLocationButton
     * takes the button's place.
     */
    private void updateLocationUI() {
        if (mMap == null) {
            return;
        }
        try {
            // Throws SecurityException without location permission. The catch below keeps the map
            // working without the location dot, but the settings after this call are then skipped
            // too.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    throw new NullPointerException();
                }
            });
        } catch (SecurityException e)  {
            e.getMessage();
        }
    }

    /**
     * With neither location permission held, it first moves to a fixed point. It then asks for the
     * last known location and, on success, centers on the argument point or on the user.
     */
    public void getDeviceLocation() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);

        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            // Zoom 6 is below the map's floor of 9, so the camera ends at 9, which is also a
            // reclustering zoom in onCameraIdle.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    23.975650, 120.97388194), 6.0f
            ));
        }
        Task<Location> locationResult = _fusedLocationClient.getLastLocation();
        locationResult.addOnCompleteListener(task -> {
            // A successful task can still hold null when no location is cached; the camera then
            // stays where it is.
            if (task.isSuccessful()) {
                lastKnownLocation = task.getResult();
                if (lastKnownLocation != null) {
                    // Publishes the fix to the view model before the camera moves.
                    viewModel.locationLiveData.setValue(lastKnownLocation);
                    // This instant move makes the animation below start from the fixed point.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            23.975650, 120.97388194), 6.0f
                    ));
                    // poiName comes from the five-argument Instance. With it, the camera goes to
                    // that point and the location icon becomes btn_location.
                    String poiName = args.getString("poiName");
                    if (poiName == null) {
                        // DEFAULT_ZOOM 16 is above 12, so the idle after this animation loads the
                        // visible spots.
                        mMap.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(new LatLng(
                                        lastKnownLocation.getLatitude(),
                                        lastKnownLocation.getLongitude()
                                ), DEFAULT_ZOOM)
                        );
                    } else {
                        mMap.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(new LatLng(
                                        args.getDouble("latitude"),
                                        args.getDouble("longitude")
                                ), DEFAULT_ZOOM)
                        );
                        binding.myLocationButton.setImageResource(R.drawable.btn_location);
                    }
                }
            }
        });
    }

    /**
     * Returns the spots of displayedSpotsLiveData that lie inside the current visible bounds, in
     * list order. Nothing is compared with what is already drawn, which fits a fresh list right
     * after the observer's clear. Needs mMap and a non-null list value.
     */
    private List<ParkingSpot> findNearPoi() {
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        ArrayList<ParkingSpot> near = new ArrayList<>();
        for (int i  = 0; i < viewModel.displayedSpotsLiveData.getValue().size(); i++) {
            ParkingSpot p = viewModel.displayedSpotsLiveData.getValue().get(i);
            if (bounds.contains(new LatLng(p.latitude, p.longitude))) {
                near.add(p);
            }
        }
        return near;
    }

    /**
     * spots is the value just set on filteredSpotsLiveData, so indexing either one gives the same
     * element.
     */
    private void addMapItems(List<ParkingSpot> spots) {
        for (int i = 0; i < spots.size(); i++) {
            ParkingSpot loadAsParentClass = viewModel.filteredSpotsLiveData.getValue().get(i);
            // Types 0 to 3 become cluster items whose type code selects the icon in
            // ParkingClusterRenderer. Any other spot is cast to Attraction and drawn as a plain
            // marker.
            if (loadAsParentClass instanceof app.parking.db.ParkingSpot) {
                app.parking.db.ParkingSpot p = (app.parking.db.ParkingSpot) viewModel.filteredSpotsLiveData.getValue().get(i);
                // Parking items carry no icon id (0) and the rate as text, which the renderer
                // turns into a price bitmap.
                StationMarker item = new StationMarker(p.latitude, p.longitude, p.spotName, 0, 0, String.valueOf(p.rate));
                clusterManager.addItem(item);
            } else if (loadAsParentClass instanceof GasStation) {
                GasStation g = (GasStation)viewModel.filteredSpotsLiveData.getValue().get(i);
                StationMarker item = new StationMarker(g.latitude, g.longitude, g.spotName, 1, findGasDealerIcon(g.brand, false), null);
                clusterManager.addItem(item);
            } else if (loadAsParentClass instanceof ChargeStation) {
                ChargeStation g = (ChargeStation) viewModel.filteredSpotsLiveData.getValue().get(i);
                StationMarker item = new StationMarker(g.latitude3, g.longitude3, g.name, 2, g.getMarkerIcon(false), null);
                clusterManager.addItem(item);
            } else if (loadAsParentClass instanceof WashStation) {
                WashStation g = (WashStation) viewModel.filteredSpotsLiveData.getValue().get(i);
                StationMarker item = new StationMarker(g.latitude, g.longitude, g.spotName, 3, g.getIconRes(false), null);
                clusterManager.addItem(item);
            } else {
                Attraction p = (Attraction)viewModel.filteredSpotsLiveData.getValue().get(i);
                LatLng cur = new LatLng(p.getLatitude(), p.getLongitude());
                // The snippet holds spotName, which the collection's click listener uses to find
                // the row. The marker is also kept in viewModel.markers for position lookup.
                Marker m = collection.addMarker(new MarkerOptions().position(cur)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_scenic_s))
                        .snippet(p.spotName));
                viewModel.markers.add(m);
            }
        }
    }

    /**
     * Maps a marker back to its spot by exact position over displayedSpotsLiveData. It returns
     * null for a null marker or when nothing matches; spots that share coordinates resolve to the
     * first.
     */
    private ParkingSpot markerFindMapData(Marker marker) {
        if (marker != null) {
            LatLng thisPosition = marker.getPosition();
            for (int i = 0; i < viewModel.displayedSpotsLiveData.getValue().size(); i++) {
                ParkingSpot p = viewModel.displayedSpotsLiveData.getValue().get(i);
                LatLng cur = new LatLng(p.latitude, p.longitude);
                if (cur.equals(thisPosition)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Reverse lookup by position: attractions are searched in viewModel.markers, the others in the
     * clusterItems recorded by the renderer. getMarker yields null while the item is inside a
     * cluster, and the method returns null when nothing matches.
     */
    private Marker mapDataPoiFindMyItem(ParkingSpot poi) {
        LatLng poiLatLng = new LatLng(poi.latitude, poi.longitude);
        if (poi instanceof Attraction) {
            for (int iAttraction = 0; iAttraction < viewModel.markers.size(); iAttraction++) {
                Marker item = viewModel.markers.get(iAttraction);
                LatLng itemLatLng = item.getPosition();
                if (itemLatLng.equals(poiLatLng)) {
                    return item;
                }
            }
        } else {
            for (int i = 0; i < viewModel.clusterItems.size(); i++) {
                StationMarker s = viewModel.clusterItems.get(i);
                LatLng thisPos = s.position;
                if (thisPos.equals(poiLatLng)) {
                    return clusterRenderer.getMarker(s);
                }
            }
        }

        return null;
    }

    /**
     * Returns the drawable for a brand name, large for the selected state. Names not listed fall
     * back to the formosa icon; the large set lacks two names the small set lists, so those use
     * that default too. Neither argument may be null, because bLarge is unboxed and switching on a
     * null String throws.
     */
    private int findGasDealerIcon(String name, Boolean bLarge) {
        if (bLarge) {
            switch (name) {
                case "全國":
                    return R.drawable.poi_npc_large;
                case "台灣中油":
                    return R.drawable.poi_cpc_large;
                case "西歐":
                    return R.drawable.poi_cocosure_large;
                case "福懋":
                    return R.drawable.poi_ftc_large;
                case "山隆":
                    return R.drawable.poi_samlong_large;
                case "統一":
                    return R.drawable.poi_smile_large;
                case "勝利加油站":
                    return R.drawable.poi_victoria_large;
            }
            return R.drawable.poi_formosa_large;
        } else {
            switch (name) {
                case "全國":
                    return R.drawable.poi_npc;
                case "台塑":
                case "台亞":
                    return R.drawable.poi_formosa;
                case "台灣中油":
                    return R.drawable.poi_cpc;
                case "西歐":
                    return R.drawable.poi_cocosure;
                case "福懋":
                    return R.drawable.poi_ftc;
                case "山隆":
                    return R.drawable.poi_samlong;
                case "統一":
                    return R.drawable.poi_smile;
                case "勝利加油站":
                    return R.drawable.poi_victoria;
            }
            return R.drawable.poi_formosa;
        }
    }

    /**
     * Checks each city flag in turn, and every true flag moves the camera at once, so the last
     * true flag checked wins: with taipei and tainan both true, the camera ends at tainan. Zoom 12
     * is not above 12, so the idle that follows only reclusters and loads no spots.
     */
    public final void moveCameraToCity() {
        if (viewModel.keelung) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.13157171679959, 121.74398292718327), 12.0f));
        }
        if (viewModel.taipei) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.05213254275606, 121.5494415176524), 12.0f));
        }
        if (viewModel.newTaipei) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.03373161982824, 121.45171426080893), 12.0f));
        }
        if (viewModel.taoyuan) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.003529230571033, 121.30592790308587), 12.0f));
        }
        if (viewModel.hsinchu) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.802495601245827, 120.97172308756068), 12.0f));
        }
        if (viewModel.hsinchuCountry) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.863682231143287, 121.01202364390278), 12.0f));
        }
        if (viewModel.miaoli) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.679335742332796, 120.87035461192701), 12.0f));
        }
        if (viewModel.taichung) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.173413560799833, 120.67676475440196), 12.0f));
        }
        if (viewModel.changhua) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.075004206332395, 120.52699877884713), 12.0f));
        }
        if (viewModel.nantou) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.95621381676779, 120.68718029609401), 12.0f));
        }
        if (viewModel.yunlin) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.712687324105687, 120.5409484432527), 12.0f));
        }
        if (viewModel.chiayi) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.47981024213914, 120.44121012024841), 12.0f));
        }
        if (viewModel.chiayiCountry) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23.52602342370077, 120.4901791598239), 12.0f));
        }
        if (viewModel.tainan) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.993735334300858, 120.2324216221411), 12.0f));
        }
        if (viewModel.kaohsiung) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.642748373779543, 120.32268607086154), 12.0f));
        }
        if (viewModel.pingtung) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.675761324131532, 120.49231368440915), 12.0f));
        }
    }

    /**
     * Inner class that reads the fragment's mContext, mMap and clusterManager. It picks icons for
     * single stations by StationMarker.type and records each drawn item, while cluster bubbles
     * keep the default look.
     */
    public class ParkingClusterRenderer extends DefaultClusterRenderer {

        public ParkingClusterRenderer() {
            super(mContext, mMap, clusterManager);
        }

        @Override
        public void onBeforeClusterItemRendered(@NonNull ClusterItem item, @NonNull MarkerOptions markerOptions) {
            StationMarker s = (StationMarker) item;
            // Type 0 draws snippetText as a price label; 1 to 3 use index as a drawable id; any
            // other type keeps the default icon. A null title means no info window.
            if (s.type == 0) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(new PriceMarkerFactory(mContext).createPriceMarker(s.snippetText, Color.BLACK, false))).title(null);
            } else if (s.type == 1) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(s.index)).title(null);
            } else if (s.type == 2) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(s.index)).title(null);
            } else if (s.type == 3) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(s.index)).title(null);
            }
            // Anchors the icon near its bottom center, so its tip sits on the coordinate.
            markerOptions.anchor(0.5f, 0.95f);
        }

        @Override
        public void onBeforeClusterRendered(@NonNull Cluster cluster, @NonNull MarkerOptions markerOptions) {
            super.onBeforeClusterRendered(cluster, markerOptions);
        }

        @Override
        public void onClusterItemRendered(@NonNull ClusterItem clusterItem, @NonNull Marker marker) {
            StationMarker poi = (StationMarker) clusterItem;
            binding.stationList.setVisibility(View.GONE);
            // Grows on every render, so an item can appear several times; lookups take the first
            // match.
            viewModel.clusterItems.add(poi);
        }

        @Override
        public void onClusterRendered(@NonNull Cluster cluster, @NonNull Marker marker) {

        }
    }

    /**
     * Moves the highlight: the previous selectedMarker gets its small icon at z-index 0, the given
     * marker gets its large icon at z-index 2 so it draws above its neighbours, and the given
     * marker becomes selectedMarker. Both markers are matched to data by position before any
     * change. Passing null only restores the old icon and clears the selection.
     */
    public final void updateMapIcon(Marker marker) {
        Object oldObject = markerFindMapData(viewModel.selectedMarker);
        Object newObject = markerFindMapData(marker);
        if (viewModel.selectedMarker != null) {
            if (oldObject instanceof app.parking.db.ParkingSpot) {
                app.parking.db.ParkingSpot parkingSpot = (app.parking.db.ParkingSpot) oldObject;
                if (parkingSpot != null) {
                    viewModel.selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(new PriceMarkerFactory(mContext).createPriceMarker(String.valueOf(parkingSpot.rate), Color.BLACK, false)));
                    viewModel.selectedMarker.setZIndex(0f);
                }
            } else if (oldObject instanceof GasStation) {
                GasStation gas = (GasStation) oldObject;
                if (gas != null) {
                    viewModel.selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(findGasDealerIcon(gas.brand, false)));
                    viewModel.selectedMarker.setZIndex(0f);
                }
            } else if (oldObject instanceof ChargeStation) {
                ChargeStation parkingSpot = (ChargeStation)oldObject;
                if (parkingSpot != null) {
                    viewModel.selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(parkingSpot.getMarkerIcon(false)));
                    viewModel.selectedMarker.setZIndex(0f);
                }
            }
             else if (oldObject instanceof WashStation) {
                WashStation parkingSpot = (WashStation)oldObject;
                if (parkingSpot != null) {
                    viewModel.selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(parkingSpot.getIconRes(false)));
                    viewModel.selectedMarker.setZIndex(0f);
                }
            }
            else if (oldObject instanceof Attraction) {
                Attraction parkingSpot = (Attraction)oldObject;
                if (parkingSpot != null) {
                    viewModel.selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.poi_scenic_s));
                    viewModel.selectedMarker.setZIndex(0f);
                }
            }
        }

        // Created up front but used only for parking spots.
        PriceMarkerFactory instance = new PriceMarkerFactory(mContext);
        if (newObject instanceof app.parking.db.ParkingSpot) {
            app.parking.db.ParkingSpot parkingSpot = (app.parking.db.ParkingSpot)newObject;
            if (marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(instance.createPriceMarker(String.valueOf(parkingSpot.rate), Color.BLACK, true)));
                marker.setZIndex(2f);
            }
        } else if (newObject instanceof GasStation) {
            GasStation parkingSpot = (GasStation)newObject;
            if (marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(findGasDealerIcon(parkingSpot.brand, true)));
                marker.setZIndex(2f);
            }
        } else if (newObject instanceof ChargeStation) {
            ChargeStation parkingSpot = (ChargeStation) newObject;
            if (parkingSpot != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(parkingSpot.getMarkerIcon(true)));
                marker.setZIndex(2f);
            }
        }
        else if (newObject instanceof WashStation) {
            WashStation parkingSpot = (WashStation) newObject;
            if (parkingSpot != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(parkingSpot.getIconRes(true)));
                marker.setZIndex(2f);
            }
        }
        else if (newObject instanceof Attraction) {
            Attraction parkingSpot = (Attraction) newObject;
            if (parkingSpot != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.poi_scenic_l));
                marker.setZIndex(2f);
            }
        }
        // Stored even when no data matched, so the next call has nothing to restore for it.
        viewModel.selectedMarker = marker;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view named MapExplorePage each time the fragment resumes.
        EventLogger.getInstance(requireContext()).logScreenView("MapExplorePage");
    }
}
