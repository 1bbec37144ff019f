/*
 * Shows recent heart-rate readings as a line chart plus a ring for the current rate, and lets the
 * user toggle auto measurement, toggle test mode and start or stop a test on the connected device.
 * Loading uses an event chain: LOAD_HEART_DATA is handled on a background thread, which builds
 * lastList, labelList and curHeart and posts REFRESH_HEART for the main thread to redraw. A
 * BleParse heart callback either requests history after a latest-data result or triggers a reload.
 * ACTION_HR_TESTING and ACTION_HR_TESTED events switch the test button's label, and its click
 * handler reads that label to decide whether to start or stop.
 */
package com.lorretra.application.fragment.model;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.VersionUtil;
import com.lorretra.application.Application;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.EventMsg;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleParse;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.callback.OnTypeResultCallback;
import com.lorretra.application.fragment.BaseEventFragment;
import com.lorretra.application.model.HeartModel;
import com.lorretra.application.ui.CircularView;
import com.lorretra.application.ui.MyMarkerView;
import com.lorretra.blelib.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 心率界面
 */
public class HeartFragment extends BaseEventFragment {

    private CircularView cvHeart;
    private LineChart chartHeart;
    /**
     * Readings in chart order; the marker view and the chart's x positions both index into it, so
     * x = i is lastList.get(i).
     */
    private List<HeartModel> lastList = new ArrayList<>();
    /**
     * Date strings parallel to lastList, read by the x-axis formatter during drawing.
     */
    private List<String> labelList = new ArrayList<>();
    private HeartModel curHeart;
    private TextView tvAuto;
    /**
     * Local toggle for auto measurement; it starts false and is flipped only on each tap, never
     * read back from the device.
     */
    private boolean isAuto;
    /**
     * Local toggle for test mode, kept the same way as isAuto.
     */
    private boolean isTest;
    private MyMarkerView mvHeart;
    private TextView tvTest;
    private Button btTest;
    private TextView tvEmpty;

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        root = inflater.inflate(R.layout.fragment_hr, container, false);
        cvHeart = root.findViewById(R.id.cv_heart);
        chartHeart = root.findViewById(R.id.lc_heart);
        tvAuto = root.findViewById(R.id.tv_hr_auto);
        tvTest = root.findViewById(R.id.tv_hr_test);
        btTest = root.findViewById(R.id.bt_test);
        tvEmpty = root.findViewById(R.id.tv_empty);
        return root;
    }

    @Override
    protected void initVariables() {
        // The marker starts with the initial empty list and receives each loaded list in
        // updateChartView.
        mvHeart = new MyMarkerView(mContext, R.layout.marker_view, lastList);
        // A missing stored version falls back to 1.0.0, which keeps the test button hidden.
        String version = (String) SPUtil.get(mContext, "firmware_version", "1.0.0");
        // the test button is only offered from firmware 2.0.2 on
        if (VersionUtil.compare(version, "2.0.2")>=0)
        btTest.setVisibility(View.VISIBLE);
        initChartView(chartHeart);
        initChartAxis(chartHeart);
    }

    @Override
    protected void initListener() {
        BleParse.getInstance().setOnHeartCallback(new OnTypeResultCallback<HeartModel>() {
            @Override
            public void onResult(int type, HeartModel model) {
                // A latest-data result asks the device for its history and switches the UI into
                // the testing state.
                if (type == BleCmd.DATA_LATEST) {
                    safetySend(BleCmd.getHrData(BleCmd.DATA_HISTORY));
                    EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_HR_TESTING));
                } else {
                    // This model is shown only if the reload returns no rows, because a non-empty
                    // load overwrites curHeart with the last reading.
                    curHeart = model;
                    EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_HEART_DATA));
                }
            }
        });
        tvAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and the command both use the state from before the tap; for example,
                // when auto is on, 0 is sent and the deselected icon shown, and then the flag
                // flips.
                tvAuto.setCompoundDrawablesWithIntrinsicBounds(0, 0, isAuto ?
                        R.mipmap.all_btn1_deselect : R.mipmap.all_btn1_select, 0);
                safetySend(BleCmd.setHrAuto(isAuto ? 0 : 1));
                isAuto = !isAuto;
            }
        });
        tvTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTest.setCompoundDrawablesWithIntrinsicBounds(isTest ?
                                R.drawable.select_check_right : R.drawable.select_check_right_prs,
                        0, 0, 0);
                // Sends 0 to leave test mode when it is on and 1 to enter it, then flips the flag
                // to match.
                safetySend(BleCmd.setHrTestMode(isTest ? 0 : 1));
                isTest = !isTest;
            }
        });
        btTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no device is connected.
                if (checkConnect()) {
                    // The button's own label holds the test state: the start label means no test
                    // is running, and the label itself is changed only by the ACTION_HR_* events
                    // in onMainEvent.
                    if (btTest.getText().equals(getString(R.string.hint_hr_test))) {
                        safetySend(BleCmd.setHrTest(BleCmd.HR_TESTING));
                        EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_HR_TESTING));
                    } else {
                        safetySend(BleCmd.setHrTest(BleCmd.HR_TESTED));
                        EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_HR_TESTED));
                    }
                }
            }
        });
    }

    /**
     * True only when the BLE service exists, has a bound device, and that device reports a
     * connection.
     */
    public boolean checkConnect() {
        BleService service = Application.getInstance().getService();
        if (service != null) {
            BluetoothLeDevice bindDevice = service.getBindDevice();
            if (bindDevice != null && bindDevice.IsConnect()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts the load chain handled by onBackgroundEvent.
        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_HEART_DATA));
    }


    /**
     * 初始化view
     */
    private void initChartView(final LineChart chart) {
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
        chart.getLegend().setEnabled(false);
        // An empty data object gives the chart something to hold until the first refresh.
        chart.setData(new LineData());
    }

    /**
     * 初始化chart ui
     */
    private void initChartAxis(LineChart chart) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Read once: a reload may replace the list while the chart draws.
                List<String> labelList = HeartFragment.this.labelList;
                // Positions outside the label list get a blank label instead of an index error.
                if (value < 0 || value >= labelList.size()) {
                    return "";
                } else {
                    // With more than seven labels, each position is offset by size - 7; for
                    // example, with 9 labels, value 0 reads labelList.get(2). The label text is
                    // characters 10 to 15 of the date.
                    return labelList.size() > 7 ?
                            labelList.get((int) value + (labelList.size() - 7))
                                    .substring(10, 16) :
                            labelList.get((int) value).substring(10, 16);
                }
            }

            @Override
            public int getDecimalDigits() {
                // Whole-number axis positions, so no decimal digits are needed.
                return 0;
            }
        });
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setAxisMinimum(0f);
        // A fixed 0–200 range keeps the line's scale stable between reloads; the axis labels are
        // hidden.
        yAxis.setAxisMaximum(200f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawLabels(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawZeroLine(false);
        yAxis.setEnabled(true);
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * 设置chart 内容
     */
    private void updateChartView(LineChart chart, List<HeartModel> heartList) {
        // The set starts empty, and entries are added to set index 0 only after setData, so
        // notifyDataSetChanged below is needed to recompute the chart's bounds.
        LineData data = new LineData(getInitChartDataSet());
        if (chart.getData() != null)
            chart.clearValues();
        chart.setData(data);
        for (int i = 0; i < heartList.size(); i++) {
            // Points start at x = 0 here, unlike the blood-pressure bars, so x maps straight to
            // the list index.
            data.addEntry(new Entry(i, heartList.get(i).getHeartRate()), 0);
        }
        // Giving the marker the same list keeps a highlighted x aligned with the reading it
        // describes.
        mvHeart.setHeartList(heartList);
        chart.setMarker(mvHeart);
        chart.notifyDataSetChanged();
        // Equal minimum and maximum lock the window at seven x units, and moveViewToX then scrolls
        // toward the newest points.
        chart.setVisibleXRangeMinimum(7);
        chart.setVisibleXRangeMaximum(7);
        chart.moveViewToX(data.getEntryCount());
    }

    /**
     * 获取line set
     */
    private LineDataSet getInitChartDataSet() {
        LineDataSet dataSet = new LineDataSet(null, "");
        dataSet.setColor(Color.parseColor("#d32f2f"));
        dataSet.setLineWidth(2f);
        dataSet.setValueTextColor(Color.BLACK);
        dataSet.setValueTextSize(12f);
        dataSet.setCircleColor(Color.parseColor("#d32f2f"));
        dataSet.setHighLightColor(Color.RED);
        dataSet.setDrawHighlightIndicators(false);
        // Rate values are drawn next to each point, unlike the blood-pressure bars.
        dataSet.setDrawValues(true);
        return dataSet;
    }

    /**
     * 更新心率圆环
     */
    private void updateHeartCircleView() {
        if (curHeart != null) {
            cvHeart.setText(curHeart.getHeartRate() + "").invaliDate();
            // Halving the rate sets the ring's progress; for example, 80 bpm gives 40.
            cvHeart.setProgressWithAnimation(curHeart.getHeartRate() / 2);
        }
    }

    private String getLabel(String allDate) {
        String result = allDate.substring(5, 10).replace("-", "/");
        String time = allDate.substring(10, 16);
        return result + "\n" + time;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMainEvent(MessageEvent event) {
        if (event.getWhat() == EventMsg.REFRESH_HEART) {
            // The chart is redrawn only for a non-empty list, while the empty hint follows the
            // same size check.
            if (lastList.size() > 0)
                updateChartView(chartHeart, lastList);
            tvEmpty.setVisibility(lastList.size() > 0 ? View.GONE : View.VISIBLE);
            updateHeartCircleView();
        } else if (event.getWhat() == EventMsg.ACTION_HR_TESTING) {
            // Switching to the stop label makes the next button tap send HR_TESTED.
            btTest.setText(R.string.hint_hr_stop);
            cvHeart.setTitle(getString(R.string.hint_hr_testing)).invaliDate();
        } else if (event.getWhat() == EventMsg.ACTION_HR_TESTED) {
            // Restoring the start label makes the next button tap start a new test.
            btTest.setText(R.string.hint_hr_test);
            cvHeart.setTitle(getString(R.string.lastHeart)).invaliDate();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    @Override
    public void onBackgroundEvent(MessageEvent event) {
        if (event.getWhat() == EventMsg.LOAD_HEART_DATA) {
            // lastList and labelList are read on the main thread, so each is built here in full
            // before it replaces the field.
            List<HeartModel> list = ApplicationDB.getInstance().getLastSevenHeart();
            if (list.size() > 0) {
                // After reversal, the last element is taken as the current reading and x grows
                // along the list.
                Collections.reverse(list);
                curHeart = list.get(list.size() - 1);
                List<String> labels = new ArrayList<>();
                for (HeartModel heart : list) {
                    labels.add(heart.getHeartDate());
                }
                // Labels are replaced only for a non-empty load; an empty load keeps the old
                // labels while lastList becomes empty.
                labelList = labels;
            }
            // Assigned even when empty, so the refresh shows the empty hint.
            lastList = list;
            EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_HEART));
        }
    }

}
