package com.lorretra.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the repeating alarm LongRunningService arms: each tick starts that service with no
 * action, which it takes as an alarm tick.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An explicit Intent with no action. A running service gets another onStartCommand, not a
        // new instance.
        context.startService(new Intent(context, LongRunningService.class));
    }
}
