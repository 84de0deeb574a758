/*
 * Collects charging-station filter choices (a search radius or no limit, plus at most one plug or
 * station type) and, on confirm, applies them to the shared map view model. The public fields hold
 * the current choices. onCreateView copies them into the views, and the click, seek bar and check
 * box handlers write back into them. Confirm rebuilds the displayed spots from viewModel.chargers
 * and the attractions, then dismisses, while cancel only dismisses. Apart from the reset branch,
 * control styling goes through updateDistanceControls and setButtonSelected.
 */
package app.screens.parkingmap.charger;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;

import app.databinding.ChargeStationFilterBindingBase;
import app.dialog.BaseDialogFragment;
import app.screens.parkingmap.ParkingMapViewModel;

import androidx.databinding.DataBindingUtil;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fragments.parkingMap.ChargingFilterListener;
import com.lorrinor.ezetc.fragments.parkingMap.FM_Map;
import com.lorrinor.ezetc.utility.Utility;

import java.util.ArrayList;
import java.util.Locale;

public class ChargeFilterDialog extends BaseDialogFragment implements View.OnClickListener{

    /**
     * Set in onCreateView. Every other method here reads views through it, so they can run only
     * after the view exists.
     */
    public ChargeStationFilterBindingBase binding;

    /**
     * Radius in meters on the seek bar's grid of 50 m steps: progress p stands for (p + 1) * 50,
     * so the default 1500 is progress 29 and progress 0 is 50 m.
     */
    public int distance = 1500;
    /**
     * When true, the radius is ignored and confirm passes -1 as the filter distance.
     */
    public boolean noLimit = false;
    /**
     * The type buttons set at most one of these four flags. With none set, confirm keeps stations
     * of every type.
     */
    public boolean acOnly = false;
    public boolean dcOnly = false;
    public boolean teslaNormalOnly = false;
    public boolean teslaSuperOnly = false;

