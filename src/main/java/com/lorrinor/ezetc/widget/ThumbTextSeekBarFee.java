/*
 * Inherits all drawing and both text setters from ThumbTextSeekBarMile and declares only the
 * inflation constructor.
 */
package com.lorrinor.ezetc.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The fee bar of the overall statistics: the same thumb-text seek bar as the mileage bar.
 */
public class ThumbTextSeekBarFee extends ThumbTextSeekBarMile {
    public ThumbTextSeekBarFee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
