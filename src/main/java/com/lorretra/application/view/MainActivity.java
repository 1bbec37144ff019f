/*
 * Runs the main screen of a companion app for a Bluetooth wearable. It shows a top pager of five
 * live-data fragments (step, sleep, heart, blood pressure, blood oxygen) and a bottom sheet
 * holding a history pager whose five fragments use the same order, so one page index addresses
 * both. Paging the top pager while the sheet is collapsed sends the matching BLE request through
 * sendCmd. Expanding or paging the sheet posts a reload event on EventBus, and dragging it copies
 * the history page back to the top pager. EventBus messages, delivered on the main thread between
 * the register call in onCreate and the unregister call in onDestroy, drive the lost-device,
 * find-phone and find-watch alerts. These alerts share one vibrator, one looping MediaPlayer and
 * one notification field.
 */
package com.lorretra.application.view;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.baoyz.widget.PullRefreshLayout;
import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.base.BaseHandler;
import com.lorretra.applib.common.AppManage;
import com.lorretra.applib.utils.CheckUtil;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.applib.utils.VersionUtil;
import com.lorretra.application.AlertService;
import com.lorretra.application.Application;
import com.lorretra.application.EventMsg;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.common.GestureUpListener;
import com.lorretra.application.fragment.history.BOHistoryFragment;
import com.lorretra.application.fragment.history.BPHistoryFragment;
import com.lorretra.application.fragment.history.HeartHistoryFragment;
import com.lorretra.application.fragment.history.SleepHistoryFragment;
import com.lorretra.application.fragment.history.StepHistoryFragment;
import com.lorretra.application.fragment.model.BoFragment;
import com.lorretra.application.fragment.model.BpFragment;
import com.lorretra.application.fragment.model.HeartFragment;
import com.lorretra.application.fragment.model.SleepFragment;
import com.lorretra.application.fragment.model.StepFragment;
import com.lorretra.blelib.BluetoothLeDevice;
import com.rd.PageIndicatorView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ================================================
 * 功 能：主界面相关处理
 * </p>
 * ================================================
 */
public class MainActivity extends BaseActivity {


    /**
     * vpView is the top pager of live fragments and vpHistory the pager inside the bottom sheet;
     * callers copy indexes between them unchanged, so both must keep the same page order.
     */
    private ViewPager vpView, vpHistory;
    private PageIndicatorView pivView,pivHistory;
    private TextView tbTitle;
    private PullRefreshLayout prlRefresh;
    private ImageView ivAlert;
    private FragmentPagerAdapter viewAdapter,historyAdapter;
    /**
     * The sheet state decides two things: whether paging the top pager sends a BLE command
     * (collapsed only) and whether paging the history pager posts a reload (expanded only).
     */
    private BottomSheetBehavior<View> behavior;
    /**
     * Filled once in initVariables; the adapters return these same instances on every getItem
     * call, and the index order must match the switches in onPageSelected, postHistoryReload and
     * the alert icon click.
     */
    private List<Fragment> viewList =new ArrayList<>();
    private List<Fragment> historyList =new ArrayList<>();
    /**
     * Reassigned from the Application on every sendCmd call, so it reflects whatever service the
     * Application holds at that moment.
     */
    private BleService bleService;
    private Application mApplication;
    private GestureDetector detector;
    private NotificationManager mNotificationManager;
    private Vibrator vibrator;
    /**
     * Created once with looping on, paused rather than stopped by playAlert so a later start can
     * reuse it, and released in onDestroy.
     */
    private MediaPlayer mp;
    /**
     * Each field keeps the dialog last shown of its kind, so a later stop or repeat event can
     * dismiss it before or instead of showing another.
     */
    AlertDialog lostAlert, findPhone, findWatch;
    /**
     * Holds the last notification built by either notification method; it stays null until one is
     * shown while the app is in the background, and the cancel calls use it only as a
     * was-anything-shown check.
     */
    Notification notification;
    /**
     * Set true when an alert starts and false when it stops.
     */
    boolean isPlayAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check covers a destroy that happens before initVariables created the player.
        if (mp != null) mp.release();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        vpView = (ViewPager) findViewById(R.id.vp_view);
        tbTitle = (TextView) findViewById(R.id.tb_title);
        ivAlert = (ImageView) findViewById(R.id.iv_alert);
        vpHistory = (ViewPager) findViewById(R.id.vp_history);
        pivHistory = (PageIndicatorView) findViewById(R.id.piv_history_dots);
        pivView = (PageIndicatorView) findViewById(R.id.piv_dots);
        prlRefresh = (PullRefreshLayout) findViewById(R.id.prl_refresh);
        View bottomSheet = findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from throws if the view's layout params carry no
        // BottomSheetBehavior, so the layout must attach one to the bottom_sheet view.
        behavior = BottomSheetBehavior.from(bottomSheet);

    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        // 启动提醒服务
        startService(new Intent(mContext, AlertService.class));
        // 初始化监听提示相关
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The looping flag keeps the sound going until playAlert pauses it, either from a stop
        // event, a dialog button or the scheduled stop.
        mp = MediaPlayer.create(this, R.raw.alert);
        mp.setLooping(true);

