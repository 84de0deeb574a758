/* Stand-in for MPAndroidChart (not served; a renderer): a plain chart that keeps what the code sets. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
