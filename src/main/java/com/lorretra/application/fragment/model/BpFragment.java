/*
 * Shows today's blood-pressure readings as a bar chart plus a ring for the latest reading, and
 * reloads them whenever the device reports new data. Loading runs as an event chain: a
 * LOAD_BP_DATA event is handled on a background thread, which queries the database, fills bpList
 * and curBp, and posts REFRESH_BP. That event is handled on the main thread, which redraws the
 * empty hint, the chart and the ring. A current-reading result triggers a history request to the
 * device, and the history result starts the reload chain again. Tapping a bar shows that reading's
 * details in a text line.
 */
package com.lorretra.application.fragment.model;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.EventMsg;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.fragment.BaseEventFragment;
import com.lorretra.application.model.BpModel;
import com.lorretra.application.ui.CircularView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 血压界面
 */
public class BpFragment extends BaseEventFragment {

    private CircularView cvBp;
    private BarChart chartBp;
    private TextView tvText;
    private TextView tvEmpty;
    /**
     * Null until the first background load; it is replaced on the background thread and read on
     * the main thread by the refresh handler and the chart listener.
     */
    private List<BpModel> bpList;
    /**
     * Last element of the most recent non-empty load; an empty load leaves the previous value in
     * place.
     */
    private BpModel curBp;

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        root = inflater.inflate(R.layout.fragment_bp, container, false);
        cvBp = root.findViewById(R.id.cv_bp);
        chartBp = root.findViewById(R.id.bc_bp);
        tvText = root.findViewById(R.id.tv_chart_text);
        tvEmpty = root.findViewById(R.id.tv_empty);
        return root;
    }

    @Override
    protected void initVariables() {
        // Chart styling must be in place before any data arrives through the REFRESH_BP handler.
        initChartView(chartBp);
        initChartAxis(chartBp);
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts the load chain; onBackgroundEvent below picks this event up and later posts
        // REFRESH_BP.
        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_BP_DATA));
    }

    /**
     * 初始化view
     */
    private void initChartView(final BarChart chart) {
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
        // Value labels are drawn only while at most seven bars are visible, which matches the
        // seven-wide window set in updateBarChartView.
        chart.setMaxVisibleValueCount(7);
        // An empty data object gives the chart something to hold before the first refresh, so
        // updateBarChartView's clearValues branch always has data to clear.
        chart.setData(new BarData());
        chart.setFitBars(true);
    }

    /**
     * 初始化chart ui
     */
    private void initChartAxis(BarChart chart) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Seven labels with granularity 1 gives at most one label per bar position across the
        // seven-wide window.
        xAxis.setLabelCount(7, false);
        xAxis.setGranularity(1f);
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawLabels(true);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawZeroLine(false);
        yAxis.setEnabled(true);
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * 设置chart 内容
     */
    private void updateBarChartView(BarChart chart, List<BpModel> bpList) {
        List<BarEntry> hp = new ArrayList<>();
        List<BarEntry> lp = new ArrayList<>();
        // Bars start at x = 1, not 0, so reading i sits at x = i + 1; the selection listener
        // subtracts 1 to get back to the list index, e.g. a tap at x = 3 shows bpList.get(2).
        for (int i = 0; i < bpList.size(); i++) {
            BpModel bpModel = bpList.get(i);
            hp.add(new BarEntry(i + 1, bpModel.getBpHp()));
            lp.add(new BarEntry(i + 1, bpModel.getBpLp()));
        }
        // Systolic readings go into the orange set and diastolic readings into the green set, and
        // both sets use the same x positions.
        BarData data = new BarData(getInitChartDataSet(hp, Color.parseColor("#f4910c"), "set1")
                , getInitChartDataSet(lp, Color.parseColor("#02e17c"), "set2"));
        if (chart.getData() != null)
            chart.clearValues();
        data.setBarWidth(0.6f);
        chart.setData(data);
        chart.notifyDataSetChanged();
        // Fixing the minimum and maximum to the same value locks the visible window at seven x
        // units, so drag and zoom are never needed.
        chart.setVisibleXRangeMinimum(7);
        chart.setVisibleXRangeMaximum(7);
        // BarData.getEntryCount counts entries in both sets, e.g. 5 readings give 10, and this
        // scrolls the window toward its right end.
        chart.moveViewToX(data.getEntryCount());
    }

    /**
     * 获取bar set
     */
    private BarDataSet getInitChartDataSet(List<BarEntry> yVals, int color, String name) {
        BarDataSet dataSet = new BarDataSet(yVals, name);
        dataSet.setColor(color);
        dataSet.setBarBorderWidth(0.4f);
        dataSet.setValueTextColor(Color.BLACK);
        dataSet.setBarBorderColor(Color.TRANSPARENT);
        dataSet.setValueTextSize(12f);
        // Values are not drawn on bars, so a reading's numbers appear only in tvText when its bar
        // is tapped.
        dataSet.setDrawValues(false);
        return dataSet;
    }

    /**
     * 组织更新circle
     */
    private void updateBpCircleView() {
        if (curBp != null) {
            // Worked example for a 120/80 reading: the outer progress is 120 / 220 * 100 ≈ 54.5
            // and the second progress is 80 / 220 * 100 ≈ 36.4.
            cvBp.setState(getSafetyString(R.string.hintHr) + curBp.getBpHr())
                    .setText(curBp.getBpHp() + "/" + curBp.getBpLp()).invalidate();
            // progress is a percentage of 220 mmHg
            cvBp.setProgress2(curBp.getBpLp() / 220f * 100)
                    .setProgressWithAnimation(curBp.getBpHp() / 220f * 100);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMainEvent(MessageEvent event) {
        // REFRESH_BP is posted only by onBackgroundEvent after bpList has been assigned.
        if (event.getWhat() == EventMsg.REFRESH_BP) {
            tvEmpty.setVisibility(bpList.size() > 0 ? View.GONE : View.VISIBLE);
            // The chart is redrawn only for a non-empty list; with no readings only the empty hint
            // is shown.
            if (bpList != null && bpList.size() > 0) {
                updateBarChartView(chartBp, bpList);
            }
            updateBpCircleView();
        } else if (event.getWhat() == EventMsg.RESULT_BP_CURRENT) {
            // A fresh current reading from the device is followed by a request for the device's
            // history.
            safetySend(BleCmd.getBloodPressure(BleCmd.DATA_HISTORY));
        } else if (event.getWhat() == EventMsg.RESULT_BP_HISTORY) {
            // Once the history has been received, the database is read again, so the chart shows
            // the newly stored readings.
            EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_BP_DATA));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @Override
    public void onBackgroundEvent(MessageEvent event) {
        if (event.getWhat() == EventMsg.LOAD_BP_DATA) {
            // Loads only the readings for today's date, and the last element of the list is taken
            // as the latest reading.
            bpList = ApplicationDB.getInstance().getOnDayBp(TimeUtil.getNowYMD());
            if (bpList.size() > 0) {
                curBp = bpList.get(bpList.size() - 1);
            }
            EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_BP));
        }
    }

    /**
     * X value of the last tapped bar, used to decide whether a repeated tap toggles the details
     * text.
     */
    int oldX;

    OnChartValueSelectedListener selectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            Log.d(TAG, "onValueSelected() called with: e = [" + e.getX() + " / " + e.getY() +
                    "], h = [" + h.getDataIndex() + "]");
            // Ignores taps when no list is loaded or when the bar's x lies beyond the list.
            if (bpList == null || bpList.size() < (int) e.getX()) {
                return;
            }
            // Tapping the same bar twice hides the details, and a third tap shows them again;
            // tapping a different bar always shows them.
            if (oldX == (int) e.getX()) {
                tvText.setVisibility(tvText.getVisibility() == View.VISIBLE ?
                        View.GONE : View.VISIBLE);
            } else
                tvText.setVisibility(View.VISIBLE);
            oldX = (int) e.getX();
            // Converts the 1-based bar x back to a list index; x = 0 is clamped to index 0.
            BpModel bpModel = bpList.get((int) e.getX() > 0 ? (int) e.getX() - 1 : 0);
            // The time part comes from characters 10 to 15 of the stored date string.
            tvText.setText(getSafetyString(R.string.hintBp) + bpModel.getBpHp()
                    + "/" + bpModel.getBpLp()
                    + getSafetyString(R.string.hintHr)
                    + bpModel.getBpHr()
                    + getSafetyString(R.string.hintMeasureTime)
                    + bpModel.getBpDate().substring(10, 16));
        }

        @Override
        public void onNothingSelected() {
            // Tapping empty chart space hides the details text.
            tvText.setVisibility(View.GONE);
        }
    };

}
