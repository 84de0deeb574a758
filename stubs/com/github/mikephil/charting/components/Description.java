/* Stand-in for MPAndroidChart (not served; a renderer): a plain chart that keeps what the code sets. */
package com.github.mikephil.charting.components;

public class Description {
}
