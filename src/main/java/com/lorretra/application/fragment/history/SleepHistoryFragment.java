/*
 * Shows one month of sleep history as a stacked bar chart, with daily deep and light minutes
 * stacked in each bar, plus a ring view with the average nightly hours against a target read from
 * preferences. initData or a month picked in the dialog posts LOAD_SLEEP_HISTORY_DATA, and
 * onBackgroundEvent then loads dayData off the main thread and posts REFRESH_SLEEP_HISTORY.
 * onMainEvent handles that on the main thread and redraws the ring and the chart. Tapping a bar
 * makes selectedListener show that single day in the ring. The day sleep values are minutes, which
 * getHour and HourValueFormatter turn into display text.
 */
package com.lorretra.application.fragment.history;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.EventMsg;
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
 * 睡眠历史记录页
 */
public class SleepHistoryFragment extends BaseEventFragment {
    private TextView tvMonth;
    private DialogManage dialogManage;
    private CircularView cvSleep;
    private BarChart chartSleep; //睡眠情况绘图

    /**
     * Written by the month dialog on the main thread and read by onBackgroundEvent on a background
     * thread.
     */
    private int month;//当前显示月份

    private List<String> dayStrList;
    /**
     * Element i holds the day drawn at bar x = i + 1. getDayMax is used as deep-sleep minutes and
     * getDayMin as light-sleep minutes.
     */
    private List<DayBean> dayData;

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The views must be assigned here before initVariables and initListener use them.
        root = inflater.inflate(R.layout.fragment_sleep_history, container, false);
        cvSleep = root.findViewById(R.id.cv_sleep);
        chartSleep = root.findViewById(R.id.bc_sleep_history);
        tvMonth = root.findViewById(R.id.tv_month);
        return root;
    }

    @Override
    protected void initVariables() {
        dialogManage = new DialogManage(mContext);
        month = TimeUtil.getNowMonth();
        tvMonth.setText(month + getSafetyString(R.string.unitMonth));
        // Installs an empty BarData, so getData is already non-null before the first load.
        initChartView(chartSleep);
        initChartAxis(chartSleep);
    }

    @Override
    protected void initListener() {
        tvMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManage.getNumDialog(TimeUtil.getMonthList(), month + "", new NumDialog.NumDialogListener() {
                    @Override
                    public void getNum(String num) {
                        // parseInt expects the picked entry to be a whole number.
                        month = Integer.parseInt(num);
                        tvMonth.setText(month + getSafetyString(R.string.unitMonth));
                        // The load runs on a background thread through onBackgroundEvent, not here
                        // in the click callback.
                        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_SLEEP_HISTORY_DATA));
                    }
                }).setTitle(getSafetyString(R.string.hintSelectMonth));
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_SLEEP_HISTORY_DATA));
    }

    /**
     * 初始化图表视图
     * @param chart 图表对象
     */
    private void initChartView(BarChart chart){
        // Drag and zoom are turned off so the whole month stays visible. Touch stays on so that
        // taps still reach selectedListener.
        chart.getDescription().setEnabled(false);
        chart.setNoDataText("");//这里可以在没有数据后添加一段文字提示，提示用户启动测试
        chart.setTouchEnabled(true);//触摸
        chart.setDrawMarkers(true);
        chart.setDrawBorders(true);
        chart.setDragEnabled(false);//是否可以拖拽
        chart.setScaleEnabled(false);//是否可以缩放 x和y轴, 默认是true
        chart.setDoubleTapToZoomEnabled(false);//是否两击应
        chart.setScaleYEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setPinchZoom(false);
        chart.setOnChartValueSelectedListener(selectedListener);
        chart.getLegend().setEnabled(false);
        BarData data = new BarData();
        chart.setData(data);
    }

    /**
     * 初始化图表坐标轴
     * @param chart 图表对象
     */
    private void initChartAxis(BarChart chart) {
        XAxis xAxis = chart.getXAxis();//获取x轴标尺
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12);//字体大小
        // Forces six evenly spaced x labels.
        xAxis.setLabelCount(6, true);//设置标尺个数
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//显示在底部
        // The axis starts at 1 because the first bar sits at x = 1.
        xAxis.setAxisMinimum(1);
        xAxis.setGranularity(1);
        // Prints the day number without decimals; for example, 3.0 becomes "3".
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.valueOf((int)value);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        YAxis yAxis = chart.getAxisLeft();//获取Y轴标尺
        // Only the minimum is fixed, so the top of the axis follows the data. The seven labels are
        // not forced onto exact positions.
        yAxis.setAxisMinimum(0);
        yAxis.setLabelCount(7,false);
        yAxis.setDrawAxisLine(false);//是否画轴线
        yAxis.setDrawLabels(true);//是否显示文字
        yAxis.setDrawGridLines(true);//是否显示网格线
        // Values on this axis are minutes; HourValueFormatter shows them as hours.
        yAxis.setValueFormatter(new HourValueFormatter());
        yAxis.setDrawZeroLine(false);//是否显示0线
        yAxis.setEnabled(true);

        YAxis axisRight = chart.getAxisRight();//右边的Y轴
        axisRight.setEnabled(false);
    }

    /**
     * 更新图表显示
     * @param chart 图表对象
     * @param list  日数据
     */
    private void updateChartView(BarChart chart, List<DayBean> list) {
        // Clears the old bars first. When the list is null, the chart is left empty.
        if (chart.getData() != null)
            chart.clearValues();
        if(list != null){
            List<BarEntry> yList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // One stacked bar per day, with deep then light minutes. For example, {120, 300}
                // makes a bar 420 high, which is 7 hours.
                yList.add(new BarEntry(i + 1, new float[]{list.get(i).getDayMax(), list.get(i).getDayMin()}));
            }
            BarData barData = new BarData(getInitChartDataSet(yList));
            chart.setData(barData);
            chart.notifyDataSetChanged();
            chart.moveViewToX(barData.getEntryCount());
        }
    }

    /**
     * 获取初始化数据
     * @param dataSet   柱状数据
     */
    private BarDataSet getInitChartDataSet(List<BarEntry> dataSet) {
        BarDataSet set = new BarDataSet(dataSet, "");
        // The two colors are applied to the stack segments in order: the first for deep sleep, the
        // second for light sleep.
        set.setColors(new int[]{Color.parseColor("#3d5afe"),Color.parseColor("#8db0ff")});
        set.setBarBorderWidth(2);
        // The border is transparent, so it draws no visible outline.
        set.setBarBorderColor(Color.TRANSPARENT);
        set.setValueTextSize(12f);
        set.setDrawValues(false);
        return set;
    }

    /**
     * 更新环形视图
     * @param list 日数据
     */
    private void updateSleepCircleView(List<DayBean> list) {
        // A null list leaves the ring as it was.
        if (list != null) {
            int sumSleepCount = 0;  //睡眠总时长（分钟）
            int daysWithData = 0;    //有数据的天数
            int sumDaySleepDeep = 0;//深睡(分钟）
            int sumDaySleepShallow = 0;//浅睡(分钟）
            double sleepAvgHour = 0;//平均睡眠(小时）
            // The target is stored as a string with "8" as the default. Integer.valueOf later
            // needs it to be a whole-number string.
            String sleepTarget = (String) SPUtil.get(mContext, "sleep_target", "8");
            for (DayBean day : list) {
                sumDaySleepDeep += day.getDayMax();
                sumDaySleepShallow += day.getDayMin();
                // Totals include every day, but only days with a count above 0 are counted as days
                // with data.
                sumSleepCount += day.getDayMax() + day.getDayMin();
                if(day.getDayCount() > 0) daysWithData++;
            }

            if (daysWithData != 0) { //有数据
                // The total minutes are divided by the days with data, then by 60. For example,
                // 1260 minutes over 3 days gives 420 / 60 = 7.0 hours.
                sleepAvgHour = sumSleepCount / (double) daysWithData / 60F;
                // The deep and light averages use integer division, with the same divisor as the
                // hours.
                sumDaySleepDeep = sumDaySleepDeep / daysWithData;
                sumDaySleepShallow = sumDaySleepShallow / daysWithData;
            }

            cvSleep.setTitle(getSafetyString(R.string.averageSleep))
                    .setText(String.format("%.1f", sleepAvgHour))
                    .setState(getSafetyString(R.string.deepSleep) + getHour(sumDaySleepDeep)
                            + "/" + getSafetyString(R.string.lightSleep) + getHour(sumDaySleepShallow))
                    .invaliDate();
            // Progress is a percent of the target: 7.0 hours against a target of 8 gives 87.5.
            float sleepRate = (float) (sleepAvgHour / Integer.valueOf(sleepTarget) * 100);
            cvSleep.setProgressWithAnimation(sleepRate);
        }
    }

    /**
     * Under 60 minutes the value is shown in minutes, otherwise in hours to one decimal. For
     * example, 45 gives "45" plus the minute unit, and 90 gives "1.5" plus the hour unit.
     */
    private String getHour(int min){
        return min < 60 ? min + getSafetyString(R.string.unitMin) : String.format("%.1f", min / 60.0) + getSafetyString(R.string.unitHour);
    }

    OnChartValueSelectedListener selectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            // Ignores x values past the loaded days. x is the 1-based day number, so the index is
            // x - 1, and 0 or less falls back to the first day.
            if(dayData == null || dayData.size() < e.getX()) return;
            DayBean dayBean ;
            if ((int) e.getX() > 0) {
                dayBean = dayData.get((int) e.getX() - 1);
            }else{
                dayBean = dayData.get(0);
            }
            String sleepTarget = (String) SPUtil.get(mContext, "sleep_target", "8");
            // That day's total minutes, deep plus light.
            double daySleepMinutes = dayBean.getDayMax() + dayBean.getDayMin();

            cvSleep.setTitle(dayBean.getDay())
                    .setText(String.format("%.1f", daySleepMinutes / 60F))
                    .setState(getSafetyString(R.string.deepSleep) + getHour(dayBean.getDayMax()) + "/"
                            + getSafetyString(R.string.lightSleep) + getHour(dayBean.getDayMin()))
                    .invaliDate();
            // Same percent formula as the month view. For example, 480 minutes with a target of 8
            // gives 8 / 8 * 100 = 100.
            cvSleep.setProgressWithAnimation((float) (daySleepMinutes / 60F / Integer.valueOf(sleepTarget) * 100));
        }

        @Override
        public void onNothingSelected() {
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMainEvent(MessageEvent messageEvent) {
        switch (messageEvent.getWhat()) {
            case EventMsg.REFRESH_SLEEP_HISTORY: {
                // Both updates read dayData exactly as the background handler set it before
                // posting.
                updateSleepCircleView(dayData);
                updateChartView(chartSleep, dayData);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @Override
    public void onBackgroundEvent(MessageEvent messageEvent) {
        switch (messageEvent.getWhat()) {
            case EventMsg.LOAD_SLEEP_HISTORY_DATA: {
                // Builds the day list, queries one sleep result per day, and then hands view work
                // back to the main thread through the refresh event.
                dayStrList = TimeUtil.getMonthToDay(month);
                dayData = ApplicationDB.getInstance().getMonthSleep(dayStrList);
                EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_SLEEP_HISTORY));
                break;
            }
        }
    }

    /**
     * Converts minute values to hours with one decimal. For example, 90 gives "1.5". Values of 0
     * or less give an empty string, so the baseline has no label.
     */
    class HourValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            value = value / 60;
            return value > 0 ? String.format("%.1f",value) : "";
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }
}