        // A swipe up on the top pager opens the history sheet on the page now shown, doing exactly
        // what the history toolbar button does.
        detector = new GestureDetector(mContext, new GestureUpListener() {
            @Override
            public void onUpGlide() {
                // Smooth scrolling is off so the history pager jumps straight to the page without
                // animating through the pages between.
                vpHistory.setCurrentItem(vpView.getCurrentItem(), false);
                pivHistory.setSelection(vpView.getCurrentItem());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        mApplication = (Application) mContext.getApplicationContext();

        // Index 0 is steps, 1 sleep, 2 heart, 3 blood pressure, 4 blood oxygen; the title, icon
        // and command switch in onPageSelected depends on this order.
        viewList.add(new StepFragment());
        viewList.add(new SleepFragment());
        viewList.add(new HeartFragment());
        viewList.add(new BpFragment());
        viewList.add(new BoFragment());
        // Because destroyItem does nothing, a page swiped far away is never detached, so all five
        // fragments keep their views once created.
        viewAdapter =new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return viewList.get(position);
            }
            @Override
            public int getCount() {
                return viewList.size();
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // 不调用super，避免销毁item
            }
        };
        vpView.setAdapter(viewAdapter);
        pivView.setViewPager(vpView);

        // Same order as viewList, so vpHistory.setCurrentItem(vpView.getCurrentItem()) lands on
        // the history of the metric being viewed.
        historyList.add(new StepHistoryFragment());
        historyList.add(new SleepHistoryFragment());
        historyList.add(new HeartHistoryFragment());
        historyList.add(new BPHistoryFragment());
        historyList.add(new BOHistoryFragment());
        historyAdapter =new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return historyList.get(position);
            }
            @Override
            public int getCount() {
                return historyList.size();
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // 不调用super，避免销毁item
            }
        };
        vpHistory.setAdapter(historyAdapter);
        pivHistory.setViewPager(vpHistory);

        // Both permissions are requested together whenever the combined check fails; the result
        // arrives in onRequestPermissionsResult, which does not look at the request code 0.
        if (!checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 0);
        }

    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpHistory.setCurrentItem(vpView.getCurrentItem(), false);
                pivHistory.setSelection(vpView.getCurrentItem());
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        findViewById(R.id.tb_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MenuActivity.class));
            }
        });

        findViewById(R.id.tb_history_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        /*显示警告界面*/
        ivAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon routes by top page: page 0 opens AlertActivity with no extra, page 1
                // opens it with alert_type 1, page 2 opens HrCorrectActivity, and pages 3 and 4 do
                // nothing, matching that onPageSelected clears the icon there.
                if (vpView.getCurrentItem() == 0) {
                    startActivity(new Intent(mContext, AlertActivity.class));
                }else if (vpView.getCurrentItem() == 1) {
                    Intent intent = new Intent(mContext, AlertActivity.class);
                    intent.putExtra("alert_type", 1);
                    startActivity(intent);
                }else if (vpView.getCurrentItem() == 2) {
                    startActivity(new Intent(mContext, HrCorrectActivity.class));
                }
            }
        });

        // When detector.onTouchEvent returns true, Android skips the pager's own touch handling
        // for that event, so whatever the gesture listener consumes does not also swipe pages.
        vpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        vpView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Each page sets its title and icon, then requests history data from the device
                // only while the sheet is collapsed. This keeps the page sync done in the sheet's
                // DRAGGING branch from also sending a command.
                switch (position){
                    case 0:
                        tbTitle.setText(R.string.step);
                        ivAlert.setImageResource(R.mipmap.all_targetsetting);
                        if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                            sendCmd(BleCmd.getSport(3));
                        break;
                    case 1:
                        tbTitle.setText(R.string.sleep);
                        ivAlert.setImageResource(R.mipmap.all_targetsetting);
                        if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                            sendCmd(BleCmd.getSleep(BleCmd.DATA_HISTORY));
                        break;
                    case 2:
                        tbTitle.setText(R.string.heart);
                        // The stored firmware version decides only the heart page's icon; the
                        // request below is sent regardless of version.
                        String fir = (String) SPUtil.get(mContext, "firmware_version", "1.0.0");
                        // The versions are compared part by part as numbers, so "2.1.10" counts
                        // as newer than "2.1.7". The default "1.0.0" hides the icon when no
                        // firmware version is stored.
                        if (VersionUtil.compare(fir, "2.1.7") >= 0) ivAlert.setImageResource(R.mipmap.heart_rate_ic_dynamics);
                        else ivAlert.setImageBitmap(null);
                        if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                            sendCmd(BleCmd.getHrData(BleCmd.DATA_HISTORY));
                        break;
                    case 3:
                        tbTitle.setText(R.string.blood);
                        ivAlert.setImageBitmap(null);
                        if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                            sendCmd(BleCmd.getBloodPressure(BleCmd.DATA_HISTORY));
                        break;
                    case 4:
                        tbTitle.setText(R.string.bo);
                        ivAlert.setImageBitmap(null);
                        if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                            sendCmd(BleCmd.getBloodOxygen(BleCmd.DATA_HISTORY));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Paging inside the expanded sheet does not change the top pager; the two are brought back
        // in line only when the sheet starts dragging.
        vpHistory.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // While the sheet is expanded, the page swiped to reloads, as on expanding.
                if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                    postHistoryReload(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, @BottomSheetBehavior.State int newState) {
                // Expanding the history sheet tells the matching history fragment to refresh.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // The reload uses the top pager's index, which the opening paths (history
                    // button and swipe up) have just copied into vpHistory.
                    postHistoryReload(vpView.getCurrentItem());
                }else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    // Dragging copies the history page to the top pager, so closing the sheet
                    // leaves the user on the same metric. For example, history on page 3 and top
                    // on page 0 moves the top to 3; since the state is DRAGGING, onPageSelected
                    // updates the title and icon but sends no command.
                    int item = vpHistory.getCurrentItem();
                    vpView.setCurrentItem(item,false);
                    pivView.setSelection(vpHistory.getCurrentItem());
                }else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Restores the status bar color set in initVariables each time the sheet
                    // settles collapsed.
                    setStatusBarColor(getResources().getColor(R.color.colorBg));
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        prlRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden after a fixed 2000 ms whatever the refresh does; new
                // Handler() here binds to the main looper because onRefresh runs on the UI thread.
                EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_DEVICE_STATE));
                new Handler().postDelayed(new Runnable() { public void run() {prlRefresh.setRefreshing(false);}  }, 2000);
            }
        });

    }

    /**
     * Tells the history fragment of the given page to refresh through EventBus. The event codes go
     * by the page index: 0→10011, 1→10013, 2→10012, 3→10014, 4→10015. Pages 1 and 2 are not in
     * numeric order, so keep this mapping in step with the fragment list order.
     */
    private void postHistoryReload(int item) {
        // Indexes outside 0 to 4 post nothing.
        switch (item) {
            case 0:
                EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_STEP_HISTORY_DATA));
                break;
            case 1:
                EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_SLEEP_HISTORY_DATA));
                break;
            case 2:
                EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_HEART_HISTORY_DATA));
                break;
            case 3:
                EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_BP_HISTORY_DATA));
                break;
            case 4:
                EventBus.getDefault().post(new MessageEvent(EventMsg.LOAD_BO_HISTORY_DATA));
                break;
        }
    }

    //过渡色计算
    private int evaluateColor(int startValue, int endValue, float fraction) {
        // Blends two ARGB colors channel by channel, truncating each step toward the start value.
        // For example, 0xFF000000 to 0xFFFFFFFF at fraction 0.5 gives 0 + (int)(0.5 * 255) = 127
        // per color channel, so 0xFF7F7F7F, with alpha held at 0xFF. Fractions at or beyond the
        // ends return the end colors unchanged.
        int A, R, G, B;
        if (fraction <= 0){
            return startValue;
        }
        if (fraction >= 1){
            return endValue;
        }
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;
        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;
        A = startA + (int) (fraction * (endA - startA));
        R = startR + (int) (fraction * (endR - startR));
        G = startG + (int) (fraction * (endG - startG));
        B = startB + (int) (fraction * (endB - startB));
        // With A at 0xFF the shift sets the sign bit, giving a negative int, which is the normal
        // form of an opaque Android color.
        return (A << 24) | (R << 16) | (G << 8) | B;
    }

    @Override
    protected void loadData() {
    }

    //发送数据
    private void sendCmd(byte[] data){
        // The stored address only gates the write: a command is sent only if the service exists
        // and knows a device for that address. Otherwise the data is dropped silently, since
        // bleService.sendCmd itself takes no address.
        final String address = (String) SPUtil.get(mContext, "device_mac", "");
        bleService = mApplication.getService();
        if (bleService != null) {
            BluetoothLeDevice leDevice = bleService.getDevice(address);
            if (leDevice != null) {
                bleService.sendCmd(data);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event){
        // Each branch passes alertTime, so every alert started here stops on its own after that
        // time. A disconnect raises the alarm only when the lost_alert preference is on, and the
        // same timestamp string goes into both the notification and the dialog.
        if (event.getWhat() == EventMsg.ACTION_GATT_DISCONNECTED) {// device lost
            final boolean lostAlertOnOff = (boolean) SPUtil.get(mContext, "lost_alert", false);
            if (lostAlertOnOff) {
                playAlert(true, alertTime);
                String ymdhmsTime = TimeUtil.getNowYMDHMSTime();
                showLostNotification(ymdhmsTime);
                showLostAlert(ymdhmsTime);
            }
        }else if (event.getWhat() == EventMsg.ACTION_GATT_CONNECTED) {// lost alert cancelled
            // A reconnect clears the lost-device dialog, its notification ID and the sound,
            // whether or not an alert was actually raised.
            if (lostAlert != null) {
                lostAlert.dismiss();
            }
            if (notification != null) {
                mNotificationManager.cancel(Global.DEVICE_LOST_NOTIFICATION);
            }
            playAlert(false, alertTime);
        } else if (event.getWhat() == EventMsg.ACTION_START_FIND_PHONE) {// find phone
            playAlert(true, alertTime);
            showFindPhoneNotification();
            showFindPhoneDialog();
        } else if (event.getWhat() == EventMsg.ACTION_STOP_FIND_PHONE) {// find phone cancelled
            if (findPhone != null) {
                findPhone.dismiss();
            }
            if (notification != null) {
                mNotificationManager.cancel(Global.FIND_PHONE_NOTIFICATION);
            }
            playAlert(false, alertTime);
        } else if (event.getWhat() == EventMsg.ACTION_START_FIND_WATCH) {// find watch
            // A repeated start event replaces the running find-watch dialog; showFindWatchDialog
            // also restarts the countdown.
            if (findWatch != null) {
                findWatch.dismiss();
            }
            showFindWatchDialog();
        } else if (event.getWhat() == EventMsg.ACTION_STOP_FIND_WATCH) {// find watch finished
            if (findWatch != null) {
                findWatch.dismiss();
            }
        } else if (event.getWhat() == EventMsg.ACTION_CALL_END) {// end call
            // Ending a call uses the activity context to reach the telephony service.
            end(mContext);
        }



    }

    private void showLostNotification(String ymdhmsTime) {
        // The notification is posted only when CheckUtil reports the app in the background; in the
        // foreground only the dialog appears. Any earlier lost-device notification ID is cancelled
        // first so a single entry shows the newest time.
        if (CheckUtil.isAppBackground(mContext)) {//App在后台的情况下才需要显示通知
            if (notification != null) {
                mNotificationManager.cancel(Global.DEVICE_LOST_NOTIFICATION);
            }
            // Instances of NotificationCompat.Builder are not thread safe.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
            mBuilder.setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(getString(R.string.hintLostAlert))
                    .setContentText(getString(R.string.hintLost1) + ymdhmsTime + getString(R.string.hintLost2))
                    .setTicker(getString(R.string.hintLost1) + ymdhmsTime + getString(R.string.hintLost2))
                    .setAutoCancel(true)//点击后自动消失
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)//设置优先级
                    .setLights(Color.BLUE, 300, 0);

            // Creates an Intent for the Activity
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Tapping the notification targets whichever activity class AppManage reports as
            // current, so the user returns to the screen they left rather than always to this one.
            intent.setClass(this, AppManage.getInstance().currentActivity().getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            notification = mBuilder.build();

            mNotificationManager.notify(Global.DEVICE_LOST_NOTIFICATION, notification);
        }
    }

    private void showLostAlert(String ymdhmsTime) {
        if (lostAlert != null) {
            lostAlert.dismiss();
        }
        // The dialog is built on AppManage's current activity rather than this one, so it appears
        // over whatever screen is in front; a new disconnect first dismisses the previous dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppManage.getInstance().currentActivity());
        builder.setTitle(getString(R.string.hintLostAlert));
        builder.setMessage(getString(R.string.hintLost1) + ymdhmsTime + getString(R.string.hintLost2));
        builder.setNegativeButton(getString(R.string.iKnow), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stops sound and vibration early; the stop already scheduled by playAlert still
                // runs later and simply repeats the stop.
                playAlert(false, alertTime);
                dialog.dismiss();
            }
        });
        lostAlert = builder.create();
        lostAlert.show();
    }

    private void showFindPhoneNotification() {
        if (CheckUtil.isAppBackground(mContext)) {//App在后台的情况下才需要显示通知
            if (notification != null) {
                mNotificationManager.cancel(Global.FIND_PHONE_NOTIFICATION);
            }
            // Instances of NotificationCompat.Builder are not thread safe.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
            mBuilder.setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(getString(R.string.findPhone))
                    .setContentText(getString(R.string.hintFindPhone))
                    .setTicker(getString(R.string.hintFindPhone))
                    .setAutoCancel(true)//点击后自动消失
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)//设置优先级
                    .setOngoing(false)
                    .setLights(Color.BLUE, 300, 0);

            // Creates an Intent for the Activity
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(this, AppManage.getInstance().currentActivity().getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            notification = mBuilder.build();

            mNotificationManager.notify(Global.FIND_PHONE_NOTIFICATION, notification);
        }
    }

    private void showFindPhoneDialog() {
        if (findPhone != null) {
            findPhone.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(AppManage.getInstance().currentActivity());
        builder.setTitle(getString(R.string.hintFindPhone));
        builder.setMessage(getString(R.string.hintFindPhone));
        builder.setNegativeButton(getString(R.string.iKnow), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming tells the device the phone was found before silencing it; dismissing
                // with the back key skips that command.
                sendCmd(BleCmd.affirmFind());
                playAlert(false, alertTime);
                dialog.dismiss();
            }
        });
        findPhone = builder.create();
        // Touches outside do not close it, so the user has to answer through the button or the
        // back key.
        findPhone.setCanceledOnTouchOutside(false);
        findPhone.show();
    }

    /**
     * Sends findDevice(3) to the device, shows a dialog and starts a countdown by posting message
     * 10 to handler. The cancel button clears the countdown and sends findDevice(0).
     */
    private void showFindWatchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppManage.getInstance().currentActivity());
        builder.setTitle(R.string.findDevice);
        builder.setMessage(R.string.findDeviceing);
        builder.setNegativeButton(getString(R.string.hintCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.removeCallbacksAndMessages(null);
                sendCmd(BleCmd.findDevice(0));
            }
        });
        sendCmd(BleCmd.findDevice(3));
        findWatch = builder.create();
        findWatch.setCanceledOnTouchOutside(false);
        findWatch.show();
        // Dropping earlier messages first keeps only one countdown chain running when the dialog
        // is reopened.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(10);
    }

    /**
     * Every call site in this class passes this value; on a stop call the millis argument is not
     * used.
     */
    long alertTime = 10 * 1000;
    /** Holds the pending stop of the alert last started. */
    private final Handler alertStop = new Handler();
    /**
     * Alerts are one-shot: each start schedules its own stop after millis (10 s via alertTime), so
     * sound and vibration never run unattended. The vibration pattern repeats from index 0, so it
     * runs until the cancel call. A second start while playing drops the earlier stop, so the
     * newer alert runs its full time. Synchronized because the dialog buttons, events and delayed
     * stops all call in.
     */
    public synchronized void playAlert(boolean isPlay, long millis) {
        try {
            if (isPlay) {
                // Vibrator patterns start with an off time, so this is wait 100 ms, buzz 400 ms,
                // wait 100 ms, buzz 400 ms, then loop.
                long[] pattern = {100, 400, 100, 400};
                vibrator.vibrate(pattern, 0);
                mp.start();
                isPlayAlert = true;
                alertStop.removeCallbacksAndMessages(null);
                alertStop.postDelayed(new Runnable() {
                    public void run() {
                        playAlert(false,alertTime);
                    }
                }, millis);
            } else {
                // Pausing keeps the playback position, so the next alert resumes the sound from
                // where it stopped rather than from its start.
                vibrator.cancel();
                if (mp.isPlaying())
                    mp.pause();
                isPlayAlert = false;
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the steps after the failing call are
            // skipped for that call only.
            e.printStackTrace();
        }
    }

    public void end(Context context) {
        try {
            Log.d(TAG, "end() called with: context = [" + context + "]");
            // getITelephony is found by reflection and opened with setAccessible so it can be
            // called whatever its declared visibility; the returned ITelephony binder then ends
            // the current call.
            Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
            getITelephonyMethod.setAccessible(true);
            ITelephony mITelephony = (ITelephony) getITelephonyMethod.invoke(tm, (Object[]) null);
            mITelephony.endCall();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the find-watch countdown: msg.what carries the seconds left, each message writes "(n)"
     * into the dialog, and while the dialog is showing it posts n - 1 a second later. Starting
     * from 10, the text goes (10), (9) and so on down to (0) about ten seconds later, and then the
     * dialog closes.
     */
    BaseHandler<MainActivity> handler = new BaseHandler<MainActivity>(this) {
        @Override
        public void handleMessage(Message msg, MainActivity mainActivity) {
            if (findWatch != null) {
                findWatch.setMessage(getString(R.string.findDeviceing) + "(" + msg.what + ")");
                if (msg.what == 0) {
                    findWatch.dismiss();
                } else if (findWatch.isShowing()) {
                    handler.sendEmptyMessageDelayed(--msg.what, 1000);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open history sheet; otherwise moveTaskToBack sends the app to the
        // background without finishing this activity, so its EventBus subscription and alerts stay
        // active.
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else {
           try {
               moveTaskToBack(true);
           }catch (Exception e){e.printStackTrace();}
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: requestCode" + requestCode + "resultCode" + resultCode);
        // Request codes 1001 and 1004 both trigger a device-state refresh; other codes, and any
        // result that is not RESULT_OK, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_DEVICE_STATE));
                    break;
                case 1004:
                    EventBus.getDefault().post(new MessageEvent(EventMsg.REFRESH_DEVICE_STATE));
                    break;
                default:

                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A single denied permission shows the dialog. An empty result array, which Android gives
        // when the request is interrupted, leaves isGranted true and shows nothing.
        boolean isGranted =true;
        for (int grantResult:grantResults){
            if (grantResult != PackageManager.PERMISSION_GRANTED) isGranted = false ;
        }
        if (!isGranted){
            AlertDialog.Builder builder = new AlertDialog.Builder(AppManage.getInstance().currentActivity());
            builder.setTitle(R.string.hint_permissions_request);
            builder.setMessage(R.string.error_sd);
            builder.setNegativeButton(R.string.hintCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel closes this activity; the other button opens the app's system
                    // settings through startAppSettings so the user can grant the permissions
                    // there.
                    finish();
                }
            });
            builder.setPositiveButton(R.string.hint_set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startAppSettings();
                }
            });
            builder.show();
        }
    }
}
