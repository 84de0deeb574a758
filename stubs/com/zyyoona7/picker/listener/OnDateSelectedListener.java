/*
 * Stand-in for the zyyoona7 wheel pickers (not served).
 */
package com.zyyoona7.picker.listener;

import com.zyyoona7.picker.DatePickerView;

import java.util.Date;

public interface OnDateSelectedListener {
    void onDateSelected(DatePickerView datePickerView, int year, int month, int day, Date date);
}
