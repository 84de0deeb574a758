/*
 * Callers set the two strings, and each setter calls invalidate so that onDraw paints them again
 * over the stock bar.
 */
package com.lorrinor.ezetc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that writes a value over its thumb and a percentage at its end.
 */
public class ThumbTextSeekBarMile extends SeekBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String thumbText = "";
    private String percentText = "";

    public ThumbTextSeekBarMile(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Twelve scaled pixels, so the text follows the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        // With centred alignment the thumb text is centred on the thumb, and the percent text is
        // centred on the right padding edge, so half of it extends into the padding.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setThumbText(String text) {
        thumbText = text;
        invalidate();
    }

    public void setPercentText(String text) {
        percentText = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The thumb's x is the progress fraction of the inner width: progress 30 of max 100 on a
        // 200-pixel track gives paddingLeft + 60. A max of 0 puts it at the left edge instead of
        // dividing by zero.
        float x = getPaddingLeft() + width * (getMax() == 0 ? 0 : (float) getProgress() / getMax());
        // Using the text size as the baseline puts the thumb text in a band at the top of the
        // view.
        canvas.drawText(thumbText, x, paint.getTextSize(), paint);
        // The baseline sits one descent above the bottom, so letters with descenders stay inside
        // the view.
        canvas.drawText(percentText, getWidth() - getPaddingRight(), getHeight() - paint.descent(), paint);
    }
}
