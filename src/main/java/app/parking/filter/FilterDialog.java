/*
 * Dialog that edits the wash-station map filter, keeping all of its state in the static
 * FM_Map.viewModel rather than in the dialog itself. Tapping a city goes through toggleCity, which
 * allows a single selected city, records it as filterButton and locks the any-distance checkbox
 * while a city is chosen. The seek bar sets a radius in steps of 50 and the checkbox turns that
 * radius off. onCreateView rebuilds the whole UI from the view model each time the dialog opens.
 * On confirm, the map is cleared through the listener, viewModel.carWashes is filtered by distance
 * and city, and the result plus all attractions is posted to displayedSpotsLiveData.
 */
package app.parking.filter;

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

import androidx.databinding.DataBindingUtil;

import app.databinding.CityFilterLayoutBinding;
import app.dialog.BaseDialogFragment;
import app.screens.parkingmap.ParkingMapViewModel;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fragments.parkingMap.FM_Map;
import com.lorrinor.ezetc.fragments.parkingMap.WashFilterListener;
import com.lorrinor.ezetc.utility.Utility;

import java.util.ArrayList;

public class FilterDialog extends BaseDialogFragment implements View.OnClickListener {

  /**
   * Empty marker type: onClick casts it to WashFilterListener to reach the map fragment, so only
   * that subtype works with confirm; any other implementation throws ClassCastException there.
   */
  public interface ConfirmListener {
  }

  public CityFilterLayoutBinding binding;

  /**
   * When this is null, confirm only dismisses the dialog and no filtering runs.
   */
  public ConfirmListener confirmListener;

  /**
   * Resets all sixteen city flags but leaves filterButton and button styles untouched; each caller
   * restyles buttons and resets filterButton itself.
   */
  public final void clearFilters() {
    FM_Map.viewModel.keelung = false;
    FM_Map.viewModel.taipei = false;
    FM_Map.viewModel.newTaipei = false;
    FM_Map.viewModel.taoyuan = false;
    FM_Map.viewModel.hsinchu = false;
    FM_Map.viewModel.hsinchuCountry = false;
    FM_Map.viewModel.miaoli = false;
    FM_Map.viewModel.taichung = false;
    FM_Map.viewModel.changhua = false;
    FM_Map.viewModel.nantou = false;
    FM_Map.viewModel.yunlin = false;
    FM_Map.viewModel.chiayi = false;
    FM_Map.viewModel.chiayiCountry = false;
    FM_Map.viewModel.tainan = false;
    FM_Map.viewModel.kaohsiung = false;
    FM_Map.viewModel.pingtung = false;
  }

  /**
   * Gives the selected look (bg_attraction_explone, white text) or the unselected look
   * (bg_white_corner_box, black text); onCreateView uses it to redraw every city from its flag.
   */
  public final void styleButton(Button button, Boolean isEnabled) {
    if (isEnabled) {
      button.setBackground(getResources().getDrawable(R.drawable.bg_attraction_explone));
      button.setTextColor(getResources().getColor(R.color.white));
    } else {
      button.setBackground(getResources().getDrawable(R.drawable.bg_white_corner_box));
      button.setTextColor(getResources().getColor(R.color.black));
    }
  }

  // Only one city can be selected at a time; returns whether the given button is now selected.
  public final Boolean toggleCity(Button button) {
    Boolean k = false;
    // Switching from one city to another restyles both buttons and clears every flag; returning
    // true lets the caller set the new city's flag after that clear. The distance checkbox stays
    // locked from the first selection.
    if (FM_Map.viewModel.filterButton != null && FM_Map.viewModel.filterButton != button) {
      button.setBackground(getResources().getDrawable(R.drawable.bg_attraction_explone));
      button.setTextColor(getResources().getColor(R.color.white));
      FM_Map.viewModel.filterButton.setBackground(
          getResources().getDrawable(R.drawable.bg_white_corner_box));
      FM_Map.viewModel.filterButton.setTextColor(getResources().getColor(R.color.black));
      clearFilters();
      k = true;
    } else {
      // Tapping the selected city again deselects it and unlocks the checkbox, but leaves the
      // checkbox checked and the seek bar disabled; the caller then stores false in that city's
      // flag.
      if (FM_Map.viewModel.filterButton != null) {
        binding.distanceCheckBox.setEnabled(true);
        binding.distanceCheckBox.setAlpha(1);
        FM_Map.viewModel.washDistanceBoxEnabled = true;
        k = false;
        button.setBackground(getResources().getDrawable(R.drawable.bg_white_corner_box));
        button.setTextColor(getResources().getColor(R.color.black));
        FM_Map.viewModel.filterButton = null;
        return k;
      } else {
        // A first city is chosen from none. Forcing the checkbox checked fires its listener and
        // sets anyWashDistance, so the radius is ignored while a city is selected.
        // washDistanceBoxEnabled=false records the locked checkbox for onCreateView to restore.
        binding.distanceCheckBox.setChecked(true);
        binding.distanceCheckBox.setAlpha(0.5f);
        binding.distanceCheckBox.setEnabled(false);
        FM_Map.viewModel.washDistanceBoxEnabled = false;
        binding.distanceText.setAlpha(0.5f);
        binding.distanceTitleText.setAlpha(0.5f);
        binding.distanceSeekBar.setEnabled(false);
        binding.distanceSeekBar.setAlpha(0.5f);
        k = true;
      }
      // Reached only on the first-selection path, since the deselect path has already returned.
      button.setBackground(getResources().getDrawable(R.drawable.bg_attraction_explone));
      button.setTextColor(getResources().getColor(R.color.white));
      clearFilters();
    }
    // Remembered so the next tap can tell a repeat of this city from a switch to another one.
    FM_Map.viewModel.filterButton = button;
    return k;
  }


