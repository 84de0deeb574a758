/*
 * Stand-in for the zyyoona7 wheel pickers (not served): a one-level options picker; choosing an
 * option tells the listener.
 */
package com.zyyoona7.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zyyoona7.picker.listener.OnOptionsSelectedListener;
import com.zyyoona7.wheel.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends LinearLayout {
    private final WheelView<T> optionsWv1;
    private OnOptionsSelectedListener<T> listener;

    public OptionsPickerView(Context context) {
        this(context, null);
    }

    public OptionsPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        optionsWv1 = new WheelView<>(context);
        addView(optionsWv1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public WheelView<T> getOptionsWv1() {
        return optionsWv1;
    }

    public void setTextSize(float textSize, boolean isSp) {
        optionsWv1.setTextSize(textSize, isSp);
    }

    public void setData(List<T> data) {
        optionsWv1.setData(data);
    }

    public void setOnOptionsSelectedListener(OnOptionsSelectedListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Selects the option, as the user's turn of the wheel does, and tells the listener.
     */
    public void setOpt1SelectedPosition(int position) {
        optionsWv1.setSelectedItemPosition(position);
        if (listener != null && optionsWv1.getSelectedItemPosition() == position && position >= 0) {
            // Only the first wheel exists here, so the second and third are passed as position -1
            // and null data; the library's picker has three wheels and passes their selections.
            listener.onOptionsSelected(position, optionsWv1.getSelectedItemData(), -1, null, -1, null);
        }
    }

    public int getOpt1SelectedPosition() {
        return optionsWv1.getSelectedItemPosition();
    }

    public T getOpt1SelectedData() {
        return optionsWv1.getSelectedItemData();
    }
}
