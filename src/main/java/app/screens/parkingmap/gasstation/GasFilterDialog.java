package app.screens.parkingmap.gasstation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.databinding.DataBindingUtil;

import androidx.lifecycle.Observer;

import app.dialog.BaseDialogFragment;
import app.databinding.GasFilterBinding;
import app.screens.parkingmap.ParkingSpot;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fragments.parkingMap.FM_Map;
import com.lorrinor.ezetc.fragments.parkingMap.GasFilterListener;
import com.lorrinor.ezetc.utility.Utility;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Filter dialog for gas stations. It keeps no filter state of its own. Every chip, checkbox and
 * the radius live on the shared FM_Map.viewModel, so choices survive closing and reopening.
 * Confirming rebuilds filteredStations from them.
 */
public class GasFilterDialog extends BaseDialogFragment
                          implements View.OnClickListener {
    /**
     * Has no methods; it only types the listener field.
     */
    public interface GasFilterCallback {
    }

    /**
     * When set, this must be a GasFilterListener, because confirm casts
     * it to that type. While it is null, confirm applies no filter and only closes.
     */
    public GasFilterCallback listener = null;

    /**
     * Flips one chip. The style drawn is for the new state, which is the opposite of isEnabled,
     * and that new state is returned for the caller to store.
     */
    public final Boolean toggleFilter(Button button, Boolean isEnabled) {
        if (!isEnabled) {
            button.setBackground(getResources().getDrawable(R.drawable.bg_attraction_explone));
            button.setTextColor(getResources().getColor(R.color.white));

            return true;
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.bg_white_corner_box));
            button.setTextColor(getResources().getColor(R.color.brownish_grey));

            return false;
        }
    }

    /**
     * Same flip for the two station-type chips, which also keep zoomLevel as a count of how many
     * are on. The zoomLevel observer checks the all-CPC box once that count passes 1, meaning both
     * chips are on.
     */
    public final Boolean toggleDirectFilter(Button button, Boolean isEnabled) {
        if (!isEnabled) {
            button.setBackground(getResources().getDrawable(R.drawable.bg_attraction_explone));
            button.setTextColor(getResources().getColor(R.color.white));
            FM_Map.viewModel.zoomLevel.setValue(FM_Map.viewModel.zoomLevel.getValue() + 1);
            return true;
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.bg_white_corner_box));
            button.setTextColor(getResources().getColor(R.color.brownish_grey));
            // Set before the count drops, so the all-CPC uncheck this may cause is treated as
            // coming from this chip. The box listener then leaves zoomLevel alone, and the
            // mapLoaded observer does not switch the other chip off too.
            FM_Map.viewModel.previousZoom = true;
            FM_Map.viewModel.zoomLevel.setValue(FM_Map.viewModel.zoomLevel.getValue() - 1);
            return false;
        }
    }

    /**
     * Same flip for the eight brand chips, counted in pageNumber. The pageNumber observer checks
     * the all-other-brands box only when the count exceeds 7, meaning all eight are on.
     */
    public final Boolean toggleCountFilter(Button button, Boolean isEnabled) {
        if (!isEnabled) {
            button.setBackground(getResources().getDrawable(R.drawable.bg_attraction_explone));
            button.setTextColor(getResources().getColor(R.color.white));
            FM_Map.viewModel.pageNumber.setValue(FM_Map.viewModel.pageNumber.getValue() + 1);
            return true;
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.bg_white_corner_box));
            button.setTextColor(getResources().getColor(R.color.brownish_grey));
            // Same role as previousZoom. Dropping from 8 to 7 unchecks the box without resetting
            // pageNumber to 0 or clearing the seven chips still on.
            FM_Map.viewModel.previousVolume = true;
            FM_Map.viewModel.pageNumber.setValue(FM_Map.viewModel.pageNumber.getValue() - 1);
            return false;
        }
    }

    public static void resetChipStyle(GasFilterDialog dialog, Button button) {
        button.setBackground(dialog.getResources().getDrawable(R.drawable.bg_white_corner_box));
        button.setTextColor(dialog.getResources().getColor(R.color.brownish_grey));
    }

    /**
     * Only draws a given state. Unlike the toggles, it neither flips nor stores anything; it shows
     * stored state when the view is built.
     */
    public final void applyChipStyle(Button button, Boolean isEnabled) {
        if (isEnabled) {
            button.setBackground(getResources().getDrawable(R.drawable.bg_attraction_explone));
            button.setTextColor(getResources().getColor(R.color.white));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.bg_white_corner_box));
            button.setTextColor(getResources().getColor(R.color.brownish_grey));
        }
    }

    /**
     * Forces a chip to the given state for the all-brand checkbox observers. The caller stores the
     * returned value.
     */
    public final Boolean setChipState(Button button, Boolean isEnabled) {
        if (isEnabled) {
            button.setBackgroundResource(R.drawable.bg_attraction_explone);
            button.setClickable(true);
            button.setTextColor(getResources().getColor(R.color.white));

            return true;
        } else {
            button.setBackgroundResource(R.drawable.bg_white_corner_box);
            button.setClickable(true);
            button.setTextColor(getResources().getColor(R.color.brownish_grey));

            return false;
        }
    }

    public GasFilterBinding binding;

    @Override
    public void onClick(View view) {
        // Each chip id pairs with one view-model field. The same pairing must be kept in
        // onCreateView, in confirm and in reset, or a chip would show one filter and apply
        // another.
        switch (view.getId()) {
            case R.id.selfService:
                FM_Map.viewModel.isLoading = toggleFilter(binding.selfService, FM_Map.viewModel.isLoading);
                break;
            case R.id.washService:
                FM_Map.viewModel.isRetrying = toggleFilter(binding.washService, FM_Map.viewModel.isRetrying);
                break;
            case R.id.isDirectly:
                FM_Map.viewModel.showTraffic = toggleDirectFilter(binding.isDirectly, FM_Map.viewModel.showTraffic);
                break;
            case R.id.is92Gas:
                FM_Map.viewModel.showNavigation = toggleFilter(binding.is92Gas, FM_Map.viewModel.showNavigation);
                break;
            case R.id.is95Gas:
                FM_Map.viewModel.showFavorites = toggleFilter(binding.is95Gas, FM_Map.viewModel.showFavorites);
                break;
            case R.id.is98Gas:
                FM_Map.viewModel.showPrices = toggleFilter(binding.is98Gas, FM_Map.viewModel.showPrices);
                break;
            case R.id.isJoin:
                FM_Map.viewModel.showCharging = toggleDirectFilter(binding.isJoin, FM_Map.viewModel.showCharging);
                break;
            case R.id.isDiesel:
                FM_Map.viewModel.isFirstLoad = toggleFilter(binding.isDiesel, FM_Map.viewModel.isFirstLoad);
                break;
            case R.id.is24HourButton:
                FM_Map.viewModel.isEmpty = toggleFilter(binding.is24HourButton, FM_Map.viewModel.isEmpty);
                break;
            case R.id.isNpc:
                FM_Map.viewModel.showWashing = toggleCountFilter(binding.isNpc, FM_Map.viewModel.showWashing);
                break;
            case R.id.isSamlong:
                FM_Map.viewModel.showGasStations = toggleCountFilter(binding.isSamlong, FM_Map.viewModel.showGasStations);
                break;
            case R.id.isCocosure:
                FM_Map.viewModel.isExpanded = toggleCountFilter(binding.isCocosure, FM_Map.viewModel.isExpanded);
                break;
            case R.id.isFormosa:
                FM_Map.viewModel.isDetailOpen = toggleCountFilter(binding.isFormosa, FM_Map.viewModel.isDetailOpen);
                break;
            case R.id.isSmile:
                FM_Map.viewModel.isSelected = toggleCountFilter(binding.isSmile, FM_Map.viewModel.isSelected);
                break;
            case R.id.isVictoria:
                FM_Map.viewModel.isVictoria = toggleCountFilter(binding.isVictoria, FM_Map.viewModel.isVictoria);
                break;
            case R.id.isFtc:
                FM_Map.viewModel.isCluster = toggleCountFilter(binding.isFtc, FM_Map.viewModel.isCluster);
                break;
            case R.id.isTaiya:
                FM_Map.viewModel.isError = toggleCountFilter(binding.isTaiya, FM_Map.viewModel.isError);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        // Stored state is pushed into the views before any listener is attached. This way the
        // setChecked and setProgress calls below do not fire listeners that would write back into
        // the view model.
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_gasstation_filter, container, false);
        applyChipStyle(binding.is92Gas, FM_Map.viewModel.showNavigation);
        applyChipStyle(binding.is95Gas, FM_Map.viewModel.showFavorites);
        applyChipStyle(binding.is98Gas, FM_Map.viewModel.showPrices);
        applyChipStyle(binding.isDiesel, FM_Map.viewModel.isFirstLoad);
        applyChipStyle(binding.isDirectly, FM_Map.viewModel.showTraffic);
        applyChipStyle(binding.isJoin, FM_Map.viewModel.showCharging);
        applyChipStyle(binding.isSamlong, FM_Map.viewModel.showGasStations);
        applyChipStyle(binding.isNpc, FM_Map.viewModel.showWashing);
        applyChipStyle(binding.isFormosa, FM_Map.viewModel.isDetailOpen);
        applyChipStyle(binding.isCocosure, FM_Map.viewModel.isExpanded);
        applyChipStyle(binding.isSmile, FM_Map.viewModel.isSelected);
        applyChipStyle(binding.isVictoria, FM_Map.viewModel.isVictoria);
        applyChipStyle(binding.isFtc, FM_Map.viewModel.isCluster);
        applyChipStyle(binding.isTaiya, FM_Map.viewModel.isError);
        applyChipStyle(binding.is24HourButton, FM_Map.viewModel.isEmpty);
        applyChipStyle(binding.selfService, FM_Map.viewModel.isLoading);
        applyChipStyle(binding.washService, FM_Map.viewModel.isRetrying);
        binding.unlimitedDistanceCheckBox.setChecked(FM_Map.viewModel.isEnabled);
        // With unlimited distance the bar is disabled and dimmed, matching what the checkbox
        // listener does later.
        if(FM_Map.viewModel.isEnabled) {
            binding.distanceSeekBar.setEnabled(false);
            binding.distanceSeekBar.setAlpha(0.5f);
            binding.distanceLabel.setAlpha(0.5f);
            binding.distanceText.setAlpha(0.5f);
        }
        binding.distanceText.setText(String.format("%sm", FM_Map.viewModel.previousRadius));
        // Progress is the radius in 50 m steps, rounded down: 1500 m gives 30, and so does 1520 m.
        binding.distanceSeekBar.setProgress(+(FM_Map.viewModel.previousRadius / 50));
        binding.allCpcCheckBox.setChecked(FM_Map.viewModel.mapLoaded.getValue());
        binding.allOtherBrandsCheckBox.setChecked(FM_Map.viewModel.dataLoaded.getValue());
        binding.is92Gas.setOnClickListener(this);
        binding.is95Gas.setOnClickListener(this);
        binding.is98Gas.setOnClickListener(this);
        binding.isDiesel.setOnClickListener(this);
        binding.isDirectly.setOnClickListener(this);
        binding.isJoin.setOnClickListener(this);
        binding.is24HourButton.setOnClickListener(this);
        binding.isSamlong.setOnClickListener(this);
        binding.isNpc.setOnClickListener(this);
        binding.isFormosa.setOnClickListener(this);
        binding.isCocosure.setOnClickListener(this);
        binding.isSmile.setOnClickListener(this);
        binding.isVictoria.setOnClickListener(this);
        binding.isFtc.setOnClickListener(this);
        binding.isTaiya.setOnClickListener(this);
        binding.selfService.setOnClickListener(this);
        binding.washService.setOnClickListener(this);
        binding.unlimitedDistanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChcked) {
                FM_Map.viewModel.isEnabled = isChcked;
                if (isChcked) {
                    binding.distanceSeekBar.setEnabled(false);
                    binding.distanceSeekBar.setAlpha(0.5f);
                    binding.distanceLabel.setAlpha(0.5f);
                    binding.distanceText.setAlpha(0.5f);
                } else {
                    binding.distanceSeekBar.setEnabled(true);
                    binding.distanceSeekBar.setAlpha(1.0f);
                    binding.distanceLabel.setAlpha(1.0f);
                    binding.distanceText.setAlpha(1.0f);
                }
            }
        });
        binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    int distance = FM_Map.viewModel.previousRadius;
                    Boolean isCarRentalServiceEnable = FM_Map.viewModel.showNavigation;
                    Boolean isBatteryRepalceOrWashingServiceEnable =
                            FM_Map.viewModel.showFavorites;
                    Boolean isOtherNeedChooseEnable = FM_Map.viewModel.showPrices;
                    Boolean isOfficeHourFirstLoadEnable = FM_Map.viewModel.isFirstLoad;
                    Boolean isSelectChargingMapLiveDataSuplly = FM_Map.viewModel.mapLoaded.getValue();
                    Boolean isChargingDataLiveDataSuplly =
                            FM_Map.viewModel.dataLoaded.getValue();
                    Boolean isOpenDirectlyEnable = FM_Map.viewModel.showTraffic;
                    Boolean isOpenChargingEnable = FM_Map.viewModel.showCharging;
                    Boolean isOfficeHourIs24HourEnable = FM_Map.viewModel.isEmpty;
                    Boolean isOfficeHourIsCampingEnable = FM_Map.viewModel.isLoading;
                    Boolean isOfficeHourIsNoWorkingEnable = FM_Map.viewModel.isRetrying;
                    Boolean is92Checked = FM_Map.viewModel.showGasStations;
                    Boolean is95Checked = FM_Map.viewModel.showWashing;
                    Boolean is98Checked = FM_Map.viewModel.isDetailOpen;
                    Boolean isDieselChecked = FM_Map.viewModel.isExpanded;
                    Boolean isLpgChecked = FM_Map.viewModel.isSelected;
                    Boolean isFuelgoChecked = FM_Map.viewModel.isVictoria;
                    Boolean isFtcChecked = FM_Map.viewModel.isCluster;
                    Boolean isTaiyaChecked = FM_Map.viewModel.isError;
                    Boolean isEnable = FM_Map.viewModel.isEnabled;

                    GasFilterListener mapListener =
                            (GasFilterListener) listener;
                    // The detail panel, selection, cluster items and marker lists are cleared
                    // before the new list is published.
                    mapListener.parent.fragment.binding.stationList.setVisibility(View.INVISIBLE);
                    FM_Map.viewModel.selectedMarker = null;
                    mapListener.parent.fragment.clusterManager.clearItems();
                    FM_Map.viewModel.markers.clear();
                    FM_Map.viewModel.clusterItems.clear();

                    // Stations inside the chosen radius, or all of them when the distance is unlimited
                    ArrayList<GasStation> spots = new ArrayList<>();
                    if (!isEnable) {
                        for (int i = 0; i < FM_Map.viewModel.gasStations.size(); i++) {
                            GasStation spot = FM_Map.viewModel.gasStations.get(i);
                            // Without a current location no station passes, so the list is empty
                            // unless the distance is unlimited. The distance is cut to a whole
                            // number before comparing: 1500.99 becomes (int) 150099.0 / 100 =
                            // 1500, which passes a 1500 radius.
                            if (FM_Map.viewModel.locationLiveData.getValue() != null
                                    && (int) (Utility.GetDistance(FM_Map.viewModel.locationLiveData.getValue().getLatitude(),
                                    FM_Map.viewModel.locationLiveData.getValue().getLongitude(),
                                    spot.latitude, spot.longitude) * 100.0) / 100 <= distance) {
                                spots.add(spot);
                            }
                        }
                    } else {
                        spots = new ArrayList<>(FM_Map.viewModel.gasStations);
                    }

                    // Fuel grades: a station is kept if it sells any selected grade
                    ArrayList<GasStation> byFuel = new ArrayList<>();
                    // A station selling several of the selected grades is added once per grade;
                    // the HashSet below drops the repeats.
                    if (isCarRentalServiceEnable) {
                        for (GasStation spot : spots) {
                            if (spot.has92.equals("True")) {
                                byFuel.add(spot);
                            }
                        }
                    }
                    if (isBatteryRepalceOrWashingServiceEnable) {
                        for (GasStation spot : spots) {
                            if (spot.has95.equals("True")) {
                                byFuel.add(spot);
                            }
                        }
                    }
                    if (isOtherNeedChooseEnable) {
                        for (GasStation spot : spots) {
                            if (spot.has98.equals("True")) {
                                byFuel.add(spot);
                            }
                        }
                    }
                    if (isOfficeHourFirstLoadEnable) {
                        for (GasStation spot : spots) {
                            if (spot.hasDiesel.equals("True")) {
                                byFuel.add(spot);
                            }
                        }
                    }
                    if (isCarRentalServiceEnable || isBatteryRepalceOrWashingServiceEnable
                            || isOtherNeedChooseEnable || isOfficeHourFirstLoadEnable) {
                        // Runs only when at least one grade is selected; otherwise every station
                        // passes. The set does not keep list order, so stations leave this step in
                        // set order.
                        spots = new ArrayList<>(new HashSet<>(byFuel));
                    }

                    // Brands: CPC stations first, then the other brands
                    if (isOpenDirectlyEnable || isOpenChargingEnable || is92Checked || is95Checked
                            || is98Checked || isDieselChecked || isLpgChecked || isFuelgoChecked
                            || isFtcChecked || isTaiyaChecked || isSelectChargingMapLiveDataSuplly
                            || isChargingDataLiveDataSuplly) {
                        // Each loop matches a different brand or station type, so a station lands
                        // in at most one of these lists and no deduplication is needed. If no box
                        // or chip on one side is on, that side contributes nothing.
                        ArrayList<GasStation> cpcSpots = new ArrayList<>();
                        ArrayList<GasStation> otherSpots = new ArrayList<>();
                        // The all-CPC box overrides the two station-type chips. Likewise, the
                        // all-other-brands box below overrides the eight brand chips.
                        if (isSelectChargingMapLiveDataSuplly) {
                            for (GasStation spot : spots) {
                                if (spot.brand.equals("\u53f0\u7063\u4e2d\u6cb9")) {
                                    cpcSpots.add(spot);
                                }
                            }
                        } else {
                            if (isOpenDirectlyEnable) {
                                for (GasStation spot : spots) {
                                    if (spot.stationType.equals("\u81ea\u71df\u7ad9")
                                            && spot.brand.equals("\u53f0\u7063\u4e2d\u6cb9")) {
                                        cpcSpots.add(spot);
                                    }
                                }
                            }
                            if (isOpenChargingEnable) {
                                for (GasStation spot : spots) {
                                    if (spot.stationType.equals("\u52a0\u76df\u7ad9")
                                            && spot.brand.equals("\u53f0\u7063\u4e2d\u6cb9")) {
                                        cpcSpots.add(spot);
                                    }
                                }
                            }
                        }
                        if (isChargingDataLiveDataSuplly) {
                            for (GasStation spot : spots) {
                                if (!spot.brand.equals("\u53f0\u7063\u4e2d\u6cb9")) {
                                    otherSpots.add(spot);
                                }
                            }
                        } else {
                            if (is92Checked) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u5c71\u9686")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (is95Checked) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u5168\u570b")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (is98Checked) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u53f0\u5851")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (isDieselChecked) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u897f\u6b50")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (isLpgChecked) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u7d71\u4e00")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (isFuelgoChecked) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u52dd\u5229\u52a0\u6cb9\u7ad9")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (isFtcChecked) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u798f\u61cb")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (isTaiyaChecked) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u53f0\u4e9e")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                        }
                        ArrayList<GasStation> merged = new ArrayList<>();
                        merged.addAll(cpcSpots);
                        merged.addAll(otherSpots);
                        spots = merged;
                    }

                    // All three remaining filters must match. Removing at i shifts the next
                    // station into i, so i advances only when a station is kept. Hours must equal
                    // the exact text "00:00-24:00".
                    if (isOfficeHourIs24HourEnable) {
                        int i = 0;
                        while (i < spots.size()) {
                            if (!spots.get(i).serviceTime.equals("00:00-24:00")) {
                                spots.remove(i);
                            } else {
                                i++;
                            }
                        }
                    }
                    if (isOfficeHourIsCampingEnable) {
                        int i = 0;
                        while (i < spots.size()) {
                            if (!spots.get(i).selfService.equals("True")) {
                                spots.remove(i);
                            } else {
                                i++;
                            }
                        }
                    }
                    if (isOfficeHourIsNoWorkingEnable) {
                        int i = 0;
                        while (i < spots.size()) {
                            if (!spots.get(i).carWash.equals("True")) {
                                spots.remove(i);
                            } else {
                                i++;
                            }
                        }
                    }

                    // extraSpots are appended after filtering and pass through no filter.
                    ArrayList result = new ArrayList<>();
                    result.addAll(spots);
                    result.addAll(FM_Map.viewModel.attractionsLiveData.getValue());
                    FM_Map.viewModel.displayedSpotsLiveData.setValue(result);
                }
                // Reset even when listener is null, so the next opening again absorbs two initial
                // observer updates.
                FM_Map.viewModel.sortMode = 0;
                dismiss();
            }
        });
        binding.distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each step is 50 m, so progress 30 is 1500 m.
                int distance = i * 50;
                FM_Map.viewModel.previousRadius = distance;
                binding.distanceText.setText(String.format("%sm", distance));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back to 30 steps, which is 1500 m. The seek bar listener is already attached, so
                // this also writes previousRadius. The bar is then dimmed because reset turns
                // unlimited distance on.
                binding.distanceSeekBar.setProgress(+(1500 / 50));
                binding.distanceSeekBar.setEnabled(false);
                binding.distanceSeekBar.setAlpha(0.5f);
                binding.distanceLabel.setAlpha(0.5f);
                binding.distanceText.setAlpha(0.5f);

                resetChipStyle(GasFilterDialog.this, binding.is92Gas);
                resetChipStyle(GasFilterDialog.this, binding.is95Gas);
                resetChipStyle(GasFilterDialog.this, binding.is98Gas);
                resetChipStyle(GasFilterDialog.this, binding.isDiesel);
                resetChipStyle(GasFilterDialog.this, binding.isDirectly);
                resetChipStyle(GasFilterDialog.this, binding.isJoin);
                resetChipStyle(GasFilterDialog.this, binding.is24HourButton);
                resetChipStyle(GasFilterDialog.this, binding.isSamlong);
                resetChipStyle(GasFilterDialog.this, binding.isNpc);
                resetChipStyle(GasFilterDialog.this, binding.isFormosa);
                resetChipStyle(GasFilterDialog.this, binding.isCocosure);
                resetChipStyle(GasFilterDialog.this, binding.isSmile);
                resetChipStyle(GasFilterDialog.this, binding.isVictoria);
                resetChipStyle(GasFilterDialog.this, binding.isFtc);
                resetChipStyle(GasFilterDialog.this, binding.isTaiya);
                resetChipStyle(GasFilterDialog.this, binding.selfService);
                resetChipStyle(GasFilterDialog.this, binding.washService);

                // These setChecked calls fire the listeners above when the state changes. The
                // fields below are then set directly, so the final state does not depend on that.
                // Reset only edits choices; the station list changes on confirm.
                binding.unlimitedDistanceCheckBox.setChecked(true);
                binding.allOtherBrandsCheckBox.setChecked(false);
                binding.allCpcCheckBox.setChecked(false);

                FM_Map.viewModel.showNavigation = false;
                FM_Map.viewModel.showFavorites = false;
                FM_Map.viewModel.showPrices = false;
                FM_Map.viewModel.isFirstLoad = false;
                FM_Map.viewModel.mapLoaded.setValue(false);
                FM_Map.viewModel.dataLoaded.setValue(false);
                FM_Map.viewModel.showTraffic = false;
                FM_Map.viewModel.showCharging = false;
                FM_Map.viewModel.showGasStations = false;
                FM_Map.viewModel.showWashing = false;
                FM_Map.viewModel.isDetailOpen = false;
                FM_Map.viewModel.isExpanded = false;
                FM_Map.viewModel.isSelected = false;
                FM_Map.viewModel.isVictoria = false;
                FM_Map.viewModel.isCluster = false;
                FM_Map.viewModel.isError = false;
                FM_Map.viewModel.isEmpty = false;
                FM_Map.viewModel.isLoading = false;
                FM_Map.viewModel.isRetrying = false;
                FM_Map.viewModel.isEnabled = true;
                // Both counts go back to zero, so the all-brand boxes again track the chips from
                // nothing selected.
                FM_Map.viewModel.zoomLevel.setValue(0);
                FM_Map.viewModel.pageNumber.setValue(0);
                FM_Map.viewModel.previousVolume = false;
                FM_Map.viewModel.previousZoom = false;
            }
        });
        // Keeps both station-type chips in step with the all-CPC box. The sortMode counter is
        // shared with the dataLoaded observer, so only the first two deliveries in total across
        // both observers are absorbed. That keeps the chip styles applied in onCreateView from
        // being overwritten.
        FM_Map.viewModel.mapLoaded.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loaded) {
                // The first two updates after opening only advance the counter
                if (FM_Map.viewModel.sortMode > 1) {
                    // Skipped while a single chip is being turned off; see toggleDirectFilter.
                    if (!FM_Map.viewModel.previousZoom) {
                        FM_Map.viewModel.showTraffic = setChipState(binding.isDirectly, loaded);
                        FM_Map.viewModel.showCharging = setChipState(binding.isJoin, loaded);
                    }
                } else {
                    FM_Map.viewModel.sortMode = FM_Map.viewModel.sortMode + 1;
                }
            }
        });

        FM_Map.viewModel.dataLoaded.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loaded) {
                if (FM_Map.viewModel.sortMode > 1) {
                    if(!FM_Map.viewModel.previousVolume){
                        FM_Map.viewModel.showGasStations= setChipState(binding.isSamlong,loaded);
                        FM_Map.viewModel.showWashing= setChipState(binding.isNpc,loaded);
                        FM_Map.viewModel.isDetailOpen= setChipState(binding.isFormosa,loaded);
                        FM_Map.viewModel.isExpanded= setChipState(binding.isCocosure,loaded);
                        FM_Map.viewModel.isSelected= setChipState(binding.isSmile,loaded);
                        FM_Map.viewModel.isVictoria= setChipState(binding.isVictoria,loaded);
                        FM_Map.viewModel.isCluster= setChipState(binding.isFtc,loaded);
                        FM_Map.viewModel.isError= setChipState(binding.isTaiya,loaded);
                    } } else {
                    FM_Map.viewModel.sortMode = FM_Map.viewModel.sortMode + 1;
                }
            }
        });

        // Checking the box sets the count to 2 (both chips) and unchecking sets it to 0. When the
        // uncheck came from a single chip being turned off, the count is already right, so only
        // the flag is cleared.
        binding.allCpcCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                FM_Map.viewModel.mapLoaded.setValue(b);
                if (FM_Map.viewModel.previousZoom) {
                    FM_Map.viewModel.previousZoom = false;
                } else {
                    if (b) {
                        FM_Map.viewModel.zoomLevel.setValue(2);
                    } else {
                        FM_Map.viewModel.zoomLevel.setValue(0);
                    }
                }
            }
        });
        // Same as the all-CPC box, with 8 meaning all eight brand chips on.
        binding.allOtherBrandsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                FM_Map.viewModel.dataLoaded.setValue(b);
                if (FM_Map.viewModel.previousVolume) {
                    FM_Map.viewModel.previousVolume = false;
                } else {
                    if (b) {
                        FM_Map.viewModel.pageNumber.setValue(8);
                    } else {
                        FM_Map.viewModel.pageNumber.setValue(0);
                    }
                }
            }
        });

        // Keeps the box in step with the chip count. setChecked fires the box listener only when
        // the checked state actually changes.
        FM_Map.viewModel.pageNumber.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer > 7) {
                    binding.allOtherBrandsCheckBox.setChecked(true);
                } else {
                    binding.allOtherBrandsCheckBox.setChecked(false);
                    // Cleared here as well, because when the box was already unchecked no listener
                    // runs to clear it.
                    FM_Map.viewModel.previousVolume = false;
                }
            }
        });

        FM_Map.viewModel.zoomLevel.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer > 1) {
                    binding.allCpcCheckBox.setChecked(true);
                } else {
                    binding.allCpcCheckBox.setChecked(false);
                    // Cleared here as well, because when the box was already unchecked no listener
                    // runs to clear it.
                    FM_Map.viewModel.previousZoom = false;
                }
            }
        });

        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same counter reset as confirm. Closing keeps the edited choices in the view
                // model without applying them to the list.
                FM_Map.viewModel.sortMode=0;
                dismiss();
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            Window window = dialog.getWindow();
            if (window != null) {
                // Dividing first rounds down to whole hundreds of pixels before scaling: 1080 px
                // gives 10 * 95 = 950, not 1026.
                window.setLayout(width / 100 * 95, height / 100 * 95);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Same counter reset as confirm and close, for back press or an outside tap.
        FM_Map.viewModel.sortMode = 0;
    }

}
