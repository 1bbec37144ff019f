/*
 * Shows a month of daily blood-pressure readings as paired bars and a circular gauge. initData and
 * each month pick post LOAD_BP_HISTORY_DATA. The background subscriber loads that month's days
 * from the database into dayData and posts REFRESH_BP_HISTORY when any are found. The main-thread
 * subscriber then draws the monthly averages on the gauge and one grouped bar pair per day.
 * Tapping a bar shows that day's values on the gauge instead, and the gauge's progress scale
 * matches the left axis ceiling of 220.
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

public class BPHistoryFragment extends BaseEventFragment {
    private BarChart chartBp;
    private CircularView cvBp;
    private TextView tvMonth;

    private int month;
    private DialogManage dialogManage;
    private List<String> dayStrList;
    /**
     * Per-day records for the selected month, replaced by each background load; list index i is
     * drawn as the pair for x = i + 1.
     */
    private List<DayBean> dayData;

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        root = inflater.inflate(R.layout.fragment_bp_history, container, false);
        cvBp = root.findViewById(R.id.cv_bp);
        chartBp = root.findViewById(R.id.bc_bp_history);
        tvMonth = root.findViewById(R.id.tv_month);
        return root;
    }

    @Override
    protected void initVariables() {
        dialogManage = new DialogManage(mContext);
        month = TimeUtil.getNowMonth();
        tvMonth.setText(month + getSafetyString(R.string.unitMonth));
        initChartView(chartBp);
        initChartAxis(chartBp);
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
                                // Parses the picked string from the month list; the background
                                // load triggered by the event reads this new month.
                                month = Integer.parseInt(str);
                                tvMonth.setText(month + getSafetyString(R.string.unitMonth));
                                EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_BP_HISTORY_DATA));
                            }
                        })
                        .setTitle(getSafetyString(R.string.hintSelectMonth));
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Posting makes the first query run in the BACKGROUND subscriber, not on this thread.
        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_BP_HISTORY_DATA));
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
        // An empty BarData keeps chart.getData() non-null until the first refresh.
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
        // Fixed ceiling of 220; the gauge progress divides by the same 220, so gauge and axis
        // share one scale.
        yAxis.setAxisMaximum(220f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawLabels(true);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawZeroLine(false);
        yAxis.setEnabled(true);
        chart.getAxisRight().setEnabled(false);
    }

    //更新图表
    private void updateChartView(BarChart chart, List<DayBean> dayData) {
        // Two parallel lists: maxList holds each day's maximum and minList its minimum, both at x
        // = i + 1 before grouping.
        List<BarEntry> maxList = new ArrayList<>();
        List<BarEntry> minList = new ArrayList<>();
        for (int i = 0; i < dayData.size(); i++) {
            DayBean db = dayData.get(i);
            maxList.add(new BarEntry((i + 1), db.getDayMax()));
            minList.add(new BarEntry((i + 1), db.getDayMin()));
        }
        BarData data = new BarData(getInitChartDataSet(maxList,Color.parseColor("#ff9100"),"set1"),
                getInitChartDataSet(minList,Color.parseColor("#b0f7d5"),"set2"));
        // Clearing here, after the datasets are built, discards the previous month's bars just
        // before setData.
        if (chart.getData() != null) chart.clearValues();
        // Each bar is 0.455 wide; with two sets and the 0.1 group space passed below, one day's
        // pair takes roughly one x unit.
        data.setBarWidth(0.455f);
        // Grouping starts at the axis minimum of 1 and lays the two sets side by side: day i's
        // pair fills x i to i + 1, so a bar's x truncates to its 1-based day.
        data.groupBars(1f, 0.1f, 0f);
        chart.setData(data);
        chart.notifyDataSetChanged();
        // data.getEntryCount() counts entries across both sets, so a 30-day month gives 60 as the
        // scroll target.
        chart.moveViewToX(data.getEntryCount());
    }

    /**
     * Builds one styled set; the label and color tell the maximum and minimum series apart, and
     * values are not drawn on the bars.
     */
    private BarDataSet getInitChartDataSet(List<BarEntry> entryList,int color,String label){
        BarDataSet set = new BarDataSet(entryList, label );
        set.setColor(color);
        set.setBarBorderWidth(0.1f);
        set.setValueTextColor(Color.BLACK);
        set.setBarBorderColor(Color.TRANSPARENT);
        set.setValueTextSize(12f);
        set.setDrawValues(false);
        return set;
    }


    OnChartValueSelectedListener selectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            int x = (int) e.getX();
            // Relies on a grouped bar's x truncating to its 1-based day; an x past the loaded days
            // returns early.
            if (dayData == null || dayData.size() < x) return;
            Log.d(TAG, "onValueSelected() called with: e = [" + e.getX() + "]");
            int index = x > 0 ? x - 1 : 0;
            DayBean dayBean = dayData.get(index);
            // Gauge text is maximum/minimum, such as "120/80", with the day as the title and
            // daySum after the hintHr text as the state.
            cvBp.setText(dayBean.getDayMax() + "/" + dayBean.getDayMin())
                    .setTitle(dayBean.getDay())
                    .setState(getSafetyString(R.string.hintHr) + dayBean.getDaySum()).invaliDate();
            // The maximum as a percentage of 220, so 132 / 220 * 100 = 60.
            cvBp.setProgressWithAnimation(dayBean.getDayMax() / 220f * 100f);
        }

        @Override
        public void onNothingSelected() {

        }
    };

    /**
     * 更新内层表盘
     */
    private void updateBpCircleView(List<DayBean> list) {
        // A null list leaves the gauge unchanged.
        if (list == null) return;
        int maxSum = 0;
        int minSum = 0;
        int hrSum = 0;
        int count = 0;
        for (DayBean dayBean : list) {
            maxSum += dayBean.getDayMax();
            minSum += dayBean.getDayMin();
            // daySum is totalled as a third average, shown after the hintHr text.
            hrSum += dayBean.getDaySum();
            // Every day's values add into the sums, but only days with a count above 0 add to the
            // divisor.
            if (dayBean.getDayCount()>0)
                count++;
        }
        // Integer division, with 0 when no day has readings; a maxSum of 363 over 3 days gives
        // 121.
        int maxAverage = count == 0 ? 0 : maxSum / count;
        int minAverage = count == 0 ? 0 : minSum / count;
        int hrAverage = count == 0 ? 0 : hrSum / count;
        cvBp.setText(maxAverage + "/" + minAverage)
                .setTitle(getSafetyString(R.string.hintDayAverageBp))
                .setState(getSafetyString(R.string.hintHr) + hrAverage).invaliDate();
        // Uses the same 220 scale as the axis, so an average maximum of 121 gives 55 percent.
        cvBp.setProgressWithAnimation(maxAverage / 220f * 100f);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MessageEvent event) {
        // Runs on the main thread and uses dayData from the preceding background load.
        if (event.getWhat() == EventMsg.REFRESH_BP_HISTORY) {
            updateBpCircleView(dayData);
            updateChartView(chartBp, dayData);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundEvent(MessageEvent event) {
        if (event.getWhat() == EventMsg.LOAD_BP_HISTORY_DATA) {
            dayStrList = TimeUtil.getMonthToDay(month);
            dayData = ApplicationDB.getInstance().getMonthBp(dayStrList);
            // A null or empty month posts nothing, so the previous month's chart and gauge stay
            // shown.
            if (dayData != null&& dayData.size() > 0)
            EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_BP_HISTORY));
        }
    }
}
