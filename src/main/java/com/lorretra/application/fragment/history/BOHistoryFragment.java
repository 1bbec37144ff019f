/*
 * Shows a month of daily blood-oxygen readings as a bar chart plus a circular gauge. A
 * LOAD_BO_HISTORY_DATA event is posted at initData and after each month pick. A background
 * subscriber handles it by querying the database for that month's days into dayData and, when the
 * list is non-empty, posting REFRESH_BO_HISTORY. The main-thread handler then draws the month
 * average on the gauge and one bar per day. Tapping a bar replaces the gauge with that day's
 * value. month and dayData pass between the two threads through these events.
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

public class BOHistoryFragment extends BaseEventFragment {
    private BarChart chartBo;
    private CircularView cvBo;
    private TextView tvMonth;

    /**
     * Selected month number; it is written on the main thread by the picker and read by the
     * background loader.
     */
    private int month;
    private DialogManage dialogManage;
    private List<String> dayStrList;
    /**
     * Per-day records for the selected month, replaced by each background load; list index i is
     * the bar drawn at x = i + 1.
     */
    private List<DayBean> dayData;

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        root = inflater.inflate(R.layout.fragment_bo_history, container, false);
        cvBo = root.findViewById(R.id.cv_bo);
        chartBo = root.findViewById(R.id.bc_bo_history);
        tvMonth = root.findViewById(R.id.tv_month);
        return root;
    }

    @Override
    protected void initVariables() {
        dialogManage = new DialogManage(mContext);
        month = TimeUtil.getNowMonth();
        // The label is the month number followed by the localized month unit.
        tvMonth.setText(month + getSafetyString(R.string.unitMonth));
        initChartView(chartBo);
        initChartAxis(chartBo);
    }

    @Override
    protected void initListener() {
        tvMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManage.getNumDialog(TimeUtil.getMonthList(), month + "",
                        new NumDialog.NumDialogListener() {
                            @Override
                            public void getNum(String str) {
                                month = Integer.parseInt(str);
                                tvMonth.setText(month + getSafetyString(R.string.unitMonth));
                                EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_BO_HISTORY_DATA));
                            }
                        })
                        .setTitle(getSafetyString(R.string.hintSelectMonth));
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Posting the event makes the database query run in the BACKGROUND subscriber rather than
        // on this thread.
        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_BO_HISTORY_DATA));
    }

    //初始化chart view 设置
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
        // An empty BarData is set so that chart.getData() is non-null before the first refresh.
        chart.setData(new BarData());
    }

    //初始化外层轴
    private void initChartAxis(BarChart chart) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12f);
        xAxis.setLabelCount(6, true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Bars start at x = 1, matching the 1-based positions built in updateChartView.
        xAxis.setAxisMinimum(1);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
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

    //更新图表
    private void updateChartView(BarChart chart, List<DayBean> dayData) {
        // Old entries are dropped before the new month's bars are built.
        if (chart.getData() != null) chart.clearValues();
        List<BarEntry> sumList = new ArrayList<>();
        for (int i = 0; i < dayData.size(); i++) {
            DayBean db = dayData.get(i);
            // Bar height is the day's maximum, and list index i goes at x = i + 1, so
            // dayData.get(4) sits at x = 5.
            sumList.add(new BarEntry( (i + 1), db.getDayMax()));
        }
        BarData data = new BarData(getInitChartDataSet( sumList));
        chart.setData(data);
        chart.notifyDataSetChanged();
        // Scrolls toward the last bar; with one set, the entry count equals the highest x.
        chart.moveViewToX(data.getEntryCount());
    }

    private BarDataSet getInitChartDataSet(List<BarEntry> entryList){
        BarDataSet set = new BarDataSet(entryList, "" );
        set.setColor(Color.parseColor("#b52179"));
        set.setBarBorderWidth(2f);
        set.setBarBorderColor(Color.TRANSPARENT);
        set.setValueTextSize(12f);
        set.setDrawValues(false);
        return set;
    }


    OnChartValueSelectedListener selectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            int x = (int) e.getX();
            // Ignores an x past the loaded days, such as x = 31 when 30 days are loaded; x = 0
            // would map to index 0.
            if (dayData == null || dayData.size() < x) return;
            int index = x > 0 ? x - 1 : 0;
            DayBean dayBean = dayData.get(index);
            // The gauge shows the day's maximum as a percentage and the day's label as its state
            // text.
            cvBo.setText(dayBean.getDayMax() + "%").setState(dayBean.getDay()).invaliDate();
            cvBo.setProgressWithAnimation(dayBean.getDayMax());
        }

        @Override
        public void onNothingSelected() {

        }
    };

    /**
     * 更新内层表盘
     */
    private void updateBoCircleView(List<DayBean> list) {
        // A null list means nothing was loaded, and the gauge keeps its previous content.
        if (list == null) return;
        int sum = 0;
        int count = 0;
        // sum adds every day's maximum, while count includes only days whose count is above 0.
        for (DayBean dayBean : list) {
            sum += dayBean.getDayMax();
            if (dayBean.getDayCount()>0)
            count++;
        }
        // A count of 0 gives 0 and avoids division by zero; otherwise integer division drops the
        // fraction, so 293 / 3 gives 97.
        double average = (count == 0 ? 0 : sum / count);
        cvBo.setText((int) average + "%").setState(getSafetyString(R.string.normal)).invaliDate();
        cvBo.setProgressWithAnimation((float) average);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MessageEvent event) {
        // Runs on the main thread, after the background load has set dayData.
        if (event.getWhat() == EventMsg.REFRESH_BO_HISTORY) {
            updateBoCircleView(dayData);
            updateChartView(chartBo, dayData);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundEvent(MessageEvent event) {
        if (event.getWhat() == EventMsg.LOAD_BO_HISTORY_DATA) {
            dayStrList = TimeUtil.getMonthToDay(month);
            dayData = ApplicationDB.getInstance().getMonthBo(dayStrList);
            // A null or empty result posts nothing, so the chart and gauge keep showing the
            // previous month.
            if (dayData != null&& dayData.size() > 0)
            EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_BO_HISTORY));
        }
    }
}
