/*
 * Shows one car's bills as a twelve-month balance bar chart above a paged list, with a top button
 * that moves the list's top edge to toggle the layout. onCreate reads carId, zeroes that car's
 * unread bill count and loads the weekday names that rows need. onCreateView reads every bill for
 * the car newest first, keeps the balance of the newest bill in each month, maps those onto twelve
 * months ending at the current one and configures the chart. BillAdapter then fetches rows in
 * pages of 50 through an LRU cache keyed by list position.
 */
package app.ui;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lorrinor.ezetc.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.data.DateRecord2;
import app.data.EtcDatabase;
import app.db.MonthlyBalance;
import app.client.core.list.ClickableViewHolder;
import app.client.core.list.DividerDecoration;

public class BalanceDetailFragment extends BaseFragment implements View.OnClickListener {
    public ConstraintLayout rootLayout;
    public RecyclerView billList;
    public LinearLayout topButtonLayout;
    public TextView toggleText;
    public ImageView toggleIcon;
    public BarChart barChart;
    /**
     * Axis labels for the twelve bars, filled in onCreateView; the same list object is handed to
     * AxisLabelFormatter, which indexes it by bar x.
     */
    public ArrayList<String> monthLabels = new ArrayList<>();

    /**
     * Digits only, so bar values print as whole numbers with no grouping separators; for example
     * 1234.6 prints as 1235.
     */
    public static NumberFormat amountFormat = new DecimalFormat("####");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    /**
     * Stays 0 when the fragment has no arguments; both the queries and BillAdapter filter by it.
     */
    public int carId = 0;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so entry 0 is Sunday and seven entries are needed.
     */
    public String[] weekDayNames;

    /**
     * onClick passes the current value to animateLayout and then flips it, so each click
     * alternates the list's top constraint.
     */
    public boolean expanded = true;

    public EtcDatabase database;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle args = getArguments();
        if (args != null) {
            carId = args.getInt("CarId");
            args.getBoolean("IsEtag", true);
        }
        // Reset the unread bill counter of this car
        SQLiteOpenHelper helper = new EtcDatabase(getContext());
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        // Any exception is swallowed; endTransaction in the finally block rolls the update back if
        // setTransactionSuccessful was not reached, and the database is closed either way.
        try {
            writableDatabase.beginTransaction();
            writableDatabase.execSQL("UPDATE ETCUnreadCount SET BillInfo = 0 WHERE CarID = ?",
                    new String[]{String.valueOf(carId)});
            writableDatabase.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
        }

        Resources res = getResources();

