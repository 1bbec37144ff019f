/*
 * Shows today's step count in a circular progress view and this week's steps in a line chart, and
 * drives the Bluetooth link to the saved band. Loading runs through EventBus: LOAD_STEP_DATA is
 * handled on a background thread, which reads the week's dates, the week's records and today's
 * record from ApplicationDB, then posts REFRESH_STEP so the views are redrawn on the main thread.
 * Device setup goes from initDevice to findDevice (scan), then to UiHandler message 4 (connect).
 * After GATT connects, messages 1, 2 and 3 send time sync, history request and current-sport
 * commands in turn, and the parsed replies return through the BleParse callbacks set in
 * initListener. The circle's current text also serves as connection state, which its click handler
 * reads to choose the next action. weekList, stepList and curStep are written on the background
 * thread and read on the main thread.
 */
package com.lorretra.application.fragment.model;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lorretra.applib.base.BaseHandler;
import com.lorretra.applib.utils.CheckUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.application.Application;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.EventMsg;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleDataSave;
import com.lorretra.application.ble.BleParse;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.callback.OnResultCallBack;
import com.lorretra.application.fragment.BaseEventFragment;
import com.lorretra.application.model.StepModel;
import com.lorretra.application.ui.CircularView;
import com.lorretra.application.view.BindActivity;
import com.lorretra.blelib.BluetoothLeDevice;
import com.lorretra.blelib.conn.BleConnectCallback;
import com.lorretra.blelib.exception.BleException;
import com.lorretra.blelib.scan.TimeMacScanCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StepFragment extends BaseEventFragment {

    private CircularView cvStep;
    private LineChart chartStep;
    /**
     * Today's record. It stays null until loaded, and updateCircleView does nothing while it is
     * null.
     */
    private StepModel curStep;
    /**
     * Read from the "device_unit" preference (default 0) and compared with Global.Unit.BRITISH to
     * choose between miles and kilometres.
     */
    int unit;
    private UiHandler uiHandler;
    /**
     * Holds only the week's days that have a stored record. updateChartView plots 0 for every date
     * that has no match here.
     */
    private List<StepModel> stepList = new ArrayList<>();
    /**
     * Weekly totals, reset and summed again on every chart update, and used only for the chart
     * title.
     */
    private int sumStep, sumMi, sumKa;
    /**
     * One date string per day of the current week, from getWeekLabel. It stays null until the
     * first LOAD_STEP_DATA is handled, and the x-axis formatter indexes into it.
     */
    private List<String> weekList;
    private TextView tvChartTitle;
    private TextView tvEmpty;

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        root = inflater.inflate(R.layout.fragment_step, container, false);
        cvStep = (CircularView) root.findViewById(R.id.cv_step);
        chartStep = (LineChart) root.findViewById(R.id.lc_step);
        tvChartTitle = (TextView) root.findViewById(R.id.tv_chart_title);
        tvEmpty = (TextView) root.findViewById(R.id.tv_empty);

        return root;
    }

    @Override
    protected void initVariables() {
        // The BLE callbacks, initData and setTempText all post to this handler, so it must exist
        // before any of them run.
        uiHandler = new UiHandler(this);
        initChartView(chartStep);
        initChartAxis(chartStep);
    }

    @Override
    protected void initListener() {
        // For a live step report, the record is stored and then the whole week is reloaded. The
        // LOAD_STEP_DATA handler then replaces curStep with today's database record.
        BleParse.getInstance().setOnStepCallback(new OnResultCallBack<StepModel>() {
            @Override
            public void onResult(boolean isFinish, StepModel step) {
                curStep = step;
                EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_STEP_DATA));
            }
        });
        BleParse.getInstance().setmOnStepHistoryCallback(new OnResultCallBack<StepModel>() {
            @Override
            public void onResult(boolean isFinish, StepModel data) {
                // hisLength is the packet total and hisCount the index of the current packet. With
                // no history the current-sport request (message 3) follows after 300 ms. On the
                // last packet (for example length 4, count 3) that packet is saved and the same
                // request is queued. Every other packet is only saved.
                if (data.getHisLength() == 0) {
                    uiHandler.sendEmptyMessageDelayed(3, 300);
                } else if (data.getHisLength() - 1 == data.getHisCount()) {
                    uiHandler.sendEmptyMessageDelayed(3, 300);
                    BleDataSave.save(Global.STEP, data);
                } else {
                    BleDataSave.save(Global.STEP, data);
                }
            }
        });
        // The reply to the time sync starts the history request (message 2), except while the
        // "bind_connect" flag is set.
        BleParse.getInstance().setmOnTimeCallback(new OnResultCallBack() {
            @Override
            public void onResult(boolean isFinish, Object obj) {
                boolean isBind = (boolean) SPUtil.get(mContext, "bind_connect", false);
                if (!isBind) {
                    uiHandler.sendEmptyMessageDelayed(2, 300);
                }
            }
        });
        cvStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The circle's text shows which state the connection is in, so a tap is routed by
                // comparing it with each hint string. Text that matches no hint, such as a step
                // count, does nothing.
                String tempText = cvStep.getText().toString();
                if (tempText.equals(getSafetyString(R.string.hintInBind))) {
                    Intent intent = new Intent(mContext, BindActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 1004);
                } else if (tempText.equals(getSafetyString(R.string.hintUnSearch))) {
                    // From Android 6.0 a Bluetooth LE scan needs coarse location. Request code
                    // 1000 is answered in onRequestPermissionsResult, which calls initDevice when
                    // permission is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);
                        } else {
                            initDevice();
                        }
                    } else {
                        initDevice();
                    }
                } else if (tempText.equals(getSafetyString(R.string.hintConnectFail))) {
                    // After a failed connect the whole check sequence runs again, including a new
                    // scan.
                    initDevice();
                } else if (tempText.equals(getSafetyString(R.string.hintEnableBluetooth))) {
                    //打开蓝牙
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(enableIntent);
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The unit is read before the first load so that the first redraw already uses the right
        // distance unit.
        unit = (int) SPUtil.get(mContext, "device_unit", 0);
        EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_STEP_DATA));
        // initDevice is posted through the handler so it runs on the main thread, 300 ms after the
        // load request.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initDevice();
            }
        }, 300);

    }

    /**
     * Dragging, scaling and zooming are off, but touch stays on, so taps can still select points.
     * The empty LineData set here lets updateChartView call getData without a null check.
     */
    private void initChartView(LineChart chart) {
        chart.getDescription().setEnabled(false);
        chart.setNoDataText("");
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setPinchZoom(false);
        LineData data = new LineData();
        chart.setData(data);
        chart.getLegend().setEnabled(false);
    }

    private void initChartAxis(LineChart chart) {
        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x range starts at 0 with a step of 1, so each label falls on one day index.
        xAxis.setAxisMinimum(0);
        xAxis.setGranularity(1);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // An index outside weekList gives no label. The entry whose date equals today's
                // shows the "Today" string, and every other entry shows its date without the first
                // five characters.
                return (value < 0 || value >= weekList.size()) ? "" : weekList.get((int) value).equals(TimeUtil.getNowYMD()) ? getSafetyString(R.string.Today) : weekList.get((int) value).substring(5);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }

        });

        // The left axis stays enabled with a minimum of 0 but draws nothing, so the line sits on a
        // zero baseline and the values are printed on the points.
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setAxisMinimum(0);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawLabels(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawZeroLine(false);
        yAxis.setEnabled(true);
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * A new data set is built for each refresh. Its value formatter cuts the float to a whole
     * number, so 8423.0 is shown as "8423".
     */
    private LineDataSet initLineDataSet() {
        LineDataSet lineDataSet = new LineDataSet(null, "");
        IValueFormatter mIValueFormatter = new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + (int) value;
            }
        };
        lineDataSet.setValueFormatter(mIValueFormatter);
        lineDataSet.setColor(Color.parseColor("#1bbc8e"));
        lineDataSet.setLineWidth(2f);
        lineDataSet.setValueTextColor(Color.BLACK);
        lineDataSet.setValueTextSize(12f);
        lineDataSet.setCircleColor(Color.parseColor("#1bbc8e"));
        lineDataSet.setHighLightColor(Color.RED);
        lineDataSet.setDrawValues(true);
        lineDataSet.setDrawHighlightIndicators(false);
        return lineDataSet;
    }

    private void updateChartView(LineChart chart, List<StepModel> stepList) {
        sumStep = sumMi = sumKa = 0;
        LineData lineData = chart.getData();
        LineDataSet stepDataSet = initLineDataSet();
        // clearValues drops the previous data set, so the new set is index 0, the index addEntry
        // uses below.
        lineData.clearValues();
        lineData.addDataSet(stepDataSet);
        // One entry is built per weekday, with x set to the day's index and y defaulting to 0.
        // Each record whose day matches sets y and adds to all three totals.
        for (int i = 0; i < weekList.size(); i++) {
            Entry entry = new Entry(i, 0);
            for (StepModel model : stepList) {
                if (weekList.get(i).equals(model.getStepDay())) {
                    entry.setY(model.getStepNum());
                    sumStep = sumStep + model.getStepNum();
                    sumKa = sumKa + model.getStepCalorie();
                    sumMi = sumMi + model.getStepMileage();
                }
            }
            lineData.addEntry(entry, 0);
        }
        chart.notifyDataSetChanged();
        // Moves the view to the right end, where the latest day is.
        chart.moveViewToX(chart.getData().getEntryCount());
        if (unit == Global.Unit.BRITISH) {
            // Mileage is stored in metres; with unit 1 it goes through metresToMi, otherwise miToKm
            // turns e.g. 5230 into "5.2".
            tvChartTitle.setText(getSafetyString(R.string.hintWeekStep) + sumStep + getSafetyString(R.string.unitStep) + "(" + String.format("%.1f", CheckUtil.metresToMi(sumMi)) +
                    getSafetyString(R.string.unit_mile) + "/" + sumKa + getSafetyString(R.string.unitDk) + ")");
        } else {
            // For example, sumMi 1250 is shown as "1.3" followed by the kilometre unit.
            tvChartTitle.setText(getSafetyString(R.string.hintWeekStep) + sumStep + getSafetyString(R.string.unitStep) + "(" + miToKm(sumMi) +
                    getSafetyString(R.string.unitKM) + "/" + sumKa + getSafetyString(R.string.unitDk) + ")");
        }
    }

    /**
     * The large text shows today's steps, the state line shows distance and calories, and the ring
     * fills as a percentage of the "step_target" preference. That preference is stored as a string
     * and defaults to "10000".
     */
    private void updateCircleView() {
        if (curStep != null) {
            String target = (String) SPUtil.get(mContext, "step_target", "10000");
            if (unit == Global.Unit.BRITISH) {
                cvStep.setText("" + curStep.getStepNum(), getSafetyDimension(R.dimen.default_text_size), true)
                        .setState(String.format("%.1f", CheckUtil.metresToMi(curStep.getStepMileage())) + getSafetyString(R.string.unit_mile) + "/" + (curStep.getStepCalorie()) + getSafetyString(R.string.unitDk)).invaliDate();
            } else {
                cvStep.setText("" + curStep.getStepNum(), getSafetyDimension(R.dimen.default_text_size), true)
                        .setState(miToKm(curStep.getStepMileage()) + getSafetyString(R.string.unitKM) + "/" + (curStep.getStepCalorie()) + getSafetyString(R.string.unitDk)).invaliDate();
            }
            // For example, 2500 steps with target "10000" gives 2500 / 10000 * 100 = 25. The value
            // is not capped, so 12000 steps gives 120.
            cvStep.setProgressWithAnimation(curStep.getStepNum() / Float.parseFloat(target) * 100f);
        }
    }

    /**
     * Makes one database lookup per date in weekList and leaves out dates that have no record. It
     * must run after weekList is set.
     */
    private List<StepModel> getWeekStepData() {
        List<StepModel> stepList = new ArrayList<>();
        for (String time : weekList) {
            StepModel item = ApplicationDB.getInstance().getOnDayStep(time);
            if (item != null) {
                stepList.add(item);
            }
        }
        return stepList;
    }

    /**
     * Formats each date that TimeUtil.dateToWeek returns for today with getYMD. The same format is
     * used for the database lookups and the "Today" comparison.
     */
    private List<String> getWeekLabel() {
        List<Date> stepDateList = TimeUtil.dateToWeek(new Date());
        List<String> stepLabelList = new ArrayList<>();
        for (Date item : stepDateList) {
            stepLabelList.add(TimeUtil.getYMD(item));
        }
        return stepLabelList;
    }

    /**
     * The checks run in a fixed order. Without a service it returns. Without BLE support it shows
     * a toast, and with Bluetooth off it asks to enable it. With no saved MAC it shows the bind
     * hint. If the device is already connected, it requests current sport data and shows today's
     * stored record. Otherwise it scans. If getDevice throws, device stays null and is treated as
     * not connected.
     */
    private void initDevice() {
        Log.e(TAG, "initDevice");
        String mac = (String) SPUtil.get(mContext, "device_mac", "");
        BleService bleService = Application.getInstance().getService();
        if (bleService == null) {
            Log.e(TAG, "initDevice: bleService = null");
            return;
        }
        BluetoothLeDevice device = null;
        try {
            device = bleService.getDevice(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isSupport = bleService.bluetoothLeSupport();
        if (!isSupport) {
            showToast(getSafetyString(R.string.hintBleNoSupport));
        } else if (!bleService.isBluetoothEnable()) {
            try {
                bleService.bluetoothEnable(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mac.isEmpty()) {
            setTempText(getSafetyString(R.string.hintInBind));
        } else if (device != null && device.IsConnect()) {
            uiHandler.sendEmptyMessage(3);
            curStep = ApplicationDB.getInstance().getOnDayStep(TimeUtil.getNowYMD());
            updateCircleView();
        } else {
            setTempText(getSafetyString(R.string.hintSearching));
            findDevice(mac);
        }
    }

    private void findDevice(String mac) {
        BleService bleService = Application.getInstance().getService();
        if (bleService != null) {
            // A found device is passed in message 4 to the handler, which connects to it on the
            // main thread. If the device is not found, the text becomes hintUnSearch, which lets a
            // tap start a new scan.
            bleService.findDevice(new TimeMacScanCallback(mac, 8000) {
                @Override
                public void onDeviceFound(boolean isFound, BluetoothDevice bluetoothDevice) {
                    if (isFound) {
                        setTempText(getSafetyString(R.string.hintConnecting));
                        Message message = new Message();
                        message.what = 4;
                        message.obj = bluetoothDevice;
                        uiHandler.sendMessage(message);
                    } else {
                        setTempText(getSafetyString(R.string.hintUnSearch));
                    }
                }
            });
        }
    }

    /**
     * Posting to the handler lets scan and BLE callbacks on other threads change the view. Status
     * text uses the smaller info size and false as the third argument, whereas step counts use the
     * default size and true.
     */
    private void setTempText(final String text) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                cvStep.setText(text, getSafetyDimension(R.dimen.info_text_size), false).invalidate();
            }
        });
    }

    /**
     * Divides by 1000 and rounds to one decimal in the default locale, so 1250 becomes "1.3".
     */
    public String miToKm(int mi) {
        return String.format("%.1f", (float) mi / (float) 1000);
    }

    /**
     * Makes one send and then up to three retries 300 ms apart, so there are at most four
     * attempts. An interrupted sleep skips the decrement, so it does not use up a retry.
     */
    private synchronized void affirmSend(byte[] cmd) {
        BleService bleService = Application.getInstance().getService();
        if (bleService != null) {
            int reNum = 3;
            boolean send = bleService.sendCmd(cmd);
            while (!send && reNum > 0) {
                try {
                    Thread.sleep(300);
                    send = bleService.sendCmd(cmd);
                    reNum--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MessageEvent messageEvent) {
        // Runs on the main thread because these cases change views or post to the handler.
        switch (messageEvent.getWhat()) {
            case EventMsg.REFRESH_DEVICE_STATE:
                initDevice();
                break;
            case EventMsg.BLUETOOTH_DISENABLE:
                setTempText(getSafetyString(R.string.hintEnableBluetooth));
                break;
            case EventMsg.BLUETOOTH_RUNNING_ENABLE:
                setTempText(getSafetyString(R.string.hintEnableBluetooting));
                break;
            case EventMsg.BLUETOOTH_ENABLE:
                // Waits 1.5 s after Bluetooth reports enabled before running the device checks
                // again.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initDevice();
                    }
                }, 1500);
                break;
            case EventMsg.ACTION_GATT_DISCONNECTED:
                setTempText(getSafetyString(R.string.deviceReconnect));
                break;
            case EventMsg.ACTION_GATT_CONNECTED:
                // On connect, when the "bind_connect" flag is not set, the time sync is sent after
                // 500 ms. This starts the time, history and current-sport sequence.
                boolean isBind = (boolean) SPUtil.get(mContext, "bind_connect", false);
                if (!isBind) {
                    uiHandler.sendEmptyMessageDelayed(1, 500);
                }
                break;
            case EventMsg.ACTION_GET_FIRMWARE:
                // The event object is a String array with the firmware version at index 0 and the
                // type at index 1.
                String[] infoStr = (String[]) messageEvent.getObject();
                SPUtil.put(mContext, "firmware_version", infoStr[0]);
                SPUtil.put(mContext, "firmware_type", infoStr[1]);
                break;
            case EventMsg.REFRESH_STEP:
                updateCircleView();
                // With no records for the week, the chart is left as it is and the empty
                // placeholder is shown instead.
                if (stepList.size() > 0) {
                    updateChartView(chartStep, stepList);
                    tvEmpty.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.VISIBLE);
                }
                break;
            case EventMsg.REFRESH_STEP_ALERT:
                updateCircleView();
                break;
            case EventMsg.ACTION_CLEAN_DATA:
                // Shows a zero record for today. stepList is not changed, so the chart keeps its
                // previous values.
                curStep = new StepModel(TimeUtil.getNowYMD(), 0, 0, 0);
                EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_STEP));
                break;
            case EventMsg.ACTION_UPDATE_UNIT:
                // Reads the unit again and redraws both views so the distance text switches units.
                unit = (int) SPUtil.get(mContext, "device_unit", 0);
                updateCircleView();
                if (stepList.size() > 0) {
                    updateChartView(chartStep, stepList);
                }
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundEvent(MessageEvent messageEvent) {
        // Database reads run on a background thread. The result is then posted as REFRESH_STEP to
        // be drawn on the main thread.
        switch (messageEvent.getWhat()) {
            case EventMsg.LOAD_STEP_DATA:
                weekList = getWeekLabel();
                stepList = getWeekStepData();
                curStep = ApplicationDB.getInstance().getOnDayStep(TimeUtil.getNowYMD());
                EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_STEP));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, because only one permission is ever requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initDevice();
        }
    }

    /**
     * Handles messages by code: 1 sends time sync, 2 requests history, 3 requests current sport
     * data, 4 connects to the device in msg.obj, and 5 runs initDevice.
     */
    class UiHandler extends BaseHandler<StepFragment> {

        public UiHandler(StepFragment ui) {
            super(ui);
        }

        @Override
        public void handleMessage(Message msg, StepFragment ui) {
            switch (msg.what) {
                case 1: //sync time
                    safetySend(BleCmd.setTime());
                    break;
                case 2: //get step history
                    safetySend(BleCmd.getSportHistoryData());
                    break;
                case 3:
                    safetySend(BleCmd.getSport(3));
                    break;
                case 4: //connect to the found device
                    BleService bleService = Application.getInstance().getService();
                    if (bleService != null) {
                        // On success the text shows the sync hint. On failure the GATT from this
                        // callback is disconnected and the text becomes hintConnectFail, which the
                        // click handler turns into a retry.
                        bleService.connect((BluetoothDevice) msg.obj, true, new BleConnectCallback() {
                            @Override
                            public void onResult(BleException exception) {
                                if (exception == null) {
                                    setTempText(getSafetyString(R.string.hintSyncData));
                                } else {
                                    BleService bleService = Application.getInstance().getService();
                                    if (bleService != null) {
                                        bleService.disconnect(getBluetoothGatt());
                                        setTempText(getSafetyString(R.string.hintConnectFail));
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 5: //init device
                    initDevice();
                    break;
            }
        }
    }

}
