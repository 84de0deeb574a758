/*
 * Stand-in for the zyyoona7 wheel pickers (not served): one wheel, shown as the text of its
 * selected item.
 */
package com.zyyoona7.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the selected item's text is shown and nothing scrolls, so the user can't change the
 * selection by touch and no selection callback fires; the library's WheelView instead draws the
 * neighbouring items and lets the user scroll between them.
 */
public class WheelView<T> extends TextView {
    private List<T> data = new ArrayList<>();
    private int selectedPosition = -1;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setTextSize(float textSize, boolean isSp) {
        setTextSize(isSp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        setSelectedItemPosition(this.data.isEmpty() ? -1 : 0);
    }

    public List<T> getData() {
        return data;
    }

    /**
     * A position outside the data leaves the selection as it is.
     */
    public void setSelectedItemPosition(int position) {
        if (position < -1 || position >= data.size()) return;
        selectedPosition = position;
        setText(position < 0 ? "" : String.valueOf(data.get(position)));
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public T getSelectedItemData() {
        return selectedPosition < 0 ? null : data.get(selectedPosition);
    }
}
