/*
 * Chart value formatter that leaves zero entries unlabelled and prints every other value with
 * StatisticsFragment's shared integer format; it does not keep the owner argument.
 */
package app.ui;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BlankZeroFormatterOne implements IValueFormatter {
    public BlankZeroFormatterOne(StatisticsFragment owner) {}

    @Override
    public String getFormattedValue(float value, Entry entry, int index, ViewPortHandler viewPortHandler) {
        if(value == 0){
            return "";
        }
        return StatisticsFragment.integerFormat.format(value);
    }
}