        // BillAdapter reads these to label each row's date, so onCreate must have run before rows
        // bind.
        weekDayNames = res.getStringArray(R.array.week_num_days);
        res.getStringArray(R.array.detail_types);
        res.getIntArray(R.array.detail_types_dark_colors);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fm_etc_balance_detail, container, false);


        rootLayout = view.findViewById(R.id.BalanceList_layout);

        billList = view.findViewById(R.id.list);
        ScrollView scrollView = view.findViewById(R.id.BalanceList_scrollView3);
        topButtonLayout = view.findViewById(R.id.BalanceList_top_btn_layout);
        toggleText = view.findViewById(R.id.BalanceList_top_btn_tv);
        toggleIcon = view.findViewById(R.id.BalanceList_top_btn_iv);
        topButtonLayout.setOnClickListener(this);

        barChart = view.findViewById(R.id.bar_chart);

        database = new EtcDatabase(getContext());

        // This local shadows the RecyclerView field of the same name; later code reaches the view
        // through this.billList.
        ArrayList<DateRecord2> billList = new ArrayList<>();
        SQLiteDatabase readableDatabase = database.getReadableDatabase();
        // The cursor and the database are both closed before the chart is built, so the adapter
        // later opens its own connection.
        Cursor cursor = readableDatabase.rawQuery("SELECT ID,CarID,New,TxDate,Amount,CreditAmount,CreditCount,DebitAmount,DebitCount FROM BillInfo WHERE CarId=? ORDER BY TxDate DESC ",
                new String[]{String.valueOf(carId)});
        while (cursor.moveToNext()) {
            billList.add(database.readBillInfo(cursor));
        }
        cursor.close();
        readableDatabase.close();

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<MonthlyBalance> monthlyBillInfoList = new ArrayList<>();
        MonthlyBalance monthlyBillInfo;
        Calendar calendar = Calendar.getInstance();
        DateRecord2 previousBill = null;
        // Bills are sorted newest first, so the first bill of each month holds that month's balance
        for (int i = 0; i < billList.size(); i++) {
            // A fresh record is made each pass but added only when this bill's month or year
            // differs from the previous bill's, giving one entry per month, newest month first.
            monthlyBillInfo = new MonthlyBalance();
            DateRecord2 bill = billList.get(i);
            Date billDate = bill.parseDate();
            calendar.setTime(billDate);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            // Example: bills on the 20th and the 3rd of one month and the 28th of the month before
            // give two entries, from the 20th and the 28th, because the 3rd shares its
            // predecessor's month.
            if (previousBill != null) {
                Date previousBillDate = previousBill.parseDate();
                calendar.setTime(previousBillDate);
                int previousYear = calendar.get(Calendar.YEAR);
                int previousMonth = calendar.get(Calendar.MONTH);
                if (month != previousMonth || year != previousYear) {
                    // The bill's rate is truncated to int as the month's balance; month is
                    // Calendar's 0-based value.
                    monthlyBillInfo.balance = (int) bill.rate;
                    monthlyBillInfo.year = year;
                    monthlyBillInfo.month = month;
                    monthlyBillInfoList.add(monthlyBillInfo);
                }
            } else {
                monthlyBillInfo.balance = (int) bill.rate;
                monthlyBillInfo.year = year;
                monthlyBillInfo.month = month;
                monthlyBillInfoList.add(monthlyBillInfo);
            }
            previousBill = bill;
        }
        Date nowDate = new Date();
        calendar.setTime(nowDate);
        // setIndex points at the newest monthly entry not yet matched; it moves forward only on a
        // match and stops at the last entry.
        int setIndex = 0;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        ArrayList<Integer> values = new ArrayList<>();
        // Walk back over the last 12 months
        for (int i = 0; i < 12; i++) {
            if (monthlyBillInfoList.size() != 0) {
                monthlyBillInfo = monthlyBillInfoList.get(setIndex);
                int billYear = monthlyBillInfo.year;
                int billMonth = monthlyBillInfo.month;
                // Example with the current month at index 5 and entries for months 4 and 2: month
                // 5 shows month 4's balance, 4 matches, 3 shows month 2's balance, 2 matches, and
                // every older month repeats month 2's balance because setIndex stays on the last
                // entry.
                if (year == billYear && month == billMonth) {
                    // January labels carry the year so the axis marks where a year begins; other
                    // months show only the month number.
                    if (month == 0) {
                        monthLabels.add(monthlyBillInfo.year + "年" + (monthlyBillInfo.month + 1) + "月");
                    } else {
                        monthLabels.add((monthlyBillInfo.month + 1) + "月");
                    }
                    values.add(monthlyBillInfo.balance);
                    if (monthlyBillInfoList.size() > setIndex + 1) {
                        setIndex++;
                    }
                }
                else {
                    if (month == 0) {
                        monthLabels.add(year + "年" + (month + 1) + "月");
                    } else {
                        monthLabels.add((month + 1) + "月");
                    }
                    // A month without its own entry takes the balance of the entry at setIndex
                    // instead of 0, as traced above.
                    values.add(monthlyBillInfo.balance);
                }
            }
            else {
                // With no bills at all, all twelve bars are 0.
                if (month == 0) {
                    monthLabels.add(year + "年" + (month + 1) + "月");
                } else {
                    monthLabels.add((month + 1) + "月");
                }
                values.add(0);
            }
            // Step one month back, wrapping from January (0) to December (11) of the previous
            // year.
            month--;
            if (month == -1) {
                year--;
                month = 11;
            }
        }
        // Values and labels were built newest first; reversing both puts the oldest month at x = 0
        // and the current month at x = 11, keeping each label on its bar.
        Collections.reverse(values);

        for (int i = 0; i < values.size(); i++) {
            barEntries.add(new BarEntry(i, values.get(i)));
        }
        Collections.reverse(monthLabels);
        BarDataSet dataSet = new BarDataSet(barEntries, null);
        dataSet.setValueTextSize(12);
        dataSet.setColors(new int[]{getResources().getColor(R.color.chartTealish)});
        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return amountFormat.format(value);
            }
        });
        BarData barData = new BarData(dataSet);
        barData.setBarWidth(0.5f);
        barChart.setData(barData);
        barChart.animateY(1000);
        barChart.setBackgroundColor(Color.WHITE);
        barChart.setHighlightPerTapEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setDragEnabled(true);
        Matrix matrix = new Matrix();
        barChart.getViewPortHandler().refresh(matrix, barChart, false);
        // Only six of the twelve bars fit at once; dragging, enabled above, reaches the rest.
        barChart.setVisibleXRangeMaximum(6);
        barChart.setDescription(null);
        barChart.setDrawGridBackground(false);
        barChart.setLogEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDrawValueAboveBar(true);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setGranularityEnabled(true);
        xAxis.setGridColor(getResources().getColor(R.color.very_light_gray));
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new AxisLabelFormatter(monthLabels));
        // Overrides the count of 7 set above with one label per month, 12.
        xAxis.setLabelCount(monthLabels.size());

        YAxis y_left = barChart.getAxisLeft();
        y_left.setDrawAxisLine(false);
        y_left.setDrawLabels(false);
        y_left.setAxisMinimum(0f);
        y_left.setGridColor(getResources().getColor(R.color.very_light_gray));

        YAxis y_right = barChart.getAxisRight();
        y_right.setDrawAxisLine(false);
        y_right.setDrawGridLines(false);
        y_right.setDrawLabels(false);
        y_right.setAxisMinimum(0f);

        Legend legend = barChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setFormSize(16);
        // x = 100 lies past the last bar at 11, so the view scrolls as far right as it can and
        // opens on the newest months.
        barChart.moveViewToX(100f);
        // Use LinearLayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.billList.setLayoutManager(layoutManager);
        // Add divider
        this.billList.addItemDecoration(new DividerDecoration(getContext(),
                layoutManager.getOrientation()));
        // Set adapter
        this.billList.setAdapter(new BillAdapter());

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Replays the chart's one-second rise each time the page becomes visible; barChart is null
        // until onCreateView has run.
        if (isVisibleToUser) {
            if (barChart != null) {
                barChart.animateY(1000);
            }
        }
    }

    /**
     * show true ties the list's top under BalanceList_top_layout, false under
     * BalanceList_scrollView3; cloning the current constraints means only that connection changes.
     */
    public final void animateLayout(boolean show) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        if (show) {
            constraintSet.connect(R.id.list, ConstraintSet.TOP, R.id.BalanceList_top_layout, ConstraintSet.BOTTOM);
        } else {
            constraintSet.connect(R.id.list, ConstraintSet.TOP, R.id.BalanceList_scrollView3, ConstraintSet.BOTTOM);
        }

        Transition transition = new ChangeBounds();
        transition.setDuration(250);

        // The delayed transition must begin before applyTo so ChangeBounds captures the old bounds
        // and animates to the new ones over 250 ms.
        TransitionManager.beginDelayedTransition(rootLayout, transition);

        constraintSet.applyTo(rootLayout);
    }

    @Override
    public void onClick(View v) {
        // The first click calls animateLayout(true), the next animateLayout(false), and the button
        // text and icon swap with each.
        if (expanded) {
            animateLayout(expanded);
            toggleText.setText("展開");
            toggleIcon.setImageResource(R.drawable.ic_expand);
            expanded = false;
        } else {
            animateLayout(expanded);
            toggleText.setText("隱藏");
            toggleIcon.setImageResource(R.drawable.ic_hide);
            expanded = true;
        }
    }

    /**
     * The item count is read once when the adapter is built, so bills added later are not shown
     * until a new adapter is set.
     */
    public class BillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * sizeOf is not overridden, so the cache counts entries and holds up to 1,048,576 bills
         * keyed by list position.
         */
        LruCache<Integer, DateRecord2> cache = new LruCache<>(1024 * 1024);
        EtcDatabase database;
        int itemCount = 0;

        public BillAdapter() {
            super();
            cache.evictAll();
            database = new EtcDatabase(getContext());
            itemCount = database.getBillCount(carId);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BillViewHolder(LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.list_item_etc_bill_info, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int balanceStampPerPage = 50;
            DateRecord2 bill = cache.get(position);
            // Example: a miss at position 123 loads page 2 (123 / 50) and stores its bills under
            // keys from 100 upward.
            if (bill == null) {
                // Load the whole page containing this position into the cache
                ArrayList<DateRecord2> bills = database.getBillPage(carId,
                        position / balanceStampPerPage, balanceStampPerPage);
                int keyIndex = position / balanceStampPerPage * balanceStampPerPage;
                for (DateRecord2 b : bills) {
                    cache.put(keyIndex++, b);
                }
                bill = cache.get(position);
            }
            BillViewHolder holder0 = ((BillViewHolder) holder);
            holder0.bill = bill;
            StringBuilder statusString = new StringBuilder();
            // A positive count shows the money icon and a plus amount; otherwise the row gets the
            // tollbooth icon and no plus part.
            if (bill.count > 0) {
                holder0.typeIcon.setImageResource(R.drawable.ic_money);
                statusString.append("+" + ((int) bill.amount));
            } else {
                holder0.typeIcon.setImageResource(R.drawable.ic_tollbooth);
            }
            Date date = bill.parseDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an index from 0 to 6.
            int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            holder0.dateText.setText(dateFormat.format(date) + " (" + weekDayNames[dayIndex]
                    + ")");

            holder0.balanceText.setVisibility(View.VISIBLE);
            // The row shows rate truncated to int, the same value the chart uses as a month's
            // balance.
            String statement = getString(R.string.etc_detail_balance, (int) bill.rate);
            holder0.balanceText.setText(statement);

            // Example: count 1, amount 500, level 2 and total 80 build "+500，-80(2筆扣款)"; with
            // level 1 the bracketed part is left out.
            if (bill.level > 0) {

                if (bill.count > 0) {
                    statusString.append("，");
                }
                statusString.append("-" + ((int) bill.total));
                if (bill.level > 1)
                    statusString.append("(" + bill.level + "筆扣款)");
            }

            if (bill.level > 0) {
                holder0.statusText.setTextColor(getResources().getColor(R.color.apple_green));
            } else {
                if (bill.count > 0)
                    holder0.statusText.setTextColor(getResources().getColor(R.color.light_orange));
            }
            holder0.statusText.setText(statusString.toString());

            if (bill.enabled) {
                holder0.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder0.newIcon.setVisibility(View.GONE);
            }
        }
    }

    public class BillViewHolder extends ClickableViewHolder {

        public LinearLayout itemLayout;
        public TextView dateText;
        public TextView statusText;
        public TextView balanceText;
        public ImageView typeIcon;
        public ImageView newIcon;
        public DateRecord2 bill; // Used for bind bill

        public BillViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item);
            itemLayout.setOnClickListener(this);
            dateText = itemView.findViewById(R.id.date);
            statusText = itemView.findViewById(R.id.status);
            balanceText = itemView.findViewById(R.id.balance);
            typeIcon = itemView.findViewById(R.id.type_icon);
            newIcon = itemView.findViewById(R.id.new_icon);
        }

        @Override
        public void onItemClicked(View v) {
            // bill is set on every bind, so this reads the row's current bill and passes its year
            // field as BalanceId to a BalanceFragment opened without a back icon.
            int billId = bill.year;
            Bundle args = new Bundle();
            args.putInt("BalanceId", billId);
            BalanceFragment fragment = new BalanceFragment();
            fragment.setArguments(args);
            final boolean showBackIcon = false;
            fragment.actionActivity(getContext(), showBackIcon);
        }
    }

}
