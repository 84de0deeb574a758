/*
 * Shows two linked picker wheels, cities and then the areas of the chosen city, both taken from
 * RegionList.instance. Choosing a city fills province and provinceCode from the city entry,
 * rebuilds the area wheel and the areas list from the areas whose cityId matches, and clears city
 * and cityCode. Choosing an area then fills city and cityCode. The caller reads these four fields
 * when clickListener reports the confirm button.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.data.RegionList;

import com.lorrinor.ezetc.R;
import com.zyyoona7.picker.OptionsPickerView;
import com.zyyoona7.picker.listener.OnOptionsSelectedListener;

import java.util.ArrayList;

/**
 * Picks a city and one of its areas from RegionList. The choice is kept in province and city
 * (the names) and provinceCode and cityCode (the ids); clickListener gets both buttons.
 */
public class CityPickerDialog extends Dialog {
    /**
     * Read once in onCreate, so it must be set before the dialog is first shown; confirm and
     * cancel both go to it and are told apart by view id.
     */
    public View.OnClickListener clickListener;
    public OptionsPickerView<String> cityPicker;
    public OptionsPickerView<String> areaPicker;
    /**
     * province and provinceCode take the chosen city entry's name and id, while city and cityCode
     * take the chosen area's; all four start empty.
     */
    public String province = "";
    public String provinceCode = "";
    public String city = "";
    public String cityCode = "";
    /**
     * Holds exactly the entries passed to the area wheel, in the same order, so a wheel position
     * indexes straight into this list.
     */
    public ArrayList<RegionList.AreaEntry> areas = new ArrayList<>();

    public CityPickerDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_city_picker);
        findViewById(R.id.dialog_city_picker_confirm_tv).setOnClickListener(clickListener);
        findViewById(R.id.dialog_city_picker_cancel_tv).setOnClickListener(clickListener);

        areaPicker = (OptionsPickerView<String>) findViewById(R.id.dialog_city_picker_area_pv);
        areaPicker.setOnOptionsSelectedListener(new OnOptionsSelectedListener<String>() {
            @Override
            public void onOptionsSelected(int position, String name, int p2, String d2, int p3, String d3) {
                city = name;
                // position is valid here because areas was filled in step with the names given to
                // the wheel.
                cityCode = areas.get(position).areaId;
            }
        });
        cityPicker = (OptionsPickerView<String>) findViewById(R.id.dialog_city_picker_city_pv);
        ArrayList<String> names = new ArrayList<>();
        for (RegionList.CityEntry entry : RegionList.instance.cities) {
            names.add(entry.name);
        }
        cityPicker.setData(names);
        cityPicker.setOnOptionsSelectedListener(new OnOptionsSelectedListener<String>() {
            @Override
            public void onOptionsSelected(int position, String name, int p2, String d2, int p3, String d3) {
                RegionList.CityEntry entry = RegionList.instance.cities.get(position);
                province = entry.name;
                provinceCode = entry.id;
                // the areas of the chosen city, its first one chosen
                areas.clear();
                ArrayList<String> areaNames = new ArrayList<>();
                // Every area is scanned and kept when its cityId equals the city's id; a city with
                // no match leaves both the list and the wheel empty.
                for (RegionList.AreaEntry area : RegionList.instance.areas) {
                    if (area.cityId.equals(entry.id)) {
                        areas.add(area);
                        areaNames.add(area.name);
                    }
                }
                areaPicker.setData(areaNames);
                // Cleared before the new area is picked, so an area of the previous city never
                // stays paired with the new province.
                city = "";
                cityCode = "";
                areaPicker.setOpt1SelectedPosition(0);
            }
        });
        // Starts the city wheel at its first entry; until a wheel reports a selection, all four
        // fields keep their empty defaults.
        cityPicker.setOpt1SelectedPosition(0);
    }
}
