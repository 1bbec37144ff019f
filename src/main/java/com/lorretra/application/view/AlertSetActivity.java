/*
 * Settings screen for a bound Bluetooth LE device's alerts: phone and SMS alerts, app notification
 * relay, lost-device alert, find-device, a sedentary reminder and three alarm clocks.
 * initAlertView loads switch states from SPUtil preferences and the clock rows from ApplicationDB,
 * and initListener wires every control. Each change is written back to preferences or the clock
 * records, and device settings are encoded with BleCmd and sent through the app's BleService by
 * safetySend. Most handlers first call isConnect and undo the user's toggle when no device is
 * connected. EventBus events refresh the phone, SMS and lost switches or re-check the firmware
 * version. Runtime permission results complete the phone and SMS toggles.
 */
package com.lorretra.application.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.applib.utils.VersionUtil;
import com.lorretra.application.AlertService;
import com.lorretra.application.Application;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.EventMsg;
import com.lorretra.application.Global;
import com.lorretra.application.NotificationService;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.model.ClockModel;
import com.lorretra.application.ui.DialogManage;
import com.lorretra.application.ui.NumDialog;
import com.lorretra.application.ui.SelectItem;
import com.lorretra.application.ui.TimeDialog;
import com.lorretra.blelib.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity whose view setup, variables and listeners are split across the BaseActivity hooks;
 * initVariables uses views found in initView, so initView has to run first.
 */
public class AlertSetActivity extends BaseActivity {
    private TextView tvSedentaryStart;
    private TextView tvSedentaryEnd;
    private TextView tbTitle;
    private SelectItem siPhone;
    private SelectItem siSms;
    private SelectItem siApp;
    private SelectItem siLost;
    private SelectItem siFindDevice;
    private SelectItem siSedentary;
    private SelectItem siSedentaryDisturb;
    private SelectItem siClockSwitch;
    private SelectItem siClock1;
    private SelectItem siClock2;
    private SelectItem siClock3;
    private RelativeLayout rlSedentaryTime;

    /**
     * Last device reported by BleService.getBindDevice; isConnect refreshes it on every call when
     * the service exists.
     */
    private BluetoothLeDevice leDevice;

    private boolean phoneAlertOnOff;          //来电提醒开关
    private boolean smsAlertOnOff;            //短信提醒开关
    private boolean lostAlertOnOff;          //丢失提醒开关
    private boolean sedentaryAlertOnOff;      //久坐提醒开关
    private boolean sedentaryDisturbOnOff;    //久坐免扰开关
    private boolean clockOnOff;               //闹钟开关
    /**
     * Index 0, 1 and 2 map to siClock1, siClock2 and siClock3; sendClock, initClockView and the
     * item handlers read those three indexes directly, so the list needs at least three entries.
     */
    private List<ClockModel> clockList;       //闹钟数据
    /**
     * Interval passed to BleCmd.setSedentaryAlert; loaded from "sedentary_space" and changed
     * through the title long-press dialog.
     */
    private int sedentarySpace;               //久坐提醒间隔

    private DialogManage dialogManage;
    private LinearLayout llClock;

    /**
     * Request codes that onRequestPermissionsResult uses to tell the phone request from the SMS
     * request.
     */
    private int PERMISSION_PHONE_ALERT = 99;//电话提醒权限请求
    private int PERMISSION_SMS_ALERT = 100;//短信提醒权限请求
    private LinearLayout llBg;

