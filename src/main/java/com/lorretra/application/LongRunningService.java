/*
 * Checks whether the user has been sitting still and schedules those checks. A start with any
 * action clears the in-memory step readings and sets a wake-up alarm that broadcasts to
 * AlarmReceiver every 30 minutes. A start with no action reads today's step count from
 * ApplicationDB and compares it with the previous reading kept in this service instance. If the
 * count changed little during daytime hours, it posts a notification that opens the current
 * activity.
 */
package com.lorretra.application;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorretra.applib.common.AppManage;
import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.application.model.StepModel;

import java.util.Calendar;

public class LongRunningService extends Service {

    private static final String TAG = "LongRunningService";
    /**
     * The two latest readings live only as long as this service instance, so a fresh instance
     * needs two action-less starts before any comparison can happen.
     */
    private StepModel curStep;
    private StepModel oldStep;
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
        context = this;

        // A null intent is handled the same as an intent with no action, so it runs a step check.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            checkStep();
        } else {
            // Clearing both readings makes the next check only record a baseline instead of
            // comparing against a stale value.
            curStep = null;
            oldStep = null;
            startRemind();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkStep() {
        // Shifting before the read keeps oldStep one check behind; a null read leaves the earlier
        // reading in oldStep.
        if (curStep != null) oldStep = curStep;
        curStep = ApplicationDB.getInstance().getOnDayStep(TimeUtil.getNowYMD());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 8 to 12 and 14 to 20 inclusive pass, so 12:59 passes while 13:00 and 21:00 fail.
        if (hour >= 8 && (hour <= 12 || hour >= 14) && hour <= 20) {//时间在8点到12点2点到8点之内
            if (curStep != null && oldStep != null) {//非空判断
                // Example: 1500 then 1508 steps gives 8, which notifies; a lower count also gives
                // at most 10 and notifies.
                if (curStep.getStepNum() - oldStep.getStepNum() <= 10) {//步数并无过大波动
                    startNotify();
                }
            }
        }
    }

    private void startNotify() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(getString(R.string.hintSendentary))
                .setContentText(getString(R.string.hintSenAlertInfo))
                .setTicker(getString(R.string.hintSenAlertInfo))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setLights(Color.BLUE, 300, 0);

        Intent resultIntent = new Intent(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping the notification relaunches the class of whatever activity AppManage reports as
        // current, as a launcher entry in a new or reset task.
        resultIntent.setClass(this, AppManage.getInstance().currentActivity().getClass());
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        // A fixed id makes each new alert replace the previous one instead of stacking.
        mNotificationManager.notify(Global.DEVICE_SEDENTARY_NOTIFICATION, notification);
    }

    private void startRemind() {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 with this same intent lets stopRemind build a matching PendingIntent, and
        // repeated calls replace the alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The first trigger is now, then every 30 * 60 * 1000 = 1,800,000 ms, waking the device if
        // needed.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30 * 60 * 1000L, pi);
    }

    private void stopRemind() {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancels because the PendingIntent equals the one registered in startRemind.
        am.cancel(pi);
    }
}
