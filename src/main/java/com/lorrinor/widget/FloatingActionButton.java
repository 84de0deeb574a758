/*
 * The one-argument constructor passes null attributes to the other, so buttons made in code and
 * from XML both get the oval gradient background that circle builds.
 */
package com.lorrinor.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

import app.main.widget.GradientShaderFactory;

/**
 * A round button of the floating action menu, filled top to bottom with a five-colour gradient.
 */
public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the superclass has applied the attributes, so it replaces any background that
        // the XML set.
        setBackground(circle(0xFF42A5F5, 0xFF2196F3, 0xFF1E88E5, 0xFF1976D2, 0xFF1565C0));
    }

    public final ShapeDrawable circle(int first, int second, int third, int fourth, int fifth) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        // The factory gets this view and the five colours in the order given, so the argument
        // order sets the gradient's order.
        circle.setShaderFactory(new GradientShaderFactory(this, first, second, third, fourth, fifth));
        return circle;
    }
}