    /**
     * This is only checked for null. Confirm casts it to ChargingFilterListener, so any other
     * implementation throws ClassCastException there.
     */
    public OnFilterConfirmListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The seek bar and check box listeners are attached before their values are set below. A
        // set value that differs from the view's current one therefore runs the same handler a
        // user change would.
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_charge_station_filter, container, false);
        binding.acButton.setOnClickListener(this);
        binding.dcButton.setOnClickListener(this);
        binding.teslaNormalButton.setOnClickListener(this);
        binding.teslaSuperButton.setOnClickListener(this);
        binding.resetText.setOnClickListener(this);
        binding.confirmButton.setOnClickListener(this);
        binding.cancelButton.setOnClickListener(this);
        binding.distanceCheckBox.setOnCheckedChangeListener(new ChargeFilterCheckListener(this));
        binding.distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on programmatic changes from setProgress as well as on drags, so the field
                // and its meter label stay in step.
                distance = (progress + 1) * 50;
                binding.distanceValueText.setText(String.format(Locale.getDefault(), "%sm", distance));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Inverse of the mapping in onProgressChanged, for example 1500 / 50 - 1 = 29.
        binding.distanceSeekBar.setProgress(distance / 50 - 1);
        binding.distanceCheckBox.setChecked(noLimit);
        // Called directly because setChecked notifies the check listener only when the checked
        // state changes. Without this call, the controls would keep their layout styling when it
        // doesn't change.
        updateDistanceControls();
        // Restores the type-button styling from the fields, so the choices survive a recreated
        // view while this fragment instance lives.
        setButtonSelected(binding.acButton, acOnly);
        setButtonSelected(binding.dcButton, dcOnly);
        setButtonSelected(binding.teslaNormalButton, teslaNormalOnly);
        setButtonSelected(binding.teslaSuperButton, teslaSuperOnly);
        return binding.getRoot();
    }


    /**
     * Puts all four type buttons in the unselected style without touching the flags. Each type
     * branch of onClick calls it before restyling the one button that was pressed.
     */
    public final void resetButtons(){
        setButtonSelected(binding.acButton, false);
        setButtonSelected(binding.dcButton, false);
        setButtonSelected(binding.teslaNormalButton, false);
        setButtonSelected(binding.teslaSuperButton, false);
    }

    /**
     * Disables the seek bar under no limit and dims the seek bar, value and title to half opacity,
     * restoring full opacity otherwise.
     */
    public final void updateDistanceControls(){
        binding.distanceSeekBar.setEnabled(!noLimit);
        if(noLimit) {
            binding.distanceSeekBar.setAlpha(0.5f);
            binding.distanceValueText.setAlpha(0.5f);
            binding.distanceTitleText.setAlpha(0.5f);
        }else{
            binding.distanceSeekBar.setAlpha(1.0f);
            binding.distanceValueText.setAlpha(1.0f);
            binding.distanceTitleText.setAlpha(1.0f);
        }
    }

    /**
     * Selected buttons get the filled background and white text, and unselected ones get the white
     * box and grey text.
     */
    public final void setButtonSelected(Button button, boolean isSelected){
        if(isSelected){
            button.setBackground(getResources().getDrawable(R.drawable.bg_attraction_explone));
            button.setTextColor(getResources().getColor(R.color.white));
        }else{
            button.setBackground(getResources().getDrawable(R.drawable.bg_white_corner_box));
            button.setTextColor(getResources().getColor(R.color.brownish_grey));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Progress 29 matches the 1500m default. Checking the box fires ChargeFilterCheckListener
        // when the box was unchecked, and that refreshes the distance controls; noLimit follows
        // the checked box either way.
        if(id == R.id.dialog_charge_station_filter_reset_tv){
            distance = 1500;
            noLimit = true;
            acOnly = false;
            dcOnly = false;
            teslaNormalOnly = false;
            teslaSuperOnly = false;
            binding.distanceSeekBar.setAlpha(0.5f);
            binding.distanceValueText.setAlpha(0.5f);
            binding.distanceTitleText.setAlpha(0.5f);
            binding.distanceValueText.setText("1500m");
            binding.distanceCheckBox.setChecked(true);
            binding.distanceSeekBar.setProgress(29);
            setButtonSelected(binding.acButton, false);
            setButtonSelected(binding.dcButton, false);
            setButtonSelected(binding.teslaNormalButton, false);
            setButtonSelected(binding.teslaSuperButton, false);
        }else if(id == R.id.dialog_charge_station_filter_ac_btn){
            // Each type button toggles its own flag and clears the other three. Pressing AC twice
            // therefore leaves all four flags false, which means no type filter.
            acOnly = !acOnly;
            dcOnly = false;
            teslaNormalOnly = false;
            teslaSuperOnly = false;
            resetButtons();
            setButtonSelected(binding.acButton, acOnly);
        }else if(id == R.id.dialog_charge_station_filter_dc_btn){
            acOnly = false;
            dcOnly = !dcOnly;
            teslaNormalOnly = false;
            teslaSuperOnly = false;
            resetButtons();
            setButtonSelected(binding.dcButton, dcOnly);
        }else if(id == R.id.dialog_charge_station_filter_tesla_normal_btn){
            acOnly = false;
            dcOnly = false;
            teslaNormalOnly = !teslaNormalOnly;
            teslaSuperOnly = false;
            resetButtons();
            setButtonSelected(binding.teslaNormalButton, teslaNormalOnly);
        }else if(id == R.id.dialog_charge_station_filter_tesla_super_btn){
            acOnly = false;
            dcOnly = false;
            teslaNormalOnly = false;
            teslaSuperOnly = !teslaSuperOnly;
            resetButtons();
            setButtonSelected(binding.teslaSuperButton, teslaSuperOnly);
        }else if(id == R.id.dialog_charge_station_filter_confirm_btn){
            if(listener != null) {
                // -1 marks no limit. It passes the filterDistance <= 0 test below, so every
                // station passes the distance check.
                int filterDistance = noLimit ? -1 : distance;
                // apply the filter to the map's charge stations and refresh the shown spots
                ChargingFilterListener callback = (ChargingFilterListener) listener;
                // Hides the station list and drops the selected marker and all clustered items
                // before the new list is built.
                callback.parent.fragment.binding.stationList.setVisibility(View.INVISIBLE);
                FM_Map.viewModel.selectedMarker = null;
                callback.parent.fragment.clusterManager.clearItems();
                FM_Map.viewModel.clusterItems.clear();
                FM_Map.viewModel.clusterItems.clear();
                ParkingMapViewModel viewModel = FM_Map.viewModel;
                ArrayList list = new ArrayList<>();
                // With no limit, the view model's previous chargeDistance is left as it was.
                if (filterDistance < 0) {
                    viewModel.chargeNoLimit = true;
                } else {
                    viewModel.chargeNoLimit = false;
                    viewModel.chargeDistance = filterDistance;
                }
                // The type flags are stored as they are, whether or not a radius applies.
                viewModel.chargeAcOnly = acOnly;
                viewModel.chargeDcOnly = dcOnly;
                viewModel.chargeTeslaNormalOnly = teslaNormalOnly;
                viewModel.chargeTeslaSuperOnly = teslaSuperOnly;
                for (int i = 0; i < viewModel.chargers.size(); i++) {
                    ChargeStation station = viewModel.chargers.get(i);
                    // Distance is checked only when locationLiveData.getValue() is non-null and filterDistance
                    // is positive. The truncated distance must be strictly below the limit.
                    if (viewModel.locationLiveData.getValue() == null || filterDistance <= 0 || (int) Utility.GetDistance(viewModel.locationLiveData.getValue().getLatitude(),
                            viewModel.locationLiveData.getValue().getLongitude(), station.latitude3, station.longitude3) < filterDistance) {
                        String plugType = station.plugType;
                        // The no-type case and each type case add independently. While the buttons
                        // keep at most one flag set, each station is added at most once.
                        if (!acOnly && !dcOnly && !teslaNormalOnly && !teslaSuperOnly) {
                            list.add(station);
                        }
                        // Plug type and category match by substring, so a plug type naming both AC
                        // and DC passes either filter.
                        if (plugType.contains("AC") && acOnly) {
                            list.add(station);
                        }
                        if (plugType.contains("DC") && dcOnly) {
                            list.add(station);
                        }
                        if (station.category.contains("一般充電站") && teslaNormalOnly) {
                            list.add(station);
                        }
                        if (station.category.contains("超級充電站") && teslaSuperOnly) {
                            list.add(station);
                        }
                    }
                }
                // The filtered chargers come first, followed by every attraction unfiltered.
                ArrayList spots = new ArrayList<>();
                spots.addAll(list);
                spots.addAll(viewModel.attractionsLiveData.getValue());
                viewModel.displayedSpotsLiveData.setValue(spots);
            }
            // Dismisses whether or not a listener is set. A confirm without a listener closes the
            // dialog and changes nothing else.
            dismiss();
        }else if(id == R.id.dialog_charge_station_filter_cancel_btn){
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        // Sizes the dialog to 95% of the screen each way. Dividing by 100 first truncates, so a
        // width of 1080 gives 10 * 95 = 950.
        if (dialog != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            Window window = dialog.getWindow();
            if (window != null)
                window.setLayout(width / 100 * 95, height / 100 * 95);
        }
    }

    /**
     * Has no methods. The confirm branch treats the listener as a ChargingFilterListener.
     */
    public interface OnFilterConfirmListener {
    }
}
