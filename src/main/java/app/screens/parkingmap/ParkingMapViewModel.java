package app.screens.parkingmap;

import android.location.Location;
import android.widget.Button;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.data.AttractionData;
import app.parking.filter.WashStation;
import app.screens.parkingmap.charger.ChargeStation;
import app.screens.parkingmap.gasstation.GasStation;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the parking map, read by FM_Map and the picker dialog through FM_Map's static
 * viewModel field.
 */
public class ParkingMapViewModel extends ViewModel {

    /**
     * Starts at 0 and rises by one with each successful attractions load.
     */
    public MutableLiveData<Integer> loadCount;

    public Boolean mapReady;
    public Boolean cameraMoved;
    public Marker selectedMarker;

    public List<Marker> markers;
    public List<StationMarker> clusterItems;
    /**
     * Cleared on every category change. The replacement list is posted through
     * displayedSpotsLiveData.
     */
    public ArrayList<ParkingSpot> displayedSpots;
    public MutableLiveData<List<ParkingSpot>> displayedSpotsLiveData;

    /**
     * All four lists start empty, never null. The picker shows whichever one matches
     * categoryFilter, plus the attractions.
     */
    public ArrayList<app.parking.db.ParkingSpot> parkingLots;
    public ArrayList<GasStation> gasStations;
    public ArrayList<ChargeStation> chargers;
    public ArrayList<WashStation> carWashes;
    public MutableLiveData<List<ParkingSpot>> filteredSpotsLiveData;
    public boolean isFiltering;
    /**
     * Matches picker rows: 0 parking, 1 gas, 2 chargers, 3 car washes. It starts at 0.
     */
    public int categoryFilter;

    public MutableLiveData<Location> locationLiveData;
    public Boolean isSearching;
    public Boolean hasSearched;
    public MutableLiveData<Boolean> loadingLiveData;
    public Boolean isRefreshing;
    public Boolean showCurrentLocation;
    public Boolean followUser;
    public int searchRadius;
    public int maxResults;
    public Boolean isMapMoving;
    public Boolean previousZoom;
    public MutableLiveData<Integer> zoomLevel;
    public Boolean showNavigation;
    public Boolean showFavorites;
    public Boolean showPrices;
    public Boolean isFirstLoad;
    public MutableLiveData<Boolean> mapLoaded;
    public MutableLiveData<Boolean> dataLoaded;
    public Boolean showTraffic;
    public Boolean showCharging;
    public Boolean showGasStations;
    public Boolean showWashing;
    public Boolean isDetailOpen;
    public Boolean isExpanded;
    public Boolean isSelected;
    public Boolean previousVolume;
    public Boolean isCluster;
    public Boolean isError;
    public Boolean isEmpty;
    public Boolean isLoading;
    public Boolean isRetrying;
    public Boolean isEnabled;
    public int previousRadius;
    public MutableLiveData<Integer> pageNumber;
    public int sortMode;
    public Boolean isVictoria;
    /**
     * Filled by AttractionsLoader with the filtered, sorted attractions. It is created with the
     * no-argument constructor.
     */
    public MutableLiveData<List<AttractionData.Attraction>> attractionsLiveData;
    public int lastRadius;
    public boolean chargeNoLimit;
    public boolean chargeAcOnly;
    public boolean chargeDcOnly;
    public boolean chargeTeslaNormalOnly;
    public boolean cityFilterApplied;
    public int cachedRadius;
    public Boolean isAutoRefresh;
    public Boolean showInfoWindow;
    public Boolean showRoute;
    public Boolean showTolls;
    public Boolean isSheetOpen;
    public Boolean isSheetExpanded;
    public Boolean hasLocation;
    public Boolean isPermissionGranted;
    public Boolean isGpsEnabled;
    public Boolean isNetworkOk;
    public Boolean isParkingOpen;
    public Boolean isChargingOpen;
    public Boolean isGasOpen;
    public Boolean isWashOpen;
    public Boolean isRouteDrawn;
    public Boolean isMarkerSelected;
    public Boolean isCameraAnimating;
    public Boolean isMapInteractive;
    public boolean chargeTeslaSuperOnly;

    /**
     * Separate from categoryFilter. It starts at -1, whereas categoryFilter starts at 0.
     */
    public int selectedCategory = -1;
    public Button filterButton;

    public ParkingMapViewModel() {
        // 初始化默認值
        loadCount = new MutableLiveData<>(0);
        // Every Boolean wrapper is assigned here, so unboxing one never throws a
        // NullPointerException. Any new Boolean field needs an initial value too.
        mapReady = false;
        cameraMoved = false;
        selectedMarker = null;
        markers = new ArrayList<>();
        clusterItems = new ArrayList<>();
        displayedSpots = new ArrayList<>();
        displayedSpotsLiveData = new MutableLiveData<>();
        parkingLots = new ArrayList<>();
        gasStations = new ArrayList<>();
        chargers = new ArrayList<>();
        carWashes = new ArrayList<>();
        filteredSpotsLiveData = new MutableLiveData<>();
        isFiltering = false;
        categoryFilter = 0;
        locationLiveData = new MutableLiveData<>();
        isSearching = false;
        hasSearched = false;

        loadingLiveData = new MutableLiveData<>(false);
        isRefreshing = false;
        showCurrentLocation = true;
        followUser = true;
        // searchRadius, previousRadius, lastRadius and cachedRadius all start at 1500, so
        // comparing any two right after construction finds no change.
        searchRadius = 1500;
        maxResults = 50;
        // isMapMoving starts true, as do showCurrentLocation, followUser, isEnabled,
        // isAutoRefresh and isMapInteractive. The other flags start false.
        isMapMoving = true;
        previousZoom = false;
        zoomLevel = new MutableLiveData<>(0);
        showNavigation = false;
        showFavorites = false;
        showPrices = false;
        isFirstLoad = false;
        mapLoaded = new MutableLiveData<>(false);
        dataLoaded = new MutableLiveData<>(false);
        showTraffic = false;
        showCharging = false;
        showGasStations = false;
        showWashing = false;
        isDetailOpen = false;
        isExpanded = false;
        isSelected = false;
        previousVolume = false;
        isCluster = false;
        isError = false;
        isEmpty = false;
        isLoading = false;
        isRetrying = false;
        isEnabled = true;
        previousRadius = 1500;
        pageNumber = new MutableLiveData<>(0);
        sortMode = 0;
        isVictoria = false;

        attractionsLiveData = new MutableLiveData<>();
        lastRadius = 1500;
        chargeNoLimit = false;
        chargeAcOnly = false;
        chargeDcOnly = false;
        chargeTeslaNormalOnly = false;
        cityFilterApplied = false;
        cachedRadius = 1500;
        isAutoRefresh = true;

        showInfoWindow = false;
        showRoute = false;
        showTolls = false;
        isSheetOpen = false;
        isSheetExpanded = false;
        hasLocation = false;
        isPermissionGranted = false;
        isGpsEnabled = false;
        isNetworkOk = false;
        isParkingOpen = false;
        isChargingOpen = false;
        isGasOpen = false;
        isWashOpen = false;
        isRouteDrawn = false;
        isMarkerSelected = false;
        isCameraAnimating = false;
        isMapInteractive = true;
        chargeTeslaSuperOnly = false;
    }
}
