/*
 * Adds no behaviour of its own; the attribute constructor lets layouts inflate it as an
 * AppCompatTextView.
 */
package com.lorrinor.ezetc.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The small count badge on a car row.
 */
public class BadgeTextView extends AppCompatTextView {
    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
