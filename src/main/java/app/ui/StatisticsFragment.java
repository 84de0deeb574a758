/*
 * Shows toll statistics for one car: onCreate reads the car id and opens EtcDatabase, then
 * onCreateView inflates the binding, fills the year spinner from getBillYears, configures the bar
 * chart and runs a first updateStatistics pass. Choosing a year in the spinner stores selectedYear
 * and isCurrentYear, reruns updateStatistics, and rebuilds a grouped bar chart of that year's
 * monthly amounts and miles, plus totals. updateStatistics fills three blocks in turn (miles,
 * amounts, discounts). Each block compares this month with last month when isCurrentYear is true;
 * otherwise it compares this calendar year's sum with the sum for selectedYear. The methods share
 * carId, repository, binding, selectedYear, isCurrentYear and monthLabels, so the binding must be
 * inflated before any update, and setupChart must have loaded monthLabels before the axis
 * formatter draws.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.lorrinor.ezetc.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import app.data.Counts;
import app.data.EtcDatabase;
import app.databinding.ChargeStatisticsBinding;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 圖表統計介面
 */
public class StatisticsFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Text size given to the x-axis labels each time setupChart runs.
     */
    public float textSize = 10.0f;
    /**
     * Created in onCreate; every query here goes through it, so onCreateView and onItemSelected
     * depend on onCreate having run first.
     */
    public EtcDatabase repository;
    /**
     * Inflated in onCreateView; updateStatistics and onItemSelected write into its views, so
     * neither may run before the view exists.
     */
    public ChargeStatisticsBinding binding;
    /**
     * Taken from the "CarId" argument; stays 0 when the fragment has no arguments.
     */
    public int carId = 0;
    /**
     * Year last picked in the spinner; in yearly mode its rows are summed as the "previous" side
     * of every comparison.
     */
    public int selectedYear;
    /**
     * True selects month-over-month comparisons, false selects year-against-year; it starts true,
     * so the first updateStatistics call in onCreateView uses monthly mode before any year is
     * chosen.
     */
    public Boolean isCurrentYear = true;
    /**
     * Filled from R.array.chart_month in setupChart and indexed by x position in the axis
     * formatter.
     */
    public String[] monthLabels;
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    /**
     * Discount rows from the latest updateStatistics call, one Counts per year and month.
     */
    public ArrayList<Counts> yearRecords;
    public static NumberFormat integerFormat = new DecimalFormat("####");
    static DecimalFormat df = new DecimalFormat("0.0");

    /**
     * 設定圖表畫面
     *
     * @param mChart 要畫圖的圖表
     */

    public final void setupChart(BarChart mChart) {
        // Loaded before the formatter below is installed; the formatter reads this field whenever
        // labels are drawn, so reloading it on each setupChart call also serves later redraws.
        monthLabels = getResources().getStringArray(R.array.chart_month);
        mChart.setHighlightPerTapEnabled(false);
        // A matrix scaled 1.5 times horizontally is applied to the viewport, so the chart opens
        // zoomed in along x, and dragging (enabled next) scrolls to the hidden months.
        Matrix m = new Matrix();
        m.postScale(1.5f, 1f);
        mChart.getViewPortHandler().refresh(m, mChart, false);
        mChart.setDragEnabled(true);
        // At most 6 x units are visible at once; the rest of the 13 positions built in
        // onItemSelected are reached by dragging.
        mChart.setVisibleXRangeMaximum(6f);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDescription(null);
        mChart.setDrawGridBackground(false);
        mChart.setLogEnabled(false);
        mChart.getLegend().setEnabled(true);
        mChart.setPinchZoom(false);
        mChart.setDrawValueAboveBar(true);
        XAxis xaxis1 = mChart.getXAxis();
        xaxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
        xaxis1.setDrawGridLines(false);
        xaxis1.setGranularityEnabled(true);// 軸的值為整數
        xaxis1.setGridColor(getResources().getColor(R.color.very_light_gray));
        xaxis1.setTextSize(textSize);
        // A minimum of 0 matches the first bar group, which groupBars places starting at x 0.
        xaxis1.setAxisMinimum(0);//最小是零
        xaxis1.setLabelCount(12);//12個標籤
        xaxis1.setTextColor(Color.BLACK);
        // Labels are centred between grid positions, matching grouped bars that fill each whole
        // unit from i to i+1.
        xaxis1.setCenterAxisLabels(true);
        xaxis1.setGranularity(1f);// 軸的最小間隔。這可以用來避免在放大時標籤重複。預設狀態：1

        // 軸線格式器：以月份名稱顯示
        IAxisValueFormatter xLabelFormatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Positions outside the label array get a blank label: -1, or a value equal to the
                // array length such as the padding entry at 12 with 12 labels, both give "". The
                // (int) cast truncates, so 3.5 shows monthLabels[3].
                if (value < 0 || value >= monthLabels.length) {
                    return "";
                } else {
                    return monthLabels[(int) value];
                }
            }
        };
        xaxis1.setValueFormatter(xLabelFormatter);
        YAxis leftAxis = mChart.getAxisLeft();
        // Both y axes are hidden, and both keep a minimum of 0 so bars grow up from zero and the
        // values drawn above them stay in view.
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);// 標籤字符
        leftAxis.setAxisMinimum(0);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);// 標籤的字符
        rightAxis.setAxisMinimum(0);
        // The legend sits below the chart, left aligned and laid out horizontally, outside the
        // plot area because drawInside is false.
        Legend l = mChart.getLegend();
        //圖例在圖表中的位置
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setFormSize(16f);
        l.setXEntrySpace(4f);
    }

    /**
     * 更新統計資料
     */
    public final void updateStatistics() {
        //里程統計資料
        ArrayList<Counts> monthMiles = repository.getMonthlyMileSummaries(carId);
        // An empty list skips the whole mileage block, so its labels, values and message keep
        // whatever they showed before.
        if (monthMiles.size() != 0) {
            // Monthly mode compares the current calendar month with the one before it.
            if (isCurrentYear) {//本月
                Date currentTime = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentTime);
                binding.currentLabel.setText("本月");
                binding.previousLabel.setText("上月");
                binding.compareLabel.setText("本月與上月比較");
                int current = 0, previous = 0;
                // Calendar.MONTH is 0-based, so +1 gives 1..12. January wraps: month 1 of year Y
                // makes the previous month 12 of year Y-1.
                for (int i = 0; i < monthMiles.size(); i++) {
                    int cNow = calendar.get(Calendar.YEAR);
                    int mNow = calendar.get(Calendar.MONTH) + 1;
                    int cLast = cNow;
                    int mLast = mNow - 1;
                    if (mLast == 0) {
                        mLast = 12;
                        cLast = cNow - 1;
                    }
                    Counts monthMile = monthMiles.get(i);
                    // A row matches on first as the year and second as the month, and third holds
                    // its value; a month with no row stays 0, and if several rows match, the last
                    // one read wins.
                    if (mNow == monthMile.second && cNow == monthMile.first) {
                        current = monthMile.third;
                    }
                    if (mLast == monthMile.second && cLast == monthMile.first) {
                        previous = monthMile.third;
                    }

                }
                binding.currentValue.setText(String.valueOf(current));
                binding.previousValue.setText(String.valueOf(previous));
                // Only a positive difference gets a "+" prefix: 40 shows "+40", 0 shows "0" and
                // -15 shows "-15".
                int diff = current - previous;
                if (diff > 0) {
                    binding.diffText.setText("+" + String.valueOf(diff));
                } else {
                    binding.diffText.setText(String.valueOf(diff));
                }

                // Thresholds are tested from largest to smallest with strict >, so the first one
                // exceeded picks the message: 360 fails >1100 through >400 and lands on >350. A
                // diff of 0 falls to the decrease branch.
                if (diff > 0) {
                    if (diff > 1100) {
                        binding.messageText.setText("很厲害喔！您的里程累積下來，都可以環台不知多少圈了～");
                    } else if (diff > 1000) {
                        binding.messageText.setText("恭喜你！累積下來幾乎可以完整環島一整圈了！");
                    } else if (diff > 800) {
                        binding.messageText.setText("加油！您就快要累積到環台一整圈了～");
                    } else if (diff > 700) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是走西部從台北-花蓮的距離！");
                    } else if (diff > 600) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是走西部從台北-瑞穗的距離！");
                    } else if (diff > 550) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是走西部從台北-台東的距離！");
                    } else if (diff > 450) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從富貴角-鵝鑾鼻的距離！");
                    } else if (diff > 400) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-恆春的距離！");
                    } else if (diff > 350) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-高雄的距離！");
                    } else if (diff > 300) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-台南的距離！");
                    } else if (diff > 250) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-嘉義的距離！");
                    } else if (diff > 200) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-雲林古坑的距離！");
                    } else if (diff > 150) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-台中的距離！");
                    } else if (diff > 130) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-苗栗的距離！");
                    } else if (diff > 100) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從朴子-瑞穗的距離！");
                    } else if (diff > 80) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-新竹的距離！");
                    } else if (diff > 70) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-宜蘭的距離！");
                    } else if (diff > 50) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-桃園機場的距離！");
                    } else if (diff > 30) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-桃園的距離！");
                    } else if (diff > 20) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-基隆的距離！");
                    } else {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，這陣子比較常開上國道喔！");
                    }
                } else {//下降
                    // Negated so the decrease ladder can reuse the same positive thresholds: -260
                    // becomes 260 and picks the >250 text; 0 stays 0 and reaches the final else.
                    diff = -diff;
                    if (diff > 1100) {
                        binding.messageText.setText("很可惜！里程累積下來，都可以環台不知多少圈了～");
                    } else if (diff > 1000) {
                        binding.messageText.setText("很可惜！累積下來幾乎可以完整環島一整圈了！");
                    } else if (diff > 800) {
                        binding.messageText.setText("差一點！這差距幾乎累積到環台一整圈了～");
                    } else if (diff > 700) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是走西部從台北-花蓮的距離！");
                    } else if (diff > 600) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是走西部從台北-瑞穗的距離！");
                    } else if (diff > 550) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是走西部從台北-台東的距離！");
                    } else if (diff > 450) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從富貴角-鵝鑾鼻的距離！");
                    } else if (diff > 400) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-恆春的距離！");
                    } else if (diff > 350) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-高雄的距離！");
                    } else if (diff > 300) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-台南的距離！");
                    } else if (diff > 250) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-嘉義的距離！");
                    } else if (diff > 200) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-雲林古坑的距離！");
                    } else if (diff > 150) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-台中的距離！");
                    } else if (diff > 130) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-苗栗的距離！");
                    } else if (diff > 100) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從朴子-瑞穗的距離！");
                    } else if (diff > 80) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-新竹的距離！");
                    } else if (diff > 70) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-宜蘭的距離！");
                    } else if (diff > 50) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-桃園機場的距離！");
                    } else if (diff > 30) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-桃園的距離！");
                    } else if (diff > 20) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-基隆的距離！");
                    } else {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，這陣子比較常開上國道喔！");
                    }
                }
            } else {//一整年

                // Yearly mode: the current calendar year's total is set against selectedYear's
                // total.
                Date currentTime = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentTime);
                int currentY = calendar.get(Calendar.YEAR);//今年
                // The "current" label shows the current calendar year, not the selected one; the
                // "previous" label shows selectedYear.
                binding.currentLabel.setText(String.valueOf(currentY));
                binding.previousLabel.setText(String.valueOf(selectedYear));
                binding.compareLabel.setText("與去年同期比較");
                int current = 0, previous = 0;
                // Every row for a year is summed, regardless of month; rows for any other year are
                // ignored.
                for (int i = 0; i < monthMiles.size(); i++) {
                    Counts monthMile = monthMiles.get(i);
                    int select_year = monthMile.first;
                    if (select_year == currentY) {
                        current += monthMile.third;
                    }
                    if (select_year == selectedYear) {
                        previous += monthMile.third;
                    }

                }
                binding.currentValue.setText(String.valueOf(current));
                binding.previousValue.setText(String.valueOf(previous));


                // The sign display and message ladder below follow the same rules as the monthly
                // branch, applied to the two yearly totals.
                int diff = current - previous;
                if (diff > 0) {
                    binding.diffText.setText("+" + String.valueOf(diff));
                } else {
                    binding.diffText.setText(String.valueOf(diff));
                }

                if (diff > 0) {
                    if (diff > 1100) {
                        binding.messageText.setText("很厲害喔！您的里程累積下來，都可以環台不知多少圈了～");
                    } else if (diff > 1000) {
                        binding.messageText.setText("恭喜你！累積下來幾乎可以完整環島一整圈了！");
                    } else if (diff > 800) {
                        binding.messageText.setText("加油！您就快要累積到環台一整圈了～");
                    } else if (diff > 700) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是走西部從台北-花蓮的距離！");
                    } else if (diff > 600) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是走西部從台北-瑞穗的距離！");
                    } else if (diff > 550) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是走西部從台北-台東的距離！");
                    } else if (diff > 450) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從富貴角-鵝鑾鼻的距離！");
                    } else if (diff > 400) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-恆春的距離！");
                    } else if (diff > 350) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-高雄的距離！");
                    } else if (diff > 300) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-台南的距離！");
                    } else if (diff > 250) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-嘉義的距離！");
                    } else if (diff > 200) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-雲林古坑的距離！");
                    } else if (diff > 150) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-台中的距離！");
                    } else if (diff > 130) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-苗栗的距離！");
                    } else if (diff > 100) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從朴子-瑞穗的距離！");
                    } else if (diff > 80) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-新竹的距離！");
                    } else if (diff > 70) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-宜蘭的距離！");
                    } else if (diff > 50) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-桃園機場的距離！");
                    } else if (diff > 30) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-桃園的距離！");
                    } else if (diff > 20) {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，大約是從台北-基隆的距離！");
                    } else {
                        binding.messageText.setText("比較下來多了" + String.valueOf(diff) + "km，這陣子比較常開上國道喔！");
                    }
                } else {//下降
                    // Same negation as in monthly mode, so a yearly total 120 lower reads as 120
                    // and picks the >100 text.
                    diff = -(diff);
                    if (diff > 1100) {
                        binding.messageText.setText("很可惜！里程累積下來，都可以環台不知多少圈了～");
                    } else if (diff > 1000) {
                        binding.messageText.setText("很可惜！累積下來幾乎可以完整環島一整圈了！");
                    } else if (diff > 800) {
                        binding.messageText.setText("差一點！這差距幾乎累積到環台一整圈了～");
                    } else if (diff > 700) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是走西部從台北-花蓮的距離！");
                    } else if (diff > 600) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是走西部從台北-瑞穗的距離！");
                    } else if (diff > 550) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是走西部從台北-台東的距離！");
                    } else if (diff > 450) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從富貴角-鵝鑾鼻的距離！");
                    } else if (diff > 400) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-恆春的距離！");
                    } else if (diff > 350) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-高雄的距離！");
                    } else if (diff > 300) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-台南的距離！");
                    } else if (diff > 250) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-嘉義的距離！");
                    } else if (diff > 200) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-雲林古坑的距離！");
                    } else if (diff > 150) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-台中的距離！");
                    } else if (diff > 130) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-苗栗的距離！");
                    } else if (diff > 100) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從朴子-瑞穗的距離！");
                    } else if (diff > 80) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-新竹的距離！");
                    } else if (diff > 70) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-宜蘭的距離！");
                    } else if (diff > 50) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-桃園機場的距離！");
                    } else if (diff > 30) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-桃園的距離！");
                    } else if (diff > 20) {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，大約是從台北-基隆的距離！");
                    } else {
                        binding.messageText.setText("比較下來少了" + String.valueOf(diff) + "km，這陣子比較常開上國道喔！");
                    }
                }

            }
        }

        //額度統計資料
        ArrayList<Counts> monthAmounts = repository.getMonthlyAmounts(carId);
        // The amounts block has the same structure as the mileage block: nothing is written when
        // the list is empty.
        if (monthAmounts.size() != 0) {
            if (isCurrentYear) {//本月
                binding.amountCurrentLabel.setText("本月");
                binding.amountPreviousLabel.setText("上月");
                binding.amountCompareLabel.setText("本月與上月比較");
                Date currentTime = new Date();
                int current = 0, previous = 0;
                // Each row is matched against the current and previous year-month pair, with the
                // same January-to-December wrap as the mileage block; unmatched months stay 0.
                for (int i = 0; i < monthAmounts.size(); i++) {
                    currentTime = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentTime);
                    int cNow = calendar.get(Calendar.YEAR);
                    int mNow = calendar.get(Calendar.MONTH) + 1;
                    int cLast = cNow;
                    int mLast = mNow - 1;
                    if (mLast == 0) {
                        mLast = 12;
                        cLast = cNow - 1;
                    }

                    Counts monthAmount = monthAmounts.get(i);
                    if (mNow == monthAmount.second && cNow == monthAmount.first) {
                        current = monthAmount.third;
                    }
                    if (mLast == monthAmount.second && cLast == monthAmount.first) {
                        previous = monthAmount.third;
                    }

                }
                binding.amountCurrentValue.setText(String.valueOf(current));
                binding.amountPreviousValue.setText(String.valueOf(previous));

                // Stored as float although both sides are int, then cast back for display: current
                // 320 and previous 180 give 140.0, shown as "+140".
                float diff = current - previous;
                if (diff > 0) {
                    binding.amountDiffText.setText("+" + String.valueOf((int) diff));
                } else {
                    binding.amountDiffText.setText(String.valueOf((int) diff));
                }

                // The fuel figure in the message is the amount difference divided by 28: 140 gives
                // 5.0.
                double m = diff / 28.0f;


                if (diff > 0) {
                    // Rounded to two decimals by Math.round(m * 100) / 100, then built from its
                    // String form and stripped of trailing zeros: 5.0 prints "5" and 1.50 prints
                    // "1.5".
                    double divide = Double.valueOf(Math.round(m * 100)) / 100.0;
                    String value = String.valueOf(divide);
                    BigDecimal bd = new BigDecimal(value);
                    bd = bd.stripTrailingZeros();
                    binding.amountMessage.setText("您這個月的通行費比上個月多" + (int) diff + "元，大約可以加" + bd + "公升的95無鉛汽油");

                } else {
                    // A zero or negative diff lands here; -m makes the figure positive, so -56
                    // gives "少56元" and "2" litres, while 0 gives "少0元" and "0".
                    double divide = Double.valueOf(Math.round(-m * 100)) / 100.0;
                    String value = String.valueOf(divide);
                    BigDecimal bd = new BigDecimal(value);
                    bd = bd.stripTrailingZeros();
                    binding.amountMessage.setText("您這個月的通行費比上個月少" + (int) (-diff) + "元，大約可以加" + bd + "公升的95無鉛汽油");

                }
            } else {//整年
                // Yearly amounts: rows are summed by year exactly as in the yearly mileage block.
                Date currentTime = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentTime);
                int currentY = calendar.get(Calendar.YEAR);//今年
                binding.amountCurrentLabel.setText(String.valueOf(currentY));
                binding.amountPreviousLabel.setText(String.valueOf(selectedYear));
                binding.amountCompareLabel.setText("與去年同期比較");
                int current = 0, previous = 0;
                for (int i = 0; i < monthAmounts.size(); i++) {

                    Counts monthAmount = monthAmounts.get(i);
                    int select_year = monthAmount.first;
                    if (select_year == currentY) {
                        current += monthAmount.third;
                    }
                    if (select_year == selectedYear) {
                        previous += monthAmount.third;
                    }

                }
                binding.amountCurrentValue.setText(String.valueOf(current));
                binding.amountPreviousValue.setText(String.valueOf(previous));
                float diff = current - previous;
                if (diff > 0) {
                    binding.amountDiffText.setText("+" + String.valueOf((int) diff));
                } else {
                    binding.amountDiffText.setText(String.valueOf((int) diff));
                }
                // The same division by 28 and rounding apply to the yearly totals; the message
                // text is identical to the monthly one.
                double m = diff / 28.0f;


                if (diff > 0) {

                    // A positive difference goes through the same two-decimal rounding as the
                    // monthly branch: a difference of 70 gives 2.5, shown as "2.5".
                    double divide = Double.valueOf(Math.round(m * 100)) / 100.0;
                    String value = String.valueOf(divide);
                    BigDecimal bd = new BigDecimal(value);
                    bd = bd.stripTrailingZeros();
                    binding.amountMessage.setText("您這個月的通行費比上個月多" + (int) diff + "元，大約可以加" + bd + "公升的95無鉛汽油");
                } else {
                    // A zero or negative yearly difference is negated before rounding, so the
                    // litre figure is never shown as negative.
                    double divide = Double.valueOf(Math.round(-m * 100)) / 100.0;
                    String value = String.valueOf(divide);
                    BigDecimal bd = new BigDecimal(value);
                    bd = bd.stripTrailingZeros();
                    binding.amountMessage.setText("您這個月的通行費比上個月少" + (int) (-diff) + "元，大約可以加" + bd + "公升的95無鉛汽油");
                }


            }
        }

        //折扣統計資料
        yearRecords = repository.getMonthlyDiscounts(carId);
        // An empty result skips the discount block and leaves its views unchanged.
        if (yearRecords.size() != 0 && yearRecords != null) {
            if (isCurrentYear) {//本月
                binding.discountCurrentLabel.setText("本月");
                binding.discountPreviousLabel.setText("上月");
                binding.discountCompareLabel.setText("本月與上月比較");

                int current = 0, previous = 0;
                // Current and previous months are matched exactly as in the mileage block, with
                // the same wrap from January to December.
                for (int i = 0; i < yearRecords.size(); i++) {
                    Date currentTime = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentTime);
                    int cNow = calendar.get(Calendar.YEAR);
                    int mNow = calendar.get(Calendar.MONTH) + 1;
                    int cLast = cNow;
                    int mLast = mNow - 1;
                    if (mLast == 0) {
                        mLast = 12;
                        cLast = cNow - 1;
                    }
                    Counts yearRecord = yearRecords.get(i);

                    if (mNow == yearRecord.second && cNow == yearRecord.first) {
                        current = yearRecord.third;
                    }
                    if (mLast == yearRecord.second && cLast == yearRecord.first) {
                        previous = yearRecord.third;
                    }


                }
                // Discount values are displayed with their sign flipped, so a stored -50 shows as
                // 50.
                binding.discountCurrentValue.setText(String.valueOf(-current));
                binding.discountPreviousValue.setText(String.valueOf(-previous));
                binding.discountDiffText.setText(String.valueOf((current - previous)));

                // This equals previous minus current: current -80 and previous -30 give 80 - 30 =
                // 50, shown as "+50".
                int diff = -current - (-previous);
                if (diff > 0) {
                    binding.discountDiffText.setText("+" + String.valueOf(diff));
                } else {
                    binding.discountDiffText.setText(String.valueOf((diff)));
                }
                // The positive ladder has no branch for 1 to 10, so a diff in that range leaves
                // discountMessage with its earlier text.
                if (diff > 0) {
                    //省
                    if (diff > 500) {
                        binding.discountMessage.setText("省下這麼多！下次該換您請客了喔～");
                    } else if (diff > 350) {
                        binding.discountMessage.setText("很棒耶！本月份省下的錢可以買一桶炸雞全餐");
                    } else if (diff > 250) {
                        binding.discountMessage.setText("不錯喔！本月您省下一盒大披薩的費用～");

                    } else if (diff > 200) {
                        binding.discountMessage.setText("太棒了！本月您省下一串衛生紙的費用！");

                    } else if (diff > 120) {
                        binding.discountMessage.setText("嘿～這個月賺到一杯星巴克摩卡咖啡！");
                    } else if (diff > 100) {
                        binding.discountMessage.setText("真厲害！本月份可以多吃一個雞腿便當～");

                    } else if (diff > 60) {
                        binding.discountMessage.setText("太棒了！您這個月多省下的費用，可以買一杯珍珠奶茶耶！");

                    } else if (diff > 40) {
                        binding.discountMessage.setText("嘿！這個月您可以多喝一瓶透心涼的台啤來犒賞自己！");

                    } else if (diff > 30) {
                        binding.discountMessage.setText("獎勵一下～剛省下一支霜淇淋啦！");

                    } else if (diff > 20) {
                        binding.discountMessage.setText("您本月可以多吃一顆御飯糰喔！");

                    } else if (diff > 10) {
                        binding.discountMessage.setText("耶～本月份您省下了一顆茶葉蛋的費用！");

                    }

                } else {//沒省
                    // Every threshold above 10 sets the same message. A diff of 10 or less,
                    // including 0, gets the encouragement text in the final else.
                    diff = -diff;
                    if (diff > 500) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");

                    } else if (diff > 350) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");

                    } else if (diff > 250) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 200) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 120) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 100) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 60) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 40) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 30) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 20) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 10) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else {
                        binding.discountMessage.setText("不錯喔！有好的開始，請再接再厲！");

                    }


                }
            } else {//整年
                // Yearly discounts: stored values are summed per year and shown negated, as in
                // monthly mode.
                Date currentTime = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentTime);
                int currentY = calendar.get(Calendar.YEAR);//今年
                binding.discountCurrentLabel.setText(String.valueOf(currentY));
                binding.discountPreviousLabel.setText(String.valueOf(selectedYear));
                binding.discountCompareLabel.setText("與去年同期比較");
                int current = 0, previous = 0;
                for (int i = 0; i < yearRecords.size(); i++) {
                    Counts yearRecord = yearRecords.get(i);

                    int select_year = yearRecord.first;
                    if (select_year == currentY) {
                        current += yearRecord.third;
                    }
                    if (select_year == selectedYear) {
                        previous += yearRecord.third;
                    }

                }
                binding.discountCurrentValue.setText(String.valueOf(-current));
                binding.discountPreviousValue.setText(String.valueOf(-previous));
                // Same sign rule as monthly: yearly sums of -900 now and -400 for selectedYear
                // give 500.
                int diff = -current - (-previous);
                if (diff > 0) {
                    binding.discountDiffText.setText("+" + String.valueOf(diff));
                } else {
                    binding.discountDiffText.setText(String.valueOf((diff)));
                }
                // Unlike the monthly ladder, this one ends in an else, so 1 to 10 gets the
                // encouragement text.
                if (diff > 0) {
                    //省
                    if (diff > 500) {
                        binding.discountMessage.setText("省下這麼多！下次該換您請客了喔～");

                    } else if (diff > 350) {
                        binding.discountMessage.setText("很棒耶！本年份省下的錢可以買一桶炸雞全餐");

                    } else if (diff > 250) {
                        binding.discountMessage.setText("不錯喔！本年您省下一盒大披薩的費用～");

                    } else if (diff > 200) {
                        binding.discountMessage.setText("太棒了！本年您省下一串衛生紙的費用！");

                    } else if (diff > 120) {
                        binding.discountMessage.setText("嘿～這年賺到一杯星巴克摩卡咖啡！");

                    } else if (diff > 100) {
                        binding.discountMessage.setText("真厲害！本年份可以多吃一個雞腿便當～");

                    } else if (diff > 60) {
                        binding.discountMessage.setText("太棒了！您這年多省下的費用，可以買一杯珍珠奶茶耶！");

                    } else if (diff > 40) {
                        binding.discountMessage.setText("嘿！這年您可以多喝一瓶透心涼的台啤來犒賞自己！");

                    } else if (diff > 30) {
                        binding.discountMessage.setText("獎勵一下～剛省下一支霜淇淋啦！");

                    } else if (diff > 20) {
                        binding.discountMessage.setText("您本年可以多吃一顆御飯糰喔！");

                    } else if (diff > 10) {
                        binding.discountMessage.setText("耶～本年份您省下了一顆茶葉蛋的費用！");

                    } else {
                        binding.discountMessage.setText("不錯喔！有好的開始，請再接再厲！");
                    }

                } else {//沒省

                    // After negation only values above 10 set a message; 0 to 10 leaves
                    // discountMessage as it was.
                    diff = -diff;
                    if (diff > 500) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");

                    } else if (diff > 350) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");

                    } else if (diff > 250) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 200) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 120) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 100) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 60) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 40) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 30) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 20) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    } else if (diff > 10) {
                        binding.discountMessage.setText("沒關係！下一次就會轉正了");
                    }
                }
            }
        }

    }

    /**
     * Runs before onCreateView, so carId and repository are ready when the view first queries
     * data.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments carId stays 0 and every query runs with that id.
        Bundle args = getArguments();
        if (args != null) {
            carId = args.getInt("CarId");
        }
        this.repository = new EtcDatabase(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated binding is kept in the field that updateStatistics and onItemSelected write
        // to.
        binding = DataBindingUtil.inflate(inflater, R.layout.fm_etc_detail_statistics, container, false);
        binding.setLifecycleOwner(this);
        // The listener is attached before the adapter and selection are set, so the spinner's
        // report of its initial selection reaches onItemSelected, which fills the chart.
        binding.yearSpinner.setOnItemSelectedListener(this);

        //下拉選單年份
        ArrayList<Integer> years = repository.getBillYears(carId);
        // The items are Integers, and onItemSelected relies on that when it casts the selected
        // item to int.
        ArrayAdapter<Integer> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.details_statistics_spinner, years);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.yearSpinner.setAdapter(spinnerAdapter);
        // The first year in the list is selected initially.
        binding.yearSpinner.setSelection(0);


        // 初始化圖表
        setupChart(binding.barChart);


        // Runs with isCurrentYear still at its initial true, so the first text shown is a
        // month-over-month comparison.
        updateStatistics();
        return binding.getRoot();
    }


    /**
     * 回呼當選單選擇時
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long id) {
        // The selected item is unboxed from the Integer adapter item set in onCreateView.
        Spinner spinner = (Spinner) parent;
        int select_year = (int) spinner.getSelectedItem();
        selectedYear = select_year;
        Date currentTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        int currentY = calendar.get(Calendar.YEAR);//今年
        // Monthly mode applies only when the picked year equals the current calendar year; any
        // other year switches all three blocks to yearly totals.
        if (currentY == selectedYear) {
            isCurrentYear = true;
        } else {
            isCurrentYear = false;
        }
        // Text statistics are refreshed first, then the chart below is rebuilt for the same year.
        updateStatistics();

        BarChart mChart = binding.barChart;
        // The loop reads indices 0 to 11 of both lists, so each must hold at least 12 elements;
        // element i is drawn at x position i.
        ArrayList<Integer> monthAmounts = repository.getMonthlyAmountsByYear(carId, select_year);
        ArrayList<Float> monthMiles = repository.getMonthlyMiles(carId, select_year);
        ArrayList<BarEntry> valsTW = new ArrayList<>();
        ArrayList<BarEntry> valsCoal = new ArrayList<>();
        int totalAmount = 0;
        float totalMiles = 0;
        // 添加12個月
        for (int i = 0; i < 12; i++) {
            // Each month's amount and miles are added to the running totals and to their bar sets
            // in the same pass.
            int amount = monthAmounts.get(i);
            totalAmount += amount;
            valsTW.add(new BarEntry(i, amount));
            float mile = monthMiles.get(i);
            totalMiles += mile;
            valsCoal.add(new BarEntry(i, mile));
        }

        // Both sets get a thirteenth zero entry at x 12, which widens the x range past the last
        // month; its label is blank whenever 12 is not a valid index into monthLabels.
        valsTW.add(new BarEntry(12, 0f));
        valsCoal.add(new BarEntry(12, 0f));

        binding.totalAmountText.setText(String.valueOf(totalAmount));
        double m = totalMiles;
        // Total miles are rounded to one decimal: 1234.56 × 10 = 12345.6, rounding to 12346 and
        // giving 1234.6.
        double kk = Double.valueOf(Math.round(m * 10)) / 10.0;
        String value = String.valueOf(kk);
        BigDecimal bd = new BigDecimal(value);
        bd = bd.stripTrailingZeros();
        binding.totalMilesText.setText(String.valueOf(bd));
        // Total miles are divided by 40000 and rounded to two decimals through a float: 20000
        // gives 0.5, shown as "0.5".
        m = totalMiles / 40000;
        kk = Double.valueOf(Math.round(m * 100)) / 100.0;
        value = String.valueOf((float) kk);
        bd = new BigDecimal(value);
        bd = bd.stripTrailingZeros();
        binding.litresText.setText(String.valueOf(bd));
        // Total miles are divided by 1080 and rounded the same way: 2160 gives 2.0, shown as "2".
        m = totalMiles / 1080;
        kk = Double.valueOf(Math.round(m * 100)) / 100.0;
        value = String.valueOf((float) kk);
        bd = new BigDecimal(value);
        bd = bd.stripTrailingZeros();
        binding.costText.setText(String.valueOf(bd));
        // 正常的文字標籤內容
        String groupA = getString(R.string.bar_of_month);
        // The first set holds the monthly amounts under the R.string.bar_of_month legend label.
        BarDataSet set1 = new BarDataSet(valsTW, groupA);
        set1.setDrawValues(true); // 在柱的上方顯示值
        set1.setColor(getResources().getColor(R.color.apple_green)); // 條柱顏色
        set1.setValueTextColor(getResources().getColor(R.color.apple_green)); // 值的文字的顏色
        set1.setValueTextSize(12f); // 值的文字大小
        // A BlankZeroFormatterOne built with this fragment formats the values drawn above the
        // amount bars.
        set1.setValueFormatter(new BlankZeroFormatterOne(this)); // 值的格式化

        String groupB = getString(R.string.bar_of_miles);
        // The second set holds the monthly miles under the R.string.bar_of_miles legend label,
        // with its own formatter.
        BarDataSet set2 = new BarDataSet(valsCoal, groupB);
        set2.setDrawValues(true);
        set2.setValueTextSize(12f);
        set2.setColor(getResources().getColor(R.color.very_light_orange));
        set2.setValueTextColor(getResources().getColor(R.color.very_light_orange));

        set2.setValueFormatter(new BlankZeroFormatterTwo(this));
        // Set order fixes the order inside each group: the amount bar comes first and the miles
        // bar follows it.
        IBarDataSet[] dataSets = {set1, set2};
        BarData data = new BarData(dataSets);


        mChart.setData(data);
        //重新保存
        set1.setValues(valsTW);
        set2.setValues(valsCoal);
        // Bar width must be set before groupBars. With width 0.45, bar space 0.01 and group space
        // 0.08, a group spans 2 × (0.45 + 0.01) + 0.08 = 1.0, so each month fills exactly one x
        // unit, matching granularity 1 and the centred labels.
        data.setBarWidth(0.45f);
        mChart.groupBars(0f, 0.08f, 0.01f);
        // Extra offsets are 0 left, 0 top, 30 right and 10 bottom around the plot area.
        mChart.setExtraOffsets(0, 0, 30, 10);
        mChart.animateY(1000);
        mChart.invalidate();
        // setupChart runs again after the data is set, so the viewport scale and visible-range
        // limit are applied to the new data and monthLabels is reloaded.
        setupChart(mChart);
    }

    /**
     * Nothing happens when the selection is cleared; the last statistics and chart stay on screen.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
