/*
 * Chart value formatter that gives an empty label for exactly zero and the StatisticsFragment
 * integer format otherwise, so zero values draw no number; it ignores the constructor argument.
 */
package app.ui;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BlankZeroFormatterTwo implements IValueFormatter {

    public BlankZeroFormatterTwo(StatisticsFragment owner) {}

    @Override
    public String getFormattedValue(float value, Entry entry, int index, ViewPortHandler viewPortHandler) {
        if(value == 0){
            return "";
        }
        else {
            return StatisticsFragment.integerFormat.format(value);
        }
    }
}
