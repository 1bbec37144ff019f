/*
 * Shows one day's sleep records as a stacked bar chart (deep sleep under light sleep, one bar per
 * record) and a ring that shows total hours against a stored target. Loading runs as an EventBus
 * chain. initData, or a Bluetooth result that is not the latest-data type, posts LOAD_SLEEP_DATA.
 * The background handler reads today's records into sleepList and posts REFRESH_SLEEP, and the
 * main-thread handler then redraws the chart or the empty state and then the ring. Tapping a bar
 * shows that record's times and durations in tvText, and tapping the same bar again toggles that
 * text.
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
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleParse;
import com.lorretra.application.callback.OnTypeResultCallback;
import com.lorretra.application.fragment.BaseEventFragment;
import com.lorretra.application.model.SleepModel;
import com.lorretra.application.ui.CircularView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>睡眠数据界面</p>
 */

public class SleepFragment extends BaseEventFragment {

    /**
     * Ring summary, filled by updateSleepCircleView or reset to "--" when there is no data.
     */
    private CircularView cvSleep;
    private BarChart chartSleep;
    private TextView tvText;
    private TextView tvEmpty;

    /**
     * Written on the EventBus background thread in onBackgroundEvent and read on the main thread.
     * It stays null until the first load finishes.
     */
    private List<SleepModel> sleepList;//睡眠数据集合

