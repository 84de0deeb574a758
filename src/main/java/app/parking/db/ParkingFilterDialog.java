/*
 * Lets the user pick parking filter conditions, reading and writing them directly on the static
 * FM_Map.viewModel, so choices persist across dialog instances. onCreateView restores the toggles,
 * check boxes and seek bars from the view model before attaching listeners, and each listener then
 * writes its change back at once. The filter button copies the conditions onto the map fragment
 * reached through the listener and clears its markers. It then narrows viewModel.parkingLots by
 * radius, price, rate type and charge limit, and publishes the survivors plus all attractions to
 * displayedSpotsLiveData. An observer on hasChargeLimitLiveData couples the charge-limit toggle to
 * the any-price check box, and skipChargeLimitChange suppresses one reaction after the dialog
 * closes.
 */
package app.parking.db;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.lifecycle.Observer;

import app.dialog.BaseDialogFragment;
import app.databinding.ParkingFilterLayoutBinding;
import app.screens.parkingmap.ParkingMapViewModel;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fragments.parkingMap.FM_Map;
import com.lorrinor.ezetc.fragments.parkingMap.ParkingFilterListener;
import com.lorrinor.ezetc.utility.Utility;

import java.util.ArrayList;

public class ParkingFilterDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Declares no methods. The filter button casts the listener to ParkingFilterListener to reach
     * the map fragment, so a listener of any other type makes that cast throw ClassCastException.
     */
    public interface FilterListener {
    }
    public ParkingFilterLayoutBinding binding;
    public FilterListener listener = null;
    /**
     * Gives a button the unselected look: white box and grey text. It matches applyButtonStyle
     * with false, but takes the dialog explicitly to get resources.
     */
    public static void resetButtonStyle(ParkingFilterDialog dialog, Button button){
        button.setBackground(dialog.getResources().getDrawable(R.drawable.bg_white_corner_box));
        button.setTextColor(dialog.getResources().getColor(R.color.brownish_grey));
    }

    /**
     * Sets a button's look from a stored flag without changing the flag: true gives the
     * highlighted background with white text, false the white box with grey text. A null status
     * throws NullPointerException on unboxing, so each view-model flag must hold a value before
     * the dialog opens.
     */
    public final void applyButtonStyle(Button button, Boolean status) {
        if (status) {
            button.setBackground(getResources().getDrawable(R.drawable.bg_attraction_explone));
            button.setTextColor(getResources().getColor(R.color.white));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.bg_white_corner_box));
            button.setTextColor(getResources().getColor(R.color.brownish_grey));
        }
    }

    /**
     * Flips a button's look and returns the new flag, which the caller must store back. For
     * example, false in gives the highlighted style and returns true.
     */
    public final Boolean toggleButtonStyle(Button button, Boolean status) {
        if (!status) {
            button.setBackground(getResources().getDrawable(R.drawable.bg_attraction_explone));
            button.setTextColor(getResources().getColor(R.color.white));
            status = true;
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.bg_white_corner_box));
            button.setTextColor(getResources().getColor(R.color.brownish_grey));
            status = false;
        }
        return status;
    }

    @Override
    public void onClick(View view) {
        // Each toggle flips its button and the view-model field paired with it: byCount for
        // by-count, byHour for by-time, progressiveRates for progressive rates. The charge limit
        // is kept in hasChargeLimitLiveData.
        switch (view.getId()) {
            case R.id.byCountButton:
                FM_Map.viewModel.byCount = toggleButtonStyle(binding.byCountButton, FM_Map.viewModel.byCount);
                break;
            case R.id.byTime:
                FM_Map.viewModel.byHour = toggleButtonStyle(binding.byTimeButton, FM_Map.viewModel.byHour);
                break;
            case R.id.hasLimitButton:
                // Writing through setValue, rather than a plain field, makes the observer
                // registered in onCreateView react to this toggle.
                FM_Map.viewModel.hasChargeLimitLiveData.setValue(toggleButtonStyle(binding.hasLimitButton, FM_Map.viewModel.hasChargeLimitLiveData.getValue()));
                break;
            case R.id.progressive_rates:
                FM_Map.viewModel.progressiveRates = toggleButtonStyle(binding.progressiveRatesButton, FM_Map.viewModel.progressiveRates);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = (ParkingFilterLayoutBinding) androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.dialog_parking_filter, container, false);
        // Each toggle's look is restored from the shared view model, so the choices shown match
        // those kept from earlier openings.
        applyButtonStyle(binding.byCountButton, FM_Map.viewModel.byCount);
        applyButtonStyle(binding.byTimeButton, FM_Map.viewModel.byHour);
        applyButtonStyle(binding.progressiveRatesButton, FM_Map.viewModel.progressiveRates);
        applyButtonStyle(binding.hasLimitButton, FM_Map.viewModel.hasChargeLimitLiveData.getValue());

        // The check boxes and seek bars are set before their listeners are attached further down,
        // so restoring them writes nothing back into the view model. For example, a
        // parkingDistance of 1500 gives progress 30 and the label "1500m".
        binding.distanceCheckBox.setChecked(FM_Map.viewModel.anyDistance);
        binding.distanceText.setText(String.format("%sm", FM_Map.viewModel.parkingDistance));
        binding.distanceSeekBar.setProgress(FM_Map.viewModel.parkingDistance / 50);
        // While any distance is on, the radius seek bar and its labels are disabled and drawn at
        // half opacity.
        if (FM_Map.viewModel.anyDistance) {
            binding.distanceSeekBar.setEnabled(false);
            binding.distanceSeekBar.setAlpha(0.5f);
            binding.searchDistanceText.setAlpha(0.5f);
            binding.distanceText.setAlpha(0.5f);
        }

        binding.priceCheckBox.setChecked(FM_Map.viewModel.anyPrice);
        binding.priceRangeText.setText(String.format("$%s", FM_Map.viewModel.maxPrice));
        // Progress is maxPrice / 5, so a limit of 50 gives progress 10. The same dimming applies
        // while any price is on.
        binding.priceRangeSeekBar.setProgress(FM_Map.viewModel.maxPrice / 5);
        if (FM_Map.viewModel.anyPrice) {
            binding.priceRangeSeekBar.setEnabled(false);
            binding.priceRangeSeekBar.setAlpha(0.5f);
            binding.priceText.setAlpha(0.5f);
            binding.priceRangeText.setAlpha(0.5f);
        }

        binding.byCountButton.setOnClickListener(this);
        binding.byTimeButton.setOnClickListener(this);
        binding.progressiveRatesButton.setOnClickListener(this);
        binding.hasLimitButton.setOnClickListener(this);
        binding.resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking the box also fires its listener, which sets anyDistance and dims the
                // same views. Progress 30 becomes a radius of 1500 through the seek-bar listener.
                binding.distanceCheckBox.setChecked(true);
                binding.distanceSeekBar.setProgress(30);
                binding.distanceSeekBar.setEnabled(false);
                binding.distanceSeekBar.setAlpha(0.5f);
                binding.searchDistanceText.setAlpha(0.5f);
                binding.distanceText.setAlpha(0.5f);
                FM_Map.viewModel.anyDistance = true;

                resetButtonStyle(ParkingFilterDialog.this, binding.byCountButton);
                FM_Map.viewModel.byCount = false;
                resetButtonStyle(ParkingFilterDialog.this, binding.byTimeButton);
                FM_Map.viewModel.byHour = false;
                resetButtonStyle(ParkingFilterDialog.this, binding.progressiveRatesButton);
                FM_Map.viewModel.progressiveRates = false;
                resetButtonStyle(ParkingFilterDialog.this, binding.hasLimitButton);
                // Setting false runs the charge-limit observer while the dialog is shown, which
                // unchecks the price box. The price box is checked again only after this, so the
                // reset ends with any price on.
                FM_Map.viewModel.hasChargeLimitLiveData.setValue(false);

                binding.priceCheckBox.setChecked(true);
                // Progress 10 becomes a price limit of 50 through the price seek-bar listener.
                binding.priceRangeSeekBar.setProgress(10);
                binding.priceRangeSeekBar.setEnabled(false);
                binding.priceRangeSeekBar.setAlpha(0.5f);
                binding.priceText.setAlpha(0.5f);
                binding.priceRangeText.setAlpha(0.5f);
                FM_Map.viewModel.anyPrice = true;
            }
        });
        binding.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener nothing is filtered, but the skip flag is still set and the
                // dialog still closes.
                FilterListener filterListener = ParkingFilterDialog.this.listener;
                if (filterListener != null) {
                    ParkingMapViewModel viewModel = FM_Map.viewModel;
                    int searchRadius = viewModel.parkingDistance;
                    int maxPrice = viewModel.maxPrice;
                    Boolean byCount = viewModel.byCount;
                    Boolean byHour = viewModel.byHour;
                    Boolean hasChargeLimit = viewModel.hasChargeLimitLiveData.getValue();
                    Boolean progressiveRates = viewModel.progressiveRates;
                    Boolean anyDistance = viewModel.anyDistance;
                    Boolean anyPrice = viewModel.anyPrice;

                    // Store the chosen conditions on the map screen and clear its current markers
                    FM_Map mapFragment = ((ParkingFilterListener) filterListener).parent.fragment;
                    mapFragment.distanceProgress = searchRadius;
                    mapFragment.priceRangeProgress = maxPrice;
                    mapFragment.byCount = byCount;
                    mapFragment.byHour = byHour;
                    mapFragment.hasChargeLimit = hasChargeLimit;
                    mapFragment.ProgressiveRates = progressiveRates;
                    mapFragment.binding.stationList.setVisibility(View.INVISIBLE);
                    // The view model's marker and cluster-item lists are emptied together with the
                    // cluster manager and the map, and selectedMarker is dropped. This way no
                    // marker from the previous result remains in either place.
                    FM_Map.viewModel.markers.clear();
                    FM_Map.viewModel.selectedMarker = null;
                    mapFragment.clusterManager.clearItems();
                    FM_Map.viewModel.clusterItems.clear();
                    mapFragment.mMap.clear();

                    // Filter the parking list by the chosen conditions and publish the result
                    ParkingMapViewModel filterModel = FM_Map.viewModel;
                    double maxDistance = mapFragment.distanceProgress;
                    int priceLimit = mapFragment.priceRangeProgress;
                    Boolean filterByCount = mapFragment.byCount;
                    Boolean filterByHour = mapFragment.byHour;
                    Boolean filterChargeLimit = mapFragment.hasChargeLimit;
                    Boolean filterProgressive = mapFragment.ProgressiveRates;
                    // list collects the candidate spots, and each later step removes entries from
                    // it in place. limitIndex is the cursor for the charge-limit pass, which runs
                    // at most once on either branch.
                    ArrayList list = new ArrayList<>();
                    int limitIndex = 0;
                    // With a radius set, a spot passes when its distance from the current
                    // location, with the fraction dropped, is at most the radius. For example,
                    // 1500.9 becomes 1500 and passes a radius of 1500. With no known location no
                    // spot passes, so the list stays empty.
                    if (!anyDistance) {
                        for (int i = 0; i < filterModel.parkingLots.size(); i++) {
                            // Each entry of parkingLots is cast to this package's ParkingSpot
                            // subclass, so the list must hold only that type.
                            app.screens.parkingmap.ParkingSpot spot = (ParkingSpot) filterModel.parkingLots.get(i);
                            if (filterModel.locationLiveData.getValue() != null
                                    && (int) (Utility.GetDistance(filterModel.locationLiveData.getValue().getLatitude(),
                                    filterModel.locationLiveData.getValue().getLongitude(), spot.latitude, spot.longitude) * 100.0)
                                    / 100 <= maxDistance) {
                                list.add(spot);
                            }
                        }
                    } else {
                        list.addAll(filterModel.parkingLots);
                    }
                    // Removal loops advance the index only when nothing was removed, because
                    // remove shifts the next element into the current slot. For example, rates 30,
                    // 80 and 40 with a limit of 50 leave 30 and 40.
                    if (!anyPrice) {
                        int i = 0;
                        while (i < list.size()) {
                            if (((ParkingSpot) list.get(i)).rate > priceLimit) {
                                list.remove(i);
                            } else {
                                i++;
                            }
                        }
                    }
                    // With no rate type chosen, every rate type is kept and only the charge-limit
                    // pass applies.
                    if (!filterByCount && !filterByHour && !filterProgressive) {
                        if (filterChargeLimit) {
                            while (limitIndex < list.size()) {
                                // Only spots whose feeDetail contains "最高" survive the
                                // charge-limit pass.
                                if (!((ParkingSpot) list.get(limitIndex)).feeDetail.contains("最高")) {
                                    list.remove(limitIndex);
                                    continue;
                                }
                                limitIndex++;
                            }
                        }
                        ArrayList result = new ArrayList<>();
                        result.addAll(list);
                        // Attractions are appended unfiltered after the spots. attractionsLiveData
                        // must hold a list, since addAll on null throws NullPointerException.
                        result.addAll(filterModel.attractionsLiveData.getValue());
                        filterModel.displayedSpotsLiveData.setValue(result);
                    } else {
                        // Each unchosen rate type is removed in its own pass. Spots whose
                        // feeDetail is exactly "免費" are kept whatever their type, and rate types
                        // other than these three are never removed. For example, choosing only by
                        // hour removes paid "per_use" and "progressive_rates" spots and keeps
                        // "per_unit" ones.
                        if (!filterByCount) {
                            int i = 0;
                            while (i < list.size()) {
                                ParkingSpot spot = (ParkingSpot) list.get(i);
                                if (spot.rateType.equals("per_use") && !spot.feeDetail.equals("免費")) {
                                    list.remove(i);
                                    continue;
                                }
                                i++;
                            }
                        }
                        if (!filterByHour) {
                            int i = 0;
                            while (i < list.size()) {
                                ParkingSpot spot = (ParkingSpot) list.get(i);
                                if (spot.rateType.equals("per_unit") && !spot.feeDetail.equals("免費")) {
                                    list.remove(i);
                                    continue;
                                }
                                i++;
                            }
                        }
                        if (!filterProgressive) {
                            int i = 0;
                            while (i < list.size()) {
                                ParkingSpot spot = (ParkingSpot) list.get(i);
                                if (spot.rateType.equals("progressive_rates") && !spot.feeDetail.equals("免費")) {
                                    list.remove(i);
                                    continue;
                                }
                                i++;
                            }
                        }
                        // Runs the same charge-limit pass as the other branch, after the rate-type
                        // passes.
                        if (filterChargeLimit) {
                            while (limitIndex < list.size()) {
                                if (!((ParkingSpot) list.get(limitIndex)).feeDetail.contains("最高")) {
                                    list.remove(limitIndex);
                                    continue;
                                }
                                limitIndex++;
                            }
                        }
                        ArrayList result = new ArrayList<>();
                        result.addAll(list);
                        result.addAll(filterModel.attractionsLiveData.getValue());
                        filterModel.displayedSpotsLiveData.setValue(result);
                    }
                }
                // With skipChargeLimitChange set, the next value reaching the hasChargeLimitLiveData callback
                // clears the flag instead of changing the price check box.
                FM_Map.viewModel.skipChargeLimitChange = true;
                dismiss();
            }
        });
        binding.distanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // anyDistance follows the box, and the seek bar is enabled only while the box is
                // unchecked. The stored radius itself is kept either way.
                FM_Map.viewModel.anyDistance = b;
                if (b) {
                    binding.distanceSeekBar.setEnabled(false);
                    binding.distanceSeekBar.setAlpha(0.5f);
                    binding.searchDistanceText.setAlpha(0.5f);
                    binding.distanceText.setAlpha(0.5f);

                } else {
                    binding.distanceSeekBar.setEnabled(true);
                    binding.distanceSeekBar.setAlpha(1.0f);
                    binding.searchDistanceText.setAlpha(1.0f);
                    binding.distanceText.setAlpha(1.0f);
                }
            }
        });

        binding.priceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Follows the same pattern for anyPrice and the price seek bar.
                FM_Map.viewModel.anyPrice = b;
                if (b) {
                    binding.priceRangeSeekBar.setEnabled(false);
                    binding.priceRangeSeekBar.setAlpha(0.5f);
                    binding.priceText.setAlpha(0.5f);
                    binding.priceRangeText.setAlpha(0.5f);

                } else {
                    binding.priceRangeSeekBar.setEnabled(true);
                    binding.priceRangeSeekBar.setAlpha(1.0f);
                    binding.priceText.setAlpha(1.0f);
                    binding.priceRangeText.setAlpha(1.0f);
                }
            }
        });

        binding.distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each progress step is 50, so progress 30 gives 1500 and the label "1500m".
                FM_Map.viewModel.parkingDistance = i * 50;
                binding.distanceText.setText(String.format("%sm", FM_Map.viewModel.parkingDistance));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        binding.priceRangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each progress step is 5, so progress 10 gives a limit of 50, shown as "$50".
                FM_Map.viewModel.maxPrice = i * 5;
                binding.priceRangeText.setText(String.format("$%s", FM_Map.viewModel.maxPrice));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does not roll anything back: every control already wrote its value to the
                // view model as it changed. Only the flag is set before closing.
                FM_Map.viewModel.skipChargeLimitChange = true;
                dismiss();
            }
        });

        // A true charge limit forces any price on and makes the price check box unclickable. A
        // false value frees the box and turns any price off. While skipChargeLimitChange is set, one value
        // is ignored and the flag is cleared.
        FM_Map.viewModel.hasChargeLimitLiveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean chargeLimit) {
                // On each new observe, LiveData delivers its current value once the view starts.
                // When the dialog reopens after the flag was set, that first delivery only clears
                // the flag and leaves the restored price box alone.
                if(!FM_Map.viewModel.skipChargeLimitChange){
                    if(chargeLimit){
                        FM_Map.viewModel.anyPrice = true;
                        binding.priceCheckBox.setChecked(true);
                        // setChecked(true) still fires the price box listener, which disables the
                        // price seek bar. setClickable(false) then blocks taps while the charge
                        // limit is on.
                        binding.priceCheckBox.setClickable(false);
                        binding.priceCheckBox.setAlpha(0.5f);
                    }else {
                        FM_Map.viewModel.anyPrice = false;
                        binding.priceCheckBox.setChecked(false);
                        binding.priceCheckBox.setClickable(true);
                        binding.priceCheckBox.setAlpha(1.0f);
                    }
                }else {
                    FM_Map.viewModel.skipChargeLimitChange = false;
                }
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // 動態調整對話框大小
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            // Reads the full size of the default display in pixels.
            getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // The window takes 95% of each dimension, computed as pixels / 100 * 95 in integer
                // math, so 1080 gives 950 and 2340 gives 2185.
                dialogWindow.setLayout(width / 100 * 95, height / 100 * 95);
            }
        }
    }
}
