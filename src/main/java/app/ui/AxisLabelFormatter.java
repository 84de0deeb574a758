package app.ui;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class AxisLabelFormatter implements IAxisValueFormatter {

    /** A screen's month labels, one per bar. */
    public final List<String> labels;

    public AxisLabelFormatter(List<String> labels) {
        this.labels = labels;
    }

    /**
     * The value is the bar's x index. It is truncated to int and must lie within the labels.
     */
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return labels.get((int) value);
    }
}
