package app.ui;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisLabelFormatter implements IAxisValueFormatter {

    public final BalanceDetailFragment fragment;

    public AxisLabelFormatter(BalanceDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The value is the bar's x index. It is truncated to int and must lie within monthLabels.
     */
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return fragment.monthLabels.get((int) value);
    }
}
