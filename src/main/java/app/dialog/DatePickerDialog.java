/*
 * Shows a plain dialog with a year/month/day wheel picker whose range runs from 100 years before
 * now to 7 years before now. It preselects the given date, or the latest allowed day when none is
 * given. The caller must assign clickListener before the dialog is created, because onCreate hands
 * that one listener to both the confirm and cancel views. Every wheel change writes the picked
 * date back into selectedDate, which the caller reads when a button fires.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorrinor.ezetc.R;
import com.zyyoona7.picker.DatePickerView;
import com.zyyoona7.picker.listener.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerDialog extends Dialog {
    /**
     * Read only once in onCreate, so assigning it after the dialog is created does not reach the
     * buttons; if it is still null then, both buttons do nothing.
     */
    public View.OnClickListener clickListener;

    public DatePickerView datePickerView;
    public TextView cancelView;
    public TextView confirmView;

    /**
     * Serves as input and output: the constructor's value, which may be null, is the initial
     * selection, and the picker listener later overwrites it with the user's choice.
     */
    public Date selectedDate = null;
    public DatePickerDialog(Context context, Date selectedDate) {
        super(context);
        this.selectedDate = selectedDate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // requestFeature must run before setContentView below, or Android throws instead of
            // dropping the title bar.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_date_picker);

        confirmView = findViewById(R.id.dialog_date_picker_confirm_tv);
        cancelView = findViewById(R.id.dialog_date_picker_cancel_tv);
        confirmView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);

        datePickerView = findViewById(R.id.dialog_date_picker_view);
        // text size of the picker's wheels
        datePickerView.getYearWv().setTextSize(24.0F, true);
        datePickerView.getMonthWv().setTextSize(24.0F, true);
        datePickerView.getDayWv().setTextSize(24.0F, true);
        datePickerView.setLabelTextSize(20);
        Date now = new Date();
        // The default of seven years back equals the max date set below, so with no input the
        // wheels open on the latest selectable day.
        if(selectedDate == null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            cal.add(Calendar.YEAR, -7);
            selectedDate = cal.getTime();
        }
        int curYear = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.getDefault()).format(now));
        // Each part is read by formatting the date in the default time zone; "MM" yields 1 to 12,
        // so the month goes to the picker 1-based, e.g. March 5 gives month 3 and day 5.
        int selectedYear = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.getDefault()).format(selectedDate));
        int selectedMonth = Integer.parseInt(new SimpleDateFormat("MM", Locale.getDefault()).format(selectedDate));
        int selectedDay = Integer.parseInt(new SimpleDateFormat("dd", Locale.getDefault()).format(selectedDate));
        datePickerView.setSelectedDay(selectedDay);
        datePickerView.setSelectedMonth(selectedMonth);
        datePickerView.setSelectedYear(selectedYear);

        // The lower bound is the same moment 100 years back; together with the upper bound it
        // leaves a 93-year window.
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.add(Calendar.YEAR, -100);
        Date beginDate = cal.getTime();
        datePickerView.setMinDate(beginDate);

        cal = Calendar.getInstance();
        cal.setTime(now);
        cal.add(Calendar.YEAR, -7);
        Date endDate = cal.getTime();
        datePickerView.setMaxDate(endDate);
        // The chosen date is what the caller reads from selectedDate.
        datePickerView.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(DatePickerView view, int year, int month, int day, Date date) {
                // Only the field changes here; nothing is notified, so the result becomes visible
                // only when the caller reads selectedDate.
                selectedDate = date;
            }
        });
    }
}
