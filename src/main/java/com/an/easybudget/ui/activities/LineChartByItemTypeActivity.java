/*
 * Draws a line chart of the daily total of one item type (income, expense or saving, from the
 * ITEM_TYPE extra) over the intent's date span, per day or summed per month. onCreate reads the
 * extras, and loadChartData sums the matching events of each calendar day into a map keyed by
 * formatted date. aggregateByInterval regroups that map and buildEntries turns it into entries,
 * while minValue and maxValue are widened for the Y-axis bounds that setupChart applies. The data
 * reach the chart only through onProgressChanged, which runs when setupChart moves the hidden seek
 * bar to 100.
 */
package com.an.easybudget.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import app.calendar.view2.DateUtils;
import app.error.ErrorLogger;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.holder.DateSpan;
import app.settings.AppUtils;
import app.budget.core.ui.base.BaseChartActivity;
import app.ui.grouping.PeriodGrouping;
import app.ui.format.DateAxisFormatter;

import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.an.easybudget.sl.dto.VItemType;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that listens to its own hidden seek bar; the progress change sets the chart data and
 * fills maxLabel.
 */
public class LineChartByItemTypeActivity extends BaseChartActivity implements SeekBar.OnSeekBarChangeListener {

    private BudgetService dataSource;
    /**
     * Read from the ITEM_TYPE extra; it decides which events count, the line color and the
     * description text.
     */
    private VItemType.Type itemType;
    /**
     * Read from START_DATE; with endDate it bounds the service query and the walked dates.
     */
    private Date startDate;
    private Date endDate;
    private TextView maxLabel;
    private LineChart chart;
    private SeekBar seekBar;
    /**
     * Built once while loading; every progress change wraps this same list in a new data set.
     */
    private ArrayList<Entry> chartEntries;
    /**
     * From the CHART_INTERVAL extra; it picks the aggregation, the x values, the formatter and the
     * description unit.
     */
    private PeriodGrouping chartInterval;
    private double maxValue;//max value of Y-axis
    /**
     * Starts at the field default of 0 and only shrinks, so the lower bound never rises above 0.
     */
    private double minValue;//min value of Y-axis
    /**
     * Month numbers "1" to "12" mapped to short names, used by buildEntries in month mode.
     */
    private HashMap<String, String> monthNames;
    /**
     * Month-mode X labels, index-aligned with the entries; only the ByMonth branch of buildEntries
     * assigns it.
     */
    private ArrayList<String> monthLabels;

