/*
 * Stand-in for the zyyoona7 wheel pickers (not served): a year, month and day picker kept within
 * its minimum and maximum dates; every change of the date tells the listener.
 */
package com.zyyoona7.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zyyoona7.picker.listener.OnDateSelectedListener;
import com.zyyoona7.wheel.WheelView;

import java.util.Calendar;
import java.util.Date;

public class DatePickerView extends LinearLayout {
    private final WheelView<Integer> yearWv;
    private final WheelView<Integer> monthWv;
    private final WheelView<Integer> dayWv;
    private final Calendar selected = Calendar.getInstance();
    private Date minDate;
    private Date maxDate;
    private OnDateSelectedListener listener;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        yearWv = new WheelView<>(context);
        monthWv = new WheelView<>(context);
        dayWv = new WheelView<>(context);
        for (WheelView<Integer> wheel : new WheelView[] {yearWv, monthWv, dayWv}) {
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        show();
    }

    public WheelView<Integer> getYearWv() {
        return yearWv;
    }

    public WheelView<Integer> getMonthWv() {
        return monthWv;
    }

    public WheelView<Integer> getDayWv() {
        return dayWv;
    }

    /**
     * Empty: this picker draws no labels, where the library sets the size of its year, month and
     * day labels.
     */
    public void setLabelTextSize(float textSize) {
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedYear(int year) {
        select(Calendar.YEAR, year);
    }

    /**
     * month is 1-12.
     */
    public void setSelectedMonth(int month) {
        select(Calendar.MONTH, month - 1);
    }

    public void setSelectedDay(int day) {
        select(Calendar.DAY_OF_MONTH, day);
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        select(Calendar.YEAR, selected.get(Calendar.YEAR));
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        select(Calendar.YEAR, selected.get(Calendar.YEAR));
    }

    public Date getSelectedDate() {
        return selected.getTime();
    }

    private void select(int field, int value) {
        Date before = selected.getTime();
        if (field == Calendar.DAY_OF_MONTH) {
            value = Math.min(value, selected.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else {
            int day = selected.get(Calendar.DAY_OF_MONTH);
            selected.set(Calendar.DAY_OF_MONTH, 1);
            selected.set(field, value);
            value = Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH));
            field = Calendar.DAY_OF_MONTH;
        }
        selected.set(field, value);
        if (minDate != null && selected.getTime().before(minDate)) selected.setTime(minDate);
        if (maxDate != null && selected.getTime().after(maxDate)) selected.setTime(maxDate);
        show();
        if (listener != null && !before.equals(selected.getTime())) {
            listener.onDateSelected(this, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH) + 1,
                    selected.get(Calendar.DAY_OF_MONTH), selected.getTime());
        }
    }

    private void show() {
        yearWv.setText(String.valueOf(selected.get(Calendar.YEAR)));
        monthWv.setText(String.valueOf(selected.get(Calendar.MONTH) + 1));
        dayWv.setText(String.valueOf(selected.get(Calendar.DAY_OF_MONTH)));
    }
}
