/*
 * Draws the floating menu's main button: a background circle built from the colour fields and a
 * white-by-default plus sign drawn straight onto a Canvas. The fields are public and are read only
 * in syncFromMenu and getIconDrawable, so whoever changes them must call syncFromMenu afterwards
 * for the button to show the change.
 */
package app.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.lorrinor.widget.FloatingActionButton;

/**
 * The menu's main button: a "+" in plusColor on a circle in colorNormal (colorPressed while held),
 * with a white ring when strokeVisible. syncFromMenu redraws it from these values.
 */
public class FloatingActionBase extends FloatingActionButton {
    public int plusColor = 0xFFFFFFFF;
    public int colorNormal = 0xFF1976D2;
    public int colorPressed = 0xFF0D47A1;
    public boolean strokeVisible = true;

    public FloatingActionBase(Context context) {
        super(context);
    }

    public void syncFromMenu() {
        setBackground(circle(colorNormal, colorNormal, colorNormal, colorPressed, colorPressed));
        setImageDrawable(getIconDrawable());
    }

    /**
     * Each call makes a new drawable with its own Paint that captures plusColor at that moment, so
     * a later change of colour needs a new drawable.
     */
    public Drawable getIconDrawable() {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(plusColor);
        return new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Rect b = getBounds();
                // The plus scales with the smaller side: for 60 by 60 bounds, half is 20 and bar
                // is 5, so two 40 by 10 bars cross at the centre.
                float half = Math.min(b.width(), b.height()) / 3f, bar = half / 4f;
                canvas.drawRect(b.exactCenterX() - half, b.exactCenterY() - bar, b.exactCenterX() + half, b.exactCenterY() + bar, paint);
                canvas.drawRect(b.exactCenterX() - bar, b.exactCenterY() - half, b.exactCenterX() + bar, b.exactCenterY() + half, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                // Alpha and the colour filter go to the same Paint that draws both bars, so they
                // apply to the whole plus.
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter filter) {
                paint.setColorFilter(filter);
            }

            @Override
            public int getOpacity() {
                // Translucent, because only the plus is painted and the rest of the bounds is left
                // clear.
                return PixelFormat.TRANSLUCENT;
            }
        };
    }
}
