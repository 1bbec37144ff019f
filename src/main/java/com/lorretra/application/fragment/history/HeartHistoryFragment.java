/*
 * Shows one month of heart-rate history as a line chart of daily maximum and minimum, plus a ring
 * view with the month's average. Loading is event-driven: initData or a month picked in the dialog
 * posts LOAD_HEART_HISTORY_DATA, and onBackgroundEvent then fills dayStrList and dayData off the
 * main thread and posts REFRESH_HEART_HISTORY. onMainEvent handles that on the main thread and
 * redraws the ring and the chart from dayData. Tapping a chart point makes selectedListener show
 * that single day in the ring instead.
 */
package com.lorretra.application.fragment.history;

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
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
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
 * 心跳历史记录页
 */
public class HeartHistoryFragment extends BaseEventFragment {
    private TextView tvMonth;
    private DialogManage dialogManage;
    private CircularView cvHeart;
    private LineChart chartHeart; //心跳曲线绘图

    /**
     * Written by the month dialog on the main thread and read by onBackgroundEvent on a background
     * thread when it builds the day list.
     */
    private int month;//当前显示月份

    private List<String> dayStrList;
    /**
     * Filled on the background thread and read on the main thread; element i belongs to chart x
     * value i + 1.
     */
    private List<DayBean> dayData;

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The views must be assigned here before initVariables and initListener run, since both
        // use tvMonth and the chart.
        root = inflater.inflate(R.layout.fragment_hr_history, container, false);
        cvHeart = root.findViewById(R.id.cv_heart);
        chartHeart = root.findViewById(R.id.bc_hr_history);
        tvMonth = root.findViewById(R.id.tv_month);
        return root;
    }

    @Override
    protected void initVariables() {
        dialogManage = new DialogManage(mContext);

        month = TimeUtil.getNowMonth();
        // The label is the month number followed by the month unit string, the same format the
        // dialog callback writes.
        tvMonth.setText(month + getString(R.string.unitMonth));
        // initChartView installs an empty LineData, so the chart already has data before the first
        // load finishes.
        initChartView(chartHeart);
        initChartAxis(chartHeart);

    }

    @Override
    protected void initListener() {
        tvMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is preselected with the current month, passed as its string form.
                dialogManage.getNumDialog(TimeUtil.getMonthList(), month + "", new NumDialog.NumDialogListener() {
                    @Override
                    public void getNum(String num) {
                        // parseInt expects the picked entry to be a plain whole number, as the
                        // month list entries are used here.
                        month = Integer.parseInt(num);
                        tvMonth.setText(month + getString(R.string.unitMonth));
                        // The database query is not run here; posting the load event sends it to
                        // onBackgroundEvent on a background thread.
                        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_HEART_HISTORY_DATA));
                    }
                }).setTitle(getString(R.string.hintSelectMonth));
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_HEART_HISTORY_DATA));
    }

    /**
     * 初始化图表视图
     * @param chart 图表对象
     */
    private void initChartView(LineChart chart){
        // Drag, scale and zoom are turned off so the whole month stays in view. Touch stays on so
        // that tapping a point still reaches selectedListener.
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
        LineData data = new LineData();
        chart.setData(data);
    }

    /**
     * 初始化图表坐标轴
     * @param chart 图表对象
     */
    private void initChartAxis(LineChart chart) {
        XAxis xAxis = chart.getXAxis();//获取x轴标尺
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12);//字体大小
        // Forces exactly six evenly spaced labels across the axis, whatever the number of days.
        xAxis.setLabelCount(6, true);//设置标尺个数
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//显示在底部
        // The axis starts at 1 because the first day's entry sits at x = 1.
        xAxis.setAxisMinimum(1);
        xAxis.setGranularity(1);

        YAxis yAxis = chart.getAxisLeft();//获取Y轴标尺
        // The 0–200 range is fixed and is never recomputed from the loaded values.
        yAxis.setAxisMinimum(0);
        yAxis.setAxisMaximum(200);
        yAxis.setDrawAxisLine(false);//是否画轴线
        yAxis.setDrawLabels(true);//是否显示文字
        yAxis.setDrawGridLines(true);//是否显示网格线
        yAxis.setDrawZeroLine(false);//是否显示0线
        yAxis.setEnabled(true);

        YAxis axisRight = chart.getAxisRight();//右边的Y轴
        axisRight.setEnabled(false);
    }

    /**
     * 获取初始化数据线
     * @param color     线条颜色(int)
     * @param dataSet   线条数据
     */
    private LineDataSet getInitChartDataSet(int color, List<Entry> dataSet) {
        // The label is empty because the legend is disabled in initChartView.
        LineDataSet set = new LineDataSet(dataSet, "");
        set.setColors(new int[]{color});
        set.setLineWidth(2f);
        set.setValueTextColor(Color.BLACK);
        set.setValueTextSize(12f);
        set.setDrawHighlightIndicators(false);
        set.setDrawCircles(false);
        set.setDrawValues(false);//不显示折线的值
        return set;
    }

    /**
     * 更新图表显示
     * @param chart 图表对象
     * @param list  日数据
     */
    private void updateChartView(LineChart chart, List<DayBean> list) {
        // Clears the previous month's values before the new sets are built.
        if (chart.getData() != null)
            chart.clearValues();
        List<Entry> yListMax = new ArrayList<>();
        List<Entry> yListMin = new ArrayList<>();
        // Builds two series that share x positions: daily maximum and daily minimum, with day i
        // placed at x = i + 1.
        for (int i = 0; i < list.size(); i++) {
            yListMax.add(new Entry(i + 1, list.get(i).getDayMax()));
            yListMin.add(new Entry(i + 1, list.get(i).getDayMin()));
        }
        LineData lineData = new LineData();
        // The maximum series is added first and the minimum series second, each in its own color.
        LineDataSet setMax = getInitChartDataSet(Color.parseColor("#d32f2f"),yListMax);
        LineDataSet setMin = getInitChartDataSet(Color.parseColor("#303f9f"),yListMin);
        lineData.addDataSet(setMax);
        lineData.addDataSet(setMin);
        chart.setData(lineData);
        chart.notifyDataSetChanged();
        // getEntryCount counts the entries of both sets, so a 30-day month passes 60.
        chart.moveViewToX(lineData.getEntryCount());
    }

    /**
     * 更新环形视图
     * @param list 日数据
     */
    private void updateHeartCircleView(List<DayBean> list) {
        // The month average is weighted by reading counts. For example, day sums 700 and 300 with
        // counts 10 and 5 give 1000 / 15 = 66 after integer division.
        int avg = 0;
        if (list != null) {
            int sumHr = 0;
            int sumCount = 0;
            for (DayBean day : list) {
                sumHr  += day.getDaySum();
                sumCount += day.getDayCount();
            }
            // If no day has readings, avg stays 0 and the ring shows 0.
            if (sumCount!=0) avg = sumHr / sumCount;
            cvHeart.setTitle(getSafetyString(R.string.averageHeart))
                    .setText(avg + "").setState(getSafetyString(R.string.normal))
                    .invaliDate();
            // Half the average is used as the progress value, with integer division, so 120 gives
            // 60 and 75 gives 37.
            cvHeart.setProgressWithAnimation(avg/2);
        }
    }

    OnChartValueSelectedListener selectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            // Ignores a tap whose x value is past the last loaded day. Because x is the 1-based
            // day number, the matching index is x - 1.
            if(dayData == null || dayData.size() < e.getX()) return;
            DayBean dayBean ;
            // An x value of 0 or less falls back to the first day.
            if ((int) e.getX() > 0) {
                dayBean = dayData.get((int) e.getX() - 1);
            }else{
                dayBean = dayData.get(0);
            }
            int avg = 0;
            // Integer average for the one tapped day, or 0 when that day has no readings.
            if(dayBean.getDayCount()!=0) avg = dayBean.getDaySum() / dayBean.getDayCount();
            cvHeart.setTitle(dayBean.getDay()).setText(avg + "")
                    .setState(getSafetyString(R.string.normal)).invaliDate();
            // Here the division is done in float, so an average of 75 gives 37.5, unlike the 37 in
            // the month view.
            cvHeart.setProgressWithAnimation(avg / 2f);
        }

        @Override
        public void onNothingSelected() {
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMainEvent(MessageEvent messageEvent) {
        switch (messageEvent.getWhat()) {
            case EventMsg.REFRESH_HEART_HISTORY: {
                // Both updates read dayData as the background handler left it just before posting
                // this event.
                updateHeartCircleView(dayData);
                updateChartView(chartHeart, dayData);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @Override
    public void onBackgroundEvent(MessageEvent messageEvent) {
        switch (messageEvent.getWhat()) {
            case EventMsg.LOAD_HEART_HISTORY_DATA: {
                // Gets the month's day strings, queries one result per day, and then posts the
                // refresh so all view work runs on the main thread.
                dayStrList = TimeUtil.getMonthToDay(month);
                dayData = ApplicationDB.getInstance().getMonthHeart(dayStrList);
                EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_HEART_HISTORY));
                break;
            }
        }
    }
}
