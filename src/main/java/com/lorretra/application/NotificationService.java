/*
 * Forwards notifications in two steps. onNotificationPosted matches the posting package against
 * the checked entries of ApplicationDB's app list, keeps the title and text in appText, and sends
 * only a short ALERT_APP frame. When the watch's request arrives as an EventBus event, onEvent
 * splits appText into frames with BleCmd.setAlertText and writes them in order. appText is the
 * state the two steps share, so it holds whatever was posted last before the request. The EventBus
 * registration lasts from onCreate to onDestroy.
 */
package com.lorretra.application;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;

import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.model.AppModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * App reminders: a notification listener that announces to the watch the notifications of the
 * apps checked in the stored app list; the watch then asks for the text (event 40013).
 * The statics are the switch AlertSetActivity offers: the listener runs while its component is
 * enabled and the user has granted notification access.
 */
public class NotificationService extends NotificationListenerService {

    /**
     * Holds only the latest matched notification, so a newer one replaces it before the watch
     * asks. It is empty at start, and setAlertText still turns that into one frame with no text.
     */
    private String appText = "";

    public static boolean isNotificationListenEnable(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void startNotificationListenSettings(Context context) {
        context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void startNotificationService(Context context) {
        setEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void stopNotificationService(Context context) {
        setEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * DONT_KILL_APP switches the listener component on or off without stopping the app's process.
     */
    private static void setEnabled(Context context, int state) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, NotificationService.class), state, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The first checked app whose id equals the package wins, and the return stops after one
        // alert. Example: title "News" and text "Rain" give "News:Rain"; with no title, the app's
        // stored name is used, as "Mail:Rain".
        for (AppModel app : ApplicationDB.getInstance().getAppList()) {
            if (app.isMenuCheck() && sbn.getPackageName().equals(app.getMenuId())) {
                Bundle extras = sbn.getNotification().extras;
                CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
                CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
                appText = (title == null ? app.getMenuName() : title) + ":" + (text == null ? "" : text);
                send(BleCmd.setAlert(BleCmd.ALERT_APP));
                return;
            }
        }
    }

    /**
     * BACKGROUND mode keeps the BLE writes off the main thread when the event is posted from it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageEvent event) {
        if (event.getWhat() == EventMsg.ACTION_SEND_ALERT_CONTEXT) {
            for (byte[] frame : BleCmd.setAlertText(BleCmd.ALERT_APP, false, appText)) {
                send(frame);
            }
        }
    }

    private boolean send(byte[] cmd) {
        BleService bleService = Application.getInstance().getService();
        return bleService != null && bleService.sendCmd(cmd);
    }
}
