/*
 * Holds the parking map state shared by the map fragment, the category picker and the attraction
 * loader. This covers the source list for each category, the spots and markers currently shown,
 * and many filter settings. Fields are public and changed directly by callers. The LiveData fields
 * carry changes to observers, while plain fields are read when the next rebuild runs. The
 * constructor sets the starting defaults.
 */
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

public class ParkingMapViewModel extends ViewModel {

    /**
     * Counts successful attraction loads: it starts at 0, and AttractionsLoader adds 1 on each
     * success.
     */
    public MutableLiveData<Integer> loadCount;

    public Boolean mapReady;
    public Boolean cameraMoved;
    /**
     * Set back to null whenever the category picker resets the map.
     */
    public Marker selectedMarker;

    public List<Marker> markers;
    public List<StationMarker> clusterItems;
    /**
     * The category picker empties this list and then publishes the new set only through
     * displayedSpotsLiveData.
     */
    public ArrayList<ParkingSpot> displayedSpots;
    public MutableLiveData<List<ParkingSpot>> displayedSpotsLiveData;

    /**
     * Fully qualified because it is a different ParkingSpot class. The picker adds these to a list
     * of this package's ParkingSpot, so it must be a subtype of it.
     */
    public ArrayList<app.parking.db.ParkingSpot> parkingLots;
    public ArrayList<GasStation> gasStations;
    public ArrayList<ChargeStation> chargers;
    public ArrayList<WashStation> carWashes;
    public MutableLiveData<List<ParkingSpot>> filteredSpotsLiveData;
    public boolean isFiltering;
    /**
     * Index of the active category as set by the category picker: 0 parking lots, 1 gas stations,
     * 2 chargers, 3 car washes. The starting 0 matches the picker's default row.
     */
    public int categoryFilter;

    public MutableLiveData<Location> locationLiveData;
    public Boolean byCount;
    public Boolean byHour;
    public MutableLiveData<Boolean> hasChargeLimitLiveData;
    public Boolean progressiveRates;
    public Boolean anyDistance;
    public Boolean anyPrice;
    public int parkingDistance;
    public int maxPrice;
    public Boolean skipChargeLimitChange;
    public Boolean clearingStationType;
    public MutableLiveData<Integer> stationTypeCount;
    public Boolean is92Gas;
    public Boolean is95Gas;
    public Boolean is98Gas;
    public Boolean isDiesel;
    public MutableLiveData<Boolean> allCpcLiveData;
    public MutableLiveData<Boolean> allOtherBrandsLiveData;
    public Boolean isDirectly;
    public Boolean isJoin;
    public Boolean isSamlong;
    public Boolean isNpc;
    public Boolean isFormosa;
    public Boolean isCocosure;
    public Boolean isSmile;
    public Boolean clearingBrand;
    public Boolean isFtc;
    public Boolean isTaiya;
    public Boolean is24Hour;
    public Boolean selfService;
    public Boolean washService;
    public Boolean unlimitedGasDistance;
    public int gasDistance;
    public MutableLiveData<Integer> brandCount;
    public int skippedDeliveries;
    public Boolean isVictoria;
    /**
     * Attractions already filtered and sorted by AttractionsLoader. It holds no value until the
     * first successful load.
     */
    public MutableLiveData<List<AttractionData.Attraction>> attractionsLiveData;
    public int chargeDistance;
    public boolean chargeNoLimit;
    public boolean chargeAcOnly;
    public boolean chargeDcOnly;
    public boolean chargeTeslaNormalOnly;
    public boolean cityFilterApplied;
    public int washDistance;
    public Boolean anyWashDistance;
    public Boolean keelung;
    public Boolean taipei;
    public Boolean newTaipei;
    public Boolean taoyuan;
    public Boolean hsinchu;
    public Boolean hsinchuCountry;
    public Boolean miaoli;
    public Boolean taichung;
    public Boolean changhua;
    public Boolean nantou;
    public Boolean yunlin;
    public Boolean chiayi;
    public Boolean chiayiCountry;
    public Boolean tainan;
    public Boolean kaohsiung;
    public Boolean pingtung;
    public Boolean washDistanceBoxEnabled;
    public boolean chargeTeslaSuperOnly;

    /**
     * Starts at -1, which is outside any list index range.
     */
    public int selectedPosition = -1;
    /**
     * Not assigned here, so it stays null until a caller sets it.
     */
    public Button filterButton;

    public ParkingMapViewModel() {
        // 初始化默認值
        loadCount = new MutableLiveData<>(0);
        mapReady = false;
        cameraMoved = false;
        selectedMarker = null;
        markers = new ArrayList<>();
        clusterItems = new ArrayList<>();
        displayedSpots = new ArrayList<>();
        // LiveData fields built without an argument hold no value, so getValue returns null until
        // something is posted. Those built with 0 or false start with that value.
        displayedSpotsLiveData = new MutableLiveData<>();
        parkingLots = new ArrayList<>();
        gasStations = new ArrayList<>();
        chargers = new ArrayList<>();
        carWashes = new ArrayList<>();
        filteredSpotsLiveData = new MutableLiveData<>();
        isFiltering = false;
        categoryFilter = 0;
        locationLiveData = new MutableLiveData<>();
        byCount = false;
        byHour = false;

        hasChargeLimitLiveData = new MutableLiveData<>(false);
        progressiveRates = false;
        anyDistance = true;
        anyPrice = true;
        // parkingDistance, gasDistance, chargeDistance and washDistance all start at 1500, so
        // comparing any two right after construction finds no change.
        parkingDistance = 1500;
        maxPrice = 50;
        // skipChargeLimitChange starts true, as do anyDistance, anyPrice, unlimitedGasDistance,
        // anyWashDistance and washDistanceBoxEnabled. The other flags start false.
        skipChargeLimitChange = true;
        clearingStationType = false;
        stationTypeCount = new MutableLiveData<>(0);
        is92Gas = false;
        is95Gas = false;
        is98Gas = false;
        isDiesel = false;
        allCpcLiveData = new MutableLiveData<>(false);
        allOtherBrandsLiveData = new MutableLiveData<>(false);
        isDirectly = false;
        isJoin = false;
        isSamlong = false;
        isNpc = false;
        isFormosa = false;
        isCocosure = false;
        isSmile = false;
        clearingBrand = false;
        isFtc = false;
        isTaiya = false;
        is24Hour = false;
        selfService = false;
        washService = false;
        unlimitedGasDistance = true;
        gasDistance = 1500;
        brandCount = new MutableLiveData<>(0);
        skippedDeliveries = 0;
        isVictoria = false;

        attractionsLiveData = new MutableLiveData<>();
        chargeDistance = 1500;
        chargeNoLimit = false;
        chargeAcOnly = false;
        chargeDcOnly = false;
        chargeTeslaNormalOnly = false;
        cityFilterApplied = false;
        washDistance = 1500;
        anyWashDistance = true;

        keelung = false;
        taipei = false;
        newTaipei = false;
        taoyuan = false;
        hsinchu = false;
        hsinchuCountry = false;
        miaoli = false;
        taichung = false;
        changhua = false;
        nantou = false;
        yunlin = false;
        chiayi = false;
        chiayiCountry = false;
        tainan = false;
        kaohsiung = false;
        pingtung = false;
        washDistanceBoxEnabled = true;
        chargeTeslaSuperOnly = false;
    }
}