    /**
     * Must run before setupChart. A missing or unknown ITEM_TYPE or CHART_INTERVAL makes valueOf
     * throw, and the catch passes that to ErrorLogger.logAndThrow.
     */
    private void readIntentArguments() {
        try {
            initMonthNames();
            itemType = VItemType.Type.valueOf(this.getIntent().getStringExtra("ITEM_TYPE"));
            startDate = (Date) this.getIntent().getSerializableExtra("START_DATE");
            endDate = (Date) this.getIntent().getSerializableExtra("TO_DATE");
            chartInterval = PeriodGrouping.valueOf(this.getIntent().getStringExtra("CHART_INTERVAL"));
            // Needs monthNames, the span and the interval already set, since loading uses all of
            // them.
            chartEntries = loadChartData(itemType);
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    /**
     * Picks the localized text for the item type, then appends " by day" or, for any other
     * interval, " by month".
     */
    private void updateDescription() {
        switch (itemType) {
            case Income:
                chart.getDescription().setText(AppUtils.getResourceString(R.string.income));
                break;
            case Expense:
                chart.getDescription().setText(AppUtils.getResourceString(R.string.expense));
                break;
            case Saving:
                chart.getDescription().setText(AppUtils.getResourceString(R.string.savings));
                break;
        }

        String inUnit = chartInterval == PeriodGrouping.ByDay ? "day" : "month";
        chart.getDescription().setText(chart.getDescription().getText() + " by " + inUnit);
    }

    private void drawChart(int count, double range) {

        LineDataSet set1 = new LineDataSet(chartEntries, "DataSet 1");

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Only the line color depends on the type; the fill color stays holo blue for all three.
        switch (itemType) {
            case Income:
                set1.setColor(Color.GREEN);
                break;
            case Expense:
                set1.setColor(Color.RED);
                break;
            case Saving:
                set1.setColor(Color.BLUE);
                break;
        }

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

        // set data
        if (chartInterval == PeriodGrouping.ByDay) {
            chart.getXAxis().setValueFormatter(new DateAxisFormatter());
            chart.getXAxis().setLabelCount(5);
        } else if (chartInterval == PeriodGrouping.ByMonth) {
            // One label per month entry, so names are found in monthLabels by index.
            chart.getXAxis().setLabelCount(monthLabels.size());
            chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(monthLabels));
        }

        // onProgressChanged calls invalidate after this to repaint.
        chart.setData(data);
    }

    /**
     * Sorts the keys as strings and lets the accumulate methods regroup the per-day map and widen
     * the bounds; an empty map leaves both bounds unchanged.
     */
    private Map<String, Double> aggregateByInterval(Map<String, Double> dataMap) {
        ArrayList<String> listKeys = new ArrayList<String>();
        for (String key : dataMap.keySet()) {
            listKeys.add(key);
        }

        Collections.sort(listKeys);//Sort by key-date

        Map<String, Double> aggregatedMap = new HashMap<String, Double>();
        switch (chartInterval) {
            case ByDay: {
                this.aggregateByDay(dataMap, listKeys, aggregatedMap);
                break;
            }
            case ByMonth: {
                this.aggregateByMonth(dataMap, listKeys, aggregatedMap);
                break;
            }
            default:
                // Reached for any PeriodGrouping value other than ByDay and ByMonth.
                throw new RuntimeException("SortInterval-method is not implemented");
        }

        return aggregatedMap;
    }

    /*
    * Result: aggregatedMap keyed by day, minValue and maxValue updated
    */
    private void aggregateByDay(Map<String, Double> dataMap, ArrayList<String> listKeys, Map<String, Double> aggregatedMap) {
        // Keys are unique, so the result equals dataMap; this pass is what widens minValue and
        // maxValue.
        for (String key : listKeys) {
            accumulateDay(dataMap, aggregatedMap, key);
        }
    }

    /**
     * Stores the amount under the same key and compares the stored value with both bounds, e.g. a
     * stored 900 while maxValue is 600 makes maxValue 900.
     */
    private void accumulateDay(Map<String, Double> dataMap, Map<String, Double> aggregatedMap, String key) {
        double amount = dataMap.get(key);
        if (!aggregatedMap.containsKey(key)) {//not exists key
            aggregatedMap.put(key, amount);
        } else {
            double val = aggregatedMap.get(key) + amount;
            aggregatedMap.remove(key);
            aggregatedMap.put(key, val);
        }

        if (aggregatedMap.get(key) > maxValue) {
            maxValue = aggregatedMap.get(key);
        }
        if (aggregatedMap.get(key) < minValue) {
            minValue = aggregatedMap.get(key);
        }
    }

    /**
     * Sums each sorted day key into the key of its month's last day.
     */
    private void aggregateByMonth(Map<String, Double> dataMap, ArrayList<String> listKeys, Map<String, Double> aggregatedMap) {
        for (String key : listKeys) {
            accumulateMonth(dataMap, aggregatedMap, key);
        }
    }

    /**
     * Adds a day's amount to its month key and checks the bounds after each addition, so partial
     * totals count too: days of 300 and 200 give totals 300 and 500.
     */
    private void accumulateMonth(Map<String, Double> dataMap, Map<String, Double> aggregatedMap, String key) {
        Calendar cal = Calendar.getInstance();
        try {
            // Keys were made by DateUtils.formatDate, so DateUtils.parseDate reads them back; a
            // failure goes to ErrorLogger.logAndThrow.
            cal.setTime(DateUtils.parseDate(key));
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), so month runs from 1 to 12.
        int month = cal.get(Calendar.MONTH) + 1;

        // all days of a month are summed under the month's last day
        int lastDay = DateUtils.getMonthLength(year, month);
        // Any day with month 2 gets the key of the last day DateUtils.getMonthLength reports for
        // February of that year.
        Date date = DateUtils.createDate(year, month, lastDay);

        // Month keys use the day-key format, so buildEntries handles both alike.
        String newKey = DateUtils.formatDate(date);
        double amount = dataMap.get(key);
        if (!aggregatedMap.containsKey(newKey)) {//not exists key
            aggregatedMap.put(newKey, amount);
        } else {
            double val = aggregatedMap.get(newKey) + amount;
            aggregatedMap.remove(newKey);
            aggregatedMap.put(newKey, val);
        }

        if (aggregatedMap.get(newKey) > maxValue) {
            maxValue = aggregatedMap.get(newKey);
        }
        if (aggregatedMap.get(newKey) < minValue) {
            minValue = aggregatedMap.get(newKey);
        }
    }

    /**
     * Builds entries in sorted key order. Month mode uses x = position + 0.5 and rebuilds
     * monthLabels in step; day mode uses the key's time in milliseconds.
     */
    private ArrayList<Entry> buildEntries(Map<String, Double> aggregatedMap) {
        if (chartInterval == PeriodGrouping.ByMonth) {
            ArrayList<Entry> entries = new ArrayList<Entry>();

            ArrayList<String> listKeys = new ArrayList<String>();
            for (String key : aggregatedMap.keySet()) {
                listKeys.add(key);
            }
            // Key order sets both the x positions and the label order, keeping them index-aligned.
            Collections.sort(listKeys);

            Calendar c = Calendar.getInstance();
            monthLabels = new ArrayList<>();
            for (int i = 0; i < listKeys.size(); i++) {
                String item = listKeys.get(i);
                c.setTime(DateUtils.parseDate(item));
                // Calendar.MONTH + 1 gives the 1-based number used as the monthNames key.
                monthLabels.add(monthNames.get(Integer.toString((c.get(Calendar.MONTH) + 1))));
                double amount = aggregatedMap.get(item);
                // Four months give x values 0.5, 1.5, 2.5 and 3.5.
                entries.add(new Entry(0f + i + 0.5f, (float) amount));
            }

            return entries;
        } else if (chartInterval == PeriodGrouping.ByDay) {
            ArrayList<Entry> entries = new ArrayList<Entry>();

            ArrayList<String> listKeys = new ArrayList<String>();
            for (String key : aggregatedMap.keySet()) {
                listKeys.add(key);
            }
            Collections.sort(listKeys);


            for (String key : listKeys) {
                double amount = aggregatedMap.get(key);
                // As a float, a millisecond time between 2^40 and 2^41 has a step of 131072 ms,
                // far below one day.
                entries.add(new Entry(DateUtils.parseDate(key).getTime(), (float) amount));
            }

            return entries;
        } else {
            // Reached for any interval other than ByMonth and ByDay.
            throw new RuntimeException("Chart interval type is not implemented");
        }
    }

    /**
     * Walks every date in the span, takes the first calendar day on that date, and sums the
     * amounts of events of the given type. Dates without a calendar day get no key and are left
     * out of the chart.
     */
    private ArrayList<Entry> loadChartData(VItemType.Type itemType) throws Exception {
        dataSource = BudgetServiceFactory.createService();

        // Only maxValue is reset here; minValue keeps the 0 it had at construction, since this
        // runs once per onCreate.
        maxValue = 0;//maxValue of Y-axis

        List<VCalendarDay> calendarDays = dataSource.getCalendarDays(new DateSpan(startDate, endDate));
        // Each of these dates scans the whole calendar-day list, so the cost is the product of
        // both counts.
        List<Date> dates = DateUtils.getDatesInclusive(startDate, endDate);

        Map<String, Double> dataMap = new HashMap<String, Double>();
        for (Date date : dates) {
            for (VCalendarDay calDay : calendarDays) {
                Date day = calDay.getDate();
                // Truncating to the day lets entries at different times of the same date match.
                if (DateUtils.truncateToDay(day).equals(DateUtils.truncateToDay(date))) {
                    //key of the day
                    String key = DateUtils.formatDate(day);

                    boolean hasItem = false;
                    //sum the day's amounts of the requested item type
                    List<VBaseEvent> events = calDay.getEvents();
                    for (VBaseEvent event : events) {
                        VItemType.Type type = event.getItemCategory().getType();

                        // Matching amounts are added as they are, unsigned; for Expense, events of
                        // 200 and 50 give 250.
                        if (type == itemType){
                                addAmount(dataMap, key, (event.getAmount()));
                                hasItem = true;
                        }
                    }

                    // A matched day with none of the requested events still gets 0, so it is
                    // plotted.
                    if (hasItem == false) {//day without events
                        addAmount(dataMap, key, 0);
                    }
                    // Only the first calendar day on this date is counted.
                    break;
                }
            }
        }

        return buildEntries(this.aggregateByInterval(dataMap));
    }

    /**
     * Starts the total at value for a new key or adds to the existing one; 0 just creates the key.
     */
    private void addAmount(Map<String, Double> dataMap, String key, double value) {
        if (!dataMap.containsKey(key)) {//not exists key
            dataMap.put(key, value);
        } else {//update
            double val = dataMap.get(key) + value;
            dataMap.remove(key);
            dataMap.put(key, val);
        }
    }

    /**
     * Finds the views and sets up the chart. chart and maxLabel are assigned before the progress
     * change, which reaches onProgressChanged. The Y bounds read the extremes, so loading must
     * already be done.
     */
    private void setupChart() {

        maxLabel = findViewById(R.id.tvXMax);

        seekBar = findViewById(R.id.seekBar1);
        seekBar.setOnSeekBarChangeListener(this);
        // Hidden from the user; the progress set below is what triggers the draw.
        seekBar.setVisibility(View.GONE);

        chart = findViewById(R.id.chart1);
        chart.getDescription().setEnabled(true);
        // Requires chart assigned and itemType and chartInterval already read.
        updateDescription();
        chart.setTouchEnabled(true);

        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);
        chart.setBackgroundColor(Color.WHITE);
        // With no margin, both axes draw their labels inside the chart.
        chart.setViewPortOffsets(0, 0, 0, 0);

        // If this changes the progress, onProgressChanged fires, sets the data and redraws.
        seekBar.setProgress(100);

        chart.getLegend().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.setTypeface(typeface);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        // Replaces the white text color set above.
        xAxis.setTextColor(Color.BLACK);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTypeface(typeface);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        // Scaling by 1.25 adds headroom: a maxValue of 800 with minValue 0 gives an axis from 0 to
        // 1000.
        leftAxis.setAxisMinimum((float) (minValue * 1.25));
        leftAxis.setAxisMaximum((float) (maxValue * 1.25));
        leftAxis.setYOffset(-9f);
        leftAxis.setTextColor(Color.BLACK);

        YAxis rightAxis = chart.getAxisRight();
        // The data set depends on the left axis, so the right one is hidden.
        rightAxis.setEnabled(false);
    }

    /**
     * Keys have no leading zeros, matching Integer.toString of the 1-based month.
     */
    private void initMonthNames(){
        monthNames = new HashMap<String, String>();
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

    @Override
    public void onBackPressed() {
        // Back just closes this activity.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_chart_by_item_type);

        // Loading comes before setupChart, which needs the entries and extremes.
        readIntentArguments();
        setupChart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.line, menu);
        return true;
    }


    /**
     * Updates maxLabel with the progress, rebuilds the data set from the stored entries and
     * redraws, without reloading.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        maxLabel.setText(String.valueOf(this.seekBar.getProgress()));
        drawChart(this.seekBar.getProgress(), 50);
        chart.invalidate();
    }

    /**
     * No action when touch tracking starts or stops.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Passes the chart to the base class's saveChartAs with the name LineChartTime.
     */
    @Override
    protected void saveChart() {
        saveChartAs(chart, "LineChartTime");
    }

}
