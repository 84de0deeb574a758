/*
 * Hosts two tabs in a child container, a StatisticsFragment and an OverallStatisticsFragment for
 * the same car. The car id read in onCreate is passed to both in onCreateView, which shows the
 * first tab. onClick swaps the container's fragment and recolors the buttons only when the other
 * tab is pressed.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorrinor.ezetc.R;

import app.data.EtcDatabase;

public class StatisticTabsFragment extends BaseFragment implements View.OnClickListener {

    public FragmentManager fragmentManager;

    /**
     * Stays 0 when the fragment has no arguments; getInt also yields 0 when the bundle lacks the
     * CarId key.
     */
    public int carId = 0;

    public Button statisticButton;
    public Button overallButton;
    public Fragment statisticFragment;
    public Fragment overallFragment;

    /**
     * 0 means the statistics tab is showing and 1 the overall tab; onClick uses it to skip presses
     * on the tab already shown.
     */
    public int selectedTab = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if(arg!= null) {
            carId = arg.getInt("CarId");
        }
        new EtcDatabase(getContext());
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_statistic_tabs, container, false);
        statisticButton = (Button)v.findViewById(R.id.btn_statistic);
        statisticButton.setOnClickListener(this);
        overallButton = (Button)v.findViewById(R.id.btn_statistic_overall);
        overallButton.setOnClickListener(this);

        final int CarId = carId;
        selectedTab = 0;

        // Both child fragments are rebuilt on every view creation, each with its own bundle
        // carrying the car id.
        Fragment sf = new StatisticsFragment();
        Bundle statistic = new Bundle();
        statistic.putInt("CarId", CarId);
        sf.setArguments(statistic);
        statisticFragment = sf;

        Fragment os = new OverallStatisticsFragment();
        Bundle ostatistic = new Bundle();
        ostatistic.putInt("CarId", CarId);
        os.setArguments(ostatistic);
        overallFragment = os;

        // The first tab is committed with plain commit, unlike the tab switches, so it follows the
        // normal state-saving rule.
        if(fragmentManager!=null) {
            fragmentManager.beginTransaction().replace(R.id.statistic_container, statisticFragment).commit();
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_statistic:
                // The pressed tab gets a white background with black text and the other a light
                // gray background with brownish grey text. commitAllowingStateLoss lets the swap
                // go through even after the state has been saved.
                if(selectedTab!=0) {
                    statisticButton.setBackgroundColor(this.getResources().getColor(R.color.white));
                    overallButton.setBackgroundColor(this.getResources().getColor(R.color.super_light_gray));
                    statisticButton.setTextColor(this.getResources().getColor(R.color.black));
                    overallButton.setTextColor(this.getResources().getColor(R.color.brownish_grey));
                    if(fragmentManager!=null) {
                        fragmentManager.beginTransaction().replace(R.id.statistic_container, statisticFragment, null).commitAllowingStateLoss();
                    }
                    selectedTab = 0;
                }
                break;
            case R.id.btn_statistic_overall:
                if(selectedTab!=1) {
                    statisticButton.setBackgroundColor(this.getResources().getColor(R.color.super_light_gray));
                    overallButton.setBackgroundColor(this.getResources().getColor(R.color.white));
                    statisticButton.setTextColor(this.getResources().getColor(R.color.brownish_grey));
                    overallButton.setTextColor(this.getResources().getColor(R.color.black));
                    if(fragmentManager!=null) {
                        fragmentManager.beginTransaction().replace(R.id.statistic_container, overallFragment, null).commitAllowingStateLoss();
                    }
                    selectedTab = 1;
                }
                break;
        }
    }

}
