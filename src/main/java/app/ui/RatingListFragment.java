/*
 * Shows one car's toll transactions as a twelve-month bar chart above a paged list, both read from
 * the DebitInfo table for the car id passed in the arguments. onCreate clears the car's unread
 * count. onCreateView reads all batched transactions newest first, sums them per calendar month,
 * lays those sums over the last twelve months and configures the chart. The list adapter counts
 * rows up front and loads rows in pages of fifty on demand, caching them by position; onResume
 * recounts the rows and empties the cache. A tap on the top button toggles whether the list sits
 * below the top layout or below the chart.
 */
package app.ui;

import androidx.collection.LruCache;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lorrinor.ezetc.R;

import app.data.DebitInfo;
import app.data.EtcDatabase;
import app.data.Totals;
import app.client.core.list.DividerDecoration;
import app.client.core.list.TransactionViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

public class RatingListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The pattern has no grouping and no decimals, so a bar value of 1234.0 is drawn as 1234.
     */
    public static NumberFormat wholeNumberFormat = new DecimalFormat("####");

    public ConstraintLayout rootLayout;
    public LinearLayout topButtonLayout;
    public ImageView toggleIcon;
    public TextView toggleText;
    public RecyclerView recyclerView;
    public RatingAdapter adapter;
    public EtcDatabase database;

    /**
     * Read from the CarId argument in onCreate; every query in this class filters on it.
     */
    public int carId = 0;

    /**
     * Stays false when the fragment has no arguments, but becomes true when arguments exist
     * without IsEtag. When it is false, the list keeps only rows whose BarStatus is not 0.
     */
    public boolean isEtag = false;

    public BarChart barChart;

    /**
     * Filled once in onCreateView with twelve labels ending at the current month, with each index
     * matching the bar entry at the same x.
     */
    public ArrayList<String> monthLabels = new ArrayList<>();

    public boolean expanded = true;

    static {
        new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    }

    /**
     * Clones the current constraints, reconnects only the list's top edge, and starts a 250 ms
     * delayed transition before applying them; applying first would make the change jump instead
     * of animate.
     */
    public final void animateTopLayout(boolean expanded) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        if (expanded) {
            constraintSet.connect(R.id.list,
                    ConstraintSet.TOP, R.id.Rating_top_layout, ConstraintSet.BOTTOM);
        } else {
            constraintSet.connect(R.id.list,
                    ConstraintSet.TOP, R.id.bar_chart, ConstraintSet.BOTTOM);
        }

        Transition changeBounds = new ChangeBounds();
        changeBounds.setDuration(250);

        TransitionManager.beginDelayedTransition(rootLayout, changeBounds);

        constraintSet.applyTo(rootLayout);
    }

    @Override
    public void onClick(View v) {
        // The state is passed before it flips: while expanded, the list is attached below the top
        // layout and the label switches to the expand text; the next tap attaches the list below
        // the chart.
        if (expanded) {
            animateTopLayout(expanded);
            toggleText.setText("展開");
            toggleIcon.setImageResource(R.drawable.ic_expand);
            expanded = false;

        } else {
            animateTopLayout(expanded);
            toggleText.setText("隱藏");
            toggleIcon.setImageResource(R.drawable.ic_hide);
            expanded = true;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            carId = args.getInt("CarId");
            isEtag = args.getBoolean("IsEtag", true);
        }

        // mark as read for all rating
        EtcDatabase database = new EtcDatabase(getContext());
        int carId = this.carId;
        SQLiteDatabase db = database.getWritableDatabase();
        // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // update back; the database is closed either way.
        try {
            db.beginTransaction();
            db.execSQL("UPDATE ETCUnreadCount SET DebitDetail = 0 WHERE CarID = ?",
                    new String[]{String.valueOf(carId)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
            db.close();
        }
        Resources res = getResources();
        res.getStringArray(R.array.week_num_days);
        res.getStringArray(R.array.detail_types);
        res.getIntArray(R.array.detail_types_dark_colors);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fm_etc_rating_list, container, false);
        rootLayout = root.findViewById(R.id.Rating_Constraintlayout);

        topButtonLayout = root.findViewById(R.id.Rating_top_btn_layout);
        toggleText = root.findViewById(R.id.Rating_top_btn_tv);
        toggleIcon = root.findViewById(R.id.Rating_top_btn_iv);
        topButtonLayout.setOnClickListener(this);

        recyclerView = root.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), layoutManager.getOrientation()));
        adapter = new RatingAdapter();
        recyclerView.setAdapter(adapter);

        // 設定長條圖上資料
        //圖表
        barChart = root.findViewById(R.id.bar_chart);
        database = new EtcDatabase(getContext());
        int carId = this.carId;

        ArrayList<DebitInfo> debitInfoArrayList = new ArrayList<DebitInfo>();

        SQLiteDatabase db = database.getReadableDatabase();
        // Unlike the list queries, this one has no BarStatus filter, so the chart sums every
        // batched transaction of the car whatever isEtag is.
        Cursor cursor = db.rawQuery(
                "SELECT ID,CarID,BillID,TxTime,TxNumber,TxBatchId,RatingStatus,RatingStatusMsg,BarStatus,AccTxIdDebit,AccTxTypeId,Amount,Miles,OntimeDiscount,IsOntimeDiscount,Location,Comment " +
                        "FROM DebitInfo WHERE CarId=? AND TxBatchId IS NOT NULL ORDER BY TxTime DESC ",
                new String[]{String.valueOf(carId)});

        while (cursor.moveToNext()) {
            DebitInfo debitInfo = database.readDebitInfo(cursor);
            debitInfoArrayList.add(debitInfo);
        }

        cursor.close();
        db.close();

        ArrayList<Totals> totalsArray = new ArrayList<>();
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        int countSubtotal = 0;
        // debitInfo2 holds the previous row. Rows arrive newest first, so a month change means the
        // previous month is complete: its subtotal is stored under the previous row's year and
        // month, and the sum restarts from the current amount. The last row always stores its own
        // month. Example: March 100, March 50, February 30 gives March 150, then February 30,
        // newest first.
        DebitInfo debitInfo2 = null;

        //將每月的交易依日期排列並累加計算

        for (int j = 0; j < debitInfoArrayList.size(); j++) {

            Totals newMonth = new Totals();
            DebitInfo debitInfo = debitInfoArrayList.get(j);
            // The cast drops any fractional part of the amount before it is summed.
            int nextPrice = (int) debitInfo.amount;

            Date nowDate = debitInfo.getTxTime();
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(nowDate);
            int nowYear = nowCal.get(Calendar.YEAR);
            // Calendar months run from 0 for January to 11 for December, which is why the labels
            // print month + 1.
            int nowMonth = nowCal.get(Calendar.MONTH);

            if (debitInfo2 != null) {
                Date backDate = debitInfo2.getTxTime();
                Calendar backCal = Calendar.getInstance();
                backCal.setTime(backDate);
                int backYear = backCal.get(Calendar.YEAR);
                int backMonth = backCal.get(Calendar.MONTH);
                if ((nowMonth == backMonth) && (nowYear == backYear)) {
                    //　遇到不累加直到最後一筆
                    if (j == (debitInfoArrayList.size() - 1)) {
                        countSubtotal += nextPrice;
                        newMonth.total = countSubtotal;
                        newMonth.year = nowYear;
                        newMonth.month = nowMonth;
                        totalsArray.add(newMonth);
                    } else
                        countSubtotal += nextPrice;
                } else {
                    // 累加並重新歸零
                    newMonth.total = countSubtotal;
                    newMonth.year = backYear;
                    newMonth.month = backMonth;
                    totalsArray.add(newMonth);
                    countSubtotal = 0;
                    countSubtotal += nextPrice;
                    if (j == (debitInfoArrayList.size() - 1)) {
                        Totals lastMonth = new Totals();
                        lastMonth.total = countSubtotal;
                        lastMonth.year = nowYear;
                        lastMonth.month = nowMonth;
                        totalsArray.add(lastMonth);
                    }
                }
            } else {
                // First row: start the sum, and store it at once if this is also the only row.
                countSubtotal += nextPrice;
                if (j == (debitInfoArrayList.size() - 1)) {
                    newMonth.total = countSubtotal;
                    newMonth.year = nowYear;
                    newMonth.month = nowMonth;
                    totalsArray.add(newMonth);
                }
            }
            debitInfo2 = debitInfo;
        }

        // 顯示過去日期到現在的長條圖(12 個月為區間)

        Date getDate = new Date();
        // year and month start at the current month and step back one month per pass, wrapping
        // from January to December of the year before.
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDate);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);

        ArrayList<Integer> priceArrayList = new ArrayList<>();
        int arrayIndex = 0;
        // Builds twelve slots, newest first. arrayIndex points at the next month total still to
        // place; it advances only after a match and stays on the last entry, which cannot match
        // again because months only decrease. A month with no total gets 0. Example: totals for
        // March 150 and January 40, with March as the current month, give 150, 0, 40, then nine
        // zeros.
        for (int m = 0; m < 12; m++) {
            if ((totalsArray.size()) != 0 && (totalsArray.size() > arrayIndex)) {
                Totals get = totalsArray.get(arrayIndex);
                int nextKeyYear = get.year;
                int nextKeyMonth = get.month;
                if ((year == nextKeyYear) && (month == nextKeyMonth)) {
                    // 以一月為基準

                    if (month == 0) {
                        // January labels put the year in front, which marks the year boundary on
                        // the axis; other months show only the month number.
                        monthLabels.add(get.year + "年" + (String.valueOf(get.month + 1)) + "月");
                    } else {
                        monthLabels.add((String.valueOf(get.month + 1)) + "月");
                    }
                    priceArrayList.add(get.total);
                    if (totalsArray.size() > (arrayIndex + 1))
                        arrayIndex++;
                } else {
                    // 以一月為基準
                    if (month == 0) {
                        monthLabels.add((year) + "年" + (String.valueOf(month + 1)) + "月");
                    } else {
                        monthLabels.add((String.valueOf(month + 1)) + "月");
                    }
                    priceArrayList.add(0);  //沒有的日期X軸標籤
                }
            }else{
                // 以一月為基準

                if (month == 0) {
                    monthLabels.add((year) + "年" + (String.valueOf(month + 1)) + "月");
                } else {
                    monthLabels.add((String.valueOf(month + 1)) + "月");
                }
                priceArrayList.add(0);  //沒有的日期X軸標籤
            }
            month--;
            if (month == -1) {
                month = 11;
                year = year - 1;
            }
        }

        // Both lists are reversed so index 0 is the oldest month and index 11 is the current one,
        // which keeps each label aligned with its bar.
        Collections.reverse(priceArrayList);

        for (int i = 0; i < priceArrayList.size(); i++) {
            float numFlaot = (float) (i);
            int price = priceArrayList.get(i);
            entries.add(new BarEntry(numFlaot, price));
        }

        Collections.reverse(monthLabels);

        BarDataSet dataSet = new BarDataSet(entries, "當月國道通行費總計");
        dataSet.setValueTextSize(12);
        dataSet.setColors(new int[]{getResources().getColor(R.color.rosyPink)});

        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return wholeNumberFormat.format(value);
            }
        });

        BarData barData = new BarData(dataSet);
        // Each bar takes half of its slot, since bars sit at x = 0 to 11, one unit apart.
        barData.setBarWidth(0.5f);
        barChart.setData(barData);
        //圖表動畫
        barChart.animateY(1000);

        //圖表樣式設定
        //底色
        barChart.setBackgroundColor(Color.WHITE);
        //放大縮不小
        barChart.setScaleEnabled(false);
        //點選反白
        barChart.setHighlightPerTapEnabled(false);
        //可否左右拖曳
        barChart.setDragEnabled(true);
        // Refreshing with an identity matrix resets any zoom or scroll before the visible range is
        // set.
        Matrix matrix = new Matrix();
        barChart.getViewPortHandler().refresh(matrix, barChart, false);

        //設定可視X範圍
        barChart.setVisibleXRangeMaximum(6);

        barChart.setDescription(null);
        barChart.setDrawGridBackground(false);
        barChart.setLogEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.setPinchZoom(false);

        barChart.setDrawValueAboveBar(true);

        //X 軸
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //隱藏格線
        xAxis.setDrawGridLines(false);
        xAxis.setGranularityEnabled(true);
        //顏色
        xAxis.setGridColor(getResources().getColor(R.color.very_light_gray));
        //軸間隔
        xAxis.setGranularity(1f);
        // The formatter maps each whole x position to its label in monthLabels; a granularity of 1
        // keeps the axis on whole positions.
        xAxis.setValueFormatter(new AxisLabelFormatter(monthLabels));
        //X軸資料數量
        xAxis.setLabelCount(monthLabels.size());

        //左 Y 軸
        AxisBase leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        //隱藏數值
        leftAxis.setDrawLabels(false);
        // A minimum of 0 makes every bar start at zero.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setGridColor(getResources().getColor(R.color.very_light_gray));

        //右 Y 軸
        AxisBase rightAxis = barChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        //隱藏右Y軸數值
        rightAxis.setDrawLabels(false);
        rightAxis.setAxisMinimum(0f);

        //圖例
        Legend legend = barChart.getLegend();
        //低於圖表
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        //靠左對齊
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        // 水平放置
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        //是否在圖表範圍之外
        legend.setDrawInside(false);
        legend.setFormSize(16f);

        //圖表回到最右邊的位置
        barChart.moveViewToX(100f);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recounts the rows and empties the cache, so rows changed while the fragment was paused
        // are read again.
        adapter.refreshCount();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Replays the bar animation each time the page becomes visible; barChart is null until
        // onCreateView runs, hence the check.
        if (isVisibleToUser) {
            if (barChart != null) {
                barChart.animateY(1000);
            }
        }
    }


    public class RatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Rows per database query; a cache miss loads the whole page that contains the position.
         */
        private static final int BIG_PAGE_SIZE = 50;

        /**
         * LruCache counts each entry as size 1 by default, so this caps the number of cached rows,
         * which are keyed by adapter position, at 1048576.
         */
        public LruCache<Integer, DebitInfo> cache = new LruCache<>(1048576);
        /**
         * Set only by refreshCount; the list shows exactly this many rows.
         */
        public int itemCount = 0;

        public EtcDatabase database;
        public LayoutInflater inflater;

        public RatingAdapter() {
            database = new EtcDatabase(getContext());
            inflater = LayoutInflater.from(getContext());
            refreshCount();
        }

        public void refreshCount() {
            cache.evictAll();

            EtcDatabase database = this.database;
            int carId = RatingListFragment.this.carId;

            int countForTarget = 0;
            SQLiteDatabase db = database.getReadableDatabase();
            // The rows onBindViewHolder shows: all of an eTag car's, else those with BarStatus
            // other than 0.
            Cursor cursor = db.rawQuery(
                    "SELECT COUNT(Id) FROM DebitInfo WHERE CarId=? AND TxBatchId IS NOT NULL" + (isEtag ? "" : " AND BarStatus<>0"),
                    new String[]{String.valueOf(carId)});
            if (cursor.moveToNext()) {
                countForTarget = cursor.getInt(0);
            }
            cursor.close();
            db.close();

            itemCount = countForTarget;
            // The count query uses the same filter as the page query in onBindViewHolder, so
            // positions 0 to itemCount - 1 map onto that query's rows in descending TxTime order.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            DebitInfo debitInfo = cache.get(position);
            if (debitInfo == null) {
                // Example: position 123 gives page 2, so the query reads 50 rows from offset 100
                // and caches them at positions 100 to 149.
                int bigPage = position / BIG_PAGE_SIZE;
                EtcDatabase database = this.database;
                int carId = RatingListFragment.this.carId;

                Objects.requireNonNull(database);
                ArrayList<DebitInfo> bigDebitInfo = new ArrayList<>();

                SQLiteDatabase db = database.getReadableDatabase();
                Cursor cursor = db.rawQuery("SELECT " +
                                "ID,CarID,BillID,TxTime,TxNumber,TxBatchId,RatingStatus,RatingStatusMsg,BarStatus,AccTxIdDebit,AccTxTypeId,Amount,Miles,OntimeDiscount,IsOntimeDiscount,Location,Comment" + " FROM DebitInfo " +
                                "WHERE CarId=? AND TxBatchId IS NOT NULL" + (isEtag ? "" : " AND BarStatus<>0") + " ORDER BY TxTime DESC " +
                                "LIMIT ? OFFSET ?",
                        new String[]{String.valueOf(carId),
                                String.valueOf(BIG_PAGE_SIZE),
                                String.valueOf(BIG_PAGE_SIZE * bigPage)});
                while (cursor.moveToNext()) {
                    DebitInfo temp = database.readDebitInfo(cursor);
                    bigDebitInfo.add(temp);
                }
                cursor.close();
                db.close();

                Iterator<DebitInfo> it = bigDebitInfo.iterator();
                int offset = BIG_PAGE_SIZE * bigPage;
                while (it.hasNext()) {
                    DebitInfo temp = it.next();
                    // Repeats the query's BarStatus filter; keys advance only for kept rows, so
                    // each row lands at its position in the filtered, newest-first order.
                    if (isEtag || temp.barStatus != 0) {
                        cache.put(offset, temp);
                        offset += 1;
                    }
                }

                // Reads back the position just loaded; it is null only if the page held fewer rows
                // than that position needs.
                debitInfo = cache.get(position);
            }

            // Holders come from onCreateViewHolder, which always makes a TransactionViewHolder, so
            // this cast holds.
            TransactionViewHolder vh = (TransactionViewHolder) holder;
            vh.bind(debitInfo);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            TransactionViewHolder vh = new TransactionViewHolder(getContext(), inflater.inflate(
                    R.layout.list_item_etc_rating, parent, false));
            return vh;
        }
    }
}
