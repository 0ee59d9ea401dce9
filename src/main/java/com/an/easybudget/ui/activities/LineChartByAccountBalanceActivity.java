/*
 * Shows an account balance line chart for a date range, grouped by day or by month. The range and
 * grouping come from intent extras, and an end date in the future is cut back to now. A balance
 * loader reports per-day totals to a callback. The callback adds them onto the balance of
 * everything booked before the range, turns them into running balances, groups them and builds
 * chart entries, and only then sets up the views. Setting the hidden seek bar's progress fires
 * onProgressChanged, which builds the data set and redraws; maxBalance and minBalance are shared
 * across these steps and set the y-axis limits.
 */
package com.an.easybudget.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import app.error.ErrorLogger;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.holder.DateWindow;
import app.settings.AppUtils;
import app.budget.core.ui.base.BaseChartActivity;
import app.ui.callback.TotalsListener;
import app.ui.grouping.PeriodGrouping;
import app.ui.format.DateAxisFormatter;
import app.ads.export.BalanceLoader;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import com.an.easybudget.sl.dto.VTotalEventValuesAndBalance;
import com.github.mikephil.charting.charts.LineChart;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineChartByAccountBalanceActivity extends BaseChartActivity implements SeekBar.OnSeekBarChangeListener {

    private LineChart chart;
    private TextView xMaxLabel;
    private SeekBar seekBar;

    private Date startDate;
    private Date endDate;
    private PeriodGrouping chartInterval;
    private HashMap<String, String> monthNames;

    /**
     * Built once the totals arrive; setChartData wraps them in a new data set on each progress
     * change.
     */
    private ArrayList<Entry> chartEntries;
    /**
     * Highest and lowest plotted balance, reset to zero before loading, so the y-axis range always
     * includes zero.
     */
    private double maxBalance;
    private double minBalance;
    private BudgetService dataManager;
    /**
     * Month names for ByMonth entries, where label index i belongs to the entry at x = i + 0.5.
     */
    private ArrayList<String> monthLabels;

    @Override
    protected void saveChart() {

        // Hands the chart to the base class to save under the name LineChartTime.
        saveChartAs(chart, "LineChartTime");
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_chart_by_item_type);

        // All loading starts here; the views are wired in setupChart only after data arrives.
        readIntentExtras();
    }

    private void readIntentExtras() {

        try {

            // Month names must exist before buildChartEntries runs in the loader callback.
            initMonthNames();

            startDate =  (Date)getIntent().getSerializableExtra("START_DATE");
            endDate =  (Date)getIntent().getSerializableExtra("TO_DATE");
            // valueOf throws for a missing or unknown name; the catch below logs it and rethrows
            // through ErrorLogger.
            chartInterval = PeriodGrouping.valueOf(getIntent().getStringExtra("CHART_INTERVAL"));

            loadChartData();

        } catch (Exception e) {

            ErrorLogger.logAndThrow(e);
        }
    }

    private void loadChartData() {

        // The service is later used inside the loader callback to fetch the opening totals.
        this.dataManager = BudgetServiceFactory.createService();
        // Both extremes start at zero, so with only positive balances the axis minimum stays at
        // zero, and with only negative ones the maximum does.
        this.maxBalance = 0;
        this.minBalance = 0;

        // The clamped value is stored in the field, so the loader and the chart description both
        // use it.
        endDate = clampToNow(endDate);

        loadAccountBalances(startDate, endDate);
    }

    private Date clampToNow(Date endDate) {

        // Example: an end date next month becomes the current moment; past dates are returned
        // unchanged.
        if (endDate.after(new Date()))
            endDate = new Date();

        return endDate;
    }

    private void setupChart() {

        xMaxLabel = findViewById(R.id.tvXMax);

        seekBar = findViewById(R.id.seekBar1);
        // The seek bar stays hidden; it serves only as the trigger that fills the chart through
        // onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setVisibility(View.GONE);

        chart = findViewById(R.id.chart1);
        chart.getDescription().setEnabled(true);

        setChartDescription();

        // enable touch gestures
        chart.setTouchEnabled(true);

        chart.setDragDecelerationFrictionCoef(0.9f);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);

        // set an alternative background color
        chart.setBackgroundColor(Color.WHITE);

        // With zero offsets the chart fills the view, which is why both axes draw their labels
        // inside it.
        chart.setViewPortOffsets(0, 0, 0, 0);

        // setting the progress triggers onProgressChanged, which fills the chart
        seekBar.setProgress(100);

        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.setTypeface(typeface);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(Color.BLACK);
        // Centered labels with granularity 1 fall between whole x values, matching the ByMonth
        // entries at i + 0.5.
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);

        YAxis leftAxis = chart.getAxisLeft();

        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTypeface(typeface);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        // Example: with minBalance -400 and maxBalance 800 the axis runs from -500 to 1000, a 25%
        // margin on each side.
        leftAxis.setAxisMinimum((float) (this.minBalance * 1.25));
        leftAxis.setAxisMaximum((float) (this.maxBalance * 1.25));
        leftAxis.setYOffset(-9f);
        leftAxis.setTextColor(Color.BLACK);

        chart.getAxisRight().setEnabled(false);
    }

    private void initMonthNames() {

        // Keys are 1-based month numbers as strings, matching Calendar.MONTH + 1 in
        // buildChartEntries.
        monthNames = new HashMap<>(12);

        monthNames.put("1", "Jan");
        monthNames.put("2", "Feb");
        monthNames.put("3", "Mar");
        monthNames.put("4", "Apr");
        monthNames.put("5", "May");
        monthNames.put("6", "Jun");
        monthNames.put("7", "Jul");
        monthNames.put("8", "Aug");
        monthNames.put("9", "Sep");
        monthNames.put("10", "Oct");
        monthNames.put("11", "Nov");
        monthNames.put("12", "Dec");
    }

    private void loadAccountBalances(final Date startDate, final Date endDate) {

        //get account balances

        BalanceLoader loader = new BalanceLoader(this, startDate, endDate);

        // All the work happens in this callback; nothing after startLoading can rely on loaded
        // data.
        loader.setListener(new TotalsListener() {

            @Override
            public void onTotalsLoaded(Map<String, Double> totalsByDay) {

                try {

                    // The opening totals cover from the fixed first date below up to the day
                    // before the range, so the first plotted value builds on what was booked
                    // earlier.
                    Date dayBefore = DateUtils.addDays(startDate, -1);
                    Date firstDate = DateUtils.createDate(2000, 1, 1);

                    // balance of everything booked before the chart period
                    VTotalEventValuesAndBalance openingTotals = EventHelper.totalBaseEvents(
                            dataManager.getTotalEvents(new DateWindow(firstDate, dayBefore)));

                    // Every calendar day in the range, both ends included, so days without
                    // bookings still get a balance.
                    List<Date> days = DateUtils.getDatesInclusive(startDate, endDate);

                    // Both branches rewrite totalsByDay in place into running balances before it
                    // is grouped.
                    switch (chartInterval) {

                        case ByDay: {

                            applyDailyBalance(totalsByDay, openingTotals, days);
                            break;
                        }
                        case ByMonth: {

                            applyMonthlyBalance(totalsByDay,openingTotals, days);
                            break;
                        }
                        default:
                            // Any PeriodGrouping other than ByDay and ByMonth fails loading.
                            throw new RuntimeException("Chart interval is not implemented");
                    }

                    // For ByDay this also updates maxBalance and minBalance, so it must run before
                    // setupChart reads them.
                    Map<String, Double> groupedValues = groupByInterval(totalsByDay);

                    chartEntries = buildChartEntries(groupedValues);

                    // Setup runs last because it reads the extremes and, through the seek bar, the
                    // entries.
                    setupChart();

                } catch (Exception e) {

                    ErrorLogger.logAndThrow(e);
                }
            }
        });
        loader.startLoading();
    }

    private ArrayList<Entry> buildChartEntries(Map<String, Double> groupedValues) {

        // ByMonth keys are month-end date strings. They are sorted as strings and placed at x = i
        // + 0.5, so each point sits in the middle of its month slot.
        if (chartInterval == PeriodGrouping.ByMonth) {

            ArrayList<Entry> values = new ArrayList<Entry>();

            ArrayList<String> sortedKeys = new ArrayList<String>();
            for (String tag : groupedValues.keySet())
                sortedKeys.add(tag);
            Collections.sort(sortedKeys);

            String formattedDate = null;

            Calendar cal = Calendar.getInstance();
            monthLabels = new ArrayList<String>();

            float amount;

            for (int i = 0; i < sortedKeys.size(); i++) {

                formattedDate = sortedKeys.get(i);

                cal.setTime(DateUtils.parseDate(formattedDate));
                // Calendar.MONTH is zero-based, hence the + 1 to match the monthNames keys; for
                // example, a March key gives 3 and the label Mar.
                monthLabels.add(monthNames.get(Integer.toString(cal.get(Calendar.MONTH) + 1)));

                amount = groupedValues.get(formattedDate).floatValue();
                values.add(new Entry(i + .5f, amount));
            }

            return values;

        } else if (chartInterval == PeriodGrouping.ByDay) {

            ArrayList<Entry> values = new ArrayList<Entry>();

            ArrayList<String> sortedKeys = new ArrayList<String>();
            for (String tag : groupedValues.keySet())
                sortedKeys.add(tag);
            Collections.sort(sortedKeys);

            float amount;

            for (String formattedDate : sortedKeys) {

                amount = groupedValues.get(formattedDate).floatValue();

                // Daily points use the epoch time in milliseconds as x, and DateAxisFormatter
                // turns that value back into labels.
                long longDate = DateUtils.parseDate(formattedDate).getTime();

                values.add(new Entry(longDate, amount));
            }

            return values;
        }

        // Reached for any grouping other than ByMonth and ByDay.
        throw new RuntimeException("Chart interval type is not implemented");
    }


    /**
     * Turns per-day totals into month-end running balances. Days are first summed per month, then
     * the month sums are added to the opening balance in key order, and the map is refilled with
     * only the month-end keys. Example: an opening balance of 100, January days totalling 30 and
     * February days totalling -10 give 130 at January's end key and 120 at February's.
     */
    private void applyMonthlyBalance(Map<String, Double> totalsByMonth, VTotalEventValuesAndBalance openingTotals,  List<Date> days) {

        double balance = openingTotals.getBalance();
        Map<String, Double> tempTotals = new HashMap<>();

        for (Date day : days)
            accumulateMonthly(totalsByMonth, tempTotals, day);

        // replace the totals with the running balance per month, in date order

        totalsByMonth.clear();

        // Only month-end keys remain from here on, so later steps see one value per month.
        List<String> sortedKeys = new ArrayList<String>();
        for (String key : tempTotals.keySet())
            sortedKeys.add(key);
        Collections.sort(sortedKeys);

        for (String key : sortedKeys) {

            double dayValue;

            if (tempTotals.containsKey(key))
                dayValue = tempTotals.get(key);
            else
                dayValue = 0;

            balance = balance + dayValue;
            totalsByMonth.remove(key);
            totalsByMonth.put(key, balance);

            // The extremes follow the month-end balances that the chart draws.
            if (balance > maxBalance)
                maxBalance = balance;

            if (balance < minBalance)
                minBalance = balance;
        }
    }

    /**
     * Adds one day's total, or zero if that day has no entry, to the sum stored in monthTotals
     * under the key of its month's last day.
     */
    private void accumulateMonthly(Map<String, Double> dayTotals, Map<String, Double> monthTotals, Date day) {

        double monthValue;
        double dayValue;
        String key = DateUtils.formatDate(day);
        Calendar cal = Calendar.getInstance();

        try {
            // The key is parsed back so the Calendar holds the same formatted day; a parse failure
            // is logged and rethrown.
            cal.setTime(DateUtils.parseDate(key));

        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;

        // day totals are collected under the last day of their month
        Date newDate = DateUtils.createDate(year, month, DateUtils.getMonthLength(year, month));
        String balanceKey = DateUtils.formatDate(newDate);

        if (dayTotals.containsKey(key))
            dayValue = dayTotals.get(key);
        else
            dayValue = 0;

        // The first day seen in a month creates its entry, so a month without bookings still gets
        // a zero sum and a point.
        if (!monthTotals.containsKey(balanceKey))
            monthTotals.put(balanceKey, dayValue);

        else {
            monthValue = monthTotals.get(balanceKey) + dayValue;
            monthTotals.remove(balanceKey);
            monthTotals.put(balanceKey, monthValue);
        }
    }

    /**
     * Replaces each day's total with the running balance up to that day, in the order of the days
     * list. Example: an opening balance of 100 with totals of 20 on the first day and -50 on the
     * third gives 120, 120 and 70.
     */
    private void applyDailyBalance(Map<String, Double> totalsByDay, VTotalEventValuesAndBalance openingTotals, List<Date> days) {

        double balance = openingTotals.getBalance();

        for (Date day : days) {

            String key = DateUtils.formatDate(day);
            double amount;

            if (totalsByDay.containsKey(key)) {

                amount = totalsByDay.get(key);

            } else {

                amount = 0;
            }

            balance = balance + amount;

            totalsByDay.remove(key);
            totalsByDay.put(key, balance);
        }
    }

    private void setChartDescription() {

        // The description ends up as the resource text, then " by day" or " by month", then the
        // period with both formatted dates.
        chart.getDescription().setText(AppUtils.getResourceString(R.string.account_balance));
        chart.getDescription().setText(chart.getDescription().getText() +
                " by " + (chartInterval == PeriodGrouping.ByDay ? "day" : "month") +
                " for period " + DateUtils.formatDate(startDate) + " - " +
                DateUtils.formatDate(endDate));
    }

    private void setChartData(int count, float range) {

        // A new data set is built from chartEntries on every call, so repeated progress changes
        // replace the line instead of adding another.
        LineDataSet set1 = new LineDataSet(chartEntries, "DataSet 1");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(ColorTemplate.getHoloBlue());
        set1.setValueTextColor(ColorTemplate.getHoloBlue());
        set1.setLineWidth(1.5f);
        set1.setDrawCircles(false);

        set1.setDrawValues(false);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircleHole(false);


        LineData data = new LineData(set1);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);

        // ByDay formats the millisecond x values as dates with five labels; ByMonth maps each
        // entry's index to monthLabels, with one label per month.
        if(chartInterval == PeriodGrouping.ByDay) {

            chart.getXAxis().setValueFormatter(new DateAxisFormatter());
            chart.getXAxis().setLabelCount(5);

        } else if(chartInterval == PeriodGrouping.ByMonth) {

            chart.getXAxis().setLabelCount(monthLabels.size());
            chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(this.monthLabels));

        }

        chart.setData(data);
    }

    /**
     * Copies the running balances into a new map through the helper for the grouping, visiting the
     * keys in sorted string order.
     */
    private Map<String, Double> groupByInterval(Map<String, Double> totalsByDay) {

        ArrayList<String> sortedKeys = new ArrayList<String>();
        for (String tag : totalsByDay.keySet())
            sortedKeys.add(tag);

        Collections.sort(sortedKeys);

        Map<String, Double> groupedValues = new HashMap<String, Double>();

        switch (chartInterval) {

            case ByDay: {

                groupByDay(totalsByDay, sortedKeys, groupedValues);
                break;
            }
            case ByMonth: {

                groupByMonth(totalsByDay, groupedValues, sortedKeys);
                break;
            }
            default:
                throw new RuntimeException("SortInterval-method is not implemented");
        }

        return groupedValues;
    }

    private void groupByDay(Map<String, Double> totalsByDay, ArrayList<String> sortedKeys, Map<String, Double> groupedValues) {

        for (String formattedDate : sortedKeys) {

            addDayValue(totalsByDay, groupedValues, formattedDate);
        }
    }

    /**
     * Copies one day's balance into groupedValues, adding it to any value already there. It widens
     * maxBalance or minBalance when the value falls outside them; ByMonth does not come here
     * because applyMonthlyBalance already tracked its extremes.
     */
    private void addDayValue(Map<String, Double> totalsByDay, Map<String, Double> groupedValues, String formattedDate) {

        double amount;

        amount = totalsByDay.get(formattedDate);

        if (!groupedValues.containsKey(formattedDate))
            groupedValues.put(formattedDate, amount);
        else {
            amount = amount + groupedValues.get(formattedDate);
            groupedValues.remove(formattedDate);
            groupedValues.put(formattedDate, amount);
        }

        if (groupedValues.get(formattedDate) > maxBalance)
            maxBalance = groupedValues.get(formattedDate);

        if (groupedValues.get(formattedDate) < minBalance)
            minBalance = groupedValues.get(formattedDate);
    }

    private void groupByMonth(Map<String, Double> totalsByDay, Map<String, Double> groupedValues, ArrayList<String> sortedKeys) {

        Collections.sort(sortedKeys);

        for (String formattedDate : sortedKeys) {
            addMonthValue(totalsByDay, groupedValues, formattedDate);
        }
        // Month-end balances are already in totalsByDay and are copied unchanged. Their extremes
        // were tracked in applyMonthlyBalance.
        groupedValues.putAll(totalsByDay);
    }

    private void addMonthValue(Map<String, Double> totalsByDay, Map<String, Double> groupedValues, String formattedDate) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the line menu; returning true shows it.
        getMenuInflater().inflate(R.menu.line, menu);
        return true;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        // The hidden label mirrors the progress value, which is 100 after setupChart.
        xMaxLabel.setText("" + seekBar.getProgress());

        // Rebuilds the data set from chartEntries and picks the x-axis formatter for the grouping.
        setChartData(seekBar.getProgress(), 50);

        // redraw
        chart.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
