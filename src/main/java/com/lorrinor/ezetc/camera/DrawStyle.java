/*
 * Groups the drawables, text sizes, colour and margins used for drawing. The two getters switch
 * one shared interchange drawable between its normal and pressed states.
 */
package com.lorrinor.ezetc.camera;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class DrawStyle {
    // 繪圖資源
    public Drawable background = null;
    public Drawable interchange = null;
    public Drawable arrowUp = null;
    public Drawable arrowDown = null;
    public Drawable srcWaiting = null;
    public Drawable srcPlay = null;
    public Drawable srcFavorite = null;

    public int textSize = 0;
	public int smallTextSize = 0;
	public int textColor = Color.BLACK;
	public int drawMargin = 0;
    public int roadSpeedSize = 0;
    public int interchangeBlockSize = 0;


    // 交流道按下的狀態表
    private static int[] STATE_PRESSED = new int[] {
            android.R.attr.state_pressed,
            android.R.attr.state_enabled
    };


    public Drawable getNormalInterchangeDrawable() {
        // Both getters change and return the same drawable object, so whichever state was set last
        // applies to every holder of it.
        interchange.setState(null);
        return interchange;
    }

    public Drawable getPressedInterchangeDrawable() {
        // The pressed state also includes enabled, so selectors keyed on either state can match.
        interchange.setState(STATE_PRESSED);
        return interchange;
    }
}