  @Override
  public void onClick(View v) {
    // For every city case, toggleCity clears all flags before it returns true, so after a city tap
    // at most that city's flag is set.
    switch (v.getId()) {

      // setProgress(30) fires onProgressChanged only if the progress actually changes, giving
      // washDistance 30 * 50 = 1500. Checking the box also disables the seek bar through its
      // listener. City flags clear only when a button was selected.
      case R.id.reset_tv:
        // Setting anyWashDistance directly as well as through setChecked covers the case where the
        // box is already checked and its listener does not fire.
        FM_Map.viewModel.anyWashDistance = true;
        binding.distanceSeekBar.setProgress(30);
        binding.distanceSeekBar.setEnabled(false);
        binding.distanceSeekBar.setAlpha(0.5f);
        binding.distanceText.setAlpha(0.5f);
        binding.distanceTitleText.setAlpha(0.5f);
        binding.distanceCheckBox.setChecked(true);
        // Unlocks the checkbox even when a selected city had locked it.
        binding.distanceCheckBox.setEnabled(true);
        binding.distanceCheckBox.setAlpha(1);
        FM_Map.viewModel.washDistanceBoxEnabled = true;
        if (FM_Map.viewModel.filterButton != null) {
          FM_Map.viewModel.filterButton.setBackground(
              getResources().getDrawable(R.drawable.bg_white_corner_box));
          FM_Map.viewModel.filterButton.setTextColor(getResources().getColor(R.color.black));
          clearFilters();
          FM_Map.viewModel.filterButton = null;
        }
        break;
      case R.id.cancel_btn:
        // Cancel does not undo anything: flags, distance and checkbox state were already written
        // to the view model as the user tapped.
        dismiss();
        break;

      case R.id.confirm_btn:
        if (confirmListener != null) {
          // The map fragment is reached through the listener's parent, so confirmListener must be
          // a WashFilterListener.
          WashFilterListener listener = (WashFilterListener) confirmListener;
          // The map is emptied before filtering: the station list is hidden, the selected marker
          // dropped, cluster items and both marker lists cleared, and the camera moved with
          // moveCameraToCity.
          listener.parent.fragment.binding.stationList.setVisibility(View.INVISIBLE);
          FM_Map.viewModel.selectedMarker = null;
          listener.parent.fragment.clusterManager.clearItems();
          FM_Map.viewModel.markers.clear();
          FM_Map.viewModel.clusterItems.clear();
          listener.parent.fragment.moveCameraToCity();
          ParkingMapViewModel viewModel = FM_Map.viewModel;
          // Keep stations inside the chosen radius, then narrow them down to the selected city.
          ArrayList matched = new ArrayList<>();
          for (int i = 0; i < viewModel.carWashes.size(); i++) {
            WashStation station = viewModel.carWashes.get(i);
            // A station passes the distance test when there is no location, the radius is 0 or
            // less, any distance is on, or the truncated distance is strictly below washDistance;
            // for example 1499.9 becomes 1499 and passes a 1500 limit, while exactly 1500 does
            // not.
            if (viewModel.locationLiveData.getValue() == null || viewModel.washDistance <= 0
                || viewModel.anyWashDistance
                || (int) Utility.GetDistance(viewModel.locationLiveData.getValue().getLatitude(),
                viewModel.locationLiveData.getValue().getLongitude(), station.latitude, station.longitude)
                < viewModel.washDistance) {
              // With no city flag set, every station in range is kept; otherwise cityFilterApplied
              // is raised and each flag compares station.city to a fixed string, so a station is
              // kept only if its city string matches the one tied to a set flag.
              if (!viewModel.keelung && !viewModel.taipei && !viewModel.newTaipei
                  && !viewModel.taoyuan && !viewModel.hsinchu && !viewModel.hsinchuCountry
                  && !viewModel.miaoli && !viewModel.taichung
                  && !viewModel.changhua && !viewModel.nantou
                  && !viewModel.yunlin && !viewModel.chiayi && !viewModel.chiayiCountry
                  && !viewModel.tainan && !viewModel.kaohsiung
                  && !viewModel.pingtung) {
                matched.add(station);
              } else {
                viewModel.cityFilterApplied = true;
                String city = station.city;
                if (city.equals("\u57fa\u9686\u5e02") && viewModel.keelung) {
                  matched.add(station);
                }
                if (city.equals("\u53f0\u5317\u5e02") && viewModel.taipei) {
                  matched.add(station);
                }
                if (city.equals("\u65b0\u5317\u5e02") && viewModel.newTaipei) {
                  matched.add(station);
                }
                if (city.equals("\u6843\u5712\u5e02") && viewModel.taoyuan) {
                  matched.add(station);
                }
                if (city.equals("\u65b0\u7af9\u5e02") && viewModel.hsinchu) {
                  matched.add(station);
                }
                if (city.equals("\u65b0\u7af9\u7e23") && viewModel.hsinchuCountry) {
                  matched.add(station);
                }
                if (city.equals("\u82d7\u6817\u7e23") && viewModel.miaoli) {
                  matched.add(station);
                }
                if (city.equals("\u53f0\u4e2d\u5e02") && viewModel.taichung) {
                  matched.add(station);
                }
                if (city.equals("\u5f70\u5316\u7e23") && viewModel.changhua) {
                  matched.add(station);
                }
                if (city.equals("\u5357\u6295\u7e23") && viewModel.nantou) {
                  matched.add(station);
                }
                if (city.equals("\u96f2\u6797\u7e23") && viewModel.yunlin) {
                  matched.add(station);
                }
                if (city.equals("\u5609\u7fa9\u5e02") && viewModel.chiayi) {
                  matched.add(station);
                }
                if (city.equals("\u5609\u7fa9\u7e23") && viewModel.chiayiCountry) {
                  matched.add(station);
                }
                if (city.equals("\u53f0\u5357\u5e02") && viewModel.tainan) {
                  matched.add(station);
                }
                if (city.equals("\u9ad8\u96c4\u5e02") && viewModel.kaohsiung) {
                  matched.add(station);
                }
                if (city.equals("\u5c4f\u6771\u7e23") && viewModel.pingtung) {
                  matched.add(station);
                }
              }
            }
          }
          ArrayList result = new ArrayList<>();
          result.addAll(matched);
          // Attractions are appended after the filtered stations with no distance or city check.
          result.addAll(viewModel.attractionsLiveData.getValue());
          viewModel.displayedSpotsLiveData.setValue(result);
          // cityFilterApplied is cleared after posting so the next confirm starts from false.
          if (viewModel.cityFilterApplied) {
            viewModel.displayedSpotsLiveData.setValue(result);
            viewModel.cityFilterApplied = false;
          }
        }
        dismiss();
        break;
      case R.id.keelung_btn:
        FM_Map.viewModel.keelung = toggleCity(binding.keelungButton);
        break;
      case R.id.taipei_btn:
        FM_Map.viewModel.taipei = toggleCity(binding.taipeiButton);
        break;
      case R.id.new_taipei_btn:
        FM_Map.viewModel.newTaipei = toggleCity(binding.newTaipeiButton);
        break;
      case R.id.taoyuan_btn:
        FM_Map.viewModel.taoyuan = toggleCity(binding.taoyuanButton);
        break;
      case R.id.hsinchu_btn:
        FM_Map.viewModel.hsinchu = toggleCity(binding.hsinchuButton);
        break;
      case R.id.hsinchu_country_btn:
        FM_Map.viewModel.hsinchuCountry = toggleCity(binding.hsinchuCountryButton);
        break;
      case R.id.miaoli_btn:
        FM_Map.viewModel.miaoli = toggleCity(binding.miaoliButton);
        break;
      case R.id.taichung_btn:
        FM_Map.viewModel.taichung = toggleCity(binding.taichungButton);
        break;
      case R.id.changhua_btn:
        FM_Map.viewModel.changhua = toggleCity(binding.changhuaButton);
        break;
      case R.id.nantou_btn:
        FM_Map.viewModel.nantou = toggleCity(binding.nantouButton);
        break;
      case R.id.yunlin_btn:
        FM_Map.viewModel.yunlin = toggleCity(binding.yunlinButton);
        break;
      case R.id.chiayi_btn:
        FM_Map.viewModel.chiayi = toggleCity(binding.chiayiButton);
        break;
      case R.id.chiayi_country_btn:
        FM_Map.viewModel.chiayiCountry = toggleCity(binding.chiayiCountryButton);
        break;
      case R.id.tainan_btn:
        FM_Map.viewModel.tainan = toggleCity(binding.tainanButton);
        break;
      case R.id.kaohsiung_btn:
        FM_Map.viewModel.kaohsiung = toggleCity(binding.kaohsiungButton);
        break;
      case R.id.pingtung_btn:
        FM_Map.viewModel.pingtung = toggleCity(binding.pingtungButton);
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // A new binding is inflated on every onCreateView, so every view state below is rebuilt from
    // the view model.
    binding = DataBindingUtil.inflate(inflater, R.layout.dialog_selfwashingstation_filter,
        container, false);
    // Checked means any distance. The radius seek bar is disabled and dimmed, and confirm skips
    // the distance check.
    binding.distanceCheckBox.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // anyWashDistance follows every change of the box, including those made in code by
            // reset, toggleCity and the restore below.
            FM_Map.viewModel.anyWashDistance = isChecked;
            if (isChecked) {
              binding.distanceSeekBar.setEnabled(false);
              binding.distanceSeekBar.setAlpha(0.5f);
              binding.distanceText.setAlpha(0.5f);
              binding.distanceTitleText.setAlpha(0.5f);
            } else {
              binding.distanceSeekBar.setEnabled(true);
              binding.distanceSeekBar.setAlpha(1);
              binding.distanceText.setAlpha(1);
              binding.distanceTitleText.setAlpha(1);
            }
          }
        });
    binding.distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress maps to the radius in steps of 50: progress 30 gives 1500 and shows "1500m".
        FM_Map.viewModel.washDistance = progress * 50;
        binding.distanceText.setText(String.format("%sm", FM_Map.viewModel.washDistance));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    // Each city, confirm, reset and cancel view sends its clicks to onClick, which dispatches on
    // the view id.
    binding.keelungButton.setOnClickListener(this);
    binding.taipeiButton.setOnClickListener(this);
    binding.newTaipeiButton.setOnClickListener(this);
    binding.taoyuanButton.setOnClickListener(this);
    binding.hsinchuButton.setOnClickListener(this);
    binding.hsinchuCountryButton.setOnClickListener(this);
    binding.miaoliButton.setOnClickListener(this);
    binding.taichungButton.setOnClickListener(this);
    binding.changhuaButton.setOnClickListener(this);
    binding.nantouButton.setOnClickListener(this);
    binding.yunlinButton.setOnClickListener(this);
    binding.chiayiButton.setOnClickListener(this);
    binding.chiayiCountryButton.setOnClickListener(this);
    binding.tainanButton.setOnClickListener(this);
    binding.kaohsiungButton.setOnClickListener(this);
    binding.pingtungButton.setOnClickListener(this);

    binding.confirmButton.setOnClickListener(this);
    binding.resetText.setOnClickListener(this);
    binding.cancelButton.setOnClickListener(this);

    // Redraws each city button from its flag, since the freshly inflated buttons start in the
    // layout's default look.
    styleButton(binding.keelungButton, FM_Map.viewModel.keelung);
    styleButton(binding.taipeiButton, FM_Map.viewModel.taipei);
    styleButton(binding.newTaipeiButton, FM_Map.viewModel.newTaipei);
    styleButton(binding.taoyuanButton, FM_Map.viewModel.taoyuan);
    styleButton(binding.hsinchuButton, FM_Map.viewModel.hsinchu);
    styleButton(binding.hsinchuCountryButton, FM_Map.viewModel.hsinchuCountry);
    styleButton(binding.miaoliButton, FM_Map.viewModel.miaoli);
    styleButton(binding.taichungButton, FM_Map.viewModel.taichung);
    styleButton(binding.changhuaButton, FM_Map.viewModel.changhua);
    styleButton(binding.nantouButton, FM_Map.viewModel.nantou);
    styleButton(binding.yunlinButton, FM_Map.viewModel.yunlin);
    styleButton(binding.chiayiButton, FM_Map.viewModel.chiayi);
    styleButton(binding.chiayiCountryButton, FM_Map.viewModel.chiayiCountry);
    styleButton(binding.tainanButton, FM_Map.viewModel.tainan);
    styleButton(binding.kaohsiungButton, FM_Map.viewModel.kaohsiung);
    styleButton(binding.pingtungButton, FM_Map.viewModel.pingtung);

    // Points filterButton at this binding's button for whichever flag is set; if several were set,
    // the last check wins.
    if (FM_Map.viewModel.keelung) {
      FM_Map.viewModel.filterButton = binding.keelungButton;
    }
    if (FM_Map.viewModel.taipei) {
      FM_Map.viewModel.filterButton = binding.taipeiButton;
    }
    if (FM_Map.viewModel.newTaipei) {
      FM_Map.viewModel.filterButton = binding.newTaipeiButton;
    }
    if (FM_Map.viewModel.taoyuan) {
      FM_Map.viewModel.filterButton = binding.taoyuanButton;
    }
    if (FM_Map.viewModel.hsinchu) {
      FM_Map.viewModel.filterButton = binding.hsinchuButton;
    }
    if (FM_Map.viewModel.hsinchuCountry) {
      FM_Map.viewModel.filterButton = binding.hsinchuCountryButton;
    }
    if (FM_Map.viewModel.miaoli) {
      FM_Map.viewModel.filterButton = binding.miaoliButton;
    }
    if (FM_Map.viewModel.taichung) {
      FM_Map.viewModel.filterButton = binding.taichungButton;
    }
    if (FM_Map.viewModel.changhua) {
      FM_Map.viewModel.filterButton = binding.changhuaButton;
    }
    if (FM_Map.viewModel.nantou) {
      FM_Map.viewModel.filterButton = binding.nantouButton;
    }
    if (FM_Map.viewModel.yunlin) {
      FM_Map.viewModel.filterButton = binding.yunlinButton;
    }
    if (FM_Map.viewModel.chiayi) {
      FM_Map.viewModel.filterButton = binding.chiayiButton;
    }
    if (FM_Map.viewModel.chiayiCountry) {
      FM_Map.viewModel.filterButton = binding.chiayiCountryButton;
    }
    if (FM_Map.viewModel.tainan) {
      FM_Map.viewModel.filterButton = binding.tainanButton;
    }
    if (FM_Map.viewModel.kaohsiung) {
      FM_Map.viewModel.filterButton = binding.kaohsiungButton;
    }
    if (FM_Map.viewModel.pingtung) {
      FM_Map.viewModel.filterButton = binding.pingtungButton;
    }
    if (FM_Map.viewModel.anyWashDistance) {
      // The listeners are already attached, so this setChecked and the setProgress below fire
      // them. setProgress(washDistance / 50) rounds down: 1520 restores progress 30 and rewrites
      // washDistance to 1500 when the progress changes.
      binding.distanceCheckBox.setChecked(true);
      binding.distanceSeekBar.setEnabled(false);
      binding.distanceSeekBar.setAlpha(0.5f);
      binding.distanceText.setAlpha(0.5f);
      binding.distanceTitleText.setAlpha(0.5f);
    }
    // The label is set from the stored washDistance before setProgress, which may rewrite both
    // through onProgressChanged.
    binding.distanceText.setText(String.format("%sm", FM_Map.viewModel.washDistance));
    binding.distanceSeekBar.setProgress(FM_Map.viewModel.washDistance / 50);
    // washDistanceBoxEnabled is false while a city is selected, and the distance checkbox stays locked.
    if (FM_Map.viewModel.washDistanceBoxEnabled) {
      binding.distanceCheckBox.setEnabled(true);
      binding.distanceCheckBox.setAlpha(1);
    } else {
      binding.distanceCheckBox.setEnabled(false);
      binding.distanceCheckBox.setAlpha(0.5f);
    }
    return binding.getRoot();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The window size is applied in onStart, after the dialog's window exists; width and height
    // come from the default display's metrics.
    Dialog dialog = getDialog();
    if (dialog != null) {
      DisplayMetrics dm = new DisplayMetrics();
      getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
      int width = dm.widthPixels;
      int height = dm.heightPixels;
      Window window = dialog.getWindow();
      if (window != null) {

        // Integer division runs before the multiply: a 1080-pixel width gives 1080 / 100 = 10,
        // then 10 * 95 = 950 rather than 1026, and a 2340-pixel height gives 23 * 95 = 2185.
        window.setLayout((width / 100) * 95, (height / 100) * 95);
      }
    }
  }
}
