/*
 * Edits the gas-station filter kept in the shared static FM_Map.viewModel and, on confirm,
 * rebuilds the list of stations shown on the map. Chip clicks and check boxes write their flags
 * straight into that view model, so the choices outlast the dialog. stationTypeCount and
 * brandCount, together with the two clearing flags, tie the two station-type chips and the eight
 * brand chips to their all boxes through LiveData observers. Confirm narrows viewModel.gasStations
 * by distance, fuel grade, brand and services, then publishes the result with the attractions to
 * displayedSpotsLiveData. onCreateView must run first, since every handler works through the
 * binding it creates.
 */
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

public class GasFilterDialog extends BaseDialogFragment
                          implements View.OnClickListener {
    /**
     * Declares no methods, so it serves only as the type of listener; all access to the map views
     * goes through the GasFilterListener cast in confirm.
     */
    public interface GasFilterCallback {
    }

    /**
     * When set, this must be a GasFilterListener, because confirm casts
     * it to that type. While it is null, confirm applies no filter and only closes.
     */
    public GasFilterCallback listener = null;

    /**
     * Flips one plain filter chip and returns its new state, which the caller stores back in the
     * view model. Passing false paints the selected background with white text and returns true;
     * passing true restores the unselected look and returns false. isEnabled is unboxed, so it
     * must not be null.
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
     * Same flip for the two station-type chips, which also keep stationTypeCount as a count of how many
     * are on. The stationTypeCount observer checks the all-CPC box once that count passes 1, meaning both
     * chips are on.
     */
    public final Boolean toggleDirectFilter(Button button, Boolean isEnabled) {
        if (!isEnabled) {
            button.setBackground(getResources().getDrawable(R.drawable.bg_attraction_explone));
            button.setTextColor(getResources().getColor(R.color.white));
            // Going from 1 to 2 makes the stationTypeCount observer check the all-CPC box. That
            // change calls the box listener, which sets the count to 2 again and publishes true to
            // allCpcLiveData.
            FM_Map.viewModel.stationTypeCount.setValue(FM_Map.viewModel.stationTypeCount.getValue() + 1);
            return true;
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.bg_white_corner_box));
            button.setTextColor(getResources().getColor(R.color.brownish_grey));
            // Set before the count drops, so the all-CPC uncheck this may cause is treated as
            // coming from this chip. The box listener then leaves stationTypeCount alone, and the
            // allCpcLiveData observer does not switch the other chip off too.
            FM_Map.viewModel.clearingStationType = true;
            FM_Map.viewModel.stationTypeCount.setValue(FM_Map.viewModel.stationTypeCount.getValue() - 1);
            return false;
        }
    }

    /**
     * Same flip for the eight brand chips, counted in brandCount. The brandCount observer checks
     * the all-other-brands box only when the count exceeds 7, meaning all eight are on.
     */
    public final Boolean toggleCountFilter(Button button, Boolean isEnabled) {
        if (!isEnabled) {
            button.setBackground(getResources().getDrawable(R.drawable.bg_attraction_explone));
            button.setTextColor(getResources().getColor(R.color.white));
            // Reaching 8 makes the brandCount observer check the all-other box. Its listener then
            // sets brandCount to 8 again and publishes true to allOtherBrandsLiveData.
            FM_Map.viewModel.brandCount.setValue(FM_Map.viewModel.brandCount.getValue() + 1);
            return true;
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.bg_white_corner_box));
            button.setTextColor(getResources().getColor(R.color.brownish_grey));
            // Same role as clearingStationType. Dropping from 8 to 7 unchecks the box without resetting
            // brandCount to 0 or clearing the seven chips still on.
            FM_Map.viewModel.clearingBrand = true;
            FM_Map.viewModel.brandCount.setValue(FM_Map.viewModel.brandCount.getValue() - 1);
            return false;
        }
    }

    /**
     * Restores the unselected look only and changes no view-model flag, so the reset handler
     * clears the matching flags itself afterwards. It is static and takes the dialog only to reach
     * its resources.
     */
    public static void resetChipStyle(GasFilterDialog dialog, Button button) {
        button.setBackground(dialog.getResources().getDrawable(R.drawable.bg_white_corner_box));
        button.setTextColor(dialog.getResources().getColor(R.color.brownish_grey));
    }

    /**
     * Paints a chip to match a stored flag without changing the flag or any counter. This is why
     * onCreateView uses it to restore the chips when the dialog opens.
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
     * Sets the chip's look from the given state and returns that same state, so the all-box
     * observers can set a chip and its flag in one step. Both branches leave the chip clickable.
     * Unlike the toggles, it never touches brandCount or stationTypeCount; the box listeners move
     * those counts instead.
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

    /**
     * Assigned in onCreateView. Every handler and observer reaches the views through it, so none
     * of them may run before the view exists.
     */
    public GasFilterBinding binding;

    /**
     * Routes each chip to one of three toggles. The fuel grades, 24-hour, self service and car
     * wash use toggleFilter; the two station-type chips use toggleDirectFilter; the eight brand
     * chips use toggleCountFilter. The result goes straight into FM_Map.viewModel, so a choice
     * stays even if the dialog is closed without confirm, but the map is refiltered only on
     * confirm. Ids not listed are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selfService:
                FM_Map.viewModel.selfService = toggleFilter(binding.selfService, FM_Map.viewModel.selfService);
                break;
            case R.id.washService:
                FM_Map.viewModel.washService = toggleFilter(binding.washService, FM_Map.viewModel.washService);
                break;
            case R.id.isDirectly:
                FM_Map.viewModel.isDirectly = toggleDirectFilter(binding.isDirectly, FM_Map.viewModel.isDirectly);
                break;
            case R.id.is92Gas:
                FM_Map.viewModel.is92Gas = toggleFilter(binding.is92Gas, FM_Map.viewModel.is92Gas);
                break;
            case R.id.is95Gas:
                FM_Map.viewModel.is95Gas = toggleFilter(binding.is95Gas, FM_Map.viewModel.is95Gas);
                break;
            case R.id.is98Gas:
                FM_Map.viewModel.is98Gas = toggleFilter(binding.is98Gas, FM_Map.viewModel.is98Gas);
                break;
            case R.id.isJoin:
                FM_Map.viewModel.isJoin = toggleDirectFilter(binding.isJoin, FM_Map.viewModel.isJoin);
                break;
            case R.id.isDiesel:
                FM_Map.viewModel.isDiesel = toggleFilter(binding.isDiesel, FM_Map.viewModel.isDiesel);
                break;
            case R.id.is24HourButton:
                FM_Map.viewModel.is24Hour = toggleFilter(binding.is24HourButton, FM_Map.viewModel.is24Hour);
                break;
            case R.id.isNpc:
                FM_Map.viewModel.isNpc = toggleCountFilter(binding.isNpc, FM_Map.viewModel.isNpc);
                break;
            case R.id.isSamlong:
                FM_Map.viewModel.isSamlong = toggleCountFilter(binding.isSamlong, FM_Map.viewModel.isSamlong);
                break;
            case R.id.isCocosure:
                FM_Map.viewModel.isCocosure = toggleCountFilter(binding.isCocosure, FM_Map.viewModel.isCocosure);
                break;
            case R.id.isFormosa:
                FM_Map.viewModel.isFormosa = toggleCountFilter(binding.isFormosa, FM_Map.viewModel.isFormosa);
                break;
            case R.id.isSmile:
                FM_Map.viewModel.isSmile = toggleCountFilter(binding.isSmile, FM_Map.viewModel.isSmile);
                break;
            case R.id.isVictoria:
                FM_Map.viewModel.isVictoria = toggleCountFilter(binding.isVictoria, FM_Map.viewModel.isVictoria);
                break;
            case R.id.isFtc:
                FM_Map.viewModel.isFtc = toggleCountFilter(binding.isFtc, FM_Map.viewModel.isFtc);
                break;
            case R.id.isTaiya:
                FM_Map.viewModel.isTaiya = toggleCountFilter(binding.isTaiya, FM_Map.viewModel.isTaiya);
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


        // Inflates with attachToParent false, because the fragment returns the root view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_gasstation_filter, container, false);
        // Restores every chip from the stored flags before any click listener is attached, so
        // these calls only repaint.
        applyChipStyle(binding.is92Gas, FM_Map.viewModel.is92Gas);
        applyChipStyle(binding.is95Gas, FM_Map.viewModel.is95Gas);
        applyChipStyle(binding.is98Gas, FM_Map.viewModel.is98Gas);
        applyChipStyle(binding.isDiesel, FM_Map.viewModel.isDiesel);
        applyChipStyle(binding.isDirectly, FM_Map.viewModel.isDirectly);
        applyChipStyle(binding.isJoin, FM_Map.viewModel.isJoin);
        applyChipStyle(binding.isSamlong, FM_Map.viewModel.isSamlong);
        applyChipStyle(binding.isNpc, FM_Map.viewModel.isNpc);
        applyChipStyle(binding.isFormosa, FM_Map.viewModel.isFormosa);
        applyChipStyle(binding.isCocosure, FM_Map.viewModel.isCocosure);
        applyChipStyle(binding.isSmile, FM_Map.viewModel.isSmile);
        applyChipStyle(binding.isVictoria, FM_Map.viewModel.isVictoria);
        applyChipStyle(binding.isFtc, FM_Map.viewModel.isFtc);
        applyChipStyle(binding.isTaiya, FM_Map.viewModel.isTaiya);
        applyChipStyle(binding.is24HourButton, FM_Map.viewModel.is24Hour);
        applyChipStyle(binding.selfService, FM_Map.viewModel.selfService);
        applyChipStyle(binding.washService, FM_Map.viewModel.washService);
        // This and the other setChecked calls below run before their change listeners are
        // attached, so opening the dialog writes nothing back into the view model.
        binding.unlimitedDistanceCheckBox.setChecked(FM_Map.viewModel.unlimitedGasDistance);
        if(FM_Map.viewModel.unlimitedGasDistance) {
            binding.distanceSeekBar.setEnabled(false);
            binding.distanceSeekBar.setAlpha(0.5f);
            binding.distanceLabel.setAlpha(0.5f);
            binding.distanceText.setAlpha(0.5f);
        }
        // The bar moves in 50 m steps, so a stored gasDistance of 1500 gives progress 30. The seek
        // bar listener is not attached yet, so setting the progress here does not write
        // gasDistance back.
        binding.distanceText.setText(String.format("%sm", FM_Map.viewModel.gasDistance));
        binding.distanceSeekBar.setProgress(+(FM_Map.viewModel.gasDistance / 50));
        // Both getValue results are unboxed for setChecked, so allCpcLiveData and
        // allOtherBrandsLiveData must already hold a value when the dialog opens.
        binding.allCpcCheckBox.setChecked(FM_Map.viewModel.allCpcLiveData.getValue());
        binding.allOtherBrandsCheckBox.setChecked(FM_Map.viewModel.allOtherBrandsLiveData.getValue());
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
        // Stores the choice, then enables or dims the seek bar, label and text together. An alpha
        // of 0.5 marks them inactive while the distance is unlimited.
        binding.unlimitedDistanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChcked) {
                FM_Map.viewModel.unlimitedGasDistance = isChcked;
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
                // Filters only when a listener is set. Every flag is read from the view model into
                // a local once, and the whole pass below works from those copies.
                if (listener != null) {
                    int distance = FM_Map.viewModel.gasDistance;
                    Boolean is92Gas = FM_Map.viewModel.is92Gas;
                    Boolean is95Gas =
                            FM_Map.viewModel.is95Gas;
                    Boolean is98Gas = FM_Map.viewModel.is98Gas;
                    Boolean isDiesel = FM_Map.viewModel.isDiesel;
                    Boolean allCpc = FM_Map.viewModel.allCpcLiveData.getValue();
                    Boolean allOtherBrands =
                            FM_Map.viewModel.allOtherBrandsLiveData.getValue();
                    Boolean isDirectly = FM_Map.viewModel.isDirectly;
                    Boolean isJoin = FM_Map.viewModel.isJoin;
                    Boolean is24Hour = FM_Map.viewModel.is24Hour;
                    Boolean selfService = FM_Map.viewModel.selfService;
                    Boolean washService = FM_Map.viewModel.washService;
                    Boolean isSamlong = FM_Map.viewModel.isSamlong;
                    Boolean isNpc = FM_Map.viewModel.isNpc;
                    Boolean isFormosa = FM_Map.viewModel.isFormosa;
                    Boolean isCocosure = FM_Map.viewModel.isCocosure;
                    Boolean isSmile = FM_Map.viewModel.isSmile;
                    Boolean isVictoria = FM_Map.viewModel.isVictoria;
                    Boolean isFtc = FM_Map.viewModel.isFtc;
                    Boolean isTaiya = FM_Map.viewModel.isTaiya;
                    Boolean unlimitedDistance = FM_Map.viewModel.unlimitedGasDistance;

                    // The cast gives access to the parent fragment's views. Hiding the station
                    // list and clearing the cluster items, markers and selected marker leaves
                    // nothing from the previous filter on the map.
                    GasFilterListener mapListener =
                            (GasFilterListener) listener;
                    mapListener.parent.fragment.binding.stationList.setVisibility(View.INVISIBLE);
                    FM_Map.viewModel.selectedMarker = null;
                    mapListener.parent.fragment.clusterManager.clearItems();
                    FM_Map.viewModel.markers.clear();
                    FM_Map.viewModel.clusterItems.clear();

                    // Stations inside the chosen radius, or all of them when the distance is unlimited
                    ArrayList<GasStation> spots = new ArrayList<>();
                    // When there is no current location, no station passes, so the list stays
                    // empty unless the distance is unlimited. Casting to int after multiplying by
                    // 100 and then dividing by 100 in integer math keeps only whole units: 1500.9
                    // becomes 150090 / 100 = 1500, which passes a 1500 limit.
                    if (!unlimitedDistance) {
                        for (int i = 0; i < FM_Map.viewModel.gasStations.size(); i++) {
                            GasStation spot = FM_Map.viewModel.gasStations.get(i);
                            if (FM_Map.viewModel.locationLiveData.getValue() != null
                                    && (int) (Utility.GetDistance(FM_Map.viewModel.locationLiveData.getValue().getLatitude(),
                                    FM_Map.viewModel.locationLiveData.getValue().getLongitude(),
                                    spot.latitude, spot.longitude) * 100.0) / 100 <= distance) {
                                spots.add(spot);
                            }
                        }
                    } else {
                        // Copies the list, so the in-place removals further down never alter
                        // viewModel.gasStations.
                        spots = new ArrayList<>(FM_Map.viewModel.gasStations);
                    }

                    // Fuel grades: a station is kept if it sells any selected grade
                    ArrayList<GasStation> byFuel = new ArrayList<>();
                    // Each selected grade appends its own matches, so a station that sells both 92
                    // and 95 is added twice. Only the exact string True counts as selling a grade.
                    if (is92Gas) {
                        for (GasStation spot : spots) {
                            if (spot.has92.equals("True")) {
                                byFuel.add(spot);
                            }
                        }
                    }
                    if (is95Gas) {
                        for (GasStation spot : spots) {
                            if (spot.has95.equals("True")) {
                                byFuel.add(spot);
                            }
                        }
                    }
                    if (is98Gas) {
                        for (GasStation spot : spots) {
                            if (spot.has98.equals("True")) {
                                byFuel.add(spot);
                            }
                        }
                    }
                    if (isDiesel) {
                        for (GasStation spot : spots) {
                            if (spot.hasDiesel.equals("True")) {
                                byFuel.add(spot);
                            }
                        }
                    }
                    // Passing the list through a HashSet drops repeats, as judged by GasStation's
                    // equals and hashCode, and leaves the list in the set's iteration order. When
                    // no grade is selected, the distance list is kept unchanged rather than
                    // emptied.
                    if (is92Gas || is95Gas
                            || is98Gas || isDiesel) {
                        spots = new ArrayList<>(new HashSet<>(byFuel));
                    }

                    // Brands: CPC stations first, then the other brands
                    if (isDirectly || isJoin || isSamlong || isNpc
                            || isFormosa || isCocosure || isSmile || isVictoria
                            || isFtc || isTaiya || allCpc
                            || allOtherBrands) {
                        // The brand choices are combined with OR: a station stays if it matches
                        // any selected brand or station type, and a station that matches none of
                        // them is dropped. Each match compares the exact brand and station-type
                        // strings.
                        ArrayList<GasStation> cpcSpots = new ArrayList<>();
                        ArrayList<GasStation> otherSpots = new ArrayList<>();
                        // When the all box is on, every station of that brand is taken and the two
                        // station-type chips are not consulted.
                        if (allCpc) {
                            for (GasStation spot : spots) {
                                if (spot.brand.equals("\u53f0\u7063\u4e2d\u6cb9")) {
                                    cpcSpots.add(spot);
                                }
                            }
                        } else {
                            if (isDirectly) {
                                for (GasStation spot : spots) {
                                    if (spot.stationType.equals("\u81ea\u71df\u7ad9")
                                            && spot.brand.equals("\u53f0\u7063\u4e2d\u6cb9")) {
                                        cpcSpots.add(spot);
                                    }
                                }
                            }
                            if (isJoin) {
                                for (GasStation spot : spots) {
                                    if (spot.stationType.equals("\u52a0\u76df\u7ad9")
                                            && spot.brand.equals("\u53f0\u7063\u4e2d\u6cb9")) {
                                        cpcSpots.add(spot);
                                    }
                                }
                            }
                        }
                        // Likewise, the all-other box keeps every station whose brand differs from
                        // the first group's, including brands that have no chip of their own.
                        if (allOtherBrands) {
                            for (GasStation spot : spots) {
                                if (!spot.brand.equals("\u53f0\u7063\u4e2d\u6cb9")) {
                                    otherSpots.add(spot);
                                }
                            }
                        } else {
                            if (isSamlong) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u5c71\u9686")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (isNpc) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u5168\u570b")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (isFormosa) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u53f0\u5851")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (isCocosure) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u897f\u6b50")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (isSmile) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u7d71\u4e00")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (isVictoria) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u52dd\u5229\u52a0\u6cb9\u7ad9")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (isFtc) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u798f\u61cb")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                            if (isTaiya) {
                                for (GasStation spot : spots) {
                                    if (spot.brand.equals("\u53f0\u4e9e")) {
                                        otherSpots.add(spot);
                                    }
                                }
                            }
                        }
                        // CPC matches come before all others. Within each part, stations keep
                        // their order from spots.
                        ArrayList<GasStation> merged = new ArrayList<>();
                        merged.addAll(cpcSpots);
                        merged.addAll(otherSpots);
                        spots = merged;
                    }

                    // The service filters are combined with AND: each one removes the stations
                    // that lack its feature. The index advances only when an item is kept, because
                    // a removal shifts the next item into slot i. For A (24-hour), B, C (24-hour):
                    // A is kept, B is removed, and C is then checked at index 1.
                    if (is24Hour) {
                        int i = 0;
                        while (i < spots.size()) {
                            // Only the exact text 00:00-24:00 counts as open around the clock.
                            if (!spots.get(i).serviceTime.equals("00:00-24:00")) {
                                spots.remove(i);
                            } else {
                                i++;
                            }
                        }
                    }
                    if (selfService) {
                        int i = 0;
                        while (i < spots.size()) {
                            if (!spots.get(i).selfService.equals("True")) {
                                spots.remove(i);
                            } else {
                                i++;
                            }
                        }
                    }
                    if (washService) {
                        int i = 0;
                        while (i < spots.size()) {
                            if (!spots.get(i).carWash.equals("True")) {
                                spots.remove(i);
                            } else {
                                i++;
                            }
                        }
                    }

                    // A raw list, because it holds the filtered stations followed by the current
                    // attractionsLiveData entries. Attractions therefore stay shown alongside
                    // whichever stations pass.
                    ArrayList result = new ArrayList<>();
                    result.addAll(spots);
                    result.addAll(FM_Map.viewModel.attractionsLiveData.getValue());
                    FM_Map.viewModel.displayedSpotsLiveData.setValue(result);
                }
                // Runs whether or not a listener is set, so the observers' skip count starts from
                // zero again the next time the dialog opens.
                FM_Map.viewModel.skippedDeliveries = 0;
                dismiss();
            }
        });
        binding.distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress counts 50 m steps, so progress 7 stores 350 and shows 350m. The stored
                // distance takes effect only when confirm runs.
                int distance = i * 50;
                FM_Map.viewModel.gasDistance = distance;
                binding.distanceText.setText(String.format("%sm", distance));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Returns every choice to its default but does not refilter; confirm must still be pressed
        // for the map to change.
        binding.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back to 30 steps, which is 1500 m. The seek bar listener is already attached, so
                // this also writes gasDistance. The bar is then dimmed because reset turns
                // unlimited distance on.
                binding.distanceSeekBar.setProgress(+(1500 / 50));
                binding.distanceSeekBar.setEnabled(false);
                binding.distanceSeekBar.setAlpha(0.5f);
                binding.distanceLabel.setAlpha(0.5f);
                binding.distanceText.setAlpha(0.5f);

                // These calls only repaint the chips; the flags are cleared further down.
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

                // setChecked calls the listener only when the state changes, so each box listener
                // runs only if that box was in the other state. Unchecking an all box also sets
                // its LiveData and count through that listener, and the lines below then force
                // every value anyway.
                binding.unlimitedDistanceCheckBox.setChecked(true);
                binding.allOtherBrandsCheckBox.setChecked(false);
                binding.allCpcCheckBox.setChecked(false);

                // Writing the fields last makes the final state independent of which listeners and
                // observers ran above. Both counts end at 0 and both clearing flags end false,
                // which matches every chip being off.
                FM_Map.viewModel.is92Gas = false;
                FM_Map.viewModel.is95Gas = false;
                FM_Map.viewModel.is98Gas = false;
                FM_Map.viewModel.isDiesel = false;
                FM_Map.viewModel.allCpcLiveData.setValue(false);
                FM_Map.viewModel.allOtherBrandsLiveData.setValue(false);
                FM_Map.viewModel.isDirectly = false;
                FM_Map.viewModel.isJoin = false;
                FM_Map.viewModel.isSamlong = false;
                FM_Map.viewModel.isNpc = false;
                FM_Map.viewModel.isFormosa = false;
                FM_Map.viewModel.isCocosure = false;
                FM_Map.viewModel.isSmile = false;
                FM_Map.viewModel.isVictoria = false;
                FM_Map.viewModel.isFtc = false;
                FM_Map.viewModel.isTaiya = false;
                FM_Map.viewModel.is24Hour = false;
                FM_Map.viewModel.selfService = false;
                FM_Map.viewModel.washService = false;
                FM_Map.viewModel.unlimitedGasDistance = true;
                FM_Map.viewModel.stationTypeCount.setValue(0);
                FM_Map.viewModel.brandCount.setValue(0);
                FM_Map.viewModel.clearingBrand = false;
                FM_Map.viewModel.clearingStationType = false;
            }
        });
        // Keeps both station-type chips in step with the all-CPC box. The skippedDeliveries counter is
        // shared with the allOtherBrandsLiveData observer, so only the first two deliveries in total across
        // both observers are absorbed. That keeps the chip styles applied in onCreateView from
        // being overwritten.
        FM_Map.viewModel.allCpcLiveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loaded) {
                // The first two updates after opening only advance the counter
                if (FM_Map.viewModel.skippedDeliveries > 1) {
                    // clearingStationType is still true here when a chip switching off unchecked
                    // the box, because the box listener publishes to allCpcLiveData before it
                    // clears the flag. That is what stops the observer from also switching off the
                    // chip that is still on.
                    if (!FM_Map.viewModel.clearingStationType) {
                        FM_Map.viewModel.isDirectly = setChipState(binding.isDirectly, loaded);
                        FM_Map.viewModel.isJoin = setChipState(binding.isJoin, loaded);
                    }
                } else {
                    FM_Map.viewModel.skippedDeliveries = FM_Map.viewModel.skippedDeliveries + 1;
                }
            }
        });

        // Does for the eight brand chips what the all-CPC observer does for the two station-type
        // chips. Past the shared skip count, each delivery turns all eight on or off with the box,
        // unless a single brand chip switching off caused the change.
        FM_Map.viewModel.allOtherBrandsLiveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loaded) {
                if (FM_Map.viewModel.skippedDeliveries > 1) {
                    if(!FM_Map.viewModel.clearingBrand){
                        FM_Map.viewModel.isSamlong= setChipState(binding.isSamlong,loaded);
                        FM_Map.viewModel.isNpc= setChipState(binding.isNpc,loaded);
                        FM_Map.viewModel.isFormosa= setChipState(binding.isFormosa,loaded);
                        FM_Map.viewModel.isCocosure= setChipState(binding.isCocosure,loaded);
                        FM_Map.viewModel.isSmile= setChipState(binding.isSmile,loaded);
                        FM_Map.viewModel.isVictoria= setChipState(binding.isVictoria,loaded);
                        FM_Map.viewModel.isFtc= setChipState(binding.isFtc,loaded);
                        FM_Map.viewModel.isTaiya= setChipState(binding.isTaiya,loaded);
                    } } else {
                    FM_Map.viewModel.skippedDeliveries = FM_Map.viewModel.skippedDeliveries + 1;
                }
            }
        });

        // Publishes the box state first. LiveData calls the allCpcLiveData observer at once, while
        // clearingStationType still shows whether a chip started the change. Only a change made by
        // the user, or by the count observer's check, sets stationTypeCount to 2 or 0.
        binding.allCpcCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                FM_Map.viewModel.allCpcLiveData.setValue(b);
                if (FM_Map.viewModel.clearingStationType) {
                    FM_Map.viewModel.clearingStationType = false;
                } else {
                    if (b) {
                        FM_Map.viewModel.stationTypeCount.setValue(2);
                    } else {
                        FM_Map.viewModel.stationTypeCount.setValue(0);
                    }
                }
            }
        });
        // Same pattern for brands: a direct change of the box sets brandCount to 8 or 0, while a
        // change caused by a chip switching off only clears clearingBrand.
        binding.allOtherBrandsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                FM_Map.viewModel.allOtherBrandsLiveData.setValue(b);
                if (FM_Map.viewModel.clearingBrand) {
                    FM_Map.viewModel.clearingBrand = false;
                } else {
                    if (b) {
                        FM_Map.viewModel.brandCount.setValue(8);
                    } else {
                        FM_Map.viewModel.brandCount.setValue(0);
                    }
                }
            }
        });

        // Keeps the all-other box in step with the brand chip count: eight chips on checks it, and
        // anything less unchecks it. Clearing clearingBrand here covers drops such as 7 to 6.
        // There the box is already off, setChecked changes nothing, and the box listener never
        // runs to clear the flag.
        FM_Map.viewModel.brandCount.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer > 7) {
                    binding.allOtherBrandsCheckBox.setChecked(true);
                } else {
                    binding.allOtherBrandsCheckBox.setChecked(false);
                    FM_Map.viewModel.clearingBrand = false;
                }
            }
        });

        // Same for the two station-type chips: a count of 2 checks the all-CPC box, and 1 or 0
        // unchecks it. The flag is cleared here for a drop from 1 to 0, where the box is already
        // off and its listener is not called.
        FM_Map.viewModel.stationTypeCount.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer > 1) {
                    binding.allCpcCheckBox.setChecked(true);
                } else {
                    binding.allCpcCheckBox.setChecked(false);
                    FM_Map.viewModel.clearingStationType = false;
                }
            }
        });

        // Closes without refiltering. Chip choices already written to the view model stay for the
        // next opening.
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FM_Map.viewModel.skippedDeliveries=0;
                dismiss();
            }
        });

        return binding.getRoot();
    }

    /**
     * Sizes the window to 95 percent of the display in each direction. The division runs first in
     * integer math, so a 1080-pixel width gives 1080 / 100 = 10, then 10 * 95 = 950.
     */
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
                window.setLayout(width / 100 * 95, height / 100 * 95);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Same counter reset as confirm and close, for back press or an outside tap.
        FM_Map.viewModel.skippedDeliveries = 0;
    }

}
