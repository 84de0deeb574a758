/*
 * A full-screen picker in which the user chooses an area tab and then a spot within it. onCreate
 * takes the area list from AttractionData.current and the starting tab and spot from the "TAB" and
 * "SPOT" arguments, onViewCreated builds one coloured button per area, and showSpots loads the
 * chosen area's names into the wheel picker. The selected tab, spot, tab name and option are
 * shared by the tab listener, the picker callback and the finish button. Finish logs an event,
 * hands the tab name, the spot name and a featured-tab flag to the listener, and dismisses. Cancel
 * only dismisses, and onSearchCanceled is not called here.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import app.etc.sync.EventLogger;
import app.data.AttractionData;
import app.data.AttractionData.Attraction;
import app.ui.AttractionFragment;

import com.lorrinor.ezetc.R;
import com.zyyoona7.picker.OptionsPickerView;
import com.zyyoona7.picker.listener.OnOptionsSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class AttractionSearchDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Told the chosen area and spot at finish, or that the search was cancelled.
     */
    public interface SearchCallback {
        void onSearchConfirmed(String area, String areaName, boolean compactMode);

        void onSearchCanceled();
    }

    public LinearLayout tabLayout;
    public OptionsPickerView<String> pickerView;

    /**
     * Set by the caller after construction; when it is null, finish just closes the dialog.
     */
    public SearchCallback listener;

    public List<AttractionData.Area> tabs = new ArrayList<>();
    public List<Button> tabButtons = new ArrayList<>();

    public String selectedOption = null;
    public String selectedTabName = null;

    /**
     * Indexes into tabs and into the current tab's areaNames; they drive which button is
     * highlighted and where the picker starts.
     */
    public int selectedTab = 0;
    public int selectedSpot = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tabs refers to the shared AttractionData.current.areas list itself.
        tabs = AttractionData.current.areas;

        Bundle bundle = getArguments();
        selectedTab = bundle.getInt("TAB", 0);
        selectedSpot = bundle.getInt("SPOT", 0);
        // A passed -1 is treated like a missing value and becomes the first tab or spot.
        if (selectedTab == -1) selectedTab = 0;
        if (selectedSpot == -1) selectedSpot = 0;

        // These first-area defaults cover an empty spot list; onViewCreated and showSpots then
        // replace them with the chosen tab and its first spot.
        if (tabs.size() != 0) {
            selectedTabName = tabs.get(0).name;
            if (tabs.get(0).areaNames.size() != 0) {
                selectedOption = tabs.get(0).areaNames.get(0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Both sides are set to MATCH_PARENT and the window background is transparent, so the
        // layout fills the screen with its own background.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.dialog_attsearch, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.attsearch_finish).setOnClickListener(this);
        view.findViewById(R.id.attsearch_cancel).setOnClickListener(this);
        tabLayout = (LinearLayout) view.findViewById(R.id.attsearch_tab_ll);
        pickerView = (OptionsPickerView<String>) view.findViewById(R.id.attsearch_pick_view);

        tabLayout.removeAllViews();
        if (tabs.size() != 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int disWidth = metrics.widthPixels;

            int tabs_size = tabs.size();
            // The 10 pixels taken off each button match the 5-pixel margins on both sides, so the
            // tabs fill the screen: 1080 px wide and 3 tabs gives 350 + 10 per tab, times 3, which
            // is 1080. Past four tabs the width stops shrinking at about 4.7 tabs per screen: 1080
            // / 4.7 - 10 is about 219.
            int btn_width = (disWidth / tabs_size) - 10;
            if (tabs_size > 4)
                btn_width = (int) (disWidth / 4.7 - 10);

            // A single LayoutParams object is shared by every tab button.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(btn_width, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(5, 5, 5, 5);

            for (int s = 0; s < tabs_size; s++) {
                Button b = new Button(getContext());
                // The index stored as the tag is what tabClickListener reads back to know which
                // area was tapped.
                b.setId(s);
                b.setTag(s);
                b.setText(tabs.get(s).name);
                if (s == selectedTab) {
                    selectedTab = s;
                    selectedTabName = tabs.get(s).name;
                    b.setTextColor(Color.WHITE);
                    b.setBackgroundColor(getResources().getColor(R.color.azure));
                } else {
                    b.setTextColor(Color.BLACK);
                    b.setBackgroundColor(Color.WHITE);
                }
                b.setTextSize(16);

                b.setLayoutParams(layoutParams);
                b.setOnClickListener(tabClickListener);

                tabLayout.addView(b);
                tabButtons.add(b);
            }
        }
        // Runs even with no tabs; showSpots then returns at once.
        showSpots(selectedTab);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attsearch_finish:
                if (listener != null) {
                    // The event is logged with the chosen spot name before the listener is told.
                    EventLogger.getInstance(getContext()).logTypeEvent("ez_app_liveattraction_choose", selectedOption);
                    // the featured tab is shown in its own list mode
                    listener.onSearchConfirmed(selectedTabName, selectedOption, "精選".equals(selectedTabName));
                }
                dismiss();
                break;
            case R.id.attsearch_cancel:
                dismiss();
                break;
        }
    }

    public final void showSpots(int tabIndex) {
        if (tabs.size() == 0) return;
        List<String> spots = new ArrayList<>();
        spots = tabs.get(tabIndex).areaNames;
        // Resetting to the first name means finishing without touching the wheel returns the first
        // spot of the tab.
        if (spots.size() != 0)
            selectedOption = spots.get(0);
        pickerView.setData(spots);
        pickerView.setTextSize(24, true);

        pickerView.setOnOptionsSelectedListener(new OnOptionsSelectedListener<String>() {
            @Override
            public void onOptionsSelected(int option1, String channel1, int option2, String channel2, int option3, String channel3) {
                // The picker has a single column, so only the first option's index and text
                // matter.
                selectedSpot = option1;
                selectedOption = channel1;
            }
        });
        // The picker starts at selectedSpot, which comes from the arguments at first and is reset
        // to 0 whenever a tab is tapped.
        pickerView.setOpt1SelectedPosition(selectedSpot);
    }

    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            // Each new tab starts at its first spot, since the old position may not exist in
            // another area's list.
            selectedSpot = 0;
            // Every button is recoloured, so exactly the tapped tab ends up highlighted.
            for (Button b : tabButtons) {
                if ((int) b.getTag() == index) {
                    selectedTab = index;
                    selectedTabName = b.getText().toString();
                    b.setBackgroundColor(getResources().getColor(R.color.azure));
                    b.setTextColor(Color.WHITE);
                } else {
                    b.setBackgroundColor(Color.WHITE);
                    b.setTextColor(Color.BLACK);
                }
            }
            showSpots(index);
        }
    };
}