    /**
     * Registers for EventBus after super.onCreate; onEventMainThread receives nothing until this
     * has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters from EventBus so the bus no longer holds this activity or delivers events to it
     * after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inflates the layout and caches every view the listeners and init code use; nothing else
     * looks views up except the back button in initListener.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_alert_set);
        siPhone = (SelectItem) findViewById(R.id.si_phone_alert);
        siSms = (SelectItem) findViewById(R.id.si_sms_alert);
        siApp = (SelectItem) findViewById(R.id.si_app_alert);
        siLost = (SelectItem) findViewById(R.id.si_lost_alert);
        siFindDevice = (SelectItem) findViewById(R.id.si_find_device);
        siClockSwitch = (SelectItem) findViewById(R.id.si_clock_set);
        llClock = (LinearLayout) findViewById(R.id.ll_clock);
        siClock1 = (SelectItem) findViewById(R.id.si_clock1);
        siSedentary = (SelectItem) findViewById(R.id.si_sedentary_alert);
        siClock2 = (SelectItem) findViewById(R.id.si_clock2);
        siClock3 = (SelectItem) findViewById(R.id.si_clock3);
        tbTitle = (TextView) findViewById(R.id.tb_title);
        rlSedentaryTime = (RelativeLayout) findViewById(R.id.rl_sedentary_time);
        siSedentaryDisturb = (SelectItem) findViewById(R.id.si_not_disturb);
        tvSedentaryStart = (TextView) findViewById(R.id.tv_sedentary_start);
        tvSedentaryEnd = (TextView) findViewById(R.id.tv_sedentary_end);
        llBg = (LinearLayout) findViewById(R.id.ll_bg);
    }

    /**
     * Sets the title and status bar, creates the shared DialogManage, reads the bound device if
     * BleService is up (leDevice stays null otherwise), then fills the views from storage.
     */
    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        tbTitle.setText(R.string.alertSet);
        dialogManage = new DialogManage(mContext);
        BleService bleService = Application.getInstance().getService();
        if (bleService != null) {
            leDevice = bleService.getBindDevice();
        }
        initAlertView();
    }


    /**
     * 通知提醒部分选项初始状态
     */
    private void initAlertView() {
        // Each preference read falls back to false when its key has never been written, so a fresh
        // install shows every switch off.
        phoneAlertOnOff = (Boolean) SPUtil.get(mContext, "phone_alert", false);
        smsAlertOnOff = (Boolean) SPUtil.get(mContext, "sms_alert", false);
        lostAlertOnOff = (Boolean) SPUtil.get(mContext, "lost_alert", false);
        clockOnOff = (Boolean) SPUtil.get(mContext,"clock_OnOf",false);

        sedentaryAlertOnOff = (Boolean) SPUtil.get(mContext,"sedentary_alert",false);
        sedentaryDisturbOnOff = (Boolean) SPUtil.get(mContext,"sedentary_disturb",false);
        // Times are stored as "HH:mm" text ("09:00" and "21:00" by default); the start/end click
        // handlers split this text on ":" and parse both halves as integers.
        sedentarySpace = (Integer) SPUtil.get(mContext, "sedentary_space", 60);
        String startTime = (String) SPUtil.get(mContext,"sedentary_start_time","09:00");
        String endTime = (String) SPUtil.get(mContext,"sedentary_end_time","21:00");


        // Firmware version string, "1.0.0" when none has been stored; it decides whether the
        // sedentary views appear.
        String firmVer = (String) SPUtil.get(mContext, "firmware_version","1.0.0");
        // Clock records from the database; the branch below handles a null or empty result.
        clockList = ApplicationDB.getInstance().getClockList();

        // The version is compared part by part as numbers, so "1.2.9" and later pass the check,
        // while the default "1.0.0" hides the sedentary options.
        boolean hasSedentary = VersionUtil.compare(firmVer, "1.2.8") > 0;
        setSedentaryView(hasSedentary);
        if (hasSedentary){
            siSedentary.setSwitchOnOff(sedentaryAlertOnOff);
            // The disturb switch and the time row follow the sedentary switch, overriding the
            // VISIBLE that setSedentaryView just set; for example, with sedentary_alert false,
            // both end up GONE.
            siSedentaryDisturb.setVisibility( sedentaryAlertOnOff ? View.VISIBLE : View.GONE);
            siSedentaryDisturb.setSwitchOnOff(sedentaryDisturbOnOff);
            rlSedentaryTime.setVisibility(sedentaryAlertOnOff ? View.VISIBLE : View.GONE);
            tvSedentaryStart.setText( startTime);
            tvSedentaryEnd.setText( endTime);
        }

        siPhone.setSwitchOnOff(phoneAlertOnOff);
        siSms.setSwitchOnOff(smsAlertOnOff);
        siApp.setSwitchOnOff((Boolean) SPUtil.get(mContext, Global.DATA_ALERT_APP, false));
        siLost.setSwitchOnOff(lostAlertOnOff);

        // The clock rows show only while the master clock switch is on; the rows' own states are
        // kept either way.
        llClock.setVisibility(clockOnOff ? View.VISIBLE : View.GONE);
        siClockSwitch.setSwitchOnOff(clockOnOff);
        // With no stored clocks, three defaults are saved at 8:00, 9:00 and 10:00, all off. The
        // list holds the saved objects, so edits update their rows, and initClockView is skipped,
        // so the items keep their layout content.
        if (clockList == null || clockList.size() == 0) {
            clockList = new ArrayList<>();
            clockList.add(new ClockModel("8:00", false));
            clockList.add(new ClockModel("9:00", false));
            clockList.add(new ClockModel("10:00", false));
            for (ClockModel clockModel : clockList) clockModel.save();
        } else {
            initClockView();
        }
    }

    /**
     * Shows or hides the sedentary switch, the disturb switch and the time row together. Showing
     * makes all three visible whatever state siSedentary is in.
     */
    private void setSedentaryView(boolean vis) {
        if (vis){
            siSedentary.setVisibility(View.VISIBLE);
            rlSedentaryTime.setVisibility(View.VISIBLE);
            siSedentaryDisturb.setVisibility(View.VISIBLE);
        }else {
            siSedentary.setVisibility(View.GONE);
            rlSedentaryTime.setVisibility(View.GONE);
            siSedentaryDisturb.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        // Back arrow in the title bar closes the screen.
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        siPhone.setItemSwitchAndClickChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only while the user is touching the control, so state changes
                // made from code skip this handler.
                if (buttonView.isPressed()) {//仅处理用户手动切换
                    if (!isConnect()) {
                        showAlertDialog(R.string.hintUnConnect);
                        // The switch has already flipped, so setting it to the opposite of its
                        // current value restores the state it had before the tap.
                        siPhone.setSwitchOnOff(!siPhone.getSwitchOnOff());
                        return;
                    }
                    // Below API 23 a failed check does nothing, so the switch stays toggled
                    // without being saved.
                    if (checkPermissions(new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"})) {
                        SPUtil.put(mContext, "phone_alert", isChecked);
                        restartService();
                    } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        requestPermissions(new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"}, PERMISSION_PHONE_ALERT);
                    }
                }
            }
        });
        // Same flow as the phone switch, with READ_CONTACTS and READ_SMS, the "sms_alert" key and
        // PERMISSION_SMS_ALERT.
        siSms.setItemSwitchAndClickChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {//仅处理用户手动切换
                    if (!isConnect()) {
                        showAlertDialog(R.string.hintUnConnect);
                        siSms.setSwitchOnOff(!siSms.getSwitchOnOff());
                        return;
                    }
                    if (checkPermissions(new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_SMS"})) {
                        SPUtil.put(mContext, "sms_alert", isChecked);
                        restartService();
                    } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        requestPermissions(new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_SMS"}, PERMISSION_SMS_ALERT);
                    }
                }
            }
        });
        siApp.setItemSwitchAndClickChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener has no isPressed guard and no connection check. Without
                // notification access it opens the system settings, and the switch state is
                // neither saved nor reverted; with access, the state is stored.
                if (!NotificationService.isNotificationListenEnable(mContext)) {
                    NotificationService.startNotificationListenSettings(mContext);
                } else {
                    SPUtil.put(mContext, Global.DATA_ALERT_APP, isChecked);
                    if (isChecked) {
                        NotificationService.startNotificationService(mContext);
                    } else {
                        NotificationService.stopNotificationService(mContext);
                    }
                }
            }
        });
        // Unlike the phone and SMS switches, this handler has no isPressed check.
        siLost.setItemSwitchAndClickChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isConnect()) {
                    showAlertDialog(R.string.hintUnConnect);
                    siLost.setSwitchOnOff(!siLost.getSwitchOnOff());
                    return;
                }
                // The preference is written before the send, and the return value of safetySend is
                // ignored, so the stored state changes even when no BleService is available.
                SPUtil.put(mContext, "lost_alert", isChecked);
                // Converts the switch to the device flag: on gives setLostDeviceAlert(1, 20), off
                // gives setLostDeviceAlert(0, 20).
                int open = isChecked ? 1 : 0;
                safetySend(BleCmd.setLostDeviceAlert(open, 20));
            }
        });
        // Find-device needs only a stored MAC address and does no connection check; it posts a
        // device-state refresh first and then the start-find event, and other subscribers handle
        // both.
        siFindDevice.setItemOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mac = (String) SPUtil.get(mContext, "device_mac", "");
                if (!mac.isEmpty()) {
                    EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_DEVICE_STATE));
                    EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_START_FIND_WATCH));
                } else {
                    showAlertDialog(R.string.alertUnBind);
                }
            }
        });
        // Checks the connection, shows or hides the dependent rows, then sends the full sedentary
        // configuration before saving. sendSedentaryAlert reads siSedentary's current state, so
        // the new value is already sent even though it is saved afterwards.
        siSedentary.setItemSwitchAndClickChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isConnect()) {
                    showAlertDialog(R.string.hintUnConnect);
                    siSedentary.setSwitchOnOff(!siSedentary.getSwitchOnOff());
                    return;
                }
                rlSedentaryTime.setVisibility( isChecked ? View.VISIBLE : View.GONE);
                siSedentaryDisturb.setVisibility( isChecked ? View.VISIBLE : View.GONE);
                sendSedentaryAlert();
                SPUtil.put(mContext,"sedentary_alert",isChecked);
            }
        });
        // Saves the do-not-disturb flag and resends the whole sedentary configuration, which reads
        // the flag from this switch.
        siSedentaryDisturb.setItemSwitchAndClickChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isConnect()) {
                    showAlertDialog(R.string.hintUnConnect);
                    siSedentaryDisturb.setSwitchOnOff(!siSedentaryDisturb.getSwitchOnOff());
                    return;
                }
                SPUtil.put(mContext,"sedentary_disturb",isChecked);
                sendSedentaryAlert();
            }
        });
        // A long press on the title opens a picker with the choices "1" to "60", preselected with
        // the current interval. The new value is stored but not sent; the device receives it with
        // the next sendSedentaryAlert call.
        tbTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new DialogManage(mContext).getNumDialog(getTime(), sedentarySpace + "", new NumDialog.NumDialogListener() {
                    @Override
                    public void getNum(String num) {
                        // Integer.valueOf is safe here because the picker only offers the strings
                        // built by getTime.
                        sedentarySpace = Integer.valueOf(num);
                        SPUtil.put(mContext, "sedentary_space", sedentarySpace);
                    }
                }).setTitle(getString(R.string.hint_alert_space));
                return true;
            }
        });
        // Opens a time picker seeded from the shown start time; for example, "09:00" splits into
        // {"09","00"} and becomes {9, 0}.
        tvSedentaryStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnect()) {
                    showAlertDialog(R.string.hintUnConnect);
                    return;
                }
                String[] strings = tvSedentaryStart.getText().toString().split(":");
                int[] time = new int[]{Integer.parseInt(strings[0]), Integer.parseInt(strings[1])};
                dialogManage.getTimeDialog(time, new TimeDialog.TimeDialogListener() {
                    @Override
                    public void getTime(int hour, int minute) {
                        // The text view is updated before sendSedentaryAlert because that method
                        // reads the start and end times from the views, not from preferences; the
                        // preference copy is what initAlertView restores later.
                        tvSedentaryStart.setText(TimeUtil.zero(hour) + ":" + TimeUtil.zero(minute));
                        SPUtil.put( mContext,"sedentary_start_time",TimeUtil.zero(hour) + ":" + TimeUtil.zero(minute));
                        sendSedentaryAlert();
                    }
                });
            }
        });
        // Same as the start time, but for the end of the sedentary window and the
        // "sedentary_end_time" key.
        tvSedentaryEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnect()) {
                    showAlertDialog(R.string.hintUnConnect);
                    return;
                }
                String[] strings = tvSedentaryEnd.getText().toString().split(":");
                int[] time = new int[]{Integer.parseInt(strings[0]), Integer.parseInt(strings[1])};
                dialogManage.getTimeDialog(time, new TimeDialog.TimeDialogListener() {
                    @Override
                    public void getTime(int hour, int minute) {
                        tvSedentaryEnd.setText(TimeUtil.zero(hour) + ":" + TimeUtil.zero(minute));
                        SPUtil.put( mContext,"sedentary_end_time",TimeUtil.zero(hour) + ":" + TimeUtil.zero(minute));
                        sendSedentaryAlert();
                    }
                });
            }
        });
        // The master clock switch has no connection check and sends nothing to the device; it only
        // stores the flag and shows or hides the three clock rows.
        siClockSwitch.setItemSwitchAndClickChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged() called with:  isChecked = [" + isChecked + "]");
                SPUtil.put(mContext,"clock_OnOf",isChecked);
                llClock.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // Clock 1 time edit: the item's content is parsed as "h:mm" to seed the picker, and the
        // chosen time is written to clockList[0] with save() before all three clocks are resent.
        siClock1.setItemOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnect()) {
                    showAlertDialog(R.string.hintUnConnect);
                    return;
                }
                String[] strings = siClock1.getContent().split(":");
                int[] time = new int[]{Integer.parseInt(strings[0]), Integer.parseInt(strings[1])};
                dialogManage.getTimeDialog(time, new TimeDialog.TimeDialogListener() {
                    @Override
                    public void getTime(int hour, int minute) {
                        ClockModel clockModel = clockList.get(0);
                        // The stored time and the displayed content get the same formatted string,
                        // so the next tap parses what was saved.
                        clockModel.setClockTime(TimeUtil.zero(hour) + ":" + TimeUtil.zero(minute));
                        clockModel.save();
                        siClock1.setContent(TimeUtil.zero(hour) + ":" + TimeUtil.zero(minute));
                        sendClock();
                    }
                });
            }
        });
        // Clock 1 on/off: reverts the toggle when disconnected, skips an empty list, then updates
        // clockList[0] and resends all three clocks.
        siClock1.setItemSwitchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isConnect()) {
                    showAlertDialog(R.string.hintUnConnect);
                    siClock1.setSwitchOnOff(!siClock1.getSwitchOnOff());
                    return;
                }
                if (clockList == null || clockList.size() <= 0) {
                    return;
                }
                ClockModel clockModel = clockList.get(0);
                clockModel.setClockOnOFF(isChecked);
                clockModel.saveFast();
                sendClock();
            }
        });
        // Clock 2 time edit, writing to clockList[1] and persisting with saveFast().
        siClock2.setItemOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnect()) {
                    showAlertDialog(R.string.hintUnConnect);
                    return;
                }
                String[] strings = siClock2.getContent().split(":");
                int[] time = new int[]{Integer.parseInt(strings[0]), Integer.parseInt(strings[1])};
                dialogManage.getTimeDialog(time, new TimeDialog.TimeDialogListener() {
                    @Override
                    public void getTime(int hour, int minute) {
                        ClockModel clockModel = clockList.get(1);
                        clockModel.setClockTime(TimeUtil.zero(hour) + ":" + TimeUtil.zero(minute));
                        clockModel.saveFast();
                        siClock2.setContent(TimeUtil.zero(hour) + ":" + TimeUtil.zero(minute));
                        sendClock();
                    }
                });
            }
        });
        // Clock 2 on/off on clockList[1], persisted with saveFast().
        siClock2.setItemSwitchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isConnect()) {
                    showAlertDialog(R.string.hintUnConnect);
                    siClock2.setSwitchOnOff(!siClock2.getSwitchOnOff());
                    return ;
                }
                if (clockList == null || clockList.size() <= 0) {
                    return;
                }
                ClockModel clockModel = clockList.get(1);
                clockModel.setClockOnOFF(isChecked);
                clockModel.saveFast();
                sendClock();
            }
        });
        // Clock 3 time edit on clockList[2], persisted with save().
        siClock3.setItemOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnect()) {
                    showAlertDialog(R.string.hintUnConnect);
                    return;
                }
                String[] strings = siClock3.getContent().split(":");
                int[] time = new int[]{Integer.parseInt(strings[0]), Integer.parseInt(strings[1])};
                dialogManage.getTimeDialog(time, new TimeDialog.TimeDialogListener() {
                    @Override
                    public void getTime(int hour, int minute) {
                        ClockModel clockModel = clockList.get(2);
                        clockModel.setClockTime(TimeUtil.zero(hour) + ":" + TimeUtil.zero(minute));
                        clockModel.save();
                        siClock3.setContent(TimeUtil.zero(hour) + ":" + TimeUtil.zero(minute));
                        sendClock();
                    }
                });
            }
        });
        // Clock 3 on/off on clockList[2], persisted with save().
        siClock3.setItemSwitchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isConnect()) {
                    showAlertDialog(R.string.hintUnConnect);
                    siClock3.setSwitchOnOff(!siClock3.getSwitchOnOff());
                    return ;
                }
                if (clockList == null || clockList.size() <= 0) {
                    return;
                }
                ClockModel clockModel = clockList.get(2);
                clockModel.setClockOnOFF(isChecked);
                clockModel.save();
                sendClock();
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    /**
     * True only when a bound device is known and its IsConnect reports true. If BleService is
     * null, the previously cached leDevice is checked instead of a fresh one.
     */
    private boolean isConnect() {
        BleService bleService =  Application.getInstance().getService();
        if (bleService != null) {
            leDevice = bleService.getBindDevice();
        }
        return !(leDevice == null || !leDevice.IsConnect());
    }

    /**
     * Sends all three alarms in one command, even when only one changed. The on/off code is 1 for
     * on and 2 for off; for example, 8:00 on, 9:00 off and 10:00 off give times
     * {"8:00","9:00","10:00"} and flags {1,2,2}. clockList.get(i) for i up to 2 needs three
     * entries, and a failed send is not reported.
     */
    private void sendClock() {
        String[] data = new String[]{"", "", ""};
        int[] onoff = new int[3];
        for (int i = 0; i < onoff.length; i++) {
            data[i] = clockList.get(i).getClockTime();
            onoff[i] = clockList.get(i).isClockOnOFF() ? 1 : 2;
        }
        safetySend(BleCmd.setAlarm(data, onoff));
    }
    /**
     * 发送久坐提醒设置
     */
    private  void sendSedentaryAlert(){
        // Builds the four times in the order device needs them: the disturb window's two ends,
        // split from siSedentaryDisturb's content on " - ", then the sedentary start and end from
        // the text views. The content has to contain " - " for spaceTime[1] to exist.
        String startTime = tvSedentaryStart.getText().toString();
        String endTime = tvSedentaryEnd.getText().toString();
        String[] spaceTime = siSedentaryDisturb.getContent().split(" - ");
        String[] times = {spaceTime[0],spaceTime[1],startTime,endTime};
        // Both flags are read from the switches as they are now, so callers must update the
        // switches before calling.
        int onoff = siSedentary.getSwitchOnOff() ? 1 : 0;
        int  notdisturb = siSedentaryDisturb.getSwitchOnOff() ? 1 : 0;
        // The interval sent is the field sedentarySpace. It comes from preferences with 60 as the default,
        // and the long-press dialog can change it to any value from 1 to 60.
        safetySend(BleCmd.setSedentaryAlert(onoff,notdisturb,sedentarySpace,100,times));  //坐久提醒设置
    }

    /**
     * 初始化闹钟选项开关状态等
     */
    private void initClockView() {
        // Copies each record's time and on/off state to its item; the null check does not cover a
        // list with fewer than three entries.
        if (clockList != null) {
            siClock1.setContent(clockList.get(0).getClockTime()).setSwitchOnOff(clockList.get(0).isClockOnOFF());
            siClock2.setContent(clockList.get(1).getClockTime()).setSwitchOnOff(clockList.get(1).isClockOnOFF());
            siClock3.setContent(clockList.get(2).getClockTime()).setSwitchOnOff(clockList.get(2).isClockOnOFF());
        }
    }

    /**
     * 获取久坐提醒间隔可选值
     *
     * @return 返回1到60的间隔选项
     */
    private String[] getTime() {
        // Builds the interval choices as strings, filling index i - 1 with i, so strings[0] is "1"
        // and strings[59] is "60".
        String[] strings = new String[60];
        for (int i = 1; i <= 60; i++) {
            strings[i - 1] = i + "";
        }
        return strings;
    }

    /**
     * 启动电话/短信提醒服务
     */
    public void restartService() {
        // Starts AlertService; if it is already running, Android delivers a new start request to
        // the existing instance instead of creating a second one.
        mContext.startService(new Intent(mContext, AlertService.class));
    }

    /**
     * 信息提示框
     *
     * @param res 提示内容
     */
    public void showAlertDialog(int res) {
        // Plain message dialog with a single OK button that only closes it; used for the
        // not-connected and not-bound hints.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(res);
        builder.setTitle(R.string.hint);
        builder.setPositiveButton(R.string.hintOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Confirm dialog: OK runs the caller's listener, and Cancel only dismisses.
     */
    public void showAlertDialog(String res, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(res);
        builder.setTitle(R.string.hint);
        builder.setPositiveButton(R.string.hintOK, onClickListener);
        builder.setNegativeButton(R.string.hintCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 数据发送
     *
     * @param cmd 命令内容
     * @return 返回发送状态
     */
    private boolean safetySend(byte[] cmd) {
        // Returns false without sending when BleService is not available; otherwise it returns
        // sendCmd's result. It does not check the connection itself.
        BleService bleService =  Application.getInstance().getService();
        return bleService != null && bleService.sendCmd(cmd);
    }

    /**
     * EventBus事件处理
     *
     * @param event 事件类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        // Refresh request: re-reads the three stored alert flags and pushes them to their
        // switches; the sedentary and clock views are not touched.
        if (event.getWhat() == EventMsg.ACTION_REFRESH_ALERT) {
            phoneAlertOnOff = (Boolean) SPUtil.get(mContext, "phone_alert", false);
            smsAlertOnOff = (Boolean) SPUtil.get(mContext, "sms_alert", false);
            lostAlertOnOff = (Boolean) SPUtil.get(mContext, "lost_alert", false);

            siPhone.setSwitchOnOff(phoneAlertOnOff);
            siSms.setSwitchOnOff(smsAlertOnOff);
            siLost.setSwitchOnOff(lostAlertOnOff);
        }else if (event.getWhat() == EventMsg.ACTION_GET_FIRMWARE){
            // The event payload is cast to String[], and only its first element, the firmware
            // version, is used.
            String[] strs = (String[])event.getObject();
            // This uses the same rule as initAlertView: the first string must be after 1.2.8
            // for the sedentary options to show. Only visibility changes here, and the switch
            // states are left as they are.
            setSedentaryView(VersionUtil.compare(strs[0], "1.2.8") > 0);
        }
    }

    /**
     * 权限结果回调
     * @param requestCode 请求码
     * @param permissions 权限数组
     * @param grantResults 接受结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted only if every entry is PERMISSION_GRANTED; an empty grantResults array leaves
        // isGranted true.
        boolean isGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        if (requestCode == PERMISSION_PHONE_ALERT) {
            if (isGranted) {
                // A grant stores true and starts AlertService, whatever the switch was set to
                // before the request.
                SPUtil.put(mContext, "phone_alert", true);
                restartService();
            } else {
                // When checkShouldShow is true for phone state or contacts, a dialog offers the
                // app settings through its OK button. In every denial case the switch is turned
                // off and the stored flag is cleared.
                if (checkShouldShow("android.permission.READ_PHONE_STATE") || checkShouldShow("android.permission.READ_CONTACTS")){
                    showAlertDialog(getString(R.string.error_phone), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startAppSettings();
                        }
                    });
                }
                siPhone.setSwitchOnOff(false);
                SPUtil.put(mContext,"phone_alert",false);
            }
        } else if (requestCode == PERMISSION_SMS_ALERT) {
            // SMS result mirrors the phone branch, with READ_SMS, the error_sms text and the
            // "sms_alert" key.
            if (isGranted) {
                SPUtil.put(mContext, "sms_alert", true);
                restartService();
            } else {
                if (checkShouldShow("android.permission.READ_SMS") || checkShouldShow("android.permission.READ_CONTACTS")){
                    showAlertDialog(getString(R.string.error_sms), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startAppSettings();
                        }
                    });
                }
                siSms.setSwitchOnOff(false);
                SPUtil.put(mContext,"sms_alert",false);
            }
        }
    }
}
