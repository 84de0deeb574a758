/*
 * Switches between the fast-fare and the one-day-fare screens in one child container, using two
 * buttons as tabs. selectedTab lives on the fragment object, so a re-created view reopens the last
 * tab and marks its button selected.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lorrinor.ezetc.R;

/**
 * The toll calculator: the fast fare and the one-day fare share one container, the fast fare first.
 */
public class CalculatorFragment extends BaseFragment implements View.OnClickListener {
    public Button fastButton;
    public Button oneDayButton;
    public Fragment fastFragment;
    public Fragment oneDayFragment;
    public int selectedTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_calculator_tabs, container, false);
        setTitle(R.string.calculator);
        fastButton = v.findViewById(R.id.btn_fare_fast);
        fastButton.setOnClickListener(this);
        fastButton.setSelected(selectedTab == 0);
        oneDayButton = v.findViewById(R.id.btn_fare_one_day);
        oneDayButton.setOnClickListener(this);
        oneDayButton.setSelected(selectedTab == 1);
        // New child instances are made with each view, so a child's state is not carried over from
        // an earlier view.
        fastFragment = new FareFastFragment();
        oneDayFragment = new OneDayFareFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.calculator_container, selectedTab == 0 ? fastFragment : oneDayFragment).commit();
        return v;
    }

    @Override
    public void onClick(View v) {
        // Any click other than the fast button selects tab 1.
        int tab = v.getId() == R.id.btn_fare_fast ? 0 : 1;
        // Tapping the current tab again does nothing, so there is no needless replace.
        if (tab == selectedTab) {
            return;
        }
        fastButton.setSelected(tab == 0);
        oneDayButton.setSelected(tab == 1);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.calculator_container, tab == 0 ? fastFragment : oneDayFragment).commitAllowingStateLoss();
        selectedTab = tab;
    }
}
