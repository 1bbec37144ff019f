/*
 * Shows today's blood-oxygen readings as a line chart, plus the latest reading in a circular view.
 * Loading is event driven. LOAD_BO_DATA reads today's records on a background thread into BoList
 * and curBo, then posts REFRESH_BO to redraw on the main thread. A RESULT_BO_CURRENT event sends a
 * BLE request for history data. RESULT_BO_HISTORY triggers a fresh database load. Tapping a point
 * toggles a text line with that reading's rate and date.
 */
package com.lorretra.application.fragment.model;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.EventMsg;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.fragment.BaseEventFragment;
import com.lorretra.application.model.BoModel;
import com.lorretra.application.ui.CircularView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 血氧页面
 */
public class BoFragment extends BaseEventFragment {
    private TextView tvEmpty;
    private CircularView cvBo;
    private LineChart chartBo;
    /**
     * Today's readings in stored order; the reading at index i is plotted at x = i + 1. The list
     * is written on a background thread and read on the main thread.
     */
    private List<BoModel> BoList;
    private TextView tvText;
    /**
     * Last reading of the latest non-empty load; an empty load leaves the previous value in place.
     */
    private BoModel curBo;

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        root = inflater.inflate(R.layout.fragment_bo, container, false);
        cvBo = (CircularView) root.findViewById(R.id.cv_bo);
        chartBo = (LineChart) root.findViewById(R.id.bc_bo);
        tvText = (TextView) root.findViewById(R.id.tv_chart_text);
        tvEmpty = (TextView) root.findViewById(R.id.tv_empty);
        return root;
    }

    @Override
    protected void initVariables() {
        initChartView(chartBo);
        initChartAxis(chartBo);
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_BO_DATA));
    }

    private void initChartView(LineChart chart) {
        chart.getDescription().setEnabled(false);
        chart.setNoDataText("");
        chart.setTouchEnabled(true);
        chart.setDrawMarkers(true);
        chart.setDrawBorders(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setPinchZoom(false);
        chart.setOnChartValueSelectedListener(selectedListener);
        chart.getLegend().setEnabled(false);
        // An empty LineData gives the chart a data object before the first load.
        chart.setData(new LineData());

    }

    private void initChartAxis(LineChart chart) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(1);
        xAxis.setGranularity(1f);
        YAxis yAxis = chart.getAxisLeft();
        // The left axis starts at 70 rather than 0, and setSpaceTop(10f) leaves 10 percent
        // headroom above the highest value.
        yAxis.setAxisMinimum(70f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawLabels(true);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawZeroLine(false);
        yAxis.setSpaceTop(10f);
        yAxis.setEnabled(true);
        chart.getAxisRight().setEnabled(false);
    }

    private void updateChartView(LineChart lineChart, List<BoModel> boList) {
        // Starts from a new data set with no entries; the entries are then added into data set
        // index 0.
        LineData lineData = new LineData(getInitChartDataSet());
        if (lineChart.getData() != null){
            lineChart.clearValues();
        }
        lineChart.setData(lineData);
        for (int i = 0; i < boList.size(); i++) {
            // Float.parseFloat throws NumberFormatException if a stored rate is not numeric.
            lineData.addEntry(new Entry(i + 1, Float.parseFloat(boList.get(i).getboRate())), 0);
        }
        lineChart.setData(lineData);
        lineChart.notifyDataSetChanged();
        // Equal minimum and maximum fix the window at 7 x units, and moveViewToX scrolls it to the
        // newest readings; with 10 readings, the last ones are in view.
        lineChart.setVisibleXRangeMinimum(7);
        lineChart.setVisibleXRangeMaximum(7);
        lineChart.moveViewToX(lineData.getEntryCount());
    }

    private LineDataSet getInitChartDataSet() {
        LineDataSet lineDataSet = new LineDataSet(null, "");
        lineDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Point labels show the rate truncated to an integer.
                return "" + (int) value;
            }
        });
        lineDataSet.setColor(Color.parseColor("#ec407a"));
        lineDataSet.setLineWidth(2f);
        lineDataSet.setValueTextColor(Color.BLACK);
        lineDataSet.setValueTextSize(12f);
        lineDataSet.setCircleColor(Color.parseColor("#ec407a"));
        lineDataSet.setHighLightColor(Color.RED);
        lineDataSet.setDrawHighlightIndicators(false);
        lineDataSet.setDrawValues(true);
        return lineDataSet;
    }


    private void updateBoCircleView() {
        // result to circle view
        if (curBo != null) {
            String bo = curBo.getboRate()+"%";
            float boValue = Float.parseFloat(curBo.getboRate());
            cvBo.setText(bo).invalidate();
            // The rate is already a percentage, so it is passed directly as progress (97 gives
            // 97), unlike the step page, which scales by a target.
            cvBo.setProgressWithAnimation(boValue);
        }
    }

    /**
     * Last selected x; it starts at 0 while points start at 1, so the first tap always shows the
     * text.
     */
    int oldX;
    OnChartValueSelectedListener selectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            if (BoList != null && BoList.size() >= e.getX()) {
                // Tapping the same point again toggles the text, and a different point always
                // shows it.
                if (oldX == (int) e.getX()){
                    tvText.setVisibility(tvText.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
                }else {
                    tvText.setVisibility(View.VISIBLE);
                }
                oldX = (int) e.getX();

                // Converts x back to a list index (x - 1, clamped at 0); the size check above
                // keeps it in range.
                int i = (int) e.getX() > 0 ? (int) e.getX() -1 :0;
                BoModel bo = BoList.get(i);
                tvText.setText(getSafetyString(R.string.hintBo)+bo.getboRate()+"%    "+bo.getboDate());
            }
        }

        @Override
        public void onNothingSelected() {
            tvText.setVisibility(View.GONE);
        }
    };

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MessageEvent event) {
        if (event.getWhat() == EventMsg.REFRESH_BO){
            // The chart is only rebuilt when readings exist; otherwise the empty hint is shown.
            if (BoList!= null && BoList.size() > 0){
                updateChartView(chartBo,BoList);
            }
            tvEmpty.setVisibility(BoList.size() > 0 ? View.GONE : View.VISIBLE);
            updateBoCircleView();
        }else if(event.getWhat() == EventMsg.RESULT_BO_CURRENT){
            // A current-reading result leads to a history request over BLE; the history result
            // then triggers a database reload through LOAD_BO_DATA.
            safetySend(BleCmd.getBloodOxygen(BleCmd.DATA_HISTORY));
        }else if(event.getWhat() == EventMsg.RESULT_BO_HISTORY){
            EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_BO_DATA));
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundEvent(MessageEvent event) {
        if (event.getWhat() == EventMsg.LOAD_BO_DATA){
            // Loads only records for today's date; curBo takes the last one, and REFRESH_BO hands
            // the redraw to the main thread.
            BoList = ApplicationDB.getInstance().getOnDayBo(TimeUtil.getNowYMD());
            if (BoList.size() > 0){
                curBo = BoList.get(BoList.size() -1);
            }
            EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_BO));
        }
    }
}