    /**
     * The view fields are null until this runs, and initVariables and initListener dereference
     * them.
     */
    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        root = inflater.inflate(R.layout.fragment_sleep, container, false);
        cvSleep = root.findViewById(R.id.cv_sleep);
        chartSleep = root.findViewById(R.id.bc_sleep);
        tvText = root.findViewById(R.id.tv_chart_text);
        tvEmpty = root.findViewById(R.id.tv_empty);
        return root;
    }

    @Override
    protected void initVariables() {
        initChartView(chartSleep);
        initChartAxis(chartSleep);
    }

    @Override
    protected void initListener() {
        // A DATA_LATEST result triggers a request for history data. Any other type posts
        // LOAD_SLEEP_DATA, so the background handler re-reads the database.
        BleParse.getInstance().setOnSleepCallback(new OnTypeResultCallback<SleepModel>() {
            @Override
            public void onResult(int type, SleepModel model) {
                if (type == BleCmd.DATA_LATEST) {
                    safetySend(BleCmd.getSleep(BleCmd.DATA_HISTORY));
                } else {
                    EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_SLEEP_DATA));
                }
            }
        });

        // Disable long click on sleep circle
        cvSleep.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the press as consumed, so nothing else handles it.
                return true;
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts the load chain on first display; the chart and ring stay empty until
        // REFRESH_SLEEP arrives.
        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_SLEEP_DATA));
    }

    /**
     * 初始化图表
     */
    private void initChartView(BarChart mChart) {
        // selectedListener is a field initializer, so it is already non-null when this method
        // registers it further down.
        mChart.getDescription().setEnabled(false);
        // An empty no-data text keeps the chart blank; tvEmpty carries the empty hint instead. The
        // empty BarData set below gives addSleepDataView a non-null BarData with no data sets.
        mChart.setNoDataText("");
        // 触摸
        mChart.setTouchEnabled(true);
        // 标记
        mChart.setDrawMarkers(true);
        // 边框
        mChart.setDrawBorders(true);
        // 拖拽
        mChart.setDragEnabled(false);
        // 缩放
        mChart.setScaleEnabled(true);
        // 双击缩放
        mChart.setDoubleTapToZoomEnabled(false);
        // 背景颜色
        mChart.setDrawGridBackground(false);
        // 边框
        mChart.setDrawBorders(false);
        // 拉伸
        mChart.setPinchZoom(false);
        // 选择监听
        mChart.setOnChartValueSelectedListener(selectedListener);
        //图例
        mChart.getLegend().setEnabled(false);
        // 最多显示数值的个数
        mChart.setMaxVisibleValueCount(7);
        //数据
        mChart.setData(new BarData());

        // 根据数据设置宽度
        mChart.setFitBars(true);
    }

    /**
     * 配置图标坐标轴
     */
    private void initChartAxis(BarChart mChart) {
        //X轴
        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // 设置可视X轴个数
        xAxis.setLabelCount(7, false);
        // x 轴间距
        xAxis.setGranularity(1f);
        // Bars sit at whole-number x positions (1..n from updateBarChartView), and granularity 1
        // keeps labels from repeating between them.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates to an integer label, e.g. 3.0 shows as "3".
                return String.valueOf((int) value);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        //左侧Y轴
        YAxis yAxis = mChart.getAxisLeft();
        // 最小值 限定从0开始
        yAxis.setAxisMinimum(0f);
        // Y轴宽度
        yAxis.setMaxWidth(12f);
        // 不绘制轴线
        yAxis.setDrawAxisLine(false);
        // 绘制标签  指 Y轴上的对应值
        yAxis.setDrawLabels(true);
        // 设置Y轴坐标之外的背景线
        yAxis.setDrawGridLines(true);
        // With the minimum fixed at 0, the stacks rise from the axis.
        yAxis.setDrawZeroLine(false);
        yAxis.setEnabled(true);

        //右侧Y轴
        YAxis yAxis1 = mChart.getAxisRight();
        // Only the left axis carries the scale.
        yAxis1.setEnabled(false);
    }

    /**
     * 更新图表
     */
    private void updateBarChartView(BarChart mChart, List<SleepModel> models) {
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            SleepModel model = models.get(i);
            // x starts at 1 so the first record sits at x=1; the selection listener maps x back to
            // list index x-1. Deep sleep is the bottom segment and light the top, matching the
            // colour order in getInitChartDataSet.
            BarEntry barEntry = new BarEntry(i + 1, new float[]{model.getSleepDeep(), model.getSleepLight()});
            entries.add(barEntry);
        }
        BarData barData = new BarData(getInitChartDataSet(entries));
        // 存在数据先全部清空
        if (mChart.getData() != null) {
            mChart.clearValues();
        }
        // A width of 0.6 on unit spacing leaves a gap between neighbouring bars.
        barData.setBarWidth(0.6f);
        mChart.setData(barData);
        mChart.setFitBars(true);
        mChart.notifyDataSetChanged();
        // At least 7 x-units stay visible even when there are fewer bars.
        mChart.setVisibleXRangeMinimum(7f);
        // Puts the left edge seven units before the entry count, e.g. 10 entries gives x=3, so the
        // latest bars are shown.
        mChart.moveViewToX(barData.getEntryCount() - 7);
    }


    /**
     * 获取初始化设置值
     */
    private BarDataSet getInitChartDataSet(List<BarEntry> barEntries) {
        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        // The two colours are applied per stack segment: the first for deep sleep, the second for
        // light sleep.
        barDataSet.setColors(new int[]{Color.parseColor("#3d5afe"), Color.parseColor("#8db0ff")});
        barDataSet.setBarBorderWidth(0.4f);
        // 颜色
        barDataSet.setValueTextColor(Color.BLACK);
        // The transparent colour makes the 0.4 border invisible.
        barDataSet.setBarBorderColor(Color.TRANSPARENT);
        // 设置柱状字体大小
        barDataSet.setValueTextSize(12f);
        //不显示数值
        barDataSet.setDrawValues(false);
        return barDataSet;
    }


    /**
     * 追加新数据
     */
    private void addSleepDataView(SleepModel sleepModel) {
        BarData barData = chartSleep.getBarData();
        // The BarData set in initChartView has no data set, so one is created before the first
        // append.
        if (barData.getDataSetCount() == 0) {
            barData.addDataSet(getInitChartDataSet(new ArrayList<BarEntry>()));
        }
        // x is the entry count before adding, e.g. 5 existing entries puts the new bar at x=5. It
        // always goes into data set 0.
        barData.addEntry(new BarEntry(barData.getEntryCount(), new float[]{sleepModel.getSleepDeep(), sleepModel.getSleepLight()}), 0);
        chartSleep.notifyDataSetChanged();
        chartSleep.setVisibleXRangeMinimum(7f);
        // Minimum and maximum are both 7, which pins the window to exactly seven units.
        chartSleep.setVisibleXRangeMaximum(7f);
        chartSleep.moveViewToX(barData.getEntryCount());
    }


    /**
     * 更新圆环
     */
    private void updateSleepCircleView() {
        // A null or empty list leaves the ring as it is; the REFRESH_SLEEP branch resets it first.
        if (sleepList != null && sleepList.size() > 0) {
            double deepSleep = 0;
            double lightSleep = 0;
            // The target is stored as a string of hours with default "8". A non-integer value
            // makes Integer.valueOf below throw. A value of 0 gives an infinite or NaN percentage,
            // because the division is done in double.
            String sTarget = (String) SPUtil.get(mContext, "sleep_target", "8");
            for (SleepModel model : sleepList) {
                deepSleep += model.getSleepDeep();
                lightSleep += model.getSleepLight();
            }
            // Totals are minutes. Each is rounded to hours separately and then summed, e.g. deep
            // 95 min gives 1.6, light 250 min gives 4.2, for a total of 5.8.
            double sleepAll = getHourDouble((int) deepSleep) + getHourDouble((int) lightSleep);
            // Locale.US forces a '.' decimal point so the text can be parsed back with
            // Double.valueOf below.
            cvSleep.setState(getSafetyString(R.string.deepSleep) + getHour((int) deepSleep) + "/" + getSafetyString(R.string.lightSleep) + getHour((int) lightSleep))
                    .setText(String.format(Locale.US, "%.1f", sleepAll))
                    .invalidate();
            // Percent of the target, e.g. 5.8 / 8 * 100 = 72.5.
            double pre = Double.valueOf(cvSleep.getText()) / Integer.valueOf(sTarget) * 100;
            cvSleep.setProgressWithAnimation((float) (pre));
        }
    }


    /**
     * 分钟数转换为时长文本
     */
    private String getHour(int sleep) {
        String s;
        // Under an hour the duration is shown as whole minutes, e.g. 45 min.
        if (sleep < 60) {
            s = sleep + getSafetyString(R.string.unitMin);
        } else {
            // For longer spans, e.g. 90 min gives 1.505 and displays "1.5". The default locale is
            // used here, so the separator may differ from getHourDouble's.
            s = String.format("%.1f", (sleep / (double) 60) + 0.005) + getSafetyString(R.string.unitHour);
        }
        return s;
    }

    public static double getHourDouble(int sleep) {
        // Converts minutes to hours at one decimal, with Locale.US so Double.valueOf can parse the
        // result, e.g. 95 gives 1.5888 and then 1.6.
        String s = String.format(Locale.US, "%.1f", (sleep / (double) 60) + 0.0055);
        return Double.valueOf(s);
    }


    // EventBus Method

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MessageEvent event) {
        // Redraws only the ring, for example after the sleep target changes.
        if (event.getWhat() == EventMsg.REFRESH_SLEEP_ALERT) {
            updateSleepCircleView();
        } else if (event.getWhat() == EventMsg.REFRESH_SLEEP) {
            // An empty or missing list shows the empty hint and clears the old chart and ring.
            if (sleepList != null && sleepList.size() > 0) {
                updateBarChartView(chartSleep, sleepList);
                tvEmpty.setVisibility(View.GONE);
            } else {
                chartSleep.clearValues();
                // "--" is the placeholder shown in the ring while there is no data.
                cvSleep.setState(getSafetyString(R.string.no_data)).setText("--").invalidate();
                cvSleep.setProgressWithAnimation(0);
                tvEmpty.setVisibility(View.VISIBLE);
            }
            // Runs after the chart update. On an empty list it does nothing, so the reset just
            // applied stays in place.
            updateSleepCircleView();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundEvent(MessageEvent event) {
        // Runs on EventBus's background thread, which keeps the database reads off the main
        // thread.
        if (event.getWhat() == EventMsg.LOAD_SLEEP_DATA) {
            // Loads only today's records, keyed by the current date.
            sleepList = ApplicationDB.getInstance().getOnDaySleep(TimeUtil.getNowYMD());
            for (SleepModel sleepModel : sleepList) {
                Log.e(TAG, "onBackgroundEvent:" + sleepModel.toString());
            }
            // These records are read only to be logged.
            List<SleepModel> sleepModels = ApplicationDB.getInstance().getOnSleeps();
            for (SleepModel sleepModel : sleepModels) {
                Log.e(TAG, "sleepModels:" + sleepModel.toString());
            }
            // Delivered to onMainEvent on the main thread, which redraws from the new sleepList.
            EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_SLEEP));
        }
    }

    /**
     * X of the last selected bar; 0 at start. Since the first bar is at x=1, the first tap always
     * shows the text.
     */
    int oldX;

    OnChartValueSelectedListener selectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            // Read once: the background reload may replace the list meanwhile.
            List<SleepModel> sleepList = SleepFragment.this.sleepList;
            if (sleepList == null) return;
            // Skips a selection whose X lies past the end of sleepList, since the chart can hold
            // more bars than the list after addSleepDataView appends.
            if (sleepList.size() < e.getX()) return;
            // Selecting the same bar again toggles the detail text; selecting a different bar
            // always shows it.
            if (oldX == (int) e.getX()) {
                tvText.setVisibility(tvText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else {
                tvText.setVisibility(View.VISIBLE);
            }
            oldX = (int) e.getX();
            // Maps x back to list index x-1, e.g. x=3 gives index 2; x=0 maps to index 0.
            SleepModel model = sleepList.get((int) e.getX() > 0 ? (int) e.getX() - 1 : 0);
            // Takes characters 10 to 15 of each timestamp, e.g. " HH:mm" for a "yyyy-MM-dd
            // HH:mm:ss" layout. Strings shorter than 16 characters throw.
            String time = getSafetyString(R.string.sleep) + model.getSleepStartTime().substring(10, 16) + "-" + model.getSleepEndTime().substring(10, 16);
            String dsleep = "";
            String lsleep = "";
            // A zero deep or light duration is left out of the text.
            if (model.getSleepDeep() > 0) {
                dsleep = getSafetyString(R.string.hintDeepSleep) + getHour(model.getSleepDeep());
            }
            if (model.getSleepLight() > 0) {
                lsleep = getSafetyString(R.string.hintLightSleep) + getHour(model.getSleepLight());
            }
            tvText.setText(time + dsleep + lsleep);
        }

        @Override
        public void onNothingSelected() {
            // oldX is kept, so reselecting the same bar toggles the hidden text back on.
            tvText.setVisibility(View.GONE);
        }

    };

}
