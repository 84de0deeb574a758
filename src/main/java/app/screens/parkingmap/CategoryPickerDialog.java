/*
 * Dialog with a wheel picker that lets the user choose one of four map categories and, on confirm,
 * rebuilds what the parking map shows. The picker callback records the highlighted row in
 * selectedIndex. The confirm button reads that index and writes it into the hosting FM_Map
 * fragment and the shared view model. It then clears markers, cluster items and the map, and posts
 * the chosen category's spots plus the current attractions to displayedSpotsLiveData. Cancel only
 * dismisses.
 */
package app.screens.parkingmap;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.etc.sync.EventLogger;

import com.lorrinor.ezetc.fragments.parkingMap.PickerSelectionListener;
import com.zyyoona7.picker.listener.OnOptionsSelectedListener;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.fragments.parkingMap.FM_Map;
import com.zyyoona7.picker.OptionsPickerView;

import java.util.ArrayList;

public class CategoryPickerDialog extends Dialog {

    public OptionsPickerView<String> picker;
    public TextView confirmButton;
    public TextView cancelButton;
    /**
     * Decides only the initially highlighted row: 1 highlights row 1, and any other value
     * highlights row 0.
     */
    public int pickerMode = 0;
    /**
     * Row chosen in the picker, always 0 to 3. It stays 0 until the picker callback reports a row.
     */
    public int selectedIndex = 0;

    /**
     * Must be set before confirm for the choice to take effect. With null, confirm just dismisses.
     */
    public CategoryListener listener = null;

    public CategoryPickerDialog(Context context, int mode) {
        super(context);
        pickerMode = mode;
    }

    /**
     * Declares no methods. The confirm handler casts it to
     * PickerSelectionListener, so any other implementation throws
     * ClassCastException.
     */
    public interface CategoryListener {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Android requires requestFeature before any content is added, so this call must stay
        // ahead of setContentView.
        if (null != window) window.requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_picker);
        confirmButton = findViewById(R.id.dialog_picker_confirm_tv);
        cancelButton = findViewById(R.id.dialog_picker_cancel_tv);
        cancelButton.setTextColor(getContext().getResources().getColor(R.color.brightBlue));
        confirmButton.setTextColor(getContext().getResources().getColor(R.color.brightBlue));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (null != listener) {
                    int index = selectedIndex;
                    PickerSelectionListener selection =
                            (PickerSelectionListener) listener;
                    FM_Map fragment = selection.parent.fragment;
                    fragment.count = index;
                    ArrayList<ParkingSpot> list = new ArrayList<>();
                    ParkingMapViewModel viewModel = FM_Map.viewModel;
                    // The view model constructor creates both lists empty, so this check only
                    // skips the update if one of them was later replaced with null.
                    if (viewModel.gasStations != null && viewModel.parkingLots != null) {
                        viewModel.categoryFilter = index;
                        // reset the map and show the spots of the picked category
                        switch (index) {
                            // Every case does the same reset with a different source list: 0
                            // parking lots, 1 gas stations, 2 chargers, 3 car washes. The map
                            // label and the logged event carry the category name. An index outside
                            // 0 to 3 still updates count and categoryFilter but leaves the map as
                            // it was.
                            case 0:
                                EventLogger.getInstance(fragment.mContext).logTypeEvent("ez_app_explore_catogory", "2_停車場");
                                list.clear();
                                fragment.binding.mapText.setText("停車場");
                                FM_Map.viewModel.selectedMarker = null;
                                FM_Map.viewModel.markers.clear();
                                fragment.clusterManager.clearItems();
                                // The marker list, the cluster items and the map drawing are all
                                // cleared before the new list is posted, so observers redraw onto
                                // an empty map.
                                fragment.mMap.clear();
                                FM_Map.viewModel.displayedSpots.clear();
                                list.addAll(FM_Map.viewModel.parkingLots);
                                // addAll needs a list here, and attractionsLiveData holds one only
                                // after AttractionsLoader has posted it.
                                list.addAll(FM_Map.viewModel.attractionsLiveData.getValue());
                                // A fresh list is posted each time, so observers get a new
                                // reference even when the content matches the previous category.
                                FM_Map.viewModel.displayedSpotsLiveData.setValue(list);
                                break;
                            case 1:
                                EventLogger.getInstance(fragment.mContext).logTypeEvent("ez_app_explore_catogory", "2_加油站");
                                list.clear();
                                fragment.binding.mapText.setText("加油站");
                                FM_Map.viewModel.selectedMarker = null;
                                FM_Map.viewModel.markers.clear();
                                fragment.clusterManager.clearItems();
                                fragment.mMap.clear();
                                FM_Map.viewModel.displayedSpots.clear();
                                list.addAll(FM_Map.viewModel.gasStations);
                                list.addAll(FM_Map.viewModel.attractionsLiveData.getValue());
                                FM_Map.viewModel.displayedSpotsLiveData.setValue(list);
                                break;
                            case 2:
                                EventLogger.getInstance(fragment.mContext).logTypeEvent("ez_app_explore_catogory", "2_充電站");
                                list.clear();
                                fragment.binding.mapText.setText("充電站");
                                FM_Map.viewModel.selectedMarker = null;
                                FM_Map.viewModel.markers.clear();
                                fragment.clusterManager.clearItems();
                                fragment.mMap.clear();
                                FM_Map.viewModel.displayedSpots.clear();
                                list.addAll(FM_Map.viewModel.chargers);
                                list.addAll(FM_Map.viewModel.attractionsLiveData.getValue());
                                FM_Map.viewModel.displayedSpotsLiveData.setValue(list);
                                break;
                            case 3:
                                EventLogger.getInstance(fragment.mContext).logTypeEvent("ez_app_explore_catogory", "2_自助洗車");
                                list.clear();
                                fragment.binding.mapText.setText("自助洗車");
                                FM_Map.viewModel.selectedMarker = null;
                                FM_Map.viewModel.markers.clear();
                                fragment.clusterManager.clearItems();
                                fragment.mMap.clear();
                                FM_Map.viewModel.displayedSpots.clear();
                                list.addAll(FM_Map.viewModel.carWashes);
                                list.addAll(FM_Map.viewModel.attractionsLiveData.getValue());
                                FM_Map.viewModel.displayedSpotsLiveData.setValue(list);
                                break;
                        }
                    }
                }
                // Runs whether or not a listener was set.
                dismiss();
            }
        });

        picker = findViewById(R.id.dialog_picker_view);

        // Rows come from the parkingMap_list string array. Rows past index 3 can be shown, but the
        // selection callback ignores them.
        String[] data = getContext().getResources().getStringArray(R.array.parkingMap_list);
        ArrayList<String> list = new ArrayList<>();
        for (String datum : data) list.add(datum);
        picker.setData(list);

        picker.setTextSize(24f, true);
        picker.setOnOptionsSelectedListener(new OnOptionsSelectedListener<String>() {
            @Override public void onOptionsSelected(int options1, String opt1, int options2, String opt2, int options3, String opt3) {
                if (options1 == 0 || options1 == 1 || options1 == 2 || options1 == 3) {
                    CategoryPickerDialog.this.selectedIndex = options1;
                }
            }
        });
        picker.setOpt1SelectedPosition(pickerMode == 1 ? 1 : 0);
    }

}
