/*
 * Shows one month of daily step records as a bar chart and a circular summary with averages
 * against the stored step target. initData and month picks from the dialog post
 * LOAD_STEP_HISTORY_DATA. onBackgroundEvent then reads the month's days from ApplicationDB into
 * dayData off the main thread and posts REFRESH_STEP_HISTORY. onMainEvent redraws the circle and
 * chart from that shared list. Tapping a bar swaps the circle to that single day's figures. A unit
 * change re-reads the unit setting and redraws without reloading.
 */
package com.lorretra.application.fragment.history;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lorretra.applib.utils.CheckUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.EventMsg;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.bean.DayBean;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.fragment.BaseEventFragment;
import com.lorretra.application.ui.CircularView;
import com.lorretra.application.ui.DialogManage;
import com.lorretra.application.ui.NumDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 运动历史记录页
 *
 */

public class StepHistoryFragment extends BaseEventFragment {
    /**
     * Day records for the selected month, written on a background thread by onBackgroundEvent and
     * read on the main thread; the record at index i is drawn as the bar at x = i + 1.
     */
    private List<DayBean> dayData;
    private List<String> dayStrList;
    /**
     * Selected month number; it starts at the current month and is read by the background loader
     * on each load.
     */
    private int month;
    private BarChart chartStep;
    private DialogManage dialogManage;
    private CircularView cvStep;
    private TextView tvMonth;
    private TextView tvTitle;
    /**
     * Unit setting from SPUtil key "device_unit" (default 0); only Global.Unit.BRITISH switches
     * distances to miles, any other value uses kilometres.
     */
    private int unit;
    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        root = inflater.inflate(R.layout.fragment_step_history, container, false);
        cvStep = (CircularView) root.findViewById(R.id.cv_step);
        chartStep = (BarChart) root.findViewById(R.id.bc_step_history);
        tvMonth = (TextView) root.findViewById(R.id.tv_month);
        tvTitle = (TextView) root.findViewById(R.id.tv_history_chart_title);
        return root;
    }


    @Override
    protected void initVariables() {
        dialogManage = new DialogManage(mContext);
        month = TimeUtil.getNowMonth();
        // Needs tvMonth, which initView must already have looked up.
        tvMonth.setText(month + getSafetyString(R.string.unitMonth));
        initChartView(chartStep);
        initChartAxis(chartStep);
    }

    @Override
    protected void initListener() {
        tvMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is seeded with the current month as text; the picked string is parsed
                // back to an int, and the posted load event makes the background handler fetch
                // that month.
                dialogManage.getNumDialog(TimeUtil.getMonthList(), month + "", new NumDialog.NumDialogListener() {
                    @Override
                    public void getNum(String num) {
                        month = Integer.parseInt(num);
                        tvMonth.setText(month + getSafetyString(R.string.unitMonth));
                        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_STEP_HISTORY_DATA));
                    }
                }).setTitle(getSafetyString(R.string.hintSelectMonth));
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The unit is read before the load is posted, so the first refresh already formats
        // distances in the stored unit.
        unit = (int) SPUtil.get(mContext, "device_unit", 0);
        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_STEP_HISTORY_DATA));
    }

    private void initChartView(BarChart chart) {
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
        // An empty BarData gives the chart a data object before the first load completes.
        chart.setData(new BarData());
    }
    private void initChartAxis(BarChart chart) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12f);
        // Passing true forces exactly six evenly spaced labels, whatever the number of bars.
        xAxis.setLabelCount(6,true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Bars start at x = 1, so the axis starts there too.
        xAxis.setAxisMinimum(1);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates the axis value so labels show whole day numbers.
                return String.valueOf((int) value);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawLabels(true);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawZeroLine(false);
        yAxis.setEnabled(true);
        chart.getAxisRight().setEnabled(false);
    }
    private void updateChartView(BarChart chart,List<DayBean> dayData) {
        // A null list, before any load has finished, leaves the chart as it is.
        if (dayData != null){
            if (chart.getData() != null){
              chart.clearValues();
            }
            List<BarEntry> sumList = new ArrayList<>();
            // Bars are numbered from 1: a 30-day month gives bars at x = 1..30, each with height
            // getDaySum of that day.
            for (int i = 1; i <= dayData.size(); i++) {
               sumList.add(new BarEntry(i, dayData.get(i - 1).getDaySum()));
            }
            BarData barData = new BarData(getInitChartDataSet(sumList));
            chart.setData(barData);
            chart.notifyDataSetChanged();
            // Scrolls to the last bar; with dragging disabled this fixes which part is shown.
            chart.moveViewToX(barData.getEntryCount());
        }
    }

    private BarDataSet getInitChartDataSet(List<BarEntry> entryList) {
        BarDataSet set = new BarDataSet(entryList, "");
        set.setColor(Color.parseColor("#17a561"));
        set.setBarBorderWidth(2f);
        set.setBarBorderColor(Color.TRANSPARENT);
        set.setDrawValues(false);
        return set;
    }

    private void updateStepCircleView(List<DayBean> list){
        if (list != null){
            // The target is stored as a string, default "10000", and parsed with Float.parseFloat
            // when progress is computed.
            String step_target = (String) SPUtil.get(mContext,"step_target","10000");
            int totalStep = 0;
            int totalKa = 0;
            int totalMi = 0;
            int successCount = 0;
            int averageStep = 0;
            int averageKa = 0;
            int averageMi = 0;
            // getDayMax is summed as totalKa and getDayMin as totalMi, which is treated as metres
            // by the conversions below.
            for (DayBean stepBean : list) {
                totalStep += stepBean.getDaySum();
                totalKa += stepBean.getDayMax();
                totalMi += stepBean.getDayMin();
                // Only days with getDayCount() > 0 count in the divisor, so empty days do not pull
                // the average down: sums 6000, 0 and 9000 with the middle day empty give 15000 / 2
                // = 7500.
                if (stepBean.getDayCount() > 0) {
                    successCount += 1;
                }
            }
            // With no counted day all averages stay 0, which avoids dividing by zero.
            if (successCount != 0) {
                averageStep = totalStep/successCount;
                averageKa = totalKa/successCount;
                averageMi = totalMi/successCount;
            }
            // The British branch converts metres with CheckUtil.metresToMi; the other branch uses
            // miToKm, which divides by 1000.
            if(unit == Global.Unit.BRITISH){
                cvStep.setTitle(getSafetyString(R.string.averageStep))
                        .setText(averageStep+"")
                        .setState(String.format("%.1f",CheckUtil.metresToMi(averageMi))+getSafetyString(R.string.unit_mile)+"/"+averageKa+getSafetyString(R.string.unitDk))
                        .invaliDate();
                tvTitle.setText(getSafetyString(R.string.hintMonthStep1)+totalStep+getSafetyString(R.string.hintMonthStep2)+
                        String.format("%.1f", CheckUtil.metresToMi(totalMi))+getSafetyString(R.string.unit_mile)+", "+
                        totalKa+getSafetyString(R.string.hintMonthStep4));
            }else{
                cvStep.setTitle(getSafetyString(R.string.averageStep))
                        .setText(averageStep+"")
                        .setState(miToKm(averageMi)+getSafetyString(R.string.unitKM)+"/"+averageKa+getSafetyString(R.string.unitDk))
                        .invaliDate();
                tvTitle.setText(getSafetyString(R.string.hintMonthStep1)+totalStep+getSafetyString(R.string.hintMonthStep2)+
                        miToKm(totalMi)+getSafetyString(R.string.hintMonthStep3)+
                        totalKa+getSafetyString(R.string.hintMonthStep4));
            }
            // Progress is a percentage of the target: 7500 / 10000 * 100 = 75. It exceeds 100 when
            // the target is beaten.
            cvStep.setProgressWithAnimation((averageStep/Float.parseFloat(step_target))*100);
        }
    }
    /**
     * Assumes 70 length units per 100 steps, truncated: 1000 steps give 700.
     */
    public int stepToMi(float step){
        return (int) (70*step/100);
    }
    /**
     * Formats with one decimal in the default locale, so the separator may be a comma: 2500 gives
     * "2.5".
     */
    public String miToKm(int mi){
        return String.format("%.1f",(float) mi/1000);
    }


    public int stepToKa(float step){
        return miToKa(stepToMi(step));
    }
    public int miToKa(float mi){
        // The result is truncated to int: 700 gives 7 * 0.0766666 * 60 ≈ 32.2, so 32.
        return  (int) (mi /100 *0.0766666 *60);
    }

    OnChartValueSelectedListener selectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            // Maps bar x back to a list index (x - 1, clamped at 0); the size check keeps that
            // index inside dayData.
            if (dayData!= null && dayData.size()>= e.getX()){
                int i = (int) e.getX() > 0 ? (int) e.getX() -1 :0;
                DayBean day = dayData.get(i);
                String step_target = (String) SPUtil.get(mContext,"step_target","10000");
                if(unit == Global.Unit.BRITISH){
                    cvStep.setTitle(day.getDay())
                            .setText(day.getDaySum()+"")
                            .setState(String.format("%.1f", CheckUtil.metresToMi(day.getDayMin()))+getSafetyString(R.string.unit_mile)+"/"+day.getDayMax()+getSafetyString(R.string.unitDk))
                            .invaliDate();

                }else{
                    cvStep.setTitle(day.getDay())
                            .setText(day.getDaySum()+"")
                            .setState(miToKm(day.getDayMin())+getSafetyString(R.string.unitKM)+"/"+day.getDayMax()+getSafetyString(R.string.unitDk))
                            .invaliDate();
                }
                // Uses the same target percentage as the monthly average, applied to the selected
                // day's sum.
                cvStep.setProgressWithAnimation((day.getDaySum()/Float.parseFloat(step_target))*100);
            }
        }
        @Override
        public void onNothingSelected() {
        }
    };

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MessageEvent event) {
        if (event.getWhat() == EventMsg.REFRESH_STEP_HISTORY){
            // REFRESH_STEP_HISTORY is posted by the background loader; it is handled here on the
            // main thread, where the views may be touched.
            updateStepCircleView(dayData);
            updateChartView(chartStep,dayData);
        }else if(event.getWhat() == EventMsg.ACTION_UPDATE_UNIT){
            // Re-reads the unit setting and redraws from the data already held, without a reload.
            unit = (int) SPUtil.get(mContext, "device_unit", 0);
            updateStepCircleView(dayData);
            updateChartView(chartStep,dayData);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundEvent(MessageEvent event) {
        Log.e(TAG, "onBackgroundEvent event id " + event.getWhat());
        if (event.getWhat() == EventMsg.LOAD_STEP_HISTORY_DATA) {
            // The day list for the month is passed to getMonthStep; dayData is replaced before
            // REFRESH_STEP_HISTORY is posted, so the main-thread redraw sees the new list.
            dayStrList = TimeUtil.getMonthToDay(month);
            dayData = ApplicationDB.getInstance().getMonthStep(dayStrList);
            EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_STEP_HISTORY));
        }
    }
}
